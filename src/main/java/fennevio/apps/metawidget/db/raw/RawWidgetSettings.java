/*
 * Holds the stored settings of one widget as a sorm row: type and id, update timing and status,
 * and forty generic text slots that callers address by index 1 to 40. The int, boolean and string
 * accessors all go through getDataField and setDataField, which map an index to one data column
 * and throw for any index outside that range. Plain setters change fields only in memory; the row
 * is written by save(), which saveToDb, the two update markers and the two timing checks call.
 * Update tracking pairs isUpdating with lastUpdate, and isUpdateDue compares elapsed milliseconds
 * against updateInterval seconds.
 */
package fennevio.apps.metawidget.db.raw;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import fennevio.apps.metawidget.db.entity.WidgetSettingsView;
import fennevio.apps.metawidget.services.MetaWidgetService;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.util.StringUtils;
import tiny.lib.sorm.PersistentDbObject;
import tiny.lib.sorm.annotations.Column;
import tiny.lib.sorm.annotations.Table;

/*
* DB-stored settings of a widget (one record per AppWidget id)
* */


@Table(name = "widgets_storage")
public class RawWidgetSettings extends PersistentDbObject implements WidgetSettingsView {
    /**
     * isUpdating works as a flag: markUpdateStarted sets it to 1, and markUpdateFinished,
     * setLastUpdate and the stall check in isUpdateInProgress set it back to 0.
     */
    @Column
    public int widgetType = 0,
            isUpdating = 0, appWidgetId = 0, lastUpdateStatus = 0;

    @Column(defaultValue = "0")
    private int type = 0;

    /**
     * lastUpdate is in epoch milliseconds, since it is compared with System.currentTimeMillis().
     * updateInterval is in seconds, so the default 3600 is one hour, and 0 turns off isUpdateDue.
     */
    @Column
    public long lastUpdate = 0, updateInterval = 3600L;

    public RawWidgetSettings() {
    }

    private SparseArray<int[]> intArrayCache = new SparseArray<int[]>(3);

