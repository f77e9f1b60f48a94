/*
 * Shows a swipeable, read-only review of answered test questions passed in through the launching
 * intent. onCreate reads the question list from the "bundle" extra. fillView then inflates one
 * page per question up front into mList, and MyPageAdapter hands those prebuilt views to the
 * ViewPager rather than inflating on demand. Each page shows the question number and title, the
 * correct answer, a highlighted solution, and an AnsAdapter list that marks the options the user
 * picked. mLayoutInflater is set in fillView and shared by the page builder and the option
 * adapter, so it must exist before any page or row is built.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.util.ArrayList;

import org.teldanix.bean.selftest.TestQuestion;
import org.teldanix.ui.view.BaseListView;
import org.teldanix.utils.Utility;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import org.teldanix.bean.AnsItem;
import org.teldanix.bean.AnsOption;
import org.teldanix.ui.adapter.MyBaseAdatper;
import android.support.v4.view.PagerAdapter;

public class AnswerDetailActivity extends Activity
{
	public static final String TAG = "AnswerDetailActivity";
	private TextView mTvTitle;
	/**
	 * Parcelable list of TestQuestion objects read from the intent; it is a raw type, so each
	 * element is cast where it is used.
	 */
	private ArrayList mTestList;
	/**
	 * Holds one inflated page per entry of mTestList, in the same order; the pager adapter
	 * attaches and detaches views from here by position.
	 */
	ArrayList mList = new ArrayList();
	LayoutInflater mLayoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The list must arrive under "testList" inside the "bundle" extra; if either is absent, b
		// or mTestList is null and fillView fails.
		final Bundle b = getIntent().getBundleExtra("bundle");
		mTestList = b.getParcelableArrayList("testList");
		fillView();
	}

	private void fillView()
	{

		setContentView(R.layout.activity_ans_detail);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		mTvTitle.setText("答案详情");
		// Every page is built before the adapter is set, so getCount already sees the full list,
		// and all pages stay in memory at once.
		for (int i = 0; i < mTestList.size(); i++)
		{
			mList.add(inflaterView(i));
		}
		ViewPager vp = (ViewPager) findViewById(R.id.vp);
		vp.setAdapter(new MyPageAdapter(this));
	}

	/**
	 * Builds the page for question i; i is zero-based while the shown number is i + 1, so i = 0
	 * shows "1".
	 */
	private View inflaterView(int i)
	{
		TestQuestion ansItem = (TestQuestion) mTestList.get(i);
		View v = null;
		v = mLayoutInflater.inflate(R.layout.item_ans_vp_show, null);
		TextView tvNum = (TextView) v.findViewById(R.id.tv_num);
		TextView tvAns = (TextView) v.findViewById(R.id.tv_ans);
		tvNum.setText(String.valueOf(i + 1));

		tvAns.setText(ansItem.title);

		View rlLl = v.findViewById(R.id.rl_ll);
		rlLl.setVisibility(View.VISIBLE);
		TextView correctOption = ((TextView) rlLl.findViewById(R.id.correctOption));
		// For Judge questions a correct option of "0" shows the wrong label and any other value
		// shows the right label; other types show the stored option text. append keeps any text
		// the layout already puts in the view in front.
		if (ansItem.type.equals("Judge"))
		{
			String temp = "";
			if (ansItem.correctOption.equals("0"))
			{
				temp = temp.concat("错误");
			}
			else
			{
				temp = temp.concat("正确");
			}
			correctOption.append(temp);
		}
		else
		{
			correctOption.append(ansItem.correctOption);
		}
		TextView solution = (TextView) rlLl.findViewById(R.id.solution);
		String temp = "答案解析 : " + ansItem.solution;

		SpannableString ss = new SpannableString(temp);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#DF3F3F"));
		// Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; characters 0 to 6 of the fixed label prefix
		// turn red and the rest turn black, so the boundaries do not depend on the solution text.
		ss.setSpan(colorSpan, 0, 6, 33);
		ss.setSpan(new ForegroundColorSpan(Color.BLACK), 6, temp.length(), 33);
		// Lets a long solution scroll inside its own TextView instead of growing the page.
		solution.setMovementMethod(new ScrollingMovementMethod());
		solution.setText(ss);
		BaseListView bl = (BaseListView) v.findViewById(R.id.lv);
		bl.setAdapter(new AnsAdapter(this, ansItem));
		// The option list sits inside a page, so its height is set explicitly through Utility,
		// with 350 as the second argument.
		Utility.setListViewHeight(bl, 350);

		return v;
	}

	/**
	 * Option list for one question; only the TestQuestion constructor sets item, which getCount
	 * and getView read, while the AnsItem constructor stores itemBak only.
	 */
	static class AnsAdapter extends MyBaseAdatper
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
			return item.options.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LinearLayout ll = null;
			ViewHolder holder = null;
			// Reuses a recycled row and its holder from the tag; otherwise inflates item_ans_show
			// and caches its three child views in a new holder.
			if (null != convertView)
			{
				ll = (LinearLayout) convertView;
				holder = (ViewHolder) ll.getTag();
			}
			else
			{
				ll = (LinearLayout) activity.mLayoutInflater.inflate(R.layout.item_ans_show, null);
				holder = new ViewHolder(this);
				holder.tv_content = (TextView) ll.findViewById(R.id.tv_content);
				holder.ib_seletct = (ImageButton) ll.findViewById(R.id.ib_seletct);
				holder.line = ll.findViewById(R.id.line);
				ll.setTag(holder);
			}
			// Judge options show only their content; others are prefixed with the option id, so id
			// "A" with content "x" gives "A.  x".
			if (item.type.equalsIgnoreCase("Judge"))
			{
				holder.tv_content.setText(((AnsOption) item.options.get(position)).content);
			} else {
				holder.tv_content.setText(((AnsOption) item.options.get(position)).id + ".  " + ((AnsOption) item.options.get(position)).content);
			}
			// An option counts as chosen when usrOption contains its id; Multiselect rows use the
			// multi-choice drawables and all other types the single-choice ones.
			if (item.usrOption.contains(((AnsOption) item.options.get(position)).id))
			{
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
			// The divider is hidden only on the last row; it is set on every bind because a
			// recycled row may still carry the other state.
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

		static class ViewHolder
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
	}

	/**
	 * Serves the prebuilt views in mList, returning each view itself as the page key, which is why
	 * isViewFromObject compares by identity.
	 */
	static class MyPageAdapter extends PagerAdapter
	{
		final AnswerDetailActivity activity;

		MyPageAdapter(AnswerDetailActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public int getCount()
		{
			return activity.mList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Only detaches the view; it stays in mList so the same view can be attached again
			// when the user swipes back.
			container.removeView((View) activity.mList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			container.addView((View) activity.mList.get(position));
			return activity.mList.get(position);
		}
	}
}
