/*
 * Loads the homework detail on a worker thread, turns it into rows in myAnswers that
 * MyAnswerAdapter draws, and lets the student add text or image rows. Each network call runs on
 * its own thread and reports to MyHandler by message code: 0 detail, 1 submitted, 2 row saved, 4
 * failure, 8 upload reply, 14 upload failure. An image row is added before its upload starts and
 * its index is kept in imgPositon, so only one upload may be in flight, which isUploading enforces
 * for the photo and submit buttons.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.cupzx.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.teldanix.bean.HomeWork;
import org.teldanix.bean.MyAnswer;
import org.teldanix.constant.GlobalURL;
import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.framwork.loopj.image.WebImageSmall;
import org.teldanix.ui.view.PhotoDialog;
import org.teldanix.utils.DateUtil;
import org.teldanix.utils.FileUtils;
import org.teldanix.utils.HomeworkUtil;
import org.teldanix.utils.PictureUtils;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtToast;

/**
 * 交作业：像聊天一样排开，教师布置的内容和评语在左边，自己的作答在右边。文字或图片（先传到
 * SAVE_UOLOADFILE_URL，再以其链接作答）逐条保存（状态 0）；“提交”交上整份作业（状态 1）。
 * 从作业详情进来，extras 与它相同（id、title）。
 */
