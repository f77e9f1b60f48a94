/*
 * Binds a grid of downloaded courses and albums to rows that show a cover, name, size, speed and
 * progress, reading each row's live state from GloableParameters.myController on every getView.
 * mList holds one LinkedHashMap per row with "course" and "select" keys, and childList holds the
 * album's child rows at the same index, so the two lists must stay aligned by position. The play
 * button goes to downloadOnlyCourse for single courses or to downMoreCourse for albums. Album
 * pausing runs on a background thread that reports back through MyHandler to close the progress
 * dialog. Cover reloads arrive through the same handler and find their view via coverPositions.
 */
package org.teldanix.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnorio.TorStat;
import com.jalnorio.WebServerManager;
import com.jalnorio.cupzx.R;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.teldanix.application.CrashApplication;
import org.teldanix.bean.CourseChild;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.ChildCourseDao;
import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.play.NetUtil;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.utils.AsyncBitmapLoader;
import org.teldanix.utils.Course;
import org.teldanix.utils.PromptManager;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtToast;

public class DownloadManageAdapterGrid extends BaseAdapter{
	
	protected static final String TAG = "DownloadManageAdapterGrid";
	private Context context;
	/**
	 * Row maps, each with a Course under "course" and "t" under "select" when the row's delete
	 * mark should show.
	 */
	private ArrayList mList;
	/**
	 * Parallel to mList: entry i is the ArrayList of child row maps for row i, read by getView and
	 * by the album play button.
	 */
	private ArrayList childList;
	/**
	 * Owner's handler; it receives what=8 with arg1 set to the row position when the delete mark
	 * is tapped in edit mode.
	 */
	Handler handler2;
    boolean isEdit;
	
	private SmartImageView iv_course;
	
	/**
	 * Maps each inflated cover view to the position it last showed; a recycled view is the same
	 * key, so it keeps a single entry for the row it currently displays.
	 */
	private final HashMap<SmartImageView, Integer> coverPositions = new HashMap<SmartImageView, Integer>();
	
	Handler handler=new MyHandler(this);
	
	/**
	 * Read once in the constructor from the "allowPush" preferences, defaulting to true, so later
	 * changes to that preference are not seen by this adapter.
	 */
	private boolean allow3G;
	
	/**
	 * Holds the adapter weakly so a queued message does not keep it alive; messages arriving after
	 * it is collected are dropped.
	 */
	private static class MyHandler extends Handler {
        private final WeakReference mActivity;
        MyHandler(DownloadManageAdapterGrid sb) {
        	mActivity = new WeakReference(sb);
        }
        
        @Override
		public void handleMessage(Message msg) {
        	DownloadManageAdapterGrid fa = (DownloadManageAdapterGrid)mActivity.get();
            if (fa == null) {
                return;
             }
			super.handleMessage(msg);
			// Any exception from the cases below is caught and ignored, so a failed cover or
			// dialog update leaves the UI as it was.
			try {
				switch (msg.what) {
				// 更新封面
				case 4105:
					// Cover message: the Bundle carries the row position and an optional
					// bitmapURL, and a blank URL takes the single-argument setCorver.
					Bundle data=msg.getData();
					int position=data.getInt("position");
					String bitmapURL=data.getString("bitmapURL");
					if(StringUtils.isNotBlank(bitmapURL))
						fa.setCorver(position,bitmapURL);
					else
						fa.setCorver(position);
					break;
				// Sent by doPause once pauseAll reports every child stopped.
				case 22:
					PromptManager.closeProgressDialog();
					break;
				// Sent by pauseCourse with the child list in obj; the dialog closes only if
				// isCoursesPause now finds no child at activity 4 or 3.
				case 88:
					if (fa.isCoursesPause((ArrayList)msg.obj)) {
						PromptManager.closeProgressDialog();
					}
					break;

				default:
					break;
				}
			} catch (Exception e) {
			}
		}
    }
	
