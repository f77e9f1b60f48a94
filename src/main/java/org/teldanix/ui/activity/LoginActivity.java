/*
 * Runs the login screen. It checks the typed name and password, sends the name and an MD5 hash of
 * the password to a UserEngine login, and on success saves the session in global state and the
 * local account table before opening the next screen. onCreate reads routing flags from the
 * launching intent and the remember and auto-login settings from the "usrinfo" preferences, fills
 * the fields from the last stored account, starts a background version check, and may log in by
 * itself. Results come back through the engine callback or through the static handler, which Login
 * and CheckVersion receive.
 */
package org.teldanix.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.WebServerManager;
import com.jalnorio.cupzx.R;

import org.apache.commons.lang.StringUtils;
import org.teldanix.application.CrashApplication;
import org.teldanix.bean.Account;
import org.teldanix.bean.LoginInfo;
import org.teldanix.bean.SoftWareInfo;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.AccountDao;
import org.teldanix.engine.UserEngine;
import org.teldanix.framwork.net.bean.CommonResult.ResultCode;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.utils.ActivityManager;
import org.teldanix.utils.BeanFactory;
import org.teldanix.utils.CheckVersion;
import org.teldanix.utils.HelperNetwork;
import org.teldanix.utils.Login;
import org.teldanix.utils.MD5;
import org.teldanix.utils.ShowDialog;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

public class LoginActivity extends Activity implements OnClickListener {
	private final static String TAG = "LoginActivity";
	private EditText et_name, et_pass;
	private ImageView iv_img;
	private Button btn_offline;
	/**
	 * Static so that helpers built here (Login, CheckVersion) and MyHandler share it; each
	 * onCreate replaces it with a handler bound to the newest instance.
	 */
	public static Handler handler;
	private boolean isRemPwd;
	ProgressBar bar;
	CheckBox cb_autologin;
	private CheckBox cb_rempwd;
	private boolean isAutoLogin;
	private TextView tvyc;
	private SharedPreferences sp;
	private boolean isFirst;
	private boolean need2Message = false;
	private boolean need2sys = false;;
	private boolean need2lesson = false;
	private boolean need2notice;
	private boolean need2dynamic = false;
	private LoginInfo info;
	private Login util;
	private AccountDao accountDao;
	private boolean fromSet = false;
	private boolean isCeshi;
	private LinearLayout ll_login;
	private Dialog dialog;
	private int densityDpi;
	private int heightPixels;
	private String msgPush;
	private String msgType;
	/**
	 * The tap counter on tvyc uses these three fields: waitTime is the longest gap in milliseconds
	 * that still counts as a fast tap, touchTime is the last counted tap, and clickTime is the run
	 * length.
	 */
	private long waitTime = 2000L;
	private long touchTime = 0L;
	private int clickTime = 0;

