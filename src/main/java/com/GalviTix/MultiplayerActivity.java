/*
 * Runs the multiplayer lobby: a list of open games fetched from the server, plus dialogs to
 * register a user name, filter and sort the list, create a game, and join or leave one. Server
 * calls follow one pattern: a wrapper on the UI thread starts an AsyncTask whose doInBackground
 * calls a connect method for one PHP endpoint, and whose onPostExecute updates the dialogs. Two
 * Timer loops post to a Handler, so their work starts on the UI thread: one refreshes the game
 * list and the other polls the selected game's state. Each loop is guarded by a flag so only one
 * fetch of its kind runs at a time. Creating a game chains into joining it, and once the game
 * reaches the ready state with at least two cards, the built Bingo and its settings go to
 * GameOnlineActivity. Shared fields such as idUser, idGame, admin, joined and waitingState carry
 * this state between the dialogs, tasks and timers.
 */
package com.GalviTix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.GalviTix.model.Bingo;
import com.GalviTix.model.BingoSetting;
import com.GalviTix.model.Card;
import com.GalviTix.model.CardTemplate;
import com.GalviTix.model.Const;
import com.GalviTix.model.SinglePlayer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import solralin.android.common.Preferences;
import solralin.android.views.CustomToast;
import solralin.android.views.ViewUtils;

public class MultiplayerActivity extends ListActivity {
	/**
	 * Period of the game-list poll in milliseconds; the first fetch of each poll cycle runs at
	 * once, later ones every 15000 ms.
	 */
	private static final int MILLIS_REFRESH_GAMES = 15000; //15sec

	private AdRequest adRequest = null;
	private AdView adView = null;	
	
	/**
	 * Sort direction sent as the "asc" parameter: empty before any header click, then "ASC" or
	 * "DESC" as orderColum toggles it; one value is shared by all columns.
	 */
	private String asc = "";
	/**
	 * Query parameters for getGames.php, read by every list fetch; holds the filter keys name,
	 * passwd, type and timer and the sort keys order and asc. The connect methods for other
	 * endpoints build their own local map with the same name instead.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();

	/**
	 * Local store of the registered user; checkName reads it, and a successful rename writes the
	 * new id and name back.
	 */
	private ScoreSpSQLiteHelper scoreSpDB = null;
	
	/**
	 * Each dialog is built once on first use and then reused; its listeners and field values are
	 * set again every time it is shown.
	 */
	private Dialog dialogFilter = null;	
	private Dialog dialogName = null;
	private Dialog dialogCreateGame = null;
	private Dialog dialogJoinGame = null;
	/**
	 * EMPTY_USER means no name has been chosen yet; creating a game is blocked until it changes.
	 */
	private String username = SinglePlayer.EMPTY_USER;
	/**
	 * Server id of the user; 0 means not registered, so list clicks ask for a name and onDestroy
	 * skips the disconnect call.
	 */
	private int idUser = 0;
	/**
	 * Id of the game shown in the join dialog, set from a clicked list row or from the id that
	 * createGame.php returns.
	 */
	private String idGame = "0";
	
	/**
	 * Poll of the selected game's state, started when the join dialog opens.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;
    /**
     * Poll of the game list; stopped while a lobby dialog is open and restarted when that dialog
     * closes.
     */
    private Timer timerGames = null;
    private TimerTask timerTaskGames = null;
    
    /**
     * True when this user created the current game. The creator leaves through exitGame.php and
     * sees the start button; joiners leave through userExitGame.php.
     */
    private boolean admin = false;
	/**
	 * Settings and Bingo built from the ready state; cleared before each join so data from a
	 * previous game can't be launched.
	 */
	private BingoSetting bingoSetting = null;
	private Bingo bingo = null;
	
	/**
	 * Guard flags set before a fetch starts and cleared at the end of its onPostExecute, so a
	 * timer tick that arrives while a fetch runs is dropped rather than starting a second fetch.
	 */
	private boolean retrievingGames = false;
	private boolean refreshingDataGame = false;
	/**
	 * States of the selected game that the data-game poll acts on. It is reset to just the created
	 * state whenever a dialog opens or a game is left, and the ready state is added once a join
	 * succeeds.
	 */
	private List<String> waitingState = new ArrayList<String>();	

	/**
	 * Whether the user is in the game shown by the join dialog; it switches that dialog between
	 * its join and leave layouts, and the poll between 5 s and 2 s.
	 */
	private boolean joined = false;
	/**
	 * Ball count of the current game as text, "75" or "90", sent with exit and leave calls.
	 */
	private String typeGame = String.valueOf(90);
	/**
	 * Colour index of the card the user submitted, passed on to GameOnlineActivity.
	 */
	private int colorCard = 0;
	
	/**
	 * Sortable column headers in the same order as the first five entries of fields, so header i
	 * sorts by fields[i]; child 1 of each header layout holds the sort icon.
	 */
	private int[] header = {
		R.id.games_headerName, R.id.games_headerPasswd, R.id.games_headerUsers,
		R.id.games_headerType, R.id.games_headerTimer};	
	private LinearLayout[] textViewHeader = new LinearLayout[header.length];	
	
	/**
	 * Rows currently shown; each fetch replaces the whole list, so positions in onListItemClick
	 * match the adapter.
	 */
	private List<HashMap<String, String>> listGames = new ArrayList<HashMap<String, String>>();
	/**
	 * Subfield names of each "game" node in the getGames.php reply, read in this order; index 5 is
	 * the game id, which is stored in the row map but not shown.
	 */
	private String[] fields = {"name", "passwd", "maxUsers", "type", "timer", "id"};
	/**
	 * Row map keys that the SimpleAdapter binds, paired by index with the view ids in to.
	 */
	private String[] from = {"Name", "Passwd", "Users", "Type", "Timer"};
	private int[] to = {R.id.games_name, R.id.games_passwd, 
			R.id.games_users, R.id.games_type, R.id.games_timer};	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The database helper must exist before showMainScreen, because its checkName reads the
		// stored user from it.
		scoreSpDB = new ScoreSpSQLiteHelper(this);

		waitingState.clear();
		waitingState.add(Const.GAME_STATE_CREATED);

		// Volume keys then adjust the music stream, the same stream each dialog sets.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		showMainScreen();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Both polls stop first so no tick posts work to a finishing activity; a registered user
		// is then marked disconnected with "0".
		releaseTimers();

		if (idUser != 0) {
			updateUserConnected(idUser, "0");
		}
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Skipped while a fetch is running and the timer still runs, because that fetch will finish
	 * and the next tick continues the cycle. After onStop released the timer, it starts again.
	 */
	@Override
	protected void onResume() {
		if (! retrievingGames || timerGames == null) {
			resumeTimerRefreshGames (MILLIS_REFRESH_GAMES);
		}
		
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		releaseTimers();
		
		// Leaving the screen while in a game leaves that game on the server; exitGame also
		// restarts the game-list poll that releaseTimers has just stopped.
		if (joined && dialogJoinGame != null && dialogJoinGame.isShowing()) {
			cancelDialog(dialogJoinGame);
			exitGame(idGame, idUser, typeGame);
		}
		
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Each new row selection starts from the created state only, so the poll can't launch a
		// game before this join succeeds.
		waitingState.clear();
		waitingState.add(Const.GAME_STATE_CREATED);
		
		// Unregistered users get the name dialog instead of the join dialog.
		if (idUser == 0) {
			showDialogName (null, username);
		}
		else {
			// position indexes listGames, the same list the adapter shows, so the row map holds
			// the clicked game's values under the from keys and its id under fields[5].
			idGame = listGames.get(position).get(fields[5]); //ID
			
			String name = listGames.get(position).get(from[0]); //Name
			String passwd = listGames.get(position).get(from[1]); //Passwd
			String users = listGames.get(position).get(from[2]); //Users
			String type = listGames.get(position).get(from[3]); //Type
			String timer = listGames.get(position).get(from[4]); //Timer
			typeGame = type;
			
			// With joined false, showJoinGame draws the join layout with a card and a password
			// field, and polls every 5 s.
			joined = false;
			showJoinGame(idGame, name, passwd, users, type, timer);
		}
	}
		
	private void releaseTimers() {
        releaseTimerRefreshDataGame();
        releaseTimerRefreshGames();	
	}
	
	private void showMainScreen () {
		// The layout must be set before the controls, the header and the ad look up their views.
		setContentView(R.layout.list_games);	
		
		//Initialize the controls
		initControls ();

		//Initialize header's columns
		initHeader ();

		// Loads idUser and username before the connected call below; with no stored id it opens
		// the name dialog and idUser stays 0.
		checkName ();
		
		showAd ();
		
		// Marks the user connected on the server; the call is sent even when idUser is 0.
		updateUserConnected(idUser, "1");
		
    	// Both guards are cleared so the first tick can fetch; the list then refreshes at once and
    	// every 15 s after that.
    	refreshingDataGame = false;
        retrievingGames = false;
    	resumeTimerRefreshGames (MILLIS_REFRESH_GAMES);
	}
	
	private void cancelDialog (Dialog dialog) {
		if (dialog != null) {
			dialog.cancel();
		}		
	}
	
	private void showAd () {
		adRequest = Utils.getAdRequest();
	    adView = (AdView) findViewById(R.id.ad_games);
	    adView.loadAd(adRequest);		
	}
	
