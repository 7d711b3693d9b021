package com.galridex.reader.onboarding.mvi

/**
 * The login reply (POST login): who signed in, their tokens and session, and whether the account
 * is new or still has to verify its phone.
 */
class LoginModel {
    var isNewUser: Boolean? = null
    var userId: String? = null
    var userName: String? = null
    var email: String? = null
    var fname: String? = null
    var fullName: String? = null
    var phone: String? = null
    var phoneOTPLoginUnverified: Boolean? = null
    var accessToken: String? = null
    var authToken: String? = null
    var sessionId: String? = null
    var userType: String? = null
    var accountInfo: Any? = null
    var orgId: String? = null
    var role: String? = null
    var permissions: Any? = null
    var profileImage: String? = null
}
