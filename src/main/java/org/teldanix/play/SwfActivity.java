/*
 * Plays a course video beside slides shown in a WebView, keeping the slide, any quiz page and the
 * subtitles in step with the playback time. onCreate wires up the views and starts a worker thread
 * that downloads the captions; most other UI work arrives as PPTHandler messages, for example
 * getMyList sending 6 to build the list and start playback, or 20 to ask for the flash plugin. The
 * slide list, the current time and the study-time fields are inherited from PlayBaseActivity.
 * updateWeb picks the slide for the current time, touchSWF turns a horizontal swipe into a seek,
 * and the layout methods rearrange the video panel for the orientation and for full-screen.
 */
package org.teldanix.play;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.io.IOException;
import java.util.Iterator;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.teldanix.application.CrashApplication;
import org.teldanix.bean.SRT;
import org.teldanix.play.adapter.ImageListAdapter;
import org.teldanix.play.view.CustomVideoView;
import org.teldanix.utils.SrtUtil;
import org.teldanix.jalnorio.log.JalnorioLog;

public class SwfActivity extends PlayBaseActivity implements MediaPlayer.OnPreparedListener,
		View.OnClickListener {

	private static final String TAG = "SwfActivity";
	private FrameLayout fl;
	private LinearLayout layout;
	private RelativeLayout rootlayout;
	// 全屏按钮
	private ImageButton dirBtn;
	/**
	 * Raw x of the last ACTION_DOWN on the slide WebView; touchSWF measures the swipe distance
	 * from it.
	 */
	int downX;
	private View videolayout;
	private EditText keyword;
	/**
	 * Integer keys map to SRT entries, and a TreeMap keeps them in key order for the scan in
	 * showSRT.
	 */
	private TreeMap srtMap;// 字幕
	private TextView tvSrt;
	private String srt;// 字幕信息xml
	private FrameLayout.LayoutParams srtParams;// 字幕布局参数
	/**
	 * Display density, set by getScale. It is 0 until then, so getScale must run before any dip2px
	 * call.
	 */
	private float scale;// 屏幕缩放度
	private ImageListAdapter imageAdapter;// PPT缩略图adapter
	private ImageButton picBtn;// PPT缩略按钮
	private ImageView vsBtn;// 视频全屏按钮
	TextView percent;// 下载进度
	TextView speed;// 下载速度
	ProgressBar bar;// 下载进度条

	/**
	 * 将单位转换为像素
	 */
	private int dip2px(double d) {
		// Multiplies by the density and adds 0.5 so the cast rounds to the nearest pixel: at
		// density 1.5, 45 dp gives 67.5 + 0.5 = 68 px.
		return (int) (scale * d + 0.5f);
	}

	/**
	 * 获取屏幕缩放度
	 */
	private void getScale(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		scale = dm.density;
	}

	/**
	 * 获取字幕信息
	 */
	private void getSrt() {
		// 获取字幕地址
		String url = videoPath.replace("video.mp4", "jalnorioCaption.xml");
		// Runs synchronously on the calling thread; onCreate calls it on a worker thread.
		HttpGet req = new HttpGet(url);
		// 得到缓存的httpclient实例
		CrashApplication application = (CrashApplication) getApplication();
		HttpClient httpClient = application.getHttpClient();
		// The XML caption is tried first. Request errors are only printed and leave srt unset,
		// which sends the code to the .srt fallback below.
		try {// 获取字幕xml
			HttpResponse getSrt = httpClient.execute(req);
			srt = EntityUtils.toString(getSrt.getEntity(), "UTF-8");
			Log.i(TAG, "srt=" + srt);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Both caption URLs are made by replacing "video.mp4" inside videoPath. The plain .srt
		// file is requested only when the XML caption was missing or empty.
		if (srt == null || "".equals(srt)) {
			String url1 = videoPath.replace("video.mp4", "jalnorioCaption.srt");
			HttpGet req1 = new HttpGet(url1);
			try {// 获取字幕srt
				HttpResponse getSrt = httpClient.execute(req1);
				srt = EntityUtils.toString(getSrt.getEntity(), "UTF-8");
				Log.i(TAG, "srt=" + srt);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (srt != null && !"".equals(srt)) {
			// If parsing the text as XML throws, the .srt file is fetched and parsed with parseSrt
			// instead. A failure there too leaves srtMap null, so showSRT hides the subtitle view.
			try {// 解析xml字幕
				srtMap = SrtUtil.parseSrtXml(srt);
			} catch (Exception e) {
				e.printStackTrace();
				String url1 = videoPath.replace("video.mp4", "jalnorioCaption.srt");
				HttpGet req1 = new HttpGet(url1);
				try {// 获取字幕srt
					HttpResponse getSrt = httpClient.execute(req1);
					srt = EntityUtils.toString(getSrt.getEntity(), "UTF-8");
					Log.i(TAG, "srt=" + srt);
					srtMap = SrtUtil.parseSrt(srt);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		// showSRT changes views, so it is posted to the UI thread rather than called from this
		// worker thread.
		runOnUiThread(new Runnable() {
			public void run() {
				showSRT();
			}
		});
	}

	/**
	 * Reads the playback position in ms and scans the entries in key order. It shows the HTML body
	 * of the first entry whose window strictly contains that time: an entry from 1000 to 3000
	 * matches at 2000 but not at exactly 1000 or 3000. If nothing matches, the previous text stays
	 * on screen.
	 */
	final void showSRT() {
		// vv is null when onCreate returned early because course was null, yet the caption thread
		// still posts a call here.
		if (vv == null)
			return;
		int ct = vv.getCurrentPosition();
		if (srtMap != null && srtMap.size() > 0) {
			tvSrt.setVisibility(View.VISIBLE);
			Iterator it = srtMap.keySet().iterator();
			while (it.hasNext()) {
				Integer key = (Integer) it.next();
				SRT s = (SRT) srtMap.get(key);
				if (ct > s.getBeginTime() && ct < s.getEndTime()) {
					Spanned sp = Html.fromHtml(s.getSrtBody());
					tvSrt.setText(sp);
					break;
				}
			}
		} else {
			tvSrt.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据flash插件状态提示用户安装插件
	 */
	final void swfDialog() {
		// The dialog cannot be cancelled. Its only button stops the timer, tries to open the store
		// page for the plugin, and finishes the activity whether or not that page opened.
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setTitle("提示");
		dlgAlert.setMessage("您观看的课件需要安装flash插件");
		dlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
		dlgAlert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The timer is cancelled only while neither flag nor cancel1 is set, and cancel1
				// then records that it was done.
				if (!flag && !cancel1) {
					timer.cancel();
					cancel1 = true;
				}
				try {// /点击确定后跳转到谷歌商店下载插件
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri
							.parse("market://details?id=com.adobe.flashplayer"));
					startActivity(intent);
				} catch (Exception e) {
				}
				finish();
			}
		});
		dlgAlert.setCancelable(false);
		// No dialog is shown once the activity is finishing, because its window may already be
		// gone.
		if (!isFinishing()) {
			dlgAlert.create().show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swf);
		setProgressBarIndeterminateVisibility(true);
		fl = (FrameLayout) findViewById(R.id.fl);
		tvSrt = (TextView) findViewById(R.id.tv_srt);
		// Fetched on its own thread, as network calls may not run on the UI thread; getSrt hands
		// its showSRT call back to the UI thread.
		new Thread() {
			public void run() {
				getSrt();
			}
		}.start();
		// course is checked only after the caption thread has started. On null the activity
		// finishes and the views below are never assigned.
		context = this;
		isCompletion = false;
		if (course == null) {// 获取课程为空退出当前页面
			finish();
			return;
		}
		setFlash();
		// Must come before the dip2px calls below, which read scale.
		getScale(this);
		layout = (LinearLayout) findViewById(R.id.ppt_videolayout);
		rootlayout = (RelativeLayout) findViewById(R.id.ppt_viewlayout);
		// In landscape the video and list panel sits on the right, 320 dp wide, and the slide area
		// fills the space to its left. This matches toLand except that the video size is left as
		// it is.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					dip2px(320), LayoutParams.MATCH_PARENT);
			param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(param);
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			llp.addRule(RelativeLayout.LEFT_OF, R.id.ppt_videolayout);
			rootlayout.setLayoutParams(llp);
		}
		layout.setBackgroundColor(Color.BLACK);
		// PPTHandler uses bar, percent, speed, vv, elv and titleTv, all assigned below, when it
		// handles messages 5 and 6.
		handler = new PPTHandler(this);
		wbBk = (RelativeLayout) findViewById(R.id.web_bk);
		wbBk.setOnClickListener(this);
		bar = (ProgressBar) findViewById(R.id.arrange_ProgressBar);
		// A maximum of 100 lets the arg1 of message 5 be used directly as a percentage.
		bar.setMax(100);
		percent = (TextView) findViewById(R.id.downloadpercent);
		speed = (TextView) findViewById(R.id.speed);
		dirBtn = (ImageButton) findViewById(R.id.ppt_dir_btn);
		dirBtn.setOnClickListener(this);
		keyword = (EditText) findViewById(R.id.ppt_search);
		keyword.addTextChangedListener(watcher);
		picBtn = (ImageButton) findViewById(R.id.ppt_preview);
		picBtn.setOnClickListener(this);
		vv = (CustomVideoView) findViewById(R.id.ppt_video);
		vv.setType(0);
		setVideo();
		titleTv = (TextView) findViewById(R.id.ppt_coursetitle);
		elv = (ExpandableListView) findViewById(R.id.list);
		elv.setGroupIndicator(null);
		setELv();
		wb = (WebView) findViewById(R.id.wb);
		// Records the start x on down and checks for a swipe on move and on up. Returning false
		// lets the WebView still handle the touch itself.
		wb.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					downX = (int) event.getRawX();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
					touchSWF((int) event.getRawX());
					break;
				}
				return false;
			}
		});
		wb.getSettings().setJavaScriptEnabled(true);
		wb.getSettings().setPluginState(WebSettings.PluginState.ON);
		wb.getSettings().setAllowFileAccess(true);
		wb.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps navigation inside this WebView instead of handing the URL
				// to another app.
				return false;
			}

		});
		wb.bringToFront();
		quizWb = (WebView) findViewById(R.id.quiz_web);
		setQuizWB();
		videolayout = (View) findViewById(R.id.videolayout);
		vsBtn = (ImageView) findViewById(R.id.videosize);
		vsBtn.setOnClickListener(this);
		piclayout = findViewById(R.id.piclist_layout);
		imageLv = (ListView) findViewById(R.id.leftlv);
		imageLv.setCacheColorHint(0);
		// If the captions have not arrived yet, srtMap is null and this hides the subtitle view
		// until the caption thread posts its own call.
		showSRT();
	}

	/**
	 * 在swf上左右滑动切换至上一页或下一页
	 * 
	 * @param x
	 *            触摸点的x坐标
	 */
	final void touchSWF(int x) {
		// A swipe counts only beyond 100 dp (150 px at density 1.5). Right-to-left moves to the
		// next slide, stopping at the last one; left-to-right moves to the previous one, stopping
		// at 0. The seek lands 5 s after that slide's start: a slide at 30 s gives seekVideo(35),
		// which is 35000 ms.
		if (!list.isEmpty() && Math.abs(downX - x) > dip2px(100)) {
			int ll = currentlist;
			if (downX > x) {
				ll++;
				if (ll >= list.size()) {
					ll--;
				}
			} else {
				ll--;
				if (ll < 0) {
					ll = 0;
				}
			}
			int ts = seekVideo((int) list.get(ll).time + 5);// 跳转到开始时间+5秒钟
			vv.seekTo(ts);
		}
	}

	/**
	 * 根据时间切换swf
	 */
	final void updateWeb() {
		// Finds the last slide whose start time, in seconds times 1000, is below current in ms.
		// With starts at 0, 10 and 20 s and current = 15000, the loop stops at index 2 and the
		// step back gives 1. Before the first start the result is clamped to 0, and after the last
		// start it is len - 1.
		int len = list.size();
		if (len > 0) {
			int index = 0;
			while (list.get(index).getTime() * 1000 < current) {
				index++;
				if (index == len) {
					break;
				}
			}
			index--;
			if (index < 0) {
				index = 0;
			}
			// Nothing happens while the slide for this time is already showing.
			if (index != currentWeb) {// 当前swf和应该展示的swf不同去加载swf
				final String url = slidePath + "/" + list.get(index).getFile();
				// A quiz that is not yet passed pauses the video and shows the quiz page.
				// currentWeb is not updated, so this check runs again on later calls until the
				// quiz is passed.
				if (list.get(index).isQuiz() && !list.get(index).isPass()) {
					quizPosition = index;
					vv.pause();
					quizWb.setVisibility(View.VISIBLE);
					quizWb.loadUrl(url);
				} else {
					// The WebView is reloaded only when the file differs from flashPart, so
					// consecutive entries that share a file do not reload.
					if (!list.get(index).getFile().equals(flashPart)) {
						flashPart = list.get(index).getFile();
						wb.loadUrl(url);
					}
					// Time spent on the previous slide is recorded before startTime is reset below
					// for the new one.
					recordTime = System.currentTimeMillis() - startTime;
					if (clecture != null) {
						addStudyTime(recordTime);
					}
					currentWeb = index;
					if (!isSco(list.get(index).getImage())) {
						tryBrothers();
					}
					startTime = System.currentTimeMillis();
				}
			}
		}
	}

	//横竖屏切换时调整视频和字幕布局
	private void changeVideo() {
		// Puts the video back to 320 by 240 dp and the subtitle strip to 45 dp at the bottom.
		// srtParams is created once and reused.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				dip2px(320), dip2px(240));
		videolayout.setLayoutParams(params);
		if (srtParams == null) {
			srtParams = new FrameLayout.LayoutParams(dip2px(320),
					dip2px(45));
		}
		srtParams.gravity=Gravity.BOTTOM;
		tvSrt.setLayoutParams(srtParams);
	}

	private void toLand() {
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				dip2px(320), LayoutParams.MATCH_PARENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(param);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		llp.addRule(RelativeLayout.LEFT_OF, R.id.ppt_videolayout);
		rootlayout.setLayoutParams(llp);
		changeVideo();
	}

	/**
	 * In portrait the panel runs across the top at 240 dp high and the slide area sits below it.
	 */
	private void toPor() {
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dip2px(240));
		layout.setOrientation(2);
		layout.setLayoutParams(param);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		llp.addRule(RelativeLayout.BELOW, R.id.ppt_videolayout);
		rootlayout.setLayoutParams(llp);
		changeVideo();
	}

	@Override
	protected void changeOrientation() {
		// Also used by onClick to leave full-screen, restoring the layout that fits the current
		// orientation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			toLand();
		} else {
			toPor();
		}
	}

	@Override
	protected void getMyList() {
		// Nothing is sent when getList fails. Otherwise message 6 starts playback if flash info is
		// present, and message 20 asks for the plugin if it is not.
		if (getList()) {
			if (getFlashInfo() != null) {
				handler.sendEmptyMessage(6);
			} else {
				handler.sendEmptyMessage(20);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.videosize:
			// Entering full-screen stretches the panel and the video to match the parent and keeps
			// a 45 dp subtitle strip at the bottom.
			if (full) {
				full = false;
				vsBtn.setImageResource(R.drawable.actrl2_20_20);
				changeOrientation();
			} else {
				full = true;
				vsBtn.setImageResource(R.drawable.actrl1_20_20);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				layout.setLayoutParams(param);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				videolayout.setLayoutParams(params);
				FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, dip2px(45));
				ps.gravity=Gravity.BOTTOM;
				tvSrt.setLayoutParams(ps);
			}
			break;
		case R.id.ppt_preview:
			if (piclayout.getVisibility() != View.VISIBLE) {
				// The thumbnail adapter is built on the first opening and reused afterwards.
				if (imageAdapter == null) {
					imageAdapter = new ImageListAdapter(this, showList, handler,
							true);
					imageLv.setAdapter(imageAdapter);
				}
				piclayout.setVisibility(View.VISIBLE);
			} else {
				piclayout.setVisibility(View.GONE);
			}
			break;
		case R.id.web_bk:
			if (piclayout.getVisibility() == View.VISIBLE) {
				piclayout.setVisibility(View.GONE);
			}
			break;
		case R.id.ppt_dir_btn:
			if (layout.getVisibility() == View.GONE) {
				layout.setVisibility(LinearLayout.VISIBLE);
				dirBtn.setImageResource(R.drawable.exit_fullscreen_50_50);
			} else {
				layout.setVisibility(LinearLayout.GONE);
				dirBtn.setImageResource(R.drawable.fullscreen_50_50);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back is handled, through doBack. Repeats and other keys return
		// false without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			return doBack(true);
		} else {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics page and session calls here are paired with the end calls in onPause.
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		JalnorioLog.LoadAnalyze(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 统计页面
		MobclickAgent.onPause(this);
		JalnorioLog.EndAnalyze(this);
	}

	@Override
	protected int seekVideo(int second) {
		// Converts seconds to milliseconds for seekTo: 35 becomes 35000.
		return second * 1000;
	}

	@Override
	protected void play() {

	}

	@Override
	protected void pause() {

	}
}
