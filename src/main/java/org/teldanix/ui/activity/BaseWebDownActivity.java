/*
 * A base screen with a configured WebView whose client sends page links to an external viewer and
 * turns every other link into a file download. A download goes to the folder saved under "path" in
 * the "down" preferences. When none is saved, the user picks the default folder on external
 * storage or one from FileBrowser, and the choice returns through onActivityResult with the link
 * kept in curDownUrl. startDownload opens an existing file at once or fetches it on a worker
 * thread, reporting failure as message 11 to handler when one is set.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.io.File;

import org.apache.commons.lang.StringUtils;

import org.teldanix.ui.view.BaseDialog;
import org.teldanix.utils.MyDownload;
import org.teldanix.utils.OpenFile;

/**
 * 提供webview和下载
 *
 */
public abstract class BaseWebDownActivity extends Activity {
	protected WebView webview;
	/**
	 * 进度条
	 */
	protected ProgressBar bar;
	/**
	 * 显示标题
	 */
	protected TextView tv_title;
	/**
	 * 显示链接目标
	 */
	protected TextView tv_desc;
	/**
	 * 文件下载的路径
	 */
	String whatypath;
	/**
	 * Preferences file "down"; its "path" key is the remembered download folder, read in onCreate
	 * and onActivityResult and written by defaultDown.
	 */
	private SharedPreferences sp;
	/**
	 * 从前一个activity传来的文件目标id
	 */
	protected String id;
	/**
	 * 从前一个activity传来的文件目标标题
	 */
	protected String desc;
	public ProgressDialog pd;
	/**
	 * Never assigned in this class, so it stays null unless a subclass sets it; when set, download
	 * failures send it message 11.
	 */
	Handler handler;
	/**
	 * 选择路径时等待下载的链接
	 */
	String curDownUrl;
	/**
	 * 如果文件目标需要下载，则默认存到外部存储的whaty/jalnorioFile文件夹下，并把该路径写入sp
	 * @param uri 下载目标地址描述
	 */
	final void defaultDown(String uri) {
		// Nothing happens when external storage is not mounted; otherwise the folder is created if
		// needed, saved as "path" and kept in whatypath, so later links download there without
		// asking.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(Environment
					.getExternalStorageDirectory().getPath()
					+ "/jalnorio/jalnorioFile");
			if (!file.exists()) {
				file.mkdirs();
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("path", file.getAbsolutePath());
			editor.commit();
			whatypath = file.getAbsolutePath();
			startDownload(uri, file.getAbsolutePath());
		}
	}
	/**
	 * 弹出dialog，提供给客户选择 修改路径还是默认下载
	 * @param uri 下载目标地址描述
	 */
	final void showPathDialog(final String uri) {
		// The link is kept because the folder choice comes back later through onActivityResult,
		// which needs it to start the download.
		curDownUrl = uri;
		BaseDialog dialog = new BaseDialog(BaseWebDownActivity.this,
				R.style.dialog);
		dialog.setTitle("提示");
		dialog.setMessage("请选择存放文件的路径");
		dialog.setPositiveButton("默认路径",
				new BaseDialog.OnBtClickListner() {
					@Override
					public void onClick() {
						defaultDown(uri);
					}
				});
		dialog.setNegativeButton("修改路径",
				new BaseDialog.OnBtClickListner() {
					@Override
					public void onClick() {
						Intent intent = new Intent();
						intent.putExtra("from", 0);
						intent.setClass(BaseWebDownActivity.this,
								FileBrowser.class);
						// Request code 2 is what onActivityResult checks for.
						startActivityForResult(intent, 2);
					}
				});
		dialog.show();
	}
	/**
	 * 开始下载
	 * @param uri  下载目标地址
	 * @param filepath 下载目标存放路径
	 */
	final void startDownload(final String uri, final String filepath) {
		pd = new ProgressDialog(BaseWebDownActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		File downdir=new File(filepath);
		if(!downdir.exists()){
			downdir.mkdirs();
		}
		// The file name is the text after the last "/", with any "?valid" query cut off first; for
		// example a link ending in /docs/a.pdf?valid=1 gives a.pdf.
		String filename = "";
		if (uri.contains("?valid")) {
			String uris = uri.substring(0, uri.lastIndexOf("?valid"));
			filename = uris.substring(uris.lastIndexOf("/") + 1, uris.length());
		} else {
			filename = uri.substring(uri.lastIndexOf("/") + 1, uri.length());
		}
		final String absolutePath = filepath + "/" + filename;
		File downFile = new File(absolutePath);
		// A file already at that path is opened without downloading again.
		if (downFile.exists() && downFile.isFile()) {
			OpenFile.openFile(downFile, BaseWebDownActivity.this);
		} else {
			pd.show();
			new Thread() {
				public void run() {
					try {
						// loginType is appended with "&" when the link already has a query,
						// otherwise with "?"; the ProgressDialog is handed to myDown2 and
						// dismissed here on success, on a null result or on an exception.
						final File file = MyDownload.myDown2(
								BaseWebDownActivity.this,
								uri + (uri.contains("?") ? "&" : "?") + "loginType="
										+ GloableParameters.login.type, pd,
								absolutePath);
						if (file != null) {
							OpenFile.openFile(file, BaseWebDownActivity.this);
							pd.dismiss();
						} else {
							pd.dismiss();
							if (handler != null)
								handler.sendEmptyMessage(11);
						}

					} catch (Exception e) {
						e.printStackTrace();
						pd.dismiss();
						if (handler != null)
							handler.sendEmptyMessage(11);
					}

				}
			}.start();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// FileBrowser returns 10 after saving the chosen folder as "path"; the waiting link then
		// downloads there.
		if (requestCode == 2 && resultCode == 10) {
			whatypath = sp.getString("path", "");
			startDownload(curDownUrl, whatypath);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webdisplay);
		sp = this.getSharedPreferences("down",
				Context.MODE_PRIVATE);
		whatypath = sp.getString("path", "");
		id=this.getIntent().getStringExtra("id");
		desc=this.getIntent().getStringExtra("title");
		tv_desc=(TextView) findViewById(R.id.tv_desc);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar = (ProgressBar) findViewById(R.id.bar);
		tv_title = (TextView) findViewById(R.id.tv_title);
		bar.setVisibility(View.VISIBLE);
		webview = (WebView) findViewById(R.id.rl_wv);
		webview.getSettings().setSaveFormData(true);
		webview.getSettings().setAllowFileAccess(true);
		webview.setWebViewClient(new MyWebViewClient(this));
		webview.getSettings().setUseWideViewPort(false);
		// JavaScript, file access and popup windows are on, and pages load from cache when a copy
		// exists, falling back to the network.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setSupportMultipleWindows(true);
		webview.getSettings().setLoadsImagesAutomatically(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	/**
	 * Holds the activity directly so it can start the viewer or the download for a clicked link.
	 */
	static class MyWebViewClient extends WebViewClient {
		final BaseWebDownActivity activity;

		MyWebViewClient(BaseWebDownActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String uri) {
			// Uses the text from the last dot on; a URL with no dot gives an empty ending.
			int index = uri.lastIndexOf(".");
			String substring = index < 0 ? "" : uri.substring(index, uri.length());
			// For example a link ending in page.html gives ".html" and opens in an external app
			// through ACTION_VIEW, while file.pdf gives ".pdf" and is downloaded to the remembered
			// folder or after asking for one.
			if (substring.contains(".htm") || substring.contains(".cn")
					|| substring.contains(".com")) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(uri);
				intent.setData(content_url);
				activity.startActivity(intent);// 在activity中启动
			} else {
				if (StringUtils.isNotBlank(activity.whatypath)) {
					activity.startDownload(uri, activity.whatypath);
				} else {
					activity.showPathDialog(uri);
				}

			}
			// Returning true keeps the WebView itself from loading any clicked link.
			return true;
		}
	}
}
