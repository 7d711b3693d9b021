/*
 * Shows a tracking table: a fixed header row, then one row per TrackItem with the item name and a
 * localized track link. Tapping the link opens the item's shipment tracking page, in a custom tab
 * when AppUtils supplies one and otherwise in WebviewActivity.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.WebviewActivity;
import com.galridex.reader.entities.TrackItem;
import com.galridex.reader.utility.AppUtils;

import java.util.ArrayList;

import com.galridex.reader.R;

public class TrackingAdapter extends RecyclerView.Adapter {
    ArrayList trackItems;
    Activity activity;
    ApplicationLevel appInstance;

    public TrackingAdapter(Activity activity, ArrayList<TrackItem> items) {
        this.trackItems = items;
        this.activity = activity;
        this.appInstance = ApplicationLevel.getInstance();
    }

    /**
     * One more than the item count, to make room for the header row; an empty list still shows the
     * header.
     */
    @Override
    public int getItemCount() {
        return trackItems.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track_items, parent, false);
        return new TrackingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TrackingViewHolder) holder).bind(position);
    }

    public class TrackingViewHolder extends RecyclerView.ViewHolder {
        TextView itemNameText, trackText;

        TrackingViewHolder(View itemView) {
            super(itemView);
            itemNameText = (TextView) itemView.findViewById(R.id.txt_item_name);
            trackText = (TextView) itemView.findViewById(R.id.txt_track);
        }

        /**
         * Both branches build the same page address from the item's tracking id; the fallback
         * passes an empty title extra to WebviewActivity.
         */
        private void openTrackingPage(TrackItem item, View v) {
            androidx.browser.customtabs.CustomTabsIntent builder = AppUtils.getCustomTabsIntent(activity);
            if (builder != null) {
                String url = "https://www.pickrr.com/tracking/#/?tracking_id=" + item.getPickrrTrackingId();
                builder.launchUrl(activity, Uri.parse(url));
            } else {
                Intent intent = new Intent(activity, WebviewActivity.class);
                intent.putExtra("TITLE", "");
                intent.putExtra("URL", "https://www.pickrr.com/tracking/#/?tracking_id=" + item.getPickrrTrackingId());
                activity.startActivity(intent);
            }
        }

        public void bind(int position) {
            // Position 0 is the header row
            if (position == 0) {
                itemNameText.setText("Item Name");
                trackText.setText("Status");
                // The header clears the listener and resets the colour because a recycled holder
                // may still carry an item row's click handler and track colour.
                trackText.setOnClickListener(null);
                trackText.setTextColor(activity.getResources().getColor(R.color.black));
            } else {
                // Rows are offset by one for the header, so position 1 shows item 0.
                TrackItem item = (TrackItem) trackItems.get(position - 1);
                trackText.setTextColor(activity.getResources().getColor(R.color.track_color));
                itemNameText.setText(item.getItemName());
                trackText.setText(appInstance.getLocalizedString(R.string.track, "track"));
                // Each bind captures this row's item and replaces any earlier listener.
                trackText.setOnClickListener(v -> openTrackingPage(item, v));
            }
        }
    }
}
