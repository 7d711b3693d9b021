/*
 * Binds live-session records to RecyclerView rows in one of three row kinds and launches the
 * screens that a row's taps lead to. The last position becomes a loading row while isLoading is
 * set. Every other position uses DetailedItemViewHolder when isCompact or isDetailedLayout holds,
 * and ListItemViewHolder otherwise; onCreateViewHolder, onBindViewHolder and onViewRecycled must
 * all apply that same test. Both holders read their record by position from the adapter's shared
 * items list, size the card, fill text, chip and price views, and keep the CountDownTimer returned
 * by the status-chip helper so that recycling can cancel it. Taps on a detailed card call back
 * into the adapter, which either requests meeting details through NetworkUtils with a
 * MeetingCallback or opens ExoPlayerActivity with a stream URI.
 */
package app.feed

import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.community.activities.MessageActivity
import com.galridex.reader.activity.DyteLiveClassActivity
import com.galridex.reader.activity.ExoPlayerActivity
import com.galridex.reader.activity.ZoomLiveClassActivity
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.livesessions.LiveSessionUiHelper
import com.galridex.reader.home.livesessions.LiveSessionStatus
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity
import com.galridex.reader.models.LiveSessionModel
import com.galridex.reader.models.ZoomMeetingResponse
import com.galridex.reader.utility.ApiClient
import com.galridex.reader.utility.AppConfig
import com.galridex.reader.utility.NetworkUtils
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.DisplayUtils
import com.galridex.reader.utility.ImageLoader
import com.galridex.reader.utility.SessionUtility
import app.databinding.LiveSessionItemBinding
import app.databinding.LiveSessionVerticalItemBinding
import app.databinding.LoadMoreItemBinding
import app.livesession.DownloadViewModel
import com.galridex.reader.R.color as ColorRes
import com.galridex.reader.R.drawable as DrawableRes
import com.galridex.reader.R.string as StringRes
import java.text.SimpleDateFormat

// Live session cards for a feed: a simple list card, a detailed card with
// join / recording / notes actions, and a loading row at the end of the list.

