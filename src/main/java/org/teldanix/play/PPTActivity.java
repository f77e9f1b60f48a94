/*
 * Plays a lecture video next to slide pages that follow the playback position, with subtitles, a
 * replayed mouse pointer, a chapter list in a sliding drawer and a picture list. Work from
 * background threads and timers reaches the UI through PPTHandler as numbered messages: 6 starts
 * playback once getMyList has the slide list, 3 syncs the slide, chapter and subtitle, 4 re-fits
 * the slides after a layout change, and 40 steps the mouse replay. The intent extra isSWF picks
 * one of two modes: a single WebView driven by horizontal swipes, or a PPTViewPager of Web_Mouse
 * pages. Both modes share currentWeb, currentlist, lastPath, flashPart and the
 * startTime/recordTime study clock. Every jump in the video goes through seekVideo, which turns
 * seconds into milliseconds and stops short of a quiz the user has not passed.
 */
package org.teldanix.play;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.teldanix.application.CrashApplication;
import org.teldanix.bean.SRT;
import org.teldanix.play.adapter.ImageListAdapter;
import org.teldanix.play.adapter.LevelListAdapter;
import org.teldanix.play.adapter.MyAdapter;
import org.teldanix.play.item.ListItem;
import org.teldanix.play.item.Mouse;
import org.teldanix.play.item.MouseItem;
import org.teldanix.play.view.CustomVideoView;
import org.teldanix.play.view.MouseImageView;
import org.teldanix.play.view.PPTViewPager;
import org.teldanix.play.view.Web_Mouse;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.utils.SrtUtil;
import org.teldanix.utils.WtLog;

/**
 * Web_Mouse pages report a finished load through onPageFinished, which re-fits that page, and the
 * buttons send their clicks to onClick.
 */
