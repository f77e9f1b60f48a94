package org.teldanix.ui.fragment;

import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Same emoji loader as the fragment's, but without counting into bqCount; the source must contain
 * ".gif".
 */
class FriendDongtaiFragment$MyListAdapter$3
  implements Html.ImageGetter
{
  final FriendDongtaiFragment$MyListAdapter this$1;

  FriendDongtaiFragment$MyListAdapter$3(FriendDongtaiFragment$MyListAdapter adapter)
  {
    this.this$1 = adapter;
  }

  public Drawable getDrawable(String source)
  {
    String name = source.substring(1 + source.lastIndexOf("/"), source.lastIndexOf(".gif"));
    Drawable drawable = this.this$1.this$0.getResources().getDrawable(this.this$1.this$0.getResourceId(name));
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 3, drawable.getIntrinsicHeight() / 3);
    return drawable;
  }
}
