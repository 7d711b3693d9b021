/*
 * Shows one video item as a thumbnail with an optional play button that opens VideoActivity.
 * newInstance packs the item's thumbnail, status and upload link into the arguments. onCreate
 * reads them back into fields, and onCreateView inflates the binding and calls setupView, which
 * depends on those fields, so the arguments must be set before the fragment is created.
 */
package app.video

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.VideoBinding
import com.community.activities.VideoActivity
import com.galridex.reader.entities.VideoItem
import com.galridex.reader.utility.ImageLoader

internal class VideoItemFragment : Fragment() {
    private var thumbnailUrl: String? = null
    private var status: String? = null
    private var path: String? = null

    lateinit var binding: VideoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            thumbnailUrl = it.getString(ITEM_URL)
            status = it.getString(ITEM_STATUS)
            path = it.getString(ITEM_PATH)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = VideoBinding.inflate(inflater, container, false)
        setupView()
        return binding.root
    }

    private fun setupView() {
        // A thumbnail starting with "http" is used as it is; anything else, null included, is
        // passed to ImageLoader.getImageUrl, so "a.jpg" is resolved there.
        val imageLink = if (thumbnailUrl != null && thumbnailUrl!!.startsWith("http")) thumbnailUrl else ImageLoader.getImageUrl(thumbnailUrl)
        ImageLoader.loadImage(binding.thumbnail, imageLink)
        // Kotlin's equals on a nullable String is null-safe, so a missing status shows the play
        // button; only exactly "img" hides it.
        if (status.equals("img")) {
            binding.playButton.visibility = View.GONE
        } else {
            binding.playButton.visibility = View.VISIBLE
            binding.playButton.setOnClickListener { view: View? ->
                openVideo(
                    this,
                    view,
                )
            }
        }
    }

    companion object {
        private const val ITEM_URL = "item_url"
        private const val ITEM_STATUS = "item_status"
        private const val ITEM_PATH = "item_path"

        fun newInstance(videoItem: VideoItem): VideoItemFragment {
            val fragment = VideoItemFragment()
            val args = Bundle()
            args.putString(ITEM_URL, videoItem.thumbnail)
            args.putString(ITEM_STATUS, videoItem.status)
            args.putString(ITEM_PATH, videoItem.uploadLink)
            fragment.arguments = args
            return fragment
        }

        /**
         * Opens VideoActivity with the stored upload link under RESOURCE_LINK and IS_FROM_COURSES
         * set to true.
         */
        private fun openVideo(fragment: VideoItemFragment, view: View?) {
            val intent = Intent(fragment.activity, VideoActivity::class.java)
            intent.putExtra("RESOURCE_LINK", fragment.path)
            intent.putExtra("IS_FROM_COURSES", true)
            fragment.startActivity(intent)
        }
    }
}
