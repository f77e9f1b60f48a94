/*
 * Shows the study records under one item id, either as a list of records or as a single record
 * whose HTML body is rendered in a WebView. getItems posts the server's JSON reply from a worker
 * thread to MyHandler, which caches the reply per item id in MenuDao, parses it into a StudyItem
 * and calls setAdapter to choose the layout. When the request fails, the handler rebuilds the
 * screen from the cached reply for the same id instead. Tapping a listed record opens a new
 * instance of this activity for that record's id, so records can nest. The WebChromeClient swaps
 * the WebView for a full-screen video view and back.
 */
package org.teldanix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnorio.cupzx.R;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.HtmlCleaner;
import org.json.JSONArray;
import org.json.JSONObject;
import org.teldanix.bean.StudyItem;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.MenuDao;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtLog;

public class StudyRecordsActivity extends BaseWebviewActivity {
	protected static final String TAG = "StudyItemsActivity";
	private ListView lv_items;
	StudyItem studyItem;
	private StudyItemAdapter itemAdapter;
	private LinearLayout ll_info;
	MenuDao dao;
	private TextView title;
	private TextView date;
	String itemId;
	Handler handler;
	ProgressBar bar;
	TextView tv_none;

	/**
	 * The request runs on a background thread and reports every outcome to the handler: what 6
	 * carries the raw reply and what 4 carries an error text. Both timeout types get a fixed text
	 * and other exceptions their toString, but the handler's case 4 ignores msg.obj and shows its
	 * own toast.
	 */
	private void getItems() {
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("itemId", itemId));
				params.add(new BasicNameValuePair("loginType", GloableParameters.login.type));
				try {
					String ret = SendData.sendData(GlobalURL.STUDY_GETRECORDS_URL, params,
							StudyRecordsActivity.this,true);
					WtLog.i(TAG, ret);
					Message msg = new Message();
					msg.what = 6;
					msg.obj = ret;
					handler.sendMessage(msg);
				} catch (ConnectTimeoutException e) {
					Message msg = new Message();
					msg.what = 4;
					msg.obj = "请求超时，请稍后重试";
					handler.sendMessage(msg);
				} catch (SocketTimeoutException e) {
					Message msg = new Message();
					msg.what = 4;
					msg.obj = "请求超时，请稍后重试";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 4;
					msg.obj = e.toString();
					handler.sendMessage(msg);

				}

			};
		}.start();
	}

	/**
	 * Runs on the UI thread from the handler after studyItem is replaced. resultType "1" shows the
	 * list and "0" shows the single-record panel. Any other value leaves the views unchanged.
	 */
	final void setAdapter() {
		if ("1".equals(studyItem.resultType)) {
			lv_items.setVisibility(View.VISIBLE);
			ll_info.setVisibility(View.GONE);
			// An empty list stays visible but shows the tv_none placeholder.
			if (studyItem.resultList.length > 0)
				tv_none.setVisibility(View.GONE);
			else
				tv_none.setVisibility(View.VISIBLE);
			// 绑定新的数据适配器
			if (itemAdapter == null)
				itemAdapter = new StudyItemAdapter(this);
			lv_items.setAdapter(itemAdapter);
		} else if ("0".equals(studyItem.resultType)) {
			ll_info.setVisibility(View.VISIBLE);
			lv_items.setVisibility(View.GONE);
			title.setText(studyItem.resultInfo.recordTitle);
			date.setText(studyItem.resultInfo.recordDate);
			if(StringUtils.isBlank(studyItem.resultInfo.recordContent)){
				tv_none.setVisibility(View.VISIBLE);
			}else{
				tv_none.setVisibility(View.GONE);
			}
			// HtmlCleaner accepts malformed HTML, and getInnerHtml returns the markup inside the
			// cleaned root element, which becomes the WebView content.
			HtmlCleaner reader = new HtmlCleaner();
			TagNode document = null;// 声明文档
			// document stays null if the content cannot be read as XML; reader.getInnerHtml(document) below
			// is then called with null, so its null handling decides what the WebView gets.
			try {
				document = reader.clean(new ByteArrayInputStream(studyItem.resultInfo.recordContent.getBytes("UTF-8")));// 读取XML内容
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 获得要加载的页面内容
			String content = reader.getInnerHtml(document);

			configWebview();
			loadContent(content);

		}
	}
	/**
	 * Static and holding only a weak reference, so a queued message does not keep a closed
	 * activity alive. If the activity has been collected, the message is dropped.
	 */
	static class MyHandler extends Handler {
		private final WeakReference mActivity;

		MyHandler(StudyRecordsActivity activity) {
			mActivity = new WeakReference(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			StudyRecordsActivity activity = (StudyRecordsActivity) mActivity.get();
			if (activity != null) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					case 6:
						activity.bar.setVisibility(View.GONE);
						String ret = (String) msg.obj;
						// A blank reply or "{}" counts as no data: it is not cached and only the
						// placeholder is shown.
						if (StringUtils.isNotBlank(ret) && !"{}".equals(ret)) {
							activity.tv_none.setVisibility(View.GONE);
							// 缓存返回的数据
							if (activity.dao != null) {
								if (!activity.dao.isRecordExist(activity.itemId))
									activity.dao.insertRecord(activity.itemId, ret);
								else
									activity.dao.updateRecord(activity.itemId, ret);
							}
							JSONObject json = new JSONObject(ret);
							String resultType = json.getString("resultType");
							StudyItem studyItem = new StudyItem();
							studyItem.resultType = resultType;
							if ("1".equals(resultType)) {
								JSONArray resultList = json.getJSONArray("resultList");
								studyItem.initRecord(resultList);
							} else if ("0".equals(resultType)) {
								// resultInfo is a single object, wrapped in a one-element array
								// because initResultInfo takes a JSONArray.
								studyItem.initResultInfo(new JSONArray().put(json.getJSONObject("resultInfo")));
							}
							activity.studyItem = studyItem;
							// 设置Adapter
							activity.setAdapter();
						} else {
							activity.tv_none.setVisibility(View.VISIBLE);
						}
						break;
					// Every failure lands here. When a cached reply exists for this itemId, it is
					// parsed exactly as in case 6. Without one, only the toast appears.
					case 4:
						activity.bar.setVisibility(View.GONE);
						Toast.makeText(activity, "请求超时,请稍候重试!", Toast.LENGTH_SHORT).show();

						// 请求失败时使用缓存的数据
						if (activity.dao != null && activity.dao.isRecordExist(activity.itemId)) {
							String altRet = activity.dao.getRecord(activity.itemId);
							JSONObject altjson = new JSONObject(altRet);
							String altresultType = altjson.getString("resultType");
							StudyItem altStudyItem = new StudyItem();
							altStudyItem.resultType = altresultType;
							if ("1".equals(altresultType)) {
								JSONArray altresultList = altjson.getJSONArray("resultList");
								altStudyItem.initRecord(altresultList);
							} else if ("0".equals(altresultType)) {
								altStudyItem.initResultInfo(new JSONArray().put(altjson.getJSONObject("resultInfo")));
							}
							activity.studyItem = altStudyItem;
							// 设置Adapter
							activity.setAdapter();
						}
						break;
					}
				} catch (Exception e) {
					WtLog.i(TAG, e.toString());
					activity.tv_none.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	/**
	 * 
	 * 对应列表项的adapter
	 * 
	 */
	static class StudyItemAdapter extends BaseAdapter {
		final StudyRecordsActivity activity;

		public StudyItemAdapter(StudyRecordsActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// Only called while resultType is "1", because the adapter is set only in that branch.
			return activity.studyItem.resultList.length;
		}

		@Override
		public Object getItem(int position) {
			return activity.studyItem.resultList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused and only its text and icon are overwritten.
				convertView = View.inflate(activity, R.layout.item_study, null);
			}
			TextView tv_item = (TextView) convertView
					.findViewById(R.id.tv_menuItem);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			// 显示栏目标题
			tv_item.setText(activity.studyItem.resultList[position].recordTitle);
			// Icons cycle through three drawables by position, for example position 4 gives 4 % 3
			// = 1 and the second icon.
			switch (position % 3) {
			case 0:
				imageView.setImageResource(R.drawable.courseprofile_ico1_50_50);
				break;
			case 1:
				imageView.setImageResource(R.drawable.courseprofile_ico2_50_50);
				break;
			case 2:
				imageView.setImageResource(R.drawable.courseprofile_ico3_50_50);
				break;
			}
			return convertView;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_items);
		if (GloableParameters.login == null)
			GloableParameters.initLogin(this);
		// A DAO is created only when a user id is known and the current one is missing or belongs
		// to a different user.
		if (StringUtils.isNotBlank(GlobalUserInfo.USERID)) {
			if (dao == null || !GlobalUserInfo.USERID.equals(dao.getName()))
				dao = new MenuDao(this, GlobalUserInfo.USERID);
		}
		// The handler must exist before getItems starts, because the worker thread posts to it.
		handler = new MyHandler(this);
		itemId = getIntent().getStringExtra("itemId");
		String menuname = getIntent().getStringExtra("menuname");
		bar = (ProgressBar) findViewById(R.id.bar);
		((TextView) findViewById(R.id.tv_title)).setText(StringUtils.isBlank(menuname) ? "课程公告" : menuname);
		lv_items = (ListView) findViewById(R.id.lv_studyItems);
		ll_info = (LinearLayout) findViewById(R.id.ll_info);
		title = (TextView) findViewById(R.id.title);
		date = (TextView) findViewById(R.id.date);
		bar.setVisibility(View.VISIBLE);
		wb = (WebView) findViewById(R.id.wb_article);
		wb.setWebChromeClient(webChromeClient);
		tv_none = (TextView) findViewById(R.id.tv_none);
		lv_items.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The child activity receives no menuname extra, so it shows the default title.
				StudyItem item = studyItem;
				String nextItemId =  item.resultList[position].recordId;

				Intent intent = new Intent(StudyRecordsActivity.this, StudyRecordsActivity.class);
				intent.putExtra("itemId", nextItemId);
				startActivity(intent);
			}
		});

		((ImageButton) findViewById(R.id.back)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回
				StudyRecordsActivity.this.onBackPressed();
			}
		});
		// The request starts last, after bar, tv_none and the other views the handler touches have
		// been assigned.
		getItems();
	}
	
	/* 支持网页视频全屏播放。 */
	WebChromeClient webChromeClient = new WebChromeClient() {
		private View myView = null; // 当前视频view
		private CustomViewCallback myCallback = null; // 回调
		
		/**
		 * 同时实现onShowCustomView和onHideCustomView，用视频view替换WebView显示，隐藏时再换回WebView。
		 */

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			Thread.currentThread().getId();
			// If a custom view is already showing, the new request is refused by firing the stored
			// callback and clearing it, without adding the new view.
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			} else {
				// The video view takes the WebView's place in the same parent. myView and
				// myCallback are kept so onHideCustomView can undo the swap.
				ViewGroup parent = (ViewGroup) wb.getParent(); // 当前为WebView显示内容
				parent.getClass().getName();
				parent.removeView(wb);

				parent.addView(view);
				myView = view;
				myCallback = callback;
				webChromeClient = this;
			}
		}

		@Override
		public void onHideCustomView() {
			Thread.currentThread().getId();
			// The callback is notified, the video view is removed and the WebView is put back.
			// Because addView is given no index, the WebView is appended as the parent's last
			// child.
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
	};

}
