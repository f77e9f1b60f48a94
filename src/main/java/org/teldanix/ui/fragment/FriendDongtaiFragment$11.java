package org.teldanix.ui.fragment;

import android.content.Intent;
import android.view.View;

import org.teldanix.bean.Review;
import org.teldanix.ui.activity.HomePageActivity;
import org.teldanix.utils.NoLineClickSpan;

/**
 * Clickable span on a comment's author name; opens that commenter's home page and closes any open
 * comment dialogs.
 */
class FriendDongtaiFragment$11 extends NoLineClickSpan
{
  final FriendDongtaiFragment this$0;
  final Review val$review;

  FriendDongtaiFragment$11(FriendDongtaiFragment fragment, Review review)
  {
    this.this$0 = fragment;
    this.val$review = review;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent(this.this$0.getActivity(), HomePageActivity.class);
    intent.putExtra("userId", this.val$review.comUserId);
    intent.putExtra("nick", this.val$review.comUserName);
    intent.putExtra("pic", this.val$review.comUserPic);
    this.this$0.startActivity(intent);
    // Both dialogs are dismissed so neither stays on screen after the home page opens.
    if ((this.this$0.dialog != null) && (this.this$0.dialog.isShowing()))
      this.this$0.dialog.dismiss();
    if ((this.this$0.delDialog != null) && (this.this$0.delDialog.isShowing()))
      this.this$0.delDialog.dismiss();
  }
}
