/*
 * Plays a video with a timed caption overlay, a page view that can be swiped between pages, a
 * sliding drawer that holds an expandable lesson list, and a control bar that hides itself. The
 * layout differs between portrait and landscape, and a button toggles a full-screen landscape
 * mode. Native code and delayed self-posts send numbered messages to MainHandler, which runs every
 * UI update on the main thread: sync plus captions, duration, seeks, list loading, download
 * progress and finishing. Captions are downloaded and parsed on a background thread into srtMap. A
 * connectivity receiver is registered in onResume and removed in onPause.
 */
package org.teldanix.play;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;
import com.jalnorio.wtxplayer.JNIClass;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.teldanix.application.CrashApplication;
import org.teldanix.bean.SRT;
import org.teldanix.play.adapter.LevelListAdapter;
import org.teldanix.play.view.CYRotateView;
import org.teldanix.play.view.CYRotateView.CYRotateViewTouchUpListener;
import org.teldanix.play.view.CustomVideoView;
import org.teldanix.utils.SrtUtil;
import org.teldanix.utils.WtLog;

public class WtxActivity extends WtxBaseActivity implements OnClickListener, CYRotateViewTouchUpListener {

	private static final String TAG = "WtxActivity";
	static String title;

	/**
	 * _x and _y hold the raw point where the finger went down. _xDelta and _yDelta hold the offset
	 * from that point to the video layout's left and top margins, so the layout keeps the same
	 * offset under the finger while it is dragged.
	 */
	int _x;
	int _xDelta;
	int _y;
	int _yDelta;
	/**
	 * 0 means no drag. The move handler sets it to 1 once a landscape move passes 20 px, and
	 * ACTION_UP uses it to tell a drag from a tap.
	 */
	int mode = 0;

	/**
	 * Set to true by toVertical and to false by toLand. Dragging the video is possible only while
	 * it is false.
	 */
	boolean vertical = true;

	TextView speedTv;
	TextView tv;
	// 记录字幕
	private String srt;
	// 保存字幕
	private TreeMap srtMap;
	private TextView tvSrt;
	/* 屏幕宽高 */
	private int sW, sH;
	private ImageView vsBtn;

	private EditText keyword;

	/* 全屏标识 */
	private boolean full = false;

