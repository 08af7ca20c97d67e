/*
 * Shows a List through an ItemRenderer, with prefix filtering and a DataSet that answers the
 * membership flag. The data set is a StableDataSet when the list is a StableIdList and a
 * ListDataSet otherwise, and refreshDataSet switches between them whenever the filter replaces the
 * list. In stable-views mode obtainView never returns null: it puts a PlaceholderView in place of
 * missing items or failed binds, and getViewTypeCount reserves one extra type for it. ArrayFilter
 * copies the items once into originalItems and always filters that copy, then publishes a new list
 * as items.
 */
package tiny.lib.misc.app;

import android.content.Context;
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

import tiny.lib.log.Log2;

public class ExArrayAdapter<T> extends BaseAdapter implements Filterable, InflaterSource<T> {
	private final Object lock = new Object();
	@Nullable
	protected List<T> originalItems;
	@Nullable
	protected List<T> items = new ArrayList<>();
	@Nullable
	CharSequence filterText = null;
	private boolean stableViews;
	private DataSet<T> dataSet;
	private List<T> hiddenItems;
	private List<T> pinnedItems;
	private LayoutInflater inflater;
	private Context context;
	private ItemRenderer<T> renderer;
	private int layoutResource;
	private ArrayFilter filter;
	private boolean needsRefresh = true;

	/**
	 * When set, getContext prefers it over context, for example when creating placeholder views.
	 */
	private Context themedContext;

	public ExArrayAdapter(@NonNull Context context, List<T> items, int layoutResource, ItemRenderer<T> renderer) {
		init(context, 0, 0, items, renderer, layoutResource, false);
	}

	private boolean isStable() {
		// hasStableIds already requires a StableIdList, so a null list makes this false.
		return hasStableIds() && (items == null || items instanceof StableIdList);
	}

	private void init(@NonNull Context context,
	                  int resource,
	                  int textViewResourceId,
	                  @Nullable List<T> items,
	                  ItemRenderer<T> renderer,
	                  int layoutResource,
	                  boolean stableViews) {

		this.context = context;
		this.stableViews = stableViews;
		this.inflater = LayoutInflater.from(context);
		// A null list keeps the initial empty ArrayList; the data set kind is chosen from
		// whichever list ends up in items.
		if (items != null) {
			this.items = items;
		}
		this.renderer = renderer;
		this.layoutResource = layoutResource;

		if (isStable()) {
			dataSet = new StableDataSet<>((StableIdList) this.items);
		} else {
			dataSet = new ListDataSet<>(this.items);
		}
		hiddenItems = new ArrayList<>();
		pinnedItems = new ArrayList<>();
	}

	/**
	 * There are three cases. If the list became stable, a new StableDataSet is built. If it
	 * stopped being stable, a new ListDataSet is built. Otherwise the existing set is rebound with
	 * setItems.
	 */
	protected void refreshDataSet() {
		if (isStable() && !(dataSet instanceof StableDataSet)) {
			dataSet = new StableDataSet<>((StableIdList) items);
		} else if (!isStable() && (dataSet instanceof StableDataSet)) {
			dataSet = new ListDataSet<>(items);
		} else {
			dataSet.setItems(items);
		}
	}

	@Nullable
	protected View obtainView(int position, View v, ViewGroup parent, int style) {
		return stableViews ? buildStableView(position, v, parent, style) :
				buildView(position, v, parent, style);
	}

	@Nullable
	protected View buildView(int position, View v, ViewGroup parent, int style) {
		T item = getItem(position);
		// Unlike the stable path, a missing item yields a null view here.
		if (item == null) {
			return null;
		}
		if (v == null) {
			v = renderer.createView(this, item, parent, style);
		}
		CharSequence filterText = getFilterText();
		if ((filterText == null || filterText.equals("")) && renderer instanceof ItemMatcher) {
			try {
				((ItemMatcher) renderer).matches(item, "", ItemMatcher.MatchMode.ANY);
			} catch (Exception e) {
				Log2.warn("ExArrayAdapter", "getViewInternalUS(): match", e);
			}
		}
		int itemFlags = flagsOf(item);
		renderer.bindView(this, item, position, v, itemFlags, style);
		return v;
	}

	// never returns null: a placeholder view stands in for missing items
	private View buildStableView(int position, View v, ViewGroup parent, int style) {
		try {
			T item = getItem(position);
			if (item == null) {
				return new PlaceholderView(getContext());
			}
			// A recycled placeholder can't be bound as an item row, so a fresh renderer view
			// replaces it.
			if (v == null || v instanceof PlaceholderView) {
				v = renderer.createView(this, item, parent, style);
			}
			CharSequence filterText = getFilterText();
			if ((filterText == null || filterText.equals("")) && renderer instanceof ItemMatcher) {
				try {
					((ItemMatcher) renderer).matches(item, "", ItemMatcher.MatchMode.ANY);
				} catch (Exception e) {
					Log2.warn("ExArrayAdapter", "getStableViewInternal()", e);
				}
			}
			int itemFlags = flagsOf(item);
			renderer.bindView(this, item, position, v, itemFlags, style);
			return v;
		} catch (Exception e) {
			Log2.warn("ExArrayAdapter", "Exception in getStableViewInternal(): position: %s", e, position);
		}
		return new PlaceholderView(getContext());
	}

