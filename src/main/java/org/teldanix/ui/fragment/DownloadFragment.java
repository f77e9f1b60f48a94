/*
 * Shows downloaded courses as an expandable list of groups and children, and lets the user start,
 * pause or resume each torrent download, one at a time or all at once. onCreateView builds the
 * view once, loads the storage path and network setting, fills the parallel group and childList
 * lists from the controller's database through initList, and starts a one-second timer. The timer
 * and the background threads do not touch views; they post message codes to MyHandler, which
 * rebuilds the adapter, refreshes the storage and speed labels, or shows an error toast. Children
 * of a finished group come from a paths.xml file served by the local web server and are recorded
 * in a child database.
 */
package org.teldanix.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.TorStat;
import com.jalnorio.WebServerManager;
import com.jalnorio.cupzx.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teldanix.db.ChildTordbUtil;
import org.teldanix.play.NetUtil;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.adapter.DownFragmentAdapter;
import org.teldanix.utils.ChildSAXHandler;
import org.teldanix.utils.Course;
import org.teldanix.utils.SendData;
import org.teldanix.jalnorio.log.JalnorioLog;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DownloadFragment extends Fragment implements
		android.view.View.OnClickListener {

	private static final String TAG = "DownloadFragment";
	TextView speedV;
	TextView use, left;
	ProgressBar bar;
	Handler handler;
	/**
	 * Loaded from the "allowPush" preferences on every onCreateView; when false, network type 2
	 * blocks every start and resume path.
	 */
	boolean allow3G = false;
	ExpandableListView lv;
	DownFragmentAdapter adapter;

	/**
	 * Gates the timer task, so while this is false no periodic refresh message is posted; changed
	 * only through setShow.
	 */
	boolean isShow = true;

	/**
	 * Phone-mode toggle state for the start button; it starts false, so the first tap runs
	 * startAll.
	 */
	private boolean isStarted = false;

	boolean isPad;
	/**
	 * Stores the layout flag in the arguments bundle so that onCreate can read it back.
	 */
	public static DownloadFragment newInstance(boolean isPad) {
		DownloadFragment pdf = new DownloadFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPad", isPad);
		pdf.setArguments(bundle);
		return pdf;
	}
	/**
	 * A missing "isPad" argument defaults to true, which makes the start button only ever start
	 * all.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle mBundle = getArguments();
		isPad=mBundle.getBoolean("isPad",true);
	}

	private View view;
	private Button startBtn;

	/**
	 * On phones each tap alternates between startAll and pauseAll and relabels the button; on pads
	 * every tap calls startAll.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start:
			if(!isPad){
				isStarted = !isStarted;
				if (isStarted == true) {
					startAll();
					startBtn.setText("全部暂停");
				} else {
					pauseAll();
					startBtn.setText("全部开始ʼ");
				}
			}else{
				startAll();
			}

			break;
		}
	}
	/*
	 * 显示已经使用的空间;
	 */
	final String useSpace() {
		// Stays null if anything throws, and the handler then leaves the label unchanged; an empty
		// path falls back to external storage.
		String use = null;
		try {

			DecimalFormat decimalFormat = new DecimalFormat("######0.00");
			File root = path.isEmpty() ? Environment
					.getExternalStorageDirectory() : (new File(path));
			StatFs stat = new StatFs(root.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Used bytes are converted to megabytes, e.g. 1000 blocks with 400 free at 4096 bytes
			// gives 600*4096/1048576 = 2.34375, shown as "2.34MB".
			double usedSpace = (stat.getBlockCount() - availableBlocks)
					* blockSize / (1024 * 1024.0);
			// Past 1024 MB the value is shown in gigabytes instead, e.g. 2048 MB becomes "2.00G".
			if (usedSpace > 1024) {
				use = decimalFormat.format(usedSpace / 1024.0) + "G";
			} else {
				use = decimalFormat.format(usedSpace) + "MB";
			}
		} catch (Exception e) {
		}

		return use;
	}

	/*
	 * 显示剩余空间;
	 */
	final String remainSpace() {
		String f = null;
		try {
			DecimalFormat decimalFormat = new DecimalFormat("######0.00");
			File root = path.isEmpty() ? Environment
					.getExternalStorageDirectory() : (new File(path));
			StatFs stat = new StatFs(root.getPath());
			final long blockSize = stat.getBlockSize();
			// Free blocks times block size in megabytes, with the same MB/G switch at 1024 as
			// useSpace.
			double freeSpace = (stat.getAvailableBlocks()) * (blockSize)
					/ (1024 * 1024.0);

			if (freeSpace > 1024) {
				f = decimalFormat.format(freeSpace / 1024.0) + "G";
			} else {
				f = decimalFormat.format(freeSpace) + "MB";
			}
		} catch (Exception e) {
		}

		return f;
	}

	/*
	 * 已用空间占 下载目录空间的百分比
	 */
	final float remainSpaceInPercent() {
		// The result is the used share despite the name: -1 on failure, which the handler's > 0
		// check skips.
		float usedSpace = -1;
		try {
			File root = path.isEmpty() ? Environment
					.getExternalStorageDirectory() : (new File(path));
			StatFs stat = new StatFs(root.getPath());
			long b = stat.getAvailableBlocks();
			long c = stat.getBlockCount();
			// E.g. 200 blocks with 50 free gives 150*100/200.0 = 75.0; a zero block count gives
			// NaN, which also fails the caller's > 0 check.
			usedSpace = (float) ((c - b) * 100L / (c * 1.0));

		} catch (Exception e) {
		}

		return usedSpace;
	}
/*
 * 下载速度总计
 */
	final String getTotalSpeed() {
		TorStat stat;
		Course course;
		LinkedHashMap<String, Object> map;
		ArrayList<Map<String, Object>> children;
		DecimalFormat decimalFormat = new DecimalFormat("######0.0");
		String use = "";
		int speedTotal = 0;

		// Adds up the speeds of unfinished entries with activity code 4, walking groups first and
		// then every child list.
		final int groupSize = group.size();
		for (int i = 0; i < groupSize; i++) {
			map = (LinkedHashMap<String, Object>) group.get(i);
			course = (Course) map.get("course");
			stat = GloableParameters.myController.getTorrentState(course.torname);
			if (stat != null) {
				if (stat.percentDone < 1.0f && stat.activity == 4) {
					speedTotal += stat.speed;
				}
			}
		}

		final int childSize = childList.size();
		for (int i = 0; i < childSize; i++) {
			children = childList.get(i);
			final int groupChildSize = children.size();
			for (int j = 0; j < groupChildSize; j++) {
				map = (LinkedHashMap<String, Object>) children.get(j);
				course = (Course) map.get("course");
				stat = GloableParameters.myController.getTorrentState(course.torname);
				if (stat != null) {
					if (stat.percentDone < 1.0f && stat.activity == 4) {
						speedTotal += stat.speed;
					}
				}
			}
		}
		// The total is labelled in KBps and switches to MBps above 1000, e.g. 1500 becomes "1.5
		// MBps" and 800 becomes "800.0 KBps".
		if (speedTotal > 1000) {
			use = decimalFormat.format(speedTotal / 1000.0) + " MBps";
		} else {
			use = decimalFormat.format(speedTotal) + " KBps";
		}
		return use;
	};
	/*
	 * 检查种子是否下载完成
	 */
	final void checkTorrent(final Course course, final int PosOfGroup,
			TorStat stat) {
		// Only a complete torrent (percentDone at least 1) triggers child loading, on a new thread
		// because getChild does a network read.
		if (stat != null) {
			if (stat.percentDone >= 1f) {
				new Thread() {
					@Override
					public void run() {
						getChild(course, PosOfGroup);
					}
				}.start();
			}
		}
	}
	/*
	 * 获取解析子项条目
	 */
	final void getChild(final Course course, final int PosOfGroup) {
		// Runs off the main thread. It reads the group's paths.xml from the local server on the
		// current nginx port.
		final String Url = "http://127.0.0.1:"
				+ WebServerManager.getNginxPort() + "/WHATYP2PDATA/wats/"
				+ course.filename + "/paths.xml";

		ArrayList<Map<String, Object>> childrenTemp = new ArrayList<Map<String, Object>>();
		String course_url_data = NetUtil.getHtml_data(Url);
		// An empty response skips parsing, but the slot below is still replaced by the empty list.
		if (course_url_data.length() > 0) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				try {
					// External entities are switched off where the parser supports it; a parser
					// that rejects the features still parses.
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
					// parser does not support these features
				}
				ChildSAXHandler handler = new ChildSAXHandler(childrenTemp,
						course);
				reader.setContentHandler(handler);
				reader.parse(new InputSource(new ByteArrayInputStream(
						course_url_data.getBytes())));
				// The parsed children are read afterwards from childrenTemp, which the SAX handler
				// was given; the return value here is not used.
				handler.getResult();

			} catch (Exception e) {
				// In this catch, handler is the fragment's MyHandler field, because the SAX
				// handler local is scoped to the try block; code 10 shows a toast.
				Message message = new Message();
				message.what = 10;
				message.obj = e.toString();
				handler.sendMessage(message);
			}
		}
		// Replaces the group's slot in place so that index PosOfGroup still lines up with group,
		// then asks the main thread to refresh the list.
		childList.set(PosOfGroup, childrenTemp);
		handler.sendEmptyMessage(1);
		final int childTempSize = childrenTemp.size();
		// Each parsed child's course id and torrent name is inserted into the child database
		// between open and close.
		if (childTempSize > 0) {
			final ChildTordbUtil util = ChildTordbUtil
					.getIntence(getActivity());
			util.open();
			for (int childTempOfIndext = 0; childTempOfIndext < childTempSize; childTempOfIndext++) {
				Course course1 = (Course) childrenTemp.get(childTempOfIndext)
						.get("course");
				util.insert(course1.courseid, course1.torname);

			}
			util.close();
		}
	}

	/*
	 * 保存路径名字
	 */

	private String STORE_NAME = "Settings";
	private String path;

	private String getPreference(String key) {
		SharedPreferences settings = getActivity().getSharedPreferences(
				STORE_NAME, Context.MODE_PRIVATE);
		// Missing keys return "", which the storage methods treat as "use external storage".
		return settings.getString(key, "");
	}

	// --- 目录数据初始化
	ArrayList<ArrayList<Map<String, Object>>> childList = new ArrayList();
	/**
	 * group and childList are parallel: index i of one matches index i of the other, and the
	 * adapter holds these same list objects, so they are mutated in place and never reassigned.
	 */
	ArrayList<Map<String, Object>> group = new ArrayList();

	/*
	 * 获取课程条目，更新UI数据信息
	 */
	private boolean initList() {
		final LinkedHashMap<String, Course> list = GloableParameters.myController.getCourseFromDB();
		// When the database has the same count and every shown course's onlineid is still present,
		// nothing is rebuilt and false is returned.
		if (list.size() == group.size()) {// 检测是否有新的视频下载入库列表
			final int size = group.size();
			Map<String, Object> map;
			Course course;
			boolean flag = true;
			for (int index = 0; index < size; index++) {
				map = group.get(index);
				course = (Course) map.get("course");
				if (!list.containsKey(course.onlineid)) {
					flag = false;
					break;
				}
			}
			if (flag) {
				return false;
			}
		}
		Map<String, Course> map = list;
		Iterator<Map.Entry<String, Course>> it = map.entrySet().iterator();
		LinkedHashMap<String, Object> courseMap;
		// Inner lists are cleared before removal so that any reference the adapter still holds
		// sees them empty.
		group.clear();
		while (childList.isEmpty() == false) {
			childList.get(0).clear();
			childList.remove(0);
		}
		Course course;
		while (it.hasNext()) {
			Map.Entry<String, Course> entry = it.next();
			course = entry.getValue();
			// Courses whose torname is "local" are left out of the list entirely.
			if (course.torname != null && course.torname.equals("local")) {
				continue;
			}
			courseMap = new LinkedHashMap<String, Object>();
			courseMap.put("course", course);
			courseMap.put("select", "f");
			group.add(courseMap);
			// An empty child list is added for every group so that the indices stay aligned; it is
			// filled later by getChild.
			childList.add(new ArrayList<Map<String, Object>>());
			// Only "_wats" courses with a known torrent state can load children, and only once
			// complete, through checkTorrent.
			if (course.filename.contains("_wats")) {
				TorStat stat = GloableParameters.myController
						.getTorrentState(course.torname);
				if (stat != null) {
					checkTorrent(course, group.size() - 1, stat);
				}
			}

		}

		handler.sendEmptyMessage(1);
		return true;
	}
	
		/**
		 * Holds the fragment weakly so that queued messages do not keep a destroyed fragment
		 * alive; every message is ignored once it is gone.
		 */
		static class MyHandler extends Handler {
			   private final WeakReference<DownloadFragment> mActivity;

			   MyHandler(DownloadFragment activity) {
			    mActivity = new WeakReference<DownloadFragment>(activity);
			   }

			   @Override
			   public void handleMessage(Message msg) {
			    DownloadFragment activity = mActivity.get();
			    if (activity != null) {
			    	super.handleMessage(msg);
	 try{
			// Code 1 creates the adapter on first use and otherwise just notifies it of data
			// changes.
			if (msg.what == 1) {
				if (activity.adapter == null) {
					activity.adapter = new DownFragmentAdapter(activity.getActivity(), activity.group,
							activity.childList,activity.isPad);
					activity.lv.setAdapter(activity.adapter);
				} else {
					activity.adapter.notifyDataSetChanged();
				}
			} else if (msg.what == 2) {
				
				// Code 2 is the timer tick: it refreshes used and free space, the usage bar, the
				// total speed and the list rows, skipping null or non-positive results.
				final String useSpaceTemp = activity.useSpace();
				if (useSpaceTemp != null)
					activity.use.setText(useSpaceTemp);
				final String remainSpaceTemp = activity.remainSpace();
				if (remainSpaceTemp != null)
					activity.left.setText(remainSpaceTemp);
				final float remainSpaceInPercentTemp = activity
						.remainSpaceInPercent();
				if (remainSpaceInPercentTemp > 0)
					activity.bar.setProgress((int) remainSpaceInPercentTemp);
				activity.speedV.setText(activity.getTotalSpeed());
				if (activity.adapter!=null) {
					activity.adapter.notifyDataSetChanged();
				}
			}else if (msg.what == 10) {
				// Code 10 shows the error toast only while the fragment is attached to an
				// activity.
				if (activity.getActivity()!=null) {
					Toast.makeText(activity.getActivity(), "\ufffd\ufffd\u0221\ufffd\ufffd\u013f\u00bc\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}
			}
} catch (Exception e) {
	// Any failure while updating views is logged instead of being thrown from the handler.
	Log.e("tag","pad download fragment\n"+e.toString());
}
			    }
			   }
		}
	private Timer timer=new Timer();
	/**
	 * Runs on the timer thread, so it only posts code 2 and leaves the view work to the handler.
	 */
	private TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				  if(isShow!=true)
		        	  return;
				handler.sendEmptyMessage(2);
			}
		};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a controller nothing here can work, so the host activity is finished and no view
		// is returned.
		if(GloableParameters.myController==null){
			getActivity().finish();
			return null;
		}
		// The path and allow3G are re-read on every call, so setting changes apply when the view
		// is re-attached.
		path = getPreference("path");
		// 3G下载开关（设置中的 allowPush/allow3G）；非移动网络时总可下载（点击时判断网络）
		allow3G = getActivity().getSharedPreferences("allowPush", 0).getBoolean("allow3G", false);
		// The view is built and the timer scheduled only once; a TimerTask cannot be scheduled
		// twice.
		if (view == null) {
			view = inflater.inflate(R.layout.download_fragment_phone, container, false);
				// Created here on the UI thread, so posted messages are handled on that thread.
				handler = new MyHandler(this);

			speedV = (TextView) view.findViewById(R.id.speed);
			use = (TextView) view.findViewById(R.id.use);
			left = (TextView) view.findViewById(R.id.left);
			bar = (ProgressBar) view.findViewById(R.id.progressBar1);
			startBtn = (Button) view.findViewById(R.id.start);
			startBtn.setOnClickListener(this);
			lv = (ExpandableListView) view.findViewById(R.id.list);
			lv.setGroupIndicator(null);
			lv.setBackgroundColor(Color.TRANSPARENT);
			lv.setCacheColorHint(0);
			
			
			lv.setOnChildClickListener(new OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					// Child click: with no torrent state it starts a new download under the
					// group's filename; activity 4 or 3 pauses it; otherwise an unfinished
					// download resumes.
					final ArrayList<Map<String, Object>> children = childList
							.get(groupPosition);
					final Map<String, Object> map = children
							.get(childPosition);
					final Course course = (Course) map.get("course");
					final Course group_course = (Course) group
							.get(groupPosition).get("course");
					final TorStat stat = GloableParameters.myController.getTorrentState(course.torname);
					if (stat == null) {
						// Network type 2 blocks the start unless allow3G is set, and a toast tells
						// the user why.
						if (!allow3G && 2 == SendData.getNNetType(getActivity())) {
							Toast.makeText(getActivity(), "3G网络不允许下载，可在设置中开启",
									Toast.LENGTH_SHORT).show();
						} else
							GloableParameters.myController.startDownloading(course,
									group_course.filename, true);
					} else {
						if (stat.activity == 4 || stat.activity == 3) {
							GloableParameters.myController.pauseDownloading(course);
						} else {
							if (stat.percentDone < 1f) {
								if (!allow3G && 2 == SendData.getNNetType(getActivity())) {
									Toast.makeText(getActivity(),
											"3G网络不允许下载，可在设置中开启",
											Toast.LENGTH_SHORT).show();
								} else {
									GloableParameters.myController.startDownloading(
											course, group_course.filename, false);
									// After a resume, the child's index.htm is requested from the
									// local server on a background thread; the response is
									// discarded.
									new Thread() {
										public void run() {
											NetUtil.getHtml_data("http://127.0.0.1:"
													+ WebServerManager
															.getNginxPort()
													+ "/WHATYP2PDATA/wats/"
												    + course.filename + "/index.htm");		
										};
									}.start();
								}
							}
						}
					}

					// Returning true marks the click as handled.
					return true;
				}

			});

			
			lv.setOnGroupClickListener(new OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {

					// A group with children just toggles its expansion; an empty group instead
					// acts on its own download.
					ArrayList<Map<String, Object>> children = childList
							.get(groupPosition);
					if (!children.isEmpty()) {
						if (lv.isGroupExpanded(groupPosition)) {
							lv.collapseGroup(groupPosition);
						} else {
							lv.expandGroup(groupPosition);
						}
					} else {
						Map<String, Object> map = group.get(groupPosition);
						final Course course = (Course) map.get("course");
						final TorStat stat = GloableParameters.myController
								.getTorrentState(course.torname);
						// "_wats" groups only try to load their children; other groups start,
						// pause or resume like a child, using "" for a new start.
						if (course.filename.contains("_wats")) {
							checkTorrent(course, groupPosition, stat);
						} else {
							if (stat == null) {
								if (!allow3G && 2 == SendData.getNNetType(getActivity())) {
									Toast.makeText(getActivity(), "3G网络不允许下载，可在设置中开启",
											Toast.LENGTH_SHORT).show();
									// Returning early skips the expandGroup call below when the
									// network blocks the download.
									return true;
								}
								GloableParameters.myController.startDownloading(course, "",
										true);
							} else {
								if (stat.activity == 4 || stat.activity == 3) {
									GloableParameters.myController.pauseDownloading(course);
								} else {
									if (stat.percentDone < 1f) {
										if (!allow3G && 2 == SendData.getNNetType(getActivity())) {
											Toast.makeText(getActivity(),
													"3G网络不允许下载，可在设置中开启",
													Toast.LENGTH_SHORT).show();
											return true;
										}
										GloableParameters.myController.startDownloading(
												course, course.filename, false);
										new Thread() {
											public void run() {
												NetUtil.getHtml_data("http://127.0.0.1:"												
														+ WebServerManager
																.getNginxPort()
														+ "/WHATYP2PDATA/wats/"
														+ course.filename
														+ "/index.htm");
											};
										}.start();
									}
								}
							}
						}
						// Expands the group so that children loaded later by getChild show up
						// without another tap.
						lv.expandGroup(groupPosition);
					}

					// Consumed so the list does not apply its own expand or collapse as well.
					return true;
				}
			});

			// Fills the lists and then starts refresh ticks after one second, repeating every
			// second.
			initList();
			timer.schedule(task, 1000, 1000);
		} else {
			// A cached view may still sit in its old parent, which must give it up before it can
			// be returned again.
			ViewGroup grobackground = (ViewGroup) view.getParent();
			if (grobackground != null) {
				grobackground.removeAllViewsInLayout();
			}

		}

		return view;
	}

	public void onPause() {
		super.onPause();
	    // Page-end tracking here pairs with the page-start calls in onResume.
	    MobclickAgent.onPageEnd("DownloadFragment");    
	    JalnorioLog.EndAnalyze(getActivity(),"DownloadFragment");
	}

	public void onResume() {
		super.onResume();
	    MobclickAgent.onPageStart("DownloadFragment"); 
	    JalnorioLog.LoadAnalyze(getActivity(),"DownloadFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the periodic ticks; the timer cannot be reused afterwards.
		timer.cancel();
	}
	
	/*
	 * 全部开始下载
	 */
	private void startAll() {
		// Network type 2 is blocked unless allow3G is set (loaded in onCreateView).
		if (!allow3G && 2 == SendData.getNNetType(getActivity())) {
			// Starts only entries that already have a torrent state, are unfinished and do not
			// have activity code 4; entries never started are left alone.
			Toast.makeText(getActivity(), "3G网络不允许下载，可在设置中开启",
					Toast.LENGTH_SHORT).show();
		} else {
			TorStat stat;
			Course course;
			LinkedHashMap<String, Object> map;
			ArrayList<Map<String, Object>> children;
			final int groupSize = group.size();
			for (int i = 0; i < groupSize; i++) {
				map = (LinkedHashMap<String, Object>) group.get(i);
				course = (Course) map.get("course");
				stat = GloableParameters.myController.getTorrentState(course.torname);
				if (stat != null) {
					if (stat.percentDone < 1.0f && stat.activity != 4) {
						GloableParameters.myController.startDownloading(course, "",
								false);
					}
				}
			}

			final int childSize = childList.size();
			for (int i = 0; i < childSize; i++) {
				children = childList.get(i);
				final int groupChildSize = children.size();
				for (int j = 0; j < groupChildSize; j++) {
					map = (LinkedHashMap<String, Object>) children.get(j);
					course = (Course) map.get("course");
					stat = GloableParameters.myController.getTorrentState(course.torname);
					if (stat != null) {
						// Children resume under their own filename, while groups above use "".
						if (stat.percentDone < 1.0f && stat.activity != 4) {
							GloableParameters.myController.startDownloading(course,
									course.filename, false);
						}
					}
				}
			}
		}
	}
	/*
	 * 全部暂停下载
	 */
	private void pauseAll() {
		TorStat stat;
		Course course;
		LinkedHashMap<String, Object> map;
		ArrayList<Map<String, Object>> children;
		final int groupSize = group.size();
		for (int i = 0; i < groupSize; i++) {
			map = (LinkedHashMap<String, Object>) group.get(i);
			course = (Course) map.get("course");
			stat = GloableParameters.myController.getTorrentState(course.torname);
			if (stat != null) {
				// Pauses unfinished entries whose activity code is 4 or 3, groups first and then
				// children.
				if (stat.percentDone < 1f
						&& (stat.activity == 4 || stat.activity == 3)) {
					GloableParameters.myController.pauseDownloading(course);
				}
			}
		}

		final int childSize = childList.size();
		for (int i = 0; i < childSize; i++) {
			children = childList.get(i);
			final int groupChildSize = children.size();
			for (int j = 0; j < groupChildSize; j++) {
				map = (LinkedHashMap<String, Object>) children.get(j);
				course = (Course) map.get("course");
				stat = GloableParameters.myController
						.getTorrentState(course.torname);
				if (stat != null) {
					if (stat.percentDone < 1f
							&& (stat.activity == 4 || stat.activity == 3)) {
						GloableParameters.myController.pauseDownloading(course);
					}
				}
			}
		}

	}
	public void refresh() {
		// Rebuilds only when the database changed; initList also posts code 1 itself.
		if (initList()) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	public void setShow(boolean isShow) {
		// Set false to stop the timer's refresh messages without cancelling the timer.
		this.isShow = isShow;
	}
}
