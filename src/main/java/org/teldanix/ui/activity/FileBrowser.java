/*
 * Directory picker that starts at the parent of external storage. browse makes a directory current
 * and probes it with testFolder to decide whether the ok button is enabled. The button label shows
 * free space from remainSpace, and addFilesToList refills the shared dir_ent list behind the
 * single adapter. List clicks call browse for ".." or a child, so navigation and refresh always go
 * through that one path. The remaining helpers copy a directory tree, join numbered chunk files
 * into one ".wat" file and delete a tree recursively, all through the two writeFile overloads.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.jalnorio.cupzx.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.teldanix.ui.adapter.FileListAdapter;

/**
 * Directory picker. When from is 0, the chosen directory plus "/jalnorioFile" is saved as the
 * download path.
 */
public class FileBrowser extends Activity {
	private ListView lv;
	private Button exitBtn;
	private FileListAdapter adapter;
	/**
	 * Filled in place rather than replaced, so the adapter built on it sees each refill through
	 * notifyDataSetChanged.
	 */
	List dir_ent = new ArrayList();
	private ProgressDialog m_pDialog;
	private String STORE_NAME = "Settings";
	/**
	 * Read from the "from" extra; it stays 0 when the intent carries no extras.
	 */
	int from;
	private void addFilesToList(File[] file_list) {
		dir_ent.clear();
		// Only a directory with a parent gets a ".." entry, so the top of the tree offers no way
		// up.
		if (cur_dir.getParent() != null) {
			dir_ent.add("..");
		}
		String file_ent;
		// listFiles gives null for a non-directory or an unreadable one; the list then holds at
		// most "..".
		if (file_list != null) {
			for (File cur_file : file_list) {
				if (cur_file.isDirectory()) {
					file_ent = cur_file.getName();
					dir_ent.add(file_ent);
				}
			}
		}
		// The adapter is built once, on the first call, and later calls only notify it.
		if (adapter == null) {
			adapter = (new FileListAdapter(FileBrowser.this, dir_ent));
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private String start_path = Environment.getExternalStorageDirectory()
			.getParent();
	File cur_dir = new File(start_path);

	final void browse(final File f) {
		Log.d("tag", "browse:" + f.getPath());
		// For a non-directory, cur_dir and the button keep their old state, but the list is still
		// rebuilt from f.listFiles().
		if (f.isDirectory()) {
			cur_dir = f;
			// Writability is decided by actually writing a file, not by checking permissions.
			if (testFolder(f.getAbsolutePath())) {
				exitBtn.setEnabled(true);
				exitBtn.setText("选择当前目录\n剩余容量："
						+ remainSpace(f));
			} else {
				exitBtn.setEnabled(false);
				exitBtn.setText("只读目录");
			}
		}
		addFilesToList(f.listFiles());
	}

	final void changePreference(String path, String value) {
		// Writes to the "down" preference file, while getPreference and changePreferenceBoolean
		// use STORE_NAME.
		SharedPreferences xx = getSharedPreferences("down", 0);
		SharedPreferences.Editor ed = xx.edit();
		ed.putString(path, value);
		ed.commit();
	}

	private void changePreferenceBoolean(String path, boolean value) {

		SharedPreferences xx = getSharedPreferences(STORE_NAME, 0);
		SharedPreferences.Editor ed = xx.edit();
		ed.putBoolean(path, value);
		ed.commit();
	}

	// 用于接收 迁移回来的文件夹
	private List file_name = new ArrayList();

	/**
	 * Subdirectories other than "Save" are walked recursively, and jpg/png files are copied to
	 * desPath. Files with "_" in their names are only counted, and the first one's prefix before
	 * "_" becomes the chunk base. Any exception ends the merge silently.
	 */
	private void combineFile(String sourcePath, String desPath) {
		try {
			File file = new File(sourcePath);
			String desPath1 = "";
			FileOutputStream fos = null;
			if (file.exists() && file.isDirectory()
					&& file.listFiles().length > 0) {
				String temp = null;
				int idx =0;
				for (File f : file.listFiles()) {
					if (f.isDirectory()) {
						if (!f.getName().equals("Save"))
							combineFile(f.getAbsolutePath(), desPath);
					} else {
						String fName = f.getName();
						if (fName.endsWith(".jpg") || fName.endsWith(".png")) {
							writeFile(f.getAbsolutePath(), desPath + "/"
									+ fName);
						} else if (fName.contains("_")) {
							if (temp == null) {
								temp = fName.split("_")[0];
								File file1 = new File(temp + "_" + 0);
								file = file1.getParentFile();
								desPath1 = file.getName();
								fos = new FileOutputStream(new File(desPath
										+ "/" + desPath1 + ".wat"));
							}
							idx++;
						}

					}
				}
				// Chunks are read by index rather than by listing order, so three counted files
				// read base_0, base_1 and base_2 in that order.
				for (int i = 0; i < idx; i++) {
					writeFile(new File(temp + "_" + i), fos);
				}
				// A merged name is recorded only when an output stream was opened.
				if (fos != null) {
					fos.close();
					file_name.add(desPath1);
				}

			}
		} catch (Exception e) {

		}

	}

	/*
	 * 删除文件夹的方法
	 */
	private void deleteFolder(File file) {

		if (file.exists() && file.isDirectory()) {
			// Children are removed before the parent, because File.delete does not remove a
			// non-empty directory.
			if (file.listFiles().length > 0) {
				for (File f : file.listFiles()) {
					if (f.isDirectory()) {
						deleteFolder(f);
					}
					f.delete();
				}
			}
			file.delete();
		}

	}

	private String getPreference(String path) {
		SharedPreferences xx = getSharedPreferences(STORE_NAME, 0);
		String oldPath = xx.getString(path, "");
		return oldPath;
	}

	private void moveDir(String sourcePath, String descPath) {
		File file = new File(sourcePath);
		// Copies the tree, creating each subdirectory first; the source files are not deleted
		// here.
		if (file.exists() && file.isDirectory() && file.listFiles().length > 0) {
			for (File f : file.listFiles()) {
				if (f.isDirectory()) {
					File file1 = new File(descPath + "/" + f.getName());
					if (!file1.exists() || !file1.isDirectory()) {
						file1.mkdirs();
					}
					moveDir(f.getAbsolutePath(), descPath + "/" + f.getName());
				} else {
					writeFile(f.getAbsolutePath(), descPath + "/" + f.getName());
				}
			}
		}

	}

	private String remainSpace(final File f) {
		String value = "";
		try {
			DecimalFormat format = new DecimalFormat("######0.00");
			String path = f.getPath();
			StatFs sf = new StatFs(path);
			long blockSize = sf.getBlockSize();
			long freeBlocks = sf.getAvailableBlocks();
			// For example, 4096-byte blocks times 524288 free blocks is 2048 MB; that is above
			// 1024, so the label becomes "2.00GB".
			double remainMegabyte = (blockSize * freeBlocks) / (1024.0 * 1024);
			if (remainMegabyte > 1024) {
				double kb = remainMegabyte / 1024.0;
				value = format.format(kb) + "GB";
			} else {
				value = format.format(remainMegabyte) + "MB";
			}
		} catch (Exception e) {
		}
		// If StatFs throws, this returns "", and the label ends with no figure.
		return value;
	}

	private boolean testFolder(final String path) {
		boolean isOk = true;
		// A probe file is written and then deleted; any exception marks the folder read-only.
		File test = new File(path + "/test.a");
		try {
			FileWriter fr = new FileWriter(test);
			fr.write("test");
			fr.close();
			test.delete();
		} catch (Exception e) {
			isOk = false;
			Log.e("tag", "test " + e.toString());
		}
		return isOk;
	}

	// 向输出流写入。源地址是 从chunk中读出
	private void writeFile(File resource, FileOutputStream fos) {
		try {
			byte temp_buf[] = new byte[1024];
			int len;
			File f = resource;
			FileInputStream fis = new FileInputStream(f);
			while ((len = fis.read(temp_buf)) != -1) {
				fos.write(temp_buf, 0, len);
			}
			fis.close();
		} catch (Exception e) {
			Log.e("tag", e.toString());
		}

	}

	/*
	 * 这个是写文件的方法
	 */
	private void writeFile(String resource, String desPath) {
		try {
			File file = new File(desPath);
			// The destination's parent directories are created first, so the FileOutputStream can
			// open the file.
			file = file.getParentFile();
			if (!file.exists() || !file.isDirectory()) {
				file.mkdirs();
			}
			byte temp_buf[] = new byte[512];
			int len;
			File f = new File(resource);
			FileInputStream fis = new FileInputStream(f);
			FileOutputStream fos = new FileOutputStream(desPath);
			while ((len = fis.read(temp_buf)) != -1) {
				fos.write(temp_buf, 0, len);
			}
			fis.close();
			fos.close();
		} catch (Exception e) {
			Log.e("tag", e.toString());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filelistlayout);
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			from = bundle.getInt("from");
		}
		// ListView
		lv = (ListView) findViewById(R.id.list);
		lv.setCacheColorHint(0);
		lv.setDivider(new ColorDrawable(0xff000000));
		lv.setDividerHeight(1);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// The row id is used as an index into dir_ent.
				String selected_item = (String) dir_ent.get((int) id);
				if (selected_item.equals("..")) {
					// At the top of the tree ".." does nothing.
					if (cur_dir.getParent() != null)
						browse(cur_dir.getParentFile());
				} else {
					File file = new File(cur_dir.getAbsolutePath(),
							selected_item);
					browse(file);
				}
			}
		});

		m_pDialog = new ProgressDialog(this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setTitle("提示");
		m_pDialog.setMessage("更改存储目录...");
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(false);
		exitBtn = (Button) findViewById(R.id.okBtn);
		exitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (from == 0) {
					// 用户已经选择转移下载路经为所选文件路径
					newPath = cur_dir.getAbsolutePath();
					// 更改保存路径信息，修改下载路径为新 路径
					changePreference("path", newPath + "/jalnorioFile");
					new File(newPath + "/jalnorioFile").mkdirs();
					// 终止选择路径界面
					FileBrowser.this.setResult(10);
					FileBrowser.this.finish();

				}
			}
		});
		// 浏览
		browse(new File(start_path));

	}

	String newPath;
}
