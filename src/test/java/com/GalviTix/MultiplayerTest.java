package com.GalviTix;

import static com.GalviTix.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.GalviTix.model.Const;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import solralin.android.common.Preferences;
import standin.GameServer;

/**
 * The multiplayer lobby on the device (Ana) against the stand-in server, started here on a free
 * port; the other players (Bob, Cid) are the test itself posting the scripts the app posts.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {
	private GameServer server;

	@Before
	public void startServer() throws IOException {
		server = startStandIn();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the stand-in and points the app's "host" setting at it. */
	static GameServer startStandIn() throws IOException {
		// The sounds play as on a device: Robolectric's player is told that every file exists.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		GameServer server = GameServer.start(0);
		Preferences.setPreference(Const.PREF_BINGO, Const.PREF_HOST, "http://127.0.0.1:" + server.getPort() + "/");
		return server;
	}

	/** Posts a script to the stand-in as the app does (a form body) and returns the XML reply. */
	static String post(String script, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < keyValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
			}
			String host = Preferences.getPreference(Const.PREF_BINGO, Const.PREF_HOST, "");
			HttpURLConnection conn = (HttpURLConnection) new URL(host + script).openConnection();
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The text of the first element of that name in a reply, or null. */
	static String node(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/** Registers a user as the app does for a new name; returns its id. */
	static String register(String name) {
		return node(post("updateUserName.php", "name", "#EMPTY_USER#", "newName", name), "id");
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The device gives its name in the dialog the lobby opens for a device without a user. */
	static void giveName(String name) {
		Dialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.editNameEdit)).setText(name);
		dialog.findViewById(R.id.editNameBtnAccept).performClick();
		waitFor("the name registered", 10000, () -> !dialog.isShowing());
	}

	/** A row of the games list as the list draws it. */
	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return text(row, R.id.games_name) + "|" + text(row, R.id.games_passwd) + "|" + text(row, R.id.games_users)
			+ "|" + text(row, R.id.games_type) + "|" + text(row, R.id.games_timer);
	}

	@Test
	public void listFilterCreateJoinAndStart() {
		register("Bob");
		post("createGame.php", "name", "Open75", "users", "4", "type", "75", "timer", "3");
		post("createGame.php", "name", "Fast75", "users", "4", "type", "75", "timer", "2");
		post("createGame.php", "name", "Locked90", "passwd", "k", "users", "5", "type", "90", "timer", "2");

		MultiplayerActivity lobby = open(startMain(), R.id.btnMultiPlayer);
		View screen = lobby.getWindow().getDecorView();
		giveName("Ana");
		assertEquals("User: Ana", text(screen, R.id.games_username));
		ListView list = lobby.getListView();
		waitFor("the games", 10000, () -> list.getAdapter().getCount() == 3);
		assertEquals("Open75|No|4|75|3", row(list, 0));
		assertEquals("Locked90|Yes|5|90|2", row(list, 2));

		// Filter: 75 balls (the spinner's position is sent) and 3 s (its text is sent).
		lobby.findViewById(R.id.games_search).performClick();
		Dialog filter = latestDialog();
		((Spinner) filter.findViewById(R.id.gamesSpinType)).setSelection(1);
		((Spinner) filter.findViewById(R.id.gamesSpinTimer)).setSelection(2);
		filter.findViewById(R.id.gamesBtnSearch).performClick();
		waitFor("the filtered games", 10000, () -> list.getAdapter().getCount() == 1);
		assertEquals("Open75|No|4|75|3", row(list, 0));
		// Opened again, the dialog shows the filter in force; cleared, all games come back.
		lobby.findViewById(R.id.games_search).performClick();
		assertEquals(1, ((Spinner) filter.findViewById(R.id.gamesSpinType)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) filter.findViewById(R.id.gamesSpinTimer)).getSelectedItemPosition());
		filter.findViewById(R.id.gamesBtnClear).performClick();
		filter.findViewById(R.id.gamesBtnSearch).performClick();
		waitFor("all games", 10000, () -> list.getAdapter().getCount() == 3);
		// Sorted by name.
		lobby.findViewById(R.id.games_headerName).performClick();
		waitFor("the sorted games", 10000, () -> list.getAdapter().getCount() == 3 && row(list, 0).startsWith("Fast75|"));
		assertTrue(row(list, 1).startsWith("Locked90|") && row(list, 2).startsWith("Open75|"));

		// Creating a game (75 balls by default) joins its creator to it.
		lobby.findViewById(R.id.games_create).performClick();
		Dialog create = latestDialog();
		((EditText) create.findViewById(R.id.gameEditName)).setText("Mine");
		((EditText) create.findViewById(R.id.gameEditPasswd)).setText("pw");
		((Spinner) create.findViewById(R.id.gameSpinUsers)).setSelection(1);
		((Spinner) create.findViewById(R.id.gameSpinTimer)).setSelection(0);
		create.findViewById(R.id.gameBtnCreate).performClick();
		waitFor("the join dialog", 10000, () -> latestDialog() != create && !create.isShowing());
		Dialog join = latestDialog();
		View joinView = join.getWindow().getDecorView();
		waitFor("the creator in the game", 10000, () -> text(joinView, R.id.joinTxtUserNames).equals("Ana"));
		String game = post("getGames.php", "name", "Mine");
		assertEquals("1|3|75|2", node(game, "passwd") + "|" + node(game, "maxUsers") + "|" + node(game, "type") + "|" + node(game, "timer"));

		// A second user joins with the password; a wrong one is refused.
		String cid = register("Cid");
		String idGame = node(game, "id");
		String cidCard = "1,16,31,46,61,2,17,32,47,62,3,18,33,48,63,4,19,34,49,64,5,20,35,50,65,";
		assertEquals("-12", node(post("userJoinGame.php", "idUser", cid, "idGame", idGame, "passwd", "pv", "card", cidCard), "code"));
		assertEquals("0", node(post("userJoinGame.php", "idUser", cid, "idGame", idGame, "passwd", "pw", "card", cidCard), "code"));
		waitFor("both in the game", 10000, () -> text(joinView, R.id.joinTxtUserNames).equals("Ana, Cid"));
		assertEquals("2/3", text(joinView, R.id.joinTxtUsers));

		// The creator starts it: the game opens on the device with the balls the other player gets.
		join.findViewById(R.id.joinBtnStart).performClick();
		waitFor("the game", 10000, () -> shadowOf(lobby).peekNextStartedActivity() != null);
		String[] balls = node(post("refreshDataGame.php", "idGame", idGame), "balls").split(",");
		assertEquals(75, balls.length);
		GameOnlineActivity online = follow(lobby);
		View gameView = online.getWindow().getDecorView();
		assertEquals("Mine", text(gameView, R.id.mp_txtName));
		assertEquals("2", text(gameView, R.id.mp_txtUsers));
		LinearLayout last = online.findViewById(R.id.mp_tableLastBalls);
		waitFor("the first ball", 30000, () -> last.getChildCount() > 0);
		assertEquals(balls[0], ((Cell) last.getChildAt(0)).getNumber());
		// Its creator's screen has put the game in play during the count-down.
		waitFor("the game in play", 10000, () -> "1".equals(node(post("refreshDataGame.php", "idGame", idGame), "state")));

		// The creator leaving ends the game for everybody.
		online.findViewById(R.id.mp_btnBack).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the game closed", 10000, () -> online.isFinishing());
		assertEquals("5", node(post("refreshDataGame.php", "idGame", idGame), "state"));
	}
}
