/*
 * Shows a list of downloadable courses, each with a download or pause control, a progress bar and
 * size and speed text, and starts, pauses or resumes the downloads through
 * GloableParameters.myController. Each row of mList is a map whose "course" key holds a Course,
 * and the child list at the same index holds that course's episode maps when the filename contains
 * "_wats". getView reads each torrent's TorStat to draw the row, and may start or stop torrents
 * while drawing. Bulk pausing runs on a worker thread, and it and image loading report back
 * through MyHandler on the UI thread. update toggles edit mode and redraws.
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
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.TorStat;
import com.jalnorio.WebServerManager;
import com.jalnorio.cupzx.R;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.teldanix.application.CrashApplication;
import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.play.NetUtil;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.view.VerticalProgressbar;
import org.teldanix.utils.AsyncBitmapLoader;
import org.teldanix.utils.Course;
import org.teldanix.utils.PromptManager;
import org.teldanix.utils.SendData;

public class DownloadManageAdapter extends BaseAdapter
{
    protected static final String TAG = "DownloadManageAdapter";
    /**
     * Row data: each element is a LinkedHashMap whose "course" key holds the Course drawn at that
     * position.
     */
    private ArrayList mList;
    /**
     * Parallel to mList: index i holds the episode list for row i. getView reads it for every row,
     * so it must be at least as long as mList.
     */
    private ArrayList childList;
    private Context context;
    private boolean isEdit;
    /**
     * Reassigned to the current row's image view on every getView call, so setCorver draws into
     * whichever row was bound last.
     */
    private SmartImageView iv_course;
    /**
     * Message codes: 22 closes the progress dialog, 0x1009 carries a loaded cover for a position,
     * and 88 closes the dialog once the posted list is fully paused.
     */
    Handler handler = new MyHandler(this);
    public DownloadManageAdapter(Context context, ArrayList listData, ArrayList listChildData)
    {
    	this.context = context;
    	mList = listData;
    	childList = listChildData;
    	// Read once here from the "allowPush" preferences, defaulting to true, so a later change
    	// only takes effect in a new adapter.
    	allow3G = context.getSharedPreferences("allowPush", 0).getBoolean("allow3G", true);
    }
    private boolean allow3G;
    /**
     * Pauses every unfinished episode whose activity is 4 or 3, skipping those with no state, then
     * posts 88 so the handler can close the dialog once isCoursesPause confirms the list is
     * paused.
     */
    final void pauseCourse(ArrayList list)
    { 
    	int n;
    	Course course;
    	TorStat state;
    	
    	n = list.size();
    	for(int i=0; i<n; i++){
    		course = (Course)((LinkedHashMap)list.get(i)).get("course");
    		state = getTorrentState(course.torname);
    		if(state == null || state.percentDone >= 1.0F)
    			continue;
    		if(state.activity == 4 || state.activity == 3){
    			GloableParameters.myController.pauseDownloading(course);
    		}
    	}
    	Message msg = Message.obtain();
    	msg.what = 88;
    	msg.obj = list;
    	handler.sendMessage(msg);
    }
    private Timer ptimer = new Timer();
    private TimerTask ptask;
    private int index = 0;
    /**
     * Toggles a whole episode group. If nothing is active it starts the unfinished episodes;
     * otherwise it pauses them all in the background behind a progress dialog.
     */
    final void downMoreCourse(ArrayList list, Course course)
    {
    	if(isCoursesPause(list)){
    		// Checks the application-wide CrashApplication.allow3G rather than this adapter's
    		// allow3G field. Network type 2 is the case the toast labels as 3G.
    		if(!CrashApplication.allow3G && 2 == SendData.getNNetType(context))
    			Toast.makeText(context, "3G网络不允许下载,可在设置中开启!", Toast.LENGTH_SHORT).show();
    		else{
	    		int len = list.size();
	    		for(int i=0; i<len; i++){
	    			Course child = (Course)((LinkedHashMap)list.get(i)).get("course");
	    			TorStat state = GloableParameters.myController.getTorrentState(child.torname);
					if(state == null || state.percentDone >= 1.0F)
						continue;
					// Episodes already at activity 4 are left alone so they are not started twice;
					// finished or unknown ones were skipped above.
					if(state.activity != 4)
						GloableParameters.myController.startDownloading(child, child.filename, false);
	    		}
    		}
    	}
    	else{
    		// The dialog shown here is closed by message 22 once doPause's worker thread finishes.
    		PromptManager.showProgressDialog(context);
    		doPause(list);
    	}
    }
    /**
     * Repeats pauseAll every 500 ms off the UI thread until one pass issues no pause. The loop has
     * no limit, so it ends only when every episode reports a null state or activity 0.
     */
    private void doPause(final ArrayList list)
    {
    	new Thread(){
    		public void run(){
    			boolean flag = false;
    			while(true){
    				flag = pauseAll(list);
    				if(flag == false){
    					try{
    						Thread.sleep(500);
    					}catch(Exception e){}
    				}
    				else
    					break;
    			}
    			// Posted through the handler because the progress dialog must be closed on the UI
    			// thread.
    			handler.sendEmptyMessage(22);
    		}
    	}.start();
    }
    /**
     * Timer task that runs pauseCourse for a fixed episode list on the timer's thread; pauseCourse
     * itself only talks to the UI through a handler message.
     */
    class MyTimerTask extends TimerTask
    {
    	private ArrayList childs;
    	
    	public MyTimerTask(ArrayList childs)
    	{
    		this.childs = childs;
    	}
		@Override
		public void run() {
			pauseCourse(childs);
		}
    	
    }
    /**
     * Static and holding the adapter through a WeakReference, so queued messages do not keep the
     * adapter alive. Messages that arrive after it is collected are dropped, and any exception in
     * handling is swallowed.
     */
    static class MyHandler extends Handler
    {
    	private final WeakReference mActivity;
    	MyHandler(DownloadManageAdapter activity){mActivity = new WeakReference(activity);}
    	public void handleMessage(Message msg)
    	{
    		DownloadManageAdapter out = (DownloadManageAdapter)mActivity.get();
			if(out == null)
				return;
			super.handleMessage(msg);
			try{
				switch(msg.what){
					case 22:
						PromptManager.closeProgressDialog();
						break;
					// Posted by AsyncBitmapLoader, which was given the row position when setCorver
					// created it.
					case 0x1009:
						Bundle bl = msg.getData();
						int position = bl.getInt("position");	
						String netPic = bl.getString("bitmapURL");
						// When StringUtils.isNotBlank accepts the URL, the two-argument setCorver is used, otherwise
						// the position-only one.
						if(StringUtils.isNotBlank(netPic))
							out.setCorver(position, netPic);
						else{
							out.setCorver(position);
						}
						break;
					// Closes the dialog only if the list is now fully paused; otherwise it stays
					// open until message 22 closes it.
					case 88:
						if(out.isCoursesPause((ArrayList)msg.obj))
							PromptManager.closeProgressDialog();
						break;
				}
			}catch(Exception e){}
    	}
    }
    /**
     * Uses the local cover file in course.pic when it decodes. Otherwise it shows the default
     * image and, if both pic and url are non-empty, loads course.netPic asynchronously, which
     * later posts 0x1009.
     */
    final void setCorver(int position)
    {
    	Course course;
    	Bitmap newThumbnail;
    	course = (Course)((LinkedHashMap)mList.get(position)).get("course");
    	newThumbnail = BitmapFactory.decodeFile(course.pic);
    	if(newThumbnail != null){
    		iv_course.setImageBitmap(newThumbnail);
    	}
    	else{
    		iv_course.setImageResource(R.drawable.image_default_195_130);
    		if(course.pic != null && course.pic.length() > 0 && course.url != null && !course.url.isEmpty()){
    			AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(handler, position, true);
    			asyncBitmapLoader.loadBitmap(course.url, course.netPic);    			
    		}
    	}
    }
	/**
	 * Same test as isCoursesPause, but across every episode list in childList: false as soon as
	 * any unfinished episode has activity 4 or 3.
	 */
	private boolean isAllPause()
	{
		int n = childList.size();
		for(int i=0; i<n; i++){
			ArrayList list = (ArrayList)childList.get(i);
			int len = list.size();
			for(int j=0; j<len; j++){
				Course course = (Course)((LinkedHashMap)list.get(j)).get("course");
				TorStat state = GloableParameters.myController.getTorrentState(course.torname);
				if(state == null || state.percentDone >= 1.0F)
					continue;
				if(state.activity == 4 || state.activity == 3)
					return false;
			}
		}
		return true;
	}
	/**
	 * True when no unfinished episode has activity 4 or 3. Episodes with no state or percentDone
	 * of at least 1.0 are ignored, so an empty list or a fully finished one also counts as paused.
	 */
	final boolean isCoursesPause(ArrayList list)
	{
		boolean flag = true;
		int n = list.size();
		Course course;
		TorStat state;
		for(int i=0; i<n; i++){
			course = (Course)((LinkedHashMap)list.get(i)).get("course");
			state = GloableParameters.myController.getTorrentState(course.torname);
			if(state == null || state.percentDone >= 1.0F)
				continue;
			if(state.activity == 4 || state.activity == 3){
				flag = false;
				break;
			}			
		}
		return flag;
	}
	/**
	 * One pause pass. It returns false if it asked any episode to pause, meaning another pass is
	 * needed, and true only when every state is null or at activity 0.
	 */
	final boolean pauseAll(ArrayList list)
	{
		boolean result = true;
		int n = list.size();
		Course course;
		TorStat state;
		for(int i=0; i<n; i++){
			course = (Course)((LinkedHashMap)list.get(i)).get("course");
			state = GloableParameters.myController.getTorrentState(course.torname);
			// Unlike isCoursesPause, finished episodes are not skipped: anything with a non-zero
			// activity is paused again.
			if(state == null || state.activity == 0)
				continue;
			GloableParameters.myController.pauseDownloading(course);
			result = false;
		}
		return result;
	}
	/**
	 * Behaves the same as setCorver(int). The netPic argument is not read; the loader gets
	 * course.netPic.
	 */
	final void setCorver(int position, String netPic)
	{
		Course course;
		Bitmap newThumbnail;
		course = (Course)((LinkedHashMap)mList.get(position)).get("course");
		newThumbnail = BitmapFactory.decodeFile(course.pic);//如果已有封面则取现有封面
		if(newThumbnail != null){
			iv_course.setImageBitmap(newThumbnail);
		}
		else{ //如果未下载封面则从本地取默认或从网络加载封面
			iv_course.setImageResource(R.drawable.image_default_195_130);
			if(course.pic != null && course.pic.length() > 0 && course.url != null && !course.url.isEmpty()){
				AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader(handler, position, true);
				asyncBitmapLoader.loadBitmap(course.url, course.netPic);    			
			}
		}
	}
	private String getImgUrl(String url)
	{
		if(GloableParameters.login != null)
			url += "?showImg=1&loginId=" + GloableParameters.login.id;
		return url;
	}
	/**
	 * Single-episode toggle. With no record it starts a fresh download with an empty filename and
	 * true. At activity 4 or 3 it pauses. Unfinished and otherwise idle, it resumes with
	 * course.filename and false. A finished download falls through and nothing happens. Both start
	 * paths refuse on network type 2 when allow3G is false.
	 */
	final void downloadOnlyCourse(final Course course, TorStat state)
	{
		if(state == null){ //没有下载记录
			if(!allow3G && 2 == SendData.getNNetType(context))
				Toast.makeText(context, "3G网络不允许下载，可在设置中开启", Toast.LENGTH_SHORT).show();
			else
				GloableParameters.myController.startDownloading(course, "", true);
		 }
		 else if(state.activity == 4 || state.activity == 3)
			 GloableParameters.myController.pauseDownloading(course);
		 else if(state.percentDone < 1.0F){
			if(!allow3G && 2 == SendData.getNNetType(context))
				Toast.makeText(context, "3G网络不允许下载，可在设置中开启", Toast.LENGTH_SHORT).show();
			else{
				GloableParameters.myController.startDownloading(course, course.filename, false);	//断点续传
				new Thread(){
				 public void run(){
					 // Runs on its own thread to keep the network call off the UI thread. The
					 // request goes to the local web server port from WebServerManager, for this
					 // course's index.htm, and the result is not used.
					 NetUtil.getHtml_data("http://127.0.0.1:"+WebServerManager.getNginxPort()+"/WHATYP2PDATA/wats/"+course.filename+"/index.htm");
				 }
				}.start();
			}
		 }
	}
	 private TorStat getTorrentState(String fileName)
	 {		 
		 return GloableParameters.myController.getTorrentState(fileName);
	 }
	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public Object getItem(int position) {

		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{		
		// Reuses the recycled row view when Android supplies one, so every field below must be set
		// on each path to avoid showing stale values from another course.
		if (convertView == null) 
            convertView = View.inflate(context, R.layout.item_course_download, null);
		if(isEdit){
			convertView.setBackgroundResource(R.drawable.message_list_click);
		}
		else{
			convertView.setBackgroundColor(0xfff9f9f9);
		}
		this.iv_course = (SmartImageView)convertView.findViewById(R.id.iv_course);
		VerticalProgressbar pg_download = (VerticalProgressbar)convertView.findViewById(R.id.pb_download);
		final ImageButton ib_play = (ImageButton)convertView.findViewById(R.id.ib_play);
		CheckBox cb_download = (CheckBox)convertView.findViewById(R.id.cb_download);
		TextView tv_name = (TextView)convertView.findViewById(R.id.tv_course_name);
		TextView tv_status = (TextView)convertView.findViewById(R.id.tv_status);

		ImageButton ib_more = (ImageButton)convertView.findViewById(R.id.ib_more);		
		TextView current = (TextView)convertView.findViewById(R.id.current);
		TextView total = (TextView)convertView.findViewById(R.id.total);
		
		final Course course = (Course)((LinkedHashMap)mList.get(position)).get("course");
		final TorStat state = getTorrentState(course.torname);
		final ArrayList list = (ArrayList)childList.get(position);
		// The checkbox only mirrors course.isCheck in edit mode; taps do not toggle it.
		cb_download.setClickable(false);
		if(isEdit){//当前课程列表为编辑模式
			cb_download.setVisibility(View.VISIBLE);
			ib_play.setVisibility(View.GONE);
			ib_more.setVisibility(View.GONE);
		    cb_download.setChecked(course.isCheck);
		}
		else{//非编辑模式
			cb_download.setVisibility(View.GONE);
			ib_play.setVisibility(View.VISIBLE);
			ib_more.setVisibility(View.VISIBLE);
		}
		DecimalFormat df = new DecimalFormat("######0.0");
		if(StringUtils.isNotBlank(course.netPic)){ //显示封面
			iv_course.setImageUrl(course.netPic);
		}
		else{ //没有封面地址则显示默认
			iv_course.setImageResource(R.drawable.image_default_195_130);
		}

		ib_play.setOnClickListener(new View.OnClickListener(){ //下载与暂停按钮
			@Override
			public void onClick(View v) {
				// A filename containing "_wats" marks an episode group, which is toggled through
				// its child list; anything else is a single download.
				if(!course.filename.contains("_wats")){ //单集下载
					downloadOnlyCourse(course, state);    		
				}
				else{
					downMoreCourse(list, course); 
				}
			}
		});
		
		tv_name.setText(course.coursename); 
		// Single-download rows take one of three paths: no record, finished (local or percentDone
		// at least 1.0), or in progress.
		if(!course.filename.contains("_wats")){
			ib_more.setVisibility(View.GONE);
			if(state == null && !course.local){ //没有下载记录
				 ib_play.setImageResource(R.drawable.continuedownload_50_50);
				 current.setText("0MB");
				 total.setText("正在解析");
				 tv_status.setText("0KB");
				 pg_download.setProgress(0);
				 // getView starts a download for any row without a record unless 3G downloads are
				 // blocked, so simply displaying the list begins downloads.
				 if(allow3G || 2 != SendData.getNNetType(context))
					 GloableParameters.myController.startDownloading(course, "", true);
			 }
			 else if(course.local || state.percentDone >= 1.0F){//已下载
				 float fileSize;
				 if(course.local){
					 // Local courses keep their size as a byte string. For example "350000000"
					 // becomes 350.0, shown as "350.0MB".
					 fileSize = Float.parseFloat(course.sizeWhenDone)/1000000F;
				 }
				 else
					 fileSize = state.sizeWhenDone/1000000L;
				 // Sizes above 1000 MB switch to GB by dividing by 1000, so 2500 MB is shown as
				 // "2.5GB". The "######0.0" format keeps one decimal place.
				 String status = fileSize > 1000 ? df.format(fileSize/1000F)+"GB" :
			 			df.format(fileSize)+"MB"; 
				 current.setText(status); 
				 total.setText(status);
				 tv_status.setText("0KB");
				 pg_download.setProgress(100);
				 tv_status.setText("已完成");
				 pg_download.setVisibility(View.GONE);
				 ib_play.setVisibility(View.GONE);
			 }
			 else{//未下载完成
				 float fileSize = state.sizeWhenDone/1000000L; //总大小
				 if(state.activity == 4){ //正在下载
					 // While the list is drawn, a running torrent on network type 2 with 3G
					 // disallowed is stopped. The row is still drawn from the TorStat read before
					 // the stop.
					 if(!allow3G && 2 == SendData.getNNetType(context)) //3G网络且不允许3G下载
							GloableParameters.myController.stopTorrent(course.torname);
					 // Bytes done are estimated as fraction times total. For example 0.456 of 200
					 // MB gives "91.2MB", and the progress bar gets (int)45.6 = 45.
					 float currentSize = (float)state.percentDone*fileSize;
					 String cs = currentSize > 1000 ? df.format(currentSize/1000F)+"GB" :
				 			df.format(currentSize)+"MB"; 
					 String ts = fileSize > 1000 ? df.format(fileSize/1000F)+"GB" :
				 			df.format(fileSize)+"MB";
					 String percent = df.format(state.percentDone*100F)+"%";
					 // Speed values above 1000 are divided by 1000 and labelled MB; otherwise they
					 // are labelled KB. For example 1500 becomes "1.5MB".
					 String speed = state.speed > 1000D ? df.format(state.speed/1000D)+"MB" :
					 	 df.format(state.speed)+"KB";
					 current.setText(cs); 
					 total.setText(ts);
					 tv_status.setText(speed);
					 pg_download.setProgress((int)(state.percentDone*100F));
					 if((int)(state.percentDone*100F) >= 100){
						 pg_download.setVisibility(View.GONE);
						 tv_status.setText("已完成");
					 }
					 else
						 pg_download.setVisibility(View.VISIBLE);
					 ib_play.setImageResource(R.drawable.pausedownload_50_50);
				 }
				 else if(state.activity == 3){ //排队等待中
					 // Queued rows show no sizes or speed, only the queued label, and get the same
					 // 3G stop as running ones.
					 if(!allow3G && 2 == SendData.getNNetType(context)) //3G网络且不允许3G下载
							GloableParameters.myController.stopTorrent(course.torname);
					 
					 ib_play.setImageResource(R.drawable.continuedownload_50_50);
					 current.setText("0MB"); 
					 total.setText("正在排队");
					 tv_status.setText("0KB");
					 pg_download.setProgress(0);
				 }
				 else{
					 float currentSize = (float)state.percentDone*fileSize;
					 String cs = currentSize > 1000 ? df.format(currentSize/1000F)+"GB" :
				 			df.format(currentSize)+"MB"; 
					 String ts = fileSize > 1000 ? df.format(fileSize/1000F)+"GB" :
				 			df.format(fileSize)+"MB";
					 String percent = df.format(state.percentDone*100F)+"%";
					 ib_play.setImageResource(R.drawable.continuedownload_50_50);
					 current.setText(cs); 
					 total.setText(ts);
					 tv_status.setText("0KB");
					 pg_download.setProgress((int)(state.percentDone*100F));
					 if((int)(state.percentDone*100F) >= 100){
						 pg_download.setVisibility(View.GONE);
						 tv_status.setText("已完成");
					 }
					 else
						 pg_download.setVisibility(View.VISIBLE);
				 }
			 }
		}
		else{	//多集下载
			// Group rows choose by the parent course's own state. The play icon set in these
			// branches is overwritten at the end from the children's state.
			ib_more.setVisibility(View.VISIBLE);
			if(state == null){ //没有下载记录
				 ib_play.setImageResource(R.drawable.continuedownload_50_50);
				 current.setText("0MB");
				 total.setText("正在解析");
				 tv_status.setText("0KB");
				 pg_download.setProgress(0);
				 if(allow3G || 2 != SendData.getNNetType(context))
					 GloableParameters.myController.startDownloading(course, "", true);
			 }
			 else if(state.percentDone >= 1.0F){
				 // When the parent reports done, the totals are rebuilt from the children. For
				 // example, 100 MB complete plus 300 MB at 50% gives 250 of 400 MB, and the
				 // progress bar shows 62.
				 Course s;
				 ArrayList list1 = (ArrayList)childList.get(position);
				 int len = list1.size();
				 float fileSize = 0F, currentSize = 0F;
				 float speed = 0F;
				 int count = 0;
				 for(int i=0; i<len; i++){
					 s = (Course)((LinkedHashMap)list1.get(i)).get("course");
					 TorStat ts = getTorrentState(s.torname);
					 // A child without a record makes the row show the parsing text and keeps
					 // count below len, so only the speed is updated below.
					 if(ts == null){
						 ib_play.setImageResource(R.drawable.continuedownload_50_50);
						 current.setText("0MB");
						 total.setText("正在解析");
						 pg_download.setProgress(0);
					 }
					 else{
						 count++;
						 fileSize += (float)ts.sizeWhenDone;
						 currentSize += ts.percentDone*ts.sizeWhenDone;			 
						 speed += ts.speed;
					 }
				 }
				 if(count == len){ //所有子课程均有下载记录
					 float f_fs = fileSize/1000000F;
					 float f_cs = currentSize/1000000F;
					 // Shown as complete only when the summed bytes done reach the summed total;
					 // the play button is then hidden.
					 if(f_cs >= f_fs){
						 String status = f_fs > 1000 ? df.format(f_fs/1000F)+"GB" :
					 		df.format(f_fs)+"MB"; 
						 ib_play.setVisibility(View.GONE);
						 current.setText(status); 
						 total.setText(status);
						 tv_status.setText("0KB");
						 pg_download.setProgress(100);
						 pg_download.setVisibility(View.GONE);
					 }
					 else{
						 String s_speed = speed > 1000D ? df.format(speed/1000D)+"MB" :
								 df.format(speed)+"KB";
						 String cs = f_cs > 1000 ? df.format(f_cs/1000F)+"GB" :
					 			df.format(f_cs)+"MB"; 
						 String ts = f_fs > 1000 ? df.format(f_fs/1000F)+"GB" :
					 			df.format(f_fs)+"MB";
						 ib_play.setImageResource(R.drawable.pausedownload_50_50);
						 current.setText(cs); 
						 total.setText(ts);
						 tv_status.setText(s_speed);
						 pg_download.setProgress((int)(f_cs/f_fs*100F));
						 if((int)(f_cs/f_fs*100F) >= 100)
							 pg_download.setVisibility(View.GONE);
						 else
							 pg_download.setVisibility(View.VISIBLE);
					 }
				 }
				 else{
					 if(speed > 0){
						 String s_speed = speed > 1000D ? df.format(speed/1000D)+"MB" :
								 df.format(speed)+"KB";
						 tv_status.setText(s_speed);
					 }
				 }
			 }
			 else{
				 // course.downloading is a per-course flag kept across redraws. It is cleared here
				 // once the torrent leaves activity 4, but this redraw still shows the running
				 // layout.
				 if(course.downloading){
					 if(state.activity != 4)
						 course.downloading = false;
					 float fs = state.sizeWhenDone/1000000L;
					 String s_speed = state.speed > 1000D ? df.format(state.speed/1000D)+"MB" :
						 df.format(state.speed)+"KB";
					 ib_play.setImageResource(R.drawable.pausedownload_50_50);
					 current.setText(df.format(state.percentDone*fs)+"MB"); 
					 total.setText(df.format(fs)+"MB");
					 tv_status.setText(s_speed);
					 pg_download.setProgress((int)(state.percentDone*100F));
					 if((int)(state.percentDone*100F) >= 100){
						 pg_download.setVisibility(View.GONE);
						 tv_status.setText("已完成");
					 }
					 else
						 pg_download.setVisibility(View.VISIBLE);
				 }
				 else{
					 // Set once activity 4 is seen, so the next redraw takes the running layout
					 // above.
					 if(state.activity == 4)
						 course.downloading = true;
					 float fs = state.sizeWhenDone/1000000L;
					 ib_play.setImageResource(R.drawable.continuedownload_50_50);
					 current.setText(df.format(state.percentDone*fs)+"MB"); 
					 total.setText(df.format(fs)+"MB");
					 tv_status.setText("0KB");
					 pg_download.setProgress((int)(state.percentDone*100F));
					 if((int)(state.percentDone*100F) >= 100){
						 tv_status.setText("已完成");
						 pg_download.setVisibility(View.GONE);
					 }
					 else
						 pg_download.setVisibility(View.VISIBLE);
				 }
			}
			// For group rows the final icon comes from the episodes: continue when all are paused,
			// pause when any is active.
			if(isCoursesPause(list))
				ib_play.setImageResource(R.drawable.continuedownload_50_50);
			else
				ib_play.setImageResource(R.drawable.pausedownload_50_50);
		}
		return convertView;
	}	
	
	/**
	 * Switches every row between edit mode (checkbox shown, play and more hidden) and normal mode,
	 * then redraws the list.
	 */
	public void update(boolean isEdit)
	{
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}
}
