/*
 * Shows a web page inside a WebView and hands it the current user's stored cookies. onCreate reads
 * a title and URL from the launching Intent, configures the WebView, copies cookies from CookieDao
 * into CookieManager for that URL, and then loads it. getHtm is a second path. It fetches HTML on
 * a background thread through SendData and passes it to the handler, which syncs cookies for the
 * first site's JGURL and renders the HTML against that base URL. The progress bar is hidden when a
 * page finishes loading or when the handler gets a result.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.cupzx.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.MyCookie;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.CookieDao;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtLog;

public class ServiceWebviewActivity extends Activity{
	protected static final String TAG = "ServiceWebviewActivity";
	WebView wb;
	ProgressBar bar;
	/**
	 * The Handler is built during construction on the main thread, so it is bound to that thread
	 * and may touch views. Code 1 carries the fetched HTML in obj, and code 4 means the fetch
	 * failed.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				bar.setVisibility(View.GONE);
				String content=(String) msg.obj;
				WtLog.i(TAG, content);
				synCookies(ServiceWebviewActivity.this, GloableParameters.login.site[0].JGURL);
				// Cookies are synced just before this so they are set when the HTML is rendered
				// with JGURL as its base, against which relative links resolve.
				wb.loadDataWithBaseURL(GloableParameters.login.site[0].JGURL, content, "text/html", "utf-8", null);
				break;
			case 4:
				bar.setVisibility(View.GONE);
				Toast.makeText(ServiceWebviewActivity.this, "加载失败，请稍候重试", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	/**
	 * Joins every stored cookie of GlobalUserInfo.USERID as name=value pairs ending in ';'. For
	 * example, cookies a=1 and b=2 give "a=1;b=2;". A blank USERID gives "".
	 */
	private String getCookie(){
		String cookies ="";
		if (StringUtils.isNotBlank(GlobalUserInfo.USERID)) {
			CookieDao dao=new CookieDao(this, GlobalUserInfo.USERID);
			ArrayList<MyCookie> cks=dao.getCookies();
			StringBuffer cookie=new StringBuffer();
			for (MyCookie ck : cks) {
				cookie.append(ck.getName()+"=");
				cookie.append(ck.getValue()+";");
			}
			cookies=cookie.toString();
		}
		return cookies;
	}
    final void synCookies(Context context, String url) {
    	// createInstance must run before the getInstance call at the end of this method.
    	CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		try {
			String cookie = getCookie();
			WtLog.i(TAG, "cookie length="+cookie.length());
			// String.split drops trailing empty strings, so "a=1;b=2;" yields "a=1" and "b=2". An
			// empty cookie string yields one empty element.
			for (String c : cookie.split(";")) {
				cookieManager.setCookie(url, c);
			}
		} catch (Exception e){
			e.printStackTrace();
			WtLog.e(TAG, e.toString());
		}
		String newCookie = cookieManager.getCookie(url);
		// Only whether a cookie now exists for the URL is logged, not its value.
		WtLog.i(TAG, "cookie2 present="+(newCookie != null));
		CookieSyncManager.getInstance().sync();
	}
    public void getHtm(final String url){
			// The request runs off the main thread, and its result goes back through handler so
			// views are updated on the main thread. An empty ArrayList means no request
			// parameters.
			new Thread(){
				public void run() {
					ArrayList data=new ArrayList();
					String content;
					try {
						content = SendData.sendData(url, data,ServiceWebviewActivity.this,true);
						Message msg=new Message();
						msg.obj=content;
						msg.what=1;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(4);
					}
					
				}
			}.start();
		
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_web);
		wb = (WebView) findViewById(R.id.wb);
		bar=(ProgressBar) findViewById(R.id.bar);
		String title=this.getIntent().getStringExtra("title");
		String url=this.getIntent().getStringExtra("url");
		((TextView)findViewById(R.id.tv_title)).setText(title);
		((ImageButton)findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		wb.getSettings().setSaveFormData(true);
		wb.getSettings().setLoadsImagesAutomatically(true);
		wb.getSettings().setSupportMultipleWindows(true);
		wb.getSettings().setAllowFileAccess(true);
		wb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wb.getSettings().setUseWideViewPort(false);
		wb.getSettings().setLoadWithOverviewMode(true);

		wb.getSettings().setJavaScriptEnabled(true); // 是否支持JS
		wb.getSettings().setBuiltInZoomControls(true);
		// MyWebViewClient hides the progress bar when loading ends and keeps link clicks in this
		// WebView.
		wb.setWebViewClient(new MyWebViewClient());
		wb.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url, String message,
					final android.webkit.JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// Syncing before loadUrl lets the first request already carry the stored cookies.
		synCookies(ServiceWebviewActivity.this,url);
		wb.loadUrl(url);
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			bar.setVisibility(View.GONE);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			Toast.makeText(ServiceWebviewActivity.this, "网络不给力哦", Toast.LENGTH_SHORT).show();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The link is loaded in the same view, and returning true stops the system from
			// handling the URL itself.
			view.loadUrl(url);
			view.setWebViewClient(new MyWebViewClient());
			return true;
		}
	}
    
}
