/*
 * Holds the tree as linked Node objects plus a hash map from id to node, with a hidden root
 * standing for the null id. Reads run under the instance lock. Mutators change the tree under the
 * lock, then call refresh outside it. refresh drops the cached visible list and notifies a copy of
 * the observers, so callbacks never run under the lock. getVisibleList rebuilds the cache on
 * demand by a depth-first walk that enters only expanded nodes.
 */
package org.teldanix.ui.view.treeview;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TreeStateManager kept in memory. New nodes start expanded; ids are told apart by equals.
 */
public class InMemoryTreeStateManager implements TreeStateManager {

    private static class Node {
        final Object id;
        final Node parent;
        final int level;
        final List<Node> children = new ArrayList<Node>();
        boolean expanded = true;

        Node(Object id, Node parent, int level) {
            this.id = id;
            this.parent = parent;
            this.level = level;
        }
    }

    /**
     * Level -1 makes top-level nodes level 0 through p.level + 1.
     */
    private final Node root = new Node(null, null, -1);
    private final Map<Object, Node> nodes = new HashMap<Object, Node>();
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();
    private List visibleCache;

    /**
     * null resolves to the root; an unknown id throws TreeConfigurationException.
     */
    private Node node(Object id) {
        if (id == null) {
            return root;
        }
        Node n = nodes.get(id);
        if (n == null) {
            throw new TreeConfigurationException("Node not in tree: " + id);
        }
        return n;
    }

    @Override
    public synchronized TreeNodeInfo getNodeInfo(Object id) {
        Node n = node(id);
        // withChildren is derived from the child list; a leaf still reports expanded true, since
        // nodes start expanded.
        return new TreeNodeInfo(id, n.level, !n.children.isEmpty(), n.expanded);
    }

    @Override
    public synchronized List getChildren(Object id) {
        List list = new ArrayList();
        for (Node c : node(id).children) {
            list.add(c.id);
        }
        return list;
    }

    @Override
    public synchronized Object getParent(Object id) {
        // For a top-level node the parent is the root, whose id is null.
        return node(id).parent.id;
    }

    private Object sibling(Object id, int step) {
        Node n = node(id);
        List<Node> list = n.parent.children;
        // Node does not override equals, so indexOf finds this exact node; with children [a, b,
        // c], the next sibling of c gives index 3 and so null.
        int i = list.indexOf(n) + step;
        return i >= 0 && i < list.size() ? list.get(i).id : null;
    }

    @Override
    public synchronized Object getNextSibling(Object id) {
        return sibling(id, 1);
    }

    @Override
    public synchronized Object getPreviousSibling(Object id) {
        return sibling(id, -1);
    }

    @Override
    public void addChild(Object parent, Object child) {
        synchronized (this) {
            // Ids are matched by equals and hashCode, so an id equal to one already in the tree is
            // rejected.
            if (nodes.containsKey(child)) {
                throw new TreeConfigurationException("Node already in tree: " + child);
            }
            Node p = node(parent);
            Node n = new Node(child, p, p.level + 1);
            p.children.add(n);
            nodes.put(child, n);
        }
        refresh();
    }

    @Override
    public void expandDirectChildren(Object id) {
        synchronized (this) {
            // Only this node is set expanded; because collapse cleared the whole subtree,
            // expanding again shows just the direct children.
            node(id).expanded = true;
        }
        refresh();
    }

    private void collapse(Node n) {
        n.expanded = false;
        for (Node c : n.children) {
            collapse(c);
        }
    }

    @Override
    public void collapseChildren(Object id) {
        synchronized (this) {
            if (id == null) {
                for (Node c : root.children) {
                    collapse(c);
                }
            } else {
                collapse(node(id));
            }
        }
        refresh();
    }

    private void addVisible(Node n, List list) {
        for (Node c : n.children) {
            list.add(c.id);
            // A collapsed node is listed, but not its descendants: for a expanded, b collapsed
            // under a, c under b, the list is [a, b].
            if (c.expanded) {
                addVisible(c, list);
            }
        }
    }

    @Override
    public synchronized List getVisibleList() {
        if (visibleCache == null) {
            visibleCache = new ArrayList();
            addVisible(root, visibleCache);
        }
        // The cached list itself is returned, not a copy; refresh replaces it rather than changing
        // it.
        return visibleCache;
    }

    @Override
    public void clear() {
        synchronized (this) {
            root.children.clear();
            nodes.clear();
        }
        refresh();
    }

    @Override
    public void refresh() {
        List<DataSetObserver> copy;
        synchronized (this) {
            // Called by each mutator after it leaves its lock, so observers may read the tree from
            // their callbacks.
            visibleCache = null;
            copy = new ArrayList<DataSetObserver>(observers);
        }
        for (DataSetObserver o : copy) {
            o.onChanged();
        }
    }

    @Override
    public synchronized void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }
}
