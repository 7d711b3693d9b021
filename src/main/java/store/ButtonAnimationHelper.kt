package store

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.R
import com.galridex.reader.utility.DisplayUtils

/**
 * The community tab for a user who has no access to the community: says it is for members.
 */
class ButtonAnimationHelper : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(): ButtonAnimationHelper = ButtonAnimationHelper()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val padding = DisplayUtils.dpToPx(24)
        return TextView(requireContext()).apply {
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            text = ApplicationLevel.getInstance().getLocalizedString(R.string.community_locked, "community_locked")
        }
    }
}
