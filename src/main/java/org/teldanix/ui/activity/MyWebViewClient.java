package org.teldanix.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.commons.lang.StringUtils;

 class MyWebViewClient extends WebViewClient {
	final BaseWebDownActivity activity;

	MyWebViewClient(BaseWebDownActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, final String uri) {
		// Uses the text from the last dot on; a URL with no dot makes index -1 and substring
		// throws.
		int index = uri.lastIndexOf(".");
		String substring = uri.substring(index, uri.length());
		// Page-like endings open in an external browser; anything else is treated as a file to
		// download.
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
		// Always returning true means the WebView itself never navigates to a clicked link.
		return true;
	}
}
