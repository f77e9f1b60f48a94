package org.teldanix.ui.fragment;

import android.view.View;

/**
 * Hides the keyboard whenever the comment field loses focus.
 */
class FriendDongtaiFragment$5 implements View.OnFocusChangeListener
{
  final FriendDongtaiFragment this$0;

  FriendDongtaiFragment$5(FriendDongtaiFragment fragment)
  {
    this.this$0 = fragment;
  }

  public void onFocusChange(View view, boolean hasFocus)
  {
    if (!hasFocus)
      this.this$0.hideSoftInput();
  }
}
