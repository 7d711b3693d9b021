/*
 * Shows one store offer as a tappable image. newInstance packs the offer and an analytics JSON
 * string into the arguments, and onCreate reads them back before onCreateView builds the view.
 * setupImage loads the image from a full or domain-relative URL and resizes it once the view is
 * laid out. A tap records the click with the event params, then either shows the membership sheet
 * or opens the offer URL.
 */
package app.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.models.StoreOffersItem
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.DisplayUtils
import com.galridex.reader.utility.ImageLoader
import com.galridex.reader.utility.SessionUtility
import databinding.StoreOffersBinding
import org.json.JSONObject
import app.store.MembershipBottomSheet

class StoreOffersFragment : Fragment() {

    private var offerItem: StoreOffersItem? = null
    lateinit var binding: StoreOffersBinding
    /**
     * Starts empty and is replaced in onCreate by the parsed event string; each click adds the
     * external flag to this same object.
     */
    private var eventParams = JSONObject()

    companion object {
        // The event string must be JSON object text, because onCreate parses it with JSONObject.
        fun newInstance(offerItem: StoreOffersItem?, eventObject: String): StoreOffersFragment {
            val fragment = StoreOffersFragment()
            val bundle = Bundle().apply {
                putParcelable(BundleKeys.storeOffersItemKey, offerItem)
                putString(BundleKeys.eventsObjectKey, eventObject)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val obj = it.getString(BundleKeys.eventsObjectKey)
            eventParams = JSONObject(obj ?: "")
            offerItem = it.getParcelable(BundleKeys.storeOffersItemKey)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This assignment must happen before setupImage, since setupImage and every later method
        // read binding.
        binding = StoreOffersBinding.inflate(inflater, container, false)

        setupImage()

        return binding.root
    }

    private fun setupImage() {
        // The resize is posted so it runs after layout, when the image view's width is known;
        // before layout that width is 0.
        binding.offerImage.post {
            adjustImageHeight(this)
        }
        val domain = ApplicationLevel.getInstance().domainName
        val imgUrlPath = offerItem?.imageUrl
        val imgUrl = if (imgUrlPath.isNullOrEmpty() || !imgUrlPath.startsWith("http")) "https://$domain$imgUrlPath" else imgUrlPath
        ImageLoader.loadImage(
            binding.offerImage,
            imgUrl,
        )
        binding.offerImage.setOnClickListener { view -> onOfferClick(this, view) }
    }

    private fun adjustImageHeight(offerFragment: StoreOffersFragment) {
        // The height is derived from the measured width through DisplayUtils.heightFromWidth,
        // which keeps the image's proportions tied to its width.
        offerFragment.binding.offerImage.layoutParams.height = DisplayUtils.heightFromWidth(offerFragment.binding.offerImage.width.toFloat())
        offerFragment.binding.offerImage.requestLayout()
    }

    private fun onOfferClick(offerFragment: StoreOffersFragment, v: View?) {
        try {
            // This is true when the URL contains "http", false otherwise, and null when the offer
            // or its URL is null.
            val isExternal = offerFragment.offerItem?.url?.let { it.contains("http") }
            offerFragment.eventParams.put(AnalyticsTracker.AccountKeys.isExternalKey, isExternal)
            AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.offerClickEvent, offerFragment.eventParams)
        } catch (e: Exception) {
        }
        val pref = SessionUtility.getInstance(offerFragment.context)
        val domain = ApplicationLevel.getInstance().domainName
        val urlHostName = pref.getBaseUrl()
        // A URL that contains either the app domain or the saved base URL counts as internal. Only
        // an internal URL containing "/membership" opens the sheet, and every other URL goes to
        // AppUtils.openUrl.
        when {
            // links to this platform may open the membership sheet, everything else opens as a URL
            offerFragment.offerItem?.url?.contains(domain!!) == true ||
                offerFragment.offerItem?.url?.contains(urlHostName!!) == true -> {
                when {
                    offerFragment.offerItem?.url?.contains("/membership") == true -> {
                        MembershipBottomSheet
                            .newInstance("store_image_slider")
                            .apply {
                                // Because apply is inlined, this return leaves onOfferClick, so
                                // nothing is shown when the fragment has no activity.
                                this.show(offerFragment.activity?.supportFragmentManager ?: return, "membership_sheet_tag")
                            }
                    }
                    else -> {
                        AppUtils.openUrl(offerFragment?.activity, offerFragment?.offerItem?.url, false, false)
                    }
                }
            }
            else -> {
                AppUtils.openUrl(offerFragment?.activity, offerFragment?.offerItem?.url, false, false)
            }
        }
    }

}
