/*
 * Flattens a list of CourseTocParent into rows: each parent is followed by its children while its
 * index is in the expanded set, and the rows are rebuilt after every expand, collapse or restore.
 * Downloads run in three steps. prepareDownload checks the storage permission. downloadItem then
 * checks the item's state and the free space, and either hands media to the host's quality dialog
 * or calls startDownload. startDownload sends the job to the service and marks the item
 * DOWNLOADING. updateDownloadStatus writes later states into both the rows and the parent tree.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.entities.CourseTocItem;
import com.galridex.reader.entities.CourseTocParent;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.ApiConfig;
import com.galridex.reader.utility.AppConfig;
import com.galridex.reader.utility.DownloadUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The expandable list of a course's table of contents: each parent row, and under an expanded
 * parent its children. A row shows the title, its type or lock/completion state, and, where item
 * downloads are on, a download button with the download state. A tap on an item row opens it
 * through the listener; a tap on a parent with children expands or collapses it.
 */
public class CourseTocAdapter2 extends RecyclerView.Adapter<CourseTocAdapter2.RowHolder> {

    /** What the list asks of its host fragment. */
    public interface CourseTocAdapterListener {
        void openItem(CourseTocItem item, String location);
        void showQualityDialog(String id, String title, String type, String params);
        void showPermissionRationale(String[] permissions);
        void onLowMemory(String itemId);
    }

    /**
     * Checked by prepareDownload; without this permission a download stops at downloadItem's first
     * test.
     */
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes, the least free space in the app's files directory for
     * a download to start.
     */
    private static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

    private final Context context;
    private final String courseId;
    private final List parents;
    private final CourseTocAdapterListener listener;
    private final ArrayList sampleIds;
    private final boolean downloadsEnabled;
    /**
     * Holds indices into parents, not row positions, so they stay valid when rows shift after a
     * parent opens or closes.
     */
    private final Set<Integer> expanded = new HashSet<>();
    /**
     * Pairing each item with its parent's index lets a click find that parent's children and tells
     * parent rows apart from child rows.
     */
    private final List<Object[]> rows = new ArrayList<>();   // {CourseTocItem, Integer parentIndex or -1 for a child}

    public CourseTocAdapter2(Context context, String courseId, List parents, CourseTocAdapterListener listener, ArrayList sampleIds) {
        // Preview mode: with sample ids, statusText labels each item preview or locked, and
        // downloads stay off.
        this(context, courseId, parents, listener, sampleIds, false);
    }

    public CourseTocAdapter2(Context context, String courseId, List parents, CourseTocAdapterListener listener, boolean downloadsEnabled, boolean firstHappeningSoon) {
        // Course mode: there are no sample ids, so statusText shows the completion, lock and
        // download state.
        this(context, courseId, parents, listener, null, downloadsEnabled);
    }

    private CourseTocAdapter2(Context context, String courseId, List parents, CourseTocAdapterListener listener, ArrayList sampleIds, boolean downloadsEnabled) {
        this.context = context;
        this.courseId = courseId;
        this.parents = parents;
        this.listener = listener;
        this.sampleIds = sampleIds;
        this.downloadsEnabled = downloadsEnabled;
        buildRows();
    }

    private void buildRows() {
        rows.clear();
        for (int i = 0; i < parents.size(); i++) {
            CourseTocParent parent = (CourseTocParent) parents.get(i);
            rows.add(new Object[]{parent.getItem(), i});
            // For example, with parents A and B and only index 1 expanded, the rows are A, B, then
            // B's children.
            if (expanded.contains(i)) for (CourseTocItem child : parent.getChildList()) rows.add(new Object[]{child, -1});
        }
    }

    public void expandParent(CourseTocParent parent) {
        // indexOf uses the parent's equals; a parent not in the list gives -1, which
        // expandParentAt ignores.
        expandParentAt(parents.indexOf(parent));
    }

    public void expandParentAt(int index) {
        // An already open parent is left alone, so calling this twice does not redraw.
        if (index < 0 || expanded.contains(index)) return;
        expanded.add(index);
        buildRows();
        notifyDataSetChanged();
    }

