/*
 * Renders a page request as styled text in a list. createView inflates a layout that holds both a
 * text view and an image view, and bindView converts the element's HTML to spanned text and shows
 * only the text view. The image subclass reuses the same layout and holder.
 */
package fennevio.apps.metawidget.ui.renderers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fennevio.apps.metawidget.R;
import fennevio.apps.metawidget.utils.HtmlUtils;
import fennevio.apps.metawidget.utils.PageRequest;

import tiny.lib.misc.app.InflaterSource;
import tiny.lib.misc.app.adapter.ItemRenderers;

public class HTMLTextEntityRenderer extends ItemRenderers.SimpleItemRenderer<PageRequest>
{
	@Override
	public void bindView(final InflaterSource<PageRequest> source, final @NonNull PageRequest request, final int itemPos, final @NonNull View view, final int itemViewType, final int selectionState)
	{
		final ViewHolder holder = ViewHolder.getHolder(view);
		// The image view in the shared layout belongs to the image subclass, so it is hidden here.
		holder.imageView.setVisibility(View.GONE);
		holder.textView.setText(HtmlUtils.htmlToSpanned(request.element.html()));	
		holder.textView.setVisibility(View.VISIBLE);	
	}

	@Override
	public View createView(final @NonNull InflaterSource<PageRequest> source, final PageRequest pr, final @Nullable ViewGroup parent, final int viewType)
	{
		// attachToRoot is false so that the adapter adds the view itself; the holder's itemView is
		// returned.
		return new ViewHolder(source.getInflater(parent).inflate(R.layout.html_text_entity, parent, false)).itemView;
	}

	protected static class ViewHolder extends tiny.lib.misc.app.ViewHolder
	{
		public ViewHolder(final View view)
		{
			super(view);
		}

		/**
		 * Field initializers run after super(view), so findViewById has the view to search.
		 */
		protected TextView	textView	= findViewById(R.id.text);
		protected ImageView	imageView	= findViewById(R.id.image);
	}

}
