/*
 * Renders a widget that lists every matching element from a page. fillData replaces the entity's
 * stored text rows with one row for each non-blank element, and updateSelf then tells the widget
 * manager that the list data changed. createViews builds the frame and wires the list to
 * MetaWidgetRemoteListService as a remote adapter on API 11 and up. createItemViews builds a
 * single row, applying color, size, alignment and regex replacement, and attaches a fill-in intent
 * carrying the row id. A click on a row merges that fill-in intent into the template that
 * bindItemTemplate sets.
 */
package fennevio.apps.metawidget.render.view;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.RemoteViews;

import fennevio.apps.metawidget.R;
import fennevio.apps.metawidget.db.DataStore;
import fennevio.apps.metawidget.db.entity.ParceableEntity;
import fennevio.apps.metawidget.db.entity.TextEntity;
import fennevio.apps.metawidget.db.entity.WidgetSettingsEntity;
import fennevio.apps.metawidget.db.raw.RawTextEntity;
import fennevio.apps.metawidget.render.BaseWidget;
import fennevio.apps.metawidget.services.MetaWidgetRemoteListService;
import fennevio.apps.metawidget.services.MetaWidgetService;
import fennevio.apps.metawidget.ui.ListEntityConfigActivity;
import fennevio.apps.metawidget.ui.config.BaseWidgetConfigActivity;
import fennevio.apps.metawidget.utils.HtmlUtils;
import fennevio.apps.metawidget.utils.RegexUtils;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import tiny.lib.log.Log2;
import tiny.lib.misc.util.StringUtils;

public class ListEntityWidget extends BaseWidget {
	public ListEntityWidget() {
	}

