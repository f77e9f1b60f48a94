/*
 * Decides what a tap on a comment does, and only while FriendDongtaiFragment.canShow is true. A
 * comment flagged isCanDel "1", or written by the signed-in user, opens the delete dialog. A
 * comment flagged "0" opens a reply dialog aimed at its author, placed under the comment text. Any
 * other flag, or canShow false, does nothing.
 */
package org.teldanix.ui.fragment;

import android.graphics.Rect;
import android.view.View;

import org.teldanix.bean.Review;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.utils.DensityUtil;

class ReviewClickListener implements View.OnClickListener {

    final CommentAdapter commentAdapter;
    final Review review;

    ReviewClickListener(CommentAdapter commentAdapter1, Review review1) {
        commentAdapter = commentAdapter1;
        review = review1;
    }

    public void onClick(View v) {
        if(FriendDongtaiFragment.canShow){
            if(("1").equals(review.isCanDel) || GlobalUserInfo.USERID.equals(review.comUserId)){
                commentAdapter.adapter.fragment.showDelCommentDialog(review.comUserId, review.comId, "1");
            } else if(("0").equals(review.isCanDel)){
                Rect rect = new Rect();
                commentAdapter.tv_content.getGlobalVisibleRect(rect);//rect指定了view在屏幕中的位置
                // The anchor is 20dp below the text's visible bottom, converted to pixels for the
                // screen; for example, 20dp is 60px at density 3.
                int h = rect.bottom + DensityUtil.dip2px(commentAdapter.adapter.fragment.getActivity(), 20F);
                int[] location = new int[2];
                commentAdapter.tv_content.getLocationOnScreen(location);
                // comIndex is set to this list's dynamic position first, so the reply is attached
                // to the right dynamic.
                commentAdapter.adapter.fragment.comIndex = commentAdapter.p;
                commentAdapter.adapter.fragment.showCommentDialog(commentAdapter.dynamicId, review.comUserId, review.comUserName, commentAdapter.p, true, 0, h,
                        true);
            }
        }
    }
}
