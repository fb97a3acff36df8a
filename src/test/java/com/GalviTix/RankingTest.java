package com.GalviTix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.GalviTix.model.Const;
import com.GalviTix.model.SinglePlayer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solralin.android.common.Preferences;
import standin.GameServer;

/**
 * The ranking screen against the stand-in game server on 127.0.0.1. The other players are this
 * test posting to the stand-in the scripts their apps post.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

	private GameServer server;
	private Application app;
	/**
	 * The default zone before the test, so that tearDown can undo the zone the first test sets.
	 */
	private TimeZone zone;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		zone = TimeZone.getDefault();
		// Port 0 lets the server pick a free port; the next line points the app's host setting at
		// that port so the app's own requests reach it.
		server = GameServer.start(0);
		Preferences.setPreference(Const.PREF_BINGO, Const.PREF_HOST, "http://127.0.0.1:" + server.getPort() + "/");
	}

	@After
	public void tearDown() {
		server.stop();
		// Without this the Kolkata zone would stay the default for any later test in the same run.
		TimeZone.setDefault(zone);
	}

	/** Posts a script as another player's app does (key, value, ...) and returns the id it answers. */
	private String post(String script, String... params) throws Exception {
		// Builds a form body from key/value pairs, e.g. ("idGame", "4", "state", "3") gives
		// "idGame=4&state=3"; an odd count of params makes params[i + 1] throw.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		// Goes straight to the server's port rather than through the host setting.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/" + script).openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		String reply = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Every call a simulated player makes must succeed; the failing reply becomes the
		// assertion message.
		assertTrue(reply, reply.contains("<code>0</code>"));
		Matcher id = Pattern.compile("<id>(\\d+)</id>").matcher(reply);
		// The first numeric id in the reply, or an empty string when the reply has none.
		return id.find() ? id.group(1) : "";
	}

	/** Another player plays one online game of the type to its end, calling line and bingo as given. */
	private void play(String idUser, int type, String... calls) throws Exception {
		// Creates a two-seat room and joins the user before the state changes; the calls are
		// posted after the state is set to 4 and before it is set to 3.
		String idGame = post("createGame.php", "name", "Room", "users", "2", "type", "" + type, "timer", "5", "passwd", "", "template", "0");
		post("userJoinGame.php", "idUser", idUser, "idGame", idGame, "card", "1,2,3", "passwd", "");
		post("updateStateGame.php", "idGame", idGame, "state", "4");
		// Each call goes in the "LB" field in the order given, e.g. play(bob, 90, "L", "B") posts
		// "L" and then "B".
		for (String call : calls) post("updateLineBingo.php", "idUser", idUser, "LB", call);
		post("updateStateGame.php", "idGame", idGame, "state", "3");
	}

	/** Waits for the ranking request under way to end and returns the rows the list shows. */
	private static List<String> rows(RankingActivity ranking) {
		// While the request runs, the list's empty view shows this text, so the wait ends once an
		// adapter is set and that text has changed.
		String waiting = ranking.getString(R.string.wait_connect);
		TextView empty = (TextView) ranking.getListView().getEmptyView();
		AppDriver.waitFor("the ranking", 10000, () -> ranking.getListAdapter() != null && !waiting.contentEquals(empty.getText()));
		ListAdapter adapter = ranking.getListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ViewGroup row = (ViewGroup) adapter.getView(i, null, ranking.getListView());
			StringBuilder text = new StringBuilder();
			// Each cell adds its text, or, for an image cell, the name of its drawable resource,
			// joined with "|", e.g. "Bob|3|2 (66%)|1 (33%)|2|1 (50%)|led_green".
			for (int k = 0; k < row.getChildCount(); k++) {
				View cell = row.getChildAt(k);
				text.append(k == 0 ? "" : "|").append(cell instanceof TextView ? ((TextView) cell).getText()
						: drawable(((ImageView) cell).getDrawable()));
			}
			rows.add(text.toString());
		}
		return rows;
	}

	private static String drawable(android.graphics.drawable.Drawable drawable) {
		// Maps a drawable back to its resource entry name through the id Robolectric recorded when
		// it was created, so assertions compare names such as "sort_asc".
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
	}

	private static String sortIcon(RankingActivity ranking, int header) {
		// The sort arrow is the background of the header's second child.
		return drawable(((ViewGroup) ranking.findViewById(header)).getChildAt(1).getBackground());
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		AppDriver.idle(0);
	}

	@Test
	public void registersSendsTheBestsAndListsSortsAndFiltersTheRankings() throws Exception {
		// A device in a zone half an hour off UTC: times are durations and must not move.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		String bob = post("updateUserName.php", "name", SinglePlayer.EMPTY_USER, "newName", "Bob");
		// Bob plays three 90-ball games (bingo in two, a line in one) and two 75-ball games (bingo
		// in one). The row expects 3 games, 2 (66%), 1 (33%), 2 games and 1 (50%), so 2 of 3 is
		// shown as 66, not 67.
		play(bob, 90, "L", "B");
		play(bob, 90, "B");
		play(bob, 90);
		play(bob, 75, "B");
		play(bob, 75);
		// Bob is marked connected; his row ends in led_green, and Ana's, never connected, ends in
		// led_red.
		post("updateUserConnected.php", "idUser", bob, "connected", "1");
		// The time is in milliseconds: 60000 is shown as 01:00.
		post("updateScoreSP.php", "idUser", bob, "userName", "Bob", "level", "1", "stage", "2", "difficulty", "3", "time", "60000", "score", "500");
		// A stage won with a record before this device has a user.
		ScoreSpSQLiteHelper scores = new ScoreSpSQLiteHelper(app);
		// Level 2, stage 5, difficulty 1, 95000 ms (shown as 01:35), score 800, not yet sent. With
		// a wall-clock reading the zone's half hour would move the shown time.
		scores.setTimeScore(2, 5, 1, 95000, 800, 0);

		MainActivity main = AppDriver.startMain();
		RankingActivity ranking = AppDriver.open(main, R.id.btnRanking);
		// The device has no user yet, so the ranking screen opens the name dialog at once.
		Dialog name = AppDriver.latestDialog();
		assertTrue(name.isShowing());
		TextView message = (TextView) name.findViewById(R.id.editNameTxt);
		EditText edit = (EditText) name.findViewById(R.id.editNameEdit);
		View accept = name.findViewById(R.id.editNameBtnAccept);

		// An empty name is refused here: nothing is sent, Accept stays usable.
		edit.setText("  ");
		click(name, R.id.editNameBtnAccept);
		assertEquals(app.getString(R.string.missing_data), message.getText().toString());
		assertTrue(accept.isEnabled());

		edit.setText("bob");
		click(name, R.id.editNameBtnAccept);
		// "bob" differs from the registered "Bob" only in case and is still refused, with the
		// dialog left open.
		AppDriver.waitFor("the refusal", 10000, () -> app.getString(R.string.user_exists).contentEquals(message.getText()));
		assertTrue(accept.isEnabled());
		assertTrue(name.isShowing());

		edit.setText("Ana");
		click(name, R.id.editNameBtnAccept);
		AppDriver.waitFor("the registration", 10000, () -> !name.isShowing());
		assertEquals(app.getString(R.string.username) + " Ana", ((TextView) ranking.findViewById(R.id.ranking_username)).getText().toString());
		// The registered name is also stored in the local score table.
		assertEquals("Ana", scores.getIdUser().getName());

		// The next visit sends the device's bests, marks them sent and shows the multiplayer ranking.
		ranking.findViewById(R.id.ranking_btn_back).performClick();
		ranking = AppDriver.open(main, R.id.btnRanking);
		// The multiplayer list comes first; Ana has no online games, so all her counts are zero.
		assertEquals(Arrays.asList("Bob|3|2 (66%)|1 (33%)|2|1 (50%)|led_green", "Ana|0|0 (0%)|0 (0%)|0|0 (0%)|led_red"), rows(ranking));
		assertTrue(scores.getScoresNotSynchro().isEmpty());
		assertEquals(app.getString(R.string.username) + " Ana", ((TextView) ranking.findViewById(R.id.ranking_username)).getText().toString());

		ranking.findViewById(R.id.ranking_single).performClick();
		String ana = "Ana|" + app.getString(R.string.level_2) + "|5|1|800|01:35";
		String bobSP = "Bob|" + app.getString(R.string.level_1) + "|2|3|500|01:00";
		assertEquals(Arrays.asList(bobSP, ana), rows(ranking));

		// Each header click turns the order over, and its arrow tells which way.
		ranking.findViewById(R.id.ranking_sp_headerName).performClick();
		// The first click on the name header sorts ascending, the second descending; the score
		// header keeps its neutral arrow.
		assertEquals(Arrays.asList(ana, bobSP), rows(ranking));
		assertEquals("sort_asc", sortIcon(ranking, R.id.ranking_sp_headerName));
		ranking.findViewById(R.id.ranking_sp_headerName).performClick();
		assertEquals(Arrays.asList(bobSP, ana), rows(ranking));
		assertEquals("sort_desc", sortIcon(ranking, R.id.ranking_sp_headerName));
		assertEquals("sort_none", sortIcon(ranking, R.id.ranking_sp_headerScore));

		// The filter narrows by name, then, cleared, by level; it comes back as it was left.
		ranking.findViewById(R.id.ranking_search).performClick();
		Dialog filter = AppDriver.latestDialog();
		((EditText) filter.findViewById(R.id.rankingEditName)).setText("BO");
		click(filter, R.id.rankingBtnSearch);
		assertEquals(Arrays.asList(bobSP), rows(ranking));
		ranking.findViewById(R.id.ranking_search).performClick();
		// The same dialog is shown again and keeps the text it was left with.
		assertEquals("BO", ((EditText) filter.findViewById(R.id.rankingEditName)).getText().toString());
		click(filter, R.id.rankingBtnClear);
		((Spinner) filter.findViewById(R.id.rankingSpinLevel)).setSelection(2);
		click(filter, R.id.rankingBtnSearch);
		assertEquals(Arrays.asList(ana), rows(ranking));

		// On the multiplayer tab the name filter narrows that list.
		ranking.findViewById(R.id.ranking_multi).performClick();
		// The level filter left from the single-player tab does not narrow this list: both players
		// still show.
		assertEquals(2, rows(ranking).size());
		ranking.findViewById(R.id.ranking_search).performClick();
		((EditText) filter.findViewById(R.id.rankingEditName)).setText("an");
		click(filter, R.id.rankingBtnSearch);
		assertEquals(Arrays.asList("Ana|0|0 (0%)|0 (0%)|0|0 (0%)|led_red"), rows(ranking));
	}

	@Test
	public void withoutTheServerNothingIsRegisteredNorMarkedSent() throws Exception {
		ScoreSpSQLiteHelper scores = new ScoreSpSQLiteHelper(app);
		// An unsent best is stored before the server goes away.
		scores.setTimeScore(1, 1, 1, 30000, 200, 0);
		server.stop();
		String noServer = app.getString(R.string.error_conn_server);

		MainActivity main = AppDriver.startMain();
		RankingActivity ranking = AppDriver.open(main, R.id.btnRanking);
		Dialog name = AppDriver.latestDialog();
		TextView message = (TextView) name.findViewById(R.id.editNameTxt);
		((EditText) name.findViewById(R.id.editNameEdit)).setText("Ana");
		click(name, R.id.editNameBtnAccept);
		AppDriver.waitFor("the error", 10000, () -> noServer.contentEquals(message.getText()));
		assertTrue(name.findViewById(R.id.editNameBtnAccept).isEnabled());
		// No user id was stored: it stays 0.
		assertEquals(0, scores.getIdUser().getIdUser());

		// A user this device registered earlier: the upload fails, the best stays unsent.
		scores.updateIdUser(7, "Ana");
		ranking.findViewById(R.id.ranking_btn_back).performClick();
		ranking = AppDriver.open(main, R.id.btnRanking);
		assertTrue(rows(ranking).isEmpty());
		assertEquals(noServer, ((TextView) ranking.getListView().getEmptyView()).getText().toString());
		assertEquals(1, scores.getScoresNotSynchro().size());
	}
}
