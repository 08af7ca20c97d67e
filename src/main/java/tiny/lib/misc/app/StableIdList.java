/*
 * Adds idOf to List so each item can have an id that stays with it when positions change.
 */
package tiny.lib.misc.app;

import java.util.List;

/**
 * A list whose items carry stable ids; ExArrayAdapter reports them as item ids.
 */
public interface StableIdList<T> extends List<T> {
	long idOf(T item);
}
