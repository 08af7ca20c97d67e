/*
 * Shows a page request as a thumbnail. It reuses the inherited layout and holder, hides the text
 * view, and loads the request's file as a bitmap.
 */
package fennevio.apps.metawidget.ui.renderers;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;

import fennevio.apps.metawidget.utils.AppConfig;
import fennevio.apps.metawidget.utils.PageRequest;

import tiny.lib.misc.app.InflaterSource;
import tiny.lib.misc.util.BitmapUtils;

public class ImageEntityRenderer extends HTMLTextEntityRenderer {
	@Override
	public void bindView(final InflaterSource<PageRequest> source,
			final @NonNull PageRequest request, final int itemPos,
			final @NonNull View view, final int itemViewType,
			final int selectionState) {
		final HTMLTextEntityRenderer.ViewHolder holder = HTMLTextEntityRenderer.ViewHolder.getHolder(view);
		holder.textView.setVisibility(View.GONE);
		
		// The file is decoded again on every bind, scaled to the configured thumbnail size in both
		// dimensions.
		final Bitmap bitmap = BitmapUtils.decodeScaled(request.file.getAbsolutePath(), AppConfig.getThumbnailSize(), AppConfig.getThumbnailSize());

		holder.imageView.setImageBitmap(bitmap);
		holder.imageView.setVisibility(View.VISIBLE);
	}
}
