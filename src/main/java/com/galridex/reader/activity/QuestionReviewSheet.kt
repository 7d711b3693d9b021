/*
 * Shows a full-screen bottom sheet that lists the exam's questions as HTML in a web view. onCreate
 * reads the ExamSession singleton and the section name argument. onCreateView then binds the
 * activity-scoped QuizViewModel, shows or hides the section view, and builds and loads the HTML.
 * For a session whose key is "CAT_2023" only the index range of the named section is listed;
 * otherwise every question from index 0 to count minus 1 is listed. Each entry shows the group
 * text, the question in the current language and its marks, and the penalty span is added only
 * when the penalty is not "0".
 */
package com.galridex.reader.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings

import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.utility.ApiConfig
import com.galridex.reader.utility.AppConfig
import com.galridex.reader.utility.ExamSession

import app.databinding.QuestionViewDialogFragmentBinding as QuestionReviewBinding
import app.livesession.QuizViewModel

import com.galridex.reader.R.string as StringRes
import com.galridex.reader.R.style as StyleRes

class QuestionReviewSheet : BottomSheetDialogFragment() {

    private var dialog: BottomSheetDialog? = null
    /**
     * True only when the session key equals "CAT_2023"; it selects the per-section range in
     * buildQuestionsHtml and makes the section view visible.
     */
    private var isCatAssessment: Boolean = false
    private lateinit var assessmentDataManager: ExamSession
    private lateinit var binding: QuestionReviewBinding
    private lateinit var viewModel: QuizViewModel
    private var sectionName: String? = ""

    /**
     * Joins one HTML block per question, each followed by <br/>. It reads assessmentDataManager
     * and viewModel, so it must run only after onCreate and after the ViewModel lookup in
     * onCreateView.
     */
    private fun buildQuestionsHtml(): String {
        val appLevel = ApplicationLevel.getInstance()
        val correctResponseMarkLabel = appLevel.getLocalizedString(
            StringRes.correct_response_mark_label,
            "correct_response_mark_label"
        )
        val negativeLabel = appLevel.getLocalizedString(
            StringRes.negative_mark_label,
            "negative_mark_label"
        )

        // Display numbers always start at 1, so in a section that begins at index 20 the first
        // entry is labelled Q1.
        var i = 1
        // This is the last index, not a count: with 10 questions it is 9 and the loop covers 0..9.
        // With 0 questions it is -1, the range 0..-1 is empty, and the result is an empty string.
        val totalQuestionNumber = assessmentDataManager.getQuestionCount() - 1
        val builder = java.lang.StringBuilder()
        var lastQuestionNumber = totalQuestionNumber
        var firstQuestionNumber = 0

        if (isCatAssessment) {
            // In section mode both bounds come from the section name, which may be null because it
            // is passed through unchanged from the arguments.
            firstQuestionNumber = assessmentDataManager.findFirstQuestionIndex(sectionName)
            lastQuestionNumber = assessmentDataManager.findLastQuestionIndex(sectionName)
        }

        for (j in firstQuestionNumber..lastQuestionNumber) {

            val questionsAttempted = i++
            val questionObj = assessmentDataManager.getQuestion(j)

            val hasGroup = questionObj.isGroupQuestion
            // Questions that are not multilingual are read under the key "def". Otherwise the
            // ViewModel's language key is cast to String, and that cast throws if the key's value
            // is null.
            val currentLang = if (!questionObj.isMultilingual) "def" else viewModel.getLanguageKey().value as String
            var groupText: String? = ""

            if (hasGroup) {
                val groupObj = questionObj.groupText
                groupText = groupObj[currentLang] as String?
            }

            val negativeMark = questionObj.penalty
            var markText = questionObj.mark //positive mark

            val partialMark = questionObj.partialMark

            // The comparison is on strings, so for mark "3" and partial mark "1" the label becomes
            // 3[+1].
            if (partialMark != "0") {
                markText += "[+$partialMark]"
            }

            val questionObjText = questionObj.questionText
            val value = questionObjText[currentLang] as String?

            if (negativeMark != "0") {
                val htmlText = """
     <div id="group_text">
     $groupText
     </div> <div><div><span><strong>Q$questionsAttempted: </strong></span><span>$value</span></div><div style='color:#878C90' display:flex'><span style='border-right:1px solid #878C90;padding-right:4px; font-size:12px;'>$correctResponseMarkLabel: <span class= 'positive'>$markText</span></span><span style='padding-left:4px; font-size:12px;'>$negativeLabel: <span class= 'negative'>$negativeMark</span></span></div></div>
     """.trimIndent()
                builder.append(htmlText)

            } else {
                // Same markup as above, but without the negative-mark span.
                val htmlText = """
     <div id="group_text">
     $groupText
     </div> <div><div><span><strong>Q$questionsAttempted: </strong></span><span>$value</span></div><div style='color:#878C90' display:flex'><span style='border-right:1px solid #878C90;padding-right:4px; font-size:12px;'>$correctResponseMarkLabel: <span class= 'positive'>$markText</span></div></div>
     """.trimIndent()
                builder.append(htmlText)
            }
            builder.append("<br/>")
        }
        return builder.toString()
    }

