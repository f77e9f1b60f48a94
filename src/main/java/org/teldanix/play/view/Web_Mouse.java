/*
 * Hosts a WebView, an overlay MouseImageView and, for flash content on API 19 and later, a
 * VideoView shown in place of the WebView. Page zoom comes from five SizeItem scales picked by the
 * vertical, full and switched flags. When one of these changes, the current url is saved and
 * about:blank is loaded; finishing the blank page reloads the saved url, and onPageStarted then
 * sets the initial scale and blocks network images until the page finishes and the listener is
 * told.
 */
package org.teldanix.play.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.jalnorio.cupzx.R;

import org.teldanix.play.SizeItem;
import org.teldanix.utils.ImageManager2;

public class Web_Mouse extends RelativeLayout {
	private View view;
	private boolean vertical = false;// 是否为竖屏
	private boolean switched = false;// 是否切换
	private boolean full = false;// 是否全屏
	private String script;
	private SizeItem[] size;
	WebView wb;
	private MouseImageView image;
	private onPageFinishedListener pageFinishedListener;
	/**
	 * Page to reopen once the about:blank step finishes; set by the configuration, fullscreen and
	 * switch methods before they blank the page.
	 */
	String url;
	
	private boolean isFlash=false;
	VideoView video_swf;
	ImageView iv_swf;
	String picPath="";//视频封面图片地址
	
