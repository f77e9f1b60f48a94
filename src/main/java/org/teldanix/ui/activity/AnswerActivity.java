/*
 * Runs an objective self-test: it loads the test's questions through the self-test engine, builds
 * one swipeable page per question, and records the user's option choices on the question beans. On
 * submit it checks that every question has a choice, scores each one by comparing the chosen
 * option ids with the correct answer, and sends the answers and total score to the engine. A
 * successful save opens the result screen, whose result code either clears all answers for a redo
 * or closes this screen. The progress bar doubles as a busy flag while a load or save request is
 * running.
 */
package org.teldanix.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.AnsListItem;
import org.teldanix.bean.AnsOption;
import org.teldanix.bean.selftest.TestQuestion;
import org.teldanix.engine.SelfTestEngine;
import org.teldanix.framwork.net.bean.CommonResult.ResultCode;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.AnalyzeBackBlock;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.ui.view.BaseDialog;
import org.teldanix.ui.view.BaseDialog.OnBtClickListner;
import org.teldanix.ui.view.BaseListView;
import org.teldanix.ui.view.MySeekBar;
import org.teldanix.utils.BeanFactory;
import org.teldanix.utils.Utility;
import org.teldanix.utils.WtToast;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import org.teldanix.ui.adapter.MyBaseAdatper;
import android.support.v4.view.PagerAdapter;

@SuppressLint("NewApi")
public class AnswerActivity extends Activity implements OnClickListener, AnalyzeBackBlock {
	private static final String TAG = "AnswerActivity";
	private TextView mTvSave,mTvTitle;
	private ImageButton mBack;
	/**
	 * Prebuilt page views, one per question in testList order; the pager adapter hands out these
	 * same instances instead of inflating new ones.
	 */
	ArrayList mPages = new ArrayList();
	ArrayList testList;
	ViewPager mViewPager;
	private ViewPagerAdapter mAdapter;
	TextView mTvProgress;
	MySeekBar mSeekBar;
	private AnsListItem mAnsListItem;
	private String mCourseId;
	private String mOnAnswerButtOnclick;
	BaseDialog mBaseDialog;
	ProgressBar mProgressBar; 
	LayoutInflater mLayoutInflater;
	/**
	 * Index of the first unanswered question, set by checkBlank and used by the blank dialog to
	 * jump back to it.
	 */
	int mIndex = 0;
     private SelfTestEngine mSelfTestEngine;
	@Override
	public void OnAnalyzeBackBlock(StateResult result, List data) {
	}
	
