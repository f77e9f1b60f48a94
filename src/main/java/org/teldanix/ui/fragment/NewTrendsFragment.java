/*
 * Shows one channel's article list in a pull-to-refresh list, with an optional banner image and a
 * title taken from the fragment arguments. Network work runs on plain threads: refresh loads the
 * first page, pullRefresh loads later pages, and each row click starts a thread for that article's
 * detail. Each thread posts a coded Message to MyHandler, which updates the views on the thread
 * that created it. Every raw response is stored through ArticleListDao or ArticleDetailDao before
 * parsing, so failure codes 4 and 6 can rebuild the list or open an article from the stored copy.
 * The items list is shared by the handler, the adapter and the click listener.
 */
package org.teldanix.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.teldanix.bean.Arricles;
import org.teldanix.bean.ArticleDesc;
import org.teldanix.bean.ArticleDetail;
import org.teldanix.constant.GlobalURL;
import org.teldanix.db.ArticleDetailDao;
import org.teldanix.db.ArticleListDao;
import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.ui.activity.ArticleDetailActivity;
import org.teldanix.ui.activity.LeftAndRightActivity;
import org.teldanix.ui.view.AlwaysMarqueeTextView;
import org.teldanix.unknow.parser.ArticleDetailParser;
import org.teldanix.unknow.parser.ArticleListParser;
import org.teldanix.utils.DateUtil;
import org.teldanix.utils.PromptManager;
import org.teldanix.utils.SendData;
import org.teldanix.jalnorio.log.JalnorioLog;

public class NewTrendsFragment extends Fragment {
	String url;
	/**
	 * Page number sent with each list request. A pull raises it by one and a failed page (code 7
	 * with null) lowers it back, e.g. 0 becomes 1 on a pull and returns to 0 if that request
	 * fails.
	 */
	int pNo = 0;
	int pageSize = 10;
	PullToRefreshListView lv;
	ListView lv_article;
	private String title;
	private String imgUrl;
	ProgressBar bar;
	Arricles articles;
	LinearLayout ll_none;
	String chnlId;
	/**
	 * Rows the adapter reads. Codes 0 and 4 replace the whole list, and add2Items prepends to it.
	 */
	ArrayList items = new ArrayList();
	private SmartImageView smartImg;
	private int diplayWidth;
	Handler handler;
	/**
	 * Non-null only while refresh() has a load running, so it acts as the guard that refuses a
	 * second refresh.
	 */
	Thread thread;
	private static final String TAG = "NewTrendsFragment";
	MyArticleAdapter mAdapter;
	ArticleListDao dao;
	ArticleDetailDao articleDetailDao;
	private View view;
	ArticleDetail articleDetail;
	String articleTime;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Screen width and both DAOs are set here and again in onCreateView. The null checks keep
		// one instance of each DAO whichever method runs first.
		if (getActivity() != null) {
			// 获取当前设备屏幕宽度
			WindowManager wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
			diplayWidth = wm.getDefaultDisplay().getWidth();
			if (dao == null)
				dao = new ArticleListDao(getActivity());
			if (articleDetailDao == null)
				articleDetailDao = new ArticleDetailDao(getActivity());
		}

		Thread thread = new Thread() {
			Message msg = Message.obtain();

			public void run() {
				articles = getArticleList(chnlId, String.valueOf(pNo), String.valueOf(pageSize), url, getActivity());
				msg.what = 0;

				handler.sendMessage(msg);
			}
		};

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null, so the fragment has to be built through newInstance. A
		// missing imgUrl key gives null, which hides the banner.
		this.title = getArguments().getString("title");
		this.url = getArguments().getString("url");
		this.chnlId = getArguments().getString("chnlId");
		imgUrl = getArguments().getString("imgUrl");

		Log.i(TAG, "imgUrl:" + imgUrl);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls so the loaded list survives; the
		// else branch handles reuse.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_main, null);

			if (dao == null && getActivity() != null)
				dao = new ArticleListDao(getActivity());
			if (articleDetailDao == null && getActivity() != null)
				articleDetailDao = new ArticleDetailDao(getActivity());

			ll_none = (LinearLayout) view.findViewById(R.id.ll_none);
			bar = (ProgressBar) view.findViewById(R.id.bar);
			ImageView btn = (ImageView) view.findViewById(R.id.btn);
			TextView tv_title = (TextView) view.findViewById(R.id.title);
			smartImg = (SmartImageView) view.findViewById(R.id.smartimg);

