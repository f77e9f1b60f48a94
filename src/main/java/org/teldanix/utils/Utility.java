/*
 * Sizes a ListView to the summed unspecified-measure height of all its adapter's rows, capped at a
 * maximum given in dp.
 */
package org.teldanix.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class Utility {

	public static void setListViewHeight(ListView listView, int maxHeight) {

		BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
		ViewGroup.LayoutParams params = listView.getLayoutParams();

		int height = 0;
		// Every row view is built and measured once, so cost grows with the adapter's count; an
		// empty adapter gives height 0.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			height += item.getMeasuredHeight();// 统计所有child高度
		}

		// maxHeight is in dp and is converted to pixels, because the summed row heights are
		// already pixels.
		int max = DensityUtil.dip2px(listView.getContext(), maxHeight);
		if (height > max) {
			height = max; // 超过最大高度显示滚动效果
		}

		params.height = height;
		listView.setLayoutParams(params);
		listView.requestLayout();


	}

}
