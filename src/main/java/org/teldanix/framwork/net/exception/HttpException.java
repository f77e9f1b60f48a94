package org.teldanix.framwork.net.exception;

/**
 * An IO error or a reply whose status is not 2xx.
 */
public class HttpException extends Exception {

	/**
	 * The message is the reply's status line, for example "HTTP/1.1 404 Not Found".
	 */
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
