/*
 * Shows a list of plain text lines, one per row of the item_membership_checklist layout, with each
 * element cast to CharSequence and set on the row's txt_checklist view.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.galridex.reader.R;

@SuppressWarnings({"DefaultFileTemplate"})
public class ChecklistAdapter extends RecyclerView.Adapter {

    private Context context;
    // Public, so callers can change it directly; they must then notify the adapter themselves,
    // since no method here does.
    public ArrayList items;

    public ChecklistAdapter(Context context, ArrayList checklistItems) {
        this.items = checklistItems;
        this.context =context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Each element must be a CharSequence such as a String, or the cast throws ClassCastException.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ChecklistAdapter.ChecklistViewHolder) holder).checklistText.setText((CharSequence) items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_membership_checklist, parent, false);
        return new ChecklistAdapter.ChecklistViewHolder(v);
    }

    private class ChecklistViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView checklistText;

        ChecklistViewHolder(View itemView) {
            super(itemView);
            this.checklistText = itemView.findViewById(R.id.txt_checklist);
        }
    }
}
