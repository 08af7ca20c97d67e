package fennevio.apps.metawidget.db.entity;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import fennevio.apps.metawidget.db.raw.RawWidgetSettings;

import java.util.ArrayList;

import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.Query;

public class WidgetSettingsCache extends EntityCache<WidgetSettingsEntity> {

    SparseArray<WidgetSettingsEntity> entitiesByWidgetId = new SparseArray<>();

    @Override
    protected WidgetSettingsEntity wrap(@Nullable PersistentDbObject model) {
        return toEntity(model);
    }

    /**
     * A linear scan over all settings that returns the first one with a matching widget id, or
     * null. Each hit is also recorded in entitiesByWidgetId. Rows saved after the cache was filled
     * are read from the database and added to it.
     */
    @Nullable
    public WidgetSettingsEntity getByWidgetId(int widgetId) {
        for (WidgetSettingsEntity s : getAll()) {
            if (s.getWidgetId() == widgetId) {
                entitiesByWidgetId.put(widgetId, s);
                return s;
            }
        }

        ArrayList<RawWidgetSettings> rows = Query.query(RawWidgetSettings.class, null, 0, 1, null, "appWidgetId = ?", Integer.toString(widgetId));
        return rows.isEmpty() ? null : put(rows.get(0)._id, wrap(rows.get(0)));
    }

    @Override
    protected PersistentDbObject newModel() {
        return new RawWidgetSettings();
    }

    protected WidgetSettingsEntity toEntity(@Nullable PersistentDbObject obj) {
        return obj != null
                ? new WidgetSettingsEntity(obj)
                : new WidgetSettingsEntity();
    }

    @Override
    protected Class getModelClass() {
        return RawWidgetSettings.class;
    }
}
