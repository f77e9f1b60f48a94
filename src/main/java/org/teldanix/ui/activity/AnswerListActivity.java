/*
 * Lists the online tests of one course and sends a tapped test either to answering or to its
 * stored result. The course id comes from the "opencourseId" extra. requestData asks
 * SelfTestEngine for that course's tests, and its callback hides the progress bar, ends any
 * pull-to-refresh, and either fills the list through setAdapter or shows a toast for the failure,
 * network-failure or empty codes. Pulling down from the top reloads the list, and onItemClick
 * opens a test only inside its date window or when it has none.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.jalnorio.cupzx.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.selftest.TestItem;
import org.teldanix.engine.SelfTestEngine;
import org.jsoup.internal.StringUtil;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.ui.adapter.AnswerListAdapter;
import org.teldanix.ui.view.BaseDialog;
import org.teldanix.utils.BeanFactory;
import org.teldanix.utils.DateUtil;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;

public class AnswerListActivity extends Activity implements AdapterView.OnItemClickListener
{
	private static final String TAG = "AnswerListActivity";
	/**
	 * Obtained through BeanFactory in onCreate; it must be set before requestData runs.
	 */
	private SelfTestEngine mSelfTestEngine;
	private AnswerListAdapter mAdapter;
	PullToRefreshListView mPullToRefreshListView;
	private ListView mlistView;
	ProgressBar mProgressBar;
	private BaseDialog mBaseDialog;
	private String mCourseId;
	/**
	 * True until the first onResume finishes; that first call also shows the progress bar.
	 */
	private boolean isFirst = true;

	final void requestData()
	{
		WtLog.e(TAG, "requestData");
		mSelfTestEngine.getTestList(new SimpleAnalyzeBackBlock()
		{
			@Override
			public void OnAnalyzeBackBlock(StateResult result, List list)
			{
				// The superclass callback runs first, then the spinner and refresh header are
				// cleared whatever the outcome, so neither stays up after a reply.
				super.OnAnalyzeBackBlock(result, list);
				mProgressBar.setVisibility(View.GONE);
				mPullToRefreshListView.onRefreshComplete();
				// A result code other than the four checked leaves the list unchanged and shows no
				// message.
				if (result.getResultCode().equals(CommonResult.ResultCode.RESULT_CODE_SUCCESS))
				{
					setAdapter((ArrayList) list);
				}
				else if (result.getResultCode().equals(CommonResult.ResultCode.RESULT_CODE_FAILURE))
				{
					WtToast.show(AnswerListActivity.this, "暂无在线作业");
				}
				else if (result.getResultCode().equals(CommonResult.ResultCode.RESULT_CODE_NETWORK_FAILURE))
				{
					WtToast.show(AnswerListActivity.this, "网络异常,请稍后重试!");
				}
				else if (result.getResultCode().equals(CommonResult.ResultCode.RESULT_CODE_EMPTY))
				{
					WtToast.show(AnswerListActivity.this, "暂无在线作业");
				}
			}
		}, mCourseId);
	}

	final void setAdapter(ArrayList list)
	{
		// The first successful reply creates and binds the adapter; later replies pass the new
		// list to the same adapter, so the list view keeps one adapter.
		if (mAdapter == null)
		{
			mAdapter = new AnswerListAdapter(list);
			mlistView.setAdapter(mAdapter);
		}
		else
		{
			mAdapter.notifyDataSetChanged(list);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selftest);
		mSelfTestEngine = (SelfTestEngine) BeanFactory.getImpl(SelfTestEngine.class);
		Intent i = getIntent();
		mCourseId = i.getStringExtra("opencourseId");
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_pulltorefresh);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView)
			{
				WtLog.e(TAG, "onPullDownToRefresh");
				requestData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView)
			{
				WtLog.e(TAG, "onPullUpToRefresh");
			}
		});
		// Only pull from the start is enabled, so the gesture never reaches onPullUpToRefresh,
		// which merely logs.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		mlistView = (ListView) mPullToRefreshListView.getRefreshableView();
		mlistView.setOnItemClickListener(this);
		mBaseDialog = new BaseDialog(this, R.style.dialog);
		mProgressBar = (ProgressBar) findViewById(R.id.bar);
		mProgressBar.setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("在线作业");
		requestData();
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
	{
		// Positions from the inner ListView count the header row the pull-to-refresh widget adds,
		// so one is subtracted; position 1 maps to adapter item 0.
		TestItem item = mAdapter.getItem(paramInt - 1);
		// The current date in FORMAT_SHORT is compared as a string with the start and end dates,
		// inclusive at both ends, so the order holds only when all three share one fixed-width
		// format. A test is also open when both dates are blank or both are the text "null".
		if ((DateUtil.getNow(DateUtil.FORMAT_SHORT).compareTo(item.getStartDate()) >= 0 && DateUtil.getNow(DateUtil.FORMAT_SHORT).compareTo(item.getEndDate()) <= 0) || (StringUtil.isBlank(item.getStartDate()) && StringUtil.isBlank(item.getEndDate()) || ("null".equals(item.getStartDate()) && "null".equals(item.getEndDate()))))
		{
			// A test result that passes StringUtils.isBlank goes to AnswerActivity to answer; otherwise the stored
			// result JSON is passed to the result screen.
			if (StringUtils.isBlank(item.getTestResult()))
			{
				Intent i = new Intent(this, AnswerActivity.class);
				i.putExtra("testID", item.getTestID());
				i.putExtra("courseId", mCourseId);
				startActivity(i);
			}
			else
			{
				// The result screen reads everything from one Bundle under the "bundle" extra,
				// including the stored result JSON, the score and the redo flag.
				Intent i = new Intent(this, AnswerResultActivity.class);
				Bundle b = new Bundle();
				b.putString("testID", item.getTestID());
				b.putString("title", item.getTitle());
				b.putString("courseId", mCourseId);
				b.putBoolean("fromDoQuestion", false);
				b.putString("score", item.getScore());
				b.putBoolean("isRedo", item.isRedo());
				b.putString("json_array", item.getTestResult());
				i.putExtra("bundle", b);
				startActivity(i);
			}
		}
		else
		{
			WtToast.show(this, "不在做题时间范围!");
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(isFirst)
		{
			mProgressBar.setVisibility(View.VISIBLE);
			requestData();
		}
		isFirst = false;
		// The list is requested again on every resume, so it is reloaded whenever the user returns
		// to this screen.
		requestData();
	}
}
