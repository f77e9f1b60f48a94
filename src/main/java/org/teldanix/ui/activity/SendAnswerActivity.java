/*
 * Shows the exchange between a question and one replier as a chat list, and sends new text or
 * image replies into it. onCreate puts the question in row 0 and calls refresh, whose server reply
 * reaches MyHandler as message 3 and is turned into rows by parserAnswerList. Sending first
 * appends a local right-hand row with addMyRow. Text then goes straight to saveAnswer0, while an
 * image goes through postAvatar, and the link in its upload reply (message 8) is sent as the
 * answer by sendImgAnswer. Worker threads report back through handler messages, and the handler on
 * the main thread changes answerList, isUploading and the row statuses that the adapter draws.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.jalnorio.cupzx.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.Answer;
import org.teldanix.bean.MyAnswer;
import org.teldanix.bean.Question;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.ui.view.PhotoDialog;
import org.teldanix.utils.DateUtil;
import org.teldanix.utils.FileUtils;
import org.teldanix.utils.NetUtil;
import org.teldanix.utils.PictureUtils;
import org.teldanix.utils.QuestionUtil;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtToast;

/**
 * 回复页：问题和一位回答者（replyLoginID）之间的问答，像聊天一样排开，第 0 行是问题，自己说的在右边。
 * 可回复文字或图片（图片先传到站点的 upload.jsp，再以其链接回复）；自己回答时是新的回答，
 * 否则是对该回答者第一条回答的回复。回复过后结果码为 1，问题详情回来时刷新。
 */
