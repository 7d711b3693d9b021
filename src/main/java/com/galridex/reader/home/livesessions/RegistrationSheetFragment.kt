/*
 * Shows a bottom sheet with an order id and one action button, which either confirms a
 * registration or points to a recording. newInstance stores the three strings in the fragment
 * arguments and onCreate reads them back, so they are available again when the framework recreates
 * the fragment. The peek height is set when the dialog is shown. onViewCreated chooses the texts
 * by comparing the button label with the watch_recording string. Tapping the action button passes
 * the button text to the registered listener and then dismisses the sheet.
 */
package com.galridex.reader.home.livesessions

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import app.databinding.SheetRegistrationBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class RegistrationSheetFragment : BottomSheetDialogFragment() {
    private var buttonLabel: String? = null
    private var supportingLabel: String? = null
    private var orderId: String? = null
    private lateinit var binding: SheetRegistrationBinding
    private var listener: OnConfirmListener? = null

    interface OnConfirmListener {
        fun onConfirm(buttonLabel: String)
    }

    /**
     * A null argument is ignored, so any listener set earlier stays registered.
     */
    fun setOnConfirmListener(listener: OnConfirmListener?) {
        if (listener != null)
            this.listener = listener
    }

    companion object {
        fun newInstance(orderId: String, buttonLabel: String, supportingLabel: String): RegistrationSheetFragment {
            return RegistrationSheetFragment().apply {
                arguments = Bundle().apply {
                    putString("ORDER_ID", orderId)
                    putString("button_label", buttonLabel)
                    putString("supporting_label", supportingLabel)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            buttonLabel = it.getString("button_label")
            supportingLabel = it.getString("supporting_label")
            orderId = it.getString("ORDER_ID")
        }

        // This is called here because the style must be set before onCreateDialog builds the
        // dialog.
        setStyle(DialogFragment.STYLE_NORMAL, com.galridex.reader.R.style.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Get the dialog first
        val dialog = super.onCreateDialog(savedInstanceState)

        // Configure bottom sheet behavior
        dialog.setOnShowListener { dialogInterface ->
            val d = dialogInterface as BottomSheetDialog
            val bottomSheet = d.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
            // The show listener runs after the content has been laid out, so contentLayout reports
            // its measured height instead of zero and the collapsed sheet shows the full content.
            val behavior = BottomSheetBehavior.from(bottomSheet)

            // Set peek height to the height of our content
            behavior.setPeekHeight(binding.contentLayout.getHeight())
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SheetRegistrationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.orderIdText.text = orderId
        binding.actionButton.text = buttonLabel
        // When the label matches the recording string, the sheet switches to recording mode and
        // blanks the subtitle and supporting label; any other label shows the registration success
        // texts.
        if (buttonLabel==getString(com.galridex.reader.R.string.watch_recording)) {
            binding.titleText.setText(getString(com.galridex.reader.R.string.access_the_recording_from_your_account))
            binding.subtitleText.setText("")
            binding.supportingLabelText.setText("")
        }
        else {
            binding.titleText.setText(getString(com.galridex.reader.R.string.registration_successful))
            binding.subtitleText.setText(getString(com.galridex.reader.R.string.check_updates_about_this_webinar_directly_in_your_inbox))
            binding.supportingLabelText.setText(supportingLabel)
        }



        binding.closeButton.setOnClickListener { dismiss() }

        binding.actionButton.setOnClickListener {
            // Sends the text on the button, which equals buttonLabel, or an empty string when that
            // was null; the state-loss variant avoids a crash if the state was already saved.
            listener?.onConfirm(binding.actionButton.getText().toString())
            dismissAllowingStateLoss()
        }
    }
}
