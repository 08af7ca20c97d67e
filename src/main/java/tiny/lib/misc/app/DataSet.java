/*
 * Package-private membership check that an adapter uses to decide whether an item is data.
 */
package tiny.lib.misc.app;

import java.util.List;

/**
 * The items an adapter counts as data (flag 1).
 */
interface DataSet<T> {
	boolean contains(Object item);

	void setItems(List<T> items);
}
