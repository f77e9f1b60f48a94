/*
 * Base activity that plays a course video next to its slide list, search box, quiz view and
 * picture layer, and leaves the subclass to supply layout and play controls. onCreate reads the
 * intent extras, shows the loading dialog and starts the download and scan timer tasks. onResume
 * starts background threads that build the lists and download the slide pictures. getList parses
 * the media XML into list, showList, qList and the index map array. onPrepared seeks to the resume
 * point and starts the progress task. The timer tasks report through handler message codes, and
 * doBack or nextExit save state, record elapsed time and finish.
 */
package org.teldanix.play;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.WebServerManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teldanix.application.CrashApplication;
import org.teldanix.play.adapter.LevelListAdapter;
import org.teldanix.play.adapter.MyAdapter;
import org.teldanix.play.item.ImsItem;
import org.teldanix.play.item.ListItem;
import org.teldanix.play.item.NaviSAXHandler;
import org.teldanix.play.item.PPTSAXHandler;
import org.teldanix.play.view.Web_Mouse;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.view.treeview.TreeNodeInfo;
import org.teldanix.utils.Course;
import org.teldanix.utils.WtLog;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 播放视频基类
 *
 */
public abstract class PlayBaseActivity extends BaseActivity implements MediaPlayer.OnPreparedListener {
	private static final String TAG = "PlayBaseActivity";
	protected org.teldanix.play.view.CustomVideoView vv;
	protected Course course;
	protected String torName, prefix, slidePath, picPath, videoPath, mediaPath,
			flashPart;
	/**
	 * Seconds to seek to on the first prepare; -1 means unset, and onPrepared resets it to 0 once
	 * used.
	 */
	protected int mark, quizPosition;// 听课考试标记
	/**
	 * flag stays true until the first onPrepared. cancel1 records whether the shared timer was
	 * already cancelled. bstarted is set once playback is prepared.
	 */
	protected boolean isShow, cancel1, isCompletion, isChanging, bstarted, paused;
	protected boolean isFlash, full;
	/**
	 * list holds every parsed item in order, showList only the non-hidden ones, qList the quiz
	 * items, and search results are rebuilt into group and child.
	 */
	protected List<ListItem> group, list, showList, qList, searchList;// ExpandableListView的数据List
	protected List<List<ListItem>> child;
	protected android.content.Context context;
	protected WebView wb, quizWb;
	protected ListView imageLv;
	protected RelativeLayout wbBk;
	protected LevelListAdapter ladapter;// 展开的列表的内容Adapter
	protected ExpandableListView elv;// listview layout
	protected TextView titleTv;// listview层显示标题
	/**
	 * Maps an index in list to the matching index in showList; getList fills it.
	 */
	protected SparseIntArray array;// 展开的列表节点位置
	protected boolean flag, next;
	protected long startTime;
	protected long recordTime, stayTime;
	/**
	 * current is the last sampled video position in ms. currentlist is the highlighted index in
	 * list, or -1 after a search.
	 */
	protected int current, currentlist, currentWeb;
	/**
	 * lastWeb is the previous currentWeb, which tryBrothers compares to choose a direction; the
	 * search watcher only acts while currentSearch is 3.
	 */
	protected int lastWeb, currentSearch;
	/**
	 * Maps a section prefix to its order, filled from navigate.xml by getNavi and read by navi.
	 */
	protected HashMap map;
	protected boolean downloading;
	/**
	 * Per-course preferences, keyed by onlineid, that keep the last position and prefix for
	 * resuming.
	 */
	private SharedPreferences sp;
	protected String oldStr, nick;// 搜索框之前的字符串
	protected String path;
	protected MyAdapter wmAdapter;
	protected String lastPath;
	protected View piclayout;// 图片播放层
	protected int currentWM;
	private boolean isNode;
	protected SizeItem[] size;
	protected ProgressDialog m_pDialog;
	protected Web_Mouse[] wms;
	protected TimerTask task4;
	/**
	 * One Timer runs task, task2, task3 and task4; after cancel() it can no longer schedule tasks.
	 */
	protected Timer timer;
	protected TimerTask task, task2;
	protected TimerTask task3;
	protected TextWatcher watcher;

