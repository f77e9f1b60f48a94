/*
 * Shows teaching plans on two swipeable pull-to-refresh pages, one for course types "1"/"2" and
 * one for "3"/"4", with two tab labels that switch pages and follow the current page. Plans come
 * first from the fragment arguments. If there are none, or whenever either list is pulled,
 * getTeachPlan asks the server engine, and its callback sorts the result through setData into the
 * shared mustCoursePlans and optionalCoursePlans lists, which both the adapters and the row click
 * handlers read. Successful fetches are saved into a per-user TeachPlanDao, which is read back
 * when the server reports failure or network failure. Tapping a row opens a details dialog.
 */
package org.teldanix.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.TeachPlan;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.TeachPlanDao;
import org.teldanix.engine.EduServerEngine;
import org.teldanix.framwork.net.bean.CommonResult.ResultCode;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.ui.adapter.DialogListAdapter;
import org.teldanix.utils.BeanFactory;
import org.teldanix.jalnorio.log.JalnorioLog;

public class TeachSelectFragment extends Fragment implements View.OnClickListener {

	private ViewPager vp_teach;
	PullToRefreshListView lv_pull;
	private static final String TAG = "TeachSelectFragment";
	private View view;
	TextView tv_must;
	TextView tv_check;
	/**
	 * Untyped list of TeachPlan objects; it is replaced by the fetch result or by a DAO query, and
	 * it may stay null if neither supplies one.
	 */
	ArrayList teachPlans;
	/**
	 * setData replaces these two lists and hands the new ones to the adapters, so the click
	 * handlers, which index these fields, always see the rows that are shown.
	 */
	ArrayList mustCoursePlans;
	ArrayList optionalCoursePlans;
	private MyListViewAdapter mustAdapter;
	private MyListViewAdapter checkAdapter;
	private MyPagerAdapter adapter;

	TextView tv_none;
	ProgressBar bar;

	/**
	 * Set only through setOnBackListener and called only by the back button; it may be null, in
	 * which case the button does nothing.
	 */
	private onTeachSelectBackListener mListener;
	private String type;
	/**
	 * Stays null while GlobalUserInfo.USERID is blank, and then both saving fetched plans and the
	 * offline fallback are skipped.
	 */
	TeachPlanDao dao;

	/**
	 * The list goes in under "teachPlan" and the type under "type"; onCreate reads both keys back,
	 * so the fragment expects to be built here and not through the bare constructor.
	 */
	public static TeachSelectFragment newInstance(ArrayList param1, String param2) {
		TeachSelectFragment fragment = new TeachSelectFragment();
		Bundle args = new Bundle();
		args.putString("type", param2);
		args.putSerializable("teachPlan", param1);
		fragment.setArguments(args);
		return fragment;
	}

	public TeachSelectFragment() {
		// Required empty public constructor
	}



	public void setOnBackListener(onTeachSelectBackListener mListener) {
		this.mListener = mListener;
	}

