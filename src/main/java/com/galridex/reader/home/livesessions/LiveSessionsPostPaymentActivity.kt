/*
 * Post-payment screen that asks the buyer to sign in before the purchased live session can be
 * used. onCreate inflates the layout, then reads the item id and the buyer JSON from the launching
 * intent, and may open a RegistrationDialog bottom sheet. Both buttons and the dialog lead to a
 * login screen that gets the same purchase extras, after which this activity finishes. A localized
 * consent sentence below the buttons gets two tappable phrases that open the terms and privacy
 * pages.
 */
package com.galridex.reader.home.livesessions

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView

import com.galridex.reader.home.activities.BaseActivity

import app.databinding.LiveSessionsPostPaymentBinding
import app.store.RegistrationDialog

import com.galridex.reader.activity.WebviewActivity
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity
import com.galridex.reader.onboarding.activities.LoginActivity
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.SessionUtility

import com.galridex.reader.R

import org.json.JSONObject

/**
 * The dialog created in showBottomSheet gets this activity as its listener, so openLogin,
 * openEmailPhoneLogin and openUrl can be reached from the dialog as well as from this screen.
 */
class LiveSessionsPostPaymentActivity : BaseActivity(), RegistrationDialog.Listener {

    lateinit var binding: LiveSessionsPostPaymentBinding

    private var userJson: JSONObject? = null
    private var itemId: String? = null
    /**
     * Stays empty until loadIntentExtras fills it from USER_JSON, and is passed on to the login
     * screens.
     */
    private var email = ""
    private var name = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = LiveSessionsPostPaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        loadIntentExtras()
        setupClickListeners()
        setupTermsAndPrivacy()
    }

    fun setupClickListeners() {
        binding.loginButton.setOnClickListener {
            openLogin()
        }
        binding.emailPhoneLoginButton.setOnClickListener {
            openEmailPhoneLogin()
        }
    }

    private fun setupTermsAndPrivacy() {

        val sessionUtility = SessionUtility.getInstance(this)
        val baseUrl = ApplicationLevel.getInstance().getDomainName()!!.let {
            if (!it.startsWith("http")) "https://${ApplicationLevel.getInstance().getDomainName()}" else it
        }

        val termsUrl = "$baseUrl/termsofuse?mobile"
        val privacyUrl = "$baseUrl/privacypolicy?mobile"

        val text = getString(R.string.by_continuing_you_agree_to_our_terms_of_service_and_privacy_policy)

        val spannable = SpannableString(text)

        // click handlers
        val termsClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openUrl(termsUrl, getString(R.string.termsofuse))
            }
        }

        val privacyClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                openUrl(privacyUrl, getString(R.string.privacypolicy))
            }
        }

        // where the sentence shown writes the terms and the privacy policy
        val terms = getString(R.string.termsofuse_in_sentence)
        // Spans are placed by finding the localized phrase inside the localized sentence, so each
        // translation of the sentence must contain its phrase word for word; the end offset is
        // exclusive.
        val termsStart = text.indexOf(terms)
        val termsEnd = termsStart + terms.length

        val privacy = getString(R.string.privacypolicy_in_sentence)
        val privacyStart = text.indexOf(privacy)
        val privacyEnd = privacyStart + privacy.length

        // apply
        spannable.setSpan(termsClick, termsStart, termsEnd, 0)
        spannable.setSpan(
            ForegroundColorSpan(Color.BLUE),
            termsStart,
            termsEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(UnderlineSpan(), termsStart, termsEnd, 0)

        spannable.setSpan(privacyClick, privacyStart, privacyEnd, 0)
        spannable.setSpan(
            ForegroundColorSpan(Color.BLUE),
            privacyStart,
            privacyEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(UnderlineSpan(), privacyStart, privacyEnd, 0)

        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        binding.termsText.movementMethod = LinkMovementMethod.getInstance()
        binding.termsText.setText(spannable, TextView.BufferType.SPANNABLE)
        binding.termsText.isSelected = true
    }

    /**
     * Prefers a custom tab when AppUtils provides one; otherwise it opens WebviewActivity with the
     * TITLE and URL extras.
     */
    override fun openUrl(url: String, title: String) {
        AppUtils.getCustomTabsIntent(this)?.let { launcher ->
            launcher.launchUrl(this, Uri.parse(url))
        } ?: run {
            startActivity(
                Intent(this, WebviewActivity::class.java).apply {
                    putExtra("TITLE", title)
                    putExtra("URL", url)
                }
            )
        }
    }

    fun loadIntentExtras() {
        val intent = intent
        itemId = intent.getStringExtra("ITEM_ID")
        // USER_JSON must be present and hold a valid JSON object.
        userJson = JSONObject(intent.getStringExtra("USER_JSON"))
        if (userJson!!.has("userName")) name = userJson!!.getString("userName")
        // Takes "email" when that key exists and falls back to "userEmail"; getString throws if
        // the key is missing.
        email = if (userJson!!.has("email")) {
            userJson!!.getString("email")
        } else {
            userJson!!.getString("userEmail")
        }

        // Only the extra's presence counts here; its value is never read.
        if (intent.hasExtra("show_bottom_sheet")) {
            showBottomSheet()
        }
    }

    private fun showBottomSheet() {
        // Without an ITEM_ID no dialog is created, and the two safe calls below do nothing.
        val bottomSheet = itemId?.let { RegistrationDialog.newInstance(it, true) }
        bottomSheet?.setListener(this)
        bottomSheet?.show(supportFragmentManager, bottomSheet.tag)
    }

    override fun openLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("IS_CART_READY", "false")
        intent.putExtra("source", "livesession")
        intent.putExtra("sourceId", itemId)
        intent.putExtra("EMAIL_ID", email)
        intent.putExtra("NAME", name)
        intent.putExtra("ITEM_ID", itemId)
        // ORDER_ID and USER_JSON are copied as raw strings from the intent that opened this
        // screen.
        intent.putExtra("ORDER_ID", getIntent().getStringExtra("ORDER_ID"))
        intent.putExtra("USER_JSON", getIntent().getStringExtra("USER_JSON"))
        intent.putExtra("GO_TO_TAB", "LIVE_SESSIONS")
        startActivity(intent)
        // Finishing means Back from the login screen does not return here.
        finish()
    }

    override fun openEmailPhoneLogin() {
        val intent = Intent(this, EmailPhoneLoginActivity::class.java)
        intent.putExtra("IS_CART_READY", "false")
        intent.putExtra("source", "livesession")
        intent.putExtra("sourceId", itemId)
        intent.putExtra("GO_TO_TAB", "LIVE_SESSIONS")
        intent.putExtra("EMAIL_ID", email)
        intent.putExtra("NAME", name)
        intent.putExtra("ITEM_ID", itemId)
        intent.putExtra("ORDER_ID", getIntent().getStringExtra("ORDER_ID"))
        intent.putExtra("USER_JSON", getIntent().getStringExtra("USER_JSON"))
        // Same extras as openLogin, plus a flag that picks email OTP login.
        intent.putExtra("is_login_with_email_otp", true)
        startActivity(intent)
        finish()
    }
}
