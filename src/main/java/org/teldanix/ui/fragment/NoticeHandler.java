package org.teldanix.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.MessageDetail;
import org.teldanix.bean.MessageInfo;
import org.teldanix.ui.adapter.MessageListAdapter;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;

/** 通知公告页的Handler */
class NoticeHandler extends Handler {

	/**
	 * A weak reference lets the fragment be collected while messages are still queued; a message
	 * that arrives after that is dropped.
	 */
	private final WeakReference mActivity;

	NoticeHandler(NoticeListFragment activity) {
		mActivity = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		// The fragment may already be gone when a message is handled; nothing runs in that case.
		NoticeListFragment activity = (NoticeListFragment) mActivity.get();
		if (activity != null) {
			super.handleMessage(msg);
			int what = msg.what;
			// Any failure while handling a message, such as a cast of msg.obj or an adapter not
			// yet set, is logged and swallowed so the looper keeps running.
			try {
				switch (what) {
					// Code 4 ends the loading state and falls back to messages cached in the
					// database under type "0".
					case 4 :
						activity.bar.setVisibility(View.GONE);
						activity.pullListView.onRefreshComplete();

						WtToast.show(activity.getActivity(), "\u5f53\u524d\u7f51\u7edc\u4e0d\u7ed9\u529b\u54e6");
						if (activity.dao != null) {
							activity.infos = activity.dao.getAllMessageByType("0");
							if (activity.adapter == null) {
								activity.adapter = new MessageListAdapter(activity.getActivity(), activity.infos, "\u901a\u77e5\u516c\u544a");
								activity.listView.setAdapter(activity.adapter);
							} else {
								activity.adapter.update(activity.infos);
							}
						}
						break;
					// Code 5 carries a MessageDetail; the first item with the same id gets its
					// content and is marked read.
					case 5 :
						// 更新对应消息的内容和已读状态
						MessageDetail detail = (MessageDetail) msg.obj;
						// Preloaded items take priority over fetched ones, matching what the
						// adapter displays.
						if (activity.infoCurrent != null && activity.infoCurrent.message != null) {
							for (Object item : activity.infoCurrent.message) {
								MessageInfo info = (MessageInfo) item;
								if (detail.getMsgId().equals(info.id)) {
									info.content = detail.getMsgContent();
									info.isRead = true;
									activity.adapter.notifyDataSetChanged();
									break;
								}
							}
						} else {
							if (activity.infos != null) {
								for (Object item : activity.infos) {
									MessageInfo info = (MessageInfo) item;
									if (detail.getMsgId().equals(info.id)) {
										info.content = detail.getMsgContent();
										info.isRead = true;
										activity.adapter.notifyDataSetChanged();
										break;
									}
								}
							}
						}
						break;
					// Code 8 carries an id; if the database says that message is unread, the
					// matching list item is flagged unread again.
					case 8 : {
						String id = (String) msg.obj;
						if (activity.dao != null) {
							// When the id check fails the message counts as read, so the list is
							// left unchanged.
							boolean isRead = StringUtils.isNotBlank(id) ? activity.dao.isMessageRead(id) : true;
							if (!isRead) {
								if (activity.infoCurrent != null && activity.infoCurrent.message != null) {
									for (Object item : activity.infoCurrent.message) {
										MessageInfo info = (MessageInfo) item;
										if (id.equals(info.id)) {
											info.isRead = false;
											activity.adapter.notifyDataSetChanged();
											break;
										}
									}
								} else {
									if (activity.infos != null) {
										for (Object item : activity.infos) {
											MessageInfo info = (MessageInfo) item;
											if (id.equals(info.id)) {
												info.isRead = false;
												activity.adapter.notifyDataSetChanged();
												break;
											}
										}
									}
								}
							}
						}
					}
						break;
				}
			} catch (Exception e) {
				WtLog.i("NoticeListFragment", "exception:" + e.toString());
			}
		}
	}

}
