/*
 * Gives positional access to the items of any collection. Factory returns a List-backed interactor
 * when the collection is a List and a generic one otherwise.
 */
package solralin.android.adapters.collections.interactor;

import java.util.Collection;
import java.util.List;

public interface ICollectionsInteractor<E> {
	E getItem(int position);

	long getItemId(int position);

	static class Factory {
		public static <E> ICollectionsInteractor<E> getInteractor(Collection<E> content) {
			if (content instanceof List)
				return new ListCollectionsInteractor<E>((List<E>) content);
			else
				return new GenericCollectionsInteractor<E>(content);
		}
	}
}
