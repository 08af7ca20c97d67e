/*
 * Opens download connections: connect builds one whose jsoup Connection has no body-size cap.
 * Overriding newResponse makes executeForResponse return a Response whose getBodyStream gives the
 * raw body.
 */
package fennevio.apps.metawidget.utils.download;

import java.io.InputStream;

import org.jalvovia.HttpConnection;
import org.jalvovia.impl.HttpConnectionImpl;
import org.jsoup.Connection;

/**
 * An HttpConnection for downloads: no body-size cap, and its response hands out the raw,
 * unparsed body as a stream.
 */
public class JsHttpConnection extends HttpConnectionImpl {

    private JsHttpConnection(String url) {
        super(url);
        // Zero lifts jsoup's body-size limit, so large files are not cut short.
        con.maxBodySize(0);
    }

    public static HttpConnection connect(String url) {
        return new JsHttpConnection(url);
    }

    @Override
    protected HttpConnection.Response newResponse(Connection.Response res) {
        return new Response(res);
    }

    public static class Response extends ResponseImpl {

        Response(Connection.Response res) {
            super(res);
        }

        public InputStream getBodyStream() {
            // Reads the jsoup body directly; using this after the document has been parsed is not
            // covered here.
            return res.bodyStream();
        }
    }
}
