/*
 * Plays a lecture video next to its slide pages and keeps slides, a replayed mouse cursor,
 * subtitles and quiz pages in step with the video position. Slides appear in a paged view of
 * Web_Mouse pages, or in a Flash WebView when the course is Flash and the device is below KitKat.
 * A PPTHandler on the main thread is the hub. Message 6 builds the outline and schedules LOAD_IMG,
 * which runs initPager. Message 3 drives updateWeb, updateEIndex and showSRT. MOUSE_DRAW replays
 * queued cursor moves one after another. Orientation and full-screen changes re-lay out the video
 * and slides through toLand, toVertical and ajustSizes, using the page sizes precomputed by
 * getScale.
 */
package org.teldanix.play;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.teldanix.application.CrashApplication;
import org.teldanix.bean.SRT;
import org.teldanix.play.adapter.ImageListAdapter;
import org.teldanix.play.adapter.LevelListAdapter;
import org.teldanix.play.item.ListItem;
import org.teldanix.play.item.Mouse;
import org.teldanix.play.item.MouseItem;
import org.teldanix.play.view.CustomVideoView;
import org.teldanix.play.view.MouseImageView;
import org.teldanix.play.view.PPTViewPager;
import org.teldanix.play.view.Web_Mouse;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.adapter.MyPagerAdapter;
import org.teldanix.utils.SrtUtil;
import org.teldanix.jalnorio.log.JalnorioLog;

/**
 * Shares several fields between the video callbacks, the pager listener and the handler.
 * currentWeb is the slide matched to the video, currentWM is the last page onPageSelected handled,
 * and man marks a page change made by code rather than by a swipe.
 */
public class PPTActivity2 extends PlayBaseActivity implements OnPreparedListener,OnPageChangeListener,OnClickListener{
	private static final String TAG = "PPTActivity2";
	ProgressBar bar;
	SlidingDrawer panel;//菜单面板
	TextView speed,percent,tvSrt;
	View rootlayout, videolayout,downlayout;//根布局，视频布局,底部提示布局
	
