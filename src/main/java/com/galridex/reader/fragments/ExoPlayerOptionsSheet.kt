/*
 * Offers player option rows in a bottom sheet and hands each choice to the host player activity.
 * newInstance stores two flags in the arguments, and onCreate reads them back before onCreateView
 * builds the rows. The captions row follows its flag, while the audio-track row follows the
 * activity instead. After layout passes the sheet is forced fully open.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.ExoPlayerOptionsBinding
import com.galridex.reader.activity.ExoPlayerActivity
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.R.style as StyleRes
import com.galridex.reader.R.id as IdRes

class ExoPlayerOptionsSheet : BottomSheetDialogFragment() {

    lateinit var binding: ExoPlayerOptionsBinding
    /**
     * Both flags default to true, but onCreate replaces them from the arguments, where a missing
     * key reads as false.
     */
    private var showFirstOption: Boolean = true
    private var showSecondOption: Boolean = true

    companion object {
        fun newInstance(
            showFirstOption: Boolean,
            showSecondOption: Boolean
        ): ExoPlayerOptionsSheet {
            val fragment = ExoPlayerOptionsSheet()
            val args = Bundle()
            args.putBoolean(BundleKeys.showCaptionKey, showFirstOption)
            args.putBoolean(BundleKeys.showQualityKey, showSecondOption)
            fragment.arguments = args
            return fragment
        }
    }

    private fun expandBottomSheet() {
        val dialog = dialog as BottomSheetDialog?
        val bottomSheet = dialog!!.findViewById<FrameLayout>(IdRes.design_bottom_sheet)!!
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        // With a peek height of 0, the collapsed state has no visible height.
        bottomSheetBehavior.peekHeight = 0
    }

    private fun setupViews() {

        if (showFirstOption) binding.captionsOption.visibility = View.VISIBLE
        else binding.captionsOption.visibility = View.GONE

        // The cast throws unless the sheet is shown from ExoPlayerActivity.
        val exoActivity = activity as ExoPlayerActivity
        if (exoActivity.hasAudioTracks()) binding.audioTracksOption.visibility = View.VISIBLE
        else binding.audioTracksOption.visibility = View.GONE

        // Each row asks the activity to open its own screen and then closes this sheet.
        binding.playbackSettingsOption.setOnClickListener { v: View? ->
            exoActivity.openPlaybackSettings()
            ExoPlayerOptionsSheet@ dismiss()
        }

        binding.audioTracksOption.setOnClickListener {
            exoActivity.openAudioTracks()
            ExoPlayerOptionsSheet@ dismiss()
        }

        binding.captionsOption.setOnClickListener {
            exoActivity.openCaptionOptions()
            ExoPlayerOptionsSheet@ dismiss()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate so that it is in place when the dialog is
        // created.
        setStyle(STYLE_NORMAL, StyleRes.BottomSheetDialog)
        super.onCreate(savedInstanceState)
        arguments?.let {
            showFirstOption = it.getBoolean(BundleKeys.showCaptionKey)
            showSecondOption = it.getBoolean(BundleKeys.showQualityKey)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ExoPlayerOptionsBinding.inflate(inflater, container, false)
        setupViews()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is added on each view creation and stays registered, so expandBottomSheet
        // runs again after every later layout pass.
        view.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            expandBottomSheet()
        })
    }

}
