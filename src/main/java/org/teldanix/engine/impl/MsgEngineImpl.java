/*
 * Sends the app's message requests to the server and keeps a local copy of dynamic messages. Each
 * public request method builds a BaseRequest with a URL and parameters and attaches a
 * NetworkBackListener. It then hands the request to MyHttpClient, and the listener parses the JSON
 * reply and reports to the caller's AnalyzeBackBlock. Dynamic messages are mirrored in a DAO built
 * in the constructor: a fetch replaces the stored rows, a confirmed delete removes one row or all
 * of them, and getLocalDynamicMessages reads back what is stored. Opening a bulletin's detail also
 * sends a mark-read request with no callback block.
 */
package org.teldanix.engine.impl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.MessageInfo;
import org.teldanix.bean.msg.DynamicMsg;
import org.teldanix.constant.GlobalParams;
import org.teldanix.constant.GlobalURL;
import org.teldanix.db.DynamMsgDao;
import org.teldanix.db.MessageDao;
import org.teldanix.db.impl.DynamMsgDaoImpl;
import org.teldanix.engine.MsgEngine;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.core.MyHttpClient;
import org.teldanix.framwork.net.core.NetworkBackListener;
import org.teldanix.framwork.net.engine.AnalyzeBackBlock;
import org.teldanix.framwork.net.engine.BaseRequest;
import org.teldanix.framwork.net.http.RequestParams;
import org.teldanix.utils.WtLog;

public class MsgEngineImpl implements MsgEngine {

	/**
	 * Local store of dynamic messages, shared by the fetch, delete and local-read methods; it is
	 * created from GlobalParams.application each time an engine is constructed.
	 */
	DynamMsgDao dao;
	public MsgEngineImpl() {
		dao=new DynamMsgDaoImpl(GlobalParams.application);
		
	}
	protected final static String TAG = "MsgEngineImpl";

	@Override
	public void delDynamicMessages(final AnalyzeBackBlock block,
			final DynamicMsg msg) {
		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.MARK_DYNAMIC_READ_URL;
		RequestParams params = new RequestParams();
		// A null message means every dynamic message: the request sends type=dynamic instead of an
		// id, and on success the whole local table is cleared instead of one row.
		if(msg==null){
			params.addBodyParameter("type", "dynamic");
		}else{
			params.addBodyParameter("id", msg.getMsgID());
		}
		request.requestParams = params;
		request.listener = new NetworkBackListener() {

			@Override
			public void onNetworkBackListener(CommonResult result,
					String responeData) {
				try {
					JSONObject responeObj = new JSONObject(responeData);
					boolean isSuccess = responeObj.optBoolean("success");
					// Local rows are removed only after the server reports success, so a failed
					// request leaves the local store unchanged.
					if (isSuccess) {
						if(msg==null){
							dao.delAll();
						}else{							
							dao.del(msg);
						}
						block.OnAnalyzeBackBlockSingle(StateResult.resultWithData(
								result.getResultCode(), result.getResultDesc()),
								null);
					} else {
						// A false or missing success flag is thrown as a JSONException so it
						// shares the catch below with unparsable replies; either way the caller
						// gets RESULT_CODE_FAILURE with null data.
						throw new JSONException("isSuccess = FLASE!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					block.OnAnalyzeBackBlockSingle(StateResult.resultWithData(
							CommonResult.ResultCode.RESULT_CODE_FAILURE,
							"RESULT_CODE_FAILURE"), null);
				}
			}
		};
		MyHttpClient.post(request, block);
	}

	@Override
	public void getDynamicMessages(final AnalyzeBackBlock block,
			String studentLoginID) {
		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.GET_DYNAMICMSG_URL;
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", studentLoginID);
		request.requestParams = params;
		request.listener = new NetworkBackListener() {

			@Override
			public void onNetworkBackListener(CommonResult result,
					String responeData) {
				try {
					JSONObject responeObj = new JSONObject(responeData);
					System.out.println("  responeData  ==  "+responeData);
					boolean isSuccess = responeObj.optBoolean("success");
					if (isSuccess) {
						ArrayList<DynamicMsg> datas = buildDynamicsList(responeObj);
						// Only a nonempty list replaces the local store (delAll then insertAll),
						// so an empty reply keeps the earlier rows and reports RESULT_CODE_EMPTY.
						// The list passed to the block is rebuilt from the same JSON, so it holds
						// new objects equal in content to the stored ones.
						if (datas != null && datas.size() > 0) {
							dao.delAll();
							dao.insertAll(datas);
							block.OnAnalyzeBackBlock(
									StateResult.resultWithData(
											result.getResultCode(),
											result.getResultDesc()),
									buildDynamicsList(responeObj));
						} else {
							block.OnAnalyzeBackBlock(
									StateResult.resultWithData(
											CommonResult.ResultCode.RESULT_CODE_EMPTY,
											"RESULT_CODE_EMPTY"),
									buildDynamicsList(responeObj));
						}
					} else {
						throw new JSONException("isSuccess = FLASE!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					block.OnAnalyzeBackBlockSingle(StateResult.resultWithData(
							CommonResult.ResultCode.RESULT_CODE_FAILURE,
							"RESULT_CODE_FAILURE"), null);
				}
			}
		};
		MyHttpClient.post(request, block);
	}

