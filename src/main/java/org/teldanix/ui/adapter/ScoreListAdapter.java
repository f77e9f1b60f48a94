/*
 * Renders one EvaInfo as a list. Row 0 is a summary header with the overall star rating, the
 * evaluation count, per-item percentages and an empty placeholder. Each later row shows one
 * Evaluation from the list, offset by one. Every row is inflated fresh and convertView is ignored,
 * so the header's added item views never pile up across binds. setEvaInfo only swaps the reference
 * and does not itself refresh the list.
 */
package org.teldanix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.util.List;

import org.teldanix.bean.evaluation.EvaInfo;
import org.teldanix.bean.evaluation.Evaluation;
import org.teldanix.bean.evaluation.TotalEvauationItem;
import org.teldanix.constant.GlobalParams;
import org.teldanix.ui.adapter.base.BaseListAdapter;
import org.teldanix.ui.view.DisplayEmptyView;

public class ScoreListAdapter extends BaseListAdapter {
	EvaInfo evaInfo;
	Context context;

	public ScoreListAdapter(Context context, EvaInfo evaInfo) {
		super();
		this.evaInfo = evaInfo;
		this.context=context;
	}

	@Override
	public int getCount() {
		// A null list still yields the header row, which then shows the empty placeholder.
		return  evaInfo.getEvaList()==null?1:evaInfo.getEvaList().size()+1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if(position==0){
			view = LayoutInflater.from(context).inflate(R.layout.listview_item_totaleva, null);
			DisplayEmptyView in=(DisplayEmptyView) view.findViewById(R.id.include_empty);
			in.set("暂无课程评价", R.drawable.empty_detail);
			// The empty placeholder is shown when the list is missing or holds zero evaluations.
			in.setVisibility(evaInfo.getEvaList()==null||evaInfo.getEvaList().size()==0?View.VISIBLE:View.GONE);
			RatingBar rb = (RatingBar) view.findViewById(R.id.rb);
			TextView tv_score     = (TextView) view.findViewById(R.id.tv_score);
			TextView tv_num = (TextView) view.findViewById(R.id.tv_num);

			rb.setRating(evaInfo.getTotalEva().getStar());
			// Keeps the first three characters of the star value's text, so a value printed as
			// 4.56 shows "4.5分". That text must therefore be at least three characters long.
			tv_score.setText(String.valueOf(evaInfo.getTotalEva().getStar()).substring(0,3)+"分");
			tv_num.setText(evaInfo.getTotalEva().getEvaluationNum()+"位同学的评价");
			
			LinearLayout ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
			List<TotalEvauationItem> totalEvauationItemList= evaInfo.getTotalEva().getItems();
			if(totalEvauationItemList.size()>0){
				for (int i = 0; i < totalEvauationItemList.size(); i++) {
				    
					View view_temp = LayoutInflater.from(context).inflate(R.layout.listview_item_totalcheck, null);
					TextView tv_title=(TextView) view_temp.findViewById(R.id.tv_title);
					TextView tv=(TextView) view_temp.findViewById(R.id.tv_score);
					tv.setVisibility(View.VISIBLE);
					tv_title.setText(totalEvauationItemList.get(i).getName());
					// Item values are treated as fractions and truncated by the int cast. For
					// example, 0.853 becomes 85.3, then 85, then "85%".
					tv.setText((int)(totalEvauationItemList.get(i).getValue()*100)+"%");
					ll_content.addView(view_temp);
					
				}
			}

		}else {
			// Evaluation rows use the application context for inflation, unlike the header, which
			// uses the adapter's context.
			view = LayoutInflater.from(GlobalParams.application).inflate(R.layout.score_item_phone, null);
			TextView tv_usrname = (TextView) view.findViewById(R.id.tv_usrname);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			TextView tv_date    = (TextView) view.findViewById(R.id.tv_date);
			RatingBar rb = (RatingBar) view.findViewById(R.id.rb);

			// The index is shifted by one because the header occupies row 0. Position 1 therefore
			// maps to list index 0.
			Evaluation evaluation=(Evaluation) evaInfo.getEvaList().get(position-1);
			tv_usrname.setText(evaluation.getEvaName());
			tv_content.setText(evaluation.getEvaContent());
			tv_date.setText(evaluation.getEvaTime());
			rb.setRating(evaluation.getStar());
			
		}
		return view;
	}

	public EvaInfo getEvaInfo() {
		return evaInfo;
	}

	/**
	 * Replaces the data only; the new value takes effect on the next getCount and getView calls.
	 */
	public void setEvaInfo(EvaInfo evaInfo) {
		this.evaInfo = evaInfo;
	}

}
