/*
 * MenuItem that stores title, icon, ids and the checkable, checked, visible and enabled flags, and
 * pushes title, icon, checked, visible and enabled changes to a Dismissable when one has been set.
 * Every item holds a non-null child MenuBuilder: a constructor either takes one or creates an
 * empty one owned by this item, and hasSubMenu reports true only once that child has items.
 * Resource-id setters resolve through the parent menu's Context. Action views, shortcuts, intents
 * and providers are accepted and discarded, and their getters return null, 0 or false.
 */
package tiny.lib.misc.menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import tiny.lib.misc.AppContext;

@Deprecated
public class MenuItemImpl implements MenuItem {
    private String title;
    private String titleCondensed;
    private Drawable icon;
    private int itemId;
    private int groupId;
    private int order;
    private boolean checkable = false;
    private boolean checked = false;
    private boolean visible = true;
    private boolean enabled = true;
    /**
     * May be null; setTitle(int), setIcon(int) and createSubMenu dereference it, so an item
     * without a parent must use the CharSequence and Drawable forms.
     */
    @Nullable
    private MenuBuilder parentMenu;
    @Nullable
    private MenuBuilder subMenu;
    private OnMenuItemClickListener clickListener;
    private Dismissable toolbarView;
    private View actionView;

    public MenuItemImpl(MenuBuilder parent) {
        this(parent, 0, 0, 0);
    }

    public MenuItemImpl(@Nullable MenuBuilder parent, @Nullable MenuBuilder subMenu, int itemId, int groupId, int order) {
        this.itemId = itemId;
        this.groupId = groupId;
        this.order = order;
        this.parentMenu = parent;
        // Without a given child, an empty one is made from the parent's Context, or AppContext's
        // when there is no parent, and it points back to this item as its selected item.
        if (subMenu != null)
            this.subMenu = subMenu;
        else
            this.subMenu = new MenuBuilder(parent != null ? parent.getContext() : AppContext.getContext(), this);
    }

    public MenuItemImpl(MenuBuilder parent, int itemId, int groupId, int order) {
        this(parent, null, itemId, groupId, order);
    }


    public MenuItemImpl(MenuBuilder parent, MenuBuilder subMenu) {
        this(parent, subMenu, 0, 0, 0);
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Nullable
    public MenuBuilder getParentMenu() {
        return parentMenu;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @NonNull
    @Override
    public MenuItem setTitle(@Nullable CharSequence title) {
        // A null title becomes "" by calling this method again, so getTitle never returns null
        // after any setTitle call; the text is also passed on to the mirroring view.
        if (title != null) {
            this.title = title.toString();
            if (toolbarView != null)
                toolbarView.setTitle(title.toString());
        } else
            setTitle("");
        return this;
    }

    @NonNull
    @Override
    public MenuItem setTitle(int title) {
        // Resource id 0 clears the title to "" instead of being resolved.
        if (title != 0)
            setTitle(parentMenu.getContext().getString(title));
        else
            setTitle("");
        return this;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @NonNull
    @Override
    public MenuItem setTitleCondensed(@Nullable CharSequence title) {
        // Unlike setTitle, null is ignored here and the previous condensed title stays.
        if (title != null) {
            this.titleCondensed = title.toString();
        }
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return titleCondensed;
    }

    @NonNull
    @Override
    public MenuItem setIcon(Drawable icon) {
        this.icon = icon;
        if (toolbarView != null)
            toolbarView.setIcon(icon);
        return this;
    }

    @NonNull
    @Override
    public MenuItem setIcon(int iconRes) {
        // 0 is ignored and keeps the current icon; other ids resolve to a Drawable and go through
        // setIcon(Drawable), so the mirroring view is updated too.
        if (iconRes != 0) {
            setIcon(parentMenu.getContext().getResources().getDrawable(iconRes));
        }
        return this;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @NonNull
    @Override
    public MenuItem setCheckable(boolean checkable) {
        // Not forwarded to the mirroring view, unlike the checked, visible and enabled setters.
        this.checkable = checkable;
        return this;
    }

    @Override
    public boolean isCheckable() {
        return checkable;
    }

    @NonNull
    @Override
    public MenuItem setChecked(boolean checked) {
        this.checked = checked;
        if (toolbarView != null)
            toolbarView.setChecked(checked);
        return this;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @NonNull
    @Override
    public MenuItem setVisible(boolean visible) {
        this.visible = visible;
        if (toolbarView != null)
            toolbarView.setVisible(visible);
        return this;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @NonNull
    @Override
    public MenuItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (toolbarView != null)
            toolbarView.setEnabled(enabled);
        return this;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean hasSubMenu() {
        // An item made by addSubMenu with nothing added to it yet reports false.
        if (this.subMenu.size() > 0)
            return true;
        else
            return false;
    }

    @Nullable
    @Override
    public SubMenu getSubMenu() {
        return getChildMenu();
    }

    @Nullable
    public MenuBuilder getChildMenu() {
        return subMenu;
    }

    @NonNull
    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        this.clickListener = menuItemClickListener;
        return this;
    }

    @Nullable
    public SubMenu createSubMenu() {
        // Replaces the child menu, dropping any items the previous one held.
        this.subMenu = new MenuBuilder(parentMenu.getContext(), this);
        return subMenu;
    }

    /**
     * The given view receives later title, icon, checked, visible and enabled changes; passing
     * null stops the forwarding because every setter checks for null.
     */
    public void setDismissListener(Dismissable toolbarView) {
        this.toolbarView = toolbarView;
    }

    public void refresh() {
        // Lets a caller ask the view to redraw after changes that are not forwarded, such as
        // checkable.
        if (toolbarView != null)
            toolbarView.refresh();
    }

    public void setCustomView(View view) {
        this.actionView = view;
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    @Override
    public boolean expandActionView() {
        return false;
    }

    @Nullable
    @Override
    public ActionProvider getActionProvider() {
        return null;
    }

    @Nullable
    @Override
    public View getActionView() {
        return null;
    }

    @Override
    public char getAlphabeticShortcut() {
        return 0;
    }

    @Nullable
    @Override
    public Intent getIntent() {
        return null;
    }

    @Nullable
    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public char getNumericShortcut() {
        return 0;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    /**
     * The setters from here to the end discard their arguments and return this, so chained calls
     * still compile and run.
     */
    @NonNull
    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        return this;
    }

    @NonNull
    @Override
    public MenuItem setActionView(int resId) {
        return this;
    }

    @NonNull
    @Override
    public MenuItem setActionView(View view) {
        return this;
    }

    @NonNull
    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        return this;
    }

    @NonNull
    @Override
    public MenuItem setIntent(Intent intent) {
        return this;
    }

    @NonNull
    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        return this;
    }

    @NonNull
    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        return this;
    }

    @Override
    public void setShowAsAction(int showAsAction) {
    }

    @NonNull
    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        return this;
    }

    @NonNull
    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        return this;
    }
}
