/*
 * Bottom sheet offering two login routes before a live-session registration, plus a terms line
 * with two tappable phrases. Its options live in the fragment arguments; its actions go through a
 * Listener that the host sets after creating it. Each button first dismisses the sheet, then calls
 * the host.
 */
package app.store

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Asks a visitor to log in before registering for a live session (or, after paying, to log in
 * to claim the seat). The host opens the login screens and the terms links.
 */
class RegistrationDialog : BottomSheetDialogFragment() {

    interface Listener {
        fun openUrl(url: String, title: String)
        fun openLogin()
        fun openEmailPhoneLogin()
    }

    /**
     * The listener is not kept in the arguments, so it is null after the sheet is recreated. All
     * calls use ?., so taps then do nothing.
     */
    private var listener: Listener? = null

    companion object {
        fun newInstance(itemId: String, afterPayment: Boolean): RegistrationDialog {
            // The options go into arguments, which the framework restores when it recreates the
            // fragment.
            return RegistrationDialog().apply {
                arguments = Bundle().apply {
                    putString("ITEM_ID", itemId)
                    putBoolean("after_payment", afterPayment)
                }
            }
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.sheet_registration_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments count as false, so the sheet falls back to the register title.
        val afterPayment = arguments?.getBoolean("after_payment") == true
        view.findViewById<TextView>(R.id.registration_title)!!.setText(
            if (afterPayment) R.string.payment_received_log_in_to_claim else R.string.log_in_to_register_for_this_webinar
        )
        view.findViewById<View>(R.id.registration_login_button)!!.setOnClickListener {
            // Dismissing with state loss allowed keeps the button working even after the host's
            // state has been saved.
            dismissAllowingStateLoss()
            listener?.openLogin()
        }
        view.findViewById<View>(R.id.registration_email_phone_button)!!.setOnClickListener {
            dismissAllowingStateLoss()
            listener?.openEmailPhoneLogin()
        }
        setupTerms(view.findViewById(R.id.registration_terms_text)!!)
    }

    /** "Terms of Service" and "Privacy Policy" in the line open the organisation's pages. */
    private fun setupTerms(termsText: TextView) {
        val site = ApplicationLevel.getInstance().getDomainName().orEmpty()
        val baseUrl = if (site.startsWith("http")) site else "https://$site"
        val termsTitle = getString(R.string.termsofuse_in_sentence)
        val privacyTitle = getString(R.string.privacypolicy_in_sentence)
        val text = getString(R.string.by_continuing_you_agree_to_our_terms_of_service_and_privacy_policy)
        val spannable = SpannableString(text)
        linkWord(spannable, text, termsTitle, "$baseUrl/termsofuse?mobile")
        linkWord(spannable, text, privacyTitle, "$baseUrl/privacypolicy?mobile")
        // A ClickableSpan receives taps only with LinkMovementMethod. The transparent highlight
        // removes the tint shown while a phrase is pressed.
        termsText.movementMethod = LinkMovementMethod.getInstance()
        termsText.setText(spannable, TextView.BufferType.SPANNABLE)
        termsText.highlightColor = Color.TRANSPARENT
    }

    private fun linkWord(spannable: SpannableString, text: String, word: String, url: String) {
        // Only the first match is linked, ignoring case. If the localized sentence doesn't contain
        // the title, that phrase stays plain text.
        val start = text.indexOf(word, ignoreCase = true)
        if (start < 0) return
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener?.openUrl(url, word)
            }
        }, start, start + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
