/*
 * Hosts a single video player fragment, which is found by its "player" tag or created, and
 * forwards lifecycle callbacks to it: saved state, permission results, key events, configuration
 * changes and picture-in-picture changes. Before the fragment is attached, the intent's seek
 * position and watch-time figures go into the activity-scoped VideoProgressViewModel. The course
 * item fragment, tagged "item", is added only when the intent carries COURSE_ID. The public
 * methods open speed, quality and caption choices through the fragment, and audio tracks through
 * ExoPlayer's default track selector.
 */
package com.galridex.reader.activity

import android.app.PictureInPictureParams
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.galridex.reader.home.activities.BaseActivity
import androidx.lifecycle.ViewModelProvider
import app.livesession.VideoProgressViewModel
import com.galridex.reader.R
import com.galridex.reader.fragments.CourseItemFragment
import com.galridex.reader.fragments.VideoPlayerFragment
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

/**
 * Hosts the media player screen (VideoPlayerFragment), which reads the item from this intent
 * (action com.google.android.exoplayer.demo.action.VIEW, the media URI as data). The course's
 * watch-time figures (TOTAL_WATCH_TIME, ALLOWED_WATCH_TIME) go to the shared progress model, whose
 * limit the player enforces. A course item's panel (CourseItemFragment) shows under the player. Keeps the player's state across recreation and runs
 * picture-in-picture, key events and the options sheet's choices.
 */
class ExoPlayerActivity : BaseActivity() {

    /** The player's state saved before recreation, null on a fresh start. */
    var savedState: Bundle? = null
        /**
         * Only this activity sets it, in onCreate, from the bundle Android hands back after
         * recreation.
         */
        private set
    /**
     * Assigned in onCreate, which runs before the forwarding callbacks below that read it.
     */
    private lateinit var playerFragment: VideoPlayerFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedState = savedInstanceState
        setContentView(R.layout.activity_exo_player)
        // SEEK_TO is read as a long and widened to double, and every missing extra becomes 0.
        ViewModelProvider(this).get(VideoProgressViewModel::class.java).setProgress(
            intent.getLongExtra("SEEK_TO", 0).toDouble(),
            intent.getDoubleExtra("ALLOWED_WATCH_TIME", 0.0),
            intent.getDoubleExtra("TOTAL_WATCH_TIME", 0.0)
        )
        // After recreation the fragment manager has already restored the tagged fragment, so
        // reusing it avoids adding a second player.
        val existing = supportFragmentManager.findFragmentByTag("player") as VideoPlayerFragment?
        playerFragment = existing ?: VideoPlayerFragment.newInstance().also {
            // commitNow attaches the fragment synchronously, so it is in place before onCreate
            // returns.
            supportFragmentManager.beginTransaction().replace(R.id.player_fragment_container, it, "player").commitNow()
        }
        // The tag check keeps a restored item panel from being replaced by a new one.
        if (intent.hasExtra("COURSE_ID") && supportFragmentManager.findFragmentByTag("item") == null)
            supportFragmentManager.beginTransaction().replace(R.id.item_fragment_container, CourseItemFragment.newInstance(), "item").commitNow()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        playerFragment.saveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        playerFragment.onPermissionResult(grantResults)
    }

    /**
     * The fragment sees each key first; only keys it does not consume reach the default handling.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        playerFragment.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The item panel is optional, so the safe call skips it when no fragment has the "item"
        // tag.
        playerFragment.applyOrientationLayout()
        (supportFragmentManager.findFragmentByTag("item") as CourseItemFragment?)?.updateTabsVisibility()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Controls are removed while in the small window and restored on leaving it.
        if (isInPictureInPictureMode) playerFragment.removeControls() else playerFragment.restoreControls()
        playerFragment.onPipRequested()
    }

    @Suppress("DEPRECATION")
    fun hideSystemUi() {
        // Immersive-sticky full screen: the status and navigation bars are hidden, and the stable
        // layout keeps content still when the bars briefly reappear.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    fun enterPipMode() {
        // Picture-in-picture needs API 26; on older devices this call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) enterPictureInPictureMode(PictureInPictureParams.Builder().build())
    }

    /**
     * Null when there is no player yet or its selector is not a DefaultTrackSelector.
     */
    private fun trackSelector(): DefaultTrackSelector? =
        playerFragment.player?.trackSelector as? DefaultTrackSelector

    /** Whether the media offers more than one audio track to choose from. */
    fun hasAudioTracks(): Boolean {
        // Mapped info is null until tracks are known, which gives false.
        val info = trackSelector()?.currentMappedTrackInfo ?: return false
        // Example: an audio renderer with 2 track groups gives true; with only 1 group, false.
        return (0 until info.rendererCount).any { info.getRendererType(it) == C.TRACK_TYPE_AUDIO && info.getTrackGroups(it).length > 1 }
    }

    fun openPlaybackSettings() {
        playerFragment.showSpeedSheet()
    }

    fun openQualityOptions() {
        // The quality dialog opens only when the fragment reports choices.
        if (playerFragment.hasQualityOptions()) playerFragment.showQualityDialog()
    }

    fun openCaptionOptions() {
        playerFragment.showCaptionsDialog()
    }

    /** ExoPlayer's track chooser for the audio renderer. */
    fun openAudioTracks() {
        val selector = trackSelector() ?: return
        val info = selector.currentMappedTrackInfo ?: return
        // Takes the first audio renderer; if any step is missing, it returns without showing a
        // dialog.
        val renderer = (0 until info.rendererCount).firstOrNull { info.getRendererType(it) == C.TRACK_TYPE_AUDIO } ?: return
        TrackSelectionDialogBuilder(this, getString(R.string.audio_tracks), selector, renderer).build().show()
    }
}
