/*
 * Shows the scores of the course held by the application object in a ScoreFragment, and finishes
 * at once when no course is set. The back key goes to the fragment's onBack instead of the default
 * handling. Analytics sessions pause and resume with the activity.
 */
package org.teldanix.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import org.teldanix.application.CrashApplication;
import org.teldanix.ui.fragment.ScoreFragment;
import org.teldanix.utils.Course;

public class ScoreActivity extends FragmentActivity {
	private ScoreFragment frag;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_phone);
        CrashApplication application =(CrashApplication)getApplication();
        Course course =application.getCourse();
        if(course == null) {
        	finish();
        }else{
	        frag = ScoreFragment.newInstance(false,course.onlineid,course.coursename);
	        getSupportFragmentManager().beginTransaction().replace(R.id.frame_content,frag).commit();
        }
    }
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first back press reaches the fragment, not auto-repeats; repeats and every
		// other key return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			frag.onBack();
	        handled = true;
		}
		return handled;
	}
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
}
