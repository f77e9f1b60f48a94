/*
 * Loads a user's profile on a worker thread and lets only the owner edit it. UserInfoUtil gets the
 * activity's MyHandler and reports back by message: 0 with the User, 1 after a save with arg1 1
 * when the photo changed, 4 when saving fails and 7 when loading fails. Every message hides the
 * progress bar, so each request shows it before starting. A picked image is saved at once as the
 * new photo.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.lang.ref.WeakReference;

import org.teldanix.application.CrashApplication;
import org.teldanix.bean.User;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.utils.UserInfoUtil;
import org.teldanix.utils.WtToast;

/**
 * 个人资料：显示一个用户的资料；本人还可以改手机、邮箱、QQ 和头像。
 */
public class PersonInfoActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "PersonInfoActivity";
	private String userId;
	private boolean isSelf;
	ProgressBar bar;
	ImageView iv_head;
	EditText et_phone, et_email, et_qq;
	UserInfoUtil util;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		userId = getIntent().getStringExtra("userId");
		isSelf = getIntent().getBooleanExtra("isSelf", false);
		bar = (ProgressBar) findViewById(R.id.bar);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_email = (EditText) findViewById(R.id.et_email);
		et_qq = (EditText) findViewById(R.id.et_qq);
		findViewById(R.id.back).setOnClickListener(this);
		View save = findViewById(R.id.bt_save);
		// Other users' profiles get no save button, no photo picker and read-only fields.
		if (isSelf) {
			save.setOnClickListener(this);
			iv_head.setOnClickListener(this);
		} else {
			save.setVisibility(View.GONE);
			et_phone.setEnabled(false);
			et_email.setEnabled(false);
			et_qq.setEnabled(false);
		}
		util = new UserInfoUtil(this, new MyHandler(this));
		bar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// Loads userId's profile; the result comes back as message 0 or 7.
				util.getUserInfo(userId, "", isSelf);
			}
		}.start();
	}

	final void show(User user) {
		ImageLoader.getInstance().displayImage(user.photo, iv_head, CrashApplication.option);
		((TextView) findViewById(R.id.tv_name)).setText(user.userName);
		((TextView) findViewById(R.id.tv_id)).setText(user.userId);
		((TextView) findViewById(R.id.tv_site)).setText(user.site);
		((TextView) findViewById(R.id.tv_major)).setText(user.major);
		((TextView) findViewById(R.id.tv_edu)).setText(user.edu);
		((TextView) findViewById(R.id.tv_grade)).setText(user.grade);
		et_phone.setText(user.mobilePhone);
		et_email.setText(user.email);
		et_qq.setText(user.QQ);
	}

	/** 保存资料；photo 为新头像的本地路径，只改文字时为 null */
	final void save(final String photo) {
		bar.setVisibility(View.VISIBLE);
		// Fields are read on the main thread before the worker starts.
		final String phone = et_phone.getText().toString().trim();
		final String email = et_email.getText().toString().trim();
		final String qq = et_qq.getText().toString().trim();
		new Thread() {
			public void run() {
				// Saves under the logged-in user's id, whatever userId the screen shows.
				util.setUserInfo(GlobalUserInfo.USERID, photo, phone, email, qq);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_save:
			save(null);
			break;
		case R.id.iv_head:
			// Request code 1 is the only one onActivityResult acts on.
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			// The URI's own path is the fallback; the media store's DATA column replaces it when
			// the query returns a row.
			String path = uri.getPath();
			Cursor c = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (c != null) {
				if (c.moveToFirst())
					path = c.getString(0);
				c.close();
			}
			save(path);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page statistics start here and end in onPause with the same TAG.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	static class MyHandler extends Handler {
		/**
		 * Weak so a pending message does not keep a finished activity alive; messages after that
		 * are dropped.
		 */
		private final WeakReference mActivity;

		MyHandler(PersonInfoActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PersonInfoActivity a = (PersonInfoActivity) mActivity.get();
			if (a == null)
				return;
			// Hidden for every message, success or failure.
			a.bar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:// 取到资料
				a.show((User) msg.obj);
				break;
			case 1:// 保存成功
				WtToast.show(a, "保存成功");
				if (msg.arg1 == 1) {
					// The new photo is shown from GlobalUserInfo.USERPHOTO and broadcast with that
					// address in the "uri" extra.
					ImageLoader.getInstance().displayImage(GlobalUserInfo.USERPHOTO, a.iv_head, CrashApplication.option);
					Intent intent = new Intent("com.jalnorio.headphoto");
					intent.putExtra("uri", GlobalUserInfo.USERPHOTO);
					a.sendBroadcast(intent);
				}
				break;
			case 4:// 保存失败
			case 7:// 取资料失败
				// A message from the request wins; otherwise a default text chosen by the message
				// code.
				WtToast.show(a, msg.obj != null ? msg.obj.toString() : (msg.what == 4 ? "保存失败,请稍后重试" : "获取用户信息失败"));
				break;
			}
		}
	}
}
