/*
 * Combines both callback sets, so one object can serve initTTS with a locale.
 */
package solralin.android.media;

public interface ITextToSpeech extends ITextToSpeechLanguage, ITextToSpeechEngine {

}
