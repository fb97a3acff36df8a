/*
 * Exercises Bingo and Card through their public calls. A single-player Bingo built from a
 * BingoSetting draws random balls, and a multiplayer one replays a comma-separated order through
 * getBallMP. Cards are added and removed within limits, and Card finds a line and a bingo on 90-
 * and 75-ball layouts. Each test builds its own objects, and the time-zone test puts the default
 * zone back in finally so later tests in the same JVM see it unchanged.
 */
package com.GalviTix.model;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import android.app.Application;
import org.robolectric.RobolectricTestRunner;

/** The rules the game rests on: how Bingo draws balls and how Card finds a line and a bingo. */
@RunWith(RobolectricTestRunner.class)
public class BingoRulesTest {

	@Test
	public void drawsEveryBallOnceAndMarksThePanel() {
		Bingo bingo = new Bingo(new BingoSetting(BingoSetting.CARD_75, 3, 2, true, true, false, 0));
		// The expected time is the second setting times 75 balls times 1000, so 225000 ms here;
		// with two cards, index 2 exists but is not visible.
		assertEquals(3 * 75 * 1000, bingo.getTime());
		assertEquals(2, bingo.getNumCards());
		assertFalse(bingo.getCard(2).isVisible());
		// No ball has been drawn yet, so the order text is empty.
		assertEquals("", bingo.getOrderExtractionTxt());
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 75; i++) {
			int ball = bingo.getBall();
			assertTrue(ball >= 1 && ball <= 75);
			// Set.add returns false on a repeat, so any ball drawn twice in the 75 draws fails
			// here.
			assertTrue(seen.add(ball));
			assertTrue(bingo.getPanelSquare(ball).isMarked());
			assertEquals(ball, bingo.getLastBall());
		}
		// Once all 75 are out, getBall returns 0 instead of a ball and nothing is left inside.
		assertEquals(0, bingo.getBall());
		assertEquals(0, bingo.getBallsInside());
		// 15 is the last B and 16 the first I, so these check the 15-wide letter boundary.
		assertEquals("B", bingo.getLetter75(15));
		assertEquals("I", bingo.getLetter75(16));
		assertEquals("O", bingo.getLetter75(75));
	}

	@Test
	public void multiplayerBallsComeInTheGivenOrder() {
		Bingo bingo = new Bingo();
		StringBuilder order = new StringBuilder();
		// Builds "90,89,...,1" with no trailing comma after the last number.
		for (int i = 90; i >= 1; i--) order.append(i).append(i > 1 ? "," : "");
		bingo.setBalls(order.toString());
		assertEquals(90, bingo.getBallMP());
		assertEquals(89, bingo.getBallMP());
		assertEquals(88, bingo.getBallMP());
		assertEquals("90, 89, 88", bingo.getOrderExtractionTxt());
		// After the draws 90, 89 and 88, the penultimate ball is 89 and the antepenultimate 90.
		assertEquals(89, bingo.getPenultimate());
		assertEquals(90, bingo.getAntepenultimate());
		assertTrue(bingo.isOut(89));
		assertFalse(bingo.isOut(1));
	}

	@Test
	public void cardsAreAddedAndRemovedWithinLimits() {
		Bingo bingo = new Bingo();
		// Removing the only card is refused, so the count stays at 1.
		bingo.removeCard(0);
		assertEquals("the last card stays", 1, bingo.getNumCards());
		for (int i = 0; i < 5; i++) bingo.addCard();
		assertEquals(Bingo.DEFAULT_CARDS, bingo.getNumCards());
		bingo.removeCard(1);
		assertFalse(bingo.getCard(1).isVisible());
		// Index DEFAULT_CARDS is one past the last card, so no card is returned.
		assertNull(bingo.getCard(Bingo.DEFAULT_CARDS));
	}

	@Test
	public void card90HasFiveSortedNumbersPerRowInColumnRanges() {
		Card card = new Card(90, false, false);
		for (int i = 0; i < 3; i++) {
			int numbers = 0;
			for (int j = 0; j < 9; j++) if (!card.getCardSquare(i, j).isEmpty()) numbers++;
			assertEquals(5, numbers);
		}
		for (int j = 0; j < 9; j++) {
			int previous = 0;
			for (int i = 0; i < 3; i++) {
				CardSquare square = card.getCardSquare(i, j);
				if (square.isEmpty()) continue;
				int n = Integer.parseInt(square.getText().trim());
				assertTrue(n > previous);
				previous = n;
				// Column 0 holds 1 to 9, column 8 holds 80 to 90, and any other column j holds
				// j*10 to j*10+9; for example, column 3 holds 30 to 39.
				int low = j == 0 ? 1 : j * 10, high = j == 8 ? 90 : j * 10 + 9;
				assertTrue(n + " in column " + j, n >= low && n <= high);
			}
		}
	}

	@Test
	public void card90LineAndBingoFollowMarkedRows() {
		Card card = new Card(90, false, false);
		Bingo bingo = new Bingo();
		List<Card> cards = new ArrayList<Card>();
		cards.add(card);
		// the first row's five numbers come out first, then the rest of the card, then the others
		Set<String> order = new LinkedHashSet<String>();
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 9; j++)
				if (!card.getCardSquare(i, j).isEmpty()) order.add(card.getCardSquare(i, j).getText().trim());
		// The LinkedHashSet ignores numbers already present, so the order still holds each of the
		// 90 balls once, with the card's 15 numbers first.
		for (int n = 1; n <= 90; n++) order.add("" + n);
		bingo.setBalls(String.join(",", order));

		// Four draws leave the first row one number short of its five, so no line yet; the fifth
		// draw completes it.
		for (int i = 0; i < 4; i++) bingo.getBallMP();
		bingo.putChipsCards(cards);
		assertFalse(card.hasLine());
		bingo.getBallMP();
		bingo.putChipsCards(cards);
		assertEquals(1, card.getLinesCompleted());
		assertTrue(card.hasLine());
		assertFalse(card.hasBingo());
		// Ten more draws bring the total to 15, every number on the card, which is a bingo.
		for (int i = 0; i < 10; i++) bingo.getBallMP();
		bingo.putChipsCards(cards);
		assertTrue(card.hasBingo());
	}

	@Test
	public void card75BingoNeedsAllSquaresOrAllHiddenOnes() {
		Card card = new Card(75, true, false);
		// The centre square of a 75-ball card is empty.
		assertTrue(card.getCardSquare(2, 2).isEmpty());
		for (int j = 0; j < 5; j++) {
			int n = Integer.parseInt(card.getCardSquare(0, j).getText());
			// Column j holds 15j+1 to 15j+15; for example, column 2 holds 31 to 45.
			assertTrue(n >= 15 * j + 1 && n <= 15 * j + 15);
		}
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 5; j++)
				if (!(i == 4 && j == 4) && !card.getCardSquare(i, j).isEmpty()) card.getCardSquare(i, j).setMarked(true);
		assertFalse(card.hasBingo());
		card.getCardSquare(4, 4).setMarked(true);
		assertTrue(card.hasBingo());

		Card hidden = new Card(75, false, false);
		// The mask flags positions 0 and 4, the squares (0,0) and (0,4), so bingo then needs only
		// those two marked.
		hidden.setMaskHiddenString("1,0,0,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
		assertEquals("1,0,0,0,1,", hidden.getMaskHiddenString().substring(0, 10));
		hidden.getCardSquare(0, 0).setMarked(true);
		assertFalse(hidden.hasBingo());
		hidden.getCardSquare(0, 4).setMarked(true);
		assertTrue(hidden.hasBingo());
	}

	@Test
	public void cardTextRoundTripsThroughSetCard() {
		Card card = new Card(90, false, false);
		Card copy = new Card(90, false, false);
		copy.setCard(card.getCardString());
		assertEquals(card.getCardString(), copy.getCardString());
		// Three values are far fewer than a 90-ball card holds.
		copy.setCard("1,2,3");
		assertEquals("a wrong length leaves the squares", card.getCardString(), copy.getCardString());
	}

	@Test
	public void gameTimeReadsAsADurationInAnyZone() {
		TimeZone zone = TimeZone.getDefault();
		// A zone with a half-hour offset would show in the text if the time were formatted as a
		// clock time; 2 s a ball times 75 balls is 150 s, which should read 02:30.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			assertEquals("02:30", new Bingo(new BingoSetting(BingoSetting.CARD_75, 2, 1, true, true, false, 0)).getTimeString());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
