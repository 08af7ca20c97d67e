/*
 * Drives the configure and repair browsers, the help page and the storage permission request
 * through Robolectric shadows, with a local server for the pages. The browser tests load pages
 * through the buttons and the URL bar, start the page callbacks by hand, and poll the address
 * bar's adapter for the visit history. The user agent is shared through AppConfig for the
 * configure screen, while the repair browser takes it from its entity. The permission test denies
 * the permissions, feeds the result back to the activity and keeps the last request so that it can
 * tell whether a new request was made.
 */
package fennevio.apps.metawidget.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;


import fennevio.apps.metawidget.R;
import fennevio.apps.metawidget.TestSupport;
import fennevio.apps.metawidget.db.DataStore;
import fennevio.apps.metawidget.db.entity.ParceableEntity;
import fennevio.apps.metawidget.ui.config.BaseWidgetConfigActivity;
import fennevio.apps.metawidget.utils.AppConfig;
import tiny.lib.ui.widget.ExHelpActivity;
import tiny.lib.ui.widget.MenuItemButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing in the configure screens, the About page, the storage permission request. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	/**
	 * Both permissions are requested together, and answer checks that a request holds exactly this
	 * many.
	 */
	private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
	private Application app;
	private TestSupport.PageServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		app = RuntimeEnvironment.getApplication();
		// The permissions are granted by default so that the browsing tests open without a
		// request. The permission test denies them first.
		shadowOf(app).grantPermissions(STORAGE);
		server = new TestSupport.PageServer().page("/p1.html", "<p>1</p>").page("/p2.html", "<p>2</p>");
	}

	@After
	public void tearDown() {
		server.close();
	}

	private static boolean lists(AutoCompleteTextView bar, String... urls) {
		// Returns true only when the adapter holds exactly these entries in this order. A null
		// adapter or a different count fails at once. Callers poll it because the history fills in
		// later.
		ListAdapter a = bar.getAdapter();
		if (a == null || a.getCount() != urls.length) return false;
		for (int i = 0; i < urls.length; i++) if (!urls[i].equals(a.getItem(i))) return false;
		return true;
	}

	/** Opens the agent menu and picks the item at index; returns whether that item was marked before. */
	private boolean pickAgent(BrowserActivity screen, int currentIndex, int index) {
		tap(screen, R.id.btn_ua);
		// The popup's first child holds the menu items in agent-index order, so the indexes passed
		// in are agent indexes.
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0);
		// The check state is read before the click, while it still shows the current agent.
		boolean marked = ((MenuItemButton) items.getChildAt(currentIndex)).isChecked();
		items.getChildAt(index).performClick();
		// Runs the work the click posted to the main looper, such as the reload and the icon
		// change.
		shadowOf(Looper.getMainLooper()).idle();
		return marked;
	}

	/** Draws the view's animation to its end, as the host's frames would. */
	private static void drawAnimation(View view) {
		// Asks for the frame 5000 ms ahead, so any shorter animation reaches its end and its end
		// handling can set the final visibility.
		view.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis() + 5000, new Transformation());
	}

	/** Taps a CoolButton: its image takes the touch. */
	private static void tap(BrowserActivity screen, int id) {
		((ViewGroup) screen.findViewById(id)).getChildAt(0).performClick();
	}

	private static int icon(BrowserActivity screen) {
		ViewGroup ua = screen.findViewById(R.id.btn_ua);
		// The resource the button's image drawable was built from tells which agent icon is shown.
		return shadowOf(((ImageView) ua.getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void configureScreenBrowsesWithAgentOverlayHistoryAndAgentMenu() throws Exception {
		// Global agent index 2 is set before the screen opens. The WebView must use it, and the
		// button must show the desktop icon.
		AppConfig.setUserAgentIndex(2);
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, WidgetConfigActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		WidgetConfigActivity screen = Robolectric.buildActivity(WidgetConfigActivity.class, configure).setup().get();
		AutoCompleteTextView bar = screen.findViewById(R.id.url_address);
		WebView web = screen.findViewById(R.id.browser_view);
		View overlay = screen.findViewById(R.id.loading_browser);

		bar.setText(server.url("/p1.html"));
		tap(screen, R.id.btn_go);
		assertEquals(server.url("/p1.html"), shadowOf(web).getLastLoadedUrl());
		assertEquals(AppConfig.getUserAgentByIndex(2), web.getSettings().getUserAgentString());
		// No real load happens, so the page-start callback is called by hand, which shows the
		// loading overlay. A tap on the overlay hides it.
		shadowOf(web).getWebViewClient().onPageStarted(web, server.url("/p1.html"), null);
		drawAnimation(overlay);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		overlay.performClick();
		drawAnimation(overlay);
		assertEquals(View.GONE, overlay.getVisibility());
		TestSupport.waitFor(() -> lists(bar, server.url("/p1.html")));

		bar.setText(server.url("/p2.html"));
		// The keyboard's Go action loads the typed URL just as the Go button does.
		bar.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals(server.url("/p2.html"), shadowOf(web).getLastLoadedUrl());
		// The history is newest first, so p2 comes before p1.
		TestSupport.waitFor(() -> lists(bar, server.url("/p2.html"), server.url("/p1.html")));

		// the agent menu marks the current agent; another one reloads the page with it and changes the icon
		assertEquals(R.drawable.ic_btn_ua_desktop, icon(screen));
		// Item 2 is checked because it is the global agent. Choosing item 1 stores index 1,
		// reloads the current page with that agent and switches to the mobile icon.
		assertTrue(pickAgent(screen, 2, 1));
		assertEquals(1, AppConfig.getUserAgentIndex());
		assertEquals(AppConfig.getUserAgentByIndex(1), web.getSettings().getUserAgentString());
		assertEquals(server.url("/p2.html"), shadowOf(web).getLastLoadedUrl());
		assertEquals(R.drawable.ic_btn_ua_mobile, icon(screen));

		// the repair browser keeps the entity's agent, and offers the addresses visited before
		ParceableEntity entity = DataStore.getInstance().parceableEntityCache.create();
		entity.getModel().url = server.url("/p1.html");
		entity.getModel().userAgentIdx = 2;
		RepairWidgetBrowserActivity repair = Robolectric.buildActivity(RepairWidgetBrowserActivity.class,
				RepairWidgetBrowserActivity.createIntent(entity)).setup().get();
		WebView repairWeb = repair.findViewById(R.id.browser_view);
		assertEquals(AppConfig.getUserAgentByIndex(2), repairWeb.getSettings().getUserAgentString());
		// The repair browser checks the entity's agent (2). Choosing 0 there leaves the page's
		// agent at 2, the global index at 1 and the icon at desktop.
		assertTrue(pickAgent(repair, 2, 0));
		assertEquals(AppConfig.getUserAgentByIndex(2), repairWeb.getSettings().getUserAgentString());
		assertEquals(1, AppConfig.getUserAgentIndex());
		assertEquals(R.drawable.ic_btn_ua_desktop, icon(repair));
		AutoCompleteTextView repairBar = repair.findViewById(R.id.url_address);
		// The repair browser loaded p1 itself, so p1 is now the newest entry: p1, then p2.
		TestSupport.waitFor(() -> lists(repairBar, server.url("/p1.html"), server.url("/p2.html")));
	}

	@Test
	public void aboutOpensHelpAnchorLinksScrollAndAMissingPageShowsNotFound() throws Exception {
		ParceableEntity entity = DataStore.getInstance().parceableEntityCache.create();
		entity.getModel().url = server.url("/p1.html");
		entity.getModel().cssPath = "p";
		entity.getModel().save();
		TextEntityConfigActivity config = Robolectric.buildActivity(TextEntityConfigActivity.class,
				BaseWidgetConfigActivity.createIntent(TextEntityConfigActivity.class, entity.getModel()._id, 7)).setup().get();
		PreferenceScreen screen = config.getPreferenceScreen();
		// The About preference starts the help activity with a help scheme URI instead of opening
		// a page itself.
		screen.findPreference("cfg_virt_about").performClick(screen);
		Intent help = shadowOf(config).getNextStartedActivity();
		assertEquals(ExHelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("help://about", help.getDataString());

		ExHelpActivity page = Robolectric.buildActivity(ExHelpActivity.class, help).setup().get();
		WebView content = page.findViewById(tiny.lib.ui.R.id.content);
		// The loaded page carries a script that jumps to the anchor name the page asks for through
		// the anchorGetter interface.
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("goto_anchor(anchorGetter.getAnchorName())"));
		// A link to an anchor on the current help page is handled in place, so true is returned.
		// The anchor name is then kept for the script to read.
		assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "help://about#credits"));
		Object anchors = shadowOf(content).getJavascriptInterface("anchorGetter");
		// The method is looked up by reflection and made accessible so that it can be called from
		// here.
		java.lang.reflect.Method name = anchors.getClass().getDeclaredMethod("getAnchorName");
		name.setAccessible(true);
		assertEquals("credits", name.invoke(anchors));

		ExHelpActivity missing = Robolectric.buildActivity(ExHelpActivity.class, ExHelpActivity.createIntent(Uri.parse("help://noSuchPage"))).setup().get();
		assertTrue(shadowOf((WebView) missing.findViewById(tiny.lib.ui.R.id.content)).getLastLoadDataWithBaseURL().data.contains("<h2>Page not found</h2>"));
		// help:about has no host part, so no page name is found and the not-found page is shown.
		ExHelpActivity hostless = Robolectric.buildActivity(ExHelpActivity.class, ExHelpActivity.createIntent(Uri.parse("help:about"))).setup().get();
		assertTrue(shadowOf((WebView) hostless.findViewById(tiny.lib.ui.R.id.content)).getLastLoadDataWithBaseURL().data.contains("<h2>Page not found</h2>"));
	}

	/** Opens a browser with the storage permissions denied, answers its request with a denial; returns the failure dialog. */
	private AlertDialog openAndDeny() {
		shadowOf(app).denyPermissions(STORAGE);
		// A repair browser with no entity and id 0 is enough to trigger the permission request.
		browser = Robolectric.buildActivity(RepairWidgetBrowserActivity.class,
				BrowserActivity.createIntent(RepairWidgetBrowserActivity.class, null, 0)).setup().get();
		return answer(false);
	}

	/**
	 * Shared by openAndDeny, answer and the test. lastAsked keeps the previous request so that
	 * each answer can check that a new one was made.
	 */
	private RepairWidgetBrowserActivity browser;
	private ShadowActivity.PermissionsRequest lastAsked;

	private AlertDialog answer(boolean grant) {
		ShadowActivity.PermissionsRequest asked = shadowOf(browser).getLastRequestedPermission();
		// Every answer must follow a request that has not been answered yet.
		assertNotSame(lastAsked, asked);
		assertEquals(STORAGE.length, asked.requestedPermissions.length);
		lastAsked = asked;
		// Clearing the shadowed dialogs makes the return value only a dialog shown for this
		// answer, or null if none was.
		ShadowAlertDialog.reset();
		// The grant is applied before the result is delivered, so checks made while handling it
		// see the permissions.
		if (grant) shadowOf(app).grantPermissions(STORAGE);
		int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		// One result per requested permission, both the same.
		browser.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result, result});
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void browserAsksForStoragePermissionAndOffersRetryOnDenial() {
		AlertDialog failure = openAndDeny();
		assertTrue(failure.isShowing());
		assertEquals(app.getString(R.string.message_failed_obtain_permissions), shadowOf(failure).getMessage().toString());
		// Cancelling closes the dialog without asking again, so the last request stays the one
		// already answered.
		failure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(failure.isShowing());
		assertSame(lastAsked, shadowOf(browser).getLastRequestedPermission());

		failure = openAndDeny();
		// The positive button asks again. answer(true) then checks that the request is new, grants
		// it and expects no further dialog.
		failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(answer(true));
	}
}
