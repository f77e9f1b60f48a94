/*
 * Shows the detail of one message or bulletin. onCreate binds the views, sets up the WebView,
 * reads "bulletinID" and "msgType" from the launching intent, then calls requestData, which asks
 * MsgEngine for the detail. The callback hides the progress bar and empty panel and reports
 * network or server failure with a toast. On success it renders the HTML content into the WebView,
 * or shows an empty notice, then notifies the notice and message list fragments through their
 * static handlers so the entry is marked read.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.MessageInfo;
import org.teldanix.constant.GlobalURL;
import org.teldanix.engine.MsgEngine;
import org.teldanix.framwork.net.bean.CommonResult.ResultCode;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.ui.fragment.MessageListFragment;
import org.teldanix.ui.fragment.NoticeListFragment;
import org.teldanix.ui.view.AlwaysMarqueeTextView;
import org.teldanix.utils.BeanFactory;
import org.teldanix.utils.HtmlUtils;
import org.teldanix.utils.IntentUtil;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;

public class MessageActivity extends Activity implements OnClickListener {

	private TextView tv_date;

	private String bulletinID;
	AlwaysMarqueeTextView tv_title;
	TextView tv_content;

	ProgressBar bar;
	private ProgressDialog pd;
	WebView wb_article;
	private static final String TAG = "MessageOldActivity";
	LinearLayout ll_empty;
	TextView tv_none;
	/**
	 * Falls back to "0" when the intent carries no "msgType" extra.
	 */
	private String msgType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		tv_title = (AlwaysMarqueeTextView) findViewById(R.id.title);

		tv_date = (TextView) findViewById(R.id.date);

		tv_content = (TextView) findViewById(R.id.content);
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		bar = (ProgressBar) findViewById(R.id.bar);
		tv_none = (TextView) findViewById(R.id.text);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);

		wb_article = (WebView) findViewById(R.id.wb_article);
		wb_article.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wb_article.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wb_article.getSettings().setLoadsImagesAutomatically(true);
		wb_article.getSettings().setSupportMultipleWindows(true);
		wb_article.getSettings().setLoadWithOverviewMode(true);
		wb_article.getSettings().setJavaScriptEnabled(true);
		wb_article.getSettings().setUseWideViewPort(false);
		wb_article.getSettings().setAllowFileAccess(true);
		wb_article.getSettings().setSaveFormData(true);
		// Every link tap is consumed by returning true, so the WebView itself never navigates away
		// from the loaded content.
		wb_article.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (StringUtils.isNotBlank(url) && url.contains(".")) {
					String end = url.substring(url.lastIndexOf("."), url.length());
					// A tail longer than six characters also counts as a page unless it contains
					// "?valid".
					if (end.contains(".htm") || end.contains(".cn") || end.contains(".com") || (end.length() > 6 && !end.contains("?valid"))) { // 页面
						IntentUtil.startIntent(url, MessageActivity.this);

					} else { // 附件
						getSharedPreferences("setting", Context.MODE_PRIVATE).getString("attachmentPath", "");
					}
				}
				return true;
			}

		});

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			bulletinID = bundle.getString("bulletinID");
			msgType = bundle.getString("msgType", "0");
		} else {
			WtLog.d(TAG, "出问题了!");
		}
		// Runs whether or not an intent was found, using whatever bulletinID and msgType hold at
		// that point.
		requestData();

	}

	private void requestData() {
		// The engine implementation is looked up by its interface class rather than constructed
		// here.
		MsgEngine messageEngine = (MsgEngine) BeanFactory.getImpl(MsgEngine.class);
		messageEngine.getMessageDetail(bulletinID, msgType, new SimpleAnalyzeBackBlock() {

			@Override
			public void OnAnalyzeBackBlockSingle(StateResult stateResult, Object result) {
				// The result is cast before the super call so the typed object is what gets passed
				// up.
				MessageInfo messageInfo = (MessageInfo) result;
				super.OnAnalyzeBackBlockSingle(stateResult, messageInfo);
				bar.setVisibility(View.GONE);
				ll_empty.setVisibility(View.GONE);

				// Result codes are matched with equals. A code outside these four leaves the
				// screen with both the bar and the empty panel hidden.
				if (stateResult.getResultCode().equals(ResultCode.RESULT_CODE_NETWORK_FAILURE)) {

					WtToast.show(MessageActivity.this, "网络连接异常!", 200);

				} else if (stateResult.getResultCode().equals(ResultCode.RESULT_CODE_FAILURE)) {

					WtToast.show(MessageActivity.this, "获取数据失败!", 200);

				} else if (stateResult.getResultCode().equals(ResultCode.RESULT_CODE_SUCCESS)) {
					tv_title.setText(messageInfo.title);

					if (StringUtils.isNotBlank(messageInfo.content )) {
						WtLog.d(TAG, GlobalURL.SITE_URL);
						// The site URL is the base, so relative links and images in the formatted
						// content resolve against it.
						wb_article.loadDataWithBaseURL(GlobalURL.SITE_URL, HtmlUtils.formatHtml(messageInfo.content
								 ), "text/html", "utf-8", null);
					} else {
						ll_empty.setVisibility(View.VISIBLE);
						tv_none.setText("暂无内容");
						tv_content.setText("");

					}
					// 发消息给通知公告,使对应的条目设为已读.
					if (NoticeListFragment.handler != null) {
						// The notice list receives the whole MessageInfo under what 5.
						Message msg2 = Message.obtain();
						msg2.what = 5;
						msg2.obj = messageInfo;
						NoticeListFragment.handler.sendMessage(msg2);
					}
					// 发消息给messageList 使对应的条目设为已读.
					Message msg3 = Message.obtain();
					msg3.what = 7;
					msg3.obj = messageInfo.id;

					if (MessageListFragment.handler != null) {
						MessageListFragment.handler.sendMessage(msg3);
						// The broadcast is sent only when the message list handler exists,
						// together with the read notice.
						Intent intent = new Intent("com.jalnorio.whatyschool.news");
						sendBroadcast(intent);
					}

				} else if (stateResult.getResultCode().equals(ResultCode.RESULT_CODE_EMPTY)) {
					ll_empty.setVisibility(View.VISIBLE);

				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Back is the only view registered with this listener, so any other id is ignored.
		if (v.getId() == R.id.back) {
			finish();
		}

	}

}
