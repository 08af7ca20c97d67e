package org.jalvovia.request;

/**
 * A request body, as HttpConnection.Request hands it out.
 */
public class RequestBody {
}
