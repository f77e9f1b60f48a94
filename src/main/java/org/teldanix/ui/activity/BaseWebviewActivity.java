/*
 * Gives subclass activities a shared WebView setup, an HTML loader and a link handler that sorts
 * clicked links into web pages and file downloads. MyWebViewClient, installed by loadContent,
 * hands page-like URLs to an external VIEW intent. Other links go to downFile when a saved
 * download directory exists; otherwise showChoosePathDialog asks for one, and defaultDownPath or
 * onActivityResult resumes with curDownUrl. The directory is kept in the "down" preferences under
 * "path", so onCreate must run first, and downFile fetches on a worker thread.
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
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnorio.cupzx.R;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.teldanix.ui.view.BaseDialog;
import org.teldanix.utils.MyDownload;
import org.teldanix.utils.OpenFile;
import org.teldanix.utils.WtLog;

public abstract class BaseWebviewActivity  extends Activity{

	/**
	 * Set by the subclass before configWebview or loadContent; configWebview skips a null view,
	 * but loadContent uses it directly.
	 */
	protected WebView wb;
	/**
	 * Download directory as last read from preferences, empty until one is chosen; onCreate and a
	 * result code of 10 refresh it.
	 */
	protected String path;
	protected SharedPreferences sp;
	protected Handler handler;
	protected ProgressDialog pd;
	protected String  curDownUrl = "";

	/**
	 * 
	 * 方法描述 :同步cookie到WebView
	 * 
	 * @param context
	 * @param url
	 * @param value
	 *
	 */
	public static void synCookies(Context context, String url,String value) {   
		CookieSyncManager.createInstance(context);    
		CookieManager cookieManager = CookieManager.getInstance();    
		cookieManager.setAcceptCookie(true);    
		cookieManager.removeSessionCookie(); // 移除
		
		cookieManager.setCookie(url, value);
		CookieSyncManager.getInstance().sync();    
	} 
	
	/**
	 * 方法描述 : 配置webview
	 */
	protected void configWebview(){
		if (wb != null) {
			wb.getSettings().setSaveFormData(true);
			wb.getSettings().setLoadsImagesAutomatically(true);
				wb.getSettings().setSupportMultipleWindows(true);
			wb.getSettings().setAllowFileAccess(true);
			wb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			wb.getSettings().setUseWideViewPort(false);
			wb.getSettings().setLoadWithOverviewMode(true);
			wb.getSettings().setJavaScriptEnabled(true);
			wb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
	}

	/**
	 * 方法描述 : 选择默认保存在sdcard的路径
	 */
	protected void defaultDownPath(){
		// Builds "<external storage>/jalnorio/jalnorioFile", stores it as the chosen path, then
		// downloads the pending URL there.
		File wf = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/jalnorio/");
		if (!wf.exists()) {
			wf.mkdirs();
		}
		// This local shadows the field, so the field keeps its old value and only the preference
		// records the new directory.
		String path = wf.getAbsolutePath() + "/jalnorioFile";
		File file = new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("path", file.getAbsolutePath());
		edit.commit();
		downFile(curDownUrl,file.getAbsolutePath());
	}
	
	/**
	 * 方法描述 : 下载文件
	 * @param addr
	 * @param p
	 */
	protected void downFile(final String addr,final String p){
		File file = new File(p);
		if (!file.exists()) {
			file.mkdirs();
		}
		pd = new ProgressDialog(BaseWebviewActivity.this);
		pd.setProgressStyle(pd.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		String name = "";
		// Example: ".../docs/report.pdf?valid=9" is cut at "?valid" to ".../docs/report.pdf",
		// giving "report.pdf"; without that marker everything after the last slash is used, query
		// included.
		if(addr.contains("?valid")){
			String temm = addr.substring(0, addr.lastIndexOf("?valid"));
			name = temm.substring(temm.lastIndexOf("/")+1, temm.length());
		} else {
			name = addr.substring(addr.lastIndexOf("/")+1, addr.length());
		}
		final String p2 = p+"/"+name;
		File f2 = new File(p2);
		// A file of that name already in the directory is opened without fetching again, even if
		// the server copy has changed.
		if(f2.exists() && f2.isFile()){
			OpenFile.openFile(f2, BaseWebviewActivity.this);
		}else{
			pd.show();
			new Thread() {
				public void run() {
					try {
						// The login type is appended with "&" when the address already has a
						// query, else with "?": "a.pdf?valid=1" becomes "a.pdf?valid=1&loginType="
						// plus the type.
						File path = MyDownload.myDown2(BaseWebviewActivity.this,addr+(addr.contains("?")?"&":"?")+"loginType="+GloableParameters.login.type,pd,p2);
						if (path != null) {
							OpenFile.openFile(path, BaseWebviewActivity.this);
							pd.dismiss();
						} else {
							pd.dismiss();
							// A null result and an exception are both reported as message 11; with
							// no handler the failure only closes the dialog.
							if(handler != null){
								handler.sendEmptyMessage(11);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						pd.dismiss();
						if(handler != null){
							handler.sendEmptyMessage(11);
						}
					}
				}
			}.start();
		}
	}
	
	/**
	 * 方法描述 : 加载网页内容
	 * @param data 网页内容
	 */
	protected void loadContent(String data) {
		// Only a bare "<body>" tag is matched, so a body tag with attributes gets no styling.
		String str = data.replace("<body>",
				"<body style=\"background-color:#f8f8f8;font-size:18px;word-break:break-all;line-height:150%\">");
		// The appended script strips each image's height and style and sets its width to 100%;
		// removing target="_blank" stops links from asking for a new window.
		str = str
				.replace(
						"</body>",
						"</body>"
								+ "<script type=\"text/javascript\">"
								+ "var imgs=document.getElementsByTagName(\"img\");"
								+ "var cssText=\"width:100%\";"
								+ "for(i=0;i<imgs.length; i++){imgs[i].removeAttribute(\"height\");imgs[i].removeAttribute(\"style\");imgs[i].setAttribute(\"style\",cssText);}"
								+ "</script>").replaceAll("target=\"_blank\"","");
		// The HTML is passed as-is with a UTF-8 encoding, so '#' and '%' are kept literally.
		wb.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);
		// Installed after loading, so it handles later link clicks; each call replaces the
		// previous client.
		wb.setWebViewClient(new MyWebViewClient());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			// On code 10 the directory is read back from the "path" preference; every other
			// result, cancel included, falls back to the default directory.
			if (resultCode == 10) {
				path = sp.getString("path", "");
				downFile(curDownUrl,path);
			} else  {
				defaultDownPath();
			} 
			break;
			
		default:
			break;
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(GloableParameters.login == null){
			GloableParameters.initLogin(BaseWebviewActivity.this);
		}
		sp = this.getSharedPreferences("down", 0);
		// Empty when no directory has been saved, so the first file link opens the path dialog.
		path = sp.getString("path", "");
		
	}
	
	/**
	 * 方法描述 ： 显示是否选择路径对话框
	 */
	protected void showChoosePathDialog(){
		BaseDialog dialog = new BaseDialog(BaseWebviewActivity.this, R.style.dialog);
		dialog.setTitle("提示");
		dialog.setMessage("请选择存放文件的路径");
		dialog.setPositiveButton("默认路径", new BaseDialog.OnBtClickListner() {
			@Override
			public void onClick() {
				defaultDownPath();
			}
		});

		dialog.setNegativeButton("修改路径", new BaseDialog.OnBtClickListner() {

			@Override
			public void onClick() {
				Intent intent = new Intent();
				intent.putExtra("from", 0);
				intent.setClass(BaseWebviewActivity.this,
						FileBrowser.class);
				startActivityForResult(intent, 2);
			}
		});
		dialog.show();
	}

	public class MyWebViewClient extends WebViewClient {
		private static final String TAG = "MyWebViewClient";
		
		protected MyWebViewClient() {
			super();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			WtLog.i(TAG, "下载地址=" + url);
			curDownUrl = url;
			
			// 网页或站点地址交给浏览器打开，其余按文件下载
			int dot = url.lastIndexOf(".");
			String type = dot < 0 ? "" : url.substring(dot, url.length());
			if(dot < 0 || type.contains(".htm") || type.contains(".cn") || type.contains(".com") || (type.length()>6 && !type.contains("?valid"))){
				Intent i = new Intent();
				i.setAction("android.intent.action.VIEW");
				i.setData(Uri.parse(url));
				startActivity(i);
			} else{
					// A saved directory that no longer exists brings up the dialog again instead
					// of being recreated.
					if (StringUtils.isNotBlank(path)) {
								File f = new File(path);
								if (!f.exists()) {
									showChoosePathDialog();
								} else {
									downFile(url,path);
								}
					}else{
						showChoosePathDialog();
					}
			}
			// Returning true for every link keeps the WebView itself from loading any of them.
			return true;
		}

	}
	
}
