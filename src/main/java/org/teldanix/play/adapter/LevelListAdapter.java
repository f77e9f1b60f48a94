/*
 * Feeds an expandable list in which group holds one ListItem per parent row and child holds, at
 * the same index, a LinkedList of that parent's ListItem children. Both row kinds use one layout
 * and show a title and a time. A row is highlighted when its flattened position equals current,
 * which setCurrent changes from outside. The flattened position counts every group and child in
 * order, whether or not a group is expanded.
 */
package org.teldanix.play.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.teldanix.play.item.ListItem;

public class LevelListAdapter extends BaseExpandableListAdapter 
{

    private Context context;
    private List group = new ArrayList();//父级list
    /**
     * Each element must be a LinkedList of ListItem. child.get(g) is read for every group g, so a
     * childless group still needs an empty list here.
     */
    private List child = new ArrayList();//子级list
    /**
     * Flattened index of the highlighted row, checked in both getChildView and getGroupView; it
     * starts at the first group.
     */
    private int current = 0;
       
    public LevelListAdapter(Context context, List group, List child)
    {
        this.context = context;
        this.group = group;
        this.child = child;
    }

    //得到子项绑定对象
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        LinkedList ll = (LinkedList)child.get(groupPosition);
        return ll.get(childPosition);
    }

    //得到子项ID
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    //绘制子项
    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View v, ViewGroup parent) {
        if (v == null) {
            v = LayoutInflater.from(this.context).inflate(R.layout.courselist, null);
        }
        
        ImageView icon = (ImageView)v.findViewById(R.id.arrow);
        // Clears any arrow a recycled view may still show, since children use the same layout as
        // groups.
        icon.setImageDrawable(null);
        
        TextView index_view = (TextView) v.findViewById(R.id.index_title);
        TextView duration_view = (TextView) v.findViewById(R.id.index_time);
        index_view.setText(((ListItem)((LinkedList)child.get(groupPosition)).get(childPosition)).title);
        duration_view.setText(Format_Time(((ListItem)((LinkedList)child.get(groupPosition)).get(childPosition)).time*1000));

        // Sums the child counts of all earlier groups to place this row in the flattened order.
        int index=0;
        for ( int i=0 ; i<groupPosition ; i++ )
        {
            index += ((LinkedList)child.get(i)).size();
        }
        // A child comes after its own group and all earlier rows. With child sizes [2,3], group
        // 1's first child is 1+1+0+2 = 4.
        if (current == (groupPosition+1+childPosition+index)) 
        {
            index_view.setTextColor(Color.BLACK);
            duration_view.setTextColor(Color.BLACK);
            v.setBackgroundColor(0xFFF1F1F1);
        } else {
            // Rows that are not highlighted get their colours reset, so a recycled view does not
            // keep the highlight.
            index_view.setTextColor(0xFF000000);
            duration_view.setTextColor(0xFF023F6C);
            v.setBackgroundResource(R.drawable.setting_click_gray);
        }

        // Children are indented 20 px, and getGroupView sets padding back to 0.
        v.setPadding(20, 0, 0, 0);
        return v;
    }

    //获取子项个数
    @Override
    public int getChildrenCount(int groupPosition) {
        LinkedList ll = (LinkedList)child.get(groupPosition);
        return ll.size();
    }

    //得到父级绑定对象
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    //获取父级个数
    @Override
    public int getGroupCount() {
        return group.size();
    }

    //得到父级ID
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    //绘制父级（展开、合并箭头）
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View v,
            ViewGroup parent) {
        if (v == null) {
            v = LayoutInflater.from(this.context).inflate(R.layout.courselist, null);
        }    
        
        ImageView icon = (ImageView)v.findViewById(R.id.arrow);
        LinkedList ll = (LinkedList)child.get(groupPosition);
        // A childless group shows no arrow; otherwise the arrow follows the expanded state.
        if(ll.isEmpty()) {icon.setImageDrawable(null);}
        else if (isExpanded) {icon.setImageResource(R.drawable.arr_down_25_15);}
        else {icon.setImageResource(R.drawable.arr_up_15_25);}
        
        TextView index_view = (TextView) v.findViewById(R.id.index_title);
        TextView duration_view = (TextView) v.findViewById(R.id.index_time);
        index_view.setText(((ListItem)group.get(groupPosition)).title);	
        // A negative time marks a group with no duration, which is shown blank.
        if (((ListItem)group.get(groupPosition)).time < 0)
        {
        	duration_view.setText("");
        }else{
        	duration_view.setText(Format_Time(((ListItem)group.get(groupPosition)).time*1000));
        }

        int index=0;
        for ( int i=0 ; i<groupPosition ; i++ )
        {
            index += ((LinkedList)child.get(i)).size();
        }
        // Group g's flattened index is g plus all children of earlier groups. Sizes [2,3] put
        // group 1 at 3.
        if (current == (groupPosition+index))
        {
            index_view.setTextColor(Color.BLACK);
            duration_view.setTextColor(Color.BLACK);
            v.setBackgroundColor(0xFFF1F1F1);
        } else {
            index_view.setTextColor(0xFF000000);
            duration_view.setTextColor(0xFF023F6C);
            v.setBackgroundResource(R.drawable.setting_click_gray);
        }
        
        //父级
        v.setPadding(0, 0, 0, 0);
        return v;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Only stores the index; rows pick it up the next time they are drawn.
     */
    public void setCurrent(int position)
    {
        current = position;
    }

    private String Format_Time(long duration)
    {
        long h = duration%86400000/(1000*60*60);
        long m = duration%(1000*60*60)/(1000*60);
        long s = duration%(1000*60)/1000;

        // Same arithmetic as the formatter in ImageListAdapter, but with two leading spaces:
        // 3725000 ms gives "  01:02:05".
        String time="  ";
        if (h>=10) {time=time+h;}
        else {time = time+"0"+h;}
        time=time+":";
        if (m>=10) {time=time+m;}
        else {time = time+"0"+m;}
        time=time+":";
        if (s>=10) {time=time+s;}
        else {time = time+"0"+s;}

        return time;
    }
}
