/*
 * Shows one feed post in full and lets the user comment, reply, delete comments and delete the
 * post. onCreate reads the userId and dynamicId extras and starts a background FindFriend request
 * for the post. Results come back as numbered messages to a Handler that holds the activity only
 * weakly. The handler parses the JSON into a Dynamic and binds the author, text, pictures and
 * comments, or it shows the empty view. Posting a comment runs on its own thread and reports back
 * through the same handler. The Dynamic's reviews list is the same list CommentAdapter reads, so
 * handler cases add or remove entries and then call setCommentAapter to redraw.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.Dynamic;
import org.teldanix.bean.Friend;
import org.teldanix.bean.Review;
import org.teldanix.constant.GlobalParams;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.DynamicDao;
import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.ui.view.CommentDialog;
import org.teldanix.ui.view.CommentDialog.onBtClickListener;
import org.teldanix.ui.view.DisplayEmptyView;
import org.teldanix.ui.view.MeasureListView;
import org.teldanix.ui.view.BaseDialog;
import org.teldanix.ui.view.BaseDialog.OnBtClickListner;
import org.teldanix.ui.view.emoji.FaceConversionUtil;
import org.teldanix.utils.DateUtil;
import org.teldanix.utils.DensityUtil;
import org.teldanix.utils.FindFriend;
import org.teldanix.utils.NoLineClickSpan;
import org.teldanix.utils.NoLineClickSpanBlue;
import org.teldanix.utils.RelativeDateFormat;
import org.teldanix.utils.SendData;
import org.teldanix.utils.TextUtil;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;

/**
 * Every network call runs on a plain Thread, and every UI change after it goes through handler, so
 * views are only touched on the main thread.
 */
public class DynamicDetailActivity extends Activity implements OnClickListener {
	private static final String TAG = "DynamicDetailActivity";

