/*
 * Plays a course as two CustomVideoView streams (videoPath and screenPath) kept in step, or, when
 * doublemp4 is false, as one stream driven through JNIClass calls. It also shows a searchable
 * outline parsed from an XML file. onCreate reads paths and course state, and the first onResume
 * calls init, which starts a shared Timer polling the download task. setVideo1's prepared
 * callbacks lead to startVideo, which schedules the tick task and loads the outline in the
 * background. The position field msec is shared by every path: sync maps it to an outline entry
 * and records study time per entry. onKeyDown and nextExit save progress, cancel the timer and
 * finish.
 */
package org.teldanix.play;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teldanix.application.CrashApplication;
import org.teldanix.bean.SRT;
import org.teldanix.exception.ExitPlayNullException;
import org.teldanix.play.adapter.LevelListAdapter;
import org.teldanix.play.item.ListItem;
import org.teldanix.play.item.PresentaHandler;
import org.teldanix.play.item.WtxSAXHandler;
import org.teldanix.play.item.base.MySaxHanderl;
import org.teldanix.play.view.CYRotateView;
import org.teldanix.play.view.CustomVideoView;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.view.BaseDialog;
import org.teldanix.utils.Course;
import org.teldanix.utils.WtLog;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 视频播放基类
 */
@SuppressLint("ResourceAsColor")
public class ScreenBaseActivity extends BaseActivity {

	private static final String TAG = "TwinVideoBaseActivity";
	public Course course;
	private SharedPreferences sp;
	protected String videoPath, screenPath;
	private String mediaPath, settingPath, wtxPath;
	protected String path;

	protected String nick;//水印文字组装用
	protected byte[] picbuff;//图片数据
	protected SeekBar seekbar;
	/**
	 * isFirst makes onResume show the buffering dialog and call init only on the first resume,
	 * since a TimerTask can be scheduled only once.
	 */
	boolean BOTTOM_VIDEOPRE = false, TOP_VIDEOPRE = false, isFirst = true;
	protected CustomVideoView first_videoview, second_videoview;
	protected CYRotateView rotate;
	/**
	 * Flat ListItem outline filled by getList in document order; group and child hold the grouped
	 * view of it, rebuilt by getLevelList or replaced by doSearch's single result group.
	 */
	protected List list = new ArrayList();
	protected List group = new ArrayList(), child = new ArrayList();
	/**
	 * Index into list of the entry being played; doSearch sets it to -1 so the next sync always
	 * sees a change and re-highlights.
	 */
	protected int currentSelect;
	protected ExpandableListView lv;
	private float density;
	protected TextView titleTv, currentTv, totleTv;
	protected Button pauseBtn;
	boolean isNode;
	int mark;
	String torName;
	protected byte[] fileEndObj, fileEndData;
	protected int fileSize;

	/** SRT */
	protected TreeMap srtMap;
	protected TextView tvSrt;

	private boolean isNewCouse;
	/**
	 * isPlay is toggled by startVideo and cleared by videoOver and the prepared callbacks; ignore
	 * is set when the single-stream jump gets result code 98.
	 */
	boolean isPlay, ignore = false;
	protected ImageView image;
	protected Button startBtn;
	protected LevelListAdapter adapter;
	protected int position;
	/**
	 * 1 means paused and 0 means playing; it starts at 1, so startVideo's single-stream branch
	 * resumes through pauseVideo.
	 */
	protected int isPaused = 1;
	protected boolean isMoveBar;
	/**
	 * Stays true until the first real startVideo run; after that, later starts re-feed the trailer
	 * buffers to JNIClass, and onKeyDown also posts message 312.
	 */
	protected boolean flag = true;
	/**
	 * downloadOver is set by downTask and stops the updataSeekBar loop; initFileEnd waits on
	 * downloadOK; doublemp4 selects two-view playback over the JNIClass single stream.
	 */
	protected boolean downloadOver = false, downloadOK = false, doublemp4 = true;
	public ProgressDialog bfDialog;

	/**
	 * startTime marks when timing of the current outline entry began; stayTime marks when init
	 * ran, so the whole visit can be recorded in seconds.
	 */
	long startTime, stayTime = 0;

	/**
	 * 搜索
	 * @param str
	 */
	final void doSearch(String str) {
		// Searching does nothing until the outline adapter exists; both branches clear the grouped
		// lists before rebuilding them.
		if (adapter != null) {
			group.clear();
			child.clear();
			// An empty query restores the full grouping from list.
			if (str.isEmpty()) {
				getLevelList();
			} else {
				// The query arrives already lowercased from the watcher, so titles are lowercased
				// before the contains test. For example, "Intro" matches "tro".
				List inner = new LinkedList();
				for (int i = 0; i < list.size(); i++) {
					if (((ListItem) list.get(i)).getTitle().toLowerCase(Locale.US).contains(str))
						inner.add(list.get(i));
				}
				child.add(inner);
				// Matches go under one synthetic header whose time of -1 sets it apart from real
				// outline entries.
				ListItem li = new ListItem();
				li.title = "搜索结果";
				li.time = -1;
				group.add(li);
			}
			currentSelect = -1;
			adapter.notifyDataSetChanged();

			// 收起软键盘
			if (str.length() > currentLen || str.length() == 0) {
				try {
					InputMethodManager imm = (InputMethodManager) this
							.getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} catch (Exception e) {
				}
			}
			// The length is kept so the next call can tell growth from deletion.
			currentLen = str.length();
		}
	}

