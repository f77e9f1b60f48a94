/*
 * Shows a list of ScoreItem entries as score_item_phone rows, numbered from 1. A click on a row
 * posts message 10 to the supplied handler, with the row position as arg1. A reply row looks up
 * the floor it answers in the map using its replyTo key, and shows that text instead of a rating
 * bar.
 */
package org.teldanix.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.util.HashMap;
import java.util.List;

import org.teldanix.utils.ScoreItem;

public class ScoreAdapter extends BaseAdapter{
    private Context context;
   private List list;
   private HashMap map;
   private Handler handler;
   private boolean isPad;
    public ScoreAdapter(Context context,List list,HashMap map,Handler handler,boolean isPad){
        this.context=context;
        this.list=list;
        this.handler=handler;
        this.map=map;
        this.isPad=isPad;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * getItem and getItemId return constants, so callers must use the position to index the list
     * themselves.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if(convertView==null){
            convertView = inflater.inflate(R.layout.score_item_phone,null);
        }
        setDateView(convertView,(ScoreItem)list.get(position),position);
        // A new listener is set on every bind, so a recycled row always reports its current
        // position rather than the one it was first inflated for.
        final int p = position;
        // 点击一条评价打开回复框（ScoreFragment 消息10）
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.obtainMessage(10, p, 0).sendToTarget();
            }
        });
        return convertView;
    }
    private void setDateView(View convertView,ScoreItem scoreItem,int position){
        TextView num=(TextView)convertView.findViewById(R.id.num);
        // Concatenation runs left to right, so position 0 gives 0+1 = 1 and then the text "1.".
        num.setText(position+1+".");
        TextView tv_author=(TextView)convertView.findViewById(R.id.author);
        tv_author.setText(scoreItem.author+"");
        TextView tv_date=(TextView)convertView.findViewById(R.id.date);
        tv_date.setText(scoreItem.date);
        TextView tv_content=(TextView)convertView.findViewById(R.id.content);
        tv_content.setText(scoreItem.content);
        //打分
        RatingBar ratingBar=(RatingBar)convertView.findViewById(R.id.ratingBar1);
        ratingBar.setRating(scoreItem.rate);
        //添加回复
        TextView tv_replyto = (TextView) convertView.findViewById(R.id.replyto);
        // A replyTo of "0" marks a top-level rating, which shows the rating bar. Any other value
        // hides the bar and prints "对" + map value + "楼说：". A key missing from the map prints
        // "null" there.
        if(scoreItem.replyTo.equals("0")){
            tv_replyto.setVisibility(View.GONE);
            ratingBar.setVisibility(View.VISIBLE);
        }else {
            tv_replyto.setVisibility(View.VISIBLE);
            tv_replyto.setText("对" + map.get(scoreItem.replyTo) + "楼说：");
            ratingBar.setVisibility(View.GONE);
        }
        if(isPad){
        }
    }
}
