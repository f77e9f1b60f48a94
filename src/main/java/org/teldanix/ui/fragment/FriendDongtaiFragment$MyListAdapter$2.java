package org.teldanix.ui.fragment;

import android.content.Intent;
import android.view.View;

import org.teldanix.ui.activity.HomePageActivity;
import org.teldanix.utils.NoLineClickSpanBlue;

/**
 * Clickable span on a user name that opens that user's home page with their id and nick.
 */
class FriendDongtaiFragment$MyListAdapter$2 extends NoLineClickSpanBlue
{
  final FriendDongtaiFragment$MyListAdapter this$1;
  final String val$userId;
  final String val$userName;

  FriendDongtaiFragment$MyListAdapter$2(FriendDongtaiFragment$MyListAdapter adapter, String userId, String userName)
  {
    this.this$1 = adapter;
    this.val$userId = userId;
    this.val$userName = userName;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent(this.this$1.this$0.getActivity(), HomePageActivity.class);
    intent.putExtra("userId", this.val$userId);
    intent.putExtra("nick", this.val$userName);
    this.this$1.this$0.startActivity(intent);
  }
}
