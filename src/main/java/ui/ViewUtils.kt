package ui

import android.widget.TextView
import androidx.core.content.ContextCompat

/** Small view helpers. */
object ViewUtils {

    /** Tints the text view's compound drawables with the colour resource colorRes. */
    fun setDrawableTint(textView: TextView, colorRes: Int) {
        val color = ContextCompat.getColor(textView.context, colorRes)
        textView.compoundDrawablesRelative.forEach { it?.mutate()?.setTint(color) }
        textView.compoundDrawables.forEach { it?.mutate()?.setTint(color) }
    }
}
