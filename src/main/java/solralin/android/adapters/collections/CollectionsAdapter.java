package solralin.android.adapters.collections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collection;

import solralin.android.adapters.collections.interactor.ICollectionsInteractor;
import solralin.android.adapters.collections.view.ICollectionsAdapterViewFactory;

/**
 * An adapter over any Collection, in its iteration order. Items are read through the interactor
 * that ICollectionsInteractor.Factory picks for the collection, and each row, closed or in the
 * drop-down list, is built by the view factory with the item at its position.
 */
public class CollectionsAdapter<E> extends BaseAdapter {
	private final Context context;
	private final Collection<E> content;
	private final ICollectionsInteractor<E> interactor;
	private final ICollectionsAdapterViewFactory<E> viewFactory;
	private final LayoutInflater layoutInflater;

	public CollectionsAdapter(Context context, Collection<E> content, ICollectionsAdapterViewFactory<E> viewFactory) {
		this.context = context;
		this.content = content;
		this.interactor = ICollectionsInteractor.Factory.getInteractor(content);
		this.viewFactory = viewFactory;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return content.size();
	}

	@Override
	public E getItem(int position) {
		return interactor.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return interactor.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return viewFactory.getView(position, convertView, parent, getItem(position), layoutInflater, context);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return viewFactory.getDropDownView(position, convertView, parent, getItem(position), layoutInflater, context);
	}
}
