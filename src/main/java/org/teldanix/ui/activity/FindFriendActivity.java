/*
 * Shows a pull-to-refresh list of recommended users and a second list of name-search results,
 * swapping which one is visible when a search is submitted. Each load runs on a new thread through
 * a shared FindFriend, which is built with this activity's handler. MyHandler completes the
 * refresh, hides the progress bar and updates the matching adapter for message codes 0, 2 and 4
 * (recommended list) or 7 and 8 (search list). Follow changes returned from the opened home page
 * are written back into both lists.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.Friend;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.FriendDao;
import org.teldanix.ui.adapter.FriendAdapter;
import org.teldanix.utils.DensityUtil;
import org.teldanix.utils.FindFriend;
import org.teldanix.utils.WtToast;
import android.annotation.SuppressLint;
import android.os.Message;
import java.lang.ref.WeakReference;
import org.teldanix.utils.WtLog;

public class FindFriendActivity extends Activity implements OnClickListener{
	private static final String TAG = "FindFriendActivity";
	private TextView title;
	PullToRefreshListView listFind;
	PullToRefreshListView list;
	ListView lvTuijian;
	ListView lvFind;
	ProgressBar bar;
	EditText et_search;
	FriendDao dao;
	private BaseAdapter adapter;
	private BaseAdapter findAdapter;
	FindFriend findFriend;
	/**
	 * Adapters hold these list instances, so they are changed in place rather than replaced.
	 */
	ArrayList<Friend> friends = new ArrayList<Friend>();
	ArrayList<Friend> findFriends = new ArrayList<Friend>();
	/**
	 * Page size for both the recommended load and the first search load.
	 */
	int moreSize = 15;
	/**
	 * Set to findFriends.size() - 1 by setFindAdapter; for example, 20 results give 19. A value of
	 * 0 means no search results have arrived yet.
	 */
	int startIndex = 0;
	/**
	 * Last submitted search text; the pull handlers do nothing while it is blank.
	 */
	String findUserName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_find_friend2);
	    handler = new MyHandler(this);
	    // A dao is created only for a non-blank user id, and only when none exists or the current
	    // one belongs to another user.
	    if(StringUtils.isNotBlank(GlobalUserInfo.USERID) && (dao == null || !GlobalUserInfo.USERID.equals(dao.getName()))){
			dao = new FriendDao(this, GlobalUserInfo.USERID);
		}
	    initView();
		list.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				refresh();
			}
		});
		// Pulling down reloads the current search, and pulling up loads the next page.
		listFind.setOnRefreshListener(new OnRefreshListener2() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				if(StringUtils.isNotBlank(findUserName)){
					refFind(findUserName);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if(StringUtils.isNotBlank(findUserName)){
					nextPage(findUserName);
				}
			}
		});
		lvTuijian = list.getRefreshableView();
		lvFind = listFind.getRefreshableView();
		// The search list starts hidden and is shown only after a keyword is submitted in
		// showSearchDialog.
		lvFind.setVisibility(View.GONE);
		listFind.setVisibility(View.GONE);
		lvTuijian.setOnItemClickListener(onitemClick);
		lvFind.setOnItemClickListener(onitemClick);
		// The bar stays visible until a handler message from the first refresh hides it.
		bar.setVisibility(View.VISIBLE);
		refresh();
	}
	
	/**
	 * List positions are offset by one from list indexes, so position 1 maps to index 0. The row's
	 * id, nick and pic are passed to HomePageActivity, and the result returns through
	 * onActivityResult.
	 */
	AdapterView.OnItemClickListener onitemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View v, int pos, long id) {
			Friend friend = null;
			if(parent.equals(lvTuijian)){
				friend = friends.get(pos-1);
			}else if(parent.equals(lvFind)){
				friend = findFriends.get(pos-1);
			}
			Intent intent = new Intent(FindFriendActivity.this, HomePageActivity.class);
			intent.putExtra("userId", friend.id);
			intent.putExtra("nick", friend.userName);
			intent.putExtra("pic", friend.userPic);
			startActivityForResult(intent,1001);
		}
	};

	private void initView() {
		((ImageButton) findViewById(R.id.back)).setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("找同学");
		((ImageView) findViewById(R.id.iv_search)).setOnClickListener(this);
        list = (PullToRefreshListView) findViewById(R.id.list);
        listFind = (PullToRefreshListView) findViewById(R.id.listFind);
        bar = (ProgressBar) findViewById(R.id.bar);
	}
	
	/**
	 * Requests the next moreSize rows starting at startIndex and appends them to findFriends.
	 * findFriend is only created by refFind or refresh.
	 */
	final void nextPage(final String userName){
		new Thread(){
			public void run() {
				findFriend.findFriend(startIndex, moreSize, userName, findFriends);
			};
		}.start();
	}
	
	/**
	 * Reloads the search from offset 0, sized so the rows already loaded are fetched again.
	 */
	final void refFind(final String userName) {
		if(findFriend == null){
			findFriend = new FindFriend(this, handler);
		}
		
		new Thread(){
			public void run() {
				int count;
				// On the first load, 15 rows are requested; if 20 are already loaded, all 20 are
				// requested again.
				if(startIndex == 0){
					count = moreSize;
				}else{
					count = findFriends.size();
				}
				findFriend.findFriend(0, count, userName, findFriends);
			};
		}.start();
	}
	
	/**
	 * Loads moreSize recommended users into friends on a background thread.
	 */
	final void refresh(){
		if(findFriend == null){
			findFriend = new FindFriend(this, handler);
		}
		
		new Thread(){
			public void run() {
				findFriend.getRecommendFriends(moreSize, friends);
			};
		}.start();
	}

	private Handler handler;
	/**
	 * The adapter is created on first use and only notified afterwards, because it keeps the same
	 * friends list.
	 */
	final void setAdapter() {
		if(adapter == null){
			adapter = new FriendAdapter(this,friends);
			lvTuijian.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	final void setFindAdapter() {
		if(findAdapter == null){
			findAdapter = new FriendAdapter(this,findFriends);
			lvFind.setAdapter(findAdapter);
		}else{
			findAdapter.notifyDataSetChanged();
		}
		// An empty result leaves startIndex unchanged.
		if(findFriends.size()>0)
			startIndex = findFriends.size()-1;
	}

	/**
	 * A top-aligned dialog, 48dp high and full screen width, takes the search keyword.
	 */
	private void showSearchDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.search_dialog, null);
		dialog.setContentView(view);
		et_search = (EditText) view.findViewById(R.id.et_search);
		et_search.requestFocus();
		TextView tv_search = (TextView) view.findViewById(R.id.tv_search);
		tv_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed, so input of only spaces counts as blank and shows a toast.
				String keyWorld = et_search.getText().toString().trim();
				
				if(StringUtils.isBlank(keyWorld)){
					WtToast.show(FindFriendActivity.this, "输入的姓名不能为空");
				}else{
					findUserName = keyWorld;
					// Switches from the recommended list to the search list before the search
					// starts, with the bar visible until message 7 or 8 arrives.
					bar.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
					lvTuijian.setVisibility(View.GONE);
					listFind.setVisibility(View.VISIBLE);
					lvFind.setVisibility(View.VISIBLE);
					refFind(keyWorld);
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
		
		Window win = dialog.getWindow();
		win.setGravity(Gravity.TOP);
		WindowManager.LayoutParams params = win.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		params.height = DensityUtil.dip2px(this, 48);
		params.width = 1 * dm.widthPixels;
		params.alpha = 1.0f;
		win.setAttributes(params);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// Message 11 toggles the soft keyboard after 100 ms, once the dialog has been shown.
		handler.sendEmptyMessageDelayed(11, 100);
	}

	final void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2001 carries the user id and whether that user is now followed ("MYFOLLOW")
		// or not.
		if(resultCode == 2001 && data != null){
			String userId = data.getStringExtra("id");
			// In the recommended list, the status is simply replaced with MYFOLLOW or OTHER.
			for(Friend friend:friends){
				if(friend.id.equals(userId)) {
					if("MYFOLLOW".equals(data.getStringExtra("status"))) {
						friend.status = "MYFOLLOW";
					}else {
						friend.status = "OTHER";
					}
					adapter.notifyDataSetChanged();
				}
			}
			// In the search list, the existing relation is kept. Following turns OTHER into
			// MYFOLLOW and FOLLOWME into EACHFOLLOW, and unfollowing reverses these.
			for(Friend friend:findFriends){
				if(friend.id.equals(userId)) {
					if("MYFOLLOW".equals(data.getStringExtra("status"))) {
						if("OTHER".equals(friend.status)) {
							friend.status = "MYFOLLOW";
						}else if("FOLLOWME".equals(friend.status)) {
							friend.status = "EACHFOLLOW";
						}
					}else {
						if("MYFOLLOW".equals(friend.status)) {
							friend.status = "OTHER";
						}else if("EACHFOLLOW".equals(friend.status)) {
							friend.status = "FOLLOWME";
						}
					}
					findAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
	    // The back button and the search icon are the only two click sources wired to this
	    // listener.
	    switch (v.getId()) {
		case R.id.back:
			super.onBackPressed();
			break;
		case R.id.iv_search:
			showSearchDialog();
			break;
		}
		
	}

	/**
	 * Ends the analytics page timing begun in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindFriendActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Restores the login state when it is missing, then starts analytics page timing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(GloableParameters.login == null){
			GloableParameters.initLogin(this);
		}
		MobclickAgent.onPageStart("FindFriendActivity");
		MobclickAgent.onResume(this);
	}

	@SuppressLint("HandlerLeak")
	static class MyHandler extends Handler {
		private WeakReference mActivity;

		MyHandler(FindFriendActivity activity) {
			mActivity = new WeakReference(activity);
		}

		public void handleMessage(Message msg) {
			FindFriendActivity parent = (FindFriendActivity) mActivity.get();
			if (parent == null) {
				return;
			}
			super.handleMessage(msg);
			// Any exception thrown while handling a message is printed and swallowed, so the
			// message loop continues.
			try {
				switch (msg.what) {
				case 11:
					parent.showSoftInput();
					break;
				// Code 0 ends the recommended refresh and shows the loaded friends.
				case 0:
					parent.list.onRefreshComplete();
					parent.bar.setVisibility(View.GONE);
					if (parent.friends != null) {
						parent.setAdapter();
					}
					break;
				// Code 2 ends the recommended refresh and reports an empty recommendation list.
				case 2:
					parent.list.onRefreshComplete();
					parent.bar.setVisibility(View.GONE);
					WtToast.show(parent, "推荐好友为空");
					break;
				// Code 4 logs msg.obj, which must be non-null here; otherwise the catch below ends
				// the case before the fallback runs.
				case 4:
					parent.list.onRefreshComplete();
					parent.bar.setVisibility(View.GONE);
					WtLog.e("FindFriendActivity", msg.obj.toString());
					if(parent.dao != null){
						// On failure (4), the list falls back to cached recommendations from the dao.
						// The cached rows are copied into the existing friends list, so an adapter
						// that was already built shows them too.
						ArrayList<Friend> cached = parent.dao.getFriends("recommend");
						parent.friends.clear();
						parent.friends.addAll(cached);
						parent.setAdapter();
					}
					break;
				// Code 8 ends the search refresh and shows the results, which also moves
				// startIndex.
				case 8:
					parent.listFind.onRefreshComplete();
					parent.bar.setVisibility(View.GONE);
					if (parent.findFriends != null) {
						parent.setFindAdapter();
					}
					break;
				// Code 7 ends the search refresh and reports that nothing was found.
				case 7:
					parent.listFind.onRefreshComplete();
					parent.bar.setVisibility(View.GONE);
					WtToast.show(parent, "搜索的好友为空");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
