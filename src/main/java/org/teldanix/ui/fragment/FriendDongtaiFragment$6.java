package org.teldanix.ui.fragment;

import org.teldanix.constant.GlobalUserInfo;

/**
 * Full refresh: an empty refTime asks for the newest page, and isUp marks the load as a pull-down.
 */
class FriendDongtaiFragment$6 extends Thread
{
  final FriendDongtaiFragment this$0;

  FriendDongtaiFragment$6(FriendDongtaiFragment fragment)
  {
    this.this$0 = fragment;
  }

  public void run()
  {
    this.this$0.refTime = "";
    this.this$0.isUp = true;
    this.this$0.needUpdate = false;
    this.this$0.getDynamics(GlobalUserInfo.USERID, 7, this.this$0.refTime);
  }
}
