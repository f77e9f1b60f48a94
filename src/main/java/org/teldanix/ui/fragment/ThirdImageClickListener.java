/*
 * Forwards a tap to the fragment's jump2ImagePage with the captured Dynamic and index 2, so the
 * image page opens at its third picture.
 */
package org.teldanix.ui.fragment;

import android.view.View;

import org.teldanix.bean.Dynamic;

class ThirdImageClickListener implements View.OnClickListener {

    final FriendDongtaiFragment.MyListAdapter adapter;
    final Dynamic dynamic;

    ThirdImageClickListener(FriendDongtaiFragment.MyListAdapter myListAdapter, Dynamic dynamic) {
        adapter = myListAdapter;
        this.dynamic = dynamic;
    }

    public void onClick(View v) {
        adapter.fragment.jump2ImagePage(dynamic, 2);
    }
}
