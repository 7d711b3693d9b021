package store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.FragmentCommunityLockedBinding
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.R

/**
 * The community tab for a user who has no access to the community: says it is for members.
 */
class ButtonAnimationHelper : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(): ButtonAnimationHelper = ButtonAnimationHelper()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentCommunityLockedBinding.inflate(inflater, container, false)
        binding.messageText.text = ApplicationLevel.getInstance().getLocalizedString(R.string.community_locked, "community_locked")
        return binding.root
    }
}
