/*
 * Turns a growing list of AnyFeedMain entries into RecyclerView rows, picking a layout for each
 * entry through AnyFeedViewType. getItemViewType maps each entry's dataType to a view type.
 * onCreateViewHolder builds the matching holder, and onBindViewHolder casts it back by the same
 * type, so both when blocks must stay in step. The category row asks ApiClient for categories when
 * bound and shows at most six in a two-column grid, with a toggle to show them all. submitList
 * only appends, so earlier entries keep their positions.
 */
package app.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.SectionFeedBinding as FeedSectionBinding
import app.databinding.FooterBinding
import app.databinding.ItemFeedBinding
import app.databinding.LoadMoreItemBinding
import com.galridex.reader.R.drawable as DrawableRes
import com.galridex.reader.R.string as StringRes
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.models.AnyFeedMain
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.ApiClient
import com.galridex.reader.utility.DisplayUtils

class AnyFeedAdapter(private val activity: BaseActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only grows: submitList appends, and nothing here removes or replaces entries.
     */
    private var items = ArrayList<AnyFeedMain>()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        val viewType = items[position]
        // Any AnyFeedViewType this yields must be handled in both when blocks below; values not
        // listed there get an ItemViewHolder.
        return AnyFeedViewType.fromDataType(viewType?.dataType).viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // holder.itemViewType is the value getItemViewType gave when this holder was created, so
        // each cast matches the holder class built for that type.
        when (AnyFeedViewType.fromViewType(holder.itemViewType)) {
            AnyFeedViewType.COURSE -> (holder as CourseViewHolder).bind(items[position], position)
            AnyFeedViewType.CATEGORY -> (holder as CategoryViewHolder).bind(items[position], position)
            // LOADING and FOOTER rows take no data from items.
            AnyFeedViewType.LOADING -> (holder as CategorySpacingHolder).applyItemHeight()
            AnyFeedViewType.FOOTER -> (holder as FooterViewHolder).bind()
            else -> (holder as ItemViewHolder).bind(items[position], position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        return when (AnyFeedViewType.fromViewType(viewType)) {
            // COURSE and CATEGORY share the section layout; only the holder class that binds it
            // differs.
            AnyFeedViewType.COURSE -> CourseViewHolder(activity, this, FeedSectionBinding.inflate(inflater, parent, false))
            AnyFeedViewType.CATEGORY -> CategoryViewHolder(activity, this, FeedSectionBinding.inflate(inflater, parent, false))
            AnyFeedViewType.LOADING -> CategorySpacingHolder(activity, LoadMoreItemBinding.inflate(inflater, parent, false))
            AnyFeedViewType.FOOTER -> FooterViewHolder(activity, FooterBinding.inflate(inflater, parent, false))
            else -> ItemViewHolder(activity, this, ItemFeedBinding.inflate(inflater, parent, false))
        }
    }

    class ItemViewHolder(
        private val activity: BaseActivity,
        private val adapter: AnyFeedAdapter,
        private val binding: ItemFeedBinding
    )
        : RecyclerView.ViewHolder(binding.root) {
        fun bind(anyFeedMain: AnyFeedMain, position: Int) {
        }
    }

    class CourseViewHolder(
        private val activity: BaseActivity?,
        private val adapter: AnyFeedAdapter,
        private val binding: FeedSectionBinding
    ) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(anyFeedMain: AnyFeedMain, position: Int) {
        }
    }

    class CategoryViewHolder(
        val activity: BaseActivity,
        private val adapter: AnyFeedAdapter,
        val binding: FeedSectionBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Every bind starts a new category request. The section is hidden while its title and
         * spacer are set up, then made visible again right after the request starts. The callback
         * later either fills the grid or hides the section again.
         */
        fun bind(anyFeedMain: AnyFeedMain, position: Int) {
            // Local to each bind and captured by the click listener, so the toggle starts
            // collapsed again after every rebind.
            var isViewMore = false;

            binding.root.visibility = View.GONE
            CategoryLayoutHelper.bindTitle(activity, activity.applicationLevel.getLocalizedString(StringRes.all_categories_title_any_feed, "all_categories_title_any_feed"), DrawableRes.ic_anyfeed_category, binding.titleLayout)
            binding.spacer.layoutParams = CategoryLayoutHelper.createParams(activity, 0, 0)
            binding.spacer.setPadding(0, DisplayUtils.dpToPx(10f), 0, 0)
            ApiClient.loadCategories(object : ApiClient.Callback<List<StoreCategoryEntity>> {
                override fun onSuccess(categoryDataResponse: List<StoreCategoryEntity>) {
                    val gridLayoutManager = GridLayoutManager(activity, 2)
                    binding.loading.root.visibility = View.GONE
                    val categoriesList: ArrayList<Any>
                    if (activity == null) {
                        return
                    } else {
                        categoriesList = ArrayList()
                        val categoryViewAllAdapter = CategoryViewAllAdapter(activity, categoriesList)
                        binding.recycler.layoutManager = gridLayoutManager
                        binding.recycler.adapter = categoryViewAllAdapter
                        // Example: with 10 categories the grid shows the first 6 and a view-all
                        // label built with 10. A tap shows all 10 with a view-less label, and the
                        // next tap goes back to 6. With 6 or fewer categories, all are shown and
                        // the toggle is hidden.
                        if (categoryDataResponse.size > 6) {
                            // This is a view backed by the response list, kept for the collapse
                            // branch of the toggle.
                            val categoriesSubList = categoryDataResponse.subList(0, 6)
                            binding.viewAll.visibility = View.VISIBLE
                            binding.viewAll.text = activity.applicationLevel.getLocalizedFormattedString(StringRes.view_all_category, "view_all_category", categoryDataResponse.size);
                            categoryViewAllAdapter.submitList(categoriesSubList)
                            binding.viewAll.setOnClickListener(View.OnClickListener {
                                if (!isViewMore) {
                                    binding.viewAll.text = activity.applicationLevel.getLocalizedFormattedString(StringRes.view_less_category, "view_less_category", categoryDataResponse.size);
                                    // The grid is cleared first, so it holds only the list
                                    // submitted next.
                                    categoryViewAllAdapter.clearItems()
                                    categoryViewAllAdapter.submitList(categoryDataResponse)
                                } else {
                                    binding.viewAll.text = activity.applicationLevel.getLocalizedFormattedString(StringRes.view_all_category, "view_all_category", categoryDataResponse.size);
                                    categoryViewAllAdapter.clearItems()
                                    categoryViewAllAdapter.submitList(categoriesSubList)
                                }
                                // Flipped after the branch, so the next tap takes the other one.
                                isViewMore = !isViewMore
                            })
                        } else {
                            categoryViewAllAdapter.submitList(categoryDataResponse)
                            binding.viewAll.visibility = View.GONE
                        }
                        binding.root.visibility = View.VISIBLE
                        return
                    }
                }

                // An error hides the loading view and the whole section, so no empty grid is
                // left on screen.
                override fun onError(error: ApiError) {
                    binding.loading.root.visibility = View.GONE
                    binding.root.visibility = View.GONE
                }
            })
            binding.root.visibility = View.VISIBLE
        }
    }

    class FooterViewHolder(
        private val activity: BaseActivity,
        private val binding: FooterBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind() {
        }
    }

    /**
     * Adds after the last entry and signals only that range. For example, with 5 items, submitting
     * 3 inserts at positions 5 to 7. An empty list signals a range of size zero.
     */
    fun submitList(newGraphyList: List<AnyFeedMain>) {
        val positionStart = items.size
        items.addAll(newGraphyList)
        notifyItemRangeInserted(positionStart, newGraphyList.size)
    }
}
