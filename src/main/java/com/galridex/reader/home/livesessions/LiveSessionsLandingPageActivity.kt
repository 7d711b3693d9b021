/*
 * Presents one live session's landing page and sends the user on to registration, payment, a live
 * meeting, a recording or a community screen. onCreate asks the MVI view model for the session.
 * renderViewState turns the Loading, Error and Success states into view visibility, and Success
 * goes to bindSession. bindSession copies session fields into activity fields and lays out the
 * price, status chip, buttons and sliders. Each register-button tap, and each confirm from the
 * order sheet, goes through handleRegistrationAction. That method picks its action by comparing
 * the button's current text with localized strings, so the titles set earlier decide what a tap
 * does.
 */
package com.galridex.reader.home.livesessions

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.community.activities.MessageActivity
import com.galridex.reader.R
import com.galridex.reader.activity.DyteLiveClassActivity
import com.galridex.reader.activity.ExoPlayerActivity
import com.galridex.reader.activity.NewsLinkActivity
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.activity.WebviewActivity
import com.galridex.reader.activity.ZoomLiveClassActivity
import com.galridex.reader.customviews.ViewTooltip
import com.galridex.reader.customviews.WrapContentLinearLayoutManager
import com.galridex.reader.entities.ShoppingCartOrderEntity
import com.galridex.reader.models.LiveSessionModel
import com.galridex.reader.models.ZoomMeetingResponse
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity
import com.galridex.reader.onboarding.activities.LoginActivity
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.SessionUtility
import com.galridex.reader.utility.DisplayUtils
import com.galridex.reader.utility.PriceFormatter
import com.galridex.reader.utility.ImageLoader
import com.galridex.reader.utility.AppConfig
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.NetworkUtils

import databinding.ActivityLiveSessionsLandingPageBinding

import dialogs.LoadingDialog

import app.livesession.CommunitySceneViewModel

import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress

import app.store.RegistrationDialog

import java.text.SimpleDateFormat
import java.util.HashMap

import sessions.HostsPagerAdapter
import sessions.LiveSessionsViewState
import sessions.OutcomesAdapter
import sessions.TestimonialsPagerAdapter

import org.json.JSONObject

/**
 * Implements both sheet listeners, so confirms from RegistrationSheetFragment and login or link
 * requests from RegistrationDialog come back to this activity. The MVI base class calls
 * renderViewState with each new LiveSessionsViewState.
 */
class LiveSessionsLandingPageActivity : BaseMviActivity<LiveSessionsViewState, LiveSessionsIntent, LiveSessionsViewModel>(),RegistrationSheetFragment.OnConfirmListener,RegistrationDialog.Listener {
    /**
     * Session id from the ITEM_ID extra. It is sent with the details request and is also used for
     * registration, the meeting lookup, the recording URL and payment.
     */
    private var itemId: String? = null

    /**
     * Session type copied from the loaded session. Only the exact value webinarV2 selects
     * DyteLiveClassActivity in openMeetingByType.
     */
    private var type: String? = null
    private var title: String? = null

    /**
     * Set only for paid sessions in bindSession, then put into the cart item by proceedToPayment.
     */
    private var price: Double? = null
    private var mrpText: String? = null
    /**
     * Read from the ORDER_ID extra only when show_bottom_sheet is present. The order sheet shows
     * it after the first successful bind.
     */
    private var orderId: String? = null

    /**
     * Holds the download-complete receiver that onCreate registers.
     */
    private var downloadReceiver: BroadcastReceiver? = null

    private val liveSessionsViewModel: LiveSessionsViewModel by viewModels()
    override fun getViewModel(): LiveSessionsViewModel = liveSessionsViewModel

    /**
     * batchFull and lapsed are only ever set to true in bindSession. Once a refresh sees a full
     * batch or an expired session, they stay true for the life of this activity.
     */
    private var isPaidFlag: Boolean = false
    private var batchFull: Boolean = false
    private var lapsed: Boolean = false
    /**
     * recordingCompleted and whiteboardPdfLink come from the session's zoomResource. A non-empty
     * link reveals the second button, and tapping it asks the view model for the recording URL.
     */
    private var recordingCompleted = false
    private var whiteboardPdfLink: String? = null
    /**
     * The has flags record which optional sections have data. scheduleViewRefresh reads them to
     * show or hide each section.
     */
    private var hasDescription: Boolean = false
    private var hasOutcomes: Boolean = false
    private var hasTestimonials: Boolean = false
    private var hasHosts: Boolean = false
    /**
     * Organization setting read in onCreate. When it is non-empty, the community invite opens the
     * scenes web page instead of MessageActivity, and some full-batch states hide the register
     * button.
     */
    private var scenesKey: String? = null
    /**
     * One-shot flags taken from launch extras. bindSession clears each one after acting on it, so
     * a pull-to-refresh does not repeat the action.
     */
    private var triggerRegistration = false
    private var showBottomSheet = false
    /**
     * Style values handed to OutcomesAdapter. They are replaced from DisplayUtils when outcomes
     * exist.
     */
    private var styleMap = HashMap<String, Any>()
    /**
     * Starts as the stored session symbol, or the app string when none is stored. Paid sessions
     * overwrite it with the symbol for the session's own currency.
     */
    private var currencySymbol = SessionUtility.getInstance(com.galridex.applicationlevel.ApplicationLevel.getInstance()).getCurrencySymbol() ?: resources.getString(R.string.currency_symbol)
    /**
     * Parses start times that carry milliseconds and a numeric zone offset. The parsed value
     * becomes startTimeMillis.
     */
    private var dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    /**
     * Start time in epoch milliseconds, as returned by AppUtils.getTimeInMillis. It holds -1 until
     * a session is bound.
     */
    private var startTimeMillis: Long = -1
    /**
     * Discount derived from MRP and price. It is null when either value is missing, and its string
     * form goes into the cart item.
     */
    private var discountPercent: Double? = 0.0
    private var coverPath = ""
    private var currencyCode: String? = null
    /**
     * Taken from the session, then forced to true after a successful free registration or when the
     * bottom-sheet extra is handled.
     */
    private var userRegistered: Boolean = false
    private var priceText: String? = null
    private var sessionStatus: String? = null
    private var isLoggedIn: Boolean = false
    /**
     * Separate view model that fetches the scenes URL. observeViewModel watches its LiveData.
     */
    private lateinit var homeViewModel: CommunitySceneViewModel

    lateinit var binding: ActivityLiveSessionsLandingPageBinding

