package org.teldanix.ui.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import org.teldanix.bean.AnsOption;
import org.teldanix.bean.selftest.TestQuestion;
import org.teldanix.ui.adapter.MyBaseAdatper;

class ListAdapter extends MyBaseAdatper{
final AnswerActivity activity;
TestQuestion item;

	public ListAdapter(AnswerActivity _activ,TestQuestion _item,int _listPosition) {
		activity = _activ;
	item = _item;
	}

	@Override
	public int getCount() {
		return item.options.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout view = (LinearLayout) activity.mLayoutInflater
				.inflate(R.layout.item_ans_make, null);
		View fl = view.findViewById(R.id.fl);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		final ImageButton ib_seletct = (ImageButton) view.findViewById(R.id.ib_seletct);
		View line = view.findViewById(R.id.line);
		if(item.type.equalsIgnoreCase("Judge")){//判断题
			tv_content.setText(((AnsOption) item.options.get(position)).content);
		}else{
			tv_content.setText(((AnsOption) item.options.get(position)).id + ".  "+((AnsOption) item.options.get(position)).content);
		}
		if (((AnsOption) item.options.get(position)).isCheck) {
			if (item.type.equalsIgnoreCase("Multiselect")) {
				ib_seletct.setBackgroundResource(R.drawable.ans_show_select);
			} else {
				ib_seletct.setBackgroundResource(R.drawable.st_selected);
			}
		} else {
			if (item.type.equalsIgnoreCase("Multiselect")) {
				ib_seletct.setBackgroundResource(R.drawable.ans_show_unselect);
			} else {
				ib_seletct.setBackgroundResource(R.drawable.st_unselected);
			}
		}
		if (position == item.options.size() - 1) {
			line.setVisibility(View.GONE);
		} else {
			line.setVisibility(View.VISIBLE);
		}
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				boolean isCheck = ((AnsOption) item.options.get(position)).isCheck;
				if (item.type.equalsIgnoreCase("Radio")||item.type.equalsIgnoreCase("Judge")) {
					for (int i = 0; i < item.options.size(); i++) {
						if (i == position) {
							((AnsOption) item.options.get(i)).isCheck = !isCheck;
						} else {
							((AnsOption) item.options.get(i)).isCheck = false;
						}
						notifyDataSetChanged();
					}

				} else if (item.type.equalsIgnoreCase("Multiselect")) {
					((AnsOption) item.options.get(position)).isCheck = !isCheck;
					if(!isCheck){
						ib_seletct.setBackgroundResource(R.drawable.ans_show_select);
					}else{
						ib_seletct.setBackgroundResource(R.drawable.ans_show_unselect);
					}
				}
			}
		};
		view.setOnClickListener(listener);
		ib_seletct.setOnClickListener(listener);
		return view;
	}

}
