/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it gathers
 * package, device and stack trace text, writes the text to a timestamped file under external
 * storage, mails it from a background thread, then ends the process. init must be called first,
 * because the Context it stores is used by every step of handleException. uncaughtException drives
 * the sequence: handleException, a two-second pause, then killProcess. courseName, set through
 * setCouseName, is included in each report.
 */
package org.teldanix.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;

import org.teldanix.utils.SendMailUtil;

/*
 * Android程序的异常捕获类，当Crash时就捕获并保存log到本地。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CrashHandler";
	/**
	 * Set to true as soon as a crash reaches uncaughtException, and public so other code can read
	 * it.
	 */
	public static boolean EXIT = false;

	private static final String CRASH_REPORTER_EXTENSION = ".txt";
	/**
	 * Empty until setCouseName receives a non-null name. It is written into each report.
	 */
	private String courseName = "";
	/**
	 * 单例模式static
	 */
	private static CrashHandler INSTANCE;
	/**
	 * 系统默认的错误处理
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	/**
	 * 程序的context对象
	 */
	private Context mContext;

	/** 保存软件的包名和版本信息 */
	private String VERSION_NAME;
	private String NAME;
	private String VERSION_CODE;

	/**
	 * Private, so getInstance is the only way to obtain the handler.
	 */
	private CrashHandler() {
	}

	/** 获取错误详细信息 */
	private void collectCrashDeviceInfo(Context context)
			throws PackageManager.NameNotFoundException {
		// 获取软件版本名，版本号
		PackageManager pm = context.getPackageManager();
		// A NameNotFoundException propagates to handleException's outer catch, which then skips
		// both the file and the mail.
		PackageInfo pi = pm
				.getPackageInfo(context.getPackageName(),
						PackageManager.GET_ACTIVITIES);
		if (pi != null) {
			NAME = pi.packageName == null ? "not set" : pi.packageName;
			VERSION_NAME = pi.versionName == null ? "not set" : pi.versionName;
			// versionCode is an int and is turned into text here. If pi were null, these fields
			// would keep their earlier values, or null.
			VERSION_CODE = "" + pi.versionCode;
		}
	}

	/** 获取已保存的错误报告文件名 */
	private String[] getCrashReportFiles(Context ctx) {
		// Lists names in the app's internal files directory that end in .txt. File.list returns
		// null when the directory cannot be read, and the caller checks for that.
		File filesDir = ctx.getFilesDir();
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(CRASH_REPORTER_EXTENSION);
			}
		};
		return filesDir.list(filter);
	}

	/**
	 * 获取CrashHandler单例 单例模式
	 */
	public static CrashHandler getInstance() {
		// Created lazily on the first call. Later calls return the same object.
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();
			return INSTANCE;
		} else {
			return INSTANCE;
		}
	}

	/**
	 * 保存错误信息到文件中发送邮件
	 * 
	 * @param ex
	 */
	private boolean handleException(Throwable ex) {
		// A null throwable counts as handled. This method always returns true, so
		// uncaughtException always takes its sleeping branch.
		if (ex == null)
			return true;
		try {
			collectCrashDeviceInfo(mContext);
			final String result = saveCrashInfoToFile(ex);
			final StringBuffer buffer = new StringBuffer();
			// The report header is one value per line, in this order: package name, SDK level,
			// version name, version code, student id, course name.
			buffer.append(NAME + "\n" + android.os.Build.VERSION.SDK_INT + "\n"
					+ VERSION_NAME + "\n" + VERSION_CODE + "\n"
					+ GloableParameters.login.studentId + "\n" + courseName
					+ "\n");

			// 添加手机号码
			try {
				// Reading the line number can throw when the app lacks the phone permission. In
				// that case the report is written without the number.
				TelephonyManager tm = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				String mobilePhone = tm.getLine1Number();
				buffer.append("mobilePhone: " + mobilePhone + "\n");
			} catch (Exception e) {
				Log.e("tag", "get mobilePhone number error " + e.toString());
			}

			// 获取所有的设备相关信息
			Field[] fields = Build.class.getDeclaredFields();
			// Each static field of Build is written as its lower-case name, a tab, then its value.
			// A field whose value is null or unreadable throws inside the loop and is skipped, so
			// one bad field does not drop the rest.
			for (Field field : fields) {
				try {
					field.setAccessible(true);
					buffer.append(field.getName().toLowerCase(Locale.US)
							+ ":\t" + field.get(null).toString());
					buffer.append("\n");
				} catch (Exception e) {
					Log.e("tag", e.toString());
				}
			}
			buffer.append(result);

			// 在sd上写文件日志
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/fzxxlog";
			File dirf = new File(path);
			dirf.mkdirs();
			// mkdirs can fail, for example when external storage is missing. This check then skips
			// writing the file, and the mail below is still sent.
			if (dirf.exists() && dirf.isDirectory()) {
				// The file name is "crash" plus the current time in milliseconds, so crashes in
				// different milliseconds get different files.
				File file = new File(path + "/crash"
						+ System.currentTimeMillis() + ".txt");
				FileWriter writer;
				try {
					writer = new FileWriter(file);
					writer.write(buffer.toString());
					writer.flush();
					writer.close();
				} catch (Exception e) {
				}
			}

			// The mail is sent on its own thread. The two-second sleep in uncaughtException gives
			// this thread time to run before the process is killed.
			new Thread() {
				public void run() {
					try {
						SendMailUtil.sendEmailInner(buffer.toString());
					} catch (Exception e) {
						// 无论如何必须确保没有异常抛出
						// 不让主线程死掉
						e.printStackTrace();
					}
				}
			}.start();
		} catch (Exception e) {
			Log.e("tag", e.toString());
		}

		return true;

	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		mContext = context;
		// Keeps the previous default handler, then makes this object the handler for every thread
		// that has no handler of its own.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	private void postReport(File file) {
	}

	/**
	 * 获取异常的堆栈信息
	 * 
	 * @param ex
	 */
	private String saveCrashInfoToFile(Throwable ex) {
		// Only builds the text and writes no file. It prints ex's trace, then walks the cause
		// chain and prints each cause in turn. The trace is also printed to standard error.
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		ex.printStackTrace();
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}

		String result = info.toString();
		printWriter.close();

		return result;
	}

	/**
	 * 逐个提交已经保存的log
	 * 
	 * @param ctx
	 */
	private void sendCrashReportsToServer(Context ctx) {
		String[] crFiles = getCrashReportFiles(ctx);
		if (crFiles != null && crFiles.length > 0) {
			// TreeSet orders the names as strings, so reports are passed to postReport in that
			// order.
			TreeSet sortedFiles = new TreeSet();
			sortedFiles.addAll(Arrays.asList(crFiles));
			for (Iterator it = sortedFiles.iterator(); it.hasNext();) {
				String fileName = (String) it.next();
				File cr = new File(ctx.getFilesDir(), fileName);
				postReport(cr);
			}
		}
	}

	public void sendPreviousReportsToServer() {
		sendCrashReportsToServer(mContext);
	}

	/**
	 * A null name is ignored, and the previous value is kept.
	 */
	public void setCouseName(String courseName) {
		if (courseName != null) {
			this.courseName = courseName;
		}
	}

	/**
	 * 回调函数，有异常发出后执行
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Set before anything else, so code reading EXIT sees the crash even if the later steps
		// fail.
		EXIT = true;
		Log.e("tag", "异常信息" + ex.toString());

		Log.e("tag", "set exit true");
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			Log.e("tag", "default crash");
		} else {
			Log.e("tag", "start crash sleep");
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Log.e("tag", "Error : " + e.toString());
			}
			Log.e("tag", "finish crash sleep");
		}
		// 退出程序
		Log.e("tag", "set exit, kill myself");
		// Ends the process once the report attempt and the pause are over.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
		// 方法2，然后关闭进程
		ActivityManager am = (ActivityManager) this.mContext
				.getSystemService(this.mContext.ACTIVITY_SERVICE);
		am.killBackgroundProcesses("cn.com.jalnorio.mooc");
	}
}