			if (getActivity() != null) {
				// 获取当前设备屏幕宽度
				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
				diplayWidth = dm.widthPixels;
			}

			// 如果图片url不为空显示图片
			if (StringUtils.isNotBlank(this.imgUrl)) {
				smartImg.setVisibility(View.VISIBLE);
				smartImg.setImageUrl(imgUrl);

				RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) smartImg.getLayoutParams();
				// Banner height keeps a 125:320 ratio to screen width in integer math: a
				// 720-pixel-wide screen gives 125*720/320 = 281.
				vp.height = 125 * diplayWidth / 320;
				Log.i(TAG, "height+:" + vp.height);
				smartImg.setLayoutParams(vp);
			} else {
				smartImg.setVisibility(View.GONE);
			}

			tv_title.setText(this.title);

			// Created here on the UI thread, and it must exist before refresh() below starts a
			// loader thread that posts to it.
			handler = new MyHandler(this);

			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((LeftAndRightActivity) getActivity()).clickMenu();
				}
			});

			lv = (PullToRefreshListView) view.findViewById(R.id.lv_article);

			lv.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh(PullToRefreshBase refreshView) {
					String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

					// 更新刷新列表的刷新时间
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// The next page is requested first; its result comes back as code 7.
					pNo++;
					pullRefresh(pNo);
					Log.i(TAG, "---------PNO-----" + pNo);
					FragmentActivity fa = getActivity();

					if (fa != null && fa instanceof LeftAndRightActivity) {
						((LeftAndRightActivity) fa).refreshSlide();
					}

					// With an empty list the first page is also reloaded. If refresh() refuses
					// because a load is running, code 10 closes the pull indicator after one
					// second. With rows present, code 10 closes it after one second as well.
					if (items != null && items.isEmpty()) {
						if (!refresh())
							handler.sendEmptyMessageDelayed(10, 1000);
					} else
						handler.sendEmptyMessageDelayed(10, 1000);

				}
			});

			lv_article = lv.getRefreshableView();// 得到ListView
			lv_article.setDivider(new ColorDrawable(0xffb2b2b2));
			lv_article.setDividerHeight(0);
			lv_article.setCacheColorHint(0);
			lv_article.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position counts the pull-to-refresh header row at index 0, so the article
					// sits one index lower in items.
					final ArticleDesc desc = (ArticleDesc) items.get(position - 1);
					// Saved for code 6, which rebuilds the date from it when the detail has to
					// come from the cache.
					articleTime = desc.getTime();
					bar.setVisibility(View.VISIBLE);

					new Thread() {
						Message msg = Message.obtain();

						public void run() {
							if (getActivity() != null) {
								// The detail goes to the articleDetail field, and the row time
								// travels in msg.obj for code 1 to format.
								articleDetail = getArticleDetail(desc.getId() + "", GlobalURL.ARTICLE_DETAIL_URL, getActivity());
								msg.what = 1;
								msg.obj = desc.getTime();
							}
							handler.sendMessage(msg);
						}
					}.start();
				}

			});

			// On first creation with no rows the loader starts, and code 0 then installs the
			// adapter.
			if (items == null || items.size() == 0) {
				refresh();
			} else {
				mAdapter = new MyArticleAdapter(this);
				lv_article.setAdapter(mAdapter);
			}
		} else {
			// On reuse the cached view may still sit in its old container, and a view can have
			// only one parent. removeAllViewsInLayout detaches every child of that container, not
			// only this view.
			ViewGroup parent = (ViewGroup) view.getParent();

			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		}

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * The factories put their values in the argument bundle that onCreate reads. This form has no
	 * imgUrl, so the banner stays hidden.
	 */
	public static NewTrendsFragment newInstance(String title, String url, String chnlId) {
		NewTrendsFragment fragment = new NewTrendsFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("url", url);
		args.putString("chnlId", chnlId);
		fragment.setArguments(args);
		return fragment;
	}

	public static NewTrendsFragment newInstance(String title, String url, String chnlId, String imgUrl) {
		NewTrendsFragment fragment = new NewTrendsFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("url", url);
		args.putString("chnlId", chnlId);
		args.putString("imgUrl", imgUrl);

		fragment.setArguments(args);
		return fragment;
	}

	public static NewTrendsFragment newInstance(String title, String url, String chnlId, String imgUrl, ArrayList items) {
		NewTrendsFragment fragment = new NewTrendsFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("url", url);
		args.putString("chnlId", chnlId);
		args.putString("imgUrl", imgUrl);
		args.putSerializable("articles", items);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page-start analytics here pair with the page-end calls in onPause.
		MobclickAgent.onPageStart("NewTrendsFragment");
		JalnorioLog.LoadAnalyze(getActivity(),"NewTrendsFragment");
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("NewTrendsFragment");
		JalnorioLog.EndAnalyze(getActivity(),"NewTrendsFragment");
	}

	/**
	 * 将下一页的数据插入到列表中
	 * 
	 * @param arr
	 * 
	 */
	final void add2Items(Arricles arr) {
		// Each new item is inserted at index 0, so a page A, B, C ends up as C, B, A above the old
		// rows. Items whose id is already listed are skipped. mAdapter must already be set, which
		// codes 0 and 4 do.
		if (arr != null && arr.getItems().size() > 0) {
			ArrayList al = arr.getItems();

			for (ArticleDesc desc : (ArrayList<ArticleDesc>) al) {
				if (!isArticleExist(desc)) {
					items.add(0, desc);
				}
			}

			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * pno is a final copy, so the thread requests the page number current at call time even if pNo
	 * changes later.
	 */
	final void pullRefresh(final int pno) {
		Thread thread = new Thread() {
			Message msg = Message.obtain();

			public void run() {
				Arricles arr = getArticleList(chnlId, String.valueOf(pno), String.valueOf(pageSize), url, getActivity());
				msg.what = 7;
				msg.obj = arr;
				handler.sendMessage(msg);
			}
		};

		thread.start();
	}

	/**
	 * Linear scan by id, so add2Items costs the list size times the page size.
	 */
	private boolean isArticleExist(ArticleDesc desc) {
		for (ArticleDesc des : (ArrayList<ArticleDesc>) items) {
			if (desc.getId() == des.getId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 刷新列表
	 * 
	 */
	final boolean refresh() {
		// Returns true if a load was started and false if one is already running. The thread
		// clears the field after posting code 0, so the next call can start.
		if (thread == null) {
			bar.setVisibility(View.VISIBLE);
			thread = new Thread() {
				Message msg = Message.obtain();

				public void run() {
					articles = getArticleList(chnlId, String.valueOf(pNo), String.valueOf(pageSize), url, getActivity());
					msg.what = 0;

					handler.sendMessage(msg);
					thread = null;
				}
			};
			thread.start();
			return true;
		}
		return false;
	}

	/**
	 * Runs on a worker thread. Returns the parsed list, or null after posting code 4 on any
	 * failure, including a pno or pageSize that is not a number.
	 */
	final Arricles getArticleList(String chnlId, String pno, String pageSize, String url, Context activity) {
		Arricles arricles = null;

		List params = new ArrayList();
		params.add(new BasicNameValuePair("chnlId", chnlId));
		params.add(new BasicNameValuePair("pNo", pno));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		String resp;
		try {
			resp = SendData.sendData(url, params, activity, true);

			Log.i(TAG, resp);
			// The raw response is cached per channel. A stored row with the same page number and
			// size is overwritten; otherwise a new row is inserted.
			if (dao != null) {
				if (dao.isArticlesExist(chnlId)) {
					if (dao.isPnoSame(chnlId, Integer.parseInt(pno), Integer.parseInt(pageSize))) {
						dao.updateArticleList(chnlId, resp);
					} else {
						dao.insert(chnlId, Integer.parseInt(pno), Integer.parseInt(pageSize), resp);
					}
				} else {
					dao.insert(chnlId, Integer.parseInt(pno), Integer.parseInt(pageSize), resp);
				}
			}

			arricles = ArticleListParser.getArticleList(resp);
		} catch (ConnectTimeoutException e) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "网络超时，请稍后重试";
			handler.sendMessage(msg);
		} catch (SocketTimeoutException cte) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "网络超时，请稍后重试";
			handler.sendMessage(msg);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "获取数据失败，请稍后重试,";
			handler.sendMessage(msg);
		}
		return arricles;
	}

	/**
	 * Same pattern as getArticleList for one article: cache the raw response keyed by articleId,
	 * then parse it. On failure it posts code 6 with the id after an ampersand and returns null.
	 */
	final ArticleDetail getArticleDetail(String articleId, String url, Context activity) {
		ArticleDetail articleDetail = null;
		String resp;

		List params = new ArrayList();
		params.add(new BasicNameValuePair("articleId", articleId));
		try {
			resp = SendData.sendData(url, params, activity, true);

			if (articleDetailDao != null) {
				if (articleDetailDao.isArticleExist(articleId)) {
					articleDetailDao.updateArticle(articleId, resp);
				} else {
					articleDetailDao.insert(articleId, resp);
				}
			}
			Log.i(TAG, resp);
			articleDetail = ArticleDetailParser.getArticleDetail(resp);
		} catch (ConnectTimeoutException e) {
			Message msg = new Message();
			msg.what = 6;
			// The text ends with "&" plus the id, which code 6 splits back out: "...&42" gives
			// "42".
			msg.obj = "网络超时，请稍后重试&" + articleId;
			handler.sendMessage(msg);
		} catch (SocketTimeoutException cte) {
			Message msg = new Message();
			msg.what = 6;
			msg.obj = "网络超时，请稍后重试&" + articleId;
			handler.sendMessage(msg);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 6;
			msg.obj = "获取数据失败，请稍后重试,&" + articleId;
			handler.sendMessage(msg);
		}

		return articleDetail;
	}

	/**
	 * Holds the fragment only weakly, so a pending message does not keep a destroyed fragment
	 * alive. Messages are dropped once the fragment is collected.
	 */
	static class MyHandler extends Handler {
		private final WeakReference mActivity;

		MyHandler(NewTrendsFragment activity) {
			mActivity = new WeakReference(activity);
		}

		/**
		 * Cuts a FORMAT_LONG time down to minutes, and drops the year when the input string
		 * contains the current year.
		 */
		private String formatDateTime(String time){
			String temp = DateUtil.format(DateUtil.parse(time, DateUtil.FORMAT_LONG), "yyyy-MM-dd HH:mm");
			if (time.contains(DateUtil.getYear(new Date()))) {
				temp = DateUtil.format(DateUtil.parse(temp, "yyyy-MM-dd HH:mm"), "MM-dd HH:mm");
			}
			
			return temp;
			
		}
		
		@Override
		public void handleMessage(Message msg) {
			NewTrendsFragment theActivity = (NewTrendsFragment) mActivity.get();
			if (theActivity != null) {

				// The progress bar is hidden for every code before dispatch.
				theActivity.bar.setVisibility(View.GONE);
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					// Code 0: the first page has loaded.
					case 0:
						theActivity.lv.onRefreshComplete();
						if (theActivity.articles != null) {
							theActivity.items = theActivity.articles.getItems();

							if (theActivity.items.size() == 0) {
								theActivity.ll_none.setVisibility(View.VISIBLE);
							} else {
								theActivity.ll_none.setVisibility(View.GONE);
							}
							
							theActivity.mAdapter = new MyArticleAdapter(theActivity);
							theActivity.lv_article.setAdapter(theActivity.mAdapter);
						}

						break;
					case 10:
						theActivity.lv.onRefreshComplete();
						break;

					// Code 1: the detail has loaded, so ArticleDetailActivity opens with the
					// title, formatted date and content.
					case 1:
						if (theActivity.articleDetail != null) {
							String timeTemp = formatDateTime((String) msg.obj);
							Intent intent = new Intent(theActivity.getActivity(), ArticleDetailActivity.class);
							intent.putExtra("title", theActivity.articleDetail.getTitle());
							intent.putExtra("date", timeTemp);
							intent.putExtra("content", theActivity.articleDetail.getContent());
							theActivity.startActivity(intent);
						}
						break;
					case 5:
						PromptManager.showNoNetWork(theActivity.getActivity());
						break;
					// Code 6: the detail request failed, so the id is taken from the message and
					// the article opens from the cached response.
					case 6:
						String str = (String) msg.obj;
						String articleId = str.split("&")[1];
						if (theActivity.getActivity() != null) {
							Toast.makeText(theActivity.getActivity(), "当前网络不给力哦", Toast.LENGTH_SHORT).show();
						}
						if (theActivity.articleDetailDao != null) {
							ArticleDetail ad = ArticleDetailParser.getArticleDetail(theActivity.articleDetailDao
									.getArticleDetail(articleId));
							String timeTemp = formatDateTime(theActivity.articleTime);
							
							Intent intent = new Intent(theActivity.getActivity(), ArticleDetailActivity.class);
							intent.putExtra("title", ad.getTitle());
							intent.putExtra("date", timeTemp);
							intent.putExtra("content", ad.getContent());
							theActivity.startActivity(intent);
						}
						break;
					// Code 7: a page result. Null means failure, so pNo steps back and the next
					// pull asks for the same page again.
					case 7:
						theActivity.lv.onRefreshComplete();
						Arricles arr = (Arricles) msg.obj;
						if (arr == null)
							theActivity.pNo--;

						theActivity.add2Items(arr);
						break;
					// Code 4: the list request failed. Cached channel data is used only when
					// nothing is shown, so a failed page pull keeps the current rows.
					case 4:
						String strTemp = (String) msg.obj;
						if (theActivity.getActivity() != null) {
							Toast.makeText(theActivity.getActivity(), "当前网络不给力哦", Toast.LENGTH_SHORT).show();
						}
						if (theActivity.dao != null && (theActivity.items == null || theActivity.items.isEmpty())) {
							theActivity.articles = ArticleListParser.getArticleList(theActivity.dao.getData(theActivity.chnlId));
							if (theActivity.articles != null) {
								theActivity.items = theActivity.articles.getItems();

								if (theActivity.items.size() == 0) {
									theActivity.ll_none.setVisibility(View.VISIBLE);
								} else {
									theActivity.ll_none.setVisibility(View.GONE);
								}
								theActivity.mAdapter = new MyArticleAdapter(theActivity);
								theActivity.lv_article.setAdapter(theActivity.mAdapter);
							}
						}
						break;
					}
				} catch (Exception e) {
					Log.e("tag", e.toString());
				}
			}
		}
	}

	/**
	 * Reads fragment.items directly on each call, so the list must be changed on the UI thread and
	 * followed by notifyDataSetChanged.
	 */
	static class MyArticleAdapter extends BaseAdapter {
		NewTrendsFragment fragment;

		MyArticleAdapter(NewTrendsFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public int getCount() {
			return fragment.items.size();
		}

		@Override
		public Object getItem(int position) {
			return fragment.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;

			// Rows are recycled: a new row stores its views in a ViewHolder tag, so later reuse
			// skips findViewById.
			if (convertView == null) {
				view = View.inflate(fragment.getActivity(), R.layout.item_article_list, null);
				holder = new ViewHolder();
				holder.tv_article_title = (AlwaysMarqueeTextView) view.findViewById(R.id.tv_article_title);
				holder.tv_article_time = (TextView) view.findViewById(R.id.tv_article_time);
				holder.tv_article_desc = (AlwaysMarqueeTextView) view.findViewById(R.id.tv_article_desc);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			ArticleDesc desc = (ArticleDesc) fragment.items.get(position);
			holder.tv_article_title.setText(desc.getTitle());
			String temp = desc.getTime();
			// Shows "MM-dd HH:mm" when the raw string contains the current year, and only
			// "yyyy-MM-dd" otherwise.
			temp = DateUtil.format(DateUtil.parse(temp, DateUtil.FORMAT_LONG), "yyyy-MM-dd HH:mm");

			if (desc.getTime().contains(DateUtil.getYear(new Date()))) {
				temp = DateUtil.format(DateUtil.parse(temp, "yyyy-MM-dd HH:mm"), "MM-dd HH:mm");
				holder.tv_article_time.setText(temp);
			} else {
				temp = DateUtil.format(DateUtil.parse(temp, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd");
				holder.tv_article_time.setText(temp);
			}

			// A blank summary gets placeholder text.
			if (StringUtils.isBlank(desc.getDesc())) {
				holder.tv_article_desc.setText("暂无摘要");
			} else {
				holder.tv_article_desc.setText(desc.getDesc());
			}

			return view;
		}
	}

	static class ViewHolder {
		AlwaysMarqueeTextView tv_article_title;
		TextView tv_article_time;
		AlwaysMarqueeTextView tv_article_desc;
	}

}
