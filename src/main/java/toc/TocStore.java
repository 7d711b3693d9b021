/*
 * Keeps a table-of-contents tree in memory, keyed by node id, with the roots and each node's
 * children kept in the order they were added. Nodes come in through addRoot and addChild and are
 * read back as TocGroup records or as the flat list of ids a reader can see. Collapsing and
 * expanding only change per-node flags. The public methods lock on the store, and the private
 * helpers run only inside those locks.
 */
package toc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A table-of-contents tree kept in memory. */
public class TocStore implements TocData {

    private static final class Node {
        Long parent;
        int level;
        /**
         * New nodes start expanded, so a tree built without any collapse calls is fully visible.
         */
        boolean expanded = true;
        final List<Long> children = new ArrayList<>();
    }

    private final Map<Long, Node> nodes = new LinkedHashMap<>();
    private final List<Long> roots = new ArrayList<>();

    synchronized void addRoot(long id, int level) {
        Node node = new Node();
        node.level = level;
        nodes.put(id, node);
        roots.add(id);
    }

    synchronized void addChild(long parentId, long childId) {
        Node parent = nodes.get(parentId);
        Node node = new Node();
        node.parent = parentId;
        // A child sits one level below its parent; with no stored parent it gets level 0 and joins
        // no children list.
        node.level = parent == null ? 0 : parent.level + 1;
        nodes.put(childId, node);
        if (parent != null) parent.children.add(childId);
    }

    @Override
    public void addNode(long rootId) {
        collapseChildren(rootId);
    }

    @Override
    public synchronized TocGroup getNodeInfo(Long id) {
        Node node = nodes.get(id);
        return new TocGroup(id, node.level, !node.children.isEmpty(), node.expanded, isVisible(node));
    }

    @Override
    public TocGroup getGroup(Long id) {
        return getNodeInfo(id);
    }

    private boolean isVisible(Node node) {
        for (Long p = node.parent; p != null; p = nodes.get(p).parent) {
            if (!nodes.get(p).expanded) return false;
        }
        return true;
    }

    @Override
    public synchronized List<Long> getVisibleList() {
        List<Long> list = new ArrayList<>();
        for (Long root : roots) addVisible(root, list);
        return list;
    }

    private void addVisible(Long id, List<Long> list) {
        list.add(id);
        Node node = nodes.get(id);
        // The walk lists a parent before its children, and a collapsed node is still listed while
        // its descendants are skipped; with roots A (children B, C) and D, collapsing A gives [A,
        // D].
        if (node.expanded) for (Long child : node.children) addVisible(child, list);
    }

    @Override
    public synchronized void expandDirectChildren(Long id) {
        nodes.get(id).expanded = true;
    }

    @Override
    public synchronized void collapseChildren(Long id) {
        Node node = nodes.get(id);
        node.expanded = false;
        for (Long child : node.children) collapseChildren(child);
    }
}
