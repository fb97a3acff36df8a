/*
 * Tests the shared CustomToast against Robolectric's main looper, whose clock idle(millis)
 * advances. The @After sets the singleton's duration back to 0 so one test's setting does not leak
 * into the next.
 */
package solralin.android.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Toast;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The shared toast with a duration of its own. */
@RunWith(RobolectricTestRunner.class)
public class CustomToastTest {

	@After
	public void standardDurationAgain() {
		CustomToast.getInstance().setDuration(0);
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void aToastShownAgainStaysItsWholeDuration() {
		CustomToast toast = CustomToast.getInstanceHide().setTitle("one").setDuration(1000);
		toast.show();
		idle(600);
		toast.setTitle("two").show();
		Toast shown = ShadowToast.getLatestToast();

		idle(600);
		// Traced: shown again at 600 ms with a 1000 ms duration, so it is still up at 1200 ms and
		// cancelled by 1700 ms; timing from the first show would have ended it at 1000.
		assertFalse(shadowOf(shown).isCancelled());
		idle(500);
		assertTrue(shadowOf(shown).isCancelled());
	}
}
