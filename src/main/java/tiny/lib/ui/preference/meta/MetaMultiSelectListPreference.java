/*
 * Multi-choice list preference whose value is a boolean array holding one flag per entry. The
 * dialog lists entries with checkboxes through an adapter; taps toggle a working copy, and OK
 * commits it through changeValue when its contents differ. The row widget shows the selected
 * labels joined by commas and is hidden when nothing is selected. The working copy and whether the
 * dialog was open are saved with instance state, so an open dialog reopens with its unsaved
 * toggles after restore.
 */
package tiny.lib.ui.preference.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Arrays;

import tiny.lib.misc.app.adapter.ItemRenderers;
import tiny.lib.misc.app.ExArrayAdapter;
import tiny.lib.misc.app.InflaterSource;
import tiny.lib.misc.util.StringUtils;
import tiny.lib.ui.UiResources;

public class MetaMultiSelectListPreference extends MetaListDescPreference {

    /**
     * Working copy edited by the open dialog and saved with instance state; it replaces the value
     * only on OK.
     */
    private boolean[] selection;
    private boolean[] emptySelection;
    private ExArrayAdapter<MetaListDescPreference.EntryItem> adapter;
    private boolean dialogShowing = false;
    /**
     * Set while reopening after a state restore so the next onDialogBeforeShow keeps the restored
     * selection once.
     */
    private boolean restoring = false;

    public MetaMultiSelectListPreference(Context context) {

        super(context);
    }

