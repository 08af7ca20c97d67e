/*
 * Gives EntityIterable a SparseArray by position: count is the array size and get reads valueAt,
 * so index is the entry's rank in key order, not its key.
 */
package tiny.lib.misc.util;

import android.util.SparseArray;

/**
 * The values of a SparseArray as a List, in key order.
 */
public class SparseArrayIterable<E> extends EntityIterable<E> {

	private final SparseArray<E> array;

	public SparseArrayIterable(SparseArray<E> array) {
		this.array = array;
	}

	@Override
	protected int count() {
		return array.size();
	}

	@Override
	public E get(int index) {
		return array.valueAt(index);
	}
}
