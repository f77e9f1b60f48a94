package org.teldanix.ui.view.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over the visible nodes of a TreeStateManager. Subclasses build and fill the row
 * views (they indent by TreeNodeInfo.getLevel(), so numberOfLevels is not kept); a click on a node
 * with children expands or collapses it.
 */
public abstract class AbstractTreeViewAdapter extends BaseAdapter {

    private final Activity activity;
    private final TreeStateManager manager;
    /**
     * A copy of the manager's visible ids. It is replaced only in notifyDataSetChanged, so
     * positions stay fixed between redraws.
     */
    private List visible;

    public AbstractTreeViewAdapter(Activity activity, TreeStateManager manager, int numberOfLevels) {
        this.activity = activity;
        this.manager = manager;
        this.visible = new ArrayList(manager.getVisibleList());
        manager.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The tree may change on a worker thread; the list only hears of it on the UI thread.
                AbstractTreeViewAdapter.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        // Takes a copy so that positions do not depend on the manager's own list object.
        visible = new ArrayList(manager.getVisibleList());
        super.notifyDataSetChanged();
    }

    protected Activity getActivity() {
        return activity;
    }

    protected TreeStateManager getManager() {
        return manager;
    }

    /**
     * position indexes the copy taken at the last notifyDataSetChanged.
     */
    public Object getTreeId(int position) {
        return visible.get(position);
    }

    public TreeNodeInfo getTreeNodeInfo(int position) {
        return manager.getNodeInfo(getTreeId(position));
    }

    @Override
    public int getCount() {
        return visible.size();
    }

    @Override
    public Object getItem(int position) {
        return getTreeId(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever nodes expand or collapse.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNodeInfo info = getTreeNodeInfo(position);
        // A recycled view goes to updateView; otherwise getNewChildView builds a new one.
        return convertView == null ? getNewChildView(info) : updateView(convertView, info);
    }

    public abstract View getNewChildView(TreeNodeInfo treeNodeInfo);

    public abstract View updateView(View view, TreeNodeInfo treeNodeInfo);

    /** Expands a collapsed node with children, or collapses an expanded one. */
    public void handleItemClick(View view, Object id) {
        TreeNodeInfo info = manager.getNodeInfo(id);
        // Leaves do nothing. Collapsing clears the flag on every descendant. Expanding opens only
        // this node, so a child collapsed earlier stays collapsed.
        if (info.isWithChildren()) {
            if (info.isExpanded()) {
                manager.collapseChildren(id);
            } else {
                manager.expandDirectChildren(id);
            }
        }
    }
}
