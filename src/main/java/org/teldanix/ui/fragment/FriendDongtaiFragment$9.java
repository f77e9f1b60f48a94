package org.teldanix.ui.fragment;

/**
 * Runs the delete request off the UI thread.
 */
class FriendDongtaiFragment$9 extends Thread
{
  final FriendDongtaiFragment this$0;
  final String val$studentID;
  final String val$dynamicId;
  final String val$type;
  final boolean val$isComment;

  FriendDongtaiFragment$9(FriendDongtaiFragment fragment, String studentID, String dynamicId, String type, boolean isComment)
  {
    this.this$0 = fragment;
    this.val$studentID = studentID;
    this.val$dynamicId = dynamicId;
    this.val$type = type;
    this.val$isComment = isComment;
  }

  public void run()
  {
    this.this$0.fr.delDynamic(this.val$studentID, this.val$dynamicId, this.val$type, this.val$isComment);
  }
}
