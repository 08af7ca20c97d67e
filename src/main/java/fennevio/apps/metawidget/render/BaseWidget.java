/*
 * Base class for the widget renderers, each of which turns a WidgetSettingsEntity into
 * RemoteViews. Subclasses supply the view tree, the loading overlay, the data filling and the
 * config activity. drawSelf wraps createViews by clearing the update container, switching the
 * error view on the last update status, adding the loading overlay while an update runs and
 * notifying any list view. The shared helpers read numbered setting keys to style the title and
 * the background and to bind click actions. getEntity and cleanSelf reach the stored entity
 * through DataStore caches, using the id held under setting key 1.
 */
package fennevio.apps.metawidget.render;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import fennevio.apps.metawidget.R;
import fennevio.apps.metawidget.db.DataStore;
import fennevio.apps.metawidget.db.entity.ParceableEntity;
import fennevio.apps.metawidget.db.entity.WidgetSettingsEntity;
import fennevio.apps.metawidget.services.MetaWidgetService;
import fennevio.apps.metawidget.ui.WidgetClickDialogActivity;
import fennevio.apps.metawidget.ui.config.BaseWidgetConfigActivity;
import fennevio.apps.metawidget.utils.ColorBitmaps;
import fennevio.apps.metawidget.utils.HtmlUtils;

import org.jsoup.select.Elements;

import tiny.lib.log.Log2;
import tiny.lib.misc.AppContext;
import tiny.lib.misc.util.StringUtils;

public abstract class BaseWidget {
	/**
	 * Returning null makes drawSelf fall back to the initial layout. updateInProgress is read once
	 * in drawSelf and passed in, so both the subclass and the overlay step see the same value.
	 */
	protected abstract RemoteViews createViews( final Context context, final WidgetSettingsEntity ws, final boolean updateInProgress );
	protected abstract RemoteViews createLoadingViews( final Context context, final WidgetSettingsEntity ws );

	/**
	 * Subclasses in this document return fillData's result, or false when the settings have no
	 * entity.
	 */
	public abstract boolean updateSelf( final Context context, final WidgetSettingsEntity ws, final Elements doc );
	/**
	 * Returns the initial layout when ws is null, when createViews returns null, or when building
	 * throws. updateInProgress comes from ws.isUpdateInProgress() and decides whether the loading
	 * animation is added.
	 */
	public RemoteViews drawSelf( final Context context, final WidgetSettingsEntity ws ) {
		if ( null != ws ) {
			Log2.debug( "IWidget", ".drawSelf(id = %d, type = %s)", ws.getWidgetId(), ws.getType() );
			try {
				final boolean updateInProgress = ws.isUpdateInProgress();
				final RemoteViews views = createViews( context, ws, updateInProgress );
				if ( null != views ) {
					Log2.debug( "IWidget", ".drawSelf(): received non null views." );
					// Clearing first means an overlay added by an earlier draw does not remain
					// once the update has finished.
					views.removeAllViews( R.id.widget_update_view );

					// A non-zero status shows the error view, and zero hides it.
					if ( 0 != ws.getLastUpdateStatus() ) views.setViewVisibility( R.id.widget_error_view, View.VISIBLE );
					else views.setViewVisibility( R.id.widget_error_view, View.GONE );

					if ( updateInProgress ) { // Add loading animation
						// The overlay is a separate RemoteViews tree nested into
						// widget_update_view, so each subclass picks its own animation layout.
						views.addView( R.id.widget_update_view, createLoadingViews( context, ws ) );
					}

					// Passing null makes notifyViewDataChanged fetch the AppWidgetManager itself.
					// It does nothing for renderers whose getListViewId stays at -1.
					notifyViewDataChanged( ws, null );
					return views;
				}
			} catch ( final Exception ex ) {
				// Any exception from the subclass or from the settings reads ends here and falls
				// through to the initial layout below.
				Log2.debug( "IWidget", ".drawSelf()" );
			}
		}
		return new RemoteViews( context.getPackageName(), R.layout.widget_initial_layout );
	}


