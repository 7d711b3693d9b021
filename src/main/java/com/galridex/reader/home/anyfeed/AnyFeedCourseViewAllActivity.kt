package com.galridex.reader.home.anyfeed

import android.os.Bundle
import androidx.core.app.ActivityCompat
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.AnyFeedPackageAdapter
import app.feed.CourseCardAdapter
import com.galridex.reader.R
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.entities.StoreCategoryEntity
import com.galridex.reader.entities.StoreHomeEntity
import com.galridex.reader.fragments.StoreCoursesFragment
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.SubFilterResponse
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.ApiClient
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.SessionUtility

/**
 * Everything in one store section, or in one category. Extras: a StoreHomeEntity under
 * BundleKeys.storeHomeEntityKey (the section, loaded a page at a time as the feed does, packages
 * when BundleKeys.packageViewAllKey is true), or a StoreCategoryEntity under
 * BundleKeys.storeCategoryEntityKey (the category's courses).
 */
class AnyFeedCourseViewAllActivity : BaseActivity() {

    private lateinit var progressBar: ProgressBar
    private lateinit var emptyText: TextView
    private lateinit var listView: RecyclerView

    private var storeHomeEntity: StoreHomeEntity? = null
    private var isPackageViewAll = false
    private var courseAdapter: CourseCardAdapter? = null
    private var packageAdapter: AnyFeedPackageAdapter? = null
    private var skip = 0
    private var total = -1
    private var isLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_list)
        ActivityCompat.requireViewById<View>(this, R.id.back_button).setOnClickListener { finish() }
        progressBar = ActivityCompat.requireViewById(this, R.id.progress_bar)
        emptyText = ActivityCompat.requireViewById(this, R.id.empty_text)
        listView = ActivityCompat.requireViewById(this, R.id.list_view)
        val titleText = ActivityCompat.requireViewById<TextView>(this, R.id.title_text)

        @Suppress("DEPRECATION")
        val category = intent.extras?.get(BundleKeys.storeCategoryEntityKey) as? StoreCategoryEntity
        if (category != null) {
            titleText.text = category.title
            listView.visibility = View.GONE
            if (savedInstanceState == null) {
                val fragment = StoreCoursesFragment()
                fragment.arguments = Bundle().apply {
                    putString("ITEM_TYPE", "courses")
                    putString("CATEGORY", category.title)
                }
                supportFragmentManager.beginTransaction().replace(R.id.list_container, fragment).commit()
            }
            return
        }

        @Suppress("DEPRECATION")
        storeHomeEntity = intent.extras?.get(BundleKeys.storeHomeEntityKey) as? StoreHomeEntity
        isPackageViewAll = intent.getBooleanExtra(BundleKeys.packageViewAllKey, false)
        titleText.text = storeHomeEntity?.title

        val layoutManager = WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        listView.layoutManager = layoutManager
        if (isPackageViewAll) {
            packageAdapter = AnyFeedPackageAdapter(this, ArrayList(), true)
            listView.adapter = packageAdapter
        } else {
            courseAdapter = CourseCardAdapter(this, ArrayList(), true)
            listView.adapter = courseAdapter
        }
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val count = listView.adapter?.itemCount ?: 0
                if (!isLoading && skip < total && layoutManager.findLastCompletelyVisibleItemPosition() >= count - 1) {
                    loadPage()
                }
            }
        })
        progressBar.visibility = View.VISIBLE
        loadPage()
    }

    private fun loadPage() {
        isLoading = true
        courseAdapter?.takeIf { skip > 0 }?.showLoading()
        val params = if (isPackageViewAll) {
            ApiClient.buildPackageParams(storeHomeEntity, PAGE_SIZE, skip, true)
        } else {
            ApiClient.buildSubFilterParams(storeHomeEntity, PAGE_SIZE, skip)
        }
        ApiClient.fetchSubFilters(params, object : ApiClient.SubFilterCallback {
            override fun onSuccess(subFilterResponse: SubFilterResponse) {
                if (isFinishing) return
                val books = AppUtils.parseSubHomeBooks(
                    SessionUtility.getInstance(this@AnyFeedCourseViewAllActivity), subFilterResponse.subHome.data
                ) ?: ArrayList()
                skip += PAGE_SIZE
                total = subFilterResponse.subHome?.total ?: 0
                courseAdapter?.hideLoading()
                courseAdapter?.setItems(books)
                // As in the feed, only bundles of more than one course count as packages.
                packageAdapter?.addItems(ArrayList(books.filter { it.coursesPackage.size > 1 }))
                finishLoading()
            }

            override fun onError(error: ApiError) {
                if (isFinishing) return
                total = 0
                courseAdapter?.hideLoading()
                finishLoading()
            }
        })
    }

    private fun finishLoading() {
        isLoading = false
        progressBar.visibility = View.GONE
        val count = listView.adapter?.itemCount ?: 0
        emptyText.text = getString(R.string.store_no_courses)
        emptyText.visibility = if (count == 0) View.VISIBLE else View.GONE
    }

    companion object {
        private const val PAGE_SIZE = 10
    }
}
