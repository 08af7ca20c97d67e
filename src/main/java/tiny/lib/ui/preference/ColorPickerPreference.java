/*
 * Holds an ARGB color as an int preference, edited in a dialog through an alpha slider, a hue
 * slider, a saturation/value square and a hex text field. color is the committed, persisted value;
 * pendingColor is the dialog's working copy. Every edit from a view goes through updateViews,
 * which stores pendingColor and pushes it to the other views, skipping the one that caused the
 * change. updatingText keeps the hex text set by updateViews from looping back through
 * afterTextChanged. pendingColor becomes color only when the dialog closes with a positive result
 * and the change listener accepts it.
 */
package tiny.lib.ui.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.IBinder;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import tiny.lib.log.Log2;
import tiny.lib.misc.AppContext;
import tiny.lib.ui.UiResources;
import tiny.lib.ui.util.AttributeReader;
import tiny.lib.ui.preference.widgets.HsvAlphaSelectorView;
import tiny.lib.ui.preference.widgets.HsvColorValueView;
import tiny.lib.ui.preference.widgets.HsvHueSelectorView;

public class ColorPickerPreference extends DialogPreference implements TextWatcher, HsvAlphaSelectorView.AlphaChangedListener, HsvColorValueView.SaturationOrValueListener, HsvHueSelectorView.HueChangedListener {

    private HsvAlphaSelectorView alphaSelector; // Transparency

    private HsvHueSelectorView hueSelector; // Hue

    private HsvColorValueView valueView; // Saturation & Value

    private View colorSwatch; // Rectangle swatch

    private EditText hexEditor; // Hex value editor

    /**
     * Alpha slider is displayed
     */
    private boolean alphaEnabled = true;

    /**
     * Set while views are updated, so hex text changes are ignored
     */
    private boolean updatingText = false;

    /**
     * Current preference color
     */
    private int  color        = Color.BLACK;

    /**
     * Default color
     */
    private int defaultColor = Color.BLACK;

    /**
     * Color which is currently selected
     */
    private int pendingColor = Color.BLACK;

    /**
     * A single instance is reused, so removeSpan can find and clear the span that setSpan
     * attached.
     */
    private ForegroundColorSpan errorSpan;

    public ColorPickerPreference(Context context, AttributeSet attrs) {

        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        initFromAttributes(context, attrs);
    }

    /**
     * Pads each component to two lowercase hex digits, so the result is always "#" plus eight
     * digits in ARGB order. For example, alpha 255, red 10, green 11, blue 12 gives "#ff0a0b0c".
     */
    public static String formatColor(int color) {

        String alpha = Integer.toHexString(Color.alpha(color));
        String red = Integer.toHexString(Color.red(color));
        String green = Integer.toHexString(Color.green(color));
        String blue = Integer.toHexString(Color.blue(color));
        return "#" + (alpha.length() == 1 ? "0" + alpha : alpha) +
                (red.length() == 1 ? "0" + red : red) +
                (green.length() == 1 ? "0" + green : green) +
                (blue.length() == 1 ? "0" + blue : blue);
    }

    public static int parseColor(String colorString) {

        // replace strips every "#", not just the leading one.
        if (colorString.startsWith("#")) {
            colorString = colorString.replace("#", "");
        }
        // -1 marks a missing component. Any length other than 6 or 8 leaves the -1 values in
        // place, so the check below throws NumberFormatException. Bad hex digits throw from
        // parseInt. For example, "#80FF0000" gives alpha 128 and red 255, "FF0000" gets alpha 255,
        // and "12345" throws.
        int a = -1,r = -1,g = -1,b = -1;
        if(colorString.length() == 8) {
            a = Integer.parseInt(colorString.substring(0, 2),16);
            r = Integer.parseInt(colorString.substring(2, 4),16);
            g = Integer.parseInt(colorString.substring(4, 6),16);
            b = Integer.parseInt(colorString.substring(6, 8),16);
        }
        else if(colorString.length() == 6) {
            a = 255;
            r = Integer.parseInt(colorString.substring(0, 2),16);
            g = Integer.parseInt(colorString.substring(2, 4),16);
            b = Integer.parseInt(colorString.substring(4, 6),16);
        }
        if (a < 0 || r < 0 || g < 0 || b < 0) {
            throw new NumberFormatException();
        }
        return Color.argb(a, r, g, b);
    }

