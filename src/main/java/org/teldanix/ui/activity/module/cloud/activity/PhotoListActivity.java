/*
 * Lets the user pick photo folders to back up and returns the chosen folder paths to the caller.
 * onCreate loads the already stored paths into pset, then starts a background thread running
 * getList. getList either reloads the cached folder list and rechecks it, or scans external
 * storage, adding each folder that holds a photo to listAll. On the main thread, MyHandler
 * refreshes the list from listAll, shows the path being scanned and hides the progress bar when
 * the scan ends. Row taps toggle selection only after the scan; the button then runs dealBack.
 */
package org.teldanix.ui.activity.module.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;

import org.teldanix.bean.PhotoDirItem;
import org.teldanix.db.BackupDBUtil;
import org.teldanix.db.LocaldbUtil;
import org.teldanix.ui.activity.module.cloud.adapter.PhotoListAdapter;

public class PhotoListActivity extends Activity implements OnClickListener{

	private Button btn;
	TextView path;
	ProgressBar bar;
	private ListView lv;
	private PhotoListAdapter adapter;
	private Handler handler;
	private LocaldbUtil db;
	private BackupDBUtil back_db;
	/**
	 * listAll is written by the scan thread and read by the UI thread, so each add, remove or copy
	 * locks on it; list is the UI-side copy the adapter shows.
	 */
	private LinkedList listAll = new LinkedList();
	LinkedList list = new LinkedList();
	/**
	 * pset holds folder paths already stored in back_db; set keeps scanned folders from being
	 * added twice.
	 */
	private HashSet pset = new HashSet();
	private HashSet set = new HashSet();
	private String defpath;
	boolean cancel = false;
	private boolean pause = false;
	/**
	 * Starts at pset.size() in onCreate, then goes up or down with each row tap.
	 */
	int count = 0;

	/**
	 * Compares the final selection with pset. Example: pset {A,B} and selected {B,C} deletes A,
	 * inserts C and returns [B,C] under "path" with RESULT_OK.
	 */
	private void dealBack() {
		Intent i = new Intent();
		ArrayList dellist = new ArrayList();
		ArrayList list1 = new ArrayList();
		ArrayList list2 = new ArrayList();
		for (int index = 0; index < list.size(); index++) {
			PhotoDirItem item = (PhotoDirItem) list.get(index);
			String path = item.f.getAbsolutePath();
			if (pset.contains(path) && !item.selected) {
				dellist.add(path);
			}
			if (item.selected) {
				if (!pset.contains(path)) {
					list1.add(path);
				}
				list2.add(item.f.getAbsolutePath());
			}
		}
		if (!dellist.isEmpty()) {
			back_db.delete(dellist);
		}
		if (!list1.isEmpty()) {
			back_db.insert(list1);
		}
		i.putStringArrayListExtra("path", list2);
		this.setResult(Activity.RESULT_OK, i);
		this.finish();
	}

