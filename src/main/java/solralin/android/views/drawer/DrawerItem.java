package solralin.android.views.drawer;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import solralin.android.R;

/**
 * 
 * Class defining a Drawer item.
 * 
 */
public class DrawerItem {

	/**
	 * When type is set to TYPE_ITEM, the item that has been created can either
	 * represent a menu, a sub-menu, or a simple component.
	 */
	public static final int TYPE_ITEM = 1;
	/**
	 * When type is set to TYPE_OTHER, the item will act as a list separator.
	 */
	public static final int TYPE_OTHER = 2;

	/**
	 * Text style that will be used. Bold.
	 */
	public static final int TEXT_STYLE_BOLD = Typeface.BOLD;

	/**
	 * Text style that will be used. Not bold.
	 */
	public static final int TEXT_STYLE_NORMAL = Typeface.NORMAL;

	/**
	 * Text gravity to be centered.
	 */
	public static final int TEXT_GRAVITY_CENTER = Gravity.CENTER;

	/**
	 * Text gravity to be left, vertically centered.
	 */
	@SuppressLint("RtlHardcoded")
	public static final int TEXT_GRAVITY_DEFAULT = Gravity.LEFT | Gravity.CENTER_VERTICAL;

	/**
	 * Type of item that is defining this drawer. It can be either
	 * {@link #TYPE_ITEM} or {@link #TYPE_OTHER}
	 */
	public int type = TYPE_ITEM;

	/**
	 * Drawable resource to display on this item in the left side of the text.
	 * If the value set is 0, then it means we don't want to display anything.
	 */
	public int icon = 0;

	/**
	 * ID of the component, this should be unique. Or null if we don't want to
	 * id the component.
	 */
	public String id = null;

	/**
	 * Text to display on the item. If the value set is null, then nothing is
	 * displayed.
	 */
	public String text = null;

	/**
	 * Text gravity that will define where should the text be placed withing the
	 * bounds of its container composite.
	 */
	public int textGravity = TEXT_GRAVITY_DEFAULT;

	/**
	 * Text style to be used when displaying the text.
	 */
	public int textStyle = TEXT_STYLE_NORMAL;

	/**
	 * Text color of the text. Default value is black.
	 * 
	 */
	@SuppressLint("SupportAnnotationUsage")
	@ColorRes
	public int textColor = R.color.black;

	/**
	 * Whether or not this drawer item can be checked by the user
	 */
	public boolean checkable = false;

	/**
	 * Whether or not this drawer item is checked by the user. Effective only if
	 * checkable is true.
	 */
	public boolean checked = false;

	/**
	 * Method to call each time this checkbox is clicked. Effective only if
	 * checkable is true.
	 */
	public Runnable checkRunnable = null;

	/**
	 * Whether or not this drawer item is currently selected. The default value
	 * is false.
	 * 
	 */
	public boolean selected = false;

	/**
	 * Whether or not this drawer item can be selected programmatically thanks
	 * to the
	 * {@link DoubleDrawerActivity.IBaseAdapterDrawer#displayItemAsSelected(int, int)}
	 * method. Note that it only affects the
	 * {@link DoubleDrawerActivity.IBaseAdapterDrawer#displayItemAsSelected(int, int)}
	 * method. <br>
	 * The default value is true.
	 * 
	 */
	public boolean selectable = true;

	/**
	 * Whether or not this drawer item can be clicked by the user. <br>
	 * The default value is true.
	 */
	public boolean clickable = true;

	/**
	 * Background resource to display if the item is selected.
	 * 
	 * @see #selected
	 */
	@SuppressLint("SupportAnnotationUsage")
	@ColorRes
	public int background = 0;

	/**
	 * Background resource to display on the left side of the item if the item
	 * is selected.
	 * 
	 * @see #selected
	 */
	public int backgroundIndicator = 0;

	/**
	 * Whether or not this item is collapsable. Note that this value will need
	 * to be set to <code>true</code> when using a group of item.
	 * 
	 */
	public boolean collapsable = false;

	/**
	 * Whether or not this item is hidden, visible, or invisible.<br>
	 * The default value is {@link View#VISIBLE} and this item is displayed set
	 * to that value.
	 * 
	 */
	public int visibility = View.VISIBLE;

	/**
	 * Sub-list containing the items
	 */
	public List<DrawerItem> childrens = new ArrayList<DrawerItem>();
}
