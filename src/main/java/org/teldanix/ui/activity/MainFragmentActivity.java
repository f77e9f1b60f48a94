package org.teldanix.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.WebServerManager;
import com.jalnorio.cupzx.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.SoftWareInfo;
import org.teldanix.bean.User;
import org.teldanix.constant.GlobalParams;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.CourseDao;
import org.teldanix.db.DynamicDao;
import org.teldanix.db.MessageDao;
import org.teldanix.engine.MsgEngine;
import org.teldanix.engine.SignEngine;
import org.teldanix.engine.UserEngine;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.ui.activity.module.calendar.CalendarActivity;
import org.teldanix.ui.fragment.DynamicFragment;
import org.teldanix.ui.fragment.FragmentMy;
import org.teldanix.ui.fragment.FriendDongtaiFragment;
import org.teldanix.ui.fragment.LearnFragment;
import org.teldanix.ui.fragment.MessageListFragment;
import org.teldanix.ui.fragment.NoticeListFragment;
import org.teldanix.ui.fragment.SettingFragment;
import org.teldanix.ui.fragment.StudyFragment;
import org.teldanix.ui.fragment.SysMsgFragment;
import org.teldanix.utils.ActivityManager;
import org.teldanix.utils.BeanFactory;
import org.teldanix.utils.BuildUtils;
import org.teldanix.utils.CheckVersion;
import org.teldanix.utils.Controller;
import org.teldanix.utils.DateUtil;
import org.teldanix.utils.DensityUtil;
import org.teldanix.utils.FileUtils1;
import org.teldanix.utils.FindFriend;
import org.teldanix.utils.NginxUtil;
import org.teldanix.utils.PreferenceUtils;
import org.teldanix.utils.SharePreferenceUtils;
import org.teldanix.utils.ShowDialog;
import org.teldanix.utils.SignUtil;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;
import org.teldanix.jalnorio.log.JalnorioLog;

