/*
 * Attaches a long-press listener that shows the given text as a short toast placed next to the
 * view.
 */
package tiny.lib.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class TooltipHelper {

	/**
	 * Replaces any existing long-click listener. Empty or null text leaves the long press
	 * unconsumed.
	 */
	public static void setLongClickTooltip(View view, final CharSequence text) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return showTooltip(v, text);
			}
		});
	}

	// Shows the text as a toast above or below the view, depending on how close it is to the top.
	private static boolean showTooltip(View v, CharSequence text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		int[] screenPos = new int[2];
		Rect displayFrame = new Rect();
		v.getLocationOnScreen(screenPos);
		v.getWindowVisibleDisplayFrame(displayFrame);

		final Context context = v.getContext();
		final int distance = (int) (48 * context.getResources().getDisplayMetrics().density);
		final int width = v.getWidth();
		final int height = v.getHeight();
		final int midX = screenPos[0] + width / 2;
		final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

		final Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// Within 48dp of the screen top, the toast's top edge sits at the view's bottom; otherwise
		// its bottom edge sits at the view's top. The x offset moves it from screen centre to the
		// view's centre: on a screen 1080 wide, a view at x=900 that is 100 wide gives midX 950
		// and an offset of 410.
		if (screenPos[1] < distance) {
			cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, midX - screenWidth / 2,
					screenPos[1] - displayFrame.top + height);
		} else {
			cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, midX - screenWidth / 2,
					displayFrame.bottom - screenPos[1]);
		}
		cheatSheet.show();
		return true;
	}

}
