/*
 * Opens HTTP GET downloads for the task code. createRequest configures a JsHttpConnection with the
 * stored user agent, redirect following, HTTP errors and any content type ignored, a 60-second
 * timeout, and cookies injected by JSWebDispatcher for the URL's Uri. openStream runs that request
 * and wraps the response body in a DownloadInputStream. Any exception is logged and gives null.
 * The user agent is read each time a request is built, so setUserAgent affects only later
 * openStream calls.
 */
package fennevio.apps.metawidget.utils.download;

import android.net.Uri;

import fennevio.apps.metawidget.utils.JSWebDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.jalvovia.HttpConnection;

import tiny.lib.download.Connection;
import tiny.lib.download.stream.DownloadInputStream;
import tiny.lib.log.Log2;

public class JsConnectionClient implements Connection {

    private String userAgent;

    private List<Cookie> cookies = new ArrayList<Cookie>();

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    private HttpConnection createRequest(String url) {
        HttpConnection cb = JsHttpConnection.connect(url);
        cb.userAgent(this.userAgent);
        cb.followRedirects(true);
        cb.ignoreHttpErrors(true);
        cb.ignoreContentType(true);
        cb.setTimeout(60000);
        cb.method(HttpConnection.Method.GET);
        JSWebDispatcher.injectCookies(Uri.parse(url), cb);
        return cb;
    }

    public DownloadInputStream openStream(String url) {
        try {
            HttpConnection cb = this.createRequest(url);
            cb.executeForResponse();
            JsHttpConnection.Response resp = (JsHttpConnection.Response) cb.response();
            return new DownloadInputStream(resp.getBodyStream());
        } catch (Exception e) {
            Log2.logError("JSConnectionClient", ".getURLAsStream()", e);
        }

        return null;
    }

    @Override
    public void close() {

    }


}
