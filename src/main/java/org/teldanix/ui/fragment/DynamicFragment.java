/*
 * Shows the dynamic message list in a pull-to-refresh list, set up by one of two factories whose
 * Bundle arguments onCreate reads back. onCreateView inflates the layout once and keeps it.
 * onResume then fills the shared list from local messages, and it fetches from the engine only on
 * the first entry when nothing is stored. requestData, item clicks and the delete-all dialog each
 * may change that one list, refresh the adapter, and post the count to
 * MessageListFragment.msgControlHandler. Back either swaps in MessageListFragment, when opened
 * from a notification, or calls the registered OnDynamicBackListener.
 */
package org.teldanix.ui.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.jalnorio.cupzx.R;

import java.util.ArrayList;
import java.util.List;

import org.teldanix.bean.msg.DynamicMsg;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.engine.MsgEngine;
import org.teldanix.framwork.net.bean.CommonResult.ResultCode;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.ui.activity.DynamicDetailActivity;
import org.teldanix.ui.adapter.DynamicAdapter;
import org.teldanix.ui.view.DisplayEmptyView;
import org.teldanix.ui.view.BaseDialog;
import org.teldanix.ui.view.BaseDialog.OnBtClickListner;
import org.teldanix.utils.BeanFactory;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;

/**
 * 动态消息界面。
 */
public class DynamicFragment extends Fragment implements OnClickListener, OnItemClickListener {

    private static final String TAG = "DynamicFragment";

    /**
     * Passed back to MessageListFragment.newInstance when the back button is pressed in the
     * fromNoti case.
     */
    private String type;

    private String title; // 标题名

    /**
     * Sent to the engine by requestData, and falls back to "dynamic" when the arguments have no
     * "msgType" key.
     */
    private String msgType; // 动态消息类型

    private View view;
    private ListView listview;
    /**
     * Shown only for the first-entry load in onResume, and hidden again once requestData gets any
     * response.
     */
    ProgressBar bar;
    DisplayEmptyView ll_empty;

    PullToRefreshListView pullLv;

    ImageView ib_delete;

    private OnDynamicBackListener mListener; // 后退按钮监听函数

    // 标志是否为通知消息前来查看
    private boolean fromNoti = false;

    // 标志是否为第一次进入 true:为第一次
    private boolean isFirst = true;

    DynamicAdapter adapter;

    /**
     * Raw list of DynamicMsg that DynamicAdapter wraps directly, so it is only cleared and
     * refilled in place, never reassigned; a new list object would not reach the adapter.
     */
    ArrayList list = new ArrayList();

    /**
     * Obtained in onCreateView, so onResume and every callback rely on the view having been
     * created first.
     */
    MsgEngine engine;

    /**
     * 设置后退键监听
     *
     * @param listener 监听器
     */
    public void setOnBackListener(OnDynamicBackListener listener) {
        mListener = listener;
    }

    /**
     * 创建DynamicFragment对象
     */
    public static DynamicFragment newInstance(String type, String msgType, ArrayList sysMsgList) {
        // Used when opening from the message list; no title is stored, so title stays null.
        DynamicFragment f = new DynamicFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("msgType", msgType);
        args.putSerializable("sysMsgList", sysMsgList);
        f.setArguments(args);
        WtLog.d("add bzy", "----1");
        return f;
    }

