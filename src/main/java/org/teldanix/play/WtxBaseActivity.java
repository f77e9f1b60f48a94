/*
 * Plays a course video through the native JNIClass player while the matching wtx file downloads,
 * and keeps a chapter list and the saved position in step with playback. On first resume a
 * progress dialog is shown and init runs once: it starts DownloadWtx and schedules task2 every two
 * seconds. It also starts background threads that parse media.xml into list (getList) and fetch
 * the file trailer with HTTP range requests (initFileEnd). Playback begins only after init has
 * run, because startVideo returns while cancel is true. Background work reports to the UI by
 * posting numbered messages to handler. The back key saves the position to per-course
 * SharedPreferences and records study and stay time.
 */
package org.teldanix.play;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.cupzx.R;
import com.jalnorio.wtxplayer.JNIClass;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teldanix.application.CrashApplication;
import org.teldanix.play.adapter.LevelListAdapter;
import org.teldanix.play.item.DownloadWtx;
import org.teldanix.play.item.ListItem;
import org.teldanix.play.item.WtxSAXHandler;
import org.teldanix.play.view.CYRotateView;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.utils.Course;
import org.teldanix.utils.WtLog;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class WtxBaseActivity extends BaseActivity {
	Course course;
	protected LevelListAdapter adapter;
	protected byte[] picbuff;
	/**
	 * Current play position in milliseconds; written by the one-second task, by jump's seek thread
	 * and by startVideo's resume logic, and read by sync and task2.
	 */
	int current;
	private DownloadWtx down;
	private boolean isNode;

	protected TextView currentTv, titleTv;
	protected SeekBar seekbar;
	protected Button startBtn, pauseBtn;
	protected ImageView image;
	protected byte[] fileEndData;
	protected byte[] fileEndObj;
	private boolean isFirst = true;
	/**
	 * paused is 1 while paused or not started and 0 while playing, and is passed to
	 * JNIClass.pause; currentlist is the flat list index of the chapter being played, or -1 after
	 * a search rebuilds the tree.
	 */
	protected int fileSize, paused = 1, currentlist;
	boolean ignore = false;
	/**
	 * flag stays true until the first startVideo; while true, task3 posts nothing and init's list
	 * thread parses media.xml. isChanging is true during a chapter seek and makes the position
	 * task and sync skip their work.
	 */
	protected boolean flag = true, downloadOver = false, isChanging = false,
			downloadOK = false;
	private boolean started = false;

	protected CYRotateView rotate;

	protected ExpandableListView lv;

	private SharedPreferences sp;

	/**
	 * Flat ListItem entries from media.xml in file order; jump, sync and listItemClick all index
	 * into this list.
	 */
	protected List list = new ArrayList();
	/* 停留时间 */
	private long stayTime = 0;

	/* 手机存储路径 */
	protected String path = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	/* 显示的内容 */
	protected List group = new ArrayList();
	/**
	 * group holds the header items and child holds one LinkedList per header, index-aligned, for
	 * the ExpandableListView adapter.
	 */
	protected List child = new ArrayList();

	protected org.teldanix.play.view.CustomVideoView vv;
	/* 定时器 */
	Timer timer = new Timer();
	/* 定时器是否已取消 */

	boolean cancel = true;

	long startTime;/* 记录播放时间 */
	/* 水印昵称 */
	protected String nick;

	String torName;

	ProgressDialog m_pDialog;

	/* 记录上，下标签点击的是第几个position */
	private int position;
	/*
	 * current表示当前播放到多少毫秒，startTime和recordTime组成当前视频播放累计时间，recordTime是单独的某一个小节的播放时间
	 */
	private long recordTime;
	protected String videoPath;

	private String wtxPath, mediaPath;
	private String settingPath;

	/**
	 * Resume point in seconds, from the chapter's location extra in onCreate or from the list item
	 * whose image matches clecture.sid in getList.
	 */
	private int mark;

	private float displayDensity;

	/**
	 * Shows a one-button alert; confirming stops the timer if it is still running, stops the
	 * native player and closes the activity.
	 */
	protected void ExitDialog(String str) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(str);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

		alertDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (!cancel) {
							timer.cancel();
							cancel = true;
						}
						JNIClass.setLoadOver();
						JNIClass.stop();
						finish();
					}
				});

		alertDialog.create().show();
	}

	/**
	 * 关键字查询
	 * 
	 * @param keyword
	 */
	final void doSearch(String keyword) {
		// Rebuilds group and child from list: an empty keyword restores the full tree, otherwise
		// case-insensitive substring matches go into one synthetic group whose time is -1.
		if (adapter == null)
			return;
		group.clear();
		child.clear();
		if (keyword.isEmpty()) {
			getLevelList();
		} else {
			List item = new LinkedList();
			for (int i = 0; i < list.size(); i++) {
				if (((ListItem) list.get(i)).getTitle()
						.toLowerCase(Locale.US).contains(keyword.toLowerCase(Locale.US)))
					item.add(list.get(i));
			}
			child.add(item);
			ListItem parent = new ListItem();
			parent.title = "搜索结果";
			parent.time = -1;
			group.add(parent);
		}
		currentlist = -1;
		adapter.notifyDataSetChanged();
		// Hides the keyboard only when the keyword grew or was cleared; for example, typing "ab"
		// after "a" hides it, while deleting back to "a" does not. Failures such as no focused
		// view are ignored.
		if (keyword.length() > currentLen || keyword.length() == 0) {
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {// 如果开启
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} catch (Exception e) {
			}
		}
		currentLen = keyword.length();
	}

	private int currentLen = 0;

	/**
	 * Runs every second after the first start. If the video position passes the native play time,
	 * it is mirrored back: duration 10000 with position 12000 gives 8000. Any positive result
	 * replaces current before message 3 is posted.
	 */
	private TimerTask task = new TimerTask() {
		public void run() {
			if (paused != 1 && !isChanging) {

				try {
					current = vv.getCurrentPosition();
					int duration = JNIClass.getPlayTime();
					if (current > duration)
						duration = duration * 2 - current;
					if (duration > 0)
						current = duration;
					handler.sendEmptyMessage(3);
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Runs every two seconds after a one-second delay and compares the native download size with
	 * fileSize. Once fileSize is known and reached, it marks the download over, dismisses the
	 * loading dialog, pins the native size and cancels itself.
	 */
	protected TimerTask task2 = new TimerTask() {

		@Override
		public void run() {
			try {
				int downloadSize = JNIClass.getDownloadSize();
				int duration = JNIClass.getPlayTime();
				handler.sendEmptyMessage(9);
				if (fileSize > 0 && (downloadSize >= fileSize)) {
					downloadOver = true;
					handler.sendEmptyMessage(11);
					m_pDialog.dismiss();
					if (List.class.isAssignableFrom(lv.getAdapter().getClass()))
						handler.sendEmptyMessage(6);
					JNIClass.setDownloadSize(fileSize);
					task2.cancel();
					task2 = null;
				} else {
					if (!isChanging) {
						// percent is the play time against the native time and max is the download
						// against the file size, both 0 to 100; dividing by at least 1 avoids a
						// zero divisor while fileSize or duration is still 0.
						int percent = (int) (100 * current / (Math.max(
								duration, 1.0f)));
						int max = (int) (100 * downloadSize / (Math.max(
								fileSize, 1.0f)));
						// A zero download size, or one equal to the play time, is logged once as
						// an error and reported with message 13.
						if (downloadSize == 0 || (duration == downloadSize)) {
							recorder.appendOnceError(new Throwable(
									String.format(
											"downloadSize is %d, duration is %d",
											downloadSize, duration)));
							handler.sendEmptyMessage(13);
						} else if (downloadSize > 0) {
							handler.sendEmptyMessage(8);
							if (downloadSize >= duration)
								handler.sendEmptyMessage(4);
							// Tolerance is 1% of the play time plus 38; with a play time of 10000
							// the two values must be within 138 before messages 2 or 6 are
							// considered.
							if ((Math.abs(duration - downloadSize) < duration
									* 0.01 + 38)) {
								Log.i("tag", "percent is " + percent
										+ ",max is " + max);
								if (max >= 99 && percent == max) {
									if (handler != null)
										handler.sendEmptyMessage(2);
								}
								if (lv.getAdapter() == null)
									if (handler != null)
										handler.sendEmptyMessage(6);
							}
						}
					} else {
						// During a seek, a finished download stops the whole Timer, so the
						// position task and task3 stop too.
						if (fileSize == downloadSize && !cancel) {
							timer.cancel();
							cancel = true;
							handler.sendEmptyMessage(11);
						}
					}
				}
			} catch (Exception e) {
				Log.e("tag", e.toString());
			}

		}
	};

	/**
	 * Scheduled only when the watermark is enabled, after one second and then every 30 seconds,
	 * posting message 16.
	 */
	private TimerTask task3 = new TimerTask() {

		@Override
		public void run() {
			if (flag)
				return;
			handler.sendEmptyMessage(16);
		}
	};

	protected TextWatcher watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(final Editable s) {

			doSearch(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	/**
	 * Shifts all levels so the first item is level 0 and clamps negative levels to 0. Each level-0
	 * item opens a new group and deeper items join the latest one. For example, levels 2,3,3,2,3
	 * give groups at items 0 and 3 with children [1,2] and [4]. It appends without clearing group
	 * and child.
	 */
	private void getLevelList() {
		if (list.isEmpty())
			return;

		int offset = 0 - ((ListItem) list.get(0)).level;
		List current = null;
		for (int i = 0; i < list.size(); i++) {
			ListItem item = (ListItem) list.get(i);
			int level = item.level + offset;

			if (TextUtils.isEmpty(item.title.trim()))
				item.title = "没有合适结果";
			if (level < 0)
				level = 0;
			if (level == 0) {
				group.add(item);
				current = new LinkedList();
				child.add(current);
			} else if (current != null)
				current.add(item);
		}
	}

	/**
	 * 列表点击事件
	 * 
	 * @param groupIndex
	 * @param childIndex
	 * @param p
	 */
	protected void listItemClick(int groupIndex, int childIndex, int p) {
		if (!started)
			return;
		/* 获取子列表的位置 */
		position = 0;
		// Converts a tree click to a flat list index. Each earlier group adds its header plus its
		// children, then this group's header and childIndex are added. With child sizes [2,3],
		// group 1 child 0 gives 2+1+1+0=4. The mapping matches the tree from getLevelList.
		for (int i = 0; i < groupIndex; i++) {
			position += ((LinkedList) child.get(i)).size();
		}
		/* 算上点击的位置的位置 */
		position += groupIndex + 1;
		/* 获取点击的跳转值 */
		position += childIndex;
		jump(position);
	}

	private void getScale(Context c) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		displayDensity = dm.density;
	}

	/**
	 * 跳转播放
	 * 
	 * @param position
	 */
	protected void jump(final int position) {
		if (!started)
			return;
		// Switching chapters drops the request if a seek is already running; re-selecting the
		// current chapter seeks without pausing or setting isChanging.
		if (position != currentlist) {
			if (isChanging)
				return;
			isChanging = true;
			vv.pause();

		}
		new Thread() {
			public void run() {
				Looper.prepare();
				// The item time is truncated to whole seconds and converted to milliseconds, so 75
				// becomes 75000. Message 5 carries that value in arg1 before isChanging is
				// cleared.
				int seek = (int) ((ListItem) list.get(position)).time * 1000;
				current = seek;
				JNIClass.seek(seek);
				Message msg = new Message();
				msg.what = 5;
				msg.arg1 = seek;
				if (handler != null) {
					handler.sendMessage(msg);
				}
				isChanging = false;
			};
		}.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with request and result code 0 toggles playback through the pause button.
		if (requestCode == 0 && resultCode == 0) {
			pauseBtn.performClick();
		}
	}

	/**
	 * Reads the selected lecture and chapter from ImsAdapter and the launch extras, then derives
	 * every remote path from the path extra.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getScale(this);
		lecture = ImsAdapter.parent;
		clecture = ImsAdapter.child;
		isSingle = getIntent().getBooleanExtra("single", false);
		String location = "";
		if (isSingle)
			location = clecture.location;
		// A non-numeric location leaves mark at 0.
		if (!location.equals("")) {
			try {
				mark = Integer.parseInt(location);
			} catch (Exception e) {
			}
		}
		Bundle b = getIntent().getExtras();
		String path = b.getString("path");
		torName = b.getString("torName");
		isNode = b.getBoolean("isNode");
		// The file names are appended directly, so the path extra must already end with a
		// separator.
		videoPath = path + "video.mp4";
		wtxPath = path + "video.wtx";
		mediaPath = path + "media.xml";
		settingPath = path + "video.wtxsettings";
		part = b.getDouble("part");
		isSingle = b.getBoolean("single");
		Log.i("wtxplay", "base: " + path + ", part: " + part + ", single: "
				+ isSingle);
	}

	/**
	 * 判断是否需要存取累计学习时间
	 * 
	 * @param image
	 * @return 是否需要存取累计学习时间
	 */
	private boolean isSco(String image) {
		// Delegates to the inherited overload using this activity's list and current chapter
		// index.
		return isSco(image, list, currentlist, null, null);
	}

	/**
	 * Passes the current pause state, chapter index, list and video position to the inherited
	 * overload.
	 */
	protected void addStudyTime(long time) {
		addStudyTime(time, paused == 1, currentlist, list, null,
				vv.getCurrentPosition());
	}

	/**
	 * Copies the URL body to savePath in 1 KB chunks, rejecting responses whose content length is
	 * unknown or zero before any file is created.
	 */
	protected void down_file(String url, String savePath) throws IOException {
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		byte[] buffer = new byte[1024];
		int size = conn.getContentLength();
		if (size <= 0)
			throw new RuntimeException("文件格式错误 ");
		Log.i("tag",
				size + ", "
						+ new File(savePath + "/.wt/record_file/video.wtxsettings")
								.length());
		if (is != null) {
			FileOutputStream fos = new FileOutputStream(savePath);
			int ch = 0;
			while ((ch = is.read(buffer)) != -1) {
				fos.write(buffer, 0, ch);
			}
			is.close();
			fos.flush();
			fos.close();
		} else
			throw new RuntimeException("stream is null");
	}

	/**
	 * Synchronized, and returns at once when list is already filled, so the two threads that call
	 * it (from init and from the first startVideo) parse media.xml only once.
	 */
	protected synchronized void getList() {
		if (!list.isEmpty())
			return;
		try {
			String response = NetUtil.getHtml_data(mediaPath);
			String httpText = response.replace(
					"<?xml:stylesheet type=\"text/xsl\" href=\"../../model/mediaplayer.xsl\"?>",
					"");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// 不加载外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The model name is the directory that holds media.xml; for example,
			// ".../abc/media.xml" gives "abc".
			String ss = mediaPath.substring(0, mediaPath.lastIndexOf("/"));
			String model = ss.substring(ss.lastIndexOf("/") + 1);
			// This local shadows the handler field, so later posts use this.handler, and the catch
			// block, where the local is out of scope, uses the field.
			WtxSAXHandler handler = new WtxSAXHandler(list, model);
			reader.setContentHandler(handler);
			// 解析XML
			reader.parse(new InputSource(new ByteArrayInputStream(httpText
					.getBytes())));
			handler.getResult();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				// Items with time -1 are removed and their title is prefixed to the next item; i
				// and size step back so the shifted item is not skipped. For example, ["Part
				// 1"(-1), "Intro"(0)] becomes ["Part 1Intro"(0)].
				if (((ListItem) list.get(i)).time == -1) {
					String title = ((ListItem) list.get(i)).title;
					if (title != null && i < size - 1) {
						ListItem item = ((ListItem) list.get(i + 1));
						item.title = title + item.title;
					}
					list.remove(i);
					i -= 1;
					size -= 1;
				}
			}
			size = list.size();
			for (int i = 0; i < size; i++) {
				// Overrides mark with the start time of the first item whose image equals the
				// chapter's sid.
				if (clecture != null && clecture.sid.equals(((ListItem) list.get(i)).image)) {
					mark = (int) ((ListItem) list.get(i)).time;
					break;
				}
			}
			getLevelList();
			if (this.handler != null)
				this.handler.sendEmptyMessage(6);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 7;
			msg.obj = "解析media.xml失败";
			if (handler != null)
				handler.sendMessage(msg);
		}

	}

	/**
	 * Without a course the activity closes. Otherwise the preferences are keyed by the course's
	 * online id, and the native source is created before the downloader that feeds it.
	 */
	private void init() {
		course = ((CrashApplication) this.getApplication()).getCourse();
		if (course != null) {
			sp = getSharedPreferences(course.onlineid, 0);
			WtLog.d("wtxplay", "----JNIClass.newSource();");
			JNIClass.newSource();
			WtLog.d("wtxplay", "----DownloadWtx");
			down = new DownloadWtx(wtxPath, handler,0);
			down.start();
			timer.schedule(task2, 1000, 2000);// 每2秒检查一次下载进度
			// Clearing cancel here is what lets startVideo run; cancel goes back to true whenever
			// the Timer is cancelled, and a cancelled Timer cannot schedule again.
			cancel = false;// 计时器开始计时
			stayTime = System.currentTimeMillis();

			new Thread() {
				public void run() {
					Looper.prepare();
					if (flag) {
						getList();
					}
				}
			}.start();

			new Thread() {
				public void run() {
					Looper.prepare();
					initFileEnd();
				}
			}.start();
		} else {
			finish();
		}
	}

	/**
	 * Reads the remote file's trailer in three steps. The full length gives the offset of the last
	 * four bytes, which hold the trailer start. JNIClass.toRead bytes from there go to
	 * getFileEndObj, which returns the length of the data block that follows.
	 */
	protected void initFileEnd() {
		URLConnection conn = null;

		try {
			String getUrl = wtxPath;
			Log.i("tag", "url is " + getUrl);
			URL url = new URL(getUrl);

			conn = url.openConnection();// 得到连接对像
			conn.connect();// 连接
			InputStream is = conn.getInputStream();
			// 连接后就可以通过getInputStream()方法来获得文件的内容了
			fileSize = conn.getContentLength();// 得到文件长度
			is.close();
			WtLog.d("wtxplay", "----get file size: " + fileSize);

			HttpURLConnection conn1 = (HttpURLConnection) new URL(wtxPath)
					.openConnection();
			conn1.setRequestMethod("GET");
			conn1.setRequestProperty("RANGE", "bytes=" + (fileSize - 4) + "-"
					+ (fileSize - 1));
			BufferedInputStream content = new BufferedInputStream(
					conn1.getInputStream());
			byte[] buff = new byte[4];

			content.read(buff);
			content.close();

			// Assembles the four bytes little-endian, masking each to stop sign extension; bytes
			// 0x10 0x27 0x00 0x00 give 10000.
			int fileBegin = (buff[0] & 0xff) | ((buff[1] << 8) & 0xff00)
					| ((buff[2] << 16) & 0xff0000)
					| ((buff[3] << 24) & 0xff000000);

			int sizeObj = JNIClass.toRead();
			conn1 = (HttpURLConnection) new URL(wtxPath).openConnection();
			conn1.setRequestMethod("GET");
			conn1.setRequestProperty("RANGE", "bytes=" + fileBegin + "-"
					+ (fileBegin + sizeObj - 1));
			content = new BufferedInputStream(conn1.getInputStream());
			fileEndObj = new byte[sizeObj];
			new DataInputStream(content).readFully(fileEndObj);
			content.close();
			fileBegin += sizeObj;
			int sizeData = JNIClass
					.getFileEndObj(fileEndObj, fileEndObj.length);

			conn1 = (HttpURLConnection) new URL(wtxPath).openConnection();
			conn1.setRequestMethod("GET");
			conn1.setRequestProperty("RANGE", "bytes=" + fileBegin + "-"
					+ (fileBegin + sizeData - 1));
			content = new BufferedInputStream(conn1.getInputStream());
			fileEndData = new byte[sizeData];

			new DataInputStream(content).readFully(fileEndData);
			content.close();
			JNIClass.initFileEnd(fileEndData, fileEndData.length);
			// Blocks this background thread, checking once a second, until downloadOK is set, then
			// posts message 10; any failure posts message 7 instead.
			while (!downloadOK) {
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {
				}
			}
			if (handler != null)
				handler.sendEmptyMessage(10);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 7;
			msg.obj = "初始化数据失败";
			if (handler != null)
				handler.sendMessage(msg);
		}
	}

	/**
	 * Downloads the settings file to local storage and lets the native side derive fileSize from
	 * it, then waits for downloadOK like initFileEnd.
	 */
	private void initFileEnd2() {

		try {

			String savePath = path + "/.wt/record_file/video.setting";
			down_file(settingPath, savePath);
			fileSize = JNIClass.initFileEnd2(savePath);
			while (!downloadOK) {
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {
				}
			}
			if (handler != null)
				handler.sendEmptyMessage(10);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 7;
			msg.obj = "初始化数据失败";
			if (handler != null)
				handler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		cancel = true;

	}

	/**
	 * Decodes picbuff, scales it to half size and flips it vertically through the negative y
	 * scale; JNIClass.setLoadOver is called on both success and failure.
	 */
	protected void buildPic() {
		try {
			if (picbuff != null) {
				rotate.toScreen(1);
				Bitmap bm = BitmapFactory.decodeStream(new ByteArrayInputStream(
						picbuff));
				JNIClass.setLoadOver();

				Matrix matrix = new Matrix();
				matrix.setScale(0.5f, -0.5f);
				bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
						bm.getHeight(), matrix, true);

				image.setImageBitmap(bm);
			}
		} catch (Exception e) {
			Log.e("tag", e.toString());
			JNIClass.setLoadOver();
		}
	}

	/**
	 * Rounds to the nearest pixel; at density 1.5, 15 dp gives (int)(22.5+0.5)=23.
	 */
	protected int dip2px(double dipValue) {
		return (int) (dipValue * displayDensity + 0.5f);
	}

	/**
	 * Only the first back-key event is handled; other keys return false without calling the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Saves the position in milliseconds under "msec", which startVideo reads on the next
			// open of a non-node video.
			sp.edit().putInt("msec", vv.getCurrentPosition()).commit();
			WtLog.d("wtxplay",
					"记录进度: " + formatTime((int) vv.getCurrentPosition()));
			if (!cancel) {
				timer.cancel();
				cancel = true;
			}
			JNIClass.setLoadOver();
			JNIClass.stop();
			down.setStop(true);
			recordTime = System.currentTimeMillis() - startTime;
			if (clecture != null) {
				addStudyTime(recordTime);
			}

			// Notifies the global controller with message 312 only if playback was ever started.
			if (!flag) {
				Handler myHandler = GloableParameters.myController.getHandler();
				if (myHandler != null) {
					myHandler.sendEmptyMessage(312);
				}
			}
			// Stay time is reported in whole seconds and skipped when it rounds down to 0.
			if (stayTime > 0) {
				int time = (int) ((System.currentTimeMillis() - stayTime) / 1000);
				if (time > 0) {
					CrashApplication application = ((CrashApplication) getApplication());
					application.recordFile(time);
				}
			}

			finish();
			return true;
		}

		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Runs setup only on the first resume; the loading dialog stays up until task2 sees the
	 * download finish.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (this.isFirst) {
			isFirst = false;
			m_pDialog = new ProgressDialog(this);
			m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
			m_pDialog.setTitle("数据加载中");// 设置标题
			m_pDialog.setMessage("请稍候...");
			m_pDialog.setIndeterminate(false);// 设置进度条是否为不明确
			m_pDialog.setCanceledOnTouchOutside(false);// 设置点击对话框外部时不取消
			m_pDialog.show();
			init();
		}
	}

	/**
	 * 暂停控制
	 */
	protected void pauseVideo() {
		// Before playback has started, the pause button acts as the start button.
		if (!started) {
			pauseBtn.setBackgroundResource(R.drawable.pause_button);
			startBtn.performClick();
			return;
		}

		if (paused == 0) {// 暂停
			paused = 1;
			pauseBtn.setBackgroundResource(R.drawable.play_button);
			vv.pause();
			// pstart marks when the pause began, and plong gains the paused span on resume;
			// pausing for 3000 ms adds 3000.
			pstart = System.currentTimeMillis();
		} else {
			paused = 0;
			pauseBtn.setBackgroundResource(R.drawable.pause_button);
			vv.start();
			if (pstart > 0)
				plong += System.currentTimeMillis() - pstart;
		}
		JNIClass.pause(paused);
	}

	/**
	 * 设置视频地址及播放监听
	 */
	protected void setVideo() {
		// Stores the video length when prepared and routes player errors to handler.
		vv.setVideoURI(Uri.parse(videoPath));
		vv.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				videoLen = vv.getDuration();// 学习时间达到其 part 即完成
			}
		});

		vv.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// what 是错误类型
				// extra 是错误代码

				Message msg = new Message();
				msg.what = what;
				if (handler != null)
					handler.sendMessage(msg);
				msg = new Message();
				msg.what = extra;
				if (handler != null)
					handler.sendMessage(msg);
				msg = new Message();
				msg.what = 7;
				msg.obj = "playerror";
				if (handler != null)
					handler.sendMessage(msg);
				if (!cancel) {
					timer.cancel();
					cancel = true;
				}

				// Posts what and extra as message codes, then message 7, and stops the timer;
				// returning true marks the error handled, so MediaPlayer does not call the
				// completion listener.
				return true;
			}
		});

	}

	/**
	 * startPlayback 开始播放
	 */
	protected void startVideo() {
		// Toggles playback and returns while cancel is true. Starting sets startTime for study
		// time; a second call stops the native player and rewinds to 0.
		if (cancel)
			return;
		if (!started) {
			started = true;
			// 开始播放：计时从此刻起
			paused = 0;
			pauseBtn.setBackgroundResource(R.drawable.pause_button);
			startTime = System.currentTimeMillis();
			if (downloadOver)
				JNIClass.setDownloadSize(fileSize);
			// 初始化
			if (!flag) {
				// On restarts the stored trailer blocks are fed to the native player again, which
				// is initialised from the local wtx copy.
				JNIClass.getFileEndObj(this.fileEndObj, this.fileEndObj.length);
				JNIClass.initFileEnd(fileEndData, fileEndData.length);
				JNIClass.init(path + "/.wt/record_file/video.wtx", fileSize);
			}
			// 第一次开始播放动作
			if (flag) {
				flag = false;
				image.setBackgroundColor(Color.TRANSPARENT);
				timer.schedule(task, 0, 1000);// 每秒更新一次播放进度
				boolean isShowWaterMark = false;
				try {
					isShowWaterMark = Boolean
							.parseBoolean(GloableParameters.login.site[0].isShowWaterMark);
				} catch (Exception e) {
				}
				if (isShowWaterMark) {
					nick = GloableParameters.login.nick;
					// Names longer than five characters are cut to four characters ending one
					// before the last; "abcdefgh" becomes "defg".
					int i = nick.length();
					if (i > 5)
						nick = nick.substring(i - 5, i - 1);

					timer.schedule(task3, 1 * 1000, 30 * 1000);
				}
				new Thread() {
					public void run() {
						Looper.prepare();
						getList();
					}
				}.start();

			}
			// 判断继续播放还是从头开始播放
			if (isNode) {
				// Node videos resume at mark seconds unless the course name contains "_wats" and
				// then clear saved progress; other videos resume from the saved "msec".
				if (!course.coursename.contains("_wats")) {
					current = mark * 1000;
					WtLog.d("wtxplay",
							"单wat , Pre Time :" + formatTime((int) (current)));
				}
				sp.edit().clear().commit();
			} else {
				current = sp.getInt("msec", 0);
				WtLog.d("wtxplay",
						"Pre Time :" + formatTime((int) (current)));
			}
			// Polls every 100 ms until the native side is ready, then starts and seeks if allowed.
			// If the download finishes or a seek begins first, the loop ends without starting or
			// seeking here.
			if (current > 0) {
				new Thread() {
					public void run() {
						Looper.prepare();
						while (!isChanging) {
							if (downloadOver)
								break;
							try {
								if (JNIClass.isReady()) {
									if (current > 0) {
										vv.start();
									}
									// Seeking is allowed for non-single node videos or when the
									// first list item has no param.
									boolean isSeek = (!isSingle && isNode)
											|| ((list.size() > 0) && (((ListItem) list
													.get(0)).param == null || ((ListItem) list
													.get(0)).param.isEmpty()));
									Log.i("tag", "seekTo:" + current);
									if (isSeek && current > 0) {
										vv.seekTo(current);
										if (handler != null)
											handler.sendEmptyMessage(4);
									}
									break;
								}
								Thread.sleep(100);
							} catch (Exception e) {
							}
						}
					}
				}.start();
			} else {
				vv.start();
			}
		} else {
			started = false;
			JNIClass.setLoadOver();
			JNIClass.stop();
			vv.pause();
			vv.seekTo(0);

		}

	}

	/**
	 * Updates the time label and seek bar, then finds the chapter holding current. On a change it
	 * records study time for the segment just left and moves the list highlight.
	 */
	protected void sync() {
		if (isChanging)
			return;
		currentTv.setText(formatTime((int) (current)));
		seekbar.setProgress(current);
		int size = list.size();
		if (size <= 0)
			return;
		// Finds the first item starting at or after current and steps back one. With times 0, 60
		// and 120 s and current 90000, the scan stops at index 2, giving chapter 1. A chapter
		// starting exactly at current still yields the one before it, and a position past the last
		// start gives the last chapter.
		int ltemp = 0;
		do {
			if (current <= ((ListItem) list.get(ltemp)).time * 1000)
				break;
			if (++ltemp == size)
				break;
		} while (true);
		ltemp--;
		if (ltemp < 0)
			ltemp = 0;
		if (ltemp != currentlist) {
			recordTime = System.currentTimeMillis() - startTime;
			if (clecture != null) {
				addStudyTime(recordTime);
			}
			currentlist = ltemp;

			if (isSco(((ListItem) list.get(ltemp)).image))// 判断是否要开始存取累计学习时间
				startTime = System.currentTimeMillis();

			ListItem li = (ListItem) list.get(ltemp);
			if (titleTv != null)
				titleTv.setText(li.title);
			// 处理非答题节点
			if (li.bquiz)
				return;
			// Quiz items update the title only; other items refresh the highlight and scroll so
			// the previous row is at the top.
			adapter.setCurrent(currentlist);
			adapter.notifyDataSetChanged();
			if (ltemp > 0)
				ltemp--;
			lv.setSelection(ltemp);
		}

	}

	/**
	 * Resets the player to the start and clears the saved preferences, so the next open of a
	 * non-node video starts from 0.
	 */
	protected void videoOver() {
		// 视频播放完毕
		started = false;
		pauseBtn.setBackgroundResource(R.drawable.play_button);
		JNIClass.stop();
		vv.pause();
		vv.seekTo(0);
		sp.edit().clear().commit();
		startBtn.setText("暂停");
		Toast.makeText(this, "当前视频播放完毕", Toast.LENGTH_LONG).show();
	}

}
