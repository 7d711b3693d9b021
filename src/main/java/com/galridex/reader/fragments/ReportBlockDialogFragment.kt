/*
 * Shows a full-screen, title-less confirmation dialog whose role comes from its arguments: a
 * success notice after a post, comment or member report, a prompt to block a user, or a prompt to
 * unblock one. onViewCreated reads the argument flags, fills the image and texts, and wires the
 * title view as the confirm button and the cancel view as the dismiss button. Confirming a block
 * or unblock starts a CheckUserTask with "block" or "unblock", shows a toast and tells the
 * listener. The listener comes from newInstance or setListener rather than from the arguments, so
 * callers must still supply the arguments bundle themselves. After either button, the host
 * activity is finished unless it is a HomeActivity or CommentDetailActivity, except that cancel in
 * block mode only dismisses.
 */
package com.galridex.reader.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.CommentDetailActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.utility.CheckUserTask
import app.databinding.DialogReportBlockBinding
import com.galridex.reader.R

class ReportBlockDialogFragment : DialogFragment() {

    /**
     * These mode flags are filled from arguments in onViewCreated. When several are true, the
     * report flags win over block, and block wins over unblock, both there and in onBlockClick.
     */
    private var isUserReported: Boolean = false
    private lateinit var binding: DialogReportBlockBinding
    private var isCommentReported: Boolean = false
    private var isPostReported: Boolean = false
    private var isBlockUser: Boolean = false
    private var isUnblockUser: Boolean = false
    private var userName: String? = null
    private var listener: OnUserBlockUnblockListener? = null
    private var userId: String? = null
    private val applicationLevel = ApplicationLevel.getInstance()

    companion object {

        // Only the listener is set here; the mode flags, name and user id must be put into
        // arguments by the caller.
        fun newInstance(listener: OnUserBlockUnblockListener): ReportBlockDialogFragment {
            val reportBlockDialogFragment = ReportBlockDialogFragment()
            reportBlockDialogFragment.setListener(listener)
            return reportBlockDialogFragment
        }
    }

    /**
     * In report-success mode neither block flag is set, so this only dismisses and possibly
     * finishes the host. The toast and listener call run right after the task is queued, without
     * waiting for its result.
     */
    private fun onBlockClick(view: View) {
        if (isBlockUser) {
            CheckUserTask(requireActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId, "block")
            Toast.makeText(requireActivity(), applicationLevel.getLocalizedString(R.string.blocked_success, "blocked_success"), Toast.LENGTH_LONG).show()
            // The listener is told only when userId is non-null.
            userId?.let { listener?.onUserBlockUnblocked(it, true) }
        } else if (isUnblockUser) {
            CheckUserTask(requireActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId, "unblock")
            Toast.makeText(requireActivity(), applicationLevel.getLocalizedString(R.string.unblocked_success, "unblocked_success"), Toast.LENGTH_LONG).show()
            userId?.let { listener?.onUserBlockUnblocked(it, false) }
        }
        dismiss()
        // The host activity is closed here unless it is a HomeActivity or CommentDetailActivity.
        if (requireActivity() !is HomeActivity && requireActivity() !is CommentDetailActivity) requireActivity().finish()

    }

    private fun onCancelClick(view: View) {
        // Cancel in block mode only closes the dialog; in unblock mode it also finishes the host,
        // with the same activity check as onBlockClick.
        if (isBlockUser) dismiss() else {
            dismiss()
            if (requireActivity() !is HomeActivity && requireActivity() !is CommentDetailActivity) requireActivity().finish()
        }
    }

    fun setListener(listener: OnUserBlockUnblockListener) {
        this.listener = listener
    }

