/*
 * Keeps items in a SparseArray keyed by int position. The copy constructor clones the array, so
 * later puts on either cache do not show in the other.
 */
package tiny.lib.misc.util;

import android.util.SparseArray;

/**
 * Items cached by position.
 */
public class ItemCache<T> {

	private final SparseArray<T> items;

	public ItemCache() {
		items = new SparseArray<>();
	}

	public ItemCache(ItemCache<T> other) {
		items = other.items.clone();
	}

	/** The item at that position, null when it is not cached. */
	public T get(int pos) {
		return items.get(pos);
	}

	public void put(int pos, T item) {
		items.put(pos, item);
	}

	/**
	 * Counts cached positions, not the highest position.
	 */
	public int size() {
		return items.size();
	}
}
