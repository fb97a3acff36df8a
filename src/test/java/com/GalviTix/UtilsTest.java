/*
 * Checks that Utils.getSublist finds each requested column name in the header and copies that cell
 * from every row, in the requested order, giving null for a name the header lacks.
 */
package com.GalviTix;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** getSublist picks the named columns of each row, in the order asked for. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void sublistTakesColumnsInAnyOrder() {
		List<String[]> rows = Arrays.asList(new String[] {"7", "Ana", "90"}, new String[] {"8", "Bob", "75"});
		// "type" is header index 2, "id" index 0 and "gone" is absent, so the row {"7","Ana","90"}
		// becomes {"90","7",null}.
		List<String[]> sub = Utils.getSublist(rows, new String[] {"id", "name", "type"}, new String[] {"type", "id", "gone"});
		assertArrayEquals(new String[] {"90", "7", null}, sub.get(0));
		assertArrayEquals(new String[] {"75", "8", null}, sub.get(1));
	}
}
