/*
 * Binds each BookEntity as a video card, loads its thumbnail through ImageLoader and routes a tap
 * to the listener's onVideoClicked. A non-null list given to the constructor is kept as is rather
 * than copied, so the adapter and the caller share it, and setItems refills that same list.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.utility.ImageLoader;

import java.util.ArrayList;

/**
 * A grid of library videos: each card shows the video's thumbnail and title, and a tap hands the
 * video to the listener.
 */
public class BookListAdapter4 extends RecyclerView.Adapter<BookListAdapter4.VideoHolder> {

    /** Callers name the tap onBookClick or onVideoClicked; both are the same tap. */
    public interface BookClickListener {
        /**
         * Implement this one to receive every tap, since onVideoClicked forwards here by default.
         */
        default void onBookClick(BookEntity bookEntity) {
        }

        /**
         * The adapter calls this method; overriding it replaces the forward to onBookClick.
         */
        default void onVideoClicked(BookEntity video) {
            onBookClick(video);
        }
    }

    private final Context context;
    private final ArrayList items;
    private final BookClickListener listener;

    public BookListAdapter4(Context context, ArrayList items, BookClickListener listener) {
        this.context = context;
        // A null list becomes a fresh empty one, so getItemCount never sees null.
        this.items = items == null ? new ArrayList() : items;
        this.listener = listener;
    }

    public void setItems(ArrayList<BookEntity> items) {
        ArrayList<BookEntity> given = new ArrayList<>(items); // callers may hand back the list this adapter shows
        this.items.clear();
        // Without the copy above, clearing the shared list would also empty the argument, and the
        // addAll would then add nothing and leave the grid blank.
        this.items.addAll(given);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.video_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        BookEntity video = (BookEntity) items.get(position);
        holder.title.setText(video.getTitle());
        ImageLoader.loadImage(holder.thumbnail, ImageLoader.getImageUrl(video.getThumbnailUrl()));
        // The lambda holds the bound video, so rebinding a recycled holder also replaces the tap
        // target.
        holder.itemView.setOnClickListener(v -> listener.onVideoClicked(video));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;

        VideoHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.video_thumbnail);
            title = view.findViewById(R.id.video_title);
        }
    }
}
