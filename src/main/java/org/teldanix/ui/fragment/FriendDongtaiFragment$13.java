package org.teldanix.ui.fragment;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import org.teldanix.bean.Review;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.ui.view.PopTextView;
import org.teldanix.utils.DensityUtil;

/**
 * Click on a comment row: the current user's own comment offers deletion, anyone else's opens a
 * reply dialog.
 */
class FriendDongtaiFragment$13
  implements View.OnClickListener
{
  final FriendDongtaiFragment this$0;
  final Review val$review;
  final PopTextView val$tvContent;
  final int val$position;
  final String val$dynamicId;

  FriendDongtaiFragment$13(FriendDongtaiFragment fragment, Review review, PopTextView tvContent, int position, String dynamicId)
  {
    this.this$0 = fragment;
    this.val$review = review;
    this.val$tvContent = tvContent;
    this.val$position = position;
    this.val$dynamicId = dynamicId;
  }

  public void onClick(View view)
  {
    Log.i("FriendDongtaiFragment", "layout被点击");
    // canShow is cleared when a name span is tapped, so the row click is ignored in that case.
    if (FriendDongtaiFragment.canShow)
    {
      if (GlobalUserInfo.USERID.equals(this.val$review.comUserId))
      {
        // Type "1" marks the item as a comment rather than a dynamic.
        this.this$0.showDelCommentDialog(this.val$review.comUserId, this.val$review.comId, "1");
      }
      else if (!GlobalUserInfo.USERID.equals(this.val$review.comUserId))
      {
        Rect rect = new Rect();
        this.val$tvContent.getGlobalVisibleRect(rect);
        int[] location = new int[2];
        this.val$tvContent.getLocationOnScreen(location);
        this.this$0.comIndex = this.val$position;
        // The dialog sits 20 dp below the bottom of the visible comment text.
        int offsetY = rect.bottom + DensityUtil.dip2px(this.this$0.getActivity(), 20.0F);
        this.this$0.showCommentDialog(this.val$dynamicId, this.val$review.comUserId, this.val$review.comUserName, this.val$position, true, 0, offsetY, true);
      }
    }
  }
}
