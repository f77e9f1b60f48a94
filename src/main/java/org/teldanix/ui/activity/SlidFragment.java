/*
 * Builds a navigation tree of up to three levels from SlidInfos and shows it in a TreeViewList.
 * onCreateView inflates the layout once and keeps it. On that first pass it creates the tree
 * manager, builder and handler, then either rebuilds from slidingInfos or calls refresh to fetch
 * them. refresh runs getTreeContent on a worker thread. That method fetches and parses the tree,
 * stores the raw text in TreeDao and posts the result to MyHandler, which builds the tree on the
 * main thread. When a fetch fails, the handler falls back to the last stored tree. The back button
 * reopens MainFragmentActivity with the saved login values if all are present, and otherwise just
 * finishes the host activity.
 */
package org.teldanix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.teldanix.bean.SlidInfo;
import org.teldanix.bean.SlidInfos;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.TreeDao;
import org.teldanix.ui.adapter.InfoAdapter;
import org.teldanix.ui.adapter.InfoItem;
import org.teldanix.ui.view.treeview.InMemoryTreeStateManager;
import org.teldanix.ui.view.treeview.TreeBuilder;
import org.teldanix.ui.view.treeview.TreeStateManager;
import org.teldanix.ui.view.treeview.TreeViewList;
import org.teldanix.unknow.parser.SlidingParser;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtLog;

public class SlidFragment extends Fragment {

	private static final String TAG = "SlidFragment";
	private TreeViewList lv_slid;
	private TreeStateManager manager;
	private TreeBuilder treeBuilder;

