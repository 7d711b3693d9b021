/*
 * Plays a course item or a standalone video in ExoPlayer inside an ExoPlayerActivity, tracks how
 * long it is watched, and hands navigation back to the course screens. onCreateView reads the
 * activity intent into fields such as item ids, captions, quality files and flags. The player is
 * then built in onStart or onResume, depending on SDK level, and released in onStop; track
 * selection, position and ad-loader state are kept in fields so that a rebuild resumes where it
 * stopped. While playing, a one-minute Timer task reports progress through VideoProgressViewModel
 * or saves it locally, and a second Timer moves a watermark around. The next, previous and
 * completion paths stop tracking, release the player, send an OPEN_COURSE_ITEM broadcast and
 * finish the activity, while caption and file-based quality changes rewrite the activity intent
 * and rebuild the player at the saved position.
 */
package com.galridex.reader.fragments

import com.google.android.exoplayer2.ext.ima.ImaServerSideAdInsertionMediaSource
import com.google.android.exoplayer2.util.Util
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.util.Pair
import android.view.Display
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.hardware.display.DisplayManagerCompat
import androidx.lifecycle.ViewModelProvider
import app.store.BaseFragment
import listeners.ItemCompletionListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.galridex.reader.activity.CourseTocActivity2
import com.galridex.reader.activity.ExoPlayerActivity
import com.galridex.reader.customviews.GraphyStyledPlayerControlView
import com.galridex.reader.customviews.GraphyStyledPlayerView
import com.galridex.reader.entities.FiltersEntity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.ItemCompletionTask
import com.galridex.reader.utility.ConfigStore
import com.galridex.reader.utility.CourseDecryptManager
import com.galridex.reader.utility.DeviceInfo
import databinding.ExoPlayerFragmentBinding
import app.api.ApiClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import playback.DownloadTracker
import playback.IntentUtil
import playback.PlayerUtil
import com.galridex.reader.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.ads.AdsLoader
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.util.EventLogger
import app.livesession.VideoProgressViewModel
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.HashMap
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max

/**
 * Receives callbacks from the styled control view, the captions, speed and quality sheets, the
 * options fragment and the item completion task, and routes each of them to player or navigation
 * logic. The host must be an ExoPlayerActivity, because onCreateView casts the activity to that
 * type.
 */
