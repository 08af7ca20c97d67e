/*
 * Only narrows the constructor to StableIdList; contains and setItems are those of ListDataSet.
 */
package tiny.lib.misc.app;

/**
 * The DataSet of a list whose items have stable ids.
 */
class StableDataSet<T> extends ListDataSet<T> {
	StableDataSet(StableIdList<T> items) {
		super(items);
	}
}