	/**
	 * Each TimerTask is created once here, and a TimerTask can be scheduled only once, so each
	 * schedule call below must run at most once per instance.
	 */
	public PlayBaseActivity() {
		group = new ArrayList();
		child = new ArrayList();
		list = new ArrayList();
		showList = new ArrayList();
		qList = new ArrayList();
		searchList = new ArrayList();
		array = new SparseIntArray();
		// External storage root; downloadPic saves pictures under its .wt/pics folder.
		path = Environment.getExternalStorageDirectory().toString();
		map = new HashMap();
		prefix = null;
		oldStr = "";
		isShow = false;
		cancel1 = false;
		isCompletion = true;
		isChanging = false;
		flag = true;
		bstarted = false;
		paused = false;
		isFlash = false;
		full = false;
		next = false;
		current = 0;
		currentlist = 0;
		currentWeb = 0;
		currentSearch = -1;
		lastWeb = 0;
		mark = -1;
		quizPosition = -1;
		stayTime = 0;
		nick = "";
		lastPath = "";
		currentWM = 100;
		isNode = true;
		wms = new Web_Mouse[3];
		// Watermark tick; onPrepared schedules it every 30 s, and only when the site enables the
		// watermark.
		task3 = new TimerTask() {
			@Override
			public void run() {
				if (handler != null) {
					handler.sendEmptyMessage(10);
				}
			}
		};
		// Runs every 15 minutes from onCreate and posts SCANING only when the course needs
		// scanning and the child lecture has an md5 or ocf value.
		task4 = new TimerTask() {
			@Override
			public void run() {
				if (course.needScan
						&& (!clecture.md5.equals("")
								|| !clecture.ocf.equals(""))) {
					android.os.Message m = handler
							.obtainMessage(GloableParameters.SCANING);
					m.sendToTarget();
				}
			}
		};
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// Samples the position only after playback started and once any pending mark seek
				// is done (mark <= 0), then posts message 3.
				if (mark <= 0 && bstarted) {
					current = vv.getCurrentPosition();
					if (handler != null) {
						handler.sendEmptyMessage(3);
					}
				}
			}
		};
		task2 = new TimerTask() {
			@Override
			public void run() {
				// Not downloading with a torrent name: logs the cache figure divided by 1024 with
				// two decimals and posts 320 while a course is loaded.
				if (!downloading && torName != null) {
					if (!paused) {
						String ch = "正在下载..."
								+ String.format("%.2f",
										WebServerManager.getcache() / 1024.0)
								+ "M";
						Log.i(TAG, ch);
					}
					if (handler != null && course != null) {
						handler.sendEmptyMessage(320);
					}
				} else {
					// Before playback starts, estimates buffered time ahead: 40% buffered of a
					// 600000 ms video is 240000, minus position 235000 leaves 5000 ms, which is
					// over 2000, so the dialog is dismissed; otherwise it is shown unless moving
					// to the next item.
					if (!bstarted) {
						long total = vv.getBufferPercentage() * videoLen / 100;
						long position = vv.getCurrentPosition();
						final long record = total - position;
						// The dialog is touched on the UI thread because timer tasks run on the
						// Timer's own thread.
						runOnUiThread(new Runnable() {
							public void run() {
								if (record > 2000) {
									if (m_pDialog.isShowing()) {
										m_pDialog.dismiss();
									}
								} else {
									if (!next && !m_pDialog.isShowing()) {
										m_pDialog.show();
									}
								}
							}
						});
					}
				}
			}
		};
		watcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (oldStr == null) {
					oldStr = "";
				}
				if (currentSearch != 3) {
					return;
				}
				String str = s.toString();
				try {
					// True only when the text ends with the line separator: for "abc\n" the length
					// is 4 and lastIndexOf is 3, so 4-3-1 is 0; an empty box also gives 0 and
					// restores the full list.
					if (str != null
							&& str.length()
									- str.lastIndexOf(System.getProperty(
											"line.separator"))
									- 1 == 0) {
						str = str.trim();
						// A shorter query that the previous one contains resets currentWeb to 0.
						if (oldStr.contains(str) && oldStr.length() > str.length()) {
							currentWeb = 0;
						}
						oldStr = str;
						doSearch(str);
					}
				} catch (Exception e) {
					Log.e("PlayBaseActivity", e.toString());
				}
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
	}

	/**
	 * Rebuilds group and child in place. An empty query restores the level tree; otherwise one
	 * group titled "无结果" with time -1 holds every item whose title contains the query,
	 * case-insensitively under Locale.US. Does nothing while ladapter is null.
	 */
	final void doSearch(String s) {
		if (ladapter != null) {
			group.clear();
			child.clear();
			if (s.isEmpty()) {
				getLevelList();
			} else {
				List plist = new LinkedList();
				for (int i = 0; i < list.size(); i++) {
					// 不区分大小写，查找
					if (((ListItem) list.get(i)).getTitle().toLowerCase(
							Locale.US).contains(s.toLowerCase(Locale.US))) {
						plist.add(list.get(i));
					}
				}
				child.add(plist);
				ListItem li = new ListItem();
				li.title = "无结果";
				li.time = -1;
				group.add(li);
			}
			// -1 clears the highlight, since search positions no longer match list indexes.
			currentlist = -1;
			ladapter.notifyDataSetChanged();
			// Hides the soft keyboard; any failure, such as having no focused view, is ignored.
			try {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(), 2);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Groups list by level relative to the first item. With a first level of 2, an item at level 2
	 * becomes a group, level 3 joins the current group's child list, and level 1 gives -1, which
	 * is clamped to a new group. The first item always becomes a group, so sublist is set before
	 * any child is added. Blank titles in list are overwritten with "空".
	 */
	private void getLevelList() {
		List sublist = null;
		if (!list.isEmpty()) {
			int zeroLevel = ((ListItem) list.get(0)).level;
			int startLevel = 0 - zeroLevel;
			for (int i = 0; i < list.size(); i++) {
				ListItem item = (ListItem) list.get(i);
				int level = item.level + startLevel;
				if (item.title.trim().isEmpty()) {
					item.title = "空";
				}
				if (level < 0) {
					level = 0;
				}
				switch (level) {
				case 0:
					group.add(item);
					sublist = new LinkedList();
					child.add(sublist);
					continue;
				default:
					if (sublist != null) {
						sublist.add(item);
					}
					continue;
				}

			}
		}
	}

	/**
	 * Finds the neighbouring node in the tree manager. Takes the next or previous sibling,
	 * climbing through parents until one has a sibling, and returns null past the root. It then
	 * descends to the first or last child until it reaches a node without children, and steps back
	 * to that node's parent when it is below level 0. Errors are logged and give null.
	 */
	private ImsItem getNode(ImsItem n, boolean next) {
		try {
			ImsItem node = null;
			if (next) {
				node = (ImsItem) ImsAdapter.manager.getNextSibling(n);
			} else {
				node = (ImsItem) ImsAdapter.manager.getPreviousSibling(n);
			}

			while (node == null) {
				n = (ImsItem) ImsAdapter.manager.getParent(n);
				if (n == null) {
					return null;
				}
				if (next) {
					node = (ImsItem) ImsAdapter.manager.getNextSibling(n);
				} else {
					node = (ImsItem) ImsAdapter.manager.getPreviousSibling(n);
				}
			}
			TreeNodeInfo info = ImsAdapter.manager.getNodeInfo(node);
			while (info.isWithChildren()) {
				List children = ImsAdapter.manager.getChildren(node);
				if (next) {
					node = (ImsItem) children.get(0);
				} else {
					node = (ImsItem) children.get(children.size() - 1);
				}
				info = ImsAdapter.manager.getNodeInfo(node);
			}
			if (ImsAdapter.manager.getNodeInfo(node).getLevel() > 0) {
				node = (ImsItem) ImsAdapter.manager.getParent(node);
			}
			return node;
		} catch (Exception e) {
			Log.e("tag", "get next node error " + e.toString());
		}
		return null;
	}

	/**
	 * Ends the session to move on. Refreshes records, cancels the timer unless doBack already did,
	 * and records the whole seconds since stayTime (95400 ms gives 95; under one second records
	 * nothing). It optionally sends message 1 to the controller, then finishes.
	 */
	final void nextExit(boolean send) {
		isCompletion = false;
		updateRecord();
		if (!cancel1) {
			timer.cancel();
		}
		if (stayTime > 0) {
			int t = (int) ((System.currentTimeMillis() - stayTime) / 1000);
			if (t > 0) {
				CrashApplication temp = (CrashApplication) getApplication();
				temp.recordFile(t);
			}
		}
		if (isFlash) {
			wb.loadUrl("about:blank");
		}
		isShow = false;
		stayTime = 0;
		isFlash = false;
		if (send) {
			android.os.Handler h = GloableParameters.myController.getHandler();
			if (h != null) {
				h.sendEmptyMessage(1);
			}
		}
		this.finish();
	}

	/**
	 * Walks from parent in one direction while the neighbour's href shares the same folder, for
	 * example "a/b/1.htm" and "a/b/2.htm" both giving "a/b". Each step sets lecture, and the walk
	 * stops with true once isSco accepts the image at position, which also stores the node as
	 * ImsAdapter.parent. An href without "/" throws, is logged and gives false.
	 */
	private boolean tryNodes(ImsItem parent, int position, boolean next) {
		boolean done = false;
		try {
			ImsItem item = parent;
			while (true) {
				ImsItem n = getNode(item, next);
				if (n == null) {
					break;
				}
				if (item.href.substring(0, item.href.lastIndexOf("/"))
						.equals(
								n.href.substring(0, n.href.lastIndexOf("/")))) {
					lecture = n;
					String image = ((ListItem) list.get(position)).getImage();
					if (isSco(image)) {
						ImsAdapter.parent = n;
						done = true;
						break;
					}
					item = n;
				} else {
					break;
				}
			}
		} catch (Exception e) {
			Log.e("tag", "try brother error " + e.toString());
		}
		return done;
	}

	/**
	 * Refreshes the application's ims record only when a course is loaded; exceptions are
	 * swallowed.
	 */
	final void updateRecord() {
		try {
			if (course != null) {
				CrashApplication temp = (CrashApplication) getApplication();
				temp.getIms().refresh();
			}
		} catch (Exception nullPointerException) {
		}
	}

	protected void ExitDialog(String title) {
		// Skipped while finishing, because the activity window is going away.
		if (!isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.create().show();
		}
	}

	protected void NextDialog() {
		// A course whose filename lacks "_wats", at the last navigation section, ends with a
		// "播放完毕" dialog that only has a cancel button; otherwise it exits and asks the controller
		// for the next item.
		if (!course.filename.contains("_wats") && !navi()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("播放完毕");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setTitle("提示");
			builder.create().show();
		} else {
			Toast.makeText(this, "播放下一个课件", Toast.LENGTH_SHORT).show();
			nextExit(true);
		}
	}

	/**
	 * Passes the current pause state, page, lists and video position to the fuller overload;
	 * errors are logged, not thrown.
	 */
	protected void addStudyTime(long time) {
		try {
			addStudyTime(time, paused, currentWeb, showList, array,
					vv.getCurrentPosition());
		} catch (Exception e) {
			e.printStackTrace();
			WtLog.e(TAG, e.toString());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In full screen the subclass is not asked to change layout on rotation.
		if (!full) {
			changeOrientation();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		course = ((CrashApplication) getApplication()).getCourse();
		// Without a course the activity finishes before sp and the timers are set up.
		if (course == null) {
			Toast.makeText(this, "请稍后重试", Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			sp = this.getSharedPreferences(course.onlineid,
					Context.MODE_PRIVATE);
			Bundle b = getIntent().getExtras();
			videoPath = b.getString("video");
			slidePath = b.getString("slide");
			isNode = b.getBoolean("isNode");
			mediaPath = b.getString("media");
			// prefix is the second-to-last path segment: "x/lesson3/media.xml" splits into three
			// parts and gives "lesson3"; "a/b" has only two parts, so prefix stays null.
			if (mediaPath.contains("/")) {
				String[] temp = mediaPath.split("/");
				int flen = temp.length;
				if (flen > 2) {
					prefix = temp[flen - 2];
				}
			}
			picPath = b.getString("pic");
			part = b.getDouble("part");
			torName = b.getString("torName");
			downloading = b.getBoolean("download");
			isSingle = b.getBoolean("single");
			Log.i("tag", "part is " + part);
			Log.i("tag", torName + ", " + videoPath + ", " + isSingle);
			m_pDialog = new ProgressDialog(this);
			m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_pDialog.setTitle("提示");
			m_pDialog.setMessage("正在加载课件,请稍候...");
			m_pDialog.setIndeterminate(false);
			m_pDialog.setCanceledOnTouchOutside(false);
			m_pDialog.show();
			lecture = ImsAdapter.parent;
			clecture = ImsAdapter.child;
			String temp1 = "";
			// Only single mode takes the start mark from the child lecture's location; a value
			// that does not parse leaves mark at -1.
			if (isSingle) {
				temp1 = clecture.location;
			}
			if (!(temp1.equals(""))) {
				try {
					mark = Integer.parseInt(temp1);
				} catch (Exception e) {
				}
			}
			// task2 first runs after 10 s and then every 2 s; task4 runs every 15 minutes;
			// stayTime starts the time that doBack or nextExit record.
			timer.schedule(task2, 10000, 2000);
			timer.schedule(task4, 15 * 60 * 1000, 15 * 60 * 1000);
			stayTime = System.currentTimeMillis();
		}
	}

	protected abstract void changeOrientation();

	/**
	 * Always saves position and prefix first, then closes one layer per call. The picture layer is
	 * hidden first, then the quiz view (restarting the video from 0), and otherwise playback is
	 * torn down and the activity finishes. It always returns true, so the back press counts as
	 * handled.
	 */
	protected boolean doBack(boolean flash) {
		int currentPosition = vv.getCurrentPosition();
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("position", currentPosition);
		editor.putString("prefix", prefix);
		editor.commit();
		if (piclayout != null && piclayout.getVisibility() == View.VISIBLE) {
			piclayout.setVisibility(View.GONE);
		} else if (quizWb.getVisibility() == View.VISIBLE) {
			quizWb.setVisibility(View.GONE);
			vv.seekTo(0);
			vv.start();
			quizPosition = -1;
			quizWb.loadUrl("about:blank");
		} else {
			vv.stopPlayback();
			if (flash) {
				wb.loadUrl("about:blank");
			}
			// Once prepared (flag is false), cancels the timer once and records study time since
			// startTime, unless moving to the next item.
			if (!flag) {
				if (!cancel1) {
					timer.cancel();
					cancel1 = true;
				}
				if (piclayout != null
						&& piclayout.getVisibility() == View.VISIBLE) {
					piclayout.setVisibility(View.GONE);
				}
				if (!next) {
					recordTime = System.currentTimeMillis() - startTime;
					if (clecture != null) {
						addStudyTime(recordTime);
					}
				}
			}
			// Stops the torrent only for a stream, not a download, and only when the controller
			// has state for torName.
			if (!downloading) {
				if (GloableParameters.myController.getTorrentState(torName) != null) {
					WebServerManager.stoptor(torName);
				}
			}
			if (stayTime > 0) {
				int t = (int) ((System.currentTimeMillis() - stayTime) / 1000);
				if (t > 0) {
					CrashApplication temp = (CrashApplication) getApplication();
					temp.recordFile(t);
				}
			}
			// Message 312 tells the controller that playback had started; if it never started,
			// isCompletion is set instead.
			if (!next) {
				if (bstarted) {
					android.os.Handler h = GloableParameters.myController
							.getHandler();
					if (h != null) {
						h.sendEmptyMessage(312);
					}
				} else {
					isCompletion = true;
				}
			}
			isFlash = false;
			this.finish();
		}
		return true;
	}

	/**
	 * Runs on a background thread from onResume and saves each showList image into the pics
	 * folder. A name whose canonical path leaves that folder, such as "../x.jpg", is skipped. A
	 * reply with no positive content length is rejected. Each image's failure is logged and the
	 * loop goes on, and message 1 is always sent at the end.
	 */
	protected void downloadPic() {
		try {
			File f = new File(path + "/.wt/pics/");
			if (!f.exists() || !f.isDirectory()) {
				f.mkdirs();
			}
			String n = picPath + "/";
			String picsDir = f.getCanonicalPath() + File.separator;
			URL url;
			InputStream is = null;
			for (int k = 0, l = showList.size(); k < l; k++) {
				try {
					File target = new File(f, ((ListItem) showList.get(k)).getImage());
					if (!target.getCanonicalPath().startsWith(picsDir)) {
						continue;
					}
					url = new URL(n + ((ListItem) showList.get(k)).getImage());
					URLConnection urlc = url.openConnection();
					urlc.setConnectTimeout(10000);
					urlc.connect();
					is = urlc.getInputStream();
					int length = urlc.getContentLength();
					if (length <= 0) {
						throw new RuntimeException("文件格式错误 ");
					}
					if (is == null) {
						throw new RuntimeException("stream is null");
					}
					FileOutputStream fos = new FileOutputStream(target);
					byte[] buf = new byte[1024];
					int ch = -1;
					while ((ch = is.read(buf)) != -1) {
						fos.write(buf, 0, ch);
					}
					is.close();
					fos.close();
				} catch (Exception e) {
					Log.e("tag", e.toString());
				}
			}

		} catch (Exception e) {
			Log.e("tag", e.toString());
		}
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Returns the installed Flash player package, or null when it is absent.
	 */
	protected PackageInfo getFlashInfo() {
		List<PackageInfo> pakageinfos = getPackageManager()
				.getInstalledPackages(PackageManager.GET_SERVICES);
		PackageInfo pi = null;
		for (PackageInfo pakageinfo : pakageinfos) {
			if ("com.adobe.flashplayer".equals(pakageinfo.packageName)) {
				System.out.println("name" + pakageinfo.versionName);
				pi = pakageinfo;
				break;
			}
		}
		return pi;
	}

	/**
	 * Fetches the media XML, drops its stylesheet instruction and parses it into list. Empty text
	 * returns false, and any error posts message 7 and returns false.
	 */
	protected boolean getList() {
		XMLReader xr;
		GloableParameters.logTime("getList1");
		try {
			String result = getHtml_data(mediaPath, 0).replace(
					"<?xml:stylesheet type=\"text/xsl\" href=\"../../model/mediaplayer.xsl\"?>",
					"");
			if (result.length() == 0) {
				return false;
			}
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			xr = parser.getXMLReader();
			PPTSAXHandler handler = new PPTSAXHandler(list);
			xr.setContentHandler(handler);
			xr.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
			handler.getResult();
			int llen = list.size();
			for (int i = 0; i < llen; i++) {
				ListItem item = (ListItem) list.get(i);
				if (item.isQuiz()) {
					qList.add(item);
				}
				// A non-quiz item without an image is removed and its title is prepended to the
				// next one: "Chapter" then "Intro" becomes "ChapterIntro". i and llen are stepped
				// back so no item is skipped. A last item like this is dropped with nothing
				// merged.
				if (item.getImage() == null && !item.isQuiz()) {
					String title = ((ListItem) list.get(i)).getTitle();
					if (title != null && i < llen - 1) {
						String ntitle = ((ListItem) list.get(i + 1)).getTitle();
						((ListItem) list.get(i + 1)).setTitle(title + ntitle);
					}
					list.remove(i);
					i--;
					llen--;
				}
			}
			for (int i = 0; i < llen; i++) {
				ListItem item = (ListItem) list.get(i);
				// time标记
				if (!isSingle && mark == -1 && !item.isQuiz()) {
					String image = item.getImage();
					String img = image.substring(0, image.indexOf(".jpg"));
					String sid = clecture.sid;
					if (sid.contains("htm")) {
						if (sid.contains(img)) {
							mark = (int) item.getTime();
						}
					} else {
						if (sid.endsWith(img)) {
							mark = (int) item.getTime();
						}
					}
				}
				if (!((ListItem) list.get(i)).isHide()) {
					array.put(i, showList.size());
					showList.add(item);
				}
			}
			getLevelList();
			GloableParameters.logTime("getList2");
			return true;
		} catch (Exception e) {
			Message m = new Message();
			m.what = 7;
			m.obj = "解析media.xml失败";
			if (this.handler != null) {
				this.handler.sendMessage(m);
			}
		}
		return false;
	}

	protected abstract void getMyList();

	/**
	 * Reads navigate.xml two folders above the media file: "c/m/lesson3/media.xml" gives
	 * "c/m/navigate/navigate.xml". The map is cleared first, so a failure leaves it empty or
	 * partly filled.
	 */
	protected void getNavi() {
		try {
			GloableParameters.logTime("getNavi1");
			String path = mediaPath.substring(0, mediaPath.lastIndexOf("/"));
			path = path.substring(0, path.lastIndexOf("/"))
					+ "/navigate/navigate.xml";
			String result = getHtml_data(path, 1);
			XMLReader xr;
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			xr = parser.getXMLReader();
			map.clear();
			NaviSAXHandler handler = new NaviSAXHandler(map);
			xr.setContentHandler(handler);
			xr
					.parse(new InputSource(new ByteArrayInputStream(result
							.getBytes())));
			handler.getResult();
			GloableParameters.logTime("getNavi2");
		} catch (Exception e) {
			Log.e("tag", e.toString());
		}
	}

	protected boolean isSco(String image) {
		return isSco(image, showList, currentWeb, array, prefix);
	}

	/**
	 * True when prefix is known and not last: with 4 entries, order 2 is below 3 and gives true,
	 * and order 3 gives false.
	 */
	protected boolean navi() {
		if (!map.isEmpty()) {
			if (map.containsKey(prefix)) {
				int order = (Integer) map.get(prefix);
				if (order < map.size() - 1) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		GloableParameters.logTime("onPrepared");
		int lastPosition = sp.getInt("position", 0);
		String lastPrefix = sp.getString("prefix", "");
		// Only the first prepare runs this; later prepares (after seeks or restarts) are ignored.
		if (flag) {
			isCompletion = false;
			flag = false;
			bstarted = true;
			paused = false;
			m_pDialog.dismiss();
			timer.schedule(task, 2000, 1000);
			cancel1 = false;
			boolean isShowWaterMark = false;
			try {
				isShowWaterMark = Boolean
						.parseBoolean(GloableParameters.login.site[0].isShowWaterMark);
			} catch (Exception e) {

			}
			if (isShowWaterMark) {
				nick = GloableParameters.login.nick;
				int temp = nick.length();
				// A nick longer than 5 characters keeps four characters ending one before the
				// last: "abcdefg" (length 7) gives substring(2,6), "cdef".
				if (temp > 5) {
					nick = nick.substring(temp - 5, temp - 1);
				}
				timer.schedule(task3, 1000, 30000);
			}
			// Resumes at the saved position only outside node mode, when it is positive and saved
			// for the same prefix; otherwise it seeks to mark seconds, or loads the first slide
			// page.
			if (!isNode && lastPosition > 0 && prefix.equals(lastPrefix)) {
				vv.seekTo(lastPosition);
			} else {
				if (mark > 0) {
					vv.seekTo(mark * 1000);
					mark = 0;
				} else {
					if (!list.isEmpty()) {
						String path1 = slidePath + "/"
								+ ((ListItem) list.get(0)).getFile();
						flashPart = ((ListItem) list.get(0)).getFile();
						if (wb != null) {
							wb.loadUrl(path1);
						}
						lastPath = path1;
					}
				}
			}
			// videoLen and startTime are taken only here, so they stay unset until the first
			// prepare.
			videoLen = vv.getDuration();
			startTime = System.currentTimeMillis();
			if (!showList.isEmpty()) {
				titleTv.setText(((ListItem) showList.get(0)).getTitle());
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PlayBaseActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Builds the lists only while list is empty. Both threads start together, and each resume
		// with a still-empty list starts them again.
		if (list.isEmpty()) {
			new Thread() {
				@Override
				public void run() {
					getMyList();
				}
			}.start();
			new Thread() {
				@Override
				public void run() {
					downloadPic();
				}
			}.start();
		}
		MobclickAgent.onPageStart("PlayBaseActivity");
		MobclickAgent.onResume(this);
	}

	protected abstract void pause();

	protected abstract void play();

	protected abstract int seekVideo(int p);

	protected void setELv() {
		elv.setCacheColorHint(0);
		elv.setDivider(new ColorDrawable(Color.WHITE));
		elv.setDividerHeight(1);
		// Clicking a child seeks to that item's time in seconds and highlights it; clicks in the
		// last group, including the single group a search builds, do nothing.
		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (groupPosition == group.size() - 1) {
				} else {
					List templist = (List) child.get(groupPosition);
					if (templist.size() > childPosition
							&& templist.get(childPosition) instanceof ListItem) {
						ListItem item = (ListItem) templist.get(childPosition);
						currentlist = list.indexOf(item);
						ladapter.setCurrent(currentlist);
						isChanging = true;
						int progress = (int) item.getTime();
						vv.seekTo(progress * 1000);
						isChanging = false;
						ladapter.notifyDataSetChanged();
						elv.setSelection(groupPosition);
						titleTv.setText(item.getTitle());
					}
				}
				return true;
			}
		});
		// Re-expands every group on each click and returns false, so the list still handles the
		// click as usual.
		elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				int count = parent.getCount();
				for (int i = 0; i < count; i++) {//设置不收缩列表项
					parent.expandGroup(i);
				}
				return false;
			}
		});
	}

	protected void setFlash() {
		isFlash = true;
	}

	protected void setQuizWB() {
		quizWb.getSettings().setJavaScriptEnabled(true);
		quizWb.getSettings().setBuiltInZoomControls(true);
		quizWb.getSettings().setSupportZoom(true);
		quizWb.getSettings().setUseWideViewPort(true);
		quizWb.getSettings().setLoadWithOverviewMode(true);
		// Returning true stops the quiz view from following links.
		quizWb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});
		quizWb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	protected void setVideo() {
		vv.setOnPreparedListener(this);
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaplayer) {
				// 检测意外结束
				if (flag) {
					String str = "视频播放失败,请稍候再试";
					Toast.makeText(PlayBaseActivity.this, str,
							Toast.LENGTH_SHORT).show();
				} else if (!isCompletion) {
					Toast.makeText(PlayBaseActivity.this, "视频播放完成,进入下一个课件",
							Toast.LENGTH_SHORT).show();
					nextExit(true);
				}
			}
		});
		vv.setPlayPauseListener(new org.teldanix.play.view.CustomVideoView.PlayPauseListener() {
			@Override
			public void onPlay() {
				// Play and pause reach the subclass only when the first shown image does not start
				// with "0.jpg".
				if (!showList.isEmpty()
						&& !(((ListItem) showList.get(0)).getImage()
								.startsWith("0.jpg"))) {
					play();
				}
			}

			@Override
			public void onPause() {
				if (!showList.isEmpty()
						&& !(((ListItem) showList.get(0)).getImage()
								.startsWith("0.jpg"))) {
					pause();
				}
			}
		});
		vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (flag) {
					String str = "视频播放失败,请稍候再试";
					Toast.makeText(PlayBaseActivity.this, str,
							Toast.LENGTH_SHORT).show();
				}
				switch (what) {
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					Log.e("tag", "media player died");
					try {
						// On a dead media server it retries start, and if that throws it posts
						// 1004 after 10 s.
						vv.start();
					} catch (Exception e) {
						Log.e("tag", e.toString());
						handler.sendEmptyMessageDelayed(1004, 10000);
					}
					break;
				case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:// 播放错误
					Toast.makeText(PlayBaseActivity.this, "视频格式目前无法播放",
							Toast.LENGTH_SHORT).show();
					break;
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:// 播放错误
					if (extra == -1013 || extra == -1004) {
						Toast.makeText(PlayBaseActivity.this, "视频格式目前无法播放",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
				// Returning true reports the error as handled, so MediaPlayer does not also call
				// the completion listener.
				return true;
			}
		});
	}

	/**
	 * The direction comes from comparing lastWeb to currentWeb; equal values try nothing. When no
	 * node is found, lecture returns to ImsAdapter.parent.
	 */
	protected boolean tryBrothers() {
		ImsItem parent = ImsAdapter.parent;
		boolean done = false;
		if (lastWeb > currentWeb) {
			done = tryNodes(parent, currentWeb, false);
		} else if (lastWeb < currentWeb) {
			done = tryNodes(parent, currentWeb, true);
		}
		lastWeb = currentWeb;
		if (!done) {
			lecture = ImsAdapter.parent;
		}
		return done;
	}

	/**
	 * Highlights the last item that starts before the current position. With times 0, 30 and 60 s
	 * and current 45000 ms, the loop stops at index 2 (60000 >= 45000) and steps back to 1. If no
	 * item reaches current, index becomes the last one. Selection scrolls one row above the
	 * highlight.
	 */
	protected void updateEIndex() {
		int l = list.size();
		if (!list.isEmpty()) {
			// 定位
			int index = 0;
			for (; index < l; index++) {
				if (((ListItem) list.get(index)).getTime() * 1000 >= current) {
					break;
				}
			}
			index -= 1;
			if (index < 0) {
				index = 0;
			}
			if (index != currentlist) {
				currentlist = index;
				ladapter.setCurrent(currentlist);
				ladapter.notifyDataSetChanged();
				if (currentlist > 0) {
					elv.setSelection(currentlist - 1);
				} else {
					elv.setSelection(currentlist);
				}
				titleTv.setText(((ListItem) list.get(currentlist)).getTitle());
			}
		}
	}
}
