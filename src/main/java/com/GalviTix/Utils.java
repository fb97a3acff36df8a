/*
 * Static helpers for the bingo screens: a log wrapper, a plain ad request, projection of string
 * rows by field name, drawing of the board of every number, a strip of the latest balls, and
 * reading of a result code and description from a Connection response. drawPanel and showLastBalls
 * only read a Bingo: card type, last and penultimate ball, panel marks and extraction order. Both
 * colour cells from the same drawables. getCardSquareColor gives each board cell its colour. The
 * 75-ball column colours match the letter colours in showLastBalls.
 */
package com.GalviTix;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.GalviTix.model.Bingo;
import com.GalviTix.model.BingoSetting;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

import solralin.android.animations.SimpleAnimation;
import solralin.android.common.Log;
import solralin.android.common.Screen;

public class Utils {

	/**
	 * Every message goes out under the one fixed tag "Bingoline".
	 */
	static public void log(String msg) {
		Log.print("Bingoline", msg);		
	}

	static public AdRequest getAdRequest() {
	    AdRequest adRequest = new AdRequest.Builder()
	    	.build();
	    return adRequest;
	}

    /**
     * Builds new rows holding only the subFields columns, in subFields order, by matching names
     * against datalistFields, whose positions must match the row positions. Example:
     * datalistFields {"a","b","c"}, subFields {"c","a"} and row {"1","2","3"} give {"3","1"}. With
     * duplicate names the first match wins because of the break. A row shorter than a matched
     * position throws ArrayIndexOutOfBoundsException. An empty datalist gives an empty list.
     */
    public static List<String[]> getSublist(List<String[]> datalist, String[] datalistFields, String[] subFields){
        List<String[]> subDatalist = new ArrayList<String[]>();
        int nFields = datalistFields.length;
        int nSubFields = subFields.length;
        int i;
        String[] dataRow;
        String[] rowField;

        for (String[] item : datalist) {
            rowField = item;
            dataRow = new String[nSubFields];

            for (int k=0; k < nSubFields; k++) {
                // A name not found leaves null in that slot.
                for (i=0; i < nFields; i++) {
                    if (datalistFields[i].equals(subFields[k])) {
                        dataRow[k] = rowField[i];
                        break;
                    }
                }
            }
            subDatalist.add(dataRow);
        }

        return subDatalist;
    }

    /**
     * Priority is last ball yellow, then penultimate green, then marked orange, else white. Bingo
     * returns 0 for a missing last or penultimate ball, and cells are numbered from 1, so that 0
     * never matches.
     */
    private static int getCardSquareColor(Bingo bingo, int numCell) {
        int resId;

        if (bingo.getLastBall() == numCell) {
            resId = R.drawable.squareyellow;
        }
        else if (bingo.getPenultimate() == numCell) {
            resId = R.drawable.squaregreen;
        }
        else {
            if (bingo.getPanelSquare(numCell).isMarked() ) {
                resId = R.drawable.squareorange;
            }
            else {
                resId = R.drawable.squarewhite;
            }
        }
        return resId;
    }


