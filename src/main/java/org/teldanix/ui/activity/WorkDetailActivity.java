/*
 * Shows one homework's details. request() fetches them on a worker thread through HomeworkUtil,
 * which reports back via MyHandler on the main thread. Message 0 parses the JSON reply into the
 * shared homework bean, and updataUI renders the note in the web view along with the comment,
 * status and dates. Returning from the hand-in screen with request code 1 fetches the details
 * again.
 */
package org.teldanix.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

import org.apache.commons.lang.StringUtils;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.HtmlCleaner;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.HomeWork;
import org.teldanix.utils.HomeworkUtil;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;

/**
 * 作业详情
 * 
 */
public class WorkDetailActivity extends BaseWebDownActivity {

	private static final String TAG = "WorkDetailActivity";

	private TextView tv_status, tv_start, tv_end, tv_teasay;

	/**
	 * Filled in place by parseHomeworkDetail. It is created in onCreate before request() so the
	 * first reply has a target.
	 */
	HomeWork homework;

	private RelativeLayout rl_title;
	/**
	 * The util is created lazily and then reused. The network call runs off the main thread, and
	 * results come back only through handler.
	 */
	private void request() {
		new Thread() {
			public void run() {
				if (util == null) {
					util = new HomeworkUtil(WorkDetailActivity.this, handler);
				}
				util.getHomeworkDetail(id, GloableParameters.login.id);
			}
		}.start();

	}

	/**
	 * Holds the activity weakly so queued messages don't keep a closed screen alive; if the
	 * activity was collected, the message is dropped. Because it is created in onCreate, it
	 * handles messages on the main thread.
	 */
	private static class MyHandler extends Handler {

		private WeakReference mActivity;

		MyHandler(WorkDetailActivity activity) {
			mActivity = new WeakReference<WorkDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WorkDetailActivity activity = (WorkDetailActivity) mActivity.get();
			if (activity != null) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					try {
						// On a parse error the exception is only printed, and updataUI still
						// renders whatever homework already holds.
						JSONObject obj = new JSONObject(msg.obj.toString());
						if (activity.util != null) {
							activity.util.parseHomeworkDetail(obj,
									activity.homework);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					activity.updataUI(StringUtils.defaultString(activity.homework.note));
					break;
				case 4:
					activity.bar.setVisibility(View.GONE);
					WtToast.show(activity, (String) msg.obj);
					break;
				case 11:
					WtToast.show(activity, "下载失败");
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homework = new HomeWork();
		handler = new MyHandler(this);
		tv_title.setText("作业详情");
		tv_desc.setText(desc);
		tv_teasay = (TextView) findViewById(R.id.tv_teasay);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
		rl_title = (RelativeLayout) findViewById(R.id.rl_desc);
		// 交作业（作答和提交），回来后重新取详情
		findViewById(R.id.tv_handin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WorkDetailActivity.this, SendHomeWorkActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("title", desc);
				startActivityForResult(intent, 1);
			}
		});
		request();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Fetches again on any result code, including a cancelled return.
		if (requestCode == 1) {
			bar.setVisibility(View.VISIBLE);
			request();
		}
	}

	HomeworkUtil util;

	/**
	 * Cleans the note with HtmlCleaner, styles it and loads it with the first site's JGURL as the
	 * base URL, so relative links and images resolve against that site.
	 */
	@SuppressWarnings("deprecation")
	public void updataUI(String content) {
		HtmlCleaner parser = new HtmlCleaner();
		TagNode d = null;
		try {
			d = parser.clean(new ByteArrayInputStream(content
					.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		content = parser.getInnerHtml(d);
		// replace matches only a bare <body> tag. The script goes after </body> so every img
		// exists when it runs, and each one gets width:100% with its height and style removed.
		content = content
				.replace(
						"<body>",
						"<body style=\"background-color:#f8f8f8;font-size:18px;word-break:break-all;line-height:150%\">")
				.replace(
						"</body>",
						"</body><script type=\"text/javascript\">"
								+ "var imgs=document.getElementsByTagName(\"img\");"
								+ "var cssText=\"width:100%\";"
								+ "for(i=0;i<imgs.length; i++){" + 
									"imgs[i].removeAttribute(\"height\");" +
									"imgs[i].removeAttribute(\"style\");" +
									"imgs[i].setAttribute(\"style\",cssText);" + 
								"}</script>");

		WtLog.d("_request_xl", GloableParameters.login.site[0].JGURL + "  <--"
				+ content);

		bar.setVisibility(View.GONE);
		webview.setVisibility(View.VISIBLE);
		rl_title.setVisibility(View.VISIBLE);
		webview.loadDataWithBaseURL(GloableParameters.login.site[0].JGURL,
				content, "text/html", "utf-8", null);
		// A blank comment shows the placeholder in red.
		if (StringUtils.isNotBlank(homework.teaComment)) {
			tv_teasay.setText("教师评语: " + homework.teaComment);
		} else {
			tv_teasay.setText("暂无");
			tv_teasay.setTextColor(Color.parseColor("#dd434b"));
		}

		try {
			String status = "";
			// Integer.valueOf throws for a null or non-numeric status, which hides the label; a
			// number outside -1..3 leaves only the prefix showing.
			switch (Integer.valueOf(homework.status)) {
			case -1:
				status = "未参与";
				break;
			case 0:
				status = "保存";
				break;

			case 1:
				status = "已提交";
				break;

			case 2:
				status = "已批改";
				break;

			case 3:
				status = "已退回";
				break;
			}
			tv_status.setText("作业状态: " + status);
		} catch (NumberFormatException e) {
			tv_status.setVisibility(View.GONE);
			e.printStackTrace();
		}

		tv_start.setText("开始时间: " + homework.startDate);
		tv_end.setText("结束时间: " + homework.enddate);
		Log.d(TAG, homework.startDate + "----" + homework.enddate);
	}
}
