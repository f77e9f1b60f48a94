/*
 * Menu that takes the folder path it was started with and passes it on to the chooser for the
 * selected upload type, then closes. The document, app, music and video buttons all open
 * DocListActivity and differ only by the "type" extra: 0, 1, 2 and 3. The file and photo buttons
 * open their own screens.
 */
package org.teldanix.ui.activity.module.cloud.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.jalnorio.cupzx.R;

public class UploadMenu extends Activity implements OnClickListener {

	private String path;

	/**
	 * Reads a boolean from the private "Settings" preferences, false if absent.
	 */
	private boolean getPreferenceBoolean(String which) {
		return getSharedPreferences("Settings", Context.MODE_PRIVATE)
				.getBoolean(which, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.file:
			Intent file = new Intent(this, BrowserActivity.class);
			file.putExtra("path", path);
			this.startActivity(file);
			break;
		case R.id.photo:
			Intent i = new Intent(this, PhotoActivity.class);
			i.putExtra("path", path);
			this.startActivity(i);
			break;
		case R.id.video:
			Intent video = new Intent(this, DocListActivity.class);
			video.putExtra("path", path).putExtra("type", 3);
			this.startActivity(video);
			break;
		case R.id.music:
			Intent i1 = new Intent(this, DocListActivity.class);
			i1.putExtra("path", path).putExtra("type", 2);
			this.startActivity(i1);
			break;
		case R.id.doc:
			Intent i0 = new Intent(this, DocListActivity.class);
			i0.putExtra("path", path).putExtra("type", 0);
			this.startActivity(i0);
			break;
		case R.id.apk:
			Intent i2 = new Intent(this, DocListActivity.class);
			i2.putExtra("path", path).putExtra("type", 1);
			this.startActivity(i2);
			break;
		default:
			break;
		}
		// Runs after every click, including ids with no case, so the menu always closes.
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = this.getIntent().getExtras();
		// The starting intent must carry extras, since b is used without a null check.
		path = b.getString("path");
		setContentView(R.layout.activity_upload_menu);
		// The text and cancel views have no case in onClick, so tapping them only closes the menu.
		findViewById(R.id.text).setOnClickListener(this);
		findViewById(R.id.photo).setOnClickListener(this);
		findViewById(R.id.video).setOnClickListener(this);
		findViewById(R.id.music).setOnClickListener(this);
		findViewById(R.id.doc).setOnClickListener(this);
		findViewById(R.id.apk).setOnClickListener(this);
		findViewById(R.id.file).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}
}
