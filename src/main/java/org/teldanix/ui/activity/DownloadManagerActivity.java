/*
 * Hosts a DownloadFragment and the screen controls around it: a back button, a high-speed download
 * menu that fades in and out, and an edit mode entered from the delete item. isEdit and isHigh
 * hold the screen state. updateUi applies isEdit to the header views and to DownloadManageAdapter,
 * and a back press leaves edit mode before it closes the screen. onCreate makes sure the shared
 * Controller exists before the fragment is created.
 */
package org.teldanix.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.ui.fragment.DownloadFragment;
import org.teldanix.ui.view.VerticalProgressbar;
import org.teldanix.utils.Controller;

public class DownloadManagerActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Row binder for downloads whose edit flag decides which controls each row shows. getCount
	 * returns 0, so a list that uses it shows no rows.
	 */
	class DownloadManageAdapter extends BaseAdapter {

		private Context context;
		private boolean isEdit;

		public DownloadManageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row only when no recycled row is supplied.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_course_download, null);
			}
			SmartImageView iv_course = (SmartImageView) convertView
					.findViewById(R.id.iv_course);
			VerticalProgressbar pb_download = (VerticalProgressbar) convertView
					.findViewById(R.id.pb_download);
			ImageButton ib_play = (ImageButton) convertView
					.findViewById(R.id.ib_play);
			CheckBox cb_download = (CheckBox) convertView
					.findViewById(R.id.cb_download);
			TextView tv_course_name = (TextView) convertView
					.findViewById(R.id.tv_course_name);
			TextView tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			ImageButton ib_more = (ImageButton) convertView
					.findViewById(R.id.ib_more);

			// Edit mode shows the selection checkbox in place of the play and more buttons, and
			// normal mode does the reverse.
			if(isEdit){//当前为编辑状态
				cb_download.setVisibility(View.VISIBLE);
				ib_play.setVisibility(View.GONE);
				ib_more.setVisibility(View.GONE);
			}else{
				cb_download.setVisibility(View.GONE);
				ib_play.setVisibility(View.VISIBLE);
				ib_more.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}

		/**
		 * Stores the mode and asks any bound list to redraw, so each visible row runs getView
		 * again with the new flag.
		 */
		public void update(boolean isEdit) {
			this.isEdit = isEdit;
			notifyDataSetChanged();
		}
	}

	/**
	 * True while the high-speed menu is shown. Each tap on tv_high flips it.
	 */
	private boolean isHigh = false;
	private boolean isEdit = false;
	/**
	 * Fades from 20% to full opacity over 2000 ms. It is played on the menu both when the menu
	 * opens and when it closes.
	 */
	private AlphaAnimation anim;//渐变透明度动画效果
	
	private TextView tv_high;//高速
	private LinearLayout ll_download_menu;//高速下载菜单
	private DownloadManageAdapter adapter;
	private TextView tv_all;
	private void initAnim() {
		anim = new AlphaAnimation(0.2f, 1.0f);
		anim.setDuration(2000);
	}

	/**
	 * Must run after setContentView, because every lookup reads that layout. Back, tv_high, the
	 * four menu items and tv_all all send their clicks to onClick.
	 */
	private void initView(){
		ImageButton back=(ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);
		tv_high = (TextView) findViewById(R.id.tv_high);
		tv_high.setOnClickListener(this);
		ll_download_menu = (LinearLayout) findViewById(R.id.ll_download_menu);
		
		//	(一)高速下载（与侧边栏菜单类似）
		TextView tv_allstart=(TextView) findViewById(R.id.tv_allstart);//全部开始
		tv_allstart.setOnClickListener(this);
		TextView tv_allpause=(TextView) findViewById(R.id.tv_allpause);//全部暂停
		tv_allpause.setOnClickListener(this);
		TextView tv_delete=(TextView) findViewById(R.id.tv_delete);//删除
		tv_delete.setOnClickListener(this);
		TextView tv_delete_select=(TextView) findViewById(R.id.tv_delete_select);
		tv_delete_select.setOnClickListener(this);
		ProgressBar pb_space=(ProgressBar) findViewById(R.id.pb_space);
		
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_all.setOnClickListener(this);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_manager);
		
		//判断controller是否为空
		if(GloableParameters.myController==null){
			// Creates the shared Controller only when none exists, so an existing one is kept.
			GloableParameters.myController=new Controller(this);
		}
		
		//显示Fragment
		DownloadFragment fragment=DownloadFragment.newInstance(false);
		// Wire the views and create the adapter used by onClick and updateUi.
		initView();
		adapter = new DownloadManageAdapter(this);
		// The fragment replaces whatever is in rl_download. commit schedules the change rather
		// than running it at once.
		getSupportFragmentManager().beginTransaction().replace(R.id.rl_download, fragment).commit();

		initAnim();
	}
	
	private void updateUi(boolean isEdit) {
		// Both modes hide the high-speed menu. Edit mode then swaps tv_high for tv_all, and normal
		// mode swaps them back.
		if (isEdit) {
			//编辑状态
			ll_download_menu.setVisibility(View.GONE);
			tv_high.setVisibility(View.GONE);
			tv_all.setVisibility(View.VISIBLE);
			adapter.update(isEdit);
		} else {
			//非编辑状态
			ll_download_menu.setVisibility(View.GONE);
			tv_high.setVisibility(View.VISIBLE);
			tv_all.setVisibility(View.GONE);
			adapter.update(isEdit);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The system back first leaves edit mode, and the screen closes only when edit mode is
		// already off.
		if (isEdit) {
			isEdit = false;
			updateUi(isEdit);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			if (isEdit) {
				isEdit = false;
				updateUi(isEdit);
			} else {
				finish();
				super.onBackPressed();
			}
			break;
		case R.id.tv_high:
			// When hiding the menu, the fade starts before the view is set to GONE. When showing
			// it, the view is made visible first and then faded in.
			if (isHigh) {
				//当前为高速下载
				isHigh = false;
				ll_download_menu.startAnimation(anim);
				ll_download_menu.setVisibility(View.GONE);
			} else {
				//当前为非高速下载
				isHigh = true;
				ll_download_menu.setVisibility(View.VISIBLE);
				ll_download_menu.startAnimation(anim);
			}
			break;
		case R.id.tv_delete:
			// 进入编辑状态
			isEdit = true;
			updateUi(isEdit);
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The onResume and onPause calls to MobclickAgent are paired, so the analytics session for
		// this screen opens and closes with it.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
