package org.teldanix.framwork.net.engine;

import org.teldanix.framwork.net.core.NetworkBackListener;
import org.teldanix.framwork.net.http.RequestParams;

/**
 * One request for MyHttpClient: where, what, and who reads the reply.
 */
public class BaseRequest {
	public String requestUrl;
	public RequestParams requestParams;
	/**
	 * Gets the reply. All fields are public and set directly by the caller.
	 */
	public NetworkBackListener listener;
}
