/*
 * Resets process-wide state between Robolectric tests and gives them a local HTTP server.
 * freshProcess first waits out the two worker threads through settle. It then clears the database
 * singleton and its migration flag by reflection and installs a new DataStore built through its
 * private constructor. waitFor polls a condition while running the main looper, and PageServer
 * answers from a map the test can change while the app is fetching.
 */
package fennevio.apps.metawidget;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fennevio.apps.metawidget.db.DataStore;
import tiny.lib.misc.util.HandlerProvider;
import tiny.lib.sorm.SormDatabase;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: forgets the process-wide singletons that Robolectric keeps between tests (the
 * database and the entity caches), and serves pages from 127.0.0.1.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Call first in @Before: every test starts with a new application and an empty database, once
	 * the services' worker threads have finished what an earlier test left them.
	 */
	public static void freshProcess() throws Exception {
		// Workers still busy with an earlier test could otherwise write into the database that is
		// about to be replaced.
		settle();
		set(SormDatabase.class, "instance", null);
		set(SormDatabase.class, "migrated", false);
		Constructor<DataStore> c = DataStore.class.getDeclaredConstructor();
		c.setAccessible(true);
		set(DataStore.class, "instance", c.newInstance());
	}

	/** Waits until the services' worker threads are idle (twice each: work they queue while busy). */
	public static void settle() throws Exception {
		for (int i = 0; i < 4; i++) {
			CountDownLatch done = new CountDownLatch(1);
			// Even passes go to MetaWidgetService and odd ones to MetaWidgetServiceDraw, so each
			// worker is passed twice; the latch falls only when the empty message is handled.
			HandlerProvider.createHandler(i % 2 == 0 ? "MetaWidgetService" : "MetaWidgetServiceDraw", m -> { done.countDown(); return true; }).sendEmptyMessage(0);
			if (!done.await(60, TimeUnit.SECONDS)) throw new IllegalStateException("worker busy");
		}
	}

	/** Runs the main looper until done holds, as the app's threads post their results to it; fails after 20 s. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// The condition is checked before each pass, so one that already holds returns without
		// idling the looper; an exception from it reaches the test.
		for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(5)) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
		}
	}

	private static void set(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		// The null receiver means only static fields can be set this way.
		f.set(null, value);
	}

	/** A web server on 127.0.0.1 whose pages the test sets and changes; unknown paths give 404. */
	public static class PageServer implements AutoCloseable {
		public final Map<String, byte[]> pages = new ConcurrentHashMap<>();
		public final Map<String, String> userAgents = new ConcurrentHashMap<>();
		public final Map<String, String> cookies = new ConcurrentHashMap<>();
		private final HttpServer server;

		public PageServer() throws IOException {
			// Port 0 lets the system pick a free port, which url reads back.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", ex -> {
				String path = ex.getRequestURI().getPath();
				// Each request overwrites the header values last recorded for its path; a missing
				// header is stored as the string "null".
				userAgents.put(path, String.valueOf(ex.getRequestHeaders().getFirst("User-Agent")));
				cookies.put(path, String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
				byte[] body = pages.get(path);
				ex.getResponseHeaders().add("Content-Type", path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8");
				// A length of -1 sends the 404 with no body.
				ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
				ex.close();
			});
			server.start();
		}

		public PageServer page(String path, String html) {
			pages.put(path, html.getBytes(StandardCharsets.UTF_8));
			return this;
		}

		public String url(String path) {
			return "http://127.0.0.1:" + server.getAddress().getPort() + path;
		}

		@Override
		public void close() {
			server.stop(0);
		}
	}
}
