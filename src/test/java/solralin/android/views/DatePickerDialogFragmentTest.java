/*
 * Checks that a DatePickerDialogFragment shown on a FragmentActivity survives
 * controller.recreate(), which destroys the activity and builds a new one from its saved state, as
 * a rotation does. The fragment is found again by its "datePicker" tag, and its dialog must be
 * showing.
 */
package solralin.android.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The date dialog on a screen that is built again, as after a rotation. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogFragmentTest {

	@Test
	public void theShownDialogComesBackAfterTheScreenIsRecreated() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		new DatePickerDialogFragment("Date", "dd-MM-yyyy", "24-12-2020", null).show(controller.get());
		shadowOf(Looper.getMainLooper()).idle();

		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();

		// After recreate(), controller.get() returns the new activity, so this lookup goes through
		// the rebuilt fragment manager.
		DatePickerDialogFragment restored = (DatePickerDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("datePicker");
		assertNotNull(restored);
		assertTrue(restored.getDialog().isShowing());
	}
}
