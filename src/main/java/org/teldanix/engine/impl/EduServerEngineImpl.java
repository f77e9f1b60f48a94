/*
 * Sends GET requests for teaching plans, scores and the service menu through MyHttpClient. Each
 * request carries a NetworkBackListener that parses the JSON reply into a list of beans and
 * reports to the caller's AnalyzeBackBlock with a StateResult. A non-empty list keeps the server's
 * result code and description. For plans and scores, an empty list becomes RESULT_CODE_EMPTY and a
 * JSONException becomes RESULT_CODE_FAILURE, both with null data. The same planInfo fields are
 * read for plans and scores, but they are turned into arrays by different routes with different
 * rules for blank values.
 */
package org.teldanix.engine.impl;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.Score;
import org.teldanix.bean.TeachPlan;
import org.teldanix.bean.edu.EduMenu;
import org.teldanix.constant.GlobalURL;
import org.teldanix.engine.EduServerEngine;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.core.MyHttpClient;
import org.teldanix.framwork.net.core.NetworkBackListener;
import org.teldanix.framwork.net.engine.AnalyzeBackBlock;
import org.teldanix.framwork.net.engine.BaseRequest;
import org.teldanix.framwork.net.http.RequestParams;
import org.teldanix.utils.WtLog;

/*-------------------------------------------------------
 * 内容：请求教务相关接口实现
 *--------------------------------------------------------*/

public class EduServerEngineImpl implements EduServerEngine {

	@Override
	public void getEduPlans(final AnalyzeBackBlock block) {
		// 请求服务器，获取数据
		BaseRequest request = new BaseRequest();
		// The request is sent with a fresh, empty RequestParams, so no extra parameters are added
		// here.
		request.requestUrl = GlobalURL.TEACH_PLAN_URL;
		request.requestParams = new RequestParams();

		request.listener = new NetworkBackListener() {

			@Override
			public void onNetworkBackListener(CommonResult result,
					String resultJson) {
				ArrayList plans;
				try {
					// A JSONException from parserEduPlans, including one raised for success=false,
					// falls through to the RESULT_CODE_FAILURE branch.
					plans = parserEduPlans(resultJson);	
				 // Data reaches the caller only when at least one plan was parsed; otherwise the
				 // data is null and the code is RESULT_CODE_EMPTY.
				 if(plans != null && plans.size() > 0){
					block.OnAnalyzeBackBlock(StateResult.resultWithData(result
							.getResultCode(), result.getResultDesc()), plans);
				} else {
					block.OnAnalyzeBackBlock(StateResult.resultWithData(
							CommonResult.ResultCode.RESULT_CODE_EMPTY,
							"RESULT_CODE_EMPTY"), null);//返回数据为空
				}
				} catch (JSONException e) {
					e.printStackTrace();
					block.OnAnalyzeBackBlock(StateResult.resultWithData(
							CommonResult.ResultCode.RESULT_CODE_FAILURE,
							"RESULT_CODE_FAILURE"), null);//返回数据有问题	
				}
				
				
			}
		};
		// The block is passed to MyHttpClient.get as well as being captured by the listener.
		MyHttpClient.get(request, block);

	}

	@Override
	public void getEduScore(final AnalyzeBackBlock block) {

		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.SCORE_SELECT_URL;
		request.requestParams = new RequestParams();

		request.listener = new NetworkBackListener() {

			@Override
			public void onNetworkBackListener(CommonResult result,
					String resultJson) {
				
				ArrayList plans;
				try {
					// The score parser does not check the success flag, so a reply whose info
					// array is empty ends in RESULT_CODE_EMPTY rather than failure.
					plans = parserScorePlans(resultJson);	
				 if(plans != null && plans.size() > 0){
					block.OnAnalyzeBackBlock(StateResult.resultWithData(result
							.getResultCode(), result.getResultDesc()), plans);
				} else {
					block.OnAnalyzeBackBlock(StateResult.resultWithData(
							CommonResult.ResultCode.RESULT_CODE_EMPTY,
							"RESULT_CODE_EMPTY"), null);//返回数据为空
				}
				} catch (JSONException e) {
					e.printStackTrace();
					block.OnAnalyzeBackBlock(StateResult.resultWithData(
							CommonResult.ResultCode.RESULT_CODE_FAILURE,
							"RESULT_CODE_FAILURE"), null);//返回数据有问题	
				}
				
			}
		};

		MyHttpClient.get(request, block);

	}

