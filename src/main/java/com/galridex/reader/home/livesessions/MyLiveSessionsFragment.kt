/*
 * Shows a live-session screen with a horizontal row of sessions happening now and a vertical,
 * paged list of the user's sessions that switches between upcoming and past with two chips. The
 * paging fields are shared by the scroll listener, both chips, swipe refresh and the loadSessions
 * callbacks. Each reset path zeroes those fields before calling loadSessions with isPullToRefresh
 * true, so the adapter is cleared before new items arrive. onStart registers a download-complete
 * receiver that passes download ids to the view model, and onStop unregisters it.
 */
package com.galridex.reader.home.livesessions

import app.feed.LiveSessionAdapter
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.store.BaseFragment
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.LiveSessionsListResponse
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.ApiClient
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.DisplayUtils
import app.databinding.LiveSessionsBinding
import com.galridex.reader.R.color as ColorRes
import com.galridex.reader.R.drawable as DrawableRes
import com.galridex.reader.R.string as StringRes
import app.livesession.DownloadViewModel

class MyLiveSessionsFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, so any use before the view is created throws.
     */
    lateinit var binding: LiveSessionsBinding

    /**
     * Created in onCreate, before setupViews passes it as the session adapter's actionListener and
     * before the receiver uses it.
     */
    private lateinit var myLiveSessionsViewModel: DownloadViewModel
    private var baseActivity: BaseActivity? = null
    /**
     * Recreated in every onStart, so onStop always unregisters the instance from the matching
     * onStart.
     */
    private lateinit var downloadCompleteReceiver: BroadcastReceiver
    var sessionListAdapter: LiveSessionAdapter? = null

    /**
     * True from a scroll-triggered request until its callback runs; while true, the scroll
     * listener will not start another page.
     */
    var isLoadingMore = false
    private var pageSize = 12
    /**
     * Sent as p and incremented only after a successful load, so a failed page is requested again
     * with the same index.
     */
    var currentPage = 0
    /**
     * Sum of total from every successful response since the last reset; only whether it is above
     * zero is checked.
     */
    var totalCount = 0
    private val TAG = "MyLiveSessionsFragment"

    /**
     * Chooses the filter and sort, and the scroll listener reuses it so later pages stay on the
     * selected tab.
     */
    private var isUpcoming = true
    /**
     * Copied from the last successful response and cleared before each new request.
     */
    var hasMore = false

    var happeningNowAdapter: LiveSessionAdapter? = null

    companion object

    /**
     * Requests page 0 with size 20, filtered by HappeningNow EQUALS true; an error only stops the
     * refresh spinner.
     */
    private fun loadHappeningNow(isPullToRefresh: Boolean) {
        val filters = Filters2()
        val statements = mutableListOf<HappeningNow>()
        statements.add(HappeningNow("EQUALS", true))
        filters.items = statements

        val request = LiveSessionApiModel(
            filters = filters,
            p = 0,
            s = 20
        )

        ApiClient.fetchLiveSessions(request, object : ApiClient.LiveSessionsCallback {
            override fun onSuccess(response: LiveSessionsListResponse) {
                binding.swipeRefresh.isRefreshing = false
                // On pull-to-refresh the old items are cleared first, so appending does not
                // duplicate them.
                if (isPullToRefresh) {
                    happeningNowAdapter?.clearItems()
                }
                // The reported total, not the size of data, decides whether the row or the empty
                // container is shown.
                if (response.total!! > 0) {
                    binding.happeningNowRecycler.visibility = View.VISIBLE
                    binding.emptyContainer.visibility = View.GONE
                    response.data?.let {
                        happeningNowAdapter?.appendItems(it)
                    }
                } else {
                    binding.happeningNowRecycler.visibility = View.GONE
                    binding.title3.text = getApplicationLevel().getLocalizedString(
                        StringRes.webinar_empty_state_label,
                        "webinar_empty_state_label"
                    )
                    binding.emptyContainer.visibility = View.VISIBLE
                }
            }

            override fun onError(error: ApiError) {
                binding.swipeRefresh.isRefreshing = false
            }
        })
    }

    private fun setupViews() {
        binding.title1.text = getApplicationLevel().getLocalizedString(StringRes.happening_soon, "happening_soon")
        binding.title2.text = getApplicationLevel().getLocalizedString(StringRes.upcoming, "upcoming")
        binding.title4.text = getApplicationLevel().getLocalizedString(StringRes.past, "past")
        binding.title5.text = getApplicationLevel().getLocalizedString(StringRes.webinars_will_show_up_here, "webinars_will_show_up_here")

        // Horizontal list for the happening-now row; nested scrolling is off because the outer
        // scroll view does the scrolling.
        val layoutManager1 = WrapContentLinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        happeningNowAdapter = LiveSessionAdapter(activity as BaseActivity, ArrayList(), enrolled = false, isCompact = false, showDetails = true)
        binding.happeningNowRecycler.apply {
            this.layoutManager = layoutManager1
            this.adapter = happeningNowAdapter
        }
        binding.happeningNowRecycler.isNestedScrollingEnabled = false
        loadHappeningNow(isPullToRefresh = false)

        val layoutManager = WrapContentLinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        // Enrolled list whose item actions go to the view model.
        sessionListAdapter = LiveSessionAdapter(activity as BaseActivity, ArrayList(), enrolled = true, isCompact = false, showDetails = true, actionListener = myLiveSessionsViewModel)
        binding.sessionsRecycler.apply {
            this.layoutManager = layoutManager
            this.adapter = sessionListAdapter
        }
        binding.sessionsRecycler.isNestedScrollingEnabled = false

        // Load the next page once the scroll view is near its bottom
        binding.scrollView.viewTreeObserver.addOnScrollChangedListener {
            // diff is the distance in pixels between the bottom of the last child and the bottom
            // of the visible area. For example, with a bottom of 2000, a height of 1500 and a
            // scrollY of 420, diff is 80, which is below 100, so the next page loads.
            val view = binding.scrollView.getChildAt(binding.scrollView.childCount - 1)
            val diff = view.bottom - (binding.scrollView.height + binding.scrollView.scrollY)

            if (diff < 100 && !isLoadingMore && hasMore) {
                // Both flags change before the request, so scroll events during the request cannot
                // start a duplicate load.
                hasMore = false
                isLoadingMore = true
                binding.loadMoreProgress.visibility = View.VISIBLE
                loadSessions(upcoming = isUpcoming)
            }
        }
        loadSessions(upcoming = isUpcoming)
    }

    private fun setupListeners() {

        binding.upcomingChip.setOnClickListener {
            // Acts only on a real tab switch; tapping the chip that is already selected does
            // nothing.
            if (!isUpcoming) {
                pageSize = 12
                currentPage = 0
                totalCount = 0
                isUpcoming = true
                hasMore = false
                loadSessions(isPullToRefresh = true, upcoming = true)
                it.setBackgroundResource(DrawableRes.bg_category_chip_selected)
                baseActivity?.let { binding.title2.setTextColor(it.getColor(ColorRes.white)) }
                binding.pastChip.setBackgroundResource(DrawableRes.bg_category_chip_unselected)
                baseActivity?.let { binding.title4.setTextColor(it.getColor(ColorRes.colorNeutral30)) }
            }
        }

        binding.pastChip.setOnClickListener {
            if (isUpcoming) {
                pageSize = 12
                currentPage = 0
                totalCount = 0
                isUpcoming = false
                hasMore = false
                loadSessions(isPullToRefresh = true, upcoming = false)
                it.setBackgroundResource(DrawableRes.bg_category_chip_selected)
                baseActivity?.let { binding.title4.setTextColor(it.getColor(ColorRes.white)) }
                binding.upcomingChip.setBackgroundResource(DrawableRes.bg_category_chip_unselected)
                baseActivity?.let { binding.title2.setTextColor(it.getColor(ColorRes.colorNeutral30)) }
            }
        }

        // Always returns to the upcoming tab, reloads both lists and restores the chip styling to
        // match.
        binding.swipeRefresh.setOnRefreshListener {
            loadHappeningNow(isPullToRefresh = true)
            pageSize = 12
            currentPage = 0
            isUpcoming = true
            hasMore = false
            totalCount = 0
            loadSessions(isPullToRefresh = true, upcoming = true)
            binding.upcomingChip.setBackgroundResource(DrawableRes.bg_category_chip_selected)
            baseActivity?.let { binding.title2.setTextColor(it.getColor(ColorRes.white)) }
            binding.pastChip.setBackgroundResource(DrawableRes.bg_category_chip_unselected)
            baseActivity?.let { binding.title4.setTextColor(it.getColor(ColorRes.colorNeutral30)) }
        }
    }

    /**
     * Filters pastSession EQUALS false for upcoming and true for past, sorting by startTime
     * ascending or descending. It uses the current currentPage and pageSize, so callers must reset
     * them first to start a new list.
     */
    fun loadSessions(isPullToRefresh: Boolean = false, upcoming: Boolean = true) {
        val filters = Filters()
        val statements = mutableListOf<PastSession>()

        statements.add(if (upcoming) PastSession("EQUALS", false) else PastSession("EQUALS", true))

        filters.pastSession = statements

        val sort = if (upcoming) Sort("startTime", "ascend") else Sort("startTime", "descend")

        val request = LiveSessionApiModel(
            filters = filters,
            p = currentPage,
            s = pageSize,
            sort = sort
        )

        // The skeleton is shown for every request, including load-more pages.
        binding.skeletonLayout.root.visibility = View.VISIBLE
        ApiClient.fetchLiveSessions(request, object : ApiClient.LiveSessionsCallback {
            override fun onSuccess(liveSessionsListResponse: LiveSessionsListResponse) {
                binding.swipeRefresh.isRefreshing = false
                if (isPullToRefresh) {
                    sessionListAdapter?.clearItems()
                }
                // Checked before the increment, so the load-more spinner is hidden only for pages
                // after the first.
                if (currentPage > 0) binding.loadMoreProgress.visibility = View.GONE
                isLoadingMore = false
                currentPage += 1
                totalCount += (liveSessionsListResponse.total ?: 0)
                hasMore = (liveSessionsListResponse.hasMore == true)

                // Because totalCount is cumulative, an empty later page keeps the list visible
                // once any earlier page had results.
                if (totalCount > 0) {
                    binding.sessionsRecycler.visibility = View.VISIBLE
                    binding.noSessionsLayout.visibility = View.GONE

                    liveSessionsListResponse.data?.let { list ->
                        sessionListAdapter?.appendItems(list)
                    }
                } else {
                    binding.sessionsRecycler.visibility = View.GONE
                    binding.noSessionsLayout.visibility = View.VISIBLE
                }
                binding.skeletonLayout.root.visibility = View.GONE
            }

            override fun onError(error: ApiError) {
                binding.swipeRefresh.isRefreshing = false
                binding.skeletonLayout.root.visibility = View.GONE
                binding.loadMoreProgress.visibility = View.GONE
                // Restores hasMore only for a failed load-more, so scrolling can retry; a failed
                // first load leaves hasMore false.
                if (isLoadingMore) hasMore = true
                isLoadingMore = false
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast assumes the host is a BaseActivity; the reference is used for colours when
        // chips change.
        baseActivity = activity as BaseActivity
        myLiveSessionsViewModel = ViewModelProvider(this)[DownloadViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LiveSessionsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        downloadCompleteReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Reads the DownloadManager download id extra, which is -1 when absent; the value
                // is passed on unchanged.
                val downloadId = intent.getLongExtra("extra_download_id", -1L)
                myLiveSessionsViewModel.checkDownloadStatus(context, downloadId)
            }
        }
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // Listens for DownloadManager completion broadcasts only while the fragment is started.
        AppUtils.registerReceiverCompat(context, downloadCompleteReceiver, filter, true)
    }

    override fun onStop() {
        super.onStop()
        context?.unregisterReceiver(downloadCompleteReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Skeleton sizes are set before setupViews, because setupViews starts loadSessions, which
        // shows the skeleton.
        setupSkeletonHeights()
        setupViews()
        setupListeners()
    }

    /**
     * Sets each of the four skeleton placeholders to the screen height minus an 80dp bottom bar.
     * For example, if 80dp converts to 240px on a 2400px screen, each placeholder becomes 2160px
     * after rounding.
     */
    fun setupSkeletonHeights() {
        val screenHeight = DisplayUtils.getScreenHeight(requireActivity())

        val bottomNavHeightDp = 80
        val bottomNavHeightPx = DisplayUtils.dpToPx(requireActivity(), bottomNavHeightDp.toFloat())
        val usableHeight = DisplayUtils.roundPx(screenHeight - bottomNavHeightPx)

        binding.skeletonLayout.firstCard.placeholderView.layoutParams.height = usableHeight
        binding.skeletonLayout.secondCard.placeholderView.layoutParams.height = usableHeight
        binding.skeletonLayout.thirdCard.placeholderView.layoutParams.height = usableHeight
        binding.skeletonLayout.fourthCard.placeholderView.layoutParams.height = usableHeight
    }
}