	/**
	 * Only collection widgets (getListViewId not -1) on API 11 and up are notified. Callers that
	 * already hold a manager can pass it to skip the lookup.
	 */
	public void notifyViewDataChanged( final WidgetSettingsEntity ws, @Nullable AppWidgetManager manager ) {
		final int res_id = getListViewId();
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && -1 != res_id ) {
			if ( null == manager ) manager = AppWidgetManager.getInstance( AppContext.getContext() );
			manager.notifyAppWidgetViewDataChanged( ws.getWidgetId(), res_id );
		}
	}

	public abstract boolean fillData( final ParceableEntity entity, final Elements doc );

	public abstract Class<? extends BaseWidgetConfigActivity> getConfigActivity();

	/**
	 * -1 means no collection view. ListEntityWidget overrides this with its list id.
	 */
	protected int getListViewId() { return -1; }


	protected void applyTitle( final RemoteViews views, final WidgetSettingsEntity ws ) {
		// Setting keys: 2 title text, 5 title size, 6 title color, 7 title alignment
		final String title_text = ws.getString( 2 );

		// A null or empty title hides the view, but the size, color and text are still applied
		// below.
		views.setViewVisibility( R.id.widget_title, StringUtils.isEmpty( title_text ) ? View.GONE : View.VISIBLE );
		views.setTextColor( R.id.widget_title, ws.getInt( 6, Color.WHITE ) );
		// The size goes through the TextView's setTextSize(float) by reflection, so 22 is in the
		// unit that method uses by default, sp.
		views.setFloat( R.id.widget_title, "setTextSize", ws.getInt( 5, 22 ) );

		// Only exact matches change the alignment. For example, Gravity.CENTER (17) is not
		// CENTER_HORIZONTAL (1), so a stored 17 keeps ALIGN_NORMAL, and only Gravity.RIGHT (5)
		// gives ALIGN_OPPOSITE.
		final int align = ws.getInt( 7, Gravity.LEFT );
		Layout.Alignment title_align = Layout.Alignment.ALIGN_NORMAL;
		if ( align == Gravity.CENTER_HORIZONTAL ) {
			title_align = Layout.Alignment.ALIGN_CENTER;
		} else if ( align == Gravity.RIGHT ) {
			title_align = Layout.Alignment.ALIGN_OPPOSITE;
		}

		final Spanned spanned_text = HtmlUtils.htmlToSpanned( title_text );
		SpannableString s = new SpannableString( spanned_text );
		// The span covers the whole converted text, so the alignment applies to every line of the
		// title.
		s.setSpan( new AlignmentSpan.Standard( title_align ), 0, spanned_text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE );
		views.setTextViewText( R.id.widget_title, s );
	}

	protected void applyBackground( final RemoteViews views, final WidgetSettingsEntity ws ) {
		// Setting key 9: background color
		views.setImageViewBitmap( R.id.widget_background, ColorBitmaps.createSolidBitmap( ws.getInt( 9, Color.TRANSPARENT ) ) );
	}

	/**
	 * pref picks the click behaviour: 1 update, 2 browse, 3 configure, 4 click dialog. Any other
	 * value, such as 0 (Nothing), clears the click handler.
	 */
	protected void bindClickAction( final Context context, final RemoteViews views, final WidgetSettingsEntity ws, final int pref, final int res_id ) {
		switch (pref) {
			case 1: {
				views.setOnClickPendingIntent(
					res_id,
					MetaWidgetService.getWidgetActionPendingIntent(
						context,
						MetaWidgetService.ACTION_UPDATE_WIDGET,
						ws.getModel().appWidgetId));
				break;
			}
			case 2: {
				views.setOnClickPendingIntent(
					res_id,
					MetaWidgetService.getWidgetActionPendingIntent(
						context,
						MetaWidgetService.ACTION_WIDGET_BROWSE,
						ws.getModel().appWidgetId));
				break;
			}
			case 3: {
				views.setOnClickPendingIntent(
					res_id,
					MetaWidgetService.getWidgetActionPendingIntent(
						context,
						MetaWidgetService.ACTION_CONFIGURE_WIDGET,
						ws.getModel().appWidgetId));
				break;
			}
			case 4: {
				// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from outside
				// an activity context. CLEAR_TASK together with it replaces any task left over
				// from an earlier click.
				final Intent i = WidgetClickDialogActivity.createIntent( ws.getModel().appWidgetId, -1 );
				i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
				i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );

				// Intent data takes part in PendingIntent matching, so the widget id as data keeps
				// one widget's dialog intent from being reused or overwritten by another's under
				// request code 0 with FLAG_UPDATE_CURRENT.
				i.setData( Uri.parse( Integer.toString( ws.getModel().appWidgetId ) ) );
				views.setOnClickPendingIntent(
					res_id,
					PendingIntent.getActivity(
						context,
						0,
						i,
						PendingIntent.FLAG_UPDATE_CURRENT ) );
				break;
			}
			default:
				// A null intent removes a handler bound by an earlier draw.
				views.setOnClickPendingIntent( res_id, null );
				break;
		} // switch
	}
	public ParceableEntity getEntity( final WidgetSettingsEntity ws ) {
		// Setting key 1: entity id
		return DataStore.getInstance().parceableEntityCache.getById( ws.getInt( 1, -1 ) );
	}

	/**
	 * Deletes the child text rows before the entity row and the settings row last. An exception at
	 * any step skips the remaining deletes and is only logged.
	 */
	public void cleanSelf( final WidgetSettingsEntity ws ) {
		Log2.debug( "IWidget", ".cleanSelf(id = %d)", ws.getWidgetId() );

		try {
			final ParceableEntity pe = DataStore.getInstance().parceableEntityCache.getById( ws.getInt( 1, -1 ) );
			if ( null != pe ) { // Delete entity
				DataStore.getInstance().textEntityCache.deleteForEntity( pe );
				DataStore.getInstance().parceableEntityCache.deleteById( pe.getModel()._id );
			}
			// Clean self
			DataStore.getInstance().widgetSettingsCache.deleteById( ws.getModel()._id );
		} catch ( final Exception ex ) {
			Log2.debug( "IWidget", ".cleanSelf(): failed to clean self", ex );
		}
	}
}
