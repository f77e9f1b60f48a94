/*
 * Shows the welcome layout and, as soon as it is created, stores isFirst=false in the "usrinfo"
 * preferences. The enter button opens MainFragmentActivity with the login type, id, password and
 * token, then closes this page.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnorio.cupzx.R;

import org.teldanix.constant.GlobalUserInfo;

/**
 * 第一次登录后的欢迎页：记下已不是第一次登录，再进入主界面。
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// commit() writes the flag synchronously, so it is saved even if the user leaves without
		// pressing enter.
		getSharedPreferences("usrinfo", MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
		findViewById(R.id.bt_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(WelcomeActivity.this, MainFragmentActivity.class);
				i.putExtra("type", GloableParameters.login.type);
				i.putExtra("id", GloableParameters.login.id);
				i.putExtra("pass", GloableParameters.pass);
				i.putExtra("token", GlobalUserInfo.USERTOKEN);
				startActivity(i);
				// Finishing here means back navigation from the main screen cannot return to the
				// welcome page.
				finish();
			}
		});
	}
}
