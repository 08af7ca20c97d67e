/*
 * Renders the rows of a Cursor through a CursorRenderer and caches each item read by its position
 * in an ItemCache. getView and getDropDownView both go through buildView, which creates a view
 * only when none is recycled and then binds it with flag bits from flagsOf. CursorFilter takes a
 * snapshot of the cache once, then builds a compacted cache of the items the renderer accepts as
 * an ItemMatcher. publishResults swaps that cache in and, for a non-empty constraint, makes
 * getCount use the cache size. The lock serializes cursor reads between the UI thread and the
 * filter's worker thread.
 */
package tiny.lib.misc.app;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

import tiny.lib.misc.util.ItemCache;
import tiny.lib.misc.util.StringUtils;

@Deprecated
public class CursorAdapter<T> extends BaseAdapter implements Filterable, InflaterSource<T> {
	private final Object lock = new Object();
	private ItemCache<T> cache;
	/**
	 * Snapshot of cache taken on the first filter pass; since it is only assigned while null,
	 * later passes reuse it as their source.
	 */
	private ItemCache<T> filteredCache;
	@Nullable
	CharSequence filterText = null;
	private Cursor cursor;
	private CursorRenderer<T> renderer;
	/**
	 * False: getCount asks the cursor. True after a non-empty filter has been published: getCount
	 * uses the filtered cache size.
	 */
	private boolean useCache = false;
	private List<T> dataItems;
	private List<T> hiddenItems;
	private List<T> pinnedItems;
	private Context context;
	private LayoutInflater inflater;
	private int viewResource;
	private CursorFilter filter;

	public CursorAdapter(@NonNull Context context,
	                     @NonNull Cursor cursor,
	                     int layoutResource,
	                     @NonNull CursorRenderer<T> renderer) {
		init(context, 0, 0, cursor, renderer, layoutResource);
	}

	private void init(@NonNull Context context,
	                  int resource, int textViewResourceId,
	                  Cursor cursor,
	                  CursorRenderer<T> renderer,
	                  int layoutResource) {
		this.context = context;

		// Used by getInflater when no view is given.
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		cache = new ItemCache<>();
		this.cursor = cursor;
		this.renderer = renderer;
		viewResource = layoutResource;
		dataItems = new ArrayList<>();
		hiddenItems = new ArrayList<>();
		pinnedItems = new ArrayList<>();
	}

	@Override
	public int getCount() {
		// Any exception while counting is reported as 0 rows, so the list shows empty instead of
		// failing.
		try {
			if (useCache) {
				return cache != null ? cache.size() : 0;
			}
			return cursor.getCount();
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public T getItem(int position) {
		// A cache miss reads the row from the cursor and stores it, so each position is read at
		// most once per cache. The lock keeps the filter from moving the shared cursor meanwhile.
		synchronized (lock) {
			if (cache.get(position) == null) {
				T value = renderer.readItem(cursor, position);
				cache.put(position, value);
				return value;
			} else {
				return cache.get(position);
			}
		}
	}

	@Override
	public LayoutInflater getInflater(@Nullable View view) {
		if (view == null) {
			return inflater;
		}
		// Inflating with the view's own context picks up that view's theme.
		return LayoutInflater.from(view.getContext());
	}

	public View buildView(int position, View convertView, ViewGroup parent, int style) {
		T item = getItem(position);

		if (convertView == null) {
			convertView = renderer.createView(this, item, parent, style);
		}

		CharSequence filterText = getFilterText();
		// With no filter text, the renderer is still called as a matcher with an empty pattern;
		// the result is not used, so only the call's effect on the renderer matters.
		if (filterText == null || filterText.equals("")) {
			if (renderer instanceof ItemMatcher) {
				((ItemMatcher) renderer).matches(item, "", ItemMatcher.MatchMode.ANY);
			}
		}

		flagsOf(item);
		renderer.bindView(this, item, position, convertView, flagsOf(item), style);
		return convertView;
	}

	// bit flags: 1 = in data set, 4 = hidden, 2 = pinned
	public int flagsOf(@NonNull T item) {
		int flags = 0;
		if (isDataItem(item)) {
			flags |= 1;
		}
		if (isHidden(item)) {
			flags |= 4;
		}
		if (isPinned(item)) {
			flags |= 2;
		}
		return flags;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return buildView(position, convertView, parent, viewResource);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Bit 2 in the style marks a drop-down row, so the renderer can tell both uses apart from
		// the same layout resource.
		return buildView(position, convertView, parent, viewResource | 2);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new CursorFilter();
		}
		return filter;
	}

	@Nullable
	public CharSequence getFilterText() {
		return filterText;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids follow filtering and don't stay with an item.
		return position;
	}

	public boolean isDataItem(@NonNull T item) {
		return dataItems.contains(item);
	}

	public boolean isHidden(T item) {
		return hiddenItems.contains(item);
	}

	public boolean isPinned(T item) {
		return pinnedItems.contains(item);
	}

	private class CursorFilter extends Filter {
		@Override
		@NonNull
		protected FilterResults performFiltering(@Nullable CharSequence prefix) {
			FilterResults results = new FilterResults();

			filterText = prefix;
			if (filteredCache == null) {
				synchronized (lock) {
					filteredCache = new ItemCache<>(cache);
				}
			}

			if (prefix != null && prefix.length() != 0) {
				String prefixString = prefix.toString().toLowerCase();

				ItemCache<T> values = filteredCache;
				// The loop runs to the cursor's count because the snapshot may hold only rows that
				// were read so far; a missing row is read from the cursor under the lock but is
				// not added to the snapshot.
				int count = cursor.getCount();

				T value;
				ItemCache<T> newValues = new ItemCache<>();
				int newPos = 0;
				for (int i = 0; i < count; i++) {
					value = values.get(i);
					if (value == null) {
						synchronized (lock) {
							value = renderer.readItem(cursor, i);
						}
					}
					// A renderer that isn't an ItemMatcher matches nothing, so a non-empty filter
					// yields an empty result.
					if (renderer instanceof ItemMatcher) {
						if (((ItemMatcher) renderer).matches(value, prefixString, ItemMatcher.MatchMode.ANY)) {
							// Matches are packed at consecutive positions: if rows 1 and 3 of 0..4
							// match, the new cache holds them at 0 and 1.
							newValues.put(newPos++, value);
						}
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			} else {
				synchronized (lock) {
					ItemCache<T> newValues = new ItemCache<>(filteredCache);
					results.values = newValues;
					// The count comes from the cursor, not from the snapshot, because the snapshot
					// may be partial.
					results.count = cursor.getCount();
				}
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, @NonNull FilterResults results) {
			cache = (ItemCache<T>) results.values;
			useCache = !StringUtils.isEmpty(constraint);
			notifyDataSetChanged();
		}
	}
}
