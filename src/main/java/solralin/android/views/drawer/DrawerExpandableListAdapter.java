package solralin.android.views.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;

import java.util.List;

import solralin.android.Config;
import solralin.android.R;

/**
 * Adapter that accepts a list of {@link DrawerItem}. An helper is provided:
 * {@link DrawerItemHelper}.
 * 
 * 
 */
public class DrawerExpandableListAdapter extends BaseExpandableListAdapter implements
		DoubleDrawerActivity.IBaseAdapterDrawer {

	private int layoutResId = 0;
	private int layoutResIdGroup = 0;
	/**
	 * 0 for either drawable disables the group expand and collapse icons.
	 */
	private int resDrawableCollapse = 0, resDrawableExpanded = 0;
	private List<DrawerItem> listData;

	/**
	 * Creates a new DrawerExpandableListAdapter.
	 * 
	 * @param listData
	 *            list of {@link DrawerItem}.
	 * @param layoutResId
	 *            layout to inflate {@link DrawerItem} for groups and children.
	 */
	public DrawerExpandableListAdapter(List<DrawerItem> listData, int layoutResId) {
		// The same layout serves groups and children, and there are no group state icons.
		this(listData, layoutResId, layoutResId, 0, 0);
	}

	/**
	 * Creates a new DrawerExpandableListAdapter.
	 * 
	 * @param listData
	 *            list of {@link DrawerItem}.
	 * @param layoutResId
	 *            layout to inflate {@link DrawerItem} for children.
	 * @param layoutResIdGroup
	 *            layout to inflate {@link DrawerItem} for groups.
	 */
	public DrawerExpandableListAdapter(List<DrawerItem> listData, int layoutResId, int layoutResIdGroup) {
		this(listData, layoutResId, layoutResIdGroup, 0, 0);
	}

	/**
	 * Creates a new DrawerExpandableListAdapter.
	 * 
	 * @param listData
	 *            list of {@link DrawerItem}.
	 * @param layoutResId
	 *            layout to inflate {@link DrawerItem} for children.
	 * @param layoutResIdGroup
	 *            layout to inflate {@link DrawerItem} for groups.
	 * @param resDrawableCollapse
	 *            resource id of the drawable to display for a collapsed group.
	 * @param resDrawableExpanded
	 *            resource id of the drawable to display for an expanded group.
	 */
	public DrawerExpandableListAdapter(List<DrawerItem> listData, int layoutResId, int layoutResIdGroup,
			int resDrawableCollapse, int resDrawableExpanded) {
		// The list is kept by reference; changes to it appear after notifyDataSetChanged.
		this.listData = listData;
		this.layoutResId = layoutResId;
		this.layoutResIdGroup = layoutResIdGroup;
		this.resDrawableCollapse = resDrawableCollapse;
		this.resDrawableExpanded = resDrawableExpanded;
	}

	@Override
	public int getGroupCount() {
		return listData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listData.get(groupPosition).childrens.size();
	}

	@Override
	public DrawerItem getGroup(int groupPosition) {
		return listData.get(groupPosition);
	}

	@Override
	public DrawerItem getChild(int groupPosition, int childPosition) {
		return listData.get(groupPosition).childrens.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// -1 tells getView that this row is a group.
		return getView(groupPosition, -1, layoutResIdGroup, convertView, parent, isExpanded);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return getView(groupPosition, childPosition, layoutResId, convertView, parent, false);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	/**
	 * Only a child of type TYPE_ITEM that is both clickable and selectable qualifies; indexes past
	 * the end return false instead of throwing.
	 */
	private boolean isDrawerItemSelectable(int groupPosition, int childPosition) {
		boolean result = true;

		if (groupPosition < this.getGroupCount() && childPosition < this.getChildrenCount(groupPosition)) {
			if (this.getChild(groupPosition, childPosition).type != DrawerItem.TYPE_ITEM
					|| !this.getChild(groupPosition, childPosition).clickable
					|| !this.getChild(groupPosition, childPosition).selectable) {
				result = false;
			}
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public void displayItemAsSelected(int groupPosition, int childPosition) {

		if (this.isDrawerItemSelectable(groupPosition, childPosition)) {
			// Clears only the selectable siblings of the same group; other groups and items that
			// cannot be selected keep their selected flag.
			for (int i = 0; i < this.getChildrenCount(groupPosition); i++) {
				if (this.isDrawerItemSelectable(groupPosition, i)) {
					this.getChild(groupPosition, i).selected = false;
				}
			}
			this.getChild(groupPosition, childPosition).selected = true;
			// Redraws the rows so the new selection shows.
			notifyDataSetChanged();
		}
	}

	private boolean isGroup(int childPosition) {
		return childPosition == -1;
	}

	private View getView(final int groupPosition, final int childPosition, int layout, View convertView,
			ViewGroup parent, final boolean isExpanded) {

		View view;
		DrawerHolder viewHolder;

		// A recycled placeholder view has no holder and must be inflated again
		if (convertView == null || convertView.getTag() == null) {
			LayoutInflater inflater = (LayoutInflater) Config.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(layout, parent, false);

			viewHolder = DrawerHolder.loadDrawerHolder(view);

			view.setTag(viewHolder);

			// Attached once per inflated view. The item is read from the checkbox tag, which is
			// reset on every bind, so a recycled row acts on its current item.
			viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					DrawerItem i = (DrawerItem) cb.getTag();
					// Set before the runnable so the runnable sees the new state.
					i.checked = cb.isChecked();
					
					if(i.checkRunnable != null){
						i.checkRunnable.run();
					}
				}
			});
		} else {
			view = convertView;

			viewHolder = (DrawerHolder) view.getTag();
		}

		DrawerItem item;

		if (isGroup(childPosition)) {
			item = getGroup(groupPosition);
		} else {
			item = getChild(groupPosition, childPosition);
		}

		// VISIBLE binds the row. INVISIBLE collapses the row to GONE. Any other value returns an
		// untagged empty View, which the check above inflates again when it comes back for reuse.
		switch (item.visibility) {
		case View.VISIBLE:
			// Visibility, as a reused row may have been collapsed to GONE
			view.setVisibility(View.VISIBLE);

			// Background
			this.setBackgroundItem(viewHolder, item);

			// Text
			this.setTextItem(viewHolder, item);

			// Icon
			this.setIconItem(viewHolder, item, childPosition, isExpanded);

			// Checkbox
			viewHolder.checkbox.setVisibility(item.checkable ? View.VISIBLE : View.GONE);
			viewHolder.checkbox.setTag(item);
			viewHolder.checkbox.setChecked(item.checked);

			// Button
			view.setClickable(!item.clickable ? true : false);
			break;
		default:
			// View.GONE so that it takes no space on screen
			view = new View(Config.context);
			break;
		case View.INVISIBLE:
			view.setVisibility(View.GONE);
			break;
		}

		return view;
	}

	private void setBackgroundItem(DrawerHolder viewHolder, DrawerItem item) {
		if (viewHolder != null) {
			// 0 hides the indicator; otherwise it shows only when selected, and INVISIBLE keeps
			// its space.
			if (item.backgroundIndicator == 0) {
				viewHolder.indicator.setVisibility(View.GONE);
			} else {
				viewHolder.indicator.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
				viewHolder.indicator.setBackgroundResource(item.backgroundIndicator);
			}

			((View) viewHolder.indicator.getParent()).setBackgroundResource(item.selected ? item.background
					: R.color.transparent);
		}
	}

	@SuppressWarnings("deprecation")
	private void setTextItem(DrawerHolder viewHolder, DrawerItem item) {
		viewHolder.text.setText(item.text);
		// textColor is a color resource id resolved here, not a color value.
		viewHolder.text.setTextColor(viewHolder.text.getContext().getResources().getColor(item.textColor));
		viewHolder.text.setGravity(item.textGravity);
		// A null typeface applies the style to the default font.
		viewHolder.text.setTypeface(null, item.textStyle);
	}

	private void setIconItem(DrawerHolder viewHolder, DrawerItem item, int childPosition, boolean isExpanded) {
		// Group state icons apply only to groups and only when both drawables are set; they then
		// replace item.icon.
		boolean hasResourceGroup = this.isGroup(childPosition) && this.resDrawableCollapse != 0
				&& this.resDrawableExpanded != 0;
		boolean iconVisible = item.icon > 0 || hasResourceGroup;

		viewHolder.icon.setVisibility(iconVisible ? View.VISIBLE : View.GONE);
		if (hasResourceGroup) {
			viewHolder.icon.setImageResource(isExpanded ? this.resDrawableExpanded : this.resDrawableCollapse);
		} else {
			viewHolder.icon.setImageResource(item.icon);
		}
	}
}
