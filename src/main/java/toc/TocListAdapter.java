package toc;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a table-of-contents tree: one row per visible node, indented by its depth;
 * a tap on a node with children expands or collapses it. Subclasses make the rows (createView /
 * updateView, or createGroupView / bindGroupView) and may take over taps (handleItemClick / bindView).
 */
public abstract class TocListAdapter extends BaseAdapter {
    private final Activity activity;
    private final TocData tocData;
    private final int levels;

    public TocListAdapter(Activity activity, TocData tocData, int levels) {
        this.activity = activity;
        this.tocData = tocData;
        this.levels = levels;
    }

    public Activity getActivity() {
        return activity;
    }

    public TocData getTocData() {
        return tocData;
    }

    private List<Long> rows() {
        return tocData.getVisibleList();
    }

    @Override
    public int getCount() {
        return rows().size();
    }

    @Override
    public Object getItem(int position) {
        return getNodeId(position);
    }

    public Long getNodeId(int position) {
        return rows().get(position);
    }

    public Object getItemKey(int position) {
        return getNodeId(position);
    }

    @Override
    public long getItemId(int position) {
        return getNodeId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TocGroup group = tocData.getNodeInfo(getNodeId(position));
        View view = convertView == null ? createView(group) : updateView(convertView, group);
        int indent = (int) (16 * activity.getResources().getDisplayMetrics().density) * Math.min(group.getLevel(), levels);
        view.setPadding(indent, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }

    public View createView(TocGroup group) {
        return createGroupView(group);
    }

    public View createGroupView(TocGroup group) {
        throw new UnsupportedOperationException("createView or createGroupView must be overridden");
    }

    public View updateView(View view, TocGroup group) {
        return bindGroupView(view, group);
    }

    public View bindGroupView(View view, TocGroup group) {
        return view;
    }

    /** A tap on a row (from TreeViewList). */
    public void handleItemClick(View view, Object id) {
        bindView(view, id);
    }

    /** Expands or collapses the tapped node when it has children. */
    public void bindView(View view, Object id) {
        TocGroup group = tocData.getNodeInfo((Long) id);
        if (!group.hasChildren()) return;
        if (group.isExpanded()) tocData.collapseChildren((Long) id);
        else tocData.expandDirectChildren((Long) id);
        notifyDataSetChanged();
    }
}
