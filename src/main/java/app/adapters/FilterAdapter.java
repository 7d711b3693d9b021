/*
 * Lists filters as tinted checkboxes whose checked state is read from each VerticalFilter and
 * written straight back to it, so the filters list itself holds the selections. No callback or
 * adapter notification follows a change.
 */
package app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.galridex.reader.models.VerticalFilter;

import java.util.ArrayList;

import com.galridex.reader.R;

public class FilterAdapter extends RecyclerView.Adapter {

    /**
     * Public so the owner can read the same filter objects whose selected flags the checkboxes
     * update.
     */
    public ArrayList filters;

    public FilterAdapter(Context context, ArrayList<VerticalFilter> filters) {
        this.filters = filters;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library_filter, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FilterViewHolder) holder).bind((VerticalFilter) filters.get(position));
    }

    private class FilterViewHolder extends RecyclerView.ViewHolder
    {
        MaterialCheckBox checkBox;

        public FilterViewHolder(View itemView)
        {
            super(itemView);
            
            checkBox = (MaterialCheckBox) itemView.findViewById(R.id.checkbox);
        }

        public void bind(VerticalFilter filter)
        {
            // ColorStateList uses the first spec that matches, so the negated state_checked spec
            // pairs with the neutral colour and the checked spec with the primary colour; the
            // states and colors arrays must stay index-aligned.
            int[][] states = new int[][] {
                    new int[] { -android.R.attr.state_checked     }, // unchecked
                    new int[] {  android.R.attr.state_checked     },  // checked
            };

            int[] colors = new int[] {
                    ContextCompat.getColor(itemView.getContext(), R.color.colorNeutral95),
                    ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary)
            };

            ColorStateList stateList = new ColorStateList(states, colors);
            checkBox.setSupportButtonTintList(stateList);

            // A recycled row still holds the previous filter's listener; drop it before setting
            // this filter's state.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(filter.isSelected());
            checkBox.setText(filter.getId().getGalridexResourceGalridexFilter1());
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->  onFilterChecked(filter, buttonView, isChecked));
        }

        /**
         * Only sets the filter's flag; the row is not rebound and nothing else is told.
         */
        private static void onFilterChecked(VerticalFilter filter, CompoundButton buttonView, boolean isChecked)
        {
            filter.setSelected(isChecked);
        }
    }
}
