/*
 * Runs one bingo game screen: it builds settings from shared preferences, creates or restores a
 * serializable Bingo, and draws the number panel, the recent-balls strip and the card list from
 * it. Pressing the auto button starts a java.util.Timer whose task draws a ball each period and
 * posts three runnables to a main-thread Handler: refresh the UI, speak the letter, then speak the
 * number 300 ms later. Each new ball animates an overlay Cell that flies onto the ball's panel
 * cell. releaseTimer is the single way to stop drawing; pausing, line/bingo calls, new games,
 * state saving and destruction all go through it. Banner and interstitial ads load after a
 * background task builds the request.
 */
package com.GalviTix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.GalviTix.model.Bingo;
import com.GalviTix.model.BingoSetting;
import com.GalviTix.model.Const;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import solralin.android.animations.SimpleAnimation;
import solralin.android.common.Compatibility;
import solralin.android.common.Screen;
import solralin.android.views.CustomToast;
import solralin.android.views.ViewUtils;

public class NewGameActivity extends Activity {

	private ViewSwitcher switcher;
	private ToggleButton btnAuto = null;
	private ToggleButton btnPaused = null;
	
	/**
	 * Overlay copies added to the switcher panel and animated over the real cells; created lazily
	 * by the two animation methods and dropped on destroy or on a new game.
	 */
	private Cell cellFrom;
	private Cell cellTo;
	
	/**
	 * Two displays of the current ball; resizeTxtActual keeps exactly one of them visible, and
	 * both always receive the same number and letter.
	 */
	private Cell txtActualSmall = null;
	private Cell txtActualBig = null;
	private TableLayout tableLayout = null;
	private LinearLayout tableLastBalls = null;
	private ScrollView scrollview = null;
	
	
	private AdView adView = null, adViewCard = null;
	private AdRequest adRequest = null;

	private Bingo bingo = null;
	/**
	 * Set only by the auto button and cleared only by releaseTimer, so a null timer means
	 * automatic drawing is stopped.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;
	
	/**
	 * The click listener is handed to the card adapter in drawCards; the touch listener is shared
	 * by the panel, its scroll view and the card list.
	 */
	private CardSquareClickListener cardSquareClickListener = null;
	private CardSquareTouchListener cardSquareTouchListener = null;
	/**
	 * Rebuilt from preferences by getBingoPreferences at startup and on every new game, so
	 * settings changed elsewhere apply only from the next game.
	 */
	private BingoSetting bingoSetting = null;

