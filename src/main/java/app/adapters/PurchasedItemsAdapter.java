/*
 * Shows the PurchaseItemEntity items of one order, one row each with title, quantity and price.
 * The list is held as given, with null taken as empty.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.entities.PurchaseItemEntity;

import java.util.ArrayList;

/** The items of one order in its summary: title, quantity and price. */
public class PurchasedItemsAdapter extends RecyclerView.Adapter<PurchasedItemsAdapter.ItemHolder> {
    private final Context context;
    private final ArrayList<PurchaseItemEntity> items;

    public PurchasedItemsAdapter(Context context, ArrayList<PurchaseItemEntity> items) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        this.items = items == null ? new ArrayList<>() : items;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_purchased_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        PurchaseItemEntity item = items.get(position);
        holder.title.setText(item.getTitle());
        // Quantity gets an "x" prefix by string concatenation, so quantity 2 shows "x2".
        holder.quantity.setText("x" + item.getQuantity());
        holder.price.setText(item.getPrice());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three text views once per holder, so binding does no view searches.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title, quantity, price;

        ItemHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txt_item_title);
            quantity = view.findViewById(R.id.txt_item_quantity);
            price = view.findViewById(R.id.txt_item_price);
        }
    }
}
