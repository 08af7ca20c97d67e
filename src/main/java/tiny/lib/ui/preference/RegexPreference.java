/*
 * Edits a regex pattern and its replacement in a dialog and persists the pair as a single string.
 * encodeState writes both strings into a Parcel, marshals it and encodes the bytes through
 * ParcelCodec. restoreState reverses those steps to refill pattern and replacement. value holds
 * the encoded string that was loaded. The preview text and the format listener are kept here and
 * handed to the RegexEditor each time the dialog is bound.
 */
package tiny.lib.ui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import tiny.lib.misc.util.ParcelCodec;
import tiny.lib.ui.UiResources;
import tiny.lib.ui.preference.widgets.RegexEditor;

public class RegexPreference extends DialogPreference {

    private String value;

    private String pattern;

    private String replacement;

    private String preview;

    private RegexEditor editor;

    /**
     * Listener handed to the editor for formatting
     */
    private RegexEditor.FormatListener formatListener;

    /**
     * Default value
     */
    private String defaultValue;

    public RegexPreference(Context context, AttributeSet attrs) {

        super(context, attrs);
        init();
    }

    public RegexPreference(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        setDialogLayoutResource(UiResources.LayoutRes.preference_regex_dialog);
        setDialogTitle(UiResources.StringRes.regexp_editor);
    }

    public String getPattern() {

        return pattern;
    }

    /**
     * Changes only the in-memory pattern and redraws; nothing is persisted until the dialog is
     * confirmed.
     */
    public void setPattern(String pattern) {

        this.pattern = pattern;
        notifyChanged();
    }

    public String getReplace() {

        return replacement;
    }

    public void setReplace(String replacement) {

        this.replacement = replacement;
        notifyChanged();
    }

    public void setFormatListener(RegexEditor.FormatListener l) {

        this.formatListener = l;
    }

    public void setPreview(String text) {

        this.preview = text;
        notifyChanged();
    }

    @Override
    protected void onBindDialogView(View view) {

        super.onBindDialogView(view);
        editor = view.findViewById(UiResources.IdRes.regex_editor);
        // The editor is filled from the fields on each bind, so edits from a cancelled dialog do
        // not carry over.
        editor.setPattern(pattern);
        editor.setReplace(replacement);
        editor.setPreview(preview);
        editor.setOnFormatHtmlListener(this.formatListener);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {

        if (positiveResult) {
            // The change listener receives the encoded string, not the separate pattern and
            // replacement. The fields change only if the listener accepts.
            String newValue = encodeState(editor.getPattern(), editor.getReplace());
            if (callChangeListener(newValue)) {
                this.pattern = editor.getPattern();
                this.replacement = editor.getReplace();
                if (isPersistent())
                    persistString(newValue);
                notifyChanged();
            }
        }
        super.onDialogClosed(positiveResult);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {

        // The XML default is read as a string and may be null.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object initialValue) {

        // getPersistedString throws if the key holds a non-string value, and that case falls back
        // to defaultValue. Either way the encoded string is then decoded into pattern and
        // replacement.
        if (restoreValue)
            try {
                this.value = getPersistedString(this.defaultValue);
            } catch (Exception ignored) {
                this.value = this.defaultValue;
            }
        else
            this.value = (String) initialValue;
        restoreState(this.value);
        super.onSetInitialValue(restoreValue, initialValue);
    }

    /**
     * Decode state string and insert values
     *
     * @param value string data
     */
    private void restoreState(String value) {

        // The reads must follow the write order in encodeState: pattern first, then replacement.
        // Any failure, such as a null or undecodable value, leaves both as empty strings.
        try {
            byte[] bytes = ParcelCodec.decode(value);
            Parcel p = Parcel.obtain();
            p.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it is rewound before
            // reading.
            p.setDataPosition(0);
            this.pattern = p.readString();
            this.replacement = p.readString();
            p.recycle();
        } catch (Exception e) {
            this.pattern = "";
            this.replacement = "";
        }
    }

    /**
     * Encode regex pattern and replacement to one string
     */
    private String encodeState(String pattern, String replacement) {

        try {
            Parcel p = Parcel.obtain();
            p.writeString(pattern);
            p.writeString(replacement);
            p.setDataPosition(0);
            byte[] bytes = p.marshall();
            p.recycle();
            // Any failure while encoding returns null instead of a string.
            return ParcelCodec.encode(bytes, false);
        } catch (Exception e) {
            return null;
        }
    }
}
