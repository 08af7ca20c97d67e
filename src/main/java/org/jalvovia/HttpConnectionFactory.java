/*
 * Static entry point that turns a URL string into an HttpConnection through HttpConnectionImpl.
 */
package org.jalvovia;

import org.jalvovia.impl.HttpConnectionImpl;

public class HttpConnectionFactory {

	private HttpConnectionFactory() {
	}

	public static HttpConnection connect(String url) {
		return HttpConnectionImpl.create(url);
	}
}
