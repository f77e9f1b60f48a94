package org.teldanix.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item clicks do nothing; the index is offset by one for the list header.
 */
class FriendDongtaiFragment$2
  implements AdapterView.OnItemClickListener
{
  final FriendDongtaiFragment this$0;

  FriendDongtaiFragment$2(FriendDongtaiFragment fragment)
  {
    this.this$0 = fragment;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    int index = position - 1;
  }
}
