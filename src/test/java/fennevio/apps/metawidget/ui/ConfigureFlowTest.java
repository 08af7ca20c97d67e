/*
 * Runs the configure flow the way a user would: open the browser for a widget, load a local page,
 * turn Spot on, tap an element, add it and confirm a config screen. The page callbacks, the page
 * script's clicks and the activity results are fed in by hand through shadows, and the main looper
 * is idled after each step. pick keeps the config intent for ok, which returns the result to the
 * configure screen and reads back the stored widget settings. Other tests rebuild a stored widget
 * to check reconfiguration, repair with a session cookie, the shared user agent and a page that
 * fails to load.
 */
package fennevio.apps.metawidget.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.database.sqlite.SQLiteDatabase;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import fennevio.apps.metawidget.R;
import fennevio.apps.metawidget.TestSupport;
import fennevio.apps.metawidget.db.DataStore;
import fennevio.apps.metawidget.db.entity.ContentType;
import fennevio.apps.metawidget.db.entity.ParceableEntity;
import fennevio.apps.metawidget.db.entity.WidgetSettingsEntity;
import fennevio.apps.metawidget.db.raw.RawParceableObject;
import fennevio.apps.metawidget.db.raw.RawTextEntity;
import fennevio.apps.metawidget.render.view.ImageEntityWidget;
import fennevio.apps.metawidget.services.MetaWidgetService;
import fennevio.apps.metawidget.ui.config.BaseWidgetConfigActivity;
import fennevio.apps.metawidget.ui.controls.CoolButton;
import fennevio.apps.metawidget.utils.AppConfig;
import fennevio.apps.metawidget.utils.JSWebDispatcher;
import tiny.lib.sorm.EntityList;
import tiny.lib.sorm.SormDatabase;
import tiny.lib.ui.UiResources;
import tiny.lib.ui.preference.RegexPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The configure flow as the user runs it, and a failing page. */
@RunWith(RobolectricTestRunner.class)
public class ConfigureFlowTest {
	/**
	 * Three span.price matches: "12 EUR", a blank one and "30 EUR". Index 2 is "30 EUR".
	 */
	private static final String PAGE = "<html><body><div class=\"list\"><span class=\"price\">12 EUR</span>"
			+ "<span class=\"price\"> </span><span class=\"price\">30 EUR</span></div></body></html>";