    /**
     * Passes each label's resource id and key name to getLocalizedString, so these texts come from
     * the app's localized strings.
     */
    private fun applyLocalizedLabels() {
        with(binding) {
            hostLabel.text = getApplicationLevel().getLocalizedString(R.string.more_about_the_host, "more_about_the_host")
            testimonialsLabel.text = getApplicationLevel().getLocalizedString(R.string.testimonials, "testimonials")
            outcomeLabel.text = getApplicationLevel().getLocalizedString(R.string.outcome_label, "outcome_label")
            aboutWebinarLabel.text = getApplicationLevel().getLocalizedString(R.string.about_this_webinar, "about_this_webinar")
            registeredLabel.text = getApplicationLevel().getLocalizedString(R.string.registered_label, "registered_label")
            genericChip.text = getApplicationLevel().getLocalizedString(R.string.webinar_will_begin_soon, "webinar_will_begin_soon")
        }
    }

    /**
     * Any type other than exactly webinarV2, including null or empty, opens ZoomLiveClassActivity.
     * Only webinarV2 opens DyteLiveClassActivity.
     */
    private fun openMeetingByType(sessionId: String, zoomMeetingResponse: ZoomMeetingResponse) {
        if (type.isNullOrEmpty() || type != "webinarV2") {
            startZoomClass(sessionId, zoomMeetingResponse)
        } else {
            startDyteClass(sessionId,zoomMeetingResponse)
        }
    }

    private fun openCommunity() {
        startActivity(Intent(this, MessageActivity::class.java))
    }

    /**
     * Shows a loading dialog and starts the fetch. The result arrives through the observers set up
     * in observeViewModel, and both of them dismiss the dialog.
     */
    private fun openScenes() {
        LoadingDialog.show(this)
        homeViewModel.fetchSceneUrl()
    }

    /**
     * Both observers are tied to this activity's lifecycle. A non-empty URL opens WebviewActivity
     * with COMMUNITY_TYPE set to scenes, and an empty URL only closes the dialog. A non-empty
     * error message is shown as a toast.
     */
    private fun observeViewModel() {
        homeViewModel.getSceneUrl().observe(this) { url: String? ->
            LoadingDialog.dismiss()
            if (!url.isNullOrEmpty()) {
                val scenesIntent = Intent(this, WebviewActivity::class.java)
                scenesIntent.putExtra("TITLE", "")
                scenesIntent.putExtra("URL", url)
                scenesIntent.putExtra("COMMUNITY_TYPE", "scenes")
                startActivity(scenesIntent)
            }
        }
        homeViewModel.getErrorMessage().observe(this) { message: String? ->
            LoadingDialog.dismiss()
            if (!message.isNullOrEmpty()) {
                PriceFormatter.showToast(message)
            }
        }
    }

    override fun renderViewState(viewState: LiveSessionsViewState) {
        // Stops the pull-to-refresh spinner first, so it ends whatever state arrives. A state
        // without data returns before any view is touched.
        binding.swipeRefreshLayout.isRefreshing = false

        val data = viewState.data ?: return

        when (data) {
            is LiveSessionsState.Loading -> {
                // INVISIBLE rather than GONE keeps each view's space in the layout while the
                // loading placeholder is shown.
                binding.loadingLayout.root.visibility = View.VISIBLE
                binding.coverCard.visibility = View.INVISIBLE
                binding.sessionTitle.visibility = View.INVISIBLE
                binding.sessionDetailsLayout.visibility = View.INVISIBLE
                binding.priceLayout.visibility = View.INVISIBLE
                binding.aboutWebinarLabel.visibility = View.INVISIBLE
                binding.txtDescription.visibility = View.INVISIBLE
                binding.outcomeLabel.visibility = View.INVISIBLE
                binding.outcomesRecycler.visibility = View.INVISIBLE
                binding.testimonialsLabel.visibility = View.INVISIBLE
                binding.bottomBar.visibility = View.INVISIBLE
            }

            is LiveSessionsState.Error -> {
                // On error the main views come back with whatever they last held. The bottom bar
                // and price follow updateRegisterVisibility.
                binding.loadingLayout.root.visibility = View.GONE
                binding.coverCard.visibility = View.VISIBLE
                binding.sessionTitle.visibility = View.VISIBLE
                binding.sessionDetailsLayout.visibility = View.VISIBLE
                updateRegisterVisibility()
                binding.aboutWebinarLabel.visibility = View.VISIBLE
                binding.txtDescription.visibility = View.VISIBLE
                binding.outcomeLabel.visibility = View.VISIBLE
                binding.outcomesRecycler.visibility = View.VISIBLE
                binding.testimonialsLabel.visibility = View.VISIBLE
            }

            is LiveSessionsState.Success -> bindSession(data.payload)
        }
    }

    /**
     * Only records the registered state; it does not redraw prices or buttons.
     */
    fun refreshPrices(isRegistered: Boolean) {
        userRegistered = isRegistered
    }

