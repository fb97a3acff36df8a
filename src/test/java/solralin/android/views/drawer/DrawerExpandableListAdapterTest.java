/*
 * Tests that DrawerExpandableListAdapter resets a recycled group row. A row built by row(), with
 * its DrawerHolder in its tag, is first bound to an invisible item. It is then passed back as
 * convertView for a visible item. The row must be GONE after the first bind and VISIBLE, with the
 * second item's text, after the second.
 */
package solralin.android.views.drawer;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solralin.android.R;

/** Rows of the drawer list as the list recycles them. */
@RunWith(RobolectricTestRunner.class)
public class DrawerExpandableListAdapterTest {

	/** A row with the four views every drawer layout has, as the adapter keeps it for reuse. */
	private static View row(Context context) {
		// The indicator sits inside an inner layout, and the icon, text and checkbox follow, so
		// every drawer id is present when loadDrawerHolder reads the row.
		LinearLayout row = new LinearLayout(context);
		LinearLayout inner = new LinearLayout(context);
		View indicator = new View(context);
		indicator.setId(R.id.drawer_indicator);
		inner.addView(indicator);
		row.addView(inner);
		ImageView icon = new ImageView(context);
		icon.setId(R.id.drawer_icon);
		row.addView(icon);
		TextView text = new TextView(context);
		text.setId(R.id.drawer_text);
		row.addView(text);
		CheckBox checkbox = new CheckBox(context);
		checkbox.setId(R.id.drawer_checkbox);
		row.addView(checkbox);
		row.setTag(DrawerHolder.loadDrawerHolder(row));
		return row;
	}

	@Test
	public void aRowOfAHiddenItemShowsTheVisibleItemItIsReusedFor() {
		Context context = RuntimeEnvironment.getApplication();
		DrawerItem hidden = DrawerItemHelper.getAction("hidden", "hidden", 0);
		// Per the first assertion, an INVISIBLE item is expected to yield a GONE row.
		hidden.visibility = View.INVISIBLE;
		DrawerItem shown = DrawerItemHelper.getAction("shown", "shown", 0);
		List<DrawerItem> items = new ArrayList<DrawerItem>();
		items.add(hidden);
		items.add(shown);
		DrawerExpandableListAdapter adapter = new DrawerExpandableListAdapter(items, 0);
		LinearLayout list = new LinearLayout(context);

		View row = adapter.getGroupView(0, false, row(context), list);
		assertEquals(View.GONE, row.getVisibility());

		// The same row object returns as convertView, so whatever the first bind changed must be
		// undone here.
		row = adapter.getGroupView(1, false, row, list);
		assertEquals(View.VISIBLE, row.getVisibility());
		assertEquals("shown", ((TextView) row.findViewById(R.id.drawer_text)).getText().toString());
	}
}
