package org.teldanix.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.cupzx.R;

import java.io.IOException;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.MyAnswer;
import com.nostra13.universalimageloader.core.ImageLoader;
import org.teldanix.utils.DateUtil;
import org.teldanix.utils.NetUtil;

/**
 * Renders answerList of the owning activity as a chat; the list is read directly, so changes only
 * show after notifyDataSetChanged.
 */
class MyAnswerAdapter extends BaseAdapter {
	
	Context context;
	final SendAnswerActivity activity;

	public MyAnswerAdapter(SendAnswerActivity activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
	}

	@Override
	public int getCount() {
		return activity.answerList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.answerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Inflates a new row on every call and ignores convertView, so no state from a recycled row
	 * can leak into this one.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		MyAnswer myAnswer = activity.answerList.get(position);  
		// isLeft为true时对话框显示在左边，为false在右边
		boolean isLeft = myAnswer.isLeft;
		holder = new ViewHolder(this);
		View rowView = View.inflate(context, R.layout.chatting_item_msg_all2, null);
		holder.tv_chatcontent = (TextView) rowView
				.findViewById(R.id.tv_chatcontent);
		holder.ivHead = (ImageView) rowView.findViewById(R.id.iv_userhead);
		holder.ivHead2 = (ImageView) rowView.findViewById(R.id.iv_userhead2);
		holder.rl_left = (RelativeLayout) rowView.findViewById(R.id.rl_left);
		holder.rl_right = (RelativeLayout) rowView.findViewById(R.id.rl_right);
		holder.smallbar = (ProgressBar) rowView.findViewById(R.id.smallbar);
		holder.iv_content = (ImageView) rowView.findViewById(R.id.iv_content);
		holder.iv_content2 = (ImageView) rowView.findViewById(R.id.iv_content2);
		holder.rl_wv = (RelativeLayout) rowView.findViewById(R.id.rl_wv);
		WebView wv_content2 = (WebView) rowView.findViewById(R.id.wv_content2);
		holder.tv_sendtime = (TextView) rowView.findViewById(R.id.tv_sendtime);
		holder.tv_sendtime2 = (TextView) rowView.findViewById(R.id.tv_sendtime2);
		holder.iv_fail = (ImageView) rowView.findViewById(R.id.iv_fail);
		
		holder.ll_head = (LinearLayout) rowView.findViewById(R.id.ll_head);
		holder.ll_head_iv_img1 = (ImageView) rowView.findViewById(R.id.ll_head_iv_img1);
		holder.ll_head_iv_img2 = (ImageView) rowView.findViewById(R.id.ll_head_iv_img2);
		holder.ll_head_iv_img3 = (ImageView) rowView.findViewById(R.id.ll_head_iv_img3);
		holder.ll_head_tv_text = (TextView) rowView.findViewById(R.id.ll_head_tv_text);
		rowView.setTag(holder);
		
		// Only row 0 keeps the question header; every other row hides it.
		if (position != 0) {
			holder.ll_head.setVisibility(View.GONE);
		}
		
		if (isLeft) {
			holder.rl_left.setVisibility(View.VISIBLE);
			holder.rl_right.setVisibility(View.GONE);
			
			// The avatar is only requested when StringUtils.isNotBlank accepts userPic.
			if (StringUtils.isNotBlank(myAnswer.userPic)) {
				ImageLoader.getInstance().displayImage(myAnswer.userPic,holder.ivHead);
			}
			
			String timeNow = myAnswer.time;
			String time0 = "";
			// Row 0 has no predecessor, so time0 stays empty and date0 stays null, which forces
			// the send time to be shown.
			if (position - 1 >= 0) {
				time0 = activity.answerList.get(position - 1).time;
			}
			
			Date dateNow = null;
			
			Date date0 = null;
			if (StringUtils.isNotBlank(time0)) {
				date0 = DateUtil.parseAll(time0);
			}
			
			dateNow = DateUtil.parseAll(timeNow);

			if (date0 != null) {
				// When a.a holds for this and the previous row's dates, the time label is hidden
				// to avoid repeating close timestamps.
				if (DateUtils.isSameDay(dateNow, date0)) {
					holder.tv_sendtime.setVisibility(View.GONE);
				} else {
					String newTime = DateUtil.format(dateNow, DateUtil.FORMAT_NOS);
					holder.tv_sendtime.setVisibility(View.VISIBLE);
					holder.tv_sendtime.setText(newTime);
				}
			} else {
				String newTime = DateUtil.format(dateNow, DateUtil.FORMAT_NOS);
				holder.tv_sendtime.setVisibility(View.VISIBLE);
				holder.tv_sendtime.setText(newTime);
			}
			
			// Row 0 shows the question title and supplement in the header instead of a bubble.
			if (position == 0) {
				holder.tv_chatcontent.setVisibility(View.GONE);
				holder.ll_head.setVisibility(View.VISIBLE);
				String itemString = "问题描述:"+ Html.fromHtml(myAnswer.title) + "\n问题补充:" +Html.fromHtml(myAnswer.content);
				holder.ll_head_tv_text.setText(itemString);
				//图片设置
				if(myAnswer.imgs!=null&&myAnswer.imgs.size()>0){
					if(myAnswer.imgs.size()==1){
						holder.ll_head_iv_img1.setVisibility(View.VISIBLE);
						holder.ll_head_iv_img2.setVisibility(View.GONE);
						holder.ll_head_iv_img3.setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(myAnswer.imgs.get(0), holder.ll_head_iv_img1);
					}else if(myAnswer.imgs.size()==2){
						holder.ll_head_iv_img1.setVisibility(View.VISIBLE);
						holder.ll_head_iv_img2.setVisibility(View.VISIBLE);
						holder.ll_head_iv_img3.setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(myAnswer.imgs.get(0), holder.ll_head_iv_img1);
						ImageLoader.getInstance().displayImage(myAnswer.imgs.get(1), holder.ll_head_iv_img2);
					}else if(myAnswer.imgs.size()==3){
						holder.ll_head_iv_img1.setVisibility(View.VISIBLE);
						holder.ll_head_iv_img2.setVisibility(View.VISIBLE);
						holder.ll_head_iv_img3.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(myAnswer.imgs.get(0), holder.ll_head_iv_img1);
						ImageLoader.getInstance().displayImage(myAnswer.imgs.get(1), holder.ll_head_iv_img2);
						ImageLoader.getInstance().displayImage(myAnswer.imgs.get(2), holder.ll_head_iv_img3);
					}
				}
			} else if (myAnswer.isText) {
				holder.iv_content.setVisibility(View.GONE);
				holder.tv_chatcontent.setVisibility(View.VISIBLE);
				
				holder.tv_chatcontent.setText(Html.fromHtml(myAnswer.content));
			} else {
				holder.tv_chatcontent.setVisibility(View.GONE);
				holder.iv_content.setVisibility(View.VISIBLE);
				// Local pictures are read through the activity; an IOException leaves the image
				// view unset.
				if (myAnswer.isLocal) {
					try {
						Bitmap bitmap = activity.getBitmap(myAnswer.answerPic);
						holder.iv_content.setImageBitmap(bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					ImageLoader.getInstance().displayImage(myAnswer.answerPic,holder.iv_content);
				}
				
			}
		} else {
			holder.rl_left.setVisibility(View.GONE);
			holder.rl_right.setVisibility(View.VISIBLE);
			
			// Local answers load userPic without the StringUtils.isNotBlank check that remote answers get.
			if (myAnswer.isLocal) {
				ImageLoader.getInstance().displayImage(myAnswer.userPic,holder.ivHead2);
			} else {
				if (StringUtils.isNotBlank(myAnswer.userPic)) {
					ImageLoader.getInstance().displayImage(myAnswer.userPic,holder.ivHead2);
				}
			}
			
			// Reads the previous row unguarded, so a right-hand item at position 0 throws
			// IndexOutOfBoundsException.
			boolean isQuestionNow = activity.answerList.get(position - 1).isLeft;
			
			String timeNow = myAnswer.time;
			Date dateNow = DateUtil.parseAll(timeNow);

			// After a left-hand row the time is always shown; between right-hand rows it is hidden
			// when DateUtil.isInTenMinute holds for the two dates.
			if (isQuestionNow) {//前面是问题 显示该时间
				String newTime = DateUtil.format(dateNow, DateUtil.FORMAT_NOS);
				holder.tv_sendtime2.setVisibility(View.VISIBLE);
				holder.tv_sendtime2.setText(newTime);
			} else {
				String time0 = "";
				if (position - 1 >= 0) {
					time0 = activity.answerList.get(position - 1).time;
				}
				
				Date date0 = null;
				if (StringUtils.isNotBlank(time0)) {
					date0 = DateUtil.parseAll(time0);
				}
				
				if (date0 != null) {
					if (DateUtil.isInTenMinute(dateNow, date0)) {
						holder.tv_sendtime2.setVisibility(View.GONE);
					} else {
						String newTime = DateUtil.format(dateNow, DateUtil.FORMAT_NOS);
						holder.tv_sendtime2.setVisibility(View.VISIBLE);
						holder.tv_sendtime2.setText(newTime);
					}
				} else {
					String newTime = DateUtil.format(dateNow, DateUtil.FORMAT_NOS);
					holder.tv_sendtime2.setVisibility(View.VISIBLE);
					holder.tv_sendtime2.setText(newTime);
				}
			}
			
			// Right-hand text goes into the WebView with a transparent background and
			// single-column layout so the HTML wraps to the bubble.
			if (myAnswer.isText) {//使用wv显示文本
				wv_content2.setBackgroundColor(0);  
				wv_content2.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				wv_content2.loadData(myAnswer.content, "text/html; charset=UTF-8", null);  
			} else {
				holder.rl_wv.setVisibility(View.GONE);
				holder.iv_content2.setVisibility(View.VISIBLE);
				if (myAnswer.isLocal) {
					try {
						Bitmap bitmap = activity.getBitmap(myAnswer.answerPic);
						holder.iv_content2.setImageBitmap(bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					ImageLoader.getInstance().displayImage(myAnswer.answerPic, holder.iv_content2);
				}
			}
			
			// uploadStatus 1 shows the spinner, 0 shows neither, 2 shows the fail icon; other
			// values leave both views as inflated.
			switch (myAnswer.uploadStatus) {
			case 1:
				holder.smallbar.setVisibility(View.VISIBLE);
				holder.iv_fail.setVisibility(View.GONE);
				break;
			case 0:
				holder.smallbar.setVisibility(View.GONE);
				holder.iv_fail.setVisibility(View.GONE);
				break;
			case 2:
				holder.smallbar.setVisibility(View.GONE);
				holder.iv_fail.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			
			// Tapping the fail icon retries image answers only; text answers do nothing.
			holder.iv_fail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (myAnswer.isText) {
						
					} else {
						if (!activity.isUploading) {
							activity.bar.setVisibility(View.VISIBLE);
							// The result of isNetDisConnected is used as "connected" here; the
							// upload only starts when it returns true.
							boolean isNetConnected = NetUtil.isNetDisConnected(activity);
							if (isNetConnected) {
								// The position is looked up again at click time, since the list
								// may have changed since the row was drawn.
								int position = activity.answerList.indexOf(myAnswer);
								activity.isUploading = true;
								myAnswer.failPath = myAnswer.answerPic;
								activity.takePath = myAnswer.answerPic;
								activity.isReplyAnswers = false;
								activity.postAvatar("temp.jpg", activity.url + "/learning/component/upload.jsp?onlyonepath=true", myAnswer.failPath, activity.handler,-1,position);
							} else {
								Toast.makeText(activity, "请连接网络", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(activity, "当前正在上传图片或回复", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
		return rowView;
	}
	
	/**
	 * Sets the status of the item at position and redraws the list; position must be a valid
	 * index.
	 */
	public void setUploading(int position, int uploadStatus) {
		MyAnswer myAnswer = activity.answerList.get(position);
		myAnswer.uploadStatus = uploadStatus;
		
		notifyDataSetChanged();
	}
}