    /**
     * Parses the slot's text as a decimal int. Every exception is caught, so a null slot, empty or
     * non-numeric text, or an index outside 1..40 all return defaultValue. Example: "12" gives 12,
     * while "abc" or a never-set slot gives defaultValue.
     */
    @Override
    public int getInt(int idx, int defaultValue) {
        try {
            return Integer.parseInt(getDataField(idx));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Stores the value as decimal text, such as -5 as "-5", so that getInt can read it back. It is
     * not saved until save() runs.
     */
    public void setIntData(int idx, int value) {
        setDataField(idx, Integer.toString(value));
    }

    /**
     * Turns a null slot into "", so callers never get null. An index outside 1..40 still throws,
     * because nothing here catches it.
     */
    @NonNull
    public String getData(int idx) {
        final String ret = getDataField(idx);
        return null != ret ? ret : "";
    }

    /**
     * Falls back to defValue when the slot is null or empty, since getData has already turned null
     * into "".
     */
    public String getDataOrDefault(int idx, @NonNull String defValue) {
        final String data = getData(idx);
        return StringUtils.isEmpty(data) ? defValue : data;
    }

    public void setData(int idx, String data) {
        setDataField(idx, data);
    }

    /**
     * Any stored int above 0 counts as true, so "2" is true and "-1" or "0" is false. A missing or
     * unparsable slot yields the default, which is passed to getInt as 1 or 0.
     */
    public boolean getBoolData(int idx, boolean defValue) {
        return getInt(idx, defValue ? 1 : 0) > 0;
    }

    /**
     * Writes "1" or "0", the form that getBoolData reads back.
     */
    public void setBoolData(int idx, boolean value) {
        setDataField(idx, Integer.toString(value ? 1 : 0));
    }

    /**
     * Returns widgetType, the field that setWidgetType writes.
     */
    @Override
    public int getType() {
        return widgetType;
    }

    public void setWidgetType(int widgetType) {
        this.widgetType = widgetType;
    }

    @Override
    public int getWidgetId() {
        return appWidgetId;
    }

    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public long getUpdateInterval() {
        return updateInterval;
    }

    /**
     * Takes seconds; isUpdateDue multiplies by 1000 before comparing with milliseconds.
     */
    public void setUpdateInterval(long seconds) {
        this.updateInterval = seconds;
    }

    /**
     * Recording a finished update also clears the in-progress flag. Neither change is persisted
     * until save() runs.
     */
    public void setLastUpdate(long value) {
        lastUpdate = value;
        isUpdating = 0;
    }

    /**
     * An interval of 0 means never due, and a lastUpdate of 0 means never updated, so it is due at
     * once. A lastUpdate later than the clock is pulled back to now and saved, which delays the
     * next update by one full interval. Example: with interval 3600 and lastUpdate 10:00:00.000, a
     * check at 11:00:01 gives 3,601,000 ms, which is above 3,600,000, so it returns true. The
     * comparison is strict, so exactly one interval is not yet due.
     */
    public boolean isUpdateDue() {
        if (0 == updateInterval) return false;

        if (0 == lastUpdate) return true;

        final long now = System.currentTimeMillis();
        if (now < lastUpdate) { // last update lies in the future: reset it to now
            lastUpdate = now;
            save();
            return false;
        }

        return (now - lastUpdate) > updateInterval * 1000L;
    }

    /**
     * The longest time the isUpdating flag is trusted after the start time that markUpdateStarted
     * writes into lastUpdate.
     */
    private static final long MINUTE_MILLIS = 60 * 1000L;

    /**
     * The flag counts only within one minute of lastUpdate. Example: with a start at t, a check at
     * t+30s returns true, while a check at t+61s clears the flag, saves, and returns false, so a
     * new update may begin. When the flag is 0, nothing is written.
     */
    public boolean isUpdateInProgress() {
        if (isUpdating > 0 && (System.currentTimeMillis() - lastUpdate) < MINUTE_MILLIS) {
            return true;
        }

        if (isUpdating > 0) { // update has stalled
            isUpdating = 0;
            save();
            return false;
        }

        return false;
    }

    /**
     * Overwrites lastUpdate with the start time, which isUpdateInProgress measures from and which
     * isUpdateDue also counts from. The row is saved before the intent goes to MetaWidgetService
     * with this widget's id.
     */
    public void markUpdateStarted() {
        this.isUpdating = 1;
        this.lastUpdate = System.currentTimeMillis();
        save();

        AppContext.getContext().startService(
                MetaWidgetService.createWidgetActionIntent(MetaWidgetService.ACTION_SCHEDULE_FLUSH_UPDATE_STATUS, getWidgetId()));
    }

    /**
     * Clears the flag and saves, but leaves lastUpdate at the start time. It then sends the
     * service the matching clear action for this widget id.
     */
    public void markUpdateFinished() {
        this.isUpdating = 0;
        save();
        AppContext.getContext().startService(
                MetaWidgetService.createWidgetActionIntent(MetaWidgetService.ACTION_SCHEDULE_CLEAR_FLUSH_UPDATE_STATUS, getWidgetId()));
    }

    /**
     * Public entry point for persisting changes made through the setters, none of which save on
     * their own.
     */
    public void saveToDb() {
        save();
    }

    public int getLastUpdateStatus() {
        return lastUpdateStatus;
    }

    /**
     * Changes only the in-memory value; persist it with saveToDb.
     */
    public void setLastUpdateStatus(int value) {
        lastUpdateStatus = value;
    }


    /**
     * Slot indexes are 1-based and run from firstDataField through lastDataField, that is 1 to 40,
     * matching the cases in getDataField and setDataField.
     */
    private static final int firstDataField = 1, lastDataField = 40;
    private static final int dataFieldsCount = 40;
    private static final String dataFiledSpec = "data";

    /**
     * Forty private text columns, reached only through the index switches, so adding a slot means
     * a new field, a new constant and a new case in both switches.
     */
    @Column private String data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, data11,
            data12, data13, data14, data15, data16, data17, data18, data19, data20, data21, data22, data23, data24,
            data25, data26, data27, data28, data29, data30, data31, data32, data33, data34, data35, data36, data37,
            data38, data39, data40;

    /**
     * Each constant is "data" followed by its index, equal to a slot field's name, for example
     * _data1 is "data1" and _data2 is "data2".
     */
    public static final String _data1 = dataFiledSpec + firstDataField;
    public static final String _data2 = dataFiledSpec + (firstDataField + 1);
    public static final String _data3 = dataFiledSpec + (firstDataField + 2);
    public static final String _data4 = dataFiledSpec + (firstDataField + 3);
    public static final String _data5 = dataFiledSpec + (firstDataField + 4);
    public static final String _data6 = dataFiledSpec + (firstDataField + 5);
    public static final String _data7 = dataFiledSpec + (firstDataField + 6);
    public static final String _data8 = dataFiledSpec + (firstDataField + 7);
    public static final String _data9 = dataFiledSpec + (firstDataField + 8);
    public static final String _data10 = dataFiledSpec + (firstDataField + 9);
    public static final String _data11 = dataFiledSpec + (firstDataField + 10);
    public static final String _data12 = dataFiledSpec + (firstDataField + 11);
    public static final String _data13 = dataFiledSpec + (firstDataField + 12);
    public static final String _data14 = dataFiledSpec + (firstDataField + 13);
    public static final String _data15 = dataFiledSpec + (firstDataField + 14);
    public static final String _data16 = dataFiledSpec + (firstDataField + 15);
    public static final String _data17 = dataFiledSpec + (firstDataField + 16);
    public static final String _data18 = dataFiledSpec + (firstDataField + 17);
    public static final String _data19 = dataFiledSpec + (firstDataField + 18);
    public static final String _data20 = dataFiledSpec + (firstDataField + 19);
    public static final String _data21 = dataFiledSpec + (firstDataField + 20);
    public static final String _data22 = dataFiledSpec + (firstDataField + 21);
    public static final String _data23 = dataFiledSpec + (firstDataField + 22);
    public static final String _data24 = dataFiledSpec + (firstDataField + 23);
    public static final String _data25 = dataFiledSpec + (firstDataField + 24);
    public static final String _data26 = dataFiledSpec + (firstDataField + 25);
    public static final String _data27 = dataFiledSpec + (firstDataField + 26);
    public static final String _data28 = dataFiledSpec + (firstDataField + 27);
    public static final String _data29 = dataFiledSpec + (firstDataField + 28);
    public static final String _data30 = dataFiledSpec + (firstDataField + 29);
    public static final String _data31 = dataFiledSpec + (firstDataField + 30);
    public static final String _data32 = dataFiledSpec + (firstDataField + 31);
    public static final String _data33 = dataFiledSpec + (firstDataField + 32);
    public static final String _data34 = dataFiledSpec + (firstDataField + 33);
    public static final String _data35 = dataFiledSpec + (firstDataField + 34);
    public static final String _data36 = dataFiledSpec + (firstDataField + 35);
    public static final String _data37 = dataFiledSpec + (firstDataField + 36);
    public static final String _data38 = dataFiledSpec + (firstDataField + 37);
    public static final String _data39 = dataFiledSpec + (firstDataField + 38);
    /**
     * The last name is built from lastDataField directly, giving "data40".
     */
    public static final String _data40 = dataFiledSpec + lastDataField;

    /**
     * Maps index N to field dataN. The field may be null if it was never set or was cleared. Any
     * index outside 1..40, such as 0 or 41, throws a RuntimeException that names the index.
     */
    @Nullable
    private String getDataField(int idx) {
        switch (idx) {
            case 1:
                return data1;
            case 2:
                return data2;
            case 3:
                return data3;
            case 4:
                return data4;
            case 5:
                return data5;
            case 6:
                return data6;
            case 7:
                return data7;
            case 8:
                return data8;
            case 9:
                return data9;
            case 10:
                return data10;
            case 11:
                return data11;
            case 12:
                return data12;
            case 13:
                return data13;
            case 14:
                return data14;
            case 15:
                return data15;
            case 16:
                return data16;
            case 17:
                return data17;
            case 18:
                return data18;
            case 19:
                return data19;
            case 20:
                return data20;
            case 21:
                return data21;
            case 22:
                return data22;
            case 23:
                return data23;
            case 24:
                return data24;
            case 25:
                return data25;
            case 26:
                return data26;
            case 27:
                return data27;
            case 28:
                return data28;
            case 29:
                return data29;
            case 30:
                return data30;
            case 31:
                return data31;
            case 32:
                return data32;
            case 33:
                return data33;
            case 34:
                return data34;
            case 35:
                return data35;
            case 36:
                return data36;
            case 37:
                return data37;
            case 38:
                return data38;
            case 39:
                return data39;
            case 40:
                return data40;
            default:
                throw new RuntimeException(String.format("Invalid data field index: %s", idx));
        }
    }

    /**
     * Same mapping as getDataField. A null value clears the slot, and getData then reports it as
     * "". Indexes outside 1..40 throw, and the change is kept only in memory until save() runs.
     */
    private void setDataField(int idx, @Nullable String value) {
        switch (idx) {
            case 1:
                data1 = value;
                break;
            case 2:
                data2 = value;
                break;
            case 3:
                data3 = value;
                break;
            case 4:
                data4 = value;
                break;
            case 5:
                data5 = value;
                break;
            case 6:
                data6 = value;
                break;
            case 7:
                data7 = value;
                break;
            case 8:
                data8 = value;
                break;
            case 9:
                data9 = value;
                break;
            case 10:
                data10 = value;
                break;
            case 11:
                data11 = value;
                break;
            case 12:
                data12 = value;
                break;
            case 13:
                data13 = value;
                break;
            case 14:
                data14 = value;
                break;
            case 15:
                data15 = value;
                break;
            case 16:
                data16 = value;
                break;
            case 17:
                data17 = value;
                break;
            case 18:
                data18 = value;
                break;
            case 19:
                data19 = value;
                break;
            case 20:
                data20 = value;
                break;
            case 21:
                data21 = value;
                break;
            case 22:
                data22 = value;
                break;
            case 23:
                data23 = value;
                break;
            case 24:
                data24 = value;
                break;
            case 25:
                data25 = value;
                break;
            case 26:
                data26 = value;
                break;
            case 27:
                data27 = value;
                break;
            case 28:
                data28 = value;
                break;
            case 29:
                data29 = value;
                break;
            case 30:
                data30 = value;
                break;
            case 31:
                data31 = value;
                break;
            case 32:
                data32 = value;
                break;
            case 33:
                data33 = value;
                break;
            case 34:
                data34 = value;
                break;
            case 35:
                data35 = value;
                break;
            case 36:
                data36 = value;
                break;
            case 37:
                data37 = value;
                break;
            case 38:
                data38 = value;
                break;
            case 39:
                data39 = value;
                break;
            case 40:
                data40 = value;
                break;
            default:
                throw new RuntimeException(String.format("Invalid data field index: %s", idx));
        }
    }

}
