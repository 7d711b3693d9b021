/*
 * Shows a list of DiscussionEntity posts in rows that reuse DiscussionAdapter.PostHolder and the
 * discussion_post_item layout. The adapter keeps its own list, filled from the constructor
 * argument and replaced whole by updateFeeds.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.entities.DiscussionEntity;

import java.util.ArrayList;

/** The posts of one hashtag. */
public class FeedAdapter extends RecyclerView.Adapter<DiscussionAdapter.PostHolder> {
    private final Activity activity;
    private final ArrayList<DiscussionEntity> feeds = new ArrayList<>();

    public FeedAdapter(Activity activity, ArrayList feeds) {
        this.activity = activity;
        // Copies the references into the adapter's own list, so later changes to the caller's list
        // show only after updateFeeds.
        this.feeds.addAll(feeds);
    }

    public void updateFeeds(ArrayList feeds) {
        this.feeds.clear();
        this.feeds.addAll(feeds);
        // Every row is redrawn, since the whole list may differ.
        notifyDataSetChanged();
    }

    @Override
    public DiscussionAdapter.PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DiscussionAdapter.PostHolder(LayoutInflater.from(activity).inflate(R.layout.discussion_post_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DiscussionAdapter.PostHolder holder, int position) {
        holder.bind(feeds.get(position));
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }
}
