/*
 * Adds cursor reading to ItemRenderer so a row position can be turned into an item before it is
 * bound.
 */
package tiny.lib.misc.app;

import android.database.Cursor;

/**
 * An ItemRenderer that also reads the item of a cursor row.
 */
public interface CursorRenderer<T> extends ItemRenderer<T> {
	T readItem(Cursor cursor, int position);
}
