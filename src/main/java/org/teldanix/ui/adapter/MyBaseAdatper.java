/*
 * Base for adapters that supply only getCount and getView; getItem always returns null and each
 * item id is its position.
 */
package org.teldanix.ui.adapter;

import android.widget.BaseAdapter;

/**
 * 只需写 getCount 和 getView 的列表适配器（自测的选项列表）
 */
public abstract class MyBaseAdatper extends BaseAdapter {

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
