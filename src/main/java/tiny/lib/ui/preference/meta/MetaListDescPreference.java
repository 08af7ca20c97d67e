/*
 * A single-choice list preference whose rows show a title from entries, an optional description
 * line and a radio button. Descriptions come from android:entryValues and pair with entries by
 * position. The dialog has no buttons: tapping a row commits the new index at once when it differs
 * from the current one. The dialog is then dismissed unless an OnListItemClickListener returns
 * false. getInt and setInt map directly to the selected index.
 */
package tiny.lib.ui.preference.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import tiny.lib.misc.app.ExArrayAdapter;
import tiny.lib.misc.app.InflaterSource;
import tiny.lib.misc.app.ItemRenderer;
import tiny.lib.misc.app.adapter.ItemRenderers;
import tiny.lib.misc.util.StringUtils;
import tiny.lib.ui.UiResources;
import tiny.lib.ui.widget.LayoutStyles;

public class MetaListDescPreference extends EntryListPreference {

    /**
     * May be shorter than entries; missing positions become empty descriptions in createAdapter.
     */
    protected String[] descriptions;
    private boolean hasDescriptions;
    private EntryItemRenderer renderer;
    private ExArrayAdapter<EntryItem> adapter;
    private OnListItemClickListener itemClickListener;

    public MetaListDescPreference(Context context) {
        super(context);
    }

    public MetaListDescPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    protected void loadExtraAttributes(@Nullable AttributeSet attrs, int defStyle) {
        super.loadExtraAttributes(attrs, defStyle);

        TypedArray a = LayoutStyles.obtainAttributesFromSet(getContext(), attrs, android.R.attr.entryValues);
        if (a != null) {
            if (a.hasValue(0))
                setEntriesDescription(a.getResourceId(0, 0));

            a.recycle();
        }

        // Set to true whether or not a description array was found; the renderer shows radio
        // buttons only when it is true.
        hasDescriptions = true;
    }

    /**
     * An id of 0 falls back to NO_ENTRIES.
     */
    public void setEntriesDescription(int descriptionId) {
        if (descriptionId != 0) {
            setEntriesDescription(getResources().getStringArray(descriptionId));
        } else
            setEntriesDescription(NO_ENTRIES);
    }

    public void setEntriesDescription(String[] descriptions) {
        // A null array is replaced by NO_ENTRIES.
        if (descriptions != null) {
            this.descriptions = descriptions;
        } else
            setEntriesDescription(NO_ENTRIES);
    }

    protected static class EntryItem {
        String title;
        String description;

        public EntryItem(String title, String description) {
            this.title = title;
            this.description = description;
        }
    }

    protected ExArrayAdapter<EntryItem> createAdapter(ItemRenderer<EntryItem> renderer) {
        ArrayList<EntryItem> items = new ArrayList<>();
        for (int i = 0; i < entries.length; i++) {

            String title = entries[i];
            // For example, with 3 entries and 1 description, the items get descriptions d0, "" and
            // "", and the renderer hides the empty ones.
            String caption = descriptions != null && descriptions.length > i ? descriptions[i] : "";

            items.add(new EntryItem(title, caption));
        }

        return new ExArrayAdapter<>(getContext(), items, 1, renderer);
    }

    @Override
    protected void onPrepareBuilder(AlertDialog.Builder builder) {
        // Resets the inherited pending state each time the dialog is built.
        pendingIndex = getIndex();
        entriesChanged = false;

        // The renderer is created once and reused by later dialogs, while a new adapter is built
        // each time so entry changes are picked up.
        renderer = this.renderer != null ? this.renderer : new EntryItemRenderer();
        adapter = createAdapter(renderer);

        builder.setSingleChoiceItems(adapter, getIndex(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pendingIndex = which;
                // The change is committed before the click listener is called, so the listener
                // already sees the new value.
                if (pendingIndex != getIndex())
                    changeValue(pendingIndex);

                if (itemClickListener != null) {
                    // Single-choice lists do not close the dialog on their own, so it is dismissed
                    // here explicitly; a listener returning false keeps it open.
                    if (itemClickListener.onItemClick(MetaListDescPreference.this, which))
                        dialog.dismiss();
                } else
                    dialog.dismiss();
            }
        });

        builder.setNegativeButton(null, null);
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        builder.setMessage(null);
    }

    @Override
    protected void onDialogCreated(AlertDialog dialog) {
        super.onDialogCreated(dialog);
        // The list view keeps no checked state of its own; the radio buttons are set by the
        // renderer instead.
        dialog.getListView().setChoiceMode(AbsListView.CHOICE_MODE_NONE);
    }

    @Override
    public int getInt() {
        return getIndex();
    }

    @Override
    public void setInt(int i) {
        setIndex(i);
    }

    private class EntryItemRenderer extends ItemRenderers.SimpleItemRenderer<EntryItem> {

        @Override
        public View createView(@NonNull InflaterSource<EntryItem> source, EntryItem object,
                      @Nullable ViewGroup parent, int style) {

            LayoutInflater inflater = source.getInflater(parent);
            View view = inflater.inflate(UiResources.LayoutRes.list_item_2_single_choice, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder.itemView;
        }

        @Override
        public void bindView(@NonNull InflaterSource<EntryItem> source, @NonNull EntryItem item, int position,
                      @NonNull View view, int flags, int style) {

            ViewHolder holder = ViewHolder.getHolder(view);
            holder.title.setText(item.title);
            // An empty description hides the second line entirely.
            holder.description.setVisibility(StringUtils.isNotEmpty(item.description) ? View.VISIBLE : View.GONE);
            holder.description.setText(item.description);
            holder.radio.setVisibility(hasDescriptions ? View.VISIBLE : View.GONE);
            // Checked state follows the committed index from getIndex, not pendingIndex.
            holder.radio.setChecked(MetaListDescPreference.this.getIndex() == position);
        }

        private class ViewHolder extends tiny.lib.misc.app.ViewHolder {

            TextView title;
            TextView description;
            RadioButton radio;

            public ViewHolder(View itemView) {
                super(itemView);
                title = findViewById(android.R.id.text1);
                description = findViewById(android.R.id.text2);
                radio = findViewById(UiResources.IdRes.radio);
            }
        }
    }

    public interface OnListItemClickListener {
        /**
         * Return true to let the dialog close after the click, or false to keep it open.
         */
        boolean onItemClick(BaseMetaPreference preference, int position);
    }
}
