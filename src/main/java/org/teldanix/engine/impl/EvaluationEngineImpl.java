/*
 * Loads and saves course evaluations over HTTP and hands each result to an AnalyzeBackBlock
 * callback. getEvaluation starts a background thread running EvaluationTask, which delivers the
 * combined total-and-page result later. getTotalEvaluation sends a GET with the course ID and
 * parses the summary JSON into a TotalEvauation. saveEvaluation posts a multipart form and, on
 * success, returns an Evaluation built locally from the arguments. The methods share no state;
 * every outcome reaches the caller only through the listener callbacks.
 */
package org.teldanix.engine.impl;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.evaluation.Evaluation;
import org.teldanix.bean.evaluation.TotalEvauation;
import org.teldanix.bean.evaluation.TotalEvauationItem;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.engine.EvaluationEngine;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.CommonResult.ResultCode;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.core.MyHttpClient;
import org.teldanix.framwork.net.core.NetworkBackListener;
import org.teldanix.framwork.net.engine.AnalyzeBackBlock;
import org.teldanix.framwork.net.engine.BaseRequest;
import org.teldanix.framwork.net.http.RequestParams;

public class EvaluationEngineImpl implements EvaluationEngine {
	
	@Override
	public void getEvaluation(AnalyzeBackBlock resultBack, int pageNum,
			String courseID) {
		// No reference to the task or its thread is kept, so the caller cannot cancel it and gets
		// its data only through resultBack.
		EvaluationTask task = new EvaluationTask(this, resultBack, pageNum, courseID);
		new Thread(task).start();

	}

	@Override
	public void getTotalEvaluation(final AnalyzeBackBlock block, String courseID) {
		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.GET_COURSE_TOTALEVA;
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("courseID",courseID);
		
		request.requestParams = params;
		request.listener = new NetworkBackListener() {
			
			@Override
			public void onNetworkBackListener(CommonResult result, String data) {
				try {
					JSONObject objTemp = new JSONObject(data);
					// A reply whose success flag is false is reported as EMPTY with null data,
					// which keeps it apart from the FAILURE sent when the body is not valid JSON.
					if (objTemp.optBoolean("success")) {
						JSONObject obj = objTemp.optJSONObject("info");
						TotalEvauation total = new TotalEvauation();
						total.setEvaluationID(obj.optString("evaluationID"));
						total.setEvaluationNum(obj.optInt("evaluationNum"));
						total.setIsEvaluation(obj.optBoolean("isEvaluation"));
						// The cast drops the fraction, so a star average of 3.8 is stored as 3.
						total.setStar((int)obj.optDouble("star"));
						
						JSONArray array = obj.optJSONArray("list");
						ArrayList<TotalEvauationItem> list = new ArrayList<TotalEvauationItem>();
						for (int i = 0; i < array.length(); i++) {
							TotalEvauationItem item = new TotalEvauationItem();
							item.setId(array.optJSONObject(i).optString("id"));
							item.setName(array.optJSONObject(i).optString("name"));
							item.setValue(array.optJSONObject(i).optDouble("value"));
							
							list.add(item);
						}
						total.setItems(list);
						// This path forwards the network layer's own result code and description
						// instead of a fixed success code.
						block.OnAnalyzeBackBlockSingle(StateResult.resultWithData(result.getResultCode(), result.getResultDesc()), total);
					} else {
						block.OnAnalyzeBackBlockSingle(StateResult.resultWithData(ResultCode.RESULT_CODE_EMPTY, "RESULT_CODE_EMPTY"), null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					block.OnAnalyzeBackBlockSingle(StateResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, "RESULT_CODE_FAILURE"),null);
				}
			}
		};
		
		MyHttpClient.get(request, block);
		
	}

	@Override
	public void saveEvaluation(final AnalyzeBackBlock block, String evaluationID,
			String evaluation, float star, String comment) {
		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.SAVE_COURSE_EVALUATION;
		
		RequestParams params = new RequestParams();
		// Browser-compatible mode with UTF-8 keeps non-ASCII text in the comment and evaluation
		// fields intact.
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,null,Charset.forName("UTF-8"));
		try {
			entity.addPart("evaluationID", new StringBody(evaluationID, Charset.forName("UTF-8")));
			// The part names are the keys the server reads, so they must stay exactly as written
			// here.
			entity.addPart("evalutaion", new StringBody(evaluation, Charset.forName("UTF-8")));
			// Concatenation turns the float into text, for example 4.5f becomes "4.5" and 4f
			// becomes "4.0".
			entity.addPart("star", new StringBody(star+"", Charset.forName("UTF-8")));
			entity.addPart("comment", new StringBody(comment, Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			// The exception is only logged. The request is still sent, with whatever parts were
			// added before the failure.
			e1.printStackTrace();
		}
		
		params.setBodyEntity(entity);
		
		// Local copy of the new evaluation handed back to the caller on success
		final Evaluation saved = new Evaluation();
		saved.setEvaName(GlobalUserInfo.USERNAME);
		saved.setStar(star);
		// The time comes from the device clock when the method is called, at minute precision, not
		// from the server.
		saved.setEvaTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		saved.setEvaContent(comment);
		
		request.requestParams = params;
		request.listener = new NetworkBackListener() {
			
			@Override
			public void onNetworkBackListener(CommonResult result, String data) {
				try {
					JSONObject objTemp = new JSONObject(data);
					if (objTemp.optBoolean("success")) {
						// On success the caller receives the locally built object, not data parsed
						// from the reply.
						block.OnAnalyzeBackBlockSingle(StateResult.resultWithData(ResultCode.RESULT_CODE_SUCCESS, "RESULT_CODE_SUCCESS"), saved);
					} else {
						block.OnAnalyzeBackBlockSingle(StateResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, "RESULT_CODE_FAILURE"), null);
					}
				} catch(Exception e) {
					e.printStackTrace();
					block.OnAnalyzeBackBlockSingle(StateResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, "RESULT_CODE_FAILURE"), null);
				}
			}
		};
		
		MyHttpClient.post(request, block);
	}
	
	

}