    public void saveState(Bundle outState) {
        ArrayList<Integer> list = new ArrayList<>(expanded);
        // The state is saved as indices, so restoreState is right only when the same parents are
        // shown again in the same order.
        outState.putIntegerArrayList("TOC_EXPANDED", list);
    }

    public void restoreState(Bundle savedState) {
        ArrayList<Integer> list = savedState.getIntegerArrayList("TOC_EXPANDED");
        if (list == null) return;
        expanded.clear();
        expanded.addAll(list);
        buildRows();
        notifyDataSetChanged();
    }

    /** Checks, before a download, that storage may be written and has room; asks the host otherwise. */
    public void prepareDownload() {
        // The result is kept in pendingOk so that the downloadItem call that follows can stop when
        // the permission is missing.
        pendingOk = com.galridex.reader.utility.AppUtils.hasPermissions(context, STORAGE);
        if (!pendingOk) listener.showPermissionRationale(STORAGE);
    }

    private boolean pendingOk = true;

    /** Downloads an item not yet downloaded (or whose download failed): media first asks for a quality, other items start at once. */
    public void downloadItem(CourseTocItem item) {
        // Returns when the permission is missing, or when the status is neither NONE nor a
        // failure; && binds before ||, so a DOWNLOADED item returns here while a FAILED one goes
        // on.
        if (!pendingOk || !"NONE".equals(item.getDownloadStatus()) && !failed(item)) return;
        // Free space is measured on the app's internal files directory.
        if (new StatFs(context.getFilesDir().getAbsolutePath()).getAvailableBytes() < MIN_FREE_BYTES) {
            listener.onLowMemory(item.getId());
            return;
        }
        if (item.getType().equals("video") || item.getType().equals("audio")) {
            // Video and audio go to the host's quality dialog and no download starts here; other
            // types start at once with an empty quality.
            listener.showQualityDialog(item.getId(), item.getTitle(), item.getType(), "");
        } else {
            startDownload(item.getId(), item.getTitle(), item.getType(), "", "");
        }
    }