	private InterstitialAd interstitial = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_game);
		
		BingoApplication.showDialogToast(NewGameActivity.this, 
				getString(R.string.multiple_screens),
				getString(R.string.help_swipe),
				R.drawable.swipe_260);

		// Banners load from onPostExecute, once the request built in the background exists.
		new AsyncTaskInitAd().execute();
		
		// Must run before the code below: it reads bingoSetting, creates the touch listener and
		// looks up tableLayout, all of which the Bingo construction and drawPanel use.
		inicilizeApp();
		
		// A saved Bingo resumes the game in progress; the speech rate is only recomputed for a
		// freshly created one.
		if(savedInstanceState != null){
			bingo = (Bingo)savedInstanceState.getSerializable("bingo");
		}

		if(bingo == null){
			// A new game is built from the settings just read; with auto TTS on, the speech rate
			// is derived from the card type and the seconds between balls.
			bingo = new Bingo(bingoSetting);
			
			//Si la configuración en automático
			if(BingoApplication.getTtsAuto() == Const.LANG_TTS_AUTO_ON){
				float speechRate = BingoApplication.getSpeechRateAuto(bingoSetting.getTypeOfCard(), bingoSetting.getTimer());
				BingoApplication.getAudio().setTTSSpeechRate(speechRate);
			}
		}
		
		// Configured before drawCards, which passes this listener to the card adapter.
		cardSquareClickListener = new CardSquareClickListener();
		cardSquareClickListener.setContext(getApplicationContext());
		cardSquareClickListener.setHelpChip(bingoSetting.isHelpChip());
		cardSquareClickListener.setSoundChip(bingoSetting.getSoundChip());

		Utils.drawPanel(getApplicationContext(), tableLayout, cardSquareTouchListener, bingo);
		drawCards();
	}

	/**
	 * Every value is a string or boolean preference with a default: 90-ball cards, 5 seconds per
	 * ball, one card, empty middle square on, letters on, help chip off, no chip sound. The game
	 * type is always set to 1.
	 */
	private void getBingoPreferences(){
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

	    bingoSetting = new BingoSetting();
	    
	    bingoSetting.setTypeOfGame(1);
	    	    
	    //(75, 90)
	    String s = prefs.getString("key_card_list", "90");
	    // Integer.parseInt throws NumberFormatException if a stored list value is not numeric.
	    bingoSetting.setTypeOfCard(Integer.parseInt(s));

	    //time
	    s = prefs.getString("key_time_list", "5");
	    bingoSetting.setTimer(Integer.parseInt(s));

	    //number of cards
	    s = prefs.getString("key_cards_list", "1");
	    bingoSetting.setNumCards(Integer.parseInt(s));

	    //Square middle (true, false)
	    bingoSetting.setEmptyMiddleSquare(prefs.getBoolean("key_middlesquare_checkbox", true));
	    
	    //Letter 75 (true, false)
	    bingoSetting.setShowLetters(prefs.getBoolean("key_letters_checkbox", true));
	    
	    //Help Chip (true, false)
	    bingoSetting.setHelpChip(prefs.getBoolean("key_helpchip_checkbox", false));
	    
	    //Sound Chip
	    s = prefs.getString("key_soundchip_list", "none");
	    bingoSetting.setSoundChip(getResSound(s));
	}
	
	/**
	 * Maps a sound preference name to a raw resource id. Null, empty, "none" and any unknown name
	 * give 0, and "random" gives 1 instead of a resource id.
	 */
	private int getResSound(String s){
		int resId = 0;
		
		if(s != null && !s.equals("") && !s.equals("none")){
			if(s.equals("random")){
				resId = 1;
			}else if(s.equals("toc")){
				resId = R.raw.toc;
			}else if(s.equals("cat")){
				resId = R.raw.cat;
			}else if(s.equals("sheep_1")){
				resId = R.raw.sheep_1;
			}else if(s.equals("magic_coin")){
				resId = R.raw.magic_coin;
			}else if(s.equals("shot_1")){
				resId = R.raw.shot_1;
			}else if(s.equals("shot_3")){
				resId = R.raw.shot_3;
			}else if(s.equals("shot_2")){
				resId = R.raw.shot_2;
			}else if(s.equals("party_horn")){
				resId = R.raw.party_horn;
			}else if(s.equals("squeaky_toy")){
				resId = R.raw.squeaky_toy;
			}else if(s.equals("broken_glass")){
				resId = R.raw.broken_glass;
			}else if(s.equals("fart_1")){
				resId = R.raw.fart_1;
			}else if(s.equals("fart_2")){
				resId = R.raw.fart_2;
			}else if(s.equals("fart_3")){
				resId = R.raw.fart_3;
			}
		}
		
		return resId;
	}
	
	/**
	 * Settings must be loaded before initControls, because initControls reads bingoSetting to
	 * decide whether letters are shown.
	 */
	private void inicilizeApp(){
		//Hace que la aplicación se adapte a cualquier volumen de audio.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
					
		switcher = (ViewSwitcher)findViewById(R.id.switcher_new_game);
		// Created before initControls, which attaches it to the panel and scroll view.
		cardSquareTouchListener = new CardSquareTouchListener(getApplicationContext(), switcher);

		//Obtenemos la configuración guardada
		getBingoPreferences();
		
		initControls();//Inicializamos todos los controles de la interfaz
	}
	
	private void releaseResources(){
		releaseTimer();
	}
	
	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of finishing straight away.
		showDialogExit();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the timer so its task stops posting refreshes to a destroyed activity.
		releaseResources();
		cellFrom = null;
		cellTo = null;
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
    }

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Redraws the number panel from the current Bingo so it matches the new configuration.
		Utils.drawPanel(getApplicationContext(), tableLayout, cardSquareTouchListener, bingo);
        super.onConfigurationChanged(newConfig);
    }
	
	private void displayInterstitial() {
		// Shows only an interstitial that has already finished loading; otherwise nothing happens
		// and drawCards schedules a reload.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}
	
	private void showDialogExit(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.exit_stage))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					NewGameActivity.this.finish();
				}
			})
			.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void showDialogSetting(View v){
		Intent intent = new Intent(this, SettingsBingoActivity.class);
    	startActivity(intent);
	}
	
	public void showDialogNewGame(View v){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		
		dialog.setMessage(R.string.new_game_ask);

		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Stops automatic drawing first so the timer task never draws from the old game
				// while it is replaced.
				releaseTimer();
				CustomToast.getInstanceHide().setTitle(getString(R.string.new_game_msg)).show();
				// Preferences are reread here so changes made in the settings screen take effect
				// for this game.
				getBingoPreferences();
				
				bingo = new Bingo(bingoSetting);

				if(BingoApplication.getTtsAuto() == Const.LANG_TTS_AUTO_ON){
					float speechRate = BingoApplication.getSpeechRateAuto(bingoSetting.getTypeOfCard(), bingoSetting.getTimer());
					BingoApplication.getAudio().setTTSSpeechRate(speechRate);
				}
				
				// A fresh listener carries the new help-chip and sound settings into the card
				// adapter built by drawCards.
				cardSquareClickListener = new CardSquareClickListener(getApplicationContext(),
						bingoSetting.isHelpChip(),
						bingoSetting.getSoundChip(), null);
				
				boolean withLetter = false;
				if(bingoSetting.getTypeOfCard() == 75 && bingoSetting.isShowLetters()){
					withLetter = true;
				}
				
				txtActualSmall.setWithLetter(withLetter);
				txtActualBig.setWithLetter(withLetter);
				
				txtActualSmall.clearText();
				txtActualBig.clearText();
				
				// Returns the controls to the idle state: pause hidden, auto shown, current number
				// cleared, recent balls emptied, small display visible.
				btnPaused.setChecked(false);
				btnPaused.setVisibility(View.INVISIBLE);
				btnAuto.setVisibility(View.VISIBLE);
				
				tableLastBalls.removeAllViews();
				
				resizeTxtActual(true);

				drawCards();
				 
				Utils.drawPanel(getApplicationContext(), tableLayout, cardSquareTouchListener, bingo);
				
				// Removed and cleared so the next animation builds new overlay cells for the new game.
				RelativeLayout switcherPanel = (RelativeLayout)findViewById(R.id.switcher_new_game_main);
				switcherPanel.removeView(cellFrom);
				switcherPanel.removeView(cellTo);
				cellFrom = null;
				cellTo = null;
			}
		});
		
		dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	public void showDialogHelp(View v){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		
		String msg = "- " + getString(R.string.help_card_options) + "\n" + 
			  "- " + getString(R.string.help_resize_square) + "\n" + 
			  "- " + getString(R.string.help_swipe);

		dialog.setTitle(R.string.menu_help);
		dialog.setMessage(msg);
		dialog.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		dialog.show();
	}
	
	public void showDialogOrder(View v){
		// The extraction order text comes from Bingo; a null or empty result, as before any ball
		// is drawn, shows a toast instead of a dialog.
		String txt = bingo.getOrderExtractionTxt();
		
		if(txt != null && !txt.equals("")){
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.menu_order);
			dialog.setMessage(txt);
			dialog.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog.show();
		}else{
			CustomToast.getInstanceHide().setTitle(getString(R.string.order_empty)).show();
		}
	}
		
	/**
	 * Toggles the current-number display: with isSmall false, a visible small display is swapped
	 * for the big one; every other call shows the small one. So tapping the small display enlarges
	 * it, and tapping the big one shrinks it back.
	 */
	private void resizeTxtActual(boolean isSmall){
		boolean withLetter = false;
		if(bingoSetting.getTypeOfCard() == 75 && bingoSetting.isShowLetters()){
			withLetter = true;
		}
		
		if(!isSmall && txtActualSmall.getVisibility() == View.VISIBLE){
			int sw = Screen.getDimens()[0];
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)txtActualBig.getLayoutParams();
	        // The big display's height is 80% of the first value from Screen.getDimens, passed
	        // through dp2px.
	        layoutParams.height = Screen.dp2px(sw * 0.8f);
	        txtActualBig.setLayoutParams(layoutParams);

	        txtActualBig.setNumberMarginTop((int)this.getResources().getDimension(R.dimen._n15dp));
	        
			txtActualBig.setVisibility(View.VISIBLE);
			txtActualSmall.setVisibility(View.GONE);
		}else{
			txtActualSmall.setNumberMarginTop((int)this.getResources().getDimension(R.dimen._n12dp));
			
			txtActualBig.setVisibility(View.GONE);
			txtActualSmall.setVisibility(View.VISIBLE);
		}
		
		// The number is only offset to leave room for the letter on 75-ball cards with letters
		// shown; otherwise both margins return to 0.
		if(!withLetter){
			txtActualSmall.setNumberMarginTop(0);
			txtActualBig.setNumberMarginTop(0);
		}
	}
	
	/**
	 * Needs adRequest from the background task, so it is only called from onPostExecute.
	 */
	private void showAd(){
		adView = (AdView)findViewById(R.id.ad_new_game);
		adViewCard = (AdView)findViewById(R.id.ad_card);
		
		adView.loadAd(adRequest);
		adViewCard.loadAd(adRequest);
		
		// The interstitial gets its own request; displayInterstitial shows it only once isLoaded
		// is true.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitial.loadAd(Utils.getAdRequest());
	}
	
	private class AsyncTaskInitAd extends AsyncTask<Void, Integer, Boolean> {
		@Override
        protected Boolean doInBackground(Void... valores) {
			// The request is built off the main thread; AsyncTask makes the field visible to
			// onPostExecute, which runs on the UI thread.
			adRequest = Utils.getAdRequest();
			
			return true;
        }
			
        @Override
        protected void onPostExecute(Boolean result) {
        	showAd();
        }
    }
	
    
	//Eventos de control
	public void btnOptionsClick(View v){
		openOptionsMenu();
	}
	
	public void btnExitClick(View v){
		showDialogExit();
	}
	
	public void btnLineClick(View v){
		// Stops automatic drawing before the announcement so it does not overlap with the next
		// ball's sound.
		pauseMediaPlayer();
		BingoApplication.play("line");
	}
	
	public void btnBingoClick(View v){
		pauseMediaPlayer();
		BingoApplication.play("bingo");
	}
	
	/**
	 * Looks up the views, attaches the shared touch listener and wires the auto, pause and display
	 * buttons. Each runnable reads the game's latest state when it runs, not when it is posted.
	 */
	private void initControls(){
		btnAuto = (ToggleButton)findViewById(R.id.btnAuto);
		btnPaused = (ToggleButton)findViewById(R.id.btnPaused);
		
		boolean withLetter = false;
		if(bingoSetting.getTypeOfCard() == 75 && bingoSetting.isShowLetters()){
			withLetter = true;
		}
		
		txtActualSmall = (Cell)findViewById(R.id.txtActualSmall);
		txtActualSmall.setWithLetter(withLetter);
		txtActualSmall.clearText();
		
		txtActualBig = (Cell)findViewById(R.id.txtActualBig);
		txtActualBig.setWithLetter(withLetter);
		txtActualBig.clearText();

		tableLayout = (TableLayout)findViewById(R.id.tablePanel);
		scrollview = (ScrollView)findViewById(R.id.scrollview);
		tableLastBalls = (LinearLayout)findViewById(R.id.tableLastBalls);
		
		tableLayout.setOnTouchListener(cardSquareTouchListener);
		scrollview.setOnTouchListener(cardSquareTouchListener);
		
		resizeTxtActual(true);
		
		// Created on the main thread, so the runnables posted from the timer thread run on the UI
		// thread where views may be touched.
		final Handler mHandler = new Handler();
		
        // Create runnable for posting
		final Runnable mPlaySoundNumber = new Runnable() {
            public void run() {
            	int ball = bingo.getLastBall();
            	// Values of 0 or less mean no ball has been drawn yet, so there is nothing to
            	// announce.
            	if(ball > 0){
            		BingoApplication.play("track"+ball);
            	}
            }
        };
        
        // Create runnable for posting
		final Runnable mPlaySoundLetter = new Runnable() {
            public void run() {
            	int ball = bingo.getLastBall();
            	// The letter is only spoken on 75-ball cards with letters shown, named by the
            	// lower-cased letter, for example "b".
            	if(ball > 0 && bingoSetting.getTypeOfCard() == 75 && bingoSetting.isShowLetters()){
            		BingoApplication.play(bingo.getLetter75(ball).toLowerCase(Locale.ENGLISH));
            	}
            }
        };
        
        // Create runnable for posting
		final Runnable mRefreshUI = new Runnable() {
            // Colours the last three balls' panel cells: yellow for the latest, green for the one
            // before, orange for the one before that. Each cell is found by the view id equal to
            // its ball number, so each ball's cell passes yellow, green, orange as later balls are
            // drawn.
            public void run() {
            	Utils.showLastBalls(getApplicationContext(), tableLastBalls, bingo, bingoSetting);
            	
            	View viewFrom = null;
            	View viewTo = null;
            	
            	int ball = bingo.getLastBall();
            	if(ball > 0){
            		viewTo = (Cell)findViewById(ball);
            		viewTo.setBackgroundResource(R.drawable.squareyellow);
            		txtActualSmall.setNumber(String.valueOf(ball));
            		txtActualBig.setNumber(String.valueOf(ball));
            		
            		if(bingoSetting.getTypeOfCard() == 75 && bingoSetting.isShowLetters()){
            			txtActualSmall.setLetter(bingo.getLetter75(ball));
            			txtActualBig.setLetter(bingo.getLetter75(ball));
            		}
            	}
            	
            	ball = bingo.getPenultimate();
            	if(ball > 0){
            		viewFrom = (Cell)findViewById(ball);
            		viewFrom.setBackgroundResource(R.drawable.squaregreen);
            	}
            	
            	ball = bingo.getAntepenultimate();
            	if(ball > 0){
            		Cell view = (Cell)findViewById(ball);
            		view.setBackgroundResource(R.drawable.squareorange);
            		
            	}
            	
            	// With a previous ball, a copy flies from the old cell to the new one. For the
            	// first ball, or the first one drawn since the screen was recreated (no overlay cell
            	// yet), it flies from the current-number display instead.
            	if(viewFrom != null && cellTo != null){
            		startAnimationFromLastCell(viewFrom, viewTo);
            	}else{
            		startAnimationFromDisplay(viewTo);
            	}
            }
        };
        
	    // Pausing stops the timer and swaps back to the auto button; the game state is kept, so
	    // auto resumes from the next ball.
	    btnPaused.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				releaseTimer();
				btnPaused.setVisibility(View.INVISIBLE);
				btnAuto.setVisibility(View.VISIBLE);
			}
		});
	    
	    btnAuto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancelling any existing timer first means repeated presses never leave two
				// timers drawing at once.
				releaseTimer();
				btnAuto.setVisibility(View.INVISIBLE);
				btnPaused.setVisibility(View.VISIBLE);
				
				timerTask = new TimerTask() {
					@Override
					public void run() {
						// getBall runs on the timer thread once per period. A result of 0 or less
						// ends the automatic run by cancelling the timer from inside its own task,
						// which is why releaseTimer is synchronized.
						if(bingo.getBall() > 0){
							mHandler.post(mRefreshUI);
							mHandler.post(mPlaySoundLetter);
							// The UI refresh and letter run in posting order; the number follows
							// 300 ms later so it is heard after the letter.
							mHandler.postDelayed(mPlaySoundNumber, 300);
						}else{
							releaseTimer();
						}
					}
				};
				timer = new Timer();
				// The first tick is immediate and the next ones come every timer seconds; with the
				// default of 5, one ball every 5000 ms.
				timer.schedule(timerTask, 0, (bingoSetting.getTimer() * 1000));//(segundos * 1000)
			}
		});
	    
	    txtActualSmall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resizeTxtActual(false);
			}
		});
	    
	    txtActualBig.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resizeTxtActual(false);
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void startAnimationFromLastCell(View viewFrom, View viewTo){
		// Flies a copy of the previous ball's cell onto the new ball's cell while a copy of the
		// new cell fades in along the same path. It then bounces the new copy from 1.2x to 1x and
		// fades it out.
		if(viewFrom == null || viewTo == null){return;}

		RelativeLayout switcherPanel = (RelativeLayout)findViewById(R.id.switcher_new_game_main);
		
		//La primera vez que se recorre se crean las nuevas celdas y se añaden al panel
		if(cellFrom == null){
			cellFrom = new Cell(viewFrom.getContext());
			if(Compatibility.SDK_FROM_16){
				cellFrom.setBackground(viewFrom.getBackground());
			}else{
				cellFrom.setBackgroundDrawable(viewFrom.getBackground());
			}
			
			switcherPanel.addView(cellFrom);
		}

		// cellTo is created only in startAnimationFromDisplay. The first ball of a game has no
		// penultimate ball, and mRefreshUI calls this method only once cellTo exists.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)cellTo.getLayoutParams();
		// Overlay sizes are refreshed on each call because the panel cells can change size, for
		// example after drawPanel redraws them.
		layoutParams.width = viewTo.getWidth();
		layoutParams.height = viewTo.getHeight();
        cellTo.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParamsFrom = (RelativeLayout.LayoutParams)cellFrom.getLayoutParams();
		layoutParamsFrom.width = viewFrom.getWidth();
		layoutParamsFrom.height = viewFrom.getHeight();
        cellFrom.setLayoutParams(layoutParamsFrom);

        // The overlays show the same numbers as the real cells they stand in for.
        cellFrom.setNumber(((Cell)viewFrom).getNumber());
        cellTo.setNumber(((Cell)viewTo).getNumber());
    	
    	int[] fromLocation = ViewUtils.getLocationOnWindow(viewFrom);
    	int[] toLocation = ViewUtils.getLocationOnWindow(viewTo);
    	
    	SimpleAnimation animation = new SimpleAnimation();
    	
    	animation.newAnimation(cellFrom, "translationXY", fromLocation[0], toLocation[0], fromLocation[1], toLocation[1])
										    	 .addAnimation("alpha", 1f, 0f)
										    	 .addAnimation("scaleX", 1, viewTo.getWidth() / viewFrom.getWidth())
										    	 
										    	 .newAnimation(cellTo, "translationXY", fromLocation[0], toLocation[0], fromLocation[1], toLocation[1])
										    	 .addAnimation("alpha", 0f, 1f)
										    	 
										    	 .newAnimation(cellTo, "scaleXY", 1.2f, 1f)
												 .setInterpolator(SimpleAnimation.INTERPOLATOR_BOUNCE)	 
												 .playAfterLast()//Efecto rebote en la ultima celda
										    	 
										    	 .addAnimation("alpha", 1f, 0f)
										    	 .playAfterLast()
										    	 
										    	 .start(true);
	}
	
	@SuppressLint("NewApi")
	private void startAnimationFromDisplay(View viewTo){
		// Flies the overlay from the centre of the current-number display to the new ball's cell,
		// scaling and spinning it, then restores the real cell.
		if(viewTo == null){return;}
		
		RelativeLayout switcherPanel = (RelativeLayout)findViewById(R.id.switcher_new_game_main);
		
		//La primera vez que se recorre se crean las nuevas celdas y se añaden al panel
		if(cellTo == null){
			cellTo = new Cell(viewTo.getContext());
			// The size is fixed when the overlay is created; later calls only change its number
			// and position.
			cellTo.setLayoutParams(new RelativeLayout.LayoutParams(viewTo.getWidth(), viewTo.getHeight()));
			if(Compatibility.SDK_FROM_16){
				cellTo.setBackground(viewTo.getBackground());
			}else{
				cellTo.setBackgroundDrawable(viewTo.getBackground());
			}
			
			switcherPanel.addView(cellTo);
		}

        // Takes the number from the small display, which mRefreshUI updates just before this runs.
        cellTo.setNumber(txtActualSmall.getNumber());
    	
    	int[] fromLocation = ViewUtils.getLocationOnWindow(txtActualSmall);
    	int[] toLocation = ViewUtils.getLocationOnWindow(viewTo);
    	// Start scale so the overlay first matches the display's height; a 180 px display over a
    	// 60 px cell gives 3, shrinking to 1 on arrival.
    	float prop = (float) txtActualSmall.getHeight() / viewTo.getHeight();
    	
    	SimpleAnimation animation = new SimpleAnimation();
    	
    	// The real cell is hidden while the overlay moves and made visible again by the final
    	// step, so only one copy is seen at a time.
    	animation.newAnimation(viewTo, "alpha", 1, 0f)//Perdemos el aspecto original
										    	 .newAnimation(cellTo, "alpha", 1f, 1f)
										    	 .newAnimation(cellTo, "translationXY",
										    			 fromLocation[0] + txtActualSmall.getWidth() / 2 - viewTo.getWidth() / 2, 
										    			 toLocation[0],
										    			 fromLocation[1] + txtActualSmall.getHeight() / 2 - viewTo.getHeight() / 2, 
										    			 toLocation[1])
										    	 .addAnimation("scaleXY", prop, 1f)
										    	 .addAnimation("rotation", 0f, 400)
										    	 
										    	 .newAnimation(cellTo, "rotation", 40, 0f)
										    	 .setDuration(250)
										    	 .playAfterLast()
										    	 .addAnimation("scaleXY", 0.8f, 1f)
										    	 .setInterpolator(SimpleAnimation.INTERPOLATOR_BOUNCE)
										    	 .playAfterLast()//Efecto rebote en la ultima celda
										     
												 .newAnimation(viewTo, "alpha", 1f, 1f)//Volvemos al estado original
										    	 .playAfterLast()
										    	 .start(true);
	}
	
	/**
	 * Cancels the timer and drops both references. It is a no-op when nothing is running, so
	 * callers may invoke it repeatedly. Synchronized because the timer thread calls it too.
	 */
	private synchronized void releaseTimer(){
		if(timer != null){
			timer.cancel();
			timer.purge();
			timer = null;
		}
		
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
	}

	private void drawCards(){
		// A loaded interstitial is shown each time cards are drawn, that is at startup and on each
		// new game.
		displayInterstitial();

		Utils.showLastBalls(getApplicationContext(), tableLastBalls, bingo, bingoSetting);

		int noColumns = 1;
		ListView listView = (ListView)findViewById(R.id.listViewCard);

		// The adapter gets the card list and the whole Bingo; the listeners must be set before
		// setAdapter.
		CardAdapter cardAdapter = new CardAdapter(this, noColumns, bingo.getCards(), bingo);//Solo 1 columna
		cardAdapter.setCardSquareClickListener(cardSquareClickListener);
		cardAdapter.setCardSquareLongClickListener(new CardSquareLongClickListener());
		cardAdapter.setCardSquareTouchListener(cardSquareTouchListener);
		
		listView.setOnTouchListener(cardSquareTouchListener);
		
		listView.setAdapter(cardAdapter);
		
		//Para que se recargue el anuncio de pantalla completa
		new Handler().postDelayed(new Runnable() {
			 
		    @Override 
		    public void run() {
		    	// Ten seconds after the cards are drawn, a new interstitial request starts so one
		    	// may be ready for the next game.
		    	if (interstitial != null) {
		    		interstitial.loadAd(Utils.getAdRequest());
		    	}
		    } 
		}, 10000);
	}
	
	/**
	 * The toast appears only when the pause button is visible, meaning automatic drawing was
	 * running.
	 */
	private void pauseMediaPlayer(){
		if(btnPaused.getVisibility() == View.VISIBLE){
			CustomToast.getInstanceHide().setTitle(getString(R.string.playback_stopped)).show();
		}
		
		releaseTimer();
		
		btnPaused.setVisibility(View.INVISIBLE);
		btnAuto.setVisibility(View.VISIBLE);
	}
	
	@Override 
    protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Saving the game lets onCreate or onRestoreInstanceState resume it after the activity is
		// recreated.
		if(bingo != null){
			savedInstanceState.putSerializable("bingo", bingo);
		}
    	
    	// Automatic drawing is stopped when state is saved, so a recreated screen starts paused
    	// with the auto button showing.
    	pauseMediaPlayer();
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has already drawn the screen, replacing bingo with the saved game
        // under the same key.
        bingo = (Bingo)savedInstanceState.getSerializable("bingo");
        
        super.onRestoreInstanceState(savedInstanceState);
    }
}
