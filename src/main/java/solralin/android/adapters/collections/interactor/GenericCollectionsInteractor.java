package solralin.android.adapters.collections.interactor;

import java.util.Collection;
import java.util.Iterator;

/** Reads any Collection in its iteration order, walking it up to the position; an item's id is its position. */
public class GenericCollectionsInteractor<E> implements ICollectionsInteractor<E> {
	private final Collection<E> content;

	public GenericCollectionsInteractor(Collection<E> content) {
		this.content = content;
	}

	@Override
	public E getItem(int position) {
		Iterator<E> iterator = content.iterator();
		for (int i = 0; i < position; i++) {
			iterator.next();
		}
		return iterator.next();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
