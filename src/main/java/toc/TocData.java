package toc;

import java.util.List;

/** The state of a table-of-contents tree: its nodes, which are expanded, which rows are visible. */
public interface TocData {

    /** Called once a root's subtree is linked: the root starts with its children collapsed. */
    void addNode(long rootId);

    TocGroup getNodeInfo(Long id);

    /** getNodeInfo under the name some adapters use. */
    TocGroup getGroup(Long id);

    /** The ids of the visible rows, in list order. */
    List<Long> getVisibleList();

    void expandDirectChildren(Long id);

    void collapseChildren(Long id);
}
