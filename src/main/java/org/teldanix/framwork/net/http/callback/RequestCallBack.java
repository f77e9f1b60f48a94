/*
 * Receives an HTTP request's progress and outcome: onStart and onLoading do nothing unless
 * overridden, while every subclass must handle onSuccess and onFailure.
 */
package org.teldanix.framwork.net.http.callback;

import org.teldanix.framwork.net.exception.HttpException;
import org.teldanix.framwork.net.http.ResponseInfo;

/**
 * HttpUtils calls these on the main thread.
 */
public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
