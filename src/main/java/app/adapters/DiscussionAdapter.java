/*
 * Keeps two lists: posts, every post received so far, and rows, what the list shows, which is the
 * optional header followed by posts whose author is not blocked. Each change to posts or to the
 * blocked set goes through rebuild, which regenerates rows and redraws everything. Paging is
 * driven from binding: reaching the last row calls fragment.loadFeed, and isLoading blocks further
 * requests until the host calls finishLoading. The menus on posts and comments either report
 * through an activity or block through a dialog that refreshes the feed.
 */
package app.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.activity.ReportBlockActivity;
import com.galridex.reader.activity.StartDiscussionActivity;
import com.galridex.reader.entities.DiscussionEntity;
import com.galridex.reader.fragments.DiscussionFragment;
import com.galridex.reader.fragments.ReportBlockDialogFragment;
import com.galridex.reader.models.BlockedUsersList;
import com.galridex.reader.utility.AppUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Posts of a discussion feed, page after page; posts of blocked users are left out. Binding the
 * last post asks the fragment for the next page while the last page came back full. An optional
 * header row opens the composer.
 */
public class DiscussionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * For example, a page of 12 posts keeps paging on, and a page of 7 turns it off.
     */
    private static final int PAGE_SIZE = 12;
    /**
     * A marker object matched by identity, so it can never be mistaken for a post.
     */
    private static final Object HEADER = new Object();

    /**
     * Set when the next page is requested and cleared only by finishLoading, so one request is
     * made per page however often the last row is bound.
     */
    private boolean isLoading = false;

    private final DiscussionFragment fragment;
    private final String feedType;
    private final boolean fromCourse;
    private final String courseId;
    private final String itemId;
    private final ArrayList<Object> rows = new ArrayList<>();
    private final ArrayList<DiscussionEntity> posts = new ArrayList<>();
    /**
     * Starts empty, so rebuild can test membership before the first setBlockedUsers.
     */
    private BlockedUsersList blockedUsers = new BlockedUsersList();
    private boolean lastPageFull = false;

    public DiscussionAdapter(DiscussionFragment fragment, String feedType, boolean fromCourse, String circleId,
                             String courseId, String itemId, boolean courseDownloaded, boolean isSample) {
        this.fragment = fragment;
        this.feedType = feedType;
        this.fromCourse = fromCourse;
        this.courseId = courseId;
        this.itemId = itemId;
    }

    /** Adds a page of posts after those shown. */
    public void setItems(ArrayList items) {
        // Only the newest page decides whether more pages are requested.
        lastPageFull = items.size() >= PAGE_SIZE;
        // Elements are cast to DiscussionEntity; each page is appended, never merged, so a post
        // received twice shows twice.
        for (Object item : items) posts.add((DiscussionEntity) item);
        rebuild();
    }

    public void clearItems() {
        posts.clear();
        // Removing the header first makes rebuild, which keeps a header only if one was there,
        // leave the list without one.
        rows.remove(HEADER);
        rebuild();
    }

    public void addHeaderItem() {
        // The header is inserted at position 0 once; a second call changes nothing.
        if (!rows.contains(HEADER)) {
            rows.add(0, HEADER);
            notifyDataSetChanged();
        }
    }

    public void finishLoading() {
        isLoading = false;
    }

    public void setBlockedUsers(BlockedUsersList blockedUsers) {
        // rebuild filters all loaded posts again, so a newly blocked author's posts vanish from
        // pages already shown.
        this.blockedUsers = blockedUsers;
        rebuild();
    }

    /** The groups the shown posts were made in, one entry each. */
    public ArrayList getGroups() {
        ArrayList<String> groups = new ArrayList<>();
        // Names come from every loaded post, including those of blocked users, in the order first
        // seen; posts without a group are skipped.
        for (DiscussionEntity post : posts)
            if (post.getGroupName() != null && !groups.contains(post.getGroupName())) groups.add(post.getGroupName());
        return groups;
    }

    private void rebuild() {
        // Whether the header is present is read before rows is cleared, so a rebuild keeps it.
        boolean header = rows.contains(HEADER);
        rows.clear();
        if (header) rows.add(HEADER);
        for (DiscussionEntity post : posts)
            if (!blockedUsers.contains(post.getUserId())) rows.add(post);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 for the header, 0 for a post.
        return rows.get(position) == HEADER ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            View header = inflater.inflate(R.layout.discussion_header_item, parent, false);
            header.setOnClickListener(v -> v.getContext().startActivity(new Intent(v.getContext(), StartDiscussionActivity.class)
                    .putExtra("IS_FROM_COURSE", fromCourse).putExtra("COURSE_ID", courseId).putExtra("ITEM_ID", itemId)));
            // ViewHolder is abstract, so the header gets an empty anonymous subclass; its click is
            // set once here because it never changes.
            return new RecyclerView.ViewHolder(header) {
            };
        }
        PostHolder holder = new PostHolder(inflater.inflate(R.layout.discussion_post_item, parent, false));
        holder.menu.setOnClickListener(v -> {
            // The position is read at click time, since by then the holder may be bound to another
            // post.
            DiscussionEntity post = (DiscussionEntity) rows.get(holder.getBindingAdapterPosition());
            showMenu(v, R.string.report_post, "report_post", new Intent(v.getContext(), ReportBlockActivity.class).putExtra("IS_REPORT_POST", true)
                    .putExtra("FEED_ID", post.getFeedId()).putExtra("COURSE_ID", post.getCourseId()), post.getUserId(), post.getUserName());
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PostHolder) {
            ((PostHolder) holder).bind((DiscussionEntity) rows.get(position));
            // Comments are redrawn on every bind because the comment container is reused along
            // with the holder.
            bindComments(((PostHolder) holder).comments, (DiscussionEntity) rows.get(position));
        }
        // The header counts toward the row total and filtered posts do not, so this fires on the
        // last visible post; for example, with the header and one full page of 12, binding
        // position 12 starts the next load.
        if (position == rows.size() - 1 && lastPageFull && !isLoading) {
            isLoading = true;
            fragment.loadFeed(feedType);
        }
    }

    /** The comments of a post, each with its menu. */
    private void bindComments(LinearLayout list, DiscussionEntity post) {
        // Old comment views are removed first, or a reused holder would keep the comments of its
        // previous post.
        list.removeAllViews();
        if (post.getComments() == null) return;
        for (Object item : post.getComments()) {
            Map<?, ?> comment = (Map<?, ?>) item;
            // String.valueOf turns a missing key into the text "null" rather than failing.
            String authorId = String.valueOf(comment.get("userId")), author = String.valueOf(comment.get("userName"));
            View row = LayoutInflater.from(list.getContext()).inflate(R.layout.discussion_comment_item, list, false);
            ((TextView) row.findViewById(R.id.comment_author)).setText(author);
            ((TextView) row.findViewById(R.id.comment_text)).setText(String.valueOf(comment.get("text")));
            row.findViewById(R.id.comment_menu).setOnClickListener(v -> showMenu(v, R.string.report_comment, "report_comment",
                    new Intent(v.getContext(), ReportBlockActivity.class).putExtra("IS_REPORT_COMMENT", true)
                            .putExtra("COMMENT_ID", String.valueOf(comment.get("_id"))).putExtra("FEED_ID", post.getFeedId()), authorId, author));
            list.addView(row);
        }
    }

    /** Reports a post or a comment (report says which), or blocks its author; the feed then reloads the blocked users and leaves out their posts. */
    private void showMenu(View anchor, int reportLabel, String reportKey, Intent report, String authorId, String author) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        // Menu item id 1 is report and id 2 is block; the click listener below tells them apart by
        // that id.
        menu.getMenu().add(0, 1, 0, app.getLocalizedString(reportLabel, reportKey));
        menu.getMenu().add(0, 2, 1, app.getLocalizedFormattedString(R.string.block_user_, "block_user_", author));
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) {
                anchor.getContext().startActivity(report);
            } else {
                Bundle args = new Bundle();
                args.putBoolean("IS_BLOCK_USER", true);
                args.putString("NAME", author);
                args.putString("userID", authorId);
                // The callback ignores which user was affected and whether they were blocked, and
                // always refreshes the feed so their posts drop out.
                ReportBlockDialogFragment dialog = ReportBlockDialogFragment.Companion.newInstance((userId, isBlock) -> fragment.refreshFeed());
                dialog.setArguments(args);
                dialog.show(fragment.getParentFragmentManager(), "block_user");
            }
            return true;
        });
        menu.show();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public static class PostHolder extends RecyclerView.ViewHolder {
        final TextView author, text, date;
        final View menu;
        final LinearLayout comments;

        public PostHolder(View view) {
            super(view);
            menu = view.findViewById(R.id.post_menu);
            comments = view.findViewById(R.id.post_comments);
            author = view.findViewById(R.id.post_author);
            text = view.findViewById(R.id.post_text);
            date = view.findViewById(R.id.post_date);
        }

        public void bind(DiscussionEntity post) {
            author.setText(post.getUserName());
            text.setText(post.getText());
            // The pattern gives a two-digit day, a short month name and a four-digit year.
            date.setText(AppUtils.formatDate(post.getCreatedDate(), "dd MMM yyyy"));
        }
    }
}
