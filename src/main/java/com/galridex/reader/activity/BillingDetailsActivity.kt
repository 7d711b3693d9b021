/*
 * Runs checkout for either one item passed in the intent or the whole cart, and hosts a summary
 * screen and a payment-details screen in one container. onCreate reads the session and intent,
 * works out the totals, then builds analytics item lists, in that order, because the book
 * analytics entry reuses the itemPrice that computeTotals leaves behind. The two fragments read
 * this activity's public state, such as totals, currency, promo support and the org model, and
 * move between each other through showSummaryFragment and showPaymentDetailsFragment.
 * isSummaryShown tracks which of the two is visible so that the back button either leaves or
 * returns to the summary.
 */
package com.galridex.reader.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.galridex.reader.entities.BookEntity
import com.galridex.reader.entities.ShoppingCartOrderEntity
import com.galridex.reader.entities.Subscription
import com.galridex.reader.fragments.BillingDetailsFragment
import com.galridex.reader.fragments.CartSheet
import com.galridex.reader.fragments.PaymentDetailsFragment
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.onboarding.mvi.models.OrgModel
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.ImageLoader
import com.galridex.reader.utility.SupportContacts
import app.databinding.ActivityBillingDetailsNewBinding as ActivityBillingDetailsBinding
import org.json.JSONArray
import org.json.JSONObject
import com.galridex.reader.R.color as ColorRes
import com.galridex.reader.R.id as IdRes
import com.galridex.reader.R.string as StringRes
import java.text.NumberFormat

class BillingDetailsActivity : BaseActivity() {
    private val logTag = "BillingDetailsActivityN"

    /**
     * Set in onCreate before any other setup, so nothing may read it earlier.
     */
    lateinit var binding: ActivityBillingDetailsBinding
    /**
     * Parsed from the session's org JSON, and parsed again if checkout address fields are added
     * for the gateway.
     */
    var orgModel: OrgModel? = null
        private set
    /**
     * Sum charged before any discount, written only by computeTotals.
     */
    var totalAmount = 0.0
        private set
    /**
     * True when the intent carries an ITEM extra; otherwise the cart contents are used.
     */
    var isSingleItem: Boolean = false
        private set
    /**
     * Running price: for one item it is the price plus the setup fee, and for the cart it is the
     * sum of the item subtotals.
     */
    var itemPrice = 0.0
    var book: BookEntity? = null
        private set
    var subscription: Subscription? = null
        private set
    /**
     * Membership id from the intent; when it is non-empty, the currency comes from the intent as
     * well.
     */
    var extraValue: String? = null
        private set
    var cartFragment: CartSheet? = null
        private set
    /**
     * Latches to true once any cart item has physical goods, and is cleared for a single item.
     */
    var hasPhysicalGoods = false
        private set
    var hasLearnerCharges = false
        private set

    var isPromoCodeSupported = false
        private set
    var promoCode: String? = null
        private set
    var appliedCoupon: String? = null
    var discountAmount = 0.0

    var currencyCode: String? = null
        private set
    var currencySymbol: String? = null
        private set
    var billingCycle: String? = null
        private set
    var supportEmailBcc: String? = null
        private set

    // Analytics enhanced eCommerce
    val analyticsItems = ArrayList<Bundle>()
    /**
     * Per-item JSON that goes alongside the Firebase bundles in analyticsItems.
     */
    val analyticsJsonItems = JSONArray()
    var paymentGateway: String? = null
        private set

    /**
     * Tells onBackPressed whether the summary is the visible screen.
     */
    private var isSummaryShown = false
    var summaryFragment: BillingDetailsFragment? = null
        private set
    var paymentDetailsFragment: PaymentDetailsFragment? = null
        private set

    // true if user bought this as part of mem v1
    var isMemberV1 = false
        private set

    // Message of the last failed checkout, kept for the screen that reports it
    var itemPurchaseError: String? = null

    // The learner's country, sent with region-priced requests; null when the session has none
    val countryCode: String?
        get() = if (getSessionUtility().hasCountryCode()) getSessionUtility().getCountryCode() else null

    // What the organisation calls its wallet credits
    val creditsAlias: String
        get() = getSessionUtility().getOrgCreditsAlias()

