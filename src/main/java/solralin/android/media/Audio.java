/*
 * Plays short sound effects through a SoundPool, longer raw-resource audio through a small pool of
 * MediaPlayers, and text through TextToSpeech; each engine is optional and is set up through the
 * nested Builder. Every play method wraps its work in a Runnable, which play() either runs at once
 * or posts to a Handler when async mode or a delay is set. Failures go to Error.setError with this
 * class's negative codes, and getErrorDesc turns those codes back into strings. TTS setup finishes
 * asynchronously in the Builder's onInit listeners, where speech rate and locale are applied and
 * the optional dialogs and callbacks fire. release() frees the engines the Builder created.
 */
package solralin.android.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.SparseIntArray;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import solralin.android.Config;
import solralin.android.R;
import solralin.android.common.Compatibility;
import solralin.android.common.Error;
import solralin.android.common.IO;
import solralin.android.interfaces.IError;
import solralin.android.views.IntentHelper;

public class Audio implements IError {
	
	// errors
	private static final int ERROR_TTS_QUEUING = -2;
	/**
	 * Negative codes passed to Error.setError; getErrorDesc maps each one back to a string
	 * resource.
	 */
	private static final int ERROR_TTS_SPEAKING = -3;
	
	private static final int ERROR_MEDIA_PLAYER_ILLEGAL_STATE = -1;
	
	/**
	 * Holds the sounds preloaded by Builder.initSoundPool; when that was not called it is null and
	 * playEffect plays nothing.
	 */
	private SoundPool soundPool;
	/**
	 * Maps each raw resource id given to initSoundPool to the sound id that SoundPool.load
	 * returned; playEffect looks keys up here.
	 */
	private SparseIntArray soundPoolMap;
	
	/**
	 * Pseudo resource ids for playEffect: 0 plays nothing and 1 plays a random preloaded sound.
	 */
	public static final int PLAY_EFFECT_NONE = 0;
	public static final int PLAY_EFFECT_RANDOM = 1;
	
	/**
	 * Round-robin pool from initMediaPlayer; mediaPlayerCurrent is the next slot
	 * getMediaPlayerAvailable tries, kept within 0..mediaPlayerTotal-1.
	 */
	private MediaPlayer[] mediaPlayers;
	private int mediaPlayerTotal;
	private int mediaPlayerCurrent;
	
	private TextToSpeech tts;
	
	private boolean playAsync = false;
	
	private Audio(Builder builder) {
		this.soundPool = builder.soundPool;
		this.soundPoolMap = builder.soundPoolMap;
		this.mediaPlayers = builder.mediaPlayers;
		this.mediaPlayerTotal = builder.mediaPlayerTotal;
		this.mediaPlayerCurrent = 0;
		this.tts = builder.tts;
		this.playAsync = builder.playAsync;
	}
	
	// runs immediately unless async playback or a delay is requested
	private void play(Runnable runnable, int delayMillis) {
		// A Handler made here binds to the calling thread's Looper, so async or delayed calls need
		// a thread that has one. With async on and a zero delay, the runnable still runs later, on
		// a following pass of that loop.
		if (playAsync || delayMillis > 0) {
			Handler handler = new Handler();
			handler.postDelayed(runnable, delayMillis);
		} else {
			runnable.run();
		}
	}
	
	/* Player helpers */
	
	public void playEffect(final int resSoundId) {
		playEffect(resSoundId, 0);
	}
	
	public void playEffect(final int resSoundId, int delayMillis) {
		Runnable runnable = new Runnable() {
		    public void run() {
		    	if (resSoundId != PLAY_EFFECT_NONE) {
		    		int key = resSoundId;
		    		
		    		if (resSoundId == PLAY_EFFECT_RANDOM) {
		    			// Picks a random index into the map; with 3 sounds, a Math.random() of 0.7
		    			// gives index 2 and that entry's resource id.
		    			key = soundPoolMap.keyAt( (int) (Math.random() * soundPoolMap.size()) );
		    		}
		    		
					AudioManager mgr = ((AudioManager)Config.context.getSystemService(Context.AUDIO_SERVICE));
			    	float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			    	float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			    	// Scales the effect to the user's music volume; for example, level 7 of 15
			    	// gives about 0.47 on both channels.
			    	float volume = streamVolumeCurrent / streamVolumeMax;
		    	    
		    	    if (soundPool != null) {
		    	    	// Uses priority 2, no loop and normal rate; the pool's sound id is looked
		    	    	// up from the resource id.
		    	    	soundPool.play(soundPoolMap.get(key), volume, volume, 2, 0, 1f);
		    	    }
		    	}
		    }
		};
		
		play(runnable, delayMillis);
	}
	
