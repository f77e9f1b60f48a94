/*
 * Wraps the self-test server calls: listing the tests of a course, fetching one test's questions,
 * saving an answered test, and a check-answer update. Each method builds a BaseRequest with a URL
 * from GlobalURL and query or body parameters. It attaches a NetworkBackListener that parses the
 * JSON reply, then hands the request and the caller's AnalyzeBackBlock to MyHttpClient. The two
 * reads use GET and report lists through OnAnalyzeBackBlock. The two writes use POST and report
 * one boolean through OnAnalyzeBackBlockSingle, and parse errors become a RESULT_CODE_FAILURE
 * state with null or false data.
 */
package org.teldanix.engine.impl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.AnsOption;
import org.teldanix.bean.selftest.TestItem;
import org.teldanix.bean.selftest.TestQuestion;
import org.teldanix.constant.GlobalURL;
import org.teldanix.engine.SelfTestEngine;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.CommonResult.ResultCode;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.core.MyHttpClient;
import org.teldanix.framwork.net.core.NetworkBackListener;
import org.teldanix.framwork.net.engine.AnalyzeBackBlock;
import org.teldanix.framwork.net.engine.BaseRequest;
import org.teldanix.framwork.net.http.RequestParams;
import org.teldanix.utils.WtLog;

public class SelfTestEngineImpl implements SelfTestEngine {
	
	private static final String TAG = "SelfTestEngineImpl";

