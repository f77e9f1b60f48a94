package org.teldanix.ui.fragment;

/**
 * Posts a comment off the UI thread.
 */
class FriendDongtaiFragment$15 extends Thread
{
  final FriendDongtaiFragment this$0;
  final String val$dynamicId;
  final String val$commentContent;
  final String val$userId;
  final String val$userName;
  final boolean val$isItem;

  FriendDongtaiFragment$15(FriendDongtaiFragment fragment, String dynamicId, String commentContent, String userId, String userName, boolean isItem)
  {
    this.this$0 = fragment;
    this.val$dynamicId = dynamicId;
    this.val$commentContent = commentContent;
    this.val$userId = userId;
    this.val$userName = userName;
    this.val$isItem = isItem;
  }

  public void run()
  {
    this.this$0.commentDynamic(this.val$dynamicId, this.val$commentContent, this.val$userId, this.val$userName, this.val$isItem);
  }
}
