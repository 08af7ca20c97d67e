/*
 * Drives the real update path for each widget type. A test places a 4x1 widget, stores an entity
 * and settings as the config screens would, and runs MetaWidgetService with an update intent. It
 * then polls the view held by the shadow widget manager until the worker threads have drawn it.
 * The test rewrites the PageServer page between updates to check that the widget follows the page
 * and falls back when the element is gone.
 */
package fennevio.apps.metawidget.render;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.view.Gravity;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import fennevio.apps.metawidget.R;
import fennevio.apps.metawidget.TestSupport;
import fennevio.apps.metawidget.db.DataStore;
import fennevio.apps.metawidget.db.entity.ParceableEntity;
import fennevio.apps.metawidget.db.entity.WidgetSettingsEntity;
import fennevio.apps.metawidget.render.view.ImageEntityWidget;
import fennevio.apps.metawidget.services.MetaWidgetProvider_4x1;
import fennevio.apps.metawidget.services.MetaWidgetRemoteListService;
import fennevio.apps.metawidget.services.MetaWidgetService;

import static fennevio.apps.metawidget.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Text, list and image widgets draw what the configure flow stored. */
@RunWith(RobolectricTestRunner.class)
public class WidgetDrawTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
	}

	/** A widget placed on the home screen; the start-up requests it sends are dropped. */
	public static int place() {
		Application app = RuntimeEnvironment.getApplication();
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MetaWidgetProvider_4x1.class, R.layout.widget_initial_layout);
		// Placing a widget makes the provider ask for updates; clearing them keeps them from being
		// mistaken for the requests a test sends later.
		shadowOf(app).clearStartedServices();
		return id;
	}

	/** Stores an entity and the widget's settings as the config screens do; gives the settings the services use. */
	public static WidgetSettingsEntity widget(int id, int type, String url, String path, int idx, long interval) {
		ParceableEntity e = DataStore.getInstance().parceableEntityCache.create();
		e.getModel().url = url;
		e.getModel().cssPath = path;
		e.getModel().cssIdx = idx;
		e.getModel().type = type;
		e.getModel().save();
		WidgetSettingsEntity ws = DataStore.getInstance().widgetSettingsCache.create();
		ws.setWidgetId(id);
		ws.setType(type);
		ws.setParam(1, e.getModel()._id);
		ws.setUpdateInterval(interval);
		ws.save();
		// Returns the settings as the cache gives them for this widget id, not ws itself.
		return DataStore.getInstance().widgetSettingsCache.getByWidgetId(id);
	}

	/** Runs the service the intent names, as Android would. */
	public static void start(Intent i) throws Exception {
		// Only explicit intents work here: the class comes from the intent's component, and an
		// intent without one fails with a NullPointerException.
		Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Service.class), i).create().startCommand(0, 1);
	}

	/** The next request the app sends with that action (others are dropped), waiting up to 20 s. */
	public static Intent next(String action) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Requests with other actions are consumed and lost; an empty queue is polled every 5 ms
		// until the 20 s deadline.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
			Intent i = shadowOf(app).getNextStartedService();
			if (i == null) Thread.sleep(5);
			else if (action.equals(i.getAction())) return i;
		}
		throw new AssertionError("no " + action);
	}

	public static View view(int id) {
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id);
	}

	public static String text(int id, int viewId) {
		View v = view(id).findViewById(viewId);
		// Gives null when the view is missing or is not a TextView, so a waitFor condition stays
		// false instead of throwing.
		return v instanceof TextView ? ((TextView) v).getText().toString() : null;
	}

	@Test
	public void textWidgetShowsTheElementWithItsSettings() throws Exception {
		try (TestSupport.PageServer s = new TestSupport.PageServer().page("/p.html", "<body><div class='n'>Price: <b>42</b> EUR</div></body>")) {
			int id = place();
			// Selector div.n with index 0 picks the first matching div, whose text is "Price: 42
			// EUR".
			WidgetSettingsEntity ws = widget(id, 0, s.url("/p.html"), "div.n", 0, 0);
			ws.setParam(2, "Title");
			ws.setParam(3, 14);
			ws.setParam(4, 0xFF00FF00);
			ws.setParam(5, 20);
			ws.setParam(6, 0xFFFF0000);
			ws.setParam(8, Gravity.BOTTOM | Gravity.RIGHT);
			// With this pattern the test expects only the digits of the element, "42", to be
			// shown.
			ws.setParam(12, "\\d+");
			ws.setParam(13, "");
			// When the element later holds no digits, the test expects this text instead.
			ws.setParam(15, "sold out");
			ws.save();
			start(MetaWidgetService.createWidgetActionIntent(MetaWidgetService.ACTION_UPDATE_WIDGET, id));
			// The update runs on the service's worker threads, so the test polls until the drawn
			// text changes instead of checking at once.
			waitFor(() -> "42".equals(text(id, R.id.widget_text)));
			TextView title = view(id).findViewById(R.id.widget_title), text = view(id).findViewById(R.id.widget_text);
			assertEquals("Title", title.getText().toString());
			assertEquals(0xFFFF0000, title.getCurrentTextColor());
			assertEquals(20f, title.getTextSize(), 0.01);
			assertEquals(0xFF00FF00, text.getCurrentTextColor());
			assertEquals(14f, text.getTextSize(), 0.01);
			// The stored gravity BOTTOM|RIGHT is expected to be split: the vertical part goes on
			// the layout, the horizontal part becomes an opposite-alignment span on the text.
			assertEquals(Gravity.BOTTOM, ((LinearLayout) view(id).findViewById(R.id.widget_text_view)).getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
			assertEquals(Layout.Alignment.ALIGN_OPPOSITE, ((Spanned) text.getText()).getSpans(0, 2, AlignmentSpan.class)[0].getAlignment());

			s.page("/p.html", "<body><div class='n'>none left</div></body>");
			start(MetaWidgetService.createWidgetActionIntent(MetaWidgetService.ACTION_UPDATE_WIDGET, id));
			waitFor(() -> "sold out".equals(text(id, R.id.widget_text)));
		}
	}

	/**
	 * Inflates every row the factory gives, in order, and joins their texts with ';', so one
	 * string compare checks both count and order.
	 */
	private static String rows(RemoteViewsService.RemoteViewsFactory f) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < f.getCount(); i++)
			b.append(((TextView) f.getViewAt(i).apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.widget_text)).getText()).append(';');
		return b.toString();
	}

	@Test
	public void listWidgetServesOneRowPerElementInOrderAndReloadsThem() throws Exception {
		try (TestSupport.PageServer s = new TestSupport.PageServer().page("/p.html", "<body><ul><li>a</li><li> </li><li>b</li><li>c</li></ul></body>")) {
			int id = place();
			WidgetSettingsEntity ws = widget(id, 1, s.url("/p.html"), "li", 0, 0);
			// With param 15 set to 1, the test expects the rows in reverse page order with the
			// blank item left out: a, blank, b, c becomes c;b;a.
			ws.setParam(15, 1);
			ws.save();
			start(MetaWidgetService.createWidgetActionIntent(MetaWidgetService.ACTION_UPDATE_WIDGET, id));
			RemoteViewsService.RemoteViewsFactory f = Robolectric.buildService(MetaWidgetRemoteListService.class).create().get()
					.onGetViewFactory(MetaWidgetRemoteListService.getStartIntent(id));
			// The factory is asked to load again on every poll because the worker may not have
			// finished the update when the factory is first created.
			waitFor(() -> { f.onCreate(); return "c;b;a;".equals(rows(f)); });
			waitFor(() -> view(id).findViewById(R.id.widget_list) instanceof ListView);

			s.page("/p.html", "<body><ul><li>x</li><li>y</li></ul></body>");
			start(MetaWidgetService.createWidgetActionIntent(MetaWidgetService.ACTION_UPDATE_WIDGET, id));
			// After the page changes, the test calls onDataSetChanged, as the host does on a
			// data-changed notification, and expects the two new rows, again reversed.
			waitFor(() -> { f.onDataSetChanged(); return "y;x;".equals(rows(f)); });

			// the elements are gone: parser status and the error view
			s.page("/p.html", "<body><p>moved</p></body>");
			start(MetaWidgetService.createWidgetActionIntent(MetaWidgetService.ACTION_UPDATE_WIDGET, id));
			waitFor(() -> view(id).findViewById(R.id.widget_error_view).getVisibility() == View.VISIBLE);
			assertEquals(2, DataStore.getInstance().widgetSettingsCache.getByWidgetId(id).getLastUpdateStatus());
		}
	}

	@Test
	public void imageWidgetShowsTheRescaledRotatedCopy() throws Exception {
		// A blank 640x60 PNG served as b.png, the second img on the page, which index 1 picks;
		// a.png is never served.
		Bitmap bm = Bitmap.createBitmap(640, 60, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, png);
		try (TestSupport.PageServer s = new TestSupport.PageServer().page("/d/p.html", "<body><img src='a.png'><img src='b.png'></body>")) {
			s.pages.put("/d/b.png", png.toByteArray());
			int id = place();
			WidgetSettingsEntity ws = widget(id, 2, s.url("/d/p.html"), "img", 1, 0);
			ws.setParam(12, false);
			ws.setParam(13, "90");
			ws.save();
			String path = ImageEntityWidget.getBitmapFilePath(DataStore.getInstance().parceableEntityCache.getById(ws.getInt(1, -1)));
			// A stale copy for another angle, which the update is expected to delete.
			new File(path + "_R180").createNewFile();
			start(MetaWidgetService.createWidgetActionIntent(MetaWidgetService.ACTION_UPDATE_WIDGET, id));
			File rotated = new File(path + "_R90");
			// The drawn image must point at the _R90 file, read through ImageView's private mUri
			// field.
			waitFor(() -> view(id).findViewById(R.id.widget_image) != null && Uri.fromFile(rotated).equals(ReflectionHelpers.getField(view(id).findViewById(R.id.widget_image), "mUri")));
			Bitmap shown = BitmapFactory.decodeFile(rotated.getPath());
			// 640x60 ends up 30x320: the test expects it halved to 320x30 and then turned 90
			// degrees, which swaps width and height.
			assertEquals(30, shown.getWidth());
			assertEquals(320, shown.getHeight());
			assertFalse(new File(path + "_R180").exists());
			assertEquals(ImageView.ScaleType.FIT_CENTER, ((ImageView) view(id).findViewById(R.id.widget_image)).getScaleType());

			// an image that comes back empty is tried again, four times in all
			try (ServerSocket bad = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
				AtomicInteger tries = new AtomicInteger();
				// A bare socket server that reads each request up to its blank line, answers 200
				// with an empty body and counts the connection; closing the socket ends the thread
				// through the IOException.
				new Thread(() -> { try { while (true) try (java.net.Socket c = bad.accept()) {
					java.io.BufferedReader request = new java.io.BufferedReader(new java.io.InputStreamReader(c.getInputStream()));
					for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) ;
					c.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
					tries.incrementAndGet();
				} } catch (IOException e) { } }).start();
				s.page("/d/p.html", "<body><img src='a.png'><img src='http://127.0.0.1:" + bad.getLocalPort() + "/x.png'></body>");
				start(MetaWidgetService.createWidgetActionIntent(MetaWidgetService.ACTION_UPDATE_WIDGET, id));
				waitFor(() -> tries.get() >= 4);
				// The pause lets a fifth attempt arrive, if there is one, before the count is
				// checked.
				Thread.sleep(500);
				assertEquals(4, tries.get());
			}
		}
	}
}
