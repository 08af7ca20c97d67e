/*
 * Runs the per-widget work that intents ask for: page fetches, link and dialog launches, image
 * rework, status flushes and cache clearing. handleStart reads a widget id, an entity id, an id
 * array and a retry count from the intent and dispatches on its action. Slow work is posted as
 * messages to one of two lazily built handlers, and handleMessage serves both. A fetch loads the
 * configured page with the chosen user agent, selects elements by the stored CSS path and lets the
 * widget's renderer update itself. It then records a status and redraws the widget, and on failure
 * it sets a growing alarm for a retry. After each update request, the update service is told that
 * the configuration changed so it can reschedule.
 */
package fennevio.apps.metawidget.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import fennevio.apps.metawidget.db.DataStore;
import fennevio.apps.metawidget.db.entity.ParceableEntity;
import fennevio.apps.metawidget.db.entity.TextEntity;
import fennevio.apps.metawidget.db.entity.WidgetSettingsEntity;
import fennevio.apps.metawidget.render.WidgetFactory;
import fennevio.apps.metawidget.render.view.ImageEntityWidget;
import fennevio.apps.metawidget.ui.WidgetClickDialogActivity;
import fennevio.apps.metawidget.ui.config.BaseWidgetConfigActivity;
import fennevio.apps.metawidget.utils.AppConfig;
import fennevio.apps.metawidget.utils.FileCacheUtils;
import fennevio.apps.metawidget.utils.JSWebDispatcher;

import java.util.Arrays;

import org.jsoup.select.Elements;

import tiny.lib.log.Log2;
import tiny.lib.misc.app.BaseService;
import tiny.lib.misc.util.HandlerProvider;
import tiny.lib.misc.util.IntentFactory;
import tiny.lib.misc.util.StringUtils;

/**
 * Update service for particular widgets
 */
public class MetaWidgetService extends BaseService implements Handler.Callback {
    private static final String TAG = "MetaWidgetService";

    // Constants
    public static final String ACTION_LIST_WIDGET_ITEM_CLICK = "ACTION_LIST_WIDGET_ITEM_CLICK";

    public static final String ACTION_WIDGET_BROWSE = "ACTION_WIDGET_BROWSE";
    public static final String ACTION_UPDATE_WIDGET = "ACTION_UPDATE_WIDGET";
    public static final String ACTION_UPDATE_WIDGET_SILENT = "ACTION_UPDATE_WIDGET_SILENT";
    public static final String ACTION_UPDATE_WIDGETS = "ACTION_UPDATE_WIDGETS";
    public static final String ACTION_SHOW_PROMPT = "ACTION_SHOW_PROMPT";

    public static final String ACTION_BOOT_COMPLETED = "ACTION_BOOT_COMPLETED";
    public static final String ACTION_CONFIGURE_WIDGET = "ACTION_CONFIGURE_WIDGET";
    public static final String ACTION_FLUSH_UPDATE_STATUS = "ACTION_FLUSH_UPDATE_STATUS";
    public static final String ACTION_SCHEDULE_FLUSH_UPDATE_STATUS = "ACTION_SCHEDULE_FLUSH_UPDATE_STATUS";
    public static final String ACTION_SCHEDULE_CLEAR_FLUSH_UPDATE_STATUS = "ACTION_SCHEDULE_CLEAR_FLUSH_UPDATE_STATUS";
    public static final String ACTION_APPLY_IMAGE_SETTINGS = "ACTION_APPLY_IMAGE_SETTINGS";
    public static final String ACTION_CLEAR_TEMP_CACHE = "ACTION_CLEAR_TEMP_CACHE";

    /**
     * These are the extras read by handleStart. A missing widget or entity id reads as -1, which
     * the handlers that check it treat as no widget. A missing retry count reads as 0.
     */
    private static final String EXTRA_APP_WIDGET_ID = "app_widget_id";
    private static final String EXTRA_APP_WIDGET_IDS = "EXTRA_APP_WIDGET_IDS";

    private static final String EXTRA_RETRIES = "retries";
    private static final String EXTRA_ENTITY_ID = "EXTRA_ENTITY_ID";

    // Messages

