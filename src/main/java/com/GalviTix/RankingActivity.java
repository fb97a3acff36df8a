/*
 * Shows a ranking screen with two tabs, single-player high scores and multiplayer statistics, both
 * fetched from a server and listed through a SimpleAdapter. On creation it reads the stored user
 * from the local score database. A user with id 0 is asked for a name. A registered user first
 * uploads any unsynchronised local scores, and the ranking of the active tab loads after that.
 * Each server call runs in an AsyncTask whose doInBackground calls a connect method and whose
 * onPostExecute updates the views on the UI thread. The shared params map carries search filters
 * and the sort column and direction into every ranking request. The retrieving flags stop a tab
 * from starting a second fetch while one is still running.
 */
package com.GalviTix;

import android.app.Dialog;
import android.app.ListActivity;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.GalviTix.model.Const;
import com.GalviTix.model.SinglePlayer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solralin.android.common.Datetime;
import solralin.android.common.Preferences;

/**
 * Activity Ranking
 */
public class RankingActivity extends ListActivity {
	private AdRequest adRequest = null;
	private AdView adView = null;
	/**
	 * True while the single-player tab is shown. The filter dialog, the header handlers and each
	 * task's onPostExecute read it to decide which list a request or result belongs to.
	 */
	private boolean tabSingle = true;
	/**
	 * Current sort direction. It stays "" until the first header click, then alternates between
	 * "ASC" and "DESC", and one value is shared by every column of both tabs.
	 */
	private String asc = "";
	/**
	 * Query sent with every ranking request. It holds the filter keys from the search dialog
	 * (userName, level, stage, difficulty) plus "order" and "asc" from a header click, and it is
	 * cleared on each tab switch.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private ScoreSpSQLiteHelper scoreSpDB = null;
	private Dialog dialogFilter = null;
	private Dialog dialogName = null;
	/**
	 * Shown in the header and passed as the current name when the edit dialog opens. It is
	 * replaced only after the server accepts a rename.
	 */
	private String username = SinglePlayer.EMPTY_USER;
	/**
	 * Each flag is set when a fetch task starts and reset in that task's onPostExecute, so header
	 * clicks and repeated requests are ignored until the previous result arrives.
	 */
	private boolean retrievingRankingSP = false;
	private boolean retrievingRankingMP = false;
	/**
	 * The four single-player arrays are indexed together: fieldsSP names the server node fields,
	 * the sort column and the filter keys; fromSP holds the adapter keys; toSP the row views;
	 * headerSP the header layouts. Index 4 is the score column in each.
	 */
	private String[] fieldsSP = {"userName", "level", "stage", "difficulty",
			"score", "time"};	
	private String[] fromSP = {"Name", "Level", "Stage", "Difficulty", "Score", "Time"};
	private int[] toSP = {R.id.ranking_sp_name, R.id.ranking_sp_level, R.id.ranking_sp_stage,
			R.id.ranking_sp_difficulty, R.id.ranking_sp_score, R.id.ranking_sp_time};
	private int[] headerSP = {R.id.ranking_sp_headerName, R.id.ranking_sp_headerLevel,
			R.id.ranking_sp_headerStage, R.id.ranking_sp_headerDifficulty, R.id.ranking_sp_headerScore,
			R.id.ranking_sp_headerTime};
	/**
	 * Filled with the header layouts by initHeaderSP and again by orderColum. Child 1 of each
	 * layout shows the sort arrow.
	 */
	private LinearLayout[] textViewHeaderSP = new LinearLayout[headerSP.length];
	/**
	 * The multiplayer arrays follow the same index pairing as the single-player ones. Index 6 is
	 * the online status, which is shown as an LED drawable.
	 */
	private String[] fieldsMP = {"name", "played90", "winB90", "winL90", 
			"played75", "winB75", "connected"};
	private String[] fromMP = {"Name", "Played 90", "Wins 90", "Lines 90", "Played 75", 
			"Wins 75", "Estatus"};
	private int[] toMP = {R.id.ranking_mp_name, R.id.ranking_mp_P90, R.id.ranking_mp_W90, 
			R.id.ranking_mp_L90, R.id.ranking_mp_P75, R.id.ranking_mp_W75, R.id.ranking_mp_connected};
	private int[] headerMP = {R.id.ranking_mp_headerName, R.id.ranking_mp_headerP90, R.id.ranking_mp_headerW90,
			R.id.ranking_mp_headerL90, R.id.ranking_mp_headerP75, R.id.ranking_mp_headerW75, 
			R.id.ranking_mp_headerConnected};
	private LinearLayout[] textViewHeaderMP = new LinearLayout[headerMP.length];
		
	
	/**
	* Evento Llamado cuando se crea la activida
	*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_ranking);
		
		retrievingRankingSP = false;
		retrievingRankingMP = false;

		// checkName reads the stored user from this helper, so the helper is created first.
		scoreSpDB = new ScoreSpSQLiteHelper(this);		
		tabSingle = true;
		
		// checkName may start a score-sync task whose onPostExecute loads the ranking. That
		// callback runs on the UI thread after onCreate returns, so it sees the multiplayer tab
		// that initControls selects below.
		checkName();

		initControls();

		showAd();
	}
	
	/**
	* Evento llamado cuando se destruye la actividad.
	*/
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	* Evento llamado al presionar el botón del celular
	*/
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	* Inicializar componentes
	*/
	private void initControls() {
		final LinearLayout linearHeaderSP = (LinearLayout) findViewById(R.id.ranking_sp);
		final LinearLayout linearHeaderMP = (LinearLayout) findViewById(R.id.ranking_mp);
		final TextView btnSingleplayer = (TextView) findViewById(R.id.ranking_single);
		final TextView btnMultiplayer = (TextView) findViewById(R.id.ranking_multi);
		TextView btnSearch = (TextView) findViewById(R.id.ranking_search);
		TextView btnEdit = (TextView) findViewById(R.id.ranking_edit_user);
		TextView btnBack = (TextView) findViewById(R.id.ranking_btn_back);

		// The screen starts on the multiplayer tab. The selected tab's button is yellowlight, the
		// other is gray, and only the selected tab's header row is visible.
		btnSingleplayer.setBackgroundColor(getResources().getColor(R.color.gray));
		btnMultiplayer.setBackgroundColor(getResources().getColor(R.color.yellowlight));
		linearHeaderSP.setVisibility(View.GONE);
		linearHeaderMP.setVisibility(View.VISIBLE);
		
		tabSingle = false;
		initHeaderMP();	
		// Clearing params drops both the filters and the sort order, so values chosen on one tab
		// are not sent with the other tab's request.
		params.clear();	
		
		// Each tab button repeats the same steps: highlight itself, show its header row, set
		// tabSingle, rewire its headers, clear params, and fetch that tab's ranking.
		btnSingleplayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnSingleplayer.setBackgroundColor(getResources().getColor(R.color.yellowlight));				
				btnMultiplayer.setBackgroundColor(getResources().getColor(R.color.gray));				
				linearHeaderSP.setVisibility(View.VISIBLE);
				linearHeaderMP.setVisibility(View.GONE);
				
				tabSingle = true;
				initHeaderSP();
				params.clear();		
				showRankingSP();			
			}
		});

		btnMultiplayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnSingleplayer.setBackgroundColor(getResources().getColor(R.color.gray));
				btnMultiplayer.setBackgroundColor(getResources().getColor(R.color.yellowlight));
				linearHeaderSP.setVisibility(View.GONE);
				linearHeaderMP.setVisibility(View.VISIBLE);
				
				tabSingle = false;
				initHeaderMP();
				params.clear();
				showRankingMP();				
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogFilter();
			}
		});

		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens with no error and the current name, so the field is prefilled
				// unless the user is still EMPTY_USER.
				showDialogName(null, username);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * Resets every header arrow of the current tab, flips the shared direction, marks the clicked
	 * column, then records the column's field name and direction in params. Example: on the
	 * single-player tab with asc still "", clicking the Score header (index 4) sets asc to "ASC",
	 * shows sort_asc on that header and puts order=score, asc=ASC. The next click on any header
	 * gives DESC.
	 */
	private void orderColum(int index) {
		String column;
		if (tabSingle) {		
			int nHeaders = headerSP.length;
			for (int i = 0; i < nHeaders; i++) {
				textViewHeaderSP[i] = (LinearLayout) findViewById(headerSP[i]);
				textViewHeaderSP[i].getChildAt(1).setBackgroundResource(R.drawable.sort_none);
			}
			if (asc.equalsIgnoreCase("ASC")) {
				asc = "DESC";
				textViewHeaderSP[index].getChildAt(1).setBackgroundResource(R.drawable.sort_desc);
			} else {
				asc = "ASC";
				textViewHeaderSP[index].getChildAt(1).setBackgroundResource(R.drawable.sort_asc);
			}
			column = fieldsSP[index];
		} else {
			int nHeaders = headerMP.length;
			for (int i = 0; i < nHeaders; i++) {
				textViewHeaderMP[i] = (LinearLayout) findViewById(headerMP[i]);
				textViewHeaderMP[i].getChildAt(1).setBackgroundResource(R.drawable.sort_none);
			}		
			if (asc.equalsIgnoreCase("ASC")) {
				asc = "DESC";
				textViewHeaderMP[index].getChildAt(1).setBackgroundResource(R.drawable.sort_desc);
			} else {
				asc = "ASC";
				textViewHeaderMP[index].getChildAt(1).setBackgroundResource(R.drawable.sort_asc);
			}
			column = fieldsMP[index];
		}
		
		// These keys stay in params until a tab switch, so later filter searches keep the chosen
		// order.
		params.put("order", column);
		params.put("asc", asc);
	}
	
	/**
	* Inicializar Headers de la lista Singleplayer
	*/
	private void initHeaderSP() {
		// Looks up each single-player header, clears its arrow, and attaches a click handler that
		// sorts by that column and fetches again. The loop index is copied to a final local
		// because the anonymous listener captures it.
		int nHeaders = headerSP.length;
		for(int i = 0; i < nHeaders; i++) {
			textViewHeaderSP[i] = (LinearLayout) findViewById(headerSP[i]);
			textViewHeaderSP[i].getChildAt(1).setBackgroundResource(R.drawable.sort_none);
			final int index = i;
			textViewHeaderSP[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click while a fetch is running is dropped entirely, so neither the order
					// nor the arrow changes.
					if (!retrievingRankingSP) {
						orderColum(index);
						showRankingSP();
					}
				}
			});
		}
	}
	
	/**
	* Inicializar headers de la lista Multiplayer
	*/
	private void initHeaderMP() {
		// Same wiring as initHeaderSP, applied to the multiplayer headers and guarded by
		// retrievingRankingMP.
		int nHeaders = headerMP.length;
		for(int i = 0; i < nHeaders; i++) {
			textViewHeaderMP[i] = (LinearLayout) findViewById(headerMP[i]);
			textViewHeaderMP[i].getChildAt(1).setBackgroundResource(R.drawable.sort_none);
			final int index = i;
			textViewHeaderMP[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!retrievingRankingMP) {
						orderColum(index);
						showRankingMP();
					}
				}
			});
		}
	}

	/**
	* Mostrar anuncio Admob
	*/
	private void showAd() {
		// The request built by Utils is loaded into the ad_rankink view from the layout.
		adRequest = Utils.getAdRequest();
		adView = (AdView) findViewById(R.id.ad_rankink);
		adView.loadAd(adRequest);
	}
		
	/**
	* Revisar si el usuario ya había sido registrado
	*/
	private void checkName() {
		if (scoreSpDB != null) {
			SinglePlayer sp = scoreSpDB.getIdUser();
			// Id 0 means the stored user has no server id yet, so the name dialog opens with the
			// stored name. Otherwise the name is shown and unsynced scores are uploaded, which
			// then triggers the ranking fetch.
			if (sp.getIdUser() == 0) {
				showDialogName(null, sp.getName());
			} else {
				username = sp.getName();
				setUsername(username);
				updateScoreSP();
			}
		} else {
			// Without a database there is no user to check, so only the multiplayer ranking is
			// requested.
			showRankingMP();
		}
	}

	/**
	* Mostrar ventana para modificar nombre de usuario
	*
	* @param msgError Mensaje de error.
	* @param name Nombre del usuario.
	*/
	private void showDialogName(String msgError, final String name) {
		// Creando el Dialog
		if (dialogName == null) {
			// The dialog is created once and reused. Its views and listeners are looked up and
			// rebound on every call, so they capture the latest name argument.
			dialogName = new Dialog(this,R.style.cust_dialog);
			// Setting dialogview
			dialogName.setContentView(R.layout.dialog_edit_name);
			dialogName.setTitle(getString(R.string.user_name));
			dialogName.setCancelable(true);
			dialogName.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}

		final TextView txt = (TextView) dialogName.findViewById(R.id.editNameTxt);
		final EditText edit = (EditText) dialogName.findViewById(R.id.editNameEdit);
		Button btnCancel = (Button) dialogName.findViewById(R.id.editNameBtnCancel);
		final Button btnAccept = (Button) dialogName.findViewById(R.id.editNameBtnAccept);

		// For a registered name the title switches to the modify text and the field is prefilled.
		// For EMPTY_USER the field keeps its current content.
		if (!name.equals(SinglePlayer.EMPTY_USER)) {
			dialogName.setTitle(getString(R.string.modify_user_name));
			edit.setText(name);
		}

		// Every opening re-enables Accept and hides the message line, unless an error text is
		// passed in.
		btnAccept.setEnabled(true);
		txt.setVisibility(View.GONE);
		if (msgError != null) {
			txt.setVisibility(View.VISIBLE);
			txt.setText(msgError);
		}

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogName.cancel();
			}
		});

		btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newName = edit.getText().toString();
				txt.setVisibility(View.VISIBLE);
				// A blank or whitespace-only name is rejected locally. Otherwise Accept stays
				// disabled until AsyncTaskConnectUpdateUserName reports back; it re-enables Accept
				// on failure.
				if (newName.trim().length() == 0) {
					txt.setText(getString(R.string.missing_data));
				} else {
					btnAccept.setEnabled(false);
					txt.setText(getString(R.string.connecting) + "\n" + getString(R.string.wait_please));
					updateUserName(name, newName);
				}
			}
		});

		// Mostrar ventana
		dialogName.show();
	}

	/**
	* Conexión para actualizar nombre del usuario en el Servidor
	*
	* @param name Nombre del usuario.
	* @param newName Nuevo nombre del usuario.
	*/
	private void updateUserName(String name, String newName) {
		new AsyncTaskConnectUpdateUserName().execute(name, newName);
	}

	/**
	* Actualizar nombre del usuario en el Servidor
	*
	* @param name Nombre del usuario.
	* @param newName Nuevo nombre del usuario.
	* @return Resul servidor
	*/
	private String connectUpdateUserName(String name, String newName) {
		// Runs on the background thread and returns either the numeric user id from the server or
		// a message to show. result starts as the server error text, so a success reply without
		// any id node, or an ERROR_UPDATE_HOST reply, still yields that text.
		String result = getString(R.string.server_error);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("newName", newName);
		Connection conn = new Connection(getApplicationContext(), "updateUserName.php", params);
		// An empty message from Connection is taken as a completed exchange. Any other message is
		// returned as the result.
		if (conn.getMsgError().trim().length() == 0) {
			final String resultCode = Utils.getResultCode(conn);
			if (resultCode.equals(Const.SUCCESSFUL)) {
				String[] fields = {"id"};
				List<String[]> datalist = conn.getDataNode("id", fields);
				// If several id nodes arrive, the last one is kept.
				for (String[] item : datalist) {
					result = item[0];
				}
			} else if (resultCode.equals(Const.ERROR_USER_EXISTS)) {
				result = getString(R.string.user_exists);
			} else if (resultCode.equals(Const.ERROR_ALPHANUMERIC_NAME)) {
				result = getString(R.string.alphanumeric_name);
			} else if (resultCode.equals(Const.ERROR_SERVER_MSG)) {
				result = Utils.getResultDescription(conn);
			} else if (resultCode.equals(Const.ERROR_UPDATE_HOST)) {
				// The host given in the result description is saved to the bingo preferences.
				// result keeps the server error text, so the dialog shows that error and
				// re-enables Accept.
				Preferences.setPreference(Const.PREF_BINGO, Const.PREF_HOST, Utils.getResultDescription(conn));
			} else {
				result = getString(R.string.server_error);
			}
		} else {
			result = conn.getMsgError();
		}
		return result;
	}


	/**
	* Mostrar nombre del usuario
	*
	* @param username Nombre de usuario
	*/
	private void setUsername(String username) {
		// EMPTY_USER is never displayed; in that case the label keeps its previous text.
		if (!username.equals(SinglePlayer.EMPTY_USER)) {
			TextView tvUsername = (TextView) findViewById(R.id.ranking_username);
			tvUsername.setText(getString(R.string.username) + " " + username);
		}
	}

	/**
	* Conexión para actualizar puntos de singleplayer en el Servidor
	*/
	private void updateScoreSP() {
		new AsyncTaskConnectUpdateScoreSP().execute();
	}

	/**
	* Actualizar puntos de singleplayer en el Servidor
	*/
	private void connectUpdateScoreSP() {
		// Called from the background thread of AsyncTaskConnectUpdateScoreSP. Each stored score
		// not yet synchronised is posted to updateScoreSP.php, one request per score. A score is
		// marked synchronised by level, stage and difficulty only on a SUCCESSFUL reply, so failed
		// uploads stay pending for a later call.
		if (scoreSpDB != null) {
			List<SinglePlayer> listSP = scoreSpDB.getScoresNotSynchro();
			if (!listSP.isEmpty()) {
				for (SinglePlayer sp : listSP) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("idUser", String.valueOf(sp.getIdUser()));
					params.put("userName", sp.getName());
					params.put("level", String.valueOf(sp.getLevel()));
					params.put("stage", String.valueOf(sp.getStage()));
					params.put("difficulty", String.valueOf(sp.getDifficulty()));
					params.put("time", String.valueOf(sp.getTime()));
					params.put("score", String.valueOf(sp.getScore()));
					Connection conn = new Connection(getApplicationContext(), "updateScoreSP.php", params);
					if (conn.getMsgError().trim().length() == 0) {
						final String resultCode = Utils.getResultCode(conn);
						if (resultCode.equals(Const.SUCCESSFUL)) {
							scoreSpDB.updateSynchro(sp.getLevel(), sp.getStage(), sp.getDifficulty());
						}
					}

				}
			}
		}
	}

	/**
	* Obtener ranking de Singleplayer del Servidor
	*/
	private void showRankingSP() {
		// The flag is set here on the UI thread before the task starts, so a second call before
		// onPostExecute does nothing.
		if (!retrievingRankingSP) {
			retrievingRankingSP = true;
			new AsyncTaskConnectSP().execute();
		}		
	}

	/**
	* Conectar con el Servidor para obtener ranking de Singleplayer
	*
	* @param ranking Lista de resultado 	
	* @return Resul servidor
	*/
	private String connectSP(List<HashMap<String, String>> ranking) {
		// Fills the given list from the highScore nodes, using fromSP keys so the adapter maps
		// each value to its toSP view. It returns "" after a completed exchange, or the connection
		// message. Callers check both the text and the list size to tell "no rows" from a failure.
		String result = "";
		ranking.clear();

		Connection conn = new Connection(getApplicationContext(), "getScoreSP.php", params);
		if (conn.getMsgError().trim().length() == 0) {			
			List<String[]> datalist = conn.getDataNode("highScore", fieldsSP);
			for (String[] item : datalist) {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put(fromSP[0], item[0]);
				String levelName;
				// Levels 1 to 7 map to their string resources and any other number maps to "--". A
				// non-numeric level makes parseInt throw NumberFormatException.
				switch(Integer.parseInt(item[1])) {
				case 1:
					levelName = getString(R.string.level_1);
					break;
				case 2:
					levelName = getString(R.string.level_2);
					break;
				case 3:
					levelName = getString(R.string.level_3);
					break;
				case 4:
					levelName = getString(R.string.level_4);
					break;
				case 5:
					levelName = getString(R.string.level_5);
					break;
				case 6:
					levelName = getString(R.string.level_6);
					break;
				case 7:
					levelName = getString(R.string.level_7);
					break;					
				default:
					levelName = "--";
				}
				data.put(fromSP[1], levelName);
				data.put(fromSP[2], item[2]);
				data.put(fromSP[3], item[3]);
				data.put(fromSP[4], item[4]);
				// The time field is parsed as an integer and formatted with the pattern mm:ss in
				// UTC.
				data.put(fromSP[5], Datetime.getDateTime(Integer.parseInt(item[5]), "mm:ss", "UTC"));

				ranking.add(data);
			}
		} else {
			result = conn.getMsgError();
		}
		return result;
	}

	/**
	* Obtener ranking de Multiplayer del Servidor
	*/
	private void showRankingMP() {
		if (!retrievingRankingMP) {
			retrievingRankingMP = true;
			new AsyncTaskConnectMP().execute();
		}		
	}

	/**
	* Conectar Servidor para obtener ranking de Multiplayer
	*
	* @param ranking Lista de resultado 	
	* @return Resul servidor
	*/
	private String connectMP(List<HashMap<String, String>> ranking) {
		// Same flow as connectSP, but against getScore.php; win and line counts are shown with a
		// percentage of games played.
		String result = "";
		ranking.clear();

		Connection conn = new Connection(getApplicationContext(), "getScore.php", params);
		if (conn.getMsgError().trim().length() == 0) {
			List<String[]> datalist = conn.getDataNode("highScore", fieldsMP);
			for (String[] item : datalist) {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put(fromMP[0], item[0]);
				data.put(fromMP[1], item[1]);
				String percent;
				int played = Integer.parseInt(item[1]);
				if (played > 0) {
					percent = String.valueOf(Integer.parseInt(item[2])*100/played);
				} else {
					percent = "0";
				}
				data.put(fromMP[2], item[2] + " (" + percent + "%)");
				if (played > 0) {
					percent = String.valueOf(Integer.parseInt(item[3])*100/played);
				} else {
					percent = "0";
				}
				data.put(fromMP[3], item[3] + " (" + percent + "%)");
				data.put(fromMP[4], item[4]);
				played = Integer.parseInt(item[4]);
				if (played > 0) {
					percent = String.valueOf(Integer.parseInt(item[5])*100/played);
				} else {
					percent = "0";
				}
				data.put(fromMP[5], item[5] + " (" + percent + "%)");
				// Status "1" selects the green LED and any other value the red one. The drawable
				// id is stored as text for the adapter to bind.
				if (item[6].equals("1")) {
					data.put(fromMP[6], Integer.toString(R.drawable.led_green));
				} else {
					data.put(fromMP[6], Integer.toString(R.drawable.led_red));
				}				

				ranking.add(data);
			}
		} else {
			result = conn.getMsgError();
		}
		return result;
	}

	/**
	* Mostrar ventana para buscar en el ranking
	*/
	private void showDialogFilter() {
		// Creando el Dialog
		if (dialogFilter == null) {
			// Reused like the name dialog. The level, stage and difficulty rows are shown only on
			// the single-player tab, but the name and any stored spinner values are restored from
			// params on both tabs.
			dialogFilter = new Dialog(this, R.style.cust_dialog);
			dialogFilter.setContentView(R.layout.dialog_ranking_filter);
			dialogFilter.setTitle(R.string.filter);
			dialogFilter.setCancelable(true);
			dialogFilter.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}	

		final EditText editName = (EditText) dialogFilter.findViewById(R.id.rankingEditName);
		final Spinner spinLevel = (Spinner) dialogFilter.findViewById(R.id.rankingSpinLevel);
		final Spinner spinStage = (Spinner) dialogFilter.findViewById(R.id.rankingSpinStage);
		final Spinner spinDifficulty = (Spinner) dialogFilter.findViewById(R.id.rankingSpinDifficulty);
		Button buttonSearch = (Button) dialogFilter.findViewById(R.id.rankingBtnSearch);
		Button buttonCancel = (Button) dialogFilter.findViewById(R.id.rankingBtnClear);
		LinearLayout layoutLevel = (LinearLayout) dialogFilter.findViewById(R.id.rankingLayoutLevel);
		LinearLayout layoutStage = (LinearLayout) dialogFilter.findViewById(R.id.rankingLayoutStage);
		LinearLayout layoutDifficult = (LinearLayout) dialogFilter.findViewById(R.id.rankingLayoutDifficulty);

		if (tabSingle) {
			layoutLevel.setVisibility(View.VISIBLE);
			layoutStage.setVisibility(View.VISIBLE);
			layoutDifficult.setVisibility(View.VISIBLE);
		} else {
			layoutLevel.setVisibility(View.GONE);
			layoutStage.setVisibility(View.GONE);
			layoutDifficult.setVisibility(View.GONE);
		}
		
		// Stored filters are spinner positions saved as text, so "3" reselects position 3. A key
		// is absent when no filter was set.
		if (params.containsKey(fieldsSP[0])) {
			editName.setText(params.get(fieldsSP[0]));
		}
		if (params.containsKey(fieldsSP[1])) {
			spinLevel.setSelection(Integer.parseInt(params.get(fieldsSP[1])));
		}
		if (params.containsKey(fieldsSP[2])) {
			spinStage.setSelection(Integer.parseInt(params.get(fieldsSP[2])));
		}
		if (params.containsKey(fieldsSP[3])) {
			spinDifficulty.setSelection(Integer.parseInt(params.get(fieldsSP[3])));
		}
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = editName.getText().toString();
				if (userName.trim().length() == 0) {
					params.remove(fieldsSP[0]);
				} else {
					params.put(fieldsSP[0], userName);
				}
				// Position 0 means no filter, so only positive positions are stored. For example,
				// choosing the third entry (position 2) sends level=2.
				int pos = spinLevel.getSelectedItemPosition();
				if (pos > 0 && pos != -1) {
					params.put(fieldsSP[1], "" + pos);
				} else {
					params.remove(fieldsSP[1]);
				}
				pos = spinStage.getSelectedItemPosition();
				if (pos > 0 && pos != -1) {
					params.put(fieldsSP[2], "" + pos);
				} else {
					params.remove(fieldsSP[2]);
				}
				pos = spinDifficulty.getSelectedItemPosition();
				if (pos > 0 && pos != -1) {
					params.put(fieldsSP[3], "" + pos);
				} else {
					params.remove(fieldsSP[3]);
				}
				// Search fetches the current tab with the updated params and closes the dialog.
				// The filter keys stay in params even on the multiplayer tab.
				if (tabSingle) {
					showRankingSP();
				} else {
					showRankingMP();
				}
				dialogFilter.cancel();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear only resets the controls; params change only when Search is pressed.
				editName.setText("");
				spinLevel.setSelection(0);
				spinStage.setSelection(0);
				spinDifficulty.setSelection(0);
			}
		});

		// Mostrar ventana
		dialogFilter.show();
	}
	
	/** 
	* Delegado para conectar con el Servidor para modificar el 
	* nombre del usuario
	*
	*/	
	private class AsyncTaskConnectUpdateUserName extends AsyncTask<String, Void, String> {
		/**
		 * newName is kept as a field because onPostExecute saves it locally once the server
		 * returns an id.
		 */
		private String name = "";
		private String newName = "";		
		
		@Override
		protected String doInBackground(String... valores) {
			name = valores[0];
			newName = valores[1];
			return connectUpdateUserName(name, newName);
		}

		@Override
		protected void onPostExecute(String result) {
			// A numeric result is the id the server assigned: it is saved with the new name to the
			// local database, the name is shown, and the dialog closes. Any other text is shown in
			// the dialog, Accept is re-enabled, and a popup sound plays.
			if (solralin.android.common.Utils.isNumber(result)) {
				if (scoreSpDB != null) {
					int idUser = Integer.valueOf(result);
					scoreSpDB.updateIdUser(idUser, newName);
					username = newName;
					setUsername(username);
					dialogName.cancel();
				}	
			} else {
				final TextView txt = (TextView) dialogName.findViewById(R.id.editNameTxt);
				final Button btnAccept = (Button) dialogName.findViewById(R.id.editNameBtnAccept);

				txt.setText(result);
				btnAccept.setEnabled(true);
				BingoApplication.getAudio().playEffect(R.raw.popup2);
			}
		}
	}
	
	/** 
	* Delegado para conectar con el Servidor para actualizar puntos
	* de Singleplayer
	*
	*/	
	private class AsyncTaskConnectUpdateScoreSP extends AsyncTask<Void, Void, Boolean> {		
		/**
		 * The returned flag is ignored. onPostExecute loads the ranking of whichever tab is active
		 * when the upload finishes.
		 */
		@Override
		protected Boolean doInBackground(Void... valores) {
			connectUpdateScoreSP();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (tabSingle) {
				showRankingSP();
			} else {
				showRankingMP();
			}
		}
	}

	/** 
	* Delegado para conectar con el Servidor para obtener los resultados
	* de Multiplayer
	*
	*/	
	private class AsyncTaskConnectMP extends AsyncTask<Void, Void, String> {
		/**
		 * Each task owns its list. onPreExecute binds an adapter over the still-empty list so the
		 * empty view shows the waiting text.
		 */
		List<HashMap<String, String>> ranking = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			SimpleAdapter listAdapter = new SimpleAdapter(getApplicationContext(),
					ranking, R.layout.row_ranking_mp, fromMP, toMP);
			setListAdapter(listAdapter);
			((TextView) getListView().getEmptyView()).setText(R.string.wait_connect);
		}
		@Override
		protected String doInBackground(Void... valores) {
			return connectMP(ranking);
		}

		@Override
		protected void onPostExecute(String result) {
			// A result that arrives after the user has switched to the single-player tab is not
			// shown, but the flag is cleared either way so later fetches can start.
			if (!tabSingle) {
				SimpleAdapter listAdapter = new SimpleAdapter(getApplicationContext(),
						ranking, R.layout.row_ranking_mp, fromMP, toMP);
				setListAdapter(listAdapter);
				// No error and no rows shows the no_data text. Otherwise the empty view gets the
				// result text, which is visible only when the list has no rows.
				if (result.trim().length() == 0 && ranking.isEmpty()) {
					((TextView) getListView().getEmptyView()).setText(R.string.no_data);
				} else {
					TextView empty =((TextView) getListView().getEmptyView());
					empty.setText(result);
				}
			}
			retrievingRankingMP = false;
		}
	}

	/** 
	* Delegado para conectar con el Servidor para obtener los resultados
	* de Singleplayer
	*
	*/	
	private class AsyncTaskConnectSP extends AsyncTask<Void, Void, String> {
		/**
		 * Mirrors AsyncTaskConnectMP for single-player rows, which are shown only while tabSingle
		 * is true.
		 */
		List<HashMap<String, String>> ranking = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			SimpleAdapter listAdapter = new SimpleAdapter(getApplicationContext(),
					ranking, R.layout.row_ranking_sp, fromSP, toSP);
			setListAdapter(listAdapter);
			((TextView) getListView().getEmptyView()).setText(R.string.wait_connect);
		}
		@Override
		protected String doInBackground(Void... valores) {
			return connectSP(ranking);
		}

		@Override
		protected void onPostExecute(String result) {
			if (tabSingle) {
				SimpleAdapter listAdapter = new SimpleAdapter(getApplicationContext(),
						ranking, R.layout.row_ranking_sp, fromSP, toSP);
				setListAdapter(listAdapter);
				if (result.trim().length() == 0 && ranking.isEmpty()) {
					((TextView) getListView().getEmptyView()).setText(R.string.no_data);
				} else {
					TextView empty =((TextView) getListView().getEmptyView());
					empty.setText(result);
				}
			}
			retrievingRankingSP = false;
		}
	}

}
