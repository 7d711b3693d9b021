/*
 * Shows the details panel under the video player. It reads the host activity's intent extras, puts
 * the item title on screen and, for course items, fills a tabbed pager with discussion and
 * description pages. It also watches the current watch time held in a view model shared with the
 * host activity. On each change it shows either a progress bar with the amount watched or a help
 * message once the watch time reaches the model's seek position. onCreateView sets the binding,
 * view model and activity before readIntentExtras runs, and observation starts only in
 * onViewCreated, so every callback finds them set.
 */
package com.galridex.reader.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import app.databinding.CourseItemBinding
import app.livesession.VideoProgressViewModel
import app.store.BaseFragment
import com.galridex.reader.activity.ExoPlayerActivity
import com.galridex.reader.utility.CourseItemCache
import com.galridex.reader.R.color as ColorRes
import com.galridex.reader.R.string as StringRes

class CourseItemFragment : BaseFragment() {

    /**
     * Created in onCreateView; any use before that, such as an early call to updateTabsVisibility,
     * throws because the property is lateinit.
     */
    lateinit var binding: CourseItemBinding
    /**
     * Defaults to true and is overwritten only when the intent carries ALLOW_DISCUSSION; it
     * decides both the pager's page count and which page titles appear.
     */
    var allowDiscussion: Boolean = true
        private set
    private var isCourseItem: Boolean = false
    var isSample: Boolean = false
        private set
    var itemId: String = ""
        private set
    var courseId: String = ""
        private set
    private var itemTitle: String? = ""
    var isItemDownloaded: Boolean = false
        private set
    private lateinit var exoPlayerViewModel: VideoProgressViewModel
    /**
     * Taken from the host activity in onCreateView; the cast there throws if the fragment sits in
     * any other activity.
     */
    lateinit var exoPlayerActivity: ExoPlayerActivity

    companion object {
        @JvmStatic
        fun newInstance(): CourseItemFragment {
            val itemFragment = CourseItemFragment()
            // The arguments start as an empty bundle, because every value this fragment uses comes
            // from the activity's intent instead.
            itemFragment.arguments = Bundle()
            return itemFragment
        }

    }

    private fun observeProgress() {
        // Bound to the view's lifecycle owner, so updates stop when the view is destroyed.
        exoPlayerViewModel.getCurrentWatchTime().observe(viewLifecycleOwner) {
            onProgressChanged(it)
        }
    }

    private fun onProgressChanged(currentProgress: Double?) {
        // Both the seek position and the watch time are forced non-null, so the model must hold
        // values before the first update arrives.
        val protectionThreshold = exoPlayerViewModel.getSeekPosition().value!!
        // With a seek position of 60.0, a watch time of 45.0 shows progress, and 60.0 or more
        // shows the help text.
        if (protectionThreshold == 0.0) {
            binding.needHelpText.visibility = View.GONE
            binding.progressLayout.visibility = View.GONE
        } else if (currentProgress!! < protectionThreshold) {
            showProgress(currentProgress)
        } else {
            showNeedHelp()
        }
    }


    private fun readIntentExtras() {
        val intent = exoPlayerActivity.intent
        // The COURSE_ID extra marks a course item. Without it only the item ID and title are read,
        // and isSample, courseId and the download flag keep their defaults.
        if (intent.hasExtra("COURSE_ID")) {
            isCourseItem = true
            isSample = intent.getBooleanExtra("IS_SAMPLE", false)
            itemId = intent.getStringExtra("ITEM_ID") ?: ""
            courseId = intent.getStringExtra("COURSE_ID") ?: ""
            itemTitle = intent.getStringExtra("ITEM_TITLE")
            isItemDownloaded = intent.getBooleanExtra("IS_ITEM_DOWNLOADED", false)
            // Checked separately, so a missing extra keeps the default true rather than the
            // getter's fallback.
            if (intent.hasExtra("ALLOW_DISCUSSION"))
                allowDiscussion = intent.getBooleanExtra("ALLOW_DISCUSSION", true)
        } else {
            isCourseItem = false
            itemId = intent.getStringExtra("ITEM_ID") ?: ""
            itemTitle = intent.getStringExtra("ITEM_TITLE")
        }

        binding.itemTitleText.text = itemTitle
        // Plain items get a white background and no pager. A course item gets the pager unless
        // discussion is off and the course cache reports itself cached, so a course item with
        // discussion off and no cached course still gets a one-page pager.
        if (!isCourseItem || (!allowDiscussion && CourseItemCache.getInstance().isCourseCached)) {
            binding.pagerContainer.setBackgroundColor(resources.getColor(ColorRes.white_bg))
            binding.viewPager.setBackgroundColor(resources.getColor(ColorRes.white_bg))
        } else {
            setupViewPager()
        }

    }

