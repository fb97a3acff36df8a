/*
 * Receives setLocale's result: language available, data missing, or not supported.
 */
package solralin.android.media;

public interface ITextToSpeechLanguage {
	public void onLangAvailable();
	public void onLangMissing();
	public void onLangNotSupported();
}
