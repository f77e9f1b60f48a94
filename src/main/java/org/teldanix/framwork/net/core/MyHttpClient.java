/*
 * Sends GET and POST requests built from a BaseRequest, and first checks that Wi-Fi or mobile data
 * is connected or connecting. Each call makes its own HttpUtils with a short cache expiry and
 * sends the request URL and params asynchronously. A response body goes to the request's listener
 * as a CommonResult. A transport failure or a missing network goes to the optional
 * AnalyzeBackBlock as a StateResult. The listener and the block are separate channels, so a caller
 * that sets only one of them hears about only some outcomes.
 */
package org.teldanix.framwork.net.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.teldanix.constant.GlobalParams;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.CommonResult.ResultCode;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.AnalyzeBackBlock;
import org.teldanix.framwork.net.engine.BaseRequest;
import org.teldanix.framwork.net.exception.HttpException;
import org.teldanix.framwork.net.http.HttpUtils;
import org.teldanix.framwork.net.http.ResponseInfo;
import org.teldanix.framwork.net.http.callback.RequestCallBack;
import org.teldanix.framwork.net.http.client.HttpRequest;

public class MyHttpClient {

	protected static final String TAG = "MyHttpClient";

	/**
	 * If any lookup throws, the exception is printed and false is returned, so a failed check
	 * reads as no network.
	 */
	public static boolean checkedNetwork(Context context) {
		boolean flag = false;
		try {
			ConnectivityManager cwjManager= (ConnectivityManager)context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
	        boolean wifi = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
	        // The mobile NetworkInfo is null-checked, so a device without mobile data still passes
	        // on Wi-Fi alone.
	        NetworkInfo networkInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			boolean gprs = networkInfo != null ? networkInfo.isConnectedOrConnecting(): false; 
			flag = wifi | gprs;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Without a block, a network or transport failure reaches no one, and only the listener hears
	 * back.
	 */
	public static void get(final BaseRequest request) {
		get (request, null);
	}

	public static void get(final BaseRequest request, final AnalyzeBackBlock block) {
		if (checkedNetwork(GlobalParams.application)) {
			final HttpUtils mHttpUtils = new HttpUtils();
			// Sets 2*1000 = 2000 as the cache expiry on this instance only, because a new
			// HttpUtils is made for every call.
			mHttpUtils.configCurrentHttpCacheExpiry(2*1000);
			mHttpUtils.send(HttpRequest.HttpMethod.GET ,request.requestUrl ,request.requestParams ,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {

						}

						@Override
						public void onLoading(long total ,long current ,boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (request.listener != null) {
								// A null or empty body still reaches the listener, but with
								// RESULT_CODE_FAILURE instead of success.
								if (response.result != null && !TextUtils.isEmpty(response.result)) {
									request.listener.onNetworkBackListener(CommonResult.resultWithData(ResultCode.RESULT_CODE_SUCCESS, response.result), response.result);
								} else {
									request.listener.onNetworkBackListener(CommonResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, response.result), response.result);
								}
							}
						}

						@Override
						public void onFailure(HttpException error ,String msg) {
							// HTTP failures go to the block, not to request.listener.
							if (block != null) {
								block.OnAnalyzeBackBlockSingle(StateResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, "RESULT_CODE_FAILURE"), null);
							}
						}
					});
		} else if (block != null) {
			// With no network, nothing is sent and the listener is never called.
			block.OnAnalyzeBackBlockSingle(StateResult.resultWithData(ResultCode.RESULT_CODE_NETWORK_FAILURE, "RESULT_CODE_NETWORK_FAILURE"), null);
		}
	}

	/**
	 * Matches get except for the POST method, and it has no overload without a block.
	 */
	public static void post(final BaseRequest request, final AnalyzeBackBlock block) {
		if (checkedNetwork(GlobalParams.application)) {
			final HttpUtils mHttpUtils = new HttpUtils();
			mHttpUtils.configCurrentHttpCacheExpiry(2*1000);
			mHttpUtils.send(HttpRequest.HttpMethod.POST ,request.requestUrl ,request.requestParams ,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {

						}

						@Override
						public void onLoading(long total ,long current ,boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (request.listener != null) {
								if (response.result != null && !TextUtils.isEmpty(response.result)) {
									request.listener.onNetworkBackListener(CommonResult.resultWithData(ResultCode.RESULT_CODE_SUCCESS, response.result), response.result);
								} else {
									request.listener.onNetworkBackListener(CommonResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, response.result), response.result);
								}
							}
						}

						@Override
						public void onFailure(HttpException error ,String msg) {
							if (block != null) {
								block.OnAnalyzeBackBlockSingle(StateResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, "RESULT_CODE_FAILURE"), null);
							}
						}
					});
		} else if (block != null) {
			block.OnAnalyzeBackBlockSingle(StateResult.resultWithData(ResultCode.RESULT_CODE_NETWORK_FAILURE, "RESULT_CODE_NETWORK_FAILURE"), null);
		}
	}
}
