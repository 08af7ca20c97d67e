/*
 * Wraps a jsoup Connection behind HttpConnection. The setters forward to con and return this, so
 * calls can be chained. executeForResponse runs the request and stores its result through the
 * overridable newResponse factory; execute also parses that result. ResponseImpl reads and writes
 * the jsoup response and caches the parsed Document, so execute, response() and getDocument share
 * one parse.
 */
package org.jalvovia.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Map;

import org.jalvovia.HttpConnection;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * HttpConnection on jsoup's Connection: jsoup does the HTTP and parses the page, with the final
 * URL (after redirects) as the document's base URI.
 */
public class HttpConnectionImpl implements HttpConnection {

	/**
	 * Protected so subclasses can adjust jsoup settings, as JsHttpConnection does in its
	 * constructor.
	 */
	protected final Connection con;

	/**
	 * The result of the last executeForResponse; it stays null until a request has run, and each
	 * run replaces it.
	 */
	private Response response;

	protected HttpConnectionImpl(String url) {
		con = Jsoup.connect(url);
	}

	public static HttpConnection create(String url) {
		return new HttpConnectionImpl(url);
	}

	@Override
	public HttpConnection setTimeout(int timeoutInMillis) {
		con.timeout(timeoutInMillis);
		return this;
	}

	@Override
	public HttpConnection followRedirects(boolean followRedirects) {
		con.followRedirects(followRedirects);
		return this;
	}

	@Override
	public HttpConnection data(String key, String value) {
		con.data(key, value);
		return this;
	}

	@Override
	public HttpConnection method(Method method) {
		// Maps the enum by constant name, so each HttpConnection.Method needs a jsoup constant of
		// the same name, or valueOf throws IllegalArgumentException.
		con.method(Connection.Method.valueOf(method.name()));
		return this;
	}

	/**
	 * Sends the request; the body is read only when the document (or a subclass's stream) is asked for.
	 */
	@Override
	public Response executeForResponse() throws IOException {
		response = newResponse(con.execute());
		return response;
	}

	@Override
	public Document execute() throws IOException {
		// The cast holds for both factories shown, since ResponseImpl and
		// JsHttpConnection.Response are both ResponseImpl.
		return ((ResponseImpl) executeForResponse()).parse();
	}

	@Override
	public Response response() {
		// Returns null before the first execute call.
		return response;
	}

	@Override
	public HttpConnection userAgent(String userAgent) {
		con.userAgent(userAgent);
		return this;
	}

	@Override
	public HttpConnection ignoreHttpErrors(boolean ignoreHttpErrors) {
		con.ignoreHttpErrors(ignoreHttpErrors);
		return this;
	}

	@Override
	public HttpConnection referrer(String referrer) {
		con.referrer(referrer);
		return this;
	}

	@Override
	public HttpConnection ignoreContentType(boolean ignoreContentType) {
		con.ignoreContentType(ignoreContentType);
		return this;
	}

	@Override
	public HttpConnection cookie(String name, String value) {
		con.cookie(name, value);
		return this;
	}

	/**
	 * Subclasses override this to return their own Response type; executeForResponse always builds
	 * its result here.
	 */
	protected Response newResponse(Connection.Response res) {
		return new ResponseImpl(res);
	}

	/**
	 * The last response: final URL, headers and cookies; the document is parsed once, on
	 * first use.
	 */
	public static class ResponseImpl implements Response {

		protected final Connection.Response res;

		/**
		 * Null until the first parse, then reused, so the body is parsed at most once per
		 * response.
		 */
		private Document document;

		protected ResponseImpl(Connection.Response res) {
			this.res = res;
		}

		/**
		 * Package-private and throwing IOException, so execute can pass parse failures through as
		 * checked exceptions.
		 */
		Document parse() throws IOException {
			if (document == null)
				document = res.parse();
			return document;
		}

		@Override
		public Document getDocument() {
			try {
				return parse();
			} catch (IOException e) {
				// getDocument declares no checked exception, so parse failures are rethrown
				// unchecked, with the IOException as the cause.
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public URL getUrl() {
			return res.url();
		}

		@Override
		public Response header(String name, String value) {
			res.header(name, value);
			return this;
		}

		@Override
		public Response url(URL url) {
			res.url(url);
			return this;
		}

		@Override
		public Response method(Method method) {
			res.method(Connection.Method.valueOf(method.name()));
			return this;
		}

		@Override
		public Response cookie(String name, String value) {
			res.cookie(name, value);
			return this;
		}

		@Override
		public Method getMethod() {
			// Converts back by name, the reverse of the mapping in method().
			return Method.valueOf(res.method().name());
		}

		@Override
		public Map<String, String> getHeaders() {
			return res.headers();
		}

		@Override
		public Map<String, String> getCookies() {
			return res.cookies();
		}
	}
}
