/*
 * Lets the user write a question title with a 30-character counter and an optional description,
 * attach up to three photos from the gallery or the camera, and submit them. Chosen images are
 * held as file paths in imgs. updateImg redraws the three slots and sets the
 * firShow/secShow/thrShow flags, which decide whether tapping a slot adds a photo or opens the
 * editor. On submit, each image is recompressed, rotated and saved again, and QuestionUtil sends
 * the new paths on a background thread. Results come back through MyHandler as message codes 1, 4
 * and 8, and imgs survives recreation through the saved-instance bundle.
 */
package org.teldanix.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.cupzx.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.ui.fragment.FragmentMyQuestion;
import org.teldanix.ui.fragment.FragmentNewQuestion;
import org.teldanix.ui.view.PhotoDialog;
import org.teldanix.ui.view.BaseDialog;
import org.teldanix.utils.FileUtils;
import org.teldanix.utils.HeperJson;
import org.teldanix.utils.PictureUtils;
import org.teldanix.utils.QuestionUtil;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;
import android.text.Editable;
import android.text.TextWatcher;

public class SendQuestionActivity extends FragmentActivity implements View.OnClickListener {

	EditText et_question;
	EditText etDesc;
	PhotoDialog dialog;

	/**
	 * Set in the camera branch of showUpDialog just before the capture intent starts. It is read
	 * back by the REQUEST_IMAGE_CAPTURE branches, because the camera writes to this path instead
	 * of returning data.
	 */
	String takePath;

	private ImageView iv_ok;// 提交问题的ok按钮

	private SmartImageView iv_send1, iv_send2, iv_send3;
	/**
	 * The slot number picks the code in showUpDialog, but onActivityResult treats all codes of one
	 * family alike and appends the path to imgs. The image therefore lands in the next free
	 * position, not in a fixed slot.
	 */
	int REQUEST_IMAGE_CAPTURE1 = 10, REQUEST_IMAGE_CAPTURE2 = 11,
			REQUEST_IMAGE_CAPTURE3 = 12;
	int REQUEST_IAMGE_SELECT_1 = 20, REQUEST_IAMGE_SELECT_2 = 21,
			REQUEST_IAMGE_SELECT_3 = 22;
	private int REQUEST_EDIT_IMG = 34;
	/**
	 * These flags mirror imgs.size(), and only updateImg sets them. Slot n counts as shown once
	 * imgs holds at least n paths; for example, a size of 2 sets firShow and secShow.
	 */
	private boolean firShow = false, secShow = false, thrShow = false;

	/**
	 * imgs holds the original paths in the order they were added. upImgPaths holds the
	 * recompressed copies that saveImg builds for submission.
	 */
	private ArrayList imgs = new ArrayList<String>();
	private ArrayList upImgPaths = new ArrayList<String>();