	/**
	 * A creator's exit ends the game on the server, while a joiner only leaves it; on success,
	 * either task's onPostExecute closes the join dialog. Polling of the game stops here, and the
	 * list poll restarts with an immediate fetch.
	 */
	private void exitGame(String idGame, int idUser, String typeGame) {
		releaseTimers();
		waitingState.clear();
		waitingState.add(Const.GAME_STATE_CREATED);
		
		if (admin) {
			adminExitGame(idGame, typeGame);
		}
		else {
			userExitGame(idGame, idUser, typeGame);
		}
		
    	resumeTimerRefreshGames (MILLIS_REFRESH_GAMES);
	}
	
	/**
	 * Cancelling the Timer ends its thread and purge drops cancelled tasks; the null fields mark
	 * the poll as stopped.
	 */
	private void releaseTimerRefreshDataGame () {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;						
		}
		
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}		
	}
	
    /**
     * Any earlier data poll is released first, so at most one runs at a time.
     */
    private void resumeTimerRefreshDataGame (final String idGame, final String type, int milliseconds) {
    	releaseTimerRefreshDataGame ();
    	
        // The Handler binds to the looper of the calling thread, the UI thread here, so
        // refreshDataGame runs there while the Timer thread only posts to it.
        final Handler mHandler = new Handler();
        Runnable mUpdateUsers = new Runnable() {
            public void run() {
            	refreshDataGame (idGame, type);                     
            }
        };
        
        /*
         * Creating a TimerTask to process the sending of messages to the Timer-Thread-Handler 
         */
        timerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(mUpdateUsers);
            }
        };    	
		
        /*
         * Indicate to the Timer to call the TimerTask after the given milliseconds, 
         * and repeat that every given milliseconds
         */
        
        timer = new Timer();
        // The first run comes after milliseconds, then one every milliseconds: with 2000, ticks
        // fall at 2 s, 4 s, 6 s and so on.
        timer.schedule(timerTask, milliseconds, milliseconds);
    }	
    
    private void releaseTimerRefreshGames () {
		if (timerGames != null) {
			timerGames.cancel();
			timerGames.purge();
			timerGames = null;						
		}
		
		if (timerTaskGames != null) {
			timerTaskGames.cancel();
			timerTaskGames = null;
		}		
    }
  
    /**
     * Releasing first makes repeated calls replace the running poll instead of adding one. When
     * two calls come close together, each schedules an immediate tick, and the retrievingGames
     * guard lets only one fetch run.
     */
    private void resumeTimerRefreshGames (int milliseconds) {
    	releaseTimerRefreshGames ();
    	
        final Handler mHandler = new Handler();
        Runnable mUpdateGames = new Runnable() {
            public void run() {
            	showGames();            
            }
        };
        
        /*
         * Creating a TimerTask to process the sending of messages to the Timer-Thread-Handler 
         */
        timerTaskGames = new TimerTask() {
            @Override
            public void run() {
                mHandler.post(mUpdateGames);
            }
        };    	
		
        /*
         * Indicate to the Timer to call the TimerTask after 0 milliseconds, 
         * and repeat that every given milliseconds
         */
        
        timerGames = new Timer();
        // A delay of 0 gives an immediate fetch, so sorting, filtering or closing a dialog
        // refreshes the list right away.
        timerGames.schedule(timerTaskGames, 0, milliseconds);
    }	

	private void initControls () {
	    final TextView btnGames =  (TextView) findViewById(R.id.games);
	    final TextView btnSearch =  (TextView) findViewById(R.id.games_search);
	    final TextView btnEdit =  (TextView) findViewById(R.id.games_edit_user);
	    final TextView btnCreate =  (TextView) findViewById(R.id.games_create);
	    final TextView btnBack =  (TextView) findViewById(R.id.games_btn_back);
	    
	    btnGames.setOnClickListener(new OnClickListener() {	    	
	        @Override
	        public void onClick(View v) {
				// Clears the filters and the sort key so the full list is fetched, and puts every
				// header icon back to the unsorted image.
				params.clear();
				initHeader ();
				resumeTimerRefreshGames (MILLIS_REFRESH_GAMES);
	        }
	    });
	    
	    btnSearch.setOnClickListener(new OnClickListener() {	    	
	        @Override
	        public void onClick(View v) {
	    		showDialogFilter ();
	        }
	    });
	    
	    btnEdit.setOnClickListener(new OnClickListener() {	    	
	        @Override
	        public void onClick(View v) {
	    		showDialogName(null, username);
	        }
	    });
	    
	    btnCreate.setOnClickListener(new OnClickListener() {	    	
	        @Override
	        public void onClick(View v) {
	        	// A name must be registered before a game can be created.
	        	if (username.equals(SinglePlayer.EMPTY_USER)) {
	        		showDialogName (null, username);		        		
	        	}
	        	else {	        		
	        		showCreateGame (); 
	        	}		        		
	        }
	    });
	    
	    btnBack.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * Shows one card in lv by building a throwaway one-card Bingo of the given type; the local
	 * names hide the bingo and bingoSetting fields, so those fields are untouched. The passed card
	 * is renamed to the your-card label.
	 */
	private void drawCard (ListView lv, int typeGame, Card card, boolean editTemplate) {
		int cols = 0;
		
		BingoSetting bingoSetting = new BingoSetting (
				typeGame, 0, 1, false, true, true, 0);
		bingoSetting.setTypeOfGame(3);
		Bingo bingo = new Bingo(bingoSetting);		
		
		card.setName (getString(R.string.your_card));
		bingo.setCard(card, 0);		
		
		CardAdapter cardAdapter = new CardAdapter(getApplicationContext(), 
				cols, bingo.getCards(), bingo);
		CardSquareClickListener cardSquareClickListener = new CardSquareClickListener ();
		// editTemplate both allows template editing and makes the squares clickable; only the
		// create dialog passes true.
		cardSquareClickListener.setEditTemplate(editTemplate);
		cardSquareClickListener.setClickable(editTemplate);

		cardAdapter.setCardSquareClickListener(cardSquareClickListener);
		lv.setAdapter(cardAdapter);
		// Row clicks are disabled and the selector is made transparent (colour 0), so only the
		// squares react.
		lv.setOnItemClickListener(null);
		lv.setSelector(new ColorDrawable(0));
	}
	
	private void orderColum (int index) {
		int nHeaders = header.length;
		
		for (int i = 0; i < nHeaders; i++) {
			textViewHeader[i] = (LinearLayout) findViewById(header[i]);
			textViewHeader[i].getChildAt(1).setBackgroundResource(R.drawable.sort_none);
		}
		
		// Toggle rule: "ASC" becomes "DESC", and anything else becomes "ASC". Because asc is
		// shared by all headers, after one column is sorted ascending, a click on another column
		// sorts that column descending.
		if (asc.equalsIgnoreCase("ASC")) {  //Asc, so, descending
			asc = "DESC";
			textViewHeader[index].getChildAt(1).setBackgroundResource(R.drawable.sort_desc);
		}
		else { //Desc or none, so ascending
			asc = "ASC";
			textViewHeader[index].getChildAt(1).setBackgroundResource(R.drawable.sort_asc);
		}		
		
		// Header i maps to fields[i]; for example, index 2 sends order=maxUsers.
		String column = fields[index]; 
		params.put("order", column);
		params.put("asc", asc);		
	}	
	
	private void initHeader () {
		int nHeaders = header.length;
		
		for (int i = 0; i < nHeaders; i++) {
			textViewHeader[i] = (LinearLayout) findViewById(header[i]);
			textViewHeader[i].getChildAt(1).setBackgroundResource(R.drawable.sort_none);
			// index is copied to a final local so each listener keeps its own column.
			final int index = i;

			textViewHeader[i].setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Header clicks are ignored while a fetch runs; otherwise the new order is
					// fetched at once through a restarted poll.
					if (! retrievingGames) {						
				    	orderColum (index);
				    	resumeTimerRefreshGames (MILLIS_REFRESH_GAMES);
					}
				}
			});
		}		
	}
	
	private void setUsername (String username) {
		// For EMPTY_USER the label keeps its current text.
		if (! username.equals(SinglePlayer.EMPTY_USER)) {
			TextView tvUsername = (TextView) findViewById(R.id.games_username);
			tvUsername.setText(getString(R.string.username) + " " + username);
		}
	}
	
	private void checkName () {
		if (scoreSpDB != null) {
			SinglePlayer sp = scoreSpDB.getIdUser();
			
			// An id of 0 means the user has not registered yet; the stored name, possibly
			// EMPTY_USER, prefills the dialog.
			if (sp.getIdUser() == 0) {
				showDialogName (null, sp.getName());				
			}
			else {
				username = sp.getName();
				idUser = sp.getIdUser();
				setUsername(username);				
			}
		}		
	}	
	
	private void showDialogName (String msgError, String name) {
		// The list poll stays stopped while the dialog is open; the dismiss listener below
		// restarts it.
		releaseTimerRefreshGames();
		
		if (dialogName == null) {
			dialogName = new Dialog(this, R.style.cust_dialog);
			dialogName.setContentView(R.layout.dialog_edit_name);
			dialogName.setTitle(getString(R.string.user_name));
			dialogName.setCancelable(true);
			dialogName.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		
		final TextView txt = (TextView) dialogName.findViewById(R.id.editNameTxt);		
		final EditText edit = (EditText) dialogName.findViewById(R.id.editNameEdit);	
		final Button btnCancel = (Button) dialogName.findViewById(R.id.editNameBtnCancel);
		final Button btnAccept = (Button) dialogName.findViewById(R.id.editNameBtnAccept);
		
		// A real name switches the title to the modify text and prefills the field; for EMPTY_USER
		// the field keeps whatever it held before.
		if (! name.equals(SinglePlayer.EMPTY_USER)) {
			dialogName.setTitle(getString(R.string.modify_user_name));
			edit.setText(name);
		}
		
		// The reused dialog may still carry a disabled button and an error from the last attempt,
		// so both are reset.
		btnAccept.setEnabled(true);
		txt.setVisibility(View.GONE);
		
		if (msgError != null) {
			txt.setVisibility(View.VISIBLE);
			txt.setText(msgError);		
		}
		
		btnCancel.setOnClickListener(new OnClickListener() {	    	
	        @Override
	        public void onClick(View v) {
				dialogName.cancel();
		    	resumeTimerRefreshGames (MILLIS_REFRESH_GAMES);
	        }
	    });
	    
		btnAccept.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				String newName = edit.getText().toString();
				txt.setVisibility(View.VISIBLE);
				
				// A blank or spaces-only name is rejected locally, with no server call.
				if (newName.trim().length() == 0) {
					txt.setText(getString(R.string.missing_data));						
				}
				else {
					// The button stays disabled until AsyncTaskConnectUpdateUserName answers, so
					// only one rename request is in flight; that task enables it again on failure
					// and closes the dialog on success.
					btnAccept.setEnabled(false);
					txt.setText(getString(R.string.connecting) + "\n" + getString(R.string.wait_please));
					
					// name is the name the dialog opened with; the server receives it as the old
					// name.
					updateUserName (name, newName);
				}
				
			}
		});		
		
		dialogName.setOnDismissListener(new OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {
		    	resumeTimerRefreshGames (MILLIS_REFRESH_GAMES);
			}
		});
		
		dialogName.show();
	}
	
	@SuppressLint("InlinedApi")
	private void showJoinGame (final String idGame, 
			String name, String passwd, String users, 
			final String type, String timer) {
		
		// type is the ball count as text, such as "75" or "90"; parseInt throws on any other text.
		final int gameType = Integer.parseInt(type);
		
		// The list poll stays paused while this dialog is open; the close button or exitGame
		// restarts it.
		releaseTimerRefreshGames();
		
		if (dialogJoinGame == null) {
			dialogJoinGame = new Dialog(this, R.style.cust_dialog);
			dialogJoinGame.setContentView(R.layout.dialog_join_game);
			// The dialog can't be cancelled, so back can't close it; it only closes through its
			// close button, the leave and exit tasks, or the state poll.
			dialogJoinGame.setCancelable(false);
			dialogJoinGame.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			// The window is widened to the full screen width so the card fits.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialogJoinGame.getWindow();
		    lp.copyFrom(window.getAttributes());
		    
		    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    
		    window.setAttributes(lp);
		}
		
		final ScrollView scroll = (ScrollView) dialogJoinGame.findViewById(R.id.joinScroll);		
		final TextView txtError = (TextView) dialogJoinGame.findViewById(R.id.joinError);		
		final TextView txtType = (TextView) dialogJoinGame.findViewById(R.id.joinTxtType);		
		final TextView txtTimer = (TextView) dialogJoinGame.findViewById(R.id.joinTxtTimer);	
		final TextView txtUsers = (TextView) dialogJoinGame.findViewById(R.id.joinTxtUsers);
		final TextView txtUserNames = (TextView) dialogJoinGame.findViewById(R.id.joinTxtUserNames);		
		final LinearLayout linearPasswd = (LinearLayout) dialogJoinGame.findViewById(R.id.joinLinearPasswd);	
		final EditText editPasswd = (EditText) dialogJoinGame.findViewById(R.id.joinEditPasswd);
		final Button buttonGenerateCard = (Button) dialogJoinGame.findViewById(R.id.joinBtnGenerateCard);
		final Button buttonClose = (Button) dialogJoinGame.findViewById(R.id.joinBtnCancel);
		final Button buttonJoinLeave = (Button) dialogJoinGame.findViewById(R.id.joinBtnJoinLeave);
		final Button buttonStart = (Button) dialogJoinGame.findViewById(R.id.joinBtnStart);
		final ListView lv = (ListView) dialogJoinGame.findViewById(R.id.joinGVCard);
		
		// Posted so the scroll runs after the new layout is measured, starting the dialog at its
		// top.
		scroll.post(new Runnable() {            
            @Override
            public void run() {
                scroll.fullScroll(ScrollView.FOCUS_UP);              
            }
		});
		
		txtType.setText(type);
		txtTimer.setText(timer);
		txtUsers.setText(users);
		txtUserNames.setText("");
		editPasswd.setText("");		
		
		buttonJoinLeave.setVisibility(View.VISIBLE);
		buttonJoinLeave.setEnabled(true);	
		buttonStart.setEnabled(true);
		
		// A fresh card for each opening; the generate button changes it, and its text is sent with
		// the join.
		final Card card = new Card (gameType, false, false);
		String dialogTitle;
		
		// The joined layout shows only the user list, the status text and the leave button, plus
		// start for the creator; the game's state is polled every 2 s so a start is seen quickly.
		if (joined) {
			dialogTitle = getString(R.string.joined_to) + " " + name;	
			resumeTimerRefreshDataGame (idGame, type, 2000);
			txtError.setVisibility(View.VISIBLE);
			
			if (admin) {
				buttonStart.setVisibility (View.VISIBLE);
				txtError.setText(getString(R.string.ready_msg));
			}
			else {
				buttonStart.setVisibility (View.GONE);
				txtError.setText(getString(R.string.wait_game));
			}
			
			linearPasswd.setVisibility(View.GONE);
			buttonGenerateCard.setVisibility(View.GONE);
			buttonClose.setVisibility(View.GONE);
			lv.setVisibility(View.GONE);
			buttonJoinLeave.setText (getString(R.string.leave));						
		}
		else {			
			// Not joined: the password field, card and close button are shown, and the poll runs
			// every 5 s only to update the user count and names.
			dialogTitle = getString(R.string.join_to) + " " + name;
			resumeTimerRefreshDataGame (idGame, type, 5000);
			txtError.setVisibility(View.GONE);
			linearPasswd.setVisibility(View.VISIBLE);
			buttonGenerateCard.setVisibility(View.VISIBLE);
			buttonClose.setVisibility(View.VISIBLE);
			buttonStart.setVisibility (View.GONE);
			lv.setVisibility(View.VISIBLE);		
			buttonJoinLeave.setText (getString(R.string.join));			
			
			drawCard(lv, gameType, card, false);
		}
		
		dialogJoinGame.setTitle(dialogTitle);

		// The password column holds the localized yes or no text; a value starting with N or n
		// hides the password field.
		if (passwd.toUpperCase(Locale.ENGLISH).startsWith("N")) {
			linearPasswd.setVisibility(View.GONE);
		}		
		
		buttonGenerateCard.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				card.generate();
				drawCard(lv, gameType, card, false);
			}
		});		
		
		buttonClose.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// The data poll stops before the list poll resumes, so only the lobby is polled
				// once the dialog closes.
				releaseTimerRefreshDataGame ();
		    	resumeTimerRefreshGames (MILLIS_REFRESH_GAMES);
				dialogJoinGame.cancel();
			}
		});			
		
		buttonJoinLeave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons stay disabled until the join, leave or exit task answers; on
				// failure those tasks enable them again.
				buttonJoinLeave.setEnabled(false);	
				buttonStart.setEnabled(false);
				txtError.setVisibility(View.VISIBLE);
				txtError.setText(getString(R.string.connecting) + "\n" + getString(R.string.wait_please));
				
				// Scrolls down so the connecting message near the bottom of the dialog is visible.
				scroll.post(new Runnable() {            
		            @Override
		            public void run() {
		                scroll.fullScroll(ScrollView.FOCUS_DOWN);              
		            }
				});
				
				if (joined) {
					exitGame (idGame, idUser, type);
				}
				else {
					final String passwd = editPasswd.getText().toString();			
					final String cardTxt = card.getCardString();		
					
					// colorCard and typeGame are set before the request, so a later game launch or
					// leave uses this card and type.
					colorCard = card.getColorIndex();
					typeGame = type;	
					
					// Joining from the list makes this user a joiner; createGame sets admin true
					// before its own join.
					admin = false;

					joinGame(idGame, name, passwd, users, type, timer, cardTxt);
				}
			}
		});		
		
		buttonStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonJoinLeave.setEnabled(false);	
				buttonStart.setEnabled(false);
				txtError.setVisibility(View.VISIBLE);
				txtError.setText(getString(R.string.connecting) + "\n" + getString(R.string.wait_please));

				// The ready state starts the game. The dialog waits for the data-game poll to see it before
				// launching the game.
				updateStateGame(idGame, Const.GAME_STATE_READY);
			}
		});	
		
		// The buttons and tasks handle the timers, so nothing runs on dismiss.
		dialogJoinGame.setOnDismissListener(new OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		
		dialogJoinGame.show();
	}

	@SuppressLint("InlinedApi")
	private void showCreateGame () {
		// One card per ball count, kept while the dialog is open, so switching type and back keeps
		// each generated card.
		final Card card75 = new Card (75, false, false);
		final Card card90 = new Card (90, false, false);
		
		// A new game waits only for the created state until its join succeeds.
		waitingState.clear();
		waitingState.add(Const.GAME_STATE_CREATED);
		
		releaseTimerRefreshGames();
		
		if (dialogCreateGame == null) {
			dialogCreateGame = new Dialog(this, R.style.cust_dialog);
			dialogCreateGame.setContentView(R.layout.dialog_create_game);
			dialogCreateGame.setTitle(getString(R.string.game_create) + " - " + getString(R.string.menu_settings));
			dialogCreateGame.setCancelable(true);
			dialogCreateGame.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Window window = dialogCreateGame.getWindow();
		    lp.copyFrom(window.getAttributes());
		    
		    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    
		    window.setAttributes(lp);
		}
		
		final ScrollView scroll = (ScrollView) dialogCreateGame.findViewById(R.id.gameScroll);		
		final TextView txtError = (TextView) dialogCreateGame.findViewById(R.id.gameError);		
		final EditText editName = (EditText) dialogCreateGame.findViewById(R.id.gameEditName);	
		final EditText editPasswd = (EditText) dialogCreateGame.findViewById(R.id.gameEditPasswd);			
		final Spinner spinUsers = (Spinner) dialogCreateGame.findViewById(R.id.gameSpinUsers);	
		final Spinner spinType = (Spinner) dialogCreateGame.findViewById(R.id.gameSpinType);	
		final Spinner spinTimer = (Spinner) dialogCreateGame.findViewById(R.id.gameSpinTimer);	
		final Button buttonGenerateCard = (Button) dialogCreateGame.findViewById(R.id.gameBtnGenerateCard);
		final Button buttonGenerateTemplate = (Button) dialogCreateGame.findViewById(R.id.gameBtnGenerateTemplate);
		final Button buttonClose = (Button) dialogCreateGame.findViewById(R.id.gameBtnCancel);
		final Button buttonCreate = (Button) dialogCreateGame.findViewById(R.id.gameBtnCreate);
		final ListView lv = (ListView) dialogCreateGame.findViewById(R.id.gameGVCard);		
		
		txtError.setVisibility(View.GONE);	
		buttonCreate.setEnabled (true);
		
		// The saved values are spinner positions, not item texts. The defaults select position 0
		// for type, 3 for timer and 8 for users, and the name defaults to the user name.
		SharedPreferences sp = getSharedPreferences("createGamePrefs", 0);
		String spName = sp.getString("name", username);
		String spPasswd = sp.getString("passwd", "");
		int spType = sp.getInt("type", 0);
		int spTimer = sp.getInt("timer", 3);
		int spUsers = sp.getInt("users", 8);
		
		editName.setText (spName);
		editPasswd.setText (spPasswd);
		
		spinTimer.setSelection(spTimer);
		spinUsers.setSelection(spUsers);
		spinType.setSelection(spType);
		
		// Spinner items are the ball counts as text; 75 picks card75, and any other value picks
		// card90.
		int typeGame = Integer.parseInt 
				(spinType.getItemAtPosition(spinType.getSelectedItemPosition()).toString());
			
		drawCard(lv, typeGame, typeGame == 75 ? 
				card75 : card90, true);		
		
		scroll.post(new Runnable() {            
            @Override
            public void run() {
                scroll.fullScroll(ScrollView.FOCUS_UP);              
            }
		});
		
		spinType.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				int typeGame = Integer.parseInt 
						(spinType.getItemAtPosition(position).toString());
				Card card = typeGame == 75 ? card75 : card90;
				
				// Templates apply only to 75-ball cards, so the template button is hidden for 90.
				buttonGenerateTemplate.setVisibility(View.VISIBLE);
				
				if (typeGame == 90) {
					buttonGenerateTemplate.setVisibility(View.GONE);
				}

				drawCard(lv, typeGame, card, true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
		});
		
		buttonGenerateCard.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				int typeGame = Integer.parseInt 
						(spinType.getItemAtPosition(spinType.getSelectedItemPosition()).toString());
				Card card = (typeGame == 75 ? card75 : card90);
				
				card.generate();
				drawCard(lv, typeGame, card, true);
			}
		});
		
		buttonGenerateTemplate.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				int typeGame = Integer.parseInt 
						(spinType.getItemAtPosition(spinType.getSelectedItemPosition()).toString());
				
				int min = 10;
				int max = 20;
				
				// Random count of hidden squares from 10 to 20 inclusive: Math.random() is in
				// [0,1), times 11 is below 11, the cast floors it to 0..10, and adding 10 gives
				// 10..20.
				int randomNum = min + (int)(Math.random() * ((max - min) + 1));
				Card card = typeGame == 75 ? card75 : card90;
				
				card.setMaskHidden(CardTemplate.generateRandomMask(randomNum));
				drawCard(lv, typeGame, card, true);
			}
		});		
		
		buttonClose.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				dialogCreateGame.cancel();
		    	resumeTimerRefreshGames (MILLIS_REFRESH_GAMES);
			}
		});		
		
		buttonCreate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Disabled so only one create request is sent; AsyncTaskConnectCreateGame enables
				// it again when the server returns an error message.
				buttonCreate.setEnabled (false);
				txtError.setVisibility(View.VISIBLE);	
				
				scroll.post(new Runnable() {            
		            @Override
		            public void run() {
		                scroll.fullScroll(ScrollView.FOCUS_DOWN);              
		            }
				});
				
				final String name = editName.getText().toString();
				
				if (name.trim().length() == 0) {
					txtError.setText (getString(R.string.missing_data));
				}
				else {				
					txtError.setText (getString(R.string.connecting) + 
							"\n" + getString(R.string.wait_please));
					
					// users, type and timer go to the server as the spinner item texts, while the
					// preferences below store their positions.
					String passwd = editPasswd.getText().toString();					
					String users =  spinUsers.getItemAtPosition(spinUsers.getSelectedItemPosition()).toString();
					String type =  spinType.getItemAtPosition(spinType.getSelectedItemPosition()).toString();
					String timer =  spinTimer.getItemAtPosition(spinTimer.getSelectedItemPosition()).toString();
					Card card = Integer.parseInt(type) == 75 ? card75 : card90;
					// template is the card's hidden-square mask as text; connectCreateGame leaves
					// it out of the request when it is blank.
					String template = card.getMaskHiddenString();
					String cardString = card.getCardString();
					
					colorCard = card.getColorIndex();
					
					SharedPreferences sp = getSharedPreferences("createGamePrefs", 0);					
			        SharedPreferences.Editor editor = sp.edit();
			         
			        editor.putString ("name", name);
			        editor.putString ("passwd", passwd);
			        editor.putInt ("users", spinUsers.getSelectedItemPosition());
			        editor.putInt ("type", spinType.getSelectedItemPosition());
			        editor.putInt ("timer", spinTimer.getSelectedItemPosition());
			        
			        // Saved before the request, so the next create dialog reopens with these
			        // choices even if the server refuses the game.
			        editor.commit();
					
					// On success the task joins the new game as admin, which closes this dialog
					// and opens the join dialog.
					createGame (name, passwd, users, type, timer, template, cardString);
				}
			}
		});			
		
		// After a successful create the join dialog is showing, so the list poll stays stopped;
		// any other close restarts it.
		dialogCreateGame.setOnDismissListener(new OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {	
				if (dialogJoinGame != null) {
					if (! dialogJoinGame.isShowing()) {
				    	resumeTimerRefreshGames (MILLIS_REFRESH_GAMES);
					}
				}
				else {
			    	resumeTimerRefreshGames (MILLIS_REFRESH_GAMES);
				}
			}
		});
		
		dialogCreateGame.show();
	}	

	private void createGame (String name, String passwd, String users, 
			String type, String timer, String template, String card) {		
		// The argument order must match the indexes 0 to 6 that doInBackground reads.
		new AsyncTaskConnectCreateGame().execute(name, passwd, users, type, timer, template, card);
	}			
	
	/**
	 * Returns either the new game id as text or a message; the caller tells the two apart with
	 * isNumber. result starts as the server error text, so a success with no id node, or an
	 * update-host reply, still returns that text.
	 */
	private String connectCreateGame (String name, String passwd, String users, 
			String type, String timer, String template, String card) {	
		String result = getString(R.string.server_error);
		HashMap<String, String> params = new HashMap<String, String>();
		
		// A blank name, password or template is left out of the request; name and password are
		// sent trimmed, the template as is.
		if (name.trim().length() > 0) {
			params.put("name", name.trim());
		}
		
	    if (passwd.trim().length() > 0) {
	    	params.put("passwd", passwd.trim());
	    }
	    
	    if (template.trim().length() > 0) {
	    	params.put("template", template);
	    }
	    	    
	    params.put("users", users);
	    params.put("type", type);
	    params.put("timer", timer);	
	    
		Connection conn = new Connection(getApplicationContext(), "createGame.php", params);
		
		if (conn.getMsgError().trim().length() == 0) {
			String resultCode = Utils.getResultCode(conn);
			
			if (resultCode.equals(Const.SUCCESSFUL)) {
				String subfields[] = {"id"};
				List<String []> datalist = conn.getDataNode ("id", subfields);
				
				// The last id node wins; normally the reply holds one.
				for (String[] ss: datalist) {
					result = ss[0]; //Size should be 1
				}			
			}
			else if (resultCode.equals(Const.ERROR_MISSING_DATA)) { //Missing data
				result = getString(R.string.missing_data);
			}
			else if (resultCode.equals(Const.ERROR_GAME_EXISTS)) {
				result = getString(R.string.game_exists);
			}		
			else if (resultCode.equals(Const.ERROR_ALPHANUMERIC_NAME)) {
				result = getString(R.string.alphanumeric_name);
			}	
			else if (resultCode.equals(Const.ERROR_SERVER_MSG)) {
				result = Utils.getResultDescription(conn); 
			}	
			else if (resultCode.equals(Const.ERROR_UPDATE_HOST)) {
				// The reply's description is stored as the new host preference, and result keeps
				// the server error text.
				Preferences.setPreference(Const.PREF_BINGO, Const.PREF_HOST, Utils.getResultDescription(conn));
			}		
			else {
				result = getString(R.string.server_error);
			}
		}
		else {
			result = conn.getMsgError();
		}

		return result;
	}
	
	private void adminExitGame (String idGame, String type) {		
		new AsyncTaskConnectExitGame().execute(idGame, type);
	}			
	
	/**
	 * Returns Const.SUCCESSFUL or a message for the toast. result starts as successful, so an
	 * update-host reply stores the new host and still counts as success.
	 */
	private String connectExitGame (String idGame, String type) {
		String result = Const.SUCCESSFUL;		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("idGame", idGame);
		params.put("type", type);
	    
		Connection conn = new Connection(getApplicationContext(), "exitGame.php", params);
		
		if (conn.getMsgError().trim().length() == 0) {
			String resultCode = Utils.getResultCode(conn);
			
			if (! resultCode.equals(Const.SUCCESSFUL)) {
				if (resultCode.equals(Const.ERROR_SERVER_MSG)) {
					result = Utils.getResultDescription(conn); 
				}				
				else if (resultCode.equals(Const.ERROR_UPDATE_HOST)) {
					Preferences.setPreference(Const.PREF_BINGO, Const.PREF_HOST, Utils.getResultDescription(conn));
				}		
				else {
					result = getString(R.string.server_error);
				}
			}
		}
		else {
			result = conn.getMsgError();
		}
		
		return result;
	}
	
	private void userExitGame (String idGame, int idUSer, String type) {		
		new AsyncTaskConnectLeaveGame().execute(idGame, String.valueOf(idUser), type);
	}
	
	/**
	 * Joiner's counterpart of connectExitGame, calling userExitGame.php with the same result
	 * mapping.
	 */
	private String connectLeaveGame (String idGame, String idUser, String type) {
		String result = Const.SUCCESSFUL;		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("idGame", idGame);
		params.put("idUser", idUser);
		params.put("type", type);
	    
		Connection conn = new Connection(getApplicationContext(), "userExitGame.php", params);
		
		if (conn.getMsgError().trim().length() == 0) {
			String resultCode = Utils.getResultCode(conn);
			
			if (! resultCode.equals(Const.SUCCESSFUL)) {
				if (resultCode.equals(Const.ERROR_SERVER_MSG)) {
					result = Utils.getResultDescription(conn); 
				}
				else if (resultCode.equals(Const.ERROR_UPDATE_HOST)) {
					Preferences.setPreference(Const.PREF_BINGO, Const.PREF_HOST, Utils.getResultDescription(conn));
				}		
				else {
					result = getString(R.string.server_error);
				}
			}
		}
		else {
			result = conn.getMsgError();
		}
		
		return result;
	}
	
	/**
	 * Called with the ready state by the start button; the task's onPostExecute also handles the
	 * finished state.
	 */
	private void updateStateGame (String idGame, String state) {		
		new AsyncTaskConnectUpdateStateGame().execute(idGame, state);
	}			
	
	/**
	 * Same result mapping as connectExitGame, for updateStateGame.php.
	 */
	private String connectUpdateStateGame (String idGame, String state) {
		String result = Const.SUCCESSFUL;		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("idGame", idGame);
		params.put("state", state);
	    
		Connection conn = new Connection(getApplicationContext(), "updateStateGame.php", params);
		
		if (conn.getMsgError().trim().length() == 0) {
			String resultCode = Utils.getResultCode(conn);
			
			if (! resultCode.equals(Const.SUCCESSFUL)) {				
				if (resultCode.equals(Const.ERROR_SERVER_MSG)) {
					result = Utils.getResultDescription(conn); 
				}					
				else if (resultCode.equals(Const.ERROR_UPDATE_HOST)) {
					Preferences.setPreference(Const.PREF_BINGO, Const.PREF_HOST, Utils.getResultDescription(conn));
				}					
				else {
					result = getString(R.string.server_error);
				}
			}
		}
		else {
			result = conn.getMsgError();
		}
		
		return result;
	}
	
	/**
	 * The arguments are passed in the order AsyncTaskConnectJoinGame reads them by index. Besides
	 * the user id, only the game id, password and card reach the server; the rest redraw the join
	 * dialog afterwards.
	 */
	private void joinGame (String idGame, String name, String passwd, String users,
			String type, String timer, String card) {		
		new AsyncTaskConnectJoinGame().execute(idGame, name, passwd, users, type, timer, card);
	}		
	
	/**
	 * Always sends the user id; the game id, card text and password are sent only when non-blank,
	 * and the password is not trimmed. Returns SUCCESSFUL or a localized message, and update-host
	 * replies store the host and count as success.
	 */
	private String connectUserJoinGame (int idUser, String idGame,
			String passwd, String card) {
		String result = Const.SUCCESSFUL;		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("idUser", String.valueOf(idUser));
		
		if (idGame.trim().length() > 0) {
			params.put("idGame", idGame);
		}		
		
		if (card.trim().length() > 0) {
			params.put("card", card);
		}		
		
	    if (passwd.trim().length() > 0) {
	    	params.put("passwd", passwd);
	    }

	    Connection conn = new Connection(getApplicationContext(), "userJoinGame.php", params);
			
		if (conn.getMsgError().trim().length() == 0) {
			String resultCode = Utils.getResultCode(conn);
			
			if (! resultCode.equals(Const.SUCCESSFUL)) {				
				if (resultCode.equals(Const.ERROR_MISSING_DATA)) { //Missing data
					result = getString(R.string.missing_data); 
				}
				else if (resultCode.equals(Const.ERROR_GAME_NOT_AVAILABLE)) {
					result = getString(R.string.game_not_available);
				}	
				else if (resultCode.equals(Const.ERROR_GAME_USER_MAX)) {
					result = getString(R.string.game_max_users);
				}	
				else if (resultCode.equals(Const.ERROR_GAME_WRONG_PASSWD)) {
					result = getString(R.string.game_wrong_passwd);
				}					
				else if (resultCode.equals(Const.ERROR_SERVER_MSG)) {
					result = Utils.getResultDescription(conn); 
				}
				else if (resultCode.equals(Const.ERROR_UPDATE_HOST)) {
					Preferences.setPreference(Const.PREF_BINGO, Const.PREF_HOST, Utils.getResultDescription(conn));
				}					
				else {
					result = getString(R.string.server_error);
				}
			}
		}
		else {
			result = conn.getMsgError();
		}
		
		return result;
	}	
	
	private void updateUserName (String name, String newName) {		
		new AsyncTaskConnectUpdateUserName().execute(name, newName);
	}		
	
	/**
	 * Returns the user's id as text on success, which the task stores as idUser, or a message
	 * otherwise; like connectCreateGame, it starts from the server error text.
	 */
	private String connectUpdateUserName (String name, String newName) {
		String result = getString(R.string.server_error);		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("name", name);
		params.put("newName", newName);
	    
		Connection conn = new Connection(getApplicationContext(), "updateUserName.php", params);
		
		if (conn.getMsgError().trim().length() == 0) {
			String resultCode = Utils.getResultCode(conn);
			
			if (resultCode.equals(Const.SUCCESSFUL)) {
				String subfields[] = {"id"};
				List<String []> datalist = conn.getDataNode ("id", subfields);
				
				for (String[] ss: datalist) {
					result = ss[0]; //Size should be 1
				}			
			}		
			else if (resultCode.equals(Const.ERROR_USER_EXISTS)) { //User exists
				result = getString(R.string.user_exists);
			}				
			else if (resultCode.equals(Const.ERROR_ALPHANUMERIC_NAME)) { //Alphanumeric name
				result = getString(R.string.alphanumeric_name);
			}				
			else if (resultCode.equals(Const.ERROR_SERVER_MSG)) {
				result = Utils.getResultDescription(conn); 
			}					
			else if (resultCode.equals(Const.ERROR_UPDATE_HOST)) {
				Preferences.setPreference(Const.PREF_BINGO, Const.PREF_HOST, Utils.getResultDescription(conn));
			}					
			else {
				result = getString(R.string.server_error);
			}
		}
		else {
			result = conn.getMsgError();
		}
		
		return result;
	}	
	
	/**
	 * The flag is set before the task starts and cleared in its onPostExecute, so ticks during a
	 * slow fetch are skipped.
	 */
	private void showGames () {
		if (! retrievingGames) {
			retrievingGames = true;
			new AsyncTaskConnectGetGames().execute();
		}
	}	

	/**
	 * Fills games from the "game" nodes, each read with the fields subfields, and sends the shared
	 * params map so the current filter and sort apply. Returns "" after a good connection, or the
	 * error text with games left empty.
	 */
	private String connectGetGames (List<HashMap<String, String>> games) {		
		String result = "";
		games.clear();		
		
		Connection conn = new Connection(getApplicationContext(), "getGames.php", params);
			
		if (conn.getMsgError().trim().length() == 0) {
			List<String[]> datalist = conn.getDataNode("game", fields);
			
			for (String[] item: datalist) {				
				HashMap<String, String> data = new HashMap<String, String>();
				
				data.put(from[0], item[0]); //Name
				// The server marks protected games with "1"; any other value shows the no label.
				data.put(from[1], item[1].equals("1") ? 
						getString(R.string.yes) : getString(R.string.no)); //Passwd
				data.put(from[2], item[2]); //Users
				data.put(from[3], item[3]); //Type
				data.put(from[4], item[4]); //Timer
				data.put(fields[5], item[5]); //ID
				
				games.add(data);
			}		
		}
		else {
			result = conn.getMsgError();
		}
		
		return result;
	}
	
	/**
	 * Same guard as showGames: a tick is dropped while a state fetch is running.
	 */
	private void refreshDataGame (String idGame, String type) {
		if (! refreshingDataGame) {
			refreshingDataGame = true;
			new AsyncTaskConnectRefreshDataGame().execute (idGame, type);
		}
	}
	
	/**
	 * Reads the game's state into listResult under "state", or "" if the reply has no state node.
	 * Depending on that state it adds the user count and names, or a Bingo ready to play. Returns
	 * SUCCESSFUL or an error message; update-host replies count as success with no state.
	 */
	private String connectRefreshDataGame (String idGame, HashMap<String, Object> listResult) {
		String result = Const.SUCCESSFUL;		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("idGame", idGame);

	    Connection conn = new Connection(getApplicationContext(), "refreshDataGame.php", params);
		
		if (conn.getMsgError().trim().length() == 0) {
			String resultCode = Utils.getResultCode(conn);
			
			if (resultCode.equals(Const.SUCCESSFUL)) {
				String subfields[] = {"state"};
				List<String []> datalist = conn.getDataNode ("state", subfields);
				String state = "";
				
				for (String[] item : datalist) {
					state = item[0]; //Size should be 1					
				}
				
				listResult.put("state", state);
				
				if (state.equals(Const.GAME_STATE_CREATED)) { //Open game
					subfields = new String[] {"users", "userNames"};
					datalist = conn.getDataNode("game", subfields);					

					String users = "";
					String userNames = "";
					
					for (String[] item: datalist) {
						users = item[0]; //Users of game
						userNames = item[1]; //User names of game
					}	
					
					listResult.put("users", users);
					listResult.put("userNames", userNames);
				}
				
				if (state.equals(Const.GAME_STATE_READY)) { //Play game
					// This runs on the background thread. Polling stops as soon as the ready state
					// is seen, before onPostExecute gets the result, so no second start can be
					// queued.
					releaseTimerRefreshDataGame ();
					
					subfields = new String[] {"type", "timer", "balls", "template", "name"};
					datalist = conn.getDataNode("game", subfields);					

					String type = "";
					String timer = "";
					String balls = "";
					String template = "";
					String gameName = "";
					
					for (String[] item: datalist) {
						type = item[0];	
						timer = item[1];	
						balls = item[2];	
						template = item[3];
						gameName = item[4];
					}					
					
					// The game is built only for 75 or 90 balls, a timer from 2 to 5 and a ball
					// string longer than 200 characters; otherwise listResult gets no bingo, and
					// onPostExecute reports a settings error.
					if ((type.equals(String.valueOf(75)) || 
							type.equals(String.valueOf(90))) && 
							Integer.parseInt(timer) >= 2 && 
							Integer.parseInt(timer) <= 5 &&
							balls.length() > 200) {
						BingoSetting bingoSetting = new BingoSetting (Integer.parseInt(type), 
								Integer.parseInt(timer), 1, false, true, true, R.raw.toc);
						bingoSetting.setTypeOfGame(3);
						Bingo bingo = new Bingo(bingoSetting);						
						bingo.setBalls(balls);
						
						subfields = new String[] {"name", "card"};
						datalist = conn.getDataNode("cards", subfields);
						List<Card> cards = new ArrayList<Card>();
						
						for (String[] item: datalist) {
							String name = item[0];	
							String cardTxt = item[1];	
							
							// Every card uses the game's single template mask.
							Card card = new Card (Integer.parseInt(type), false, false);
							card.setName(name.trim());
							card.setCard(cardTxt);
							card.setMaskHiddenString(template);
							
							cards.add(card);
						}	
						
						// The first card named like this user becomes a new Card in slot 0 with
						// the your-card label, and the original is hidden in the list of all
						// users' cards; if no name matches, nothing is placed in slot 0 here.
						for (Card card: cards) {
							if (card.getName().equals(username)) {
								card.setName (getString(R.string.your_card));
								bingo.setCard(new Card (card), 0);
								card.setVisible(false);
								
								break;
							}
						}

						// All cards, the user's hidden one included, count towards the two-card
						// minimum that onPostExecute checks.
						bingo.setCardsUsers(cards);
						
						listResult.put("gameName", gameName);
						listResult.put("bingoSetting", bingoSetting);
						listResult.put("bingo", bingo);
					}					
				}
			}
			else if (resultCode.equals(Const.ERROR_SERVER_MSG)) {
				result = Utils.getResultDescription(conn); 
			}				
			else if (resultCode.equals(Const.ERROR_UPDATE_HOST)) {
				Preferences.setPreference(Const.PREF_BINGO, Const.PREF_HOST, Utils.getResultDescription(conn));
			}		
			else {
				result = getString(R.string.server_error);
			}
		}
		else {
			result = conn.getMsgError();
		}
		
		return result;
	}	
	
	private void showDialogFilter () {		
		releaseTimerRefreshGames();
		
		if (dialogFilter == null) {
			dialogFilter = new Dialog(this, R.style.cust_dialog);
			dialogFilter.setContentView(R.layout.dialog_games_filter);
			dialogFilter.setTitle(R.string.filter);
			dialogFilter.setCancelable(true);
			dialogFilter.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		
		final EditText editName = (EditText) dialogFilter.findViewById(R.id.gamesEditName);	
		final Spinner spinPasswd = (Spinner) dialogFilter.findViewById(R.id.gamesSpinPasswd);	
		final Spinner spinTimer = (Spinner) dialogFilter.findViewById(R.id.gamesSpinTimer);	
		final Spinner spinType = (Spinner) dialogFilter.findViewById(R.id.gamesSpinType);	
		final Button buttonSearch = (Button) dialogFilter.findViewById(R.id.gamesBtnSearch);
		final Button buttonClear = (Button) dialogFilter.findViewById(R.id.gamesBtnClear);
		
		// The controls are refilled from the active filter: password and type are stored as
		// spinner positions, and the timer as its item text, read back minus 1, so "3" selects
		// position 2.
		if (params.containsKey(fields[0])) { //Name
			editName.setText(params.get(fields[0]));
		}
		
		if (params.containsKey(fields[1])) { //Passwd
			spinPasswd.setSelection(Integer.parseInt(params.get(fields[1])));
		}		
		
		if (params.containsKey(fields[3])) { //type
			spinType.setSelection(Integer.parseInt(params.get(fields[3])));
		}
		
		if (params.containsKey(fields[4])) { //Timer
			spinTimer.setSelection(Integer.parseInt(params.get(fields[4])) - 1);
		}		
		
		buttonSearch.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				int pos;
				String userName = editName.getText().toString();
				
				if (userName.trim().length() == 0) {
					params.remove(fields[0]); //Name						
				}
				else {
					params.put(fields[0], userName); //Name
				}
				
				pos = spinPasswd.getSelectedItemPosition(); 
				
				// Position 0 means no filter and removes the key; pos > 0 already excludes -1, the
				// value when nothing is selected.
				if (pos > 0 && pos != -1) {
					params.put(fields[1], "" + pos); //Passwd			
				}
				else {
					params.remove(fields[1]); //Passwd					
				}
				
				pos = spinType.getSelectedItemPosition();
				
				if (pos > 0 && pos != -1) {
					params.put(fields[3], "" + pos); //Type					
				}
				else {
					params.remove(fields[3]); //Type					
				}
				
				pos = spinTimer.getSelectedItemPosition(); 
				
				if (pos > 0 && pos != -1) {
					String timer = spinTimer.getItemAtPosition(spinTimer.getSelectedItemPosition()).toString();
					params.put(fields[4], timer); //Timer					
				}	
				else {
					params.remove(fields[4]); //Timer					
				}
				
				// Restarting the poll fetches at once with the new filter; cancel then fires the
				// dismiss listener, which restarts it again and replaces this timer.
				resumeTimerRefreshGames (MILLIS_REFRESH_GAMES);
				dialogFilter.cancel();
			}
		});	
		
		buttonClear.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Clear only resets the controls; the filter itself changes only when search is
				// pressed.
				editName.setText("");
				spinPasswd.setSelection(0);
				spinType.setSelection(0);
				spinTimer.setSelection(0);
			}
		});
		
		dialogFilter.setOnDismissListener(new OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {
	    		resumeTimerRefreshGames (MILLIS_REFRESH_GAMES);
			}
		});
		
		dialogFilter.show();
	}	
	
	/**
	 * connected is "1" from showMainScreen or "0" from onDestroy.
	 */
	private void updateUserConnected (int idUser, String connected) {		
		new AsyncTaskConnectUpdateUserConnected().execute(String.valueOf(idUser), connected);
	}		
	
	/**
	 * Fire-and-forget: the reply is not checked and nothing is returned.
	 */
	private void connectUpdateUserConnected (String idUser, String connected) {		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("idUser", idUser);
		params.put("connected", connected);
	    
		new Connection(getApplicationContext(), "updateUserConnected.php", params);
	}
	
	/**
	 * Sends the connected flag off the UI thread; the result is ignored.
	 */
	private class AsyncTaskConnectUpdateUserConnected extends AsyncTask<String, Void, Boolean> {
		private String idUser = null;
		private String connected = null;
		
		protected void onPreExecute() {			
		}

		protected Boolean doInBackground(String... valores) {
			idUser = valores[0];
			connected = valores[1];
			connectUpdateUserConnected (idUser, connected);
			
			return true;
		}

		protected void onProgressUpdate(Void... valores) {
		}

		protected void onPostExecute(Boolean result) {
		}
	}	
	
	/**
	 * onPostExecute reads the state that doInBackground stored to choose which views to update.
	 */
	private class AsyncTaskConnectUpdateStateGame extends AsyncTask<String, Void, String> {
		private String idGame = null;
		private String state = null;
		
		protected void onPreExecute() {			
		}

		protected String doInBackground(String... valores) {
			idGame = valores[0];
			state = valores[1];
			return connectUpdateStateGame (idGame, state);
		}

		protected void onProgressUpdate(Void... valores) {
		}

		protected void onPostExecute(String result) {			
			if (result.equals(Const.SUCCESSFUL)) {
				if (state.equals(Const.GAME_STATE_READY)) {
					final Button buttonStart = (Button) dialogJoinGame.findViewById(R.id.joinBtnStart);
					final Button buttonLeave = (Button) dialogJoinGame.findViewById(R.id.joinBtnJoinLeave);
	
					// After a successful ready update both buttons disappear, and the user waits
					// for the data-game poll to launch the game.
					buttonStart.setVisibility(View.GONE);	
					buttonLeave.setVisibility (View.GONE);
				}
				else if (state.equals(Const.GAME_STATE_FINISHED)) {
					TextView txtStatus = (TextView) findViewById(R.id.mp_txtStatus);
					txtStatus.setText(getString(R.string.status_game) + " (" + getString(R.string.status_game_finished) + ")");
				}				
			}
			else {
				// A failed ready update shows the server message in the join dialog.
				if (state.equals(Const.GAME_STATE_READY)) {
					final TextView txtError = (TextView) dialogJoinGame.findViewById(R.id.joinError);	
					txtError.setText(result);
				}
				else if (state.equals(Const.GAME_STATE_FINISHED)) {
					TextView txtStatus = (TextView) findViewById(R.id.mp_txtStatus);
					txtStatus.setText(getString(R.string.status_game) + " (" + getString(R.string.status_game_error) + ")");
				}					
				
				BingoApplication.getAudio().playEffect(R.raw.popup2);
			}	
		}
	}	
	
	/**
	 * Runs connectLeaveGame off the UI thread. Success closes the join dialog; failure enables its
	 * buttons again and shows the message in a toast, so the user can retry.
	 */
	private class AsyncTaskConnectLeaveGame extends AsyncTask<String, Void, String> {
		private String idGame = null;
		private String idUser = null;
		private String type = null;
		
		protected void onPreExecute() {			
		}

		protected String doInBackground(String... valores) {
			idGame = valores[0];
			idUser = valores[1];
			type = valores[2];
			
			return connectLeaveGame (idGame, idUser, type);
		}

		protected void onProgressUpdate(Void... valores) {
		}

		protected void onPostExecute(String result) {			
			if (result.equals(Const.SUCCESSFUL)) {
				cancelDialog (dialogJoinGame);
			}
			else {
				final Button buttonCreateJoin = (Button) dialogJoinGame.findViewById(R.id.joinBtnJoinLeave);	
				final Button buttonStart = (Button) dialogJoinGame.findViewById(R.id.joinBtnStart);

				buttonStart.setEnabled(true);
				buttonCreateJoin.setEnabled (true);
				CustomToast.getInstanceHide().setTitle(result).show();
			}	
		}		
	}		

	/**
	 * Creator's counterpart of the leave task, calling exitGame.php; its result handling is the
	 * same.
	 */
	private class AsyncTaskConnectExitGame extends AsyncTask<String, Void, String> {
		private String idGame = null;
		private String type = null;
		
		protected void onPreExecute() {			
		}

		protected String doInBackground(String... valores) {
			idGame = valores[0];
			type = valores[1];
			
			return connectExitGame (idGame, type);
		}

		protected void onProgressUpdate(Void... valores) {
		}

		protected void onPostExecute(String result) {			
			if (result.equals(Const.SUCCESSFUL)) {
				cancelDialog (dialogJoinGame);
			}
			else {
				final Button buttonCreateJoin = (Button) dialogJoinGame.findViewById(R.id.joinBtnJoinLeave);	
				final Button buttonStart = (Button) dialogJoinGame.findViewById(R.id.joinBtnStart);

				buttonStart.setEnabled(true);
				buttonCreateJoin.setEnabled (true);
				CustomToast.getInstanceHide().setTitle(result).show();
			}	
		}		
	}		

	private class AsyncTaskConnectRefreshDataGame extends AsyncTask<String, Void, String> {
		private String idGame = null;
		private String type = null;
		/**
		 * A fresh map for each fetch, filled in doInBackground and read in onPostExecute.
		 */
		HashMap<String, Object> listResult = new HashMap<String, Object>();
		
		protected void onPreExecute() {			
		}

		protected String doInBackground(String... valores) {
			idGame = valores[0];
			type = valores[1];
			
			return connectRefreshDataGame (idGame, listResult);
		}

		protected void onProgressUpdate(Void... valores) {
		}

		protected void onPostExecute(String result) {						
			// UNKNOWN stands for a successful reply without a state, as after an update-host code;
			// that case reaches the server error branch below.
			String state = Const.GAME_STATE_UNKNOWN;
			
			if (listResult.containsKey("state")) {
				state = (String) listResult.get("state");
			}
			
			if (result.equals(Const.SUCCESSFUL)) {
				
				// While the game is open, the poll only refreshes the user count and names; before
				// a join succeeds, only this branch can act.
				if (waitingState.contains(Const.GAME_STATE_CREATED) && state.equals(Const.GAME_STATE_CREATED)) { //Open game
					TextView txtJoinUsers = (TextView) dialogJoinGame.findViewById(R.id.joinTxtUsers);
					TextView txtJoinUserNames = (TextView) dialogJoinGame.findViewById(R.id.joinTxtUserNames);
					String users = "-";
					String userNames = "";
					
					if (listResult.containsKey("users")) {
						users = (String) listResult.get("users");
					}					
					txtJoinUsers.setText(users);
					
					if (listResult.containsKey("userNames")) {
						userNames = (String) listResult.get("userNames");
					}					
					txtJoinUserNames.setText(userNames);
				}
				else if (waitingState.contains(Const.GAME_STATE_READY) && state.equals(Const.GAME_STATE_READY)) { //Start game							
					String gameName = "-";
					// The state poll stops here as well.
					releaseTimerRefreshDataGame();
					
					if (listResult.containsKey("bingoSetting")) {
						bingoSetting = (BingoSetting) listResult.get("bingoSetting");
					}
					
					if (listResult.containsKey("bingo")) {
						bingo = (Bingo) listResult.get("bingo");
					}
					
					if (listResult.containsKey("gameName")) {
						gameName = (String) listResult.get("gameName");
					}					
					
					// A launch needs a built Bingo and at least two cards from the server; for
					// example, a game where only the creator's card came back has one card and
					// goes to the else branch with the few-users message.
					if (bingoSetting != null && bingo != null && bingo.getCardsUsers().size() >= 2) {
						releaseTimerRefreshGames ();
						cancelDialog (dialogJoinGame);		
						
						// This task does no background work; its hooks show the loading dialog and
						// hide it 3 s later while GameOnlineActivity starts.
						new AsyncTask<Void, Void, Void>() {		
							protected void onPreExecute () {
								super.onPreExecute();			
								ViewUtils.showLoadingDialog(MultiplayerActivity.this, true);
							}
							
							protected Void doInBackground(Void... params) {
								return null;
							}
							
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);								

								new CountDownTimer(3000, 3000) {								
									public void onTick(long millisUntilFinished) {}
									
									public void onFinish() {
										ViewUtils.showLoadingDialog(MultiplayerActivity.this, false);
									}
								}.start();					
							}							
						}.execute();							
						

						// The game screen receives the user, game, role, built Bingo and card
						// colour through extras; this activity stays below it with both polls
						// stopped.
						Intent intent = new Intent (getApplicationContext(), GameOnlineActivity.class);
						intent.putExtra("idUser", idUser);
						intent.putExtra("username", username);
						intent.putExtra("idGame", idGame);
						intent.putExtra("gameName", gameName);
						intent.putExtra("admin", admin);
						intent.putExtra("bingoSetting", bingoSetting);
						intent.putExtra("bingo", bingo);
						intent.putExtra("colorCard", colorCard);
						startActivity(intent);
					}
					else {
						cancelDialog (dialogJoinGame);	
						
						// A missing Bingo, or a Bingo with enough cards, means the settings error;
						// only a built Bingo with fewer than two cards gets the few-users message.
						if (bingo == null || bingo.getCardsUsers().size() >= 2) {
							CustomToast.getInstanceHide().setTitle(getString(R.string.error_setting_game)).show();
						}
						else {
							CustomToast.getInstanceHide().setTitle(getString(R.string.error_few_users_game)).show();
						}
						
						exitGame(idGame, idUser, type);
					}
				} 
				else if ((! waitingState.contains(Const.GAME_STATE_PAUSE) && ! waitingState.contains(Const.GAME_STATE_PLAY)) || 
						(! state.equals(Const.GAME_STATE_PAUSE) && ! state.equals(Const.GAME_STATE_PLAY))) { //Not a paused state that was being waited for
					// waitingState only ever holds the created and ready states, so this branch
					// takes every state the two branches above did not; a ready state seen before
					// the join succeeded matches none of the cases here and is ignored.
					if (state.equals(Const.GAME_STATE_FINISHED)) { //Finished
						cancelDialog (dialogJoinGame);			
					}
					else if (state.equals(Const.GAME_STATE_FREE)) { //Owner end game (leave)
						releaseTimerRefreshDataGame ();
						
						if (! admin) {
							CustomToast.getInstanceHide().setTitle(getString(R.string.game_owner_exit)).show();
						}
						
						// The dialog stays open for 5.5 s so the toast can be read, then exitGame
						// leaves the game and closes it; the 1 s ticks do nothing.
						new CountDownTimer(5500, 1000) {							
							public void onTick(long millisUntilFinished) {}
							
							public void onFinish() {												
								exitGame(idGame, idUser, type);
							}
						}.start();							
					}
					else if (state.equals(Const.GAME_STATE_UNKNOWN)) { //Server error
						// A successful reply with no state is treated as a server error, and the
						// user leaves the game.
						releaseTimerRefreshDataGame ();					
						CustomToast.getInstanceHide().setTitle(getString(R.string.server_error)).show();					
						exitGame(idGame, idUser, type);
					}
				}				
			}
			else {
				// A connection or server error closes the dialog and shows the message, without a
				// leave call to the server.
				cancelDialog (dialogJoinGame);
				CustomToast.getInstanceHide().setTitle(result).show();					
			}
			
			// Cleared last, after every branch, so the next tick may fetch again.
			refreshingDataGame = false;
		}		
	}	
	
	/**
	 * Used both for plain joins and for the creator's join right after create; admin decides which
	 * dialog shows an error.
	 */
	private class AsyncTaskConnectJoinGame extends AsyncTask<String, Void, String> {
		private String idGame = null;
		private String name = null;
		private String passwd = null;
		private String users = null;
		private String type = null;
		private String timer = null;
		private String card = null;
		
		protected void onPreExecute() {
			// Cleared so a launch can only use data from this game's ready state.
			bingoSetting = null;
			bingo = null;			
		}

		protected String doInBackground(String... valores) {
			idGame = valores[0];
			name = valores[1];
			passwd = valores[2];
			users = valores[3];
			type = valores[4];
			timer = valores[5];
			card = valores[6];
			
			// Reads the idUser field when the task runs.
			return connectUserJoinGame (idUser, idGame, passwd, card);
		}

		protected void onProgressUpdate(Void... valores) {
		}

		protected void onPostExecute(String result) {			
			if (result.equals(Const.SUCCESSFUL)) {
				// For the creator the create dialog closes, and showJoinGame below opens the join
				// dialog in its joined layout.
				if (admin) {
					cancelDialog (dialogCreateGame);
				}
				
				typeGame = type;					
				joined = true;
				// With joined true, showJoinGame redraws the joined layout and restarts the data
				// poll at 2 s.
				showJoinGame(idGame, name, passwd, users, type, timer);
				
				// Adding "4" lets the next poll that sees the ready state launch the game. Before
				// this only the open state ("0") was handled.
				waitingState.clear();
				waitingState.add(Const.GAME_STATE_CREATED);
				waitingState.add(Const.GAME_STATE_READY);
			}
			else {
				// Stops any state poll started when the join dialog opened; the dialog stays open
				// with the error.
				releaseTimerRefreshDataGame ();
				
				final TextView txtError;
				final Button buttonCreateJoin;
				
				// A creator's failed join is reported in the create dialog, whose create button is
				// enabled again; a joiner's is reported in the join dialog.
				if (admin) {
					if (dialogJoinGame != null) {
						final Button buttonStart = (Button) dialogJoinGame.findViewById(R.id.joinBtnStart);	
						buttonStart.setEnabled (true);
					}
					
					txtError = (TextView) dialogCreateGame.findViewById(R.id.gameError);
					buttonCreateJoin = (Button) dialogCreateGame.findViewById(R.id.gameBtnCreate);		
				}
				else {
					txtError = (TextView) dialogJoinGame.findViewById(R.id.joinError);
					buttonCreateJoin = (Button) dialogJoinGame.findViewById(R.id.joinBtnJoinLeave);						
				}				
				
				txtError.setText (result);	
				buttonCreateJoin.setEnabled (true);
				BingoApplication.getAudio().playEffect(R.raw.popup2);
			}	
		}		
	}		
	
	private class AsyncTaskConnectCreateGame extends AsyncTask<String, Void, String> {
		private String name = null;
		private String passwd = null;
		private String users = null;
		private String type = null;		
		private String timer = null;		
		private String template = null;
		private String card = null;
		
		protected void onPreExecute() {			
		}

		protected String doInBackground(String... valores) {
			name = valores[0];
			passwd = valores[1];
			users = valores[2];
			type = valores[3];
			timer = valores[4];
			template = valores[5];
			card = valores[6];
			
			return connectCreateGame (name, passwd, users, type, timer, template, card);
		}

		protected void onProgressUpdate(Void... valores) {
		}

		protected void onPostExecute(String result) {			
			// A numeric result is the new game id; the creator then joins it with the same
			// password and card, and passes users, type and timer along for the join dialog.
			if (solralin.android.common.Utils.isNumber(result)) {
				idGame = result;
				admin = true;
				
				joinGame(idGame, name, passwd, users, type, timer, card);
			}
			else {
				// Otherwise the message shows in the create dialog, and the create button is
				// enabled for a retry.
				final TextView txtError = (TextView) dialogCreateGame.findViewById(R.id.gameError);
				final Button buttonCreate = (Button) dialogCreateGame.findViewById(R.id.gameBtnCreate);		
				
				buttonCreate.setEnabled (true);
				
				txtError.setText (result);
				BingoApplication.getAudio().playEffect(R.raw.popup2);
			}
		}
	}		
	
	private class AsyncTaskConnectUpdateUserName extends AsyncTask<String, Void, String> {
		private String name = "";
		private String newName = "";
		
		protected void onPreExecute() {			
		}

		protected String doInBackground(String... valores) {
			name = valores[0];
			newName = valores[1];
			
			return connectUpdateUserName (name, newName);
		}

		protected void onProgressUpdate(Void... valores) {
		}

		protected void onPostExecute(String result) {			
			// A numeric result is the user's id. It and the new name are stored locally and used
			// by later calls, and closing the dialog restarts the list poll through its dismiss
			// listener.
			if (solralin.android.common.Utils.isNumber(result)) {
				if (scoreSpDB != null) {
					int id = Integer.valueOf(result);
					scoreSpDB.updateIdUser(id, newName);
					username = newName;		
					idUser = id;
					
					setUsername (username);	

					cancelDialog (dialogName);					
				}				
			}
			else {
				// Otherwise the message replaces the connecting text, and accept is enabled again.
				final TextView txt = (TextView) dialogName.findViewById(R.id.editNameTxt);
				final Button btnAccept = (Button) dialogName.findViewById(R.id.editNameBtnAccept);
				txt.setText (result);	
				btnAccept.setEnabled(true);
				BingoApplication.getAudio().playEffect(R.raw.popup2);
			}
		}
	}		
	
	private class AsyncTaskConnectGetGames extends AsyncTask<Void, Void, String> {
		/**
		 * Filled off the UI thread and handed to an adapter only in onPostExecute.
		 */
		List<HashMap<String, String>> games = new ArrayList<HashMap<String, String>>();
		
		protected void onPreExecute() {
			// While fetching, the list is emptied and the empty view shows the wait text, so no
			// old row can be clicked.
			List<HashMap<String, String>> emptyList = new ArrayList<HashMap<String, String>>();
			
			SimpleAdapter listAdapter = new SimpleAdapter(getApplicationContext(),
					emptyList, R.layout.row_games, from, to);		
			setListAdapter(listAdapter);
			
			TextView empty = (TextView) getListView().getEmptyView();
			empty.setText(R.string.wait_connect);
		}

		protected String doInBackground(Void... valores) {
			return connectGetGames(games);
		}

		protected void onProgressUpdate(Void... valores) {
		}

		protected void onPostExecute(String result) {
			// The old list is cleared, then listGames points to the new list, the same one the
			// adapter shows, which keeps click positions aligned.
			listGames.clear();
			listGames = games;
			
			SimpleAdapter listAdapter = new SimpleAdapter(getApplicationContext(),
					games, R.layout.row_games, from, to);		
			setListAdapter(listAdapter);
			
			TextView empty = (TextView) getListView().getEmptyView();
			
			// The no-games text shows only when the fetch succeeded with no rows; otherwise the
			// empty view gets the error text, or "" when rows exist and the empty view is not
			// displayed.
			if (result.trim().length() == 0 && games.isEmpty()) {
				empty.setText (R.string.no_games);
			}
			else {
				empty.setText (result);
			}			
			
			retrievingGames = false;
		}
	}	
}
