package org.teldanix.ui.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

class ViewHolder {
	View fl;
	TextView tv_content;
	ImageButton ib_seletct;
	View line;
}
