package org.teldanix.ui.adapter;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.Friend;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.FriendDao;
import org.teldanix.utils.WtToast;

/**
 * Handles follow results on the thread that created the adapter. Message 14 is a failed request;
 * message 10 carries the JSON reply as a String.
 */
class MyHandler extends Handler {

    private WeakReference mActivity;

    MyHandler(FriendAdapter friendAdapter) {
        mActivity = new WeakReference(friendAdapter);
    }

    @Override
    public void handleMessage(Message msg) {
        FriendAdapter adapter = (FriendAdapter) mActivity.get();
        // If the adapter has been collected, the message is dropped.
        if (adapter != null) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 14:
                    WtToast.show(adapter.context, "添加关注失败");
                    break;
                case 10:
                    String result = (String) msg.obj;
                    // A reply that fails to parse, or has no "success" field, counts as a failure.
                    boolean isSuc = false;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        isSuc = jsonObject.getBoolean("success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isSuc) {
                        WtToast.show(adapter.context, "添加关注成功");
                        for (Object neighbour : adapter.friends) {
                            Friend friend = (Friend) neighbour;
                            // Only the friend whose id was stored at the last tap is updated; the
                            // loop stops at the first match.
                            if (adapter.userId.equals(friend.id)) {
                                if (adapter.dao == null) {
                                    adapter.dao = new FriendDao(adapter.context, GlobalUserInfo.USERID);
                                }
                                // Saved under "attention" only if not already there, so repeated
                                // successes add no duplicates.
                                if (!adapter.dao.isFriendExist(friend.id, "attention")) {
                                    adapter.dao.insertFriend(friend, "attention");
                                }
                                // Following a fan makes the tie mutual (FOLLOWME becomes
                                // EACHFOLLOW); any other state becomes MYFOLLOW.
                                if (friend.status.equals("FOLLOWME")) {
                                    friend.status = "EACHFOLLOW";
                                } else {
                                    friend.status = "MYFOLLOW";
                                }
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    } else {
                        WtToast.show(adapter.context, "添加关注失败");
                    }
                    break;
            }
        }
    }
}
