package org.teldanix.ui.fragment;

import android.view.View;

import java.util.List;

import org.teldanix.framwork.net.bean.CommonResult.ResultCode;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.utils.WtToast;

class MessagesFragment$3 extends SimpleAnalyzeBackBlock
{

    final MessagesFragment this$0;

    MessagesFragment$3(MessagesFragment fragment)
    {
        this$0 = fragment;
    }

    public void OnAnalyzeBackBlock(StateResult stateresult, List list)
    {
        // Index 1 of the result list holds all messages and index 0 the unread ones.
        super.OnAnalyzeBackBlock(stateresult, list == null ? null : (List)list.get(1));
        this$0.bar.setVisibility(View.GONE);
        this$0.pullListView.onRefreshComplete();
        // Any failure or empty result shows the empty view while keeping whatever list was already
        // shown.
        if (stateresult.getResultCode().equals(ResultCode.RESULT_CODE_NETWORK_FAILURE))
        {
            WtToast.show(this$0.getActivity(), "\u7F51\u7EDC\u8FDE\u63A5\u5F02\u5E38!", 200);
            this$0.ll_empty.setVisibility(View.VISIBLE);
        } else
        if (stateresult.getResultCode().equals(ResultCode.RESULT_CODE_FAILURE))
        {
            WtToast.show(this$0.getActivity(), "\u83B7\u53D6\u6570\u636E\u5931\u8D25!", 200);
            this$0.ll_empty.setVisibility(View.VISIBLE);
        } else
        if (stateresult.getResultCode().equals(ResultCode.RESULT_CODE_SUCCESS))
        {
            this$0.infos = (List)list.get(1);
            this$0.noReaderList = (List)list.get(0);
            MessageListFragment.msgControlHandler.obtainMessage(this$0.type, this$0.noReaderList.size(), 0).sendToTarget();
            this$0.setMsgAdapter(this$0.infos, "0");
        } else
        if (stateresult.getResultCode().equals(ResultCode.RESULT_CODE_EMPTY))
        {
            this$0.ll_empty.setVisibility(View.VISIBLE);
        }
    }
}
