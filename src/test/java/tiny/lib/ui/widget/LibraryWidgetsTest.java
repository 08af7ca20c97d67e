/*
 * Robolectric tests that start a real Activity before each test and drive library widgets through
 * their child views, checking state after clicks, typed text and setter calls. The lookups go by
 * child index, so they rely on each widget keeping its internal child order. The action-bar test
 * also reads listener calls in the order the clicks happen.
 */
package tiny.lib.ui.widget;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import fennevio.apps.metawidget.R;
import tiny.lib.misc.menu.SwitchPosition;
import tiny.lib.ui.preference.widgets.NumberPicker;
import tiny.lib.ui.widget.textswitch.Switch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** NumberPicker, AllCapsTextView, ExActionBar from a menu (switch, progress), TooltipHelper. */
@RunWith(RobolectricTestRunner.class)
public class LibraryWidgetsTest {

	private Activity activity;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so content views are
		// attached before any click is performed.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void numberPickerStepsWrapsAndTakesTypedValue() {
		NumberPicker picker = new NumberPicker(activity);
		activity.setContentView(picker);
		picker.setRange(1, 12);
		picker.setCurrent(11);
		// Children 1 and 3 are taken as the up and down buttons and child 2 as the text field.
		View up = picker.getChildAt(1), down = picker.getChildAt(3);
		EditText field = (EditText) picker.getChildAt(2);

		// Starting from 11 in 1..12: up gives 12, up again wraps to 1, down wraps back to 12, and
		// down once more gives 11.
		up.performClick();
		assertEquals(12, picker.getCurrent());
		assertEquals("12", field.getText().toString());
		up.performClick();
		assertEquals(1, picker.getCurrent());
		down.performClick();
		assertEquals(12, picker.getCurrent());
		down.performClick();
		assertEquals(11, picker.getCurrent());

		// Typed text sets the value at once; 30 lies outside 1..12, so the picker is expected to
		// fall back to the lower bound 1.
		field.setText("7");
		assertEquals(7, picker.getCurrent());
		field.setText("30");
		assertEquals(1, picker.getCurrent());

		picker.setRange(0, 150);
		picker.setCurrent(120);
		assertEquals("120", field.getText().toString());
	}

	@Test
	public void allCapsTextViewDeclaredInLayout() throws Exception {
		// createView builds the class by name with these attributes, as inflation would; the
		// stored text stays as given and only its transformation upper-cases it.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Go on").build();
		TextView view = (TextView) LayoutInflater.from(activity).createView(activity, AllCapsTextView.class.getName(), null, attrs);
		assertEquals("Go on", view.getText().toString());
		assertEquals("GO ON", view.getTransformationMethod().getTransformation(view.getText(), view).toString());
	}

	@Test
	public void actionBarFromMenuWithSwitchProgressAndTooltip() {
		ExActionBar bar = new ExActionBar(activity);
		activity.setContentView(bar);
		List<MenuItem> clicks = new ArrayList<>();
		bar.setOnActionClickListener(clicks::add);
		bar.setTitle("Example");
		bar.setMenu(R.menu.lib_example);

		// Children 2, 3 and 4 of the bar's first child are read as the title bar, the tabs and the
		// button row.
		ViewGroup container = (ViewGroup) bar.getChildAt(0);
		ViewGroup titleBar = (ViewGroup) container.getChildAt(2);
		ViewGroup tabs = (ViewGroup) container.getChildAt(3);
		ViewGroup buttons = (ViewGroup) container.getChildAt(4);
		assertEquals(View.GONE, titleBar.getVisibility());
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(2, tabs.getChildCount());
		MenuItemButton text = (MenuItemButton) tabs.getChildAt(0), image = (MenuItemButton) tabs.getChildAt(1);
		assertEquals("Text", text.getText().toString());
		assertTrue(text.isChecked());
		// Clicking the second tab moves the check off the first one and becomes the listener's
		// first recorded item.
		image.performClick();
		assertTrue(image.isChecked());
		assertFalse(text.isChecked());
		assertEquals(R.id.lib_example_image, clicks.get(0).getItemId());

		// The button is icon-only: its title is the long-press tip.
		MenuItemButton add = (MenuItemButton) buttons.getChildAt(buttons.getChildCount() - 1);
		assertEquals("", add.getText().toString());
		add.performClick();
		assertEquals(R.id.lib_example_add, clicks.get(1).getItemId());
		assertTrue(add.performLongClick());
		assertEquals("Add", ShadowToast.getTextOfLatestToast());

		// The switch goes first when shown; each setSwitchPosition moves the same view, which the
		// final count of 3 confirms.
		bar.setSwitchVisible(true);
		assertTrue(buttons.getChildAt(0) instanceof Switch);
		bar.setSwitchPosition(SwitchPosition.Last);
		assertTrue(buttons.getChildAt(buttons.getChildCount() - 1) instanceof Switch);
		bar.setSwitchPosition(SwitchPosition.BeforeLast);
		assertTrue(buttons.getChildAt(buttons.getChildCount() - 2) instanceof Switch);
		assertEquals(3, buttons.getChildCount());

		// Showing progress appends a fourth child whose last view is the ProgressBar, and hiding
		// it removes that child again.
		bar.setProgressVisible(true);
		LinearLayout progress = (LinearLayout) buttons.getChildAt(3);
		assertTrue(progress.getChildAt(progress.getChildCount() - 1) instanceof ProgressBar);
		bar.setProgressVisible(false);
		assertEquals(3, buttons.getChildCount());
	}
}
