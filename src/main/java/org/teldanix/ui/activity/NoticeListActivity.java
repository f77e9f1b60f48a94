/*
 * Shows a pull-to-refresh list of notice messages and opens a tapped one in MessageOldActivity.
 * onCreate fills the list from the serialized "noticeList" intent extra when extras exist. When no
 * list arrived, it shows a progress dialog and waits for MyHandler. What 0 installs a loaded
 * MessagesInfo; what 4 closes the dialog and falls back to messages of type "0" read from
 * MessageDao into offLineMessage. The item click listener reads from msg.message when it is set
 * and from offLineMessage otherwise. For unread items it records the read state in the DAO, hides
 * the row's new badge and sends a broadcast before launching the detail screen.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.MessageInfo;
import org.teldanix.bean.MessagesInfo;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.MessageDao;
import org.teldanix.ui.adapter.MessageListAdapter;
import org.teldanix.utils.PromptManager;

public class NoticeListActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "NoticeListActivity";

    PullToRefreshListView lvPull;
    ListView lvNotice;
    MessagesInfo msg;
    MessageListAdapter adapter;

    private Handler handler;
    private TextView tip;
    /**
     * Raw list filled only in the what-4 branch of MyHandler; the click listener casts its entries
     * back to MessageInfo.
     */
    public ArrayList offLineMessage;
    /**
     * Stays null when GlobalUserInfo.USERID is blank, and then read-status writes and offline
     * loading are both skipped.
     */
    MessageDao dao;

    /**
     * Suppresses the warning from casting the Serializable extra to ArrayList<MessageInfo>.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);

        handler = new MyHandler(this);
        if (StringUtils.isNotBlank(GlobalUserInfo.USERID)) {
            // On a fresh activity dao is null, so this builds a DAO for the current user; the name
            // check matters only when the field already holds a DAO opened for another user id.
            if (dao == null
                    || !GlobalUserInfo.USERID.equals(dao.getName())) {
                dao = new MessageDao(this, GlobalUserInfo.USERID);
            }
        }
        lvPull = (PullToRefreshListView) findViewById(R.id.lv_notice);
        ProgressBar bar = (ProgressBar) findViewById(R.id.bar);
        tip = (TextView) findViewById(R.id.text);
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);

        // Pull-to-refresh here only stamps the "last updated" label with the current date and
        // time and ends the refresh; it starts no reload itself.
        lvPull.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Ending the refresh at once resets the pull header; without this call the list
                // would stay in its refreshing state.
                lvPull.onRefreshComplete();

            }
        });

        // The wrapper hosts a plain ListView, and adapters and item listeners are set on that
        // inner view.
        lvNotice = lvPull.getRefreshableView();

        msg = new MessagesInfo();

        if (getIntent().getExtras() != null) {
            msg.message = (ArrayList<MessageInfo>) getIntent().getExtras()
                    .getSerializable("noticeList");
            // This adapter is a local variable, so the adapter field stays unset until setData or
            // the offline branch assigns it.
            MessageListAdapter adapter = new MessageListAdapter(this, msg.message, "通知公告");
            lvNotice.setAdapter(adapter);

        }
        // Null here means there were no extras or no "noticeList" entry; MyHandler closes this
        // dialog on what 0 or 4.
        if (msg.message == null) {
            PromptManager.showProgressDialog(NoticeListActivity.this);
        }
        lvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Positions count a leading header row of the pull-to-refresh list, so index
                // position-1 is read: position 1 selects element 0.
                MessageInfo message = null;

                // msg is assigned in onCreate before this listener exists, so the offline branch
                // is taken whenever no notice list has been loaded into msg.message.
                if(msg!=null && msg.message!=null)
                    message = msg.message.get(position-1);

                else
                    message = (MessageInfo) offLineMessage
                            .get(position-1);
                //判断是否已读。如果未读，将背景图片替换
                if (!message.isRead) {
                    // The flag is set in memory first, so a later tap on the same item takes the
                    // else branch and only opens the detail screen.
                    message.isRead = true;
                    // 数据库更新数据
                    if (dao != null)
                        dao.updateReadStatus(message.id,
                                message.isRead);

                    // Hides the new badge on the tapped row directly instead of rebuilding the
                    // adapter.
                    View newT = view.findViewById(R.id.iv_new);
                    newT.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent("com.jalnorio.whatyschool.news");
                    sendBroadcast(intent);
                    //判断消息类型
                    if (message.content.equals("notify")) {
                        Intent intent1 = new Intent(NoticeListActivity.this,
                                MessageOldActivity.class);
                        intent1.putExtra("msgPush", message.id);
                        intent1.putExtra("msgType", message.typeId);
                        startActivity(intent1);
                    } else {
                        Intent intent1 = new Intent(NoticeListActivity.this,
                                MessageOldActivity.class);
                        intent1.putExtra("title", message.title);
                        intent1.putExtra("date", message.date);
                        intent1.putExtra("author", message.author);
                        intent1.putExtra("content", message.content);
                        intent1.putExtra("msgType", message.typeId);
                        startActivity(intent1);
                    }
                }
                else{
                    // Already-read messages open the same way, with no DAO write, badge change or
                    // broadcast.
                    if (message.content.equals("notify")) {
                        Intent intent1 = new Intent(NoticeListActivity.this,
                                MessageOldActivity.class);
                        intent1.putExtra("msgPush", message.id);
                        intent1.putExtra("msgType", message.typeId);
                        startActivity(intent1);
                    } else {
                        Intent intent1 = new Intent(NoticeListActivity.this,
                                MessageOldActivity.class);
                        intent1.putExtra("title", message.title);
                        intent1.putExtra("date", message.date);
                        intent1.putExtra("author", message.author);
                        intent1.putExtra("content", message.content);
                        intent1.putExtra("msgType", message.typeId);
                        startActivity(intent1);
                    }
                }
            }
        });
    }

    /**
     * Called by MyHandler right after msg is replaced; msg.message must be non-null, and an empty
     * list reveals the tip text instead of setting an adapter.
     */
    final void setData() {
        if (msg.message.size() != 0) {
            lvNotice.setVisibility(View.VISIBLE);
            adapter = new MessageListAdapter(this, msg.message, msg.type);

            lvNotice.setAdapter(adapter);
        } else {
            tip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a what-13 message holding msg, then delegates to the default back handling, which
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {

        Message notReact = Message.obtain();
        notReact.what = 13;
        notReact.obj = msg;
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:

                Message notReact = Message.obtain();
                notReact.what = 13;
                notReact.obj = msg;
                // Calls the superclass back handling directly, so the title-bar back button
                // finishes the screen the same way the system back key does.
                super.onBackPressed();

                break;
            default:
                break;

        }


    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished
     * activity alive; messages that arrive after it is collected are ignored.
     */
    static class MyHandler extends Handler {
        private final WeakReference mActivity;

        MyHandler(NoticeListActivity ac) {
            mActivity = new WeakReference(ac);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            NoticeListActivity activity = (NoticeListActivity) mActivity.get();
            try {
                if (activity != null) {
                    super.handleMessage(msg);

                    switch (msg.what) {

                        // What 0 carries a MessagesInfo in obj. It replaces msg, so later clicks
                        // index the loaded list, and setData then shows that list or the empty
                        // tip.
                        case 0:
                            PromptManager.closeProgressDialog();
                            activity.msg = (MessagesInfo) msg.obj;
                            activity.lvPull.onRefreshComplete();
                            activity.setData();
                            Message notReact = Message.obtain();
                            notReact.what = 13;
                            notReact.obj = activity.msg;

                            break;
                        // What 4 closes the dialog, shows a short toast and loads every stored
                        // message of type "0" for offline reading. While msg.message is null,
                        // clicks index offLineMessage.
                        case 4:
                            PromptManager.closeProgressDialog();
                            activity.lvPull.onRefreshComplete();
                            Toast.makeText(activity, "当前网络不给力哦", Toast.LENGTH_SHORT)
                                    .show();
                            if (activity.dao != null) {

                                /**
                                 * * 离线阅读
                                 */
                                activity.offLineMessage = activity.dao
                                        .getAllMessageByType("0");

                                activity.adapter = new MessageListAdapter(
                                        activity, activity.offLineMessage, "通知公告");
                                activity.lvNotice.setAdapter(activity.adapter);
                            }

                            break;

                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end is recorded before the pause call, the reverse of onResume's start-then-resume
        // order.
        MobclickAgent.onPageEnd("NoticeListActivity");
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NoticeListActivity");
        MobclickAgent.onResume(this);
    }
}
