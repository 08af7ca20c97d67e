/*
 * Inflates the app's menu_ua resource into a MenuBuilder, then checks item count, lookup by id,
 * order and checkable state. It also checks that changes made to a MenuItemImpl reach the
 * Dismissable attached to it. The Button stub records each call as a string, so the test can
 * compare the exact sequence of calls it received.
 */
package tiny.lib.misc.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import fennevio.apps.metawidget.R;
import tiny.lib.misc.BaseApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The menu model the browser's user-agent popup is built on. */
@RunWith(RobolectricTestRunner.class)
public class MenuBuilderTest {

	/** Records what an attached button would be told. */
	static class Button implements Dismissable {
		/**
		 * Calls are appended in arrival order, and the assertion compares that order.
		 */
		final List<String> calls = new ArrayList<>();

		public void setTitle(String title) { calls.add("title " + title); }
		public void setIcon(Drawable icon) { calls.add("icon"); }
		public void setChecked(boolean checked) { calls.add("checked " + checked); }
		public void setVisible(boolean visible) { calls.add("visible " + visible); }
		public void setEnabled(boolean enabled) { calls.add("enabled " + enabled); }
		public void dismiss() { calls.add("dismiss"); }
	}

	@Test
	public void menuFromResourceForwardsItemChangesToItsButton() {
		Context context = RuntimeEnvironment.getApplication();
		BaseApplication.init(context);
		MenuBuilder menu = new MenuBuilder(context, true);
		new MenuInflater(context).inflate(R.menu.menu_ua, menu);

		// The three items come back in resource order, with the desktop item at index 2.
		assertEquals(3, menu.size());
		MenuItemImpl iphone = (MenuItemImpl) menu.findItem(R.id.menu_ua_iphone);
		assertEquals("iPhone", iphone.getTitle().toString());
		assertTrue(iphone.isCheckable());
		assertEquals(R.id.menu_ua_desktop, menu.getItemAt(2).getItemId());

		Button button = new Button();
		iphone.setDismissListener(button);
		iphone.setChecked(true);
		iphone.setTitle("iOS");
		for (MenuItemImpl sibling : menu) {
			sibling.refresh();
		}
		assertTrue(iphone.isChecked());
		// Expects the checked change and then the title change, each once, followed by a single
		// dismiss; refreshing every item adds nothing more to this button.
		assertEquals("[checked true, title iOS, dismiss]", button.calls.toString());

		// Each of these action-view setters returns the same item, so they can be chained; the
		// test expects all of them to accept null or 0.
		assertSame(iphone, iphone.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER).setActionView(0)
				.setActionView((View) null).setOnActionExpandListener(null).setActionProvider(null));
	}
}
