/*
 * Loads a web page outside a WebView and turns it into a clickable map for a JavaScript bridge.
 * The connection carries the chosen user agent and cookies copied from the WebView cookie
 * databases. The reply is parsed into a jsoup Document, with retries on an empty body. Every body
 * element then gets an onclick calling metaWidgetDispatcher.processClick with its position, and a
 * script from resources is appended. Later script calls to performClick and getClickType index
 * into the elements list saved at load time, so they need loadUrl to have finished; the Listener
 * hears results through AppContext.post.
 */
package fennevio.apps.metawidget.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;

import fennevio.apps.metawidget.CookieColumns;
import fennevio.apps.metawidget.R;

import org.jalvovia.HttpConnection;
import org.jalvovia.HttpConnectionFactory;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import tiny.lib.log.Log2;
import tiny.lib.misc.AppContext;
import tiny.lib.misc.util.HandlerProvider;
import tiny.lib.misc.util.StringUtils;

public class JSWebDispatcher {
    /**
     * toString gives the lowercase names that getClickType returns to script.
     */
    public enum ClickType {
        Element, Title, Url;

        @Override
        public String toString() {
            switch (this) {
                case Element:
                    return "element";

                case Title:
                    return "title";

                case Url:
                    return "url";
            }
            return "element";
        }
    }

    /**
     * Receives page loading and click events
     */
    public static interface Listener {
        public void onPageLoaded(JSWebDispatcher d);

        public void onPageFailed(JSWebDispatcher d);

        public void onElementClicked(JSWebDispatcher d, @Nullable Element element, int elementNumber);

        public ClickType getClickType(JSWebDispatcher d, Element element);
    }


    /**
     * Tries three stores in order and stops at the first that reads without an exception: the
     * Cookies file in the app's webview directory, then webviewCookiesChromium.db, then webview.db
     * with its own column names. openOrCreateDatabase creates an empty database for a missing
     * name, and querying its absent cookies table throws, which moves the search on.
     */
    public static void injectCookies(Uri uri, HttpConnection con) {
        String dbPath = AppContext.getContext().getDir("webview", Context.MODE_PRIVATE).getAbsolutePath();
        if (!injectCookiesFromDb(uri, dbPath + "/Cookies", "cookies", CookieColumns.hostKeyColumns, con))
            if (!injectCookiesFromDb(uri, "webviewCookiesChromium.db", "cookies", CookieColumns.hostKeyColumns, con))
                injectCookiesFromDb(uri, "webview.db", "cookies", CookieColumns.domainColumns, con);

    }

