package org.teldanix.ui.fragment;

import android.content.Intent;
import android.view.View;

import org.teldanix.bean.Review;
import org.teldanix.ui.activity.HomePageActivity;
import org.teldanix.utils.NoLineClickSpan;

/**
 * Clickable span on the user a comment replies to; opens that user's home page.
 */
class FriendDongtaiFragment$12 extends NoLineClickSpan
{
  final FriendDongtaiFragment this$0;
  final Review val$review;

  FriendDongtaiFragment$12(FriendDongtaiFragment fragment, Review review)
  {
    this.this$0 = fragment;
    this.val$review = review;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent(this.this$0.getActivity(), HomePageActivity.class);
    intent.putExtra("userId", this.val$review.atFriend.id);
    intent.putExtra("nick", this.val$review.atFriend.userName);
    this.this$0.startActivity(intent);
    // Clears canShow so the layout click handler does not open a comment dialog as well.
    FriendDongtaiFragment.canShow = false;
    if ((this.this$0.dialog != null) && (this.this$0.dialog.isShowing()))
      this.this$0.dialog.dismiss();
    if ((this.this$0.delDialog != null) && (this.this$0.delDialog.isShowing()))
      this.this$0.delDialog.dismiss();
  }
}
