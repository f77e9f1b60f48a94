/*
 * Sends each tap on a row to the tree adapter, so tapping a node expands or collapses it.
 */
package org.teldanix.ui.view.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for an AbstractTreeViewAdapter: a tap on a row goes to the adapter's handleItemClick.
 */
public class TreeViewList extends ListView {

    public TreeViewList(Context context) {
        super(context);
    }

    public TreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TreeViewList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Other adapters get no click listener here; with a tree adapter, any listener set earlier
        // is replaced.
        if (adapter instanceof AbstractTreeViewAdapter) {
            final AbstractTreeViewAdapter treeAdapter = (AbstractTreeViewAdapter) adapter;
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is mapped to a node id through the adapter's current snapshot
                    // of visible ids.
                    treeAdapter.handleItemClick(view, treeAdapter.getTreeId(position));
                }
            });
        }
    }
}
