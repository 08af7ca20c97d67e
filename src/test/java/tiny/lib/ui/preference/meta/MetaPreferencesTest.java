/*
 * Meta preferences are views, not android.preference entries. Each test adds one to a LinearLayout
 * in a plain activity, taps its row as a user would, works the AlertDialog it shows, and checks
 * the stored value and the row's widget text. tap and press idle the main looper so posted dialog
 * work is done before the assertions, and tap also fails at once if no dialog is showing.
 */
package tiny.lib.ui.preference.meta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tiny.lib.ui.UiResources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The meta preferences, built in code on a screen and tapped as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MetaPreferencesTest {

	private Activity activity;
	private LinearLayout screen;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		screen = new LinearLayout(activity);
		activity.setContentView(screen);
	}

	/**
	 * Returns the same subtype it was given, so each test keeps its concrete preference type after
	 * adding it.
	 */
	private <P extends BaseMetaPreference> P add(P pref) {
		screen.addView(pref);
		return pref;
	}

	/** Taps the preference's row; returns the dialog it opened. */
	private AlertDialog tap(BaseMetaPreference pref) {
		// The preference's first child is its clickable row; Robolectric keeps the last
		// AlertDialog shown, which is the one this tap opened.
		pref.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String widgetText(BaseMetaPreference pref) {
		// The first child of pref_custom_view is the TextView that shows the current choice.
		return ((TextView) ((ViewGroup) pref.findViewById(UiResources.IdRes.pref_custom_view)).getChildAt(0)).getText().toString();
	}

	@Test
	public void baseShowsTitleSummaryAndValue() throws Exception {
		BaseMetaPreference pref = add(new BaseMetaPreference(activity));
		pref.setTitle("Size");
		pref.setSummary("Size: %value%");
		pref.setValue(5);
		assertEquals("Size", pref.getTitle().toString());
		// %value% in the summary is replaced with the value, so 5 gives "Size: 5".
		assertEquals("Size: 5", pref.getSummary().toString());

		// No summary text: the value itself is shown in the (visible) summary.
		pref.setSummary(null);
		pref.setShowValueInSummary(true);
		pref.setValue(7);
		assertEquals("7", pref.getSummary().toString());
		assertEquals(View.VISIBLE, pref.findViewById(UiResources.IdRes.tv_summary).getVisibility());

		// declared in a layout, the row reads its title and summary
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.title, "Width")
				.addAttribute(android.R.attr.summary, "Width: %value%").build();
		// Built through LayoutInflater with android:title and android:summary, as it would be from
		// a layout file.
		pref = (BaseMetaPreference) LayoutInflater.from(activity).createView(activity, BaseMetaPreference.class.getName(), null, attrs);
		pref.setValue(3);
		assertEquals("Width", pref.getTitle().toString());
		assertEquals("Width: 3", pref.getSummary().toString());
	}

	@Test
	public void dialogPreferenceOpensItsDialog() {
		List<Boolean> closed = new ArrayList<>();
		// The anonymous subclass supplies the three hooks: createDialogView builds the content,
		// bindDialogView fills it from the current value, and onDialogClosed receives whether OK
		// was pressed.
		DialogPreference2 pref = add(new DialogPreference2(activity) {
			@Override
			protected View createDialogView(Context context) {
				return new TextView(context);
			}

			@Override
			protected void bindDialogView(View view) {
				((TextView) view).setText("value " + getValue());
			}

			@Override
			protected void onDialogClosed(boolean positiveResult) {
				closed.add(positiveResult);
			}
		});
		pref.setTitle("Name");
		pref.setSummary("Pick a name");
		pref.setValue("x");

		AlertDialog dialog = tap(pref);
		assertEquals("Name", shadowOf(dialog).getTitle().toString());
		// The preference's title and summary become the dialog's title and message.
		assertEquals("Pick a name", shadowOf(dialog).getMessage().toString());
		assertEquals("value x", ((TextView) shadowOf(dialog).getView()).getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// onDialogClosed ran exactly once, with true for OK.
		assertEquals(Collections.singletonList(true), closed);
	}

	@Test
	public void entryListKeepsChosenIndex() {
		EntryListPreference pref = add(new EntryListPreference(activity));
		pref.setEntries(new String[] { "Hourly", "Daily", "Weekly" });
		pref.setIndex(0);

		AlertDialog dialog = tap(pref);
		dialog.getListView().performItemClick(null, 2, 2);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, pref.getIndex());
		// The tap at position 2 is committed only by OK; the widget then shows entry 2, "Weekly".
		assertEquals("Weekly", widgetText(pref));

		dialog = tap(pref);
		dialog.getListView().performItemClick(null, 0, 0);
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		// A tap followed by Cancel leaves the earlier index.
		assertEquals(2, pref.getIndex());
	}

	@Test
	public void listDescShowsDescriptionsAndCommitsTap() {
		MetaListDescPreference pref = add(new MetaListDescPreference(activity));
		pref.setEntries(new String[] { "Text", "List" });
		pref.setEntriesDescription((String[]) null);
		// Null descriptions are accepted and leave the two entries in place.
		assertEquals(2, pref.getEntries().length);
		pref.setEntriesDescription(new String[] { "One value", "All matches" });
		List<Object> changed = new ArrayList<>();
		// The listener is given the preference, and its value is recorded at the time of the call.
		pref.setOnPreferenceChangedListener(p -> changed.add(p.getValue()));

		AlertDialog dialog = tap(pref);
		ListView list = dialog.getListView();
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("List", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("All matches", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
		// No index was set, so the freshly built row 1 has its radio unchecked.
		assertFalse(((RadioButton) row.findViewById(UiResources.IdRes.radio)).isChecked());

		list.performItemClick(row, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pref.getIndex());
		// Unlike EntryListPreference, a single tap commits at once: the index becomes 1, the
		// listener fires once with 1, and the dialog closes.
		assertEquals(Collections.singletonList(1), changed);
		assertFalse(dialog.isShowing());
		assertEquals("List", widgetText(pref));
	}

	@Test
	public void multiSelectKeepsCheckedSetAfterOk() {
		MetaMultiSelectListPreference pref = add(new MetaMultiSelectListPreference(activity));
		pref.setEntries(new String[] { "A", "B", "C" });
		pref.setSelectedItems(new boolean[3]);

		AlertDialog dialog = tap(pref);
		ListView list = dialog.getListView();
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		assertTrue(((CheckBox) list.getAdapter().getView(2, null, list).findViewById(UiResources.IdRes.check)).isChecked());
		// Taps toggle the dialog's checkboxes only; the preference's array stays all false until
		// OK.
		assertArrayEquals(new boolean[3], pref.getSelectedItems());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(new boolean[] { true, false, true }, pref.getSelectedItems());
		// The widget joins the checked entries' names with ", ".
		assertEquals("A, C", widgetText(pref));
	}

	@Test
	public void imageResShowsChosenImage() {
		MetaImageResPreference pref = add(new MetaImageResPreference(activity));
		// Entries are drawable resource names; the chosen name resolves to its
		// UiResources.DrawableRes id.
		pref.setEntries(new String[] { "ic_gravity_thumb", "ic_ab_back_holo_dark" });

		AlertDialog dialog = tap(pref);
		ListView list = dialog.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// As with the description list, a tap commits the choice without OK.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ic_ab_back_holo_dark", pref.getImage());
		assertEquals(UiResources.DrawableRes.ic_ab_back_holo_dark, pref.getImageResId());
		ImageView image = pref.findViewById(UiResources.IdRes.meta_widget_image);
		// The row's image view is set from the resolved resource id.
		assertEquals(UiResources.DrawableRes.ic_ab_back_holo_dark, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
