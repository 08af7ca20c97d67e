/*
 * A single-method callback, so it can be written as a lambda.
 */
package tiny.lib.misc.menu;

import android.view.MenuItem;

/**
 * Told which menu item the user chose.
 */
public interface OnItemSelectedListener {
    void onItemSelected(MenuItem item);
}
