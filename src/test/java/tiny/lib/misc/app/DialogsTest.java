/*
 * Starts a Host activity before each test, then checks an alert built from string resources and
 * two ProgressTask runs shown by Dialogs. Task records the worker thread, the thread onSuccess ran
 * on and whether onCancelled was called. It can also sleep ten seconds so the test can cancel it
 * through its ProgressDialog. The first test taps the alert's positive button and expects one
 * callback. The second expects a quick task to succeed on the main thread and a cancelled one to
 * be interrupted without succeeding.
 */
package tiny.lib.misc.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import fennevio.apps.metawidget.R;
import tiny.lib.misc.BaseApplication;

import static fennevio.apps.metawidget.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alerts from string resources and progress tasks, as the config screens use them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	public static class Host extends BaseFragmentActivity {
	}

	@Before
	public void setUp() {
		BaseApplication.init(RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(Host.class).setup();
	}

	@Test
	public void alertFromResourcesShowsWithItsButtons() {
		final List<Integer> clicks = new ArrayList<>();
		AlertDialog dialog = Dialogs.createDialogRes(R.string.msg_no_elements, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				clicks.add(which);
			}
		}, R.string.retry, R.string.no_thanks);
		dialog.show();
		assertTrue(dialog.isShowing());
		assertEquals("No matching elements were found.",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("No, thanks", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle runs whatever the click queued on the main looper before the clicks are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, clicks.size());
		assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
	}

	/** Records where each callback ran; sleeps when asked, so the test can cancel it. */
	static class Task extends Dialogs.ProgressTask {
		final boolean sleep;
		/**
		 * volatile because these are written on the worker and polled from the test thread through
		 * waitFor.
		 */
		volatile Thread worker;
		volatile boolean interrupted;
		Thread successThread;
		boolean cancelledCalled;
		ProgressDialog dialog;

		Task(boolean sleep) {
			this.sleep = sleep;
		}

		@Override
		public void doInBackground(Dialogs.ThreadHolder holder) {
			worker = Thread.currentThread();
			if (sleep) {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					interrupted = true;
					// The run ends with an exception rather than a normal return, and the test
					// then expects onSuccess not to have run.
					throw new IllegalStateException(e);
				}
			}
		}

		@Override
		public void onDialogCreated(ProgressDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onSuccess(Dialogs.ThreadHolder holder) {
			successThread = Thread.currentThread();
		}

		@Override
		public void onCancelled(Dialogs.ThreadHolder holder) {
			cancelledCalled = true;
		}
	}

	@Test
	public void progressTaskSucceedsOnTheMainThreadAndCancelInterruptsIt() throws Exception {
		final Task ok = new Task(false);
		Dialogs.showProgressRes(R.string.working, R.string.msg_processing_data, true, ok);
		// The wait is on cancelledCalled even for the task that succeeds. The test expects
		// onCancelled at the end of a successful run too, with onSuccess already called on the
		// main thread by then.
		waitFor(() -> ok.cancelledCalled);
		assertSame(Looper.getMainLooper().getThread(), ok.successThread);
		assertNotSame(Looper.getMainLooper().getThread(), ok.worker);
		// The dialog is expected to be gone once the task finishes.
		assertFalse(ok.dialog.isShowing());

		final Task slow = new Task(true);
		Dialogs.showProgressRes(R.string.working, R.string.msg_processing_data, true, slow);
		// Waits until the dialog is up and the worker has recorded itself, so the cancel reaches a
		// running task.
		waitFor(() -> slow.dialog != null && slow.dialog.isShowing() && slow.worker != null);
		// Cancelling the dialog is expected to interrupt the worker's sleep and lead to
		// onCancelled.
		slow.dialog.cancel();
		waitFor(() -> slow.cancelledCalled);
		assertTrue(slow.interrupted);
		assertSame(null, slow.successThread);
	}
}
