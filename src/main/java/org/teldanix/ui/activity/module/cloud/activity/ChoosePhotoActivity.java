/*
 * Lets the user pick image files from one local directory, shown in a grid, and queue them for
 * upload to a remote folder. onCreate reads the "path" and "currentPath" extras, wires the buttons
 * and posts message 1 a second later. The handler then runs init, which scans the directory on a
 * background thread and posts message 0 to build the grid. Selected absolute paths live in the
 * select set, which is shared with PhotoGridAdapter. On upload, each selection is queued in
 * Upload.upload and Upload.startUpload gets the handler; message 4 starts a timer posting message
 * 2, which finishes the activity once Upload.uploading is empty.
 */
package org.teldanix.ui.activity.module.cloud.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.cupzx.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.teldanix.bean.LocalFileItem;
import org.teldanix.db.HistoryDBUtil;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.activity.module.cloud.adapter.PhotoGridAdapter;
import org.teldanix.ui.activity.module.cloud.engine.Upload;

public class ChoosePhotoActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "ChoosePhotoActivity";
	private GridView grid;
	/**
	 * Positions in this list match grid positions, so onItemClick can index it directly.
	 */
	LinkedList<File> mList = new LinkedList<File>();
	private PhotoGridAdapter adapter;
	/**
	 * full_path shows the label prefix plus the full remote path, which onClick later strips back
	 * off; upath shows only the last segment.
	 */
	private TextView full_path, upath;

	ProgressBar bar;

	String path;

	private ProgressDialog pd;

	private String currentPath;

	private boolean all = false;
	private Button allBtn;

	/**
	 * Scans only the direct children, not subfolders. A null from listFiles leaves the list
	 * unchanged, so the grid stays empty. The scan runs off the main thread and must finish before
	 * message 0 triggers setAdapter.
	 */
	void getList(File dirR) {
		File dir = dirR;
		File[] arr = dir.listFiles();
		if (arr == null)
			return;
		for (File f : arr) {
			if (f.isFile() && isPhoto(f)) {
				mList.add(f);
			}
		}

	}

	private boolean isPhoto(File f) {
		// Lowercasing makes the check case-insensitive, so "IMG.JPG" matches ".jpg".
		String name = f.getName().toLowerCase(Locale.CHINA);
		return (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg") || name.endsWith(".gif"));
	}

	Handler handler;

	private boolean getPreferenceBoolean(String key) {
		SharedPreferences pf = getSharedPreferences("Settings", MODE_PRIVATE);
		// A key missing from the "Settings" preferences reads as false.
		return pf.getBoolean(key, false);
	}

	/**
	 * pd is created in onClick, so this may run only after an upload has started. Clearing
	 * Upload.upload drops whatever is still queued, and the result is RESULT_OK either way.
	 */
	final void exitActivity(boolean b) {
		timer.cancel();
		Upload.upload.clear();
		pd.dismiss();
		if (b)
			Toast.makeText(ChoosePhotoActivity.this, "上传完成", Toast.LENGTH_SHORT).show();
		this.setResult(Activity.RESULT_OK);
		this.finish();
	}

	private void setAll() {

		if (adapter == null || mList.isEmpty())
			return;

		// Clearing first means toggling on adds each file exactly once (3 files give a count of
		// 3), and toggling off leaves nothing selected.
		select.clear();

		all = !all;
		if (!all) {
			allBtn.setText("全选");
			uploadBtn.setText("上传");
		} else {
			for (int i = 0; i < mList.size(); i++) {
				select.add(mList.get(i).getAbsolutePath());
			}
			allBtn.setText("全不选");
			uploadBtn.setText("上传(" + select.size() + ")");
		}
		adapter.setAll();
	}

	final void init() {
		// Keeps the directory scan off the UI thread; message 0 is posted only after getList
		// returns.
		new Thread() {
			@Override
			public void run() {
				getList(new File(path));
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	final void setAdapter() {
		if (adapter == null) {
			// The adapter receives mList and select themselves, so later changes only need
			// notifyDataSetChanged.
			adapter = new PhotoGridAdapter(this, mList, select);
			grid.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void dealBack() {
		finish();
	}

	Timer timer = new Timer();

	MyTimerTask task = new MyTimerTask(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the NetFolderActivity launch in onClick; any failure here is
		// swallowed, leaving the labels as they were.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			try {
				String absolutePath = data.getStringExtra("path");
				full_path.setText("上传至：" + absolutePath);

				// Keeps only the last segment, e.g. "a/b/c" becomes "c".
				if (absolutePath.contains("/"))
					absolutePath = absolutePath.substring(absolutePath.lastIndexOf("/") + 1);
				upath.setText(" " + absolutePath);
			} catch (Exception e) {
			}

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.all:
			setAll();
			break;
		case R.id.back:
			dealBack();
			break;
		case R.id.upload_path:
			startActivityForResult(new Intent(this, NetFolderActivity.class), 0);
			break;
		case R.id.upload:
			if (!select.isEmpty()) {
				String s = full_path.getText().toString();
				// Removes the label prefix to recover the remote folder, e.g. prefix plus "docs/x"
				// gives uPATH "docs/x/".
				if (!s.isEmpty())
					s = s.substring("上传至：".length());
				String uPATH = s.isEmpty() ? "图片/" : s + "/";
				Iterator<String> iterator = select.iterator();
				while (iterator.hasNext()) {
					String next = iterator.next();
					File f = new File(next);

					// The remote path is the folder plus the local file name, e.g. "docs/x/" +
					// "a.jpg".
					String fullPath = uPATH + f.getName();

					LocalFileItem fileItem = new LocalFileItem();

					fileItem.upload = false;
					fileItem.time = f.lastModified();
					fileItem.diskPath = fullPath;

					// key: local path and remote path joined by "#$%"
					Upload.upload.put(next + "#$%" + fullPath, fileItem);

				}

				// The whole selection is recorded in history under the chosen folder before the
				// upload starts.
				HistoryDBUtil.getIntence(this).add(select, 0, uPATH);

				// The handler is passed so the upload code can post messages back to this
				// activity.
				Upload.startUpload(this, handler);

				pd = new ProgressDialog(ChoosePhotoActivity.this);
				pd.setIconAttribute(android.R.attr.alertDialogIcon);
				pd.setTitle("上传");
				pd.setMessage("文件正在上传中,请稍等...");
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// The dialog cannot be dismissed by back or by an outside touch; only its button
				// closes it, and that clears the queue and finishes the activity.
				pd.setCancelable(false);
				pd.setButton(DialogInterface.BUTTON_NEGATIVE, "隐藏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exitActivity(false);
					}
				});
				pd.show();
			}
			break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, GloableParameters.login.site[0].JGID);
		setContentView(R.layout.activity_photo_grid);
		// Both extras are required: getExtras must be non-null here, and currentPath is used below
		// without a check.
		currentPath = getIntent().getExtras().getString("currentPath");
		path = getIntent().getExtras().getString("path");
		bar = (ProgressBar) findViewById(R.id.bar);
		grid = (GridView) findViewById(R.id.grid);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The check icon is toggled directly on the clicked cell's view, so the adapter is
				// not refreshed.
				File f = mList.get(position);
				ImageView select_v = (ImageView) view.findViewById(R.id.select);
				if (select.contains(f.getAbsolutePath())) {
					select.remove(f.getAbsolutePath());
					select_v.setImageResource(R.drawable.grid_check_off);
				} else {
					select.add(f.getAbsolutePath());
					select_v.setImageResource(R.drawable.grid_check_on);
				}

				if (select.isEmpty())
					uploadBtn.setText("上传");
				else
					uploadBtn.setText("上传(" + select.size() + ")");
			}
		});
		full_path = (TextView) findViewById(R.id.full_path);

		full_path.setText("上传至：" + currentPath);

		if (currentPath.contains("/"))
			currentPath = currentPath.substring(currentPath.lastIndexOf("/") + 1);

		upath = (TextView) findViewById(R.id.path);
		upath.setText(currentPath);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.upload_path).setOnClickListener(this);
		allBtn = ((Button) findViewById(R.id.all));
		allBtn.setOnClickListener(this);

		uploadBtn = (Button) findViewById(R.id.upload);
		uploadBtn.setOnClickListener(this);

		handler = new MyHandler(this);

		// The directory scan starts one second after creation.
		handler.sendEmptyMessageDelayed(1, 1000);

	}

	/**
	 * Absolute paths of the chosen files; being a set, it ignores duplicate adds.
	 */
	HashSet<String> select = new HashSet<String>();
	Button uploadBtn;

	/**
	 * The weak reference means pending messages do not keep a finished activity alive; once it is
	 * collected, messages are ignored.
	 */
	static class MyHandler extends Handler {

		private final WeakReference mActivity;

		MyHandler(ChoosePhotoActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ChoosePhotoActivity activity = (ChoosePhotoActivity)mActivity.get();
			if (activity != null) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					case 0:
						activity.bar.setVisibility(View.GONE);
						activity.setAdapter();
						break;
					case 1:
						activity.init();
						break;
					case 2:
						// While anything is still uploading, this tick does nothing and the next
						// timer tick checks again.
						if (Upload.uploading.size() > 0)
							break;
						activity.exitActivity(true);
						break;
					case 4:
						// The first check runs after 1500 ms, then one runs every 200 ms until
						// exitActivity cancels the timer.
						activity.timer.schedule(activity.task, 1500, 200);
						break;
					case 5:
						Log.d("ChoosePhotoActivity", "\u53D1\u751F\u5F02\u5E38\u4E86"+msg.obj);
						break;
					}
				} catch (Exception e) {
					Log.e("tag", e.toString());
				}

			}
		}
	}

	/**
	 * Runs on the Timer's own thread, so it only posts message 2; the upload check itself then
	 * runs on the handler's thread.
	 */
	static class MyTimerTask extends TimerTask {
		private final ChoosePhotoActivity activity;

		MyTimerTask(ChoosePhotoActivity activity) {
			this.activity = activity;

		}

		public void run() {
			activity.handler.sendEmptyMessage(2);
		}
	}
}
