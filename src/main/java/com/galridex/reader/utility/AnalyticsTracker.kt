/*
 * Turns app actions into named analytics events. Each public track method packs its arguments into
 * a JSONObject through props, which leaves out null values. It then hands the object to
 * trackEvent, which flattens it into a Bundle of typed params and passes that to EventLogger with
 * the application instance. Event names and shared property keys come from the nested
 * AnalyticsEvents and AccountKeys objects, and line items arrive as Bundles that items turns into
 * a JSONArray, sent on as its JSON text. AccountStore.initialize reads app.userId at the moment it
 * runs, so it has to run again whenever that id changes.
 */
package com.galridex.reader.utility

import android.os.Bundle
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.Subscription
import com.galridex.reader.retrofit.ApiError
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The app's analytics: each event goes to Firebase Analytics (EventLogger) with its properties.
 */
object AnalyticsTracker {

    /** The names of the events. */
    object AnalyticsEvents {
        const val offerClickEvent = "offer_clicked"
        @JvmStatic fun account() = "account"
        @JvmStatic fun accountChecked() = "account_checked"
        @JvmStatic fun checkoutSource() = "app_checkout"
        @JvmStatic fun courseTappedEvent() = "course_card_tapped"
        @JvmStatic fun customFieldsSkipped() = "custom_fields_skipped"
        @JvmStatic fun customFieldsSubmitted() = "custom_fields_submitted"
        @JvmStatic fun emailOtpSent() = "email_otp_sent"
        @JvmStatic fun emailVerified() = "email_verified"
        @JvmStatic fun otpScreenShown() = "otp_screen_shown"
        @JvmStatic fun phoneLoginBack() = "phone_login_back"
        @JvmStatic fun phoneLoginResend() = "phone_login_resend"
        @JvmStatic fun phoneOtpSent() = "phone_otp_sent"
        @JvmStatic fun phoneOtpTimeout() = "phone_otp_timeout"
        @JvmStatic fun phoneVerifySubmitted() = "phone_verify_submitted"
        @JvmStatic fun requestTimeout() = "request_timeout"
        @JvmStatic fun skipClicked() = "skip_clicked"
        @JvmStatic fun skipLogin() = "skip_login"
        @JvmStatic fun switchToLogin() = "switch_to_login"
        @JvmStatic fun switchToSignUp() = "switch_to_sign_up"
        @JvmStatic fun verifyEmailBack() = "verify_email_back"
        @JvmStatic fun verifyPhoneBack() = "verify_phone_back"
        @JvmStatic fun verifyPhoneResend() = "verify_phone_resend"
    }

    /** The names of the events' properties. */
    object AccountKeys {
        /**
         * These keys are shared by several events, such as membership_id in checkout, plan clicks
         * and purchase steps, so renaming one changes the property name across all of them.
         */
        const val isExternalKey = "is_external"
        @JvmStatic fun courseIdKey() = "course_id"
        @JvmStatic fun hasVariantsKey() = "has_variants"
        @JvmStatic fun isPackageKey() = "is_package"
        @JvmStatic fun packageIdKey() = "package_id"
        @JvmStatic fun userIdKey() = "user_id"
        @JvmStatic fun priceKey() = "price"
        @JvmStatic fun positionKey() = "position"
        @JvmStatic fun membershipTypeKey() = "membership_type"
        @JvmStatic fun membershipIdKey() = "membership_id"
    }

    /** Sets analytics up for the signed-in account: its events carry the user's id. */
    object AccountStore {
        /**
         * Returns early and changes nothing when there is no application instance.
         */
        @JvmStatic
        fun initialize() {
            val app = ApplicationLevel.getInstance() ?: return
            // trackingId is overwritten with the current userId on every call, so it follows the
            // latest signed-in account.
            app.trackingId = app.userId
            try {
                // An empty userId becomes null, which clears the user id in Firebase Analytics
                // instead of setting an empty one.
                com.google.firebase.analytics.FirebaseAnalytics.getInstance(app).setUserId(app.userId.ifEmpty { null })
            } catch (e: RuntimeException) {
                // Firebase is not set up in this build.
            }
        }
    }

