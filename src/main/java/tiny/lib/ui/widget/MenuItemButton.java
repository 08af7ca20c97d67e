/*
 * Shows one menu item as a checkable button and keeps the two in step. The item gets this button
 * as its custom view and dismiss listener, and title, icon, visibility and check changes arrive
 * through the overrides here. A click refreshes sibling items, applies toggle or radio-group
 * checking, and reports the item to the action listener. For an item with a submenu, the click
 * also opens a MenuPopup whose selections come back through onItemSelected.
 */
package tiny.lib.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.view.View;

import tiny.lib.misc.menu.Dismissable;
import tiny.lib.misc.menu.MenuItemImpl;
import tiny.lib.misc.menu.OnItemSelectedListener;
import tiny.lib.misc.menu.PopupBuilder;
import tiny.lib.misc.util.StringUtils;

public class MenuItemButton extends CheckableButton implements View.OnClickListener, Dismissable, OnItemSelectedListener {

	private OnItemSelectedListener actionListener;
	private PopupBuilder popupBuilder;
	/**
	 * Null until the constructor assigns it after the super call.
	 */
	MenuItemImpl menuItem;
	private Typeface boldTypeface;
	private Typeface normalTypeface; // cache default and bold typeface
	private final boolean showTitle;
	private MenuPopup submenu;
	private MenuPopup subPopup;

	public MenuItemButton(@NonNull Context context, @NonNull MenuItemImpl item, boolean showTitle, int style) {
		super(context, null, style, item.isCheckable());
		this.showTitle = showTitle;
		setLayoutParams(LayoutStyles.createLayoutParamsFromStyle(getContext(), style));
		menuItem = item;
		menuItem.setCustomView(this);

		boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
		normalTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);

		initView();
	}

	public void setOnActionClickListener(OnItemSelectedListener listener) {
		this.actionListener = listener;
	}

	public void setOnBuildPopUpMenuListener(PopupBuilder listener) {
		popupBuilder = listener;
	}

	private MenuPopup createSubPopup() {
		if (popupBuilder != null) {
			popupBuilder.onBuildPopUpMenu(menuItem);
		}

		// The popup is created only while submenu is unset. After the first open, the same popup
		// is reused and given the child menu again. The builder callback runs first, so it can
		// fill the child menu before the menu is attached.
		if (submenu == null) {
			subPopup = new MenuPopup(getContext());
		}

		subPopup.setMenu(menuItem.getChildMenu());
		subPopup.setOnActionListener(this);
		return subPopup;
	}

	private void notifyAction() {
		if (actionListener != null) {
			actionListener.onItemSelected(menuItem);
		}
	}

	private void notifyItemClick(MenuItemImpl item) {
		if (actionListener != null) {
			actionListener.onItemSelected(item);
		}
	}

	/**
	 * Refreshes whichever item the parent menu currently marks as selected.
	 */
	private void closeSubMenu() {
		if (menuItem.getParentMenu() != null && menuItem.getParentMenu().getSelectedItem() != null) {
			menuItem.getParentMenu().getSelectedItem().refresh();
		}
	}

	private void initView() {
		setVisibility(menuItem.isVisible() ? View.VISIBLE : View.GONE);
		setClickable(true);

		setButtonDrawable(menuItem.getIcon());

		menuItem.setDismissListener(this);

		if (showTitle) {
			setText(menuItem.getTitle());
		} else {
			setText(null);
		}

		setChecked(menuItem.isChecked());
		setEnabled(menuItem.isEnabled());

		super.setOnClickListener(this);

		if (!showTitle) {
			TooltipHelper.setLongClickTooltip(this, menuItem.getTitle());
		}
	}

	/**
	 * Radio behaviour applies only when checking an item whose group id is above 0: every other
	 * item in the parent menu is then unchecked, whatever its group. menuItem is null until the
	 * constructor sets it, so any earlier call skips this.
	 */
	@Override
	public void setChecked(boolean bChecked) {
		// simulate radio selection
		if (menuItem != null && menuItem.getGroupId() > 0 && bChecked) {
			for (MenuItem item : menuItem.getParentMenu()) { // uncheck all other in group
				if (!item.equals(menuItem)) {
					item.setChecked(false);
				}
			}
		}

		super.setChecked(bChecked);
	}

	@Override
	public void setVisible(boolean isVisible) {
		setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public MenuItemImpl getMenuItem() {
		return menuItem;
	}

	@Override
	public void setTitle(String title) {
		if (!showTitle) {
			TooltipHelper.setLongClickTooltip(this, title);
		} else {
			setText(title);

			if (!StringUtils.isEmpty(menuItem.getTitle())) // compensate images without label text with different padding
				setPadding(12, 0, 10, 0);
			else
				setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public void setIcon(Drawable drawable) {
		setButtonDrawable(drawable);
	}

	@Override
	@Deprecated
	public void setOnClickListener(OnClickListener l) {
		// custom actions
	}

	@Override
	public void dismiss() {
		if (submenu != null && submenu.isShowing())
			submenu.dismiss();
	}

	@Override
	public void onItemSelected(MenuItem item) {
		// A child picked from the submenu marks this parent checked when the parent is checkable.
		// A grouped child is only ever checked here, while an ungrouped one toggles.
		if (menuItem.isCheckable()) {
			if (!menuItem.isChecked()) {
				menuItem.setChecked(true);
			}
		}
		if (item.isCheckable()) {
			if (item.getGroupId() > 0) { // simulate radio selection behavior at the end
				if (!item.isChecked()) {
					item.setChecked(!item.isChecked());
				}
			} else {
				item.setChecked(!item.isChecked());
			}
		}
		if (actionListener != null) {
			actionListener.onItemSelected(item);
		}
	}

	@Override
	public void onClick(View view) {
		closeSubMenu();

		// A second click while the submenu is open only closes it and reports nothing.
		if (submenu != null && submenu.isShowing()) {
			submenu.dismiss(); // collapse this popup
			return;
		}

		// close similar submenus
		for (MenuItemImpl sibling : menuItem.getParentMenu()) {
			sibling.refresh();
		}

		if (menuItem.isCheckable()) {
			// A grouped item is checked only if it was unchecked. If its child menu already has a
			// checked child, that child is reported instead of this item and no submenu opens.
			if (menuItem.getGroupId() > 0) { // simulate radio selection behavior at the end
				if (!menuItem.isChecked()) {
					menuItem.setChecked(!menuItem.isChecked());

					if (menuItem.getChildMenu() != null) {
						for (MenuItemImpl child : menuItem.getChildMenu()) {
							if (child.isChecked()) {
								notifyItemClick(child);
								return;
							}
						}
					}
				}
			} else {
				menuItem.setChecked(!menuItem.isChecked());
			}
		}

		// Every click that reaches here is reported, including those that then open a submenu.
		notifyAction();

		if (menuItem.hasSubMenu()) {

			submenu = createSubPopup();
			submenu.showAsDropDown(this);
		}
	}

	/**
	 * Routes programmatic clicks through the same logic and always returns true.
	 */
	@Override
	public boolean callOnClick() {
		onClick(this);
		return true;
	}
}