	/**
	 * 解析教学计划数据
	 */
	final ArrayList parserEduPlans(String resultJson) throws JSONException {
		JSONObject jsonObject = new JSONObject(resultJson);
		// optBoolean gives false when the key is missing or is not a boolean, so a reply without
		// "success" is treated as a failure.
		if (!jsonObject.optBoolean("success")) {// 返回值失败
			throw new JSONException("eduServer parser plans's success = false !");
		} else {
			ArrayList plans = new ArrayList();
			JSONArray infoArray = jsonObject.getJSONArray("info");
			for (int i = 0; i < infoArray.length(); i++) {
				JSONObject plan = infoArray.getJSONObject(i);
				TeachPlan teachPlan = new TeachPlan();
				teachPlan.setCourseID(plan.optString("courseID"));
				teachPlan.setCourseName(plan.optString("courseName"));
				teachPlan.setCourseType(plan.optString("courseType"));
				teachPlan.setCourseTypeName(plan.optString("courseTypeName"));
				String credit = plan.optString("credit");
				int crred = 0;
				try {
					// Text that is not an integer, such as "2.5" or "", is stored as "0", while
					// "3" stays "3".
					crred = Integer.valueOf(credit);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				teachPlan.setCredit(String.valueOf(crred));
				teachPlan.setCurSemester(plan.optString("curSemester"));
				teachPlan.setIsPass(plan.optString("isPass"));
				teachPlan.setScore(plan.optString("score"));
				// 解析planInfo
				JSONObject planInfo = plan.getJSONObject("planInfo");
				ArrayList arrayList = new ArrayList();
				// Values are kept in a fixed key order with blanks skipped, so positions shift. If
				// credit is blank, the score lands at index 1. isNotBlank also drops values made
				// only of whitespace.
				String str = planInfo.optString("courseProperty");
				if (StringUtils.isNotBlank(str))
					arrayList.add(str);
				str = planInfo.optString("credit");
				if (StringUtils.isNotBlank(str))
					arrayList.add(str);
				str = planInfo.optString("score");
				if (StringUtils.isNotBlank(str))
					arrayList.add(str);
				str = planInfo.optString("semerter");
				if (StringUtils.isNotBlank(str))
					arrayList.add(str);
				str = planInfo.optString("teacherName");
				if (StringUtils.isNotBlank(str))
					arrayList.add(str);
				str = planInfo.optString("testProportion");
				if (StringUtils.isNotBlank(str))
					arrayList.add(str);
				str = planInfo.optString("totalTime");
				if (StringUtils.isNotBlank(str))
					arrayList.add(str);
				// The array is sized to the number of values kept, so its length varies from plan
				// to plan.
				String[] plan_Info = new String[arrayList.size()];
				for (int j = 0; j < arrayList.size(); j++) {
					plan_Info[j] = (String) arrayList.get(j);
				}

				teachPlan.setPlanInfo(plan_Info);
				plans.add(teachPlan);
			}
			return plans;
		}
	}

	/**
	 * 解析成绩数据
	 */
	final ArrayList parserScorePlans(String resultJson) throws JSONException {
		JSONObject jsonObject = new JSONObject(resultJson);
		ArrayList scorePlans = new ArrayList();
		// getJSONArray throws when "info" is missing, and the listener turns that into
		// RESULT_CODE_FAILURE.
		JSONArray infoArray = jsonObject.getJSONArray("info");
		for (int i = 0; i < infoArray.length(); i++) {
			Score score = new Score();
			JSONObject plan = infoArray.getJSONObject(i);
			score.setCourseID(plan.optString("courseID"));
			score.setCourseName(plan.optString("courseName"));
			score.setCourseTypeName(plan.optString("courseTypeName"));
			score.setCourseType(plan.optString("courseType"));
			score.setCredit(plan.optString("credit"));
			score.setCurSemester(plan.optString("curSemester"));
			score.setIsPass(plan.optString("isPass"));
			score.setScore(plan.optString("score"));
			// getJson skips only empty strings, so whitespace-only values stay in score planInfo
			// arrays but are dropped from plan arrays.
			score.setPlanInfo(getJson(plan.getJSONObject("planInfo")));
			scorePlans.add(score);
		}
		return scorePlans;
	}

	/**
	 * Joins the non-empty values with "!@#" and splits on it again. String.split drops the
	 * trailing empty piece, so "A!@#B!@#" gives ["A", "B"]. If every value is empty, the result is
	 * [""], not an empty array, and a value that itself contains "!@#" is split into several
	 * elements.
	 */
	private String[] getJson(JSONObject planInfo) {
		StringBuilder builder = new StringBuilder();
		String str = planInfo.optString("courseProperty");
		if (!"".equals(str))
			builder.append(str + "!@#");
		str = planInfo.optString("credit");
		if (!"".equals(str))
			builder.append(str + "!@#");
		str = planInfo.optString("score");
		if (!"".equals(str))
			builder.append(str + "!@#");
		str = planInfo.optString("semerter");
		if (!"".equals(str))
			builder.append(str + "!@#");
		str = planInfo.optString("teacherName");
		if (!"".equals(str))
			builder.append(str + "!@#");
		str = planInfo.optString("testProportion");
		if (!"".equals(str))
			builder.append(str + "!@#");
		str = planInfo.optString("totalTime");
		if (!"".equals(str))
			builder.append(str + "!@#");
		String[] arr = builder.toString().split("!@#");
		return arr;
	}

	/**
	 * 获取教务的服务菜单
	 */
	@Override
	public void getServiceMenu(final AnalyzeBackBlock block) {
		BaseRequest request = new BaseRequest();
		request.requestParams = new RequestParams();
		request.requestUrl = GlobalURL.SERVICEMENU_URL;
		request.listener = new NetworkBackListener() {

			@Override
			public void onNetworkBackListener(CommonResult result,
					String resultJson) {
				// 解析数据

				if (StringUtils.isNotBlank(resultJson)) {
					try {
						WtLog.d("edu:", resultJson);
						// Unlike plans and scores, an empty parsed menu list is still delivered
						// with the server's result code.
						block.OnAnalyzeBackBlock(StateResult.resultWithData(
								result.getResultCode(), result.getResultDesc()),
								parseServiceMenu(resultJson));
					} catch (Exception e) {
						e.printStackTrace();
						block.OnAnalyzeBackBlock(StateResult.resultWithData(
								CommonResult.ResultCode.RESULT_CODE_FAILURE,
								"RESULT_CODE_FAILURE"), null);// 解析数据有错误
					}
				} else {
					block.OnAnalyzeBackBlock(StateResult.resultWithData(
							CommonResult.ResultCode.RESULT_CODE_EMPTY,
							"RESULT_CODE_EMPTY"), null);// 返回数据为空
				}

			}
		};
		MyHttpClient.get(request, block);
	}

	/**
	 * 解析服务菜单
	 */
	public ArrayList parseServiceMenu(String jsonString) {
		JSONArray array;
		ArrayList list = new ArrayList();
		try {
			// Malformed JSON throws a JSONException, which is caught below and returns an empty
			// list. A missing "info" array gives null and then a NullPointerException at
			// array.length(), which is not caught here and reaches the listener's catch, producing
			// RESULT_CODE_FAILURE.
			array = new JSONObject(jsonString).optJSONArray("info");
			for (int i = 0; i < array.length(); i++) {
				EduMenu item = new EduMenu();
				// optJSONObject returns null for an entry that is not an object, so such an entry
				// also ends in a NullPointerException and a RESULT_CODE_FAILURE report.
				item.setMenuID(array.optJSONObject(i).optString("menuID"));
				item.setMenuIoc(array.optJSONObject(i).optString("menuIoc"));
				item.setMenuName(array.optJSONObject(i).optString("menuName"));
				item.setMenuOrder(array.optJSONObject(i).optString("menuOrder"));
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}
