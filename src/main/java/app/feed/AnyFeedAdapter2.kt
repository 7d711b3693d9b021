/*
 * Builds the home feed list, where each AnyFeedMain row becomes one section: a header carousel, a
 * category strip, course, package or live-session lists, continue-watching lessons, a membership
 * card or a footer. submitList appends rows. getItemViewType maps each row's dataType to a view
 * type, onCreateViewHolder inflates the matching nested holder, and onBindViewHolder hands it the
 * row. The list-based holders fetch their content through ApiClient callbacks and store paging and
 * result state on the row object itself (SKIP, LIMIT, TOTAL_ITEMS, isDataListFetched, cached
 * responses), so a rebind after recycling can reuse it instead of fetching again. Holders collapse
 * an empty or failed section by zeroing a view's height rather than removing the row, and they
 * record this through hideItem and showItem, whose map is passed to the analytics helpers.
 */
package app.feed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.ColorFilter
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.StoreHomeEntity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.anyfeed.AllCategoryViewAllActivity
import com.galridex.reader.home.anyfeed.AnyFeedCourseViewAllActivity
import com.galridex.reader.home.livesessions.LiveSessionApiModel
import com.galridex.reader.home.livesessions.Sort
import com.galridex.reader.home.livesessions.ViewAllLiveSessionsActivity
import com.galridex.reader.models.AnyFeedMain
import com.galridex.reader.models.ContinueWatchingResponse
import com.galridex.reader.models.LiveSessionsListResponse
import com.galridex.reader.models.SubFilterResponse
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.ApiClient
import com.galridex.reader.utility.AppConfig
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.DisplayUtils
import com.galridex.reader.utility.ImageLoader
import com.galridex.reader.utility.SessionUtility
import app.databinding.DefaultItemBinding
import app.databinding.FooterBinding
import app.databinding.LoadMoreItemBinding
import app.databinding.MembershipBinding
import app.databinding.SectionFeedBinding
import app.databinding.StoreCarouselBinding
import app.store.StoreFragment2
import app.store.MembershipBottomSheet
import com.galridex.reader.R.color as ColorRes
import com.galridex.reader.R.drawable as DrawableRes
import com.galridex.reader.R.string as StringRes
import com.galridex.reader.R.drawable as SharedDrawableRes
import org.json.JSONObject
import kotlin.math.min

/**
 * activity inflates every layout and is passed to each holder. listener is the hosting
 * StoreFragment2 and may be null, so holders reach it only through safe calls.
 */
