/*
 * Application subclass that holds process-wide static state: an Audio player, a language type and
 * a TTS mode, plus static helpers for sound, dialogs and speech rate. onCreate points the solralin
 * Config at this context and records the debuggable flag, then stores the singleton. play sends
 * the five BINGO letters and names starting with TRACK to text-to-speech when langType equals
 * Const.LANG_TTS. Every other sound, in any language mode, goes to the media player.
 * showDialogToast overlays an animated dialog on an Activity's decor view.
 */
package com.GalviTix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GalviTix.model.Const;
import com.GalviTix.model.MyError;

import java.util.Locale;

import solralin.android.Config;
import solralin.android.animations.SimpleAnimation;
import solralin.android.common.Screen;
import solralin.android.media.Audio;

public class BingoApplication extends Application {
	private static BingoApplication singleton = null;
	/** Audio */
	private static Audio audio = null;

	/** Tipo de Idioma del juego (1 = reproduce las letras por TTS) */
	private static int langType = 0;

	/** Modo TTS automatico */
	private static int ttsAuto = 0;

	/**
	 * Instance method returning the static singleton, which stays null until onCreate has run.
	 */
	public BingoApplication getInstance(){
		return singleton;
	}

	/**
	 * Obtienes el objeto audio
	 * @return
	 */
	public static Audio getAudio() {
		return audio;
	}

	/**
	 * Establecer el objeto audio
	 * @param audio
	 */
	public static void setAudio(Audio audio) {
		// Setting a new Audio releases the previous one first, so a caller must not keep using an
		// Audio it has replaced; passing null releases the current one and clears it.
		if(BingoApplication.audio != null){
			BingoApplication.audio.release();
		}
		BingoApplication.audio = audio;
	}

	/**
	 * Establecer el tipo de idioma
	 * @param langType
	 */
	public static void setLangType(int langType) {
		BingoApplication.langType = langType;
	}

	/**
	 * Establece el modo de TTS
	 * @param ttsAuto
	 */
	public static void setTtsAuto(int ttsAuto) {
		BingoApplication.ttsAuto = ttsAuto;
	}
	/**
	 * Devuelve el Modo de TTS
	 * @return
	 */
	public static int getTtsAuto(){
		return BingoApplication.ttsAuto;
	}

	/**
	 * Reproduce el sonido indicado
	 * @param sound
	 */
	public static void play(String sound){

		play(sound, 0);

	}

	/**
	 * Reproduce el sonido indicado
	 * @param sound
	 */
	public static void play(String sound, int delay){
		boolean onlyMediaPlayer = true;
		// Locale.ENGLISH keeps the match independent of the device locale; under Turkish rules "i"
		// would upper-case to a dotted capital and fail to equal "I". Example: " track5 " becomes
		// "TRACK5" and counts as a TTS sound.
		String soundUC = sound.trim().toUpperCase(Locale.ENGLISH);
		if(soundUC.equals("B") || soundUC.equals("I") || soundUC.equals("N") ||
				soundUC.equals("G") || soundUC.equals("O") || soundUC.startsWith("TRACK")){
			onlyMediaPlayer = false;
		}

		if(!onlyMediaPlayer && langType == Const.LANG_TTS) {
			// TTS gets the untrimmed original with the first "track" removed case-insensitively,
			// so "Track12" is spoken as "12" while letters pass unchanged.
			if(langType == Const.LANG_TTS)
				audio.playTTS(sound.replaceFirst("(?i)track",""), delay);
		}else{
			// audio must have been set through setAudio before any play call reaches this line or
			// the TTS one.
			audio.playMedia(sound, delay);
		}

		MyError.showError();
	}

	/**
	 * onCreate
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		initSolraLin();
		singleton = this;
		LayoutInflater layoutInflater = (LayoutInflater) singleton.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// MainActivity.onDestroy may already have released and cleared the audio.
		setAudio(null);
	}

	//Initialize Lib
	private void initSolraLin() {
		Config.context = this;
		// A nonzero AND with FLAG_DEBUGGABLE means the manifest marks the build debuggable.
		Config.setDebuggable((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE )));
	}

	/**
	 * context is cast to Activity, so any other Context throws ClassCastException; the view is
	 * inflated with attachToRoot false and added to the decor view further down.
	 */
	public static void showDialogToast(Context context, String title, String txt, int resImg){
		final ViewGroup parent = (ViewGroup)((Activity)context).getWindow().getDecorView();
		final View dialogToast = LayoutInflater.from(context).inflate(R.layout.toast_layout, parent, false);
		final RelativeLayout rlLayout = dialogToast.findViewById(R.id.rl_toast);
		TextView textTitle = dialogToast.findViewById(R.id.toastTitle);
		TextView text = dialogToast.findViewById(R.id.toastText);
		ImageView image =  dialogToast.findViewById(R.id.toastIcon);
		Button btnAccept = dialogToast.findViewById(R.id.toastBtnAccept);

		// A null title or text hides its view; a resImg of zero or less hides the icon.
		if(title == null)  textTitle.setVisibility(View.GONE);
		else {
			textTitle.setVisibility(View.VISIBLE);
			textTitle.setText(title);
		}

		if(txt == null)  text.setVisibility(View.GONE);
		else {
			text.setVisibility(View.VISIBLE);
			text.setText(txt);
		}

		if(resImg > 0){
			image.setVisibility(View.VISIBLE);
			image.setBackgroundResource(resImg);
		}else{
			image.setVisibility(View.GONE);
		}

		btnAccept.setVisibility(View.VISIBLE);
		btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slides the panel from the value Screen.getDimensCenter gives for the dialog down
				// to Screen.getDimens()[1] over 500 ms, then removes the overlay from the decor
				// view.
				new SimpleAnimation()
						.newAnimation(rlLayout, "translationY" , Screen.getDimensCenter(dialogToast)[1], Screen.getDimens()[1])
						.setDuration(500)
						.setInterpolator(SimpleAnimation.INTERPOLATOR_ACCCELERATE)
						.addListenerGeneral(new Runnable(){
							@Override
							public void run() {
								parent.removeView(dialogToast);
							}
						},false)
						.start();
			}
		});

		parent.addView(dialogToast);
		rlLayout.setVisibility(View.INVISIBLE);
		// Posting defers the entrance until after layout, when getHeight is known; the panel
		// starts three heights above and moves to center after a 1000 ms delay.
		rlLayout.post(new Runnable() {
			@Override
			public void run() {
				new SimpleAnimation()
						.newAnimation(rlLayout, "translationY" , -rlLayout.getHeight()*3, Screen.getDimensCenter(dialogToast)[1])
						.setDuration(500)
						.setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE)
						.setStartDelayGeneral(1000)
						.start();
			}
		});

	}
	
	/*
	 * Funcion para devolver la velocidad de reproduccion de TTS
	 * dependiendo del tipo de carton y del temporizador
	 */
	public static float getSpeechRateAuto(int typeOfCard, int timer){
		// Type 90 with timer 2 gives 1.3; other types give 1.8 for timer 2 and 1.4 for timer 3;
		// every other combination stays 1.0.
		float speechRate = 1f;

		if (typeOfCard == 90){
			if (timer == 2){
				speechRate = 1.3f;
			}
		} else {
			if (timer == 2){
				speechRate = 1.8f;
			} else if (timer == 3){
				speechRate = 1.4f;
			}
		}

		return speechRate;
	}

	public static float calculateSpeechRate(int speechProgress){
		// Float division maps progress linearly: 0 gives 1.0, 3 gives 2.0, 6 gives 3.0.
		return 1 + (speechProgress * 1.0f / 3.0f);
	}	
}
