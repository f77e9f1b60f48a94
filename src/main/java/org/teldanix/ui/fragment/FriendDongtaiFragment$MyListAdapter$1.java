package org.teldanix.ui.fragment;

import android.view.View;

import org.teldanix.bean.Dynamic;

/**
 * Delete button on a dynamic; type "0" marks it as a dynamic rather than a comment.
 */
class FriendDongtaiFragment$MyListAdapter$1
  implements View.OnClickListener
{
  final FriendDongtaiFragment$MyListAdapter this$1;
  final Dynamic val$dynamic;

  FriendDongtaiFragment$MyListAdapter$1(FriendDongtaiFragment$MyListAdapter adapter, Dynamic dynamic)
  {
    this.this$1 = adapter;
    this.val$dynamic = dynamic;
  }

  public void onClick(View view)
  {
    this.this$1.this$0.showDelDmDialog(this.val$dynamic.userId, this.val$dynamic.id, "0");
  }
}
