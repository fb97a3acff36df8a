/*
 * Holds the state of one round: a panel with one square per number from 1 to typeOfCard, the bag
 * of numbers still inside, the order drawn, DEFAULT_CARDS cards of which numCards are visible, and
 * the score, time and line/bingo flags. getBall and getBallMP move one number from remains to
 * orderExtraction and mark its panel square. The last, penultimate and related getters read the
 * tail of that order. putChipsCards then marks card squares whose numbers are out. The buttons are
 * transient, so they are not serialized with the rest.
 */
package com.GalviTix.model;

import android.widget.Button;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Bingo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final int	DEFAULT_CARDS = 4;// número máximo de cartones a mostrar en pantalla

	private List<Card>	cards = null;
	private List<Card>	cardsUsers = null; // this is the pattern to mark
	private int			numCards = 4;
	private CardSquare[]	panel = null;
	private int			typeOfCard = 90;
	private List<Integer>	orderExtraction = null; // this is the balls order
	private List<Integer> 	remains = null; // this is the balls remaining in the bag
	private int 		score = 0; // this is the user score
	private int 		time = 0; // this should be the game time
	private int			typeOfGame = BingoSetting.GAME_NEW;
	private boolean		lineSung = false;
	private boolean		bingoSung = false;
	private boolean 	lineEnable = false;
	private boolean 	bingoEnable = false;
	private transient Button		btnLine = null;
	private transient Button		btnBingo = null;
	
	public Bingo() {
		typeOfGame = BingoSetting.GAME_NEW;
		typeOfCard = BingoSetting.CARD_90;
		// The bag must exist before generatePanel, which fills it with 1..typeOfCard.
		remains = new ArrayList<Integer>(typeOfCard);
		orderExtraction = new ArrayList<Integer>();
		generatePanel();//inicializa solo el panel
		numCards = 1;
		score = 0;
		time = 0;
		lineSung = false;
		bingoSung = false;
		lineEnable = false;
		bingoEnable = false;
		btnLine = null;
		btnBingo = null;
		cardsUsers = null;
		cards = new ArrayList<Card>(Bingo.DEFAULT_CARDS);
		// The first card is shown and the other three start hidden, ready for addCard.
		for (int i = 0; i < Bingo.DEFAULT_CARDS; i++) {
			Card card = new Card(typeOfCard, false, false);
			if (i >= 1) {
				card.setVisible(false);
			}
			cards.add(i, card);
		}
	}
		
	public Bingo(BingoSetting bingoSetting) {
		// For any other card type the body is skipped, so panel, remains, orderExtraction and
		// cards stay null.
		if (bingoSetting.getTypeOfCard() == BingoSetting.CARD_90 || bingoSetting.getTypeOfCard() == BingoSetting.CARD_75) {
			typeOfGame = bingoSetting.getTypeOfGame();
			typeOfCard = bingoSetting.getTypeOfCard();
			remains = new ArrayList<Integer>(typeOfCard);
			orderExtraction = new ArrayList<Integer>();
			generatePanel();//inicializa solo el panel
			numCards = bingoSetting.getNumCards();
			score = 0;
			// Total time in milliseconds: 5 seconds per ball on a 90 card gives 450000, which
			// getTimeString shows as "07:30".
			time = bingoSetting.getTimer() * bingoSetting.getTypeOfCard() * 1000;
			lineSung = false;
			bingoSung = false;
			lineEnable = false;
			bingoEnable = false;
			btnLine = null;
			btnBingo = null;
			cardsUsers = null;
			cards = new ArrayList<Card>(Bingo.DEFAULT_CARDS);
			for (int i = 0; i < Bingo.DEFAULT_CARDS; i++) {
				Card card = new Card(typeOfCard, bingoSetting.isEmptyMiddleSquare(), false);
				// Cards from index numCards onward are hidden. numCards=2 shows cards 0 and 1.
				if (i >= numCards) {
					card.setVisible(false);
				}
				cards.add(i, card);
			}
		}
	}	

	public CardSquare  getPanelSquare(int num) {
		// num is 1-based. Values outside 1..typeOfCard throw ArrayIndexOutOfBoundsException.
		return panel==null?null:panel[num-1];
	}
	
	public int getTypeOfGame() {
		return typeOfGame;
	}	
		
	public int getTypeOfCard() {
		return typeOfCard;
	}

	public int getNumCards() {
		return numCards;
	}
	
	public void setNumCards(int numCards) {
		this.numCards = numCards;
	}	

	public boolean isLineSung() {
		return lineSung;
	}

	public void setLineSung(boolean lineSung) {
		this.lineSung = lineSung;
	}
	
	public boolean isBingoSung() {
		return bingoSung;
	}

	public void setBingoSung(boolean bingoSung) {
		this.bingoSung = bingoSung;
	}	
	
	public void setLineEnable(boolean lineEnable) {
		this.lineEnable = lineEnable;
	}

	public void setBingoEnable(boolean bingoEnable) {
		this.bingoEnable = bingoEnable;
	}
	
	public boolean isLineEnable() {
		return lineEnable;
	}

	public boolean isBingoEnable() {
		return bingoEnable;
	}

	public Button getBtnLine() {
		return btnLine;
	}

	public void setBtnLine(Button btnLine) {
		this.btnLine = btnLine;
	}

	public Button getBtnBingo() {
		return btnBingo;
	}

	public void setBtnBingo(Button btnBingo) {
		this.btnBingo = btnBingo;
	}	

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		if (score > 0)
			this.score = score;
		else
			this.score = 0;
	}	

	public int getTime() {
		return time;
	}

	public String getTimeString() {
		Calendar cal = Calendar.getInstance();
		// The mm:ss pattern drops whole hours, so a duration of 3600000 or more shows only the
		// minutes past the hour.
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
		// The time is a duration, so it is read in UTC, not in the device's zone.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(time);
		return sdf.format(cal.getTime());//"01:15"
	}

	public void setTime(int time) {
		if (time > 0)
			this.time = time;
		else
			this.time = 0;
	}	
	
	public int getFirstBall() {
		// A result of 0 means too few balls are drawn, as numbers start at 1. The same holds for
		// the three getters below.
		return orderExtraction.size()>0?orderExtraction.get(0):0;
	}
	
	public int getLastBall() {
		int size = orderExtraction.size();
		return size>0?orderExtraction.get(size-1):0;
	}

	public int getPenultimate() {
		int size = orderExtraction.size();
		return size>1?orderExtraction.get(size-2):0;
	}

	public int getAntepenultimate() {
		int size = orderExtraction.size();
		return size>2?orderExtraction.get(size-3):0;
	}	
	
	public boolean isOut(int numBall) {
		return orderExtraction.contains(numBall);
	}

	public int getBallsInside() {
		return typeOfCard-orderExtraction.size();
	}	
	
	public List<Integer> getOrderExtraction() {
		return orderExtraction;
	}

	/**
	 * Example: [5, 12] builds "5, 12, ", is trimmed to "5, 12," and loses the last comma, giving
	 * "5, 12". An empty order gives "".
	 */
	public String getOrderExtractionTxt() {
		String order = "";
		for(int item:orderExtraction){
			order = order + Integer.toString(item) + ", ";
		}
		order = order.trim();
		if (order.length()>0 && order.charAt(order.length()-1) == ',')
			order = order.substring(0, order.length()-1);
		else
			order = "";
		return order;
	}
	
	
	private void generatePanel() {
		panel = new CardSquare[typeOfCard];
		for (int i = 0; i < typeOfCard; i++) {
			panel[i] = new CardSquare(null, ""+(i+1), false, true, false, false);
			remains.add(i+1);
		}
	}
		
	/**
	 * Picks an index uniformly from the bag, so the draw order is random. Returns 0 once the bag
	 * is empty.
	 */
	public int getBall() {
		int num = 0;
		if (remains.size()>0) {
			int index = (int)(Math.random()*remains.size());
			num = remains.get(index);
			orderExtraction.add(num);// add the ball in the balls order
			remains.remove(index);
			panel[num-1].setMarked(true);
		}
		return num;
	}	
	
	/**
	 * Loads a fixed draw order for getBallMP from the first typeOfCard comma-separated values.
	 * Fewer values throw ArrayIndexOutOfBoundsException, and values with spaces or non-numeric
	 * text throw NumberFormatException.
	 */
	public void setBalls(String ballsTxt) {
		String[] array = ballsTxt.split(",");
		remains.clear();
		orderExtraction.clear();
		for(int i=0;i<typeOfCard;i++){
			remains.add(Integer.parseInt(array[i]));
		}	
	}
	
	/**
	 * Unlike getBall, takes the head of the bag, so balls come out in the order loaded by
	 * setBalls.
	 */
	public int getBallMP() {
		int num;
		if (remains.size()>0) {
			num = remains.get(0);
			remains.remove(0);
			orderExtraction.add(num);// add the ball in the balls order
			panel[num-1].setMarked(true);
		}
		else
			num = 0;
		return num;
	}
	
	/**
	 * Each letter covers 15 numbers: 16 to 30 is "I". Returns "" for a 90 card or a number outside
	 * 1..75.
	 */
	public String getLetter75(int numBall) {
		String letter = "";
		
		if (typeOfCard == BingoSetting.CARD_75) {
			if (numBall >= 1 && numBall <= 15) {
				letter = "B";
			}
			else if (numBall >= 16 && numBall <= 30) {
				letter = "I";
			}
			else if (numBall >= 31 && numBall <= 45) {
				letter = "N";
			}
			else if (numBall >= 46 && numBall <= 60) {
				letter = "G";
			}
			else if (numBall >= 61 && numBall <= 75) {
				letter = "O";
			}
		}
		return letter;
	}

	public Card getCard(int numCard) {
		// Out-of-range indices give null from getCard, and setCard ignores them.
		return (numCard >= 0) && (numCard < Bingo.DEFAULT_CARDS)?cards.get(numCard):null;
	}
	
	public void setCard(Card card, int numCard) {
		if ((numCard >= 0) && (numCard < Bingo.DEFAULT_CARDS))
			cards.set(numCard, card);
	}
	
	public void removeCard(int numCard) {
		// Never hides the last card: numCards stays at least 1.
		if (numCards > 1 && (numCard >= 0) && (numCard < Bingo.DEFAULT_CARDS)) {
			cards.get(numCard).setVisible(false);
			numCards--;
		}
	}
	
	/**
	 * Shows and regenerates the first hidden card. Does nothing when numCards has reached
	 * DEFAULT_CARDS or no card is hidden.
	 */
	public void addCard() {
		if (numCards < Bingo.DEFAULT_CARDS) {
			for (int i=0;i<Bingo.DEFAULT_CARDS;i++) {
				if (cards.get(i).isVisible() == false) {
					cards.get(i).setVisible(true);
					cards.get(i).generate();
					numCards++;
					return;
				}
			}
		}
	}
	
	public List<Card> getCards() {
		return cards;
	}
	
	public void setCardsUsers(List<Card> cards) {
		cardsUsers = cards;
	}	
	
	public List<Card> getCardsUsers() {
		return cardsUsers;
	}
	
	public void putChipsCards(List<Card> cards){
		if (cards!=null) {
			int rows, cols, i, j;
			for (Card card: cards) {
				rows = card.getRows();
				cols = card.getCols();
				for (i=0; i<rows; i++) {
					for (j=0; j<cols; j++) {
						CardSquare cardSquare = card.getCardSquare(i, j);
						// Each non-empty square's text must parse as an int. Squares already
						// marked are left as they are.
						if (!cardSquare.isEmpty() && !cardSquare.isMarked() && isOut(Integer.parseInt(cardSquare.getText()))) {
							cardSquare.setMarked(true);
						}
					}
				}
			}
		}
	}

}
