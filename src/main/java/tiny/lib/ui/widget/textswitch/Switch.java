/*
 * Platform Switch subclass with only the XML-inflation constructor, adding no behaviour.
 */
package tiny.lib.ui.widget.textswitch;

import android.content.Context;
import android.util.AttributeSet;

/**
 * On/off switch of the action bar (root of layout action_bar_switch).
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
