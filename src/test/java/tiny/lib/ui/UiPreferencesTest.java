/*
 * Puts each custom DialogPreference on a real PreferenceScreen in an empty PreferenceActivity, and
 * opens its dialog the way a tap on its list row would. Each test then edits the dialog's views,
 * presses OK, and checks both the stored value and what the change listener received. changes
 * collects every value passed to the listener in order. The helpers open, ok and touch hold the
 * shared steps, and the main looper is idled after adding and after pressing so posted work runs
 * before the next check.
 */
package tiny.lib.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.SpannedString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import tiny.lib.misc.BaseApplication;
import tiny.lib.ui.preference.ColorPickerPreference;
import tiny.lib.ui.preference.GravityPreference;
import tiny.lib.ui.preference.RegexPreference;
import tiny.lib.ui.preference.SliderPreference;
import tiny.lib.ui.preference.TimePickerPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Each preference opens its dialog, takes a value and reports it. */
@RunWith(RobolectricTestRunner.class)
public class UiPreferencesTest {

	/**
	 * An empty subclass, so Robolectric can build and start a PreferenceActivity.
	 */
	public static class Host extends PreferenceActivity {
	}

	private PreferenceActivity activity;
	private final List<Object> changes = new ArrayList<>();

	@Before
	public void setUp() {
		BaseApplication.init(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(Host.class).setup().get();
		// The activity loads no preference XML, so an empty screen is created for each test.
		activity.setPreferenceScreen(activity.getPreferenceManager().createPreferenceScreen(activity));
	}

	private AlertDialog open(DialogPreference pref, String key) {
		PreferenceScreen screen = activity.getPreferenceScreen();
		pref.setKey(key);
		// ArrayList.add always returns true, so the listener both records the value and accepts
		// the change.
		pref.setOnPreferenceChangeListener((Preference p, Object v) -> changes.add(v));
		screen.addPreference(pref);
		shadowOf(Looper.getMainLooper()).idle();
		// The last position is the preference just added, since open always appends it.
		screen.onItemClick(null, null, screen.getPreferenceCount() - 1, 0);
		return (AlertDialog) pref.getDialog();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View v, float x, float y) {
		// Gives the view a 30x360 size so y coordinates land inside it; for the colour bars below,
		// y=120 is a third of the height and y=180 is half.
		v.layout(0, 0, 30, 360);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void timePickerTakesHoursAndMinutes() {
		TimePickerPreference pref = new TimePickerPreference(activity);
		// 2 h 5 min in seconds is 7500.
		pref.setValue(2 * 3600 + 5 * 60);
		AlertDialog dialog = open(pref, "interval");
		ViewGroup picker = dialog.findViewById(UiResources.IdRes.customTimePicker);
		ViewGroup minutes = (ViewGroup) picker.getChildAt(1);
		// The minutes column is the picker's second child; its third child shows the two-digit
		// minutes and its second child is the increment button.
		assertEquals("05", ((TextView) minutes.getChildAt(2)).getText().toString());
		minutes.getChildAt(1).performClick(); // increment
		ok(dialog);
		// One increment gives 2 h 6 min, which is 7560 seconds, as a long.
		assertEquals(2 * 3600 + 6 * 60L, pref.getValue());
		assertEquals(2 * 3600 + 6 * 60L, changes.get(0));

		TimePickerPreference declared = new TimePickerPreference(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.defaultValue, "5400").build());
		declared.setKey("declared");
		activity.getPreferenceScreen().addPreference(declared);
		// The declared defaultValue "5400" (1 h 30 min) is applied once the preference is attached
		// to the screen.
		assertEquals(5400L, declared.getValue());
	}

	@Test
	public void gravityBoardSetsBits() {
		GravityPreference pref = new GravityPreference(activity, null);
		// 0x33 is Gravity.TOP | LEFT; the right and bottom buttons replace both halves, giving
		// 0x55, which is BOTTOM | RIGHT.
		pref.setGravity(0x33);
		AlertDialog dialog = open(pref, "gravity");
		dialog.findViewById(UiResources.IdRes.library_gravity_dialog_btn_horz_right).performClick();
		dialog.findViewById(UiResources.IdRes.library_gravity_dialog_btn_vert_bottom).performClick();
		ok(dialog);
		assertEquals(0x55, pref.getGravity());
		assertEquals(0x55, changes.get(0));

		// mode 1: the horizontal group only
		GravityPreference horz = new GravityPreference(activity, null);
		horz.setMode(1);
		horz.setGravity(0x55);
		dialog = open(horz, "gravity2");
		assertEquals(View.GONE, dialog.findViewById(UiResources.IdRes.library_gravity_dialog_vert_panel).getVisibility());
		dialog.findViewById(UiResources.IdRes.library_gravity_dialog_btn_horz_center).performClick();
		ok(dialog);
		// Starting from 0x55, the centre button gives 0x01 (CENTER_HORIZONTAL), so the vertical
		// bits are dropped in mode 1 rather than kept.
		assertEquals(0x01, horz.getGravity());
	}

	@Test
	public void sliderResetsToDefault() {
		SliderPreference pref = new SliderPreference(activity, null);
		pref.setValue(40);
		AlertDialog dialog = open(pref, "size");
		// The seek bar shows the value minus one, so 40 appears as progress 39.
		assertEquals(39, ((SeekBar) dialog.findViewById(UiResources.IdRes.library_seek_value)).getProgress());
		dialog.findViewById(UiResources.IdRes.library_btn_reset).performClick();
		// Reset puts the default, 100, into the edit box before OK is pressed.
		assertEquals("100", ((EditText) dialog.findViewById(UiResources.IdRes.library_edit_value)).getText().toString());
		ok(dialog);
		assertEquals(100, pref.getValue());
		assertEquals(100, changes.get(0));

		// a cancelled reset is not committed by the next OK
		pref.setValue(40);
		dialog = open(pref, "size");
		dialog.findViewById(UiResources.IdRes.library_btn_reset).performClick();
		// Cancel dismisses the dialog without storing the reset value.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog is reopened and OK is pressed with no edits, so the stored 40 must survive.
		ok(open(pref, "size"));
		assertEquals(40, pref.getValue());
	}

	@Test
	public void colorPickerFromHexHueAndAlpha() {
		ColorPickerPreference pref = new ColorPickerPreference(activity, null);
		AlertDialog dialog = open(pref, "color");
		EditText hex = dialog.findViewById(UiResources.IdRes.library_color_hex);
		// alpha ff, r 33, g 66, b 99.
		hex.setText("#ff336699");
		touch(dialog.findViewById(UiResources.IdRes.library_color_hsv_hue), 15, 120); // hue 120
		// The new hue keeps the saturation and brightness, so the extremes 0x33 and 0x99 stay, but
		// green becomes the largest channel at hue 120.
		assertEquals("#ff339933", hex.getText().toString());
		touch(dialog.findViewById(UiResources.IdRes.library_color_hsv_alpha), 15, 180); // alpha 128
		// A touch at half the bar's height gives alpha 0x80 = 128, and the colour channels are
		// unchanged.
		assertEquals("#80339933", hex.getText().toString());
		ok(dialog);
		assertEquals(0x80339933, pref.getColor());
		assertEquals(0x80339933, changes.get(0));
	}

	@Test
	public void regexPreviewsAndPersists() {
		RegexPreference pref = new RegexPreference(activity, null);
		pref.setPreview("a1b22");
		pref.setFormatListener(text -> new SpannedString("[" + text + "]"));
		AlertDialog dialog = open(pref, "regex");
		EditText pattern = dialog.findViewById(UiResources.IdRes.pattern_edit_text);
		EditText replace = dialog.findViewById(UiResources.IdRes.replace_edit_text);
		TextView preview = dialog.findViewById(UiResources.IdRes.preview_text);
		pattern.setText("\\d+");
		// With no replacement text yet, the preview shows the matches joined, "1" + "22", wrapped
		// by the format listener.
		assertEquals("[122]", preview.getText().toString());
		replace.setText("#");
		// Every match is replaced by "#", so "a1b22" becomes "a#b#".
		assertEquals("[a#b#]", preview.getText().toString());
		ok(dialog);
		assertEquals("\\d+", pref.getPattern());
		assertEquals("#", pref.getReplace());
		assertNotNull(changes.get(0));

		RegexPreference restored = new RegexPreference(activity, null);
		restored.setKey("regex");
		activity.getPreferenceScreen().addPreference(restored);
		// A new preference with the same key reads the values OK stored once it is attached to the
		// screen.
		assertEquals("\\d+", restored.getPattern());
		assertEquals("#", restored.getReplace());
	}
}
