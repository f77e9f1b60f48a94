package org.teldanix.ui.fragment;

import org.teldanix.ui.activity.GloableParameters;

/**
 * Background thread that loads the current user's followed accounts, 20 entries from offset 0,
 * into friends.
 */
class FriendDongtaiFragment$10 extends Thread
{
  final FriendDongtaiFragment this$0;

  FriendDongtaiFragment$10(FriendDongtaiFragment fragment)
  {
    this.this$0 = fragment;
  }

  public void run()
  {
    this.this$0.fr.getMyAttention(GloableParameters.login.id, 0, 20, this.this$0.friends);
  }
}
