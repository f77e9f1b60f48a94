package org.teldanix.ui.fragment;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.g;
import com.handmark.pulltorefresh.library.p;

class MessagesFragment$1
    implements p
{

    final MessagesFragment this$0;

    MessagesFragment$1(MessagesFragment fragment)
    {
        this$0 = fragment;
    }

    /**
     * Shows the refresh time as the last-updated label, then reloads.
     */
    public void onRefresh(g refreshView)
    {
        String s = DateUtils.formatDateTime(this$0.getActivity(), System.currentTimeMillis(), 0x80011);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(s);
        this$0.requestData();
    }
}
