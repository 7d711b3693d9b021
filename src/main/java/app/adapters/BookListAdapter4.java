package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.entities.BookEntity;

import java.util.ArrayList;

/** Grid of videos: cover and title; a tap goes to the listener. */
public class BookListAdapter4 extends RecyclerView.Adapter<BookListAdapter2.BookHolder> {

    /** Callers name the tap onBookClick or onVideoClicked; both are the same tap. */
    public interface BookClickListener {
        default void onBookClick(BookEntity bookEntity) {
        }

        default void onVideoClicked(BookEntity bookEntity) {
            onBookClick(bookEntity);
        }
    }

    private final Activity activity;
    private final ArrayList<BookEntity> items = new ArrayList<>();
    private final BookClickListener listener;

    public BookListAdapter4(Activity activity, ArrayList<BookEntity> items, BookClickListener listener) {
        this.activity = activity;
        this.items.addAll(items);
        this.listener = listener;
    }

    public void setItems(ArrayList<BookEntity> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public BookListAdapter2.BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookListAdapter2.BookHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.package_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BookListAdapter2.BookHolder holder, int position) {
        BookEntity video = items.get(position);
        holder.bind(video, activity);
        holder.itemView.setOnClickListener(v -> listener.onVideoClicked(video));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
