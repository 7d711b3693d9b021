/*
 * Converts dp to pixels with the system display density and reads a context's orientation.
 */
package com.galridex.reader.utility

import android.content.Context
import android.content.res.Resources

object ScreenUtils {
    fun dpToPx(dp: Int): Float {
        return dp * Resources.getSystem().displayMetrics.density
    }

    fun Context.getOrientation(): Int {
        return this.resources.configuration.orientation
    }
}
