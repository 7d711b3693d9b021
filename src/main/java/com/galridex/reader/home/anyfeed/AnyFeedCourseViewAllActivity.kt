/*
 * Runs in one of two modes, chosen from the intent in onCreate. With a category extra, it hides
 * the list, shows that category's courses in a StoreCoursesFragment inside list_container, and
 * fills the chip rows. The public accessors and selection methods then track the chosen chips and
 * swap the fragment. With a section extra, it pages through the section using the skip and total
 * counters, filling either the course adapter or the package adapter as the user scrolls to the
 * end.
 */
package com.galridex.reader.home.anyfeed

import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CategoryListItemBinding
import app.feed.AnyFeedPackageAdapter
import app.feed.AnyFeedSubCategoryAdapter
import app.feed.CategoryListingAdapter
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
import com.galridex.reader.utility.DialogSizer
import com.galridex.reader.utility.SessionUtility

/**
 * Everything in one store section, or in one category. Extras: a StoreHomeEntity under
 * BundleKeys.storeHomeEntityKey (the section, loaded a page at a time as the feed does, packages
 * when BundleKeys.packageViewAllKey is true), or a StoreCategoryEntity under
 * BundleKeys.storeCategoryEntityKey (the category's courses, with chips: "all" and its
 * sub-categories, and a second row with the sub-categories of the chosen one).
 */
class AnyFeedCourseViewAllActivity : BaseActivity() {

    private lateinit var progressBar: ProgressBar
    private lateinit var emptyText: TextView
    private lateinit var listView: RecyclerView

    private var storeHomeEntity: StoreHomeEntity? = null
    private var isPackageViewAll = false
    private var courseAdapter: CourseCardAdapter? = null
    private var packageAdapter: AnyFeedPackageAdapter? = null
    /**
     * Offset of the next page; it grows by PAGE_SIZE after each successful page.
     */
    private var skip = 0
    /**
     * Stays -1 until the first response arrives. Scroll loading runs only while skip < total, so
     * it cannot start before the first page returns, and an error sets total to 0 to stop it.
     */
    private var total = -1
    /**
     * Prevents a second request while one is in flight; loadPage sets it and finishLoading clears
     * it.
     */
    private var isLoading = false

