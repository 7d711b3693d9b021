/*
 * Builds the settings screen: localized row labels, terms and privacy links, blocked accounts,
 * password change, account deletion and an optional language picker. onCreate must inflate and set
 * the binding before populateViews, setupLanguageSpinner and applyAccountVisibility run, because
 * each of them writes to binding views. Each of these steps reads flags from the session utility
 * to decide which rows are visible. Picking a different language stores its code, applies the
 * locale, and one second later relaunches HomeActivity in a cleared task and exits the process.
 * deleteAccount sends the deletion request through Retrofit and answers with either the request
 * dialog or an error toast.
 */
package com.galridex.reader.home.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.compose.runtime.mutableStateOf
import app.databinding.ActivitySettingsBinding
import app.dialogs.DeleteProfileSheet
import app.dialogs.DeleteRequestDialog
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.ChangePasswordActivity
import com.galridex.reader.activity.WebviewActivity
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.DialogSizer
import com.galridex.reader.utility.DisplayUtils
import com.galridex.reader.utility.LocaleHelper
import com.galridex.reader.utility.SessionUtility
import com.galridex.reader.R.drawable as DrawableRes
import com.galridex.reader.R.id as IdRes
import com.galridex.reader.R.layout as LayoutRes
import com.galridex.reader.R.string as StringRes
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import network.RetrofitClient

class SettingsActivity : BaseActivity() {
    lateinit var binding: ActivitySettingsBinding

    /**
     * These labels are both the spinner text and the keys matched back to language codes in
     * onItemSelected. Editing one value changes both uses together, but the spinner positions
     * chosen from the saved language depend on the order in which the labels are added.
     */
    private val englishLabel = "English"
    val koreanLabel = "한국인"
    val frenchLabel = "français"
    val germanLabel = "Deutsche"
    val hindiLabel = "हिंदी"
    val kannadaLabel = "ಕನ್ನಡ"
    val polishLabel = "Polskie"
    val portugueseLabel = "português"
    val spanishLabel = "Español"
    val tamilLabel = "தமிழ்"

    /**
     * Compose state holders, so any composition reading their value is updated when they are
     * written.
     */
    private val progressVisible = mutableStateOf(true)
    private val domainInput = mutableStateOf("")

    /**
     * Clears both the Compose progress flag and the XML progress layout, so the two agree.
     */
    private val onHideProgress: () -> Unit = {
        setProgressVisible(false)
        binding.progressLayout.visibility = View.GONE
    }

    /**
     * Stores the chosen domain and a prefix made by dropping everything from its last dot. For
     * example, "news.site.org" gives the prefix "news.site"; a domain with no dot is stored
     * unchanged as its own prefix.
     */
    private val onDomainSelected: (String) -> Unit = { domain ->
        val sessionUtility = getSessionUtility()
        sessionUtility.setDomain(domain)
        sessionUtility.setDomainPrefix(domain.substringBeforeLast("."))
        setProgressVisible(false)
        binding.progressLayout.visibility = View.GONE
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        populateViews()
        setupLanguageSpinner()
        applyAccountVisibility()
    }

    private fun applyAccountVisibility() {
        // Either flag alone is enough to hide the password-change row and its section divider;
        // with both false, the layout's own visibility is left as it is.
        if (getSessionUtility().getBoolean("ssoEnabled", false) || getSessionUtility().getOrgSecondLevelBoolean("UIConfig", "websiteV2", false)) {
            binding.changePasswordItem.visibility = View.GONE
            binding.ssoSection.divider.visibility = View.GONE
        }
    }

