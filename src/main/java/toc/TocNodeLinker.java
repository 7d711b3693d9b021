package toc;

/** Builds a TocStore's tree: roots in order, and children under their parents. */
public class TocNodeLinker {
    private final TocStore store;

    public TocNodeLinker(TocStore store) {
        this.store = store;
    }

    public void linkRoot(long id, int level) {
        store.addRoot(id, level);
    }

    public void linkChild(long parentId, long childId) {
        store.addChild(parentId, childId);
    }
}
