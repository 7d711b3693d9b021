package app.feed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.galridex.reader.models.StoreOffersItem
import com.galridex.reader.utility.AnalyticsTracker
import org.json.JSONObject

/**
 * Pages of the store's offers carousel, one StoreOffersFragment per offer. Each page carries its
 * 1-based position for the offer-click event.
 */
class StoreOffersPagerAdapter(
    fragmentManager: FragmentManager?,
    private val offers: List<StoreOffersItem>
) : FragmentStatePagerAdapter(
    requireNotNull(fragmentManager) { "The offers carousel needs its host's FragmentManager" },
    BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {

    override fun getCount(): Int = offers.size

    override fun getItem(position: Int): Fragment {
        val event = JSONObject()
        event.put(AnalyticsTracker.AccountKeys.positionKey(), position + 1)
        return StoreOffersFragment.newInstance(offers[position], event.toString())
    }
}
