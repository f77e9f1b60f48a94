package org.teldanix.ui.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the pager at image 0. Its thumbnail set matches the one chosen by the header layout:
 * scaled for one image, square otherwise.
 */
class FirstImageClickListener implements View.OnClickListener {
	final QuestionDetailActivity activity;

	FirstImageClickListener(QuestionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, ImagePagerActivity.class);
		intent.putExtra("isLocal", false);
		intent.putExtra("images", activity.question.originalUrls);
		if (activity.question.images != null) {
			if (activity.question.images.size() == 1) {
				intent.putExtra("scaleImages", activity.question.smallScaleUrls);
			} else
				intent.putExtra("scaleImages", activity.question.smallSquareUrls);
		}
		// 图片下标
		intent.putExtra("image_index", 0);
		activity.startActivity(intent);
	}
}
