/*
 * Shows the score of an online homework test as a ring and a short verdict, then lets the user
 * view the answers, redo the test or leave. It is started with a Bundle under "bundle" in one of
 * two modes. Straight after answering, the score and the answered TestQuestion list arrive ready.
 * From an earlier attempt, only the score, course id and a JSON array of the user's answers
 * arrive, and the questions must be fetched through SelfTestEngine. Viewing answers leads to
 * AnswerDetailActivity with the list; when a redo is still allowed, it first reports to the server
 * that answers were checked and hides the redo controls.
 */
package org.teldanix.ui.activity;

import static org.teldanix.framwork.net.bean.CommonResult.ResultCode.RESULT_CODE_EMPTY;
import static org.teldanix.framwork.net.bean.CommonResult.ResultCode.RESULT_CODE_FAILURE;
import static org.teldanix.framwork.net.bean.CommonResult.ResultCode.RESULT_CODE_NETWORK_FAILURE;
import static org.teldanix.framwork.net.bean.CommonResult.ResultCode.RESULT_CODE_SUCCESS;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.selftest.TestQuestion;
import org.teldanix.engine.SelfTestEngine;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.ui.view.BaseDialog;
import org.teldanix.ui.view.RoundProgressBar;
import org.teldanix.utils.BeanFactory;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;

