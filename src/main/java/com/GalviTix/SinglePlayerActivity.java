/*
 * Runs a single-player 75-ball bingo mode as three screens held in the screen field: 0 lists the
 * levels, 1 lists one level's cards, and 2 plays the chosen card against a countdown. Choosing a
 * card opens a start dialog where the difficulty is picked, which rebuilds the Bingo and
 * BingoSetting objects; accepting it calls drawStage, which starts two timers. The game timer
 * checks for the end of the game at the difficulty's interval, and the UI timer refreshes the
 * scoreboard every second; both post their view work through a Handler. The end dialog stores a
 * new record in ScoreSpSQLiteHelper and offers a replay or a return to the card list. Screen,
 * positions and game objects are saved and restored across activity recreation.
 */
package com.GalviTix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.GalviTix.model.Bingo;
import com.GalviTix.model.BingoSetting;
import com.GalviTix.model.Card;
import com.GalviTix.model.Const;
import com.GalviTix.model.Difficulty;
import com.GalviTix.model.Level;
import com.GalviTix.model.SinglePlayer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import solralin.android.common.Datetime;

public class SinglePlayerActivity extends Activity {
	/**
	 * Current screen: 0 level summary, 1 cards of one level, 2 game in progress; drawScreen
	 * dispatches on it and the back and dialog buttons move it up or down by one.
	 */
	private int screen = 0;
	/**
	 * Zero-based positions of the chosen level and card; database calls pass them plus one.
	 */
	private int levelPosition = 0;
	private int stagePosition = 0;
	private String stageName = "";
	/**
	 * -1 means no stored record; getBestScore refills both before each start and replay, and
	 * getResultScore compares against them.
	 */
	private int bestTime = -1;
	private int bestScore = -1;
	private int bestDifficulty = 0;
	/**
	 * True while the exit, start or end dialog is open, so drawStage from onResume does not start
	 * the timers underneath it.
	 */
	private boolean showingDialog = false;
	private GridView gridView = null;	
	private TextView textView = null;
	/**
	 * Game timer and per-second UI timer; releaseTimer nulls them because a cancelled Timer cannot
	 * schedule again, so resumeTimer always builds new ones.
	 */
	private Timer timer = null;
	private Timer timerUI = null;
	private TimerTask timerTask = null;
	private TimerTask timerTaskUI = null;
	private Bingo bingo = null;
	private BingoSetting bingoSetting = null; 
	private Difficulty difficulty = null; 
	private AdView adView = null;
	private AdRequest adRequest = null;
	private LinearLayout layout = null;
	private Button btnBack = null;
	private ScoreSpSQLiteHelper scoreSpDB = null;
	private InterstitialAd interstitial  = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_player);
		initControls();
				
		showingDialog = false;
		new AsyncTaskAd().execute();
		
		//si se esta reiniciando la aplicacion desde el estado anterior
		if (savedInstanceState != null){
			restoreObjects(savedInstanceState);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		drawScreen();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	private void initControls(){
		// Makes the hardware volume keys adjust the music stream, which the game sounds use.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		scoreSpDB = new ScoreSpSQLiteHelper(this);
		gridView = (GridView) findViewById(R.id.gridView_sp);
		textView = (TextView) findViewById(R.id.textView_sp);
		layout = (LinearLayout) findViewById(R.id.tableLastBalls_sp);
		btnBack = (Button) findViewById(R.id.btnBack_sp);
		btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	btnBackClick();                
            }
		});
	}
	
	/**
	 * Stops both timers and their tasks so no more callbacks are queued; callbacks already posted
	 * to the Handler can still run.
	 */
	private void releaseTimer(){
		if (timer != null){
			timer.cancel();
	    	timer.purge();
			timer = null;
		}		
		if (timerUI != null){
			timerUI.cancel();
			timerUI.purge();
			timerUI = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timerTaskUI != null) {
			timerTaskUI.cancel();
			timerTaskUI = null;
		}
	}

	private void releaseResources(){
		releaseTimer();
		// Clears the row of last balls so the next game starts with an empty row.
		layout.removeAllViews();
	}

	/**
	 * On the game screen it pauses the timers and asks for confirmation: yes shows the
	 * interstitial and returns to the card list, no restarts the timers and reloads the
	 * interstitial for later. Other screens step back one level, and screen 0 closes the activity.
	 */
	public void btnBackClick(){
		if (screen > 0){
			if (screen == 2)  {
				releaseTimer();
				showingDialog = true;
				new AlertDialog.Builder(this)
					.setMessage(getString(R.string.exit_stage))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//mostrar anuncio
							displayInterstitial();
							releaseResources();
							screen--; 
							drawScreen();
							showingDialog = false;
						}
					})
					.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// A fresh Timer is needed here because releaseTimer has just cancelled
							// and discarded the old one.
							resumeTimer();
							showingDialog = false;
							if (interstitial != null)
								interstitial.loadAd(Utils.getAdRequest());
						}
					})
					.show();	
			}
			else {
				releaseResources();
				screen--; 
				drawScreen();
			}
		}
		else {
			releaseResources();
			finish();
		}
	}

	public void onBackPressed() {
		btnBackClick();
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    /**
     * Shows the full-screen ad only once it has finished loading; otherwise the call does nothing.
     */
    private void displayInterstitial() {
        if (interstitial != null) {
	    	if (interstitial.isLoaded())
	    		interstitial.show();
	    } 
    }
	
	private void drawScreen(){
		switch (screen){
			case 0: drawLevelSummary();
					break;
			case 1: drawLevel();
					break;
			case 2: drawStage();
					break;
		}
	}
	
	private void drawLevelSummary(){
		int cols = 3;
		List<Card> arrayListCards = new ArrayList<Card>();
		Iterator<boolean[][]> it = null;
		boolean[][] card;
		Card c; 
		int cont = 0;
		Level levelSummary = new Level();
		// Seven names, indexed by the order in which loadLevelSummary returns the level cards.
		String[] levelNames = {getString(R.string.level_1), getString(R.string.level_2), getString(R.string.level_3), getString(R.string.level_4), 
				getString(R.string.level_5), getString(R.string.level_6), getString(R.string.level_7)};

		levelSummary.loadLevelSummary();				
		it = levelSummary.getLevel().iterator();
		while (it.hasNext()){
			card = it.next();
			//creando cardview
			c = new Card(75, false, true); //modo sp siempre es a 75 bolas
			c.setMaskHidden(card);
			c.setName(levelNames[cont++]);
			arrayListCards.add(c);
		}
		//creando adaptador
		CardAdapter cardAdapter = new CardAdapter(this, cols, arrayListCards, null);

		textView.setText(R.string.choose_level);
		
		//actualizar vista
		gridView.setNumColumns(cols);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int position, long id){
		    	//se elimina la accion de click para evitar que vuelva a ejecutarse
				gridView.setOnItemClickListener(null);						
				levelPosition = position;	
				screen++;
				// Calls drawLevel directly rather than drawScreen; the result is the same because
				// screen is now 1.
				drawLevel();
		    }
		});
		gridView.setAdapter(cardAdapter);
	}
	
	private void drawLevel(){
		int cols = 3;
		List<Card> arrayListCards = new ArrayList<Card>();
		Iterator<boolean[][]> it = null;
		boolean[][] card;
		Card c; 
		Level levelStage = new Level();
		// Cards are numbered from 1, so the third card in the grid is labelled with the card
		// string followed by 3.
		int cont = 1;
		int level = getLevel();
		String[] levelNames = {getString(R.string.level_1), getString(R.string.level_2), getString(R.string.level_3), getString(R.string.level_4), 
				getString(R.string.level_5), getString(R.string.level_6), getString(R.string.level_7)};
		
		levelStage.loadLevel(level, true);				
		it = levelStage.getLevel().iterator();
		while (it.hasNext()){
			card = it.next();
			//creando cardview
			c = new Card(75, false, true); //modo sp siempre es a 75 bolas
			c.setMaskHidden(card);
			c.setName(getString(R.string.card) + " " + cont++);
			arrayListCards.add(c);
		}
		//creando adaptador
		CardAdapter cardAdapter = new CardAdapter(this, cols, arrayListCards, null);
		
		textView.setText(levelNames[levelPosition]);
		
		//actualizar vista
		gridView.setNumColumns(cols);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int position, long id){
		    	//se elimina la accion de click para evitar que vuelva a ejecutarse
				gridView.setOnItemClickListener(null);
				// screen becomes 2 before the start dialog opens, so Cancel in that dialog steps
				// back to 1.
				screen++;
				stagePosition = position;
				//asignando nombre de etapa
				stageName = levelNames[levelPosition] + "  -  " + getString(R.string.card) + " " + (stagePosition+1);
				showDialogStart();
		    }
		});
		gridView.setAdapter(cardAdapter);
	}

	/**
	 * Maps the zero-based levelPosition 0..6 to level numbers 1..7; for example position 3 gives
	 * level 4. Any other position returns 0.
	 */
	private int getLevel(){
		int level = 0;
		switch (levelPosition){
			case 0: level = 1; break;
			case 1: level = 2; break;
			case 2: level = 3; break;
			case 3: level = 4; break;
			case 4: level = 5; break;
			case 5: level = 6; break;
			case 6: level = 7; break;
		}
		return level;
	}
	
	/**
	 * Requires bingo and bingoSetting, either from createObjects or restored from the saved state.
	 * The timer is not started while the exit, start or end dialog is open, so a redraw in onResume
	 * does not run the game behind it.
	 */
	private void drawStage(){
		//actualizar anuncio
		if (interstitial != null)
			interstitial.loadAd(Utils.getAdRequest());
		
		// The adapter gets the Bingo itself, so cells can show the called state, and square taps
		// go to CardSquareClickListener with the help and sound chip settings.
		int cols = 1; //siempre 1 columna en modo un jugador
		LinearLayout rootView = (LinearLayout) findViewById(R.id.activity_sp_layout);
		//creando adaptador (no es necesario card view siempre es 1 solo carton en 1 jugador)
		CardAdapter cardAdapter = new CardAdapter(this, cols, bingo.getCards(), bingo);
		//listener tabla lovera
		cardAdapter.setCardSquareClickListener(new CardSquareClickListener(this, bingoSetting.isHelpChip(), bingoSetting.getSoundChip(), (ViewGroup)rootView.getRootView()));

		textView.setText("");
		
		//actualizar vista
		gridView.setNumColumns(cols);
		gridView.setAdapter(cardAdapter);
		// Removes any card-choosing listener left by the earlier screens, so a tap on the board
		// cannot trigger navigation.
		gridView.setOnItemClickListener(null);
		
		if (!showingDialog)
			resumeTimer();
	}

	/**
	 * Builds a new game for the chosen difficulty and records that difficulty in bestDifficulty,
	 * so saving, record storing and replay all use it. It runs on each slider move, so the start
	 * dialog always describes the game that Accept will play.
	 */
	private void createObjects(int difficultyLevel){
		Card card; 
		Level levelStage = new Level();
		int level = getLevel();
		
		//bingo setting object
		bestDifficulty = difficultyLevel;
		difficulty = new Difficulty(difficultyLevel);
		bingoSetting = new BingoSetting();
		bingoSetting.setDifficulty(difficulty);
		// Fixed settings for this mode: one 75-ball card with no free middle square and sound chip
		// 0.
		bingoSetting.setTypeOfGame(2);
		bingoSetting.setTypeOfCard(75);
		bingoSetting.setNumCards(1);
		bingoSetting.setEmptyMiddleSquare(false);
		bingoSetting.setSoundChip(0);
		//bingo object
		bingo = new Bingo(bingoSetting);
		
		//auto tts
		if (BingoApplication.getTtsAuto() == Const.LANG_TTS_AUTO_ON){
			// Speech rate depends on the card type and on the call interval set by the difficulty.
			float speechRate = BingoApplication.getSpeechRateAuto(bingoSetting.getTypeOfCard(), bingoSetting.getTimer());
			BingoApplication.getAudio().setTTSSpeechRate(speechRate);
		}
		
		//assign levels to cards
		levelStage.loadLevel(level, true);
		//hoja de cartones
		card = new Card(75, false, false);
		// The card's hidden mask is the pattern of the stage chosen in drawLevel, taken from the
		// same list that drawLevel showed.
		card.setMaskHidden(levelStage.getLevel().get(stagePosition));
		card.setItems(difficulty.getItems());
		card.setShowHidden(difficulty.isShowHidden());
		card.setName(stageName);
		bingo.setCard(card, 0);
	}
	
	/**
	 * The Handler is created on the main thread, where this method runs, so every Runnable below
	 * runs there, while the TimerTasks run on the Timers' own threads and only post to it.
	 */
	private void resumeTimer(){
		final Handler mHandler = new Handler();
        // Create runnable for posting
        final Runnable mPlaySoundNumber = new Runnable() {
            public void run() {
            	// The number sound uses the ball number in its track name and is skipped while no
            	// ball has been drawn yet.
            	int ball = bingo.getLastBall();
        		if (ball > 0)
        			BingoApplication.play("track"+ball);
            }
        };
        final Runnable mPlaySoundLetter = new Runnable() {
            public void run() {
            	int ball = bingo.getLastBall();
        		if (ball > 0)
        			if (bingoSetting.getTypeOfCard() == 75 && bingoSetting.isShowLetters())
        				BingoApplication.play(bingo.getLetter75(ball).toLowerCase(Locale.getDefault()));
            }
        };
        //runable para actualizar las bolas ultimas
        final Runnable mRefreshBalls = new Runnable() {
        	public void run() {
        		Utils.showLastBalls(getApplicationContext(), layout, bingo, bingoSetting);
        	}
        };
        //runable para actualizar el contador
        final Runnable mRefreshScoreBoard = new Runnable() {
        	public void run() {
        		// Runs once a second from the UI timer and also once at game end; each run takes
        		// 1000 off the remaining time after showing the values.
        		textView.setText(getString(R.string.balls) + ": " + bingo.getBallsInside() + "    " + getString(R.string.time) + ": " + bingo.getTimeString() +
        			"    " + getString(R.string.score) + ": " + bingo.getScore());
       			bingo.setTime(bingo.getTime()-1000);
        	}
        };
        //runable para mostrar dialogo de resultados
        final Runnable mShowDialogEnd = new Runnable() {
        	public void run() {
        		((CardAdapter)gridView.getAdapter()).refresh();
            	showDialogEnd();
        	}
        };
        //runable para liberar timer
        final Runnable mReleaseTimer = new Runnable() {
        	public void run() {
        		releaseTimer();
        	}
        };
		timerTask = new TimerTask() {      	
			@Override
			public void run() {
	        	// The game ends when time runs out, when the ball count reaches zero, or when the
	        	// card completes its pattern.
	        	if (bingo.getTime() <= 0 || bingo.getBall() <= 0 || bingo.getCard(0).hasBingo()){
        			// The three posts run in order on the main thread: a last scoreboard update,
        			// then the result dialog, then the timers stop.
        			mHandler.post(mRefreshScoreBoard);
	        		//mostrar dialogo de resultados
        			mHandler.post(mShowDialogEnd);
        			//release timers
        			mHandler.post(mReleaseTimer);
	        	}
	        	else {
	        		//actualizar las bolas
	        		mHandler.post(mRefreshBalls);
	        		//reproducir letra
	        		mHandler.post(mPlaySoundLetter);
	        		//reproducir numero despues de 300ms
	        		mHandler.postDelayed(mPlaySoundNumber, 300);
	        	}
			}
		};
		
		//timer para bucle ui
		timerTaskUI = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(mRefreshScoreBoard);
			}
		};
		
		//cron para timertask
		timer = new Timer();
		// Starts at once, then repeats every getTimer seconds; for example a timer of 4 gives a
		// 4000 ms period.
		timer.schedule(timerTask, 0, bingoSetting.getTimer()*1000);
		
	    timerUI = new Timer();
	    if (timerTaskUI != null)
	    	timerUI.schedule(timerTaskUI, 0, 1000); //1 seg
	}
	
	/**
	 * Builds the ad request off the main thread, then publishes progress so that showAd, which
	 * touches views, runs back on the main thread.
	 */
	private class AsyncTaskAd extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... valores) {
			adRequest = Utils.getAdRequest();
			publishProgress(100);
			return true;
		}
		
		@Override
		protected void onProgressUpdate(Integer... valores) {
			showAd();
		}
	}

	private void showAd() {
		adView = (AdView) findViewById(R.id.ad_sp);
		adView.loadAd(adRequest);
		
		//pantalla completa
		interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    interstitial.loadAd(Utils.getAdRequest());
	}

	private void setSummaryStart(Dialog dialog){
		TextView txtBest = (TextView) dialog.findViewById(R.id.spTxtBest);
		TextView txtBestScore = (TextView) dialog.findViewById(R.id.spTxtBestScore);
		TextView txtTime = (TextView) dialog.findViewById(R.id.spTxtTime);
		TextView txtTimer = (TextView) dialog.findViewById(R.id.spTxtTimer);
		TextView txtLetter = (TextView) dialog.findViewById(R.id.spTxtLetter);
		TextView txtSmart = (TextView) dialog.findViewById(R.id.spTxtSmart);
		TextView txtTemplate = (TextView) dialog.findViewById(R.id.spTxtTemplate);
		TextView txtCoin = (TextView) dialog.findViewById(R.id.spTxtCoin);
		TextView txtTimeAdd = (TextView) dialog.findViewById(R.id.spTxtTimeAdd);
		TextView txtBomb = (TextView) dialog.findViewById(R.id.spTxtBomb);
		TextView txtSheep = (TextView) dialog.findViewById(R.id.spTxtSheep);
		TextView txtBaloon = (TextView) dialog.findViewById(R.id.spTxtBaloon);
		
		//best score for the selected difficulty
		txtBest.setText(getString(R.string.best_score) + ":\n" + getString(R.string.best_time) + ":");
		// Also reloads bestTime and bestScore for the selected difficulty as a side effect.
		txtBestScore.setText(getBestScore(bestDifficulty));
		
		txtTime.setText(bingo.getTimeString());
		txtTimer.setText(difficulty.getTimer() + " " + getString(R.string.sec));

		if (difficulty.isShowLetters())
			txtLetter.setText(getString(R.string.yes));
		else
			txtLetter.setText(getString(R.string.no));
		if (difficulty.isSmartChip())
			txtSmart.setText(getString(R.string.yes));
		else
			txtSmart.setText(getString(R.string.no));
		if (difficulty.isShowHidden())
			txtTemplate.setText(getString(R.string.yes));
		else
			txtTemplate.setText(getString(R.string.no));
		
		// Item counts by kind as passed to getCountItems: 2 coins, 1 extra time, 3 bombs, 4 sheep,
		// 5 balloons.
		txtCoin.setText("x" + difficulty.getCountItems(2));
		txtTimeAdd.setText("x" + difficulty.getCountItems(1));
		txtBomb.setText("x" + difficulty.getCountItems(3));
		txtSheep.setText("x" + difficulty.getCountItems(4));
		txtBaloon.setText("x" + difficulty.getCountItems(5));
	}
	
	/**
	 * Returns the record as score over time, or two dashes each on its own line when none is
	 * stored. For example, a stored score of 120 shows 120 on the first line and the time as mm:ss
	 * on the second, formatted in UTC so the local time zone does not shift it.
	 */
	private String getBestScore(int difficultySelected){
		String txt = "--\n--"; 
		// Reset first so that with no database the comparison in getResultScore treats any
		// finished game as beating the record.
		bestTime = -1; bestScore = -1;
		
		if (scoreSpDB != null){
			SinglePlayer sp = scoreSpDB.getBestTimeScore(levelPosition+1, stagePosition+1, difficultySelected);
			bestTime = sp.getTime();
			bestScore = sp.getScore();
			if (bestTime > -1 || bestScore > -1)
				txt = bestScore + "\n" + Datetime.getDateTime(bestTime, "mm:ss", "UTC");
		}
		
		return txt;
	}
	
	/**
	 * Uses as thumb the icon matching the difficulty, where progress 0..4 selects icon_1..icon_5,
	 * and places it along the bar.
	 */
	private void setThumbDrawable(SeekBar sb){
        int icon;	
	    switch (sb.getProgress()+1){
	    	case 1: icon = R.drawable.icon_1; break;
	        case 2: icon = R.drawable.icon_2; break;
	        case 3: icon = R.drawable.icon_3; break;
	        case 4: icon = R.drawable.icon_4; break;
	        case 5: icon = R.drawable.icon_5; break;
	        default: icon = R.drawable.icon_1;
	        }
	    Rect bounds = sb.getProgressDrawable().getBounds();
		// The cast comes before the division so it is not integer division; for example progress 2
		// of max 4 on a 400 px bar puts the thumb at x 200.
		float progressPosX = (float) sb.getProgress() / sb.getMax() * bounds.width();
        int thumbX = (int) progressPosX;
        Drawable img = getResources().getDrawable(icon);
        img.setBounds(thumbX, 0, thumbX + img.getIntrinsicWidth(), img.getIntrinsicHeight());
        sb.setThumb(img);
	}
	
	private void showDialogStart() {
		Dialog dialog = new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_sp_start);
		dialog.setTitle(stageName);
		dialog.setCancelable(false);
		showingDialog = true;
		
		//existe un record guardado?
		bestDifficulty = 1;
		if (scoreSpDB != null)
			bestDifficulty = scoreSpDB.getBestDifficulty(levelPosition+1, stagePosition+1);

		//get best Score y object for the selected best difficulty
		getBestScore(bestDifficulty);
		createObjects(bestDifficulty);

		SeekBar sb = (SeekBar) dialog.findViewById(R.id.spSlider);
		// Slider values 0..4 map to difficulties 1..5.
		sb.setMax(4);
		// Progress is set before the listener is attached, so this first setting does not rebuild
		// the game a second time.
		sb.setProgress(bingoSetting.getDifficultyLevel()-1);
		setThumbDrawable(sb);
		setSummaryStart(dialog);
		
		//actualizar descripcion de slider
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// For example, progress 3 selects difficulty 4; createObjects rebuilds the game
				// and sets bestDifficulty, and setSummaryStart then reloads that difficulty's
				// record.
				int difficultySelected = progress + 1;
				//create objects and get best score
				createObjects(difficultySelected);
				//actualizar resumen
				setThumbDrawable(seekBar);
				setSummaryStart(dialog);
			}
		});
		
		//boton informacion
		Button buttonInfo = (Button) dialog.findViewById(R.id.btnSpInfo);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showDialogInfo();
            }
		});
		
		//boton aceptar
		Button buttonAccept = (Button) dialog.findViewById(R.id.btnSpAccept);
		buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            	showingDialog = false;
            	// drawStage starts the timers now because showingDialog has just been cleared.
            	drawStage();
            }
		});

		//boton cancelar
		Button buttonCancel = (Button) dialog.findViewById(R.id.btnSpCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
               showingDialog = false;
               screen--;
               drawScreen();
            }
		});
		
		//mostrar dialogo
		dialog.show();
	}

	private void showDialogInfo() {
		Dialog dialog = new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_sp_info);
		dialog.setTitle(R.string.sp_info_title);
		dialog.setCancelable(true);
		
		//boton aceptar
		Button buttonAccept = (Button) dialog.findViewById(R.id.btnSpInfoAccept);
		buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
		});
		
		//mostrar dialogo
		dialog.show();
	}

	/**
	 * Builds the result text and, as side effects, sets the result image, plays the matching sound
	 * and, on a record, stores time and score for this level, card and difficulty. For example,
	 * with no stored record bestScore is -1, so any finished card with a score of 0 or more counts
	 * as a record.
	 */
	private String getResultScore(Dialog dialog){
		String txt = "";
		ImageView img = (ImageView) dialog.findViewById(R.id.spImageRecord);

		if (bingo.getCard(0).hasBingo()){
			txt = getString(R.string.sp_result_mask) + "\n";
			if (bingo.getScore() > bestScore || bingo.getTime() > bestTime){
				txt += getString(R.string.record) + "\n";
				//get resouce id
				img.setBackgroundResource(R.drawable.trophy_64);
				//play sound ok
				BingoApplication.getAudio().playEffect(R.raw.win);
				//set best score
				if (scoreSpDB != null) 
					scoreSpDB.setTimeScore(levelPosition+1, stagePosition+1, bestDifficulty, bingo.getTime(), bingo.getScore(), 0);
			}
			else {
				txt += getString(R.string.no_record) + "\n";
				//get resouce id	
				img.setBackgroundResource(R.drawable.baloon_64);
				//play sound baloon
				BingoApplication.getAudio().playEffect(R.raw.party_horn);
			}
			txt +=	"\n" + getString(R.string.score) + ": " + bingo.getScore() + "\n" + getString(R.string.time) + ": " +
					Datetime.getDateTime(bingo.getTime(), "mm:ss", "UTC");
		}
		else {
			// Without a completed card the game ended either on time or on balls; the message says
			// which.
			if (bingo.getTime() <= 0) txt = getString(R.string.sp_result_time);
			else txt = getString(R.string.sp_result_balls);
			
			txt += "\n" + getString(R.string.lose);
			//get resouce id	
			img.setBackgroundResource(R.drawable.sheep_256);
			//play sound lose
			BingoApplication.getAudio().playEffect(R.raw.sheep_1);
		}
		
		return txt;
	}

	/**
	 * Reached from the game timer's end Runnable; it is not cancelable, so only Close or Retry
	 * leaves it.
	 */
	private void showDialogEnd() {
		Dialog dialog = new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_sp_end);
		dialog.setTitle(getString(R.string.sp_result));
		dialog.setCancelable(false);
		showingDialog = true;
		
		TextView txtBest = (TextView) dialog.findViewById(R.id.spTxtResult);
		//get result (is a mask?, is a record?
		txtBest.setText(getResultScore(dialog));
		
		//boton cerrar
		Button buttonClose = (Button) dialog.findViewById(R.id.btnSpClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               //mostrar anuncio
            	displayInterstitial();
            	// Close returns to the card list after the interstitial; Retry stays on the game
            	// screen.
            	releaseResources();
            	dialog.dismiss();
            	showingDialog = false;
            	screen--;
            	drawScreen();
            }
		});

		//boton reintentar
		Button buttonTry = (Button) dialog.findViewById(R.id.btnSpTry);
		buttonTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               releaseResources();
               dialog.dismiss();
               showingDialog = false;
               
               //recreate object
               createObjects(bestDifficulty);
               // A record just stored is the best the replay has to beat.
               getBestScore(bestDifficulty);
               // showingDialog is already false, so drawStage starts a fresh pair of timers for
               // the new game.
               drawStage();
            }
		});
		
		//mostrar dialogo
		dialog.show();
	}
	
	//GUARDAR ESTADO DE LAS VARIABLES
	@Override
	protected void onSaveInstanceState(Bundle state) {
		// Stops the timers before saving; when the activity comes back, drawStage in onResume
		// starts new ones unless a dialog is open.
		releaseTimer();

		//variables globales
		state.putInt("screen", screen);
		state.putInt("levelPosition", levelPosition);
		state.putInt("stagePosition", stagePosition);
		state.putInt("bestDifficulty", bestDifficulty);
		state.putString("stageName", stageName);

		// The game objects exist and are needed only on the game screen, and they are stored as
		// Serializable values.
		if (screen == 2){
			state.putSerializable("bingo", bingo);
			state.putSerializable("bingoSetting", bingoSetting);
			state.putSerializable("difficulty", difficulty);
		}
		
		super.onSaveInstanceState(state);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// restoreObjects also runs from onCreate, so on recreation it reads the same values twice;
		// both runs happen before onResume redraws the screen.
		restoreObjects(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	private void restoreObjects(Bundle savedInstanceState){
		screen = savedInstanceState.getInt("screen", 0);
		levelPosition = savedInstanceState.getInt("levelPosition", 0);
		stagePosition = savedInstanceState.getInt("stagePosition", 0);
		// Defaults to 1, the lowest difficulty, when no value was saved.
		bestDifficulty = savedInstanceState.getInt("bestDifficulty", 1);
		stageName = (String) savedInstanceState.get("stageName");
		
		// Only on the game screen were the game objects saved, so the other screens leave them
		// unset and rebuild what they show in drawScreen.
		if (screen == 2){
			bingo = (Bingo) savedInstanceState.getSerializable("bingo");
			bingoSetting = (BingoSetting) savedInstanceState.getSerializable("bingoSetting");
			difficulty = (Difficulty) savedInstanceState.getSerializable("difficulty");
		}
	}
}
