package solralin.android.views;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import solralin.android.media.Audio;

/**
 * A ListPreference whose entry values name sounds of res/raw ("cat" for R.raw.cat). The sound of the
 * entry picked in its dialog is played; a value that names no raw sound ("none", "random") plays
 * nothing.
 */
public class SoundListPreference extends ListPreference {
	/** Built on the first pick; it plays through a MediaPlayer, as Audio.playMedia does. */
	private Audio audio;

	public SoundListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Picking an entry closes the dialog with a positive result and stores its value first.
		if (positiveResult) {
			int resSound = getContext().getResources().getIdentifier(getValue(), "raw", getContext().getPackageName());
			if (resSound != 0) {
				if (audio == null) {
					audio = new Audio.Builder().initMediaPlayer(1).build();
				}
				audio.playMedia(resSound);
			}
		}
	}
}