    /**
     * Completes the account event for a membership request: the caller supplies the partly filled
     * properties and the membership type, and the membership id is added only after the request
     * succeeds.
     */
    internal class MembershipSaveCallback(
        private val json: JSONObject,
        private val value: String,
    ): ApiClient.MembershipCallback {

        /**
         * Writes into the JSONObject the caller passed in, so that object keeps the two added keys
         * after the event is sent.
         */
        @Throws(JSONException::class)
        override fun onSuccess(membershipModel: MembershipModel) {
            with(AccountKeys) {
                json.put(membershipTypeKey(), value)
                json.put(membershipIdKey(), membershipModel.id)
            }
            AnalyticsTracker.trackEvent(AnalyticsEvents.account(), json)
        }

        /**
         * On error no account event is sent at all, not even one without the membership fields.
         */
        override fun onError(error: ApiError) {
            // Failures are ignored.
        }
    }

    // ---- sending

    @JvmStatic
    @JvmOverloads
    fun trackEvent(event: String, screen: String? = null) {
        // With a null screen the event goes out with no properties. @JvmOverloads also gives Java
        // a trackEvent(String) form.
        trackEvent(event, JSONObject().apply { if (screen != null) put("screen", screen) })
    }

    /**
     * Flattens only the top level of the properties: a nested JSONObject or JSONArray falls to the
     * else branch and is sent as its JSON text.
     */
    @JvmStatic
    fun trackEvent(event: String, properties: JSONObject) {
        val params = Bundle()
        val keys = properties.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // Int is tested before Number because Int is itself a Number. Without that order, 3
            // would be sent as the double 3.0 instead of a long.
            when (val value = properties.opt(key)) {
                is Boolean -> params.putBoolean(key, value)
                is Int -> params.putLong(key, value.toLong())
                is Long -> params.putLong(key, value)
                is Number -> params.putDouble(key, value.toDouble())
                // Null values and JSON nulls are skipped, so such a key is absent from the Bundle
                // instead of holding an empty value.
                null, JSONObject.NULL -> {}
                else -> params.putString(key, value.toString())
            }
        }
        // Keys are read in the JSONObject's iteration order, which does not affect the Bundle
        // because each key maps to a single param.
        EventLogger.logEvent(ApplicationLevel.getInstance(), params, event)
    }

    /**
     * Null values are not put, so props("a" to 1, "b" to null) gives {"a":1}. Any Double passed
     * here must be finite, because JSONObject.put throws JSONException for NaN or infinity.
     */
    private fun props(vararg pairs: Pair<String, Any?>): JSONObject {
        val json = JSONObject()
        for ((key, value) in pairs) {
            if (value != null) json.put(key, value)
        }
        return json
    }

    /**
     * A null collection or null entries give an empty array or are skipped. The result is never
     * null, so an "items" key is always present, possibly as "[]".
     */
    private fun items(bundles: Collection<Bundle?>?): JSONArray {
        val array = JSONArray()
        bundles?.filterNotNull()?.forEach { bundle ->
            val item = JSONObject()
            for (key in bundle.keySet()) {
                // Bundle.get is deprecated, hence the suppression. JSONObject.wrap turns
                // collections, maps and arrays into JSON and leaves primitives and strings as they
                // are.
                @Suppress("DEPRECATION")
                item.put(key, JSONObject.wrap(bundle.get(key)))
            }
            array.put(item)
        }
        return array
    }

    // ---- screens and navigation

    @JvmStatic
    fun trackScreen(screen: String) {
        // Sends the screen under the same "screen" key that trackEvent(event, screen) uses.
        trackEvent("screen_view", props("screen" to screen))
    }

    @JvmStatic
    @JvmOverloads
    fun trackBottomNavigation(tabName: String?, previousScreen: String?, currentIndex: Int, previousIndex: Int, isLoggedIn: Boolean = true) {
        trackEvent("bottom_navigation_clicked", props(
            "tab" to tabName, "previous_screen" to previousScreen,
            "index" to currentIndex, "previous_index" to previousIndex, "is_logged_in" to isLoggedIn
        ))
    }

    /**
     * A null versionCode is left out, and a present one reaches the Bundle as a long.
     */
    @JvmStatic
    fun trackUpdateAccepted(mandatory: Boolean, versionCode: Int?) {
        trackEvent("app_update_accepted", props("mandatory" to mandatory, "version_code" to versionCode))
    }

    @JvmStatic
    fun trackUpdateCancelled(mandatory: Boolean, versionCode: Int?) {
        trackEvent("app_update_cancelled", props("mandatory" to mandatory, "version_code" to versionCode))
    }

    // ---- store feed

    /** A section's position among the sections shown, leaving out the hidden ones before it. */
    @JvmStatic
    fun getVisiblePosition(position: Int, hiddenPositions: HashMap<Int, Boolean>): Int =
        position - hiddenPositions.keys.count { it < position && hiddenPositions[it] == true }

    /** The properties of a store section, sent with the events of its cards. */
    @JvmStatic
    fun buildSectionEvent(screen: String, title: String?, isCurated: Boolean, position: Int, orientation: String): JSONObject =
        props("screen" to screen, "section" to title, "is_curated" to isCurated, "section_position" to position, "orientation" to orientation)

    /**
     * The position is adjusted first. For example, position 5 with hidden {1:true, 3:false,
     * 6:true} counts only key 1, giving 4. The screen is always home_screen and the orientation
     * horizontal.
     */
    @JvmStatic
    fun trackViewAll(title: String?, isCurated: Boolean, position: Int, totalItems: Int, source: String, hiddenPositions: HashMap<Int, Boolean>) {
        val properties = buildSectionEvent("home_screen", title, isCurated, getVisiblePosition(position, hiddenPositions), "horizontal")
        properties.put("total_items", totalItems).put("source", source)
        trackEvent("view_all_clicked", properties)
    }

    /**
     * A null modeExtra leaves the mode key out, while the other four keys are always sent.
     */
    @JvmStatic
    fun trackCategoryOpen(keyword: String, fromAllCategories: Boolean, rank: Int, modeExtra: String?, source: String) {
        trackEvent("category_opened", props(
            "keyword" to keyword, "from_all_categories" to fromAllCategories, "rank" to rank,
            "mode" to modeExtra, "source" to source
        ))
    }

    @JvmStatic
    fun trackMembershipTap(source: String) {
        trackEvent("membership_tapped", props("source" to source))
    }

    /**
     * Uses AccountKeys for user id and membership id so these match the keys of the checkout
     * events.
     */
    @JvmStatic
    fun trackMembershipPlanClick(plan: String, totalPlans: Int, userId: String?, source: String?, membershipId: String?) {
        trackEvent("membership_plan_clicked", props(
            "plan" to plan, "total_plans" to totalPlans, AccountKeys.userIdKey() to userId,
            "source" to source, AccountKeys.membershipIdKey() to membershipId
        ))
    }

    // ---- login and sign-up

    /** The login method that Google sign-in is reported as. */
    @JvmStatic
    fun getGoogleLoginType(): String = "google"

    /**
     * Both values are non-null strings, so the event always carries mode and method.
     */
    @JvmStatic
    fun trackLoginOptionClick(mode: String, method: String) {
        trackEvent("login_option_clicked", props("mode" to mode, "method" to method))
    }

    /**
     * A null signUp is reported as mode "login", so this event always has a mode.
     */
    @JvmStatic
    fun trackSocialLogin(method: String, signUp: String?) {
        trackEvent("social_login", props("method" to method, "mode" to (signUp ?: "login")))
    }

    @JvmStatic
    fun loginEvent(method: String) {
        trackEvent("login", props("method" to method))
    }

    /**
     * Goes through the single-argument trackEvent, so login_success carries no properties.
     */
    @JvmStatic
    fun trackLoginSuccess() {
        trackEvent("login_success")
    }

    /**
     * A null method or referralCode is left out, and marketing_consent is always present.
     */
    @JvmStatic
    fun trackSignUp(method: String?, referralCode: String?, marketingConsent: Boolean) {
        trackEvent("sign_up", props("method" to method, "referral_code" to referralCode, "marketing_consent" to marketingConsent))
    }

    @JvmStatic
    fun trackMarketingConsent(source: String?, referralCode: String?, consent: Boolean) {
        trackEvent("marketing_consent", props("source" to source, "referral_code" to referralCode, "consent" to consent))
    }

    /**
     * Sent with no properties, like forgotPasswordClicked.
     */
    @JvmStatic
    fun multipleAccountsFound() {
        trackEvent("multiple_accounts_found")
    }

    @JvmStatic
    fun forgotPasswordClicked() {
        trackEvent("forgot_password_clicked")
    }

    // ---- checkout

    @JvmStatic
    fun trackBillingDetailsSubmitted(hasRequiredFields: Boolean, gstState: String, subscription: Subscription?, items: ArrayList<Bundle>?, price: String, source: String?) {
        // A null subscription drops recur_period. items is always sent, as the JSON text of an
        // array.
        trackEvent("billing_details_submitted", props(
            "has_required_fields" to hasRequiredFields, "gst_state" to gstState,
            "recur_period" to subscription?.subscriptionRecurPeriod, "items" to items(items),
            "price" to price, "source" to source
        ))
    }

    /**
     * coupon and appliedCoupon can be any object and are sent as their toString text, so their
     * format depends on the passed type.
     */
    @JvmStatic
    fun trackCheckout(items: ArrayList<Bundle>?, userName: String?, price: String, promoCode: String?, coupon: Any?,
                      membershipId: String?, recurPeriod: String?, source: String, appliedCoupon: Any?) {
        trackEvent("checkout", props(
            "items" to items(items), "user_name" to userName, "price" to price, "promo_code" to promoCode,
            "coupon" to coupon?.toString(), AccountKeys.membershipIdKey() to membershipId, "recur_period" to recurPeriod,
            "source" to source, "applied_coupon" to appliedCoupon?.toString()
        ))
    }

    @JvmStatic
    fun trackClose() {
        trackEvent("close")
    }

    /**
     * Reports the price under total_price, whereas trackCheckoutStarted uses the price key for the
     * same kind of amount.
     */
    @JvmStatic
    fun trackBeginCheckout(itemId: String?, isPackage: Boolean, packageId: String?, category: String?, totalPrice: Double,
                           paymentType: String, currency: String?, walletsUsed: Boolean) {
        trackEvent("begin_checkout", props(
            "item_id" to itemId, AccountKeys.isPackageKey() to isPackage, AccountKeys.packageIdKey() to packageId,
            "category" to category, "total_price" to totalPrice, "payment_type" to paymentType,
            "currency" to currency, "wallets_used" to walletsUsed
        ))
    }

    /**
     * Adds has_variants, user_category, membership_id and source to the begin_checkout fields, and
     * names the amount price instead of total_price.
     */
    @JvmStatic
    fun trackCheckoutStarted(itemId: String?, isPackage: Boolean, packageId: String?, price: Double, paymentType: String,
                             currency: String?, category: String?, hasVariants: Boolean, userCategory: String?,
                             membershipId: String?, source: String?) {
        trackEvent("checkout_started", props(
            "item_id" to itemId, AccountKeys.isPackageKey() to isPackage, AccountKeys.packageIdKey() to packageId,
            AccountKeys.priceKey() to price, "payment_type" to paymentType, "currency" to currency, "category" to category,
            AccountKeys.hasVariantsKey() to hasVariants, "user_category" to userCategory,
            AccountKeys.membershipIdKey() to membershipId, "source" to source
        ))
    }

    /**
     * Shared body for proceed_clicked and buy_now_clicked, so both events always carry the same
     * key set. A key changed here changes both.
     */
    private fun purchaseStep(event: String, productId: String?, isPackage: Boolean, packageId: String?, category: String?,
                             totalPrice: Double, walletsUsedValue: Double, amountPay: Double, currency: String?,
                             walletsUsed: Boolean, couponsUsed: Boolean, paymentType: String, purchaseType: String,
                             membershipId: String?) {
        trackEvent(event, props(
            "product_id" to productId, AccountKeys.isPackageKey() to isPackage, AccountKeys.packageIdKey() to packageId,
            "category" to category, "total_price" to totalPrice, "wallets_used_value" to walletsUsedValue,
            "amount_pay" to amountPay, "currency" to currency, "wallets_used" to walletsUsed,
            "coupons_used" to couponsUsed, "payment_type" to paymentType, "purchase_type" to purchaseType,
            AccountKeys.membershipIdKey() to membershipId
        ))
    }

    @JvmStatic
    fun trackProceedClicked(productId: String?, isPackage: Boolean, packageId: String?, category: String?, totalPrice: Double,
                            walletsUsedValue: Double, amountPay: Double, currency: String?, walletsUsed: Boolean,
                            couponsUsed: Boolean, paymentType: String, purchaseType: String, membershipId: String?) {
        // Forwards every argument unchanged in the same order that purchaseStep declares.
        purchaseStep("proceed_clicked", productId, isPackage, packageId, category, totalPrice, walletsUsedValue, amountPay,
            currency, walletsUsed, couponsUsed, paymentType, purchaseType, membershipId)
    }

    @JvmStatic
    fun trackBuyNowClicked(productId: String?, isPackage: Boolean, packageId: String?, category: String?, totalPrice: Double,
                           walletsUsedValue: Double, amountPay: Double, currency: String?, walletsUsed: Boolean,
                           couponsUsed: Boolean, paymentType: String, purchaseType: String, membershipId: String?) {
        purchaseStep("buy_now_clicked", productId, isPackage, packageId, category, totalPrice, walletsUsedValue, amountPay,
            currency, walletsUsed, couponsUsed, paymentType, purchaseType, membershipId)
    }

    /**
     * was_on and is_on record the wallet state before and after the toggle, next to the same
     * amounts as the purchase steps.
     */
    @JvmStatic
    fun trackWalletToggled(wasOn: Boolean, isOn: Boolean, itemId: String?, isPackage: Boolean, packageId: String?, category: String?,
                           totalPrice: Double, walletsUsedValue: Double, amountPay: Double, currency: String?,
                           paymentType: String, couponsUsed: Boolean) {
        trackEvent("wallet_toggled", props(
            "was_on" to wasOn, "is_on" to isOn, "item_id" to itemId, AccountKeys.isPackageKey() to isPackage,
            AccountKeys.packageIdKey() to packageId, "category" to category, "total_price" to totalPrice,
            "wallets_used_value" to walletsUsedValue, "amount_pay" to amountPay, "currency" to currency,
            "payment_type" to paymentType, "coupons_used" to couponsUsed
        ))
    }

    @JvmStatic
    fun trackPromoApplied(promoSource: String, itemId: String?, isPackage: Boolean, packageId: String?, category: String?,
                          totalPrice: Double, walletsUsedValue: Double, amountPay: Double, paymentType: String,
                          currency: String?, walletsUsed: Boolean) {
        // Carries the same price fields as a purchase step, plus promo_source and minus the coupon
        // flag.
        trackEvent("promo_applied", props(
            "promo_source" to promoSource, "item_id" to itemId, AccountKeys.isPackageKey() to isPackage,
            AccountKeys.packageIdKey() to packageId, "category" to category, "total_price" to totalPrice,
            "wallets_used_value" to walletsUsedValue, "amount_pay" to amountPay, "payment_type" to paymentType,
            "currency" to currency, "wallets_used" to walletsUsed
        ))
    }

    @JvmStatic
    fun trackPromoRemoved() {
        trackEvent("promo_removed")
    }

    @JvmStatic
    fun trackLoginClicked() {
        trackEvent("checkout_login_clicked")
    }

    /**
     * The item array is copied into a list so items can handle it like the other callers'
     * ArrayLists. value stays a string param, while the discount amount and percentage go out as
     * doubles.
     */
    @JvmStatic
    fun logPurchase(items: Array<Bundle?>, currency: String?, value: String, coupon: String?, transactionId: String?,
                    isCheckoutV2: Boolean, affiliation: String?, source: String?, discountId: String?, discountCode: String?,
                    offerId: String?, discountAmount: Double, discountPercentage: Double, isGiftEnabled: Boolean,
                    isGiftCodeEnabled: Boolean, giftCode: String?) {
        trackEvent("purchase", props(
            "items" to items(items.toList()), "currency" to currency, "value" to value, "coupon" to coupon,
            "transaction_id" to transactionId, "checkout_v2" to isCheckoutV2, "affiliation" to affiliation,
            "source" to source, "discount_id" to discountId, "discount_code" to discountCode, "offer_id" to offerId,
            "discount_amount" to discountAmount, "discount_percentage" to discountPercentage,
            "is_gift_enabled" to isGiftEnabled, "is_gift_code_enabled" to isGiftCodeEnabled, "gift_code" to giftCode
        ))
    }
}
