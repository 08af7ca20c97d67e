/*
 * Submits CountingTask instances to the Downloader singleton with an Events listener, waits until
 * a chosen event is recorded, and compares the whole event sequence. Events adds "@bg" to any
 * callback that runs off the main looper, so the plain strings in every expectation show that all
 * notifications reached the main thread. The cases are one failed attempt then success, attempts
 * that never succeed, a thrown DownloadException, a task cancelled before submission, and a submit
 * with no listener, which runs on the caller's thread.
 */
package tiny.lib.download;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tiny.lib.download.error.DownloadException;
import tiny.lib.download.task.Task;
import tiny.lib.misc.BaseApplication;

import fennevio.apps.metawidget.TestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

	/** Fails its first `failures` attempts (by returning false, or with `error` when set), then reports progress and succeeds. */
	static class CountingTask extends Task {
		/**
		 * Holds one entry per attempt, so its size after the add is the attempt number checked
		 * against failures. It is synchronized because attempts run on a worker while the test
		 * thread reads it.
		 */
		final List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
		final int failures;
		final DownloadException error;

		CountingTask(int failures, DownloadException error) {
			this.failures = failures;
			this.error = error;
		}

		@Override
		public boolean execute(Connection connection, ProgressCallback progress) throws DownloadException {
			threads.add(Thread.currentThread());
			if (error != null) throw error;
			// With failures=1 the first attempt (size 1) returns false and the second (size 2)
			// goes on to succeed.
			if (threads.size() <= failures) return false;
			progress.onProgress(100);
			setResult("done");
			return true;
		}
	}

	static class Events implements Downloader.TaskListener {
		final List<String> list = new ArrayList<>();

		private void add(String e) {
			list.add(Looper.myLooper() == Looper.getMainLooper() ? e : e + "@bg");
		}

		public void onStart(Task task, Object tag) { add("start"); }
		public void onProgress(long progress, Task task, Object tag) { add("progress " + progress); }
		public void onSuccess(Task task, Object tag) { add("success"); }
		public void onFailure(Task task, Object tag) { add("failure"); }
		public void onComplete(Task task, Object tag) { add("complete"); }
	}

	private static Events submitAndWait(Task task, String last) throws Exception {
		Events events = new Events();
		Downloader.getInstance().submit(task, events);
		TestSupport.waitFor(() -> events.list.contains(last));
		return events;
	}

	@Test
	public void submitRetriesAndNotifiesOnTheMainThread() throws Exception {
		BaseApplication.init(RuntimeEnvironment.getApplication());
		CountingTask once = new CountingTask(1, null);
		Events events = submitAndWait(once, "success");
		// Two starts show that onStart fires once per attempt, and threads.get(1) shows that the
		// retry ran off the test thread.
		assertEquals("[start, start, progress 100, success]", events.list.toString());
		assertEquals("done", once.getResult());
		assertTrue(once.threads.get(1) != Thread.currentThread());

		CountingTask never = new CountingTask(99, null);
		// Four attempts end in failure: after the fourth false the Downloader stops retrying.
		assertEquals("[start, start, start, start, failure]", submitAndWait(never, "failure").list.toString());
		assertEquals(4, never.threads.size());

		CountingTask fatal = new CountingTask(0, new DownloadException("fatal"));
		// A thrown DownloadException ends the task after one attempt, with no retry.
		assertEquals("[start, failure]", submitAndWait(fatal, "failure").list.toString());

		CountingTask cancelled = new CountingTask(99, null);
		cancelled.cancel();
		// The cancelled task still runs once, then reports complete instead of success or failure.
		assertEquals("[start, complete]", submitAndWait(cancelled, "complete").list.toString());
		assertEquals(1, cancelled.threads.size());

		CountingTask sync = new CountingTask(0, null);
		// Without a listener, submit runs the task on the calling thread and its result is ready
		// when the call returns.
		Downloader.getInstance().submit(sync);
		assertEquals("done", sync.getResult());
		assertEquals(Thread.currentThread(), sync.threads.get(0));
	}
}
