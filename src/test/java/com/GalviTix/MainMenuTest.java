/*
 * Robolectric tests that drive the main menu as a user would and check what follows through the
 * framework's shadows: shown views, dialogs, stored preferences, started intents and the audio
 * heard. Each test starts the menu through AppDriver.startMain, clicks views, and lets posted work
 * run with AppDriver.idle or AppDriver.waitFor. Media players are recorded before each test so
 * that played() can report which sound files were prepared. After each test the audio held
 * statically by BingoApplication is cleared. The private helpers open the language dialog, unwrap
 * the intent inside a chooser, open a screen under a controller, click a view found by its text
 * and pick a card type.
 */
package com.GalviTix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import solralin.android.media.Audio;
import standin.GameServer;

/** The main menu: its buttons, exit, the screens it opens, language and speech, links, settings. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/** Media players of the app's audio; the device can play every sound file. */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void recordMediaPlayers() {
		// Every media player created during the test adds its shadow to players, in creation
		// order, so played() can later list their sources.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// A fresh MediaInfo is returned for any source, so no sound file has to be registered one
		// by one before the app can prepare it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@After
	public void releaseAudio() {
		// the shared audio is static: the next test's menu builds its own
		BingoApplication.setAudio(null);
	}

	/**
	 * Every menu button is shown and fully opaque, and exit needs confirmation: No leaves the menu
	 * running, and the back key brings up the same dialog, where Yes finishes the activity.
	 */
	@Test
	public void menuShowsItsButtonsAndExitAsksFirst() {
		MainActivity main = AppDriver.startMain();
		for (int id : new int[] {R.id.btnNewGame, R.id.btnSinglePlayer, R.id.btnMultiPlayer, R.id.btnRanking,
				R.id.btnLanguage, R.id.btnExitMain, R.id.main_translate, R.id.main_email, R.id.main_rate, R.id.main_share}) {
			View button = main.findViewById(id);
			assertTrue(button.isShown());
			// The alpha must be 1 within 0.01, so a button still faded out would fail here.
			assertEquals(1f, button.getAlpha(), 0.01f);
		}

		main.findViewById(R.id.btnExitMain).performClick();
		Dialog exit = AppDriver.latestDialog();
		assertTrue(exit.isShowing());
		exit.findViewById(R.id.btnExitNo).performClick();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());

		// The earlier dialog reference is checked again, so back must reshow that same dialog
		// object rather than build a new one.
		main.onBackPressed();
		assertTrue(exit.isShowing());
		exit.findViewById(R.id.btnExitYes).performClick();
		assertTrue(main.isFinishing());
		assertFalse(exit.isShowing());
	}

	/**
	 * A local GameServer on port 0 takes any free port, and the finally block stops it even when
	 * an assertion fails.
	 */
	@Test
	public void menuOpensTheFourScreens() throws Exception {
		GameServer server = GameServer.start(0);
		try {
			MainActivity main = AppDriver.startMain();
			// The host is committed after the menu starts but before any online screen opens, so
			// the multiplayer and ranking screens talk to the local server.
			main.getSharedPreferences("pref_bingoline", 0).edit()
					.putString("host", "http://127.0.0.1:" + server.getPort() + "/").commit();

			NewGameActivity game = AppDriver.open(main, R.id.btnNewGame);
			assertTrue(game.findViewById(R.id.tablePanel).isShown());
			SinglePlayerActivity single = AppDriver.open(main, R.id.btnSinglePlayer);
			assertTrue(single.findViewById(R.id.gridView_sp).isShown());

			// The controller is kept so that this screen can be paused, stopped and destroyed
			// before the ranking screen opens.
			ActivityController<MultiplayerActivity> multi = openWithController(main, R.id.btnMultiPlayer, MultiplayerActivity.class);
			// the name dialog of a first visit, over the games list that the server sent
			assertTrue(AppDriver.latestDialog().findViewById(R.id.editNameEdit).isShown());
			TextView noGames = multi.get().findViewById(android.R.id.empty);
			// The games list comes back asynchronously, so this polls for up to 10 s until the
			// empty view shows the no-games text.
			AppDriver.waitFor("the games list", 10000, () -> noGames.getText().toString().equals(main.getString(R.string.no_games)));
			assertTrue(noGames.isShown());
			multi.pause().stop().destroy();

			ActivityController<RankingActivity> ranking = openWithController(main, R.id.btnRanking, RankingActivity.class);
			assertTrue(ranking.get().findViewById(R.id.ranking_mp).isShown());
			assertTrue(AppDriver.latestDialog().findViewById(R.id.editNameEdit).isShown());
			ranking.pause().stop().destroy();
		} finally {
			server.stop();
		}
	}

	/**
	 * Accept stores type 1, automatic rate 1 and progress 3; Cancel after changing progress to 5
	 * and the rate back to 0 leaves those values; the next opening shows them and stores them
	 * unchanged.
	 */
	@Test
	public void languageDialogStoresOnAcceptAndCancelPutsBack() {
		MainActivity main = AppDriver.startMain();
		Dialog lang = openLanguageDialog(main);
		// first run: the numbers are spoken, at the automatic rate
		assertEquals(1, ((Spinner) lang.findViewById(R.id.langTts)).getSelectedItemPosition());
		assertEquals(0, ((Spinner) lang.findViewById(R.id.langSpeechAuto)).getSelectedItemPosition());
		// The speech bar stays hidden while the rate spinner is at 0 and appears once position 1
		// is picked and the looper has run.
		assertFalse(lang.findViewById(R.id.langSpeech).isShown());
		((Spinner) lang.findViewById(R.id.langSpeechAuto)).setSelection(1);
		AppDriver.idle(0);
		assertTrue(lang.findViewById(R.id.langSpeech).isShown());
		((SeekBar) lang.findViewById(R.id.langSpeech)).setProgress(3);
		lang.findViewById(R.id.langBtnAccept).performClick();
		assertFalse(lang.isShowing());
		assertLangPrefs(main, 1, 1, 3);

		lang = openLanguageDialog(main);
		assertEquals(3, ((SeekBar) lang.findViewById(R.id.langSpeech)).getProgress());
		((SeekBar) lang.findViewById(R.id.langSpeech)).setProgress(5);
		((Spinner) lang.findViewById(R.id.langSpeechAuto)).setSelection(0);
		AppDriver.idle(0);
		// The spinner and bar were changed just above, but Cancel must store nothing, so the
		// preferences stay at 1, 1, 3.
		lang.findViewById(R.id.langBtnCancel).performClick();
		assertLangPrefs(main, 1, 1, 3);

		// the next opening shows what was stored, and stores it again
		lang = openLanguageDialog(main);
		assertEquals(1, ((Spinner) lang.findViewById(R.id.langSpeechAuto)).getSelectedItemPosition());
		assertEquals(3, ((SeekBar) lang.findViewById(R.id.langSpeech)).getProgress());
		assertLangPrefs(main, 1, 1, 3);
	}

	/**
	 * Each link starts a chooser; chosen checks the chooser's title and returns the wrapped
	 * intent, whose action, data and extras are checked here.
	 */
	@Test
	public void linksStartTheirIntentsWithTheAppsNameAndText() {
		MainActivity main = AppDriver.startMain();
		Intent share = chosen(main, R.id.main_share, "Tell your friends");
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Check out Bingo - https://play.google.com/store/apps/details?id=com.GalviTix",
				share.getStringExtra(Intent.EXTRA_TEXT));

		Intent rate = chosen(main, R.id.main_rate, "Rate the app");
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.GalviTix", rate.getDataString());

		Intent translate = chosen(main, R.id.main_translate, "Help translate");
		assertEquals(Intent.ACTION_SEND, translate.getAction());
		assertArrayEquals(new String[] {"contact@mail.example"}, translate.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Bingo - Translation", translate.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.translation_txt), translate.getStringExtra(Intent.EXTRA_TEXT));

		Intent email = chosen(main, R.id.main_email, "Send a suggestion");
		assertArrayEquals(new String[] {"contact@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Bingo", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// The suggestion mail carries an empty body, not a missing one.
		assertEquals("", email.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * The middle-square and letters settings are enabled only while the card type is 75, and the
	 * next new game builds its panel from the stored type.
	 */
	@Test
	public void cardTypeEnablesThe75OptionsAndTheNextNewGameReadsIt() {
		MainActivity main = AppDriver.startMain();
		NewGameActivity game = AppDriver.open(main, R.id.btnNewGame);
		// With the first-run type, the panel holds a view whose id is 90.
		assertNotNull(game.findViewById(R.id.tablePanel).findViewById(90));
		clickText(game, R.string.menu_settings);
		SettingsBingoActivity settings = AppDriver.follow(game);
		Preference middle = settings.findPreference("key_middlesquare_checkbox");
		Preference letters = settings.findPreference("key_letters_checkbox");
		assertFalse(middle.isEnabled() || letters.isEnabled());
		pickCardType(settings, "75");
		assertTrue(middle.isEnabled() && letters.isEnabled());
		pickCardType(settings, "90");
		assertFalse(middle.isEnabled() || letters.isEnabled());
		pickCardType(settings, "75");
		settings.onBackPressed();

		clickText(game, R.string.new_game_new);
		// Confirming the new-game dialog rebuilds the panel with the type stored in settings.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		View panel = game.findViewById(R.id.tablePanel);
		assertNotNull(panel.findViewById(75));
		// A view with id 75 and none with id 76 shows that the panel was rebuilt for the 75 type.
		assertNull(panel.findViewById(76));
		// opened again, the screen reads the stored type
		clickText(game, R.string.menu_settings);
		settings = AppDriver.follow(game);
		assertTrue(settings.findPreference("key_middlesquare_checkbox").isEnabled());
	}

	@Test
	public void numbersAreSpokenWithType1AndPlayedFromTheirFileWithType0() {
		// The default locale is made available so the engine accepts it, and the init listener is
		// then fired by hand with SUCCESS.
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		MainActivity main = AppDriver.startMain();
		TextToSpeech tts = BingoApplication.getAudio().getTTS();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

		Dialog lang = openLanguageDialog(main);
		lang.findViewById(R.id.langTest).performClick();
		// The 1.5 s idle lets the test phrase finish: "n" and then "79" are spoken, and no sound
		// file is prepared.
		AppDriver.idle(1500);
		assertEquals(List.of("n", "79"), shadowOf(tts).getSpokenTextList());
		assertEquals(List.of(), played());

		((Spinner) lang.findViewById(R.id.langTts)).setSelection(0);
		AppDriver.idle(0);
		assertFalse(lang.findViewById(R.id.linearLangSpeechAuto).isShown());
		lang.findViewById(R.id.langBtnAccept).performClick();

		NewGameActivity game = AppDriver.open(main, R.id.btnNewGame);
		game.findViewById(R.id.btnAuto).performClick();
		Cell ball = game.findViewById(R.id.txtActualSmall);
		AppDriver.waitFor("the first ball", 10000, () -> !ball.getNumber().isEmpty());
		// Pausing after the first ball stops further draws, so exactly one track, the one for the
		// shown number, has been prepared.
		game.findViewById(R.id.btnPaused).performClick();
		AppDriver.idle(300);
		assertEquals(List.of("android.resource://com.GalviTix/raw/track" + ball.getNumber()), played());
		// The spoken list still holds only the two test items, so with type 0 the ball is played
		// and not spoken.
		assertEquals(2, shadowOf(tts).getSpokenTextList().size());
	}

	@Test
	public void aFailingSpeechEngineOffersItsCheckAndTheAudioIsRebuilt() {
		MainActivity main = AppDriver.startMain();
		Audio audio = BingoApplication.getAudio();
		// An engine reporting ERROR makes the menu show the not-initialised alert.
		shadowOf(audio.getTTS()).getOnInitListener().onInit(TextToSpeech.ERROR);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.tts_not_init), shadowOf(failed).getMessage().toString());
		// the language button now gives the advice, with no way to the language dialog
		main.findViewById(R.id.btnLanguage).performClick();
		Dialog info = AppDriver.latestDialog();
		assertTrue(info.findViewById(R.id.langInfoAdvice).isShown());
		assertFalse(info.findViewById(R.id.langInfoBtnSet).isShown());
		info.dismiss();

		// The alert's positive button starts the data-check activity for a result.
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(0);
		ShadowActivity.IntentForResult check = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		// A passing check replaces the shared Audio with a new instance that has its own engine.
		shadowOf(main).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		assertNotSame(audio, BingoApplication.getAudio());
		assertNotNull(BingoApplication.getAudio().getTTS());

		// A failing check starts the data-install activity instead.
		shadowOf(main).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void anUnsupportedLanguageFallsBackToTheSoundFiles() {
		MainActivity main = AppDriver.startMain();
		TextToSpeech tts = BingoApplication.getAudio().getTTS();
		// No locale was made available, so a successful init still leads to the
		// language-not-supported alert.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(main.getString(R.string.language_not_supported), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		Dialog lang = openLanguageDialog(main);
		assertEquals(0, ((Spinner) lang.findViewById(R.id.langTts)).getSelectedItemPosition());
		// The fallback stores type 0, rate 0 and progress 0, and the test phrase is then played
		// from the two raw files.
		assertLangPrefs(main, 0, 0, 0);
		lang.findViewById(R.id.langTest).performClick();
		AppDriver.idle(1500);
		assertEquals(List.of(), shadowOf(tts).getSpokenTextList());
		assertEquals(List.of("android.resource://com.GalviTix/raw/n", "android.resource://com.GalviTix/raw/track79"), played());
	}

	/**
	 * Only prepared players count; their source URIs are returned in creation order.
	 */
	private List<String> played() {
		List<String> sources = new ArrayList<String>();
		for (ShadowMediaPlayer player : players) {
			if (player.isPrepared()) sources.add(player.getSourceUri().toString());
		}
		return sources;
	}

	/**
	 * The language button opens an info dialog first; its set button opens the language dialog,
	 * which becomes the latest dialog once the looper has idled.
	 */
	private static Dialog openLanguageDialog(MainActivity main) {
		main.findViewById(R.id.btnLanguage).performClick();
		AppDriver.latestDialog().findViewById(R.id.langInfoBtnSet).performClick();
		AppDriver.idle(0);
		return AppDriver.latestDialog();
	}

	/**
	 * A default of -1 makes any missing key fail, since every expected value is 0 or more.
	 */
	private static void assertLangPrefs(Activity main, int type, int speechAuto, int speechProgress) {
		SharedPreferences prefs = main.getSharedPreferences("languagePrefs", 0);
		assertEquals(type, prefs.getInt("type", -1));
		assertEquals(speechAuto, prefs.getInt("speechAuto", -1));
		assertEquals(speechProgress, prefs.getInt("speechProgress", -1));
	}

	/** Clicks the link and returns the intent inside the chooser it starts, checking the chooser's title. */
	private static Intent chosen(Activity main, int viewId, String title) {
		main.findViewById(viewId).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * The started intent must name the expected class; the activity is then built from that intent
	 * and set up, and the looper is idled so its posted start-up runs.
	 */
	private static <T extends Activity> ActivityController<T> openWithController(Activity from, int viewId, Class<T> type) {
		from.findViewById(viewId).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		AppDriver.idle(0);
		return controller;
	}

	private static void clickText(Activity activity, int stringId) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(stringId), View.FIND_VIEWS_WITH_TEXT);
		// The first view whose text matches is clicked; get(0) throws if none matches.
		found.get(0).performClick();
		AppDriver.idle(0);
	}

	/** Picks an entry of the card-type list as a user does: the list row, then the entry in its dialog. */
	private static void pickCardType(SettingsBingoActivity settings, String value) {
		// The entry's index comes from the preference's values; the first settings row opens the
		// list dialog, whose row at that index is clicked.
		int entry = ((ListPreference) settings.findPreference("key_card_list")).findIndexOfValue(value);
		ListView list = settings.findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppDriver.idle(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(dialog.getListView().getChildAt(entry), entry, entry);
		AppDriver.idle(0);
	}
}
