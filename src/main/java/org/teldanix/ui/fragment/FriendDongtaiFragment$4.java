package org.teldanix.ui.fragment;

import org.apache.commons.lang.StringUtils;
import org.teldanix.ui.view.CommentDialog$onBtClickListener;
import org.teldanix.ui.view.emoji.FaceConversionUtil;
import org.teldanix.utils.WtToast;

/**
 * Send button of the comment dialog.
 */
class FriendDongtaiFragment$4
  implements CommentDialog$onBtClickListener
{
  final FriendDongtaiFragment this$0;
  final String val$dyId;
  final String val$uId;
  final String val$uName;
  final boolean val$isItem;

  FriendDongtaiFragment$4(FriendDongtaiFragment fragment, String dyId, String uId, String uName, boolean isItem)
  {
    this.this$0 = fragment;
    this.val$dyId = dyId;
    this.val$uId = uId;
    this.val$uName = uName;
    this.val$isItem = isItem;
  }

  public void onBtClick()
  {
    String content = this.this$0.et_comment.getText().toString().trim();
    // Blank input, including input trimmed down to nothing, is rejected with a toast and the
    // dialog stays open.
    if (StringUtils.isBlank(content))
    {
      WtToast.show(this.this$0.getActivity(), "评论不能为空哦");
      return;
    }
    // Emoji text is converted to image HTML before sending, so the server receives markup.
    String imgHtml = FaceConversionUtil.getInstace().getImgHtml(content, this.this$0.getActivity());
    this.this$0.commentDy(this.val$dyId, imgHtml, this.val$uId, this.val$uName, this.val$isItem);
    // The keyboard is hidden before the dialog is dismissed.
    this.this$0.hideSoftInput();
    if ((this.this$0.dialog != null) && (this.this$0.dialog.isShowing()))
      this.this$0.dialog.dismiss();
  }
}
