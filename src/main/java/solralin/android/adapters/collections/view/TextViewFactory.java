/*
 * Builds adapter rows whose root view is itself a TextView and shows item.toString() in it.
 * Drop-down rows use the same path.
 */
package solralin.android.adapters.collections.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextViewFactory<E> implements ICollectionsAdapterViewFactory<E> {
	private final int layoutResource;

	public TextViewFactory(int layoutResource) {
		this.layoutResource = layoutResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, E item, LayoutInflater layoutInflater, Context context) {
		// convertView is a recycled view provided by the adapter. If it is a
		// TextView, we can reuse it and no inflating is necessary.
		View view;
		// Only a recycled TextView is reused; any other view is ignored, and the layout is
		// inflated fresh.
		if (convertView != null && convertView instanceof TextView) {
			view = convertView;
		} else {
			view = layoutInflater.inflate(layoutResource, parent, false);
		}

		View textViewItem = view;
		// If the root of the inflated layout is not a TextView, this throws ClassCastException
		// even on a fresh inflation.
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
