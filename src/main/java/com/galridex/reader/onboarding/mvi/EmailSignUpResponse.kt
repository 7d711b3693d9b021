package com.galridex.reader.onboarding.mvi

/**
 * The reply of the e-mail OTP check (users/verifyEmailOtp): whether it worked, and the new
 * session's login token, auth token, session id, user type and account details.
 */
class EmailSignUpResponse {
    var success: Boolean? = null
    var userId: String? = null
    var loginToken: String? = null
    var authToken: String? = null
    var sessionId: String? = null
    var userType: String? = null
    var accountInfo: Any? = null
}
