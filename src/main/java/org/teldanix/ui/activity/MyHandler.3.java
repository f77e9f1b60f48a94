package org.teldanix.ui.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;

@SuppressLint("HandlerLeak")
class MyHandler extends Handler {
	private WeakReference mActivity;

	MyHandler(FindFriendActivity activity) {
		mActivity = new WeakReference(activity);
	}

	/**
	 * Holding the activity weakly lets it be collected while a worker thread still posts messages.
	 * Messages that arrive after that are dropped.
	 */
	public void handleMessage(Message msg) {
		FindFriendActivity parent = (FindFriendActivity) mActivity.get();
		if (parent == null) {
			return;
		}
		super.handleMessage(msg);
		try {
			switch (msg.what) {
			case 11:
				parent.showSoftInput();
				break;
			case 0:
				parent.list.onRefreshComplete();
				parent.bar.setVisibility(View.GONE);
				if (parent.friends != null) {
					parent.setAdapter();
				}
				break;
			case 2:
				parent.list.onRefreshComplete();
				parent.bar.setVisibility(View.GONE);
				WtToast.show(parent, "推荐好友为空");
				break;
			case 4:
				parent.list.onRefreshComplete();
				parent.bar.setVisibility(View.GONE);
				WtLog.e("FindFriendActivity", msg.obj.toString());
				if(parent.dao != null){
					// On failure (4), the list falls back to cached recommendations from the dao.
					// This replaces the friends reference, so an adapter that was already built
					// keeps showing the old list.
					parent.friends = parent.dao.getFriends("recommend");
					parent.setAdapter();
				}
				break;
			case 8:
				parent.listFind.onRefreshComplete();
				parent.bar.setVisibility(View.GONE);
				if (parent.findFriends != null) {
					parent.setFindAdapter();
				}
				break;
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
