/*
 * Implemented by a view bound to a MenuItemImpl. The setters mirror the item's state into the
 * view, and dismiss and refresh close any open submenu.
 */
package tiny.lib.misc.menu;

import android.graphics.drawable.Drawable;

/**
 * A view bound to a MenuItemImpl: it receives the item's changes and closes its open submenu on
 * dismiss (refresh does the same).
 */
public interface Dismissable {
    void setTitle(String title);

    void setIcon(Drawable icon);

    void setChecked(boolean checked);

    void setVisible(boolean visible);

    void setEnabled(boolean enabled);

    void dismiss();

    default void refresh() {
        // By default refresh only dismisses; an implementation overrides it to do more.
        dismiss();
    }
}