	@Override
	public boolean hasStableIds() {
		return items instanceof StableIdList;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	@Nullable
	public T getItem(int position) {
		try {
			// An index out of range or a null list is logged and reported as a null item, which
			// the view paths treat as missing.
			return items.get(position);
		} catch (Exception e) {
			Log2.warn("ExArrayAdapter", "getItem()", e);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// A stable list gives the item's own id from idOf; otherwise the position is the id.
		return hasStableIds() ? ((StableIdList) items).idOf(getItem(position)) : position;
	}

	@Override
	public int getItemViewType(int position) {
		if (stableViews) {
			T item = getItem(position);
			if (item == null) {
				Log2.debug("ExArrayAdapter", "item = null in getItemViewType(): position: %s", position);
				// A missing item or a renderer failure maps to the type after the renderer's last
				// one. For example, with 3 renderer types 0..2 the placeholder is 3, and
				// getViewTypeCount reports 4.
				return renderer.getViewTypeCount(this);
			}
			try {
				return renderer.getItemViewType(this, item, position);
			} catch (Exception e) {
				Log2.warn("ExArrayAdapter", "Exception in getItemViewType(): position: %s", e, position);
			}
			return renderer.getViewTypeCount(this);
		}
		return renderer.getItemViewType(this, getItem(position), position);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		needsRefresh = true;
	}

	public Context getContext() {
		return themedContext != null ? themedContext : context;
	}

	@Override
	public LayoutInflater getInflater(@Nullable View view) {
		if (view == null) {
			return inflater;
		} else {
			return LayoutInflater.from(view.getContext());
		}
	}

	// bit flags: 1 = in data set, 4 = hidden, 2 = pinned
	public int flagsOf(T item) {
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
	@Nullable
	public View getView(int position, View convertView, ViewGroup parent) {
		return obtainView(position, convertView, parent, layoutResource);
	}

	@Override
	public int getViewTypeCount() {
		// one extra type for the placeholder view
		return stableViews ? renderer.getViewTypeCount(this) + 1 : renderer.getViewTypeCount(this);
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ArrayFilter();
		}
		return filter;
	}

	@Nullable
	public CharSequence getFilterText() {
		return filterText;
	}

	public boolean isDataItem(T item) {
		return dataSet.contains(item);
	}

	public boolean isHidden(T item) {
		return hiddenItems.contains(item);
	}

	public boolean isPinned(T item) {
		return pinnedItems.contains(item);
	}

	@Override
	@Nullable
	public View getDropDownView(int position, @Nullable View convertView, ViewGroup parent) {
		return obtainView(position, convertView, parent, layoutResource | 2);
	}

	private class ArrayFilter extends Filter {
		@Override
		@NonNull
		protected FilterResults performFiltering(@Nullable CharSequence prefix) {
			FilterResults results = new FilterResults();

			ExArrayAdapter.this.filterText = prefix;
			if (originalItems == null) {
				synchronized (lock) {
					originalItems = new ArrayList<>(items);
				}
			}

			if (prefix != null && prefix.length() != 0) {
				String prefixString = prefix.toString().toLowerCase();

				List<T> values = originalItems;
				int count = values.size();

				ArrayList<T> newValues = new ArrayList<>(count);
				T value;
				for (int i = 0; i < count; i++) {
					value = values.get(i);
					if (renderer instanceof ItemMatcher) {
						try {
							if (((ItemMatcher) renderer).matches(value, prefixString, ItemMatcher.MatchMode.ANY)) {
								newValues.add(value);
							}
						} catch (Exception e) {
							Log2.warn("ExArrayAdapter", "performFiltering()", e);
						}
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			} else {
				synchronized (lock) {
					// A fresh copy is made so the published list never shares storage with
					// originalItems.
					ArrayList<T> list = new ArrayList<>(originalItems);
					results.values = list;
					results.count = list.size();
				}
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, @NonNull FilterResults results) {
			// The data set is rebound to the new list before observers are notified, so flags
			// computed during the redraw match what is shown.
			items = (List<T>) results.values;
			refreshDataSet();
			notifyDataSetChanged();
		}
	}

	/**
	 * The instanceof checks in buildStableView recognize this view when it is recycled.
	 */
	private static class PlaceholderView extends View {
		public PlaceholderView(Context context) {
			super(context);
		}
	}
}
