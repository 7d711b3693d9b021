/*
 * Supplies shared layout pieces for category sections. createParams builds full-width, wrap-height
 * LinearLayout params whose top and bottom margins are given in dp, with null falling back to 24dp
 * top and 0dp bottom. bindTitle shows the title text, plus the icon when one is given, or hides
 * the title when there is none.
 */
package app.feed

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.databinding.CategoryTitleBinding
import com.galridex.reader.utility.DisplayUtils

    object CategoryLayoutHelper {
        /**
         * Example: null margins at density 2 give a 48px top margin and no bottom margin. Explicit
         * values such as 8 and 16 give 16px and 32px.
         */
        fun createParams(context: Context, marginTop: Int?, marginBottom: Int?): LinearLayout.LayoutParams {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(
                0,
                DisplayUtils.dpToPx(context, (marginTop ?: 24).toFloat()).toInt(),
                0,
                DisplayUtils.dpToPx(context, (marginBottom ?: 0).toFloat()).toInt()
            )
            return params
        }

        /**
         * A null title hides only the text view, leaving the icon's visibility as it was.
         * visibilityIcon is used as a drawable resource id.
         */
        fun bindTitle(context: Context, title: String?, visibilityIcon: Int?, titleLayout: CategoryTitleBinding) {
            if (title == null) {
            titleLayout.txtTitle.visibility = View.GONE
        } else {
            titleLayout.txtTitle.text = title
            if (visibilityIcon == null) {
                titleLayout.imgIcon.visibility = View.GONE
            } else {
                titleLayout.imgIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        visibilityIcon
                    )
                )
                titleLayout.imgIcon.visibility = View.VISIBLE
            }
            titleLayout.txtTitle.visibility = View.VISIBLE
        }
    }


}
