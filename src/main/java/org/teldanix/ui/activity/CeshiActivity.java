/*
 * Lets the user enter a login URL and a site URL, apply them to GlobalURL and return to the
 * caller. The confirm button writes both into GlobalURL, calls setUrl, saves them in the "ceshi"
 * preferences and finishes with isCeshi true; the leave button finishes with isCeshi false.
 * onCreate refills both fields from those saved values.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import org.apache.commons.lang.StringUtils;
import org.teldanix.constant.GlobalURL;

public class CeshiActivity extends Activity implements View.OnClickListener{

	private EditText et_login;
	private EditText et_other;
	private SharedPreferences sp;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cs:
			// Both trimmed fields must be non-blank and start with "http", which "https" also
			// passes; otherwise the click does nothing and the screen stays open.
			if(StringUtils.isNotBlank(et_login.getText().toString().trim()) && et_login.getText().toString().trim().startsWith("http") 
					&& StringUtils.isNotBlank(et_other.getText().toString().trim()) && et_other.getText().toString().trim().startsWith("http")){
				GlobalURL.current = 3;
				// Only the active site URL takes the entered value; setUrl() then moves the URLs
				// built on the local site URL over to it.
				GlobalURL.SITE_URL = et_other.getText().toString().trim();
				GlobalURL.LOGIN_URL = et_login.getText().toString().trim();
				GlobalURL.setUrl();
				if(sp != null){
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("site", GlobalURL.SITE_URL);
					edit.putString("login", GlobalURL.LOGIN_URL);
					edit.commit();
				}
				// setResult sends this intent back to whichever activity started this one; the
				// LoginActivity component plays no part in delivery.
				Intent intent = new Intent(CeshiActivity.this,LoginActivity.class);
				intent.putExtra("isCeshi", true);
				CeshiActivity.this.setResult(RESULT_OK, intent);
				CeshiActivity.this.finish();
			}
			break;
		case R.id.tv_leave:
			// Leaving also reports RESULT_OK, so the caller can tell the two buttons apart only by
			// isCeshi.
			Intent intent = new Intent(CeshiActivity.this,LoginActivity.class);
			intent.putExtra("isCeshi", false);
			CeshiActivity.this.setResult(RESULT_OK, intent);
			CeshiActivity.this.finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ceshi);
		et_login = (EditText) findViewById(R.id.et_login);
		et_other = (EditText) findViewById(R.id.et_other);
		TextView cs = (TextView) findViewById(R.id.tv_cs);
		TextView leave = (TextView) findViewById(R.id.tv_leave);
		cs.setOnClickListener(this);
		leave.setOnClickListener(this);
		sp = this.getSharedPreferences("ceshi", 0);
		String site = sp.getString("site", "");
		// Blank saved values leave the layout's own text in place.
		if(StringUtils.isNotBlank(site)){
			et_other.setText(site);
		}
		String login = sp.getString("login", "");
		if(StringUtils.isNotBlank(login)){
			et_login.setText(login);
		}
	}
	
	

}