	@Override
	public void getMessageDetail(final String bulletinID, final String msgType,
			final AnalyzeBackBlock block) {
		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.NOTIFY_CLICK_URL;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("bulletinID", bulletinID);
		params.addQueryStringParameter("type", msgType);
		request.requestParams = params;
		request.listener = new NetworkBackListener() {

			@Override
			public void onNetworkBackListener(CommonResult result,
					String responeData) {
				// The detail reply is not checked for a success flag; the opt getters give an
				// empty string or false for absent keys, so only a body that is not a JSON object
				// reaches the catch.
				try {
					WtLog.d(TAG, "RESUTL:" + responeData);
					JSONObject responeObj = new JSONObject(responeData);
					MessageInfo info = new MessageInfo();
					info.author = responeObj.optString("bulletinAuthor");
					info.content = responeObj.optString("bulletinContent");
					info.id = responeObj.optString("bulletinID");
					info.msgTop = responeObj.optString("bulletinIsTop");
					info.isRead = responeObj.optBoolean("bulletinRead");
					info.date = responeObj.optString("bulletinTime");
					info.title = responeObj.optString("bulletinTitle");
					WtLog.d(TAG, info.toString());
					// Marks the bulletin read on the server with a null block; that request's
					// outcome is only logged, and the detail below is delivered to the caller
					// whatever it turns out to be.
					makeMessageState(bulletinID, msgType, null);
					block.OnAnalyzeBackBlockSingle(StateResult.resultWithData(
							result.getResultCode(), result.getResultDesc()),
							info);
				} catch (JSONException e) {
					e.printStackTrace();
					WtLog.d(TAG, "makeMessageState FAIL!");
					block.OnAnalyzeBackBlockSingle(StateResult.resultWithData(
							CommonResult.ResultCode.RESULT_CODE_FAILURE,
							"RESULT_CODE_FAILURE"), null);
				}
			}
		};
		MyHttpClient.get(request, block);

	}

	/**
	 * Maps each element of the "info" array to a DynamicMsg, every one marked unread (0). The keys
	 * cross over: the dynamic ID comes from "msgID" and the message ID from "id", so
	 * {"id":"5","msgID":"9"} gives msgID 5 and dynamicID 9.
	 */
	final ArrayList buildDynamicsList(final JSONObject responeData) {
		JSONArray dataArray = responeData.optJSONArray("info");

		ArrayList<DynamicMsg> dynamicMsgs = new ArrayList<DynamicMsg>();

		for (int i = 0; i < dataArray.length(); ++i) {
			JSONObject jobj = dataArray.optJSONObject(i);
			DynamicMsg m = new DynamicMsg();
			m.setDate(jobj.optString("date"));
			m.setdynamicID(jobj.optString("msgID"));
			m.setMsgID(jobj.optString("id"));
			m.setMsgAuthorLoginID(jobj.optString("msgAuthorLoginID"));
			m.setMsgTitle(jobj.optString("msgTitle"));
			m.setType(jobj.optString("type"));
			m.setPhoto(jobj.optString("photo"));
			m.setisRead(0);
			dynamicMsgs.add(m);
		}
		return dynamicMsgs;
	}

	/**
	 * Returns whatever the DAO holds, that is the rows left by the last nonempty fetch and any
	 * deletes since then.
	 */
	@Override
	public ArrayList getLocalDynamicMessages() {
		return dao.getAll();
	}

