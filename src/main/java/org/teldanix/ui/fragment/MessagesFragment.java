package org.teldanix.ui.fragment;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.jalnorio.cupzx.R;

import java.util.ArrayList;
import java.util.List;

import org.teldanix.bean.MessageInfo;
import org.teldanix.engine.MsgEngine;
import org.teldanix.framwork.net.bean.CommonResult.ResultCode;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.ui.activity.MessageActivity;
import org.teldanix.ui.adapter.MessageListAdapter;
import org.teldanix.ui.fragment.interfaces.OnFragmentBackListener;
import org.teldanix.ui.view.DisplayEmptyView;
import org.teldanix.utils.BeanFactory;
import org.teldanix.utils.WtToast;

/**
 * Shows one message category, bulletin or system, chosen by the msgType argument; the inflated
 * view is kept and reused across view recreation.
 */
public class MessagesFragment extends Fragment
    implements android.view.View.OnClickListener
{

    ProgressBar bar;
    private MessageListAdapter adapter;
    private boolean isFirst;
    private ListView listView;
    private OnFragmentBackListener listener;
    DisplayEmptyView ll_empty;
    private MsgEngine mEgine;
    private String msgType;
    List noReaderList;
    PullToRefreshListView pullListView;
    private TextView tv_title;
    int type;
    private View view;
    List infos;

    public MessagesFragment()
    {
        isFirst = true;
    }

    private void back()
    {
        if (listener != null)
        {
            listener.onBack();
        }
    }

    /**
     * Use this instead of the constructor so msgType arrives through the arguments and survives
     * fragment recreation.
     */
    public static MessagesFragment newInstance(String s)
    {
        Bundle bundle = new Bundle();
        bundle.putString("msgType", s);
        MessagesFragment messagesfragment = new MessagesFragment();
        messagesfragment.setArguments(bundle);
        return messagesfragment;
    }

    final void requestData()
    {
        mEgine.getMessages(new SimpleAnalyzeBackBlock() {

            public void OnAnalyzeBackBlock(StateResult stateresult, List list)
            {
                // Index 1 of the result list holds all messages and index 0 the unread ones.
                super.OnAnalyzeBackBlock(stateresult, list == null ? null : (List)list.get(1));
                bar.setVisibility(View.GONE);
                pullListView.onRefreshComplete();
                // Any failure or empty result shows the empty view while keeping whatever list was already
                // shown.
                if (stateresult.getResultCode().equals(ResultCode.RESULT_CODE_NETWORK_FAILURE))
                {
                    WtToast.show(getActivity(), "\u7F51\u7EDC\u8FDE\u63A5\u5F02\u5E38!", 200);
                    ll_empty.setVisibility(View.VISIBLE);
                } else
                if (stateresult.getResultCode().equals(ResultCode.RESULT_CODE_FAILURE))
                {
                    WtToast.show(getActivity(), "\u83B7\u53D6\u6570\u636E\u5931\u8D25!", 200);
                    ll_empty.setVisibility(View.VISIBLE);
                } else
                if (stateresult.getResultCode().equals(ResultCode.RESULT_CODE_SUCCESS))
                {
                    infos = (List)list.get(1);
                    noReaderList = (List)list.get(0);
                    MessageListFragment.msgControlHandler.obtainMessage(type, noReaderList.size(), 0).sendToTarget();
                    setMsgAdapter(infos, "0");
                } else
                if (stateresult.getResultCode().equals(ResultCode.RESULT_CODE_EMPTY))
                {
                    ll_empty.setVisibility(View.VISIBLE);
                }
            }
        }, msgType);
    }

    /**
     * The adapter is created on the first result and only updated afterwards, so the list keeps
     * its scroll state on refresh.
     */
    final void setMsgAdapter(List list, String s)
    {
        if (list.size() > 0)
        {
            ll_empty.setVisibility(View.GONE);
        } else
        {
            ll_empty.setVisibility(View.VISIBLE);
        }
        listView.setVisibility(View.VISIBLE);
        if (adapter == null)
        {
            adapter = new MessageListAdapter(getActivity(), (ArrayList)list, s);
            listView.setAdapter(adapter);
            return;
        } else
        {
            adapter.update((ArrayList)list);
            return;
        }
    }

    public void onClick(View clicked)
    {
        switch (clicked.getId())
        {
        case R.id.back: 
            back();
            break;
        }
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        if (getArguments() != null)
        {
            msgType = getArguments().getString("msgType");
            // type is sent as the message "what" to the list fragment's handler: 0 for bulletin, 1
            // for system; any other msgType leaves it 0.
            if (msgType.equals("bulletin"))
            {
                type = 0;
            } else
            if (msgType.equals("system"))
            {
                type = 1;
            }
        }
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // Building the view happens only once (data is requested on the first resume); later calls
        // detach the cached view from its old parent, since a view cannot have two parents.
        if (view == null)
        {
            mEgine = (MsgEngine)BeanFactory.getImpl(MsgEngine.class);
            view = layoutinflater.inflate(R.layout.activity_notice_list, null);
            tv_title = (TextView)view.findViewById(R.id.tv_title);
            pullListView = (PullToRefreshListView)view.findViewById(R.id.lv_notice);
            bar = (ProgressBar)view.findViewById(R.id.bar);
            ((ImageButton)view.findViewById(R.id.back)).setOnClickListener(this);
            ll_empty = (DisplayEmptyView)view.findViewById(R.id.include_empty);
            if ("bulletin".equals(msgType))
            {
                tv_title.setText("\u901A\u77E5\u516C\u544A");
                ll_empty.set("\u6682\u65E0\u901A\u77E5\u516C\u544A", R.drawable.empty_detail);
            } else
            {
                tv_title.setText("\u7CFB\u7EDF\u6D88\u606F");
                ll_empty.set("\u6682\u65E0\u7CFB\u7EDF\u6D88\u606F", R.drawable.empty_detail);
            }
            pullListView.setOnRefreshListener(new OnRefreshListener() {

                /**
                 * Shows the refresh time as the last-updated label, then reloads.
                 */
                public void onRefresh(PullToRefreshBase refreshView)
                {
                    String s = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), 0x80011);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(s);
                    requestData();
                }
            });
            listView = (ListView)pullListView.getRefreshableView();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView adapterview, View view, int i, long l)
                {
                    // Position is offset by one because the pull-to-refresh list places a header row at index
                    // 0.
                    MessageInfo messageinfo = (MessageInfo)infos.get(i - 1);
                    // Only an unread message updates the unread count, hides the new mark and clears
                    // notifications; repeat taps skip this.
                    if (noReaderList.remove(messageinfo))
                    {
                        messageinfo.isRead = true;
                        view.findViewById(R.id.iv_new).setVisibility(View.INVISIBLE);
                        MessageListFragment.msgControlHandler.obtainMessage(type, noReaderList.size(), 0).sendToTarget();
                        ((NotificationManager)getActivity().getSystemService("notification")).cancelAll();
                    }
                    Intent intent = new Intent(getActivity(), MessageActivity.class);
                    intent.putExtra("bulletinID", messageinfo.id);
                    if ("0".equals(messageinfo.typeId))
                    {
                        intent.putExtra("msgType", "bulletin");
                    } else
                    if ("1".equals(messageinfo.typeId))
                    {
                        intent.putExtra("msgType", "system");
                    }
                    startActivity(intent);
                }
            });
        } else
        {
            ViewGroup parent = (ViewGroup)view.getParent();
            if (parent != null)
            {
                parent.removeAllViewsInLayout();
            }
        }
        return view;
    }

    public void onResume()
    {
        super.onResume();
        // The progress bar is shown only on the first resume, before the first request; the data
        // callback hides it (offline it answers at once).
        if (isFirst)
        {
            bar.setVisibility(View.VISIBLE);
            requestData();
        }
        isFirst = false;
    }

    public void setOnBackListener(OnFragmentBackListener onfragmentbacklistener)
    {
        listener = onfragmentbacklistener;
    }
}
