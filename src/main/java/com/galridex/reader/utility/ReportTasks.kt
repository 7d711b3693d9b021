package com.galridex.reader.utility

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.api.ApiClient
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.R
import com.galridex.reader.fragments.ReportBlockDialogFragment
import java.io.IOException

/**
 * Sends a report (params: two ids and the reason) to the path made of the ids; on success shows the
 * "reported" dialog with successFlag, else a toast.
 */
abstract class ReportTask(private val context: Context, private val successFlag: String) :
    AsyncTask<String?, Void, Int>() {

    /** The report's path and its form parameters, from the task's params. */
    protected abstract fun request(first: String?, second: String?, reason: String?): Pair<String, HashMap<String, String?>>

    @Deprecated("AsyncTask")
    override fun doInBackground(vararg params: String?): Int {
        if (!AppUtils.isNetworkAvailable(context)) return -1
        val (path, form) = request(params[0], params[1], params[2])
        return try {
            ApiClient.postForm(path, form)?.statusCode ?: 0
        } catch (e: IOException) {
            0
        }
    }

    @Deprecated("AsyncTask")
    override fun onPostExecute(result: Int) {
        val app = ApplicationLevel.getInstance()
        val activity = context as? FragmentActivity
        if (result == 200 && activity != null && !activity.isFinishing) {
            ReportBlockDialogFragment.newInstance(object : ReportBlockDialogFragment.OnUserBlockUnblockListener {
                override fun onUserBlockUnblocked(userId: String, isBlock: Boolean) {}
            }).apply { arguments = Bundle().apply { putBoolean(successFlag, true) } }
                .show(activity.supportFragmentManager, "report_success")
        } else if (result == -1) {
            Toast.makeText(context, app.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(context, app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show()
        }
    }
}

/** Reports a post: params feedId, courseId, reason. */
class ReportPostTask(context: Context) : ReportTask(context, "IS_POST_REPORTED_SUCCESS") {
    override fun request(first: String?, second: String?, reason: String?) =
        "feeds/$first/report" to hashMapOf("courseId" to second, "reason" to reason)
}

/** Reports a comment: params commentId, feedId, reason. */
class ReportCommentTask(context: Context) : ReportTask(context, "IS_COMMENT_REPORTED_SUCCESS") {
    override fun request(first: String?, second: String?, reason: String?) =
        "feeds/$second/comments/$first/report" to hashMapOf<String, String?>("reason" to reason)
}

/** Reports a member: params userId, courseId, reason. */
class ReportUserTask(context: Context) : ReportTask(context, "IS_USER_REPORTED_SUCCESS") {
    override fun request(first: String?, second: String?, reason: String?) =
        "users/$first/report" to hashMapOf("courseId" to second, "reason" to reason)
}
