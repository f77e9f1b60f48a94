/*
 * Sets up process-wide services at app start and holds objects shared across the app. onCreate
 * creates one thread-safe HTTP client, reads the allow3G setting, registers a connectivity
 * receiver, and loads emoji text and uploads any pending app log on background threads. It then
 * starts push, InitService, the image loader and the crash handler. The log in private storage is
 * posted as @@-separated JSON entries and deleted once the send returns a result or throws. After
 * initTimer supplies a user, a timer uploads study-time files every five minutes while a network
 * is connected, and later connectivity broadcasts on mobile data raise a system dialog that can
 * stop all download tasks.
 */
package org.teldanix.application;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jalnorio.WebServerManager;
import com.jalnorio.cupzx.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;
import org.teldanix.constant.GlobalParams;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import org.teldanix.play.ImsAdapter;
import org.teldanix.play.ImsReader;
import org.teldanix.service.InitService;
import org.teldanix.ui.activity.CrashHandler;
import org.teldanix.ui.activity.module.cloud.engine.NetFile;
import org.teldanix.ui.view.emoji.FaceConversionUtil;
import org.teldanix.utils.Course;
import org.teldanix.utils.DeviceUuidFactory;
import org.teldanix.utils.NetUtils;
import org.teldanix.utils.SendData;
import org.teldanix.utils.SendStudyTime;

public class CrashApplication extends Application {

	private static final String TAG = "CrashApplication";

	private HttpClient httpClient;
	private ImsReader ims;
	private Course course;
	private ImsAdapter imsAdapter;

	/**
	 * Whether mobile-data use is allowed; the true default is replaced in onCreate by the stored
	 * allowPush preference, which reads as false when it was never saved.
	 */
	public static boolean allow3G = true;

	// 自动http发送学习时间相关类
	SendStudyTime sendTime;
	/**
	 * Runs on the Timer thread started by initTimer, which creates sendTime before scheduling this
	 * task; each run uploads pending study-time files only if checkNetwork finds a connected
	 * network, otherwise it waits for the next period.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (checkNetwork()) {
				sendTime.sendFiles();
			}
		}
	};;

	/**
	 * Endpoint that sendLog posts the app log entries to.
	 */
	public static String LOGURL = "http://log.example/2.was";
	/**
	 * Name of the app-private log file opened by sendLog; onCreate and delLog build the same path
	 * by hand, so all three must stay in step.
	 */
	private static final String fileName = "appLog.txt";

	public static String path;
	// 图片加载
	public static NetFile util;
	/**
	 * Display options built in initImageLoader and exposed for callers to pass to ImageLoader; the
	 * loader's own default is the simple option set instead.
	 */
	public static DisplayImageOptions option;
	/**
	 * Loader configuration installed into the ImageLoader singleton during init.
	 */
	public static ImageLoaderConfiguration config;
	// 网络状态变化的广播类
	private BroadcastReceiver netChangeReceiver = null;
	/**
	 * False until the connectivity receiver gets its first broadcast; that first one only sets
	 * this flag, so only later changes can raise the mobile-data dialog.
	 */
	boolean isRegister = false;

