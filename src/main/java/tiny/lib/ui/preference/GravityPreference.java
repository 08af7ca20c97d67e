/*
 * Stores an android.view.Gravity bit mask as an int preference. The mode limits which axis can be
 * chosen. onSetInitialValue loads the stored value. onBindDialogView hands the mode and the value
 * to a GravityBoard, and onDialogClosed reads the board back, then persists the value and
 * notifies. onBindView draws a preview of the value in the widget and covers it with an overlay
 * when the preference is disabled.
 */
package tiny.lib.ui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import tiny.lib.ui.UiResources;
import tiny.lib.ui.preference.widgets.GravityBoard;

public class GravityPreference extends DialogPreference {

    /**
     * Selector mode: 1 and 2 restrict the board to one axis, 3 is full
     */
    private int mode;

    private GravityBoard board;

    private LinearLayout gravityView;

    private int defaultGravity;

    private int gravity;

    public GravityPreference(Context context, AttributeSet attrs) {

        super(context, attrs);
        init();
    }

    public GravityPreference(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        setDialogLayoutResource(UiResources.LayoutRes.preference_gravity_dialog);
        setWidgetLayoutResource(UiResources.LayoutRes.preference_gravity_widget);
        setDialogTitle(UiResources.StringRes.select_alignment);
        // Full two-axis selection, with TOP|LEFT as the fallback when nothing usable is persisted.
        this.mode = 3;
        this.defaultGravity = Gravity.TOP | Gravity.LEFT;
    }

    /**
     * Takes effect the next time the dialog or widget is bound; the stored gravity is left
     * unchanged.
     */
    public void setMode(int mode) {

        this.mode = mode;
    }

    public int getGravity() {

        return gravity;
    }

    public void setGravity(int gravity) {

        // Mode 1 clears the vertical bits and mode 2 the horizontal ones, so a value from the
        // wrong axis is dropped. For example, in mode 1, TOP|LEFT becomes LEFT. Only the field is
        // set; nothing is persisted or notified.
        if (this.mode == 1) {
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) != 0x0)
                gravity = gravity & ~Gravity.VERTICAL_GRAVITY_MASK;
        } else if (this.mode == 2) {
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != 0x0)
                gravity = gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK;
        }
        this.gravity = gravity;
    }

    @Override
    protected void onBindDialogView(View view) {

        super.onBindDialogView(view);
        board = view.findViewById(UiResources.IdRes.gravity_board);
        board.setMode(this.mode);
        board.setGravityValue(this.gravity);
    }

    @Override
    protected void onBindView(View view) {

        super.onBindView(view);
        this.gravityView = view.findViewById(UiResources.IdRes.library_widget_gravity_board);
        applyGravityToView();
        // The overlay is visible only while the preference is disabled.
        view.findViewById(UiResources.IdRes.library_widget_gravity_board_disabler).setVisibility(isEnabled() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {

        if (positiveResult) {
            // Persisting and notifyChanged happen only if the change listener accepts the board's
            // value. super is called after the value has been handled.
            this.gravity = board.getGravityValue();
            if (callChangeListener(Integer.valueOf(this.gravity))) {
                if (isPersistent())
                    persistInt(this.gravity);
                notifyChanged();
            }
        }
        super.onDialogClosed(positiveResult);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {

        // Reads the XML default as an int, giving 0 when it is absent.
        return Integer.valueOf(a.getInt(index, 0));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

        // The restore path falls back to defaultGravity rather than the XML default.
        // getPersistedInt throws if the key holds a non-int value, and that case also uses
        // defaultGravity. The non-restore path expects the Integer returned by onGetDefaultValue.
        if (restoreValue)
            try {
                this.gravity = getPersistedInt(this.defaultGravity);
            } catch (Exception ignored) {
                this.gravity = this.defaultGravity;
            }
        else
            this.gravity = ((Integer) defaultValue).intValue();
        super.onSetInitialValue(restoreValue, defaultValue);
    }

    /**
     * Apply gravity preview to widget view
     */
    private void applyGravityToView() {

        if (this.gravityView != null) {
            int gravity = this.gravity;
            if (this.mode == 1) {
                // & binds tighter than |, so the vertical bits are cleared before CENTER_VERTICAL
                // is added. For example, LEFT becomes LEFT|CENTER_VERTICAL. This centers the
                // preview on the axis the mode does not use.
                gravity = gravity & ~Gravity.VERTICAL_GRAVITY_MASK | Gravity.CENTER_VERTICAL;
                this.gravityView.setBackgroundResource(UiResources.DrawableRes.ic_gravity_board_vertical);
            } else if (this.mode == 2) {
                gravity = gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.CENTER_HORIZONTAL;
                this.gravityView.setBackgroundResource(UiResources.DrawableRes.ic_gravity_board_horizontal);
            } else
                this.gravityView.setBackgroundResource(UiResources.DrawableRes.ic_gravity_board);
            this.gravityView.setGravity(gravity);
        }
    }
}
