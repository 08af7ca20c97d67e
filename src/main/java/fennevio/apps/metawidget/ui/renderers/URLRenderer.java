/*
 * Shows strings read from column 0 of a cursor as single-line list items with small text, all of
 * one view type. It filters them by case-insensitive substring.
 */
package fennevio.apps.metawidget.ui.renderers;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.app.InflaterSource;
import tiny.lib.misc.app.ItemMatcher;
import tiny.lib.misc.app.CursorRenderer;
import tiny.lib.misc.util.StringUtils;

public class URLRenderer implements CursorRenderer<String>, ItemMatcher<String>
{
	static class ViewHolder extends tiny.lib.misc.app.ViewHolder
	{
		public ViewHolder(final View view)
		{
			super(view);
			// textView is already set here, because field initializers run right after
			// super(view).
			textView.setTextAppearance(AppContext.getContext(), android.R.style.TextAppearance_Small);
		}

		TextView	textView	= findViewById(android.R.id.text1);
	}

	@Override
	public int getItemViewType(final @NonNull InflaterSource<String> source, final @NonNull String item, final int position)
	{
		return 0;
	}

	@Override
	public int getViewTypeCount(final @NonNull InflaterSource<String> source)
	{
		return 1;
	}

	@Override
	public void bindView(final InflaterSource<String> source, final @NonNull String item, final int itemPos, final @NonNull View view, final int itemViewType, final int selectionState)
	{
		((URLRenderer.ViewHolder)ViewHolder.getHolder(view)).textView.setText(item);
	}

	@Override
	public View createView(final @NonNull InflaterSource<String> source, final String item, final @Nullable ViewGroup parent, final int viewType)
	{
		return new ViewHolder(source.getInflater(parent).inflate(android.R.layout.simple_list_item_1, parent, false)).itemView;
	}

	@Override
	public String readItem(final Cursor cursor, final int position)
	{
		return readString(cursor, position);
	}

	/** utility method */
	public String readString(final Cursor cursor, final int position)
	{
		// Moves the shared cursor before reading, so callers need not position it. Only column 0
		// is read.
		cursor.moveToPosition(position);
		return cursor.getString(0);
	}

	@Override
	public boolean matches(final @NonNull String item, final @Nullable String filterQuery, final @NonNull ItemMatcher.MatchMode matchMode)
	{
		// An empty or null query matches every item; with a non-empty query, an empty item never
		// matches. For example, item "MyFeed" and query "FEED" both become lower case, and
		// "myfeed" contains "feed", so the item matches. The match mode does not change the
		// result.
		if (StringUtils.isEmpty(filterQuery))
			return true;
		
		if (StringUtils.isEmpty(item))
			return false;
		
		return item.toLowerCase().contains(filterQuery.toLowerCase());
	}
}