    /**
     * cols holds the domain, name and value column names in that order. Returns true once the
     * table was read, even if no row matched the host; the cursor and database are closed in every
     * case.
     */
    private static boolean injectCookiesFromDb(Uri uri, String dbName, String table, String[] cols, HttpConnection con) {
        SQLiteDatabase db = null;
        Cursor c = null;
        String host;
        try {
            host = uri.getHost();
            db = AppContext.getContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            Log2.debug("JSWebDispatcher", ".injectCookies(%s)", uri.getHost());
            c = db.query(table, null, null, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String cDomain = c.getString(c.getColumnIndex(cols[0]));
                        String cName = c.getString(c.getColumnIndex(cols[1]));
                        String cValue = c.getString(c.getColumnIndex(cols[2]));
                        if (matchesCookieDomain(host, cDomain)) {
                            Log2.debug("JSWebDispatcher", ":Injecting cookie: %s: %s", cDomain, cName);
                            con.cookie(cName, cValue);
                        }
                    } while (c.moveToNext());
                }
            }
            return true;
        } catch (Exception e) {
            Log2.warn("JSWebDispatcher", ":failed to inject cookies! (db: %s)", dbName);
            return false;
        } finally {
            if (null != c)
                c.close();
            if (null != db) {
                try {
                    db.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * ".example.com" matches example.com and a.example.com but not badexample.com; without the
     * dot, only an exact case-insensitive match counts. An empty domain throws in charAt, which
     * injectCookiesFromDb treats as a failed database.
     */
    private static boolean matchesCookieDomain(String host, String cDomain) {
        if (cDomain.charAt(0) == '.') {
            // a leading dot covers the domain itself and its subdomains
            String domain = cDomain.substring(1).toLowerCase();
            String lowerHost = host.toLowerCase();
            return lowerHost.equals(domain) || lowerHost.endsWith("." + domain);
        } else
            return host.equalsIgnoreCase(cDomain);
    }


    private Document document;
    /**
     * Every body element, body first, in document order, captured before the script tag is
     * appended; a position sent from script is an index into this list.
     */
    private Elements elements;

    private Listener listener;

    public JSWebDispatcher() {

    }

    public JSWebDispatcher(Listener listener) {
        this();
        this.listener = listener;
    }


    @JavascriptInterface
    public static void Log(String message) {
        Log2.info("JSWebDispatcher", " JS.Log: %s", message);
    }

    public String getEncoding() {
        return "utf-8";
    }

    /**
     * Called from JavaScript.
     */
    @JavascriptInterface
    public void performClick(final String elementPos) {
        // Position 0 is the body itself, so it and any negative value are reported as a click on
        // no element, with -1.
        if (Integer.parseInt(elementPos) > 0)
            AppContext.post(new Runnable() {
                public void run() {
                    int position = Integer.parseInt(elementPos);

                    if (null != listener)
                        listener.onElementClicked(JSWebDispatcher.this, elements.get(position), position);
                }
            });
        else
            AppContext.post(new Runnable() {

                @Override
                public void run() {
                    if (null != listener)
                        listener.onElementClicked(JSWebDispatcher.this, null, -1);
                }
            });
    }

    /**
     * Called from JavaScript.
     */
    @JavascriptInterface
    public String getClickType(String elementPos) {
        // Without a listener the reply is the ordinal "0", not the name form that toString gives.
        if (null != listener)
            return listener.getClickType(this, elements.get(Integer.parseInt(elementPos))).toString();
        else
            return Integer.toString(ClickType.Element.ordinal());
    }

    /**
     * Builds a space-separated selector path from the outermost ancestor below body down to
     * element: a div with class "a b" holding a span with id "x" gives "div.a span#x". Each level
     * uses its first class, and uses its id only when the class attribute is empty.
     */
    public String getElementPath(Element element) {
        StringBuilder result = new StringBuilder();
        while (element != null && !element.tag().getName().equals("body")) {
            final String tag = element.tag().getName();
            String id = null;
            final String cls = element.attr("class");
            if (StringUtils.isEmpty(cls))
                id = element.attr("id");

            StringBuilder entryBuilder = new StringBuilder();
            entryBuilder.append(tag);
            if (!StringUtils.isEmpty(cls) && cls.trim().length() > 0) {
                String selector = cls;
                if (cls.contains(" ")) {
                    String[] clss = StringUtils.split("\\s", cls);

                    if (clss != null && clss.length > 0)
                        selector = clss[0];
                    else
                        selector = null;
                }

                if (!StringUtils.isEmpty(selector)) {
                    entryBuilder.append(".");
                    entryBuilder.append(selector);
                }

            } else if (!StringUtils.isEmpty(id)) {
                entryBuilder.append("#");
                entryBuilder.append(id);
            }

            // Inserted at the front because the walk goes upward from element.
            result.insert(0, entryBuilder.append(" ").toString());
            element = element.parent();
        }

        return result.toString().trim();
    }

    /**
     * returns true if the page was requested without an exception
     */
    public boolean loadUrlSync(String url, String userAgent) {
        try {
            // createConnection returns null on failure; the call on it then throws, and the method
            // returns false.
            HttpConnection con = createConnection(url, userAgent);
            document = con.execute();

            // Makes up to three more requests while the reply is null or its body has no children.
            // Unlike loadUrl, it leaves elements and the page markup untouched.
            for (int i = 0; i < 3 && (document == null || document.body().children().size() == 0); i++) {
                Log2.info("JSWebDispatcher", ".loadUrlSync(): Bad reply, retrying...");
                document = con.execute();
            }
            return true;
        } catch (Exception e) {
            Log2.debugException("JSWebDispatcher", ".loadUrlSync()", e);
            return false;
        }
    }

    public void loadUrl(final String url, final String userAgent) {
        HandlerProvider.execute(new Runnable() {
            public void run() {

                HttpConnection con = createConnection(url, userAgent);

                try {
                    document = con.execute();

                    // retry up to three times while the body is empty
                    for (int i = 0; i < 3 && (document == null || document.body().children().size() == 0); i++) {
                        Log2.info("JSWebDispatcher", ".execute(): Bad reply, retrying...");
                        document = con.execute();
                    }

                    // A document still null here throws, which ends in onPageFailed.
                    elements = document.body().getAllElements();
                    // Appended after the list is taken, so the script element gets no position or
                    // onclick.
                    document.body().append(HtmlUtils.buildScriptTag(R.raw.metawidget));

                    // route clicks to the dispatcher instead of following links
                    int pos = 0;
                    for (Element e : elements) {
                        // Positions follow the list order, so body is 0 and its first child 1.
                        // Removing href keeps links from navigating, so the click reaches the
                        // dispatcher.
                        e.attr("onclick", String.format("metaWidgetDispatcher.processClick(\"%d\",this)", pos));
                        if (e.attributes().hasKey("href"))
                            e.attributes().remove("href");
                        pos++;
                    }

                    AppContext.post(new Runnable() {
                        public void run() {
                            if (null != listener)
                                listener.onPageLoaded(JSWebDispatcher.this);
                        }
                    });
                } catch (Exception e) {
                    Log2.debugException("JSWebDispatcher", ": Failed to parse a page!", e);
                    AppContext.post(new Runnable() {
                        public void run() {
                            if (null != listener)
                                listener.onPageFailed(JSWebDispatcher.this);
                        }
                    });
                }
            }
        });
    }

    public void destroy() {
        // Any exception, such as fields still null before a load, is ignored, so an early or
        // repeated call just returns.
        try {
            document.empty();
            document = null;

            elements.remove();
            elements.clear();
            elements = null;
        } catch (Exception e) {
        }
    }

    public Document getDocument() {
        return document;
    }

    /**
     * Any exception while configuring the connection or injecting cookies makes this return null.
     */
    private HttpConnection createConnection(String url, String userAgent) {
        try {
            HttpConnection con = HttpConnectionFactory.connect(url);
            con.userAgent(userAgent);
            con.followRedirects(true);
            con.ignoreHttpErrors(true);
            con.ignoreContentType(true);
            con.setTimeout(60 * 1000);
            injectCookies(Uri.parse(url), con);
            return con;
        } catch (Exception e) {
            return null;
        }
    }


}
