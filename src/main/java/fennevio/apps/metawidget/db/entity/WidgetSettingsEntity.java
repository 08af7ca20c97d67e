/*
 * Wraps a RawWidgetSettings model and forwards each accessor to it: per-key params of string, int
 * and boolean type, plus widget id, type, update interval and update timing state. It implements
 * WidgetSettingsView, so code holding that interface sees only widget id, type and int params.
 */
package fennevio.apps.metawidget.db.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import fennevio.apps.metawidget.db.raw.RawWidgetSettings;

import tiny.lib.sorm.PersistentDbObject;

public class WidgetSettingsEntity extends DbEntity<RawWidgetSettings> implements WidgetSettingsView {
    public WidgetSettingsEntity() {
        super();
    }

    WidgetSettingsEntity(PersistentDbObject obj) {
        super(obj);
    }

    public void resetSettings() {
        // Writes through the model's saveToDb, while save calls the model's save; no values are
        // cleared here.
        getModel().saveToDb();
    }

    /**
     * Writes the current model to the database (inserting it when new).
     */
    public void save() {
        getModel().save();
    }

    /**
     * The getParam and setParam overloads are aliases that pick the typed accessor by argument
     * type; this one, with no default, returns whatever getData yields for the key.
     */
    public String getParam(int key) {
        return getString(key);
    }

    public int getParam(int key, int defValue) {
        return getInt(key, defValue);
    }

    public boolean getParam(int key, boolean defValue) {
        return getBool(key, defValue);
    }

    public String getParam(int key, String defValue) {
        return getString(key, defValue);
    }

    public void setParam(int key, String value) {
        setString(key, value);
    }

    public void setParam(int key, int value) {
        setInt(key, value);
    }

    public void setParam(int key, boolean value) {
        setBool(key, value);
    }

    public boolean getBool(int key, boolean defValue) {
        return getModel().getBoolData(key, defValue);
    }

    @Override
    public int getInt(int key, int defValue) {
        return getModel().getInt(key, defValue);
    }

    public String getString(int key) {
        return getModel().getData(key);
    }

    /**
     * defValue is marked non-null and is handed to the model's getDataOrDefault.
     */
    public String getString(int key, @NonNull String defValue) {
        return getModel().getDataOrDefault(key, defValue);
    }

    public void setBool(int key, boolean value) {
        getModel().setBoolData(key, value);
    }

    public void setInt(int key, int value) {
        getModel().setIntData(key, value);
    }

    public void setString(int key, @Nullable String value) {
        getModel().setData(key, value);
    }

    public void markUpdateStarted() {
        // Pairs with markUpdated, which calls the model's markUpdateFinished, around one update
        // run.
        getModel().markUpdateStarted();
    }

    public void markUpdated() {
        getModel().markUpdateFinished();
    }

    @Override
    public int getWidgetId() {
        return getModel().getWidgetId();
    }

    public void setWidgetId(int appWidgetId) {
        // Stored through the model's setAppWidgetId and read back by getWidgetId.
        getModel().setAppWidgetId(appWidgetId);
    }

    public long getLastUpdate() {
        // Reads the model's lastUpdate field directly, whereas setLastUpdate goes through the
        // model's setter.
        return getModel().lastUpdate;
    }

    public void setLastUpdate(long t) {
        getModel().setLastUpdate(t);
    }

    public int getLastUpdateStatus() {
        return getModel().getLastUpdateStatus();
    }

    public void setLastUpdateStatus(int status) {
        getModel().setLastUpdateStatus(status);
    }

    @Override
    public int getType() {
        return getModel().getType();
    }

    public void setType(int type) {
        // Forwarded to the model's setWidgetType and read back through getType.
        getModel().setWidgetType(type);
    }

    public long getUpdateInterval() {
        return getModel().getUpdateInterval();
    }

    public void setUpdateInterval(long t) {
        getModel().setUpdateInterval(t);
    }

    public boolean isUpdateDue() {
        return getModel().isUpdateDue();
    }

    public boolean isUpdateInProgress() {
        return getModel().isUpdateInProgress();
    }

}
