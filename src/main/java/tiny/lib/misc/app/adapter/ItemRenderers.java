/*
 * Holds base renderer classes as nested types. SimpleItemRenderer fixes the view-type answers, so
 * its subclasses only create and bind views.
 */
package tiny.lib.misc.app.adapter;

import tiny.lib.misc.app.InflaterSource;
import tiny.lib.misc.app.ItemRenderer;

/**
 * Base item renderers.
 */
public class ItemRenderers {
	/**
	 * A renderer with a single view type; subclasses create and bind the views.
	 */
	public abstract static class SimpleItemRenderer<T> implements ItemRenderer<T> {
		@Override
		public int getViewTypeCount(InflaterSource<T> source) {
			// One type means every row view can be reused for any item.
			return 1;
		}

		@Override
		public int getItemViewType(InflaterSource<T> source, T item, int position) {
			// Zero is the only valid type when the count is one.
			return 0;
		}
	}
}
