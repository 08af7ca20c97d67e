/*
 * Single-choice list preference whose value is an Integer index into a string array of entries.
 * The row widget shows the label of the selected entry, and the dialog, rebuilt on each show,
 * lists the entries as single-choice items. A tap only records a pending index; OK commits it
 * through changeValue when it differs from the current one. The index is also saved and restored
 * with the view's instance state.
 */
package tiny.lib.ui.preference.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import tiny.lib.ui.UiResources;
import tiny.lib.ui.widget.LayoutStyles;

public class EntryListPreference extends DialogPreference2 {

    protected String[] entries;
    /**
     * Neither this nor widgetView has a field initializer, so the views stored when the superclass
     * constructor calls createWidgetView are kept; an initializer would run afterwards and reset
     * them.
     */
    private TextView widgetText;
    private View widgetView;
    /**
     * Choice made in the open dialog; it becomes the value only on OK.
     */
    protected int pendingIndex;
    protected boolean entriesChanged;
    protected static String[] NO_ENTRIES = new String[0];
    private static SparseArray<PreferenceBinder> binderCache = new SparseArray<PreferenceBinder>();

    public EntryListPreference(Context context) {
        super(context);
    }

    public EntryListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getIndex() {
        // Unboxes the stored Integer, so a null value throws.
        return (Integer) super.getValue();
    }

    public void setIndex(int index) {
        setValue(index);
    }

    public void setEntries(int resId) {
        if (resId != 0)
            setEntries(getResources().getStringArray(resId));
        else
            setEntries(NO_ENTRIES);
    }

    public String[] getEntries() {
        return this.entries;
    }

    /**
     * Null is stored as the shared empty array; the widget text stays as it was until the next
     * bind.
     */
    public void setEntries(@Nullable String[] entries) {
        if (entries != null)
            this.entries = entries;
        else
            setEntries(NO_ENTRIES);

        entriesChanged = true;
    }

    @Override
    protected View createWidgetView() {
        if (widgetView == null) {
            widgetView = getLayoutInflater().inflate(UiResources.LayoutRes.meta_list_preference_widget, this, false);
            widgetText = widgetView.findViewById(UiResources.IdRes.tv_title);
        }

        return widgetView;
    }

    @Override
    protected void bindView(View view) {

        // With no entries the widget keeps its old text; an index past the end throws, e.g. index
        // 3 with three entries.
        if (entries == null || entries.length == 0)
            return;

        widgetText.setText(entries[getIndex()]);
        // The selected state lets a marquee-ellipsized TextView scroll.
        widgetText.setSelected(true);
    }

    protected TextView getWidgetText() {
        return widgetText;
    }

    @Override
    protected void onPrepareBuilder(AlertDialog.Builder builder) {

        // Reset to the current index on each build, so a choice from a canceled dialog does not
        // carry over.
        pendingIndex = getIndex();
        entriesChanged = false;
        builder.setSingleChoiceItems(entries, getIndex(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pendingIndex = which;
            }
        });

        // Clears the summary message set by the base class so the dialog body holds only the list.
        builder.setMessage(null);
    }

    @Override
    protected Object getDefaultValue() {
        return 0;
    }

    @Override
    protected void loadExtraAttributes(@Nullable AttributeSet attrs, int defStyle) {
        super.loadExtraAttributes(attrs, defStyle);

        // Set here because this runs inside the superclass constructor, before any entries are
        // loaded.
        entries = NO_ENTRIES;
        entriesChanged = false;

        TypedArray a = LayoutStyles.obtainAttributesFromSet(getContext(), attrs, android.R.attr.entries);

        if (a != null) {
            if (a.hasValue(0)) {
                setEntries(a.getResourceId(0, 0));
            }
            a.recycle();
        }

        a = LayoutStyles.obtainAttributesFromSet(getContext(), attrs, android.R.attr.defaultValue);

        if (a != null) {
            if (a.hasValue(0)) {
                // Applied through setValueDontListen so the layout default reaches neither change
                // listener.
                setValueDontListen(a.getInt(0, 0));
            }
            a.recycle();
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // Only an exact IndexSavedState is unpacked; any other state, including a subclass's own
        // type, goes straight to the superclass.
        if (state == null || !state.getClass().equals(IndexSavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        // restore super first.
        IndexSavedState savedState = (IndexSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // restore instance state
        setIndex(savedState.index);

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        IndexSavedState savedState = new IndexSavedState(superState);
        savedState.index = getIndex();

        return savedState;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {

        // Nothing happens on Cancel or when the same item is picked again; otherwise the new index
        // still passes the change listener's veto.
        if (positiveResult && pendingIndex != getIndex()) {
            changeValue(pendingIndex);
        }
    }

    public int getInt() {
        return getIndex();
    }

    public void setInt(int value) {
        setIndex(value);
    }

    @Override
    protected View createDialogView(Context context) {
        return null;
    }

    @Override
    protected void bindDialogView(View view) {

    }

    @Override
    protected boolean isInlineWidget() {
        return true;
    }

    static class IndexSavedState extends Preference.BaseSavedState {

        int index;

        public IndexSavedState(Parcel source) {

            // Reads the superclass fields first, then the index, matching the order writeToParcel
            // writes them.
            super(source);

            index = source.readInt();
        }

        public IndexSavedState(Parcelable superState) {

            super(superState);

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            super.writeToParcel(dest, flags);
            dest.writeInt(index);

        }

        public static final Creator<IndexSavedState> CREATOR = new Creator<IndexSavedState>() {

            public IndexSavedState createFromParcel(Parcel in) {

                return new IndexSavedState(in);
            }

            public IndexSavedState[] newArray(int size) {

                return new IndexSavedState[size];
            }
        };
    }
}
