package com.galridex.reader.customviews.treeviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import toc.TocListAdapter;

/** A list of a table-of-contents tree: a tap on a row goes to the adapter (which expands, collapses or opens). */
public class TreeViewList extends ListView {
    private boolean collapsible = true;

    public TreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener((parent, view, position, id) -> {
            if (getAdapter() instanceof TocListAdapter)
                ((TocListAdapter) getAdapter()).handleItemClick(view, ((TocListAdapter) getAdapter()).getNodeId(position));
        });
    }

    /** Whether taps may collapse expanded nodes. */
    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public boolean isCollapsible() {
        return collapsible;
    }
}