	public DownloadManageAdapterGrid(Context context,ArrayList list,ArrayList childList, Handler handler2) {
		super();
		this.context = context;
		this.mList = list;
		this.childList = childList;
		this.handler2 = handler2;
		allow3G=context.getSharedPreferences("allowPush", Context.MODE_PRIVATE).getBoolean("allow3G", true);
	}
	
	@Override
	public int getCount() {
		// The row count comes from mList alone; childList must have at least as many entries or
		// getView fails at that position.
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position,  View convertView, ViewGroup arg2) {
		View view;
		// Views are reused without a holder, so every child view is looked up again on each bind.
		if(convertView == null) {
			view = View.inflate(context, R.layout.item_course_download_grid, null);
		} else {
			view = convertView;
		}
		// Edit mode swaps the row background, hides the play button and lets the delete mark's
		// click through.
		if (isEdit) {
			view.setBackgroundResource(R.drawable.message_list_click);
		} else {
			view.setBackgroundColor(0xfff9f9f9);
		}
		
		
		// Stored in a field and overwritten on every getView; setCorver looks up the view bound
		// to its position.
		iv_course = (SmartImageView) view.findViewById(R.id.iv_course);
		coverPositions.put(iv_course, position);
		final ProgressBar pb_download = (ProgressBar) view.findViewById(R.id.pb_download);
		final ImageButton ib_play = (ImageButton) view.findViewById(R.id.ib_play);
		TextView tv_course_name = (TextView) view.findViewById(R.id.tv_course_name);
		final TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
		final TextView current=(TextView) view.findViewById(R.id.current);
		final TextView total=(TextView) view.findViewById(R.id.total);
		ImageView iv_del = (ImageView) view.findViewById(R.id.iv_del);
		
		// Each row map must hold a Course under "course"; a missing entry fails on course.torname
		// below.
		final Course course=(Course) ((LinkedHashMap) mList.get(position)).get("course");
		if("t".equals(((LinkedHashMap)mList.get(position)).get("select"))) {
			iv_del.setVisibility(View.VISIBLE);
		} else {
			iv_del.setVisibility(View.GONE);
		}
		// Read once and captured by the play-button listener, so a tap acts on the state as of the
		// last bind, not the current one.
		final TorStat torrentState = getTorrentState(course.torname);
		final ArrayList list=(ArrayList) childList.get(position);
		if (isEdit) {
			ib_play.setVisibility(View.GONE);
		} else {
			ib_play.setVisibility(View.VISIBLE);
		}
		
		// The listener is set on every bind but only acts in edit mode, so taps outside edit mode
		// do nothing.
		iv_del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isEdit) {
					Message msg = new Message();
					msg.what = 8;
					msg.arg1 = position;
					handler2.sendMessage(msg);
				}
			}
		});
		
		// Formats with one decimal, e.g. 2.5 or 0.0; used for every size and speed label in the
		// row.
		DecimalFormat df = new DecimalFormat("######0.0");
		if(StringUtils.isNotBlank(course.netPic)) {
			iv_course.setImageUrl(course.netPic);
		} else {
			iv_course.setImageResource(R.drawable.image_default_195_130);
		}
		// Filenames containing "_wats" mark album rows, whose button drives all children; other
		// rows toggle their single torrent.
		ib_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* 点击专辑列表的操作按钮 */
				if(course.filename.contains("_wats")){
					downMoreCourse(list, course);
					
				} else{
					downloadOnlyCourse(course, torrentState);
				}
			}
		});
		tv_course_name.setText(course.coursename);
		/*
		 * 专辑断点
		 */
		if (course.filename.contains("_wats")) {
			iv_course.setBackgroundResource(R.drawable.pic_03);
			// No state yet for the album itself: placeholders are shown and the controller is
			// asked to start it, so this bind has a side effect that repeats on each refresh until
			// state appears.
			if (torrentState == null) {
				ib_play.setImageResource(R.drawable.stop_06);
				current.setText("0MB");
				total.setText("正在解析");
				tv_status.setText("0KB");
				pb_download.setProgress(0);
				GloableParameters.myController.startDownloading(course, "",true);
			} else if(torrentState.percentDone>=1){
				// Once the album's own torrent is complete, progress is summed over its children:
				// sizes are totalled, done bytes are percentDone times size, speeds are added, and
				// j counts the children that have state.
				float speed=0;
				float sizeMb = 0;
				float doneMb = 0;
				TorStat temp;
				int j=0;
				ArrayList childs=(ArrayList) childList.get(position);
				for (int i = 0; i < childs.size(); i++) {
					temp=getTorrentState(((Course)((LinkedHashMap)childs.get(i)).get("course")).torname);
					// A child with no state yet resets the labels to placeholders and is left out
					// of the totals.
					if(temp == null){
						ib_play.setImageResource(R.drawable.stop_06);
						current.setText("0MB");
						total.setText("正在解析");
						pb_download.setProgress(0);
					} else{
						j++;
						sizeMb+= temp.sizeWhenDone;
						doneMb += temp.percentDone * temp.sizeWhenDone;
						speed += temp.speed;
					}
				}
				// Totals are shown only when every child has state; e.g. children of 600,000,000
				// and 900,000,000 bytes at 1.0 and 0.6 done give sizeMb 1500 and doneMb 1140, so
				// labels read 1.1GB and 1.5GB and progress is 76.
				if(j==childs.size()){
				sizeMb=sizeMb/1000000;
				doneMb=doneMb/1000000;
				String downloadsize;
				// doneMb at or above sizeMb counts as finished: the button and progress bar are
				// hidden and both labels show the total.
				if(doneMb>=sizeMb){
					if (sizeMb > 1000) {
						downloadsize = df.format(sizeMb / 1000) + "GB";
					} else {
						downloadsize = df.format(sizeMb) + "MB";
					}
						ib_play.setVisibility(View.GONE);
						current.setText(downloadsize);
						total.setText(downloadsize);
						tv_status.setText("0KB");
						pb_download.setProgress(100);
						pb_download.setVisibility(View.GONE);
				} else{
				String status;
				// Speeds above 1000 are divided by 1000 with an MB suffix, otherwise shown with
				// KB, e.g. 2500 becomes 2.5MB.
				if (speed > 1000) {
					status = df.format(speed / 1000.0) + "MB";
				} else {
					status = df.format(speed) + "KB";
				}
				String downloadSize;
				if (doneMb > 1000) {
					downloadSize = df.format(doneMb / 1000) + "GB";
				} else {
					downloadSize = df.format(doneMb) + "MB";
				}
				String totalSize;
				if (sizeMb > 1000) {
					totalSize = df.format(sizeMb / 1000) + "GB";
				} else {
					totalSize = df.format(sizeMb) + "MB";
				}
					ib_play.setImageResource(R.drawable.play_16);
					current.setText(downloadSize);
					total.setText(totalSize);
					tv_status.setText(status);
					// Progress is the truncated percentage, so 99.9 shows 99 and keeps the bar
					// visible.
					pb_download.setProgress((int) ((doneMb / sizeMb) * 100));
					if ((int) ((doneMb / sizeMb) * 100) >= 100) {
						pb_download.setVisibility(View.GONE);
					} else {
						pb_download.setVisibility(View.VISIBLE);
					}
				}
			}else {
					// With some children still lacking state, only a positive summed speed is
					// written over the status label.
					if(speed>0)
						tv_status.setText(speed>1000?(df.format(speed / 1000.0) + "MB"):(df.format(speed)+"KB"));
				}
			}
			/* 标记为下载中的专辑 */
			else if(course.downloading) {
				// course.downloading is kept in step with activity 4 here and in the branch below,
				// so the next bind takes the matching branch.
				if (torrentState.activity != 4) {
					course.downloading = false;
				}
				// State is non-null from here on because the null case was taken first; sizes in
				// these album branches always show MB, never GB.
				float sizeMb = torrentState.sizeWhenDone / 1000000;
				String status;
				if (torrentState.speed > 1000) {
					status = df.format(torrentState.speed / 1000.0) + "MB";
				} else {
					status = df.format(torrentState.speed) + "KB";
				}
				ib_play.setImageResource(R.drawable.play_16);
				current.setText(df.format((torrentState.percentDone * sizeMb)) + "MB");
				total.setText(df.format(sizeMb) + "MB");
				tv_status.setText(status);
				pb_download.setProgress((int) (torrentState.percentDone * 100));
				// A truncated percentage of 100 marks the row complete and hides the bar.
				if ((int) (torrentState.percentDone * 100) >= 100)
        		{
        			pb_download.setVisibility(View.GONE);
        			tv_status.setText("已完成");
        		} else {
        			pb_download.setVisibility(View.VISIBLE);
        		}
			}
			/* 未标记为下载中的专辑 */
			else {
				if (torrentState.activity == 4) {
					course.downloading = true;
				}
				float sizeMb = torrentState.sizeWhenDone / 1000000;
				ib_play.setImageResource(R.drawable.stop_06);
				current.setText(df.format((torrentState.percentDone * sizeMb)) + "MB");
				total.setText(df.format(sizeMb) + "MB");
				tv_status.setText("0KB");
				pb_download.setProgress((int) (torrentState.percentDone * 100));
				
				if ((int) (torrentState.percentDone * 100) >= 100)
        		{
        			tv_status.setText("已完成");
        			pb_download.setVisibility(View.GONE);
        		} else {
        			pb_download.setVisibility(View.VISIBLE);
        		}
			}
		} else { // 单个课程断点
			// Clears the album background that a recycled view may still carry from an album row.
			iv_course.setBackgroundResource(0);
			// A local course with no state skips this branch and is shown as complete below.
			if (torrentState == null && !course.local) { // 尚未获取到下载状态
				ib_play.setImageResource(R.drawable.stop_06);
				current.setText("0MB");
				total.setText("正在解析");
				tv_status.setText("0KB");
				pb_download.setProgress(0);
				GloableParameters.myController.startDownloading(course, "",true);
			} else if (course.local||torrentState.percentDone >= 1) {// 已下载完成
				float sizeMb;
				// Local courses take their size from the string course.sizeWhenDone, which
				// Float.parseFloat rejects with NumberFormatException if it is not numeric;
				// course.local is tested first, so a null state is never read.
				if(course.local) {
					sizeMb = Float.parseFloat(course.sizeWhenDone) / 1000000;
				} else {
					sizeMb = torrentState.sizeWhenDone / 1000000;
				}
				String totalSize;
				// e.g. 2,500,000,000 bytes gives sizeMb 2500, shown as 2.5GB, while 300,000,000
				// gives 300.0MB.
				if (sizeMb > 1000) {
					totalSize = df.format(sizeMb / 1000) + "GB";
				} else {
					totalSize = df.format(sizeMb) + "MB";
				}
				current.setText(totalSize);
				total.setText(totalSize);
				tv_status.setText("0KB");
				pb_download.setProgress(100);
				tv_status.setText("已完成");
				pb_download.setVisibility(View.GONE);
				ib_play.setVisibility(View.GONE);
			} else {
				// Reached only with non-null state that is incomplete; the branches below split on
				// activity 4, 3 or any other value.
				float sizeMb = torrentState.sizeWhenDone / 1000000;
				if (torrentState.activity == 4) { // 下载中
					// Without allow3G, an active torrent is stopped whenever the network type is
					// 2; the labels below still render from the state read before the stop.
					if(!(allow3G)){
						if(2 == SendData.getNNetType(context)){
							GloableParameters.myController.stopTorrent(course.torname);
						}
					}
					float doneMb = torrentState.percentDone * sizeMb;
					String downloadSize;
					if (doneMb > 1000) {
						downloadSize = df.format(doneMb / 1000) + "GB";
					} else {
						downloadSize = df.format(doneMb) + "MB";
					}
					String totalSize;
					if (sizeMb > 1000) {
						totalSize = df.format(sizeMb / 1000) + "GB";
					} else {
						totalSize = df.format(sizeMb) + "MB";
					}
					String percent = df.format(torrentState.percentDone*100) + "%";
					String speed = torrentState.speed > 1000 ? df.format(torrentState.speed / 1000.0) + "MB" : df.format(torrentState.speed) + "KB";
					current.setText(downloadSize);
					total.setText(totalSize);
					tv_status.setText(speed);
					pb_download.setProgress((int) (torrentState.percentDone * 100));
					if ((int) (torrentState.percentDone * 100) >= 100) {
						pb_download.setVisibility(View.GONE);
						tv_status.setText("已完成");
					} else {
						pb_download.setVisibility(View.VISIBLE);
					}
					ib_play.setImageResource(R.drawable.play_16);
				} else if (torrentState.activity == 3) { // 排队中
					if(!allow3G){
						if(2 == SendData.getNNetType(context)){
							GloableParameters.myController.stopTorrent(course.torname);
						}
					}
					ib_play.setImageResource(R.drawable.stop_06);
					current.setText("0MB");
					total.setText("正在排队");
					tv_status.setText("0KB");
					pb_download.setProgress(0);
				} else {
					// Any other activity gets the paused display, with the stop icon and zero
					// speed but real size and progress.
					float doneMb = torrentState.percentDone * sizeMb;
					String downloadSize;
					if (doneMb > 1000) {
						downloadSize = df.format(doneMb / 1000) + "GB";
					} else {
						downloadSize = df.format(doneMb) + "MB";
					}
					String totalSize;
					if (sizeMb > 1000) {
						totalSize = df.format(sizeMb / 1000) + "GB";
					} else {
						totalSize = df.format(sizeMb) + "MB";
					}
					String percent = df.format(torrentState.percentDone*100) + "%";
					ib_play.setImageResource(R.drawable.stop_06);
					current.setText(downloadSize);
					total.setText(totalSize);
					tv_status.setText("0KB");
					pb_download.setProgress((int) (torrentState.percentDone * 100));
					if ((int) (torrentState.percentDone * 100) >= 100) {
						pb_download.setVisibility(View.GONE);
						tv_status.setText("已完成");
					} else {
						pb_download.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		// Album rows finally overwrite the button icon from the children's state, replacing any
		// icon set in the album branches above.
		if(course.filename.contains("_wats")){
			if(isCoursesPause(list)){
				ib_play.setImageResource(R.drawable.stop_06);
			} else{
				ib_play.setImageResource(R.drawable.play_16);
			}
		}
		return view;
	}

	/**
	 * 
	 * 获得教程的详细信息及下载状态
	 * 
	 * @param toname
	 * @return
	 */
	private TorStat getTorrentState(String toname) {
		// Callers here treat a null result as no state yet for that torrent name.
		return GloableParameters.myController.getTorrentState(toname);
	}

	/**
	 * 已登录时在图片地址后附加登录信息
	 */
	private String getImgUrl(String url) {
		// e.g. url "a.jpg" with login id 7 becomes "a.jpg?showImg=1&loginId=7"; without a login
		// the url is returned unchanged.
		return GloableParameters.login != null ? url + "?showImg=1&loginId=" + GloableParameters.login.id : url;
	}

	/**
	 * 判断所有专辑的子课件是否都未在下载
	 */
	private boolean isAllPause() {
		// Scans every album's children: one incomplete child at activity 4 or 3 makes the result
		// false, and an empty childList gives true.
		for (int i = 0; i < childList.size(); i++) {
			ArrayList list = (ArrayList) childList.get(i);
			for (int j = 0; j < list.size(); j++) {
				Course course = (Course) ((LinkedHashMap) list.get(j)).get("course");
				TorStat torrentState = getTorrentState(course.torname);
				if (torrentState != null && torrentState.percentDone < 1
						&& (torrentState.activity == 4 || torrentState.activity == 3)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 更新数据源
	 */
	public void update(boolean isEdit) {
		// Only the flag changes; notifyDataSetChanged makes every visible row rebind with the new
		// mode.
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}
	
	/**
	 * With no state the course is started fresh, at activity 4 or 3 it is paused, and if
	 * incomplete in any other state it is resumed; a complete course is left alone.
	 */
	final void downloadOnlyCourse( final Course course, TorStat torrentState) {
		if (torrentState == null) {
			// The network check applies only to starting or resuming, never to pausing.
			if(!(allow3G)){
				if(2 == SendData.getNNetType(context)){
					WtToast.show(context, "非wifi网络不允许下载，可在设置中开启");
					return;
				}
			}
			GloableParameters.myController.startDownloading(course, "",true);
		} else if (torrentState.activity == 4 || torrentState.activity == 3) {
			GloableParameters.myController.pauseDownloading(course);
		} else if (torrentState.percentDone < 1) {
			if(!(allow3G)){
				if(2 == SendData.getNNetType(context)){
					WtToast.show(context, "非wifi网络不允许下载，可在设置中开启");
					return;
				}
			}
			// After resuming, a background thread requests the course's index.htm from the local
			// web server on the nginx port; the response is not used here.
			GloableParameters.myController.startDownloading(course, course.filename,false);
			new Thread() {
				@Override
				public void run() {
					String xmlUrl = "http://127.0.0.1:"
							+ WebServerManager.getNginxPort()
							+ "/WHATYP2PDATA/wats/"
							+ course.filename + "/index.htm";
					NetUtil.getHtml_data(xmlUrl);
				}
			}.start();
		}
	}
	
	/**
	 * 专辑下载的操作按钮
	 * 
	 * @param list
	 *            专辑的子课件
	 * @param course
	 *            专辑课件
	 */
	final void downMoreCourse( ArrayList list, Course course) {
		// If no child is running, children are started; otherwise all are paused through doPause
		// behind a progress dialog that MyHandler closes.
		if (isCoursesPause(list)) {
			// This check reads CrashApplication.allow3G, not the allow3G field used elsewhere in
			// this adapter.
			if(!(CrashApplication.allow3G)){
				if(2 == SendData.getNNetType(context)){
					WtToast.show(context, "非wifi网络不允许下载,可在设置中开启!");
					return;
				}
			}
			// Children to start come from ChildCourseDao by the album's onlineid, not from the
			// list argument, and children without state are skipped.
			List<CourseChild> mygetChildren = new ChildCourseDao(context,
					GlobalUserInfo.USERID).getSelectChildren(course.onlineid,1);
			for(CourseChild child:mygetChildren){
				TorStat torrentState = getTorrentState(child.courseChapterTorname);
				if (torrentState != null) {
					if (torrentState.percentDone < 1
							&& torrentState.activity != 4) {
						GloableParameters.myController
								.startTorrent(child.courseChapterTorname);
					}
				}
			}
		
		} else {
			PromptManager.showProgressDialog(context);
			doPause(list);
		}
	}

	/**
	 * 判断子课件是否都未在下载
	 * 
	 * @param list
	 * @return
	 */
	final boolean isCoursesPause(ArrayList list) {
		// Returns true unless some child with state is incomplete and at activity 4 or 3; children
		// without state and an empty list count as paused.
		boolean isPause=true;
		for (int i = 0; i < list.size(); i++) {
			Course course=(Course) ((LinkedHashMap) list.get(i)).get("course");
			TorStat torrentState = getTorrentState(course.torname);
			if (torrentState != null) {
				if (torrentState.percentDone < 1) {
					if (torrentState.activity == 4 || torrentState.activity == 3) {
						isPause = false;
						break;
					}
				}
			}
		}
		return isPause;
	}
	/**
	 * 点击暂停时相关课程的处理
	 * 
	 * @param list
	 */
	private void pauseCourse(ArrayList list) {
		// Pauses each incomplete child at activity 4 or 3, then posts what=88 so MyHandler can
		// close the dialog if nothing is still running.
		for (int i = 0; i < list.size(); i++) {
			Course element=(Course) ((LinkedHashMap) list.get(i)).get("course");
			TorStat torrentState = getTorrentState(element.torname);
			if (torrentState != null) {
				if (torrentState.percentDone < 1) {
					if (torrentState.activity == 4 || torrentState.activity == 3)
						GloableParameters.myController
								.pauseDownloading(element);
				}
			}
		}
		Message msg = Message.obtain();
		msg.what = 88;
		msg.obj = list;
		handler.sendMessage(msg);
	}

	private void doPause(final ArrayList list) {
		// Polls pauseAll every 500 ms on a background thread with no limit on attempts; only when
		// a pass finds every child at activity 0 does message 22 close the dialog.
		new Thread() {
			public void run() {
				while (!pauseAll(list)) {
					try {
						Thread.sleep(500);
					} catch (Exception e) {
					}
				}
				handler.sendEmptyMessage(22);
			}
		}.start();

	}

	/**
	 * 停止所有子课件，全部已停止时返回true
	 * 
	 * @param list
	 */
	final boolean pauseAll(ArrayList list) {
		// Each pass calls stopTorrent for every child whose activity is not 0 and then returns
		// false; children without state do not hold it back, so an empty list returns true at
		// once.
		boolean isSuccess = true;
		for (int i = 0; i < list.size(); i++) {
			Course element=(Course) ((LinkedHashMap) list.get(i)).get("course");
			TorStat torrentState = getTorrentState(element.torname);
			if (torrentState != null) {
				if (torrentState.activity != 0) {
							isSuccess = false;
							GloableParameters.myController.stopTorrent(element.torname);
				}
			}
		}
		return isSuccess;
	}

	private SmartImageView findCover(int position) {
		// Linear scan over all bound covers; it returns null when no current view shows the
		// position, e.g. when the row scrolled away before the image arrived.
		for (Map.Entry<SmartImageView, Integer> e : coverPositions.entrySet()) {
			if (e.getValue() == position) return e.getKey();
		}
		return null;
	}

	final void setCorver(int position) {
		SmartImageView iv_course = findCover(position);
		if (iv_course == null) return;
		Course course=(Course) ((LinkedHashMap) mList.get(position)).get("course");
		// Tries the local file at course.pic first; if decoding fails, the default image shows
		// and, when both pic and url are non-empty, AsyncBitmapLoader is started with this
		// adapter's handler and the position, passing course.url and course.netPic.
		Bitmap bitmap=BitmapFactory.decodeFile(course.pic);
		if(bitmap!=null){
			iv_course.setImageBitmap(bitmap);
		}else{
			iv_course.setImageResource(R.drawable.image_default_195_130);
			if((course.pic!=null&&course.pic.length()>0) && course.url != null&&!course.url.isEmpty()){
				new AsyncBitmapLoader(handler, position,true).loadBitmap(course.url,
						course.netPic);
			}
		}
	}
	
	final void setCorver(int position,String bitmapUrl) {
		// Same lookup and decode as setCorver(int), reached when MyHandler's message carries a
		// non-blank bitmapURL.
		SmartImageView iv_course = findCover(position);
		if (iv_course == null) return;
		Course course=(Course) ((LinkedHashMap) mList.get(position)).get("course");
		Bitmap bitmap=BitmapFactory.decodeFile(course.pic);
		if(bitmap!=null){
			iv_course.setImageBitmap(bitmap);
		}else{
			iv_course.setImageResource(R.drawable.image_default_195_130);
			if((course.pic!=null&&course.pic.length()>0) && course.url != null&&!course.url.isEmpty()){
				new AsyncBitmapLoader(handler, position,true).loadBitmap(course.url,
						course.netPic);
			}
		}
	}
}
