/*
 * Runs one login and sign-up screen that switches between email and password login, email OTP
 * sign-in and sign-up, phone OTP login, phone and email verification, and password reset, based on
 * intent extras and an organization setting. readIntentExtras sets the flags and picks the first
 * layout. Every press of the next button goes through onNextClicked into onSubmitClicked, which
 * picks one branch in a fixed order and sends a SignupEvent to the view model. renderViewState
 * then checks each sub-state of the view state in a fixed order: it shows or hides the loader,
 * moves to the OTP step, saves the session, or opens the next screen. A 30-second CountDownTimer
 * controls the resend button, and the SMS user-consent flow can fill the OTP field; userData is
 * one JSON payload that intent extras, user input and OTPs all write into before it is sent.
 */
package com.galridex.reader.onboarding.activities

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.galridex.reader.R
import com.galridex.reader.activity.BillingDetailsActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity
import com.galridex.reader.mvi.BaseMviActivity
import com.galridex.reader.onboarding.mvi.LoginModel
import com.galridex.reader.onboarding.mvi.models.UserModel
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.ApiClient
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.DisplayUtils
import com.galridex.reader.utility.DownloadUtils
import com.galridex.reader.utility.SignupPayloadBuilder
import com.galridex.reader.utility.SmsBroadcastReceiver
import app.databinding.ActivityEmailPhoneLoginBinding as EmailPhoneLoginBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import signup.EmailOtpLoginState
import signup.EmailOtpState
import signup.SignupViewState
import signup.SignupLoginState
import signup.SignupOtpState
import signup.PhoneOtpState
import signup.ResetPasswordState
import signup.SignupAction
import signup.SignupEvent
import signup.SignupState
import signup.SignupViewModel
import signup.UpdateUserState
import signup.SignupPhoneState
import signup.VerifyEmailState
import signup.SignupGuestState
import java.io.File
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * The type arguments tie this screen to SignupViewState, SignupEvent and SignupViewModel; events
 * go out through provideViewModel().processEvent and results come back through renderViewState.
 */
class EmailPhoneLoginActivity : BaseMviActivity<SignupViewState, SignupEvent, SignupViewModel>() {

    /**
     * Inflated at the start of onCreate, before readIntentExtras and the other setup calls that
     * touch views; reading it earlier throws because it is lateinit.
     */
    private lateinit var binding: EmailPhoneLoginBinding

    /**
     * Comes from the GO_TO_TAB extra. When it is null or empty, the Home intent gets a landing tab
     * from session settings instead, and the value "ORDER_DETAILS" also copies every original
     * extra onto that intent.
     */
    private var goToTab: String? = null
    private var courseWebUrl: String? = null
    /**
     * Holds the IS_CART_READY extra as a string and is compared with "true" exactly, so "TRUE" or
     * a missing extra does not route to the billing screen.
     */
    private var cartReady: String? = null

    private var isPhoneLogin = false
    private var isSignUp = false

    private var otpMobileNumber: String? = null
    /**
     * Set from PRIMARY_FIELD_VERIFICATION to "phone" or "email". When it has one of those values,
     * readIntentExtras opens directly on the OTP step, and onSubmitClicked checks the OTP against
     * that field before it tries any other flow.
     */
    private var primaryField: String? = null
    /**
     * While true, onBackPressed returns before calling super, so both the back button and the skip
     * button leave the user on the screen; readIntentExtras decides the value for verification
     * screens.
     */
    private var backBlocked = false

    /**
     * Read from the organization info in onCreate before readIntentExtras runs, because
     * readIntentExtras uses it to prefill the phone field.
     */
    private var isPhonePrimary = false

    private var isVerifyPhone = false
    private var isVerifyEmail = false

    private var showNameField = true
    private var isEmailOtpLogin = false
    /**
     * Starts from userData's phoneOTPLoginUnverified entry, or is set when a login response
     * reports an unverified phone. While set, a submit collects and verifies a phone number
     * instead of finishing the login.
     */
    private var phoneOtpUnverified = false
    private var isFromLoginPage = false
    private var isSocialLogin = false

    private var isSingleClickCheckout = false
    private var isPostPayment = false

    private var isMultipleAccounts = false
    private var isEmailLogin = false
    private var userName: String? = null
    private var emailId: String? = null


    /**
     * Registered in onStart and unregistered in onStop, so SMS broadcasts are only handled while
     * the screen is visible.
     */
    private var smsReceiver = SmsBroadcastReceiver()
    /**
     * Holds the single running resend countdown; startResendTimer cancels any previous one before
     * it creates a new timer.
     */
    private var otpTimer: CountDownTimer? = null
    /**
     * Set by the resend button. Cleared by startResendTimer and by failed or rejected sends.
     * sendPhoneOtp and loginWithCredentials pass it along with the request, and success renders
     * read it to decide whether to show the OTP-sent toast.
     */
    private var resendRequested = false


    /**
     * Log tag for the renderViewState debug lines; it is 23 characters, the tag length limit older
     * Android versions enforce.
     */
    private val tag = "EmailPhoneNumberActivit"
    /**
     * Created by the activity-scoped viewModels delegate, so it survives configuration changes;
     * getViewModel hands it to the base class.
     */
    private val signupViewModel: SignupViewModel by viewModels()


    private val inputStateFlow = MutableStateFlow("")
    private val inputState: StateFlow<String> = inputStateFlow.asStateFlow()

    /**
     * Taken from the PHONE_NUMBER extra. It takes priority over the picker number when the
     * OTP-sent message follows a successful user update.
     */
    private var phoneNumber: String? = null
    private var bookEntityFlag = false
    /**
     * The request body built up across the flow. USER_OBJ replaces it, and phone, email, password,
     * otp, signupParams and ipInfo are put into it before Register, UpdateUser, Signup or
     * VerifyEmailOtp send it as a string.
     */
    private var userData: JSONObject = JSONObject()
    /**
     * Set only when the organization allows alternate login. It changes the empty-email error text
     * and the prefixing rule in submitEmailLogin.
     */
    private var emailHint: String? = null
    private var isFromCustomFields = false


