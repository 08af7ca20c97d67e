/*
 * Checks the update pipeline against a local page server and the shadowed alarm manager, which
 * records alarms instead of firing them. Each step starts the intents a service would start, or
 * the one a recorded alarm carries, and then polls the widget's drawn views for the result. A
 * loopback server socket that never accepts holds a fetch open so that the loading state, the
 * failure path and the retry alarms can be seen. The second test also covers the temp-cache clear
 * and the delayed flush of an update that never finishes.
 */
package fennevio.apps.metawidget.services;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import fennevio.apps.metawidget.R;
import fennevio.apps.metawidget.TestSupport;
import fennevio.apps.metawidget.db.DataStore;
import fennevio.apps.metawidget.db.entity.ParceableEntity;
import fennevio.apps.metawidget.db.entity.WidgetSettingsEntity;
import fennevio.apps.metawidget.utils.AppConfig;
import fennevio.apps.metawidget.utils.FileCacheUtils;

import static fennevio.apps.metawidget.TestSupport.waitFor;
import static fennevio.apps.metawidget.render.WidgetDrawTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scheduled updates with retries and status, the temp cache and the update-status flush. */
@RunWith(RobolectricTestRunner.class)
public class WidgetUpdateTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
	}

	private ShadowAlarmManager alarms() {
		// The shadow only records what is set on the alarm manager, so the tests read the recorded
		// alarms and start their intents by hand.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** The pending alarm that starts that action, or null. */
	private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		// Scans the recorded alarms in order and returns the first one whose saved intent has this
		// action. Alarms for other actions are skipped, and callers that dereference the result
		// expect one to be pending.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms())
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
		return null;
	}

	private static Intent fire(ShadowAlarmManager.ScheduledAlarm a) {
		// Starting the returned intent stands in for the alarm going off.
		return shadowOf(a.operation).getSavedIntent();
	}

	private static boolean loading(int id) {
		// A missing view or one without children counts as not loading.
		View v = view(id).findViewById(R.id.widget_update_view);
		return v != null && ((ViewGroup) v).getChildCount() > 0;
	}

	@Test
	public void updatesFollowTheScheduleShowTheirStateAndRetry() throws Exception {
		// The socket is bound to loopback with a backlog of 5 but is never accepted, so a fetch
		// can connect and then gets no reply.
		try (TestSupport.PageServer s = new TestSupport.PageServer().page("/p.html", "<body><p>one</p></body>");
			 ServerSocket hang = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			// Both widgets show the same page, but only id has an interval (600). The manual one
			// has 0, and the update requested next must not be for it.
			int id = place(), manual = place();
			WidgetSettingsEntity ws = widget(id, 0, s.url("/p.html"), "p", 0, 600);
			widget(manual, 0, s.url("/p.html"), "p", 0, 0);
			// Settings parameter 1 holds the entity id. Agent index 1 is saved on the entity so
			// that the fetch can be checked for sending that agent.
			ParceableEntity e = DataStore.getInstance().parceableEntityCache.getById(ws.getInt(1, -1));
			e.getModel().userAgentIdx = 1;
			e.getModel().save();

			// never updated: due at once; the manual-only widget is left alone
			start(MetaWidgetUpdateService.createActionIntent(MetaWidgetUpdateService.ACTION_CONFIG_CHANGED));
			Intent update = next(MetaWidgetService.ACTION_UPDATE_WIDGET);
			assertEquals(id, update.getIntExtra("app_widget_id", -1));
			start(update);
			waitFor(() -> "one".equals(text(id, R.id.widget_text)));
			assertEquals(AppConfig.getUserAgentByIndex(1), s.userAgents.get("/p.html"));

			// the next alarm is one interval after the last update
			long last = ws.getLastUpdate();
			assertTrue(last > 0);
			start(MetaWidgetUpdateService.createActionIntent(MetaWidgetUpdateService.ACTION_CONFIG_CHANGED));
			waitFor(() -> alarm(MetaWidgetUpdateService.ACTION_ALARM) != null);
			// With an interval of 600 seconds the trigger is last + 600 × 1000 = last + 600000 ms.
			assertEquals(last + 600000, alarm(MetaWidgetUpdateService.ACTION_ALARM).getTriggerAtMs());

			// the interval passes, the alarm fires and the changed page is shown
			ws.setLastUpdate(last - 600001);
			ws.save();
			s.page("/p.html", "<body><p>two</p></body>");
			// Running the alarm's intent makes the scheduler request a widget update, and the next
			// line runs that request.
			start(fire(alarm(MetaWidgetUpdateService.ACTION_ALARM)));
			start(next(MetaWidgetService.ACTION_UPDATE_WIDGET));
			waitFor(() -> "two".equals(text(id, R.id.widget_text)));
			assertEquals(View.GONE, view(id).findViewById(R.id.widget_error_view).getVisibility());

			// loading while the server keeps quiet; it fails: status 1, error view, retry after 1, then 2 minutes
			e.getModel().url = "http://127.0.0.1:" + hang.getLocalPort() + "/p.html";
			e.getModel().save();
			start(MetaWidgetService.createWidgetActionIntent(MetaWidgetService.ACTION_UPDATE_WIDGET, id));
			waitFor(() -> loading(id));
			// Closing the socket ends the queued connection, and the blocked fetch then fails.
			hang.close();
			waitFor(() -> view(id).findViewById(R.id.widget_error_view).getVisibility() == View.VISIBLE && !loading(id));
			assertEquals(1, ws.getLastUpdateStatus());
			ShadowAlarmManager.ScheduledAlarm retry = alarm(MetaWidgetService.ACTION_UPDATE_WIDGET);
			// The first retry alarm is one minute ahead on the elapsed clock and carries a retry
			// count of 1.
			assertEquals(SystemClock.elapsedRealtime() + 60000, retry.getTriggerAtMs());
			assertEquals(1, fire(retry).getIntExtra("retries", 0));
			// The socket is closed now, so this retry fails again and schedules the next one.
			start(fire(retry));
			// the retry count is rewritten in the shared PendingIntent just before the alarm is set again
			waitFor(() -> alarm(MetaWidgetService.ACTION_UPDATE_WIDGET).getTriggerAtMs() == SystemClock.elapsedRealtime() + 120000);
			assertEquals(2, fire(alarm(MetaWidgetService.ACTION_UPDATE_WIDGET)).getIntExtra("retries", 0));

			// the third retry, the last, fetches too
			e.getModel().url = s.url("/p.html");
			e.getModel().save();
			s.page("/p.html", "<body><p>three</p></body>");
			// Started directly with a count of 3 instead of waiting for an alarm. The URL has been
			// restored, so this fetch succeeds.
			start(MetaWidgetService.createRetryIntent(MetaWidgetService.ACTION_UPDATE_WIDGET, id, 3));
			waitFor(() -> "three".equals(text(id, R.id.widget_text)) && !loading(id));
			assertEquals(View.GONE, view(id).findViewById(R.id.widget_error_view).getVisibility());
		}
	}

	@Test
	public void tempFilesAreClearedAndAStuckLoadingStateIsFlushed() throws Exception {
		// Two files sit in the internal cache directory and one sits in the external cache's
		// pictures folder. Only the first two count as temporary.
		File thumb = new File(app.getCacheDir(), "pic1"), download = new File(app.getCacheDir(), "dnl1");
		File picture = new File(FileCacheUtils.createExCacheFile("pictures", "p1"));
		assertTrue(thumb.createNewFile() && download.createNewFile() && picture.createNewFile());
		start(MetaWidgetService.createActionIntent(MetaWidgetService.ACTION_CLEAR_TEMP_CACHE));
		waitFor(() -> !thumb.exists() && !download.exists());
		assertTrue(picture.exists());

		// The same kind of silent socket leaves the update stuck in its loading state.
		try (ServerSocket hang = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			int id = place();
			WidgetSettingsEntity ws = widget(id, 0, "http://127.0.0.1:" + hang.getLocalPort() + "/", "p", 0, 0);
			start(MetaWidgetService.createWidgetActionIntent(MetaWidgetService.ACTION_UPDATE_WIDGET, id));
			waitFor(() -> loading(id));
			// Starting an update also requests a flush schedule, and running that request sets the
			// flush alarm.
			start(next(MetaWidgetService.ACTION_SCHEDULE_FLUSH_UPDATE_STATUS));
			ShadowAlarmManager.ScheduledAlarm flush = alarm(MetaWidgetService.ACTION_FLUSH_UPDATE_STATUS);
			assertEquals(AlarmManager.ELAPSED_REALTIME, flush.getType());
			assertEquals(SystemClock.elapsedRealtime() + 60000, flush.getTriggerAtMs());
			// Firing the flush clears the loading view and the in-progress flag even though the
			// fetch never ended.
			start(fire(flush));
			waitFor(() -> !loading(id));
			assertFalse(ws.isUpdateInProgress());
		}
	}
}
