package org.teldanix.ui.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Caches one option row's child views so recycled rows skip findViewById.
 */
class ViewHolder
{
	final AnsAdapter adapter;
	TextView tv_content;
	ImageButton ib_seletct;
	View line;

	ViewHolder(AnsAdapter adapter)
	{
		this.adapter = adapter;
	}
}
