/*
 * Wraps a replaceable list; setItems swaps the reference, and the list itself is not copied.
 */
package tiny.lib.misc.app;

import java.util.List;

/**
 * A DataSet over a plain list.
 */
class ListDataSet<T> implements DataSet<T> {
	private List<T> items;

	ListDataSet(List<T> items) {
		this.items = items;
	}

	@Override
	public boolean contains(Object item) {
		// A null list counts as empty, so contains is false rather than throwing.
		return items != null && items.contains(item);
	}

	@Override
	public void setItems(List<T> items) {
		this.items = items;
	}
}
