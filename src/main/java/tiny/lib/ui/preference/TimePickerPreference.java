/*
 * A time preference kept as a long number of seconds, edited in a dialog through a
 * CustomTimePicker and shown in the row as hours and minutes, with seconds only in some modes.
 * mode is passed to the picker and also picks the display pattern. The picker's value is copied in
 * and persisted only on a positive close that the change listener accepts.
 */
package tiny.lib.ui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import tiny.lib.ui.UiResources;
import tiny.lib.ui.preference.widgets.CustomTimePicker;

public class TimePickerPreference extends DialogPreference {

    /**
     * Modes 1 and 2 show hh:mm in the row; any other mode shows hh:mm:ss.
     */
    private int mode = 1;
    private long defaultValue = 0;
    private long value = 0;

    private CustomTimePicker picker;
    private Context context;

    public TimePickerPreference(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setDialogLayoutResource(UiResources.LayoutRes.preference_time_picker_dialog);
        setWidgetLayoutResource(UiResources.LayoutRes.preference_slider_widget);
    }

    public TimePickerPreference(Context context) {
        this(context, null);
    }

    public TimePickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // Delegates to the two-argument constructor, so defStyleAttr has no effect.
        this(context, attrs);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        // Only sets the field: nothing is persisted, no listener is called and the row is not
        // refreshed.
        this.value = value;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        picker = view.findViewById(UiResources.IdRes.customTimePicker);
        picker.setMode(mode);
        picker.setValue(value);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The new value is committed before super.onDialogClosed runs.
        if (positiveResult && callChangeListener(picker.getValue())) {
            value = picker.getValue();
            if (shouldPersist())
                persistLong(value);

            notifyChanged();
        }

        super.onDialogClosed(positiveResult);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML int is widened to long so that onSetInitialValue's instanceof Long check
        // matches.
        return (long) a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            try
            {
                // If reading the stored value throws, for example because it was saved under
                // another type, the field default is used instead.
                value = getPersistedLong(this.defaultValue);
            } catch (Exception e) { value = this.defaultValue; }
        }
        else {
            if (defaultValue instanceof Long) value = (Long) defaultValue;
            else value = 0;
        }

        super.onSetInitialValue(restorePersistedValue, defaultValue);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView text = view.findViewById(UiResources.IdRes.library_widget_value);

        // For example, 3725 seconds gives h 1, m 2, s 5, shown as 01:02 in modes 1 and 2 and
        // 01:02:05 otherwise; hours are not capped at 24.
        int s = (int)(value % 60);
        int m = (int)(value % 3600 / 60);
        int h = (int)(value / 3600);
        String pattern = "%02d:%02d:%02d";

        switch (mode) {
            case 1:
            case 2:
                pattern = "%02d:%02d";
                break;
            default:
                break;
        }

        text.setText(String.format(pattern, h, m, s));
    }
}
