package com.galridex.reader.utility

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.galridex.reader.entities.Subscription
import java.util.Locale

/**
 * Prices as the screens show them, the membership plan picked before logging in, and the
 * checkout screens' messages.
 */
object PriceFormatter {

    private var pending: Subscription? = null

    /**
     * An amount as shown: whole amounts without decimals (199.0 gives "199"), others with two
     * (199.5 gives "199.50"). A text that is not a number is shown as it is; no amount gives "0".
     */
    @JvmStatic
    fun formatPrice(amount: Any?): String {
        val value = when (amount) {
            null -> return "0"
            is Number -> amount.toDouble()
            else -> amount.toString().trim().toDoubleOrNull() ?: return amount.toString()
        }
        return if (value % 1.0 == 0.0) String.format(Locale.US, "%.0f", value)
        else String.format(Locale.US, "%.2f", value)
    }

    /** The membership plan picked before logging in, bought once the user is back. */
    @JvmStatic
    fun getPendingPurchase(): Subscription? = pending

    @JvmStatic
    fun setPendingPurchase(subscription: Subscription?) {
        pending = subscription
    }

    @JvmStatic
    fun showToast(message: String?) {
        DisplayUtils.showToast(message)
    }

    @JvmStatic
    fun showError(activity: Activity, message: String?) {
        DisplayUtils.showErrorDialog(activity, message)
    }

    @JvmStatic
    fun showDialog(context: Context, title: String, message: String) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    @JvmStatic
    fun dpToPx(dp: Int): Int = DisplayUtils.dpToPx(dp)

    /** Tells the screen that opened the profile form that the profile was saved. */
    @JvmStatic
    fun onProfileUpdated(activity: Activity) {
        activity.setResult(Activity.RESULT_OK)
    }
}
