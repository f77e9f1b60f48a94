/*
 * Top-level screen with a sliding left menu holding SlidFragment and a content frame that shows
 * the first channel of the channel tree. refreshArticle fetches the tree on a background thread,
 * then either asks the handler for a web page when the first node has type "single", or fetches
 * that node's first article page. The worker stores its results in the slidInfos and arricles
 * fields, which MyHandler reads on the main thread. MyHandler dispatches on msg.what: 0 shows the
 * article list, 2 shows a web fragment, and 4 falls back to the tree and articles cached in the
 * two DAOs. The open flag, kept up to date by menu listeners, makes back close the menu before
 * leaving.
 */
package org.teldanix.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnClosedListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenedListener;
import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.teldanix.bean.Arricles;
import org.teldanix.bean.SlidInfo;
import org.teldanix.bean.SlidInfos;
import org.teldanix.constant.GlobalURL;
import org.teldanix.db.ArticleListDao;
import org.teldanix.db.TreeDao;
import org.teldanix.ui.fragment.NewTrendsFragment;
import org.teldanix.ui.fragment.WebFragment;
import org.teldanix.unknow.parser.ArticleListParser;
import org.teldanix.unknow.parser.SlidingParser;
import org.teldanix.utils.SendData;

/**
 * 顶层Activity
 */
public class LeftAndRightActivity extends BaseActivity {

	Handler handler;
	ProgressBar bar;
	// 各个数据库的表
	TreeDao treeDao;
	ArticleListDao articleDao;
	private static final String TAG = "LeftAndRightActivity";
	private SlidFragment slide;
	public static boolean run;
	SlidInfos slidInfos;
	/**
	 * Written by the worker thread before it posts what 0, and read by the handler in case 0; it
	 * is null when the article fetch failed.
	 */
	Arricles arricles;
	boolean open = false;

	public void clickMenu() {
		toggle();
	}

	static class MyHandler extends Handler {
		/**
		 * Held weakly so queued messages don't keep a destroyed activity reachable; once it is
		 * collected, messages are dropped without effect.
		 */
		private final WeakReference mActivity;

		MyHandler(LeftAndRightActivity activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LeftAndRightActivity activity = (LeftAndRightActivity) mActivity
					.get();
			if (activity != null) {
				// Every message hides the progress bar, including the failure code 4, so the bar
				// never stays up after a response or an error.
				activity.bar.setVisibility(View.GONE);
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					// 结点的获取成功
						case 0:
							List<SlidInfo> treeList = ((SlidInfos) msg.obj)
									.getItems();
							// When the article fetch failed, getArticleList has already posted a 4
							// message before this 0 was sent, so the cached content comes from
							// that path and this case leaves the content frame unchanged.
							if (activity.arricles != null) {
								Fragment news = NewTrendsFragment.newInstance(
										treeList.get(0).getTitle(),
										GlobalURL.ARTICLE_LIST_URL, treeList
												.get(0).getId()
												+ "",
										treeList.get(0).getImgUrl(), activity.arricles
												.getItems());
								activity.getSupportFragmentManager()
										.beginTransaction()
										.replace(R.id.content_frame, news)
										.commitAllowingStateLoss();
							}
							break;
						case 2:// 显示网页内容
							SlidInfo info = (SlidInfo) msg.obj;
							Fragment nf1 = WebFragment.newInstance(
									info.getTitle(), info.getUrl());
							activity.getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.content_frame, nf1)
									.commitAllowingStateLoss();
							break;
						case 4:// 断掉之间有则直接调用缓存
							// Guards against the DAOs not yet being assigned, since onCreate
							// creates them only after the handler.
							if (activity.treeDao != null
									&& activity.articleDao != null) {
								// 得到树结构的数据库中得到的对应的数据库
								String tree = activity.treeDao.queryLastTree();
								// Cached content is parsed only when StringUtils.isNotBlank accepts the stored
								// string; otherwise nothing is shown.
								if (StringUtils.isNotBlank(tree)) {
									SlidInfos slidInfos = SlidingParser
											.getSlidingInfo(tree, activity);
									// Uses the first cached node, as the live path does; an empty
									// cached list throws here, and the outer catch only prints it,
									// so nothing is shown.
									SlidInfo treeInfo = (SlidInfo) slidInfos.getItems()
											.get(0);
									int id = treeInfo.getId();
									// 从articleDao中搜寻tree的处理
									String article = activity.articleDao
											.getData(String.valueOf(id));
									if (StringUtils.isNotBlank(article)) {
										Arricles arricles = ArticleListParser
												.getArticleList(article);
										if (arricles != null) {
											Fragment news = NewTrendsFragment
													.newInstance(
															treeInfo.getTitle(),
															GlobalURL.ARTICLE_LIST_URL,
															treeInfo.getId() + "",
															treeInfo.getImgUrl(),
															arricles.getItems());
											activity.getSupportFragmentManager()
													.beginTransaction()
													.replace(R.id.content_frame,
															news)
													.commitAllowingStateLoss();
										}
									}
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
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 左侧菜单模式
		getSlidingMenu().setMode(0);
		// 全屏均可滑出菜单
		getSlidingMenu().setTouchModeAbove(1);

		// Must exist before refreshArticle starts, because the worker thread posts to this
		// handler.
		handler = new MyHandler(this);
		LeftAndRightActivity.run = true;
		setContentView(R.layout.content_frame);
		// Found before refreshArticle runs, since that method makes the bar visible at once and
		// every handler message hides it.
		bar = (ProgressBar) findViewById(R.id.bar);
		// 初始化数据库访问对象
		articleDao = new ArticleListDao(this);
		treeDao = new TreeDao(this);
		// 新闻树中的在线广告和左边的结点
		slide = new SlidFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame_two, slide).commit();
		refreshArticle();
		// 栏目树放在左侧菜单里（左侧菜单模式，clickMenu 打开的就是它）
		setBehindContentView(R.layout.menu_frame_two);
		getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);

		// 为侧滑栏添加两个属性，便于在菜单栏处于显示状态时，点击关闭，而不是退出
		getSlidingMenu().setOnClosedListener(new OnClosedListener() {
			@Override
			public void onClosed() {
				open = false;
			}
		});
		getSlidingMenu().setOnOpenedListener(new OnOpenedListener() {
			@Override
			public void onOpened() {
				open = true;
			}
		});
	}