    /**
     * The category from the intent; the "all" chip falls back to it.
     */
    private var openedCategory: StoreCategoryEntity? = null
    private var selectedCategoryPosition = 0
    /**
     * Binding of the chosen top chip, kept so resetChip can restyle it when another chip is
     * chosen.
     */
    private var selectedCategoryChip: CategoryListItemBinding? = null
    private var selectedSubCategoryPosition = 0
    private var selectedSubCategoryChip: CategoryListItemBinding? = null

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
            openedCategory = category
            // On a re-created activity the fragment manager restores the existing fragment, so a
            // new one is added only on the first creation.
            if (savedInstanceState == null) showCategoryCourses(category)
            ApiClient.fetchCategory(object : ApiClient.Callback<List<StoreCategoryEntity>> {
                override fun onSuccess(result: List<StoreCategoryEntity>) {
                    if (isFinishing || result.isEmpty()) return
                    // A synthetic first chip titled "all" is placed ahead of the fetched
                    // categories; an empty result leaves the chip row untouched.
                    val all = StoreCategoryEntity().apply { title = getString(R.string.all) }
                    showChips(R.id.category_chips, CategoryListingAdapter(this@AnyFeedCourseViewAllActivity, ArrayList<Any>(listOf(all) + result)))
                }

                // A failed chip fetch leaves the chip row as it is, and the courses fragment still
                // shows.
                override fun onError(error: ApiError) {}
            }, category)
            return
        }

        @Suppress("DEPRECATION")
        storeHomeEntity = intent.extras?.get(BundleKeys.storeHomeEntityKey) as? StoreHomeEntity
        isPackageViewAll = intent.getBooleanExtra(BundleKeys.packageViewAllKey, false)
        titleText.text = storeHomeEntity?.title

        val layoutManager = WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        listView.layoutManager = layoutManager
        if (isPackageViewAll) {
            // Only one of the two adapters is created, so the later ?. calls reach only the active
            // one.
            packageAdapter = AnyFeedPackageAdapter(this, ArrayList(), true)
            listView.adapter = packageAdapter
        } else {
            courseAdapter = CourseCardAdapter(this, ArrayList(), true)
            listView.adapter = courseAdapter
        }
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val count = listView.adapter?.itemCount ?: 0
                // Loads the next page when the last item is fully visible and more items remain.
                // For example, with a total of 25, pages load at skip 0, 10 and 20; skip then
                // reaches 30 and further scrolling loads nothing.
                if (!isLoading && skip < total && layoutManager.findLastCompletelyVisibleItemPosition() >= count - 1) {
                    loadPage()
                }
            }
        })
        progressBar.visibility = View.VISIBLE
        // The first page is shown with the full-screen progress bar.
        loadPage()
    }

    private fun loadPage() {
        isLoading = true
        // The list's own loading row is used only for later pages of courses; package mode shows
        // none.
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
                // skip advances by a full page even when fewer items came back; paging ends once
                // skip reaches total.
                skip += PAGE_SIZE
                // A missing total counts as 0, which stops further pages.
                total = subFilterResponse.subHome?.total ?: 0
                courseAdapter?.hideLoading()
                courseAdapter?.setItems(books)
                // As in the feed, only bundles of more than one course count as packages.
                packageAdapter?.addItems(ArrayList(books.filter { it.coursesPackage.size > 1 }))
                finishLoading()
            }

            override fun onError(error: ApiError) {
                if (isFinishing) return
                // Setting total to 0 stops the scroll listener from requesting more, and items
                // already shown stay in place.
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
        // The empty text shows only when the active adapter holds no items, so a failed later page
        // keeps earlier results visible.
        emptyText.visibility = if (count == 0) View.VISIBLE else View.GONE
    }

    private fun showCategoryCourses(category: StoreCategoryEntity) {
        val fragment = StoreCoursesFragment()
        fragment.arguments = Bundle().apply {
            putString("ITEM_TYPE", "courses")
            putString("CATEGORY", category.title)
        }
        // replace removes whichever courses fragment was there before, so each choice shows only
        // its own courses.
        supportFragmentManager.beginTransaction().replace(R.id.list_container, fragment).commit()
    }

    private fun showChips(rowId: Int, adapter: RecyclerView.Adapter<*>?) {
        val row = ActivityCompat.requireViewById<RecyclerView>(this, rowId)
        row.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        row.adapter = adapter
        // A null adapter hides the row, as happens when "all" is chosen or a category has no
        // sub-categories.
        row.visibility = if (adapter == null) View.GONE else View.VISIBLE
    }

    private fun resetChip(chip: CategoryListItemBinding?) {
        // Restores the unselected look of a chip. A null chip, meaning nothing was chosen yet, is
        // skipped.
        chip?.layoutChip?.setBackgroundResource(R.drawable.bg_category_chip_unselected)
        chip?.txtTitle?.setTextColor(ContextCompat.getColor(this, R.color.colorNeutral30))
    }

    /**
     * Public so that other classes can read and change the chip selection state held here.
     */
    fun getSelectedCategoryPosition() = selectedCategoryPosition
    fun getSelectedCategoryChip() = selectedCategoryChip
    fun setSelectedCategoryChip(chip: CategoryListItemBinding?) { selectedCategoryChip = chip }
    fun resetCategoryChip() = resetChip(selectedCategoryChip)
    fun getSelectedSubCategoryPosition() = selectedSubCategoryPosition
    fun getSelectedSubCategoryChip() = selectedSubCategoryChip
    fun setSelectedSubCategoryChip(chip: CategoryListItemBinding?) { selectedSubCategoryChip = chip }
    fun resetSubCategoryChip() = resetChip(selectedSubCategoryChip)

    /**
     * A top chip was chosen: null is "all" (the opened category). Its courses are shown, and its
     * sub-categories (led by the category itself) as the second row of chips.
     */
    fun onCategorySelected(category: StoreCategoryEntity?, position: Int, subCategories: List<StoreCategoryEntity> = emptyList()) {
        // Closes any progress dialog shown through DialogSizer before switching.
        DialogSizer.dismissProgress()
        selectedCategoryPosition = position
        selectedSubCategoryPosition = 0
        selectedSubCategoryChip = null
        // When "all" (null) is chosen, the opened category is shown. If that is also null, nothing
        // more happens, although the positions above have already been reset.
        val shown = category ?: openedCategory ?: return
        // The second row is led by the chosen category itself, so its first chip shows the
        // category's own courses. For example, sub-categories A and B give [category, A, B].
        showChips(R.id.sub_category_chips, if (category == null || subCategories.isEmpty()) null
            else AnyFeedSubCategoryAdapter(this, ArrayList<Any>(listOf(category) + subCategories)))
        showCategoryCourses(shown)
    }

    fun onSubCategorySelected(category: StoreCategoryEntity, position: Int) {
        DialogSizer.dismissProgress()
        // The top chip's position is kept; only the sub-chip position changes.
        selectedSubCategoryPosition = position
        showCategoryCourses(category)
    }

    companion object {
        /**
         * Page size of both the course and package requests, and the step by which skip grows.
         */
        private const val PAGE_SIZE = 10
    }
}
