/*
 * A single-method callback that receives the parent item whose child menu is to be filled.
 */
package tiny.lib.misc.menu;

import android.view.MenuItem;

/**
 * Fills an item's child menu just before its popup opens.
 */
public interface PopupBuilder {
    void onBuildPopUpMenu(MenuItem item);
}
