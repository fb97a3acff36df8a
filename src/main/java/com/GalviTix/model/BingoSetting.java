/*
 * Serializable game options read by the Bingo constructor: game mode, card type (90 or 75),
 * seconds per ball, number of cards, and display and help flags. setDifficulty overwrites the
 * timer, the letters flag and the help flag from a Difficulty, so setters called afterwards
 * override those values.
 */
package com.GalviTix.model;

import java.io.Serializable;

public class BingoSetting implements Serializable {
	private static final long serialVersionUID = 4L;
	
	public final static int	GAME_NEW = 1;
	public final static int	GAME_SINGLE_PLAYER = 2;
	public final static int	GAME_MULTI_PLAYER = 3;
	public final static int	CARD_90	= 90;
	public final static int	CARD_75	= 75;

	/**
	 * Neither constructor assigns this field, so it stays GAME_NEW until setTypeOfGame.
	 */
	private int			typeOfGame = BingoSetting.GAME_NEW;
	private int			typeOfCard = BingoSetting.CARD_90;
	private int			timer = 5;// seconds per ball
	private int			numCards = 1;
	private boolean		emptyMiddleSquare = true;
	private boolean		showLetters = true;
	private boolean		helpChip = false;
	private int			soundChip = 0;// index sound
	private Difficulty  difficulty = null;

	public BingoSetting() {
		typeOfCard = BingoSetting.CARD_90;
		timer = 5;//5 segundos por bola
		numCards = 1;
		emptyMiddleSquare = true;
		showLetters = true;
		helpChip = false;
		soundChip = 0;
		difficulty = null;
	}
	
	public BingoSetting(int typeOfCard, int timer, int numCards, boolean emptyMiddleSquare, boolean showLetters, boolean helpChip, int soundChip) {
		this.typeOfCard = typeOfCard;
		this.timer = timer;
		this.numCards = numCards;
		this.emptyMiddleSquare = emptyMiddleSquare;
		this.showLetters = showLetters;
		this.helpChip = helpChip;
		this.soundChip = soundChip;
		this.difficulty = null;
	}	
	
	public int getTypeOfGame() {
		return typeOfGame;
	}

	public void setTypeOfGame(int typeOfGame) {
		this.typeOfGame = typeOfGame;
	}	
	
	public int getTypeOfCard() {
		return typeOfCard;
	}

	public void setTypeOfCard(int typeOfCard) {
		this.typeOfCard = typeOfCard;
	}

	public int getTimer() {
		return timer;
	}

	public void setTimer(int timer) {
		this.timer = timer;
	}

	public int getNumCards() {
		return numCards;
	}

	public void setNumCards(int numCards) {
		this.numCards = numCards;
	}

	public boolean isEmptyMiddleSquare() {
		return emptyMiddleSquare;
	}

	public void setEmptyMiddleSquare(boolean emptyMiddleSquare) {
		this.emptyMiddleSquare = emptyMiddleSquare;
	}

	public boolean isShowLetters() {
		return showLetters;
	}

	public void setShowLetters(boolean showLetters) {
		this.showLetters = showLetters;
	}

	public boolean isHelpChip() {
		return helpChip;
	}

	public void setHelpChip(boolean helpChip) {
		this.helpChip = helpChip;
	}

	public int getSoundChip() {
		return soundChip;
	}

	public void setSoundChip(int soundChip) {
		this.soundChip = soundChip;
	}
	
	public int getDifficultyLevel() {
		// Reports 0 while no difficulty is set.
		return difficulty!=null?difficulty.getLevel():0;
	}

	/**
	 * A null argument throws NullPointerException, since its getters are called at once.
	 */
	public void setDifficulty(Difficulty difficulty) {
		this.difficulty = difficulty;
		this.timer = difficulty.getTimer();
		this.showLetters = difficulty.isShowLetters();
		this.helpChip = difficulty.isSmartChip();
	}	
	
	public Difficulty getDifficulty() {
		return difficulty;
	}	

}
