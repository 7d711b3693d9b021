package app.tabs

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.galridex.reader.fragments.MyCoursesFragment
import com.galridex.reader.home.livesessions.MyLiveSessionsFragment

/**
 * The page count follows items, and a null items list gives zero pages. Position 0 is always
 * the learner's courses and every other position is MyLiveSessionsFragment. fragmentManager must be
 * non-null.
 */
class LiveSessionsPagerAdapter(fragmentManager: FragmentManager?, private val items: ArrayList<String>?) :
    FragmentStatePagerAdapter(fragmentManager!!, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int {
        return items?.size ?: 0
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> MyCoursesFragment()
            else -> MyLiveSessionsFragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles come from items by position.
        return items?.get(position)
    }
}
