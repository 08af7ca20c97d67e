/*
 * Lets a renderer inflate views without holding a context itself; the parent picks the inflater.
 */
package tiny.lib.misc.app;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Gives renderers the inflater for a parent view (the adapter's own one for null).
 */
public interface InflaterSource<T> {
	LayoutInflater getInflater(@Nullable View parent);
}
