/*
 * Shows the chapters of one course as a list, lets the user start, pause and delete their torrent
 * downloads, and shows how much of the download folder's disk is used. The chapter list, the
 * parent course and the expected chapter counts arrive in the launching intent's bundle. The
 * adapter reads each chapter's live torrent state from GloableParameters.myController and starts
 * downloads for chapters that have no state yet. A Timer posts message 2 to ChapterHandler about
 * every 1.2 seconds; that refreshes the disk figures, redraws the rows and marks the parent course
 * downloaded once every chapter is finished. Edit mode collects chapters in deleteCourses for
 * DeleteCourse, and pause-all repeats on a second Timer until isAllPause finds nothing active.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.TorStat;
import com.jalnorio.WebServerManager;
import com.jalnorio.cupzx.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.teldanix.play.NetUtil;
import org.teldanix.utils.Controller;
import org.teldanix.utils.Course;
import org.teldanix.utils.DeleteCourse;
import org.teldanix.utils.DensityUtil;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.ChildCourseDao;
import android.os.Message;
import java.lang.ref.WeakReference;
import org.teldanix.db.CourseDao;

public class CourseChapterActivity extends Activity implements View.OnClickListener {
	/**
	 * Each element is a HashMap whose "course" key holds a Course. The adapter is given this same
	 * list object, so changes to it show in the rows on the next notifyDataSetChanged.
	 */
	ArrayList child;
	boolean isEdit = false;
	Course fatherCourse;
	ProgressBar bar, bar2;
	TextView use, left, tv_delete_select;
	ChapterManageAdapter adapter;
	Handler handler;
	private TextView tv_high, tv_allPause;
	private ListView lv_download;
	private LinearLayout ll_bottom, ll_download_menu;
	private RelativeLayout rl_bottom;
	private boolean isHigh = false;
	private TextView tv_all;
	boolean allow3G = false;
	boolean isShow = true;
	/**
	 * Maps a course id to the number of chapters it should have. The refresh handler compares the
	 * adapter's count with the entry for fatherCourse.courseid.
	 */
	HashMap totalChildNum = new HashMap();
	/**
	 * Download folder read from the Settings preferences. An empty value makes the three space
	 * methods measure external storage instead.
	 */
	private String path;
	/**
	 * Chapters ticked in edit mode. Contains checks keep it free of duplicates, and each member
	 * has isCheck set to true while it is listed.
	 */
	ArrayList deleteCourses = new ArrayList();
	private static final String TAG = "CourseChapterActivity";
	private String STORE_NAME = "Settings";

	/**
	 * Returns an empty string when the key is missing, which the space methods read as "use
	 * external storage".
	 */
	private String getPreference(String val) {
		SharedPreferences settings = getSharedPreferences(STORE_NAME,
				Context.MODE_PRIVATE);
		String value = settings.getString(val, "");
		return value;
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		tv_high = (TextView) findViewById(R.id.tv_high);
		tv_high.setOnClickListener(this);
		ll_download_menu = (LinearLayout) findViewById(R.id.ll_download_menu);
		findViewById(R.id.tv_allstart).setOnClickListener(this);
		tv_allPause = (TextView) findViewById(R.id.tv_allpause);
		tv_allPause.setOnClickListener(this);
		findViewById(R.id.tv_delete).setOnClickListener(this);
		lv_download = (ListView) findViewById(R.id.lv_download);
		tv_delete_select = (TextView) findViewById(R.id.tv_delete_select);
		tv_delete_select.setOnClickListener(this);
		bar = (ProgressBar) findViewById(R.id.pb_space);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_all.setOnClickListener(this);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		use = (TextView) findViewById(R.id.use);
		left = (TextView) findViewById(R.id.left);
		bar2 = (ProgressBar) findViewById(R.id.bar);

		// Built only after onCreate has loaded child and fatherCourse, because the adapter keeps
		// the references it is given.
		adapter = new ChapterManageAdapter(this, this, child, fatherCourse);
		lv_download.setAdapter(adapter);
		lv_download
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int i, final long l) {
						final Course course = (Course) ((HashMap) child.get(i))
								.get("course");

						final TorStat torstat = GloableParameters.myController
								.getTorrentState(course.torname);
						// In edit mode a tap only toggles the selection, keeping isCheck and
						// deleteCourses in step. The delete button then shows the selected count,
						// or the cancel label when the count drops to zero.
						if (isEdit) {
							if (course.isCheck) {
								course.isCheck = false;
								if (deleteCourses.contains(course)) {
									deleteCourses.remove(course);
								}
							} else {
								course.isCheck = true;
								if (!deleteCourses.contains(course))
									deleteCourses.add(course);
							}

							if (deleteCourses.size() > 0) {
								tv_delete_select.setText("删除选中("
										+ deleteCourses.size() + ")");
							} else {
								tv_delete_select.setText("取消编辑");
							}
						} else {
							// Outside edit mode a tap acts on the torrent state. No state starts a
							// download, activity 3 or 4 stops the torrent, and any other
							// unfinished state resumes it.
							course.isDel = false;

							if (torstat == null) {
								// Downloading is refused when allow3G is off and getNNetType
								// returns 2. startAll and the adapter use the same check.
								if (!allow3G
										&& SendData
												.getNNetType(CourseChapterActivity.this) == 2) {
									WtToast.show(CourseChapterActivity.this,
											"非wifi网络不允许下载，可在设置中开启");
									return;
								}
								GloableParameters.myController
										.startDownloading(course,
												fatherCourse.filename, true);
							} else {
								if (torstat.activity == 4
										|| torstat.activity == 3) {
									GloableParameters.myController
											.stopTorrent(course.torname);
								} else {
									if (torstat.percentDone < 1f) {
										if (!allow3G
												&& SendData
														.getNNetType(CourseChapterActivity.this) == 2) {
											WtToast.show(
													CourseChapterActivity.this,
													"非wifi网络不允许下载，可在设置中开启");
											return;
										}
										GloableParameters.myController
												.startDownloading(course,
														fatherCourse.filename,
														false);
										// Requests the chapter's index.htm from the local web
										// server, on the port WebServerManager reports. This runs
										// on a new thread because Android forbids network calls on
										// the main thread.
										new Thread() {
											public void run() {
												StringBuilder url = new StringBuilder();
												url.append("http://127.0.0.1:");
												url.append(WebServerManager
														.getNginxPort());
												url.append("/WHATYP2PDATA/wats/");
												url.append(course.filename);
												url.append("/index.htm");
												NetUtil.getHtml_data(url.toString());
											}
										}.start();
									}
								}
							}
						}
						// Redraws the rows so the checkbox or status change shows at once instead
						// of on the next timer tick.
						adapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Runs PauseAllTask. Message 88 cancels this timer and sets it to null once nothing is active,
	 * so the pause-all click recreates it when it is null.
	 */
	Timer ptimer = new Timer();
	private TimerTask ptask;

	/**
	 * Returns false as soon as any unfinished chapter with a state has activity 3 or 4. Finished
	 * chapters and chapters without a state never count as active.
	 */
	final boolean isAllPause() {
		for (int i = 0, len = child.size(); i < len; i++) {
			Course course = (Course) ((HashMap) child.get(i)).get("course");
			TorStat torstat = GloableParameters.myController
					.getTorrentState(course.torname);
			if (torstat != null) {
				if (torstat.percentDone < 1f) {
					if (torstat.activity == 4 || torstat.activity == 3) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Called on the Timer thread by PauseAllTask, so it touches no views. It stops each active
	 * unfinished torrent, then posts 88 so the main-thread handler can check the result.
	 */
	final void pauseAll() {
		for (int i = 0, len = child.size(); i < len; i++) {
			Course course = (Course) ((HashMap) child.get(i)).get("course");
			TorStat torstat = GloableParameters.myController
					.getTorrentState(course.torname);
			if (torstat != null) {
				if (torstat.percentDone < 1f) {
					if (torstat.activity == 4 || torstat.activity == 3) {
						GloableParameters.myController
								.stopTorrent(course.torname);
					}
				}
			}
		}
		handler.sendEmptyMessage(88);
	}

	/**
	 * Uses pauseDownloading rather than stopTorrent for each listed course whose state has
	 * activity 3 or 4. Courses without a state are skipped.
	 */
	private void pauseSelect(ArrayList selectlist) {
		for (Iterator iterator = selectlist.iterator(); iterator.hasNext();) {
			Course element = (Course) iterator.next();
			TorStat torstat = GloableParameters.myController
					.getTorrentState(element.torname);
			if (torstat != null) {
				if (torstat.activity == 4 || torstat.activity == 3) {
					GloableParameters.myController.pauseDownloading(element);
				}
			}
		}
	}

	/**
	 * Free space as text, switching to gigabytes above 1024 MB. For example, 2048 MB gives "2.00G"
	 * and 512.5 MB gives "512.50MB".
	 */
	final String remainSpace() {
		String res = null;
		try {
			DecimalFormat df = new DecimalFormat("######0.00");
			File savePath;
			if (path.isEmpty()) {
				savePath = Environment.getExternalStorageDirectory();
			} else {
				savePath = new File(path);
			}
			StatFs stat = new StatFs(savePath.getPath());
			// Both factors are cast to double before multiplying, so large block counts cannot
			// overflow int arithmetic.
			double sdAvailSize = (double) stat.getAvailableBlocks()
					* (double) stat.getBlockSize();

			double m = sdAvailSize / (1024 * 1024);
			res = (m > 1024) ? df.format((m / 1024)) + "G" : df.format(m)
					+ "MB";
		} catch (Exception e) {

		}
		return res;
	}

	/**
	 * Despite the name, this returns the percentage of blocks in use. For example, 1000 total
	 * blocks with 250 available gives 75.0. On failure it returns -1, which the handler's
	 * greater-than-zero check ignores.
	 */
	final float remainSpaceInPercent() {
		float res = -1;
		try {
			File savePath;
			if (path.isEmpty()) {
				savePath = Environment.getExternalStorageDirectory();

			} else {
				savePath = new File(path);
			}
			StatFs stat = new StatFs(savePath.getPath());
			long iAvailableBlocks = stat.getAvailableBlocks();
			long iTotalBlocks = stat.getBlockCount();

			// Multiplying by 1.0 makes the division floating point, so a value such as 74.9 is not
			// cut to 74 before the final cast.
			res = (float) (100 * (iTotalBlocks - iAvailableBlocks) / (iTotalBlocks * 1.0));
		} catch (Exception e) {

		}
		return res;
	}

	/**
	 * The network check runs once for the whole batch. On a refused network no chapter is touched.
	 */
	private void startAll() {
		if (!allow3G && SendData.getNNetType(this) == 2) {
			WtToast.show(CourseChapterActivity.this, "非wifi网络不允许下载，可在设置中开启");
			return;
		}
		for (int i = 0, len = child.size(); i < len; i++) {
			Course course = (Course) ((HashMap) child.get(i)).get("course");
			TorStat torstat = GloableParameters.myController
					.getTorrentState(course.torname);
			course.isDel = false;
			if (torstat != null) {
				if (torstat.percentDone < 1f) {
					// Only chapters that already have a state and are unfinished are passed on.
					// Activity 4 is skipped, so activity 3 entries are restarted too. Chapters
					// with no state are left to the adapter, which starts them when their rows are
					// drawn.
					if (torstat.activity != 4) {
						GloableParameters.myController.startDownloading(course,
								fatherCourse.filename, false);
					}
				}
			}
		}
	}

	/**
	 * Switches the screen between edit mode and normal mode. In edit mode the bottom bar shrinks
	 * to a 44 dp strip holding the delete button; in normal mode it is a 22 dp strip with the
	 * space bar and labels.
	 */
	final void updateUi(boolean edit) {
		if (edit) {
			ll_download_menu.setVisibility(View.GONE);
			tv_high.setVisibility(View.GONE);
			tv_all.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) rl_bottom
					.getLayoutParams();
			layoutParams.height = DensityUtil
					.dip2px(CourseChapterActivity.this, 44);
			rl_bottom.setLayoutParams(layoutParams);

			bar.setVisibility(View.GONE);
			ll_bottom.setVisibility(View.GONE);
			tv_delete_select.setVisibility(View.VISIBLE);
			if (deleteCourses.size() > 0) {
				tv_delete_select.setText("删除选中(" + deleteCourses.size() + ")");
			} else {
				tv_delete_select.setText("取消编辑");
			}

			// The select-all label turns into deselect when every chapter is selected. With an
			// empty list and nothing selected, 0 equals 0, so the deselect label shows.
			if (deleteCourses.size() == child.size()) {
				tv_all.setText("全不选");
			} else {
				tv_all.setText("全选");
			}

			// Passing the mode to the adapter makes the rows swap their pause controls for
			// checkboxes.
			if (adapter != null)
				adapter.update(edit);
		} else {
			ll_download_menu.setVisibility(View.GONE);
			tv_high.setVisibility(View.VISIBLE);
			tv_all.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) rl_bottom
					.getLayoutParams();
			layoutParams.height = DensityUtil
					.dip2px(CourseChapterActivity.this, 22);
			rl_bottom.setLayoutParams(layoutParams);

			bar.setVisibility(View.VISIBLE);
			ll_bottom.setVisibility(View.VISIBLE);
			tv_delete_select.setVisibility(View.GONE);
			if (adapter != null)
				adapter.update(edit);
		}
	}

	/**
	 * Used space is total blocks minus available blocks, times the block size. For example,
	 * 3,000,000 used blocks of 4096 bytes is 11718.75 MB, which is above 1024, so it shows
	 * "11.44G".
	 */
	final String useSpace() {
		String res = null;
		try {
			DecimalFormat df = new DecimalFormat("######0.00");
			File savePath;
			if (path.isEmpty()) {
				savePath = Environment.getExternalStorageDirectory();
			} else {
				savePath = new File(path);
			}
			StatFs stat = new StatFs(savePath.getPath());
			long iAvailableBlocks = stat.getAvailableBlocks();
			long iTotalBlocks = stat.getBlockCount();
			double useSize = iTotalBlocks - iAvailableBlocks;
			double sdAvailSize = useSize * stat.getBlockSize();

			double m = sdAvailSize / (1024 * 1024);
			res = (m > 1024) ? df.format((m / 1024)) + "G" : df.format(m)
					+ "MB";
		} catch (Exception e) {

		}
		return res;
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.activity_download_manager_chapter);
		// Every state lookup and download call goes through this shared controller, so one is
		// created if none exists yet.
		if (GloableParameters.myController == null) {
			GloableParameters.myController = new Controller(this);
		}
		// The handler must exist before the timer starts, because the task posts to it. The first
		// tick comes after 300 ms, then one every 1200 ms.
		handler = new ChapterHandler(this);
		timer.schedule(task, 300, 1200);
		Bundle b = getIntent().getBundleExtra("bundle");
		if (b != null) {
			child = (ArrayList) b.getSerializable("child");
			fatherCourse = (Course) b.getSerializable("father");
			totalChildNum = (HashMap) b.getSerializable("totalChildNum");
			WtLog.e(TAG, "child size：" + child.size());
		}

		SharedPreferences sp = this.getSharedPreferences("allowPush",
				Context.MODE_PRIVATE);
		// Read from the "allowPush" preferences, defaulting to false when the key is absent.
		allow3G = sp.getBoolean("allow3G", false);

		path = getPreference("path");
		// Runs last, so the adapter receives the list and the parent course loaded from the
		// bundle.
		initView();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// In edit mode, back clears every selection and returns to normal mode instead of
			// leaving the screen.
			if (isEdit) {
				isEdit = false;
				for (Iterator iterator = deleteCourses.iterator(); iterator
						.hasNext();) {
					Course element = (Course) iterator.next();
					element.isCheck = false;
				}
				deleteCourses.clear();
				updateUi(isEdit);
			} else {
				finish();
				super.onBackPressed();
			}
			break;

		case R.id.tv_high:

			if (isHigh) {
				isHigh = false;
				ll_download_menu.setVisibility(View.GONE);
			} else {
				isHigh = true;
				ll_download_menu.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.tv_allstart:
			startAll();
			ll_download_menu.setVisibility(View.GONE);
			break;
		case R.id.tv_allpause:
			// Shows bar2 and replaces any running PauseAllTask with a new one, first run after one
			// second and then every second. ptimer is recreated when the handler has cancelled and
			// cleared it, because a cancelled Timer accepts no new tasks.
			bar2.setVisibility(View.VISIBLE);
			try {
				if (ptimer != null) {
					if (ptask != null) {
						ptask.cancel();
						ptask = new PauseAllTask(this);
						ptimer.schedule(ptask, 1000, 1000);
					} else {
						ptask = new PauseAllTask(this);
						ptimer.schedule(ptask, 1000, 1000);
					}
				} else {
					ptimer = new Timer();
					if (ptask != null) {
						ptask.cancel();
						ptask = new PauseAllTask(this);
						ptimer.schedule(ptask, 1000, 1000);
					} else {
						ptask = new PauseAllTask(this);
						ptimer.schedule(ptask, 1000, 1000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				bar2.setVisibility(View.GONE);
				WtLog.e(TAG, e.toString());
			}
			ll_download_menu.setVisibility(View.GONE);
			break;
		case R.id.tv_delete:
			isEdit = true;
			updateUi(isEdit);
			break;
		case R.id.tv_delete_select:

			// With a selection, deletion is handed to DeleteCourse along with the handler, the
			// list and the adapter. With none, the same button leaves edit mode, or shows a toast
			// when the list is empty.
			if (deleteCourses.size() > 0) {
				new DeleteCourse(CourseChapterActivity.this, handler,
						deleteCourses, child, adapter).deleteOnlyCourses(0, "");
			} else {
				if (!(child.size() > 0)) {
					WtToast.show(CourseChapterActivity.this, "无内容可以编辑");
					break;
				}
				isEdit = false;
				for (Iterator iterator = deleteCourses.iterator(); iterator
						.hasNext();) {
					Course element = (Course) iterator.next();
					element.isCheck = false;
				}
				deleteCourses.clear();
				updateUi(isEdit);
			}
			break;
		case R.id.tv_all:
			// Acts as a toggle: when everything is selected it clears the selection, otherwise it
			// adds each missing chapter.
			if (deleteCourses.size() == child.size()) {
				for (Iterator iterator = deleteCourses.iterator(); iterator
						.hasNext();) {
					Course element = (Course) iterator.next();
					element.isCheck = false;
				}
				deleteCourses.clear();
			} else {
				for (int i = 0, len = child.size(); i < len; i++) {

					Course course = (Course) ((HashMap) child.get(i))
							.get("course");
					if (!deleteCourses.contains(course))
						deleteCourses.add(course);
					course.isCheck = true;
				}
			}
			updateUi(isEdit);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Leaves edit mode the same way as the back button before letting the system back action
		// run.
		if (isEdit) {
			isEdit = false;
			for (Iterator iterator = deleteCourses.iterator(); iterator
					.hasNext();) {
				Course element = (Course) iterator.next();
				element.isCheck = false;
			}
			deleteCourses.clear();
			updateUi(isEdit);
		} else
			super.onBackPressed();
	}

	private Timer timer = new Timer();
	/**
	 * Posts refresh message 2 from the Timer thread. The handler does the view work on the main
	 * thread.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (isShow) {
				handler.sendEmptyMessage(2);
			}
		}
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels both timers so no further messages are posted after the activity is gone.
		timer.cancel();
		if (ptimer != null) {
			ptimer.cancel();
		}
	}

	/**
	 * Draws rows from the shared child list. Drawing also starts downloads, stops torrents on a
	 * refused network and records finished chapters, so getView has side effects beyond layout.
	 */
	static class ChapterManageAdapter extends BaseAdapter {
		private ArrayList child = new ArrayList();
		private Context context;
		private Course father;
		private boolean isEdit;

		private boolean allow3G;
		final CourseChapterActivity activity;

		public ChapterManageAdapter(CourseChapterActivity courseChapterActivity,
									Context context,
									ArrayList child, Course father) {
			super();
			this.activity = courseChapterActivity;
			this.context = context;
			this.child = child;
			this.father = father;
			SharedPreferences sp = context.getSharedPreferences("allowPush", Context.MODE_PRIVATE);
			// Read once here, with a default of true when the key is absent.
			allow3G = sp.getBoolean("allow3G", true);
		}


		private TorStat getTorrentState(String name) {
			return GloableParameters.myController.getTorrentState(name);
		}

		public int getCount() {
			return child.size();
		}

		public Object getItem(int i) {
			return child.get(i);
		}

		public long getItemId(int i) {
			return (long) i;
		}

		public View getView(int i, View convertView, ViewGroup viewgroup) {
			// Reuses the recycled row when there is one. Because of that, every view state below
			// is set explicitly in both branches.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_course_section, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.tv_course_name);
			TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			ImageView iv_pause = (ImageView) convertView.findViewById(R.id.ib_play);
			TextView pause = (TextView) convertView.findViewById(R.id.tv_play);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_download);
			TextView current = (TextView) convertView.findViewById(R.id.current);
			TextView total = (TextView) convertView.findViewById(R.id.total);
			TextView downSpeed = (TextView) convertView.findViewById(R.id.tv_downloadSpeed);
			Course course = (Course) ((HashMap) child.get(i)).get("course");
			TorStat tostat = getTorrentState(course.torname);
			DecimalFormat df2 = new DecimalFormat("#.##");
			if (tostat != null) {
				downSpeed.setText(df2.format(tostat.speed)+"Kb");
			}
			if (isEdit) {
				cb.setVisibility(View.VISIBLE);
				iv_pause.setVisibility(View.GONE);
				cb.setChecked(course.isCheck);
				pause.setVisibility(View.GONE);
			} else {
				cb.setVisibility(View.GONE);
				iv_pause.setVisibility(View.VISIBLE);
				pause.setVisibility(View.VISIBLE);
			}
			// A chapter with no torrent state has its download started whenever its row is drawn,
			// unless non-wifi downloading is not allowed and the network type is 2.
			// Because rows are redrawn on every timer tick, the start is requested repeatedly until a
			// state appears.
			if (tostat == null) {
				course.downStatus = 2;
				tv_status.setText("正在解析");
				current.setText("0MB");
				total.setText("0MB");
				if (allow3G || SendData.getNNetType(context) != 2) {
					GloableParameters.myController.startDownloading(course, father.filename, true);
				}
			} else {
				float totalSize = (float) (tostat.sizeWhenDone / (1000 * 1000));
				DecimalFormat df = new DecimalFormat("######0.0");
				String totalStr = (totalSize < 1000) ? df.format(totalSize) + "MB" : df.format(totalSize / 1000) + "GB";
				float curSize = totalSize * tostat.percentDone;
				String curStr = (curSize < 1000) ? df.format(curSize) + "MB" : df.format(curSize / 1000) + "GB";
				if (tostat.percentDone >= 1) {
					WtLog.d("!@#", "downStatus:" + course.downStatus);
					// flag limits the database write to once per Course object. After it,
					// downStatus is 0, which hides the pause controls below.
					if (course.flag == false) {
						WtLog.d("!@#", "downStatus----->2");
						new ChildCourseDao(activity.getApplicationContext(),
								GlobalUserInfo.USERID).updateDownStatus(
								course.onlineid, course.torname, 2);
						course.downStatus = 0;
						course.flag = true;
					}
					tv_status.setText("下载完成");
					current.setText(totalStr);
					total.setText(totalStr);
				} else if (tostat.activity == 4) {
					if (!allow3G && SendData.getNNetType(context) == 2) {
						GloableParameters.myController.stopTorrent(course.torname);
					}
					course.downStatus = 1;

					tv_status.setText("正在下载");
					current.setText(curStr);
					total.setText(totalStr);
					if (course.isDel) {
						GloableParameters.myController.pauseDownloading(course);
					}
				} else if (tostat.activity == 3) {
					if (!allow3G && SendData.getNNetType(context) == 2) {
						GloableParameters.myController.stopTorrent(course.torname);
					}
					course.downStatus = 2;
					tv_status.setText("正在排队");
					current.setText("0MB");
					total.setText("0MB");
				} else {
					course.downStatus = 2;
					tv_status.setText("已暂停");
					current.setText(curStr);
					total.setText(totalStr);
				}
			}
			// Maps downStatus to the row's control: hidden for 0, pause for 1, resume for 2.
			switch (course.downStatus) {
				case 0: // download finished
					iv_pause.setVisibility(View.GONE);
					pause.setVisibility(View.GONE);
					break;
				case 1: // downloading,pause
					iv_pause.setImageResource(R.drawable.pause_54_54);
					pause.setText("暂停");
					break;
				case 2: // pause,start
					iv_pause.setImageResource(R.drawable.continue_54_54);
					pause.setText("继续");
					break;
			}

			title.setText(course.coursename);
			// The deleted mark overrides whatever status text was set above.
			if (course.isDel) {
				tv_status.setText("已删除");
			}

			return convertView;
		}

		/**
		 * Stores the mode that getView reads, then redraws every row.
		 */
		public void update(boolean edit) {
			this.isEdit = edit;
			notifyDataSetChanged();
		}
	}

	/**
	 * Holds the activity through a WeakReference, so queued messages do not keep a finished
	 * activity alive. Messages that arrive after it is collected are dropped.
	 */
	static class ChapterHandler extends Handler {
		private final WeakReference activityRef;

		ChapterHandler(CourseChapterActivity activity) {
			super();
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// 从弱引用中获取宿主
			CourseChapterActivity activity = (CourseChapterActivity) activityRef.get();
			if (activity != null) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {

						case 88:
							// Reply to pauseAll. Once nothing is active, the progress bar hides
							// and the pause timer is cancelled and cleared, which ends the
							// repeating task.
							if (activity.isAllPause()) {
								activity.bar2.setVisibility(View.GONE);
								activity.ptimer.cancel();
								activity.ptimer = null;
							}
							break;
						case 2:
							String usespace = activity.useSpace();
							if (usespace != null)
								activity.use.setText(usespace);
							String restspace = activity.remainSpace();
							if (restspace != null)
								activity.left.setText(restspace);
							float usedspace = activity.remainSpaceInPercent();
							if (usedspace > 0)
								activity.bar.setProgress((int) usedspace);

							//数据源更新后，立即刷新到UI
							if (activity.adapter != null) {
								activity.adapter.notifyDataSetChanged();
							}


							// If totalChildNum has no entry for this course, the unboxing throws
							// and the catch block below swallows it, so the course is not marked.
							if (activity.adapter.getCount() >= (Integer)activity.totalChildNum.get(activity.fatherCourse.courseid)) {
								boolean isDown = true;
								for (int i = 0, len = activity.adapter.getCount(); i < len; i++) {
									Course course = (Course) ((HashMap) activity.adapter.getItem(i)).get("course");
									if (course.downStatus != 0) { // 章节未下载完成
										isDown = false;
										break;
									}
								}
								if (isDown) {// 如果所有章节已下载
									CourseDao cdbInstance = CourseDao.getIntence(activity);
									// The name passed to open is also passed to close, pairing the
									// two calls on the shared CourseDao instance.
									cdbInstance.open(this.getClass().getName());
									cdbInstance.updateHasDownload(activity.fatherCourse.courseid, true);
									cdbInstance.close(this.getClass().getName());
								}
							}
							break;
						case 100:
							// Leaves edit mode and tells DownloadManagerActivityNew with message
							// 101. arg1 is 1 when no chapters remain; otherwise arg1 is 2 and the
							// bundle lists the removed chapters' torrent names.
							activity.bar2.setVisibility(View.GONE);
							activity.adapter.notifyDataSetChanged();
							activity.isEdit = false;
							activity.updateUi(activity.isEdit);
							if (activity.child.size() == 0) {
								Bundle b = new Bundle();
								b.putString("onlineid", activity.fatherCourse.onlineid);
								DownloadManagerActivityNew.handler.obtainMessage(101, 1, 0, b).sendToTarget();
							} else {
								String[] tornames = new String[activity.deleteCourses.size()];
								for (int i = 0; i < activity.deleteCourses.size(); i++) {
									Course c = (Course) activity.deleteCourses.get(i);
									tornames[i] = c.torname;
								}
								Bundle b = new Bundle();
								b.putString("onlineid", activity.fatherCourse.onlineid);
								b.putStringArray("tornames", tornames);
								DownloadManagerActivityNew.handler.obtainMessage(101, 2, 0, b).sendToTarget();
							}
							// Cleared only after tornames has been built from it.
							activity.deleteCourses.clear();
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs pauseAll on the Timer thread once a second until message 88 finds nothing active and
	 * cancels ptimer.
	 */
	static class PauseAllTask extends TimerTask {
		final CourseChapterActivity activity;

		PauseAllTask(CourseChapterActivity mainActivity) {
			super();
			activity = mainActivity;
		}

		@Override
		public void run() {
			activity.pauseAll();
		}
	}
}
