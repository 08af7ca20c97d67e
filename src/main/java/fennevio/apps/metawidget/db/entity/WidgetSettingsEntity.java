package fennevio.apps.metawidget.db.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import fennevio.apps.metawidget.db.raw.RawWidgetSettings;

import tiny.lib.sorm.PersistentDbObject;

/**
 * Typed accessors over the model's data, each keyed by an integer setting number. The getString
 * overload without a default returns whatever getData gives.
 */
public class WidgetSettingsEntity extends DbEntity<RawWidgetSettings> implements WidgetSettingsView {
    public WidgetSettingsEntity() {
        super();
    }

    WidgetSettingsEntity(PersistentDbObject obj) {
        super(obj);
    }

    /**
     * This only writes the current model to the database and changes no values.
     */
    public void resetSettings() {
        getModel().saveToDb();
    }

    /**
     * Writes the current model to the database (inserting it when new).
     */
    public void save() {
        getModel().save();
    }

    public String getParam(int param) {
        return getString(param);
    }

    public int getParam(int param, int defValue) {
        return getInt(param, defValue);
    }

    public boolean getParam(int param, boolean defValue) {
        return getBool(param, defValue);
    }

    public String getParam(int param, String defValue) {
        return getString(param, defValue);
    }

    public void setParam(int param, String value) {
        setString(param, value);
    }

    public void setParam(int param, int value) {
        setInt(param, value);
    }

    public void setParam(int param, boolean value) {
        setBool(param, value);
    }

    public boolean getBool(int param, boolean defValue) {
        return getModel().getBoolData(param, defValue);
    }

    @Override
    public int getInt(int param, int defValue) {
        return getModel().getInt(param, defValue);
    }

    public String getString(int param) {
        return getModel().getData(param);
    }

    public String getString(int param, @NonNull String defValue) {
        return getModel().getDataOrDefault(param, defValue);
    }

    public void setBool(int param, boolean value) {
        getModel().setBoolData(param, value);
    }

    public void setInt(int param, int value) {
        getModel().setIntData(param, value);
    }

    public void setString(int param, @Nullable String value) {
        getModel().setData(param, value);
    }

    /**
     * These two mark the start and finish of an update on the model.
     */
    public void markUpdateStarted() {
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
        getModel().setAppWidgetId(appWidgetId);
    }

    public long getLastUpdate() {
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