public class MainFragmentActivity extends FragmentActivity implements
		View.OnClickListener {
	ProgressDialog progressDialog;
	private static final String TAG = "MainFragmentActivity";
	private int isDt;
	private View[] btn = new View[5];
	private Fragment[] frag = new Fragment[5];

	private int current = 2;
	private String[] title = { "动态", "服务", "学习", "消息", "我的" };
	private String[] title2 = { "好友动态", "教务服务", "课程学习", "消息公告", "系统设置" };

	private int[][] id = { { R.drawable.nav1, R.drawable.nav1_over },
			{ R.drawable.nav2, R.drawable.nav2_over },
			{ R.drawable.nav3, R.drawable.nav3_over },
			{ R.drawable.nav4, R.drawable.nav4_over },
			{ R.drawable.nav6, R.drawable.nav6_over } };
	private String type;

	TextView tvNewsNum;
	private TextView tvUpdate,tvNewDynamic;

	private NginxUtil util;
	private Timer timer = new Timer();
	private TimerTask task;
	private boolean fromNoti = false;
	ArrayList dynamics = new ArrayList();
	ArrayList signDates = new ArrayList();
	private boolean hasNewDy = false;
	private SignUtil  sign;
	String localDyTime = "";
	private SignEngine signEngine;
	boolean needSign = false;
	private boolean isDtNeedGone = false;
	private MsgEngine msgEngine;

	private static class MyHandler extends android.os.Handler {

		private final WeakReference mActivity;

		MyHandler(MainFragmentActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			MainFragmentActivity activity = (MainFragmentActivity) mActivity
					.get();
			if (activity != null) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					case 5000:
						activity._change();
						break;

					case 10: // 检测TOKEN 失效
						activity.reLogDialog("您的账号已在其他设备登录");
						break;
					// 最新动态时间
					case 0:

						String voiceread = (String) msg.obj;
						String postDtTime = "";
						if (StringUtils.isNotBlank(voiceread) && !"[]".equals(voiceread)) {
							postDtTime = activity.getNetNewDyTime(voiceread);
						}
						activity.setDynamicUi(postDtTime, activity.localDyTime);
						break;
					case 11:
						activity.updateSet();
						if (FragmentMy.handler != null) {
							FragmentMy.handler.sendEmptyMessage(11);
						}
						break;
					case 2:
						activity.updateSet();
						break;
					case 88:
						activity.getNetVersion();
						break;
					case 8: // 推送到达(MyReceiver), 更新未读消息条数
					case 100:
						activity.updateMessageNum();
						break;
					case 15: // NginxUtil: 有多个存储位置, 由用户确认课程存储路径
					case 18: // NginxUtil: 复制课程服务文件出错
						activity.cannotWriterDialog();
						break;
					case 16: // NginxUtil: 只有一个存储位置, 直接使用
						String path = Environment.getExternalStorageDirectory().getAbsolutePath();
						PreferenceUtils.putPreference(PreferenceUtils.settings, PreferenceUtils.cache, path, activity);
						activity.cpNginxFile(path);
						break;
					case 13: // NginxUtil: 本地服务已启动
						if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
							activity._change();
						}
						break;

					case 1100:// 新版本信息
						  SoftWareInfo info = (SoftWareInfo)msg.obj;
						  if(info.isImportant){
								 ShowDialog dialog = new ShowDialog(activity, this);
								  dialog.showUpDialog("发现新版本！", info , info.enforeUpdate,info.isImportant,true);
						  }else{
							  Log.d("TAG", "不重要红点标记");
							  GloableParameters.isNew = false;
							  if(MainFragmentActivity.handler !=null){
									MainFragmentActivity.handler.sendEmptyMessage(11);
								  } 
						  }
						
						break;
					case 22:// 网络获取配置回调
						String httpResult = (String) msg.obj;
						GloableParameters
								.initDetailSetting(new ByteArrayInputStream(
										httpResult.getBytes()));

						break;
					case 23:// 网络获取配置回调
						String httpResult2 = (String) msg.obj;
						GloableParameters
								.initMenuConfigSetting(new ByteArrayInputStream(
										httpResult2.getBytes()));
						break;

					default:
						break;
					}

				} catch (Exception e) {
				}
			}

		}
	}

	public static Handler handler;
	public static boolean run;

	/**
	 * 复制Nginx文件
	 * 
	 * @param path
	 */
	final void cpNginxFile(final String path) {
		new Thread(new Runnable() {
			public void run() {
				org.teldanix.constant.GlobalURL.SPATH = path
						+ "/.JalnorioCommon";
				new NginxUtil(MainFragmentActivity.this, handler)
						.checkNginx2(true);
				// 复制完成、服务已启动，如同checkNginx那样告知界面
				handler.sendEmptyMessage(13);
			}
		}).start();
	}

	/**
	 * 关闭进度框并提示设置成功
	 */
	final void _change() {
		progressDialog.dismiss();
		showToast("设置成功!");
	}

	private void changeTag(int tag) {
		fromNoti = false;
		if (tag == current) {
			if (tag == 0) {
				// 如果处为当前并且为动态则首先判定是否到达更新初始，如果到达则更新，未到直接返回
				long cTime = System.currentTimeMillis();
				if (cTime - this.cTime > 1500) {
					if (FriendDongtaiFragment.handler != null) {
						this.cTime = cTime;
						FriendDongtaiFragment.handler
								.sendEmptyMessage(12);
					}
				} else {

					return;
				}
			} else {
				return;
			}
		}

		if (current == 1 || current == 3 || current == 4) {
			dealChild();
		}

		if (tag == 3) {// 消息
			frag[tag] = messageListFragment.newInstance(title2[tag], type);

			safeaddFragment(frag[tag]);
		} else if (tag == 4) {// 我的

			if (frag[tag] == null)
				frag[tag] = new FragmentMy();

			safeaddFragment(frag[tag]);
		} else if (tag == 1) {// 服务

			if (frag[tag] == null) {
				frag[tag] = LearnFragment.newInstance(type, "教务服务");
			}

			safeaddFragment(frag[tag]);
		} else if (tag == 2) {// 学习

			if (frag[tag] == null) {
				frag[tag] = new StudyFragment();
			}

			safeaddFragment(frag[tag]);
		} else { // 动态

			if (frag[tag] == null)
				frag[tag] = new FriendDongtaiFragment();
			safeaddFragment(frag[tag]);
		}

		btn[current].findViewById(R.id.img).setBackgroundResource(
				id[current][0]);
		((TextView) btn[current].findViewById(R.id.text))
				.setTextColor(0xff848484);
		// 高亮效果

		btn[tag].findViewById(R.id.img).setBackgroundResource(id[tag][1]);
		((TextView) btn[tag].findViewById(R.id.text)).setTextColor(0xffd80000);
		current = tag;
	}

	TimerTask task2 = new TimerTask() {

		public void run() {
			if (GloableParameters.myController != null) {
				GloableParameters.myController.refreshAll();
			}
		}
	};

	Timer timer2 = new Timer();

	private long cTime = 0;

	private long waitTime = 2000;
	private long touchTime = 0;
	private MessageListFragment messageListFragment;
	private MessageDao messageDao;
	private DynamicDao dynamicDao;

	boolean isReadDynamic = false;// 是否有未读的动态新消息
	@Override
	public void onBackPressed() {
		if (!dealChild()) {
			boolean isFinish = getSharedPreferences("Settings", MODE_PRIVATE)
					.getBoolean("isFinish", false);
			long currentTime = System.currentTimeMillis();
			if ((currentTime - touchTime) >= waitTime) {
				Toast.makeText(this, "再按一次退出...", Toast.LENGTH_SHORT).show();
				touchTime = currentTime;
			} else {
				GloableParameters.setAllNull();
				ActivityManager.getInstance().killAll();
				myFinish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tag0:// 动态
			tvNewDynamic.setVisibility(View.INVISIBLE);
			changeTag(0);
			break;
		case R.id.tag1:// 服务
			changeTag(1);
			break;
		case R.id.tag2:// 学习
			changeTag(2);
			break;
		case R.id.tag3:// 消息
			changeTag(3);
			break;
		case R.id.tag4:// 我的
			changeTag(4);
			break;
		}
	}

	/**
	 * 处理三种消息通知
	 */
	final class MessageBroadcastReceiver extends BroadcastReceiver {
		public MessageBroadcastReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				Bundle extras = intent.getExtras();
				String typeFlag = extras.getString("type");
				boolean isRead = extras.getBoolean("unread");
				if(typeFlag.equals("Course")){
				}else if(typeFlag.equals("Dynamic")){
					isReadDynamic = isRead;
				}else if(typeFlag.equals("Notice")){
					isReadNotic = isRead;
				}else if(typeFlag.equals("sysMsg")){
					isReadSysMsg = isRead;
				}
				System.out.println("各种状态值===  isReadDynamic= "+isReadDynamic+"  isReadNotic== "+isReadNotic+"  isReadSysMsg== "+isReadSysMsg);
				tvNewsNum.setVisibility(isReadDynamic || isReadNotic|| isReadSysMsg?View.VISIBLE:View.GONE);
				
				WtLog.d(TAG, "UNREAD:" + unReadTotal);
			}
		}

	}

	private boolean dealChild() {
		boolean resu = false;
		if (fromNoti) {
			WtLog.i(TAG, "deal_FromNoti:" + fromNoti);
			if (frag[3] == null) {
				frag[3] = messageListFragment.newInstance(title2[3], type);
			}
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, frag[3]).commitAllowingStateLoss();
			fromNoti = false;
			btn[current].findViewById(R.id.img).setBackgroundResource(
					id[current][0]);
			((TextView) btn[current].findViewById(R.id.text))
					.setTextColor(0xff848484);
			// 高亮效果

			btn[3].findViewById(R.id.img).setBackgroundResource(id[3][1]);
			((TextView) btn[3].findViewById(R.id.text)).setTextColor(0xffff0000);
			current = 3;

			resu = true;
		} else if (current == 1 && frag[1] instanceof LearnFragment) {
			resu = ((LearnFragment) frag[1]).dealBack();
		} else if (current == 3 && frag[3] instanceof MessageListFragment) {
			resu = ((MessageListFragment) frag[3]).dealBack();
		} else if (current == 4 && frag[4] instanceof FragmentMy) {
			resu = ((FragmentMy) frag[4]).dealBack();
		}
		return resu;
	}

	/**
	 * 删除历史文件
	 */
	final void delHistoryFile() {
		new Thread(new Runnable() {
			public void run() {
				String path = PreferenceUtils.getPreference(
						PreferenceUtils.settings, PreferenceUtils.cache,
						MainFragmentActivity.this);
				new FileUtils1().delFile(
						new File(path + File.separator + ".JalnorioCommon"),
						new FileUtils1.DelFileListener() {

							@Override
							public void nolFileCallBack() {
							}

							@Override
							public void delFileCallBack(int i) {
								Log.e(TAG, "MainFragmentActivity  del file :"
										+ i);
							}
						});
			}
		}).start();
	}

	FindFriend findFriend;

	private void getDynamicNewTime() {
		if (findFriend == null)
			findFriend = new FindFriend(this, handler);

		new Thread() {
			public void run() {

				findFriend.getNewDynamic(GlobalUserInfo.USERID, 1, "", "1",
						dynamics);

			}
		}.start();

	}

	/**
	 * 获取网络最新动态时间
	 * 
	 * @throws JSONException
	 */
	final String getNetNewDyTime(String voiceread) throws JSONException {
		JSONArray array = new JSONArray(voiceread);
		JSONObject object = array.getJSONObject(0);
		String time = object.getString("publishDate");

		return time;
	}

	final void getNetVersion() {
		if (checkVersion == null) {
			checkVersion = new CheckVersion(this, handler);
		}
		try {
			new Thread(new Runnable() {
				public void run() {
					checkVersion.checkUpdate(org.teldanix.constant.GlobalURL.DOWNURL,true);
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getSign() {

		signEngine = (SignEngine) BeanFactory.getImpl(SignEngine.class);
		signEngine.getSign(new SimpleAnalyzeBackBlock() {
			/** 获取签到 */
			public void OnAnalyzeBackBlock(StateResult result,List obj) {
				if (result.getResultCode().equals(
						CommonResult.ResultCode.RESULT_CODE_SUCCESS)) {
					
					String currentDate = DateUtil.format(new Date(),"yyyy-MM-dd");
					if(!signDates.contains(currentDate)){
					needSign = true;
					Intent intent = new Intent(MainFragmentActivity.this,
							CalendarActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("dates", signDates);
					intent.putExtras(bundle);
					startActivity(intent);
					}else{
						GloableParameters.isQd = true;
					}
				}
			}
		}, signDates);

	}

	private void initUserInfo() {
		UserEngine engine = (UserEngine) BeanFactory
				.getImpl(UserEngine.class);
		engine.getUserInfo(GlobalUserInfo.USERID, true,
				new SimpleAnalyzeBackBlock<User>() {

					@Override
					public void OnAnalyzeBackBlockSingle(final StateResult result,
							final User obj) {
						super.OnAnalyzeBackBlockSingle(result, obj);
						if (result.getResultCode().equals(
								CommonResult.ResultCode.RESULT_CODE_SUCCESS)) {
							GlobalUserInfo.USERPHOTO = obj.photo;
							SharePreferenceUtils.setUserPhoto(MainFragmentActivity.this,
									obj.photo);
							SharePreferenceUtils.setUserName(MainFragmentActivity.this,
									GlobalUserInfo.USERNAME);
							SharePreferenceUtils.setUserMajor(MainFragmentActivity.this,
									obj.major);
							SharePreferenceUtils.setUserSite(MainFragmentActivity.this,
									obj.site);
							SharePreferenceUtils.setUserEdu(MainFragmentActivity.this,
									obj.edu);
							SharePreferenceUtils.setUserGrade(MainFragmentActivity.this,
									obj.grade);
							SharePreferenceUtils.setUserPhoneNumber(MainFragmentActivity.this,
									obj.mobilePhone);
							SharePreferenceUtils.setUserQQ(MainFragmentActivity.this,
									obj.QQ);
							SharePreferenceUtils.setUserEmail(MainFragmentActivity.this,
									obj.email);
						}
					}
				});
	}

	/**
	 * 检测数组中是否存在某个字符串
	 */
	final boolean isExistString(String[] str, String string) {
		boolean result = false;
		if (str != null) {
			for (int i = 0; i < str.length; i++) {
				final String string2 = str[i];
				if (string.equals(string2)) {
					result = true;
				}
			}
		}
		return result;
	}

	private void myFinish() {
		WebServerManager.saveall();
		
		  WebServerManager.stopServer();
		  
		  finish(); 
		  android.os.Process.killProcess(android.os.Process.myPid());
		 
	}

	/**
	 * token检测失败
	 * 
	 * @param message
	 */
	final void reLogDialog(final String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(message);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(MainFragmentActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		builder.setCancelable(false);
		if (!this.isFinishing()) {
			builder.create().show();
		}
	}

	private void requestMessageList() {
		msgEngine = (MsgEngine) BeanFactory.getImpl(MsgEngine.class);
		
		int localDynamicMessages = msgEngine.getLocalDynamicMessages().size();
		tvNewsNum.setVisibility(localDynamicMessages>0?View.VISIBLE:View.GONE);
		msgEngine.getMessages(new SimpleAnalyzeBackBlock() {
			public void OnAnalyzeBackBlock(StateResult result,
					java.util.List obj) {
				super.OnAnalyzeBackBlock(result, obj == null ? null : (List) obj.get(1));
				if (result.getResultCode().equals(
						CommonResult.ResultCode.RESULT_CODE_SUCCESS)) {
					List msgToRead = (List) obj.get(0);

					if (msgToRead.size() > 0) {
						tvNewsNum.setVisibility(View.VISIBLE);
					}
				}
			}
		}, "bulletin");

		msgEngine.getMessages(new SimpleAnalyzeBackBlock() {
			public void OnAnalyzeBackBlock(StateResult result,
					java.util.List obj) {
				super.OnAnalyzeBackBlock(result, obj == null ? null : (List) obj.get(1));
				if (result.getResultCode().equals(
						CommonResult.ResultCode.RESULT_CODE_SUCCESS)) {
					List msgToRead = (List) obj.get(0);

					if (msgToRead.size() > 0) {
						tvNewsNum.setVisibility(View.VISIBLE);
					}
				}
			}
		}, "system");

		msgEngine.getDynamicMessages(new SimpleAnalyzeBackBlock() {
			@Override
			public void OnAnalyzeBackBlock(StateResult result,
					java.util.List obj) {
				super.OnAnalyzeBackBlock(result, obj);
				if (result.getResultCode().equals(
						CommonResult.ResultCode.RESULT_CODE_SUCCESS)) {
					if (obj.size() > 0) {
						tvNewsNum.setVisibility(View.VISIBLE);
					}
				}
			}
		}, "dynamic");

	}

	/**
	 * 安全添加Fragment，已添加时不再重复添加
	 * 
	 * @param fragment
	 */
	private void safeaddFragment(Fragment fragment) {
		if (!fragment.isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, fragment).commitAllowingStateLoss();
		} else {
			WtLog.e(TAG, "illegal operation form usr -_-!");
		}
	}

	/**
	 * 显示提示
	 * 
	 * @param message
	 */
	private void showToast(String message) {
		WtToast.show(this, message);
	}

	/**
	 * 检测路径是否可写
	 */
	final boolean testAPI(String path) {
		File file = new File(path + "/test" + ".a");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write("test".getBytes());
			fos.close();
			file.delete();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 更新消息数量
	 */
	final void updateMessageNum() {
		if (messageDao != null) {
			int NUM = messageDao.getUnReadNum();
			if (NUM > 0) {
				tvNewsNum.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 更新当前是否有更新的消息标识
	 */
	final void updateSet() {
		if (!GloableParameters.isNew) {
			// 显示红点
			tvUpdate.setVisibility(View.VISIBLE);
			tvUpdate.setBackgroundResource(R.drawable.noticenew_12_12);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvUpdate
					.getLayoutParams();
			lp.width = DensityUtil.dip2px(this, 8);
			lp.height = DensityUtil.dip2px(this, 8);
			tvUpdate.setLayoutParams(lp);
		} else {
			// 隐藏红点
			tvUpdate.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 103) {
			if (data.getBooleanExtra("isChange", false)) {
				if (SettingFragment.handler != null)
					SettingFragment.handler.sendEmptyMessage(1);
			} else {// 路径未改变时提示是否重新设置路径
				cannotWriterDialog();
			}
		}
	}

	@SuppressLint("NewApi")
	private void cannotWriterDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIconAttribute(android.R.attr.alertDialogIcon);
		String path = null;
		if (BuildUtils.downSDK4_4()) {
			path = BuildUtils.getExternalDIR();
		} else if (BuildUtils.upSDK4_4()) {
			path = BuildUtils.get4_4ExternalDIR(MainFragmentActivity.this);
		}

		builder.setMessage("系统没有读写权限" + "是否将路径设置为:" + path + "/.JalnorioCommon");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				delHistoryFile();
				progressDialog = new ProgressDialog(MainFragmentActivity.this);
				progressDialog.setTitle("提示");
				progressDialog.setMessage("加载配置文件,请稍等....");
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER
								);
				progressDialog.setCancelable(false);
				progressDialog.show();
				// 如果是旧版本 直接保存到sd卡根目录
				if (Build.VERSION.SDK_INT < 19) {
					String path = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
					// 如果是新设置路径，则不需要设置
					String cache = PreferenceUtils.getPreference(
							PreferenceUtils.settings, PreferenceUtils.cache,
							MainFragmentActivity.this);
					if (cache.equals(path)) {
						// 安装存储位置不发生变化
						_change();
					} else {
						// 安装存储位置
						PreferenceUtils.putPreference(
								PreferenceUtils.settings, PreferenceUtils.cache,
								path, MainFragmentActivity.this);
						cpNginxFile(path);
					}

				} else if (Build.VERSION.SDK_INT >= 19) {
					// 如果是新版本4.4 只获取
					if (!Environment.isExternalStorageRemovable()) {

						LinkedList sdCards = new LinkedList();
						String path = "";
						// 获取当前可用存储路径
						File[] files = getExternalFilesDirs(null);

						for (int i = 0; i < files.length; i++) {
							if (files[i] != null && !"".equals(files[i])) {
								path = files[i].getAbsolutePath();
								String str = path.substring(0,
										path.lastIndexOf("/Android"));
								// 如果该文件夹可写
								if (testAPI(str)) {
									sdCards.add(0, str);
								} else {
									sdCards.add(Math.min(1, sdCards.size()), path);
								}
							}
						}

						if (sdCards != null && sdCards.size() > 1) {
							String sDPath = (String) sdCards.get(1);
							if (sDPath != null && !"".equals(sDPath)) {
								// 如果是新设置路径，则不需要设置
								String cache = PreferenceUtils.getPreference(
										PreferenceUtils.settings,
										PreferenceUtils.cache,
										MainFragmentActivity.this);
								if (cache.equals(sDPath)) {
									_change();
								} else {
									// 安装存储位置
									PreferenceUtils.putPreference(
											PreferenceUtils.settings,
											PreferenceUtils.cache, sDPath,
											MainFragmentActivity.this);
									cpNginxFile(sDPath);

								}
							}
						} else {
							progressDialog.dismiss();
						}
					} else {
						progressDialog.dismiss();
					}
				}
				
				if (SettingFragment.handler != null)
					SettingFragment.handler.sendEmptyMessage(1);

				dialog.dismiss();

			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	int unReadTotal = 0;
	CheckVersion checkVersion;
	UserEngine userEngine;

	/**
	 * 设置动态刷新的界面
	 * */
	public void setDynamicUi(String postDtTime, String localDyTime) {
		if (StringUtils.isBlank(localDyTime) && StringUtils.isNotBlank(postDtTime)) { // 本地无记录且网络有时间时，表示有新动态
			hasNewDy = true;
		} else if (StringUtils.isNotBlank(localDyTime) && StringUtils.isNotBlank(postDtTime)) {
			Date dt = DateUtil.parse(localDyTime, DateUtil.FORMAT_LONG);
			Date dtNet = DateUtil.parse(postDtTime, DateUtil.FORMAT_LONG);
			long a = dt.getTime();
			long b = dtNet.getTime() - a;
			if (b > 0)
				// 如果网络时间大于本地时间 ，则表示有更新
				hasNewDy = true;
			else
				hasNewDy = false;
		} else {
			hasNewDy = false;
		}
		if (isDtNeedGone)
			tvNewDynamic.setVisibility(View.INVISIBLE);
		else {
			if (hasNewDy) {
				tvNewDynamic.setVisibility(View.VISIBLE);
				tvNewDynamic.setBackgroundResource(R.drawable.noticenew_12_12);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvNewDynamic
						.getLayoutParams();
				lp.width = DensityUtil.dip2px(this, 8);
				lp.height = DensityUtil.dip2px(this, 8);
				tvNewDynamic.setLayoutParams(lp);
			} else
				tvNewDynamic.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WtLog.i(TAG, "onDestroy");
		// 界面没了就不再检测令牌、刷新下载
		timer.cancel();
		timer2.cancel();
		run = false;
		if (UnReadMsgReceiver != null) {
			unregisterReceiver(UnReadMsgReceiver);
		}
	}

	boolean isReadNotic = false;// 是否有未读的公告新消息
	boolean isReadSysMsg = false;// 是否有未读的系统新消息
	private MessageBroadcastReceiver UnReadMsgReceiver;

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalParams.mainActivity = this;
		setContentView(R.layout.message_main);

		// 消息未读
		IntentFilter intentFilter = new IntentFilter(GlobalUserInfo.USERSITECODE  + ".newmsgs");
		UnReadMsgReceiver = new MessageBroadcastReceiver();
		registerReceiver(UnReadMsgReceiver, intentFilter);

		GloableParameters.initLogin(this);

		handler = new MyHandler(this);
		//创建MessageDao对象，进行数据库操作
		if (StringUtils.isNotBlank(GlobalUserInfo.USERID)
				&& (messageDao == null || !GlobalUserInfo.USERID.equals(messageDao.getName()))) {
		
			messageDao = new MessageDao(this, GlobalUserInfo.USERID);
			
		}
		//创建DynamicDao对象，进行数据库操作
		if (StringUtils.isNotBlank(GlobalUserInfo.USERID)
				&& (dynamicDao== null || !GlobalUserInfo.USERID.equals(dynamicDao.getName()))) {
		
			dynamicDao = new DynamicDao(this, GlobalUserInfo.USERID);
			
		}
		
		if (dynamicDao != null) {
			localDyTime = dynamicDao.getNewDynamicTime();
		}
		

		ActivityManager.getInstance().addActivity(this);
		type = getIntent().getExtras().getString("type");
		loginID = getIntent().getExtras().getString("id");
		pass = getIntent().getExtras().getString("pass");
		token = getIntent().getExtras().getString("token");
		fromNoti = getIntent().getExtras().getBoolean("fromNoti");
		isDt= getIntent().getExtras().getInt("isDt");
		String msgType = getIntent().getExtras().getString("title");
		WtLog.i(TAG, "fromNoti:" + fromNoti);
		run = true;
		btn[0] = findViewById(R.id.tag0);
		btn[1] = findViewById(R.id.tag1);
		btn[2] = findViewById(R.id.tag2);
		btn[3] = findViewById(R.id.tag3);
		btn[4] = findViewById(R.id.tag4);

		tvNewsNum = (TextView) btn[3]
				.findViewById(R.id.textNewsNum);
		tvUpdate = (TextView) btn[4]
				.findViewById(R.id.textNewsNum);
		
		 tvNewDynamic = (TextView) btn[0].findViewById(R.id.textNewsNum);
		 getDynamicNewTime();
		updateSet();
		
		updateMessageNum();
		if (fromNoti) {
			current = 3;
			GloableParameters.setNotiNull();
			if ("notice".equals(msgType)) {
				Fragment fragment = NoticeListFragment.newInstance(type, null);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.content, fragment)
						.commitAllowingStateLoss();
			} else if ("dynamic".equals(msgType)) {
				Fragment fragment = DynamicFragment.newInstance(type, "动态消息",true);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.content, fragment)
						.commitAllowingStateLoss();
			} else {
				Fragment fragment = SysMsgFragment.newInstance(type, msgType,true);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.content, fragment)
						.commitAllowingStateLoss();
			}
		} else {
			if (isDt==1000) {
			current = 0;
			frag[0] = new FriendDongtaiFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content, frag[0]).commitAllowingStateLoss();
			isDtNeedGone = true;
			}else{
				current = 2;// 当前页码
				WtLog.i(TAG, "进入学习界面");
				frag[2] = new StudyFragment();
				getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, frag[2]).commitAllowingStateLoss();
			}
		}

		for (int i = 0; i < btn.length; i++) {
			btn[i].setOnClickListener(this);
			((TextView) btn[i].findViewById(R.id.text)).setText(title[i]); // 设置文字部分
			if (i == current) {
				btn[i].findViewById(R.id.img).setBackgroundResource(
						id[i][1]); // 设置图片部分
				((TextView) btn[i].findViewById(R.id.text))
						.setTextColor(0xffff0000);

			} else {
				btn[i].findViewById(R.id.img).setBackgroundResource(
						id[i][0]); // 设置图片部分
				((TextView) btn[i].findViewById(R.id.text)).setText(title[i]);
				((TextView) btn[i].findViewById(R.id.text))
						.setTextColor(0xff848484);
			}

		}

		// 检测nginx服务
		util = new NginxUtil(this, handler);

		if (!GlobalParams.ISCHECKINGNGINX) {
			WtLog.w("NginxUtil", "from MainActivity!");
			util.check();
		} else {
			WtLog.d(TAG, "is checking server," + "from MainActivity");
		}

		unchecks = getResources().getStringArray(R.array.uncheck);
		task = new TimerTask() {

			public void run() {
				if (StringUtils.isNotBlank(loginID)) {
					// 跳过不检测的用户
					if (!loginID.equals("1234567890")&& !isExistString(unchecks, loginID)) {

						//验证token
							if (userEngine == null) {
								userEngine = (UserEngine) BeanFactory
										.getImpl(UserEngine.class);
							}
							userEngine.checkToken(loginID, pass, token,
									new SimpleAnalyzeBackBlock<Boolean>() {
										@Override
										public void OnAnalyzeBackBlockSingle(
												StateResult result,
												final Boolean obj) {

											super.OnAnalyzeBackBlockSingle(
													result, obj);
											if (obj == null) {
											} else if (obj) {
												WtLog.d(TAG,
														"check token pass!");

											} else {
												WtLog.d(TAG,
														"check token ng!");
												DialogInterface.OnClickListener listenerYES = new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														CourseDao.getIntence(
																MainFragmentActivity.this).destroy();

														 GloableParameters.setAllNull();
														GlobalUserInfo.logout();
														
															 SharedPreferences share = getSharedPreferences("usrinfo",Context.MODE_PRIVATE);
												           	 SharedPreferences.Editor edit = share.edit();
												           	 edit.putBoolean("isAutoLogin", false);
												           	 edit.commit();

														finish();
														Intent intent = new Intent(
																MainFragmentActivity.this,
																LoginActivity.class);
														startActivity(intent);

													}
												};
												new AlertDialog.Builder(
														MainFragmentActivity.this)
														.setMessage(
																"该账号已在其它地方登录，您需要重新登录才能使用！")
														.setPositiveButton(
																"确定",
																listenerYES)
														.setCancelable(false)
														.show();
											}
										}
									});
						}
					}
			}
		};

		timer.schedule(task, 2000, 60 * 1000);

		if (GloableParameters.myController == null) {

			GloableParameters.myController = new Controller(this);

		}
		timer2.schedule(task2, 60 * 1000, 60 * 1000);

		//获取用户所有签到记录
		getSign();
		//获取用户所有信息
		initUserInfo();
		//获取动态、系统、公告通知的未读消息
		requestMessageList();
	}
	
	

	String[] unchecks;

	String loginID, pass, token;
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JalnorioLog.EndAnalyze(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JalnorioLog.LoadAnalyze(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		boolean fromNoti_Intent = intent.getExtras().getBoolean("fromNoti");
		WtLog.i(TAG, "from:" + fromNoti_Intent);
		fromNoti = fromNoti_Intent;
		String msgType = intent.getExtras().getString("title");
		//消息推送的所有信息均由intent送此处
		String type_ = intent.getExtras().getString("type");
		String loginID_ = intent.getExtras().getString("id");
		String pass_ = intent.getExtras().getString("pass");
		String token_ = intent.getExtras().getString("token");
		if (StringUtils.isBlank(type) && StringUtils.isNotBlank(type_))
			type = type_;
		if (StringUtils.isBlank(loginID) && StringUtils.isNotBlank(loginID_))
			loginID = loginID_;
		if (StringUtils.isBlank(pass) && StringUtils.isNotBlank(pass_))
			pass = pass_;
		if (StringUtils.isBlank(token) && StringUtils.isNotBlank(token_))
			token = token_;
			if (fromNoti_Intent) {
				GloableParameters.setNotiNull();
				if (StringUtils.isNotBlank(msgType)) {
					if (current!= 3 && !"messageList".equals(msgType)) {
						// 先标记为选中状态
						btn[current]
								.findViewById(R.id.img)
								.setBackgroundResource(id[current][0]);
						((TextView) btn[current].findViewById(R.id.text))
								.setTextColor(0xff848484);
						// 高亮效果
						btn[3].findViewById(R.id.img).setBackgroundResource(
								id[3][1]);
						((TextView) btn[3].findViewById(R.id.text))
								.setTextColor(0xffff0000);
						current = 3;
					}

					if ("notice".equals(msgType)) {
						if (MessageListFragment.handler != null)
							MessageListFragment.handler
									.sendEmptyMessage(14);
						else
							getSupportFragmentManager()
									.beginTransaction()
									.replace(
											R.id.content,
											NoticeListFragment.newInstance(type,
													true)).commitAllowingStateLoss();
					} else if ("messageList".equals(msgType)) {
						changeTag(3);
					} else if ("dynamic".equals(msgType)) {
						getSupportFragmentManager()
								.beginTransaction()
								.replace(
										R.id.content,
										DynamicFragment.newInstance(type, "动态消息",
												true)).commitAllowingStateLoss();
					} else {
						getSupportFragmentManager()
								.beginTransaction()
								.replace(
										R.id.content,
										SysMsgFragment.newInstance(type, msgType,
												true)).commitAllowingStateLoss();
					}

				}
			}
	}

	private static class MyReceiver extends BroadcastReceiver {
		private final MainFragmentActivity activity;
		private int unReadNum;

		private MyReceiver(MainFragmentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getExtras() != null) {

				boolean isAdd = intent.getExtras().getBoolean("add");
				if (isAdd) {
					unReadNum = ++unReadNum;
					if (SysMsgFragment.handler != null) {
						SysMsgFragment.handler
								.sendEmptyMessage(7);
					}
					Toast.makeText(activity.getApplicationContext(),
							"收到一条新消息", 0).show();
				} else {
					unReadNum = intent.getExtras().getInt("unReadNum");
				}

			} else {

				if (unReadNum != 0) {
					unReadNum = unReadNum - 1;
				}

			}
			if (unReadNum == 0) {
				activity.tvNewsNum.setVisibility(View.GONE);
			} else {
				activity.tvNewsNum.setVisibility(View.VISIBLE);
			}
		}
	}
}
