/*
 * Maps Gravity bits to two radio groups and back. setGravityValue masks the value into its
 * horizontal and vertical parts and checks one button in each. getGravityValue reads the checked
 * buttons and ORs the two parts, dropping the axis the mode hides. setMode also hides that axis's
 * panel.
 */
package tiny.lib.ui.preference.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import tiny.lib.ui.UiResources;

/**
 * Picks android.view.Gravity bits: one radio group for the horizontal axis (left, center, right)
 * and one for the vertical axis (top, center, bottom).
 */
public class GravityBoard extends LinearLayout {

	/**
	 * 1: horizontal bits only, 2: vertical bits only, 3: both.
	 */
	private int mode = 3;
	private final RadioGroup horzGroup;
	private final RadioGroup vertGroup;

	public GravityBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(UiResources.LayoutRes.preference_gravity_board, this, true);
		horzGroup = findViewById(UiResources.IdRes.library_gravity_dialog_horz_group);
		vertGroup = findViewById(UiResources.IdRes.library_gravity_dialog_vert_group);
	}

	public void setMode(int mode) {
		this.mode = mode;
		findViewById(UiResources.IdRes.library_gravity_dialog_horz_panel).setVisibility(mode == 2 ? GONE : VISIBLE);
		findViewById(UiResources.IdRes.library_gravity_dialog_vert_panel).setVisibility(mode == 1 ? GONE : VISIBLE);
	}

	public void setGravityValue(int gravity) {
		// Only RIGHT and CENTER_HORIZONTAL are matched exactly; any other horizontal bits, such as
		// 0 or FILL_HORIZONTAL, check left, and vertical works the same way with top. For BOTTOM |
		// RIGHT (0x55), h is 0x05 and v is 0x50, checking right and bottom.
		int h = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		int v = gravity & Gravity.VERTICAL_GRAVITY_MASK;
		horzGroup.check(h == Gravity.RIGHT ? UiResources.IdRes.library_gravity_dialog_btn_horz_right
				: h == Gravity.CENTER_HORIZONTAL ? UiResources.IdRes.library_gravity_dialog_btn_horz_center
				: UiResources.IdRes.library_gravity_dialog_btn_horz_left);
		vertGroup.check(v == Gravity.BOTTOM ? UiResources.IdRes.library_gravity_dialog_btn_vert_bottom
				: v == Gravity.CENTER_VERTICAL ? UiResources.IdRes.library_gravity_dialog_btn_vert_center
				: UiResources.IdRes.library_gravity_dialog_btn_vert_top);
	}

	public int getGravityValue() {
		int h = horzGroup.getCheckedRadioButtonId();
		int v = vertGroup.getCheckedRadioButtonId();
		int horz = h == UiResources.IdRes.library_gravity_dialog_btn_horz_right ? Gravity.RIGHT
				: h == UiResources.IdRes.library_gravity_dialog_btn_horz_center ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT;
		int vert = v == UiResources.IdRes.library_gravity_dialog_btn_vert_bottom ? Gravity.BOTTOM
				: v == UiResources.IdRes.library_gravity_dialog_btn_vert_center ? Gravity.CENTER_VERTICAL : Gravity.TOP;
		// In mode 1 no vertical bits are returned, so BOTTOM | RIGHT set in mode 1 reads back as
		// RIGHT. With no button checked, the id is -1 and the fallbacks give LEFT and TOP.
		return (mode == 2 ? 0 : horz) | (mode == 1 ? 0 : vert);
	}
}
