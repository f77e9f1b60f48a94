/*
 * Lists the questions that a text search finds within one course, starting from the course id,
 * search words and question list passed in the intent. Each search runs on a background thread
 * through QuestionUtil, which is given a static handler that holds the activity weakly. Message 2
 * appends rows, or replaces them when arg1 is 1, and moves the offset; message 4 only stops the
 * spinners. Pulling up at the list end loads the next page with the same words, the search dialog
 * starts over from offset zero, and tapping a row opens its detail.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.jalnorio.cupzx.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.Question;
import org.teldanix.ui.adapter.QuestionAdapter;
import org.teldanix.utils.DensityUtil;
import org.teldanix.utils.QuestionUtil;

public class SearchQuestionActivity extends Activity implements View.OnClickListener {
	ProgressBar bar;
	PullToRefreshListView pullLv;
	private QuestionAdapter adapter;
	QuestionUtil qusUtil;
	EditText et_search;
	/**
	 * content holds the current search words, which pull-to-refresh reuses to fetch the next page.
	 */
	String  courseId,content;
	/**
	 * curPage is the offset after the rows loaded; it advances only when a load reports success
	 * through message 2.
	 */
	int curPage = 0, pageSize = 10;
	private ListView lvQus;
	/**
	 * The intent's list replaces this in onCreate; the adapter wraps this same object, so rows
	 * added by the handler appear after notifyDataSetChanged.
	 */
	ArrayList searchQuestions = new ArrayList();
	private Handler handler;

	private void initView() {
		ImageButton btn_back = (ImageButton) findViewById(R.id.back);
		btn_back.setOnClickListener(this);
		bar = (ProgressBar) findViewById(R.id.bar);
		pullLv = (PullToRefreshListView) findViewById(R.id.lv_question);
		findViewById(R.id.iv_search).setOnClickListener(this);
		findViewById(R.id.iv_question).setOnClickListener(this);
	}

	/**
	 * Runs the search off the UI thread. QuestionUtil receives the handler and the shared list,
	 * and results come back as handler messages, whose rows the handler adds to what is already
	 * shown.
	 */
	final void searchQuestion(final String content) {
		// Created once with the handler from onCreate and reused by every later search.
		if (qusUtil == null) {
			qusUtil = new QuestionUtil(this, handler);
		}
		new Thread() {
			@Override
			public void run() {
				try {
					// curPage is read when the thread runs and sent as a row offset: with 10 rows
					// shown, the request starts at 10 and asks for 10 more.
					qusUtil.searchQuestion(curPage + "", pageSize + "",
							content, courseId, "",
							searchQuestions);
				} catch (Exception e) {

					e.printStackTrace();
				}

			}

		}.start();

	}

	private void showSearchDialog() {
		Dialog dialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.search_dialog, null);
		dialog.setContentView(view);
		et_search = (EditText) view.findViewById(R.id.et_search);
		et_search.requestFocus();
		TextView tv_search = (TextView) view.findViewById(R.id.tv_search);
		tv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String value = et_search.getText().toString().trim();
				// Input that is blank or only whitespace shows a toast and runs no search.
				if (StringUtils.isBlank(value)) {
					Toast.makeText(SearchQuestionActivity.this, "输入不能为空",
							Toast.LENGTH_SHORT).show();

				} else {
					bar.setVisibility(View.VISIBLE);
					// a new search starts from the first row with the new words
					content = value;
					curPage = 0;
					// The shown rows are not cleared here; they go only when the reply carries
					// arg1 set to 1.
					searchQuestion(value);
				}

			}
		});
		// Places the dialog at the top of the screen as a bar 48dp high that spans the full screen
		// width.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.TOP);
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp.height = DensityUtil.dip2px(this, 48);
		lp.width = dm.widthPixels * 1;
		lp.alpha = 1;
		window.setAttributes(lp);
		dialog.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			super.onBackPressed();
			break;

		case R.id.iv_search:
			showSearchDialog();
			break;
		case R.id.iv_question:
			Intent intent = new Intent(this, SendQuestionActivity.class);
			intent.putExtra("courseId", courseId);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Holding the activity only weakly keeps a pending message from holding a closed activity
	 * alive; a message that arrives after the activity is gone is dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference mActivity;
		public MyHandler(SearchQuestionActivity activity) {  
			mActivity = new WeakReference(activity);
	    }  
		@Override
		public void handleMessage(Message msg) {
			SearchQuestionActivity activity = (SearchQuestionActivity)mActivity.get();  
			if(activity == null) {
				return;
			}  
			super.handleMessage(msg);
			try {
				switch (msg.what) {

				
				// A page loaded: stop the spinners, move the offset past the rows and refresh the list.
				case 2:
					activity.bar.setVisibility(View.GONE);
					activity.pullLv.onRefreshComplete();
					// With arg1 1 the new rows replace the old ones; otherwise they are appended.
					if (msg.arg1 == 1)
						activity.searchQuestions.clear();
					activity.searchQuestions.addAll((ArrayList) msg.obj);
					// The offset equals the row count, so 10 rows shown plus 10 appended gives a
					// curPage of 20 for the next pull.
					activity.curPage = activity.searchQuestions.size();

					activity.setAdapter();

					break;
				case 4:
					activity.bar.setVisibility(View.GONE);
					activity.pullLv.onRefreshComplete();

					break;

				default:
					break;
				}
			} catch (Exception e) {

				// Any exception raised while updating the views or the list is only logged.
				Log.e("tag", e.toString());
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_question);
		initView();
		handler = new MyHandler(this);
		if (getIntent() != null) {
			courseId = getIntent().getStringExtra("courseId");
			content=	getIntent()
					.getStringExtra("content");
			// When this extra is absent the list becomes null, and setAdapter then builds no
			// adapter.
			searchQuestions = (ArrayList) getIntent().getSerializableExtra("questions");

		}
		// Only a pull from the list end triggers a refresh, which continues from curPage.
		pullLv.setMode(Mode.PULL_FROM_END);
		pullLv.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {

				searchQuestion(content);

			}

		});
		lvQus = (ListView) pullLv.getRefreshableView();
		lvQus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// The position is shifted by one to skip the list's leading row before the first
				// question.
				Question item = (Question) searchQuestions.get(position - 1);
				Intent intent = new Intent(SearchQuestionActivity.this,
						QuestionDetailActivity.class);
				intent.putExtra("question", item);
				intent.putExtra("courseId", courseId);
				startActivity(intent);

			}
		});
		setAdapter();

	}

	/**
	 * Builds the adapter once around the shared list and afterwards only notifies it, so the list
	 * object must stay the same after the first call.
	 */
	public void setAdapter() {
		if (searchQuestions != null) {
			if (adapter == null) {
				adapter = new QuestionAdapter(SearchQuestionActivity.this,
						searchQuestions);
				lvQus.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

		}

	}

}