    /**
     * Dialog layout, preference, alpha
     */
    private void initFromAttributes(Context context, AttributeSet attrs) {

        setDialogLayoutResource(UiResources.LayoutRes.preference_color_picker_dialog);
        setWidgetLayoutResource(UiResources.LayoutRes.preference_color_picker_widget);
        setDialogTitle("");
        errorSpan = new ForegroundColorSpan(Color.RED);
        // The defaultValue attribute is read from the Android framework namespace. Text starting
        // with "#" is parsed as a color, falling back to "#FF000000" when it is malformed. Any
        // other value is treated as a resource reference and read as an integer resource; when
        // there is no reference, defaultColor keeps its initial value.
        String defaultValue = AttributeReader.readString(attrs, "defaultValue", null);
        if (defaultValue != null) {
            if (defaultValue.startsWith("#")) {
                try {
                    defaultColor = parseColor(defaultValue);
                } catch (NumberFormatException ex) {
                    Log.e("ColorPickerPreference", "Color format error: " + defaultValue);
                    defaultColor = parseColor("#FF000000");
                }
            } else {
                int resId = AttributeReader.readResourceId(attrs, "defaultValue", 0);
                if (resId != 0)
                    defaultColor = context.getResources().getInteger(resId);
            }
        }
        this.alphaEnabled = AttributeReader.readBoolean(attrs, "alphaSlider", true);
        this.color = defaultColor;
        // No dialog views exist yet at construction, so this only sets pendingColor.
        updateViews(color, false, false, false, false);
    }

    public int getColor() {

        return color;
    }

    /**
     * Persists and calls notifyChanged, so onBindView redraws the widget swatch. The change
     * listener is not consulted here.
     */
    public void setColor(int color) {

        this.color = color;
        updateViews(color, false, false, false, false);
        if (isPersistent())
            persistInt(this.color);
        notifyChanged();
    }

    @Override
    public void setDefaultValue(Object defaultValue) {

        // super stores the value first. null becomes 0, Integer is unwrapped, and any other type
        // then throws ClassCastException.
        super.setDefaultValue(defaultValue);
        if (defaultValue == null)
            defaultColor = 0;
        else if (defaultValue instanceof Integer)
            defaultColor = ((Integer) defaultValue).intValue();
        else
            throw new ClassCastException("default color must be color (integer)");
    }

    @Override
    protected void onBindDialogView(View v) {

        super.onBindDialogView(v);
        // The view references are fetched again on every dialog bind, because each opening of the
        // dialog inflates a new layout.
        this.alphaSelector = v.findViewById(UiResources.IdRes.library_color_hsv_alpha);
        this.hueSelector = v.findViewById(UiResources.IdRes.library_color_hsv_hue);
        this.valueView = v.findViewById(UiResources.IdRes.library_color_hsv_value);
        this.colorSwatch = v.findViewById(UiResources.IdRes.library_color_value);
        this.hexEditor = v.findViewById(UiResources.IdRes.library_color_hex);
        // Set listeners
        this.alphaSelector.setOnAlphaChangedListener(this);
        this.hueSelector.setOnHueChangedListener(this);
        this.valueView.setOnSaturationOrValueChanged(this);
        if (!this.alphaEnabled)
            this.alphaSelector.setVisibility(View.GONE);
        // The text watcher is added after updateViews has written the initial hex text, so that
        // write never reaches afterTextChanged.
        updateViews(color, false, false, false, false);
        this.hexEditor.addTextChangedListener(this);
    }

