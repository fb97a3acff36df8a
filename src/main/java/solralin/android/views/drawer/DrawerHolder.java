package solralin.android.views.drawer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import solralin.android.R;

/**
 * 
 * Holds the views of a Drawer item.
 * 
 */
public class DrawerHolder {
	
	public View indicator;
	public ImageView icon;
	public TextView text;
	public CheckBox checkbox;

	/**
	 * Create a new {@link DrawerHolder} based on view `v`.
	 * 
	 * @param v
	 *            the view to use as basis for this item.
	 * @return an instance of {@link DrawerHolder} that is based on view `v`.
	 */
	public static DrawerHolder loadDrawerHolder(View v) {
		// Each layout given to the adapter needs all four ids, because getView uses the checkbox
		// and the indicator's parent without null checks.
		DrawerHolder viewHolder = new DrawerHolder();

		viewHolder.indicator = v.findViewById(R.id.drawer_indicator);
		viewHolder.icon = (ImageView) v.findViewById(R.id.drawer_icon);
		viewHolder.text = (TextView) v.findViewById(R.id.drawer_text);
		viewHolder.checkbox = (CheckBox) v.findViewById(R.id.drawer_checkbox);

		return viewHolder;
	}

}
