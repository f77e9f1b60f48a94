/*
 * Configures the sliding menu for every subclass: when open, 60 dp of content stays visible, a 10
 * dp shadow is drawn, and the menu opens only by swiping from the edge.
 */
package org.teldanix.ui.activity;

import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import com.jalnorio.cupzx.R;

/**
 * 带侧滑菜单的界面的基类：菜单从内容下面滑出，内容留出一条边可点回。
 */
public abstract class BaseActivity extends SlidingFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		float density = getResources().getDisplayMetrics().density;
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffset((int) (60 * density));
		sm.setShadowWidth((int) (10 * density));
		sm.setShadowDrawable(R.drawable.shadowright);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}
}