    /**
     * The binding must be inflated before applyLocalizedLabels and setListeners touch it.
     * homeViewModel must exist before observeViewModel attaches to it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLiveSessionsLandingPageBinding.inflate(layoutInflater)
        homeViewModel = ViewModelProvider(this).get(CommunitySceneViewModel::class.java)
        scenesKey = getSessionUtility().getOrganizationInfoByString("scenesKey")
        setContentView(binding.root)

        applyLocalizedLabels()
        // Must run before requestSessionDetails, which sends itemId.
        readIntentExtras()
        setListeners()
        requestSessionDetails()
        observeViewModel()
        registerReceiver(viewModel)
    }

    /**
     * Forwards the DownloadManager download id to the view model, or -1 when the intent or the
     * extra is missing. A null context drops the event.
     */
    private fun registerReceiver(viewModel: LiveSessionsViewModel) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                viewModel.checkDownloadStatus(context ?: return, intent?.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1L) ?: -1L)
            }
        }
        downloadReceiver = receiver
        AppUtils.registerReceiverCompat(this, receiver, IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"), true)
    }

    private fun readIntentExtras() {
        itemId = intent.getStringExtra("ITEM_ID")
        // Set by the presence of the extra, whatever its value.
        triggerRegistration = intent?.hasExtra("trigger_registration") == true
        if (intent?.hasExtra("show_bottom_sheet") == true) {
            showBottomSheet = true
            orderId = intent.getStringExtra("ORDER_ID")
        }
    }

    private fun setListeners() {
        binding.backButton.setOnClickListener { onBackPressed() }
        // Pull-to-refresh sends the same details request again, and a successful response runs
        // bindSession again.
        binding.swipeRefreshLayout.setOnRefreshListener { requestSessionDetails() }
    }

    /**
     * Login state is read when the request is made and sent with the session id. The id is null if
     * the ITEM_ID extra was absent.
     */
    private fun requestSessionDetails() {
        viewModel.processIntent(
            LiveSessionsIntent.DownloadRequested(
                isLoggedIn = getSessionUtility().isLoggedIn(),
                sessionId = itemId
            )
        )
    }

    /**
     * Hides the bottom bar and price only for paid sessions when the organization does not allow
     * payment, and shows both otherwise. It reads isPaidFlag, so before the first bind it treats
     * the session as free.
     */
    private fun updateRegisterVisibility() {
        if (!getSessionUtility().isPaymentAllowed() && isPaidFlag) {
            binding.bottomBar.visibility = View.GONE
            binding.priceLayout.visibility = View.GONE
        } else {
            binding.bottomBar.visibility = View.VISIBLE
            binding.priceLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Runs when the description page finishes loading, or directly from bindSession when there is
     * no description. After a 1000 ms delay on the main thread, it hides the loading layout and
     * shows each section according to its has flag. Each call posts a new delayed task, so several
     * page loads run this reveal several times.
     */
    fun scheduleViewRefresh() {
        // Reveals the loaded sections once the description has had time to render
        Handler(Looper.getMainLooper()).postDelayed({
            binding.loadingLayout.root.visibility = View.GONE
            if (hasDescription) {
                binding.txtDescription.visibility = View.VISIBLE
                binding.aboutWebinarLabel.visibility = View.VISIBLE
            } else {
                binding.txtDescription.visibility = View.GONE
                binding.aboutWebinarLabel.visibility = View.GONE
            }
            if (hasOutcomes) {
                binding.outcomeLabel.visibility = View.VISIBLE
                binding.outcomesRecycler.visibility = View.VISIBLE
            } else {
                binding.outcomeLabel.visibility = View.GONE
                binding.outcomesRecycler.visibility = View.GONE
            }
            if (hasTestimonials) {
                binding.testimonialsLabel.visibility = View.VISIBLE
                binding.testimonialSlider.visibility = View.VISIBLE
                binding.testimonialIndicator.visibility = View.VISIBLE
            } else {
                binding.testimonialsLabel.visibility = View.GONE
                binding.testimonialSlider.visibility = View.GONE
                binding.testimonialIndicator.visibility = View.GONE
            }
            if (hasHosts) {
                binding.hostLabel.visibility = View.VISIBLE
                binding.hostsSlider.visibility = View.VISIBLE
                binding.hostsIndicator.visibility = View.VISIBLE
            } else {
                binding.hostLabel.visibility = View.GONE
                binding.hostsSlider.visibility = View.GONE
                binding.hostsIndicator.visibility = View.GONE
            }
            // A lapsed session hides the bottom bar, and updateRegisterVisibility is skipped below
            // so it cannot show the bar again.
            if (lapsed) {
                binding.bottomBar.visibility = View.GONE
            } else {
                binding.bottomBar.visibility = View.VISIBLE
            }
            binding.coverCard.visibility = View.VISIBLE
            binding.sessionTitle.visibility = View.VISIBLE
            binding.sessionDetailsLayout.visibility = View.VISIBLE
            if (!lapsed) updateRegisterVisibility()
            // This last assignment leaves the description view visible even when hasDescription is
            // false.
            binding.txtDescription.visibility = View.VISIBLE
        }, 1000L)
    }

    /**
     * Wraps the description in an HTML page with a raw CSS resource plus colour and font rules.
     * The page is loaded with the organization domain as its base URL, so relative links resolve
     * against that domain. When loading finishes, LandingWebViewClient calls scheduleViewRefresh.
     */
    private fun loadDescriptionHtml(description: String?) {
        // The mask drops the alpha byte of the ARGB colour. For example, 0xFF336699 and 0xffffff
        // gives 0x336699, which is written as #336699.
        val backgroundColor = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorPrimary99) and 0xffffff)
        val textColor = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorNeutral30) and 0xffffff)
        val webView = binding.txtDescription
        val settings = webView.settings
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND)
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.allowFileAccess = false
        settings.setSupportZoom(false)
        // JavaScript in the description is allowed, while file access is off and mixed HTTP
        // content is refused.
        settings.javaScriptEnabled = true
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        settings.loadsImagesAutomatically = true
        webView.isLongClickable = false
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.webChromeClient = WebChromeClient()
        // Link taps go to LandingWebViewClient, which opens them outside this WebView.
        webView.webViewClient = LandingWebViewClient(this)
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        var style: String? = null
        try {
            // Reads the CSS resource into a byte array sized by available() and decodes it as
            // UTF-8 below.
            val bytes = resources.openRawResource(R.raw.course_activity_css).use { ByteArray(it.available()).also { b -> it.read(b) } }
            val customCss = "html, body{\nbackground-color : " + backgroundColor +
                    ";\n}\n@font-face {\n    font-family: MyFont;\n    src: url(\"file:///android_asset/fonts/manrope_medium.ttf\")\n}\nbody {\n    font-family: MyFont;\n    font-size: 14px;\n    text-align: justify;    color: " +
                    textColor + ";\n}"
            val rawStyle = ("<style type=\"text/css\">" + String(bytes, Charsets.UTF_8) + customCss + "</style>").trimIndent()
            // Replaces each backslash-quote pair in the style text with the &quot; entity.
            style = Regex("\\\\\"").replace(rawStyle, "&quot;")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The description is inserted into the body as raw HTML, without escaping.
        val html = "<html><head><meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">" +
                style + "</head><body>" + description + "</body></html>"
        val orgUrl = getApplicationLevel().getDomainName()!!
        webView.loadDataWithBaseURL(
            if (!orgUrl.contains("http")) "https://$orgUrl" else orgUrl,
            html,
            "text/html",
            "UTF-8",
            null
        )
    }

    /**
     * Copies the session into fields first, because the status chip, button setup, click handlers
     * and payment all read them. It then fills the text, price, sections and one-shot launch
     * actions. Card width is the screen width minus 40dp, and DisplayUtils derives the image
     * height from that width.
     */
    private fun bindSession(session: LiveSessionModel) {
        val screenWidth = DisplayUtils.getScreenWidth(this) - DisplayUtils.dpToPx(this, 40f)
        val imageHeight = DisplayUtils.getCoverImageHeight(screenWidth)

        binding.coverCard.layoutParams.width = screenWidth.toInt()
        binding.coverImage.layoutParams.height = imageHeight.toInt()
        recordingCompleted = session.zoomResource?.recordingCompleted == true
        whiteboardPdfLink = session.zoomResource?.whiteboardPDFLink

        // A whiteboard PDF link makes the second button visible and coloured. Nothing in this
        // method hides the button again when a later refresh has no link.
        if (!whiteboardPdfLink.isNullOrEmpty()) {
            binding.registerBtn2.apply {
                visibility = View.VISIBLE
                setBackgroundColor(ContextCompat.getColor(getApplicationLevel(), R.color.colorPrimary40))
                setTextColor(ContextCompat.getColor(getApplicationLevel(), R.color.white))
            }
        }
        type = session.type
        // Only paid sessions switch the symbol to the session currency; free sessions keep the
        // initial symbol.
        isPaidFlag = session.isPaid == true
        if (isPaidFlag) {
            currencyCode = session.currency
            currencySymbol = AppUtils.getCurrencySymbol(this.currencyCode)
        }
        userRegistered = session.userRegistered == true
        isLoggedIn = getSessionUtility().isLoggedIn()
        // Symbol and raw price are joined without a space, so $ and 499 give $499.
        priceText = "${currencySymbol}${session.price}"
        sessionStatus = session.sessionStatus

        // Parsed with dateFormat. The result feeds the status chip and the button titles.
        startTimeMillis = AppUtils.getTimeInMillis(session.startTime, dateFormat)
        coverPath = ImageLoader.getImageUrl(session.coverPath)
        ImageLoader.loadImage(binding.coverImage, coverPath)
        val statusChip = binding.genericChip

        // A batch is full when the batch limit is on and registrations are at or above batchSize;
        // for example, a size of 50 with 50 registrations is full. In that case button and label
        // text are chosen here, and LiveSessionUiHelper.setupButtons is skipped below.
        when {
            session.batchLimit == true &&
                    session.registrations >= session.batchSize!!.toInt() -> {

                batchFull = true

                // A registered user in a full batch gets the community invite title unless a
                // whiteboard link exists. The register button is hidden when scenesKey is set.
                if (userRegistered) {
                    if (!scenesKey.isNullOrEmpty()) {
                        binding.registerBtn.visibility = View.GONE
                    }
                    if (whiteboardPdfLink.isNullOrEmpty()) {
                        binding.registerBtn.text = getApplicationLevel().getLocalizedString(R.string.claim_invite_to_community,"claim_invite_to_community")
                    }
                    binding.hurryUpLabel.text = getApplicationLevel().getLocalizedString(R.string.start_learning_with_the_members,"start_learning_with_the_members")
                } else {
                    // An unregistered user is offered a notice for a later session. Logged-in
                    // users are shown no button when scenesKey is set.
                    if (!scenesKey.isNullOrEmpty() && isLoggedIn) {
                        binding.registerBtn.visibility = View.GONE
                    }

                    binding.registerBtn.text = getApplicationLevel().getLocalizedString(R.string.get_notified_for_upcoming_session,"get_notified_for_upcoming_session")
                    binding.hurryUpLabel.text = getApplicationLevel().getLocalizedString(R.string.batch_size_is_full,"batch_size_is_full")
                }

                // EXPIRED marks the session lapsed, which later hides the bottom bar. Any other
                // status shows registrations closed, and that chip is hidden for registered users.
                when (LiveSessionStatus.fromValue(sessionStatus)) {

                    LiveSessionStatus.EXPIRED -> {
                        statusChip.text = getApplicationLevel().getLocalizedString(R.string.webinar_lapsed,"webinar_lapsed")
                        statusChip.setTextColor(getColor(R.color.textColorPrimary))
                        statusChip.setChipBackgroundColorResource(R.color.white)
                        statusChip.setChipStrokeColorResource(R.color.white)
                        statusChip.setChipIconResource(R.drawable.ic_lapsed_session)
                        statusChip.visibility = View.VISIBLE
                        lapsed = true
                    }

                    else -> {
                        statusChip.text = getApplicationLevel().getLocalizedString(R.string.registrations_closed,"registrations_closed")
                        statusChip.setTextColor(getColor(R.color.textColorPrimary))
                        statusChip.setChipBackgroundColorResource(R.color.white)
                        statusChip.setChipStrokeColorResource(R.color.white)
                        statusChip.setChipIconResource(R.drawable.ic_lapsed_session)

                        if (userRegistered) {
                            statusChip.visibility = View.GONE
                        } else {
                            statusChip.visibility = View.VISIBLE
                        }
                    }
                }
            }

            else -> {
                // When the batch is not full, the chip is set up from the status and start time.
                // Nothing happens when sessionStatus is null.
                sessionStatus?.let {
                    LiveSessionUiHelper.setupStatusChip(
                        getApplicationLevel(),
                        statusChip,
                        recordingCompleted,
                        it,
                        startTimeMillis
                    )
                }
            }
        }

        // Titles come from LiveSessionUiHelper.setupButtons only when the batch is not full.
        // handleRegistrationAction matches on these titles.
        if (!batchFull) {
            sessionStatus?.let { sessionStatus ->
                LiveSessionUiHelper.setupButtons(
                    getApplicationLevel(),
                    binding.registerBtn,
                    binding.registerBtn2,
                    binding.hurryUpLabel,
                    recordingCompleted,
                    whiteboardPdfLink,
                    isPaidFlag,
                    userRegistered,
                    priceText!!,
                    sessionStatus,
                    startTimeMillis
                )
            }
        }
        // Reads the button text at tap time, so the action follows whichever title was set last.
        binding.registerBtn.setOnClickListener {
            handleRegistrationAction(
                isLoggedIn = getSessionUtility().isLoggedIn(),
                existsRecording = recordingCompleted,
                isPaidFlag = isPaidFlag,
                isUserRegistered = userRegistered,
                priceText = priceText!!,
                sessionStatus = sessionStatus,
                startTimeMillis = startTimeMillis,
                buttonTitle = binding.registerBtn.text.toString(),
            )
        }
        // Asks the view model for the recording URL, passing the flag string true.
        binding.registerBtn2.setOnClickListener { viewModel.fetchRecordingUrl("true", itemId!!) }

        // Logged-in registered users see the registered label. For an expired session, tapping the
        // chip also shows the lapsed tooltip.
        if ((getSessionUtility().isLoggedIn()) && (session.userRegistered == true)) {
            if (LiveSessionStatus.fromValue(sessionStatus) == LiveSessionStatus.EXPIRED) {
                binding.genericChip.setOnClickListener { showLapsedTooltip() }
            }
            binding.registeredLabel.visibility = View.VISIBLE
        } else {
            binding.registeredLabel.visibility = View.GONE
        }
        title = session.title
        binding.sessionTitle.text = session.title
        binding.sessionDate.text = session.startTime?.let { AppUtils.formatDate(it, "dd MMMM yyyy") }
        // Start and end times are both formatted as 12-hour clock times.
        binding.sessionTime.text =
            "${session.startTime?.let { AppUtils.formatDate(it, "hh:mm a") }} to ${session.endTime?.let {
                AppUtils.formatDate(it,"hh:mm a")
            }}"

        // With a description, the sections are revealed once the page loads. Without one,
        // scheduleViewRefresh is called near the end of this method.
        if (!session.description.isNullOrEmpty()) {
            hasDescription = true
            loadDescriptionHtml(session.description)
        } else {
            hasDescription = false

        }

        // Clears the old discount text and strike-through flag first, so a refresh with no
        // discount does not keep earlier values.
        binding.originalPrice.text=""
        binding.discountLabel.text=""
        binding.originalPrice.paintFlags = binding.originalPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()

        if (session.isPaid == true) {

            // Null when mrp or price is missing; otherwise DisplayUtils computes it from mrp and
            // price.
            discountPercent = session.mrp?.toDouble()?.let {
                session.price?.let { it1 ->
                    DisplayUtils.getDiscountPercentage(it,it1.toDouble())
                }
            }

            // A positive discount shows the price next to the struck-through MRP. Only a discount
            // of at least 1 adds a rounded label, so 33.6 gives 34 followed by the localized off
            // text. A discount between 0 and 1 strikes through the MRP with no label. With no
            // discount, the MRP is shown as the final price.
            if (discountPercent != null && discountPercent!! > 0) {


                binding.finalPrice.text = currencySymbol + session.price

                binding.originalPrice.text = currencySymbol + session.mrp
                binding.originalPrice.paintFlags =
                    binding.originalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                if (discountPercent!! >= 1) {
                    binding.discountLabel.text =
                        "${Math.round(discountPercent!!)}" + getApplicationLevel().getLocalizedString(R.string.percent_off_post,
                            "percent_off_post")

                }
            }else
            {
                binding.finalPrice.text = currencySymbol + session.mrp


            }


            // Stored for the cart item that proceedToPayment builds.
            this.price = session.price?.toDouble()
            this.mrpText = session.mrp.toString()

        } else {
            // Free sessions show the localized free label.
            binding.priceLayout.visibility=View.VISIBLE
            binding.finalPrice.text = getApplicationLevel().getLocalizedString(R.string.free,"free")
        }

        val outcomes = session.outcomes
        if (!outcomes.isNullOrEmpty()) {
            hasOutcomes = true
            styleMap = DisplayUtils.getStyleMap()
            // Outcomes use a vertical wrap-content layout manager.
            binding.outcomesRecycler.layoutManager =
                WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false)
            binding.outcomesRecycler.adapter = OutcomesAdapter(this, styleMap, outcomes)
        } else {
            hasOutcomes = false

        }

        val testimonials = session.testimonials
        if (!testimonials.isNullOrEmpty()) {
            hasTestimonials = true

            binding.testimonialSlider.clipToPadding = false
            // Testimonials and hosts each use a fragment pager adapter on the activity's fragment
            // manager, with an indicator bound to each pager.
            binding.testimonialSlider.adapter = TestimonialsPagerAdapter(supportFragmentManager, testimonials, false)
            binding.testimonialIndicator.setViewPager(binding.testimonialSlider)
        }else {
            hasTestimonials = false

        }

        val hosts = session.hosts
        if (!hosts.isNullOrEmpty()) {

            hasHosts = true

            binding.hostsSlider.clipToPadding = false
            binding.hostsSlider.adapter = HostsPagerAdapter(supportFragmentManager, hosts)
            binding.hostsIndicator.setViewPager(binding.hostsSlider)
        }else {
            hasHosts = false

        }

        when {


            // A launch with trigger_registration runs the tap action once for an unregistered user
            // when the batch is not full. This branch is checked before the bottom-sheet branch.
            triggerRegistration && !userRegistered && !batchFull -> {
                triggerRegistration = false

                handleRegistrationAction(
                    isLoggedIn = getSessionUtility().isLoggedIn(),
                    existsRecording = recordingCompleted,
                    isPaidFlag = isPaidFlag,
                    isUserRegistered = userRegistered,
                    priceText = priceText!!,
                    sessionStatus = sessionStatus,
                    startTimeMillis = startTimeMillis,
                    buttonTitle = binding.registerBtn.text.toString(),
                )
            }

            // A launch with show_bottom_sheet treats the user as registered and logged in, then
            // computes the title a registered user would get. The hide title hides the button. Any
            // other title shows the order sheet when an order id was passed.
            showBottomSheet -> {
                showBottomSheet = false
                userRegistered = true
                getSessionUtility().setLoginState("loggedIn")
                val buttonTitle = LiveSessionUiHelper.getButtonTitle(
                    getApplicationLevel(),
                    recordingCompleted,
                    isPaidFlag,
                    true,
                    priceText,
                    sessionStatus,
                    startTimeMillis
                )
                binding.registeredLabel.visibility = View.VISIBLE
                if (buttonTitle == getApplicationLevel().getLocalizedString(R.string.hide,"hide")) {
                    binding.registerBtn.visibility = View.GONE
                    binding.hurryUpLabel.visibility = View.GONE

                } else {
                    binding.registerBtn.visibility = View.VISIBLE
                    binding.hurryUpLabel.visibility = View.VISIBLE
                    orderId?.let { showOrderSheet(it, buttonTitle) }
                }
            }
        }

        // Without a description no page load fires onPageFinished, so the reveal is scheduled
        // directly.
        if (!hasDescription) {
            scheduleViewRefresh()
        }
        // Runs last, so the price and bottom bar follow the payment rule. For a lapsed session,
        // scheduleViewRefresh hides the bottom bar again after its delay.
        updateRegisterVisibility()
    }

    /**
     * Chooses an action by comparing buttonTitle with localized strings in this order: join, watch
     * recording, waiting room, community invite. Next comes any title that is neither of the two
     * free titles: paid registration or recording goes to payment, and get-notified goes to
     * community or the dialog. For the free titles, logged-in users register directly and everyone
     * else sees the registration dialog.
     */
    private fun handleRegistrationAction(
        isLoggedIn: Boolean,
        existsRecording: Boolean,
        isPaidFlag: Boolean,
        isUserRegistered: Boolean,
        priceText: String,
        sessionStatus: String?,
        startTimeMillis: Long,
        buttonTitle: String,
    ) {
        // Binds the progress-button helper so showProgress and hideProgress can redraw the button
        // text.
        bindProgressButton(binding.registerBtn)
        when {
            buttonTitle == getApplicationLevel().getLocalizedString(R.string.join_now, "join_now") -> {
                // Fetches meeting details for itemId. Success opens the meeting activity chosen by
                // session type, and failure shows a generic toast.
                NetworkUtils.fetchMeetingDetails(itemId, object : NetworkUtils.MeetingCallback {
                    override fun onFailure(error: ApiError) {
                        Toast.makeText(
                            applicationContext,
                            getApplicationLevel().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
                            Toast.LENGTH_LONG
                        ).show()
                    }

                    override fun onSuccess(response: ZoomMeetingResponse) {
                        itemId?.let { openMeetingByType(it, response) }
                    }
                })
            }

            buttonTitle == getApplicationLevel().getLocalizedString(R.string.watch_recording, "watch_recording") -> {
                val playerIntent = Intent(this, ExoPlayerActivity::class.java)
                // The stream URL carries the auth token, user id and org id as query parameters
                // after the base URL and session id.
                playerIntent.data = Uri.parse(
                    AppConfig.apiUrlResolver.resolve("BASE_URL") + "livesession/" + itemId +
                            "/index.m3u8?mobile=mobile&os=android&authToken=" + getApplicationLevel().getAuthToken() +
                            "&userId=" + getApplicationLevel().getUserId() + "&orgId=" + getApplicationLevel().getOrgId()
                )
                playerIntent.putExtra("FORCE_VIDEO_COMPLETION", false)
                playerIntent.putExtra("IS_DOWNLOADED", false)
                playerIntent.putExtra("INDEX", "disable")
                playerIntent.putExtra("IS_COMPLETED", false)
                playerIntent.putExtra("COURSE_ID", "")
                playerIntent.putExtra("COURSE_TYPE", "")
                playerIntent.putExtra("SEEK_TO", 0)
                playerIntent.putExtra("ITEM_TITLE", title)
                playerIntent.putExtra("IS_SAMPLE", false)
                playerIntent.putExtra("ALLOW_DISCUSSION", false)
                playerIntent.putExtra("ITEM_DESCRIPTION", "")
                playerIntent.putExtra("ALLOW_WATER_MARK", true)
                playerIntent.putExtra("ITEM_ID", itemId)
                playerIntent.putExtra("IS_ITEM_DOWNLOADED", false)
                playerIntent.putExtra("IS_ITEM_DOWNLOADABLE", false)
                playerIntent.putExtra("is_live_session", true)
                playerIntent.action = "com.google.android.exoplayer.demo.action.VIEW"
                startActivity(playerIntent)
            }

            buttonTitle == getApplicationLevel().getLocalizedString(R.string.join_waiting_room, "join_waiting_room") -> {
                Toast.makeText(
                    applicationContext,
                    getApplicationLevel().getLocalizedString(
                        R.string.you_will_be_able_to_join_the_webinar_once_it_is_started,
                        "you_will_be_able_to_join_the_webinar_once_it_is_started"
                    ),
                    Toast.LENGTH_LONG
                ).show()
            }

            buttonTitle == getApplicationLevel().getLocalizedString(R.string.claim_invite_to_community, "claim_invite_to_community") -> {
                claimCommunityInvite()
            }

            // Reached by any title other than the free-seat and free-recording titles. A title
            // that matches none of the inner checks falls through with no action.
            buttonTitle != getApplicationLevel().getLocalizedString(R.string.claim_free_seat, "claim_free_seat") &&
                    buttonTitle != getApplicationLevel().getLocalizedString(R.string.access_free_recording, "access_free_recording") -> {
                // Paid titles are rebuilt with priceText before comparing, so a match needs the
                // same price text that was used when the title was made.
                if (buttonTitle == getApplicationLevel().getLocalizedFormattedString(R.string.paid_registration_label, "paid_registration_label", priceText) ||
                    buttonTitle == getApplicationLevel().getLocalizedFormattedString(R.string.paid_recording_label, "paid_recording_label", priceText)
                ) {
                    proceedToPayment()
                } else if (buttonTitle == getApplicationLevel().getLocalizedString(R.string.get_notified_for_upcoming_session, "get_notified_for_upcoming_session")) {
                    if (isLoggedIn) {
                        startActivity(Intent(this, MessageActivity::class.java))
                    } else {
                        showRegistrationDialog()
                    }
                }
            }

            // Free title and logged in: the button is disabled with a spinner while registering,
            // and both callbacks re-enable it.
            isLoggedIn -> {
                binding.registerBtn.isPressed = true
                binding.registerBtn.showProgress { }
                binding.registerBtn.isEnabled = false
                NetworkUtils.registerForFreeSession(itemId, getSessionUtility().getUserId(), object : NetworkUtils.ResponseCallback {
                    override fun onSuccess(response: String) {
                        getSessionUtility().setLoginState("loggedIn")
                        val json = JSONObject(response)
                        // A response with ORDERID means success: the user is marked registered and
                        // the title is recomputed for a registered user. The hide title hides the
                        // button; any other title restores it and shows the order sheet. A
                        // response with only a message shows that message and restores the old
                        // title.
                        if (json.has("ORDERID")) {
                            refreshPrices(true)
                            val newTitle = LiveSessionUiHelper.getButtonTitle(
                                getApplicationLevel(),
                                existsRecording,
                                isPaidFlag,
                                true,
                                priceText,
                                sessionStatus,
                                startTimeMillis
                            )
                            binding.registeredLabel.visibility = View.VISIBLE
                            if (newTitle == getApplicationLevel().getLocalizedString(R.string.hide, "hide")) {
                                binding.registerBtn.hideProgress("")
                                binding.registerBtn.visibility = View.GONE
                                binding.hurryUpLabel.visibility = View.GONE
                            } else {
                                binding.registerBtn.hideProgress(newTitle)
                                showOrderSheet(json.getString("ORDERID"), newTitle)
                            }
                        } else if (json.has("message")) {
                            Toast.makeText(applicationContext, json.getString("message"), Toast.LENGTH_LONG).show()
                            binding.registerBtn.hideProgress(buttonTitle)
                        }
                        binding.registerBtn.isPressed = false
                        binding.registerBtn.isEnabled = true
                    }

                    override fun onFailure(error: ApiError) {
                        binding.registerBtn.hideProgress(buttonTitle)
                        binding.registerBtn.isPressed = false
                        binding.registerBtn.isEnabled = true
                        Toast.makeText(
                            applicationContext,
                            getApplicationLevel().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                })
            }

            else -> showRegistrationDialog()
        }
    }

    /**
     * A configured scenes key opens the scenes web page; otherwise the community messages screen
     * opens.
     */
    private fun claimCommunityInvite() {
        if (!scenesKey.isNullOrEmpty()) {
            openScenes()
        } else {
            openCommunity()
        }
    }

    /**
     * Does nothing when itemId is null. Results come back through the RegistrationDialog.Listener
     * methods below.
     */
    private fun showRegistrationDialog() {
        val sheet = itemId?.let { RegistrationDialog.newInstance(it, false) }
        sheet?.setListener(this)
        sheet?.show(supportFragmentManager, sheet.tag)
    }

    /**
     * The order sheet shows the formatted order id, the title and a message from
     * LiveSessionUiHelper. Its confirm comes back to onConfirm.
     */
    private fun showOrderSheet(orderId: String, buttonTitle: String) {
        val message = LiveSessionUiHelper.getOrderMessage(getApplicationLevel(), buttonTitle)
        val sheet = RegistrationSheetFragment.newInstance(
            getApplicationLevel().getLocalizedFormattedString(R.string.order_id, "order_id", orderId),
            buttonTitle,
            message
        )
        sheet.setOnConfirmListener(this)
        sheet.show(supportFragmentManager, sheet.tag)
    }

    private fun showLapsedTooltip() {
        // The tooltip sits below the anchor and hides after 3000 ms or on tap.
        ViewTooltip.on(this, binding.tooltipAnchor)
            .autoHide(true, 3000L)
            .color(resources.getColor(R.color.textColorPrimary))
            .corner(30)
            .clickToHide(true)
            .position(ViewTooltip.Position.BOTTOM)
            .withShadow(false)
            .text(getApplicationLevel().getLocalizedString(R.string.lapsed_session_tooltip_text, "lapsed_session_tooltip_text"))
            .show()
    }

    /**
     * Passes the meeting URL, the participant auth token and the session id, with the other extras
     * set to empty or default values.
     */
    private fun startDyteClass(sessionId: String, zoomMeetingResponse: ZoomMeetingResponse) {
        val classIntent = Intent(this, DyteLiveClassActivity::class.java)
        classIntent.putExtra("URL", zoomMeetingResponse.url)
        classIntent.putExtra("COURSE_ID", "")
        classIntent.putExtra("COURSE_TYPE", "")
        classIntent.putExtra("ITEM_TITLE", "")
        classIntent.putExtra("TITLE", "")
        classIntent.putExtra("TIME_TO_LIVE", 0)
        classIntent.putExtra("IS_STREAM_ENDED", false)
        classIntent.putExtra("PRE_LIVE_MESSAGE", "")
        classIntent.putExtra("POST_LIVE_MESSAGE", "")
        classIntent.putExtra("START_DATE", "")
        classIntent.putExtra("DYTE_PARTICIPANT_AUTH_TOKEN", zoomMeetingResponse.dyteAuthToken)
        classIntent.putExtra("IS_LIVE", true)
        classIntent.putExtra("ITEM_ID", sessionId)
        startActivity(classIntent)
    }

    /**
     * Resolves a payment gateway and its key from the organization JSON, then starts
     * OrderDetailsActivity with a one-item cart entity and finishes this activity. A country entry
     * is used only when multi-currency support is on and its currency equals the session currency.
     * Otherwise the default gateway is used, but only when the user's currency equals the session
     * currency. If neither applies, a toast reports the missing gateway and nothing starts.
     */
    private fun proceedToPayment() {
        val countryCode = getSessionUtility().getCountryCode()
        var userCurrencyCode = getSessionUtility().getCurrencyCode()
        val config = getSessionUtility().getOrgResponseJson()
        val multiCurrencySupport = config.optBoolean("multiCurrencySupport", false)
        var paymentGateway: String? = null
        var gatewayKey: String? = null
        var gatewayFound = false
        // A country-specific gateway applies only when its currency matches the session currency
        if (multiCurrencySupport && config.has("multiCurrencyValues") &&
            config.getJSONObject("multiCurrencyValues").has(countryCode) &&
            config.getJSONObject("multiCurrencyValues").getJSONObject(countryCode).getString("currencyCode") == this.currencyCode
        ) {
            val countryCurrency = config.getJSONObject("multiCurrencyValues").getJSONObject(countryCode).getString("currencyCode")
            val countryGateway = config.getJSONObject("multiCurrencyValues").getJSONObject(countryCode).getString("paymentGateway")
            // An empty country gateway leaves gatewayFound false, so the default path below runs.
            // userCurrencyCode has already been set to the country currency, which equals the
            // session currency, so that path's currency check passes.
            if (countryGateway.isNotEmpty()) {
                // With the graphyPG feature on, keys come from the top-level config; otherwise
                // they come from the countryPG entry for the country. Gateway names are compared
                // ignoring case. An unrecognised name leaves gatewayKey null but still counts as
                // found.
                if (getSessionUtility().isFeatureEnabled("graphyPG")) {
                    if (countryGateway.equals("stripe", ignoreCase = true)) {
                        gatewayKey = config.getString("stripePubKey")
                    } else if (countryGateway.equals("razorpay", ignoreCase = true)) {
                        gatewayKey = config.getString("razorpayKeyId")
                    }
                } else {
                    val countryPg = config.getJSONObject("countryPG").getJSONObject(countryCode)
                    if (countryGateway.equals("stripe", ignoreCase = true)) {
                        if (countryPg != null) {
                            gatewayKey = countryPg.getString("stripePubKey")
                        }
                    } else if (countryGateway.equals("razorpay", ignoreCase = true) && countryPg != null) {
                        gatewayKey = countryPg.getString("razorpayKeyId")
                    }
                }
                gatewayFound = true
            }
            paymentGateway = countryGateway
            userCurrencyCode = countryCurrency
        }
        var canProceed = gatewayFound
        // Otherwise fall back to the organisation's default gateway
        if (!gatewayFound) {
            val defaultGateway = config.optString("paymentGateway", "")
            paymentGateway = defaultGateway
            // For example, a user currency of USD with a session in USD and a default gateway set
            // goes ahead. A user currency of INR with a session in USD stops with the
            // missing-gateway toast.
            if (defaultGateway.isNotEmpty() && userCurrencyCode == this.currencyCode) {
                if (defaultGateway.equals("stripe", ignoreCase = true)) {
                    gatewayKey = config.getString("stripePubKey")
                } else if (defaultGateway.equals("razorpay", ignoreCase = true)) {
                    gatewayKey = config.getString("razorpayKeyId")
                }
                canProceed = true
            }
        }
        if (!canProceed) {
            PriceFormatter.showToast(getApplicationLevel().getLocalizedString(R.string.pgmissing, "pgmissing"))
            return
        }
        // The same price, MRP text and discount string go into both the item JSON and the entity
        // fields, and the description repeats the title.
        val itemJson = JSONObject()
        itemJson.put("type", "livesession")
        itemJson.put("price", price)
        itemJson.put("mrp", mrpText)
        itemJson.put("discount", discountPercent.toString())
        itemJson.put("id", itemId)
        itemJson.put("title", title)
        itemJson.put("description", title)
        itemJson.put("isSubscription", false)
        itemJson.put("quantity", "1")
        val entity = ShoppingCartOrderEntity()
        entity.setItemJsonObject(itemJson.toString())
        entity.setDiscount(discountPercent.toString())
        entity.setItemName(title)
        entity.setMrp(mrpText)
        entity.setSubTotal(price.toString())
        entity.setItemId(itemId)
        entity.setItemType("livesession")
        entity.setCourseType("")
        entity.setThumbnailUrl(coverPath)
        entity.setPublisher("")
        entity.setTitle(title)
        entity.setCategory("")
        entity.setHasPhysicalGoods(false)
        // Assigns the activity's own intent property to the new order intent before starting it;
        // the activity then finishes.
        intent = Intent(this, OrderDetailsActivity::class.java)
        intent.putExtra("ITEM", entity)
        intent.putExtra("PAYMENT_GATEWAY", paymentGateway)
        intent.putExtra("currency_code", userCurrencyCode)
        intent.putExtra("CURRENCY_SYMBOL", currencySymbol)
        intent.putExtra("payment_gateway_key", gatewayKey)
        startActivity(intent)
        finish()
    }

    /**
     * Passes the meeting id, password, token and SDK values from the response, together with the
     * session id.
     */
    private fun startZoomClass(sessionId: String, zoomMeetingResponse: ZoomMeetingResponse) {
        val classIntent = Intent(this, ZoomLiveClassActivity::class.java)
        classIntent.putExtra("URL", zoomMeetingResponse.url)
        classIntent.putExtra("COURSE_ID", "")
        classIntent.putExtra("COURSE_TYPE", "")
        classIntent.putExtra("ITEM_TITLE", "")
        classIntent.putExtra("TITLE", "")
        classIntent.putExtra("TIME_TO_LIVE", 0)
        classIntent.putExtra("IS_STREAM_ENDED", false)
        classIntent.putExtra("PRE_LIVE_MESSAGE", "")
        classIntent.putExtra("POST_LIVE_MESSAGE", "")
        classIntent.putExtra("START_DATE", "")
        classIntent.putExtra("ZOOM_MEETING_ID", zoomMeetingResponse.meetingId)
        classIntent.putExtra("ZOOM_PASSWORD", zoomMeetingResponse.meetingPassword)
        classIntent.putExtra("IS_ZOOM_NATIVE", true)
        classIntent.putExtra("IS_LIVE", true)
        classIntent.putExtra("ZOOM_JWT_TOKEN", zoomMeetingResponse.jwtToken)
        classIntent.putExtra("KEY", zoomMeetingResponse.sdkkey)
        classIntent.putExtra("SECRET", zoomMeetingResponse.sdksecret)
        classIntent.putExtra("ITEM_ID", sessionId)
        startActivity(classIntent)
    }

    /**
     * Both login paths tag the source as livesession with the item id and the return tab
     * LIVE_SESSIONS, then finish this page. This path also sets the email OTP flag.
     */
    override fun openEmailPhoneLogin() {
        val loginIntent = Intent(this, EmailPhoneLoginActivity::class.java)
        loginIntent.putExtra("IS_CART_READY", "false")
        loginIntent.putExtra("source", "livesession")
        loginIntent.putExtra("sourceId", itemId)
        loginIntent.putExtra("GO_TO_TAB", "LIVE_SESSIONS")
        loginIntent.putExtra("is_login_with_email_otp", true)
        startActivity(loginIntent)
        finish()
    }

    override fun openLogin() {
        val loginIntent = Intent(this, LoginActivity::class.java)
        loginIntent.putExtra("IS_CART_READY", "false")
        loginIntent.putExtra("source", "livesession")
        loginIntent.putExtra("sourceId", itemId)
        loginIntent.putExtra("GO_TO_TAB", "LIVE_SESSIONS")
        startActivity(loginIntent)
        finish()
    }

    /**
     * Prefers a custom tab when AppUtils provides one, and otherwise opens the in-app
     * WebviewActivity.
     */
    override fun openUrl(url: String, title: String) {
        val customTabsIntent = AppUtils.getCustomTabsIntent(this)
        if (customTabsIntent != null) {
            customTabsIntent.launchUrl(this, Uri.parse(url))
        } else {
            val webIntent = Intent(this, WebviewActivity::class.java)
            webIntent.putExtra("TITLE", title)
            webIntent.putExtra("URL", url)
            startActivity(webIntent)
        }
    }

    /**
     * An order-sheet confirm reruns the tap logic using the sheet's button label instead of the
     * register button's text.
     */
    override fun onConfirm(buttonLabel: String) {
        handleRegistrationAction(
            isLoggedIn = getSessionUtility().isLoggedIn(),
            existsRecording = recordingCompleted,
            isPaidFlag = isPaidFlag,
            isUserRegistered = userRegistered,
            priceText = priceText!!,
            sessionStatus = sessionStatus,
            startTimeMillis = startTimeMillis,
            buttonTitle = buttonLabel,
        )
    }


    /**
     * Holds a reference to the activity for as long as the WebView keeps this client.
     */
    class LandingWebViewClient(private val hostActivity: LiveSessionsLandingPageActivity) : WebViewClient() {
        /**
         * Every finished page load, including the first description load, schedules the section
         * reveal.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            hostActivity.scheduleViewRefresh()
        }

        override fun shouldOverrideUrlLoading(view: WebView?, ur: String?): Boolean {
            var finalUrl = ur!!
            if (!finalUrl.startsWith("https://") && !finalUrl.startsWith("http://")) {
                finalUrl = "http://$finalUrl"
            }

            // Any URL containing zoom is sent as a new task to a fixed browser package.
            if (finalUrl.contains("zoom")) {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl))
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                browserIntent.`package` = "com.android.chrome"
                try {
                    // If that browser is not installed, the package is cleared below so any app
                    // that handles the link can open it.
                    hostActivity.startActivity(browserIntent)
                } catch (ex: ActivityNotFoundException) {
                    // Chrome browser presumably not installed so allow user to choose instead
                    browserIntent.`package` = null
                    hostActivity.startActivity(browserIntent)
                }

            } else {
                // Other links open in a custom tab when one is available, and otherwise in
                // NewsLinkActivity with a slide animation.
                val customTabsIntent = AppUtils.getCustomTabsIntent(hostActivity)
                if (customTabsIntent != null) {
                    customTabsIntent.launchUrl(hostActivity, Uri.parse(finalUrl))
                } else {
                    val intent = Intent(hostActivity, NewsLinkActivity::class.java)
                    intent.putExtra("TITLE", "")
                    intent.data = Uri.parse(finalUrl)
                    hostActivity.startActivity(intent)
                    hostActivity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
            }
            return true
        }
    }

}
