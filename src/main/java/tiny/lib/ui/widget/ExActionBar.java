/*
 * A custom action bar built entirely in code. It is a FrameLayout holding one styled container,
 * into which buildLayout adds a ruler image, an icon area (back button, icon, icon text), a title
 * bar (title, subtitle, hidden spinner), a hidden tab bar and a button bar. Every part takes its
 * look and layout parameters from a theme attribute through LayoutStyles. setMenu inflates a menu
 * resource into a MenuBuilder and turns each item into a MenuItemButton: items with a group id
 * above zero become tabs and the rest become buttons. The bar itself receives clicks on back,
 * title and icon, spinner selections and menu actions, and passes each on to the matching listener
 * if one is set. An optional switch and a progress item created on first use are placed in the
 * button bar.
 */
package tiny.lib.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import tiny.lib.misc.menu.MenuBuilder;
import tiny.lib.misc.menu.MenuItemImpl;
import tiny.lib.misc.menu.OnActionClickListener;
import tiny.lib.misc.menu.PopupBuilder;
import tiny.lib.misc.menu.SwitchPosition;
import tiny.lib.misc.menu.ToolbarView;
import tiny.lib.misc.util.StringUtils;
import tiny.lib.ui.R;
import tiny.lib.ui.widget.textswitch.Switch;

public class ExActionBar extends FrameLayout implements View.OnClickListener, AdapterView.OnItemSelectedListener, ToolbarView, OnActionClickListener, PopupBuilder {
	/**
	 * Fixed ids given to the icon area, the title text and the back button, the three parts whose
	 * clicks this bar receives itself.
	 */
	private static final int ID_ICON = -3;
	private static final int ID_TITLE = -2;
	private static final int ID_BACK = -1;

	/**
	 * Where updateSwitch puts the switch among the button bar's children; First puts it at index
	 * 0.
	 */
	private SwitchPosition switchPosition = SwitchPosition.First;

	/**
	 * Read only by createTitleIcon, which runs during construction, so a later change does not add
	 * or remove the icon area separator.
	 */
	protected boolean showSeparators = false;

	private LinearLayout container;

	private LinearLayout iconContainer;

	private LinearLayout titleBar;

	private LinearLayout tabBar;

	private LinearLayout buttonBar;

	private LinearLayout titleContainer;

	private ImageView iconView;

	private AllCapsTextView titleText;

	private AllCapsTextView iconText;

	private TextView subTitleView;

	private ImageView backButton;

	private LinearLayout progressItem;

	/**
	 * Resource id of the menu shown now. It starts at 0, and setMenu skips the rebuild when it is
	 * asked for the same id again.
	 */
	private int menuResId;

	/**
	 * Stays null until setMenu has inflated a menu.
	 */
	private MenuBuilder menu;

	private OnActionClickListener actionListener;

	private PopupBuilder buildMenuListener;

	private Spinner titleSpinner;

	private AdapterView.OnItemSelectedListener spinnerItemListener;

	private OnClickListener backClickListener;

	private OnClickListener titleClickListener;

	private OnClickListener iconClickListener;

	private Switch switchView;

	/**
	 * The switch is inflated and inserted only while this is true.
	 */
	private boolean switchVisible;

	public ExActionBar(Context context) {
		// Both shorter constructors pass actionBarStyle as the default style attribute, so a theme
		// can style the whole bar.
		this(context, null, R.attr.actionBarStyle);
	}

