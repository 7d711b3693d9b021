/*
 * Runs the store screen, which has four parts. A top bar has drawer, search and notification
 * buttons and a cart badge. Below it are an auto-sliding banner pager with dot indicators and an
 * autocomplete course search. A child container holds either a filtered or a plain course list.
 * onViewCreated wires the buttons and search, builds the banners and inserts the content fragment;
 * onResume refreshes the badge and restarts the slide timer, and onPause stops it. The handler,
 * slideIndex and currentPosition are shared by the slide runnable, loadBanners and the lifecycle
 * methods. Picking a search suggestion swaps the container to search results and hides the
 * banners; clearing the search puts the content fragment back.
 */
package app.store

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.adapters.OffersPagerAdapter
import app.databinding.FragmentStoreOldBinding
import network.RetrofitClient
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.galridex.reader.R
import com.galridex.reader.activity.NotificationActivity
import com.galridex.reader.activity.SearchActivity
import com.galridex.reader.fragments.SearchResultsFragment
import com.galridex.reader.fragments.StoreCoursesFragment
import com.galridex.reader.fragments.StoreFilterFragment
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.DisplayUtils
import com.galridex.reader.utility.SessionUtility
import org.json.JSONException

class StoreFragment : BaseFragment() {

    private val TAG = "StoreFragment"

    lateinit var binding : FragmentStoreOldBinding

    /**
     * Carries the banner slide chain: slideRunnable reposts itself here every 4000 ms until it
     * stops or is removed.
     */
    private val handler = Handler();
    /**
     * Next page the slide runnable will show. It is never reset, so after a pause the slides carry
     * on from where they stopped.
     */
    private var slideIndex = 0;
    /**
     * Records the slide runnable's next index; loadBanners moves the pager to this page.
     */
    private var currentPosition = 0
    private var searchAdapter: ArrayAdapter<String>? = null

    private var bannerAdapter: OffersPagerAdapter? = null
    /**
     * Banner height in pixels. loadBanners chooses it by orientation and writes it to the banner
     * container's layout params.
     */
    private var bannerHeight = 0

    companion object {
        fun newInstance() = StoreFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil
            .inflate(inflater, R.layout.fragment_store_old, container, false)
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // Cancels the pending auto-slide while paused. onResume posts it again.
        handler.removeCallbacks(slideRunnable)
    }

    override fun onResume() {
        super.onResume()
        hideKeyboard()
        updateCartBadge()
        // Removing before posting means a resume never leaves two slide chains running side by
        // side. No chain starts when the adapter is missing or has no pages.
        handler.removeCallbacks(slideRunnable)
        if ((bannerAdapter?.count ?: 0) > 0) {
            handler.postDelayed(slideRunnable, 4000)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners()
        setupSearch()
        loadBanners()
        showContentFragment()
    }

    /** Cart badge **/
    private fun updateCartBadge() {
        // The badge appears only for a positive count; zero or a negative count hides it. For
        // example, 3 shows the text "3".
        val count = getSessionUtility().getCartItemCount()
        binding.cartBadge.visibility = View.GONE
        if (count > 0) {
            binding.cartBadge.visibility = View.VISIBLE
            binding.cartBadge.text = String.format("%d", count)
        } else {
            binding.cartBadge.visibility = View.GONE
        }
    }

    /** Click listeners **/
    private fun setupClickListeners() {
        binding.menuButton.setOnClickListener { openDrawer(it) }
        binding.searchButton.setOnClickListener { openSearch(it) }
        binding.clearButton.setOnClickListener { clearSearch(it) }
        binding.notificationButton.setOnClickListener { openNotifications(it) }
    }

    /** Menu drawer **/
    private fun openDrawer(view: View) {
        (activity as HomeActivity).binding.drawerLayout.openDrawer(Gravity.LEFT)
    }

    /** Search box **/
    private fun openSearch(view: View) {
        startActivity(Intent(requireActivity(), SearchActivity::class.java))
    }

    /** Clear Search box **/
    private fun clearSearch(view: View) {
        // Returns the bar to its browsing state: the toolbar buttons come back, the search bar
        // hides, and the content fragment replaces any search results in the container.
        binding.searchInput.setText("")
        binding.notificationButton.visibility = View.VISIBLE
        binding.searchButton.visibility = View.VISIBLE
        binding.menuButton.visibility = View.VISIBLE
        binding.searchBarLayout.visibility = View.GONE
        hideKeyboard()

        showContentFragment()
    }

    /** Notifications **/
    private fun openNotifications(view: View) {
        // Opens the notifications only when no login prompt was shown
        if (!DisplayUtils.showLoginPromptIfRequired(requireActivity(), "STORE", getApplicationLevel().getLocalizedString(R.string.login_notification_alert, "login_notification_alert"))) {
            startActivity(Intent(requireActivity(), NotificationActivity::class.java))
        }
    }

    /** Indicators **/
    private fun setupIndicators() {

        // Clears earlier dots so that repeated calls do not stack indicators.
        binding.dotsLayout.removeAllViews()

        // Callers must make sure the adapter exists and has at least one page, because dots[0] is
        // marked selected below.
        val count = bannerAdapter!!.count
        val dots = arrayOfNulls<ImageView>(count)

        for (i in dots.indices) {
            dots[i] = ImageView(requireContext())
            dots[i]?.setImageDrawable(resources.getDrawable(R.drawable.nonselecteditem_dot))
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // These margins are raw pixels, not dp.
            params.setMargins(4, 0, 4, 0)
            binding.dotsLayout.addView(dots[i], params)
        }

        dots[0]?.setImageDrawable(resources.getDrawable(R.drawable.selecteditem_dot))

        // Each call adds another listener to the same pager.
        binding.viewPager.addOnPageChangeListener(DotPageListener(count, dots, this))
    }

    // Search functionalities
    fun hideKeyboard() {
        // Focus moves to the search input first, so its window token is the one used to hide the
        // keyboard.
        binding.searchInput.requestFocus();
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.searchInput.windowToken, 0)
    }