    /**
     * Rebuilds the board from scratch in tableLayout. Cell ids are the 1-based numbers, so the
     * touch listener can map a view back to its number. A 90 card gives rows of ten. Any other
     * type takes the five-column B-I-N-G-O layout, which assumes 15 numbers per column.
     */
    public static void drawPanel(Context context, TableLayout tableLayout, CardSquareTouchListener cardSquareTouchListener, Bingo bingo) {
        tableLayout.removeAllViews();
        int numBalls = bingo.getTypeOfCard();
        int cont, i, h;
        int puntgHor = 10;
        Cell newCell;
        // Cell height is one eleventh of the first value from Screen.getDimens().
        int w = Screen.getDimens()[0]/11;// dimensiones de la pantalla

        TableRow tr = new TableRow(context);
        tr.setOnTouchListener(cardSquareTouchListener);
        tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

        if (numBalls == 90) {
            for(i=0;i<numBalls;i++){
                newCell = new Cell(context);
                newCell.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, w));
                newCell.setOnTouchListener(cardSquareTouchListener);

                h = i+1;
                newCell.setId(h);// le doy el numero a la celda con el valor de h=(i+1)
                newCell.setNumber(bingo.getPanelSquare(h).getText());// le asigno texto al textbox de la celda
                newCell.setBackgroundResource(getCardSquareColor(bingo, h));// le damos color a la celda

                tr.addView(newCell);
                // Closes a row after every tenth number: i=9 gives h=10, so the first row is
                // added. The i check also closes a short final row. For 90 it coincides with h=90,
                // and the fresh row built after it is never added.
                if (h % puntgHor == 0 || i == numBalls - 1) {
                    tableLayout.addView(tr);
                    tr = new TableRow(context);
                    tr.setOnTouchListener(cardSquareTouchListener);
                    tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                }
            }
        }
        else {
            // Column background colours, indexed by cont: column k (from 1) uses index k-1.
            int[] backgroundColor = new int[] { R.drawable.squareblue,
                    R.drawable.squaregreen, R.drawable.squareyellow,
                    R.drawable.squarered, R.drawable.squarepurple };
            String[] strBingo = new String[]{"B", "I", "N", "G", "O"};

            TableRow tr1 = new TableRow(context);
            tr1.setOnTouchListener(cardSquareTouchListener);
            tr1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

            LinearLayout linearLayoutVer = new LinearLayout(context);
            linearLayoutVer.setOrientation(LinearLayout.VERTICAL);
            // cont is set to 0 inside the index, then raised to 1, so after column k is closed
            // cont equals k and strBingo[cont-1] is its letter.
            linearLayoutVer.setBackgroundResource(backgroundColor[cont = 0]);
            linearLayoutVer.setPadding(2, 2, 2, 2);
            cont++;

            LinearLayout linearLayoutHor = new LinearLayout(context);
            linearLayoutHor.setOrientation(LinearLayout.HORIZONTAL);


            for (i = 0; i < numBalls; i++) {

                newCell = new Cell(context);
                newCell.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, w, 1f));
                newCell.setOnTouchListener(cardSquareTouchListener);
                newCell.setTag("panelSquare"+(i+1));
                newCell.setId(i + 1);

                // Only number 9 keeps its padding of one space on each side. Every other number is
                // trimmed back to its bare text.
                String number = " " + bingo.getPanelSquare(i + 1).getText() + " ";
                if (i+1 != 9) {
                    number = number.trim();
                }
                newCell.setNumber(number);


                newCell.setBackgroundResource(getCardSquareColor(bingo, i + 1));

                // each row of a column holds up to two cells
                linearLayoutHor = new LinearLayout(context);
                linearLayoutHor.setOrientation(LinearLayout.HORIZONTAL);

                linearLayoutHor.addView(newCell);

                // The ++i runs only when the cell just added is not the last of its column, so a
                // pair never spans two columns. Because i is advanced here, the loop's own i++
                // skips the paired number. Trace for the first column: i=0 adds 1 and 2, i=12 adds
                // 13 and 14, and i=14 adds 15 alone.
                if ((i+1) % 15 != 0 && (++i < numBalls)) {
                    newCell = new Cell(context);
                    newCell.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, w, 1f));
                    newCell.setOnTouchListener(cardSquareTouchListener);
                    newCell.setTag("panelSquare"+(i+1));
                    newCell.setId(i + 1);
                    newCell.setNumber(bingo.getPanelSquare(i + 1).getText());
                    newCell.setBackgroundResource(getCardSquareColor(bingo, i + 1));

                    linearLayoutHor.addView(newCell);
                }

                linearLayoutVer.addView(linearLayoutHor);

                // The end of a column: its letter cell is put at the top and the column is added
                // to the single row.
                if ((i+1) % 15 == 0) {
                    newCell = new Cell(context);
                    newCell.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, w));
                    newCell.setOnTouchListener(cardSquareTouchListener);
                    newCell.setNumber(strBingo[cont-1]);// le asigno texto al textbox de la celda
                    newCell.setBackgroundResource(0);

                    linearLayoutHor = new LinearLayout(context);
                    linearLayoutHor.setOrientation(LinearLayout.HORIZONTAL);

                    linearLayoutHor.addView(newCell);
                    linearLayoutVer.addView(linearLayoutHor, 0); // this
                    // is
                    // the
                    // title
                    // of
                    // column
                    tr1.addView(linearLayoutVer);

                    // No new column is started after number 75, so cont stops at 5 and never
                    // indexes past the five colours.
                    if (i + 1 < numBalls) {
                        linearLayoutVer = new LinearLayout(context);
                        linearLayoutVer.setOrientation(LinearLayout.VERTICAL);
                        linearLayoutVer.setBackgroundResource(backgroundColor[cont++]);
                        linearLayoutVer.setPadding(2, 2, 2, 2);

                    }
                }
            }
            tableLayout.addView(tr1);

        }
    }





    /**
     * Keeps at most five views in layout, newest at index 0. The oldest, at index 4, is removed
     * before a new ball is added. With no balls drawn nothing is added, but a full strip still
     * loses its last view.
     */
    public static void showLastBalls(Context context, LinearLayout layout, Bingo bingo, BingoSetting bingoSetting) {
        int lastIndex = bingo.getOrderExtraction().size();
        int typeGame = bingo.getTypeOfCard();

        if (layout.getChildCount() == 5) {
            layout.removeViewAt(4);
        }
        if (lastIndex > 0) {
            Cell newCell;
            boolean withLetter = (typeGame == 75 && bingoSetting.isShowLetters());
            // getDimension returns the size in pixels for the current screen density.
            int w = (int) context.getResources().getDimension(R.dimen._40dp); // we get 40dp in pixel

            newCell = new Cell(context);
            newCell.setLayoutParams(new LinearLayout.LayoutParams(w, w));
            newCell.setWithLetter(withLetter);
            int ball = bingo.getOrderExtraction().get(lastIndex - 1);
            String letter75 = bingo.getLetter75(ball);

            newCell.setNumber("" + ball);
            if (withLetter)
                newCell.setLetter(letter75);

            // The indices are read before the new cell is inserted. The previous newest turns
            // green and the three after it orange, and all shift down one place once the new cell
            // goes in at index 0.
            if (typeGame == 90) {
                newCell.setBackgroundResource(R.drawable.squareyellow);
                if (layout.getChildCount() > 0) {
                    layout.getChildAt(0).setBackgroundResource(R.drawable.squaregreen);
                }
                if (layout.getChildCount() > 1) {
                    layout.getChildAt(1).setBackgroundResource(R.drawable.squareorange);
                }
                if (layout.getChildCount() > 2) {
                    layout.getChildAt(2).setBackgroundResource(R.drawable.squareorange);
                }
                if (layout.getChildCount() > 3) {
                    layout.getChildAt(3).setBackgroundResource(R.drawable.squareorange);
                }
            } else {
                if (letter75.equals("B")) {
                    newCell.setBackgroundResource(R.drawable.squareblue);
                } else if (letter75.equals("I")) {
                    newCell.setBackgroundResource(R.drawable.squaregreen);
                } else if (letter75.equals("N")) {
                    newCell.setBackgroundResource(R.drawable.squareyellow);
                } else if (letter75.equals("G")) {
                    newCell.setBackgroundResource(R.drawable.squarered);
                } else if (letter75.equals("O")) {
                    newCell.setBackgroundResource(R.drawable.squarepurple);
                }
            }
            layout.addView(newCell, 0);

            SimpleAnimation anim = new SimpleAnimation();
            // The cell starts invisible, six widths to the left. It slides to its place over 300
            // ms, slowing down, while fading in from alpha 0 to 1.
            anim.newAnimation(newCell, "translationX", -newCell.getLayoutParams().width * 6, 0)
                    .setDuration(300)
                    .setVisibilityInitial(View.INVISIBLE)
                    .setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE)
                    .addAnimation("alpha", 0, 1)
                    .start();
        }
    }	
	
	


	
	/**
	 * Returns the first field of the last row under the result node, or "" when no row is found.
	 */
	public static String getResultCode(Connection conn) {
		/*
         * <result><code>1</code></result>
         */
		
		String[] fields = new String[]{"code"};
		List<String[]> datalist = conn.getDataNode("result", fields);
		String resultCode = "";

		for (String[] item : datalist) {
		     resultCode = item[0];
		}
		return resultCode;
	}

	/**
	 * Same as getResultCode but reads the description field, and also returns "" when no row is
	 * found.
	 */
	public static String getResultDescription(Connection conn) {
		/*
         * <result><description></description></result>
         */
		
		String[] fields = new String[]{"description"};
		List<String[]> datalist = conn.getDataNode("result", fields);
		String resultDesc = "";

		for (String[] item : datalist) {
			resultDesc = item[0];
		}
		return resultDesc;
	}	
	

}
