/*
 * Keeps one alarm that fires when the next widget update is due. A configuration change recomputes
 * the next trigger time from all widget settings. It then either runs the alarm step at once or
 * sets an RTC alarm. The alarm step starts an update through MetaWidgetService for each due
 * widget. Both steps run as messages on one lazily built handler, and both cancel the alarm
 * instead when the app is not licensed.
 */
package fennevio.apps.metawidget.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import fennevio.apps.metawidget.db.DataStore;
import fennevio.apps.metawidget.db.entity.WidgetSettingsEntity;
import fennevio.apps.metawidget.utils.AppConfig;
import fennevio.apps.metawidget.utils.SchedulerUtils;

import java.text.DateFormat;

import tiny.lib.log.Log2;
import tiny.lib.misc.app.BaseService;
import tiny.lib.misc.util.EntityIterable;
import tiny.lib.misc.util.HandlerProvider;
import tiny.lib.misc.util.IntentFactory;

/**
 * Updates widgets according to their configurations
 * It will update widgets "just in time"
 */

public class MetaWidgetUpdateService extends BaseService implements Handler.Callback {
    private static final String TAG = "MetaWidgetUpdateService";

    // Constants
    public static final String ACTION_CONFIG_CHANGED = "ACTION_CONFIG_CHANGED";
    public static final String ACTION_ALARM = "ACTION_ALARM";

    // Messages
    private static final int MSG_CONFIG_CHANGED = 0xFF01;
    /**
     * Both message codes go through the same handler, so a schedule pass and an alarm pass never
     * run at the same time.
     */
    private static final int MSG_ALARM = 0xFF02;

    private AlarmManager alarmManager;
    private Handler handler;

    /**
     * The request code is 0 and there is no data, so every call with the same action yields the
     * same pending intent. Setting or cancelling the alarm always targets that single one.
     */
    public static PendingIntent getAlarmPendingIntent(Context context, String action) {
        IntentFactory.create(MetaWidgetUpdateService.class).setAction(action);
        return PendingIntent.getService(context, 0,
                createActionIntent(action),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static Intent createActionIntent(String action) {
        Intent pIntent = IntentFactory.create(MetaWidgetUpdateService.class);
        pIntent.setAction(action);
        return pIntent;
    }

    @Override
    public int handleStart(Intent intent, int flags, int startId) {
        Log2.d(TAG, ".handleCommand(intent: %s)", intent);

        if (intent == null) {
            Log2.e(TAG, ": something goes wrong, we're restoring from exception.");
            requestConfigUpdate();
            return START_NOT_STICKY;
        }

        // A config change logs the license state and recomputes the schedule. An alarm runs the
        // due-widget check.
        if (ACTION_CONFIG_CHANGED.equals(intent.getAction())) {
            logLicenseStatus();
            requestConfigUpdate();
        } else if (ACTION_ALARM.equals(intent.getAction()))
            requestAlarmUpdate();

        return START_NOT_STICKY;
    }

    private void logLicenseStatus() {
        Log2.d(TAG, ": Current license status: %s", AppConfig.isLicensed() ? "Licensed" : "Not licensed");
    }

    /**
     * Starts an update for each due widget with a valid id. Rescheduling then happens through
     * ACTION_CONFIG_CHANGED, which MetaWidgetService sends after each update. When nothing
     * qualifies, the schedule is recomputed here so the chain does not stop.
     */
    private void handleAlarm() {
        Log2.d(TAG, ".handleAlarm()");

        if (AppConfig.isLicensed()) {
            final EntityIterable<WidgetSettingsEntity> widgetSettingsList = DataStore.getInstance().widgetSettingsCache.getAll();
            boolean updated = false;

            for (WidgetSettingsEntity entity : widgetSettingsList) {
                if (entity.isUpdateDue() && (entity.getWidgetId() != AppWidgetManager.INVALID_APPWIDGET_ID)) {
                    Log2.d(TAG, ".handleAlarm(): update needed for: id = %d", entity.getWidgetId());
                    startService(MetaWidgetService.createWidgetActionIntent(MetaWidgetService.ACTION_UPDATE_WIDGET, entity.getWidgetId()));
                    updated = true;
                }
            }

            if (!updated)
                requestConfigUpdate();
        } else {
            getAlarmManager().cancel(getAlarmPendingIntent(this, ACTION_ALARM));
            Log2.d(TAG, ".handleAlarms(): not licensed, removing alarms");
        }
    }

    /**
     * Recomputes the next trigger from all settings. A result of 0 means nothing to schedule, and
     * any existing alarm is left in place. A result equal to the current time runs the alarm step
     * right away instead of setting an alarm that is already due.
     */
    private void handleAlarms() {
        Log2.d(TAG, ".handleAlarms()");

        if (AppConfig.isLicensed()) {
            final EntityIterable<WidgetSettingsEntity> widgetSettingsList = DataStore.getInstance().widgetSettingsCache.getAll();
            long currentTimestamp = System.currentTimeMillis();
            long alarmTriggerTime = SchedulerUtils.nextTriggerTime(widgetSettingsList, currentTimestamp);

            if (alarmTriggerTime != 0) {
                Log2.d(TAG, ".handleAlarms(): next event at: %s", DateFormat.getDateTimeInstance().format(alarmTriggerTime));
                if (alarmTriggerTime == currentTimestamp)
                    requestAlarmNow();
                else
                    scheduleAlarm(alarmTriggerTime);
            }
        } else {
            getAlarmManager().cancel(getAlarmPendingIntent(this, ACTION_ALARM));
            Log2.d(TAG, ".handleAlarms(): not licensed, removing alarms");
        }
    }

    private void requestAlarmNow() {
        getHandler().obtainMessage(MSG_ALARM).sendToTarget();
    }

    private void requestAlarmUpdate() {
        getHandler().obtainMessage(MSG_ALARM).sendToTarget();
    }

    private void requestConfigUpdate() {
        getHandler().obtainMessage(MSG_CONFIG_CHANGED).sendToTarget();
    }

    private AlarmManager getAlarmManager() {
        if (alarmManager == null)
            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        return alarmManager;
    }

    /**
     * Built once under the object's lock, so concurrent first calls share one handler.
     */
    private synchronized Handler getHandler() {
        if (handler == null)
            handler = HandlerProvider.createHandler("MetaWidgetUpdateService", this);
        return handler;
    }

    /**
     * RTC uses wall-clock time and does not wake the device. Since the pending intent is always
     * the same, each call replaces the previous alarm.
     */
    private void scheduleAlarm(long timestamp) {
        getAlarmManager().set(AlarmManager.RTC, timestamp, getAlarmPendingIntent(this, ACTION_ALARM));
    }

    /**
     * Exceptions are logged, and the message still counts as handled.
     */
    @Override
    public boolean handleMessage(Message pMsg) {
        Log2.d(TAG, ".handleMessage() msg: %s", pMsg);

        try {
            switch (pMsg.what) {
                case MSG_CONFIG_CHANGED:
                    handleAlarms();
                    break;
                case MSG_ALARM:
                    handleAlarm();
                    break;
            }
        } catch (Exception e) {
            Log2.e(TAG, ": error in main loop: msg: %s", e, pMsg);
        }

        return true;
    }
}