	/**
	 * Returns true as soon as any network reports CONNECTED; if the system service or the lookup
	 * throws, the error is logged and false is returned.
	 */
	final boolean checkNetwork() {

		boolean haveNetwork = false;
		try {
			ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] infos = con.getAllNetworkInfo();
			for (int i = 0; i < infos.length; i++) {
				if (infos[i].getState() == NetworkInfo.State.CONNECTED) {

					haveNetwork = true;
					break;
				}
			}
		} catch (Exception e) {
			Log.e("tag", e.toString());
		}
		return haveNetwork;
	}

	/**
	 * Builds the one HttpClient shared through getHttpClient: HTTP/1.1 with expect-continue,
	 * 20-second connect and read timeouts, 8 KB socket buffers, plain HTTP on port 80 and TLS on
	 * 443.
	 */
	private HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params,
				HTTP.DEFAULT_CONTENT_CHARSET);
		HttpProtocolParams.setUseExpectContinue(params, true);

		HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);

		HttpConnectionParams.setSocketBufferSize(params, 8192);

		// Create and initialize scheme registry
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// Create an HttpClient with the ThreadSafeClientConnManager.
		// This connection manager must be used if more than one thread will
		// be using the HttpClient.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);

		return new DefaultHttpClient(cm, params);
	}

	/**
	 * Returns the Wi-Fi MAC address reported for the current connection, or an empty string when
	 * none is reported, so the value passed to SendStudyTime is not null.
	 */
	private String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String str = info.getMacAddress();
		if (null == str) {
			str = "";
		}
		return str;
	}

	/**
	 * Runs at the end of onCreate: push is set up first, InitService is started, the image loader
	 * is installed, the crash handler is registered, and only then is this instance published in
	 * GlobalParams.
	 */
	private void init() {
		JPushInterface.setDebugMode(true); 
		JPushInterface.init(this);
		initServer();// 初始化server
		initImageLoader();// 初始化图片加载公共类
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		GlobalParams.application = this;
	}

	private void initImageLoader() {
		// One default drawable serves for empty URIs, loading and failure; images are sampled down
		// by powers of two, start loading after a 1000 ms delay and are cached in memory and on
		// disk, with callbacks posted through a Handler made on the calling thread.
		option = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_default_195_130)
				.showImageOnLoading(R.drawable.image_default_195_130)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.image_default_195_130)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer())
				.resetViewBeforeLoading(false).considerExifParams(false)
				.delayBeforeLoading(1000).cacheInMemory(true).cacheOnDisk(true)
				.handler(new Handler()).build();
		// Three download threads just below normal priority take tasks first-in first-out; only
		// one size of each image is kept in memory, the disk cache holds up to 60 files named by
		// hash code, and debug logging is on.
		config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileCount(60)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(
						new BaseImageDownloader(getApplicationContext()))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	private void initServer() {
		startService(new Intent(this, InitService.class));
	}

	/**
	 * Reads the stream to its end in 1 KB chunks and decodes the bytes with the platform default
	 * charset; if reading throws, the error is printed and an empty string is returned.
	 */
	private String is2Str(InputStream is) {
		String result = null;
		try {

			result = new String();
			// 创建一个Buffer字符串
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 每次读取的字符串长度，如果为-1，代表全部读取完毕
			int len = 0;
			// 使用一个字节数组作为缓冲
			byte[] buffer = new byte[1024];
			// 使用一个循环，如果读取完毕，则len的值为-1
			while ((len = is.read(buffer)) > 0) {
				// 在Buffer中写入数据
				baos.write(buffer, 0, len);
			}
			// 将流转成字符串
			result = baos.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void regToWx() {
	}
	/**
	 * Registers the connectivity receiver for CONNECTIVITY_CHANGE broadcasts, passing this
	 * application as both its owner and its context.
	 */
	private void regiest() {
		netChangeReceiver = new NetChangeBroadcastReceiver(this, this);
		IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netChangeReceiver, intentFilter);
	}
	/**
	 * Posts the log file's entries to LOGURL, then deletes the file when SendData returns a
	 * non-null result or any step throws; a null result leaves the file for the next start.
	 * onCreate calls this on a background thread.
	 */
	final void sendLog(Context context) {
		try {
			List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
			FileInputStream fi = context.openFileInput(fileName);
			String infos = is2Str(fi);
			// Entries are separated by @@ and the text before the first separator is skipped; for
			// example x@@{"a":1}@@{"b":2} yields two info pairs, while an empty file yields no
			// pairs but is still sent.
			String[] info = infos.split("@@");
			BasicNameValuePair nv;
			for (int i = 0; i < info.length; i++) {
				try {
					if (info.length < 1) {
						break;
					} else if (i == 0) {
						continue;
					} else {
						// Each entry must parse as a JSON object; one that does not is printed and
						// left out while the rest are still sent, and the posted value is the
						// reserialized JSON, so its spacing may differ from the file.
						JSONObject js = new JSONObject(info[i]);
						nv = new BasicNameValuePair("info", js.toString());
					}
					postData.add(nv);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String is;
			is = SendData.sendData(LOGURL, postData, context, true);
			if (is != null) {
				delLog();

			}
		} catch (Exception e) {
			e.printStackTrace();
			delLog();
		}

	}

	private void sendMail() {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/ws/crash/";
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			File[] listFiles = file.listFiles();
			for (File file2 : listFiles) {
				try {
					FileInputStream fis = new FileInputStream(file2);
					byte[] bytes = new byte[(int) file2.length()];
					fis.read(bytes);
					fis.close();
					file2.delete();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Created once on first use and then reused, so repeated mobile-network broadcasts show the
	 * same dialog instead of stacking new ones.
	 */
	private AlertDialog alertDialog;
	
	/**
	 * Shows the mobile-data prompt unless it is already visible; the context given on the first
	 * call is kept by the buttons and used for every later toast.
	 */
	final void showGlobalDialog(final Context context) {
		if(alertDialog == null){
			// Not cancelable, so the dialog closes only through one of its two buttons.
			alertDialog = new AlertDialog.Builder(context).setTitle("学历在线")
					.setCancelable(false).
					setMessage(" 你已经切换到2G/3G/4G,是否暂停下载管理中的任务!")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int which) {
							Toast.makeText(context, "已暂停", Toast.LENGTH_LONG).show();
							dialog.dismiss();
							// The confirm button stops all download tasks off the UI thread,
							// calling WebServerManager.stopall five times 100 ms apart, about half
							// a second in all.
							new Thread(new Runnable() {

								@Override
								public void run() {
									int a = 5;
									while (a > 0) {
										a--;
										WebServerManager.stopall();

										SystemClock.sleep(100);
									}
								}
							}).start();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			// A system alert window type lets the dialog appear from the application context
			// without an activity, which needs the overlay permission on the device.
			alertDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		if(!alertDialog.isShowing()){
			alertDialog.show();
		}
	}
	
	/**
	 * 解除注册
	 */
	private void unresiest() {
		if(netChangeReceiver != null){
			unregisterReceiver(netChangeReceiver);
		}
	}

	/**
	 * 删除log文件
	 */
	public void delLog() {
		// Builds the same files-directory path that onCreate checks and openFileInput reads, so
		// this removes the log sendLog uploads; a missing file is ignored.
		File file = new File(getApplicationContext().getFilesDir()
				.getAbsolutePath() + "/appLog.txt");

		if (file.exists()) {
			file.delete();
		}

	}

	/**
	 * Static nested class that holds the application explicitly, so it reads isRegister and calls
	 * showGlobalDialog on that instance.
	 */
	static class NetChangeBroadcastReceiver extends BroadcastReceiver {

		final CrashApplication application;
		Context ctx;

		public NetChangeBroadcastReceiver(CrashApplication application, Context context) {
			this.application = application;
			this.ctx = context;
		}

		@Override
		public void onReceive(final Context context, Intent intent) {
			// The first broadcast received only sets the flag; each later one shows the dialog
			// when NetUtils reports a mobile connection, and otherwise just logs.
			if(!application.isRegister){
				application.isRegister = true;
			}else{
				boolean isMobileConnected = NetUtils.isMobileConnected(context);
				if(isMobileConnected){
					// The application context is passed rather than an activity, which is why the
					// dialog uses the system alert window type.
					application.showGlobalDialog(application.getApplicationContext());
				}else{
					Log.d("!@#", "判断网络类型不是移动网络:"+application.isRegister);
				}
			}
		}
	}
	
	
	
	/**
	 * The course, IMS reader and adapter are plain app-wide slots with no synchronization; each
	 * holds whatever its setter last stored and is null until set.
	 */
	public Course getCourse() {
		return course;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public ImsReader getIms() {
		return ims;
	}

	public ImsAdapter getImsAdapter() {
		return imsAdapter;
	}

	/**
	 * Builds the study-time uploader and starts its timer only while sendTime is null; once set,
	 * later calls change nothing, even with another user. Any failure is logged, and if it happens
	 * before sendTime is assigned, a later call tries again.
	 */
	public void initTimer(String usr) {
		try {
			if (sendTime == null) {

				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/fzxx/";
				String model = "android";
				// Uses the value of the first Build field, in reflection order, whose name
				// contains "device", such as DEVICE, falling back to "android" when its text is
				// empty; fields that can't be read are logged and skipped.
				for (Field f : Build.class.getDeclaredFields()) {
					try {
						f.setAccessible(true);
						if (f.getName().toLowerCase(Locale.US).contains("device")) {
							String value = f.get(null).toString();
							if (value == null || value.length() <= 0) {
								value = "android";
							}
							model = value;
							break;

						}
					} catch (Exception e) {
						Log.e("tag", e.toString());
					}
				}
				DeviceUuidFactory dev = new DeviceUuidFactory(this);
				PackageInfo pInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				String versionString = pInfo.versionName;
				sendTime = new SendStudyTime(
						path,
						model,
						getLocalMacAddress(),
						dev.getDeviceUuid().toString(),
						"android_" + android.os.Build.VERSION.SDK_INT,
						versionString,
						"UbiquitousLearningCenter",
						"android_phone",
						0,
						"http://www.studytime.example/myPlugins/onlineStudyTime_terminal.action",
						getApplicationContext());
				sendTime.setUsr(usr);
				sendTime.setSite("通用学历");
				// First run after 10 seconds, then every 300,000 ms, which is five minutes; a
				// TimerTask can be scheduled only once, and the sendTime null check keeps this
				// from running twice.
				new Timer().schedule(task, 10000, 300000);
			}
		} catch (Exception e) {
			String str = e.toString();
			Log.e("tag", "start app error, " + str);
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		httpClient = createHttpClient();
		allow3G = getSharedPreferences("allowPush", 0).getBoolean("allow3G", false);
		// The receiver is registered before init, so connectivity broadcasts can arrive while the
		// rest of startup runs.
		regiest();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Emoji text is loaded on its own thread so startup does not wait for it.
				FaceConversionUtil.getInstace().getFileText(
						getApplicationContext());

			}
		}).start();
		String path = getApplicationContext().getFilesDir().getAbsolutePath();
		File file = new File(path + "/appLog.txt");
		// An existing log is uploaded in the background; otherwise an empty log is created, so the
		// next start finds a file and sends it. A failed create is only printed.
		if (file.exists()) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					sendLog(getApplicationContext());

				}
			}).start();

		} else {

			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// init runs last, after the log upload thread has started, so GlobalParams.application is
		// set only at the end of startup.
		init();// 初始化推送、服务、图片加载等
	}

	/**
	 * Forwards a file size to the study-time uploader; until initTimer has created it, this does
	 * nothing.
	 */
	public void recordFile(int filesize) {
		if (sendTime != null) {
			sendTime.recordFile(filesize);
		}
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	public void setIms(ImsReader ims) {
		this.ims = ims;
	}

	public void setImsAdapter(ImsAdapter imsAdapter) {
		this.imsAdapter = imsAdapter;
	}
}