	/**
	 * Save callback: on success the score, the scored question list, and the returned flag (passed
	 * on as isRedo) go to the result screen, which is started for a result so onActivityResult can
	 * react to it.
	 */
	public void OnAnalyzeBackBlockSingle(StateResult result, Boolean data) {
		mProgressBar.setVisibility(View.GONE);
		if(result.getResultCode().equals(ResultCode.RESULT_CODE_SUCCESS)){
			Intent intent = new Intent(this, AnswerResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("score", String.valueOf(mCurrentScore));
			bundle.putParcelableArrayList("testList", testList);
			bundle.putBoolean("isRedo", data);
			bundle.putBoolean("fromDoQuestion", true);
			bundle.putString("testID", mTestID);
			intent.putExtra("bundle", bundle);
			intent.putExtra("courseId", mCourseId);
			startActivityForResult(intent, 0);
		}else{
			WtToast.show(AnswerActivity.this, "提交失败，请稍候重试");
			// Resets the total so a later submit starts from zero.
			mCurrentScore = 0;
		}
	}
	

	@Override
	public void OnAnalyzeBackBlockSingle(StateResult result, Object data) {
		// The engine delivers a generic object; it is cast to Boolean and handled by the typed
		// overload above.
		this.OnAnalyzeBackBlockSingle(result, (Boolean)data);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// Result code 1 means redo: every question's stored answer and option check flag is
		// cleared, and the indicators of the rows currently laid out are reset to the unselected
		// image. Result code 2 closes the screen.
		if(resultCode == 1){
			for (TestQuestion question : (ArrayList<TestQuestion>) testList) {
				question.usrOption = "";
				for (AnsOption option : (ArrayList<AnsOption>) question.options) {
					option.isCheck = false;
				}
			}
			
			
			for(int j=0;j<mPages.size();j++){
				ListView lv = ((ListView)((View) mPages.get(j)).findViewById(R.id.lv));
				for(int i=0;i<lv.getChildCount();i++){
					View child = lv.getChildAt(i);
					child.findViewById(R.id.ib_seletct).setBackgroundResource(R.drawable.st_unselected);
				}
				
			}
			mViewPager.setCurrentItem(0, false);
		}else if(resultCode == 2){
			finish();
		}
		
	}

	/**
	 * Sum of uscore over all questions, rebuilt on each submit and sent with the answers.
	 */
	int mCurrentScore= 0;
	@Override
	public void onClick(View v) {
		if(mBack == v){
			if(checkBlank()){
				showBlankDialog();
			}else{
				finish();
			}
		}else if(mTvSave == v){
			// A visible progress bar means a request is still running, and a null list means the
			// questions never loaded, so the tap is ignored.
			if(mProgressBar.getVisibility() == View.VISIBLE || testList == null){
				return;
			}
			if(checkBlank()){
				showBlankDialog();
			}else{
				JSONArray array = new JSONArray();
				mCurrentScore = 0;
				JSONObject json;
				StringBuilder sb = new StringBuilder();
				// For each question the ids of the checked options are joined with "|" in option
				// order. For example, with A and C checked, sb is "A|C|". usrOption keeps that
				// string, and the trailing bar is then removed to give uanswer "A|C". That value
				// must equal correctOption exactly to earn the full score, otherwise the question
				// scores 0.
				for(int i=0;i<testList.size();i++){
					TestQuestion question = (TestQuestion) testList.get(i);
					json = new JSONObject();
					try {
						json.put("id", question.questionId);
						json.put("note", question.solution);
						json.put("sanswer", question.correctOption);
						json.put("sscore", question.score);
						json.put("title", question.title);
						json.put("type", question.type);
						ArrayList options = question.options;
						for(int j=0;j<options.size();j++){
							if(((AnsOption)options.get(j)).isCheck){
								sb.append(((AnsOption)options.get(j)).id);
								sb.append("|");
							}
						}
						question.usrOption = sb.toString();
						// Expects at least one checked option here, which the preceding checkBlank
						// call establishes for questions that have options.
						sb.deleteCharAt(sb.length() - 1);
						json.put("uanswer", sb.toString());
						question.uscore = 0;
						if("Radio".equals(question.type)){
							if(question.correctOption.equals(sb.toString())){
								question.uscore = question.score;
							}
						}
						else if("Judge".equals(question.type)){
							if(question.correctOption.equals(sb.toString())){
								question.uscore = question.score;
							}
						}else if("Multiselect".equals(question.type)){
							if(question.correctOption.equals(sb.toString())){
								question.uscore = question.score;
							}
						}
						mCurrentScore += question.uscore;
						json.put("uscore", question.uscore);
						// Clears the builder so the next question's ids do not carry over.
						sb.delete(0, sb.length());
						array.put(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				saveTest(array.toString());
			}
		}
	}

	private String mTestID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_ans_vp);
		Bundle b = getIntent().getExtras();
		// The extras bundle is read without a null check, so the caller must supply it with
		// courseId and testID.
		mCourseId = b.getString("courseId");
		mTestID = b.getString("testID");
		mOnAnswerButtOnclick = b.getString("onanswerbuttonclick");
		mLayoutInflater = getLayoutInflater();
		initView();
		requestData();
	}
	
	/**
	 * Scans the questions in order and stops at the first one whose options contain no check. It
	 * records that index in mIndex and returns true. For example, if question 0 has a choice and
	 * question 1 has none, mIndex becomes 1. A question with an empty option list is never counted
	 * as blank.
	 */
	private boolean checkBlank(){
		boolean isBlank = false;
		if(testList != null){
			for(int i=0;i<testList.size();i++){
				if(isBlank){
					break;
				}
				ArrayList options = ((TestQuestion)testList.get(i)).options;
				boolean hasCheck = false;
				for(int j=0;j<options.size();j++){
					if(((AnsOption)options.get(j)).isCheck){
						hasCheck = true;
					}
					// The blank decision is made only on the last option, once every option of the
					// question has been inspected.
					if(j == options.size()-1 && !hasCheck){
						isBlank = true;
						mIndex = i;
					}
				}
			}
		}
		return isBlank;
	}
	
	/**
	 * The positive button returns to the first blank question. The negative button leaves without
	 * submitting.
	 */
	private void showBlankDialog(){
		mBaseDialog = new BaseDialog(this, R.style.dialog);
		mBaseDialog.setMessage("您当前有未做题目");
		mBaseDialog.setPositiveButton("返回题目", new OnBtClickListner() {
			@Override
			public void onClick() {
				mViewPager.setCurrentItem(mIndex, true);
			}
		});
		mBaseDialog.setNegativeButton("放弃提交", new OnBtClickListner() {
			@Override
			public void onClick() {
				mBaseDialog.dismiss();
				finish();
			}
		});
		mBaseDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When questions are unanswered, Back shows the dialog and consumes the event. Otherwise
		// Back behaves normally.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean isBlank = checkBlank();
			if(isBlank){
				showBlankDialog();
				return isBlank;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		mBack = (ImageButton) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("客观题");
		mTvSave = (TextView) findViewById(R.id.mkdir);
		mTvSave.setText("提交试卷");
		mTvSave.setTextColor(Color.RED);
		mTvSave.setVisibility(View.VISIBLE);
		mTvSave.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.vp);
		mTvProgress = (TextView) findViewById(R.id.tv_progress);
		mSeekBar = (MySeekBar) findViewById(R.id.seekbar);
		mProgressBar = (ProgressBar) findViewById(R.id.bar);
		// Keeps the seek bar and the "n/total" label in step with the current page. The label is
		// 1-based, so page 2 of 5 reads "3/5".
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int position) {
				mSeekBar.setProgress(position);
				mTvProgress.setText(position +1+ "/" + mPages.size());
			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			public void onPageScrollStateChanged(int state) {
			}
		});
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// Switches pages only when the drag ends. During the drag only the bar's own text is
			// updated.
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				mViewPager.setCurrentItem(progress);
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mSeekBar.setSeekBarText(progress + 1 + "/" + mPages.size());
			}
		});
	}
	
	private void requestData() {
		mProgressBar.setVisibility(View.VISIBLE);
		// Keeps the engine in a field because saveTest reuses it later, so a save can happen only
		// after this request has been made.
		mSelfTestEngine = (SelfTestEngine) BeanFactory.getImpl(SelfTestEngine.class);
		mSelfTestEngine.getTestQuestion(new SimpleAnalyzeBackBlock(){

			@Override
			public void OnAnalyzeBackBlock(StateResult result, List data) {
				super.OnAnalyzeBackBlock(result, data);
				mProgressBar.setVisibility(View.GONE);
				if(result.getResultCode().equals(ResultCode.RESULT_CODE_SUCCESS)){
					testList = (ArrayList)data;
					setAdapter();
				}else if(result.getResultCode().equals(ResultCode.RESULT_CODE_FAILURE)){
					mSeekBar.setVisibility(View.GONE);
					mTvProgress.setVisibility(View.GONE);
					WtToast.show(AnswerActivity.this, "暂无自测");
				}else if(result.getResultCode().equals(ResultCode.RESULT_CODE_NETWORK_FAILURE)){
					mSeekBar.setVisibility(View.GONE);
					mTvProgress.setVisibility(View.GONE);
					WtToast.show(AnswerActivity.this, "网络异常,请稍后重试!");
				}else if(result.getResultCode().equals(ResultCode.RESULT_CODE_EMPTY)){
					mSeekBar.setVisibility(View.GONE);
					mTvProgress.setVisibility(View.GONE);
					WtToast.show(AnswerActivity.this, "暂无自测");
				}
			}
			
		}, mTestID);
	}

	private void saveTest(String uanswer) {
		mProgressBar.setVisibility(View.VISIBLE);
		mSelfTestEngine.saveTestQuestion(this, mTestID, uanswer, String.valueOf(mCurrentScore));
	}

	/**
	 * 初始化mPages
	 */
	final void setAdapter() {
		for (int i = 0; i < testList.size(); i++) {
			View pagView = inflaterView(i);
			mPages.add(pagView);
		}
		if (mAdapter == null) {
			mSeekBar.setMax(mPages.size() - 1);
			mAdapter = new ViewPagerAdapter(AnswerActivity.this);
			mViewPager.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 初始化mPages页面中的数据
	 * @param i 当前页码索引
	 * @return 该页的视图
	 */
	private View inflaterView(final int i) {
		// Fills a page with the question's 1-based number and title, and lists its options through
		// a ListAdapter bound to that same question bean.
		View view = mLayoutInflater.inflate(R.layout.item_ans_vp_do, null);
		final TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
		TextView tv_ans = (TextView) view.findViewById(R.id.tv_ans);
		final TestQuestion item = (TestQuestion) testList.get(i);
		tv_num.setText(String.valueOf(i + 1));
		tv_ans.setText(item.title);
		BaseListView lv = (BaseListView) view.findViewById(R.id.lv);
		lv.setAdapter(new ListAdapter(AnswerActivity.this, item, i));
		Utility.setListViewHeight(lv, 510);
		return view;
	}
	
	
	

	/**
	 * Option list for a single question. It writes selections straight into the question's
	 * AnsOption beans, and those beans are what submit later reads.
	 */
	static class ListAdapter extends MyBaseAdatper{
		final AnswerActivity activity;
		TestQuestion item;

		public ListAdapter(AnswerActivity _activ,TestQuestion _item,int _listPosition) {
			activity = _activ;
			item = _item;
		}

		@Override
		public int getCount() {
			return item.options.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call without reusing convertView, so each row's
			// listener is tied to its own position.
			LinearLayout view = (LinearLayout) activity.mLayoutInflater
					.inflate(R.layout.item_ans_make, null);
			View fl = view.findViewById(R.id.fl);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			final ImageButton ib_seletct = (ImageButton) view.findViewById(R.id.ib_seletct);
			View line = view.findViewById(R.id.line);
			// Judge options show only their content. Other types prefix the option id, as in "A.
			// text".
			if(item.type.equalsIgnoreCase("Judge")){//判断题
				tv_content.setText(((AnsOption) item.options.get(position)).content);
			}else{
				tv_content.setText(((AnsOption) item.options.get(position)).id + ".  "+((AnsOption) item.options.get(position)).content);
			}
			// Multiselect questions use a separate pair of selected and unselected images from the
			// single-choice types.
			if (((AnsOption) item.options.get(position)).isCheck) {
				if (item.type.equalsIgnoreCase("Multiselect")) {
					ib_seletct.setBackgroundResource(R.drawable.ans_show_select);
				} else {
					ib_seletct.setBackgroundResource(R.drawable.st_selected);
				}
			} else {
				if (item.type.equalsIgnoreCase("Multiselect")) {
					ib_seletct.setBackgroundResource(R.drawable.ans_show_unselect);
				} else {
					ib_seletct.setBackgroundResource(R.drawable.st_unselected);
				}
			}
			// Hides the divider under the last option only.
			if (position == item.options.size() - 1) {
				line.setVisibility(View.GONE);
			} else {
				line.setVisibility(View.VISIBLE);
			}
			OnClickListener listener = new OnClickListener() {
				public void onClick(View v) {
					boolean isCheck = ((AnsOption) item.options.get(position)).isCheck;
					// Radio and Judge allow one choice: the tapped option toggles and all others
					// are cleared, so tapping the selected option leaves the question unanswered.
					// The list is then redrawn to show the new state.
					if (item.type.equalsIgnoreCase("Radio")||item.type.equalsIgnoreCase("Judge")) {
						for (int i = 0; i < item.options.size(); i++) {
							if (i == position) {
								((AnsOption) item.options.get(i)).isCheck = !isCheck;
							} else {
								((AnsOption) item.options.get(i)).isCheck = false;
							}
							notifyDataSetChanged();
						}

					} else if (item.type.equalsIgnoreCase("Multiselect")) {
						((AnsOption) item.options.get(position)).isCheck = !isCheck;
						// For multiselect only the tapped option flips. Its image is updated
						// directly from the old value instead of redrawing the whole list.
						if(!isCheck){
							ib_seletct.setBackgroundResource(R.drawable.ans_show_select);
						}else{
							ib_seletct.setBackgroundResource(R.drawable.ans_show_unselect);
						}
					}
				}
			};
			// The row and its indicator button share one listener, so tapping either one toggles
			// the option.
			view.setOnClickListener(listener);
			ib_seletct.setOnClickListener(listener);
			return view;
		}

	}

	/**
	 * Serves the prebuilt views in mPages. Destroying an item only detaches it from the container,
	 * so the page keeps its views when it is attached again.
	 */
	static class ViewPagerAdapter extends PagerAdapter {
		final AnswerActivity activity;

		ViewPagerAdapter(AnswerActivity _activ) {
			activity = _activ;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return activity.mPages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView((View) activity.mPages.get(position));
			return activity.mPages.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Holds the views that make up one option row.
	 */
	static class ViewHolder {
		View fl;
		TextView tv_content;
		ImageButton ib_seletct;
		View line;
	}
}
