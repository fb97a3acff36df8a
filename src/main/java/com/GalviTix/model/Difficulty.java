package com.GalviTix.model;

import java.io.Serializable;

/**
 * Game settings derived from a level from 1 to 5. The constructor always fills timer, helpers and
 * items through setDifficulty.
 */
public class Difficulty implements Serializable  {
	/**
	 * The serial version UID of this class. Needed for serialization.
	 */	
	private static final long serialVersionUID = 5L;

	/**
	 * Items
	 */
	public static final int ITEM_NONE=0;
	public static final int ITEM_TIME=1;
	public static final int ITEM_COIN=2;
	public static final int ITEM_BOMB=3;
	public static final int ITEM_SHEEP=4;
	public static final int ITEM_BALOON=5;
	
	/**
	 * Difficulty levels
	 */
	public static final int LEVEL_1=1;
	public static final int LEVEL_2=2;
	public static final int LEVEL_3=3;
	public static final int LEVEL_4=4;
	public static final int LEVEL_5=5;
	
	/**
	 * Difficulty level, from LEVEL_1 to LEVEL_5
	 */
	private int level=LEVEL_1;
	
	/**
	 * Timer between two consecutive balls
	 */
	private int timer=6;
	
	/**
	 * Do you want to show the squares letters?
	 */
	private boolean showLetters=true;
	
	/**
	 * Do you want the smart chip able?
	 */
	private boolean smartChip=true;
	
	/**
	 * Do you want to see squares which must be hidden condition?
	 */
	private boolean showHidden=true;
	
	/**
	 * Add items to cards
	 */
	private int[] items=null;
	
	
	/**
	 * Constructor
	 * @param level difficulty level
	 * @see level
	 */
	public Difficulty(int level) {
		super();
		this.setDifficulty(level);
	}

	/**
	 * getter of timer
	 * @return timer
	 * @see timer
	 */
	public int getTimer() {
		return timer;
	}

	/**
	 * setter of timer
	 * @param Timer delay between two sequential balls
	 * @see timer
	 */
	public void setTimer(int timer) {
		this.timer = timer;
	}

	/**
	 * getter of showLetters
	 * @return true or false
	 * @see showLetters
	 */
	public boolean isShowLetters() {
		return showLetters;
	}

	/**
	 * setter of showLetters
	 * @param showLetters
	 * @see showLetters
	 */
	public void setShowLetters(boolean showLetters) {
		this.showLetters = showLetters;
	}

	/**
	 * getter of smartChip
	 * @return boolean
	 * @see smartChip
	 */
	public boolean isSmartChip() {
		return smartChip;
	}

	/**
	 * setter of smartChip
	 * @param smartChip
	 * @see smartChip
	 */
	public void setSmartChip(boolean smartChip) {
		this.smartChip = smartChip;
	}

	/**
	 * getter of showHidden
	 * @return boolean true or false
	 * @see showHidden
	 */
	public boolean isShowHidden() {
		return showHidden;
	}

	/**
	 * setter of showHidden
	 * @param showHidden boolean true or false
	 * @see showHidden
	 */
	public void setShowHidden(boolean showHidden) {
		this.showHidden = showHidden;
	}

	public int[] getItems() {
		return items;
	}

	public void setItems(int[] items) {
		this.items = items;
	}
	
	/**
	 * Change the number of items by type
	 * @param itemCoin Number of coins
	 * @param itemTime Number of Time
	 * @param itemBomb Number of Bombs
	 * @param itemSheep Number of Sheep
	 * @param itemBaloon Number of Baloons
	 */
	public void setItems(int itemCoin,int itemTime, int itemBomb,int itemSheep,int itemBaloon) {
		// The array is grouped by type: coins first, then time, bomb, sheep and baloon. For
		// example, (13,5,3,2,2) puts coins at indexes 0-12 and time at 13-17.
		int total=itemCoin+itemTime+itemBomb+itemSheep+itemBaloon;
		int ini=0;
		int fin=0;
		
		items=new int[total];
		ini=0;
		fin=itemCoin;
		for (int i=ini;i<fin;i++) {
			items[i]=ITEM_COIN;
		}
		ini=itemCoin;
		fin=itemCoin+itemTime;
		for (int i=ini;i<fin;i++) {
			items[i]=ITEM_TIME;
		}
		ini=itemCoin+itemTime;
		fin=itemCoin+itemTime+itemBomb;
		for (int i=ini;i<fin;i++) {
			items[i]=ITEM_BOMB;
		}
		ini=itemCoin+itemTime+itemBomb;
		fin=itemCoin+itemTime+itemBomb+itemSheep;
		for (int i=ini;i<fin;i++) {
			items[i]=ITEM_SHEEP;
		}
		ini=itemCoin+itemTime+itemBomb+itemSheep;
		fin=itemCoin+itemTime+itemBomb+itemSheep+itemBaloon;
		for (int i=ini;i<fin;i++) {
			items[i]=ITEM_BALOON;
		}
	}
	
	/**
	 * Get the count of item by type
	 * @param item
	 * @return the number of items of item type
	 */
	public int getCountItems(int item) {
		int cont=0;
		// items is filled by every level, so it is set after construction unless it is replaced
		// through setItems(int[]).
		for (int i=0;i<items.length;i++) {
			if (items[i]==item)				
				cont++;
		}		
		return cont;
	}
	
	
	/**
	 * Getter of level
	 * @return level of difficulty
	 * @see level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Set the difficulty level
	 * @param level
	 * @see level
	 */
	public void setDifficulty(int level) {
		// Out-of-range levels are clamped, e.g. 0 becomes LEVEL_1 and 9 becomes LEVEL_5, so the
		// default case below is never reached.
		if (level<LEVEL_1) {
			this.level=LEVEL_1;
		}else if (level>LEVEL_5) {
			this.level=LEVEL_5;
		}else {
			this.level = level;
		}
		
		// Higher levels shorten the timer and turn off helpers. LEVEL_5 also hides letters and
		// hidden squares.
		switch (this.level) {
			case LEVEL_1:
				timer=5;
				showLetters=true;
				smartChip=true;
				showHidden=true;
				// At every level the item counts sum to 25, one per square of a 75 card, e.g.
				// 13+5+3+2+2 here and 6+3+4+6+6 at LEVEL_5. Card.setItems can place no more than
				// that.
				setItems(13,5,3,2,2);
				break;
			case LEVEL_2:
				timer=4;
				showLetters=true;
				smartChip=true;
				showHidden=true;
				setItems(12,4,3,3,3);
				break;
			case LEVEL_3:
				timer=3;
				showLetters=true;
				smartChip=false;
				showHidden=true;
				setItems(10,4,3,4,4);
				break;
			case LEVEL_4:
				timer=2;
				showLetters=true;
				smartChip=false;
				showHidden=true;
				setItems(7,4,4,5,5);
				break;
			case LEVEL_5:
				timer=2;
				showLetters=false;
				smartChip=false;
				showHidden=false;
				setItems(6,3,4,6,6);
				break;
			default:
				break;
		}
	}
}
