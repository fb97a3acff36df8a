/*
 * Main menu screen of the app: it restores the saved speech-language settings, wires the menu and
 * footer buttons, slides the menu in, builds the Audio object (sound pool, media player and
 * text-to-speech) held by BingoApplication, and loads a banner and an interstitial ad. Language
 * setup flows from the language button to an info dialog and then to a settings dialog, whose
 * spinners and seek bar write mType, mSpeechAuto and mSpeechProgress. commitLangPrefs saves those
 * fields and getLangPrefs restores them. Startup order matters: preferences are read before the
 * audio is built, and the banner is created before the exit dialog that embeds it.
 */
package com.GalviTix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.GalviTix.model.Const;
import com.GalviTix.model.Item;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import solralin.android.adapters.collections.CollectionsAdapter;
import solralin.android.animations.SimpleAnimation;
import solralin.android.common.Log;
import solralin.android.media.Audio;
import solralin.android.media.ITextToSpeech;
import solralin.android.views.CustomToast;
import solralin.android.views.IntentHelper;
import solralin.android.views.ViewUtils;

/**
 * Activity holding the menu controls, the three lazily built dialogs and the language state;
 * resSound lists the raw clips handed in that order to the Audio sound pool.
 */
public class MainActivity extends Activity{
	// VARIABLES
	public int[] 				resSound 				= {
		R.raw.toc,									
		R.raw.cat,									
		R.raw.sheep_1,							
		R.raw.magic_coin,						
		R.raw.shot_1,								
		R.raw.shot_2,								
		R.raw.shot_3,								
		R.raw.party_horn,						
		R.raw.squeaky_toy,					
		R.raw.broken_glass,					
		R.raw.fart_1,								
		R.raw.fart_2,								
		R.raw.fart_3,								
		R.raw.win,									
		R.raw.add_time,							
		R.raw.popup2,
		R.raw.fail,
		R.raw.chat};
	// CONTROLES
	private Button 				btnNewGame 			= null;
	private Button 				btnSinglePlayer	= null;
	private Button 				btnMultiplayer 	= null;
	private Button 				btnRanking 			= null;
	/**
	 * The exit control is looked up as a TextView, unlike the other menu controls.
	 */
	private TextView 			btnExit 				= null;
	private Button 				btnLang 				= null;
	private Button				btnTranslate		= null; 
	private Button				btnEmail				= null; 
	private Button				btnRate					= null; 
	private Button				btnShare				= null; 
	// DIALOGOS
	private Dialog 				dialogExit 			= null;
	private Dialog 				dialogLang 			= null;
	/**
	 * Built on the first language click, or rebuilt with the notice shown when text-to-speech
	 * fails to start; the language button reuses it while it is non-null.
	 */
	private Dialog 				dialogLangInfo	= null;
	// OTROS
	private AdView 				adViewExit 			= null;
	/**
	 * language and langConf are refreshed by updateLangInfo and shown in the text-to-speech
	 * dialogs and messages.
	 */
	private String				language				= "";
	private String				langConf				= "";
	/**
	 * Points at the test button of the most recent settings dialog, so the onInitSuccess callback
	 * can enable it again.
	 */
	private Button 				buttonTestLang	= null;
	/**
	 * Stays null until the settings dialog is built, which is why the text-to-speech callbacks
	 * check it before resetting the selection.
	 */
	private Spinner				spinnerType			= null;
	/**
	 * Row index of the speech-type spinner: 0 is the app's own language item and 1 is the detected
	 * device locale. It is saved as "type", which defaults to 1.
	 */
	private int 					mType					= 0;
	/**
	 * Row index of the auto/manual speed spinner, saved as "speechAuto", where 0 is auto and 1 is
	 * manual.
	 */
	private int						mSpeechAuto 	= 0;
	/**
	 * Seek bar position from 0 to 5, because the bar is given setMax(5); it is converted to a
	 * speech rate by BingoApplication.calculateSpeechRate.
	 */
	private int						mSpeechProgress = 0;
	private InterstitialAd 	interstitial 		= null;
	private Activity 				mContext 			= null;
	/**
	 * Order of this list sets the order of the staggered entry animation.
	 */
	private List<View> 		lmenuButtons 	= new ArrayList<View>();


