/*
 * BaseAdapter that builds a fresh view per position: each visible Card becomes a TableLayout with
 * a name row, a B-I-N-G-O header row for type 75, and a grid of Cell views whose backgrounds
 * reflect each square's state. A zoom factor chosen from the column count scales padding, text and
 * cell sizes. The touch and long-click listeners and the template flag must be set before views
 * are built, because they are read only while drawing. A square click listener is copied per cell;
 * without one, a cell click is forwarded to the containing AbsListView. refresh rebuilds the views
 * by notifying data change.
 */
package com.GalviTix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.GalviTix.model.Bingo;
import com.GalviTix.model.Card;
import com.GalviTix.model.CardSquare;

import java.util.List;

import solralin.android.common.Screen;

public class CardAdapter extends BaseAdapter {
	/**Contexto*/
	private Context context = null;
	/**Zoom de la tabla*/
	private float zoom = 1.0f;
	/**Listener */
	private CardSquareClickListener cardSquareClickListener = null;
	/**LongClick Listener */
	private CardSquareLongClickListener cardSquareLongClickListener = null;
	/**Touch Listener */
	private CardSquareTouchListener cardSquareTouchListener = null;
	/**Listado de cartones */
	private List<Card> arrayList = null;
	/**Si se dibujan como plantillas*/
	private boolean templates = false;
	/** Juego asociado */
	private Bingo bingo = null;
	/** Objeto que contiene al Cardadapter */
	private AbsListView absListView = null;
	
	/**
	 * cols picks the zoom: 0 gives 0.8, 1 gives 1.0, 2 gives 0.7, 3 gives 0.4, any other value
	 * 0.8.
	 */
	public CardAdapter(Context c, int cols, List<Card> cards, Bingo bingo) { 
		context = c; 
		arrayList = cards;
		cardSquareClickListener = null;
		cardSquareLongClickListener = null;
		cardSquareTouchListener = null;
		this.bingo = bingo;
		switch (cols) {
		case 0: zoom = 0.8f; break;
		case 1: zoom = 1f; break;
		case 2: zoom = 0.7f; break;
		case 3: zoom = 0.4f; break;
		default:
			zoom = 0.8f;
		}
	}
	
	public void setCardSquareClickListener(
			CardSquareClickListener cardSquareClickListener) {
		this.cardSquareClickListener = cardSquareClickListener;
	}

	public void setCardSquareLongClickListener(
			CardSquareLongClickListener cardSquareLongClickListener) {
		this.cardSquareLongClickListener = cardSquareLongClickListener;
	}

