/*
 * Builds ExampleActivity, whose onCreate stacks an ExActionBar filled from a menu resource above a
 * three-entry EntryListPreference in a vertical LinearLayout. run() finds the bar's "Image" tab by
 * its text and clicks it. It then opens the preference's dialog through its first child, picks the
 * second entry, confirms, and checks the stored index. The two listeners only print, so the
 * printed lines are the visible effect of each tap.
 */
package tiny.lib.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import fennevio.apps.metawidget.R;
import tiny.lib.ui.preference.meta.EntryListPreference;
import tiny.lib.ui.widget.ExActionBar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example of a caller using tiny.lib: a screen with an action bar built from a menu
 * and a list preference. Robolectric hosts the screen, and run() taps it as a user would.
 * Run it with: mvn -B test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

	/** The caller's screen. */
	public static class ExampleActivity extends Activity {
		ExActionBar bar;
		EntryListPreference update;

		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			bar = new ExActionBar(this);
			bar.setMenu(R.menu.lib_example);  // tabs "Text" and "Image", an icon-only "Add" button
			bar.setOnActionClickListener(item -> System.out.println("Tapped " + item.getTitle()));

			update = new EntryListPreference(this);
			update.setTitle("Update");
			update.setSummary("How often the widget reloads");
			update.setEntries(new String[] { "Hourly", "Daily", "Weekly" });
			// The listener turns the stored position back into a label through getEntries and
			// getIndex, so it prints "Daily", not 1.
			update.setOnPreferenceChangedListener(p -> System.out.println("Update: " + update.getEntries()[update.getIndex()]));

			LinearLayout screen = new LinearLayout(this);
			screen.setOrientation(LinearLayout.VERTICAL);
			screen.addView(bar);
			screen.addView(update);
			setContentView(screen);
		}
	}

	@Test
	public void run() {
		// setup() takes the activity through create, start and resume, so onCreate has filled bar
		// and update before run() reads them.
		ExampleActivity screen = Robolectric.buildActivity(ExampleActivity.class).setup().get();

		ArrayList<View> tabs = new ArrayList<>();
		// findViewsWithText fills the list with every view under the bar whose text matches, so
		// the tab is found by its label rather than by an id.
		screen.bar.findViewsWithText(tabs, "Image", View.FIND_VIEWS_WITH_TEXT);
		tabs.get(0).performClick();                           // prints "Tapped Image"

		screen.update.getChildAt(0).performClick();           // the preference's row opens its dialog
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, 1, 1);    // "Daily"
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();              // the OK click runs: prints "Update: Daily"
		// getIndex gives the position of the chosen entry, 1 for Daily, once the queued OK click
		// has run.
		assertEquals(1, screen.update.getIndex());
	}
}