    private fun populateViews() {
        // The app version is passed as the format argument of the localized version label.
        binding.versionText.text = getApplicationLevel().getLocalizedFormattedString(
            StringRes.version_label,
            "version_label",
            getApplicationLevel().getAppVersion()
        )

        AppUtils.setupToolbar(
            this, ApplicationLevel.getInstance().getLocalizedString(StringRes.settings, "settings"),
            DrawableRes.ic_settings_big_new
        )

        binding.blockedUsersItem.text =
            getApplicationLevel().getLocalizedString(StringRes.blocked_accounts, "blocked_accounts")
        binding.changePasswordItem.text = getApplicationLevel().getLocalizedString(StringRes.changepassword, "changepassword")
        binding.privacyPolicyItem.text = ApplicationLevel.getInstance().getLocalizedString(StringRes.privacypolicy, "privacypolicy")
        binding.deleteAccountItem.text = ApplicationLevel.getInstance().getLocalizedString(StringRes.delete_account_text, "delete_account_text")
        binding.termsOfUseItem.text = ApplicationLevel.getInstance().getLocalizedString(StringRes.termsofuse, "termsofuse")

        var block = getApplicationLevel().getDomainName()
        if (!block.startsWith("http")) {
            block = "https://${getApplicationLevel().getDomainName()}"
        }

        val terms = "$block/termsofuse?mobile"
        val privacy = "$block/privacypolicy?mobile"

        // Opens in the in-app browser when available, otherwise in the WebView screen
        binding.termsOfUseItem.setOnClickListener {
            // launchUrl returns Unit, so the elvis fallback to WebviewActivity runs only when
            // getCustomTabsIntent returns null.
            AppUtils.getCustomTabsIntent(this)?.launchUrl(this, Uri.parse(terms))
                ?: Intent(this, WebviewActivity::class.java).apply {
                    putExtra("TITLE", getString(StringRes.termsofuse))
                    putExtra("URL", terms)
                    this@SettingsActivity.startActivity(this)
                }
        }

        binding.privacyPolicyItem.setOnClickListener {
            AppUtils.getCustomTabsIntent(this)?.launchUrl(this, Uri.parse(privacy))
                ?: Intent(this, WebviewActivity::class.java).apply {
                    putExtra("TITLE", getString(StringRes.privacypolicy))
                    putExtra("URL", privacy)
                    this@SettingsActivity.startActivity(this)
                }
        }

        binding.blockedUsersItem.setOnClickListener {
            startActivity(Intent(this, BlockedUsersActivity::class.java))
        }

        binding.changePasswordItem.setOnClickListener {
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        }

        binding.deleteAccountItem.setOnClickListener {
            // An account with a deletion already requested sees DeleteRequestDialog instead of the
            // delete sheet; the two use different fragment tags.
            if (ApplicationLevel.getInstance().getSessionUtility().isDeletionRequested()) {
                DeleteRequestDialog().show(supportFragmentManager, "account_delete")
            } else {
                DeleteProfileSheet().show(supportFragmentManager, "delete_tag")
            }
        }

        // The three deletion views are set explicitly in both branches, so they always follow
        // isDeleteAccountEnabled together.
        if (getSessionUtility().isDeleteAccountEnabled()) {
            binding.deleteDivider.visibility = View.VISIBLE
            binding.deleteAccountItem.visibility = View.VISIBLE
            binding.deleteSection.divider.visibility = View.VISIBLE
        } else {
            binding.deleteDivider.visibility = View.GONE
            binding.deleteAccountItem.visibility = View.GONE
            binding.deleteSection.divider.visibility = View.GONE
        }
    }

