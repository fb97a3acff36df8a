/*
 * Receives initTTS's outcome when the engine's onInit reports success or failure.
 */
package solralin.android.media;

public interface ITextToSpeechEngine {
	public void onInitSuccess();
	public void onInitFail();
}
