/*
 * Drives the checkout screen of a billing activity. It shows subtotal, setup fee or promo
 * discount, wallet credits, learner-side gateway charges and the payable amount, then turns a pay
 * tap into a server order. The host activity's itemPrice is the running payable figure: promo
 * redemption, the credits checkbox and credit loading all rewrite it, and updateTotalsDisplay
 * redraws from it. Background tasks call the server for promo codes, credits, package contents, a
 * profile update and a pretransaction. A successful pretransaction leads to a Google Play
 * purchase, a gateway activity chosen by name, or a direct success screen when nothing is left to
 * pay.
 */
package com.galridex.reader.fragments

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.store.BaseFragment
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.facebook.appevents.AppEventsLogger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.activity.CashfreeActivity
import com.galridex.reader.activity.CcAvenueActivity
import com.galridex.reader.activity.EsevaActivity
import com.galridex.reader.activity.FedaPayActivity
import com.galridex.reader.activity.InicisPgActivity
import com.galridex.reader.activity.InstamojoPayActivity
import com.galridex.reader.activity.PayPalActivity
import com.galridex.reader.activity.PayStackActivity
import com.galridex.reader.activity.PaytmActivity
import com.galridex.reader.activity.PayuActivity
import com.galridex.reader.activity.PayuZaActivity
import com.galridex.reader.activity.PostPaymentActivity
import com.galridex.reader.activity.RazorPayActivity
import com.galridex.reader.activity.ShurjoPayActivity
import com.galridex.reader.activity.SslCommerzActivity
import com.galridex.reader.activity.StripeActivity
import com.galridex.reader.activity.TrackAndPayActivity
import com.galridex.reader.activity.XenditActivity
import com.galridex.reader.entities.ShoppingCartOrderEntity
import com.galridex.reader.models.ApplicablePromoCodesItem
import com.galridex.reader.models.AppliedPromoCode
import com.galridex.reader.models.PromoCodeModel
import com.galridex.reader.models.Wallet
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.AppLog
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.EventLogger
import com.galridex.reader.utility.PriceFormatter
import app.databinding.FragmentPaymentDetailsBinding
import java.io.IOException
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Objects
import listeners.PaymentListener
import app.api.ApiClient
import app.api.HttpResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.galridex.reader.R

/**
 * Implements PaymentListener so the payment sheet shown after a Play product lookup can report
 * back through onPaymentOptionSelected. The order amounts itemPrice, totalAmount and
 * discountAmount live on the host activity, not here.
 */
class PaymentDetailsFragment : BaseFragment(), PaymentListener {

    /**
     * True only after the server accepted a promo code in applyPromoCode. CheckoutTask reads it to
     * build the payment-mode label sent to analytics.
     */
    private var isPromoApplied: Boolean = false

    private lateinit var binding: FragmentPaymentDetailsBinding
    /**
     * Set in onViewCreated by casting the host, so the fragment can only be hosted by
     * BillingDetailsActivity. Reading it earlier throws, because the property is lateinit.
     */
    private lateinit var activity: BillingDetailsActivity

    /**
     * Raw promo list that Gson parses into ArrayList<Any> inside GetApplicableCredits. It is
     * filled only when the activity supports promo codes and the body is non-empty, and it is
     * handed unchanged to the promo sheet.
     */
    private var promoCodes:ArrayList<Any>?=null

    /**
     * Credits the server will accept for this order; null until the first credits response
     * arrives. creditsValue is the money amount taken off itemPrice, and creditsApplicable is
     * shown as a whole number and sent as creditsUsed.
     */
    private var wallet:Wallet?=null

    /**
     * Kept so applyPromoCode can dismiss the sheet that showPromoCodeSheet opened.
     */
    private var promoCodeSheet:PromoCodeBottomSheetFragment?=null

    /**
     * Set by applyPromoCode before redemption is attempted. It is cleared to an empty string by
     * removePromoCode and after every CheckoutTask result.
     */
    var promoCode: String? = null
    /**
     * Server id of the redeemed code, copied from the redeem response. It is sent beside promoCode
     * in the transaction and in the gateway and success intents.
     */
    var promoCodeId: String? = null

    /**
     * Parsed redeem response; showAppliedPromoCode reads its code and discount for the promo row.
     */
    private var appliedPromoCode: AppliedPromoCode? = null
    /**
     * Made fresh on each Pay tap by AppUtils.generateOrderId. The same id names the transaction,
     * the gateway intent, the Play verification URL and the success screen, so it must be set
     * before CheckoutTask or the Play flow starts.
     */
    private var orderId: String?=null

    /**
     * Lets the first credits load tick the credits box for the user. Later reloads leave the box
     * as the user set it.
     */
    private var autoApplyCredits = true

    /**
     * Both are built in startGooglePlayBilling. onDestroy checks isInitialized because the Play
     * path may never run.
     */
    private lateinit var purchasesUpdatedListener: PurchasesUpdatedListener
    private lateinit var billingClient: BillingClient
    /**
     * Filled by the Play product query. launchBillingFlow, openPostPayment and the Play branch of
     * CheckoutTask all read its one-time price.
     */
    private var productDetails:ProductDetails?=null

    /**
     * Latest successful Play purchase; VerifyPurchaseTask posts its originalJson as the payload.
     */
    private var purchase:Purchase?=null

    /**
     * Cart item id; joined with pid as "<productId>_<pid>" to form the Play product id.
     */
    private var productId:String?=null
    private var pid:String? = null

    /**
     * Set by onPaymentOptionSelected. When true, CheckoutTask records google-play as the gateway
     * with the Play price, and a successful checkout starts the Play billing flow instead of a
     * gateway activity.
     */
    private var isGooglePlayPayment:Boolean = false
    /**
     * Cached result of calculatePgCharges. Each updateTotalsDisplay call refreshes it, and
     * getPayableAmount and launchPaymentGateway read it.
     */
    private var paymentGatewayCharges:Double=0.0


    companion object {

         /**
          * Returns a fragment with an empty arguments bundle; everything it needs comes from the
          * host activity once the view exists.
          */
         fun create(): PaymentDetailsFragment {
            val contentFragment = PaymentDetailsFragment()

            val args = Bundle()

            contentFragment.arguments = args
            return contentFragment

        }

    }

    // Learner-side payment gateway charges, spread over the items in proportion to the payable amount
    private fun calculatePgCharges(): Double {

        // Orders without learner charges pay no gateway fee, so the item loops are skipped
        // entirely.
        if (!activity.hasLearnerCharges){
            return 0.0
        }

        // The default base is itemPrice, which the promo and credits steps reduce. Each item is
        // given its proportional share of this base below.
        var payable = activity.itemPrice

        val settings: JSONObject = getSessionUtility().orgResponseJson.optJSONObject("walletSettings")

        var isCourseLimit = false

        // When walletSettings.creditsUsageLimit is "course", the base is the total minus the promo
        // discount only, and each item's own credits are subtracted inside the loop instead. A
        // missing setting counts as "cart".
        if (settings.optString("creditsUsageLimit", "cart") == "course") {
            payable = activity.totalAmount - activity.discountAmount
            isCourseLimit = true
        }

        // Server-provided per-item figures after credits are used when present. The cart
        // fragment's items are the fallback when the wallet has none.
        if (wallet?.afterCreditCartItems != null) {

            val afterCreditCartItems = wallet?.afterCreditCartItems

            if (afterCreditCartItems != null) {

                var pgCharges = 0.0

                for (item in afterCreditCartItems) {

                    // Each item gets a share of the base in proportion to its price. Example:
                    // totalAmount 1000, base 800 and item price 500 give 500 × 0.8 = 400; with
                    // pgChargesLearnerPercent 2 the item adds 8 to the charges.
                    var amount = (item.price ?: 0.0) * (payable / activity.totalAmount)

                    if (isCourseLimit) {
                        // Course-limited credits come off only while the credits box is ticked,
                        // and an item's amount never drops below zero.
                        amount -= if (binding.cbUseCredits.isChecked) item.creditsValue ?: 0.0 else 0.0
                        if (amount < 0.0) {
                            amount = 0.0
                        }
                    }

                    // Items without a learner percent add nothing to the charges.
                    if (item.pgChargesLearnerPercent != null) {
                        pgCharges += amount * (item.pgChargesLearnerPercent!! / 100)
                    }
                }

                return pgCharges
            }

        } else {

            val cartItems = activity.cartFragment?.cartItems

            if (cartItems != null) {

                var pgCharges = 0.0

                for (entity in cartItems) {

                    val subTotal: String = entity.subTotal

                    var contribution = subTotal.toDouble() * (payable / activity.totalAmount)

                    // A negative share is clamped to zero; this needs a negative base or subtotal.
                    if (contribution < 0.0) {
                        contribution = 0.0
                    }

                    val itemJsonObject: String = entity.itemJsonObject

                    // The raw text check skips JSON parsing for items that cannot carry a learner
                    // percent. A malformed item throws JSONException, which updateTotalsDisplay
                    // catches.
                    if (itemJsonObject.contains("pgChargesLearnerPercent")) {
                        val jsonItem = JSONObject(entity.itemJsonObject)
                        val pgChargesLearnerPercent = jsonItem.optDouble("pgChargesLearnerPercent", 0.0)
                        pgCharges += contribution * (pgChargesLearnerPercent / 100)
                    }

                }

                return pgCharges
            }
        }

        // When neither item list is available, there are no gateway charges.
        return 0.0
    }

