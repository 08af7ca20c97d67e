/*
 * CompoundButton whose checked state is gated by a constructor flag: setChecked stores false
 * unless checkable is true, and toggle does nothing, so clicks never change the state.
 */
package tiny.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Button with an optional checked state. It shows that state only when made checkable, and a
 * click does not toggle it: the owner sets it.
 */
public class CheckableButton extends CompoundButton {

	private final boolean checkable;

	public CheckableButton(Context context, AttributeSet attrs, int defStyleAttr, boolean checkable) {
		super(context, attrs, defStyleAttr);
		this.checkable = checkable;
	}

	/**
	 * Runs during the superclass constructor too, while checkable is still false.
	 */
	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked && checkable);
	}

	@Override
	public void toggle() {
		// the owner sets the checked state
	}
}