	private String srt;
	/**
	 * TreeMap, so showSRT walks the cues in ascending key order. It is filled on a background
	 * thread by getSrt and read on the main thread by showSRT.
	 */
	private TreeMap srtMap;//当前播放字幕集合Map<srtIdx,SRT对象>
	ImageButton hideBtn;
	/**
	 * Raw screen coordinates saved at touch-down, used by the panel-close, video-drag and
	 * Flash-swipe listeners.
	 */
	int touchDownX,_xDelta,_yDelta,swfTouchDownX,_x,_y;
	ImageListAdapter imageAdapter;
	private MouseImageView mouse;//鼠标光标
	private PPTViewPager wmPager;
	private MyPagerAdapter myAdapter;
	private Button picBtn,dirBtn;
	private View dirV;
	private EditText keyword;
	private ImageView vsBtn;
	private float density;
	private int sW,sH;
	/**
	 * Handler message codes. They sit alongside the plain numeric codes 1 to 20 used in
	 * PPTHandler.
	 */
	private static final int 	MOUSE_DRAW=40;//移动光标
	private static final int 	LOAD_IMG=44;//初始化课件翻页
	Mouse mouseLoader;
	/**
	 * Set to 1 once a touch on the video moves more than 20 px and drags the window; ACTION_UP
	 * resets it to 0.
	 */
	int mode=0;
	/**
	 * In the Flash-plugin case (Flash below API 19), no pager exists, so only the panel is raised.
	 * Otherwise the pager takes the portrait page size size[1] when vertical. KitKat Flash pages
	 * wrap their width and match the parent height (-1). Any other case uses the landscape size
	 * size[0].
	 */
	final void ajustSizes(){
		if(isFlash&&VERSION.SDK_INT<19)panel.bringToFront();
		else if(wmPager!=null){
			LayoutParams params=vertical?new LayoutParams(size[1].width, size[1].height):needMp4Flash()?new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, -1):new LayoutParams(size[0].width, size[0].height);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			wmPager.setLayoutParams(params);
			// Re-raises a visible quiz page so that resizing the pager never covers it.
			if(quizWb.getVisibility()==View.VISIBLE)quizWb.bringToFront();
		}
	}
	/**
	 * Rounds to the nearest pixel: at density 2, 720 dp gives 1440.5, which truncates to 1440.
	 */
	private int dip2px(double x){
		return (int) (density * x + 0.5f);
	}
	/**
	 * Draws one cursor item, then schedules the next one queued in mouse_list. Each step schedules
	 * the following step, so the chain stops when the queue empties or when there is no mouse
	 * view.
	 */
	final void drawMouse(MouseItem move){
		if(mouse!=null){
			// Type 1 extends the drawn path; type 0 only moves the pointer.
			if (move.type==1) 
				mouse.DrawPath(move.x, move.y);
			else if(move.type==0) 
				mouse.updatePoint(move.x, move.y);
			if (!mouse_list.isEmpty()){
				MouseItem m=(MouseItem) mouse_list.get(0);
				Message message = new Message();
				message.what=MOUSE_DRAW;
				message.obj=m;
				mouse_list.remove(0);
				// The gap between the two items' time fields becomes the millisecond delay, so the
				// moves replay with their recorded spacing. Android's Handler treats a negative
				// delay as zero.
				long e=(long) (m.time-move.time);
				handler.sendMessageDelayed(message, e);
			}
		}
	}
	/**
	 * 根据dpi计算各个百分比积分到以下size中
	 * 保存
	 * @param context
	 */
	private void getScale(Context context){
		GloableParameters.logTime("getScale1");
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density=dm.density;
		sW=dm.widthPixels;
		sH=dm.heightPixels;
		// w keeps the width as first reported, before the swap below makes sW the longer side and
		// sH the shorter.
		int w=sW;//屏幕原始宽度
		int tmp;
		LayoutParams params;
		if(sW<sH){
			tmp=sW;
			sW=sH;
			sH=tmp;
		}
		int h=(int)(w * 0.75);//高
		
		// The video box is 4:3 of the current width; the video itself is 4 px smaller to leave 2
		// px of padding on each side.
		params=new LayoutParams(w, h);
		videolayout.setLayoutParams(params);
		videolayout.setPadding(2, 2, 2, 2);
		vv.changeVideoSize(w-4, h-4);

		size=new SizeItem[2];
		// Landscape fit: the page must fit sW by (sH minus 30 dp), and the smaller ratio wins. At
		// density 2 on 1920x1080: 1920/1440=1.33 and 1020/1080=0.944, so s0=0.944 and the page is
		// 1360x1020.
		float sizeX_0=sW*1.0f/dip2px(720);
		float sizeY_0=(sH-dip2px(30))*1.0f/dip2px(540);
		float s0=sizeX_0>sizeY_0?sizeY_0:sizeX_0;
		size[0]=new SizeItem();
		size[0].scale=s0;

		size[0].width=(int) (dip2px(720)*s0);
		size[0].height=(int) (dip2px(540)*s0);
		
		// Portrait fit: the width is the short side and the height is what remains below a 4:3
		// video. On 1920x1080 at density 2: 1080/1440=0.75 and (1920-810)/1080=1.03, so s1=0.75
		// and the page is 1080x810.
		float sizeX_1=sH*1.0f/dip2px(720);
		float sizeY_1=(float)((sW-sH*0.75)/dip2px(540));
		float s1=sizeX_1>sizeY_1?sizeY_1:sizeX_1;
		size[1]=new SizeItem();
		size[1].scale=s1;
		size[1].width=(int) (dip2px(720)*s1);
		size[1].height=(int) (dip2px(540)*s1);
		GloableParameters.logTime("getScale2");
	}
	/**
	 * 获取字幕
	 */
	final void getSrt(){
		//先尝试获取xml格式字幕
		try {
			String url = videoPath.replace("video.mp4","jalnorioCaption.xml");
			HttpGet request = new HttpGet(url); 
			srt = EntityUtils.toString(((CrashApplication)this.getApplication()).getHttpClient().execute(request).getEntity(), HTTP.UTF_8);
			Log.i(TAG, "srt=" + srt);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//再获取srt格式字幕(对应老数据)
		if (srt == null || "".equals(srt)) {
			try {
				String url = videoPath.replace("video.mp4",
						"jalnorioCaption.srt");
				HttpGet request = new HttpGet(url); 
				srt = EntityUtils.toString(((CrashApplication)this.getApplication()).getHttpClient().execute(request).getEntity(), HTTP.UTF_8);
				Log.i(TAG, "srt=" + srt);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//解析，新老数据都解决
		//新版本老版本格式不匹配，所有增加容错机制
		if (srt != null && !"".equals(srt)) {
			try{
				srtMap = SrtUtil.parseSrtXml(srt);
			}catch(Exception e){
				e.printStackTrace();
				String url = videoPath.replace("video.mp4",
						"jalnorioCaption.srt");
				HttpGet request = new HttpGet(url); 
				try {
					srt = EntityUtils.toString(((CrashApplication)this.getApplication()).getHttpClient().execute(request).getEntity(), HTTP.UTF_8);
					Log.i(TAG, "srt=" + srt);
					//srt文件格式内容解析
					srtMap = SrtUtil.parseSrt(srt);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} 
	}
	/**
	 * 初始化课件翻页控件，由Handler消息触发执行
	 */
	final void initPager(){
		GloableParameters.logTime("initPager1");
		myAdapter=new MyPagerAdapter(this, size, list, slidePath, isFlash,picPath);
		wmPager.setAdapter(myAdapter);
		// Keeps up to three pages on each side of the current one alive.
		wmPager.setOffscreenPageLimit(3);
		wmPager.setOnPageChangeListener(this);
		// The cursor view comes from the pager's first child; onPageSelected later replaces it
		// with the selected page's view.
		mouse=((Web_Mouse) wmPager.getChildAt(0)).getImage();
		GloableParameters.logTime("initPager2");
	}
	/**
	 * True only when the panel is open and the finger has moved right by more than 100 dp since
	 * touch-down.
	 */
	final boolean isClose(int x){
		return panel.isOpened()&&(x-touchDownX)>dip2px(100);
	}
	boolean vertical=false,cancel=true;
	/**
	 * Flash courses on KitKat or later play inside the pager's Web_Mouse pages instead of the
	 * plugin WebView.
	 */
	private boolean needMp4Flash(){
		return isFlash&&VERSION.SDK_INT>=VERSION_CODES.KITKAT;
	}
	/**
	 * Cursor queue handed to the Mouse loader in onCreate together with the handler, and drained
	 * by drawMouse.
	 */
	private List mouse_list=new LinkedList();
	private int currentWM=0;
	private boolean man=false;
	/**
	 * Once a catch-up seek has been made, the counter must cycle up to 8 sync ticks before syncSwf
	 * may seek again.
	 */
	private int seekCounter=0;//防止自动跳转时因为lastSwfCurrents记录延迟而误判
	private int swfCurrent=0;//视频当前播放位置
	/**
	 * Index 0 holds the page player's latest position and index 1 the one before. Equal values
	 * mean the player did not advance between ticks.
	 */
	private int[] lastSwfCurrents=new int[2];
	private int lastSwfSame;//上一次swf相同的position
	/**
	 * Pauses the video and lays the quiz page over everything when the item at position is a quiz
	 * not yet passed; quizPosition records which item it was.
	 */
	private void showQuiz (int position){
		final String t = slidePath + "/" + ((ListItem) list.get(position)).file;
		if(((ListItem) list.get(position)).isQuiz()&&!((ListItem) list.get(position)).passed){
			this.quizPosition=position;
			vv.pause();	
			quizWb.setVisibility(View.VISIBLE);
			quizWb.bringToFront();
			quizWb.loadUrl(t);
		}
	}
	/**
	 * Runs on each message-3 tick. It shows the first cue whose begin and end times strictly
	 * enclose the current position. For example, a cue from 1000 to 3000 shows at 2000 but not at
	 * exactly 1000. When no cue matches, the previous text stays.
	 */
	final void showSRT(){
		int msec = vv.getCurrentPosition();
		if(srtMap!=null&&srtMap.size()>0){//只有字幕数据存在的情况才播放字幕
			tvSrt.setVisibility(View.VISIBLE);//显示字幕
			Iterator it =srtMap.keySet().iterator();
			while(it.hasNext()){
				Integer key = (Integer) it.next();
				SRT s = (SRT)srtMap.get(key);
				if(msec>s.getBeginTime() && msec < s.getEndTime()){
					Spanned sp = Html.fromHtml(s.getSrtBody());//html转码
					tvSrt.setText(sp); 
					break;
				}
			}
		}else{
			tvSrt.setVisibility(View.GONE);//影藏字幕
		}
	}
	/**
	 * Non-cancelable prompt shown for message 20, when a Flash course has no Flash info.
	 */
	final void swfDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您观看的课件需要安装flash插件");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				// The timer is cancelled only once, and only if it was started (cancel is cleared
				// at the end of onCreate) and flag is false.
				if (!flag&&!cancel) {
					timer.cancel();
					cancel=true;
				}
				// Any failure to open the store page is swallowed, so finish still runs.
				try{ 
		            Intent  intent =new Intent(Intent.ACTION_VIEW); 
		            intent.setData(Uri.parse("market://details?id=com.adobe.flashplayer")); 
		            startActivity(intent); 
		        } 
		        catch(Exception e){} 
				finish();
			}
		});
		builder.setCancelable(false);
		if(!this.isFinishing()){
			builder.create().show();
		}
	}
	/**
	 * Called only when the page player drifts more than 500 ms from the video; temp is the page
	 * position minus the expected offset. When the page leads by 0.5 to 5 s, its play state is
	 * toggled so the video can catch up.
	 */
	private void syncSwf(Web_Mouse web,int video,int temp,int interval){
		if(temp>500&&temp<5000){
			if(web.isPlaying()){
				web.pause();
				Log.i("PPTJUMP", "原来开始，现在暂停2");
			}else{
				web.play();
			}
		}else if(!web.isPlaying()){
			if(vv.isPlaying()){
				web.play();
				Log.i(TAG, "原来暂停，现在开始");
			}
		}else if(interval>3000){
			boolean same=lastSwfCurrents[0]==lastSwfCurrents[1];
			if(same)lastSwfSame=lastSwfCurrents[0];
			// Seeks only when no recent seek is pending and the player either advanced between
			// ticks or has moved off the value it sat at.
			if(seekCounter==0&&(!same||(same&&web.getCurrent()!=lastSwfCurrents[0]))){
				int v=(video/100)*100;
				web.seekTo(v);
				
				seekCounter++;
				Log.i("PPTJUMP","跳转到=="+v+"差值==="+interval+"  当前位置==="+web.getCurrent()+"   世纪差值====" + temp);
			}else{
				if(++seekCounter>=8)seekCounter=0;
			}
		}
	}
	/**
	 * Landscape layout: the slides fill the screen, the video box takes landW by landH and is
	 * raised above them, and the panel sits 250 dp wide on the right.
	 */
	private void toLand(){
		vertical=false;
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sW=dm.widthPixels;
		sH=dm.heightPixels;
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		wbBk.setLayoutParams(params);
		
		params=new LayoutParams(landW, landH);
		videolayout.setLayoutParams(params);
		int padding=dip2px(2);
		// Only one 2 dp padding is subtracted here, unlike the 4 px used in getScale.
		vv.changeVideoSize(landW-padding, landH-padding);
		videolayout.bringToFront();
		
		params=new RelativeLayout.LayoutParams(dip2px(250), android.view.ViewGroup.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		panel.setLayoutParams(params);
		panel.bringToFront();
		
		ajustSizes();
	}
	/**
	 * Portrait layout: sH takes the screen width, the video spans it at 4:3, and both the slide
	 * background and the panel are placed below R.id.video_layout.
	 */
	private void toVertical(){
		vertical=true;
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sH=dm.widthPixels;
		sW=dm.heightPixels;
		int h=(int) (sH*0.75);
		LayoutParams params=new LayoutParams(sH, h);
		videolayout.setLayoutParams(params);
		int padding=dip2px(2);
		vv.changeVideoSize(sH-padding, h-padding);
		
		videolayout.bringToFront();
		
		params=new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.video_layout);
		wbBk.setLayoutParams(params);
		
		params=new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, R.id.video_layout);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		panel.setLayoutParams(params);
		
		ajustSizes();
	}
	/**
	 * Handles a horizontal swipe of more than 100 dp on the Flash WebView. A swipe to the left
	 * goes to the next slide, clamped to the last; a swipe to the right goes to the previous one,
	 * clamped to 0.
	 */
	final void touchSWF(int x){
		if(!list.isEmpty()&&Math.abs(swfTouchDownX-x)>dip2px(100)){
			int t=currentlist;
			if(swfTouchDownX>x){
				if(++t>=list.size())t--;
			}
			else t=--t<0?0:t;
			// Slide times are seconds; 5 s is added to land inside the slide, and seekVideo
			// converts to milliseconds, possibly redirecting to an unpassed quiz.
			t=seekVideo((int)((ListItem) list.get(t)).time+5);
			vv.seekTo(t);
		}
	}
	/**
	 * Matches the slide to the current video position and then either switches pages, or keeps the
	 * shown page and its embedded player in step.
	 */
	final void updateWeb(){
		
		int h=list.size();
		if(h>0){
			int target=0;
			// Finds the last slide starting before current. With slide starts of 0, 30 and 60 s
			// and current at 45000, the loop stops at index 2, and stepping back gives 1. A
			// position past all slides breaks at h and yields the last slide; a position of 0
			// clamps to 0.
			while((((ListItem) list.get(target)).time*1000)<current){
				target++;
				if(target==h)break;
			}
			target--;
			target=target<0?0:target;
			if(target!=currentWeb){
				
				String path=slidePath + "/" + ((ListItem) list.get(target)).file;						
				Log.i("tag", "TMP=="+target+" QUIZ==="+((ListItem) list.get(target)).quiz+" Pass=="+((ListItem) list.get(target)).passed);
				// An unpassed quiz slide pauses the video and shows the quiz instead of changing
				// pages. currentWeb still moves to it below.
				if(((ListItem) list.get(target)).isQuiz()&&!((ListItem) list.get(target)).passed){
					Log.i("tag", "QUIZ==="+((ListItem) list.get(target)).quiz);
					this.quizPosition=target;
					vv.pause();	
					quizWb.setVisibility(View.VISIBLE);
					quizWb.bringToFront();
					quizWb.loadUrl(path);
				}else{
					//每小页都需要变化
						if (!((ListItem) list.get(target)).file.equals(flashPart)&&
								!lastPath.equals(path)) {
							flashPart = ((ListItem) list.get(target)).file;
							//切换swf时要重置鼠标
							if (this.mouse != null) {
								this.mouse.reset();
								final String s = slidePath + "/" + ((ListItem) list.get(target)).index + ".xml";
								final long start = ((ListItem) list.get(target)).time;
	    						// Loads this slide's cursor script off the main thread, starting
	    						// from the slide's start time. The script is named after the slide
	    						// index.
	    						new Thread(){
	    							public void run() {
	    								mouseLoader.loadMouse(s,start,current);
	    							}
	    						}.start();
							}
							lastPath=path;
							// Marks the following pager move as automatic, so onPageSelected does
							// not seek the video back to the slide start.
							man=true;
							
							if(wmPager!=null){
								wmPager.setCurrentItem(target);
							}
							
							seekCounter=0;
						}
						// Adds the time spent on the previous slide to study time, then restarts
						// the clock for the new one.
						recordTime = System.currentTimeMillis()-startTime;
	    				if(clecture!=null){
	    					addStudyTime(recordTime);
		    			}
						if(!isSco(((ListItem) list.get(target)).image)){
							tryBrothers();
		    			}
	    				startTime=System.currentTimeMillis();
				}
				currentWeb=target;
			}else{
				// When the slide is unchanged, snaps the pager back if it shows another page.
				if(wmPager!=null&&wmPager.getCurrentItem()!=currentWeb){
					wmPager.setCurrentItem(currentWeb);
					seekCounter=0;
				}
				
				if(isFlash&&VERSION.SDK_INT>=VERSION_CODES.KITKAT){
					LinkedList webs=myAdapter.getAllweb();
					Web_Mouse web=(Web_Mouse) webs.get(currentWeb);
					swfCurrent=vv.getCurrentPosition();
					if(web!=null){

						// Milliseconds into the current slide; a negative value means the video
						// has not reached this slide yet.
						int video=(int) (swfCurrent-((ListItem) list.get(currentWeb)).time*1000);
						lastSwfCurrents[1]=lastSwfCurrents[0];
						lastSwfCurrents[0]=web.getCurrent();
						int temp=web.getCurrent()-video,interval=Math.abs(temp);
						Log.i(TAG, " 播放进度= "+video+ " swf视频位置==="+web.getCurrent());
						
						//PPT与视频同步
						if(video<0||interval<=500){
							if(video<0&&web.isPlaying()){
								web.pause();
								Log.i("PPTJUMP", "原来开始，现在暂停1");
								Log.i("PPTJUMP","跳转到0000000=="+video);
							}
							return;
						}
						syncSwf(web, video, temp, interval);
					}
				}
			}
		}
	}
	@Override
	protected void changeOrientation() {
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
			toLand();
		else
			toVertical();
	}
	@Override
	protected void getMyList() {
		if(getList()){
			if(isFlash){
				if(getFlashInfo()!=null)
					handler.sendEmptyMessage(6);
				else
					handler.sendEmptyMessage(20);
			}else{
				handler.sendEmptyMessage(6);
			}
		}
	}
	@Override
	public void onClick(View v) {
		LayoutParams params;
		switch(v.getId()){
		case R.id.pic:
			if (imageAdapter!=null) 
				imageAdapter.notifyDataSetChanged();
			imageLv.setVisibility(View.VISIBLE);
			dirV.setVisibility(View.INVISIBLE);
			break;
		case R.id.dir:
			if (dirV.getVisibility() != View.VISIBLE) {
				dirV.setVisibility(View.VISIBLE);
				imageLv.setVisibility(View.INVISIBLE);
			}
			break;
		// Toggles full-screen video. Leaving it restores the red background and the orientation
		// layout and hands rotation back to the sensor. Entering it fills the parent, turns the
		// background black and forces landscape (sensor landscape when AUTOROTATTE is 1).
		case R.id.videosize:
			updataAccelerometer();
			if(full){
				full=false;
				vsBtn.setImageResource(R.drawable.actrl2_20_20);
				videolayout.setBackgroundColor(0xffff0000);
				changeOrientation();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}else{
				full=true;
				vsBtn.setImageResource(R.drawable.actrl1_20_20);
				params=new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
				videolayout.setBackgroundColor(0xff000000);
				if(AUTOROTATTE==1){//自动
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}else{
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				// The full-screen video is 4:3 by height less 50 px. For example, sH=1080 gives
				// 1030 high and 1369 wide.
				int h=sH-50;
				int w=(int) (h*1.33);
				vv.changeVideoSize(w, h);
				videolayout.setLayoutParams(params);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Outside full screen the normal layout is rebuilt. In full screen only the video is
		// resized: 4:3 by height in landscape, and full width by 0.75 in portrait.
		if(!full){
			changeOrientation();
		}else{
			DisplayMetrics dm=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			sW=dm.widthPixels;
			sH=dm.heightPixels;
			
			if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
				int h=sH-50;
				int w=(int) (h*1.33);
				vv.changeVideoSize(w, h);
			}else
				vv.changeVideoSize(sW, (int) (sW*0.75));
		}
		if(quizWb.getVisibility()==View.VISIBLE)quizWb.bringToFront();
			if(myAdapter!=null){
				myAdapter.ConfigureChange();
			}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The subtitle download is started first, on its own thread, so it runs while the layout
		// is built.
		new Thread(){
			public void run() {
				getSrt();
			}
		}.start();
			isFlash=getIntent().getExtras().getBoolean("isSWF");
		
		if(isFlash){
			setContentView(R.layout.ppt_swf);
		}else
			setContentView(R.layout.ppt);
		// The handler must exist before getMyList, the Mouse loader or the adapters post messages
		// to it.
		handler=new PPTHandler(this);
		
		if(course==null)course = ((CrashApplication)getApplication()).getCourse();
		// Without a logged-in student or a course, the whole process is killed rather than showing
		// an empty player.
		if (GloableParameters.login.studentId.length() == 0||
				course==null) {
			android.os.Process.killProcess(android.os.Process.myPid()) ;
			return;
		}
		context=this;
		isCompletion=false;
		rootlayout=findViewById(R.id.rootlayout);
		videolayout = findViewById(R.id.video_layout);//主布局
		videolayout.setBackgroundColor(0xffff0000);//设置初始背景
		tvSrt = (TextView)findViewById(R.id.tv_srt);
		vv=(CustomVideoView) findViewById (R.id.ppt_video);
		vv.setType(1);
		vv.setVideoURI(Uri.parse (videoPath));
		GloableParameters.logTime("setVideoURI");
		vv.setMediaController(new MediaController(this));//设置控制条
	    vv.requestFocus();//获取焦点
	    vv.start();
		// getScale needs videolayout and vv. It must run before the pager is added below, because
		// that uses size[1].
		getScale(this);
		downlayout = findViewById(R.id.downlayout);
	    panel = (SlidingDrawer) findViewById(R.id.scrollole);
	    //sliding菜单展开时把手图标变为hide
		panel.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@SuppressLint("NewApi")
			@Override
			public void onDrawerOpened() {
				hideBtn.setBackgroundResource(R.drawable.hide);
		}});
		//关闭事件
		panel.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			//关闭完成后变为显示show
			@SuppressLint("NewApi")
			@Override
			public void onDrawerClosed() {
				hideBtn.setBackgroundResource(R.drawable.show);
		}});
		//点击Layout不退出，向右滑动超过100dp才关闭
		findViewById(R.id.panelContent).setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View view, MotionEvent event) {
						final int X = (int) event.getRawX();
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							touchDownX=X;
							break;
						case MotionEvent.ACTION_MOVE:
						case MotionEvent.ACTION_UP:
							if(isClose(X)){
								panel.close();
								return true;
							}
							break;
						}
						return false;
					}
				});
		vsBtn=(ImageView) findViewById(R.id.videosize);
		vsBtn.setOnClickListener(this);
		speed=(TextView) findViewById(R.id.speed);
		wbBk=(RelativeLayout) findViewById(R.id.web_bk);
		// The same condition gates LOAD_IMG, so initPager only runs when the pager exists.
		if(!isFlash||VERSION.SDK_INT>=VERSION_CODES.KITKAT){
			mouseLoader = new Mouse(mouse_list,handler);
			wmPager=new PPTViewPager(this);
			wmPager.setId(R.id.viewpager);
			LayoutParams params=new LayoutParams(size[1].width, size[1].height);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			wbBk.addView(wmPager,params);
		}
		bar=(ProgressBar) findViewById(R.id.arrange_ProgressBar);
		bar.setMax(100);
		percent = (TextView) findViewById(R.id.downloadpercent);
		percent.setTextColor(Color.WHITE);
		dirBtn = (Button) findViewById(R.id.dir);
		dirBtn.setOnClickListener(this);
		keyword = (EditText)findViewById(R.id.ppt_search);
		keyword.addTextChangedListener(watcher);
		picBtn = (Button) findViewById(R.id.pic);
		picBtn.setOnClickListener(this);
		imageLv = (ListView) findViewById(R.id.pic_list);
		imageLv.setDivider(new ColorDrawable(0xFF000000));
		imageLv.setDividerHeight(1);
		imageLv.setCacheColorHint(0x00000000);
		elv = (ExpandableListView)findViewById(R.id.list);
		elv.setGroupIndicator(null);
		setELv();
		setVideo();
		// In landscape, the video box can be dragged around as a floating window. In portrait, all
		// touches pass through.
		vv.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View view, MotionEvent event) {
						final int X = (int) event.getRawX();
						final int Y = (int) event.getRawY();
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							panel.close();
							if(!vertical){
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videolayout.getLayoutParams();
								_x=X;
								_y=Y;
								_xDelta= X - params.leftMargin;
								_yDelta= Y - params.topMargin;
							}else
								return false;
							break;
						case MotionEvent.ACTION_UP:
							// A touch that never dragged is not consumed on release; a drag is
							// consumed and mode is cleared.
							if(!vertical)
								if (mode != 0)
									mode = 0;
								else
									return false;
							else
								return false;
							break;
							
						case MotionEvent.ACTION_MOVE:
							if(!vertical){
								// Moves under 20 px are consumed without moving the window, so
								// small jitter does not start a drag.
								if(Math.abs(_x-X)>20||Math.abs(_y-Y)>20){
									mode = 1;
									RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videolayout.getLayoutParams();
									params.leftMargin = X - _xDelta;
									params.topMargin = Y - _yDelta;
									// Negative right and bottom margins let the box move toward
									// the parent's edges without being shrunk.
									params.rightMargin = -landW;
									params.bottomMargin = -landH;
									videolayout.setLayoutParams(params);
								}else
									return true;//一定要return
							}else
								return false;
							break;
						}
						rootlayout.invalidate();
						return true;
					}
				});
		titleTv = new TextView(this);
		if(isFlash){//如果加载flash，导入并且显示wb
			wb=(WebView) findViewById(R.id.ppt_webview);
			wb.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						swfTouchDownX=(int) event.getRawX();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_MOVE:
						touchSWF((int)event.getRawX());
						break;
					}
					return false;
				}
			});
			wb.getSettings().setJavaScriptEnabled(true);
			wb.getSettings().setPluginState(WebSettings.PluginState.ON);
			wb.getSettings().setAllowFileAccess(true);
			wb.setWebViewClient(new WebViewClient(){
				public boolean shouldOverrideUrlLoading(WebView view,final String url){
					return false;}
			});
			wb.bringToFront();
		}else{//不加载flash，如果wb存在，则隐藏它
			if(wb!=null)
				wb.setVisibility(View.GONE);
		}
		quizWb=(WebView) findViewById(R.id.quiz_web);
		setQuizWB();
		
		hideBtn=(ImageButton) findViewById(R.id.panelHandle);
		dirV = findViewById(R.id.dir_layout);
		// From here on, swfDialog may cancel the timer.
		cancel=false;
		panel.bringToFront();
		// In portrait, getScale has already sized the video to the width, so only the flag is set.
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
			toLand();
		else
			vertical=true;
		updataAccelerometer();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open panel by clicking its handle; otherwise doBack decides.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (panel.isOpened()) {
				hideBtn.performClick();
				return true;
			} else
				return doBack(isFlash);
		}
		return false;
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		// When the user starts dragging pages before the slide download reaches 100%, a download
		// hint shows; message 11 hides it after 3 s.
		if (state == ViewPager.SCROLL_STATE_DRAGGING
				&& bar.getProgress() < 100 
				&& downlayout.getVisibility() != View.VISIBLE) {
			downlayout.setVisibility(View.VISIBLE);
			downlayout.bringToFront();
			handler.sendEmptyMessageDelayed(11, 3000);
		} 
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	
	}
	@Override
	public void onPageSelected(final int idx) {
		// For KitKat Flash pages, rewinds and pauses every page player except the newly selected
		// one.
		if(needMp4Flash()&&currentWeb!=idx){
			LinkedList webs=myAdapter.getAllweb();
			for(int i=0;i<webs.size();i++){
				if(i!=idx){
					Web_Mouse web=(Web_Mouse) webs.get(i);
					web.seekTo(0);
					web.pause();
				}
			}
		}
		Log.e("tagg", "to view "+idx);
		if(currentWM!=idx){
			currentWM=idx;
			int tmpPosition=currentWeb;
			currentWeb=idx;
			// The cursor view now comes from the page tagged with the selected index.
			mouse=((Web_Mouse) wmPager.findViewWithTag(idx)).getImage();
			// An automatic change from updateWeb only clears the flag. A user swipe seeks the
			// video to the slide start plus 5 s and sets lastPath, so updateWeb does not reload
			// that page.
			if(man){
				man=false;
			}else{
				vv.seekTo(seekVideo((int)((ListItem) list.get(currentWeb)).time+5));
				lastPath = slidePath + "/" + ((ListItem) list.get(currentWeb)).getFile();
				// currentWeb holds the page being left while study time is added, and is set to
				// idx afterwards.
				currentWeb=tmpPosition;
					recordTime = System.currentTimeMillis()-startTime;
    				if(clecture!=null){
    					Log.e("tagg", "add in listener");
    					addStudyTime(recordTime);
	    			}
    				startTime=System.currentTimeMillis();
				isSco(((ListItem) list.get(idx)).getImage());
				currentWeb=idx;
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PPTActivity2");
		MobclickAgent.onPause(this);
		JalnorioLog.EndAnalyze(PPTActivity2.this);
	}
	/**
	 * onCreate时会执行
	 */
	@Override
	protected void onResume() {
		super.onResume(); 
		MobclickAgent.onPageStart("PPTActivity2");
		MobclickAgent.onResume(this);
		JalnorioLog.LoadAnalyze(PPTActivity2.this);
	}
	@Override
	protected void pause() {
		if(myAdapter!=null&&needMp4Flash()){
			Web_Mouse mouse = (Web_Mouse) myAdapter.getAllweb().get(currentWeb);
			mouse.pause();
		}
	}
	@Override
	protected void play() {
		if(myAdapter!=null&&needMp4Flash()){
			LinkedList webs=myAdapter.getAllweb();
			Web_Mouse web=(Web_Mouse) webs.get(currentWeb);
			// The page player resumes only if the video position falls inside this slide's clip,
			// from 0 to its duration.
			int temp=(int) (current-(((ListItem) list.get(currentWeb)).time*1000));
			if(temp>=0&&temp<=web.getDuration())
				web.play();
		}
	}
	@Override
	protected int seekVideo(int target) {
		boolean flag=false;
		for(int i=0;i<qList.size();i++){
			ListItem q=(ListItem) qList.get(i);
			if(q.getTime()<target&&q.isQuiz()&&!q.isPass()){
				for(int j=0;j<list.size();j++){
					if(q==list.get(j)){
						showQuiz(j);
						break;
					}
				}
				target=(int) q.getTime()*1000;
				flag=true;
				break;
			}
		}
		if(!flag)target=target*1000;
		return target;
	}
	@Override
	protected void setELv() {
		elv.setCacheColorHint(0x00000000);
		elv.setDivider(new ColorDrawable(0xffffffff));
		elv.setDividerHeight(1);	
		elv.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1, int x,
					int y, long arg4) {
				panel.close();
				// Chapter clicks seek only while flag is false; the panel closes either way.
				if(!flag){
					int tar=(int) (((ListItem) ((LinkedList) child.get(x)).get(y)).getTime());
					int temp=seekVideo(tar);
					try{
						vv.seekTo(temp);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				return true;
			}
		});
		elv.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,
					int x, long arg3) {
				// Groups with children use the default expand or collapse. An empty group acts as
				// a link: it seeks to its time when non-negative and refreshes the slide at once
				// instead of waiting for the next tick.
				if (!((LinkedList) child.get(x)).isEmpty()){
					return false;
				}else{
					if (flag) {
						return true;
					}
					int tar=(int) (((ListItem) group.get(x)).getTime());
					if(tar>=0){
						int temp=seekVideo(tar);
						vv.seekTo(temp);
					}
					panel.close();

					updateWeb();
					return true;
				}
				
			}
		});
	}
	/**
	 * Holds the activity weakly, so delayed messages do not keep a finished activity alive.
	 * Messages arriving after it is collected are ignored.
	 */
	static class PPTHandler extends Handler {
		private final WeakReference mActivity;

		PPTHandler(PPTActivity2 activity) {
			mActivity = new WeakReference(activity);
		}
		
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			PPTActivity2 activity = (PPTActivity2) mActivity.get();
			if (activity != null) {
				super.handleMessage(msg);
				// Any exception in a branch is logged with the activity's class name, and the next
				// message is still handled.
				try {
					if (msg.what == 1) {
						activity.imageAdapter = new ImageListAdapter(
								activity, activity.showList, activity.handler, false);
						activity.imageLv.setAdapter(activity.imageAdapter);
					} else if (msg.what == 2) {
						activity.panel.close();
						int targetTime=activity.seekVideo(msg.arg1);
						activity.vv.seekTo(targetTime);	
					}else if (msg.what == 3) {// 板块切换判断
						if (!activity.isChanging) {
							activity.updateWeb();
							activity.updateEIndex();
							activity.showSRT();
						}
					} else if (msg.what == 4) {
						activity.ajustSizes();
					} else if (msg.what == 5) {
						activity.bar.setProgress(msg.arg1);
						activity.percent.setText(msg.arg1 + "%");
						DecimalFormat df = new DecimalFormat("######0.0");
						String displayTime = null;
						// arg2 is a speed in KBps; values over 1000 show in MBps, so 2500 displays
						// as 2.5 MBps.
						double time = msg.arg2;
						if (time > 1000) {
							displayTime = df.format((double) time / 1000)
									+ " MBps";
						} else {
							displayTime = df.format((double) time) + " KBps";
						}
						activity.speed.setText(displayTime);
									// At 100% the speed resets and task2 is cancelled.
									if (msg.arg1 >= 100) {
										activity.speed.setText("0.0KBps");
										activity.task2.cancel();
									}
					} else if (msg.what == 6) {
						activity.ladapter = new LevelListAdapter(
								activity, activity.group, activity.child);
						activity.elv.setAdapter(activity.ladapter);
						if (!activity.group.isEmpty()) 
							activity.elv.expandGroup(0);
						// The pager is built 500 ms later through LOAD_IMG, after the outline
						// adapter is in place.
						sendEmptyMessageDelayed(LOAD_IMG, 500);
						
						new Thread() {
							public void run() {
								// Looper.prepare lets code on this worker thread create Handlers
								// or Toasts while downloading pictures.
								Looper.prepare();
								activity.downloadPic();
							}
						}.start();
					} else if (msg.what == 7) {
						if (activity.m_pDialog != null&&activity.m_pDialog.isShowing())
							activity.m_pDialog.dismiss();
						String str = (String) msg.obj;
						Toast.makeText(activity, str, 
								Toast.LENGTH_LONG).show();
					} else if (msg.what == 8) {
						// isShow guards NextDialog, so study time is recorded and the dialog opens
						// only once.
						if (!activity.isShow) {
							activity.isShow=true;
							activity.next=true;
							activity.recordTime = System.currentTimeMillis()-activity.startTime;
							if(activity.clecture!=null){
								activity.addStudyTime(activity.recordTime);
							}
							activity.NextDialog();					
						}
					} else if (msg.what == 10) {
						Toast.makeText(activity, "欢迎" + activity.nick
								+ "学习课程", Toast.LENGTH_LONG).show();
					} else if (msg.what == 11) {
						activity.downlayout.setVisibility(View.GONE);
					} else if (msg.what == 20) {
						activity.swfDialog();
					}else if(msg.what == MOUSE_DRAW){
						MouseItem item=(MouseItem) msg.obj;
						activity.drawMouse(item);
					}else if(msg.what == LOAD_IMG){
						if(!activity.isFlash||VERSION.SDK_INT>=VERSION_CODES.KITKAT){
							activity.initPager();
						}
					}
				} catch (Exception e) {
					String clss = activity.getClass().getName();
					Log.e(clss,e.toString());
				}
			}
		}
	}
}