public class AnswerResultActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "AnswerResultActivity";
	private RoundProgressBar mRoundProgressBar;
	private TextView mTvTitle, mTvDesc;
	private TextView mTvPercentAge, mTvChances;
	private Button mBtLookAnswers, mBtTodo;
	private String mCourseId;
	private String mTestId;
	private String mTitle;
	private double mScore;
	/**
	 * True while the test may still be redone; it keeps the redo button visible, puts a warning
	 * dialog before the answers and makes updateState report the check.
	 */
	private boolean isRedo = false;
	private ImageButton mBack;
	private static final int REDO = 0x1;
	private SelfTestEngine mSelfTestEngine;
	/**
	 * JSON array of objects with "id" and "uanswer" keys holding the user's earlier answers; set
	 * only when not coming from the answering screen.
	 */
	String mJsonStr;
	/**
	 * Parcelable TestQuestion list handed to AnswerDetailActivity; it comes from the bundle after
	 * answering, or from the server reply in requestQuestionList.
	 */
	ArrayList mTestList;
	boolean isFromDoQuestion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ans_reuslt);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle dataBundle = intent.getBundleExtra("bundle");
			isFromDoQuestion = dataBundle.getBoolean("fromDoQuestion");
			mTestId = dataBundle.getString("testID");
			// fromDoQuestion picks which keys the bundle carries; the score arrives as a String in
			// both modes and is parsed to a double, so a missing or non-numeric score throws here.
			if (isFromDoQuestion) {
				isRedo = dataBundle.getBoolean("isRedo");
				String scoreStr = dataBundle.getString("score");
				mScore = Double.valueOf(scoreStr);
				mTestList = dataBundle.getParcelableArrayList("testList");
				// No title is shown in this mode, so the name view gets empty text.
				mTitle = "";
			} else {
				 isRedo=dataBundle.getBoolean("isRedo");
				mTitle = dataBundle.getString("title");
				mCourseId = dataBundle.getString("courseId");
				mJsonStr = dataBundle.getString("json_array");
				String scoreStr = dataBundle.getString("score");
				 mScore = Double.valueOf(scoreStr);
			}
		}

		mRoundProgressBar = (RoundProgressBar) findViewById(R.id.bar);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("在线作业");
		// The same field is reused: the header gets a fixed caption, then mTvTitle is pointed at
		// the name view that shows mTitle.
		mTvTitle = (TextView) findViewById(R.id.tv_name);
		mTvTitle.setText(mTitle);
		TextView tvScore=(TextView) findViewById(R.id.tv_cj);
		// The caption reads "this score" after answering and "last score" otherwise.
		tvScore.setText(isFromDoQuestion?"本次得分":"上一次得分");
		mTvPercentAge = (TextView) findViewById(R.id.tv_percentage);
		mTvChances = (TextView) findViewById(R.id.tv_n);
		mTvDesc = (TextView) findViewById(R.id.tv_desc);
		mBtLookAnswers = (Button) findViewById(R.id.bt_lookans);
		mBtLookAnswers.setOnClickListener(this);
		mBtTodo = (Button) findViewById(R.id.bt_todo); // 如果点击直接退出则传REDO
		mBtTodo.setOnClickListener(this);
		// With no redo left, the redo button and chances text go and the answers button takes the
		// full row.
		if (!isRedo) {
			hideDoQuestion();
		}
		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		// The verdict is chosen on the raw score: 60 or below, for example 55, turns the ring and
		// its text red; 75 falls in (60,80]; 85 in (80,100); only exactly 100 gets the top line. A
		// score above 100 matches no branch and keeps the layout's text.
		if (mScore <= 60) {
			mRoundProgressBar.setCricleProgressColor(Color.RED);
			mRoundProgressBar.setTextColor(Color.RED);
			mTvDesc.setText("童鞋，你的战斗力太低了吧～");
		} else if (mScore > 60 && mScore <= 80) {
			mTvDesc.setText("差强人意，继续努力~");
		} else if (mScore > 80 && mScore < 100) {
			mTvDesc.setText("相当不错，离满分就差一点点了!");
		} else if (mScore == 100) {
			mTvDesc.setText("大神好厉害!");
		}
		// Out-of-range scores are reset to 0 only after the verdict was chosen, so -5 shows the
		// low-score verdict with an empty ring and 120 shows the layout's default text with an
		// empty ring.
		if (mScore < 0 || mScore > 100) {
			mScore = 0;
		}
		mRoundProgressBar.setProgress((float) mScore);
		mSelfTestEngine = (SelfTestEngine) BeanFactory
				.getImpl(SelfTestEngine.class);
	}

	/**
	 * Margins are in pixels, 20 on each side, and the new params replace whatever the layout set
	 * for the answers button.
	 */
	private void hideDoQuestion() {
		mBtTodo.setVisibility(View.GONE);
		mTvChances.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(20, 0,20,0);
		mBtLookAnswers.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtLookAnswers) {
			// When a redo is still possible the user must confirm first, since checking answers
			// removes the redo option.
			if (isRedo) {
				showDialog();
			} else {
				checkAnswer();
			}
		} else if (v == mBtTodo) {
			// From an earlier attempt a fresh AnswerActivity is started with the test and course
			// ids; after answering, result code 1 tells the launching screen to redo instead, and
			// either way this screen closes.
			if (!isFromDoQuestion) {
				Intent intent = new Intent(this, AnswerActivity.class);
				intent.putExtra("testID", mTestId);
				intent.putExtra("courseId", mCourseId);
				startActivity(intent);
			} else {
				this.setResult(1);
			}
			finish();
		} else if (v == mBack) {
			finish();
		}
	}

	/**
	 * The positive button goes on to checkAnswer; the negative one passes no listener.
	 */
	private void showDialog() {
		BaseDialog dialog = new BaseDialog(AnswerResultActivity.this,
				R.style.dialog);
		dialog.setTitle("温馨提示");
		dialog.setMessage("查看答案后将不能再重做该作业，还看吗？");
		dialog.setPositiveButton("就是要看", new BaseDialog.OnBtClickListner() {

			@Override
			public void onClick() {
				checkAnswer();
			}
		});
		dialog.setNegativeButton("先不看了", null);
		dialog.show();
	}

	/**
	 * Only a redoable test is reported: updateCheckAnswer is called with a plain
	 * SimpleAnalyzeBackBlock, so nothing here reacts to the reply, and the redo controls are
	 * hidden on screen.
	 */
	final void updateState() {
		WtLog.e(TAG, "testID:" + mTestId);
		if (isRedo) {
			mSelfTestEngine.updateCheckAnswer(new SimpleAnalyzeBackBlock(),
					mTestId);
			hideDoQuestion();
		}
	}
  /**
   * After answering, the list is already in hand, so the detail screen opens at once; otherwise it
   * is fetched first and the detail screen opens from the callback.
   */
  final void checkAnswer(){
	  WtToast.show(this,"正在获取答案");
	  if(!isFromDoQuestion){
		  requestQuestionList();
	  }else{
		  updateState();
		  Intent intent = new Intent(AnswerResultActivity.this,
					AnswerDetailActivity.class);
		  Bundle bundle=new Bundle();
		  bundle.putParcelableArrayList("testList", mTestList);
		  intent.putExtra("bundle", bundle);
			startActivity(intent);
			// Result code 2 tells the screen that started this one that the answers were viewed,
			// just before it closes.
			this.setResult(2);
			finish();
	  }
  }

	private void requestQuestionList() {
		ProgressDialog pd;
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 旋转
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.setTitle("正在获取答案,请稍等");
		mSelfTestEngine.getTestQuestion(new SimpleAnalyzeBackBlock() {

			@SuppressWarnings("unchecked")
			@Override
			public void OnAnalyzeBackBlock(StateResult result, List arg1) {
				super.OnAnalyzeBackBlock(result, arg1);
				// Success reports the check when redoable, then replaces mTestList with the
				// server's list; the other codes only show a toast, with FAILURE and EMPTY giving
				// the same "no online homework" message.
				if (result.getResultCode().equals(RESULT_CODE_SUCCESS)) {
					updateState();
					mTestList = (ArrayList<TestQuestion>) arg1;
					// 解析mJsonStr,写到DetailActivity中
					HashMap<String, String> map = new HashMap<String, String>();
					// Builds a map from question id to stored answer; a JSON error stops parsing,
					// keeps the entries read so far, and the detail screen still opens.
					try {
						JSONArray array = new JSONArray(mJsonStr);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							map.put(object.optString("id"),
									object.optString("uanswer"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Each question gets its stored answer by questionId, or null if it has no
					// entry; for example an entry {"id":"q1","uanswer":"A"} sets usrOption to "A"
					// on the question whose questionId is "q1".
					for (TestQuestion testQuestion : (ArrayList<TestQuestion>) mTestList) {
						testQuestion.usrOption = map.get(testQuestion.questionId);
					}
					Intent intent = new Intent(AnswerResultActivity.this,
							AnswerDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putParcelableArrayList("testList", mTestList);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				} else if (result.getResultCode().equals(RESULT_CODE_FAILURE)) {
					WtToast.show(AnswerResultActivity.this, "暂无在线作业");
				} else if (result.getResultCode().equals(
						RESULT_CODE_NETWORK_FAILURE)) {
					WtToast.show(AnswerResultActivity.this, "网络异常,请稍后重试!");
				} else if (result.getResultCode().equals(RESULT_CODE_EMPTY)) {
					WtToast.show(AnswerResultActivity.this, "暂无在线作业");
				}
			}
		}, mTestId);
	}
}
