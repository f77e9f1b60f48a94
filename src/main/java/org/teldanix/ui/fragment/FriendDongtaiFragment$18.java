package org.teldanix.ui.fragment;

import android.view.View;

import org.teldanix.ui.activity.MyFansActivity;

/**
 * Menu item: closes the menu, then opens the fans list.
 */
class FriendDongtaiFragment$18
  implements View.OnClickListener
{
  final FriendDongtaiFragment this$0;

  FriendDongtaiFragment$18(FriendDongtaiFragment fragment)
  {
    this.this$0 = fragment;
  }

  public void onClick(View view)
  {
    this.this$0.menu_window.dismiss();
    this.this$0.jumpActivity(MyFansActivity.class, null);
  }
}
