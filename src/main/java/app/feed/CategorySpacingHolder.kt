/*
 * Holds a spacer row built from the load-more layout. Its height stays as the layout defines it
 * unless applyItemHeight is asked for a custom height. In that case the container gets a fixed
 * pixel height and 16dp left and right margins.
 */
package app.feed

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.utility.DisplayUtils
import app.databinding.LoadMoreItemBinding

class CategorySpacingHolder(
    private val activity: BaseActivity,
    private val binding: LoadMoreItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun applyItemHeight(
        isDefaultHeight: Boolean = true,
        itemHeightInDP: Int = 0
    ) {
        // With the default arguments nothing changes, so a plain applyItemHeight() call leaves the
        // layout's own params in place.
        if(!isDefaultHeight) {
            val height = DisplayUtils.dpToPx(itemHeightInDP.toFloat())
            // These params replace the container's params entirely, so any earlier margins or
            // weights on it are lost.
            val spacerHeight = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                height.toInt()
            )
            spacerHeight.setMargins(
                DisplayUtils.dpToPx(activity, 16F).toInt(),
                0,
                DisplayUtils.dpToPx(activity, 16F).toInt(),
                0
            )
            binding.container.layoutParams = spacerHeight
        }
    }
}