	interface onTeachSelectBackListener {
		void onBack();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		teachPlans = (ArrayList) getArguments().getSerializable("teachPlan");
		type = getArguments().getString("type");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		if (StringUtils.isNotBlank(GlobalUserInfo.USERID) && (dao == null || !GlobalUserInfo.USERID.equals(dao.getName()))){
			dao = new TeachPlanDao(getActivity(), GlobalUserInfo.USERID);
		}
		// The inflated view is kept in a field and built only once; later calls skip all setup and
		// reuse it.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_teach_select, null);
			tv_none = (TextView) view.findViewById(R.id.tv_none);
			bar = (ProgressBar) view.findViewById(R.id.bar);
			vp_teach = (ViewPager) view.findViewById(R.id.vp_teach);
			ImageButton ib_back = (ImageButton) view.findViewById(R.id.ib_back);
			ib_back.setOnClickListener(this);
			tv_must = (TextView) view.findViewById(R.id.tv_must_course);
			tv_check = (TextView) view.findViewById(R.id.tv_check_course);
			tv_check.setOnClickListener(this);
			tv_must.setOnClickListener(this);
			// Both lists are built in code; they become ViewPager pages 0 and 1 below.
			lv_pull = new PullToRefreshListView(getActivity());
			lv_pull2 = new PullToRefreshListView(getActivity());
			ListView lv = null;
			ListView lv2 = null;
			// Each pull stamps the current date and time as the last-updated label and then
			// refetches from the server; the second list's listener does the same.
			lv_pull.setOnRefreshListener(new OnRefreshListener() {

				@Override
				public void onRefresh(PullToRefreshBase refreshView) {
					// 先获取手机的系统时间
					long CurrentTime = System.currentTimeMillis();
					// 转化成我想要的格式
					String time = DateUtils.formatDateTime(getActivity(), CurrentTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					// 得到系统时间之后,更新到下拉更新视图里
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(time);
					getTeachPlan();
				}
			});
			lv_pull2.setOnRefreshListener(new OnRefreshListener() {

				@Override
				public void onRefresh(PullToRefreshBase refreshView) {
					// 先获取手机的系统时间
					long CurrentTime = System.currentTimeMillis();
					// 转化成我想要的格式
					String time = DateUtils.formatDateTime(getActivity(), CurrentTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					// 得到系统时间之后,更新到下拉更新视图里
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(time);
					getTeachPlan();
				}
			});
			// Hides the empty-state text while a pull is in progress, so it does not cover the
			// list.
			lv_pull.setOnPullEventListener(new OnPullEventListener() {

				@Override
				public void onPullEvent(PullToRefreshBase refreshView, State state, Mode direction) {
					switch (state) {
					case PULL_TO_REFRESH:
						tv_none.setVisibility(View.GONE);
						break;

					case RELEASE_TO_REFRESH:
						tv_none.setVisibility(View.GONE);
						break;
					case REFRESHING:
						tv_none.setVisibility(View.GONE);
					default:
						break;
					}
				}
			});
			lv_pull2.setOnPullEventListener(new OnPullEventListener() {

				@Override
				public void onPullEvent(PullToRefreshBase refreshView, State state, Mode direction) {
					switch (state) {
					case PULL_TO_REFRESH:
						tv_none.setVisibility(View.GONE);
						break;

					case RELEASE_TO_REFRESH:
						tv_none.setVisibility(View.GONE);
						break;
					case REFRESHING:
						tv_none.setVisibility(View.GONE);
					default:
						break;
					}
				}
			});
			lv = (ListView) lv_pull.getRefreshableView();
			lv2 = (ListView) lv_pull2.getRefreshableView();
			lv.setDividerHeight(0);
			lv2.setDividerHeight(0);
			mustCoursePlans = new ArrayList<TeachPlan>();
			optionalCoursePlans = new ArrayList<TeachPlan>();
			// With no plans in the arguments, the progress bar shows until the fetch callback
			// hides it; otherwise the plans are split here with no network call.
			if (teachPlans == null || teachPlans.size() <= 0) {
				bar.setVisibility(View.VISIBLE);
				getTeachPlan();
			} else {
				for (TeachPlan tp : (ArrayList<TeachPlan>) teachPlans) {
					// Any course type other than "1", "2", "3" or "4", null included, lands in
					// neither list and is never shown.
					if ("1".equals(tp.getCourseType()) || "2".equals(tp.getCourseType())) {
						mustCoursePlans.add(tp);
					} else if ("3".equals(tp.getCourseType()) || "4".equals(tp.getCourseType())) {
						optionalCoursePlans.add(tp);
					}

				}

			}
			mustAdapter = new MyListViewAdapter(mustCoursePlans, getActivity());
			checkAdapter = new MyListViewAdapter(optionalCoursePlans, getActivity());
			lv.setAdapter(mustAdapter);
			lv2.setAdapter(checkAdapter);
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row position is shifted down by one before indexing, so clicked position
					// 1 reads element 0 of mustCoursePlans.
					TeachPlan tp = (TeachPlan) mustCoursePlans.get(position-1);
					showDialog(tp);
				}
				
			});
			lv2.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TeachPlan tp = (TeachPlan) optionalCoursePlans.get(position-1);
					showDialog(tp);
				}
				
			});

			// This local list shadows the field of the same name, so this.lv_pull is needed to
			// reach the field; the order fixes page 0 as the first list and page 1 as the second,
			// matching onClick and onPageSelected.
			List lv_pull = new ArrayList<PullToRefreshListView>();
			lv_pull.add(this.lv_pull);
			lv_pull.add(this.lv_pull2);
			adapter = new MyPagerAdapter(lv_pull);
			vp_teach.setAdapter(adapter);
			vp_teach.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageSelected(int arg0) {
					// Swaps the background drawables and text colors so that the tab for the
					// selected page is drawn white and the other black.
					if (arg0 == 0) {
						tv_must.setBackgroundResource(R.drawable.servicetab2_13_90);
						tv_must.setTextColor(Color.WHITE);
						tv_check.setBackgroundResource(R.drawable.servicetab1_13_90);
						tv_check.setTextColor(Color.BLACK);
					} else if (arg0 == 1) {
						tv_check.setBackgroundResource(R.drawable.servicetab2_13_90);
						tv_check.setTextColor(Color.WHITE);
						tv_must.setBackgroundResource(R.drawable.servicetab1_13_90);
						tv_must.setTextColor(Color.BLACK);
					}

				}
			});
		} else {
			// A view can have only one parent, so the cached view is detached from its old
			// container before it is returned again; this removes every child of that container.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		}

		return view;
	}

	/**
	 * The call returns at once; all work happens in the callback, which touches both lists, the
	 * bar and tv_none, so it needs onCreateView to have run first.
	 */
	public void getTeachPlan() {
		((EduServerEngine) BeanFactory.getImpl(EduServerEngine.class)).getEduPlans(new SimpleAnalyzeBackBlock() {

			@Override
			public void OnAnalyzeBackBlock(StateResult result, List list) {

				super.OnAnalyzeBackBlock(result, list);

				// Both lists stop their refresh animation and the bar is hidden whatever the
				// result code is.
				lv_pull.onRefreshComplete();
				lv_pull2.onRefreshComplete();
				bar.setVisibility(View.GONE);

				if (result.getResultCode().equals(ResultCode.RESULT_CODE_SUCCESS)) {
					teachPlans = (ArrayList) list;
					setData(teachPlans);
					if (dao != null) {
						// Each plan is updated if its course ID is already stored, and inserted
						// otherwise.
						for (TeachPlan tp : (ArrayList<TeachPlan>) teachPlans) {
							if (dao.isTeachPlanExist(tp.getCourseID())) {
								dao.update(tp);
							} else {
								dao.insert(tp);
							}

						}
					}

				} else if (result.getResultCode().equals(ResultCode.RESULT_CODE_FAILURE)) {
					// With a DAO, the cached plans replace the list. Without one, the previous
					// teachPlans is kept, which may be null, and setData then just shows the empty
					// text.
					if (dao != null) {
						teachPlans = dao.queryAll();
					}

					setData(teachPlans);
				} else if (result.getResultCode().equals(ResultCode.RESULT_CODE_NETWORK_FAILURE)) {
					if (dao != null) {
						teachPlans = dao.queryAll();
					}
					setData(teachPlans);
				} else if (result.getResultCode().equals(ResultCode.RESULT_CODE_EMPTY)) {
					// Only the empty text is shown; the lists keep whatever they held before.
					tv_none.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	/**
	 * A null or empty list leaves both lists and adapters untouched and only shows the empty text;
	 * otherwise both lists are rebuilt from scratch with the same type rule as onCreateView.
	 */
	final void setData(ArrayList list) {
		if (list != null && list.size() > 0) {
			mustCoursePlans = new ArrayList<TeachPlan>();
			optionalCoursePlans = new ArrayList<TeachPlan>();
			for (TeachPlan tp : (ArrayList<TeachPlan>) list) {
				if ("1".equals(tp.getCourseType()) || "2".equals(tp.getCourseType())) {
					mustCoursePlans.add(tp);
				} else if ("3".equals(tp.getCourseType()) || "4".equals(tp.getCourseType())) {
					optionalCoursePlans.add(tp);
				}

			}
			mustAdapter.update(mustCoursePlans);
			checkAdapter.update(optionalCoursePlans);
			tv_none.setVisibility(View.GONE);
		} else {
			tv_none.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			if (mListener != null) {
				mListener.onBack();
			}
			break;
		case R.id.tv_must_course:
			vp_teach.setCurrentItem(0);
			break;
		case R.id.tv_check_course:
			vp_teach.setCurrentItem(1);
			break;
		}

	}

	/**
	 * Holds a reference to the list it is given, not a copy, and reads it directly in getCount,
	 * getItem and getView.
	 */
	class MyListViewAdapter extends BaseAdapter {
		/** 数据 */
		private ArrayList teachPlans;
		private Context context;

		public MyListViewAdapter(ArrayList teachPlans, Context context) {
			this.teachPlans = teachPlans;
			this.context = context;
		}

		@Override
		public int getCount() {
			return teachPlans.size();
		}

		@Override
		public Object getItem(int position) {
			return teachPlans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TeachPlan tp = (TeachPlan) teachPlans.get(position);
			Log.i(TAG, "teachPlan:" + tp.toString());
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_teach_select_list, null);
			}
			TextView tv_cname = (TextView) convertView.findViewById(R.id.tv_coursename);
			TextView tv_credit = (TextView) convertView.findViewById(R.id.tv_credit);

			tv_cname.setText(tp.getCourseName());
			// A credit that lacks the unit gets it added, so "3" is shown as "3学分", while "3学分" is
			// shown unchanged.
			if (!tp.getCredit().contains("学分")) {
				tv_credit.setText(tp.getCredit() + "学分");
			} else
				tv_credit.setText(tp.getCredit());

			return convertView;
		}

		/**
		 * Swaps in the new list and asks the ListView to redraw from it.
		 */
		public void update(ArrayList teachPlans) {
			this.teachPlans = teachPlans;
			notifyDataSetChanged();
		}
	}

	/**
	 * Each page is the stored view itself, so no page layout is inflated here.
	 */
	class MyPagerAdapter extends PagerAdapter {
		/**
		 * 数据源
		 */
		private List viewList;

		public MyPagerAdapter(List viewList) {
			this.viewList = viewList;
		}

		/**
		 * 销毁当前对应position的条目 container是ViewPager
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) viewList.get(position));
		}

		/**
		 * 为当前对应position添加条目,返回当前position对应的视图
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view doubles as the page key, which is why isViewFromObject only compares
			// identity.
			container.addView((View) viewList.get(position), 0);
			return viewList.get(position);
		}

		/**
		 * 表示当前的视图是不是instantiateItem返回的ObjectView（销毁方法需要的参数）
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

	}

	/**
	 * Builds a dialog with the course name and a list of the plan's info entries, sized to the
	 * screen width, and shows it; a tap outside closes it.
	 */
	final void showDialog(TeachPlan teachPlan) {
		Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		View llentry = View.inflate(getActivity(), R.layout.dialog_teach_plan, null);
		TextView tvCourseName = (TextView)llentry.findViewById(R.id.tv_cname);
		ListView tvPlanInfo = (ListView)llentry.findViewById(R.id.lv_plan);
		DialogListAdapter adapter = new DialogListAdapter(getActivity(), teachPlan.getPlanInfo());
		tvCourseName.setText(teachPlan.getCourseName());
		tvPlanInfo.setAdapter(adapter);
		dialog.setContentView(llentry);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// 获取屏幕宽、高用
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// For a screen 1080 pixels wide, (int)(1080 * 0.9) gives a dialog 972 pixels wide.
		lp.width = (int) (outMetrics.widthPixels * 0.9); // 宽度设置为屏幕的0.9
		lp.alpha = 1.0f; // 透明度
		dialogWindow.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true); // 外部点击取消
		dialog.show();
	}

	/**
	 * The second page's list, declared here but used just like lv_pull; the pull listener and
	 * getTeachPlan both need it to exist.
	 */
	PullToRefreshListView lv_pull2;

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page span that onResume starts, in both analytics tools, so each visible period
		// is counted once.
		MobclickAgent.onPageEnd("TeachSelectFragment");
		JalnorioLog.EndAnalyze(getActivity(), "TeachSelectFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TeachSelectFragment");
		JalnorioLog.LoadAnalyze(getActivity(), "TeachSelectFragment");
	}
}
