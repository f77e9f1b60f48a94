package org.teldanix.ui.view.treeview;

/**
 * Fills a TreeStateManager from nodes given in depth-first order with their levels: a node one
 * level deeper than the last one becomes its child, otherwise it follows the last node's ancestor
 * at its own level.
 */
public class TreeBuilder {

    private final TreeStateManager manager;
    private Object lastAdded;
    private int lastLevel = -1;

    public TreeBuilder(TreeStateManager manager) {
        this.manager = manager;
    }

    public synchronized void sequentiallyAddNextNode(Object id, int level) {
        // A node may be at most one level deeper than the previous node, so the first node must be
        // level 0.
        if (level < 0 || level > lastLevel + 1) {
            throw new TreeConfigurationException("Level " + level + " cannot follow level "
                    + lastLevel + " (node " + id + ")");
        }
        Object parent = lastAdded;
        // Climbs lastLevel - level + 1 steps. After a level-2 node, a level-1 node climbs twice to
        // the level-0 ancestor. The first node does not climb and gets null, the top level.
        for (int l = lastLevel; l >= level; l--) {
            parent = manager.getParent(parent);
        }
        manager.addChild(parent, id);
        lastAdded = id;
        lastLevel = level;
    }
}
