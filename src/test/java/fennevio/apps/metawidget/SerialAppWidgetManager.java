/*
 * Replaces Robolectric's widget manager for tests that draw widgets from several threads, so the
 * stored widget views always come from the last update applied.
 */
package fennevio.apps.metawidget;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Test host: applies a widget's updates one at a time, in the order they arrive, as Android's
 * widget host does. Robolectric's own builds each update on the calling thread without a lock,
 * so a slow earlier update can store its views over a later one.
 */
@Implements(AppWidgetManager.class)
public class SerialAppWidgetManager extends ShadowAppWidgetManager {

	/**
	 * Both overloads lock the same shadow instance, so a single-widget update and a bulk update
	 * also wait for each other.
	 */
	@Implementation
	@Override
	protected synchronized void updateAppWidget(int[] appWidgetIds, RemoteViews views) {
		super.updateAppWidget(appWidgetIds, views);
	}

	@Implementation
	@Override
	protected synchronized void updateAppWidget(int appWidgetId, RemoteViews views) {
		super.updateAppWidget(appWidgetId, views);
	}
}