	/**
	 * 刷新轮播广告
	 */
	public void refreshSlide() {
		if (slide != null)
			slide.refresh();
	}

	final SlidInfos getTreeContent() {
		try {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			// Sends no parameters; a blank response posts the cache fallback and returns null, so
			// refreshArticle then posts nothing else.
			String result = SendData.sendData(GlobalURL.TREE_CONTENT_URL,
					nameValuePairs, this, true);
			// 对请求结点的内容进行获取
			if (StringUtils.isNotBlank(result)) {
				SlidInfos slidingInfo = SlidingParser.getSlidingInfo(result, this);
				Log.i(TAG, slidingInfo.toString());
				return slidingInfo;
			}
			handler.sendEmptyMessage(4);
		} catch (ConnectTimeoutException e) {
			// Connection timeouts, socket timeouts and any other exception all become what 4, so
			// every failure falls back to the cached tree and articles.
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "网络超时，请稍后重试";
			handler.sendMessage(msg);
		} catch (SocketTimeoutException e) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "网络超时，请稍后重试";
			handler.sendMessage(msg);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "获取数据失败，请稍后重试, ";
			handler.sendMessage(msg);
		}
		return null;
	}

	/**
	 * 根据结点抓取文章列表内容。
	 * @param chnlId 栏目的id
	 * @param pNo 当前所在的页数
	 * @param pageSize 每一页的的文章列表的个数
	 * @param url 抓取的地址
	 * @param context 上下文
	 * @return
	 */
	final Arricles getArticleList(String chnlId, String pNo, String pageSize,
			String url, Context context) {
		try {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			// Channel id, page number and page size are sent as string form fields; refreshArticle
			// asks for page "0" with "10" items.
			nameValuePairs.add(new BasicNameValuePair("chnlId", chnlId));
			nameValuePairs.add(new BasicNameValuePair("pNo", pNo));
			nameValuePairs.add(new BasicNameValuePair("pageSize", pageSize));
			// 获取响应的抓取的内容
			String result = SendData.sendData(url, nameValuePairs, context,
					true);
			Log.i(TAG, result);
			return ArticleListParser.getArticleList(result);
		} catch (ConnectTimeoutException e) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "网络超时，请稍后重试";
			handler.sendMessage(msg);
		} catch (SocketTimeoutException e) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "网络超时，请稍后重试";
			handler.sendMessage(msg);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "获取数据失败，请稍后重试, ";
			handler.sendMessage(msg);
			Log.i(TAG, e.toString());
		}
		return null;
	}

	/**
	 * 扎到相应的资讯
	 */
	public void refreshArticle() {
		bar.setVisibility(View.VISIBLE);
		new Thread() {
			// Obtained when the thread object is created but sent only on the article-list branch;
			// the other branches build their own messages.
			Message msg = Message.obtain();

			@Override
			public void run() {
				// The network call runs here, off the main thread; the fragment changes that use
				// its result are made in the handler.
				slidInfos = getTreeContent();
				// 抓最后获得的栏目
				if (slidInfos != null) {
					// An empty tree is treated like a failure and sends the code 4 cache fallback,
					// because items.get(0) below needs at least one node.
					if (slidInfos.getItems().isEmpty()) {
						handler.sendEmptyMessage(4);
						return;
					}
					SlidInfo info = (SlidInfo) slidInfos.getItems().get(0);// 显示栏目
					String type = info.getType();
					// 判断当前的信息的类型的来源，分别对应资讯的不同的链接。
					if (type != null && type.equals("single")) {
						Message message = Message.obtain();
						message.what = 2;
						message.obj = info;
						handler.sendMessage(message);
					} else {
						// 获取文章列表
						arricles = getArticleList(info.getId() + "", "0", "10",
								GlobalURL.ARTICLE_LIST_URL,
								LeftAndRightActivity.this);
						msg.what = 0;
						msg.obj = slidInfos;
						handler.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LeftAndRightActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LeftAndRightActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 切换Content的内容
	 * @param fragment
	 */
	public void switchContent(final Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		// A new main-thread Handler delays the sliding menu call by 50 ms, so it runs after the
		// content replacement has been queued.
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				getSlidingMenu().c();
			}
		};
		handler.postDelayed(r, 50);
	}

	@Override
	public void onBackPressed() {
		// While the menu is open, back only toggles it closed; the activity is left only when the
		// menu is already closed.
		if (open)
			toggle();
		else
			super.onBackPressed();
	}

}
