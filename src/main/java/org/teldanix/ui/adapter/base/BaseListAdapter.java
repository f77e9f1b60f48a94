/*
 * Base for adapters that supply only getCount and getView; getItem is always null and the id is
 * the position.
 */
package org.teldanix.ui.adapter.base;

import android.widget.BaseAdapter;

/**
 * 只需写 getCount 和 getView 的列表适配器（课程评价列表）
 */
public abstract class BaseListAdapter extends BaseAdapter {

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
