/*
 * Builds bottom-sheet pickers from a title and a list of labels. optionRows lays out one tappable
 * row per label and reports the tapped row's index, and PlaybackSpeedSheet maps that index back to
 * a speed. The host should call setListener and setSpeed before the sheet is shown, because
 * onCreateView reads both only once, to mark the current row and to report the pick.
 */
package com.galridex.reader.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** A column of choices, the current one in bold; a tap reports the choice's index. */
internal fun optionRows(context: Context, title: String, labels: List<String>, current: Int, onPick: (Int) -> Unit): View =
    LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(0, 24, 0, 24)
        addView(TextView(context).apply { text = title; setTypeface(null, Typeface.BOLD); setPadding(48, 24, 48, 24) })
        // Rows follow the order of labels, so the index passed to onPick is the label's position
        // in the list.
        labels.forEachIndexed { index, label ->
            addView(TextView(context).apply {
                text = label
                setPadding(48, 36, 48, 36)
                if (index == current) setTypeface(null, Typeface.BOLD)
                setOnClickListener { onPick(index) }
            })
        }
    }

/** The player's speed choice (0.5x – 2x). */
class PlaybackSpeedSheet : BottomSheetDialogFragment() {

    interface SpeedListener {
        fun onSpeedSelected(speed: Float)
    }

    private val speeds = floatArrayOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
    private var listener: SpeedListener? = null
    private var speed = 1f

    fun setListener(listener: SpeedListener) {
        this.listener = listener
    }

    fun setSpeed(speed: Float) {
        this.speed = speed
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        optionRows(requireContext(), getString(com.galridex.reader.R.string.playback_speed), speeds.map { "${it}x" }, speeds.indexOfFirst { it == speed }) {
            listener?.onSpeedSelected(speeds[it])
            dismiss()
        }
}
