package org.teldanix.ui.fragment;

import android.widget.PopupWindow;

/**
 * Resets isShow when the popup closes so it can be opened again.
 */
class FriendDongtaiFragment$19
  implements PopupWindow.OnDismissListener
{
  final FriendDongtaiFragment this$0;

  FriendDongtaiFragment$19(FriendDongtaiFragment fragment)
  {
    this.this$0 = fragment;
  }

  public void onDismiss()
  {
    this.this$0.isShow = false;
  }
}
