/*
 * Shows the order confirmation after a checkout payment, logs the purchase to analytics, and sends
 * the buyer to the next screen through a single continue button. onCreate reads the websiteV2
 * flag, fills the labels, then loadIntentData works out who the buyer is from a USER_JSON extra or
 * from separate extras. That step sets email, phone, courseId and isNewUser, and picks the button
 * label. navigateAfterPayment later reads those same fields to choose home, SSO, email login,
 * account creation or login. buildCreateAccountIntent also saves sign-up state to the session, and
 * onStop calls it again.
 */
package com.galridex.reader.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import databinding.ActivityCheckoutV2PostPaymentBinding
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.onboarding.activities.CreateNewAccountActivity
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity
import com.galridex.reader.onboarding.activities.LoginActivity
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.ApiClient
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.DialogSizer
import com.galridex.reader.utility.PriceFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import com.galridex.reader.R.string as StringRes
import userdata.UserDataLoader

class CheckoutV2PostPaymentActivity : BaseActivity() {

    private lateinit var binding: ActivityCheckoutV2PostPaymentBinding
    private val LOG_TAG = "CheckoutV2PostPaymentActi"

    /**
     * Accumulates the sign-up fields; each buildCreateAccountIntent call puts the same keys again,
     * so repeated calls from onStop and the button overwrite values rather than adding keys.
     */
    private var signUpPayload: JSONObject = JSONObject()
    private var firstName: String? = null
    private var phoneNumber: String? = null
    private var email: String? = null
    /**
     * Chooses between the create-account and login branches and decides whether onStop saves
     * sign-up state; a password in the incoming data can force it to true.
     */
    private var isNewUser = false
    private var userId: String? = null
    private var userJson: JSONObject? = null
    /**
     * Filled only from the separate "password" extra, while orderPassword is filled from either
     * source and forwarded as PASSWORD_FROM_ORDER_DETAIL.
     */
    private var intentPassword = ""
    private var orderPassword = ""
    private var courseId: String? = null
    private var isWebsiteV2 = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCheckoutV2PostPaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Read before loadIntentData, because several of its branches test isWebsiteV2.
        isWebsiteV2 = getSessionUtility().getOrgSecondLevelBoolean("UIConfig", "websiteV2", false)

        populateLabels()
        loadIntentData()

        // The click handler reads fields set by loadIntentData above, so it only runs after they
        // are resolved.
        binding.continueButton.setOnClickListener { navigateAfterPayment() }