    private fun onSearchItemClicked(
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ) {

        hideKeyboard()

        // The suggestion text at the tapped position becomes the query passed to the results
        // fragment.
        val searchedQuery = searchAdapter?.getItem(position).toString()

        // inserted into the fragment container
        val srf = SearchResultsFragment()

        val bundle = Bundle()
        bundle.putString("ITEM_TYPE", "courses")
        bundle.putBoolean("IS_SEARCH", true)
        bundle.putString("SEARCH_QUERY", searchedQuery)

        srf.arguments = bundle

        // Replaces whatever the container holds, whether the course list or earlier results; the
        // banners are then hidden so only the results show.
        childFragmentManager.beginTransaction().replace(R.id.frame_container, srf).commit()

        searchAdapter?.clear()
        binding.bannerContainer.visibility = View.GONE
    }

    /** Search Input **/
    fun searchCourses(q: String) {
        // Called on every text change, so each keystroke sends its own search request, and each
        // response rewrites the suggestions as it arrives.
        val retrofit = RetrofitClient.getClient().create(ApiInterface::class.java)
        retrofit.searchCourses(query = q, type = "courses").enqueue(object : retrofit2.Callback<Any?> {
            // Failures are ignored, so the previous suggestions stay in the adapter.
            override fun onFailure(call: retrofit2.Call<Any?>, t: Throwable) {
            }

            override fun onResponse(call: retrofit2.Call<Any?>, response: retrofit2.Response<Any?>) {
                val courseNames = ArrayList<String?>()
                // The body is read as a list of maps with a "text" entry. Any other body gives no
                // suggestions, and items that are not maps or lack the key add null entries.
                val org = response.body()
                (org as? List<*>)?.forEach { courseNames.add((it as? Map<*, *>)?.get("text")?.toString()) }

                searchAdapter?.clear()
                searchAdapter?.addAll(courseNames)
                // Filtered again so the drop-down shows these suggestions, not the last filter's.
                searchAdapter?.filter?.filter(binding.searchInput.text, binding.searchInput)
            }
        })
    }

