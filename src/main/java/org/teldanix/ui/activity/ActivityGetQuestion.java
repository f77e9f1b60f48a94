/*
 * Keeps three question lists as fragments in one container and shows one at a time. select hides
 * the current one and shows or adds the chosen one, so each fragment is added only on first view
 * and keeps its state afterwards; the tabs' selected flag follows the shown fragment.
 */
package org.teldanix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.util.ArrayList;

import org.teldanix.ui.fragment.FragmentMyQuestion;
import org.teldanix.ui.fragment.FragmentNewQuestion;
import org.teldanix.ui.fragment.FragmentTeacherQuestion;

/**
 * 课程答疑（课程详情的 kcdy 菜单，extra courseId）：最新问题、老师解答、我的提问三页，
 * 标题栏可搜索本课程的问题。
 */
public class ActivityGetQuestion extends FragmentActivity implements View.OnClickListener {
	private String courseId;
	private Fragment[] fragments;
	private TextView[] tabs;
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_question);
		if (GloableParameters.login == null) {
			// Login data is loaded here when no other screen has set it.
			GloableParameters.initLogin(this);
		}
		courseId = getIntent().getStringExtra("courseId");
		fragments = new Fragment[] { FragmentNewQuestion.newInstance(0, courseId),
				FragmentTeacherQuestion.newInstance(0, courseId), FragmentMyQuestion.newInstance(0, courseId) };
		for (int i = 0; i < fragments.length; i++) {
			// After a recreation the fragment manager already holds the old fragments under these
			// tags, so those are reused rather than adding duplicates.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("question" + i);
			if (restored != null) {
				fragments[i] = restored;
			}
		}
		tabs = new TextView[] { (TextView) findViewById(R.id.tv_new), (TextView) findViewById(R.id.tv_teacher),
				(TextView) findViewById(R.id.tv_my) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.iv_search).setOnClickListener(this);
		select(0);
	}

	/** 显示第 i 页，第一次显示时才加进来（加进来时它取一次问题） */
	private void select(int i) {
		if (i == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(fragments[current]);
			tabs[current].setSelected(false);
		} else {
			// On the first call, restored fragments other than the chosen one would otherwise stay
			// visible over it.
			for (Fragment f : fragments) {
				if (f != fragments[i] && f.isAdded()) {
					ft.hide(f);
				}
			}
		}
		if (fragments[i].isAdded()) {
			ft.show(fragments[i]);
		} else {
			// Added with its tag so it can be found again after recreation.
			ft.add(R.id.fl_question, fragments[i], "question" + i);
		}
		ft.commit();
		tabs[i].setSelected(true);
		current = i;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_new:
			select(0);
			break;
		case R.id.tv_teacher:
			select(1);
			break;
		case R.id.tv_my:
			select(2);
			break;
		case R.id.iv_search:
			Intent intent = new Intent(this, SearchQuestionActivity.class);
			intent.putExtra("courseId", courseId);
			// The search screen gets an empty list of questions.
			intent.putExtra("questions", new ArrayList());
			startActivity(intent);
			break;
		}
	}
}
