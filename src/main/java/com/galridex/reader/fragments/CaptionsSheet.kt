/*
 * Lists the caption labels from the arguments in a sheet built by optionRows and marks the one
 * matching the current label. On a choice it tells the listener and closes. A caption with an
 * empty language key is reported with subtitles off.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galridex.reader.entities.FiltersEntity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The caption choice (args CAPTIONS, the current label CAPTION); the entry with no key turns captions off. */
class CaptionsSheet : BottomSheetDialogFragment() {

    interface CaptionListener {
        fun onCaptionSelected(caption: FiltersEntity, enableSubtitles: Boolean)
    }

    private var listener: CaptionListener? = null

    fun setListener(listener: CaptionListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        @Suppress("UNCHECKED_CAST")
        val captions = (requireArguments().getSerializable("CAPTIONS") as? ArrayList<FiltersEntity>).orEmpty()
        val current = requireArguments().getString("CAPTION")
        // A null label shows as an empty string, and indexOfFirst gives -1 when no label equals
        // CAPTION.
        return optionRows(requireContext(), getString(com.galridex.reader.R.string.captions), captions.map { it.label.orEmpty() },
            captions.indexOfFirst { it.label == current }) {
            // The listener is optional; with none set, the sheet still closes.
            listener?.onCaptionSelected(captions[it], captions[it].languageKey.isNotEmpty())
            dismiss()
        }
    }
}
