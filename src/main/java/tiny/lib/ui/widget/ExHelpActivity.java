package tiny.lib.ui.widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Locale;

import tiny.lib.log.Log2;
import tiny.lib.misc.annotation.ContentView;
import tiny.lib.misc.annotation.InjectView;
import tiny.lib.misc.app.BaseFragmentActivity;
import tiny.lib.misc.util.IntentFactory;
import tiny.lib.misc.util.ResourceUtils;
import tiny.lib.misc.util.StringUtils;
import tiny.lib.ui.R;

@ContentView(layout = "R.layout.help_activity")
public class ExHelpActivity extends BaseFragmentActivity {
	/**
	 * Maps a page name to a resource name, which may carry "#anchor" to pick the anchor as well;
	 * the static block fills it, so "license" opens license_text.
	 */
	protected static final HashMap<String, String> helpAliases = new HashMap<String, String>();

	/**
	 * Registered on the WebView under the name anchorGetter. The JavascriptInterface annotation is
	 * what lets page scripts call getAnchorName, which returns the anchor of the page loaded last.
	 */
	private class AnchorGetter {
		@JavascriptInterface
		public String getAnchorName() {
			return anchor;
		}
	}

	static {
		helpAliases.put("license", "license_text");
	}

	public static Intent createIntent(Uri uri) {
		Intent intent = IntentFactory.create(ExHelpActivity.class);
		intent.setData(uri);
		return intent;
	}

	@InjectView(id = "R.id.content")
	protected WebView mContent;

	private AnchorGetter anchorGetter = new AnchorGetter();

	/**
	 * Reset on each load, and null when the URI has no fragment.
	 */
	private String anchor;

	/**
	 * Read once in onCreate and substituted for the closing head tag of every page, so whatever it
	 * holds takes that tag's place.
	 */
	private String headAppendix;

	protected void showTitle(String title) {
		actionBar.setTitle(title);
	}

	protected final void showTitleRes(int resId) {
		showTitle(getString(resId));
	}

	protected void showSubTitle(String subTitle) {
		actionBar.setSubTitle(subTitle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showTitleRes(R.string.help_browser_title);

		headAppendix = ResourceUtils.readRawText(this, R.raw.head_appendix);

		mContent.getSettings().setBuiltInZoomControls(true);
		// JavaScript must be on for the injected onload call and for the anchorGetter interface to
		// work.
		mContent.getSettings().setJavaScriptEnabled(true);

		mContent.addJavascriptInterface(anchorGetter, "anchorGetter");

		mContent.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// The subtitle shows the title of the document that has just finished loading.
				showSubTitle(view.getTitle());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String uriText) {
				// Returning true stops the WebView from loading the URL itself; help links are
				// instead rebuilt from resources through loadUri.
				if (uriText.startsWith("help://")) {
					loadUri(Uri.parse(uriText));
					return true;
				}

				// any other link is handed to an external app
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriText));
				startActivity(Intent.createChooser(intent, null));
				return true;
			}
		});

		// The first page comes from the launching intent; onNewIntent loads a new page when the
		// activity is reused.
		loadIntent(getIntent());
	}

	@Override
	public void onBackPressed() {
		if (mContent.canGoBack()) {
			mContent.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		loadIntent(intent);
	}

	@SuppressLint("DefaultLocale")
	private String loadHelpHtml(@Nullable Uri uri) {
		String helpFile = null;

		// Cleared first so the anchor of the page shown before does not carry over to this load.
		anchor = null;

		// loading help or about page (uri, can be null) from resource files
		if (uri != null && uri.getHost() != null) {
			helpFile = uri.getHost();
			anchor = uri.getFragment();
			String lc = helpFile.toLowerCase(Locale.getDefault());

			// turn a camel case host into a snake case resource name
			if (!lc.equals(helpFile)) {
				int len = helpFile.length();
				StringBuilder sb = new StringBuilder(len * 2);
				for (int i = 0; i < len; ++i) {
					if (helpFile.charAt(i) != lc.charAt(i) && i > 0) {
						sb.append('_');
					}
					sb.append(lc.charAt(i));
				}
				helpFile = sb.toString();

			}
		}

		Log2.debug("loading help resource %s", helpFile);

		// An empty name skips the lookup and goes straight to the fallbacks with id 0.
		int resourceId = StringUtils.isEmpty(helpFile) ? 0 : ResourceUtils.getIdentifier(this, "raw", helpFile);

		if (resourceId == 0) {
			if (!StringUtils.isEmpty(helpFile)) {
				// The alias lookup uses the converted name; a missing entry gives null, and the
				// next check then skips the lookup.
				helpFile = helpAliases.get(helpFile);

				if (!StringUtils.isEmpty(helpFile)) {
					int i = helpFile.indexOf('#');

					// An alias such as "name#sec" gives file "name" and anchor "sec", replacing
					// any fragment taken from the URI.
					if (i >= 0) {
						anchor = helpFile.substring(i + 1);
						helpFile = helpFile.substring(0, i);
					}

					resourceId = ResourceUtils.getIdentifier(this, "raw", helpFile);
				}
			}

			// A null URI, a missing host and an unknown name all end on the not-found page.
			if (resourceId == 0) {
				// nothing was found, attach not found-page
				resourceId = R.raw.help_not_found;
				helpFile = "help_not_found";
			}
		}

		return buildPage(resourceId, helpFile);
	}

	private String buildPage(int resourceId, String helpFile) {
		String text = ResourceUtils.readRawText(this, resourceId);

		// When the resource gives no text, the WebView gets an empty page.
		if (text == null) return "";

		// Only an exact "<body>" tag without attributes gets the onload call; goto_anchor receives
		// whatever anchorGetter returns, which may be null.
		text = text.replace("<body>", "<body onload=\"goto_anchor(anchorGetter.getAnchorName())\">").replace("</head>", headAppendix);

		// the about and license pages get an extra text conversion
		if ("about".equals(helpFile) || "license_text".equals(helpFile)) {
			text = StringUtils.formatText(text, true, false);
		}

		return text;
	}

	private void loadUri(@Nullable Uri uri) {
		Log2.trace("loadUri(%s)", uri);

		// With a null base URL the page has no origin to resolve relative links against.
		mContent.loadDataWithBaseURL(null, loadHelpHtml(uri), "text/html", "utf-8", null);
	}

	private void loadIntent(Intent intent) {
		loadUri(intent.getData());
	}
}
