/*
 * Robolectric tests that give CustomDialog content views carrying only some of the dialog's ids,
 * then check that its setters and show() still work with the parts that are absent. Each test
 * builds new content through content() and withId(). Where the dialog is shown, idle() drains the
 * main looper before visibility is read.
 */
package solralin.android.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import solralin.android.R;

/** The dialog with content of its own, which holds only some of the default parts. */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

	private Activity activity;

	@Before
	public void startActivity() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Content holding the given views, each with its id. */
	private LinearLayout content(View... views) {
		LinearLayout content = new LinearLayout(activity);
		for (View view : views) content.addView(view);
		return content;
	}

	private View withId(View view, int id) {
		view.setId(id);
		return view;
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, so work posted by show() has run before
		// isShown() is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void buttonSettersSkipTheButtonsTheContentLacks() {
		// A one-element array lets the lambda record the click, since a local boolean could not be
		// assigned from inside it.
		final boolean[] accepted = {false};
		View accept = withId(new AutoResizeTextView(activity, null), R.id.dialogBtnAccept);
		// Only the accept id is in the content, so cancel and retry (retry with a null action)
		// target absent views; the test expects no exception and a working accept action.
		new CustomDialog(activity).setContentView(content(accept))
				.setBtnCancel(() -> {}).setBtnRetry(null).setBtnAccept(() -> accepted[0] = true);
		accept.performClick();
		assertTrue(accepted[0]);
	}

	@Test
	public void contentWithoutAnAcceptButtonShows() {
		CustomDialog dialog = new CustomDialog(activity).setContentView(content(withId(new CheckBox(activity), R.id.dialogNotShowAgain)));
		dialog.show();
		idle();
		assertTrue(dialog.getContainer().isShown());
	}

	@Test
	public void contentWithoutTheNotShowAgainBoxShows() {
		View accept = withId(new AutoResizeTextView(activity, null), R.id.dialogBtnAccept);
		CustomDialog dialog = new CustomDialog(activity).setContentView(content(accept));
		dialog.show();
		idle();
		assertTrue(accept.isShown());
	}

	@Test
	public void buttonsAppearanceSkipsAPlainTextWithAButtonId() {
		// A plain TextView, not an AutoResizeTextView, carries the accept id; setButtonsAppearance
		// must leave it be and the dialog must still show.
		View accept = withId(new TextView(activity), R.id.dialogBtnAccept);
		new CustomDialog(activity).setContentView(content(accept))
				.setButtonsAppearance(R.style.Toast_Text_TextAppearance_Light).show();
		idle();
		assertTrue(accept.isShown());
	}
}
