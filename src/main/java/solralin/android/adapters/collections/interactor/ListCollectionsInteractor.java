package solralin.android.adapters.collections.interactor;

import java.util.List;

/** Reads a List by index; an item's id is its position. */
public class ListCollectionsInteractor<E> implements ICollectionsInteractor<E> {
	private final List<E> content;

	public ListCollectionsInteractor(List<E> content) {
		this.content = content;
	}

	@Override
	public E getItem(int position) {
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
