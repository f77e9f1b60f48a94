/*
 * Shows a month grid of the user's sign-in dates, passed in as the "dates" extra, and lets the
 * user sign in once per visit by tapping ll_qd. setSign calls SignEngine. On success the main
 * thread updates the points text and banner, stores a lastSign timestamp in per-user preferences,
 * sends message 88 to FragmentMy, animates a grid cell and closes the screen two seconds later.
 * The signing flag blocks repeat taps while a request is out, and isSign blocks them after
 * success. Grid touches feed a GestureDetector whose callbacks here all return false.
 */
package org.teldanix.ui.activity.module.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.engine.SignEngine;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.fragment.FragmentMy;
import org.teldanix.utils.BeanFactory;
import org.teldanix.utils.NumUtil;
import org.teldanix.utils.SignUtil;
import org.teldanix.utils.WtToast;

public class CalendarActivity extends Activity implements GestureDetector.OnGestureListener,
		View.OnClickListener {
	private static final String TAG = "CalendarActivity";

	/**
	 * These are static, so every instance shares them. Nothing here changes them, so the adapter
	 * gets zero for both.
	 */
	private static int jumpMonth = 0;
	private static int jumpYear = 0;
	GestureDetector gestureDetector = null;
	CalendarAdapter calV = null;
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;

	private ArrayList signDates = new ArrayList();
	private Bundle bd = null;

	private String ruzhuTime;
	private String lidianTime;
	private SignUtil sign;
	private String currentDate = "";
	SharedPreferences sp;
	boolean isSign = false;
	boolean signing = false;
	private Handler handler;
	private SignEngine signEngine;

	/**
	 * Splits today's date, formatted without zero padding, into the year, month and day that are
	 * handed to CalendarAdapter.
	 */
	public CalendarActivity() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date); // 当期日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
	}

	GridView gridView = null;
	private TextView topText = null;

	private void addGridView() {

		gridView = (GridView) findViewById(R.id.gridview);
		// Returns the detector's verdict, so the grid consumes a touch only when the detector
		// does.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		// 将gridView中的触摸事件回传给gestureDetector
	}

	TextView tv1, tv2, tvNum, tvJf;
	LinearLayout llQd;
	ProgressBar bar;

	/**
	 * Returns the date that lies date days before today, zero-padded as yyyy-MM-dd; 1 gives
	 * yesterday. This padded form is what signDates is searched with.
	 */
	private String getlastDay(int date) {
		Calendar calendar2 = Calendar.getInstance();
		calendar2.add(Calendar.DATE, -date);
		Date date2 = calendar2.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date2);
	}

	/**
	 * 获取连续签到天数
	 * 
	 * @param date
	 * @return
	 */
	private int getContinueDays(int date) {
		// getlastDay(1) is the same on every pass, and (i - 1) == 1 is false at i = 1. So the
		// first pass returns 1 when yesterday is in signDates, and otherwise num stays 0. For
		// example, date 5 gives 1 or 0.
		int num = 0;
		for (int i = 1; i <= date; i++) {
			if (signDates.contains(getlastDay(1))) {
				num++;
				if (!(signDates.contains(getlastDay(i)) && ((i - 1) == 1))) {
					return num;
				}
				num++;
			} else {
				num = 0;
			}
		}
		return num;
	}

	private int score = 10;
	private int scoreHaven = 0;

	/**
	 * 设置签到
	 */
	public void setSign() {
		signEngine = (SignEngine) BeanFactory.getImpl(SignEngine.class);
		// The callback may arrive off the main thread, so both outcomes switch to it with
		// runOnUiThread before touching any views.
		signEngine.setSign(new SimpleAnalyzeBackBlock<Integer>() {

			@Override
			public void OnAnalyzeBackBlockSingle(StateResult result,
					final Integer tomorrowScore) {
				if (result.getResultCode().equals(
						CommonResult.ResultCode.RESULT_CODE_SUCCESS)) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							signing=false;
							tvJf.setText(GlobalUserInfo.USERINTEGRAL + "");
							llQd.setBackgroundResource(R.drawable.button2_15_15);
							tv1.setText("已签到,明天签到可获" +String.valueOf(tomorrowScore)+ "积分");
							tv2.setVisibility(View.GONE);
							tvNum.setVisibility(View.GONE);
							isSign = true;
							GloableParameters.isQd = true;
							SharedPreferences.Editor editor = sp.edit();
							// commit writes synchronously, so lastSign is stored before the screen
							// closes.
							editor.putLong("lastSign",
									System.currentTimeMillis());
							editor.commit();
							if (FragmentMy.handler != null)
								FragmentMy.handler.sendEmptyMessage(88);
							// The grid child at calV.getCurrent() gets the animation_qd frames as
							// its background, and they are started at once.
							ImageView bg = (ImageView) gridView.getChildAt(calV.getCurrent()).findViewById(R.id.iv_num);
							bg.setBackgroundResource(R.drawable.animation_qd);
							AnimationDrawable d = (AnimationDrawable) bg.getBackground();
							d.start();
							delayMillisfinish();
						}
					});
				} else {
					runOnUiThread(new Runnable() {	
						@Override
						public void run() {
							// Failure clears signing so the user can tap again.
							signing=false;
							bar.setVisibility(View.GONE);
							WtToast.show(CalendarActivity.this, "签到失败，请稍候重试");
						}
					});
				}
			}

			
		});
	}
	/**
	 * Posted on gridView so finish runs on the main thread after 2000 ms, which leaves time for
	 * the sign-in animation.
	 */
	public void delayMillisfinish(){
		gridView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				finish();
			}
		}, 2000);
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		sign = new SignUtil(this, handler);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The extra replaces the empty default list, and calV.setSignStatus later receives
				// this same list.
				signDates = bundle.getStringArrayList("dates");
			}
		}

		// Preferences are named by user id, so lastSign is kept per user.
		sp = getSharedPreferences(GlobalUserInfo.USERID, Context.MODE_PRIVATE);
		gestureDetector = new GestureDetector(this);
		// calV must exist before setAdapter and addTextToTopTextView, which reads its shown month.
		calV = new CalendarAdapter(this, this.getResources(), jumpMonth,
				jumpYear, year_c, month_c, day_c);
		addGridView(); // 添加一个gridView
		gridView.setAdapter(calV);
		topText = (TextView) findViewById(R.id.tv_month);
		addTextToTopTextView(topText);

		llQd = (LinearLayout) findViewById(R.id.ll_qd);
		llQd.setOnClickListener(this);
		findViewById(R.id.iv3).setOnClickListener(this);
		tvJf = (TextView) findViewById(R.id.tv_jf);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tvNum = (TextView) findViewById(R.id.tv_num);
		calV.setSignStatus(signDates);
		bar = (ProgressBar) findViewById(R.id.bar);

		// A negative point total shows the progress bar in place of the score.
		if (GlobalUserInfo.USERINTEGRAL >= 0) {
			bar.setVisibility(View.GONE);
			tvJf.setText(GlobalUserInfo.USERINTEGRAL + "分");
		} else {
			bar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_qd:
			if(signing){
				WtToast.show(this, "正在签到中，请稍候...");
			}else if (!isSign){
				signing=true;
				setSign();
			}
			break;
		case R.id.iv3:
			finish();
			break;
		default:
			break;
		}
	}

	public void addTextToTopTextView(TextView view) {
		// The month string from the adapter is parsed and turned into Chinese numerals by NumUtil
		// before the month suffix is added.
		view.setText(NumUtil.num2Hanzi(Integer.parseInt(calV.getShowMonth()))
				+ "月");

	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	@Override
		public void finish() {
			super.finish();
			// Called after super.finish, so every close, both the delayed one and the iv3 button,
			// uses no enter animation and ac_out for the exit.
			this.overridePendingTransition(0, R.anim.ac_out);
		}

}
