/*
 * Handles a tap on a dynamic's comment area. It records the row position as the fragment's
 * comIndex and looks up that Dynamic. It then opens the comment dialog for it, anchored at the
 * bottom edge of the row's comment list on screen.
 */
package org.teldanix.ui.fragment;

import android.graphics.Rect;
import android.view.View;

import org.teldanix.bean.Dynamic;

class CommentClickListener implements View.OnClickListener {

    final FriendDongtaiFragment.MyListAdapter adapter;
    final int position;

    CommentClickListener(FriendDongtaiFragment.MyListAdapter myListAdapter, int i, ViewHolder viewholder) {
        adapter = myListAdapter;
        position = i;
        holder = viewholder;
    }

    final ViewHolder holder;
    public void onClick(View v) {
        // comIndex is set before the lookup so the fragment and the dialog refer to the same
        // dynamic.
        adapter.fragment.comIndex = position;
        Dynamic dynamic = (Dynamic)adapter.fragment.dynamics.get(adapter.fragment.comIndex);
        Rect rect = new Rect();
        holder.lv_comment.getGlobalVisibleRect(rect);
        // h is the screen y of the comment list's visible bottom edge, passed to the fragment as
        // the dialog's position.
        int h = rect.bottom;
        adapter.fragment.showCommentDialog(dynamic.id, dynamic.userId, dynamic.nick, position, false, 0, h, false);
    }
}
