/*
 * Exercises ExArrayAdapter and CursorAdapter with item renderers, running each filter through the
 * adapter's Filter and waiting for its callback. Names gives each string a stable id of 100 plus
 * its length. NameRenderer makes plain TextViews, binds "item:flags" and matches by lowercasing
 * the item. The cursor tests use URLRenderer over a one-column MatrixCursor. The last test stops a
 * filter on another thread between its cursor move and its read, while the test thread reads a
 * different row.
 */
package tiny.lib.misc.app;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import fennevio.apps.metawidget.ui.renderers.URLRenderer;
import tiny.lib.misc.BaseApplication;
import tiny.lib.misc.app.adapter.ItemRenderers;

import fennevio.apps.metawidget.TestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Adapters showing, filtering and identifying items through renderers. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	static class Names extends ArrayList<String> implements StableIdList<String> {
		Names(String... names) {
			super(Arrays.asList(names));
		}

		@Override
		public long idOf(String item) {
			// Beta has length 4, so its id is 104, as asserted.
			return 100 + item.length();
		}
	}

	static class NameRenderer extends ItemRenderers.SimpleItemRenderer<String> implements ItemMatcher<String> {
		@Override
		public View createView(InflaterSource<String> source, String item, ViewGroup parent, int style) {
			return new TextView(parent.getContext());
		}

		@Override
		public void bindView(InflaterSource<String> source, String item, int position, View view, int flags, int style) {
			((TextView) view).setText(item + ":" + flags);
		}

		@Override
		public boolean matches(String item, String query, MatchMode mode) {
			// Only the item is lowercased here, so the upper-case queries "ET" and "NEWS" match
			// only if the adapter passes the query in lower case.
			return item.toLowerCase().contains(query);
		}
	}

	private Context context;
	private ViewGroup parent;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		BaseApplication.init(context);
		parent = new FrameLayout(context);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static void filter(android.widget.Filterable adapter, String query) throws Exception {
		final boolean[] done = {false};
		// The listener runs when filtering publishes its results, and waitFor polls until then,
		// since delivery may come later than the filter call.
		adapter.getFilter().filter(query, count -> done[0] = true);
		TestSupport.waitFor(() -> done[0]);
	}

	@Test
	public void arrayAdapterKeepsStableIdsAndFiltersThroughTheMatcher() throws Exception {
		ExArrayAdapter<String> adapter = new ExArrayAdapter<>(context, new Names("Alpha", "Beta", "Gamma"), 0, new NameRenderer());
		assertTrue(adapter.hasStableIds());
		assertEquals(104, adapter.getItemId(1));
		assertEquals("Beta:1", text(adapter.getView(1, null, parent)));

		filter(adapter, "ET");
		assertEquals(1, adapter.getCount());
		assertEquals("Beta", adapter.getItem(0));
		// An empty query brings back all three items.
		filter(adapter, "");
		assertEquals(3, adapter.getCount());
	}

	@Test
	public void cursorAdapterShowsRowsThroughTheCursorRenderer() throws Exception {
		MatrixCursor cursor = new MatrixCursor(new String[]{"url"});
		for (String url : new String[]{"http://a.example/", "http://b.example/news", "http://c.example/"}) {
			cursor.addRow(new Object[]{url});
		}
		CursorAdapter<String> adapter = new CursorAdapter<>(context, cursor, 0, new URLRenderer());
		assertEquals(3, adapter.getCount());
		assertEquals("http://b.example/news", text(adapter.getView(1, null, parent)));

		filter(adapter, "NEWS");
		assertEquals(1, adapter.getCount());
		assertEquals("http://b.example/news", adapter.getItem(0));
		cursor.close();
	}

	@Test
	public void cursorAdapterFilterReadsItsRowWhileTheListReadsAnother() throws Exception {
		MatrixCursor cursor = new MatrixCursor(new String[]{"url"});
		for (String url : new String[]{"http://a.example/", "http://b.example/", "http://c.example/"}) {
			cursor.addRow(new Object[]{url});
		}
		final Thread ui = Thread.currentThread();
		final CountDownLatch filterAtRow2 = new CountDownLatch(1);
		final AtomicBoolean listRead = new AtomicBoolean();
		final CursorAdapter<String> adapter = new CursorAdapter<>(context, cursor, 0, new URLRenderer() {
			@Override
			public String readString(Cursor cursor, int position) {
				// The move and the read are two steps on one shared cursor, so another reader
				// between them would move it to a different row.
				cursor.moveToPosition(position);
				if (Thread.currentThread() != ui && position == 2) {
					// the list reads row 1 between the filter's move to row 2 and its read
					filterAtRow2.countDown();
					// The worker waits here until the test thread has read its row, or until that
					// thread is BLOCKED on a lock the worker holds, so neither outcome can hang
					// the test.
					while (!listRead.get() && ui.getState() != Thread.State.BLOCKED) {
						Thread.yield();
					}
				}
				return cursor.getString(0);
			}
		});
		// Robolectric filters on the calling thread, so this thread is the filter's worker.
		final android.widget.Filter filter = adapter.getFilter();
		// Running filter on a new thread makes it the non-ui thread that readString checks for.
		Thread worker = new Thread(() -> filter.filter("c.example"));
		worker.start();
		assertTrue(filterAtRow2.await(10, TimeUnit.SECONDS));
		// This read happens while the worker sits between moving to row 2 and reading it; it must
		// still return row 1.
		assertEquals("http://b.example/", adapter.getItem(1));
		listRead.set(true);
		worker.join();
		// Once the filter finishes, c.example is the only match.
		assertEquals("http://c.example/", adapter.getItem(0));
		cursor.close();
	}
}
