/*
 * Starts LoginActivity right away, passes along any extras from the launching intent, then
 * finishes so the splash screen never stays in the back stack.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动界面：把收到的参数（消息推送等）原样交给登录界面，然后结束自己。
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, LoginActivity.class);
		// When there are no extras, LoginActivity starts with an empty intent.
		if (getIntent() != null && getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		startActivity(intent);
		finish();
	}
}