public class SendAnswerActivity extends Activity implements View.OnClickListener {
	ProgressBar bar;
	PullToRefreshListView pullLv;
	ListView lv_answer;
	/**
	 * Row 0 holds the question. parserAnswerList keeps it and rebuilds every row after it, and
	 * addMyRow appends local rows at the end.
	 */
	ArrayList<MyAnswer> answerList = new ArrayList<MyAnswer>();
	MyAnswerAdapter adapter;
	/** 正在上传图片 */
	boolean isUploading = false;
	/** 正在上传的图片所在的行 */
	int imgPositon;
	/**
	 * Path of the photo being taken or uploaded; when an upload fails, case 14 copies it into that
	 * row's failPath so the row can be retried.
	 */
	String takePath;
	/**
	 * When true, replies go out with reply flag "1" and replyAnswerId; otherwise they go out with
	 * flag "0" and an empty id.
	 */
	boolean isReplyAnswers;
	String replyAnswerId = "";
	/** 站点地址，图片传到它的 /learning/component/upload.jsp */
	String url;
	Handler handler;
	Question question;
	/**
	 * Both come from the launching intent and are passed to every getAnswers call, so only this
	 * replier's answers are loaded.
	 */
	String courseId, replyLoginID;
	QuestionUtil qusUtil;
	EditText et_content;
	/**
	 * Request codes that onActivityResult uses to tell a camera shot from a gallery pick.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 10, REQUEST_IAMGE_SELECT = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_answer);
		// sendAnswer reads login.type and addMyRow reads login.headphotoURL, so the login is
		// loaded here if it is missing.
		if (GloableParameters.login == null) {
			GloableParameters.initLogin(this);
		}
		// QuestionUtil is built with this handler, so the handler has to exist first.
		handler = new MyHandler(this);
		url = GlobalURL.SITE_LOCAL_URL;
		qusUtil = new QuestionUtil(this, handler);
		courseId = getIntent().getStringExtra("courseId");
		question = (Question) getIntent().getSerializableExtra("question");
		replyLoginID = getIntent().getStringExtra("replyLoginID");
		ArrayList<Answer> answers = (ArrayList<Answer>) getIntent().getSerializableExtra("answer");
		// 不是自己的回答时，回复挂在该回答者的第一条回答下
		isReplyAnswers = !getIntent().getBooleanExtra("isSelf", true) && answers != null && answers.size() > 0;
		if (isReplyAnswers) {
			// Only the first answer in the list passed through the intent is used, so its order
			// decides which answer the replies attach to.
			replyAnswerId = answers.get(0).reAnswerId;
		}

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.iv_photo).setOnClickListener(this);
		findViewById(R.id.bt_send).setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		bar = (ProgressBar) findViewById(R.id.bar);
		pullLv = (PullToRefreshListView) findViewById(R.id.lv_answer);
		// The adapter and every setSelection call act on this inner ListView, not on the
		// pull-to-refresh wrapper.
		lv_answer = pullLv.getRefreshableView();
		pullLv.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				// 上传中的图片行还没有服务器的回答，刷新会把它换掉
				if (isUploading) {
					Toast.makeText(SendAnswerActivity.this, "当前正在上传图片或回复", Toast.LENGTH_SHORT).show();
					pullLv.onRefreshComplete();
				} else {
					refresh();
				}
			}
		});
		// 第 0 行：问题
		MyAnswer head = new MyAnswer();
		head.title = question.title;
		head.content = question.body;
		head.time = question.publishDate;
		head.userPic = question.userPic;
		// Without originalUrls, imgs stays null and the header shows no question images.
		if (question.originalUrls != null) {
			head.imgs = new ArrayList<String>(Arrays.asList(question.originalUrls));
		}
		answerList.add(head);
		// The adapter is set before the first refresh so the question row is visible while the
		// answers load.
		setAdapter();
		refresh();
	}

	/** 取这位回答者的回答及其下的回复，结果为消息 3 */
	private void refresh() {
		// The bar stays visible until message 3 hides it; if that message never arrives, it keeps
		// spinning.
		bar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				qusUtil.getAnswers("0", "100", question.id, courseId, replyLoginID, null);
			}
		}.start();
	}

	/**
	 * 回答列表换成聊天行：每条回答的文字一行、图片各一行，其后是它下面的回复；null（服务器的
	 * "info":"null"，还没有回答）只留问题一行。
	 */
	final void parserAnswerList(JSONArray jsonArr) throws JSONException {
		// Removing index 1 over and over keeps row 0; local rows that were never confirmed are
		// dropped along with the rest.
		while (answerList.size() > 1) {
			answerList.remove(1);
		}
		for (int i = 0; jsonArr != null && i < jsonArr.length(); i++) {
			JSONObject job = jsonArr.getJSONObject(i);
			JSONArray replies = job.optJSONArray("replyAnswerList");
			// j = -1 stands for the answer itself, and j = 0.. for its replies; an answer with 2
			// replies is therefore expanded as 3 entries.
			for (int j = -1; j < (replies == null ? 0 : replies.length()); j++) {
				JSONObject one = j < 0 ? job : replies.getJSONObject(j);
				JSONArray imgs = one.optJSONArray("imgUrlList");
				// k = -1 yields the text row, then one row per image. A body of "hi" with 2 images
				// gives 3 rows; a blank body with 2 images gives only the 2 image rows.
				for (int k = -1; k < (imgs == null ? 0 : imgs.length()); k++) {
					MyAnswer a = new MyAnswer();
					// Entries by the signed-in user go to the right-hand side and all others to
					// the left.
					a.isLeft = !GlobalUserInfo.USERID.equals(one.optString("replyLoginID"));
					a.userId = one.optString("replyLoginID");
					a.userName = one.optString("replyUserName");
					a.userPic = one.optString("replyUserPic");
					a.time = one.optString("publishDate");
					a.content = one.optString("body");
					a.isText = k < 0;
					if (!a.isText) {
						a.answerPic = imgs.getJSONObject(k).optString("smallImage");
						a.answerPicBig = imgs.getJSONObject(k).optString("originalImage");
					}
					// Image rows are always kept, while text rows with a blank body are skipped.
					if (!a.isText || StringUtils.isNotBlank(a.content)) {
						answerList.add(a);
					}
				}
			}
		}
	}

	final void setAdapter() {
		// The adapter reads answerList directly, so after the first call a notify is enough to
		// show the changes.
		if (adapter == null) {
			adapter = new MyAnswerAdapter(this, this);
			lv_answer.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/** 一条回复已发出（文字，或图片已上传）：结束上传状态，问题详情回来时刷新 */
	final void refreshReply() {
		isUploading = false;
		bar.setVisibility(View.GONE);
		// Result code 1 tells the caller that a reply was sent.
		setResult(1);
	}

	/** 以图片链接回复，结果按 imgPositon 行标出 */
	final void sendImgAnswer(String imgUrl, boolean isReplyAnswers, String replyAnswerId) {
		// An image answer has empty content, and its result belongs to the row recorded in
		// imgPositon by postAvatar.
		sendAnswer(imgPositon, "", imgUrl, isReplyAnswers, replyAnswerId);
	}

	/**
	 * The reply flag is "1" when replying to reAnswerId and "0" for a new answer; pos is passed to
	 * saveAnswer0 along with the answer.
	 */
	private void sendAnswer(final int pos, final String content, final String imgUrl,
			final boolean isReply, final String reAnswerId) {
		new Thread() {
			public void run() {
				qusUtil.saveAnswer0(pos, GlobalUserInfo.USERID, GlobalUserInfo.USERNAME,
						GloableParameters.login.type, GlobalUserInfo.USERSITECODE, question.id,
						content, isReply ? "1" : "0", reAnswerId, imgUrl);
			}
		}.start();
	}

	/** 自己的一行（右边，发送中），返回它的位置 */
	private int addMyRow(boolean isText, String s) {
		MyAnswer a = new MyAnswer();
		a.isLeft = false;
		// isLocal makes the adapter decode answerPic as a file path through getBitmap, and load
		// the avatar without a blank check.
		a.isLocal = true;
		a.isText = isText;
		// Status 1 shows the row's spinner until setUploading changes it.
		a.uploadStatus = 1;
		a.userId = GlobalUserInfo.USERID;
		a.userPic = GloableParameters.login.headphotoURL;
		a.time = DateUtil.getNow(DateUtil.FORMAT_LONG);
		if (isText) {
			a.content = s;
		} else {
			a.answerPic = s;
		}
		answerList.add(a);
		setAdapter();
		// Selecting index size scrolls the list past the new row to its end.
		lv_answer.setSelection(answerList.size());
		// With the question and 3 rows present, size is 5 after the add, so 4 is returned.
		return answerList.size() - 1;
	}

	private void sendImg(String path) {
		// Setting isUploading blocks pull-to-refresh and another photo pick until refreshReply or
		// message 14 clears it.
		isUploading = true;
		bar.setVisibility(View.VISIBLE);
		int pos = addMyRow(false, path);
		// arg -1 ends up in arg1 of the reply message, and pos in arg2.
		postAvatar("temp.jpg", url + "/learning/component/upload.jsp?onlyonepath=true", path, handler, -1, pos);
	}

	/**
	 * 把图片（压缩、转正后）以表单域 name 传到 url，回复给 handler：8 带服务器的回复，14 失败；
	 * pos 是图片所在的行，arg 放在消息的 arg1。
	 */
	final void postAvatar(final String name, final String url, final String path,
			final Handler handler, final int arg, final int pos) {
		// Both are stored before the thread starts, because case 14 reads them to mark the failed
		// row and to keep its path.
		imgPositon = pos;
		takePath = path;
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> files = new ArrayList<NameValuePair>();
					// The bitmap is compressed and turned upright, then saved by
					// FileUtils.saveImage; the returned value is sent as the form field named
					// name.
					files.add(new BasicNameValuePair(name, FileUtils.saveImage(getBitmap(path))));
					String response = SendData.upload(url, null, files, SendAnswerActivity.this);
					// A blank response counts as failure 14, and any exception in the thread also
					// ends in 14.
					handler.obtainMessage(StringUtils.isNotBlank(response) ? 8 : 14, arg, pos, response).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(14, arg, pos).sendToTarget();
				}
			}
		}.start();
	}

	/** 按长边 800 压缩，再按照片记录的方向转正 */
	final Bitmap getBitmap(String path) throws IOException {
		// The adapter also calls this for local rows, so the file is decoded again each time such
		// a row is drawn.
		Bitmap bitmap = PictureUtils.compressImage(path, 800);
		return PictureUtils.rotateBitmap(bitmap, PictureUtils.getImageOrientation(path));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_send:
			String content = et_content.getText().toString();
			// isBlank also rejects content that is only whitespace.
			if (StringUtils.isBlank(content)) {
				WtToast.show(this, "回复内容不能为空");
			} else {
				et_content.setText("");
				// The local row is added first, and its index goes to sendAnswer along with the
				// typed text.
				sendAnswer(addMyRow(true, content), content, "", isReplyAnswers, replyAnswerId);
				// For text, the upload state is cleared and result 1 is set as soon as the send
				// thread starts.
				refreshReply();
			}
			break;
		case R.id.iv_photo:
			// Only one upload may run at a time; a second photo is refused while isUploading is
			// set.
			if (isUploading) {
				Toast.makeText(this, "当前正在上传图片或回复", Toast.LENGTH_SHORT).show();
				break;
			}
			final PhotoDialog dialog = new PhotoDialog(this, R.style.dialog);
			dialog.setOnBtClickListener(new PhotoDialog.OnBtClickListner() {
				@Override
				public void onClick1() {
					dialog.dismiss();
					// The camera writes its photo to this path through EXTRA_OUTPUT, and
					// onActivityResult later reads takePath to upload it.
					takePath = FileUtils.getTakePhotoPath();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePath)));
					startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
				}

				@Override
				public void onClick2() {
					dialog.dismiss();
					startActivityForResult(new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_IAMGE_SELECT);
				}
			});
			dialog.show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery returns here with nothing sent.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_IMAGE_CAPTURE) {
			sendImg(takePath);
		} else if (requestCode == REQUEST_IAMGE_SELECT) {
			try {
				Uri uri = data.getData();
				String path = uri.getPath();
				// file: URIs already give the path; any other URI is looked up in the MediaStore
				// DATA column. If data is null, or the cursor finds no row, the exception shows
				// the not-found toast.
				if (!"file".equals(uri.getScheme())) {
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					cursor.moveToFirst();
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					cursor.close();
				}
				sendImg(path);
			} catch (Exception e) {
				e.printStackTrace();
				WtToast.show(this, "未找到该图片");
			}
		}
	}

	/**
	 * Dispatches network results to SendAnswerActivity; the weak reference lets the activity be
	 * collected, and messages arriving after that are dropped.
	 */
	static class MyHandler extends Handler {
	
		private WeakReference<Activity> mActivity;
	
		MyHandler(SendAnswerActivity activity){  
	        mActivity=new WeakReference<Activity>(activity);  
		}
	
		@Override
		public void handleMessage(Message msg) {
			SendAnswerActivity activity = (SendAnswerActivity) mActivity.get();  
			if(activity!=null){ 
				// Any exception while handling, including JSON errors, is logged; for an upload reply
				// (8) it then counts as a failed upload (14).
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					case 3:
						activity.bar.setVisibility(View.GONE);
						activity.pullLv.onRefreshComplete();
						String responseText = (String) msg.obj;
						// An "info" value that is not an array gives null, which parserAnswerList
						// reduces to the question row alone.
						JSONObject json = new JSONObject(responseText);
						JSONArray jsonArr = json.optJSONArray("info");
					
						activity.parserAnswerList(jsonArr);
						activity.setAdapter();
					
						// Selecting index size scrolls to the last row after reloading.
						activity.lv_answer.setSelection(activity.answerList.size());
						break;
					case 8:
						String responseText2 = (String) msg.obj;
						if (StringUtils.isNotBlank(responseText2)) {
							JSONObject json2 = new JSONObject(responseText2);
							// The upload reply must have the form page.items[0] with success and
							// link; a missing key throws and ends up as message 14 through the
							// catch below.
							JSONObject jsonPage2 = json2
									.getJSONObject("page");
							JSONArray jsonArr2 = jsonPage2.getJSONArray("items");
							JSONObject jb2 = jsonArr2.getJSONObject(0);
							if ("1".equals(jb2.getString("success"))) {
								String toJsp = jb2.getString("link");
								// refreshReply runs before the answer is sent, so isUploading
								// clears and the result is set as soon as the link is read.
								activity.refreshReply();
								// Keeps the part of the link after the first "learning"; a link
								// without it makes str[1] throw, which counts as a failed upload.
								String[] str = toJsp.split("learning");
								activity.sendImgAnswer(str[1], activity.isReplyAnswers, activity.replyAnswerId);
							} else {
								// The bare message 14 carries no position, which is fine because
								// case 14 uses the stored imgPositon.
								sendEmptyMessage(14);
							}
						}

						break;
					case 14:
						// The row comes from imgPositon, as set by the most recent postAvatar, not
						// from the message.
						activity.isUploading = false;
						// Marks the item at imgPositon as failed (status 2) and keeps takePath so the
						// fail icon can retry it.
						activity.adapter.setUploading(activity.imgPositon, 2);
					
						activity.bar.setVisibility(View.GONE);
						Toast.makeText(activity, "对不起,本次提交未成功", Toast.LENGTH_SHORT)
								.show();
						activity.answerList.get(activity.imgPositon).failPath = activity.takePath;
						break;
					case 1:
						activity.isUploading = false;
					
						activity.bar.setVisibility(View.GONE);
						Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT)
								.show();
						// Message 1 closes the screen after the success toast.
						activity.finish();
						break;
					case 4:
						activity.isUploading = false;
						// arg1 carries the list position and obj the file path of the failed upload.
						int position = msg.arg1;
						String path = (String) msg.obj;
						activity.adapter.setUploading(position, 2);
					
						activity.bar.setVisibility(View.GONE);
						activity.pullLv.onRefreshComplete();
						Toast.makeText(activity, "对不起,本次提交未成功", Toast.LENGTH_SHORT)
								.show();
						activity.answerList.get(position).failPath = path;
						break;
					case 0:
						// Status 0 clears both spinner and fail icon for the row in arg1.
						int position2 = msg.arg1;
					
						activity.adapter.setUploading(position2, 0);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					Log.e("tag", e.toString());
					// Only a failed upload reply is turned into a failure message; errors in any
					// other case are only logged.
					if (msg.what == 8) {
						sendEmptyMessage(14);
					}
				}
			}
		}
	}

	/**
	 * Renders answerList of the owning activity as a chat; the list is read directly, so changes only
	 * show after notifyDataSetChanged.
	 */
	static class MyAnswerAdapter extends BaseAdapter {
	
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
			
				// Times are strings, parsed with DateUtil.parseAll on every draw.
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
					// Concatenating the Spanned results with strings keeps only their text, so the
					// HTML formatting of title and body is dropped.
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
					// Colour 0 is fully transparent, so the bubble background shows through the
					// WebView.
					wv_content2.setBackgroundColor(0);  
					wv_content2.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					wv_content2.loadData(myAnswer.content, "text/html; charset=UTF-8", null);  
				} else {
					// Image rows hide the WebView container; text rows leave iv_content2 as
					// inflated.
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
									// The retry goes through the same upload path as sendImg, so
									// its result again arrives as message 8 or 14.
									activity.postAvatar("temp.jpg", activity.url + "/learning/component/upload.jsp?onlyonepath=true", myAnswer.failPath, activity.handler,-1,position);
								} else {
									activity.bar.setVisibility(View.GONE);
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
			// The position comes from a message or from indexOf, and the list must still contain
			// that index when the call runs.
			MyAnswer myAnswer = activity.answerList.get(position);
			myAnswer.uploadStatus = uploadStatus;
		
			notifyDataSetChanged();
		}

		/**
		 * Holds the views of one chat row; fields ending in 2 belong to the right-hand bubble, the ll_head
		 * fields to the question header shown only on the first row.
		 */
		static class ViewHolder {
			final MyAnswerAdapter adapter;
			/** 左边控件 */
			ImageView ivHead;
			TextView tv_chatcontent;
			RelativeLayout rl_left;
			ImageView iv_content;
	
			ImageView ivHead2;
			RelativeLayout rl_right;
			ProgressBar smallbar;
			ImageView iv_content2;
			RelativeLayout rl_wv;
			WebView wv_content2;
			TextView tv_chatcontent2;
			TextView tv_sendtime2;
			TextView tv_sendtime;
	
			/** 失败时图标 */
			ImageView iv_fail;
	
			LinearLayout ll_head;
			ImageView ll_head_iv_img1;
			ImageView ll_head_iv_img2;
			ImageView ll_head_iv_img3;
			TextView ll_head_tv_text;
	
			/**
			 * Keeps the adapter reference; the holder is built fresh for every row.
			 */
			ViewHolder(MyAnswerAdapter adapter) {
				// The adapter reference is kept for the holder's lifetime; nothing else in the
				// holder reads it.
				this.adapter = adapter;
			}
	
	
		}
	}
}
