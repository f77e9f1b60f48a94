/*
 * Builds the "my" page from the static user and parameter values, and sends taps on its rows to
 * other activities. The view is inflated once and reused by later onCreateView calls, and a static
 * Handler lets other code refresh the update badge or the signed state on it. Tapping sign fetches
 * the sign dates through SignEngine and opens the calendar when today is missing. The settings row
 * puts a SettingFragment into fl_my_child and hides ll_my; dealBack, also reached through the back
 * callback, undoes that.
 */
package org.teldanix.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.teldanix.application.CrashApplication;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.engine.SignEngine;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.jalnorio.log.JalnorioLog;
import org.teldanix.ui.activity.DownloadManagerActivityNew;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.activity.HomePageActivity;
import org.teldanix.ui.activity.module.calendar.CalendarActivity;
import org.teldanix.ui.activity.module.cloud.activity.JalnorioYunActivity;
import org.teldanix.utils.BeanFactory;
import org.teldanix.utils.DateUtil;

/**
 * 我的：头像、姓名、积分与签到，以及我的主页、下载管理、我的云盘、系统设置；系统设置显示在本页之上，返回键关闭它。
 */
public class FragmentMy extends Fragment implements View.OnClickListener, SettingFragment.OnSettingBackListener {

	private static final String TAG = "FragmentMy";
	/** 11：版本更新的红点；88：签到完成 */
	public static Handler handler;
	private View view;
	private TextView tv_points, tv_sign;
	/**
	 * Non-null only while the settings page is shown; dealBack reads it to decide whether there is
	 * anything to close.
	 */
	private Fragment child;
	/**
	 * Handed to SignEngine.getSign to be filled with sign dates; it is later passed to the
	 * calendar as the dates extra.
	 */
	ArrayList signDates = new ArrayList();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Recreated on every call, including when the view is reused, so the static handler refers
		// to this instance.
		handler = new MyHandler(this);
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_my, container, false);
			ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
			ImageLoader.getInstance().displayImage(GlobalUserInfo.USERPHOTO, iv_head, CrashApplication.option);
			((TextView) view.findViewById(R.id.tv_name)).setText(GlobalUserInfo.USERNAME);
			tv_points = (TextView) view.findViewById(R.id.tv_points);
			tv_sign = (TextView) view.findViewById(R.id.tv_sign);
			tv_sign.setOnClickListener(this);
			view.findViewById(R.id.ll_homepage).setOnClickListener(this);
			view.findViewById(R.id.ll_download).setOnClickListener(this);
			view.findViewById(R.id.ll_yun).setOnClickListener(this);
			view.findViewById(R.id.ll_setting).setOnClickListener(this);
			if (!GloableParameters.needYp)
				view.findViewById(R.id.ll_yun).setVisibility(View.GONE);
		} else {
			// A reused view may still be attached to its previous parent; clearing that parent
			// lets the view be returned and added again, since a view can't have two parents.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		}
		// Run on both paths, so points, sign state and the badge show values that may have changed
		// while the page was away.
		updateSign();
		updateNew();
		return view;
	}

	final void updateSign() {
		// A negative integral is shown as 0.
		tv_points.setText("积分：" + Math.max(GlobalUserInfo.USERINTEGRAL, 0));
		tv_sign.setText(GloableParameters.isQd ? "已签到" : "签到");
	}

	final void updateNew() {
		// The badge is visible when isNew is false and hidden when it is true.
		view.findViewById(R.id.iv_new).setVisibility(GloableParameters.isNew ? View.GONE : View.VISIBLE);
	}

	/** 取签到记录；今天还没签到就打开签到日历 */
	final void sign() {
		// Clears signDates first, because getSign fills this same list and the callback checks
		// today's date against it.
		SignEngine engine = (SignEngine) BeanFactory.getImpl(SignEngine.class);
		signDates.clear();
		engine.getSign(new SimpleAnalyzeBackBlock() {
			@Override
			public void OnAnalyzeBackBlock(StateResult result, List list) {
				// Nothing changes when the fragment is detached or the result code isn't success.
				if (getActivity() == null || !result.getResultCode().equals(CommonResult.ResultCode.RESULT_CODE_SUCCESS))
					return;
				// Today is formatted as yyyy-MM-dd, so the entries in signDates must use that
				// format for the contains check to match.
				GloableParameters.isQd = signDates.contains(DateUtil.format(new Date(), "yyyy-MM-dd"));
				updateSign();
				if (!GloableParameters.isQd) {
					Intent intent = new Intent(getActivity(), CalendarActivity.class);
					intent.putStringArrayListExtra("dates", signDates);
					startActivity(intent);
				}
			}
		}, signDates);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sign:
			// Once signed, a tap on the sign label does nothing.
			if (!GloableParameters.isQd)
				sign();
			break;
		case R.id.ll_homepage:
			Intent home = new Intent(getActivity(), HomePageActivity.class);
			// The homepage gets the current user's id, name and photo as the userId, nick and pic
			// extras.
			home.putExtra("userId", GlobalUserInfo.USERID);
			home.putExtra("nick", GlobalUserInfo.USERNAME);
			home.putExtra("pic", GlobalUserInfo.USERPHOTO);
			startActivity(home);
			break;
		case R.id.ll_download:
			startActivity(new Intent(getActivity(), DownloadManagerActivityNew.class));
			break;
		case R.id.ll_yun:
			Intent yun = new Intent(getActivity(), JalnorioYunActivity.class);
			yun.putExtra("usr", GlobalUserInfo.USERID);
			yun.putExtra("pas", GlobalUserInfo.USERPWD);
			startActivity(yun);
			break;
		case R.id.ll_setting:
			SettingFragment setting = new SettingFragment();
			setting.setOnBackListener(this);
			child = setting;
			view.findViewById(R.id.ll_my).setVisibility(View.GONE);
			// commitAllowingStateLoss lets the transaction run even after the state has been
			// saved, accepting that this change may be lost on restore.
			getFragmentManager().beginTransaction().replace(R.id.fl_my_child, child).commitAllowingStateLoss();
			break;
		}
	}

	/** 关闭系统设置；没有打开时返回 false */
	public boolean dealBack() {
		if (child == null)
			return false;
		// Removing child and nulling it makes a second back press return false, so the caller can
		// handle it.
		getFragmentManager().beginTransaction().remove(child).commitAllowingStateLoss();
		child = null;
		view.findViewById(R.id.ll_my).setVisibility(View.VISIBLE);
		// Re-reads isNew so the badge matches its current value once ll_my is visible again.
		updateNew();
		return true;
	}

	@Override
	public void back() {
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

	static class MyHandler extends Handler {
		/**
		 * A weak reference lets the fragment be collected while the static handler still exists;
		 * messages after that are dropped.
		 */
		private final WeakReference mFragment;

		MyHandler(FragmentMy fragment) {
			mFragment = new WeakReference(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			FragmentMy f = (FragmentMy) mFragment.get();
			// Also drops messages that arrive before onCreateView has built the view.
			if (f == null || f.view == null)
				return;
			switch (msg.what) {
			case 11:
				f.updateNew();
				break;
			case 88:
				GloableParameters.isQd = true;
				f.updateSign();
				break;
			}
		}
	}
}