    public MetaMultiSelectListPreference(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    protected void loadExtraAttributes(@Nullable AttributeSet attrs, int defStyle) {

        super.loadExtraAttributes(attrs, defStyle);

        emptySelection = new boolean[0];
        // Resizes the value to one flag per entry: with three entries and the empty default, it
        // becomes three false flags.
        boolean[] value = getValue();
        if (value == null || value.length != entries.length)
            setValue(new boolean[entries.length]);
    }

    @Override
    public void setValue(Object value) {

        super.setValue(value);

    }

    public boolean[] getSelectedItems() {

        return getValue();
    }

    public void setSelectedItems(boolean[] sel) {

        super.setValue(sel);
    }

    @Override
    protected Object getDefaultValue() {

        return new boolean[0];
    }

    @Override
    protected void onDialogBeforeShow(AlertDialog dialog) {

        super.onDialogBeforeShow(dialog);

        if (restoring) {
            restoring = false;
        } else {
            // A fresh copy on each show discards edits from a canceled earlier show and keeps
            // toggles from changing the stored value before OK.
            selection = getSelectedItems().clone();
        }

    }

    @Override
    protected void onPrepareBuilder(AlertDialog.Builder builder) {

        // This runs inside buildDialog, before onDialogBeforeShow, so the first build needs a
        // selection of its own; the renderer reads the field at bind time and so sees the array
        // assigned later.
        if (selection == null)
            selection = getSelectedItems().clone();

        adapter = createAdapter(new EntryItemRenderer());

        // No builder item listener; toggling is wired on the list view in onDialogCreated.
        builder.setAdapter(adapter, null);
        builder.setMessage(null);

    }

    @Override
    protected void onDialogCreated(AlertDialog dialog) {

        super.onDialogCreated(dialog);

        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: selection {true, false} and a tap on row 1 give {true, true}; the
                // adapter then redraws the checkboxes.
                selection[position] = !selection[position];
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {

        dialogShowing = false;

        // Compares contents, not references, so confirming unchanged flags reports nothing.
        if (positiveResult && !Arrays.equals(getSelectedItems(), selection)) {
            changeValue(selection);
        }

    }

    @Override
    protected void onDialogShow(AlertDialog dialog) {
        // Tracked so onSaveInstanceState can record whether to reopen the dialog.
        dialogShowing = true;
        super.onDialogShow(dialog);
    }

    @Override
    protected void bindView(View view) {

        // Hidden unless at least one entry is selected; a mask longer than the entries also leaves
        // it hidden.
        view.setVisibility(View.GONE);

        boolean[] mask = getSelectedItems();

        if (entries == null || mask == null || entries.length < mask.length)
            return;

        String text = "";
        // Joins the labels of set flags with ", ": entries {"Red", "Green", "Blue"} and mask
        // {true, false, true} give "Red, Blue".
        for (int i = 0; i < mask.length; i++) {
            if (mask[i]) {
                if (text.equals("")) {
                    text = entries[i];
                } else {
                    text = text + ", " + entries[i];
                }
            }
        }

        if (StringUtils.isNotEmpty(text)) {

            getWidgetText().setText(text);
            getWidgetText().setSelected(true);
            view.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state == null || !state.getClass().equals(MultiSelectSavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        // restore super first.
        MultiSelectSavedState savedState = (MultiSelectSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // restore instance state
        if (savedState.dialogOpen) {
            // Reopens the dialog with the saved working selection, so a restored open dialog keeps
            // its unsaved toggles.
            selection = savedState.selection;
            restoring = true;
            show();
        }

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        MultiSelectSavedState savedState = new MultiSelectSavedState(superState);
        // Null if no dialog was ever built; Parcel writes a null boolean array and reads it back
        // as null.
        savedState.selection = selection;
        savedState.dialogOpen = dialogShowing;

        return savedState;
    }

    @Override
    public int getIndex() {
        // The value is a flag array rather than a single index, so -1 is returned and setIndex
        // ignores its argument.
        return -1;
    }

    @Override
    public void setIndex(int index) {

    }

    private class EntryItemRenderer extends ItemRenderers.SimpleItemRenderer<EntryItem> {

        @Override
        public View createView(@NonNull InflaterSource<EntryItem> inflaterSource, EntryItem entryItem, @Nullable ViewGroup parent, int style) {

            ViewHolder holder = new ViewHolder(
                    inflaterSource.getInflater(parent).inflate(UiResources.LayoutRes.list_item_2_multi_choice, parent, false));

            return holder.itemView;
        }

        @Override
        public void bindView(@NonNull InflaterSource<EntryItem> inflaterSource, @NonNull EntryItem entryItem, final int position, @NonNull View v, int flags, int style) {

            ViewHolder holder = ViewHolder.getHolder(v);

            holder.titleText.setText(entryItem.title);
            holder.summaryText.setText(entryItem.description);
            // Reads the current selection field on every bind, so checkboxes follow toggles after
            // notifyDataSetChanged.
            holder.checkBox.setChecked(selection[position]);

        }

        private class ViewHolder extends tiny.lib.misc.app.ViewHolder {

            TextView titleText;
            TextView summaryText;
            CheckBox checkBox;

            public ViewHolder(View view) {

                super(view);

                titleText = findViewById(android.R.id.text1);
                summaryText = findViewById(android.R.id.text2);
                checkBox = findViewById(UiResources.IdRes.check);
            }
        }
    }

    public static class MultiSelectSavedState extends Preference.BaseSavedState {

        boolean[] selection;
        boolean dialogOpen;

        public MultiSelectSavedState(Parcel source) {

            super(source);

            // Field order must match writeToParcel: super state, flag array, then the open flag as
            // 1 or 0.
            selection = source.createBooleanArray();

            dialogOpen = source.readInt() == 1;
        }

        public MultiSelectSavedState(Parcelable superState) {

            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            super.writeToParcel(dest, flags);
            dest.writeBooleanArray(selection);
            dest.writeInt(dialogOpen ? 1 : 0);
        }

        public static final Creator<MultiSelectSavedState> CREATOR = new Creator<MultiSelectSavedState>() {

            public MultiSelectSavedState createFromParcel(Parcel in) {

                return new MultiSelectSavedState(in);
            }

            public MultiSelectSavedState[] newArray(int size) {

                return new MultiSelectSavedState[size];
            }
        };
    }
}
