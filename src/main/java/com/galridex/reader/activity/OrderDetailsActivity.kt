/*
 * Runs a single-item checkout screen: it reads the cart item from the intent, shows its price,
 * tax, handling fee, promo code and wallet credits, then hands the order to a payment gateway
 * screen or to Google Play Billing. Start-up in onCreate chains asynchronous steps in order: an
 * optional enrollment check, a best-promo lookup and redeem, a wallet credit fetch, and then
 * checkWalletDataAndProceed, which either pays at once or reveals the order screen. The amount
 * used by the UI, analytics and the server request is recomputed by payable() from subTotal,
 * promoCode with promoDiscount, and the wallet switch. processPayment picks between the
 * billing-details form and startPaymentFlow, which either connects to Google Play or sends
 * CheckoutInitTask to the server before opening a gateway activity or the success screen.
 */
package com.galridex.reader.activity

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.api.ApiClient
import app.api.HttpResponse
import listeners.PaymentListener
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.galridex.reader.entities.ShoppingCartOrderEntity
import com.galridex.reader.entities.Subscription
import com.galridex.reader.fragments.AlreadyEnrolledDialog
import com.galridex.reader.fragments.AppliedPromoCodeDialog
import com.galridex.reader.fragments.BillingDetailsFragment2
import com.galridex.reader.fragments.PaymentSheetFragment
import com.galridex.reader.fragments.PromoCodeBottomSheetFragment
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.models.AlreadyEnrolled
import com.galridex.reader.models.AppliedPromoCode
import com.galridex.reader.models.PromoCodeModel
import com.galridex.reader.models.Wallet
import com.galridex.reader.onboarding.activities.LoginActivity
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.AppLog
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.DialogSizer
import com.galridex.reader.utility.DisplayUtils
import com.galridex.reader.utility.EventLogger
import com.galridex.reader.utility.PriceFormatter
import app.databinding.OrderDetailsBinding
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.galridex.reader.R

class OrderDetailsActivity : BaseActivity(), PaymentListener {
    /**
     * Turned on in initData only for one-time, non-live, non-instalment items when the session
     * enables wallets, and forced off again for memberships; it decides whether credits are
     * fetched at all.
     */
    private var walletEnabled = false
    private var liveSession = false
    /**
     * Set under the same conditions as walletEnabled; when true, proceed() goes through the
     * best-promo lookup before any payment starts.
     */
    private var promoCodeSupported = false
    private lateinit var billingClient: BillingClient
    private lateinit var shoppingCartOrderEntity: ShoppingCartOrderEntity
    private var itemJson: String? = null
    private var itemType: String? = null
    private var itemId: String? = null
    private var orderId: String? = null
    private var subTotal = 0.0
    private var paymentGateway: String? = null
    private var currencySymbol: String = ""
    private var currencyCode: String? = null
    private var countryCode: String? = null
    /**
     * A percentage, not a fraction: 2.0 means two percent of the payable amount is added as a
     * handling fee by computePgCharges.
     */
    private var pgChargesPercent = 0.0
    private var pgChargesEnabled = false
    /**
     * When set, the Cashfree screen is chosen for payment even if the gateway name is something
     * else, and processPayment does not treat the gateway as missing.
     */
    private var nonKycWallet = false
    /**
     * Holds the last fee computed by showPayableAmount or getTotalWithPgCharges;
     * openPaymentActivity forwards whatever value was computed last, so prices must be refreshed
     * before the gateway screen opens.
     */
    private var pgCharges = 0.0
    var email: String = ""
    var name: String = ""
    var phone: String = ""
    var gstState: String? = null
    private var itemsBundle: Bundle? = null
    /**
     * Makes sure the applied-promo dialog for the best code is shown at most once during this
     * screen's life.
     */
    private var promoSheetShown = false
    /**
     * The Play purchase reported by the purchases listener; GooglePurchaseVerifyTask sends its
     * original JSON to the server.
     */
    private var purchase: Purchase? = null
    /**
     * Store product found by queryInAppProduct; its one-time price is used in the payment sheet,
     * in the Play checkout request and on the success screen.
     */
    private var productDetails: ProductDetails? = null
    /**
     * These three are filled from the checkout init response and handed to the success screen only
     * when the amount paid is zero.
     */
    private var newUser: Boolean? = null
    private var userId: String? = null
    private var password: String? = null
    /**
     * Subtracted in payable() only while promoCode is non-empty, so clearing promoCode alone drops
     * the discount from the total.
     */
    private var promoDiscount: Double? = null
    private var enrollment: AlreadyEnrolled? = null
    private var paymentLink: String? = null
    /**
     * Credit data from CreditsFetchTask; resetWalletValues zeroes its amounts instead of clearing
     * the reference, so checks on wallet being non-null still pass afterwards.
     */
    private var wallet: Wallet? = null
    private var promoCodeModel: PromoCodeModel? = null
    private var appliedPromo: AppliedPromoCode? = null
    private var transactionSheet: PromoCodeBottomSheetFragment? = null
    private var membershipId: String? = null

    private var subscription: Subscription? = null
    /**
     * Cleared when proceed() pays directly with no promo, wallet or fee step; onBackPressed then
     * closes the screen from the billing form instead of returning to the order summary.
     */
    private var suggestLogin = true
    /**
     * Non-null only when the cart item carries a tax-exclusive price; it switches on the tax row
     * and also makes proceed() take the promo and wallet path so the summary is shown.
     */
    private var priceWithoutTax: Double? = null

    /**
     * Read from the item JSON key "pid" with "p1" when absent; it is both the key looked up in the
     * best-coupon response and the suffix of the Play product id.
     */
    private var productId: String? = null

    /**
     * Chosen by the user in the payment sheet; when true, CheckoutInitTask sends the store price
     * with the google-play gateway and its result launches the Play billing flow.
     */
    private var googlePlayEnabled = false

    private var billingDetailsFragment: BillingDetailsFragment2? = null

    private lateinit var purchasesUpdatedListener: PurchasesUpdatedListener

    lateinit var binding: OrderDetailsBinding

    /**
     * Decides how the Pay action continues: Stripe with something to pay goes straight to payment,
     * unsupported gateways close the screen, and the rest either pay directly when the profile is
     * complete or go through the billing-details form first.
     */
    private fun processPayment() {
        // Stripe is checked against the total including handling fees, so a Stripe order whose
        // total is 0.0 falls to the later branches and is handled like the other listed gateways.
        if (paymentGateway.equals("stripe", ignoreCase = true) && getTotalWithPgCharges() > 0.0) {
            startPaymentFlow()
        } else if (!paymentGateway.equals("razorpay", ignoreCase = true)
            && !paymentGateway.equals("cashfree", ignoreCase = true)
            && !(paymentGateway.equals("stripe", ignoreCase = true) && getTotalWithPgCharges() == 0.0)
            && !paymentGateway.equals("inicis", ignoreCase = true)
            && !nonKycWallet
        ) {
            // Reached for a null, empty or unlisted gateway name when nonKycWallet is off; the
            // screen closes after the message.
            PriceFormatter.showToast(getApplicationLevel().getLocalizedString(R.string.pgmissing, "pgmissing"))
            finish()
        } else {
            // Name, email, phone and GST state must all be present for a logged-in user to skip
            // the billing form; any empty one sends the user to the form.
            if (getSessionUtility().isLoggedIn() && name.isNotEmpty() && email.isNotEmpty() && phone.isNotEmpty()
                && !gstState.isNullOrEmpty()
            ) {
                startPaymentFlow()
                return
            }
            // On the second tap, while the billing form is showing, the fragment's details must
            // validate before they are submitted behind a progress dialog. A part payment's second
            // call in onCreate comes before the form's view exists, and leaves the form to its tap.
            if (binding.frameBillingDetails.visibility == View.VISIBLE) {
                if (billingDetailsFragment?.view != null && billingDetailsFragment!!.validateForm()) {
                    DialogSizer.showProgress(this)
                    billingDetailsFragment?.submitDetails()
                }
            } else {
                // First tap without complete details: swaps the summary for the billing form, and
                // the next tap runs the validation branch above.
                showPaymentReady()
            }
        }
    }

