package com.GalviTix.model;

import java.io.Serializable;

import solralin.android.common.Datetime;

/**
 * Class Card
 * 
 *  Is the most important class with plenty info in order to know the cards 
 */
public class Card implements Serializable{	
	
	/**
	 * The serial version UID of this class. Needed for serialization.
	 */	
	private static final long serialVersionUID = 2L; 

	/**
	 *  Reference to the content of card, the particularity is than the card is his own matrix.
	 */
	private CardSquare[][] cardSquare = null; 
		
	/**
	 * Card type to know if a bcard is bingo 75 or 90
	 */
	private int  type=90;
	
	/**
	 * Color index
	 */
	private int  colorIndex=0;
	
	/**
	 * Number of rows in matrix
	 */
	private int  rows=0;
	
	/**
	 * Number of col in matrix
	 */
	private int  cols=0;

	/**
	 * Card visible 
	 */
	private boolean visible=true;
	
	/**
	 * The name of the card
	 */
	private String name="";

	
	/**
	 * In bingo 75, empty middle square
	 */
	private boolean emptyMiddleSquare=true;
	
	
	/**
	 *  In bingo 75, indicates if some card's square cannot be looked up until some event occurs
	 */
	private boolean[][] maskHidden=null;
	
	/**
	 * In bingo 75, to indicate if the user can see or not the hidden squares
	 */
	private boolean showHidden=true;
	
	/**
	 * In bingo 75, indicates the items (codes) assigned to the card
	 * @see Difficulty
	 */	
	private int[] items=null;
	
	/**
	 * Indicates if all the squares are void
	 */
	private boolean emptyAllSquares=false;
		
	/**
	 * Control if a line is sung
	 */
	private boolean lineSung=false;
	
	/**
	 * Control if a bingo is sung
	 */
	private boolean bingoSung=false;
	
	
	/**
	 * Card constructor
	 * @see getCardSquare
	 */
	public Card() {
		super();
		this.newCard90();
	}

	/**
	 * Card constructor
	 * @see getCardSquare
	 * @param type 90 or 75
	 * @param emptyMiddleSquare True is the middle square must be empty 
	 * @param emptyAllSquares True if all the squares must be empty
	 */
	public Card(int type, boolean emptyMiddleSquare, boolean emptyAllSquares) {
		super();
		// Any type other than 90 or 75 leaves the card ungenerated, with no squares and zero rows
		// and columns.
		if (type==90)
			this.newCard90();
		else if (type==75)
			this.newCard75(emptyMiddleSquare,emptyAllSquares);
	}
		
	/** 
	 * Card constructor, do a copy of original
	 * @param original Card original
	 */
	public Card(Card original) {
		super();
        this.type=original.type;
        this.rows=original.rows;
		this.cols=original.cols;
        this.colorIndex=original.colorIndex;
        this.visible=original.visible;
        this.emptyMiddleSquare=original.emptyMiddleSquare;
        this.emptyAllSquares=original.emptyAllSquares;
        this.showHidden=original.showHidden;
        this.name=original.name;
        this.lineSung=original.lineSung;
        this.bingoSung=original.bingoSung;
		// Items and the hidden mask are copied element by element, so a change to one card never
		// alters the other.
		if (original.items!=null) {
			this.items=new int[original.items.length];
			for (int i=0;i<original.items.length;i++) {
				items[i]=original.items[i];
			}
		}
		// Each square is rebuilt with this card as its owner, so hiding a square later updates
		// this copy's mask and not the original's.
		if (original.cardSquare!=null) {
			this.cardSquare=new CardSquare[rows][cols];
			for (int i=0;i<rows;i++)
				for (int j=0;j<cols;j++) {					
					this.cardSquare[i][j]=new CardSquare(this,original.cardSquare[i][j]);
				}
			
		}
		if (original.maskHidden!=null) {
			this.maskHidden=new boolean[rows][cols];
			for (int i=0;i<rows;i++)
				for (int j=0;j<cols;j++) {					
					this.maskHidden[i][j]=original.maskHidden[i][j];
				}
			
		}
    }	
	
	/**
	 * Initializes a 90 ball card
	 * @see getCardSquare
	 */
	private void newCard90() {
		this.type=90;
		this.rows=3;
		this.cols=9;
		this.visible=true;
		this.emptyMiddleSquare=false;
		this.emptyAllSquares=false;
		this.maskHidden=null;
		this.showHidden=false;
		this.items=null;
		this.lineSung=false;
		this.bingoSung=false;
		
		name=Datetime.getDateTime("HH:mm:ss");
		// Numbers are placed first and then sorted per column, so sortCard90 must run after
		// generateCard90.
		this.generateCard90(); 
		this.sortCard90();
	}
	
