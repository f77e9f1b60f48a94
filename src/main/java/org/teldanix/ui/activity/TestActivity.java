/*
 * Shows a two-entry list built in code and, when an entry is tapped, opens the screen matching its
 * position and finishes itself so that it is not left on the back stack.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order of these values must match the position branches in the click listener: 0
		// opens CoureScoreListActivity and 1 opens TestCourseActivity.
		final String[] values = new String[] { "课程评价", "未定义" };

		final ListView listview = new ListView(this);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.test_list_item, values);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					Intent intent = new Intent(TestActivity.this,
							CoureScoreListActivity.class);
					startActivity(intent);
					TestActivity.this.finish();
				} else if (position == 1) {
					Intent intent = new Intent(TestActivity.this,
							TestCourseActivity.class);
					startActivity(intent);
					TestActivity.this.finish();
				}
			}

		});
		// No layout resource is used; the list is added directly and fills the window.
		addContentView(listview, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onBackPressed() { // 按下键盘上返回按钮
		this.finish();
	}

	private void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
}
