/*
 * Runs a two-stage load of a course's evaluations on a worker thread. It first requests the course
 * summary, then uses the evaluation ID from that reply to request one page of individual
 * evaluations. A single EvaInfo is shared by both listeners and collects both parts. resultBack
 * receives one callback per run: success with the filled EvaInfo, or EMPTY or FAILURE with null
 * data from whichever stage stopped the chain. The second request is made only from inside the
 * first listener, so the two stages always run in order.
 */
package org.teldanix.engine.impl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.evaluation.EvaInfo;
import org.teldanix.bean.evaluation.Evaluation;
import org.teldanix.bean.evaluation.TotalEvauation;
import org.teldanix.bean.evaluation.TotalEvauationItem;
import org.teldanix.constant.GlobalURL;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.CommonResult.ResultCode;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.core.MyHttpClient;
import org.teldanix.framwork.net.core.NetworkBackListener;
import org.teldanix.framwork.net.engine.AnalyzeBackBlock;
import org.teldanix.framwork.net.engine.BaseRequest;
import org.teldanix.framwork.net.http.RequestParams;

/**
 * Loads the course's total evaluation first, then one page of single evaluations.
 */
class EvaluationTask implements Runnable {
	
	final EvaluationEngineImpl engine;
	/**
	 * This is the sole channel for results. The summary listener and the page listener each report
	 * through it.
	 */
	AnalyzeBackBlock resultBack;
	private int pageNum;
	private String courseID;
	
	public EvaluationTask(EvaluationEngineImpl engine, AnalyzeBackBlock resultBack, int pageNum, String courseID) {
		this.engine = engine;
		this.courseID = courseID;
		this.pageNum = pageNum;
		this.resultBack = resultBack;
	}
	
	@Override
	public void run() {
		// Final so both anonymous listeners can capture it. The summary is set in stage one and
		// the list in stage two, and the object is handed out only after both are set.
		final EvaInfo info = new EvaInfo();
		
		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.GET_COURSE_TOTALEVA;
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("courseID", courseID);
		
		request.requestParams = params;
		request.listener = new NetworkBackListener() {
			
			@Override
			public void onNetworkBackListener(CommonResult result, String data) {
				try {
					JSONObject objTemp = new JSONObject(data);
					if (objTemp.optBoolean("success")) {
						JSONObject obj = objTemp.optJSONObject("info");
						TotalEvauation total = new TotalEvauation();
						total.setEvaluationID(obj.optString("evaluationID"));
						total.setEvaluationNum(obj.optInt("evaluationNum"));
						total.setIsEvaluation(obj.optBoolean("isEvaluation"));
						// The cast truncates, so an average of 4.6 becomes 4.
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
						info.setTotalEva(total);
						// The chain continues only after the summary has been parsed and stored,
						// because the page request needs its evaluation ID.
						getEvaluationList(info);
					} else {
						// If the summary fails, the page is never requested and the caller gets
						// EMPTY with null data.
						resultBack.OnAnalyzeBackBlockSingle(StateResult.resultWithData(ResultCode.RESULT_CODE_EMPTY, "RESULT_CODE_EMPTY"), null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					resultBack.OnAnalyzeBackBlockSingle(StateResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, "RESULT_CODE_FAILURE"), null);
				}
			}
		};
		
		MyHttpClient.get(request, resultBack);
	}
	
	/**
	 * Precondition: info must already hold a total evaluation, because its ID is read immediately.
	 */
	public void getEvaluationList(final EvaInfo info) {
		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.GET_COURSE_EVALIST;
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("evaluationID", info.getTotalEva().getEvaluationID());
		params.addBodyParameter("pageNum", String.valueOf(pageNum));
		// The page size is fixed at 10, and pageNum comes unchanged from the constructor.
		params.addBodyParameter("pageSize", "10");
		
		request.requestParams = params;
		request.listener = new NetworkBackListener() {
			
			@Override
			public void onNetworkBackListener(CommonResult result, String data) {
				try {
					JSONObject objTemp = new JSONObject(data);
					if (objTemp.optBoolean("success")) {
						JSONArray array = objTemp.optJSONArray("info");
						List<Evaluation> list = new ArrayList<Evaluation>();
						for (int i = 0; i < array.length(); i++) {
							Evaluation eva = new Evaluation();
							eva.setEvaContent(array.optJSONObject(i).optString("comment"));
							eva.setEvaTime(array.optJSONObject(i).optString("createDate"));
							// Stars for single evaluations are read as whole integers, while the
							// summary's star is read as a double and then truncated.
							eva.setStar(array.optJSONObject(i).optInt("star"));
							eva.setEvaName(array.optJSONObject(i).optString("userName"));
							
							list.add(eva);
						}
						info.setEvaList(list);
						// Success returns the shared info, which now holds both the summary and
						// this page.
						resultBack.OnAnalyzeBackBlockSingle(StateResult.resultWithData(ResultCode.RESULT_CODE_SUCCESS, "RESULT_CODE_SUCCESS"), info);
					} else {
						// A failed page request discards the summary already loaded, and the
						// caller receives null.
						resultBack.OnAnalyzeBackBlockSingle(StateResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, "RESULT_CODE_FAILURE"), null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					resultBack.OnAnalyzeBackBlockSingle(StateResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, "RESULT_CODE_FAILURE"), null);
				}
			}
		};
		
		MyHttpClient.post(request, resultBack);
	}
}
