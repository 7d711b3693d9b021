/*
 * Lays out category tiles two per row, each a square sized from the screen width. Even positions
 * align to the start and odd ones to the end. Each tile shows a cover, a title and a singular or
 * plural course count. A tap logs a category-open analytics event with source all_categories and
 * opens AnyFeedCourseViewAllActivity with the tapped entity as an extra. clearItems swaps in an
 * empty list, and submitList appends to whatever list is current.
 */
package app.feed

import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CategoryViewAllItemBinding
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.anyfeed.AnyFeedCourseViewAllActivity
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.DisplayUtils
import com.galridex.reader.utility.ImageLoader
import com.galridex.reader.R.string as StringRes

/**
 * items is a var because clearItems replaces it. After a clear, the list given to the constructor
 * is no longer read or changed.
 */
class CategoryViewAllAdapter(private val activity: BaseActivity, private var items: ArrayList<Any>) : RecyclerView.Adapter<CategoryViewAllAdapter.CategoryViewAllViewHolder>() {

    private val tag = "AllCategoryViewAllItemAdapter"


    class CategoryViewAllViewHolder(val binding: CategoryViewAllItemBinding) : RecyclerView.ViewHolder(binding.root)


    /**
     * A null title is sent to analytics as an empty string. itemPosition is the 0-based position
     * from the bind that set the listener.
     */
    private fun onItemClick(item: StoreCategoryEntity, itemPosition: Int,v: View) {
        AnalyticsTracker.trackCategoryOpen(item.title.orEmpty(), false, itemPosition, null, "all_categories")
        val intent = Intent(activity, AnyFeedCourseViewAllActivity::class.java)
        intent.putExtra(BundleKeys.getStoreCategoryEntityKey(), item)
        activity.startActivity(intent)
    }


    // Two items per row: half of the screen width minus the side margins
    fun getItemWidth(): Float {
        // Example: a 1080px screen at density 3 subtracts 156px and halves the rest, giving 462px
        // per tile.
        val itemMargin = DisplayUtils.dpToPx(activity, 52f)
        return (DisplayUtils.getScreenWidth(activity) - itemMargin) / 2
    }

    override fun onBindViewHolder(holder: CategoryViewAllViewHolder, position: Int) {
        val item = items[position] as StoreCategoryEntity

        val itemWidth = getItemWidth()
        val width = itemWidth.toInt()
        // Tiles are square: the height equals the computed width.
        val height = width 
        var params = LinearLayout.LayoutParams(width, height)
        // Only a 12dp top margin separates rows; the side margins are zero.
        params.setMargins(0, DisplayUtils.dpToPx(activity, 12f).toInt(), DisplayUtils.dpToPx(activity, 0f).toInt(), 0)

        // Even positions fill the start column and odd ones the end column, so position 3 aligns
        // to the end.
        if (position % 2 == 0) {
            params.gravity = Gravity.START
        } else {
            params.gravity = Gravity.END
        }

        // The cover version is parsed before building the cover URL from the course id, that
        // version and the default cover.
        val courseRemoteMediaVersion = DisplayUtils.parseVersion(item.courseCoverVersion)
        ImageLoader.loadImage(holder.binding.imgCover, ImageLoader.buildCoverUrl(item.courseId, courseRemoteMediaVersion, item.defaultCover))
        holder.binding.txtTitle.text = item.title

        // Counts above 1 use the plural string, while 0 and 1 use the singular one. In both cases
        // the count is passed as the format argument.
        if (item.count > 1)
            holder.binding.txtCount.text = activity.getApplicationLevel().getLocalizedFormattedString(StringRes.course_count_feed, "course_count_feed", item.count)
        else
            holder.binding.txtCount.text = activity.getApplicationLevel().getLocalizedFormattedString(StringRes.course_count_feed_single, "course_count_feed_single", item.count)

        holder.binding.layoutItem.layoutParams = params

        holder.binding.layoutItem.setOnClickListener {
            onItemClick(item, position,it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewAllViewHolder {
        val binding = CategoryViewAllItemBinding.inflate(LayoutInflater.from(activity), parent, false)
        return CategoryViewAllViewHolder(binding)
    }


    /**
     * Replacing the list, rather than clearing it, leaves any list the caller still holds
     * untouched. notifyDataSetChanged redraws everything, because all rows are gone.
     */
    fun clearItems() {
        items = ArrayList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Appends rather than replaces. For example, 4 existing items plus 6 new ones notifies an
     * insertion at positions 4 to 9.
     */
    fun submitList(newGraphyList: List<Any>) {
        val insertStart = items.size
        items.addAll(newGraphyList)
        notifyItemRangeInserted(insertStart, newGraphyList.size)
    }

}
