/*
 * Shows the quality options passed in the arguments as a bottom-sheet list, hands the chosen
 * FiltersEntity to the listener and then closes.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galridex.reader.entities.FiltersEntity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The video quality choice (args QUALITY_URLS, the current label QUALITY). */
class QualitySheet : BottomSheetDialogFragment() {

    interface QualityListener {
        fun onQualitySelected(item: FiltersEntity)
    }

    private var listener: QualityListener? = null

    fun setListener(listener: QualityListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        @Suppress("UNCHECKED_CAST")
        val options = (requireArguments().getSerializable("QUALITY_URLS") as? ArrayList<FiltersEntity>).orEmpty()
        val current = requireArguments().getString("QUALITY")
        return optionRows(requireContext(), getString(com.galridex.reader.R.string.video_quality), options.map { it.label.orEmpty() },
            options.indexOfFirst { it.label == current }) {
            // The labels were built from this same options list, so the tapped index names the
            // entity of that row.
            listener?.onQualitySelected(options[it])
            dismiss()
        }
    }
}
