package org.teldanix.ui.fragment;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Records the measured row height once after each refresh; flagRefresh keeps later layouts from
 * overwriting it.
 */
class FriendDongtaiFragment$MyListAdapter$10
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  final FriendDongtaiFragment$MyListAdapter this$1;
  final View val$view;

  FriendDongtaiFragment$MyListAdapter$10(FriendDongtaiFragment$MyListAdapter adapter, View view)
  {
    this.this$1 = adapter;
    this.val$view = view;
  }

  public void onGlobalLayout()
  {
    if (this.this$1.this$0.flagRefresh)
    {
      this.this$1.this$0.height = this.val$view.getMeasuredHeight();
      this.this$1.this$0.flagRefresh = false;
    }
  }
}
