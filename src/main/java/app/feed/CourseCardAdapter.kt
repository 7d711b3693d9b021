/*
 * Shows a store section's courses as cards, with an optional progress row at the end. The list
 * passed in is the adapter's own data: setItems grows it in place and notifies only the new range.
 * The isLoading flag adds one extra position at index items.size, which getItemCount and
 * getItemViewType both count. bind sizes each card, fills in its cover, title, publisher and
 * prices, and sends a tap either to onOpen or to openCourse, which logs the tap and starts the
 * course web screen.
 */
package app.feed

import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CourseCardItemBinding
import app.databinding.LoadMoreItemBinding
import com.galridex.reader.R.string as StringRes
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.DisplayUtils
import com.galridex.reader.utility.ImageLoader
import com.galridex.reader.utility.SessionUtility
import org.json.JSONObject

/**
 * Course cards of a store section. With fullWidth the cards fill the width of a vertical list;
 * otherwise they are fixed-width cards of a horizontal row. Pages are added with setItems, and
 * showLoading adds a progress row at the end until hideLoading. onOpen, when given, opens a tapped
 * course instead of its detail page.
 */
class CourseCardAdapter(
    private val activity: BaseActivity,
    private val items: ArrayList<BookEntity>,
    private val fullWidth: Boolean,
    private val trackingProperties: JSONObject? = null,
    private val onOpen: ((BookEntity) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The two view types. getItemViewType returns loadingViewType only for the extra position at
     * the end, so every index below items.size is a course.
     */
    private val courseViewType = 1
    private val loadingViewType = 0
    /**
     * Guards showLoading and hideLoading so that repeated calls don't notify an insert or a
     * removal twice.
     */
    private var isLoading = false

    /** Adds a page of courses after the ones shown. */
    fun setItems(newItems: ArrayList<BookEntity>) {
        // The start is read before addAll, so the notified range covers only the new courses. For
        // example, with 5 shown and 3 added, positions 5 to 7 are inserted.
        val start = items.size
        items.addAll(newItems)
        notifyItemRangeInserted(start, newItems.size)
    }

    fun showLoading() {
        if (!isLoading) {
            // The flag is set before notifying, so the count the RecyclerView reads already
            // includes the progress row at index items.size.
            isLoading = true
            notifyItemInserted(items.size)
        }
    }

    fun hideLoading() {
        if (isLoading) {
            // Once the flag is cleared, items.size is the index of the progress row being removed.
            isLoading = false
            notifyItemRemoved(items.size)
        }
    }

    override fun getItemCount(): Int = items.size + if (isLoading) 1 else 0

    override fun getItemViewType(position: Int): Int =
        if (isLoading && position == items.size) loadingViewType else courseViewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        return if (viewType == loadingViewType) {
            LoadingHolder(activity, LoadMoreItemBinding.inflate(inflater, parent, false))
        } else {
            CourseViewHolder(CourseCardItemBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any holder that isn't a LoadingHolder was made by onCreateViewHolder for a course, so
        // the cast holds.
        if (holder is LoadingHolder) holder.showLoading() else bind(holder as CourseViewHolder, position)
    }

    private fun bind(holder: CourseViewHolder, position: Int) {
        val binding = holder.binding
        val course = items[position]

        // In full-width mode the card spans the screen less 32dp. For example, a 1080px screen at
        // density 3 gives 1080 - 96 = 984px. Otherwise every card is 240dp wide.
        val width = if (fullWidth) {
            (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 32f)).toInt()
        } else {
            DisplayUtils.dpToPx(activity, 240f).toInt()
        }
        val params = LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        val gap = DisplayUtils.dpToPx(activity, 12f).toInt()
        // The 12dp gap goes below each card in a vertical list and to the right of each card in a
        // horizontal row.
        if (fullWidth) params.setMargins(0, 0, 0, gap) else params.setMargins(0, 0, gap, 0)
        binding.layoutCard.layoutParams = params

        ImageLoader.loadImage(binding.imgCover, course.thumbnailUrl)
        binding.txtTitle.text = course.title
        if (course.publisher.isNullOrEmpty()) {
            binding.txtPublisher.visibility = View.GONE
        } else {
            binding.txtPublisher.visibility = View.VISIBLE
            binding.txtPublisher.text = course.publisher
        }

        val currency = SessionUtility.getInstance(activity).getCurrencySymbol()
        // Holders are recycled, so the MRP text and the strike-through flag are reset on every
        // bind. Without this, a previous course's struck price could stay on a card.
        binding.txtMrp.text = ""
        binding.txtMrp.paintFlags = binding.txtMrp.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        // The strings are compared exactly: the card reads "free" when price or mrp is exactly
        // "0", otherwise it shows the currency symbol, the price and its ending label joined as
        // text.
        if (course.price == "0" || course.mrp == "0") {
            binding.txtPrice.text = activity.getApplicationLevel().getLocalizedString(StringRes.free, "free")
        } else {
            binding.txtPrice.text = currency + course.price + course.priceEndingLabel
            // The MRP is shown struck through only when it differs from the price.
            if (course.mrp != course.price) {
                binding.txtMrp.text = currency + course.mrp
                binding.txtMrp.paintFlags = binding.txtMrp.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }

        // When onOpen is given it replaces openCourse completely, so no tap event is logged.
        binding.layoutCard.setOnClickListener { if (onOpen != null) onOpen.invoke(course) else openCourse(course, position) }
    }

    /** Logs the tap with the section's tracking properties and opens the course's detail page. */
    private fun openCourse(course: BookEntity, position: Int) {
        // The section's properties are copied through toString, so the puts below don't add keys
        // to the shared trackingProperties object.
        val props = if (trackingProperties != null) JSONObject(trackingProperties.toString()) else JSONObject()
        props.put(AnalyticsTracker.AccountKeys.courseIdKey(), course.bookId)
        props.put(AnalyticsTracker.AccountKeys.priceKey(), course.price)
        // The logged position is 1-based: the first card is logged as 1.
        props.put(AnalyticsTracker.AccountKeys.positionKey(), position + 1)
        AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.courseTappedEvent(), props)

        val intent: Intent = AppUtils.getCourseWebIntent(activity)
        intent.putExtra("COURSE_WEB_URL", course.webUrlId)
        activity.startActivity(intent)
    }

    class CourseViewHolder(val binding: CourseCardItemBinding) : RecyclerView.ViewHolder(binding.root)
}
