/*
 * Hosts a single StudyOffLineFragment. onCreate inflates activity_offline and commits a
 * transaction that replaces the content of offline_content with a new fragment instance, so each
 * recreation of the activity installs a fresh fragment there.
 */
package org.teldanix.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalnorio.cupzx.R;

import org.teldanix.ui.fragment.StudyOffLineFragment;

public class OffLineActivity extends FragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_offline);

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    StudyOffLineFragment fragment = new StudyOffLineFragment();
    transaction.replace(R.id.offline_content, fragment);
    transaction.commit();
  }

}
