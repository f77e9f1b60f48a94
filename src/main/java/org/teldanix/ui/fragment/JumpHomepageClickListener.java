/*
 * Forwards a click to the fragment's jump2Homepage, passing the Dynamic captured when the listener
 * was built, so nothing is looked up by position at click time.
 */
package org.teldanix.ui.fragment;

import android.view.View;

import org.teldanix.bean.Dynamic;

class JumpHomepageClickListener implements View.OnClickListener {
    final FriendDongtaiFragment.MyListAdapter adapter;
    final Dynamic dynamic;

    JumpHomepageClickListener(FriendDongtaiFragment.MyListAdapter myListAdapter, Dynamic dynamic) {
        adapter = myListAdapter;
        this.dynamic = dynamic;
    }

    @Override
    public void onClick(View v) {
        adapter.fragment.jump2Homepage(dynamic);
    }
}
