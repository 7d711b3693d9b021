/*
 * Turns each SignupEvent into one API call and publishes the outcome as a SignupViewState through
 * viewState. processEvent sends every event to request, either directly or through two helpers:
 * login, used by SocialSubmit and EmailLogin, and sendPhoneCode, used by Login. request first
 * posts the event's Loading state when one is given. It then runs the call in viewModelScope and
 * posts the state built from the success body or from the ApiError. Each posted state fills only
 * its event's field.
 */
package signup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.R
import com.galridex.reader.mvi.MviViewModel
import com.galridex.reader.onboarding.mvi.VerifyEmailPhone
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.retrofit.NetworkResponse
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import network.RetrofitClient

/**
 * Login, sign-up and verification for the onboarding screens: each SignupEvent is one call to the
 * API; the screen gets a Loading state and then the call's result.
 */
class SignupViewModel : ViewModel(), MviViewModel<SignupViewState> {

    /**
     * Created on first use, so no client exists until an event needs the API. The same instance
     * serves every later call.
     */
    private val api: ApiInterface by lazy { RetrofitClient.getClient().create(ApiInterface::class.java) }
    /**
     * Only request writes to this holder; screens see it read-only as viewState.
     */
    private val state = MutableLiveData<SignupViewState>()

    override val viewState: LiveData<SignupViewState> = state

    /**
     * Each branch gives four things: the Loading state to post first, the suspend call, how to
     * turn a success body into a state, and how to turn an ApiError into a state.
     */
    fun processEvent(event: SignupEvent) {
        when (event) {
            is SignupEvent.SocialSubmit -> login {
                // The provider name is sent as group. Token fields the event was built without are
                // passed as null.
                api.socialLogin(
                    group = event.provider, idToken = event.idToken, authCode = event.authCode,
                    userID = event.userId, accessToken = event.accessToken
                )
            }
            is SignupEvent.EmailLogin -> login { api.login(email = event.email, password = event.password) }
            is SignupEvent.Login -> sendPhoneCode(event)
            is SignupEvent.SendOtp -> request(
                SignupViewState(phoneOtpState = PhoneOtpState.Loading),
                { api.loginPhone(group = event.group, phone = event.phone, email = event.email) },
                { body ->
                    val data = body?.let { Gson().fromJson(it, VerifyEmailPhone::class.java) }
                    // A null body becomes the generic error from emptyReply rather than a success
                    // with no data.
                    if (data != null) SignupViewState(phoneOtpState = PhoneOtpState.Success(data))
                    else SignupViewState(phoneOtpState = PhoneOtpState.Error(emptyReply()))
                },
                { SignupViewState(phoneOtpState = PhoneOtpState.Error(it)) }
            )
            is SignupEvent.ResetPassword -> request(
                SignupViewState(loginState = SignupLoginState.Loading),
                { api.verifyOTPPhone(event.phone, event.token, event.otp, "", "", "", "") },
                { body ->
                    if (body != null) SignupViewState(loginState = SignupLoginState.Success(body))
                    else SignupViewState(loginState = SignupLoginState.Error(emptyReply()))
                },
                { SignupViewState(loginState = SignupLoginState.Error(it)) }
            )
            is SignupEvent.ForgotPassword -> request(
                SignupViewState(resetPasswordState = ResetPasswordState.Loading),
                { api.resetPassword(event.email) },
                { SignupViewState(resetPasswordState = ResetPasswordState.Success(it)) },
                { SignupViewState(resetPasswordState = ResetPasswordState.Error(it)) }
            )
            is SignupEvent.EmailOtp -> request(
                SignupViewState(emailOtpState = EmailOtpState.Loading),
                { api.sendOTPEmail(event.email) },
                { SignupViewState(emailOtpState = EmailOtpState.Success) },
                { SignupViewState(emailOtpState = EmailOtpState.Error(it)) }
            )
            is SignupEvent.VerifyEmail -> request(
                SignupViewState(verifyEmailState = VerifyEmailState.Loading),
                { api.verifyOTPEmail(event.otp) },
                { SignupViewState(verifyEmailState = VerifyEmailState.Success) },
                { SignupViewState(verifyEmailState = VerifyEmailState.Error(it)) }
            )
            is SignupEvent.VerifyEmailOtp -> request(
                SignupViewState(emailOtpLoginState = EmailOtpLoginState.Loading),
                {
                    api.verifyOTPForEmailSignUp(
                        email = event.email, code = event.otp, user = event.userData, flowType = event.flowType
                    )
                },
                { body ->
                    if (body != null) SignupViewState(emailOtpLoginState = EmailOtpLoginState.Success(body))
                    else SignupViewState(emailOtpLoginState = EmailOtpLoginState.Error(emptyReply()))
                },
                { SignupViewState(emailOtpLoginState = EmailOtpLoginState.Error(it)) }
            )
            is SignupEvent.Signup -> request(
                SignupViewState(signupState = SignupState.Loading),
                {
                    // A missing ip is sent as an empty string. A null success body becomes an
                    // empty response string.
                    api.signUpWithEmailOtp(
                        email = event.email, type = event.source, name = event.name,
                        clientIP = event.ip.orEmpty(), userData = event.userData
                    )
                },
                { SignupViewState(signupState = SignupState.Success(it.orEmpty())) },
                { SignupViewState(signupState = SignupState.Error(it)) }
            )
            is SignupEvent.Register -> request(
                SignupViewState(otpState = SignupOtpState.Loading),
                { api.signUp(event.user) },
                { SignupViewState(otpState = SignupOtpState.Success(it)) },
                { SignupViewState(otpState = SignupOtpState.Error(it)) }
            )
            is SignupEvent.UpdateUser -> request(
                null,
                { api.updateProfile(event.userId, event.userData) },
                { SignupViewState(guestState = SignupGuestState.Success) },
                { SignupViewState(guestState = SignupGuestState.Error(it)) }
            )
            // FetchUserDetails is an object, so this branch matches it by equality instead of with
            // is.
            SignupEvent.FetchUserDetails -> request(
                SignupViewState(userState = SignupAction.Loading),
                { api.getUser() },
                { SignupViewState(userState = SignupAction.Success(it.orEmpty())) },
                { SignupViewState(userState = SignupAction.Error(it)) }
            )
        }
    }

