package org.teldanix.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.view.View;

import java.util.ArrayList;

/**
 * Small menu of strings popping up under a view; a tap outside closes it.
 */
public class MyListPopupWindow extends PopupWindow {

    private final ListView listView;

    public MyListPopupWindow(Context context, ArrayList list) {
        super(context);
        listView = new ListView(context);
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, list));
        setContentView(listView);
        setWidth((int) (120 * context.getResources().getDisplayMetrics().density));
        setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
