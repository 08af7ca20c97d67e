/*
 * Bridges the home-screen widget framework to the app's stored widget settings. Framework
 * callbacks either hand widget ids to MetaWidgetService (onUpdate) or delete each removed widget's
 * data through its WidgetFactory renderer and then notify MetaWidgetUpdateService (onDeleted). The
 * static helpers are called directly. updateWidgets and updateWidget draw RemoteViews from each
 * widget's settings and push them through AppWidgetManager. cleanUp deletes stored settings,
 * parceable entities and their text entities for ids that none of the seven provider components
 * still reports.
 */
package fennevio.apps.metawidget.services;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

import fennevio.apps.metawidget.MetaWidget;
import fennevio.apps.metawidget.db.DataStore;
import fennevio.apps.metawidget.db.entity.ParceableEntity;
import fennevio.apps.metawidget.db.entity.WidgetSettingsEntity;
import fennevio.apps.metawidget.render.BaseWidget;
import fennevio.apps.metawidget.render.WidgetFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tiny.lib.log.Log2;
import tiny.lib.misc.util.EntityIterable;

/**
 * Base provider; the size variants subclass it unchanged, and cleanUp queries each one as a
 * separate component.
 */
public class MetaWidgetProvider extends AppWidgetProvider{
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] widgetIds) {
		// MetaWidget.init runs first. The ids then travel in the intent built by
		// createWidgetIdsIntent with ACTION_UPDATE_WIDGETS, so no rendering happens inside this
		// callback.
		Log2.debug("MetaWidgetProvider", ".onUpdate(ids: %s)", Arrays.toString(widgetIds));
        MetaWidget.init(context);
        context.startService(MetaWidgetService.createWidgetIdsIntent(MetaWidgetService.ACTION_UPDATE_WIDGETS, widgetIds));
	}
	
	
	@Override
	public void onDeleted(Context context, int[] widgetIds) {
		Log2.debug("MetaWidgetProvider", ".onDeleted(ids: %s)", Arrays.toString(widgetIds));
		
		// A null or empty id array skips the per-widget removal but still sends the config-changed
		// action below.
		if (null != widgetIds && widgetIds.length > 0)
			for(int aId : widgetIds)
				removeWidget(aId);

        // Sent once per callback after all removals, not once per id.
        context.startService(MetaWidgetUpdateService.createActionIntent(MetaWidgetUpdateService.ACTION_CONFIG_CHANGED));
		super.onDeleted(context, widgetIds);
	}
	
	
	@Override
	public void onDisabled(Context context) {
		// Only logs; disabling keeps the base provider's behaviour.
		Log2.debug("MetaWidgetProvider", ".onDisabled()");
		super.onDisabled(context);
	}
	
	
	@Override
	public void onEnabled(Context context) {
		// Only logs; enabling keeps the base provider's behaviour.
		Log2.debug("MetaWidgetProvider", ".onEnabled()");
		super.onEnabled(context);
	}	

	
	/**
	 * Resolves the stored settings for one id and lets the renderer chosen by WidgetFactory delete
	 * what it owns. An id without settings only produces a warning, so a repeated delete does
	 * nothing more.
	 */
	private void removeWidget(int aWidgetId) {
		WidgetSettingsEntity aSettings = DataStore.getInstance().widgetSettingsCache.getByWidgetId(aWidgetId);
		
		if (null != aSettings)
			WidgetFactory.forWidget(aSettings).cleanSelf(aSettings);
		else
			Log2.warn("MetaWidgetProvider", ".removeWidget(): settings = null");
	}	
	
	
	/**
	 * Removes stored settings and data of widgets that no provider knows anymore
	 */
	
	public static void cleanUp(Context c) {
		// Any exception stops the remaining deletes and is only logged at debug level, so the
		// caller never sees an error and a cleanup may stop part way.
		try {
			Log2.debug("MetaWidgetProvider", ":Starting widgets cleanUp");
			// Each provider class is its own component, so a widget placed through
			// MetaWidgetProvider_4x2 is listed only under that class; all seven lists are needed
			// to know which ids are live.
			int[] wIds = AppWidgetManager.getInstance(c).getAppWidgetIds(new ComponentName(c, MetaWidgetProvider.class));
			int[] ids2x1 = AppWidgetManager.getInstance(c).getAppWidgetIds(new ComponentName(c, MetaWidgetProvider_2x1.class));
			int[] ids3x1 = AppWidgetManager.getInstance(c).getAppWidgetIds(new ComponentName(c, MetaWidgetProvider_3x1.class));
			int[] ids4x1 = AppWidgetManager.getInstance(c).getAppWidgetIds(new ComponentName(c, MetaWidgetProvider_4x1.class));
			int[] ids4x2 = AppWidgetManager.getInstance(c).getAppWidgetIds(new ComponentName(c, MetaWidgetProvider_4x2.class));
			int[] ids4x3 = AppWidgetManager.getInstance(c).getAppWidgetIds(new ComponentName(c, MetaWidgetProvider_4x3.class));
			int[] ids4x4 = AppWidgetManager.getInstance(c).getAppWidgetIds(new ComponentName(c, MetaWidgetProvider_4x4.class));
			
			// Arrays.binarySearch below gives correct results only on sorted arrays, so each list
			// is sorted first.
			Arrays.sort(wIds);
			Arrays.sort(ids2x1);
			Arrays.sort(ids3x1);
			Arrays.sort(ids4x1);
			Arrays.sort(ids4x2);
			Arrays.sort(ids4x3);
			Arrays.sort(ids4x4);
			
			EntityIterable<WidgetSettingsEntity> wSetList = DataStore.getInstance().widgetSettingsCache.getAll();
			
			List<WidgetSettingsEntity> itemsToRemove = new ArrayList<WidgetSettingsEntity>();
			List<ParceableEntity> parItemsToRemove = new ArrayList<ParceableEntity>();
			
			for(WidgetSettingsEntity e : wSetList) {
				// A negative result means not found, and settings count as stale only when their
				// id is missing from every list. Example: with lists {3,7} and {12}, id 5 is
				// negative everywhere and is removed, while id 12 is kept.
				if(	Arrays.binarySearch(wIds, e.getModel().appWidgetId)< 0 &&
					Arrays.binarySearch(wIds, e.getModel().appWidgetId)< 0 &&
					Arrays.binarySearch(ids2x1, e.getModel().appWidgetId)< 0 && //2x1
					Arrays.binarySearch(ids3x1, e.getModel().appWidgetId)< 0 && //3x1
					Arrays.binarySearch(ids4x1, e.getModel().appWidgetId)< 0 && //4x1
					Arrays.binarySearch(ids4x2, e.getModel().appWidgetId)< 0 && //4x2
					Arrays.binarySearch(ids4x3, e.getModel().appWidgetId)< 0 && //4x3
					Arrays.binarySearch(ids4x4, e.getModel().appWidgetId)< 0){  //4x4
					
					Log2.debug("MetaWidgetProvider", ":Cleaning up widget: %d...", e.getModel().appWidgetId);
					itemsToRemove.add(e);
					// Slot 1 of the settings holds the id of the linked parceable entity, the same
					// slot WidgetViewsFactory.onCreate reads; if no entity is found, only the
					// settings are removed.
					ParceableEntity o = DataStore.getInstance().parceableEntityCache.getById(e.getInt(1, -1));
					if (o != null) parItemsToRemove.add(o);
				}
			}
			
			// Deleting waits until the loop over the settings cache has finished, so the iterated
			// collection is not changed mid-loop. Text entities are deleted before the parceable
			// entity they were listed for.
			for(ParceableEntity o : parItemsToRemove) {
				DataStore.getInstance().textEntityCache.deleteForEntity(o);
				DataStore.getInstance().parceableEntityCache.deleteById(o.getModel()._id);
			}
			
			// Settings are removed last, after the data they pointed to.
			for(WidgetSettingsEntity e : itemsToRemove) {
				DataStore.getInstance().widgetSettingsCache.deleteById(e.getModel()._id);
			}
			
			Log2.debug("MetaWidgetProvider", ":Widgets cleanUp done");
		}catch(Exception e) {Log2.debug("MetaWidgetProvider", ": error on cleanUp()", e);}
	}
	
	
	/**
	 * Direct widget fetch and update
	 */
	
	public static void updateWidgets(Context context, @Nullable AppWidgetManager aWidgetManager, @Nullable int[] aWidgetIds) {
		Log2.debug("MetaWidgetProvider", ".update() ids: %s" , Arrays.toString(aWidgetIds));
		// A null manager is replaced by the process-wide instance.
		if (null == aWidgetManager) aWidgetManager = AppWidgetManager.getInstance(context);
		// With ids given, only those widgets are redrawn, and ids without settings or without a
		// renderer are skipped. With null or empty ids, every stored settings row is redrawn
		// through updateWidget.
		if (null != aWidgetIds && aWidgetIds.length > 0) {
			for(int appWidgetId : aWidgetIds) {
				WidgetSettingsEntity aSettings = DataStore.getInstance().widgetSettingsCache.getByWidgetId(appWidgetId);
				if (null != aSettings) {
					BaseWidget aWidget = WidgetFactory.forWidget(aSettings);
					if (null != aWidget){
						RemoteViews rViews = aWidget.drawSelf(context, aSettings);
						Log2.debug("MetaWidgetProvider", ".update(): views: %s" , rViews);
						aWidgetManager.updateAppWidget(appWidgetId, rViews);
					}
				}	
			}
		} else {
			for(WidgetSettingsEntity aSettings : DataStore.getInstance().widgetSettingsCache.getAll())
				updateWidget(context, aWidgetManager, aSettings);
		}
	}
	
	
	/**
	 * Draws one widget from its settings and pushes the views to the appWidgetId stored in those
	 * settings, fetching the manager when none is passed.
	 */
	public static void updateWidget(Context context, @Nullable AppWidgetManager aWidgetManager, WidgetSettingsEntity aSettings) {

		if (null == aWidgetManager) 
			aWidgetManager = AppWidgetManager.getInstance(context);

		RemoteViews rViews = WidgetFactory.forWidget(aSettings).drawSelf(context, aSettings);
		
		if (null != aWidgetManager)
			aWidgetManager.updateAppWidget(aSettings.getModel().appWidgetId, rViews);
	}
}
