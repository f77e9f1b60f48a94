/*
 * Forwards a tap to the fragment's jump2ImagePage with the captured Dynamic and index 1, so the
 * image page opens at its second picture.
 */
package org.teldanix.ui.fragment;

import android.view.View;

import org.teldanix.bean.Dynamic;

class SecondImageClickListener implements View.OnClickListener {

    final FriendDongtaiFragment.MyListAdapter adapter;
    final Dynamic dynamic;

    SecondImageClickListener(FriendDongtaiFragment.MyListAdapter myListAdapter, Dynamic dynamic) {
        adapter = myListAdapter;
        this.dynamic = dynamic;
    }

    public void onClick(View v) {
        adapter.fragment.jump2ImagePage(dynamic, 1);
    }
}
