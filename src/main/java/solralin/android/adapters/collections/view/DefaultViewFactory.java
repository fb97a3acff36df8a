/*
 * Builds adapter rows from a layout resource and writes item.toString() into the TextView found by
 * its id. It reuses the recycled view when one is given, and drop-down rows take the same path.
 */
package solralin.android.adapters.collections.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DefaultViewFactory<E> implements ICollectionsAdapterViewFactory<E> {
	private final int textViewResourceId;
	private final int layoutResourceId;

	public DefaultViewFactory(int layoutResourceId, int textViewResourceId) {
		this.layoutResourceId = layoutResourceId;
		this.textViewResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, E item, LayoutInflater layoutInflater,
			Context context) {
		/*
		 * convertView is a recycled view provided by the adapter. If this view
		 * is not null, we can reuse it and no inflating is necessary.
		 */
		View view;
		// A recycled view is reused without checking its type, so it must have been inflated from
		// the same layout.
		if (convertView == null) {
			view = layoutInflater.inflate(layoutResourceId, parent, false);
		} else {
			view = convertView;
		}

		// If the id is not found, findViewById returns null and instanceof fails. A view of
		// another type fails too. Either way this throws ClassCastException.
		View textViewItem = view.findViewById(textViewResourceId);
		if (textViewItem instanceof TextView) {
			((TextView) textViewItem).setText(item.toString());
		} else {
			throw new ClassCastException("The textViewResourceId does not belong to a TextView element.");
		}
		return view;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent, E item, LayoutInflater layoutInflater,
			Context context) {
		return getView(position, convertView, parent, item, layoutInflater, context);
	}
}
