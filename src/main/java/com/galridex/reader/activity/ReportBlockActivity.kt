/*
 * Lets the user pick a reason and then report a post, a comment or a user. Boolean intent extras
 * choose the mode, checked in the order post, comment, user, so only the first true one applies.
 * If none is true, the submit button gets no click listener. On submit, the chosen reason and the
 * ids read from the intent go to a matching background task run on the thread pool executor.
 * setSubmitEnabled is public, so other code that holds this activity can toggle the button.
 */
package com.galridex.reader.activity

import android.os.AsyncTask
import android.os.Bundle
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.utility.ReportCommentTask
import com.galridex.reader.utility.ReportPostTask
import com.galridex.reader.utility.ReportUserTask

import app.adapters.ReportReasonAdapter
import app.databinding.ActivityReportBlockBinding as ReportBlockBinding

import com.galridex.reader.R.array as ArrayRes
import com.galridex.reader.R.color as ColorRes
import com.galridex.reader.R.string as StringRes

class ReportBlockActivity : BaseActivity() {

    lateinit var binding: ReportBlockBinding
    /**
     * Created at the end of onCreate. The click handlers read it only when tapped, and by then it
     * has been assigned.
     */
    private var reasonAdapter: ReportReasonAdapter? = null
    private var isReportPost = false
    private var isReportComment = false
    private var isReportUser = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ReportBlockBinding.inflate(layoutInflater)
        setContentView(binding.root)

        isReportPost = intent.getBooleanExtra("IS_REPORT_POST", false)
        isReportComment = intent.getBooleanExtra("IS_REPORT_COMMENT", false)
        isReportUser = intent.getBooleanExtra("IS_REPORT_USER", false)

        binding.closeButton.setOnClickListener{
            finish()
        }

        if(isReportPost) {
            binding.titleText.text = getApplicationLevel().getLocalizedString(StringRes.report_post, "report_post")
            binding.descriptionText.text = getApplicationLevel().getLocalizedString(StringRes.report_post_description, "report_post_description")
            binding.submitButton.text=getApplicationLevel().getLocalizedString(StringRes.report_post, "report_post")
            binding.submitButton.setOnClickListener {
                // A null or empty selection falls to the toast branch below.
                val reasonSelected = reasonAdapter?.selectedReason

                if(!reasonSelected.isNullOrEmpty()){
                    val feedId = intent.getStringExtra("FEED_ID")

                    // If the feed id is missing or empty, the tap does nothing and shows no
                    // message.
                    if(!feedId.isNullOrEmpty()){
                        val courseId = intent.getStringExtra("COURSE_ID")
                        // The course id may be null and is passed on unchanged.
                        reportPost(feedId, courseId, reasonSelected)
                    }
                }
                else{
                    Toast.makeText(this, getString(StringRes.please_select_reason), Toast.LENGTH_LONG).show()
                }
            }
        }
        else if(isReportComment){
            // In this mode the title and description come straight from resources, while the
            // button label goes through the localized lookup.
            binding.titleText.text=getString(StringRes.report_comment)
            binding.descriptionText.text=getString(StringRes.report_comment_description)
            binding.submitButton.text= getApplicationLevel().getLocalizedString(StringRes.report_comment, "report_comment")
            binding.submitButton.setOnClickListener {
                val reasonSelected = reasonAdapter?.selectedReason

                if(!reasonSelected.isNullOrEmpty()){
                    val commentId = intent.getStringExtra("COMMENT_ID")

                    // The comment id must be non-empty; the feed id may be null.
                    if(!commentId.isNullOrEmpty()){
                        val feedId = intent.getStringExtra("FEED_ID")
                        reportComment(feedId, commentId, reasonSelected)
                    }
                }
                else{
                    Toast.makeText(this, getString(StringRes.please_select_reason), Toast.LENGTH_LONG).show()
                }
            }
        }
        else if(isReportUser){
            binding.titleText.text=getApplicationLevel().getLocalizedString(StringRes.report_an_issue, "report_an_issue")
            binding.descriptionText.text=getApplicationLevel().getLocalizedString(StringRes.report_member_reason, "report_member_reason")
            binding.submitButton.text= getApplicationLevel().getLocalizedString(StringRes.report_member, "report_member")
            binding.submitButton.setOnClickListener {
                val reasonSelected = reasonAdapter?.selectedReason

                if(!reasonSelected.isNullOrEmpty()){
                    // The user id is read under the key "userID", not an upper-case key like the
                    // other extras.
                    val userId = intent.getStringExtra("userID")

                    if(!userId.isNullOrEmpty()){
                        val courseId = intent.getStringExtra("COURSE_ID")
                        reportUser(userId, courseId, reasonSelected)
                    }
                }
                else{
                    Toast.makeText(this, getApplicationLevel().getLocalizedString(StringRes.please_select_reason, "please_select_reason"), Toast.LENGTH_LONG).show()
                }
            }
        }
        // The reason choices come from the report_reasons string array resource.
        reasonAdapter = ReportReasonAdapter(this, resources.getStringArray(ArrayRes.report_reasons))
        binding.reasonsList.adapter = reasonAdapter
    }

    /**
     * Enables or disables submit and tints it with the primary or the disabled colour to match.
     */
    fun setSubmitEnabled(enabled: Boolean) {
        binding.submitButton.isEnabled = enabled
        if(enabled){
            binding.submitButton.backgroundTintList = ContextCompat.getColorStateList(this, ColorRes.colorPrimary)
        }
        else{
            binding.submitButton.backgroundTintList = ContextCompat.getColorStateList(this, ColorRes.colorDisabled)
        }
    }

    private fun reportPost(feedId: String?, courseId: String?, reasonSelected: String) {
        val reportPostTask = ReportPostTask(this)
        // The task receives its arguments in the order feed id, course id, reason.
        reportPostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, feedId, courseId, reasonSelected)
    }

    private fun reportComment(feedId: String?, commentId: String, reasonSelected: String) {
        val reportCommentTask = ReportCommentTask(this)
        // The comment id is passed first and the feed id second, which is the reverse of this
        // method's parameter order.
        reportCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, commentId, feedId, reasonSelected)
    }

    private fun reportUser(userId: String, courseId: String?, reasonSelected: String) {
        val reportUserTask = ReportUserTask(this)
        // The thread pool executor lets this task run alongside others instead of queuing on the
        // default serial executor.
        reportUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId, courseId, reasonSelected)
    }
}
