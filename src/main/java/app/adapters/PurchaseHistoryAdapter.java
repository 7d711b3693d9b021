/*
 * Lists PurchaseHistoryEntity orders and hands navigation and paging to the
 * PurchaseHistoryAdapterListener. Binding a row fills its text, opens PurchaseTransactionActivity
 * with the whole order on tap, shows a track button when a tracking id exists, and nests a
 * TrackingAdapter list for orders with track items. Paging is driven from binding: when the last
 * row of a list at least one page of 12 past the listener's skip count is bound, the static
 * loadMoreInProgress flag is raised and the listener loads the next page.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.activity.PurchaseTransactionActivity;
import com.galridex.reader.entities.PurchaseHistoryEntity;
import com.galridex.reader.utility.AppUtils;

import java.util.ArrayList;

/**
 * The orders of the purchase history: items, order id, date and amount; a row opens its order
 * summary, a tracking id opens the courier's page, and binding the last row of a full page asks the
 * listener for the next one.
 */
public class PurchaseHistoryAdapter extends RecyclerView.Adapter<PurchaseHistoryAdapter.OrderHolder> {

    /**
     * Implemented by the host: getSkipCount gives how many orders earlier pages already covered,
     * and loadTransactions fetches more; this adapter only ever passes true.
     */
    public interface PurchaseHistoryAdapterListener {
        void openTrackingPage(String id);

        int getSkipCount();

        void loadTransactions(boolean extended);
    }

    /** Set while a next page is loading; the host clears it when the page arrives. */
    public static boolean loadMoreInProgress = false;

    private final Context context;
    /**
     * Held by reference, not copied, so rows follow the caller's list whenever the adapter is
     * notified.
     */
    private final ArrayList<PurchaseHistoryEntity> orders;
    private final PurchaseHistoryAdapterListener listener;

    public PurchaseHistoryAdapter(Context context, ArrayList<PurchaseHistoryEntity> orders, PurchaseHistoryAdapterListener listener) {
        this.context = context;
        this.orders = orders;
        this.listener = listener;
    }

    @NonNull
    @Override
    public OrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OrderHolder(LayoutInflater.from(context).inflate(R.layout.item_purchase_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OrderHolder holder, int position) {
        PurchaseHistoryEntity order = orders.get(position);
        ApplicationLevel app = ApplicationLevel.getInstance();
        holder.items.setText(order.getItems());
        holder.orderId.setText(app.getLocalizedFormattedString(R.string.order_id_label, "order_id_label", order.getOrderId()));
        holder.date.setText(AppUtils.formatDate(order.getDate(), "dd MMM yyyy"));
        holder.amount.setText(order.getAmount());
        // The order entity itself travels as the "Items" extra, so PurchaseTransactionActivity
        // reads it back under that key.
        holder.itemView.setOnClickListener(v -> context.startActivity(
                new Intent(context, PurchaseTransactionActivity.class).putExtra("Items", order)));
        String trackingId = order.getPickrrTrackingId();
        holder.track.setVisibility(trackingId == null || trackingId.isEmpty() ? View.GONE : View.VISIBLE);
        holder.track.setText(app.getLocalizedString(R.string.track, "track"));
        // The listener is set even when the button is hidden; a hidden button simply receives no
        // taps.
        holder.track.setOnClickListener(v -> listener.openTrackingPage(trackingId));
        // The nested list needs an Activity for TrackingAdapter, so a non-Activity context hides
        // it even when items exist; this check is also what makes the cast below hold.
        boolean tracked = order.getTrackItemList() != null && !order.getTrackItemList().isEmpty() && context instanceof Activity;
        holder.trackList.setVisibility(tracked ? View.VISIBLE : View.GONE);
        if (tracked) {
            // A new layout manager and adapter are created on every bind, since a recycled holder
            // may carry another order's list.
            holder.trackList.setLayoutManager(new LinearLayoutManager(context));
            holder.trackList.setAdapter(new TrackingAdapter((Activity) context, order.getTrackItemList()));
        }
        // A full last page may have more behind it.
        if (position == orders.size() - 1 && orders.size() >= listener.getSkipCount() + 12 && !loadMoreInProgress) {
            // Raised before the call so re-binds of the last row during the load ask nothing more;
            // being static, it is shared by every instance. With skip count 24 and 36 orders,
            // binding position 35 asks for more, as 36 >= 24 + 12; with 30 orders nothing is
            // asked.
            loadMoreInProgress = true;
            listener.loadTransactions(true);
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    static class OrderHolder extends RecyclerView.ViewHolder {
        final TextView items, orderId, date, amount, track;
        final RecyclerView trackList;

        OrderHolder(View view) {
            super(view);
            items = view.findViewById(R.id.txt_items);
            orderId = view.findViewById(R.id.txt_order_id);
            date = view.findViewById(R.id.txt_date);
            amount = view.findViewById(R.id.txt_amount);
            track = view.findViewById(R.id.txt_track_order);
            trackList = view.findViewById(R.id.track_list);
        }
    }
}
