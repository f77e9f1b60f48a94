/*
 * Shows a course's evaluations in a pull-to-refresh list, loading them through EvaluationEngine
 * and showing either a "to evaluate" or an "already evaluated" button. onCreate wires the views
 * and makes the first requestData call. Pulling down reloads from offset 0 and replaces the
 * adapter's data through setAdapter. Pulling up requests the items after those already shown and
 * appends them. Tapping the to-evaluate view opens CoureScoreActivity for a result; a returned
 * evaluation is put at the top of the list and the summary is refetched with requestTotalData,
 * with every view change from an engine callback posted through runOnUiThread.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.jalnorio.cupzx.R;

import org.teldanix.bean.evaluation.EvaInfo;
import org.teldanix.bean.evaluation.Evaluation;
import org.teldanix.bean.evaluation.TotalEvauation;
import org.teldanix.engine.EvaluationEngine;
import org.teldanix.framwork.net.bean.CommonResult.ResultCode;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.ui.adapter.ScoreListAdapter;
import org.teldanix.utils.BeanFactory;
import org.teldanix.utils.WtToast;

public class CoureScoreListActivity extends Activity implements View.OnClickListener {
	PullToRefreshListView pullLv;
	/**
	 * Passed to getEvaluation as the paging argument; pull-up sets it to the number of items
	 * already loaded, so with 20 items shown the next request starts at 20.
	 */
	int currentPage = 0;
	/**
	 * True means the next successful response is appended to the current list instead of replacing
	 * it.
	 */
	boolean isNextPage = false;
	private String courseID;
	private EvaluationEngine engine;
	private ListView listview;
	ScoreListAdapter adapter;
	ProgressBar bar;
	private String evaluationID;
	TextView tv_toeva;
	private TextView tv_haseva;
	private ImageButton back;

	final void requestData() {
		// A fresh load always starts again from offset 0, whatever a previous pull-up left here.
		if (!isNextPage) {
			currentPage = 0;
		}
		engine.getEvaluation(new SimpleAnalyzeBackBlock() {

			@Override
			public void OnAnalyzeBackBlockSingle(StateResult state, Object obj) {
				final EvaInfo info = (EvaInfo) obj;
				super.OnAnalyzeBackBlockSingle(state, info);
				if (state.getResultCode().equals(ResultCode.RESULT_CODE_SUCCESS)) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							bar.setVisibility(View.GONE);
							pullLv.onRefreshComplete();
							// When appending, an empty page means nothing is left to load, so only
							// an end-of-list toast is shown.
							if (isNextPage) {
								if (info.getEvaList().size() == 0) {
									WtToast.show(CoureScoreListActivity.this, "已经到底啦！");
								} else {
									// Inserting at the current size appends in place to the list
									// the adapter already holds, so notifyDataSetChanged is enough
									// to show the new rows.
									adapter.getEvaInfo().getEvaList()
											.addAll(adapter.getEvaInfo().getEvaList().size(), info.getEvaList());
									adapter.notifyDataSetChanged();
								}
							} else {
								setAdapter(info);
							}
						}
					});
				} else if (state.getResultCode().equals(ResultCode.RESULT_CODE_EMPTY)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bar.setVisibility(View.GONE);
							pullLv.setVisibility(View.GONE);
							tv_toeva.setVisibility(View.VISIBLE);
						}
					});
				} else if (state.getResultCode().equals(ResultCode.RESULT_CODE_FAILURE)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bar.setVisibility(View.GONE);
							pullLv.onRefreshComplete();
							WtToast.show(CoureScoreListActivity.this, "获取数据失败");
						}
					});
				}
			}
		}, currentPage, courseID);

	}

	private void requestTotalData() {
		engine.getTotalEvaluation(new SimpleAnalyzeBackBlock() {
			@Override
			public void OnAnalyzeBackBlockSingle(StateResult state, Object obj) {
				final TotalEvauation totalEva = (TotalEvauation) obj;
				super.OnAnalyzeBackBlockSingle(state, totalEva);
				// Only a successful response updates the summary; empty and failure responses
				// leave the screen unchanged.
				if (state.getResultCode().equals(ResultCode.RESULT_CODE_SUCCESS)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Relies on the adapter existing; this method is only called from
							// onActivityResult, which already uses the adapter.
							adapter.getEvaInfo().setTotalEva(totalEva);
							adapter.notifyDataSetChanged();
						}
					});
				} else if (state.getResultCode().equals(ResultCode.RESULT_CODE_EMPTY)) {

				} else if (state.getResultCode().equals(ResultCode.RESULT_CODE_FAILURE)) {

				}
			}
		}, courseID);
	}

	final void setAdapter(EvaInfo info) {
		// The evaluation ID and the already-evaluated flag both come from the summary, which
		// decides which of the two buttons is visible.
		evaluationID = info.getTotalEva().getEvaluationID();
		if (info.getTotalEva().getIsEvaluation() == true) {
			tv_toeva.setVisibility(View.GONE);
			tv_haseva.setVisibility(View.VISIBLE);
		} else {
			tv_toeva.setVisibility(View.VISIBLE);
			tv_haseva.setVisibility(View.GONE);
		}
		// The adapter is created once; later full reloads swap its EvaInfo so the ListView keeps
		// the same adapter.
		if (adapter == null) {
			adapter = new ScoreListAdapter(this, info);
			listview.setAdapter(adapter);
		} else {
			adapter.setEvaInfo(info);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled, and it must carry the new Evaluation in the "ext" bundle
		// under "eva".
		if (resultCode == 1) {
			// An empty first load hid the list, so it is shown again before the first item is
			// added.
			if (adapter.getEvaInfo().getEvaList().size() == 0) {
				pullLv.setVisibility(View.VISIBLE);
			}
			tv_toeva.setVisibility(View.GONE);
			tv_haseva.setVisibility(View.VISIBLE);
			Bundle b = data.getBundleExtra("ext");
			Evaluation evaluation = b.getParcelable("eva");
			// The new evaluation is placed at index 0 locally instead of reloading every page; the
			// summary is then fetched again.
			adapter.getEvaInfo().getEvaList().add(0, evaluation);
			adapter.notifyDataSetChanged();
			requestTotalData();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_toeva:
			// Does nothing until setAdapter has run, because the evaluation ID and summary items
			// come from the loaded data.
			if (adapter == null) {
				break;
			}
			Intent intent = new Intent(CoureScoreListActivity.this, CoureScoreActivity.class);
			intent.putExtra("evaluationID", evaluationID);
			intent.putExtra("evaluation", adapter.getEvaInfo().getTotalEva().getItems());
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_haseva:
			WtToast.show(CoureScoreListActivity.this, "已评价");
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_evaluation_list);
		if (getIntent() != null) {
			// If the extra is missing, courseID stays null and is passed to the engine unchanged.
			courseID = getIntent().getStringExtra("courseId");
		}
		engine = (EvaluationEngine) BeanFactory.getImpl(EvaluationEngine.class);
		tv_toeva = (TextView) findViewById(R.id.tv_toeva);
		tv_haseva = (TextView) findViewById(R.id.tv_haseva);
		back = (ImageButton) findViewById(R.id.iv_back);
		pullLv = (PullToRefreshListView) findViewById(R.id.pulllv_coursescore);
		pullLv.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				isNextPage = false;
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				requestData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// With no adapter yet, a pull-up behaves like a first load from offset 0.
				isNextPage = adapter != null;
				currentPage = isNextPage ? adapter.getEvaInfo().getEvaList().size() : 0;
				requestData();

			}
		});
		listview = pullLv.getRefreshableView();
		bar = (ProgressBar) findViewById(R.id.bar);
		// Stays visible until the first response of any outcome hides it.
		bar.setVisibility(View.VISIBLE);
		tv_toeva.setOnClickListener(this);
		tv_haseva.setOnClickListener(this);
		back.setOnClickListener(this);
		requestData();

	}
}
