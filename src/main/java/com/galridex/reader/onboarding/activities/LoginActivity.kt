/*
 * Runs the login and sign-up screen: it reads launch extras and org settings from the session to
 * decide which options show (phone OTP entry, email, Google, Facebook, Kakao, or an immediate SSO
 * hand-off), and turns each choice either into another activity or into a SignupEvent for
 * SignupViewModel. Google and Kakao open a browser tab whose redirect comes back through
 * onNewIntent, while Facebook answers through onActivityResult and the SDK callback; all three
 * store their tokens in fields and submit SocialSubmit. renderViewState reacts to the results: a
 * login success saves the session and requests FetchUserDetails, whose success picks the next
 * screen, and new social users are routed to sign-up, custom fields or registration. onCreate must
 * read extras before updateUi draws, because every visibility decision reads those fields.
 */
package com.galridex.reader.onboarding.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.gson.Gson
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.activity.SSOActivity
import com.galridex.reader.activity.WebviewActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity
import com.galridex.reader.home.livesessions.LiveSessionsPostPaymentActivity
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.onboarding.mvi.LoginModel
import com.galridex.reader.onboarding.mvi.models.OrgModel
import com.galridex.reader.onboarding.mvi.models.UserModel
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.DisplayUtils
import com.galridex.reader.utility.DownloadUtils
import com.galridex.reader.utility.FacebookHelper
import com.galridex.reader.utility.SessionUtility
import com.galridex.reader.utility.SignupPayloadBuilder
import components.SocialLoginIconButton
import databinding.ActivityLoginBinding
import java.io.File
import java.util.Arrays
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import navigation.HomeTab
import org.json.JSONObject
import com.galridex.reader.R
import signup.SignupEvent
import signup.SignupLoginState
import signup.SignupOtpState
import signup.SignupPhoneState
import signup.SignupAction
import signup.SignupViewModel
import signup.SignupViewState

/**
 * Extends BaseMviActivity with SignupViewModel: getViewModel hands the same viewModels()-scoped
 * instance to the base class, user actions leave as SignupEvent objects through processEvent, and
 * results come back to renderViewState as SignupViewState. Most fields below are filled by
 * readIntentExtras or by the social login flows and read later, when a result arrives.
 */
class LoginActivity : BaseMviActivity<SignupViewState, SignupEvent, SignupViewModel>() {
    /**
     * Created only by initFacebookLogin, so it stays null when Facebook login is off and
     * onActivityResult then forwards nothing.
     */
    private var callbackManager: CallbackManager? = null
    private val emailKey = "email"
    /**
     * Assigned first thing in onCreate; readIntentExtras and updateUi read isPhoneFirstLogin from
     * it, so neither may run before that assignment.
     */
    lateinit var mSession: SessionUtility
    /**
     * Replaced by the parsed USER_OBJ extra when one is present; an extra that is not valid JSON
     * makes the JSONObject constructor throw.
     */
    private var userObject: JSONObject = JSONObject()
    /**
     * Prefills the phone field in updateUi, and only for a single-click checkout on the
     * phone-first layout.
     */
    private var phoneNumber: String? = null
    /**
     * Together with suggestType, drives the suggestion banner in updateUi and the email route in
     * navigateToEmailLogin; onNewIntent can change both while the screen is open.
     */
    private var suggestLogin: Boolean = false
    private lateinit var binding: ActivityLoginBinding
    private var orgType: String = ""
    /**
     * Target home tab: a LIVE_SESSIONS value starts Google auth at once, ORDER_DETAILS makes
     * navigateToHome copy all launch extras, and any other non-empty value is passed on as
     * GO_TO_TAB.
     */
    private var goToTab: String? = null
    private var emailId: String? = null
    /**
     * When true, a successful login only finishes this screen, returning to the caller, and
     * launchSso forwards COURSE_WEB_URL.
     */
    private var bookEntityFlag = false
    private var suggestType: String? = null
    private var courseWebUrl: String? = null
    private val signupViewModel: SignupViewModel by viewModels()
    /**
     * Kept as a String; only the exact value "true" sends a successful login to
     * BillingDetailsActivity.
     */
    private var cartReady: String? = null
    /**
     * Turns true only when a new social user is sent on to registration or to the phone sign-up
     * screen; it then suppresses login analytics, lets an OTP success resend the social
     * credentials, and makes navigateToHome clear the fresh-login mark.
     */
    private var socialLogin = false

    /**
     * One of "google", "fb" or "kakao" once a provider is chosen; onNewIntent accepts browser
     * redirects only for the provider stored here, and the payload builders pick token keys by it,
     * treating any other value as Google.
     */
    private var loginProvider: String? = null
    private var kakaoLoginEnabled: Boolean = false
    private var googleLoginEnabled: Boolean = false
    private var facebookLoginEnabled: Boolean = false
    private var websiteV2: Boolean = false

    /**
     * Kakao code or token; set to an empty string when Google or Facebook is chosen, so the OTP
     * resubmit in renderViewState falls back to accessToken.
     */
    private var kakaoToken: String? = null
    /**
     * Saved from the Google redirect so they can be sent again on OTP success and copied into
     * sign-up payloads and the custom-fields intent.
     */
    private var googleIdToken: String? = null
    private var authCode: String? = null
    private var facebookLoginManager: LoginManager? = null
    /**
     * Default only; readIntentExtras overwrites it from the loginWithOTP org setting before
     * updateUi reads it.
     */
    private var loginWithOtp = true
    private var primaryFieldPhone = false
    private var userMobileVerify = false

    private var signUp: Boolean = false
    /**
     * Flipped in the relaunch intent on every mode switch, so consecutive switches alternate
     * between forward and reverse slide animations.
     */
    private var isFirst = true
    private val tag: String = "LoginActivity"
    private var postPayment: Boolean = false
    private var facebookUserId: String? = null
    private var accessToken: String? = null
    /**
     * Set when the launch tab is LIVE_SESSIONS; it skips the custom-fields screen for new users
     * and sends successful logins to the live-session screens.
     */
    private var liveSessions = false
    private var singleClickCheckout = false
    /**
     * setClickListeners runs again from onNewIntent, and addTextChangedListener stacks watchers,
     * so this flag keeps the phone field to a single watcher.
     */
    private var phoneWatcherAdded = false

    override fun getViewModel(): SignupViewModel = signupViewModel

    /**
     * The Facebook SDK delivers its login result through this callback; forwarding it to
     * callbackManager is what triggers the FacebookCallback registered in initFacebookLogin.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Chooses the email screen from signUp, websiteV2 and suggestLogin, always passing the launch
     * extras on. Example: login mode with suggestLogin and websiteV2 both false opens
     * EmailPhoneLoginActivity with IS_EMAIL_LOGIN; the same with websiteV2 true opens it in
     * email-OTP mode with SHOW_NAME_FIELD false.
     */
    private fun navigateToEmailLogin() {
        if (signUp) {
            // Sign-up with websiteV2 uses the email-OTP screen; without it, the separate
            // account-creation screen opens.
            if (websiteV2) {
                startActivity(
                    Intent(this, EmailPhoneLoginActivity::class.java).putExtras(intent.extras ?: Bundle())
                        .putExtra("is_login_with_email_otp", true)
                        .putExtra("is_from_login_page", true)
                )
            } else {
                startActivity(
                    Intent(this, CreateNewAccountActivity::class.java).putExtras(intent.extras ?: Bundle())
                )
            }
        } else {
            if (suggestLogin || websiteV2) {

                startActivity(
                    Intent(this, EmailPhoneLoginActivity::class.java).putExtras(intent.extras ?: Bundle())
                        .putExtra("is_login_with_email_otp", true)
                        .putExtra("is_from_login_page", true)
                        .putExtra("SHOW_NAME_FIELD", false)
                )
            } else {
                startActivity(
                    Intent(
                        this,
                        EmailPhoneLoginActivity::class.java
                    ).putExtras(intent.extras ?: Bundle()).putExtra("IS_EMAIL_LOGIN", true)
                )
            }
        }
    }

