package com.GalviTix;

import static com.GalviTix.AppDriver.*;
import static com.GalviTix.MultiplayerTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.GalviTix.model.Const;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import solralin.android.common.Preferences;
import standin.GameServer;

/**
 * An online game on the device (Ana, who joins it through the lobby) against the stand-in. Bob,
 * who creates the game, and Cid are the test's own posts. Before anyone joins, the test reads the
 * game's balls (the reply to a start, then back to open) and gives the device a card that
 * completes within a few balls.
 */
@RunWith(RobolectricTestRunner.class)
public class GameOnlineTest {
	private GameServer server;
	private String[] balls;
	private String idGame, bob, cid;

	@Before
	public void startServer() throws IOException {
		server = startStandIn();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A 90 card: its first row from the balls drawn first (from index start), the others from the last. */
	private String card90(int start) {
		int[][] card = new int[3][9];
		Set<Integer> used = new HashSet<Integer>();
		for (int r = 0; r < 3; r++) {
			for (int i = 0, placed = 0; placed < 5; i++) {
				int n = Integer.parseInt(balls[r == 0 ? start + i : balls.length - 1 - i]);
				if (card[r][Math.min(n / 10, 8)] == 0 && used.add(n)) {
					card[r][Math.min(n / 10, 8)] = n;
					placed++;
				}
			}
		}
		StringBuilder s = new StringBuilder();
		for (int[] row : card) for (int n : row) s.append(n).append(',');
		return s.toString();
	}

	/** A 75 card of the balls drawn last, but for its first square: the first B ball when early. */
	private String card75(boolean early) {
		List<List<String>> columns = new ArrayList<List<String>>();
		for (int j = 0; j < 5; j++) columns.add(new ArrayList<String>());
		for (String n : balls) columns.get((Integer.parseInt(n) - 1) / 15).add(n);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 25; i++) {
			List<String> column = columns.get(i % 5);
			s.append(early && i == 0 ? column.get(0) : column.get(column.size() - 1 - i / 5)).append(',');
		}
		return s.toString();
	}

	private int drawnAt(String number) {
		return Arrays.asList(balls).indexOf(number);
	}

