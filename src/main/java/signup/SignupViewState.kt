package signup

import com.galridex.reader.onboarding.mvi.EmailSignUpResponse
import com.galridex.reader.onboarding.mvi.ResetPassword
import com.galridex.reader.onboarding.mvi.VerifyEmailPhone
import com.galridex.reader.retrofit.ApiError

/**
 * What SignupViewModel publishes: each state carries the one result that changed (the others are
 * null), so a screen handles each result once.
 */
data class SignupViewState(
    val userState: SignupAction? = null,
    val loginState: SignupLoginState? = null,
    val otpState: SignupOtpState? = null,
    val phoneState: SignupPhoneState? = null,
    val phoneOtpState: PhoneOtpState? = null,
    val guestState: SignupGuestState? = null,
    val updateUserState: UpdateUserState? = null,
    val resetPasswordState: ResetPasswordState? = null,
    val verifyEmailState: VerifyEmailState? = null,
    val emailOtpState: EmailOtpState? = null,
    val signupState: SignupState? = null,
    val emailOtpLoginState: EmailOtpLoginState? = null
)

/** The logged-in user (user JSON). */
sealed class SignupAction {
    data class Success(val data: String) : SignupAction()
    data class Error(val error: ApiError) : SignupAction()
    object Loading : SignupAction()
}

/** A login: the login response JSON. */
sealed class SignupLoginState {
    data class Success(val data: String) : SignupLoginState()
    data class Error(val error: ApiError) : SignupLoginState()
    object Loading : SignupLoginState()
}

/** A new account: the sign-up response. */
sealed class SignupOtpState {
    data class Success(val data: String?) : SignupOtpState()
    data class Error(val error: ApiError) : SignupOtpState()
    object Loading : SignupOtpState()
}

/** A phone login code request: whether it was sent, and the accounts of the number. */
sealed class SignupPhoneState {
    data class Success(val data: VerifyEmailPhone) : SignupPhoneState()
    data class Error(val error: ApiError) : SignupPhoneState()
    object Loading : SignupPhoneState()
}

/** A code sent to a phone to sign up, verify it or log in. */
sealed class PhoneOtpState {
    data class Success(val data: VerifyEmailPhone) : PhoneOtpState()
    data class Error(val error: ApiError) : PhoneOtpState()
    object Loading : PhoneOtpState()
}

/** Saved profile fields. */
sealed class SignupGuestState {
    object Success : SignupGuestState()
    data class Error(val error: ApiError) : SignupGuestState()
}

/** A user update that sent a code to the new phone. */
sealed class UpdateUserState {
    data class Success(val data: VerifyEmailPhone) : UpdateUserState()
    data class Error(val error: ApiError) : UpdateUserState()
    object Loading : UpdateUserState()
}

/** A password-reset mail. */
sealed class ResetPasswordState {
    data class Success(val data: ResetPassword?) : ResetPasswordState()
    data class Error(val error: ApiError) : ResetPasswordState()
    object Loading : ResetPasswordState()
}

/** The user's e-mail verified with its code. */
sealed class VerifyEmailState {
    object Success : VerifyEmailState()
    data class Error(val error: ApiError) : VerifyEmailState()
    object Loading : VerifyEmailState()
}

/** A code sent to verify the user's e-mail. */
sealed class EmailOtpState {
    object Success : EmailOtpState()
    data class Error(val error: ApiError) : EmailOtpState()
    object Loading : EmailOtpState()
}

/** A sign-up or login code mailed: the response JSON ("response", "message"). */
sealed class SignupState {
    data class Success(val response: String) : SignupState()
    data class Error(val error: ApiError) : SignupState()
    object Loading : SignupState()
}

/** An e-mail code checked: the session of the signed-up or logged-in user. */
sealed class EmailOtpLoginState {
    data class Success(val data: EmailSignUpResponse) : EmailOtpLoginState()
    data class Error(val error: ApiError) : EmailOtpLoginState()
    object Loading : EmailOtpLoginState()
}
