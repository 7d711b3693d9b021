package com.galridex.reader.utility

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/**
 * The app's one progress dialog, shown over a screen while it waits for the server.
 */
object DialogSizer {

    private var dialog: Dialog? = null

    /** Shows the progress dialog over activity (replacing one already shown). */
    @JvmStatic
    @JvmOverloads
    fun showProgress(activity: Activity, cancelable: Boolean = false) {
        if (activity.isFinishing) return
        dismissProgress()
        dialog = Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(cancelable)
            show()
        }
    }

    /** Makes dialog ratio of the screen's width wide (0.9f: 90%). */
    @JvmStatic
    fun setWidthRatio(dialog: Dialog, ratio: Float) {
        val width = (dialog.context.resources.displayMetrics.widthPixels * ratio).toInt()
        dialog.window?.setLayout(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    @JvmStatic
    fun dismissProgress() {
        dialog?.let { if (it.isShowing) it.dismiss() }
        dialog = null
    }
}
