/*
 * Plays a lesson video on a screen with two video views, a chapter list in a sliding drawer, a
 * download progress bar and subtitles, and lays them out for portrait, landscape and full-screen
 * use. onCreate binds the views, starts a background thread that downloads and parses the caption
 * file into srtMap, and wires the touch, click and list listeners that change the playing item or
 * the layout. MainHandler turns numbered messages into UI updates on the main thread. Layout state
 * lives in the full and vertical flags plus the cached screenWidth and screenHeight, which each
 * layout method refreshes before use.
 */
package org.teldanix.play;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;
import com.jalnorio.wtxplayer.JNIClass;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.teldanix.application.CrashApplication;
import org.teldanix.exception.ExitPlayNullException;
import org.teldanix.play.adapter.LevelListAdapter;
import org.teldanix.play.view.CustomVideoView;
import org.teldanix.utils.SrtUtil;
import org.teldanix.utils.WtLog;

public class ScreenActivity extends ScreenBaseActivity implements
		View.OnClickListener {
	private EditText keyword;
	private ImageView bt_videosize;
	private final static String TAG = "WtxActivity";
	View videolayout;
	View rootlayout;
	View controlbar;
	SlidingDrawer panel;
	ImageButton hideBtn;
	/**
	 * True while the video is in forced full-screen mode. Only the videosize button toggles it;
	 * the back key, the drag handler and onConfigurationChanged all read it.
	 */
	boolean full = false;
	TextView speedTv;
	ProgressBar pbar;
	TextView percent;
	View downlayout;
	TextView tv;
	/**
	 * X coordinate where a touch on second_videoview went down. It is compared with the lift-off
	 * point to detect a horizontal swipe.
	 */
	int starX = 0;

	/**
	 * 0 means no drag has happened since the last lift. The drag handler sets it to 1 once
	 * movement passes 20 px, so the next ACTION_UP is treated as the end of a drag instead of a
	 * tap.
	 */
	int mode = 0; // 滑动模式
	/**
	 * True in the portrait layout and cleared by toLand. While it is true, the first player
	 * ignores drag gestures.
	 */
	boolean vertical = true;
	/**
	 * Offset from the touch point to the video layout's left and top margins. It is captured on
	 * ACTION_DOWN so the layout keeps the same offset under the finger while it is dragged.
	 */
	int _xDelta;
	int _yDelta;
	/**
	 * Raw coordinates of the last ACTION_DOWN, used to tell a drag of more than 20 px from a tap.
	 */
	int _x;
	int _y;

	/**
	 * Cached display size. getScale and toVertical swap the values so screenWidth holds the longer
	 * side; toLand and onConfigurationChanged store them as the display reports them.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Raw caption text that getSrt downloads on a background thread. It stays null if every
	 * request fails.
	 */
	private String srt;

	static String title;
	private View video_wraplayout;

	/**
	 * Picks the layout for the current orientation. It is called when leaving full screen and on
	 * configuration changes outside full screen.
	 */
	private void changeOrientation() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			toLand();
		} else {
			toVertical();
		}
	}

	/**
	 * Sizes the video frame to the display's current width with a 4:3 height. For example,
	 * 1080x1920 in portrait gives a 1080x810 frame and a 1076x806 player after the 2 px padding on
	 * each side. The screen fields end up as 1920 and 1080 whichever way the device is held.
	 * videolayout and first_videoview must be assigned first, and onCreate does this just before
	 * the call.
	 */
	private void getScale() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		int width = screenWidth;
		if (screenWidth < screenHeight) {
			int t = screenWidth;
			screenWidth = screenHeight;
			screenHeight = t;
		}
		// 0.75 keeps the frame at 4:3, and the cast truncates, so a width of 1081 gives a height
		// of 810.
		int height = (int) (width * 0.75);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		videolayout.setLayoutParams(layoutParams);
		videolayout.setPadding(2, 2, 2, 2);
		first_videoview.changeVideoSize(width - 4, height - 4);
		WtLog.d(TAG, "videosize:" + width + "," + height + "\n"
				+ "screenSize:" + screenWidth + "," + screenHeight);
	}

	/**
	 * Runs off the main thread because it makes blocking HTTP requests. The caption URL is
	 * videoPath with "video.mp4" replaced, first by the XML file name; if that yields nothing, the
	 * SRT name is tried. Any text received is parsed as XML into srtMap. When XML parsing throws,
	 * the SRT file is fetched and parsed with the SRT parser instead. Each network or parse
	 * failure is only printed, leaving srtMap as it was.
	 */
	private void getSrt() {
		String captionUrl;
		try {
			// If videoPath contains no "video.mp4", replace returns it unchanged and the request
			// goes to videoPath itself.
			captionUrl = videoPath.replace("video.mp4", "jalnorioCaption.xml");
			HttpGet httpRequest = new HttpGet(captionUrl);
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
		// An empty body counts as a failed download, the same as an exception that left srt null.
		if (srt == null || "".equals(srt)) {
			captionUrl = videoPath.replace("video.mp4", "jalnorioCaption.srt");
			HttpGet httpRequest = new HttpGet(captionUrl);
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

		// srt新版本的xml字幕
		if (srt != null && !"".equals(srt)) {
			try {
				srtMap = SrtUtil.parseSrtXml(srt);
			} catch (Exception e) {
				e.printStackTrace();
				// 如果按照新版本的xml解析失败，则找之前版本的字幕url
				captionUrl = videoPath.replace("video.mp4", "jalnorioCaption.srt");
				HttpGet httpRequest = new HttpGet(captionUrl);
				try {
					HttpResponse httpResponse = ((CrashApplication) getApplication())
							.getHttpClient().execute(httpRequest);
					HttpEntity entity = httpResponse.getEntity();
					srt = EntityUtils.toString(entity, "UTF-8");
					Log.i(TAG, "srt=" + srt);
					// srt now holds the SRT download instead of the XML text.
					srtMap = SrtUtil.parseSrt(srt);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 设置横屏播放模式
	 * */
	private void toLand() {
		// Fills the wrapper with the whole screen and sizes the second player to the full display.
		// The first player shrinks to a landW by landH box, which the drag handler can then move.
		// Any exception while resizing is caught here and ends in a printed stack trace only.
		vertical = false;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        try{
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.width=screenWidth;
            params.height=screenHeight;
            video_wraplayout.setLayoutParams(params);

            //设置第一个播放器参数
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(landW, landH);
            videolayout.setLayoutParams(params2);
            second_videoview.changeVideoSize(screenWidth, screenHeight);

            // The player is made smaller than its box by dip2px(2.0) in each direction, leaving a
            // border around it.
            int padding=dip2px(2.0);
            first_videoview.changeVideoSize(landW-padding, landH-padding);

            //重新设置右边的播放列表长度
            RelativeLayout.LayoutParams params_panel = new RelativeLayout.LayoutParams(dip2px(250.0), RelativeLayout.LayoutParams.MATCH_PARENT);
            params_panel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params_panel.addRule(RelativeLayout.CENTER_IN_PARENT);
            panel.setLayoutParams(params_panel);
            WtLog.d(TAG,"first_videoview:"+landW+","+landH);
        }catch (Exception e){
            try {
                throw new ExitPlayNullException();
            } catch (ExitPlayNullException e1) {
                e1.printStackTrace();
            }
        }
	}

	/**
	 * 设置竖屏播放模式
	 * */
	private void toVertical() {
		// Applies the same 4:3 sizing as getScale, then places the wrapper layout and the drawer
		// below video_layout so the list sits under the video in portrait. Errors are caught and
		// printed.
		vertical = true;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		int width = screenWidth;
		if (screenWidth < screenHeight) {
			int t = screenWidth;
			screenWidth = screenHeight;
			screenHeight = t;
		}
		int height = (int) (width * 0.75);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		try{
			videolayout.setLayoutParams(layoutParams);
			videolayout.setPadding(2, 2, 2, 2);

		first_videoview.changeVideoSize(width - 4, height - 4);
		WtLog.d(TAG, "videosize:" + width + "," + height + "\n"
				+ "screenSize:" + screenWidth + "," + screenHeight);
		RelativeLayout.LayoutParams params_all = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params_all.addRule(RelativeLayout.BELOW,R.id.video_layout);
		video_wraplayout.setLayoutParams(params_all);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.BELOW, R.id.video_layout);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		panel.setLayoutParams(params2);
		} catch (Exception e){
			e.printStackTrace();
		}

	}

	private void toVertical1() {
		vertical = true;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenHeight = dm.widthPixels;
		screenWidth = dm.heightPixels;
		int scalW = screenHeight;// 宽
		int scalH = (int) (screenHeight * 0.75);
		try {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					scalW, scalH);
			first_videoview.changeVideoSize(scalW - 2, scalH - 2);
			videolayout.setLayoutParams(layoutParams);
			RelativeLayout.LayoutParams params_all = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params_all.addRule(RelativeLayout.BELOW, R.id.video_layout);
			video_wraplayout.setLayoutParams(params_all);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.BELOW, R.id.video_layout);
			params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params2.addRule(RelativeLayout.CENTER_IN_PARENT);
			panel.setLayoutParams(params2);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Holds the activity only through a WeakReference, so a pending delayed message such as 11 or
	 * 30 does not keep a finished activity reachable. Once the activity has been collected,
	 * incoming messages are ignored.
	 */
	private static class MainHandler extends Handler {
		private final WeakReference mActivity;

		public MainHandler(ScreenActivity activity) {
			mActivity = new WeakReference(activity);
		}

		/**
		 * Dispatches on msg.what: 4 sets the total duration, 5 seeks, 6 builds or refreshes the
		 * chapter list, 9 and 13 mark download progress, 11 hides the control bar, 15 shows
		 * download percent and speed, and 88 stops ptimer and finishes the activity. msg.arg1
		 * carries the number each case needs.
		 */
		@Override
		public void handleMessage(Message msg) {
			ScreenActivity activity = (ScreenActivity) mActivity.get();
			WtLog.d("wtxplay", "----hander what: " + msg.what);
			if (activity != null) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					activity.buildPic();
					activity.tv.setText("前一页");
					break;
				case 2:
					activity.videoOver();
					break;
				case 0:// 播放中每秒一次：取当前位置后同步
					activity.getMsec();
				// Case 0 falls through to here, so a position read is always followed by sync and
				// showSRT; message 3 runs only these two calls.
				case 3:
					activity.sync();
					activity.showSRT();
					break;
				case 4:
					activity.totleTv.setText(activity.formatTime(msg.arg1));
					activity.seekbar.setMax(msg.arg1);
					break;
				case 5:
					activity.first_videoview.seekTo(msg.arg1);
					break;
				case 6:
					// The adapter is created on the first message 6 only, expanding group 0 when
					// there is one. Later messages just notify the existing adapter that group and
					// child changed.
					if(activity.adapter ==null){
						activity.adapter = new LevelListAdapter(activity,activity.group,activity.child);
						activity.lv.setAdapter(activity.adapter);
						if (!activity.group.isEmpty())
							activity.lv.expandGroup(0);
					}else{
						activity.adapter.notifyDataSetChanged();
					}
					break;
				case 7:
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG)
							.show();
					break;
				case 8:
					// Each message 8 allocates a fresh array of msg.arg1 bytes and passes it, with
					// its length, to JNIClass.setBuffer.
					activity.picbuff = new byte[msg.arg1];
					JNIClass.setBuffer(activity.picbuff, msg.arg1);
					break;
				case 9:
					activity.downloadOK = true;
					break;
				case 10:
					activity.startBtn.performClick();
					break;
				case 11:
					activity.controlbar.setVisibility(View.INVISIBLE);
					break;
				case 13:
					activity.downloadOK = true;
					activity.downloadOver = true;
					Toast.makeText(activity, "下载完毕", Toast.LENGTH_SHORT).show();
					break;
				case 14:
					activity.fileSize = msg.arg1;
					break;
				case 15:
					activity.pbar.setProgress(msg.arg1);
					activity.percent.setText(msg.arg1 + "%");
					// Values of msg.arg2 above 1000 are shown in MBps with one decimal, smaller
					// ones in KBps. For example, 2500 gives "2.5 MBps" and 800 gives "800.0 KBps";
					// exactly 1000 stays "1000.0 KBps". At 100 percent the speed text is reset to
					// zero.
					DecimalFormat fm = new DecimalFormat("######0.0");
					String speed = "";
					if (msg.arg2 > 1000) {
						speed = fm.format(msg.arg2 / 1000.0) + " MBps";
					} else {
						speed = fm.format(msg.arg2) + " KBps";
					}
					activity.speedTv.setText(speed);
					if (msg.arg1 >= 100) {
						activity.speedTv.setText("0.0KBps");
					}
					break;
				case 16:
					Toast.makeText(activity, "欢迎" + activity.nick + "学习课程",
							Toast.LENGTH_LONG).show();
					break;
				case 20:
					activity.downlayout.setVisibility(View.GONE);
					break;
				// Message 30, sent one second after each size or configuration change, has no work
				// here.
				case 30:
					break;
				case 88:
					WtLog.d("NetReceiver", "\tTask is pause!");
					activity.ptimer.cancel();
					activity.ptimer = null;
					activity.finish();
					break;
				}
			}
		}

	}

	/**
	 * The videosize button toggles full. Entering full screen sets a black background and a
	 * parent-filling layout, then requests landscape: sensor-driven when AUTOROTATTE is 1, fixed
	 * otherwise. Leaving full screen restores the red background and the orientation layout, and
	 * lets the sensor choose the orientation again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.videosize:
			if (full) {
				full = false;
				bt_videosize.setImageResource(R.drawable.actrl2_20_20);
				videolayout.setBackgroundColor(Color.RED);
				changeOrientation();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				full = true;
				bt_videosize.setImageResource(R.drawable.actrl1_20_20);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				videolayout.setBackgroundColor(Color.BLACK);
                if(AUTOROTATTE==1)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);//设置为传感器的旋转屏
                else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制设置为横屏
				// screenHeight still holds the shorter side from the last layout pass. For
				// example, 1080 gives a player 1030 px high and 1369 px wide, since (int) 1369.9
				// is 1369.
				int height = screenHeight - 50;
				int width = (int) (height * 1.33);
				first_videoview.changeVideoSize(width, height);
				videolayout.setLayoutParams(params);
			}
			handler.sendEmptyMessageDelayed(30, 1000);
			break;
		case R.id.start_btn:
			startVideo();
			break;
		case R.id.pause_btn:
			pauseVideo();
			break;
		default:
			break;
		}
	}

	/**
	 * Outside full screen, the normal orientation layout is rebuilt. In full screen, only the
	 * player is resized from fresh display metrics: 1.33:1 from the height minus 50 in landscape,
	 * or the full width at 4:3 in portrait, so a width of 1080 gives 1080x810.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (full == false) {
			changeOrientation();
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				int height = screenHeight - 50;
				int width = (int) (height * 1.33);
				first_videoview.changeVideoSize(width, height);
			} else {
				first_videoview.changeVideoSize(screenWidth,
						(int) (screenWidth * 0.75));
			}

		}
		handler.sendEmptyMessageDelayed(30, 1000);
	}

	/**
	 * Views must be bound before the layout helpers run. getScale needs videolayout and
	 * first_videoview, and toLand also needs panel and video_wraplayout, so the orientation check
	 * comes after they are all found.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screenplay);
		WtLog.e("Play", "进入到播放页面的事件WTX:" + System.currentTimeMillis());

		handler = new MainHandler(this);
		// The caption download starts at once on a plain thread, so subtitles become available
		// only after parsing finishes there.
		new Thread() {
			public void run() {
				getSrt();
			}
		}.start();

		video_wraplayout = findViewById(R.id.video_wraplayout);
		speedTv = (TextView) findViewById(R.id.speed);
		tvSrt = (TextView) findViewById(R.id.tv_srt);
		bt_videosize = (ImageView) findViewById(R.id.videosize);
		bt_videosize.setOnClickListener(this);

		videolayout = findViewById(R.id.video_layout);
		 videolayout.setBackgroundColor(Color.RED);

		first_videoview = (CustomVideoView) findViewById(R.id.video);
		// setZOrderMediaOverlay(true) places this surface above the second player's surface where
		// the two overlap.
		first_videoview.setType(1);
		first_videoview.setZOrderMediaOverlay(true);
		getScale();
		rootlayout = findViewById(R.id.root);

		hideBtn = (ImageButton) findViewById(R.id.panelHandle);

		controlbar = (View) findViewById(R.id.seek_layout);
		controlbar.setBackgroundColor(Color.WHITE);
		controlbar.bringToFront();
		keyword = (EditText) findViewById(R.id.search);
		keyword.addTextChangedListener(watcher);
		currentTv = (TextView) findViewById(R.id.current);
		totleTv = (TextView) findViewById(R.id.totle);

		second_videoview = (CustomVideoView) findViewById(R.id.fl_down_video);
		second_videoview.setBackgroundColor(Color.WHITE);

		// 第二个播放视频view的滑动事件
		second_videoview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int endX;
				float x = event.getX();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					starX = (int) x;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					endX = (int) x;
					int proX = starX - endX;
					int mCurScreen = ViewConfiguration.get(ScreenActivity.this)
							.getScaledPagingTouchSlop();
					if (Math.abs(proX) > mCurScreen) {
						if (proX > mCurScreen) // 向左滑动
						{
							if (currentSelect < list.size() - 1) {
								currentSelect++;
								jump(currentSelect);
							} else {
								Toast.makeText(ScreenActivity.this, "当前为最后一节",Toast.LENGTH_SHORT).show();
							}
						} else { // 向右滑动
							if (currentSelect > 0) {
								currentSelect--;
								jump(currentSelect);
							} else {
								Toast.makeText(ScreenActivity.this, "当前为第一节",Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				return true;
			}
		});

		startBtn = (Button) findViewById(R.id.start_btn);
		pauseBtn = (Button) findViewById(R.id.pause_btn);
		startBtn.setOnClickListener(this);
		pauseBtn.setOnClickListener(this);
		seekbar = (SeekBar) findViewById(R.id.seek);
		seekbar.setOnSeekBarChangeListener(new SeekBarChangeEvent());

		// 第一个播放器的滑动事件

		first_videoview.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						final int X = (int) event.getRawX();
						final int Y = (int) event.getRawY();
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							if (vertical == true) {
								return true;
							}
							RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) videolayout
									.getLayoutParams();
							_x = X;
							_y = Y;
							_xDelta = X - lParams.leftMargin;
							_yDelta = Y - lParams.topMargin;
							break;
						case MotionEvent.ACTION_UP:
							Log.e("tag", vertical + " " + mode);
							if (vertical == false && mode != 0) {
								// mode is reset here so that the next tap, not this drag, brings
								// up the control bar.
								mode = 0;
								break;
							} else {
								Log.i("tag", "set control bar visible");
								controlbar.setVisibility(View.VISIBLE);
								controlbar.bringToFront();
								handler.sendEmptyMessageDelayed(11, 3000);
								return true;
							}
						case MotionEvent.ACTION_MOVE:
							if (vertical == true || full == true) {
								return true;
							}
							if (Math.abs(_x - X) > 20 || Math.abs(_y - Y) > 20) {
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
						rootlayout.invalidate();
						return true;
					}
				});

		setVideo1();

		lv = (ExpandableListView) findViewById(R.id.list);
		lv.setCacheColorHint(0);
		lv.setDivider(new ColorDrawable(Color.BLACK));
		lv.setGroupIndicator(null);
		lv.setDividerHeight(1);

		lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				panel.close();
				listItemClick(groupPosition, childPosition, 0);
				return true;
			}
		});

		// A group with no children acts as a playable item itself: it closes the drawer and calls
		// listItemClick with child index -1. Groups with children return false, so the list
		// expands or collapses them as usual.
		lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				boolean returnValue = false;
				// The cast relies on child holding a LinkedList at each group position.
				if (((LinkedList) child.get(groupPosition)).isEmpty()) {
					panel.close();
					listItemClick(groupPosition, -1, 0);
					returnValue = true;
				}
				return returnValue;
			}
		});

		pbar = (ProgressBar) findViewById(R.id.arrange_ProgressBar);
		pbar.setMax(100);
		percent = (TextView) findViewById(R.id.downloadpercent);
		downlayout = findViewById(R.id.downlayout);

		panel = (SlidingDrawer) findViewById(R.id.scrollole);
		panel.bringToFront();
		panel.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				hideBtn.setBackgroundResource(R.drawable.hide);
			}
		});
		panel.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				hideBtn.setBackgroundResource(R.drawable.show);
			}
		});
		// At a landscape start, the floating layout is applied now that every view it touches is
		// bound. Portrait keeps the layout set up by getScale.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			toLand();
		} else {
			vertical = true;
		}
        try {
            // If the setting is missing, AUTOROTATTE keeps its previous value. The full-screen
            // branch of onClick reads it to choose between sensor and fixed landscape.
            AUTOROTATTE = android.provider.Settings.System.getInt(this.getContentResolver(),
                    android.provider.Settings.System.ACCELEROMETER_ROTATION);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        updataAccelerometer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WtLog.e("WTX", "OnDestroy");
	}

	/**
	 * Back first leaves full screen by replaying the size button's click, otherwise it closes an
	 * open drawer. Only a first press (repeat count 0) is intercepted; every other case gets the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (full) {
				bt_videosize.performClick();
				return true;
			} else if (panel != null && panel.isOpened()) {
				panel.close();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd("WtxActivity");
        MobclickAgent.onPause(this);

		WtLog.e("WTX", "OnPause");

        // The connectivity receiver registered in onResume is removed here and nulled, so a later
        // pause without a resume skips unregistering.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
            receiver=null;
            WtLog.d("NetReceiver", "注销了广播");
        }
	}

	@Override
	protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WtxActivity"); //统计页面
        MobclickAgent.onResume(this);
        WtLog.d("NetReceiver", "焦点  注册广播");
        // A new receiver is registered on each resume for connectivity changes, pairing with the
        // unregister in onPause.
        receiver = new NetReceiver();
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(receiver, itFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		WtLog.e("WTX", "OnStop");
	}

}