	/**
	 * Requests page 0 with a page size of 1000 for the given course, so one call asks for up to
	 * 1000 tests; the reply's info array becomes TestItem objects.
	 */
	@Override
	public void getTestList(final AnalyzeBackBlock block,final String courseId) {
		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.GET_TEST_LIST;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("courseID", courseId);
		params.addQueryStringParameter("pageNum", String.valueOf(0));
		params.addQueryStringParameter("pageSize", String.valueOf(1000));
		request.requestParams = params;
		request.listener = new NetworkBackListener(){

			@Override
			public void onNetworkBackListener(CommonResult result, String netString) {
				
				try {
					JSONObject jsonObject = new JSONObject(netString);
					ArrayList<TestItem> mArrayList = new ArrayList<TestItem>();
					// optBoolean yields false when success is missing or not a boolean, so such a
					// reply skips parsing and ends in the empty branch below rather than the
					// failure branch.
					boolean success = jsonObject.optBoolean("success");
					if(success)
					{
						JSONArray jsonArray = jsonObject.getJSONArray("info");
						for (int i=0; i<jsonArray.length();i++)
						{
							JSONObject itemObject = (JSONObject) jsonArray.get(i);
							TestItem mTestItem = new TestItem();
							mTestItem.setStartDate(itemObject.optString("startDate"));
							mTestItem.setEndDate(itemObject.optString("endDate"));
							// The reply's score field is stored as the final score and lastScore
							// as the score.
							mTestItem.setFinalScore(itemObject.optString("score"));
							mTestItem.setScore(itemObject.optString("lastScore"));
							mTestItem.setTitle(itemObject.optString("title"));
							// optBoolean gives false when isRedo is absent.
							mTestItem.setIsRedo(itemObject.optBoolean("isRedo"));
							mTestItem.setTestID(itemObject.optString("testID"));
							mTestItem.setTestResult(itemObject.optString("testResult"));
							mArrayList.add(mTestItem);
						}
					}
					// An empty list covers both a false success flag and an empty info array, and
					// both are reported as RESULT_CODE_EMPTY with null data; a filled list passes
					// on the transport's own code and description.
					if (mArrayList.size() > 0) {
						block.OnAnalyzeBackBlock(StateResult.resultWithData(result.getResultCode(), result.getResultDesc()),mArrayList);
						
					} else {
						block.OnAnalyzeBackBlock(StateResult.resultWithData(ResultCode.RESULT_CODE_EMPTY, "RESULT_CODE_EMPTY"), null);
					}
					
				} catch (JSONException e) {
					// Malformed JSON or a missing info array lands here.
					e.printStackTrace();
					block.OnAnalyzeBackBlock(
							StateResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, "RESULT_CODE_FAILURE"),
							null);
				}
				
			}
		};
		MyHttpClient.get(request, block);
	}


	/**
	 * Fetches every question of one test as TestQuestion objects with their answer options,
	 * reporting the list the same way as getTestList: transport code when the list is non-empty,
	 * RESULT_CODE_EMPTY when it is empty.
	 */
	@Override
	public void getTestQuestion(final AnalyzeBackBlock block,
			final String TestId) {
		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.GET_TEST_ANS;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("testID", TestId);
		request.requestParams = params;
		request.listener = new NetworkBackListener(){

			@Override
			public void onNetworkBackListener(CommonResult result, String netString) {
				ArrayList<TestQuestion> mQusArrayList = new ArrayList<TestQuestion>();
				try {
					WtLog.d("自测", "------parserAnsList");
					JSONObject jsonObject = new JSONObject(netString);
					if(jsonObject.optBoolean("success"))
					{
						JSONArray QuestionArray = jsonObject.getJSONArray("info");
						for(int i = 0 ; i < QuestionArray.length();i++)
						{
							TestQuestion mTestQuestion = new TestQuestion();
							JSONObject questionObject = QuestionArray.getJSONObject(i);
							mTestQuestion.type = questionObject.optString("type");
							// optInt gives 0 when index is absent.
							mTestQuestion.index = questionObject.optInt("index");
							mTestQuestion.questionId = questionObject.optString("id");
							mTestQuestion.title = questionObject.optString("title");
							mTestQuestion.correctOption = questionObject.optString("answer");
							mTestQuestion.solution = questionObject.optString("note");
							// optDouble yields NaN when score is absent or not numeric, and the
							// cast keeps it as float NaN.
							mTestQuestion.score=(float) questionObject.optDouble("score");
							// The options arrive as JSON array text inside a string field and are
							// parsed separately below for non-Judge types.
							String optionsString = questionObject.optString("question");
							// Judge questions ignore that field and get two fixed options built in
							// order: id "1" first, id "0" second.
							if("Judge".equals(mTestQuestion.type)){
								for (int j=0;j<2;j++) {
									AnsOption mAnsOption = new AnsOption();
									if(j==0){
										mAnsOption.content = "正确";
										mAnsOption.id  = "1";
									}else{
										mAnsOption.content = "错误";
										mAnsOption.id  = "0";
									}
									
									mTestQuestion.options.add(mAnsOption);
								}
							}else{
								// A question field that is not valid JSON array text makes this
								// throw JSONException, which fails the whole list rather than
								// skipping that one question.
								JSONArray optionsArray = new JSONArray(optionsString);
								for(int j=0;j<optionsArray.length(); j++){
									JSONObject optionsJsonObject = (JSONObject) optionsArray.get(j);
									AnsOption mAnsOption = new AnsOption();
									// getString throws when content or index is missing, with the
									// same whole-list failure.
									mAnsOption.content = optionsJsonObject.getString("content");
									mAnsOption.id  = optionsJsonObject.getString("index");
									mTestQuestion.options.add(mAnsOption);
								}
							}
							
							
							mQusArrayList.add(mTestQuestion);
						}
					}
					
					if (mQusArrayList.size() > 0) {
						block.OnAnalyzeBackBlock(StateResult.resultWithData(result.getResultCode(), result.getResultDesc()),mQusArrayList);
						
					} else {
						block.OnAnalyzeBackBlock(StateResult.resultWithData(ResultCode.RESULT_CODE_EMPTY, "RESULT_CODE_EMPTY"), null);
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				
					block.OnAnalyzeBackBlock(StateResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, "RESULT_CODE_FAILURE"), null);
				}
				
			}
		};
		MyHttpClient.get(request, block);
		
	}

	/**
	 * Posts the test id, the answer string and the score as body fields; on success the reply's
	 * info.isRedo is passed back as the payload.
	 */
	@Override
	public void saveTestQuestion(final AnalyzeBackBlock block,
			final String TestId, final String splitAnswer, final String scoreString) {
		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.SAVE_TEXT;
		RequestParams params = new RequestParams();
		params.addBodyParameter("testID", TestId);
		params.addBodyParameter("testResult", splitAnswer);
		params.addBodyParameter("score", scoreString);
		request.requestParams = params;
		request.listener = new NetworkBackListener() {

			@Override
			public void onNetworkBackListener(CommonResult result, String netString) {
				try {
					JSONObject jsonObject = new JSONObject(netString);
					// getBoolean throws when success is missing, which reaches the catch below.
					final boolean success = jsonObject.getBoolean("success");
					if (success) {
						JSONObject jsonObject1 = jsonObject.getJSONObject("info");
						block.OnAnalyzeBackBlockSingle(StateResult.resultWithData(result.getResultCode(), result.getResultDesc()),jsonObject1.optBoolean("isRedo"));
					} else {
						// A false flag is rethrown so it shares the failure path below, which
						// reports false as the payload.
						throw new JSONException("false");
					}
				} catch (Exception e) {
					e.printStackTrace();
					block.OnAnalyzeBackBlockSingle(
							StateResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, "RESULT_CODE_FAILURE"),
							false);
				}
			}
		};
		MyHttpClient.post(request, block);
	}

	/**
	 * Posts only the test id and forwards the reply's success flag as the payload, with the
	 * transport's code and description; the code is passed on unchanged even when success is
	 * false.
	 */
	@Override
	public void updateCheckAnswer(final AnalyzeBackBlock block,
			final String TestId) {
		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.UPDATE_TEXT;
		RequestParams params = new RequestParams();
		params.addBodyParameter("testID", TestId);
		request.requestParams = params;
		request.listener = new NetworkBackListener() {

			@Override
			public void onNetworkBackListener(CommonResult result, String netString) {
				
				try {
					JSONObject jsonObject = new JSONObject(netString);
					// getBoolean throws if success is missing or not a boolean, sending the call
					// to the failure branch with false; the log line runs only after a successful
					// callback.
					block.OnAnalyzeBackBlockSingle(StateResult.resultWithData(result.getResultCode(), result.getResultDesc()), jsonObject.getBoolean("success"));
					WtLog.d(TAG, ""+netString);
				} catch (Exception e) {
					e.printStackTrace();
					block.OnAnalyzeBackBlockSingle(
							StateResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, "RESULT_CODE_FAILURE"),
							false);
				}
				
			}
		};
		MyHttpClient.post(request, block);
	}

}
