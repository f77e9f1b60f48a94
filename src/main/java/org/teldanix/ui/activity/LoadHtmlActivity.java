/*
 * Shows a web page under a title bar: it reads "title" and "url" from the intent extras, enables
 * JavaScript, starts the WebView at 25% scale, and the back button closes the screen.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

public class LoadHtmlActivity extends Activity implements View.OnClickListener {

	private String title;
	private WebView webView;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webdisplay);

		
		// The launching intent must carry extras; without them bundle is null and the title lookup
		// fails.
		Bundle bundle = getIntent().getExtras();

		ImageButton ib_back = (ImageButton) findViewById(R.id.back);
		ib_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(bundle.getString("title"));
		webView = (WebView) findViewById(R.id.rl_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setInitialScale(25);// 缩放为25%
		webView.loadUrl(bundle.getString("url"));
	}

	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

}