	/**
	 * Walks the tree depth-first and passes root unchanged to each recursive call. With root true,
	 * a directory whose absolute path equals defpath is not walked again at any depth, because the
	 * first pass already scanned it. A photo's parent folder is added only once, with its photo
	 * count from getNum.
	 */
	private void getAllFiles(File parent, boolean root) {
		if (cancel) {
			return;
		}
		// Blocks the scan thread while pause is true, checking once per second.
		while (pause) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}
		// listFiles returns null for unreadable paths, which are then skipped.
		File[] files = parent.listFiles();
		if (files != null)
			for (File f : files) {
				if (cancel) {
					break;
				}
				if (root) {
					if (f.isDirectory() && !f.getAbsolutePath().equals(defpath)) {
						// Each directory entered posts message 2 so the path label shows scan
						// progress.
						Message msg = handler.obtainMessage(2, f
								.getAbsolutePath());
						handler.sendMessage(msg);
						getAllFiles(f, root);
					} else if (isPhoto(f)) {
						File dir = f.getParentFile();
						if (!set.contains(dir.getAbsolutePath())) {
							set.add(dir.getAbsolutePath());
							PhotoDirItem item = new PhotoDirItem();
							item.f = dir;
							item.num = getNum(dir);
							synchronized (listAll) {
								listAll.add(item);
							}
						}
					}
				} else {
					if (f.isDirectory()) {
						Message msg = handler.obtainMessage(2, f
								.getAbsolutePath());
						handler.sendMessage(msg);
						getAllFiles(f, root);
					} else if (isPhoto(f)) {
						File dir = f.getParentFile();
						if (!set.contains(dir.getAbsolutePath())) {
							set.add(dir.getAbsolutePath());
							PhotoDirItem item = new PhotoDirItem();
							item.f = dir;
							item.num = getNum(dir);
							synchronized (listAll) {
								listAll.add(item);
							}
						}
					}
				}
			}
	}

	/**
	 * Runs on the background thread started in onCreate.
	 */
	final void getList() {
		synchronized (listAll) {
			// Loads the folder list cached under "0" by refresh.
			db.getAll(listAll, "0");
		}
		if (listAll.isEmpty()) {
			// No cache yet: scan DCIM first, then all external storage with root true so DCIM is
			// skipped.
			File dir = new File(defpath);
			getAllFiles(dir, false);
			File sdcard = Environment.getExternalStorageDirectory();
			getAllFiles(sdcard, true);
		} else {
			// Goes backwards so removing an index does not shift entries not yet checked; empty or
			// unreadable folders are dropped, the rest get a fresh count.
			for (int index = listAll.size() - 1; index >= 0; index--) {
				PhotoDirItem item = (PhotoDirItem) listAll.get(index);
				int num = isValid(item.f);
				if (num > 0) {
					item.num = num;
					continue;
				}
				synchronized (listAll) {
					listAll.remove(index);
				}
			}
		}
		// Preselects folders already stored in back_db.
		for (int index = 0; index < listAll.size(); index++) {
			PhotoDirItem item = (PhotoDirItem) listAll.get(index);
			String path = item.f.getAbsolutePath();
			if (pset.contains(path)) {
				item.selected = true;
			}
		}
		// Message 0 hides the bar, so the next message-1 refresh takes its final branch.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Counts only regular files with a photo extension.
	 */
	private int getNum(File file) {
		int nums = 0;
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files) {
				if (!f.isFile()) {
					continue;
				}
				if (isPhoto(f)) {
					nums++;
				}
			}
		return nums;
	}

	private boolean isPhoto(File file) {
		// Lowercasing makes the match case-insensitive, e.g. "IMG.JPG" counts.
		String name = file.getName().toLowerCase(Locale.CHINA);
		if (name.endsWith(".jpg") || name.endsWith(".png")
				|| name.endsWith(".jpeg") || name.endsWith(".gif")) {
			return true;
		}
		return false;
	}

	// 判断是否是有效的相册文件夹，返回其中图片的数量
	private int isValid(File file) {
		int size = 0;
		if (!file.isDirectory() || !file.canRead()
				|| file.listFiles() == null) {
			return size;
		}
		for (File f : file.listFiles()) {
			if (isPhoto(f)) {
				size++;
			}
		}
		return size;
	}

	/**
	 * While the scan is still running, this reschedules itself every 5 seconds to show partial
	 * results. Once the bar is hidden, the final list is cached under "0" unless the scan was
	 * cancelled, and listAll is released,
	 * so it must not be used after that.
	 */
	final void refresh() {
		list.clear();
		synchronized (listAll) {
			list.addAll(listAll);
		}
		setAdapter();
		if (bar.getVisibility() == View.VISIBLE) {
			handler.sendEmptyMessageDelayed(1, 5000);
		} else {
			if (!cancel) {
				db.record(listAll, "0");
			}
			listAll.clear();
			listAll = null;
		}
		setButton();
	}

	private void setAdapter() {
		// The adapter keeps the same list object, so later refreshes only need
		// notifyDataSetChanged.
		if (adapter == null) {
			adapter = new PhotoListAdapter(this, list, 1);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	final void setButton() {
		if (count == 0) {
			btn.setText("选择相册");
		} else {
			btn.setText("选择(" + count + ")个相册");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			// With nothing selected the button does nothing.
			if (count != 0)
				dealBack();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_list);
		lv = (ListView) findViewById(R.id.list);
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
		findViewById(R.id.bottom).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title)).setText("选择要备份的相册");
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps are ignored while the bar is visible, i.e. until the scan ends; the
				// checkbox icon is set directly on the tapped row.
				if (bar.getVisibility() != View.VISIBLE) {
					PhotoDirItem item = (PhotoDirItem) list.get(position);
					item.selected = !item.selected;
					if (item.selected) {
						count++;
						((ImageView) view.findViewById(R.id.choose))
								.setImageResource(R.drawable.checkbox_on);
					} else {
						count--;
						((ImageView) view.findViewById(R.id.choose))
								.setImageResource(R.drawable.checkbox_off);
					}
					setButton();
				}
			}
		});
		bar = (ProgressBar) findViewById(R.id.bar);
		path = (TextView) findViewById(R.id.path);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel = true;
				finish();
			}
		});
		// defpath is the DCIM folder on external storage and is scanned first.
		defpath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/DCIM";
		db = LocaldbUtil.getIntence(this);
		back_db = BackupDBUtil.getIntence(this);
		handler = new MyHandler(this);
		// pset must be filled before the thread starts, since getList reads it to preselect rows.
		back_db.getFileList(pset);
		count = pset.size();
		new Thread() {
			public void run() {
				getList();
			};
		}.start();
		// First refresh after one second; refresh then reschedules itself every five seconds while
		// scanning.
		handler.sendEmptyMessageDelayed(1, 1000);
	}

	/**
	 * Holds the activity weakly so delayed messages do not keep a finished activity reachable;
	 * messages arriving after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference mActivity;

		MyHandler(PhotoListActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PhotoListActivity activity = (PhotoListActivity) mActivity.get();
			if (activity == null) {
				return;
			}
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 0:
					activity.bar.setVisibility(View.GONE);
					activity.path.setVisibility(View.GONE);
					break;
				case 1:
					activity.refresh();
					break;
				case 2:
					activity.path.setText(msg.obj.toString());
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Exceptions while handling a message are logged, not rethrown.
				Log.e("tag", e.toString());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press sets cancel so the scan stops, then finishes; other keys return
		// false for default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			cancel = true;
			this.finish();
		} else {
			return false;
		}
		return true;
	}
}