class VideoPlayerFragment : BaseFragment(), GraphyStyledPlayerControlView.PlayerEventsListener,
    CaptionsSheet.CaptionListener,
    PlaybackSpeedSheet.SpeedListener,
    PlayerOptionsFragment.Listener,
    ItemCompletionListener,
    QualitySheet.QualityListener {

    lateinit var binding: ExoPlayerFragmentBinding
    /**
     * Set on every completion path; once true, saveWatchTime stops reporting progress, so no watch
     * time is saved after the item is finished.
     */
    private var itemCompleted = false
    private var courseId = ""
    /**
     * Read from the INDEX extra; the values "first", "last" and "disable" decide which of the
     * previous and next buttons readIntentExtras hides.
     */
    private var indexArg: String? = null
    /**
     * Set by onSpeedSelected so that onResume can apply playbackSpeed again to a player rebuilt
     * after a stop.
     */
    private var speedChanged = false
    private var subtitlesEnabled = false
    /**
     * Guards startTrackingSession against scheduling a second pair of timers; stopTracking clears
     * it, and saveWatchTime only saves while it is true.
     */
    private var isTracking = false
    /**
     * True while a locally stored remaining validity exists for the course; it turns on the
     * validity countdown in saveProgress and the expiry checks in the observer and in onStop.
     */
    private var hasPendingSync = false
    var player: SimpleExoPlayer? = null
        private set
    private var itemId: String = ""
    private var itemType: String? = ""
    private var courseType: String? = null
    private var liveClassItemId: String? = null
    private var itemTitle: String? = ""
    private var isFromNotification = false
    /**
     * Remaining course validity in seconds, read from sessionUtility in onResume and lowered by
     * elapsedSeconds on each offline save.
     */
    private var remainingSeconds: Int? = null
    private var isAllowWatermark = true
    private var isAllowDiscussion = true
    private var watermarkView: TextView? = null
    private var watermarkTask: TimerTask? = null
    private var watermarkTimer: Timer? = null
    /**
     * How long, in milliseconds, each moving watermark stays visible; it is also the repeat period
     * of the watermark timer.
     */
    private var watermarkVisibleMs: Int = 0
    /**
     * Delay, in milliseconds, before the first moving watermark appears; it equals the visible
     * time plus the configured interval.
     */
    private var watermarkInitialDelayMs: Int = 0
    private var isCompleted = false
    private var forceCompletion = false
    var isCourseItem = false
        private set
    private var isSample = false
    private var isDownloaded = false
    /**
     * Compared with the total seconds watched offline when FORCE_VIDEO_COMPLETION is set; zero
     * turns that check off.
     */
    private var videoDuration = 0 // video duration in seconds
    private var isAudio = false
    /**
     * Parameters reused by every standalone-video tick; they are written from the Timer thread
     * just before each post.
     */
    val videoSessionParams: HashMap<String, String> = HashMap()
    /**
     * Once set by isOnExternalDisplay it is never cleared, so onStart and onResume return early
     * and no player is built for the rest of this fragment's life.
     */
    private var isScreenCastDetected = false


    //Track Vars
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Carried across player rebuilds and applied with !! in initializePlayer, so it must be set,
     * either from the saved state or freshly built, before any player is created.
     */
    private var trackSelectionParams: DefaultTrackSelector.Parameters? = null
    /**
     * Last track group array seen by onTracksChanged; an identical array returns early so the
     * unsupported-track toasts are not repeated. initializePlayer resets it to EMPTY for each new
     * player.
     */
    private var tracksInfo: TrackGroupArray? = null
    /**
     * URL of the chosen caption file; when it is empty, initializePlayer adds no subtitle extras
     * to the intent.
     */
    private var captionUri: String = ""
    private var captionLabel: String? = null
    /**
     * Label of the chosen quality, compared case-insensitively to ignore reselecting the same one;
     * it stays empty until the user picks one or hasQualityOptions marks the current height.
     */
    private var qualityLabel: String = ""
    /**
     * Heights of the video formats, sorted ascending by buildQualityOptions; an index into this
     * list matches the quality label given by getQualityLabel.
     */
    private var videoHeights = ArrayList<Int>()


    /**
     * Together with the next two fields, holds the start state of the next player: saveTrackState
     * fills them on release and initializePlayer applies them. An index of -1 means there is no
     * saved start.
     */
    private var playWhenReady = true
    private var mediaItemIndex = 0
    private var playbackPositionMs = 0L
    /**
     * Seconds reported by the next saveProgress: a timer tick sets 60, and saveWatchTime sets the
     * whole seconds elapsed since the last tick.
     */
    private var elapsedSeconds = 0
    /**
     * Time of the last reported tick; the timer task, startTrackingSession and the online next
     * path reset it so that the next measured interval starts there.
     */
    private var lastTickMillis = System.currentTimeMillis()
    private var showStaticWatermark = false
    private lateinit var viewModel: VideoProgressViewModel

    lateinit var exoPlayerActivity: ExoPlayerActivity
    private var mediaItems: List<MediaItem>? = null
    var playerView: GraphyStyledPlayerView? = null
        private set
    private lateinit var playerContainer: FrameLayout
    var isLiveSession: Boolean = false
        private set
    var scaleDetector: ScaleGestureDetector? = null
        private set
    /**
     * Height of the player container in portrait, derived from the screen width in
     * readIntentExtras.
     */
    private var videoHeightPx: Int = 200
    /**
     * Set in onAttach and cleared in onDetach; many calls wrap it in ?.let, so those calls do
     * nothing while the fragment is detached.
     */
    private var hostContext: Context? = null
    private var adsLoader: AdsLoader? = null
    /**
     * Server-side ad loader state returned by release() in releasePlayer, and restored from the
     * saved bundle; buildMediaSourceFactory feeds it to the next loader.
     */
    private var adsLoaderSavedState: ImaServerSideAdInsertionMediaSource.AdsLoader.State? = null
    private var serverSideAdsLoader: ImaServerSideAdInsertionMediaSource.AdsLoader? = null
    private var dataSourceFactory: DataSource.Factory? = null
    /**
     * Set after a track-based scan has filled the quality options, so that buildQualityOptions
     * runs at most once.
     */
    private var qualityTracksBuilt: Boolean = false

    /**
     * Stays null when the intent carried no CAPTIONS extra; otherwise its first entry is the
     * turn-off option with an empty key.
     */
    private var captions: ArrayList<FiltersEntity>? = null
    /**
     * True when the intent listed separate files per quality; quality changes then swap the file
     * URI instead of constraining tracks, and buildQualityOptions does nothing.
     */
    private var hasVideoFiles: Boolean = false
    private var qualityOptions: ArrayList<FiltersEntity>? = null

    //Error Vars
    private var hasError: Boolean = false
    /**
     * Set when an ERROR_MESSAGE extra arrives; initializePlayer then returns false, so no player
     * is ever built.
     */
    private var isDownloadable: Boolean = false
    private var isItemDownloaded: Boolean = false

    //SessionVars
    private var sessionTimer: Timer? = null
    /**
     * Built by startWatermarkTaskSession just before each schedule, because java.util.Timer
     * rejects a task that has already been scheduled.
     */
    private var sessionTimerTask: TimerTask? = null
    /**
     * The running completion request; it is cancelled before a new one starts, so only the latest
     * request reports back.
     */
    private var sessionTask: ItemCompletionTask? = null
    private var playbackSpeed = 1.0f


    companion object {

        /**
         * The arguments bundle stays empty; every input is read from the host activity's intent
         * instead.
         */
        @JvmStatic
        fun newInstance(): VideoPlayerFragment {
            return VideoPlayerFragment().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * Only builds the task; startTrackingSession creates the Timer and schedules it. The body runs
     * on the Timer thread, skips a finishing activity and moves the view work to the UI thread,
     * because showWatermarkRandom changes views.
     */
    private fun startWatermarkTask() {

        watermarkTask = object : TimerTask() {
            override fun run() {
                try {
                    if (exoPlayerActivity.isFinishing) {
                        return
                    }
                    exoPlayerActivity.runOnUiThread { showWatermarkRandom() }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * Returns true when a secure screen is showing on an extra display. With more than one
     * display, every display that is on and whose name neither starts with "Built-in" nor equals
     * one of the two listed names counts as a cast. The names are joined with a leading comma that
     * substring(1) drops; for example a built-in screen plus "HDMI" gives ",HDMI", which is shown
     * as "HDMI".
     */
    private fun isOnExternalDisplay(): Boolean {
        val displayCount = hostContext?.let { DisplayManagerCompat.getInstance(it).displays.size }

        // Any other device state lands here and returns false without touching the flag.
        if (displayCount!! > 1) {
            // This device is mirroring its screens
            val displays = DisplayManagerCompat.getInstance(hostContext!!).displays
            var msg = ""
            for (display in displays) {
                if ((display.state == Display.STATE_ON)) {
                    if (!display.name.startsWith("Built-in") and !display.name.equals(
                            "Digital Pen off-screen display",
                            true
                        ) and !display.name.equals("screencap", true)
                    ) {
                        isScreenCastDetected = true
                        msg += ",${display.name}"
                    }
                }
            }
            if (isScreenCastDetected) {
                // The dialog cannot be cancelled, and its OK button finishes the activity.
                showAlertDialog(getString(R.string.screen_cast_alert, msg.substring(1)))
                return true

            }
        }
        return false
    }


    /**
     * Both observers use the fragment as their lifecycle owner. The first stops playback once the
     * consumed watch time reaches a positive duration: with a duration of 3600, a consumed value
     * of 3600 shows the limit layout, and a duration of 0 never does. The second acts only while
     * hasPendingSync is true; a server value replaces and stores the local validity and then runs
     * the expiry check, and a null value subtracts elapsedSeconds locally.
     */
    private fun observeViewModel() {
        viewModel.getCurrentWatchTime().observe(this) { consumed ->
            if (consumed!! >= viewModel.getDuration().value!! && viewModel.getDuration().value!! > 0.0) {
                // Tracking is stopped as well as playback, so no further ticks report time beyond
                // the limit.
                player?.pause()
                stopTracking()
                binding.limitReachedLayout.visibility = View.VISIBLE
            }
        }
        viewModel.getTimeRemaining().observe(this) { seconds ->
            if (hasPendingSync) {
                if (seconds != null) {
                    this.remainingSeconds = seconds
                    sessionUtility.setRemainingValidity(courseId, remainingSeconds ?: 0, false)
                    exoPlayerActivity.runOnUiThread { handleCourseExpired() }
                } else {
                    remainingSeconds = (remainingSeconds ?: 0) - elapsedSeconds
                }
            }
        }
    }

    /**
     * Needs remainingSeconds to be non-null. An expired course shows a toast, opens HomeActivity
     * on the LIBRARY tab in a fresh task and finishes the player activity; otherwise
     * hasPendingSync is cleared, so later saves stop counting the validity down.
     */
    private fun handleCourseExpired() {
        if (AppUtils.isCourseExpired(hostContext, courseId, remainingSeconds!!)) {
            Toast.makeText(
                hostContext,
                getString(R.string.course_expired_msg),
                Toast.LENGTH_SHORT
            ).show()

            val homeIntent = Intent(hostContext, HomeActivity::class.java)
            // CLEAR_TASK together with NEW_TASK drops the current back stack, so Back cannot
            // return to the expired player.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            homeIntent.putExtra("GO_TO_TAB", "LIBRARY")
            startActivity(homeIntent)
            exoPlayerActivity.finish()
        } else {
            hasPendingSync = false
        }
    }

    /**
     * Releases the client-side IMA loader built lazily by createAdsLoaderInternal and clears any
     * ad views left in the player view; it does nothing when no loader was created.
     */
    private fun releaseAdsLoader() {
        adsLoader?.let {
            it.release()
            adsLoader = null
            if (playerView!!.adViewGroup != null) {
                playerView!!.adViewGroup!!.removeAllViews()
            }
        }
    }

    /**
     * Runs from onCreateView after the binding is inflated, because it reads views from the
     * binding. The watermark timings are read first, and the intent then decides between the
     * course branch, chosen by the presence of COURSE_ID, and the standalone branch. After both
     * branches it binds the player view, applies the screen-security, orientation and navigation
     * setup, and restores the saved player state.
     */
    private fun readIntentExtras() {

        videoWatermarkDurationSetup()
        val intent = exoPlayerActivity.intent
        val isLink: Boolean
        if (intent.hasExtra("COURSE_ID")) {
            isCourseItem = true
            isLiveSession = intent.getBooleanExtra("is_live_session", false)

            itemId = intent.getStringExtra("ITEM_ID") ?: ""
            indexArg = intent.getStringExtra("INDEX")
            courseId = intent.getStringExtra("COURSE_ID") ?: ""
            courseType = intent.getStringExtra("COURSE_TYPE")
            itemTitle = intent.getStringExtra("ITEM_TITLE")

            // SEEK_TO is given in seconds; for example 90 becomes 90000 ms.
            playbackPositionMs = intent.getLongExtra("SEEK_TO", 0) * 1000
            isDownloaded = intent.getBooleanExtra("IS_DOWNLOADED", false)
            if (intent.hasExtra("LIVE_CLASS_ITEM_ID")) {
                liveClassItemId = intent.getStringExtra("LIVE_CLASS_ITEM_ID")
            }


            isLink = if (intent.hasExtra("IS_LINK")) {
                intent.getBooleanExtra("IS_LINK", false)
            } else {
                false
            }

            // Returns before any view is bound or the data source is created; hasError later makes
            // initializePlayer refuse to build a player.
            if (intent.hasExtra("ERROR_MESSAGE")) {
                hasError = true
                hostContext?.let { context_ ->
                    AlertDialog.Builder(context_)
                        .setMessage(intent.getStringExtra("ERROR_MESSAGE"))
                        .setCancelable(true)
                        .setPositiveButton(
                            getString(R.string.ok)
                        ) { dialog, _ ->
                            dialog.dismiss()
                            exoPlayerActivity.onBackPressed()
                        }
                        .show()
                }
                return
            }
            // Parse captions
            if (intent.hasExtra("CAPTIONS")) {
                // The turn-off entry goes first with an empty key. Each caption URL is built from
                // the BASE_URL config, the item id and the file path. A caption whose "default"
                // flag is true becomes the initial selection, and when several are flagged the
                // last one wins.
                captions = ArrayList()
                try {
                    val jsonArrayContent = JSONArray(intent.getStringExtra("CAPTIONS"))
                    if (jsonArrayContent.length() > 0) {
                        subtitlesEnabled = true
                        val noOption = FiltersEntity()
                        noOption.setLanguageKey("")
                        noOption.setLabel(
                            appSettings.getLocalizedString(
                                R.string.turn_off_captions,
                                "turn_off_captions"
                            )
                        )
                        noOption.setChecked(false)
                        captions?.add(noOption)
                        for (i in 0 until jsonArrayContent.length()) {
                            val captionJson = jsonArrayContent.getJSONObject(i)
                            val caption = FiltersEntity()
                            val label = captionJson.getString("label")
                            // A caption without a "file" object or "path" throws a JSONException,
                            // which ends parsing and leaves only the entries added so far.
                            val url =
                                ConfigStore.getValue("BASE_URL") + "publicapis/videos/" + itemId + "/caption/get/" + captionJson.getJSONObject(
                                    "file"
                                ).getString("path")
                            caption.setLanguageKey(url)
                            caption.setLabel(label)
                            caption.setChecked(captionJson.optBoolean("default"))
                            if (captionJson.optBoolean("default")) {
                                captionUri = url
                                captionLabel = label
                            }
                            captions?.add(caption)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // Parse video files from intent
            qualityOptions = ArrayList()
            // Each JSON key is a quality label and its value is a URL. Empty values and the
            // literal string "null" are skipped, and the entry whose key equals the KEY extra
            // starts checked.
            if (intent.hasExtra("VIDEO_FILES")) {
                val selectedQuality = intent.getStringExtra("KEY") ?: ""
                hasVideoFiles = true
                try {
                    val videoFilesJson = JSONObject(intent.getStringExtra("VIDEO_FILES"))
                    val keys = videoFilesJson.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        // The inner catch drops only the key that failed, so one bad value does
                        // not lose the other qualities.
                        try {
                            val url = videoFilesJson.getString(key)
                            if (url.isEmpty() || url.equals("null", ignoreCase = true)) continue
                            val option = FiltersEntity()
                            option.setLabel(key)
                            option.setLanguageKey(url)
                            option.setChecked(key == selectedQuality)
                            qualityOptions?.add(option)
                        } catch (e: JSONException) {
                            // ignore invalid key
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }


            if (intent.hasExtra("FROM_NOTIFICATION")) {
                // The decrypt manager is set up only when none exists yet, under storage root,
                // user id and course id, and isFromNotification is set only in that case.
                if (CourseDecryptManager.instance == null) {
                    val basePath =
                        sessionUtility.getStorageRoot("") + File.separator + appSettings.getUserId() + File.separator + courseId
                    CourseDecryptManager.initialize(courseId, basePath)
                    isFromNotification = true
                }
            }
            if (intent.hasExtra("IS_ITEM_DOWNLOADED")) {
                isItemDownloaded = intent.getBooleanExtra("IS_ITEM_DOWNLOADED", false)
            }

            if (intent.hasExtra("IS_AUDIO")) {
                isAudio = intent.getBooleanExtra("IS_AUDIO", false)
            }

            if (intent.hasExtra("IS_ITEM_DOWNLOADABLE")) {
                isDownloadable = intent.getBooleanExtra("IS_ITEM_DOWNLOADABLE", false)
            }
            if (intent.hasExtra("ALLOW_DISCUSSION")) {
                isAllowDiscussion = intent.getBooleanExtra("ALLOW_DISCUSSION", true)
            }


            isCompleted = intent.getBooleanExtra("IS_COMPLETED", false)
            forceCompletion = intent.getBooleanExtra("FORCE_VIDEO_COMPLETION", false)
            isSample = intent.getBooleanExtra("IS_SAMPLE", false)
            isAllowWatermark =
                intent.getBooleanExtra("ALLOW_WATER_MARK", true)
            videoDuration = intent.getIntExtra("VIDEO_DURATION", 0)


        } else {

            // Standalone items always start from the beginning and get no caption, quality or
            // course flags.
            playbackPositionMs = 0
            isCourseItem = false

            itemId = intent.getStringExtra("ITEM_ID") ?: ""
            itemType = intent.getStringExtra("ITEM_TYPE")
            itemTitle = intent.getStringExtra("ITEM_TITLE")
            isLink = false

        }

        // Must be set before any player is built, because buildMediaSourceFactory reads it with
        // !!.
        dataSourceFactory = PlayerUtil.getDataSourceFactory(hostContext)

        // Gives a 16:9 height from the screen width: a width of 1080 gives 607, and a width of 320
        // gives 180, which is raised to 200.
        videoHeightPx =
            resources.displayMetrics.widthPixels * 9 / 16 // Calculate the height based on 16:9 aspect ratio
        if (videoHeightPx < 200)
            videoHeightPx = 200

        playerContainer =
            binding.playerContainer // The FrameLayout from the layout XML that contains the PlayerView
        watermarkView = binding.watermarkText
        playerView = binding.playerView
        playerView!!.setErrorMessageProvider(ErrorMessageProvider())
        playerView!!.requestFocus()

        // FLAG_SECURE is set before the display check; when a cast is found, the rest of the setup
        // is skipped, and so is the player build, because isScreenCastDetected is now true.
        if (appSettings.isSecureScreenEnabled()) {
            exoPlayerActivity.window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
            if (isOnExternalDisplay()) {
                return
            }
        }

        applyOrientationLayout()
        // Phone and email are shown on two lines through HTML when a phone number exists, and the
        // email alone otherwise; sample items get no watermark text.
        if (!isSample) {
            val phoneNum = sessionUtility.getUserDetail("phone")!!
            if (phoneNum.isEmpty()) {
                watermarkView!!.text = sessionUtility.getUserEmail()
            } else {
                val value = ("<p>" + phoneNum + "<br>" + sessionUtility.getUserEmail() + "</p>")
                watermarkView!!.text = Html.fromHtml(value)
            }
        }

        val isPortrait = resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
        // Downloaded course items and exempt course types count as restricted; live sessions never
        // do.
        val isRestrictedItem = isCourseItem && !isLiveSession &&
                (isDownloaded || isItemDownloaded || AppUtils.isExemptCourseType(courseType))
        // Items that still need completing show the complete-and-continue label; completed, sample
        // and exempt items show the plain next label.
        val nextLabel = if (!isCompleted && !isSample && !AppUtils.isExemptCourseType(courseType)) {
            appSettings.getLocalizedString(R.string.complete_and_continue, "complete_and_continue")
        } else {
            appSettings.getLocalizedString(R.string.next_item, "next_item")
        }
        playerView!!.setPlayerEventsListener(
            this,
            isPortrait,
            isRestrictedItem,
            isLink,
            itemTitle,
            isAudio,
            subtitlesEnabled,
            (qualityOptions?.size ?: 0) > 0
        )
        playerView!!.setPortraitMode(isPortrait)
        playerView!!.setNextPrevButtonLabel(
            nextLabel,
            appSettings.getLocalizedString(R.string.prev_item, "prev_item")
        )
        // Items without a course id never show navigation; among course items, the INDEX value
        // takes precedence over the sample check.
        if (courseId.isNotEmpty()) {
            when {
                indexArg == "first" -> playerView!!.hidePreviousButton()
                indexArg == "last" -> playerView!!.hideNextButton()
                indexArg == "disable" -> {
                    playerView!!.hidePreviousButton()
                    playerView!!.hideNextButton()
                }
                isSample -> playerView!!.hideNavigationButtons()
            }
        } else {
            playerView!!.hideNavigationButtons()
        }
        // In Kotlin && binds tighter than ||, so this locks landscape for every standalone item,
        // and for course items only when discussion is off on a landscape-only device.
        if (!isCourseItem || !isAllowDiscussion && DeviceInfo.getInstance().isLandscapeOnly()) {
            exoPlayerActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            playerView!!.hideOrientationButton()
        }

        // Restore player state kept by the activity
        val savedState = exoPlayerActivity.savedState
        // State kept by the activity across recreation wins over the SEEK_TO position; without it
        // a fresh set of track parameters is built.
        if (savedState != null) {
            trackSelectionParams = savedState.getParcelable("track_selection_parameters")
            playWhenReady = savedState.getBoolean("auto_play")
            mediaItemIndex = savedState.getInt("item_index")
            playbackPositionMs = savedState.getLong("position")
            savedState.getBundle("server_side_ads_loader_state")?.let {
                adsLoaderSavedState = ImaServerSideAdInsertionMediaSource.AdsLoader.State.fromBundle(it)
            }
        } else {
            trackSelectionParams = hostContext?.let { DefaultTrackSelector.ParametersBuilder(it).build() }
        }
        // A position of 0, whether from SEEK_TO or from the saved state, is treated as no start
        // position at all.
        if (playbackPositionMs == 0L) {
            resetPlaybackPosition()
        }
        // Playback always starts automatically, whatever auto_play value was restored.
        playWhenReady = true

        val analytics = hostContext?.let { FirebaseAnalytics.getInstance(it) }
        val analyticsBundle = Bundle()
        analyticsBundle.putString("item_name", "Video Player Screen")
        analyticsBundle.putString("item_id", sessionUtility.getUserEmail())
        analytics?.logEvent("view_item", analyticsBundle)

        // The touch listener returns false, so the player view still receives taps after the pinch
        // detector has seen them.
        scaleDetector = hostContext?.let { ScaleGestureDetector(it, PinchZoomListener(this)) }
        binding.playerView.setOnTouchListener { _, event ->
            if (event != null) {
                scaleDetector!!.onTouchEvent(event)
            }
            false
        }
    }


    /**
     * With both config values at their default of 10, each watermark stays visible for 10000 ms
     * and the first appears after 20000 ms; after that the timer period equals the visible time,
     * so the interval only affects the first delay.
     */
    private fun videoWatermarkDurationSetup() {
        val videoWatermarkDuration =
            sessionUtility.getIntConfig("videoWatermarkDuration", 10)
        watermarkVisibleMs =
            videoWatermarkDuration * 1000
        val videoWatermarkInterval =
            sessionUtility.getIntConfig("videoWatermarkTimeInterval", 10)
        watermarkInitialDelayMs =
            watermarkVisibleMs + videoWatermarkInterval * 1000

    }


    private fun showAlertDialog(s: String) {
        hostContext?.let { context_ ->
            AlertDialog.Builder(context_)
                .setMessage(s)
                .setCancelable(false)
                .setPositiveButton(
                    getString(R.string.ok)
                ) { dialog, _ ->
                    dialog.dismiss()
                    exoPlayerActivity.finish()
                }
                .show()
        }
    }

    /**
     * Hides the audio overlay; restoreControls calls it when the controller comes back.
     */
    fun hideWatermarkView() {
        binding.audioOverlay.visibility = View.GONE
    }

    /**
     * For audio items the overlay is shown while the controller is switched off.
     */
    fun removeControls() {
        showWatermarkIfNeeded()
        playerView?.disableController()
        playerView?.setUseController(false)
    }

    fun showWatermarkIfNeeded() {
        if (isAudio)
            binding.audioOverlay.visibility = View.VISIBLE
    }

    fun restoreControls() {
        hideWatermarkView()
        playerView?.setUseController(true)
        playerView?.showController()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
    }

    /**
     * Returns early once a cast has been seen. A secure screen now showing on an external display
     * stops playback without building anything. On SDK 23 and lower the player is built here, and
     * for course items the stored validity is read again, which turns on hasPendingSync when it
     * exists. A speed chosen before the stop is applied again to the rebuilt player.
     */
    override fun onResume() {
        super.onResume()
        if (isScreenCastDetected)
            return

        if (appSettings.isSecureScreenEnabled() && isOnExternalDisplay()) {
            player?.stop()
            return
        }
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer()
            playerView?.onResume()
        }


        if (!isLiveSession) {
            if (isCourseItem) {
                remainingSeconds = sessionUtility.getRemainingValidity(courseId)
                if (remainingSeconds != null)
                    hasPendingSync = true
                if (speedChanged) {
                    onSpeedSelected(playbackSpeed)
                }
            }
            startTrackingSession()
        }
    }

    /**
     * On SDK levels above 23 the player is built here instead of in onResume, matching the release
     * at the end of onStop.
     */
    override fun onStart() {
        super.onStart()
        if (isScreenCastDetected)
            return
        if (Util.SDK_INT > 23) {
            initializePlayer()
            playerView?.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * saveWatchTime comes first because it needs isTracking and a live player, and both are
     * cleared further down. For course items with a pending sync, an expired validity is written
     * to storage and CourseContentFragment is flagged for refresh.
     */
    override fun onStop() {
        super.onStop()

        saveWatchTime()
        // When Util.SDK_INT is 23 or less, the player is built in onResume and released here. Otherwise
        // it is built in onStart and released at the end of onStop.
        if (Util.SDK_INT <= 23) {
            // On these SDK levels the release happens before the validity check and stopTracking,
            // but after the watch time has already been captured.
            playerView?.onPause()
            releasePlayer()
        }
        if (!isLiveSession) {
            if (isCourseItem) {
                if (hasPendingSync) {
                    val remaining = remainingSeconds
                    if (remaining != null) {
                        hasPendingSync = false
                        if (AppUtils.isCourseExpired(hostContext, courseId, remaining)) {

                            sessionUtility.setRemainingValidity(courseId, remaining, false)
                            CourseContentFragment.refreshNeeded = true
                        }
                    }
                }
            }
            stopTracking()
        }
        if (Util.SDK_INT > 23) {
            playerView?.onPause()
            releasePlayer()
        }

        // Clears the keep-screen-on flag so the display can sleep while the player is stopped.
        exoPlayerActivity.window
            .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * The client-side ad loader lives beyond releasePlayer, which only detaches it, so it is
     * released here.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseAdsLoader()
        stopTracking()
    }

    /**
     * Portrait uses the fixed 16:9 container height and a fullscreen flag; landscape fills the
     * parent and hides the system UI through the activity. Both tell the player view which
     * controller layout to use.
     */
    fun applyOrientationLayout() {
        // get the current orientation
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            exoPlayerActivity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                videoHeightPx
            )
            playerContainer.layoutParams = layoutParams
            playerView!!.setPortraitMode(true)
            playerView!!.setControllerViewForPortrait()
        } else {
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            playerContainer.layoutParams = layoutParams
            playerView!!.setPortraitMode(false)
            playerView!!.setControllerViewForLandscape()
            exoPlayerActivity.hideSystemUi()
        }
    }

    /**
     * The binding must exist before readIntentExtras runs, and the cast fails for any host that is
     * not an ExoPlayerActivity.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = ExoPlayerFragmentBinding.inflate(inflater, container, false)

        exoPlayerActivity = activity as ExoPlayerActivity
        readIntentExtras()
        return binding.rootLayout
    }

    override fun onDetach() {
        super.onDetach()
        hostContext = null
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        hostContext = activity
    }

    /**
     * Builds a server-side ad loader for the player view, restored from adsLoaderSavedState when
     * one was kept, and a default media source factory that creates client-side ad loaders on
     * demand. The default factory is then wrapped in the server-side factory. Both hostContext and
     * dataSourceFactory must be set, since the result uses them with !!.
     */
    private fun buildMediaSourceFactory(): MediaSourceFactory {

        var adBuilder: ImaServerSideAdInsertionMediaSource.AdsLoader.Builder? = null
        if (hostContext != null) {
            adBuilder = ImaServerSideAdInsertionMediaSource.AdsLoader.Builder(hostContext!!, playerView!!)
        }
        val savedState = adsLoaderSavedState
        if (savedState != null && adBuilder != null) {
            adBuilder.setAdsLoaderState(savedState)
        }
        serverSideAdsLoader = adBuilder?.build()

        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory!!)
            .setAdsLoaderProvider { this.createAdsLoaderInternal(it) }
            .setAdViewProvider(playerView)

        // Needs hostContext, since serverSideAdsLoader stays null without it. ExoPlayer 2.14's
        // DefaultMediaSourceFactory takes no server-side factory, so that one wraps the content
        // factory instead.
        return ImaServerSideAdInsertionMediaSource.Factory(serverSideAdsLoader!!, mediaSourceFactory)

    }


    /**
     * The IMA loader is created only when a media item with an ads configuration shows up, then
     * reused; each call attaches it to the current player, so a rebuilt player gets the same
     * loader.
     */
    private fun createAdsLoaderInternal(adsConfiguration: MediaItem.AdsConfiguration): AdsLoader {
        if (adsLoader == null) {
            // Lazy initialization of ads loader
            // Only initialize ads loader if we encounter a media item with AdsConfiguration
            adsLoader = if (hostContext != null) ImaAdsLoader.Builder(hostContext!!).build() else null
        }
        adsLoader!!.setPlayer(player)
        return adsLoader!!
    }

    /**
     * The ViewModel comes from the activity's provider, so it is shared with other fragments of
     * the same activity. The static watermark switch is the config string "true", compared
     * case-insensitively.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(requireActivity())
            .get(VideoProgressViewModel::class.java)
        observeViewModel()
        if (sessionUtility.getConfigValue("showStaticWaterMark").equals("true", true)) {
            showStaticWatermark = true
        }

    }


    // Hides the controller while in picture-in-picture mode
    fun onPipRequested() {
        // Called after player events and during setup, so the controller does not reappear while
        // in picture-in-picture.
        if (exoPlayerActivity.isInPictureInPictureMode) {
            playerView?.hideController()
        }
    }

    /**
     * Runs off the UI thread, from the timer task or from saveWatchTime's AsyncTask, and does
     * nothing without a course id. Both callers pass the playback position in seconds as the
     * parameter. Online, elapsed seconds and position go to the ViewModel; offline, they are
     * stored locally, sample items skip the course watch total, and a pending validity is counted
     * down. For example, 300 remaining minus 60 elapsed leaves 240, and at 0 or below
     * handleCourseExpired runs on the UI thread.
     */
    private fun saveProgress(timeSpent: Long) {

        if (courseId.isNotEmpty()) {
            try {

                // A live-class item id, when present, replaces the item id for every report.
                val currentItemId: String =
                    if (liveClassItemId.isNullOrEmpty()) itemId else liveClassItemId!!


                if (AppUtils.isNetworkAvailable(hostContext)) {

                    viewModel.updateWatchTime(
                        courseId,
                        currentItemId,
                        elapsedSeconds.toString(),
                        timeSpent.toString()
                    )

                } else {

                    // Save offline
                    // Update last viewed position
                    sessionUtility.saveItemProgress(
                        courseId,
                        currentItemId,
                        timeSpent,
                        elapsedSeconds,
                    )
                    if (!isSample) {

                        sessionUtility.addCourseWatchTime(
                            courseId,
                            elapsedSeconds,
                        )
                    }


                    // If we have pending sync, decrement remaining time
                    if (hasPendingSync) {
                        remainingSeconds =
                            (remainingSeconds ?: 0) - elapsedSeconds
                        sessionUtility.setRemainingValidity(
                            courseId, remainingSeconds ?: 0, false
                        )
                        if (remainingSeconds != null && remainingSeconds!! <= 0) {
                            exoPlayerActivity.runOnUiThread {
                                handleCourseExpired()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure is only logged, so a lost tick is not retried.
                e.printStackTrace()
            }
        }
    }


    override fun onError(message: String) {
        Toast.makeText(hostContext, message, Toast.LENGTH_LONG).show()
    }

    override fun onCompletionRequestStarted() {
    }

    override fun onNoInternet() = showNoInternet()

    override fun showNoInternet() {
        Toast.makeText(
            hostContext,
            appSettings.getLocalizedString(
                R.string.no_internet_connection2,
                "no_internet_connection2"
            ), Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * The control view's next action shares one path with the next button.
     */
    override fun next() {
        onNextClicked()
    }

    /**
     * Completed, sample and exempt items simply move on: back to the table of contents when opened
     * from a notification, or a non-completing "next" broadcast otherwise. Other items are
     * completed here; online through ItemCompletionTask, whose result comes back in
     * onItemCompleted, and offline directly after an optional forced-watch check.
     */
    override fun onNextClicked() {
        val currentItemId = if (liveClassItemId.isNullOrEmpty()) itemId else liveClassItemId!!

        if (isCompleted || isSample || AppUtils.isExemptCourseType(courseType)) {
            if (isFromNotification) {
                onBackPressed()
            } else {
                sendPlayerBroadcast(currentItemId, "next", false)
                stopTracking()
                releasePlayer()
                exoPlayerActivity.finish()
            }
            return
        }

        // Time spent since the last tick, in seconds
        val timeSpent = if (isTracking) {
            ((System.currentTimeMillis() - lastTickMillis) / 1000)
        } else {
            0L
        }

        // The tick is reset before the task starts, so the interval just sent is not counted again
        // by the next save.
        if (AppUtils.isNetworkAvailable(hostContext)) {
            // Online mode
            lastTickMillis = System.currentTimeMillis()
            sessionTask?.cancel(true) // Cancel any previous task

            sessionTask = ItemCompletionTask(
                this, hostContext, courseId, currentItemId, timeSpent
            )
            sessionTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            // Offline completion logic
            if (forceCompletion && videoDuration > 0) {
                // Integer percentage of the video watched, including the current interval. For
                // example, a duration of 600 with 400 stored plus 80 new gives 480, which is 80
                // and below 86, so the toast shows and the item stays open; 520 gives 86 and
                // passes. Once the total exceeds the duration, the check passes.
                val totalWatchedTime = sessionUtility.getItemWatchTime(
                    courseId, currentItemId
                ) + timeSpent.toInt()

                if (totalWatchedTime <= videoDuration && (totalWatchedTime * 100 / videoDuration) < 86) {
                    showToast(getString(R.string.fore_video_completion_message))
                    return
                }
            }
            itemCompleted = true
            // The position has to be read before releasePlayer clears the player a few lines
            // below.
            if (timeSpent > 0) {
                player?.let {
                    val currentPos = it.currentPosition / 1000
                    sessionUtility.saveItemProgress(
                        courseId, currentItemId, currentPos, timeSpent.toInt()
                    )
                }
            }

            stopTracking()
            releasePlayer()
            sessionUtility.updateItemStatus(
                courseId, currentItemId, timeSpent.toInt(), true
            )
            sendPlayerBroadcast(currentItemId, "next", true)
            exoPlayerActivity.finish()
        }

    }

    /**
     * From a notification this goes to the table of contents; otherwise a "prev" broadcast tells
     * the course screen to open the previous item, and this activity finishes.
     */
    override fun previous() {
        var currentItemId = itemId
        if (isFromNotification) {
            onBackPressed()
            return
        } else if (!liveClassItemId.isNullOrEmpty()) {
            currentItemId = liveClassItemId!!
        }
        sendPlayerBroadcast(currentItemId, "prev", false)
        stopTracking()
        releasePlayer()
        exoPlayerActivity.finish()

    }

    override fun onPreviousClicked() {
        previous()
    }

    /**
     * Portrait switches to sensor landscape, so either landscape side works; any other orientation
     * goes back to fixed portrait.
     */
    override fun toggleOrientation() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            exoPlayerActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            exoPlayerActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onPipClicked() {
        exoPlayerActivity.enterPipMode()
    }

    // handles only sample items.
    private fun onBackPressed() {
        // When the table of contents is reachable, it opens only for non-sample course items and
        // otherwise nothing happens; when it is not reachable, the activity finishes.
        if (AppUtils.canNavigateToToc(hostContext)) {
            if (courseId.isNotEmpty() && !isSample) {
                openCourseToc()
            }
        } else {
            exoPlayerActivity.finish()
        }
    }

    /**
     * The activity finishes before the table of contents starts, so the player is not left on the
     * back stack.
     */
    private fun openCourseToc() {
        val intent = Intent(hostContext, CourseTocActivity2::class.java)
        intent.putExtra("IS_DOWNLOADED", isDownloaded)
        intent.putExtra("IS_ITEM_DOWNLOADABLE", isDownloadable)
        intent.putExtra("TITLE", "")
        intent.putExtra("COURSE_ID", courseId)
        intent.putExtra("COURSE_TYPE", courseType)
        intent.putExtra("IS_SAMPLE", false)
        exoPlayerActivity.finish()
        startActivity(intent)
    }

    override fun onBackRequestedInternal() {
        onBackPressed()
    }

    /**
     * Ignores results for any other item, compared case-insensitively, such as a late reply from
     * an earlier request. For a notification launch it opens the table of contents; otherwise it
     * marks the item completed locally and sends a "next" broadcast with the next item enabled.
     */
    override fun onItemCompleted(message: String?, itemId: String) {
        val currentItemId =
            if (liveClassItemId.isNullOrEmpty()) this.itemId else liveClassItemId!!
        if (!itemId.equals(currentItemId, true)) {
            return
        }
        itemCompleted = true
        stopTracking()
        if (isFromNotification) {
            if (AppUtils.canNavigateToToc(hostContext)) {
                openCourseToc()
            }
        } else {
            releasePlayer()
            sessionUtility.markItemCompleted(courseId, currentItemId)
            sendPlayerBroadcast(currentItemId, "next", true)
        }
        exoPlayerActivity.finish()
    }


    /**
     * Registers a standalone video session from a background thread. The title and type are read
     * with !!, so both must be non-null; network and state errors are only logged.
     */
    private fun sendVideoSessionCreate() {
        object : AsyncTask<Void, Void, Void>() {
            override fun doInBackground(vararg params: Void?): Void? {
                val userVideoCreateParams: MutableMap<String, String> =
                    HashMap()
                userVideoCreateParams["videoId"] = getVideoId()
                userVideoCreateParams["videoTitle"] = getVideoTitle()!!
                userVideoCreateParams["videoType"] = getVideoType()!!
                userVideoCreateParams["pubId"] = ""
                try {
                    ApiClient.postForm(
                        "users/videoSession/create",
                        userVideoCreateParams
                    )
                } catch (e1: IllegalStateException) {
                    e1.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                return null
            }
        }.execute(null, null, null)

    }

    /**
     * Sample items, reader items and calls while already tracking are ignored. The tick clock is
     * reset before scheduling, so the first report after 60 s covers exactly that minute, and the
     * task repeats every 60 s. A static watermark replaces the moving one when the config asks for
     * it; otherwise the moving one runs only when watermarks are allowed.
     */
    fun startTrackingSession() {
        if (!isSample && !isTracking) {
            if (!itemType.equals("fromReader", true)) {
                if (!isCourseItem && !isLiveSession) {
                    // Only standalone, non-live items register a server video session before the
                    // first tick.
                    sendVideoSessionCreate()
                }
                isTracking = true
                sessionTimer = Timer()
                lastTickMillis = System.currentTimeMillis()
                startWatermarkTaskSession()
                sessionTimer!!.schedule(
                    sessionTimerTask, 60000, 60000
                )
                if (showStaticWatermark) {
                    setStaticWatermarkCompose()
                } else if (isAllowWatermark) {
                    watermarkTimer = Timer()
                    startWatermarkTask()
                    watermarkTimer!!.schedule(
                        watermarkTask, watermarkInitialDelayMs.toLong(), watermarkVisibleMs.toLong()
                    )
                }
            }
        }
    }

    /**
     * Shows the current watermark text once in a Compose view, with no movement; the composition
     * is disposed when the view tree's lifecycle is destroyed.
     */
    private fun setStaticWatermarkCompose() {
        binding.staticWatermarkView.apply {
            visibility = View.VISIBLE
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                MaterialTheme {
                    Text(text = watermarkView?.text?.toString().orEmpty())
                }
            }
        }
    }

    // Builds the task that reports watch time every minute
    fun startWatermarkTaskSession() {


        // Runs on the Timer thread and skips a finishing activity or a released player.
        sessionTimerTask = object : TimerTask() {
            override fun run() {
                try {
                    // This runs on the Timer thread. The position read and the lastTickMillis update
                    // are posted to the UI thread, and the tick waits for them.
                    if (exoPlayerActivity.isFinishing || player == null) {
                        return
                    }


                    var seekTime: Long? = null

                    // The position is read on the UI thread; the Timer thread then waits at most 5
                    // s. If the wait times out, seekTime stays null and the course branch returns
                    // without saving.
                    val positionRead = java.util.concurrent.CountDownLatch(1)
                    exoPlayerActivity.runOnUiThread {
                        seekTime = player?.currentPosition?.div(1000)
                        lastTickMillis = System.currentTimeMillis()
                        positionRead.countDown()
                    }
                    positionRead.await(5, java.util.concurrent.TimeUnit.SECONDS)

                    // Every course tick reports exactly 60 elapsed seconds; standalone items post
                    // a fixed "60" to the session update instead.
                    if (isCourseItem) {
                        elapsedSeconds = 60
                        saveProgress(seekTime ?: return)
                    } else {
                        videoSessionParams["videoId"] = getVideoId()
                        videoSessionParams["time"] = "60"
                        try {
                            ApiClient.postForm(
                                "users/videoSession/time/update",
                                videoSessionParams
                            )
                        } catch (e1: IllegalStateException) {
                            e1.printStackTrace()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * x is picked in [0, width/2). In portrait, y is picked in [0, 160); in landscape it starts
     * 200 px above the vertical centre, so a height of 1080 gives [340, 690). A negative y,
     * possible on short screens, becomes 10.
     */
    fun showWatermarkRandom() {
        val rand = Random()
        val displayMetrics: DisplayMetrics = resources.displayMetrics

        val randomX = rand.nextInt(displayMetrics.widthPixels / 2)
        var randomY = 0

        randomY = if (resources.configuration.orientation
            == Configuration.ORIENTATION_PORTRAIT
        ) {
            rand.nextInt(160)
        } else {
            val minY = displayMetrics.heightPixels / 2 - 200
            minY + rand.nextInt(350)
        }
        if (randomY < 0) randomY = 10

        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
        )
        layoutParams.setMargins(
            randomX,
            randomY, 0, 0
        )


        watermarkView!!.layoutParams = layoutParams
        watermarkView!!.visibility = View.VISIBLE

        // The Handler is created on the UI thread where this runs, and it hides the view again
        // after the visible time, before the next timer run moves it.
        Handler().postDelayed(
            { watermarkView!!.visibility = View.INVISIBLE },
            watermarkVisibleMs.toLong()
        )
    }


    /**
     * Drives tracking from player events. State 4 is Player.STATE_ENDED and state 3 is
     * Player.STATE_READY.
     */
    inner class PlayerEventListener : Player.Listener {

        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == 4) {
                onPlaybackEnded()
                playerView?.hideController()
            }
            // This reads the fragment's playWhenReady field, not the player's current flag, so
            // READY with that field false saves and stops tracking.
            if (playbackState == 3 && !isLiveSession) {
                if (playWhenReady) {
                    startTrackingSession()
                } else {
                    saveWatchTime()
                    stopTracking()
                }
            }
            // On end, the last partial interval is saved while tracking is still on, since
            // saveWatchTime needs isTracking.
            if (playbackState == 4 && isTracking && !isLiveSession) {
                saveWatchTime()
                stopTracking()
            }
            onPipRequested()
        }


        override fun onPlayerError(e: ExoPlaybackException) {

            // Retry playback when the player fell behind the live window.
            if (e.type == ExoPlaybackException.TYPE_SOURCE && e.sourceException is BehindLiveWindowException) {
                // Falling behind a live window is recovered by jumping to the default position and
                // preparing again; every other error goes to the end-of-playback path.
                if (player != null) {
                    player?.seekToDefaultPosition()
                    player?.prepare()
                }
            } else {
                onPipRequested()
                onPlaybackEnded()
            }
        }

        /**
         * Tracking follows isPlaying: a pause stops both timers, and resuming starts them again
         * with a fresh tick.
         */
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) {
                startTrackingSession()
            } else {
                stopTracking()
            }

        }

        override fun onTracksChanged(tracksInfo: TrackGroupArray, trackSelections: TrackSelectionArray) {
            onPipRequested()

            if (tracksInfo == this@VideoPlayerFragment.tracksInfo) {
                return
            }
            // Report unsupported video and audio tracks.
            val mappedTrackInfo = trackSelector?.currentMappedTrackInfo ?: return
            // Type 2 is video and type 1 is audio; a renderer that reports only unsupported tracks
            // for a type gets a toast.
            if (mappedTrackInfo.getTypeSupport(2) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                showToastRes(R.string.error_unsupported_video)
            }
            if (mappedTrackInfo.getTypeSupport(1) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                showToastRes(R.string.error_unsupported_audio)
            }
            this@VideoPlayerFragment.tracksInfo = tracksInfo
        }


    }

    //Error Ui
    private inner class ErrorMessageProvider : com.google.android.exoplayer2.util.ErrorMessageProvider<ExoPlaybackException> {

        /**
         * Decoder start failures get a specific message: a failed decoder query, a missing secure
         * decoder, no decoder for the MIME type, or a named decoder that could not start. Every
         * other cause keeps the generic text, and the first element of the pair is always 0.
         */
        override fun getErrorMessage(e: ExoPlaybackException): Pair<Int, String> {
            var errorString: String = getString(R.string.error_generic)
            val cause: Throwable? = e.cause
            if (cause is MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                val decoderInitializationException: MediaCodecRenderer.DecoderInitializationException = cause
                errorString = if (decoderInitializationException.codecInfo == null) {
                    if (decoderInitializationException.cause is MediaCodecUtil.DecoderQueryException) {
                        getString(R.string.error_querying_decoders)
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        getString(
                            R.string.error_no_secure_decoder,
                            decoderInitializationException.mimeType
                        )
                    } else {
                        getString(R.string.error_no_decoder, decoderInitializationException.mimeType)
                    }
                } else {
                    getString(
                        R.string.error_instantiating_decoder,
                        decoderInitializationException.codecInfo!!.name
                    )
                }
            }
            return Pair.create(0, errorString)
        }
    }

    /**
     * Scales the video surface by pinch. Each event adds scaleFactor minus 1 to the running scale,
     * which is clamped to between 0.5 and 2.5. For example, 1.0 with a factor of 1.1 becomes 1.1
     * and shows "110%". A clamped step returns early, so the surface keeps the last scale that was
     * applied.
     */
    class PinchZoomListener(private val fragment: VideoPlayerFragment) :
        ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private var scale = 0F
        private var current = 1f
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            Log.d("TAG", "onScale: ")
            scale = detector.scaleFactor - 1
            current += scale
            if (current < 0.5) {
                current = 0.5f
                return true
            } else if (current > 2.5) {
                current = 2.5f
                return true
            }
            Log.d("onScale", "onScale: " + current + " : " + detector.scaleFactor)
            fragment.binding.playerView.videoSurfaceView?.scaleX = current
            fragment.binding.playerView.videoSurfaceView?.scaleY = current
            fragment.binding.zoomPercentText.text = (current * 100).toInt().toString() + "%"
            return true
        }

        /**
         * The zoom percentage replaces the controller for the length of the gesture.
         */
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            Log.d("TAG", "onScaleBegin: ")
            fragment.binding.zoomPercentText.visibility = View.VISIBLE
            fragment.playerView?.hideController()
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            fragment.binding.zoomPercentText.visibility = View.GONE
            fragment.playerView?.showController()
        }
    }


    override fun showSettingsSheet(showQualitySheet: Boolean, isClick: Boolean) {
        val settingsSheet =
            ExoPlayerOptionsSheet.newInstance(showQualitySheet, isClick)
        settingsSheet.show(childFragmentManager, settingsSheet.tag)
    }

    override fun onSettingsDismissed() {
    }

    /**
     * The position value is ExoPlayer's C.TIME_UNSET constant.
     */
    fun resetPlaybackPosition() {
        playWhenReady = true
        mediaItemIndex = -1
        // This is paired with index -1, so initializePlayer skips seekTo() and passes true as the
        // second argument to setMediaItems().
        playbackPositionMs = -9223372036854775807L
    }

    /**
     * Drops the player and the client ad loader; a position of 0 is again replaced by the no-start
     * marker for the next build.
     */
    fun resetPlayer() {
        releasePlayer()
        releaseAdsLoader()
        if (playbackPositionMs == 0L) {
            resetPlaybackPosition()
        }
    }

    /**
     * 0 is PackageManager.PERMISSION_GRANTED. A grant retries the build that getMediaItems stopped
     * while waiting for storage permission; a denial finishes the activity. An empty result, which
     * comes with a cancelled request, is ignored.
     */
    fun onPermissionResult(grantResults: IntArray) {
        if (grantResults.isEmpty()) {
            return
        }
        if (grantResults[0] == 0) {
            initializePlayer()
        } else {
            showToastRes(R.string.storage_permission_denied)
            exoPlayerActivity.finish()
        }
    }

    /**
     * The content position is clamped to at least 0, so a negative reading never becomes the seek
     * target.
     */
    private fun saveTrackState() {
        player?.let {
            playWhenReady = it.playWhenReady
            mediaItemIndex = it.currentWindowIndex
            playbackPositionMs = max(0L, it.contentPosition)
        }
    }

    override fun showSpeedSheet() {
        val speedFragment = PlaybackSpeedSheet()
        speedFragment.setListener(this)
        speedFragment.setSpeed(playbackSpeed)
        speedFragment.show(childFragmentManager, speedFragment.tag)
    }

    /**
     * Limited to this app's own package; the endOfCourse argument travels as ENABLE_NEXT_ITEM.
     */
    private fun sendPlayerBroadcast(itemId: String, action: String, endOfCourse: Boolean) {
        val broadcastIntent = Intent("OPEN_COURSE_ITEM")
        broadcastIntent.putExtra("CURRENT_ITEM_ID", itemId)
        broadcastIntent.putExtra("ACTION", action)
        broadcastIntent.putExtra("ENABLE_NEXT_ITEM", endOfCourse)
        broadcastIntent.setPackage(requireActivity().packageName)
        hostContext?.sendBroadcast(broadcastIntent)
    }

    fun onPlaybackEnded() {
    }

    /**
     * Maps a position in the ascending height list to a label: 0 is low and 3 is hd. Any later
     * position gets a null label.
     */
    private fun getQualityLabel(index: Int): String? {
        return when (index) {
            0 -> appSettings.getLocalizedString(R.string.low, "low")
            1 -> appSettings.getLocalizedString(R.string.medium, "medium")
            2 -> appSettings.getLocalizedString(R.string.high, "high")
            3 -> appSettings.getLocalizedString(R.string.hd, "hd")
            else -> null
        }
    }

    /**
     * Collects every format with a known height across all track groups, which leaves out audio
     * formats reporting -1, and needs at least two of them. Heights are sorted ascending and
     * labelled by index, so 720, 360 and 480 become low 360, medium 480 and high 720.
     */
    private fun buildQualityOptions() {
        if (hasVideoFiles || player == null || videoHeights.size > 0 || qualityTracksBuilt)
            return
        val videoFormats = ArrayList<Format>() // Formats that report a height
        val trackGroups = player!!.currentTrackGroups
        for (i in 0 until trackGroups.length) {
            val trackGroup = trackGroups.get(i)

            for (j in 0 until trackGroup.length) {
                val format = trackGroup.getFormat(j)
                if (format.height != -1)
                    videoFormats.add(format)
            }
        }
        if (videoFormats.size <= 1)
            return
        for (format in videoFormats) {
            videoHeights.add(format.height)
        }

        if (videoHeights.size > 1) {

            Collections.sort(videoHeights)

            for (i in videoHeights.indices) {
                val entity = FiltersEntity()
                entity.setLabel(getQualityLabel(i))
                entity.setChecked(false)
                qualityOptions!!.add(entity)
            }
        }
        qualityTracksBuilt = true
    }

    /**
     * Returns whether any quality option exists. For file-based items the list comes from the
     * intent, and for others it may be built here on the first call.
     */
    fun hasQualityOptions(): Boolean {
        val options = qualityOptions
        var result = false
        if (options != null) {
            // The options are built lazily on the first query, and only when no quality was chosen
            // and the player exists. The entry whose height matches the one read from videoFormat is
            // marked checked.
            if (options.isEmpty() && qualityLabel.isEmpty() && player != null) {
                // After building, the entry at the index of the current video height is marked
                // checked and its label becomes the current quality.
                buildQualityOptions()
                val currentHeight: Int? = player?.videoFormat?.height
                val index = videoHeights.indexOf(currentHeight)
                if (index >= 0 && options.size >= index) {
                    qualityLabel = options[index].getLabel()
                    options[index].setChecked(true)
                }
            }
            if (options.size > 0) {
                result = true
            }
        }
        return result
    }

    /**
     * Changes speed only, with pitch fixed at 1.0. It is ignored without a player, so onResume
     * applies the stored speed again later.
     */
    override fun onSpeedSelected(speed: Float) {
        if (player == null) return
        playbackSpeed = speed
        val playbackParameters =
            PlaybackParameters(
                speed, 1.0f
            )
        player!!.setPlaybackParameters(playbackParameters)
        speedChanged = true
    }

    /**
     * Downloaded items and a reselected label are ignored. A new caption is applied by rebuilding
     * the player, because initializePlayer writes the subtitle extras into the intent only when it
     * creates a player. The position taken before the release is applied again after the rebuild.
     */
    override fun onCaptionSelected(caption: FiltersEntity, enableSubtitles: Boolean) {

        if (isDownloaded || isItemDownloaded)
            return
        if (player == null)
            return
        if (captions == null) {
            return
        }

        val selectedLabel = caption.getLabel()
        if (captionLabel.equals(selectedLabel, true)) {
            return
        }
        captionLabel = selectedLabel
        captionUri = caption.getLanguageKey()

        val seekTo = player!!.currentPosition


        // Release and reinitialize player with the new caption directly
        releasePlayer()
        subtitlesEnabled = enableSubtitles
        playerView!!.setCaptionsEnabled(subtitlesEnabled)

        initializePlayer()
        player!!.seekTo(seekTo)

    }

    /**
     * Called by the control view after the configuration changes orientation.
     */
    override fun onOrientationChanged() {
        applyOrientationLayout()
    }

    /**
     * Starts from the current parameters but clears any earlier forcing and size cap, so
     * successive quality choices do not pile up.
     */
    private fun qualityParamsBuilder(): DefaultTrackSelector.ParametersBuilder =
        trackSelector!!.parameters.buildUpon()
            .setForceLowestBitrate(false)
            .setForceHighestSupportedBitrate(false)
            .clearVideoSizeConstraints()

    /**
     * File-based items swap the URI and rebuild the player. Otherwise low forces the lowest
     * bitrate, medium caps the height at videoHeights[1], hd forces the highest supported bitrate,
     * and high forces the highest when there are three heights, or caps at videoHeights[2]
     * otherwise. With heights 360, 480, 720 and 1080, medium caps at 480 and high caps at 720.
     */
    override fun onQualitySelected(item: FiltersEntity) {
        if (isDownloaded || isItemDownloaded) return
        val selectedLabel = item.getLabel()
        if (qualityLabel.equals(selectedLabel, true)) {
            return
        }
        if (player == null)
            return

        qualityLabel = selectedLabel!!

        if (hasVideoFiles) {
            // If source has multiple video files, release and reinitialize player
            val seekTo = player!!.currentPosition
            releasePlayer()
            val videoUri = Uri.parse(item.getLanguageKey())
            // getMediaItems reads the activity intent, so swapping its data URI before
            // initializePlayer is what switches the file. The value saved from currentPosition is applied
            // again afterwards.
            exoPlayerActivity.intent.data = videoUri
            initializePlayer()
            player!!.seekTo(seekTo)
            return
        }
        val exoPlayer = player!!
        when {
            // If source has only one video file
            selectedLabel.equals(appSettings.getLocalizedString(R.string.low, "low"), true) -> trackSelector!!.setParameters(
                qualityParamsBuilder().setForceLowestBitrate(true).build()
            )

            selectedLabel.equals(
                appSettings.getLocalizedString(R.string.high, "high"),
                true
            ) -> {
                if (videoHeights.size == 3)
                    trackSelector!!.setParameters(qualityParamsBuilder().setForceHighestSupportedBitrate(true).build())
                else
                    trackSelector!!.setParameters(
                        qualityParamsBuilder()
                            .setMaxVideoSize(Int.MAX_VALUE, videoHeights[2]).build()
                    )
            }

            selectedLabel.equals(
                appSettings.getLocalizedString(R.string.medium, "medium"),
                true
            ) -> trackSelector!!.setParameters(
                qualityParamsBuilder()
                    .setMaxVideoSize(Int.MAX_VALUE, videoHeights[1]).build()
            )

            selectedLabel.equals(appSettings.getLocalizedString(R.string.hd, "hd"), true) -> trackSelector!!.setParameters(
                qualityParamsBuilder().setForceHighestSupportedBitrate(true).build()
            )
        }
    }

    /**
     * Does nothing once the fragment is detached or the activity is finishing; a failure while
     * showing the sheet is only logged.
     */
    fun showQualityDialog() {
        if (!isAdded || requireActivity().isFinishing) return
        try {
            val filters = QualitySheet()
            val bundle = Bundle()
            bundle.putString("QUALITY", qualityLabel)
            bundle.putSerializable("QUALITY_URLS", qualityOptions)
            filters.arguments = bundle
            filters.setListener(this)
            filters.show(childFragmentManager, filters.tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Passes the current caption label and the full list, with the turn-off entry first, to the
     * sheet.
     */
    override fun showCaptionsDialog() {
        val captionSheet = CaptionsSheet()
        val bundle = Bundle()
        bundle.putString("CAPTION", captionLabel)
        bundle.putSerializable("CAPTIONS", captions)
        captionSheet.arguments = bundle
        captionSheet.setListener(this)
        captionSheet.show(childFragmentManager, captionSheet.tag)
    }

    private fun showToast(message: String) {
        Toast.makeText(hostContext, message, Toast.LENGTH_LONG).show()
    }

    fun showToastRes(messageResourceId: Int) {
        showToast(getString(messageResourceId))
    }


    /**
     * Keeps the selector's current parameters, including any quality constraints, so that the next
     * player starts with them.
     */
    private fun retrieveTrackParams() {
        player?.let {
            trackSelectionParams = trackSelector!!.parameters
        }
    }

    /**
     * Returns false on an intent error or when no media items resolve. A new player is built only
     * when none exists; either way the saved start is applied, the items are set and the player is
     * prepared again. trackSelectionParams must already be set, because it is applied with !!.
     */
    fun initializePlayer(): Boolean {
        if (hasError) {
            return false
        }
        val withCaptions = captions != null && subtitlesEnabled

        if (player == null) {
            val intent: Intent = requireActivity().intent

            // The subtitle extras are rewritten on the activity intent before getMediaItems passes
            // it to IntentUtil.createMediaItems, so turning captions off removes the extras left
            // by an earlier caption.
            if (withCaptions && captionUri.isNotEmpty()) {
                intent.putExtra("subtitle_uri", captionUri)
                intent.putExtra("subtitle_mime_type", "text/vtt")
                intent.putExtra("subtitle_language", "en")
            } else if (intent.hasExtra("subtitle_uri")) {
                intent.removeExtra("subtitle_uri")
                intent.removeExtra("subtitle_mime_type")
                intent.removeExtra("subtitle_language")
            }

            mediaItems = getMediaItems(intent)
            if (mediaItems!!.isEmpty()) {
                return false
            }

            val preferExtensionDecoders = intent.getBooleanExtra(
                "prefer_extension_decoders",
                false
            )
            val renderersFactory = PlayerUtil.buildRenderersFactory(
                hostContext, preferExtensionDecoders
            )

            trackSelector = hostContext?.let { DefaultTrackSelector(it) }
            tracksInfo = TrackGroupArray.EMPTY

            player = hostContext?.let {
                SimpleExoPlayer.Builder(it, renderersFactory)
                    .setMediaSourceFactory(buildMediaSourceFactory())
                    .setTrackSelector(trackSelector!!)
                    .build()
            }

            trackSelector!!.setParameters(trackSelectionParams!!)
            player!!.addListener(PlayerEventListener())
            player!!.addAnalyticsListener(EventLogger(trackSelector))
            player!!.setAudioAttributes(AudioAttributes.DEFAULT, true)
            player!!.setPlayWhenReady(playWhenReady)
            playerView!!.setPlayer(player)
            serverSideAdsLoader?.let { loader ->
                player?.let { loader.setPlayer(it) }
            }
        }
        // A mediaItemIndex of -1 comes from resetPlaybackPosition and means there is no saved
        // start. Only then is the second argument to setMediaItems() true.
        val haveStartPosition = mediaItemIndex != -1
        // Seeking before setMediaItems with resetPosition false makes the player start at the
        // saved index and position.
        if (haveStartPosition) {
            player!!.seekTo(mediaItemIndex, playbackPositionMs)
        }
        player!!.setMediaItems(mediaItems!!, !haveStartPosition)
        player!!.prepare()
        onPipRequested()
        return true
    }

    /**
     * Track parameters and position are captured before the player is released, so the next
     * initializePlayer resumes there; the server-side ad state is kept for the same reason. The
     * client-side ad loader is only detached here and released in releaseAdsLoader.
     */
    fun releasePlayer() {
        if (player != null) {
            retrieveTrackParams()
            saveTrackState()
            serverSideAdsLoader?.let {
                adsLoaderSavedState = it.release()
            }
            serverSideAdsLoader = null

            player?.release()
            player = null
            playerView!!.setPlayer(null)
            mediaItems = emptyList()
        }
        if (adsLoader != null) {
            adsLoader?.setPlayer(null)
        } else {
            if (playerView?.adViewGroup != null) {
                playerView!!.adViewGroup!!.removeAllViews()
            }
        }

    }

    /**
     * Called by the host activity to keep player state across recreation; readIntentExtras reads
     * the same keys back from the activity's savedState. trackSelectionParams must be non-null at
     * this point.
     */
    fun saveInstanceState(outState: Bundle) {
        retrieveTrackParams()
        saveTrackState()
        outState.putParcelable(
            "track_selection_parameters",
            trackSelectionParams!!
        )
        outState.putBoolean("auto_play", playWhenReady)
        outState.putInt("item_index", mediaItemIndex)
        outState.putLong("position", playbackPositionMs)
        if (adsLoaderSavedState != null) {
            outState.putBundle("server_side_ads_loader_state", adsLoaderSavedState!!.toBundle())
        }
    }

    /**
     * Accepts only the two listed actions and finishes the activity for any other. Each item must
     * pass the cleartext check. Below API 33 a pending storage permission request returns an empty
     * list, and onPermissionResult retries the build. DRM items need API 18 or later and a crypto
     * scheme supported by the framework.
     */
    fun getMediaItems(intent: Intent): List<MediaItem>? {
        val action = intent.action
        if ("com.google.android.exoplayer.demo.action.VIEW_LIST" != action &&
            "com.google.android.exoplayer.demo.action.VIEW" != action
        ) {
            showToast(getString(R.string.unexpected_intent_action, action))
            exoPlayerActivity.finish()
            return emptyList()
        }

        val downloadTracker: DownloadTracker = PlayerUtil.getDownloadTracker(hostContext)
        val mediaItems = resolveDownloads(intent, downloadTracker) ?: return null
        for (i in mediaItems.indices) {
            val mediaItem = mediaItems[i]

            if (!Util.checkCleartextTrafficPermitted(mediaItem)) {
                showToastRes(R.string.error_cleartext_not_permitted)
                exoPlayerActivity.finish()
                return emptyList()
            }
            if (Build.VERSION.SDK_INT < 33 && Util.maybeRequestReadExternalStoragePermission(exoPlayerActivity, mediaItem)
            ) {
                return emptyList()
            }
            val localConfiguration = mediaItem.playbackProperties!!
            val drmConfiguration = localConfiguration.drmConfiguration
            if (drmConfiguration != null) {
                if (Util.SDK_INT < 18) {
                    showToastRes(R.string.error_drm_unsupported_before_api_18)
                    exoPlayerActivity.finish()
                    return emptyList()
                } else if (!FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.uuid)) {
                    showToastRes(R.string.error_drm_unsupported_scheme)
                    exoPlayerActivity.finish()
                    return emptyList()
                }
            }
        }
        return mediaItems
    }

    /**
     * Items whose URI has a download request are rebuilt to play from that download, with its id,
     * URI, cache key, MIME type and stream keys, and DRM items also get its key set id. All other
     * items pass through unchanged.
     */
    fun resolveDownloads(intent: Intent, downloadTracker: DownloadTracker): List<MediaItem>? {
        val mediaItems = ArrayList<MediaItem>()
        for (mediaItem in IntentUtil.createMediaItems(intent)) {
            val localConfiguration: MediaItem.PlaybackProperties = mediaItem.playbackProperties!!
            val download: DownloadRequest? = downloadTracker.getDownloadRequest(localConfiguration.uri)
            if (download != null) {
                val builder: MediaItem.Builder = mediaItem.buildUpon()
                builder.setMediaId(download.id)
                    .setUri(download.uri).setCustomCacheKey(download.customCacheKey)
                    .setMimeType(download.mimeType).setStreamKeys(download.streamKeys)
                val drmConfiguration = mediaItem.playbackProperties!!.drmConfiguration
                if (drmConfiguration != null) {
                    builder.setDrmKeySetId(download.keySetId)
                }
                mediaItems.add(builder.build())
            } else {
                mediaItems.add(mediaItem)
            }
        }
        return mediaItems
    }


    /**
     * Saves only for course items that are tracked, not sample, not completed and still have a
     * player. The position and the elapsed time are both read on the calling thread, and only
     * saveProgress runs on the thread pool.
     */
    fun saveWatchTime() {
        if (isTracking && !isSample && !itemCompleted && player != null) {
            if (courseId.isNotEmpty()) {
                // convert ms to secs
                val posInSec = player!!.currentPosition / 1000L
                // This is the number of seconds since the last tick, truncated; example: 45 500 ms
                // gives 45. posInSec is read before the task starts, so the position is read on this
                // thread.
                elapsedSeconds = ((System.currentTimeMillis() - lastTickMillis) / 1000).toInt()
                object : AsyncTask<Void, Void, Void>() {
                    override fun doInBackground(vararg params: Void?): Void? {
                        saveProgress(posInSec)
                        return null
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null)
            }
        }
    }


    /**
     * isTracking is cleared for every item, but the timers exist only for tracked items, so sample
     * and reader items return right after. Cancelling a Timer drops its scheduled tasks, and
     * startTrackingSession builds new timers and tasks.
     */
    fun stopTracking() {
        isTracking = false
        if (isSample || itemType.equals("fromReader", true)) {
            return
        }

        sessionTimer?.cancel()
        sessionTimer = null

        watermarkTimer?.cancel()
        watermarkTimer = null
    }

    /**
     * Forwards keys to the player view, and returns false once the view is gone.
     */
    fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return playerView?.dispatchKeyEvent(event) ?: false
    }

    fun getVideoId(): String {
        return itemId
    }

    fun getVideoTitle(): String? {
        return itemTitle
    }

    fun getVideoType(): String? {
        return itemType
    }

}
