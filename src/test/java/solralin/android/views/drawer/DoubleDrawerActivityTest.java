/*
 * Tests closeDrawers() on a DoubleDrawerActivity subclass that is constructed directly and never
 * started, with every abstract hook left empty. Its overrides of closeDrawerLeft and
 * closeDrawerRight record each call and return true. That lets the test see which sides
 * closeDrawers asks to close, and in what order.
 */
package solralin.android.views.drawer;

import static org.junit.Assert.*;

import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Closing the drawers. */
@RunWith(RobolectricTestRunner.class)
public class DoubleDrawerActivityTest {

	/** Both drawers open; records which ones it is asked to close. */
	private static class BothOpen extends DoubleDrawerActivity {
		final List<String> closed = new ArrayList<String>();

		@Override
		public boolean closeDrawerLeft() {
			closed.add("left");
			return true;
		}

		@Override
		public boolean closeDrawerRight() {
			closed.add("right");
			return true;
		}

		@Override
		protected void setDrawerResources(Hashtable<DRAWER_RESOURCES, Integer> hashResources) {}

		@Override
		protected void populateDrawerLeft(ExpandableListView expDrawerList) {}

		@Override
		protected void populateDrawerRight(ExpandableListView expDrawerList) {}

		@Override
		protected void onDrawerCreated(ExpandableListView leftDrawer, ExpandableListView rightDrawer) {}

		@Override
		protected boolean useActivityTitleForActionBar() {
			return false;
		}
	}

	@Test
	public void closeDrawersClosesBothOpenDrawers() {
		BothOpen activity = new BothOpen();
		assertTrue(activity.closeDrawers());
		// Both closes report true; the list must show each side asked exactly once, left before
		// right.
		assertEquals(List.of("left", "right"), activity.closed);
	}
}
