package org.teldanix.ui.fragment;

import org.teldanix.constant.GlobalUserInfo;

/**
 * Loads the page older than time; isUp false lets an empty result show the end-of-list toast.
 */
class FriendDongtaiFragment$7 extends Thread
{
  final FriendDongtaiFragment this$0;
  final String val$time;

  FriendDongtaiFragment$7(FriendDongtaiFragment fragment, String time)
  {
    this.this$0 = fragment;
    this.val$time = time;
  }

  public void run()
  {
    this.this$0.isUp = false;
    this.this$0.getDynamics(GlobalUserInfo.USERID, 7, this.val$time);
  }
}
