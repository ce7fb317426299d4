// Replaces the outside com.gt.common library's InvalidNetworkException: the host could not be reached at all.
package com.gt.common.http;

public class InvalidNetworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidNetworkException(Throwable cause) {
		super(cause);
	}
}