    @Override
    protected void onBindView(View view) {

        super.onBindView(view);
        View colorSwatch = view.findViewById(UiResources.IdRes.library_color_value);
        FrameLayout frame = view.findViewById(UiResources.IdRes.library_widget_frame_outer);
        // An enabled preference shows the committed color, not the pending one. A disabled one
        // uses fixed colors for both the swatch and the frame.
        if (isEnabled()) {
            colorSwatch.setBackgroundColor(color);
            frame.setBackgroundColor(0xff7b7b7b);
        } else {
            colorSwatch.setBackgroundColor(0xff2A2D2A);
            frame.setBackgroundColor(0xff3b3b3b);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {

        super.onDialogClosed(positiveResult);
        // A negative result leaves color untouched and drops pendingColor; the next
        // onBindDialogView resets the views from color.
        if (positiveResult) {
            if (callChangeListener(this.pendingColor)) {
                this.color = this.pendingColor;
                if (isPersistent())
                    persistInt(this.color);
                notifyChanged();
            }
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        super.onPrepareDialogBuilder(builder);
        // Posting defers this until after the dialog is built. The soft keyboard is then kept
        // hidden, so that focus landing in the hex field does not open it. The hex field's window
        // token is null while it is not attached, and the hide call is skipped in that case.
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = ColorPickerPreference.this.getDialog();
                if (dialog != null)
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                InputMethodManager imm = (InputMethodManager) AppContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                IBinder binder = ColorPickerPreference.this.hexEditor.getWindowToken();
                if (binder != null)
                    imm.hideSoftInputFromWindow(binder, 0);
                Log2.debug("imm.hideSoftInput()");
            }
        });
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

        // A non-null defaultValue argument overrides the stored defaultColor. When restoring, that
        // default is used only if nothing has been persisted.
        int defaultColor = this.defaultColor;
        if (defaultValue != null)
            defaultColor = ((Integer) defaultValue).intValue();
        this.color = restoreValue ? getPersistedInt(defaultColor) : defaultColor;
        updateViews(color, false, false, false, false);
    }

    /**
     * Writes pending color, updates color viewer and texts
     */
    private void updateViews(int color, boolean ignoreAlphaView, boolean ignoreValueView, boolean ignoreHueView, boolean ignoreHex) {

        // The ignore flags stop the view that raised a change from being reset by its own update.
        // For example, a hue change skips the value square and the hue slider but still rewrites
        // the hex text and the swatch.
        this.pendingColor = color;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Raised around setText so that afterTextChanged treats the change as programmatic and
        // does nothing.
        updatingText = true;
        if (this.alphaSelector != null && !ignoreAlphaView) {
            this.alphaSelector.setColor(this.pendingColor);
            this.alphaSelector.setAlphaValue(Color.alpha(this.pendingColor));
        }
        if (this.valueView != null && !ignoreValueView)
            this.valueView.setHSV(hsv);
        if (this.hueSelector != null && !ignoreHueView)
            this.hueSelector.setHue(hsv[0]);
        if (this.hexEditor != null && !ignoreHex)
            this.hexEditor.setText(formatColor(this.pendingColor));
        if (this.colorSwatch != null)
            this.colorSwatch.setBackgroundColor(this.pendingColor);
        updatingText = false;
    }

    @Override
    public void onAlphaChanged(HsvAlphaSelectorView source, int alpha) {
        // Split the pending color into HSV
        float[] hsv = new float[3];
        // Keeps the hue, saturation and value of pendingColor and rebuilds the color with the new
        // alpha. The alpha selector is also refreshed so that it matches.
        Color.colorToHSV(this.pendingColor, hsv);
        // Trigger updates
        this.updateViews(Color.HSVToColor(alpha, hsv), false, true, true, false);
    }

    @Override
    public void onHueChanged(HsvHueSelectorView source, float hue) {
        // Split the pending color into HSV
        float[] hsv = new float[3];
        // Alpha is carried over from pendingColor. The value square is skipped in updateViews and
        // then given only the new hue, so it redraws in that hue without its saturation/value
        // selection being reset.
        Color.colorToHSV(this.pendingColor, hsv);
        // Update the hue
        hsv[0] = hue;
        // Trigger updates
        this.updateViews(Color.HSVToColor(Color.alpha(this.pendingColor), hsv), false, true, true, false);
        this.valueView.setHue(hue);
    }

    @Override
    public void onSaturationOrValueChanged(HsvColorValueView source, float saturation, float value, boolean fromUser) {
        // Split the pending color into HSV
        float[] hsv = new float[3];
        Color.colorToHSV(this.pendingColor, hsv);
        // Set saturation and value
        hsv[0] = this.hueSelector.getHue();
        hsv[1] = saturation;
        hsv[2] = value;
        // Trigger updates
        this.updateViews(Color.HSVToColor(Color.alpha(this.pendingColor), hsv), false, true, true, false);
    }

    @Override
    public void afterTextChanged(Editable s) {

        // A valid parse updates every view except the hex field, so the text being typed is not
        // replaced, and clears the error mark. Text that fails, such as "#ff00", is colored red
        // across its whole length, and pendingColor keeps its last valid value.
        if (!updatingText) {
            String text = s.toString();
            try {
                this.updateViews(parseColor(text), false, false, false, true);
                s.removeSpan(errorSpan);
            } catch (NumberFormatException ex) {
                s.setSpan(errorSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
