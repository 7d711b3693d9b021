// Stand-in for the Dyte UI kit's DyteErrorView (io.dyte:uikit; no registry serves Dyte): the error's message
// and a Close button.
package dyte.io.uikit.view

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class DyteErrorView(context: Context) : LinearLayout(context) {
    init { orientation = VERTICAL }

    fun setError(exception: Exception, onClose: () -> Unit) {
        removeAllViews()
        addView(TextView(context).apply { text = exception.message ?: exception.toString() })
        addView(Button(context).apply { text = "Close"; setOnClickListener { onClose() } })
    }
}
