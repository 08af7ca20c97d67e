/*
 * An integer preference edited in a dialog with a seek bar and a text field kept in step, and
 * shown in the preference row with an optional prefix and suffix. The default, minimum and maximum
 * come from XML attributes when it is built. While the dialog is open, the seek bar, the text
 * field's key listener and the reset button all write the same pendingValue. Only a positive close
 * that the change listener accepts copies it into value, storage and the row. Seek bar progress is
 * the value minus minValue, because a SeekBar always starts at zero.
 */
package tiny.lib.ui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import tiny.lib.ui.UiResources;
import tiny.lib.ui.util.AttributeReader;

public class SliderPreference extends DialogPreference
        implements View.OnClickListener, View.OnKeyListener, SeekBar.OnSeekBarChangeListener {

    private int defaultValue;
    private int minValue;
    private int maxValue;
    private int value;
    /**
     * The value being edited in the open dialog; it is reset to value each time the dialog is
     * bound, so edits from a cancelled dialog are dropped.
     */
    private int pendingValue;

    private String prefix;
    private String suffix;

    /**
     * Set only in onBindDialogView; onClick and onKey use them without null checks, so they rely
     * on the dialog having been bound first.
     */
    private SeekBar seekBar;
    private EditText valueEdit;

    public SliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public SliderPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        setDialogLayoutResource(UiResources.LayoutRes.preference_slider_dialog);
        setWidgetLayoutResource(UiResources.LayoutRes.preference_slider_widget);

        // The fallback default is the integer resource named by a defaultValue reference if one is
        // given, otherwise the literal defaultValue int, otherwise 100. The styled default_value
        // attribute overrides all of these when it is present.
        int defValueId = AttributeReader.readResourceId(attrs, "defaultValue", 0);
        int fallbackDefValue =
                (defValueId != 0)
                ? context.getResources().getInteger(defValueId)
                : AttributeReader.readInt(attrs, "defaultValue", 100);

        TypedArray a = context.obtainStyledAttributes(attrs,
                UiResources.StylableAttrs.SliderPreference);

        defaultValue = a.getInteger(UiResources.StylableAttrs.SliderPreference_default_value, fallbackDefValue);
        // When not set in XML, the range is 1 to 199.
        minValue = a.getInteger(UiResources.StylableAttrs.SliderPreference_min_value, 1);
        maxValue = a.getInteger(UiResources.StylableAttrs.SliderPreference_max_value, 199);
        prefix = a.getString(UiResources.StylableAttrs.SliderPreference_widget_prefix);
        suffix = a.getString(UiResources.StylableAttrs.SliderPreference_widget_suffix);
        a.recycle();

        value = pendingValue = defaultValue;
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        // The base class stores the object before it is checked, so a non-Integer is still kept
        // there when the ClassCastException is thrown; null maps to 0 here.
        super.setDefaultValue(defaultValue);
        if (defaultValue == null) {
            this.defaultValue = 0;
        } else if (defaultValue instanceof Integer) {
            this.defaultValue = (int) defaultValue;
        } else {
            throw new ClassCastException("default value must be integer");
        }
    }

    /**
     * The current value is not re-clamped; the new minimum first takes effect in the seek bar
     * offset on the next dialog bind.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getValue() {
        return value;
    }

    /**
     * Commits at once with no range clamp and without calling callChangeListener, unlike a dialog
     * close.
     */
    public void setValue(int newValue) {
        this.value = newValue;
        this.pendingValue = this.value;

        if (isPersistent())
            persistInt(this.value);

        notifyChanged();
    }

    ///
    ///  Views events
    ///

    @Override
    protected void onBindDialogView(View dialogView) {
        super.onBindDialogView(dialogView);
        pendingValue = value;

        seekBar = dialogView.findViewById(UiResources.IdRes.library_seek_value);
        // For example, with min 1 and max 199 the bar runs 0 to 198, and a value of 100 is shown
        // as progress 99.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(value - minValue);
        seekBar.setOnSeekBarChangeListener(this);

        valueEdit = dialogView.findViewById(UiResources.IdRes.library_edit_value);
        valueEdit.setText(Integer.toString(value));
        valueEdit.setOnKeyListener(this);

        TextView prefixView = dialogView.findViewById(UiResources.IdRes.library_widget_prefix);
        if (prefix == null)
            prefixView.setVisibility(View.GONE);
        else
            prefixView.setText(prefix);

        TextView suffixView = dialogView.findViewById(UiResources.IdRes.library_widget_suffix);
        if (suffix == null)
            suffixView.setVisibility(View.GONE);
        else
            suffixView.setText(suffix);

        View resetButton = dialogView.findViewById(UiResources.IdRes.library_btn_reset);
        resetButton.setOnClickListener(this);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView textValue = view.findViewById(UiResources.IdRes.library_widget_value);
        StringBuilder sb = new StringBuilder();

        if (prefix != null)
            sb.append(prefix);
        sb.append(value);
        if (suffix != null)
            sb.append(suffix);

        textValue.setText(sb.toString());
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // A cancel, or a veto from the change listener, leaves value and storage unchanged.
        if (positiveResult && callChangeListener(pendingValue)) {
            value = pendingValue;
            if (isPersistent())
                persistInt(value);

            notifyChanged();
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Precedence: the persisted int when restoring, else the framework-supplied default, else
        // the field default. A non-null default must be an Integer, or the cast throws.
        int value = this.defaultValue;
        if (defaultValue != null)
            value = (int) defaultValue;

        if (restoreValue)
            value = getPersistedInt(value);

        this.value = value;
        pendingValue = this.value;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == UiResources.IdRes.library_btn_reset) {
            pendingValue = defaultValue;
            // Programmatic setProgress reports fromUser as false, so onProgressChanged does not
            // write the text back a second time.
            seekBar.setProgress(pendingValue - minValue);
            valueEdit.setText(Integer.toString(pendingValue));
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (v.getId() == UiResources.IdRes.library_edit_value) {
            try {
                // The text is parsed on every key event and clamped; typing 250 with max 199 gives
                // pendingValue 199, but the text field still shows 250. Text that is not a number
                // leaves the last valid pendingValue.
                pendingValue = Integer.parseInt(valueEdit.getText()
                        .toString());
                if (pendingValue < minValue)
                    pendingValue = minValue;
                if (pendingValue > maxValue)
                    pendingValue = maxValue;

                seekBar.setProgress(pendingValue - minValue);

            } catch (NumberFormatException nfe) {
            }
        }

        // Returning false lets the EditText still handle the key itself.
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && valueEdit != null) {
            // Maps the bar back to a value: progress 0 with min 1 gives 1.
            pendingValue = progress + minValue;
            valueEdit.setText(Integer.toString(pendingValue));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
