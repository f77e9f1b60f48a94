package org.teldanix.ui.fragment;

import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Turns emoji image tags into local drawables at a third of their size, counting each one in
 * bqCount.
 */
class FriendDongtaiFragment$14
  implements Html.ImageGetter
{
  final FriendDongtaiFragment this$0;

  FriendDongtaiFragment$14(FriendDongtaiFragment fragment)
  {
    this.this$0 = fragment;
  }

  public Drawable getDrawable(String source)
  {
    // For "a/b/smile.gif" the name is "smile"; the source must contain ".gif" or substring throws.
    String name = source.substring(1 + source.lastIndexOf("/"), source.lastIndexOf(".gif"));
    Drawable drawable = this.this$0.getResources().getDrawable(this.this$0.getResourceId(name));
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 3, drawable.getIntrinsicHeight() / 3);
    this.this$0.bqCount++;
    return drawable;
  }
}