    /**
     * Reads the cart item and checkout settings, fills currency, gateway and user fields, and
     * picks which price section is visible; binding must already be inflated because the last step
     * writes to it.
     */
    private fun initData() {
        val bundle = intent
        // The ITEM extra is required; without it the non-null assertion throws and the screen
        // cannot start.
        shoppingCartOrderEntity = (bundle.getSerializableExtra("ITEM") as ShoppingCartOrderEntity?)!!
        itemJson = shoppingCartOrderEntity.itemJsonObject
        try {
            val jsonObject = JSONObject(itemJson)
            // Handling fees apply only to one-time items when the session flag "graphyPG" is on
            // and the item JSON mentions the fee key; recurring checkouts never get them.
            if (!shoppingCartOrderEntity.isRecurringCheckoutV2) {
                if (getSessionUtility().getBoolean("graphyPG", false)) {
                    if (itemJson != null && itemJson!!.contains("pgChargesLearnerPercent")) {
                        pgChargesEnabled = true
                        pgChargesPercent = jsonObject.optDouble("pgChargesLearnerPercent", 0.0)
                    }
                }
            }
            // The cast requires "pid" to be a JSON string; a failure here, or an unparsable item
            // JSON, is only printed, leaving productId null and the fee settings untouched.
            productId = if (jsonObject.has("pid")) jsonObject["pid"] as String else "p1"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        itemId = shoppingCartOrderEntity.itemId
        itemType = shoppingCartOrderEntity.itemType
        // subTotal is the final price including tax; payable() starts from it before promo and
        // wallet deductions.
        subTotal = shoppingCartOrderEntity.subTotal.toDouble()
        if (shoppingCartOrderEntity.priceWithoutTax != null) priceWithoutTax =
            shoppingCartOrderEntity.priceWithoutTax.toDouble()
        liveSession = itemType.equals("livesession")
        // A new order id is generated for every opening of the screen and is sent with the init
        // request, the Play verification URL and the follow-up screens.
        orderId = AppUtils.generateOrderId()
        // Live sessions take gateway and currency from the intent, while everything else uses the
        // session's stored values; both fall back to the resource currency symbol when none is
        // given.
        if (liveSession) {
            paymentGateway = intent.getStringExtra("PAYMENT_GATEWAY")
            currencyCode = intent.getStringExtra("currency_code")
            currencySymbol = intent.getStringExtra("CURRENCY_SYMBOL")
                ?: resources.getString(R.string.currency_symbol)
        } else {
            paymentGateway = getSessionUtility().getPaymentGateway()
            currencyCode = getSessionUtility().getCurrencyCode()
            currencySymbol = getSessionUtility().getCurrencySymbol()
            if (currencySymbol.isEmpty()) currencySymbol =
                resources.getString(R.string.currency_symbol)
        }
        // Read after the gateway is known; processPayment and openPaymentActivity both consult it.
        nonKycWallet = getSessionUtility().getBoolean("nonKycWallet", false)
        // Promo codes and wallets are offered only for one-time, non-live items that are not
        // instalment plans.
        if (!shoppingCartOrderEntity.isRecurringCheckoutV2 && !liveSession) {
            if (shoppingCartOrderEntity.pricingPlanType != "INSTALMENT") {
                walletEnabled = getSessionUtility().isWalletEnabled()
                promoCodeSupported = getSessionUtility().isFeatureEnabled("promoCodeSupport")
            }
        }
        // A membership id in the intent overrides the gateway and currency with intent values and
        // turns off both promo codes and wallet, whatever was set above.
        val membershipId = intent.getStringExtra(BundleKeys.membershipIdKey)
        if (!membershipId.isNullOrEmpty()) {
            subscription = intent.getParcelableExtra(BundleKeys.subscriptionDetailsKey)
            this.membershipId = intent.getStringExtra(BundleKeys.membershipIdKey)
            paymentGateway = intent.getStringExtra("PAYMENT_GATEWAY")
            currencyCode = intent.getStringExtra("currency_code")
            currencySymbol = intent.getStringExtra("CURRENCY_SYMBOL")
                ?: resources.getString(R.string.currency_symbol)
            walletEnabled = false
            promoCodeSupported = false
        }
        // Must run after currencyCode and subTotal are set, because the bundle and the analytics
        // events copy those values.
        buildItemBundle()
        // A JSONException while reading the profile keeps the fields read so far and leaves the
        // rest at their empty defaults.
        if (getSessionUtility().isLoggedIn()) {
            try {
                name = getSessionUtility().getUserInfoByStringKey("fname")
                phone = getSessionUtility().getUserInfoByStringKey("phone")
                email = getSessionUtility().getUserEmail()
                gstState = getSessionUtility().getUserInfoByStringKey("gstState")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // countryCode stays null unless the session has one, and the requests add it only when
        // non-null.
        if (getSessionUtility().hasCountryCode()) countryCode = getSessionUtility().getCountryCode()
        // Recurring checkouts show the subscription block, live sessions hide both blocks, and the
        // rest show the course block.
        if (shoppingCartOrderEntity.isRecurringCheckoutV2) {
            binding.rlCourse.visibility = View.GONE
            binding.llRecurring.visibility = View.VISIBLE
            setRecurringDetails()
        } else if (liveSession) {
            binding.rlCourse.visibility = View.GONE
            binding.llRecurring.visibility = View.GONE
        } else {
            binding.rlCourse.visibility = View.VISIBLE
            binding.llRecurring.visibility = View.GONE
        }
    }

    /**
     * Reports the checkout start with the item's full subtotal; the payment type is "recurring"
     * for recurring checkouts and "otp" otherwise.
     */
    fun beginCheckout() {
        AnalyticsTracker.trackBeginCheckout(
            itemId = itemId,
            isPackage = shoppingCartOrderEntity.courseType.equals("package"),
            packageId = if (shoppingCartOrderEntity.courseType.equals("package")) itemId else null,
            category = shoppingCartOrderEntity.category,
            totalPrice = shoppingCartOrderEntity.subTotal.toDouble(),
            paymentType = if (shoppingCartOrderEntity.isRecurringCheckoutV2) "recurring" else "otp",
            currency = currencyCode,
            walletsUsed = walletEnabled,
        )
    }

    /**
     * Entry point of the automatic start-up chain; it is called from onCreate and again from
     * handleEnrollment once the enrollment check finishes.
     */
    fun proceed() {
        // While the enrollment check after login is pending, nothing starts; handleEnrollment
        // clears the flag and calls back here.
        if (loginReturn) return
        // Any of promo codes, wallet, a tax split or a handling fee means the summary may need to
        // be shown, so the promo and wallet steps run first.
        if (promoCodeSupported || walletEnabled || priceWithoutTax != null || (pgChargesEnabled && pgChargesPercent > 0.0)) {
            checkPromoSupport()
        } else {
            // With nothing to choose on the summary, payment starts at once, and the back button
            // from the billing form will close the screen.
            suggestLogin = false
            processPayment()
        }
    }

    /**
     * Code currently applied or being redeemed; an empty string means no code, and payable() and
     * the analytics calls test it that way.
     */
    private var promoCode: String? = null

    /**
     * Runs the best-coupon lookup after a 500 ms delay on the main looper when promo codes are on;
     * otherwise it goes straight to the wallet step.
     */
    private fun checkPromoSupport() {
        if (promoCodeSupported) {
            Handler(Looper.getMainLooper()).postDelayed(
                { GetPromoCode().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) },
                500
            )
        } else {
            checkWalletBalance()
        }
    }

    /**
     * Last step of the start-up chain: pays immediately only when there is no handling fee, the
     * user did not just come back from login, is logged in, no promo exists, and no wallet credit
     * can be applied; otherwise it reveals the order summary.
     */
    private fun checkWalletDataAndProceed() {
        if (!(pgChargesEnabled && pgChargesPercent > 0.0)
            && !intent.getBooleanExtra("IS_FROM_LOGIN_REGISTER", false)
            && getSessionUtility().isLoggedIn()
        ) {
            // Example: a wallet with creditsApplicable 0.0 and no promo leads to processPayment,
            // while creditsApplicable 25.0 keeps the summary visible so the user can use the
            // switch.
            if (promoCodeModel?.minOnePromoPresent != true) {
                if (wallet == null) {
                    processPayment()
                    return
                }
                if ((wallet!!.creditsApplicable ?: 0.0) == 0.0) {
                    processPayment()
                    return
                }
            }
        }
        // showLoadingState hides the shimmer content and shows the main layout, so the user now
        // sees the summary and acts through the Pay button.
        DialogSizer.dismissProgress()
        showLoadingState()
    }

    /**
     * Fetches credits only for a logged-in user with wallets on; a logged-out user is moved on and
     * shown a login link instead.
     */
    private fun checkWalletBalance() {
        if (walletEnabled) {
            if (getSessionUtility().isLoggedIn()) {
                CreditsFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } else {
                checkWalletDataAndProceed()
                showWalletLoginPrompt()
            }
        } else {
            checkWalletDataAndProceed()
        }
    }

    var loginReturn = true

    /**
     * The start-up order matters: binding before initData, prices before listeners, and proceed()
     * before checkPartPayment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getApplicationLevel().isSecureScreenEnabled()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        // Inflated before initData because initData already changes section visibility on the
        // binding.
        binding = OrderDetailsBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)
        initData()
        setText()
        initViewData()
        clickHandlers()
        // Live sessions skip the enrollment check entirely, so proceed() is never blocked for
        // them.
        if (liveSession) {
            loginReturn = false
        } else {
            checkLoginReturn()
        }
        proceed()
        // Added after proceed() so that the wallet switch listener exists before credit results
        // can change the switch.
        initListener()
        // Part payments start payment right away without waiting for the promo and wallet chain.
        checkPartPayment()
    }

    /**
     * The billing client exists only if the Play path was taken; the isInitialized check avoids
     * touching an unset lateinit property.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (this::billingClient.isInitialized) {
            if (billingClient.isReady) {
                billingClient.endConnection()
            }
        }
    }

    private fun clickHandlers() {
        binding.llAppliedCoupon.setOnClickListener {
            onAppliedCouponClicked()
        }
        binding.txtApplyCodeLabel.setOnClickListener { showTransactionSheet() }
        binding.btnProceed.setOnClickListener { onProceedClicked() }
        binding.ibBack.setOnClickListener { onBackClicked() }
    }

    /**
     * Removing a coupon clears the discount and then refetches credits, since the applicable
     * credits are requested for the current payable amount.
     */
    private fun onAppliedCouponClicked() {
        AnalyticsTracker.trackPromoRemoved()
        adjustTotal(false)
        CreditsFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Sends a proceed event while the summary is visible and a buy-now event once the billing form
     * is showing, then runs the same payment decision.
     */
    private fun onProceedClicked() {
        if (binding.llOrderDetails.visibility == View.VISIBLE) {
            // walletsUsedValue is the full subtotal minus payable(), so it also includes any promo
            // discount: subtotal 1000 with a 100 discount and 50 in credits gives 150.
            AnalyticsTracker.trackProceedClicked(
                productId = itemId,
                isPackage = shoppingCartOrderEntity.courseType.equals("package"),
                packageId = if (shoppingCartOrderEntity.courseType.equals("package")) itemId else null,
                category = shoppingCartOrderEntity.category,
                totalPrice = shoppingCartOrderEntity.subTotal.toDouble(),
                walletsUsedValue = shoppingCartOrderEntity.subTotal.toDouble() - payable(),
                amountPay = payable(),
                currency = currencyCode,
                walletsUsed = binding.llWalletCoins.visibility == View.VISIBLE && binding.switchWallet.isChecked,
                couponsUsed = !promoCode.isNullOrEmpty(),
                paymentType = if (shoppingCartOrderEntity.isRecurringCheckoutV2) "recurring" else "otp",
                purchaseType = if (membershipId.isNullOrEmpty()) {
                    if (shoppingCartOrderEntity.courseType.equals("package")) "package" else "course"
                } else {
                    "membership"
                },
                membershipId = membershipId
            )
        } else {
            AnalyticsTracker.trackBuyNowClicked(
                productId = itemId,
                isPackage = shoppingCartOrderEntity.courseType.equals("package"),
                packageId = if (shoppingCartOrderEntity.courseType.equals("package")) itemId else null,
                category = shoppingCartOrderEntity.category,
                totalPrice = shoppingCartOrderEntity.subTotal.toDouble(),
                walletsUsedValue = shoppingCartOrderEntity.subTotal.toDouble() - payable(),
                amountPay = payable(),
                currency = currencyCode,
                walletsUsed = binding.llWalletCoins.visibility == View.VISIBLE && binding.switchWallet.isChecked,
                couponsUsed = !promoCode.isNullOrEmpty(),
                paymentType = if (shoppingCartOrderEntity.isRecurringCheckoutV2) "recurring" else "otp",
                purchaseType = if (membershipId.isNullOrEmpty()) {
                    if (shoppingCartOrderEntity.courseType.equals("package")) "package" else "course"
                } else {
                    "membership"
                },
                membershipId = membershipId
            )
        }
        processPayment()
    }

    private fun onBackClicked() {
        onBackPressed()
    }

    /**
     * Applying only updates the coupon row, and only when the returned promo has a code; removing
     * clears the code state, shows the apply link again and zeroes wallet values before prices are
     * refreshed.
     */
    private fun adjustTotal(applied: Boolean, promo: AppliedPromoCode? = null) {
        if (applied) {
            if (promo != null && !promo.code.isNullOrEmpty()) {
                binding.llAppliedCoupon.visibility = View.VISIBLE
                binding.txtCouponDiscount.visibility = View.VISIBLE
                binding.txtApplyCodeLabel.visibility = View.GONE
                binding.txtCouponCodeLabel.visibility = View.GONE
                binding.txtAppliedCoupon.text = promo.code
                binding.txtCouponDiscount.text =
                    "-$currencySymbol" + PriceFormatter.formatPrice(promo.discount)
            }
        } else {
            // promoDiscount is left as it was, but payable() ignores it because the code is now
            // empty.
            promoCode = ""
            appliedPromo = null
            binding.llAppliedCoupon.visibility = View.GONE
            binding.txtCouponDiscount.visibility = View.GONE
            binding.txtApplyCodeLabel.visibility = View.VISIBLE
            binding.txtCouponCodeLabel.visibility = View.VISIBLE
            // Zeroed wallet amounts mean the wallet switch no longer deducts anything until
            // credits are fetched again.
            if (walletEnabled && wallet != null && getSessionUtility().isLoggedIn()) resetWalletValues()
        }
        refreshPrices()
    }

    /**
     * A free trial shows its day count; the setup fee is shown as stored and the recurring price
     * is formatted from subTotal.
     */
    private fun setRecurringDetails() {
        if (shoppingCartOrderEntity.isFreeTrial) {
            binding.txtTrialDays.text = shoppingCartOrderEntity.trialDays.toString()
            binding.rlTrialDays.visibility = View.VISIBLE
        } else {
            binding.rlTrialDays.visibility = View.GONE
        }
        binding.txtSetUpFee.text = "$currencySymbol${shoppingCartOrderEntity.setupFee}"
        binding.txtEachSubscriptionPrice.text = currencySymbol + PriceFormatter.formatPrice(subTotal)
    }

    /**
     * Builds the product description sent to the gateway from the first item's title only.
     */
    private fun buildProductTitle(itemsArray: JSONArray): String {
        val productTitle = StringBuilder()
        // Example: "C++ Basics!" becomes "C Basics", and a title longer than 90 characters is cut
        // to 90 after the filtering.
        var title = Regex("[^A-Za-z0-9 ]").replace(
            itemsArray.getJSONObject(0).getString("title"), ""
        )
        if (title.length > 90) title = title.substring(0, 90)
        productTitle.append(title)
        // A title made only of removed characters or spaces is replaced by the default text;
        // otherwise extra items are counted, so three items give "C Basics + 2".
        val trimmed = productTitle.toString().trim { it <= ' ' }.isEmpty()
        if (trimmed) {
            productTitle.append("Online Course Payment")
        } else if (itemsArray.length() > 1) {
            productTitle.append(" + ")
            productTitle.append(itemsArray.length() - 1)
        }
        return productTitle.toString()
    }

    /**
     * Maps a Play Billing response code to a localized message, logs it and shows it as a long
     * toast; any code not listed uses the unknown-error text.
     */
    private fun showBillingError(responseCode: Int) {
        val error: String = when (responseCode) {
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> {
                getApplicationLevel().getLocalizedString(R.string.service_timeout, "service_timeout")
            }
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                getApplicationLevel().getLocalizedString(R.string.feature_not_supported, "feature_not_supported")
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                getApplicationLevel().getLocalizedString(R.string.service_disconnected, "service_disconnected")
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                getApplicationLevel().getLocalizedString(R.string.user_cancelled, "user_cancelled")
            }
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                getApplicationLevel().getLocalizedString(R.string.service_unavailable, "service_unavailable")
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                getApplicationLevel().getLocalizedString(R.string.billing_unavailable, "billing_unavailable")
            }
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                getApplicationLevel().getLocalizedString(R.string.item_unavailable, "item_unavailable")
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                getApplicationLevel().getLocalizedString(R.string.developer_error, "developer_error")
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                getApplicationLevel().getLocalizedString(R.string.item_already_owned, "item_already_owned")
            }
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                getApplicationLevel().getLocalizedString(R.string.item_not_owned, "item_not_owned")
            }
            else -> {
                getApplicationLevel().getLocalizedString(R.string.unknown_error, "unknown_error")
            }
        }
        AppLog.logWarning("OrderDetailsActivity", error)
        Toast.makeText(applicationContext, error, Toast.LENGTH_LONG).show()
    }

    /**
     * Only an unacknowledged purchase is acknowledged; a successful acknowledgement starts server
     * verification, and an already acknowledged purchase leads to no further step here.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        if (!purchase.isAcknowledged) {
            val acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
            billingClient.acknowledgePurchase(
                acknowledgePurchaseParams.build()
            ) { billingResult ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    verifyPurchase()
                } else {
                    showBillingError(billingResult.responseCode)
                }
            }
        }
    }

    private fun verifyPurchase() {
        GooglePurchaseVerifyTask().execute()
    }

    /**
     * productDetails must have been set by queryInAppProduct; a null value makes the assertion
     * throw.
     */
    private fun launchBillingFlow(productDetails: ProductDetails?) {
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails!!)
                .build()
        )
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        billingClient.launchBillingFlow(this, billingFlowParams)
    }

    /**
     * Creates the Play client with a purchase listener and connects; a successful connection looks
     * up the store product for this item, and a failed one starts retryBillingConnection.
     */
    private fun setupBillingClient() {
        purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                // Only the first purchase in the list is kept and acknowledged.
                purchase = list[0]
                acknowledgePurchase(list[0])
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                finish()
            } else {
                showBillingError(billingResult.responseCode)
                finish()
            }
        }
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                retryBillingConnection()
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The store product id joins itemId and productId with an underscore: itemId
                    // "abc" with productId "p1" gives "abc_p1".
                    val sku = "${itemId!!}_$productId"
                    queryInAppProduct(sku)
                } else {
                    AppLog.logWarning("OrderDetailsActivity", billingResult.debugMessage)
                    retryBillingConnection()
                }
            }
        })
    }

    // Tries to reconnect up to three times; the attempt counter is also advanced by the setup callback.
    fun retryBillingConnection() {
        // connected becomes true only inside the setup callback, when the service reports OK.
        var tries = 1
        var connected = false
        do {
            try {
                billingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingServiceDisconnected() {
                        retryBillingConnection()
                    }

                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        tries++
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            connected = true
                            val sku = "${itemId!!}_$productId"
                            queryInAppProduct(sku)
                        } else if (tries == 3) {
                            showBillingError(billingResult.responseCode)
                        }
                    }
                })
            } catch (e: Exception) {
                e.message?.let { AppLog.logWarning("OrderDetailsActivity", it) }
                tries++
            }
        } while (tries <= 3 && !connected)
        // The code -1 is BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, so
        // showBillingError shows the service-disconnected text.
        if (!connected) {
            showBillingError(-1)
        }
    }

    /**
     * Uses Google Play only for logged-in, non-live, non-membership orders when the session marks
     * in-app products as available; everything else goes straight to the server checkout with a
     * progress dialog.
     */
    fun startPaymentFlow() {
        if (!liveSession && membershipId.isNullOrEmpty() && getSessionUtility().isLoggedIn()
            && getSessionUtility().getBoolean("inAppProductsAvailable", false)
        ) {
            setupBillingClient()
        } else {
            DialogSizer.showProgress(this)
            CheckoutInitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    /**
     * Sends the Play purchase to the server for the current order and, once it answers 200, opens
     * the success screen with the store price.
     */
    private inner class GooglePurchaseVerifyTask : AsyncTask<Void?, Void?, String>() {
        private var response: HttpResponse? = HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE)

        override fun doInBackground(vararg p0: Void?): String {
            val requestData = HashMap<String, String>()
            try {
                requestData["apiVersion"] = "2"
                // apiVersion is always sent, while the payload is added only when a purchase was
                // recorded.
                val payload = purchase?.originalJson
                if (payload != null) {
                    requestData["payload"] = payload
                }
                val url = "google-play/$orderId/checkout/final"
                response = ApiClient.postForm(url, requestData)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // If the request throws, response keeps its initial status of
            // AppUtils.DEFAULT_RESPONSE_CODE and the check uses that.
            return if (response!!.statusCode == 200) "true" else "false"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            DialogSizer.dismissProgress()
            if (result == "true") {
                // Play prices are in micros, one million per currency unit; Long division drops
                // the fraction, so 499990000 micros is passed on as "499".
                val micros = productDetails?.oneTimePurchaseOfferDetails?.priceAmountMicros!!
                openSuccessScreen((micros / 1000000).toString())
            } else {
                Toast.makeText(
                    applicationContext,
                    getApplicationLevel().getLocalizedString(R.string.payment_not_verified, "payment_not_verified"),
                    Toast.LENGTH_LONG
                ).show()
                finish()
            }
        }
    }

    /**
     * Asks Play for the one-time product matching this item; an empty result falls back to the
     * server checkout, otherwise the user picks a payment option in a sheet.
     */
    private fun queryInAppProduct(sku: String) {
        val productList = ArrayList<QueryProductDetailsParams.Product>()
        productList.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku)
                .setProductType("inapp").build()
        )

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, list ->
            if (list.isEmpty()) {
                // No store product for this item: fall back to the regular checkout
                runOnUiThread { DialogSizer.showProgress(this) }
                CheckoutInitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } else {
                productDetails = list[0]
                // Same micros conversion as in verification: 1299000000 becomes 1299, then 1299.0
                // as a Double for the sheet.
                val micros = productDetails?.oneTimePurchaseOfferDetails?.priceAmountMicros!!
                val price = (micros / 1000000).toString().toDouble()
                // The sheet receives both the gateway total with handling fees and the store
                // price, and reports the choice back through onPaymentOptionSelected.
                PaymentSheetFragment.create(
                    getTotalWithPgCharges(),
                    price,
                    paymentGateway!!,
                    currencySymbol,
                    getSessionUtility().getOrgCreditsAlias(),
                    this
                ).show(supportFragmentManager, "payment_option_fragment")
            }
        }
    }

    /**
     * Called from the payment sheet; the flag is stored before CheckoutInitTask runs because that
     * task reads it both for the request and for its next step.
     */
    override fun onPaymentOptionSelected(option: Boolean) {
        googlePlayEnabled = option
        CheckoutInitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Builds the transaction record for this order, sends it to the server checkout init endpoint
     * and, on status 200, continues to Play billing, the success screen or the gateway activity.
     */
    private inner class CheckoutInitTask : AsyncTask<Void?, Void?, String>() {
        /**
         * Product description built in the background and used later by openPaymentActivity.
         */
        private var productInfo: String? = null
        private var response: HttpResponse? = HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE)

        override fun doInBackground(vararg p0: Void?): String {
            var result = "false"
            val jsonObject = JSONObject()
            val requestData = HashMap<String, String>()
            val itemsArray = JSONArray()
            try {
                // Without item JSON there is nothing to send, so the task fails and onPostExecute
                // closes the screen with an error.
                if (itemJson == null) {
                    return "false"
                } else if (itemJson!!.isEmpty()) {
                    return "false"
                }
                // Package items are sent only when package checkout is enabled, and then each
                // package item carries its course list fetched from the server.
                if (itemType != null && itemType!!.contains("package")) {
                    if (getSessionUtility().isPackageCheckoutEnabled()) {
                        val url = "/packages/$itemId/courses"
                        response = ApiClient.requestGet(url, requestData)
                        // A non-200 status or one of these two plain-text bodies ends the task as
                        // failed before the JSON body is parsed.
                        if (response!!.statusCode != 200) {
                            return "false"
                        }
                        if (response!!.body == "Session time out") {
                            return "false"
                        }
                        if (response!!.body == "Auth token do not match") {
                            return "false"
                        }
                        val dataArray = JSONObject(response!!.body).getJSONArray("data")
                        val context = JSONObject(itemJson)
                        context.put("courses", dataArray)
                        // For a part payment the package item is also flagged for the instalment
                        // direct-payment flow.
                        if (shoppingCartOrderEntity.isActionPartPayment) {
                            context.put("instalmentDirectPaymentFlow", true)
                        }
                        itemsArray.put(context)
                    }
                } else {
                    itemsArray.put(JSONObject(itemJson))
                }
                productInfo = buildProductTitle(itemsArray)
                jsonObject.put("userEmail", email)
                jsonObject.put("userPhone", phone)
                jsonObject.put("userName", name)
                jsonObject.put("userId", getApplicationLevel().getUserId())
                jsonObject.put("checkoutV2", true)
                jsonObject.put("ORDERID", orderId)
                jsonObject.accumulate("items", itemsArray)
                jsonObject.put("PAYMENTMODE", "NA")
                jsonObject.put("TXNID", "NA")
                jsonObject.put("RESPCODE", "123456")
                jsonObject.put("RESPMSG", "Initiated Payment")
                jsonObject.put("CHANNELID", "WAP")
                val sdf = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
                val currentDateandTime = sdf.format(Date())
                jsonObject.put("TXNDATE", currentDateandTime)
                jsonObject.put("orgId", getApplicationLevel().getOrgId())
                jsonObject.put("isOrderProcessed", false)
                // With Play chosen, the gateway fields say google-play and the amount is the store
                // price in whole units; promo and wallet fields are not sent.
                if (googlePlayEnabled) {
                    val micros = productDetails?.oneTimePurchaseOfferDetails?.priceAmountMicros!!
                    val price = (micros / 1000000).toString().toDouble()
                    jsonObject.put("paymentGateway", "google-play")
                    jsonObject.put("pg", "google-play")
                    jsonObject.put("TXNAMOUNT", price)
                } else {
                    // The gateway amount is payable() without handling fees.
                    jsonObject.put("paymentGateway", paymentGateway)
                    jsonObject.put("pg", paymentGateway)
                    jsonObject.put("TXNAMOUNT", payable())
                    // Promo fields go out only when a redeemed promo exists and a code is set;
                    // totalWOPromo is the subtotal as text, with "0.0" for zero or negative
                    // subtotals.
                    if (appliedPromo != null) {
                        if (promoCode != null && promoCode!!.isNotEmpty()) {
                            jsonObject.put("promocode", promoCode)
                            jsonObject.put("promocodeId", appliedPromo?.id)
                            jsonObject.put("promoDiscount", appliedPromo?.discount)
                            if (subTotal > 0.0) {
                                jsonObject.put("totalWOPromo", subTotal.toString())
                            } else {
                                jsonObject.put("totalWOPromo", "0.0")
                            }
                        }
                    }
                    // Credits are reported only while the wallet switch is on and wallet data
                    // exists.
                    if (binding.switchWallet.isChecked && wallet != null) {
                        jsonObject.put("creditsUsed", wallet?.creditsApplicable)
                        jsonObject.put("creditsValue", wallet?.creditsValue)
                    }
                }
                if (countryCode != null) {
                    jsonObject.put("countryCode", countryCode)
                }
                if (currencyCode != null) {
                    jsonObject.put("currencyCode", currencyCode)
                }
                // The affiliate data must not be null; an empty string means no affiliate. A
                // "lifelong" type always sends the code.
                val affiliate = getSessionUtility().getAffiliateData()!!
                if (affiliate.isNotEmpty()) {
                    val affiliateData = JSONObject(affiliate)
                    if (affiliateData.has("type") && affiliateData.getString("type")
                            .equals("lifelong", ignoreCase = true)
                    ) {
                        jsonObject.put("affiliateCode", affiliateData.getString("affCode"))
                    } else {
                        // Other affiliate codes expire: with days 3 the code is sent while fewer
                        // than 72 whole hours have passed since timeStamp, and after that the
                        // stored affiliate data is cleared.
                        val days = affiliateData.optInt("days", 1).toLong()
                        val diff = System.currentTimeMillis()
                        val timeStamp = affiliateData.getLong("timeStamp")
                        val hours = (diff - timeStamp) / (1000 * 60 * 60).toLong()
                        if (hours < days * 24) {
                            jsonObject.put("affiliateCode", affiliateData.getString("affCode"))
                        } else getSessionUtility().clearAffiliateData()
                    }
                }
                // UTM values are copied only when stored; utmContent is added whenever UTM data
                // exists and names the item kind as livesession, course or membership.
                val utmAddress = getSessionUtility().getUtmParams()
                if (utmAddress.isNotEmpty()) {
                    val utmDataJsonObject = JSONObject(utmAddress)
                    if (utmDataJsonObject.has("utm_source")) {
                        jsonObject.put("utmSource", utmDataJsonObject.getString("utm_source"))
                    }
                    if (utmDataJsonObject.has("utm_medium")) {
                        jsonObject.put("utmMedium", utmDataJsonObject.getString("utm_medium"))
                    }
                    if (utmDataJsonObject.has("utm_campaign")) {
                        jsonObject.put("utmCampaign", utmDataJsonObject.getString("utm_campaign"))
                    }
                    // Live session takes precedence over membership when both apply.
                    val utmContent =
                        if (liveSession) "livesession" else if (membershipId.isNullOrEmpty()) "course" else "membership"
                    jsonObject.put("utmContent", utmContent)
                }
                // The GST state is sent as the place of supply only when the user has one.
                if (!gstState.isNullOrEmpty()) {
                    jsonObject.put("placeOfSupply", gstState)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Any exception while building the record is only printed, and the request below is
            // still sent with whatever fields were set.
            response = HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE)
            // The map used for the package course request is reused, so it is emptied before the
            // form fields are written.
            requestData.clear()
            requestData["transaction"] = jsonObject.toString()
            requestData["pg"] = paymentGateway.toString()
            // allowSub is sent for recurring checkouts and again for memberships, which also send
            // their recurring period as plan.
            if (shoppingCartOrderEntity.isRecurringCheckoutV2) {
                requestData["allowSub"] = "true"
            }
            requestData["orderId"] = orderId.toString()

            if (subscription != null) {
                requestData["type"] = "membership"
                // A membership requires subscriptionRecurPeriod; a null period makes the assertion
                // throw.
                requestData["plan"] = subscription!!.subscriptionRecurPeriod!!
                requestData["allowSub"] = "true"
            }
            requestData["apiVersion"] = "2"
            try {
                // Part payments go to the pre-transaction endpoint; every other order uses the
                // checkout init endpoint.
                response = if (shoppingCartOrderEntity.isActionPartPayment) {
                    ApiClient.postForm("/pretransactions", requestData)
                } else {
                    ApiClient.postForm("new/checkout/precheckout/init", requestData)
                }
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Only a 200 answer counts as success; the body must then be JSON, and the user
            // details may come at the top level or inside "order", where the inner values win.
            if (response!!.statusCode == 200) {
                val responseJson = JSONObject(response?.body.toString())
                // This gateway match is case-sensitive, so the payment link is read only for these
                // exact lowercase names.
                if (paymentGateway.equals("cashfree", ignoreCase = false) ||
                    paymentGateway.equals("inicis", ignoreCase = false)
                ) {
                    try {
                        if (responseJson.has("paymentLink")) {
                            paymentLink = responseJson.getString("paymentLink")
                        }
                    } catch (e: Exception) {
                    }
                }
                if (responseJson.has("userId")) {
                    userId = responseJson.getString("userId")
                }
                if (responseJson.has("newUser")) {
                    newUser = responseJson.getBoolean("newUser")
                }
                if (responseJson.has("password")) {
                    password = responseJson.getString("password")
                }
                if (responseJson.has("order")) {
                    val orderJson = responseJson.getJSONObject("order")
                    if (orderJson.has("userId")) {
                        userId = orderJson.getString("userId")
                    }
                    if (orderJson.has("newUser")) {
                        newUser = orderJson.getBoolean("newUser")
                    }
                    if (orderJson.has("password")) {
                        password = orderJson.getString("password")
                    }
                }
                result = "true"
            }
            return result
        }

        /**
         * Closes the progress dialog in every case; failures show a generic error and close the
         * screen.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            DialogSizer.dismissProgress()
            if (result == "true") {
                if (googlePlayEnabled) {
                    launchBillingFlow(productDetails)
                } else {
                    // A payable amount that prints as "0.0" needs no gateway, so the success
                    // screen opens directly; any other value opens the gateway activity.
                    val amount = payable().toString()
                    if (amount == "0.0") {
                        openSuccessScreen(amount)
                        return
                    }
                    openPaymentActivity(productInfo)
                }
            } else {
                Toast.makeText(
                    this@OrderDetailsActivity,
                    getApplicationLevel().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"),
                    Toast.LENGTH_LONG
                ).show()
                finish()
            }
        }
    }

    /**
     * Chooses the gateway activity from the gateway name and passes it the order, buyer, price and
     * analytics values; this screen closes afterwards except when the gateway is unsupported.
     */
    private fun openPaymentActivity(productInfo: String?) {
        var intent: Intent? = null
        // A null or empty gateway leaves intent null, so nothing is started and only finish()
        // runs.
        if (paymentGateway != null
            && !paymentGateway!!.isEmpty()
        ) {
            // "payumoney" is compared case-sensitively, while "payubiz" and the rest ignore case.
            if ("payumoney" == paymentGateway || paymentGateway.equals(
                    "payubiz",
                    ignoreCase = true
                )
            ) {
                intent = Intent(this, PayuActivity::class.java)
            } else if (paymentGateway.equals("payuza", ignoreCase = true)) {
                intent = Intent(this, PayuZaActivity::class.java)
            } else if (paymentGateway.equals("razorpay", ignoreCase = true)) {
                intent = Intent(this, RazorPayActivity::class.java)
            } else if (paymentGateway.equals("cashfree", ignoreCase = true) || nonKycWallet) {
                intent = Intent(this, CashfreeActivity::class.java)
                intent.putExtra("payment_link", paymentLink)
            } else if (paymentGateway.equals("inicis", ignoreCase = true) || nonKycWallet) {
                intent = Intent(this, InicisPgActivity::class.java)
                intent.putExtra("payment_link", paymentLink)
            } else if (paymentGateway.equals("paytm", ignoreCase = true)) {
                intent = Intent(this, PaytmActivity::class.java)
            } else if (paymentGateway.equals("instamojo", ignoreCase = true)) {
                intent = Intent(this, InstamojoPayActivity::class.java)
            } else if (paymentGateway.equals("paypal", ignoreCase = true)) {
                intent = Intent(this, PayPalActivity::class.java)
            } else if (paymentGateway.equals("traknpay", ignoreCase = true)) {
                intent = Intent(this, TrackAndPayActivity::class.java)
            } else if (paymentGateway.equals("paystack", ignoreCase = true)) {
                intent = Intent(this, PayStackActivity::class.java)
            } else if (paymentGateway.equals("stripe", ignoreCase = true)) {
                intent = Intent(this, StripeActivity::class.java)
            } else if (paymentGateway.equals("xendit", ignoreCase = true)) {
                intent = Intent(this, XenditActivity::class.java)
            } else if (paymentGateway.equals("shurjopay", ignoreCase = true)) {
                intent = Intent(this, ShurjoPayActivity::class.java)
            } else if (paymentGateway.equals("esewa", ignoreCase = true)) {
                intent = Intent(this, EsevaActivity::class.java)
            } else if (paymentGateway.equals("fedapay", ignoreCase = true)) {
                intent = Intent(this, FedaPayActivity::class.java)
            } else if (paymentGateway.equals("SslCommerz", ignoreCase = true)) {
                intent = Intent(this, SslCommerzActivity::class.java)
            } else if (paymentGateway.equals("ccavenue", ignoreCase = true) ||
                paymentGateway.equals("ccavenueuae", ignoreCase = true)
            ) {
                // CCAvenue screens also get the country code when one is stored.
                intent = Intent(this, CcAvenueActivity::class.java)
                val code = countryCode
                if (code != null) {
                    intent.putExtra("COUNTRY_CODE", code)
                }
            } else {
                // An unknown gateway shows an alert and returns before finish(), so the user stays
                // on this screen.
                val title = getApplicationLevel().getLocalizedString(R.string.error, "error")
                val message =
                    getApplicationLevel().getLocalizedString(R.string.payment_gateway_support_alert, "payment_gateway_support_alert")
                AppUtils.showAlertDialog(this, title, message)
                return
            }
        }
        if (intent != null) {
            // A logged-out buyer has no name to pass, so an empty name is sent while email and
            // phone are passed as they are.
            if (getSessionUtility().isLoggedIn()) {
                intent.putExtra("EMAIL_ID", email)
                intent.putExtra("NAME", name)
                intent.putExtra("PHONE_NUMBER", phone)
            } else {
                intent.putExtra("EMAIL_ID", email)
                intent.putExtra("NAME", "")
                intent.putExtra("PHONE_NUMBER", phone)
            }
            if (!gstState.isNullOrEmpty()) intent.putExtra("STATE", gstState)
            intent.putExtra("ORDER_ID", orderId)
            intent.putExtra("PROMO_DISCOUNT", appliedPromo?.discount)
            intent.putExtra("PROMO_CODE", appliedPromo?.code)
            intent.putExtra("PROMO_CODE_ID", appliedPromo?.id)
            // The amount passed is payable() without handling fees; the fee goes separately as
            // PG_CHARGES below.
            intent.putExtra("TOTAL_PAYABLE_AMOUNT", payable())
            intent.putExtra("PRODUCT_INFO", productInfo)
            intent.putExtra("IS_SINGLE_CLICK_CHECKOUT", true)
            intent.putExtra("ITEM_COUNT", 1)
            intent.putExtra("ITEMS", itemsBundle)
            intent.putExtra("ITEM_ID", itemId)
            intent.putExtra(BundleKeys.subscriptionDetailsKey, subscription)
            intent.putExtra("currency_code", currencyCode)
            intent.putExtra("CURRENCY_SYMBOL", currencySymbol)
            intent.putExtra(BundleKeys.membershipIdKey, membershipId)
            intent.putExtra(BundleKeys.itemIdKey, itemId)
            intent.putExtra(
                BundleKeys.packageIdKey,
                if (shoppingCartOrderEntity.courseType.equals("package")) itemId else null
            )
            intent.putExtra(BundleKeys.courseTypeKey, shoppingCartOrderEntity.courseType)
            intent.putExtra(BundleKeys.amountPayKey, payable())
            // Like the analytics events, this value is subtotal minus payable, so it includes any
            // promo discount.
            intent.putExtra(BundleKeys.walletsUsedValueKey, shoppingCartOrderEntity.subTotal.toDouble() - payable())
            intent.putExtra(
                BundleKeys.walletsUsedKey,
                binding.llWalletCoins.visibility == View.VISIBLE && binding.switchWallet.isChecked
            )
            intent.putExtra(BundleKeys.couponsUsedKey, !promoCode.isNullOrEmpty())
            intent.putExtra(
                BundleKeys.paymentTypeKey,
                if (shoppingCartOrderEntity.isRecurringCheckoutV2) "recurring" else "otp"
            )
            // A recurring checkout allows a subscription unless the caller set mem_v1.
            val memV1 = getIntent().getBooleanExtra("mem_v1", false)
            if (shoppingCartOrderEntity.isRecurringCheckoutV2 && !memV1) {
                intent.putExtra("ALLOW_SUB", true)
            }
            // Live sessions also receive the gateway key given to this screen.
            intent.putExtra("is_live_session", liveSession)
            if (liveSession) {
                intent.putExtra(
                    "payment_gateway_key",
                    getIntent().getStringExtra("payment_gateway_key")
                )
            }
            // PG_CHARGES is sent only when fees are on and the last computed fee is positive.
            if (pgChargesEnabled) {
                if (pgCharges > 0.0) {
                    intent.putExtra("PG_CHARGES", pgCharges)
                }
            }
            startActivity(intent)
        }
        finish()
    }

    /**
     * Opens the post-payment screen as a success for this order with the given amount text, which
     * must parse as a Double; this screen stays open beneath it.
     */
    private fun openSuccessScreen(messageText: String) {
        val message = getApplicationLevel().getLocalizedFormattedString(
            R.string.payment_success_msg,
            "payment_success_msg",
            currencySymbol,
            messageText
        )
        val checkoutIntent = Intent(this, CheckoutV2PostPaymentActivity::class.java)
        checkoutIntent.putExtra("ORDER_ID", orderId)
        checkoutIntent.putExtra("RESPONSE", "success")
        checkoutIntent.putExtra("MESSAGE", message)
        checkoutIntent.putExtra("TOTAL_PAYABLE_AMOUNT", messageText.toDouble())
        checkoutIntent.putExtra("SUB_TOTAL", "$currencySymbol$messageText")
        // Login details from the init response are passed only for a zero-amount order, the case
        // that opens this screen from CheckoutInitTask.
        if (messageText == "0.0") {
            checkoutIntent.putExtra("IS_NEW_USER_SIGNUP", newUser)
            checkoutIntent.putExtra("userID", userId)
            checkoutIntent.putExtra("password", password)
        }
        checkoutIntent.putExtra("EMAIL_ID", email)
        checkoutIntent.putExtra("NAME", name)
        checkoutIntent.putExtra("PHONE_NUMBER", phone)
        // The gateway is always reported as google-play, also when a zero-amount order came from
        // the regular checkout path.
        checkoutIntent.putExtra("PAYMENT_GATEWAY", "google-play")
        checkoutIntent.putExtra("ITEM_COUNT", 1)
        checkoutIntent.putExtra("ITEM_IDS", itemId)
        // The item bundle built in initData gets its price replaced with the amount actually paid.
        itemsBundle!!.putDouble("price", messageText.toDouble())
        checkoutIntent.putExtra("ITEMS", itemsBundle)
        startActivity(checkoutIntent)
    }

    /**
     * Computes the amount owed before handling fees from the current screen state; it never
     * caches, so each caller sees the latest promo and switch state.
     */
    private fun payable(): Double {
        var payable = subTotal
        // Recurring checkout: the subtotal, or 0.0 during a free trial, plus any setup fee; a
        // subtotal of 500 with a free trial and setup fee "49" gives 49.0.
        if (shoppingCartOrderEntity.isRecurringCheckoutV2) {
            if (shoppingCartOrderEntity.isFreeTrial) {
                payable = 0.0
            }
            if (!shoppingCartOrderEntity.setupFee.isNullOrEmpty()) {
                payable += shoppingCartOrderEntity.setupFee.toDouble()
            }
        } else {
            // One-time checkout: a promo of 100 and credits worth 50 with the switch on turn a
            // subtotal of 1000 into 850.
            if (promoCode != null && promoCode!!.isNotEmpty()) payable -= promoDiscount ?: 0.0
            if (binding.switchWallet.isChecked) payable -= if (wallet != null) wallet!!.creditsValue
                ?: 0.0 else 0.0
        }
        return payable
    }

    /**
     * Adds the handling fee when enabled and stores it in pgCharges; with payable 850 and 2
     * percent, the fee is 17 and the result 867.
     */
    private fun getTotalWithPgCharges(): Double {
        val payable = payable()
        return if (pgChargesEnabled && pgChargesPercent > 0.0)
            payable + (computePgCharges(payable).also { pgCharges = it })
        else payable
    }

    private fun computePgCharges(finalPrice: Double): Double {
        return finalPrice * (pgChargesPercent / 100)
    }

    /**
     * Fills the item header, loads the cover image with the bundled cover shown on error, shows
     * price and tax rows, and shows the first payable amount from the plain subtotal.
     */
    private fun initViewData() {
        Glide.with(this)
            .load(shoppingCartOrderEntity.thumbnailUrl)
            .transition(DrawableTransitionOptions.withCrossFade())
            .error(R.drawable.bg_course_cover)
            .into(binding.ivCover)
        binding.txtTitle.text = shoppingCartOrderEntity.title
        // With a tax-exclusive price, the tax row is the difference: subtotal 1180 and price
        // without tax 1000 show 180, labelled with the session tax name and percentage.
        if (priceWithoutTax != null) {
            binding.txtCoursePrice.text =
                currencySymbol + PriceFormatter.formatPrice(
                    AppUtils.roundOff(
                        priceWithoutTax!!
                    )
                )
            binding.txtCoursePrice2.text =
                currencySymbol + PriceFormatter.formatPrice(
                    AppUtils.roundOff(
                        priceWithoutTax!!
                    )
                )
            binding.excludingTaxes.visibility = View.VISIBLE
            binding.txtGstAmount.text =
                currencySymbol + PriceFormatter.formatPrice(
                    AppUtils.roundOff(
                        subTotal - priceWithoutTax!!
                    )
                )
            binding.txtGstLabel.text =
                "${getSessionUtility().getTaxName()} ${getSessionUtility().getTaxPercentage()}%"
            binding.rlGst.visibility = View.VISIBLE
        } else {
            binding.excludingTaxes.visibility = View.GONE
            binding.rlGst.visibility = View.GONE
            binding.txtCoursePrice.text =
                currencySymbol + PriceFormatter.formatPrice(AppUtils.roundOff(subTotal))
            binding.txtCoursePrice2.text =
                currencySymbol + PriceFormatter.formatPrice(AppUtils.roundOff(subTotal))
        }
        // Instalment plans extend the pay label: six monthly payments add " for 6 months" and show
        // " x 6 months"; any period other than monthly or weekly adds no unit.
        if (shoppingCartOrderEntity.pricingPlanType == "INSTALMENT") {
            val frequencyText = if (shoppingCartOrderEntity.recurPeriod.equals("monthly")) {
                " months"
            } else if (shoppingCartOrderEntity.recurPeriod.equals("weekly")) {
                " weeks"
            } else {
                ""
            }
            binding.txtYouPayLabel.text =
                "${binding.txtYouPayLabel.text} for " + shoppingCartOrderEntity.totalPayments + frequencyText
            val oneRate = " x " + shoppingCartOrderEntity.totalPayments + frequencyText
            binding.txtInstalmentCount.visibility = View.VISIBLE
            binding.txtInstalmentCount.text = oneRate
        }
        // Promo and wallet are not applied yet at this point, so the starting total is the
        // subtotal.
        showPayableAmount(subTotal)
    }

    /**
     * Recomputes the shown total from the current promo and wallet state.
     */
    private fun refreshPrices() {
        showPayableAmount(payable())
    }

    /**
     * Shows the amount plus the handling fee when fees are on, and updates pgCharges as a side
     * effect that openPaymentActivity relies on.
     */
    private fun showPayableAmount(amount: Double) {
        binding.txtInternetHandlingFeeLabel.text =
            getApplicationLevel().getLocalizedString(R.string.internet_handling_fees, "internet_handling_fees")
        val finalTotal =
            if (pgChargesEnabled && pgChargesPercent > 0.0) {
                pgCharges = computePgCharges(amount)
                binding.txtInternetHandlingFee.text =
                    currencySymbol + PriceFormatter.formatPrice(
                        AppUtils.roundOff(pgCharges)
                    )
                binding.rlHandlingFee.visibility = View.VISIBLE
                amount + pgCharges
            } else {
                binding.rlHandlingFee.visibility = View.GONE
                amount
            }
        binding.txtNetPay.text =
            currencySymbol + PriceFormatter.formatPrice(
                AppUtils.roundOff(finalTotal)
            )
    }

    /**
     * Enabling restores the primary tint; disabling uses the lighter tint so the button looks
     * inactive.
     */
    fun setPayEnabled(enabled: Boolean) {
        binding.btnProceed.isEnabled = enabled
        if (enabled) {
            binding.btnProceed.backgroundTintList =
                ContextCompat.getColorStateList(this, R.color.colorPrimary)
        } else {
            binding.btnProceed.backgroundTintList =
                ContextCompat.getColorStateList(this, R.color.colorPrimary80)
        }
    }

    /**
     * Each label uses the localized string for its resource, with the given key as the lookup
     * name.
     */
    private fun setText() {
        binding.txtOrderDetailsLabel.text = getApplicationLevel().getLocalizedString(R.string.order_details, "order_details")
        binding.txtCoursePriceLabel.text = getApplicationLevel().getLocalizedString(R.string.course_price, "course_price")
        binding.txtCouponCodeLabel.text = getApplicationLevel().getLocalizedString(R.string.promo_code, "promo_code")
        binding.txtApplyCodeLabel.text = getApplicationLevel().getLocalizedString(R.string.apply_code, "apply_code")
        binding.txtYouPayLabel.text = getApplicationLevel().getLocalizedString(R.string.you_pay, "you_pay")
        binding.btnProceed.text = getApplicationLevel().getLocalizedString(R.string.proceed, "proceed")
        binding.txtEachSubscriptionLabel.text =
            getApplicationLevel().getLocalizedString(R.string.each_subscription, "each_subscription")
        binding.txtSetUpFeeLabel.text = getApplicationLevel().getLocalizedString(R.string.set_up_fee_label, "set_up_fee_label")
        binding.txtTrialDaysLabel.text = getApplicationLevel().getLocalizedString(R.string.trial_days, "trial_days")
    }

    /**
     * Builds the analytics item bundle kept for later screens and sends begin-checkout and
     * payment-info events, except for live sessions, which only get the bundle.
     */
    private fun buildItemBundle() {
        itemsBundle = Bundle()
        itemsBundle!!.putString("currency", currencyCode)
        itemsBundle!!.putInt("quantity", 1)
        itemsBundle!!.putString("item_id", shoppingCartOrderEntity.itemId)
        itemsBundle!!.putString("item_name", shoppingCartOrderEntity.itemName)
        itemsBundle!!.putString("item_category", shoppingCartOrderEntity.category)
        itemsBundle!!.putDouble("price", subTotal)
        val itemsArray = JSONArray()
        var item: JSONObject? = null
        try {
            item = JSONObject()
            item.put("courseId", shoppingCartOrderEntity.itemId)
            item.put("courseName", shoppingCartOrderEntity.itemName)
            // The item value is the raw subtotal from the cart entity, and the discount is derived
            // by AppUtils.calculateDiscount from the MRP and subtotal.
            item.put("value", shoppingCartOrderEntity.subTotal)
            item.put(
                "discount",
                AppUtils.calculateDiscount(shoppingCartOrderEntity.mrp, shoppingCartOrderEntity.subTotal)
            )
            // Without an item type the item is built but not put into the array, so the purchase
            // event gets an empty list.
            if (shoppingCartOrderEntity.itemType != null) {
                if (shoppingCartOrderEntity.itemType.contains("package")) {
                    item.put("type", "package")
                } else {
                    item.put("type", "course")
                }
                itemsArray.put(item)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val eCommerceData = Bundle()
        eCommerceData.putString("currency", currencyCode)
        eCommerceData.putParcelableArray(
            "items",
            arrayOf(itemsBundle!!)
        )
        eCommerceData.putDouble("value", subTotal)
        // Live sessions return here, after the bundle is ready but before any event is logged.
        if (itemType.equals("livesession")) {
            return
        }
        EventLogger.logEvent(
            this@OrderDetailsActivity, eCommerceData, "begin_checkout"
        )
        EventLogger.logEvent(
            this@OrderDetailsActivity, eCommerceData, "add_payment_info"
        )
        // Segment events are sent only when enabled for the app, with an empty utmSource.
        if (getApplicationLevel().isSegmentEnabled()) {
            Analytics.with(this).track(
                "begin_checkout",
                Properties().putValue("items", item.toString())
                    .putValue("utmSource", "")
            )
            Analytics.with(this@OrderDetailsActivity).track(
                "purchase_initiated",
                Properties().putValue("items", itemsArray).putValue("paymentMethod", "Payment Gateway")
            )
        }
    }

    /**
     * From the billing form, back returns to the summary, or closes the screen when payment was
     * started directly without one.
     */
    override fun onBackPressed() {
        if (binding.frameBillingDetails.visibility == View.VISIBLE) {
            if (!suggestLogin) {
                finish()
            } else {
                showOrderDetails()
            }
        } else {
            finish()
            super.onBackPressed()
        }
    }

    /**
     * The progress layout is shown and payment starts at once, without the promo and wallet chain
     * finishing first.
     */
    private fun checkPartPayment() {
        if (shoppingCartOrderEntity.isActionPartPayment) {
            binding.rlProgressPartPayment.visibility = View.VISIBLE
            processPayment()
        }
    }

    /**
     * Any switch change updates the coin line and total, then reports the old and new state with
     * the recomputed amounts.
     */
    private fun initListener() {
        binding.switchWallet.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                binding.txtWalletCoins.visibility = View.VISIBLE
            } else {
                binding.txtWalletCoins.visibility = View.GONE
            }
            refreshPrices()
            // The first value is the state before the toggle, found by negating the switch's new
            // state.
            AnalyticsTracker.trackWalletToggled(
                !binding.switchWallet.isChecked,
                binding.switchWallet.isChecked,
                itemId,
                shoppingCartOrderEntity.courseType.equals("package"),
                if (shoppingCartOrderEntity.courseType.equals("package")) itemId else null,
                shoppingCartOrderEntity.category,
                shoppingCartOrderEntity.subTotal.toDouble(),
                shoppingCartOrderEntity.subTotal.toDouble() - payable(),
                payable(),
                currencyCode,
                if (shoppingCartOrderEntity.isRecurringCheckoutV2) "recurring" else "otp",
                !promoCode.isNullOrEmpty()
            )
        }
    }

    /**
     * Only a logged-in user returning from login or registration waits for the enrollment check;
     * every other case unblocks proceed().
     */
    private fun checkLoginReturn() {
        if (intent.getBooleanExtra("IS_FROM_LOGIN_REGISTER", false) && getSessionUtility().isLoggedIn()) {
            loginReturn = true
            ValidityCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            loginReturn = false
        }
    }

    /**
     * An already enrolled user sees the summary and the enrolled dialog and start-up stops;
     * otherwise the chain resumes.
     */
    private fun handleEnrollment() {
        if (enrollment != null && enrollment!!.isEnrolled == true) {
            showLoadingState()
            AlreadyEnrolledDialog.newInstance(enrollment!!.validTill, enrollment!!.timeRemaining)
                .show(supportFragmentManager, "tag_sheet_transaction_fragment")
            return
        }
        loginReturn = false
        proceed()
    }

    /**
     * Asks the server whether the user already holds this course and stores the parsed answer in
     * enrollment for handleEnrollment.
     */
    private inner class ValidityCheckTask : AsyncTask<Void?, Void?, String>() {
        private var response:
            HttpResponse? = HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE)

        override fun doInBackground(vararg p0: Void?): String {
            val requestData = HashMap<String, String>()
            try {
                val url = "users/" + getApplicationLevel().getUserId() +
                        "/courses/" + itemId + "/validity"
                response = ApiClient.requestGet(url, requestData)
                // The body is parsed whatever the status code; a parse failure only leaves
                // enrollment as it was.
                enrollment = Gson().fromJson(response?.body.toString(), AlreadyEnrolled::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // handleEnrollment runs on either result, so a failed check still lets start-up
            // continue.
            return if (response!!.statusCode == 200) "true" else "false"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            handleEnrollment()
        }
    }

    /**
     * Shows a login sentence in which only the login words are clickable, coloured and underlined;
     * the click opens login with this screen's extras so the checkout can be reopened afterwards.
     */
    private fun showWalletLoginPrompt() {
        binding.txtLogin.visibility = View.VISIBLE
        val text = getString(R.string.have_wallet_coins_login_to_apply)
        val wordToSpan = SpannableString(text)
        val login = getString(R.string.login_in_sentence)
        // The span range comes from where the login phrase appears inside the full sentence.
        val start = text.indexOf(login)
        wordToSpan.setSpan(object : ClickableSpan() {
            override fun onClick(textView: View) {
                AnalyticsTracker.trackLoginClicked()
                val intent = Intent(
                    this@OrderDetailsActivity,
                    LoginActivity::class.java
                )
                intent.putExtra("GO_TO_TAB", "ORDER_DETAILS")
                // All extras of this screen are copied, including the ITEM extra that initData
                // requires.
                intent.putExtras(getIntent().extras!!)
                startActivity(intent)
            }
        }, start, start + login.length, 0)
        wordToSpan.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    this@OrderDetailsActivity,
                    R.color.colorPrimary
                )
            ), start, start + login.length, 0
        )
        wordToSpan.setSpan(
            UnderlineSpan(),
            start,
            start + login.length,
            0
        )
        binding.txtLogin.movementMethod =
            LinkMovementMethod.getInstance()
        binding.txtLogin.setText(wordToSpan, TextView.BufferType.SPANNABLE)
        binding.txtLogin.isSelected = true
    }

    /**
     * Asks the server how many wallet credits apply to this item at the current payable amount and
     * updates the wallet row; every path ends in checkWalletDataAndProceed.
     */
    private inner class CreditsFetchTask : AsyncTask<Void?, Void?, String>() {
        private var response:
            HttpResponse? = HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE)

        override fun doInBackground(vararg p0: Void?): String {
            val requestData = HashMap<String, String>()
            try {
                requestData.clear()
                val itemsArray = JSONArray()
                val context = JSONObject(shoppingCartOrderEntity.itemJsonObject)
                itemsArray.put(context)
                requestData["items"] = itemsArray.toString()
                // The amount is payable() at request time, so credits are asked for after any
                // promo discount has been applied.
                requestData["amount"] =
                    payable().toString()
                // A null currency code throws here, which is caught and leaves wallet unchanged.
                requestData["currencyCode"] = currencyCode!!
                if (countryCode != null) {
                    requestData["countryCode"] = countryCode!!
                }
                val url = "transactions/credits/applicable/get"
                response = ApiClient.requestGet(url, requestData)
                wallet = Gson().fromJson(response?.body.toString(), Wallet::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return if (response!!.statusCode == 200) "true" else "false"
        }

        /**
         * Credits above zero show an active switch with the coin value and a label of applicable
         * against total balance, then continue the chain.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            if (result == "true") {
                if (wallet != null && (wallet!!.creditsApplicable ?: 0.0) > 0.0) {
                    binding.switchWallet.isClickable = true
                    binding.llWalletCoins.visibility = View.VISIBLE
                    binding.switchWallet.text = getSessionUtility().getOrgCreditsAlias()
                    binding.txtWalletCoins.text =
                        "-" + currencySymbol + PriceFormatter.formatPrice(wallet!!.creditsValue.toString())
                    val label = getApplicationLevel().getLocalizedFormattedString(
                        R.string.applicable_credit_label,
                        "applicable_credit_label",
                        "<b>" + PriceFormatter.formatPrice(wallet!!.creditsApplicable) + "</b>",
                        "<b>" + PriceFormatter.formatPrice(wallet!!.walletBalance) + "</b>"
                    )
                    DisplayUtils.setHtmlText(binding.txtPendingWallet, label!!)
                    refreshPrices()
                    checkWalletDataAndProceed()
                    return
                }
                // With no usable credits, a user who just logged in sees a disabled, unchecked
                // switch with zero coins instead of no wallet row at all.
                if (intent.getBooleanExtra("is_login", false)) {
                    binding.llWalletCoins.visibility = View.VISIBLE
                    binding.switchWallet.text = getSessionUtility().getOrgCreditsAlias()
                    binding.txtWalletCoins.visibility = View.GONE
                    refreshPrices()
                    // The listener is removed while unchecking so no refresh or analytics event
                    // fires, and initListener puts it back.
                    binding.switchWallet.setOnCheckedChangeListener(null)
                    binding.switchWallet.isChecked = false
                    binding.switchWallet.isClickable = false
                    initListener()
                    DisplayUtils.setHtmlText(binding.txtPendingWallet, "<b>0</b> out of <b>0</b> coins applicable")
                } else {
                    binding.llWalletCoins.visibility = View.GONE
                }
            } else {
                binding.llWalletCoins.visibility = View.GONE
            }
            refreshPrices()
            checkWalletDataAndProceed()
        }
    }

    /**
     * Swaps the summary for the billing form, copies the net total into the price line, and keeps
     * Pay disabled until setPayEnabled(true) is called.
     */
    private fun showPaymentReady() {
        showLoadingState()
        binding.txtCoursePrice.text = binding.txtNetPay.text
        binding.excludingTaxes.visibility = View.GONE
        binding.btnProceed.text = getApplicationLevel().getLocalizedString(R.string.buy_now, "buy_now")
        setPayEnabled(false)
        binding.llOrderDetails.visibility = View.GONE
        binding.frameBillingDetails.visibility = View.VISIBLE
        // A new form fragment replaces any earlier one, and processPayment later validates and
        // submits this instance.
        billingDetailsFragment = BillingDetailsFragment2.create()
        supportFragmentManager.beginTransaction().replace(
            R.id.frame_billing_details,
            billingDetailsFragment!!
        ).commit()
    }

    /**
     * Restores the summary view with the tax-exclusive or full price, the proceed label and an
     * enabled Pay button.
     */
    private fun showOrderDetails() {
        if (priceWithoutTax != null) {
            binding.txtCoursePrice.text =
                currencySymbol + PriceFormatter.formatPrice(AppUtils.roundOff(priceWithoutTax!!))
            binding.excludingTaxes.visibility = View.VISIBLE
        } else {
            binding.txtCoursePrice.text =
                currencySymbol + PriceFormatter.formatPrice(AppUtils.roundOff(subTotal))
            binding.excludingTaxes.visibility = View.GONE
        }
        binding.btnProceed.text = getApplicationLevel().getLocalizedString(R.string.proceed, "proceed")
        setPayEnabled(true)
        binding.frameBillingDetails.visibility = View.GONE
        binding.llOrderDetails.visibility = View.VISIBLE
    }

    /**
     * Hides the shimmer content and shows the main layout.
     */
    private fun showLoadingState() {
        binding.shimmerLayout.contentLayout.visibility = View.GONE
        binding.rlMain.visibility = View.VISIBLE
    }

    /**
     * Fetches the best coupons per product, keeps the entry for productId and applies its best
     * code; with no promo it moves to the wallet step.
     */
    private inner class GetPromoCode : AsyncTask<Void?, Void?, String>() {
        private var response: HttpResponse? =
            HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE)

        override fun doInBackground(vararg p0: Void?): String {
            val requestData = HashMap<String, String>()
            try {
                requestData.clear()
                // itemId and currencyCode must be set; a null makes the request fail inside the
                // catch.
                requestData["courseId"] = itemId!!
                if (countryCode != null) {
                    requestData["countryCode"] = countryCode!!
                }
                requestData["currencyCode"] = currencyCode!!
                val url = "new/checkout/coupon/best/get"
                response = ApiClient.requestGet(url, requestData)
                val type =
                    object :
                        TypeToken<Map<String, PromoCodeModel>>() {}.type
                val obj: Map<String, PromoCodeModel> = Gson().fromJson(
                    response?.body.toString(), type
                )
                // The response is a map keyed by product id, so only the entry matching productId
                // is used.
                if (obj.containsKey(productId)) {
                    promoCodeModel = obj[productId]
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return if (response!!.statusCode == 200) "true" else "false"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            if (result == "true" && promoCodeModel != null) {
                // A present promo first clears any earlier code and shows the coupon row before
                // the best code is redeemed.
                if (promoCodeModel?.minOnePromoPresent == true) {
                    binding.rlCoupons.visibility = View.VISIBLE
                    adjustTotal(false)
                    applyPromoCode(promoCodeModel?.bestPromoCode)
                    return
                }
            }
            checkWalletBalance()
        }
    }

    /**
     * Redeems a non-empty code after a 500 ms delay behind a progress dialog; an empty code
     * continues to the wallet step only while the shimmer content is still visible.
     */
    fun applyPromoCode(bestPromo: String?) {
        if (bestPromo != null && bestPromo.isNotEmpty()) {
            DialogSizer.dismissProgress()
            showLoadingState()
            promoCode = bestPromo
            DialogSizer.showProgress(this, false)
            // Wallet amounts are zeroed before redeeming, since credits are fetched again after
            // the promo is applied.
            if (promoCodeSupported && wallet != null && getSessionUtility().isLoggedIn()) resetWalletValues()
            Handler(Looper.getMainLooper()).postDelayed(
                { PromoRedeemTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) }, 500
            )
            return
        }
        if (binding.shimmerLayout.contentLayout.visibility == View.VISIBLE) {
            checkWalletBalance()
        }
    }

    /**
     * Opens the coupon sheet with the fetched promo data and the subtotal.
     */
    private fun showTransactionSheet() {
        transactionSheet = PromoCodeBottomSheetFragment.newInstance(
            promoCodeModel,
            subTotal
        )
        transactionSheet?.show(supportFragmentManager, "tag_sheet_transaction_fragment")
    }

    /**
     * Redeems promoCode against the subtotal and keeps the server's answer in appliedPromo; only a
     * 200 status with a valid promo counts as success.
     */
    private inner class PromoRedeemTask : AsyncTask<Void?, Void?, String>() {
        private var response: HttpResponse? =
            HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE)

        override fun doInBackground(vararg p0: Void?): String {
            val itemsArray = JSONArray()
            val requestData = HashMap<String, String>()
            try {
                itemsArray.put(JSONObject(shoppingCartOrderEntity.itemJsonObject))
                requestData["itemsData"] =
                    itemsArray.toString()
                // The amount sent is the full subtotal, not the payable amount, so wallet credits
                // never reduce what the promo is checked against.
                requestData["amount"] = subTotal.toString()
                requestData["currencyCode"] = currencyCode!!
                val url = "new/checkout/promocodes/$promoCode/redeem"
                response = ApiClient.postForm(url, requestData)
                appliedPromo =
                    Gson().fromJson(response?.body.toString(), AppliedPromoCode::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return if (response!!.statusCode == 200 && appliedPromo?.valid == true) "true"
            else "false"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            DialogSizer.dismissProgress()
            if (result == "true") {
                transactionSheet?.dismiss()
                // The discount used by payable() comes from the server answer, not from the coupon
                // data fetched earlier.
                promoDiscount = appliedPromo?.discount
                adjustTotal(true, appliedPromo)
                // The applied dialog appears only for the best code, and only the first time it is
                // applied.
                if (promoCode.equals(promoCodeModel?.bestPromoCode) && !promoSheetShown) {
                    promoSheetShown = true
                    val promoSheet = AppliedPromoCodeDialog.newInstance(appliedPromo!!)
                    promoSheet?.show(supportFragmentManager, "tag_sheet_transaction_fragment")
                }
                // The promo source is reported as "graphy" for the best code and "learner" for any
                // other.
                AnalyticsTracker.trackPromoApplied(
                    if (promoCodeModel?.bestPromoCode.equals(promoCode)) "graphy" else "learner",
                    itemId,
                    shoppingCartOrderEntity.courseType.equals("package"),
                    if (shoppingCartOrderEntity.courseType.equals("package")) itemId else null,
                    shoppingCartOrderEntity.category,
                    shoppingCartOrderEntity.subTotal.toDouble(),
                    shoppingCartOrderEntity.subTotal.toDouble() - payable(),
                    payable(),
                    if (shoppingCartOrderEntity.isRecurringCheckoutV2) "recurring" else "otp",
                    currencyCode,
                    binding.llWalletCoins.visibility == View.VISIBLE && binding.switchWallet.isChecked
                )
                // Credits are fetched again because the payable amount changed.
                checkWalletBalance()
            } else {
                // A refused code leaves no code applied, as removing one does.
                promoDiscount = null
                adjustTotal(false)
                // The sheet shows its error state only while it is attached.
                if (transactionSheet != null && transactionSheet!!.isAdded) transactionSheet?.showErrorState()
            }
        }
    }

    /**
     * Zeroes all wallet amounts in place, so payable() deducts nothing and
     * checkWalletDataAndProceed treats no credits as applicable.
     */
    private fun resetWalletValues() {
        wallet?.walletBalance = 0.0
        wallet?.creditsValue = 0.0
        wallet?.monetaryValue = 0.0
        wallet?.creditsApplicable = 0.0
    }
}