    fun setupSearch() {
        // auto complete text search view
        searchAdapter = ArrayAdapter(
            requireContext(), // context
            R.layout.item_course_search,   // single layout drop down view
            R.id.autoCompleteItem, // same id of autocomplete textview used in the above layout file
            ArrayList<String>()
        )

        // Suggestions drop down after a single typed character.
        binding.searchInput.threshold = 1
        binding.searchInput.setAdapter(searchAdapter)
        binding.searchInput.setOnItemClickListener { parent, view, position, id ->
            onSearchItemClicked(
                parent,
                view,
                position,
                id
            )
        }

        binding.searchInput.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every change, including deletions, starts a new search with the full current
                // text.
                s?.let { searchCourses(it.toString()) }
            }
        })
    }

    /**
     * Keeps the indicator dots in step with the pager: on each page change, every dot is reset and
     * the dot at the new position is marked selected. count must match both the dots array size
     * and the pager's page count so that the loop and the lookup stay in range.
     */
    class DotPageListener(private val count: Int, private val dots: Array<ImageView?>, private val fragment: StoreFragment) :
        ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            for (i1 in 0 until count) {
                dots[i1]!!.setImageDrawable(fragment.resources.getDrawable(R.drawable.nonselecteditem_dot))
            }
            dots[position]!!.setImageDrawable(fragment.resources.getDrawable(R.drawable.selecteditem_dot))
        }

        override fun onPageScrollStateChanged(state: Int) {

        }

    }

    /** Banner **/
    private val slideRunnable = object : Runnable {
        // Slides only while the fragment is attached and its activity is not finishing; otherwise
        // nothing is reposted and the chain ends.
        override fun run() {
            if (this@StoreFragment.isAdded && !this@StoreFragment.requireActivity().isFinishing) {
                // With a single banner there is nothing to slide, so the chain ends here.
                if (this@StoreFragment.bannerAdapter!!.count > 1) {
                    // Ends the chain once slideIndex passes the page count, so the banners do not
                    // wrap back to the first one. With three banners, the run that finds
                    // slideIndex at 4 stops.
                    if (slideIndex > this@StoreFragment.bannerAdapter!!.count) {
                        handler.removeCallbacks(this)
                    } else {
                        binding.viewPager.setCurrentItem(slideIndex, true)
                        handler.postDelayed(this, 4000)
                        // slideIndex is incremented after the next run is posted, and
                        // currentPosition keeps the same value so that loadBanners can restore it.
                        currentPosition = ++slideIndex
                    }
                }
            }
        }
    }

    fun loadBanners() {
        // Stops any chain from an earlier load before the adapter is replaced.
        handler.removeCallbacks(slideRunnable)

        // Here the offers JSON is only checked for being present and non-empty; the adapter itself
        // is built from the fragment manager and context.
        val bannerJson = AppUtils.getOffers(SessionUtility.getInstance(context))

        if (bannerJson == null || bannerJson.length() == 0) {
            binding.bannerContainer.visibility = View.GONE
            return
        }

        binding.bannerContainer.visibility = View.VISIBLE

        val display = this@StoreFragment.resources.displayMetrics
        val width = display.widthPixels
        val height = display.heightPixels

        // Portrait uses a 260 dp banner and a ratio of 1.0. Landscape uses 220 dp and the screen's
        // height over its width, for example 1080 / 1920 = 0.5625.
        if (this@StoreFragment.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this@StoreFragment.bannerHeight = AppUtils.dpToPx(this@StoreFragment.resources, 260.0f)
                .toInt()
            this@StoreFragment.bannerAdapter = OffersPagerAdapter(
                this@StoreFragment.childFragmentManager,
                this@StoreFragment.requireContext(),
                1.0f
            )
        } else {
            this@StoreFragment.bannerHeight = AppUtils.dpToPx(this@StoreFragment.resources, 220.0f)
                .toInt()
            this@StoreFragment.bannerAdapter = OffersPagerAdapter(
                this@StoreFragment.childFragmentManager,
                this@StoreFragment.requireContext(),
                height.toFloat() / width.toFloat()
            )
        }

        binding.viewPager.adapter = bannerAdapter

        // Exceptions while building indicators or scheduling are printed and skipped, which leaves
        // the banners without dots or auto-slide.
        try {
            if (this@StoreFragment.bannerAdapter!!.count > 0) {
                // Keeps every banner page alive, so sliding between pages does not recreate them.
                binding.viewPager.offscreenPageLimit = this@StoreFragment.bannerAdapter!!.count
                setupIndicators()
                handler.postDelayed(this@StoreFragment.slideRunnable, 4000)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val paramsBanner: FrameLayout.LayoutParams =
            binding.bannerContainer.layoutParams as CollapsingToolbarLayout.LayoutParams
        paramsBanner.height = this@StoreFragment.bannerHeight
        binding.bannerContainer.layoutParams = paramsBanner

        // Moves the pager to the page index the slide runnable last recorded.
        binding.viewPager.currentItem = this@StoreFragment.currentPosition
    }

    /** Container **/
    private fun showContentFragment() {
        // Banners are shown again here, which is how clearing a search brings them back after
        // results hid them.
        binding.bannerContainer.visibility = View.VISIBLE
        var f: Fragment
        val session = SessionUtility.getInstance(requireActivity())

        try {
            val androidOptions = session.getOrgResponseJson().getJSONObject("androidOptions")
            val storeTheme = androidOptions.optString("storeTheme", "")
            // The filter fragment is chosen when storeTheme contains "filterview" in any letter
            // case, or when a non-empty storeFilters array exists. For example, storeTheme
            // "FilterView" picks it; otherwise the plain course list is used.
            when {
                (storeTheme != null && storeTheme.contains("filterview", true)) ||
                        (androidOptions.has("storeFilters") && androidOptions.getJSONArray("storeFilters").length() > 0) -> {
                    f = StoreFilterFragment()
                }
                else -> {
                    f = StoreCoursesFragment()
                }
            }
            val bundle = Bundle()
            bundle.putString("ITEM_TYPE", "courses")
            f.setArguments(bundle)
            childFragmentManager.beginTransaction()
                .replace(R.id.frame_container, f)
                .commit()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

}
