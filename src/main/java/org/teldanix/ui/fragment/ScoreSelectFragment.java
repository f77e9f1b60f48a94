/*
 * Fetches the signed-in user's course scores from the education server and shows them in two
 * pull-to-refresh lists inside a ViewPager: required courses (type "1" or "2") on page 0 and
 * electives (type "3" or "4") on page 1. Each server response goes through requestData's callback,
 * which caches rows in a per-user ScoreDao. The callback then calls sxScores to filter by the two
 * checkboxes, and setData to split, sort and bind the rows. The filter flags and sortType are kept
 * in a SharedPreferences file named by USERID. onCreateView must run before any requestData
 * callback, because the callback touches the views it creates.
 */
package org.teldanix.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.Score;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.ScoreDao;
import org.teldanix.engine.EduServerEngine;
import org.teldanix.engine.impl.EduServerEngineImpl;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.ui.adapter.DialogListAdapter;
import org.teldanix.ui.adapter.SortAdapter;
import org.teldanix.utils.DensityUtil;
import org.teldanix.utils.SortUtil;
import org.teldanix.jalnorio.log.JalnorioLog;

/**
 * The fragment is its own click listener; onClick dispatches on view id to handle back, sort, the
 * two tab labels and the filter toggle.
 */
public class ScoreSelectFragment extends Fragment implements View.OnClickListener {

	/**
	 * Also used as the page name for the analytics calls paired in onResume and onPause.
	 */
	protected static final String TAG = "WtLog_ScoreSelectFragment";
	/**
	 * 附加的type参数
	 */
	private String type;

	private View view;
	/**
	 * Set through setOnBackListener; a back click with no sort dialog showing does nothing while
	 * this is null.
	 */
	private onScoreSelectBackListener mListener;

	/**
	 * 标记筛选打开状态
	 */
	private boolean isSx = false;
	/**
	 * 筛选菜单
	 */
	View ll_sx;

	private ImageView arrow;

	/**
	 * Built in code rather than inflated; they become pages 0 and 1 of vp_score, in that order.
	 */
	PullToRefreshListView lvPullMust; // 刷新的listview
	PullToRefreshListView lvPullCheck; // 刷新的listview
	private ListView lv_must; // 刷新的listview
	private ListView lv_check; // 刷新的listview
	/**
	 * Belongs to the sort dialog only, assigned when that dialog is first built.
	 */
	private ListView lv; // Dialog里面的listview

	ProgressBar bar;
	RelativeLayout rl_sx;
	/**
	 * tv_noti is the empty notice, shown when the list on the current page has no rows.
	 */
	TextView tv_noti, tv_must, tv_check;
	private Animation topDownAnim, topUpAnim;

	private ViewPager vp_score;

	CheckBox cb_session, cb_fail;
	ScoreDao dao;
	SharedPreferences sp;
	Dialog dialog;
	private MyViewPagerAdapter adapter;

	/**
	 * Replaced on every non-null setData; the sort dialog sorts the bound lists in place and then
	 * calls notifyDataSetChanged on these.
	 */
	MyListAdapter mAdapter, cAdapter;
	SortAdapter sAdapter;
	private EduServerEngine engine;

	/* 学期内 */
	boolean semester;
	/* 未通过 */
	boolean fail;

	/**
	 * Filled once, when the sort dialog is first built, so its two entries are not added again.
	 */
	private List sortList = new ArrayList();

	/**
	 * Unfiltered rows from the last successful or cached load; the checkbox listeners refilter it.
	 * It stays null until one arrives.
	 */
	ArrayList mScores;
	/**
	 * These are the lists the adapters show, and the item click handlers index into them.
	 */
	ArrayList mustScores = new ArrayList();
	ArrayList checkScores = new ArrayList();

