/*
 * Shows a row of top-level category chips for AnyFeedCourseViewAllActivity, with the selected
 * position and chip binding held by that activity. Binding styles each chip from the activity's
 * selected position and records the binding for the selected one. A tap on a different chip resets
 * the activity's chip, styles the tapped one, and shows a progress dialog. Position 0 then reports
 * a null category to the activity directly. Any other position starts ApiClient.fetchCategory with
 * a CategorySelectionCallback built from this adapter, the tapped item and its position.
 */
package app.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CategoryListItemBinding
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.anyfeed.AnyFeedCourseViewAllActivity
import com.galridex.reader.utility.ApiClient
import com.galridex.reader.utility.DialogSizer
import com.galridex.reader.R.color as ColorRes
import com.galridex.reader.R.drawable as DrawableRes

/**
 * Every element of items is cast to StoreCategoryEntity on bind, so the list must hold only that
 * type.
 */
class CategoryListingAdapter(val activity: AnyFeedCourseViewAllActivity,  private val items: ArrayList<Any>) : RecyclerView.Adapter<CategoryListingAdapter.CategoryChipViewHolder>() {

    private val tag = "CategoryListingAdapter"

    class CategoryChipViewHolder(val binding: CategoryListItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Tapping the already-selected chip does nothing. The progress dialog is shown before either
     * branch, so it is up whether the result comes straight from the activity or from the fetch.
     */
    private fun onChipClick(position: Int, holder: CategoryChipViewHolder, item: StoreCategoryEntity, view: View) {
        if (position == activity.getSelectedCategoryPosition()) return
        activity.resetCategoryChip()
        activity.setSelectedCategoryChip(holder.binding)
        holder.binding.layoutChip.setBackgroundResource(
            DrawableRes.bg_category_chip_selected
        )
        holder.binding.txtTitle.setTextColor(
            ContextCompat.getColor(
                activity,
                ColorRes.white
            )
        )
        DialogSizer.showProgress(activity)
        // The first chip stands for all categories
        if (position == 0) {
            activity.onCategorySelected(null, position)
        } else {
            ApiClient.fetchCategory(CategorySelectionCallback(this,item,position),
                item,)
        }
    }

    override fun onBindViewHolder(holder: CategoryChipViewHolder, position: Int) {
        val category = items[position] as StoreCategoryEntity

        // The selected position is drawn as selected when bound, and the holder now showing it is
        // recorded as the selected chip.
        if (position == activity.getSelectedCategoryPosition()) {
            activity.setSelectedCategoryChip(holder.binding)
            holder.binding.layoutChip.setBackgroundResource(
                DrawableRes.bg_category_chip_selected
            )
            holder.binding.txtTitle.setTextColor(
                ContextCompat.getColor(
                    activity,
                    ColorRes.white
                )
            )
        } else {
            // Unselected styling is set explicitly, because a recycled holder may still show the
            // selected look.
            holder.binding.txtTitle.setTextColor(
                ContextCompat.getColor(
                    activity,
                    ColorRes.colorNeutral30
                )
            )
            holder.binding.layoutChip.setBackgroundResource(
                DrawableRes.bg_category_chip_unselected
            )
        }

        holder.binding.txtTitle.text = category.title

        // The listener captures this bind's position and holder; position 0 takes the
        // null-category path in onChipClick.
        holder.binding.layoutChip.setOnClickListener { v: View ->
            onChipClick(position, holder, category, v)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryChipViewHolder {
        val binding = CategoryListItemBinding.inflate(LayoutInflater.from(activity), parent, false)
        return CategoryChipViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
