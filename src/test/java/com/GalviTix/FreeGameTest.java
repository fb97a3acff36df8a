/*
 * Drives the free game through AppDriver from the main menu, writing the settings to the default
 * shared preferences first: a 2 s draw period, the ball count (90 or 75) and the card count. The
 * timer draws on its own thread, so tests poll the children of tableLastBalls (newest ball first)
 * with AppDriver.waitFor, and the @After method pauses it. Helpers find buttons by label, swipe to
 * the cards, collect a card's number squares and work the card menu through the shadow of its
 * AlertDialog. The drawable a background was created from is how tests read the state of a square.
 */
package com.GalviTix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.GalviTix.model.Level;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Free game (NewGameActivity, opened from the main menu): automatic drawing on the timer, pause,
 * marking a card square, the order dialog, a new game with the settings of the moment, line and
 * bingo, and the card menu a long press opens. The timer runs on a real thread; its shortest
 * setting (2 s) keeps the waits short.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeGameTest {

	/**
	 * TICK matches the "2" of key_time_list; WAIT, four periods, bounds how long one ball may take
	 * to show.
	 */
	private static final long TICK = 2000, WAIT = 8000;

	private NewGameActivity game;
	/**
	 * The drawn balls, newest at index 0, then older ones in order.
	 */
	private LinearLayout last;

	/**
	 * commit writes at once, so the activity created afterwards already reads the new values.
	 */
	private static SharedPreferences.Editor settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	/**
	 * balls is the size of the board ("90" or "75") and cards the number of cards shown; both are
	 * written after the main menu starts and before the click that opens the game.
	 */
	private void open(String balls, String cards) {
		MainActivity main = AppDriver.startMain();
		settings().putString("key_time_list", "2").putString("key_card_list", balls).putString("key_cards_list", cards).commit();
		game = AppDriver.open(main, R.id.btnNewGame);
		last = game.findViewById(R.id.tableLastBalls);
	}

	/** The timer thread would outlive the test and draw into the next one. */
	@After
	public void pause() {
		// game is null when a test failed before opening it.
		if (game != null) game.findViewById(R.id.btnPaused).performClick();
	}

	/** The drawable resource a view's background was made from, 0 for none. */
	private static int background(View v) {
		// Reads the resource id that Robolectric's drawable shadow recorded; 0 when there is no
		// background.
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * Depth-first search that returns the first view in child order whose text matches, or null.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	/** Clicks the board's button with that label. */
	private void click(int label) {
		// A label with no match gives null here, and the click then throws.
		withText(game.findViewById(R.id.switcher_new_game_main), game.getString(label)).performClick();
		AppDriver.idle(0);
	}

	private void auto() {
		game.findViewById(R.id.btnAuto).performClick();
	}

	/**
	 * Auto and Paused swap visibility while the timer draws; this is the state with no drawing.
	 */
	private void assertIdle() {
		assertEquals(View.VISIBLE, game.findViewById(R.id.btnAuto).getVisibility());
		assertEquals(View.INVISIBLE, game.findViewById(R.id.btnPaused).getVisibility());
	}

	private void waitForBalls(int balls) {
		AppDriver.waitFor(balls + " balls", WAIT, () -> last.getChildCount() >= balls);
		// waitFor accepts at least that many balls, so this checks that no extra ball came in the
		// same wait.
		assertEquals(balls, last.getChildCount());
	}

	/** Lets the timer thread run for more than one period; returns the balls shown before. */
	private int overOnePeriod() {
		int drawn = last.getChildCount();
		// The end is TICK + 700 ms away, more than one period; the 2 × TICK timeout (4000 ms) is
		// longer than that 2700 ms.
		long end = System.currentTimeMillis() + TICK + 700;
		AppDriver.waitFor("time to pass", TICK * 2, () -> System.currentTimeMillis() > end);
		return drawn;
	}

	private static int ball(View cell) {
		return Integer.parseInt(((Cell) cell).getNumber().trim());
	}

	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// The toast carries its own view, and its title is read from toastTitle; null when no
		// toast was shown.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toastTitle)).getText().toString();
	}

	/** A horizontal swipe over the board, as the user does to reach the cards. */
	private void swipeToCards() {
		View board = game.findViewById(R.id.scrollview);
		long t = SystemClock.uptimeMillis();
		// The swipe starts at the right edge (width − 1) and ends at x = 0 100 ms later, a
		// leftward fling.
		float x = game.getResources().getDisplayMetrics().widthPixels - 1;
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 100, 0));
		AppDriver.idle(100);
	}

	/** The number squares of the card the list shows at a position (none for a removed card). */
	private List<Cell> card(int position) {
		ListView list = game.findViewById(R.id.listViewCard);
		List<Cell> cells = new ArrayList<Cell>();
		// A ListView holds children only for its visible rows, so the position is offset by the
		// first visible one.
		collect(list.getChildAt(position - list.getFirstVisiblePosition()), cells);
		return cells;
	}

	private static void collect(View v, List<Cell> cells) {
		if (v instanceof Cell) {
			// Only squares whose number is all digits count, so the empty middle of a 75-ball card
			// is skipped and a card gives 24 squares.
			if (((Cell) v).getNumber().trim().matches("\\d+")) cells.add((Cell) v);
		} else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), cells);
	}

	private String numbers(int position) {
		StringBuilder s = new StringBuilder();
		// The numbers joined into one string, so a card can be compared before and after it is
		// regenerated.
		for (Cell c : card(position)) s.append(c.getNumber().trim()).append(' ');
		return s.toString();
	}

	/** Long-presses a card, picks a row of the card menu and returns the rows it offered. */
	private List<String> cardMenu(int position, int row) {
		card(position).get(0).performLongClick();
		AppDriver.idle(0);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		List<String> rows = new ArrayList<String>();
		for (CharSequence item : shadowOf(menu).getItems()) rows.add(item.toString());
		// Rows are picked by index; the idle of 100 ms lets the work of the pick run.
		shadowOf(menu).clickOnItem(row);
		AppDriver.idle(100);
		return rows;
	}

	/** Opens the free game as open does, keeping its controller. */
	private ActivityController<NewGameActivity> openControlled() {
		MainActivity main = AppDriver.startMain();
		settings().putString("key_time_list", "2").commit();
		main.findViewById(R.id.btnNewGame).performClick();
		// Built from the intent the main menu sent, as AppDriver.follow does, but the controller
		// is kept for recreate and configurationChange.
		ActivityController<NewGameActivity> controller = Robolectric.buildActivity(NewGameActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		game = controller.get();
		last = game.findViewById(R.id.tableLastBalls);
		return controller;
	}

	@Test
	public void aRecreatedGameDrawsOnFromItsBalls() {
		ActivityController<NewGameActivity> controller = openControlled();
		auto();
		waitForBalls(2);
		// recreate builds a new activity, so game and last must be read again.
		controller.recreate();
		game = controller.get();
		last = game.findViewById(R.id.tableLastBalls);
		int shown = last.getChildCount();
		auto();
		AppDriver.waitFor("a ball", WAIT, () -> last.getChildCount() > shown);
		// The newest ball's board square is yellow, so drawing went on in the new instance.
		assertEquals(R.drawable.squareyellow, background(game.findViewById(ball(last.getChildAt(0)))));
	}

	@Test
	public void aRotationKeepsTheGameDrawing() {
		ActivityController<NewGameActivity> controller = openControlled();
		auto();
		waitForBalls(1);
		Configuration landscape = new Configuration(game.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The test requires that the activity instance stays the same, so the timer keeps drawing
		// into it.
		controller.configurationChange(landscape);
		assertSame("the game is kept, not recreated", game, controller.get());
		waitForBalls(2);
	}

	@Test
	public void autoDrawsOnTheTimerPauseStopsItAndTheOrderListsTheBalls() {
		open("90", "1");
		// with no ball drawn, the order is only a message
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(R.string.new_game_order);
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(game.getString(R.string.order_empty), toast());

		auto();
		assertEquals(View.INVISIBLE, game.findViewById(R.id.btnAuto).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.btnPaused).getVisibility());
		waitForBalls(1);
		int first = ball(last.getChildAt(0));
		// A board square's id is its ball number; the newest ball is yellow, the one before green
		// and the one two before orange.
		assertEquals(R.drawable.squareyellow, background(game.findViewById(first)));
		assertEquals(R.drawable.squareyellow, background(last.getChildAt(0)));
		assertEquals("" + first, ((Cell) game.findViewById(R.id.txtActualSmall)).getNumber());
		waitForBalls(2);
		int second = ball(last.getChildAt(0));
		assertEquals(R.drawable.squareyellow, background(game.findViewById(second)));
		assertEquals(R.drawable.squaregreen, background(game.findViewById(first)));
		waitForBalls(3);
		int third = ball(last.getChildAt(0));
		assertEquals(second, ball(last.getChildAt(1)));
		assertEquals(first, ball(last.getChildAt(2)));
		assertEquals(R.drawable.squareyellow, background(game.findViewById(third)));
		assertEquals(R.drawable.squaregreen, background(game.findViewById(second)));
		assertEquals(R.drawable.squareorange, background(game.findViewById(first)));
		assertEquals(R.drawable.squaregreen, background(last.getChildAt(1)));
		assertEquals(R.drawable.squareorange, background(last.getChildAt(2)));

		game.findViewById(R.id.btnPaused).performClick();
		AppDriver.idle(0);
		assertIdle();
		assertEquals("no ball while paused", overOnePeriod(), last.getChildCount());

		click(R.string.new_game_order);
		String order = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The order dialog lists the balls in draw order, joined by ", ".
		assertTrue(order, order.startsWith(first + ", " + second + ", " + third));
	}

	@Test
	public void aCardSquareIsMarkedAndUnmarked() {
		open("90", "1");
		swipeToCards();
		Cell square = card(0).get(0);
		square.performClick();
		// Without the help-chip setting a square is marked although its number has not been drawn.
		assertEquals(R.drawable.chip, background(square));
		square.performClick();
		assertEquals(R.drawable.squarewhite, background(square));
	}

	@Test
	public void newGameStartsAfreshWithTheSettingsOfTheMoment() {
		open("90", "1");
		Cell actual = game.findViewById(R.id.txtActualSmall);
		auto();
		waitForBalls(1);

		settings().putString("key_card_list", "75").putBoolean("key_letters_checkbox", true)
				.putBoolean("key_helpchip_checkbox", true).commit();
		click(R.string.new_game_new);
		// Confirms the new game in its dialog; the new settings take effect only from this point.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idle(100);
		assertEquals(game.getString(R.string.new_game_msg), toast());
		assertEquals(0, last.getChildCount());
		assertEquals("", actual.getNumber());
		assertIdle();
		assertNotNull(game.findViewById(75));
		// Board squares have ids 1 to the ball count, so 75 exists and 76 does not.
		assertNull("a 75-ball board", game.findViewById(76));
		assertEquals("the old game's timer is stopped", 0, overOnePeriod(), last.getChildCount());

		// the help chip of the moment: a number not drawn yet cannot be marked
		swipeToCards();
		List<Cell> squares = card(0);
		// 5 × 5 squares minus the empty middle.
		assertEquals("a 75-ball card, middle square empty", 24, squares.size());
		squares.get(0).performClick();
		// With the help chip on and no ball drawn, the click leaves the square white.
		assertEquals(R.drawable.squarewhite, background(squares.get(0)));

		auto();
		waitForBalls(1);
		int ball = ball(actual);
		// The letter is the BINGO column, 15 balls each: ball 47 gives (47 − 1) / 15 = 3, so "G".
		assertEquals("BINGO".substring((ball - 1) / 15, (ball - 1) / 15 + 1), actual.getLetter());
		assertEquals(actual.getLetter(), ((Cell) last.getChildAt(0)).getLetter());
	}

	@Test
	public void lineAndBingoStopTheDrawing() {
		open("90", "1");
		// Each pass draws at least one ball and then calls Line or Bingo, which must stop the
		// timer and show the toast.
		for (int call : new int[] {R.string.new_game_line, R.string.new_game_bingo}) {
			int drawn = last.getChildCount();
			auto();
			AppDriver.waitFor("a ball", WAIT, () -> last.getChildCount() > drawn);
			click(call);
			assertEquals(game.getString(R.string.playback_stopped), toast());
			assertIdle();
		}
		assertEquals(overOnePeriod(), last.getChildCount());
	}

	@Test
	public void theCardMenuAddsRemovesRegeneratesAndPutsATemplate() {
		open("75", "1");
		swipeToCards();
		String add = game.getString(R.string.card_menu_add), remove = game.getString(R.string.card_menu_remove);

		// On the only card the menu starts with Add, and picking it adds a second card of 24
		// squares.
		List<String> rows = cardMenu(0, 0);
		assertEquals(add, rows.get(0));
		assertFalse("the one card is not offered for removal", rows.contains(remove));
		assertEquals(24, card(1).size());

		// On the second card Remove comes first of four rows, and picking it leaves no squares at
		// that position.
		rows = cardMenu(1, 0);
		assertEquals(remove, rows.get(0));
		assertEquals(4, rows.size());
		assertEquals(0, card(1).size());

		String before = numbers(0);
		// Row 1 regenerates the card, so its numbers change.
		assertEquals(game.getString(R.string.card_menu_generate), cardMenu(0, 1).get(1));
		assertNotEquals(before, numbers(0));

		// a template, picked by a click on its preview, hides its squares on the cards
		assertEquals(game.getString(R.string.card_menu_templates), cardMenu(0, 2).get(2));
		Dialog templates = AppDriver.latestDialog();
		GridView grid = templates.findViewById(R.id.grid_view);
		// The grid's view for template 1; the click goes to a view reached by child indexes inside
		// its preview.
		ViewGroup preview = (ViewGroup) ((ViewGroup) grid.getAdapter().getView(1, null, grid)).getChildAt(0);
		((ViewGroup) preview.getChildAt(2)).getChildAt(0).performClick();
		AppDriver.idle(100);
		assertFalse(templates.isShowing());
		// The mask of template 1: each true square shows squarehidden, the others squarewhite; k
		// walks the 24 squares in row order, skipping the middle, which has none.
		boolean[][] mask = new Level(true).getLevel().get(1);
		List<Cell> squares = card(0);
		int k = 0;
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 5; j++)
				if (i != 2 || j != 2)
					assertEquals(i + "," + j, mask[i][j] ? R.drawable.squarehidden : R.drawable.squarewhite, background(squares.get(k++)));
	}
}
