package com.galridex.reader.utility

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.R
import com.galridex.reader.entities.Subscription
import com.galridex.reader.onboarding.activities.LoginActivity
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * Helpers for what the screens display.
 */
object DisplayUtils {

    /** Set when a screen changed what a list shows (e.g. a review was posted), so the list reloads. */
    @JvmField
    var needsRefresh = false

    /** Width over height of the app's cover images. */
    private const val COVER_ASPECT = 16f / 9f

    /** The screen width, in dp, that the app's designs are drawn for. */
    private const val DESIGN_WIDTH_DP = 360f

    @JvmStatic
    fun currentTimeZone(): TimeZone = TimeZone.getDefault()

    // ---- messages

    @JvmStatic
    fun showToast(message: String?) {
        show(message, Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun showLongToast(message: String?) {
        show(message, Toast.LENGTH_LONG)
    }

    private fun show(message: String?, duration: Int) {
        if (message.isNullOrEmpty()) return
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(ApplicationLevel.getInstance(), message, duration).show()
        }
    }

    @JvmStatic
    fun showAlertDialog(activity: Activity, title: String, message: String?) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    @JvmStatic
    fun showErrorDialog(activity: Activity, message: String?) {
        showAlertDialog(
            activity,
            ApplicationLevel.getInstance().getLocalizedString(R.string.error, "error"),
            message ?: ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")
        )
    }

    /**
     * For a guest, asks to log in (the login comes back to the tab named by tracker) and tells
     * that it did; a logged-in user goes on.
     */
    @JvmStatic
    fun showLoginPromptIfRequired(activity: Activity, tracker: String, title: String, type: String = ""): Boolean {
        if (SessionUtility.getInstance(activity).isLoggedIn()) return false
        val appLevel = ApplicationLevel.getInstance()
        AlertDialog.Builder(activity)
            .setMessage(title)
            .setPositiveButton(appLevel.getLocalizedString(R.string.login, "login")) { dialog, _ ->
                dialog.dismiss()
                activity.startActivity(
                    Intent(activity, LoginActivity::class.java)
                        .putExtra("GO_TO_TAB", tracker)
                        .putExtra("source", type)
                )
            }
            .setNegativeButton(appLevel.getLocalizedString(android.R.string.cancel, "cancel")) { dialog, _ -> dialog.dismiss() }
            .show()
        return true
    }

    @JvmStatic
    fun openUrl(activity: Activity, url: String) {
        AppUtils.getCustomTabsIntent(activity).launchUrl(activity, Uri.parse(url))
    }

    @JvmStatic
    fun setHtmlText(textView: TextView, html: String) {
        textView.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /** The organisation's line under the store's welcome text; hidden when it has none. */
    @JvmStatic
    fun bindSubHeading(session: SessionUtility, activity: Activity, textView: TextView) {
        val subHeading = session.getOrganizationInfoByString("storeSubHeading")
        textView.text = subHeading
        textView.visibility = if (subHeading.isEmpty()) View.GONE else View.VISIBLE
    }

    /** The text styles of a live session's rich descriptions. */
    @JvmStatic
    fun getStyleMap(): HashMap<String, Any> = hashMapOf(
        "fontSize" to 14,
        "lineHeight" to 1.5,
        "color" to "#333333"
    )

    // ---- keyboard

    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: View(activity)
        hideKeyboardFrom(activity, view)
    }

    @JvmStatic
    fun hideKeyboardFrom(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(view: View, context: Context) {
        view.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    // ---- sizes

    @JvmStatic
    fun dpToPx(dp: Int): Int = dpToPx(dp.toFloat())

    @JvmStatic
    fun dpToPx(dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics).roundToInt()

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /** A cover version as the server sends it ("3"), 0 when absent or not a number. */
    @JvmStatic
    fun parseVersion(version: String?): Int = version?.trim()?.toIntOrNull() ?: 0

    @JvmStatic
    fun roundPx(px: Float): Int = px.roundToInt()

    fun getScreenWidth(context: Context): Float = context.resources.displayMetrics.widthPixels.toFloat()

    @JvmStatic
    fun getScreenHeight(context: Context): Float = context.resources.displayMetrics.heightPixels.toFloat()

    /** A width of the app's designs (in dp on a 360dp-wide screen) on this screen, in px. */
    @JvmStatic
    fun scaleWidth(designDp: Float): Float =
        Resources.getSystem().displayMetrics.widthPixels * designDp / DESIGN_WIDTH_DP

    /** The height of a cover image of this width. */
    @JvmStatic
    fun aspectHeight(width: Float): Float = width / COVER_ASPECT

    @JvmStatic
    fun getCoverImageHeight(width: Float): Float = aspectHeight(width)

    @JvmStatic
    fun heightFromWidth(width: Float): Int = aspectHeight(width).roundToInt()

    @JvmStatic
    fun carouselHeight(width: Float): Int = aspectHeight(width).roundToInt()

    /** A live-session card for this width: its cover plus 120dp of text. */
    @JvmStatic
    fun calculateCardHeight(width: Float): Int = (aspectHeight(width) + dpToPx(120)).roundToInt()

    // ---- texts

    /** A name as shown: each word capitalised ("lee LEARNER" gives "Lee Learner"). */
    @JvmStatic
    fun formatDisplayName(name: String?): String =
        name.orEmpty().trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString(" ") { word ->
            word.lowercase(Locale.getDefault()).replaceFirstChar { it.titlecase(Locale.getDefault()) }
        }

    /** Seconds as m:ss. */
    @JvmStatic
    fun formatSeconds(seconds: Int): String = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)

    /** The percentage that price takes off mrp (1000 and 800 give 20.0); 0 without an mrp. */
    @JvmStatic
    fun getDiscountPercentage(mrp: Double, price: Double): Double =
        if (mrp <= 0.0) 0.0 else (mrp - price) * 100.0 / mrp

    /** Whether a membership plan is on offer: enabled and with a price. */
    @JvmStatic
    fun isValid(subscription: Subscription?): Boolean =
        subscription != null && subscription.enabled == true && (subscription.subscriptionAmount ?: 0.0) > 0.0
}
