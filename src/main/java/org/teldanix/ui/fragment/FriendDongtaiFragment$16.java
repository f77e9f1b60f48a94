package org.teldanix.ui.fragment;

import android.view.View;

import org.teldanix.ui.activity.FindFriendActivity;

/**
 * Menu item: closes the menu, then opens friend search.
 */
class FriendDongtaiFragment$16
  implements View.OnClickListener
{
  final FriendDongtaiFragment this$0;

  FriendDongtaiFragment$16(FriendDongtaiFragment fragment)
  {
    this.this$0 = fragment;
  }

  public void onClick(View view)
  {
    this.this$0.menu_window.dismiss();
    this.this$0.jumpActivity(FindFriendActivity.class, null);
  }
}