    // A single purchase with no subscription and no recurring period
    val isOneTimePayment: Boolean
        get() = subscription == null && book?.recurPeriod.isNullOrEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureWindow()
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = ContextCompat.getColor(this, ColorRes.colorPrimary99)
        binding = ActivityBillingDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        handleIntentData()
        computeTotals()
        buildAnalyticsItems()
        showSummaryFragment()

    }
    /**
     * Precondition: when there is no ITEM extra, the cart must hold at least one item, because the
     * first entry is read by index.
     */
    private fun handleIntentData() {
        val orgResponse = getSessionUtility().getOrgResponseJson()
        orgModel = Gson().fromJson(orgResponse.toString(), OrgModel::class.java)
        // With the override on, the intent's PAYMENT_GATEWAY is used only when subscription is
        // already set; otherwise the session default is used.
        paymentGateway = if(getSessionUtility().isGatewayOverrideEnabled()) {
            if(subscription != null) {
                intent.getStringExtra("PAYMENT_GATEWAY")
            }else {
                getSessionUtility().getDefaultPaymentGateway()
            }
        } else {
            getSessionUtility().getOrganizationInfoByString("paymentGateway")
        }
        // Needs paymentGateway set first, since that method force-unwraps it.
        addCheckoutProfileFields(orgResponse)
        billingCycle = getSessionUtility().getBillingCycle()
        currencySymbol = getSessionUtility().getCurrencySymbol()
        // A null or empty session symbol falls back to the app's currency_symbol string.
        if (currencySymbol == null || currencySymbol?.isEmpty() == true) currencySymbol =
            getString(StringRes.currency_symbol)
        currencyCode = getSessionUtility().getCurrencyCode()

        if (getSessionUtility().isPromoCodeEnabled()) {
            promoCode = getSessionUtility().getPromoCode()
        }

        if (intent.hasExtra("ITEM")) {

            isSingleItem = true
            book = intent.getSerializableExtra("ITEM") as BookEntity?
            isMemberV1 = intent.getBooleanExtra("mem_v1", false)
            subscription = intent.getParcelableExtra(BundleKeys.getSubscriptionDetailsKey())
            extraValue = intent.getStringExtra(BundleKeys.getMembershipIdKey())

            // A membership purchase takes its currency code and symbol from the intent and
            // replaces the session values; either may become null if the extra is absent.
            if (!extraValue.isNullOrEmpty()) {
                currencyCode = intent.getStringExtra("currency_code")
                currencySymbol = intent.getStringExtra("CURRENCY_SYMBOL")

            }
        }

        // support email for bcc
        supportEmailBcc = getSessionUtility().getOrganizationInfoByString("supportEmailBCC")
        if (supportEmailBcc.isNullOrEmpty()) supportEmailBcc = SupportContacts.supportEmail

        // fragment for cart items
        cartFragment = CartSheet.getInstance()

        // Only a cart whose first item is not an INSTALMENT plan may take the feature flag; a
        // single item and an instalment cart both fall through to false.
        if (!isSingleItem) {
            val firstItem = cartFragment!!.getCartItems()[0]
            // instalment plans do not support promo codes
            if (firstItem.pricingPlanType != "INSTALMENT") {
                isPromoCodeSupported = getSessionUtility().isFeatureEnabled("promoCodeSupport")
                return
            }
        }

        isPromoCodeSupported = false

    }

    // add userprofile fields required to do payment for this gateway
    private fun addCheckoutProfileFields(org: JSONObject) {

        // for sslcommerz and shurjopay we need to ask address, city, postcode and country
        val c = "sslcommerz,shurjopay"
        // This is a substring test of the gateway against the comma-joined list, so the gateway
        // must be non-null here.
        if (c.contains(paymentGateway!!)) {

            val address = JSONObject("{\"isEditable\":true,\"isRequired\":true,\"isPartOfSignup\":false,\"isPartOfCheckout\":true,\"displayName\":\"Address\",\"key\":\"deliveryAddress\",\"type\":\"text\"}")
            val city = JSONObject("{\"isEditable\":true,\"isRequired\":true,\"isPartOfSignup\":false,\"isPartOfCheckout\":true,\"displayName\":\"City\",\"key\":\"city\",\"type\":\"text\"}")
            val postCode = JSONObject("{\"isEditable\":true,\"isRequired\":true,\"isPartOfSignup\":false,\"isPartOfCheckout\":true,\"displayName\":\"Post Code\",\"key\":\"deliveryPinCode\",\"type\":\"text\"}")
            val country = JSONObject("{\"isEditable\":true,\"isRequired\":true,\"isPartOfSignup\":false,\"isPartOfCheckout\":true,\"displayName\":\"Country\",\"key\":\"country\",\"type\":\"list\"}")

            // If any existing field has the key country, none of the four fields are added, even
            // when the other three are missing.
            if (org.has("userProfileFields")) {
                val fields = org.getJSONArray("userProfileFields")
                var containsKeys = false
                for (i in 0 until fields.length()) {
                    val item = fields.getJSONObject(i)
                    if (item["key"] == "country") {
                        containsKeys = true
                        break
                    }
                }

                //if userProfileFields has no country field, add these fields
                if (!containsKeys) {
                    fields.put(address)
                    fields.put(city)
                    fields.put(postCode)
                    fields.put(country)
                }
            } else {
                val fields = JSONArray()
                fields.put(address)
                fields.put(city)
                fields.put(postCode)
                fields.put(country)
                org.put("userProfileFields", fields)
            }

            // The model is rebuilt from the edited JSON, so the added fields show up in orgModel.
            orgModel = Gson().fromJson(org.toString(), OrgModel::class.java)
        }
    }

    /**
     * Hides every attached fragment rather than removing it, so each screen keeps its state when
     * shown again.
     */
    fun removeAllFragments() {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        for (f in fm.fragments) {
            ft.hide(f)
        }
        ft.commitAllowingStateLoss()
    }

    // crop the image picked from the gallery or taken with the camera

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both image sources end in the summary fragment's cropper, writing to
        // ImageLoader.cropOutputUri, which must be non-null for these request codes.
        if ((requestCode == ImageLoader.galleryRequestCode || requestCode == ImageLoader.cameraRequestCode)) {
            val imageUri = ImageLoader.cropOutputUri!!
            if (resultCode == RESULT_OK) {
                if (requestCode == ImageLoader.galleryRequestCode) {

                    // The gallery result carries its URI in the returned intent's data.
                    summaryFragment?.cropLauncher?.launch(CropImageContractOptions(data?.data,
                        CropImageOptions(cropShape = CropImageView.CropShape.RECTANGLE, customOutputUri = imageUri)
                    ))


                } else { //camera

                    // The camera result has no data URI, so the URI stored when the camera was
                    // launched is used instead.
                    summaryFragment?.cropLauncher?.launch(CropImageContractOptions(ImageLoader.cameraImageUri,
                        CropImageOptions(cropShape = CropImageView.CropShape.RECTANGLE, customOutputUri = imageUri)
                    ))

                }
            }
        }
    }



    override fun onBackPressed() {
        // Back from the summary leaves the activity; back from payment details returns to the
        // summary.
        if (isSummaryShown) {
            super.onBackPressed()
            finish()
        } else {
            showSummaryFragment()
        }
    }

    public fun showSummaryFragment() {
        isSummaryShown = true
        // The first call adds the fragment to the container; later calls hide everything and show
        // the existing instance.
        if (summaryFragment == null) {
            summaryFragment = BillingDetailsFragment.newInstance()
            supportFragmentManager.beginTransaction()
                    .add(IdRes.frame_container, summaryFragment!!)
                    .commit()
        } else {
            removeAllFragments()
            supportFragmentManager.beginTransaction()
                    .show(summaryFragment!!)
                    .commitAllowingStateLoss()
        }
    }

    public fun showPaymentDetailsFragment() {
        isSummaryShown = false
        // Created once and then reused, in the same way as the summary fragment.
        if (paymentDetailsFragment == null) {
            paymentDetailsFragment = PaymentDetailsFragment.create()
            supportFragmentManager.beginTransaction()
                    .add(IdRes.frame_container, paymentDetailsFragment!!)
                    .commit()
        } else {
            removeAllFragments()
            supportFragmentManager.beginTransaction()
                    .show(paymentDetailsFragment!!)
                    .commitAllowingStateLoss()
        }
    }

    /**
     * Parses prices with the default-locale NumberFormat; for example, "1,200.50" in a US locale
     * becomes 1200.5, and a price that cannot be parsed throws ParseException.
     */
    fun computeTotals() {
        val nf = NumberFormat.getInstance()
        if (isSingleItem) {
            hasPhysicalGoods = false
            // A free trial skips the price, so itemPrice keeps its earlier value of 0.0; for
            // example, a trial with setupFee "10" gives a total of 10.0.
            if (book == null || !book!!.isFreeTrial) itemPrice = nf.parse(book?.price).toDouble()
            // For example, price "100" and setupFee "25" give itemPrice and totalAmount of 125.0.
            if (book?.setupFee != null) itemPrice += nf.parse(book?.setupFee).toDouble()
            totalAmount = itemPrice

        } else {
            cartFragment?.getCartItems()?.forEach { item ->
                if (!hasPhysicalGoods) hasPhysicalGoods = item.isHasPhysicalGoods
                // Set once any item's JSON mentions pgChargesLearnerPercent.
                if (!hasLearnerCharges && item.itemJsonObject != null && item.itemJsonObject!!.contains("pgChargesLearnerPercent")) {
                    hasLearnerCharges = true
                }
                // Adds each subtotal onto itemPrice, which starts at 0.0; for example, subtotals
                // "40" and "60" give 100.0.
                itemPrice += nf.parse(item.subTotal).toDouble()
            }
            totalAmount = itemPrice
        }
    }



    /**
     * Uses itemPrice, so the price reported includes the setup fee and depends on computeTotals
     * having run first.
     */
    private fun buildBookItemBundle(hasSetupFee: Boolean): Bundle {
        val b = Bundle()
        b.putString(FirebaseAnalytics.Param.ITEM_ID, book!!.bookId)
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, book!!.title)
        b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, book!!.category)
        // Reports the combined price, not book.price, when a setup fee exists.
        b.putDouble(FirebaseAnalytics.Param.PRICE, itemPrice)
        b.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode)
        b.putInt(FirebaseAnalytics.Param.QUANTITY, 1)
        if (hasSetupFee) b.putString("setupFee", book!!.setupFee)
        return b
    }

    private fun buildCartItemBundle(item: ShoppingCartOrderEntity, nf: NumberFormat): Bundle {
        val b = Bundle()
        b.putString(FirebaseAnalytics.Param.ITEM_ID, item.itemId)
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, item.itemName)
        b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, item.category)
        // The cart price comes from each item's own subtotal, parsed with the same NumberFormat as
        // computeTotals.
        b.putDouble(FirebaseAnalytics.Param.PRICE, nf.parse(item.subTotal).toDouble())
        b.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode)
        b.putInt(FirebaseAnalytics.Param.QUANTITY, 1)
        return b
    }

    private fun buildBookItemJson(hasSetupFee: Boolean): JSONObject {
        val data = JSONObject()
        data.put("courseId", book!!.bookId)
        data.put("courseName", book!!.title)
        // The discount is worked out from the list price (mrp) against the selling price.
        data.put("discount", AppUtils.calculateDiscount(book!!.mrp, book!!.price))
        data.put("value", itemPrice.toString())
        if (hasSetupFee) data.put("setupFee", book!!.setupFee)
        // A case-insensitive match on "package"; any other course type is reported as a course.
        if (book!!.courseType.equals("package", true)) data.put("type", "package") else data.put("type", "course")
        return data
    }

    private fun buildCartItemJson(item: ShoppingCartOrderEntity): JSONObject {
        val data = JSONObject()
        data.put("courseId", item.itemId)
        data.put("courseName", item.itemName)
        data.put("value", item.subTotal)
        data.put("discount", AppUtils.calculateDiscount(item.mrp, item.subTotal))
        val itemType: String = item.itemType
        // A case-sensitive substring test, so an item type of "Package" would be reported as a
        // course.
        if (itemType.contains("package")) data.put("type", "package") else data.put("type", "course")
        return data
    }

    /**
     * Appends to both lists without clearing them, one entry per book or per cart item, keeping
     * the two lists index-aligned.
     */
    fun buildAnalyticsItems() {
        val nf = NumberFormat.getInstance()
        if (isSingleItem) {
            val hasSetupFee = book?.setupFee != null
            analyticsItems.add(buildBookItemBundle(hasSetupFee))
            analyticsJsonItems.put(buildBookItemJson(hasSetupFee))
        } else
            cartFragment?.getCartItems()?.forEach {
                analyticsItems.add(buildCartItemBundle(it, nf))
                analyticsJsonItems.put(buildCartItemJson(it))
            }
    }

}
