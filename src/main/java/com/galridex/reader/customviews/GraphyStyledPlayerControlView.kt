package com.galridex.reader.customviews

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The app's control bar over the player: back, the item's title, previous/next, settings,
 * orientation and picture-in-picture; each button tells the PlayerEventsListener.
 */
class GraphyStyledPlayerControlView(context: Context) : LinearLayout(context) {

    interface PlayerEventsListener {
        fun onError(message: String)
        fun showNoInternet()
        fun next()
        fun onNextClicked()
        fun previous()
        fun onPreviousClicked()
        fun toggleOrientation()
        fun onPipClicked()
        fun onBackRequestedInternal()
        fun showSettingsSheet(showQualitySheet: Boolean, isClick: Boolean)
        fun onOrientationChanged()
    }

    val backButton = button("←")
    val titleView = TextView(context).apply { setTextColor(Color.WHITE); layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f) }
    val previousButton = button("prev")
    val nextButton = button("next")
    val qualityButton = button("quality")
    val settingsButton = button("⚙")
    val orientationButton = button("⤢")
    val pipButton = button("pip")

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(0x66000000)
        for (view in listOf(backButton, titleView, previousButton, nextButton, qualityButton, settingsButton, orientationButton, pipButton)) addView(view)
    }

    private fun button(label: String) = Button(context).apply { text = label; isAllCaps = false }

    fun bind(listener: PlayerEventsListener, hasCaptions: Boolean, onQuality: (() -> Unit)?) {
        backButton.setOnClickListener { listener.onBackRequestedInternal() }
        previousButton.setOnClickListener { listener.onPreviousClicked() }
        nextButton.setOnClickListener { listener.onNextClicked() }
        settingsButton.setOnClickListener { listener.showSettingsSheet(hasCaptions, true) }
        orientationButton.setOnClickListener { listener.toggleOrientation() }
        pipButton.setOnClickListener { listener.onPipClicked() }
        qualityButton.visibility = if (onQuality == null) GONE else VISIBLE
        qualityButton.setOnClickListener { onQuality?.invoke() }
    }
}
