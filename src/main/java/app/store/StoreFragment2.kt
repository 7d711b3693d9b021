/*
 * Builds the store home screen: a header with menu, search and notification controls, a membership
 * renewal banner, a course search box with live suggestions, and a scrolling feed of typed rows.
 * When the view is created, a network check chooses between the feed path and a no-internet
 * layout. On the feed path, buildHomeFeed creates the adapter with local rows, then loadHomeFeed
 * fetches server data and hands the result to buildStoreSections, which submits course and package
 * sections through that same adapter. The session object fetched in onViewCreated supplies login
 * state, membership data and user names, so the methods that read it must run after that step.
 */
package app.store

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galridex.reader.R
import app.databinding.FragmentStoreBinding
import app.databinding.StoreCarouselBinding
import app.feed.AnyFeedAdapter2
import app.feed.AnyFeedViewType
import app.feed.StoreSection
import network.RetrofitClient
import com.galridex.reader.activity.NotificationActivity
import com.galridex.reader.activity.SearchActivity
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.fragments.SearchResultsFragment
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.models.AnyFeedMain
import com.galridex.reader.models.HomeFeedResponse
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.ApiClient
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.DisplayUtils
import com.galridex.reader.utility.SessionUtility
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat

/**
 * Store home screen.
 */
class StoreFragment2 : BaseFragment() {

    companion object {
        /**
         * Takes no arguments, so the fragment starts with no Bundle and reads everything from the
         * session and the network once its view exists.
         */
        fun newInstance(): StoreFragment2 = StoreFragment2()
    }

    /**
     * Assigned in onCreateView; touching it before then throws
     * UninitializedPropertyAccessException, so every binding access below assumes the view has
     * been created.
     */
    lateinit var binding: FragmentStoreBinding
    /**
     * Set by a cast in onViewCreated and read for the drawer and the sign-up check; while it is
     * null, the safe calls skip both.
     */
    private var homeActivity: HomeActivity? = null
    /**
     * Target of updateWelcomeText; while it is null, the greeting is still built but nothing is
     * displayed.
     */
    var welcomeView: TextView? = null
    private var session: SessionUtility? = null
    private var searchAdapter: ArrayAdapter<String>? = null
    private var layoutManager: WrapContentLinearLayoutManager? = null
    /**
     * Login state captured when buildHomeFeed runs; it decides whether the continue-watching row
     * is added.
     */
    private var loggedIn: Boolean = false
    private val TAG = "StoreFragment"
    /**
     * Read here only by showRootView; while it is null, the empty state cannot be shown.
     */
    var sidebarBinding: StoreCarouselBinding? = null

    /**
     * Other classes can read the adapter, but only this class assigns it. It stays null on the
     * offline path because buildHomeFeed never runs there.
     */
    var feedAdapter: AnyFeedAdapter2? = null
        private set

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Passing false keeps the inflater from attaching the root to the container; the container
        // is still used for layout params, and the fragment manager adds the view itself.
        binding = FragmentStoreBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Precondition: the host must be a HomeActivity, because the unchecked cast throws
        // ClassCastException in any other host.
        homeActivity = activity as HomeActivity
        session = SessionUtility.getInstance(requireActivity())

        // Header listeners and the search box are set up before the network check, so they work
        // offline as well.
        bindClickListeners()
        setupSearchView()

