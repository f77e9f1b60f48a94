/*
 * A clickable span over the commenter's name. Tapping it opens HomePageActivity with the
 * commenter's id, nick and picture, then dismisses the fragment's comment and delete dialogs if
 * either is showing. Unlike AtFriendNameSpan, it leaves FriendDongtaiFragment.canShow untouched.
 */
package org.teldanix.ui.fragment;

import android.content.Intent;
import android.view.View;

import org.teldanix.bean.Review;
import org.teldanix.ui.activity.HomePageActivity;
import org.teldanix.utils.NoLineClickSpan;

class ReviewerNameSpan extends NoLineClickSpan {

    final CommentAdapter commentAdapter;
    final Review review;

    ReviewerNameSpan(CommentAdapter commentAdapter1, Review review1) {
        commentAdapter = commentAdapter1;
        review = review1;
    }

    public void onClick(View v) {
        Intent intent = new Intent(commentAdapter.adapter.fragment.getActivity(), HomePageActivity.class);
        intent.putExtra("userId", review.comUserId);
        intent.putExtra("nick", review.comUserName);
        intent.putExtra("pic", review.comUserPic);
        commentAdapter.adapter.fragment.startActivity(intent);
        // The dialogs are closed after the activity starts, and only when they exist and are
        // showing.
        if(commentAdapter.adapter.fragment.dialog!=null&&commentAdapter.adapter.fragment.dialog.isShowing()){
            commentAdapter.adapter.fragment.dialog.dismiss();
        }
        if(commentAdapter.adapter.fragment.delDialog!=null&&commentAdapter.adapter.fragment.delDialog.isShowing()){
            commentAdapter.adapter.fragment.delDialog.dismiss();
        }
    }
}
