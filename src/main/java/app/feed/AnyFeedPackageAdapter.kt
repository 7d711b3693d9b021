/*
 * Renders course package cards in a RecyclerView, either as full-width cards stacked vertically or
 * as fixed-width cards in a row, with a separate load-more cell type. The adapter owns the mutable
 * BookEntity list. PackageItemViewHolder reads that list through its adapter reference by
 * position, and asks the adapter for the layout mode and the card width. bind sizes the card,
 * fills the price, user count, rating and up to two course previews, and sets a click handler that
 * logs an analytics event before opening the course web screen. addItems appends to the list and
 * notifies only the inserted range, so other changes to the shared list need their own
 * notification.
 */
package app.feed

import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.databinding.LoadMoreItemBinding
import app.databinding.PackageItemBinding
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.CoursePackageItem
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.DisplayUtils
import com.galridex.reader.utility.ImageLoader
import com.galridex.reader.utility.SessionUtility
import com.galridex.reader.R.string as StringRes
import org.json.JSONObject
import java.text.NumberFormat
import java.text.ParseException

/**
 * In full-width mode each card is the screen width less 40dp. Otherwise cards are 300dp wide when
 * there are two or more items, and a lone item takes the full item width.
 */
class AnyFeedPackageAdapter(private val activity: BaseActivity, val items: ArrayList<BookEntity>, private val fullWidth: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val tag = "AnyFeedPackageItemAdapter"
    private val packageViewType = 1
    /**
     * onCreateViewHolder and onBindViewHolder both compare view types against this value to pick
     * the holder, so it must differ from packageViewType.
     */
    private var loadMoreViewType = 0
    private var hasMore: Boolean = false

    fun isFullWidth(): Boolean {
        return fullWidth
    }
    class PackageItemViewHolder(
        private val activity: BaseActivity,
        private val adapter: AnyFeedPackageAdapter,
        private val binding: PackageItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Builds the analytics properties for a tap and sends them under one of two event names,
         * chosen by the checkoutV2 session flag (default false). It then starts the course web
         * intent with the item's webUrlId as the COURSE_WEB_URL extra. hasVariants is true only
         * when there are more than one product variants.
         */
        private fun onCourseClick(courseItem: BookEntity, position: Int, view: View) {
            val props = JSONObject()
            props.put(AnalyticsTracker.AccountKeys.courseIdKey(), courseItem.bookId)
            props.put(
                AnalyticsTracker.AccountKeys.hasVariantsKey(),
                courseItem.getProductVariants().size > 1
            )
            props.put(
                AnalyticsTracker.AccountKeys.isPackageKey(),
                courseItem.getCourseType().equals("package")
            )
            // org.json drops a key when it is put with a null value, so taps on non-package
            // courses carry no package id at all.
            props.put(
                AnalyticsTracker.AccountKeys.packageIdKey(),
                if (courseItem.getCourseType().equals("package")) courseItem.bookId else null
            )
            props.put(
                AnalyticsTracker.AccountKeys.userIdKey(),
                SessionUtility.getInstance(activity).getUserId()
            )
            props.put(AnalyticsTracker.AccountKeys.priceKey(), courseItem.price)
            // Reported position is 1-based: the first card, at adapter position 0, is sent as 1.
            props.put(AnalyticsTracker.AccountKeys.positionKey(), position + 1)
            if (SessionUtility.getInstance(activity)
                    .getBoolean(
                        "checkoutV2",
                        false
                    )
            ) {
                AnalyticsTracker.trackEvent(
                    "course_card_tapped_checkout",
                    props
                )
            } else {
                AnalyticsTracker.trackEvent(
                    AnalyticsTracker.AnalyticsEvents.courseTappedEvent(),
                    props
                )
            }
            val intent: Intent = AppUtils.getCourseWebIntent(activity)
            intent.putExtra("COURSE_WEB_URL", courseItem.webUrlId)
            activity.startActivity(intent)
        }

        /**
         * Reads the item from the adapter's list at this position, so the position must be in
         * range for that list.
         */
        fun bind(position: Int) {
            val sessionUtility = SessionUtility.getInstance(activity)
            val numberFormat = NumberFormat.getInstance()
            val item = adapter.items[position]
            val currency = SessionUtility.getInstance(activity).getCurrencySymbol()
            // Defaults fit the row layout: cards sit side by side with a 24dp end gap and no
            // bottom gap.
            var maxWidth = 0f
            var marginEnd = 24f
            var marginBottom = 0f
            if (adapter.isFullWidth()) {
                maxWidth = adapter.getItemWidth()
                binding.layoutCard.layoutParams.width = maxWidth.toInt()

                // Vertical list: spacing below every card except the last one
                if (position == adapter.items.size - 1) {
                    marginBottom = 0f
                } else {
                    marginBottom = 24f
                }
                marginEnd = 0f
            } else {
                // A single card in row mode stretches to the full item width instead of the fixed
                // 300dp.
                if (adapter.items.size > 1) {
                    maxWidth = DisplayUtils.dpToPx(activity, 300f)
                    binding.layoutCard.layoutParams.width = maxWidth.toInt()
                } else {
                    maxWidth = adapter.getItemWidth()
                    binding.layoutCard.layoutParams.width = maxWidth.toInt()
                }
            }

            // A new params object replaces the card's params, carrying the chosen width plus the
            // dp margins converted to pixels.
            val params = LinearLayout.LayoutParams(maxWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(
                0,
                0,
                DisplayUtils.dpToPx(activity, marginEnd).toInt(),
                DisplayUtils.dpToPx(activity, marginBottom).toInt()
            )
            binding.layoutCard.layoutParams = params
            binding.txtTitle.text = item.title
            // The discount text is parsed with the default-locale NumberFormat. If it does not
            // parse, the value stays 0 and the no-discount branches run. For example, "12.6" in a
            // dot-decimal locale gives 12.6.
            var discountPercentage = 0.0
            try {
                if (item.discount != null) {
                    val value = numberFormat.parse(item.discount)
                    discountPercentage = value.toDouble()
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // Holders are recycled, so the MRP text, discount text and strike-through are cleared
            // before each bind. Otherwise a previous item's values would show through.
            binding.txtMrp.text = ""
            binding.txtDiscount.text = ""
            binding.txtMrp.paintFlags =
                binding.txtMrp.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            if (sessionUtility.isTaxLabelEnabled()) {
                binding.txtTaxLabel.visibility = View.VISIBLE
            } else {
                binding.txtTaxLabel.visibility = View.GONE
            }
            // When a price without tax is present, that price is shown, with the MRP struck
            // through if discounted, and no percentage text. A zero price or MRP in this branch
            // shows no price at all rather than the free label.
            if (item.priceWithoutTax != null) {
                if (item.price == "0" || item.mrp == "0") {
                    binding.txtPrice.text = ""
                    binding.txtPrice.paintFlags =
                        binding.txtPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    binding.txtDiscount.text = ""
                } else {
                    if (discountPercentage > 0) {
                        binding.txtPrice.text = (currency + item.priceWithoutTax
                                + item.priceEndingLabel)
                        binding.txtMrp.text = currency + item.mrp + item.priceEndingLabel
                        binding.txtMrp.paintFlags = (binding.txtMrp.paintFlags
                                or Paint.STRIKE_THRU_TEXT_FLAG)
                        binding.txtDiscount.text = ""
                    } else {
                        binding.txtPrice.text = (currency + item.priceWithoutTax
                                + item.priceEndingLabel)
                        binding.txtMrp.text = ""
                        binding.txtDiscount.text = ""
                    }
                }
            } else if (item.price == "0" || item.mrp == "0") {
                binding.txtPrice.text = activity.getApplicationLevel().getLocalizedString(StringRes.free, "free")
            } else {
                // Example: price 400, MRP 500, discount "20" shows the currency with 400 and the
                // ending label, the MRP 500 struck through, and "(20% off)".
                if (discountPercentage > 0) {
                    binding.txtPrice.text = currency + item.price + item.priceEndingLabel
                    binding.txtMrp.text = currency + item.mrp
                    binding.txtMrp.paintFlags = (binding.txtMrp.paintFlags
                            or Paint.STRIKE_THRU_TEXT_FLAG)
                    // Math.round on a Double gives a Long, rounding halves up: 12.5 becomes 13.
                    val percentage = Math.round(discountPercentage)
                    binding.txtDiscount.text = "(" + percentage + "% off)"
                } else {
                    // With no discount, the MRP is shown as the price.
                    binding.txtPrice.text = currency + item.mrp + item.priceEndingLabel
                }
            }
            if (item.userCount > 0) {
                binding.txtUserCount.visibility = View.VISIBLE
                binding.txtUserCount.text = item.userCount.toString()
            } else {
                binding.txtUserCount.visibility = View.GONE
            }
            // A rating appears only when the courseRatings feature is on, the item allows reviews,
            // and it has at least one rating. It is rendered through Float, so a whole rating
            // reads like 4.0.
            if (sessionUtility.isFeatureEnabled("courseRatings") && item.isAllowReview) {
                if (item.totalRatings > 0) {
                    binding.txtRating.visibility = View.VISIBLE
                    binding.txtRating.text = item.rating.toFloat().toString()
                } else {
                    binding.txtRating.visibility = View.GONE
                }
            } else {
                binding.txtRating.visibility = View.GONE
            }
            // The listener captures the item and position from this bind, so the analytics
            // position is the one the card had when bound.
            binding.layoutCard.setOnClickListener { view: View ->
                onCourseClick(
                    item,
                    position,
                    view
                )
            }
            binding.txtCoursesCount.text = item.coursesCountPackage.toString()

            // Two course previews are always drawn. With more than two courses, the label gives
            // the remainder, e.g. 5 courses show 3 more.
            if (item.coursesCountPackage > 2) {
                binding.txtMoreCourses.visibility = View.VISIBLE
                binding.txtMoreCourses.text = activity.getApplicationLevel().getLocalizedFormattedString(
                    StringRes.more_courses,
                    "more_courses",
                    item.coursesCountPackage - 2
                )
            } else {
                binding.txtMoreCourses.visibility = View.GONE
            }
            // If coursesPackage has fewer than two entries, each missing preview is built from
            // null values.
            try {
                // getOrNull yields null for a missing index, so an absent or short package list
                // sends null id, version, cover and title to the preview.
                val coursesPackage = item.coursesPackage
                var coursePackageItem: CoursePackageItem? = null
                var anotherPackageItem: CoursePackageItem? = null
                if (coursesPackage != null) {
                    coursePackageItem = coursesPackage.getOrNull(0)
                }
                ImageLoader.loadImage(
                    binding.imgFirstCourse, ImageLoader.buildCoverUrl(
                        coursePackageItem?.id,
                        coursePackageItem?.version,
                        coursePackageItem?.defaultCover
                    )
                )
                binding.txtFirstCourseTitle.text = coursePackageItem?.title
                val coursesPackage1 = item.coursesPackage
                if (coursesPackage1 != null) {
                    anotherPackageItem = coursesPackage1.getOrNull(1)
                }
                ImageLoader.loadImage(
                    binding.imgSecondCourse, ImageLoader.buildCoverUrl(
                        anotherPackageItem?.id,
                        anotherPackageItem?.version,
                        anotherPackageItem?.defaultCover
                    )
                )
                binding.txtSecondCourseTitle.text = anotherPackageItem?.title
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Screen width minus 40dp. For example, a 1080px screen at density 2.625 loses 105px, giving
     * 975px.
     */
    fun getItemWidth(): Float {
        return DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 40f)
    }

    /**
     * The start index is taken before addAll, so the notified range begins at the old size. For
     * example, 10 items plus 5 new ones notifies positions 10 to 14.
     */
    fun addItems(newGraphyList: ArrayList<BookEntity>) {
        val insertStart = items.size
        items.addAll(newGraphyList)
        notifyItemRangeInserted(insertStart, newGraphyList.size)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The last position takes the load-more type only while hasMore is true; every other position
     * is a package card.
     */
    override fun getItemViewType(position: Int): Int {

        return if (position == items.size - 1 && hasMore) loadMoreViewType else packageViewType
    }

    /**
     * The casts rely on onCreateViewHolder having built the matching holder class for each view
     * type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == loadMoreViewType)
            (holder as (CategorySpacingHolder)).applyItemHeight(fullWidth,300)
        else
            (holder as (AnyFeedPackageAdapter.PackageItemViewHolder)).bind(position)
    }

    /**
     * Bindings are inflated with attachToRoot false, because RecyclerView attaches item views
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        if (viewType == loadMoreViewType) {
            val binding = LoadMoreItemBinding.inflate(inflater, parent, false)
            return CategorySpacingHolder(activity,binding)
        } else {
            val binding = PackageItemBinding.inflate(inflater, parent, false)
            return PackageItemViewHolder(activity, this, binding)
        }
    }
}
