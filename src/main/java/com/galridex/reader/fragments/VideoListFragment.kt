/*
 * Chooses its view from the arguments. Without an ITEM_LIST key it returns a single text row that
 * opens the top level of the video categories. Otherwise it returns a grid of the listed videos. A
 * tapped video whose URL contains youtube.com opens in SecondaryWebViewActivity. Any other video
 * opens in ExoPlayerActivity, with the session values from ApplicationLevel appended to the URL's
 * query.
 */
package com.galridex.reader.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.BookListAdapter4
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.R
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.activity.ExoPlayerActivity
import com.galridex.reader.activity.LibraryVideoCategoryActivity
import com.galridex.reader.activity.SecondaryWebViewActivity

/**
 * The "home" tab of a library video level: the level's videos (ITEM_LIST) in a grid; a tap plays
 * the video in the web view (YouTube) or the in-app player, as the end-level list does. In the
 * library's videos set (no ITEM_LIST) it opens the top level of the video categories.
 */
class VideoListFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The branch is chosen by containsKey, not by a null check. An ITEM_LIST key stored with a
        // null value still leads to the grid, and the adapter then receives null.
        if (!requireArguments().containsKey("ITEM_LIST")) return TextView(requireContext()).apply {
            setText(R.string.video_categories)
            setPadding(48, 36, 48, 36)
            setOnClickListener {
                // Starts the category tree at level 0 with an empty query, no breadcrumbs and the
                // fixed title "Videos".
                startActivity(Intent(requireContext(), LibraryVideoCategoryActivity::class.java).putExtra("ITEM_TITLE", "Videos")
                    .putExtra("ITEM_LEVEL", 0).putExtra("QUERY_DATA", "").putStringArrayListExtra("BREAD_CRUM", ArrayList()))
            }
        }
        return RecyclerView(requireContext()).apply {
            // The column count comes from an integer resource, so it can vary with the screen
            // configuration.
            layoutManager = GridLayoutManager(requireContext(), resources.getInteger(R.integer.video_columns_count_extra))
            // A value under ITEM_LIST that is not an ArrayList reaches the adapter as null instead
            // of throwing.
            adapter = BookListAdapter4(requireContext(), requireArguments().getSerializable("ITEM_LIST") as? ArrayList<*>, object : BookListAdapter4.BookClickListener { override fun onVideoClicked(video: BookEntity) {
                val app = ApplicationLevel.getInstance()
                startActivity(
                    if (video.videoUrl.contains("youtube.com")) {
                        Intent(requireContext(), SecondaryWebViewActivity::class.java)
                            .putExtra("url_extra", video.videoUrl).putExtra("video_title", video.title)
                    } else {
                        // The component is set explicitly, so the component alone decides which
                        // activity starts; the action string rides along with it.
                        Intent(requireContext(), ExoPlayerActivity::class.java)
                            .setData(Uri.parse(video.videoUrl + (if (video.videoUrl.contains("?")) "&" else "?") + "authToken=" + app.authToken + "&userId=" + app.userId + "&orgId=" + app.orgId))
                            .putExtra("ITEM_ID", video.bookId).putExtra("ITEM_TITLE", video.title)
                            .putExtra("ITEM_TYPE", video.bookType).putExtra("INDEX", "")
                            .setAction("com.google.android.exoplayer.demo.action.VIEW")
                    }
                )
            } })
        }
    }
}