    /**
     * Handles each sub-state of the view state in order: user details, login, reset password,
     * guest, update user, phone OTP, account lookup, verify email, email OTP, signup, email OTP
     * login and OTP signup. Several Error and Success branches return from the whole method, so
     * sub-states after them in the same view state are not rendered in that pass.
     */
    override fun renderViewState(viewState: SignupViewState) {
        // userState carries the fetched user details, which arrive after FetchUserDetails is sent
        // from the login, guest, account and email OTP login branches below.
        val action = viewState.userState
        if (action != null) {

            if (action is SignupAction.Success) {

                binding.loader.progressView.visibility = View.GONE

                // The null check guards the parse result. With no profile, nothing is saved and
                // the screen stays open.
                val userProfile = Gson().fromJson(action.data, UserModel::class.java)

                if (userProfile != null) {

                    // The login token and the raw user JSON are stored before any navigation, so
                    // the next screen can read the session.
                    sessionUtility.setLoginToken(userProfile.loginToken)

                    sessionUtility.setUserJson(action.data)

                    if (isEmailLogin) {

                        AnalyticsTracker.loginEvent("email")
                    }

                    if (isPhoneLogin) {

                        AnalyticsTracker.loginEvent("phone_num")
                    }

                    // finish only marks the activity to close, so the rest of this block still
                    // runs, including the analytics, the download cleanup and the startActivity
                    // calls below.
                    finish()

                    // identify and track both run only when the organization enables the analytics
                    // library; each stamps the current time formatted as dd/MM/yyyy hh:mm aaa.
                    if (applicationLevel.isSegmentEnabled()) {

                        Analytics.with(this@EmailPhoneLoginActivity).identify(
                            applicationLevel.getUserId(),

                            Traits().putEmail(sessionUtility.getUserEmail())
                                .putName(sessionUtility.getUserInfoByStringKey("fname")).putPhone(sessionUtility.getUserInfoByStringKey("phone"))
                                .putCreatedAt(
                                    AppUtils.formatDate(System.currentTimeMillis(), "dd/MM/yyyy hh:mm aaa")
                                ), null
                        )

                        Analytics.with(this@EmailPhoneLoginActivity).track(
                            "user_sign_in",
                            Properties().putValue("userId", applicationLevel.getUserId())
                                .putValue("createdAt", AppUtils.formatDate(System.currentTimeMillis(), "dd/MM/yyyy hh:mm aaa"))
                                .putValue("deviceCategory", sessionUtility.getString("device_category"))
                                .putValue("deviceType", "Android")
                        )
                    }
                    // Set the first download location when none has been stored yet
                    val downloadLocation = sessionUtility.getDownloadedBooksBasePath("")
                    if (downloadLocation.isEmpty()) {
                        // The !! throws if no download directory is returned. A path ending in
                        // Download is moved to the hidden .Download form: for example
                        // "/sdcard/Download" becomes "/sdcard/.Download". replace changes every
                        // "Download" in the path, not only the last.
                        var dirStr = DownloadUtils.getDownloadDirectory(this)!!
                        if (!dirStr.endsWith(".Download")) {
                            dirStr = dirStr.replace("Download", ".Download")
                        }

                        // The base path is stored only when an old per-user folder existed and
                        // deleteDirectory reports success; otherwise it stays empty and this
                        // branch runs again at the next login.
                        val f = File(dirStr + "/" + applicationLevel.getUserId())
                        if (f.exists() && AppUtils.deleteDirectory(f)) {
                            sessionUtility.setDownloadedBooksBasePath(dirStr, "")
                            sessionUtility.setDownloadPathUpdated()
                        }
                    } else {
                        // Storage threshold in the same unit that AppUtils.getFolderSize returns;
                        // a folder larger than this is deleted outright.
                        var max = DownloadUtils.getStorageThreshold(sessionUtility)

                        // Clear the stored download folder when it is larger than the allowed size
                        val basePath = sessionUtility.getDownloadedBooksBasePath("")
                        // Appends the user id unless the path already ends with it: base
                        // "/sdcard/.Download" and user "u7" give "/sdcard/.Download/u7", while
                        // "/sdcard/.Download/u7" is used as it is.
                        val downStorageLoc = if (!basePath.endsWith(applicationLevel.getUserId())) {
                            sessionUtility.getDownloadedBooksBasePath("") + "/" + applicationLevel.getUserId()
                        } else {
                            basePath
                        }
                        val f = File(downStorageLoc)
                        if (f.exists() && AppUtils.getFolderSize(f) > max) {
                            AppUtils.deleteDirectory(f)
                        }
                    }

                    // Destination order: email OTP post-payment goes to Home; other email OTP
                    // flows not started from the login page go to the live-session screen; then
                    // the course web URL; then the cart; then the book flag; otherwise Home. Only
                    // the first matching case runs.
                    if (isEmailOtpLogin && !isFromLoginPage && isPostPayment) {

                        val intent = Intent(this, HomeActivity::class.java)

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

                        intent.putExtra("IS_FROM_LOGIN_REGISTER", true)

                        // The landing tab falls back in this order: the GO_TO_TAB extra, the
                        // custom landing tab, "STORE" when store home is enabled, then the default
                        // landing tab.
                        if (!goToTab.isNullOrEmpty()) {

                            intent.putExtra("GO_TO_TAB", goToTab)
                        } else {

                            if (sessionUtility.hasCustomLandingTab()) {

                                intent.putExtra("GO_TO_TAB", AppUtils.getCustomLandingTab(this))
                            } else if (sessionUtility.isStoreHomeEnabled()) {

                                intent.putExtra("GO_TO_TAB", "STORE")
                            } else {

                                intent.putExtra("GO_TO_TAB", AppUtils.getDefaultLandingTab(this))
                            }
                        }

                        // The pending order is cleared only on this post-payment route, after the
                        // user has signed in.
                        sessionUtility.setPendingOrderId(null)
                        sessionUtility.setPendingOrderData(null)

                        startActivity(intent)
                        finish()
                    } else if (isEmailOtpLogin && !isFromLoginPage) {
                        // With an ORDER_ID extra the live-session screen opens its bottom sheet
                        // for that order; without one it is asked to start registration for the
                        // sourceId item.
                        val hasOrderId = intent.hasExtra("ORDER_ID")

                        val liveSessionIntent = Intent(this, LiveSessionsLandingPageActivity::class.java)
                        liveSessionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        liveSessionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        liveSessionIntent.putExtra("ITEM_ID", intent.getStringExtra("sourceId"))

                        if (hasOrderId) {
                            liveSessionIntent.putExtra("show_bottom_sheet", true)
                            liveSessionIntent.putExtra("ORDER_ID", intent.getStringExtra("ORDER_ID"))
                        } else {
                            liveSessionIntent.putExtra("trigger_registration", true)
                        }

                        startActivity(liveSessionIntent)
                        finish()
                    } else if (courseWebUrl != null) {

                        // This route relies on the finish call above to close the screen, since it
                        // does not call finish itself.
                        val intent = AppUtils.getCourseWebIntent(this)

                        intent.putExtra("COURSE_WEB_URL", courseWebUrl)

                        startActivity(intent)
                    } else if (cartReady == "true") {

                        val intent = Intent(this, BillingDetailsActivity::class.java)

                        startActivity(intent)

                        finish()
                    } else if (bookEntityFlag) {
                        // The book flow only closes this screen, returning to whatever activity
                        // opened it.
                        finish()
                    } else {

                        val intent = Intent(this, HomeActivity::class.java)

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

                        intent.putExtra("IS_FROM_LOGIN_REGISTER", true)

                        // Copies every original extra onto the Home intent; the !! throws when the
                        // activity was started without extras.
                        if (goToTab.equals("ORDER_DETAILS")) {

                            intent.putExtras(getIntent().extras!!)
                        }

                        if (!goToTab.isNullOrEmpty()) {

                            intent.putExtra("GO_TO_TAB", goToTab)
                        } else {

                            if (sessionUtility.hasCustomLandingTab()) {

                                intent.putExtra("GO_TO_TAB", AppUtils.getCustomLandingTab(this))
                            } else if (sessionUtility.isStoreHomeEnabled()) {

                                intent.putExtra("GO_TO_TAB", "STORE")
                            } else {

                                intent.putExtra("GO_TO_TAB", AppUtils.getDefaultLandingTab(this))
                            }
                        }

                        startActivity(intent)

                        finish()
                    }
                }
            } else if (action is SignupAction.Error) {

                // An error here only hides the loader; no message is shown for a failed
                // user-details fetch.
                binding.loader.progressView.visibility = View.GONE
            } else if (action is SignupAction.Loading) {

                binding.loader.progressView.visibility = View.VISIBLE
            }
        }

        // Login result: the ids and tokens are stored at application level first, then the session
        // is saved in one of three ways depending on the flow.
        val loginState = viewState.loginState
        if (loginState != null) {
            if (loginState is SignupLoginState.Success) {
                binding.loader.progressView.visibility = View.GONE
                val model = Gson().fromJson(loginState.data, LoginModel::class.java)
                if (model != null) {
                    applicationLevel.setUserId(model.userId)
                    applicationLevel.setAuthToken(model.authToken)
                    applicationLevel.setSessionId(model.sessionId)
                    applicationLevel.setUserType(model.userType)
                    applicationLevel.setAccountInfo(model.accountInfo)
                    AnalyticsTracker.trackLoginSuccess()
                    // Phone-primary social sign-in saves the session with login type "google" and
                    // keeps the downloadedCourses array from the raw response when it is present.
                    if (isPhonePrimary && isSocialLogin) {
                        sessionUtility.setLoginType("google")
                        sessionUtility.saveUserSession(model.userName, "google", model.phone, "", model.userId, model.authToken)
                        sessionUtility.setUserName(model.userName)
                        val responseJson = JSONObject(loginState.data)
                        if (responseJson.has("downloadedCourses")) {
                            sessionUtility.setDownloadedCourses(responseJson.getJSONArray("downloadedCourses").toString())
                        }
                    } else {
                        sessionUtility.setUserName(model.userName)
                        // Outside phone and OTP flows, the password typed on screen is saved with
                        // the session; every OTP-based login saves the literal "otp" in that
                        // place.
                        if (!isVerifyPhone && !isPhoneLogin && otpMobileNumber.isNullOrEmpty()) {
                            sessionUtility.saveUserSession(
                                model.userName, binding.passwordField.text.toString(), model.phone, "",
                                model.userId, model.authToken
                            )
                        } else {
                            sessionUtility.saveUserSession(model.userName, "otp", model.phone, "", model.userId, model.authToken)
                        }
                    }
                    // Only an explicit true counts as unverified; a null flag goes on to fetch the
                    // user details.
                    if (model.phoneOTPLoginUnverified == true) {
                        showPhoneEntryLayout()
                        isEmailLogin = true
                        phoneOtpUnverified = true
                        sessionUtility.setPhoneVerified(false)
                    } else {
                        // Device token registration runs on the IO dispatcher in a scope not tied
                        // to this activity, so it is not cancelled when the screen closes.
                        CoroutineScope(Dispatchers.IO).launch {
                            AppUtils.registerDeviceToken(sessionUtility.getDeviceToken())
                        }
                        provideViewModel().processEvent(SignupEvent.FetchUserDetails)
                    }
                }
            } else if (loginState is SignupLoginState.Loading) {
                binding.loader.progressView.visibility = View.VISIBLE
            } else if (loginState is SignupLoginState.Error) {
                binding.loader.progressView.visibility = View.GONE
                val code = loginState.error.code
                val body = loginState.error.errorBody
                val bodyCode = body?.code
                // Status 403 with body code 100 means the account signs in another way. For the
                // types "emailOtp" and "google" the user is sent to LoginActivity with a
                // suggestion; any other type, including a null type, shows an error dialog
                // instead.
                if (code != null && code == 403 && body != null && bodyCode != null && bodyCode == 100) {
                    if (!loginState.error.errorBody?.type.equals("emailOtp") &&
                        !loginState.error.errorBody?.type.equals("google")
                    ) {
                        DisplayUtils.showErrorDialog(this, loginState.error?.errorMessage)
                    } else {
                        // The account uses another login method, so suggest it on the login screen
                        val loginIntent = Intent(this, LoginActivity::class.java)
                        // Copies the current extras onto the LoginActivity intent, using an empty
                        // Bundle when there are none, so the suggested login keeps the caller's
                        // context.
                        loginIntent.putExtras(intent.extras ?: Bundle())
                        loginIntent.putExtra("is_suggest_login", true)
                        loginIntent.putExtra("suggest_type", loginState.error.errorBody?.type)
                        startActivity(loginIntent)
                        DisplayUtils.showLongToast(loginState.error.errorBody?.message)
                        finish()
                    }
                } else {
                    DisplayUtils.showErrorDialog(this, loginState.error?.errorMessage)
                }
            }
        }

        val resetState = viewState.resetPasswordState
        if (resetState != null) {
            if (resetState is ResetPasswordState.Success) {
                binding.loader.progressView.visibility = View.GONE
                Log.d(tag, "renderViewState: ${resetState.data}")
                // When the server sends no message, a localized success text that includes the
                // trimmed email field is written into the response object before it is shown.
                if (resetState.data?.message.isNullOrEmpty()) {
                    resetState.data?.message = applicationLevel.getLocalizedFormattedString(
                        R.string.reset_password_success_msg, "reset_password_success_msg",
                        binding.emailField.text.toString().trim()
                    )
                }
                // A dialog needs a live window, so a closing activity shows the message as a toast
                // instead.
                if (!isFinishing) {
                    DisplayUtils.showAlertDialog(
                        this,
                        applicationLevel.getLocalizedString(R.string.reset_password, "reset_password"),
                        resetState.data?.message
                    )
                } else {
                    DisplayUtils.showToast(resetState.data?.message)
                }
            } else if (resetState is ResetPasswordState.Loading) {
                binding.loader.progressView.visibility = View.VISIBLE
            } else if (resetState is ResetPasswordState.Error) {
                Log.d(tag, "renderViewState: ${resetState.error}")
                binding.loader.progressView.visibility = View.GONE
                DisplayUtils.showErrorDialog(this, resetState.error?.errorMessage)
            }
        }

        // Guest-state success completes a phone OTP verification and either finishes the pending
        // login or just records the verified phone.
        val verifyPhoneState = viewState.guestState
        if (verifyPhoneState != null) {
            if (verifyPhoneState is SignupGuestState.Success) {
                binding.loader.progressView.visibility = View.GONE
                // Phone-primary users whose phone was unverified go on to login when this is not a
                // sign-up, or when it is single-click checkout or social login: they are marked
                // verified and the user details are fetched.
                if (isPhonePrimary && phoneOtpUnverified && (!isSignUp || isSingleClickCheckout || isSocialLogin)) {
                    sessionUtility.setPhoneVerified(true)
                    CoroutineScope(Dispatchers.IO).launch {
                        AppUtils.registerDeviceToken(sessionUtility.getDeviceToken())
                    }
                    provideViewModel().processEvent(SignupEvent.FetchUserDetails)
                    DisplayUtils.hideKeyboard(this)
                } else {
                    // Otherwise the cached user is updated with phoneVerified true and the picker
                    // code plus typed number, then the screen closes.
                    sessionUtility.updateUserBoolean("phoneVerified", true)
                    sessionUtility.updateUserString(
                        "phone",
                        binding.countryPicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text.toString().trim()
                    )
                    DisplayUtils.showToast(
                        applicationLevel.getLocalizedString(R.string.phone_verified_successfully, "phone_verified_successfully")
                    )
                    DisplayUtils.hideKeyboard(this)
                    finish()
                }
            } else if (verifyPhoneState is SignupGuestState.Error) {
                Log.d(tag, "renderViewState: ${verifyPhoneState.error}")
                binding.loader.progressView.visibility = View.GONE
                DisplayUtils.showErrorDialog(this, verifyPhoneState.error?.errorMessage)
            }
        }

        val updateUserState = viewState.updateUserState
        if (updateUserState != null) {
            if (updateUserState is UpdateUserState.Success) {
                // Built from the picker and field before the loader is hidden, as the second
                // choice for the OTP-sent message.
                val phone = "${binding.countryPicker.selectedCountryCodeWithPlus}${binding.edtPhoneNumber.text}"
                binding.loader.progressView.visibility = View.GONE
                if (updateUserState.data.success == true) {
                    binding.loader.progressView.visibility = View.GONE
                    binding.phoneLayout.visibility = View.GONE
                    binding.resendButton.visibility = View.GONE
                    binding.emailLayout.visibility = View.GONE
                    binding.nameLayout.visibility = View.GONE
                    binding.passwordLayout.visibility = View.GONE
                    // Number shown in the OTP-sent message: the PHONE_NUMBER extra first, then the
                    // picker number, then userData's phone, where getString throws if the key is
                    // missing.
                    if (!phoneNumber.isNullOrEmpty()) {
                        showOtpSentMessage(phoneNumber!!)
                    } else if (phone.isNotEmpty()) {
                        showOtpSentMessage(phone)
                    } else {
                        showOtpSentMessage(userData.getString("phone").toString())
                    }
                    // The OTP returned by the update is kept in userData so the next UpdateUser
                    // payload carries it.
                    userData.put("otp", updateUserState.data.otp)
                } else {
                    DisplayUtils.showToast(updateUserState.data.message)
                }
            } else if (updateUserState is UpdateUserState.Loading) {
                binding.loader.progressView.visibility = View.VISIBLE
            } else if (updateUserState is UpdateUserState.Error) {
                Log.d(tag, "renderViewState: ${updateUserState.error}")
                binding.loader.progressView.visibility = View.GONE
                val code = updateUserState.error.code
                // Status 408 is tracked as a request timeout and shown as a toast instead of a
                // dialog; the return skips every sub-state after this one.
                if (code != null && code == 408) {
                    AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.requestTimeout())
                    DisplayUtils.showToast(updateUserState.error?.errorMessage)
                    return
                }
                DisplayUtils.showErrorDialog(this, updateUserState.error?.errorMessage)
            }
        }

