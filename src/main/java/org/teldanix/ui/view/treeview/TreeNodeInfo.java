package org.teldanix.ui.view.treeview;

/**
 * What the adapters need to draw one node: its id, depth, whether it has children and whether
 * those children are shown.
 */
public class TreeNodeInfo {
    private final Object id;
    /**
     * 0 for top-level nodes.
     */
    private final int level;
    private final boolean withChildren;
    /**
     * Only meaningful when withChildren is true; a leaf may report true.
     */
    private final boolean expanded;

    /**
     * A snapshot; it does not follow later changes to the tree.
     */
    public TreeNodeInfo(Object id, int level, boolean withChildren, boolean expanded) {
        this.id = id;
        this.level = level;
        this.withChildren = withChildren;
        this.expanded = expanded;
    }

    public Object getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public boolean isWithChildren() {
        return withChildren;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
