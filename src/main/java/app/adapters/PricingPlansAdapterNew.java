/*
 * Shows a list of ProductVariantOld plans and, after a tap, keeps exactly the tapped plan selected
 * by setting the flag on the plan objects themselves. The list is the caller's own, not a copy, so
 * the selection made here is visible through getVariants and to whoever built the list. Each bind
 * fills the radio, validity, price and MRP views and sets one click handler on both the row and
 * its radio.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.entities.ProductVariantOld;

import java.util.ArrayList;
import java.util.List;

/**
 * The plans of the pricing-plan picker, one row each (title, validity, price, struck-through MRP);
 * tapping a row selects that plan alone.
 */
public class PricingPlansAdapterNew extends RecyclerView.Adapter<PricingPlansAdapterNew.PlanHolder> {
    private final LayoutInflater inflater;
    private final ArrayList<ProductVariantOld> variants;
    private final String currencySymbol;

    public PricingPlansAdapterNew(Context context, ArrayList<ProductVariantOld> variants, String currencySymbol) {
        this.inflater = LayoutInflater.from(context);
        this.variants = variants;
        this.currencySymbol = currencySymbol;
    }

    public List<ProductVariantOld> getVariants() {
        return variants;
    }

    @NonNull
    @Override
    public PlanHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlanHolder(inflater.inflate(R.layout.item_pricing_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PlanHolder holder, int position) {
        ProductVariantOld variant = variants.get(position);
        holder.radio.setText(variant.getTitle());
        holder.radio.setChecked(variant.isSelected());
        holder.validity.setText(variant.getValidity() == null ? "" : variant.getValidity());
        holder.price.setText(currencySymbol + variant.getPrice());
        // The MRP shows only when it is present and differs from the price: MRP 499 with price 399
        // shows the symbol followed by 499, while equal values leave the field empty.
        boolean discounted = variant.getMrp() != null && !variant.getMrp().equals(variant.getPrice());
        holder.mrp.setText(discounted ? currencySymbol + variant.getMrp() : "");
        // The flag is OR'd in on every bind, which is harmless to repeat; with empty text nothing
        // is struck.
        holder.mrp.setPaintFlags(holder.mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        View.OnClickListener select = v -> {
            // Compared by reference, so only the tapped object is selected even if two plans are
            // equal; every row is then redrawn so the old radio unchecks.
            for (ProductVariantOld other : variants) other.setSelected(other == variant);
            notifyDataSetChanged();
        };
        holder.itemView.setOnClickListener(select);
        // The radio gets the same handler because, being clickable itself, it takes its own taps
        // before the row sees them.
        holder.radio.setOnClickListener(select);
    }

    @Override
    public int getItemCount() {
        return variants.size();
    }

    static class PlanHolder extends RecyclerView.ViewHolder {
        final RadioButton radio;
        final TextView validity, price, mrp;

        PlanHolder(View view) {
            super(view);
            radio = view.findViewById(R.id.plan_radio);
            validity = view.findViewById(R.id.plan_validity);
            price = view.findViewById(R.id.plan_price);
            mrp = view.findViewById(R.id.plan_mrp);
        }
    }
}
