package com.galridex.reader.utility

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Logs analytics events to Firebase Analytics.
 */
object EventLogger {

    @JvmStatic
    fun logEvent(context: Context, params: Bundle, event: String) {
        try {
            FirebaseAnalytics.getInstance(context).logEvent(event, params)
        } catch (e: RuntimeException) {
            // Firebase is not set up in this build; the event is dropped.
        }
    }
}