        val phoneOtpState = viewState.phoneOtpState
        if (phoneOtpState != null) {
            if (phoneOtpState is PhoneOtpState.Success) {
                binding.loader.progressView.visibility = View.GONE
                // otpMobileNumber from the login OTP flow overrides the picker number in the
                // messages below.
                var phone = "${binding.countryPicker.selectedCountryCodeWithPlus}${binding.edtPhoneNumber.text}"
                if (!otpMobileNumber.isNullOrEmpty()) {
                    phone = otpMobileNumber.toString()
                }
                // The resend toast has to come before startResendTimer, which clears
                // resendRequested.
                if (resendRequested && phoneOtpState.data.success == true) {
                    DisplayUtils.showToast(
                        applicationLevel.getLocalizedString(R.string.otp_sent_successfully_to, "otp_sent_successfully_to") + " " + phone
                    )
                }
                // A response marked unsuccessful stops here: the resend flag is cleared, any
                // server message is toasted, and the screen stays on phone entry.
                if (phoneOtpState.data.success == false) {
                    resendRequested = false
                    if (!phoneOtpState.data.message.isNullOrEmpty()) {
                        DisplayUtils.showToast(phoneOtpState.data.message)
                    }
                    return
                }
                AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.phoneOtpSent())
                // A successful send restarts the 30-second resend countdown and swaps the phone
                // entry for the OTP input.
                startResendTimer()
                binding.subtitle.text = applicationLevel.getLocalizedFormattedString(R.string.otp_sent_to, "otp_sent_to", "\n${phone.trim()}")
                binding.phoneLayout.visibility = View.GONE
                binding.otpView.visibility = View.VISIBLE
                DisplayUtils.hideKeyboardFrom(this, binding.edtPhoneNumber)
            } else if (phoneOtpState is PhoneOtpState.Loading) {
                binding.loader.progressView.visibility = View.VISIBLE
            } else if (phoneOtpState is PhoneOtpState.Error) {
                Log.d(tag, "renderViewState: ${phoneOtpState.error}")
                resendRequested = false
                binding.loader.progressView.visibility = View.GONE
                val code = phoneOtpState.error.code
                if (code != null && code == 408) {
                    AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.requestTimeout())
                    DisplayUtils.showToast(phoneOtpState.error?.errorMessage)
                    return
                }
                DisplayUtils.showErrorDialog(this, phoneOtpState.error?.errorMessage)
            }
        }

        val accountState = viewState.phoneState
        if (accountState != null) {
            if (accountState is SignupPhoneState.Success) {
                binding.loader.progressView.visibility = View.GONE
                AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.accountChecked())
                // More than one email on this number opens the Compose email picker, and the
                // method returns before any OTP is sent.
                val emails = accountState.data.emails
                if (emails != null && emails.size > 1) {
                    showEmailComposeView(emails)
                    return
                }
                // For a single account, an OTP is sent unless the phone is flagged unverified, in
                // which case the login is finished by fetching the user details.
                if (accountState.data.isSingleAccount == true) {
                    if (!phoneOtpUnverified) {
                        val phone = otpMobileNumber
                            ?: "${binding.countryPicker.selectedCountryCodeWithPlus}${binding.edtPhoneNumber.text}"
                        provideViewModel().processEvent(SignupEvent.SendOtp("otp", phone.trim()))
                    } else {
                        CoroutineScope(Dispatchers.IO).launch {
                            AppUtils.registerDeviceToken(sessionUtility.getDeviceToken())
                        }
                        provideViewModel().processEvent(SignupEvent.FetchUserDetails)
                    }
                    return
                }
                // Several accounts: the screen switches to email entry, and the next submit takes
                // the isMultipleAccounts branch in onSubmitClicked.
                if (accountState.data?.isSingleAccount == false) {
                    // Several accounts share this number, so ask for the email address
                    AnalyticsTracker.multipleAccountsFound()
                    var phone = "${binding.countryPicker.selectedCountryCodeWithPlus}${binding.edtPhoneNumber.text}"
                    if (!otpMobileNumber.isNullOrEmpty()) {
                        phone = otpMobileNumber.toString()
                    }
                    isMultipleAccounts = true
                    binding.emailLayout.hint = applicationLevel.getLocalizedString(R.string.enter_email, "enter_email")
                    binding.subtitle.text = applicationLevel.getLocalizedString(
                        R.string.multiple_accounts_associated, "multiple_accounts_associated"
                    ) + " " + phone.trim()
                    binding.otpView.visibility = View.GONE
                    binding.resendButton.visibility = View.GONE
                    binding.emailLayout.visibility = View.VISIBLE
                    return
                }
                // Reached only when isSingleAccount is null; the OTP is then sent to the picker
                // number, ignoring otpMobileNumber.
                AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.accountChecked())
                val phone = binding.countryPicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text.toString().trim()
                provideViewModel().processEvent(SignupEvent.SendOtp("otp", phone))
            } else if (accountState is SignupPhoneState.Loading) {
                binding.loader.progressView.visibility = View.VISIBLE
            } else if (accountState is SignupPhoneState.Error) {
                Log.d(tag, "renderViewState: ${accountState.error}")
                resendRequested = false
                binding.loader.progressView.visibility = View.GONE
                val code = accountState.error.code
                if (code != null && code == 408) {
                    AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.requestTimeout())
                    DisplayUtils.showToast(accountState.error?.errorMessage)
                    return
                }
                DisplayUtils.showErrorDialog(this, accountState.error?.errorMessage)
            }
        }

        val verifyEmailState = viewState.verifyEmailState
        if (verifyEmailState != null) {
            if (verifyEmailState is VerifyEmailState.Success) {
                binding.loader.progressView.visibility = View.GONE
                AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.emailVerified())
                // The verified address is stored from the email field, so the field must still
                // hold the address the OTP was sent to.
                sessionUtility.updateUserBoolean("emailVerified", true)
                sessionUtility.setUserEmail(binding.emailField.text.toString().trim())
                DisplayUtils.showToast(
                    applicationLevel.getLocalizedString(R.string.email_verified_successfully, "email_verified_successfully")
                )
                DisplayUtils.hideKeyboard(this)
                finish()
            } else if (verifyEmailState is VerifyEmailState.Loading) {
                binding.loader.progressView.visibility = View.VISIBLE
            } else if (verifyEmailState is VerifyEmailState.Error) {
                Log.d(tag, "renderViewState: ${verifyEmailState.error}")
                binding.loader.progressView.visibility = View.GONE
                val code = verifyEmailState.error.code
                if (code != null && code == 408) {
                    AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.requestTimeout())
                    DisplayUtils.showToast(verifyEmailState.error?.errorMessage)
                    return
                }
                DisplayUtils.showErrorDialog(this, verifyEmailState.error?.errorMessage)
            }
        }

        val emailOtpState = viewState.emailOtpState
        if (emailOtpState != null) {
            // The email OTP was sent: email entry is hidden and the OTP input takes focus with the
            // keyboard shown.
            if (emailOtpState is EmailOtpState.Success) {
                binding.loader.progressView.visibility = View.GONE
                AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.emailOtpSent())
                binding.resendButton.visibility = View.GONE
                binding.emailLayout.visibility = View.GONE
                binding.otpView.visibility = View.VISIBLE
                binding.otpView.requestFocus()
                DisplayUtils.showKeyboard(binding.otpView, this)
                binding.subtitle.text = applicationLevel.getLocalizedFormattedString(
                    R.string.otp_sent_to, "otp_sent_to", "\n" + binding.emailField.text.toString().trim()
                )
            } else if (emailOtpState is EmailOtpState.Loading) {
                binding.loader.progressView.visibility = View.VISIBLE
            } else if (emailOtpState is EmailOtpState.Error) {
                Log.d(tag, "renderViewState: ${emailOtpState.error}")
                binding.loader.progressView.visibility = View.GONE
                val code = emailOtpState.error.code
                if (code != null && code == 408) {
                    AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.requestTimeout())
                    DisplayUtils.showToast(emailOtpState.error?.errorMessage)
                    return
                }
                DisplayUtils.showErrorDialog(this, emailOtpState.error?.errorMessage)
            }
        }

        val signupState = viewState.signupState
        if (signupState != null) {
            if (signupState is SignupState.Success) {
                binding.loader.progressView.visibility = View.GONE
                if (!isFinishing) {
                    // The signup body is plain JSON whose boolean "response" entry tells whether
                    // an OTP was sent.
                    val responseJson = JSONObject(signupState.response)
                    if (responseJson.optBoolean("response")) {
                        // The email OTP input has 5 boxes, each 55dp wide with 12dp spacing.
                        binding.otpView.setItemCount(5)
                        binding.otpView.setItemWidth(DisplayUtils.dpToPx(55))
                        binding.otpView.setItemSpacing(DisplayUtils.dpToPx(12))
                        binding.otpView.visibility = View.VISIBLE
                        binding.otpView.requestFocus()
                        DisplayUtils.showKeyboard(binding.otpView, this)
                        val target: String
                        // With primaryField "email" the address comes from userData without the
                        // org prefix; otherwise it is the trimmed email field.
                        if (!primaryField.isNullOrEmpty() && primaryField == "email") {
                            target = userData.getString("email").toString().replace("${sessionUtility.getOrgId()}-", "")
                            binding.phoneLayout.visibility = View.GONE
                        } else {
                            binding.emailLayout.visibility = View.GONE
                            binding.nameLayout.visibility = View.GONE
                            target = binding.emailField.text.toString().trim()
                        }
                        binding.subtitle.text = applicationLevel.getLocalizedFormattedString(R.string.otp_sent_to, "otp_sent_to", "\n" + target)
                        if (resendRequested) {
                            DisplayUtils.showToast(
                                applicationLevel.getLocalizedString(R.string.otp_sent_successfully_to, "otp_sent_successfully_to") + " " + target
                            )
                        }
                        // Called after the resend toast check above, because startResendTimer
                        // clears resendRequested.
                        startResendTimer()
                    } else {
                        // Shows the server's message, or the localized generic error when the
                        // response has no message entry.
                        DisplayUtils.showToast(
                            responseJson.optString("message", applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"))
                        )
                    }
                }
            } else if (signupState is SignupState.Error) {
                binding.loader.progressView.visibility = View.GONE
                resendRequested = false
                DisplayUtils.showErrorDialog(this, signupState.error?.errorMessage)
            } else if (signupState is SignupState.Loading) {
                binding.loader.progressView.visibility = View.VISIBLE
            }
        }

        val emailOtpLoginState = viewState.emailOtpLoginState
        if (emailOtpLoginState != null) {
            if (emailOtpLoginState is EmailOtpLoginState.Success) {
                binding.loader.progressView.visibility = View.GONE
                DisplayUtils.hideKeyboard(this)
                if (!isFinishing) {
                    val data = emailOtpLoginState.data
                    // Only an explicit success true stores the tokens; false or null shows a
                    // generic error toast.
                    if (data.success == true) {
                        sessionUtility.setLoginToken(data.loginToken)
                        applicationLevel.setAuthToken(data.authToken)
                        applicationLevel.setUserId(data.userId)
                        applicationLevel.setSessionId(data.sessionId)
                        applicationLevel.setUserType(data.userType)
                        applicationLevel.setAccountInfo(data.accountInfo)
                        // The saved login name carries the org prefix: userData's email when
                        // primaryField is "email", otherwise the org id and a hyphen before the
                        // typed email.
                        val loginName = if (primaryField == "email") {
                            userData.getString("email").toString()
                        } else {
                            "${sessionUtility.getOrgId()}-" + binding.emailField.text.toString().trim()
                        }
                        sessionUtility.setUserName(loginName)
                        sessionUtility.setLoginType("emailOtp")
                        sessionUtility.saveUserSession(loginName, "email_otp", "", "", data.userId, data.authToken)
                        // Single-click checkout sends the collected userData as a user update
                        // instead of fetching details, so the guest-state or update-user render
                        // takes over.
                        if (isSingleClickCheckout) {
                            provideViewModel().processEvent(SignupEvent.UpdateUser(applicationLevel.getUserId(), userData.toString()))
                        } else {
                            CoroutineScope(Dispatchers.IO).launch {
                                AppUtils.registerDeviceToken(sessionUtility.getDeviceToken())
                            }
                            provideViewModel().processEvent(SignupEvent.FetchUserDetails)
                        }
                    } else {
                        DisplayUtils.showLongToast(applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"))
                    }
                } else {
                    DisplayUtils.showLongToast(applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"))
                }
            } else if (emailOtpLoginState is EmailOtpLoginState.Loading) {
                binding.loader.progressView.visibility = View.VISIBLE
            } else if (emailOtpLoginState is EmailOtpLoginState.Error) {
                binding.loader.progressView.visibility = View.GONE
                DisplayUtils.showErrorDialog(this, emailOtpLoginState.error?.errorMessage)
            }
        }

        val otpSignupState = viewState.otpState
        if (otpSignupState != null) {
            if (otpSignupState is SignupOtpState.Success) {
                // After an OTP is accepted, social sign-ups submit the Google tokens from
                // userData. Phone-primary social flows read googleIdToken and authCode, other
                // social sign-ups read id_token and auth_code, and getString throws if a key is
                // missing.
                if (isPhonePrimary && isSocialLogin) {
                    provideViewModel().processEvent(
                        SignupEvent.SocialSubmit(
                            "google", null, null,
                            userData.getString("googleIdToken").toString(),
                            userData.getString("authCode").toString()
                        )
                    )
                } else if (isSocialLogin && isSignUp) {
                    provideViewModel().processEvent(
                        SignupEvent.SocialSubmit("google", null, null, userData.getString("id_token"), userData.getString("auth_code"))
                    )
                } else {
                    // Otherwise, a non-empty response logs in with the email and password kept in
                    // userData, each defaulting to an empty string.
                    if (!otpSignupState.data.isNullOrEmpty()) {
                        provideViewModel().processEvent(
                            SignupEvent.EmailLogin(
                                userData.optString("email", "").toString(),
                                userData.optString("password", "").toString()
                            )
                        )
                    }
                }
            } else if (otpSignupState is SignupOtpState.Loading) {
                binding.loader.progressView.visibility = View.VISIBLE
            } else if (otpSignupState is SignupOtpState.Error) {
                binding.loader.progressView.visibility = View.GONE
                // Shows the server's error message, or the localized generic text when it is null
                // or empty.
                DisplayUtils.showToast(
                    if (!otpSignupState.error.errorMessage.isNullOrEmpty()) otpSignupState.error.errorMessage
                    else applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")
                )
            }
        }
    }

    /**
     * Receives the result of the SMS consent screen; only RESULT_OK with a message body reaches
     * the OTP autofill.
     */
    private fun onSmsConsentResult(result: ActivityResult) {

        if (result.resultCode == android.app.Activity.RESULT_OK) {
            val message = result.data
                ?.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
            if (message != null) {

                autofillOtpFromSms(message)
            }
        }
    }

    /**
     * Registered as a property initializer, so it is set up during construction, before the
     * activity is started, as registerForActivityResult requires.
     */
    private val smsConsentLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ::onSmsConsentResult
        )

    /**
     * Passing null as the sender lets consent be requested for a message from any number. The SMS
     * itself arrives through smsReceiver.
     */
    private fun requestSmsConsent() {
        val client = SmsRetriever.getClient(this)
        val task = client.startSmsUserConsent(null)

        task.addOnSuccessListener {
        }.addOnFailureListener {
        }
    }

    /**
     * Clearing the field after cancel lets startResendTimer and onDestroy call this safely more
     * than once.
     */
    private fun cancelOtpTimer() {
        otpTimer?.cancel()
        otpTimer = null
    }

    /**
     * Checks only that the field is not empty; format is checked separately in submitEmailLogin
     * and onResendClicked.
     */
    private fun validateEmail(): Boolean {
        val email = binding.emailField.text.toString().trim().trim { it <= ' ' }
        if (email.isEmpty()) {
            val hint = emailHint
            binding.emailLayout.error =
                if (!hint.isNullOrEmpty()) {

                    // With an alternate-login hint, the error names that hint, such as
                    // "Email/Username", instead of the plain email prompt.
                    applicationLevel.getLocalizedFormattedString(R.string.please_enter_post_parameter, "please_enter_post_parameter", hint)
                } else {

                    applicationLevel.getLocalizedString(R.string.please_enter_your_email, "please_enter_your_email")
                }
            showKeyboardFor(binding.emailField)
            return false
        }
        binding.emailLayout.error = null
        binding.emailLayout.isErrorEnabled = false
        return true
    }

    /**
     * Rejects a blank name after trimming and focuses the field.
     */
    private fun validateName(): Boolean {

        val name = binding.nameField.text.toString().trim()

        if (name.isEmpty()) {

            binding.nameLayout.error = applicationLevel.getLocalizedString(R.string.valid_name_alert, "valid_name_alert")

            showKeyboardFor(binding.nameField)

            return false
        }

        return true
    }

    /**
     * Trims characters up to and including space, so a password of only spaces counts as empty.
     */
    private fun validatePassword(): Boolean {
        val password = binding.passwordField.text.toString().trim { it <= ' ' }
        if (password.isEmpty()) {
            binding.passwordLayout.error = applicationLevel.getLocalizedString(R.string.please_enter_your_password, "please_enter_your_password")
            showKeyboardFor(binding.passwordField)
            // Removes the error icon from the password field's end.
            binding.passwordLayout.setErrorIconDrawable(null)
            return false
        }
        binding.passwordLayout.error = null
        binding.passwordLayout.isErrorEnabled = false
        return true
    }

    /**
     * Sends the phone, the fixed client-id string and the OTP as a ResetPassword event; the result
     * comes back as resetPasswordState.
     */
    private fun requestPasswordReset(phone: String, otp: String) {
        provideViewModel().processEvent(
            SignupEvent.ResetPassword(
                phone.trim(),
                "YOUR_CLIENT_ID", otp
            )
        )
    }

    /**
     * Email and password login: it checks for empty fields, then checks the format without the org
     * prefix, then adds the prefix back where needed before sending EmailLogin.
     */
    private fun submitEmailLogin() {

        if (!validateEmail()) {
            return
        }

        if (!validatePassword()) {
            return
        }

        var email = binding.emailField.text.toString().trim()

        // The org prefix is stripped first so isValidEmail checks only the typed address.
        email = email.replace("${sessionUtility.getOrgId()}-", "")

        var password: String = binding.passwordField.text.toString().trim()

        // The password is stored in userData before the format check, so a later OTP step can
        // reuse it.
        userData.put("password", password)

        if (!AppUtils.isValidEmail(email)) {

            binding.emailLayout.error = applicationLevel.getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert")

            showKeyboardFor(binding.emailField)

            return
        }

        if (AppUtils.isNetworkAvailable(applicationContext)) {

            DisplayUtils.hideKeyboard(this)

            val hint = emailHint
            if (hint != null && hint.isEmpty() || email.indexOf('@') > 0) {

                email = "${sessionUtility.getOrgId()}-$email"
            }

            provideViewModel().processEvent(SignupEvent.EmailLogin(email, password))

        } else {

            DisplayUtils.showToast(
                applicationLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2")
            )
        }
    }

    /**
     * Email OTP sign-up or sign-in: it validates the name when shown and the email, builds a fresh
     * signup payload, then sends Signup with or without IP info.
     */
    private fun submitNewEmail(source: String) {

        if (showNameField && !validateName()) {

            return
        }

        if (!validateEmail()) {
            return
        }

        val signupData = JSONObject()

        // The payload email carries the org prefix; the email argument of the Signup event has it
        // removed again.
        signupData.put("email", "${sessionUtility.getOrgId()}-" + binding.emailField.text.toString().trim())

        signupData.put("fname", binding.nameField.text.toString().trim())

        val signupParams = JSONObject()

        // Defaults the source to "other" when the extra is missing; sourceId may be null.
        signupParams.put("source", intent?.getStringExtra("source") ?: "other")
        signupParams.put("sourceId", intent?.getStringExtra("sourceId"))

        signupData.put("signupParams", signupParams)

        // IP lookup is best effort: on error the Signup is sent without an ip, and on success the
        // ipInfo object is added and its ip is passed on.
        ApiClient.fetchIpInfo(object : ApiClient.IpInfoCallback {

            override fun onError(error: ApiError) {

                provideViewModel().processEvent(
                    SignupEvent.Signup(
                        signupData.getString("email").toString().replace("${sessionUtility.getOrgId()}-", ""),
                        source,
                        signupData.getString("fname").toString(),
                        signupData.toString()
                    )
                )
            }

            override fun onIpInfo(ipInfoJson: JSONObject) {

                signupData.put("ipInfo", ipInfoJson)

                val ip = ipInfoJson.optString("ip", "")
                postSignupData(
                    source, ip, signupData,
                    signupData.getString("email").toString().replace("${sessionUtility.getOrgId()}-", ""),
                    signupData.getString("fname").toString()
                )
            }
        })
    }

    /**
     * Uses the number passed in, or else the picker code plus the trimmed field, so the length
     * check counts the country code.
     */
    private fun submitPhoneNumber(mobileNumber: String?) {

        val phone = if (!mobileNumber.isNullOrEmpty()) {
            mobileNumber.toString()
        } else {
            binding.countryPicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text.toString().trim()
        }

        if (phone.isNotEmpty()) {

            // For example, "+91" plus "12" is "+9112", five characters, and passes this check;
            // "+9" plus "1" does not.
            if (phone.length < 5) {

                DisplayUtils.showToast(
                    applicationLevel.getLocalizedString(R.string.please_enter_a_valid_mobile_number, "please_enter_a_valid_mobile_number")
                )

                return
            }

            // Phone-primary sign-up stores the number. Numbers starting with +91 get an OTP
            // through sendPhoneOtp; other numbers sign up through loginWithPhone.
            if (isPhonePrimary && isSignUp) {

                userData.put("phone", phone)

                if (phone.startsWith("+91")) {

                    sendPhoneOtp(phone)
                } else {

                    loginWithPhone("signup")
                }
            } else {

                // Every other case logs in with the phone plus any email and password already in
                // userData.
                loginWithCredentials(phone, isVerifyPhone)
            }

            return
        }

        DisplayUtils.showToast(
            applicationLevel.getLocalizedString(R.string.please_enter_your_mobile_number, "please_enter_your_mobile_number")
        )
    }

    /**
     * Handles the next-button action by trying branches in a fixed order, each ending in return:
     * phone collection for phone-primary social or unverified users, OTP by primaryField, password
     * reset from the login OTP flow, email login, email verification and email OTP, multiple
     * accounts, phone submission or resend, and finally the typed OTP.
     */
    private fun onSubmitClicked() {

        // Phone-primary sign up or social login still needing a phone number
        if (isPhonePrimary && binding.otpView.visibility == View.GONE &&
            (isSocialLogin || isEmailLogin && phoneOtpUnverified)
        ) {

            // Picker code and raw field text, untrimmed, as they will be stored.
            val phone = "${binding.countryPicker.selectedCountryCodeWithPlus}${binding.edtPhoneNumber.text}"

            if (!isEmailLogin) {

                userData.put("password", "")
            }

            // Stored only when at least five characters, so a bare country code never overwrites
            // userData's phone.
            if (phone.length >= 5) {

                userData.put("phone", phone)
            }

            if (phone.isEmpty()) {

                DisplayUtils.showToast(
                    applicationLevel.getLocalizedString(R.string.please_enter_your_mobile_number, "please_enter_your_mobile_number")
                )

                return
            }

            // For +91 the national part must be exactly 10 digits: "+91" with "98765" is rejected
            // here, although it would pass the general length check.
            if (phone.startsWith("+91") && binding.edtPhoneNumber.text.toString().trim().length != 10) {

                DisplayUtils.showToast(
                    applicationLevel.getLocalizedString(R.string.please_enter_a_valid_mobile_number, "please_enter_a_valid_mobile_number")
                )

                return
            }

            if (phone.length < 5) {

                DisplayUtils.showToast(
                    applicationLevel.getLocalizedString(R.string.please_enter_a_valid_mobile_number, "please_enter_a_valid_mobile_number")
                )

                return
            }

            // The OTP is sent for +91 numbers; other countries skip the OTP and register directly
            // on sign-up, or update the existing user when the phone was unverified.
            if (phoneOtpUnverified || isSignUp) {

                if (binding.countryPicker.selectedCountryCodeWithPlus.toString().startsWith("+91")) {

                    primaryField = "phone"

                    sendPhoneOtp(userData.getString("phone").toString())
                } else if (isSignUp) {

                    provideViewModel().processEvent(
                        SignupEvent.Register(SignupPayloadBuilder.build(userData, intent).toString())
                    )
                } else {

                    provideViewModel().processEvent(SignupEvent.UpdateUser(applicationLevel.getUserId(), userData.toString()))
                }
            }

            return
        }

        // A phone OTP check that passes goes either to a user update, for an unverified phone
        // outside sign-up or any single-click checkout, or to a full Register with the OTP.
        if (primaryField != null && primaryField == "phone") {

            if (validateOtp("phone")) {

                // Single-click checkout keeps the phone already stored in readIntentExtras instead
                // of reading the field again.
                if (phoneOtpUnverified && (!isSignUp || isSingleClickCheckout)) {

                    if (!isSingleClickCheckout) {

                        val phone = binding.countryPicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text.toString().trim()

                        if (phone.length >= 5) {

                            userData.put("phone", phone)
                        }
                    }

                    userData.put("otp", binding.otpView.text.toString().trim())

                    provideViewModel().processEvent(SignupEvent.UpdateUser(applicationLevel.getUserId(), userData.toString()))
                } else {

                    userData.put("otp", binding.otpView.text.toString())

                    provideViewModel().processEvent(
                        SignupEvent.Register(SignupPayloadBuilder.build(userData, intent).toString())
                    )
                }
            }

            return
        }

        // An email OTP check that passes goes to UpdateUser only for unverified-phone logins
        // outside sign-up and checkout; otherwise the OTP is verified against userData's email.
        if (primaryField != null && primaryField == "email") {

            if (validateOtp("email")) {

                if (phoneOtpUnverified && !isSignUp && !isSingleClickCheckout) {

                    val phone = binding.countryPicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text.toString().trim()

                    if (!isSingleClickCheckout && phone.length >= 5) {

                        userData.put("phone", phone)
                    }

                    provideViewModel().processEvent(SignupEvent.UpdateUser(applicationLevel.getUserId(), userData.toString()))
                } else {

                    // The org prefix is removed before the email is written back, so
                    // VerifyEmailOtp gets the plain address.
                    val email = userData.getString("email").toString().replace("${sessionUtility.getOrgId()}-", "")

                    userData.put("email", email)

                    // Single-click checkout adds the "signedIn" argument to the verification
                    // event.
                    if (isSingleClickCheckout) {

                        provideViewModel().processEvent(
                            SignupEvent.VerifyEmailOtp(
                                userData.getString("email").toString(),
                                binding.otpView.text.toString(),
                                userData.toString(),
                                "signedIn"
                            )
                        )
                    } else {

                        provideViewModel().processEvent(
                            SignupEvent.VerifyEmailOtp(
                                userData.getString("email").toString(),
                                binding.otpView.text.toString(),
                                userData.toString()
                            )
                        )
                    }
                }
            }

            return
        }

        // In the login OTP flow with phone primary, a visible, non-resend OTP requests a password
        // reset for that number. Any other tap here does nothing.
        if (isPhonePrimary && !otpMobileNumber.isNullOrEmpty()) {

            if (binding.otpView.visibility == View.VISIBLE && !resendRequested && validateOtp("phone")) {

                requestPasswordReset(otpMobileNumber!!, binding.otpView.text.toString())
            }

            return
        }

        // Email and password login takes priority over the verification and phone flows below.
        if (isEmailLogin) {

            submitEmailLogin()

            return
        }

        // This block covers screens with no phone involved: email verification and email OTP.
        if (!isVerifyPhone && !isPhoneLogin && otpMobileNumber.isNullOrEmpty()) {

            // The first tap sends a code to the typed email; once the OTP input is visible, a code
            // of at least five characters is submitted as VerifyEmail.
            if (isVerifyEmail) {

                if (binding.otpView.visibility == View.VISIBLE) {

                    val otp = binding.otpView.text

                    if (otp == null || otp.length < 5) {

                        DisplayUtils.showToast(applicationLevel.getLocalizedString(R.string.invalid_otp, "invalid_otp"))
                    } else {

                        provideViewModel().processEvent(SignupEvent.VerifyEmail(binding.otpView.text.toString()))
                    }
                } else {

                    if (!validateEmail()) {

                        return
                    }

                    requestPhoneOtp(binding.emailField.text.toString().trim())
                }

                return
            }

            // Once the OTP input is visible and no resend is pending, only a code of exactly five
            // characters is sent; before that, the email is submitted for an OTP.
            if (isEmailOtpLogin) {

                if (!resendRequested && binding.otpView.visibility == View.VISIBLE) {

                    if (binding.otpView.text.toString().isEmpty()) {

                        DisplayUtils.showToast(applicationLevel.getLocalizedString(R.string.please_enter_otp, "please_enter_otp"))

                        return
                    }

                    if (binding.otpView.text.toString().length < 5) {

                        DisplayUtils.showToast(applicationLevel.getLocalizedString(R.string.invalid_otp, "invalid_otp"))

                        return
                    }

                    val otp = binding.otpView.text

                    if (otp != null && otp.length == 5) {

                        provideViewModel().processEvent(
                            SignupEvent.VerifyEmailOtp(binding.emailField.text.toString(), binding.otpView.text.toString())
                        )

                        return
                    }

                    DisplayUtils.showToast(applicationLevel.getLocalizedString(R.string.invalid_otp, "invalid_otp"))

                    return
                }

                // The name field being shown decides whether the OTP request is a "signup" or a
                // "signin".
                submitNewEmail(if (showNameField) "signup" else "signin")
            }

            return
        }

        // After the account lookup reported several accounts, the typed email selects one and an
        // OTP is requested for that phone and email.
        if (isMultipleAccounts) {

            if (!validateEmail()) {

                return
            }

            val phone = if (!otpMobileNumber.isNullOrEmpty()) {
                otpMobileNumber
            } else {
                "${binding.countryPicker.selectedCountryCodeWithPlus}${binding.edtPhoneNumber.text}"
            }

            requestOtpWithEmail(phone!!, binding.emailField.text.toString().trim())

            return
        }

        // No OTP on screen yet (or a resend): submit the phone number first
        if (resendRequested || binding.otpView.visibility != View.VISIBLE) {

            // A resend, or the first tap with no login OTP number, resubmits the phone. The
            // existing line comment in this branch explains why resendRequested is not cleared
            // here.
            if (resendRequested || otpMobileNumber.isNullOrEmpty()) {

                submitPhoneNumber(otpMobileNumber)

                // resendRequested stays set until the send result renders, so the resend toast
                // can still read it.

                return
            }
        }

        // Phone codes need at least four characters, unlike the five that email codes need.
        if (binding.otpView.text.toString().isEmpty()) {

            DisplayUtils.showToast(applicationLevel.getLocalizedString(R.string.please_enter_otp, "please_enter_otp"))

            return
        }

        if (binding.otpView.text.toString().length < 4) {

            DisplayUtils.showToast(applicationLevel.getLocalizedString(R.string.invalid_otp, "invalid_otp"))

            return
        }

        // Outside phone login and the login OTP flow, a typed phone code either verifies the phone
        // of a signed-in user or completes registration.
        if (!isPhoneLogin && otpMobileNumber.isNullOrEmpty()) {

            // Plain phone verification sends the picker number and OTP as a user update; social
            // logins and sign-ups fall through to Register.
            if (isVerifyPhone && !isSocialLogin && !isSignUp) {

                val phone = binding.countryPicker.selectedCountryCodeWithPlus + binding.edtPhoneNumber.text.toString().trim()

                if (phone.length >= 5) {

                    userData.put("phone", phone)
                }

                userData.put("otp", binding.otpView.text.toString().trim())

                provideViewModel().processEvent(SignupEvent.UpdateUser(applicationLevel.getUserId(), userData.toString()))

                return
            }

            // The OTP is stored untrimmed before the Register payload is built with the intent.
            userData.put("otp", binding.otpView.text.toString())

            provideViewModel().processEvent(
                SignupEvent.Register(SignupPayloadBuilder.build(userData, intent).toString())
            )

            if (isVerifyPhone) {

                AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.phoneVerifySubmitted())
            }

            return
        }

        // What remains is phone login: the code is sent through requestPasswordReset with the
        // login OTP number or the picker number.
        val phone = if (!otpMobileNumber.isNullOrEmpty()) {
            otpMobileNumber
        } else {
            "${binding.countryPicker.selectedCountryCodeWithPlus}${binding.edtPhoneNumber.text}"
        }

        requestPasswordReset(phone!!, binding.otpView.text.toString())
    }

    /**
     * Empty codes fail for both types. Phone codes need at least 4 characters and email codes at
     * least 5, so "1234" passes for "phone" but fails for "email".
     */
    private fun validateOtp(type: String): Boolean {

        if (binding.otpView.text.toString().isEmpty()) {

            DisplayUtils.showToast(
                applicationLevel.getLocalizedString(R.string.please_enter_otp, "please_enter_otp")
            )

            return false
        }

        if (type == "phone" && binding.otpView.text.toString().length < 4) {

            DisplayUtils.showToast(
                applicationLevel.getLocalizedString(R.string.invalid_otp, "invalid_otp")
            )

            return false
        }

        if (type == "email" && binding.otpView.text.toString().length < 5) {

            DisplayUtils.showToast(
                applicationLevel.getLocalizedString(R.string.invalid_otp, "invalid_otp")
            )

            return false
        }

        return true
    }

    /**
     * Switches to the OTP step: it restarts the 30-second countdown, shows the number in the
     * subtitle, logs the screen event, and hides the phone input.
     */
    private fun showOtpSentMessage(phone: String) {

        startResendTimer()

        binding.subtitle.text = applicationLevel.getLocalizedFormattedString(R.string.otp_sent_to, "otp_sent_to", "\n${phone.trim()}")
        AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.otpScreenShown())
        binding.phoneLayout.visibility = View.GONE
        binding.otpView.visibility = View.VISIBLE
    }

    /**
     * Resets the screen to phone entry only, titled as verification or as entry, and prefills the
     * number and country from the PHONE_NUMBER and CCP extras.
     */
    private fun showPhoneEntryLayout() {

        binding.subtitle.text = if (isVerifyPhone) {

            applicationLevel.getLocalizedString(R.string.verify_phone_label, "verify_phone_label")
        } else {

            applicationLevel.getLocalizedString(R.string.enter_phone_number, "enter_phone_number")
        }
        binding.otpView.visibility = View.GONE
        binding.nameLayout.visibility = View.GONE
        binding.emailLayout.visibility = View.GONE
        binding.passwordLayout.visibility = View.GONE
        binding.phoneLayout.visibility = View.VISIBLE

        // A PHONE_NUMBER extra is not prefilled during single-click checkout, where
        // readIntentExtras already put the phone into userData.
        val phoneNumber = intent.getStringExtra("PHONE_NUMBER")
        if (phoneNumber != null && phoneNumber.isNotEmpty() && !isSingleClickCheckout) {

            binding.edtPhoneNumber.setText(intent.getStringExtra("PHONE_NUMBER"))
        }

        // CCP is a country name code applied to the picker when present.
        val ccp = intent.getStringExtra("CCP")
        if (ccp != null) {

            binding.countryPicker.setDefaultCountryUsingNameCodeAndApply(ccp)
        }
    }

    /**
     * The chosen email is stored in userData before SendOtp is sent with both phone and email.
     */
    private fun requestOtpWithEmail(phone: String, email: String) {

        userData.put("email", email)

        provideViewModel().processEvent(SignupEvent.SendOtp("otp", phone, email))
    }

    /**
     * Sets a new listener each time before registering. A received consent intent is launched
     * through smsConsentLauncher, and the timeout callback does nothing.
     */
    private fun registerSmsReceiver() {

        smsReceiver.listener = object : SmsBroadcastReceiver.Listener {

            override fun onSmsReceived(intent: Intent) {

                getSmsConsentLauncher().launch(intent)
            }

            override fun onTimeout() {
            }
        }

        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)

        AppUtils.registerReceiverCompat(this, smsReceiver, intentFilter, true)
    }

    /**
     * Fills the OTP input from the consented SMS text.
     */
    private fun autofillOtpFromSms(message: String) {

        // The empty alternative lets a match start anywhere, so this finds the first run of four
        // digits: "code 123456" gives "1234".
        val pattern: Pattern = Pattern.compile("(|^)\\d{4}")

        val matcher: Matcher = pattern.matcher(message)

        if (matcher.find()) binding.otpView.setText(matcher.group(0)) // 4 digit OTP code
    }

    /**
     * Formats the number using the dial code that AppUtils detects from the same number.
     */
    private fun formatPhone(userPhone: String): String {

        return AppUtils.getFormattedPhoneNumber(userPhone, AppUtils.getCountryDialCode(this, userPhone))
    }

    /**
     * Reads every flow flag from the intent, prefills the phone for phone-primary users, then
     * picks the first layout. The primaryField and login-OTP layouts return early, so the
     * alternate-login hint and back blocking below are set only on the later paths.
     */
    private fun readIntentExtras() {

        // Keeps the soft keyboard hidden when the screen opens; showKeyboardFor switches the
        // window to always-visible later.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // The stored country name code is applied to the picker first; the USER_OBJ phone below
        // can override it.
        sessionUtility.getCountryNameCode()?.let { binding.countryPicker.setDefaultCountryUsingNameCodeAndApply(it) }

        isPhoneLogin = intent.getBooleanExtra("IS_LOGIN_PHONE", false)

        isSignUp = intent.getBooleanExtra("IS_SIGN_UP", false)

        primaryField = intent.getStringExtra("PRIMARY_FIELD_VERIFICATION")

        isSingleClickCheckout = intent.getBooleanExtra("IS_SINGLE_CLICK_CHECKOUT", false)

        intent.getStringExtra("PHONE_NUMBER")?.let {

            phoneNumber = it
        }

        isSocialLogin = intent.getBooleanExtra("IS_SOCIAL_LOGIN", false)

        // USER_OBJ replaces the whole payload, so it must be read before anything else is put into
        // userData.
        intent.getStringExtra("USER_OBJ")?.let {
            userData = JSONObject(it)
        }

        // Single-click checkout stores a number of at least five characters at once, since its OTP
        // step does not read the phone field.
        if (isSingleClickCheckout) {

            if (phoneNumber != null && phoneNumber!!.length >= 5) {

                userData.put("phone", phoneNumber)
            }
        }

        isEmailOtpLogin = intent.getBooleanExtra("is_login_with_email_otp", false)

        showNameField = intent.getBooleanExtra("SHOW_NAME_FIELD", true)

        isFromLoginPage = intent.getBooleanExtra("is_from_login_page", false)

        isPostPayment = intent.getBooleanExtra("IS_POST_PAYMENT", false)

        emailId = intent.getStringExtra("EMAIL_ID")

        userName = intent.getStringExtra("NAME")

        isFromCustomFields = intent.getBooleanExtra("IS_FROM_CUSTOM_FIELDS", false)

        isEmailLogin = intent.getBooleanExtra("IS_EMAIL_LOGIN", false)

        isVerifyEmail = intent.getBooleanExtra("IS_VERIFY_EMAIL", false)

        isVerifyPhone = intent.getBooleanExtra("IS_VERIFY_PHONE", false)

        otpMobileNumber = intent.getStringExtra("MOBILE_NUMBER_FROM_LOGIN_OTP_FLOW")

        if (intent.hasExtra("COURSE_WEB_URL")) {

            courseWebUrl = intent.getStringExtra("COURSE_WEB_URL")
        }

        cartReady = intent.getStringExtra("IS_CART_READY")

        if (intent.hasExtra("GO_TO_TAB")) {

            goToTab = intent.getStringExtra("GO_TO_TAB")
        }

        if (intent.hasExtra("BOOK_ENTITY_FLAG")) {

            bookEntityFlag = intent.getBooleanExtra("BOOK_ENTITY_FLAG", false)
        }

        // getBoolean throws if the entry is present but not a boolean.
        if (userData.has("phoneOTPLoginUnverified")) {

            phoneOtpUnverified = userData.getBoolean("phoneOTPLoginUnverified")
        }

        // Unverified or checkout phone-primary users get the stored phone split into picker code
        // and field; numbers starting with +91 just drop that prefix.
        if (isPhonePrimary && (phoneOtpUnverified || isSingleClickCheckout)) {

            val userPhone = userData.optString("phone", "").toString()

            if (!userPhone.isNullOrEmpty() && userPhone.startsWith("+91")) {

                binding.countryPicker.setCountryForPhoneCode(91)

                binding.edtPhoneNumber.setText(userPhone.replace("+91", ""))
            } else if (!userPhone.isNullOrEmpty()) {

                val code = AppUtils.getCountryDialCode(this, userPhone)

                // The detected dial code such as "+44" becomes 44 for the picker; the !! throws
                // when no dial code is found.
                binding.countryPicker.setCountryForPhoneCode(Integer.parseInt(code!!.replace("+", "").toString()))

                binding.edtPhoneNumber.setText(formatPhone(userPhone))
            }
        }

        // The phone OTP was already sent before this screen opened, so only the OTP step is shown
        // for userData's phone.
        if (primaryField != null && primaryField == "phone") {

            binding.phoneLayout.visibility = View.GONE
            binding.resendButton.visibility = View.GONE
            binding.emailLayout.visibility = View.GONE
            binding.nameLayout.visibility = View.GONE
            binding.passwordLayout.visibility = View.GONE

            showOtpSentMessage(userData.getString("phone").toString())
            return
        }

        // The email OTP screen opens with 5 boxes and the countdown running, addressed to
        // userData's email.
        if (primaryField != null && primaryField == "email") {

            binding.phoneLayout.visibility = View.GONE
            binding.resendButton.visibility = View.GONE
            binding.emailLayout.visibility = View.GONE
            binding.nameLayout.visibility = View.GONE
            binding.passwordLayout.visibility = View.GONE

            binding.otpView.setItemCount(5)
            binding.otpView.setItemWidth(
                DisplayUtils.dpToPx(55)
            )
            binding.otpView.setItemSpacing(
                DisplayUtils.dpToPx(12)
            )

            startResendTimer()
            var email = userData.getString("email").toString()

            if (email.startsWith("${sessionUtility.getOrgId()}-")) {

                email = email.replace("${sessionUtility.getOrgId()}-", "")
            }

            binding.subtitle.text = applicationLevel.getLocalizedFormattedString(R.string.otp_sent_to, "otp_sent_to", "\n${email.trim()}")

            binding.otpView.visibility = View.VISIBLE
            binding.otpView.requestFocus()

            DisplayUtils.showKeyboard(binding.otpView, this)
            return
        }

        // A number from the login OTP flow means the code was already sent to it.
        val mobileNumber = otpMobileNumber
        if (mobileNumber != null) {

            binding.phoneLayout.visibility = View.GONE
            binding.resendButton.visibility = View.GONE
            binding.emailLayout.visibility = View.GONE
            binding.nameLayout.visibility = View.GONE
            binding.passwordLayout.visibility = View.GONE
            showOtpSentMessage(mobileNumber)
        } else {

            // Email OTP sign-in shows the name field when SHOW_NAME_FIELD allows, prefilling NAME
            // and EMAIL_ID.
            if (isEmailOtpLogin) {

                if (showNameField) {

                    binding.nameLayout.visibility = View.VISIBLE

                    if (!userName.isNullOrEmpty()) {

                        binding.nameField.setText(userName)
                    }
                } else {

                    binding.nameLayout.visibility = View.GONE
                }

                // The literal string "null" is treated as a missing email.
                if (!emailId.isNullOrEmpty() && !emailId.equals("null")) {
                    binding.emailField.setText(emailId)
                }

                binding.phoneLayout.visibility = View.GONE
                binding.subtitle.text = applicationLevel.getLocalizedString(R.string.enter_details, "enter_details")
                binding.resendButton.visibility = View.GONE
                binding.emailLayout.visibility = View.VISIBLE
                binding.passwordLayout.visibility = View.GONE
                binding.phoneLayout.visibility = View.GONE
                binding.skipButton.visibility = View.GONE
                binding.otpView.visibility = View.GONE
                binding.otpView.visibility = View.GONE

                binding.otpView.setItemCount(5)
                binding.otpView.setItemWidth(
                    DisplayUtils.dpToPx(55)
                )
                binding.otpView.setItemSpacing(
                    DisplayUtils.dpToPx(12)
                )
            } else if (isEmailLogin) {

                // Email login shows email and password, with the resend button relabelled as
                // forgot password.
                showForgotPasswordLayout()
            } else if (isVerifyEmail) {

                // Email verification starts on the email field, prefilled with the session email,
                // and shows the resend button labelled with the verification remark.
                binding.nameLayout.visibility = View.GONE
                binding.phoneLayout.visibility = View.GONE

                binding.subtitle.text = applicationLevel.getLocalizedString(R.string.verify_email_label, "verify_email_label")
                binding.resendButton.text = applicationLevel.getLocalizedString(R.string.verify_email_remark, "verify_email_remark")

                binding.emailLayout.visibility = View.VISIBLE
                binding.resendButton.visibility = View.VISIBLE
                binding.passwordLayout.visibility = View.GONE
                binding.phoneLayout.visibility = View.GONE
                binding.otpView.visibility = View.GONE

                // Verification uses 5 narrower boxes: 50dp wide with 8dp spacing, against 55dp and
                // 12dp elsewhere.
                binding.otpView.setItemCount(5)
                binding.otpView.setItemWidth(DisplayUtils.dpToPx(50))
                binding.otpView.setItemSpacing(DisplayUtils.dpToPx(8))
                binding.emailField.hint = applicationLevel.getLocalizedString(R.string.enter_email_id, "enter_email_id")
                binding.emailField.setText(sessionUtility.getUserEmail())

                // Skip appears only when the organization does not make email verification
                // compulsory.
                if (!sessionUtility.getBoolean("userEmailVerifyCompulsory", false)) {

                    binding.skipButton.visibility = View.VISIBLE
                }
            } else {

                showPhoneEntryLayout()
            }

            // Alternate login changes the email hint to "Email/" plus the organization's display
            // name; setButtonTexts later applies the same hint.
            if (!isEmailOtpLogin) {

                if (sessionUtility.getOrganizationInfoByString("alternateLoginSupport").equals("true", true)) {

                    emailHint = applicationLevel.getLocalizedString(R.string.email, "email") + "/" +
                            sessionUtility.getOrganizationInfoByString("altLoginDispName")

                    binding.emailLayout.hint = emailHint
                }

                // Verification screens opened outside custom fields cannot be left with back
                if (!isFromCustomFields && (isVerifyPhone || isVerifyEmail)) {

                    // INVISIBLE keeps the back button's space in the layout while hiding it.
                    binding.backButton.visibility = View.INVISIBLE

                    backBlocked = true

                    // Email verification stays leavable unless it is compulsory; phone
                    // verification outside custom fields always blocks back.
                    if (isVerifyEmail && !sessionUtility.getBoolean("userEmailVerifyCompulsory", false)) {

                        backBlocked = false
                    }
                }
            }
        }
    }

    /**
     * Raises the keyboard only when the view actually takes focus.
     */
    private fun showKeyboardFor(view: View) {

        if (!view.requestFocus()) {

            return
        }

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    /**
     * Used for phone sign-ups outside +91 and for resends in the email OTP path. It adds
     * signupParams to the shared userData and sends Signup using userData's email and fname;
     * getString throws if either is missing.
     */
    private fun loginWithPhone(source: String) {

        val signupParams = JSONObject()

        signupParams.put("source", intent?.getStringExtra("source") ?: "other")
        signupParams.put("sourceId", intent?.getStringExtra("sourceId"))

        userData.put("signupParams", signupParams)

        ApiClient.fetchIpInfo(object : ApiClient.IpInfoCallback {
            override fun onError(error: ApiError) {

                // Without IP info, the four-argument Signup is sent with the whole userData as its
                // payload.
                provideViewModel().processEvent(
                    SignupEvent.Signup(
                        userData.getString("email").toString().replace("${sessionUtility.getOrgId()}-", ""),
                        source,
                        userData.getString("fname").toString(),
                        userData.toString()
                    )
                )
            }

            override fun onIpInfo(ipInfoJson: JSONObject) {

                userData.put("ipInfo", ipInfoJson)

                val ip = ipInfoJson.optString("ip", "")
                postSignupData(
                    source, ip, userData,
                    userData.getString("email").toString().replace("${sessionUtility.getOrgId()}-", ""),
                    userData.getString("fname").toString()
                )
            }
        })
    }

    /**
     * Called 1500 ms after each next-button tap to undo the disabling done in onNextClicked.
     */
    private fun enableNextButton() {

        binding.nextButton.isEnabled = true
        binding.nextButton.isClickable = true
    }

    /**
     * Sends the five-argument Signup that includes the ip. A null userData is sent as the string
     * "null", because toString on a null reference returns that.
     */
    private fun postSignupData(
        source: String, ip: String, userData: JSONObject?, email: String, name: String
    ) {

        provideViewModel().processEvent(
            SignupEvent.Signup(
                email, source, name, ip, userData.toString()
            )
        )
    }

    /**
     * Phone login sends only the number. A sign-up also sends userData's email, without the org
     * prefix, and its password, and getString throws if either is missing. resendRequested is
     * passed as its value at call time.
     */
    private fun sendPhoneOtp(phone: String) {

        if (!isSignUp) {

            provideViewModel().processEvent(
                SignupEvent.Login(phone, "YOUR_CLIENT_ID", false, resendRequested)
            )
        } else {

            val email = userData.getString("email").replace("${sessionUtility.getOrgId()}-", "")
            val password = userData.getString("password")

            provideViewModel().processEvent(
                SignupEvent.Login(phone, "YOUR_CLIENT_ID", false, resendRequested, email, password)
            )
        }
    }

    /**
     * Sends Login with the phone, isPhoneLogin, the resend flag, and any email and password in
     * userData, defaulting to empty strings.
     */
    private fun loginWithCredentials(phone: String, isFromSignup: Boolean) {

        val email = userData.optString("email", "")
        val password = userData.optString("password", "")

        val username = email.replace("${sessionUtility.getOrgId()}-", "")

        provideViewModel().processEvent(
            SignupEvent.Login(phone, "YOUR_CLIENT_ID", isPhoneLogin, resendRequested, username, password)
        )

    }

    /**
     * Runs after readIntentExtras, so the email hint set here replaces any hint that
     * readIntentExtras put on emailLayout.
     */
    private fun setButtonTexts() {
        binding.skipButton.text = applicationLevel.getLocalizedString(R.string.skip_for_now, "skip_for_now")
        binding.nextButton.text = applicationLevel.getLocalizedString(R.string.next, "next")
        binding.passwordLayout.hint = applicationLevel.getLocalizedString(R.string.password, "password")
        binding.emailLayout.hint = emailHint ?: applicationLevel.getLocalizedString(R.string.enter_email, "email")
    }

    private fun setClickListeners() {

        binding.backButton.setOnClickListener { onBackClicked(it) }
        binding.nextButton.setOnClickListener { onNextClicked(it) }
        binding.skipButton.setOnClickListener { onSkipClicked(it) }

        binding.resendButton.setOnClickListener { onResendClicked(it) }

        // A fully typed OTP behaves like a tap on the next button.
        binding.otpView.setOtpCompletionListener { otp -> onOtpCompleted(otp) }
    }


    /**
     * The button is disabled while onSubmitClicked runs and for 1500 ms after, so rapid taps
     * cannot send the same event twice.
     */
    private fun onNextClicked(it: View? = null) {

        binding.nextButton.isEnabled = false
        binding.nextButton.isClickable = false

        onSubmitClicked()

        val handler = Handler(Looper.getMainLooper())

        // The delayed re-enable is posted on the main looper and runs even if the submit already
        // moved the screen on.
        handler.postDelayed({

            enableNextButton()
        }, 1500)
    }

    /**
     * Marking the skip stops onBackPressed from logging a back event; backBlocked can still keep
     * the user on the screen.
     */
    private fun onSkipClicked(it: View? = null) {

        this.skipped = true

        AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.skipClicked())

        onBackPressed()
    }

    /**
     * The resend button has three meanings, decided by its text and flags: resend an OTP by
     * primaryField, forgot password on email login, or resend through the next-button path.
     */
    private fun onResendClicked(it: View? = null) {

        // The button shows the resend text only after the countdown finishes, so this check stops
        // resends while the timer runs.
        if (binding.resendButton.text.equals(applicationLevel.getLocalizedString(R.string.resend_code, "resend_code")) && (!primaryField.isNullOrEmpty())) {

            resendRequested = true

            binding.otpView.setText("")

            // A phone primaryField resends through sendPhoneOtp. Any other primaryField repeats
            // the sign-up via loginWithPhone, which reads email and fname from userData.
            if (primaryField == "phone") {
                sendPhoneOtp(userData.getString("phone"))
            } else {

                loginWithPhone("signup")
            }

            // startResendTimer clears resendRequested right after the request reads it, so the
            // send-result render sees false.
            startResendTimer()

            return
        }

        binding.otpView.setText("")

        // Email and password screens use this button as forgot password: a valid email opens the
        // reset confirmation dialog.
        if (!isPhoneLogin && !isVerifyPhone && !isEmailOtpLogin && otpMobileNumber.isNullOrEmpty()) {

            val email = binding.emailField.text.toString().trim()

            if (!AppUtils.isValidEmail(email)) {

                binding.emailLayout.error = applicationLevel.getLocalizedString(R.string.valid_email_id_alert, "valid_email_id_alert")
                showKeyboardFor(binding.emailField)
            } else {

                AnalyticsTracker.forgotPasswordClicked()

                showResetPasswordDialog()
            }

            return
        }

        // While the countdown is showing, the tap is ignored after the OTP input has already been
        // cleared.
        if (!binding.resendButton.text.equals(applicationLevel.getLocalizedString(R.string.resend_code, "resend_code"))) {

            return
        }

        if (isVerifyPhone) {

            AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.verifyPhoneResend())
        } else if (isPhoneLogin) {

            AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.phoneLoginResend())
        } else if (!otpMobileNumber.isNullOrEmpty()) {

            // Only the login OTP flow restarts the countdown here; the other flows restart it when
            // the send result renders.
            startResendTimer()
        }

        resendRequested = true

        // performClick runs onNextClicked, where resendRequested routes the submit back to phone
        // submission.
        binding.nextButton.performClick()
    }

    /**
     * Submits as soon as the OTP view reports a complete code, without waiting for a tap.
     */
    private fun onOtpCompleted(otp: String) {

        binding.nextButton.performClick()

    }

    private fun onBackClicked(it: View) {

        onBackPressed()
    }

    /**
     * Starts a 30-second countdown shown on the resend button; when it finishes, the button turns
     * into the resend action.
     */
    private fun startResendTimer() {

        // Clearing the flag here means every caller that needs resendRequested must read it before
        // calling this.
        this.resendRequested = false

        binding.resendButton.visibility = View.VISIBLE

        binding.resendButton.typeface = Typeface.DEFAULT

        binding.resendButton.setTextColor(getColor(R.color.white))

        val countdownMillis = 30000

        // Cancels any earlier countdown, so a second call cannot leave two timers writing to the
        // button.
        cancelOtpTimer()

        otpTimer = object : CountDownTimer(countdownMillis.toLong(), 1000) {

            override fun onTick(millisUntilFinished: Long) {

                // Integer division drops the fraction: 29400 ms left shows as 29 seconds.
                val timeStr = DisplayUtils.formatSeconds((millisUntilFinished / 1000).toInt())

                binding.resendButton.text = applicationLevel.getLocalizedFormattedString(R.string.resend_code_in_sec, "resend_code_in_sec", timeStr)
            }

            // Changes the text to the exact resend_code string that onResendClicked compares
            // against, and uses bold primary-color styling.
            override fun onFinish() {

                this@EmailPhoneLoginActivity.cancelOtpTimer()

                binding.resendButton.text = applicationLevel.getLocalizedString(R.string.resend_code, "resend_code")

                binding.resendButton.typeface = Typeface.DEFAULT_BOLD

                binding.resendButton.setTextColor(getColor(R.color.colorPrimary))
            }
        }.start()
    }


    /**
     * The picked email is sent with otpMobileNumber, or with the picker and field number when it
     * is not set.
     */
    private fun showEmailPicker(emails: List<String>) {

        val onPicked: (String) -> Unit = { selectedEmail ->

            requestOtpWithEmail(
                otpMobileNumber ?: "${binding.countryPicker.selectedCountryCodeWithPlus}${binding.edtPhoneNumber.text}",
                selectedEmail
            )

            Log.d("EMAIL SCREEN SUBMIT CLICKED", selectedEmail)
        }

        binding.composeView.apply {
            // The composition is disposed when the view leaves the window, so the picker's state
            // does not outlive this screen.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool)
            setContent {

                EmailVerificationComposeScreen(
                    emails = emails,
                    onBackClick = { finish() },
                    onEmailSelect = onPicked
                )
            }
        }
    }

    /**
     * Email and password layout. The resend button becomes the forgot-password action that
     * onResendClicked handles.
     */
    private fun showForgotPasswordLayout() {
        binding.nameLayout.visibility = View.GONE
        binding.phoneLayout.visibility = View.GONE
        binding.subtitle.text = applicationLevel.getLocalizedString(R.string.enter_email, "enter_email")
        binding.resendButton.text = applicationLevel.getLocalizedString(R.string.forgotpassword, "forgotpassword")
        binding.emailLayout.visibility = View.VISIBLE
        binding.passwordLayout.visibility = View.VISIBLE
        binding.phoneLayout.visibility = View.GONE
        binding.otpView.visibility = View.GONE
        if (!emailId.isNullOrEmpty()) {

            binding.emailField.setText(emailId)
        }
        // After payment, a prefilled email is locked so the user signs in with the address used
        // for the order.
        if (isPostPayment) {
            if (!emailId.isNullOrEmpty()) {
                binding.emailField.isEnabled = false
                binding.emailField.isClickable = false
            }
        }
    }


    /**
     * The view-based email list is hidden and the Compose picker takes its place.
     */
    private fun showEmailComposeView(emails: List<String>) {

        binding.emailListContainer.visibility = View.GONE
        binding.composeView.visibility = View.VISIBLE
        showEmailPicker(emails)
    }

    /**
     * After the user confirms, a ForgotPassword request is sent for the org-prefixed email when
     * there is a network connection; the result renders through resetPasswordState.
     */
    private fun showResetPasswordDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle(applicationLevel.getLocalizedString(R.string.reset_password, "reset_password"))
            .setMessage(applicationLevel.getLocalizedString(R.string.resetpasswordconfmsg, "resetpasswordconfmsg"))
            .setCancelable(true)
            .setPositiveButton(applicationLevel.getLocalizedString(R.string.ok, "ok")) { dialogInterface, i ->

                if (AppUtils.isNetworkAvailable(this)) {

                    val email = "${sessionUtility.getOrgId()}-${binding.emailField.text.toString().trim()}"
                    provideViewModel().processEvent(SignupEvent.ForgotPassword(email))
                } else {

                    DisplayUtils.showToast(applicationLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"))
                }

            }.show()
    }

    /**
     * Supplies the activity-scoped view model to BaseMviActivity.
     */
    override fun getViewModel(): SignupViewModel = signupViewModel

    /**
     * Every event in this screen goes through this accessor.
     */
    fun provideViewModel(): SignupViewModel {
        return viewModel
    }

    /**
     * Logs a back event for phone login, email verification or phone verification unless skip was
     * pressed, hides the keyboard, then leaves only when back is not blocked.
     */
    override fun onBackPressed() {

        if (!skipped) {

            if (isPhoneLogin) {

                AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.phoneLoginBack())
            } else if (isVerifyEmail) {

                AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.verifyEmailBack())
            } else if (isVerifyPhone) {

                AnalyticsTracker.trackEvent(AnalyticsTracker.AnalyticsEvents.verifyPhoneBack())
            }
        }

        DisplayUtils.hideKeyboard(this)

        // Returning before super keeps the activity open on blocked verification screens.
        if (backBlocked) {

            return
        }

        super.onBackPressed()
    }

    /**
     * The order matters: binding first, isPhonePrimary before readIntentExtras reads it, and
     * readIntentExtras before setButtonTexts so the email hint is already known.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = EmailPhoneLoginBinding.inflate(layoutInflater)

        // Compared ignoring case, so "TRUE" also makes phone the primary field.
        isPhonePrimary = sessionUtility.getOrganizationInfoByString("primaryFieldPhone").equals("true", true)

        setContentView(binding.root)

        readIntentExtras()

        setButtonTexts()

        setClickListeners()

        // Consent is requested once per creation; the consent intent reaches the screen later
        // through smsReceiver.
        requestSmsConsent()
    }

    /**
     * Cancelling the countdown stops its callbacks from writing to the resend button after the
     * screen is destroyed.
     */
    override fun onDestroy() {

        super.onDestroy()
        cancelOtpTimer()
    }

    /**
     * Pairs with onStop: the receiver is registered each time the screen becomes visible.
     */
    override fun onStart() {

        super.onStart()
        registerSmsReceiver()
    }

    /**
     * Unregisters the receiver that onStart registered, so it is not registered twice on the next
     * start.
     */
    override fun onStop() {

        super.onStop()
        unregisterReceiver(smsReceiver)
    }

    /**
     * Sends an EmailOtp event for the given address; the email-verification submit calls it before
     * the OTP input is shown.
     */
    fun requestPhoneOtp(email: String) {
        provideViewModel().processEvent(SignupEvent.EmailOtp(email))

    }

    /**
     * Set only by onSkipClicked and read by onBackPressed.
     */
    private var skipped = false

    /**
     * The SMS receiver's listener launches consent through this accessor.
     */
    fun getSmsConsentLauncher(): ActivityResultLauncher<Intent> {
        return smsConsentLauncher
    }

}