	public ExActionBar(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.actionBarStyle);
	}

	public ExActionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init();
	}

	/**
	 * The order matters because each step adds to a parent made by an earlier one: the container
	 * comes first, the icon container before the back button and icon, the title bar before the
	 * title text, and the title container before the spinner. The back button is added before the
	 * icon, so it comes first in the icon area.
	 */
	protected void buildLayout() {
		createContainer();
		createRuler();
		createIconContainer();
		createBackButton();
		createTitleBar();
		createTitleIcon();
		createTitleText();
		createTabBar();
		createButtonBar();
		createTitleSpinner();
	}

	/**
	 * Has no effect if the icon area has not been built yet.
	 */
	public void setIconClickable(boolean clickable) {
		if (iconContainer != null) iconContainer.setClickable(clickable);
	}

	protected void init() {
		buildLayout();
	}

	@NonNull
	private View addSeparator(@NonNull ViewGroup parent) {
		// The separator's look, including its size, comes entirely from the separator style
		// attribute.
		View view = new View(getContext(), null, R.attr.actionBarSeparatorStyle);
		parent.addView(view, LayoutStyles.createLayoutParamsFromStyle(getContext(), R.attr.actionBarSeparatorStyle));
		return view;
	}

	private void createBackButton() {
		backButton = new ImageView(getContext(), null, R.attr.actionBarBackButtonStyle);
		backButton.setLayoutParams(LayoutStyles.createLayoutParamsFromStyle(getContext(), R.attr.actionBarBackButtonStyle));
		backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		backButton.setId(ID_BACK);
		backButton.setOnClickListener(this);
		iconContainer.addView(backButton, backButton.getLayoutParams());
	}

	private void createButtonBar() {
		buttonBar = new LinearLayout(getContext());
		LayoutStyles.initLayoutFromStyle(getContext(), R.attr.actionBarButtonBarStyle, buttonBar);
		container.addView(buttonBar, LayoutStyles.createLayoutParamsFromStyle(getContext(), R.attr.actionBarButtonBarStyle));
	}

	private void createTitleIcon() {
		iconView = new ImageView(getContext(), null, R.attr.actionBarTitleBarIconStyle);
		iconView.setLayoutParams(LayoutStyles.createLayoutParamsFromStyle(getContext(), R.attr.actionBarTitleBarIconStyle));

		iconText = new AllCapsTextView(getContext(), null, R.attr.actionBarIconTextStyle);
		iconText.setFocusable(false);
		iconText.setClickable(false);
		iconText.setVisibility(GONE);

		// Icon and icon text are neither focusable nor clickable, so taps fall through to the icon
		// container, which carries ID_ICON and this bar's click listener.
		iconView.setFocusable(false);
		iconView.setClickable(false);

		iconContainer.addView(iconView, LayoutStyles.createLayoutParamsFromStyle(getContext(), R.attr.actionBarTitleBarIconStyle));
		iconContainer.addView(iconText, LayoutStyles.createLayoutParamsFromStyle(getContext(), R.attr.actionBarIconTextStyle));
		iconContainer.setOnClickListener(this);
		iconContainer.setId(ID_ICON);

		iconContainer.setFocusable(true);
		iconContainer.setClickable(true);

		// When enabled, the separator is appended last and so follows the icon and its text.
		if (showSeparators) {
			addSeparator(iconContainer);
		}
	}

	/**
	 * When StringUtils.isEmpty reports the text empty, the icon text is set to GONE so it takes no
	 * space; any other text is shown.
	 */
	public void setIconText(String text) {
		if (StringUtils.isEmpty(text)) {
			iconText.setVisibility(GONE);
		} else {
			iconText.setText(text);

			if (iconText.getVisibility() != VISIBLE) iconText.setVisibility(VISIBLE);
		}
	}

	public void setIconText(int resId) {
		// A resource id of 0 means no text, and is passed on as null so the icon text is hidden.
		setIconText(resId == 0 ? null : getContext().getString(resId));
	}

	private void createIconContainer() {
		iconContainer = new LinearLayout(getContext());
		LayoutStyles.initLayoutFromStyle(getContext(), R.attr.actionBarTitleBarIconContainerStyle, iconContainer);
		container.addView(iconContainer, LayoutStyles.createLayoutParamsFromStyle(getContext(), R.attr.actionBarTitleBarIconContainerStyle));
	}

	private void createContainer() {
		container = new LinearLayout(getContext());
		LayoutStyles.initLayoutFromStyle(getContext(), R.attr.actionBarContainerStyle, container);
		addView(container, LayoutStyles.createLayoutParamsFromStyle(getContext(), R.attr.actionBarContainerStyle));
	}

	/**
	 * Builds the progress item without attaching it; setProgressVisible adds it to or removes it
	 * from the button bar. Its separator is added before the progress bar, so the separator comes
	 * first.
	 */
	private void createProgress() {
		ProgressBar progress = new ProgressBar(getContext(), null, R.attr.actionBarProgressBarStyle);

		progressItem = new LinearLayout(getContext());
		LayoutStyles.initLayoutFromStyle(getContext(), R.attr.actionBarProgressItemStyle, progressItem);
		addSeparator(progressItem);
		progressItem.addView(progress, LayoutStyles.createLayoutParamsFromStyle(getContext(), R.attr.actionBarProgressBarStyle));
	}

	private void createRuler() {
		ImageView ruler = new ImageView(getContext(), null, R.attr.actionBarRulerStyle);
		container.addView(ruler, LayoutStyles.createLayoutParamsFromStyle(getContext(), R.attr.actionBarRulerStyle));
	}

	private void createTabBar() {
		tabBar = new LinearLayout(getContext());
		LayoutStyles.initLayoutFromStyle(getContext(), R.attr.actionBarTabBarStyle, tabBar);
		// Kept hidden until addMenuItems meets its first grouped menu item.
		tabBar.setVisibility(GONE);
		container.addView(tabBar, LayoutStyles.createLayoutParamsFromStyle(getContext(), R.attr.actionBarTabBarStyle));
	}

	private void createTitleBar() {
		titleBar = new LinearLayout(getContext());
		LayoutStyles.initLayoutFromStyle(getContext(), R.attr.actionBarTitleBarStyle, titleBar);
		container.addView(titleBar, LayoutStyles.createLayoutParamsFromStyle(getContext(), R.attr.actionBarTitleBarStyle));
	}

	private void createTitleText() {
		titleContainer = new LinearLayout(getContext());
		// Reuses the title bar style but forces vertical orientation, so title, subtitle and
		// spinner stack one under another.
		LayoutStyles.initLayoutFromStyle(getContext(), R.attr.actionBarTitleBarStyle, titleContainer);
		titleContainer.setOrientation(LinearLayout.VERTICAL);
		titleBar.addView(titleContainer, LayoutStyles.createLayoutParamsFromStyle(getContext(), R.attr.actionBarTitleBarStyle));

		titleText = new AllCapsTextView(getContext(), null, R.attr.actionBarTitleBarTextStyle);
		titleText.setOnClickListener(this);
		titleText.setId(ID_TITLE);
		titleContainer.addView(titleText, LayoutStyles.createLayoutParamsFromStyle(getContext(), R.attr.actionBarTitleBarTextStyle));

		subTitleView = new TextView(getContext(), null, R.attr.actionBarTitleBarSubTextStyle);
		titleContainer.addView(subTitleView, LayoutStyles.createLayoutParamsFromStyle(getContext(), R.attr.actionBarTitleBarSubTextStyle));
	}

	public void setSwitchPosition(SwitchPosition position) {
		this.switchPosition = position;

		updateSwitch();
	}

	public void setSwitchVisible(boolean visible) {
		this.switchVisible = visible;

		updateSwitch();
	}

	/**
	 * This and the next two setters act on switchView, which exists only after updateSwitch has
	 * run with switchVisible true.
	 */
	public void setSwitchChecked(boolean checked) {
		switchView.setChecked(checked);
	}

	public void setSwitchEnabled(boolean enabled) {
		switchView.setEnabled(enabled);
	}

	public void setSwitchCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
		switchView.setOnCheckedChangeListener(listener);
	}

	/**
	 * Every call that gets past the visibility check inflates a new Switch, so checked state,
	 * enabled state and the change listener set on the previous one must be set again afterwards.
	 */
	private void updateSwitch() {
		// Ensure at first, the switch is removed from layout
		if (switchView != null && buttonBar != null && buttonBar.indexOfChild(switchView) != -1)
			buttonBar.removeView(switchView);

		if (!switchVisible) return;

		// Inflated with attachToRoot false, so it gets layout params for the button bar but is
		// inserted by hand at the chosen index below.
		switchView = (Switch) LayoutInflater.from(getContext()).inflate(R.layout.action_bar_switch, buttonBar, false);

		switch (switchPosition) {
		case First:
			buttonBar.addView(switchView, 0);
			break;
		case BeforeLast:
			// Puts the switch just before the last child: with 3 children it goes to index 2.
			// Math.max keeps the index at 0 when the bar is empty.
			buttonBar.addView(switchView, Math.max(0, buttonBar.getChildCount() - 1));
			break;

		case Last:
			buttonBar.addView(switchView);
			break;
		}
	}

	/**
	 * Called with a null menu it only refreshes the switch.
	 */
	private void addMenuItems(@Nullable MenuBuilder menu) {
		if (menu != null) {
			for (MenuItemImpl item : menu) {
				MenuItemButton btn;

				// A group id above zero selects the tab style; any other id gives a normal button
				// style.
				if (item.getGroupId() > 0) btn = new MenuItemButton(getContext(), item, true, R.attr.actionBarTabButtonStyle);
				else btn = new MenuItemButton(getContext(), item, false, R.attr.actionBarButtonStyle);

				btn.setOnActionClickListener(this);
				btn.setOnBuildPopUpMenuListener(this);

				if (item.getGroupId() > 0) {
					// The first tab hides the title bar, so the tab row and the title do not show
					// together.
					if (titleBar.getVisibility() == VISIBLE) titleBar.setVisibility(GONE);
					tabBar.setVisibility(VISIBLE);
					tabBar.addView(btn, LayoutStyles.createLayoutParamsFromStyle(getContext(), R.attr.actionBarTabButtonStyle));
				} else {
					// A separator goes in front of every button, so n buttons add n separators to
					// the bar.
					addSeparator(buttonBar);
					buttonBar.addView(btn, LayoutStyles.createLayoutParamsFromStyle(getContext(), R.attr.actionBarButtonStyle));
				}
			}
		}

		// Runs last so the switch is placed relative to the buttons just added, since setMenu
		// cleared the button bar first.
		updateSwitch();
	}

	private void setSubTitleVisible(boolean visible) {
		if (subTitleView != null) subTitleView.setVisibility(visible ? VISIBLE : GONE);
	}

	private void createTitleSpinner() {
		titleSpinner = new Spinner(getContext(), null, R.attr.actionBarTitleBarSpinnerStyle);
		titleSpinner.setOnItemSelectedListener(this);
		titleSpinner.setVisibility(GONE);
		titleContainer.addView(titleSpinner, LayoutStyles.createLayoutParamsFromStyle(getContext(), R.attr.actionBarTitleBarSpinnerStyle));
	}

	public void setTitleSpinnerSelection(int selection) {
		// Passing false selects the item without animating the change.
		titleSpinner.setSelection(selection, false);
	}

	public void setTitleSpinnerOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		// Only stored; the spinner's own listener stays this bar, which passes each event on
		// through onItemSelected and onNothingSelected.
		spinnerItemListener = listener;
	}

	public void setTitleSpinnerVisible(boolean visible) {
		titleSpinner.setVisibility(visible ? VISIBLE : GONE);
	}

	@Nullable
	public MenuBuilder getMenu() {
		return menu;
	}

	/**
	 * The empty override drops any listener, so the whole bar cannot be made clickable; use the
	 * back, title and icon setters instead.
	 */
	@Override
	@Deprecated
	public void setOnClickListener(OnClickListener listener) {
		// just block any click listener on ActionBar itself
	}

	public void setMenu(int menuResId) {
		if (this.menuResId != menuResId) {
			this.menuResId = menuResId;

			// Clearing both bars also removes the separators, the switch and the progress item.
			// addMenuItems puts the switch back, but the progress item returns only on the next
			// setProgressVisible(true).
			buttonBar.removeAllViews();
			tabBar.removeAllViews();

			menu = new MenuBuilder(getContext(), true);

			new MenuInflater(getContext()).inflate(menuResId, menu);

			addMenuItems(menu);
		}
	}

	public void setOnActionClickListener(OnActionClickListener listener) {
		actionListener = listener;
	}

	public void setOnBuildPopUpMenuListener(PopupBuilder listener) {
		buildMenuListener = listener;
	}

	public void setOnBackClickListener(OnClickListener listener) {
		backClickListener = listener;
	}

	public void setOnTitleClickListener(OnClickListener listener) {
		titleClickListener = listener;
	}

	public void setOnIconClickListener(OnClickListener listener) {
		iconClickListener = listener;
	}

	@Nullable
	public String getSubTitle() {
		// Returns the stored text even while the subtitle is hidden.
		return subTitleView != null ? subTitleView.getText().toString() : null;
	}

	public void setSubTitle(int resId) {
		setSubTitle(getContext().getString(resId));
	}

	@Override
	public void setSubTitle(@Nullable CharSequence text) {
		if (subTitleView != null) {
			if (StringUtils.isEmpty(text)) {
				setSubTitleVisible(false);
			} else {
				setSubTitleVisible(true);
				subTitleView.setText(text);
			}
		}
	}

	@Nullable
	public String getTitle() {
		return titleText != null ? titleText.getText().toString() : null;
	}

	public void setTitle(int resId) {
		setTitle(getContext().getString(resId));
	}

	@Override
	public void setTitle(@Nullable CharSequence text) {
		// As with the subtitle, empty text only hides the title view, and getTitle still returns
		// the earlier title.
		if (titleText != null) {
			if (StringUtils.isEmpty(text)) {
				setTitleVisible(false);
			} else {
				setTitleVisible(true);
				titleText.setText(text);
			}
		}
	}

	public Drawable getIcon() {
		return iconView.getDrawable();
	}

	public void setIcon(int resId) {
		setIcon(getResources().getDrawable(resId));
	}

	public void setIcon(@Nullable Drawable d) {
		// A null drawable hides the whole icon container, so the back button and the icon text
		// inside it disappear as well.
		setIconVisible(d != null);

		iconView.setImageDrawable(d);
	}

	@Override
	public void setBackButtonVisible(boolean visible) {
		// The back button lives inside the icon container, so it shows only while that container
		// is visible too.
		backButton.setVisibility(visible ? VISIBLE : GONE);
	}

	@Override
	public void setIconVisible(boolean visible) {
		iconContainer.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setTitleVisible(boolean visible) {
		titleText.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setButtonsVisible(boolean visible) {
		buttonBar.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setTabsVisible(boolean visible) {
		tabBar.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setProgressVisible(boolean visible) {
		// The progress item is built on first use, even by a call that hides it.
		if (progressItem == null) createProgress();

		if (visible) {
			// The index checks keep the item from being added twice or removed when absent. It is
			// appended at the end, after the menu buttons and a switch placed earlier.
			if (buttonBar.indexOfChild(progressItem) < 0) buttonBar.addView(progressItem, LayoutStyles.createLayoutParamsFromStyle(getContext(), R.attr.actionBarProgressItemStyle));
		} else {
			if (buttonBar.indexOfChild(progressItem) >= 0) buttonBar.removeView(progressItem);
		}
	}

	@Override
	public void onActionClick(MenuItem item) {
		// Menu buttons report their clicks to this bar, which passes them on to the listener set
		// by setOnActionClickListener.
		if (actionListener != null) actionListener.onActionClick(item);
	}

	@Override
	public void onBuildPopUpMenu(MenuItem item) {
		if (buildMenuListener != null) buildMenuListener.onBuildPopUpMenu(item);
	}

	@Override
	public void onClick(View view) {
		// Compares views, not ids. Each check stands alone; a given view matches at most one of
		// the three parts.
		if (view.equals(backButton) && backClickListener != null) {
			backClickListener.onClick(view);
		}

		if (view.equals(titleText) && titleClickListener != null) {
			titleClickListener.onClick(view);
		}

		if (view.equals(iconContainer) && iconClickListener != null) {
			iconClickListener.onClick(view);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if (spinnerItemListener != null) spinnerItemListener.onItemSelected(parent, view, pos, id);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		if (spinnerItemListener != null) spinnerItemListener.onNothingSelected(parent);
	}
}
