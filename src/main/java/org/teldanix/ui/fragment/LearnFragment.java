/*
 * Loads the academic service menus from the server and shows them in a list. A tapped service
 * opens as a child fragment in fl_learn_child, and the list is hidden while it is shown.
 * onCreateView inflates the layout only once and keeps it in view; only that first inflation wires
 * the list and starts requestMenu. open records the shown service in child, and dealBack removes
 * it and shows the list again; the teach and score fragments reach dealBack through onBack.
 * onResume and onPause send matching page-start and page-end analytics calls under TAG.
 */
package org.teldanix.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.teldanix.application.CrashApplication;
import org.teldanix.bean.edu.EduMenu;
import org.teldanix.engine.EduServerEngine;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.jalnorio.log.JalnorioLog;
import org.teldanix.utils.BeanFactory;
import org.teldanix.utils.WtToast;

/**
 * 服务：教务服务栏目（服务器给出的菜单）；点开的服务（教学计划、成绩查询等）显示在本页之上，返回键关闭它。
 */
public class LearnFragment extends Fragment implements
		TeachSelectFragment.onTeachSelectBackListener, ScoreSelectFragment.onScoreSelectBackListener {

	private static final String TAG = "LearnFragment";
	private View view;
	private String type, title;
	ProgressBar bar;
	TextView tv_none;
	/**
	 * Raw list that MenuAdapter and the item click handler both read by position; only requestMenu
	 * fills it, and since it is passed to Collections.sort its elements must be mutually
	 * Comparable.
	 */
	ArrayList menus = new ArrayList();
	/**
	 * The service fragment now shown over the list, or null while the list is visible; dealBack
	 * reads null as nothing to close.
	 */
	private Fragment child;

	public static LearnFragment newInstance(String type, String title) {
		LearnFragment f = new LearnFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putString("title", title);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the arguments that newInstance sets; type is passed on to the service fragments
		// created in open.
		type = getArguments().getString("type");
		title = getArguments().getString("title");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept across onCreateView calls, so loaded menus survive and the menu request
		// runs only on the first inflation.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_learn, container, false);
			((TextView) view.findViewById(R.id.tv_title)).setText(title);
			bar = (ProgressBar) view.findViewById(R.id.bar);
			tv_none = (TextView) view.findViewById(R.id.tv_none);
			ListView lv = (ListView) view.findViewById(R.id.lv_service);
			lv.setAdapter(new MenuAdapter());
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// The position indexes menus directly, the same list MenuAdapter draws from.
					open((EduMenu) menus.get(position));
				}
			});
			requestMenu(lv);
		} else {
			// A reused view may still hang under its previous container, and a View with a parent
			// cannot be added again; note removeAllViewsInLayout clears every child of that
			// parent, not only this view.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		}
		return view;
	}

	/** 取服务菜单 */
	final void requestMenu(final ListView lv) {
		// Both callbacks below hide the bar again.
		bar.setVisibility(View.VISIBLE);
		EduServerEngine engine = (EduServerEngine) BeanFactory.getImpl(EduServerEngine.class);
		engine.getServiceMenu(new SimpleAnalyzeBackBlock() {
			@Override
			public void OnAnalyzeBackBlock(StateResult result, List list) {
				super.OnAnalyzeBackBlock(result, list);
				bar.setVisibility(View.GONE);
				// Only a success code with a non-null list replaces the menus; a failure code
				// shows a toast, and any other code changes nothing but the empty hint.
				if (result.getResultCode().equals(CommonResult.ResultCode.RESULT_CODE_SUCCESS) && list != null) {
					// Clearing first makes a repeated request replace the list rather than append;
					// the sort order comes from EduMenu's compareTo.
					menus.clear();
					menus.addAll(list);
					Collections.sort(menus);
					((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
				} else if (result.getResultCode().equals(CommonResult.ResultCode.RESULT_CODE_FAILURE)) {
					WtToast.show(getActivity(), "获取服务栏目失败!");
				}
				// The empty hint shows exactly when no menus are held after this reply, e.g. a
				// failure on the first load.
				tv_none.setVisibility(menus.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void OnAnalyzeBackBlockSingle(StateResult result, Object t) {
				super.OnAnalyzeBackBlockSingle(result, t);
				// 网络失败只从这里回来
				bar.setVisibility(View.GONE);
				// Menus from an earlier load stay listed; the hint shows only if none were ever
				// loaded.
				tv_none.setVisibility(menus.isEmpty() ? View.VISIBLE : View.GONE);
				WtToast.show(getActivity(), "网络连接异常!");
			}
		});
	}

	/** 打开一项服务 */
	final void open(EduMenu menu) {
		// Services are picked by exact menu name; only the two known ones get a back listener, and
		// any other name opens EmptyFragment, which is closed only when dealBack is called from
		// outside.
		if ("教学计划".equals(menu.getMenuName())) {
			TeachSelectFragment f = TeachSelectFragment.newInstance(null, type);
			f.setOnBackListener(this);
			child = f;
		} else if ("成绩查询".equals(menu.getMenuName())) {
			ScoreSelectFragment f = ScoreSelectFragment.newInstance(type);
			f.setOnBackListener(this);
			child = f;
		} else {
			child = EmptyFragment.newInstance(menu.getMenuName());
		}
		view.findViewById(R.id.ll_list).setVisibility(View.GONE);
		// commitAllowingStateLoss does not throw when called after the state has been saved, at
		// the cost that this change may be lost on restore.
		getFragmentManager().beginTransaction().replace(R.id.fl_learn_child, child).commitAllowingStateLoss();
	}

	/** 关闭打开的服务；没有打开的服务时返回 false */
	public boolean dealBack() {
		// With nothing open, the caller handles the back press itself.
		if (child == null)
			return false;
		getFragmentManager().beginTransaction().remove(child).commitAllowingStateLoss();
		child = null;
		view.findViewById(R.id.ll_list).setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	public void onBack() {
		dealBack();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		JalnorioLog.LoadAnalyze(getActivity(), TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		JalnorioLog.EndAnalyze(getActivity(), TAG);
	}

	/**
	 * Reads menus live, so notifyDataSetChanged after requestMenu is enough to redraw; each row
	 * shows the menu name and an icon loaded by ImageLoader from getMenuIoc.
	 */
	class MenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return menus.size();
		}

		@Override
		public Object getItem(int position) {
			return menus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only its text and icon are reset.
			if (convertView == null)
				convertView = View.inflate(getActivity(), R.layout.item_service_menu, null);
			EduMenu menu = (EduMenu) menus.get(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(menu.getMenuName());
			ImageLoader.getInstance().displayImage(menu.getMenuIoc(),
					(ImageView) convertView.findViewById(R.id.iv_icon), CrashApplication.option);
			return convertView;
		}
	}
}
