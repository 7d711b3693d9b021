/*
 * Lists live sessions page by page inside a scroll view, and two chips plus pull-to-refresh switch
 * between upcoming and past sessions. fetchLiveSessions builds a filter and sort for the chosen
 * mode and asks ApiClient for the page held in page. On success it appends the items, advances
 * page and sets hasMore, which the scroll listener reads to decide when to load the next page. The
 * chips and the refresh reset page, total and hasMore, then fetch with clearExisting set; this
 * bumps requestToken so that late responses from the previous series are dropped. loadingMore and
 * hasMore stop the scroll listener from firing again until the pending page answers.
 */
package com.galridex.reader.home.livesessions

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.ActivityViewAllLiveSessionsBinding
import app.feed.LiveSessionAdapter
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.LiveSessionsListResponse
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.ApiClient
import com.galridex.reader.utility.DisplayUtils

class ViewAllLiveSessionsActivity : BaseActivity() {

    /**
     * Page size, sent as s; every reset sets it back to 12.
     */
    private var size: Int = 12
    var page: Int = 0
    var total: Int = 0
    var adapter: LiveSessionAdapter? = null

    /**
     * Set only from the latest response, and the scroll listener loads more only while it is true.
     */
    var hasMore: Boolean = false
    var loadingMore: Boolean = false
    private val tag: String = "ViewAllLiveSessionsActivity"
    private var upcoming: Boolean = true
    /**
     * Counts request series; each fetch captures the current value, and its callbacks act only if
     * that value is still current.
     */
    private var requestToken: Int = 0