	/**
	 * Initializes a 75 ball card
	 * @param emptyMiddleSquare Indicates whether the middle square must be empty
	 *        This parameter only has sense on 75 ball cards 
	 * @param emptyAllSquares Indicates if must be a card that all squares are empty 
	 * @see getCardSquare
	 */
	private void newCard75(boolean emptyMiddleSquare, boolean emptyAllSquares){
		this.type=75;
		this.rows=5;
		this.cols=5;
		this.visible=true;
		this.emptyMiddleSquare=emptyMiddleSquare;
		this.emptyAllSquares=emptyAllSquares;
		this.maskHidden=null;
		this.showHidden=true;
		this.items=null;
		this.lineSung=false;
		this.bingoSung=false;
		
		name=Datetime.getDateTime("HH:mm:ss");
		this.generateCard75();
	}
	
	/**
	 * Generate again the card, for 90 and 75 ball cards
	 */
	public void generate() {
		name=Datetime.getDateTime("HH:mm:ss");
		// Regeneration keeps the type, the emptiness options, the items and any hidden mask. Only
		// the squares, the colour and the sung flags are renewed.
		if (type ==90) {
			this.generateCard90(); 
			this.sortCard90();
		}else if (type ==75) {
			this.generateCard75();
		}
	}
	
	/**
	 * Permits to create a card with a string
	 * @param cardTxt String with values separate by commas: 1,2,3,4,5...
	 */
	public void setCard(String cardTxt) {
		String[] array=cardTxt.split(",");
		int cont=0;
		lineSung=false;
		bingoSung=false;
		// Only a list of exactly rows*cols values is accepted, e.g. 27 for a 90 card. Any other
		// length leaves the squares unchanged, but the sung flags are still cleared.
		if ((type==75 && array.length==rows*cols)||(type==90 && array.length==rows*cols)) {
			for (int i=0;i<rows;i++)
				for (int j=0;j<cols;j++) {
					String txt="";
					boolean empty=true;
					// A "0" marks an empty square. Other values are stored untrimmed.
					if (!array[cont].trim().equals("0")) {
						txt=array[cont];
						empty=false;
					}
					cardSquare[i][j]=new CardSquare(this,txt,false,empty,false,true);
					cont++;
				}
		}
		
	}
	
	/**
	 * Gets the square at the given position
	 * @param i Row
	 * @param j Column
	 * @return  The content of given square.
	 */	
	public CardSquare getCardSquare(int i,int j) {
		return cardSquare[i][j];
	}
	
	/**
	 * Get the type of card (90 or 75)
	 * @return 90 or 75 
	 */
	public int getType() {
		return type;
	}

	/**
	 * Card color
	 * @return color index, generated between 0 and 4
	 */
	public int getColorIndex() {
		return colorIndex;
	}

