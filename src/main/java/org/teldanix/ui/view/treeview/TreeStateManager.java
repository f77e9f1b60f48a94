package org.teldanix.ui.view.treeview;

import android.database.DataSetObserver;

import java.util.List;

/**
 * Holds a tree of ids (null stands for the invisible root) and which nodes are expanded. The list
 * shows a node when all its ancestors are expanded.
 */
public interface TreeStateManager {

    TreeNodeInfo getNodeInfo(Object id);

    /** Children of id in order; null gives the top-level nodes. */
    List getChildren(Object id);

    /** Parent of id, null for a top-level node. */
    Object getParent(Object id);

    /**
     * null when id is the last child.
     */
    Object getNextSibling(Object id);

    /**
     * null when id is the first child.
     */
    Object getPreviousSibling(Object id);

    /** Adds child under parent (null = top level) as its last child. */
    void addChild(Object parent, Object child);

    /**
     * Shows id's children. Deeper nodes keep their own expanded state.
     */
    void expandDirectChildren(Object id);

    /** Hides the whole subtree below id; null collapses every node. */
    void collapseChildren(Object id);

    /** The ids shown, in list order. */
    List getVisibleList();

    void clear();

    /** Tells the observers (the list adapters) to redraw. */
    void refresh();

    /**
     * Observers hear of changes through refresh, which may run on whichever thread made the
     * change.
     */
    void registerDataSetObserver(DataSetObserver observer);
}
