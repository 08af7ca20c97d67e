/*
 * A preference whose String value is the name of a drawable resource, picked from a list in a
 * dialog. onPrepareBuilder builds one ImageItem per entry, paired by position with an optional
 * description, and shows them through an adapter with no buttons or message. Tapping a row sets
 * pendingImage and commits it through onDialogClosed(true). The row widget shows the current
 * drawable. Registered ImageBindListeners run after each list row is filled, so callers can adjust
 * it. The image name is also carried through instance-state save and restore.
 */
package tiny.lib.ui.preference.meta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import tiny.lib.misc.app.ExArrayAdapter;
import tiny.lib.misc.app.InflaterSource;
import tiny.lib.misc.app.adapter.ItemRenderers;
import tiny.lib.misc.util.ResourceUtils;
import tiny.lib.misc.util.StringUtils;
import tiny.lib.ui.UiResources;
import tiny.lib.ui.widget.LayoutStyles;

public class MetaImageResPreference extends DialogPreference2 {

    private ArrayList<String> entries;
    private ArrayList<String> descriptions;

    private View widgetView;
    private ImageView imageView;

    private String pendingImage;
    private Set<ImageBindListener> bindListeners;

    public MetaImageResPreference(Context context) {
        super(context);
    }

    public MetaImageResPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createDialogView(Context context) {
        // No custom view is built; the dialog content is the adapter set in onPrepareBuilder.
        return null;
    }

    @Override
    protected void bindDialogView(View view) {
    }

    @Override
    protected void loadExtraAttributes(@Nullable AttributeSet attrs, int defStyle) {
        super.loadExtraAttributes(attrs, defStyle);

        // notifyBindListeners iterates this set, so it depends on loadExtraAttributes having run
        // first.
        bindListeners = new HashSet<>();

        // Entries come from android:entries; descriptions are read from android:entryValues
        // further down.
        TypedArray a = LayoutStyles.obtainAttributesFromSet(getContext(), attrs, android.R.attr.entries);
        if (a != null) {
            if (a.hasValue(0))
                setEntries(a.getResourceId(0, 0));

            a.recycle();
        }

        super.loadExtraAttributes(attrs, defStyle);

        a = LayoutStyles.obtainAttributesFromSet(getContext(), attrs, android.R.attr.entryValues);
        if (a != null) {
            if (a.hasValue(0))
                setDescriptions(a.getResourceId(0, 0));

            a.recycle();
        }
    }

    /**
     * description stays null when there are fewer descriptions than entries.
     */
    public class ImageItem {
        String description;
        String imageName;

        public ImageItem(String imageName) {
            this.imageName = imageName;
        }
    }

    public interface ImageBindListener {
        /**
         * Called after the renderer has filled a row, with the same holder, so changes made here
         * override the default binding.
         */
        void onBind(@NonNull InflaterSource<ImageItem> source, @NonNull ImageItem item,
                    int position, @NonNull View view, ImageResRenderer.ViewHolder holder);
    }

    ///
    ///  Entries and descriptions
    ///

    public void setEntries(int entriesId) {
        // A resource id of 0 gives an empty entry list.
        setEntries(entriesId != 0 ? getResources().getStringArray(entriesId) : new String[0]);
    }

    /**
     * Drawable resource names to pick from.
     */
    public void setEntries(String[] names) {
        // Copied into a new ArrayList, so later changes to the given array do not affect the
        // entries.
        entries = new ArrayList<>(Arrays.asList(names));
    }

    public void setDescriptions(int descriptionsId) {
        descriptions = new ArrayList<>();
        // Id 0 leaves an empty list, so onPrepareBuilder shows no descriptions.
        if (descriptionsId != 0)
            descriptions = new ArrayList<>(Arrays.asList(getResources().getStringArray(descriptionsId)));
        else
            descriptions = new ArrayList<>();
    }

    ///
    ///  Notifications & events
    ///

    public class ImageResRenderer extends ItemRenderers.SimpleItemRenderer<ImageItem> {

        @Override
        public View createView(@NonNull InflaterSource<ImageItem> source, ImageItem object,
                      @Nullable ViewGroup parent, int style) {

            LayoutInflater inflater = source.getInflater(parent);
            View view = inflater.inflate(UiResources.LayoutRes.list_item_2_image, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder.itemView;
        }

        @Override
        public void bindView(@NonNull InflaterSource<ImageItem> source, @NonNull ImageItem item,
                      int position, @NonNull View view, int flags, int style) {

            ViewHolder holder = ViewHolder.getHolder(view);
            // The drawable id is looked up by name through ResourceUtils on every bind.
            holder.image.setImageResource(ResourceUtils.getDrawableId(MetaImageResPreference.this.getContext(), item.imageName));
            holder.title.setText(item.description);
            // Only the title line is used in image rows.
            holder.subtitle.setVisibility(View.GONE);

            notifyBindListeners(source, item, position, view, holder);
        }

        public class ViewHolder extends tiny.lib.misc.app.ViewHolder {

            public TextView title;
            private final View subtitle;
            public ImageView image;

            public ViewHolder(View itemView) {
                super(itemView);
                title = findViewById(android.R.id.text1);
                subtitle = findViewById(android.R.id.text2);
                image = findViewById(UiResources.IdRes.image);
            }
        }
    }

