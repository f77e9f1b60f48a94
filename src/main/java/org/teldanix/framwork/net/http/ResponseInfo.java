package org.teldanix.framwork.net.http;

/**
 * A reply as handed to RequestCallBack.onSuccess.
 */
public class ResponseInfo<T> {
	/**
	 * The reply's value as given to the constructor; it cannot be reassigned.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
