/*
 * Runs the multiplayer bingo screen. It reads the game, the player's cards and the settings from
 * the launching intent, builds a swipeable layout with the number panel, the player's card, the
 * other players' cards and a chat, and then runs a ten-second countdown. When the countdown ends,
 * two java.util.Timer loops start. The ball loop posts UI work to a main-thread Handler each
 * period, and the refresh loop polls the server every 5 seconds for game state, departed players
 * and new chat. Every server call is an AsyncTask whose background step calls a connectX method
 * that posts parameters to a PHP endpoint through Connection and reduces the reply to
 * Const.SUCCESSFUL or a message to show. Leaving by back, the exit button, onStop or a lost server
 * state all funnel into exitGame, which stops the timers and asks the server to close or leave the
 * game before the activity finishes.
 */
package com.GalviTix;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.GalviTix.model.Bingo;
import com.GalviTix.model.BingoSetting;
import com.GalviTix.model.Card;
import com.GalviTix.model.Chat;
import com.GalviTix.model.Const;
import com.GalviTix.model.SinglePlayer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import solralin.android.common.Preferences;
import solralin.android.views.CustomToast;

/**
 * Activity que cuida de darle color y funcionalidad al juego Multi-player
 */
public class GameOnlineActivity extends ListActivity {
	/**
	 * Built once in showAd and reused for all four banner views; the interstitial gets its own
	 * request.
	 */
	private AdRequest adRequest = null;
	/**
	 * One banner per layout page, looked up and loaded in showAd after the layout exists.
	 */
	private AdView adViewPanel = null;
	private AdView adViewCard = null;
	private AdView adViewUsers = null;
	private AdView adViewChat = null;
    /**
     * Compared with each chat author's name in showChatMessages so the player's own messages are
     * labelled with R.string.me; also prefixed to the line/bingo winners text after a successful
     * claim.
     */
    private String username = SinglePlayer.EMPTY_USER;
    /**
     * Sent to the server when leaving, claiming a line or bingo, and sending chat.
     */
    private int idUser = 0;
    /**
     * Server-side game code, passed as a string to every endpoint that needs the game.
     */
    private String idGame = "0";
    private String gameName = "0";
	/**
	 * Periodic server poll; created by resumeTimerRefreshDataGame and cancelled and nulled by
	 * releaseTimerRefreshDataGame, so a null value means polling is stopped.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;
	/**
	 * Ten-second pre-game countdown; releaseTimers cancels it so its onFinish cannot start the
	 * ball and poll timers after the player has left.
	 */
	private CountDownTimer countDownTimer = null;
	/**
	 * True for the player who runs the game: only then does the countdown push the PLAY state, do
	 * refresh replies trigger updateUsersLeave, and does leaving close the game through
	 * exitGame.php instead of userExitGame.php.
	 */
	private boolean admin = false;
    /**
     * Card type (75 or 90), seconds between balls, chip help and sound, and letter display, all
     * read throughout the timers and UI.
     */
    private BingoSetting bingoSetting = null;
    private Bingo bingo = null;
    /**
     * Strip of recent balls redrawn by Utils.showLastBalls on each ball step.
     */
    private LinearLayout tableLastBalls = null;
    private TableLayout tableLayout = null;
    /**
     * Single listener attached to nearly every view in the layout; it is constructed with the
     * ViewFlipper, and both card adapters receive it too.
     */
    private CardSquareTouchListener cardSquareTouchListener = null;
    /**
     * Ball-step timer; like timer, it is null whenever stopped, which lets the release methods be
     * called any number of times.
     */
    private Timer timerBingo = null;
    private TimerTask timerTaskBingo = null;
    /**
     * Counts refresh replies that carried a departed-users list, for the admin only; on the second
     * such reply updateUsersLeave runs and the count resets to 0.
     */
    private int timesReceived = 0;
    /**
     * Set while a refresh AsyncTask is in flight so overlapping polls, including the extra one
     * after sending chat, are dropped instead of queued.
     */
    private boolean refreshingDataGame = false;
    /**
     * Game states the client still accepts from polling: PLAY and PAUSE during play, replaced by
     * FINISHED alone in exitGame so later replies no longer reach the in-game branch.
     */
    private List<String> waitingState = new ArrayList<String>();
	/**
	 * Sent with every refresh request; showChatMessages sets it to the id of each message it
	 * receives, leaving the last one's id.
	 */
	private int idChat = 0;
	/**
	 * Makes showAd do its work only on the first call.
	 */
	private boolean adLoaded = false;
	private InterstitialAd interstitial = null;
	
	

	/**
	 * Rows backing the chat list; each map holds the three display keys from fromChat plus the
	 * message id under "id".
	 */
	private List<HashMap<String,String>> listaChat = new ArrayList<HashMap<String,String>>();
	/**
	 * Column names asked of the "chat" reply node; connectRefreshDataGame reads item[0..3] by
	 * position, so the order id, name, msg, datetime must match that parsing.
	 */
	private String[] fieldsChat = {"id","name","msg","datetime"};
	/**
	 * fromChat and toChat pair by index for SimpleAdapter: Name goes to chat_name, Time to
	 * chat_datetime and Mensaje to chat_msg.
	 */
	private String[] fromChat = { "Name","Time","Mensaje"};
	private int[] toChat = { R.id.chat_name,R.id.chat_datetime,R.id.chat_msg};
	

