package org.teldanix.ui.fragment;

import com.handmark.pulltorefresh.library.g;
import com.handmark.pulltorefresh.library.q;

/**
 * Pull-to-refresh listener: pulling down reloads from the start, pulling up loads the next page
 * from refTime.
 */
class FriendDongtaiFragment$1
  implements q
{
  final FriendDongtaiFragment this$0;

  FriendDongtaiFragment$1(FriendDongtaiFragment fragment)
  {
    this.this$0 = fragment;
  }

  public void onPullDownToRefresh(g view)
  {
    this.this$0.refresh();
  }

  public void onPullUpToRefresh(g view)
  {
    this.this$0.nextPage(this.this$0.refTime);
  }
}