	private View view;
	SlidInfos slidingInfos;
	private Handler handler;
	TreeDao dao;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// dao is created by whichever of this method and onCreateView first sees an attached
		// activity. The null check keeps it to one instance.
		if (getActivity() != null && dao == null) {
			dao = new TreeDao(getActivity());
		}
	}

	/**
	 * Each node is added right after its parent in depth-first order, with levels 0, 1 and 2. Only
	 * items that have children get the grey and white arrow images. Levels 1 and 2 are indented by
	 * margins of 88 and 138.
	 */
	final void getTree(SlidInfos slidInfos) {
		if (slidInfos != null) {
			List<SlidInfo> infos = slidInfos.getItems();
			if (infos != null && infos.size() > 0) {
				for (SlidInfo info : infos) {
					String tvText = info.getTitle();
					InfoItem item = new InfoItem(0);
					item.setTitle(tvText);
					item.setType(info.getType());
					item.setChnlId(info.getId());
					item.url = info.getUrl();
					item.imgUrl = info.getImgUrl();
					treeBuilder.sequentiallyAddNextNode(item, 0);

					List<SlidInfo> infos2 = info.getItems();
					if (infos2 != null && infos2.size() > 0) {
						item.setImgArrow(R.drawable.greyarr_88_88);
						item.setImgArrowClick(R.drawable.whitearr_88_88);
						for (SlidInfo info2 : infos2) {
							InfoItem item2 = new InfoItem(1);
							item2.setTitle(info2.getTitle());
							item2.setType(info2.getType());
							item2.setChnlId(info2.getId());
							item2.margin = 88;
							item2.url = info2.getUrl();
							item2.imgUrl = info2.getImgUrl();
							treeBuilder.sequentiallyAddNextNode(item2, 1);

							List<SlidInfo> infos3 = info2.getItems();
							if (infos3 != null && infos3.size() > 0) {
								item2.setImgArrow(R.drawable.greyarr_88_88);
								item2.setImgArrowClick(R.drawable.whitearr_88_88);
								for (SlidInfo info3 : infos3) {
									InfoItem item3 = new InfoItem(2);
									item3.setTitle(info3.getTitle());
									item3.setType(info3.getType());
									item3.setChnlId(info3.getId());
									item3.url = info3.getUrl();
									item3.imgUrl = info3.getImgUrl();
									item3.margin = 138;
									treeBuilder.sequentiallyAddNextNode(item3, 2);
								}
							}
						}
					}
				}
			}
		}

		// The adapter is attached even when slidInfos is null or empty, so the list is reset in
		// every case.
		FragmentActivity context = getActivity();
		InfoAdapter adapter = new InfoAdapter(context, manager, 2);
		lv_slid.setAdapter(adapter);
		manager.collapseChildren(null);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is reused across calls, so the tree is built only on the first pass.
		if (view == null) {
			view = inflater.inflate(R.layout.sliding_layout, null);
			lv_slid = (TreeViewList) view.findViewById(R.id.lv_slid);
			LinearLayout back = (LinearLayout) view.findViewById(R.id.ll_back);

			if (getActivity() != null && dao == null) {
				dao = new TreeDao(getActivity());
			}

			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Every login field must be non-blank before they are forwarded as extras.
					// Otherwise the host activity only finishes.
					if (GlobalUserInfo.ISLOGIN &&
								StringUtils.isNotBlank(GloableParameters.login.type) &&
								StringUtils.isNotBlank(GloableParameters.login.id) &&
								StringUtils.isNotBlank(GloableParameters.pass) &&
								StringUtils.isNotBlank(GloableParameters.login.token)) {
						Intent i = new Intent(getActivity(), MainFragmentActivity.class);

						i.putExtra("type", GloableParameters.login.type);
						i.putExtra("id", GloableParameters.login.id);
						i.putExtra("pass", GloableParameters.pass);
						i.putExtra("token", GloableParameters.login.token);
						SlidFragment.this.startActivity(i);
						getActivity().finish();
					} else {
						getActivity().finish();
					}
				}
			});

			manager = new InMemoryTreeStateManager();
			treeBuilder = new TreeBuilder(manager);
			handler = new MyHandler(SlidFragment.this);
			// A tree that is already loaded is rebuilt directly. Otherwise it is fetched in the
			// background.
			if (slidingInfos == null) {
				refresh();
			} else {
				getTree(slidingInfos);
			}
		} else {
			// The reused view may still be attached to its previous container. Removing the
			// container's children lets the view be returned again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		}
		return view;
	}

	Thread thread = null;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SlidFragment");
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("SlidFragment"); // 统计页面
	}

	/**
	 * Runs on the worker thread started by refresh. The result goes to handler as code 0 with the
	 * SlidInfos, or as code 4 with an error text. A blank response sends no message and returns
	 * null.
	 */
	final SlidInfos getTreeContent() {
		try {
			String tree = "";
			ArrayList data = new ArrayList();
			String content = SendData.sendData(GlobalURL.TREE_CONTENT_URL, data, getActivity(), true);
			if (StringUtils.isNotBlank(content)) {
				tree = content;
				SlidInfos infos = SlidingParser.getSlidingInfo(tree, getActivity());
				// 缓存原始树内容, 网络失败时显示最后一次的树
				if (dao != null) {
					// One cache row is kept per tree id, so a fetch updates an existing row and
					// inserts only for a new id.
					if (dao.isTreeExist(infos.getId())) {
						int count = dao.updateTreeContent(infos.getId(), tree);
						WtLog.i(TAG, "update:" + count);
					} else {
						dao.insert(infos.getId(), tree);
					}
				}

				if (infos != null) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = infos;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 4;
					msg.obj = "网络超时，请稍后重试";
					handler.sendMessage(msg);
				}
				return infos;
			}
		} catch (ConnectTimeoutException e) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "网络超时，请稍后重试";
			handler.sendMessage(msg);
			return null;
		} catch (SocketTimeoutException e) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "网络超时，请稍后重试";
			handler.sendMessage(msg);
			return null;
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "获取数据失败，请稍后重试, " + e.toString();
			handler.sendMessage(msg);
			return null;
		}
		return null;
	}

	public void refresh() {
		// Allows only one fetch at a time and none once data is loaded. thread is cleared at the
		// end, so a fetch that returned null can be retried later.
		if (thread == null && slidingInfos == null) {
			thread = new Thread() {
				public void run() {
					slidingInfos = getTreeContent();
					thread = null;
				};
			};
			thread.start();
		}
	}

	/**
	 * The fragment is held through a WeakReference so pending messages do not keep it alive. A
	 * message that arrives after the fragment is collected is dropped.
	 */
	static class MyHandler extends Handler {
		private final WeakReference mActivity;

		MyHandler(SlidFragment fragment) {
			mActivity = new WeakReference(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			SlidFragment activity = (SlidFragment) mActivity.get();
			if (activity != null) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					case 0:
						activity.getTree((SlidInfos) msg.obj);
						break;
					case 4:
						String con = (String) msg.obj;
						// The toast text is fixed, and the message text in obj is not shown.
						Toast.makeText(activity.getActivity(), "当前网络不给力哦", Toast.LENGTH_SHORT).show();
						// 网络失败时使用缓存的树
						String tree = activity.dao.queryLastTree();
						if (StringUtils.isNotBlank(tree)) {
							SlidInfos infos = SlidingParser.getSlidingInfo(tree, activity.getActivity());
							Log.i("SlidFragment", "infos:-----" + infos.toString());
							activity.getTree(infos);
						}
						break;
					}

				} catch (Exception e) {
				}
			}
		}
	}

}