    /**
     * Clears the task so back cannot return to the login screens. GO_TO_TAB is chosen in order:
     * the launch tab, the org's custom landing tab, STORE when store home is on, then the default
     * landing tab; e.g. no launch tab and store home on gives STORE.
     */
    private fun navigateToHome() {
        // renderViewState marks a non-sign-up login as fresh before calling here; after a social
        // registration that mark is cleared again.
        if (socialLogin) {
            sessionUtility.setFreshLogin(false)
        }
        val intent = Intent(this, HomeActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            putExtra("IS_FROM_LOGIN_REGISTER", true)
            putExtra("IS_SOCIAL_LOGIN", socialLogin)
            putExtra("group", loginProvider)
            // IS_SIGN_UP carries socialLogin, not signUp, so HomeActivity sees a sign-up only
            // after a social registration made on this screen.
            putExtra("IS_SIGN_UP", socialLogin)
            // String?.equals returns false for a null goToTab, so only an ORDER_DETAILS launch
            // copies the full extras.
            if (goToTab.equals("ORDER_DETAILS")) {
                putExtras(getIntent().extras!!)
            }
            when {
                !goToTab.isNullOrEmpty() -> putExtra("GO_TO_TAB", goToTab)
                sessionUtility.hasCustomLandingTab() -> putExtra("GO_TO_TAB", AppUtils.getDefaultLandingTab(this@LoginActivity))
                sessionUtility.isStoreHomeEnabled() -> putExtra("GO_TO_TAB", "STORE")
                else -> putExtra("GO_TO_TAB", AppUtils.getDefaultLandingTab(this@LoginActivity))
            }
        }
        startActivity(intent)
        finish()
    }

    /**
     * Stores the Google tokens before submitting because later steps reuse them: the OTP resubmit,
     * the sign-up JSON and the custom-fields intent.
     */
    private fun handleGoogleLogin(idToken: String?, code: String?) {
        loginProvider = "google"
        googleIdToken = idToken
        authCode = code
        getViewModel().processEvent(
            SignupEvent.SocialSubmit(
                loginProvider,
                idToken = googleIdToken, authCode = code
            )
        )
    }

    private fun launchGoogleAuth() {
        var url = applicationLevel.getDomainName()!!
        if (!url.startsWith("http")) {
            url = "https://${applicationLevel.getDomainName()}"
        }
        url = "$url/t/public/google/authenticate?redirectUri=exampleapp://login.example"
        Log.d(tag, "setClickAndUIListeners: $url")

        val browserIntentHandler = AppUtils.getCustomTabsIntent(this)

        if (browserIntentHandler != null) {
            browserIntentHandler.launchUrl(this, Uri.parse(url))
        } else {
            DisplayUtils.showToast(
                applicationLevel.getLocalizedString(R.string.please_login_via_email, "please_login_via_email")
            )
        }
    }


    /**
     * Sends the code as accessToken with whatever loginProvider holds; the btnKakao listener sets
     * it to kakao before launching, and onNewIntent calls this only in that case.
     */
    private fun handleKakaoCode(code: String?) {
        kakaoToken = code
        getViewModel().processEvent(
            SignupEvent.SocialSubmit(
                loginProvider,
                accessToken = code
            )
        )
    }

    /**
     * Does nothing unless the ssoEnabled session flag is set; otherwise it hands off to
     * SSOActivity with the org's login URL and finishes. onCreate calls it after updateUi, so the
     * rest of onCreate still runs on a finishing activity.
     */
    private fun launchSso() {
        if (sessionUtility.getBoolean("ssoEnabled", false)) {
            val ssoIntent = Intent(this, SSOActivity::class.java)
            ssoIntent.putExtra("IS_CART_READY", cartReady)
            ssoIntent.putExtra("GO_TO_TAB", goToTab)
            // The org logout URL is passed only when this screen was opened with is_logout.
            if (intent.getBooleanExtra("is_logout", false))
                ssoIntent.putExtra("LOGOUT_URL", sessionUtility.getOrganizationInfoByString("ssoLogoutUrl"))
            if (bookEntityFlag) {
                if (intent.hasExtra("COURSE_WEB_URL")) {
                    ssoIntent.putExtra(
                        "COURSE_WEB_URL",
                        intent.getStringExtra("COURSE_WEB_URL")
                    )
                }
            }
            ssoIntent.putExtra("URL", sessionUtility.getOrganizationInfoByString("ssoLoginUrl"))
            startActivity(ssoIntent)
            finish()
        }
    }

    // Counts the directories two levels below baseFile
    private fun countDownloadedDirs(baseFile: File): Int {
        // Example: two child directories holding three and one subdirectories give 4; files at
        // either level are ignored. renderViewState compares this count with the download folder
        // limit.
        var count = 0
        baseFile.listFiles()!!.forEach {
            if (it.isDirectory) {
                it.listFiles()!!.forEach {
                    if (it.isDirectory) {
                        count++
                    }
                }
            }
        }
        return count
    }

    /**
     * Needs binding inflated, since it sets visibility, and must run before updateUi, which reads
     * every flag set here. Launch-specific values come from intent extras; org-wide switches come
     * from sessionUtility.
     */
    private fun readIntentExtras() {
        singleClickCheckout = intent.getBooleanExtra("IS_SINGLE_CLICK_CHECKOUT", false)
        if (intent.getStringExtra("USER_OBJ") != null) {
            userObject = JSONObject(intent.getStringExtra("USER_OBJ"))
        }
        if (intent.getStringExtra("PHONE_NUMBER") != null) {
            phoneNumber = intent.getStringExtra("PHONE_NUMBER")
        }
        websiteV2 = sessionUtility.getOrgSecondLevelBoolean("UIConfig", "websiteV2", false)
        goToTab = intent.getStringExtra("GO_TO_TAB")
        signUp = intent.getBooleanExtra("IS_SIGN_UP", false)
        // HomeTab.valueOf maps the tab name to the enum; a LIVE_SESSIONS launch hides header and
        // content, shows the progress bar and goes straight to Google auth with loginProvider set,
        // so the redirect is accepted.
        if (goToTab?.let { HomeTab.valueOf(it) } == HomeTab.LIVE_SESSIONS) {
            liveSessions = true
            binding.layoutHeader.visibility = View.INVISIBLE
            binding.layoutContent.visibility = View.INVISIBLE
            binding.progressLayout.progressBar.visibility = View.VISIBLE
            loginProvider = "google"
            launchGoogleAuth()
        } else {
            binding.layoutHeader.visibility = View.VISIBLE
            binding.layoutContent.visibility = View.VISIBLE
            // Phone-first orgs show the phone entry panel for login only; sign-up always gets the
            // list of options.
            if (mSession.isPhoneFirstLogin() && !signUp) {
                binding.layoutLoginOptions.visibility = View.GONE
                binding.layoutPhoneLogin.visibility = View.VISIBLE
            } else {
                binding.layoutLoginOptions.visibility = View.VISIBLE
                binding.layoutPhoneLogin.visibility = View.GONE
            }
            binding.progressLayout.progressBar.visibility = View.GONE
        }
        binding.tvAppName.setText(getString(R.string.app_name))
        suggestLogin = intent.getBooleanExtra("is_suggest_login", false)
        suggestType = intent.getStringExtra("suggest_type")
        postPayment = intent.getBooleanExtra("IS_POST_PAYMENT", false)
        emailId = intent.getStringExtra("EMAIL_ID")
        isFirst = intent.getBooleanExtra("IS_FIRST", true)
        cartReady = intent.getStringExtra("IS_CART_READY")
        courseWebUrl = intent.getStringExtra("COURSE_WEB_URL")
        goToTab = intent.getStringExtra("GO_TO_TAB")
        bookEntityFlag = intent.getBooleanExtra("BOOK_ENTITY_FLAG", false)
        orgType = sessionUtility.orgType
        // Each org string is compared with "true" ignoring case, so "TRUE" enables the option and
        // any other value leaves it off.
        loginWithOtp = sessionUtility.getOrganizationInfoByString("loginWithOTP").equals("true", true)
        primaryFieldPhone = sessionUtility.getOrganizationInfoByString("primaryFieldPhone").equals("true", true)
        userMobileVerify = sessionUtility.getOrganizationInfoByString("userMobileVerify").equals("true", true)
        googleLoginEnabled = sessionUtility.isFeatureEnabled("loginWithGoogle")
        kakaoLoginEnabled = sessionUtility.isFeatureEnabled("defaultKakaoLoginEnabled")
        facebookLoginEnabled = sessionUtility.getOrganizationInfoByString("loginWithFb").equals("true", true)
        // Facebook SDK setup happens only here, so onFacebookLogin does nothing while the flag is
        // false.
        if (facebookLoginEnabled) {
            initFacebookLogin()
        }
    }