	private SmartImageView iv_content1;
	private SmartImageView iv_content2;
	private SmartImageView iv_content3;
	private SmartImageView iv_head;
	private TextView tv_content;
	private TextView tv_nick;
	private TextView tv_time;
	private TextView tv_del;
	private LinearLayout ll_pic;
	private LinearLayout ll_comments;
	private LinearLayout ll_review;
	private MeasureListView lv_comment;
	private CommentAdapter mAdapter;
	/**
	 * Both come from the launching Intent and are sent as-is to FindFriend.getDynamicDetail.
	 */
	String dynamicId;
	String userId;
	FindFriend fr;
	/**
	 * Built in onCreate before any thread starts, because FindFriend and the comment thread post
	 * their results to it.
	 */
	private Handler handler;
	private Button bt_sub;
	/**
	 * Taken from the reused CommentDialog the first time it is shown, and then kept for reading
	 * and clearing the text and for the keyboard token.
	 */
	EditText et_comment;
	/**
	 * Kept as a field, unlike the post-delete dialog, so that onResume and handler cases 17 and 19
	 * can dismiss it.
	 */
	Dialog delDialog;
	DynamicDao dyDao;
	/**
	 * Stays null until a successful detail response is parsed. setAdapter returns early while it
	 * is null.
	 */
	Dynamic dynamic;
	CommentDialog dialog;
	RelativeLayout rl;
	DisplayEmptyView emptyView;
	ProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dynamic_detail);
		// The handler must exist before getDynamicDetail, which passes it to FindFriend.
		handler = new MyHandler(this);
		// The local post store is only opened for a logged-in user, so dyDao stays null otherwise
		// and case 18 skips the local delete.
		if (StringUtils.isNotBlank(GlobalUserInfo.USERID)) {
			if (dyDao == null || !GlobalUserInfo.USERID.equals(dyDao.getName())) {
				dyDao = new DynamicDao(DynamicDetailActivity.this, GlobalUserInfo.USERID);
			}
		}
		// initView must run first, since the next lines use bar and the handler later uses rl and
		// emptyView.
		initView();
		userId = getIntent().getStringExtra("userId");
		dynamicId = getIntent().getStringExtra("dynamicId");
		// The spinner stays visible until handler case 1 or case 4 hides it.
		bar.setVisibility(View.VISIBLE);
		getDynamicDetail();
		WtLog.d(TAG, "userId:" + userId + " dynamicId:" + dynamicId);
	}

	private void initView() {
		iv_content1 = (SmartImageView) findViewById(R.id.iv_content1);
		iv_content2 = (SmartImageView) findViewById(R.id.iv_content2);
		iv_content3 = (SmartImageView) findViewById(R.id.iv_content3);
		ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
		iv_head = (SmartImageView) findViewById(R.id.iv_head);
		ll_review = (LinearLayout) findViewById(R.id.ll_review);
		emptyView = (DisplayEmptyView) findViewById(R.id.include_empty);
		// The empty view is set up now but stays hidden until a response arrives with an empty
		// list.
		emptyView.set("该动态已被删除", R.drawable.empty_detail);
		// Hides the comment entry point when replies to posts are turned off globally.
		if (!GloableParameters.dynamic_reply) {
			ll_review.setVisibility(View.GONE);
		}
		ll_comments = (LinearLayout) findViewById(R.id.ll_comments);
		lv_comment = (MeasureListView) findViewById(R.id.lv_comment);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_del = (TextView) findViewById(R.id.tv_del);
		((ImageButton) findViewById(R.id.back)).setOnClickListener(this);
		bar = (ProgressBar) findViewById(R.id.bar);
		rl = (RelativeLayout) findViewById(R.id.rl_content);
	}

	private void getDynamicDetail() {
		// One FindFriend is created lazily and shared by the detail load and delDynamic.
		if (fr == null) {
			fr = new FindFriend(DynamicDetailActivity.this, handler);
		}
		new Thread() {

			@Override
			public void run() {

				fr.getDynamicDetail(userId, dynamicId);
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		if (delDialog != null) {
			if (delDialog.isShowing()) {
				delDialog.dismiss();
			}
		}
	}

	/**
	 * The weak reference lets the activity be collected while messages are still queued. A message
	 * that arrives after that is dropped.
	 */
	static class MyHandler extends Handler {
		private WeakReference mActivity;

		MyHandler(DynamicDetailActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DynamicDetailActivity activity = (DynamicDetailActivity) mActivity
					.get();
			if (activity != null) { 
				super.handleMessage(msg);
				// Any parsing or cast error inside a case is caught here and only printed, so that
				// message has no visible effect.
				try {
					String str;
					switch (msg.what) {
					// 获取动态详情
					case 1:
						activity.bar.setVisibility(View.GONE);
						str = (String) msg.obj;
						JSONObject jb = new JSONObject(str);
						JSONArray jl = jb.optJSONArray("list");
						// An empty list is taken to mean the post no longer exists, and the empty
						// view replaces the content layout.
						if (jl.length() == 0) {
							activity.rl.setVisibility(View.GONE);
							activity.emptyView.setVisibility(View.VISIBLE);
						} else {
							activity.rl.setVisibility(View.VISIBLE);
							activity.emptyView.setVisibility(View.GONE);
							// parseDynamic parses the same string again rather than reusing jb.
							activity.parseDynamic(str);
							activity.setAdapter();
						}
						break;
					case 24:
						WtToast.show(activity, "获取动态详情失败");
						break;
					// 评论
					case 7:
						WtToast.show(activity, "评论成功");
						activity.et_comment.setText("");
						// The Review comes from commentDynamic, already filled in with the current
						// user's details.
						Review review = (Review) msg.obj;
						activity.dynamic.reviews.add(review);
						activity.setCommentAapter(); 
						break;
					case 8:
						WtToast.show(activity, "评论失败，请您重新提交");
						break;
					// 删除评论
					case 19:
						if (activity.delDialog != null) {
							if (activity.delDialog.isShowing()) {
								activity.delDialog.dismiss();
							}
						}
						String comId = (String) msg.obj;
						WtToast.show(activity, "删除评论成功");
						// Removes only the first review whose comId matches. The break right after
						// remove ends the loop before the iterator is used again.
						for (Review rw : activity.dynamic.reviews) {
							if (rw.comId.equals(comId)) {
								activity.dynamic.reviews.remove(rw);
								break;
							}
						}
						activity.setCommentAapter();
						break;
					// 删除动态
					case 18:
						str = (String) msg.obj;
						// The home page handler is static and may be null, so it is only told
						// (code 20) when it exists.
						if (HomePageActivity.handler != null) {
							HomePageActivity.handler
									.sendEmptyMessage(20);
						}
						WtToast.show(activity, "删除动态成功");
						// Also drops the post from the local store, then closes this screen
						// because the post is gone.
						if (activity.dyDao != null) {
							activity.dyDao.delDynamic(activity.dynamic.id);
						}
						activity.finish();
						break;
					case 17:
						if (activity.delDialog != null) {
							if (activity.delDialog.isShowing()) {
								activity.delDialog.dismiss();
							}
						}
						WtToast.show(activity, "删除动态失败");
						break;
					// 提示信息
					case 4:
						activity.bar.setVisibility(View.GONE);
						str = (String) msg.obj;
						WtToast.show(activity, str);
						break;
					// 弹出软键盘
					case 11:
						// Posted with a 100 ms delay from showCommentDialog, so the keyboard
						// toggles after the dialog is shown.
						activity.toggleSoftInput();
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * When success is false, nothing is assigned, so dynamic keeps its previous value and stays
	 * null on a first load.
	 */
	final void parseDynamic(String str) throws JSONException {
		JSONObject jb = new JSONObject(str);
		boolean success = jb.optBoolean("success");
		if (success) {
			JSONArray jl = jb.getJSONArray("list");
			int len = jl.length();
			// One Dynamic is filled for every list entry, so with several entries the fields of
			// the last one win.
			dynamic = new Dynamic();
			for (int i = 0; i < len; i++) {
				JSONObject jo = jl.getJSONObject(i);
				dynamic.id = jo.optString("dynamicID");
				dynamic.userPic = jo.optString("photo");
				dynamic.nick = jo.optString("name");
				dynamic.userId = jo.optString("loginID");
				dynamic.content = jo.optString("content");
				dynamic.time = jo.optString("publishDate");
				dynamic.isCanDel = jo.optBoolean("isCanDel");
				// Pictures and mentions are optional and are parsed only when their keys are
				// present. Comments are required: getJSONArray throws without them, and the
				// handler's catch swallows it.
				if (jo.has("imgArray")) {
					JSONArray jimg = jo.getJSONArray("imgArray");
					dynamic.imgArray = jimg.toString();
					dynamic.initImageArray(jimg);
				}
				if (jo.has("toFriends")) {
					JSONArray jfriend = jo.getJSONArray("toFriends");
					dynamic.toFriends = jfriend.toString();
					dynamic.initAtFriend(jfriend);
				}
				JSONArray jc = jo.getJSONArray("comments");
				dynamic.initComments(jc);
				dynamic.comments = jc.toString();
			}
		}
	}

	final void setAdapter() {
		if (dynamic == null) {
			return;
		}
		// A blank photo URL gets the default image directly instead of a network load.
		if (StringUtils.isBlank(dynamic.userPic)) {
			iv_head.setImageResource(R.drawable.image1);
		} else {
			iv_head.setImageUrl(dynamic.userPic, R.drawable.image1,
					R.drawable.image1);
		}
		if (dynamic.isCanDel) {
			tv_del.setVisibility(View.VISIBLE);
		} else {
			tv_del.setVisibility(View.GONE);
		}
		// The delete handler is set even when tv_del is hidden, and it always passes type "0" for
		// a post.
		tv_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDelDmDialog(dynamic.userId, dynamic.id,
						"0");
			}
		});

		// The text is rebuilt from empty: one clickable "@name" span per mentioned friend, then
		// the post body.
		tv_content.setText("");
		ArrayList<Friend> fs = dynamic.atFriends;
		for (int i = 0; i < fs.size(); i++) {
			final String userName = fs.get(i).userName;
			final String id = fs.get(i).id;
			WtLog.i(TAG, "userId"+id+"username"+userName);
			SpannableString atSpan = new SpannableString("@" + userName);
			// Tapping a mention opens that friend's home page with their id and name.
			atSpan.setSpan(new NoLineClickSpanBlue() {

				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(DynamicDetailActivity.this,
							HomePageActivity.class);
					intent.putExtra("userId", id);
					intent.putExtra("nick", userName);
					startActivity(intent);
				}
			}, 0, atSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_content.append(atSpan);
		}
		//专门用来设置文字内容
		tv_content.append(TextUtil.getHtml(dynamic.content, DynamicDetailActivity.this));
		// Without LinkMovementMethod the clickable spans would not get taps.
		tv_content.setMovementMethod(LinkMovementMethod.getInstance());

		tv_nick.setText(dynamic.nick);

		// 动态评论
		ll_review.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCommentDialog(dynamic.id, dynamic.userId, dynamic.nick,
						false);
			}
		});
		// publishDate is parsed with DateUtil.FORMAT_LONG and shown as a relative time.
		String time = RelativeDateFormat.format(DateUtil.parse(dynamic.time,
				DateUtil.FORMAT_LONG));
		tv_time.setText(time);

		if (dynamic.images != null && dynamic.images.size() > 0) {
			ll_pic.setVisibility(View.VISIBLE);
			// One picture is drawn at its own size from smallScaleUrls. Two or more pictures use
			// fixed 70 dp squares from smallSquareUrls.
			if (dynamic.images.size() == 1) {
				LayoutParams params = (LayoutParams) iv_content1
						.getLayoutParams();
				// The single-image case changes iv_content1's existing params in place, while the
				// other cases replace them with new 70 dp ones.
				params.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				iv_content1.setLayoutParams(params);
				iv_content1.setScaleType(ScaleType.CENTER_CROP);
				WtLog.i(TAG, dynamic.smallScaleUrls[0]);
				iv_content1.setImageUrl(dynamic.smallScaleUrls[0]);
				iv_content2.setVisibility(View.GONE);
				iv_content3.setVisibility(View.GONE);
			} else if (dynamic.images.size() == 2) {
				LayoutParams params = new LayoutParams(
						DensityUtil.dip2px(this, 70),
						DensityUtil.dip2px(this, 70), 0);
				iv_content1.setLayoutParams(params);
				iv_content1.setScaleType(ScaleType.CENTER_CROP);
				iv_content2.setVisibility(View.VISIBLE);
				iv_content1.setImageUrl(dynamic.smallSquareUrls[0]);
				iv_content2.setImageUrl(dynamic.smallSquareUrls[1]);
				iv_content3.setVisibility(View.GONE);
			} else {
				LayoutParams params = new LayoutParams(
						DensityUtil.dip2px(this, 70),
						DensityUtil.dip2px(this, 70), 0);
				iv_content2.setVisibility(View.VISIBLE);
				iv_content3.setVisibility(View.VISIBLE);
				iv_content1.setLayoutParams(params);
				iv_content1.setScaleType(ScaleType.CENTER_CROP);
				iv_content1.setImageUrl(dynamic.smallSquareUrls[0]);
				iv_content2.setImageUrl(dynamic.smallSquareUrls[1]);
				iv_content3.setImageUrl(dynamic.smallSquareUrls[2]);
			}
		} else {
			ll_pic.setVisibility(View.GONE);
		}

		iv_content1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DynamicDetailActivity.this,
						ImagePagerActivity.class);
				intent.putExtra("isLocal", dynamic.isLocal);
				intent.putExtra("images", dynamic.originalUrls);
				// The preview array matches what is shown: scaled for a single picture, squares
				// otherwise.
				if (dynamic.images != null) {
					if (dynamic.images.size() == 1) {
						intent.putExtra("scaleImages", dynamic.smallScaleUrls);
					} else {
						intent.putExtra("scaleImages", dynamic.smallSquareUrls);
					}
				} 
				intent.putExtra("image_index", 0);
				startActivity(intent);
			}
		});

		iv_content2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(DynamicDetailActivity.this,
						ImagePagerActivity.class);
				intent.putExtra("isLocal", dynamic.isLocal);
				intent.putExtra("images", dynamic.originalUrls);
				intent.putExtra("scaleImages", dynamic.smallSquareUrls);
				intent.putExtra("image_index", 1);
				startActivity(intent);
			}
		});

		iv_content3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DynamicDetailActivity.this,
						ImagePagerActivity.class);
				intent.putExtra("isLocal", dynamic.isLocal);
				intent.putExtra("images", dynamic.originalUrls);
				intent.putExtra("scaleImages", dynamic.smallSquareUrls);
				intent.putExtra("image_index", 2);
				startActivity(intent);
			}
		});
		// The comment block is shown and the adapter is created here only when there are comments.
		// Otherwise the first comment's arrival creates it through setCommentAapter.
		if (dynamic.reviews != null && dynamic.reviews.size() > 0) {
			ll_comments.setVisibility(View.VISIBLE);
			setCommentAapter();
		} else {
			ll_comments.setVisibility(View.GONE);
		}
		lv_comment.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				WtLog.i(TAG, "条目被点击了");
				Review rw = dynamic.reviews.get(position);
				// Deletable or own comments open the delete popup with type "1". Comments marked
				// "0" open a reply addressed to their author. Any other isCanDel value does
				// nothing.
				if ("1".equals(rw.isCanDel)
						|| GlobalUserInfo.USERID.equals(rw.comUserId)) {
					showDelCommentDialog(rw.comUserId, rw.comId,
							"1");
				} else if ("0".equals(rw.isCanDel)) {
					showCommentDialog(dynamicId, rw.comUserId, rw.comUserName,
							true);
				}
			}
		});
	}

	/**
	 * Called after every change to dynamic.reviews. The adapter is built once with that list, and
	 * later calls only notify it.
	 */
	final void setCommentAapter() {
		if (dynamic.reviews != null && dynamic.reviews.size() > 0) {
			ll_comments.setVisibility(View.VISIBLE);
		} else {
			ll_comments.setVisibility(View.GONE);
		}
		if (mAdapter == null) {
			mAdapter = new CommentAdapter(this, dynamic.reviews, dynamic.id);
			lv_comment.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		// Scrolls to the newest comment, at index size - 1; with 5 reviews that is position 4.
		if (dynamic.reviews != null && dynamic.reviews.size() > 0) {
			lv_comment.setSelection(dynamic.reviews.size() - 1);
		}
	}

	class CommentAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Review> reviews;
		String dynamicId;
		/**
		 * This field is reassigned on every getView call and only holds the row being bound.
		 */
		private TextView tv_content;

		public CommentAdapter(Context context, ArrayList<Review> reviews,
				String dynamicId) {
			this.context = context;
			this.reviews = reviews;
			this.dynamicId = dynamicId;
		}

		@Override
		public int getCount() {
			return reviews.size();
		}

		@Override
		public Object getItem(int position) {
			return reviews.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Rows are reused. Every view in a reused row is reset below, so no text or listener
			// from an earlier comment is kept.
			if (view == null) {
				view = View.inflate(context, R.layout.item_comment, null);
			}
			final Review review = reviews.get(position);
			tv_content = (TextView) view.findViewById(R.id.tv_content);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
			tv_content.setText(review.comUserName);
			// The commenter's name becomes a span that opens their home page with id, name and
			// photo.
			SpannableString span = new SpannableString(review.comUserName);
			span.setSpan(new NoLineClickSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(DynamicDetailActivity.this,
							HomePageActivity.class);
					intent.putExtra("userId", review.comUserId);
					intent.putExtra("nick", review.comUserName);
					intent.putExtra("pic", review.comUserPic);
					startActivity(intent);
				}
			}, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			tv_content.setText(span);

			// A reply reads "name 回复 target:" with both names clickable. A plain comment reads
			// "name:".
			if (review.atFriend != null) {
				tv_content.append("回复");
				SpannableString span2 = new SpannableString(
						review.atFriend.userName + ":");
				span2.setSpan(new NoLineClickSpan() {
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(DynamicDetailActivity.this,
								HomePageActivity.class);
						intent.putExtra("userId", review.atFriend.id);
						intent.putExtra("nick", review.atFriend.userName);
						startActivity(intent);
					}
				}, 0, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_content.append(span2);
			} else {
				tv_content.append(":");
			}

			tv_content.append(TextUtil.getHtml(review.comContent, DynamicDetailActivity.this));
			tv_content.setMovementMethod(LinkMovementMethod.getInstance());

			// A tap on a row's text opens the delete popup for one's own comment and a reply
			// dialog for anyone else's.
			tv_content.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (GlobalUserInfo.USERID.equals(review.comUserId)) {
						showDelCommentDialog(review.comUserId, review.comId,
								"1");
					} else if (!GlobalUserInfo.USERID.equals(review.comUserId)) {
						showCommentDialog(dynamicId, review.comUserId,
								review.comUserName, true);
					}
				}
			});
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		switch (v.getId()) {
		case R.id.back:
			super.onBackPressed();
			break;

		default:
			break;
		}
	}

	final void showCommentDialog(final String dynamicId, final String userId,
			final String userName, final boolean isItem) {
		// A single CommentDialog is created lazily and reused. Its button listener is replaced on
		// each call so it sends with this call's arguments.
		if (dialog == null) {
			dialog = new CommentDialog(this, R.style.commentDialog);
		}
		// 软键盘不自动弹出
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.setOnBtClickListener(new onBtClickListener() {

			@Override
			public void onBtClick() {
				String content = et_comment.getText().toString().trim();
				// Blank input after trimming is rejected. Otherwise the text is converted to HTML
				// by FaceConversionUtil before sending.
				if (StringUtils.isBlank(content)) {
					WtToast.show(DynamicDetailActivity.this, "评论不能为空哦");
				} else {
					String html = FaceConversionUtil.getInstace().getImgHtml(
							content, DynamicDetailActivity.this);
					commentDy(dynamicId, html, userId, userName, isItem);
					hideSoftInput();
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}

				}
			}
		});
		// The edit text is fetched only once, so every later call works on the same field.
		if (et_comment == null) {
			et_comment = dialog.getEditText();
		}
		if (et_comment != null) {
			et_comment.setHint("回复" + userName + ":");
			et_comment.requestFocus();
			// 稍后弹出软键盘
			handler.sendEmptyMessageDelayed(11, 100);
		} 
		dialog.updateBtnFace(true);
		dialog.show();
	}

	/**
	 * Toggles rather than shows, so its effect depends on whether the keyboard is already up.
	 */
	final void toggleSoftInput() {
		InputMethodManager imm;
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (et_comment != null) {
			imm.toggleSoftInputFromWindow(et_comment.getWindowToken(), 0,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	final void hideSoftInput() {
		InputMethodManager imm;
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (et_comment != null) {
			imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
		}
	}

	/**
	 * Runs commentDynamic off the main thread, since it blocks on a network request.
	 */
	final void commentDy(final String dynamicId, final String commentContent,
			final String userId, final String userName, final boolean isItem) {
		new Thread() {
			@Override
			public void run() {
				commentDynamic(dynamicId, commentContent, userId, userName,
						isItem);
			}
		}.start();
	}

	final void commentDynamic(final String dynamicId, final String comContent,
			String userId, String userName, boolean isItem) {
		// The login id, site code and token go in the query string. The post id, content and
		// optional mention go in the form body.
		StringBuilder sb1 = new StringBuilder();
		sb1.append(GlobalURL.COMMENT_DYNAMIC_URL);

		sb1.append("loginID=");
		sb1.append(GlobalUserInfo.USERID);
		sb1.append("&siteCode=");
		sb1.append(GlobalUserInfo.USERSITECODE);
		sb1.append("&loginToken=");
		sb1.append(GlobalUserInfo.USERTOKEN);

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("dynamicID", dynamicId));
		nvps.add(new BasicNameValuePair("commentContent", comContent));
		try {
			 JSONObject jo = new JSONObject();
			 JSONArray ja = new JSONArray();
			JSONObject jf = new JSONObject();
			jf.put("userId", userId);
			jf.put("userName", userName);
			ja.put(jf);
			jo.put("toFriends", ja);
			// The reply target is sent only for replies (isItem). A top-level comment sends just
			// the post id and text.
			if (isItem) {
				if (StringUtils.isNotBlank(ja.toString())) {
					nvps.add(new BasicNameValuePair("toFriends",jo.toString()));
				}
			}
			String str = SendData.sendData(sb1.toString(), nvps,
					GlobalParams.application, true);
			if (StringUtils.isNotBlank(str)) {
				JSONObject jb = new JSONObject(str);
				// Both keys are read with throwing getters. If commentID is missing, the catch
				// below reports failure with code 8.
				boolean success = jb.getBoolean("success");
				String commentId = jb.getString("commentID");
				if (success) {
					Review review = new Review();
					review.comId = commentId;
					review.comContent = comContent;
					review.comUserName = GlobalUserInfo.USERNAME;
					review.comUserId = GlobalUserInfo.USERID;
					review.comUserPic = GlobalUserInfo.USERPHOTO;
					// The new comment belongs to the current user, so it is marked deletable right
					// away.
					review.isCanDel = "1";
					Friend ft = new Friend();
					ft.id = userId;
					ft.userName = userName;
					// A reply to one's own comment is shown without a target, as a plain comment.
					if (!ft.id.equals(GlobalUserInfo.USERID) && isItem) {
						review.atFriend = ft;
					}
					handler.obtainMessage(7, review)
							.sendToTarget();
				} else {
					handler.sendEmptyMessage(8);
				}
			} else {
				handler.sendEmptyMessage(8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(8);
		}
	}

	/**
	 * The BaseDialog is local, so onResume cannot dismiss it. Callers pass type "0" here and "1"
	 * for comments.
	 */
	final void showDelDmDialog(final String studentId,
			final String dynamicId, final String type) {
		// The positive button calls delDynamic with isComment false.
		BaseDialog dialog = new BaseDialog(this, R.style.dialog);
		dialog.setTitle("删除动态");
		dialog.setMessage("您确定要删除当前这条动态吗？");
		dialog.setPositiveButton("确定", new OnBtClickListner() {
			@Override
			public void onClick() {
				delDynamic(studentId, dynamicId, type, false);
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}
	/**
	 * Callers pass a comment's author id and comment id here, with type "1", and the tap sends
	 * them to delDynamic with isComment true.
	 */
	final void showDelCommentDialog(final String studentId,
			final String dynamicId, final String type) {
		delDialog = new Dialog(this, R.style.dialog);
		TextView tv_del = new TextView(this);
		tv_del.setTextColor(Color.WHITE);
		tv_del.setTextSize(20);
		tv_del.setBackgroundColor(0xdd000000);
		tv_del.setText("删除");
		tv_del.setGravity(Gravity.CENTER);
		tv_del.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The dialog is just one full-size "删除" text bar, so a single tap confirms the delete.
		delDialog.setContentView(tv_del);
		tv_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delDynamic(studentId, dynamicId, type, true);
			}
		});
		Window window = delDialog.getWindow(); // 得到对话框的窗口
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams wl = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Sized to 45 dp tall and 80% of the screen width; on a 1080 px wide screen that is 864
		// px.
		wl.height = DensityUtil.dip2px(this, 45);
		wl.width = (int) (dm.widthPixels * 0.8);
		wl.alpha = 1f;
		window.setAttributes(wl);
		// Tapping outside closes it without deleting.
		delDialog.setCanceledOnTouchOutside(true);
		delDialog.show();
	}

	/**
	 * Shared by post and comment deletes. isComment and type go to FindFriend unchanged, and the
	 * result arrives as handler cases 17, 18 or 19.
	 */
	final void delDynamic(final String studentId, final String dynamicId,
			final String type, final boolean isComment) {
		if (fr == null) {
			fr = new FindFriend(DynamicDetailActivity.this, handler);
		}
		new Thread() {
			@Override
			public void run() {
				fr.delDynamic(studentId, dynamicId, type, isComment);
			}
		}.start();
	}

}
