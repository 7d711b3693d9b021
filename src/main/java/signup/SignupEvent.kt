package signup

/**
 * What the sign-up and login screens ask SignupViewModel to do. Each event is one server call;
 * its result comes back in SignupViewState.
 */
sealed class SignupEvent {

    /** Log in with a provider's credentials ("google", "fb" or "kakao"); result in loginState. */
    data class SocialSubmit(
        val provider: String?,
        val userId: String? = null,
        val accessToken: String? = null,
        val idToken: String? = null,
        val authCode: String? = null
    ) : SignupEvent()

    /** Log in with e-mail (with the organisation prefix) and password; result in loginState. */
    data class EmailLogin(val email: String, val password: String) : SignupEvent()

    /**
     * Send a code to a phone. For a phone login (isPhoneLogin) the result, with the accounts of
     * the number, is in phoneState; otherwise the code is sent to sign up or to verify the number
     * with the account's e-mail and password, and the result is in phoneOtpState.
     */
    data class Login(
        val phone: String?,
        val token: String,
        val isPhoneLogin: Boolean,
        val resend: Boolean,
        val email: String? = null,
        val password: String? = null
    ) : SignupEvent()

    /** Ask for a login code for the phone (and the chosen e-mail); result in phoneOtpState. */
    data class SendOtp(val group: String, val phone: String, val email: String? = null) : SignupEvent()

    /** Log in with the code sent to the phone; result in loginState. */
    data class ResetPassword(val phone: String, val token: String, val otp: String) : SignupEvent()

    /** Mail a password-reset link; result in resetPasswordState. */
    data class ForgotPassword(val email: String) : SignupEvent()

    /** Send a code to verify the user's e-mail; result in emailOtpState. */
    data class EmailOtp(val email: String) : SignupEvent()

    /** Verify the user's e-mail with the code; result in verifyEmailState. */
    data class VerifyEmail(val otp: String) : SignupEvent()

    /** Sign up or log in with the code mailed by Signup; result in emailOtpLoginState. */
    data class VerifyEmailOtp(
        val email: String,
        val otp: String,
        val userData: String? = null,
        val flowType: String? = null
    ) : SignupEvent()

    /**
     * Mail a sign-up ("signup") or login ("signin") code to the e-mail; result in signupState.
     * ip is the client's address when it is known.
     */
    data class Signup(
        val email: String,
        val source: String,
        val name: String,
        val ip: String?,
        val userData: String?
    ) : SignupEvent() {
        constructor(email: String, source: String, name: String, userData: String?) :
            this(email, source, name, null, userData)
    }

    /** Create the account described by the user JSON; result in otpState. */
    data class Register(val user: String) : SignupEvent()

    /** Save profile fields (JSON) of the user; result in guestState. */
    data class UpdateUser(val userId: String, val userData: String) : SignupEvent()

    /** Fetch the logged-in user; result in userState. */
    object FetchUserDetails : SignupEvent()
}
