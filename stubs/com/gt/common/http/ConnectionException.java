// Replaces the outside com.gt.common library's ConnectionException: an HTTP status other than 2xx, or -1 for a failed exchange.
package com.gt.common.http;

public class ConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	private int statusCode;

	public ConnectionException(int statusCode) {
		super("HTTP status " + statusCode);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
