/*
 * One DataStore is created when the class loads and is handed out by getInstance; it owns one
 * cache each for widget settings, parceable entities and text entities.
 */
package fennevio.apps.metawidget.db;

import fennevio.apps.metawidget.db.entity.ParceableEntityCache;
import fennevio.apps.metawidget.db.entity.TextEntityCache;
import fennevio.apps.metawidget.db.entity.WidgetSettingsCache;

public class DataStore {

    public final WidgetSettingsCache widgetSettingsCache;

    public final ParceableEntityCache parceableEntityCache;

    public final TextEntityCache textEntityCache;

    private static DataStore instance = new DataStore();


    public static DataStore getInstance() {
        return instance;
    }


    /**
     * Private, so the static instance is the only one and its three caches are shared by all
     * callers.
     */
    private DataStore() {
        widgetSettingsCache = new WidgetSettingsCache();
        parceableEntityCache = new ParceableEntityCache();
        textEntityCache = new TextEntityCache();
    }

}
