/*
 * Renders a ParceableEntity as a text widget in two stages. updateSelf looks up the entity for the
 * widget settings, and fillData copies the HTML of the element at the model's cssIdx, with its
 * link, into the model and saves it. createViews later builds RemoteViews from that saved HTML and
 * numbered widget settings, and createLoadingViews gives the layout used during an update.
 */
package fennevio.apps.metawidget.render.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AlignmentSpan;
import android.view.Gravity;
import android.widget.RemoteViews;

import fennevio.apps.metawidget.R;
import fennevio.apps.metawidget.db.entity.ParceableEntity;
import fennevio.apps.metawidget.db.entity.WidgetSettingsEntity;
import fennevio.apps.metawidget.render.BaseWidget;
import fennevio.apps.metawidget.ui.TextEntityConfigActivity;
import fennevio.apps.metawidget.ui.config.BaseWidgetConfigActivity;
import fennevio.apps.metawidget.utils.HtmlUtils;
import fennevio.apps.metawidget.utils.RegexUtils;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import tiny.lib.log.Log2;
import tiny.lib.misc.util.StringUtils;

/**
 * Renders the model's cachedValue as text. fillData refreshes that value and persists it.
 */
public class TextEntityWidget extends BaseWidget {
    public TextEntityWidget() {
        super();
    }

    @Override
    public boolean fillData(ParceableEntity parceableObject, Elements elements) {
        try {
            // Three cases: a cssIdx inside the list stores that element; a cssIdx past the end
            // (e.g. 3 elements, cssIdx 3) stores an empty value and still returns true; a null
            // entity or list returns false.
            if (parceableObject != null && elements != null && elements.size() > parceableObject.getModel().cssIdx) {
                // A negative cssIdx passes the size test, but get then throws and the catch below
                // returns false.
                Element element = elements.get(parceableObject.getModel().cssIdx);
                if (element != null) {
                    parceableObject.getModel().cachedValue = element.html();

                    Log2.debug("TextEntityWidget", "fillData: success, value: ", parceableObject.getModel().cachedValue);

                    // The link comes from the element itself; if it is empty, the model's page url
                    // is used instead.
                    parceableObject.getModel().linkedHref = HtmlUtils.getAbsoluteLink(element);
                    if (StringUtils.isEmpty(parceableObject.getModel().linkedHref))
                        parceableObject.getModel().linkedHref = parceableObject.getModel().url;

                    // Saved here because createViews reads only the stored cachedValue.
                    parceableObject.getModel().save();
                    return true;
                }
            } else if (parceableObject != null && elements != null && elements.size() <= parceableObject.getModel().cssIdx) {
                // The selected index is out of range: show an empty value
                parceableObject.getModel().cachedValue = "";
                parceableObject.getModel().save();
                return true;
            }
        } catch (Exception ex) {
            // Any exception, including one thrown by save, is logged and reported as false.
            Log2.error("TextEntityWidget", "TextEntityWidget: failed to parse data", ex);
        }

        return false;
    }

    @Override
    public Class<? extends BaseWidgetConfigActivity> getConfigActivity() {
        return TextEntityConfigActivity.class;
    }

    @Override
    public boolean updateSelf(Context ctx, WidgetSettingsEntity widgetParams, Elements elements) {
        ParceableEntity parceableObject = getEntity(widgetParams);
        if (parceableObject != null)
            Log2.debug("TextEntityWidget", ".updateSelf() parceableObject: %s, cachedValue: %s", parceableObject.getModel(), parceableObject.getModel().cachedValue);

        // No entity for these settings means nothing is filled and false is returned.
        if (parceableObject != null)
            return fillData(parceableObject, elements);

        return false;
    }

    @Override
    protected RemoteViews createViews(Context ctx, WidgetSettingsEntity widgetParams, boolean updateInProgress) {
        ParceableEntity parceableObject = getEntity(widgetParams);
        if (parceableObject != null)
            Log2.debug("TextEntityWidget", ".onDrawSelf() parceableObject: %s, cachedValue: ", parceableObject.getModel(), parceableObject.getModel().cachedValue);

        // Without an entity no views are built and null is returned.
        if (parceableObject != null) {
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.text_widget_layout_baseline);

            applyTitle(views, widgetParams);
            applyBackground(views, widgetParams);

            // Setting 8 holds a full gravity, TOP|LEFT by default; only its vertical bits are set
            // on widget_text_view, and the horizontal bits become an alignment span below.
            final int gravity = widgetParams.getInt(8, Gravity.TOP | Gravity.LEFT);
            views.setInt(R.id.widget_text_view, "setGravity", gravity & Gravity.VERTICAL_GRAVITY_MASK);
            // Settings 4 and 3 give the text color (white by default) and the size (18 by default,
            // sent as a float).
            views.setTextColor(R.id.widget_text, widgetParams.getInt(4, Color.WHITE));
            views.setFloat(R.id.widget_text, "setTextSize", widgetParams.getInt(3, 18));

            Spanned value;
            // Setting 14, true by default, flattens the HTML to plain text before settings 12 and
            // 13 go to replaceRegexSpanned, so formatting is dropped; false keeps the formatting
            // spans.
            if (widgetParams.getBool(14, true)) {
                value = HtmlUtils.sanitizeSpanned(RegexUtils.replaceRegexSpanned(
                        new SpannedString(HtmlUtils.htmlToSpanned(parceableObject.getModel().cachedValue).toString()),
                        widgetParams.getString(12),
                        widgetParams.getString(13)
                ));
            } else {
                value = HtmlUtils.sanitizeSpanned(RegexUtils.replaceRegexSpanned(
                        HtmlUtils.htmlToSpanned(parceableObject.getModel().cachedValue),
                        widgetParams.getString(12),
                        widgetParams.getString(13)
                ));
            }

            // An empty result falls back to setting 15, converted from HTML; a null value then
            // becomes an empty string.
            if (StringUtils.isEmpty(value))
                value = HtmlUtils.htmlToSpanned(widgetParams.getString(15));

            if (value == null)
                value = new SpannableString(StringUtils.EMPTY);

            // Horizontal gravity is applied through an alignment span
            Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
            // E.g. the default TOP|LEFT masks to LEFT and keeps ALIGN_NORMAL; RIGHT maps to
            // ALIGN_OPPOSITE and CENTER_HORIZONTAL to ALIGN_CENTER.
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.RIGHT:
                    alignment = Layout.Alignment.ALIGN_OPPOSITE;
                    break;
                case Gravity.CENTER_HORIZONTAL:
                    alignment = Layout.Alignment.ALIGN_CENTER;
                    break;
            }

            SpannableString layoutAlignedSpanned = new SpannableString(value);
            AlignmentSpan.Standard align = new AlignmentSpan.Standard(alignment);
            // The span runs from 0 to the full length, so the alignment applies to the whole text.
            layoutAlignedSpanned.setSpan(align, 0, value.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            views.setTextViewText(R.id.widget_text, layoutAlignedSpanned);

            // The text area takes its click action from setting 11 and the title from setting 10,
            // both 4 by default.
            bindClickAction(ctx, views, widgetParams, widgetParams.getInt(11, 4), R.id.widget_text_view);
            bindClickAction(ctx, views, widgetParams, widgetParams.getInt(10, 4), R.id.widget_title);

            return views;
        }
        return null;
    }

    @Override
    protected RemoteViews createLoadingViews(Context ctx, WidgetSettingsEntity widgetParams) {
        // Shown while updating, independent of the widget settings.
        return new RemoteViews(ctx.getPackageName(), R.layout.animated_update);
    }
}
