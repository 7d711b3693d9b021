package app.feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.databinding.LoadMoreItemBinding
import com.galridex.reader.home.activities.BaseActivity

/**
 * The progress row shown at the end of a list while its next page loads.
 */
class LoadingHolder(
    private val activity: BaseActivity,
    private val binding: LoadMoreItemBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun showLoading() {
        binding.container.visibility = View.VISIBLE
    }
}