    /**
     * Hands the item to the download service (reciever.DownloadService), which fetches its archive
     * (courses/{c}/items/{i}/download), unpacks it into the course folder and reports progress by broadcast.
     */
    public void startDownload(String itemId, String title, String type, String params, String quality) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        // Files go under download directory/user/course/item, and the archive name repeats the
        // item id, for example .../u1/c1/i1/i1.zip.
        String folder = DownloadUtils.getDownloadDirectory(context) + "/" + app.getUserId() + "/" + courseId + "/" + itemId;
        Intent intent = new Intent().setClassName(context, "com.galridex.reader.reciever.DownloadService");
        // The auth token, user, organisation and quality travel in the query string; an empty
        // quality leaves "quality=" with no value.
        intent.putExtra("DOWNLOAD_URL", AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name()) + "courses/" + courseId + "/items/" + itemId
                + "/download?authToken=" + app.getAuthToken() + "&userId=" + app.getUserId() + "&orgId=" + app.getOrgId() + "&quality=" + quality);
        intent.putExtra("COURSE_PATH", folder + "/" + itemId + ".zip");
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("ITEM_TITLE", title);
        intent.putExtra("ITEM_TYPE", type);
        intent.putExtra("QUERY_DATA", params);
        intent.putExtra("QUALITY", quality);
        context.startService(intent);
        // Marks the row at once, so it shows as downloading before the service reports anything.
        updateDownloadStatus(itemId, "DOWNLOADING", 0);
    }

    public void updateDownloadStatus(String itemId, String status, int progress) {
        for (int i = 0; i < rows.size(); i++) {
            CourseTocItem item = (CourseTocItem) rows.get(i)[0];
            if (item.getId().equals(itemId)) {
                item.setDownloadStatus(status);
                notifyItemChanged(i);
            }
        }
        // Rows hold the same item objects as the parents, so this loop mainly reaches children of
        // collapsed parents, which have no row, and they keep the state when shown later.
        for (Object p : parents) {
            CourseTocParent parent = (CourseTocParent) p;
            if (parent.getItem().getId().equals(itemId)) parent.getItem().setDownloadStatus(status);
            for (CourseTocItem child : parent.getChildList()) if (child.getId().equals(itemId)) child.setDownloadStatus(status);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.course_toc_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        CourseTocItem item = (CourseTocItem) rows.get(position)[0];
        int parentIndex = (Integer) rows.get(position)[1];
        boolean isParent = parentIndex >= 0;
        holder.title.setText(item.getTitle());
        // Only a parent of type label is bold; a child label stays normal.
        holder.title.setTypeface(null, isParent && item.getType().equals("label") ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        // Children are indented 48 pixels against 16 for parents; the values are raw pixels, not
        // dp.
        holder.itemView.setPadding(isParent ? 16 : 48, 16, 16, 16);
        holder.status.setText(statusText(item));
        // Only pdf, video and audio rows show the download button, and only when downloads are on.
        boolean downloadable = downloadsEnabled && (item.getType().equals("pdf") || item.getType().equals("video") || item.getType().equals("audio"));
        holder.download.setVisibility(downloadable ? View.VISIBLE : View.GONE);
        holder.download.setOnClickListener(v -> {
            prepareDownload();
            downloadItem(item);
        });
        holder.itemView.setOnClickListener(v -> {
            // A parent with children toggles instead of opening; a parent without children, and
            // every child, opens through the listener.
            if (isParent && !((CourseTocParent) parents.get(parentIndex)).getChildList().isEmpty()) {
                // remove returns false when the index was absent, so this one line both collapses
                // an open parent and opens a closed one.
                if (!expanded.remove(parentIndex)) expanded.add(parentIndex);
                buildRows();
                notifyDataSetChanged();
            } else {
                listener.openItem(item, location(item));
            }
        });
    }

    private String statusText(CourseTocItem item) {
        if (item.getType().equals("label")) return "";
        // In preview mode this decides alone: completion and download state are not shown.
        if (sampleIds != null) return context.getString(sampleIds.contains(item.getId()) ? R.string.toc_preview : R.string.toc_locked);
        if (item.isCompleted()) return context.getString(R.string.toc_completed);
        // Completion is checked first, so a completed item reads completed even when it is locked.
        if (item.isLocked() || item.isLocked2()) return context.getString(R.string.toc_locked);
        if ("DOWNLOADING".equals(item.getDownloadStatus())) return context.getString(R.string.toc_downloading);
        if ("DOWNLOADED".equals(item.getDownloadStatus())) return context.getString(R.string.toc_downloaded);
        if (failed(item)) return context.getString(R.string.download_failed);
        return item.getType();
    }

    /** A download that ended in an error (ERROR, FAILED, PROCESSING_ERROR, ERROR412): its row says so, and it may start again. */
    private static boolean failed(CourseTocItem item) {
        return item.getDownloadStatus().contains("ERROR") || "FAILED".equals(item.getDownloadStatus());
    }

    /** "first" / "last" for the first and last item of the course, as the players are told. */
    private String location(CourseTocItem item) {
        List<CourseTocItem> flat = new ArrayList<>();
        for (Object p : parents) {
            CourseTocParent parent = (CourseTocParent) p;
            // A parent that is happening soon is skipped together with all its children; labels
            // are skipped, but their children are kept.
            if (parent.getItem().isHappeningSoon()) continue;
            if (!parent.getItem().getType().equals("label")) flat.add(parent.getItem());
            for (CourseTocItem child : parent.getChildList()) if (!child.getType().equals("label")) flat.add(child);
        }
        // Items are compared by identity, so the item must be the same object as in the tree. Last
        // is tested first, so a course with a single item gives "last".
        if (!flat.isEmpty() && flat.get(flat.size() - 1) == item) return "last";
        if (!flat.isEmpty() && flat.get(0) == item) return "first";
        return "";
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title, status;
        final ImageView download;

        RowHolder(View view) {
            super(view);
            title = view.findViewById(R.id.toc_item_title);
            status = view.findViewById(R.id.toc_item_status);
            download = view.findViewById(R.id.toc_item_download);
        }
    }
}