	/**
	 * Commits a successful login. It must set info first, because goMessage reads info. It then
	 * fills GlobalUserInfo, persists both checkbox states and stores the account. Finally it opens
	 * the first route whose flag is set, in this order: welcome screen, message screen, the four
	 * titled message routes, and otherwise the main screen.
	 */
	final void enterMainActivity(LoginInfo login) {
		info = login;
		GloableParameters.login = login;
		// If the server returns a blank id, the typed user name is used in its place.
		if (StringUtils.isBlank(login.id))
			login.id = et_name.getText().toString().trim();
		CrashApplication app = (CrashApplication) this.getApplication();
		GlobalUserInfo.ISLOGIN = true;
		GlobalUserInfo.USERID = et_name.getText().toString().trim();
		app.initTimer(GlobalUserInfo.USERID);
		GloableParameters.pass = et_pass.getText().toString().trim();
		GlobalUserInfo.USERNAME = login.nick;
		GlobalUserInfo.USERTOKEN = login.token;
		// The global keeps only the hash, while GloableParameters.pass above keeps the trimmed
		// plain text.
		String md5Str = MD5.getMd5String(et_pass.getText().toString().trim());
		GlobalUserInfo.USERPWD = md5Str;
		// commit writes synchronously, so the values read back just below match the checkboxes.
		sp.edit()
				.putBoolean("isRemPwd", cb_rempwd.isChecked())
				.putBoolean("isAutoLogin", cb_autologin.isChecked()).commit();
		isRemPwd = sp.getBoolean("isRemPwd", false);
		isAutoLogin = sp.getBoolean("isAutoLogin", false);

		// 第一次登陆的时候，数据库里是没有东西的
		if (accountDao.isUsrExist(et_name.getText().toString())) {
			// The lookup and the write are keyed by the untrimmed name text, while the stored
			// password is trimmed.
			accountDao.update(et_name.getText().toString(), et_pass.getText()
					.toString().trim(), login);
		} else {
			accountDao.insert(et_name.getText().toString(), et_pass.getText()
					.toString().trim(), login);

		}

		// isFirst is read in onCreate and defaults to true when the key is absent. This method
		// never writes it back.
		if (isFirst) {
			startActivity(new Intent(this, WelcomeActivity.class));
			finish();
		} else if (need2Message) {
			Intent intent = new Intent(this, MessageOldActivity.class);
			intent.putExtra("loginType", login.type);
			/** 用来传处理推送的信息 */
			intent.putExtra("msgPush", msgPush);
			intent.putExtra("msgType", msgType);
			intent.putExtra("fromLogin", true);
			startActivity(intent);
			finish();
		} else if (need2notice) {
			goMessage("notice");
		} else if (need2sys) {
			goMessage("系统消息");
		} else if (need2lesson) {
			goMessage("课程消息");
		} else if (need2dynamic) {
			goMessage("dynamic");
		}

		else {
			Intent i = new Intent(this, MainFragmentActivity.class);
			i.putExtra("type", login.type);
			i.putExtra("id", login.id);
			i.putExtra("pass", et_pass.getText().toString().trim());
			i.putExtra("token", login.token);
			startActivity(i);
			finish();
		}

	}

	/**
	 * Created lazily in showCsDialog and reused on later openings.
	 */
	Dialog dialog2;