    @Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Volume keys control the music stream while this screen is in front.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
  		// A recreated instance closes at once, because all game data is taken only from the launch
  		// intent extras and nothing is saved in or restored from the bundle.
  		if(savedInstanceState != null) finish();
  		else {
			// obtengo el intent 
			Intent intent = getIntent();
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					username = bundle.getString("username");
					idUser = bundle.getInt("idUser");
					idGame = bundle.getString("idGame");
					gameName = bundle.getString("gameName");
					admin = bundle.getBoolean("admin");
					// Settings and the game state arrive as Serializable extras; bingo stays null
					// if there was no intent or no extras, which the check below turns into an
					// error toast and finish.
					bingoSetting = (BingoSetting) bundle.getSerializable("bingoSetting");				
					bingo = (Bingo) bundle.getSerializable("bingo");				
					int colorIndex = bundle.getInt("colorCard");
					// Card 0 is the player's own card (mCheckMyCard treats it so), and it gets the
					// colour chosen before launch.
					bingo.getCard(0).setColorIndex(colorIndex);
					// With automatic speech on, the speech rate is computed from the card type and
					// the seconds per ball.
					if (BingoApplication.getTtsAuto()==Const.LANG_TTS_AUTO_ON) {
						float speechRate = BingoApplication.getSpeechRateAuto(bingoSetting.getTypeOfCard(),bingoSetting.getTimer());
						BingoApplication.getAudio().setTTSSpeechRate(speechRate);
					}
				}
			}

			if (bingo == null) {
					CustomToast.getInstanceHide().setTitle(getString(R.string.error_setting_game)).show();
					finish();
			}
			else {
				// startGame must run first: it inflates the layout that showAd and the countdown's
				// findViewById calls depend on.
				startGame(idGame,gameName);
		    	BingoApplication.showDialogToast(this,getString(R.string.multiple_screens),getString(R.string.help_swipe),R.drawable.swipe_260);
				showAd();

    			// Cuenta atrás
    			countDownTimer = new CountDownTimer(10000,1000) {
    		   	     public void onTick(long millisUntilFinished) {
    		   	    	 // Every tick with under five seconds left starts a separate
    		   	    	 // updateStateGame task for an admin, so the PLAY state is sent several
    		   	    	 // times.
    		   	    	 if (admin && millisUntilFinished<5000) updateStateGame(idGame,Const.GAME_STATE_PLAY); //Pasar estado a EN PLAY
    		   	    	int idGfx = 0;
    		   	    	int sound = R.raw.toc;
    		   	    	// Picks the digit image from the whole second remaining, e.g. 4500 ms left
    		   	    	// shows icon_4 with the toc sound, and 1500 ms left shows icon_1 with
    		   	    	// shot_2 instead.
    		   	    	if (millisUntilFinished < 6000) {
            		   	    	if (millisUntilFinished >= 5000) idGfx = R.drawable.icon_5;
            		   	    	if (millisUntilFinished < 5000 && millisUntilFinished >= 4000) idGfx = R.drawable.icon_4;
            		   	    	if (millisUntilFinished < 4000 && millisUntilFinished >= 3000) idGfx = R.drawable.icon_3;
            		   	    	if (millisUntilFinished < 3000 && millisUntilFinished >= 2000) idGfx = R.drawable.icon_2;
            		   	    	if (millisUntilFinished < 2000 && millisUntilFinished >= 1000) {
            		   	    		idGfx = R.drawable.icon_1;
            		   	    		sound = R.raw.shot_2;
            		   	    	}
    		   	    	}
    		   	    	
    		   	    	if (idGfx != 0) {
    		   	    		// A fresh image is added to the card page on each tick and faded out
    		   	    		// over one second; the listener then sets it to GONE, but the view
    		   	    		// stays in the layout.
    		   	    		final ImageView imageAnimated = new ImageView(getApplicationContext());
        		   	    	imageAnimated.setBackgroundResource(idGfx);
        		   	    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        		   	    	layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        		   	    	imageAnimated.bringToFront();
        		   	    	RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.flipper_multiplayer_card);
        		   	    	relativeLayout.addView(imageAnimated,layoutParams);
        		   			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.0f);
        		   	    	alphaAnimation.setDuration(1000);
        		   	    	alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
    									@Override
    									public void onAnimationStart(Animation animation) {}
    									@Override
    									public void onAnimationRepeat(Animation animation) {}
    									@Override
    									public void onAnimationEnd(Animation animation) {
    										// indico que la animación termino
    										imageAnimated.setVisibility(View.GONE);
    									}
        		   	    	});
        		   	     	imageAnimated.startAnimation(alphaAnimation);
        		   	     	BingoApplication.getAudio().playEffect(sound);
    		   	    	}
    		   	     }

    		   	     // The ball timer starts first, then polling with the card type as a string
    		   	     // and a 5000 ms first delay and interval.
    		   	     public void onFinish() {
   		   	    	 // Comienza timer
   		   	    	 resumeTimerBingo();
   		   	    	 // Comienza mini-timer para refrescar el estado del juego
   		   	    	 resumeTimerRefreshDataGame(idGame,String.valueOf(bingoSetting.getTypeOfCard()),5000);
    		   	     }
    		  }.start();

			}
  		}
  	}
  

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Redraws the number panel from the current bingo state when a configuration change reaches
      // this activity.
      Utils.drawPanel(getApplicationContext(), tableLayout, cardSquareTouchListener, bingo);
    }

    
 	@Override
	protected void onStop() {
		// Going to the background ends the session: timers stop and the server is told the player
		// left (or, for an admin, that the game closed).
		releaseTimers();
		exitGame(idGame,idUser,String.valueOf(bingo.getTypeOfCard()));
		super.onStop();
	}	
  	
	@Override
    protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of closing the screen directly.
		showDialogExitGame(idGame,String.valueOf(bingo.getTypeOfCard()));
	}
	
	
	  // Invoke displayInterstitial() when you are ready to display an interstitial.
	  public void displayInterstitial() {
	    // If the interstitial has not finished loading, the user leaves without seeing one.
	    if (interstitial != null && interstitial.isLoaded()) {
	      interstitial.show();
	    }
	  }	
	
	/**
	 * The Handler is created on the main thread during onCreate, so the posted Runnable runs after
	 * onCreate returns, with the layout already set by startGame.
	 */
	private void showAd() {
	if (! adLoaded) { 
		adLoaded = true;
		Handler mHandler = new Handler();
		Runnable mShowAd = new Runnable() {
			public void run() {
		    	adRequest = Utils.getAdRequest();
		        adViewPanel = (AdView)findViewById(R.id.mp_ad_panel);
		        adViewCard = (AdView)findViewById(R.id.mp_ad_card);
		        adViewUsers = (AdView)findViewById(R.id.mp_ad_users);
		        adViewChat = (AdView)findViewById(R.id.mp_ad_chat);
		        adViewPanel.loadAd(adRequest);
		        adViewCard.loadAd(adRequest);
		        adViewUsers.loadAd(adRequest);
		        adViewChat.loadAd(adRequest);
		        
			    interstitial = new InterstitialAd(GameOnlineActivity.this);
			    interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			    interstitial.loadAd(Utils.getAdRequest());
			    
			}
	     };
	     
	     // The posted Runnable holds all the ad work; the adLoaded check above stops a second call
	     // from posting it again.
	     mHandler.post(mShowAd);
	}
	}


	/** Comienza Juego Multi-player, extracción de Balotas from SERVER  
	 * @param idGame Código del Juego Multi-player
	 * @param gameName Nombre de Juego Multi-Player
	 */
	private void startGame(String idGame, String gameName) {
		// Chat starts empty with idChat at 0 for each new game.
		listaChat.clear();
		idChat=0;
		waitingState.clear();
		// Polling replies are accepted only while the client waits for PLAY or PAUSE; exitGame
		// swaps these out.
		waitingState.add(Const.GAME_STATE_PLAY);
		waitingState.add(Const.GAME_STATE_PAUSE);
		// Every later findViewById in this class relies on ids from this layout.
		setContentView(R.layout.activity_multi_player);
        ViewFlipper flipper = (ViewFlipper)findViewById(R.id.flipper_multiplayer);
        LinearLayout linearPanel = (LinearLayout)findViewById(R.id.flipper_multiplayer_panel);
        RelativeLayout linearCard = (RelativeLayout)findViewById(R.id.flipper_multiplayer_card);
        LinearLayout linearUsers = (LinearLayout)findViewById(R.id.flipper_multiplayer_users);
        LinearLayout linearChat = (LinearLayout)findViewById(R.id.flipper_multiplayer_chat);
        tableLayout = (TableLayout) findViewById(R.id.mp_tablePanel);
        ScrollView scrollview = (ScrollView) findViewById(R.id.mp_scrollview);
        ScrollView scroll = (ScrollView) findViewById(R.id.mp_scroll);
        LinearLayout scrollLinear = (LinearLayout) findViewById(R.id.mp_scroll_linear);
        ListView mlv = (ListView) findViewById(R.id.mp_listViewCard);
        ListView lv = getListView();
        ListView lvChat = (ListView) findViewById(R.id.mp_listViewChat);
        tableLastBalls = (LinearLayout) findViewById(R.id.mp_tableLastBalls);
        LinearLayout layoutLine = (LinearLayout) findViewById(R.id.mp_layoutLine);
        TextView txtLine = (TextView) findViewById(R.id.mp_txtLine);
        TextView txtBingo = (TextView) findViewById(R.id.mp_txtBingo);
        TextView txtName = (TextView) findViewById(R.id.mp_txtName);
        TextView txtTimer = (TextView) findViewById(R.id.mp_txtTimer);
        TextView txtUsers = (TextView) findViewById(R.id.mp_txtUsers);
        TextView txtStatus = (TextView) findViewById(R.id.mp_txtStatus);
        Button btnOrder = (Button) findViewById(R.id.mp_btnOrder);
        Button btnBack = (Button) findViewById(R.id.mp_btnBack);
        final Button btnLine = (Button) findViewById(R.id.mp_btnLine);
        final Button btnBingo = (Button) findViewById(R.id.mp_btnBingo);
        final EditText editChat = (EditText) findViewById(R.id.mp_editChat);
        final EditText editChatCard = (EditText) findViewById(R.id.mp_editChatCard);
        final Button btnChat = (Button) findViewById(R.id.mp_btnChat);
        final Button btnChatCard = (Button) findViewById(R.id.mp_btnChatCard);
        
        	// Default view
       	    flipper.setDisplayedChild(1);
        	
            // One listener instance serves every view below and both card adapters, so it shares
            // its state across all pages.
            cardSquareTouchListener = new CardSquareTouchListener(getApplicationContext(), flipper);
            lv.setOnTouchListener(cardSquareTouchListener);
            mlv.setOnTouchListener(cardSquareTouchListener);
            lvChat.setOnTouchListener(cardSquareTouchListener);
            tableLastBalls.setOnTouchListener(cardSquareTouchListener);
            tableLayout.setOnTouchListener(cardSquareTouchListener);
            scrollview.setOnTouchListener(cardSquareTouchListener);
            scroll.setOnTouchListener(cardSquareTouchListener);
            scrollLinear.setOnTouchListener(cardSquareTouchListener);
            linearPanel.setOnTouchListener(cardSquareTouchListener);
            linearCard.setOnTouchListener(cardSquareTouchListener);
            linearUsers.setOnTouchListener(cardSquareTouchListener);
            linearChat.setOnTouchListener(cardSquareTouchListener);
            txtLine.setOnTouchListener(cardSquareTouchListener);
            txtBingo.setOnTouchListener(cardSquareTouchListener);
            txtName.setOnTouchListener(cardSquareTouchListener);
            txtTimer.setOnTouchListener(cardSquareTouchListener);
            txtUsers.setOnTouchListener(cardSquareTouchListener);
            txtStatus.setOnTouchListener(cardSquareTouchListener);
            // The status starts as running; mUpdateState and updateStateGame later replace the
            // text with finished or error.
            txtStatus.setText(getString(R.string.status_game) + " (" + getString(R.string.status_game_running) + ")");
            txtName.setText(gameName);
            // Shows the seconds between balls, the same value used as the ball timer period.
            txtTimer.setText(String.valueOf(bingoSetting.getTimer()));
            // Initial player count: the number of cards in the users list, later compared with the
            // server's joined count to detect departures.
            txtUsers.setText(String.valueOf(bingo.getCardsUsers().size()));
            // 75-ball games hide the line row; any other card type shows it.
            if (bingoSetting.getTypeOfCard() == 75) layoutLine.setVisibility(View.GONE);
            else layoutLine.setVisibility(View.VISIBLE);
            
            // Chat
            btnChat.setOnClickListener(new View.OnClickListener() {
                // Both chat inputs and buttons stay disabled until AsyncTaskConnectUserSendMsg
                // finishes; a message that is empty after trimming is ignored and sends nothing.
                public void onClick(View arg0) {
                	String msg = editChat.getText().toString().trim();
                	if(msg.trim().length() > 0 ){
                		btnChat.setEnabled(false);
                		editChat.setEnabled(false);
                		userSendMsg(idUser,idGame,msg);
                	}
                }
            });
            
            // Chat of card
            btnChatCard.setOnClickListener(new View.OnClickListener() {
                // The card page has its own input box, but it goes through the same send path, and
                // completion re-enables and clears both inputs.
                public void onClick(View arg0) {
                	String msg = editChatCard.getText().toString().trim();
                	if(msg.trim().length() > 0 ){
                		btnChatCard.setEnabled(false);
                		editChatCard.setEnabled(false);
                		userSendMsg(idUser,idGame,msg);
                	}
                }
            });
            
            // Order
        	btnOrder.setOnClickListener(new View.OnClickListener() {
      			@Override
       			public void onClick(View arg0) {
       				// Muestro el dialogo con todo el orden de las balotas
        			showDialogOrder();
    			}
        	});
        	
            // Out
        	btnBack.setOnClickListener(new View.OnClickListener() {
      			@Override
       			public void onClick(View arg0) {
        	        // The card type is read at click time and passed on so the leave request names
        	        // the game type.
        	        String typeGame = String.valueOf(bingo.getTypeOfCard());
        			showDialogExitGame(idGame,typeGame);
    			}
        	});
        	
        	// Line
        	btnLine.setOnClickListener(new View.OnClickListener() {
      			@Override
       			public void onClick(View arg0) {
      				// The button is hidden before the request so it cannot be pressed twice; if
      				// the server rejects the claim, onPostExecute shows it again.
      				btnLine.setVisibility(View.GONE);
        			updateLineBingo(idUser,"L");
    			}
        	});
        	
        	// Bingo
        	btnBingo.setOnClickListener(new View.OnClickListener() {
      			@Override
       			public void onClick(View arg0) {
      				// Same pattern as the line claim, sending "B" for bingo instead of "L".
      				btnBingo.setVisibility(View.GONE);
        			updateLineBingo(idUser,"B");
    			}
        	});
        	
        	bingo.setBtnLine(btnLine);
        	bingo.setBtnBingo(btnBingo);
        	
        	// Draws the number panel into tableLayout; mRefreshUI later finds its cells by ball
        	// number.
        	Utils.drawPanel(getApplicationContext(), tableLayout, cardSquareTouchListener, bingo);
        	
            // Both card lists show one card per row.
            int cols = 1;
            // Cartones
			CardAdapter cardAdapter = new CardAdapter(getApplicationContext(),cols,bingo.getCards(),bingo);
			// Only the player's own card list gets a click listener, built from the chip help and
			// chip sound settings; the users list below gets none.
			CardSquareClickListener cardSquareClickListener = new CardSquareClickListener(getApplicationContext(),bingoSetting.isHelpChip(),bingoSetting.getSoundChip(),null);
			cardAdapter.setCardSquareClickListener(cardSquareClickListener);
			cardAdapter.setCardSquareTouchListener(cardSquareTouchListener);
	        mlv.setAdapter(cardAdapter);
	        mlv.setOnItemClickListener(null);
	        // The transparent selector keeps rows from highlighting when tapped.
	        mlv.setSelector(new ColorDrawable(0x00000000)); // remove coloring rows on click, 0 trasparente (default selector android) 
	        mlv.setOnTouchListener(cardSquareTouchListener);

	        
            // Usuarios
			CardAdapter cardAdapterUsers = new CardAdapter(getApplicationContext(),cols,bingo.getCardsUsers(),bingo);
			cardAdapterUsers.setCardSquareClickListener(null);
			cardAdapterUsers.setCardSquareTouchListener(cardSquareTouchListener);
	        lv.setAdapter(cardAdapterUsers);
	        lv.setOnItemClickListener(null);
	        lv.setOnTouchListener(cardSquareTouchListener);
	        lv.setSelector( new ColorDrawable(0x00000000)); // remove coloring rows on click, 0 trasparente (default selector android)
	}
	

	
	/**
	 * Stops the countdown, the ball timer and the poll timer; called from onStop and again from
	 * exitGame, which is harmless because each release checks for null.
	 */
	private void releaseTimers(){
		if (countDownTimer != null) countDownTimer.cancel(); // a count-down left running would start the timers after leaving
		releaseTimerBingo();
		releaseTimerRefreshDataGame();
	}
	
	/** Detiene timer of extraction of bingo-balls */
	private void releaseTimerBingo(){
        // cancel stops future runs and purge drops cancelled tasks from the queue; nulling the
        // field marks the timer as stopped.
        if(timerBingo != null) {
            timerBingo.cancel();
            timerBingo.purge();
            timerBingo = null;
        }
        if(timerTaskBingo != null) {
        	timerTaskBingo.cancel();
        	timerTaskBingo = null;
        }
	}
	
    /** Resume timer, extraction of bingo-balls */
    private void resumeTimerBingo(){
        // The Handler binds to the calling thread; this method runs from the countdown's onFinish
        // on the main thread, so every posted Runnable below touches views on that thread.
        final Handler mHandler = new Handler();
    	// Stops any earlier ball timer so only one runs at a time.
    	releaseTimerBingo();
    	final Runnable mPlaySoundNumber = new Runnable() {
    		public void run() {
       		 // The sound name is built from the ball number, e.g. ball 42 plays "track42"; 0 means
       		 // no ball yet and plays nothing.
       		 int ball = bingo.getLastBall();
       		 if (ball > 0) BingoApplication.play("track"+ball);
    	     }
    	};

    	final Runnable mPlaySoundLetter = new Runnable() {
    		public void run() {
         		 int ball = bingo.getLastBall();
         		 // The letter is played only for 75-ball cards with letters shown, lower-cased
         		 // with the English locale so the resource name does not vary with the device
         		 // language.
         		 if (ball > 0 && bingoSetting.getTypeOfCard() == 75 && bingoSetting.isShowLetters()) BingoApplication.play(bingo.getLetter75(ball).toLowerCase(Locale.ENGLISH));
    	     }
    	};
    	
    	final Runnable mRefreshBalls = new Runnable() {
    		public void run() {
    			// refresco chips de los otros usuarios multiplayer
    			bingo.putChipsCards(bingo.getCardsUsers());
    			checkLineBingo(bingo.getCardsUsers());
    			CardAdapter cardAdapterUsers = ((CardAdapter)getListView().getAdapter());
    			// Refresco los cartones de los usuarios y las últimas balotas
    			cardAdapterUsers.refresh();
   				Utils.showLastBalls(getApplicationContext(),tableLastBalls,bingo,bingoSetting);
    	     }
    	}; 

    	final Runnable mRefreshUI = new Runnable() {
    		public void run() {
    			// Marcar última balota extraida
    			int ball = bingo.getLastBall(); 
    			// Panel cells use the ball number as their view id, so findViewById(ball) returns
    			// the cell for that number; the last three balls are coloured yellow, green and
    			// orange, newest first.
    			if (ball > 0) ((Cell)findViewById(ball)).setBackgroundResource(R.drawable.squareyellow);
    			// Marcar anterior balota extraida
    			ball = bingo.getPenultimate(); 
    			if (ball > 0) ((Cell)findViewById(ball)).setBackgroundResource(R.drawable.squaregreen);
    			// Marcar anteultima balota extraida
    			ball = bingo.getAntepenultimate(); 
    			if (ball > 0) ((Cell)findViewById(ball)).setBackgroundResource(R.drawable.squareorange);
    		}
    	};

    	final Runnable mCheckMyCard = new Runnable() {
    		public void run() {
    			// Checks whether the users list holds an entry named as the player's card that has
    			// bingo while the player's own card 0 has not sung it, and if so shows a reminder
    			// toast.
    			Card myCard = bingo.getCard(0);
    			boolean checkMyCard = false;
    	        for(Card card: bingo.getCardsUsers()) {
    	        	if (card.getName().equals(getString(R.string.your_card)) && card.hasBingo()) checkMyCard = true;
    	        }
    			if (checkMyCard && ! myCard.isBingoSung()) {
    	   	    	CustomToast.getInstanceHide().setTitle(getString(R.string.check_my_card)).show();
    			}
    	     }
    	};

    	// The Timer cannot cancel itself from the Handler's thread safely mid-run, so release is
    	// posted like the rest of the UI work.
    	final Runnable mReleaseTimer = new Runnable() {
    		public void run() {
		       	 releaseTimerBingo();
    	     }
    	};
    	
    	final Runnable mUpdateState = new Runnable() {
    		public void run() {
    			TextView txtStatus = (TextView) findViewById(R.id.mp_txtStatus);
    			txtStatus.setText(getString(R.string.status_game) + " (" + getString(R.string.status_game_finished) + ")");
    	   	    CustomToast.getInstanceHide().setTitle(getString(R.string.game_finished)).show();
    	     }
    	};
    	
		// Runs on the Timer thread and only decides what to post: while no bingo has been sung and
		// getBallMP() is above 0, it posts one ball step; otherwise it stops the timer, marks the
		// game finished and checks the player's card 5 s later.
		timerTaskBingo = new TimerTask() {
		    public void run() {
		    	if (! bingo.isBingoSung() && bingo.getBallMP() > 0) {
		    		mHandler.post(mRefreshUI);
		    		mHandler.post(mRefreshBalls);
		    		mHandler.post(mPlaySoundLetter);
		    		mHandler.postDelayed(mPlaySoundNumber,300); // Se le dá tiempo a leer la predicción
		    	}
		    	else { // verificar cartón de usuario
		        	// The end-of-game branch can run more than once before the posted release
		        	// stops the timer, so its toasts may repeat.
		        	mHandler.post(mReleaseTimer);
    		    	mHandler.postDelayed(mCheckMyCard,5000);
		        	mHandler.post(mUpdateState);		    		
		    	}
		    }	    
		};
		
		timerBingo = new Timer();
		// Starts at once and repeats every timer seconds, e.g. a setting of 4 gives a ball step
		// every 4000 ms.
		timerBingo.schedule(timerTaskBingo, 0, bingoSetting.getTimer()*1000); // tiempo de extracción entre número en seg
    }



	/** Verificar estado de los cartones para ver quienes completaron LINEA y/ó BINGO */
	private void checkLineBingo(List<Card> cards){
		// Detects the first line and first bingo of the game: once the matching sung flag is set,
		// no card is tested for that prize again.
		boolean foundLine = false;
		boolean foundBingo = false;
		String lineNames = "",bingoNames = "";
        for(Card card: cards) {
        	// LINEA
        	if (! bingo.isLineSung() && card.hasLine()){
       			foundLine = true;
        		// The player's own card only enables the claim button; the player must still claim
        		// it, while other players' cards are marked sung and their names collected.
        		if (card.getName().equals(getString(R.string.your_card))) bingo.setLineEnable(true);
        		else {
        			card.setLineSung(true);
    				lineNames = lineNames + card.getName() + ", ";
        		}
        	}
        	// BINGO
        	if (! bingo.isBingoSung() && card.hasBingo()){
       			foundBingo = true;
        		if (card.getName().equals(getString(R.string.your_card))) bingo.setBingoEnable(true);
        		else {
        			card.setBingoSung(true);
    				bingoNames = bingoNames + card.getName() + ", ";
       			}
        	}
        }
		// The sung flags only change from false to true, so a prize found once stays taken.
		if (! bingo.isLineSung()) bingo.setLineSung(foundLine);
		if (! bingo.isBingoSung()) bingo.setBingoSung(foundBingo);
		// Cantando
        if (foundLine && lineNames.trim().length()>0) {
        	TextView txtLine = (TextView) findViewById(R.id.mp_txtLine);
        	// Cuts the trailing comma, e.g. "X, Y, " trims to "X, Y," (length 5), so
        	// substring(0,4) gives "X, Y", shown with a leading space.
        	String txt = " " + lineNames.substring(0,lineNames.trim().length()-1);
        	txtLine.setText(txt);

        	txt = getString(R.string.line_sung) + txt;
	    	CustomToast.getInstanceHide().setTitle(txt).show();
	    	BingoApplication.play("line");
        }
        // Bingueando
        if (foundBingo && bingoNames.trim().length()>0) {
        	TextView txtBingo = (TextView) findViewById(R.id.mp_txtBingo);
        	String txt = " " + bingoNames.substring(0,bingoNames.trim().length()-1);
        	txtBingo.setText(txt);

        	txt = getString(R.string.bingo_sung) + txt;
	    	CustomToast.getInstanceHide().setTitle(txt).show();
	    	BingoApplication.play("bingo");
        }
	}	
	
	
    /** Mostrar Diálogo con el orden de las balotas */
	private void showDialogOrder() {
		// A null or empty extraction order shows a toast instead of an empty dialog.
		String txt = bingo.getOrderExtractionTxt();
		if (txt == null || txt.equals("")) {
	    	CustomToast.getInstanceHide().setTitle(getString(R.string.order_empty)).show();
		}
		else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setCancelable(true);
			dialog.setTitle(R.string.menu_order);
			dialog.setMessage(txt);
			dialog.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog, int which) {			    	 	
		        	dialog.cancel();
			     }
			});
			dialog.show();
		}
	}
	
	
    /** Dialogo para ver si salir o no del Juego de Bingo, Salida Juego Multi-player
     * @param idGame Código del juego multi-player
     * @param typeGame Tipo de juego 75 o 90
     */
    private void showDialogExitGame(final String idGame, final String typeGame) {
    	// Yes shows the interstitial if loaded and then leaves; No and cancelling leave the game
    	// running.
    	new AlertDialog.Builder(this)
    	.setMessage(getString(R.string.exit_stage))
    	.setCancelable(true) 
    	.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int id) {
    			displayInterstitial();
        		exitGame(idGame,idUser,typeGame);
    	}
    	})
    	.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int id) {
    	}
    	})
    	.show();  	
    }
	

	
    /** Salida Juego Multi-player
     * @param idGame Código del juego multi-player
     * @param idUser Código del usuario multi-player
     * @param typeGame Tipo de juego 75 o 90
     */
	private void exitGame(String idGame, int idUser, String typeGame) {
		// Timers stop before the server request so no further ball steps or polls start while
		// leaving.
		releaseTimers();
 		waitingState.clear();
 		// After this, refresh replies fail the waiting-state test and go to the forced-exit branch
 		// unless the server reports FINISHED.
 		waitingState.add(Const.GAME_STATE_FINISHED); // FINALIZADO
 		// Both requests finish the activity when they complete, whatever the server replies.
 		if (admin) adminExitGame(idGame,typeGame);
 		else userExitGame(idGame,idUser,typeGame);
 	}
	
    /**
     * Same release pattern as releaseTimerBingo; safe to call when nothing is running because of
     * the null checks.
     */
    private void releaseTimerRefreshDataGame(){
    	// Destruyo recursos  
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
	
	/** mini-timer para refrescar información del juego online*/
	private void resumeTimerRefreshDataGame(final String idGame,final String type,final int milliseconds) {
    	// Any earlier poll timer is stopped so only one schedule exists; with 5000 ms the first
    	// poll runs 5 s after the start, then every 5 s.
    	releaseTimerRefreshDataGame();
        final Handler mHandler = new Handler();
        final Runnable mUpdateUsers = new Runnable() {
            public void run() {
      			refreshDataGame(idGame,type);
            }
        };
        
	   // Timer que refresca la información del juego desde el SERVER
        timerTask = new TimerTask() {
    	    public void run() {
    	        // The TimerTask only posts, so refreshDataGame and the AsyncTask it starts run on
    	        // the main thread.
    	        mHandler.post(mUpdateUsers);
    	    }	    
        };
    
        timer = new Timer();
        timer.schedule(timerTask, milliseconds, milliseconds); // tiempo de espera para inicio e intervalo de refresco
    }
	
    /** Obtener de un controller, info de juego */
	private void refreshDataGame(String idGame,String type) {
		// A poll is skipped, not delayed, when the previous one has not finished.
		if (! refreshingDataGame) {
			refreshingDataGame = true;
			new AsyncTaskConnectRefreshDataGame().execute(idGame,type);
		}
	}

	/**
	 * doInBackground fills listResult with keys state, joined, users and lchat as found, and
	 * onPostExecute reads them on the main thread.
	 */
	private class AsyncTaskConnectRefreshDataGame extends AsyncTask<String, Void, String> {
		private String idGame = null;
		private String type = null;
		HashMap<String, Object> listResult = new HashMap<String, Object>();

		@Override
		protected String doInBackground(String... valores) {
			idGame = valores[0];
			type = valores[1];
			return connectRefreshDataGame(idGame,listResult);
		}

		@Override
		protected void onPostExecute(String result) {
			String state = Const.GAME_STATE_UNKNOWN;
			// A reply without a state leaves GAME_STATE_UNKNOWN, which the branch below treats as
			// game not available.
			if (listResult.containsKey("state")) state = (String) listResult.get("state"); // capturar estado desde back-end
			if (result.equals(Const.SUCCESSFUL)) {
				// Si el juego ya está disponible y el usuario puede enrolar, refresco número de usuarios y jugadores que abandonaron 
	    		if ((waitingState.contains(Const.GAME_STATE_PAUSE) || waitingState.contains(Const.GAME_STATE_PLAY)) && (state.equals(Const.GAME_STATE_PAUSE) || state.equals(Const.GAME_STATE_PLAY))){
	    			// users is present only when the server listed departed players, so player
	    			// checks and the admin counter run only then.
	    			if (listResult.containsKey("users")) {
	    				if (admin) {
	    					timesReceived++;
	    					// cada 2do request (10 seg) intenta borrar de columna abandonos
	    					if (timesReceived > 1) {
	    						updateUsersLeave(idGame);
	    						timesReceived=0;
	    					}
	    				}
	    				// Refrescar usuarios
    	    	    	String joined = (String) listResult.get("joined");
    	    	    	String users = (String) listResult.get("users");
    	    	    	// users is a comma-separated list of departed player names, matched after
    	    	    	// trimming each entry against card names.
    	    	    	String[] arrayUsers = users.split(",");
    	    	    	TextView txtUsers = (TextView) findViewById(R.id.mp_txtUsers);
    	    	    	String currentUsersTxt = txtUsers.getText().toString(); // el que está en UI directamente
    	    	    	// Cards are removed only when the displayed count is numeric and larger
    	    	    	// than the server's joined count, e.g. showing 4 with joined 3 removes
    	    	    	// every card whose name is in users.
    	    	    	if (solralin.android.common.Utils.isNumber(currentUsersTxt)) {
        	    	    	int currentUsers = Integer.parseInt(currentUsersTxt);
        	    	    	int joinedUsers = Integer.parseInt(joined);
        	    	    	// jugadores que abandonaron el juego
        	    	    	if (currentUsers > joinedUsers) { // remover los ausentes del análisis
        	    	    		// Matches are collected first and removed in a second loop, so the
        	    	    		// users list is not modified while it is being iterated.
        	    	    		List<Card> cardsRemove = new ArrayList<Card>();
        			            for(Card card: bingo.getCardsUsers()) {
        			            	for(int i=0;i<arrayUsers.length;i++) {
        			            		if (card.getName().equals(arrayUsers[i].trim())) {
        			            			cardsRemove.add(card);
        			            		}
        			            	}
        			            }
        			            users = "";
        	    	    		int totalRemove = cardsRemove.size();
        	    	    		int cont = 0;
        			            // Builds a readable list: with three names it gives "X, Y and Z",
        			            // with two "X and Y", with one just "X".
        			            for(Card card: cardsRemove) {
        			            	cont++;
        			            	users = users + card.getName();
        			            	if (cont < totalRemove-1) users = users + ", ";
        			            	else if (cont < totalRemove) users = users + " " + getString(R.string.and) + " ";
        			            	bingo.getCardsUsers().remove(card); // remover referencias a ausentes
        			            }
        			            ListView lv = getListView();
        			            ((CardAdapter)lv.getAdapter()).refresh();
        			            txtUsers.setText(String.valueOf(bingo.getCardsUsers().size()));
        			            if (totalRemove>0) {
        			            	String usersLeave = users + " ";
        			            	// Picks the plural or singular message from the number of
        			            	// removed cards.
        			            	if (totalRemove > 1)usersLeave = usersLeave + getString(R.string.users_leave_game) + "";
        			            	else usersLeave = usersLeave + getString(R.string.user_leave_game);
    			            		CustomToast.getInstanceHide().setTitle(usersLeave).show();
        			            }
        			            
        			            // Si sólo queda 1 jugador, se cancela con mensaje a los 5 seg
        			            if (bingo.getCardsUsers().size() == 1) {
        			            	new CountDownTimer(5500,1000) {
        			            		public void onTick(long millisUntilFinished) {}
        			            		public void onFinish() {
        			    	    	    	CustomToast.getInstanceHide().setTitle(getString(R.string.error_few_users_game)).show();
        			    	    	    	exitGame(idGame,idUser,type);
        			            		}
        			            	}.start();
        			            }
                			}
    	    			}
        	    	}
    	    	
	    			// Refrescar chat
					if (listResult.containsKey("lchat")) {
						// The unchecked cast holds because connectRefreshDataGame stores only a
						// List<Chat> under "lchat".
						List<Chat> lchat = (List<Chat>) listResult.get("lchat");
						showChatMessages(lchat);
					}
	    		}
	    		else {
	    			// A FINISHED state is ignored here; the ball timer's end branch already
	    			// reports the finished game.
	    			if (! state.equals(Const.GAME_STATE_FINISHED) ) {
	    				releaseTimerRefreshDataGame();
	    				CustomToast.getInstanceHide().setTitle(getString(R.string.game_not_available)).show(); // forzar salida
	    		 		exitGame(idGame,idUser,type);
	    			}
	    		}
	    	}
	    	else {
		    	// Any non-success result is already a message to show, such as a server message or
		    	// a connection error.
		    	CustomToast.getInstanceHide().setTitle(result).show();
	    	}
			// Cleared at the end of every branch so the next scheduled poll can run.
			refreshingDataGame = false;
		}
	}
	
    /**
     * Runs in the background thread. An empty getMsgError() means there is a reply to parse;
     * otherwise that message is returned. Departures and chat are read only when the state is PLAY
     * or PAUSE.
     */
    private String connectRefreshDataGame(String idGame, HashMap<String, Object> listResult) {
    	String result = Const.SUCCESSFUL;
    	// Pasar parámetros
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("idGame",idGame);
    	params.put("idChat",String.valueOf(idChat));
        // Conexion SERVER
    	Connection conn = new Connection(getApplicationContext(),"refreshDataGame.php",params);
    	if ( conn.getMsgError().trim().length() == 0 ) {
    		// Si hay respuesta favorable
    		String resultCode = Utils.getResultCode(conn);
    		if (resultCode.equals(Const.SUCCESSFUL)) {
	    		String[] fields = { "state" };
	            List<String[]> datalist = conn.getDataNode("state",fields);
	            String state = "";
	            // If several state entries come back the last one wins, and with none the state
	            // stays empty, which matches neither PLAY nor PAUSE.
	            for(String[] item: datalist) {
	            	state = item[0];
	            }
	            listResult.put("state",state);
	            if (state.equals(Const.GAME_STATE_PAUSE) || state.equals(Const.GAME_STATE_PLAY)) {
	    	    	String[] fieldsLeave = {"joined", "names"};
	            	datalist = conn.getDataNode("usersLeave",fieldsLeave);
	            	String joined = "";
	            	String users = "";
	           		// Only the last usersLeave entry is kept, and joined and users are stored only
	           		// when the names are non-empty.
	           		for(String[] item: datalist) {
	           			joined = item[0];
	           			users = item[1];
	            	}
	           		if (users.length()>0){
	           			listResult.put("joined",joined);
	           			listResult.put("users",users);
	           		}

	        	    // Mensajes de chat
	                datalist = conn.getDataNode("chat",fieldsChat);
	                List<Chat> lchat = new ArrayList<Chat>();
	                for(String[] item: datalist) {
		                // Message ids are parsed as integers, so a non-numeric id throws
		                // NumberFormatException on the background thread.
		                int id = Integer.parseInt(item[0]);
		                String name = item[1];
		                String msg = item[2];
		                String datetime = item[3];
		                Chat chat = new Chat(id,name,msg,datetime);
		                lchat.add(chat);
	                }
	                // lchat is stored only when non-empty, so onPostExecute skips showChatMessages
	                // on replies with no new messages.
	                if (lchat.size()>0) listResult.put("lchat",lchat); 
	            }
    		}
    		else {
    			// A server message code returns the server's text, a host-update code saves the
    			// new host in preferences and still reports a server error, and any other code
    			// reports a generic server error.
    			if (resultCode.equals(Const.ERROR_SERVER_MSG)) result = Utils.getResultDescription(conn);
        		else if (resultCode.equals(Const.ERROR_UPDATE_HOST)) { Preferences.setPreference(Const.PREF_BINGO,Const.PREF_HOST,Utils.getResultDescription(conn)); result = getString(R.string.server_error); } // guardar host actualizado; la llamada falló
    			else result = getString(R.string.server_error);
    		}
    	}
    	else result = conn.getMsgError(); // mensaje de excepción
    	
    	return result;
    }	

	/**
	 * Handles each message in order: idChat advances to its id, author names equal to username
	 * become R.string.me, the row is added, the adapter is rebuilt, and a toast shows all messages
	 * so far, joined by newlines.
	 */
	private void showChatMessages(List<Chat> lchat){
		String messages = "";
        for(Chat chat: lchat) {
            HashMap<String, String> data = new HashMap<String, String>();
            String name = getString(R.string.me);
           idChat = chat.getId();
           if (! chat.getName().equals(username)) name = chat.getName();
           data.put(fromChat[0],name + ": ");
           data.put(fromChat[1],chat.getDatetime());
           data.put(fromChat[2],chat.getMsg());
           data.put(fieldsChat[0],String.valueOf(chat.getId()));
           listaChat.add(data);
           if (messages.trim().length()>0) messages = messages + "\n";
           messages = messages + name + ": " + chat.getMsg();
           // A new adapter is created for each message, so the list always shows the whole of
           // listaChat.
           final SimpleAdapter listAdapter = new SimpleAdapter(getApplicationContext(), listaChat, R.layout.row_chat ,fromChat,toChat);
			final ListView lv = (ListView) findViewById(R.id.mp_listViewChat);
			lv.setAdapter(listAdapter);
			lv.post(new Runnable() {
			    @Override
			    public void run() {
		            // Posted so the selection happens after the list has laid out the new adapter.
		            lv.setSelection(listAdapter.getCount() - 1); // move to bottom of chat
			    }
			});

	       	 CustomToast.getInstanceHide().setTitle(messages).show(R.raw.chat);
        }

	}

    
    /**
     * Called only from the admin branch of the refresh reply; success is silent and a failure
     * shows its message.
     */
    private void updateUsersLeave(String idGame) {
        new AsyncTaskConnectUsersLeave().execute(idGame);
    }	
	
	private class AsyncTaskConnectUsersLeave extends AsyncTask<String, Void, String> {
		private String idGame = null;

		@Override
		protected String doInBackground(String... valores) {
			idGame = valores[0];
			return connectUsersLeave(idGame);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals(Const.SUCCESSFUL)) {
	    	}
	    	else {
		    	CustomToast.getInstanceHide().setTitle(result).show();
	    	}
		}
	}
	
    /**
     * Same reply handling as the other connect methods, with no data read from a successful reply.
     */
    private String connectUsersLeave(String idGame) {
    	String result = Const.SUCCESSFUL;
    	// Pasar parámetros
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("idGame",idGame);
        // Conexion SERVER
    	Connection conn = new Connection(getApplicationContext(),"updateUsersLeave.php",params);
    	if ( conn.getMsgError().trim().length() == 0 ) {
    		// Si hay respuesta favorable
    		String resultCode = Utils.getResultCode(conn);
    		if (resultCode.equals(Const.SUCCESSFUL)) {
    		}
    		else {
    			if (resultCode.equals(Const.ERROR_SERVER_MSG)) result = Utils.getResultDescription(conn);
        		else if (resultCode.equals(Const.ERROR_UPDATE_HOST)) { Preferences.setPreference(Const.PREF_BINGO,Const.PREF_HOST,Utils.getResultDescription(conn)); result = getString(R.string.server_error); } // guardar host actualizado; la llamada falló
    			else result = getString(R.string.server_error);
    		}
    	}
    	else result = conn.getMsgError(); // mensaje de excepción

    	return result;
    }	
    
    
    /**
     * Posts to userExitGame.php with the game code, the activity's idUser and the card type.
     */
    private void userExitGame(String idGame, int idUSer,String type) {
    		new AsyncTaskConnectLeaveGame().execute(idGame,String.valueOf(idUser),type);	
	}

	private class AsyncTaskConnectLeaveGame extends AsyncTask<String, Void, String> {
		private String idGame = null;
		private String idUser = null;
		private String type = null;

		@Override
		protected String doInBackground(String... valores) {
			idGame = valores[0];
			idUser = valores[1];
			type = valores[2]; // 75 ó 90
			return connectLeaveGame(idGame,idUser,type);
		}

		// Se ejecuta en el hilo UI luego del trabaj en 2do plano
		@Override
		protected void onPostExecute(String result) {
    		// The activity closes even when the leave request failed.
    		GameOnlineActivity.this.finish();
		}
	}
	
	/**
	 * Here a host-update code saves the new host but leaves the result as SUCCESSFUL;
	 * onPostExecute ignores the result either way.
	 */
	private String connectLeaveGame(String idGame, String idUser,String type) {
		String result = Const.SUCCESSFUL;
    	// Pasar parámetros
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("idGame",idGame);
    	params.put("idUser",idUser);
    	params.put("type",type);
        // Conexion SERVER
    	Connection conn = new Connection(getApplicationContext(),"userExitGame.php",params);
    	if ( conn.getMsgError().trim().length() == 0 ) {
    		String resultCode = Utils.getResultCode(conn);
    		if (resultCode.equals(Const.SUCCESSFUL)) {
    		}
    		else  {
    			if (resultCode.equals(Const.ERROR_SERVER_MSG)) result = Utils.getResultDescription(conn);
        		else if (resultCode.equals(Const.ERROR_UPDATE_HOST)) Preferences.setPreference(Const.PREF_BINGO,Const.PREF_HOST,Utils.getResultDescription(conn)); // guardar host actualizado
    			else result = getString(R.string.server_error);
            }
    	}
    	else result = conn.getMsgError();

    	return result;
    }	
    
    
    /**
     * Sends the game code and type to exitGame.php; the finish below also runs regardless of the
     * reply.
     */
    private void adminExitGame(String idGame, String type) {
    		new AsyncTaskConnectExitGame().execute(idGame,type);	
	}

	private class AsyncTaskConnectExitGame extends AsyncTask<String, Void, String> {
		private String idGame = null;
		private String type = null;

		@Override
		protected String doInBackground(String... valores) {
			idGame = valores[0];
			type = valores[1]; // 75 ó 90
			return connectExitGame(idGame,type);
		}

		// Se ejecuta en el hilo UI luego del trabaj en 2do plano
		@Override
		protected void onPostExecute(String result) {
			GameOnlineActivity.this.finish();
		}
	}
	
	private String connectExitGame(String idGame, String type) {
		String result = Const.SUCCESSFUL;
    	// Pasar parámetros
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("idGame",idGame);
    	params.put("type",type);
        // Conexion SERVER
    	Connection conn = new Connection(getApplicationContext(),"exitGame.php",params);
    	if ( conn.getMsgError().trim().length() == 0 ) {
    		// Si hay respuesta favorable
    		String resultCode = Utils.getResultCode(conn);
    		if (resultCode.equals(Const.SUCCESSFUL)) {
    		}
    		else  {
    			if (resultCode.equals(Const.ERROR_SERVER_MSG)) result = Utils.getResultDescription(conn);
        		else if (resultCode.equals(Const.ERROR_UPDATE_HOST)) Preferences.setPreference(Const.PREF_BINGO,Const.PREF_HOST,Utils.getResultDescription(conn)); // guardar host actualizado
    			else result = getString(R.string.server_error);
    		}
    	}
    	else result = conn.getMsgError();

    	return result;
    }	

    // Cantar línea o bingo
	private void updateLineBingo(int idUser, String lineBingo) {
    		// Sends "L" for a line or "B" for a bingo as parameter LB, together with the user id
    		// only.
    		new AsyncTaskConnectUpdateLineBingo().execute(String.valueOf(idUser),lineBingo);	
	}
	private class AsyncTaskConnectUpdateLineBingo extends AsyncTask<String, Void, String> {
		private String idUser = null;
		private String lineBingo = null;

		@Override
		protected String doInBackground(String... valores) {
			idUser = valores[0];
			lineBingo = valores[1];
			return connectUpdateLineBingo(idUser,lineBingo);
		}

		// Se ejecuta en el hilo UI luego del trabaj en 2do plano
		@Override
		protected void onPostExecute(String result) {
			if (result.equals(Const.SUCCESSFUL)) {
				// On success the player's name plus R.string.me goes in front of any winners
				// already listed, e.g. existing " X" becomes " <name><me>,  X".
				if (lineBingo.toUpperCase(Locale.ENGLISH).equals("L")) {
					BingoApplication.play("line");
			    	CustomToast.getInstanceHide().setTitle(getString(R.string.line_ok)).show();
			    	TextView txtLine = (TextView) findViewById(R.id.mp_txtLine);
			    	String txt = " ";
			    	if (txtLine.getText().toString().trim().length()==0) txt = txt + username + getString(R.string.me);
			    	else txt = txt + username + getString(R.string.me) + ", " + txtLine.getText().toString();
			    	txtLine.setText(txt);
				}
				else {
					BingoApplication.play("bingo");
			    	CustomToast.getInstanceHide().setTitle(getString(R.string.bingo_ok)).show();
			    	TextView txtBingo = (TextView) findViewById(R.id.mp_txtBingo);
			    	String txt = " ";
			    	if (txtBingo.getText().toString().trim().length()==0) txt = txt + username + getString(R.string.me);
			    	else  txt = txt + username + getString(R.string.me) + ", " + txtBingo.getText().toString();
			    	txtBingo.setText(txt);
				}
	    	}
	    	else {
				// On failure the claim button hidden on click is shown again so the player can
				// retry, and the message is shown.
				if (lineBingo.toUpperCase(Locale.ENGLISH).equals("L")) {
					Button btnLine = (Button) findViewById(R.id.mp_btnLine);
					btnLine.setVisibility(View.VISIBLE);
				}
				else {
					Button btnBingo = (Button) findViewById(R.id.mp_btnBingo);
					btnBingo.setVisibility(View.VISIBLE);
				}
		    	CustomToast.getInstanceHide().setTitle(result).show();
	    	}
		}
	}
	
	/**
	 * The server identifies the game from idUser alone, since no game code is sent.
	 */
	private String connectUpdateLineBingo(String idUser, String lineBingo) {
		String result = Const.SUCCESSFUL;
    	// Pasar parámetros
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("idUser",idUser);
    	params.put("LB",lineBingo);
        // Conexion SERVER
    	Connection conn = new Connection(getApplicationContext(),"updateLineBingo.php",params);
    	if ( conn.getMsgError().trim().length() == 0 ) {
    		// Si hay respuesta favorable
    		String resultCode = Utils.getResultCode(conn);            		
    		if (resultCode.equals(Const.SUCCESSFUL)) {
    		}
    		else {
    			if (resultCode.equals(Const.ERROR_SERVER_MSG)) result = Utils.getResultDescription(conn);
        		else if (resultCode.equals(Const.ERROR_UPDATE_HOST)) { Preferences.setPreference(Const.PREF_BINGO,Const.PREF_HOST,Utils.getResultDescription(conn)); result = getString(R.string.server_error); } // guardar host actualizado; la llamada falló
    			else result = getString(R.string.server_error);
    		}
    	}
    	else result = conn.getMsgError(); // mensaje de error

    	return result;
    }	

    
    
    /**
     * The background task returns SUCCESSFUL or a message; only success clears the inputs.
     */
    private void userSendMsg(int idUser, String idGame, String msg) {
    		new AsyncTaskConnectUserSendMsg().execute(String.valueOf(idUser),idGame,msg);	
	}

	private class AsyncTaskConnectUserSendMsg extends AsyncTask<String, Void, String> {
		private String idUser = null;
		private String idGame = null;
		private String msg = null;

		@Override
		protected String doInBackground(String... valores) {
			idUser = valores[0];
			idGame = valores[1];
			msg = valores[2];
			return connectUserSendMsg(idUser,idGame,msg);
		}

		// Se ejecuta en el hilo UI luego del trabaj en 2do plano
		@Override
		protected void onPostExecute(String result) {
			final EditText editChat = (EditText) findViewById(R.id.mp_editChat);
			final EditText editChatCard = (EditText) findViewById(R.id.mp_editChatCard);
	    	if (result.equals(Const.SUCCESSFUL)) {
				editChat.setText("");
				editChatCard.setText("");
	    		// Polls at once so the sent message appears, unless a poll is already in flight,
	    		// in which case it shows on the next scheduled one.
	    		refreshDataGame(idGame,String.valueOf(bingo.getTypeOfCard())); // actualizo datos de inmediato
	    	}
	    	else {
		    	CustomToast.getInstanceHide().setTitle(result).show();
	    	}
	    	
	    	Button btnChat = (Button) findViewById(R.id.mp_btnChat);
	    	Button btnChatCard = (Button) findViewById(R.id.mp_btnChatCard);
			// Inputs and buttons are re-enabled whether or not the send succeeded, undoing the
			// disable in the click handlers.
			btnChat.setEnabled(true);
	    	editChat.setEnabled(true);
	    	btnChatCard.setEnabled(true);
	    	editChatCard.setEnabled(true);
		}
	}
	
	private String connectUserSendMsg(String idUser, String idGame, String msg) {
		String result = Const.SUCCESSFUL;
    	// Pasar parámetros
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("idUser",idUser);
    	params.put("idGame",idGame);
    	params.put("msg",msg);
        // Conexion SERVER
    	Connection conn = new Connection(getApplicationContext(),"userSendMsg.php",params);
    	if ( conn.getMsgError().trim().length() == 0 ) {
    		// Si hay respuesta favorable
    		String resultCode = Utils.getResultCode(conn);            		
    		if (resultCode.equals(Const.SUCCESSFUL)) {
    		}
    		else {
    			// Missing-data and send failures map to chat-specific messages instead of the
    			// generic server error used elsewhere.
    			if (resultCode.equals(Const.ERROR_MISSING_DATA)) result = getString(R.string.missing_data);
    			else if (resultCode.equals(Const.ERROR_SERVER_MSG)) result = Utils.getResultDescription(conn);
        		else if (resultCode.equals(Const.ERROR_UPDATE_HOST)) { Preferences.setPreference(Const.PREF_BINGO,Const.PREF_HOST,Utils.getResultDescription(conn)); result = getString(R.string.error_send); } // guardar host actualizado; la llamada falló
    			else result = getString(R.string.error_send);
    		}
    	}
    	else result = conn.getMsgError();

    	return result;
    }	

    
    /**
     * Used by the countdown to send PLAY; onPostExecute changes the status text only for FINISHED,
     * and any failure plays the popup2 effect.
     */
    private void updateStateGame(String idGame, String state) {
    		new AsyncTaskConnectUpdateStateGame().execute(idGame,state);	
	}

	private class AsyncTaskConnectUpdateStateGame extends AsyncTask<String, Void, String> {
		private String idGame = null;
		private String state = null;

		@Override
		protected String doInBackground(String... valores) {
			idGame = valores[0];
			state = valores[1];
			return connectUpdateStateGame(idGame,state);
		}

		// Se ejecuta en el hilo UI luego del trabaj en 2do plano
		@Override
		protected void onPostExecute(String result) {
			if (result.equals(Const.SUCCESSFUL)) {
				if (state.equals(Const.GAME_STATE_FINISHED)) {
					TextView txtStatus = (TextView) findViewById(R.id.mp_txtStatus);
					txtStatus.setText(getString(R.string.status_game) + " (" + getString(R.string.status_game_finished) + ")");
				}
			}
			else {
				if (state.equals(Const.GAME_STATE_FINISHED)) {
					TextView txtStatus = (TextView) findViewById(R.id.mp_txtStatus);
					txtStatus.setText(getString(R.string.status_game) + " (" + getString(R.string.status_game_error) + ")");
				}
				BingoApplication.getAudio().playEffect(R.raw.popup2);
			}
		}
	}
	
	/**
	 * Posts the game code and new state to updateStateGame.php, with the same reply mapping as the
	 * other connect methods.
	 */
	private String connectUpdateStateGame(String idGame, String state) {
		String result = Const.SUCCESSFUL;
    	// Pasar parámetros
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("idGame",idGame);
    	params.put("state",state);
        // Conexion SERVER
    	Connection conn = new Connection(getApplicationContext(),"updateStateGame.php",params);
    	if ( conn.getMsgError().trim().length() == 0 ) {
    		// Si hay respuesta favorable
    		String resultCode = Utils.getResultCode(conn);            		
    		if (resultCode.equals(Const.SUCCESSFUL)) {
    		}
    		else {
    			if (resultCode.equals(Const.ERROR_SERVER_MSG)) result = Utils.getResultDescription(conn);
        		else if (resultCode.equals(Const.ERROR_UPDATE_HOST)) { Preferences.setPreference(Const.PREF_BINGO,Const.PREF_HOST,Utils.getResultDescription(conn)); result = getString(R.string.server_error); } // guardar host actualizado; la llamada falló
    			else result = getString(R.string.server_error);
    		}
    	}
    	else result = conn.getMsgError(); // mensaje de error

    	return result;
    }	
	
}
