/*
 * Renders the nodes of a TocData tree through TocListAdapter, titling each from labels by node id.
 * Chapters that TocListener.canOpenChapter refuses are drawn at 0.4 alpha, and leaf taps on them
 * are ignored. Tapping a node with children records its new expanded state in the caller's
 * openNodeIds set before the base class toggles it.
 */
package app.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galridex.reader.R;
import com.galridex.reader.activity.FixedFormatReaderActivity;

import java.util.HashMap;
import java.util.Set;

import toc.TocData;
import toc.TocGroup;
import toc.TocListAdapter;

/**
 * Contents of a fixed-format book. Labels are "<chapter id>#<title>". A chapter the reader may not
 * open (not bought, not free, not in the sample) is dimmed and a tap on it opens nothing.
 */
public class TocAdapter extends TocListAdapter {

    public interface TocListener {
        void onTreeNodeSelected(String nodeLabel);

        void onChapterOpened(String chapterLabel);

        boolean canOpenChapter(String nodeLabel);
    }

    /**
     * The caller's set, updated in place, so the caller sees which nodes are open.
     */
    private final Set<Long> openNodeIds;
    private final HashMap<Long, String> labels;
    private final String mode;
    private TocListener listener;

    public TocAdapter(FixedFormatReaderActivity activity, Set<Long> openNodeIds, TocData tocData, int depth,
                      HashMap<Long, String> labels, String mode) {
        super(activity, tocData, depth);
        this.openNodeIds = openNodeIds;
        this.labels = labels;
        this.mode = mode;
    }

    public void setListener(TocListener listener) {
        this.listener = listener;
    }

    private String chapterId(long id) {
        // Takes the text before the first '#': "ch3#Intro" gives "ch3", and a label with no '#' is
        // used whole. Every node id needs a label, or this fails.
        return labels.get(id).split("#")[0];
    }

    @Override
    public View createView(TocGroup group) {
        return updateView(getActivity().getLayoutInflater().inflate(R.layout.toc_list_group, null), group);
    }

    @Override
    public View updateView(View view, TocGroup group) {
        TextView title = ((RelativeLayout) view).findViewById(R.id.headerTitle);
        String label = labels.get(group.getId());
        // Takes the text after the first '#'; with no '#', indexOf gives -1 and the whole label
        // shows.
        title.setText(label.substring(label.indexOf('#') + 1));
        // Without a listener every row is drawn fully opaque.
        view.setAlpha(listener == null || listener.canOpenChapter(chapterId(group.getId())) ? 1f : 0.4f);
        return view;
    }

    @Override
    public void handleItemClick(View view, Object id) {
        long nodeId = (Long) id;
        if (getTocData().getNodeInfo(nodeId).hasChildren()) {
            // Checked before super toggles it, so an expanded node is removed and a collapsed one
            // added.
            if (getTocData().getNodeInfo(nodeId).isExpanded()) openNodeIds.remove(nodeId);
            else openNodeIds.add(nodeId);
            super.handleItemClick(view, id);
            return;
        }
        String chapter = chapterId(nodeId);
        if (listener != null && listener.canOpenChapter(chapter)) {
            listener.onChapterOpened(chapter);
            // Both callbacks get the same chapter id, opening first and selection second.
            listener.onTreeNodeSelected(chapter);
        }
    }
}
