/*
 * Shows one user's home page: avatar, nickname, follow button and a pull-to-refresh list of that
 * user's posts. onCreate wires the views, creates per-login DAOs and starts refresh, which fetches
 * on a background thread in getDynamics and posts the reply to the static handler. MyHandler
 * parses the reply into the shared dynamics list, caches the JSON in HomepageDao and calls
 * setAdapter to redraw. Follow, unfollow and delete run FindFriend calls on other threads, and the
 * handler acts on their results by message code.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.Dynamic;
import org.teldanix.bean.HomePage;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.DynamicDao;
import org.teldanix.db.FriendDao;
import org.teldanix.db.HomepageDao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import org.teldanix.ui.fragment.FriendDongtaiFragment;
import org.teldanix.utils.FindFriend;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtLog;
import android.os.Message;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import org.teldanix.bean.Friend;
import org.teldanix.utils.WtToast;

public class HomePageActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "HomePageActivity";
	private ListView lv;
	String userId;
	/**
	 * Reassigned to a new MyHandler on each onCreate; background fetches post here keyed by
	 * msg.what, and FindFriend is built with this handler.
	 */
	public static Handler handler;
	PullToRefreshListView lv_dt;
	HomePage page;
	/**
	 * Backing list shared with MyListAdapter and MyHandler; parseDynamic appends to it, and
	 * page.selfDynamics points at this same object.
	 */
	ArrayList<Dynamic> dynamics = new ArrayList<Dynamic>();
	private android.widget.ImageView iv_qx;
	private android.widget.TextView tv_qx;
	private android.widget.ImageView iv_none;
	private android.widget.TextView tv_none;
	private android.widget.TextView tv_write;
	private android.widget.LinearLayout ll_none;
	private android.widget.LinearLayout ll_qx;
	private android.widget.TextView title;
	/**
	 * Time of the last post in dynamics, set by setAdapter; sent as the time parameter so nextPage
	 * asks for the posts after it, and reset to empty for a fresh first page.
	 */
	String refTime = "";
	private int moreSize = 20;
	ImageView photoView;
	private boolean flagRefresh = true;
	private ImageButton back;
	private int height = 0;
	FindFriend fr;
	ProgressBar bar;
	DynamicDao dyDao;
	private android.widget.TextView tv_home;
	boolean isAttntion;
	String nick;
	FriendDao friendDao;
	FindFriend friendUtil;
	private boolean isSelf = false;
	HomepageDao dao;
	String pick;
	/**
	 * Cleared when the avatar image load fails or is cancelled; the avatar click opens the image
	 * viewer only while this stays true.
	 */
	boolean sucess = true;
	private BroadcastReceiver receiver;

	/**
	 * Lazily builds friendUtil with the handler, then follows userId off the main thread; the
	 * handler's cases 10 and 14 deal with follow outcomes.
	 */
	private void addAttention() {
		if (friendUtil == null) {
			friendUtil = new FindFriend(this, handler);
		}
		new Thread() {
			public void run() {
				friendUtil.attentionFriend(userId);
			};
		}.start();
	}

	/**
	 * Shares friendUtil with addAttention and unfollows userId off the main thread; the handler's
	 * cases 11 and 15 deal with unfollow outcomes.
	 */
	private void cancleAttention() {
		if (friendUtil == null) {
			friendUtil = new FindFriend(this, handler);
		}
		new Thread() {
			public void run() {
				friendUtil.cancelAttention(userId);
			};
		}.start();
	}

	/**
	 * Uses its own FindFriend instance, fr, separate from friendUtil; the handler's cases 17 and
	 * 18 report delete failure and success.
	 */
	private void delDynamic(final String studentId, final String dynamicId,
			final String type, final boolean isComment) {
		if (fr == null) {
			fr = new FindFriend(this, handler);
		}
		new Thread() {
			public void run() {
				fr.delDynamic(studentId, dynamicId, type, isComment);
			};
		}.run();
	}

	/**
	 * Builds the feed URL from the logged-in user's credentials, the time cursor and friendId,
	 * then fetches it synchronously, so callers must run it off the main thread as refresh and
	 * nextPage do.
	 */
	final void getDynamics(final String friendId, final int moreSize,
			final String csTime, final String method, final ArrayList dynamic) {
		StringBuilder builder = new StringBuilder();
		builder.append(GlobalURL.GET_SELFDYNAMIC_URL).append("loginID=").append(GlobalUserInfo.USERID)
				.append("&siteCode=").append(GlobalUserInfo.USERSITECODE)
				.append("&loginToken=").append(GlobalUserInfo.USERTOKEN)
				.append("&time=").append(csTime).append("&pageSize=")
				.append("10").append("&friendID=").append(friendId);
		// Encodes spaces across the whole URL, since a time cursor containing a space would
		// otherwise break the request.
		String urlStr = builder.toString().replaceAll(" ", "%20");
		try {
			String str = SendData.get(urlStr);
			// arg1 of message 0 tells the handler whether to clear the list before parsing; only a
			// refresh (method "1") with a non-blank, non-"[]" reply and posts already shown sets
			// it. Example: a refresh with 5 posts loaded and a non-empty reply gives arg1 = 1, so
			// the 5 are replaced; a page load (method "0") always gives 0 and appends.
			boolean clear = false;
			if (StringUtils.isNotBlank(str) && !"[]".equals(str)) {
				if ("1".equals(method)&&dynamic.size()>0) {// 刷新时候如果没有新的动态，则不清空之前list的动态
					clear = true;
				}
			}
			handler.obtainMessage(0, clear ? 1 : 0, 0, str).sendToTarget();
		} catch (ConnectTimeoutException e) {
			// Every failure ends as message 4 carrying toast text; the handler then rebuilds the
			// list from the cached JSON for this user.
			e.printStackTrace();
			handler.obtainMessage(4, "请求超时，请稍后重试").sendToTarget();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			handler.obtainMessage(4, "请求超时，请稍后重试").sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(4, "请求失败，请稍后重试").sendToTarget();
		}
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		lv_dt = (PullToRefreshListView) findViewById(R.id.list);
		this.bar = (ProgressBar) findViewById(R.id.bar);
		this.tv_home = (TextView) findViewById(R.id.tv_home);
		this.ll_qx = (LinearLayout) findViewById(R.id.ll_qx);
		ll_qx.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_data)).setOnClickListener(this);
		// 关注信息
		this.iv_qx = (ImageView) findViewById(R.id.iv_qx);
		this.tv_qx = (TextView) findViewById(R.id.tv_qx);
		this.photoView = (ImageView) findViewById(R.id.iv_head);
		this.tv_none = (TextView) findViewById(R.id.tv_none);
		tv_none.setText("暂无动态");
		this.ll_none = (LinearLayout) findViewById(R.id.ll_none);
		this.tv_write = (TextView) findViewById(R.id.tv_write);
		tv_write.setOnClickListener(this);
		this.iv_none = (ImageView) findViewById(R.id.iv_none);
	}

	// 如果此动态已经在adapter中则返回true，如果不存在 则false
	private boolean isDynamicExist(String id) {
		// Linear scan by id over the loaded posts; an empty list yields false.
		boolean flag = false;
		for (Dynamic d : dynamics) {
			if (id.equals(d.id)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Loads the posts after refTime and appends them, since method "0" never makes getDynamics
	 * request a clear.
	 */
	final void nextPage(final String refTime, final String userId) {
		new Thread() {
			public void run() {
				getDynamics(userId, GlobalURL.smMoreSize, refTime,
						"0", dynamics);
			};
		}.start();
	}

	/**
	 * Fills page's header fields and appends one Dynamic per element of list without clearing, so
	 * callers clear first when replacing. getString throws JSONException when a required key is
	 * missing, leaving any posts parsed before it in the list.
	 */
	final void parseDynamic(final String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		if(page == null){
			page = new HomePage();
		}
		page.userId = obj.getString("loginID");
		page.userPic = obj.getString("userPic");
		page.nick = obj.getString("name");
		page.attentionStatus = obj.getString("status");
		JSONArray array = obj.getJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			JSONObject temp = array.getJSONObject(i);
			String id = temp.getString("dynamicID");
			Dynamic d = new Dynamic();
			d.id = id;
			d.content = temp.getString("content");
			d.time = temp.getString("publishDate");
			// imgArray and toFriends are optional; posts without them keep the Dynamic defaults.
			if (temp.has("imgArray")) {
				JSONArray arr = temp.getJSONArray("imgArray");
				d.imgArray = arr.toString();
				d.initImageArray(arr);
			}
			JSONArray toFriend = temp.optJSONArray("toFriends");
			if (toFriend != null && toFriend.length() > 0) {
				d.toFriends = toFriend.toString();
				d.initAtFriend(toFriend);
			}
			dynamics.add(d);
			// Assigned inside the loop, so an empty list leaves selfDynamics as it was.
			page.selfDynamics = dynamics;
		}
	}

	/**
	 * Fetches the first page with method "1", which lets getDynamics ask the handler to replace
	 * the current list.
	 */
	final void refresh(final String refTime, final String userId) {
		new Thread() {
			public void run() {
				getDynamics(userId, GlobalURL.larMoreSize, refTime,
						"1", dynamics);
			};
		}.start();
	}

	// 注册广播
	private void regiestBroadcast() {
		// Listens for "com.jalnorio.headphoto" so a changed avatar is shown at once; unregistered in
		// onDestroy.
		receiver = new MyBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalnorio.headphoto");
		registerReceiver(receiver, filter);
	}

	private MyListAdapter adapter;

	 /**
	  * Redraws everything from page and dynamics, so it must run on the main thread after page is
	  * set; it first moves refTime to the last post's time for the next page load.
	  */
	 final void setAdapter() {
		if (dynamics.size() > 0) {
			refTime = dynamics.get(dynamics.size() - 1).time;
		}
		// The adapter reads dynamics directly, so later calls only need to notify it.
		if (adapter == null) {
			adapter = new MyListAdapter(this, this);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		ImageLoader.getInstance().displayImage(page.userPic, photoView);
		tv_home.setText(page.nick + "的主页");
		// MYFOLLOW and EACHFOLLOW show the grey unfollow state, FOLLOWME and OTHER the white
		// follow state; any other status leaves the button as it was.
		if ("MYFOLLOW".equals(page.attentionStatus)
				|| "EACHFOLLOW".equals(page.attentionStatus)) { // 或者是互相关注
			isAttntion = true;
			ll_qx.setVisibility(View.VISIBLE);
			ll_qx.setBackgroundResource(R.drawable.concern_state_bg1);
			iv_qx.setImageResource(R.drawable.concern_state_clickico1);
			tv_qx.setTextColor(0xff929292);
			tv_qx.setText("取消关注");
		} else if ("FOLLOWME".equals(page.attentionStatus)
				|| "OTHER".equals(page.attentionStatus)) { // 是否是被关注，或者是陌生人关系
			isAttntion = false;
			ll_qx.setVisibility(View.VISIBLE);
			ll_qx.setBackgroundResource(R.drawable.concern_state_bg2);
			iv_qx.setImageResource(R.drawable.concern_state_clickico2);
			tv_qx.setTextColor(0xffffffff);
			tv_qx.setText("关注");
		}
		// On the user's own page the follow button is hidden, and isSelf switches the empty view
		// to the variant with the write prompt.
		if (userId.equals(GlobalUserInfo.USERID)) {
			ll_qx.setVisibility(View.GONE);
			isSelf = true;
		}

		if (dynamics.size() > 0) {
			ll_none.setVisibility(View.GONE);
		} else {
			ll_none.setVisibility(View.VISIBLE);
			if (isSelf) {
				tv_write.setVisibility(View.VISIBLE);
				iv_none.setImageResource(R.drawable.write_wenzi2);
			} else {
				tv_write.setVisibility(View.GONE);
				iv_none.setImageResource(R.drawable.write_wenzi1);
			}
		}
		
	}

	/**
	 * Returns result code 2001 with the user id and follow state so the calling screen can update;
	 * status is reduced to MYFOLLOW or OTHER, so EACHFOLLOW comes back as MYFOLLOW.
	 */
	public void myfinish() {
		Intent intent = new Intent();
		intent.putExtra("id", userId);
		intent.putExtra("isAttntion", isAttntion);
		intent.putExtra("status", isAttntion ? "MYFOLLOW"
				: "OTHER");
		setResult(2001, intent);
		finish();
		overridePendingTransition(R.anim.rotatein, R.anim.rotateout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 12 is the post-writing screen started from tv_write; the new post is put first
		// so it shows at the top.
		if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
			Dynamic d = (Dynamic) data.getExtras().getSerializable("dy");
			dynamics.add(0, d);
			if (adapter == null) {

			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			myfinish();
			break;

		case R.id.tv_write:
			Intent intent = new Intent(HomePageActivity.this,
					SendDynamicActivity.class);
			intent.putExtra("requestCode", 12);
			startActivityForResult(intent, 12);
			break;
		case R.id.ll_qx:
			// page stays null until the first reply or cache load, so taps before then do nothing.
			if (page == null)
				return;
			if ("MYFOLLOW".equals(page.attentionStatus)
					|| "EACHFOLLOW".equals(page.attentionStatus)) {
				cancleAttention();
			} else if ("FOLLOWME".equals(page.attentionStatus)
					|| "OTHER".equals(page.attentionStatus)) {
				addAttention();
			}
			break;
		case R.id.ll_data:
			// The profile screen gets isSelf true when the status is "3" or userId matches
			// GloableParameters.login.id; with no page yet it gets false.
			boolean b = page == null ? false : "3"
					.equals(page.attentionStatus)
					|| userId.equals(GloableParameters.login.id) ? true : false;
			Intent jumpIntent = new Intent(HomePageActivity.this,
					PersonInfoActivity.class);
			jumpIntent.putExtra("userId", userId);
			jumpIntent.putExtra("isSelf", b);
			startActivity(jumpIntent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_homepage);
		super.onCreate(savedInstanceState);

		// Created before anything that may post to it, including the first refresh below.
		handler = new MyHandler(this);
		FriendDongtaiFragment.canShow = true;
		initView();
		// Each DAO is scoped to the logged-in user id; with a blank USERID they stay null and the
		// handler skips caching.
		if (StringUtils.isNotBlank(GlobalUserInfo.USERID)
				&& (dao == null || !GlobalUserInfo.USERID.equals(dao.getName()))) {
			dao = new HomepageDao(this, GlobalUserInfo.USERID);
		}
		if (StringUtils.isNotBlank(GlobalUserInfo.USERID)
				&& (dyDao == null || !GlobalUserInfo.USERID.equals(dyDao
						.getName()))) {
			dyDao = new DynamicDao(this, GlobalUserInfo.USERID);
		}
		if (StringUtils.isNotBlank(GlobalUserInfo.USERID)
				&& (friendDao == null || !GlobalUserInfo.USERID.equals(friendDao
						.getName()))) {
			friendDao = new FriendDao(this, GlobalUserInfo.USERID);
		}
		bar.setVisibility(View.VISIBLE);
		userId = getIntent().getStringExtra("userId");
		nick = getIntent().getStringExtra("nick");
		pick = getIntent().getStringExtra("pic");
		ImageLoader.getInstance().displayImage(pick, photoView,new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				sucess = false;
				
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				sucess = false;
				
			}
		});
		photoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (sucess) {
					Intent intent  = new Intent(HomePageActivity.this,
							ImagePagerActivity.class);
					String[] images = new String[] { pick };
					intent.putExtra("isLocal", false);
					intent.putExtra("images", images);
					intent.putExtra("scaleImages", images);
					intent.putExtra("image_index", 0);
					startActivity(intent);
				}
			}
		});
		tv_home.setText(nick + "的主页");
		lv_dt.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Clearing the cursor makes the pull-down fetch the newest page.
				refTime = "";
				refresh(refTime, userId);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				nextPage(refTime, userId);
			}
		});
		lv = (ListView) lv_dt.getRefreshableView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// The position is shifted down by one before indexing dynamics, so list position 1
				// opens the first post.
				Dynamic dynamic = dynamics.get(position - 1);
				Intent intent = new Intent(HomePageActivity.this, DynamicDetailActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("dynamicId", dynamic.id);
				WtLog.d(TAG, dynamic.id);
				startActivity(intent);
			}
		});
		// Initial load with an empty cursor; the progress bar shown above stays until the
		// handler's case 0 or 4 hides it.
		refresh(refTime, userId);
		regiestBroadcast();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// receiver is set by regiestBroadcast at the end of onCreate; the null check covers a
		// destroy before that point.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through myfinish so the follow state is returned to the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			myfinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HomePageActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HomePageActivity");
		MobclickAgent.onResume(this);
	}

	static class MyHandler extends Handler {
		/**
		 * Weak reference so pending messages don't keep a destroyed activity alive; messages
		 * arriving after it is collected are dropped.
		 */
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
			// Runs for every message, so the pull-to-refresh indicator stops whatever the outcome.
			activity.lv_dt.onRefreshComplete();
			try {
				switch (msg.what) {
				// Network failure: shows the text, then rebuilds the list from the cached JSON;
				// setAdapter sits in finally so the screen redraws even when parsing throws, and
				// the exception then reaches the outer catch.
				case 4:
					activity.bar.setVisibility(View.GONE);
					WtToast.show(activity, msg.obj.toString());
					if (activity.dao != null) {
						String json = activity.dao.getHome(activity.userId);
						activity.dynamics.clear();
						try {
							activity.parseDynamic(json);
						} finally {
							activity.setAdapter();
						}
					}
					break;
				// Fresh reply: clears first when arg1 is 1, and on success parses and then inserts
				// or updates the JSON in HomepageDao for later fallback.
				case 0:
					activity.bar.setVisibility(View.GONE);
					String json = (String) msg.obj;
					JSONObject obj = new JSONObject(json);
					if (msg.arg1 == 1) {
						activity.dynamics.clear();
					}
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
						// For a reply without success, a page built from the intent extras lets
						// setAdapter still draw the header; it is made only when nothing was
						// loaded before.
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
					// Removes the first post with the deleted id; the break right after remove
					// ends iteration before the iterator would see the changed list.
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
				// Follow result: on success adds the user to the local attention list if absent
				// and sets status to MYFOLLOW before redrawing.
				case 10:
					String jsonstr = (String) msg.obj;
					JSONObject jobj = new JSONObject(jsonstr);
					boolean boo = jobj.optBoolean("success");
					if (boo) {
						activity.isAttntion = true;
						WtToast.show(activity, "添加关注成功");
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
				// Unfollow result: on success drops the user from the local attention list and
				// sets status to OTHER before redrawing.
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
				// Any JSON or cast failure ends that message's handling and is only logged, so a
				// malformed reply stops partway.
				e.printStackTrace();
			}
		}
	}
}
