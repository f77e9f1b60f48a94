package org.teldanix.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import org.teldanix.bean.Menu;

/**
 * Reads PageDetail.menus directly instead of keeping its own copy, so it always shows the current
 * list. After that list changes, call notifyDataSetChanged.
 */
class MenuAdapter extends BaseAdapter {

	private Context context;
	final PageDetail detail;
	public MenuAdapter(PageDetail detail,Context context) {
		super();
		this.detail = detail;
		this.context = context;
	}

	@Override
	public int getCount() {
		return detail.menus.size();
	}

	@Override
	public Object getItem(int position) {
		return detail.menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.item_study_menu,
					null);
		}
		Menu info = (Menu) detail.menus.get(position);
		TextView tv_menuItem = (TextView) convertView
				.findViewById(R.id.tv_menuItem);
		ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		// Icons are matched on the menuIoc code. An unknown code keeps the background of the
		// recycled row, so a reused view can show the wrong icon.
		if ("cms".equals(info.menuIoc)) {
			iv_icon.setBackgroundResource(R.drawable.coursedetail_kcjjico_36_36);
		} else if ("tk".equals(info.menuIoc)) {
			iv_icon.setBackgroundResource(R.drawable.coursedetail_kczyico_36_36);
		} else if ("newtk".equals(info.menuIoc)) {
			iv_icon.setBackgroundResource(R.drawable.coursedetail_kczyico_36_36);
		} else if ("tp".equals(info.menuIoc)) {
			iv_icon.setBackgroundResource(R.drawable.coursedetail_kctpico_36_36);
		} else if ("bbs".equals(info.menuIoc)) {
			iv_icon.setBackgroundResource(R.drawable.coursedetail_kcltico_36_36);
		} else if ("tldy".equals(info.menuIoc)) {
			iv_icon.setBackgroundResource(R.drawable.coursedetail_kcdyico_36_36);
		} else if ("courseDetail_zjxxIco_36_36".equals(info.menuIoc)) {
			iv_icon.setBackgroundResource(R.drawable.coursedetail_zjxxico_36_36);
		} else if ("courseDetail_kcpjIco_36_36".equals(info.menuIoc)) {
			iv_icon.setBackgroundResource(R.drawable.coursedetail_kcpjico_36_36);
		}  else if ("courseDetail_kcdyIco_36_36".equals(info.menuIoc)) {
			iv_icon.setBackgroundResource(R.drawable.coursedetail_kcdyico_36_36);
		}
		tv_menuItem.setText(info.menuName);
		return convertView;
	}
}