    private static final int MSG_WIDGETS_UPDATE = 0xFF03;
    /**
     * These are the message codes for handleMessage. arg1 carries the widget id, and for fetch
     * requests arg2 carries the retry count. The multi-widget redraw carries its id array in obj
     * instead.
     */
    private static final int MSG_WIDGET_UPDATE_REQUEST = 0xFF01;
    private static final int MSG_REFRESH_PROVIDERS = 0xFF02;
    private static final int MSG_RESET_WIDGET_STATE = 0xFF04;
    private static final int MSG_REFRESH_WIDGET_STATE = 0xFF06;
    private static final int MSG_FLUSH_WIDGET_STATE = 0xFF05;
    private static final int MSG_APPLY_IMAGE_SETTINGS = 0xFF07;

    // Settings field that holds the id of the parceable entity
    private static final int FIELD_PARCEABLE_ENTITY_ID = 1;

    // Members
    private AlarmManager alarmManager;
    /**
     * These system services are fetched on first use and then reused.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Each handler is built on first use by its synchronized getter, with this service as the
     * callback. State resets and flushes go to the draw handler. Fetches, redraws, provider
     * cleanup and image work go to the service handler.
     */
    private Handler serviceHandler, drawHandler;

    /**
     * Creates {@link android.app.PendingIntent} to use with {@link android.app.AlarmManager}
     *
     * @param action   Update action
     * @param widgetId {@link android.appwidget.AppWidgetManager}
     * @param context  Context
     * @return Actual {@link android.app.PendingIntent}
     */
    public static PendingIntent getWidgetActionPendingIntent(Context context, String action, int widgetId) {
        // The request code is 0 for every widget. The pending intents still differ per widget
        // because the intent data holds the widget id. FLAG_UPDATE_CURRENT replaces the extras of
        // an existing pending intent for the same action and widget.
        return PendingIntent.getService(context, 0,
                createWidgetActionIntent(action, widgetId), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Creates {@link android.app.PendingIntent} to use with {@link android.app.AlarmManager}
     *
     * @param action   Update action
     * @param widgetId {@link android.appwidget.AppWidgetManager}
     * @param context  Context
     * @param retry    Retry number
     * @return Actual {@link android.app.PendingIntent}
     */
    public static PendingIntent getWidgetRetryPendingIntent(Context context, String action, int widgetId, int retry) {
        // This has the same identity as the plain action pending intent for the same widget. So
        // scheduling a retry through AlarmManager.set replaces any pending alarm for that action
        // and widget, and the newest retry count wins.
        return PendingIntent.getService(context, 0,
                createRetryIntent(action, widgetId, retry), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Creates {@link android.content.Intent} for requested action
     *
     * @param action Action
     * @return {@link android.content.Intent}
     */
    public static Intent createActionIntent(String action) {
        Intent pIntent = IntentFactory.create(MetaWidgetService.class);
        pIntent.setAction(action);
        return pIntent;
    }

    /**
     * Creates {@link android.content.Intent} for requested action and widget ID
     *
     * @param action   Action
     * @param widgetId {@link android.appwidget.AppWidgetManager}
     * @return {@link android.content.Intent}
     */
    public static Intent createWidgetActionIntent(String action, int widgetId) {
        Intent pIntent = createActionIntent(action);
        pIntent.putExtra(EXTRA_APP_WIDGET_ID, widgetId);
        // The data URI only makes intents for different widgets unequal under Intent.filterEquals,
        // which ignores extras; widget 7 gives data "7".
        pIntent.setData(Uri.parse(Integer.toString(widgetId)));
        return pIntent;
    }

    /**
     * Creates {@link android.content.Intent} for requested action and widget ID
     *
     * @param action   Action
     * @param widgetId {@link android.appwidget.AppWidgetManager}
     * @return {@link android.content.Intent}
     */
    public static Intent createWidgetEntityIntent(String action, int widgetId, int entityId) {
        Intent pIntent = createActionIntent(action);
        pIntent.putExtra(EXTRA_APP_WIDGET_ID, widgetId);
        pIntent.putExtra(EXTRA_ENTITY_ID, entityId);
        // Widget 7 and entity 12 give data "7_12", so each list item click gets its own pending
        // intent.
        pIntent.setData(Uri.parse(Integer.toString(widgetId) + "_" + Integer.toString(entityId)));
        return pIntent;
    }

    /**
     * Creates {@link android.content.Intent} for requested action and widget IDs
     *
     * @param action    Action
     * @param widgetIds {@link android.appwidget.AppWidgetManager}
     * @return {@link android.content.Intent}
     */
    public static Intent createWidgetIdsIntent(String action, int[] widgetIds) {
        Intent pIntent = createActionIntent(action);
        pIntent.putExtra(EXTRA_APP_WIDGET_IDS, widgetIds);
        // Identity comes from the hash of the id array, so equal arrays share one pending intent.
        // A null array hashes to 0.
        pIntent.setData(Uri.parse(Integer.toString(Arrays.hashCode(widgetIds))));
        return pIntent;
    }

    /**
     * Creates {@link android.content.Intent} for requested action, retry number and widget ID
     *
     * @param action   Action
     * @param retry    Retry number
     * @param widgetId {@link android.appwidget.AppWidgetManager}
     * @return {@link android.content.Intent}
     */
    public static Intent createRetryIntent(String action, int widgetId, int retry) {
        // The retry count rides as an extra on the widget action intent; handleStart passes it on
        // to the update request.
        Intent pIntent = createWidgetActionIntent(action, widgetId);
        pIntent.putExtra(EXTRA_RETRIES, retry);
        return pIntent;
    }

    public synchronized Handler getDrawHandler() {
        // The synchronized getter keeps two concurrent first calls from building two handlers for
        // the same queue.
        if (drawHandler == null)
            drawHandler = HandlerProvider.createHandler("MetaWidgetServiceDraw", this);
        return drawHandler;
    }

    public synchronized Handler getServiceHandler() {
        if (serviceHandler == null)
            serviceHandler = HandlerProvider.createHandler("MetaWidgetService", this);
        return serviceHandler;
    }

    @Override
    public int handleStart(Intent intent, int flags, int startId) {
        Log2.d(TAG, ".handleCommand(intent: %s)", intent);

        // There is no action to dispatch on, so a redraw is requested with no id list.
        if (intent == null) {
            Log2.e(TAG, ": something goes wrong, we're restoring from exception.");
            requestWidgetsUpdate(null);
            return START_NOT_STICKY;
        }

        // Absent extras fall back to -1 for ids and 0 for retries. These values flow unchanged
        // into the chosen method.
        final int widgetId = intent.getIntExtra(EXTRA_APP_WIDGET_ID, -1);
        final int entityId = intent.getIntExtra(EXTRA_ENTITY_ID, -1);
        final int[] appWidgetIds = intent.getIntArrayExtra(EXTRA_APP_WIDGET_IDS);
        final int retries = intent.getIntExtra(EXTRA_RETRIES, 0);

        // ACTION_UPDATE_WIDGET first resets the widget's shown state and then fetches, while the
        // silent variant only fetches. An unknown action matches no branch and just returns.
        if (ACTION_UPDATE_WIDGET.equals(intent.getAction()))
            updateWidgetNow(widgetId, retries);
        else if (ACTION_UPDATE_WIDGET_SILENT.equals(intent.getAction()))
            requestWidgetUpdate(widgetId, retries, true);
        else if (ACTION_UPDATE_WIDGETS.equals(intent.getAction()))
            requestWidgetsUpdate(appWidgetIds);
        else if (ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // On boot, a provider cleanup is posted and the internal file cache is cleared. The
            // receiver restarts the alarm schedule separately.
            scheduleAllUpdates();
            clearTempCache();
        } else if (ACTION_LIST_WIDGET_ITEM_CLICK.equals(intent.getAction()))
            openListItemLink(widgetId, entityId);
        else if (ACTION_WIDGET_BROWSE.equals(intent.getAction()))
            browseWidgetLink(widgetId, entityId);
        else if (ACTION_CONFIGURE_WIDGET.equals(intent.getAction()))
            openConfigureWidget(widgetId);
        else if (ACTION_SHOW_PROMPT.equals(intent.getAction()))
            openWidgetDialog(widgetId, entityId);
        else if (ACTION_SCHEDULE_FLUSH_UPDATE_STATUS.equals(intent.getAction()))
            scheduleFlushUpdateStatus(widgetId);
        else if (ACTION_SCHEDULE_CLEAR_FLUSH_UPDATE_STATUS.equals(intent.getAction()))
            cancelFlushUpdateStatus(widgetId);
        else if (ACTION_FLUSH_UPDATE_STATUS.equals(intent.getAction()))
            flushUpdateStatusAsync(widgetId);
        else if (ACTION_CLEAR_TEMP_CACHE.equals(intent.getAction()))
            clearTempCache();
        else if (ACTION_APPLY_IMAGE_SETTINGS.equals(intent.getAction()))
            applyImageSettingsAsync(widgetId);

        // START_NOT_STICKY means a killed service is not recreated just to redo these one-shot
        // commands.
        return START_NOT_STICKY;
    }

    /**
     * Reached from MSG_REFRESH_PROVIDERS; the cleanup itself is handed to HandlerProvider.execute
     * rather than run inside handleMessage.
     */
    private void refreshProviders() {
        HandlerProvider.execute(new Runnable() {
            @Override
            public void run() {
                MetaWidgetProvider.cleanUp(MetaWidgetService.this);
            }
        });
    }

    private void openWidgetDialog(int widgetId, int entityId) {
        if (widgetId == -1) return;

        final Intent intent = WidgetClickDialogActivity.createIntent(widgetId, entityId);
        // NEW_TASK is needed to start an activity from a service. Combined with CLEAR_TASK, any
        // existing task for that activity is cleared, so the dialog starts in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Rebuilds the shown image from the saved original file. If the file exists, it writes the
     * final bitmap with the configured rotation and redraws the widget. If not, it fetches the
     * page again starting from retry 0. A missing settings row, entity id or entity does nothing.
     */
    private void applyImageSettings(int widgetId) {
        final WidgetSettingsEntity settings = DataStore.getInstance().widgetSettingsCache.getByWidgetId(widgetId);

        if (settings != null) {
            final int parceableEntityId = settings.getInt(FIELD_PARCEABLE_ENTITY_ID, -1);
            if (parceableEntityId != -1) {
                final ParceableEntity parceableEntity = DataStore.getInstance().parceableEntityCache.getById(parceableEntityId);
                if (parceableEntity != null) {
                    if (ImageEntityWidget.getOriginalBitmapFile(this, settings, parceableEntity) != null) {
                        final FileCacheUtils.Rotation rotation = ImageEntityWidget.getRotation(settings);
                        FileCacheUtils.createFinalBitmap(ImageEntityWidget.getBitmapFilePath(parceableEntity), rotation);
                        // Draw bitmap here
                        requestWidgetsUpdate(new int[]{widgetId});
                    } else
                        updateWidgetNow(widgetId, 0);
                }
            }
        }
    }

    /**
     * The clearing is handed to HandlerProvider.execute instead of running inside handleStart.
     */
    private void clearTempCache() {
        HandlerProvider.execute(new Runnable() {
            @Override
            public void run() {
                FileCacheUtils.clearInternalCache();
            }
        });
    }

    /**
     * Cancels the pending flush alarm. The pending intent is rebuilt with the same action and
     * widget data as in scheduleFlushUpdateStatus, which is what lets the cancel match it. Nothing
     * is cancelled for a widget without a settings row.
     */
    private void cancelFlushUpdateStatus(int widgetId) {
        if (widgetId == -1) return;

        final WidgetSettingsEntity settingsEntity = DataStore.getInstance().widgetSettingsCache.getByWidgetId(widgetId);
        if (settingsEntity != null)
            getAlarmManager().cancel(getWidgetActionPendingIntent(this, ACTION_FLUSH_UPDATE_STATUS, widgetId));
    }

    private void openConfigureWidget(int widgetId) {
        if (widgetId == -1) return;

        // Opens the configuration screen seeded with the widget's stored settings; widgets without
        // settings are ignored.
        final WidgetSettingsEntity settings = DataStore.getInstance().widgetSettingsCache.getByWidgetId(widgetId);
        if (settings != null) {
            final Intent activityIntent = BaseWidgetConfigActivity.createReconfigureIntent(settings);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(activityIntent);
        }
    }

    /**
     * Runs on the draw handler before a non-silent fetch. It marks an update as started on the
     * settings and redraws the widget from them, so the redraw reflects that state before the
     * fetch finishes.
     */
    private void resetWidgetState(int widgetId) {
        if (widgetId == -1) return;

        final WidgetSettingsEntity settingsEntity = DataStore.getInstance().widgetSettingsCache.getByWidgetId(widgetId);
        if (settingsEntity != null) {
            settingsEntity.markUpdateStarted();
            MetaWidgetProvider.updateWidget(this, null, settingsEntity);
        }
    }

    /**
     * This is the fetch behind MSG_REFRESH_WIDGET_STATE. It works like updateWidgetWithRetry, but
     * it never marks the settings updated and never schedules a retry. Without an active network
     * nothing is loaded or written.
     */
    private void updateWidget(int widgetId) {
        if (!hasNetwork()) {
            Log2.d(TAG, " no network found, skipping to the next update");
            return;
        }

        final WidgetSettingsEntity settingsEntity = DataStore.getInstance().widgetSettingsCache.getByWidgetId(widgetId);
        if (settingsEntity != null) {
            // A missing entity id is looked up as -1. A null entity ends the method with no status
            // written and no redraw.
            final ParceableEntity parceableEntity = DataStore.getInstance().parceableEntityCache.getById(settingsEntity.getInt(FIELD_PARCEABLE_ENTITY_ID, -1));
            final JSWebDispatcher dispatcher = new JSWebDispatcher();

            if (parceableEntity != null) {
                if (dispatcher.loadUrlSync(parceableEntity.getModel().url, AppConfig.getUserAgentByIndex(parceableEntity.getModel().userAgentIdx))) {
                    // If loading succeeds but yields no document, no status is written and the
                    // widget is not redrawn.
                    if (dispatcher.getDocument() != null) {
                        final Elements elements = dispatcher.getDocument().body().select(parceableEntity.getModel().cssPath);

                        // Layout status: 0 = updated, 1 = connection failed, 2 = parser failed
                        if (WidgetFactory.forWidget(settingsEntity).updateSelf(this, settingsEntity, elements)) {
                            settingsEntity.setLastUpdateStatus(0);
                            settingsEntity.save();
                            requestWidgetsUpdate(new int[]{settingsEntity.getWidgetId()});
                        } else {
                            settingsEntity.setLastUpdateStatus(2);
                            settingsEntity.save();
                            requestWidgetsUpdate(new int[]{settingsEntity.getWidgetId()});
                        }
                    }
                } else {
                    settingsEntity.setLastUpdateStatus(1);
                    settingsEntity.save();
                    requestWidgetsUpdate(new int[]{widgetId});
                }
            }
        }
    }

    /**
     * Flush step: marks the settings updated and redraws the widget, ending the started state that
     * resetWidgetState set.
     */
    private void refreshWidgetState(int widgetId) {
        if (widgetId == -1) return;

        final WidgetSettingsEntity settingsEntity = DataStore.getInstance().widgetSettingsCache.getByWidgetId(widgetId);
        if (settingsEntity != null) {
            settingsEntity.markUpdated();
            MetaWidgetProvider.updateWidget(this, null, settingsEntity);
        }
    }

    /**
     * Sets an alarm one minute of elapsed time ahead that comes back as ACTION_FLUSH_UPDATE_STATUS
     * for this widget. ELAPSED_REALTIME does not wake the device, so while it sleeps the flush can
     * arrive late. Another call for the same widget replaces the earlier alarm.
     */
    private void scheduleFlushUpdateStatus(int widgetId) {
        if (widgetId == -1) return;

        getAlarmManager().set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + DateUtils.MINUTE_IN_MILLIS,
                getWidgetActionPendingIntent(this, ACTION_FLUSH_UPDATE_STATUS, widgetId));
    }

    /**
     * Opens the link stored on the clicked list item. Only the entity id is used for the lookup.
     * An unknown entity or an empty link opens nothing.
     */
    private void openListItemLink(int widgetId, int entityId) {
        final TextEntity textEntity = DataStore.getInstance().textEntityCache.getById(entityId);
        if (textEntity != null)
            openUrl(textEntity.getModel().linkedHref);
    }

    /**
     * Runs on the service handler. It looks up the settings and starts a fetch with the given
     * retry count, skipping widgets without settings.
     */
    private void handleUpdateRequest(int widgetId, int retries) {
        if (widgetId == -1) return;

        final WidgetSettingsEntity settingsEntity = DataStore.getInstance().widgetSettingsCache.getByWidgetId(widgetId);

        if (settingsEntity != null)
            updateWidgetWithRetry(settingsEntity, retries);
    }

    /**
     * URL order: the text entity's link, else the widget's
     * linkedHref. If the chosen one is empty, the page url is used. A text entity with an empty
     * link therefore falls back to the page url, not to linkedHref.
     */
    private void browseWidgetLink(int widgetId, int entityId) {
        final WidgetSettingsEntity settings = DataStore.getInstance().widgetSettingsCache.getByWidgetId(widgetId);
        if (settings != null) {
            final ParceableEntity parceableEntity = DataStore.getInstance().parceableEntityCache.getById(settings.getInt(FIELD_PARCEABLE_ENTITY_ID, -1));
            final TextEntity textEntity = DataStore.getInstance().textEntityCache.getById(entityId);

            if (parceableEntity != null) {
                String url = parceableEntity.getModel().linkedHref;
                if (textEntity != null)
                    url = textEntity.getModel().linkedHref;
                openUrl(StringUtils.isEmpty(url) ? parceableEntity.getModel().url : url);
            }
        }
    }

    private void applyImageSettingsAsync(int widgetId) {
        getServiceHandler().obtainMessage(MSG_APPLY_IMAGE_SETTINGS, widgetId, 0).sendToTarget();
    }

    private void scheduleAllUpdates() {
        getServiceHandler().obtainMessage(MSG_REFRESH_PROVIDERS).sendToTarget();
    }

    /**
     * The flush is posted to the draw handler, and the update service is asked to recompute its
     * next alarm.
     */
    private void flushUpdateStatusAsync(int widgetId) {
        getDrawHandler().obtainMessage(MSG_FLUSH_WIDGET_STATE, widgetId, 0).sendToTarget();
        startService(MetaWidgetUpdateService.createActionIntent(MetaWidgetUpdateService.ACTION_CONFIG_CHANGED));
    }

    private void updateWidgetNow(int widgetId, int retries) {
        requestWidgetUpdate(widgetId, retries, false);
    }

    /**
     * This is the entry for both update actions. Without an active network nothing is queued and
     * no retry alarm is set, so the widget waits for the next schedule pass. Widgets without a
     * settings row are ignored.
     */
    private void requestWidgetUpdate(int widgetId, int retries, boolean silent) {
        if (!hasNetwork()) {
            Log2.d(TAG, " no network found, skipping to the next update");
            return;
        }

        if (DataStore.getInstance().widgetSettingsCache.getByWidgetId(widgetId) != null) {
            // A non-silent request posts a state reset to the draw handler before posting the
            // fetch to the service handler.
            if (!silent)
                getDrawHandler().obtainMessage(MSG_RESET_WIDGET_STATE, widgetId, 0).sendToTarget();
            getServiceHandler().obtainMessage(MSG_WIDGET_UPDATE_REQUEST, widgetId, retries).sendToTarget();
        }
    }

    /**
     * Null means no id list, and handleMessage passes it unchanged to
     * MetaWidgetProvider.updateWidgets.
     */
    private void requestWidgetsUpdate(@Nullable int[] appWidgetIds) {
        getServiceHandler().obtainMessage(MSG_WIDGETS_UPDATE, appWidgetIds).sendToTarget();
    }

    private void scheduleRetry(WidgetSettingsEntity settingsEntity, int retries) {
        // Each retry waits one minute longer: retries 0, 1 and 2 fire after 1, 2 and 3 minutes
        // with counts 1, 2 and 3. A failure at count 3 reaches MAX_RETRIES and sets no alarm.
        if (retries >= MAX_RETRIES) {
            Log2.e(TAG, "updateWidget(): MAX_RETRIES reached.");
            return;
        }
        // The alarm re-enters handleStart as ACTION_UPDATE_WIDGET carrying retries + 1. So each
        // retry resets the widget state again and checks the network again.
        getAlarmManager().set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (DateUtils.MINUTE_IN_MILLIS * (retries + 1)),
                getWidgetRetryPendingIntent(this, MetaWidgetService.ACTION_UPDATE_WIDGET, settingsEntity.getWidgetId(), retries + 1));
    }

    /**
     * Null or empty links are ignored. NEW_TASK is needed because the activity is started from a
     * service.
     */
    private void openUrl(String url) {
        if (StringUtils.isEmpty(url)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * scheduleRetry compares this cap against the count before incrementing it.
     */
    private static final int MAX_RETRIES = 3;

    /**
     * Each outcome marks the settings updated, saves them and redraws the widget. Both failure
     * outcomes then call scheduleRetry with the incoming count. A null entity, or a loaded page
     * without a document, does nothing.
     */
    private void updateWidgetWithRetry(WidgetSettingsEntity settingsEntity, int retries) {
        final ParceableEntity parceableEntity = DataStore.getInstance().parceableEntityCache.getById(settingsEntity.getInt(FIELD_PARCEABLE_ENTITY_ID, -1));
        final JSWebDispatcher dispatcher = new JSWebDispatcher();

        if (parceableEntity != null) {
            if (dispatcher.loadUrlSync(parceableEntity.getModel().url, AppConfig.getUserAgentByIndex(parceableEntity.getModel().userAgentIdx))) {
                if (dispatcher.getDocument() != null) {
                    // Elements are selected from the body only, by the stored CSS path. Even an
                    // empty selection goes to the renderer, and its result picks the status.
                    final Elements elements = dispatcher.getDocument().body().select(parceableEntity.getModel().cssPath);

                    // Layout status: 0 = updated, 1 = connection failed, 2 = parser failed
                    if (WidgetFactory.forWidget(settingsEntity).updateSelf(this, settingsEntity, elements)) {
                        settingsEntity.setLastUpdateStatus(0);
                        settingsEntity.markUpdated();
                        settingsEntity.save();
                        requestWidgetsUpdate(new int[]{settingsEntity.getWidgetId()});
                    } else {
                        settingsEntity.setLastUpdateStatus(2);
                        settingsEntity.markUpdated();
                        settingsEntity.save();
                        requestWidgetsUpdate(new int[]{settingsEntity.getWidgetId()});
                        Log2.e(TAG, "updateWidget(): UPDATE_STATUS_FAILED_PARSER, updating again,  retry: %s", retries + 1);
                        scheduleRetry(settingsEntity, retries);
                    }
                }
            } else {
                settingsEntity.setLastUpdateStatus(1);
                settingsEntity.markUpdated();
                settingsEntity.save();
                requestWidgetsUpdate(new int[]{settingsEntity.getWidgetId()});
                Log2.e(TAG, "updateWidget(): UPDATE_STATUS_FAILED_CONNECTION, updating again,  retry: %s", retries + 1);
                scheduleRetry(settingsEntity, retries);
            }
        }
    }

    private AlarmManager getAlarmManager() {
        if (alarmManager == null)
            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        return alarmManager;
    }

    private ConnectivityManager getConnectivityManager() {
        if (connectivityManager == null)
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager;
    }

    /**
     * This only checks that an active network exists; whether it is connected is not examined.
     */
    private boolean hasNetwork() {
        final NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        return (info != null);
    }

    @Override
    public boolean handleMessage(Message pMsg) {
        Log2.d(TAG, ".handleMessage() msg: %s", pMsg);

        try {
            switch (pMsg.what) {
                case MSG_WIDGET_UPDATE_REQUEST:
                    handleUpdateRequest(pMsg.arg1, pMsg.arg2);
                    // After each fetch request, the update service recomputes its next alarm,
                    // which keeps the schedule chain going.
                    startService(MetaWidgetUpdateService.createActionIntent(MetaWidgetUpdateService.ACTION_CONFIG_CHANGED));
                    break;

                case MSG_WIDGETS_UPDATE:
                    int widgetIds[] = null;
                    // Any obj that is not an int array is treated as no id list.
                    if (pMsg.obj != null && pMsg.obj instanceof int[])
                        widgetIds = (int[]) pMsg.obj;

                    MetaWidgetProvider.updateWidgets(MetaWidgetService.this, null, widgetIds);
                    startService(MetaWidgetUpdateService.createActionIntent(MetaWidgetUpdateService.ACTION_CONFIG_CHANGED));
                    break;
                case MSG_REFRESH_PROVIDERS:
                    refreshProviders();
                    break;
                case MSG_RESET_WIDGET_STATE:
                    resetWidgetState(pMsg.arg1);
                    break;
                case MSG_REFRESH_WIDGET_STATE:
                    // MSG_REFRESH_WIDGET_STATE maps to the retry-free fetch, while
                    // MSG_FLUSH_WIDGET_STATE below maps to refreshWidgetState.
                    updateWidget(pMsg.arg1);
                    break;
                case MSG_FLUSH_WIDGET_STATE:
                    refreshWidgetState(pMsg.arg1);
                    break;
                case MSG_APPLY_IMAGE_SETTINGS:
                    applyImageSettings(pMsg.arg1);
                    break;
            }
        } catch (Exception e) {
            Log2.e(TAG, ": error in main loop: msg: %s", e, pMsg);
        }

        return true;
    }
}
