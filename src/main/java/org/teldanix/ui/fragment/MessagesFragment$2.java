package org.teldanix.ui.fragment;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalnorio.cupzx.R;

import org.teldanix.bean.MessageInfo;
import org.teldanix.ui.activity.MessageActivity;

class MessagesFragment$2
    implements android.widget.AdapterView.OnItemClickListener
{

    final MessagesFragment this$0;

    MessagesFragment$2(MessagesFragment fragment)
    {
        this$0 = fragment;
    }

    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // Position is offset by one because the pull-to-refresh list places a header row at index
        // 0.
        MessageInfo messageinfo = (MessageInfo)this$0.infos.get(i - 1);
        // Only an unread message updates the unread count, hides the new mark and clears
        // notifications; repeat taps skip this.
        if (this$0.noReaderList.remove(messageinfo))
        {
            messageinfo.isRead = true;
            view.findViewById(R.id.iv_new).setVisibility(4);
            MessageListFragment.msgControlHandler.obtainMessage(this$0.type, this$0.noReaderList.size(), 0).sendToTarget();
            ((NotificationManager)this$0.getActivity().getSystemService("notification")).cancelAll();
        }
        Intent intent = new Intent(this$0.getActivity(), MessageActivity.class);
        intent.putExtra("bulletinID", messageinfo.id);
        if ("0".equals(messageinfo.typeId))
        {
            intent.putExtra("msgType", "bulletin");
        } else
        if ("1".equals(messageinfo.typeId))
        {
            intent.putExtra("msgType", "system");
        }
        this$0.startActivity(intent);
    }
}
