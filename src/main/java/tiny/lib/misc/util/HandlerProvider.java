/*
 * Hands out Android Handlers: one bound to the main looper, or one bound to a HandlerThread kept
 * in a static map by name. Every caller that asks for the same name shares one background thread
 * until release quits it and removes it from the map; a later request under that name starts a new
 * thread. One cached thread pool, shared by the whole process, runs plain Runnables.
 */
package tiny.lib.misc.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handlers on the main looper or on named background loopers, and a background executor whose
 * workers can be interrupted.
 */
public class HandlerProvider {

	private static final Map<String, HandlerThread> threads = new HashMap<>();
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	/** A handler on the main looper. */
	public static Handler createHandler(Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback);
	}

	/** A handler on the background looper of that name, started on first use. */
	public static synchronized Handler createHandler(String name, Handler.Callback callback) {
		HandlerThread thread = threads.get(name);
		if (thread == null) {
			thread = new HandlerThread(name);
			// start must come before getLooper below, which returns the looper only once the
			// thread is running.
			thread.start();
			threads.put(name, thread);
		}
		return new Handler(thread.getLooper(), callback);
	}

	/** Quits the background looper of that name. */
	public static synchronized void release(String name) {
		HandlerThread thread = threads.remove(name);
		if (thread != null) thread.quit();
	}

	public static void execute(Runnable r) {
		executor.execute(r);
	}
}