    lateinit var binding: ActivityViewAllLiveSessionsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityViewAllLiveSessionsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setCardHeights()
        setupRecyclerView()
        setListeners()
    }

    private fun setupRecyclerView() {
        val gridLayoutManager: WrapContentLinearLayoutManager =
            WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = LiveSessionAdapter(this, ArrayList(), true, true)
        binding.liveSessionsRecyclerView.setLayoutManager(gridLayoutManager)
        binding.liveSessionsRecyclerView.setAdapter(adapter)
        binding.liveSessionsRecyclerView.setNestedScrollingEnabled(false)

        binding.scrollView.getViewTreeObserver()
            .addOnScrollChangedListener(ViewTreeObserver.OnScrollChangedListener {
                // check if bottom reached
                val diff =
                    ((binding.scrollView.getChildAt(binding.scrollView.childCount - 1) as View).bottom -
                            (binding.scrollView.height + binding.scrollView.scrollY))
                // diff is the distance in pixels from the visible bottom to the bottom of the last
                // child: child bottom 2400, height 1800 and scrollY 520 give 80, which triggers a
                // load. hasMore is cleared first so that further scroll events cannot start a
                // second request while this one is pending.
                if (diff < 100 && !loadingMore && hasMore) {
                    hasMore = false
                    loadingMore = true
                    binding.loadMoreProgress.visibility = View.VISIBLE
                    fetchLiveSessions(false, upcoming)
                }
            })
        // Loads the first upcoming page once the adapter is attached.
        fetchLiveSessions(false, upcoming)
    }

    private fun setListeners() {

        binding.backButton.setOnClickListener {
            onBackPressed()
        }

        binding.upcomingChip.setOnClickListener {
            // Only a change of mode starts a new fetch, so tapping the chip that is already
            // selected does nothing.
            if (!upcoming) {
                size = 12
                page = 0
                upcoming = true
                hasMore = false
                total = 0
                fetchLiveSessions(true, true)
                binding.upcomingChip.setBackgroundResource(com.galridex.reader.R.drawable.bg_category_chip_selected)
                binding.upcomingChipText.setTextColor(getColor(com.galridex.reader.R.color.white))
                binding.pastChip.setBackgroundResource(com.galridex.reader.R.drawable.bg_category_chip_unselected)
                binding.pastChipText.setTextColor(
                    getColor(com.galridex.reader.R.color.colorNeutral30)
                )

            }
        }

        binding.pastChip.setOnClickListener {
            if (upcoming) {
                size = 12
                page = 0
                upcoming = false
                hasMore = false
                total = 0
                fetchLiveSessions(true, false)
                binding.pastChip.setBackgroundResource(com.galridex.reader.R.drawable.bg_category_chip_selected)
                binding.pastChipText.setTextColor(getColor(com.galridex.reader.R.color.white))
                binding.upcomingChip.setBackgroundResource(com.galridex.reader.R.drawable.bg_category_chip_unselected)
                binding.upcomingChipText.setTextColor(getColor(com.galridex.reader.R.color.colorNeutral30))
            }
        }

        binding.swipeRefreshLayout.setOnRefreshListener {
            size = 12
            page = 0
            // Refresh always returns to upcoming, whichever chip was selected.
            upcoming = true
            hasMore = false
            total = 0
            fetchLiveSessions(true, true)
            binding.upcomingChip
                .setBackgroundResource(com.galridex.reader.R.drawable.bg_category_chip_selected)
            binding.upcomingChipText.setTextColor(getColor(com.galridex.reader.R.color.white))
            binding.pastChip
                .setBackgroundResource(com.galridex.reader.R.drawable.bg_category_chip_unselected)
            binding.pastChipText.setTextColor(getColor(com.galridex.reader.R.color.colorNeutral30))
        }
    }

    fun fetchLiveSessions(clearExisting: Boolean = false, upcoming: Boolean = true) {

        val filters: Filters = Filters()
        val list: ArrayList<PastSession> = ArrayList()
        val sort: Sort
        if (upcoming) {
            // Upcoming asks for sessions whose pastSession equals false, soonest first; past asks
            // for true, newest first.
            list.add(PastSession("EQUALS", false))
            sort = Sort("startTime", "ascend")
        } else {
            list.add(PastSession("EQUALS", true))
            sort = Sort("startTime", "descend")
        }

        filters.pastSession = list
        // A cleared list starts a new request series; responses from earlier series are ignored.
        if (clearExisting) {
            // Tapping Past while upcoming page 2 is loading moves the token from 3 to 4, so the
            // page-2 reply carrying 3 is discarded. loadingMore is cleared because that discarded
            // reply will never reset it.
            requestToken++
            loadingMore = false
            binding.loadMoreProgress.visibility = View.GONE
        }
        val token = requestToken
        val apiModel: LiveSessionApiModel = LiveSessionApiModel(filters, page, s = size, sort = sort)
        // The skeleton covers only the first page, and later pages show loadMoreProgress instead.
        if (page == 0) {
            binding.loadingSkeleton.getRoot().setVisibility(View.VISIBLE)
        }
        ApiClient.fetchLiveSessions(getSessionUtility(), apiModel, object : ApiClient.LiveSessionsCallback {
            override fun onSuccess(data: LiveSessionsListResponse) {
                if (token != requestToken) return
                binding.swipeRefreshLayout.setRefreshing(false)
                if (clearExisting)
                    // Old items are cleared only when the new first page arrives, so the previous
                    // list stays visible until then.
                    adapter?.clearItems()
                if (page > 0)
                    binding.loadMoreProgress.visibility = View.GONE
                loadingMore = false
                // Advancing page here means the next fetch asks for the following page, while a
                // failed request leaves page unchanged so the same page is asked for again.
                page++
                total = total + (data.total ?: 0)
                // A null hasMore counts as false.
                hasMore = if (data.hasMore == true) true else false
                // total adds up each response's total, so a series shows the empty state only
                // while every response so far has reported zero or none.
                if (total > 0) {
                    binding.liveSessionsRecyclerView.visibility = View.VISIBLE
                    binding.emptyStateLayout.visibility = View.GONE
                    data.data?.let { adapter?.appendItems(it) }
                }
                else {
                    binding.liveSessionsRecyclerView.visibility = View.GONE
                    binding.emptyStateLayout.visibility = View.VISIBLE
                }
                binding.loadingSkeleton.root.visibility = View.GONE
            }

            override fun onError(error: ApiError) {
                if (token != requestToken) return
                // A failed load-more restores hasMore so the next scroll near the bottom tries
                // again, while a failed first page leaves hasMore false.
                if (loadingMore) {
                    loadingMore = false
                    hasMore = true
                }
                binding.swipeRefreshLayout.setRefreshing(false)
                binding.loadingSkeleton.root.visibility= View.GONE
                binding.loadMoreProgress.visibility= View.GONE
            }
        })
    }

    fun setCardHeights() {
        val screenHeight = DisplayUtils.getScreenHeight(this)
        // Runs in onCreate before the first layout, so the new heights take effect when the
        // skeleton cards are first measured; 40 dp is taken off the screen height before the card
        // height is computed.
        val cardHeight: Int = DisplayUtils.calculateCardHeight(screenHeight - DisplayUtils.dpToPx(this, 40f))

        binding.loadingSkeleton.firstCard.placeholderView.getLayoutParams().height = cardHeight
        binding.loadingSkeleton.secondCard.placeholderView.getLayoutParams().height = cardHeight
        binding.loadingSkeleton.thirdCard.placeholderView.getLayoutParams().height = cardHeight
        binding.loadingSkeleton.fourthCard.placeholderView.getLayoutParams().height = cardHeight
    }
}
