/*
 * Shows a MenuBuilder as a vertical list of MenuItemButtons inside a DropDownPopup and passes item
 * selections to one listener, dismissing itself first. Every change of menu rebuilds the popup
 * window. Each show builds a fresh window and schedules a dismiss message, so the popup closes
 * itself after five seconds.
 */
package tiny.lib.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import tiny.lib.misc.menu.MenuBuilder;
import tiny.lib.misc.menu.MenuItemImpl;
import tiny.lib.misc.menu.OnItemSelectedListener;
import tiny.lib.misc.util.HandlerProvider;
import tiny.lib.ui.UiResources;

/**
 * Pop up menu
 */
public class MenuPopup implements Handler.Callback, OnItemSelectedListener {

	/**
	 * Message code for the timed dismiss; handleMessage ignores any other code.
	 */
	private static final int H_DISMISS = 0x1000;
	private Handler handler;
	private PopupWindow popup;
	private OnItemSelectedListener listener;
	private MenuBuilder menu;
	private Context context;

	public MenuPopup(@NonNull Context context) {
		this(context, 0);
	}

	/**
	 * A menuRes of 0 or less leaves the menu empty.
	 */
	public MenuPopup(@NonNull Context context, int menuRes) { // keep public!
		this.context = context;
		initHandler(context);
		menu = new MenuBuilder(getContext(), true);

		if (menuRes > 0)
			inflateMenu(menuRes);
	}


	private void initHandler(Context context) {
		handler = HandlerProvider.createHandler(this);
	}

	public void dismiss() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	public void showAsDropDown(View parent) {
		showAt(parent, 0, 0);
	}

	public void showAt(View parent, int x, int y) {
		// Removing pending dismiss messages first restarts the five-second timeout on each show,
		// so an earlier timer cannot close this showing early.
		handler.removeMessages(H_DISMISS);
		handler.sendMessageDelayed(handler.obtainMessage(H_DISMISS), 5000);
		// Rebuilt on every show, so the window reflects the current menu items.
		popup = buildPopup();
		popup.showAsDropDown(parent);
	}

	@NonNull
	public Context getContext() {
		return context;
	}

	@Nullable
	public MenuBuilder getMenu() {
		return menu;
	}

	public void setMenu(MenuBuilder menu) {
		this.menu = menu;
		popup = buildPopup();
	}

	public void inflateMenu(int menuRes) {
		MenuInflater inflater = new MenuInflater(getContext());
		inflater.inflate(menuRes, menu);
		popup = buildPopup();
	}

	public boolean isShowing() {
		return popup != null && popup.isShowing();
	}

	public void setOnActionListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	@NonNull
	private PopupWindow buildPopup() {
		LinearLayout ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		for (MenuItemImpl item : menu) {

			// Every row shows its title, uses the popup button style, and reports back to this
			// popup's onItemSelected.
			boolean showTitle = true;
			int styleAttr = UiResources.AttrRes.actionBarPopupMenuButtonStyle;

			MenuItemButton btn = new MenuItemButton(getContext(), item, showTitle, styleAttr);
			btn.setOnActionClickListener(this);
			ll.addView(btn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		return DropDownPopup.create(ll);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case H_DISMISS:
				// Exceptions from dismissing are swallowed. Returning false tells the Handler the
				// message was not fully handled.
				try {
					dismiss();
				} catch (Exception e) {
				}
				break;
		}
		return false;
	}

	@Override
	public void onItemSelected(MenuItem item) {
		dismiss();
		if (listener != null)
			listener.onItemSelected(item);
	}
}