	/**
	 * One Timer runs downTask, task and task3; cancel is true while it is not running. init sets
	 * cancel to false, and a cancelled java.util.Timer cannot schedule again.
	 */
	Timer timer = new Timer();
	boolean cancel = true;
	private int currentLen = 0;
	private long recordTime;

	/** 搜索框监听 */
	protected TextWatcher watcher = new TextWatcher() {
		/**
		 * S content:改变前的文字
		 * start: 文字改变的开始位置
		 * count:原始文字中被替换的字符数量
		 * after:所改变的文字内容的数量
		 */
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		/**
		 * s :改变后的字符串（现在的文字状态）
		 * before:改变前的长度count为零
		 * start :改变后添加的文字的起始点
		 * count:被添加的字符数量
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Lowercases the text once so doSearch can compare it with lowercased titles.
			s = s.toString().toLowerCase();
			doSearch(s.toString());
		}

		public void afterTextChanged(Editable arg0) {
		}
	};

	/**
	 * 后台下载任务
	 */
	protected TimerTask downTask = new TimerTask() {
		@Override
		public void run() {
			WtLog.d(TAG, "VideoFile [" + course.filename + "]. start download. isOver:"
					+ downloadOver);
			try {
				int returnCode = -1;
				// The download is skipped and the task cancelled when course.ostatus is 3 or 99;
				// otherwise each tick calls JNIClass.download again, and a return value of 2 ends
				// polling.
				if (course.ostatus != 3 && course.ostatus != 99) {
					returnCode = JNIClass.download(course.url, path + "/jalnorioCourses/",
							course.group);
				} else {
					this.cancel();
				}
				WtLog.d(TAG, "JNiclass download again" + returnCode + " " + course.filename);
				if (returnCode == 2) {// 下载完成
					downloadOver = true;
					this.cancel();
				}

			} catch (Exception e) {
				WtLog.d(TAG, "VideoFile [" + course.filename + "]. Except " );
				e.printStackTrace();
				this.cancel();
			}

		}
	};

	protected void buildPic() {
		try {
			// Only runs when picture bytes are present; JNIClass.setLoadOver is called on both the
			// success and the failure path.
			if (picbuff != null) {
				rotate.toScreen(1);
				Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(picbuff));
				JNIClass.setLoadOver();

				Matrix matrix = new Matrix();
				// The negative Y scale halves and flips the picture vertically. For example, an
				// 800x600 image becomes 400x300, upside down.
				matrix.setScale(0.5f, -0.5f);
				//创建新图片
				Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
						matrix, true);

				image.setImageBitmap(bitmap);
			}
		} catch (Exception e) {

			Log.e("tag", e.toString());
			JNIClass.setLoadOver();
		}
	}

	protected int dip2px(double dp) {
		// The +0.5 rounds to the nearest pixel. For example, density 2.0 and 10.25 dp gives 21.0,
		// which becomes 21.
		return (int) (this.density * dp + 0.5);
	}

	///////////////////////////////////////////////////////////////

	protected void down_file(String url, String path) throws IOException {
		// The path parameter shadows the field, so the data is written to the file named by the
		// argument.
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		// A missing or unknown content length (-1) is rejected before any file is created.
		int fileSize = conn.getContentLength();// 根据响应获取文件大小
		if (fileSize <= 0)
			throw new RuntimeException("文件格式错误 ");
		Log.i("tag", fileSize + ", "
				+ new File(path + "/jalnorioCourses/record_file/video.wtxsettings").length());
		if (is == null)
			throw new RuntimeException("stream is null");
		FileOutputStream fos = new FileOutputStream(path);
		byte[] buf = new byte[1024];
		// Copies the stream in 1 KB chunks until read returns -1.
		while (true) {
			int numread = is.read(buf);
			if (numread == -1) {
				break;
			}
			fos.write(buf, 0, numread);
		}
		is.close();
		fos.flush();
		fos.close();
	}

	///////////////////////////////////////////////////////////////

	protected void getList() {
		try {
			String result = NetUtil.getHtml_data(mediaPath);
			// The stylesheet processing instruction is removed before parsing the fetched outline
			// XML.
			result = result.replace(
					"<?xml:stylesheet type=\"text/xsl\" href=\"../../model/mediaplayer.xsl\"?>",
					"");
			SAXParser saxParser;
			saxParser = SAXParserFactory.newInstance().newSAXParser();
			XMLReader reader = saxParser.getXMLReader();
			// 不解析外部实体
			try {
				// External entities are turned off; a parser that rejects these features is still
				// used.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}

			String hostPath = mediaPath.substring(0, mediaPath.lastIndexOf("/"));
			String foldName = hostPath.substring(hostPath.lastIndexOf("/") + 1);
			MySaxHanderl wsh;

			// isNewCouse picks PresentaHandler; otherwise WtxSAXHandler is used. Both fill list
			// during parse.
			if (isNewCouse) {
				wsh = new PresentaHandler(list, foldName);
			} else {
				wsh = new WtxSAXHandler(list, foldName);
			}
			reader.setContentHandler(wsh.getContentHandler());

			InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));
			reader.parse(is);
			wsh.getResult();

			// 对时间为-1的进行处理
			int size = list.size();
			for (int i = 0; i < size; i++) {
				if (((ListItem) list.get(i)).time == -1) {
					String title = ((ListItem) list.get(i)).title;
					if (title != null) {
						if (i < size - 1) {
							((ListItem) list.get(i + 1)).title = title
									+ ((ListItem) list.get(i + 1)).title;
						}
					}
					list.remove(i);
					i--;
					size--;
				}
			}

			int len = list.size();
			// mark takes the time of the first entry whose image equals clecture.sid; readPreTime
			// later turns it into milliseconds.
			for (int i = 0; i < len; i++) { // 寻找mark
				if (clecture.sid.equals((((ListItem) list.get(i)).image))) {
					mark = (int) ((ListItem) list.get(i)).time;
					break;
				}
			}
			getLevelList();

			if (handler != null)
				handler.sendEmptyMessage(6);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}


	private void getLevelList() {
		if (!list.isEmpty()) {
			// Levels are made relative to the first entry. For example, levels [2,3,3,2] become
			// [0,1,1,0]: two groups, the first with two children.
			int deta = 0 - ((ListItem) list.get(0)).level;
			List inner = null;
			for (int i = 0; i < list.size(); i++) {
				ListItem li = (ListItem) list.get(i);
				int level = li.level + deta;

				if (li.title.trim().isEmpty()) {
					li.title = "没有合适结果";
				}

				// Level-0 or shallower entries start a new group with an empty child list; deeper
				// entries join the last group. This method appends only, so callers clear group
				// and child first.
				if (level < 0) {
					level = 0;
				}
				if (level == 0) {
					group.add(li);
					inner = new LinkedList();
					child.add(inner);
				} else if (inner != null)
					inner.add(li);
			}
		}
	}


	final void dismissbfDialog() {
		if (bfDialog != null && bfDialog.isShowing()) {
			bfDialog.dismiss();
		}
	}

	private boolean isSco(String sid) {
		return isSco(sid, list, currentSelect, null, null);
	}

	/**
	 * 视频播放完毕
	 */
	final void playComple() {
		// Study time for the current entry is the time elapsed since startTime.
		recordTime = System.currentTimeMillis() - startTime;
		if (clecture != null)
			addStudyTime(recordTime);

		alertComple();

	}

	/**
	 * 跳出完成对话框
	 */
	private void alertComple() {
		// For "_wats" files both views stop, the saved position is cleared and the next course is
		// requested; other files only show a message dialog.
		if (course.filename.contains("_wats")) {
			// 如果是快速训说课件
			first_videoview.stopPlayback();
			second_videoview.stopPlayback();
			sp.edit().clear().commit();
			Toast.makeText(this, "开始播放下一个课件", Toast.LENGTH_SHORT).show();
			nextExit(true);
		} else {
			new BaseDialog(ScreenBaseActivity.this, R.style.dialog)
					.setMessage("播放完毕  !")
					.setTitle("提示")
					.setNegativeButton("取消", new BaseDialog.OnBtClickListner() {
						@Override
						public void onClick() {
						}
					}).show();
		}
	}

	/**
	 * 获取当前播放位置
	 */
	final int getMsec() {
		try {
			// On failure the last stored msec is returned unchanged; the exception is created only
			// so its stack trace is printed.
			if (first_videoview != null) {
				msec = first_videoview.getCurrentPosition();
			}
		} catch (Exception e) {
			try {
				WtLog.f("getMsec", "EXIT PLAY videolayout == null");
				throw new ExitPlayNullException();
			} catch (ExitPlayNullException e1) {
				e1.printStackTrace();
			}
		}
		return msec;
	}

	/**
	 * 视频初始化
	 */
	private void init() {
		// Without a course the screen closes at once.
		if (course == null) {
			finish();
		} else {
			if (downTask.scheduledExecutionTime() > 0) {
			}
			// downTask first runs after 1 s and then every 2 s.
			timer.schedule(downTask, 1000, 2000);
			cancel = false;
			// 记录学习
			stayTime = System.currentTimeMillis();
			new Thread() {
				@Override
				public void run() {
					WtLog.d("record", "record:  " + course.sid + " recordTime:" + recordTime / 1000 + " starttime:" + startTime + " front:" + String.valueOf(isPaused));
				}
			}.start();
			// In single-stream mode the trailer is read off the main thread, because initFileEnd
			// does blocking network reads.
			if (!doublemp4) {
				new Thread() {
					@Override
					public void run() {
						initFileEnd();
					}
				}.start();
			}
		}
	}

	/**
	 * 初始化尾文件
	 */
	protected void initFileEnd() {
		// Reads three ranges of the file at wtxPath. First the length, then its last 4 bytes as a
		// little-endian offset, then two blocks starting at that offset whose sizes JNIClass
		// reports.
		if (doublemp4) {
			return;
		}
		try {
			String urlString = wtxPath;
			Log.i("tag", "url is " + urlString);
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream in = conn.getInputStream();
			fileSize = conn.getContentLength();
			in.close();
			Log.e("tag", "filesize is " + fileSize);

			HttpURLConnection connection = (HttpURLConnection) new URL(urlString)
					.openConnection();
			// 设置请求方式
			connection.setRequestMethod("GET");
			// 设置请求头 按照字节来获取 就是四个字节的整数
			connection.setRequestProperty("RANGE", "bytes=" + (fileSize - 4) + "-" + (fileSize - 1));
			// 从网络读取数据的输入流
			BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
			byte[] result = new byte[4];
			new DataInputStream(bis).readFully(result);

			bis.close();
			
			int offset;
			// Little-endian decode: bytes 0x10, 0x27, 0x00, 0x00 give offset 0x2710 = 10000.
			offset = (result[0] & 0XFF) | ((result[1] & 0XFF) << 8) | ((result[2] & 0XFF) << 16)
					| ((result[3] & 0XFF) << 24);

			int size = JNIClass.toRead();
			connection = (HttpURLConnection) new URL(urlString).openConnection();
			// 设置请求方式
			connection.setRequestMethod("GET");
			// 设置请求头 按照字节来获取 从offset位置开始获取 获取字节数为size
			connection
					.setRequestProperty("RANGE", "bytes=" + offset + "-" + (offset + size - 1));
			// 从网络读取数据的输入流
			bis = new BufferedInputStream(connection
					.getInputStream());
			this.fileEndObj = new byte[size];
			new DataInputStream(bis).readFully(this.fileEndObj);
			bis.close();

			// The second block starts right after the first. For example, offset 10000 and size 64
			// read bytes 10000-10063, and the next range starts at 10064.
			offset += size;
			size = JNIClass.getFileEndObj(this.fileEndObj, this.fileEndObj.length);
			connection = (HttpURLConnection) new URL(urlString).openConnection();
			// 设置请求方式
			connection.setRequestMethod("GET");
			// 设置请求头 按照字节来获取 从offset位置开始获取 获取字节数为size
			connection
					.setRequestProperty("RANGE", "bytes=" + offset + "-" + (offset + size - 1));
			// 从网络读取数据的输入流
			bis = new BufferedInputStream(connection
					.getInputStream());
			this.fileEndData = new byte[size];
			new DataInputStream(bis).readFully(this.fileEndData);
			bis.close();
			JNIClass.initFileEnd(this.fileEndData, this.fileEndData.length);

			// After the trailer is loaded, the thread polls downloadOK once a second before
			// posting message 10.
			while (!downloadOK) {
				SystemClock.sleep(1000);
			}
			
			if (handler != null)
				handler.sendEmptyMessage(10);
		} catch (Exception e2) {
			// Any failure in the sequence posts message 7 with an error text.
			handler.obtainMessage(7, "初始化数据失败").sendToTarget();
		}

	}

	/**
	 * 两路视频从指定位置同时开始播放
	 **/
	final void start(int msec) {
		// 视频与辅视频同时开始
		first_videoview.seekTo(msec);
		// The first view is seeked before starting and the second after starting; both aim at msec
		// before the buffering dialog is dismissed.
		first_videoview.start();
		second_videoview.start();
		second_videoview.seekTo(msec);
		dismissbfDialog();
	}

	/**
	 * 更新下载进度
	 */

	final void updataSeekBar() {
		new Thread() {
			public void run() {
				// Every 2 s until downloadOver, posts message 11 with two percentages of sizes[1].
				// For example, sizes [250,1000,500] give arg1 25 and obj 50.0; sizes[0] of 0 shows
				// 10.
				while (!downloadOver) {
					int[] sizes = JNIClass.getFileSize(course.sid);
					Message msg = handler.obtainMessage();
					msg.what = 11;
					int buff;
					if (sizes[0] == 0) {
						buff = 10;
					} else {
						buff = (int) ((sizes[0] * 100.0f) / sizes[1]);
					}
					msg.arg1 = buff;
					msg.obj = (sizes[2] * 100.0f) / sizes[1];
					handler.sendMessage(msg);
					SystemClock.sleep(2000);
				}
			}
		}.start();
	}

	/**
	 * 视频是否在播放
	 */
	final boolean isPlaying() {
		// Returns false when the first view is null or throws.
		try {
			if (first_videoview != null)
				return first_videoview.isPlaying();
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 结束播放并返回
	 * 
	 * @param autoPlay
	 */
	final void nextExit(boolean autoPlay) {
		// Like onKeyDown, this saves study data, but it does not store msec in preferences.
		updateRecord();
		if (!cancel)
			timer.cancel();

		// 记录学习
		if (stayTime > 0) {
			// The stay is recorded in whole seconds: 95,400 ms gives 95, and anything under one
			// second is dropped. stayTime is then reset so a later exit cannot count it again.
			int second = (int) ((System.currentTimeMillis() - stayTime) / 1000);
			if (second > 0)
				((CrashApplication) getApplication()).recordFile(second);
		}
		stayTime = 0;
		// 通知上层播放下一个
		if (autoPlay && GloableParameters.myController.getHandler() != null) {
			GloableParameters.myController.getHandler().sendEmptyMessage(1);
		}
		finish();
	}

	/**
	 * 刷新学习记录
	 */

	private void updateRecord() {
		try {
			if (course != null)
				((CrashApplication) getApplication()).getIms().refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 缓冲对话框
	 */
	final void showbfDialog() {
		WtLog.d(TAG, "SHOW Dialog!");
		// The dialog is created once and reused, and it cannot be cancelled by touching outside
		// it.
		if (bfDialog == null) {
			bfDialog = new ProgressDialog(this);
			bfDialog.setCanceledOnTouchOutside(false);
			bfDialog.setMessage("    正在缓冲,请稍等...");
		}
		bfDialog.show();
	}

	/**
	 * 消息提醒对话框定义
	 * 
	 * @param s
	 */
	protected void ExitDialog(String s) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(s);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * 记录学习时间
	 */
	protected void addStudyTime(long time) {
		// Passes whether playback is paused, the current entry, the outline and the position to
		// the overload along with the elapsed time.
		WtLog.d("time add", "add time: " + recordTime);
		addStudyTime(time, isPaused == 1, currentSelect, list, null, msec);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 returning result 0 (Activity.RESULT_CANCELED) resumes playback by clicking the
		// pause button.
		if (requestCode == 0 && resultCode == 0) {
			pauseBtn.performClick();// 恢复播放
		}
	}

	protected void showSRT() {
		// Entries are scanned in key order, and the first one whose open interval contains msec is
		// shown as HTML. If none matches, the previous text stays.
		if (srtMap == null || srtMap.size() <= 0) {
			tvSrt.setVisibility(View.GONE);
			return;
		}

		tvSrt.setVisibility(View.VISIBLE);
		Iterator<?> iter = srtMap.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			SRT val = (SRT) srtMap.get(key);

			if (msec > val.getBeginTime() && msec < val.getEndTime()) {
				Spanned spanned = Html.fromHtml(val.getSrtBody());
				tvSrt.setText(spanned);
				break;
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// path stays null when external storage is not mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}

		course = ((CrashApplication) getApplication()).getCourse();
		density = getResources().getDisplayMetrics().density;
		// Preferences are keyed by course.onlineid, so each course keeps its own saved position.
		sp = getSharedPreferences(course.onlineid, Context.MODE_PRIVATE);

		lecture = ImsAdapter.parent;
		clecture = ImsAdapter.child;
		isSingle = getIntent().getBooleanExtra("single", false);

		String location = "";
		// For single items, a numeric clecture.location becomes mark in seconds; text that is not
		// numeric is ignored.
		if (isSingle) {
			location = clecture.location;
		}
		if (!location.equals("")) {
			try {
				mark = Integer.parseInt(location);
			} catch (Exception e) {
			}
		}

		Bundle bundle = this.getIntent().getExtras();
		// This local path shadows the field and only builds the old-style file names. For example,
		// ".../c1/" gives ".../c1/video.mp4".
		String path = bundle.getString("path");
		torName = bundle.getString("torName");
		part = bundle.getDouble("part");
		isNode = bundle.getBoolean("isNode");
		// isSingle is read again from the extras and overrides the earlier intent read.
		isSingle = bundle.getBoolean("single");
		WtLog.d(TAG, "IS_SINGLE: " + isSingle);

		isNewCouse = bundle.getBoolean("isNewCouse");

		// New-style courses pass explicit paths, with "defaultValue" when an extra is missing.
		if (isNewCouse) {
			videoPath = bundle.getString("videoPath", "defaultValue");
			screenPath = bundle.getString("screenPath", "defaultValue");
			mediaPath = bundle.getString("mediaPath", "defaultValue");
		} else {
			videoPath = path + "video.mp4";
			screenPath = path + "screen.mp4";
			mediaPath = path + "media.xml";
		}
		// A rebuilt activity takes back the position saved in onSaveInstanceState.
		if (savedInstanceState != null) {
			msec = savedInstanceState.getInt("msec", 0);
			WtLog.d(TAG, "组件重构,读取历史数据!");
		}

	}

	/**
	 * EXIT
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Destroy");
	}

	/**
	 * EXIT
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		// Only the first back press is handled; it stores msec so readPreTime can resume there
		// later.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 返回事件
			sp.edit().putInt("msec", msec).commit();

			if (!cancel) {
				timer.cancel();
				cancel = true;
			}
			try {
				first_videoview.stopPlayback();
				second_videoview.stopPlayback();
			} catch (Exception e) {
				try {
					WtLog.f("onKeyDown", "ExitPlayNullException onKeyDown");
					throw new ExitPlayNullException();
				} catch (ExitPlayNullException e1) {
					e1.printStackTrace();
				}
			}
			// The views are cleared after stopping, so getMsec and isPlaying fall back to their
			// defaults.
			first_videoview = null;
			second_videoview = null;
			// If playback never started, no time is recorded for the current entry.
			if (startTime == 0)
				recordTime = 0;
			else
				recordTime = System.currentTimeMillis() - startTime;

			if (clecture != null) {
				addStudyTime(recordTime);
				Handler h = GloableParameters.myController.getHandler();
				if (h != null)
					h.sendEmptyMessage(312);
			}

			if (!flag) {

				Handler h = GloableParameters.myController.getHandler();
				if (h != null)
					h.sendEmptyMessage(312);
			}

			// 记录学习
			if (stayTime > 0) {
				int second = (int) ((System.currentTimeMillis() - stayTime) / 1000);
				if (second > 0)
					((CrashApplication) getApplication()).recordFile(second);
			}

			finish();
			isExit = true;
		}
		// Returns true only for the handled back press.
		return isExit;
	}

	/**
	 * 记录暂停位置
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Both views are paused only when they were set up; the position is kept for onRestart.
		if (second_videoview != null) {
			first_videoview.pause();
			second_videoview.pause();
		}

		Log.d(TAG, "Pause position: " + formatTime(msec) + " " + System.currentTimeMillis());
		pausePosition = msec;
	}

	/**
	 * 重新开始
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		WtLog.d(TAG,"AT onrestart position :" + msec + ",pausePosition = " + pausePosition + " "
				+ System.currentTimeMillis());
		if (second_videoview != null) {
			showbfDialog();
		}
		// msec goes back to where the screen was left, and the buffering dialog shows while the
		// views re-buffer.
		msec = pausePosition;// 等于断点时所离开的地方
	}

	/**
	 * 首次进入时初始化
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isFirst) {
			WtLog.d(TAG, "onResume");
			// 显示进度 Dialog
			showbfDialog();
			init();// 启动downTask初始化视频
			isFirst = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the position so onCreate can read it back after the activity is rebuilt.
		outState.putInt("msec", msec);
		super.onSaveInstanceState(outState);
		Log.d(TAG, "Switch between components to the background may be destroyed:" + msec);
	}

	/**
	 * PAUSE
	 */
	protected void pauseVideo() {
		// Before playback starts, this triggers start through startBtn instead of toggling.
		if (!isPlay) {
			pauseBtn.setBackgroundResource(R.drawable.pause_button);
			startBtn.performClick();// 恢复播放->开始

		} else {
			if (isPaused == 0) {
				isPaused = 1;
				pauseBtn.setBackgroundResource(R.drawable.play_button);// 停止播放
				first_videoview.pause();
				second_videoview.pause();
				// The pause moment is kept so resuming adds the paused span to plong. For example,
				// pausing at 10,000 ms and resuming at 13,500 adds 3,500.
				pstart = System.currentTimeMillis();
			} else {
				isPaused = 0;
				pauseBtn.setBackgroundResource(R.drawable.pause_button);// 恢复播放
				first_videoview.start();
				second_videoview.start();
				if (pstart > 0)
					plong += System.currentTimeMillis() - pstart;
			}
			msec = getMsec();
		}
	}

	/**
	 * 设置2个view
	 */
	protected void setVideo1() {
		first_videoview.setVideoPath(videoPath);
		first_videoview.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				isPlay = false;
				// The first view's duration goes to the handler as arg1 of message 4.
				videoLen = first_videoview.getDuration();
				handler.obtainMessage(4, (int) videoLen, 0).sendToTarget();
			}
		});
		first_videoview.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int arg1, int arg2) {
				WtLog.d(TAG, "Error primary Video[" + course.coursename + "] MediaPlayer: "
						+ player + " arg1: " + arg1 + " arg2: " + arg2);
				videoOver();
				handler.sendEmptyMessage(13);
				// Returning true marks the error handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});

		first_videoview.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				WtLog.d(TAG, "FIRST VIDEO COMPLETION");
			}
		});

		second_videoview.setVideoPath(screenPath);
		second_videoview.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// isPlay is cleared first so startVideo takes its start branch when the second
				// stream is ready.
				isPlay = false;
				startVideo();// 启动视频
			}
		});

	}

	/**
	 * 同步进度条与目录
	 */
	protected void sync() {
		// Skipped while the seek bar is being dragged.
		if (!isMoveBar) {
			currentTv.setText(formatTime(msec));
			seekbar.setProgress(msec);
			int size = list.size();
			if (size > 0) {
				int i = 0;
				// Finds the first entry starting at or after msec, then steps back one. For times
				// [0,30,90] s and msec 45,000 this picks index 1. Past the end it picks the last
				// entry, and exactly 30,000 still picks index 0.
				long nextTime = ((ListItem) list.get(i)).time * 1000;
				while (nextTime < msec) {
					i++;
					if (i == size)
						break;
					nextTime = ((ListItem) list.get(i)).time * 1000;
				}
				i--;
				if (i < 0)
					i = 0;
				if (i != currentSelect) {
					// 时间记录
					recordTime = System.currentTimeMillis() - startTime;
					if (clecture != null)
						addStudyTime(recordTime);

					currentSelect = i;
					if (isSco(((ListItem) list.get(currentSelect)).image)) {
						// 需要记录时间
						startTime = System.currentTimeMillis();
					}
					ListItem li = ((ListItem) list.get(currentSelect));

					if (titleTv != null)
						titleTv.setText(li.title);
					/* 标记为quiz就跳过 */
					if (li.bquiz)
						return;
					adapter.setCurrent(currentSelect);
					adapter.notifyDataSetChanged();

					// Selecting one row above keeps the previous entry visible.
					int selection = i > 0 ? i - 1 : i;
					lv.setSelection(selection);
				}
			}
		}
	}

	/**
	 * Same as sync, with an extra log line when the entry changes.
	 */
	protected void sync1() {
		if (!isMoveBar) {
			currentTv.setText(formatTime(msec));
			seekbar.setProgress(msec);
			int size = list.size();
			if (size > 0) {
				int i = 0;
				long nextTime = ((ListItem) list.get(i)).time * 1000;
				while (nextTime < msec) {
					i++;
					if (i == size)
						break;
					nextTime = ((ListItem) list.get(i)).time * 1000;
				}
				i--;
				if (i < 0)
					i = 0;
				if (i != currentSelect) {
					// 时间记录
					recordTime = System.currentTimeMillis() - startTime;
					if (clecture != null)
						addStudyTime(recordTime);

					currentSelect = i;
					if (isSco(((ListItem) list.get(currentSelect)).image)) {
						startTime = System.currentTimeMillis();
					}
					ListItem li = ((ListItem) list.get(currentSelect));

					if (titleTv != null)
						titleTv.setText(li.title);
					/* 标记为quiz就跳过 */
					if (li.bquiz)
						return;
					adapter.setCurrent(currentSelect);
					WtLog.d("wtxposition",
							"currentlist=" + currentSelect + ";" + i);
					adapter.notifyDataSetChanged();

					int selection = i > 0 ? i - 1 : i;
					lv.setSelection(selection);
				}
			}
		}
	}

	protected void jump(int position) {
		if (isPlay) {
			if (position != currentSelect) {
				// A second jump while one is still in progress is ignored.
				if (isMoveBar)
					return;
				isMoveBar = true;
				first_videoview.pause();
				if (doublemp4) {
					second_videoview.pause();
				}
			}
			// Outline times are in seconds and are converted to milliseconds.
			int time = (int) ((ListItem) list.get(position)).time * 1000;

			if (!doublemp4) {
				new Thread() {
					// The thread keeps its own copy of the target time so run can change it.
					int time;

					Thread setTime(int t) {
						time = t;
						return this;
					}

					public void run() {
						int[] result = null;
						int downloadSize = 0;
						// Calls JNIClass.jump until result[2] matches the target or the downloaded
						// size reaches fileSize. Result code 98 abandons the jump and sets msec to
						// -1.
						do {
							int[] sizes = JNIClass.getFileSize(course.sid);
							downloadSize = sizes[0];
							if (isPlay) {
								result = JNIClass.jump(time);
							} else {
								return;
							}

							if (result[0] == 98) {
								time = -1;
								msec = -1;
								ignore = true;
								return;
							}
						} while (result[2] != time && downloadSize < fileSize);

						if (!isPlay) {
							return;
						}

						// Then polls JNIClass.yabuyao every 10 ms until the target time is
						// reported.
						while (result[2] != time) {
							SystemClock.sleep(10);
							result = JNIClass.yabuyao();
						}

						int start = result[0], end = result[1];
						handler.sendEmptyMessage(10);
						first_videoview.seekTo(start);

						if (isPaused == 0) {
							msec = start;
							first_videoview.start();
						} else {
							first_videoview.seekTo(start);
						}
						// While the position is before end, tick message 0 is posted every 60 ms;
						// the thread ends once the position passes end.
						do {
							if (start < end)
								handler.sendEmptyMessage(0);
							else if (start > end)
								return;
							SystemClock.sleep(60);
							start = first_videoview.getCurrentPosition();
						} while (true);
					}
				}.setTime(time).start();
			} else {
				// Two-view mode seeks both views directly, resumes only if not paused, and clears
				// isMoveBar at once.
				first_videoview.seekTo(time);
				second_videoview.seekTo(time);
				if (isPaused != 1) {
					first_videoview.start();
					second_videoview.start();
				}
				isMoveBar = false;
			}
		}
	}

	protected void listItemClick(int groupPosition, int childPosition, int id) {
		if (isPlay) {
			position = 0;
			// Maps a grouped position to a flat list index: each earlier group's children, plus
			// one per header, plus one for this header. For example, group sizes [2,3] with group
			// 1, child 0 give 4.
			for (int i = 0; i < groupPosition; i++)
				position += ((List) child.get(i)).size();
			position += groupPosition + 1 + childPosition;

			jump(position);
		}
	}

	private TimerTask task3 = new TimerTask() {
		public void run() {
			// Scheduled every 30 s, after 1 s, only when the watermark is on.
			handler.sendEmptyMessage(16);
		}
	};
	private TimerTask task = new TimerTask() {
		public void run() {

			// Posts tick message 0 each second, but only while the first view plays.
			if (isPlaying()) {
				handler.sendEmptyMessage(0);
			}
		}
	};

	protected void startVideo() {
		WtLog.d(TAG, "startVideo-->");
		// Nothing happens until init has started the timer, or after onKeyDown has cancelled it.
		if (!cancel) {
			if (!isPlay) {				
				isPlay = true;
				startTime = System.currentTimeMillis();// 开始播放，计时从此刻起

				if (!doublemp4) {
					if (downloadOver) { // 如果已经下载完毕
						JNIClass.setDownloadSize(fileSize);
					}
					// On later starts, the trailer buffers are fed to JNIClass again and it is set
					// up with the local file.
					if (!flag) {
						JNIClass.getFileEndObj(fileEndObj, fileEndObj.length);
						JNIClass.initFileEnd(fileEndData, fileEndData.length);
						JNIClass.init(path + "/jalnorioCourses/record_file/video.wtx", fileSize);
					}
				}
					// Done only on the first start: the 1 s tick, the optional watermark task and
					// the background outline load.
					if (flag) {
						flag = false;
						if (image != null)
							image.setBackgroundColor(0);
						timer.schedule(task, 0, 1000);
						boolean isShowWaterMarkBoolean = false;
						try {
							isShowWaterMarkBoolean = Boolean
									.parseBoolean(GloableParameters.login.site[0].isShowWaterMark);
						} catch (Exception e) {
						}
						if (isShowWaterMarkBoolean) {
							nick = GloableParameters.login.nick;
							int len = nick.length();
							// Long nicks keep four characters ending one before the last. For
							// example, "abcdefg" gives "cdef".
							if (len > 5) {
								nick = nick.substring(len - 5, len - 1);
							}
							timer.schedule(task3, 1000, 30 * 1000);
						}
						new Thread(new Runnable() {

							@Override
							public void run() {
								getList();// 获取list
							}
						}).start();
					}
				if (!doublemp4) {
					runOnUiThread(new Runnable() {
						public void run() {
							// Since isPlay is now true, pauseVideo takes its resume branch, moving
							// isPaused from 1 to 0.
							if (isPaused == 1) {
								pauseVideo();
								JNIClass.setLoadOver();
							}
						}
					});
				} else {
					second_videoview.start();
					first_videoview.start();
					isPaused = 0;
					pauseBtn.setBackgroundResource(R.drawable.pause_button);
				}
			} else {
				// A call while already playing stops and rewinds to 0.
				isPlay = false;
				first_videoview.pause();
				first_videoview.seekTo(0);
				if (doublemp4) {
					second_videoview.pause();
					second_videoview.seekTo(0);
				} else {
					JNIClass.setLoadOver();
					JNIClass.stop();
				}
			}
		}
	}

	/**
	 * Over
	 */
	protected void videoOver() {
		isPlay = false;
		pauseBtn.setBackgroundResource(R.drawable.play_button);
		// JNIClass is stopped even in two-view mode.
		JNIClass.stop();
		if (first_videoview != null) {
			first_videoview.pause();
			first_videoview.seekTo(0);
		}
		startBtn.setText("暂停");
	}

	private long pretime;

	/**
	 * Current playback position in milliseconds, shared by sync, showSRT, saving and restoring.
	 */
	int msec;

	private int pausePosition;

	/**
	 * 读取上次播放位置
	 */
	final int readPreTime() {
		// Only used when no position is known yet. For example, when entered from a node, mark 75
		// gives 75,000 ms unless the course name contains "_wats"; the saved preferences are
		// cleared either way.
		if (msec <= 0) {
			if (isNode) {// 如果是节点上（从继续学习进入的）

				if (!course.coursename.contains("_wats"))
					msec = mark * 1000;// 直接拿到节点
				sp.edit().clear().commit();
			} else {
				msec = sp.getInt("msec", 0);
			}
		}
		return msec;
	}

}
