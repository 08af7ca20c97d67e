package org.jalvovia;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jalvovia.request.RequestBody;

/**
 * Chainable configuration and execution of an HTTP request.
 */
public interface HttpConnection {

	/**
	 * Only these two methods can be set on a request.
	 */
	public enum Method {
		GET, POST
	}

	public interface NameValuePair {
		String getKey();

		String getValue();
	}

	/**
	 * T is the implementing type, so chained setters keep returning Request or Response rather
	 * than the base type.
	 */
	public interface RequestBase<T extends RequestBase> {
		URL getUrl();

		/**
		 * Set a new request header
		 */
		T header(String name, String value);

		/**
		 * Set the request URL
		 */
		T url(URL url);

		/**
		 * Set the request method
		 */
		T method(Method method);

		/**
		 * Cookie for the request
		 */
		T cookie(String name, String value);

		Method getMethod();

		/**
		 * Get all of the request headers
		 */
		Map<String, String> getHeaders();

		/**
		 * Get all of the request cookies.
		 * 
		 * @return cookies
		 */
		Map<String, String> getCookies();
	}

	/**
	 * Outgoing request settings. The timeout is in milliseconds, and the ignore flags control
	 * whether HTTP error statuses and unexpected content types are accepted.
	 */
	public interface Request extends RequestBase<Request> {
		/**
		 * Set the request timeout
		 */
		Request setTimeout(int timeoutInMillis);

		/**
		 * Configures enabling or disabling following of HTTP redirects
		 */
		Request setFollowRedirects(boolean followRedirects);

		boolean isFollowRedirects();

		Request setIgnoreHttpErrors(boolean ignoreHttpErrors);

		boolean isIgnoreHttpErrors();

		Request setIgnoreContentType(boolean ignoreContentType);

		boolean isIgnoreContentType();

		/**
		 * Form data parameters as key and value pairs, as added through data(key, value).
		 */
		@SuppressWarnings("rawtypes")
		Collection<NameValuePair> getData();

		/**
		 * Get the request body data.
		 * 
		 * @return body data
		 */
		RequestBody getRequestBody();

		int getTimeout();

		Proxy getProxy();
	}

	/**
	 * Shares the URL, method, header and cookie accessors with the request and adds the parsed
	 * document.
	 */
	public interface Response extends RequestBase<Response> {
		/**
		 * Get the parsed document of the response.
		 */
		Document getDocument();
	}

	/**
	 * Set the request timeout, in milliseconds.
	 * 
	 * @return the HttpConnection, for chaining
	 */
	HttpConnection setTimeout(int timeoutInMillis);

	/**
	 * Configures enabling or disabling following of HTTP redirects
	 * 
	 * @return the HttpConnection, for chaining
	 */
	HttpConnection followRedirects(boolean followRedirects);

	/**
	 * Add a request data parameter.
	 * 
	 * @return the HttpConnection, for chaining
	 */
	HttpConnection data(String key, String value);

	/**
	 * Set the request method.
	 * 
	 * @return the HttpConnection, for chaining
	 */
	HttpConnection method(Method method);

	/**
	 * Execute the request and return the response.
	 */
	Response executeForResponse() throws IOException;

	/**
	 * Executes the request and returns only the parsed document. Use executeForResponse to reach
	 * headers and cookies as well.
	 */
	Document execute() throws IOException;

	/**
	 * Return the response object.
	 */
	Response response();

	/**
	 * Set the connection's User-Agent
	 * 
	 * @return the HttpConnection, for chaining
	 */
	HttpConnection userAgent(String userAgent);

	/**
	 * If set to true, treat all HTTP error responses (e.g. 404, 500) as OK.
	 * 
	 * @param ignoreHttpErrors
	 *            ignore any HTTP errors?
	 * @return the HttpConnection, for chaining
	 */
	HttpConnection ignoreHttpErrors(boolean ignoreHttpErrors);

	/**
	 * Set the request referrer (aka "referer") for this request.
	 * 
	 * @return the HttpConnection, for chaining
	 */
	HttpConnection referrer(String referrer);

	/**
	 * Configure the connection to ignore the response Content-Type.
	 * 
	 * @return the connection.
	 */
	HttpConnection ignoreContentType(boolean ignoreContentType);

	/**
	 * Add a cookie to the request.
	 * 
	 * @return the HttpConnection, for chaining
	 */
	HttpConnection cookie(String name, String value);
}
