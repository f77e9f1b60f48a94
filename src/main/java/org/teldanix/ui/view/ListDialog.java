package org.teldanix.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

/**
 * Centered dialog at 90% of screen width with a title, a message and a list; a tap on a row goes
 * to the OnItemClickListner and the dialog stays open.
 */
public class ListDialog extends Dialog {

    public interface OnItemClickListner {
        public void onItemClick(AdapterView parent, View view, int position, long id);
    }

    private TextView tvTitle, tvMessage;
    private ListView listView;
    private BaseAdapter adapter;

    public ListDialog(Context context, int theme) {
        super(context, theme);
        View v = View.inflate(context, R.layout.dialog_list, null);
        setContentView(v);
        tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvMessage = (TextView) v.findViewById(R.id.tv_message);
        listView = (ListView) v.findViewById(R.id.lv_list);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.width = (int) (dm.widthPixels * 0.9);
        window.setAttributes(lp);
        this.setCanceledOnTouchOutside(true);
    }

    public ListDialog setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public ListDialog setMessage(String message) {
        tvMessage.setText(message);
        return this;
    }

    public void setDivider(Drawable divider) {
        listView.setDivider(divider);
    }

    public void setDividerHeight(int height) {
        listView.setDividerHeight(height);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(final OnItemClickListner listener) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position, id);
            }
        });
    }
}
