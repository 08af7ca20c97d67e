package org.jalvovia.request;

/**
 * A request body: its content type and bytes.
 */
public class RequestBody {

	private final String contentType;

	private final byte[] data;

	public RequestBody(String contentType, byte[] data) {
		this.contentType = contentType;
		this.data = data;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getData() {
		return data;
	}
}