    // Keeps the parent from intercepting touches while the web view is being pressed
    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {

        // The listener returns the web view's own handling result, so taps and scrolling inside it
        // still work. UP and CANCEL both release the lock so the sheet can be dragged again once
        // the gesture ends.
        binding.questionsWebView.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_UP -> {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
                MotionEvent.ACTION_CANCEL -> {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            return@setOnTouchListener v.onTouchEvent(event)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        setupTouchListener()
        val webSettings = binding.questionsWebView.settings;
        webSettings.pluginState = WebSettings.PluginState.ON_DEMAND
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.allowFileAccess = true
        webSettings.setSupportZoom(false)
        // JavaScript and file access are turned on because the question HTML is rendered as a full
        // page inside this view.
        webSettings.javaScriptEnabled = true
        // Lets the page load http resources even when the base URL is https.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webSettings.loadsImagesAutomatically = true
        binding.questionsWebView.isLongClickable = false

        val htmlData = buildQuestionsHtml()

        // Using the resolved API base URL as the base lets relative image and link paths in the
        // question HTML resolve against that server. No history URL is given.
        binding.questionsWebView.loadDataWithBaseURL(
            AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name),
            htmlData, "text/html", "UTF-8", null
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        assessmentDataManager = ExamSession.getInstance()
        // These fields are set before super.onCreate and are read later in onCreateView and
        // buildQuestionsHtml.
        isCatAssessment = assessmentDataManager.getSessionKey() == "CAT_2023"
        // arguments!! throws if no bundle was supplied; the "name" value itself may still be null.
        sectionName = arguments!!.getString("name")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog!!.setOnShowListener {
            val d = dialog as BottomSheetDialog
            d.behavior.state = BottomSheetBehavior.STATE_EXPANDED

        }
        // Applies the full-screen theme to the dialog's context after the dialog has been created.
        dialog!!.context.setTheme(StyleRes.FullScreenBottomSheetDialog)
        return dialog!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = QuestionReviewBinding.inflate(inflater, container, false)
        viewModel = ViewModelProvider(requireActivity())[QuizViewModel::class.java]
        // Exposes the ViewModel to the layout's binding expressions.
        binding.setViewModel(viewModel)

        if (isCatAssessment)
            binding.catSectionView.visibility = View.VISIBLE
        else
            binding.catSectionView.visibility = View.GONE

        binding.closeButton.setOnClickListener { dialog!!.dismiss() }
        // Must run after viewModel is assigned, because building the HTML reads the language key
        // from it.
        setupWebView()
        return binding.root
    }
}