    /** A phone login gets the code through the login webhook; sign-up and verification with the account's e-mail. */
    private fun sendPhoneCode(event: SignupEvent.Login) {
        // isPhoneLogin decides both the endpoint and the field that receives the result:
        // phoneState for a phone login, phoneOtpState otherwise.
        if (event.isPhoneLogin) {
            request(
                SignupViewState(phoneState = SignupPhoneState.Loading),
                {
                    // resend is passed as true or null, never false. The trailing four arguments
                    // are always empty strings.
                    api.sendOTPPhoneLogin(
                        event.phone.orEmpty(), event.token, if (event.resend) true else null, "", "", "", ""
                    )
                },
                { body ->
                    if (body != null) SignupViewState(phoneState = SignupPhoneState.Success(body))
                    else SignupViewState(phoneState = SignupPhoneState.Error(emptyReply()))
                },
                { SignupViewState(phoneState = SignupPhoneState.Error(it)) }
            )
        } else {
            request(
                SignupViewState(phoneOtpState = PhoneOtpState.Loading),
                { api.sendOTPPhone(phone = event.phone, token = event.token, email = event.email, password = event.password) },
                { body ->
                    if (body != null) SignupViewState(phoneOtpState = PhoneOtpState.Success(body))
                    else SignupViewState(phoneOtpState = PhoneOtpState.Error(emptyReply()))
                },
                { SignupViewState(phoneOtpState = PhoneOtpState.Error(it)) }
            )
        }
    }

    /**
     * Shared by the two login events whose body is a string. It posts loginState Loading, then
     * either Success with the body (an empty string when null) or Error.
     */
    private fun login(call: suspend () -> NetworkResponse<String, ApiError>) = request(
        SignupViewState(loginState = SignupLoginState.Loading),
        call,
        { SignupViewState(loginState = SignupLoginState.Success(it.orEmpty())) },
        { SignupViewState(loginState = SignupLoginState.Error(it)) }
    )

    /** Publishes loading (when given), runs the call and publishes what its result maps to. */
    private fun <T> request(
        loading: SignupViewState?,
        call: suspend () -> NetworkResponse<T, ApiError>,
        onSuccess: (T?) -> SignupViewState,
        onError: (ApiError) -> SignupViewState
    ) {
        // Posted synchronously before the call starts, so observers see Loading before any result.
        // Setting value directly means processEvent must run on the main thread. UpdateUser passes
        // null and shows no loading state.
        loading?.let { state.value = it }
        // Each event launches its own coroutine, so calls can overlap, and whichever finishes last
        // sets the final state. viewModelScope cancels pending calls when the ViewModel is
        // cleared.
        viewModelScope.launch {
            state.value = try {
                when (val response = call()) {
                    is NetworkResponse.Success -> onSuccess(response.body)
                    is NetworkResponse.Error -> onError(response.error)
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a cleared ViewModel stops quietly instead of
                // posting an error state.
                throw e
            } catch (e: Exception) {
                // This catch also covers exceptions thrown inside onSuccess, such as the Gson
                // parsing in the SendOtp branch. The screen therefore always leaves Loading, with
                // the exception's message as the error.
                onError(ApiError().apply { errorMessage = e.message })
            }
        }
    }

    /**
     * Used when a call succeeds but returns no usable body. The message is the localized
     * somethingwentwrong string, looked up through ApplicationLevel by resource id and key.
     */
    private fun emptyReply(): ApiError = ApiError().apply {
        errorMessage = ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")
    }
}
