package sessions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * One page per host of a live session: photo, name and a few words about them.
 */
class HostsPagerAdapter(fragmentManager: FragmentManager, private val hosts: List<Any?>) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = hosts.size

    override fun getItem(position: Int): Fragment {
        val host = hosts[position]
        return SessionPageFragment.newInstance(
            SessionItemFields.read(host, "name", "hostName"),
            SessionItemFields.read(host, "about", "description", "bio"),
            SessionItemFields.read(host, "image", "profilePic", "imageUrl"),
            true
        )
    }
}
