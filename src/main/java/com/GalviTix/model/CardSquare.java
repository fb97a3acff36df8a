/*
 * Keeps the state of one square of a card: its text, the marked, empty, hidden and show-hidden
 * flags, an item code, and the clickable and middle flags, along with a reference to the card that
 * owns it. Squares are built blank, copied from another square for a new owner, or given text and
 * flags directly. Every other member is a plain getter or setter except setHidden, which also
 * writes the flag into the owning card's hidden mask at the square's own position.
 */
package com.GalviTix.model;

import java.io.Serializable;

public class CardSquare implements Serializable{
	/**
	 * The serial version UID of this class. Needed for serialization.
	 */	
	private static final long serialVersionUID = 3L;
	

	private Card card = null;
	
	private String text="";
	
	private boolean marked=false;
	
	private boolean empty=true;
	
	private boolean hidden=false;
	
	private boolean showHidden=false;
	
	private int item=0;
	
	private boolean clickable=true;
	
	private boolean middle=false;
	
	public CardSquare(Card card) {
		super();
		
		this.card=card;
		// A single space rather than empty text; the card's text export trims it and writes 0 for
		// such a square.
		text=" ";
		marked=false;
		empty=true;
		hidden=false;
		showHidden=true;
		item=0;
		clickable=true;
		middle=false;
	}
	
	public CardSquare(Card card, CardSquare original) {
		super();
		// Binds the copy to the new card, not to the original's card, so that setHidden on the
		// copy finds it in its own grid.
		this.card=card;
		text=original.text;
		marked=original.marked;
		empty=original.empty;
		hidden=original.hidden;
		showHidden=original.showHidden;
		item=original.item;
		clickable=original.clickable;
		middle=original.middle;
	}
	
	public CardSquare(Card card, String text, boolean marked, boolean empty, boolean hidden, boolean showHidden) {
		super();
		this.card=card;
		this.text=text;
		this.marked=marked;
		this.empty=empty;
		this.hidden=hidden;
		this.showHidden=showHidden;
		item=0;
		clickable=true;
		middle=false;
	}


	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public boolean isEmpty() {
		return empty;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
		
		int rows=this.card.getRows();
		int cols=this.card.getCols();
		
		// keep the card's hidden mask in sync with this square
		for (int i=0;i<rows;i++)
			for (int j=0;j<cols;j++) {
				if (this==this.card.getCardSquare(i, j)) {
					this.card.setMaskHidden(i, j,hidden);
				}
				
			}
	}

	public boolean isShowHidden() {
		return showHidden;
	}

	public void setShowHidden(boolean showHidden) {
		this.showHidden = showHidden;
	}

	public int getItem() {
		return item;
	}

	public void setItem(int item) {
		this.item = item;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public boolean isMiddle() {
		return middle;
	}

	public void setMiddle(boolean middle) {
		this.middle = middle;
	}

	public Card getCard() {
		return card;
	}
	
	
}