public class PPTActivity extends PlayBaseActivity implements
		MediaPlayer.OnPreparedListener, View.OnClickListener, Web_Mouse.onPageFinishedListener {

	private static final String TAG = "PPTActivity";

	ImageButton hideBtn;
	View downlayout;
	private EditText keyword;

	/**
	 * Gap between the touch-down raw X and the video box's left margin, so that a drag keeps the
	 * finger at the same spot on the box.
	 */
	int _xDelta;

	int _yDelta;
	/**
	 * Raw X at touch-down on the drawer content, which isClose compares with later moves.
	 */
	int touchDownX;
	/**
	 * Raw X at touch-down on the SWF page, which touchSWF compares with the release or move point.
	 */
	int swfTouchDownX;

	/**
	 * Set by getScale. dip2px depends on it, so it must not be used before getScale runs.
	 */
	private float density;

	/**
	 * getScale and toVertical both put the screen width into the first branch of their logic so
	 * that sW ends up with the long side. toVertical does this by storing the width in sH.
	 */
	private int sH;
	private int sW;

	SlidingDrawer panel;

	View rootlayout;
	View videolayout;
	/**
	 * _x and _y hold the touch-down point for the 20-pixel drag threshold. mode becomes 1 once a
	 * drag of the video box has started and goes back to 0 on release.
	 */
	int _x, _y, mode = 0;

	/**
	 * True while the portrait layout is used. Dragging the video box is handled only when this is
	 * false.
	 */
	boolean vertical = false;
	ImageListAdapter imageAdapter;

	private Button picBtn;
	private Button dirBtn;
	private View dirV;

	ProgressBar bar;
	TextView speed;
	TextView percent;

	/**
	 * Stays true until the end of onCreate. swfDialog cancels timer only while it is false, then
	 * sets it back, so timer is cancelled at most once from there.
	 */
	boolean cancel = true;
	private boolean deal = false;

	private ImageView vsBtn;

	/**
	 * Holds the activity through a WeakReference so that delayed messages still queued after the
	 * activity is destroyed do not keep it in memory. Such messages are dropped once it has been
	 * collected.
	 */
	private static class PPTHandler extends Handler {
		private final WeakReference mActivity;

		PPTHandler(PPTActivity pPTActivity) {
			mActivity = new WeakReference(pPTActivity);
		}

		@SuppressLint("NewApi")
		public void handleMessage(Message message) {
			final PPTActivity pptActivity = (PPTActivity) mActivity.get();
			if (pptActivity == null) {
				return;
			}
			super.handleMessage(message);
			switch (message.what) {
			case 1: // 更新pic列表
				pptActivity.imageAdapter = new ImageListAdapter(pptActivity,
						pptActivity.showList, pptActivity.handler, false);
				pptActivity.imageLv.setAdapter(pptActivity.imageAdapter);
				break;
			// arg1 is a position in seconds. seekVideo turns it into milliseconds and may move it
			// back before an unpassed quiz.
			case 2:
				pptActivity.panel.close();
				int out2 = pptActivity.seekVideo(message.arg1);
				pptActivity.vv.seekTo(out2);
				break;
			case 3: // 同步当前页面、目录和字幕
				if (!pptActivity.isChanging) {// 切割过程中不执行
					pptActivity.updateWeb();
					pptActivity.updateEIndex();
					pptActivity.showSRT();
				}
				break;
			case 4: // 调整size
				pptActivity.ajustSizes();
				break;
			// arg1 is the percentage and arg2 the speed in KB/s, divided by 1000 for MBps. For
			// example, arg2 1500 shows "1.5 MBps" and arg2 800 shows "800.0 KBps".
			case 5: // 下载更新进度条
				pptActivity.bar.setProgress(message.arg1);
				pptActivity.percent.setText(message.arg1 + "%");
				DecimalFormat dformate = new DecimalFormat("######0.0");
				String bps;
				if (message.arg2 > 1000) {
					bps = dformate.format(message.arg2 / 1000.0) + " MBps";
				} else {
					bps = dformate.format(message.arg2) + " KBps";
				}
				pptActivity.speed.setText(bps);
				// At 100 percent the speed text is reset and task2 is cancelled, so no more
				// progress messages follow.
				if (message.arg1 >= 100) {
					pptActivity.speed.setText("0.0KBps");
					pptActivity.task2.cancel();
				}
				break;
			// The chapter list adapter is built only now because group and child are filled by
			// getMyList. The first group opens only if there is one.
			case 6: // 列表获取完毕，开始播放
				pptActivity.ladapter = new LevelListAdapter(pptActivity,
						pptActivity.group, pptActivity.child);
				pptActivity.elv.setAdapter(pptActivity.ladapter);
				if (!pptActivity.group.isEmpty()) {
					pptActivity.elv.expandGroup(0);
				}
				pptActivity.vv.setVideoURI(Uri
						.parse(pptActivity.videoPath));
				pptActivity.vv
						.setMediaController(new MediaController(
								pptActivity));
				pptActivity.vv.requestFocus();
				pptActivity.vv.postInvalidateDelayed(100L);
				pptActivity.vv.start();
				Log.i("tag", "vv start:" + pptActivity.videoPath);
				// The picture download runs off the main thread. Looper.prepare gives that thread
				// a Looper, which Android requires before anything on it can create a Handler.
				new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						pptActivity.downloadPic();
					}
				}.start();
				break;
			case 7:
				if (pptActivity.m_pDialog != null && pptActivity.m_pDialog.isShowing()) {
					pptActivity.m_pDialog.dismiss();
				}
				Toast.makeText(pptActivity,(String) message.obj, Toast.LENGTH_LONG).show();
				break;
			// isShow makes the next-lesson dialog appear only once. The time since startTime is
			// credited as study time before the dialog opens.
			case 8:
				if (!pptActivity.isShow) {
					pptActivity.isShow = true;
					pptActivity.next = true;
					// update time
					pptActivity.recordTime = System.currentTimeMillis()
							- pptActivity.startTime;
					if (pptActivity.clecture != null) {
						pptActivity.addStudyTime(pptActivity.recordTime);
					}
					pptActivity.NextDialog();
				}
				break;
			case 10:
				Toast.makeText(pptActivity, "欢迎" + pptActivity.nick + "学习课程",
						1).show();
				break;
			case 11:
				pptActivity.downlayout.setVisibility(View.GONE);
				break;
			// Sent by getMyList in SWF mode when getFlashInfo returns null.
			case 20:
				pptActivity.swfDialog();
				break;
			// One step of the mouse replay. drawMouse schedules the next step itself.
			case 40:
				pptActivity.drawMouse((MouseItem) message.obj);
				break;
			case 41:
				break;
			case 1002:
				System.out.println("");
				break;
			// Stops ptimer and closes the activity. This is the last case, so it has no break.
			case 88:
				WtLog.d("NetReceiver", "\tTask is pause!");
				pptActivity.ptimer.cancel();
				pptActivity.ptimer = null;
				pptActivity.finish();

			}
		}
	}

	/**
	 * Finds the slide matching current, which is in milliseconds, against slide start times in
	 * seconds. It then loads that slide, a quiz page for an unpassed quiz, and the mouse track.
	 * Example with start times 0, 10 and 20 s and current 15000: u moves up to 2, where 20000 is
	 * not below 15000, then --u gives slide 1. When current is 0, u becomes -1 and is clamped to
	 * 0. Past the last start time, the loop breaks at u == out and --u gives the last slide.
	 */
	final void updateWeb() {
		int out = list.size();
		if (out > 0) {
			int u = 0;
			while (list.get(u).time * 1000L < current) {
				if (++u == out) {
					break;
				}
			}
			if (--u < 0) {
				u = 0;
			}
			// Nothing happens while the slide index stays the same, so this runs once per slide
			// change and not on every sync message.
			if (u != currentWeb) {
				String path = slidePath + "/" + list.get(u).file;
				// An unpassed quiz pauses the video and puts quizWb in front. quizPosition records
				// which entry it was.
				if (list.get(u).isQuiz() && !list.get(u).passed) {
					quizPosition = u;
					vv.pause();
					quizWb.setVisibility(View.VISIBLE);
					quizWb.bringToFront();
					quizWb.loadUrl(path);
				} else {
					// The page and mouse track reload only when the file differs from both
					// flashPart and lastPath. This stops a reload of a page that a swipe or
					// dealTouchUp has already shown.
					if (!list.get(u).file.equals(flashPart)) {
						if (!lastPath.equals(path)) {
							flashPart = list.get(u).file;
							if (mouse != null) {
								mouse.reset();
								// The mouse track for slide index n is read from n.xml next to the
								// slides. It is loaded on a worker thread with the slide start
								// time and the current position.
								final String mousePath = slidePath + "/"
										+ list.get(u).index + ".xml";
								final long time = list.get(u).time;
								new Thread() {
									public void run() {
										m.loadMouse(mousePath, time, current);
									}
								}.start();
							}
							lastPath = path;
							wb.loadUrl(path);
							
							// The pager's neighbour pages get the slides on either side, or
							// about:blank at the first and last slide.
							String prveous = u == 0 ? "about:blank" : slidePath
									+ "/" + list.get(u - 1).getFile();
							String next = u == list.size() - 1 ? "about:blank"
									: slidePath + "/"
											+ list.get(u + 1).getFile();
							wmAdapter.updateWM(prveous,next,currentWM);
						}
					}
					// The study clock is closed for the slide being left and restarted after the
					// isSco check.
					recordTime = System.currentTimeMillis() - startTime;
					if (clecture != null) {
						addStudyTime(recordTime);
					}

					if (!isSco(list.get(u).image)) {
						tryBrothers();
					}
					startTime = System.currentTimeMillis();
				}

				// This is also set in the quiz branch, so the same quiz is not started again until
				// the slide index changes.
				currentWeb = u;
			}
		}
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel. For example, 100 dp at density 1.5
	 * gives 150 px.
	 */
	private int dip2px(double px) {
		return (int) (px * density + 0.5);
	}

	private void getScale(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		sW = metrics.widthPixels;
		sH = metrics.heightPixels;
		// the video size uses the width before the swap below
		int w = sW;
		if (sW < sH) {
			int temp = sW;
			sW = sH;
			sH = temp;
		}

		// The video box takes the pre-swap width at 4:3, and the 2-pixel padding on each side is
		// taken off the video. For example, width 720 gives a 720x540 box and a 716x536 video.
		int h = (int) (w * 0.75);
		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
				w, h);
		videolayout.setLayoutParams(linearParams);
		videolayout.setPadding(2, 2, 2, 2);
		vv.changeVideoSize(w - 4, h - 4);
	}

	private String srt;
	private volatile TreeMap srtMap;
	private TextView tvSrt;

	/**
	 * Runs on a background thread from onCreate. It builds caption URLs by replacing video.mp4 in
	 * videoPath, tries the XML caption first and falls back to the .srt file when the response is
	 * missing or empty. srtMap is volatile so that showSRT on the main thread sees the map once it
	 * is assigned.
	 */
	private void getSrt() {
		try {
			String urlStr = videoPath.replace("video.mp4", "jalnorioCaption.xml");
			HttpGet req = new HttpGet(urlStr);
			srt = EntityUtils.toString(((CrashApplication) getApplication())
					.getHttpClient().execute(req).getEntity(), "UTF-8");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (srt == null || "".equals(srt)) {
			String urlStr = videoPath.replace("video.mp4", "jalnorioCaption.srt");
			HttpGet req = new HttpGet(urlStr);
			try {
				srt = EntityUtils.toString(((CrashApplication) getApplication())
						.getHttpClient().execute(req).getEntity(), "UTF-8");
				Log.i(TAG, "srt=" + srt);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (srt == null || "".equals(srt)) {
			return;
		}
		// If the body cannot be parsed as caption XML, the .srt file is fetched again and parsed
		// with the SRT parser. Any failure there leaves srtMap unset.
		try {
			srtMap = SrtUtil.parseSrtXml(srt);
		} catch (Exception e) {
			e.printStackTrace();
			String urlStr = videoPath.replace("video.mp4", "jalnorioCaption.srt");
			HttpGet req = new HttpGet(urlStr);
			try {
				srt = EntityUtils.toString(((CrashApplication) getApplication())
						.getHttpClient().execute(req).getEntity(), "UTF-8");
				Log.i(TAG, "srt=" + srt);
				srtMap = SrtUtil.parseSrt(srt);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}

	/**
	 * True only when the drawer is open and the finger has moved more than 100 dp to the right of
	 * where it went down.
	 */
	final boolean isClose(int x) {
		return panel.isOpened() && x - touchDownX > dip2px(100);
	}

	Mouse m;
	/**
	 * Passed to the Mouse constructor in onCreate. drawMouse takes items from its head.
	 */
	private List mouse_list = new LinkedList();
	MouseImageView mouse;

	/**
	 * Type 1 extends the drawn path and type 0 only moves the pointer. The next queued item is
	 * then posted as message 40 after the gap between the two time stamps, so the track replays at
	 * its recorded pace. For example, times 1200 and 1500 give a 300 ms delay. The chain stops
	 * when the list is empty.
	 */
	final void drawMouse(MouseItem item) {
		if (item.type == 1) {
			mouse.DrawPath(item.x, item.y);
		} else if (item.type == 0) {
			mouse.updatePoint(item.x, item.y);
		}
		if (!mouse_list.isEmpty()) {
			MouseItem next = (MouseItem) mouse_list.get(0);
			Message message = new Message();
			message.what = 40;
			message.obj = next;
			mouse_list.remove(0);
			long diff = (long) (next.time - item.time);
			handler.sendMessageDelayed(message, diff);
		}
	}

	/**
	 * Shows the first entry in key order whose range strictly contains the current video position.
	 * If no entry matches, the previous text stays on screen. The view is hidden while no captions
	 * are loaded.
	 */
	final void showSRT() {
		int currentMillis = vv.getCurrentPosition();
		if (srtMap == null || srtMap.size() <= 0) {
			tvSrt.setVisibility(View.GONE);
			return;
		}
		tvSrt.setVisibility(View.VISIBLE);
		Iterator it = srtMap.keySet().iterator();
		while (it.hasNext()) {
			Integer key = (Integer) it.next();
			SRT srt = (SRT) srtMap.get(key);
			if (currentMillis > srt.getBeginTime()
					&& currentMillis < srt.getEndTime()) {
				Spanned sp = Html.fromHtml(srt.getSrtBody());
				tvSrt.setText(sp);
				break;
			}
		}
	}

	/**
	 * The dialog cannot be dismissed without pressing its button, and that button always ends the
	 * activity. It opens the store page for a Flash player first, and the empty catch keeps the
	 * activity closing even if no app can handle that intent.
	 */
	final void swfDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("播放失败");
		builder.setMessage("不支持flash，请安装flash");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (!flag && !cancel) {
					timer.cancel();
					cancel = true;
				}

				try {
					Intent intent = new Intent(
							"android.intent.action.VIEW",
							Uri.parse("market://details?id=com.adobe.flashplayer"));
					startActivity(intent);
				} catch (Exception e) {
				}
				finish();
			}
		});
		builder.setCancelable(false);
		// Showing a dialog on an activity that is already finishing would fail, so the dialog is
		// skipped then.
		if (!isFinishing()) {
			builder.create().show();
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.videosize:
			if (!full) {
				
				
				full = true;
				
				vsBtn.setImageResource(R.drawable.actrl1_20_20);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
				
				videolayout.setBackgroundColor(Color.BLACK);

				// AUTOROTATTE mirrors the system auto-rotate setting read in onCreate. With
				// rotation on, either landscape direction is allowed.
				if (AUTOROTATTE == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				// The box is sized at 4:3 from the short side less 50 px. For example, sH 720
				// gives 670 and 891, passed as 891 by 670 in the same width-then-height order
				// getScale uses.
				int w = sH - 50;
				int h = (int) (w * 1.33);

				vv.changeVideoSize(h, w);

			
				videolayout.setLayoutParams(params);

			} else {
				full = false;
				vsBtn.setImageResource(R.drawable.actrl2_20_20);

				videolayout.setBackgroundColor(Color.RED);

				// Leaving full screen rebuilds the layout for the current orientation.
				changeOrientation();

			}
			break;

		// The picture list and the chapter list share one space, so showing one hides the other.
		case R.id.pic:
			if (imageAdapter != null) {
				imageAdapter.notifyDataSetChanged();
			}
			imageLv.setVisibility(View.VISIBLE);
			dirV.setVisibility(View.INVISIBLE);
			break;
		case R.id.dir:
			if (dirV.getVisibility() != View.VISIBLE) {
				dirV.setVisibility(View.VISIBLE);
				imageLv.setVisibility(View.INVISIBLE);
			}
			break;
		}
	}

	@Override
	protected void pause() {

	}

	@Override
	protected void play() {

	}

	/**
	 * A horizontal move of more than 100 dp in SWF mode steps one entry from currentlist. A move
	 * to the left goes forward and a move to the right goes back, clamped to the list, and the
	 * video seeks to that entry's start.
	 */
	final void touchSWF(int x) {
		if (!list.isEmpty() && Math.abs(swfTouchDownX - x) > dip2px(100)) {
			int in = currentlist;
			if (swfTouchDownX > x) {
				if (++in >= list.size() - 1) {
					in--;
				}
			} else {
				if (--in < 0)
					in = 0;
			}
			int put = seekVideo((int) list.get(in).time);
			vv.seekTo(put);
		}
	}

	/**
	 * rtn 1 goes to the next slide, -1 to the previous one and 0 shows the bottom bar for 5
	 * seconds, after which message 11 hides it. isChanging is set during a change so that message
	 * 3 does not sync the slide halfway. If the target page is already shown, it steps one
	 * further. The seek lands 5 s after the slide start.
	 */
	private void dealTouchUp(int rtn) {
		if (showList.size() == 0)
			return;
		if (rtn == 1) {
			isChanging = true;
			if (++currentlist == showList.size()) {
				currentlist--;
				isChanging = false;
				return;
			}
			String path = slidePath + "/" + showList.get(currentlist).file;
			if (lastPath.equals(path)) {
				path = slidePath + "/" + showList.get(++currentlist).file;
			}
			lastPath = path;
			wb.loadUrl(path);
			int ppp = seekVideo((int) showList.get(currentlist).time + 5);
			vv.seekTo(ppp);
			isChanging = false;
		} else if (rtn == -1) {
			isChanging = true;
			if (--currentlist < 0) {
				currentlist = 0;
				isChanging = false;
				return;
			}
			String path = slidePath + "/" + showList.get(currentlist).file;
			if (lastPath.equals(path)) {
				path = slidePath + "/" + showList.get(--currentlist).file;
			}
			lastPath = path;
			wb.loadUrl(path);
			int ppp = seekVideo((int) showList.get(currentlist).time + 5);
			vv.seekTo(ppp);
			isChanging = false;
		} else if (rtn == 0) {
			if (downlayout.getVisibility() != View.VISIBLE) {
				downlayout.setVisibility(View.VISIBLE);
				downlayout.bringToFront();

				handler.sendEmptyMessageDelayed(11, 5000);
			}
		}
		// The shown list position is mapped back to a slide index through array, where -1 means no
		// mapping. currentlist is then cleared to -1.
		int idx = array.get(currentlist, -1);
		if (idx != -1) {
			currentWeb = idx;
		}
		currentlist = -1;
	}

	private String js;

	private boolean isFlash;

	/**
	 * Fits a 720x540 dp page into wbBk at the largest scale that keeps 4:3, centres it and zooms
	 * the page body by the same factor. For example, wbBk 1080x700 at density 1.5 gives scales 1.0
	 * and 0.864, so the page is 933x699. Only the current page wb is measured again; other pages
	 * reuse the last js.
	 */
	private void ajustSize(Web_Mouse wm) {
		if (isFlash) {
			panel.bringToFront();
		} else {
			WebView web = wm.getWeb();
			if (web.equals(wb)) {
				float scalex = (float) (wbBk.getWidth() / (dip2px(720) * 1.0));
				float scaley = (float) (wbBk.getHeight() / (dip2px(540) * 1.0));
				float scale = scalex < scaley ? scalex : scaley;

				int w = (int) (dip2px(720) * scale);
				int h = (int) (dip2px(540) * scale);

				RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
						w, h);
				para.addRule(RelativeLayout.CENTER_IN_PARENT);
				wm.setLayoutParams(para);
				js = "javascript:document.body.style.zoom = "
						+ String.valueOf(scale) + ";";
			}

			web.loadUrl(js);
			// The mouse layer is put above the page, and a visible quiz above both.
			wm.getImage().bringToFront();
			if (quizWb.getVisibility() == View.VISIBLE) {
				quizWb.bringToFront();
			}
		}
	}

	/**
	 * Does the same fit as ajustSize, but for the whole pager. The zoom script goes to every page
	 * through wmAdapter.
	 */
	final void ajustSizes() {
		if (isFlash) {
			panel.bringToFront();
		} else {
			float scalex = (float) (wbBk.getWidth() / (dip2px(720) * 1.0));
			float scaley = (float) (wbBk.getHeight() / (dip2px(540) * 1.0));
			float scale = scalex < scaley ? scalex : scaley;

			int w = (int) (dip2px(720) * scale);
			int h = (int) (dip2px(540) * scale);

			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
					w, h);
			para.addRule(RelativeLayout.CENTER_IN_PARENT);
			wmPager.setLayoutParams(para);
			js = "javascript:document.body.style.zoom = " + String.valueOf(scale)
					+ ";";
			if (wmAdapter != null) {
				wmAdapter.updateSize(js);
			}
			
			if (quizWb.getVisibility() == View.VISIBLE) {
				quizWb.bringToFront();
			}
		}
	}

	/**
	 * Outside full screen, the whole layout is rebuilt. In full screen, only the video is resized:
	 * in landscape 4:3 from the height less 50 px, and in portrait the full width by 0.75 of it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!full) {
			changeOrientation();
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			sW = metrics.widthPixels;
			sH = metrics.heightPixels;

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				int i = -50 + sH;
				int j = (int) (1.33D * i);
				vv.changeVideoSize(j, i);
			} else {

				int w = sW;
				int h = (int) (w * 0.75);
				vv.changeVideoSize(w, h);
			}
		}
		if (quizWb.getVisibility() == View.VISIBLE) {
			quizWb.bringToFront();
		}
	}

	/**
	 * Slides fill the screen, the video floats at landW by landH less 2 dp and the drawer takes
	 * the right half. Message 4 re-fits the slides 1.5 s later because wbBk has its new size only
	 * after a layout pass.
	 */
	private void toLand() {
		vertical = false;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		sW = metrics.widthPixels;
		sH = metrics.heightPixels;

		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		wbBk.setLayoutParams(layoutParams3);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				this.landW, this.landH);
		this.videolayout.setLayoutParams(layoutParams);
		int i = dip2px(2.0D);
		this.vv.changeVideoSize(this.landW - i, this.landH - i);
		this.videolayout.bringToFront();
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				this.sW / 2, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.panel.setLayoutParams(layoutParams2);
		this.panel.bringToFront();
		handler.sendEmptyMessageDelayed(4, 1500);

	}

	/**
	 * The video spans the full width at 4:3 on top, with the slides and the drawer placed below
	 * it.
	 */
	private void toVertical() {
		vertical = true;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		sH = metrics.widthPixels;
		sW = metrics.heightPixels;
		int h = (int) (sH * 0.75);
		int b = dip2px(2.0D);
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
				this.sH, h);
		this.videolayout.setLayoutParams(layoutParams1);
		this.vv.changeVideoSize(this.sH - b, h - b);
		this.videolayout.bringToFront();
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams3.addRule(RelativeLayout.BELOW, R.id.video_layout);
		this.wbBk.setLayoutParams(layoutParams3);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.BELOW, R.id.video_layout);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.panel.setLayoutParams(layoutParams2);
		this.handler.sendEmptyMessageDelayed(4, 1500);

	}

	@Override
	protected void changeOrientation() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			toLand();
		} else {
			toVertical();
		}
	}

	PPTViewPager wmPager;


	@Override
	protected void setELv() {
		elv.setCacheColorHint(0);
		// 设置分隔线的颜色和高度
		elv.setDivider(new ColorDrawable(0xFFFFFFFF));
		elv.setDividerHeight(1);
		// 设置节点点击的处理
		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				panel.close();
				if (!flag) {
					int time = (int) child.get(groupPosition)
							.get(childPosition).getTime();
					int bb = seekVideo(time);
					vv.seekTo(bb);
				}
				return true;
			}

		});
		// A group without children acts as a chapter: it seeks when its time is above 0 and
		// consumes the click. Groups with children return false so the list still expands and
		// collapses them.
		elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				boolean handled = false;
				if (child.get(groupPosition).isEmpty()) {
					if (!flag) {
						int time = (int) group.get(groupPosition).getTime();
						if (time > 0) {
							int bb = seekVideo(time);
							vv.seekTo(bb);
						}
						panel.close();
					}
					handled = true;

				}
				return handled;
			}
		});
	}

	/**
	 * Back first closes an open drawer through the handle button. Only a back press with the
	 * drawer closed reaches doBack.
	 */
	public boolean onKeyDown(int kk, KeyEvent event) {
		boolean re = false;
		if (kk == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (panel.isOpened()) {
				re = true;
				hideBtn.performClick();
			} else {
				re = doBack(isFlash);
			}
		}
		return re;
	}

	public void onPageFinished(Web_Mouse public_web_mouse) {
		ajustSize(public_web_mouse);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d(TAG, "进入到播放页面");
		// Captions are fetched in parallel with the rest of setup. showSRT simply hides the
		// caption view until srtMap exists.
		new Thread() {
			@Override
			public void run() {
				getSrt();
			}
		}.start();
		WtLog.e("Play", "进入到播放页面的事件PPT:" + System.currentTimeMillis());

		// The mode must be known before setContentView, because each mode has its own layout and
		// the views below are looked up in it.
		isFlash = getIntent().getExtras().getBoolean("isSWF");
		if (isFlash) {
			setContentView(R.layout.ppt_swf);
		} else {
			setContentView(R.layout.ppt);
		}

		setFlash();
		handler = new PPTHandler(this);
		if (course == null) {
			course = ((CrashApplication) getApplication()).getCourse();
		}
		// Without a logged-in student or a course the process is ended at once, and nothing after
		// this runs.
		if (GloableParameters.login.studentId.isEmpty() || course == null) {
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}
		if (!isFlash) {
			m = new Mouse(mouse_list, handler);
		}
		context = this;
		isCompletion = false;
		tvSrt = (TextView) findViewById(R.id.tv_srt);
		rootlayout = findViewById(R.id.rootlayout);

		this.videolayout = findViewById(R.id.video_layout);
		videolayout.setBackgroundColor(Color.RED);
		this.vv = ((CustomVideoView) findViewById(R.id.ppt_video));
		vv.setType(1);
		// getScale needs videolayout and vv, so it runs only after they are found.
		getScale(this);

		downlayout = findViewById(R.id.downlayout);
		panel = (SlidingDrawer) findViewById(R.id.scrollole);
		panel.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				hideBtn.setBackgroundResource(R.drawable.hide);
			}
		});
		panel.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {
				hideBtn.setBackgroundResource(R.drawable.show);

			}
		});

		findViewById(R.id.panelContent).setOnTouchListener(
				new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						boolean handled = false;
						final int x = (int) event.getRawX();
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							touchDownX = x;
							break;

						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_MOVE:
							if (isClose(x)) {
								panel.close();
								handled = true;
							}
							break;
						}
						return handled;
					}
				});

		vsBtn = (ImageView) findViewById(R.id.videosize);
		vsBtn.setOnClickListener(this);

		speed = (TextView) findViewById(R.id.speed);

		this.wbBk = (RelativeLayout) findViewById(R.id.web_bk);

		// In HTML mode the pager is added to wbBk in code. wb and mouse point at the current
		// page's views and are switched whenever another page is selected.
		if (!isFlash) {
			this.wmPager = new PPTViewPager(this);
			RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			this.wbBk.addView(wmPager, ll);
			wmAdapter = new MyAdapter(this, false);
			wmPager.setAdapter(wmAdapter);
			wmPager.setCurrentItem(currentWM, false);
			
			Web_Mouse wm = wmAdapter.getWM(currentWM);
			wb= wm.getWeb();
			mouse = wm.getImage();
			wmPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					Log.e("tagg", "to view " + position);
					// A swipe moves currentWeb by one. Leaving the slide range sends the pager
					// back one page, which calls this listener again with the opposite step. For
					// example, at slide 0 a swipe to page p-1 gives -1, and the return to page p
					// brings it back to 0. lastPath is set so that updateWeb does not reload the
					// page. The video seeks 5 s past the slide start, and currentWeb ends at the
					// new index rr.
					if (currentWM!=position) {
						int cacheCurrent=currentWeb;
						if (position>currentWM) {
							currentWeb++;
						}else{
							currentWeb--;
						}
						currentWM=position;
						
						if (currentWeb < 0) {
							wmPager.setCurrentItem(position+1);
							return;
						}
						if (currentWeb >= list.size()) {
							wmPager.setCurrentItem(position-1);
							return;
						}
						int rr=currentWeb;
						Web_Mouse wm = wmAdapter.getWM(currentWM);
						wb = wm.getWeb();
						wb.invalidate();
						
						mouse = wm.getImage();
						int ppp = seekVideo((int) list.get(currentWeb).time + 5);
						vv.seekTo(ppp);
						String prveous = currentWeb == 0 ? "about:blank" : slidePath
								+ "/" + list.get(currentWeb - 1).getFile();
						String next = currentWeb == list.size() - 1 ? "about:blank"
								: slidePath + "/"
										+ list.get(currentWeb + 1).getFile();
						lastPath = (slidePath + "/" + list.get(currentWeb).getFile());
						wmAdapter.updateWM(prveous, next,currentWM);
						currentWeb = cacheCurrent;
						
						// update time
						recordTime = System.currentTimeMillis() - startTime;
						if (clecture != null) {
							Log.e("tagg", "add in listener");
							addStudyTime(recordTime);
						}

						startTime = System.currentTimeMillis();
						
						isSco(list.get(rr).getImage());
						currentWeb=rr;
						
					}
				}
			});
		}

		bar = (ProgressBar) findViewById(R.id.arrange_ProgressBar);
		bar.setMax(100);
		percent = (TextView) findViewById(R.id.downloadpercent);
		percent.setTextColor(Color.WHITE);
		dirBtn = (Button) findViewById(R.id.dir);
		dirBtn.setOnClickListener(this);
		keyword = (EditText) findViewById(R.id.ppt_search);
		keyword.addTextChangedListener(watcher);
		picBtn = (Button) findViewById(R.id.pic);
		picBtn.setOnClickListener(this);
		imageLv = (ListView) findViewById(R.id.pic_list);
		imageLv.setDivider(new ColorDrawable(0xFF000000));
		imageLv.setDividerHeight(1);
		imageLv.setCacheColorHint(0);
		elv = ((ExpandableListView) findViewById(R.id.list));
		elv.setGroupIndicator(null);
		setELv();
		setVideo();

		// In landscape the video box can be dragged once the finger moves more than 20 px from
		// where it went down. The negative right and bottom margins let the box keep its full size
		// near the screen edges. In portrait, and on a tap without a drag, false is returned so
		// the video view handles the touch itself.
		vv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int X = (int) event.getRawX();
				final int Y = (int) event.getRawY();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					panel.close();
					if (!vertical) {
						RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) videolayout
								.getLayoutParams();
						_x = X;
						_y = Y;
						_xDelta = X - lParams.leftMargin;
						_yDelta = Y - lParams.topMargin;
					} else {
						return false;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (!vertical&&mode != 0) {
						mode = 0;
					} else {
						return false;
					}

					break;
				case MotionEvent.ACTION_MOVE:
					if (!vertical) {
						if (Math.abs(_x - X) > 20 || Math.abs(_y - Y) > 20) {
							mode = 1;
						} else {
							return true;
						}
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videolayout
								.getLayoutParams();
						layoutParams.leftMargin = X - _xDelta;
						layoutParams.topMargin = Y - _yDelta;
						layoutParams.rightMargin = -landW;
						layoutParams.bottomMargin = -landH;
						videolayout.setLayoutParams(layoutParams);
					} else {
						return false;
					}

					break;
				}

				rootlayout.invalidate();
				return true;
			}
		});
		titleTv = new TextView(this);
		if (isFlash) {
			
			wb = (WebView) findViewById(R.id.ppt_webview);

			// Returns false so that the WebView still receives every event while touchSWF watches
			// for swipes.
			wb.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						swfTouchDownX = (int) event.getRawX();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_MOVE:
						touchSWF((int) event.getRawX());
						break;
					}
					return false;
				}
			});
		}
		
		
		quizWb=  (WebView) findViewById(R.id.quiz_web);
		setQuizWB();
		
		hideBtn = (ImageButton) findViewById(R.id.panelHandle);
		dirV = findViewById(R.id.dir_layout);
		// Lets swfDialog cancel timer from now on.
		cancel = false;

		panel.bringToFront();
		// Only landscape needs extra work. In portrait the layout from getScale is kept and only
		// vertical is set.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			toLand();
		} else {
			vertical = true;
		}

		showSRT();

		// Used when entering full screen. If the setting is missing, the earlier value stays.
		try {
			AUTOROTATTE = Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * aa is in seconds and the result is in milliseconds. The first unpassed quiz in qList order
	 * that starts before aa wins. For example, with an unpassed quiz at 60 s, a target of 90 gives
	 * 59000 and a target of 30 gives 30000.
	 */
	@Override
	protected int seekVideo(int aa) {
		boolean qq = false;
		int tt = aa;
		// an unpassed quiz before the target stops the seek just before it
		for (int i = 0; i < qList.size(); i++) {
			ListItem li = qList.get(i);
			if (li.getTime() < aa && !li.isPass()) {
				qq = true;
				tt = (int) (li.getTime() - 1) * 1000;
				break;
			}
		}
		if (!qq) {
			tt = aa * 1000;
		}
		return tt;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PPTActivity");
		MobclickAgent.onPause(this);
		
		// The network receiver is active only between onResume and onPause. Setting it to null
		// after unregistering stops a second unregister, which would throw.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
			WtLog.d("NetReceiver", "注销了广播");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		WtLog.d("NetReceiver", "焦点  注册广播");
		receiver = new BaseActivity.NetReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
		MobclickAgent.onPageStart("PPTActivity");
		MobclickAgent.onResume(this);
	}

	/**
	 * Sends the list-ready step to the handler so that playback starts on the main thread. SWF
	 * mode also needs the flash info, and without it message 20 shows the failure dialog.
	 */
	@Override
	protected void getMyList() {
		if (getList()) {
			if (isFlash) {
				if (getFlashInfo() != null) {
					handler.sendEmptyMessage(6);
				} else {
					handler.sendEmptyMessage(20);
				}
			} else {
				handler.sendEmptyMessage(6);
			}
		}
	}
}
