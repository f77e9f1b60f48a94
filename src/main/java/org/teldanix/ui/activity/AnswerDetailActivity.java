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

/**
 * Shows the answer sheet for a finished test as one swipeable page per question, built from the
 * "testList" parcelable list inside the "bundle" extra.
 */
public class AnswerDetailActivity extends Activity
{
	public static final String TAG = "AnswerDetailActivity";
	private TextView mTvTitle;
	private ArrayList mTestList;
	ArrayList mList = new ArrayList();
	LayoutInflater mLayoutInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final Bundle b = getIntent().getBundleExtra("bundle");
		// The intent must carry a "bundle" extra holding "testList"; without it this line or the
		// page loop throws.
		mTestList = b.getParcelableArrayList("testList");
		fillView();
	}

	private void fillView()
	{

		// Every page is inflated up front here, so mList holds one view per question before the
		// pager adapter reads its size.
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
		for (int i = 0; i < mTestList.size(); i++)
		{
			mList.add(inflaterView(i));
		}
		ViewPager vp = (ViewPager) findViewById(R.id.vp);
		vp.setAdapter(new MyPageAdapter(this));
	}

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
		// For "Judge" questions a stored "0" shows as the wrong label and any other value as the
		// right label; other types show the raw option text.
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
		// The six-character prefix "答案解析 : " is the span boundary used below; changing this label
		// means changing the index 6 too.
		String temp = "答案解析 : " + ansItem.solution;

		SpannableString ss = new SpannableString(temp);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#DF3F3F"));
		// Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE; characters 0 to 6 get the red colour, the rest of
		// the text black.
		ss.setSpan(colorSpan, 0, 6, 33);
		ss.setSpan(new ForegroundColorSpan(Color.BLACK), 6, temp.length(), 33);
		solution.setMovementMethod(new ScrollingMovementMethod());
		solution.setText(ss);
		BaseListView bl = (BaseListView) v.findViewById(R.id.lv);
		bl.setAdapter(new AnsAdapter(this, ansItem));
		// The options list sits inside a pager page, so its height is set explicitly from its
		// items, passing 350.
		Utility.setListViewHeight(bl, 350);

		return v;
	}

}
