package org.teldanix.ui.fragment;

import android.view.View;

import org.teldanix.ui.activity.MyAttentionActivity;

/**
 * Menu item: closes the menu, then opens the followed-users list.
 */
class FriendDongtaiFragment$17
  implements View.OnClickListener
{
  final FriendDongtaiFragment this$0;

  FriendDongtaiFragment$17(FriendDongtaiFragment fragment)
  {
    this.this$0 = fragment;
  }

  public void onClick(View view)
  {
    this.this$0.menu_window.dismiss();
    this.this$0.jumpActivity(MyAttentionActivity.class, null);
  }
}