	Context cont;
	public  Web_Mouse (Context context ){
		 super(context);
		 cont = context;
		  script = "var meta=document.createElement('meta');";
		  script += "meta.setAttribute('name','viewport');";
		  script += "meta.setAttribute('content','width=100%, user-scalable=no, target-densitydpi=device-dpi');";
		  script += "document.getElementsByTagName('head')[0].appendChild(meta);";
		  script += "alert('width:' + document.body.clientWidth);";
		init(context);
	}
	public  Web_Mouse (Context context,SizeItem[] data){
		 super(context);
		 cont = context;
		  script = "var meta=document.createElement('meta');";
		  script += "meta.setAttribute('name','viewport');";
		  script += "meta.setAttribute('content','width=100%, user-scalable=no, target-densitydpi=device-dpi');";
		  script += "document.getElementsByTagName('head')[0].appendChild(meta);";
		  script += "alert('width:' + document.body.clientWidth);";
		this.size =  data;
		init(context);
	}
	
	
	public  Web_Mouse (Context context,SizeItem[] data,boolean isFlash,String picPath){
		 super(context);
		 cont = context;
		  this.isFlash=isFlash;
		  script = "var meta=document.createElement('meta');";
		  script += "meta.setAttribute('name','viewport');";
		  script += "meta.setAttribute('content','width=100%, user-scalable=no, target-densitydpi=device-dpi');";
		  script += "document.getElementsByTagName('head')[0].appendChild(meta);";
		  script += "alert('width:' + document.body.clientWidth);";
		this.size =  data;
		this.picPath=picPath;
		init(context);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init(Context context) {
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			vertical = true;// 竖屏
		}
		view = LayoutInflater.from(context).inflate(R.layout.web_mouse,this, true);
		wb = (WebView)view.findViewById(R.id.web);
		if(needLoadVideo()){
			video_swf=(VideoView)view.findViewById(R.id.video_swf);
			iv_swf=(ImageView)view.findViewById(R.id.iv_swf);
			video_swf.setVisibility(View.VISIBLE);
			video_swf.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e("tagg","视频出错了==="+what);
					if(needLoadVideo()){
						iv_swf.setVisibility(View.VISIBLE);
						video_swf.setVisibility(View.GONE);
						ImageManager2.from(cont).displayImage(iv_swf, picPath,R.drawable.thumbico_60_49);
					}
					return true;
				}
			});
		
			wb.setVisibility(View.GONE);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			wb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		wb.getSettings().setJavaScriptEnabled(true);// 设置支持javaScript脚本
		wb.setHorizontalScrollBarEnabled(false);// 水平滚动条
		wb.setVerticalScrollBarEnabled(false);// 竖直滚动条
		wb.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(url.equals("about:blank")){//如果当前为空页，则设置跳转所到的网页
					loadWebUrl(Web_Mouse.this.url);	
					
				}else{//如果当前是指定页，则设置显示图片
					// Images were blocked in onPageStarted, so they load only once the page has
					// finished, and the listener is told after that.
					wb.getSettings().setBlockNetworkImage(false);
					if (pageFinishedListener != null) {
						pageFinishedListener.onPageFinished(Web_Mouse.this);
					}
				}
			}

			@Override
			public void onPageStarted(WebView view, String url,Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each real page start recomputes the initial scale, so a reload through
				// about:blank picks up the new orientation, full or switch state.
				if(!url.equals("about:blank")){
					wb.getSettings().setBlockNetworkImage(true);
					setScale();
				}
			}
			
		});
		wb.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Shows the alert text as a toast and confirms it so the page's script carries on;
				// returning true suppresses the default dialog.
				Toast.makeText(cont, message, Toast.LENGTH_SHORT).show();
				result.confirm();
				return true;
			}
		});
		image = (MouseImageView) view.findViewById(R.id.image);
		image.setBackgroundColor(Color.TRANSPARENT);
		// Keeps the overlay image drawn above the web and video views.
		image.bringToFront();
	}
	
	/**
	 * 判断是否需要加载视频
	 */
	final boolean needLoadVideo(){
		// True only for flash content on API 19 and later; then .swf addresses play as .mp4 in the
		// VideoView instead of loading in the WebView.
		return isFlash&&Build.VERSION.SDK_INT >= 19;
	}
	
	/**
	 * 设置webview缩放
	 */
	final void setScale() {
		// Picks the scale by state: index 2 when switched, otherwise 3 or 4 for full landscape or
		// portrait, and 0 or 1 for normal landscape or portrait, so size must hold at least five
		// entries.
		float factor;
		if (switched) {
			factor = size[2].scale;
		} else {
			if (full) {
				factor = vertical ? size[4].scale : size[3].scale;
			} else {
				factor = vertical ? size[1].scale : size[0].scale;
			}
		}
		
		int screenDpi = getResources().getDisplayMetrics().densityDpi;
		// Scales by density relative to 160 dpi, and setInitialScale takes a percentage: scale 0.5
		// at 320 dpi gives 1.0, then 100.
		factor *= screenDpi / 160.0f;
		
		Log.e("tagg", "set init scale to " + factor + ", " + screenDpi);
		int spercent =  (int) (100 * factor);
		wb.setInitialScale(spercent);// 进行适配
	}
	
	public void ConfigurationChanged(){
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			vertical = false;// 横屏
		}else{
			vertical = true;// 竖屏
		}
		if(!switched){//横竖屏切换时，非切换的界面才需要进行js调整
			// Only an unswitched view is reloaded, by saving the url and passing through
			// about:blank so onPageStarted applies the new scale.
			String  url = wb.getUrl();
			if(!"about:blank".equals(url)){
				this.url = url;
				loadWebUrl("about:blank");//先设置空页面再跳转
			}
		}
	}
	
	public void ConfigurationChanged(boolean swith){
		// 切换配置
		switched = swith;
		String  url = wb.getUrl();
		// Unlike the no-argument overload this compares on the returned url directly, so a WebView
		// with no url yet is skipped.
		if(url != null && !url.equals("about:blank")){
			this.url = url;
			loadWebUrl("about:blank");//先设置空页面再跳转
		}
	}
	
	public int getCurrent() {
		return video_swf.getCurrentPosition();
	}
	
	public int getDuration() {
		return video_swf != null ? video_swf.getDuration() : 0;
	}
	
	public MouseImageView getImage(){
		return image;
	}
	
	public WebView getWeb(){
		return wb;
	}
	
	public boolean isPlaying() {
		return video_swf != null ? video_swf.isPlaying() : false;
	}
	
	public void loadJS(){
		// Uses the same index choice as setScale but sets CSS zoom through a javascript: url,
		// without the density factor; does nothing while size is null.
		if (size != null) {
			String url = null;
			if (switched) {
				url = "javascript:document.body.style.zoom = " + size[2].scale+ ";";
			} else {
				if (full) {
					url = vertical ? "javascript:document.body.style.zoom = " + size[4].scale + ";"
							: "javascript:document.body.style.zoom = " + size[3].scale + ";";
				} else {
					url = vertical ? "javascript:document.body.style.zoom = " + size[1].scale + ";"
							: "javascript:document.body.style.zoom = " + size[0].scale + ";";
				}
			}
			wb.loadUrl(url);
		}
	}
	
	/**
	 * 设置web地址
	 * @param url
	 */
	public void loadWebUrl(String url){
		if(needLoadVideo()){
			// In video mode the WebView is never loaded: a blank url pauses a visible video, a
			// .swf url is swapped for the .mp4 at the same path, and other urls are ignored.
			if (url.equals("about:blank")){
				if(video_swf!=null&&video_swf.getVisibility()==View.VISIBLE){
					 Log.i("PPTJUMP", "原来开始，现在暂停");
					 video_swf.pause();
				}
			}else if(url.contains(".swf")){
				// replace swaps every ".swf", so "a/b.swf" becomes "a/b.mp4".
				String videoPath=url.replace(".swf", ".mp4");
			
				if(video_swf!=null&&video_swf.getVisibility()==View.VISIBLE){
						Uri uri2 = Uri.parse(videoPath);  
						 video_swf.setVideoURI(uri2);
					 Log.i("PPTJUMP", "重新加载视频");
					 // Pausing right after setting the URI leaves the new video loaded but not
					 // running until play is called.
					 video_swf.pause();
				}
			}
		}else{
            if (wb != null)
			 wb.loadUrl(url);
			}
	}
	
	public void pause() {
		if (video_swf != null) {
			video_swf.pause();
		}
	}
	
	public void play() {
		if (video_swf != null) {
			video_swf.start();
			// Clears any background resource on the video view once playback starts.
			video_swf.setBackgroundResource(0);
		}
	}
	
	public void seekTo(int value) {
		if (video_swf != null) {
			video_swf.seekTo(value);
		}
	}
	
	public void setFull(boolean full) {// 是否全屏
		// Same reload through about:blank as ConfigurationChanged, so the next page start applies
		// index 3 or 4, or back to 0 or 1.
		this.full = full;
		String  url = wb.getUrl();
		if(url != null && !url.equals("about:blank")){
			this.url = url;
			loadWebUrl("about:blank");//先设置空页面再跳转
		}
	}
	public void setOnPageFinishedListener(onPageFinishedListener listener) {
		this.pageFinishedListener = listener;
	}
	public void setSize(SizeItem[] sizeItem) {
		this.size = sizeItem;
	}
	
	public void setSwitch(boolean swith) {
		// Applies the zoom at once through JavaScript without reloading; when not switched it uses
		// index 0 or 1 whatever full is.
		String url = null;
		switched = swith;
		if (this.switched) {
			url = "javascript:document.body.style.zoom = " + size[2].scale+ ";";
		} else {
			url = vertical ? "javascript:document.body.style.zoom = " + size[1].scale + ";"
					: "javascript:document.body.style.zoom = " + size[0].scale + ";";
		}
		wb.loadUrl(url);
	}

	public interface onPageFinishedListener {
		void onPageFinished(Web_Mouse webView);
	}
	
	
	
}
