package fennevio.apps.metawidget.db.entity;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import fennevio.apps.metawidget.db.raw.RawWidgetSettings;

import tiny.lib.sorm.PersistentDbObject;

public class WidgetSettingsCache extends EntityCache {

    SparseArray<WidgetSettingsEntity> entitiesByWidgetId = new SparseArray<>();

    @Override
    protected DbEntity wrap(@Nullable PersistentDbObject model) {
        return toEntity(model);
    }

    /**
     * A linear scan over all settings that returns the first one with a matching widget id, or
     * null. Each hit is also recorded in entitiesByWidgetId.
     */
    @Nullable
    public WidgetSettingsEntity findByWidgetId(int widgetId) {
        for (WidgetSettingsEntity s : getAll()) {
            if (s.getWidgetId() == widgetId) {
                entitiesByWidgetId.put(widgetId, s);
                return s;
            }
        }

        return null;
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