	/**
	 * Returns a two-element list: index 0 holds the unread MessageInfo objects and index 1 holds
	 * all of them, and every message takes the one "type" value from the info object. For example,
	 * bulletins with read flags false, true, false give [[m0, m2], [m0, m1, m2]].
	 */
	@SuppressWarnings("rawtypes")
	final ArrayList buildMessagesList(final JSONObject responeData) {
		List unreadData = new ArrayList();
		JSONObject dataObj = responeData.optJSONObject("info");
		String typeId = dataObj.optString("type");
		JSONArray dataArray = dataObj.optJSONArray("bulletin");
		ArrayList allData = new ArrayList();
		List retList = new ArrayList();
		for (int i = 0; i < dataArray.length(); ++i) {
			JSONObject jobj = dataArray.optJSONObject(i);
			MessageInfo m = new MessageInfo();
			m.author = jobj.optString("bulletinAuthor");
			m.content = jobj.optString("bulletinContent");
			m.id = jobj.optString("bulletinID");
			m.msgTop = jobj.optString("bulletinIsTop");
			m.isRead = jobj.optBoolean("bulletinRead");
			m.date = jobj.optString("bulletinTime");
			m.title = jobj.optString("bulletinTitle");
			m.typeId = typeId;
			if (!m.isRead) {
				unreadData.add(m);
			}
			allData.add(m);
		}

		retList.add(unreadData);
		retList.add(allData);

		return (ArrayList) retList;
	}

	/**
	 * Tells the server that a bulletin has been read. The listener only logs the reply or the
	 * failure, and the block is passed to MyHttpClient but is never called from here.
	 */
	@Override
	public void makeMessageState(String bulletinID, String msgType,
			AnalyzeBackBlock block) {
		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.MARK_READ_URL;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("bulletinID", bulletinID);
		params.addQueryStringParameter("type", msgType);
		request.requestParams = params;
		request.listener = new NetworkBackListener() {

			@Override
			public void onNetworkBackListener(CommonResult result,
					String responeData) {
				try {
					JSONObject responeObj = new JSONObject(responeData);
					boolean isSuccess = responeObj.optBoolean("success");
					if (isSuccess) {
						WtLog.d(TAG, responeObj.toString());
					} else {
						throw new JSONException("isSuccess = FLASE!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					WtLog.d(TAG, "makeMessageState FAIL!");
				}
			}
		};
		MyHttpClient.get(request, block);
	}

	@Override
	public void getMessages(final AnalyzeBackBlock block, String msgTypeId) {
		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.GET_MESSAGES_URL;
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", msgTypeId);
		// Only the "system" type carries the extra phoneType=android body parameter.
		if ("system".equals(msgTypeId)) {
			params.addBodyParameter("phoneType", "android");
		}
		request.requestParams = params;
		request.listener = new NetworkBackListener() {

			@Override
			public void onNetworkBackListener(CommonResult result,
					String responeData) {
				try {
					JSONObject responeObj = new JSONObject(responeData);
					boolean isSuccess = responeObj.optBoolean("success");
					if (isSuccess) {
						List datas = buildMessagesList(responeObj);
						// After a successful parse, buildMessagesList returns the pair of unread
						// and full lists, so its size is 2 here. Callers tell an empty inbox from
						// the inner lists.
						if (datas != null && datas.size() > 0) {
							block.OnAnalyzeBackBlock(StateResult
									.resultWithData(result.getResultCode(),
											result.getResultDesc()),
									buildMessagesList(responeObj));
						} else {
							block.OnAnalyzeBackBlock(
									StateResult
											.resultWithData(
													CommonResult.ResultCode.RESULT_CODE_EMPTY,
													"RESULT_CODE_EMPTY"),
									buildMessagesList(responeObj));
						}
					} else {
						throw new JSONException("isSuccess = FLASE!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					block.OnAnalyzeBackBlockSingle(StateResult.resultWithData(
							CommonResult.ResultCode.RESULT_CODE_FAILURE,
							"RESULT_CODE_FAILURE"), null);
				}
			}
		};
		MyHttpClient.post(request, block);
	}

	/***
	 * 删除意义已经不存在的数据
	 * @param datas 最新的列表
	 * @param mdao 数据库存储
	 */
	@SuppressWarnings("unused")
	private void deleteUselessData(ArrayList<MessageInfo> datas,
			MessageDao mdao) {
		String typeId = "0";
		ArrayList<String> ids = mdao.getAllMessageIds(typeId);
		for (String lid : ids) {
			if (!isIdExist(lid, datas)) {
				mdao.deleteMsg(lid);
			}
		}
	}

	//判断list中的数据id是不是还存在
	@SuppressWarnings("unused")
	private boolean isIdExist(String lid, ArrayList<MessageInfo> datas) {
		for (MessageInfo mi : datas) {
			if (lid.equals(mi.id)) {
				return true;
			}
		}
		return false;
	}
}
