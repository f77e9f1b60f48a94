/*
 * Turns JPush custom-message broadcasts into status-bar notifications and picks the screen a tap
 * opens. onReceive returns early when the allowPush preference is off, then branches on msgTypeId
 * from the extras JSON. Types 1 and 3 each get their own notification, keyed by the hash of msgId;
 * every other type goes to showNotification. showNotification fills a MessageInfo, stores it for
 * types 1 to 4, and reposts one shared notification under GloableParameters.nId, using the static
 * notiCount and notiTypeList. Tap targets depend on GloableParameters.login and
 * MainFragmentActivity.run, and go through SplashActivity when nobody is logged in.
 */
package org.teldanix.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.jalnorio.cupzx.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.Account;
import org.teldanix.bean.MessageInfo;
import org.teldanix.bean.PushMessage;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.AccountDao;
import org.teldanix.db.MessageDao;
import org.teldanix.engine.MsgEngine;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.activity.MainFragmentActivity;
import org.teldanix.ui.activity.MessageOldActivity;
import org.teldanix.ui.activity.SplashActivity;
import org.teldanix.ui.fragment.MessageListFragment;
import org.teldanix.unknow.parser.BaseParser;
import org.teldanix.utils.BeanFactory;
import org.teldanix.utils.DeviceUtils;
import org.teldanix.utils.WtLog;

/**
 * Receives JPush custom messages and posts system notifications: types "1" and "3" here, the others
 * (bulletins, lesson messages) through showNotification, which also stores them.
 */
public class MyReceiver extends BroadcastReceiver {

	private static final String TAG = "MyReceiver";


	/**
	 * Stores the message under the most recently used account when nobody is logged in; a message
	 * whose id fails StringUtils.isNotBlank or already exists is skipped, so a repeated push is not stored twice.
	 */
	private void add2Db(Context context,MessageInfo info){
		// queryLastUsr supplies the account whose name keys the message store, and its result is
		// used without a null check, so at least one saved account must exist before this runs.
		AccountDao accountDao = new AccountDao(context);
		Account account = accountDao.queryLastUsr();
		MessageDao messageDao = new MessageDao(context, account.name);
		// 是否有这条消息
		if (StringUtils.isNotBlank(info.id) && !messageDao.isMessageExist(info.id)) {
			// 插入这条消息
			messageDao.insert(info);
		}
	}
	
	/**
	 * With a login present the store is keyed by GlobalUserInfo.USERID, and nothing is saved when
	 * that id fails StringUtils.isNotBlank.
	 */
	private void add2MessageDb(Context context,MessageInfo info){
		if(GloableParameters.login == null){
			add2Db(context, info);
		}else if(StringUtils.isNotBlank(GlobalUserInfo.USERID)){//如果用户正常登录了
			// Unlike add2Db, the id is not tested for blankness here; only an existing row with
			// the same id stops the insert.
			MessageDao messageDao = new MessageDao(context, GlobalUserInfo.USERID);
			// 是否有这条消息
			if (!messageDao.isMessageExist(info.id)) {
				// 插入这条消息
				messageDao.insert(info);
			}
		}
	}
	
	/**
	 * Counts the entries equal to each of "0" to "3" and returns that type when every entry
	 * matches it, else 4. For example ["2","2","2"] gives count2 = 3 = size and returns 2, while
	 * ["2","3"] matches no single count and returns 4. An empty list makes count0 equal to size
	 * (both zero), so it returns 0. Any entry outside "0".."3" counts toward nothing and forces 4.
	 */
	private int isAllNotice(List list){
		int count0 = 0;
		int count1 = 0;
		int count2 = 0;
		int count3 = 0;
		for(int i = 0;i <list.size();i ++){
			if("0".equals(list.get(i))){
				count0 ++;
				
			}else if("1".equals(list.get(i))){
				
				count1 ++;
			}else if("2".equals(list.get(i))){
				
				count2++;
			}else if("3".equals(list.get(i))){
				
				count3++;
			}
		}
		
		if(count0==list.size()){
			
			//全部为公告消息
			return 0;
			
		}else if(count1 == list.size()){
			//全部为系统消息
			return 1;
		}else if(count2 == list.size()){
			//全部为课程消息
			return 2;
		}else if(count3 == list.size()){

			//全部为动态消息
			return 3;
		}else{
			return 4;
		}
		
		
	}
	
