package org.teldanix.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import org.teldanix.bean.AnsItem;
import org.teldanix.bean.AnsOption;
import org.teldanix.bean.selftest.TestQuestion;
import org.teldanix.ui.adapter.MyBaseAdatper;

/**
 * Lists the options of one question and marks the ones the user picked; only the TestQuestion
 * constructor sets item, which getCount and getView read.
 */
class AnsAdapter extends MyBaseAdatper
{
	AnsItem itemBak;
	TestQuestion item;
	final AnswerDetailActivity activity;

	public AnsAdapter(AnswerDetailActivity activity, AnsItem item)
	{
		this.activity = activity;
		itemBak = item;
	}

	public AnsAdapter(AnswerDetailActivity activity, TestQuestion item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public int getCount()
	{
		// An adapter built with the AnsItem constructor leaves item null, so this throws for it.
		return item.options.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout ll = null;
		ViewHolder holder = null;
		if (null != convertView)
		{
			ll = (LinearLayout) convertView;
			holder = (ViewHolder) ll.getTag();
		}
		else
		{
			// Inflated through the activity's inflater, which fillView sets before any adapter
			// exists.
			ll = (LinearLayout) activity.mLayoutInflater.inflate(R.layout.item_ans_show, null);
			holder = new ViewHolder(this);
			holder.tv_content = (TextView) ll.findViewById(R.id.tv_content);
			holder.ib_seletct = (ImageButton) ll.findViewById(R.id.ib_seletct);
			holder.line = ll.findViewById(R.id.line);
			ll.setTag(holder);
		}
		if (item.type.equalsIgnoreCase("Judge"))
		{
			holder.tv_content.setText(((AnsOption) item.options.get(position)).content);
		} else {
			// Judge options show only their content; other types prefix the option id, e.g. "B.
			// text".
			holder.tv_content.setText(((AnsOption) item.options.get(position)).id + ".  " + ((AnsOption) item.options.get(position)).content);
		}
		// usrOption is searched as text for the option id, so for ids "A" to "D" a value like "AC"
		// marks A and C as chosen.
		if (item.usrOption.contains(((AnsOption) item.options.get(position)).id))
		{
			// Multiselect questions use the checkbox drawables, every other type the single-choice
			// ones, for both states.
			if (item.type.equalsIgnoreCase("Multiselect"))
			{
				holder.ib_seletct.setBackgroundResource(R.drawable.ans_show_select);
			}
			else
			{
				holder.ib_seletct.setBackgroundResource(R.drawable.st_selected);
			}
		}
		else
		{
			if (item.type.equalsIgnoreCase("Multiselect"))
			{
				holder.ib_seletct.setBackgroundResource(R.drawable.ans_show_unselect);
			}
			else
			{
				holder.ib_seletct.setBackgroundResource(R.drawable.st_unselected);
			}
		}
		// The divider is hidden only under the last option; recycled rows must set it back to
		// visible.
		if (item.options.size() - 1 == position)
		{
			holder.line.setVisibility(View.GONE);
		}
		else
		{
			holder.line.setVisibility(View.VISIBLE);
		}
		return ll;
	}
}
