package org.teldanix.framwork.net.http.client;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * The request HttpUtils sends, with the method given as an HttpMethod.
 */
public class HttpRequest extends HttpEntityEnclosingRequestBase {

	public static enum HttpMethod {
		GET, POST
	}

	private final HttpMethod method;

	public HttpRequest(HttpMethod method, String uri) {
		this.method = method;
		// URI.create throws IllegalArgumentException for a malformed uri string.
		setURI(URI.create(uri));
	}

	/**
	 * The method name is the enum constant's name, "GET" or "POST".
	 */
	@Override
	public String getMethod() {
		return method.toString();
	}
}
