/*
 * Plays a web lesson in a full-screen WebView and measures the time from the load request to
 * leaving with the back key, which it credits to the current item through addStudyTime and reports
 * to the application in whole seconds.
 */
package org.teldanix.play;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;

import org.teldanix.application.CrashApplication;
import org.teldanix.ui.activity.GloableParameters;

/**
 * 网页(SCORM)课件播放：在WebView中打开课件地址，退出时累计学习时间
 */
public class NewWebActivity extends BaseActivity {
	private WebView web;
	private long startTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as the window feature cannot be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle b = getIntent().getExtras();
		part = b.getDouble("part");
		isSingle = b.getBoolean("single");
		lecture = ImsAdapter.parent;
		clecture = ImsAdapter.child;
		web = new WebView(this);
		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		web.loadUrl(b.getString("url"));
		startTime = System.currentTimeMillis();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back first walks the page history; only when none is left does the activity leave.
			if (web.canGoBack()) {
				web.goBack();
				return true;
			}
			long time = System.currentTimeMillis() - startTime;
			addStudyTime(time, false, 0, null, null, 0);
			Handler h = GloableParameters.myController.getHandler();
			if (h != null) {
				h.sendEmptyMessage(312);
			}
			// Only full seconds are recorded, e.g. 1999 ms gives 1, and under one second nothing.
			if (time >= 1000) {
				((CrashApplication) getApplication()).recordFile((int) (time / 1000));
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewWebActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NewWebActivity");
		MobclickAgent.onResume(this);
	}
}