    private void notifyBindListeners(InflaterSource<ImageItem> source, ImageItem item, int position,
                                     View v, ImageResRenderer.ViewHolder holder) {

        for (ImageBindListener listener : bindListeners) {
            listener.onBind(source, item, position, v, holder);
        }
    }

    ///
    ///  Public methods
    ///

    public int getImageResId() {
        // Resolves the stored name to a drawable id each call.
        return ResourceUtils.getDrawableId(getContext(), getValue());
    }

    public int getIndex() {
        // ArrayList.indexOf gives -1 when the stored name is not among the entries.
        return entries.indexOf(getValue());
    }

    public void setIndex(int index) {
        // ArrayList.get throws for an index outside the entries.
        setValue(entries.get(index));
    }

    public String getImage() {
        return getValue();
    }

    public void setImage(String image) {
        setValue(image);
    }

    /**
     * getString and setString are aliases for getImage and setImage.
     */
    public String getString() {
        return getImage();
    }

    public void setString(String image) {
        setImage(image);
    }

    ///
    ///  Dialog events
    ///

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Commits only when the pick differs from the stored value; TextUtils.equals treats two
        // nulls as equal. The base onDialogClosed is not called here.
        if (positiveResult && !TextUtils.equals(pendingImage, (String) getValue()))
            changeValue(pendingImage);
    }

    @Override
    protected Object getDefaultValue() {
        return null;
    }

    @Override
    protected void onPrepareBuilder(AlertDialog.Builder builder) {
        // Starts the pending pick from the current value for this dialog.
        pendingImage = getValue();

        ArrayList<ImageItem> items = new ArrayList<>();

        // Descriptions pair with entries by position; for example, with 3 entries and 2
        // descriptions, the third item has a null description.
        int max = descriptions != null ? descriptions.size() : 0;
        int count = entries.size();

        // prepare items
        for (int i = 0; i < count; ++i) {
            ImageItem item = new ImageItem(entries.get(i));
            if (max > i)
                item.description = descriptions.get(i);

            items.add(item);
        }

        ExArrayAdapter<ImageItem> adapter =
                new ExArrayAdapter<>(getContext(), items, 1, new ImageResRenderer());

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A tap commits at once; AlertDialog closes itself after a plain adapter item
                // click.
                pendingImage = entries.get(which);
                onDialogClosed(true);
            }
        });

        // Clears any buttons or message set on the builder earlier, so only the list is shown.
        builder.setNegativeButton(null, null);
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        builder.setMessage(null);
    }

    @Override
    protected View createWidgetView() {
        // The widget is inflated again on each call, and imageView always points at the latest
        // one, which bindView updates.
        widgetView = getLayoutInflater().inflate(UiResources.LayoutRes.meta_image_widget, null, false);
        imageView = widgetView.findViewById(UiResources.IdRes.meta_widget_image);
        return widgetView;
    }

    @Override
    protected void bindView(View view) {
        super.bindView(view);

        String imageName = getValue();
        // An empty or null name leaves whatever image the widget already shows.
        if (!StringUtils.isEmpty(imageName)) {
            imageView.setImageDrawable(getResources().getDrawable(ResourceUtils.getDrawableId(getContext(), imageName)));
        }
    }

    ///
    ///  Saved state
    ///

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact ImageSavedState is unpacked; any other state goes straight to the base
        // class.
        if (state == null || !state.getClass().equals(ImageSavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        ImageSavedState myState = (ImageSavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // The saved name is reapplied through setImage after the base state is restored.
        setImage(myState.savedImage);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        final ImageSavedState myState = new ImageSavedState(superState);
        myState.savedImage = getImage();
        return myState;
    }

    private static class ImageSavedState extends Preference.BaseSavedState {
        String savedImage;

        public ImageSavedState(Parcelable parcelable) {
            super(parcelable);
        }

        public ImageSavedState(Parcel source) {
            super(source);
            // Reads in the same order writeToParcel writes: base fields first, then the image
            // name.
            savedImage = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(savedImage);
        }

        public static final Parcelable.Creator<ImageSavedState> CREATOR = new Parcelable.Creator<ImageSavedState>() {
            @Override
            public ImageSavedState createFromParcel(Parcel source) {
                return new ImageSavedState(source);
            }

            @Override
            public ImageSavedState[] newArray(int size) {
                return new ImageSavedState[size];
            }
        };
    }
}
