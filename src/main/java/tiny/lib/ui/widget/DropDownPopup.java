/*
 * Wraps a content view in a styled container and shows it as a focusable popup that closes on the
 * back key or on a touch outside. The static factories set the content, sizing and focus.
 * setContentView builds the container once and reuses it afterwards, and the inner layout reads
 * the popup's dismiss flags and calls its dismiss.
 */
package tiny.lib.ui.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import tiny.lib.ui.UiResources;

public class DropDownPopup extends PopupWindow {

	private DismissLayout container;
	private boolean dismissOnBack = true;
	private boolean dismissOnTouchOutside = true;
	private int style;

	public DropDownPopup(Context context) {
		super(context);
	}

	public static DropDownPopup create(View view) {
		return createWithStyle(view, 0);
	}

	public static DropDownPopup createWithStyle(View view, int style) {
		DropDownPopup result = new DropDownPopup(view.getContext());
		// The style is assigned before setContentView because setContentView reads it to style the
		// container; 0 falls back to the action bar popup menu style.
		result.style = style;
		result.setContentView(view);

		result.setWidth(View.MeasureSpec.EXACTLY);
		result.setHeight(View.MeasureSpec.EXACTLY);
		result.setBackgroundDrawable(null);
		result.setFocusable(true);
		result.setOutsideTouchable(true);
		result.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		return result;
	}

	@Override
	public void setContentView(View content) {
		// The container is created and styled only on the first call. Later calls empty it, so
		// only the newest content remains, and reuse the same style-derived layout parameters.
		if (container == null) {
			container = new DismissLayout(content.getContext());
			LayoutStyles.initLayoutFromStyle(content.getContext(), style != 0 ? style : UiResources.AttrRes.actionBarPopupMenuStyle, container);
		} else {
			container.removeAllViews();
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) LayoutStyles.createLayoutParamsFromStyle(content.getContext(), style != 0 ? style : UiResources.AttrRes.actionBarPopupMenuStyle);
		container.addView(content, lp);
		container.setLayoutParams(lp);
		super.setContentView(container);
	}

	class DismissLayout extends LinearLayout {

		public DismissLayout(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// On the back key the popup is dismissed only while it is showing, and the event is
			// still passed on to normal key handling.
			if (dismissOnBack && event.getKeyCode() == KeyEvent.KEYCODE_BACK && isShowing()) {
				dismiss();
			}
			return super.dispatchKeyEvent(event);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (dismissOnTouchOutside
					&& event.getX() < getLeft() ||
					event.getY() < getTop() ||
					event.getY() > getContentView().getHeight() ||
					event.getX() > getContentView().getWidth()) {
				dismiss();
			}
			return super.onTouchEvent(event);
		}
	}
}
