/*
 * Shows a bottom sheet with a title taken from its arguments and two buttons whose taps run
 * callbacks supplied by the caller. create stores the title in the argument bundle. onCreateView
 * inflates the binding, and onViewCreated fills the localized button labels, the title and the
 * click listeners. The callback setters can be called at any time before a tap, because the click
 * handlers read the fields only when a button is pressed.
 */
package com.galridex.reader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel

import com.galridex.reader.R.string as StringRes

import databinding.ConfirmationSheetBinding

class ConfirmationSheetFragment : BottomSheetDialogFragment() {

    /**
     * Null until onCreateView runs, so every use goes through a safe call.
     */
    private var binding: ConfirmationSheetBinding? = null
    private var confirmAction: (() -> Unit)? = null
    private var cancelAction: (() -> Unit)? = null

    private fun onConfirmClicked(view: View) {
        confirmAction?.invoke()
    }

    private fun onCancelClicked(view: View) {
        cancelAction?.invoke()
    }

    fun setConfirmAction(action: (() -> Unit)?) {
        this.confirmAction = action
    }

    fun setCancelAction(action: (() -> Unit)?) {
        this.cancelAction = action
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = ConfirmationSheetBinding.inflate(layoutInflater)

        super.onCreateView(inflater, container, savedInstanceState)

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val applicationLevel = ApplicationLevel.getInstance()

        binding?.apply {
            resumeButton.text = applicationLevel.getLocalizedString(StringRes.tag_resume, "tag_resume")
            yesButton.text = applicationLevel.getLocalizedString(StringRes.tag_yes, "tag_yes")

            // The title is replaced only when the bundle holds a "title" string; a fragment built
            // without create keeps the layout's own text.
            arguments?.getString("title")?.let {
                titleText.text = it
            }

            // resumeButton runs the confirm callback and yesButton runs the cancel callback; when
            // no callback is set, a tap does nothing.
            resumeButton.setOnClickListener { onConfirmClicked(it) }
            yesButton.setOnClickListener { onCancelClicked(it) }
        }
    }

    companion object {
        fun create(title: String) = ConfirmationSheetFragment().apply {
            arguments = Bundle().apply {
                putString("title", title)
            }
        }
    }

}
