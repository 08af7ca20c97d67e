/*
 * Starts the application under Robolectric and checks that it installs its database config and log
 * levels. It then follows a newly placed 4x1 widget. Placing it makes the app request a bulk
 * update from MetaWidgetService, and running that request with no stored settings draws the
 * initial layout. The configure intent Android would send opens WidgetConfigActivity with its
 * address bar, buttons and browser view.
 */
package fennevio.apps.metawidget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import fennevio.apps.metawidget.db.DataStore;
import fennevio.apps.metawidget.db.MetawidgetDbConfig;
import fennevio.apps.metawidget.services.MetaWidgetProvider_4x1;
import fennevio.apps.metawidget.services.MetaWidgetService;
import fennevio.apps.metawidget.ui.WidgetConfigActivity;
import tiny.lib.log.Log2;
import tiny.lib.misc.AppContext;
import tiny.lib.sorm.DbConfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The application starts, a placed widget shows its initial layout, its configure screen opens. */
@RunWith(RobolectricTestRunner.class)
public class MetaWidgetStartTest {

	@Before
	public void setUp() throws Exception {
		// Without this, the database and caches left by another test in the same JVM could still
		// hold settings for this widget id, and the null check below could fail.
		TestSupport.freshProcess();
	}

	@Test
	public void appStartsAndANewWidgetDrawsItsInitialLayoutAndOpensItsConfigureScreen() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MetaWidget);
		assertTrue(AppContext.get(DbConfig.class) instanceof MetawidgetDbConfig);
		// Start-up is expected to put the log threshold between these two levels.
		assertFalse(Log2.isLoggable(Log2.DEBUG));
		assertTrue(Log2.isLoggable(Log2.INFO));

		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(MetaWidgetProvider_4x1.class, R.layout.widget_initial_layout);
		// Placing the widget is enough to start the service; the test takes that request off the
		// shadow's queue and runs it itself.
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(MetaWidgetService.ACTION_UPDATE_WIDGETS, update.getAction());
		assertArrayEquals(new int[]{id}, update.getIntArrayExtra("EXTRA_APP_WIDGET_IDS"));
		Robolectric.buildService(MetaWidgetService.class, update).create().startCommand(0, 1);
		// Nothing has been configured, so the update finds no settings for this id and the widget
		// keeps the initial layout, whose root text view shows the app name.
		assertNull(DataStore.getInstance().widgetSettingsCache.getByWidgetId(id));
		assertEquals(app.getString(R.string.app_name), ((TextView) widgets.getViewFor(id)).getText().toString());

		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClass(app, WidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		WidgetConfigActivity screen = Robolectric.buildActivity(WidgetConfigActivity.class, configure).setup().get();
		for (int view : new int[]{R.id.url_address, R.id.btn_go, R.id.btn_ua, R.id.btn_spot, R.id.browser_view})
			assertNotNull(screen.findViewById(view));
	}
}