	TextView percent, totleTv;
	SlidingDrawer panel;
	ProgressBar pbar;
	ImageButton hideBtn;
	View controlbar, rootlayout, videolayout, downlayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_wtx);
		WtLog.e("Play", "进入到播放页面的事件WTX:" + System.currentTimeMillis());
		// The handler has to exist before JNIClass and the touch listener get it, and before
		// toLand posts a delayed message to it.
		handler = new MainHandler(this);
		// Captions are fetched and parsed on their own thread, as network calls may not run on the
		// UI thread; showSRT reads srtMap, which stays null until captions are found.
		new Thread() {
			public void run() {
				getSrt();
			}
		}.start();
		JNIClass.setHandler(handler);
		speedTv = (TextView) findViewById(R.id.speed);
		tvSrt = (TextView) findViewById(R.id.tv_srt);
		vsBtn = (ImageView) findViewById(R.id.videosize);
		vsBtn.setOnClickListener(this);
		videolayout = findViewById(R.id.video_layout);
		// With the 2 px padding that getScale sets, this background shows as a red frame around
		// the video.
		videolayout.setBackgroundColor(Color.RED);
		vv = (CustomVideoView) findViewById(R.id.video);
		vv.setType(1);
		// getScale sizes videolayout and vv, so it has to run after both fields are assigned.
		getScale();
		rootlayout = findViewById(R.id.root);
		hideBtn = (ImageButton) findViewById(R.id.panelHandle);
		controlbar = findViewById(R.id.seek_layout);
		controlbar.setBackgroundColor(Color.WHITE);
		controlbar.bringToFront();
		keyword = (EditText) findViewById(R.id.search);
		keyword.addTextChangedListener(watcher);
		currentTv = (TextView) findViewById(R.id.current);
		totleTv = (TextView) findViewById(R.id.totle);
		rotate = (CYRotateView) findViewById(R.id.rotate);
		rotate.setVisibility(View.VISIBLE);
		rotate.setRotateViewTouchUpListener(this);
		image = new ImageView(this);
		rotate.addView(image);
		rotate.rorateToNext();
		rotate.rorateToPre();
		rotate.setRoateAngle(80);
		rotate.setIsNeedCirculate(false);
		tv = new TextView(this);
		tv.setText("结果");
		tv.setBackgroundColor(Color.LTGRAY);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(dip2px(15));
		tv.setGravity(Gravity.CENTER);
		rotate.addView(tv);

		// tv is reused here. The first TextView stays only as a child of rotate, and from here on
		// tv points to the view inserted at index 0, whose text message 1 sets.
		tv = new TextView(this);
		tv.setBackgroundColor(Color.LTGRAY);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(dip2px(15));
		tv.setGravity(Gravity.CENTER);
		rotate.addView(tv, 0);

		startBtn = (Button) findViewById(R.id.start_btn);
		pauseBtn = (Button) findViewById(R.id.pause_btn);

		startBtn.setOnClickListener(this);
		pauseBtn.setOnClickListener(this);

		seekbar = (SeekBar) findViewById(R.id.seek);
		seekbar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		// In portrait, ACTION_DOWN returns at once and a tap shows the control bar. In landscape,
		// a move of more than 20 px drags the video. For example, with leftMargin 100, a down at
		// x=300 gives _xDelta 200, and a move to x=340 (40 > 20) sets leftMargin to 140.
		vv.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final int X = (int) event.getRawX();
				final int Y = (int) event.getRawY();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					if (!vertical) {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videolayout
								.getLayoutParams();
						_x = X;
						_y = Y;
						_xDelta = X - lp.leftMargin;
						_yDelta = Y - lp.topMargin;
					} else {
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					Log.e("tag", vertical + " " + mode);
					// If the finger went up after a drag, mode is only reset, so the bar does not
					// appear when a drag ends.
					if (!vertical && mode != 0) {
						mode = 0;
					} else {
						Log.i("tag", "set control bar visible");
						controlbar.setVisibility(View.VISIBLE);
						controlbar.bringToFront();
						// Message 11 hides the bar after 5 s, or reschedules itself while
						// isChanging is set.
						handler.sendEmptyMessageDelayed(11, 5000);
						return true;
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					if (!vertical) {
						if ((Math.abs(_x - X) > 20)
								|| (Math.abs(_y - Y) > 20)) {
							mode = 1;
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videolayout
									.getLayoutParams();
							layoutParams.leftMargin = X - _xDelta;
							layoutParams.topMargin = Y - _yDelta;
							layoutParams.rightMargin = -landW;
							layoutParams.bottomMargin = -landH;
							videolayout.setLayoutParams(layoutParams);
						} else {
							return true;
						}
						break;
					}
					return true;
				}
				// Reached only through the break paths: a landscape down, the end of a drag, or a
				// drag move.
				rootlayout.invalidate();
				return true;
			}
		});
		setVideo();
		lv = (ExpandableListView) findViewById(R.id.list);
		lv.setCacheColorHint(0);
		lv.setDivider(new ColorDrawable(0xff000000));
		lv.setGroupIndicator(null);
		lv.setDividerHeight(1);
		lv.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				panel.close();
				listItemClick(groupPosition, childPosition, 0);
				return true;
			}
		});
		lv.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// A group with an empty child list acts as a leaf: it closes the drawer and is
				// opened with child index -1. Returning false for other groups lets the list
				// expand or collapse them.
				if (((LinkedList) child.get(groupPosition)).isEmpty()) {
					panel.close();
					listItemClick(groupPosition, -1, 0);
					return true;
				}
				return false;
			}
		});
		pbar = (ProgressBar) findViewById(R.id.arrange_ProgressBar);
		pbar.setMax(100);
		percent = (TextView) findViewById(R.id.downloadpercent);
		downlayout = findViewById(R.id.downlayout);
		panel = (SlidingDrawer) findViewById(R.id.scrollole);
		panel.bringToFront();
		panel.setOnDrawerOpenListener(new OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				hideBtn.setBackgroundResource(R.drawable.hide);
			}
		});
		panel.setOnDrawerCloseListener(new OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				hideBtn.setBackgroundResource(R.drawable.show);
			}
		});
		// Starting in landscape applies the landscape layout at once. Portrait keeps the sizes
		// that getScale set.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			toLand();
		} else {
			vertical = true;
		}

		// This hides the caption view if the caption thread has not filled srtMap yet. Message 3
		// calls it again on every sync.
		showSRT();
		try {
			// The system auto-rotate setting, where 1 is on. onClick uses it to choose between
			// sensor-driven and fixed landscape. If the setting is missing, the earlier value
			// stays.
			AUTOROTATTE = Settings.System.getInt(getContentResolver(), "accelerometer_rotation");
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		updataAccelerometer();
	}

	/**
	 * 获取视频字幕
	 */
	private void getSrt() {
		// Any failure is only printed, so srtMap stays null and no captions are shown.
		String url;
		HttpGet httpRequest;
		try {
			// The caption URL is the video URL with its file name swapped, e.g.
			// ".../lesson/video.mp4" becomes ".../lesson/jalnorioCaption.xml".
			url = videoPath.replace("video.mp4", "jalnorioCaption.xml");
			httpRequest = new HttpGet(url);
			HttpResponse httpResponse = ((CrashApplication) getApplication())
					.getHttpClient().execute(httpRequest);
			HttpEntity entity = httpResponse.getEntity();
			srt = EntityUtils.toString(entity, "UTF-8");
			Log.i(TAG, "srt=" + srt);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The .srt file is tried only when the XML request produced no text.
		if (srt == null || "".equals(srt)) {
			url = videoPath.replace("video.mp4", "jalnorioCaption.srt");
			httpRequest = new HttpGet(url);
			try {
				HttpResponse httpResponse = ((CrashApplication) getApplication())
						.getHttpClient().execute(httpRequest);
				HttpEntity entity = httpResponse.getEntity();
				srt = EntityUtils.toString(entity, "UTF-8");
				Log.i(TAG, "srt=" + srt);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (srt != null && !"".equals(srt)) {
			// 尝试使用xml的形式来解析
			try {
				// Whatever text was fetched is parsed as XML first, even text that came from the
				// .srt request.
				srtMap = SrtUtil.parseSrtXml(srt);
			} catch (Exception e1) {
				e1.printStackTrace(); // 如果xml解析的时候出现问题,那么直接使用srt方式来进行解析.
				// When XML parsing throws, the .srt file is downloaded again and parsed in SRT
				// format. If that fails too, srtMap stays null.
				url = videoPath.replace("video.mp4", "jalnorioCaption.srt");
				httpRequest = new HttpGet(url);
				try {
					HttpResponse httpResponse = ((CrashApplication) getApplication()).getHttpClient().execute(httpRequest);
					HttpEntity entity = httpResponse.getEntity();
					srt = EntityUtils.toString(entity, "UTF-8");
					Log.i(TAG, "srt=" + srt);
					srtMap = SrtUtil.parseSrt(srt);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 根据同步信息判断是否需要显示字幕
	 */
	final void showSRT() {
		// Entries are scanned in TreeMap key order, and the first one whose range strictly
		// contains curtime is shown. For an entry from 1000 to 3000, a curtime of 2000 shows it,
		// while 1000 or 3000 does not match. When nothing matches, the previous text stays on
		// screen.
		int curtime = vv.getCurrentPosition(); // 当前播放时间
		if (srtMap != null && srtMap.size() > 0) {
			tvSrt.setVisibility(View.VISIBLE);
			Set set = srtMap.keySet();
			Iterator iter = set.iterator();
			while (iter.hasNext()) {
				Integer key = (Integer) iter.next();
				SRT s = (SRT) srtMap.get(key);
				if (curtime > s.getBeginTime() && curtime < s.getEndTime()) {
					Spanned temp = Html.fromHtml(s.getSrtBody());
					tvSrt.setText(temp);
					break;
				}
			}
		} else {
			tvSrt.setVisibility(View.GONE);
		}
	}

	/**
	 * The landscape layout makes rotate fill the screen and floats a draggable video of
	 * landW×landH on top, with the video 2 px smaller than its layout. The drawer takes the right
	 * half of the screen. After 1 s, message 30 calls rotate.toScreen(1) on the new layout.
	 */
	private void toLand() {
		vertical = false;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sW = dm.widthPixels;
		sH = dm.heightPixels;
		LayoutParams plp = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rotate.setLayoutParams(plp);
		LayoutParams lp = new LayoutParams(landW, landH);
		videolayout.setLayoutParams(lp);
		vv.changeVideoSize(landW - 2, landH - 2);
		videolayout.bringToFront();
		LayoutParams splp = new LayoutParams(sW / 2, LayoutParams.FILL_PARENT);
		splp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		splp.addRule(RelativeLayout.CENTER_IN_PARENT);
		panel.setLayoutParams(splp);
		panel.bringToFront();
		handler.sendEmptyMessageDelayed(30, 1000);
	}

	private void toVertical() {
		vertical = true;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// In portrait the display's width is the short side. Storing it in sH and the height in sW
		// keeps sW as the long side, as getScale does.
		sH = dm.widthPixels;
		sW = dm.heightPixels;
		// The video gets the full width at 4:3, e.g. width 720 gives a 720×540 layout and a
		// 718×538 video, with rotate and the drawer placed below it.
		int h = (int) (sH * 0.75);
		LayoutParams lp = new LayoutParams(sH, h);
		videolayout.setLayoutParams(lp);
		vv.changeVideoSize(sH - 2, h - 2);
		videolayout.bringToFront();
		LayoutParams plp = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		plp.addRule(RelativeLayout.BELOW, R.id.video_layout);
		rotate.setLayoutParams(plp);
		LayoutParams splp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		splp.addRule(RelativeLayout.BELOW, R.id.video_layout);
		splp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		splp.addRule(RelativeLayout.CENTER_IN_PARENT);
		panel.setLayoutParams(splp);
		handler.sendEmptyMessageDelayed(30, 1000);
	}

	@Override
	public void TouchUpListener(int i) {
		if (i == 0) {
			// do center
			if (downlayout.getVisibility() != View.VISIBLE) {
				downlayout.setVisibility(View.VISIBLE);
				downlayout.bringToFront();
				handler.sendEmptyMessageDelayed(20, 5000);
			}

		} else if (i == -1) {// previous
			if (!list.isEmpty()) {
				if (currentlist - 1 >= 0) {
					jump(currentlist - 1);
				}
			}
		} else if (i == 1) {// next
			if (!list.isEmpty()) {
				if (currentlist + 1 < list.size()) {
					jump(currentlist + 1);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.videosize: // 放大or 缩小 按钮
		{
			// Leaving full screen restores the layout for the current orientation and hands
			// rotation back to the sensor.
			if (full) {
				full = false;
				vsBtn.setImageResource(R.drawable.actrl2_20_20); // 放大图片
				videolayout.setBackgroundColor(Color.RED);

				changeOrientation();

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				full = true;
				vsBtn.setImageResource(R.drawable.actrl1_20_20); // 缩小图片
				LayoutParams lp = new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				videolayout.setBackgroundColor(Color.BLACK);
				
				
				// With auto-rotate on, the screen can turn between both landscape directions.
				// Otherwise it is locked to one.
				if(AUTOROTATTE==1){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}else {
					setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				 // The full-screen video is 50 px shorter than sH and 4:3 wide, e.g. sH 720 gives
				 // 670 high and 891 wide. sH holds whatever the last layout method stored.
				 int h = sH - 50;
				 int w = (int) (h * 1.33);
				 vv.changeVideoSize(w, h);
				 videolayout.setLayoutParams(lp);
			}
			handler.sendEmptyMessageDelayed(30, 1000);
		}
			break;
		case R.id.start_btn:
			// 播放按钮
			startVideo();
			break;
		case R.id.pause_btn:
			// 暂停按钮
			pauseVideo();
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In full screen the layout is kept and only the video is resized. In landscape it uses
		// the same sH-50 and 4:3 rule as onClick. In portrait it is full width at 4:3, e.g. 720
		// gives 720×540.
		if (!full) {
			changeOrientation();
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			sW = dm.widthPixels;
			sH = dm.heightPixels;
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				int h = sH - 50;
				int w = (int) (h * 1.33);
				vv.changeVideoSize(w, h);
			} else {
				vv.changeVideoSize(sW, (int) (sW * 0.75));
			}
		}
		handler.sendEmptyMessageDelayed(30, 1000);
	}

	// 更据设备方向来改变显示内容
	private void changeOrientation() {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			toLand();
		} else {
			toVertical();
		}

	}

	/**
	 * 根据分辨率来设置VideoView的高和宽
	 */
	private void getScale() {
		// For a 720×1280 portrait screen, w is 720, h is 540 and the video is 716×536 inside the 2
		// px padding, leaving sW at 1280 and sH at 720. On a landscape start, toLand replaces this
		// layout afterwards.
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		sW = dm.widthPixels;
		sH = dm.heightPixels;
		// 视频区域按交换前的屏幕宽度计算
		int w = sW;
		int temp = 0;
		// After the swap, sW is always the longer side and sH the shorter one.
		if (sW < sH) {
			temp = sW;
			sW = sH;
			sH = temp;
		}
		int h = (int) (w * 0.75);
		LayoutParams lp = new LayoutParams(w, h);
		videolayout.setLayoutParams(lp);
		videolayout.setPadding(2, 2, 2, 2);
		vv.changeVideoSize(w - 4, h - 4);
	}

	// 按back时如果抽屉已打开则先关闭抽屉
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (panel != null && panel.isOpened()) {
				panel.close();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WtLog.e("WTX", "OnDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WtxActivity"); 
		MobclickAgent.onPause(this);
		WtLog.e("WTX", "OnPause");

		// Clearing the field keeps a second onPause from unregistering the same receiver twice.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
			WtLog.d("NetReceiver", "注销了广播");
		}
	}
 
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WtxActivity");
		MobclickAgent.onResume(this);
 
		WtLog.d("NetReceiver", "焦点  注册广播");
		// A new connectivity receiver is created on each resume and removed in the next onPause.
		receiver = new NetReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		WtLog.e("WTX", "OnStop");
	}

	static class MainHandler extends Handler {

		/**
		 * A weak reference lets a finished activity be collected while delayed messages, such as
		 * the 5 s ones, are still queued. Messages that arrive after that are dropped.
		 */
		private final WeakReference mActivity;

		MainHandler(WtxActivity activity) {

			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(final Message msg) {

			WtxActivity base = (WtxActivity) mActivity.get();
			WtLog.d("wtxplay", "----hander what: " + msg.what);
			if (base == null) {
				return;
			}

			super.handleMessage(msg);
			if (msg.what == 1) {
				base.buildPic();
				base.tv.setText("前一页");
			} else if (msg.what == 2) {

				base.videoOver();

			} else if (msg.what == 3) {
				// The caption text changes only when this message arrives, right after the sync.
				base.sync();
				base.showSRT();
			} else if (msg.what == 4) {
				base.totleTv.setText(base.formatTime(msg.arg1));
				// The seek bar's maximum is the total duration, so its progress uses the same
				// units as the value sent here.
				base.seekbar.setMax(msg.arg1);
			} else if (msg.what == 5) {
				base.vv.seekTo(msg.arg1);
				// The seek resumes playback unless paused is 1.
				if (base.paused != 1) {
					base.vv.start();
				}
			} else if (msg.what == 6) {
				// 加载列表
				if (base.adapter == null) {
					// The adapter is created once, over group and child, with the first group
					// expanded if there is one. Later messages only refresh it.
					base.adapter = new LevelListAdapter(base, base.group,
							base.child);
					base.lv.setAdapter(base.adapter);
					if (!base.group.isEmpty()) {
						base.lv.expandGroup(0);
					}
				} else {
					base.adapter.notifyDataSetChanged();
				}
			} else if (msg.what == 7) {
				Toast.makeText(base, (String) msg.obj,
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 8) {
				// Each message allocates a new buffer of arg1 bytes and gives it to native code,
				// which replaces the earlier one.
				base.picbuff = new byte[msg.arg1];
				JNIClass.setBuffer(base.picbuff, msg.arg1);
			} else if (msg.what == 9) {
				base.downloadOK = true;
			} else if (msg.what == 10) {
				// This goes through onClick, so the start button's normal handling runs.
				base.startBtn.performClick();
			} else if (msg.what == 11) {
				// 自动隐藏控制栏
				if (base.isChanging) {
					base.handler.sendEmptyMessageDelayed(11, 5000);
				} else {
					base.controlbar.setVisibility(View.INVISIBLE);
				}
			} else if (msg.what == 13) {
				base.downloadOK = true;
				// Unlike message 9, this also marks the download as over and tells the user.
				base.downloadOver = true;
				Toast.makeText(base, "下载完毕", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 14) {
				base.fileSize = msg.arg1;
			} else if (msg.what == 15) {
				// arg1 is the percentage done and arg2 the speed in KB/s. Values above 1000 are
				// shown in MB/s with one decimal, e.g. 1536 gives "1.5 MBps" and 800 gives "800.0
				// KBps". At 100%, the speed is reset and task2 is cancelled.
				base.pbar.setProgress(msg.arg1);
				base.percent.setText(msg.arg1 + "%");
				DecimalFormat df = new DecimalFormat("######0.0");
				String speed;
				if (msg.arg2 > 1000) {
					speed = df.format(msg.arg2 / 1000.0) + " MBps";
				} else {
					speed = df.format(msg.arg2) + " KBps";
				}
				base.speedTv.setText(speed);
				if (msg.arg1 >= 100) {
					base.speedTv.setText("0.0KBps");
					base.task2.cancel();
				}
			} else if (msg.what == 16) {
				Toast.makeText(base,
						"欢迎" + base.nick + "学习课程", Toast.LENGTH_LONG)
						.show();
			} else if (msg.what == 20) {
				base.downlayout.setVisibility(View.GONE);
			} else if (msg.what == 30) {
				base.rotate.toScreen(1);
			} else if (msg.what == 88) {
				WtLog.d("NetReceiver", "\tTask is pause!");
				// The timer is cancelled and cleared before the activity finishes.
				base.ptimer.cancel();
				base.ptimer = null;
				base.finish();
			}
		}
	}
}
