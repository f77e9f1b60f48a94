/*
 * Lets the user write a post with text, emoji, up to three photos and a list of mentioned friends,
 * then uploads it on a background thread. A photo slot is filled by a camera or gallery request
 * started with startActivityForResult; onActivityResult appends the file path to imgs, and
 * updateImg redraws the three thumbnails and sets the firShow/secShow/thrShow flags that decide
 * whether a tap edits or adds. On submit, saveImg writes a compressed, rotated copy of each image
 * into upImgPaths, then uploadPic posts those copies with the text and a JSON list of mentioned
 * friends. Results come back to the UI thread as MyHandler messages: what 1 for success and what 4
 * for failure, while what 5 carries layout resize events that switch between the emoji panel and
 * the soft keyboard. On success the activity either offers a share dialog or returns the new
 * Dynamic to its caller, depending on requestCode.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.jalnorio.cupzx.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.teldanix.bean.Dynamic;
import org.teldanix.bean.Friend;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.ui.fragment.FriendDongtaiFragment;
import org.teldanix.ui.view.PhotoDialog;
import org.teldanix.ui.view.BaseDialog;
import org.teldanix.ui.view.ResizeLayout;
import org.teldanix.ui.view.emoji.ChatEmoji;
import org.teldanix.ui.view.emoji.FaceConversionUtil;
import org.teldanix.ui.view.emoji.FaceRelativeLayout;
import org.teldanix.utils.DateUtil;
import org.teldanix.utils.DensityUtil;
import org.teldanix.utils.FileUtils;
import org.teldanix.utils.ImageUtil;
import org.teldanix.utils.PictureUtils;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;

/**
 * Acts as the one click listener for every tappable view wired in initView; onClick dispatches on
 * the view id.
 */
public class SendDynamicActivity extends Activity implements View.OnClickListener {

	/**
	 * Shown in onClick when an upload starts and hidden again by handler cases 1 and 4.
	 */
	ProgressBar bar;
	/**
	 * Three fixed slots: slot n shows imgs entry n-1, the slot just after the last image shows the
	 * photo2 add placeholder, and later slots are hidden.
	 */
	private SmartImageView iv_send1, iv_send2, iv_send3;
	private LinearLayout llSend;
	private ResizeLayout rlsend;
	EditText et_share;
	private TextView tv_wx, tv_atUser;
	private LinearLayout ll_atuser;

	FaceRelativeLayout rlchat;
	private InputMethodManager mInputMethodManager;

	// startActivityForResult 的请求码
	int REQUEST_IMAGE_CAPTURE1 = 10;
	int REQUEST_IMAGE_CAPTURE2 = 11;
	int REQUEST_IMAGE_CAPTURE3 = 12;
	/**
	 * Camera results use 10 to 12 and gallery results use 20 to 22, mapped from slots 1 to 3 in
	 * showUpDialog; each result is appended to the end of imgs, so the tapped slot does not pick
	 * the index.
	 */
	int REQUEST_IAMGE_SELECT_1 = 20;
	int REQUEST_IAMGE_SELECT_2 = 21;
	int REQUEST_IAMGE_SELECT_3 = 22;
	/**
	 * Codes for the contact picker and the image pager, both handled in onActivityResult.
	 */
	private int REQUEST_ATFRIENDS = 33;
	private int REQUEST_EDIT_IMG = 34;

	// 布局高度变化方向：高度变小（软键盘弹出）为 RESIZE_DOWN
	private static final int RESIZE_UP = 1;
	/**
	 * OnResize reports RESIZE_DOWN only when the new height is smaller, so an unchanged height
	 * counts as RESIZE_UP.
	 */
	private static final int RESIZE_DOWN = 0;

	/**
	 * True when the matching slot holds an image; only updateImg sets these, and onClick uses them
	 * to choose between editImg and showUpDialog.
	 */
	private boolean firShow = false;
	private boolean secShow = false;
	private boolean thrShow = false;

	/**
	 * Source file paths in slot order; replaced as a whole by the edit result and restored from
	 * the saved state in onCreate.
	 */
	ArrayList imgs = new ArrayList(); // 是每个图片的地址
	ArrayList<String> upImgPaths = new ArrayList<String>();// 上传前被压缩后写到硬盘中的图片地址
	private View view;
	/**
	 * Holds a MyHandler created in onCreate before initView; uploadPic casts it back to MyHandler.
	 */
	Handler handler;
	/**
	 * Blocks a second submit while one is running; set in onClick and cleared only by handler
	 * cases 1 and 4.
	 */
	boolean isUploading = false;
	/**
	 * Flipped by the tv_wx toggle and read by handler case 1 to choose the share dialog over
	 * returning a result.
	 */
	boolean shareWx = false;
	/**
	 * Set in onClick1 before the camera starts; the capture branches of onActivityResult add this
	 * path, because the camera writes its file there.
	 */
	String takePath;
	/**
	 * Friend objects picked in the contact screen; null until that screen first returns RESULT_OK.
	 */
	ArrayList atFriends;

