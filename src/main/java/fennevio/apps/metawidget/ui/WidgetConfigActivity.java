/*
 * Lets the user pick an element on a web page as the source for a home-screen widget, moving
 * through three modes. In Browse mode the inherited browser works normally. The spot button
 * switches to Spot, where a JSWebDispatcher fetches the current URL, onPageLoaded shows its parsed
 * HTML with the dispatcher exposed to page script, and selections return through onElementClicked,
 * which stores the element's CSS path and index. The arrow buttons call page script with that
 * index, and the add button enters Edit, which lists every element matching the stored path as
 * downloaded images or HTML text. Tapping a row saves a ParceableEntity, fills a widget with the
 * matches and opens that widget's config screen under request code 65281, whose result becomes
 * this activity's result.
 */
package fennevio.apps.metawidget.ui;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fennevio.apps.metawidget.R;
import fennevio.apps.metawidget.db.DataStore;
import fennevio.apps.metawidget.db.entity.ContentType;
import fennevio.apps.metawidget.db.entity.ParceableEntity;
import fennevio.apps.metawidget.db.entity.WidgetSettingsEntity;
import fennevio.apps.metawidget.render.BaseWidget;
import fennevio.apps.metawidget.render.WidgetFactory;
import fennevio.apps.metawidget.services.MetaWidgetService;
import fennevio.apps.metawidget.services.MetaWidgetUpdateService;
import fennevio.apps.metawidget.ui.config.BaseWidgetConfigActivity;
import fennevio.apps.metawidget.ui.controls.CoolButton;
import fennevio.apps.metawidget.ui.renderers.HTMLTextEntityRenderer;
import fennevio.apps.metawidget.ui.renderers.ImageEntityRenderer;
import fennevio.apps.metawidget.utils.AppConfig;
import fennevio.apps.metawidget.utils.HtmlUtils;
import fennevio.apps.metawidget.utils.JSWebDispatcher;
import fennevio.apps.metawidget.utils.PageRequest;
import fennevio.apps.metawidget.utils.download.ImageDownloadTask;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import tiny.lib.download.Downloader;
import tiny.lib.download.task.Task;
import tiny.lib.log.Log2;
import tiny.lib.misc.AppContext;
import tiny.lib.misc.annotation.ContentView;
import tiny.lib.misc.annotation.InjectView;
import tiny.lib.misc.app.Dialogs;
import tiny.lib.misc.app.ExArrayAdapter;
import tiny.lib.misc.util.StringUtils;
import tiny.lib.ui.widget.TooltipView;

/**
 * Several inherited browser hooks are overridden so that Spot mode changes how URLs are shown,
 * navigated to and cancelled.
 */
