package org.teldanix.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONObject;
import org.teldanix.bean.Dynamic;
import org.teldanix.bean.Friend;
import org.teldanix.bean.HomePage;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.FriendDao;
import org.teldanix.utils.WtToast;

/**
 * Main-thread dispatcher for network results. It holds the activity weakly so pending messages do
 * not keep a finished page alive.
 */
class MyHandler extends Handler {
	private WeakReference mActivity;

	MyHandler(final HomePageActivity activity) {
		this.mActivity = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		final HomePageActivity activity = (HomePageActivity) mActivity.get();
		if (activity == null) {
			return;
		}
		super.handleMessage(msg);
		// Every message ends the pull spinner, including messages that have nothing to do with
		// loading.
		activity.lv_dt.onRefreshComplete();
		try {
			switch (msg.what) {
			// On failure, the cached JSON for this user replaces the list. If no cache exists,
			// parseDynamic throws and the catch below swallows it.
			case 4:
				activity.bar.setVisibility(View.GONE);
				WtToast.show(activity, msg.obj.toString());
				if (activity.dao != null) {
					String json = activity.dao.getHome(activity.userId);
					activity.dynamics.clear();
					activity.parseDynamic(json);
					activity.setAdapter();
				}
				break;
			case 0:
				activity.bar.setVisibility(View.GONE);
				String json = (String) msg.obj;
				JSONObject obj = new JSONObject(json);
				// A missing or false "success" is treated as failure. A page with no data yet then
				// falls back to the intent values, with status MYFOLLOW.
				boolean b = obj.optBoolean("success");
				if (b) {
					activity.parseDynamic(json);
					if (activity.dao != null) {
						if (activity.dao.isHomeExist(activity.userId)) {
							activity.dao.updateHome(activity.userId, json);
						} else {
							activity.dao.insertHome(activity.userId, json);
						}
					}
				} else {
					if (activity.page == null) {
						activity.page = new HomePage();
						activity.page.attentionStatus = "MYFOLLOW";
						activity.page.nick = activity.nick;
						activity.page.userId = activity.userId;
						activity.page.userPic = activity.pick;
					}
				}
				activity.setAdapter();
				break;
			case 17:
				WtToast.show(activity, "删除动态失败");
				break;
			case 18:
				String id = (String) msg.obj;
				WtToast.show(activity, "删除动态成功");
				// Removing through the list inside the iterator loop is only safe because of the
				// break right after.
				for (Iterator iterator = activity.dynamics.iterator(); iterator
						.hasNext();) {
					Dynamic d = (Dynamic) iterator.next();
					if (d.id.equals(id)) {
						activity.dynamics.remove(d);
						if (activity.dyDao != null) {
							activity.dyDao.delDynamic(d.id);
						}
						activity.setAdapter();
						break;
					}
				}
				break;
			case 20:// 下拉刷新
				activity.refTime = "";
				activity.refresh(activity.refTime, activity.userId);
				break;
			case 14:
				WtToast.show(activity, "添加关注失败");
				break;
			case 10:
				String jsonstr = (String) msg.obj;
				JSONObject jobj = new JSONObject(jsonstr);
				boolean boo = jobj.optBoolean("success");
				if (boo) {
					activity.isAttntion = true;
					WtToast.show(activity, "添加关注成功");
					// This compares the value with itself, so the check always passes.
					if (activity.userId.equals(activity.userId)) {
						if (activity.friendDao == null) {
							activity.friendDao = new FriendDao(activity,
									GlobalUserInfo.USERID);
						}
						if (!activity.friendDao.isFriendExist(activity.userId,
								"attention")) {
							Friend f = new Friend();
							f.id = activity.userId;
							f.userName = activity.nick;
							activity.friendDao.insertFriend(f,
									"attention");
						}
						activity.page.attentionStatus = "MYFOLLOW";
						activity.setAdapter();
					}
				} else {
					WtToast.show(activity, "添加关注失败");
				}
				break;
			case 15:
				WtToast.show(activity, "取消关注失败");
				break;
			case 11:
				String jsonstr1 = (String) msg.obj;
				JSONObject jobj1 = new JSONObject(jsonstr1);
				boolean boo1 = jobj1.optBoolean("success");
				if (boo1) {
					activity.isAttntion = false;
					WtToast.show(activity, "取消关注成功");
					if (activity.userId.equals(activity.userId)) {
						if (activity.friendDao == null) {
							activity.friendDao = new FriendDao(activity,
									GlobalUserInfo.USERID);
						}
						if (activity.friendDao.isFriendExist(activity.userId,
								"attention")) {
							activity.friendDao.delFriend(activity.userId,
									"attention");
						}
						activity.page.attentionStatus = "OTHER";
						activity.setAdapter();
					}
				} else {
					WtToast.show(activity, "取消关注失败");
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
