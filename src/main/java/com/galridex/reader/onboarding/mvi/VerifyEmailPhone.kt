package com.galridex.reader.onboarding.mvi

/**
 * The reply of the OTP and verification calls (send or verify an OTP by phone or e-mail): whether
 * it worked, the server's message, and for an account check the e-mails the phone belongs to.
 */
class VerifyEmailPhone {
    var success: Boolean? = null
    var status: Boolean? = null
    var message: String? = null
    var otp: String? = null
    var emails: List<String>? = null
    var isSingleAccount: Boolean? = null
}