	// EVENTOS
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext	= this;
		// Setup is posted to the main thread's queue, so it runs after onCreate returns and the
		// layout is in place; until it runs, dialogExit is null and the back key does nothing.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// obtener RRCC lenguaje
				getLangPrefs();
				// inicializar version GooglePlayServices
				ViewUtils.checkGooglePlayServices(mContext,0);
				//inicializar controles
				initControls();
				// Must follow initControls, because it walks lmenuButtons, which initControls
				// fills.
				showAnimationMenuIn();
				// inicializar audio
				inicializeAudio(false);
				//inicializar anuncios
				adViewExit = new AdView(mContext);
				adViewExit.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
				adViewExit.setAdSize(AdSize.BANNER);
				// The banner must exist before createDialogExit runs, since that method adds
				// adViewExit to the exit dialog's layout.
				adViewExit.loadAd(Utils.getAdRequest());
				interstitial = new InterstitialAd(mContext);
				interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
				interstitial.loadAd(Utils.getAdRequest());
				//inicializar dialogo salida
				dialogExit = createDialogExit();
			}
		});
	}
	@Override
	protected void onDestroy() {
			// Releases the shared Audio and clears it, so that the next inicializeAudio(false)
			// builds a fresh instance.
			super.onDestroy();
			// destruir audio
			if(BingoApplication.getAudio()!=null){
					BingoApplication.getAudio().release();
					BingoApplication.setAudio(null);
			}
	}
	@Override
	protected void onResume() {
			super.onResume();
	}
	@Override
	public void onBackPressed() {
		// Back never finishes the activity directly: it opens the exit confirmation and shows the
		// interstitial if one has loaded.
		if(dialogExit!=null){
			dialogExit.show();
			displayInterstitial();
		}
	}
	/**
	 * Binds the shared toast to the current Audio with the popup2 sound; it is called after every
	 * new Audio is built, so the toast uses the current instance.
	 */
	private void inicializeToast(){
		// inicializar toast
		CustomToast.getInstance()
		.setAudio(BingoApplication.getAudio(), R.raw.popup2)
		.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 0);
	}
	/**
	 * Builds the Audio only when none exists or when forced, which happens after a successful
	 * voice-data check. The speech rate is 1.0 when auto speed is on; otherwise it comes from the
	 * saved progress. The result is stored in BingoApplication for the whole app.
	 */
	private void inicializeAudio(boolean forceCreation){
		// inicializar audio
		Audio audio = BingoApplication.getAudio();
		Log.print("TTS", "forceCreation="+forceCreation+" audio="+audio);
		if(audio==null||forceCreation){
			Log.print("TTS", "iniciando audio...");
			// Runs before the messages are built because each of them starts with langConf.
			updateLangInfo();
			float speechRate = 1.0f;
			if(mSpeechAuto!=Const.LANG_TTS_AUTO_ON){
				speechRate = BingoApplication.calculateSpeechRate(mSpeechProgress);
			}
			String msgMissing 		= langConf+"\n\n"+getString(R.string.tts_missing_data)+"\n\n"+getString(R.string.tts_ask_download);
			String msgNotSupport	= langConf+"\n\n"+getString(R.string.tts_not_support_data)+"\n\n"+getString(R.string.tts_ask_download_new);
			String msgFail				= getString(R.string.tts_not_init);
			
			// The builder shows its own dialogs when the device language is missing, unsupported,
			// or when the engine fails; the callbacks below then adjust this screen's state.
			BingoApplication.setAudio(
					new Audio.Builder()
					.playAsync(true)
					.initSoundPool(AudioManager.STREAM_MUSIC,resSound)
					.initMediaPlayer(10)
					.showDialogIfTTSLangMissing(mContext, getString(R.string.language_missing), msgMissing)
					.showDialogIfTTSLangNotSupported(mContext, getString(R.string.language_not_supported), msgNotSupport)
					.showDialogIfTTSFail(mContext, getString(R.string.language), msgFail)
					.initTTS(Locale.getDefault(), speechRate, new ITextToSpeech() {
						@Override
						public void onLangNotSupported() {
							Log.print("TTS", "onLangNotSupported");
							// A missing or unsupported language falls back to row 0, the built-in
							// language item. If the settings dialog exists, changing its selection
							// fires the spinner listener, which saves the preferences.
							mType 		= 0;
							if(spinnerType!=null){
								spinnerType.setSelection(0);
							}
						}
						@Override
						public void onLangMissing() {
							Log.print("TTS", "onLangMissing");
							mType 		= 0;
							if(spinnerType!=null){
								spinnerType.setSelection(0);
							}
						}
						@Override
						public void onLangAvailable() {
							Log.print("TTS", "onLangAvailable");
						}
						// On success the engine is now available, so langConf is rebuilt with the
						// engine name and the test button is enabled again.
						@Override
						public void onInitSuccess() {
							Log.print("TTS", "onInitSuccess");
							updateLangInfo();
							if(buttonTestLang!=null){
								buttonTestLang.setEnabled(true);
							}
						}
						@Override
						public void onInitFail() {
							Log.print("TTS", "onInitFail");
							// A failed start replaces the cached info dialog with one that shows
							// the advice text and hides the settings button; the next language
							// click shows this version.
							dialogLangInfo = createDialogLanguageInfo(true);
						}
					}).build());
				inicializeToast();
		}
	}
	/**
	 * Builds a two-line summary: the device's display language, then either the lang_default text
	 * when there is no Audio or engine, or the default engine name, for example "language:
	 * English" followed by "engine: <engine package>".
	 */
	private void updateLangInfo(){
		language = Locale.getDefault().getDisplayLanguage();
		langConf = getString(R.string.tts_your_language)+": "+language;
		if(BingoApplication.getAudio()==null||BingoApplication.getAudio().getTTS()==null){
			langConf += "\n"+getString(R.string.lang_default);
		}else{
			langConf += "\n"+getString(R.string.tts_your_tts_engine)+": "+BingoApplication.getAudio().getTTS().getDefaultEngine();
		}
	}
	/**
	 * Only request code 111 is handled: passing voice data forces a rebuild of the Audio, and any
	 * other result starts the text-to-speech install intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
			// ACTIVITY TTS
			if(requestCode==111){
				if(resultCode==TextToSpeech.Engine.CHECK_VOICE_DATA_PASS){
					inicializeAudio(true);
				}else{
					IntentHelper.startIntentInstallTTS(mContext,-111);
				}
			}
	}
	/**
	 * Only the six main menu controls go into lmenuButtons for the entry animation; the four
	 * footer buttons are wired but not animated.
	 */
	private void initControls(){
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// botones
		btnNewGame 		= (Button)findViewById(R.id.btnNewGame);
		btnSinglePlayer	= (Button)findViewById(R.id.btnSinglePlayer);
		btnMultiplayer	= (Button)findViewById(R.id.btnMultiPlayer);
		btnRanking 		= (Button)findViewById(R.id.btnRanking);
		btnExit 			= (TextView)findViewById(R.id.btnExitMain);
		btnLang 			= (Button)findViewById(R.id.btnLanguage);
		btnTranslate	= (Button)findViewById(R.id.main_translate);
		btnEmail			= (Button)findViewById(R.id.main_email);
		btnRate				= (Button)findViewById(R.id.main_rate);
		btnShare			= (Button)findViewById(R.id.main_share);
		
		lmenuButtons.add(btnNewGame);
		lmenuButtons.add(btnSinglePlayer);
		lmenuButtons.add(btnMultiplayer);
		lmenuButtons.add(btnRanking);
		lmenuButtons.add(btnLang);
		lmenuButtons.add(btnExit);
		
		// listeners
		setListeners();
	}
	/**
	 * Each menu button starts hidden and slides up from a 100dp offset (converted to pixels) to 0
	 * while fading in. Delays step by 300 ms, so the six buttons start at 0, 300, 600, 900, 1200
	 * and 1500 ms.
	 */
	private void showAnimationMenuIn() {
		// translacion desde Y hasta 0 de los botones del menu
		int fromY 	= (int)getResources().getDimension(R.dimen._100dp);
		int delay		= 300;
		SimpleAnimation sa = new SimpleAnimation();
		for(int i=0;i<lmenuButtons.size();i++){
			sa
			.newAnimation(lmenuButtons.get(i), "translationY", fromY, 0f)
			.setVisibilityInitial(View.GONE)
			.setStartDelay(delay*i)
			.addAnimation("alpha", 0f, 1f);	
		}
		sa.start();
	}
	/**
	 * Runs the given action directly, on the calling thread, when it is non-null.
	 */
	private void showAnimationMenuClick(View menuButton,Runnable runnable){
		if(runnable!=null){
			runnable.run();
		}
	}
	/**
	 * Menu actions are wrapped in Runnables and passed through showAnimationMenuClick, while
	 * footer actions run at once; the exit button does the same as the back key.
	 */
	private void setListeners(){
		// LISTENERS
		btnNewGame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(mContext, NewGameActivity.class);
						startActivity(intent);
					}
				};
				showAnimationMenuClick(btnNewGame, runnable);
			}
		});
		btnSinglePlayer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(mContext, SinglePlayerActivity.class);
						startActivity(intent);
					}
				};
				showAnimationMenuClick(btnSinglePlayer, runnable);
			}
		});
		btnMultiplayer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(mContext, MultiplayerActivity.class);
						startActivity(intent);
					}
				};
				showAnimationMenuClick(btnMultiplayer, runnable);
			}
		});
		btnRanking.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(mContext, RankingActivity.class);
						startActivity(intent);
					}
				};
				showAnimationMenuClick(btnRanking, runnable);
			}
		});
		btnExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						if(dialogExit!=null){
							dialogExit.show();
							displayInterstitial();
						}
					}
				};
				showAnimationMenuClick(btnExit, runnable);
			}
		});
		btnLang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// Reuses the cached info dialog, so the version built with the notice
						// after a failed start persists.
						if(dialogLangInfo==null){
							dialogLangInfo = createDialogLanguageInfo(false);
						}
						dialogLangInfo.show();
					}
				};
				showAnimationMenuClick(btnLang, runnable);
			}
		});
		btnTranslate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Translation and suggestion buttons open a mail chooser to the same recipient and
				// differ only in subject, body and chooser title.
				String[] to 	= {"contact@mail.example"};
				String subject 	= getString(R.string.app_name)+" - "+getString(R.string.translation);
				String msg 			= getString(R.string.translation_txt);
				String msgTitle = getString(R.string.translation_title);
				IntentHelper.startIntentEmail(mContext, msgTitle,to,subject,msg);
			}
		});
		btnEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] to 	= {"contact@mail.example"};
				String subject 	= getString(R.string.app_name);
				String msg 			= "";
				String msgTitle = getString(R.string.send_suggestion);
				IntentHelper.startIntentEmail(mContext, msgTitle, to, subject,msg);
			}
		});
		btnRate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentHelper.startIntentGooglePlayId(mContext, 
						getPackageName(), 
						getString(R.string.rate));
			}
		});
		btnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared text is a store link built from the app_package string resource, not
				// from getPackageName as the rate button uses.
				String subject = getString(R.string.check)+" "+getString(R.string.app_name)+" - https://play.google.com/store/apps/details?id="+getString(R.string.app_package);
				String msgTitle = getString(R.string.tell_your_friends);
				IntentHelper.startIntentShare(mContext, msgTitle, subject);
			}
		});
	}
	/**
	 * Not cancelable, so only Yes or No closes it. The layout is inflated a second time so the
	 * banner can be placed in ad_exit, and that view then replaces the first content view. The
	 * buttons are looked up afterwards so that they come from the view shown. No also reloads both
	 * ads, so the next exit attempt has fresh ones.
	 */
	private Dialog createDialogExit(){
		final Dialog dialog = new Dialog(mContext,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_exit);
		dialog.setTitle(R.string.app_name);
		dialog.setCancelable(false);
		LayoutInflater inflater 	= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mLinear  		 				= inflater.inflate(R.layout.dialog_exit, null);
		LinearLayout linear  				= (LinearLayout)mLinear.findViewById(R.id.ad_exit);
		// anuncio
		linear.removeAllViews();
		linear.addView(adViewExit);
		mLinear.refreshDrawableState();
		// setContentView
		dialog.setContentView(mLinear);
		// boton si
		Button buttonYes = (Button)dialog.findViewById(R.id.btnExitYes);
		buttonYes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
				dialog.dismiss();
			}
		});
		// boton no
		Button buttonNo = (Button)dialog.findViewById(R.id.btnExitNo);
		buttonNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(interstitial!=null){
					interstitial.loadAd(Utils.getAdRequest());
				}
				if(adViewExit!=null){
					adViewExit.loadAd(Utils.getAdRequest());
				}
			}
		});
		return dialog;
	}
	/**
	 * With showNotice, or when an Audio exists without a text-to-speech engine, the advice is
	 * shown and the settings button is hidden; otherwise settings is offered. Download opens a
	 * store search for text-to-speech engines. Settings builds a new language dialog on every
	 * click and closes this one.
	 */
	private Dialog createDialogLanguageInfo(boolean showNotice){
		// dialogo
		final Dialog dialog = new Dialog(mContext,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_language_info);
		dialog.setTitle(R.string.lang_about);
		dialog.setCancelable(true);
		// boton descargar
		Button langInfoBtnDownload = (Button)dialog.findViewById(R.id.langInfoBtnDownload);
		// boton configurar
		Button langInfoBtnSet = (Button)dialog.findViewById(R.id.langInfoBtnSet);
		Log.print("TTS", "showNotice="+showNotice+" audio="+BingoApplication.getAudio()+" tts="+(BingoApplication.getAudio()!=null?BingoApplication.getAudio().getTTS():null));
		if(showNotice || (BingoApplication.getAudio()!=null && BingoApplication.getAudio().getTTS()==null)){
			dialog.findViewById(R.id.langInfoAdvice).setVisibility(View.VISIBLE);
			langInfoBtnSet.setVisibility(View.GONE);
		}else{
			dialog.findViewById(R.id.langInfoAdvice).setVisibility(View.GONE);
			langInfoBtnSet.setVisibility(View.VISIBLE);
		}
		
		// listener boton descargar
		langInfoBtnDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentHelper.startIntentGooglePlay(mContext,IntentHelper.QUERY_TTS_ENGINE, null);
			}
		});
		// listener boton configurar
		langInfoBtnSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogLang = createDialogLanguage();
				if(dialogLang!=null){
					dialogLang.show();
				}
				dialog.dismiss();
			}
		});
		// retornar
		return dialog;
	}
	/**
	 * Builds the language settings dialog on each call and points spinnerType and buttonTestLang
	 * at its views. Row 0 is Spanish when the device language is "es" and English otherwise; row 1
	 * is the device locale paired with the engine label and the lowercased country code, where
	 * "do" becomes "do_".
	 */
	private Dialog createDialogLanguage(){
		// dialogo
		final Dialog dialog = new Dialog(mContext,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_language);
		dialog.setTitle(R.string.language);
		dialog.setCancelable(false);
		// barra progreso velocidad de lectura
		final SeekBar sb = (SeekBar)dialog.findViewById(R.id.langSpeech);
		// elegir tipo de TTS
		spinnerType = (Spinner)dialog.findViewById(R.id.langTts);
		// elegir velocidad automatica o manual
		final Spinner spinnerSpeechAuto = (Spinner)dialog.findViewById(R.id.langSpeechAuto);
		// barra progreso
		final RelativeLayout relativeSb = (RelativeLayout)dialog.findViewById(R.id.langRelative);
		// layout speech auto
		final LinearLayout linearSpeechAuto = (LinearLayout)dialog.findViewById(R.id.linearLangSpeechAuto);
		// boton aceptar
		Button buttonAccept = (Button)dialog.findViewById(R.id.langBtnAccept);
		// boton cancelar
		Button buttonCancel = (Button)dialog.findViewById(R.id.langBtnCancel);
		// boton test
		final Button buttonTest = (Button)dialog.findViewById(R.id.langTest);
		buttonTestLang 	= buttonTest;
		//integracion de listas
		String lang = getResources().getConfiguration().locale.getLanguage().toLowerCase(Locale.ENGLISH);
		List<Item> listItems = new ArrayList<Item>();
		if(lang.equals("es"))listItems.add(new Item(getString(R.string.spanish),getString(R.string.app_name),"es"));
		else listItems.add(new Item(getString(R.string.english),getString(R.string.app_name),"gb"));
		lang = getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.ENGLISH);
		if(lang.equals("do"))	lang+="_";
		listItems.add(
				new Item( Locale.getDefault().getDisplayName()+" - "+getString(R.string.detected),
					getString(R.string.tts_your_tts_engine),
					lang
				)
		);
		CollectionsAdapter<Item> adapter = new CollectionsAdapter<Item>(mContext,listItems,new MySpinnerAdapter());
		spinnerType.setAdapter(adapter);
		spinnerType.setSelection(mType);
		// The auto/manual row is hidden when mType matches LANG_ENGLISH or LANG_SPANISH.
		if(mType==Const.LANG_ENGLISH||mType==Const.LANG_SPANISH)linearSpeechAuto.setVisibility(View.GONE);
		else linearSpeechAuto.setVisibility(View.VISIBLE);
		// speech auto
		listItems = new ArrayList<Item>();
		listItems.add(new Item(getString(R.string.auto), getString(R.string.speech_rate),null));
		listItems.add(new Item(getString(R.string.manual), getString(R.string.speech_rate),null));
		adapter = new CollectionsAdapter<Item>(mContext,listItems,new MySpinnerAdapter());
		spinnerSpeechAuto.setAdapter(adapter);
		spinnerSpeechAuto.setSelection(mSpeechAuto);
		// The seek bar is shown only when the type is LANG_TTS and manual speed is selected.
		if(mType==Const.LANG_TTS&&mSpeechAuto==Const.LANG_TTS_AUTO_OFF){
			sb.setVisibility(View.VISIBLE);
			relativeSb.setVisibility(View.VISIBLE);
		}else{
			sb.setVisibility(View.GONE);
			relativeSb.setVisibility(View.GONE);
		}
		
		
		// Opening the dialog applies the saved progress's rate to the engine at once, even while
		// auto speed is selected.
		sb.setProgress(mSpeechProgress);
		float speechRate = BingoApplication.calculateSpeechRate(mSpeechProgress);
		if(BingoApplication.getAudio()!=null){
			BingoApplication.getAudio().setTTSSpeechRate(speechRate);
		}
		// Each type change is saved immediately, so Cancel does not undo it. Row 0 hides every
		// speed control. Other rows disable testing only while there is no Audio, build it if
		// needed (onInitSuccess re-enables the button), and show the bar only for manual speed.
		spinnerType.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				mType = position;
				commitLangPrefs();
				// inicializar TTS
				if(position==0||position==0){
					sb.setVisibility(View.GONE);
					relativeSb.setVisibility(View.GONE);
					linearSpeechAuto.setVisibility(View.GONE);
					buttonTest.setEnabled(true);
				}else{
					if(BingoApplication.getAudio()==null){
						buttonTest.setEnabled(false);
					}
					inicializeAudio(false);
					linearSpeechAuto.setVisibility(View.VISIBLE);
					if(spinnerSpeechAuto.getSelectedItemPosition()==1){
						sb.setVisibility(View.VISIBLE);
						relativeSb.setVisibility(View.VISIBLE);
					}else{
						sb.setVisibility(View.GONE);
						relativeSb.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// The mode is not saved here; it is written by Accept or by the next type change. Manual
		// applies the bar's rate, and auto resets the rate to 1.
		spinnerSpeechAuto.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				mSpeechAuto = position;
				if(position==1){
					sb.setVisibility(View.VISIBLE);
					relativeSb.setVisibility(View.VISIBLE);
					float speech = BingoApplication.calculateSpeechRate(sb.getProgress());
					if(BingoApplication.getAudio()!=null){
						BingoApplication.getAudio().setTTSSpeechRate(speech);
					}
				}else{
					sb.setVisibility(View.GONE);
					relativeSb.setVisibility(View.GONE);
					if(BingoApplication.getAudio()!=null){
						BingoApplication.getAudio().setTTSSpeechRate(1f);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// mSpeechProgress changes only while an Audio exists, so moves made without one are not
		// kept.
		sb.setMax(5);
		sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				if(BingoApplication.getAudio()!=null){
					float speechRate = BingoApplication.calculateSpeechRate(progress);
					BingoApplication.getAudio().setTTSSpeechRate(speechRate);
					mSpeechProgress = progress;
				}
			}
		});
		// listener del boton aceptar
		buttonAccept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accept saves the current fields; the type was already saved when it was
				// selected.
				commitLangPrefs();
				dialog.dismiss();
			}
		});
		// listener del boton cancelar
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel reloads the saved values, which discards unsaved mode and progress
				// changes, then resets the engine to the default locale and to the rate those
				// values give.
				getLangPrefs();
				if(BingoApplication.getAudio()!=null){
					BingoApplication.getAudio().setTTSLanguage(Locale.getDefault());
					float speechRate = 1f;
					if(mSpeechAuto!=Const.LANG_TTS_AUTO_ON){
						speechRate = BingoApplication.calculateSpeechRate(mSpeechProgress);
					}
					BingoApplication.getAudio().setTTSSpeechRate(speechRate);
				}
				dialog.dismiss();
			}
		});
		// listener del boton test
		buttonTest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If an Audio exists, the test offers the text-to-speech install through OK;
				// otherwise it only shows langConf. In both cases it then calls
				// BingoApplication.play twice.
				updateLangInfo();
				if(BingoApplication.getAudio()!=null){
		    		String msg = langConf+"\n\n"+getString(R.string.tts_wrong_lang)+"\n\n"+getString(R.string.tts_ask_download);
		    		final Runnable runnableAccept = new Runnable() {
		    			@Override
		    			public void run() {
		    				IntentHelper.startIntentInstallTTS(mContext,-111);
		    			}
		    		};
		    			new AlertDialog.Builder(mContext)
		    					.setTitle(getString(R.string.language))
		    					.setMessage(msg)
		    					.setPositiveButton(mContext.getResources().getString(android.R.string.ok),
		    							new DialogInterface.OnClickListener() {
		    							@Override
		    							public void onClick(DialogInterface dialog, int which) {
		    								runnableAccept.run();
		    							}
		    					})
		    					.setNegativeButton(mContext.getResources().getString(android.R.string.cancel),null)
		    					.show();
				}else{
					new AlertDialog.Builder(mContext)
    					.setTitle(getString(R.string.language))
    					.setMessage(langConf)
    					.setPositiveButton(mContext.getResources().getString(android.R.string.ok),null)
    					.show();
				}
				BingoApplication.play("n", 1000);
				BingoApplication.play("track79", 1300);
			}
		});
		return dialog;
	}
	/**
	 * Does nothing until an interstitial has loaded; declining exit loads a new one.
	 */
	public void displayInterstitial() {
		  if (interstitial!=null && interstitial.isLoaded()) {
		      interstitial.show();
		  }
	}
	/**
	 * Writes the three ints synchronously with commit, then copies the type and auto mode, but not
	 * the progress, into BingoApplication.
	 */
	private void commitLangPrefs(){
		SharedPreferences sp 					= getSharedPreferences("languagePrefs", MODE_PRIVATE);
		SharedPreferences.Editor spEdit = sp.edit();
		spEdit.putInt("type", mType);
		spEdit.putInt("speechAuto", mSpeechAuto);
		spEdit.putInt("speechProgress", mSpeechProgress);
		spEdit.commit();
		BingoApplication.setLangType(mType);
		BingoApplication.setTtsAuto(mSpeechAuto);
	}
	/**
	 * With nothing saved, the defaults are type 1 (the detected device locale), auto speed 0 and
	 * progress 0; these are mirrored to BingoApplication in the same way as commitLangPrefs.
	 */
	private void getLangPrefs(){
		SharedPreferences sp 	= getSharedPreferences("languagePrefs", MODE_PRIVATE);
		mType 								= sp.getInt("type", 1);
		mSpeechAuto 					= sp.getInt("speechAuto", 0);
		mSpeechProgress 			= sp.getInt("speechProgress", 0);
		BingoApplication.setLangType(mType);
		BingoApplication.setTtsAuto(mSpeechAuto);
	}
}
