/*
 * Builds the profile address from the stored domain and opens it in a custom tab; an empty domain
 * opens nothing.
 */
package com.galridex.reader.utility

import android.app.Activity
import android.net.Uri
import com.galridex.applicationlevel.ApplicationLevel

/**
 * Opens the user's profile page on the organisation's website.
 */
object ProfileNavigator {

    @JvmStatic
    fun openProfile(activity: Activity) {
        val domain = ApplicationLevel.getInstance().getDomainName()
        if (domain.isEmpty()) return
        val site = if (domain.startsWith("http")) domain else "https://$domain"
        AppUtils.getCustomTabsIntent(activity).launchUrl(activity, Uri.parse("$site/profile"))
    }
}
