/*
 * Shows ReviewEntity rows from shown, a copy refreshed from the screen's reviews list only when
 * onDataLoaded runs and emptied by resetList. Binding the last row of a list at least one
 * PAGE_SIZE past the screen's review offset raises the static isLoadingMore flag and calls
 * loadReviews on the ReviewDetailActivity. Nothing in this adapter clears that flag.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.activity.ReviewDetailActivity;
import com.galridex.reader.entities.ReviewEntity;

import java.util.ArrayList;

/**
 * A course's reviews: author, stars, text and date; the user's own is marked. Binding the last
 * review asks the screen for the next page while the reviews fill every page loaded so far.
 */
public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewHolder> {
    private static final int PAGE_SIZE = 12;

    public static boolean isLoadingMore = false;

    private final ReviewDetailActivity activity;
    /**
     * A raw list owned by the screen and held by reference; its elements are cast to ReviewEntity
     * when copied.
     */
    private final ArrayList reviews;
    private final ArrayList<ReviewEntity> shown = new ArrayList<>();

    public ReviewAdapter(ReviewDetailActivity activity, ArrayList reviews, String courseId, boolean isNewUI) {
        this.activity = activity;
        this.reviews = reviews;
    }

    /** Shows what the screen's list holds after a load. */
    public void onDataLoaded() {
        shown.clear();
        // Copies rather than reading reviews directly, so the rows change only on this call.
        for (Object review : reviews) shown.add((ReviewEntity) review);
        notifyDataSetChanged();
    }

    public void resetList() {
        // Only the shown rows are cleared; the screen's list is left as it is.
        shown.clear();
        notifyDataSetChanged();
    }

    @Override
    public ReviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReviewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.review_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ReviewHolder holder, int position) {
        ReviewEntity review = shown.get(position);
        holder.author.setText(review.isMine() ? activity.getString(R.string.your_review) : review.getUserName());
        // The rating is truncated to an int, so 4.7 shows as 4 stars.
        holder.stars.setText(activity.getString(R.string.review_stars, (int) review.getRating()));
        holder.text.setText(review.getText());
        holder.date.setText(review.getDate());
        // With offset 12 and 24 shown reviews, binding position 23 asks for more, since 24 >= 12 +
        // 12; the raised flag then blocks repeats.
        if (position == shown.size() - 1 && !isLoadingMore && shown.size() >= activity.getReviewOffset() + PAGE_SIZE) {
            isLoadingMore = true;
            activity.loadReviews();
        }
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class ReviewHolder extends RecyclerView.ViewHolder {
        final TextView author, stars, text, date;

        ReviewHolder(View view) {
            super(view);
            author = view.findViewById(R.id.review_author);
            stars = view.findViewById(R.id.review_stars);
            text = view.findViewById(R.id.review_text);
            date = view.findViewById(R.id.review_date);
        }
    }
}