        // Purchase analytics
        AnalyticsTracker.logPurchase(
            arrayOf(intent.getBundleExtra("ITEMS")),
            getSessionUtility().getCurrencyCode(),
            intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0).toString(),
            null,
            intent.getStringExtra("ORDER_ID"),
            true,
            null,
            intent.getStringExtra(BundleKeys.sourceKey),
            intent.getStringExtra(BundleKeys.discountIdKey),
            intent.getStringExtra(BundleKeys.discountCodeKey),
            intent.getStringExtra(BundleKeys.offerIdKey),
            intent.getDoubleExtra(BundleKeys.discountAmountKey, 0.0),
            intent.getDoubleExtra(BundleKeys.discountPercentageKey, 0.0),
            intent.getBooleanExtra(BundleKeys.isGiftEnabledKey, false),
            intent.getBooleanExtra(BundleKeys.isGiftCodeEnabledKey, false),
            intent.getStringExtra(BundleKeys.giftCodeKey)
        )
    }

    // ── Navigation after payment ──────────────────────────────────────────
    private fun navigateAfterPayment() {
        // Branch order sets the priority: a logged-in session wins over SSO, SSO wins over
        // websiteV2, and isNewUser only matters when none of those apply.
        when {
            // 1. User already logged in
            getSessionUtility().isLoggedIn() -> {
                // CLEAR_TASK with NEW_TASK leaves Home as the only activity in the task, so Back
                // cannot return to checkout.
                val homeIntent = Intent(this, HomeActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    putExtra("COURSE_ID", courseId)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Every branch repeats this rule: the community chat tab only when community
                    // is enabled and the purchase was a membership, otherwise the library tab.
                    if (getSessionUtility().isCommunityEnabled() &&
                        intent.getBooleanExtra(BundleKeys.isMembershipKey, false)
                    ) {
                        putExtra("GO_TO_TAB", "COMMUNITY_CHAT")
                    } else {
                        putExtra("GO_TO_TAB", "LIBRARY")
                    }
                }
                finish()
                startActivity(homeIntent)
            }

            // 2. SSO enabled
            getSessionUtility().getBoolean("ssoEnabled", false) -> {
                // Unlike the other branches, no task flags are set here, so earlier activities
                // stay on the back stack beneath the SSO screen.
                val ssoIntent = Intent(this, SSOActivity::class.java).apply {
                    putExtra("IS_CART_READY", false)
                    if (getSessionUtility().isCommunityEnabled() &&
                        intent.getBooleanExtra(BundleKeys.isMembershipKey, false)
                    ) {
                        putExtra("GO_TO_TAB", "COMMUNITY_CHAT")
                    } else {
                        putExtra("GO_TO_TAB", "LIBRARY")
                    }
                    putExtra("URL", getSessionUtility().getOrganizationInfoByString("ssoLoginUrl"))
                }
                startActivity(ssoIntent)
                finish()
            }
            isWebsiteV2 -> {
                // websiteV2 buyers always get the email OTP login with sign-up off and no name
                // field, whatever isNewUser holds.
                val emailPhoneLoginIntent = Intent(this, EmailPhoneLoginActivity::class.java)
                emailPhoneLoginIntent.putExtra("is_login_with_email_otp", true)
                emailPhoneLoginIntent.putExtra("is_from_login_page", false)
                emailPhoneLoginIntent.putExtra("IS_POST_PAYMENT", true)
                emailPhoneLoginIntent.putExtra("SHOW_NAME_FIELD", false)
                emailPhoneLoginIntent.putExtra("EMAIL_ID", email)
                emailPhoneLoginIntent.putExtra("COURSE_ID", courseId)
                emailPhoneLoginIntent.putExtra("IS_SIGN_UP", false)
                if (getSessionUtility().isCommunityEnabled() && intent.getBooleanExtra(BundleKeys.isMembershipKey, false)) {
                    emailPhoneLoginIntent.putExtra("GO_TO_TAB", "COMMUNITY_CHAT")
                } else {
                    emailPhoneLoginIntent.putExtra("GO_TO_TAB", "LIBRARY")
                }
                emailPhoneLoginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(emailPhoneLoginIntent)
                finish()
            }
            isNewUser -> {
                // Besides building the intent, this call saves the sign-up payload and extras to
                // the session; assigning flags replaces any flags copied before.
                val signUpIntent = buildCreateAccountIntent().apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(signUpIntent)
                finish()
            }
            else -> {
                val loginIntent = Intent(this, LoginActivity::class.java).apply {
                    putExtra("IS_POST_PAYMENT", true)
                    putExtra("EMAIL_ID", email)
                    putExtra("PHONE_NUMBER", getFormattedPhone())
                    // this@ is needed because inside apply the receiver is the Intent, not the
                    // activity.
                    putExtra("CCP", AppUtils.getCountryNameCode(this@CheckoutV2PostPaymentActivity, phoneNumber))
                    putExtra("COURSE_ID", courseId)
                    if (getSessionUtility().isCommunityEnabled() &&
                        this@CheckoutV2PostPaymentActivity.intent.getBooleanExtra(BundleKeys.isMembershipKey, false)
                    ) {
                        putExtra("GO_TO_TAB", "COMMUNITY_CHAT")
                    } else {
                        putExtra("GO_TO_TAB", "LIBRARY")
                    }
                    putExtra("IS_SIGN_UP", false)
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(loginIntent)
                finish()
            }
        }
    }

    /**
     * The dial code is derived from the same phoneNumber and then used to format it; both helpers
     * receive phoneNumber even when it is null.
     */
    private fun getFormattedPhone(): String {
        return AppUtils.getFormattedPhoneNumber(phoneNumber, AppUtils.getCountryDialCode(this@CheckoutV2PostPaymentActivity, phoneNumber))
    }

    // ── Store the credentials of the new account ──────────────────────────
    private fun loginWithStoredPassword() {
        // Prefers the password in USER_JSON and falls back to intentPassword; the JSON path only
        // gets here after checking that "password" exists, and in the separate-extras path
        // userJson is null.
        getSessionUtility().setPassword(userJson?.getString("password") ?: intentPassword)
        getSessionUtility().setUserEmail(email.toString().trim())
        // Shows a progress dialog on the main thread and dismisses it inside the IO context.
        CoroutineScope(Dispatchers.Main).launch {
            DialogSizer.showProgress(this@CheckoutV2PostPaymentActivity, false)
            withContext(Dispatchers.IO) {
                DialogSizer.dismissProgress()
            }
        }
    }

    /**
     * Each label uses a localized string with a key fallback; the order id is formatted with the
     * ORDER_ID extra, which may be null.
     */
    private fun populateLabels() {
        binding.headingText.text =
            getApplicationLevel().getLocalizedString(StringRes.keep_learning_keep_growing, "keep_learning_keep_growing")
        binding.receivedMessageText.text =
            getApplicationLevel().getLocalizedString(StringRes.has_been_successfully_received, "has_been_successfully_received")
        binding.orderIdText.text = getApplicationLevel().getLocalizedFormattedString(
            StringRes.order_id, "order_id", intent.getStringExtra("ORDER_ID")
        )
    }


    /**
     * Builds the CreateNewAccountActivity intent with a JSON sign-up payload of email, fixed type
     * and role, first name and a signUp flag.
     */
    private fun buildCreateAccountIntent(): Intent {
        signUpPayload.put("email", email)
        signUpPayload.put("type", "external")
        signUpPayload.put("role", "student")
        signUpPayload.put("fname", firstName)
        signUpPayload.put("signUp", "true")

        // utmSource is added only when the session holds a non-empty value.
        if (getSessionUtility().getUtmSource().isNotEmpty()) {
            signUpPayload.put("utmSource", getSessionUtility().getUtmSource())
        }
        return Intent(this@CheckoutV2PostPaymentActivity, CreateNewAccountActivity::class.java).apply {
            // All incoming extras are copied first, so the explicit puts below override any
            // same-named keys from the checkout intent.
            putExtras(this@CheckoutV2PostPaymentActivity.intent)
            putExtra("USER_OBJ", signUpPayload.toString())
            putExtra("IS_POST_PAYMENT", true)
            putExtra("IS_NEW_USER_SIGNUP", isNewUser)
            putExtra("PASSWORD_FROM_ORDER_DETAIL", orderPassword)
            putExtra("PHONE_NUMBER", getFormattedPhone())
            putExtra("CCP", AppUtils.getCountryNameCode(this@CheckoutV2PostPaymentActivity, phoneNumber))
            putExtra("COURSE_ID", courseId)
            if (getSessionUtility().isCommunityEnabled() &&
                this@CheckoutV2PostPaymentActivity.intent.getBooleanExtra(BundleKeys.isMembershipKey, false)
            ) {
                putExtra("GO_TO_TAB", "COMMUNITY_CHAT")
            } else {
                putExtra("GO_TO_TAB", "LIBRARY")
            }
            // EMAIL_ID is added only for websiteV2, although the email is always inside USER_OBJ.
            if (isWebsiteV2) {
                putExtra("EMAIL_ID", email)
            }
        }.also {
            // Saving the payload and the full extras bundle to the session keeps the sign-up data
            // available even if this intent is never started, as in the onStop call.
            getSessionUtility().setSignUpUser(signUpPayload)
            getSessionUtility().setSignUpExtras(it.extras)
        }
    }

    // ── Load intent extras and resolve user state ─────────────────────────
    private fun loadIntentData() {

        // The subtotal comes from the SUB_TOTAL string extra and is formatted for display.
        binding.subTotalText.text = PriceFormatter.formatPrice(intent.getStringExtra("SUB_TOTAL"))

        // courseId is the ITEMS bundle's item_id; any failure is ignored and leaves courseId null,
        // which is then forwarded as COURSE_ID.
        try {
            val itemBundle: Bundle? = intent.getBundleExtra("ITEMS")
            courseId = itemBundle?.getString("item_id")
        } catch (e: Exception) {
            // ignore
        }

        when {
            // ── Already logged in ────────────────────────────────────────
            getSessionUtility().isLoggedIn() -> {
                // For logged-in membership buyers with community on, the button is hidden when
                // scenesKey is set and otherwise reads "open community"; everyone else sees "view
                // my courses".
                if (getSessionUtility().isCommunityEnabled() &&
                    intent.getBooleanExtra(BundleKeys.isMembershipKey, false)
                ) {
                    if (!getSessionUtility().getOrganizationInfoByString("scenesKey").isNullOrEmpty()) {
                        binding.continueButton.visibility = View.GONE
                    } else {
                        binding.continueButton.text = getApplicationLevel().getLocalizedString(StringRes.open_community, "open_community")
                    }
                } else {
                    binding.continueButton.text = getApplicationLevel().getLocalizedString(StringRes.view_my_courses, "view_my_courses")
                }

                // Membership purchases re-fetch user data behind a progress dialog, which
                // UserDataCallback dismisses on success or error.
                if (intent.getBooleanExtra(BundleKeys.isMembershipKey, false)) {
                    DialogSizer.showProgress(this@CheckoutV2PostPaymentActivity, true)
                    ApiClient.fetchUserData(UserDataCallback())
                }
            }

            // ── Anonymous / guest checkout ───────────────────────────────
            else -> {
                binding.continueButton.text =
                    getApplicationLevel().getLocalizedString(StringRes.lets_get_started, "lets_get_started")
                try {
                    // Malformed USER_JSON throws JSONException, caught at the outer handler, which
                    // leaves every buyer field unset.
                    userJson = intent.getStringExtra("USER_JSON")
                        ?.let { JSONObject(it) }
                    if (userJson != null) {
                        if (userJson!!.has("userName"))
                            firstName = userJson!!.getString("userName")
                        // Falls back to userEmail when email is absent; if both are missing,
                        // getString throws and the outer catch skips the phone and new-user logic.
                        email = if (userJson!!.has("email"))
                            userJson!!.getString("email")
                        else
                            userJson!!.getString("userEmail")
                        try {
                            // When primaryFieldPhone is "true", only userPhone is read; otherwise
                            // phone, preCheckoutPhone and userPhone are tried in that order, and a
                            // missing key leaves phoneNumber null.
                            phoneNumber =
                                if (getSessionUtility().getOrganizationInfoByString("primaryFieldPhone").equals(
                                        "true", ignoreCase = true
                                    )
                                ) {
                                    userJson!!.getString("userPhone")
                                } else {
                                    when {
                                        userJson!!.has("phone") -> userJson!!.getString("phone")
                                        userJson!!.has("preCheckoutPhone") -> userJson!!.getString(
                                            "preCheckoutPhone"
                                        )

                                        else -> userJson!!.getString("userPhone")
                                    }
                                }
                        } catch (e: Exception) {

                        }

                        try {
                            // newUser, userId and the order password are read only outside
                            // websiteV2.
                            if (userJson!!.has("newUser") && !isWebsiteV2) {
                                isNewUser = userJson!!.getBoolean("newUser")
                                if (userJson!!.has("userId")) userId = userJson!!.getString("userId")
                                orderPassword = userJson!!.optString("password", "")
                                binding.continueButton.text =
                                    getApplicationLevel().getLocalizedString(StringRes.login, "login")

                            }
                            // Example: USER_JSON {"email":"a@b","password":"x"} with no newUser
                            // and websiteV2 off gives isNewUser true, the "lets get started" label
                            // and a stored password of x; with websiteV2 on, the same JSON gives
                            // isNewUser false and the "login" label.
                            if (!isNewUser) {
                                if (userJson!!.has("password") && !isWebsiteV2) {
                                    isNewUser = true
                                    binding.continueButton.text =
                                        getApplicationLevel().getLocalizedString(StringRes.lets_get_started, "lets_get_started")

                                    loginWithStoredPassword()
                                } else {
                                    isNewUser = false
                                    binding.continueButton.text =
                                        getApplicationLevel().getLocalizedString(StringRes.login, "login")
                                }
                            }
                        } catch (e: JSONException) {
                            // Returning here also skips the setUserId call below.
                            e.printStackTrace(); return
                        }
                    } else {
                        // Without USER_JSON, the same fields come from separate extras, and the
                        // password decision below matches the JSON path.
                        firstName = intent.getStringExtra("NAME")
                        email = intent.getStringExtra("EMAIL_ID")
                        phoneNumber = intent.getStringExtra("PHONE_NUMBER")
                        isNewUser = intent.getBooleanExtra("IS_NEW_USER_SIGNUP", false)
                        userId = intent.getStringExtra("userID")
                        intentPassword = intent.getStringExtra("password") ?: ""
                        orderPassword = intent.getStringExtra("password") ?: ""

                        if (!isNewUser) {
                            if (intentPassword.isNotEmpty() && !isWebsiteV2) {
                                isNewUser = true
                                binding.continueButton.text =
                                    getApplicationLevel().getLocalizedString(StringRes.lets_get_started, "lets_get_started")
                                loginWithStoredPassword()
                            } else {
                                isNewUser = false
                                binding.continueButton.text =
                                    getApplicationLevel().getLocalizedString(StringRes.login, "login")
                            }
                        }

                    }
                    // The user id is pushed to the application only when one was found.
                    userId?.let { getApplicationLevel().setUserId(it) }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onStop() {
        // Only builds the intent for its session side effects; the intent itself is discarded.
        if (isNewUser || isWebsiteV2) {
            buildCreateAccountIntent()
        }
        super.onStop()
    }

    // ── Inner callback: called after re-fetching user data ────────────────
    internal class UserDataCallback : ApiClient.UserDataCallback {
        /**
         * Dismisses the progress dialog and reloads user data on a new background thread, printing
         * any JSON error.
         */
        override fun onSuccess(userData: String) {
            DialogSizer.dismissProgress()
            Thread(Runnable {
                try {
                    UserDataLoader.load()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }).start()
        }

        /**
         * An error only dismisses the progress dialog; the button state set earlier stays as it
         * was.
         */
        override fun onError(error: ApiError) {
            DialogSizer.dismissProgress()
        }
    }
}
