package org.teldanix.ui.fragment;

import android.view.View;

/**
 * Delete confirmation for a comment; the final true marks the request as a comment deletion.
 */
class FriendDongtaiFragment$3
  implements View.OnClickListener
{
  final FriendDongtaiFragment this$0;
  final String val$studentID;
  final String val$comId;
  final String val$type;

  FriendDongtaiFragment$3(FriendDongtaiFragment fragment, String studentID, String comId, String type)
  {
    this.this$0 = fragment;
    this.val$studentID = studentID;
    this.val$comId = comId;
    this.val$type = type;
  }

  public void onClick(View view)
  {
    this.this$0.delDynamic(this.val$studentID, this.val$comId, this.val$type, true);
  }
}