	/**
	 * Builds the tap intent for a stack of notifications that all share one type. With no login,
	 * the type string becomes a boolean extra key for SplashActivity, e.g. "need2sys" set to true.
	 * With a login, MainFragmentActivity opens with the given title.
	 */
	private Intent notiClickMore(Context context,String type,String  title){
		Intent msgIntent = null;

		// 如果用户没有登陆，先打开启动页
		if (GloableParameters.login == null) {
			msgIntent = new Intent(context, SplashActivity.class);
			msgIntent.putExtra(type, true);
			
		} else {// 如果用户正常登录了
			// When the run flag is set only the title is passed, and SINGLE_TOP lets an instance
			// already on top take the intent instead of a new one being created. Otherwise the
			// login type, id, pass and token travel as extras too.
			if (MainFragmentActivity.run) {
				msgIntent = new Intent(context, MainFragmentActivity.class);
				msgIntent.putExtra("fromNoti", true);
				msgIntent.putExtra("title", title);
				msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			} else { // 如果MainFragmentActivity没有启动，先启动
				msgIntent = new Intent(context, MainFragmentActivity.class);
				msgIntent.putExtra("fromNoti", true);
				msgIntent.putExtra("title", title);
				msgIntent.putExtra("type", GloableParameters.login.type);
				msgIntent.putExtra("id", GloableParameters.login.id);
				msgIntent.putExtra("pass", GloableParameters.pass);
				msgIntent.putExtra("token", GloableParameters.login.token);
				msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
		}

		return msgIntent;
	}

	/**
	 * Returns the incoming msgIntent unchanged when the type is not 0–3, or when a login exists
	 * but USERID fails StringUtils.isNotBlank, so the caller's fallback intent survives.
	 */
	private Intent notiClickOne(Context context,PushMessage pushMessage,Intent msgIntent){
		// Type 0 opens MessageOldActivity directly with the msgPush value when logged in; without
		// a login the splash screen gets message=true plus the same push data.
		if("0".equals(pushMessage.getMsgTypeId())){//如果是公告
			if (GloableParameters.login == null) {
				msgIntent = new Intent(context, SplashActivity.class);
				msgIntent.putExtra("message", true);
				msgIntent.putExtra("msgPush", pushMessage.getMsgPush());
				msgIntent.putExtra("msgType", pushMessage.getMsgTypeId());
			}else{
				msgIntent = new Intent(context, MessageOldActivity.class);
				msgIntent.putExtra("msgPush", pushMessage.getMsgPush());
				msgIntent.putExtra("loginType", GloableParameters.login.type);
				msgIntent.putExtra("msgType", pushMessage.getMsgTypeId());
				msgIntent.putExtra("fromLogin", true);
			}
		}else if("1".equals(pushMessage.getMsgTypeId())){//如果是系统消息
			// Types 1 to 3 share one pattern: splash with a need2sys, need2lesson or need2dynamic
			// flag when logged out, otherwise MainFragmentActivity titled 系统消息, 课程消息 or dynamic,
			// with login credentials added when that activity is not running. These titles match
			// the ones notiClickMore uses for the same types.
			if (GloableParameters.login == null) {
				msgIntent = new Intent(context, SplashActivity.class);
				msgIntent.putExtra("need2sys", true);
			}else if(StringUtils.isNotBlank(GlobalUserInfo.USERID)){//如果用户正常登录了
				if (MainFragmentActivity.run) {
					msgIntent = new Intent(context, MainFragmentActivity.class);
					msgIntent.putExtra("fromNoti", true);
					msgIntent.putExtra("title", "系统消息");
					msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				} else { // 如果MainFragmentActivity没有启动，先启动
					msgIntent = new Intent(context, MainFragmentActivity.class);
					msgIntent.putExtra("fromNoti", true);
					msgIntent.putExtra("title", "系统消息");
					msgIntent.putExtra("type", GloableParameters.login.type);
					msgIntent.putExtra("id", GloableParameters.login.id);
					msgIntent.putExtra("pass", GloableParameters.pass);
					msgIntent.putExtra("token", GloableParameters.login.token);
					msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
			}
		}else if("2".equals(pushMessage.getMsgTypeId())){
			if(GloableParameters.login == null){
				msgIntent = new Intent(context, SplashActivity.class);
				msgIntent.putExtra("need2lesson", true);
			}else if(StringUtils.isNotBlank(GlobalUserInfo.USERID)){//如果用户正常登录了
				if (MainFragmentActivity.run) {
					msgIntent = new Intent(context, MainFragmentActivity.class);
					msgIntent.putExtra("fromNoti", true);
					msgIntent.putExtra("title", "课程消息");
					msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				} else { // 如果MainFragmentActivity没有启动，先启动
					msgIntent = new Intent(context, MainFragmentActivity.class);
					msgIntent.putExtra("fromNoti", true);
					msgIntent.putExtra("title", "课程消息");
					msgIntent.putExtra("type", GloableParameters.login.type);
					msgIntent.putExtra("id", GloableParameters.login.id);
					msgIntent.putExtra("pass", GloableParameters.pass);
					msgIntent.putExtra("token", GloableParameters.login.token);
					msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
			}
		}else if("3".equals(pushMessage.getMsgTypeId())){
			if (GloableParameters.login == null) {
				msgIntent = new Intent(context, SplashActivity.class);
				msgIntent.putExtra("need2dynamic", true);
			}else if(StringUtils.isNotBlank(GlobalUserInfo.USERID)){
				if (MainFragmentActivity.run) {
					msgIntent = new Intent(context, MainFragmentActivity.class);
					msgIntent.putExtra("fromNoti", true);
					msgIntent.putExtra("title", "dynamic");
					msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				} else { // 如果MainFragmentActivity没有启动，先启动
					msgIntent = new Intent(context, MainFragmentActivity.class);
					msgIntent.putExtra("fromNoti", true);
					msgIntent.putExtra("title", "dynamic");
					msgIntent.putExtra("type", GloableParameters.login.type);
					msgIntent.putExtra("id", GloableParameters.login.id);
					msgIntent.putExtra("pass", GloableParameters.pass);
					msgIntent.putExtra("token", GloableParameters.login.token);
					msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
			}
		}
		
		return msgIntent;
		
	}
	
	/**
	 * Only ACTION_MESSAGE_RECEIVED broadcasts that carry extras are handled; all other actions
	 * fall through untouched.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null
				&& JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
						.getAction())) {
			// 设置中关闭了消息推送(allowPush)时不再通知
			if (!context.getSharedPreferences("allowPush", Context.MODE_PRIVATE).getBoolean("allowPush", true)) {
				return;
			}
			String title = bundle.getString(JPushInterface.EXTRA_TITLE);
			// Logs the EXTRA_ALERT key constant itself, not a value read from the bundle.
			WtLog.d(TAG, JPushInterface.EXTRA_ALERT.toString());
			WtLog.d(TAG, "titile:" + title);
			String extrasJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
			try {
				// A malformed extras string throws JSONException, caught at the end, so no
				// notification is posted for it.
				JSONObject json = new JSONObject(extrasJson);
				// 1、系统消息通知
				String msgTypeId = json.optString("msgTypeId");
				final MsgEngine msgEngine = (MsgEngine) BeanFactory.getImpl(MsgEngine.class);
				// 点击通知时打开的界面（未登录时经启动页）
				PushMessage pushMessage = BaseParser.getObjFromJson(extrasJson, PushMessage.class);
				if ("1".equals(msgTypeId)) {
					// msgId.hashCode() is both the PendingIntent request code and the notification
					// id, so each distinct msgId gets its own notification, while a repeated msgId
					// replaces the earlier one. A push without msgId gets the same id every time,
					// so such pushes replace each other.
					String msgId = json.optString("msgId");
					NotificationManager mn = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// With flags 0, a PendingIntent already registered under the same request code
					// and an equal intent is reused with its original extras. notiClickOne
					// receives a bare intent limited to this package as its fallback, so an
					// unmatched type still yields a non-null intent.
					Notification no = new NotificationCompat.Builder(context)
							.setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle(DeviceUtils.getAppName())
							.setContentText(title)
							.setContentInfo("系统消息")
							.setContentIntent(PendingIntent.getActivity(context, msgId.hashCode(), notiClickOne(context, pushMessage, new Intent().setPackage(context.getPackageName())), 0)).setAutoCancel(true)
							.getNotification();
					mn.notify(msgId.hashCode(), no);
					// Notifies the message list through its static handler with what=1, arg1=1
					// (the type 3 branch sends what=3). The handler is dereferenced directly, so
					// it must already be set.
					MessageListFragment.msgControlHandler.obtainMessage(1, 1, 0).sendToTarget();
				}
				// 2、动态消息通知
				else if ("3".equals(msgTypeId)) {
					// Asks the engine for dynamic messages with the "dynamic" key before posting;
					// the result goes to a SimpleAnalyzeBackBlock and is not used here.
					msgEngine.getDynamicMessages(new SimpleAnalyzeBackBlock(), "dynamic");
					NotificationManager mn = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification no = new NotificationCompat.Builder(context)
							.setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle(DeviceUtils.getAppName())
							.setContentText(title)
							.setContentInfo("动态消息")
							.setContentIntent(
									PendingIntent.getActivity(context, json.optString("msgId").hashCode(), notiClickOne(context, pushMessage, new Intent().setPackage(context.getPackageName())), 0)).setAutoCancel(true)
							.getNotification();
					// Same id scheme as type 1: the hash of msgId names both the notification and
					// its PendingIntent.
					mn.notify(json.optString("msgId").hashCode(), no);
					MessageListFragment.msgControlHandler.obtainMessage(3, 1, 0).sendToTarget();
				}
				// 3、公告、课程消息等：存库后通知
				else {
					// showNotification re-reads title, message and extras from the bundle itself,
					// so the json and pushMessage parsed here are not passed on.
					showNotification(context, bundle);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Formats every bundle entry as a "\nkey:…, value:…" line; EXTRA_NOTIFICATION_ID is read with
	 * getInt, every other key with getString.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Keeps one stacked notification for all pushes since the last dismissal. Each call bumps
	 * notiCount, records the type and rewrites the unread-count text. It then reposts under the
	 * fixed GloableParameters.nId, so the previous notification is replaced. The tap target
	 * depends on how many pushes and which types have built up.
	 */
	private void showNotification(Context context, Bundle bundle) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String title = bundle.getString(JPushInterface.EXTRA_TITLE);// 标题
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);;// 消息内容
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);//扩展字段

		
		
		// 以下是解析扩展字段的json
		PushMessage pushMessage = BaseParser.getObjFromJson(extras,
				PushMessage.class);
		if (pushMessage == null) {// 解析失败时使用空对象
			pushMessage = new  PushMessage();
		}

		// Uses the legacy Notification fields directly: the default sound plays and
		// FLAG_AUTO_CANCEL removes the notification when tapped.
		Notification notification = new Notification();
		notification.when = System.currentTimeMillis();
		notification.tickerText = "学历在线";
		notification.icon = R.drawable.ic_launcher;// 状态栏上看到的icon_status
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// 设置通知的视图
		RemoteViews view = new RemoteViews(context.getPackageName(),
				R.layout.course_notification);
		view.setTextViewText(R.id.text, title);

		MessageInfo info = new MessageInfo();
		info.id = pushMessage.getMsgPush();
		String tId = pushMessage.getMsgPush();
		// The stored id is msgPush up to the first '|', e.g. "42|abc" becomes "42"; the pipe is
		// escaped because split takes a regex, where a bare '|' means alternation.
		if(tId.contains("|")){
			info.id = tId.split("\\|")[0];
		}

		info.author = pushMessage.getMsgAuthor();
		// Only type 2 keeps the real message body; every other type stores the placeholder
		// "notify".
		if ("2".equals(pushMessage.getMsgTypeId())) {
			info.content = message;
		} else {
			info.content = "notify";
		}
		info.isRead = false;
		info.title = title;

		info.typeId = pushMessage.getMsgTypeId();
		// A blank msgDate is replaced by the current time in the MM-dd HH:mm pattern; a non-blank
		// one is stored as sent.
		if (StringUtils.isBlank(pushMessage.getMsgDate())) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
			info.date = sdf.format(new Date());
		} else {
			info.date = pushMessage.getMsgDate();
		}

		// 如果是动态消息则防止重复覆盖
		if ("3".equals(info.typeId)) {
			// Appending "@" and the current millis gives every dynamic push a fresh id, so the
			// exists-check in add2Db and add2MessageDb never skips it as a duplicate.
			info.id = info.id + "@" + System.currentTimeMillis();
		}
		Log.i(TAG, "Tyepeid==" +  pushMessage.getMsgTypeId());
		Intent msgIntent = null;
		if (pushMessage != null) {
			// notiCount and notiTypeList are static and accumulate across pushes;
			// NotiClearReceiver sets notiCount back to zero when the notification is dismissed.
			GloableParameters.notiCount++;
			GloableParameters.notiTypeList.add(pushMessage.getMsgTypeId());
			view.setTextViewText(R.id.tv_count, "您有"
					+ GloableParameters.notiCount + "条未读消息");

			msgIntent = new Intent();
			Log.i(TAG, "Tyepeid2==" +  pushMessage.getMsgTypeId());
			// Types 1 to 4 are written to the message store; type 0 and any other type are only
			// shown, never stored.
			if ("1".equals(pushMessage.getMsgTypeId())) {
				add2MessageDb(context, info);
			} else if ("2".equals(pushMessage.getMsgTypeId())) {
				info.content = message;
				Log.i(TAG, "Content==" + info.content);
				add2MessageDb(context, info);
			} else if ("3".equals(pushMessage.getMsgTypeId())) {
				add2MessageDb(context, info);
			}else if("4".equals(pushMessage.getMsgTypeId())){
				add2MessageDb(context, info);
			}
			
			//更新消息中心未读消息条数
			if(MainFragmentActivity.handler != null){
				MainFragmentActivity.handler.sendEmptyMessage(8);
			}
			// With more than one pending push, the target depends on the whole notiTypeList. If
			// every entry shares one type, notiClickMore builds it; a mix of types opens the
			// message list.
			if(GloableParameters.notiCount > 1){//多条通知
				
				int isAll = isAllNotice(GloableParameters.notiTypeList);
				if(isAll == 0){
					msgIntent = notiClickMore(context, "need2notice", "notice");
				}else if(isAll == 1){
					msgIntent = notiClickMore(context, "need2sys", "系统消息");
				}else if(isAll == 2){
					
					msgIntent = notiClickMore(context, "need2lesson", "课程消息");
				}else if(isAll == 3){
					msgIntent = notiClickMore(context, "need2dynamic", "dynamic");
				}else{
					//多种类型的消息，跳转到消息列表
					if (GloableParameters.login == null) {
						msgIntent = new Intent(context, SplashActivity.class);
						msgIntent.putExtra("need2messageList", true);
					} else {

						if (MainFragmentActivity.run) {
							msgIntent = new Intent(context, MainFragmentActivity.class);
							msgIntent.putExtra("fromNoti", true);
							msgIntent.putExtra("title", "messageList");
							msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						} else { // 如果MainFragmentActivity没有启动，先启动
							msgIntent = new Intent(context, MainFragmentActivity.class);
							msgIntent.putExtra("fromNoti", true);
							msgIntent.putExtra("title", "messageList");
							msgIntent.putExtra("type", GloableParameters.login.type);
							msgIntent.putExtra("id", GloableParameters.login.id);
							msgIntent.putExtra("pass", GloableParameters.pass);
							msgIntent.putExtra("token", GloableParameters.login.token);
							msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						}
					}
				}
				
			}else{//一条通知
				
				// With a single push the target follows this push's type; for a type notiClickOne
				// does not match, the bare Intent created above is kept.
				msgIntent = notiClickOne(context,pushMessage,msgIntent);
			}
			
			//通知点击跳转设置
			PendingIntent pendingIntent = PendingIntent.getActivity(context,GloableParameters.mId++, msgIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentView = view;
			notification.contentIntent = pendingIntent;
			// Swiping the notification away sends this package's noticlear broadcast, the
			// dismissal signal for resetting the count.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent("com.jalnorio.noticlear").setPackage(context.getPackageName()), 0);
			notification.deleteIntent = pi;
		}

		WtLog.i(TAG, "count:" + GloableParameters.notiCount);
		// The fixed nId means each call replaces the stacked notification instead of adding
		// another.
		manager.notify(GloableParameters.nId, notification);
	}
}
