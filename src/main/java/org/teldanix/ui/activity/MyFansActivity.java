/*
 * Shows the signed-in user's fans in a pull-to-refresh list. Pages are fetched from the server on
 * worker threads, and a local friend database is the fallback when a request fails. Worker threads
 * only make the HTTP call and post the raw reply or an error text to MyHandler. Parsing, list
 * changes and adapter updates all run on the main thread. The shared friends list backs the
 * adapter, holds each id at most once, and is written through to FriendDao under the "fans" type.
 * Tapping a row opens that user's home page; tapping the follow area sends a follow request, and
 * the handler applies its result to the row.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.Friend;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.FriendDao;
import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.utils.FindFriend;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;

public class MyFansActivity extends Activity implements View.OnClickListener{
	ProgressBar bar;
	TextView tv_none;
	FindFriend friendUtil;
	FriendDao dao;
	Handler handler;
	/**
	 * Page number sent with the next pull-up request. setAdapter sets it to friends.size() - 1
	 * after each update, so 20 rows give 19, and refresh also uses it to scale the page size.
	 */
	int startIndex = 0;
	/**
	 * Rows requested per page; refresh multiplies it by startIndex once that is non-zero.
	 */
	int moreSize = 20;
	private static final String TAG = "MyFansActivity";
	MyListAdapter adapter;
	PullToRefreshListView list;
	/**
	 * List of Friend objects backing MyListAdapter; it is changed only from handler messages and
	 * onActivityResult, both of which run on the main thread.
	 */
	ArrayList friends = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_find_friend);
		// The handler must exist before refresh starts a worker that posts to it; it binds to the
		// main looper because onCreate runs there.
		handler = new MyHandler(this);
		// dao is created only when StringUtils.isNotBlank(USERID) holds, so it may stay null. The database paths in
		// parseFriend and case 4 check for that.
		if (StringUtils.isNotBlank(GlobalUserInfo.USERID)) {
			if (dao == null || !GlobalUserInfo.USERID.equals(dao.getName())) {
				dao = new FriendDao(this, GlobalUserInfo.USERID);
			}
		}
		initView();
		// 为list增加刷新的监听函数
		list.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// 执行刷新的操作
				MyFansActivity.this.refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				MyFansActivity.this.nextPage();
			}
		});
		// lv must be assigned before refresh, since setAdapter attaches the adapter to it when the
		// first reply arrives.
		lv = (ListView) list.getRefreshableView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list view counts the pull-to-refresh header as position 0, so the data index
				// is position - 1.
				Friend f = (Friend) friends.get(position - 1);
				Intent i = new Intent(MyFansActivity.this, HomePageActivity.class);
				i.putExtra("userId", f.id);
				i.putExtra("nick", f.userName);
				i.putExtra("pic", f.userPic);
				// onActivityResult ignores the request code and acts only on resultCode 2001 with
				// an id extra.
				MyFansActivity.this.startActivityForResult(i, 1001);
			}
		});
		// 第一次请求，显示进度条
		bar.setVisibility(View.VISIBLE);
		// 请求服务器，获取粉丝列表
		refresh();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("我的粉丝");
		// 隐藏 搜索按钮
		ImageView iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setVisibility(View.GONE);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);
		// 在此页面，不需要显示推荐按钮
		TextView tv_tj = (TextView) findViewById(R.id.tv_tj);
		tv_tj.setVisibility(View.GONE);
		list = (PullToRefreshListView) findViewById(R.id.list);
		bar = (ProgressBar) findViewById(R.id.bar);
		tv_none = (TextView) findViewById(R.id.tv_none);
		tv_none.setText("暂无粉丝");
	}

	/**
	 * 从数据库读取我的粉丝，需在用户已经登录并且有相应的用户id时调用
	 */
	final void getFriendsFromDb() {
		// 此处获取的是 我的粉丝
		try {
			ArrayList friendList = dao.getFriends("fans");
			for (Iterator i = friendList.iterator(); i.hasNext();) {
				// 遍历 粉丝列表
				Friend friend = (Friend) i.next();
				// 判断 列表是否已包含当前 处理的 好友
				if (isFriendExist(friend.id))
					continue;
				// 增加到列表中
				friends.add(friend);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获得我的粉丝
	final void getMyFans(String userID, int start_index, int count,
			ArrayList friendList) {
		StringBuilder sb = new StringBuilder();
		// pageNum carries start_index and pageSize carries count; the login id, site code and
		// token travel as plain query parameters.
		sb.append(GlobalURL.GET_MYFANS_URL).append("loginID=").append(userID)
				.append("&siteCode=").append(GlobalUserInfo.USERSITECODE)
				.append("&loginToken=").append(GlobalUserInfo.USERTOKEN)
				.append("&pageSize=").append(count).append("&pageNum=")
				.append(start_index);
		try {
			String result = SendData.get(sb.toString());
			// The list is cleared only for a first-page request, and only by the handler once a
			// successful reply arrived. A timeout or failure therefore keeps the rows already shown.
			// what 0 carries the raw response text and the requested page in arg1. Parsing happens
			// in MyHandler on the handler's thread, not on this worker thread.
			handler.obtainMessage(0, start_index, 0, result).sendToTarget();
		} catch (ConnectTimeoutException e) {
			// Both timeout kinds share one text; what 4 makes the handler toast it and load cached
			// fans from the database.
			Message m = new Message();
			m.what = 4;
			m.obj = "请求超时，请稍后重试";
			handler.sendMessage(m);
		} catch (SocketTimeoutException e) {
			Message m = new Message();
			m.what = 4;
			m.obj = "请求超时，请稍后重试";
			handler.sendMessage(m);
		} catch (Exception e) {
			// Any other failure, including a bad response from SendData, is logged and reported
			// with a generic failure text.
			Message m = new Message();
			m.what = 4;
			m.obj = "请求失败，请稍后重试";
			WtLog.e(TAG, e.toString());
			handler.sendMessage(m);
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			super.onBackPressed();
			break;
		default:
			break;
		}
	}

	public void setAdapter() {
		if (adapter == null) {
			adapter = new MyListAdapter(this);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// 设置当前页数
		if (friends.size() > 0) {
			startIndex = friends.size() - 1;
			tv_none.setVisibility(View.GONE);
		} else {
			tv_none.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 判断列表中是否已有该id的好友
	 */
	private boolean isFriendExist(String id) {
		// Linear scan, so adding n rows costs on the order of n² comparisons; each stored Friend
		// needs a non-null id because equals is called on it.
		Iterator it = friends.iterator();
		while (it.hasNext()) {
			Friend tmp = (Friend) it.next();
			if (tmp.id.equals(id)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Ensures the login data is loaded again when the activity resumes after it was cleared.
		if (GloableParameters.login == null) {
			GloableParameters.initLogin(this);
		}
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	// 下一页
	final void nextPage() {
		new Thread() {
			@Override
			public void run() {
				// startIndex is read when the worker runs, so it reflects the last setAdapter
				// call.
				getMyFans(GlobalUserInfo.USERID, startIndex, moreSize, friends);
			}
		}.start();
	}

	// 刷新
	final void refresh() {
		new Thread() {
			@Override
			public void run() {
				// Refetches everything shown so far as one page 0. Example: startIndex 0 asks for
				// 20 rows; startIndex 19 asks for 20 × 19 = 380 rows.
				int pageSize = 0;
				if (startIndex == 0) {
					pageSize = moreSize;
				} else {
					pageSize = moreSize * startIndex;
				}
				getMyFans(GlobalUserInfo.USERID, 0, pageSize, friends);
			}
		}.start();
	}

	// 当前要关注的用户id
	String userId;

	/**
	 * 解析好友
	 */
	public void parseFriend(JSONObject json) throws JSONException {
		// getJSONArray and each getString throw JSONException when a key is missing; the handler
		// catches it, so rows added before the bad entry stay in the list.
		JSONArray ja = json.getJSONArray("info");
		int size = ja.length();
		for (int i = 0; i < size; i++) {
			Friend f = new Friend();
			JSONObject jo = ja.getJSONObject(i);
			f.id = jo.getString("loginID");
			f.status = jo.getString("relation");
			f.userPic = jo.getString("userPic");
			f.userName = jo.getString("userName");
			f.type = "attention";
			// Builds a comma list of the flags that are true. Example: major and level true give
			// "1,3,", trimmed to "1,3", with userRange {"1","3"}.
			StringBuilder sb = new StringBuilder();
			if (jo.optBoolean("major")) {
				sb.append("1,");
			}
			if (jo.optBoolean("center")) {
				sb.append("2,");
			}
			if (jo.optBoolean("level")) {
				sb.append("3,");
			}
			if (jo.optBoolean("grade")) {
				sb.append("4,");
			}
			// When no flag is true, the builder stays empty and range and userRange are left
			// unassigned.
			if (sb.toString().contains(",")) {
				sb.deleteCharAt(sb.lastIndexOf(","));
				// 用户范围 以逗号分割
				f.range = sb.toString();
				f.userRange = sb.toString().split(",");
			}
			// The type is overwritten here, so every parsed entry is stored as a fan.
			f.type = "fans";
			// 列表中没有就添加
			if (!isFriendExist(f.id)) {
				friends.add(f);
			}
			// Upserts the row into the "fans" table; without a user id there is no dao and nothing
			// is cached.
			if (dao != null) {
				// 保存到 粉丝数据库
				if (dao.isFriendExist(f.id, "fans")) {
					dao.updateFriend(f.id, f, "fans");
				} else {
					dao.insertFriend(f, "fans");
				}
			}
		}
	}

	private ListView lv;

	/**
	 * Renders each entry of the outer friends list; its count and items are read directly from
	 * that list, so every change to the list needs a later notifyDataSetChanged.
	 */
	public class MyListAdapter extends BaseAdapter {
		Context context;

		public MyListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Object getItem(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and reuse their ViewHolder through the view tag when the list
			// recycles them.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_tuijian_friend, null);
				holder = new ViewHolder();
				holder.iv_attention = (ImageView) convertView
						.findViewById(R.id.iv_attention);
				holder.iv_head = (SmartImageView) convertView
						.findViewById(R.id.iv_head);
				holder.ll_guanzhu = (LinearLayout) convertView
						.findViewById(R.id.ll_guanzhu);
				holder.tv_attention = (TextView) convertView
						.findViewById(R.id.tv_attention);
				holder.tv_nick = (TextView) convertView
						.findViewById(R.id.tv_nick);
				holder.tv_same_prof = (TextView) convertView
						.findViewById(R.id.tv_same_prof);
				holder.tv_same_center = (TextView) convertView
						.findViewById(R.id.tv_same_center);
				holder.tv_same_level = (TextView) convertView
						.findViewById(R.id.tv_same_level);
				holder.tv_same_grade = (TextView) convertView
						.findViewById(R.id.tv_same_grade);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 默认设置身份标示不可见
			holder.tv_same_prof.setVisibility(View.GONE);
			holder.tv_same_center.setVisibility(View.GONE);
			holder.tv_same_level.setVisibility(View.GONE);
			holder.tv_same_grade.setVisibility(View.GONE);
			final Friend friend = (Friend) friends.get(position);
			// 设置头像
			if (StringUtils.isNotBlank(friend.userPic)) {
				holder.iv_head.setImageUrl(friend.userPic,
						R.drawable.image1, R.drawable.image1);
			} else {
				holder.iv_head.setImageResource(R.drawable.image1);
			}
			// 设置名字
			holder.tv_nick.setText(friend.userName);
			holder.ll_guanzhu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 关注被点击
					WtLog.i(TAG, "关注被点击了");
					// Only rows with status FOLLOWME or OTHER send a request; taps on MYFOLLOW and
					// EACHFOLLOW rows do nothing.
					if (friend.status.equals("FOLLOWME")
							|| friend.status.equals("OTHER")) {
						// Remembers the target so the handler's case 10 can find the row once the
						// result arrives.
						userId = friend.id;
						if (friendUtil == null) {
							// Created once and given the activity's handler, whose cases 10 and 14
							// show follow results.
							friendUtil = new FindFriend(context, handler);
						}
						new Thread() {
							@Override
							public void run() {
								// 走网络
								friendUtil.attentionFriend(friend.id);
							}
						}.start();
					}
				}
			});
			// Followed and mutual rows get grey text, while fans and other users get red text
			// inviting a follow; the colours are opaque ARGB values.
			if ("MYFOLLOW".equals(friend.status)) {
				holder.iv_attention.setImageResource(R.drawable.have_concern);
				holder.tv_attention.setText("已关注");
				holder.tv_attention.setTextColor(0xffafafaf);
			} else if ("EACHFOLLOW".equals(friend.status)) {
				holder.iv_attention.setImageResource(R.drawable.mutual_concern);
				holder.tv_attention.setText("互相关注");
				holder.tv_attention.setTextColor(0xffafafaf);
			} else if ("FOLLOWME".equals(friend.status)) {
				holder.iv_attention.setImageResource(R.drawable.concern);
				holder.tv_attention.setText("我的粉丝");
				holder.tv_attention.setTextColor(0xffff0000);
			} else {
				holder.iv_attention.setImageResource(R.drawable.concern);
				holder.tv_attention.setText("关注");
				holder.tv_attention.setTextColor(0xffff0000);
			}
			String[] ranges = friend.userRange;
			// 显示相同标识
			if (ranges != null) {
				for (int i = 0; i < ranges.length; i++) {
					// parseFriend only writes "1" to "4" here; each value turns on its matching
					// "same" tag.
					switch (Integer.parseInt(ranges[i])) {
					case 1:
						holder.tv_same_prof.setVisibility(View.VISIBLE);
						break;
					case 2:
						holder.tv_same_center.setVisibility(View.VISIBLE);
						break;
					case 3:
						holder.tv_same_level.setVisibility(View.VISIBLE);
						break;
					case 4:
						holder.tv_same_grade.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}
			} else {
				holder.tv_same_prof.setVisibility(View.GONE);
				holder.tv_same_center.setVisibility(View.GONE);
				holder.tv_same_level.setVisibility(View.GONE);
				holder.tv_same_grade.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView iv_attention;
			SmartImageView iv_head;
			LinearLayout ll_guanzhu;
			TextView tv_attention;
			TextView tv_nick;
			TextView tv_same_center;
			TextView tv_same_grade;
			TextView tv_same_level;
			TextView tv_same_prof;
		}

	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * alive; messages that arrive after it is collected are dropped.
	 */
	static class MyHandler extends Handler {
		// 弱引用持有Activity
		private WeakReference mActivity;

		MyHandler(MyFansActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final MyFansActivity m = (MyFansActivity) mActivity.get();
			if (m != null) {
				super.handleMessage(msg);
				// Every message ends the pull animation, including follow results that did not
				// start one.
				m.list.onRefreshComplete();
				try {
					switch (msg.what) {
					case 0:
						m.bar.setVisibility(View.GONE);
						JSONObject json = new JSONObject(msg.obj.toString());
						if (json.optBoolean("success")) {
							// 获得成功
							if (msg.arg1 == 0) {
								m.friends.clear();
							}
							m.parseFriend(json);
							m.setAdapter();
							m.tv_none.setVisibility(View.GONE);
						} else {
							// 获得失败，显示暂无粉丝
							m.tv_none.setVisibility(View.VISIBLE);
						}
						break;
					case 4:
						// 获取数据失败，读取本地存储
						m.bar.setVisibility(View.GONE);
						WtToast.show(m, msg.obj.toString());
						// Adds cached fans not already listed; without a dao the toast is the only
						// effect.
						if (m.dao != null) {
							m.getFriendsFromDb();
							m.setAdapter();
						}
						break;
					case 10:
						// 关注 结果
						String str = (String) msg.obj;
						JSONObject j = new JSONObject(str);
						boolean success = j.getBoolean("success");
						if (success) {
							WtToast.show(m, "添加关注成功");
							// Marks the followed row mutual, caches it under "attention" if it is
							// not stored yet, and stops at the first id match.
							for (Iterator i = m.friends.iterator(); i.hasNext();) {
								Friend friend = (Friend) i.next();
								if (m.userId.equals(friend.id)) {
									// The dao may still be null if the activity started without a
									// user id.
									if (m.dao == null) {
										m.dao = new FriendDao(m,
												GlobalUserInfo.USERID);
									}
									if (!m.dao.isFriendExist(friend.id,
											"attention")) {
										m.dao.insertFriend(friend,
												"attention");
									}
									// Only FOLLOWME and OTHER rows can send the request; both
									// become EACHFOLLOW here.
									friend.status = "EACHFOLLOW";
									m.adapter.notifyDataSetChanged();
									break;
								}
							}
						} else {
							WtToast.show(m, "添加关注失败");
						}
						break;
					case 14:
						// 关注 服务器错误
						WtToast.show(m, "添加关注失败");
						break;
					default:
						break;
					}
				} catch (Exception e) {
					// Any exception from parsing or from the list updates is only logged, so a bad
					// reply leaves the screen unchanged apart from the hidden progress bar.
					Log.e("tag", e.toString());
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//表示 在 HomePageActivity 关注 了对方，刷新适配
		if (resultCode == 2001 && data != null) {
			String id = data.getStringExtra("id");
			for (Iterator i = friends.iterator(); i.hasNext();) {
				Friend friend = (Friend) i.next();
				// There is no break, so every row with that id is updated and the adapter is
				// notified once for each match.
				if(friend.id.equals(id)){
					//关注 状态 为 我 的关注
					if ("MYFOLLOW".equals(data.getStringExtra("status"))) {
						friend.status = "EACHFOLLOW";
					} else {
						friend.status = "FOLLOWME";
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
