/*
 * Fetches the stored sign records and posts a new sign, both by POST through MyHttpClient with a
 * listener that parses the JSON reply. Both write the reply's signScore into the static
 * GlobalUserInfo.USERINTEGRAL, so readers of that field see the value from whichever reply was
 * parsed last.
 */
package org.teldanix.engine.impl;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.engine.SignEngine;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.CommonResult.ResultCode;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.core.MyHttpClient;
import org.teldanix.framwork.net.core.NetworkBackListener;
import org.teldanix.framwork.net.engine.AnalyzeBackBlock;
import org.teldanix.framwork.net.engine.BaseRequest;
import org.teldanix.framwork.net.http.RequestParams;

public class SignEngineImpl implements SignEngine {

	/**
	 * Returns results by side effect: each string in signDateList is appended to the caller's
	 * signList, and the block receives null data. The list is not cleared first, so a repeated
	 * call appends to what is already there.
	 */
	@Override
	public void getSign(final AnalyzeBackBlock block,final List signList) {
		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.GET_SIGN_URL;
		RequestParams params = new RequestParams();
		params.addBodyParameter("beginDate", "");
		params.addBodyParameter("endDate", "");
		request.requestParams = params;
		request.listener = new NetworkBackListener() {

			@Override
			public void onNetworkBackListener(CommonResult result, String netString) {
				try {
					JSONObject jsonobj = new JSONObject(netString);
					
					if (jsonobj.optBoolean("success", false)) {
						// A missing signScore stores -1 here, whereas setSign defaults it to 0.
						GlobalUserInfo.USERINTEGRAL = jsonobj.optInt("signScore", -1);
						JSONArray array = jsonobj.getJSONArray("signDateList");
						for (int i=0;i<array.length();i++) {
							signList.add(array.getString(i));
						}
					} else {
						// A false or missing success flag is rethrown so it shares the failure
						// callback below.
						throw new JSONException("isSuccess = FLASE!");
					}
					block.OnAnalyzeBackBlock(StateResult.resultWithData(result.getResultCode(), result.getResultDesc()), null);
					
				} catch (JSONException e) {
					e.printStackTrace();
					block.OnAnalyzeBackBlock(
							StateResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, "RESULT_CODE_FAILURE"),
							null);
				}
			}
		};
		MyHttpClient.post(request, block);
	}

	/**
	 * Posts with no parameters; on success it reports RESULT_CODE_SUCCESS itself rather than the
	 * transport's code, with the reply's info.tomScore as the payload.
	 */
	@Override
	public void setSign(final AnalyzeBackBlock block) {
		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.SET_SIGN_URL;
		RequestParams params = new RequestParams();
		request.requestParams = params;
		request.listener = new NetworkBackListener() {

			@Override
			public void onNetworkBackListener(CommonResult result, String netString) {
				try {
					JSONObject jsonobj = new JSONObject(netString);
					
					if (jsonobj.optBoolean("success")) {
						// optJSONObject returns null when info is absent, so the next line then
						// throws NullPointerException, which the catch below turns into a failure
						// callback with null data.
						JSONObject info = jsonobj.optJSONObject("info");
						GlobalUserInfo.USERINTEGRAL = info.optInt("signScore", 0);
						// tomScore defaults to 0 and is boxed because the single-value callback
						// takes an object.
						Integer tomScore = info.optInt("tomScore", 0);
						
						block.OnAnalyzeBackBlockSingle(
								StateResult.resultWithData(ResultCode.RESULT_CODE_SUCCESS, "RESULT_CODE_SUCCESS"),
								tomScore);
					} else {
						block.OnAnalyzeBackBlockSingle(
								StateResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, "RESULT_CODE_FAILURE"),
								null);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					block.OnAnalyzeBackBlockSingle(
							StateResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, "RESULT_CODE_FAILURE"),
							null);
				}
				
			}
		};
		MyHttpClient.post(request, block);
		
	}

}
