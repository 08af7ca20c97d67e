/*
 * Defines small activities on BaseFragmentActivity and BasePreferenceActivity that declare their
 * layout, views and preferences through annotations naming resources as strings. Robolectric
 * builds each one, and the tests check what was injected. Screen inherits BaseScreen's layout and
 * view fields and adds one of its own, while Prefs declares again a preference field its parent
 * also binds. The assertions cover view ids, click wiring limited to click=true fields, an
 * optional view left null, ActivityStack tracking the current activity, and the instance id kept
 * across recreation.
 */
package tiny.lib.misc.app;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fennevio.apps.metawidget.R;
import tiny.lib.misc.BaseApplication;
import tiny.lib.misc.annotation.BindPreference;
import tiny.lib.misc.annotation.ContentView;
import tiny.lib.misc.annotation.InjectView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Base activities and ExInjector, as the app's screens use them. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFrameworkTest {

	/**
	 * Resources are named as text here; the getId assertions show they resolve to the matching R
	 * ids.
	 */
	@ContentView(layout = "R.layout.widget_config_list_activity")
	public static class BaseScreen extends BaseFragmentActivity {
		@InjectView(id = "R.id.okButton", click = true)
		Button ok;
		/**
		 * The id is not in the layout, and the test expects this field to stay null.
		 */
		@InjectView(id = "R.id.not_in_layout", optional = true)
		View absent;
		View clicked;

		@Override
		public void onClick(View v) {
			clicked = v;
		}
	}

	/** Carries no layout of its own: it inherits BaseScreen's. */
	public static class Screen extends BaseScreen {
		/**
		 * No click=true here, so tapping cancel must leave clicked null.
		 */
		@InjectView(id = "R.id.cancelButton")
		Button cancel;
	}

	@ContentView(layout = "R.layout.widget_config_list_activity")
	public static class BasePrefs extends BasePreferenceActivity {
		@BindPreference(value = "R.string.cfg_virt_about", summary = true)
		Preference about;
		@InjectView(id = "R.id.cancelButton", click = true)
		Button cancel;
		View clicked;

		@Override
		public void onClick(View v) {
			clicked = v;
		}
	}

	public static class Prefs extends BasePrefs {
		/**
		 * Hides BasePrefs.about; the test expects both fields to hold the same Preference, so the
		 * bindings of every class in the chain are applied.
		 */
		@BindPreference(value = "R.string.cfg_virt_about")
		Preference about;
		@BindPreference(value = "R.string.cfg_virt_widget_background_color")
		Preference color;

		@Override
		protected void onReady() {
			// Builds the screen by hand with the two keys the fields bind, using getString so each
			// key equals the resource's text.
			PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
			setPreferenceScreen(screen);
			for (int key : new int[]{R.string.cfg_virt_about, R.string.cfg_virt_widget_background_color}) {
				Preference p = new Preference(this);
				p.setKey(getString(key));
				screen.addPreference(p);
			}
			addPreferencesFromIntent(new Intent("none"));
		}
	}

	@Before
	public void setUp() {
		BaseApplication.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void fragmentActivityGetsLayoutViewsClicksAndKeepsItsIdAcrossRecreation() {
		ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
		Screen screen = controller.get();
		assertEquals(R.id.okButton, screen.ok.getId());
		assertEquals(R.id.cancelButton, screen.cancel.getId());
		assertNull(screen.absent);
		assertTrue(screen.contentView instanceof LinearLayout);
		screen.cancel.performClick();
		assertNull(screen.clicked);
		screen.ok.performClick();
		assertSame(screen.ok, screen.clicked);
		// The resumed screen is what ActivityStack reports as current.
		assertSame(screen, ActivityStack.currentActivity());

		// recreate destroys and rebuilds the activity; the new object must report the same id and
		// have its views injected again.
		int id = screen.getExInstanceId();
		controller.recreate();
		Screen recreated = controller.get();
		assertNotSame(screen, recreated);
		assertEquals(id, recreated.getExInstanceId());
		assertSame(recreated, ActivityStack.currentActivity());
		assertNotNull(recreated.ok);
	}

	@Test
	public void preferenceActivityGetsLayoutViewsClicksAndPreferencesOfEveryClass() {
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		prefs.cancel.performClick();
		assertSame(prefs.cancel, prefs.clicked);
		assertEquals("cfg_virt_about", prefs.about.getKey());
		assertSame(prefs.about, ((BasePrefs) prefs).about);
		assertEquals("cfg_virt_widget_background_color", prefs.color.getKey());
		assertSame(prefs, ActivityStack.currentActivity());
	}
}