class LiveSessionAdapter(val activity: BaseActivity, var items : ArrayList<LiveSessionModel>, private val isCompact: Boolean = false, private val showDetails: Boolean = false, val enrolled: Boolean = false, private val actionListener: DownloadViewModel? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Both holders pass this to AppUtils.getTimeInMillis to turn a session start string into epoch
     * millis for the status chip. The pattern expects milliseconds and a numeric zone offset, such
     * as +0530, and is built with the default locale.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    /**
     * getItemViewType returns one of these two values. Value 0 marks the loading row, and
     * onBindViewHolder, onCreateViewHolder and onViewRecycled all compare against it.
     */
    private val loadingViewType = 0
    private val defaultViewType = 1
    /**
     * When true, the final element of items stands for a loading row rather than a session.
     * getItemViewType reads it only for the last position, and removeLastItem resets it.
     */
    private var isLoading: Boolean = false

    /**
     * Computed once from constructor values, so the choice of holder class cannot change for the
     * adapter's life. Example: isCompact=false and enrolled=true give true; isCompact=true gives
     * false here, but isCompact alone still selects the detailed holder elsewhere.
     */
    private val isDetailedLayout: Boolean = !isCompact && enrolled

    private val logTag = "AnyFeedLiveSessionItemAdapter"
    /**
     * The holders use this for the price-layout visibility flag and for organization-info lookups.
     */
    val sessionUtility = SessionUtility.getInstance(activity)
    /**
     * Resolved once at construction: the stored symbol if it is not null, otherwise the string
     * resource. A paid session replaces it per card with the symbol of its own currency.
     */
    val currencySymbol = SessionUtility.getInstance(activity).currencySymbol ?: activity.resources.getString(StringRes.currency_symbol)

    /**
     * Binds the larger card, used when the adapter is compact or detailed. showJoin switches
     * between an action footer (join, recording, notes, discussion) and a price footer.
     * isCompactCard gives the card a fixed scaled width with margins instead of the full card
     * width. The holder keeps a reference to the adapter for items, the date format and the launch
     * methods.
     */
    class DetailedItemViewHolder(private val activity: BaseActivity, private val adapter: LiveSessionAdapter, private val binding: LiveSessionVerticalItemBinding, private val showJoin: Boolean, private val isCompactCard: Boolean) :
        RecyclerView.ViewHolder(binding.root) {

        // Holds the timer returned by LiveSessionUiHelper.setupStatusChip on a bind; only this
        // class assigns it, and the adapter's onViewRecycled cancels it. A bind that takes the
        // recording or full-batch branch does not assign it, so the earlier value stays.
        var timer: CountDownTimer? = null
            private set

        companion object {
            /**
             * Routes a button tap by session state. A LIVE status requests meeting details in
             * order to join; otherwise a completed recording opens the player. Any other state, or
             * a null id or title, does nothing. LIVE is tested first, so a live session that also
             * reports a finished recording joins rather than plays.
             */
            private fun onSessionClick(session: LiveSessionModel, holder: DetailedItemViewHolder, view: View) {
                if (LiveSessionStatus.fromValue(session.sessionStatus) == LiveSessionStatus.LIVE) {
                    session.id?.let { liveSessionId ->
                        session.title?.let { liveSessionTitle ->
                            holder.adapter.checkAndJoinSession(liveSessionId, liveSessionTitle, session.type)
                        }
                    }
                } else if (session.zoomResource?.recordingCompleted == true) {
                    session.id?.let { liveSessionId ->
                        session.title?.let { liveSessionTitle ->
                            holder.adapter.openExoPlayerForRecording(liveSessionId, liveSessionTitle)
                        }
                    }
                }
            }

            /**
             * Opens MessageActivity with no extras, so nothing about the tapped session reaches
             * it.
             */
            private fun openMessages(holder: DetailedItemViewHolder, view: View) {
                val intent = Intent(holder.activity, MessageActivity::class.java)
                holder.activity.startActivity(intent)
            }

            /**
             * Asks the view model for the session's notes with the string flag "true". With no
             * view model the tap is ignored. session.id must be non-null, because the !! throws
             * otherwise.
             */
            private fun markAttendance(downloadViewModel: DownloadViewModel?, session: LiveSessionModel, view: View) {
                if (downloadViewModel != null) {
                    downloadViewModel.fetchLiveVideoNotes("true", session.id!!)
                }
            }

            /**
             * Card-body tap. Enrolled adapters stop here, so only non-enrolled users reach
             * LiveSessionsLandingPageActivity, which receives the session id as ITEM_ID.
             */
            private fun openSessionLandingFromDetailed(holder: DetailedItemViewHolder, session: LiveSessionModel, view: View) {
                if (holder.adapter.enrolled) {
                    return
                }
                val intent = Intent(holder.activity, LiveSessionsLandingPageActivity::class.java)
                intent.putExtra("ITEM_ID", session.id)
                holder.activity.startActivity(intent)
            }
        }

        // Fills one card from items[position] in a fixed order: size, texts and cover, status
        // chip, registered chip, then either the action footer (showJoin) or the price footer, and
        // finally the card click. Most branches set visibility both ways because the holder is
        // reused for other positions.
        fun bindLiveSession(position: Int, downloadViewModel: DownloadViewModel?) {

            val liveSession: LiveSessionModel = adapter.items[position]

            // Starts from the adapter-wide symbol. Only isPaid == true swaps in the session's own
            // currency symbol, so free sessions and those with a null isPaid keep the default.
            var finalCurrencySymbol = adapter.currencySymbol
            liveSession.isPaid?.let {
                if (it) {
                    finalCurrencySymbol = AppUtils.getCurrencySymbol(liveSession.currency)
                }
            }

            var mainCardWidth = 0F
            var mainCardHeight = 0F

            // Compact cards get a fixed scaled width of 242; other cards use getCardWidth. In both
            // cases aspectHeight derives the image height from the chosen width.
            if (isCompactCard) {

                mainCardWidth = DisplayUtils.scaleWidth(242f)
                mainCardHeight = DisplayUtils.aspectHeight(mainCardWidth)

                binding.imageRoot.layoutParams.height = mainCardHeight.toInt()
                // Replaces the root's layout params with new LinearLayout params: fixed width,
                // wrap-content height, a 25dp top margin and a 20dp end margin.
                binding.sessionRoot.layoutParams = LinearLayout.LayoutParams(mainCardWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    setMargins(0, DisplayUtils.dpToPx(activity, 25f).toInt(), DisplayUtils.dpToPx(activity, 20f).toInt(), 0)
                }

            } else {

                /** Center Items Based on Width*/
                mainCardWidth = adapter.getCardWidth()
                mainCardHeight = DisplayUtils.aspectHeight(mainCardWidth)

                // Edits the existing params in place. The new width takes effect at the next
                // layout pass.
                binding.sessionRoot.layoutParams.width = mainCardWidth.toInt()
                binding.imageRoot.layoutParams.height = mainCardHeight.toInt()

            }

            binding.imageRoot.layoutParams.height = mainCardHeight.toInt()

            /**
             * Base data binding for all views
             *
             */

            binding.heading.text = liveSession.title
            binding.txtDate.text = liveSession.startTime?.let { AppUtils.formatDate(it, "dd MMMM yyyy") }
            // A null start or end time is interpolated into the template as the text null, so the
            // range can read "null to null"; a null start leaves the date line empty.
            binding.txtTime.text = "${liveSession.startTime?.let { AppUtils.formatDate(it, "hh:mm a") }} to ${liveSession.endTime?.let { AppUtils.formatDate(it, "hh:mm a") }}"
            ImageLoader.loadImage(binding.cover, ImageLoader.getImageUrl(liveSession.coverPath))

            // Hidden first so that each path below shows the chip only when it has content; this
            // clears what an earlier binding of this reused holder left behind.
            val chip = binding.genericChip
            chip.visibility = View.GONE

            // Set only when the registrations-closed chip is shown. A registered user later hides
            // that chip in favour of the registered chip.
            var chipDataBound = false

            // Chip priority: a finished recording wins, then a full batch, then the time-based
            // status chip.
            if (liveSession.zoomResource?.recordingCompleted == true) {
                chip.text = activity.applicationLevel.getLocalizedString(StringRes.recording_available, "recording_available")
                chip.setTextColor(activity.getColor(ColorRes.textColorPrimary))
                chip.setChipBackgroundColorResource(ColorRes.white)
                chip.setChipStrokeColorResource(ColorRes.white)
                chip.setChipIconResource(DrawableRes.ic_video_recording)
                chip.visibility = View.VISIBLE
            } else {
                // A batch is full when batchLimit is true and registrations have reached
                // batchSize, for example 30 of 30. batchSize must then be non-null, or the !!
                // throws. Short-circuit evaluation skips batchSize whenever batchLimit is not
                // true.
                if (liveSession.batchLimit == true &&
                    liveSession.registrations >= liveSession.batchSize!!
                ) {
                    // batch limit reached
                    if (!showJoin && !isCompactCard) {
                        // Only the non-compact price-footer card labels a full batch. Action cards
                        // and compact cards leave the chip hidden.
                        chip.text = activity.applicationLevel.getLocalizedString(StringRes.registrations_closed, "registrations_closed")
                        chip.setTextColor(activity.getColor(ColorRes.textColorPrimary))
                        chip.setChipBackgroundColorResource(ColorRes.white)
                        chip.setChipStrokeColorResource(ColorRes.white)
                        chip.setChipIconResource(DrawableRes.ic_lapsed_session)
                        chip.visibility = View.VISIBLE
                        chipDataBound = true
                    }
                } else {
                    // Needs both a status and a start time. The helper receives the start as epoch
                    // millis and returns a timer, which is stored so recycling can cancel it. The
                    // recording flag passed here is always false, because the true case took the
                    // first branch.
                    liveSession.sessionStatus?.let { sessionStatus ->
                        liveSession.startTime?.let { startTime ->
                            timer = LiveSessionUiHelper.setupStatusChip(activity.applicationLevel, chip, liveSession.zoomResource?.recordingCompleted == true, sessionStatus, AppUtils.getTimeInMillis(startTime, adapter.dateFormat)
                            )
                        }
                    }
                }
            }

            // The registered chip shows only on non-compact price-footer cards. There it replaces
            // a registrations-closed chip, but not a status chip.
            if (liveSession.userRegistered == true && !isCompactCard && !showJoin) {
                binding.registeredChip.visibility = View.VISIBLE
                if (chipDataBound) {
                    chip.visibility = View.GONE
                }
            } else {
                binding.registeredChip.visibility = View.GONE
            }

            // onCreateViewHolder passes enrolled as showJoin, so enrolled users get the action
            // footer and everyone else gets the price footer.
            if (showJoin) {

                // Compact action cards always show the join button but enable it only while LIVE;
                // the other background marks the disabled state.
                if (isCompactCard) {
                    if (LiveSessionStatus.fromValue(liveSession.sessionStatus) == LiveSessionStatus.LIVE) {
                        binding.viewRecordingButton.setBackground(activity.getDrawable(ColorRes.colorPrimary)!!)
                        binding.viewRecordingButton.isEnabled = true
                    } else {
                        binding.viewRecordingButton.isEnabled = false
                        binding.viewRecordingButton.setBackground(activity.getDrawable(ColorRes.text_color_normal)!!)
                    }

                    binding.viewRecordingButton.text = activity.applicationLevel.getLocalizedString(StringRes.join_now, "join_now")
                    binding.viewRecordingButton.icon = null
                    binding.viewRecordingButton.visibility = View.VISIBLE
                    // The discussion text is cleared and the date-time row hidden, so a compact
                    // card's footer carries only the join button.
                    binding.joinDiscussion.text = ""
                    binding.llDateTime.visibility = View.GONE
                } else {
                    // Non-compact action cards choose one primary action: the recording first,
                    // then join while LIVE, otherwise a discussion link.
                    if (liveSession.zoomResource?.recordingCompleted == true) {
                        binding.viewRecordingButton.text = activity.applicationLevel.getLocalizedString(StringRes.view_recording, "view_recording")
                        binding.viewRecordingButton.visibility = View.VISIBLE
                        binding.joinDiscussion.text = ""

                    } else if (LiveSessionStatus.fromValue(liveSession.sessionStatus) == LiveSessionStatus.LIVE) {
                        binding.viewRecordingButton.text = activity.applicationLevel.getLocalizedString(StringRes.join_now, "join_now")
                        binding.viewRecordingButton.visibility = View.VISIBLE
                        binding.joinDiscussion.text = ""
                    } else {
                        binding.viewRecordingButton.visibility = View.GONE
                        binding.joinDiscussion.text = activity.applicationLevel.getLocalizedString(StringRes.join_discussion, "join_discussion")
                        binding.joinDiscussion.visibility = View.VISIBLE

                        // If the organization info has a non-empty scenesKey value, the discussion
                        // link is hidden again right after being shown.
                        val encryptedKey = adapter.sessionUtility.getOrganizationInfoByString("scenesKey")
                        if (!encryptedKey.isNullOrEmpty()) {
                            binding.joinDiscussion.visibility = View.GONE
                        }
                    }

                    // A whiteboard PDF link shows the notes button and also hides the discussion
                    // link. This check runs after the choice above and overrides it, so the order
                    // matters.
                    if (!liveSession.zoomResource?.whiteboardPDFLink.isNullOrEmpty()) {
                        binding.viewDownloadedNotes.visibility = View.VISIBLE
                        binding.joinDiscussion.visibility = View.GONE
                    } else {
                        binding.viewDownloadedNotes.visibility = View.GONE
                    }

                    binding.llDateTime.visibility = View.VISIBLE
                }
                // The action footer never shows a price, so the price row is hidden and the
                // divider and bottom bar are shown.
                binding.llPrice.visibility = View.GONE
                binding.divider.visibility = View.VISIBLE
                binding.llBottom.visibility = View.VISIBLE

                // Listeners are set again on every bind so that they capture this position's
                // session, not one from an earlier binding.
                binding.viewRecordingButton.setOnClickListener { onSessionClick(liveSession, this, it) }
                binding.viewDownloadedNotes.setOnClickListener { markAttendance(downloadViewModel, liveSession, it) }
                binding.joinDiscussion.setOnClickListener { openMessages(this, it) }
            } else {

                // Price footer. The discount text and strike-through are cleared first so that a
                // reused card which showed a discount does not keep it when this session has none.
                binding.divider.visibility = View.GONE
                binding.llBottom.visibility = View.GONE
                binding.discount.text = ""
                binding.discountPercent.text = ""
                // Clears only the strike-through bit by ANDing with its inverse; other paint flags
                // are unchanged.
                binding.discount.paintFlags =  binding.discount.paintFlags and android.graphics.Paint.STRIKE_THRU_TEXT_FLAG.inv()

                // Paid sessions show the price row only when the session utility allows it. A free
                // session, or one with a null isPaid, always shows the row with the localized free
                // label.
                if (liveSession.isPaid == true) {
                    /** Product has price tag*/
                    if (adapter.sessionUtility.isPriceLayoutVisible) {
                        binding.llPrice.visibility = View.VISIBLE
                    } else {
                        binding.llPrice.visibility = View.GONE
                    }
                    // Computed only when both mrp and price are present; otherwise it is null, and
                    // mrp is shown as the plain price.
                    val discountPercent = liveSession.mrp?.let { liveSession.price?.let { it1 -> DisplayUtils.getDiscountPercentage(it.toDouble(), it1.toDouble()) } }
                    // Any positive discount shows price with mrp struck through. A value below 1,
                    // such as 0.4, keeps the strike-through but adds no percent label. Math.round
                    // turns 12.6 into 13.
                    if (discountPercent != null && discountPercent > 0.0) {
                        binding.price.text = finalCurrencySymbol + liveSession.price
                        binding.discount.text = finalCurrencySymbol + liveSession.mrp
                        binding.discount.paintFlags =
                            binding.discount.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG

                        if (discountPercent >= 1) {
                            binding.discountPercent.text = "${Math.round(discountPercent)}${activity.applicationLevel.getLocalizedString(
                                StringRes.percent_off_post, "percent_off_post")}"
                        }
                    } else {
                        // With no discount or missing values, mrp is shown instead of price. A
                        // null mrp is concatenated as the text null.
                        binding.price.text = finalCurrencySymbol + liveSession.mrp
                    }
                } else {
                    /** Product don't have price tag means its free*/
                    binding.llPrice.visibility = View.VISIBLE
                    binding.price.text = activity.applicationLevel.getLocalizedString(StringRes.free, "free")
                }
            }

            // Set for both footers. It navigates only when the adapter is not enrolled.
            binding.sessionRoot.setOnClickListener { openSessionLandingFromDetailed(this, liveSession, it) }
        }
    }


    /**
     * Opens DyteLiveClassActivity for a live session, using the URL and participant auth token
     * from the meeting response. The course, title, date and message extras are empty,
     * TIME_TO_LIVE is zero, IS_STREAM_ENDED is false and IS_LIVE is true.
     */
    fun launchDyteLiveClass(sessionId: String, sessionTitle: String, meetingDetails: ZoomMeetingResponse) {
        val intent = Intent(activity, DyteLiveClassActivity::class.java)
        intent.putExtra("URL", meetingDetails.url)
        intent.putExtra("COURSE_ID", "")
        intent.putExtra("COURSE_TYPE", "")
        intent.putExtra("ITEM_TITLE", sessionTitle)
        intent.putExtra("TITLE", "")
        intent.putExtra("TIME_TO_LIVE", 0)
        intent.putExtra("IS_STREAM_ENDED", false)
        intent.putExtra("PRE_LIVE_MESSAGE", "")
        intent.putExtra("POST_LIVE_MESSAGE", "")
        intent.putExtra("START_DATE", "")
        intent.putExtra("DYTE_PARTICIPANT_AUTH_TOKEN", meetingDetails.dyteAuthToken)
        intent.putExtra("IS_LIVE", true)
        intent.putExtra("ITEM_ID", sessionId)
        activity.startActivity(intent)
    }

    /** Card width for a single full-width item: screen width minus 40dp. */
    fun getCardWidth(): Float {
        // Example: where 40dp equals 120px on a 1080px-wide screen, the card is 960px wide.
        return DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 40f)
    }


    /**
     * Appends to the current list and reports the inserted range starting at the old size.
     * Example: 10 items plus 5 new gives a start of 15 − 5 = 10 and a count of 5.
     */
    fun appendItems(itemList: ArrayList<LiveSessionModel>) {
        items.addAll(itemList)
        notifyItemRangeInserted(items.size - itemList.size, itemList.size)
    }

    /**
     * Clears the loading flag before removing, so getItemViewType stops treating the new last
     * element as a loading row. On an empty list the index is −1, the lookup throws, and the catch
     * leaves both the list and the adapter unchanged.
     */
    fun removeLastItem() {
        isLoading = false
        val index = items.size - 1
        try {
            val result = items[index]
            items.removeAt(index)
            notifyItemRemoved(index)
        } catch (ex: Exception) {
        }
    }

    /**
     * Assigns a new empty list instead of clearing the old one, so a list the caller passed in
     * keeps its contents. No range is reported, so a full refresh is signalled.
     */
    fun clearItems() {
        items = ArrayList()
        notifyDataSetChanged()
    }

    /** Shows itemList in place of the current items. */
    @JvmName("replaceItems")
    fun setItems(itemList: ArrayList<LiveSessionModel>) {
        // The adapter keeps the caller's list object itself, so later appendItems and
        // removeLastItem calls change that same list.
        items = itemList
        notifyDataSetChanged()
    }

    /** Drops the loading row, if one is showing. */
    fun hideLoading() {
        // Without this check, a call made after the loading row is gone would remove a real
        // session.
        if (isLoading) {
            removeLastItem()
        }
    }

    /**
     * Binds the simpler card, used when the adapter is neither compact nor detailed. It always has
     * a price footer and no action buttons. Its width depends on how many elements the adapter's
     * items list holds, and it keeps its chip timer so that onViewRecycled can cancel it.
     */
    class ListItemViewHolder(private val activity: BaseActivity, private val adapter: LiveSessionAdapter,  private val binding: LiveSessionItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Assigned only when bind sets up a status chip.
         */
        var timer: CountDownTimer? = null
            private set

        companion object {
            /**
             * Same rule as the detailed card: an enrolled adapter ignores the tap, and otherwise
             * the landing page opens with the session id as ITEM_ID.
             */
            private fun openSessionLanding(holder: ListItemViewHolder, session: LiveSessionModel, view: View) {
                if (holder.adapter.enrolled) {
                    return
                }
                val intent = Intent(holder.activity, LiveSessionsLandingPageActivity::class.java)
                intent.putExtra("ITEM_ID", session.id)
                holder.activity.startActivity(intent)
            }
        }

        /**
         * Fills the card from items[position]: size from the list length, then texts, chip,
         * registered chip and price, and finally the click handler.
         */
        fun bind(position: Int) {

            val liveSession: LiveSessionModel = adapter.items[position]

            var finalCurrencySymbol = adapter.currencySymbol
            liveSession.isPaid?.let {
                if (it) {
                    finalCurrencySymbol = AppUtils.getCurrencySymbol(liveSession.currency)
                }
            }

            var mainCardWidth = 0f
            var mainCardHeight = 0f

            // More than one element gives a fixed scaled width of 242; a single element gets the
            // screen width minus 40dp. The test reads the whole list size, loading row included,
            // so cards bound before an append keep their earlier width until they are bound again.
            if (adapter.items.size > 1) {
                /** Scroll Items Based on Width*/
                mainCardWidth = DisplayUtils.scaleWidth(242f)
                mainCardHeight = DisplayUtils.aspectHeight(mainCardWidth)

                binding.sessionRoot.layoutParams.width = mainCardWidth.toInt()
                binding.imageRoot.layoutParams.height = mainCardHeight.toInt()

            } else {

                /** Center Items Based on Width*/
                mainCardWidth = adapter.getCardWidth()
                mainCardHeight = DisplayUtils.aspectHeight(mainCardWidth)

                binding.sessionRoot.layoutParams.width = mainCardWidth.toInt()
                binding.imageRoot.layoutParams.height = mainCardHeight.toInt()

            }

            // Replaces the params set above with new LinearLayout params of the same width,
            // wrap-content height and a 24dp end margin. Only the image height set in the branch
            // above is kept.
            val params: ViewGroup.MarginLayoutParams = LinearLayout.LayoutParams(mainCardWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, 0, DisplayUtils.dpToPx(activity, 24f).toInt(), DisplayUtils.dpToPx(activity, 0f).toInt())
            binding.sessionRoot.layoutParams = params

            binding.heading.text = liveSession.title
            binding.txtDate.text = liveSession.startTime?.let { AppUtils.formatDate(it, "dd MMMM yyyy") }
            binding.txtTime.text =
                "${liveSession.startTime?.let { AppUtils.formatDate(it, "hh:mm a") }} to ${liveSession.endTime?.let { AppUtils.formatDate(it, "hh:mm a") }}"

            ImageLoader.loadImage(binding.cover, ImageLoader.getImageUrl(liveSession.coverPath))

            val chip = binding.genericChip
            // The text is blanked as well as hidden, so a reused holder shows no leftover label.
            chip.text = ""
            chip.visibility = View.GONE

            var chipDataBound = false

            // Two-way choice: a full batch, otherwise the time status. This card has no separate
            // recording chip; the recording flag only goes to the status helper. batchSize must be
            // non-null whenever batchLimit is true.
            if (liveSession.batchLimit == true && liveSession.registrations >= liveSession.batchSize!!
                ) {
                chip.text = activity.applicationLevel.getLocalizedString(StringRes.registrations_closed, "registrations_closed")
                chip.setTextColor(activity.getColor(ColorRes.textColorPrimary))
                chip.setChipBackgroundColorResource(ColorRes.white)
                chip.setChipStrokeColorResource(ColorRes.white)
                chip.setChipIconResource(DrawableRes.ic_lapsed_session)
                chip.visibility = View.VISIBLE
                chipDataBound = true
            } else {
                liveSession.sessionStatus?.let { sessionStatus ->
                    liveSession.startTime?.let { startTime ->
                        timer = LiveSessionUiHelper.setupStatusChip(activity.applicationLevel, chip, liveSession.zoomResource?.recordingCompleted == true, sessionStatus, AppUtils.getTimeInMillis(startTime, adapter.dateFormat)
                        )
                    }
                }
            }

            // Here the registered chip shows for any registered user, and it replaces the
            // registrations-closed chip when both apply.
            if (liveSession.userRegistered == true) {
                binding.registeredChip.visibility = View.VISIBLE
                if (chipDataBound) {
                    chip.visibility = View.GONE
                }
            } else {
                binding.registeredChip.visibility = View.GONE
            }

            // Date and time are forced visible, and the discount fields are reset before the price
            // rules run.
            binding.txtDate.visibility = View.VISIBLE
            binding.txtTime.visibility = View.VISIBLE
            binding.discount.text = ""
            binding.discountPercent.text = ""
            binding.discount.paintFlags =  binding.discount.paintFlags and android.graphics.Paint.STRIKE_THRU_TEXT_FLAG.inv()

            // Same price rules as the detailed card's price footer. The price row depends on the
            // session utility for paid sessions; a positive discount shows price over a
            // struck-through mrp; free sessions show the free label.
            if (liveSession.isPaid == true) {
                /** Product has price tag*/
                if (adapter.sessionUtility.isPriceLayoutVisible) {
                    binding.llPrice.visibility = View.VISIBLE
                } else {
                    binding.llPrice.visibility = View.GONE
                }
                val discountPercent = liveSession.mrp?.let { liveSession.price?.let { it1 -> DisplayUtils.getDiscountPercentage(it.toDouble(), it1.toDouble()) } }
                if (discountPercent != null && discountPercent > 0.0) {
                    binding.price.text = finalCurrencySymbol + liveSession.price
                    binding.discount.text = finalCurrencySymbol + liveSession.mrp
                    binding.discount.paintFlags =
                        binding.discount.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG

                    if (discountPercent >= 1) {
                        binding.discountPercent.text = "${Math.round(discountPercent)}${activity.applicationLevel.getLocalizedString(
                            StringRes.percent_off_post, "percent_off_post")}"
                    }
                } else {
                    binding.price.text = finalCurrencySymbol + liveSession.mrp
                }
            } else {
                /** Product don't have price tag means its free*/
                binding.llPrice.visibility = View.VISIBLE
                binding.price.text = activity.applicationLevel.getLocalizedString(StringRes.free, "free")
            }

            // The listener is set again on each bind so that it captures this position's session.
            binding.sessionRoot.setOnClickListener { openSessionLanding(this, liveSession, it) }
        }
    }

    /**
     * Opens ZoomLiveClassActivity. The meeting id, password, JWT token, SDK key and SDK secret
     * come from the meeting response, and IS_ZOOM_NATIVE and IS_LIVE are true. The other extras
     * match launchDyteLiveClass, with empty or zero values.
     */
    fun openZoomMeeting(sessionId: String, sessionTitle: String, meetingDetails: ZoomMeetingResponse) {
        val intent = Intent(activity, ZoomLiveClassActivity::class.java)
        intent.putExtra("URL", meetingDetails.url)
        intent.putExtra("COURSE_ID", "")
        intent.putExtra("COURSE_TYPE", "")
        intent.putExtra("ITEM_TITLE", sessionTitle)
        intent.putExtra("TITLE", "")
        intent.putExtra("TIME_TO_LIVE", 0)
        intent.putExtra("IS_STREAM_ENDED", false)
        intent.putExtra("PRE_LIVE_MESSAGE", "")
        intent.putExtra("POST_LIVE_MESSAGE", "")
        intent.putExtra("START_DATE", "")
        intent.putExtra("ZOOM_MEETING_ID", meetingDetails.meetingId)
        intent.putExtra("ZOOM_PASSWORD", meetingDetails.meetingPassword)
        intent.putExtra("IS_ZOOM_NATIVE", true)
        intent.putExtra("IS_LIVE", true)
        intent.putExtra("ZOOM_JWT_TOKEN", meetingDetails.jwtToken)
        intent.putExtra("KEY", meetingDetails.sdkkey)
        intent.putExtra("SECRET", meetingDetails.sdksecret)
        intent.putExtra("ITEM_ID", sessionId)
        activity.startActivity(intent)
    }


    /**
     * Fetches the meeting details of the session; the callback handles the response.
     */
    fun checkAndJoinSession(liveSessionId: String, liveSessionTitle: String, type: String?) {

        // Only starts the request. MeetingCallback, which receives the session type, this adapter
        // and the id and title, decides how the response is handled.
        NetworkUtils.fetchMeetingDetails(liveSessionId, MeetingCallback( type, this, liveSessionId, liveSessionTitle))
    }



    /**
     * Builds the stream URI from the resolved base URL, a livesession path ending in index.m3u8
     * for the session id, and query parameters that carry the app's auth token, user id and org
     * id. The explicit activity class selects the target, and the action string is set alongside
     * it.
     */
    fun openExoPlayerForRecording(liveSessionId: String, liveSessionTitle: String) {
        val intent = Intent(activity, ExoPlayerActivity::class.java).apply {
            data = Uri.parse(AppConfig.apiUrlResolver.resolve("BASE_URL") + "livesession/" + liveSessionId +
                "/index.m3u8?mobile=mobile&os=android&authToken=" + activity.applicationLevel.authToken +
                "&userId=" + activity.applicationLevel.userId + "&orgId=" + activity.applicationLevel.orgId)
            putExtra("FORCE_VIDEO_COMPLETION", false)
            putExtra("IS_DOWNLOADED", false)
            putExtra("INDEX", "disable")
            putExtra("IS_COMPLETED", false)
            putExtra("COURSE_ID", "")
            putExtra("COURSE_TYPE", "")
            putExtra("SEEK_TO", 0)
            putExtra("ITEM_TITLE", liveSessionTitle)
            putExtra("IS_SAMPLE", false)
            putExtra("ALLOW_DISCUSSION", false)
            putExtra("ITEM_DESCRIPTION", "")
            putExtra("ALLOW_WATER_MARK", true)
            putExtra("ITEM_ID", liveSessionId)
            putExtra("IS_ITEM_DOWNLOADED", false)
            putExtra("IS_ITEM_DOWNLOADABLE", false)
            putExtra("is_live_session", true)
            action = "com.google.android.exoplayer.demo.action.VIEW"
        }
        activity.startActivity(intent)
    }

    /**
     * Includes the loading row, because it occupies the last slot of items.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Only the last position can be a loading row, and only while isLoading is true. Example: 8
     * elements with isLoading true make position 7 type 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == items.size - 1 && isLoading)
            loadingViewType
        else
            defaultViewType
    }

    /**
     * Each cast must match the holder that onCreateViewHolder built, so both use the same
     * isCompact or isDetailedLayout test. Loading rows get their height from applyItemHeight with
     * isCompact and 135.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == loadingViewType) {
            (holder as CategorySpacingHolder).applyItemHeight(isCompact, 135)
        } else {
            if (isCompact || isDetailedLayout) {
                (holder as DetailedItemViewHolder).bindLiveSession(position, actionListener)
            } else {
                (holder as ListItemViewHolder).bind(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater: LayoutInflater = LayoutInflater.from(activity)

        // The view type picks out the loading row. For all other rows the layout choice is fixed
        // per adapter, so every non-loading row uses the same holder class.
        return if (viewType == loadingViewType) {
            val itemBinding = LoadMoreItemBinding.inflate(inflater, parent, false)
            CategorySpacingHolder(activity, itemBinding)
        } else if (isCompact || isDetailedLayout) {
            val itemBinding = LiveSessionVerticalItemBinding.inflate(inflater, parent, false)
            // showJoin receives enrolled and isCompactCard receives isCompact.
            DetailedItemViewHolder(activity, this, itemBinding, enrolled, isCompact)
        } else {
            val itemBinding = LiveSessionItemBinding.inflate(inflater, parent, false)
            ListItemViewHolder(activity, this, itemBinding)
        }
    }

    /**
     * Cancels the holder's chip timer when its view is recycled, so the timer stops updating a
     * card about to show another session. Loading rows are skipped, and the casts follow the same
     * test as onCreateViewHolder.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder.itemViewType != loadingViewType) {
            if (isCompact || isDetailedLayout) {
                (holder as DetailedItemViewHolder).timer?.cancel()
            } else {
                (holder as ListItemViewHolder).timer?.cancel()
            }
        }
    }
}
