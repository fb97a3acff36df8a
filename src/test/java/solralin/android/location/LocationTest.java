/*
 * Checks Location with GPS enabled in the shadow LocationManager and no last known fix. The
 * instance from getInstance starts with no location. A simulated fix, delivered on the main
 * looper, then becomes its location and its LatLng.
 */
package solralin.android.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fix the app reads: the last known one, or the first that arrives through the updates. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@Test
	public void aFixThatArrivesWithNoLastKnownOneIsKept() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = Location.getInstance();
		// There is no last known fix yet, so no location is held and canGetLocation is false.
		assertNull(location.getLocation());
		assertFalse(location.canGetLocation());

		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.4);
		fix.setLongitude(-3.7);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		// Idling the main looper delivers the simulated fix to listeners registered there.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(location.canGetLocation());
		assertEquals(40.4, location.getLatLng().latitude, 0);
		assertEquals(-3.7, location.getLatLng().longitude, 0);
	}
}
