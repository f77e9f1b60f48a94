package org.teldanix.ui.fragment;

import org.teldanix.ui.view.BaseDialog$OnBtClickListner;

/**
 * Confirm button for deleting a dynamic; false marks it as not being a comment.
 */
class FriendDongtaiFragment$8
  implements BaseDialog$OnBtClickListner
{
  final FriendDongtaiFragment this$0;
  final String val$studentID;
  final String val$dynamicId;
  final String val$type;

  FriendDongtaiFragment$8(FriendDongtaiFragment fragment, String studentID, String dynamicId, String type)
  {
    this.this$0 = fragment;
    this.val$studentID = studentID;
    this.val$dynamicId = dynamicId;
    this.val$type = type;
  }

  public void onClick()
  {
    this.this$0.delDynamic(this.val$studentID, this.val$dynamicId, this.val$type, false);
  }
}
