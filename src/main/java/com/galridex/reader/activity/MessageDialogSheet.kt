/*
 * Shows a bottom sheet with the text passed in the "MESSAGE" argument, plus a cancel and a confirm
 * button. When the sheet is shown it opens fully expanded. Confirm calls triggerRefresh on the
 * QuizViewModel shared with the host activity and then dismisses the sheet, while cancel only
 * dismisses it. Both handlers dismiss through the dialog reference stored in onCreateDialog.
 */
package com.galridex.reader.activity

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import app.databinding.QuitQuizDialogFragmentBinding as MessageDialogBinding
import app.livesession.QuizViewModel

import com.galridex.reader.R.style as StyleRes

class MessageDialogSheet : BottomSheetDialogFragment() {
    private lateinit var binding: MessageDialogBinding
    private lateinit var viewModel: QuizViewModel
    /**
     * Assigned in onCreateDialog, and the click handlers use safe calls on it, so a tap before it
     * is set does nothing.
     */
    private var dialog: BottomSheetDialog? = null

    private fun setupClickListeners() {
        with(binding) {
            cancelButton.setOnClickListener { dialog?.dismiss() }
            confirmButton.setOnClickListener {
                viewModel.triggerRefresh()
                dialog?.dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style has to be set before onCreateDialog builds the dialog, or it has no effect.
        setStyle(STYLE_NORMAL, StyleRes.BottomSheetDialog)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog!!.setOnShowListener {
            val d = dialog as BottomSheetDialog

            // Opens the sheet at full height instead of at its collapsed peek height.
            d.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        binding = MessageDialogBinding.inflate(inflater, container, false)
        // Scoping to the activity gives this sheet the same ViewModel instance that the host
        // activity uses, so triggerRefresh reaches the host activity's state.
        viewModel = ViewModelProvider(requireActivity())[QuizViewModel::class.java]

        // arguments!! throws if the fragment was created without a bundle; if the key is missing
        // the text is null and the view shows nothing.
        val message = arguments!!.getString("MESSAGE")
        binding.messageText.text = message

        setupClickListeners()

        return binding.root
    }
}