    /**
     * Looks up the dial code for the number, then formats it for that country; updateUi puts the
     * result in the field beside the country picker.
     */
    private fun formatPhone(userPhone: String): String {
        val country = AppUtils.getCountryDialCode(this, userPhone)
        return AppUtils.getFormattedPhoneNumber(userPhone, country)
    }

    /**
     * Runs last in onCreate so it overrides what updateUi set. After payment the sign-up and skip
     * rows and the terms are hidden; the phone button shows only when OTP login, phone as primary
     * field and mobile verification are all on, otherwise the post-payment panel appears.
     */
    private fun updatePostPaymentViews() {
        if (postPayment) {
            binding.layoutSignUp.visibility = View.GONE
            binding.layoutSkip.visibility = View.GONE
            binding.tvTerms.visibility = View.INVISIBLE
            if (loginWithOtp && primaryFieldPhone && userMobileVerify) {
                binding.btnPhone.visibility = View.VISIBLE
            } else {
                binding.btnPhone.visibility = View.GONE
                binding.layoutPostPayment.visibility = View.VISIBLE
            }
        }
    }

    private fun onEmailLogin() {
        AnalyticsTracker.trackLoginOptionClick(
            if (signUp) "sign_up" else "login",
            "email"
        )
        navigateToEmailLogin()
    }

    /**
     * Clearing kakaoToken makes the OTP resubmit in renderViewState choose the Facebook
     * accessToken. The result returns via onActivityResult into the callback from
     * initFacebookLogin.
     */
    private fun onFacebookLogin() {
        kakaoToken = ""
        loginProvider = "fb"
        AnalyticsTracker.trackLoginOptionClick(if (signUp) "sign_up" else "login", "facebook")
        // facebookLoginManager is null unless initFacebookLogin ran, and the ?. call then skips
        // the login; only the email read permission is requested.
        facebookLoginManager?.logInWithReadPermissions(this, Arrays.asList(emailKey))
    }

    /**
     * Same reset of kakaoToken as onFacebookLogin; the result returns as a browser redirect
     * handled in onNewIntent.
     */
    private fun onGoogleLogin() {
        kakaoToken = ""
        loginProvider = "google"
        AnalyticsTracker.trackLoginOptionClick(
            if (signUp) "sign_up" else "login",
            AnalyticsTracker.getGoogleLoginType()
        )
        launchGoogleAuth()
    }


    /**
     * Builds the Kakao authentication URL the same way as launchGoogleAuth; the redirect returns a
     * code query parameter that onNewIntent passes to handleKakaoCode when loginProvider is kakao.
     */
    private fun launchKakaoAuth() {
        var url = applicationLevel.getDomainName()!!
        if (!url.startsWith("http")) {
            url = "https://${applicationLevel.getDomainName()}"
        }
        url = "$url/public/kakao/authenticate?redirectUrl=exampleapp://login.example"
        Log.d(tag, "setClickAndUIListeners: $url")

        val browserIntentHandler = AppUtils.getCustomTabsIntent(this)

        if (browserIntentHandler != null) {
            browserIntentHandler.launchUrl(this, Uri.parse(url))
        } else {
            DisplayUtils.showToast(
                applicationLevel.getLocalizedString(R.string.please_login_via_email, "please_login_via_email")
            )
        }
    }

