package org.teldanix.ui.fragment;

import android.view.View;

import org.teldanix.bean.Dynamic;

/**
 * Clicking a dynamic's author opens that author's home page.
 */
class FriendDongtaiFragment$MyListAdapter$4
  implements View.OnClickListener
{
  final FriendDongtaiFragment$MyListAdapter this$1;
  final Dynamic val$dynamic;

  FriendDongtaiFragment$MyListAdapter$4(FriendDongtaiFragment$MyListAdapter adapter, Dynamic dynamic)
  {
    this.this$1 = adapter;
    this.val$dynamic = dynamic;
  }

  public void onClick(View view)
  {
    this.this$1.this$0.jump2Homepage(this.val$dynamic);
  }
}
