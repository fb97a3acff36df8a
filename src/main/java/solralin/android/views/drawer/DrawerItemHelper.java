package solralin.android.views.drawer;

import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

import solralin.android.R;

/**
 * Helper to create simple {@link DrawerItem}.
 * 
 */
public class DrawerItemHelper {

	/**
	 * Creates a new {@link DrawerItem} with a blue overlay background with
	 * beige bold centered text inside it.
	 * 
	 * @param text
	 *            text that will be displayed.
	 * @return the {@link DrawerItem} as described.
	 */
	public static DrawerItem getSeparator(String text) {
		DrawerItem item = new DrawerItem();

		// TYPE_OTHER items are never passed by displayItemAsSelected, so selected stays true and
		// the blue background always shows.
		item.type = DrawerItem.TYPE_OTHER;
		item.clickable = true;
		item.selected = true;
		item.text = text;
		item.textGravity = DrawerItem.TEXT_GRAVITY_CENTER;
		item.textStyle = DrawerItem.TEXT_STYLE_BOLD;
		item.textColor = R.color.beige;
		item.background = R.color.blue_overlay;
		item.collapsable = true;

		return item;
	}

	/**
	 * Creates a new {@link DrawerItem} with a transparent background that act
	 * as a button.
	 * 
	 * @param text
	 *            text that will be displayed.
	 * @param idForMethod
	 *            is not used by default. Can be used to switch-case.
	 * @param resIcon
	 *            icon to display at the left side of the text. Use '<code>0</code>'
	 *            to not display anything.
	 * @return the {@link DrawerItem} as described.
	 */
	public static DrawerItem getAction(String text, String idForMethod, int resIcon) {
		DrawerItem item = new DrawerItem();
		item.type = DrawerItem.TYPE_OTHER;
		item.text = text;
		item.id = idForMethod;
		item.icon = resIcon;
		// Stays selected for the same reason, so the red indicator is always visible.
		item.selected = true;
		item.textColor = R.color.beige;
		item.background = R.color.transparent;
		item.backgroundIndicator = R.color.red_2;
		item.collapsable = false;

		return item;
	}

	/**
	 * Gets a {@link List} of id of all checked items.
	 * 
	 * @param adapter
	 *            adapter on which the check will be performed. It should
	 *            contain checkables {@link DrawerItem}.
	 * @return {@link List} of Strings containing each id that was checked.
	 */
	public static List<String> getIdsForCheckedItems(BaseExpandableListAdapter adapter) {
		List<String> ids = new ArrayList<String>();
		DrawerItem item;

		// Only children are scanned; group items are ignored. Every child must be a DrawerItem,
		// and an item without an id adds null.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			for (int k = 0; k < adapter.getChildrenCount(i); k++) {
				item = (DrawerItem) adapter.getChild(i, k);

				if (item.checked) {
					ids.add(item.id);
				}
			}
		}

		return ids;
	}

	/**
	 * Run the runnable for each checked items in the whole adapter.
	 * 
	 * @param adapter
	 *            adapter containing the items
	 */
	public static void runRunnableForCheckedItems(BaseExpandableListAdapter adapter) {
		DrawerItem item;

		for (int i = 0; i < adapter.getGroupCount(); i++) {
			for (int k = 0; k < adapter.getChildrenCount(i); k++) {
				item = (DrawerItem) adapter.getChild(i, k);

				// Unlike a checkbox click, this also requires the item to be checkable.
				if (item.checkable && item.checked && item.checkRunnable != null) {
					item.checkRunnable.run();
				}
			}
		}

		// Redraws the rows so changes made by the runnables show.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Mark all checkable child items to the value set in parameter "state" and
	 * run their specific runnable individually if present.
	 * 
	 * @param adapter
	 *            adapter containing the items
	 * @param state
	 *            the checked state to apply
	 */
	public static void forceClickCheckableItems(BaseExpandableListAdapter adapter, boolean state) {
		DrawerItem item;

		for (int i = 0; i < adapter.getGroupCount(); i++) {
			for (int k = 0; k < adapter.getChildrenCount(i); k++) {
				item = (DrawerItem) adapter.getChild(i, k);

				if (item.checkable) {
					// The runnable runs for every checkable item, even when its state did not
					// change.
					item.checked = state;

					if (item.checkRunnable != null) {
						item.checkRunnable.run();
					}

				}
			}
		}

		adapter.notifyDataSetChanged();
	}
}
