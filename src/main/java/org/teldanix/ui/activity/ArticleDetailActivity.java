/*
 * Shows one article: its title, a reformatted date and the HTML body, cleaned with HtmlCleaner and
 * loaded into the inherited web view. The back button and the hardware back key both go through
 * back(), which may open the login screen before closing, and the Umeng page timing runs in
 * onResume and onPause.
 */
package org.teldanix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.HtmlCleaner;
import org.teldanix.utils.DateUtil;
import org.teldanix.utils.WtLog;

public class ArticleDetailActivity extends BaseWebviewActivity {
	private static final String TAG = "ArticleDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airticle_detial);
		handler=new MyHandler(this);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
               back();
			}
		});
		Bundle bundle = getIntent().getExtras();
		TextView title = (TextView) findViewById(R.id.title);
		TextView date = (TextView) findViewById(R.id.date);
		wb = (WebView) findViewById(R.id.wb_article);
		TextView tvt = (TextView) findViewById(R.id.tv_title);
		String string = bundle.getString("title");
		String topName = bundle.getString("top_title");
		String temp = bundle.getString("date");
		String str = bundle.getString("content");
		// A fractional part after the last dot is cut off before parsing, so a value ending in
		// "30.0" is parsed as ending in "30"; if the reformatted text is blank the trimmed raw
		// text is shown instead.
		if (temp.contains(".")) {
			temp = temp.substring(0, temp.lastIndexOf("."));
		}
		Date parse = DateUtil.parse(temp, DateUtil.FORMAT_LONG);
		String dateStr = DateUtil.format(parse, "yyyy-MM-dd HH:mm");
		// A non-blank top_title switches the header to a fixed article caption.
		if (StringUtils.isNotBlank(topName)) {
			tvt.setText("文章正文");
		}
		title.setText(string);
		if (StringUtils.isNotBlank(dateStr)) {
			date.setText(dateStr);
		} else {
			date.setText(temp);
		}
		// The content is parsed as UTF-8 bytes; getInnerHtml then takes the markup inside the
		// cleaned root node, which is what the web view loads.
		HtmlCleaner parser = new HtmlCleaner();
		TagNode doc = null;
		try {
			doc = (TagNode) parser.clean(new ByteArrayInputStream(str
					.getBytes("UTF-8")));
		} catch (Exception e) {
			 e.printStackTrace();
		}
		str = parser.getInnerHtml(doc);
		configWebview();
		loadContent(str.toString());

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	 	// Only the first event of a back key press is handled here; key repeats fall through to
	 	// the default handling.
	 	if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
/**
 * When neither MainFragmentActivity.run nor LeftAndRightActivity.run is set, LoginActivity is
 * started before this screen finishes.
 */
final void back(){
	if (!MainFragmentActivity.run && !LeftAndRightActivity.run) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	finish();
}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ArticleDetailActivity"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ArticleDetailActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	/**
	 * Holds the activity through a WeakReference so pending messages do not keep it alive, and
	 * messages arriving after it is gone are dropped; what 11 shows a download-failure toast and 4
	 * a weak-network toast.
	 */
	static class MyHandler extends Handler {
		private final WeakReference  mActivity;

		MyHandler(ArticleDetailActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ArticleDetailActivity activity = (ArticleDetailActivity)mActivity.get();
			if(activity != null){
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					case 11:
						Toast.makeText(activity, "下载失败...", Toast.LENGTH_SHORT).show();
						break;
					case 4:
						Toast.makeText(activity, "网络不给力哦...", Toast.LENGTH_SHORT).show();
						break;
					
					default:
						break;
					}
				} catch (Exception e) {
					WtLog.i("ArticleDetailActivity", e.toString());
				}
			}
		}
	}
}

