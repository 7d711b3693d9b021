/*
 * Loads the store's courses page by page into a RecyclerView and asks for the next page when the
 * last row is fully visible. reload resets the paging state and the adapter, then fetches the
 * first page. loadPage sends queryOptions plus limit and skip, and showPage hides the progress
 * indicators. A generation counter, raised on each reload, lets answers meant for an older list be
 * dropped. Subclasses change the query through queryOptions and call reload when it changes.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import androidx.core.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.CourseCardAdapter
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.R
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.SubFilterResponse
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.SessionUtility
import network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The store's course list, a page at a time from the store's subFilters endpoint. Arguments:
 * ITEM_TYPE (sent as "type", default "courses"), and optionally PACKAGE_ID (the courses of one
 * package) or CATEGORY (the courses of one category); with OWNED (the learner's courses) a card
 * opens the course's contents as the learner's library has it, as My courses does. The host must
 * be a BaseActivity.
 */
open class StoreCoursesFragment : Fragment() {

    private lateinit var courseList: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyText: TextView

    private var adapter: CourseCardAdapter? = null
    private var layoutManager: WrapContentLinearLayoutManager? = null
    /**
     * skip is the offset of the next page and grows by PAGE_SIZE after each answer. total is the
     * server's count and stays -1 until the first answer, so scrolling cannot start a load before
     * that answer arrives.
     */
    private var skip = 0
    private var total = -1
    /**
     * This is set while a request is out, so scrolling does not send a second one.
     */
    private var isLoading = false

    /** Every request is answered for the latest list only; a reload makes older answers stale. */
    private var generation = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_store_courses, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        courseList = ViewCompat.requireViewById(view, R.id.course_list)
        progressBar = ViewCompat.requireViewById(view, R.id.progress_bar)
        emptyText = ViewCompat.requireViewById(view, R.id.empty_text)

        layoutManager = WrapContentLinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        courseList.layoutManager = layoutManager
        courseList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val last = layoutManager?.findLastCompletelyVisibleItemPosition() ?: return
                // More is loaded only when no request is out, the server has more and the last
                // item is fully visible. With skip 20 and total 23 a load is sent; with skip 30
                // and total 23 it is not.
                if (!isLoading && skip < total && last >= (adapter?.itemCount ?: 0) - 1) loadPage()
            }
        })
        reload()
    }

    /** The query of the list; subclasses add their own filters to it. */
    protected open fun queryOptions(): MutableMap<String, String> {
        val options = mutableMapOf("type" to (arguments?.getString("ITEM_TYPE") ?: "courses"))
        arguments?.getString("PACKAGE_ID")?.let { options["packageId"] = it }
        arguments?.getString("CATEGORY")?.let { options["category"] = it }
        return options
    }

    /** Starts the list again from its first page. */
    protected fun reload() {
        generation++
        skip = 0
        total = -1
        isLoading = false
        // For OWNED lists, a card opens the course through MyCoursesFragment.openLibraryCourse;
        // otherwise onOpen is null.
        val open = if (arguments?.getBoolean("OWNED") == true) { course: BookEntity -> MyCoursesFragment.openLibraryCourse(this, course) } else null
        // Each reload gets a new, empty adapter, so no row from the previous query remains.
        adapter = CourseCardAdapter(requireActivity() as BaseActivity, ArrayList(), true, onOpen = open)
        courseList.adapter = adapter
        emptyText.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        loadPage()
    }

    private fun loadPage() {
        isLoading = true
        val requestGeneration = generation
        val options = queryOptions()
        options["limit"] = PAGE_SIZE.toString()
        options["skip"] = skip.toString()
        // The first page uses the full-screen progress bar; later pages ask the adapter for its
        // loading row.
        if (skip > 0) adapter?.showLoading()

        RetrofitClient.getClient().create(ApiInterface::class.java)
            .getStoreCourse(ApplicationLevel.getInstance().orgId, options)
            .enqueue(object : Callback<SubFilterResponse> {
                override fun onResponse(call: Call<SubFilterResponse>, response: Response<SubFilterResponse>) {
                    // Answers arriving after the fragment is detached, or after a later reload has
                    // replaced the list, are dropped, so only the current request updates the
                    // state.
                    if (!isAdded || requestGeneration != generation) return
                    val body = response.body()
                    val books = body?.let {
                        AppUtils.parseSubHomeBooks(SessionUtility.getInstance(requireContext()), it.subHome.data)
                    } ?: ArrayList()
                    total = body?.subHome?.total ?: 0
                    // skip grows by the page size, not by the number of rows returned.
                    skip += PAGE_SIZE
                    showPage(books)
                }

                override fun onFailure(call: Call<SubFilterResponse>, t: Throwable) {
                    if (!isAdded || requestGeneration != generation) return
                    // A failure ends paging for this list and still clears the progress
                    // indicators.
                    total = 0
                    showPage(ArrayList())
                }
            })
    }

    private fun showPage(books: ArrayList<com.galridex.reader.entities.BookEntity>) {
        isLoading = false
        progressBar.visibility = View.GONE
        adapter?.hideLoading()
        adapter?.setItems(books)
        // The empty text shows only when the adapter has no items once this page has been given to
        // it.
        emptyText.visibility = if ((adapter?.itemCount ?: 0) == 0) View.VISIBLE else View.GONE
    }

    companion object {
        private const val PAGE_SIZE = 10
    }
}
