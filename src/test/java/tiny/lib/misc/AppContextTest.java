/*
 * Initialises BaseApplication with the Robolectric Application before each test, then exercises
 * AppContext and Log2. One test registers ContextGreeter for Greeter and checks that
 * AppContext.get builds it with the application context and hands back the same instance each
 * time. Another posts runnables and uses the main looper's shadow to run due work and move the
 * clock. The last sets Log2 to INFO and checks the lines Robolectric captured.
 */
package tiny.lib.misc;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tiny.lib.log.Log2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

	public interface Greeter {
		Context context();
	}

	/**
	 * Its only constructor takes a Context, which AppContext.get must supply when it creates the
	 * instance.
	 */
	static class ContextGreeter implements Greeter {
		private final Context context;

		ContextGreeter(Context context) {
			this.context = context;
		}

		public Context context() {
			return context;
		}
	}

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		BaseApplication.init(app);
	}

	@Test
	public void getBuildsOneInstanceOfTheRegisteredImplementationWithTheAppContext() {
		AppContext.registerImplementation(Greeter.class, ContextGreeter.class);
		Greeter greeter = AppContext.get(Greeter.class);
		assertTrue(greeter instanceof ContextGreeter);
		assertSame(app, greeter.context());
		assertSame(greeter, AppContext.get(Greeter.class));
		assertSame(app, AppContext.getContext());
	}

	@Test
	public void postsRunOnTheMainThreadAndRemovedOnesDoNot() {
		final List<String> ran = new ArrayList<>();
		Runnable later = () -> ran.add("later");
		Runnable cancelled = () -> ran.add("cancelled");
		AppContext.post(() -> ran.add(Thread.currentThread() == Looper.getMainLooper().getThread() ? "main" : "other"));
		AppContext.postDelayed(later, 1000);
		AppContext.postDelayed(cancelled, 500);
		// The runnable is removed before the looper runs, so it never fires, even after the clock
		// passes its 500 ms delay.
		AppContext.removeCallbacks(cancelled);
		// idle runs only work that is already due, so only the immediate post has run; the 1000 ms
		// one waits for idleFor.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ran.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, ran.size());
		assertEquals("main", ran.get(0));
		assertEquals("later", ran.get(1));
	}

	@Test
	public void logLevelHidesLowerLevelsAndFormatsMessages() {
		ShadowLog.clear();
		Log2.setLogLevel(Log2.INFO);
		Log2.debug("T", "hidden");
		Log2.warn("shown %s", "here");
		// The exception comes between the format and its arguments; the logged text is the
		// formatted message, a newline, then the exception's description.
		Log2.e("T", "code %d", new IllegalStateException("x"), 7);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		// Only two entries, since debug is below INFO and is dropped.
		assertEquals(2, logs.size());
		assertEquals("shown here", logs.get(0).msg);
		assertTrue(logs.get(1).msg.startsWith("code 7\njava.lang.IllegalStateException: x"));
	}
}