    private fun showNeedHelp() {
        // The message is localized and formatted with the session's supportEmailBCC value.
        val string = SpannableString(
            applicationLevel.getLocalizedFormattedString(
                StringRes.need_help,
                "need_help",
                sessionUtility.getString("supportEmailBCC")
            )
        )
        // The colour runs from after the question to the end: from character 25 in the English
        // text. A text without a question is coloured whole.
        val colourStart = string.indexOf('?') + 1
        string.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    requireContext(),
                    ColorRes.stroke_blue_color
                )
            ),
            colourStart,
            string.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Showing help hides the progress layout; together with showProgress and the zero case,
        // the two views never show at the same time after an update.
        binding.needHelpText.text = SpannableString.valueOf(string)
        binding.needHelpText.visibility = View.VISIBLE
        binding.progressLayout.visibility = View.GONE
    }

    private fun showProgress(currentProgress: Double) {
        val totalWatchTime = exoPlayerViewModel.getDuration().value!!
        // Once the watch time reaches the duration the indicator turns red, and nothing in this
        // class sets the colours back for the life of the view.
        if (currentProgress >= totalWatchTime) {
            binding.watchProgressIndicator.setIndicatorColor(
                ContextCompat.getColor(
                    requireContext(),
                    ColorRes.indicator_dark_red
                )
            )
            binding.watchProgressIndicator.setTrackColor(
                ContextCompat.getColor(
                    requireContext(),
                    ColorRes.indicator_light_red
                )
            )
        }
        // Both values are truncated to whole numbers before the integer division: 30.7 watched
        // against a seek position of 60.0 gives 30 * 100 / 60 = 50.
        binding.watchProgressIndicator.progress =
            (currentProgress.toInt() * 100) / exoPlayerViewModel.getSeekPosition().value!!.toInt()
        // Fills the localized text with the whole watched amount and the whole seek position,
        // which are 30 and 60 in the example above.
        binding.watchMinutesLeftText.text =
            applicationLevel.getLocalizedFormattedString(
                StringRes.watch_minute_left,
                "course_completed_progress",
                currentProgress.toInt().toString(),
                exoPlayerViewModel.getSeekPosition().value!!.toInt().toString()
            )
        binding.watchLimitMessage.text =
            applicationLevel.getLocalizedString(StringRes.watch_limit_msg, "watch_limit_msg")
        binding.progressLayout.visibility = View.VISIBLE
        binding.needHelpText.visibility = View.GONE
    }

    fun updateTabsVisibility() {
        // Landscape hides the title, tabs and pager. Portrait always shows the title, and shows
        // the tabs and pager only for course items.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isCourseItem) {
                binding.tabLayout.visibility = View.VISIBLE
                binding.viewPager.visibility = View.VISIBLE
            } else {
                binding.viewPager.visibility = View.GONE
                binding.tabLayout.visibility = View.GONE
            }
            binding.itemTitleText.visibility = View.VISIBLE
        } else {
            binding.viewPager.visibility = View.GONE
            binding.tabLayout.visibility = View.GONE
            binding.itemTitleText.visibility = View.GONE
        }
    }

    fun setupViewPager() {
        // Uses the child fragment manager so the pages belong to this fragment. Attaching the tab
        // layout afterwards takes its tab labels from getPageTitle.
        val adapter = DiscussionPagerAdapter(childFragmentManager)
        binding.viewPager.adapter = adapter
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    inner class DiscussionPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Both titles are resolved when the adapter is built. The description title sits at index
         * 1 and serves both the one-page and two-page layouts.
         */
        private val titles = arrayOf(
            applicationLevel.getLocalizedString(
                StringRes.coursediscussion,
                "coursediscussion"
            ),
            applicationLevel.getLocalizedString(
                StringRes.coursedescription,
                "coursedescription"
            )
        )

        override fun getCount(): Int {
            return if (allowDiscussion) 2 else 1
        }

        override fun getItem(position: Int): Fragment {
            var index = position
            var fragment: Fragment? = null
            // Without discussions the only page is the description
            if (!allowDiscussion) index = 1

            // Index 0 builds the discussion feed and index 1 the description; each new page takes
            // its arguments from this fragment's intent-derived fields.
            when (index) {
                0 -> {
                    fragment = DiscussionFragment()
                    val bundle = Bundle().apply {
                        putString("FEED_TYPE", "All")
                        putBoolean("FROM_COURSE_TAB", true)
                        putBoolean("IS_SAMPLE", isSample)
                        putString("CIRCLE_ID", "")
                        putString("ITEM_ID", itemId)
                        putString("COURSE_ID", courseId)
                        putString("DISCUSSION_TYPE", "")
                        // The discussion page is always told it is not downloaded, while the
                        // description page below gets the real download flag.
                        putBoolean("IS_DOWNLOADED", false)
                        putBoolean("IS_VIDEO", true)
                    }
                    fragment.arguments = bundle
                }
                1 -> {
                    fragment = CourseDescriptionFragment()
                    val bundle = Bundle().apply {
                        putString("ITEM_ID", itemId)
                        putString("COURSE_ID", courseId)
                        putBoolean("IS_SAMPLE", isSample)
                        putBoolean("IS_ITEM_DOWNLOADED", isItemDownloaded)
                    }
                    fragment.arguments = bundle
                }


            }
            // The when covers only 0 and 1, so any other index would throw here; getCount keeps
            // positions within that range.
            return fragment!!
        }

        override fun getPageTitle(position: Int): CharSequence {
            // Mirrors getItem: with discussions off, position 0 gets the description title.
            if (allowDiscussion) {
                return titles[position]
            } else
                return titles[1]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CourseItemBinding.inflate(inflater, container, false)
        val parentActivity = requireActivity()
        // The view model is scoped to the activity, so this fragment reads the same watch-time,
        // seek and duration values that the activity holds.
        exoPlayerViewModel = ViewModelProvider(parentActivity).get(VideoProgressViewModel::class.java)
        exoPlayerActivity = activity as ExoPlayerActivity
        readIntentExtras()
        return binding.rootContainer
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeProgress()
    }

}
