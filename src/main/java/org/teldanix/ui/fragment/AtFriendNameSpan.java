/*
 * A clickable span over the name of the user being replied to in a comment row. Tapping it opens
 * HomePageActivity for that user and clears FriendDongtaiFragment.canShow. It then closes the
 * owning fragment's comment or delete dialog if one is showing. The fragment is reached through
 * the CommentAdapter and its list adapter.
 */
package org.teldanix.ui.fragment;

import android.content.Intent;
import android.view.View;

import org.teldanix.bean.Review;
import org.teldanix.ui.activity.HomePageActivity;
import org.teldanix.utils.NoLineClickSpan;

class AtFriendNameSpan extends NoLineClickSpan {

    final CommentAdapter commentAdapter;
    final Review review;

    AtFriendNameSpan(CommentAdapter commentAdapter1, Review review1) {
        commentAdapter = commentAdapter1;
        review = review1;
    }

    public void onClick(View v) {
        Intent intent = new Intent(commentAdapter.adapter.fragment.getActivity(), HomePageActivity.class);
        intent.putExtra("userId", review.atFriend.id);
        intent.putExtra("nick", review.atFriend.userName);
        commentAdapter.adapter.fragment.startActivity(intent);
        // ReviewClickListener does nothing while canShow is false, so after this tap the comment
        // text's own click opens no dialog.
        FriendDongtaiFragment.canShow=false;
        // Each dialog is dismissed only when it exists and is showing, so a null dialog is simply
        // skipped.
        if(commentAdapter.adapter.fragment.dialog!=null&&commentAdapter.adapter.fragment.dialog.isShowing()){
            commentAdapter.adapter.fragment.dialog.dismiss();
        }
        if(commentAdapter.adapter.fragment.delDialog!=null&&commentAdapter.adapter.fragment.delDialog.isShowing()){
            commentAdapter.adapter.fragment.delDialog.dismiss();
        }
    }
}
