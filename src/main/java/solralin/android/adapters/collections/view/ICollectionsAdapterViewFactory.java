/*
 * Contract an adapter calls to build each normal row and drop-down row. It passes in the recycled
 * view, the parent, the item, the inflater and the context.
 */
package solralin.android.adapters.collections.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ICollectionsAdapterViewFactory<E> {
	View getView(int position, View convertView, ViewGroup parent, E item, LayoutInflater layoutInflater, Context context);
	View getDropDownView(int position, View convertView, ViewGroup parent, E item, LayoutInflater layoutInflater, Context context);
}
