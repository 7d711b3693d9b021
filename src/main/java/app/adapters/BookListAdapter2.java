/*
 * Copies the given books into its own list, so the caller's list can change without affecting the
 * grid until setBooks copies it again. Each holder binds one BookEntity through bind, which sets
 * the title, uses the publisher as the subtitle and loads the cover with Glide.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galridex.reader.R;
import com.galridex.reader.entities.BookEntity;

import java.util.ArrayList;

/** Grid of the courses or books of a package: cover, title and publisher or subject. */
public class BookListAdapter2 extends RecyclerView.Adapter<BookListAdapter2.BookHolder> {
    private final Activity activity;
    private final ArrayList<BookEntity> books = new ArrayList<>();
    private final String itemType;

    public BookListAdapter2(Activity activity, ArrayList<BookEntity> books, String itemType) {
        this.activity = activity;
        // The argument must not be null; addAll copies the references, not the books themselves.
        this.books.addAll(books);
        this.itemType = itemType;
    }

    public void setBooks(ArrayList<BookEntity> books) {
        this.books.clear();
        this.books.addAll(books);
        notifyDataSetChanged();
    }

    @Override
    public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.package_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BookHolder holder, int position) {
        // The activity is passed to bind for Glide, which ties the image request to that
        // activity's lifecycle.
        holder.bind(books.get(position), activity);
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    static class BookHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title, subtitle;

        BookHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.package_item_cover);
            title = view.findViewById(R.id.package_item_title);
            subtitle = view.findViewById(R.id.package_item_subtitle);
        }

        void bind(BookEntity book, Activity activity) {
            title.setText(book.getTitle());
            subtitle.setText(book.getPublisher());
            // The placeholder fills the cover slot while the image loads, so a recycled card does
            // not keep showing the previous book's cover in the meantime.
            Glide.with(activity).load(book.getThumbnailUrl()).placeholder(R.drawable.bg_course_cover).into(cover);
        }
    }
}