	public void setCardSquareTouchListener(
			CardSquareTouchListener cardSquareTouchListener) {
		this.cardSquareTouchListener = cardSquareTouchListener;
	}

	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	public void setTemplates(boolean templates) {
		this.templates = templates;
	}
	

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All items report id 0.
		return 0;
	}
	
	public void refresh(){
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is always replaced, so no view is recycled; a position outside the list
		// returns an empty layout.
		convertView = new LinearLayout(context);
		convertView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));


		if (position>=0 && position < arrayList.size()) {
			Card card = arrayList.get(position);
			drawCard((LinearLayout)convertView, card, position);
		}

		return convertView;

	}

	private void drawCard(LinearLayout containerCards, Card card, int numCard){
		// An invisible card leaves its container empty.
		if (card.isVisible()) {
			TableLayout layoutCard = createEmptyCard(numCard);
			// In template mode the label uses the card string and a 1-based index, so position 0
			// shows " <card> 1" instead of the card's name.
			if(templates)
				setNameCard(layoutCard, " " + context.getString(R.string.card) + " " + (numCard+1));
			else
				setNameCard(layoutCard, card.getName());
			if(card.getType() == 75){
				drawCardHeader75(layoutCard, numCard);
			}
			drawCardBody(layoutCard, card, numCard);
			containerCards.addView(layoutCard);
		}
	}

	private TableLayout createEmptyCard(int numCard){
		int padding = Screen.dp2px(5f * zoom);
		TableLayout layoutCard = new TableLayout(context);
		layoutCard.setOnTouchListener(cardSquareTouchListener);
		// The table's id equals the card's adapter position.
		layoutCard.setId(numCard);
		layoutCard.setStretchAllColumns(true);
		layoutCard.setBackgroundResource(R.drawable.card);

		TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(padding, padding, padding, padding);
		// Base padding is dp2px(5 × zoom), e.g. dp2px(4) at zoom 0.8; margins use it on every
		// side, while inner padding doubles it on left, right and bottom.
		layoutCard.setPadding(padding*2, padding, padding*2, padding*2);
		layoutCard.setLayoutParams(params);

		return layoutCard;
	}

	private void setNameCard(TableLayout layoutCard, String name){
		int minSize = Screen.getDimens()[0]/11;
		TextView textView = new TextView(context);
		// The first value of Screen.getDimens() divided by 11, then by 1.5 and scaled by zoom, is
		// used as a dip text size; a value of 1080 gives 98, so 65.3 dip at zoom 1.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, minSize/1.5f * zoom);
		textView.setGravity(Gravity.LEFT);
		textView.setText(name);
		textView.setTextColor(Color.parseColor("#000000"));
		textView.setOnTouchListener(cardSquareTouchListener);
		// Inserting at index 0 keeps the name above the header and body rows, which are added
		// after it.
		layoutCard.addView(textView, 0);
	}
	
	/**
	 * Dibuja la cabecera del carton en caso de que sea de 75
	 */
	@SuppressLint("NewApi")
	private void drawCardHeader75(TableLayout layoutCard, int numCard){
		// The header divides by 11 while the body divides by 10, so header letters use a smaller
		// base; cell height is 1.5 times the base, times zoom.
		int minSize = Screen.getDimens()[0]/11;
		int minSizeGeomorphic = (int)(minSize * 1.5f);
		String[] strBingo = {"B", "I", "N", "G", "O"};
		int[] backgroundColor = {R.drawable.squareblue, R.drawable.squaregreen, R.drawable.squareyellow, 
				R.drawable.squarered, R.drawable.squarepurple};
		
		TableRow tr = new TableRow(context);
		tr.setOnTouchListener(cardSquareTouchListener);
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tr.setLayoutParams(params);

		for (int c=0; c<strBingo.length;c++){
			Cell cell = new Cell(context);
			cell.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(minSizeGeomorphic * this.zoom)));
			cell.setWithLetter(false);
			cell.setNumber(strBingo[c]);
			cell.setNumberSize(minSize/1.3f * zoom);
			cell.setBackgroundResource(backgroundColor[c]);
			cell.setOnTouchListener(cardSquareTouchListener);
			cell.setMinimumWidth((int) (minSize * this.zoom));
			if (cardSquareLongClickListener != null){
				// The stored long-click listener only acts as a flag: each cell gets a new
				// CardSquareLongClickListener built from the context, card index, bingo and card
				// type, so bingo must be non-null here.
				cell.setOnLongClickListener(new CardSquareLongClickListener(context, numCard, bingo, bingo.getTypeOfCard(), this));
			}

			// Add Cell to Row
			tr.addView(cell);
		}

		// Add Row to Layout
		layoutCard.addView(tr);
	}

	/**
	 * Dibuja el cuerpo del carton
	 */
	@SuppressLint("NewApi")
	private void drawCardBody(TableLayout layoutCard, Card card, int numCard){
		int minSize = Screen.getDimens()[0]/10;
		int minSizeGeomorphic = (int)(minSize * 1.5f);
		TableRow tr = null;
		int[] backgroundColor = {R.drawable.squareblue, R.drawable.squaregreen, R.drawable.squareyellow, 
				R.drawable.squarered, R.drawable.squarepurple};
		
		for (int f=0;f<card.getRows();f++){
			// Create Row
			tr = new TableRow(context);
			tr.setOnTouchListener(cardSquareTouchListener);
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tr.setLayoutParams(params);

			for (int c=0; c<card.getCols();c++) {
				Cell cell = new Cell(context);
				cell.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(minSizeGeomorphic * this.zoom)));
				cell.setWithLetter(false);
				cell.setNumber(card.getCardSquare(f, c).getText());
				cell.setNumberSize(minSize/1.5f * zoom);
				cell.setMinimumWidth((int) (minSize * this.zoom));

				CardSquare cardSquare = card.getCardSquare(f, c);
				// Order of checks: an empty square that is the middle, or any empty square when
				// bingo's card type is 90, takes the card's color, where getColorIndex must be 0
				// to 4 to index the five drawables. A marked square shows a chip, and an unmarked
				// one a white square. Both switch to their hidden variants when the square is both
				// showHidden and hidden.
				if (cardSquare.isEmpty() && (cardSquare.isMiddle() || (bingo != null && bingo.getTypeOfCard() == 90))){
					cell.setBackgroundResource(backgroundColor[card.getColorIndex()]);
				}else if (cardSquare.isMarked()){
					if (cardSquare.isShowHidden() && cardSquare.isHidden())
						cell.setBackgroundResource(R.drawable.chiphidden);
					else
						cell.setBackgroundResource(R.drawable.chip);
				}else{
					if (cardSquare.isShowHidden() && cardSquare.isHidden())
						cell.setBackgroundResource(R.drawable.squarehidden);
					else
						cell.setBackgroundResource(R.drawable.squarewhite);
				}

				cell.setOnTouchListener(cardSquareTouchListener);
				if (cardSquareLongClickListener != null){
					cell.setOnLongClickListener(new CardSquareLongClickListener(context, numCard, bingo, bingo.getTypeOfCard(), this));
				}

				if (cardSquareClickListener == null){
					if (absListView != null){
						// Sin listener de casilla, el clic se delega a la lista contenedora
						cell.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Forwards the click as an item click for this card position with
								// a null view and id 0.
								absListView.performItemClick(null, numCard, 0);
							}
						});
					}
				} else {
					// Each cell gets its own copy holding its square and game; sharing one
					// instance would leave every cell reporting the last square set.
					CardSquareClickListener cardSquareClickListenerAux = cardSquareClickListener.copy();
					cardSquareClickListenerAux.setCardSquare(card.getCardSquare(f, c));
					cardSquareClickListenerAux.setBingo(bingo);
					cell.setOnClickListener(cardSquareClickListenerAux);
				}

				// Add Cell to Row
				tr.addView(cell);
			}

			// Add Row to Layout
			layoutCard.addView(tr);
		}
		
		// Extra bottom padding goes only on the last row, the one tr still refers to; the card
		// needs at least one row, since tr is dereferenced after the loop.
		int padding = Screen.dp2px(5f * zoom);
		tr.setPadding(0, 0, 0,  padding);
	}
}
