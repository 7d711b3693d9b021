package toc;

/**
 * One node of a table-of-contents tree as the list shows it: its id, depth, whether it has children,
 * is expanded and is visible (all its ancestors expanded).
 */
public class TocGroup {
    private final long id;
    private final int level;
    private final boolean hasChildren;
    private final boolean expanded;
    private final boolean visible;

    public TocGroup(long id, int level, boolean hasChildren, boolean expanded, boolean visible) {
        this.id = id;
        this.level = level;
        this.hasChildren = hasChildren;
        this.expanded = expanded;
        this.visible = visible;
    }

    public long getId() {
        return id;
    }

    /** The node's id, as the key the adapters look titles up by. */
    public Object getKey() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public boolean hasChildren() {
        return hasChildren;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isVisible() {
        return visible;
    }
}