	/**
	 * Set the card color
	 * @param colorIndex color index
	 */
	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
	}
	
	/**
	 * Rows number
	 * @return Numbel of rows
	 */
	public int getRows() {
		return rows;
	}
	
	/**
	 * Columns number
	 * @return Number of columns
	 */
	public int getCols() {
		return cols;
	}

	/**
	 * Indicates if the card is visible
	 * @return True if the card is visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Change the card to visible
	 * @param visible True if the card must be visible
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	
	/**
	 * In bingo 75
	 * @return True if the middle square is empty
	 */
	public boolean isEmptyMiddleSquare() {
		return emptyMiddleSquare;
	}

	/**
	 * In bingo 75, set the middle square empty or not
	 * @param emptyMiddleSquare True if must be empty
	 */
	public void setEmptyMiddleSquare(boolean emptyMiddleSquare) {
		this.emptyMiddleSquare = emptyMiddleSquare;
	}

	/**
	 * The name of card
	 * @return Card name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Change the name
	 * @param name card name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Indicates if the line has been sung
	 * @return True is line is sung
	 * @see lineSung
	 */
	public boolean isLineSung() {
		return lineSung;
	}

	/**
	 * Change if line has been sung
	 * @param lineSung
	 * @see lineSung
	 */
	public void setLineSung(boolean lineSung) {
		this.lineSung = lineSung;
	}

	/**
	 * Indicates if the bingo has been sung
	 * @return True is bingo is sung
	 * @see bingoSung
	 */
	public boolean isBingoSung() {
		return bingoSung;
	}

	/**
	 * Change if bingo has been sung
	 * @param bingoSung 
	 * @see bingoSung
	 */
	public void setBingoSung(boolean bingoSung) {
		this.bingoSung = bingoSung;
	}
	
	/**
	 * Returns an array of boolean with the visibility of the squares
	 * @return Matriz with visibility of the squares
	 * @see maskHidden
	 */
	public boolean[][] getMaskHidden(){
		return maskHidden;
	}
	
	/**
	 * In bingo 75, gets the hidden mask as a comma separated string of 1 and 0
	 * @return String with the hidden state of every square
	 */
	public String getMaskHiddenString(){
		String template = "";
		// A 90 card gives an empty string. Each value is followed by a comma, including the last
		// one.
		if (type==75) {					
			for (int i=0;i<rows;i++)
				for (int j=0;j<cols;j++) {
					if (cardSquare[i][j].isHidden()) {
						template+="1,";
					}
					else {
						template+="0,";
					}
				}
		}
		return template;
	}	
	
	/**
	 * Change the visibility of the squares
	 * @param maskHidden
	 * @see maskHidden
	 */
	public void setMaskHidden(boolean[][] maskHidden) {
		
		if (type==75) {
			// The caller's array is stored, not copied. Each setHidden below writes back into this
			// same array through setMaskHidden(i,j,hidden), so it must be at least rows x cols.
			this.maskHidden=maskHidden;
			for (int i=0;i<rows;i++)
				for (int j=0;j<cols;j++) {
					cardSquare[i][j].setHidden(maskHidden[i][j]); 
				}
		}
	}
	
	/**
	 * Change the visibility of the square spcified by coordinates
	 * @param i Row
	 * @param j Column
	 * @param hidden
	 * @see maskHidden
	 */
	public void setMaskHidden(int i,int j, boolean hidden) {
		if (type==75) {
			// The mask is created lazily, all false, the first time a square changes its hidden
			// state.
			if (maskHidden==null) {
				this.maskHidden=new boolean[rows][cols];
				for (int k=0;k<rows;k++)
					for (int l=0;l<cols;l++) {
						maskHidden[k][l]=false;
					}
			}
			
			maskHidden[i][j]=hidden;
		}
	}
	
	/**
	 * Change the visibility of the squares
	 * @param maskHiddenTxt comma separated values, 1 for hidden
	 * @see maskHidden
	 */
	public void setMaskHiddenString(String maskHiddenTxt) {		
		if (type==75) {
			int cont=0;
			String[] array=maskHiddenTxt.split(",");
			// Needs at least rows*cols values. Any value other than "1" counts as visible.
			maskHidden=new boolean[rows][cols];
			for (int i=0;i<rows;i++)
				for (int j=0;j<cols;j++) {
					maskHidden[i][j]=false;
					if (array[cont].trim().equals("1")) {
						maskHidden[i][j]=true;
					}
					cardSquare[i][j].setHidden(maskHidden[i][j]);
					cont++;
				}
		}
	}

	/**
	 * Get the text of card
	 * @return string with content of card 
	 */
	public String getCardString() {
		String card="";
		for (int i=0;i<rows;i++)
			for (int j=0;j<cols;j++) {
				// Blank text, such as the single space of a new square, is written as "0" so
				// setCard reads it back as empty. The trailing comma after every value is dropped
				// by String.split on the way back.
				if (cardSquare[i][j].getText().trim().length()==0)
					card+="0,";
				else
					card+=cardSquare[i][j].getText()+",";
			}
		return card;
	}
	
	/**
	 * In Bingo 75, indicates if the user can view the squares that are hidden 
	 * @return True if the user can view the squares
	 * @see showHidden
	 */
	public boolean isShowHidden() {
		return showHidden;
	}

	/**
	 * In Bingo 75, change the showHidden value
	 * @param showHidden 
	 * @see showHidden
	 */
	public void setShowHidden(boolean showHidden) {
		if (type==75) {
			this.showHidden = showHidden;
			for (int i=0;i<rows;i++)
				for (int j=0;j<cols;j++) {
					cardSquare[i][j].setShowHidden(showHidden); 
				}
		}
	}
	
	/**
	 * In Bingo 90, gets the number of lines completes
	 * @return Number of lines completed
	 */	
	public int getLinesCompleted() {
		int lines=0;
		
		if (type==90) {
		
			for (int i=0;i<rows;i++) {
				int numbers=0;
				int marked=0;
				for (int j=0;j<cols;j++) {
					if (!cardSquare[i][j].isEmpty())
						numbers++;
					if (cardSquare[i][j].isMarked()) 
						marked++;
				}
				
				// A row counts as complete when its marked count equals its numbered count. A 90
				// card has 5 numbered squares per row.
				if (numbers==marked)
					lines++;
			}
		}
		
		return lines;
	}
	
	/**
	 * In Bingo 90, check if at least one line is completed
	 * @return True There is at least one line completed
	 */
	public boolean hasLine() {
		if (getLinesCompleted()>0)
			return true;
		else
			return false;
	}
	
	/**
	 * Check if bingo is completed
	 * @return True if bingo is completed
	 */
	public boolean hasBingo() {
		boolean bingo=false;
		int hidden=0;
		int hiddenMarked=0;
		int marked=0;
		int empty=0;
		
		if (type==90) {
			// A 90 card has three rows, so bingo means every row is complete.
			if (getLinesCompleted()==3) {
				bingo=true;
			}
		}else if (type==75) {
			
			for (int i=0;i<rows;i++)
				for (int j=0;j<cols;j++) {
					if (cardSquare[i][j].isHidden()) {
						hidden++;
						if (cardSquare[i][j].isMarked())
							hiddenMarked++;
					}					
					if (cardSquare[i][j].isEmpty())
						empty++;
					if (cardSquare[i][j].isMarked()) 
						marked++;
						
				}
			
			int total=rows*cols;
			
			// Without hidden squares, every non-empty square must be marked, e.g. 24 of 25 when
			// the middle is empty. With hidden squares, marking all the hidden ones is enough.
			if (hidden==0 && marked==total-empty) {
				bingo=true;
			} else if (hidden>0 && hidden==hiddenMarked) {
				bingo=true;
			}		
		}
		
		return bingo;
	}
	
	/**
	 * Add items to random squares (only used by Bingo75) 
	 * @param items Array with the item codes to place on the card
	 */
	public void setItems(int[] items) {
		if (type==75)  {
			this.items=items;
			int max=rows*cols;
			int total=items.length;
			// Random squares are tried until each item lands on one that has no item yet.
			// items.length must not exceed the 25 squares, or the loop never ends.
			for (int i=0;i<total;) {
				int num = (int) (max*Math.random());
				// The index is split on a width of 5, e.g. 13 gives row 2, column 3. This matches
				// the 5x5 grid of a 75 card.
				int row=num/5;
				int col=num%5;
				if (row<rows && col<cols && cardSquare[row][col].getItem()==0) {
					cardSquare[row][col].setItem(items[i]);
					i++;
				}
				
				
			}
		}
	}
	
	
	/**
	 * Indicates if all the squares of card are empty
	 * @return True all square are empty
	 * @see emptyAllSquares
	 */
	public boolean isEmptyAllSquares() {
		return emptyAllSquares;
	}

	/**
	 * Change the emptyAllSquares value
	 * @param emptyAllSquares
	 * @see emptyAllSquares
	 */
	public void setEmptyAllSquares(boolean emptyAllSquares) {
		this.emptyAllSquares = emptyAllSquares;
	}

	/**
	 * Generate a 90 bingo card according to the general rules of the game
	 */
	private void generateCard90() {
		// Holds the 15 numbers of a 90 card, 3 rows of 5. Unused zero slots never clash, since
		// every drawn number is at least 1.
		int[] numbers= new int[15];
		int cont=0;
		cardSquare=new CardSquare[rows][cols];
		// The colour index is 0 to 4.
		colorIndex= (int) (5*Math.random());
		lineSung=false;
		bingoSung=false;
		
		for (int i=0;i<rows;i++)
			for (int j=0;j<cols;j++) {
				cardSquare[i][j]=new CardSquare(this);
			}
		
		if (!emptyAllSquares) {
			
			for (int i=0;i<15;i++)
				numbers[i]=0;
			
			// five numbered squares per row
			for (int i=0;i<rows;i++) {
				for (int j=0;j<5;) {
					int k=(int) (cols*Math.random());
					if (cardSquare[i][k].isEmpty()) {
						cardSquare[i][k].setEmpty(false);
						j++;
					}
				}
			}
			
			
			for (int i=0;i<rows;i++) 
				for (int j=0;j<cols;j++) {
					if (!cardSquare[i][j].isEmpty())
					{
						int k=0;
						do {
							// Column 0 draws 1-9 and column 8 draws 80-90. Any other column j
							// draws j*10 to j*10+9, e.g. column 3 gives 30-39. The draw repeats
							// until the number is unused on this card.
							if (j==0)
								k=(int) (1+(9*Math.random()) );
							else if (j==8)
								k=(j*10)-1+  (int) (11*Math.random())+1;
							else
								k=(j*10)-1+  (int) (10*Math.random())+1;
						}while(existsNumber(numbers,k));
						cardSquare[i][j].setText(k+"");
						numbers[cont++]=k;
						
					}
				}
		}
	}
	
	/**
	 * Indicates if a number exists
	 * @param numbers numbers already used
	 * @param number
	 * @return True if number exists in numbers
	 */
	private boolean existsNumber(int[] numbers,int number ) {
		for (int i=0;i< numbers.length;i++)
		{
			if (numbers[i]==number)
				return true;
		}
		return false;
	}
	
	/**
	 * In card 90 sort the values of columns
	 */
	private void sortCard90() {
		String [] arrayAux=null;	 
		
		for (int j=0;j<cols;j++) {
			// Padding with "100", above any 90-ball number, sorts unused slots to the end. Only
			// the first cont values are written back.
			arrayAux=new String[]{"100","100","100"};
			int cont=0;
			for (int i=0;i<rows;i++) {
				
				if (!cardSquare[i][j].isEmpty())				
					arrayAux[cont++]=cardSquare[i][j].getText().trim();
			
			}

			// Numbered squares of each column end up ascending from top to bottom.
			bubbleSort(arrayAux);
			
			cont=0;
			for (int i=0;i<rows;i++) {
				
				if (!cardSquare[i][j].isEmpty())				
					cardSquare[i][j].setText(arrayAux[cont++]);			
			}			
		}
	}
	
	/**
	 * 90 sort method bingo
	 * @param vector of string will be changed in order to be sorted
	 * @return String vector
	 */
	private String[] bubbleSort(final String[] vector)
	{
		for (int i = 0; i < vector.length - 1; i++)
		{
			int idx = i;
			for (int j = i + 1; j < vector.length; j++)
			{
				// Values are compared as integers, so "9" sorts before "10". Each pass moves the
				// smallest remaining value to position i.
				if (Integer.parseInt(vector[j]) < Integer.parseInt(vector[idx]))
				{
					idx = j;
				}
			}
			if (i != idx)
			{
			 
				String aux = vector[idx];
				vector[idx] = vector[i];
				vector[i] = aux;
			}
		}
		return(vector);
	}
	
	/**
	 * Generate a 75 bingo card according to the general rules of the game
	 * some squares may or may not be hidden, or empty
	 */
	private void generateCard75() {
		int[] numbers= new int[25];
		int cont=0;
		cardSquare=new CardSquare[rows][cols];
		colorIndex= (int) (5*Math.random());
		lineSung=false;
		bingoSung=false;
		
		boolean hidden;
		for (int i=0;i<rows;i++)
			for (int j=0;j<cols;j++) {
				hidden=false;
				// A mask kept from an earlier generation hides the same squares again.
				if (maskHidden==null)
					hidden=false;
				else
					hidden=maskHidden[i][j];				
					
				cardSquare[i][j]=new CardSquare(this,"",false,emptyAllSquares,hidden,showHidden);
			}
		
		if (!emptyAllSquares) {
			
			// Items are placed on the fresh squares, so every square starts with no item.
			if (items!=null)
				this.setItems(items);
			
			for (int i=0;i<25;i++)
				numbers[i]=0;
			
			// This is the centre of the 5x5 grid. It is set before numbering so an empty middle
			// gets no number.
			cardSquare[2][2].setEmpty(emptyMiddleSquare);
			cardSquare[2][2].setMiddle(true);
			
			for (int i=0;i<rows;i++)
				for (int j=0;j<cols;j++) {
					if (!cardSquare[i][j].isEmpty())
					{
						int k=0;
						do {
							// Column j draws 15*j+1 to 15*j+15, e.g. column 0 gives 1-15 and
							// column 4 gives 61-75.
							k=15*j+ (int) (Math.random()*15)+1;
						}while(existsNumber(numbers,k));
						cardSquare[i][j].setText(k+"");
						numbers[cont++]=k;
						
					}
				}
		}
	}
}
