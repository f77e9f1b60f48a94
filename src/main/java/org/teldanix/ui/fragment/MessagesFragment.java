package org.teldanix.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalnorio.cupzx.R;

import java.util.ArrayList;
import java.util.List;

import org.teldanix.engine.MsgEngine;
import org.teldanix.ui.adapter.MessageListAdapter;
import org.teldanix.ui.fragment.interfaces.OnFragmentBackListener;
import org.teldanix.ui.view.DisplayEmptyView;
import org.teldanix.utils.BeanFactory;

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
        mEgine.getMessages(new MessagesFragment$3(this), msgType);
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
        listView.setVisibility(0);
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
        // Building the view and requesting data happen only once; later calls detach the cached
        // view from its old parent, since a view cannot have two parents.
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
            pullListView.setOnRefreshListener(new MessagesFragment$1(this));
            listView = (ListView)pullListView.getRefreshableView();
            listView.setOnItemClickListener(new MessagesFragment$2(this));
            requestData();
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
        // The progress bar is shown only on the first resume; the data callback hides it.
        if (isFirst)
        {
            bar.setVisibility(View.VISIBLE);
        }
        isFirst = false;
    }

    public void setOnBackListener(OnFragmentBackListener onfragmentbacklistener)
    {
        listener = onfragmentbacklistener;
    }
}
