/*
 * In-memory Menu and SubMenu that keeps MenuItemImpl entries in a list in insertion order and
 * draws nothing. Every item is created with this builder as its parent; a submenu is another
 * MenuBuilder whose selectedItem points back at the item that owns it, which is how setIcon and
 * getItem on a submenu reach that item. Group operations scan the whole list by groupId, and id
 * lookups take the first match. Header title and icon are only stored, and addIntentOptions
 * throws.
 */
package tiny.lib.misc.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

@Deprecated
public class MenuBuilder implements Menu, SubMenu, Iterable<MenuItemImpl> {

    /**
     * The item owning this menu when it is a submenu; it is null for menus made by the hidden
     * constructor, and setIcon dereferences it without a check.
     */
    @Nullable
    private MenuItemImpl selectedItem;
    private String headerTitle;
    private Drawable headerIcon;
    private ArrayList<MenuItemImpl> items;
    private Context context;
    private boolean hidden;

    /**
     * Chains to the other constructor with no owning item, then records the flag.
     */
    public MenuBuilder(Context context, boolean hidden) {
        this(context, null);
        this.hidden = hidden;
    }

    public MenuBuilder(Context context, @Nullable MenuItemImpl selectedItem) {
        this.selectedItem = selectedItem;
        this.context = context;
        items = new ArrayList<>();
    }

    @NonNull
    @Override
    public MenuItem add(CharSequence title) {
        // Items added without ids get id, group and order 0, so findItem(0) and removeItem(0) hit
        // the first such item.
        MenuItemImpl item = new MenuItemImpl(this);
        item.setTitle(title);
        items.add(item);
        return item;
    }

    @NonNull
    @Override
    public MenuItem add(int titleRes) {
        MenuItemImpl item = new MenuItemImpl(this);
        item.setTitle(titleRes);
        items.add(item);
        return item;
    }

    @NonNull
    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        MenuItemImpl item = new MenuItemImpl(this, itemId, groupId, order);
        item.setTitle(title);
        items.add(item);
        return item;
    }

    @NonNull
    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        MenuItemImpl item = new MenuItemImpl(this, itemId, groupId, order);
        item.setTitle(titleRes);
        items.add(item);
        return item;
    }

    @Nullable
    @Override
    public SubMenu addSubMenu(CharSequence title) {
        // The child is built before the item that owns it, so setSelectedItem links it back
        // afterwards.
        MenuBuilder submenu = new MenuBuilder(getContext(), false);
        MenuItemImpl item = new MenuItemImpl(this, submenu);
        submenu.setSelectedItem(item);
        item.setTitle(title);
        items.add(item);
        return item.getChildMenu();
    }

    @Nullable
    @Override
    public SubMenu addSubMenu(int titleRes) {
        MenuItemImpl item = new MenuItemImpl(this);
        item.setTitle(titleRes);
        items.add(item);
        // The item already got an empty child menu in its constructor; createSubMenu replaces it
        // with a fresh one owned by the item.
        return item.createSubMenu();
    }

    @Nullable
    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        MenuItemImpl item = new MenuItemImpl(this, itemId, groupId, order);
        item.setTitle(title);
        items.add(item);
        return item.createSubMenu();
    }

    @Nullable
    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        MenuItemImpl item = new MenuItemImpl(this, itemId, groupId, order);
        item.setTitle(titleRes);
        items.add(item);
        return item.createSubMenu();
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
                                Intent[] specifics, Intent intent, int flags,
                                MenuItem[] outSpecificItems) {
        throw new RuntimeException("addIntentOptions not implemented!");
    }

    @Override
    public void removeItem(int id) {
        // Only the first item with this id is removed; with no match item stays null, and
        // remove(null) leaves the list unchanged because add never stores null.
        MenuItemImpl item = null;
        for (MenuItemImpl mi : items) {
            if (mi.getItemId() == id) {
                item = mi;
                break;
            }
        }
        items.remove(item);
    }

    @Override
    public void removeGroup(int groupId) {
        // Matches are gathered first and removed afterwards, since removing from items inside the
        // for-each would throw ConcurrentModificationException.
        ArrayList<MenuItemImpl> remove = new ArrayList<>();
        for (MenuItemImpl mi : items) {
            if (mi.getGroupId() == groupId) {
                remove.add(mi);
            }
        }
        for (MenuItemImpl mi : remove) {
            items.remove(mi);
        }
    }

    @Override
    public void clear() {
        // Removing from the end means no remaining element shifts on each removal.
        for (int i = items.size() - 1; i >= 0; i--) {
            items.remove(i);
        }
    }

    @Override
    public void close() {
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return false;
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        // Sets checkable on every item in the group; the exclusive argument is not read.
        for (MenuItemImpl item: items) {
            if (item.getGroupId() == group)
                item.setCheckable(checkable);
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        for (MenuItemImpl item: items) {
            if (item.getGroupId() == group)
                item.setVisible(visible);
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        for (MenuItemImpl item: items) {
            if (item.getGroupId() == group)
                item.setEnabled(enabled);
        }
    }

    @Override
    public boolean hasVisibleItems() {
        for (MenuItemImpl item: items) {
            if (item.isVisible())
                return true;
        }
        return false;
    }

    @Nullable
    @Override
    public MenuItem findItem(int id) {
        // Searches only this level: items inside child menus are not found.
        for (MenuItemImpl item: items) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int size() {
        return items.size();
    }

    @NonNull
    public MenuItemImpl getItemAt(int index) {
        return items.get(index);
    }

    @NonNull
    @Override
    public SubMenu setHeaderTitle(int titleRes) {
        // 0 counts as no resource and keeps the current header title, as does a null CharSequence
        // in the other overload.
        if (titleRes != 0) {
            headerTitle = getContext().getString(titleRes);
        }
        return this;
    }

    @NonNull
    @Override
    public SubMenu setHeaderTitle(@Nullable CharSequence title) {
        if (title != null) {
            headerTitle = title.toString();
        }
        return this;
    }

    @NonNull
    @Override
    public SubMenu setHeaderIcon(int iconRes) {
        if (iconRes != 0) {
            headerIcon = getContext().getResources().getDrawable(iconRes);
        }
        return this;
    }

    @NonNull
    @Override
    public SubMenu setHeaderIcon(Drawable icon) {
        this.headerIcon = icon;
        return this;
    }

    @NonNull
    @Override
    public SubMenu setHeaderView(View view) {
        return this;
    }

    @Override
    public void clearHeader() {
    }

    @NonNull
    @Override
    public SubMenu setIcon(int iconRes) {
        if (iconRes != 0) {
            // Changes the icon of the owning item, not a header icon; 0 is ignored.
            selectedItem.setIcon(iconRes);
        }
        return this;
    }

    @NonNull
    @Override
    public SubMenu setIcon(Drawable icon) {
        selectedItem.setIcon(icon);
        return this;
    }

    @Nullable
    public MenuItemImpl getSelectedItem() {
        return selectedItem;
    }

    private void setSelectedItem(MenuItemImpl selectedItem) {
        this.selectedItem = selectedItem;
    }

    public Context getContext() {
        return context;
    }

    @Override
    @NonNull
    public Iterator<MenuItemImpl> iterator() {
        // The list's own iterator, so removing through it removes the item from the menu.
        return items.iterator();
    }

    @Nullable
    @Override
    public MenuItem getItem() {
        // For a submenu this is the item it belongs to; for a top-level menu it is null.
        return getSelectedItem();
    }

    @NonNull
    @Override
    public MenuItem getItem(int i) {
        return getItemAt(i);
    }
}
