/*
 * Shows a horizontal list of feed categories as cards and opens a category's full course list when
 * a card is tapped. RecyclerView creates holders from CategoryItemBinding, and bindItem fills each
 * card from the HomeFeedCategories at that position: it shows the first course's cover, the label,
 * and a singular or plural course count. A tap goes to openCategory, which logs an analytics
 * event. It then wraps the category in a level-1 StoreCategoryEntity and starts
 * AnyFeedCourseViewAllActivity from the hosting activity.
 */
package app.feed

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.anyfeed.AnyFeedCourseViewAllActivity
import com.galridex.reader.models.HomeFeedCategories
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.DisplayUtils
import com.galridex.reader.utility.ImageLoader
import databinding.CategoryItemBinding
import com.galridex.reader.R

/**
 * The list is typed as Any, but every element must be a HomeFeedCategories, because bindItem casts
 * each element without a check.
 */
class AnyFeedCategoryAdapter(
    private val activity: BaseActivity,
    private val list: ArrayList<Any>,
    private var feedTitle: String?
) : RecyclerView.Adapter<AnyFeedCategoryAdapter.CategoryViewHolder>() {

    class CategoryViewHolder(val binding: CategoryItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CategoryViewHolder {
        val binding = CategoryItemBinding.inflate(
            LayoutInflater.from(activity), parent, false
        )
        return CategoryViewHolder(binding)
    }

    /**
     * The row count is exactly the list size, so there are no header or footer rows.
     */
    override fun getItemCount() = list.size

    override fun onBindViewHolder(
        holder: CategoryViewHolder,
        position: Int
    ) {
        bindItem(holder, position)
    }

    /**
     * The position passed here is the one captured when the card was bound, so it is reported as
     * the category's rank in the analytics event.
     */
    private fun openCategory(homeCategoryItem: HomeFeedCategories, position: Int, view: View) {
        AnalyticsTracker.trackCategoryOpen(
            keyword = homeCategoryItem.label.orEmpty(),
            fromAllCategories = true,
            rank = position,
            modeExtra = null,
            source = "all_categories"
        )

        val breadCrum = ArrayList<String>()
        // The breadcrumb holds only this category's label, which matches the entity being level 1;
        // a null label becomes an empty string.
        breadCrum.add(homeCategoryItem.label.orEmpty())

        val categoryEntity = StoreCategoryEntity().apply {
            title = homeCategoryItem.label.orEmpty()
            this.breadCrum = breadCrum
            queryData = ""
            level = 1
            // A missing count is stored as 0, so a category whose count is null opens with a count
            // of 0.
            count = homeCategoryItem.count ?: 0
        }

        // The entity travels as an intent extra under storeCategoryEntityKey, which is where the
        // view-all screen has to look for it.
        val intent = Intent(activity, AnyFeedCourseViewAllActivity::class.java).apply {
            putExtra(
                BundleKeys.storeCategoryEntityKey,
                categoryEntity
            )
        }

        activity.startActivity(intent)
    }

    private val logTag = "AnyFeedCategoryItemAdapter"

    // 40% of the screen width
    fun getItemWidth() = DisplayUtils.getScreenWidth(activity) * 0.4F
    // ----------------- ITEM BIND -----------------

    private fun bindItem(
        holder: CategoryViewHolder,
        position: Int
    ) {
        // This cast throws ClassCastException if the element at this position is not a
        // HomeFeedCategories.
        val categoryItem = list[position] as HomeFeedCategories

        val itemWidth = getItemWidth()
        val height = DisplayUtils.heightFromWidth(itemWidth)

        // Only the first course supplies the cover; when courses is null or empty, all three cover
        // arguments are null.
        val firstCourseInCategory = categoryItem.courses?.firstOrNull()

        val coverUrl = ImageLoader.buildCoverUrl(
            firstCourseInCategory?.id,
            firstCourseInCategory?.coverVersion,
            firstCourseInCategory?.defaultCover,
        )

        ImageLoader.loadImage(
            holder.binding.image,
            coverUrl,
        )

        holder.binding.title.text = categoryItem.label

        // A count above 1 selects the plural string and anything else selects the singular one.
        // For example, 3 uses course_count_feed, while 1, 0 or null use course_count_feed_single;
        // the raw count, null included, is still passed as the format argument.
        if((categoryItem.count ?: 0) > 1) {
            holder.binding.count.text = activity.getApplicationLevel().getLocalizedFormattedString(R.string.course_count_feed, "course_count_feed", categoryItem.count)
        }
        else
            holder.binding.count.text = activity.getApplicationLevel().getLocalizedFormattedString(R.string.course_count_feed_single, "course_count_feed_single", categoryItem.count)


        // click on card
        holder.binding.card.setOnClickListener { view ->
            openCategory(categoryItem, position, view)
        }

    }



}
