package org.apache.http.client;

import java.io.IOException;

/**
 * Stand-in for Apache HttpClient's HttpResponseException, which android-all 15 no longer holds:
 * an IOException carrying the HTTP status code.
 */
public class HttpResponseException extends IOException {

	private final int statusCode;

	public HttpResponseException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
