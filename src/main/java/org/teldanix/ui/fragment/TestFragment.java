/*
 * Shows one fixed layout with no logic of its own, inflating it without attaching it to the
 * container.
 */
package org.teldanix.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorio.cupzx.R;

public class TestFragment extends FragmentMy {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.activity_ceshi, null, false);
	}

}
