/*
 * Shows a row of subcategory chips for AnyFeedCourseViewAllActivity and routes selection through
 * that activity. The activity holds the selected position and the selected chip's binding.
 * onBindViewHolder reads the position to style each chip and records the binding of the selected
 * one. A tap on a different chip tells the activity to reset its chip, records and styles the
 * tapped one, shows a progress dialog, and hands the category and position to the activity.
 */
package app.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CategoryListItemBinding as SubCategoryItemBinding
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.home.anyfeed.AnyFeedCourseViewAllActivity
import com.galridex.reader.utility.DialogSizer
import com.galridex.reader.R.color as ColorRes
import com.galridex.reader.R.drawable as DrawableRes

/**
 * The list is typed Any, but every element is cast to StoreCategoryEntity on bind, so any other
 * type fails with a ClassCastException.
 */
class AnyFeedSubCategoryAdapter(private val activity: AnyFeedCourseViewAllActivity, private val items: ArrayList<Any>) : RecyclerView.Adapter<AnyFeedSubCategoryAdapter.SubCategoryViewHolder>() {

    private val tag = "AnyFeedSubCategoryItemAdapter"

    class SubCategoryViewHolder(val binding: SubCategoryItemBinding) : RecyclerView.ViewHolder(binding.root)


    /**
     * A tap on the chip already at the selected position returns without any effect. Otherwise the
     * activity reset runs before the new binding is recorded, and this chip is restyled at once
     * rather than waiting for a rebind.
     */
    private fun onChipClick(position: Int, holder: SubCategoryViewHolder, item: StoreCategoryEntity, view: View) {
            if (position == activity.getSelectedSubCategoryPosition()) return
            activity.resetSubCategoryChip()
            activity.setSelectedSubCategoryChip(holder.binding)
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
            activity.onSubCategorySelected(item, position)
    }


    override fun onBindViewHolder(holder: SubCategoryViewHolder, position: Int) {
        val category = items[position] as StoreCategoryEntity

        // The selected position is drawn as selected when bound, and its row is recorded as the
        // selected chip.
        if (position == activity.getSelectedSubCategoryPosition()) {
            activity.setSelectedSubCategoryChip(holder.binding)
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
            // Unselected styling is applied explicitly, because a recycled holder may still carry
            // the selected background and white text.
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

        // The listener captures this bind's position and holder, which onChipClick compares with
        // the activity's selected position.
        holder.binding.layoutChip.setOnClickListener { v: View ->
            onChipClick(position, holder, category, v)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubCategoryViewHolder {
        val binding = SubCategoryItemBinding.inflate(LayoutInflater.from(activity), parent, false)
        return SubCategoryViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
