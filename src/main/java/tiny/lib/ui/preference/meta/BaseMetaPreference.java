/*
 * Turns a vertical LinearLayout into a preference row: it inflates a title and summary layout, can
 * host a widget view made by a subclass, and holds one untyped value. Construction runs a fixed
 * chain of overridable hooks (getPreferenceView, readAttributes, getDefaultValue,
 * createWidgetView, loadExtraAttributes, bindView), so subclasses shape the row before it is first
 * shown. User edits go through changeValue, which asks the change listener, stores the value,
 * refreshes and then tells the changed listener. A refresh reformats the summary from the stored
 * value and pushes state to the widget, view listeners and binders. Visibility can be handed to an
 * outer wrapper group.
 */
package tiny.lib.ui.preference.meta;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tiny.lib.misc.util.StringUtils;
import tiny.lib.misc.menu.LayoutParamsBuilder;
import tiny.lib.ui.UiResources;
import tiny.lib.ui.widget.LayoutStyles;

public class BaseMetaPreference extends LinearLayout implements View.OnClickListener {
    private View preferenceView;
    private TextView titleView;
    private TextView summaryView;
    private LinearLayout widgetContainer;
    private View widgetView;
    /**
     * Binding records whose binders run in notifyBinders after every value, visibility or enabled
     * change; the list starts empty.
     */
    private List<PreferenceBinding> binders;
    private LayoutInflater inflater;
    /**
     * When set, visibility reads and writes go to this group instead of to the preference itself.
     */
    private ViewGroup wrapper;
    /**
     * The single stored value; subclasses choose its type through getDefaultValue and read it back
     * unchecked through getValue.
     */
    private Object value;
    private Set<ViewListener> viewListeners;

    protected PreferenceChangedListener changedListener;
    protected PreferenceChangeListener changeListener;
    protected PreferenceClickListener clickListener;

    private boolean showValueInSummary;
    /**
     * Summary text as last given, before any value substitution, so refresh can format it again
     * after the value changes.
     */
    private CharSequence originalSummary;

    public BaseMetaPreference(Context context) {

        super(context);
        init(context, null, 0);
    }

