package com.galridex.reader.customviews

import android.content.Context
import android.graphics.Color
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The app's control bar over the player: back, the item's title, previous/next, settings,
 * orientation and picture-in-picture; each button tells the PlayerEventsListener. The controls
 * run on in rows as wide as the bar, so all show on a narrow (upright) screen.
 */
class GraphyStyledPlayerControlView(context: Context) : ConstraintLayout(context) {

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
    val titleView = TextView(context).apply { setTextColor(Color.WHITE) }
    val previousButton = button("prev")
    val nextButton = button("next")
    val qualityButton = button("quality")
    val settingsButton = button("⚙")
    val orientationButton = button("⤢")
    val pipButton = button("pip")

    init {
        setBackgroundColor(0x66000000)
        val controls = listOf(backButton, titleView, previousButton, nextButton, qualityButton, settingsButton, orientationButton, pipButton)
        for (view in controls) addView(view.apply { id = generateViewId() })
        addView(Flow(context).apply {
            referencedIds = controls.map { it.id }.toIntArray()
            setWrapMode(Flow.WRAP_CHAIN)
            setHorizontalStyle(Flow.CHAIN_PACKED)
            setHorizontalBias(0f)
            setVerticalAlign(Flow.VERTICAL_ALIGN_CENTER)
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** A text button as wide as its label, but no narrower than it is tall. */
    private fun button(label: String) = Button(context).apply { text = label; isAllCaps = false; minWidth = minHeight; minimumWidth = minHeight }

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
