package com.GalviTix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.GalviTix.model.Card;
import com.GalviTix.model.CardSquare;
import com.GalviTix.model.Difficulty;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Single player as a user plays it: a level and a card from the lists, the start dialog's slider,
 * the squares of the card on screen, the end dialog. The stage's timers run in real time, 2 s a
 * ball at difficulty 4, so the won stage takes up to about two and a half minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerTest {

	/** Level 1, card 8: 7 hidden squares, the fewest of any card. */
	private static final int CARD = 7;

	private ActivityController<SinglePlayerActivity> controller;
	private SinglePlayerActivity sp;
	private GridView grid;
	/** The balls the last-balls row has shown in this stage, and the first of them. */
	private final Set<String> out = new HashSet<>();
	private String first;

	/** Opens single player from the main menu, keeping its controller. */
	private void open() {
		MainActivity main = AppDriver.startMain();
		main.findViewById(R.id.btnSinglePlayer).performClick();
		controller = Robolectric.buildActivity(SinglePlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		AppDriver.idle(0);
		sp = controller.get();
		grid = sp.findViewById(R.id.gridView_sp);
	}

	/** Opens single player from the main menu and taps level 1 and then the card. */
	private void openCard() {
		open();
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, CARD, 0);
	}

	/** The app goes to the background and comes back; then a little time passes. */
	private void backgroundAndBack() {
		controller.pause().stop().saveInstanceState(new Bundle()).restart().resume();
		long end = System.currentTimeMillis() + 600;
		AppDriver.waitFor("time to pass", 2000, () -> System.currentTimeMillis() > end);
	}

	/** Starts the stage at difficulty 4 from the start dialog, and waits for its first ball. */
	private void startAtDifficulty4() {
		Dialog start = AppDriver.latestDialog();
		((SeekBar) start.findViewById(R.id.spSlider)).setProgress(3);
		assertEquals("2 sec", text(start, R.id.spTxtTimer));
		assertEquals("No", text(start, R.id.spTxtSmart));
		start.findViewById(R.id.btnSpAccept).performClick();
		out.clear();
		first = null;
		play("the first ball", 10000, () -> first != null);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private String board() {
		return ((TextView) sp.findViewById(R.id.textView_sp)).getText().toString();
	}

	private int score() {
		return Integer.parseInt(board().replaceAll(".*Score: ", ""));
	}

	private Card card() {
		return (Card) grid.getAdapter().getItem(0);
	}

	private CardSquare square(int i) {
		return card().getCardSquare(i / 5, i % 5);
	}

	private boolean isOut(int i) {
		return out.contains(square(i).getText());
	}

	/** Taps square i (row-major) of the card on screen: rows follow the name and the header. */
	private void tap(int i) {
		ViewGroup table = (ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
		((ViewGroup) table.getChildAt(2 + i / 5)).getChildAt(i % 5).performClick();
	}

	private boolean endShown() {
		Dialog dialog = AppDriver.latestDialog();
		return dialog.isShowing() && dialog.findViewById(R.id.spTxtResult) != null;
	}

	/**
	 * Waits while noting each ball the last-balls row shows, oldest first. The row shows the latest
	 * ball when its update runs, so a slow machine can skip one; once the scoreboard counts no ball
	 * left, all are out.
	 */
	private void play(String what, long timeout, BooleanSupplier until) {
		AppDriver.waitFor(what, timeout, () -> {
			ViewGroup row = sp.findViewById(R.id.tableLastBalls_sp);
			for (int c = row.getChildCount() - 1; c >= 0; c--) {
				String ball = ((Cell) row.getChildAt(c)).getNumber();
				if (first == null) first = ball;
				out.add(ball);
			}
			if (board().startsWith("Balls: 0 ")) for (int b = 1; b <= 75; b++) out.add("" + b);
			return until.getAsBoolean();
		});
	}

	/** The first square that satisfies the condition, or -1. */
	private int find(IntPredicate condition) {
		for (int i = 0; i < 25; i++) if (condition.test(i)) return i;
		return -1;
	}

	@Test
	public void aWonStageIsStoredAndShownAsTheBestNextTime() {
		openCard();
		assertEquals("--\n--", text(AppDriver.latestDialog(), R.id.spTxtBestScore));
		startAtDifficulty4();

		// A coin on a drawn ball's square gives 100 points, twice that on a hidden square; a second
		// tap leaves the scored square as it is.
		int[] coin = {-1};
		play("a drawn coin", 150000, () -> (coin[0] = find(i -> square(i).getItem() == Difficulty.ITEM_COIN
				&& isOut(i) && !square(i).getText().equals(first))) >= 0);
		tap(coin[0]);
		tap(coin[0]);
		int gained = square(coin[0]).isHidden() ? 200 : 100;
		play("the coin's points", 5000, () -> score() == gained);
		assertTrue(square(coin[0]).isMarked());

		// A visible square whose ball is not out costs 50 points and stays unmarked. Should the row
		// have skipped its ball, the square keeps its mark and points, and the next one is tried.
		int before = gained;
		int miss = find(i -> !isOut(i) && !square(i).isHidden());
		tap(miss);
		while (square(miss).isMarked()) {
			out.add(square(miss).getText());
			String shown = board();
			play("the scoreboard", 3000, () -> !board().equals(shown));
			before = score();
			miss = find(i -> !isOut(i) && !square(i).isHidden());
			tap(miss);
		}
		int lost = before - 50;
		play("the miss's cost", 5000, () -> score() == lost);

		// Marks each hidden square once its ball is out, and clocks for time; hidden bombs last.
		play("the end dialog", 200000, () -> {
			boolean onlyBombsLeft = find(i -> square(i).isHidden() && !square(i).isMarked()
					&& (square(i).getItem() != Difficulty.ITEM_BOMB || !isOut(i))) < 0;
			for (int i = 0; i < 25; i++) {
				CardSquare s = square(i);
				if (isOut(i) && !s.isMarked() && (s.isHidden() || s.getItem() == Difficulty.ITEM_TIME)
						&& (s.getItem() != Difficulty.ITEM_BOMB || onlyBombsLeft)) tap(i);
			}
			return endShown();
		});
		Dialog end = AppDriver.latestDialog();
		String result = text(end, R.id.spTxtResult);
		assertTrue(result, result.matches("You completed the card!\nNew record!\n\nScore: \\d+\nTime: \\d\\d:\\d\\d"));
		String best = result.replaceAll("(?s).*Score: (\\d+)\nTime: ", "$1\n");

		// Retry replays the stage: a fresh card of the same mask, the full time, no score.
		Card won = card();
		end.findViewById(R.id.btnSpTry).performClick();
		out.clear();
		play("the replay's first ball", 10000, () -> board().startsWith("Balls: 74"));
		assertNotSame(won, card());
		assertEquals("Level 1  -  Card 8", card().getName());
		assertEquals(won.getMaskHiddenString(), card().getMaskHiddenString());
		assertEquals(-1, find(i -> square(i).isMarked()));
		assertTrue(board(), board().matches("Balls: 74    Time: 02:(2\\d|30)    Score: 0"));

		// Leaving the stage and opening the card again shows the stored best at its difficulty.
		sp.findViewById(R.id.btnBack_sp).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		assertEquals("Level 1", board());
		grid.performItemClick(null, CARD, 0);
		Dialog start = AppDriver.latestDialog();
		assertEquals(best, text(start, R.id.spTxtBestScore));
		assertEquals(3, ((SeekBar) start.findViewById(R.id.spSlider)).getProgress());
	}

	@Test
	public void aStageLostOnTimeStoresNothing() {
		openCard();
		startAtDifficulty4();

		// Each tap on a hidden square whose ball is not out costs 10 s, until the time is up.
		play("the end dialog", 30000, () -> {
			int miss = find(i -> !isOut(i) && square(i).isHidden());
			if (miss >= 0) tap(miss);
			return endShown();
		});
		Dialog end = AppDriver.latestDialog();
		assertEquals("Time is up.\nYou lost this time.", text(end, R.id.spTxtResult));
		backgroundAndBack();
		assertSame("one end dialog", end, AppDriver.latestDialog());

		end.findViewById(R.id.btnSpClose).performClick();
		AppDriver.idle(0);
		assertEquals("Level 1", board());
		grid.performItemClick(null, CARD, 0);
		assertEquals("--\n--", text(AppDriver.latestDialog(), R.id.spTxtBestScore));
	}

	@Test
	public void aRecreatedScreenKeepsItsLevelAndTheStartWaitsForAccept() {
		open();
		grid.performItemClick(null, 1, 0);
		controller.recreate();
		sp = controller.get();
		grid = sp.findViewById(R.id.gridView_sp);
		assertEquals("Level 2", board());

		grid.performItemClick(null, 2, 0);
		Dialog start = AppDriver.latestDialog();
		backgroundAndBack();
		assertEquals("no ball behind the start dialog", 0, ((ViewGroup) sp.findViewById(R.id.tableLastBalls_sp)).getChildCount());
		assertEquals("", board());
		start.findViewById(R.id.btnSpCancel).performClick();
		assertEquals("Level 2", board());
	}

	@Test
	public void aDoubleTapOnACardOpensOneStart() {
		openCard();
		grid.performItemClick(null, CARD, 0);

		// Cancel in the one start dialog returns to the level's cards, and back to the levels.
		AppDriver.latestDialog().findViewById(R.id.btnSpCancel).performClick();
		AppDriver.idle(0);
		assertEquals("Level 1", board());
		assertEquals(10, grid.getCount());
		sp.findViewById(R.id.btnBack_sp).performClick();
		assertEquals("Choose a level", board());
		assertEquals(7, grid.getCount());
	}
}
