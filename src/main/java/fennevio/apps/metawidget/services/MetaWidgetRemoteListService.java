/*
 * Supplies the rows of a collection widget's list from stored data. getStartIntent builds the
 * intent that names this service for one widget id. onGetViewFactory reads that id back and picks
 * WidgetViewsFactory for widgets with stored settings, or EmptyViewsFactory with no rows when the
 * settings are gone. WidgetViewsFactory loads the widget's parceable entity and its text-entity
 * list in onCreate, reloads the list on data changes and closes it on destroy, with each row drawn
 * by ListEntityWidget.createItemViews.
 */
package fennevio.apps.metawidget.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import fennevio.apps.metawidget.db.DataStore;
import fennevio.apps.metawidget.db.entity.ParceableEntity;
import fennevio.apps.metawidget.db.entity.WidgetSettingsEntity;
import fennevio.apps.metawidget.db.raw.RawTextEntity;
import fennevio.apps.metawidget.render.view.ListEntityWidget;

import tiny.lib.log.Log2;
import tiny.lib.misc.util.IntentFactory;
import tiny.lib.sorm.EntityList;

public class MetaWidgetRemoteListService extends RemoteViewsService{
	
	private static String TAG = MetaWidgetRemoteListService.class.getSimpleName();
	
	public static Intent getStartIntent(int appWidgetId) {
		Log2.debug(TAG, ".getStartIntent(%s)", appWidgetId);
		Intent i = IntentFactory.create(MetaWidgetRemoteListService.class);
		// The id also goes into the data URI because intent equality ignores extras. Without it,
		// intents for different widgets would match, and the framework could reuse one widget's
		// factory for another.
		i.setData(Uri.parse(Integer.toString(appWidgetId)));
		i.putExtra("app_widget_id", appWidgetId);
		return i;
	}

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		Log2.debug(TAG, ".onGetViewFactory(%s)", intent);
		
		if (intent != null) {
			// -1 marks a missing extra; such an intent, like a null intent, gets no factory.
			int appWidgetId = intent.getIntExtra("app_widget_id", -1);
			if (appWidgetId != -1) {
				WidgetSettingsEntity settings = DataStore.getInstance().widgetSettingsCache.getByWidgetId(appWidgetId);
				// Settings deleted since the intent was built yield an empty list rather than
				// null.
				if (null != settings)
					return new WidgetViewsFactory(this, settings);
				else
					return new EmptyViewsFactory();
			} else
				return null;
		} else
			return null;
	}
	
	/**
	 * Placeholder factory with zero rows; every callback is a no-op.
	 */
	class EmptyViewsFactory implements RemoteViewsFactory {
		public EmptyViewsFactory() { }
		
		@Override public void onCreate() { }
		@Override public void onDataSetChanged() { }
		@Override public void onDestroy() { }
		@Override public int getCount() { return 0; }
		@Override public RemoteViews getViewAt(int i) { return null; }
		@Override public RemoteViews getLoadingView() { return null; }
		@Override public int getViewTypeCount() { return 1; }
		@Override public long getItemId(int i) { return 0; }
		@Override public boolean hasStableIds() { return false; }
	}
	
	
	class WidgetViewsFactory implements RemoteViewsFactory {
		private Context context;
		private ParceableEntity entity;
		private WidgetSettingsEntity settings;
		private EntityList<RawTextEntity> entities;
		
		
		public WidgetViewsFactory(Context context, WidgetSettingsEntity settings) {
			this.context = context;
			this.settings = settings;
		}
		
		
		/**
		 * Before onCreate has loaded the list, the count is 0.
		 */
		@Override public int getCount() {return entities !=  null ? entities.size() : 0;}
		@Override public long getItemId(int i) {return entities.getItem(i)._id; }
		/**
		 * Ids are each row's database _id, so they stay the same across reloads.
		 */
		@Override public boolean hasStableIds() {return true;}
		/**
		 * createItemViews may return at most three distinct row layouts, the limit declared here.
		 */
		@Override public int getViewTypeCount() {return 3;}
		/**
		 * Returning null lets the framework show its default loading row.
		 */
		@Override public RemoteViews getLoadingView() {return null;}
		@Override public RemoteViews getViewAt(int i) {return ListEntityWidget.createItemViews(context, entities.getItem(i), settings);}

		@Override
		public void onCreate() {
			// Slot 1 holds the parceable entity id (default -1), and slot 15 is passed to listFor
			// with default 0. Both are read from the settings given to the constructor.
			entity = DataStore.getInstance().parceableEntityCache.getById(settings.getInt(1, -1));
			entities = DataStore.getInstance().textEntityCache.listFor(entity, settings.getInt(15, 0));
		}
		
		@Override
		public void onDataSetChanged() {
			
			if (null != settings) { //settings for widget may be removed...
				// Settings are looked up again by widget id; if removed, the previous entity list
				// stays and entity is never reloaded.
				settings = DataStore.getInstance().widgetSettingsCache.getByWidgetId(settings.getWidgetId());
				if (null != settings) {
					// The old list is closed before it is replaced, so each reload leaves only one
					// open list.
					entities.close();
					entities = DataStore.getInstance().textEntityCache.listFor(entity, settings.getInt(15, 0));
				}
			}
		}		
		
		@Override
		public void onDestroy() {
			// Releases the last list loaded by onCreate or onDataSetChanged.
			entities.close();
		}
	}	
}
