/*
 * Renders each post in HomePageActivity.dynamics as a list row, reading the activity's list
 * directly so notifyDataSetChanged is all it needs after changes. getView reuses rows through
 * ViewHolder, builds the text from tappable mentions plus the formatted content, shows a date
 * label only on the first post of each day, and lays out up to three thumbnails that open
 * ImagePagerActivity at their index. Because rows are recycled, each row resets the text,
 * visibilities and sizes it may change.
 */
package org.teldanix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.Dynamic;
import org.teldanix.bean.Friend;
import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.utils.DateUtil;
import org.teldanix.utils.DensityUtil;
import org.teldanix.utils.NoLineClickSpanBlue;
import org.teldanix.utils.TextUtil;

class MyListAdapter extends BaseAdapter {
	final HomePageActivity activity;

	public MyListAdapter(HomePageActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	private Context context;

	@Override
	public int getCount() {
		return activity.dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when posts are inserted at the top or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Inflates and looks up child views only for new rows; recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_main_friend, null);
			vh.iv_content1 = (SmartImageView) convertView.findViewById(R.id.iv_content1);
			vh.iv_content2 = (SmartImageView) convertView.findViewById(R.id.iv_content2);
			vh.iv_content3 = (SmartImageView) convertView.findViewById(R.id.iv_content3);
			vh.ll_pic = (LinearLayout) convertView.findViewById(R.id.ll_pic);
			vh.lv_comment = (ListView) convertView.findViewById(R.id.lv_comment);
			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			vh.tv_nick = (TextView) convertView.findViewById(R.id.tv_nick);
			vh.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			vh.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final Dynamic dynamic = activity.dynamics.get(position);
		// Cleared first because the text is built with append and a recycled row still holds the
		// old post's text.
		vh.tv_content.setText("");
		ArrayList list = dynamic.atFriends;
		for (int i = 0; i < list.size(); i++) {
			final String userName = ((Friend) list.get(i)).userName;
			final String id = ((Friend) list.get(i)).id;
			// Each mention becomes a blue clickable "@name" span that opens that friend's home
			// page with their id and nick.
			SpannableString span = new SpannableString("@" + userName);
			span.setSpan(new NoLineClickSpanBlue() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(activity, HomePageActivity.class);
					intent.putExtra("userId", id);
					intent.putExtra("nick", userName);
					activity.startActivity(intent);
				}
			}, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			vh.tv_content.append(span);
		}
		vh.tv_content.append(TextUtil.getHtml(dynamic.content, context));
		// Needed for the clickable spans to receive taps.
		vh.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
		if (true) {
			// Compares this post's day with the row above; the first row has no previous time, so
			// preDate is null and it always gets a label.
			String partime = dynamic.time;
			String partime2;
			if ((position - 1) >= 0) {
				String partime1 = (activity.dynamics.get(position - 1)).time;
				partime2 = partime1;
			} else {
				String partime1 = "";
				partime2 = partime1;
			}
			java.util.Date date_1;
			if (StringUtils.isNotBlank(partime2)) {
				java.util.Date tdata = DateUtil.parse(partime2, DateUtil.FORMAT_LONG);
				date_1 = tdata;
			} else {
				date_1 = null;
			}
			java.util.Date preDate = date_1;
			java.util.Date date = DateUtil.parse(partime, DateUtil.FORMAT_LONG);
			java.util.Date pre = new java.util.Date();
			if (preDate != null) {
				// Same day as the row above: labels become INVISIBLE rather than GONE, so they
				// keep their space and the text lines up with dated rows.
				boolean delete = DateUtils.isSameDay(date, preDate);
				if (delete) {
					String str = "10";
					vh.tv_day.setText(str);
					String str1 = "4月";
					vh.tv_month.setText(str1);

					vh.tv_day.setVisibility(View.INVISIBLE);
					vh.tv_month.setVisibility(View.INVISIBLE);
				} else {
					// A new day that is today shows only "今天"; other days show a two-digit day and
					// the month, e.g. a post on the 5th of March gives "05" and "3月", since
					// getMonth is zero-based.
					boolean ifpre = DateUtils.isSameDay(date, pre);
					if (ifpre) {
						vh.tv_day.setVisibility(View.VISIBLE);
						vh.tv_month.setVisibility(View.GONE);
						vh.tv_day.setText("今天");
					} else {
						vh.tv_day.setVisibility(View.VISIBLE);
						vh.tv_month.setVisibility(View.VISIBLE);
						int d = date.getDate();
						if (d < 10) {
							vh.tv_day.setText("0" + d);
						} else {
							vh.tv_day.setText("" + d);
						}
						vh.tv_month.setText((date.getMonth() + 1)+"月");
					}
				}
			}
			else{
				boolean ifpre = DateUtils.isSameDay(date, pre);
				if (ifpre) {
					vh.tv_day.setVisibility(View.VISIBLE);
					vh.tv_month.setVisibility(View.GONE);
					vh.tv_day.setText("今天");
				} else {
					vh.tv_day.setVisibility(View.VISIBLE);
					vh.tv_month.setVisibility(View.VISIBLE);
					int d = date.getDate();
					if (d < 10) {
						vh.tv_day.setText("0" + d);
					} else {
						vh.tv_day.setText("" + d);
					}
					vh.tv_month.setText((date.getMonth() + 1)+"月");
				}
			}
		}
		// One image uses its scaled URL at natural size; two or more use 70dp square thumbnails,
		// three at most, with unused views hidden per branch.
		if (dynamic.images != null && dynamic.images.size() > 0) {
			vh.ll_pic.setVisibility(View.VISIBLE);
			if (dynamic.images.size() == 1) {
				android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) vh.iv_content1
						.getLayoutParams();
				// Resets to wrap content since a recycled row may still carry the 70dp params from
				// a multi-image post.
				lp.width = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
				lp.height = android.widget.LinearLayout.LayoutParams.WRAP_CONTENT;
				vh.iv_content1.setLayoutParams(lp);
				vh.iv_content1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				vh.iv_content1.setImageUrl(dynamic.smallScaleUrls[0]);
				vh.iv_content2.setVisibility(View.GONE);
				vh.iv_content3.setVisibility(View.GONE);
			} else if (dynamic.images.size() == 2) {
				android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
						DensityUtil.dip2px(activity, 70),
						DensityUtil.dip2px(activity, 70), 0);
				vh.iv_content1.setLayoutParams(lp);
				vh.iv_content1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				vh.iv_content1.setImageUrl(dynamic.smallSquareUrls[0]);
				vh.iv_content2.setVisibility(View.VISIBLE);
				vh.iv_content2.setImageUrl(dynamic.smallSquareUrls[1]);
				vh.iv_content3.setVisibility(View.GONE);
			} else {
				android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
						DensityUtil.dip2px(activity, 70),
						DensityUtil.dip2px(activity, 70), 0);
				vh.iv_content2.setVisibility(View.VISIBLE);
				vh.iv_content3.setVisibility(View.VISIBLE);
				vh.iv_content1.setLayoutParams(lp);
				vh.iv_content1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				vh.iv_content1.setImageUrl(dynamic.smallSquareUrls[0]);
				vh.iv_content2.setImageUrl(dynamic.smallSquareUrls[1]);
				vh.iv_content3.setImageUrl(dynamic.smallSquareUrls[2]);
			}
		} else {
			vh.ll_pic.setVisibility(View.GONE);
		}
		// Listeners are rebound on every call so a recycled row opens the current post's images;
		// the first view picks the scaled URLs for a single image and the square ones otherwise.
		vh.iv_content1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ImagePagerActivity.class);
				intent.putExtra("images",
						dynamic.originalUrls);
				if (dynamic.images!=null) {
					if (dynamic.images.size() == 1) {
						intent.putExtra("scaleImages",
								dynamic.smallScaleUrls);
					} else {
						intent.putExtra("scaleImages",
								dynamic.smallSquareUrls);
					}
				}
				intent.putExtra("image_index", 0);
				activity.startActivity(intent);
			}
		});
		vh.iv_content2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ImagePagerActivity.class);
				intent.putExtra("images",
						dynamic.originalUrls);
				intent.putExtra("scaleImages",
						dynamic.smallSquareUrls);
				intent.putExtra("image_index", 1);
				activity.startActivity(intent);
			}
		});
		vh.iv_content3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ImagePagerActivity.class);
				intent.putExtra("images",
						dynamic.originalUrls);
				intent.putExtra("scaleImages",
						dynamic.smallSquareUrls);
				intent.putExtra("image_index", 2);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's child views, looked up once when the row is inflated.
	 */
	static class ViewHolder {
		ListView lv_comment;
		SmartImageView iv_content1;
		SmartImageView iv_content2;
		SmartImageView iv_content3;
		TextView tv_content;
		TextView tv_day;
		TextView tv_month;
		TextView tv_nick;
		LinearLayout ll_pic;

		ViewHolder() {
		}
	}
}
