package solralin.android.common;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** isNumber tells a server id, which the callers then parse as an int, from an error message. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void isNumberOnlyForWholeNumbersAnIntHolds() {
		assertTrue(Utils.isNumber("12"));
		assertTrue(Utils.isNumber("0"));
		assertTrue(Utils.isNumber("-3"));
		assertTrue(Utils.isNumber("2147483647"));

		assertFalse(Utils.isNumber(null));
		assertFalse(Utils.isNumber(""));
		assertFalse(Utils.isNumber(" 12"));
		assertFalse(Utils.isNumber("1.5"));
		assertFalse(Utils.isNumber("12a"));
		assertFalse(Utils.isNumber("The game already exists"));
		assertFalse(Utils.isNumber("2147483648"));
	}
}
