package org.teldanix.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

class StudyItemAdapter extends BaseAdapter {
    private final StudyItemsActivity activity;
    private Context context;

    public StudyItemAdapter(StudyItemsActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public int getCount() {
       return  activity.studyItem.resultList.length;
    }

    public Object getItem(int position) {
       return  activity.studyItem.resultList[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View inflate = null;
        if (convertView == null) {
            inflate = View.inflate(context, R.layout.item_study, null);
        } else {
            inflate = convertView;
        }
        TextView tv_menuItem = (TextView) inflate.findViewById(R.id.tv_menuItem);
        ImageView iv_icon = (ImageView) inflate.findViewById(R.id.iv_icon);

        tv_menuItem.setText(activity.studyItem.resultList[position].recordTitle);

        int p = position % 3;

        if (p == 0) {
            iv_icon.setImageResource(R.drawable.courseprofile_ico1_50_50);
        } else if (p == 1) {
            iv_icon.setImageResource(R.drawable.courseprofile_ico2_50_50);
        } else {
            iv_icon.setImageResource(R.drawable.courseprofile_ico3_50_50);
        }

        return inflate;
    }
}
