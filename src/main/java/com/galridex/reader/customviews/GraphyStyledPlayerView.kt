package com.galridex.reader.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.galridex.reader.activity.ExoPlayerActivity
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.ui.StyledPlayerView

/**
 * ExoPlayer's styled player view with the app's control bar (GraphyStyledPlayerControlView) in
 * its controls, shown and hidden with them: labelled previous/next buttons, settings, quality,
 * orientation and picture-in-picture. Seeking steps 10 s back or forward.
 */
class GraphyStyledPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    StyledPlayerView(context, attrs) {

    val controlBar = GraphyStyledPlayerControlView(context)
    private var portrait = true

    init {
        setControlDispatcher(DefaultControlDispatcher(10_000, 10_000))
        (findViewById<FrameLayout>(com.google.android.exoplayer2.ui.R.id.exo_controller) ?: this).addView(controlBar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP))
    }

    /**
     * Wires the control bar to listener: title, the settings sheet (with captions when there are
     * any), and the quality choice when hasQuality. Links get no picture-in-picture, restricted
     * (downloaded, exempt) items no quality choice, and audio no orientation toggle.
     */
    fun setPlayerEventsListener(
        listener: GraphyStyledPlayerControlView.PlayerEventsListener, isPortrait: Boolean, isRestricted: Boolean,
        isLink: Boolean, title: String?, isAudio: Boolean, hasCaptions: Boolean, hasQuality: Boolean,
    ) {
        portrait = isPortrait
        controlBar.titleView.text = title
        val quality = if (hasQuality && !isRestricted) ({ (context as? ExoPlayerActivity)?.openQualityOptions(); Unit }) else null
        controlBar.bind(listener, hasCaptions, quality)
        if (isLink) controlBar.pipButton.visibility = View.GONE
        if (isAudio) controlBar.orientationButton.visibility = View.GONE
    }

    fun setPortraitMode(isPortrait: Boolean) {
        portrait = isPortrait
    }

    fun isPortraitMode(): Boolean = portrait

    fun setNextPrevButtonLabel(next: String, previous: String) {
        controlBar.nextButton.text = next
        controlBar.previousButton.text = previous
    }

    fun hidePreviousButton() {
        controlBar.previousButton.visibility = View.GONE
    }

    fun hideNextButton() {
        controlBar.nextButton.visibility = View.GONE
    }

    fun hideNavigationButtons() {
        hidePreviousButton()
        hideNextButton()
    }

    fun hideOrientationButton() {
        controlBar.orientationButton.visibility = View.GONE
    }

    /** Portrait: the bar shows the title beside the buttons. */
    fun setControllerViewForPortrait() {
        controlBar.titleView.visibility = View.VISIBLE
    }

    /** Landscape (full screen): the bar keeps to the buttons. */
    fun setControllerViewForLandscape() {
        controlBar.titleView.visibility = View.GONE
    }

    /** Hides every control for good (picture-in-picture). */
    fun disableController() {
        hideController()
        controlBar.visibility = View.GONE
    }

    override fun setUseController(useController: Boolean) {
        super.setUseController(useController)
        controlBar.visibility = if (useController) View.VISIBLE else View.GONE
    }

    fun setCaptionsEnabled(enabled: Boolean) {
        subtitleView?.visibility = if (enabled) View.VISIBLE else View.GONE
    }
}