	public void playTTS(String text) {
		playTTS(text, 0);
	}
	
	@SuppressLint("NewApi")
	public void playTTS(final String text, int delayMillis) {
		Runnable runnable = new Runnable() {
		    public void run() {
		    	if (tts == null) {
		    		return;
		    	}
		    	
		    	int listenerSpeak = 0;
		    	
		    	// SDK 15 and later get UtteranceProgressListener, which reports errors; older
		    	// versions get only a completion listener, with no error path.
		    	if (Compatibility.SDK_FROM_15) { // needed for utteranceProgress
		    		listenerSpeak = tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
		    			@Override
		    			public void onDone(String utteranceId) {
		    			}

		    			@Override
		    			public void onError(String utteranceId) {
		    				Error.setError(Audio.this, ERROR_TTS_SPEAKING, "UtteranceProgressListener.onError()");
		    			}

		    			@Override
		    			public void onStart(String utteranceId) {
		    			}
		    		});
		    	} else {
		    		listenerSpeak = tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
		    			@Override
		    			public void onUtteranceCompleted(String utteranceId) {
		    			}
		    		});
		    	}
		    	
		    	if (tts != null) {
		    		HashMap<String, String> params = new HashMap<String, String>();
		    		// The engine calls the progress or completion listener only for utterances
		    		// that carry an id.
		    		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "solralinUtteranceId");
		    		
		    		// QUEUE_ADD appends to whatever is already being spoken instead of
		    		// interrupting it.
		    		int errorQueue = tts.speak(text, TextToSpeech.QUEUE_ADD, params);
		    		
					if (errorQueue != TextToSpeech.SUCCESS) {
						Error.setError(Audio.this, ERROR_TTS_QUEUING);
					}
					
					// The listener's registration result is checked only after the text is queued,
					// so a failed registration still lets the text play.
					if (listenerSpeak != TextToSpeech.SUCCESS) {
						Error.setError(Audio.this, ERROR_TTS_SPEAKING, "setOnUtteranceProgressListener return");
					}
				}
		    }
		};
		
		play(runnable, delayMillis);
	}
	
	public void playMedia(String sound) {
		playMedia(sound, 0);
	}
	
	public void playMedia(final String sound, int delayMillis) {
		Runnable runnable = new Runnable() {
		    public void run() {
		    	MediaPlayer mediaPlayer = getMediaPlayerAvailable();
		    	
		    	if (mediaPlayer != null) {
		    	    try {
		    	    	String uri = "android.resource://" + Config.context.getPackageName() + "/raw/" + sound;
		    	    	
		    	    	mediaPlayer.setDataSource(Config.context, Uri.parse(uri));
		    	    	
		    	    	playMediaPlayer(mediaPlayer);
		    	    } catch (Exception e) { 
		    	    	manageExceptions(e); 
		    	    }
		    	}
		    }
		};
		
		play(runnable, delayMillis);
	}
	
	public void playMedia(int resSound) {
		playMedia(resSound, 0);
	}
	
	public void playMedia(final int resSound, int delayMillis) {
		Runnable runnable = new Runnable() {
		    public void run() {
		    	MediaPlayer mediaPlayer = getMediaPlayerAvailable();
		    	
		    	if (mediaPlayer != null) {
		    		try {
		    			AssetFileDescriptor afd = Config.context.getResources().openRawResourceFd(resSound);
		    			// openRawResourceFd returns null for a compressed resource, and then
		    			// nothing is played. Closing the descriptor once setDataSource returns is
		    			// allowed, because the player does not need it afterward.
		    			if (afd != null) {
		    				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		    				afd.close();
		    				
		    				playMediaPlayer(mediaPlayer);
		    			}
		    	    } catch (Exception e) { 
		    	    	manageExceptions(e); 
		    	    }
		    	}
		    }
		};
		
		play(runnable, delayMillis);
	}
	
	/**
	 * Prints the stack trace, then turns the listed MediaPlayer and resource exceptions into error
	 * codes; any other exception type is only printed.
	 */
	private void manageExceptions(Exception e) {
		e.printStackTrace();
		
		if (e instanceof IllegalArgumentException) {
			Error.setError(IO.getInstance(), ERROR_MEDIA_PLAYER_ILLEGAL_STATE, e.getMessage());
			
		} else if (e instanceof IllegalStateException) {
			Error.setError(this, ERROR_MEDIA_PLAYER_ILLEGAL_STATE, e.getMessage());
			
		} else if (e instanceof Resources.NotFoundException) {
			Error.setError(IO.getInstance(), ERROR_MEDIA_PLAYER_ILLEGAL_STATE, e.getMessage());
			
		} else if (e instanceof IOException) {
			Error.setError(IO.getInstance(), -2, e.getMessage());
			
		}
	}
	
	/**
	 * Hands out players round-robin, starting after the last one returned and passing over any
	 * still playing; the chosen player is reset so it can take a new data source. Null when every
	 * player is playing.
	 */
	private MediaPlayer getMediaPlayerAvailable() {
		MediaPlayer mediaPlayer = null;
		
		if (mediaPlayers != null) {
			int tries = 0;
			// Example: with 3 players, current 1, and players 1 and 2 playing, the loop takes 1,
			// then 2, then idle 0. It stops there and leaves current at 1.
			do {
				mediaPlayer = mediaPlayers[mediaPlayerCurrent];
				
				mediaPlayerCurrent++;
	    		if (mediaPlayerCurrent >= mediaPlayerTotal) {
	    			mediaPlayerCurrent = 0;
	    		}
			} while (mediaPlayer != null && mediaPlayer.isPlaying() && ++tries < mediaPlayerTotal);
			// When every try landed on a playing player, the last pick is still busy and is
			// dropped.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer = null;
    	}
		
		if (mediaPlayer != null) {
			// reset returns the player to its idle state, which setDataSource requires.
			mediaPlayer.reset();
		}
		
		return mediaPlayer;
	}
	
	private void playMediaPlayer(MediaPlayer mediaPlayer) throws IllegalStateException, IOException {
		// prepare blocks until the source is ready, and throws the IOException or
		// IllegalStateException that the play methods pass to manageExceptions.
		mediaPlayer.prepare();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mp.start();
            }
        });
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override 
            public void onCompletion(MediaPlayer mp) {
            }
        });
	}
	
	/* release */
	
	public void release() {
		// tts is also nulled, so afterwards playTTS returns early and the TTS setters do nothing.
		if (soundPool != null) {
			soundPool.release();
		}
		
		if (soundPoolMap != null) {
			soundPoolMap.clear();
		}
		
		if (mediaPlayers != null) {
			for (int i = 0; i < mediaPlayers.length; i++) {
				// Only a playing player is paused and stopped first; idle players go straight to
				// release.
				if (mediaPlayers[i].isPlaying()) {
					mediaPlayers[i].pause();
					mediaPlayers[i].stop();
				}
				mediaPlayers[i].release();
			}
		}
		
		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
	}

	/* tts helpers */
	
	public void setTTSSpeechRate(float speechRate) {
		if (tts != null) {
			tts.setSpeechRate(speechRate);
		}
	}
	
	public int setTTSLanguage(Locale locale) {
		// Returns the engine's language result, or LANG_NOT_SUPPORTED when there is no engine.
		if (tts != null) {
			return tts.setLanguage(locale);
		}
		return TextToSpeech.LANG_NOT_SUPPORTED;
	}
	
	public void setTTSLanguage(Locale locale, ITextToSpeechLanguage iTextToSpeech) {
		// Unlike initTTS, this shows no dialogs; only the callback hears the outcome.
		Builder.setLocale(tts, locale, iTextToSpeech, null, null);
	}
	
	public TextToSpeech getTTS() {
		return tts;
	}
	
	@Override
	public String getErrorDesc(int errorCode) {
		String desc;
		
		// Codes not listed here give the generic unknown-error string.
		switch (errorCode) {
			case ERROR_TTS_SPEAKING: desc = Config.context.getString(R.string.error_tts_speaking); break;
			case ERROR_TTS_QUEUING: desc = Config.context.getString(R.string.error_tts_queuing); break;
			
			case ERROR_MEDIA_PLAYER_ILLEGAL_STATE: desc = Config.context.getString(R.string.error_audio_illegal_state); break;
			
			default: desc = Config.context.getString(R.string.error_unknown); break;
		}
		
		return desc;
	}
	
	/* Builder */
	
	public static class Builder {
		/**
		 * Selects which intent getRunnableForDialog launches from a dialog's OK button.
		 */
		private static final int INTENT_TTS_LANG_MISSING = 1;
		private static final int INTENT_TTS_LANG_NOT_SUPPORTED = 2;
		private static final int INTENT_TTS_FAIL = 3;
		
		/**
		 * Each engine stays null unless its init method is called, and Audio checks for null
		 * before use, so every feature is optional.
		 */
		private SoundPool soundPool;
		private SparseIntArray soundPoolMap;
		
		private MediaPlayer[] mediaPlayers;
		private int mediaPlayerTotal;
		
		private TextToSpeech tts;
		
		private boolean playAsync = false;
		
		/**
		 * The onInit listeners read these when they fire, not when initTTS runs, so the showDialog
		 * methods only need to come before initialization completes.
		 */
		private Runnable runnableDialogTTSLangMissing;
		private Runnable runnableDialogTTSLangNotSupported;
		private Runnable runnableDialogTTSFail;
		
		public Builder() {
		}
		
		public Audio build() {
			// The built Audio shares these engine objects, so calling initTTS again afterwards
			// shuts down the engine that Audio holds.
			return new Audio(this);
		}

		public Builder initSoundPool(int maxStreams, int[] resSound) {
			// maxStreams limits how many effects sound at once. Loading is asynchronous, so an
			// effect played before its load finishes is not heard.
			soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
			soundPoolMap = new SparseIntArray();
			
			for (int i = 0; soundPool != null && i < resSound.length; i++) {
				int soundId = soundPool.load(Config.context, resSound[i], 1);
				soundPoolMap.put(resSound[i], soundId);
			}
			
			return this;
		}
		
		public Builder initMediaPlayer(int numInstances) {
			mediaPlayerTotal = numInstances;
			mediaPlayers = new MediaPlayer[mediaPlayerTotal];
			
			for (int i = 0; i < mediaPlayerTotal; i++) {
				// Each player is set non-looping on the music stream, the same stream whose volume
				// playEffect reads.
				mediaPlayers[i] = new MediaPlayer();
				if (mediaPlayers[i] != null) {
					mediaPlayers[i].setLooping(false);
					mediaPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
				}
			}
			
			return this;
		}
		
		public Builder initTTS(final ITextToSpeechEngine iTextToSpeechEngine) {
			TextToSpeech.OnInitListener onInitListener = new TextToSpeech.OnInitListener() {
				
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						// A speech rate of 1 is the normal rate.
						tts.setSpeechRate(1);
						
						if (iTextToSpeechEngine != null) {
							iTextToSpeechEngine.onInitSuccess();
						}
					} else {
						if (runnableDialogTTSFail != null) {
							runnableDialogTTSFail.run();
						}
						
						if (iTextToSpeechEngine != null) {
							iTextToSpeechEngine.onInitFail();
						}
					}
				}
			};
			
			// Shuts down the engine from any earlier initTTS before creating the new one; the
			// listener reads the tts field only when onInit fires.
			releaseTTS();
			tts = new TextToSpeech(Config.context, onInitListener);
			
			return this;
		}
		
		public Builder initTTS(final Locale locale, final float speechRate, final ITextToSpeech iTextToSpeech) {
			TextToSpeech.OnInitListener onInitListener = new TextToSpeech.OnInitListener() {
				
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						tts.setSpeechRate(speechRate);
						// The locale is applied only after success, using the dialogs set on this
						// Builder.
						setLocale(tts, locale, iTextToSpeech, runnableDialogTTSLangMissing, runnableDialogTTSLangNotSupported);
						
						if (iTextToSpeech != null) {
							iTextToSpeech.onInitSuccess();
						}
					} else {
						if (runnableDialogTTSFail != null) {
							runnableDialogTTSFail.run();
						}
						
						if (iTextToSpeech != null) {
							iTextToSpeech.onInitFail();
						}
					}
				}
			};
			
			releaseTTS();
			tts = new TextToSpeech(Config.context, onInitListener);
			
			return this;
		}
		
		public Builder playAsync(boolean async) {
			playAsync = async;
			
			return this;
		}
		
		public Builder showDialogIfTTSLangMissing(final Activity activity, final String title, final String msg) {
			// The dialog cannot be cancelled by tapping outside it; OK opens an intent through
			// getRunnableForDialog and Cancel just closes it.
			runnableDialogTTSLangMissing = new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(title)
						   .setMessage(msg)
						   .setCancelable(false)
						   .setPositiveButton(activity.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						    	public void onClick(DialogInterface dialog, int id) {
						    		getRunnableForDialog(activity, INTENT_TTS_LANG_MISSING).run();
						    	}
						    })
						   .setNegativeButton(activity.getResources().getString(android.R.string.cancel), null)
						   .show();
				}
			};
			
			return this;
		}
		
		public Builder showDialogIfTTSLangNotSupported(final Activity activity, final String title, final String msg) {
			// Same dialog shape as above, but it fires when the locale is not supported.
			runnableDialogTTSLangNotSupported = new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(title)
						   .setMessage(msg)
						   .setCancelable(false)
						   .setPositiveButton(activity.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						    	public void onClick(DialogInterface dialog, int id) {
						    		getRunnableForDialog(activity, INTENT_TTS_LANG_NOT_SUPPORTED).run();
						    	}
						    })
						   .setNegativeButton(activity.getResources().getString(android.R.string.cancel), null)
						   .show();
				}
			};
			
			return this;
		}
		
		public Builder showDialogIfTTSFail(final Activity activity, final String title, final String msg) {
			// Same dialog shape, but it runs when TTS initialization fails.
			runnableDialogTTSFail = new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(title)
						   .setMessage(msg)
						   .setCancelable(false)
						   .setPositiveButton(activity.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						    	public void onClick(DialogInterface dialog, int id) {
						    		getRunnableForDialog(activity, INTENT_TTS_FAIL).run();
						    	}
						    })
						   .setNegativeButton(activity.getResources().getString(android.R.string.cancel), null)
						   .show();
				}
			};
			
			return this;
		}
		
		private Runnable getRunnableForDialog(final Activity activity, final int typeOfIntent) {
			// Builds the OK-button action from the INTENT_TTS_* type; an unknown type does
			// nothing.
			Runnable runnableIntent = new Runnable() {
				
				@Override
				public void run() {
					if (typeOfIntent == INTENT_TTS_LANG_MISSING) {
						IntentHelper.startIntentInstallTTS(activity, -111);
					} else if (typeOfIntent == INTENT_TTS_LANG_NOT_SUPPORTED) {
						IntentHelper.startIntentGooglePlay(activity, IntentHelper.QUERY_TTS_ENGINE, null);
					} else if (typeOfIntent == INTENT_TTS_FAIL) {
						IntentHelper.startIntentCheckTTS(activity, 111);
					}
				}
			};
			
			return runnableIntent;
		}
		
		private void releaseTTS() {
			if (tts != null) {
				tts.shutdown();
				tts = null;
			}
		}
		
		/**
		 * Static, so Audio.setTTSLanguage can reuse it with no dialogs; it does nothing when tts
		 * or locale is null.
		 */
		private static void setLocale(final TextToSpeech tts, final Locale locale, final ITextToSpeechLanguage iTextToSpeechLanguage, final Runnable runnableDialogTTSLangMissing, final Runnable runnableDialogTTSLangNotSupported) {
			if (tts != null && locale != null) {
				int result = tts.isLanguageAvailable(locale);
				
				// checks if the language data is installed on the device
				switch (result) {
					case TextToSpeech.LANG_AVAILABLE: 
					case TextToSpeech.LANG_COUNTRY_AVAILABLE: 
					case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE: {
						// Only these three results make the locale current; any other result
						// leaves the engine's language unchanged.
						tts.setLanguage(locale);
						
						if (iTextToSpeechLanguage != null) {
							iTextToSpeechLanguage.onLangAvailable();
						}
						
						break;
					}
					
					case TextToSpeech.LANG_MISSING_DATA: {
						if (runnableDialogTTSLangMissing != null) {
							// The dialog runs first, then the callback.
							runnableDialogTTSLangMissing.run();
						}
						
						if (iTextToSpeechLanguage != null) {
							iTextToSpeechLanguage.onLangMissing();
						}
						
						break;
					}
					
					case TextToSpeech.LANG_NOT_SUPPORTED: {
						if (runnableDialogTTSLangNotSupported != null) {
							runnableDialogTTSLangNotSupported.run();
						}
						
						if (iTextToSpeechLanguage != null) {
							iTextToSpeechLanguage.onLangNotSupported();
						}
						
						break;
					}
				}
			}
	    }
	}
}