	private final Application app = RuntimeEnvironment.getApplication();
	private TestSupport.PageServer server;
	private WidgetConfigActivity screen;
	private ShadowWebView web;
	private Intent configIntent;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		server = new TestSupport.PageServer().page("/dir/p.html", PAGE);
	}

	@After
	public void tearDown() {
		server.close();
	}

	/** Opens the configure screen for a new widget, browses to url and turns Spot on. */
	private void openAndSpot(int widgetId, String url) throws Exception {
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClass(app, WidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		screen = Robolectric.buildActivity(WidgetConfigActivity.class, configure).setup().get();
		WebView view = screen.findViewById(R.id.browser_view);
		// The shadow is kept in a field for the css tap helper, which reads the loaded Spot page
		// and its script interface from it.
		web = shadowOf(view);
		((TextView) screen.findViewById(R.id.url_address)).setText(url);
		tap(R.id.btn_go);
		assertEquals(url, web.getLastLoadedUrl());
		// No real load happens, so the start and finish callbacks are called by hand before Spot
		// can be turned on.
		web.getWebViewClient().onPageStarted(view, url, null);
		web.getWebViewClient().onPageFinished(view, url);
		shadowOf(Looper.getMainLooper()).idle();
		tap(R.id.btn_spot);
	}

	/** Taps a footer or URL-bar button (its image takes the touch). */
	private void tap(int button) {
		((ViewGroup) screen.findViewById(button)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the numbered page, then taps the element matching css as the page script would. */
	private JSWebDispatcher tap(String css) throws Exception {
		// Waits until the Spot page has been loaded as data with a base URL.
		TestSupport.waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
		// Takes the first element matching css and keeps only the digits of its onclick attribute,
		// which is the number passed to the dispatcher.
		String pos = Jsoup.parse(web.getLastLoadDataWithBaseURL().data).selectFirst(css).attr("onclick").replaceAll("\\D", "");
		JSWebDispatcher dispatcher = (JSWebDispatcher) web.getJavascriptInterface("jsWebDispatcher");
		dispatcher.performClick(pos);
		shadowOf(Looper.getMainLooper()).idle();
		return dispatcher;
	}

	/** Picks a row of the Add list and returns the config screen it opens. */
	private <T extends Activity> T pick(Class<T> cls, int position) throws Exception {
		ListView results = screen.findViewById(R.id.results_view);
		// Clicks the row using a freshly built row view, since the list is not laid out.
		results.performItemClick(results.getAdapter().getView(position, null, results), position, 0);
		ShadowActivity shadow = shadowOf(screen);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// Polls for started activities and keeps the first one with request code 65281. Entries
		// with other codes are taken from the queue and dropped.
		TestSupport.waitFor(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null && started[0].requestCode == 65281);
		assertEquals(cls.getName(), started[0].intent.getComponent().getClassName());
		// Kept so that ok can hand the config result back under the same intent.
		configIntent = started[0].intent;
		return Robolectric.buildActivity(cls, configIntent).setup().get();
	}

	/** Presses OK on the config screen and hands its result to the configure screen. */
	private WidgetSettingsEntity ok(Activity config, int widgetId) {
		config.findViewById(R.id.okButton).performClick();
		ShadowActivity result = shadowOf(config);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		// The config result is returned to the configure screen, which must then finish with OK
		// and the widget id.
		shadowOf(screen).receiveResult(configIntent, Activity.RESULT_OK, result.getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(screen.isFinishing());
		Intent update;
		while (!MetaWidgetService.ACTION_UPDATE_WIDGET.equals((update = shadowOf(app).getNextStartedService()).getAction())) ;
		assertEquals(String.valueOf(widgetId), update.getDataString());
		return DataStore.getInstance().widgetSettingsCache.getByWidgetId(widgetId);
	}

	@SuppressWarnings("deprecation")
	private static <T> T pref(Activity a, int key) {
		// The result is cast to whatever type the caller assigns it to.
		return (T) ((PreferenceActivity) a).findPreference(a.getString(key));
	}

	@Test
	public void textWidget() throws Exception {
		// The query's + and %20 must survive unchanged into the stored URL.
		openAndSpot(7, server.url("/dir/p.html?q=a+b%20c"));
		tap("div.list");
		CoolButton add = screen.findViewById(R.id.btn_add);
		assertEquals(View.VISIBLE, add.getVisibility());
		// Showing the button again while the hide is still running must start a new animation
		// instead of keeping the hiding one.
		add.animateVisibility(false);
		Animation hiding = add.getChildAt(0).getAnimation();
		add.animateVisibility(true); // while the hide still runs
		assertNotSame(hiding, add.getChildAt(0).getAnimation());
		tap(R.id.btn_down);
		// The down button moves the selection through a script call instead of loading a page.
		assertEquals("javascript:metaWidgetDispatcher.goChild(1)", web.getLastLoadedUrl());
		web.pushEntryToHistory("about:blank"); // the host's URL of the Spot page (no history URL); a script call keeps it
		tap("span.price");
		assertEquals(AppConfig.getUserAgent(), server.userAgents.get("/dir/p.html"));
		// The Spot page is fetched with the app's agent and loaded with the server root as its
		// base URL.
		assertEquals(server.url(""), web.getLastLoadDataWithBaseURL().baseUrl);
		tap(R.id.btn_add);
		ListView results = screen.findViewById(R.id.results_view);
		// One leading row plus the three span.price matches.
		assertEquals(1 + 3, results.getAdapter().getCount());

		// Row 3 minus the leading row is match index 2, so the path is div.list span.price with
		// index "2", which is "30 EUR".
		TextEntityConfigActivity config = pick(TextEntityConfigActivity.class, 3);
		assertEquals("div.list span.price", ((EditTextPreference) pref(config, R.string.cfg_virt_entity_css_path)).getText());
		assertEquals("2", ((EditTextPreference) pref(config, R.string.cfg_virt_entity_css_idx)).getText());
		RawParceableObject entity = DataStore.getInstance().parceableEntityCache.getById(configIntent.getIntExtra("object_id", -1)).getModel();
		assertEquals("30 EUR", entity.cachedValue);
		assertEquals(server.url("/dir/p.html?q=a+b%20c"), entity.url);
		// Changing the index to 0 refetches the cached value as "12 EUR".
		edit(config, R.string.cfg_virt_entity_css_idx, "0");
		TestSupport.waitFor(() -> "12 EUR".equals(entity.cachedValue));
		((EditTextPreference) pref(config, R.string.cfg_virt_widget_title)).setText("Price");
		((RegexPreference) pref(config, R.string.cfg_virt_entity_formatting_regexp)).setPattern("\\d+");
		// Parameter 2 holds the title, 12 the formatting pattern and 1 the entity id.
		WidgetSettingsEntity ws = ok(config, 7);
		assertEquals("Price", ws.getParam(2));
		assertEquals("\\d+", ws.getParam(12));
		assertEquals(entity._id, ws.getParam(1, -1));
		assertEquals(ContentType.Text.ordinal(), entity.type);
		assertEquals(ContentType.Text.ordinal(), ws.getType());
		assertEquals(0, entity.cssIdx);
	}

	@Test
	public void listWidget() throws Exception {
		openAndSpot(8, server.url("/dir/p.html"));
		tap("span.price");
		tap(R.id.btn_add);
		ListView results = screen.findViewById(R.id.results_view);
		// Row 0 of a list result is the use-all-list choice.
		assertEquals(app.getString(R.string.use_all_list), ((TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.text)).getText().toString());
		// a pick whose progress dialog is cancelled opens nothing; its task waits for the database the test holds
		synchronized (SormDatabase.class) {
			// The dialog shown before the click is kept, so a new progress dialog can be told
			// apart.
			Dialog before = ShadowDialog.getLatestDialog();
			results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
			TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
			ShadowDialog.getLatestDialog().cancel();
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListEntityConfigActivity config = pick(ListEntityConfigActivity.class, 0);
		// Only the second pick started an activity, so the cancelled one opened nothing.
		assertNull(shadowOf(screen).getNextStartedActivityForResult());
		WidgetSettingsEntity ws = ok(config, 8);
		ParceableEntity entity = DataStore.getInstance().parceableEntityCache.getById(ws.getParam(1, -1));
		assertEquals(ContentType.List.ordinal(), entity.getModel().type);
		// The stored rows, read in ascending order, are two of the three matches. The list is
		// closed after reading.
		EntityList<RawTextEntity> rows = DataStore.getInstance().textEntityCache.listFor(entity, RawParceableObject.ORDER_ASC);
		assertEquals(2, rows.size());
		assertEquals("30 EUR", rows.get(1).entityData);
		rows.close();
	}

	@Test
	public void imageWidget() throws Exception {
		// A blank 40×20 PNG is served for the second image.
		BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		server.pages.put("/dir/img/b.png", png.toByteArray());
		// The first image points at port 1 on loopback, and the second is relative, so it resolves
		// to /dir/img/b.png on the server.
		server.page("/dir/g.html", "<html><body><p><img src=\"http://127.0.0.1:1/a.png\"><img src=\"img/b.png\"></p></body></html>");
		openAndSpot(9, server.url("/dir/g.html"));
		tap("img");
		tap(R.id.btn_add);
		ListView results = screen.findViewById(R.id.results_view);
		TestSupport.waitFor(() -> results.getAdapter() != null);
		assertEquals(1, results.getAdapter().getCount());
		ImageEntityConfigActivity config = pick(ImageEntityConfigActivity.class, 0);
		WidgetSettingsEntity ws = ok(config, 9);
		ParceableEntity entity = DataStore.getInstance().parceableEntityCache.getById(ws.getParam(1, -1));
		assertEquals(ContentType.Image.ordinal(), entity.getModel().type);
		// Index 1 is the second img, the served one.
		assertEquals(1, entity.getModel().cssIdx);
		File file = new File(ImageEntityWidget.getBitmapFilePath(entity));
		// The bitmap file is written in the background, so the test waits for it.
		TestSupport.waitFor(file::exists);
		assertTrue(ImageEntityWidget.isValidImage(file));
	}

	/** A stored text widget for widgetId showing span.price number 0 of the page. */
	private ParceableEntity storedWidget(int widgetId) {
		// Builds the entity and widget settings directly. Agent index 2 lets repair and the
		// fetches be checked for using the entity's agent.
		ParceableEntity entity = DataStore.getInstance().parceableEntityCache.create();
		entity.getModel().url = server.url("/dir/p.html");
		entity.getModel().cssPath = "span.price";
		entity.getModel().type = ContentType.Text.ordinal();
		entity.getModel().userAgentIdx = 2;
		entity.getModel().save();
		WidgetSettingsEntity ws = DataStore.getInstance().widgetSettingsCache.create();
		ws.setWidgetId(widgetId);
		ws.setType(ContentType.Text.ordinal());
		ws.setParam(1, entity.getModel()._id);
		ws.setParam(2, "Old");
		ws.save();
		// The entity is read back through the cache, so later checks see the cached model.
		return DataStore.getInstance().parceableEntityCache.getById(entity.getModel()._id);
	}

	/** Opens the config screen as the service does for a stored widget. */
	private TextEntityConfigActivity reconfigure(int widgetId) {
		Intent configure = MetaWidgetService.createWidgetActionIntent(MetaWidgetService.ACTION_CONFIGURE_WIDGET, widgetId);
		// The service runs one start command, which opens the config screen marked as a
		// reconfigure.
		Robolectric.buildService(MetaWidgetService.class, configure).create().startCommand(0, 1);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertTrue(open.getBooleanExtra("reconfigure", false));
		return Robolectric.buildActivity(TextEntityConfigActivity.class, open).setup().get();
	}

	/** The user edits a text field of the config screen as its dialog would. */
	private static void edit(Activity a, int key, String value) {
		EditTextPreference p = pref(a, key);
		// As the dialog does, the text is stored only when the change listener accepts the value.
		if (p.getOnPreferenceChangeListener().onPreferenceChange(p, value)) p.setText(value);
		// Advances the main looper 600 ms, so work the change posted with a delay of up to that
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** The regex editor's preview, as its dialog shows it. */
	private static String preview(Activity a) {
		RegexPreference regex = pref(a, R.string.cfg_virt_entity_formatting_regexp);
		regex.performClick(((PreferenceActivity) a).getPreferenceScreen());
		// Opens the regex dialog to read its preview, then closes it.
		String text = ((TextView) regex.getDialog().findViewById(UiResources.IdRes.preview_text)).getText().toString();
		regex.getDialog().dismiss();
		return text;
	}

	@Test
	public void reconfigureStoredWidget() throws Exception {
		ParceableEntity entity = storedWidget(11);
		TextEntityConfigActivity config = reconfigure(11);
		assertEquals("Old", ((EditTextPreference) pref(config, R.string.cfg_virt_widget_title)).getText());
		assertEquals("0", ((EditTextPreference) pref(config, R.string.cfg_virt_entity_css_idx)).getText());
		edit(config, R.string.cfg_virt_entity_css_idx, "2");
		// Index 2 of span.price previews as "30 EUR".
		TestSupport.waitFor(() -> "30 EUR".equals(preview(config)));
		edit(config, R.string.cfg_virt_entity_css_path, "div.list");
		// div.list has one match, so with the index still at 2 the cached value becomes empty.
		TestSupport.waitFor(() -> "".equals(entity.getModel().cachedValue));
		edit(config, R.string.cfg_virt_entity_css_idx, "0");
		// Index 0 of div.list is the whole list, whose text includes "12 EUR".
		TestSupport.waitFor(() -> entity.getModel().cachedValue != null && entity.getModel().cachedValue.contains("12 EUR"));
		config.findViewById(R.id.okButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		Intent redraw = shadowOf(app).getNextStartedService();
		// OK on a reconfigure asks for the widget to be redrawn by id instead of finishing a
		// configure screen.
		assertEquals(MetaWidgetService.ACTION_UPDATE_WIDGETS, redraw.getAction());
		assertEquals(11, redraw.getIntArrayExtra("EXTRA_APP_WIDGET_IDS")[0]);
		assertEquals("div.list", entity.getModel().cssPath);
	}

	@Test
	public void repair() throws Exception {
		ParceableEntity entity = storedWidget(12);
		TextEntityConfigActivity config = reconfigure(12);
		// The repair preference opens the repair browser for a result, at the entity's URL and
		// with its agent.
		Preference repair = pref(config, R.string.cfg_virt_repair_widget);
		assertTrue(config.onPreferenceClick(repair));
		ShadowActivity.IntentForResult started = shadowOf(config).getNextStartedActivityForResult();
		assertEquals(65281, started.requestCode);
		RepairWidgetBrowserActivity browser = Robolectric.buildActivity(RepairWidgetBrowserActivity.class, started.intent).setup().get();
		WebView view = browser.findViewById(R.id.browser_view);
		assertEquals(entity.getModel().url, shadowOf(view).getLastLoadedUrl());
		assertEquals(AppConfig.getUserAgentByIndex(2), view.getSettings().getUserAgentString());

		// The user logs in; the WebView keeps the session cookie in its cookie database.
		SQLiteDatabase cookies = SQLiteDatabase.openOrCreateDatabase(new File(app.getDir("webview", Context.MODE_PRIVATE), "Cookies"), null);
		cookies.execSQL("CREATE TABLE cookies (host_key TEXT, name TEXT, value TEXT)");
		cookies.execSQL("INSERT INTO cookies VALUES ('127.0.0.1', 'session', 'abc')");
		cookies.close();
		server.page("/dir/p.html", PAGE.replace("12 EUR", "15 EUR"));
		// Leaving the browser returns a cancel. The config screen then refetches with the stored
		// cookie and the entity's agent, and picks up the changed price.
		browser.onBackPressed();
		shadowOf(config).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		TestSupport.waitFor(() -> "15 EUR".equals(entity.getModel().cachedValue));
		assertEquals("session=abc", server.cookies.get("/dir/p.html"));
		assertEquals(AppConfig.getUserAgentByIndex(2), server.userAgents.get("/dir/p.html"));
	}

	@Test
	public void userAgentChosenInTheBrowserIsKeptForTheNextScreenAndItsFetch() throws Exception {
		openAndSpot(13, server.url("/dir/p.html"));
		tap(R.id.btn_ua);
		// The desktop item sets agent index 2, which the next configure screen and its Spot fetch
		// must both use.
		screen.onItemSelected(new RoboMenuItem(R.id.menu_ua_desktop));
		screen.finish();
		openAndSpot(14, server.url("/dir/p.html"));
		assertEquals(app.getResources().getStringArray(R.array.user_agents)[2], ((WebView) screen.findViewById(R.id.browser_view)).getSettings().getUserAgentString());
		tap("span.price");
		assertEquals(app.getResources().getStringArray(R.array.user_agents)[2], server.userAgents.get("/dir/p.html"));
		// The global agent index is set back to 0 after the checks.
		AppConfig.setUserAgentIndex(0);
	}

	@Test
	public void aPageThatFailsToLoadShowsTheErrorAndKeepsTheStoredValues() throws Exception {
		ParceableEntity entity = storedWidget(15);
		String url = entity.getModel().url;
		TextEntityConfigActivity config = reconfigure(15);
		// Port 1 on loopback gives a page that fails to load.
		edit(config, R.string.cfg_virt_entity_url, "http://127.0.0.1:1/gone.html");
		// The load shows a progress dialog first, then the error.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& app.getString(R.string.msg_error_loading_page).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The failed URL is stored neither on the entity nor in the field.
		assertEquals(url, entity.getModel().url);
		assertEquals(url, ((EditTextPreference) pref(config, R.string.cfg_virt_entity_url)).getText());
		// An empty index still fetches the first match, "12 EUR".
		edit(config, R.string.cfg_virt_entity_css_idx, "");
		TestSupport.waitFor(() -> "12 EUR".equals(entity.getModel().cachedValue));
		config.findViewById(R.id.cancelButton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
		assertEquals(url, entity.getModel().url);

		// A config screen for an entity that no longer exists says so and closes on OK.
		Activity orphan = Robolectric.buildActivity(TextEntityConfigActivity.class,
				BaseWidgetConfigActivity.createIntent(TextEntityConfigActivity.class, 999, 15)).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.msg_error_unknown), shadowOf(dialog).getMessage().toString());
		// OK on the error dialog finishes the screen with a cancel result.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(orphan.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(orphan).getResultCode());
	}
}
