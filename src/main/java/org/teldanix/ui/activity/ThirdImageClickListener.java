package org.teldanix.ui.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the pager at index 2; the third thumbnail shows only when there are three or more images.
 */
class ThirdImageClickListener implements View.OnClickListener {
	final QuestionDetailActivity activity;

	ThirdImageClickListener(QuestionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, ImagePagerActivity.class);
		intent.putExtra("isLocal", false);
		intent.putExtra("images", activity.question.originalUrls);
		intent.putExtra("scaleImages", activity.question.smallSquareUrls);
		// 图片下标
		intent.putExtra("image_index", 2);

		activity.startActivity(intent);
	}
}
