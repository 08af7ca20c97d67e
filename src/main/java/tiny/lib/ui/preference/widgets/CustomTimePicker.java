/*
 * Splits a duration in seconds across three NumberPickers and joins it back. setValue divides it
 * into hours, minutes and seconds. getValue multiplies back and counts seconds only while their
 * picker is visible, so modes 1 and 2 round down to whole minutes.
 */
package tiny.lib.ui.preference.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import tiny.lib.misc.menu.LayoutParamsBuilder;
import tiny.lib.ui.UiResources;

/**
 * Time span picker in seconds: hours, minutes and seconds side by side. Modes 1 and 2 pick hours
 * and minutes only; other modes also seconds.
 */
public class CustomTimePicker extends LinearLayout {

	private final NumberPicker hours;
	private final NumberPicker minutes;
	private final NumberPicker seconds;

	public CustomTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Hours stay within 0..99.
		hours = addPicker(context, UiResources.StringRes.time_picker_hours, 99);
		minutes = addPicker(context, UiResources.StringRes.time_picker_minutes, 59);
		seconds = addPicker(context, UiResources.StringRes.time_picker_seconds, 59);
	}

	private NumberPicker addPicker(Context context, int labelRes, int max) {
		NumberPicker picker = new NumberPicker(context);
		picker.setRange(0, max);
		picker.setLabel(context.getString(labelRes));
		picker.setCurrent(0);
		addView(picker, LayoutParamsBuilder.create(LayoutParamsBuilder.WRAP_CONTENT, LayoutParamsBuilder.WRAP_CONTENT).build());
		return picker;
	}

	public void setMode(int mode) {
		seconds.setVisibility(mode == 1 || mode == 2 ? GONE : VISIBLE);
	}

	public void setValue(long value) {
		// For 3725: 3725 / 3600 = 1 hour, 3725 % 3600 / 60 = 125 / 60 = 2 minutes, and 3725 % 60 =
		// 5 seconds. Durations of 100 hours or more exceed the 0..99 range set for hours.
		hours.setCurrent(value / 3600);
		minutes.setCurrent(value % 3600 / 60);
		seconds.setCurrent(value % 60);
	}

	public long getValue() {
		long s = seconds.getVisibility() == VISIBLE ? seconds.getCurrent() : 0;
		return hours.getCurrent() * 3600 + minutes.getCurrent() * 60 + s;
	}
}
