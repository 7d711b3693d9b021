// Stand-in for the Dyte UI kit's DyteLoaderView (io.dyte:uikit; no registry serves Dyte): a spinner.
package dyte.io.uikit.view

import android.content.Context
import android.widget.FrameLayout
import android.widget.ProgressBar

class DyteLoaderView(context: Context) : FrameLayout(context) {
    init { addView(ProgressBar(context)) }
}
