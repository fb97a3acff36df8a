/*
 * Drives CollectionsAdapter with a view factory whose rows print which callback built them, the
 * position and the item. Each assertion therefore shows that getView and getDropDownView reach the
 * matching factory method with the item at that position. A List and a LinkedHashSet are both
 * tried, and the set's insertion order is what fixes its positions 0 and 1. getItemId is expected
 * to equal the position for both.
 */
package solralin.android.adapters.collections;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solralin.android.adapters.collections.view.ICollectionsAdapterViewFactory;

/** The adapter hands each row its own item, for a List and for any other Collection. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsAdapterTest {

	/** Rows tell which method built them and for which position and item. */
	private static class Rows implements ICollectionsAdapterViewFactory<String> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent, String item, LayoutInflater layoutInflater, Context context) {
			return row("view", position, item, context);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent, String item, LayoutInflater layoutInflater, Context context) {
			return row("drop-down", position, item, context);
		}

		private View row(String kind, int position, String item, Context context) {
			TextView row = new TextView(context);
			// For example, position 1 of the list through getView reads "view 1 gb".
			row.setText(kind + " " + position + " " + item);
			return row;
		}
	}

	private static String text(View row) {
		return ((TextView) row).getText().toString();
	}

	@Test
	public void handsEachRowItsItemForListsAndOtherCollections() {
		Context context = RuntimeEnvironment.getApplication();
		ViewGroup parent = new FrameLayout(context);

		CollectionsAdapter<String> list = new CollectionsAdapter<String>(context, Arrays.asList("es", "gb", "fr"), new Rows());
		assertEquals(3, list.getCount());
		assertEquals("gb", list.getItem(1));
		assertEquals(2, list.getItemId(2));
		assertEquals("view 1 gb", text(list.getView(1, null, parent)));
		assertEquals("drop-down 2 fr", text(list.getDropDownView(2, null, parent)));

		CollectionsAdapter<String> set = new CollectionsAdapter<String>(context,
				new LinkedHashSet<String>(Arrays.asList("auto", "manual")), new Rows());
		assertEquals(2, set.getCount());
		assertEquals("auto", set.getItem(0));
		assertEquals(1, set.getItemId(1));
		assertEquals("view 1 manual", text(set.getView(1, null, parent)));
		assertEquals("drop-down 0 auto", text(set.getDropDownView(0, null, parent)));
	}
}
