package org.teldanix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.io.ByteArrayInputStream;
import java.util.Date;

import org.a.a.a.b;
import org.b.al;
import org.b.q;
import org.teldanix.utils.DateUtil;

public class ArticleDetailActivity extends BaseWebviewActivity {
	private static final String TAG = "ArticleDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout before any view lookup or the handler, which the base class uses for
		// download errors.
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
		// Drops the fraction part, for example "2015-03-01 10:20:30.0" becomes "2015-03-01
		// 10:20:30", so the long format can parse it.
		if (temp.contains(".")) {
			temp = temp.substring(0, temp.lastIndexOf("."));
		}
		Date parse = DateUtil.parse(temp, DateUtil.FORMAT_LONG);
		String dateStr = DateUtil.format(parse, "yyyy-MM-dd HH:mm");
		if (b.c(topName)) {
			tvt.setText("文章正文");
		}
		title.setText(string);
		// If reformatting yields nothing, the trimmed raw date string is shown instead.
		if (b.c(dateStr)) {
			date.setText(dateStr);
		} else {
			date.setText(temp);
		}
		q parser = new q();
		al doc = null;
		try {
			// The content is run through the parser and written out again before loading; a parse
			// failure leaves doc null.
			doc = (al) parser.a(new ByteArrayInputStream(str
					.getBytes("UTF-8")));
		} catch (Exception e) {
			 e.printStackTrace();
		}
		str = parser.a(doc);
		configWebview();
		loadContent(str.toString());

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	 	if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
final void back(){
	// When neither main screen is running, this was opened on its own, so going back goes to login
	// instead of leaving the app.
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

}
