/*
 * The adapter asks for a view type, creates a view with createView when it has none to reuse, then
 * fills it with bindView. Flags and style reach the renderer as plain ints.
 */
package tiny.lib.misc.app;

import android.view.View;
import android.view.ViewGroup;

/**
 * Creates and binds the row views of an adapter's items. flags are the adapter's item flags
 * (1 data, 2 pinned, 4 hidden); style is the adapter's layout value, with bit 2 for drop-downs.
 */
public interface ItemRenderer<T> {
	View createView(InflaterSource<T> source, T item, ViewGroup parent, int style);

	void bindView(InflaterSource<T> source, T item, int position, View view, int flags, int style);

	int getViewTypeCount(InflaterSource<T> source);

	/**
	 * Under Android's adapter contract the returned type must lie in 0 to getViewTypeCount minus
	 * one.
	 */
	int getItemViewType(InflaterSource<T> source, T item, int position);
}