    /**
     * The title feature is removed here, as the dialog is created.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_report_block, container, false)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setCanceledOnTouchOutside(false)                   //disable touch outside of dialog view
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        // The window is stretched to fill the screen and given a transparent background, so only
        // the inflated layout is visible; this runs in onStart, once the dialog window exists.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments or missing keys give false for the flags and null for the name and id.
        isCommentReported = arguments?.getBoolean("IS_COMMENT_REPORTED_SUCCESS") ?: false
        isPostReported = arguments?.getBoolean("IS_POST_REPORTED_SUCCESS") ?: false
        isUserReported = arguments?.getBoolean("IS_USER_REPORTED_SUCCESS") ?: false
        isBlockUser = arguments?.getBoolean("IS_BLOCK_USER") ?: false
        isUnblockUser = arguments?.getBoolean("IS_UNBLOCK_USER") ?: false
        userName = arguments?.getString("NAME")
        userId = arguments?.getString("userID")


        // Report-success mode hides cancel and turns the title into a "got it" button.
        if (isUserReported || isPostReported || isCommentReported) {
            //set success message data
            binding.reportBlockImage.setImageResource(R.drawable.ic_block_success)
            binding.reportBlockImage.setColorFilter(
                ContextCompat.getColor(requireActivity(), R.color.colorCheckGreen),
                android.graphics.PorterDuff.Mode.SRC_IN
            )
            binding.reportBlockCancelTV.visibility = View.GONE    //do not show cancel button
            binding.reportBlockTitleTV.text = applicationLevel.getLocalizedString(R.string.got_it, "got_it")
            binding.reportBlockMessageTV.text = applicationLevel.getLocalizedString(R.string.report_success_msg, "report_success_msg")
            // When more than one report flag is true, the post message is chosen first, then
            // comment, then member.
            if (isPostReported)
                binding.reportBlockReason.text = applicationLevel.getLocalizedString(R.string.post_reported_success, "post_reported_success")
            else if (isCommentReported)
                binding.reportBlockReason.text = applicationLevel.getLocalizedString(R.string.comment_reported_successfully, "comment_reported_successfully")
            else if (isUserReported)
                binding.reportBlockReason.text = applicationLevel.getLocalizedString(R.string.member_reported_success, "member_reported_success")
        } else if (isBlockUser) {
            binding.reportBlockImage.setImageResource(R.drawable.ic_block_new)
            // Only the first word of the name is used, so "Ana Lopez" gives "Ana"; a null name
            // gives an empty string, while the reason line below gets the full name as is.
            binding.reportBlockMessageTV.text = applicationLevel.getLocalizedFormattedString(R.string.block_user_message, "block_user_message", userName?.split(" ")?.get(0) ?: "")
            binding.reportBlockReason.text = applicationLevel.getLocalizedFormattedString(R.string.block_user_, "block_user_", userName)
            binding.reportBlockTitleTV.text = applicationLevel.getLocalizedFormattedString(R.string.block_user_, "block_user_", userName?.split(" ")?.get(0) ?: "")
        } else if (isUnblockUser) {
            binding.reportBlockImage.setImageResource(R.drawable.ic_unblock_new)
            binding.reportBlockTitleTV.text = applicationLevel.getLocalizedString(R.string.yes_unblock_them, "yes_unblock_them")
            binding.reportBlockMessageTV.text = applicationLevel.getLocalizedString(R.string.unblock_user_message, "unblock_user_message")
            binding.reportBlockReason.text = applicationLevel.getLocalizedFormattedString(R.string.un_block_user_, "un_block_user_", userName)
            // The title shows the first word of the name, as in block mode.
            binding.reportBlockTitleTV.text = applicationLevel.getLocalizedFormattedString(R.string.un_block_user_, "un_block_user_", userName?.split(" ")?.get(0) ?: "")
        }
        // The title view is the confirm button in every mode; in report mode the click reaches
        // onBlockClick with no block flag set.
        binding.reportBlockTitleTV.setOnClickListener { v -> onBlockClick(v) }
        binding.reportBlockCancelTV.setOnClickListener { v -> onCancelClick(v) }
    }

    interface OnUserBlockUnblockListener {
        /**
         * isBlock is true after a block and false after an unblock.
         */
        fun onUserBlockUnblocked(userId: String, isBlock: Boolean)
    }
}