	/**
	 * The default 4 matches no case in sortScores, so rows keep their received order until a sort
	 * is picked.
	 */
	int sortType = 4;

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 50dp at density
	 * 2.75 gives 137.5 + 0.5, so 138.
	 */
	private int dip2px(float dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Both animations finish by setting rl_sx's top margin to its resting place (125dp when open,
	 * 35dp when closed) and clearing the animation, so the laid-out position matches where the
	 * slide ended.
	 */
	private void initAnim() {
		topDownAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.top_down);

		topUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.top_up);

		topDownAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Shown at the start so the menu is visible while sliding down; the up animation
				// hides it only when it ends.
				ll_sx.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animation.setFillAfter(true);
				ll_sx.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
						android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, DensityUtil.dip2px(getActivity(), 125),
						0, 0);
				rl_sx.setLayoutParams(params);
				rl_sx.clearAnimation();
			}
		});

		topUpAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animation.setFillAfter(true);
				ll_sx.setVisibility(View.INVISIBLE);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
						android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Same 35dp closed margin that hideSx applies.
				params.setMargins(0, DensityUtil.dip2px(getActivity(), 35), 0,
						0);
				rl_sx.setLayoutParams(params);
				rl_sx.clearAnimation();
			}
		});
	}

	/**
	 * The type travels in the arguments bundle so onCreate can read it back; creating the fragment
	 * without arguments makes getArguments null there.
	 */
	public static ScoreSelectFragment newInstance(String type) {
		ScoreSelectFragment f = new ScoreSelectFragment();

		Bundle args = new Bundle();
		args.putString("type", type);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Flags default to off and are loaded only when a USERID is set; otherwise nothing is read
		// from or saved to preferences.
		semester = false;
		fail = false;
		if (StringUtils.isNotBlank(GlobalUserInfo.USERID)) {
			// The DAO is recreated only when the user id differs from the one it was opened for,
			// so a switched account does not read the previous account's cache.
			if (dao == null || !GlobalUserInfo.USERID.equals(dao.getName())) {
				dao = new ScoreDao(getActivity(), GlobalUserInfo.USERID);
			}
			sp = getActivity().getSharedPreferences(GlobalUserInfo.USERID,
					Context.MODE_PRIVATE);
			semester = sp.getBoolean("semester", false);
			fail = sp.getBoolean("fail", false);
			sortType = sp.getInt("sortType", 4);
		}

		// Runs on every onCreateView, replacing both animations and their listeners.
		this.initAnim();

		// The view is inflated and wired once and kept; later calls return the same view after
		// detaching it from its old parent, because a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_score_select, null);

			bar = (ProgressBar) view.findViewById(R.id.bar);

			rl_sx = (RelativeLayout) view.findViewById(R.id.rl_sx);

			vp_score = (ViewPager) view.findViewById(R.id.vp_score);
			tv_must = (TextView) view.findViewById(R.id.tv_must_score);
			tv_check = (TextView) view.findViewById(R.id.tv_check_score);
			tv_noti = (TextView) view.findViewById(R.id.text);
			LinearLayout tv_sx = (LinearLayout) view.findViewById(R.id.tv_sx);
			tv_sx.setOnClickListener(this);
			arrow = (ImageView) view.findViewById(R.id.arrow);

			ll_sx = (View) view.findViewById(R.id.ll_sx);

			cb_session = (CheckBox) view.findViewById(R.id.cb_session);
			cb_fail = (CheckBox) view.findViewById(R.id.cb_fail);

			// Restored before the listeners are attached, so restoring does not trigger a refilter
			// or a preference write.
			cb_session.setChecked(semester);
			cb_fail.setChecked(fail);

			cb_session.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					semester = isChecked;
					if (sp != null) {
						sp.edit().putBoolean("semester", isChecked).commit();
					}

					// Filters the full mScores, combining the new value with the other checkbox's
					// current state.
					if (mScores != null) {
						setData(sxScores(mScores, isChecked,
								cb_fail.isChecked()));
					}
				}
			});

			cb_fail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					fail = isChecked;
					if (sp != null) {
						sp.edit().putBoolean("fail", isChecked).commit();
					}
					// Same as the semester box, with the flags in the other order.
					if (mScores != null) {
						setData(sxScores(mScores, cb_session.isChecked(),
								isChecked));
					}
				}

			});
			TextView tv_sort = (TextView) view.findViewById(R.id.tv_sort);
			ImageButton back = (ImageButton) view.findViewById(R.id.back);

			tv_sx.setOnClickListener(this);
			tv_sort.setOnClickListener(this);
			back.setOnClickListener(this);
			tv_must.setOnClickListener(this);
			tv_check.setOnClickListener(this);

			if (isSx) {
				ll_sx.setVisibility(View.VISIBLE);
			} else {
				ll_sx.setVisibility(View.INVISIBLE);
			}

			// Both pull lists are created programmatically, so their refresh header rows belong to
			// the library.
			lvPullMust = new PullToRefreshListView(getActivity());
			lvPullCheck = new PullToRefreshListView(getActivity());

			// Each pull state hides the empty notice, so it does not sit over the refresh header.
			lvPullMust.setOnPullEventListener(new OnPullEventListener() {

				@Override
				public void onPullEvent(PullToRefreshBase refreshView, State state, Mode direction) {
					switch (state) {

					case PULL_TO_REFRESH:
						tv_noti.setVisibility(View.GONE);
						break;
					case RELEASE_TO_REFRESH:
						tv_noti.setVisibility(View.GONE);

						break;
					case REFRESHING:
						tv_noti.setVisibility(View.GONE);

						break;
					}
				}
			});
			lvPullMust
					.setOnRefreshListener(new OnRefreshListener() {

						@Override
						public void onRefresh(PullToRefreshBase refreshView) {

							// The last-updated label is the current date and time in abbreviated
							// form.
							String label = DateUtils.formatDateTime(
									getActivity(), System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);

							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);

							// One request reloads both pages; the callback ends the refresh on
							// both lists.
							requestData();

						}
					});
			lvPullCheck.setOnPullEventListener(new OnPullEventListener() {

				@Override
				public void onPullEvent(PullToRefreshBase refreshView, State state, Mode direction) {
					switch (state) {

					case PULL_TO_REFRESH:
						tv_noti.setVisibility(View.GONE);
						break;
					case RELEASE_TO_REFRESH:
						tv_noti.setVisibility(View.GONE);

						break;
					case REFRESHING:
						tv_noti.setVisibility(View.GONE);

						break;
					}
				}
			});
			lvPullCheck
					.setOnRefreshListener(new OnRefreshListener() {

						@Override
						public void onRefresh(PullToRefreshBase refreshView) {

							String label = DateUtils.formatDateTime(
									getActivity(), System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);

							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);

							requestData();

						}
					});

			lv_must = lvPullMust.getRefreshableView();
			lv_check = lvPullCheck.getRefreshableView();
			lv_must.setDividerHeight(0);
			lv_check.setDividerHeight(0);

			// The progress bar covers the first load and is hidden at the start of the callback,
			// whatever the result code.
			bar.setVisibility(View.VISIBLE);
			requestData();

			// 点击条目弹出教学计划
			lv_must.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView parent, View view,
						int position, long id) {
					// The pull-to-refresh list puts a header at position 0 of the inner ListView,
					// so position 1 maps to mustScores index 0.
					Score score = (Score) mustScores.get(position - 1);
					showDialog(score);
				}
			});
			lv_check.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView parent, View view,
						int position, long id) {
					Score score = (Score) checkScores.get(position - 1);
					showDialog(score);
				}
			});

			// Page indices 0 and 1 are the same ones used by the tab clicks in onClick and by
			// setData's notice check.
			List viewList = new ArrayList();
			viewList.add(lvPullMust);
			viewList.add(lvPullCheck);
			adapter = new MyViewPagerAdapter(viewList);
			vp_score.setAdapter(adapter);
			vp_score.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int i) {
					// On each page change the selected tab gets the servicetab2 background with
					// white text, and the notice follows that page's list size.
					if (i == 0) {
						if (mustScores != null) {
							if (mustScores.size() <= 0) {
								tv_noti.setVisibility(View.VISIBLE);
							} else {
								tv_noti.setVisibility(View.GONE);
							}
						} else {
							tv_noti.setVisibility(View.VISIBLE);
						}

						tv_must.setBackgroundResource(R.drawable.servicetab2);
						tv_must.setTextColor(Color.WHITE);
						tv_check.setBackgroundResource(R.drawable.servicetab1);
						tv_check.setTextColor(Color.BLACK);
					} else if (i == 1) {
						tv_check.setBackgroundResource(R.drawable.servicetab2);
						tv_check.setTextColor(Color.WHITE);
						tv_must.setBackgroundResource(R.drawable.servicetab1);
						tv_must.setTextColor(Color.BLACK);
						if (checkScores != null) {
							if (checkScores.size() <= 0) {
								tv_noti.setVisibility(View.VISIBLE);
							} else {
								tv_noti.setVisibility(View.GONE);
							}
						} else {
							tv_noti.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onPageScrolled(int position, float offset, int offsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		} else {
			// Detaches the kept view so it can be added to the new container.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		}

		return view;
	}

	/**
	 * Creates the engine lazily and reuses it. The callback first ends both refreshes and hides
	 * the bar, then branches on the result code. On success, the rows replace mScores and are
	 * upserted into the DAO. On failure, the cached rows are shown. On empty, both lists are
	 * cleared while mScores is left as it was.
	 */
	final void requestData() {
		if (engine == null) {
			engine = new EduServerEngineImpl();
		}
		engine.getEduScore(new SimpleAnalyzeBackBlock() {
			@Override
			public void OnAnalyzeBackBlock(StateResult sateResult, List listData) {
				super.OnAnalyzeBackBlock(sateResult, listData);
				lvPullMust.onRefreshComplete();
				lvPullCheck.onRefreshComplete();
				bar.setVisibility(View.GONE);
				if (sateResult.getResultCode().equals(
						CommonResult.ResultCode.RESULT_CODE_SUCCESS)) {
					// 添加数据库
					mScores = (ArrayList) listData;
					if (dao != null) {
						for (Score score : (ArrayList<Score>) mScores) {
							// Rows are matched by course ID, so a reload updates cached courses in
							// place rather than duplicating them.
							if (dao.isScoreExist(score.getCourseID())) {
								dao.update(score);
							} else {
								dao.insert(score);
							}
						}
					}

					// Uses the flag fields, which the checkbox listeners keep in step with the
					// boxes.
					setData(sxScores(mScores, semester, fail));
				} else if (sateResult.getResultCode().equals(
						CommonResult.ResultCode.RESULT_CODE_FAILURE)) {
					// On failure the cached rows are shown instead, when a DAO exists, which holds
					// only when a USERID was present in onCreateView.
					if (dao != null) {
						mScores = dao.queryAll();
						setData(sxScores(mScores, semester, fail));
					}
				} else if (sateResult.getResultCode().equals(
						CommonResult.ResultCode.RESULT_CODE_EMPTY)) {
					ArrayList scores = new ArrayList();
					setData(scores);
				}
			}
		});
	}

	/**
	 * For a non-empty input, the rows are split into fresh lists by course type, and types other
	 * than "1" to "4" are dropped. For example, types "1", "3" and "5" give one required row, one
	 * elective row and nothing for "5". A null input changes nothing.
	 */
	final void setData(ArrayList scores) {
		if (scores != null) {
			if (scores.size() > 0) {
				mustScores = new ArrayList();
				checkScores = new ArrayList();
				for (Score score : (ArrayList<Score>) scores) {
					if ("1".equals(score.getCourseType())
							|| "2".equals(score.getCourseType())) {
						// 必修
						mustScores.add(score);
					} else if ("3".equals(score.getCourseType())
							|| "4".equals(score.getCourseType())) {
						// 选修、任选
						checkScores.add(score);
					}
				}
				// The notice follows only the page currently shown; the page listener updates it
				// on a swipe.
				if (vp_score.getCurrentItem() == 0 && mustScores.size() <= 0) {
					tv_noti.setVisibility(View.VISIBLE);
				} else if (vp_score.getCurrentItem() == 1
						&& checkScores.size() <= 0) {
					tv_noti.setVisibility(View.VISIBLE);
				} else {
					tv_noti.setVisibility(View.GONE);
				}
				// Re-reads the sort order, so a new load keeps the order last chosen in the
				// dialog.
				if (sp != null) {
					sortType = sp.getInt("sortType", 4);
				}
				sortScores(mustScores, sortType);
				sortScores(checkScores, sortType);
				// Without an attached activity the lists are still replaced but not rebound; a
				// click then reads the new lists while the old adapters stay on screen.
				if (getActivity() != null) {
					mAdapter = new MyListAdapter(getActivity(),
							mustScores);
					cAdapter = new MyListAdapter(getActivity(),
							checkScores);
					lv_must.setAdapter(mAdapter);
					lv_check.setAdapter(cAdapter);
				}
			} else {
				// The lists are emptied in place, and both adapters are bound to the same empty
				// input list.
				mustScores.removeAll(mustScores);
				checkScores.removeAll(checkScores);
				tv_noti.setVisibility(View.VISIBLE);
				if (getActivity() != null) {
					mAdapter = new MyListAdapter(getActivity(), scores);
					cAdapter = new MyListAdapter(getActivity(), scores);
					lv_must.setAdapter(mAdapter);
					lv_check.setAdapter(cAdapter);
				}
			}
		}

	}

	/**
	 * Built lazily on first use and then reused. The sort dialog sits at the top, 50dp down, at
	 * 30% of the screen height and 90% of its width; for example, 1920 by 1080 pixels gives 576 by
	 * 972.
	 */
	private void showDialog() {
		if (dialog == null) {
			dialog = new Dialog(getActivity(), R.style.dialog);
			View view = View.inflate(getActivity(), R.layout.sort_dialog, null);
			dialog.setContentView(view);
			lv = (ListView) view.findViewById(R.id.list);
			// Position 0 is high to low and 1 is low to high, matching cases 0 and 1 of
			// sortScores.
			sortList.add("成绩由高到低");
			sortList.add("成绩由低到高");
			sAdapter = new SortAdapter(getActivity(), sortList);
			sAdapter.setCurrent(sortType);
			lv.setAdapter(sAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView parent, View view,
						int position, long id) {
					sAdapter.setCurrent(position);
					// Only a changed choice resorts and saves; the lists are sorted in place, so
					// notifying the existing adapters is enough.
					if (sortType != position) {
						sortType = position;
						if (sp != null) {
							sp.edit().putInt("sortType", position).commit();
						}

						sortScores(mustScores, position);
						sortScores(checkScores, position);
						if (mAdapter != null && cAdapter != null) {
							mAdapter.notifyDataSetChanged();
							cAdapter.notifyDataSetChanged();
						}
					}
					// The dialog closes on any pick, changed or not.
					dialog.dismiss();
				}
			});
			Window window = dialog.getWindow();
			window.setGravity(Gravity.TOP);
			android.view.WindowManager.LayoutParams wl = window.getAttributes();
			// 下面的布局属性是设置dialog在屏幕中显示的大小
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			wl.height = (int) (dm.heightPixels * 0.3);
			wl.width = (int) (dm.widthPixels * 0.9); // 宽度为屏幕宽度0.9
			wl.alpha = 1.0f;
			wl.y = dip2px(50);
			window.setAttributes(wl);
			// 点击外部取消
			dialog.setCanceledOnTouchOutside(true);
		}
		dialog.show();
	}

	/**
	 * Builds a new dialog on each item click, listing score.getPlanInfo() under the course name;
	 * the width is 90% of the screen and the height is left to the layout.
	 */
	final void showDialog(Score score) {
		Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		View view = View
				.inflate(getActivity(), R.layout.dialog_teach_plan, null);

		TextView tv_cname = (TextView) view.findViewById(R.id.tv_cname);
		ListView lv_plan = (ListView) view.findViewById(R.id.lv_plan);
		DialogListAdapter dAdapter = new DialogListAdapter(getActivity(),
				score.getPlanInfo());
		tv_cname.setText(score.getCourseName());
		lv_plan.setAdapter(dAdapter);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		android.view.WindowManager.LayoutParams wl = window.getAttributes();
		// 下面的布局属性是设置dialog在屏幕中显示的大小
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		wl.width = (int) (dm.widthPixels * 0.9); // 宽度为屏幕宽度0.9
		wl.alpha = 1.0f;// 透明度
		window.setAttributes(wl);
		// 点击外部取消
		dialog.setCanceledOnTouchOutside(true);
		// 显示dialog
		dialog.show();
	}

	/**
	 * Keeps a reference to the list it is given, so sorting that list in place shows after
	 * notifyDataSetChanged.
	 */
	class MyListAdapter extends BaseAdapter {
		private ArrayList scores;

		private Context context;

		public MyListAdapter(Context context, ArrayList scores) {
			this.context = context;
			this.scores = scores;
		}

		@Override
		public int getCount() {
			return scores.size();
		}

		@Override
		public Object getItem(int position) {
			return scores.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; the three text views are looked up again on every call.
			if (convertView == null) {
				convertView = View
						.inflate(
								context,
								R.layout.item_score_select_list,
								null);
			}
			TextView tv_cname = (TextView) convertView
					.findViewById(R.id.tv_cname);
			TextView tv_credit = (TextView) convertView
					.findViewById(R.id.tv_credit);
			TextView tv_score = (TextView) convertView
					.findViewById(R.id.tv_score);
			Score score = (Score) scores.get(position);
			tv_cname.setText(score.getCourseName());
			tv_credit.setText(score.getCredit());
			// A failed course (isPass "false", as the 未通过 filter reads it) is shown in red.
			if (!"false".equals(score.getIsPass())) {
				tv_score.setTextColor(0xff252525);
			} else {
				tv_score.setTextColor(0xffd80001);
			}
			tv_score.setText(score.getScore());
			return convertView;
		}
	}

	/**
	 * Serves the fixed view list. instantiateItem adds the view and returns the view itself as the
	 * page key, which is why isViewFromObject compares by identity.
	 */
	class MyViewPagerAdapter extends PagerAdapter {
		private List viewList;

		public MyViewPagerAdapter(List viewList) {

			this.viewList = viewList;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page's view so a later instantiateItem can add it again without a parent
			// conflict.
			container.removeView((View) viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView((View) viewList.get(position), 0);
			return viewList.get(position);
		}
	}

	/**
	 * Sorts the given list in place and returns the same list. Case 0 puts numeric scores high to
	 * low with non-numeric ones after them. Case 1 puts non-numeric scores first, then numeric
	 * ones low to high. Case 2 orders by the SortUtil.cn2py form of the course name. Any other
	 * value leaves the order unchanged.
	 */
	final ArrayList sortScores(ArrayList scores, int sort) {
		switch (sort) {
		case 0:
			Collections.sort(scores, new Comparator<Score>() {
				public int compare(Score s1, Score s2) {
					String a = s1.getScore();
					String b = s2.getScore();
					if (isNum(a) && isNum(b)) {
						// Negating the comparison gives descending order; for example, "90",
						// "abc", "75" sorts to "90", "75", "abc".
						int c = Double.compare(Double.parseDouble(a), Double.parseDouble(b));
						return -c;
					} else if (isNum(a) && !isNum(b)) {
						return -1;
					} else if (!isNum(a) && isNum(b)) {
						return 1;
					} else {
						// Collections.sort is stable, so two non-numeric scores keep their
						// relative order.
						return 0;
					}
				}
			});
			break;
		case 1:
			Collections.sort(scores, new Comparator<Score>() {
				public int compare(Score s1, Score s2) {
					String a = s1.getScore();
					String b = s2.getScore();
					if (isNum(a) && isNum(b)) {
						// Ascending; for example, "90", "abc", "75" sorts to "abc", "75", "90".
						return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
					} else if (isNum(a) && !isNum(b)) {
						return 1;
					} else if (!isNum(a) && isNum(b)) {
						return -1;
					} else {
						return 0;
					}
				}
			});
			break;
		case 2:
			Collections.sort(scores, new Comparator<Score>() {
				public int compare(Score s1, Score s2) {
					String a = s1.getCourseName();
					String b = s2.getCourseName();
					a = SortUtil.cn2py(a);
					b = SortUtil.cn2py(b);
					int c = a.compareTo(b);
					return c;
				}

			});
		}
		return scores;
	}

	/**
	 * 筛选成绩
	 */
	final ArrayList sxScores(ArrayList scores, boolean isCurSem, boolean isFail) {
		// Matches go into a new list. When both flags are off, the input list itself is returned
		// unfiltered. For example, with both flags on, only rows whose semester is "1" and whose
		// isPass is "false" remain.
		ArrayList sx = new ArrayList();
		if (isCurSem && isFail) {
			for (Score score : (ArrayList<Score>) scores) {
				// Semester is matched by the string "1" and failure by the string "false".
				if ("1".equals(score.getCurSemester())
						&& "false".equals(score.getIsPass()))
					sx.add(score);
			}
			scores = sx;
		} else if (isCurSem && !isFail) {
			for (Score score : (ArrayList<Score>) scores) {
				if ("1".equals(score.getCurSemester()))
					sx.add(score);
			}
			scores = sx;
		} else if (!isCurSem && isFail) {
			for (Score score : (ArrayList<Score>) scores) {
				if ("false".equals(score.getIsPass()))
					sx.add(score);
			}
			scores = sx;
		}
		return scores;
	}

	/**
	 * Closes the filter menu at once, without animation, setting the same state and 35dp margin as
	 * the end of the slide up.
	 */
	public void hideSx() {
		isSx = false;
		if (ll_sx != null) {
			ll_sx.setVisibility(View.INVISIBLE);
		}
		if (rl_sx != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_sx
					.getLayoutParams();
			// The margin needs a context for the dp conversion, so it is changed only while
			// attached; the params are reapplied either way.
			if (getActivity() != null) {
				params.setMargins(0, DensityUtil.dip2px(getActivity(), 35), 0,
						0);
			}

			rl_sx.setLayoutParams(params);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			// Back first closes the sort dialog if it is showing; otherwise it hides the filter
			// menu and hands control to the listener.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			} else {
				if (mListener != null) {
					ll_sx.setVisibility(View.INVISIBLE);
					mListener.onBack();
				}
			}
			break;
		case R.id.tv_sort:
			showDialog();
			break;
		case R.id.tv_must_score:
			vp_score.setCurrentItem(0);

			break;
		case R.id.tv_check_score:
			vp_score.setCurrentItem(1);
			break;
		case R.id.tv_sx:
			// The toggle flips the flag first; the animation end listeners then set visibility and
			// the final margin.
			isSx = !isSx;
			if (isSx) {
				rl_sx.startAnimation(topDownAnim);
			} else {
				rl_sx.startAnimation(topUpAnim);
			}

			break;
		default:
			break;
		}

	}

	public boolean isNum(String num) {
		// Accepts an optional sign followed by digits with an optional fraction, such as "85" or
		// "-3.5", or a bare fraction such as ".5". An empty string does not match. A null score
		// throws here.
		return num.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$");
	}

	@Override
	public void onResume() {
		// Starts the analytics page timing, which onPause ends under the same TAG.
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		JalnorioLog.LoadAnalyze(getActivity(), TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		JalnorioLog.EndAnalyze(getActivity(), TAG);
	}

	public void setOnBackListener(onScoreSelectBackListener mListener) {
		this.mListener = mListener;
	}

	interface onScoreSelectBackListener {
		void onBack();
	}

}