	/** The Cells of a drawn card, in order. */
	private static List<Cell> cells(View view, List<Cell> found) {
		if (view instanceof Cell) found.add((Cell) view);
		else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) cells(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	private static String toast() {
		return ShadowToast.getLatestToast() == null ? ""
			: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTitle)).getText().toString();
	}

	private static String lastBall(LinearLayout lastBalls) {
		return lastBalls.getChildCount() == 0 ? "" : ((Cell) lastBalls.getChildAt(0)).getNumber();
	}

	/** A server that answers every script with the host-changed code and the given host. */
	private static HttpServer moved(String host) throws IOException {
		HttpServer moved = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		moved.createContext("/", exchange -> {
			byte[] reply = ("<response><result><code>-15</code><description>" + host + "</description></result></response>")
				.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		moved.start();
		return moved;
	}

	/** Bob creates the game; the test reads its balls. */
	private void create(String type, String template) {
		bob = register("Bob");
		cid = register("Cid");
		idGame = node(post("createGame.php", "name", "Club", "passwd", "pw", "users", "4", "type", type, "timer", "2",
			"template", template), "id");
		post("updateStateGame.php", "idGame", idGame, "state", "4");
		balls = node(post("refreshDataGame.php", "idGame", idGame), "balls").split(",");
		post("updateStateGame.php", "idGame", idGame, "state", "0");
	}

	/**
	 * Bob and Cid join; the device joins through the lobby (a wrong password first) and is then
	 * given the card the test chooses; Bob starts the game, and his screen puts it in play.
	 * Returns the device's game screen.
	 */
	private GameOnlineActivity play(String anaCard, String bobCard, String cidCard) {
		post("userJoinGame.php", "idUser", bob, "idGame", idGame, "passwd", "pw", "card", bobCard);
		post("userJoinGame.php", "idUser", cid, "idGame", idGame, "passwd", "pw", "card", cidCard);
		MultiplayerActivity lobby = open(startMain(), R.id.btnMultiPlayer);
		giveName("Ana");
		ListView list = lobby.getListView();
		waitFor("the game listed", 10000, () -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		idle(0);
		Dialog join = latestDialog();
		View dialog = join.getWindow().getDecorView();
		((EditText) join.findViewById(R.id.joinEditPasswd)).setText("pv");
		join.findViewById(R.id.joinBtnJoinLeave).performClick();
		waitFor("the refusal", 10000, () -> text(dialog, R.id.joinError).equals(lobby.getString(R.string.game_wrong_passwd)));
		((EditText) join.findViewById(R.id.joinEditPasswd)).setText("pw");
		join.findViewById(R.id.joinBtnJoinLeave).performClick();
		waitFor("the players", 10000, () -> text(dialog, R.id.joinTxtUserNames).equals("Bob, Cid, Ana"));
		String ana = String.valueOf(new ScoreSpSQLiteHelper(lobby).getIdUser().getIdUser());
		post("userJoinGame.php", "idUser", ana, "idGame", idGame, "passwd", "pw", "card", anaCard);
		post("updateStateGame.php", "idGame", idGame, "state", "4");
		waitFor("the game", 10000, () -> shadowOf(lobby).peekNextStartedActivity() != null);
		GameOnlineActivity game = follow(lobby);
		post("updateStateGame.php", "idGame", idGame, "state", "1");
		return game;
	}

	@Test
	public void ballsMarksLineChatLeavingAndTheOwnerLeaving() throws IOException {
		create("90", "");
		String anaCard = card90(0);
		String cidCard = card90(3);
		int line = 0;
		for (int i = 0; i < 9; i++) line = Math.max(line, drawnAt(anaCard.split(",")[i]));
		long opened = SystemClock.uptimeMillis();
		GameOnlineActivity game = play(anaCard, card90(40), cidCard);
		View screen = game.getWindow().getDecorView();
		assertEquals("Club", text(screen, R.id.mp_txtName));
		assertEquals("3", text(screen, R.id.mp_txtUsers));

		// The balls come out in the server's order, after the 10 s count-down.
		LinearLayout lastBalls = game.findViewById(R.id.mp_tableLastBalls);
		assertEquals(0, lastBalls.getChildCount());
		waitFor("the first ball", 30000, () -> lastBalls.getChildCount() > 0);
		assertEquals(balls[0], lastBall(lastBalls));
		assertTrue(SystemClock.uptimeMillis() - opened >= 10000);
		String lineBall = balls[line];
		waitFor("the ball that completes the row", 120000, () -> lastBall(lastBalls).equals(lineBall));
		List<String> drawn = Arrays.asList(balls).subList(0, line + 1);
		// Cid's card, as the players page draws it, has a chip on the numbers drawn.
		ListView users = game.getListView();
		for (Cell cell : cells(users.getAdapter().getView(1, null, users), new ArrayList<Cell>())) {
			if (cell.getNumber().trim().length() > 0) {
				boolean chip = shadowOf(cell.getBackground()).getCreatedFromResId() == R.drawable.chip;
				assertEquals(cell.getNumber(), drawn.contains(cell.getNumber()), chip);
			}
		}
		game.findViewById(R.id.mp_btnOrder).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(String.join(", ", drawn)));
		ShadowAlertDialog.getLatestAlertDialog().cancel();

		// The device marks its first row and claims the line.
		ListView mine = game.findViewById(R.id.mp_listViewCard);
		View btnLine = game.findViewById(R.id.mp_btnLine);
		assertEquals(View.GONE, btnLine.getVisibility());
		List<Cell> myCells = cells(mine.getChildAt(0), new ArrayList<Cell>());
		for (int i = 0; i < 9; i++) myCells.get(i).performClick();
		assertEquals(View.VISIBLE, btnLine.getVisibility());
		btnLine.performClick();
		waitFor("the line accepted", 10000, () -> text(screen, R.id.mp_txtLine).equals(" Ana (me)"));
		assertEquals("1", node(post("getScore.php", "userName", "Ana"), "winL90"));

		// Chat both ways.
		post("userSendMsg.php", "idUser", bob, "idGame", idGame, "msg", "hola");
		((EditText) game.findViewById(R.id.mp_editChatCard)).setText("hi");
		game.findViewById(R.id.mp_btnChatCard).performClick();
		ListView chat = game.findViewById(R.id.mp_listViewChat);
		waitFor("the chat", 15000, () -> chat.getAdapter() != null && chat.getAdapter().getCount() == 2);
		ListAdapter messages = chat.getAdapter();
		assertEquals("Bob: hola", ((Map<?, ?>) messages.getItem(0)).get("Name") + "" + ((Map<?, ?>) messages.getItem(0)).get("Mensaje"));
		assertEquals(" (me): hi", ((Map<?, ?>) messages.getItem(1)).get("Name") + "" + ((Map<?, ?>) messages.getItem(1)).get("Mensaje"));
		String bobsView = post("refreshDataGame.php", "idGame", idGame, "idChat", "1");
		assertEquals("Ana", node(bobsView, "name"));
		assertEquals("hi", node(bobsView, "msg"));

		// The server moves: a refresh answered with the host-changed code is an error, not the end.
		String host = Preferences.getPreference(Const.PREF_BINGO, Const.PREF_HOST, "");
		HttpServer moved = moved(host);
		Preferences.setPreference(Const.PREF_BINGO, Const.PREF_HOST, "http://127.0.0.1:" + moved.getAddress().getPort() + "/");
		waitFor("the new host", 15000, () -> host.equals(Preferences.getPreference(Const.PREF_BINGO, Const.PREF_HOST, "")));
		moved.stop(0);
		String error = game.getString(R.string.server_error), gone = game.getString(R.string.game_not_available);
		waitFor("the refresh", 10000, () -> toast().equals(error) || toast().equals(gone));
		assertEquals(error, toast());
		assertFalse(game.isFinishing());

		// Cid leaves: the device shows it and drops his card.
		post("userExitGame.php", "idGame", idGame, "idUser", cid, "type", "90");
		waitFor("Cid gone", 15000, () -> text(screen, R.id.mp_txtUsers).equals("2"));
		assertEquals("Cid has left the game.", toast());
		assertEquals(2, users.getAdapter().getCount());

		// The owner leaving ends the game on the device.
		post("exitGame.php", "idGame", idGame, "type", "90");
		waitFor("the game closed", 15000, () -> game.isFinishing());
		assertEquals(game.getString(R.string.game_not_available), toast());
	}

	@Test
	public void leavingDuringTheCountDownStartsNoBalls() {
		create("90", "");
		GameOnlineActivity game = play(card90(0), card90(40), card90(3));
		long opened = SystemClock.uptimeMillis();
		game.findViewById(R.id.mp_btnBack).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the game closed", 10000, () -> game.isFinishing());
		// Past the count-down's 10 s, with time for a timer thread to draw.
		waitFor("the count-down's time", 30000, () -> SystemClock.uptimeMillis() - opened > 13000);
		assertEquals(0, ((LinearLayout) game.findViewById(R.id.mp_tableLastBalls)).getChildCount());
	}

	@Test
	public void bingoOnATemplateStopsTheBalls() {
		// Bob's template hides the first square only: it alone makes a bingo.
		create("75", "1," + "0,".repeat(24));
		String anaCard = card75(true);
		int bingo = drawnAt(anaCard.split(",")[0]);
		GameOnlineActivity game = play(anaCard, card75(false), card75(false));
		View screen = game.getWindow().getDecorView();
		LinearLayout lastBalls = game.findViewById(R.id.mp_tableLastBalls);
		String bingoBall = balls[bingo];
		waitFor("the ball of the hidden square", 150000, () -> lastBall(lastBalls).equals(bingoBall));

		// Cells 0-4 are the B I N G O header; the device marks its first square and claims.
		ListView mine = game.findViewById(R.id.mp_listViewCard);
		cells(mine.getChildAt(0), new ArrayList<Cell>()).get(5).performClick();
		View btnBingo = game.findViewById(R.id.mp_btnBingo);
		assertEquals(View.VISIBLE, btnBingo.getVisibility());
		btnBingo.performClick();
		waitFor("the bingo accepted", 10000, () -> text(screen, R.id.mp_txtBingo).equals(" Ana (me)"));
		assertEquals("1", node(post("getScore.php", "userName", "Ana"), "winB75"));
		assertEquals("3", node(post("refreshDataGame.php", "idGame", idGame), "state"));

		// No ball comes out after the bingo.
		waitFor("the game finished", 10000, () -> text(screen, R.id.mp_txtStatus).contains(game.getString(R.string.status_game_finished)));
		game.findViewById(R.id.mp_btnOrder).performClick();
		assertEquals(String.join(", ", Arrays.asList(balls).subList(0, bingo + 1)),
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().cancel();

		game.findViewById(R.id.mp_btnBack).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the game closed", 10000, () -> game.isFinishing());
	}
}
