/*
 * Sends two requests to the server: one submits user feedback and one fetches a course's menu
 * list. Each builds a BaseRequest, attaches a NetworkBackListener that turns the JSON reply into
 * an AnalyzeBackBlock callback, and sends it through MyHttpClient. Feedback is posted as a UTF-8
 * multipart body that also carries a device description. The menu list is fetched with GET and
 * returned sorted.
 */
package org.teldanix.engine.impl;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.Menu;
import org.teldanix.constant.GlobalURL;
import org.teldanix.engine.OtherEngine;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.core.MyHttpClient;
import org.teldanix.framwork.net.core.NetworkBackListener;
import org.teldanix.framwork.net.engine.AnalyzeBackBlock;
import org.teldanix.framwork.net.engine.BaseRequest;
import org.teldanix.framwork.net.http.RequestParams;
import org.teldanix.utils.DeviceUtils;

public class OtherEngineImpl implements OtherEngine {

	@Override
	public void feed(final AnalyzeBackBlock block, String contact,
			String feedback) {
		// The device description is whatever DeviceUtils.toString() yields; it is sent as the
		// "appinfo" part.
		String deviceInfo = new DeviceUtils().toString();
		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.IDEA_FEED_URL;
		RequestParams params = new RequestParams();
		// multipart body so the text parts are sent as UTF-8
		MultipartEntity httpEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
		// If a StringBody cannot be built, the exception is printed and the request is still sent
		// with the parts added before the failure.
		try {
			httpEntity.addPart("contact", new StringBody(contact, Charset.forName("UTF-8")));
			httpEntity.addPart("feedback", new StringBody(feedback, Charset.forName("UTF-8")));
			httpEntity.addPart("appinfo", new StringBody(deviceInfo, Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.setBodyEntity(httpEntity);
		request.requestParams = params;
		request.listener = new NetworkBackListener() {

			@Override
			public void onNetworkBackListener(CommonResult result,
					String responeData) {
				// The caller always receives the reply's own result code; the Boolean payload is
				// the "success" field, or false when the body is not JSON or lacks that key,
				// because getBoolean throws and every exception is caught.
				try {
					JSONObject responeObj = new JSONObject(responeData);
					block.OnAnalyzeBackBlockSingle(
							StateResult
									.resultWithData(result.getResultCode(),
											result.getResultDesc()), responeObj.getBoolean("success"));
				} catch (Exception e) {
					block.OnAnalyzeBackBlockSingle(
							StateResult
									.resultWithData(result.getResultCode(),
											result.getResultDesc()), false);
				}
			}
		};
		MyHttpClient.post(request, block);
	}

	@Override
	public void getCMS(final AnalyzeBackBlock block, String courseID) {
		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.STUDY_GETIMENUS_URL;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("courseID", courseID);
		request.requestParams = params;
		request.listener = new NetworkBackListener() {

			@Override
			public void onNetworkBackListener(CommonResult result,
					String responeData) {
				try {
					JSONObject responeObj = new JSONObject(responeData);
					boolean isSuccess = responeObj.optBoolean("success");
					if (!isSuccess) {
						throw new JSONException("isSuccess = FLASE!");
					} else {
						JSONArray data = responeObj
								.getJSONArray("info");
						ArrayList<Menu> datas = new ArrayList<Menu>();
						// The strict getters throw on any element missing a key, so a single
						// incomplete menu entry makes the whole call report failure instead of a
						// partial list.
						for (int i = 0; i < data.length(); i++) {
							JSONObject j = data.getJSONObject(i);
							Menu m = new Menu();
							m.menuId = j.getString("menuID");
							m.menuIoc = j.getString("menuIoc");
							m.menuName = j.getString("menuName");
							m.menuOrder = j.getString("menuOrder");
							datas.add(m);
						}
						// The sort uses Menu's own Comparable ordering, so the order the caller
						// sees is defined in Menu, not by the server's array order.
						Collections.sort(datas);
						block.OnAnalyzeBackBlock(
								StateResult
										.resultWithData(result.getResultCode(),
												result.getResultDesc()),
								datas);
					}
				} catch (JSONException e) {
					e.printStackTrace();

					// Failure here goes through OnAnalyzeBackBlock with null data, while the
					// failures in MsgEngineImpl use OnAnalyzeBackBlockSingle.
					block.OnAnalyzeBackBlock(
							StateResult.resultWithData(
									CommonResult.ResultCode.RESULT_CODE_FAILURE,
									"RESULT_CODE_FAILURE"), null);
				}
			}
		};
		MyHttpClient.get(request, block);
	}
}
