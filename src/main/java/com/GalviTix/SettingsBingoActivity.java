/*
 * Bingo settings screen built from the pref_bingo XML. onPostCreate loads the preferences and
 * binds one shared listener to four list preferences; the listener shows each selected entry as
 * that preference's summary. The middle-square and letters checkboxes are enabled only when
 * key_card_list is "75". They are held in static fields so the static listener can reach them;
 * onResume sets the fields and onDestroy clears them. Each pause shows a toast.
 */
package com.GalviTix;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import solralin.android.views.CustomToast;
import solralin.android.views.SoundListPreference;

public class SettingsBingoActivity extends PreferenceActivity {
	private static CheckBoxPreference middlesquare_checkbox = null;
	private static CheckBoxPreference letters_checkbox = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		
		
		// Found here because onPostCreate, which adds the preferences, runs before onResume.
		middlesquare_checkbox = (CheckBoxPreference) findPreference("key_middlesquare_checkbox");
		letters_checkbox = (CheckBoxPreference) findPreference("key_letters_checkbox");
		
		// An unset card list falls back to "90", which disables both checkboxes.
		if( PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("key_card_list", "90").equals("75")){
			middlesquare_checkbox.setEnabled(true);
			letters_checkbox.setEnabled(true);
		}
		else {
			middlesquare_checkbox.setEnabled(false);
			letters_checkbox.setEnabled(false);
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		setupSimplePreferencesScreen();
	}

	@Override
	protected void onDestroy() {
		// Cleared so the static fields do not keep this screen alive after it is left.
		middlesquare_checkbox = null;
		letters_checkbox = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		CustomToast.getInstanceHide()
			.setTitle(getString(R.string.setting_take_effect))
			.show();

	}
	
	

	
    private void restoreDefaults() {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();

		
		prefs.clear();
		
		PreferenceManager.setDefaultValues(this, R.xml.pref_bingo, true);
		prefs.commit();
		
	}
    
    
	@SuppressWarnings("deprecation")
	private void setupSimplePreferencesScreen() {
		addPreferencesFromResource(R.xml.pref_bingo);

		
		bindPreferenceSummaryToValue(findPreference("key_card_list"));
		bindPreferenceSummaryToValue(findPreference("key_time_list"));
		bindPreferenceSummaryToValue(findPreference("key_cards_list"));
		bindPreferenceSummaryToValue(findPreference("key_soundchip_list"));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	

	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			// List preferences deliver their selected entry value as a String.
			String stringValue = value.toString();

			if (preference instanceof SoundListPreference) {
				SoundListPreference listPreference = (SoundListPreference) preference;
				// Checked before ListPreference, so a SoundListPreference takes this branch.
				// findIndexOfValue returns -1 for a value not among the entry values, which clears
				// the summary.
				int index = listPreference.findIndexOfValue(stringValue);

				preference
						.setSummary(index >= 0
								? listPreference.getEntries()[index]
								: null);

			} else if(preference instanceof ListPreference) {
				
				ListPreference listPreference = (ListPreference) preference;
				int index = listPreference.findIndexOfValue(stringValue);

				preference
						.setSummary(index >= 0
								? listPreference.getEntries()[index]
								: null);
				
				// Middle square and letters only apply to 75-ball cards
				if( preference.getKey().equals("key_card_list") && middlesquare_checkbox != null && letters_checkbox != null){
					if( stringValue.equals("75")){
						middlesquare_checkbox.setEnabled(true);
						letters_checkbox.setEnabled(true);
					}
					else {
						middlesquare_checkbox.setEnabled(false);
						letters_checkbox.setEnabled(false);
					}
				}
				
				
				
				
			} else {
				preference.setSummary(stringValue);
			}
			
			
			SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).edit();
			
			prefs.commit();
			
			
			
			// Returning true lets the new value be stored.
			return true;
		}
	};

	private static void bindPreferenceSummaryToValue(Preference preference) {
		preference
				.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

		// Called once with the stored value to fill the summary at setup. On the first call the
		// static checkboxes may still be null, which is why the listener checks for null.
		sBindPreferenceSummaryToValueListener.onPreferenceChange(
				preference,
				PreferenceManager.getDefaultSharedPreferences(
						preference.getContext()).getString(preference.getKey(),
						""));
	}
}
