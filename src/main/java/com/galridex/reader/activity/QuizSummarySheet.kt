/*
 * Shows a bottom sheet summarising one section, which is named by the "name" argument. It shows
 * counts of answered, not-visited, unanswered, marked-for-review and answered-and-marked
 * questions. The counts come from the activity-scoped QuizViewModel, which looks up the section's
 * quiz by name. The title is formatted from a string resource that includes the section name. The
 * sheet opens fully expanded, and the close button dismisses it.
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

import app.databinding.SectionInfoDialogFragmentBinding
import app.livesession.QuizViewModel

import com.galridex.reader.R.string as StringRes
import com.galridex.reader.R.style as StyleRes

class QuizSummarySheet : BottomSheetDialogFragment() {
    private lateinit var binding: SectionInfoDialogFragmentBinding
    private var dialog: BottomSheetDialog? = null
    private lateinit var viewModel: QuizViewModel

    private fun bindSectionSummary(sectionName: String) {
        // The section name is substituted into the section_summary format string.
        binding.sectionTitleText.text = resources.getString(StringRes.section_summary, sectionName)

        // If no quiz matches the name, only the title is set and the count views keep the layout's
        // default text.
        viewModel.findQuizBySection(sectionName)?.let { model ->
            with(binding) {
                answeredCountText.text = model.answeredQuestions.toString()
                notVisitedCountText.text = model.notVisited.toString()
                unansweredCountText.text = model.unAnsweredQuestions.toString()
                markedForReviewCountText.text = model.markedForReview.toString()
                answeredMarkedCountText.text = model.answeredAndMarkedForReview.toString()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate so it is in place when onCreateDialog builds the
        // dialog.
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
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SectionInfoDialogFragmentBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(requireActivity())[QuizViewModel::class.java]
        // Both !! operators throw, one if the bundle is missing and one if its "name" entry is
        // missing.
        val sectionName = arguments!!.getString("name")!!

        bindSectionSummary(sectionName)
        binding.closeButton.setOnClickListener { dialog?.dismiss() }

        return binding.root
    }
}