	/**
	 * Runs checkUpdate on a new thread so its work stays off the UI thread. The try only covers
	 * creating and starting the thread, not exceptions raised inside run. MyHandler's case 1100
	 * expects a SoftWareInfo from this check.
	 */
	private void getNetVersion() {
		if (checkVersion == null)
			checkVersion = new CheckVersion(this, handler);
		try {
			new Thread(new Runnable() {
				public void run() {
					checkVersion.checkUpdate(GlobalURL.DOWNURL, true);
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 带着消息标题进入主界面
	 */
	private void goMessage(String title) {
		Intent go = new Intent(this, MainFragmentActivity.class);
		go.putExtra("type", info.type);
		go.putExtra("id", info.id);
		go.putExtra("pass", et_pass.getText().toString().trim());
		go.putExtra("token", info.token);
		go.putExtra("fromNoti", true);
		go.putExtra("title", title);
		startActivity(go);
		finish();
	}

	/**
	 * loginPwd arrives already hashed. The visible progress bar also acts as the busy flag that
	 * onClick checks for bt_login. The callback always hides the bar; a result code outside the
	 * four handled ones produces no message.
	 */
	private void login(final String loginName, final String loginPwd) {
		bar.setVisibility(View.VISIBLE);
		UserEngine userEngine = (UserEngine) BeanFactory.getImpl(UserEngine.class);
		userEngine.login(loginName, loginPwd, GlobalUserInfo.USERSITECODE,
				new SimpleAnalyzeBackBlock<LoginInfo>() {

					@Override
					public void OnAnalyzeBackBlockSingle(StateResult result,
							LoginInfo info) {
						super.OnAnalyzeBackBlockSingle(result, info);
						bar.setVisibility(View.GONE);
						// Maps each result code to one outcome. For example, RESULT_CODE_EMPTY
						// shows the wrong-name-or-password toast, and only RESULT_CODE_SUCCESS
						// continues to enterMainActivity.
						if (result.getResultCode().equals(
								ResultCode.RESULT_CODE_NETWORK_FAILURE)) {

							WtToast.show(LoginActivity.this, "网络无法连接!", 200);

						} else if (result.getResultCode().equals(
								ResultCode.RESULT_CODE_FAILURE)) {

							WtToast.show(LoginActivity.this, "登录失败，请稍候再试!",
									200);

						} else if (result.getResultCode().equals(
								ResultCode.RESULT_CODE_EMPTY)) {

							WtToast.show(LoginActivity.this, "用户名或密码错误！", 200);

						} else if (result.getResultCode().equals(
								ResultCode.RESULT_CODE_SUCCESS)) {
							enterMainActivity(info);

						}

					}

				});

	}

	/**
	 * 保存并停止WebServerManager的服务，然后结束当前进程
	 */
	private void myFinish() {

		// The server state is saved before the server is stopped. killProcess then ends the whole
		// app process.
		WebServerManager.saveall();
		WebServerManager.stopServer();

		Process.killProcess(Process.myPid());

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// The handler holds this activity only weakly; accountDao must exist before the
		// saved-account lookups below.
		handler = new MyHandler(this);
		accountDao = new AccountDao(this);
		Intent intent = getIntent();
		// With no extras, every routing flag keeps its false default, so a successful login goes
		// to the welcome or main screen.
		if (intent != null && intent.getExtras() != null) {
			Bundle extras = intent.getExtras();
			need2Message = extras.getBoolean("message");
			msgPush = extras.getString("msgPush");
			msgType = extras.getString("msgType");
			need2sys = extras.getBoolean("need2sys");
			need2lesson = extras.getBoolean("need2lesson");
			need2notice = extras.getBoolean("need2notice");
			need2dynamic = extras.getBoolean("need2dynamic");
			fromSet = extras.getBoolean("fromSet");
		}

		sp = getSharedPreferences("usrinfo", MODE_PRIVATE);
		isFirst = sp.getBoolean("isFirst", true);
		isRemPwd = sp.getBoolean("isRemPwd", false);
		isAutoLogin = sp.getBoolean("isAutoLogin", false);
		tvyc = (TextView) findViewById(R.id.tvyc);
		tvyc.setOnClickListener(this);
		Button bt_login_ceshi = (Button) findViewById(R.id.bt_login_ceshi);
		// The test-login button is shown and wired only when the app runs under that one package
		// name.
		if (this.getPackageName().equals("org.example.pushdemo")) {
			bt_login_ceshi.setVisibility(View.VISIBLE);
			bt_login_ceshi.setOnClickListener(this);
		} else {
			bt_login_ceshi.setVisibility(View.GONE);
		}
		et_name = (EditText) findViewById(R.id.usr);
		et_pass = (EditText) findViewById(R.id.pwd);
		bar = (ProgressBar) findViewById(R.id.bar);
		ll_login = (LinearLayout) findViewById(R.id.ll_login);
		Account queryLastUsr = new AccountDao(this).queryLastUsr();

		// Offline entry is offered only when at least one account is stored locally and no network
		// is available.
		if (queryLastUsr != null && !HelperNetwork.checkNetwork(getBaseContext())) {
			btn_offline = (Button) findViewById(R.id.login_offline);
			btn_offline.setVisibility(View.VISIBLE);
			btn_offline.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 网路无连接,跳转到离线登录
					Intent intent = new Intent(LoginActivity.this,
							OffLineActivity.class);
					startActivity(intent);
					finish();

				}
			});
		}

		cb_autologin = (CheckBox) findViewById(R.id.cb_autologin);
		cb_autologin
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {

					}
				});
		cb_rempwd = (CheckBox) findViewById(R.id.cb_rempwd);
		cb_rempwd
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						if (!isChecked) {
							// Clearing remember-password also clears auto-login, since auto-login
							// needs a stored password to fill the field.
							cb_autologin.setChecked(false);
						}
					}
				});
		cb_autologin.setChecked(isAutoLogin);
		cb_rempwd.setChecked(isRemPwd);
		iv_img = (ImageView) findViewById(R.id.iv_img);

		final Button toWeb = (Button) findViewById(R.id.toWeb);
		toWeb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,
						LeftAndRightActivity.class);
				startActivity(intent);
				// Registered without being finished, so the login screen stays underneath and
				// killAll on back can still close it.
				ActivityManager.getInstance().addActivity(LoginActivity.this);
			}
		});

		findViewById(R.id.bt_login).setOnClickListener(this);

		// With remember-password on, both name and stored password are filled in; otherwise only
		// the last name is.
		if (isRemPwd) {

			Account account = accountDao.queryLastUsr();
			if ((et_name != null) & (et_pass != null)
					& (account != null)) {
				et_name.setText(account.getName());
				et_pass.setText(account.getPassword());

				WtLog.d(TAG, "loginName: " + account.getName());
			}
		} else {
			final Account account = accountDao.queryLastUsr();
			if ((et_name != null) & (account != null)) {
				et_name.setText(account.getName());
			}
		}
		// The version check runs only while GloableParameters.isNew is false. The auto-login that
		// follows reuses the bt_login click path, so it depends on the password filled in above.
		if (!GloableParameters.isNew)
			getNetVersion();
		// 自动登录：记住了密码且没有从设置里注销
		if (isAutoLogin && !fromSet && et_pass.getText().length() > 0)
			onClick(findViewById(R.id.bt_login));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back press, not key repeats, shuts the app down; all other keys get
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			SharedPreferences sp = getSharedPreferences("Settings", MODE_PRIVATE);
			sp.getBoolean("isFinish", false);
			myFinish();
			GloableParameters.setAllNull();
			ActivityManager.getInstance().killAll();
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_login_ceshi:
				// 测试登录
				String md5Str = MD5.getMd5String("000000");
				et_name.setText("1000000001");
				et_pass.setText("000000");
				if (StringUtils.isBlank("1000000001") || StringUtils.isBlank(md5Str)) {
					Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();

				} else {
					bar.setVisibility(View.VISIBLE);
					if (util == null) {
						util = new Login(this, handler);
					}
					util.login("1000000001", md5Str);
				}
				break;
			case R.id.bt_login:
				// A visible bar means a request is still running, so a second tap is only logged
				// and not sent again.
				if (bar.getVisibility() != View.VISIBLE) {
					String usrName = et_name.getText().toString().trim();
					String pwd = et_pass.getText().toString().trim();
					// The blank checks use the trimmed plain text, and only the hash is passed on.
					String md5 = MD5.getMd5String(pwd);
					// 检验登录信息
					if (StringUtils.isBlank(usrName)) {
						WtToast.show(LoginActivity.this, "请输入用户名");

					} else if (StringUtils.isBlank(pwd)) {
						WtToast.show(LoginActivity.this, "请输入密码");

					} else {
						login(usrName, md5);
					}
				} else {
					WtLog.e(TAG, "非法动作 !");
				}
				break;
			case R.id.tvyc:
				// Taps less than waitTime (2000 ms) apart extend a run, and a longer gap resets
				// it. Trace: tap 1 sets clickTime to 0, taps 2 to 7 raise it to 6, and tap 8 sees
				// 6 > 5, opens the dialog and resets the count. That makes eight taps, each within
				// 2 s of the previous one.
				long curTime = System.currentTimeMillis();
				if ((curTime - touchTime) >= waitTime) {
					/* 超过一定的时间间隙 */
					clickTime = 0;
					touchTime = curTime;
				} else {
					/* 属于快速多次点击 */
					if (clickTime > 5) {
						WtToast.show(this, "进入测试模式");
						showCsDialog();
						clickTime = 0;
					} else {
						touchTime = curTime;
						clickTime++;
					}
				}
				break;
		}

	}

	@SuppressLint("InflateParams")
	private void showCsDialog() {
		if (dialog2 == null)
			dialog2 = new Dialog(this, R.style.dialog);

		View view = View.inflate(this, R.layout.dialog_ceshi, null);
		dialog2.setContentView(view);
		final EditText et2 = (EditText) view.findViewById(R.id.et);
		Button btcs = (Button) view.findViewById(R.id.btcs);
		btcs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String pas = et2.getText().toString().trim();
				if ("devmode123".equals(pas)) {
					Intent incs = new Intent(LoginActivity.this,
							CeshiActivity.class);
					startActivityForResult(incs, 10);
					dialog2.dismiss();
				} else {
					WtToast.show(LoginActivity.this, "密码错误");
				}
			}
		});
		Window window = dialog2.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		// The dialog is sized to 80% of the screen width; for example, 1080 px gives 864 px.
		lp.width = (int) (widthPixels * 0.8);
		lp.alpha = 1.0f;
		window.setAttributes(lp);
		dialog2.show();
	}

	// 测试模式下使用不透明的颜色，否则颜色完全透明
	private void updateCs() {

		if (isCeshi) {
			tvyc.setBackgroundColor(0xffd80001);
			tvyc.setTextColor(0xffffffff);
		} else {
			tvyc.setBackgroundColor(0xd80001);
			tvyc.setTextColor(0xffffff);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 10 matches the request from showCsDialog. isCeshi changes only on RESULT_OK, and
		// updateCs then recolors tvyc.
		if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				isCeshi = data.getBooleanExtra("isCeshi", false);
				updateCs();
			}
		}
	}

	/**
	 * Keeps the activity in a WeakReference so queued messages don't hold a finished screen;
	 * messages that arrive after it is collected are ignored. Each handled message first hides the
	 * progress bar. Any exception, such as an obj of the wrong type for its code, is caught and
	 * printed.
	 */
	static class MyHandler extends Handler {
		private final WeakReference mActivity;

		MyHandler(LoginActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginActivity a = (LoginActivity) mActivity.get();
			if (a != null) {
				super.handleMessage(msg);
				try {
					a.bar.setVisibility(View.GONE);
					switch (msg.what) {
						case 0:// 测试登录成功
							a.enterMainActivity((LoginInfo) msg.obj);
							break;
						case 2:
							Toast.makeText(a, msg.obj.toString(),
									Toast.LENGTH_SHORT).show();
							break;
						case 4:
							Toast.makeText(a, msg.obj.toString(),
									Toast.LENGTH_SHORT).show();
							break;
						case 22:
							GloableParameters
									.initDetailSetting((new ByteArrayInputStream(
											((String) msg.obj).getBytes())));
							break;
						case 23:
							GloableParameters
									.initMenuConfigSetting((new ByteArrayInputStream(
											((String) msg.obj).getBytes())));
							break;
						case 1100:
							SoftWareInfo softwareInfo = (SoftWareInfo) msg.obj;
							// An important update sets needUpdate and shows the update dialog,
							// which is given this handler. Otherwise isNew is set to false and, if
							// MainFragmentActivity has a live handler, message 11 is sent to it.
							if (softwareInfo.isImportant) {
								GloableParameters.needUpdate = true;
								ShowDialog sd = new ShowDialog(a, this);
								sd.showUpDialog("发现新版本！", softwareInfo,
										softwareInfo.enforeUpdate,
										softwareInfo.isImportant, true);
							} else {
								Log.d("TAG", "不重要红点标记");
								GloableParameters.isNew = false;
								if (MainFragmentActivity.handler != null) {
									MainFragmentActivity.handler.sendEmptyMessage(11);
								}
								return;
							}
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Created on first use in getNetVersion and bound to the static handler current at that time.
	 */
	CheckVersion checkVersion;

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics page and session calls are paired with the ones in onResume under the same
		// page name.
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
	}

}