public class SendHomeWorkActivity extends Activity implements View.OnClickListener {
	/**
	 * Rows in display order; the adapter reads them by index and compares each row's time with the
	 * one before, and message arg1 values are indexes into this list.
	 */
	ArrayList<MyAnswer> myAnswers = new ArrayList<MyAnswer>();
	MyAnswerAdapter adapter;
	ProgressBar bar;
	ListView lv_homework;
	EditText et_content;
	HomeworkUtil util;
	/**
	 * Filled from the detail reply; stuHwId, the hand-in id, is sent with every save and the
	 * submit.
	 */
	HomeWork homework = new HomeWork();
	/** 正在上传图片或提交 */
	boolean isUploading = false;
	/** 正在上传的图片所在的行 */
	int imgPositon;
	/**
	 * Camera output path and the path of the last upload; kept across recreation and stored as a
	 * failed row's failPath for retry.
	 */
	String takePath;
	Handler handler;
	private static final int REQUEST_IMAGE_CAPTURE = 10, REQUEST_IAMGE_SELECT = 20;
	/**
	 * Captures a double-quoted src value, e.g. an img tag with src "/learning/a.jpg" gives
	 * "/learning/a.jpg".
	 */
	private static final Pattern IMG = Pattern.compile("<img[^>]*src=\"([^\"]+)\"");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_homework);
		if (savedInstanceState != null) {
			// The camera app can cause this activity to be recreated before its result arrives, so
			// the capture path is restored here.
			takePath = savedInstanceState.getString("takePath");
		}
		if (GloableParameters.login == null) {
			// Later requests read GloableParameters.login.id, so login data must be present before
			// any thread starts.
			GloableParameters.initLogin(this);
		}
		handler = new MyHandler(this);
		// Every HomeworkUtil call reports to this handler.
		util = new HomeworkUtil(this, handler);
		homework.id = getIntent().getStringExtra("id");
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		findViewById(R.id.iv_photo).setOnClickListener(this);
		findViewById(R.id.bt_send).setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		lv_homework = (ListView) findViewById(R.id.lv_homework);
		bar = (ProgressBar) findViewById(R.id.bar);
		bar.setVisibility(View.VISIBLE);
		// 作业详情为消息 0，失败为 4
		new Thread() {
			public void run() {
				util.getHomeworkDetail(homework.id, GloableParameters.login.id);
			}
		}.start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("takePath", takePath);
	}

	/**
	 * 作业换成行：教师布置的内容在左；已交的作答在右，以 &lt;br/&gt; 分段，图片单成一行；评语在左。
	 * 文字行的内容是 URL 编码的（适配器解码后显示）。
	 */
	final void setHomework() throws UnsupportedEncodingException {
		// Cleared first so a reload does not duplicate rows.
		myAnswers.clear();
		// Title above the note, with the note's HTML reduced to text; a null note counts as empty.
		String note = homework.title + "\n" + Html.fromHtml(StringUtils.defaultString(homework.note));
		addRow(true, true, note, DateUtil.format(DateUtil.parseAll(homework.startDate), DateUtil.FORMAT_FULL));
		if (StringUtils.isNotBlank(homework.stuAnswer)) {
			// E.g. a piece "hi" and a piece holding an img tag with src "/learning/x.jpg" give a
			// text row "hi" and an image row whose site-relative src gets the first site's JGURL
			// in front; blank pieces give no row.
			for (String piece : homework.stuAnswer.split("<br/>")) {
				Matcher m = IMG.matcher(piece);
				if (m.find()) {
					String src = m.group(1);
					addRow(false, false, src.startsWith("/") ? GloableParameters.login.site[0].JGURL + src : src, "");
				} else if (StringUtils.isNotBlank(piece)) {
					// Text rows keep the piece's HTML converted to plain text.
					addRow(false, true, Html.fromHtml(piece).toString(), "");
				}
			}
		}
		if (StringUtils.isNotBlank(homework.teaComment)) {
			addRow(true, true, "教师评语: " + homework.teaComment, "");
		}
	}

	private MyAnswer addRow(boolean isLeft, boolean isText, String s, String time)
			throws UnsupportedEncodingException {
		MyAnswer a = new MyAnswer();
		a.isLeft = isLeft;
		a.isText = isText;
		a.time = time;
		// Left rows show the teacher's photo, right rows the student's; null becomes an empty
		// string.
		a.userPic = StringUtils.defaultString(isLeft ? homework.teaPhoto : homework.stuPhoto);
		if (isText) {
			// Encoded here and decoded by the adapter, e.g. "a b" is stored as "a+b".
			a.content = URLEncoder.encode(s, "UTF-8");
		} else {
			// Image rows use one address for both the thumbnail and the full view.
			a.answerPic = a.answerPicBig = s;
		}
		myAnswers.add(a);
		return a;
	}

	/** 自己新发的一行（右边，发送中），返回它的位置 */
	private int addMyRow(boolean isText, String s) {
		try {
			MyAnswer a = addRow(false, isText, s, DateUtil.getNow(DateUtil.FORMAT_FULL));
			// isLocal makes the adapter use the picture and head photo as given rather than from
			// the site, and status 1 shows the row's spinner.
			a.isLocal = true;
			a.uploadStatus = 1;
			a.userPic = StringUtils.defaultString(GloableParameters.login.headphotoURL);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		setAdapter();
		// Scrolls to the end so the new row is visible.
		lv_homework.setSelection(myAnswers.size());
		// The new row is last, so its index is size - 1.
		return myAnswers.size() - 1;
	}

	final void setAdapter() {
		// The adapter is created once; later changes only refresh it.
		if (adapter == null) {
			adapter = new MyAnswerAdapter(this);
			lv_homework.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 保存一条作答（状态 0）：文字时先加一行；图片时 imgRelPath 是已传好的 imgPositon 行图片的站内路径。
	 * 结果为消息 2 / 4，arg1 为行号。
	 */
	final void sendHomework(String content, String imgRelPath) {
		final int pos;
		final String note;
		// A blank imgRelPath means a text answer, which gets its row now; an image answer already
		// has its row from onActivityResult.
		if (StringUtils.isBlank(imgRelPath)) {
			pos = addMyRow(true, content);
			note = content;
		} else {
			// The upload is finished once its link arrives, so the busy flag and bar are cleared
			// before the save starts.
			isUploading = false;
			bar.setVisibility(View.GONE);
			pos = imgPositon;
			// E.g. imgRelPath "/upload/1.jpg" gives an img tag whose src is
			// "/learning/upload/1.jpg".
			note = "<img src=\"/learning" + imgRelPath + "\"/>";
		}
		new Thread() {
			public void run() {
				util.sendHomework(homework.id, GloableParameters.login.id, homework.stuHwId, note, "0", pos);
			}
		}.start();
	}

	/** 把图片（压缩、转正后）传到 imgPositon 行：结果为消息 8（服务器的回复）或 14 */
	final void upload(final String path) {
		// Set before the thread starts so the photo and submit buttons refuse a second request at
		// once.
		isUploading = true;
		// Remembered so a failure (message 14) can store it as the row's failPath.
		takePath = path;
		bar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				try {
					ArrayList<String> paths = new ArrayList<String>();
					// The compressed and rotated bitmap is saved to a new file, and that file is
					// what gets uploaded.
					paths.add(FileUtils.saveImage(getBitmap(path)));
					util.saveUploadFile(paths, "jpg", "", "");
				} catch (IOException e) {
					e.printStackTrace();
					// A failure to read or save the image is reported like a failed upload.
					handler.sendEmptyMessage(14);
				}
			}
		}.start();
	}

	/** 交上整份作业（状态 1）：成功为消息 1（带 homeworkHandInId），失败为 4（不标行） */
	private void submit() {
		// Blocks photo and submit until message 1 or 4 clears it.
		isUploading = true;
		bar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("params.loginId", GloableParameters.login.id));
				params.add(new BasicNameValuePair("params.homeworkInfoId", homework.id));
				params.add(new BasicNameValuePair("params.homeworkHandInId", homework.stuHwId));
				// The final hand-in carries no text of its own.
				params.add(new BasicNameValuePair("params.handInNote", ""));
				params.add(new BasicNameValuePair("params.state", "1"));
				params.add(new BasicNameValuePair("loginType", GloableParameters.login.type));
				try {
					String result = SendData.sendData(GlobalURL.SEND_HOMEWORK_URL, params, SendHomeWorkActivity.this, true);
					// arg1 -1 marks no row; a reply whose success is false also goes to message 4.
					handler.obtainMessage(new JSONObject(result).getBoolean("success") ? 1 : 4, -1, 0, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including a reply that is not JSON, is reported the same way
					// without the reply.
					handler.obtainMessage(4, -1, 0).sendToTarget();
				}
			}
		}.start();
	}

	/** 按长边 800 压缩，再按照片记录的方向转正 */
	final Bitmap getBitmap(String path) throws IOException {
		Bitmap bitmap = PictureUtils.compressImage(path, 800);
		return PictureUtils.rotateBitmap(bitmap, PictureUtils.getImageOrientation(path));
	}

	/** 看大图 */
	final void showImage(MyAnswer answer) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("isLocal", answer.isLocal);
		// Thumbnail and full view get the same row address here.
		intent.putExtra("images", new String[] { answer.answerPicBig });
		intent.putExtra("scaleImages", new String[] { answer.answerPic });
		intent.putExtra("image_index", 0);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_send:
			String content = et_content.getText().toString();
			// Blank also covers whitespace-only input.
			if (StringUtils.isBlank(content)) {
				WtToast.show(this, "作答内容不能为空");
			} else {
				// The box is emptied right away; the text lives on in the new row.
				et_content.setText("");
				sendHomework(content, "");
			}
			break;
		case R.id.tv_submit:
			if (isUploading) {
				Toast.makeText(this, "当前正在上传图片或提交", Toast.LENGTH_SHORT).show();
			} else {
				submit();
			}
			break;
		case R.id.iv_photo:
			if (isUploading) {
				Toast.makeText(this, "当前正在上传图片或提交", Toast.LENGTH_SHORT).show();
				break;
			}
			final PhotoDialog dialog = new PhotoDialog(this, R.style.dialog);
			dialog.setOnBtClickListener(new PhotoDialog.OnBtClickListner() {
				@Override
				public void onClick1() {
					dialog.dismiss();
					// A fresh path for each capture; it is saved in onSaveInstanceState for the
					// camera's return.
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
		// A cancelled capture or pick adds nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		// For a capture the file is at takePath, where the camera was told to write.
		String path = takePath;
		if (requestCode == REQUEST_IAMGE_SELECT) {
			try {
				Uri uri = data.getData();
				path = uri.getPath();
				// file URIs carry the path directly; content URIs are looked up in the media
				// store's DATA column.
				if (!"file".equals(uri.getScheme())) {
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					cursor.moveToFirst();
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				WtToast.show(this, "未找到该图片");
				return;
			}
		}
		// The row is added before the upload so its spinner shows, and its index is kept in
		// imgPositon for the reply.
		imgPositon = addMyRow(false, path);
		upload(path);
	}

	static class MyHandler extends Handler {
		/**
		 * Weak so a pending reply does not keep a finished activity; replies after that are
		 * dropped.
		 */
		private WeakReference mActivity;

		MyHandler(SendHomeWorkActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SendHomeWorkActivity activity = (SendHomeWorkActivity)mActivity.get();
			if(activity!=null) {
				super.handleMessage(msg);

				// Any bad reply, such as malformed JSON, is only logged, leaving the screen as it
				// was.
				try {
					switch (msg.what) {
						case 0:
							activity.bar.setVisibility(View.GONE);
							String result = (String) msg.obj;
							JSONObject jsonObject = new JSONObject(result);

							if(activity.util != null) {
								// The reply fills homework, then the rows are rebuilt from it.
								activity.util.parseHomeworkDetail(jsonObject, activity.homework);
							}

							activity.setHomework();
							activity.setAdapter();
							break;

						case 1:
							activity.isUploading = false;
							activity.bar.setVisibility(View.GONE);
							String result1 = (String) msg.obj;
							JSONObject jResp = new JSONObject(result1);
							// The id is taken only when present and not null.
							if (! jResp.isNull("homeworkHandInId")) {
								activity.homework.stuHwId = jResp.getString("homeworkHandInId");
							}
							Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
							activity.finish();
							break;


						case 2:
							int in = msg.arg1;
							// Status 0 hides the saved row's spinner.
							activity.adapter.setUploading(in, 0);
							break;


						case 4:
							activity.isUploading = false;
							int in1 = msg.arg1;
							// arg1 is a row only for a failed row; the detail load (no rows yet) and the final
							// submit (-1) fail here too
							if (in1 >= 0 && in1 < activity.myAnswers.size())
								activity.adapter.setUploading(in1, 2);
							activity.bar.setVisibility(View.GONE);
							Toast.makeText(activity, "对不起,本次提交未成功", Toast.LENGTH_SHORT).show();
							break;

						case 8:
							String imgResult = (String) msg.obj;
							if(StringUtils.isNotBlank(imgResult)) {
								JSONObject json = new JSONObject(imgResult);
								JSONObject page = json.getJSONObject("page");
								JSONArray items = page.getJSONArray("items");
								JSONObject item = items.getJSONObject(0);
								// Only the first item of page.items is read; its success field is
								// the string "1" on success.
								if ("1".equals(item.getString("success"))) {
									// Splits at the first "learning", e.g.
									// "x/learning/upload/1.jpg" gives "/upload/1.jpg", which
									// sendHomework prefixes with "/learning" again.
									activity.sendHomework("", item.getString("link").split("learning")[1]);
								} else {
									sendEmptyMessage(14);
								}
							}
							break;

						case 14:
							activity.isUploading = false;
							// The failed row gets the fail icon, and the path it came from is kept
							// on it for a retry.
							activity.adapter.setUploading(activity.imgPositon, 2);
							activity.bar.setVisibility(View.GONE);
							Toast.makeText(activity, "对不起,本次提交未成功", Toast.LENGTH_SHORT).show();
							((MyAnswer) activity.myAnswers.get(activity.imgPositon)).failPath = activity.takePath;
							break;
					}
				} catch (Exception e) {
					Log.e("tag", e.toString());
				}
			}
		}
	}

	class MyAnswerAdapter extends BaseAdapter {

		Context context;

		public MyAnswerAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return SendHomeWorkActivity.this.myAnswers.size();
		}

		@Override
		public Object getItem(int position) {
			return SendHomeWorkActivity.this.myAnswers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final MyAnswer answer = (MyAnswer) SendHomeWorkActivity.this.myAnswers.get(position);
			boolean isLeft = answer.isLeft;
			// Rows are recycled, so each bind sets both halves' visibility and every view it uses.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(this.context, R.layout.chatting_item_msg_all, null);
				holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				holder.tv_chatcontent2 = (TextView) convertView.findViewById(R.id.tv_chatcontent2);
				holder.ivHead = (SmartImageView) convertView.findViewById(R.id.iv_userhead);
				holder.ivHead2 = (SmartImageView) convertView.findViewById(R.id.iv_userhead2);
				holder.rl_left = (RelativeLayout) convertView.findViewById(R.id.rl_left);
				holder.rl_right = (RelativeLayout) convertView.findViewById(R.id.rl_right);
				holder.smallbar = (ProgressBar) convertView.findViewById(R.id.smallbar);
				holder.iv_content = (SmartImageView) convertView.findViewById(R.id.iv_content);
				holder.iv_content2 = (SmartImageView) convertView.findViewById(R.id.iv_content2);
				holder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
				holder.tv_sendtime2 = (TextView) convertView.findViewById(R.id.tv_sendtime2);
				holder.iv_fail = (ImageView) convertView.findViewById(R.id.iv_fail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (isLeft) {
				holder.rl_left.setVisibility(View.VISIBLE);
				holder.rl_right.setVisibility(View.GONE);
				// Left rows load the head photo from the first site's /learning path.
				holder.ivHead.setImageUrl(GloableParameters.login.site[0].JGURL + "/learning" + answer.userPic);
				String lastTime;
				String time = answer.time;
				// The first row has no predecessor, so an empty string stands in for the previous
				// time. When StringUtils.isNotBlank rejects it, lastDate stays null and the timestamp is always shown.
				if (position - 1 >= 0) {
					lastTime = ((MyAnswer) SendHomeWorkActivity.this.myAnswers.get(position - 1)).time;
				} else {
					lastTime = "";
				}
				Date lastDate = null;
				if (StringUtils.isNotBlank(lastTime))
					lastDate = DateUtil.parse(lastTime, DateUtil.FORMAT_FULL);
				Date date = DateUtil.parse(time, DateUtil.FORMAT_FULL);
				if (lastDate != null) {
					// Left rows show a date only when the day differs from the previous row's.
					if (DateUtils.isSameDay(date, lastDate)) {
						holder.tv_sendtime.setVisibility(View.GONE);
					} else {
						String dateString = DateUtil.format(date, DateUtil.FORMAT_NOS);
						holder.tv_sendtime.setVisibility(View.VISIBLE);
						holder.tv_sendtime.setText(dateString);
					}
				} else {
					String dateString = DateUtil.format(date, DateUtil.FORMAT_NOS);
					holder.tv_sendtime.setVisibility(View.VISIBLE);
					holder.tv_sendtime.setText(dateString);
				}

				if (answer.isText) {
					holder.iv_content.setVisibility(View.GONE);
					holder.tv_chatcontent.setVisibility(View.VISIBLE);
					try {
						// Undoes the URL encoding done in addRow.
						String content = URLDecoder.decode(answer.content, "UTF-8");
						holder.tv_chatcontent.setText(content);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					holder.tv_chatcontent.setVisibility(View.GONE);
					holder.iv_content.setVisibility(View.VISIBLE);
					holder.iv_content.setImageUrl(answer.answerPic);
					holder.iv_content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showImage(answer);
					}
				});
				}
			} else {
				holder.rl_left.setVisibility(View.GONE);
				holder.rl_right.setVisibility(View.VISIBLE);
				if (answer.isLocal) {
					// A local row's head photo is the login's head photo address as is.
					holder.ivHead2.setImageUrl(answer.userPic);
				} else {
					// Remote right rows use the /workspace path instead.
					holder.ivHead2.setImageUrl(GloableParameters.login.site[0].JGURL + "/workspace" + answer.userPic);
				}

				String time = answer.time;
				String lastTime;
				boolean lastTag = position - 1 >= 0 && ((MyAnswer) SendHomeWorkActivity.this.myAnswers.get(position - 1)).isLeft;
				Date date = DateUtil.parse(time, DateUtil.FORMAT_FULL);
				// A right row after a left row always shows its time.
				if (lastTag) {
					String dateString = DateUtil.format(date, DateUtil.FORMAT_NOS);
					holder.tv_sendtime2.setVisibility(View.VISIBLE);
					holder.tv_sendtime2.setText(dateString);
				} else {
					if (position - 1 >= 0) {
						lastTime = ((MyAnswer) SendHomeWorkActivity.this.myAnswers.get(position - 1)).time;
					} else {
						lastTime = "";
					}
					Date lastDate = null;
					if (StringUtils.isNotBlank(lastTime))
						lastDate = DateUtil.parse(lastTime, DateUtil.FORMAT_FULL);

					if (lastDate != null) {
						// Otherwise the time is hidden when DateUtil.isInTenMinute holds for it
						// and the previous row's time.
						if (DateUtil.isInTenMinute(date, lastDate)) {
							holder.tv_sendtime2.setVisibility(View.GONE);
						} else {
							String dateString = DateUtil.format(date, DateUtil.FORMAT_NOS);
							holder.tv_sendtime2.setVisibility(View.VISIBLE);
							holder.tv_sendtime2.setText(dateString);
						}
					} else {
						String dateString = DateUtil.format(date, DateUtil.FORMAT_NOS);
						holder.tv_sendtime2.setVisibility(View.VISIBLE);
						holder.tv_sendtime2.setText(dateString);
					}
				}

				if (answer.isText) {
					holder.iv_content2.setVisibility(View.GONE);
					holder.tv_chatcontent2.setVisibility(View.VISIBLE);
					try {
						String content = URLDecoder.decode(answer.content, "UTF-8");
						holder.tv_chatcontent2.setText(content);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					holder.tv_chatcontent2.setVisibility(View.GONE);
					holder.iv_content2.setVisibility(View.VISIBLE);

					if (answer.isLocal) {
						try {
							// A local image is decoded from its file, compressed and rotated, on
							// each bind.
							Bitmap bit = SendHomeWorkActivity.this.getBitmap(answer.answerPic);
							holder.iv_content2.setImageBitmap(bit);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						WebImageSmall wis = new WebImageSmall(answer.answerPic);
						holder.iv_content2.setImage(wis);
					}

					holder.iv_content2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showImage(answer);
					}
				});
				}

				// 0 saved, 1 sending with the spinner, 2 failed with the icon that retries.
				switch (answer.uploadStatus) {

					case 0:
						holder.smallbar.setVisibility(View.GONE);
						holder.iv_fail.setVisibility(View.GONE);
						break;
					case 1:
						holder.smallbar.setVisibility(View.VISIBLE);
						holder.iv_fail.setVisibility(View.GONE);
						break;
					case 2:
						holder.smallbar.setVisibility(View.GONE);
						holder.iv_fail.setVisibility(View.VISIBLE);
						break;
				}

				holder.iv_fail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 重传上次失败的图片（imgPositon 行）
					MyAnswer failed = myAnswers.get(imgPositon);
					// Retries only when nothing else is in flight and the failed row is an image
					// with a stored path.
					if (isUploading) {
						Toast.makeText(context, "当前正在上传图片或提交", Toast.LENGTH_SHORT).show();
					} else if (!failed.isText && StringUtils.isNotBlank(failed.failPath)) {
						// Status 1 first, so the spinner replaces the fail icon during the retry.
						setUploading(imgPositon, 1);
						upload(failed.failPath);
					}
				}
			});

			}

			return convertView;
		}

		public void setUploading(int position, int status) {
			((MyAnswer) SendHomeWorkActivity.this.myAnswers.get(position)).uploadStatus = status;
			notifyDataSetChanged();
		}
	

		/** 一行里左右两边的控件，名字带 2 的是右边（自己） */
		class ViewHolder {
			TextView tv_chatcontent, tv_chatcontent2;
			SmartImageView ivHead, ivHead2, iv_content, iv_content2;
			RelativeLayout rl_left, rl_right;
			ProgressBar smallbar;
			TextView tv_sendtime, tv_sendtime2;
			ImageView iv_fail;
		}
	}
}
