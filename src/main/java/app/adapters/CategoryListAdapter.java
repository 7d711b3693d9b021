/*
 * Fills the platform's two-line list row with a StoreCategoryEntity's title and course count, and
 * sends a tap on the row to CategoryClickListener. The list is shared with the caller, not copied,
 * and there is no setter, so a change to it shows only after notifyDataSetChanged.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.StoreCategoryEntity;

import java.util.ArrayList;

/**
 * A level's store categories, one row each (title and course count); a tap tells the listener.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.RowHolder> {

    public interface CategoryClickListener {
        void onCategoryClicked(StoreCategoryEntity category);
    }

    private final ArrayList items;
    private final CategoryClickListener listener;

    public CategoryListAdapter(ArrayList items, CategoryClickListener listener) {
        // A null list becomes empty; elements are cast to StoreCategoryEntity on bind.
        this.items = items == null ? new ArrayList() : items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        StoreCategoryEntity category = (StoreCategoryEntity) items.get(position);
        holder.title.setText(category.getTitle());
        // String.valueOf turns the count into text, since TextView.setText with an int argument
        // would look up a string resource instead.
        holder.count.setText(String.valueOf(category.getCount()));
        holder.itemView.setOnClickListener(v -> listener.onCategoryClicked(category));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView count;

        RowHolder(View view) {
            super(view);
            // text1 and text2 are the two lines of android.R.layout.simple_list_item_2.
            title = view.findViewById(android.R.id.text1);
            count = view.findViewById(android.R.id.text2);
        }
    }
}