@ContentView(layout = "R.layout.config_activity")
public class WidgetConfigActivity extends BrowserActivity implements
        AdapterView.OnItemClickListener, JSWebDispatcher.Listener
{
    /**
     * The spot and add buttons move the mode forward through Browse, Spot and Edit; onBackPressed
     * walks it back in reverse, and toggleSpotMode never leaves Edit.
     */
    private enum ViewMode
    {
        Browse, Spot, Edit
    }

    /**
     * The five selection buttons and spotButton are told apart in onClick by reference;
     * updateFooterButton keeps footerPanel shown while any of the six is visible.
     */
    @InjectView(id = "R.id.btn_add", click = true)
    private CoolButton addButton;
    @InjectView(id = "R.id.btn_up", click = true)
    private CoolButton upButton;
    @InjectView(id = "R.id.btn_left", click = true)
    private CoolButton leftButton;
    @InjectView(id = "R.id.btn_right", click = true)
    private CoolButton rightButton;
    @InjectView(id = "R.id.btn_down", click = true)
    private CoolButton downButton;
    @InjectView(id = "R.id.btn_spot", click = true)
    private CoolButton spotButton;
    @InjectView(id = "R.id.footer_panel_view")
    ViewGroup footerPanel;

    /**
     * Visible only in Edit mode, in place of the browser layout; its adapter is rebuilt on each
     * entry into Edit and dropped on the way back.
     */
    @InjectView(id = "R.id.results_view")
    private ListView resultsList;

    @InjectView(id = "R.id.tooltip_frame")
    private TooltipView tooltipFrame;

    /**
     * Read by almost every callback here; setMode is the usual writer, though enterEditMode and
     * onBackPressed also assign it.
     */
    private ViewMode mode = ViewMode.Browse;

    /**
     * INVALID_APPWIDGET_ID when the launch carries no widget id; it is copied into the result
     * intent and into the config intents built here.
     */
    private int widgetId;
    /**
     * Null until Spot is first entered; setMode(Spot) replaces it with a new instance each time,
     * and its document is what enterEditMode and onItemClick query with selectedPath.
     */
    private JSWebDispatcher dispatcher;

    private View headerView;
    /**
     * selectedPath is the dispatcher's CSS path for the last clicked element, and elementIndex is
     * the index it reported, which the arrow buttons pass to page script; Browse clears the path
     * and element but not the index.
     */
    private String selectedPath;
    private int elementIndex;
    private Element selectedElement;

    /**
     * Null whenever the results list is not showing; onItemClick reads its rows to tell image rows
     * from text rows.
     */
    private ExArrayAdapter<PageRequest> resultsAdapter;

    /**
     * Each animation object is reused for every footer show or hide, so updateFooterButton resets
     * it and swaps its listener before each start.
     */
    private Animation showAnimation;
    private Animation hideAnimation;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // The temp cache is cleared on entry here and again in onDestroy when the activity is
        // finishing.
        startService(MetaWidgetService
                .createActionIntent(MetaWidgetService.ACTION_CLEAR_TEMP_CACHE));
        AppConfig.incrementStartCount();

        // Check if we got reconfigure flag
        widgetId = getIntExtraOr(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // Reconfigure launches skip page picking: the saved settings for widgetId go straight to
        // their config screen, and onActivityResult finishes this activity when it returns. With
        // no saved settings the launch is cancelled.
        if (getBooleanExtra("fennevio.apps.widgets.RECONFIGURE", false))
        {
            final WidgetSettingsEntity ws = DataStore.getInstance().widgetSettingsCache
                    .getByWidgetId(widgetId);
            if (ws != null)
                startActivityForResult(
                        BaseWidgetConfigActivity.createReconfigureIntent(ws),
                        65281);
            else
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        showAnimation = AnimationUtils.loadAnimation(this,
                R.anim.scale_in_from_bottom);
        hideAnimation = AnimationUtils.loadAnimation(this,
                R.anim.scale_out_from_bottom);

        // Below API 11 a hidden dummy header is inflated so headerView is never null. It must
        // still contain R.id.text, because enterEditMode sets that text.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            headerView = getLayoutInflater().inflate(
                    R.layout.html_text_entity, null, false);
        else
        {
            headerView = getLayoutInflater().inflate(
                    R.layout.html_text_entity_dummy, null, false);
            headerView.setVisibility(View.GONE);
        }

        // Tooltips for new users appear once per activity instance, since tooltipsShown is an
        // instance field that is never reset.
        if (AppConfig.isNewUser() && !tooltipsShown)
        {
            tooltipFrame.clearTooltips();
            tooltipFrame.addTooltip(
                    new SpannableString(getString(R.string.tooltip_go_button)),
                    goButton, TooltipView.TooltipPosition.UpRight,
                    TooltipView.Alignment.Right);
            tooltipFrame.addTooltip(new SpannableString(
                    getString(R.string.tooltip_url_text)), getUrlAddressText(),
                    TooltipView.TooltipPosition.UpLeft,
                    TooltipView.Alignment.Left);
            tooltipsShown = true;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back undoes one mode step. Leaving Edit destroys the dispatcher, restores the browser
        // and drops the results adapter; setMode(Spot) then builds a new dispatcher and fetches
        // the page again instead of reusing the old document. Leaving Spot clears history, and
        // setMode(Browse) reloads the page in the plain browser. Any exception falls through to
        // the default back action.
        try
        {
            tooltipFrame.clearTooltips();
            if (mode == ViewMode.Edit)
            {
                mode = ViewMode.Spot;
                dispatcher.destroy();
                getBrowserLayout().setVisibility(View.VISIBLE);
                resultsList.setVisibility(View.GONE);
                resultsList.setAdapter(null);
                resultsAdapter = null;
                setMode(mode);
            }
            else if (mode == ViewMode.Spot)
            {
                mode = ViewMode.Browse;
                getBrowserView().clearHistory();
                setMode(mode);
            }
            else
                super.onBackPressed();
        }
        catch (final Exception ex)
        {
            Log2.warn("WidgetConfigActivity", ".onBackPressed(): some strange error occurred");
            super.onBackPressed();
        }
    }

    @Override
    protected void navigate(final CharSequence text)
    {
        // In Spot mode the typed text is not loaded. Switching to Browse reloads the current page
        // through reloadPage.
        if (mode == ViewMode.Spot)
            setMode(ViewMode.Browse);
        else
            super.navigate(text);
    }

    @Override
    protected boolean isLoadingCancellable()
    {
        return mode != ViewMode.Spot;
    }

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data)
    {
        // Request code 65281 is used both by the reconfigure path in onCreate and by onItemClick.
        // Whatever the result code, the widget id is returned with it, the widget update and
        // config-changed services are started, and the activity finishes.
        if (requestCode == 65281)
        {
            final Intent i = new Intent();
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(resultCode, i);
            startService(MetaWidgetService.createWidgetActionIntent(
                    MetaWidgetService.ACTION_UPDATE_WIDGET, widgetId));
            startService(MetaWidgetUpdateService
                    .createActionIntent(MetaWidgetUpdateService.ACTION_CONFIG_CHANGED));
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        // isFinishing() is false when the activity is only being recreated, for example on
        // rotation, so the cache is kept then.
        if (isFinishing())
            startService(MetaWidgetService
                    .createActionIntent(MetaWidgetService.ACTION_CLEAR_TEMP_CACHE));
        super.onDestroy();
    }

    @Override
    protected void onLoadError()
    {
        // Unlike onLoadStart, a failed load also hides spotButton, so once all six are hidden the
        // footer panel collapses.
        super.onLoadError();
        tooltipFrame.clearTooltips();

        updateFooterButton(addButton, false);
        updateFooterButton(upButton, false);
        updateFooterButton(leftButton, false);
        updateFooterButton(rightButton, false);
        updateFooterButton(downButton, false);
        updateFooterButton(spotButton, false);
    }

    @Override
    protected void onNavigate()
    {
        super.onNavigate();
    }

    @Override
    protected void onWebViewConfigured(final WebView webView)
    {
        super.onWebViewConfigured(webView);
        // removeJavascriptInterface exists from API 11. The dispatcher interface is added again in
        // onPageLoaded, which does so only in Spot mode.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            webView.removeJavascriptInterface("jsWebDispatcher");
    }

    @Override
    protected void onLoadStart()
    {
        // Hides the selection buttons while a page loads; spotButton keeps its state and is shown
        // again in onLoadStop.
        updateFooterButton(addButton, false);
        updateFooterButton(upButton, false);
        updateFooterButton(leftButton, false);
        updateFooterButton(rightButton, false);
        updateFooterButton(downButton, false);
    }

    private boolean spotTooltipShown;

    @Override
    protected void onLoadStop()
    {
        // For a new user the spot and user-agent tooltips are deferred to a runnable that
        // spotButton runs when its animation finishes. spotTooltipShown is set here as well as
        // inside the runnable, so the runnable is registered only once even if the animation never
        // ends.
        if (AppConfig.isNewUser() && !spotTooltipShown)
        {
            spotButton.setOnAnimationDoneRunnable(new Runnable()
            {
                @Override
                public void run()
                {
                    tooltipFrame.clearTooltips();
                    tooltipFrame.addTooltip(new SpannableString(
                            getString(R.string.tooltip_spot_button)),
                            spotButton, TooltipView.TooltipPosition.DownLeft);
                    tooltipFrame.addTooltip(new SpannableString(
                            getString(R.string.tooltip_ua_button)), uaButton,
                            TooltipView.TooltipPosition.UpRight);
                    spotTooltipShown = true;
                }
            });
            spotTooltipShown = true;
        }
        else
        {
            spotButton.setOnAnimationDoneRunnable(null);
            uaButton.setOnAnimationDoneRunnable(null);
        }

        updateFooterButton(spotButton, true);

        // In Spot mode the history is cleared on every stop, and a new user gets a floating tap
        // hint 3000 ms later.
        if (mode == ViewMode.Spot)
        {
            getBrowserView().clearHistory();
            if (AppConfig.isNewUser() && !browseTooltipShown)
            {
                AppContext.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        tooltipFrame.addTooltip(new SpannableString(
                                getString(R.string.tooltip_tap_browser)),
                                getBrowserView(),
                                TooltipView.TooltipPosition.CenterFloating);
                        browseTooltipShown = true;
                    }
                }, 3000);
            }
        }
    }

    @Override
    protected void showUrl(final String url,
            final boolean isFinished)
    {
        // In Spot mode onPageLoaded sets the URL text itself, so the base URL of the loaded HTML
        // does not replace the address shown.
        if (mode != ViewMode.Spot)
            super.showUrl(url, isFinished);
    }

    /**
     * One-shot tooltip flags held per activity instance; none is saved across launches.
     */
    private boolean tooltipsShown;
    private boolean addTooltipShown;
    private boolean browseTooltipShown;

    private void enterEditMode()
    {
        // Needs a selection from onElementClicked; with none it returns and the mode stays
        // unchanged. The header is removed first so that a repeated entry does not add it twice,
        // and all matches of selectedPath in the dispatcher's document become rows.
        if (selectedElement != null)
        {
            mode = ViewMode.Edit;

            getBrowserLayout().setVisibility(View.GONE);
            resultsList.setAdapter(null);
            resultsList.removeHeaderView(headerView);

            resultsList.setVisibility(View.VISIBLE);
            final Elements elements = dispatcher.getDocument().body()
                    .select(selectedPath);

            // When selectedElement.tag().getName() equals "img", ignoring case, the images are downloaded.
            // Otherwise, including when either value is null, the text path is taken.
            if (selectedElement.tag() != null
                    && selectedElement.tag().getName() != null
                    && "img".equals(selectedElement.tag().getName()
                            .toLowerCase()))
            {
                // Process image entities
                final ProgressDialog dlg = Dialogs.createProgressDialogRes(
                        R.string.working, R.string.msg_processing_data,
                        true, false);
                dlg.show();
                // Image rows are built only after the download task finishes, so the list stays
                // empty under the progress dialog until onSuccess sets the adapter.
                final List<PageRequest> pageRequests = new ArrayList<PageRequest>();
                for (final Element e : elements)
                {
                    // Each "src" value is made into a full URL against the current page URL by
                    // makeSaneUri.
                    final String url = HtmlUtils.makeSaneUri(
                            getCurrentUrl(), e.attr("src"));
                    pageRequests
                            .add(new PageRequest(e, null, Uri.parse(url),
                                    ContentType.Image));
                }
                Downloader.getInstance()
                        .submit(
                                new ImageDownloadTask(pageRequests,
                                        AppConfig.getUserAgent()),
                                new Downloader.TaskListener()
                                {

                                    @Override
                                    public void onStart(
                                            final Task task,
                                            @Nullable final Object tag)
                                    {
                                    }

                                    @Override
                                    public void onSuccess(
                                            final Task task,
                                            @Nullable final Object tag)
                                    {
                                        // The task's result list, not the pageRequests built
                                        // above, feeds the adapter.
                                        final List<PageRequest> pageRequests = (List<PageRequest>) task
                                                .getResult();
                                        resultsAdapter = new ExArrayAdapter<PageRequest>(
                                                WidgetConfigActivity.this,
                                                pageRequests, 1,
                                                new ImageEntityRenderer());
                                        resultsList
                                                .setAdapter(resultsAdapter);
                                        resultsList
                                                .setOnItemClickListener(WidgetConfigActivity.this);
                                        try
                                        {
                                            dlg.dismiss();
                                        }
                                        catch (final Exception ex)
                                        {
                                        }
                                    }

                                    @Override
                                    public void onFailure(
                                            final Task task,
                                            @Nullable final Object tag)
                                    {
                                        // A failed download shows a toast and backs out to Spot
                                        // through onBackPressed, which also rebuilds the
                                        // dispatcher.
                                        try
                                        {
                                            Toast.makeText(
                                                    WidgetConfigActivity.this,
                                                    getString(R.string.msg_failed_process_image),
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                            dlg.dismiss();
                                            onBackPressed();
                                        }
                                        catch (final Exception ex)
                                        {
                                        }
                                    }

                                    @Override
                                    public void onComplete(
                                            final Task task,
                                            @Nullable final Object tag)
                                    {
                                    }

                                    @Override
                                    public void onProgress(
                                            final long progress,
                                            final Task task,
                                            @Nullable final Object tag)
                                    {
                                    }
                                });
            }
            else
            {
                // Process text and list entities
                final List<PageRequest> pageRequests = new ArrayList<PageRequest>();
                for (final Element e : elements)
                    pageRequests.add(new PageRequest(e, null, null));

                resultsAdapter = new ExArrayAdapter<PageRequest>(
                        this, pageRequests, 1,
                        new HTMLTextEntityRenderer());
                ((TextView) headerView.findViewById(R.id.text))
                        .setText(R.string.use_all_list);
                resultsList.addHeaderView(headerView);
                resultsList.setAdapter(resultsAdapter);
                resultsList.setOnItemClickListener(this);
            }
        }
    }

    /**
     * Creates a stored entity from the current page and selection. type is saved as its ordinal,
     * so the order of ContentType's constants is part of the stored data; the current user-agent
     * index is saved too.
     */
    private ParceableEntity createEntity(final ContentType type,
            final String url, final String cssPath, final int cssIdx)
    {
        final ParceableEntity entity = DataStore.getInstance().parceableEntityCache
                .create();
        entity.getModel().url = url;
        entity.getModel().cssPath = cssPath;
        entity.getModel().cssIdx = cssIdx;
        entity.getModel().type = type.ordinal();
        entity.getModel().userAgentIdx = AppConfig.getUserAgentIndex();
        entity.getModel().save();
        return entity;
    }

    private void selectElement(final JSWebDispatcher jsWebDispatcher,
            final Element element, final int index)
    {
        selectedPath = jsWebDispatcher.getElementPath(element);
        elementIndex = index;
        selectedElement = element;
    }

    private void reloadPage()
    {
        // Called from setMode(Browse) and from the spot button; outside Browse it loads nothing.
        if (mode == ViewMode.Browse)
            navigate(getCurrentUrl());
    }

    /**
     * Hiding a button keeps the panel open while any other footer button is still VISIBLE; only
     * when none is does the hide animation run, and the panel is set GONE at its end. Showing a
     * button starts the show animation only if the panel is not already visible. Example: with
     * spotButton and addButton visible, hiding addButton sets expand to true and leaves the panel
     * as it is; hiding spotButton then finds no other visible button and collapses the panel. The
     * button's own animation always runs last.
     */
    private void updateFooterButton(final CoolButton button,
            final boolean show)
    {
        boolean expand = show;
        if (!expand)
        {
            if (addButton.getVisibility() == View.VISIBLE && button != addButton)
                expand = true;
            if (upButton.getVisibility() == View.VISIBLE && button != upButton)
                expand = true;
            if (leftButton.getVisibility() == View.VISIBLE
                    && button != leftButton)
                expand = true;
            if (rightButton.getVisibility() == View.VISIBLE
                    && button != rightButton)
                expand = true;
            if (downButton.getVisibility() == View.VISIBLE && button != downButton)
                expand = true;
            if (spotButton.getVisibility() == View.VISIBLE && button != spotButton)
                expand = true;
            if (!expand)
            {
                // A half-played animation in the opposite direction is cancelled and reset first
                // so that the two do not run on the panel at once; the show path below does the
                // same.
                hideAnimation.cancel();
                hideAnimation.reset();
                if (showAnimation.hasStarted() && !showAnimation.hasEnded())
                {
                    showAnimation.cancel();
                    showAnimation.reset();
                }
                hideAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(final Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation)
                    {
                        footerPanel.setVisibility(View.GONE);
                    }
                });
                footerPanel.setAnimation(hideAnimation);
                hideAnimation.startNow();
            }
        }

        if (expand)
        {
            if (footerPanel.getVisibility() != View.VISIBLE)
            {
                showAnimation.cancel();
                showAnimation.reset();
                if (hideAnimation.hasStarted() && !hideAnimation.hasEnded())
                {
                    hideAnimation.cancel();
                    hideAnimation.reset();
                }
                showAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(final Animation animation)
                    {
                        footerPanel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation)
                    {
                    }
                });
                footerPanel.setAnimation(showAnimation);
                showAnimation.startNow();
            }
        }

        button.animateVisibility(show);
    }

    private void toggleSpotMode()
    {
        // Only Browse and Spot swap here; in Edit mode the spot button does not change the mode.
        if (mode == ViewMode.Browse)
        {
            mode = ViewMode.Spot;
            setMode(mode);
        }
        else if (mode == ViewMode.Spot)
        {
            mode = ViewMode.Browse;
            tooltipFrame.clearTooltips();
            setMode(mode);
        }
    }

    private void setMode(final ViewMode newMode)
    {
        mode = newMode;
        switch (mode)
        {
        // Spot hides the selection buttons, shows the loading state and hands the current URL to a
        // new dispatcher with the configured user agent; the page appears only when onPageLoaded
        // fires.
        case Spot:
            spotButton
                    .setImageResource(R.drawable.ic_btn_spot_checked);
            updateFooterButton(spotButton, true);
            updateFooterButton(addButton, false);
            updateFooterButton(upButton, false);
            updateFooterButton(leftButton, false);
            updateFooterButton(rightButton, false);
            updateFooterButton(downButton, false);
            startLoading();
            this.dispatcher = new JSWebDispatcher(this);
            this.dispatcher
                    .loadUrl(getCurrentUrl(), AppConfig.getUserAgent());
            break;
        case Browse:
            // Browse drops the selection and loads the current URL again in the plain browser
            // through reloadPage. Edit is not handled here; enterEditMode sets it directly.
            selectedElement = null;
            selectedPath = null;
            spotButton
                    .setImageResource(R.drawable.ic_btn_spot_uncheked);
            updateFooterButton(addButton, false);
            updateFooterButton(upButton, false);
            updateFooterButton(leftButton, false);
            updateFooterButton(rightButton, false);
            updateFooterButton(downButton, false);
            reloadPage();
            break;
        default:
            break;
        }
    }

    /**
     * Falls back in order: the WebView's URL, then getUrlText() for empty or about: values, then
     * the dispatcher document's base URI, then a fixed default address. Encoding keeps / : = ? & % # +
     * as they are, so "a b?x=1" becomes "a%20b?x=1".
     */
    private String getCurrentUrl()
    {
        String url = getBrowserView().getUrl();
        if (StringUtils.isEmpty(url)
                || url.equalsIgnoreCase("about:blank")
                || url.startsWith("about:"))
        {
            url = getUrlText();
        }
        // The base-URI fallback needs a dispatcher with a document, so it can apply only after
        // Spot has been entered.
        if (StringUtils.isEmpty(url)
                && dispatcher != null
                && dispatcher.getDocument() != null)
            url = dispatcher.getDocument().baseUri();

        return Uri.encode(StringUtils.isEmpty(url) ? "http://google.com" : url,
                "/:=?&%#+");
    }

    // JSWebDispatcher Events

    @Override
    public void onPageFailed(final JSWebDispatcher jsWebDispatcher)
    {
        // A failed dispatcher load returns to Browse, which reloads the page in the browser, then
        // runs the load-error handling that hides the footer buttons.
        setMode(ViewMode.Browse);
        onLoadError();
    }

    @Override
    public void onElementClicked(final JSWebDispatcher jsWebDispatcher,
            @Nullable final Element element, final int index)
    {
        // A negative index marks a click on no element. The selection buttons are hidden, but
        // selectedPath, elementIndex and selectedElement keep their previous values.
        if (index < 0)
        {
            Log2.debug("WidgetConfigActivity", "void click");
            updateFooterButton(upButton, false);
            updateFooterButton(leftButton, false);
            updateFooterButton(rightButton, false);
            updateFooterButton(addButton, false);
            updateFooterButton(downButton, false);
            tooltipFrame.clearTooltips();
            return;
        }

        Log2.info("WidgetConfigActivity", "onCLick()");
        Log2.debug("WidgetConfigActivity", "Clicked: %s",
                jsWebDispatcher.getElementPath(element));

        selectElement(jsWebDispatcher, element, index);

        // For a new user the add and arrow tooltips are attached as runnables that each button
        // runs after its show animation, and each runnable removes itself after one use.
        if (AppConfig.isNewUser() && !addTooltipShown)
        {
            tooltipFrame.clearTooltips();
            addButton.setOnAnimationDoneRunnable(new Runnable()
            {
                @Override
                public void run()
                {
                    tooltipFrame.addTooltip(new SpannableString(
                            getString(R.string.tooltip_add_button)),
                            addButton, TooltipView.TooltipPosition.DownCenter,
                            TooltipView.Alignment.Left);
                    addButton.setOnAnimationDoneRunnable(null);
                }
            });
            rightButton.setOnAnimationDoneRunnable(new Runnable()
            {
                @Override
                public void run()
                {
                    tooltipFrame.addTooltip(new SpannableString(
                            getString(R.string.tooltip_arrows_button)),
                            rightButton, TooltipView.TooltipPosition.DownCenter);
                    rightButton.setOnAnimationDoneRunnable(null);
                }
            });
            addTooltipShown = true;
        }
        else
        {
            tooltipFrame.clearTooltips();
            addButton.setOnAnimationDoneRunnable(null);
            rightButton.setOnAnimationDoneRunnable(null);
        }

        // All five selection buttons are shown for a valid click; spotButton was already shown by
        // setMode(Spot).
        updateFooterButton(upButton, true);
        updateFooterButton(leftButton, true);
        updateFooterButton(rightButton, true);
        updateFooterButton(addButton, true);
        updateFooterButton(downButton, true);
    }

    @Override
    public void onPageLoaded(final JSWebDispatcher jsWebDispatcher)
    {
        if (mode == ViewMode.Spot)
        {
            super.stopLoading();
            final String url = getCurrentUrl();
            final Uri u = Uri.parse(url);
            setUrlText(url);
            getBrowserView().addJavascriptInterface(jsWebDispatcher,
                    "jsWebDispatcher");
            getBrowserView().loadDataWithBaseURL(
                    u.getScheme() + "://" + u.getEncodedAuthority(),
                    jsWebDispatcher.getDocument().html(), "text/html",
                    jsWebDispatcher.getEncoding(), null);
        }
    }

    @Override
    public JSWebDispatcher.ClickType getClickType(
            final JSWebDispatcher jsWebDispatcher, final Element element)
    {
        return JSWebDispatcher.ClickType.Element;
    }

    @Override
    public void onClick(final View v)
    {
        if (spotButton == v)
        {
            // Spot toggles only when the URL is non-empty and isLoading() is false.
            if (!StringUtils.isEmpty(getCurrentUrl()) && !isLoading())
            {
                toggleSpotMode();
                // reloadPage acts only when the toggle has ended in Browse mode.
                reloadPage();
            }
        }
        else if (v == upButton)
        {
            // The arrow buttons call functions on the page's metaWidgetDispatcher script object
            // through javascript: URLs, passing elementIndex as a decimal int.
            getBrowserView().loadUrl(
                    String.format(
                            "javascript:metaWidgetDispatcher.goParent(%d)",
                            elementIndex));
        }
        else if (v == downButton)
        {
            getBrowserView()
                    .loadUrl(
                            String.format(
                                    "javascript:metaWidgetDispatcher.goChild(%d)",
                                    elementIndex));
        }
        else if (v == leftButton)
        {
            getBrowserView()
                    .loadUrl(
                            String.format(
                                    "javascript:metaWidgetDispatcher.walkLeft(%d)",
                                    elementIndex));
        }
        else if (v == rightButton)
        {
            getBrowserView()
                    .loadUrl(
                            String.format(
                                    "javascript:metaWidgetDispatcher.walkRight(%d)",
                                    elementIndex));
        }
        else if (v == addButton)
        {
            tooltipFrame.clearTooltips();
            // Add acts only in Spot mode; any exception from enterEditMode is logged and not
            // passed on.
            if (mode == ViewMode.Spot)
            {
                try
                {
                    enterEditMode();
                }
                catch (final Exception ex)
                {
                    Log2.debug("WidgetConfigActivity", " failed to add element", ex);
                }
            }
        }
        // super.onClick runs for every view, so clicks on the base class's own controls still
        // reach it.
        super.onClick(v);
    }

    @Override
    public void onItemClick(final AdapterView< ? > parent, final View view,
            final int position, final long id)
    {
        // The URL is read here on the UI thread because getCurrentUrl reads the WebView, which
        // must not be touched from the background work below.
        final String url = getCurrentUrl();
        Dialogs.showProgressRes(R.string.working, R.string.msg_processing_data,
                true, new Dialogs.ProgressTask()
                {

                    private Intent intent = null;

                    @Override
                    public void doInBackground(final Dialogs.ThreadHolder holder)
                    {
                        // The matches are selected again from the dispatcher's document so that
                        // fillData gets every element under selectedPath.
                        final Elements elements = dispatcher
                                .getDocument().body()
                                .select(selectedPath);
                        PageRequest pg = null;

                        try
                        {
                            // If getItem throws, pg stays null and the entity type is chosen by
                            // position alone.
                            pg = resultsAdapter.getItem(position);
                        }
                        catch (final Exception ex)
                        {
                        }

                        ParceableEntity entity = null;
                        // Image rows list only the images that downloaded, so cssIdx is the
                        // element's index in the selection. Text rows sit after the one header,
                        // so position 3 gives cssIdx 2. Position 0, the header, gives a List
                        // entity with cssIdx 0.
                        if (pg != null
                                && pg.type.equals(ContentType.Image))
                        {
                            entity = createEntity(ContentType.Image, url,
                                    selectedPath, elements.indexOf(pg.element));
                        }
                        else if (position >= resultsList
                                .getHeaderViewsCount())
                        {
                            entity = createEntity(ContentType.Text, url,
                                    selectedPath, position - 1);
                        }
                        else
                        {
                            entity = createEntity(ContentType.List, url,
                                    selectedPath, 0);
                        }

                        if (entity != null)
                        {
                            // WidgetFactory chooses the widget for the entity, and its config
                            // activity receives the new entity id and widgetId; the reply comes
                            // back to onActivityResult under 65281.
                            BaseWidget w = WidgetFactory
                                    .forEntity(entity);
                            w.fillData(entity, elements);

                            intent = BaseWidgetConfigActivity.createIntent(
                                    w.getConfigActivity(),
                                    entity.getModel()._id,
                                    widgetId);
                        }
                    }

                    @Override
                    public void onSuccess(final Dialogs.ThreadHolder holder)
                    {
                        // intent stays null when no entity was made, and then nothing is started.
                        if (intent != null)
                            startActivityForResult(intent,
                                    65281);
                    }

                    @Override
                    public void onCancelled(final Dialogs.ThreadHolder holder)
                    {
                    }
                });
    }
}
