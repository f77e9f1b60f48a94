package org.teldanix.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.teldanix.bean.MessageInfo;
import org.teldanix.bean.MessagesInfo;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.MessageDao;
import org.teldanix.ui.activity.GloableParameters;

/**@deprecated
 * 这个类已停用。
 * 获取消息列表
 */
public class GetMessages {
	/**调用此类的Activity
	 */
	private Context context;
	
	/**消息类型
	 */
	private String type;
	
	/**地址
	 */
	private String url;
	
	/**
	 * 接收结果的Handler
	 */
	private Handler handler;
	
	/**
	 * 构造函数
	 * @param ctx Activity
	 * @param messageType 消息类型
	 */
	public GetMessages(Context ctx, String messageType, Handler handler) {
		context = ctx;
		type = messageType;
		url = GlobalURL.GET_MESSAGES_URL;
		this.handler = handler;
	}
	
	Thread thread = null;
	private static final String TAG = "GetMessages";
	
	/**
	 * Runs on a worker thread and reports only through the handler: what 100 carries a
	 * MessagesInfo, what 4 carries an error text, and what 6 carries the mark-read reply joined to
	 * the message id with "&".
	 */
	final void GetMessage() {
		if (GloableParameters.login == null) {
			GloableParameters.initLogin(context);
		}
		MessageDao dao = null;
		// When the user-id check fails, dao stays null and the whole local-store step is skipped,
		// so unReadNum stays 0 and nothing is saved or pruned.
		if (StringUtils.isNotBlank(GlobalUserInfo.USERID)) {
			 dao = new MessageDao(context, GlobalUserInfo.USERID);
		}
		
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userID", GloableParameters.login.id));
			params.add(new BasicNameValuePair("loginType", GloableParameters.login.type));
			
			String result = SendData.sendData(url, params, context, true);
			WtLog.i(TAG, "result:" + result);
			JSONObject jo = new JSONObject(result);
			
			MessagesInfo messages = new MessagesInfo();
			messages.type = jo.getString("msgType");
			JSONArray ja = jo.getJSONArray("messages");
			int num = ja.length();	//消息的数量
			MessageInfo tmp = null;
			JSONObject tjo = null;
			messages.message = new ArrayList<MessageInfo>();
			messages.lessonMsg = new ArrayList<MessageInfo>();
			messages.sysMsg = new ArrayList<MessageInfo>();
			int unReadNum = 0;		//未读消息的数量
			for (int i = 0; i < num; i++) {
				tjo = ja.getJSONObject(i);
				tmp = new MessageInfo();
				tmp.author = tjo.getString("msgAuthor");
				tmp.date = tjo.getString("msgDate");
				tmp.id = tjo.getString("msgId");
				tmp.title = tjo.getString("msgTitle");
				tmp.typeId = tjo.getString("msgTypeId");
				tmp.msgTop = tjo.getString("msgTop");
				// A missing msgRead counts as unread; any value other than "0" or "1" leaves
				// isRead at the MessageInfo default.
				String tmpString = "0";
				if (tjo.has("msgRead")) {
					tmpString = tjo.getString("msgRead");
				}
				if (tmpString.equals("0")) {
					tmp.isRead = false;
				} else if (tmpString.equals("1")) {
					tmp.isRead = true;
				}
				
				if (dao != null) {	//先查数据库中是否存在该数据
					if (dao.isMessageExist(tmp.id)) {
						tmp.content = dao.getMsgContent(tmp.id);
						boolean isRead = dao.isMessageRead(tmp.id);
						// When server and local read states differ, whichever side says read wins:
						// local read is pushed to the server, server read is written locally.
						if (tmp.isRead != isRead) {	//服务器与本地已读与未读不一致
							if (!tmp.isRead) {	//服务器未读，本地已读-->更新服务器
								tmp.isRead =  isRead;
								List<NameValuePair> markReadParams = new ArrayList<NameValuePair>();
								markReadParams.add(new BasicNameValuePair("msgId", tmp.id));
								markReadParams.add(new BasicNameValuePair("loginType",
										GloableParameters.login.type));
								
								String markReadRe = SendData.sendData(GlobalURL.MARK_READ_URL, 
										markReadParams, context, true);
								Message msg = Message.obtain();
								msg.what = 6;
								msg.obj = markReadRe + "&" + tmp.id;
								handler.sendMessage(msg);
							} else {	//服务器已读，本地未读-->更新本地
								dao.updateReadStatus(tmp.id, tmp.isRead);
							}
						}
						// The unread count uses the local state read before any update, which
						// matches the reconciled state in both branches.
						if (!isRead) {
							unReadNum += 1;
						}
					} else {
						// Only typeId "0" messages are inserted, so messages of other types are
						// never found by isMessageExist and are fetched fresh every time.
						if (tmp.typeId.equals("0")) {	//只有新闻消息才保存到数据库，课程的消息不保存
							if (!tmp.isRead) {
								unReadNum += 1;
							}
							
							dao.insert(tmp);
						}
					}
				}
				
				if (tmp.typeId.equals("0")) {	//通知消息
					messages.message.add(tmp);
				}
			}
			
			// Stored news whose ids the server no longer lists are deleted; this is skipped when
			// the list is empty, so an empty reply never wipes the table.
			if (dao != null && messages.message != null && messages.message.size() > 0) {
				deleteUselessData(messages.message, dao);
			}
			
			if (!jo.isNull("webCode")) {
				JSONArray array = jo.getJSONArray("webCode");
				int webCodeNum = array.length();
				messages.site = new String[webCodeNum];
				for(int i=0;i<webCodeNum;i++){
					messages.site[i] = array.getJSONObject(i).getString("code");
				}
				
			}
			
			// The unread count is broadcast before the result reaches the handler.
			Intent intent = new Intent("com.jalnorio.whatyschool.news");
			intent.putExtra("unReadNum", unReadNum);
			context.sendBroadcast(intent);
			
			//发送获取消息成功消息
			Message msg = new Message();
			msg.what = 100;
			msg.obj = messages;
			handler.sendMessage(msg);
		} catch (ConnectTimeoutException e) {
			// 发送连接超时的消息
			Message mMessage = new Message();
			mMessage.what = 4;
			mMessage.obj = "连接超时，请稍后重试";
			handler.sendMessage(mMessage);
		} catch (SocketTimeoutException e) {
			// 读取数据超时
			Message mMessage = new Message();
			mMessage.what = 4;
			mMessage.obj = "连接超时，请稍后重试";		
			handler.sendMessage(mMessage);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "获取消息列表失败，请稍后重试, "+e.toString();
			handler.sendMessage(msg);
			Log.e(TAG, e.toString());
		}
	}
	
	private void deleteUselessData(ArrayList<MessageInfo> msgs,MessageDao dao) {
		ArrayList<String> dataIds = dao.getAllMessageIds("0");
		for (String string : dataIds) {
			if (!isIdExist(string, msgs)) {
				dao.deleteMsg(string);
			}
		}
	}
	
	private boolean isIdExist(String id,ArrayList<MessageInfo> msgs) {
		for (MessageInfo messageInfo : msgs) {
			if (id.equals(messageInfo.id)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The thread field is read and cleared without synchronization, so the guard against
	 * overlapping fetches only holds when getMessage is called from one thread.
	 */
	public void getMessage() {
		if (thread == null) {
			thread = new Thread() {

				@Override
				public void run() {
					GetMessage();
					// Clearing the field lets the next call start a new fetch.
					thread = null;
				}
				
			};
			thread.start();
		}
	}

}
