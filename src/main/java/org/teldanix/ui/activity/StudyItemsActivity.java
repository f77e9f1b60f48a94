/*
 * Shows the study items of one menu. onCreate reads menuId and menuName from the intent, builds
 * the views, and getItems fetches the menu's JSON on a background thread. MyHandler receives the
 * reply on the main thread, caches the raw text in MenuDao, parses it into a StudyItem and calls
 * setAdapter. setAdapter either lists the records through StudyItemAdapter or renders a single
 * record's HTML in the WebView. Links tapped in that page go to MyWebViewClient, which hands some
 * to another app and downloads others into the folder stored under "path" in the "down"
 * preferences, asking through showChoosePathDialog when that folder is unset or missing.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.HtmlCleaner;
import org.teldanix.bean.MyCookie;
import org.teldanix.bean.StudyItem;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.CookieDao;
import org.teldanix.db.MenuDao;
import org.teldanix.ui.view.BaseDialog;
import org.teldanix.ui.view.BaseDialog.OnBtClickListner;
import org.teldanix.utils.DateUtil;
import org.teldanix.utils.MyDownload;
import org.teldanix.utils.OpenFile;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtLog;
import android.os.Message;
import android.widget.Toast;
import java.lang.ref.WeakReference;
import org.json.JSONArray;
import org.json.JSONObject;
import android.net.Uri;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class StudyItemsActivity extends Activity {

	protected static final String TAG = "StudyItemsActivity";

	private ListView lv_items;
	private StudyItemAdapter itemAdapter;
	private LinearLayout ll_info;
	private TextView title;
	private TextView date;
	WebView wb;
	ProgressBar bar;
	MenuDao dao;

	StudyItem studyItem;
	Handler handler;
	String menuId;
	String menuName;
	String curDownUrl = "";
	public ProgressDialog pd;
	private SharedPreferences sp;
    TextView tv_none;
	String path;
	private CookieDao cookieDao;

	/**
	 * Swaps the WebView for a full-screen custom view, such as a playing video, by replacing wb in
	 * its parent, and puts wb back on hide. myView and myCallback record what is currently shown
	 * so the hide step can restore wb into the same parent.
	 */
	WebChromeClient webChromeClient = new WebChromeClient() {
		private View myView = null;
		private WebChromeClient.CustomViewCallback myCallback = null;
		@Override
		public void onHideCustomView() {
			long id = Thread.currentThread().getId();
			if (myView != null) {
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}
				ViewGroup parent = (ViewGroup) myView.getParent();
				parent.removeView(myView);
				parent.addView(wb);
				myView = null;
			}

		}

		@Override
		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback callback) {
			long id = Thread.currentThread().getId();
			// If a callback is still pending, a second show request only dismisses it instead of
			// stacking another view. wb stays detached until onHideCustomView re-adds it.
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
			} else {
				ViewGroup parent = (ViewGroup) wb.getParent();
				String name = parent.getClass().getName();
				parent.removeView(wb);
				parent.addView(view);
				myView = view;
				myCallback = callback;
				webChromeClient = this;
			}
		}

	};

	/**
	 * Creates the acme/acmeFile folder on external storage and saves its absolute path under
	 * "path", where onCreate and onActivityResult read it back. It then starts the pending
	 * download of curDownUrl into that folder.
	 */
	final void defaultDownPath() {
		File file = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/acme/");
		if (!file.exists()) {
			file.mkdirs();
		}
		String path = file.getAbsolutePath() + "/" + "acmeFile";

		File f2 = new File(path);
		if (!f2.exists()) {
			f2.mkdirs();
		}
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("path", f2.getAbsolutePath());
		edit.commit();
		downFile(curDownUrl, f2.getAbsolutePath());
	}

	/**
	 * The local file name is the URL text after its last slash; for example ".../docs/guide.pdf"
	 * with folder F gives F/guide.pdf. If that file already exists it is opened at once and
	 * nothing is downloaded. Otherwise a worker thread downloads it while the progress dialog
	 * shows.
	 */
	final void downFile(String fileUrl, String downpath) {
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(true);
		pd.setMessage("正在下载更新");

		String tempPath = downpath + "/"
				+ fileUrl.substring(fileUrl.lastIndexOf("/") + 1);

		File file = new File(tempPath);
		if (file.exists() && file.isFile()) {
			OpenFile.openFile(file, this);

		} else {
			pd.show();
			new Thread() {
				public void run() {
					try {
						// loginType is joined with "&" when the URL already has a query and with
						// "?" otherwise. For example ".../a.doc" becomes ".../a.doc?loginType=T",
						// while ".../get?id=1" becomes ".../get?id=1&loginType=T". The saved file
						// name still comes from the unmodified fileUrl.
						final File file = MyDownload.myDown2(
								StudyItemsActivity.this, fileUrl + (fileUrl.contains("?") ? "&" : "?") + "loginType="
										+ GloableParameters.login.type, pd,
								downpath
										+ "/"
										+ fileUrl.substring(
												fileUrl.lastIndexOf("/") + 1,
												fileUrl.length()));
						// A null result or any exception posts code 11, so the failure toast is
						// shown on the main thread by MyHandler.
						if (file != null) {
							OpenFile.openFile(file, StudyItemsActivity.this);
							pd.dismiss();
						} else {
							handler.sendEmptyMessage(11);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(11);
					}
				};

			}.start();

		}
	}

	/**
	 * Joins the cookies stored for the current user as name=value pairs, each ending in a
	 * semicolon, for example "a=1;b=2;". Returns an empty string when no user id is set.
	 */
	private String getCookie() {
		String result = "";
		if (StringUtils.isNotBlank(GlobalUserInfo.USERID)) {
			CookieDao cookieDao = new CookieDao(this, GlobalUserInfo.USERID);
			ArrayList<MyCookie> cookies = cookieDao.getCookies();

			StringBuffer sb = new StringBuffer();
			for (MyCookie cookie : cookies) {
				sb.append(cookie.getName() + "=");
				sb.append(cookie.getValue() + ";");
			}
			result = sb.toString();
		}
		return result;
	}

	/**
	 * Query pairs are appended directly after STUDY_GETIITEMS_URL, so that constant must already
	 * end with "?" or "&". A reply is posted as code 6; timeouts and other failures are posted as
	 * code 4 with the text to toast.
	 */
	private void getItems() {
		new Thread() {
			public void run() {

				StringBuilder url = new StringBuilder();
				url.append(GlobalURL.STUDY_GETIITEMS_URL);
				url.append("loginID=").append(GlobalUserInfo.USERID);
				url.append("&siteCode=").append(GlobalUserInfo.USERSITECODE);
				url.append("&loginToken=").append(GlobalUserInfo.USERTOKEN);
				url.append("&menuID=").append(menuId);

				try {
					String result = SendData.get(url.toString());
					handler.obtainMessage(6, result).sendToTarget();
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
					handler.obtainMessage(4, "请求超时，请稍后重试")
							.sendToTarget();
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					handler.obtainMessage(4, "请求超时，请稍后重试")
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(4, e.toString())
							.sendToTarget();
				}
			};

		}.start();
	}

	final void myFinish() {

		// Calls the page's stopAllVideo function before finishing, so media playing in the article
		// stops. Both the back button and the back key come through here.
		wb.loadUrl("javascript:stopAllVideo()");
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_items);
		sp = getSharedPreferences("down", 0);
		path = sp.getString("path", "");

		// downFile reads GloableParameters.login.type, so login is initialised here when it is
		// still null.
		if (GloableParameters.login == null) {
			GloableParameters.initLogin(this);
		}

		if (StringUtils.isNotBlank(GlobalUserInfo.USERID)) {
			// The MenuDao is recreated only when it is absent or bound to another user. With a
			// blank USERID, dao stays null and the handler skips caching.
			if (dao == null || !GlobalUserInfo.USERID.equals(dao.getName())) {
				dao = new MenuDao(this, GlobalUserInfo.USERID);
			}
		}
		// The handler must exist before getItems starts its thread, because that thread posts its
		// result to it.
		handler = new MyHandler(this);

		menuId = getIntent().getStringExtra("menuId");
		menuName = getIntent().getStringExtra("menuName");

		bar = (ProgressBar) findViewById(R.id.bar);
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText(menuName);

		lv_items = (ListView) findViewById(R.id.lv_studyItems);
		ll_info = (LinearLayout) findViewById(R.id.ll_info);
		title = (TextView) findViewById(R.id.title);
		date = (TextView) findViewById(R.id.date);

		bar.setVisibility(View.VISIBLE);
		wb = (WebView) findViewById(R.id.wb_article);
		wb.getSettings().setJavaScriptEnabled(true);
		wb.setWebChromeClient(webChromeClient);
		lv_items.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A record with blank recordContent is treated as a container and opened by id in
				// StudyRecordsActivity. Otherwise its content is shown directly in
				// ArticleDetailActivity, with the title passed as both title extras.
				String itemId = studyItem.resultList[position].recordId;
				String content = studyItem.resultList[position].recordContent;
				if (StringUtils.isBlank(content)) {
					Intent intent = new Intent(StudyItemsActivity.this,
							StudyRecordsActivity.class);
					intent.putExtra("itemId", itemId);
					intent.putExtra("menuname", menuName);
					startActivity(intent);
				} else {
					String d = studyItem.resultList[position].recordDate;
					String t = studyItem.resultList[position].recordTitle;
					Intent intent = new Intent(StudyItemsActivity.this,
							ArticleDetailActivity.class);
					intent.putExtra("title", t);
					intent.putExtra("top_title", t);
					intent.putExtra("date", d);
					intent.putExtra("content", content);
					startActivity(intent);
				}
			}
		});
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				myFinish();
			}
		});
		tv_none = (TextView) findViewById(R.id.tv_none);
		getItems();
	}

	/**
	 * resultType "1" shows the list, with tv_none visible when it is empty. "0" shows a single
	 * record in ll_info. This must run after studyItem is set; in the code shown, only the handler
	 * calls it.
	 */
	final void setAdapter() {
		if ("1".equals(studyItem.resultType)) {
			lv_items.setVisibility(View.VISIBLE);
			ll_info.setVisibility(View.GONE);
			if(studyItem.resultList.length<=0){
				tv_none.setVisibility(View.VISIBLE);
			}
			else{
				tv_none.setVisibility(View.GONE);
			}
			if (itemAdapter == null) {
				// The adapter is created once and reads activity.studyItem on every call.
				// Replacing studyItem and setting the adapter again is therefore enough to show
				// new data.
				itemAdapter = new StudyItemAdapter(this, this);
			} 
			lv_items.setAdapter(itemAdapter);
			

		} else if ("0".equals(studyItem.resultType)) {
			ll_info.setVisibility(View.VISIBLE);
			lv_items.setVisibility(View.GONE);

			title.setText(studyItem.resultInfo.recordTitle);
			String temp =studyItem.resultInfo.recordDate ;
			// Text from the last dot onward is dropped so a value with fractional seconds fits
			// FORMAT_LONG. If the reformatted result is blank, the raw recordDate is shown
			// instead.
			if(temp.contains(".")){
				temp = temp.substring(0,temp.lastIndexOf("."));
			}
			Date d= DateUtil.parse(temp,DateUtil.FORMAT_LONG);
			String result=DateUtil.format(d,"yyyy-MM-dd HH:mm");
			if(StringUtils.isNotBlank(result)){
				date.setText(result);
			}else{
				date.setText(studyItem.resultInfo.recordDate);
			}
			if(StringUtils.isBlank(studyItem.resultInfo.recordContent)){
				tv_none.setVisibility(View.VISIBLE);	
			}
			else{
				tv_none.setVisibility(View.GONE);
			}
			// HtmlCleaner turns the content fragment into a full document, so the inner HTML taken
			// from its root contains the body tags that the replacements below look for.
			HtmlCleaner parser = new HtmlCleaner();
			TagNode doc = null;
			try {
				doc = parser.clean(new ByteArrayInputStream(studyItem.resultInfo.recordContent.getBytes("UTF-8")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		String resultString1 = parser.getInnerHtml(doc);			
			
			final String content = resultString1.toString();
			WebSettings webSettings = wb.getSettings();
			webSettings.setSaveFormData(true);
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setAllowFileAccess(true);
			wb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			wb.getSettings().setUseWideViewPort(false);
			wb.getSettings().setLoadWithOverviewMode(true);
			
			wb.getSettings().setJavaScriptEnabled(true);
			wb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			// Restyle the body and scale all images to the view width
			String url = content.toString().replace(
					"<body>",
					"<body style=\"background-color:#f8f8f8;"
							+ "font-size:18px;"
							+ "word-break:break-all;line-height:150%\">")
					.replace(
							"</body>",
							"</body><script type=\"text/javascript\">var imgs=document.getElementsByTagName(\"img\");var cssText=\"width:100%\";for(i=0;i<imgs.length; i++){imgs[i].removeAttribute(\"height\");imgs[i].removeAttribute(\"style\");imgs[i].setAttribute(\"style\",cssText);}</script>")
					.replace("<o:p />&lt;/?xml:namespace&gt;</span>", "");

			// Link taps in the rendered page are sent to MyWebViewClient, which opens or downloads
			// them instead of navigating.
			wb.setWebViewClient(new MyWebViewClient(this));

			try {
				// A copy of the final page is written to index.html on the storage root. A write
				// failure is only logged and the page still loads.
				FileWriter fw = new FileWriter("/sdcard/" + "index.html");
				fw.write(url);
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The charset is given in the MIME type, and the encoding argument is left null.
			wb.loadData(url, "text/html; charset=UTF-8", null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// The back key goes through myFinish so video playback is stopped, and the event is
		// consumed.
		case KeyEvent.KEYCODE_BACK:
			myFinish();
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * The default button calls defaultDownPath. The other button opens FileBrowser with request
	 * code 2, whose result onActivityResult handles.
	 */
	final void showChoosePathDialog() {
		BaseDialog dialog = new BaseDialog(this, R.style.dialog);
		dialog.setTitle("提示");
		dialog.setMessage("请选择存放文件的路径");
		dialog.setPositiveButton("默认路径", new OnBtClickListner() {
			@Override
			public void onClick() {
				defaultDownPath();
			}
		});
		dialog.setNegativeButton("修改路径", new OnBtClickListner() {
			@Override
			public void onClick() {
				Intent intent = new Intent();
				intent.putExtra("from", 0);
				intent.setClass(StudyItemsActivity.this, FileBrowser.class);
				StudyItemsActivity.this
						.startActivityForResult(intent, 2);
			}
		});
		dialog.show();
	}

	/**
	 * Clears all WebView cookies, then sets the user's stored cookie string for url and syncs, so
	 * the WebView sends only this user's cookies to that address.
	 */
	private void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		cookieManager.removeSessionCookie();// 移除
		cookieManager.removeAllCookie();

		try {
			String cookie = getCookie();

			cookieManager.setCookie(url, cookie);

		} catch (Exception e) {
			e.printStackTrace();
			WtLog.e(TAG, e.toString());
		}

		String newCookie = cookieManager.getCookie(url);

		CookieSyncManager.getInstance().sync();

	}

	/**
	 * Unlike the instance version, this one removes only session cookies, so persistent cookies
	 * survive, and it sets the caller's cookie string.
	 */
	public static void synCookies(Context context, String url, String cookie) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		cookieManager.removeSessionCookie();// 移除

		cookieManager.setCookie(url, cookie);
		CookieSyncManager.getInstance().sync();

	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent data) {
		// Request 2 is the FileBrowser. Result code 10 means a folder was picked and saved under
		// "path", so the path is reread. Any other result, including cancel, falls back to the
		// default folder.
		if (arg0 == 2) {
			if (arg1 == 10) {
				path = sp.getString("path", "");
				downFile(curDownUrl, path);

			} else {
				defaultDownPath();
			}

		}
		super.onActivityResult(arg0, arg1, data);
	}

	/**
	 * Holds the activity through a WeakReference so queued messages do not keep a finished screen
	 * alive. Messages that arrive after it has been collected are dropped.
	 */
	static class MyHandler extends Handler {
		private final WeakReference mActivity;

		MyHandler(StudyItemsActivity aty) {
			mActivity = new WeakReference(aty);
		}

		@Override
		public void handleMessage(Message msg) {
			StudyItemsActivity activity = (StudyItemsActivity) mActivity.get();
			if (activity != null) {
				super.handleMessage(msg);

				try {
					switch (msg.what) {
						case 6:
							activity.bar.setVisibility(View.GONE);
							String result = (String) msg.obj;
							// A non-blank reply is cached per menuId, inserted the first time and
							// updated afterwards.
							if (StringUtils.isNotBlank(result)) {
								if (activity.dao != null) {
									if (!activity.dao.isItemExist(activity.menuId)) {
										activity.dao.insertItem(activity.menuId, result);
									} else {
										activity.dao.updateItem(activity.menuId, result);
									}
								}
								activity.tv_none.setVisibility(View.GONE);

								StudyItem item = new StudyItem();
								JSONObject json = new JSONObject(result);
								// 拿到大的数组
								JSONArray jarray = json.getJSONArray("info");

								// More than one element in "info" means a list (type "1"); one
								// element or none means a single record. For example, three
								// elements give a list and one element gives a detail view.
								item.resultType = jarray.length() > 1 ? "1" : "0";

								if (item.resultType.equals("1")) {
									item.initRecord(jarray);
								} else {
									item.initResultInfo(jarray);
								}
								activity.studyItem = item;
								activity.setAdapter();
							} else {
								activity.tv_none.setVisibility(View.VISIBLE);
							}

							break;
						case 11:
							Toast.makeText(activity, "下载失败...", Toast.LENGTH_SHORT).show();
							break;
						case 4:
							activity.bar.setVisibility(View.GONE);
							Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					WtLog.i(StudyItemsActivity.TAG, e.toString());
					activity.tv_none.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	static class MyWebViewClient extends WebViewClient {
		private final StudyItemsActivity activity;

		MyWebViewClient(StudyItemsActivity activity) {
			this.activity = activity;
		}

		/**
		 * Records url as curDownUrl so the path dialog can resume the same download later. The
		 * suffix from the last dot decides the branch: ".../pack.zip" gives ".zip" and is opened
		 * by another app through ACTION_VIEW, while ".../notes.pdf" gives ".pdf" and is
		 * downloaded. Returning true stops the WebView from navigating on its own.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			WtLog.i(StudyItemsActivity.TAG, "下载地址=" + url);
			activity.curDownUrl = url;
			String temp = url.substring(url.lastIndexOf("."), url.length());
			if (temp.contains(".htm") || temp.contains(".cn") || temp.contains(".com") || temp.contains(".doc") || temp.contains(".rar") || temp
					.contains(".zip")) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				activity.startActivity(intent);
			} else {
				// The download goes straight to the saved folder only when that folder exists.
				// Otherwise the user is asked to choose one.
				if (StringUtils.isNotBlank(activity.path)) {
					File f = new File(activity.path);
					if (!f.exists()) {
						activity.showChoosePathDialog();
					} else {
						activity.downFile(url, activity.path);
					}

				} else {
					activity.showChoosePathDialog();

				}
			}
			return true;
		}

		;
	};

	/**
	 * Reads the activity's current studyItem.resultList on every call, so the row count always
	 * equals that array's length.
	 */
	static class StudyItemAdapter extends BaseAdapter {
		private final StudyItemsActivity activity;
		private Context context;

		public StudyItemAdapter(StudyItemsActivity activity, Context context) {
			this.activity = activity;
			this.context = context;
		}

		public int getCount() {
		   return  activity.studyItem.resultList.length;
		}

		public Object getItem(int position) {
		   return  activity.studyItem.resultList[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View inflate = null;
			// Recycled rows are reused, and every field is set again below, so no stale title or
			// icon remains.
			if (convertView == null) {
				inflate = View.inflate(context, R.layout.item_study, null);
			} else {
				inflate = convertView;
			}
			TextView tv_menuItem = (TextView) inflate.findViewById(R.id.tv_menuItem);
			ImageView iv_icon = (ImageView) inflate.findViewById(R.id.iv_icon);

			tv_menuItem.setText(activity.studyItem.resultList[position].recordTitle);

			// Icons cycle with the row position modulo 3. For example, rows 0, 3 and 6 get the
			// first icon, row 4 the second and row 5 the third.
			int p = position % 3;

			if (p == 0) {
				iv_icon.setImageResource(R.drawable.courseprofile_ico1_50_50);
			} else if (p == 1) {
				iv_icon.setImageResource(R.drawable.courseprofile_ico2_50_50);
			} else {
				iv_icon.setImageResource(R.drawable.courseprofile_ico3_50_50);
			}

			return inflate;
		}
	}
}
