package com.galridex.reader.utility

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.community.activities.MessageActivity

/**
 * Opens the community message a notification points at.
 */
object NotificationRouter {

    /** A notification without a link to a message has nothing to open. */
    @JvmStatic
    fun shouldSkip(extras: Bundle): Boolean = extras.getString("link").isNullOrEmpty()

    @JvmStatic
    fun buildIntent(context: Context, extras: Bundle): Intent =
        Intent(context, MessageActivity::class.java).putExtras(extras)
}
