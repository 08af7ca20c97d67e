/*
 * Lets code that reports selections through OnItemSelectedListener reach an action listener: the
 * default onItemSelected forwards to onActionClick.
 */
package tiny.lib.misc.menu;

import android.view.MenuItem;

/**
 * Action bar button listener; a selected item arrives as an action click.
 */
public interface OnActionClickListener extends OnItemSelectedListener {
    void onActionClick(MenuItem item);

    @Override
    default void onItemSelected(MenuItem item) {
        onActionClick(item);
    }
}