	private static final String TAG = "SendDynamicActivity";
	/**
	 * Display height in pixels, set at the end of onCreate; the touch listener measures touch
	 * distance up from the screen bottom against it.
	 */
	int winHeight;
	/**
	 * True while the emoji panel rlchat is shown; showface, the touch listener and handler case 5
	 * keep it in step with rlchat's visibility.
	 */
	boolean isFace = false;
	/**
	 * @效果 表情tab
	 */
	TextView tvface;
	/**
	 * @效果 弹出的一个dialog，用于选择照相还是相册
	 */
	PhotoDialog dialog;
	/**
	 * @效果 从什么地方调转过来的标记
	 */
	int requestCode;

	/**
	 * Opens the pager on the full imgs list at the tapped index; its REQUEST_EDIT_IMG result can
	 * remove images and replaces imgs.
	 */
	private void editImg(int position) {
		Intent intent = new Intent(this, ImagePagerLocalActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("imgs", imgs);
		bundle.putInt("position", position);
		intent.putExtras(bundle);
		this.startActivityForResult(intent, REQUEST_EDIT_IMG);
	}

	/**
	 * Delegates to PictureUtils.compressImage with 800 as the size argument; the result feeds
	 * getBitmap.
	 */
	private Bitmap compressImage(String imgPath) throws IOException {
		// 缩小image
		Bitmap bitmap_src = PictureUtils.compressImage(imgPath, 800);// 小的展示图
		return bitmap_src;
	}

	/**
	 * Compresses, then rotates by the orientation read from the file, so thumbnails, upload copies
	 * and the share thumbnail all get the same upright bitmap.
	 */
	private Bitmap getBitmap(String filePath) throws IOException {
		Bitmap compressImage = compressImage(filePath);
		int imageOrientation = PictureUtils.getImageOrientation(filePath);
		WtLog.i(TAG, "路径：" + filePath);
		Bitmap rotateBitmap = PictureUtils.rotateBitmap(compressImage,
				imageOrientation);
		return rotateBitmap;
	}

	/**
	 * A file URI gives its path directly; any other scheme is resolved through the content
	 * resolver, and a FileNotFoundException there leaves the result null.
	 */
	private String getFilePath(Uri uri) {
		String filePath = null;
		try {
			if (uri.getScheme().equals("file")) {
				filePath = uri.getPath();
			} else {
				filePath = getFilePathByUri(uri);
			}
		} catch (FileNotFoundException e) {
		}
		return filePath;
	}

	/**
	 * Reads the MediaStore DATA column from the first row of the query for the picked URI.
	 */
	private String getFilePathByUri(Uri uri) throws FileNotFoundException {
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		String filePath = cursor.getString(cursor
				.getColumnIndex(MediaStore.Images.Media.DATA));
		cursor.close();
		return filePath;
	}

	private void initView() {
		llSend = (LinearLayout) findViewById(R.id.ll_send);
		rlsend = (ResizeLayout) findViewById(R.id.rlsend);
		// Closes the emoji panel when a touch lands more than 145dp above the screen bottom. At 3
		// pixels per dp that is 435px: with winHeight 1920, a touch at rawY 1400 gives 520 > 435
		// and closes it, while rawY 1600 gives 320, inside the panel band, and keeps it. Returning
		// false lets the touch reach the child views.
		rlsend.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getRawY();
				if (winHeight - y > DensityUtil.dip2px(
						SendDynamicActivity.this, 145)) {
					if (null != rlchat) {
						if (rlchat.getVisibility() == View.VISIBLE) {
							rlchat.setVisibility(View.GONE);
							isFace = false;
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvface
									.getLayoutParams();
							layoutParams.setMargins(0, 0, 0, 0);
							tvface.setLayoutParams(layoutParams);
							tvface.setVisibility(View.GONE);
						}
					}
				}
				return false;
			}
		});
		// A shrinking height is read as the keyboard opening; the change is posted through the
		// handler as what 5 instead of being handled in this callback.
		rlsend.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = RESIZE_UP;
				if (h < oldh) {
					change = RESIZE_DOWN;
				}
				Message msg = Message.obtain();
				msg.what = 5;
				msg.arg1 = change;
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		});
		ImageButton imageButton = (ImageButton) findViewById(R.id.back);
		imageButton.setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.title);

		ImageView ivOk = (ImageView) findViewById(R.id.iv_ok);
		ivOk.setOnClickListener(this);

		iv_send1 = (SmartImageView) findViewById(R.id.iv_send1);
		iv_send1.setOnClickListener(this);
		iv_send2 = (SmartImageView) findViewById(R.id.iv_send2);
		iv_send2.setOnClickListener(this);
		iv_send3 = (SmartImageView) findViewById(R.id.iv_send3);
		iv_send3.setOnClickListener(this);

		et_share = (EditText) findViewById(R.id.et_share);

		TextView tv_at = (TextView) findViewById(R.id.tv_at);
		tv_at.setOnClickListener(this);

		tv_wx = (TextView) findViewById(R.id.tv_wx);
		tv_wx.setOnClickListener(this);

		bar = (ProgressBar) findViewById(R.id.bar);

		ll_atuser = (LinearLayout) findViewById(R.id.ll_atuser);

		rlchat = (FaceRelativeLayout) findViewById(R.id.rlchat);
		rlchat.setEtBtGone();
		// The delete icon removes either a whole bracketed face token or one character before the
		// cursor; any other emoji is appended to the end of the text as a span built by
		// FaceConversionUtil.
		rlchat.setOnCorpusSelectedListener(new FaceRelativeLayout.OnCorpusSelectedListener() {

			@Override
			public void onCorpusSelected(ChatEmoji emoji) {
				if (emoji.getId() == R.drawable.face_del_icon) {
					int selection = et_share.getSelectionStart();
					String text = et_share.getText().toString();
					if (selection > 0) {
						// substring(selection - 1) is the whole tail from the character before the
						// cursor, so it equals "]" only when the cursor sits at the very end right
						// after a "]". Example: "hi[smile]" with the cursor at 9 gives tail "]",
						// and delete(2, 9) leaves "hi"; with the cursor mid-text the tail is
						// longer and one character is removed.
						String text2 = text.substring(selection - 1);
						if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
							// lastIndexOf finds the last "[" in the whole text, not the one paired
							// with this "]". This branch is taken only when one exists.
							int start = text.lastIndexOf("[");
							int end = selection;
							et_share.getText().delete(start, end);
							return;
						}
						et_share.getText().delete(selection - 1, selection);
					}
				}
				// An emoji with an empty character string, such as the delete icon, adds nothing.
				if (!TextUtils.isEmpty(emoji.getCharacter())) {
					SpannableString spannableString = FaceConversionUtil
							.getInstace().addFace(SendDynamicActivity.this,
									emoji.getId(), emoji.getCharacter());
					et_share.append(spannableString);
				}
			}

			@Override
			public void onCorpusDeleted() {
			}
		});
		tvface = (TextView) findViewById(R.id.tvface);
		tvface.setOnClickListener(this);

		// When isDetailSetting is false, the layout's default visibility stands. The share toggle
		// can only be hidden here, never made visible.
		if (GloableParameters.isDetailSetting) {
			if (GloableParameters.dynamic_uploadPhoto) {
				llSend.setVisibility(View.VISIBLE);
			} else {
				llSend.setVisibility(View.GONE);
			}
			if (GloableParameters.dynamic_specifyFriends) {
				tv_at.setVisibility(View.VISIBLE);
			} else {
				tv_at.setVisibility(View.GONE);
			}
			if (!GloableParameters.dynamic_sharWx) {
				tv_wx.setVisibility(View.GONE);
			}
			if (GloableParameters.dynamic_emoji) {
				tvface.setVisibility(View.VISIBLE);
			} else {
				tvface.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Leaves at once only when there are no mentioned friends, no images and only blank text;
	 * otherwise it asks for confirmation. super.onBackPressed is used because this class's own
	 * onBackPressed calls back into myFinish.
	 */
	private void myFinish() {
		if (atFriends == null || atFriends.size() <= 0) {
			if (imgs.size() <= 0) {
				if (StringUtils.isBlank(et_share.getText().toString().trim())) {
					super.onBackPressed();
					return;
				}
			}
		}
		showExitDialog();
	}

	/**
	 * Static, and reaches the activity only through a WeakReference, so queued messages do not
	 * hold the activity; messages that arrive after it is collected are dropped. Any exception
	 * while handling is caught and logged.
	 */
	static class MyHandler extends Handler {
		private WeakReference mActivity;

		MyHandler(SendDynamicActivity mActivity) {
			this.mActivity = new WeakReference(mActivity);
		}

		@Override
		public void handleMessage(Message msg) {

			final SendDynamicActivity activity = (SendDynamicActivity) mActivity
					.get();
			if (activity != null) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					// Success: with sharing on, the share dialog appears and the activity stays
					// open until it is confirmed; otherwise the new Dynamic is returned under "dy"
					// when requestCode is 11 or 12, and for any other value the activity stays
					// open after the toast.
					case 1: {
						activity.isUploading = false;
						activity.bar.setVisibility(View.GONE);
						Dynamic dy = (Dynamic) msg.obj;
						Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT)
								.show();
						if (activity.shareWx) {
							activity.showShareDialog(dy.shareUrl,
									dy.shareDesc, dy.id);
						} else {
							if (activity.requestCode == 11) {
								Intent intent = new Intent(activity,
										FriendDongtaiFragment.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("dy", dy);
								intent.putExtras(bundle);
								activity.setResult(Activity.RESULT_OK, intent);
								activity.finish();
							} else if (activity.requestCode == 12) {
								Intent intent = new Intent(activity,
										HomePageActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("dy", dy);
								intent.putExtras(bundle);
								activity.setResult(Activity.RESULT_OK, intent);
								activity.finish();
							}
						}
						break;
					}
					// msg.obj holds the specific error text, which is only logged; the user sees
					// one generic toast.
					case 4: {
						activity.isUploading = false;
						String str = ((String) msg.obj).toString();
						WtLog.e(TAG, str);
						activity.bar.setVisibility(View.GONE);
						Toast.makeText(activity, "对不起,本次提交未成功",
								Toast.LENGTH_SHORT).show();

						break;
					}
					// Acts only when dynamic_emoji is set. When the keyboard closes, the face tab
					// is hidden unless the emoji panel is open. When it opens, the tab is shown
					// and any open emoji panel is closed, so the keyboard and the panel never
					// share the bottom area.
					case 5: {
						if (GloableParameters.dynamic_emoji) {
							if (msg.arg1 == RESIZE_UP) {
								if (!activity.isFace) {
									activity.tvface.setVisibility(View.GONE);
								} else {
									activity.setTextDrawableLeft(R.drawable.tongue20);
								}
								WtLog.i(TAG, "软键盘收回");
							} else if (msg.arg1 == RESIZE_DOWN) {
								WtLog.i(TAG, "软键盘弹出");
								activity.tvface.setVisibility(View.VISIBLE);
								activity.setTextDrawableLeft(R.drawable.tongue_out);
								if (null != activity.rlchat) {
									if (activity.rlchat.getVisibility() == View.VISIBLE) {
										WtLog.i(TAG, "软键盘弹出2");
										activity.rlchat.setVisibility(View.GONE);
										activity.isFace = false;
										RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.tvface
												.getLayoutParams();
										layoutParams.setMargins(0, 0, 0, 0);
										activity.tvface
												.setLayoutParams(layoutParams);
									}
								}
							}
						}
						break;
					}
					}
				} catch (Exception e) {
					Log.e("tag", e.toString());
				}
			}
		}

	}

	/**
	 * Writes the bitmap through FileUtils.saveImage and returns the written file's path.
	 */
	private String saveImg(Bitmap bit) throws IOException {
		String path = FileUtils.saveImage(bit);
		return path;
	}

	private void saveImg() {
		// upImgPaths is cleared first, so a second submit after a failed one starts from the
		// current images. uploadPic then uses only the first three entries.
		upImgPaths.clear();
		// Runs on the UI thread before the upload thread starts. An image that fails to decode or
		// save is skipped, so upImgPaths can be shorter than imgs and later entries move up one
		// place.
		for (int i = 0; i < imgs.size(); i++) {

			try {
				String filePath = (String) imgs.get(i);
				Bitmap compressImage = getBitmap(filePath);
				String path = saveImg(compressImage);
				upImgPaths.add(path);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * setCompoundDrawables draws nothing without bounds, so the bounds are set to the drawable's
	 * minimum size first.
	 */
	final void setTextDrawableLeft(int left) {
		Drawable drawableLeft = getResources().getDrawable(left);
		drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
				drawableLeft.getMinimumHeight());
		tvface.setCompoundDrawables(drawableLeft, null, null, null);// 画在左边
	}

	/**
	 * Uses the first uploaded copy, cropped to 150x150, or the ic57 resource when no copy exists.
	 * It posts to SHARE_MEDIA.WEIXIN_CIRCLE through the Umeng social controller with a listener
	 * whose callbacks are empty, then finishes without waiting for the post to complete.
	 */
	final void shareWx(final String shareUrl, String shareDesc,
			final String id) throws IOException {
		UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");

		// shareDesc comes from the publish reply ("shareDesc"); it is "" when the reply has none.
		String[] shareDesc_sp = shareDesc.split(":");

		Bitmap bitmap_src = null;

		// Entry 0 is the first image that saveImg wrote successfully, which is not always imgs
		// entry 0.
		if (upImgPaths.size() > 0) {
			String filePath = upImgPaths.get(0);
			bitmap_src = getBitmap(filePath);
			bitmap_src = ImageUtil.createScaledBitmap(bitmap_src, 150, 150,
					ImageUtil.ScalingLogic.CROP);
		} else {
			bitmap_src = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.ic57);
		}

		try {
			String urlsl = GloableParameters.login.site[0].JGURL + shareUrl
					+ "?loginType=" + GloableParameters.login.type + "&appName="
					+ URLEncoder.encode("学历在线", "UTF-8") + "&dynamicId="
					+ id;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE,
				new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
					}
				});

		finish();
	}

	/**
	 * The positive button finishes the activity; the negative button is given no listener.
	 */
	private void showExitDialog() {
		final BaseDialog dialog = new BaseDialog(this, R.style.dialog);
		dialog.setTitle("提示");
		dialog.setMessage("您确定取消这次编辑吗？");
		dialog.setPositiveButton("确定", new BaseDialog.OnBtClickListner() {

			@Override
			public void onClick() {
				finish();
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

	/**
	 * A one-button dialog; the arguments are copied into finals for the anonymous listener. An
	 * IOException from shareWx is only printed, so the activity then stays open.
	 */
	final void showShareDialog(String shareUrl, String shareDesc,
			final String id) {
		final String shareUrl1 = shareUrl;
		final String shareDesc1 = shareDesc;
		final String id1 = id;
		final BaseDialog dialog = new BaseDialog(this, R.style.dialog);
		dialog.setTitle("提示");
		dialog.setMessage("分享到微信朋友圈");
		dialog.setBtCount(1);
		dialog.setPositiveButton("确定", new BaseDialog.OnBtClickListner() {

			@Override
			public void onClick() {
				try {
					shareWx(shareUrl1, shareDesc1, id1);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		dialog.show();
	}

	/**
	 * position is the slot number 1 to 3, mapped to the camera or gallery request code; any other
	 * value leaves the request code at 0.
	 */
	private void showUpDialog(final int position) {
		dialog = new PhotoDialog(this, R.style.dialog);
		final int request = position;
		dialog.setOnBtClickListener(new PhotoDialog.OnBtClickListner() {

			@Override
			public void onClick1() {
				// dismiss dialog
				dialog.dismiss();
				takePath = FileUtils.getTakePhotoPath();
				File file = new File(takePath);
				// mkdir creates only the last missing directory level, not its parents.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdir();
				}
				// With EXTRA_OUTPUT the camera writes the full image to takePath, so the capture
				// branches in onActivityResult read takePath and not the result intent.
				Uri uri = Uri.fromFile(new File(takePath));
				Intent takePictureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				int position = 0;
				switch (request) {
				case 1: {
					position = REQUEST_IMAGE_CAPTURE1;
					break;
				}
				case 2: {
					position = REQUEST_IMAGE_CAPTURE2;
					break;
				}
				case 3: {
					position = REQUEST_IMAGE_CAPTURE3;
					break;
				}
				default:
					break;
				}
				startActivityForResult(takePictureIntent, position);
			}

			@Override
			public void onClick2() {
				// dismiss dialog
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				int position = 0;
				switch (request) {
				case 1: {
					position = REQUEST_IAMGE_SELECT_1;
					break;
				}
				case 2: {
					position = REQUEST_IAMGE_SELECT_2;
					break;
				}
				case 3: {
					position = REQUEST_IAMGE_SELECT_3;
					break;
				}
				default:
					break;
				}
				startActivityForResult(intent, position);
			}
		});
		dialog.show();
	}

	/**
	 * Switches between the emoji panel and the soft keyboard. While the panel is shown, the face
	 * tab gets a 145dp bottom margin so it sits above the panel, the same band the touch listener
	 * uses; closing resets the margin, and the icon is swapped each way.
	 */
	private void showface() {
		if (isFace) {
			rlchat.setVisibility(View.GONE);
			mInputMethodManager.showSoftInput(et_share,
					InputMethodManager.SHOW_FORCED);
			isFace = false;

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvface
					.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);
			tvface.setLayoutParams(layoutParams);
			setTextDrawableLeft(R.drawable.tongue_out);
		} else {
			rlchat.setVisibility(View.VISIBLE);
			rlchat.setFaceVisible();
			isFace = true;
			mInputMethodManager.hideSoftInputFromWindow(
					et_share.getWindowToken(), 0);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvface
					.getLayoutParams();
			layoutParams.setMargins(
					0,
					0,
					0,
					DensityUtil.dip2px(SendDynamicActivity.this,
							145));
			tvface.setLayoutParams(layoutParams);
			setTextDrawableLeft(R.drawable.tongue20);

		}

	}

	/**
	 * Joins the names with "、" and removes the trailing separator: for A and B the buffer "A、B、"
	 * becomes "A、B". tv_atUser must already be assigned; onCreate does that before calling this.
	 */
	private void updateAtFriends() {
		if (atFriends == null || atFriends.isEmpty()) {
			ll_atuser.setVisibility(View.GONE);
		} else {
			ll_atuser.setVisibility(View.VISIBLE);
			StringBuffer atFriends1 = new StringBuffer();
			Iterator<Friend> iterator = atFriends.iterator();
			while (iterator.hasNext()) {
				Friend next = iterator.next();
				atFriends1.append(next.userName).append("、");
			}
			atFriends1.deleteCharAt(atFriends1.lastIndexOf("、"));
			tv_atUser.setText("已选择@" + atFriends1.toString());
		}
	}

	/**
	 * Decodes every image again on each call. Three or fewer images fill slots in order and place
	 * the add placeholder after them; any larger count falls to default and leaves the views
	 * unchanged. An IOException from getBitmap reaches the caller, which then removes the path it
	 * just added.
	 */
	private void updateImg() throws IOException {
		WtLog.i(TAG, "图片数组的数目：" + imgs.size());
		switch (imgs.size()) {
		case 0: {
			iv_send1.setImageResource(R.drawable.photo2);
			iv_send2.setVisibility(View.GONE);
			iv_send3.setVisibility(View.GONE);

			firShow = false;
			secShow = false;
			thrShow = false;
			break;
		}
		case 1: {
			String filePath = (String) imgs.get(0);
			Bitmap compressImage = getBitmap(filePath);
			iv_send1.setImageBitmap(compressImage);

			iv_send2.setVisibility(View.VISIBLE);
			iv_send2.setImageResource(R.drawable.photo2);
			iv_send3.setVisibility(View.GONE);

			firShow = true;
			secShow = false;
			thrShow = false;

			break;
		}
		case 2: {
			String filePath = (String) imgs.get(0);
			Bitmap compressImage = getBitmap(filePath);
			iv_send1.setImageBitmap(compressImage);

			String filePath2 = (String) imgs.get(1);
			Bitmap compressImage2 = getBitmap(filePath2);
			iv_send2.setVisibility(View.VISIBLE);
			iv_send2.setImageBitmap(compressImage2);

			iv_send3.setVisibility(View.VISIBLE);
			iv_send3.setImageResource(R.drawable.photo2);

			firShow = true;
			secShow = true;
			thrShow = false;

			break;
		}
		case 3: {
			String filePath = (String) imgs.get(0);
			Bitmap compressImage = getBitmap(filePath);
			iv_send1.setImageBitmap(compressImage);

			String filePath2 = (String) imgs.get(1);
			Bitmap compressImage2 = getBitmap(filePath2);
			iv_send2.setVisibility(View.VISIBLE);
			iv_send2.setImageBitmap(compressImage2);

			String filePath3 = (String) imgs.get(2);
			Bitmap compressImage3 = getBitmap(filePath3);
			iv_send3.setVisibility(View.VISIBLE);
			iv_send3.setImageBitmap(compressImage3);

			firShow = true;
			secShow = true;
			thrShow = true;
			break;
		}
		default:
			break;
		}

	}

	/**
	 * The on state uses the highlighted background, icon and white text; the off state uses the
	 * plain ones and grey text.
	 */
	private void updateShare() {
		if (shareWx) {
			tv_wx.setBackgroundResource(R.drawable.share_over_bg);
			Drawable drawableLeft = getResources().getDrawable(
					R.drawable.share_ico_over);
			drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
					drawableLeft.getMinimumHeight());
			tv_wx.setCompoundDrawables(drawableLeft, null, null, null);// 画在左边
			tv_wx.setTextColor(0xffffffff);
		} else {
			tv_wx.setBackgroundResource(R.drawable.share_bg);
			Drawable drawableLeft = getResources().getDrawable(
					R.drawable.share_ico);
			drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
					drawableLeft.getMinimumHeight());
			tv_wx.setCompoundDrawables(drawableLeft, null, null, null);// 画在左边
			tv_wx.setTextColor(0xff858585);
		}

	}

	/**
	 * Runs the network call on a new thread; it reads upImgPaths, atFriends and imgs from the
	 * activity, and a missing photo is sent as an empty string.
	 */
	private void uploadPic(final String userID, final String content) {
		final MyHandler messageHandler = (MyHandler) handler;
		Thread thread = new Thread() {
			@Override
			public void run() {
				String photo1 = "";
				String photo2 = "";
				String photo3 = "";
				int size = upImgPaths.size();
				for (int i = 0; i < size; i++) {
					if (i == 0) {
						photo1 = upImgPaths.get(i);
					} else if (i == 1) {
						photo2 = upImgPaths.get(i);
					} else if (i == 2) {
						photo3 = upImgPaths.get(i);
					}
				}

				// Stays "" when no friends are mentioned, so the toFriends field is left out;
				// otherwise it is {"toFriends":[{"loginID":...,"userName":...}]}.
				String atJson = "";
				try {
					if (atFriends != null && atFriends.size() > 0) {
						JSONObject object = new JSONObject();
						JSONArray toFriends = new JSONArray();
						Iterator<Friend> iterator = atFriends.iterator();
						while (iterator.hasNext()) {
							Friend next = iterator.next();
							JSONObject json = new JSONObject();
							json.put("loginID", next.id);
							json.put("userName", next.userName);
							toFriends.put(json);
						}
						object.put("toFriends", toFriends);
						atJson = object.toString();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				List arrayList = new ArrayList();
				arrayList.add(new BasicNameValuePair("dynamicContent", content));
				if (StringUtils.isNotBlank(atJson)) {
					arrayList.add(new BasicNameValuePair("toFriends", atJson));
				}

				StringBuilder builder = new StringBuilder();
				builder.append(GlobalURL.PUBLISH_DYNAMIC_URL);
				String string = builder.toString();
				// The credential parameters follow PUBLISH_DYNAMIC_URL directly, so the constant
				// supplies any separator before loginID.
				String url = string + "loginID=" + GlobalUserInfo.USERID
						+ "&siteCode=" + GlobalUserInfo.USERSITECODE
						+ "&loginToken=" + GlobalUserInfo.USERTOKEN;
				try {
					String uploadPic = SendData.uploadPic(url, photo1, photo2,
							photo3, arrayList, SendDynamicActivity.this);
					// Every outcome sends a what 1 or what 4 message, so isUploading is cleared
					// and the progress bar is hidden.
					if (StringUtils.isNotBlank(uploadPic)) {
						// The reply is read for success, dynamicID, shareUrl and shareDesc;
						// optString yields "" and optBoolean yields false for a missing field.
						JSONObject object = new JSONObject(uploadPic);
						boolean success = object.optBoolean("success");
						String dynamicId = object
								.optString("dynamicID");
						String shareUrl = object.optString("shareUrl");
						if (success) {
							// Builds a local copy of the post for the caller to show at once,
							// stamped with the current time, marked isLocal and deletable, and
							// tied to both the source paths and the uploaded copies.
							Dynamic dynamic = new Dynamic();
							if (StringUtils.isNotBlank(atJson)) {
								dynamic.initAtFriend2(atJson);
							}
							String format = DateUtil.format(new Date(),
									DateUtil.FORMAT_LONG);
							dynamic.id = dynamicId;
							dynamic.time = format;
							dynamic.userId = GlobalUserInfo.USERID;
							dynamic.nick = GlobalUserInfo.USERNAME;
							dynamic.content = content;

							dynamic.initLocalImages(imgs, upImgPaths);
							dynamic.userPic = GlobalUserInfo.USERPHOTO;
							dynamic.isLocal = true;
							dynamic.isCanDel = true;

							dynamic.shareUrl = shareUrl;
							dynamic.shareDesc = object.optString("shareDesc");

							Message message = new Message();
							message.what = 1;
							message.obj = dynamic;
							messageHandler.sendMessage(message);
						} else {
							// On a server-side failure a what 4 message is sent after the toast,
							// which clears isUploading. The toast is raised from this background
							// thread.
							WtToast.show(SendDynamicActivity.this, "发表动态失败，请您重新发送");
							Message msg = new Message();
							msg.what = 4;
							msg.obj = "发表动态失败，请您重新发送";
							messageHandler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = 4;
						msg.obj = "获取数据失败，请稍后重试";
						messageHandler.sendMessage(msg);
					}
				} catch (ConnectTimeoutException e) {
					Message msg = new Message();
					msg.what = 4;
					msg.obj = "网络超时，请稍后重试";
					messageHandler.sendMessage(msg);
					return;
				} catch (SocketTimeoutException e) {
					Message msg = new Message();
					msg.what = 4;
					msg.obj = "网络超时，请稍后重试";
					messageHandler.sendMessage(msg);
					return;
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 4;
					msg.obj = "获取数据失败，请稍后重试, " + e.toString();
					messageHandler.sendMessage(msg);

				}
			}
		};
		thread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_IAMGE_SELECT_1) {
			if (resultCode == RESULT_OK) {
				WtLog.i(TAG, "从相册选择的图片回来了");
				String filePath = "";
				try {
					// For a gallery pick the chosen image's URI comes from the result intent's
					// data.
					Uri data1 = data.getData();
					filePath = getFilePath(data1);
					imgs.add(filePath);
					updateImg();
				} catch (Exception e) {
					e.printStackTrace();
					imgs.remove(filePath);
					WtToast.show(this, "未找到该图片");

				}
			}
		} else if (requestCode == REQUEST_IAMGE_SELECT_2) {
			if (resultCode == RESULT_OK) {
				WtLog.i(TAG, "从相册选择的图片回来了2");

				String filePath = "";
				try {
					Uri data1 = data.getData();
					filePath = getFilePath(data1);
					imgs.add(filePath);
					updateImg();
				} catch (Exception e) {
					e.printStackTrace();
					WtLog.e(TAG, e.toString());
					imgs.remove(filePath);
					WtToast.show(this, "未找到该图片");

				}
			}
		} else if (requestCode == REQUEST_IAMGE_SELECT_3) {
			if (resultCode == RESULT_OK) {
				WtLog.i(TAG, "从相册选择的图片回来了3");
				String filePath = "";
				try {
					Uri data1 = data.getData();
					filePath = getFilePath(data1);
					imgs.add(filePath);
					updateImg();
				} catch (Exception e) {
					e.printStackTrace();
					WtLog.e(TAG, e.toString());
					imgs.remove(filePath);
					WtToast.show(this, "未找到该图片");
				}
			}
		} else if (requestCode == REQUEST_IMAGE_CAPTURE1) {
			if (resultCode == RESULT_OK) {
				WtLog.i(TAG, "拍照的路径：1");
				try {
					// The camera has already written its file to takePath through EXTRA_OUTPUT.
					imgs.add(takePath);
					updateImg();
				} catch (Exception e) {
					e.printStackTrace();
					WtLog.e(TAG, e.toString());
					imgs.remove(takePath);
					WtToast.show(this, "拍照获取图片失败");
				}
			}
		} else if (requestCode == REQUEST_IMAGE_CAPTURE2) {
			if (resultCode == RESULT_OK) {
				WtLog.i(TAG, "拍照的路径：2");
				try {
					imgs.add(takePath);
					updateImg();
				} catch (Exception e) {
					WtLog.e(TAG, e.toString());
					imgs.remove(takePath);
					WtToast.show(this, "拍照获取图片失败");
				}
			}
		} else if (requestCode == REQUEST_IMAGE_CAPTURE3) {
			if (resultCode == RESULT_OK) {
				WtLog.i(TAG, "拍照的路径：3");
				try {
					imgs.add(takePath);
					updateImg();
				} catch (Exception e) {
					WtLog.e(TAG, e.toString());
					imgs.remove(takePath);
					WtToast.show(this, "拍照获取图片失败");
				}
			}
		} else if (requestCode == REQUEST_ATFRIENDS) {
			if (resultCode == RESULT_OK) {
				// The contact screen's list replaces the previous selection as a whole.
				atFriends = (ArrayList) data.getExtras().getSerializable(
						"atFriends");
				updateAtFriends();
				WtLog.i(TAG, "@好友数量" + atFriends.size());
			}

		} else if (requestCode == REQUEST_EDIT_IMG) {
			if (resultCode == RESULT_OK) {
				ArrayList arrayList = (ArrayList) data.getExtras()
						.getSerializable("imgs");
				WtLog.i(TAG, "从编辑页面回来吗，数量为:" + arrayList.size());
				// An empty result clears imgs in place; otherwise imgs becomes the returned list,
				// and updateImg then redraws every slot.
				if (arrayList.size() == 0) {
					imgs.removeAll(imgs);
				} else {
					imgs = arrayList;
				}
				try {
					updateImg();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		myFinish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: {
			myFinish();
			break;
		}
		case R.id.iv_ok: {
			String content = et_share.getText().toString();
			// Sends only when StringUtils.isNotBlank accepts the text. Images alone are not enough.
			if (StringUtils.isNotBlank(content)) {

				// Sets the flag and shows the bar before saveImg compresses images on this thread,
				// then converts the face spans into the HTML form that is sent.
				if (!isUploading) {
					isUploading = true;
					bar.setVisibility(View.VISIBLE);
					saveImg();
					String genImageText = FaceConversionUtil.getInstace()
							.getImgHtml(content, this);
					uploadPic(GlobalUserInfo.USERID, genImageText);
				} else {
					WtToast.show(this, "状态正在提交中!");
				}
			} else {
				WtToast.show(this, "提交内容不能为空!");
			}
			break;
		}
		// Each slot edits its image when filled and opens the camera or gallery chooser when
		// empty.
		case R.id.iv_send1: {
			if (firShow) {
				editImg(0);
			} else {
				showUpDialog(1);
			}
			break;
		}
		case R.id.iv_send2: {
			if (secShow) {
				editImg(1);
			} else {
				showUpDialog(2);
			}
			break;
		}
		case R.id.iv_send3: {
			if (thrShow) {
				editImg(2);
			} else {
				showUpDialog(3);
			}
			break;
		}
		case R.id.tv_at: {
			// Passes the current selection, possibly null, to the contact screen.
			Intent intent = new Intent(this, ContactsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("atFriends", atFriends);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_ATFRIENDS);
			break;
		}
		case R.id.tv_wx: {
			// Flips the flag; updateShare then restyles the toggle to match.
			shareWx = shareWx ? false : true;
			updateShare();
			break;
		}
		case R.id.tvface: {
			showface();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_dynamic);
		tv_atUser = (TextView) findViewById(R.id.tv_atuser);
		requestCode = getIntent().getIntExtra("requestCode", 0);
		if (savedInstanceState != null) {
			imgs = (ArrayList) savedInstanceState.getSerializable("imgs");
			WtLog.i(TAG, "销毁之前保存的数据,数目为" + imgs.size());
		}

		handler = new MyHandler(this);
		initView();
		if (savedInstanceState != null) {
			try {
				// This runs after initView, so the iv_send fields are assigned and the restored
				// thumbnails and show flags are set.
				updateImg();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		updateAtFriends();
		// 登录信息为空时重新初始化
		if (null == GloableParameters.login) {
			GloableParameters.initLogin(this);
		}
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Pixel height of the default display, used by the touch listener in initView.
		winHeight = display.getHeight();
	}

	@Override
	protected void onDestroy() {
		WtLog.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		WtLog.i(TAG, "onNewIntent");
		super.onNewIntent(intent);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page and session started in onResume.
		MobclickAgent.onPageEnd("SendDynamicActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-creates the login data, which shareWx reads through GloableParameters.login.site[0],
		// when it is null.
		if (null == GloableParameters.login) {
			GloableParameters.initLogin(this);
		}
		MobclickAgent.onPageStart("SendDynamicActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only imgs is saved here; onCreate restores it and calls updateImg to redraw the
		// thumbnails and show flags.
		outState.putSerializable("imgs", imgs);
	}

	@Override
	protected void onStop() {
		WtLog.i(TAG, "onStop");
		super.onStop();
	}

}