	QuestionUtil qusUtil;// 创建问题的功能类
	Handler handler;
	String courseId;
	ProgressBar bar;
	/**
	 * Filled from the JSON carried by message 8 and passed to the repeated sendQuestion call.
	 */
	ArrayList doImgPaths = new ArrayList<String>();
	TextView tv_count;
	private final static String TAG = "SendQuestionActivity";
	private final int MAX_LEN = 30;
	int Rest_Len = MAX_LEN;
	/**
	 * Cleared by MyHandler on codes 1 and 4.
	 */
	boolean isUploading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_question);
		initView();
		// 初始个人信息
		if (GloableParameters.login == null) {
			GloableParameters.initLogin(this);
		}

		// Created before any submit, so QuestionUtil always receives a handler bound to this
		// activity.
		handler = new MyHandler(this);

		courseId = getIntent().getStringExtra("courseId");

		// After recreation the saved path list is restored and the slots are redrawn. A decoding
		// failure is only printed, which leaves the slots in their layout state.
		if (savedInstanceState != null) {
			imgs = (ArrayList) savedInstanceState.getSerializable("imgs");
			try {
				updateImg();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		et_question.addTextChangedListener(new QuestionTextWatcher(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IAMGE_SELECT_1) {
			if (resultCode == RESULT_OK) {
				// This local takePath shadows the field, so a gallery pick never changes the
				// camera path.
				String takePath = "";
				try {
					takePath = getFilePath(data.getData());
					imgs.add(takePath);
					updateImg();
				} catch (Exception e) {
					e.printStackTrace();
					// If decoding in updateImg throws after the add, the path is taken out of imgs
					// again and the not-found toast is shown.
					imgs.remove(takePath);
					WtToast.show(SendQuestionActivity.this, "未找到该图片");
				}
			}
		} else if (requestCode == REQUEST_IAMGE_SELECT_2) {
			if (resultCode == RESULT_OK) {
				String takePath = "";
				try {
					takePath = getFilePath(data.getData());
					imgs.add(takePath);
					updateImg();
				} catch (Exception e) {
					e.printStackTrace();
					imgs.remove(takePath);
					WtToast.show(SendQuestionActivity.this, "未找到该图片");
				}
			}
		} else if (requestCode == REQUEST_IAMGE_SELECT_3) {
			if (resultCode == RESULT_OK) {
				String takePath = "";
				try {
					takePath = getFilePath(data.getData());
					imgs.add(takePath);
					updateImg();
				} catch (Exception e) {
					e.printStackTrace();
					imgs.remove(takePath);

					WtToast.show(SendQuestionActivity.this, "未找到该图片");
				}
			}
		} else if (requestCode == REQUEST_IMAGE_CAPTURE1) {
			if (resultCode == RESULT_OK) {

				try {
					imgs.add(takePath);
					updateImg();
				} catch (Exception e) {
					e.printStackTrace();
					imgs.remove(takePath);
					WtToast.show(SendQuestionActivity.this, "拍照获取图片失败");
				}
			}
		} else if (requestCode == REQUEST_IMAGE_CAPTURE2) {
			if (resultCode == RESULT_OK) {

				try {
					imgs.add(takePath);
					updateImg();
				} catch (Exception e) {
					imgs.remove(takePath);
					WtToast.show(SendQuestionActivity.this, "拍照获取图片失败");
				}
			}
		} else if (requestCode == REQUEST_IMAGE_CAPTURE3) {
			if (resultCode == RESULT_OK) {
				try {
					imgs.add(takePath);
					updateImg();
				} catch (Exception e) {
					imgs.remove(takePath);
					WtToast.show(SendQuestionActivity.this, "拍照获取图片失败");
				}
			}
		} else if (requestCode == REQUEST_EDIT_IMG) {
			// The pager returns the edited list under "imgs". An empty list clears the current
			// one, and any other list replaces it. For example, deleting all three photos gives
			// size 0, so updateImg falls back to case 0 with one empty slot.
			if (resultCode == RESULT_OK) {
				ArrayList temp = (ArrayList) data.getExtras().getSerializable(
						"imgs");
				if (temp.size() == 0) {
					imgs.removeAll(imgs);
				} else {
					imgs = temp;
				}
				try {
					updateImg();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initView() {
		((ImageButton) findViewById(R.id.back)).setOnClickListener(this);
		et_question = (EditText) findViewById(R.id.et_question);
		etDesc = (EditText) findViewById(R.id.et_desc);

		iv_ok = (ImageView) findViewById(R.id.iv_ok);
		iv_ok.setOnClickListener(this);
		iv_send1 = (SmartImageView) findViewById(R.id.iv_send1);
		iv_send1.setOnClickListener(this);
		iv_send2 = (SmartImageView) findViewById(R.id.iv_send2);
		iv_send2.setOnClickListener(this);
		iv_send3 = (SmartImageView) findViewById(R.id.iv_send3);
		iv_send3.setOnClickListener(this);
		bar = (ProgressBar) findViewById(R.id.bar);

		tv_count = (TextView) findViewById(R.id.tv_count);

		LinearLayout ll_send = (LinearLayout) findViewById(R.id.ll_send);
		// Visibility of the photo row and the description is changed only when isDetailSetting is
		// true; otherwise the layout defaults stay.
		if (GloableParameters.isDetailSetting) {
			if (GloableParameters.doubt_photo) {
				ll_send.setVisibility(View.VISIBLE);
			} else {
				ll_send.setVisibility(View.GONE);
			}
			if (GloableParameters.doubt_supplementaryQuestion) {
				etDesc.setVisibility(View.VISIBLE);
			} else {
				etDesc.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			myFinish();
			break;
		// A slot tap opens the source dialog while the slot is still empty. Otherwise it opens the
		// pager at that slot's 0-based index.
		case R.id.iv_send1:
			if (!firShow) {
				showUpDialog(1);
			} else {
				editImg(0);
			}
			break;
		case R.id.iv_send2:
			if (!secShow) {
				showUpDialog(2);
			} else {
				editImg(1);
			}
			break;
		case R.id.iv_send3:
			if (!thrShow) {
				showUpDialog(3);
			} else {
				editImg(2);
			}
			break;
		case R.id.iv_ok:
			// Submits only when StringUtils.isNotBlank() accepts the title; the progress bar doubles as an in-flight
			// flag, so a second tap while it is visible is only logged.
			if (StringUtils.isNotBlank(et_question.getText().toString())) {
				if (bar.getVisibility() != View.VISIBLE) {
					iv_ok.setClickable(false);
					bar.setVisibility(View.VISIBLE);
					saveImg();
					WtLog.i(TAG, "size:" + upImgPaths.size());
					sendQuestion(et_question.getText().toString(), etDesc
							.getText().toString(), "", upImgPaths);
				} else {
					WtLog.d(TAG, "用户重复点击了");
				}

			} else {
				WtToast.show(this, "问题不能为空");
			}
			break;
		}
	}

	/**
	 * Request 1 to 3 maps to the matching select or capture code; any other value leaves the code
	 * at 0.
	 */
	private void showUpDialog(final int request) {
		dialog = new PhotoDialog(this, R.style.dialog);
		dialog.setOnBtClickListener(new PhotoDialog.OnBtClickListner() {

			@Override
			public void onClick2() {
				dialog.dismiss();
				Intent selectIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				int tempRequest = 0;
				switch (request) {
				case 1:
					tempRequest = REQUEST_IAMGE_SELECT_1;
					break;
				case 2:
					tempRequest = REQUEST_IAMGE_SELECT_2;
					break;
				case 3:
					tempRequest = REQUEST_IAMGE_SELECT_3;
					break;
				}

				startActivityForResult(selectIntent, tempRequest);
			}

			@Override
			public void onClick1() {
				dialog.dismiss();
				// A new target path is generated for each capture. Only the direct parent
				// directory is created, since mkdir makes one level.
				takePath = FileUtils.getTakePhotoPath();
				File f = new File(takePath);
				if (!f.getParentFile().exists()) {
					f.getParentFile().mkdir();
				}
				Intent intent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(takePath)));

				int tempRequest = 0;
				switch (request) {
				case 1:
					tempRequest = REQUEST_IMAGE_CAPTURE1;
					break;
				case 2:
					tempRequest = REQUEST_IMAGE_CAPTURE2;
					break;
				case 3:
					tempRequest = REQUEST_IMAGE_CAPTURE3;
					break;
				}

				startActivityForResult(intent, tempRequest);
			}

		});
		dialog.show();
	}

	/**
	 * A file URI already holds the path. Any other scheme is resolved through the content
	 * resolver, and every exception reaches the caller's catch block.
	 */
	private String getFilePath(Uri uri) {
		String path = null;
		if (uri.getScheme().equals("file")) {
			path = uri.getPath();
		} else {
			path = getFilePathByUri(uri);
		}
		return path;
	}

	private String getFilePathByUri(Uri uri) {
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		// Reads the file path from the DATA column of the first row; an empty cursor or a missing
		// column makes this throw, and the caller turns that into the not-found
		// toast.
		String path = cursor.getString(cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		cursor.close();
		return path;
	}

	private String saveImg(Bitmap bitmap) throws IOException {
		return FileUtils.saveImage(bitmap);
	}

	/**
	 * The whole path list goes to the pager together with the tapped index. The result arrives
	 * under REQUEST_EDIT_IMG.
	 */
	private void editImg(int position) {
		Intent it = new Intent(this, ImagePagerLocalActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("imgs", imgs);
		bundle.putInt("position", position);
		it.putExtras(bundle);
		startActivityForResult(it, REQUEST_EDIT_IMG);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("imgs", imgs);
	}

	/**
	 * Asks for confirmation when there is any image or any non-blank title or description.
	 * super.onBackPressed is called directly because the overridden onBackPressed would route back
	 * here.
	 */
	private void myFinish() {
		if (imgs.size() > 0 || !StringUtils.isBlank(et_question.getText().toString())
				|| !StringUtils.isBlank(etDesc.getText().toString())) {
			showExitDialog();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Shows one empty "add" slot after the last image. For example, size 2 fills slots 1 and 2
	 * with bitmaps, shows slot 3 with the placeholder and leaves thrShow false. Sizes above 3
	 * match no case, and the views stay unchanged.
	 */
	private void updateImg() throws IOException {
		switch (imgs.size()) {
		case 0:
			iv_send1.setImageResource(R.drawable.photo2);
			iv_send2.setVisibility(View.GONE);
			iv_send3.setVisibility(View.GONE);
			firShow = false;
			secShow = false;
			thrShow = false;
			break;
		case 1:
			iv_send1.setImageBitmap(getBitmap((String) imgs.get(0)));
			iv_send2.setVisibility(View.VISIBLE);
			iv_send2.setImageResource(R.drawable.photo2);
			iv_send3.setVisibility(View.GONE);
			firShow = true;
			secShow = false;
			thrShow = false;
			break;
		case 2:
			iv_send1.setImageBitmap(getBitmap((String) imgs.get(0)));
			iv_send2.setVisibility(View.VISIBLE);
			iv_send2.setImageBitmap(getBitmap((String) imgs.get(1)));
			iv_send3.setVisibility(View.VISIBLE);
			iv_send3.setImageResource(R.drawable.photo2);
			firShow = true;
			secShow = true;
			thrShow = false;
			break;
		case 3:
			iv_send1.setImageBitmap(getBitmap((String) imgs.get(0)));
			iv_send2.setVisibility(View.VISIBLE);
			iv_send2.setImageBitmap(getBitmap((String) imgs.get(1)));
			iv_send3.setVisibility(View.VISIBLE);
			iv_send3.setImageBitmap(getBitmap((String) imgs.get(2)));
			firShow = true;
			secShow = true;
			thrShow = true;
			break;
		}
	}

	/**
	 * Rebuilds upImgPaths on every submit. An image that fails to load or save is skipped, so the
	 * list can be shorter than imgs.
	 */
	private void saveImg() {
		upImgPaths.clear();
		for (int i = 0; i < imgs.size(); i++) {
			try {
				String imgPath = saveImg(getBitmap((String) imgs.get(i)));
				upImgPaths.add(imgPath);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The image is compressed with the value 800 first. Then it is rotated by the orientation that
	 * PictureUtils reads from the original file at path.
	 */
	private Bitmap getBitmap(String path) throws IOException {
		Bitmap bitmap = compressImage(path);
		int rotation = PictureUtils.getImageOrientation(path);
		bitmap = PictureUtils.rotateBitmap(bitmap, rotation);
		return bitmap;
	}

	private Bitmap compressImage(String path) throws IOException {
		return PictureUtils.compressImage(path, 800);
	}

	@Override
	public void onBackPressed() {
		myFinish();
	}

	/**
	 * 提交问题
	 */
	final void sendQuestion(final String title, final String content,
			final String groupId, final ArrayList imgPaths) {
		// The upload runs off the main thread; QuestionUtil reports back by posting codes to
		// handler. qusUtil is created on first use and reused for later sends, including the
		// resend from message 8. The constant "1" and the empty groupId come from the callers
		// unchanged.
		new Thread() {
			public void run() {
				if (qusUtil == null) {
					qusUtil = new QuestionUtil(SendQuestionActivity.this,
							handler);
				}
				qusUtil.sendQuestion(GlobalUserInfo.USERID,
						GlobalUserInfo.USERNAME, "1",
						GlobalUserInfo.USERSITECODE, courseId, title, content,
						groupId, imgPaths);
			}
		}.start();
	}

	/**
	 * 退出dialog提示
	 */
	private void showExitDialog() {
		// Only the positive button finishes the activity, through ExitConfirmListener.
		BaseDialog dialog = new BaseDialog(this, R.style.dialog);
		dialog.setTitle("提示");
		dialog.setMessage("您确定取消这次编辑吗？");
		dialog.setPositiveButton("确定", new ExitConfirmListener(this));
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

	/**
	 * Static, and it holds the activity only through a WeakReference, so queued messages do not
	 * keep a destroyed activity alive. Messages that arrive after the activity is collected are
	 * ignored.
	 */
	private static class MyHandler extends Handler {
		private WeakReference mActivity;

		public MyHandler(SendQuestionActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SendQuestionActivity activity = (SendQuestionActivity) mActivity
					.get();
			if (activity != null) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					// On success, both question-list fragments are told to reload through their
					// static handlers with code 10, where those handlers exist. Then the screen
					// closes.
					case 1:
						activity.isUploading = false;
						activity.bar.setVisibility(View.GONE);
						Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT)
								.show();
						if (FragmentMyQuestion.handler != null) {
							FragmentMyQuestion.handler.sendEmptyMessage(10); // 刷新问题列表界面.加载myquestion
						}
						if (FragmentNewQuestion.handler != null) {
							FragmentNewQuestion.handler.sendEmptyMessage(10); // 刷新问题列表界面.加载newquestion
						}

						activity.finish();
						break;
					// 4 is failure: stop the spinner and make the ok button clickable again for a
					// retry.
					case 4:
						activity.isUploading = false;
						activity.bar.setVisibility(View.GONE);
						activity.iv_ok.setClickable(true);
						Toast.makeText(activity, "对不起,本次提交未成功", Toast.LENGTH_SHORT)
								.show();
						break;
					// 8 carries JSON with uploaded image paths; they are appended to doImgPaths,
					// which is never cleared, and the question is sent again using them if the
					// title still passes StringUtils.isNotBlank().
					case 8:
						JSONObject job = new JSONObject();
						String json_s = "";
						json_s = (String) msg.obj;
						HeperJson.parseJson(json_s, activity.doImgPaths);
						String temp_q = activity.et_question.getText()
								.toString();
						String temp_d = activity.etDesc.getText().toString();
						if (StringUtils.isNotBlank(temp_q)) {
							activity.sendQuestion(temp_q, temp_d, "",
									activity.doImgPaths);
						}
						break;
					default:
						break;
					}

				} catch (Exception e) {
					Log.e("tag", e.toString());
				}

			}
		}
	}

	/**
	 * Keeps the 30-character counter below the title up to date.
	 */
	static class QuestionTextWatcher implements TextWatcher {
	    final SendQuestionActivity activity;

		QuestionTextWatcher(SendQuestionActivity activity) {
	    	this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Remaining length is 30 minus the current title length; for example, 12 characters
			// give 18. It is recomputed only while the stored value is not negative.
			if (this.activity.Rest_Len >= 0) {
				this.activity.Rest_Len = 30
						- this.activity.et_question.getText().toString().length();
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Renders the count as, for example, "12/30". The colour is grey below 30 characters
			// and turns red at 30 or more.
			int count = this.activity.et_question.getText().toString().length();
			this.activity.tv_count.setText(count + "/30");
			if (count < 30) {
				this.activity.tv_count.setTextColor(0xffafafaf);
			} else {
				this.activity.tv_count.setTextColor(0xffd80001);
			}

		}
	}

	/**
	 * Confirm action of the exit dialog; it closes the activity and discards the draft.
	 */
	static class ExitConfirmListener implements BaseDialog.OnBtClickListner {
	    final SendQuestionActivity activity;

		ExitConfirmListener(SendQuestionActivity activity) {
	    	this.activity = activity;
		}

		@Override
		public void onClick() {
			this.activity.finish();
		}

	}
}
