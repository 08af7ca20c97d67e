/*
 * Setters a toolbar offers for title and subtitle text and for showing or hiding its icon and back
 * button.
 */
package tiny.lib.misc.menu;

import android.support.annotation.Nullable;

@Deprecated
public interface ToolbarView {

    void setTitle(@Nullable CharSequence title);
    void setSubTitle(@Nullable CharSequence subtitle);
    void setIconVisible(boolean visible);
    void setBackButtonVisible(boolean visible);

}
