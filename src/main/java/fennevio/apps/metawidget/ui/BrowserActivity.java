/*
 * Hosts an in-app WebView browser with an address bar, a user-agent picker and a history of
 * visited addresses that feeds the address bar's completion list. Typed or picked addresses go
 * through navigate, which sets up the WebView and starts the load; the WebView and WebChrome
 * clients then drive the loading flag, the fade animation of the loading overlay and the progress
 * bar. Addresses reached through navigate are passed as MSG_UPDATE_HISTORY messages to the worker
 * handler, whose handleMessage writes them to a SQLite table and rebuilds the completion adapter.
 * Empty protected hooks such as onNavigate, onLoadStart and onLoadStop let subclasses react to
 * these steps.
 */
package fennevio.apps.metawidget.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import fennevio.apps.metawidget.R;
import fennevio.apps.metawidget.ui.controls.CoolButton;
import fennevio.apps.metawidget.ui.renderers.URLRenderer;
import fennevio.apps.metawidget.utils.AppConfig;
import fennevio.apps.metawidget.utils.PermissionUtils;

import tiny.lib.log.Log2;
import tiny.lib.misc.annotation.ContentView;
import tiny.lib.misc.annotation.InjectView;
import tiny.lib.misc.app.BaseFragmentActivity;
import tiny.lib.misc.app.CursorAdapter;
import tiny.lib.misc.util.HandlerProvider;
import tiny.lib.misc.util.IntentFactory;
import tiny.lib.misc.util.StringUtils;
import tiny.lib.misc.menu.MenuBuilder;
import tiny.lib.misc.menu.OnItemSelectedListener;
import tiny.lib.ui.widget.MenuPopup;

