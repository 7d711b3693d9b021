/*
 * Keeps its own list of AssessmentEntity rows, filled by copying from the list given to the
 * constructor or to setBooks, so later changes to the caller's list show only after setBooks. Each
 * row shows the title and a subtitle joined from the publisher and the question count.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.entities.AssessmentEntity;

import java.util.ArrayList;

/** Grid of a package's assessments: title, and publisher with the question count. */
public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.Holder> {
    private final Activity activity;
    private final ArrayList<AssessmentEntity> items = new ArrayList<>();

    public BookListAdapter(Activity activity, ArrayList items) {
        this.activity = activity;
        // The given list must not be null, and because it is raw, its elements are cast to
        // AssessmentEntity only when read on bind.
        this.items.addAll(items);
    }

    public void setBooks(ArrayList items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.package_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        AssessmentEntity item = items.get(position);
        holder.title.setText(item.getTitle());
        // For publisher P and 40 questions, the subtitle reads "P · 40 questions".
        holder.subtitle.setText(item.getPublisher() + " · " + item.getTotalQuestionCount() + " questions");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, subtitle;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.package_item_title);
            subtitle = view.findViewById(R.id.package_item_subtitle);
        }
    }
}
