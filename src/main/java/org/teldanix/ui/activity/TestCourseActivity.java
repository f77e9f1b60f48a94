/*
 * Builds a column of text buttons that drive torrent operations on GloableParameters.myController
 * for one fixed Course, plus a button that calls WebServerManager.stopall repeatedly and an exit
 * button. The Course is set up once in onCreate and shared by every handler: add and start pass
 * the object itself, while stop and remove pass its torname.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.WebServerManager;

import org.teldanix.utils.Course;

public class TestCourseActivity extends Activity {
	Course c;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fields are fixed: a test absolute path, a course URL and the file name that is passed to
		// stop and remove.
		c = new Course();
		c.absurl = "test";
		c.url = "http://courses.example/wat/tyxl/tyxl0509.wat";
		c.torname = "tyxl0509.wat";
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Every button is 100 pixels tall and as wide as the screen; all six share this one params
		// object.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 100);
		TextView addBtn = new TextView(this);
		addBtn.setLayoutParams(lp);
		addBtn.setText("增加种子");
		addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GloableParameters.myController.addTorrentUrl(c, "");
			}
		});
		TextView startBtn = new TextView(this);
		startBtn.setLayoutParams(lp);
		startBtn.setText("开始种子");
		startBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GloableParameters.myController.startDownloading(c, "",
						true);
			}
		});
		TextView stopBtn = new TextView(this);
		stopBtn.setLayoutParams(lp);
		stopBtn.setText("停止种子");
		stopBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GloableParameters.myController.stopTorrent(c.torname);
			}
		});
		TextView removeBtn = new TextView(this);
		removeBtn.setLayoutParams(lp);
		removeBtn.setText("移除种子");
		removeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GloableParameters.myController.removeTorrent(c.torname);
			}
		});
		TextView stopall = new TextView(this);
		stopall.setLayoutParams(lp);
		stopall.setText("stopall");
		stopall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs on its own thread because it sleeps: five calls to stopall spaced 60 ms
				// apart, about 300 ms in all.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						int count = 5;
						while (count > 0) {
							count--;
							WebServerManager.stopall();
							SystemClock.sleep(60);
						}
					}
				});
				thread.start();
			}
		});
		TextView exit = new TextView(this);
		exit.setLayoutParams(lp);
		exit.setText("退出");
		exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TestCourseActivity.this.finish();
			}
		});
		// Buttons appear top to bottom in this order.
		layout.addView(addBtn);
		layout.addView(startBtn);
		layout.addView(stopBtn);
		layout.addView(removeBtn);
		layout.addView(stopall);
		layout.addView(exit);
		setContentView(layout);
	}

}
