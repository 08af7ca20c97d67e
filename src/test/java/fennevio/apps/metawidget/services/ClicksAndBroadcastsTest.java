/*
 * Checks what the app does with input Android would deliver: taps on drawn widget views,
 * broadcasts to the manifest receiver, and widget-deleted broadcasts to the provider. Each test
 * stores a widget's settings directly and draws it through MetaWidgetProvider.updateWidget. It
 * then clicks or delivers the broadcast and reads the next started activity or service from the
 * shadow application. Service requests are run by hand with run, and results from the workers are
 * awaited with TestSupport.waitFor. settle comes before every draw and every clearing of started
 * services, so the worker threads are not still drawing or starting services from earlier steps.
 */
package fennevio.apps.metawidget.services;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import fennevio.apps.metawidget.R;
import fennevio.apps.metawidget.TestSupport;
import fennevio.apps.metawidget.db.DataStore;
import fennevio.apps.metawidget.db.entity.ParceableEntity;
import fennevio.apps.metawidget.db.entity.WidgetSettingsEntity;
import fennevio.apps.metawidget.db.raw.RawTextEntity;
import fennevio.apps.metawidget.render.view.ImageEntityWidget;
import fennevio.apps.metawidget.ui.TextEntityConfigActivity;
import fennevio.apps.metawidget.ui.WidgetClickDialogActivity;