    public BaseMetaPreference(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context, attrs, 0);
    }

    /**
     * Order matters: the row and its child views must exist before readAttributes sets title and
     * summary, the default value must be stored before the widget is created and bound, and
     * viewListeners must exist before loadExtraAttributes, because a subclass may refresh from
     * there, as EntryListPreference does through setValueDontListen.
     */
    private void init(Context context, @Nullable AttributeSet attrs, int defStyle) {

        binders = new ArrayList<PreferenceBinding>();
        preferenceView = getPreferenceView();

        setOrientation(VERTICAL);
        preferenceView.setOnClickListener(this);
        addView(preferenceView, LayoutParamsBuilder.create(LayoutParamsBuilder.MATCH_PARENT, LayoutParamsBuilder.MATCH_PARENT).build());

        titleView = findViewById(UiResources.IdRes.tv_title);
        summaryView = findViewById(UiResources.IdRes.tv_summary);
        widgetContainer = findViewById(UiResources.IdRes.pref_custom_view);

        readAttributes(attrs);

        value = getDefaultValue();

        widgetView = createWidgetView();

        viewListeners = new HashSet<ViewListener>();
        loadExtraAttributes(attrs, defStyle);

        // When a subclass returns null, the widget container keeps whatever visibility the layout
        // gives it.
        if (widgetView != null) {
            widgetContainer.addView(widgetView,
                    LayoutParamsBuilder.create(LayoutParamsBuilder.WRAP_CONTENT, LayoutParamsBuilder.WRAP_CONTENT).gravity(Gravity.CENTER).build());
            widgetContainer.setVisibility(VISIBLE);

            bindView(widgetView);
            notifyViewListeners(widgetView);
        }


        notifyBinders();
    }

    public void setWidgetVisible(boolean visible)
    {
        widgetContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public CharSequence getSummary() {

        return summaryView.getText();
    }

    /**
     * Resource ids of zero or below clear the summary instead of looking up a string.
     */
    public void setSummary(int res) {

        if (res > 0) {
            setSummary(getContext().getString(res));
        } else {
            setSummary(null);
        }
    }

    /**
     * Sets the summary. If the text contains '%value%' sign in it, it will
     * formatted with actual string value of the preference value. Otherwise it
     * uses string value of the preference value if the summary is empty and the
     * flag is on.
     */
    public void setSummary(@Nullable CharSequence summary) {

        this.originalSummary = summary;
        setSummaryInt(summary);

    }

    /**
     * Sets the summary internally. If the text contains '%value%' sign in it,
     * it will formatted with actual string value of the preference value.
     * Otherwise it uses string value of the preference value if the summary is
     * empty and the flag is on.
     */

    public void setSummaryInt(@Nullable CharSequence summary) {

        this.originalSummary = summary;

        // With no text and no value display the summary row is removed from layout rather than
        // shown blank.
        if (StringUtils.isEmpty(summary) && !showValueInSummary) {
            summaryView.setVisibility(View.GONE);
            return;
        }
        summaryView.setVisibility(View.VISIBLE);
        summaryView.setText(formatSummary(summary));
    }

    private CharSequence formatSummary(CharSequence summary) {

        if (StringUtils.isEmpty(summary)) {
            if (showValueInSummary) {

                return getValueStr();
            }
            return "";
        }

        String text = summary.toString();

        if (text.contains("%value%")) {
            // Example: "Level %value%" with value 3 becomes "Level 3"; every occurrence of the
            // placeholder is replaced.
            return text.replace("%value%", getValueStr());
        } else if (showValueInSummary) {
            CharSequence s = getValueStr();
            return (!StringUtils.isEmpty(s)) ? s : summary;
        }

        return summary;
    }

    private String getValueStr() {

        // A null value gives an empty string; anything else uses its toString form, so an array
        // prints as its type and hash, not its contents.
        return (getValue() != null) ? String.valueOf((Object) getValue()) : "";
    }

    public CharSequence getTitle() {

        return titleView.getText();
    }

    /**
     * Same rule as setSummary(int): ids of zero or below clear the title.
     */
    public void setTitle(int res) {

        if (res > 0) {
            setTitle(getContext().getString(res));

        } else {
            setTitle(null);
        }
    }

    public void setTitle(@Nullable CharSequence title) {

        titleView.setText(title);
    }

    public void setOnPreferenceChangeListener(PreferenceChangeListener changeListener) {

        this.changeListener = changeListener;
    }

    public void setOnPreferenceChangedListener(PreferenceChangedListener changedListener) {

        this.changedListener = changedListener;
    }

    public void setOnPreferenceClickListener(PreferenceClickListener clickListener) {

        this.clickListener = clickListener;
    }

    @Override
    public void setEnabled(boolean enabled) {

        // Disabling this layout alone leaves its children enabled, so the state is pushed to the
        // inner row, both labels and each widget container child, then binders copy it.
        super.setEnabled(enabled);

        preferenceView.setEnabled(enabled);
        summaryView.setEnabled(enabled);
        titleView.setEnabled(enabled);

        for (int i = 0; i < widgetContainer.getChildCount(); i++) {
            View view = widgetContainer.getChildAt(i);
            view.setEnabled(enabled);
        }

        notifyBinders();
    }

    /**
     * Click listener to the preference has to be set on the {@link BaseMetaPreference}
     * by the {@link BaseMetaPreference#setOnPreferenceClickListener(PreferenceClickListener)}
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {

        throw new RuntimeException("You can't set on click listener on the " + this.getClass().getSimpleName());
    }

    protected CharSequence getOriginalSummary() {

        return originalSummary;
    }

    public void setShowValueInSummary(boolean showValueInSummary) {

        this.showValueInSummary = showValueInSummary;

        refresh();
    }

    protected boolean canChange(Object newValue) {

        // With no change listener every value is accepted; otherwise the listener vetoes by
        // returning false.
        return changeListener == null || changeListener.onPreferenceChange(this, newValue);

    }

    protected void notifyChanged() {

        if (changedListener != null) {
            changedListener.onPreferenceChanged(this);
        }

    }

    /**
     * Created on first use and cached; getPreferenceView already calls this during construction.
     */
    protected LayoutInflater getLayoutInflater() {

        if (inflater != null) {
            return inflater;
        }

        inflater = LayoutInflater.from(getContext());
        return inflater;
    }

    protected View getPreferenceView() {
        // Inflated against this layout for its layout parameters but not attached; init adds it
        // itself with match-parent parameters.
        return getLayoutInflater().inflate(UiResources.LayoutRes.base_meta_pref, this, false);
    }

    /**
     * The cast is unchecked, so a type mismatch surfaces as a ClassCastException where the caller
     * uses the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue() {
        return (T) value;
    }

    public void setValue(Object value) {

        updateValue(value, true);

    }

    /**
     * With refresh false only the widget and view listeners are updated, and the summary keeps
     * text derived from the previous value until the next refresh; binders are notified either
     * way.
     */
    public void updateValue(Object value, boolean refresh) {

        this.value = value;

        if (refresh) {
            refresh();
        } else {
            bindView(widgetView);
            notifyViewListeners(widgetView);
        }
        notifyBinders();
    }

    private void notifyViewListeners(View view) {

        for (ViewListener listener : viewListeners)
            listener.onViewUpdated(view);

    }

    /**
     * Each attribute is read in its own lookup and a later one overwrites an earlier one: title
     * wins over text, and summary over hint, when both are present.
     */
    protected void readAttributes(@Nullable AttributeSet attrs) {

        if (attrs != null) {

            TypedArray a = LayoutStyles.obtainAttributesFromSet(getContext(), attrs, android.R.attr.text);

            if (a != null) {
                if (a.hasValue(0)) {
                    setTitle(a.getString(0));
                }
                a.recycle();
            }

            a = LayoutStyles.obtainAttributesFromSet(getContext(), attrs, android.R.attr.title);

            if (a != null) {
                if (a.hasValue(0)) {
                    setTitle(a.getString(0));
                }
                a.recycle();
            }


            a = LayoutStyles.obtainAttributesFromSet(getContext(), attrs, android.R.attr.hint);

            if (a != null) {
                if (a.hasValue(0)) {
                    setSummary(a.getString(0));
                }
                a.recycle();
            }

            a = LayoutStyles.obtainAttributesFromSet(getContext(), attrs, android.R.attr.summary);

            if (a != null) {
                if (a.hasValue(0)) {
                    setSummary(a.getString(0));
                }
                a.recycle();
            }

            a = LayoutStyles.obtainAttributesFromSet(getContext(), attrs, android.R.attr.background);

            if (a != null) {
                if (a.hasValue(0)) {
                    // Falls back to the platform list selector when the attribute holds no
                    // resource id.
                    setBackgroundResource(a.getResourceId(0, android.R.drawable.list_selector_background));
                }
                a.recycle();
            }

        }
    }

    @Override
    public int getVisibility() {
        if (wrapper != null) {
            return wrapper.getVisibility();
        }
        return super.getVisibility();
    }

    @Override
    public void setVisibility(int visibility) {
        // Writes only when the visibility differs, but binders are told in every case.
        if (wrapper != null) {
            if (wrapper.getVisibility() != visibility) {
                wrapper.setVisibility(visibility);
            }
        } else if (super.getVisibility() != visibility) {
            super.setVisibility(visibility);
        }
        notifyBinders();
    }

    protected void beforeRefresh() {
    }

    /**
     * Re-derives the whole row from the stored value: hook first, then summary reformatting from
     * originalSummary, widget binding, view listeners and binders; being final keeps this order
     * fixed for subclasses.
     */
    protected final void refresh() {
        beforeRefresh();
        setSummary(originalSummary);
        bindView(widgetView);
        notifyViewListeners(widgetView);
        notifyBinders();
    }

    protected void notifyBinders() {
        for (PreferenceBinding binding : binders)
            binding.binder.bind(this, binding);
    }

    /**
     * Path for user edits: a vetoed value is dropped with no update at all, while an accepted one
     * is stored, refreshed and then reported to the changed listener.
     */
    protected void changeValue(Object newValue) {
        if (canChange(newValue)) {
            setValue(newValue);
            notifyChanged();
        }
    }

    /**
     * Stores and redraws without consulting or notifying either listener, for values that do not
     * come from the user, such as layout defaults.
     */
    protected void setValueDontListen(Object value) {

        this.value = value;
        refresh();
    }

    @Override
    public void onClick(View v) {
        // The subclass hook runs before the external click listener.
        onPreferenceClicked(v);

        if (clickListener != null) {
            clickListener.onPreferenceClick(this);
        }

    }

    protected void onPreferenceClicked(View v) {
    }

    protected void bindView(View view) {
    }

    public void setWrapper(ViewGroup viewGroup) {

        this.wrapper = viewGroup;
    }

    public static interface PreferenceChangeListener {
        boolean onPreferenceChange(BaseMetaPreference pref, Object newValue);
    }

    public static interface PreferenceClickListener {
        void onPreferenceClick(BaseMetaPreference pref);
    }

    public static interface PreferenceChangedListener {
        void onPreferenceChanged(BaseMetaPreference pref);
    }

    public static interface ViewListener {
        void onViewUpdated(View view);
    }

    public static interface PreferenceBinder {
        void bind(BaseMetaPreference pref, PreferenceBinding binding);
    }

    /**
     * Non-static inner class, so each instance is created through a preference and keeps a
     * reference to it.
     */
    public class PreferenceBinding {
        public View view;
        public PreferenceBinder binder;
    }

    protected Object getDefaultValue() {
        return null;
    }

    protected void loadExtraAttributes(@Nullable AttributeSet attrs, int defStyle) {

    }

    protected View createWidgetView() {
        return null;
    }

    /**
     * Mirrors the preference onto the bound view: any state other than VISIBLE, including
     * INVISIBLE, becomes GONE, and the enabled flag is copied.
     */
    public static final PreferenceBinder defaultBinder = new PreferenceBinder() {
        @Override
        public void bind(BaseMetaPreference pref, PreferenceBinding binding) {
            binding.view.setVisibility(pref.getVisibility() == VISIBLE ? VISIBLE : GONE);
            binding.view.setEnabled(pref.isEnabled());
        }
    };
}
