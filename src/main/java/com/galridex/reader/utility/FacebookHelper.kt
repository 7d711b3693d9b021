package com.galridex.reader.utility

import com.facebook.FacebookSdk
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.R

/**
 * Sets up the Facebook SDK with the app's Facebook app id before a Facebook login.
 */
object FacebookHelper {

    @Suppress("DEPRECATION")
    fun initialize() {
        if (FacebookSdk.isInitialized()) return
        val app = ApplicationLevel.getInstance()
        FacebookSdk.setApplicationId(app.getString(R.string.facebook_app_id))
        FacebookSdk.setClientToken(app.getString(R.string.facebook_client_token))
        FacebookSdk.sdkInitialize(app)
    }
}
