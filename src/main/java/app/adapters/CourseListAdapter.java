/*
 * Shows a scrollable list of store courses in a RecyclerView, one card per BookEntity, and starts
 * paging and purchase flows from those cards. onCreateViewHolder picks one of two card layouts,
 * CourseViewHolder looks up its views once, and bind fills in the title, the publisher or package
 * count, price labels, ratings, user counts and thumbnail for the item at a position. Binding the
 * last item may ask the listener to load more, guarded by the static loadRequested flag, and
 * addItems appends the next page and redraws the list. Taps on the card go to the listener; taps
 * on the buy button open a sample reader, a web page or checkout.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.ProductVariantOld;
import com.galridex.reader.entities.ValidityVariantOld;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.CheckoutLauncher;
import com.galridex.reader.utility.SessionUtility;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import imaging.ImageTransitions;
import com.galridex.reader.R;

public class CourseListAdapter extends RecyclerView.Adapter {
    /**
     * Static, so one flag is shared by every adapter instance; once it is true, bind stops asking
     * for more items until other code sets it back to false.
     */
    public static boolean loadRequested = false;
    private final Context context;
    private final CourseActionListener listener;
    private final NumberFormat numberFormat;
    private final String currencySymbol;
    /**
     * When true, cards show only a preview button for sample courses and no prices at all.
     */
    private final boolean sampleMode;
    /**
     * Read once from the session at construction, so a later change to the setting only shows up
     * in a new adapter.
     */
    private final boolean ratingsEnabled;
    private final Drawable packageIcon;
    private final RequestManager imageLoader;
    private final ApplicationLevel applicationLevel;
    private ArrayList items;

    public CourseListAdapter(Context context, ArrayList items, String currencySymbol, boolean sampleMode, CourseActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.currencySymbol = currencySymbol;
        this.sampleMode = sampleMode;
        this.applicationLevel = ApplicationLevel.getInstance();
        this.ratingsEnabled = SessionUtility.getInstance(context).getBoolean("courseRatings", false);
        this.packageIcon = context.getResources().getDrawable(R.drawable.ic_package_gray);
        this.imageLoader = Glide.with(context);
        // Fixed to the US locale so discounts parse with a dot as the decimal point whatever the
        // device language is.
        this.numberFormat = NumberFormat.getInstance(Locale.US);
    }

    /**
     * Asks the listener to start loading only when the list holds at least 12 more items than the
     * listener reports as loaded. For example, with getLoadedCount() at 20, a list of 30 returns
     * early because 30 < 32, while a list of 32 sets loadRequested and calls setLoading(true).
     */
    private void loadMoreIfNearEnd() {
        if (items.size() < (listener.getLoadedCount() + 12)) {
            return;
        }

        loadRequested = true;
        listener.setLoading(true);
    }

    private boolean isLastPosition(int pos) {
        return items.size() - 1 == pos;
    }

    /**
     * Appends the new page to the current list, creating the list first if none was given, then
     * redraws every row because notifyDataSetChanged does not say which rows changed.
     */
    public void addItems(ArrayList items) {
        if (this.items != null) {
            this.items.addAll(items);
        } else {
            this.items = new ArrayList();
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : -1;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items shift and does not follow a
        // particular course.
        return (long) position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CourseViewHolder, whatever
        // the view type.
        CourseViewHolder courseHolder = (CourseViewHolder) holder;
        courseHolder.bind((BookEntity) items.get(position), position, listener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;

        // The layout choice comes from a string resource compared with "true" ignoring case; both
        // layouts need every id that CourseViewHolder looks up, since its fields are cast straight
        // from findViewById.
        if ( context.getString(R.string.show_ebooks_card_in_course_platform).equalsIgnoreCase("true"))
             itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_course_list_item_ebookview, parent, false);

        else itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_course_list_item, parent, false);


        return new CourseViewHolder(itemView);
    }

    /**
     * Implemented by the hosting screen: it receives card taps, shows the loading state and
     * reports how many items it has loaded, which loadMoreIfNearEnd compares with the list size.
     */
    public interface CourseActionListener {
        void onItemClick(BookEntity course);

        void setLoading(boolean loading);

        int getLoadedCount();
    }

    private class CourseViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView mrpView;
        private final AppCompatTextView publisherView;
        private final AppCompatTextView discountView;
        private final AppCompatTextView buyButton;
        private final AppCompatTextView titleView;
        private final AppCompatTextView packageLabel;
        private final AppCompatTextView userCountView;
        private final AppCompatTextView discussionCountView;
        private final LinearLayoutCompat userCountContainer;
        private final LinearLayoutCompat ratingsContainer;
        private final AppCompatImageView thumbnailView;
        private final RatingBar ratingBar;
        private final AppCompatTextView ratingLabel;
        private final View bottomGradient;

        /**
         * Views are looked up once per holder and then reused each time RecyclerView rebinds the
         * holder to another course.
         */
        public CourseViewHolder(View itemView) {
            super(itemView);
            mrpView = (AppCompatTextView) itemView.findViewById(R.id.item_mrp);
            publisherView = (AppCompatTextView) itemView.findViewById(R.id.course_item_publisher);
            discountView = (AppCompatTextView) itemView.findViewById(R.id.item_discount);
            buyButton = (AppCompatTextView) itemView.findViewById(R.id.buy_course_button);
            titleView = (AppCompatTextView) itemView.findViewById(R.id.course_item_title);
            packageLabel = (AppCompatTextView) itemView.findViewById(R.id.package_label);
            userCountView = (AppCompatTextView) itemView.findViewById(R.id.user_count);
            discussionCountView = (AppCompatTextView) itemView.findViewById(R.id.discussion_count);
            userCountContainer = (LinearLayoutCompat) itemView.findViewById(R.id.user_count_container);
            ratingsContainer = (LinearLayoutCompat) itemView.findViewById(R.id.ratings_container);
            thumbnailView = (AppCompatImageView) itemView.findViewById(R.id.course_item_thumnail);
            ratingBar = (RatingBar) itemView.findViewById(R.id.avg_rating_bar);
            ratingLabel = (AppCompatTextView) itemView.findViewById(R.id.rating_label);
            bottomGradient = itemView.findViewById(R.id.bottom_gradiant);
        }

        /**
         * Chooses one action per tap, tested in order: in sample mode a sample course opens
         * CourseTocActivity2 with its title, id, type and the sample section and table-of-contents
         * JSON; otherwise a course with product variants opens the course web page with a variant
         * message; every other course goes to CheckoutLauncher.startPurchase.
         */
        private void handleBuyClick(BookEntity course, View v) {
            if (sampleMode && course.isSample()) {
                Intent intent = new Intent(context, CourseTocActivity2.class);
                intent.putExtra("IS_DOWNLOADED", false);
                intent.putExtra("TITLE", course.getTitle());
                intent.putExtra("COURSE_ID", course.getBookId());
                intent.putExtra("COURSE_TYPE", course.getCourseType());
                intent.putExtra("IS_SAMPLE", true);
                intent.putExtra("SAMPLE_SECTIONS", course.getSampleSectionJsonArray());
                intent.putExtra("COURSE_TOC_ITEMS", course.getCourseTocItemsJsonArray());
                context.startActivity(intent);
            } else if (course.isProductVariant()) {
                Intent webIntent = AppUtils.getCourseWebIntent(context);

                webIntent.putExtra("COURSE_WEB_URL", course.getWebUrlId());
                webIntent.putExtra("SHOW_PRODUCT_VARIANT_MESSAGE", true);
                context.startActivity(webIntent);
            } else if (!course.isSingleClickCheckout()) {
                // The pricing plan check reads only the first validity variant of the first
                // product variant.
                if (course.isHasPricingPlanV2() && ((ValidityVariantOld) ((ProductVariantOld) course.getProductVariants().get(0)).getValidityVariants().get(0)).getPricingPlanType().equals("RECURRING"))
                    CheckoutLauncher.startPurchase(course, context, true);
                else
                    CheckoutLauncher.startPurchase(course, context, true);
            } else {
                if (!course.getPrice().equals("0") && !course.getMrp().equals("0"))
                    CheckoutLauncher.startPurchase(course, context, true);
                else
                    CheckoutLauncher.startPurchase(course, context, true);
            }
        }

        private static void notifyItemClick(CourseActionListener listener, BookEntity course, View v) {
            listener.onItemClick(course);
        }

        /**
         * Most views get explicit text, flags or visibility in both branches of each check,
         * because a recycled holder still shows whatever the previous course left in them.
         */
        public void bind(final BookEntity course, int position, final CourseActionListener listener) {
            // Only binding the last row can start a paging request, and only while no request is
            // pending.
            if (isLastPosition(position) && !loadRequested) {
                loadMoreIfNearEnd();
            }

            titleView.setText(course.getTitle());

            // Package courses show the ribbon unless it is hidden and, when they contain courses,
            // a localized course count with the package icon; other courses show their publisher
            // with no icon and no padding.
            if (course.getCourseType().equalsIgnoreCase("package")) {
                if (course.isHidePackageRibbon()) packageLabel.setVisibility(View.GONE);
                else packageLabel.setVisibility(View.VISIBLE);

                if (course.getCoursesCountPackage() > 0) {
                    publisherView.setText(applicationLevel.getLocalizedFormattedString(R.string.course_count, "course_count", course.getCoursesCountPackage()));
                    publisherView.setCompoundDrawablesWithIntrinsicBounds(packageIcon, null, null, null);
                    publisherView.setCompoundDrawablePadding(5);
                }
            } else {
                packageLabel.setVisibility(View.GONE);
                publisherView.setText(course.getPublisher());
                publisherView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                publisherView.setCompoundDrawablePadding(0);
            }

            double discount;

            try {
                // Parsed with a dot as the decimal point, as the server sends it. A null or unparseable
                // discount counts as 0, which hides the strike-through price.
                discount = course.getDiscount() != null ? Objects.requireNonNull(numberFormat.parse(course.getDiscount())).doubleValue() : 0;
            } catch (ParseException e) {
                e.printStackTrace();
                discount = 0;
            }

            // Sample mode replaces all price handling: samples get a localized preview button,
            // other courses get no button.
            if (sampleMode) {
                if (course.isSample()) {
                    buyButton.setText(applicationLevel.getLocalizedString(R.string.preview, "preview"));
                    buyButton.setVisibility(View.VISIBLE);
                } else {
                    buyButton.setVisibility(View.GONE);
                }
            } else {
                // Two price layouts: when a price without tax exists, the button shows it and the
                // percent-off text stays empty; otherwise the button shows the sale price or the
                // MRP.
                if (course.getPriceWithoutTax() != null) {
                    // A course counts as paid only when neither its price nor its MRP is exactly
                    // the string "0".
                    if (!course.getPrice().equals("0") && !course.getMrp().equals("0")) {// paid
                        if (discount > 0) {
                            mrpView.setText(currencySymbol + course.getMrp() + course.getPriceEndingLabel());
                            // The strike-through is added by OR-ing the paint flag and removed
                            // elsewhere by AND-ing its complement, since a recycled view keeps the
                            // flags from its last bind.
                            mrpView.setPaintFlags(mrpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            discountView.setText("");
                            buyButton.setText(applicationLevel.getLocalizedFormattedString(R.string.buy_button_lable, "buy_button_lable", currencySymbol, course.getPriceWithoutTax() + course.getPriceEndingLabel()));
                        } else {
                            mrpView.setText("");
                            discountView.setText("");
                            buyButton.setText(applicationLevel.getLocalizedFormattedString(R.string.buy_button_lable, "buy_button_lable", currencySymbol, course.getPriceWithoutTax() + course.getPriceEndingLabel()));
                        }
                    } else {//free
                        mrpView.setText("");
                        mrpView.setPaintFlags(mrpView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        discountView.setText("");
                        buyButton.setText(applicationLevel.getLocalizedString(R.string.add, "add"));
                    }
                } else {
                    if (!course.getPrice().equals("0") && !course.getMrp().equals("0")) {// paid
                        if (discount > 0) {
                            mrpView.setText(currencySymbol + course.getMrp() + course.getPriceEndingLabel());
                            mrpView.setPaintFlags(mrpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            // The discount is rounded to a whole number, so a discount of 12.5
                            // shows as 13 in the localized percent-off text.
                            discountView.setText(applicationLevel.getLocalizedFormattedString(R.string.percentage_off, "percentage_off", Math.round(discount)));
                            buyButton.setText(applicationLevel.getLocalizedFormattedString(R.string.buy_button_lable, "buy_button_lable", currencySymbol, course.getPrice() + course.getPriceEndingLabel()));
                        } else {
                            // With no discount the MRP is shown without strike-through and the buy
                            // button charges the MRP itself.
                            mrpView.setText(currencySymbol + course.getMrp() + course.getPriceEndingLabel());
                            mrpView.setPaintFlags(mrpView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                            discountView.setText("");
                            buyButton.setText(applicationLevel.getLocalizedFormattedString(R.string.buy_button_lable, "buy_button_lable", currencySymbol, course.getMrp() + course.getPriceEndingLabel()));
                        }
                    } else {//free
                        mrpView.setText("");
                        mrpView.setPaintFlags(mrpView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        discountView.setText("");
                        buyButton.setText(applicationLevel.getLocalizedString(R.string.free, "free"));
                    }
                }
            }

            // Ratings show only when the setting is on, the course allows reviews and it has at
            // least one rating.
            if (ratingsEnabled && course.isAllowReview() && course.getTotalRatings() > 0) {
                ratingLabel.setText(applicationLevel.getLocalizedFormattedString(R.string.rating_lable, "rating_lable", course.getRating(), course.getTotalRatings()));
                ratingBar.setRating((float) course.getRating());
                ratingsContainer.setVisibility(View.VISIBLE);
            } else {
                ratingsContainer.setVisibility(View.GONE);
            }

            // The bottom gradient is shown and hidden together with the user count container.
            if (course.getUserCount() > 0) {
                userCountView.setText(String.valueOf(course.getUserCount()));
                discussionCountView.setText(String.valueOf(course.getDiscussionCount()));
                userCountContainer.setVisibility(View.VISIBLE);
                bottomGradient.setVisibility(View.VISIBLE);
            } else {
                bottomGradient.setVisibility(View.GONE);
                userCountContainer.setVisibility(View.GONE);
            }

            // Glide shows membership_cover if the thumbnail fails to load.
            imageLoader.load(course.getThumbnailUrl()).error(R.drawable.membership_cover).transition(ImageTransitions.defaultTransition()).into(thumbnailView);
            // Listeners are set again on each bind so they capture the course now bound, not one
            // from an earlier use of this holder.
            buyButton.setOnClickListener(v -> handleBuyClick(course, v));
            itemView.setOnClickListener(v -> notifyItemClick(listener, course, v));
        }
    }
}