    /**
     * 从通知信息跳转过来的动态
     */
    public static DynamicFragment newInstance(String type, String title, boolean fromNoti) {
        // A true fromNoti makes the back button swap in MessageListFragment instead of calling the
        // listener; msgType takes its default here.
        DynamicFragment f = new DynamicFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("title", title);
        args.putBoolean("fromNoti", fromNoti);
        f.setArguments(args);
        WtLog.d("add bzy", "----2");
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads whichever keys the factory used; keys from the other factory come back null or
        // false, so title is null via the first factory, and msgType is "dynamic" via the second.
        type = getArguments().getString("type");
        title = getArguments().getString("title");
        msgType = getArguments().getString("msgType", "dynamic");
        fromNoti = getArguments().getBoolean("fromNoti");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so widgets and listeners are wired up
        // only once, and the engine is fetched at the same time.
        if (view == null) {
            engine = (MsgEngine) BeanFactory.getImpl(MsgEngine.class);
            view = inflater.inflate(R.layout.fragment_dynamics, null);
            ((TextView) view.findViewById(R.id.tv_title)).setText("动态消息");
            pullLv = (PullToRefreshListView) view.findViewById(R.id.pulllv_dynamic);
            pullLv.setOnRefreshListener(new OnRefreshListener2() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    // 下拉刷新
                    String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);

                    // 更新下拉刷新的标题
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                    // 重新请求数据
                    bar.setVisibility(View.GONE);
                    requestData();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    // 上拉刷新
                }
            });

            listview = pullLv.getRefreshableView();
            listview.setOnItemClickListener(this);

            ((ImageButton) view.findViewById(R.id.back)).setOnClickListener(this);

            ib_delete = (ImageView) view.findViewById(R.id.ib_delete);
            ib_delete.setOnClickListener(this);

            bar = (ProgressBar) view.findViewById(R.id.bar);

            ll_empty = (DisplayEmptyView) view.findViewById(R.id.include_empty);
            ll_empty.set("暂无动态消息", R.drawable.empty_detail);
        } else {
            // A reused view may still be attached to its old container, and Android throws when
            // adding a view that already has a parent, so the parent's children are removed first.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DynamicMsg msg = ((DynamicMsg) adapter.getItem(position));
        Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
        intent.putExtra("userId", GlobalUserInfo.USERID);
        intent.putExtra("dynamicId", msg.getdynamicID());

        NotificationManager notiMgr = (NotificationManager) getActivity().getSystemService(Activity.NOTIFICATION_SERVICE);
        notiMgr.cancel(msg.getdynamicID().hashCode()); // 动态消息通知用id的hashcode

        startActivity(intent);

        // The item leaves the local list at once, and the adapter is notified right away.
        list.remove(msg);
        setAdapter();
        // The server call runs after the local removal and its response is only logged, so a
        // failed call does not put the item back.
        engine.delDynamicMessages(new SimpleAnalyzeBackBlock<Void>() {
            @Override
            public void OnAnalyzeBackBlockSingle(StateResult result, Void t) {
                super.OnAnalyzeBackBlockSingle(result, t);
                WtLog.i(TAG, "标记动态消息已读 single RESPONSE!");
            }
        }, msg);

        // Posts message 3 with the remaining count as arg1, the same form of badge update used
        // elsewhere in this class.
        MessageListFragment.msgControlHandler.obtainMessage(3, list.size(), 0).sendToTarget();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 显示本地已有信息
        list.clear();
        // Every resume rebuilds the list from the engine's local store, replacing whatever
        // requestData had put in it.
        list.addAll(engine.getLocalDynamicMessages());

        // 通知更新角标
        MessageListFragment.msgControlHandler.obtainMessage(3, list.size(), 0).sendToTarget();
        WtLog.d(TAG, "onResume " + list.size());

        // 判断是否第一次进入
        if (isFirst) {
            if (list.size() == 0) {
                bar.setVisibility(View.VISIBLE);
                requestData();
            } else {
                setAdapter();
            }

            isFirst = false; // 第一次进入后
        } else {
            setAdapter();
        }
    }

    /**
     * 请求动态消息列表数据
     */
    public void requestData() {
        WtLog.d("add bzy", "request!");
        // Only a success result replaces the list. Network failure and failure show a toast and
        // keep the current list, and an empty result switches the views without clearing it.
        engine.getDynamicMessages(new SimpleAnalyzeBackBlock<List>() {

            @Override
            public void OnAnalyzeBackBlock(StateResult resultData, List t) {
                super.OnAnalyzeBackBlock(resultData, t);

                // Runs for every result code, so the pull header closes even when the request
                // fails.
                pullLv.onRefreshComplete();
                bar.setVisibility(View.GONE);
                if (resultData.getResultCode().equals(ResultCode.RESULT_CODE_NETWORK_FAILURE)) {
                    WtToast.show(getActivity(), "网络连接异常!");
                } else if (resultData.getResultCode().equals(ResultCode.RESULT_CODE_FAILURE)) {
                    WtToast.show(getActivity(), "获取数据失败!");

                } else if (resultData.getResultCode().equals(ResultCode.RESULT_CODE_SUCCESS)) {
                    // The response goes into the list the adapter holds, since setAdapter only calls
                    // notifyDataSetChanged when an adapter exists.
                    list.clear();
                    list.addAll(t);
                    System.out.println("list==  " + list.size());
                    setAdapter();

                    ll_empty.setVisibility(View.GONE);
                    ib_delete.setVisibility(View.VISIBLE);

                    // The badge count is taken from the response size, which matches list.size()
                    // after the copy above.
                    MessageListFragment.msgControlHandler.obtainMessage(3, t.size(), 0).sendToTarget();
                } else if (resultData.getResultCode().equals(ResultCode.RESULT_CODE_EMPTY)) {
                    ll_empty.setVisibility(View.VISIBLE);
                    ib_delete.setVisibility(View.GONE);
                }
            }
        }, msgType);
    }

    /**
     * The first call wraps list in a new adapter, and later calls only notify it, because it
     * already holds the same list. Then the views switch on size: 0 shows the empty view and hides
     * the delete button, and any other size does the opposite.
     */
    public void setAdapter() {
        if (adapter == null) {
            adapter = new DynamicAdapter(list);
            listview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (list.size() > 0) {
            ll_empty.setVisibility(View.GONE);
            ib_delete.setVisibility(View.VISIBLE);
        } else {
            ll_empty.setVisibility(View.VISIBLE);
            ib_delete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回
            case R.id.back:
                // If fromNoti is false and no listener was set, back does nothing.
                if (fromNoti == true) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, MessageListFragment.newInstance("消息公告", type)).commit();
                } else if (mListener != null) {
                    mListener.back();
                }
                break;
            case R.id.ib_delete:
                showDelAllDialog();
                break;

            default:
                break;
        }
    }

    private void showDelAllDialog() {
        final BaseDialog dipy = new BaseDialog(getActivity(), R.style.dialog);
        dipy.setTitle("提示");
        dipy.setMessage("您确定要删除所有的动态消息吗？");
        dipy.setPositiveButton("确定", new OnBtClickListner() {

            @Override
            public void onClick() {
                // Passes null in place of a single message, unlike onItemClick, and only logs the
                // response.
                engine.delDynamicMessages(new SimpleAnalyzeBackBlock<Void>() {
                    @Override
                    public void OnAnalyzeBackBlockSingle(StateResult resultData, Void t) {
                        super.OnAnalyzeBackBlockSingle(resultData, t);
                        WtLog.i(TAG, "标记动态消息已读 ALL RESPONSE!");
                    }
                }, null);
                MessageListFragment.msgControlHandler.obtainMessage(3, 0, 0).sendToTarget();

                // Local state and the badge are cleared at once, without waiting for the server
                // response.
                list.clear();
                adapter.notifyDataSetChanged();
                ib_delete.setVisibility(View.GONE);
                ll_empty.setVisibility(View.VISIBLE);

                // 删除所有通知
                NotificationManager notiMgr = (NotificationManager) getActivity().getSystemService(Activity.NOTIFICATION_SERVICE);
                // cancelAll removes every notification this app has posted, not only the
                // dynamic-message ones.
                notiMgr.cancelAll();
            }
        });
        dipy.setNegativeButton("取消", null);
        dipy.show();
    }

    /**
     * 动态消息的后退键监听函数， 在打开该Fragment时，必须监听后退键监听事件， 才可使按钮生效
     */
    interface OnDynamicBackListener {
        /**
         * Called by the back button when the fragment was not opened from a notification.
         */
        void back();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes after returning from another activity. Only the empty case switches the views;
        // a non-empty list leaves them as they were.
        adapter.notifyDataSetChanged();
        if (list.size() == 0) {
            ib_delete.setVisibility(View.GONE);
            ll_empty.setVisibility(View.VISIBLE);
        }
    }

}