    private fun setupLanguageSpinner() {
        // The picker appears only when multilanguageSupport (default true) and canChooseLang
        // (default false) are both true.
        if (getSessionUtility().getBoolean("multilanguageSupport", true) && getSessionUtility().getBoolean("canChooseLang", false)) {
            // Position 0 holds the localized prompt, so the language labels occupy positions 1 to
            // 10 in this order.
            val langList = ArrayList<String>().apply {
                add(ApplicationLevel.getInstance().getLocalizedString(StringRes.change_language_label, "change_language_label"))
                add(englishLabel)
                add(koreanLabel)
                add(frenchLabel)
                add(germanLabel)
                add(hindiLabel)
                add(kannadaLabel)
                add(polishLabel)
                add(portugueseLabel)
                add(spanishLabel)
                add(tamilLabel)
            }

            val langAdapter = ArrayAdapter(this, LayoutRes.item_language, IdRes.autoCompleteItem, langList)
            binding.languageSpinner.setAdapter(langAdapter)
            val lang = LocaleHelper.getSavedLanguage(this)
            // item tracks the label of the language currently in use. A missing or unrecognized
            // saved code falls back to English at position 1; for example, a saved "pl" selects
            // position 7 and sets item to polishLabel.
            var item = englishLabel
            val id = when (lang) {
                "ko" -> {
                    item = koreanLabel; 2
                }
                "fr" -> {
                    item = frenchLabel; 3
                }
                "de" -> {
                    item = germanLabel; 4
                }
                "hi" -> {
                    item = hindiLabel; 5
                }
                "kn" -> {
                    item = kannadaLabel; 6
                }
                "pl" -> {
                    item = polishLabel; 7
                }
                "pt" -> {
                    item = portugueseLabel; 8
                }
                "es" -> {
                    item = spanishLabel; 9
                }
                "ta" -> {
                    item = tamilLabel; 10
                }
                else -> 1
            }

            binding.languageSpinner.setSelection(id)
            binding.languageSection.visibility = View.VISIBLE

            binding.languageSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {}

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    // Position 0 is the prompt row and never changes the language.
                    if (pos > 0) {
                        val spinnerItem = langList[pos]
                        // The case-insensitive comparison with item ignores a selection of the
                        // language already in use, so it does not trigger a restart.
                        if (!spinnerItem.equals(item, true)) {
                            item = spinnerItem
                            // Maps the label back to its code; englishLabel, and any unmatched
                            // label, falls to "en".
                            val langCode = when (spinnerItem) {
                                koreanLabel -> "ko"
                                frenchLabel -> "fr"
                                germanLabel -> "de"
                                hindiLabel -> "hi"
                                kannadaLabel -> "kn"
                                polishLabel -> "pl"
                                portugueseLabel -> "pt"
                                spanishLabel -> "es"
                                tamilLabel -> "ta"
                                else -> "en"
                            }
                            // The code is saved in the session and also applied to the locale, so
                            // it is in place before the restart.
                            getSessionUtility().setLanguage(langCode)
                            LocaleHelper.setLocale(this@SettingsActivity, langCode)
                            // Restart the app from the home screen so the new language applies everywhere
                            Handler(Looper.getMainLooper()).postDelayed({
                                val intent = Intent(this@SettingsActivity, HomeActivity::class.java).apply {
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                }
                                startActivity(intent)
                                finish()
                                // The process is killed right after the new task starts, 1000 ms
                                // after the selection, so no in-memory state from before the
                                // change survives.
                                Runtime.getRuntime().exit(0)
                            }, 1000)
                        }
                    }
                }
            }
        } else {
            // With language choice disabled, the stored language setting is cleared and the whole
            // section is hidden.
            getSessionUtility().setLanguage("")
            binding.languageSection.visibility = View.GONE
        }
    }

    private fun setProgressVisible(visible: Boolean) {
        progressVisible.value = visible
    }

    /**
     * Shows progress, then sends deleteUserAccount for the current userId asynchronously; the
     * progress is dismissed in both the response and failure callbacks.
     */
    fun deleteAccount() {
        DialogSizer.showProgress(this)
        val apinterface = RetrofitClient.getClient().create(ApiInterface::class.java)
        apinterface.deleteUserAccount(ApplicationLevel.getInstance().userId)
            .enqueue(object : Callback<Void> {
                override fun onResponse(
                    call: Call<Void>,
                    response: Response<Void>
                ) {
                    // Retrofit calls onResponse for any HTTP status, error codes included, so the
                    // request dialog is shown only for a successful status.
                    if (response.isSuccessful) {
                        DeleteRequestDialog().show(
                            supportFragmentManager,
                            "account_delete"
                        )
                    } else {
                        // Any non-2xx status ends here with the generic localized error toast.
                        DisplayUtils.showToast(ApplicationLevel.getInstance().getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"))
                    }
                    // Dismissal comes after the dialog or toast is shown, in both response
                    // branches.
                    DialogSizer.dismissProgress()
                }

                // Retrofit calls this when no HTTP response was obtained, for example a network
                // error, so progress must also be dismissed here.
                override fun onFailure(
                    call: Call<Void>,
                    t: Throwable
                ) {
                    DialogSizer.dismissProgress()
                    DisplayUtils.showToast(ApplicationLevel.getInstance().getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"))
                }

            })
    }
}
