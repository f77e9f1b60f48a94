/*
 * Shows one message, either from title, date and HTML passed in the launching intent or, when a
 * push id is given, fetched through the message engine and rendered in a WebView that carries the
 * user's stored cookies. onCreate picks one of three paths: fetch on a background thread, hand off
 * to the splash screen when no login type is known, or show the intent's content directly. Shown
 * messages are saved to the message database as read, and list fragments are told through their
 * static handlers and a broadcast. Links tapped in the WebView either open in another app or are
 * downloaded into a remembered folder, and the handler reports outcomes on the main thread.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.HtmlCleaner;
import org.teldanix.bean.MessageDetail;
import org.teldanix.bean.MessageInfo;
import org.teldanix.bean.MyCookie;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.CookieDao;
import org.teldanix.db.MessageDao;
import org.teldanix.engine.MsgEngine;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.ui.fragment.MessageListFragment;
import org.teldanix.ui.fragment.NoticeListFragment;
import org.teldanix.ui.view.BaseDialog;
import org.teldanix.utils.BeanFactory;
import org.teldanix.utils.DateUtil;
import org.teldanix.utils.MyDownload;
import org.teldanix.utils.OpenFile;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;

public class MessageOldActivity extends Activity {
	private final static String TAG="MessageOldActivity";
	private SharedPreferences sp;
	/**
	 * Comes from the intent extra, or becomes true when login returns result 1; back() uses it to
	 * decide whether to reopen the main screen with credentials.
	 */
	private boolean fromLogin=false;
	ProgressDialog pd;
	MessageDao dao;
	TextView tv_content,tv_title,tv_date,tv_none;
	LinearLayout ll_empty;
	ProgressBar bar;
	MessageDetail messageDetail;
	WebView wb_article;
	/**
	 * Last link the web client intercepted; kept so the download can resume after a folder is
	 * chosen in the dialog or the file browser.
	 */
	String curDownUrl;
	/**
	 * Download folder stored under key "path" in the "down" preferences; blank means the user is
	 * asked where to save.
	 */
	String path;
	String msgPush,loginType,msgType;
	/**
	 * After a login round trip with login data present, the main screen is restarted with type,
	 * id, password and token extras. Otherwise the login screen is started only when neither main
	 * activity reports running. Both branches finish this activity.
	 */
	final void back(){
		if(fromLogin&&GloableParameters.login!=null){
			Intent intent =new Intent(this,MainFragmentActivity.class);
			intent.putExtra("type", GloableParameters.login.type);
			intent.putExtra("id", GloableParameters.login.id);
			intent.putExtra("pass", GloableParameters.pass);
			intent.putExtra("token", GloableParameters.login.token); 
			startActivity(intent);
			finish();
		}else{
			boolean dd=MainFragmentActivity.run||LeftAndRightActivity.run;
			if(!dd)
			{
				startActivity(new Intent(MessageOldActivity.this,LoginActivity.class));
			}
			finish();
		}
	}
	/**
	 * Creates the default folder and its subfolder on external storage, then remembers it as
	 * "path" so later links skip the dialog. It then downloads the pending link there.
	 */
	final void defaultDownPath(){
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/jalnorio/");
		if(!dir.exists()){
			dir.mkdirs();
		}
		String file=dir.getAbsolutePath()+"/jalnorioFile";
		File dir2 = new File(file);
		if(!dir2.exists()){
			dir2.mkdirs();
		}
		SharedPreferences.Editor ed=sp.edit();
		ed.putString("path", dir2.getAbsolutePath());
		ed.commit();
		downFile(curDownUrl,dir2.getAbsolutePath());
	}
	/**
	 * Reuses a file that is already downloaded instead of fetching it again. Any other file is
	 * downloaded on a worker thread behind a horizontal progress dialog. A null file or an
	 * exception dismisses the dialog and posts message 11, which shows the failure toast.
	 */
	final void downFile(final String url, final String dir) {
		File ff=new File(dir);
		if(!ff.exists()){
			ff.mkdirs();
		}
		pd = new ProgressDialog(MessageOldActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		String fileName="";
		// Anything from "?valid" on is cut before taking the last path segment, so
		// ".../docs/a.pdf?valid=1" yields "a.pdf" while ".../docs/a.pdf" yields "a.pdf" directly.
		if(url.contains("?valid")){
			String url2=url.substring(0,url.lastIndexOf("?valid"));
			fileName = url2.substring(url2.lastIndexOf("/") + 1,url2.length());
		}else{
		// 得到文件名
			fileName = url.substring(url.lastIndexOf("/") + 1,url.length());
		}
		final String sdPath = dir+"/"+fileName;
	    File file=new File(sdPath);
	    // An existing file at dir/fileName is opened straight away without showing the dialog.
	    if(file.exists()&&file.isFile()){
	    	OpenFile.openFile(file, MessageOldActivity.this);
	    	return;
	    }else{
	    	pd.show();
	    	new Thread() {
				public void run() {
					try {
						File file=null;
							file = MyDownload.myDown2(MessageOldActivity.this,url + (url.contains("?") ? "&" : "?") + "loginType="+ GloableParameters.login.type,pd, sdPath);
		
						if(file!=null){
							OpenFile.openFile(file, MessageOldActivity.this);
							pd.dismiss();
						}else{
							pd.dismiss();
							handler.sendEmptyMessage(11);
						}
					} catch (Exception e) {
						e.printStackTrace();
						pd.dismiss();
						handler.sendEmptyMessage(11);
					}
				};
			}.start();
	    }
}

	/**
	 * Parses the long-format input, rewrites it as "yyyy-MM-dd HH:mm", and when the raw string
	 * contains the current year as DateUtil reports it, reparses that and drops the year to "MM-dd
	 * HH:mm".
	 */
	final String formatDate(String str){
		String str2=DateUtil.format(DateUtil.parse(str, DateUtil.FORMAT_LONG), "yyyy-MM-dd HH:mm");
		if(str.contains(DateUtil.getYear(new Date()))){
			return DateUtil.format(DateUtil.parse(str2, "yyyy-MM-dd HH:mm"), "MM-dd HH:mm");
		}else{
			return str2;
		}
	}
	/**
	 * Cleans possibly malformed HTML with HtmlCleaner and returns its inner HTML. A bare "<body>"
	 * tag gets an inline style for background, 18px text, word breaking and line height. A body
	 * tag that already has attributes is left unstyled.
	 */
	final String formatHtml(String str) {
		HtmlCleaner cleaners = new HtmlCleaner();
		TagNode node=null;
		try {
			 node = cleaners.clean(new ByteArrayInputStream(str.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		return cleaners.getInnerHtml(node).replace("<body>", "<body style=\"background-color:#f8f8f8;font-size:18px;word-break:break-all;line-height:150%\">");
	}
	/**
	 * Joins the cookies saved for the current user id as "name=value;" pairs, e.g. a=1 and b=2
	 * give "a=1;b=2;". It returns an empty string when no user id is set.
	 */
	private String getCookie() {
		String cookie = "";
		if (StringUtils.isNotBlank(GlobalUserInfo.USERID)) {
			CookieDao dao=new CookieDao(this, GlobalUserInfo.USERID);
			ArrayList<MyCookie> cookies=dao.getCookies();
			StringBuffer  stringBuffer=new StringBuffer();
			for (MyCookie myCookie : cookies) {
				stringBuffer.append(myCookie.getName()+"=");
				stringBuffer.append(myCookie.getValue()+";");
			}
			cookie=stringBuffer.toString();
		}
		return cookie;
	}
	/**
	 * Returns at once the detail that the reply fills in on the main thread; until then it is
	 * empty.
	 */
	final MessageDetail getMessageDetail1(String msgPush,String loginType,String msgType,String baseUrl,Context context){
		  final MessageDetail detail = new MessageDetail();
		  MsgEngine msgEngine = (MsgEngine) BeanFactory.getImpl(MsgEngine.class);
		  // Results are branched on the result code. Network failure and plain failure only toast,
		  // empty shows the empty view, and success fills the returned detail and renders it.
		  msgEngine.getMessageDetail(msgPush,msgType, new SimpleAnalyzeBackBlock<MessageInfo>(){
				@Override
				public void OnAnalyzeBackBlockSingle(StateResult result,
						MessageInfo messageInfo) {
					super.OnAnalyzeBackBlockSingle(result, messageInfo);
					bar.setVisibility(View.GONE);
					ll_empty.setVisibility(View.GONE);
					if(result.getResultCode().equals(CommonResult.ResultCode.RESULT_CODE_NETWORK_FAILURE))
					{
						WtToast.show(MessageOldActivity.this, "网络连接异常!",
								200);
					}
					else if(result.getResultCode().equals(CommonResult.ResultCode.RESULT_CODE_FAILURE))
					{
						WtToast.show(MessageOldActivity.this, "获取数据失败!",
								200);
					}
					else if(result.getResultCode().equals(CommonResult.ResultCode.RESULT_CODE_SUCCESS))
					{
						detail.setMsgId(messageInfo.id);
						detail.setMsgTitle(messageInfo.title);
						detail.setMsgDate(messageInfo.date);
						detail.setMsgAuthor(messageInfo.author);
						detail.setMsgContent(messageInfo.content);
						// Storing the filled detail in the field keeps handler case 0 and this
						// callback working on the same object.
						messageDetail = detail;
						tv_title.setText(messageInfo.title);
						if(StringUtils.isNotBlank(messageInfo.content)){
							// Cookies are pushed into the WebView cookie store before loading, so
							// requests made against the site base URL carry the user's session.
							synCookies(MessageOldActivity.this, GloableParameters.login.site[0].JGURL);
							wb_article.loadDataWithBaseURL(GloableParameters.login.site[0].JGURL, formatHtml(messageDetail.getMsgContent()), "text/html", "utf-8",null);
						}else{
							ll_empty.setVisibility(View.VISIBLE);
							tv_none.setText("暂无内容");
							tv_content.setText("");
						}
						tv_date.setText(messageInfo.date);
						// dao exists only when onCreate found login data and a user id. Without it
						// the message is shown but not persisted.
						if(dao!=null){
							if(dao.isMessageExist(messageInfo.id))
							{
								dao.updateMessageInfo(messageDetail, true);
							}
							else
							{
								// A new row is built from the detail. A blank date is replaced by
								// the current time before formatDate shortens it, and the row is
								// marked read with the given message type.
								messageInfo.id=messageDetail.getMsgId();
								String date=messageDetail.getMsgDate();
								if(StringUtils.isBlank(date)){
									date=DateUtil.format(new Date(),DateUtil.FORMAT_LONG);
								}
								messageInfo.date=formatDate(date); 
								
								messageInfo.author=messageDetail.getMsgAuthor();
								messageInfo.content=messageDetail.getMsgContent();
								messageInfo.isRead=true;
								messageInfo.title=messageDetail.getMsgTitle();
								messageInfo.typeId=msgType;
								dao.insert(messageInfo);
							}
						}
						// Notice list gets what=5 with the MessageInfo. The message list gets
						// what=7 with the id, and the news broadcast is sent only when that list's
						// handler exists.
						if(NoticeListFragment.handler!=null){
							//通知更新信息的状态
							Message msg=Message.obtain();
							msg.what=5;
							msg.obj=messageInfo;
							NoticeListFragment.handler.sendMessage(msg);
						}
						Message msg2=Message.obtain();
						msg2.what=7;
						msg2.obj=messageInfo.id;
						if(MessageListFragment.handler!=null){
							MessageListFragment.handler.sendMessage(msg2);
							Intent intent = new Intent("com.jalnorio.whatyschool.news");  
							sendBroadcast(intent);
						}
					}
					else if(result.getResultCode().equals(CommonResult.ResultCode.RESULT_CODE_EMPTY))
					{
						ll_empty.setVisibility(View.VISIBLE);
					}
				}
				
			});
		return detail;
	}
	private boolean isDown(List<String> kind) {
		for (String string : kind) {
			if(string.contains("text/html")){
				return false;
			}
		}
		return true;
	}
	/**
	 * The default button saves to the standard folder. The other button opens FileBrowser, whose
	 * result code 10 makes onActivityResult read the saved path and download the pending link.
	 */
	final void showChoosePathDialog(){
		BaseDialog dialog = new BaseDialog(MessageOldActivity.this, R.style.dialog);
		dialog.setTitle("提示");
		dialog.setMessage("请选择存放文件的路径");
		dialog.setPositiveButton("默认路径", new BaseDialog.OnBtClickListner() {

			@Override
			public void onClick() {
				defaultDownPath();
			}
		});
		dialog.setNegativeButton("修改路径",new BaseDialog.OnBtClickListner() {
			@Override
			public void onClick() {
				Intent intent = new Intent();
				intent.putExtra("from", 0);
				intent.setClass(MessageOldActivity.this, FileBrowser.class);
				startActivityForResult(intent, 2);
			}
		});
		dialog.show();
	}
	/**
	 * CookieSyncManager.createInstance must run before getInstance().sync() is called. Only the
	 * cookie length and whether a cookie was stored are logged, never the values.
	 */
	final void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		
		try {
			String cookie=getCookie();
			WtLog.i(TAG, "cookie length="+cookie.length());
			cm.setCookie(url,cookie);
		} catch (Exception e) {
			e.printStackTrace();
			WtLog.e(TAG,e.toString());
		}
		String newCookie = cm.getCookie(url);
		WtLog.i(TAG, "cookie2 set=" + (newCookie != null));
		CookieSyncManager.getInstance().sync();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode rather than requestCode. Code 1 comes back from the login flow,
		// and code 10 comes back from the folder browser.
		switch(resultCode){
		case 1:
			fromLogin=true;
			
			bar.setVisibility(View.VISIBLE);
			// The global login type is taken first, then replaced by the "loginType" extra
			// whenever the returned intent has extras.
			if(GloableParameters.login!=null&&StringUtils.isNotBlank(GloableParameters.login.type)){
				loginType=GloableParameters.login.type;
			}
			if(data.getExtras()!=null){
				loginType=data.getExtras().getString("loginType");
			}
			if(StringUtils.isNotBlank(msgPush)&&StringUtils.isNotBlank(loginType)){
				// The fetch runs on a thread and then posts what=0, so handler case 0 renders
				// whatever messageDetail holds at that moment.
				new Thread() {
					Message msg = Message.obtain();
					public void run() {
						Log.i(TAG, "msgType="+msgType);
						messageDetail=getMessageDetail1(msgPush,loginType,msgType, GlobalURL.NOTIFY_CLICK_URL, MessageOldActivity.this);
						
						msg.what=0;
						handler.sendMessage(msg);
						
					}
				}.start();
			}
			break;
		case 10:
			path=sp.getString("path", "");
			downFile(curDownUrl,path);
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// Mode 0 is private; this preferences file holds only the chosen download path.
		sp = getSharedPreferences("down", 0);
		path=sp.getString("path", "");
		tv_title=(TextView) findViewById(R.id.title);
		tv_date=(TextView) findViewById(R.id.date);
		tv_content=(TextView) findViewById(R.id.content);
		ll_empty=(LinearLayout) findViewById(R.id.ll_empty);
		bar=(ProgressBar) findViewById(R.id.bar);
		tv_none=(TextView) findViewById(R.id.text);
		wb_article=(WebView) findViewById(R.id.wb_article);
		
		wb_article.getSettings().setSaveFormData(true);
		wb_article.getSettings().setLoadsImagesAutomatically(true);// 设置加载图片
		wb_article.getSettings().setSupportMultipleWindows(true);
		wb_article.getSettings().setAllowFileAccess(true); // 设置允许访问文件数据
		wb_article.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wb_article.getSettings().setUseWideViewPort(false);
		wb_article.getSettings().setLoadWithOverviewMode(true);
		wb_article.getSettings().setJavaScriptEnabled(true);// 设置支持javascript脚本
		// Cached pages are used when available, with the network as fallback.
		wb_article.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wb_article.setWebViewClient(new MyWebViewClient(MessageOldActivity.this));
		
		String title,date,content;
		Bundle data=getIntent().getExtras();
		msgPush=data.getString("msgPush");
		loginType=data.getString("loginType");
		msgType=data.getString("msgType");
		fromLogin=data.getBoolean("fromLogin");
		if(fromLogin){
			GloableParameters.setNotiNull();
		}
		// A logged-in login type overrides the one in the intent. The database is opened only when
		// a user id is also present.
		if(GloableParameters.login!=null){
			if(StringUtils.isNotBlank(GlobalUserInfo.USERID)){
				dao =new MessageDao(MessageOldActivity.this, GlobalUserInfo.USERID);//初始化数据库
			}
			if(StringUtils.isNotBlank(GloableParameters.login.type)){
				loginType=GloableParameters.login.type;
			}
		}
		// All three of push id, login type and message type must be non-blank to fetch. A push id
		// without login type goes through the splash screen, and no push id means the content came
		// in the intent.
		if(StringUtils.isNotBlank(msgPush)&&StringUtils.isNotBlank(loginType)&&StringUtils.isNotBlank(msgType)){
			bar.setVisibility(View.VISIBLE);
			new Thread() {
				Message msg = Message.obtain();
				public void run() {
					messageDetail=getMessageDetail1(msgPush,loginType,msgType, GlobalURL.NOTIFY_CLICK_URL, MessageOldActivity.this);
					
					msg.what=0;
					handler.sendMessage(msg);
					
				}
			}.start();
		}else if(StringUtils.isNotBlank(msgPush)&&StringUtils.isBlank(loginType)){
			// Splash is told this is a message launch and given the ids, and this activity
			// finishes right after starting it.
			Intent intent=new Intent(this,SplashActivity.class);
			intent.putExtra("message",true);
			intent.putExtra("msgPush", msgPush);
			intent.putExtra("msgType", msgType);
			startActivityForResult(intent, 0);
			finish();
		}else if(StringUtils.isBlank(msgPush)){
			title=data.getString("title");
			date=data.getString("date");
			content=data.getString("content");
			tv_title.setText(title);
			tv_date.setText(date);
			// This branch reads GloableParameters.login.site[0], so it relies on login data
			// already being present.
			synCookies(MessageOldActivity.this, GloableParameters.login.site[0].JGURL);
			wb_article.loadDataWithBaseURL(GloableParameters.login.site[0].JGURL, formatHtml(content), "text/html", "utf-8",null);
			Log.i(TAG, Html.fromHtml(content).toString());
			bar.setVisibility(View.GONE);
		}
		View back=findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key goes to back() and is consumed. Repeats and
		// other keys keep default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Runs on the main thread and dispatches on what: 4 connection error, 0 render the fetched
	 * detail, 11 download failure, 6 mark-read results. Any exception inside is caught and
	 * printed, so a malformed message does not crash the screen.
	 */
	public Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
			switch (msg.what) {
			case 4:
				ll_empty.setVisibility(View.VISIBLE);
				bar.setVisibility(View.GONE);
				String error=(String) msg.obj;
				Toast.makeText(MessageOldActivity.this, "连接出错了,请您重试！", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				bar.setVisibility(View.GONE);
				// A non-null detail is rendered and stored like the callback does. A null detail
				// shows the empty view and tells the notice list (what=8, push id) that loading
				// failed.
				if(messageDetail!=null){
					
					ll_empty.setVisibility(View.GONE);
					tv_title.setText(messageDetail.getMsgTitle());
					if(StringUtils.isNotBlank(messageDetail.getMsgContent())){
						synCookies(MessageOldActivity.this, GloableParameters.login.site[0].JGURL);
						wb_article.loadDataWithBaseURL(GloableParameters.login.site[0].JGURL, formatHtml(messageDetail.getMsgContent()), "text/html", "utf-8",null);
					}else{
						ll_empty.setVisibility(View.VISIBLE);
						tv_none.setText("暂无内容");
						tv_content.setText("");
					}
					tv_date.setText(messageDetail.getMsgDate());
					String messId=messageDetail.getMsgId();
					if(dao!=null){
						// A blank id leaves the switch here, so neither the database nor the list
						// fragments hear about this message.
						if(StringUtils.isBlank(messageDetail.getMsgId())){
							break;
						}
						if(dao.isMessageExist(messageDetail.getMsgId()))
						{
							dao.updateMessageInfo(messageDetail, true);
						}
						else
						{
							MessageInfo messageInfo=new MessageInfo();
							messageInfo.id=messageDetail.getMsgId();
							String date=messageDetail.getMsgDate();
							if(StringUtils.isBlank(date)){
								date=DateUtil.format(new Date(),DateUtil.FORMAT_LONG);
							}
							messageInfo.date=formatDate(date);
							
							messageInfo.author=messageDetail.getMsgAuthor();
							messageInfo.content=messageDetail.getMsgContent();
							messageInfo.isRead=true;
							messageInfo.title=messageDetail.getMsgTitle();
							messageInfo.typeId =msgType;
							dao.insert(messageInfo);
						}
					}
					if(NoticeListFragment.handler!=null){
						//通知更新信息的状态
						Message msg2=Message.obtain();
						msg2.what=5;
						msg2.obj=messageDetail;
						NoticeListFragment.handler.sendMessage(msg2);
					}
					Message msg2=Message.obtain();
					msg2.what=7;
					msg2.obj=messId;
					if(MessageListFragment.handler!=null){
						MessageListFragment.handler.sendMessage(msg2);
						Intent intent = new Intent("com.jalnorio.whatyschool.news");  
						sendBroadcast(intent);
					}
				}else{
					ll_empty.setVisibility(View.VISIBLE);
					Toast.makeText(getApplicationContext(), "当前网络不给力哦", Toast.LENGTH_SHORT).show();
					if(NoticeListFragment.handler!=null){
						//通知更新信息的状态
						Message msg2=Message.obtain();
						msg2.what=8;
						msg2.obj=msgPush;
						NoticeListFragment.handler.sendMessage(msg2);
					}
				}
				break;
			case 11:
				Toast.makeText(MessageOldActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				// Each pass logs entries 0 and 1. An array with fewer than two entries throws, and
				// the surrounding catch absorbs it.
				String[] res=(String[]) msg.obj;
				for (int i = 0; i < res.length; i++) {
					WtLog.i(TAG, "MarkRead:"+res[0]+"&"+res[1]);
					if(StringUtils.isBlank(res[0])){
						continue;
					}
					if(res[0].contains("false")){
						
					}
				}
				break;
			default:
				break;
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
		/**
		 * Analytics page end and pause here pair with page start and resume in onResume under the
		 * same TAG.
		 */
		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd(TAG);
			MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	/**
	 * Static nested class holding an explicit activity reference, so it can reach the activity's
	 * download state and dialogs.
	 */
	public static  class MyWebViewClient extends WebViewClient {
			private final MessageOldActivity activity;
			MyWebViewClient(MessageOldActivity messageOldActivity) {
				activity=messageOldActivity;
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				activity.curDownUrl=url;
				String kind=url.substring(url.lastIndexOf("."),url.length());
				if(!kind.contains(".htm")&&!kind.contains(".cn")&&!kind.contains(".com")&&(kind.length()<=6||kind.contains("?valid"))){
					if(StringUtils.isNotBlank(activity.path)){
						activity.downFile(url,activity.path);
					}else{
						activity.showChoosePathDialog();
					}
				}else{
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					activity.startActivity(intent);
				}
				return true;
			}
		}
	
}