@ContentView(layout = "R.layout.browser_activity")
public class BrowserActivity extends BaseFragmentActivity
		implements Handler.Callback, OnItemSelectedListener
{
	/**
	 * Holds the user-agent index from the launching intent; its presence puts the activity in
	 * fixed user-agent mode.
	 */
	private static final String EXTRA_USER_AGENT_INDEX = "user_agent_index";
	private static final String EXTRA_VISIT_URL = "visit_url";
	/**
	 * The only message code handleMessage acts on; other codes are ignored.
	 */
	private static final int MSG_UPDATE_HISTORY = 0xff01;
	private static final String TAG = "BrowserActivity";
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private boolean useDefaultUserAgent;
	private int userAgentIndex;
	/**
	 * Guards startLoading and stopLoading so each fade animation runs once per load; read through
	 * isLoading.
	 */
	private volatile boolean loading;
	
	private Cursor cursor;
	private SQLiteDatabase history;
	private CursorAdapter<String> historyAdapter;
	private ArrayAdapter defaultAdapter;
	
	private Handler workerHandler;
	private InputMethodManager inputMethodManager;
	private String lastUrl;
	
	@InjectView(id = "R.id.browser_view")
	private WebView browserView;
	
	@InjectView(id = "R.id.browser_layout")
	private ViewGroup browserLayout;
	
	@InjectView(id = "R.id.url_address")
	private AutoCompleteTextView urlAddressText;
	
	@InjectView(id = "R.id.btn_go", click = true)
	protected CoolButton goButton;
	
	@InjectView(id = "R.id.btn_ua", click = true)
	protected CoolButton uaButton;
	
	@InjectView(id = "R.id.loading_progress")
	private ProgressBar loadingProgress;
	
	@InjectView(id = "R.id.loading_browser", click = true)
	private ViewGroup loadingView;
	
	/**
	 * Always stores the index, so an activity opened through this intent uses that fixed agent
	 * rather than the saved one; the address is left out when empty, so nothing loads at start.
	 */
	public static Intent createIntent(Class<? extends BrowserActivity> c, final String visitUrl, final int userAgentIndex) {
		Intent intent = IntentFactory.create(c);
		intent.putExtra(EXTRA_USER_AGENT_INDEX, userAgentIndex);
		if (!StringUtils.isEmpty(visitUrl)) {
			intent.putExtra(EXTRA_VISIT_URL, visitUrl);
		}
		
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CookieSyncManager.createInstance(this);
		PermissionUtils.requestPermissions(this, PermissionUtils.noOpCallback, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
		
		// Must be set before getUserAgentIndex is used for the button icon below, since that
		// choice depends on this flag.
		this.useDefaultUserAgent = !hasExtra(EXTRA_USER_AGENT_INDEX);

		// Gives the WebView focus on touch, taking it from the address field; returning false
		// leaves the event to the WebView for scrolling and clicks.
		browserView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						
						break;
				}
				
				return false;
			}
		});

		if (!this.useDefaultUserAgent) {
			this.userAgentIndex = getIntExtraOr(EXTRA_USER_AGENT_INDEX, -1);
		} // end if
		
		String pageToLoad = getStringExtra(EXTRA_VISIT_URL);
		
		fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		
		uaButton.setImageResource(AppConfig.getUserAgentIconRes(getUserAgentIndex()));
		
		// Queued before navigate so the first rebuild runs ahead of the one that stores the start
		// page.
		requestHistory();
		
		if (!StringUtils.isEmpty(pageToLoad)) {
			navigate(pageToLoad);
		} // end if
		
		urlAddressText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The history adapter is detached while navigating so the text change does not pop
				// up completions, then reattached once focus has moved to the WebView.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					getInputMethodManager().hideSoftInputFromWindow(urlAddressText.getWindowToken(), 0);
					
					setUrlAdapter(false);
					navigate(urlAddressText.getText());
					getBrowserView().requestFocus();
					setUrlAdapter(true);
					
					return true;
				}
				
				return false;
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		if (this.isBackNavigable()) {
			// onNavigate runs before each back step within the WebView's history; with no page to
			// go back to, the activity closes as usual.
			if (this.browserView.canGoBack()) {
				this.onNavigate();
				this.browserView.goBack();
			} else {
				super.onBackPressed();
			} // end if
		} else {
			super.onBackPressed();
		} // end if
	}
	
	/**
	 * Swapping in the history adapter makes the field suggest stored addresses; callers detach it
	 * around setText so that programmatic text changes do not filter it.
	 */
	protected void setUrlAdapter(final boolean useHistoryAdapter) {
		urlAddressText.setAdapter(useHistoryAdapter ? historyAdapter : defaultAdapter);
	}
	
	protected WebView getBrowserView() {
		return browserView;
	}
	
	protected ViewGroup getBrowserLayout() {
		return browserLayout;
	}
	
	/**
	 * Synchronized so only one handler is created; its name, the class's simple name plus
	 * "Worker", is the same key that onDestroy releases.
	 */
	protected synchronized Handler getWorkerHandler() {
		if (this.workerHandler == null) {
			this.workerHandler = HandlerProvider.createHandler(getClass().getSimpleName() + "Worker", this);
		}
		
		return this.workerHandler;
	}

	protected InputMethodManager getInputMethodManager() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		} // end if
		
		return inputMethodManager;
	}
	
	protected String getUrl() {
		Log2.debug(TAG, ".getUrl(): url = %s", getUrlText());
		return getUrlText();
	}
	
	protected AutoCompleteTextView getUrlAddressText() {
		return urlAddressText;
	}
	
	protected String getUrlText() {
		return urlAddressText.getText().toString();
	}
	
	protected void setUrlText(final String urlText) {
		this.setUrlAdapter(false);
		urlAddressText.setText(urlText);
		this.setUrlAdapter(true);
	}
	
	protected boolean isLoading() {
		return loading;
	}
	
	/**
	 * guessUrl adds a scheme to bare input, so "example.com" becomes an http address; input that
	 * yields an empty result is ignored. The WebView is set up again on each call so a newly
	 * picked user agent takes effect.
	 */
	protected void navigate(final CharSequence urlText) {
		if (!StringUtils.isEmpty(urlText)) {
			String url = URLUtil.guessUrl(urlText.toString());
			if (!StringUtils.isEmpty(url)) {
				showUrl(url, true);
				
				setupWebView();
				
				// A load already running is stopped and its overlay faded out before the new one
				// starts.
				if (isLoading()) {
					browserView.stopLoading();
					stopLoading();
				} // end if
				
				onNavigate();
				
				browserView.loadUrl(url);
				this.lastUrl = url;
			}
		}
	}
	
	protected void onWebViewConfigured(final WebView webView) {
	
	}

	protected WebViewClient getWebViewClient() {
		return webViewClient;
	}

	/**
	 * Runs on the UI thread because the WebView client calls it too; only isFinished true, passed
	 * from navigate, stores the address in history.
	 */
	protected void showUrl(final String url, final boolean isFinished) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setUrlAdapter(false);
				urlAddressText.setText(url);
				setUrlAdapter(true);
				if (isFinished) {
					sendHistoryMessage(url, true);
				} // end if
			}
		});
	}

	protected void startLoading() {
		Log2.debug(TAG, ".startLoading");

		// A second page start during one load does not restart the fade or call onLoadStart again.
		if (!this.isLoading()) {
			Log2.debug(TAG, ".startLoading starting");
			loading = true;

			runAnimation(fadeInAnimation, fadeOutAnimation,
			             startAnimationListener);

			this.onLoadStart();
		}
	}

	protected void stopLoading() {
		Log2.debug(TAG, ".stopLoading");

		if (this.isLoading()) {
			loading = false;

			Log2.debug(TAG, ".stopLoading finishing");

			runAnimation(fadeOutAnimation, fadeInAnimation,
			             endAnimationListener);
		}

		// onLoadStop runs on every call, even when no load was marked as running.
		this.onLoadStop();
	}

	protected void requestHistory() {
		setUrlAdapter(false);
		this.getWorkerHandler().obtainMessage(MSG_UPDATE_HISTORY, 0, 0, null).sendToTarget();
	}

	/**
	 * arg1 carries isFinished as 1 or 0, and handleMessage turns it back into keepHistory.
	 */
	protected void sendHistoryMessage(@Nullable final String url, final boolean isFinished) {
		setUrlAdapter(false);
		this.getWorkerHandler().obtainMessage(MSG_UPDATE_HISTORY, isFinished ? 1 : 0, 0, url).sendToTarget();
	}

	@Override
	protected void onDestroy() {
		// The cursor is set only by rebuildHistoryAdapter, which also opens the database, so a
		// non-null cursor means the handler and database need releasing.
		if (cursor != null) {
			setUrlAdapter(false);
			cursor.close();
			cursor = null;

			workerHandler = null;
			HandlerProvider.release(getClass().getSimpleName() + "Worker");
			history.close();
		}

		// Failures while freeing WebView memory are ignored so the destroy chain still reaches
		// super.
		try {
			this.browserView.freeMemory();
		} catch (Exception exc) {
		}

		super.onDestroy();
	}

	/**
	 * Closes the previous cursor, stores the typed address when keepHistory is set, then queries
	 * all addresses again.
	 */
	private void rebuildHistoryAdapter(final String typed, final boolean keepHistory) {
		if ((cursor != null) && !cursor.isClosed()) {
			cursor.close();
		} // end if

		// Visited URLs are kept in a small table of their own, the latest visit first.
		if (history == null) {
			history = openOrCreateDatabase("url_history.db", MODE_PRIVATE, null);
			history.execSQL("CREATE TABLE IF NOT EXISTS history (url TEXT PRIMARY KEY)");
		}
		if (keepHistory && !StringUtils.isEmpty(typed)) {
			// With url as primary key, REPLACE deletes the old row and inserts a new one with a
			// higher rowid, so revisiting an address moves it to the top of the list.
			history.execSQL("INSERT OR REPLACE INTO history (url) VALUES (?)", new Object[]{typed});
		}
		this.cursor = history.rawQuery("SELECT url FROM history ORDER BY rowid DESC", null);

		final CursorAdapter<String> adapter;

		if (StringUtils.isEmpty(typed)) {
			adapter = new CursorAdapter<>(this, this.cursor,
					                              2,
					                              new URLRenderer());
		} else {

			adapter = new CursorAdapter<>(this, this.cursor,
					                              2,
					                              new URLRenderer());
		} // end if

		this.historyAdapter = adapter;
		
		// The listener and adapter swap are posted to the UI thread because this runs from
		// handleMessage.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				urlAddressText.setOnItemClickListener(itemClickListener);
				setUrlAdapter(true);
			}
		});
	}

	private void updateProgress(final int progress) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The bar shows only while progress is strictly between 0 and 100: 0 hides it, 45
				// shows it, 100 hides it again.
				loadingProgress.setVisibility(((progress != 100) && (progress != 0))
						                                   ? View.VISIBLE
						                                   : View.GONE);
				loadingProgress.setProgress(progress);
			}
		});
	}
	
	protected void onLoadError() {
	
	}

	/**
	 * Stops the opposite fade if it is still running so the two never fight over the overlay, then
	 * restarts toStart from its first frame with the given listener.
	 */
	private void runAnimation(final Animation toStart,
	                          final Animation toStop,
	                          final Animation.AnimationListener listener) {
		if (toStop.hasStarted() && !toStop.hasEnded()) {
			toStop.cancel();
			toStop.reset();
		} // end if

		toStart.cancel();
		toStart.reset();

		loadingView.clearAnimation();
		toStart.setAnimationListener(listener);
		loadingView.setAnimation(toStart);

		toStart.startNow();
	}

	/**
	 * JavaScript and built-in zoom are switched on; zoom controls are shown only from Honeycomb
	 * on, where that setting exists.
	 */
	private void setupWebView() {
		browserView.getSettings().setJavaScriptEnabled(true);
		browserView.getSettings().setBuiltInZoomControls(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			browserView.getSettings().setDisplayZoomControls(true);
		}

		browserView.getSettings().setUserAgentString(getUserAgent());
		browserView.setWebViewClient(getWebViewClient());
		browserView.setWebChromeClient(webChromeClient);

		this.onWebViewConfigured(browserView);
	}
	
	private void showUserAgentMenu() {
		MenuPopup menuPopup = new MenuPopup(this, R.menu.menu_ua);
		menuPopup.setOnActionListener(this);
		
		final int uaIndex = getUserAgentIndex();
		MenuBuilder menu = menuPopup.getMenu();
		if (menu != null) {
			MenuItem item = null;
			// Indexes 0, 1 and 2 map to the Android, iPhone and desktop items; any other index
			// leaves no item checked.
			switch (uaIndex) {
				case 0:
					item = menu.findItem(R.id.menu_ua_android);
					break;
				case 1:
					item = menu.findItem(R.id.menu_ua_iphone);
					break;
				case 2:
					item = menu.findItem(R.id.menu_ua_desktop);
					break;
			}
			
			if (item != null) {
				item.setChecked(true);
			}
		}

		menuPopup.showAsDropDown(uaButton);
	}
	
	/**
	 * In fixed mode the intent's index picks the agent; otherwise the agent comes from the saved
	 * configuration.
	 */
	private String getUserAgent() {
		if (!useDefaultUserAgent) {
			return AppConfig.getUserAgentByIndex(userAgentIndex);
		}
		
		return AppConfig.getUserAgent();
	}

	private void saveUserAgent(final int index) {
		// Only the saved configuration is updated, so in fixed mode a menu choice leaves
		// userAgentIndex as the intent gave it.
		if (useDefaultUserAgent) {
			AppConfig.setUserAgentIndex(index);
		}
	}

	private int getUserAgentIndex() {
		if (!useDefaultUserAgent) {
			return userAgentIndex;
		}

		return AppConfig.getUserAgentIndex();
	}
	
	/**
	 * Always returns true, and errors while rebuilding history are logged rather than thrown from
	 * the handler.
	 */
	@Override
	public boolean handleMessage(final Message message) {
		try {
			Log2.debug(TAG, ".handleMessage(%s)", message);

			switch (message.what) {
				case MSG_UPDATE_HISTORY:
					this.rebuildHistoryAdapter((String) message.obj, message.arg1 != 0);
					break;
			} // end switch
		} // end try
		catch (final Exception exc) {
			Log2.debug(TAG, ": error processing loop", exc);
		} // end catch

		return true;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		this.browserView.freeMemory();
	}

	private final WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BrowserActivity.this.startLoading();
				}
			});

			Log2.info("browserClient", ".onPageStarted(%s)", url);
			// Passing false shows the address in the field without storing it, since pages reached
			// by links or redirects are not added to history.
			BrowserActivity.this.showUrl(url, false);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log2.info("browserClient", ".onPageFinished(%s)", url);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BrowserActivity.this.stopLoading();
				}
			});

			// Cookies are flushed after each finished page through CookieSyncManager, set up in
			// onCreate.
			CookieSyncManager.getInstance().sync();
			BrowserActivity.this.showUrl(url, false);

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, final String description, String failingUrl) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The toast is guarded so that a failure to show it still lets onLoadError
						// run.
						Toast.makeText(BrowserActivity.this, description, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Log2.error("browserClient", ".onReceivedError(): failed to display error!");
					}
					BrowserActivity.this.onLoadError();
				}
			});

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every link itself instead of passing it to
			// another app.
			return false;
		}
	};
	
	private final WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			updateProgress(newProgress);

			super.onProgressChanged(view, newProgress);
		}
	};
	
	/**
	 * Shows the overlay as soon as the fade-in starts, so it is visible while fading in.
	 */
	private final Animation.AnimationListener startAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	};
	
	
	/**
	 * Hides the overlay only once the fade-out has finished.
	 */
	private final Animation.AnimationListener endAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			loadingView.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	};
	
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
			BrowserActivity.this.getInputMethodManager().hideSoftInputFromWindow(BrowserActivity.this.urlAddressText.getWindowToken(), 0);

			// The clicked row is read from the current history adapter and loaded through
			// navigate.
			if (historyAdapter != null) {
				navigate(historyAdapter.getItem(pos));
			}
		}
	};
	
	protected void onNavigate() {
	
	}
	
	protected void onLoadStart() {
	
	}
	
	/**
	 * Subclasses return false to stop a tap on the loading overlay from cancelling the load.
	 */
	protected boolean isLoadingCancellable() {
		return true;
	}
	
	protected void onLoadStop() {
	
	}
	
	/**
	 * Subclasses return false so Back always closes the activity instead of stepping back in the
	 * WebView.
	 */
	protected boolean isBackNavigable() {
		return true;
	}
	
	@Override
	public void onItemSelected(MenuItem item) {
		if (R.id.menu_ua_android == item.getItemId()) {
			saveUserAgent(0);
		}
		else if (R.id.menu_ua_iphone == item.getItemId()) {
			saveUserAgent(1);
		}
		else if (R.id.menu_ua_desktop == item.getItemId()) {
			saveUserAgent(2);
		}

		// Reloads the page that started the current navigation so the new agent is sent, then
		// updates the button icon to match.
		navigate(this.browserView.getOriginalUrl());
		uaButton.setImageResource(AppConfig.getUserAgentIconRes(getUserAgentIndex()));
	}
	
	@Override
	public void onClick(View view) {
		if (goButton == view) {
			getInputMethodManager().hideSoftInputFromWindow(urlAddressText.getWindowToken(), 0);
			navigate(urlAddressText.getText());
		} else if (uaButton == view) {
			showUserAgentMenu();
		} else if (loadingView == view) {
			// Only cancel when a page is loading and cancellation is allowed
			if (isLoading() && isLoadingCancellable()) {
				getBrowserView().stopLoading();
				stopLoading();
			}
		} // end if
		
		super.onClick(view);
	}
}