    /**
     * Restarts this activity with its own intent edited rather than redrawing in place.
     * ERROR_MESSAGE is blanked so checkErrorMessage does not show the old error again, and
     * IS_FIRST is inverted; e.g. isFirst true relaunches with false, and this switch uses
     * slide_in/slide_out while the next one uses the reverse pair.
     */
    private fun switchSignUpMode(isSignUpMode: Boolean) {
        if (isSignUpMode) {
            AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.switchToSignUp())
        } else {
            AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.switchToLogin())
        }
        val intent = getIntent()
        intent.putExtra("ERROR_MESSAGE", "")
        intent.putExtra("IS_SIGN_UP", isSignUpMode)
        intent.putExtra("IS_FIRST", !isFirst)
        finish()
        startActivity(intent)

        if (isFirst) {
            // overridePendingTransition after startActivity sets the animation for this switch.
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        } else {
            overridePendingTransition(R.anim.reverse_slide_in, R.anim.reverse_slide_out)
        }
    }

    /**
     * Sends a Login event with the full phone number; the answer comes back in renderViewState as
     * phoneState, where status false shows an inline error and success opens the OTP screen.
     */
    private fun loginWithPhone(phone: String?) {
        getViewModel().processEvent(
            SignupEvent.Login(
                phone,
                "YOUR_OTP_APP_ID",
                true,
                false
            )
        )
    }

    /**
     * May run more than once, from onCreate and onNewIntent. setOnClickListener replaces the
     * previous listener on each view, so repeats leave one listener per view; only the text
     * watcher needs the phoneWatcherAdded guard.
     */
    private fun setClickListeners() = with(binding) {
        btnGetOtp.setOnClickListener {
            val phone = editProfilePhone.text.toString()
            // Empty input and input shorter than five characters are rejected with toasts before
            // any request; e.g. 1234 is refused and 98765 is sent.
            if (phone.isEmpty()) {
                DisplayUtils.showToast(
                    applicationLevel.getLocalizedString(
                        R.string.please_enter_your_mobile_number,
                        "please_enter_your_mobile_number"
                    )
                )
                return@setOnClickListener
            }
            if (phone.length < 5) {
                DisplayUtils.showToast(
                    applicationLevel.getLocalizedString(
                        R.string.please_enter_a_valid_mobile_number,
                        "please_enter_a_valid_mobile_number"
                    )
                )
                return@setOnClickListener
            }
            // The selected dial code is prepended to the typed digits, e.g. +44 and 7911123456
            // give +447911123456.
            loginWithPhone(countryCodePicker.selectedCountryCodeWithPlus + editProfilePhone.text)
        }

        if (!phoneWatcherAdded) editProfilePhone.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Typing after a failed check restores the title and hides the inline error set by the
            // phoneState failure branch.
            override fun afterTextChanged(s: Editable?) {
                if (tvMobileLoginTitle.visibility != View.VISIBLE) {
                    tvMobileLoginTitle.visibility = View.VISIBLE
                    tvMobileLoginError.visibility = View.GONE
                }
            }
        })
        phoneWatcherAdded = true

        btnSignUp.setOnClickListener { switchSignUpMode(true) }
        ivSkip.setOnClickListener {
            AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.skipLogin())
            navigateToHome()
        }

        // Reuses the layout click handlers through performClick; an emailOtp suggestion also leads
        // to Google login, and other suggestion types do nothing.
        btnSuggestedLogin.setOnClickListener {
            when {
                suggestType.equals("emailOtp") || suggestType.equals("google") -> {
                    layoutGoogle.performClick()
                }
                suggestType.equals("fb") -> {
                    layoutFacebook.performClick()
                }
            }
        }
        // loginProvider must be set before the browser opens, because onNewIntent accepts the
        // Kakao redirect only when it is kakao.
        btnKakao.setOnClickListener {
            loginProvider = "kakao"
            launchKakaoAuth()
        }

        // Buttons delegate to their layouts, so each provider has one handler shared by the button
        // and the layout row.
        btnGoogle.setOnClickListener { layoutGoogle.performClick() }
        layoutGoogle.setOnClickListener { onGoogleLogin() }
        tvSkip.setOnClickListener {
            AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.skipLogin())
            navigateToHome()
        }

        btnFacebook.setOnClickListener { layoutFacebook.performClick() }
        layoutFacebook.setOnClickListener { onFacebookLogin() }

        btnEmail.setOnClickListener { layoutEmail.performClick() }
        layoutEmail.setOnClickListener { onEmailLogin() }

        btnPhone.setOnClickListener {
            AnalyticsTracker.trackLoginOptionClick(
                if (signUp) "sign_up" else "login",
                "phone"
            )
            startActivity(
                Intent(
                    this@LoginActivity,
                    EmailPhoneLoginActivity::class.java
                ).putExtras(intent.extras ?: Bundle())
                    .putExtra("IS_LOGIN_PHONE", true)
            )
        }

        tvCreateAccount.setOnClickListener { switchSignUpMode(true) }

        // Toggles between modes, whereas the other sign-up triggers only ever switch to sign-up.
        layoutSignUp.setOnClickListener { switchSignUpMode(!signUp) }
    }

    /**
     * Sets up the Facebook SDK and registers a callback on the shared LoginManager. On success it
     * asks the Graph API for the user's id only, then submits that id with the access token as
     * SocialSubmit; cancel is ignored and errors are only printed.
     */
    private fun initFacebookLogin() {
        FacebookHelper.initialize()
        callbackManager = CallbackManager.Factory.create()
        facebookLoginManager = LoginManager.getInstance()
        facebookLoginManager?.registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onCancel() {}
                override fun onError(exception: FacebookException) {
                    exception.printStackTrace()
                }

                override fun onSuccess(loginResult: LoginResult) {
                    val token = loginResult.accessToken
                    // The response callback runs after executeAsync completes, outside onSuccess,
                    // so the fields are set only when the id arrives.
                    val request = GraphRequest.newMeRequest(token) { _, response ->
                        try {
                            loginProvider = "fb"
                            // getString throws when id is missing, and the catch below turns that
                            // into a generic toast.
                            facebookUserId = response?.jsonObject?.getString("id")
                            accessToken = token?.token
                            getViewModel().processEvent(
                                SignupEvent.SocialSubmit(
                                    loginProvider,
                                    facebookUserId,
                                    accessToken
                                )
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            DisplayUtils.showToast(applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"))
                        }
                    }
                    // Requesting just the id field keeps the response to what SocialSubmit needs.
                    val parameters = Bundle()
                    parameters.putString("fields", "id")
                    request.parameters = parameters
                    request.executeAsync()
                }
            })
    }

    /**
     * Makes the terms and privacy phrases inside the consent sentence clickable and underlined,
     * opening each page in a custom tab or, with none available, in WebviewActivity. Each phrase
     * resource must appear verbatim in the full sentence, since its span range comes from indexOf.
     */
    private fun setupTermsText() {
        var url = getApplicationLevel().getDomainName()!!
        // Same scheme prefixing as the auth launchers.
        if (!url.startsWith("http")) url = "https://${getApplicationLevel().getDomainName()}"
        val termsUrl = "$url/termsofuse?mobile"
        val policyUrl = "$url/privacypolicy?mobile"
        val fullText = getString(R.string.by_continuing_you_agree_to_our_terms_of_service_and_privacy_policy)
        val spannable = SpannableString(fullText)
        val clickableSpanTerms = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val browserIntentHandler = AppUtils.getCustomTabsIntent(this@LoginActivity)
                if (browserIntentHandler != null) {
                    browserIntentHandler.launchUrl(this@LoginActivity, Uri.parse(termsUrl))
                } else {
                    startActivity(Intent(this@LoginActivity, WebviewActivity::class.java).apply { putExtra("TITLE", getString(R.string.termsofuse)); putExtra("URL", termsUrl) })
                }
            }
        }
        val clickableSpanPolicy = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val browserIntentHandler = AppUtils.getCustomTabsIntent(this@LoginActivity)
                if (browserIntentHandler != null) {
                    browserIntentHandler.launchUrl(this@LoginActivity, Uri.parse(policyUrl))
                } else {
                    startActivity(Intent(this@LoginActivity, WebviewActivity::class.java).apply { putExtra("TITLE", getString(R.string.privacypolicy)); putExtra("URL", policyUrl) })
                }
            }
        }
        val terms = getString(R.string.termsofuse_in_sentence)
        val policy = getString(R.string.privacypolicy_in_sentence)
        val termsStart = fullText.indexOf(terms)
        val policyStart = fullText.indexOf(policy)
        spannable.setSpan(clickableSpanTerms, termsStart, termsStart + terms.length, 0)
        spannable.setSpan(clickableSpanPolicy, policyStart, policyStart + policy.length, 0)
        spannable.setSpan(UnderlineSpan(), termsStart, termsStart + terms.length, 0)
        spannable.setSpan(UnderlineSpan(), policyStart, policyStart + policy.length, 0)
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the text shows
        // but ignores taps. The same spannable serves the options layout and the phone-first
        // layout.
        binding.tvTerms.movementMethod = LinkMovementMethod.getInstance()
        binding.tvTerms.setText(spannable, TextView.BufferType.SPANNABLE)
        binding.tvTerms.isSelected = true
        binding.tvTermsPhone.movementMethod = LinkMovementMethod.getInstance()
        binding.tvTermsPhone.setText(spannable, TextView.BufferType.SPANNABLE)
        binding.tvTermsPhone.isSelected = true
    }

    /**
     * Picks sign-up or login wording for each button from signUp, with email-OTP wording when
     * websiteV2 is on. In login mode the Google and Kakao buttons keep the text they already have.
     */
    private fun updateButtonLabels() {
        val strings = applicationLevel
        if (signUp) {
            binding.btnPhone.text = strings.getLocalizedString(R.string.sign_up_with_phone_number, "sign_up_with_phone_number")
            if (websiteV2) {
                binding.btnEmail.text = strings.getLocalizedString(R.string.sign_up_with_email_otp, "sign_up_with_email_otp")
            } else {
                binding.btnEmail.text = strings.getLocalizedString(R.string.sign_up_with_email, "sign_up_with_email")
            }
            binding.btnFacebook.text = strings.getLocalizedString(R.string.sign_up_with_facebook, "sign_up_with_facebook")
            binding.btnGoogle.text = strings.getLocalizedString(R.string.sign_up_with_google, "sign_up_with_google")
            binding.btnKakao.text = strings.getLocalizedString(R.string.sign_up_with_kakao, "sign_up_with_kakao")
        } else {
            binding.btnPhone.text = strings.getLocalizedString(R.string.login_with_phone_number, "login_with_phone_number")
            if (websiteV2) {
                binding.btnEmail.text = strings.getLocalizedString(R.string.login_with_email_otp, "login_with_email_otp")
            } else {
                binding.btnEmail.text = strings.getLocalizedString(R.string.login_with_email, "login_with_email")
            }
            binding.btnFacebook.text = strings.getLocalizedString(R.string.login_with_facebook, "login_with_facebook")
        }
        // These labels read the same in both modes.
        binding.tvOrContinueWith.text = strings.getLocalizedString(R.string.or_continue_with, "or_continue_with")
        binding.tvSkip.text = strings.getLocalizedString(R.string.skip_for_now, "skip_for_now")
        binding.tvEmailVerification.text = strings.getLocalizedString(R.string.email_verification, "email_verification")
        binding.tvKakaoEmailMessage.text = strings.getLocalizedString(
            R.string.we_couldn_t_confirm_your_email_through_kakao_login_to_continue_please_verify_your_email,
            "we_couldn_t_confirm_your_email_through_kakao_login_to_continue_please_verify_your_email"
        )
    }

    /**
     * Sets every visibility from the mode: sign-up shows the full button list; login shows either
     * the phone-first panel or the option list, whose form depends on loginWithOtp and the enabled
     * providers. Disabled providers are hidden afterwards so no branch can reveal them, labels
     * follow, and suggestion handling runs last so it can override the email label and hide the
     * suggested provider's button.
     */
    private fun updateUi() {
        val strings = applicationLevel
        if (signUp) {
            binding.btnEmail.visibility = View.VISIBLE
            binding.btnGoogle.visibility = View.VISIBLE
            binding.btnFacebook.visibility = View.VISIBLE
            binding.btnPhone.visibility = View.GONE
            binding.layoutSocialIcons.visibility = View.GONE
            binding.layoutSignUp.visibility = View.VISIBLE
            binding.tvTerms.visibility = View.VISIBLE
            binding.layoutSkip.visibility = View.GONE
            binding.tvSignUpLabel.text = strings.getLocalizedString(R.string.already_have_an_account, "already_have_an_account")
            binding.tvSignUpAction.text = strings.getLocalizedString(R.string.login, "login")
            // The cast requires layoutSignUp's parent to be a LinearLayoutCompat.
            val l1 = binding.layoutSignUp.layoutParams as LinearLayoutCompat.LayoutParams
            l1.setMargins(0, DisplayUtils.dpToPx(8), 0, 0)
            binding.layoutSignUp.layoutParams = l1
        } else {
            if (mSession.isPhoneFirstLogin()) {
                binding.layoutLoginOptions.visibility = View.GONE
                binding.layoutPhoneLogin.visibility = View.VISIBLE
                // Only a single-click checkout with a known phone number prefills the field. A +91
                // number sets the picker and strips that prefix, e.g. +919876543210 gives
                // 9876543210; any other number gets its dial code from AppUtils, e.g. +44 sets
                // code 44, and is formatted.
                if (singleClickCheckout) {
                    if (!phoneNumber.isNullOrEmpty()) {
                        if (phoneNumber!!.startsWith("+91")) {
                            binding.countryCodePicker.setCountryForPhoneCode(91)
                            val mPhoneNumber = phoneNumber!!.replace("+91", "")
                            binding.editProfilePhone.setText(mPhoneNumber)
                        } else {
                            val countryCode: String? = AppUtils.getCountryDialCode(this, phoneNumber)
                            binding.countryCodePicker.setCountryForPhoneCode(Integer.parseInt(countryCode!!.replace("+", "")))
                            val mPhoneNumber = formatPhone(phoneNumber!!)
                            binding.editProfilePhone.setText(mPhoneNumber)
                        }
                    }
                }
                // Row of icon buttons for Google, Facebook and email login
                binding.composeSocialLogin.apply {
                    // Disposes the composition when the view detaches or its pool releases it.
                    setViewCompositionStrategy(
                        ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool
                    )
                    // Tracks whether a button is already in the row so spacers go only between
                    // buttons. Example: Google off and Facebook on give Facebook, a spacer, then
                    // email; with neither on, the row holds just email.
                    var isFirstButton = true
                    setContent {
                        Row(
                            modifier = Modifier.fillMaxWidth().offset(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            if (googleLoginEnabled) {
                                SocialLoginIconButton(
                                    Modifier.weight(1f).align(Alignment.CenterVertically),
                                    R.drawable.ic_logo_google,
                                    this@LoginActivity::onGoogleLogin
                                )
                                isFirstButton = false
                            }
                            if (facebookLoginEnabled) {
                                if (!isFirstButton) {
                                    Spacer(Modifier.width(16.dp))
                                }
                                SocialLoginIconButton(
                                    Modifier.weight(1f).align(Alignment.CenterVertically),
                                    R.drawable.ic_logo_fb,
                                    this@LoginActivity::onFacebookLogin
                                )
                                isFirstButton = false
                            }
                            if (!isFirstButton) {
                                Spacer(Modifier.width(16.dp))
                            }
                            // Email is always the last icon in this row.
                            SocialLoginIconButton(
                                Modifier.weight(1f).align(Alignment.CenterVertically),
                                R.drawable.ic_email_new,
                                this@LoginActivity::onEmailLogin
                            )
                        }
                    }
                }
                binding.tvMobileLoginTitle.text = "Welcome back"
                binding.tvMobileLoginTitle.setTextColor(ContextCompat.getColor(this, R.color.black))
            } else {
                binding.layoutLoginOptions.visibility = View.VISIBLE
                binding.layoutPhoneLogin.visibility = View.GONE
                binding.tvTerms.visibility = View.GONE
                // With OTP login the phone and email buttons lead; when Google or Facebook is on,
                // the full email button is hidden and layoutSocialIcons is shown instead.
                if (loginWithOtp) {
                    binding.btnPhone.visibility = View.VISIBLE
                    binding.btnEmail.visibility = View.VISIBLE
                    binding.btnGoogle.visibility = View.GONE
                    binding.btnFacebook.visibility = View.GONE
                    if (facebookLoginEnabled || googleLoginEnabled) {
                        binding.btnEmail.visibility = View.GONE
                        binding.layoutSocialIcons.visibility = View.VISIBLE
                    } else {
                        binding.btnEmail.visibility = View.VISIBLE
                        binding.layoutSocialIcons.visibility = View.GONE
                    }
                } else {
                    // Without OTP login the phone button is hidden and the email, Google and
                    // Facebook buttons are listed.
                    binding.btnPhone.visibility = View.GONE
                    binding.btnEmail.visibility = View.VISIBLE
                    binding.btnGoogle.visibility = View.VISIBLE
                    binding.btnFacebook.visibility = View.VISIBLE
                    binding.layoutSocialIcons.visibility = View.GONE
                }
                // The sign-up prompt shows unless the session's skipSignUpWelcomeScreen flag is
                // true while the app's boolean resource is false; in that case the skip row
                // replaces it.
                if (!sessionUtility.getBoolean("skipSignUpWelcomeScreen", false) || resources.getBoolean(R.bool.is_galridex_app)) {
                    binding.layoutSkip.visibility = View.GONE
                    binding.layoutSignUp.visibility = View.VISIBLE
                    val l2 = binding.layoutSignUp.layoutParams as LinearLayoutCompat.LayoutParams
                    // The 70 dp bottom margin applies only in this login layout; sign-up mode uses
                    // an 8 dp top margin and no bottom margin.
                    l2.setMargins(0, DisplayUtils.dpToPx(8), 0, DisplayUtils.dpToPx(70))
                    binding.layoutSignUp.layoutParams = l2
                    binding.tvSignUpLabel.text = strings.getLocalizedString(R.string.signup_label, "signup_label")
                    binding.tvSignUpAction.text = strings.getLocalizedString(R.string.signup_, "signup_")
                } else {
                    binding.layoutSkip.visibility = View.VISIBLE
                    binding.layoutSignUp.visibility = View.GONE
                }
            }
        }
        // Runs after both mode branches so a provider turned off for the org stays hidden whatever
        // those branches set.
        if (!facebookLoginEnabled) {
            binding.btnFacebook.visibility = View.GONE
            binding.layoutFacebook.visibility = View.GONE
        }
        if (!googleLoginEnabled) {
            binding.btnGoogle.visibility = View.GONE
            binding.layoutGoogle.visibility = View.GONE
        }
        if (!kakaoLoginEnabled) {
            binding.btnKakao.visibility = View.GONE
        }
        updateButtonLabels()
        // Suggestions apply only in login mode and relabel the email button for email OTP; the
        // suggested provider's own button is hidden because btnSuggestedLogin stands in for it,
        // and an unknown type hides the banner.
        if (suggestLogin && !signUp) {
            binding.btnEmail.text = strings.getLocalizedString(R.string.login_with_email_otp, "login_with_email_otp")
            when {
                suggestType.equals("emailOtp") -> {
                    binding.tvSuggestLogin.text = strings.getLocalizedString(R.string.suggest_email_otp_login, "suggest_email_otp_login")
                    binding.btnSuggestedLogin.text = strings.getLocalizedString(R.string.login_with_google, "login_with_google")
                    binding.btnSuggestedLogin.setIcon(getDrawable(R.drawable.ic_logo_google))
                    binding.btnGoogle.visibility = View.GONE
                    binding.layoutSuggestLogin.visibility = View.VISIBLE
                }
                suggestType.equals("google") -> {
                    binding.tvSuggestLogin.text = strings.getLocalizedString(R.string.suggest_google_login, "suggest_google_login")
                    binding.btnSuggestedLogin.text = strings.getLocalizedString(R.string.login_with_google, "login_with_google")
                    binding.btnSuggestedLogin.setIcon(getDrawable(R.drawable.ic_logo_google))
                    binding.btnGoogle.visibility = View.GONE
                    binding.layoutSuggestLogin.visibility = View.VISIBLE
                }
                suggestType.equals("fb") -> {
                    binding.tvSuggestLogin.text = strings.getLocalizedString(R.string.suggest_fb_login, "suggest_fb_login")
                    binding.btnSuggestedLogin.text = strings.getLocalizedString(R.string.login_with_facebook, "login_with_facebook")
                    binding.btnSuggestedLogin.setIcon(getDrawable(R.drawable.ic_logo_fb))
                    binding.btnFacebook.visibility = View.GONE
                    binding.layoutSuggestLogin.visibility = View.VISIBLE
                }
                else -> {
                    binding.layoutSuggestLogin.visibility = View.GONE
                }
            }
        } else {
            binding.layoutSuggestLogin.visibility = View.GONE
        }
    }

    /**
     * Order matters: mSession before anything reading it, binding before readIntentExtras touches
     * views, flags read before updateUi, SSO checked once the UI exists, and
     * updatePostPaymentViews last so its visibility wins.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSession = SessionUtility.getInstance(this)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The picker starts on the session's saved country when one is stored.
        val getSelectedCountry = sessionUtility.getCountryNameCode()
        getSelectedCountry?.let { binding.countryCodePicker.setDefaultCountryUsingNameCodeAndApply(it) }

        // Initializing visibility
        readIntentExtras()
        updateUi()
        // May finish this activity and open SSOActivity.
        launchSso()

        AppUtils.setupStatusBar(this)
        setClickListeners()
        checkErrorMessage()

        setupTermsText()
        updatePostPaymentViews()
    }

    /**
     * Handles two kinds of relaunch into this existing instance: a suggestion update, which
     * redraws and re-binds listeners, and a browser redirect from Google or Kakao auth.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent?.hasExtra("is_suggest_login") == true) {
            suggestLogin = intent.getBooleanExtra("is_suggest_login", false)
            suggestType = intent.getStringExtra("suggest_type")
            // Writing them back into getIntent keeps them for later reads of the launch intent,
            // such as the relaunch in switchSignUpMode.
            getIntent().putExtra("is_suggest_login", suggestLogin)
            getIntent().putExtra("suggest_type", suggestType)
            updateUi()
            setClickListeners()
            return
        }

        // A Google redirect is used only when loginProvider is google and both id_token and code
        // are non-empty; a redirect missing either is ignored.
        if (loginProvider.equals("google")) {
            if (intent?.getData()?.getQueryParameter("id_token")?.isNotEmpty() == true) {
                if (intent.getData()?.getQueryParameter("code")?.isNotEmpty() == true) {
                    handleGoogleLogin(
                        intent.getData()?.getQueryParameter("id_token"),
                        intent.getData()?.getQueryParameter("code")
                    )
                    return
                }
            }
        }
        // A Kakao redirect needs a non-empty code.
        if (loginProvider.equals("kakao")) {
            if (intent?.getData()?.getQueryParameter("code")?.isNotEmpty() == true) {
                handleKakaoCode(intent.getData()?.getQueryParameter("code"))
            }
        }
    }

    /**
     * Shows the ERROR_MESSAGE extra in a dialog; switchSignUpMode blanks it so the relaunched
     * screen stays quiet.
     */
    private fun checkErrorMessage() {
        val errorMessage = intent.getStringExtra("ERROR_MESSAGE")
        if (!errorMessage.isNullOrEmpty()) {
            DisplayUtils.showAlertDialog(this, applicationLevel.getLocalizedString(R.string.error, "error"), errorMessage)
        }
    }

    /**
     * Each of the four sub-states is handled only when non-null, so one view state can touch
     * several sections. For a social login, loginState Success saves the session and sends
     * FetchUserDetails, whose userState Success chooses where the user goes next.
     */
    override fun renderViewState(viewState: SignupViewState) {
        viewState.userState?.let { state ->
            when (state) {
                is SignupAction.Success -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    val gson = Gson()
                    // The user JSON is parsed for the login token and also stored raw.
                    val userModel = gson.fromJson(state.data, UserModel::class.java)
                    userModel?.let {
                        sessionUtility.setLoginToken(it.loginToken)
                        sessionUtility.setUserJson(state.data)
                        AnalyticsTracker.trackLoginSuccess()
                        if (!signUp) sessionUtility.setFreshLogin(true)
                        // finish only schedules closing, so the code below still runs and decides
                        // which screen opens next.
                        finish()
                        // Segment identify and track run only when enabled, both stamped with the
                        // current time formatted as dd/MM/yyyy hh:mm aaa.
                        if (applicationLevel.isSegmentEnabled()) {
                            Analytics.with(this)
                                .identify(
                                    applicationLevel.userId, Traits().putEmail(
                                        sessionUtility.getUserEmail()
                                    ).putName(sessionUtility.getUserInfoByStringKey("fname")).putPhone(
                                        sessionUtility.getUserInfoByStringKey("phone")
                                    ).putCreatedAt(
                                        AppUtils.formatDate(
                                            System.currentTimeMillis(),
                                            "dd/MM/yyyy hh:mm aaa"
                                        )
                                    ),
                                    null
                                )

                            Analytics.with(this@LoginActivity)
                                .track(
                                    "user_sign_in", Properties().putValue(
                                        "userId", applicationLevel.userId
                                    ).putValue(
                                        "createdAt", AppUtils.formatDate(
                                            System.currentTimeMillis(),
                                            "dd/MM/yyyy hh:mm aaa"
                                        )
                                    ).putValue(
                                        "deviceCategory",
                                        sessionUtility.getString("device_category")
                                    ).putValue("deviceType", "Android")
                                )
                        }

                        // With no stored base path the download folder is derived: a path without
                        // .Download has Download replaced, e.g. /storage/x/Download becomes
                        // /storage/x/.Download. The base path is saved only when an existing
                        // folder for this user id was found and deleted.
                        val fileLocation =
                            sessionUtility.getDownloadedBooksBasePath("")
                        if (fileLocation.isEmpty()) {
                            val downloadLoc = DownloadUtils.getDownloadDirectory(this)!!
                            val downloadLocation = if (downloadLoc
                                    .contains(
                                        ".Download"
                                    )
                            ) downloadLoc else downloadLoc.replace(
                                "Download",
                                ".Download"
                            )
                            val sFile =
                                File("$downloadLocation/${applicationLevel.userId}")
                            if (sFile.exists() && AppUtils.deleteDirectory(sFile)) {
                                sessionUtility.setDownloadedBooksBasePath(
                                    downloadLocation,
                                    ""
                                )
                                sessionUtility.setDownloadPathUpdated()
                            }
                        } else {
                            // With a stored base path, the user's folder is that path, or the path
                            // plus the user id when it does not contain the id; it is deleted when
                            // countDownloadedDirs exceeds the limit, e.g. 6 folders against a
                            // limit of 5.
                            val max = DownloadUtils.getMaxDownloadFolders(sessionUtility)
                            val file =
                                if (!fileLocation.contains(applicationLevel.userId)) File(
                                    "${sessionUtility.getDownloadedBooksBasePath("")}/${applicationLevel.userId}"
                                ) else File(fileLocation)
                            if (file.exists() && countDownloadedDirs(file) > max) AppUtils.deleteDirectory(file)
                        }

                        // Live-session logins: a livesession source with an EMAIL_ID that differs
                        // from the logged-in email opens the post-payment screen with its bottom
                        // sheet; a matching email opens the landing page with the bottom sheet and
                        // ORDER_ID; without that email extra the landing page is told to start
                        // registration.
                        if (liveSessions) {
                            var emailMatched = false
                            if (intent.hasExtra("EMAIL_ID")
                                && intent.getStringExtra("source").equals("livesession")
                            ) {
                                val emailId = intent.getStringExtra("EMAIL_ID")
                                if (sessionUtility.getUserEmail() != emailId) {
                                    startActivity(
                                        Intent(
                                            this,
                                            LiveSessionsPostPaymentActivity::class.java
                                        ).putExtras(intent.extras ?: Bundle()).apply {
                                            putExtra("show_bottom_sheet", true)
                                        }
                                    )
                                    finish()
                                    return
                                } else {
                                    emailMatched = true
                                }
                            }
                            Intent(
                                this,
                                LiveSessionsLandingPageActivity::class.java
                            ).apply {
                                // CLEAR_TOP closes any screens above an existing landing page
                                // instance in its task.
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                putExtra("ITEM_ID", intent.getStringExtra("sourceId"))
                                if (emailMatched) {
                                    putExtra("show_bottom_sheet", true)
                                    putExtra("ORDER_ID", intent.getStringExtra("ORDER_ID"))
                                } else {
                                    putExtra("trigger_registration", true)
                                }
                                startActivity(this)
                                finish()
                            }
                        } else if (courseWebUrl != null) {
                            AppUtils.getCourseWebIntent(this@LoginActivity).apply {
                                putExtra(
                                    "COURSE_WEB_URL",
                                    courseWebUrl
                                )
                                startActivity(this)
                            }
                        } else if (cartReady == "true") {
                            startActivity(Intent(this, BillingDetailsActivity::class.java))
                            finish()
                        } else if (bookEntityFlag) finish() else navigateToHome()
                    }
                }
                is SignupAction.Error -> binding.progressLayout.progressBar.visibility = View.GONE
                is SignupAction.Loading -> {
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }
            }
        }

        // After an OTP success with non-empty data during a social registration, the stored social
        // credentials are submitted again. The token slot takes kakaoToken when non-empty, else
        // the Facebook accessToken; e.g. after onFacebookLogin kakaoToken is empty, so accessToken
        // is sent.
        viewState.otpState?.let { state ->
            when (state) {
                is SignupOtpState.Success -> {
                    val data = state.data
                    if (!data.isNullOrEmpty() && socialLogin) {
                        getViewModel().processEvent(
                            SignupEvent.SocialSubmit(
                                loginProvider,
                                facebookUserId,
                                if (!kakaoToken.isNullOrEmpty()) kakaoToken else accessToken,
                                googleIdToken,
                                authCode
                            )
                        )
                    }
                }

                is SignupOtpState.Loading -> {
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }
                is SignupOtpState.Error -> {
                    // An empty error message falls back to the localized generic text.
                    binding.progressLayout.progressBar.visibility = View.GONE
                    val message = state.error.errorMessage
                    if (!message.isNullOrEmpty()) {
                        DisplayUtils.showToast(state.error.errorMessage)
                    } else {
                        DisplayUtils.showToast(applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"))
                    }
                }
            }
        }

        // Login success has three exits: a new user of a phone-primary org goes to the phone
        // sign-up screen; other new users go to custom fields or are registered directly; existing
        // users are saved to the session and then either sent to verify their phone or moved on to
        // FetchUserDetails.
        viewState.loginState?.let { state ->
            when (state) {
                is SignupLoginState.Success -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    val gson = Gson()
                    val loginModel = gson.fromJson(state.data, LoginModel::class.java)
                    loginModel?.let {
                        // New users of phone-primary orgs continue on EmailPhoneLoginActivity with
                        // a USER_OBJ describing the social account.
                        if (primaryFieldPhone && loginModel.isNewUser == true) {
                            socialLogin = true
                            val jsonObject = JSONObject()
                            jsonObject.put("type", loginProvider)
                            jsonObject.put("email", "${sessionUtility.getOrgId()}-${loginModel.email}")
                            jsonObject.put("fname", loginModel.fname)
                            jsonObject.put("group", loginProvider)
                            val phone = loginModel.phone
                            // A null phone becomes an empty string, five or more characters are
                            // kept, and a shorter phone leaves the key out.
                            if (phone != null) {
                                if (phone.length >= 5) {
                                    jsonObject.put("phone", phone)
                                }
                            } else {
                                jsonObject.put("phone", "")
                            }

                            jsonObject.put("password", "")
                            jsonObject.put("googleIdToken", googleIdToken)
                            jsonObject.put("authCode", authCode)
                            jsonObject.put("IS_SIGN_UP", true)
                            jsonObject.put("phoneOTPLoginUnverified", loginModel.phoneOTPLoginUnverified)

                            // Token keys depend on the provider: kakao stores the token returned
                            // in the login response, fb sends the token and user id, and anything
                            // else is treated as Google.
                            if (loginProvider.equals("kakao")) {
                                kakaoToken = loginModel.accessToken
                                jsonObject.put("accessToken", kakaoToken)
                            } else if (loginProvider == "fb") {
                                jsonObject.put("accessToken", accessToken)
                                jsonObject.put("userID", facebookUserId)
                            } else {
                                jsonObject.put("id_token", googleIdToken)
                                jsonObject.put("auth_code", authCode)
                            }
                            // putExtras(intent) copies the launch extras a second time; the
                            // explicit extras that follow override any same-named ones.
                            startActivity(
                                Intent(
                                    this,
                                    EmailPhoneLoginActivity::class.java
                                ).putExtras(intent.extras ?: Bundle()).putExtras(intent).putExtra("IS_SIGN_UP", true)
                                    .putExtra("IS_SOCIAL_LOGIN", true).putExtra("IS_VERIFY_PHONE", false)
                                    .putExtra("USER_OBJ", jsonObject.toString())
                            )
                            return
                        }

                        // New users need the custom-fields screen when the org has required
                        // profile fields or custom sign-up fields, except in live-session
                        // launches. That screen gets the provider's credentials and clears the
                        // task.
                        if (loginModel.isNewUser == true) {
                            val orgJson = sessionUtility.orgResponseJson
                            val orgModel =
                                Gson().fromJson(orgJson.toString(), OrgModel::class.java)
                            // orgModel or its field list may be null, in which case
                            // showCustomFields is null and counts as no required fields.
                            val showCustomFields = orgModel?.userProfileFields?.filter {
                                it.required == true
                            }
                            if ((showCustomFields?.isNotEmpty() == true || sessionUtility.hasCustomSignupFields()) && !liveSessions) {
                                val intent1 = Intent(this, CustomFieldsActivity::class.java)
                                intent1.putExtra("IS_SOCIAL_LOGIN", true)
                                intent1.putExtra("IS_SIGN_UP", true)
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                intent1.putExtra("group", loginProvider)
                                intent1.putExtra("FNAME", loginModel.fname)
                                intent1.putExtra("EMAIL_ID", loginModel.email)
                                if (loginProvider == "fb") {
                                    intent1.putExtra("userID", facebookUserId)
                                    intent1.putExtra("accessToken", accessToken)
                                } else if (loginProvider == "kakao") {
                                    intent1.putExtra("accessToken", kakaoToken)
                                } else {
                                    intent1.putExtra("id_token", googleIdToken)
                                    intent1.putExtra("auth_code", authCode)
                                }
                                startActivity(intent1)
                                finish()
                                return
                            }
                            // socialLogin is set before registering so the later OTP and home
                            // steps treat this as a social sign-up.
                            socialLogin = true
                            val jsonObject = JSONObject()
                            jsonObject.put("type", loginProvider)
                            jsonObject.put("email", "${sessionUtility.getOrgId()}-${loginModel.email}")
                            jsonObject.put("fname", loginModel.fname)
                            jsonObject.put("group", loginProvider)

                            if (loginProvider.equals("kakao")) {
                                kakaoToken = loginModel.accessToken
                                jsonObject.put("accessToken", kakaoToken)
                            } else if (loginProvider == "fb") {
                                jsonObject.put("accessToken", accessToken)
                                jsonObject.put("userID", facebookUserId)
                            } else {
                                jsonObject.put("id_token", googleIdToken)
                                jsonObject.put("auth_code", authCode)
                            }
                            // SignupPayloadBuilder merges this JSON with the launch intent before
                            // it is sent as a Register event.
                            val jsonObject1 = SignupPayloadBuilder.build(jsonObject, intent)
                            getViewModel().processEvent(SignupEvent.Register(jsonObject1.toString()))
                            return
                        } else {
                            // Existing users are tracked by provider unless this session already
                            // went through social registration.
                            if (!socialLogin) {
                                if (loginProvider.equals("google")) {
                                    AnalyticsTracker.trackSocialLogin(
                                        AnalyticsTracker.getGoogleLoginType(),
                                        if (signUp) "sign_up" else null
                                    )
                                } else if (loginProvider.equals("fb")) {
                                    AnalyticsTracker.trackSocialLogin(
                                        "facebook",
                                        if (signUp) "sign_up" else null
                                    )
                                } else if (loginProvider.equals("kakao")) {
                                    AnalyticsTracker.trackSocialLogin(
                                        "kakao",
                                        if (signUp) "sign_up" else null
                                    )
                                }
                            }
                        }

                        // The session is written to both sessionUtility and applicationLevel
                        // before any redirect below, so a phone-verification detour still starts
                        // logged in.
                        if (!loginProvider.isNullOrEmpty()) sessionUtility.setLoginType(loginProvider)
                        sessionUtility.saveUserSession(
                            loginModel.userName,
                            loginProvider,
                            loginModel.phone,
                            "",
                            loginModel.userId,
                            loginModel.authToken
                        )
                        sessionUtility.setAuthToken(loginModel.authToken)
                        applicationLevel.setAuthToken(loginModel.authToken)

                        applicationLevel.setRoles(loginModel.role)
                        applicationLevel.setUserId(loginModel.userId)
                        applicationLevel.setUserName(loginModel.userName)
                        applicationLevel.setPermissions(loginModel.permissions)
                        applicationLevel.setProfileImage(loginModel.profileImage)

                        // The raw response is parsed again because downloadedCourses is read
                        // straight from the JSON.
                        val obj = JSONObject(state.data)

                        if (obj.has("downloadedCourses"))
                            sessionUtility.setDownloadedCourses(obj.getJSONArray("downloadedCourses").toString())

                        // Phone-primary orgs with an unverified OTP phone are sent to verify it;
                        // the phone-verified flag is cleared first.
                        if (primaryFieldPhone && loginModel.phoneOTPLoginUnverified == true) {
                            val jsonObject = JSONObject()
                            jsonObject.put("type", loginProvider)
                            jsonObject.put("email", "${sessionUtility.getOrgId()}-${loginModel.email}")
                            jsonObject.put("fname", loginModel.fname)
                            jsonObject.put("group", loginProvider)
                            val phone = loginModel.phone
                            if (phone != null) {
                                if (phone.length >= 5) {
                                    jsonObject.put("phone", phone)
                                }
                            } else {
                                jsonObject.put("phone", "")
                            }
                            jsonObject.put("password", "")
                            jsonObject.put("phoneOTPLoginUnverified", loginModel.phoneOTPLoginUnverified == true)
                            sessionUtility.setPhoneVerified(false)
                            startActivity(
                                Intent(
                                    this,
                                    EmailPhoneLoginActivity::class.java
                                ).putExtras(intent.extras ?: Bundle()).putExtra("IS_SIGN_UP", false)
                                    .putExtra("IS_SOCIAL_LOGIN", true).putExtra("IS_VERIFY_PHONE", false)
                                    .putExtras(intent)
                                    .putExtra("USER_OBJ", jsonObject.toString())
                            )
                            return
                        }

                        // User data sync runs on an IO coroutine and is not awaited before
                        // FetchUserDetails is sent.
                        CoroutineScope(Dispatchers.IO).launch {
                            AppUtils.syncUserData(sessionUtility.userDataPath())
                        }
                        getViewModel().processEvent(SignupEvent.FetchUserDetails)
                    }
                }

                is SignupLoginState.Loading -> {
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }

                is SignupLoginState.Error -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    val status = state.error.code
                    // A 403 during Kakao login swaps the Kakao button for the email verification
                    // panel; other failures show the server message or the generic text.
                    if (loginProvider.equals("kakao") && status == 403) {
                        binding.btnKakao.visibility = View.GONE
                        binding.layoutKakaoEmailVerification.visibility = View.VISIBLE
                    } else {
                        DisplayUtils.showToast(
                            state.error.errorMessage
                                ?.takeIf { v -> v.isNotEmpty() } ?: applicationLevel.getLocalizedString(
                                R.string.somethingwentwrong, "somethingwentwrong"
                            )
                        )
                    }
                }
            }
        }

        viewState.phoneState?.let { state ->
            when (state) {
                is SignupPhoneState.Success -> {
                    binding.progressLayout.progressBar.visibility = View.GONE
                    // status false keeps the user here with the server message inline; the text
                    // watcher restores the title once they edit the number.
                    if (state.data.status == false) {
                        binding.tvMobileLoginError.text = state.data.message
                        binding.tvMobileLoginError.visibility = View.VISIBLE
                        binding.tvMobileLoginTitle.visibility = View.GONE
                        return
                    }
                    // The number is rebuilt from the picker and field at the time of the answer,
                    // the same way the OTP button built it.
                    startActivity(
                        Intent(
                            this,
                            EmailPhoneLoginActivity::class.java
                        ).putExtra(
                            "MOBILE_NUMBER_FROM_LOGIN_OTP_FLOW",
                            binding.countryCodePicker.selectedCountryCodeWithPlus + binding.editProfilePhone.text
                        )
                    )
                }

                is SignupPhoneState.Loading -> {
                    binding.progressLayout.progressBar.visibility = View.VISIBLE
                }

                is SignupPhoneState.Error -> {
                    Log.d(tag, "renderViewState: ${state.error}")
                    binding.progressLayout.progressBar.visibility = View.GONE
                    val status = state.error.code
                    // 408 counts as a phone OTP timeout: it is tracked and shown as a toast, while
                    // other errors get a dialog.
                    if (status == 408) {
                        AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.phoneOtpTimeout())
                        DisplayUtils.showToast(state.error.errorMessage)
                        return
                    }
                    DisplayUtils.showErrorDialog(this, state.error.errorMessage)
                }
            }
        }
    }
}