        if (AppUtils.isNetworkAvailable(context)) {
            binding.feedRecyclerView.visibility = View.VISIBLE
            binding.noInternetLayout.root.visibility = View.GONE
            // Order matters: buildHomeFeed creates feedAdapter, and the callbacks in loadHomeFeed
            // submit lists through it, so the fetch has to start after the adapter exists.
            updateMembershipBanner()
            buildHomeFeed()
            loadHomeFeed()
        } else {
            binding.feedRecyclerView.visibility = View.GONE
            binding.noInternetLayout.root.visibility = View.VISIBLE
            // Offline, only the no-internet layout's greeting is filled in; no adapter is created
            // and no fetch starts.
            updateWelcomeBanner()
        }
    }

    /* ======================================================================= */
    /* View bindings                                                            */
    /* ======================================================================= */

    private fun bindClickListeners() {

        binding.menuButton.setOnClickListener {
            // Safe calls mean a tap does nothing if homeActivity or its binding is missing.
            homeActivity?.binding?.drawerLayout
                ?.openDrawer(Gravity.LEFT)
        }

        binding.searchButton.setOnClickListener {
            startActivity(Intent(requireActivity(), SearchActivity::class.java))
        }

        binding.clearSearchButton.setOnClickListener {

            // Setting empty text fires the TextWatcher from setupSearchView, so clearing also runs
            // searchCourses with an empty query.
            binding.actvSearch.setText("")

            // Brings back the header icons and hides the search bar, undoing the search-mode
            // layout.
            binding.notificationButton.visibility = View.VISIBLE
            binding.searchButton.visibility = View.VISIBLE
            binding.menuButton.visibility = View.VISIBLE
            binding.searchBar.visibility = View.GONE

            focusSearchField()

        }

        binding.notificationButton.setOnClickListener {
            // The notification screen opens only when this call returns false. The "STORE" tag and
            // the localized alert text are passed along for the prompt.
            if (!DisplayUtils.showLoginPromptIfRequired(
                    requireActivity(),
                    "STORE",
                    getApplicationLevel().getLocalizedString(
                        R.string.login_notification_alert,
                        "login_notification_alert"
                    )
                )
            ) {
                startActivity(
                    Intent(requireActivity(), NotificationActivity::class.java)
                )
            }
        }
    }

    /* ======================================================================= */
    /* Welcome text                                                             */
    /* ======================================================================= */

    fun updateWelcomeText() {
            // Greeting is the localized welcome line, a newline, then the formatted user name;
            // with a null session or name, the let returns null.
            var username =
                getApplicationLevel().getLocalizedString(R.string.welcome_back_message, "welcome_back_message") + "\n" +
                    session?.getUserName()?.let {
                        DisplayUtils.formatDisplayName(
                            it
                        )
                    }
            // After sign-up, the greeting is replaced with the welcome-again text followed by the
            // raw, unformatted user name.
            if (homeActivity != null && homeActivity!!.isSignUp) {
                username = "${
                    getApplicationLevel().getLocalizedString(
                        R.string.welcome_again,
                        "welcome_again"
                    )
                } ${session?.getUserName()}"
            }
            welcomeView?.text = username
    }

    /* ======================================================================= */
    /* Membership banner                                                        */
    /* ======================================================================= */

    private fun updateMembershipBanner() {
        // Returns early when the fragment is detached, because the branches below read the session
        // through the activity-backed helpers.
        if (activity == null) return

        val hasActiveSubscription = session?.hasPaidAccess() ?: false
        // With a null session the receiver is null, and Kotlin's nullable equals then returns
        // false, so the user counts as not a student.
        val isStudent =
            session?.getUserInfoByStringKey("role").equals("student")
        val membershipStatus: String? =
            session?.getUserInfoByStringKey("membershipSubscriptionStatus")
        // True only for a non-empty status other than the two listed values: "expired" gives true,
        // while null, "" or "active" give false.
        val isStatusNotActive =
            !membershipStatus.isNullOrEmpty() &&
                    membershipStatus != "active" &&
                    membershipStatus != "new_subscription_paused"

        // The first matching branch wins. A paid non-student with membership enabled, an inactive
        // status, or membership disabled each hides the banner. If no branch matches, visibility
        // stays as it was.
        when {
            (hasActiveSubscription && getSessionUtility().isMembershipEnabled()) &&
                    !isStudent -> {
                binding.membershipBanner.visibility = View.GONE
            }

            isStatusNotActive -> {
                binding.membershipBanner.visibility = View.GONE
            }

            !getSessionUtility().isMembershipEnabled() -> {
                binding.membershipBanner.visibility = View.GONE
            }

            session?.hasMembership() == true && session?.getSubscriptionId() != null -> {

                // Precondition: the stored membership JSON must parse, and the membership object
                // must contain nextBillingDate, because org.json throws JSONException otherwise.
                val membershipJson = JSONObject(getSessionUtility().getMembershipJson())

                if (membershipJson.has("membership")) {
                    val membership = membershipJson.getJSONObject("membership")

                    // A missing planType becomes an empty string, and that value is passed to the
                    // bottom sheet on renew.
                    val planType = if (membership.has("planType")) membership.getString("planType") else ""
                    val dateString = membership.getString("nextBillingDate")

                    // Billing dates are parsed as year-month-day with no time part, in the
                    // device's default locale and time zone.
                    val format = SimpleDateFormat("yyyy-MM-dd")

                    val diffMinutes =
                        AppUtils.minutesUntil(dateString, format)

                    // Worked example: 10080 minutes divided by 1440 minutes per day gives 7, which
                    // falls in the expiring-within-a-week window; 20000 minutes gives about 13.9,
                    // which hides the banner.
                    val days = diffMinutes / (60 * 24) // 24 hours

                    val message: String
                    val backgroundColor: String

                    var shouldChangeColor = false

                    // Three windows: negative minutes mean expired, under 1440 minutes means it
                    // expires today, and seven days or fewer means it expires soon. Only the
                    // expired case sets shouldChangeColor.
                    if (diffMinutes < 0) {

                        message =
                            getApplicationLevel().getLocalizedString(
                                R.string.membership_expired_message,
                                "membership_expired_message"
                            )
                        backgroundColor = "#FA4D56"
                        shouldChangeColor = true

                    } else if (diffMinutes < (24 * 60)) {

                        message =
                            getApplicationLevel().getLocalizedString(
                                R.string.membership_expiring_today,
                                "membership_expiring_today"
                            )
                        backgroundColor = "#F1C21B"

                    } else if (days <= 7) {

                        // The day count fills the placeholder in the localized "expiring" string.
                        message =
                            getApplicationLevel().getLocalizedFormattedString(
                                R.string.membership_expiring,
                                "membership_expiring",
                                days
                            )

                        backgroundColor = "#F1C21B"

                    } else {

                        // More than seven days away: the banner is hidden and the method returns
                        // before any text or listener is set.
                        binding.membershipBanner.visibility = View.GONE
                        return
                    }

                    binding.membershipMessage.text = message
                    binding.btnRenew.text =
                        getApplicationLevel().getLocalizedString(R.string.renew, "renew")
                    // Only the expired state sets the message text to white; the other states
                    // leave the text colour unchanged.
                    if (shouldChangeColor) {
                        binding.membershipMessage.setTextColor(Color.parseColor("#ffffff"));
                    }
                    binding.membershipBanner.setBackgroundColor(
                        Color.parseColor(backgroundColor)
                    )

                    binding.membershipBanner.visibility = View.VISIBLE

                    // A new listener replaces the old one each time the banner is refreshed, so a
                    // tap always uses the latest planType.
                    binding.btnRenew.setOnClickListener {

                        val bottomSheet =
                            MembershipBottomSheet.newInstance("home_screen",planType)

                        bottomSheet.show(
                            requireActivity().supportFragmentManager,
                            bottomSheet.tag
                        )

                        AnalyticsTracker.trackScreen("home_screen")

                    }

                }
            }
        }
    }

    /* ======================================================================= */
    /* Notification badge                                                       */
    /* ======================================================================= */

    private fun updateCountBadge() {
        // Read on every onResume, so the badge reflects whatever count the session holds when the
        // screen returns.
        val badgeCount = getSessionUtility().getNotificationCount()

        binding.notificationCountText.visibility = View.GONE

        // Example: a count of 3 shows "3"; a count of 0 or less keeps the badge hidden.
        if (badgeCount > 0) {
            binding.notificationCountText.visibility = View.VISIBLE
            binding.notificationCountText.text = String.format("%d", badgeCount)
        } else {
            binding.notificationCountText.visibility = View.GONE
        }
    }

    /**
     * Runs on first display and on each return, re-focusing search, refreshing the greeting and
     * refreshing the badge.
     */
    override fun onResume() {
        super.onResume()
        // set cursor
        focusSearchField()
        updateWelcomeText()
        updateCountBadge()
    }

    /* ======================================================================= */
    /* Home feed                                                                */
    /* ======================================================================= */

    private fun buildHomeFeed() {
        if (activity == null) return

        // Fixed order of local rows: carousel, continue watching when logged in, live sessions
        // when the org's UIConfig leftSidebar flag is true, then membership.
        val feed = mutableListOf<AnyFeedMain>()

        feed.add(
            AnyFeedMain(
                viewType = AnyFeedViewType.STORE_CAROUSEL.key()
            )
        )

        loggedIn = session?.isLoggedIn() ?: false
        if (loggedIn) {
            feed.add(
                AnyFeedMain(
                    viewType = AnyFeedViewType.CONTINUE_WATCHING.key()
                )
            )
        }
        // A missing UIConfig leftSidebar value defaults to false, so the live-sessions row is left
        // out.
        if (getSessionUtility().getOrgSecondLevelBoolean("UIConfig", "leftSidebar", false)) {
            feed.add(
                AnyFeedMain(
                    viewType = AnyFeedViewType.LIVE_SESSIONS.key(),
                    storeEntity = ApiClient.storeHomeEntity(
                        title = getApplicationLevel().getLocalizedString(
                            R.string.live_sessions,
                            "live_sessions"
                        ),
                        titleIcon = R.drawable.ic_live_sessions,
                        storeSection = StoreSection.LIVE_SESSIONS,
                        marginTop = 40
                    )
                )
            )
        }
        // Uses the same paid-access and membership-enabled test as the first banner branch, but
        // without the student check.
        val isMembershipAvailable =
            ((session?.hasPaidAccess() ?: false) &&
                    getSessionUtility().isMembershipEnabled())

        if (isMembershipAvailable) {
            feed.add(
                AnyFeedMain(
                    viewType = AnyFeedViewType.MEMBERSHIP.key()
                )
            )
        }

        // The layout manager is kept in a field and handed to the RecyclerView inside apply, using
        // the qualified this to refer to the fragment's field.
        layoutManager = WrapContentLinearLayoutManager(activity)
        feedAdapter = AnyFeedAdapter2(requireActivity() as BaseActivity, this)

        binding.feedRecyclerView.apply {
            layoutManager = this@StoreFragment2.layoutManager
            // Turning off the item animator removes change animations when the adapter's lists are
            // swapped.
            itemAnimator = null
            adapter = feedAdapter
        }

        // The non-null assertion holds because the adapter was assigned two lines above.
        feedAdapter!!.submitList(feed)
    }

    private fun loadHomeFeed() {
        // Results arrive through a callback. Every branch in onSuccess reads or sets views through
        // the fragment, so it assumes the fragment still has its view.
        ApiClient.fetchHomeFeed(
            callback = object : ApiClient.HomeFeedCallback {

                override fun onSuccess(response: HomeFeedResponse) {

                    val selectedFilters =
                        response.storeFilters

                    // The CDN domain is stored application-wide before any rows are built, and
                    // each row also carries it in cloudFrontDomain.
                    getApplicationLevel().setCloudFrontDomain(
                        response.cloudFrontDomain
                    )

                    val courseSections = mutableListOf<AnyFeedMain>()

                    // Each store filter becomes a curated course row: margin 40, sort fields
                    // cleared, the courses icon, and the CUSTOM_CURATED section.
                    if (!selectedFilters.isNullOrEmpty()) {

                        for (cat in selectedFilters) {

                            val entity = AppUtils.toStoreHomeEntity(cat)

                            entity.marginTop = 40
                            entity.sortBy = null
                            entity.sortDir = null
                            entity.titleIcon = R.drawable.ic_courses_label
                            entity.storeSection = StoreSection.CUSTOM_CURATED

                            courseSections.add(
                                AnyFeedMain(
                                    viewType = AnyFeedViewType.COURSE.key(),
                                    cloudFrontDomain = response.cloudFrontDomain,
                                    storeEntity = entity
                                )
                            )
                        }
                    }

                    // A null or zero course count skips every section and only shows the empty
                    // state through showRootView.
                    val courseCount = response.courseCount
                    if (courseCount != null && courseCount >= 1) {
                        // Example: courseCount 5 gives true, so the categories row, the curated
                        // rows and the full section set are submitted; courseCount 3 gives false,
                        // and only the single small-catalogue section is built.
                        val enableCategories =
                            (response.courseCount ?: 0) > 4
                        if (!response.categories.isNullOrEmpty() && enableCategories) {
                            val categoriesList =
                                mutableListOf<AnyFeedMain>()

                            categoriesList.add(
                                AnyFeedMain(

                                    viewType = AnyFeedViewType.CATEGORY.key(),

                                    categoriesList =
                                        ArrayList(response.categories),

                                    cloudFrontDomain =
                                        response.cloudFrontDomain

                                )
                            )

                            // Submitted only when categories are non-empty and the count is above
                            // 4; the list wraps them in a single CATEGORY row.
                            feedAdapter?.submitList(categoriesList)


                        }

                        if (courseSections.isNotEmpty() &&
                            enableCategories
                        ) {
                            feedAdapter?.submitList(courseSections)
                        }

                        // The enableCategories flag is passed as buildStoreSections' hasCourses
                        // argument, so the same count threshold picks which set of sections is
                        // built.
                        buildStoreSections(enableCategories)
                    } else {
                        // Reached when courseCount is null or below 1.
                        showRootView()
                    }
                }

                override fun onError(error: ApiError) {
                    // ignore error
                }
            }
        )
    }

    /**
     * Builds course and package rows whose entities carry a section, an optional sortBy key and
     * margin 40. True gives six rows: free, popular, newly added, top rated, all packages and all
     * courses. False gives one all-courses row marked ALL_COURSES_LESS_COURSE.
     */
    fun buildStoreSections(
        hasCourses : Boolean
    ) {

        val sections =
            mutableListOf<AnyFeedMain>()

        if (hasCourses) {

            sections.add(

                AnyFeedMain(

                    viewType = AnyFeedViewType.COURSE.key(),

                    storeEntity =
                        ApiClient.storeHomeEntity(

                            title =
                                getApplicationLevel().getLocalizedString(
                                    R.string.available_free_title_anyfeed,
                                    "available_free_title_anyfeed"
                                ),

                            titleIcon =
                                R.drawable.ic_anyfeed_available_free,

                            storeSection =
                                StoreSection.AVAILABLE_FREE,

                            sortBy =
                                "freeOnSignup",

                            marginTop = 40

                        )
                )
            )

            // POPULAR

            sections.add(

                AnyFeedMain(

                    viewType = AnyFeedViewType.COURSE.key(),

                    storeEntity =
                        ApiClient.storeHomeEntity(

                            title =
                                getApplicationLevel().getLocalizedString(
                                    R.string.popular_courses_title_anyfeed,
                                    "popular_courses_title_anyfeed"
                                ),

                            titleIcon =
                                R.drawable.ic_anyfeed_popular_icon,

                            storeSection =
                                StoreSection.POPULAR,

                            sortBy =
                                "popularCourse",

                            marginTop = 40

                        )
                )
            )

            // NEWLY ADDED

            sections.add(

                AnyFeedMain(

                    viewType = AnyFeedViewType.COURSE.key(),

                    storeEntity =
                        ApiClient.storeHomeEntity(

                            title =
                                getApplicationLevel().getLocalizedString(
                                    R.string.newly_added_title_anyfeed,
                                    "newly_added_title_anyfeed"
                                ),

                            titleIcon =
                                R.drawable.ic_newly_added_any_feed,

                            storeSection =
                                StoreSection.NEWLY_ADDED,

                            sortBy =
                                "createdDate",

                            marginTop = 40

                        )
                )
            )

            // TOP RATED

            sections.add(

                AnyFeedMain(

                    viewType = AnyFeedViewType.COURSE.key(),

                    storeEntity =
                        ApiClient.storeHomeEntity(

                            title =
                                getApplicationLevel().getLocalizedString(
                                    R.string.top_rated_title_anyfeed,
                                    "top_rated_title_anyfeed"
                                ),

                            titleIcon =
                                R.drawable.ic_anyfeed_top_rated_icon,

                            storeSection =
                                StoreSection.TOP_RATED,

                            sortBy =
                                "topRated",

                            marginTop = 40

                        )
                )
            )

            // ALL PACKAGES

            sections.add(

                AnyFeedMain(

                    viewType = AnyFeedViewType.PACKAGE.key(),

                    storeEntity =
                        ApiClient.storeHomeEntity(

                            title =
                                getApplicationLevel().getLocalizedString(
                                    R.string.all_package_title_anyfeed,
                                    "all_package_title_anyfeed"
                                ),

                            titleIcon =
                                R.drawable.ic_anyfeed_package,

                            storeSection =
                                StoreSection.PACKAGE,

                            marginTop = 40

                        )
                )
            )

            // ALL COURSES

            sections.add(

                AnyFeedMain(

                    viewType = AnyFeedViewType.COURSE.key(),

                    storeEntity =
                        ApiClient.storeHomeEntity(

                            title =
                                getApplicationLevel().getLocalizedString(
                                    R.string.all_courses_title_any_feed,
                                    "all_courses_title_any_feed"
                                ),

                            titleIcon =
                                R.drawable.ic_courses_label,

                            storeSection =
                                StoreSection.ALL_COURSES,

                            marginTop = 40

                        )
                )
            )

        } else {

            // Few courses

            sections.add(

                AnyFeedMain(

                    viewType = AnyFeedViewType.COURSE.key(),

                    storeEntity =
                        ApiClient.storeHomeEntity(

                            title =
                                getApplicationLevel().getLocalizedString(
                                    R.string.all_courses_title_any_feed,
                                    "all_courses_title_any_feed"
                                ),

                            titleIcon =
                                R.drawable.ic_courses_label,

                            storeSection =
                                StoreSection.ALL_COURSES_LESS_COURSE,

                            marginTop = 40

                        )
                )
            )
        }

        // Powered by

        if (getSessionUtility().shouldShowPoweredBy()) {

            // The footer is appended last, and only when the session says the powered-by line
            // should be shown.
            sections.add(

                AnyFeedMain(

                    viewType =
                        AnyFeedViewType.FOOTER.key()

                )
            )
        }

        // A safe call, so nothing is submitted while feedAdapter is null.
        feedAdapter?.submitList(sections)
    }

    fun showRootView() {
        // Only the empty state inside sidebarBinding is affected; if that binding or its empty
        // state is null, nothing changes.
        sidebarBinding?.emptyState?.root?.visibility =
            View.VISIBLE
    }

    /* ======================================================================= */
    /* Search                                                                   */
    /* ======================================================================= */

    fun focusSearchField() {
        // Focus is requested before the keyboard is shown, so the keyboard has a focused field to
        // attach to.
        binding.actvSearch.requestFocus()
        DisplayUtils.showKeyboard(binding.actvSearch, requireActivity())
    }

    fun searchCourses(query: String) {
        // A fresh service is created on every call, and each keystroke enqueues a separate
        // course-type search.
        val apiInterface = RetrofitClient.getClient().create(ApiInterface::class.java)
        val call = apiInterface.searchCourses(query = query, type = "courses")
        call.enqueue(object : Callback<Any?> {
            override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                // The body is expected to be a list of maps. Each entry's "text" value becomes a
                // suggestion, and entries that are not maps or lack "text" are skipped.
                val suggestions = ArrayList<String>()
                (response.body() as? List<*>)?.forEach { (it as? Map<*, *>)?.get("text")?.let { t -> suggestions.add(t.toString()) } }
                // The old suggestions are cleared before the new ones are added, so an empty or
                // unreadable body leaves the drop-down with nothing in it.
                searchAdapter?.clear()
                searchAdapter?.addAll(suggestions)
                // Filtered again so the drop-down shows these suggestions, not the last filter's.
                searchAdapter?.filter?.filter(binding.actvSearch.text, binding.actvSearch)
            }

            // Failures leave the current suggestions in place.
            override fun onFailure(call: Call<Any?>, t: Throwable) {

            }
        })
    }

    fun setupSearchView() {
        // The adapter starts with an empty list and each row uses the autoCompleteItem text view
        // inside item_course_search.
        searchAdapter = ArrayAdapter(requireContext(), R.layout.item_course_search, R.id.autoCompleteItem, ArrayList<String>())
        binding.actvSearch.threshold = 1 //will start working from first character

        binding.actvSearch.setAdapter(searchAdapter) //setting the adapter data into the AutoCompleteTextView
        // Picking a suggestion re-focuses the field and then shows SearchResultsFragment in
        // frame_container with the picked text as SEARCH_QUERY.
        binding.actvSearch.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            focusSearchField()
            val f: Fragment = SearchResultsFragment()
            val args = Bundle()
            args.putString("ITEM_TYPE", "courses")
            args.putBoolean("IS_SEARCH", true)
            // The item is read here, before the adapter is cleared on the last line, because
            // clearing first would make position i invalid.
            args.putString("SEARCH_QUERY", searchAdapter?.getItem(i).toString())
            f.arguments = args
            // The child fragment manager is used, so the results live inside this fragment's
            // container and go away with it.
            childFragmentManager.beginTransaction().replace(R.id.frame_container, f).commit()
            searchAdapter?.clear()
        }

        binding.actvSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Runs on every change, including programmatic ones such as the clear button's
                // empty text, so each edit triggers a network search.
                charSequence?.let { searchCourses(it.toString()) }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
    }

    /**
     * Offline version of the greeting, written into the no-internet layout's header, since
     * welcomeView may not be set on that path.
     */
    private fun updateWelcomeBanner() {
        val username = getApplicationLevel().getLocalizedString(R.string.welcome_back_message, "welcome_back_message") + "\n" +
                session?.getUserName()?.let {
                    DisplayUtils.formatDisplayName(
                        it
                    )
                }

        binding.noInternetLayout.headerLayout.welcomeText.text = username
        // The greeting text is set either way, but it is only shown when a session exists and
        // reports a logged-in user.
        if (session != null && session!!.isLoggedIn()) {
            binding.noInternetLayout.headerLayout.welcomeText.visibility = View.VISIBLE
        } else {
            binding.noInternetLayout.headerLayout.welcomeText.visibility = View.GONE
        }

    }
}