import tiny.lib.sorm.EntityList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Widget clicks, system broadcasts and widget deletion, each from what Android delivers. */
@RunWith(RobolectricTestRunner.class)
public class ClicksAndBroadcastsTest {
	private Application app;
	private ShadowAppWidgetManager widgets;
	private TestSupport.PageServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Two matching divs whose links are relative, so the tests can see the links resolved
		// against /dir/.
		server = new TestSupport.PageServer().page("/dir/p.html",
				"<html><body><div class='t'><a href='a1.html'>one</a></div><div class='t'><a href='a2.html'>two</a></div></body></html>");
	}

	@After
	public void tearDown() {
		server.close();
	}

	/** Forgets the services started so far, once the service's worker threads have started theirs. */
	private void clearStartedServices() throws Exception {
		// Settling first means services the workers start late are cleared too, instead of showing
		// up as the next request.
		TestSupport.settle();
		shadowOf(app).clearStartedServices();
	}

	/** Places a widget and stores its entity and settings as the config screens do; returns the settings. */
	private WidgetSettingsEntity place(int type, int titleAction, int contentAction) throws Exception {
		int id = widgets.createWidget(MetaWidgetProvider_4x1.class, R.layout.widget_initial_layout);
		clearStartedServices();
		ParceableEntity e = DataStore.getInstance().parceableEntityCache.create();
		e.getModel().url = server.url("/dir/p.html");
		e.getModel().cssPath = "div.t";
		e.getModel().type = type;
		e.getModel().linkedHref = "";
		e.getModel().save();
		WidgetSettingsEntity ws = DataStore.getInstance().widgetSettingsCache.create();
		ws.setWidgetId(id);
		ws.setType(type);
		ws.setParam(1, e.getModel()._id);
		ws.setParam(2, "Title");
		// In the tests below, 0 leaves the view without a tap action, 1 updates, 2 browses, 3
		// configures and 4 asks.
		ws.setParam(10, titleAction);
		ws.setParam(11, contentAction);
		ws.setUpdateInterval(60);
		ws.save();
		return ws;
	}

	/** Runs the service Android would start for the intent. */
	private void run(Intent intent) {
		// Fails at once if a tap started some other service.
		assertEquals(MetaWidgetService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(MetaWidgetService.class, intent).create().startCommand(0, 1);
	}

	private Intent nextService() {
		Intent i = shadowOf(app).getNextStartedService();
		// Requests to MetaWidgetUpdateService are skipped so that only MetaWidgetService requests
		// are compared; null means the queue is empty.
		while (i != null && i.getComponent().getClassName().equals(MetaWidgetUpdateService.class.getName()))
			i = shadowOf(app).getNextStartedService();
		return i;
	}

	/** Draws the widget and taps the view with that id; returns what the tap started. */
	private Intent tap(WidgetSettingsEntity ws, int viewId) throws Exception {
		TestSupport.settle(); // the service's worker threads draw widgets too, on the same views
		MetaWidgetProvider.updateWidget(app, null, ws);
		View v = widgets.getViewFor(ws.getWidgetId()).findViewById(viewId);
		// Services started by the draw are cleared so the click's own request comes next.
		clearStartedServices();
		assertTrue(v.performClick());
		// Idling the main looper lets anything the click posted run before the queues are read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent activity = shadowOf(app).getNextStartedActivity();
		// An activity start wins; otherwise the next MetaWidgetService request is returned, or
		// null.
		return activity != null ? activity : nextService();
	}

	private static int rowCount(ParceableEntity pe) {
		EntityList<RawTextEntity> rows = DataStore.getInstance().textEntityCache.listFor(pe, 0);
		int n = rows.size();
		// The list is closed after counting because this runs on every poll inside waitFor.
		rows.close();
		return n;
	}

	private static String value(WidgetSettingsEntity ws) {
		return DataStore.getInstance().parceableEntityCache.getById(ws.getInt(1, -1)).getModel().cachedValue;
	}

	@Test
	public void widgetClicksUpdateBrowseConfigureAndAsk() throws Exception {
		// A text widget whose title tap browses and whose content tap updates.
		WidgetSettingsEntity ws = place(0, 2, 1);
		// browse with no element link yet opens the page
		run(tap(ws, R.id.widget_title));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.url("/dir/p.html"), view.getDataString());
		// update fetches the page and reads the element
		Intent update = tap(ws, R.id.widget_text_view);
		assertEquals(MetaWidgetService.ACTION_UPDATE_WIDGET, update.getAction());
		run(update);
		TestSupport.waitFor(() -> value(ws) != null);
		// The cached value is the inner HTML of the first matching div, link markup included.
		assertEquals("<a href=\"a1.html\">one</a>", value(ws));
		run(tap(ws, R.id.widget_title));
		// The element's relative link a1.html is now resolved against the page's directory.
		assertEquals(server.url("/dir/a1.html"), shadowOf(app).getNextStartedActivity().getDataString());

		// configure and ask
		ws.setParam(10, 3);
		ws.setParam(11, 4);
		ws.save();
		run(tap(ws, R.id.widget_title));
		Intent configure = shadowOf(app).getNextStartedActivity();
		assertEquals(TextEntityConfigActivity.class.getName(), configure.getComponent().getClassName());
		// The configure screen opens on the widget's existing entity, to reconfigure it rather
		// than create a new one.
		assertTrue(configure.getBooleanExtra("reconfigure", false));
		assertEquals(ws.getInt(1, -1), configure.getIntExtra("object_id", -2));

		Intent ask = tap(ws, R.id.widget_text_view);
		assertEquals(WidgetClickDialogActivity.class.getName(), ask.getComponent().getClassName());
		String[] expected = {MetaWidgetService.ACTION_UPDATE_WIDGET, MetaWidgetService.ACTION_WIDGET_BROWSE, MetaWidgetService.ACTION_CONFIGURE_WIDGET};
		for (int item = 0; item < 3; item++) {
			// The dialog activity is built anew for each item because choosing an item finishes
			// it.
			WidgetClickDialogActivity dialog = Robolectric.buildActivity(WidgetClickDialogActivity.class, ask).setup().get();
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shown.isShowing());
			shadowOf(shown).clickOnItem(item);
			Intent started = nextService();
			assertEquals(expected[item], started.getAction());
			// Each choice forwards the same widget id under app_widget_id.
			assertEquals(ws.getWidgetId(), started.getIntExtra("app_widget_id", -1));
			assertTrue(dialog.isFinishing());
		}
		// reconfigured to nothing, the tap no longer asks
		ws.setParam(11, 0);
		ws.save();
		TestSupport.settle();
		MetaWidgetProvider.updateWidget(app, null, ws);
		// With no action the view has no click listener, so performClick returns false.
		assertFalse(widgets.getViewFor(ws.getWidgetId()).findViewById(R.id.widget_text_view).performClick());

		// a list row opens that row's link
		WidgetSettingsEntity list = place(1, 0, 2);
		ParceableEntity le = DataStore.getInstance().parceableEntityCache.getById(list.getInt(1, -1));
		run(MetaWidgetService.createWidgetActionIntent(MetaWidgetService.ACTION_UPDATE_WIDGET, list.getWidgetId()));
		TestSupport.waitFor(() -> rowCount(le) == 2);
		TestSupport.settle();
		MetaWidgetProvider.updateWidget(app, null, list);
		ListView rows = widgets.getViewFor(list.getWidgetId()).findViewById(R.id.widget_list);
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(MetaWidgetRemoteListService.class).create().get()
				.onGetViewFactory(MetaWidgetRemoteListService.getStartIntent(list.getWidgetId()));
		factory.onCreate();
		List<View> items = new ArrayList<>();
		for (int i = 0; i < factory.getCount(); i++) {
			RemoteViews row = factory.getViewAt(i);
			// The flag is set as the widget host does for the rows of a collection before they are
			// applied.
			row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
			items.add(row.apply(app, rows));
		}
		// The adapter hands back the rows already applied, so the list shows exactly the factory's
		// views; layout resource 0 is never inflated because getView is overridden.
		rows.setAdapter(new ArrayAdapter<View>(app, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return getItem(position);
			}
		});
		shadowOf(rows).populateItems();
		clearStartedServices();
		// Position 1 is the second row, whose link is a2.html.
		shadowOf(rows).performItemClick(1);
		Intent rowClick = nextService();
		assertEquals(MetaWidgetService.ACTION_LIST_WIDGET_ITEM_CLICK, rowClick.getAction());
		run(rowClick);
		assertEquals(server.url("/dir/a2.html"), shadowOf(app).getNextStartedActivity().getDataString());
	}

	/** Delivers the broadcast as Android does to the manifest receiver whose filter matches it. */
	private Intent broadcast(Intent intent) throws Exception {
		clearStartedServices();
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Resolving through the package manager checks that the manifest routes this broadcast to
		// MetaWidgetsReceiver before the receiver is called directly.
		assertEquals(MetaWidgetsReceiver.class.getName(), receivers.get(0).activityInfo.name);
		new MetaWidgetsReceiver().onReceive(app, intent);
		// Only the first started service is returned; null means the receiver started none.
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void bootConnectivityMediaAndKeyPackageBroadcasts() throws Exception {
		WidgetSettingsEntity live = place(0, 0, 0);
		live.setLastUpdate(System.currentTimeMillis());
		live.save();
		WidgetSettingsEntity orphan = DataStore.getInstance().widgetSettingsCache.create();
		// This widget id was never placed, so boot handling is expected to drop its settings.
		orphan.setWidgetId(live.getWidgetId() + 100);
		orphan.save();
		// A cache file named pic1, which boot handling is expected to delete.
		File thumb = new File(app.getCacheDir(), "pic1");
		assertTrue(thumb.createNewFile());

		Intent boot = broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(MetaWidgetService.ACTION_BOOT_COMPLETED, boot.getAction());
		// The receiver starts a second request on boot; it is read off the queue before the first
		// one runs, so it is not mixed up with anything that run starts.
		Intent reschedule = shadowOf(app).getNextStartedService();
		run(boot);
		TestSupport.waitFor(() -> !thumb.exists() && DataStore.getInstance().widgetSettingsCache.getByWidgetId(orphan.getWidgetId()) == null);
		assertEquals(live.getWidgetId(), DataStore.getInstance().widgetSettingsCache.getByWidgetId(live.getWidgetId()).getWidgetId());
		assertEquals(MetaWidgetUpdateService.ACTION_CONFIG_CHANGED, reschedule.getAction());
		Robolectric.buildService(MetaWidgetUpdateService.class, reschedule).create().startCommand(0, 1);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Running the rescheduling request is expected to set an alarm for the live widget's
		// update interval.
		TestSupport.waitFor(() -> shadowOf(alarms).getNextScheduledAlarm() != null);

		// Losing connectivity and adding an unrelated package start nothing; connectivity
		// returning and the key package being replaced both ask for rescheduling.
		assertEquals(MetaWidgetUpdateService.ACTION_CONFIG_CHANGED, broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).getAction());
		assertNull(broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true)));
		assertEquals(MetaWidgetUpdateService.ACTION_CONFIG_CHANGED,
				broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:fennevio.apps.metawidget.key"))).getAction());
		assertNull(broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other"))));

		// The widget still shows the initial layout, which has no widget_text view.
		assertNull(widgets.getViewFor(live.getWidgetId()).findViewById(R.id.widget_text));
		Intent mounted = broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		assertEquals(MetaWidgetService.ACTION_UPDATE_WIDGETS, mounted.getAction());
		run(mounted);
		TestSupport.waitFor(() -> widgets.getViewFor(live.getWidgetId()).findViewById(R.id.widget_text) != null);
	}

	@Test
	public void deletedWidgetsLoseRowsEntitySettingsAndImage() throws Exception {
		// One widget of each kind that owns data: a list with stored rows, an image with its
		// picture and a rotated copy, and an image whose entity is deleted first.
		WidgetSettingsEntity list = place(1, 0, 0);
		ParceableEntity le = DataStore.getInstance().parceableEntityCache.getById(list.getInt(1, -1));
		run(MetaWidgetService.createWidgetActionIntent(MetaWidgetService.ACTION_UPDATE_WIDGET, list.getWidgetId()));
		TestSupport.waitFor(() -> rowCount(le) == 2);
		WidgetSettingsEntity image = place(2, 0, 0);
		ParceableEntity ie = DataStore.getInstance().parceableEntityCache.getById(image.getInt(1, -1));
		File picture = new File(ImageEntityWidget.getBitmapFilePath(ie)), rotated = new File(picture + "_R90");
		assertTrue(picture.createNewFile() && rotated.createNewFile());
		WidgetSettingsEntity orphan = place(2, 0, 0); // its entity row is already gone
		DataStore.getInstance().parceableEntityCache.deleteById(DataStore.getInstance().parceableEntityCache.getById(orphan.getInt(1, -1)).getModel()._id);

		// Id 999 was never placed; deleting it must still reschedule and leave no settings.
		for (int id : new int[]{list.getWidgetId(), image.getWidgetId(), orphan.getWidgetId(), 999}) {
			clearStartedServices();
			app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
					.setComponent(new ComponentName(app, MetaWidgetProvider_4x1.class)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
			// sendBroadcast is delivered on the main looper, so idling it runs the provider's
			// delete handling.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(MetaWidgetUpdateService.ACTION_CONFIG_CHANGED, shadowOf(app).getNextStartedService().getAction());
			assertNull(DataStore.getInstance().widgetSettingsCache.getByWidgetId(id));
		}
		assertEquals(0, rowCount(le));
		assertNull(DataStore.getInstance().parceableEntityCache.getById(le.getModel()._id));
		assertNull(DataStore.getInstance().parceableEntityCache.getById(ie.getModel()._id));
		assertFalse(picture.exists() || rotated.exists());
	}
}