class AnyFeedAdapter2(private val activity: BaseActivity, private val listener: StoreFragment2?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row models, indexed by adapter position. Holders write paging counters, flags and cached API
     * results into these objects, so the same instance must stay at its position for that state to
     * be found again on rebind.
     */
    val items = arrayListOf<AnyFeedMain>()
    /**
     * Adapter positions whose section collapsed itself; only true is ever stored, and showItem
     * removes the key instead of writing false. Rows are only appended in this adapter, so a
     * recorded position keeps pointing at the same row.
     */
    val hiddenPositions = hashMapOf<Int, Boolean>()

    /**
     * Appends rather than replaces, and notifies only the new range. Example: with 3 rows already
     * present and 2 submitted, the new rows land at positions 3 and 4 and
     * notifyItemRangeInserted(3, 2) is sent, leaving existing holders untouched.
     */
    fun submitList(newGraphyList: MutableList<AnyFeedMain>) {
        val positionStart = items.size
        items.addAll(newGraphyList)
        notifyItemRangeInserted(positionStart, newGraphyList.size)
    }

    /**
     * Only records the position; the holder that calls it has already collapsed its own views, and
     * no change notification is sent.
     */
    fun hideItem(position: Int) {
        hiddenPositions[position] = true
    }

    /**
     * Reverses hideItem for a section that now has content; a position that was never hidden is
     * left alone.
     */
    fun showItem(position: Int) {
        if (hiddenPositions.containsKey(position)) hiddenPositions.remove(position)
    }
    /**
     * The view type comes entirely from the row's dataType through AnyFeedViewType, and
     * onCreateViewHolder maps the integer back with fromViewType.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return AnyFeedViewType.fromDataType(item?.dataType).viewType
    }

    /**
     * Course, package, live-session, continue-watching and category sections share one
     * SectionFeedBinding layout and differ only in their holder class. Any view type that matches
     * no branch below gets a DefaultHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        val anyFeedViewType = AnyFeedViewType.fromViewType(viewType)
        return when (anyFeedViewType) {
            AnyFeedViewType.STORE_CAROUSEL -> {
                val binding = StoreCarouselBinding.inflate(inflater, parent, false)
                StoreCarouselHolder(activity, listener, this, binding)
            }

            AnyFeedViewType.CONTINUE_WATCHING -> {
                val binding = SectionFeedBinding.inflate(inflater, parent, false)
                ContinueWatchingHolder(activity, this, binding)
            }

            AnyFeedViewType.CATEGORY -> {
                val binding = SectionFeedBinding.inflate(inflater, parent, false)
                CategoryHolder(activity, listener, this, binding)
            }

            AnyFeedViewType.COURSE -> {
                val binding = SectionFeedBinding.inflate(inflater, parent, false)
                CourseHolder(activity, this, binding)
            }

            AnyFeedViewType.PACKAGE -> {
                val binding = SectionFeedBinding.inflate(inflater, parent, false)
                PackageHolder(activity, this, binding)
            }

            AnyFeedViewType.LIVE_SESSIONS -> {
                val binding = SectionFeedBinding.inflate(inflater, parent, false)
                LiveSessionsHolder(activity, this, binding)
            }

            AnyFeedViewType.MEMBERSHIP -> {
                val binding = MembershipBinding.inflate(inflater, parent, false)
                MembershipHolder(activity, this, binding)
            }
            // The loading and footer rows read no row data and never hide themselves, so they are
            // not given the adapter.
            AnyFeedViewType.LOADING -> {
                val binding = LoadMoreItemBinding.inflate(inflater, parent, false)
                LoadingHolder(activity, binding)
            }

            AnyFeedViewType.FOOTER -> {
                val binding = FooterBinding.inflate(inflater, parent, false)
                FooterHolder(activity, binding)
            }
            else -> {
                val binding = DefaultItemBinding.inflate(inflater, parent, false)
                DefaultHolder(activity, this, binding)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Dispatches on holder.itemViewType, the type the holder was created for, so each cast matches
     * the class built in onCreateViewHolder for that same type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val anyFeedViewType = AnyFeedViewType.fromViewType(holder.itemViewType)
        when (anyFeedViewType) {
            AnyFeedViewType.CATEGORY -> (holder as CategoryHolder).bind(items[position], position)

            AnyFeedViewType.CONTINUE_WATCHING -> (holder as ContinueWatchingHolder).bind(items[position], position)

            AnyFeedViewType.STORE_CAROUSEL -> (holder as StoreCarouselHolder).bind(items[position], position)

            AnyFeedViewType.COURSE -> (holder as CourseHolder).bind(items[position], position)

            AnyFeedViewType.PACKAGE -> (holder as PackageHolder).bind(items[position], position)

            AnyFeedViewType.LIVE_SESSIONS -> (holder as LiveSessionsHolder).bind(items[position], position)

            AnyFeedViewType.MEMBERSHIP -> (holder as MembershipHolder).bind(items[position], position)
            // The loading row ignores items[position] and only switches its spinner on.
            AnyFeedViewType.LOADING -> (holder as LoadingHolder).showLoading()
            AnyFeedViewType.FOOTER -> (holder as FooterHolder).bind()
            else ->  (holder as DefaultHolder).bind(items[position], position)
        }
    }

    class DefaultHolder(private val activity: BaseActivity, private val adapter: AnyFeedAdapter2, private val binding: DefaultItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(data: AnyFeedMain, position: Int) {

        }
    }

    /**
     * Footer row. Its content depends on whether profile details are stored in the session: with a
     * profile it shows the avatar and links to the store listing with the profile's referrer, and
     * without one it hides the avatar and links to the website.
     */
    class FooterHolder(private val activity: BaseActivity, private val binding: FooterBinding) : RecyclerView.ViewHolder(binding.root) {

        companion object {
            /**
             * Opens the web page through DisplayUtils.openUrl, putting the campaign value from
             * AppConfig in the query along with fixed source, medium and device values.
             */
            private fun openCreatorWebsite(activity: BaseActivity) {
                DisplayUtils.openUrl(
                    activity,
                    "https://creatorhub.example?utm_campaign=${AppConfig.getUtmCampaign()}&utm_source=gc&utm_medium=home&utm_device=android"
                )
            }

            // Opens the store app, falling back to the store web page when no store app is installed
            private fun openCreatorApp(referrer: String, activity: BaseActivity) {
                try {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.example.creatorhub&referrer=$referrer")
                        )
                    )
                } catch (exception: ActivityNotFoundException) {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=com.example.creatorhub&referrer=$referrer"
                            )
                        )
                    )
                }
            }
        }
        /**
         * Click listeners are set again on every bind, so a recycled footer always opens a target
         * chosen from the profile stored at bind time.
         */
        fun bind() {
            // The profile is a JSON string kept in the session store; a null or empty value
            // selects the no-profile branch below.
            val profileDetails = SessionUtility.getInstance(activity).getString("graphy2Details")
           binding.followText.text = activity.applicationLevel.getLocalizedString(StringRes.follow_me_on_graphy, "follow_me_on_graphy")
            if (!profileDetails.isNullOrEmpty()) {
                val profileObject = runCatching { JSONObject(profileDetails) }.getOrDefault(JSONObject())
                // optString gives an empty referrer when the stored profile has none. A
                // malformed JSON string is read as an empty profile on the line above.
                val referrer = profileObject.optString("referrer", "")
                binding.avatarImage.visibility = View.VISIBLE
                ImageLoader.loadImage(
                    binding.avatarImage,
                    profileObject.optString("profilepic", ""),
                    SharedDrawableRes.default_avatar
                )
                // With a profile, the follow text opens the store listing and carries the stored
                // referrer, which may be an empty string.
                binding.subText.text = activity.applicationLevel.getLocalizedString(StringRes.watch_my_streans_on_graphy_app, "watch_my_streans_on_graphy_app")
                binding.followText.setOnClickListener {
                    openCreatorApp(referrer, activity)
                }
            } else {
                // Without a profile, both the follow text and the sub text open the website, and
                // the avatar is removed from layout.
                binding.subText.text = activity.applicationLevel.getLocalizedString(StringRes._100k_creators_trust_graphy_to_teach_online, "_100k_creators_trust_graphy_to_teach_online")
                binding.avatarImage.visibility = View.GONE
                binding.followText.setOnClickListener {
                    openCreatorWebsite(activity)
                }

                binding.subText.setOnClickListener {
                    openCreatorWebsite(activity)
                }
            }
        }
    }

    /**
     * Category strip. It shows the row's categories in a horizontal list and links to the full
     * category screen. When the row has no categories, the whole item view is hidden.
     */
    class CategoryHolder(private val activity: BaseActivity, private val listener: StoreFragment2?, private val adapter: AnyFeedAdapter2, private val binding: SectionFeedBinding) : RecyclerView.ViewHolder(binding.root) {

        companion object {
            private fun onViewAllClick(holder: CategoryHolder, v: View) {
                AnalyticsTracker.trackEvent("view_all_categories")
                val intent = Intent(holder.activity, AllCategoryViewAllActivity::class.java)
                holder.activity.startActivity(intent)
            }
        }

        /**
         * The list is shown and the loading view hidden straight away, because the categories
         * already come with the row and nothing is fetched.
         */
        fun bind(data: AnyFeedMain, position: Int) {
            binding.recycler.visibility = View.VISIBLE
            binding.loading.root.visibility = View.GONE
            // categories is null for a row without this data. The run branch below then hides the
            // root view; it does not call hideItem.
            data.categories?.let { list ->
                val layoutManager = WrapContentLinearLayoutManager(
                    activity, LinearLayoutManager.HORIZONTAL, false
                )
                // The category adapter gets its own ArrayList copy of the row's list.
                val hfCategoriesList = ArrayList(list)
                val category = AnyFeedCategoryAdapter(
                    activity, hfCategoriesList, data.cloudFrontDomain
                )
                CategoryLayoutHelper.bindTitle(
                    activity,
                    activity.applicationLevel.getLocalizedString(StringRes.all_categories_title_any_feed, "all_categories_title_any_feed"),
                    DrawableRes.ic_anyfeed_category,
                    binding.titleLayout
                )
                binding.titleLayout.viewMore.visibility = View.VISIBLE
                // The view-more link is made visible and wired on every bind, whatever the number
                // of categories.
                binding.titleLayout.viewMore.setOnClickListener { onViewAllClick(this, it) }
                binding.recycler.isNestedScrollingEnabled = false
                // The spacer gets fresh layout params from CategoryLayoutHelper, replacing any
                // height set during an earlier bind of this holder.
                binding.spacer.layoutParams = CategoryLayoutHelper.createParams(activity, 0, 0)
                binding.recycler.layoutManager = layoutManager
                binding.recycler.adapter = category
                binding.root.visibility = View.VISIBLE
            } ?: run {
                binding.root.visibility = View.GONE
            }
        }
    }

    /**
     * Course section. It shows a paged course list for the row's StoreHomeEntity and loads more
     * pages while the user scrolls horizontally. Paging counters live on the row (SKIP, LIMIT,
     * lastSkip, TOTAL_ITEMS, shouldShowViewMore, isDataListFetched). The adapter, layout manager
     * and in-flight flag are per-bind single-element arrays, which lets the API callbacks swap
     * them out.
     */
    class CourseHolder(private val activity: BaseActivity?, private val adapter: AnyFeedAdapter2, private val binding: SectionFeedBinding) : RecyclerView.ViewHolder(binding.root) {

        fun getActivity(): BaseActivity? { return activity }
        fun getBinding(): SectionFeedBinding { return binding }
        fun getAdapter(): AnyFeedAdapter2 { return adapter }

        companion object {

            /**
             * Chooses the view-all destination from the row's flags. The all-courses section opens
             * the category screen. Any other section that is not a live-session section opens the
             * course view-all screen with the StoreHomeEntity as an extra. A live-session row
             * falls through both branches, so the click does nothing.
             */
            private fun onSectionClick(data: AnyFeedMain, holder: CourseHolder, title: String?, isCurated: Boolean, position: Int, storeHomeEntity: StoreHomeEntity?, v: View) {
                when {
                    data.isAllCoursesSection -> {
                        AnalyticsTracker.trackEvent("view_all_courses")
                        val intent = Intent(holder.getActivity(), AllCategoryViewAllActivity::class.java)
                        holder.getActivity()?.startActivity(intent)
                    }

                    !data.isLiveSessionsSection -> {
                        AnalyticsTracker.trackViewAll(title, isCurated, position, data.TOTAL_ITEMS, "other_categories", holder.getAdapter().hiddenPositions)
                        val intent = Intent(holder.getActivity(), AnyFeedCourseViewAllActivity::class.java)
                        intent.putExtra(BundleKeys.getStoreHomeEntityKey(), storeHomeEntity)
                        holder.getActivity()?.startActivity(intent)
                    }
                }
            }

            /**
             * The separate view-all button replays the title's view-more click, so both controls
             * go through onSectionClick.
             */
            private fun onViewAllClick(holder: CourseHolder, v: View) {
                holder.getBinding().titleLayout.viewMore.callOnClick()
            }

            /**
             * Writes shouldShowViewMore on the row as well as the link visibility; the scroll
             * listener reads that flag to decide whether paging is allowed. Example: a total of 1
             * hides the link and sets the flag false, so no further page is requested, while a
             * total of 7 shows it and allows paging.
             */
            private fun updateViewMore(data: AnyFeedMain, holder: CourseHolder, totalItems: Int) {
                if (totalItems > 1) {
                    data.shouldShowViewMore = true
                    holder.getBinding().titleLayout.viewMore.visibility = View.VISIBLE
                } else {
                    data.shouldShowViewMore = false
                    holder.getBinding().titleLayout.viewMore.visibility = View.GONE
                }
            }


            /**
             * Reveals the list over the loading view and gives the spacer its wrap-content height
             * back, then removes the position from the hidden map.
             */
            private fun showCourses(holder: CourseHolder, position: Int) {
                holder.getBinding().recycler.visibility = View.VISIBLE
                holder.getBinding().loading.root.visibility = View.GONE
                holder.getBinding().spacer.visibility = View.VISIBLE
                holder.getBinding().spacer.layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT
                holder.getAdapter().showItem(position)
            }
            /**
             * Collapses the section by giving the spacer zero height and records the position as
             * hidden. The recycler and loading views keep whatever visibility bind gave them.
             */
            private fun hideSection(holder: CourseHolder, position: Int, hideContainer: Boolean = true) {
                holder.getBinding().spacer.visibility = View.GONE

                holder.getBinding().spacer.layoutParams.height = 0
                holder.getAdapter().hideItem(position)
            }

            /**
             * Fetches one page of courses for the row, starting at SKIP with LIMIT items, and
             * updates the row and the views from the result. The arrays are shared with bind and
             * its scroll listener: the callback may replace courseAdapterRef[0] and
             * layoutManagerRef[0], and it clears isFetching[0] once a page has been applied.
             */
            private fun loadCourses(data: AnyFeedMain, position: Int, holder: CourseHolder, courseAdapterRef: Array<CourseCardAdapter?>, layoutManagerRef: Array<WrapContentLinearLayoutManager?>, title: String?, isCurated: Boolean, storeHomeEntity: StoreHomeEntity?, isFetching: BooleanArray) {
                // LIMIT drops to 4 for the all-courses section and for the last row of the feed.
                // Example: with 10 rows, the row at position 9 requests 4 items per page whatever
                // its previous LIMIT was.
                if(data.isAllCoursesSection || position == holder.getAdapter().items.size-1) {
                    data.LIMIT = 4
                }
                val subfilters = ApiClient.buildSubFilterParams(data.storeHomeEntity, data.LIMIT, data.SKIP)
                // Returns when this SKIP was already requested, so a rebind or repeated scroll
                // events don't send the same page twice. lastSkip is written before the request,
                // and restored if the request then fails.
                if (data.lastSkip == data.SKIP) return
                // The old value is kept so onError can put it back, which lets the same SKIP be
                // requested again after a failure.
                val previousLastSkip = data.lastSkip
                data.lastSkip = data.SKIP

                // The loading cell is shown on the adapter currently in the list, which may be the
                // one set up by bind or one installed by an earlier callback.
                courseAdapterRef[0]?.showLoading()
                ApiClient.fetchSubFilters(subfilters, object : ApiClient.SubFilterCallback {
                    override fun onSuccess(subFilterResponse: SubFilterResponse) {
                        // Results are dropped when the holder was built without an activity; the
                        // page counters are then left unchanged.
                        val activity = holder.getActivity() ?: return
                        courseAdapterRef[0]?.hideLoading()
                        val subHomeBooks = AppUtils.parseSubHomeBooks(SessionUtility.getInstance(activity), subFilterResponse.subHome.data)
                        // SKIP advances by the page size requested, not by the number of items
                        // returned. Example: SKIP 0 and LIMIT 4 give SKIP 4 after the first page,
                        // even if only 3 courses came back.
                        data.SKIP += data.LIMIT
                        // TOTAL_ITEMS takes the server's total on every page. A missing subHome
                        // total counts as 0, which collapses the section further down.
                        data.TOTAL_ITEMS = subFilterResponse.subHome?.total ?: 0

                        // A section with exactly one course replaces the list with a
                        // single-argument layout manager and a new card adapter created with true,
                        // and its analytics event is tagged vertical instead of the layout chosen
                        // in bind.
                        if (data.TOTAL_ITEMS == 1) {
                            layoutManagerRef[0] = WrapContentLinearLayoutManager(activity)
                            val properties = AnalyticsTracker.buildSectionEvent("home_screen", title, isCurated, AnalyticsTracker.getVisiblePosition(position, holder.getAdapter().hiddenPositions), "vertical")
                            courseAdapterRef[0] = CourseCardAdapter(activity, storeHomeEntity?.itemList ?: arrayListOf(), true, trackingProperties = properties)
                            holder.getBinding().recycler.layoutManager = layoutManagerRef[0]
                            holder.getBinding().recycler.adapter = courseAdapterRef[0]
                        }

                        // The parsed page is handed to whichever adapter is current at this point,
                        // including one just created above.
                        courseAdapterRef[0]!!.setItems(subHomeBooks!!)

                        updateViewMore(data, holder, data.TOTAL_ITEMS)

                        // A zero total collapses the section; any positive total shows the list
                        // and clears the hidden mark.
                        if (data.TOTAL_ITEMS < 1) hideSection(holder, position) else showCourses(holder, position)

                        isFetching[0] = false
                    }
                    // On failure, isDataListFetched is reset so the next bind fetches again, and
                    // lastSkip is restored so the same SKIP is not blocked by the guard. The
                    // section is collapsed meanwhile.
                    override fun onError(error: ApiError) {
                        data.isDataListFetched = false
                        data.lastSkip = previousLastSkip
                        courseAdapterRef[0]?.hideLoading()
                        hideSection(holder, position, true)
                    }
                })
            }
        }

        /**
         * Each bind starts in the loading state, with the list hidden and the spinner shown. It
         * rebuilds the adapter, layout manager and scroll listener for this row, then either
         * fetches the first page or restores the visibility stored on the row from an earlier
         * fetch.
         */
        fun bind(data: AnyFeedMain, position: Int) {
            val storeHomeEntity = data.storeHomeEntity

            binding.spacer.visibility = View.VISIBLE
            binding.recycler.visibility = View.GONE

            binding.loading.root.visibility = View.VISIBLE
            // In-flight flag for this bind only. The scroll listener sets it, and a successful
            // loadCourses clears it.
            val isFetching = BooleanArray(1)
            // Inside run, this is the row, so unqualified names such as LIMIT and TOTAL_ITEMS are
            // the row's fields and the holder is reached as this@CourseHolder.
            data.run {
                val title = data.storeHomeEntity?.title

                val storeSection = data.storeHomeEntity?.storeSection
                // isCurated is true for every section except CUSTOM_CURATED, including when the
                // entity or its section is null. It is only passed to the analytics calls.
                val isCurated = storeSection != StoreSection.CUSTOM_CURATED

                // Both section flags are recomputed from the entity on each bind and stored on the
                // row, where onSectionClick and loadCourses read them.
                isAllCoursesSection = data.storeHomeEntity?.storeSection == StoreSection.ALL_COURSES
                isAllLessCoursesSection = data.storeHomeEntity?.storeSection == StoreSection.ALL_COURSES_LESS_COURSE

                if (isAllCoursesSection) {
                    LIMIT = 4
                }

                // run is inline, so this return leaves bind entirely, after the section flags and
                // LIMIT have already been written to the row.
                if (activity == null) return

                // The title icon comes from the entity when one exists; without an entity, a
                // default course icon is used.
                CategoryLayoutHelper.bindTitle(activity, title, if (storeHomeEntity != null) storeHomeEntity.titleIcon else DrawableRes.ic_courses_label, binding.titleLayout)

                // The icon is hidden only when an entity exists and its curated flag is false; a
                // null entity keeps the icon.
                if(storeHomeEntity != null && !storeHomeEntity.isGraphyCurated ) {
                    binding.titleLayout.iconLayout.visibility = View.GONE
                } else {
                    binding.titleLayout.iconLayout.visibility = View.VISIBLE
                }

                binding.spacer.layoutParams = CategoryLayoutHelper.createParams(activity, 0, 0)

                // The all-less-courses section drops its title bar and instead pads the spacer top
                // by dpToPx of 35 (5 × 7) dp.
                if(isAllLessCoursesSection) {
                    binding.spacer.setPadding(0, DisplayUtils.dpToPx((5 * 7).toFloat()), 0, 0)
                    binding.titleLayout.root.visibility = View.GONE
                } else {
                    binding.titleLayout.root.visibility = View.VISIBLE
                }


                // The listener captures this bind's title, position and entity, so a recycled
                // holder always navigates for the row it is currently showing.
                binding.titleLayout.viewMore.setOnClickListener {
                    onSectionClick(data, this@CourseHolder, title, isCurated, position, storeHomeEntity, it)
                }

                // View-more starts hidden on each bind; updateViewMore shows it once the total is
                // known to be greater than 1.
                binding.titleLayout.viewMore.visibility = View.GONE

                // Only the all-courses section shows the separate localized view-all button, which
                // forwards to the view-more click.
                if(isAllCoursesSection) {
                    binding.viewAll.text = activity.applicationLevel.getLocalizedString(StringRes.view_all_btn, "view_all_btn")
                    binding.viewAll.visibility = View.VISIBLE
                    binding.viewAll.setOnClickListener {
                        onViewAllClick(this@CourseHolder, it)
                    }
                } else {
                    binding.viewAll.visibility = View.GONE
                }

                val courseAdapterRef = arrayOfNulls<CourseCardAdapter>(1)
                val layoutManagerRef = arrayOfNulls<WrapContentLinearLayoutManager>(1)

                // Both all-courses variants list courses vertically, and every other course
                // section scrolls horizontally. The same choice sets the analytics tag and the
                // adapter's boolean flag below.
                val orientation = if (isAllCoursesSection || isAllLessCoursesSection) {
                    LinearLayoutManager.VERTICAL
                } else {
                    LinearLayoutManager.HORIZONTAL
                }

                layoutManagerRef[0] = WrapContentLinearLayoutManager(activity, orientation, false)

                // The section position sent to analytics is worked out by getVisiblePosition from
                // the raw position together with the hidden map.
                val properties = AnalyticsTracker.buildSectionEvent("home_screen", title, isCurated, AnalyticsTracker.getVisiblePosition(position, adapter.hiddenPositions),
                    if (isAllCoursesSection || isAllLessCoursesSection) "vertical" else "horizontal" )
                courseAdapterRef[0] = CourseCardAdapter(activity, storeHomeEntity?.itemList ?: arrayListOf(), ((isAllCoursesSection || isAllLessCoursesSection)), trackingProperties = properties)
                binding.recycler.layoutManager = layoutManagerRef[0]
                binding.recycler.adapter = courseAdapterRef[0]

                binding.recycler.isNestedScrollingEnabled = false

                // Removes listeners left from earlier binds; otherwise an old listener would keep
                // paging its own row's data into this recycled list.
                binding.recycler.clearOnScrollListeners()
                // Loads the next page once the last item is fully visible
                binding.recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                    // Paging is blocked unless shouldShowViewMore is true, TOTAL_ITEMS is non-zero
                    // and no request is in flight. Before the first response, shouldShowViewMore
                    // may still be unset and TOTAL_ITEMS may still be 0.
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        if (data.shouldShowViewMore != true || TOTAL_ITEMS == 0 || isFetching[0]) return
                        // The end is reached when the last fully visible position is at or past
                        // the adapter's last index. Example: 4 cards with card 3 fully visible
                        // gives 3 >= 3; with SKIP 4 and TOTAL_ITEMS 10 the next page is requested,
                        // and once SKIP reaches 12 no more requests follow.
                        val isLast = (layoutManagerRef[0]?.findLastCompletelyVisibleItemPosition() ?: 0) >= (courseAdapterRef[0]?.itemCount?.minus(1) ?: 0)
                        if (isLast && SKIP < TOTAL_ITEMS) {
                            isFetching[0] = true
                            loadCourses(data, position, this@CourseHolder, courseAdapterRef, layoutManagerRef, title, isCurated, storeHomeEntity, isFetching)
                        }
                    }
                })

                // The first bind of a row marks it fetched before the request is sent, so a rebind
                // during the request does not start a second first-page load.
                if (!isDataListFetched) {
                    isDataListFetched = true
                    loadCourses(data, position, this@CourseHolder, courseAdapterRef, layoutManagerRef, title, isCurated, storeHomeEntity, isFetching)
                } else {
                    // On a rebind the stored total decides visibility without a network call. A
                    // positive total shows the list, and any other value except -1 collapses it.
                    updateViewMore(data, this@CourseHolder, TOTAL_ITEMS)
                    if (TOTAL_ITEMS > 0) {
                        showCourses(this@CourseHolder, position)
                    } else if(TOTAL_ITEMS != -1){
                        hideSection(this@CourseHolder, position)
                    }
                }
            }
        }
    }

    /**
     * Live-session section. It always shows a horizontal list with a view-all link and fetches
     * sessions once per row. The result total and the fetched flag are stored on the row for later
     * binds.
     */
    class LiveSessionsHolder(private val activity: BaseActivity?, private val adapter: AnyFeedAdapter2, private val binding: SectionFeedBinding) : RecyclerView.ViewHolder(binding.root) {

        fun getActivity(): BaseActivity? { return activity }
        fun getBinding(): SectionFeedBinding { return binding }

        companion object {

            private fun onViewAllClick(holder: LiveSessionsHolder, v: View) {
                val intent = Intent(holder.getActivity(), ViewAllLiveSessionsActivity::class.java)
                holder.getActivity()?.startActivity(intent)
            }

            /**
             * Every call sends the same fixed request model, with no offset taken from the row.
             * The response replaces the list contents and decides whether the section is shown or
             * collapsed.
             */
            private fun loadLiveSessions(holder: LiveSessionsHolder, liveSessionAdapter: Array<LiveSessionAdapter?>, data: AnyFeedMain, layoutManager: Array<WrapContentLinearLayoutManager?>, storeHomeEntity: StoreHomeEntity?, isFetching: BooleanArray, position:Int) {

                // The request carries a Sort built from startTime and descend.
                val liveSessionApiModel = LiveSessionApiModel(Any(), 0, null, 20, null, Sort("startTime", "descend"), null)

                ApiClient.fetchLiveSessions(SessionUtility.getInstance(holder.activity), liveSessionApiModel, object : ApiClient.LiveSessionsCallback {
                    override fun onSuccess(response: LiveSessionsListResponse) {

                        val activity = holder.getActivity() ?: return
                        liveSessionAdapter[0]?.hideLoading()

                        // hasMore is true only when the response says exactly true, so a null
                        // counts as false. A missing total counts as 0 and collapses the section.
                        data.hasMore = response.hasMore == true
                        data.TOTAL_ITEMS = response.total ?: 0

                        // A single session swaps in a single-argument layout manager and a fresh
                        // adapter, just as a course section with one item does.
                        if (data.TOTAL_ITEMS == 1) {
                            layoutManager[0] = WrapContentLinearLayoutManager(activity)
                            liveSessionAdapter[0] = LiveSessionAdapter(activity, storeHomeEntity?.liveSessionsList ?: arrayListOf(), false, false, false)
                            holder.getBinding().recycler.layoutManager = layoutManager[0]
                            holder.getBinding().recycler.adapter = liveSessionAdapter[0]
                        }

                        // A null data list leaves the adapter's current items in place.
                        response.data?.let {
                            liveSessionAdapter[0]!!.setItems(it)
                        }

                        if (data.TOTAL_ITEMS < 1) hideSection(holder, position, true) else showLiveSessions(holder, position)

                        isFetching[0] = false
                    }

                    // Resets the fetched flag so the next bind retries, and collapses the section
                    // in the meantime.
                    override fun onError(error: ApiError) {
                        data.isDataListFetched = false
                        liveSessionAdapter[0]?.hideLoading()
                        hideSection(holder, position, true)
                    }
                })
            }

            /**
             * Same reveal steps as showCourses, applied to this holder's binding.
             */
            private fun showLiveSessions(holder: LiveSessionsHolder, position: Int) {
                holder.getBinding().recycler.visibility = View.VISIBLE
                holder.getBinding().loading.root.visibility = View.GONE
                holder.getBinding().spacer.visibility = View.VISIBLE
                holder.getBinding().spacer.layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT
                holder.adapter.showItem(position)
            }

            /**
             * Zeroes the spacer and records the position as hidden; the spinner state set by bind
             * is left as it is.
             */
            private fun hideSection(holder: LiveSessionsHolder, position: Int, hideContainer: Boolean = true) {

                    holder.getBinding().spacer.visibility = View.GONE
                    holder.getBinding().spacer.layoutParams.height = 0

                holder.adapter.hideItem(position)
            }
        }

        /**
         * Marks the row as a live-session section, binds the title, and wires view-all to the full
         * live-session screen before loading or restoring the list.
         */
        fun bind(data: AnyFeedMain, position: Int) {
            val storeHomeEntity = data.storeHomeEntity

            binding.spacer.visibility = View.VISIBLE
            binding.recycler.visibility = View.GONE
            binding.loading.root.visibility = View.VISIBLE

            val isFetching = BooleanArray(1)

            data.run {
                val title = data.storeHomeEntity?.title

                // This flag is written on the row before the activity check, so it is set even
                // when binding stops early.
                isLiveSessionsSection = true

                if (activity == null) return

                CategoryLayoutHelper.bindTitle(activity, title, if (storeHomeEntity != null) storeHomeEntity.titleIcon else DrawableRes.ic_live_session_white, binding.titleLayout)
                binding.titleLayout.iconLayout.visibility = View.VISIBLE

                binding.spacer.layoutParams = CategoryLayoutHelper.createParams(activity, 0, 0)

                binding.titleLayout.root.visibility = View.VISIBLE
                binding.titleLayout.viewMore.setOnClickListener {
                    onViewAllClick(this@LiveSessionsHolder, it)
                }

                // View-more is always visible here, and the row's shouldShowViewMore is set true
                // without checking the session count.
                binding.titleLayout.viewMore.visibility = View.VISIBLE
                shouldShowViewMore = true


                binding.viewAll.visibility = View.GONE

                val layoutManager = arrayOfNulls<WrapContentLinearLayoutManager>(1)
                layoutManager[0] = WrapContentLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

                val liveSessionAdapter = arrayOfNulls<LiveSessionAdapter>(1)

                 liveSessionAdapter[0] = LiveSessionAdapter(activity, storeHomeEntity?.liveSessionsList ?: arrayListOf(), false, false, false)
                 binding.recycler.layoutManager = layoutManager[0]
                 binding.recycler.adapter = liveSessionAdapter[0]

                 binding.recycler.isNestedScrollingEnabled = false

                // The first bind fetches; later binds show or collapse from the stored
                // TOTAL_ITEMS, and a value of -1 leaves the loading state in place.
                if (!isDataListFetched) {
                    isDataListFetched = true
                    loadLiveSessions(this@LiveSessionsHolder, liveSessionAdapter, data, layoutManager, storeHomeEntity, isFetching, position)
                } else {
                    if (TOTAL_ITEMS > 0) {
                        showLiveSessions(this@LiveSessionsHolder, position)
                    } else if(TOTAL_ITEMS != -1){
                        hideSection(this@LiveSessionsHolder, position)
                    }

                }
            }
        }
    }

    /**
     * Continue-watching section. It shows the user's in-progress lessons in a horizontal list. The
     * first successful response is cached on the row, and later binds rebuild the list from that
     * cache instead of calling the API.
     */
    class ContinueWatchingHolder(private val activity: BaseActivity?, private val adapter: AnyFeedAdapter2, private val binding: SectionFeedBinding) : RecyclerView.ViewHolder(binding.root) {

        fun getActivity(): BaseActivity? { return activity }
        fun getBinding(): SectionFeedBinding { return binding }

        companion object {
            private fun showContent(holder: ContinueWatchingHolder, position: Int) {
                // bind hides the whole row until there is something to show.
                holder.getBinding().root.visibility = View.VISIBLE
                holder.getBinding().spacer.visibility = View.VISIBLE
                holder.getBinding().spacer.layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT
                // Clears the hidden mark once lessons are on screen.
                holder.adapter.showItem(position)
            }

            /**
             * Collapses only the spacer and marks the position hidden. The root view keeps the
             * GONE state that bind gave it.
             */
            private fun hideContent(holder: ContinueWatchingHolder, position: Int, hideContainer:Boolean = true) {

                holder.getBinding().spacer.visibility = View.GONE
                holder.getBinding().spacer.layoutParams.height = 0

                holder.adapter.hideItem(position)
            }

            /**
             * Requests the lessons and fills the adapter created by the bind that started the
             * call.
             */
            private fun fetchContinueWatching(holder: ContinueWatchingHolder, data: AnyFeedMain, continueWatchingAdapter: AnyFeedLessonAdapter, position: Int) {
                ApiClient.getContinueWatching(object : ApiClient.ContinueWatchingCallback {
                    override fun onSuccess(continueWatchingResponse: ContinueWatchingResponse) {
                        if (holder.getActivity() == null) return
                        // The response is cached before the empty check, so an empty result is
                        // also remembered, and the next bind takes the cached path and hides the
                        // section without refetching.
                        data.continueWatchingResponse = continueWatchingResponse
                        val lessons = AppUtils.parseContinueWatchingResponse(continueWatchingResponse.data)

                        // For an empty or unparsable list, only the spacer height is zeroed: the
                        // root stays hidden and hideItem is not called.
                        if (lessons == null || lessons.isEmpty()) {
                            holder.getBinding().spacer.layoutParams.height = 0
                            return
                        }
                        continueWatchingAdapter.submitList(ArrayList(lessons))
                        showContent(holder, position)
                    }

                    // A failed request caches nothing, so the next bind fetches again.
                    override fun onError(error: ApiError) {
                        hideContent(holder, position, true)
                    }
                })
            }
        }

        /**
         * The row stays hidden for the whole bind; only showContent makes it visible again.
         */
        fun bind(data: AnyFeedMain, position: Int) {
            binding.root.visibility = View.GONE

            // The title is computed with safe calls before the activity check, so a missing
            // activity gives a null title instead of a crash.
            val title = activity?.applicationLevel?.getLocalizedString(StringRes.your_courses_title_anyfeed, "your_courses_title_anyfeed")

            if (activity == null) return

            CategoryLayoutHelper.bindTitle(activity, title, DrawableRes.ic_courses_label, binding.titleLayout)
            binding.loading.root.visibility = View.GONE
            binding.titleLayout.iconLayout.visibility = View.VISIBLE

            binding.spacer.layoutParams = CategoryLayoutHelper.createParams(activity, 0, 0)

            binding.spacer.layoutParams.height = 0
            binding.titleLayout.viewMore.visibility = View.GONE
            binding.viewAll.visibility = View.GONE

            val linearLayoutManager = WrapContentLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            // Lessons come from the cached response when there is one; without a cache the adapter
            // starts with an empty list and is filled by the fetch below.
            val watchingData = data.continueWatchingResponse?.data
            val lessons = if (watchingData != null) AppUtils.parseContinueWatchingResponse(watchingData) else ArrayList()
            val continueWatchingAdapter = AnyFeedLessonAdapter(activity, lessons)
            binding.recycler.layoutManager = linearLayoutManager
            binding.recycler.adapter = continueWatchingAdapter

            binding.recycler.isNestedScrollingEnabled = false

            // With a cache the outcome is immediate: no lessons collapses the section, and any
            // lessons show it.
            if (data.continueWatchingResponse != null) {
                if(lessons.isEmpty()) {
                    hideContent(this, position)
                } else {
                    showContent(this, position)
                }
            } else {
                // Without a cache, the section is collapsed and marked hidden while the request
                // runs; a successful non-empty result reverses that in showContent.
                hideContent(this, position, false)
                fetchContinueWatching(this, data, continueWatchingAdapter, position)
            }
        }
    }

    /**
     * Membership promotion card. It starts at zero height and grows to wrap its content once a
     * membership model is known, either cached on the row or fetched. The text shown depends on
     * the stored membership status, and a tap opens the membership bottom sheet.
     */
    class MembershipHolder(private val activity: BaseActivity, private val adapter: AnyFeedAdapter2, private val binding: MembershipBinding) : RecyclerView.ViewHolder(binding.root) {


        fun getBinding(): MembershipBinding { return binding }

        companion object {
            /**
             * Fills the card's texts from the row's membership model and the status in
             * membershipState[0]. The price line appears only when a starting price could be
             * computed.
             */
            private fun bindMembership(data: AnyFeedMain, holder: MembershipHolder, membershipState: Array<String?>) {
                val isCancelled = membershipState[0]


                var startingAtPrice = ""
                if(data.memberShipModel != null) {
                    val memberShipModel = data.memberShipModel
                    val membershipStartAmount: Double
                    try {

                        // Each plan is the first subscription whose recur period contains yearly,
                        // quarterly or monthly; any of the three may be missing.
                        val subscription = memberShipModel?.subscriptions?.firstOrNull { it.subscriptionRecurPeriod.contains("yearly") }
                        val subscription1 = memberShipModel?.subscriptions?.firstOrNull { it.subscriptionRecurPeriod.contains("quarterly") }
                        val subscription2 = memberShipModel?.subscriptions?.firstOrNull { it.subscriptionRecurPeriod.contains("monthly") }

                        // Each plan uses its discounted amount when present and otherwise its full
                        // amount, then is divided to a per-month figure. A missing plan counts as
                        // 0.
                        val monthly = (subscription2?.subscriptionDiscountedAmount ?: subscription2?.subscriptionAmount ?: 0).toDouble()
                        val yearly = (subscription?.subscriptionDiscountedAmount ?: subscription?.subscriptionAmount ?: 0).toDouble() / 12
                        val quarterly = (subscription1?.subscriptionDiscountedAmount ?: subscription1?.subscriptionAmount ?: 0).toDouble() / 3

                        // The lowest per-month value is taken over the plans DisplayUtils.isValid
                        // accepts. Example: yearly 1200, quarterly 330 and monthly 120 give 100,
                        // 110 and 120 per month, so 100 is chosen. When neither yearly nor
                        // quarterly is accepted, the monthly value is used even if it is 0.
                        membershipStartAmount = if (DisplayUtils.isValid(subscription) && DisplayUtils.isValid(subscription1) && DisplayUtils.isValid(subscription2)) {
                            min(yearly, min(quarterly, monthly))
                        }
                        else if (DisplayUtils.isValid(subscription) && DisplayUtils.isValid(subscription1)) {
                            min(yearly, quarterly)
                        } else if (DisplayUtils.isValid(subscription) && DisplayUtils.isValid(subscription2)) {
                            min(yearly, monthly)
                        } else if (DisplayUtils.isValid(subscription1) && DisplayUtils.isValid(subscription2)) {
                            min(quarterly, monthly)
                        } else if (DisplayUtils.isValid(subscription)) {
                            yearly
                        } else if (DisplayUtils.isValid(subscription1)) {
                            quarterly
                        } else {
                            monthly
                        }

                        val membershipCurrencySymbol = AppUtils.getCurrencySymbol(memberShipModel?.currency)
                        // Two decimals in the default locale after the currency symbol, for
                        // example the symbol followed by 100.00. The price string is assigned
                        // last, so any exception caught below leaves it empty and hides the price
                        // line.
                        startingAtPrice = "$membershipCurrencySymbol ${String.format("%.2f", membershipStartAmount)}"

                    } catch (exp: Exception) { }
                }

                // if membership status is not null then it means membership is expired
                if(isCancelled == null) {
                    // Without a status, the card invites joining: the model's title, or a
                    // localized fallback when it is null, plus a starting-at price.
                    val title = data.memberShipModel?.title ?: holder.activity.applicationLevel.getLocalizedString(StringRes.become_a_member, "become_a_member")
                    holder.getBinding().titleText.text = title
                    holder.getBinding().subtitleText.text = holder.activity.applicationLevel.getLocalizedString(StringRes.gain_access_to_membership, "gain_access_to_membership")
                    if(startingAtPrice.isNotEmpty()) {
                        holder.getBinding().priceText.visibility = View.VISIBLE
                        holder.getBinding().priceText.text = holder.activity.applicationLevel.getLocalizedFormattedString(StringRes.starting_at_membership, "starting_at_membership", startingAtPrice)
                    } else {
                        holder.getBinding().priceText.visibility = View.GONE
                    }
                } else {
                    // With a status, the card uses the expired texts and a renew-at price built
                    // from the same computed amount.
                    holder.getBinding().titleText.text = holder.activity.applicationLevel.getLocalizedString(StringRes.membership_expired_title, "membership_expired_title")
                    holder.getBinding().subtitleText.text = holder.activity.applicationLevel.getLocalizedString(StringRes.membership_expired_subhead, "membership_expired_subhead")
                    if(startingAtPrice.isNotEmpty()) {
                        holder.getBinding().priceText.visibility = View.VISIBLE
                        holder.getBinding().priceText.text = holder.activity.applicationLevel.getLocalizedFormattedString(StringRes.renew_at_membership, "renew_at_membership", startingAtPrice)
                    } else {
                        holder.getBinding().priceText.visibility = View.GONE
                    }
                }



            }

            /**
             * Caches a successful response on the row so later binds skip the request. A failure
             * leaves the card at zero height and caches nothing, so the next bind retries.
             */
            private fun fetchMembership(data: AnyFeedMain, holder: MembershipHolder, membershipState: Array<String?>) {
                ApiClient.fetchMembership(object : ApiClient.MembershipCallback {
                    override fun onSuccess(membershipResponse: MembershipModel) {
                        data.memberShipModel = membershipResponse
                        bindMembership(data, holder, membershipState)
                        holder.getBinding().membershipCard.layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT
                    }

                    override fun onError(error: ApiError) {
                        holder.getBinding().membershipCard.layoutParams.height = 0
                    }
                })
            }

            /**
             * Opens the bottom sheet with home_screen as its source and sends the matching tap
             * event.
             */
            private fun onMembershipClick(holder: MembershipHolder, v: View) {
                val membershipBottomsheet = MembershipBottomSheet.newInstance("home_screen", null)
                membershipBottomsheet.show(holder.activity.supportFragmentManager, membershipBottomsheet.tag)
                AnalyticsTracker.trackMembershipTap("home_screen")
            }
        }
        /**
         * Collapses the card first and then decides whether to show it. Guests return before the
         * fetch and before the click listener is set, so the card stays at zero height for them.
         */
        fun bind(data: AnyFeedMain, position: Int) {
            val sessionUtility = SessionUtility.getInstance(activity)
            val membershipState = arrayOfNulls<String>(1)
            // membershipState holds only the stored status string, or null when no membership info
            // is saved; bindMembership chooses between the join and expired texts from it.
            if(sessionUtility.getMembershipInfo() != null) {
                membershipState[0] = sessionUtility.getMembershipInfo().status
            }

            binding.membershipCard.layoutParams.height = 0

            // Tints the whole animation with the primary colour
            val primaryColor = ContextCompat.getColor(activity, ColorRes.colorPrimary70)
            val colorFilter = SimpleColorFilter(primaryColor)
            // The ** key path matches every layer in the Lottie composition.
            val keyPath = KeyPath("**")
            val callback = LottieValueCallback<ColorFilter>(colorFilter)
            binding.animationView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback)

            if(sessionUtility.isGuest) {
                return
            }

            // The fetch path sizes the card only in its callback, while the cached path sizes the
            // card and binds it immediately.
            if( data.memberShipModel == null) {
                binding.membershipCard.layoutParams.height = 0
                fetchMembership(data, this, membershipState)
            } else {
                binding.membershipCard.visibility = View.VISIBLE
                binding.membershipCard.layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT
                bindMembership(data, this, membershipState)
            }

            // The card's tap target is set only for non-guest users, on both the cached and
            // fetched paths.
            binding.membershipCard.setOnClickListener {
                onMembershipClick(this, it)
            }

        }

    }

    /**
     * Header carousel. It hands its views to the hosting fragment so the fragment can update the
     * welcome text and sidebar, then builds the offers pager from the sessions stored for the
     * user.
     */
    class StoreCarouselHolder(private val activity: BaseActivity, private val listener: StoreFragment2?, private val adapter: AnyFeedAdapter2, private val binding: StoreCarouselBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(data: AnyFeedMain, position: Int) {
            val sessionUtility = SessionUtility.getInstance(activity)
            // The fragment keeps references to this holder's binding and welcome view and then
            // refreshes the welcome text itself, so this bind relies on the listener to fill that
            // text.
            listener?.sidebarBinding = binding
            DisplayUtils.bindSubHeading(sessionUtility, activity, binding.headerLayout.subHeadingText)

            listener?.welcomeView = binding.headerLayout.welcomeText
            listener?.updateWelcomeText()

            // The welcome line takes space only for logged-in users.
            if(sessionUtility.isLoggedIn) {
                binding.headerLayout.welcomeText.visibility = View.VISIBLE
            } else {
                binding.headerLayout.welcomeText.visibility = View.GONE
            }

            // An empty or missing stored session list hides the carousel container and marks this
            // position hidden.
            val sessionsList = AppUtils.getStoredSessions(SessionUtility.getInstance(activity))
            if (!sessionsList.isNullOrEmpty()) {
                binding.carouselContainer.visibility = View.VISIBLE
                // Pages are served by a pager adapter on the fragment's child fragment manager;
                // with a null listener, null is passed.
                val sliderAdapter1 = StoreOffersPagerAdapter(listener?.childFragmentManager, sessionsList)
                binding.viewPager.clipToPadding = false
                // Page height comes from carouselHeight applied to the screen width minus
                // dpToPx(52), so pages keep the proportions that helper defines for the available
                // width.
                val screenWidth = DisplayUtils.getScreenWidth(activity)
                val offset = DisplayUtils.dpToPx(52f)
                val width = screenWidth - offset
                binding.viewPager.layoutParams.height =  DisplayUtils.carouselHeight(width)
                // Pages are separated by dpToPx(12), and two pages on each side stay loaded
                // offscreen.
                binding.viewPager.pageMargin = DisplayUtils.dpToPx(6f + 6f)
                binding.viewPager.adapter = sliderAdapter1
                binding.viewPager.offscreenPageLimit = 2
                binding.indicator.setViewPager(binding.viewPager)
                // After the pager is set up, the container stays visible only when isTabletLayout
                // is true; otherwise it is hidden without calling hideItem.
                if(!AppUtils.isTabletLayout(activity)) binding.carouselContainer.visibility = View.GONE else binding.carouselContainer.visibility = View.VISIBLE
            } else {
                binding.carouselContainer.visibility = View.GONE
                adapter.hideItem(position)
            }

        }

    }


    /**
     * Package section. It lists bundles of courses for the row's StoreHomeEntity, 25 per page, and
     * keeps only entries that hold more than one course. Server paging uses SKIP and TOTAL_ITEMS,
     * while visibility and view-more use TOTAL_ITEMS_PACKAGE, the running count of entries
     * actually kept.
     */
    class PackageHolder(private val activity: BaseActivity?, private val adapter: AnyFeedAdapter2, private val binding: SectionFeedBinding) : RecyclerView.ViewHolder(binding.root) {

        fun getActivity(): BaseActivity? { return activity }

        companion object {

            /**
             * Zeroes the spacer and marks the position hidden, like the other list sections.
             */
            private fun hideSection(holder: PackageHolder, position: Int, hideContainer: Boolean = true) {

                holder.binding.spacer.visibility = View.GONE
                holder.binding.spacer.layoutParams.height = 0

                holder.adapter.hideItem(position)
            }

            /**
             * Always reports the section as curated, and opens the course view-all screen with the
             * entity plus the package view-all flag set to true.
             */
            private fun onPackageClick(title: String?, position: Int, data: AnyFeedMain, holder: PackageHolder, storeHomeEntity: StoreHomeEntity?, v: View) {
                AnalyticsTracker.trackViewAll(title, true, position, data.TOTAL_ITEMS,"other_categories", holder.adapter.hiddenPositions)
                val intent = Intent(holder.activity, AnyFeedCourseViewAllActivity::class.java)
                intent.putExtra(BundleKeys.getStoreHomeEntityKey(), storeHomeEntity)
                intent.putExtra(BundleKeys.getPackageViewAllKey(), true)
                holder.activity?.startActivity(intent)
            }

            /**
             * The view-all button replays the view-more click, so both controls open the package
             * view-all screen.
             */
            private fun onViewAllClick(holder: PackageHolder, v: View) {
                holder.binding.titleLayout.viewMore.callOnClick()
            }

            /**
             * Unlike the course version, this only toggles the link and does not write
             * shouldShowViewMore, which the package scroll listener never reads.
             */
            private fun updateViewMore(holder: PackageHolder, totalItems: Int) {
                if (totalItems > 1) {
                    holder.binding.titleLayout.viewMore.visibility = View.VISIBLE
                } else {
                    holder.binding.titleLayout.viewMore.visibility = View.GONE
                }
            }
            /**
             * Reveals the list and the spacer, and clears the hidden mark for this position.
             */
            private fun showPackages(holder: PackageHolder, position: Int) {
                holder.binding.recycler.visibility = View.VISIBLE
                holder.binding.loading.root.visibility = View.GONE
                holder.binding.spacer.visibility = View.VISIBLE
                holder.binding.spacer.layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT
                holder.adapter.showItem(position)
            }

            /**
             * Fetches one page and appends the kept entries to the package adapter. lastSkip is
             * recorded, but no duplicate guard reads it here; the isLoading flag shared with the
             * scroll listener is what holds back repeated requests.
             */
            private fun loadPackages(data: AnyFeedMain, holder: PackageHolder, adapter: AnyFeedPackageAdapter, isLoading: BooleanArray, position: Int) {
                data.lastSkip = data.SKIP
                // The final true argument is passed to buildPackageParams on every page.
                ApiClient.fetchSubFilters(ApiClient.buildPackageParams(data.storeHomeEntity, data.LIMIT, data.SKIP, true), object : ApiClient.SubFilterCallback {
                    override fun onSuccess(subFilterResponse: SubFilterResponse) {
                        if (holder.getActivity() == null) return
                        // SKIP advances by LIMIT per page, and TOTAL_ITEMS is the server's total
                        // before filtering, so paging continues while unfiltered items remain even
                        // if a page contributes nothing.
                        data.SKIP += data.LIMIT
                        data.TOTAL_ITEMS = subFilterResponse.subHome?.total ?: 0

                        val subHomeBooks = AppUtils.parseSubHomeBooks(SessionUtility.getInstance(holder.getActivity()), subFilterResponse.subHome.data)
                        // Only bundles holding more than one course count as packages
                        val finalList = subHomeBooks!!.filter { it.coursesPackage.size > 1 }
                        // Kept entries accumulate across pages. Example: two pages of 25 with 3
                        // and 5 single-course entries dropped give 22 and then 42.
                        data.TOTAL_ITEMS_PACKAGE += finalList.size
                        adapter.addItems(ArrayList(finalList))
                       // View-more appears once more than one package has been kept, and the
                       // section collapses while none has been.
                       updateViewMore(holder, data.TOTAL_ITEMS_PACKAGE)
                        if (data.TOTAL_ITEMS_PACKAGE < 1) hideSection(holder, position) else showPackages(holder, position)
                        isLoading[0] = false
                    }

                    // The fetched flag is reset so the next bind retries; isLoading is not touched
                    // on this path.
                    override fun onError(error: ApiError) {
                        data.isDataListFetched = false
                        hideSection(holder, position, true)
                    }
                })
            }
        }

        /**
         * Starts each bind in the loading state, resets LIMIT to 25, wires the title and both
         * view-all controls, installs a fresh package adapter and scroll listener, and then
         * fetches or restores from the row's counters.
         */
        fun bind(data: AnyFeedMain, position: Int) {
            val storeHomeEntity = data.storeHomeEntity

            binding.spacer.visibility = View.VISIBLE
            binding.recycler.visibility = View.GONE
            binding.loading.root.visibility = View.VISIBLE

            val isLoading = BooleanArray(1)
            data.run {
                LIMIT = 25

                val title = data.storeHomeEntity?.title

                // This local shadows the row's own isAllCoursesSection inside run; it picks the
                // vertical layout and the view-all button for this holder only.
                val isAllCoursesSection = data.storeHomeEntity?.storeSection == StoreSection.ALL_COURSES

                if (activity == null) return

                CategoryLayoutHelper.bindTitle(activity, title, if (storeHomeEntity != null) storeHomeEntity.titleIcon else DrawableRes.ic_courses_label, binding.titleLayout)

                if(storeHomeEntity != null && !storeHomeEntity.isGraphyCurated ) {
                    binding.titleLayout.iconLayout.visibility = View.GONE
                } else {
                    binding.titleLayout.iconLayout.visibility = View.VISIBLE
                }

                binding.spacer.layoutParams = CategoryLayoutHelper.createParams(activity, 0, 0)

                binding.titleLayout.viewMore.setOnClickListener {
                    onPackageClick(title, position, data, this@PackageHolder, storeHomeEntity, it)
                }

                // View-more starts visible here and is corrected by updateViewMore once a count is
                // known.
                binding.titleLayout.viewMore.visibility = View.VISIBLE

                if(isAllCoursesSection) {
                    binding.viewAll.visibility = View.VISIBLE
                } else {
                    binding.viewAll.visibility = View.GONE
                }
                binding.viewAll.setOnClickListener { onViewAllClick(this@PackageHolder, it) }

                val layoutManager = WrapContentLinearLayoutManager(activity, if(isAllCoursesSection) LinearLayoutManager.VERTICAL else LinearLayoutManager.HORIZONTAL, false)
                // Inside bind, adapter is this package list adapter and shadows the holder's
                // feed-adapter field; the companion functions reach the feed adapter through
                // holder.adapter.
                val adapter = AnyFeedPackageAdapter(activity, storeHomeEntity?.itemList ?: arrayListOf(), isAllCoursesSection)
                binding.recycler.layoutManager = layoutManager
                binding.recycler.adapter = adapter
                binding.recycler.isNestedScrollingEnabled = false

                // A recycled holder keeps the listener of the item it showed before.
                binding.recycler.clearOnScrollListeners()
                // Loads the next page once the last item is fully visible
                binding.recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // The layout manager is read from the RecyclerView at scroll time, so this
                        // listener does not keep a reference to the one created above.
                        val scrollLayoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                        val totalItemCount = scrollLayoutManager.itemCount
                        val lastVisibleItemPosition = scrollLayoutManager.findLastCompletelyVisibleItemPosition()

                        val isLastItem = lastVisibleItemPosition >= totalItemCount - 1
                        // The next page loads when the last item is fully visible, no request is
                        // pending, and SKIP is below the server total. Example: with TOTAL_ITEMS
                        // 60, requests start at SKIP 0, 25 and 50, and paging stops once SKIP
                        // reaches 75.
                        if (!isLoading[0] && isLastItem && data.SKIP < data.TOTAL_ITEMS) {
                            isLoading[0] = true
                            loadPackages(data, this@PackageHolder, adapter, isLoading, position)
                        }
                    }
                })

                // The first bind marks the row fetched before requesting, so rebinds during the
                // request take the restore path.
                if (!isDataListFetched) {
                    isDataListFetched = true
                    loadPackages(data, this@PackageHolder, adapter, isLoading, position)
                } else {
                   // Restoring reads the kept-package count. A zero count collapses the section
                   // unless the server total is -1, in which case the loading state remains.
                   updateViewMore(this@PackageHolder, TOTAL_ITEMS_PACKAGE)
                    if (TOTAL_ITEMS_PACKAGE > 0) {
                        showPackages(this@PackageHolder, position)
                    } else if(TOTAL_ITEMS != -1){
                        hideSection(this@PackageHolder, position)
                    }
                }
            }
        }
    }
}
