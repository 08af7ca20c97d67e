package fennevio.apps.metawidget.utils;

import java.util.List;

import fennevio.apps.metawidget.db.entity.WidgetSettingsEntity;

public class SchedulerUtils {


    /**
     * Widgets with id 0 and zero results (manual-only widgets) are skipped. Returns 0 when
     * nothing was chosen.
     */
    public static long nextTriggerTime(List<WidgetSettingsEntity> widgets, long atLeast) {
        Long nextTriggerMs = null;
        for (WidgetSettingsEntity ws : widgets) {
            if (ws.getWidgetId() == 0)
                continue;

            final long triggerMs = calcTriggerTime(ws, atLeast);

            if (triggerMs == 0)
                continue;

            if (nextTriggerMs == null) {
                nextTriggerMs = triggerMs;
                continue;
            }

            if (nextTriggerMs > triggerMs)
                nextTriggerMs = triggerMs;
        }

        return nextTriggerMs != null ? nextTriggerMs : 0;
    }

    /**
     * The interval is in seconds and the times in milliseconds. With lastUpdate 10000 and interval
     * 60, atLeast 40000 gives 70000, while atLeast 80000 gives 80000.
     */
    private static long calcTriggerTime(WidgetSettingsEntity ws, long atLeast) {
        if (ws.getUpdateInterval() == 0)
            return 0;

        if (ws.getLastUpdate() == 0)
            return atLeast;

        // last update is newer than current time (the clock was set back):
        // reset the last update and schedule one interval from now
        if (atLeast < ws.getLastUpdate()) {
            // Changes ws in place. Nothing here saves it.
            ws.setLastUpdate(atLeast);
            ws.resetSettings();
            return atLeast + (ws.getUpdateInterval() * 1000);
        }
        // if it's already too late, set the time with the current time
        else if (atLeast - ws.getLastUpdate() >= (ws.getUpdateInterval()) * 1000)
            return atLeast;
        else
            return ws.getLastUpdate() + (ws.getUpdateInterval()) * 1000;
    }


}
