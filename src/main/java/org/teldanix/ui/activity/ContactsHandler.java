/*
 * Carries the results of the friend loading started by ContactsActivity.refresh onto the thread
 * that owns this handler, where it updates the activity. It holds the activity through a
 * WeakReference, so messages that arrive after the activity has been collected are dropped. For
 * each list it shows, it re-marks friends whose ids are in atFriends, then sorts and binds the
 * list.
 */
package org.teldanix.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import org.teldanix.bean.Friend;

class ContactsHandler extends Handler {
        private WeakReference mActivity;

        ContactsHandler(ContactsActivity activity){
            mActivity = new WeakReference(activity);
        }

        public void handleMessage(Message paramMessage) {
            ContactsActivity activity= (ContactsActivity) mActivity.get();
            if(activity!=null) {
                super.handleMessage(paramMessage);
                try {
                    switch (paramMessage.what) {
                        // Hides the progress bar. Only when friends were loaded does it re-apply
                        // the saved selections, sort and bind; an empty result leaves the list
                        // unbound.
                        case 20:
                            activity.bar.setVisibility(View.GONE);
                            if (activity.friends.size() > 0) {
                                for(Friend frd:activity.atFriends){
                                    int pos=activity.getFrPosition(activity.friends,frd.id);
                                    if (pos != -1) {
                                        activity.friends.get(pos).isAtSelect=true;
                                    }
                                }
                                activity.sortFriends(activity.friends);
                                activity.setAdapter();
                            }
                            break;

                        // Shows the message text, then replaces friends with the locally stored
                        // "attention" list from dao. It re-marks selections and binds the list
                        // only when it is non-empty.
                        case 24:
                            activity.bar.setVisibility(View.GONE);
                            Toast.makeText(activity, paramMessage.obj.toString(), Toast.LENGTH_SHORT).show();
                            activity.friends = activity.dao.getFriends("attention");
                            for(Friend frd:activity.atFriends){
                                int pos=activity.getFrPosition(activity.friends,frd.id);
                                if (pos != -1) {
                                    activity.friends.get(pos).isAtSelect=true;
                                }
                            }
                            // 刷新列表

                            if (activity.friends.size() > 0) {
                                activity.sortFriends(activity.friends);
                                activity.setAdapter();
                            }
                            break;

                        // Starts another load through refresh.
                        case 14:
                            activity.refresh();
                            break;
                    }
                } catch (Exception e) {
                    Log.e("tag", e.toString());
                }
            }

        }
    }