	@Override
	protected RemoteViews createViews( Context context, final WidgetSettingsEntity ws, boolean updateInProgress ) {
		Log2.debug( "ListEntityWidget", ".drawSelf(id = %d)", ws.getWidgetId() );
		final ParceableEntity entity = getEntity( ws );
		if ( null == entity ) return null;

		// Setting key 16: show divider
		final boolean showDivider = ws.getBool( 16, true );

		// Key 16 chooses between the layout with dividers and the one without.
		final RemoteViews views = new RemoteViews( context.getPackageName(),
			showDivider? R.layout.list_widget_layout_baseline : R.layout.list_widget_layout_baseline_nodiv );

		// API 14 and up use the two-argument setRemoteAdapter. API 11 to 13 need the overload that
		// also takes the widget id. Below API 11 the list gets no adapter.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
			views.setRemoteAdapter(
				R.id.widget_list,
				MetaWidgetRemoteListService.getStartIntent( ws.getWidgetId() ) );
		}
		else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			views.setRemoteAdapter(
				ws.getWidgetId(),
				R.id.widget_list,
				MetaWidgetRemoteListService.getStartIntent( ws.getWidgetId() ) );
		}

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			// This template is a default. bindItemTemplate below replaces it for prefs 1 to 4, so
			// it stays only when key 11 holds some other value.
			views.setPendingIntentTemplate(
				R.id.widget_list,
				MetaWidgetService.getWidgetActionPendingIntent(
					context,
					MetaWidgetService.ACTION_LIST_WIDGET_ITEM_CLICK,
					ws.getWidgetId() ) );
		}
		views.removeAllViews( R.id.widget_update_view );

		applyTitle( views, ws );
		applyBackground( views, ws );

		// Setting keys: 10 title click action, 11 item click action
		bindClickAction( context, views, ws, ws.getInt( 10, 4 ), R.id.widget_title );
		// Key 11 defaults to 4, so unless it is set, the template sends ACTION_SHOW_PROMPT rather
		// than the item-click action.
		bindItemTemplate( context, views, ws, ws.getInt( 11, 4 ), R.id.widget_list );

		return views;
	}

	/**
	 * pref 2 matches the default template from createViews. An unlisted pref leaves whatever
	 * template is already set.
	 */
	protected void bindItemTemplate( final Context context, final RemoteViews views, final WidgetSettingsEntity ws, final int pref, final int res_id ) {
		switch (pref) {
			case 1: {
				views.setPendingIntentTemplate(
					res_id,
					MetaWidgetService.getWidgetActionPendingIntent(
						context,
						MetaWidgetService.ACTION_UPDATE_WIDGET,
						ws.getModel().appWidgetId));
				break;
			}

			case 2: {
				views.setPendingIntentTemplate(
					res_id,
					MetaWidgetService.getWidgetActionPendingIntent(
						context,
						MetaWidgetService.ACTION_LIST_WIDGET_ITEM_CLICK,
						ws.getModel().appWidgetId));
				break;
			}

			case 3: {
				views.setPendingIntentTemplate(
					res_id,
					MetaWidgetService.getWidgetActionPendingIntent(
						context,
						MetaWidgetService.ACTION_CONFIGURE_WIDGET,
						ws.getModel().appWidgetId));
				break;
			}

			case 4: {
				views.setPendingIntentTemplate(
					res_id,
					MetaWidgetService.getWidgetActionPendingIntent(
						context,
						MetaWidgetService.ACTION_SHOW_PROMPT,
						ws.getModel().appWidgetId));
				break;
			}
			default:
				break;
		}

	}

	@Override
	protected RemoteViews createLoadingViews( Context context, WidgetSettingsEntity ws ) {
		return new RemoteViews( context.getPackageName(), R.layout.animated_list_update );
	}

	public static RemoteViews createItemViews( Context context, final RawTextEntity entity, final WidgetSettingsEntity ws ) {
		// Setting key 8: item gravity
		final int gravity = ws.getInt( 8, Gravity.LEFT|Gravity.CENTER_VERTICAL ) & Gravity.HORIZONTAL_GRAVITY_MASK;
		final int layout_id = gravity == Gravity.CENTER_HORIZONTAL? R.layout.list_widget_item_center
			: gravity == Gravity.RIGHT ? R.layout.list_widget_item_right : R.layout.list_widget_item_left;

		// Setting keys: 4 text color, 3 text size
		final RemoteViews views = new RemoteViews( context.getPackageName(), layout_id );
		views.setTextColor( R.id.widget_text, ws.getInt( 4, Color.WHITE ) );
		// The size goes through TextView.setTextSize(float) by reflection, with 18 as the default.
		views.setFloat( R.id.widget_text, "setTextSize", ws.getInt( 3, 18 ) );

		// Setting keys: 14 plain text, 12 regex, 13 replacement format
		final boolean replace_nl = ws.getBool( 14, true );

		try {
			// With key 14 on, the HTML is turned into plain text, the regex runs on that text, and
			// the result is parsed as HTML again. With it off, the regex runs on the raw HTML. If
			// this throws, the row keeps its layout text.
			views.setTextViewText( R.id.widget_text,
				replace_nl? HtmlUtils.htmlToSpanned(
					RegexUtils.replaceRegex( HtmlUtils.htmlToSpanned( entity.entityData ).toString(),
					ws.getString( 12 ),
					ws.getString( 13 ) ) )

				: HtmlUtils.htmlToSpanned( RegexUtils.replaceRegex( entity.entityData,
					ws.getString( 12 ),
					ws.getString( 13 ) ) )
				);
		} catch ( Exception ex ) {
			Log2.debug("ListEntityWidget", "Failed to create list item...", ex);
		}

		final Intent fillInIntent = new Intent();
		final Bundle extras = new Bundle();
		// The row's _id travels as EXTRA_ENTITY_ID in the fill-in intent, which is merged into the
		// list's template intent when the row is clicked.
		extras.putInt( "EXTRA_ENTITY_ID", entity._id );
		fillInIntent.putExtras( extras );

		views.setOnClickFillInIntent(R.id.widget_item_view, fillInIntent);
		return views;
	}

	@Override
	public boolean updateSelf( final Context context, final WidgetSettingsEntity ws, final Elements doc ) {
		final ParceableEntity entity = getEntity( ws );
		if ( null != entity ) {
			final boolean filled = fillData( entity, doc );
			if ( filled ) {
				// The list is only told to reload when new rows were written.
				AppWidgetManager.getInstance( context ).notifyAppWidgetViewDataChanged( ws.getModel().appWidgetId, R.id.widget_list );
			}
			return filled;
		}
		return false;
	}

	@Override
	public boolean fillData( final ParceableEntity entity, final Elements doc ) {
		Log2.debug( "ListEntityWidget", ".fillData()" );
		// idx counts only the elements that are kept. For example, elements that are blank, "a"
		// and "b" get cssIdx 0 and 1.
		int idx = 0;
		if ( null != entity && null != doc && doc.size() > 0 ) {
			// Delete old entity info
			DataStore.getInstance().textEntityCache.deleteForEntity( entity );
			// Only the first element's HTML is kept as the entity's cached value.
			entity.getModel().cachedValue = doc.get( 0 ).html();

			entity.getModel().save();

			// Fill in new entity info
			for ( Element e : doc ) {
				// Skip invalid items
				if (null == e.text() || StringUtils.isEmpty(e.text().trim())) continue;
				// Create entity
				TextEntity textEntity = DataStore.getInstance().textEntityCache.create();

				textEntity.getModel().linkedHref = HtmlUtils.getAbsoluteLink( e );
				textEntity.getModel().cssIdx = idx;
				textEntity.getModel().entityData = e.html();
				textEntity.getModel().entityId = entity.getModel()._id;
				textEntity.getModel().save();
				idx ++;
			} // for
			// Returns true once any elements arrived, even when every one was blank and no rows
			// were written.
			return true;
		}

		return false;
	}

	@Override
	protected int getListViewId() { return R.id.widget_list; }

	@Override
	public Class<? extends BaseWidgetConfigActivity> getConfigActivity() {
		return ListEntityConfigActivity.class;
	}
}
