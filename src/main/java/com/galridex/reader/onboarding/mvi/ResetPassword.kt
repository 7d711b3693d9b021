package com.galridex.reader.onboarding.mvi

/**
 * The reply of a password reset request (users/resetPassword/v2): the server's message.
 */
class ResetPassword {
    var message: String? = null
}
