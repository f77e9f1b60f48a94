package org.teldanix.ui.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the pager at index 1 using the square thumbnails, since a second image only appears in
 * square layout.
 */
class SecondImageClickListener implements View.OnClickListener {
	final QuestionDetailActivity activity;

	SecondImageClickListener(QuestionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, ImagePagerActivity.class);
		intent.putExtra("isLocal", false);
		intent.putExtra("images", activity.question.originalUrls);
		intent.putExtra("scaleImages", activity.question.smallSquareUrls);
		// 图片下标
		intent.putExtra("image_index", 1);

		activity.startActivity(intent);
	}
}
