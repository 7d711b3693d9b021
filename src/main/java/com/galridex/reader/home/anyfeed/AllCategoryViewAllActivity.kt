/*
 * Fetches the store's home feed in onCreate and shows its categories in a two-column grid, with a
 * spinner while the request runs. On success, the grid is filled through AnyFeedCategoryAdapter
 * with the response's CloudFront domain. A null or empty category list, or a failed request, shows
 * the no-categories message instead. All views are bound before the request starts, so the
 * callback can use them.
 */
package com.galridex.reader.home.anyfeed

import android.os.Bundle
import androidx.core.app.ActivityCompat
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.AnyFeedCategoryAdapter
import com.galridex.reader.R
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.HomeFeedResponse
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.ApiClient

/**
 * Every category of the store in a two-column grid, from the store's home feed. A category opens
 * its courses (AnyFeedCourseViewAllActivity).
 */
class AllCategoryViewAllActivity : BaseActivity() {

    private lateinit var progressBar: ProgressBar
    private lateinit var emptyText: TextView
    private lateinit var listView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the same activity_store_list layout as AnyFeedCourseViewAllActivity, so both
        // screens share the same back button, title, spinner, empty text and list ids.
        setContentView(R.layout.activity_store_list)
        ActivityCompat.requireViewById<View>(this, R.id.back_button).setOnClickListener { finish() }
        ActivityCompat.requireViewById<TextView>(this, R.id.title_text).text =
            applicationLevel.getLocalizedString(R.string.all_categories_title_any_feed, "all_categories_title_any_feed")
        progressBar = ActivityCompat.requireViewById(this, R.id.progress_bar)
        emptyText = ActivityCompat.requireViewById(this, R.id.empty_text)
        listView = ActivityCompat.requireViewById(this, R.id.list_view)
        listView.layoutManager = GridLayoutManager(this, 2)

        progressBar.visibility = View.VISIBLE
        // The fetch runs in onCreate, so a re-created screen fetches again.
        ApiClient.fetchHomeFeed(
            callback = object : ApiClient.HomeFeedCallback {
                override fun onSuccess(response: HomeFeedResponse) {
                    // A result that arrives after finish() has been called is dropped, so the
                    // views of a closing screen are not touched.
                    if (isFinishing) return
                    progressBar.visibility = View.GONE
                    val categories = response.categories
                    if (categories.isNullOrEmpty()) {
                        showEmpty()
                    } else {
                        listView.adapter = AnyFeedCategoryAdapter(
                            this@AllCategoryViewAllActivity, ArrayList<Any>(categories), response.cloudFrontDomain
                        )
                    }
                }

                override fun onError(error: ApiError) {
                    if (isFinishing) return
                    progressBar.visibility = View.GONE
                    // To the user, an error looks the same as a feed with no categories.
                    showEmpty()
                }
            }
        )
    }

    private fun showEmpty() {
        emptyText.text = getString(R.string.store_no_categories)
        emptyText.visibility = View.VISIBLE
    }
}
