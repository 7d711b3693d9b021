/*
 * Shows trend entries in a RecyclerView, one row per entry: the label gets a "#" prefix and the
 * count goes through a string resource. Tapping a row starts TrendingFeedsActivity with the label
 * as the "FEED_ID" extra. The adapter keeps its own list, filled by the constructor and replaced
 * as a whole by setItems. Later changes to the caller's list don't show until setItems is called
 * again.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.activity.TrendingFeedsActivity;
import com.galridex.reader.entities.TrendsFeedItem;

import java.util.ArrayList;

/** Trending hashtags with their post counts; a tap opens the hashtag's feed. */
public class TrendsAdapter extends RecyclerView.Adapter<TrendsAdapter.TrendHolder> {
    private final Activity activity;
    /**
     * Rows that getItemCount and onBindViewHolder read; only the constructor and setItems change
     * it.
     */
    private final ArrayList<TrendsFeedItem> items = new ArrayList<>();

    /**
     * Copies the given entries; a null list makes addAll throw NullPointerException.
     */
    public TrendsAdapter(Activity activity, ArrayList items) {
        this.activity = activity;
        this.items.addAll(items);
    }

    public void setItems(ArrayList items) {
        this.items.clear();
        this.items.addAll(items);
        // Redraws every row, since RecyclerView gets no finer change information.
        notifyDataSetChanged();
    }

    @Override
    public TrendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView attaches the row itself.
        return new TrendHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.trend_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TrendHolder holder, int position) {
        TrendsFeedItem item = items.get(position);
        // The "#" is for display only; the intent below passes the bare label.
        holder.label.setText("#" + item.getTrendLabel());
        holder.count.setText(activity.getString(R.string.trend_posts_count, item.getTrendCount()));
        // A new listener is set on each bind, so a recycled row opens the entry it now shows.
        holder.itemView.setOnClickListener(v ->
                activity.startActivity(new Intent(activity, TrendingFeedsActivity.class).putExtra("FEED_ID", item.getTrendLabel())));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TrendHolder extends RecyclerView.ViewHolder {
        final TextView label, count;

        TrendHolder(View view) {
            super(view);
            label = view.findViewById(R.id.trend_label);
            count = view.findViewById(R.id.trend_count);
        }
    }
}
