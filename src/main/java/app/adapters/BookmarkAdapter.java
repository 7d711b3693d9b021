/*
 * Shows bookmarks as rows, each with a title, note, localized page label, creation date and a
 * Glide-loaded thumbnail. Row taps and popup-menu deletions are passed to a BookmarkListener; the
 * bookmark list given to the constructor is only read here. Binding the last row may ask the
 * listener to load more, which is gated by the static loadingMore flag and by comparing the list
 * size with the listener's loaded count plus PAGE_SIZE.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookmarkEntity;

import java.util.ArrayList;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.galridex.reader.R;

public class BookmarkAdapter extends RecyclerView.Adapter {

    /**
     * Page length used by the load-more check: the list must hold at least one full page beyond
     * the listener's loaded count before another page is requested.
     */
    public final static int PAGE_SIZE = 12;
    private final Context context;
    private final ArrayList bookmarks;
    /**
     * Static, so every BookmarkAdapter instance shares it; this class only sets it to true, and
     * while it is true bind skips the load-more check.
     */
    public static boolean loadingMore = false;
    private final RequestManager glideRequests;
    private final BookmarkListener listener;
    private final ApplicationLevel appInstance;

    public BookmarkAdapter(Context context, ArrayList<BookmarkEntity> bookmarks, BookmarkListener listener) {
        this.context = context;
        this.listener = listener;
        this.bookmarks = bookmarks;
        this.appInstance = ApplicationLevel.getInstance();
        this.glideRequests = Glide.with(context);
    }

    /**
     * Requests another page only when the list is at least PAGE_SIZE past the loaded count.
     * Example: a loaded count of 12 and 20 bookmarks gives 20 < 24, so it returns; with 24
     * bookmarks it sets the flag and calls setLoadingMore(true).
     */
    private void loadMoreIfNeeded() {
        if (bookmarks.size() < this.listener.getLoadedCount() + PAGE_SIZE)
            return;
        loadingMore = true;
        this.listener.setLoadingMore(true);

    }

    private boolean isLastItem(int pos) {
        return (bookmarks.size() - 1 == pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pdf_bookmark_item,viewGroup,false);
        return new BookmarkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BookmarkViewHolder) holder).bind((BookmarkEntity) bookmarks.get(position),position);
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    /**
     * The position is used as the id, so a bookmark's id changes when rows before it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private class BookmarkViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleText,noteText,dateText,pageText;
        private final ImageView thumbnail,dropDownIcon;

        public BookmarkViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.course_item_title);
            noteText = (TextView) view.findViewById(R.id.note);
            dateText = (TextView) view.findViewById(R.id.note_date);
            pageText = (TextView) view.findViewById(R.id.page_number);
            thumbnail = (ImageView) view.findViewById(R.id.course_item_thumnail);
            dropDownIcon = (ImageView) view.findViewById(R.id.drop_down_icon);
        }

        /**
         * Any item in the inflated menu leads to onDeleteMenuItem, because the clicked item's id
         * is never checked.
         */
        private void showPopupMenu(BookmarkEntity note, View v) {
            PopupMenu popup = new PopupMenu(context, v);
            popup.getMenuInflater().inflate(R.menu.delete_bookmark_menu,popup.getMenu());
            popup.setOnMenuItemClickListener(item -> onDeleteMenuItem(note,item));
            popup.show();
        }
        private void openBookmark(BookmarkEntity bookmark, View v) {
            listener.onBookmarkOpen(bookmark);
        }

        /**
         * Returns false, which reports the click to the popup as unhandled after the listener has
         * already been asked to delete.
         */
        private boolean onDeleteMenuItem(BookmarkEntity bookmark, MenuItem item) {
            listener.onBookmarkDelete(bookmark);
            return false;
        }

        /**
         * Runs on every bind, so both click listeners are replaced and capture this row's bookmark
         * rather than the one a recycled holder showed before.
         */
        public void bind(final BookmarkEntity bookmark, int position){
            // Only the final row triggers the load-more check, and not while a load is already
            // flagged.
            if(isLastItem(position) && !loadingMore)
                loadMoreIfNeeded();

            titleText.setText(bookmark.getItemTitle());
            noteText.setText(bookmark.getNotes());
            pageText.setText(appInstance.getLocalizedFormattedString(R.string.bookmarked_page,"bookmarked_page",(bookmark.getPageNumber())));
            dateText.setText(bookmark.getCreatedDate());
            // Falls back to the cover drawable when the thumbnail fails to load; the
            // RequestManager comes from the constructor and is shared by all rows.
            glideRequests.load(bookmark.getThumbnailUrl()).error(R.drawable.bg_course_cover).transition(DrawableTransitionOptions.withCrossFade()).into(thumbnail);
            dropDownIcon.setOnClickListener(v->showPopupMenu(bookmark,v));
            itemView.setOnClickListener(v->openBookmark(bookmark,v));
        }
    }

    public interface BookmarkListener{
        int getLoadedCount();
        void setLoadingMore(boolean loadingMore);
        void onBookmarkDelete(BookmarkEntity item);
        void onBookmarkOpen(BookmarkEntity note);
    }
}