    /**
     * Posts to the main looper so the AsyncTask is executed from the UI thread. After 500 ms it
     * runs VerifyPurchaseTask on the shared thread pool rather than the serial executor.
     */
    private fun scheduleVerifyPurchase() {
        Handler(Looper.getMainLooper()).postDelayed({
            VerifyPurchaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }, 500L)
    }

    /**
     * Runs on the thread-pool executor so it does not queue behind AsyncTasks started with plain
     * execute().
     */
    private fun fetchApplicableCredits() {
        GetApplicableCredits(activity, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Only the first cart item is bought through Play, which matches the single-item check in
     * onApplyCreditsClicked. The method connects to the billing service and queries the product
     * once connected; the purchase listener built here handles everything that follows.
     */
    private fun startGooglePlayBilling(){

        val entity = CartSheet.getInstance().cartItems.get(0) as ShoppingCartOrderEntity

        productId = entity.itemId

        val jsonPackageItem = JSONObject(entity.itemJsonObject)
        // Items without a pid in their JSON fall back to "p1".
        pid = if (jsonPackageItem.has("pid")) jsonPackageItem.get("pid") as String else "p1"

        // Purchase updates arrive here. A successful one is stored and acknowledged, a cancel
        // closes the host activity, and any other code shows the mapped message and also closes
        // the host.
        purchasesUpdatedListener = PurchasesUpdatedListener { billingResult: BillingResult, purchases: List<Purchase>? ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                this.purchase = purchases[0]
                acknowledgePurchase(purchases[0])
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                requireActivity().finish()
            } else {
                showBillingError(billingResult.responseCode)
                activity.finish()
            }
        }

        // A new client, wired to the listener above, replaces any earlier one each time this
        // method runs.
        billingClient = BillingClient.newBuilder(requireContext()).setListener(purchasesUpdatedListener).enablePendingPurchases().build()


        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                // A dropped connection goes through the same retry path as a failed setup.
                reconnectBillingClient()
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The product id joins itemId and pid with an underscore: item "42" with pid
                    // "p1" is looked up as "42_p1".
                    queryProductDetails(productId!! + "_" + pid)
                } else {
                    AppLog.logDebug("PaymentDetailFragment", billingResult.debugMessage)
                    reconnectBillingClient()
                }
            }
        })
    }

    /**
     * Amount the learner pays through a gateway: itemPrice plus the cached learner gateway
     * charges, rounded by AppUtils.roundOff. The payment sheet shows it beside the Play price.
     */
    private fun getPayableAmount():Double{

        return AppUtils.roundOff(activity.itemPrice+paymentGatewayCharges)

    }

    /**
     * Builds a product name from the first item's title plus a count of the other items. Example:
     * a first title "C# Basics!" and two more items give "C Basics + 2". A title with no letters,
     * digits or spaces left becomes the fixed fallback text with no count. itemsArray must hold at
     * least one item, because getJSONObject(0) throws otherwise.
     */
    private fun buildProductName(itemsArray:JSONArray):String{

        val builder = StringBuilder()

        val title: String = itemsArray.getJSONObject(0).getString("title")

        val regex = Regex("[^A-Za-z0-9 ]")

        var xy = regex.replace(title,"")

        // Titles are cut to their first 90 characters after stripping.
        xy = if(xy.length>90){
            xy.substring(0,90)
        }else{
            xy
        }

        builder.append(xy)

        // This trim drops every character up to and including space, so a result made only of
        // control characters also counts as empty.
        if(builder.toString().trim { it <= ' ' }.isEmpty()){
            builder.append("Online Course Payment")
        } else{
            if(itemsArray.length()>1){
                builder.append(" + "+(itemsArray.length()-1))
            }

        }
        return builder.toString()
    }

    /**
     * Maps a Play billing response code to a localized message, logs it and shows it as a long
     * toast. Codes not listed, including OK, get the unknown-error text.
     */
    private fun showBillingError(responseCode:Int){

        val message = when (responseCode) {
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                getApplicationLevel().getLocalizedString(R.string.billing_unavailable, "billing_unavailable")
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                getApplicationLevel().getLocalizedString(R.string.developer_error, "developer_error")
            }
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                getApplicationLevel().getLocalizedString(R.string.feature_not_supported, "feature_not_supported")
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                getApplicationLevel().getLocalizedString(R.string.item_already_owned, "item_already_owned")
            }
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                getApplicationLevel().getLocalizedString(R.string.item_not_owned, "item_not_owned")
            }
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                getApplicationLevel().getLocalizedString(R.string.item_unavailable, "item_unavailable")
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                getApplicationLevel().getLocalizedString(R.string.service_disconnected, "service_disconnected")
            }
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> {
                getApplicationLevel().getLocalizedString(R.string.service_timeout, "service_timeout")
            }
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                getApplicationLevel().getLocalizedString(R.string.service_unavailable, "service_unavailable")
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                getApplicationLevel().getLocalizedString(R.string.user_cancelled, "user_cancelled")
            }
            else -> {
                getApplicationLevel().getLocalizedString(R.string.unknown_error, "unknown_error")
            }
        }

        AppLog.logInfo("PaymentDetailFragment", message)
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()

    }

    /**
     * Only unacknowledged purchases are sent for acknowledgement. The acknowledgement result
     * decides whether server verification runs.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        if (!purchase.isAcknowledged) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { billingResult: BillingResult ->
                onAcknowledged(billingResult)
            }
        }
    }

    /**
     * Verification is scheduled only after Play confirms the acknowledgement. Otherwise the mapped
     * error is toasted and the screen stays open.
     */
    private fun onAcknowledged(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            scheduleVerifyPurchase()
        } else {
            showBillingError(billingResult.responseCode)
        }
    }

    /**
     * Fills the summary rows once the view exists. A single item shows its own price, a positive
     * setup fee in the discount row and, for free trials, the trial days in the credits row. Carts
     * load promo codes and credits from the server instead, and that load may redraw the totals.
     * updateTotalsDisplay runs first so the payable row is filled on either path.
     */
    private fun setupSummary() {
        // Parsing follows the separators of the device's default locale. A ParseException leaves
        // the subtotal and setup-fee rows partly filled.
        val nf = NumberFormat.getInstance()
        var setupFees = 0.0

        updateTotalsDisplay()

        if ( activity.isSingleItem) {
            binding.txtEachLabel.text = getApplicationLevel().getLocalizedString(R.string.each_subscription, "each_subscription")

            try {
                binding.txtSubTotal.text = activity.currencySymbol+(AppUtils.roundOff(Objects.requireNonNull(nf.parse(activity.book?.price)).toDouble()))


                if (activity.book?.setupFee != null) {
                    setupFees = Objects.requireNonNull(activity.book?.setupFee?.let { nf.parse(it) }).toDouble()
                    if (setupFees > 0) {
                        binding.txtDiscountLabel.text = getApplicationLevel().getLocalizedString(R.string.set_up_fee_label, "set_up_fee_label")
                        binding.txtDiscountValue.text = activity.currencySymbol+(AppUtils.roundOff(setupFees))
                        binding.discountContainer.visibility = View.VISIBLE
                    }
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // Free trials reuse the credits row: its value shows the trial day count, while the
            // checkbox itself is hidden.
            if(activity.book?.isFreeTrial == true){
                binding.cbUseCredits.text = getApplicationLevel().getLocalizedString(R.string.trial_days,"trial_days")
                binding.txtCreditsValue.text = activity.book?.trialDays.toString()
                binding.cbUseCredits.visibility = View.GONE
                binding.creditsContainer.visibility = View.VISIBLE
            }

            binding.subTotalContainer.visibility = View.VISIBLE
        } else {

            fetchApplicableCredits()

        }
    }

    /**
     * productDetails is non-null here because isGooglePlayPayment is only set from the payment
     * sheet, which is shown only after the product query stored a result. The !! throws otherwise.
     */
    private fun launchBillingFlow(productDetails: ProductDetails?) {

        val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails!!)
                        .build()
        )

        val billingFlowParams =
                BillingFlowParams
                        .newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build()

        // The purchase outcome is delivered to purchasesUpdatedListener, not returned here.
        billingClient.launchBillingFlow(requireActivity(), billingFlowParams)
    }

    /**
     * Opens the success screen for a verified Play purchase. The amount and subtotal are the Play
     * price in micros divided by 1,000,000; the extras also carry one item and google-play as the
     * gateway. User details are read from the summary fragment's userJson.
     */
    private fun openPostPayment() {

        val price = productDetails?.oneTimePurchaseOfferDetails?.priceAmountMicros
        val finalPrice = (price!!/1_000_000).toString()

        val message = getApplicationLevel().getLocalizedFormattedString(R.string.payment_success_msg,"payment_success_msg",activity.currencySymbol, finalPrice)


        val intent = Intent(activity, PostPaymentActivity::class.java)
        intent.putExtra("ORDER_ID", orderId)
        intent.putExtra("RESPONSE", "success")
        intent.putExtra("MESSAGE", message)
        intent.putExtra("TOTAL_PAYABLE_AMOUNT", finalPrice.toDouble())
        intent.putExtra("SUB_TOTAL", "${activity.currencySymbol}$finalPrice")
        intent.putExtra("EMAIL_ID", activity.summaryFragment?.userJson?.optString("userEmail", ""))
        intent.putExtra("NAME", activity.summaryFragment?.userJson?.optString("fname", ""))
        intent.putExtra("PHONE_NUMBER", activity.summaryFragment?.userJson?.optString("phone", ""))
        intent.putExtra("PAYMENT_GATEWAY","google-play")
        intent.putExtra("ITEM_COUNT", 1)
        intent.putExtra("ITEM_IDS", productId)
        // activity.analyticsItems must hold at least one bundle. Its first price is overwritten with the
        // Play price before it is passed on.
        activity.analyticsItems!![0].putDouble("price",finalPrice.toDouble())
        intent.putExtra("ITEMS",activity.analyticsItems)
        requireActivity().startActivity(intent)

    }

    /**
     * The sheet gets the promo list loaded by GetApplicableCredits and the current itemPrice.
     * applyPromoCode later dismisses it through promoCodeSheet.
     */
    private fun showPromoCodeSheet() {
        val model = PromoCodeModel(promoCodes = promoCodes)
        promoCodeSheet = PromoCodeBottomSheetFragment.newInstance(model, activity.itemPrice)
        promoCodeSheet?.show(activity.supportFragmentManager, "tag_sheet_transaction_fragment")
    }

    /**
     * Looks up a single one-time (INAPP) Play product. If Play returns no product, the order
     * continues through CheckoutTask with isGooglePlayPayment still false, which means a normal
     * gateway. Otherwise the payment sheet shows the gateway amount beside the Play price, and the
     * user's choice comes back through onPaymentOptionSelected.
     */
    private fun queryProductDetails(productId:String) {
        val productList = ArrayList<QueryProductDetailsParams.Product>()
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        )
        val params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()

        billingClient.queryProductDetailsAsync(params)
        { billingResult: BillingResult, productDetailsList: List<ProductDetails> ->
            if (productDetailsList.isEmpty()) {

                CheckoutTask(activity, this).execute()

            } else {
                productDetails = productDetailsList[0]
                val price = productDetails?.oneTimePurchaseOfferDetails?.priceAmountMicros
                val finalPrice = (price!!/1_000_000).toString().toDouble()
                PaymentSheetFragment.create(getPayableAmount(),finalPrice,
                    activity.paymentGateway!!,activity.currencySymbol!!,getSessionUtility().orgCreditsAlias,this ).show(requireActivity().supportFragmentManager,
                    "payment_option_fragment")
            }
        }
    }

    /**
     * Undoes a redeemed promo. itemPrice is zeroed before activity.computeTotals runs, and the
     * payable row is redrawn from whatever itemPrice holds afterwards. Its only caller then
     * reloads credits, which may take credits off again.
     */
    private fun removePromoCode() {
        promoCode = ""
        promoCodeId = ""
        activity.discountAmount = 0.0
        appliedPromoCode = null
        binding.btnRemovePromo.visibility = View.GONE
        binding.txtPromoDiscount.visibility = View.GONE
        binding.btnApplyPromo.visibility = View.VISIBLE
        binding.txtDiscountValue.text = "${activity.currencySymbol}${AppUtils.roundOff(activity.discountAmount)}"
        binding.discountContainer.visibility = View.GONE
        activity.itemPrice = 0.0
        activity.computeTotals()
        updateTotalsDisplay()
    }

    /**
     * Sets credits to zero and the monetary value to 1.0 on the current wallet.
     */
    private fun resetWallet() {
        wallet?.creditsApplicable = 0.0
        wallet?.creditsValue = 0.0
        wallet?.monetaryValue = 1.0
    }

    /**
     * Swaps the Apply button for Remove and shows the code with its discount as a negative amount.
     */
    private fun showAppliedPromoCode() {
        binding.btnRemovePromo.visibility = View.VISIBLE
        binding.txtPromoDiscount.visibility = View.VISIBLE
        binding.btnApplyPromo.visibility = View.GONE
        binding.txtPromoCode.text = appliedPromoCode?.code
        binding.txtPromoDiscount.text = "-${activity.currencySymbol}${PriceFormatter.formatPrice(appliedPromoCode?.discount)}"
    }

    /**
     * txtEditDetails returns to the summary step rather than acting on the promo code.
     */
    private fun setupClickListeners() {
        binding.btnApplyPromo.setOnClickListener { onSubmitClicked() }
        binding.btnRemovePromo.setOnClickListener { onRemovePromoClicked() }
        binding.txtEditDetails.setOnClickListener { onPromoCodeClicked() }
    }

    /**
     * Recomputes learner gateway charges and redraws the payable row from itemPrice. Example:
     * itemPrice 800 and charges 16 show 816 payable, 16 in the charges row and totalAmount as
     * subtotal. When itemPrice is zero or negative, the payable reads 0 and the charges row is
     * hidden. A JSONException keeps the previous charges value.
     */
    private fun updateTotalsDisplay() {
        try {
            paymentGatewayCharges = calculatePgCharges()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (paymentGatewayCharges > 0) {
            if(activity.itemPrice>0.0){
                binding.txtPayable.text = "${activity.currencySymbol}${AppUtils.roundOff(activity.itemPrice + paymentGatewayCharges)}"
                binding.txtPgCharges.text = "${activity.currencySymbol}${AppUtils.roundOff(paymentGatewayCharges)}"
                binding.pgChargesContainer.visibility = View.VISIBLE
                binding.txtSubTotal.text = "${activity.currencySymbol}${AppUtils.roundOff(activity.totalAmount)}"
                binding.subTotalContainer.visibility = View.VISIBLE
            } else {
                binding.txtPayable.text = "${activity.currencySymbol}0"
                binding.pgChargesContainer.visibility = View.GONE
            }

        } else {
            binding.pgChargesContainer.visibility = View.GONE
            if (activity.itemPrice > 0.0) {
                binding.txtPayable.text = "${activity.currencySymbol}${AppUtils.roundOff(activity.itemPrice)}"
            } else {
                binding.txtPayable.text = "${activity.currencySymbol}0"
            }
        }
    }

    /**
     * Pay Now is wired here as well, so both listeners exist only after onViewCreated.
     */
    private fun setupCreditsToggle() {
        binding.cbUseCredits.setOnCheckedChangeListener { _, isChecked ->
            onCreditsToggled(isChecked)
        }

        binding.btnPayNow.setOnClickListener { onApplyCreditsClicked() }
    }

    private fun onSubmitClicked() {
        showPromoCodeSheet()
    }

    private fun onRemovePromoClicked() {
        removePromoCode()
        fetchApplicableCredits()
    }

    private fun onPromoCodeClicked() {
        activity.showSummaryFragment()
    }

    /**
     * Moves wallet credits in or out of itemPrice. Example: itemPrice 800 with creditsValue 150
     * becomes 650 when ticked and 800 again when unticked. The listener also fires when code sets
     * isChecked to a new state, and GetApplicableCredits relies on this.
     */
    private fun onCreditsToggled(isChecked: Boolean) {
        if (isChecked) {
            activity.itemPrice = activity.itemPrice - (wallet?.creditsValue ?: 0.0)
        } else {
            activity.itemPrice = activity.itemPrice + (wallet?.creditsValue ?: 0.0)
        }
        updateTotalsDisplay()
    }

    /**
     * A new order id is made on every tap, before either path reads it.
     */
    private fun onApplyCreditsClicked() {
        orderId = AppUtils.generateOrderId()
        // In-app products are only used for a single cart item
        if (getSessionUtility().isInAppBillingEnabled() && getSessionUtility().getBoolean("inAppProductsAvailable", false) && CartSheet.getInstance().cartItems.size <= 1) {
            startGooglePlayBilling()
        } else {
            CheckoutTask(activity, this).execute()
        }
    }

    /**
     * Opens the gateway activity named by activity.paymentGateway. A name not listed shows an
     * alert and returns. A null or empty gateway launches nothing and shows nothing. Every intent
     * carries order, user, promo, amount, currency and item extras.
     */
    private fun launchPaymentGateway(productInfo: String, itemCount: Int, itemIds: JSONArray) {

        val email = activity.summaryFragment?.userJson?.optString("userEmail", "") ?: ""
        val name = activity.summaryFragment?.userJson?.optString("fname", "") ?: ""

        val intent: Intent? = if (activity.paymentGateway != null && activity.paymentGateway!!.length > 0) {
            when {
                activity.paymentGateway == "payumoney" || activity.paymentGateway.equals("payubiz", true) ->
                    Intent(activity, PayuActivity::class.java)
                activity.paymentGateway.equals("payuza", true) -> Intent(activity, PayuZaActivity::class.java)
                activity.paymentGateway.equals("razorpay", true) -> Intent(activity, RazorPayActivity::class.java)
                activity.paymentGateway.equals("cashfree", true) -> Intent(activity, CashfreeActivity::class.java)
                activity.paymentGateway.equals("inicis", true) -> Intent(activity, InicisPgActivity::class.java)
                activity.paymentGateway.equals("paytm", true) -> Intent(activity, PaytmActivity::class.java)
                activity.paymentGateway.equals("instamojo", true) -> Intent(activity, InstamojoPayActivity::class.java)
                activity.paymentGateway.equals("paypal", true) -> Intent(activity, PayPalActivity::class.java)
                activity.paymentGateway.equals("traknpay", true) -> Intent(activity, TrackAndPayActivity::class.java)
                activity.paymentGateway.equals("paystack", true) -> Intent(activity, PayStackActivity::class.java)
                activity.paymentGateway.equals("stripe", true) -> Intent(activity, StripeActivity::class.java)
                activity.paymentGateway.equals("xendit", true) -> Intent(activity, XenditActivity::class.java)
                activity.paymentGateway.equals("shurjopay", true) -> Intent(activity, ShurjoPayActivity::class.java)
                activity.paymentGateway.equals("esewa", true) -> Intent(activity, EsevaActivity::class.java)
                activity.paymentGateway.equals("fedapay", true) -> Intent(activity, FedaPayActivity::class.java)
                activity.paymentGateway.equals("sslcommerz", true) -> Intent(activity, SslCommerzActivity::class.java)
                // Both names open the same activity; the country code is added only when the
                // activity has one.
                activity.paymentGateway.equals("ccavenue", true) || activity.paymentGateway.equals("ccavenueuae", true) -> {
                    val ccAvenueIntent = Intent(activity, CcAvenueActivity::class.java)
                    if (activity.countryCode != null) {
                        ccAvenueIntent.putExtra("COUNTRY_CODE", activity.countryCode)
                    }
                    ccAvenueIntent
                }
                else -> {
                    AppUtils.showAlertDialog(activity, getApplicationLevel().getLocalizedString(R.string.error, "error"),
                            getApplicationLevel().getLocalizedString(R.string.payment_gateway_support_alert, "payment_gateway_support_alert"))
                    return
                }
            }
        } else {
            null
        }

        if (intent != null) {
            intent.putExtra("ORDER_ID", orderId)
            intent.putExtra("EMAIL_ID", email)
            intent.putExtra("NAME", name)
            intent.putExtra("PHONE_NUMBER", activity.summaryFragment?.userJson?.optString("phone", ""))
            intent.putExtra("PROMO_CODE", promoCode)
            intent.putExtra("PROMO_CODE_ID", promoCodeId)
            intent.putExtra("TOTAL_PAYABLE_AMOUNT", activity.itemPrice)
            intent.putExtra("PROMO_DISCOUNT", activity.discountAmount)
            intent.putExtra("CURRENCY_SYMBOL", activity.currencySymbol)
            intent.putExtra("currency_code", activity.currencyCode)
            intent.putExtra("ITEM_COUNT", itemCount)
            intent.putExtra("ITEM_IDS", itemIds.toString())
            intent.putExtra("ITEMS", activity.analyticsItems)
            intent.putExtra("PRODUCT_INFO", productInfo)
            intent.putExtra(BundleKeys.subscriptionDetailsKey, activity.subscription)
            // optString with no fallback returns an empty string for a missing key, so STATE is
            // added whenever userJson exists.
            if (activity.summaryFragment?.userJson?.optString("gstState") != null) {
                intent.putExtra("STATE", activity.summaryFragment?.userJson?.optString("gstState"))
            }
            // Single items that are not one-time payments are allowed to be paid as a
            // subscription.
            if (activity.isSingleItem && !activity.isOneTimePayment) {
                intent.putExtra("ALLOW_SUB", true)
            }
            // PG_CHARGES is sent only when the learner bears charges and some were computed.
            if (activity.hasLearnerCharges && paymentGatewayCharges > 0.0) {
                intent.putExtra("PG_CHARGES", paymentGatewayCharges)
            }
            activity.startActivity(intent)
        }
    }

    /**
     * Redeems a promo code in the background. On success it replaces itemPrice with the server
     * total, records the discount and reloads credits for the reduced amount. An exception is
     * printed, and whatever message was set by then is returned.
     */
    fun applyPromoCode(code: String?) {
        promoCodeSheet?.dismiss()
        promoCode = code

        // promoCode is stored before the request, so it stays set even when redemption fails.
        object : AsyncTask<Void, Void, String>() {

            private var message = ""

            override fun onPreExecute() {
                super.onPreExecute()
                binding.progressBar.visibility = View.VISIBLE
            }

            /**
             * Package items are sent with their books and assessments embedded. A failed or
             * session-expired package lookup returns "false" at once, without redeeming.
             */
            override fun doInBackground(vararg params: Void?): String {
                val requestParams: MutableMap<String, String> = HashMap()
                val items = JSONArray()
                try {
                    val cartItems = activity.cartFragment?.cartItems
                    if (cartItems != null) {
                        for (entity in cartItems) {
                            if (entity.itemType == "packages") {
                                // Session-expired and token-mismatch bodies are rejected even when
                                // the status is 200, so they are compared as text.
                                val booksResponse: HttpResponse = ApiClient.requestGet("/packages/" + entity.itemId + "/books", requestParams)
                                if (booksResponse.statusCode == 200
                                        && booksResponse.body.toString() != "Session time out"
                                        && booksResponse.body.toString() != "Auth token do not match") {
                                    val books = JSONObject(booksResponse.body).getJSONArray("data")
                                    val jsonPackage = JSONObject(entity.itemJsonObject)
                                    jsonPackage.put("books", books)
                                    val assessmentsResponse: HttpResponse = ApiClient.requestGet("/packages/" + entity.itemId + "/assessments", requestParams)
                                    if (assessmentsResponse.statusCode == 200) {
                                        jsonPackage.put("assessments", JSONObject(assessmentsResponse.body).getJSONArray("data"))
                                        items.put(jsonPackage)
                                        continue
                                    }
                                }
                                return "false"
                            }
                            items.put(JSONObject(entity.itemJsonObject))
                        }
                    }

                    requestParams["itemsData"] = items.toString()
                    // amount is the pre-discount totalAmount; the server's total then replaces
                    // itemPrice.
                    requestParams["amount"] = activity.totalAmount.toString()
                    requestParams["currencyCode"] = activity.currencyCode!!
                    if (activity.countryCode != null) {
                        requestParams["countryCode"] = activity.countryCode!!
                    }

                    val response: HttpResponse = ApiClient.postForm("promocodes/" + promoCode + "/redeem", requestParams)
                    if (response.statusCode == 200) {
                        appliedPromoCode = Gson().fromJson(response.body.toString(), AppliedPromoCode::class.java)
                        // An invalid code leaves itemPrice and the discount unchanged. It shows
                        // the server's error text, or the generic message when the response has
                        // none.
                        if (appliedPromoCode?.valid == true) {
                            promoCodeId = appliedPromoCode?.id
                            activity.itemPrice = appliedPromoCode?.total ?: 0.0
                            activity.discountAmount = appliedPromoCode?.discount ?: 0.0
                            isPromoApplied = true
                            message = getApplicationLevel().getLocalizedString(R.string.promoapplied, "promoapplied")

                            // Applicable credits depend on the amount left after the discount
                            if (activity.itemPrice > 0.0) {
                                requestParams.clear()
                                requestParams["amount"] = activity.itemPrice.toString()
                                requestParams["items"] = items.toString()
                                requestParams["currencyCode"] = activity.currencyCode!!
                                if (activity.countryCode != null) {
                                    requestParams["countryCode"] = activity.countryCode!!
                                }
                                // Credits are requested with the key "items" here, while the
                                // redeem call used "itemsData" for the same JSON array.
                                val creditsResponse: HttpResponse = ApiClient.requestGet("transactions/credits/applicable/get", requestParams)
                                if (creditsResponse.statusCode == 200 && !creditsResponse.body.isNullOrEmpty()) {
                                    wallet = Gson().fromJson(creditsResponse.body.toString(), Wallet::class.java)
                                } else {
                                    // A failed credits call zeroes the existing wallet rather than
                                    // keeping the earlier credits.
                                    resetWallet()
                                }
                            } else {
                                resetWallet()
                            }
                        } else {
                            isPromoApplied = false
                            message = JSONObject(response.body.toString())
                                    .optString("error", getApplicationLevel().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"))
                        }
                    } else {
                        isPromoApplied = false
                        message = getApplicationLevel().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return message
            }

            /**
             * On success, fills the subtotal, discount and credits rows. Credits come off the new
             * total only when the box is already ticked. Example: server total 700 with 150
             * credits and the box ticked gives itemPrice 550. On failure, the string returned by
             * the background step is shown as a toast.
             */
            override fun onPostExecute(s: String?) {
                super.onPostExecute(s)
                binding.progressBar.visibility = View.GONE
                if (isPromoApplied) {
                    showAppliedPromoCode()
                    binding.txtSubTotal.text = "${activity.currencySymbol}${AppUtils.roundOff(activity.totalAmount)}"
                    binding.txtDiscountValue.text = "${activity.currencySymbol}${AppUtils.roundOff(activity.discountAmount)}"
                    binding.subTotalContainer.visibility = View.VISIBLE

                    if ((wallet?.creditsValue ?: 0.0) > 0.0) {
                        if (binding.cbUseCredits.isChecked) {
                            activity.itemPrice = activity.itemPrice - (wallet?.creditsValue ?: 0.0)
                            binding.txtCreditsValue.text = "${activity.currencySymbol}${wallet?.creditsValue}"
                        }
                        binding.cbUseCredits.text = getApplicationLevel().getLocalizedFormattedString(R.string.credits_applicable, "credits_applicable",
                                wallet?.creditsApplicable?.toLong(), activity.creditsAlias)
                        binding.txtCreditRemark.text = getApplicationLevel().getLocalizedFormattedString(R.string.credit_remark, "credit_remark",
                                activity.creditsAlias, activity.currencySymbol, wallet?.monetaryValue)
                        binding.txtCreditRemark.visibility = View.VISIBLE
                        binding.creditsContainer.visibility = View.VISIBLE
                        binding.txtSubTotal.text = "${activity.currencySymbol}${AppUtils.roundOff(activity.totalAmount)}"
                        binding.subTotalContainer.visibility = View.VISIBLE
                    } else {
                        binding.creditsContainer.visibility = View.GONE
                        binding.txtCreditRemark.visibility = View.GONE
                    }
                    updateTotalsDisplay()
                } else {
                    PriceFormatter.showToast(s)
                }
            }
        }.execute(null, null, null)
    }

    /**
     * Called back by the payment sheet created in queryProductDetails. Both choices run
     * CheckoutTask, which branches on isGooglePlayPayment.
     */
    override fun onPaymentOptionSelected(isGooglePlay: Boolean) {

        isGooglePlayPayment = isGooglePlay

        CheckoutTask(activity, this).execute()
    }

    // Retries the billing connection up to three times before reporting a disconnect
    fun reconnectBillingClient() {
        var attempts = 1
        var connected = false
        do {
            try {
                billingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingServiceDisconnected() {
                        reconnectBillingClient()
                    }

                    // attempts counts setup callbacks. A successful setup runs the same product
                    // query as the first connection, and a third failed setup reports its code.
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        attempts++
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            connected = true
                            queryProductDetails(productId!! + "_" + pid)
                        } else if (attempts == 3) {
                            showBillingError(billingResult.responseCode)
                        }
                    }
                })
            } catch (e: Exception) {
                val message = e.message
                if (message != null) {
                    AppLog.logInfo("PaymentDetailFragment", message)
                }
                attempts++
            }
        } while (attempts <= 3 && !connected)
        if (!connected) {
            showBillingError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
        }
    }

    /**
     * binding is lateinit and set only here, so no view code may run before onCreateView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.fragment_payment_details, container, false) as FragmentPaymentDetailsBinding
        this.binding = binding
        return binding.getRoot()
    }

    /**
     * The client exists only if the Play path ran, hence the initialization check before ending
     * the connection.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::billingClient.isInitialized && billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // activity must be set before the setup calls below, because each of them reads it.
        activity = requireActivity() as BillingDetailsActivity

        setupSummary()
        setupClickListeners()
        setupCreditsToggle()
    }

    /**
     * Nested rather than inner, so it holds the fragment explicitly and writes its promoCodes and
     * wallet directly. It loads the applicable promo codes and then the applicable credits for the
     * whole cart total, then shows or hides the promo and credits rows.
     */
    class GetApplicableCredits(private val activity: BillingDetailsActivity, private val fragment: PaymentDetailsFragment) : AsyncTask<Void, Void, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            fragment.binding.progressBar.visibility = View.VISIBLE
        }

        override fun doInBackground(vararg voids: Void?): String {
            // Starts from AppUtils.DEFAULT_RESPONSE_CODE so that the 200 check below fails if no
            // request completes.
            var response: HttpResponse? = HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE)
            val params: MutableMap<String, String> = HashMap()
            val items = JSONArray()
            try {
                for (entity in CartSheet.getInstance().cartItems) {
                    // A cart entry without item JSON ends the task at once with "false", and
                    // promos and credits stay as they were.
                    if (entity.itemJsonObject != null && entity.itemJsonObject.isNotEmpty()) {
                        items.put(JSONObject(entity.itemJsonObject))
                    } else {
                        return "false"
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            params["amount"] = activity.totalAmount.toString()
            params["currencyCode"] = activity.currencyCode!!
            if (activity.countryCode != null) {
                params["countryCode"] = activity.countryCode!!
            }
            params["items"] = items.toString()

            try {
                // The promo list is kept only when the activity supports promo codes. The same
                // params then request credits, and that second response alone decides the result.
                // If the promo call throws, the credits call is skipped.
                response = ApiClient.requestGet("promocodes/applicable/get", params)
                if (response != null && response.statusCode == 200 && activity.isPromoCodeSupported) {
                    if (!response.body.isNullOrEmpty()) {
                        val type = object : TypeToken<ArrayList<Any>>() {}.type
                        fragment.promoCodes = Gson().fromJson(response.body.toString(), type)
                    }
                }
                response = ApiClient.requestGet("transactions/credits/applicable/get", params)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // A 200 reply with an empty body keeps the previous wallet but still returns "true".
            if (response != null && response.statusCode == 200) {
                try {
                    if (!response.body.isNullOrEmpty()) {
                        fragment.wallet = Gson().fromJson(response.body.toString(), Wallet::class.java)
                    }
                    return "true"
                } catch (e: JSONException) {
                    e.printStackTrace()
                    return "false"
                }
            }
            return "false"
        }

        /**
         * Runs whatever the result string is; the rows follow the current promo-support flag and
         * wallet.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            fragment.binding.progressBar.visibility = View.GONE
            if (activity.isPromoCodeSupported) {
                fragment.binding.promoCodeContainer.visibility = View.VISIBLE
            } else {
                fragment.binding.promoCodeContainer.visibility = View.GONE
            }
            if (fragment.wallet == null) {
                fragment.resetWallet()
            }
            // With credits available, fills the value, label, remark and subtotal and recomputes
            // totals. Without them, the credits rows are hidden and totals are recomputed only
            // when learner charges apply.
            if ((fragment.wallet?.creditsValue ?: 0.0) > 0.0) {
                // Credits come off itemPrice once: here when the box is already ticked, otherwise
                // through its listener when it is ticked below.
                if (fragment.binding.cbUseCredits.isChecked) activity.itemPrice = activity.itemPrice - fragment.wallet!!.creditsValue!!
                fragment.binding.txtCreditsValue.text = activity.currencySymbol + fragment.wallet!!.creditsValue
                // Ticking the box here fires onCreditsToggled, which takes the credits off
                // itemPrice and redraws totals.
                if (fragment.autoApplyCredits) {
                    fragment.binding.cbUseCredits.isChecked = true
                    fragment.autoApplyCredits = false
                }
                fragment.binding.cbUseCredits.text = fragment.getApplicationLevel().getLocalizedFormattedString(R.string.credits_applicable, "credits_applicable",
                        fragment.wallet?.creditsApplicable?.toLong(), activity.creditsAlias)
                fragment.binding.creditsContainer.visibility = View.VISIBLE
                fragment.binding.txtCreditRemark.text = fragment.getApplicationLevel().getLocalizedFormattedString(R.string.credit_remark, "credit_remark",
                        activity.creditsAlias, activity.currencySymbol, fragment.wallet?.monetaryValue)
                fragment.binding.txtCreditRemark.visibility = View.VISIBLE
                fragment.binding.txtSubTotal.text = activity.currencySymbol + AppUtils.roundOff(activity.totalAmount)
                fragment.updateTotalsDisplay()
                fragment.binding.txtSubTotal.visibility = View.VISIBLE
            } else {
                fragment.binding.creditsContainer.visibility = View.GONE
                fragment.binding.txtCreditRemark.visibility = View.GONE
                if (activity.hasLearnerCharges) {
                    fragment.updateTotalsDisplay()
                }
            }
        }
    }

    /**
     * Inner class, so it reads purchase and orderId from the fragment. It posts the Play purchase
     * JSON to the server's final checkout for this order. Success opens the success screen;
     * anything else shows a toast and closes the host.
     */
    private inner class VerifyPurchaseTask : AsyncTask<Void, Void, String>() {

        private var response: HttpResponse? = HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE)

        override fun onPreExecute() {
            super.onPreExecute()
            binding.progressBar.visibility = View.VISIBLE
        }

        override fun doInBackground(vararg p0: Void?):String {
            val params: MutableMap<String, String> = HashMap()

            try {
                params["apiVersion"] = "2"
                val payload = purchase?.originalJson
                if (payload != null) {
                    params["payload"] = payload
                }

               response = ApiClient.postForm("google-play/${orderId}/checkout/final",params)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // A failed request leaves the default response, so the result is "false".
            return if(response!!.statusCode==200) "true" else "false"
        }

        override fun onPostExecute(result:String) {
            super.onPostExecute(result)
             binding.progressBar.visibility = View.GONE
            if(result=="true"){
               openPostPayment()
            } else {

                kotlin.run {
                    Toast.makeText(requireContext(), getApplicationLevel().getLocalizedString(R.string.payment_not_verified, "payment_not_verified"),
                            Toast.LENGTH_LONG).show()
                    requireActivity().finish()
                }
            }
        }


    }

    /**
     * Runs the server checkout: it gathers item JSON (expanding packages), builds a transaction
     * object, updates the user profile, then posts a pretransaction. The result string is "true",
     * "full", "406", "conflict" or "false", and onPostExecute acts on it. The activity and
     * fragment parameters shadow the outer ones; every call site passes this fragment and its
     * host.
     */
    private inner class CheckoutTask(private val activity: BillingDetailsActivity, private val fragment: PaymentDetailsFragment) : AsyncTask<Void, Void, String>() {

        private var productName: String? = null
        private var errorMessage: String? = null
        private var itemCount = 0

        private var itemIds = JSONArray()
        private var itemsJson = JSONArray()
        private var response: HttpResponse? = HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE)

        /**
         * The checkout analytics event always fires. add_payment_info and the Segment
         * purchase_initiated event fire only with a payment method, and the failure branches pass
         * null.
         */
        private fun logCheckoutEvents(paymentMethod: String?) {
            val recurPeriod = if (activity.subscription != null) activity.subscription!!.subscriptionRecurPeriod else null

            AnalyticsTracker.trackCheckout(activity.analyticsItems, activity.sessionUtility.getUserName(), activity.itemPrice.toString(), fragment.promoCode, null,
                    activity.extraValue, recurPeriod, AnalyticsTracker.AnalyticsEvents.checkoutSource(), activity.appliedCoupon)

            if (paymentMethod != null) {
                val payloadBundle = Bundle()
                payloadBundle.putString("currency", activity.currencyCode)
                payloadBundle.putParcelableArrayList("items", activity.analyticsItems)
                payloadBundle.putDouble("value", activity.itemPrice)
                payloadBundle.putString("coupon", fragment.promoCode)

                EventLogger.logEvent(activity, payloadBundle, "add_payment_info")

                if (getApplicationLevel().isSegmentEnabled) {
                    Analytics.with(activity)
                        .track("purchase_initiated",
                            Properties().putValue("items", activity.analyticsItems)
                                .putValue("paymentMethod", paymentMethod))
                }
            }
        }

        /**
         * Initializes the helper before creating the logger, then records the initiated checkout.
         * It sends itemIds as the content id, the item count and the currency, with itemPrice as
         * the value. This runs after every checkout result.
         */
        private fun logFacebookCheckout() {
            com.galridex.reader.utility.FacebookHelper.initialize()
            val facebookEventsLogger = AppEventsLogger.newLogger(activity)
            val facebookParams = Bundle()
            facebookParams.putString("fb_content_id", itemIds.toString())
            facebookParams.putString("fb_content_type", "Product")
            facebookParams.putInt("fb_num_items", itemCount)
            facebookParams.putString("fb_currency", activity.currencyCode)
            facebookEventsLogger.logEvent("fb_mobile_initiated_checkout", activity.itemPrice, facebookParams)
        }

        override fun onPreExecute() {
            binding.progressBar.visibility = View.VISIBLE
        }

        override fun doInBackground(vararg p0: Void?): String {

            val transaction = JSONObject()

            val params: MutableMap<String, String> = HashMap<String, String>()


            try {


                // A single item whose courseType contains "package" gets its courses fetched and
                // embedded, and a failed or session-expired lookup returns "false". Any other
                // single item is sent as its stored JSON.
                if (activity.isSingleItem) {
                    itemCount = 1

                    if (activity.book != null && activity.book?.courseType != null && activity.book?.courseType?.contains("package") == true) {

                        response = ApiClient.requestGet("/packages/${activity.book?.bookId}/courses", params)

                        if (response != null && response!!.statusCode == 200 && response!!.body != "Session time out" && response!!.body != "Auth token do not match") {

                            val jsonResponse = JSONObject(response!!.body)

                            val courses: JSONArray = jsonResponse.getJSONArray("data")
                            val jsonPackage = JSONObject(activity.book?.bookJsonObject)

                            jsonPackage.put("courses", courses)
                            itemsJson.put(jsonPackage)

                            itemIds.put(activity.book?.bookId)

                        } else {
                            return "false"
                        }
                    } else {
                        itemsJson.put(JSONObject(activity.book?.bookJsonObject))
                        itemIds.put(activity.book?.bookId)
                    }


                } else {

                    // forEach is inline, so return inside it leaves doInBackground itself. One
                    // failing cart entry ends the whole checkout with "false" before the profile
                    // update.
                    CartSheet.getInstance().cartItems.forEach {
                        if (it.itemJsonObject != null && it.itemJsonObject.isNotEmpty()) {
                            if (it.itemType.contains("package")) {
                                // Course-based packages embed their courses. Other packages embed
                                // books and assessments, and both lookups must succeed.
                                if (activity.sessionUtility.isCourseBasedPackage()) {

                                    response = ApiClient.requestGet("/packages/${it.itemId}/courses", params)

                                    if (response == null || response!!.statusCode != 200 || response!!.body == "Session time out" || response!!.body == "Auth token do not match") {
                                        return "false"
                                    } else {
                                        val jsonResponse = JSONObject(response!!.body)

                                        val courses = jsonResponse.getJSONArray("data")
                                        val jsonPackage = JSONObject(it.itemJsonObject)

                                        jsonPackage.put("courses", courses)
                                        itemsJson.put(jsonPackage)

                                        itemIds.put(it.itemId)
                                        itemCount++

                                    }
                                } else {
                                    response = ApiClient.requestGet("/packages/${it.itemId}/books", params)

                                    if (response == null || response!!.statusCode != 200 || response!!.body == "Session time out" || response!!.body.toString() == "Auth token do not match") {
                                        return "false"
                                    } else {
                                        val jsonResponse = JSONObject(response!!.body)

                                        val books = jsonResponse.getJSONArray("data")
                                        val jsonPackage = JSONObject(it.itemJsonObject)

                                        jsonPackage.put("books", books)


                                        response = ApiClient.requestGet("/packages/${it.itemId}/assessments", params)

                                        if (response == null || response!!.statusCode != 200) {
                                            return "false"
                                        } else {
                                            val assessmentsResponse = JSONObject(response!!.body)

                                            val assessments = assessmentsResponse.getJSONArray("data")
                                            jsonPackage.put("assessments", assessments)

                                            itemsJson.put(jsonPackage)

                                            itemIds.put(it.itemId)
                                            itemCount++

                                        }
                                    }
                                }
                            } else {
                                itemsJson.put(JSONObject(it.itemJsonObject))
                                itemIds.put(it.itemId)
                                itemCount++
                            }
                        } else {
                            return "false"
                        }
                    }
                }


                // Product name for the gateway. A throw anywhere in this block is printed, and the
                // profile and pretransaction steps still run with whatever the transaction holds
                // by then.
                productName = fragment.buildProductName(itemsJson)

                var email: String? = null

                if (activity.summaryFragment != null) {
                    email = activity.summaryFragment?.userJson?.optString("userEmail", "")
                }

                transaction.put("userEmail", email)

                transaction.put("userPhone", activity.summaryFragment?.userJson?.optString("phone", ""))

                transaction.put("userName", activity.summaryFragment?.userJson?.optString("fname", ""))

                transaction.put("ORDERID", orderId)

                transaction.accumulate("items", itemsJson)

                transaction.put("PAYMENTMODE", "NA")
                transaction.put("TXNID", "NA")
                transaction.put("RESPCODE", "123456")
                transaction.put("RESPMSG", "Initiated Payment")
                transaction.put("CHANNELID", "WAP")

                // The Play path sends the Play price as TXNAMOUNT and no promo or credit fields.
                if (isGooglePlayPayment) {
                    val productPrice = (productDetails?.oneTimePurchaseOfferDetails?.priceAmountMicros!! / 1_000_000).toString().toDouble()
                    transaction.put("paymentGateway", "google-play")
                    transaction.put("TXNAMOUNT", productPrice)
                } else {
                    transaction.put("paymentGateway", activity.paymentGateway)
                    // A negative itemPrice, as when credits exceed the remaining amount, is sent
                    // as 0.0.
                    if (activity.itemPrice > 0.0) {
                        transaction.put("TXNAMOUNT", activity.itemPrice)
                    } else {
                        transaction.put("TXNAMOUNT", 0.0)
                    }

                    // totalWOPromo carries itemPrice clamped at zero, the same figure as
                    // TXNAMOUNT.
                    if(activity.isPromoCodeSupported){
                        if(!fragment.promoCode.isNullOrEmpty()){
                            transaction.put("promocode",fragment.promoCode)
                            transaction.put("promocodeId",fragment.promoCodeId)
                            transaction.put("promoDiscount","${activity.discountAmount}")
                            if(activity.itemPrice>0.0) {
                                transaction.put("totalWOPromo","${activity.itemPrice}")
                            }else{
                                transaction.put("totalWOPromo","0.0")
                            }
                        }
                    }

                    // Credits are claimed only while the box is ticked and the wallet has a
                    // positive value.
                    if (fragment.binding.cbUseCredits.isChecked && (fragment.wallet?.creditsValue ?: 0.0) > 0.0) {
                        transaction.put("creditsUsed",  fragment.wallet?.creditsApplicable)
                        transaction.put("creditsValue",  fragment.wallet?.creditsValue)
                    }
                }

                // The timestamp is formatted in the device's default time zone.
                val sdf = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
                val currentDateandTime = sdf.format(Date())
                transaction.put("TXNDATE", currentDateandTime)
                transaction.put("orgId", getApplicationLevel().orgId)
                transaction.put("userId", getApplicationLevel().userId)
                transaction.put("isOrderProcessed", false)

                if (activity.countryCode != null) {
                    transaction.put("countryCode", activity.countryCode)
                }

                if (activity.currencyCode != null) {
                    transaction.put("currencyCode", activity.currencyCode)
                }

                // A stored affiliate code is attached when its type is lifelong, or when fewer
                // hours than days × 24 have passed since its timeStamp. Example: days 3 allows 72
                // hours, so a code stored 80 hours ago is cleared instead. days defaults to 1.
                val affiliateJson: String = activity.sessionUtility.affiliateData

                if (affiliateJson.length > 0) {
                    val json = JSONObject(affiliateJson)
                    if (json.has("type") && json.getString("type").equals("lifelong", true)) {
                        transaction.put("affiliateCode", json.getString("affCode"))
                    } else {
                        val durationDays = json.optInt("days", 1)
                        val currentTime = System.currentTimeMillis()
                        val sincePurchase = currentTime - json.getLong("timeStamp")
                        // Hours are whole numbers, truncated by Long division.
                        val diff = sincePurchase / (1000 * 60 * 60) //diff is in hours
                        if (diff < durationDays * 24) {
                            transaction.put("affiliateCode", json.getString("affCode"))
                        } else {
                            activity.sessionUtility.clearAffiliateData()
                        }
                    }
                }

                // UTM keys are copied when present, except utm_content, whose presence sends the
                // fixed value "course".
                val utmObject: String = activity.sessionUtility.utmParams

                if (utmObject.length > 0){
                    val jsonUtm = JSONObject(utmObject)
                    if (jsonUtm.has("utm_source")){
                        transaction.put("utmSource", jsonUtm.getString("utm_source"))
                    }
                    if (jsonUtm.has("utm_medium")){
                        transaction.put("utmMedium", jsonUtm.getString("utm_medium"))
                    }
                    if (jsonUtm.has("utm_content")){
                        transaction.put("utmContent", "course")
                    }
                    if (jsonUtm.has("utm_campaign")){
                        transaction.put("utmCampaign", jsonUtm.getString("utm_campaign"))
                    }
                }

                // optString never returns null, so this runs whenever userJson exists. Writing
                // gstState back turns a missing key into an empty string before userJson is posted
                // as userData.
                if(activity.summaryFragment?.userJson?.optString("userEmail", "") != null){
                    transaction.put("placeOfSupply", activity.summaryFragment?.userJson?.optString("gstState"))
                    if(activity.summaryFragment?.userJson != null){
                        activity.summaryFragment?.userJson?.put("gstState", activity.summaryFragment?.userJson?.optString("gstState"))
                    }
                }

                // GST details are added only when the org enables invoiceUserGSTSupport and the
                // user ticked the GST box; the three fields are sent as one JSON string.
                if (activity.sessionUtility.getBoolean("invoiceUserGSTSupport", false)){
                    if (activity.summaryFragment?.binding?.gstCheckbox?.isChecked == true) {
                        val json = JSONObject()
                        json.put("gstin",activity.summaryFragment?.binding?.gstinInput?.text.toString())
                        json.put("gstcompany",activity.summaryFragment?.binding?.companyInput?.text.toString())
                        json.put("gstaddress",activity.summaryFragment?.binding?.addressInput?.text.toString())
                        transaction.put("userGSTDetails",json.toString())
                    }
                }


            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The profile update marks userJson with checkout true, and only a 200 reply lets the
            // pretransaction go out. With no summary fragment, the string "null" is sent as
            // userData.
            try {
                activity.summaryFragment?.userJson?.put("checkout", true)

                params["userData"] = activity.summaryFragment?.userJson.toString()

                response = ApiClient.postForm("/users/${activity.applicationLevel.userId}/profile", params)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            var result =  "false"

            if (response!!.statusCode == 200) {

                // The profile response is replaced so that a failing pretransaction call cannot
                // reuse its 200 status.
                response = HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE)

                params.clear()

                // allowSub is sent for every single-item checkout. Subscriptions also send type
                // membership and their plan period, which is empty when unset.
                if (activity.isSingleItem) {
                    params["allowSub"] = "true"
                }

                params["transaction"] = transaction.toString()

                if (activity.subscription != null) {
                    params["type"] = "membership"
                    params["plan"] = activity.subscription!!.subscriptionRecurPeriod ?: ""
                }

                params["apiVersion"] = "2"
                try {
                    response = ApiClient.postForm("/pretransactions",params)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                if (response!!.statusCode == 200) {
                    try {
                        val body: String = response!!.body
                        // A 200 reply whose JSON has response false becomes "full" with the server
                        // message. A non-JSON body, or response true, counts as success. A JSON
                        // body without a response field throws, is printed, and still returns
                        // "true".
                        if (body.contains("{")) {
                            val json = JSONObject(response!!.body)
                            if (!json.getBoolean("response")) {
                                errorMessage = json.getString("message")
                                return "full"
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    return "true"

                } else if (response!!.statusCode == 406) {
                    // A 406 keeps the body as the message to show, 409 becomes "conflict", and any
                    // other status leaves "false".
                    errorMessage = response!!.body
                    result = "406"
                } else if(response!!.statusCode == 409){
                    result =  "conflict"
                }
            }

            return result
        }

        /**
         * Hides progress and logs the Facebook checkout, then acts on the result. Conflict shows a
         * generic error and calls AppUtils.restartSession; 406 shows a toast and stays; full shows
         * a toast and closes the host; unknown results do the same. Success pays through Play,
         * completes the order directly, or opens a gateway.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            binding.progressBar.visibility = View.GONE

            logFacebookCheckout()

            when(result){
                "conflict" ->{
                    PriceFormatter.showToast(getApplicationLevel().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"))
                    activity.itemPurchaseError = activity.applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")
                    logCheckoutEvents(null)
                    AppUtils.restartSession(activity)
                }
                "406" -> {
                    PriceFormatter.showToast(errorMessage)
                    activity.itemPurchaseError = errorMessage
                    logCheckoutEvents(null)
                }
                "full" -> {
                    PriceFormatter.showToast(errorMessage)
                    activity.itemPurchaseError = errorMessage
                    logCheckoutEvents(null)
                    activity.finish()
                }
                "true" ->{
                    if(isGooglePlayPayment){
                        launchBillingFlow(productDetails)
                    } else if (!(activity.isSingleItem && activity.book?.isFreeTrial == true) && !(activity.itemPrice > 0.0)) {

                        // Nothing left to pay: the order is completed without a payment gateway
                        val payModes = if (fragment.binding.cbUseCredits.isChecked && (fragment.wallet?.creditsValue ?: 0.0) > 0.0 && fragment.isPromoApplied) "Coins, Promo code-" + fragment.promoCode
                            else if (fragment.isPromoApplied) "Promo code-" + fragment.promoCode
                            else "Coins"

                        // Example: with credits ticked and promo SAVE10, the mode reads "Coins,
                        // Promo code-SAVE10"; with no promo applied, it reads "Coins" even when
                        // the box is unticked.
                        logCheckoutEvents(payModes)

                        // Single-item free trials never take this branch, so they reach the
                        // gateway path even at zero price.
                        val email = activity.summaryFragment?.userJson?.optString("userEmail", "") ?: ""
                        val firstName = activity.summaryFragment?.userJson?.optString("fname", "") ?: ""

                        val message = getApplicationLevel().getLocalizedFormattedString(R.string.payment_success_msg2,"payment_success_msg2",activity.currencySymbol)

                        val intent = Intent(activity, PostPaymentActivity::class.java)
                        intent.putExtra("ORDER_ID", orderId)
                        intent.putExtra("RESPONSE", "success")
                        intent.putExtra("MESSAGE", message)
                        intent.putExtra("PROMO_CODE", fragment.promoCode)
                        intent.putExtra("PROMO_CODE_ID", fragment.promoCodeId)
                        intent.putExtra("PROMO_DISCOUNT", activity.discountAmount)
                        intent.putExtra("ITEMS", activity.analyticsItems)
                        if (activity.itemPrice > 0.0) {
                            intent.putExtra("TOTAL_PAYABLE_AMOUNT", activity.itemPrice)
                            intent.putExtra("SUB_TOTAL", activity.currencySymbol+"${activity.itemPrice}")
                        } else {
                            intent.putExtra("TOTAL_PAYABLE_AMOUNT", 0.0)
                            intent.putExtra("SUB_TOTAL", "${activity.currencySymbol}0")
                        }
                        intent.putExtra("EMAIL_ID", email)
                        intent.putExtra("FIRST_NAME", firstName)
                        intent.putExtra("PHONE_NUMBER", activity.summaryFragment?.userJson?.optString("phone", ""))
                        intent.putExtra("PAYMENT_GATEWAY", activity.paymentGateway)
                        activity.startActivity(intent)
                        activity.finish()

                    } else{
                        try {
                            val payModes = if (fragment.binding.cbUseCredits.isChecked && (fragment.wallet?.creditsValue ?: 0.0) > 0.0 && fragment.isPromoApplied) "Coins, Payment Gateway, Promo code-" + fragment.promoCode
                            else if (fragment.isPromoApplied) "Payment Gateway, Promo code-" + fragment.promoCode
                            else if (fragment.binding.cbUseCredits.isChecked && (fragment.wallet?.creditsValue ?: 0.0) > 0.0) "Coins, Payment Gateway"
                            else "Payment Gateway"

                            logCheckoutEvents(payModes)

                            // A JSONException from the gateway launch is printed, and the screen
                            // stays as it is.
                            fragment.launchPaymentGateway(productName!!, itemCount,itemIds)

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
                else ->{
                    // Covers "false" and any other result, closing the host after the toast.
                    PriceFormatter.showToast(getApplicationLevel().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"))
                    activity.finish()

                }
            }

            // Runs after every result, so a later checkout sends no promo fields unless a code is
            // applied again.
            fragment.promoCode = ""
        }

    }


}
