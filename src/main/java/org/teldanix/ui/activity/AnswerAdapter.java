package org.teldanix.ui.activity;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.Answer;
import org.teldanix.bean.GroupAnswer;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.utils.DateUtil;

/**
 * 适配器
 */
class AnswerAdapter extends BaseAdapter {
	/**
	 * One row per GroupAnswer; each row shows only the first answer of that user.
	 */
	final QuestionDetailActivity activity;
	private Context context;

	public AnswerAdapter(QuestionDetailActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public int getCount() {
		return activity.answerGroup.size();
	}

	@Override
	public Object getItem(int arg0) {
		return activity.answerGroup.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		if (arg1 == null) {
			// Recycled rows are reused without a holder, so every field below is reset on each
			// call.
			arg1 = View.inflate(context, R.layout.item_answer, null);
		}
		GroupAnswer groupAnswer = activity.answerGroup.get(arg0);
		final Answer answer = (Answer) groupAnswer.answers.get(0);
		SmartImageView ivHead = (SmartImageView) arg1.findViewById(R.id.iv_head);
		// The placeholder is set first so a recycled row never shows the previous user's avatar
		// while loading.
		ivHead.setImageResource(R.drawable.image1);
		if (StringUtils.isNotBlank(answer.userPic))
			if (answer.userPic.startsWith("http://"))
				ivHead.setImageUrl(answer.userPic);
			else
				ivHead.setImageUrl(GlobalUserInfo.USERSITECODE + "/workspace" + answer.userPic);
		TextView tvName = (TextView) arg1.findViewById(R.id.tv_name);
		TextView tvTime = (TextView) arg1.findViewById(R.id.tv_time);
		final TextView tvDesc = (TextView) arg1.findViewById(R.id.tv_desc);
		ImageView ivTeacher = (ImageView) arg1.findViewById(R.id.iv_teacher);
		if ("teacher".equals(answer.reuserType)) {
			ivTeacher.setVisibility(View.VISIBLE);
		} else
			ivTeacher.setVisibility(View.GONE);
		String publishDateStr = answer.publishDate;
		try {
			Date publishDate = DateUtil.parse(answer.publishDate,
					DateUtil.FORMAT_FULL);

			if (publishDate != null) {
				publishDateStr = DateUtil
						.format(publishDate, DateUtil.FORMAT_NOS);
			}
			tvTime.setText(publishDateStr);
			tvName.setText(answer.reuserName);
			// Each getView starts a new parse thread. A fast scroll can let an older thread write
			// into a recycled tvDesc after a newer one.
			final Html.ImageGetter imageGetter = new AnswerImageGetter(this);
			new Thread(new ParseAnswerTask(this, answer, imageGetter, tvDesc)).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arg1;
	}
}
