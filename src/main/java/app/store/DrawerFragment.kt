/*
 * Builds the side navigation drawer. When the view is created it sets the version text, attaches
 * click handlers, sets localized labels and hides rows whose backing organisation settings are
 * absent. On every resume it refreshes the affiliate row, the switch-website button and the user's
 * name. Taps are passed to HomeActivity methods or start other activities, so the casts in the
 * handlers need a HomeActivity host. Becoming an affiliate runs from the row's tap, through a
 * terms dialog shown in a WebView, to an asynchronous request whose success shows a confirmation
 * dialog.
 */
package app.store

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.databinding.DataBindingUtil

import com.galridex.reader.activity.HomeScreenActivity
import com.galridex.reader.activity.SwitchOrgActivity
import com.galridex.reader.activity.WebviewActivity
import com.galridex.reader.fragments.CartSheet
import com.galridex.reader.home.activities.FaqActivity
import com.galridex.reader.home.activities.HomeActivity
import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.DisplayUtils
import com.galridex.reader.utility.DownloadUtils
import com.galridex.reader.utility.LocaleHelper

import java.io.InputStream

import app.api.ApiClient

import org.json.JSONException
import org.json.JSONObject

import com.galridex.reader.R.bool as BoolResources
import com.galridex.reader.R.id as IdRes
import com.galridex.reader.R.layout as LayoutRes
import com.galridex.reader.R.raw as RawResources
import com.galridex.reader.R.string as StringRes

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import app.databinding.SupportScreenBinding

import network.RetrofitClient

class DrawerFragment : BaseFragment() {
    companion object {
        /**
         * Takes no arguments. The fragment reads all of its state from the session and application
         * helpers, not from a Bundle.
         */
        fun newInstance() = DrawerFragment()
    }

    /**
     * Assigned in onCreateView, and every other method reads it, so none of them may run before
     * the view is inflated.
     */
    lateinit var binding: SupportScreenBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, LayoutRes.fragment_drawer, container, false)
        return binding.root
    }

    /**
     * Runs on every return to the fragment, so role, affiliate status and name changes saved in
     * the session while it was hidden appear here.
     */
    override fun onResume() {
        super.onResume()
        updateAffiliateOption()
        updateGalridexVisibility()
        // If "fname" is null, the let is skipped and the text is set to null, which leaves the
        // name empty.
        binding.txtName.text = getSessionUtility().getUserInfoByStringKey("fname")?.let { DisplayUtils.formatDisplayName(it) }
    }

    /**
     * Runs once per view. The demat row and the label and visibility rules are therefore not
     * re-evaluated on resume, unlike the three calls in onResume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.txtVersion.text =
            getApplicationLevel().getLocalizedFormattedString(StringRes.version_label, "version_label", getApplicationLevel().getAppVersion())
        setClickListeners()
        setupDematAccountOption()
        bindMenuLabels()
    }

    private fun updateGalridexVisibility() {
        // Driven by a boolean resource, so the button appears only in builds where that resource
        // is true.
        binding.btnSwitchWebsite.visibility = if (resources.getBoolean(BoolResources.is_galridex_app)) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Wraps an HTML fragment in a page with a viewport tag and the bundled CSS, then loads it with
     * the organisation's https domain as the base URL, so relative links and images in the content
     * resolve against that domain.
     */
    @SuppressLint("SetJavaScriptEnabled", "NewApi")
    private fun setupWebView(webview: WebView, content: String) {
        webview.settings.pluginState = WebSettings.PluginState.ON_DEMAND
        // Nothing is served from the WebView cache; every load fetches again.
        webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webview.settings.allowFileAccess = false // Disable local file access.
        webview.settings.setSupportZoom(false)
        webview.settings.javaScriptEnabled = true // Enable JavaScript.
        // The base page is https, so any http sub-resources in the content are blocked.
        webview.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webview.settings.loadsImagesAutomatically = true
        webview.isLongClickable = false
        webview.isHorizontalScrollBarEnabled = false
        webview.isVerticalScrollBarEnabled = false
        webview.webChromeClient = WebChromeClient()
        // With a WebViewClient set, links tapped in the content load inside this WebView instead
        // of being handed to another app.
        webview.webViewClient = WebViewClient()
        // Stays null if reading the raw resource fails below.
        var css: String? = null

        try {
            val resources: Resources = resources
            val inputStream: InputStream = resources.openRawResource(RawResources.course_activity_css)
            // Sizes the buffer from available() and fills it in a single read; use closes the
            // stream even if the read throws.
            val buffer = inputStream.use { ByteArray(it.available()).also { b -> it.read(b) } }
            css = """
            <style type="text/css">
            
            ${String(buffer, Charsets.UTF_8)}
            
            </style>
            """.trimIndent()
            // Turns a backslash-escaped quote into an HTML entity. For example, font-family:
            // \"Serif\" becomes font-family: &quot;Serif&quot;.
            css = Regex("\\\\\"").replace(css, "&quot;")

        } catch (e: Exception) {
            // The failure is only logged, and the page is still built and loaded below.
            e.printStackTrace()
        }
        // content is inserted unescaped, so any markup in it is rendered as HTML.
        val webData = "<html> <head>\n" +
                "\n" +
                "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1\"/ " +
                "http-equiv=\"Content-type\" value=\"text/html; charset=utf-8\">\n" +
                "$css\n" +
                "</head><body>" + content + "</body>" +
                "</html>"
        webview.loadDataWithBaseURL("https://" + getApplicationLevel().getDomainName(), webData, "text/html", "UTF-8", null)
        webview.isFocusable = true
        webview.isFocusableInTouchMode = true
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so it closes only through Accept
     * or Cancel. Only Accept records acceptance in the session and starts the affiliate request.
     */
    private fun showTermsDialog(content: String) {
        val view = layoutInflater.inflate(LayoutRes.webview_dialog_fragment, null)
        // The !! throws if the inflated layout has no view with this id.
        val webview = view.findViewById<WebView>(IdRes.dialog_webview)!!
        setupWebView(webview, content)
        AlertDialog.Builder(this.requireContext())
            .setView(view)
            .setCancelable(false)
            .setPositiveButton(getApplicationLevel().getLocalizedString(StringRes.accept, "accept")) { dialog: DialogInterface, which: Int ->
                getSessionUtility().setAffiliateTermsAccepted()
                dialog.dismiss()
                // Starts the request after dismissing. Its progress bar belongs to the drawer
                // layout, not to the dialog.
                becomeAffiliate()
            }
            .setNegativeButton(getApplicationLevel().getLocalizedString(StringRes.cancel, "cancel")) { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
            }.show()
    }

    /**
     * The row is shown only when the organisation has the affiliate feature enabled, the role is
     * exactly "student" and the user's isAffiliate flag is false. Any other combination hides it.
     */
    private fun updateAffiliateOption() {
        val s = getSessionUtility()
        if (s.isAffiliateEnabled() && s.getUserInfoByStringKey("role") == "student") {
            val isAffiliate = s.getUserBooleanInfo("isAffiliate")
            if (isAffiliate) {
                binding.llBecomeAffiliate.visibility = View.GONE
            } else {
                binding.llBecomeAffiliate.visibility = View.VISIBLE
                // Uses the organisation's custom button text. An empty value, for example from a
                // missing key, falls back to the localized default below.
                var text = s.getOrgSecondLevelObjectValueByKey("affiliateSettings", "allowLearnerAsAffiliateButtonText")
                if (text.isEmpty()) {
                    text = getApplicationLevel().getLocalizedString(StringRes.become_affiliate, "become_affiliate")
                }
                binding.txtBecomeAffiliate.text = text
            }
        } else {
            // Outside the student case the row is hidden whatever the role is.
            if (s.getUserInfoByStringKey("role") == "affiliate") {
                binding.llBecomeAffiliate.visibility = View.GONE
            } else {
                binding.llBecomeAffiliate.visibility = View.GONE
            }
        }

    }

    /**
     * Shows the account-opening row only when the package name contains a fixed substring
     * (ignoreCase is false, so case matters) and a user is logged in. Because this runs from
     * onViewCreated, a login after that does not show the row until the view is recreated.
     */
    private fun setupDematAccountOption() {
        val packageName = requireActivity().packageName
        if (packageName.contains(
                "analytics5paisa",
                false
            ) && getSessionUtility().isLoggedIn()
        ) {
            binding.llCustomTab.visibility = View.VISIBLE
            binding.txtCustomTab.text =
                getApplicationLevel().getLocalizedString(StringRes.open_demat_account, "open_demat_account")
            binding.txtCustomTab.setOnClickListener {
                // Opens the in-app web screen with an empty title and a fixed signup URL, passed
                // through the TITLE and URL extras.
                val intent = Intent(requireContext(), WebviewActivity::class.java)
                intent.putExtra("TITLE", "")
                intent.putExtra("URL", "https://signup.example/clientregistration")
                startActivity(intent)
            }
        } else {
            binding.llCustomTab.visibility = View.GONE
        }
    }

    /**
     * Sets every label from getLocalizedString with a resource id and its key, then sets row
     * visibility from the organisation JSON stored in the session.
     */
    private fun bindMenuLabels() {
        binding.btnSwitchWebsite.text =
            getApplicationLevel().getLocalizedString(StringRes.switch_website, "switch_website")
        binding.txtBlog.text = getApplicationLevel().getLocalizedString(StringRes.BLOGS_TAB, "BLOGS_TAB")
        binding.txtAboutUs.text = getApplicationLevel().getLocalizedString(StringRes.aboutus, "aboutus")

        binding.txtRateUsOnPlayStore.text =
            getApplicationLevel().getLocalizedString(StringRes.rate_us_on_play_store, "rate_us_on_play_store")
        binding.txtFaq.text = getApplicationLevel().getLocalizedString(StringRes.faqs, "faqs")
        binding.txtContactUs.text = getApplicationLevel().getLocalizedString(StringRes.contactus, "contactus")
        binding.txtChatWithUs.text = getApplicationLevel().getLocalizedString(StringRes.chat_with_us, "chat_with_us")

        // A missing appSettings object is replaced with an empty one, so the check below simply
        // hides the row.
        val appSettings = getSessionUtility().getOrgResponseJson().optJSONObject("appSettings") ?: JSONObject()
        // The rate-us row shows only for a positive live version code. Missing or 0 gives the row
        // GONE, while 42 makes it VISIBLE.
        if (appSettings.has("androidLiveVersionCode") && appSettings.optInt(
                "androidLiveVersionCode",
                -1
            ) > 0
        ) {
            binding.txtRateUsOnPlayStore.visibility = View.VISIBLE
        } else {
            binding.txtRateUsOnPlayStore.visibility = View.GONE
        }

        try {
            // getJSONObject throws when androidOptions is absent. The catch then leaves llBlog at
            // whatever visibility the layout gives it.
            val androidSettings = getSessionUtility().getOrgResponseJson().getJSONObject("androidOptions")
            if (androidSettings.optBoolean("blog", false)) {
                binding.llBlog.visibility = View.VISIBLE
            } else {
                binding.llBlog.visibility = View.GONE
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The website V2 flag hides FAQ, Contact Us and their dividers. When the flag is false
        // nothing here shows them, so they keep their layout visibility.
        val isWebsiteV2 = getSessionUtility().getOrgSecondLevelBoolean("UIConfig", "websiteV2", false)
        if (isWebsiteV2) {
            binding.txtFaq.visibility = View.GONE
            binding.faqDivider.divider.visibility = View.GONE
            binding.txtContactUs.visibility = View.GONE
            binding.contactUsDivider.divider.visibility = View.GONE
        }


        // About Us is hidden when the session flag "aboutUs" is false (it defaults to true) or
        // when website V2 is on, and shown in every other case.
        if (!getSessionUtility().getBoolean("aboutUs", true)) {
            binding.llAboutUs.visibility = View.GONE
        } else if (isWebsiteV2) {
            binding.llAboutUs.visibility = View.GONE
        } else {
            binding.llAboutUs.visibility = View.VISIBLE
        }

        // Each footer social icon below is shown only when its URL is non-null and non-empty.
        val instagramUrl = getSessionUtility().getOrgSecondLevelObjectValueByKey("footerOptions", "instaPage")
        val facebookUrl = getSessionUtility().getOrgSecondLevelObjectValueByKey("footerOptions", "fbPage")
        val linkedinUrl = getSessionUtility().getOrgSecondLevelObjectValueByKey("footerOptions", "linkedinPage")
        val youTubeUrl = getSessionUtility().getOrgSecondLevelObjectValueByKey("footerOptions", "yPage")
        val twitterUrl = getSessionUtility().getOrgSecondLevelObjectValueByKey("footerOptions", "twitterPage")

        if (instagramUrl == null || instagramUrl.isEmpty()) {
            binding.ibInsta.visibility = View.GONE
        } else {
            binding.ibInsta.visibility = View.VISIBLE
        }

        if (facebookUrl == null || facebookUrl.isEmpty()) {
            binding.ibFacebook.visibility = View.GONE
        } else {
            binding.ibFacebook.visibility = View.VISIBLE
        }

        if (linkedinUrl == null || linkedinUrl.isEmpty()) {
            binding.ibLinkedin.visibility = View.GONE
        } else {
            binding.ibLinkedin.visibility = View.VISIBLE
        }
        if (youTubeUrl == null || youTubeUrl.isEmpty()) {
            binding.ibYoutube.visibility = View.GONE
        } else {
            binding.ibYoutube.visibility = View.VISIBLE
        }
        if (twitterUrl == null || twitterUrl.isEmpty()) {
            binding.ibTwitter.visibility = View.GONE
        } else {
            binding.ibTwitter.visibility = View.VISIBLE
        }

        // A WhatsApp number and a Kakao channel id each control their own chat row. The Kakao
        // handler reads the id again at tap time.
        if (getSessionUtility().getOrganizationInfoByString("whatsappMobileNumber")
                .isNullOrEmpty()
        ) {
            binding.llChatWithUs.visibility = View.GONE
        } else {
            binding.llChatWithUs.visibility = View.VISIBLE
        }

        if (getSessionUtility().getOrganizationInfoByString("kakaoChannelId").isNullOrEmpty()) {
            binding.llChatWithKakao.visibility = View.GONE
        } else {
            binding.llChatWithKakao.visibility = View.VISIBLE
        }


    }

    /**
     * Most handlers cast the host to HomeActivity and call one of its methods. That cast throws
     * ClassCastException if another activity hosts this fragment.
     */
    private fun setClickListeners() {
        binding.txtName.setOnClickListener {}
        binding.txtBlog.setOnClickListener { (requireActivity() as HomeActivity).openBlog() }
        binding.txtRateUsOnPlayStore.setOnClickListener { (requireActivity() as HomeActivity).openPlayStore() }
        binding.txtAboutUs.setOnClickListener { (requireActivity() as HomeActivity).openAboutUs() }
        binding.txtChatWithUs.setOnClickListener { (requireActivity() as HomeActivity).openWhatsApp() }

        binding.llChatWithKakao.setOnClickListener {
            (requireActivity() as HomeActivity).openKakaoChannel(
                getSessionUtility().getOrganizationInfoByString("kakaoChannelId")
            )
        }

        // Contact Us goes through HomeActivity, while FAQ below starts FaqActivity directly.
        binding.txtContactUs.setOnClickListener { (requireActivity() as HomeActivity).openContactUs() }
        binding.txtFaq.setOnClickListener {
            startActivity(
                Intent(
                    requireContext(),
                    FaqActivity::class.java
                )
            )
        }
        // Closes the home drawer first. The terms dialog opens only when showLoginPromptIfRequired
        // returns false, and its text is the organisation's affiliateSettings termsConditions
        // value.
        binding.txtBecomeAffiliate.setOnClickListener{
            val homeActivity = (activity as HomeActivity)
            homeActivity.binding.drawerLayout.closeDrawer(8388611)
            if (!DisplayUtils.showLoginPromptIfRequired(requireActivity(), "STORE",
                    getApplicationLevel().getLocalizedString(StringRes.login_affiliate_alert, "login_affiliate_alert")
                )
            ) {
                val text2 = getSessionUtility().getOrgSecondLevelObjectValueByKey("affiliateSettings", "termsConditions")
                showTermsDialog(text2)
            }
        }

        binding.ibLinkedin.setOnClickListener {
            (requireActivity() as HomeActivity).openLinkedIn()
        }

        binding.ibYoutube.setOnClickListener {
            (requireActivity() as HomeActivity).openYouTube()
        }

        binding.ibInsta.setOnClickListener {
            (requireActivity() as HomeActivity).openInstagram()
        }

        binding.ibFacebook.setOnClickListener {
            (requireActivity() as HomeActivity).openFacebook()
        }

        binding.ibTwitter.setOnClickListener {
            (requireActivity() as HomeActivity).openTwitter()
        }
        // Closes the drawer, then takes one of three paths. Without a network only a toast
        // appears, and with active downloads only an alert appears. Otherwise the current
        // organisation is left: the logged-in path logs out and finishes the activity, and the
        // logged-out path opens the organisation picker.
        binding.btnSwitchWebsite.setOnClickListener {
            val al = requireActivity() as HomeActivity
            al.binding.drawerLayout.closeDrawer(8388611)
            if (!AppUtils.isNetworkAvailable(requireActivity())) {
                Toast.makeText(
                    requireActivity(),
                    getApplicationLevel().getLocalizedString(StringRes.no_internet_connection2, "no_internet_connection2"),
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else if (DownloadUtils.hasActiveDownloads(getSessionUtility())) {
                AppUtils.showAlertDialog(
                    requireActivity(), "", getApplicationLevel().getLocalizedString(
                        StringRes.active_dowload_alert_on_switch_org,
                        "active_dowload_alert_on_switch_org"
                    )
                )
            } else {
                // The device's system locale is used rather than the app's current one, so the
                // picker opens in the phone's language.
                LocaleHelper.setLocale(requireActivity(), Resources.getSystem().configuration.locale.language)
                // Clears the selected organisation before either path below runs.
                getSessionUtility().setSelectedOrgId("")
                if (getSessionUtility().isLoggedIn()) {
                    // The session work runs on a separate thread, so login and report sync do not
                    // block the main thread. The activity finishes right after start() and does
                    // not wait for it.
                    Thread {
                        run {
                            val sessionId = getApplicationLevel().getSessionId()
                            // An empty session id triggers a fresh login before the stored reports
                            // are synced. A JSONException from that login is only logged, and the
                            // sync still runs.
                            if (sessionId.isEmpty()) {
                                try {
                                    ApiClient.doLogin()
                                } catch (exception: JSONException) {
                                    exception.printStackTrace()
                                }
                            }
                            val recentCourseActivityList =
                                getSessionUtility()
                                    .getCourseReportJsonArray()
                            // Only entries flagged IS_REPORT_UPDATED are synced, each with its
                            // report object and course_id. A JSONException on any entry ends the
                            // loop, so later entries are skipped, but the session is still cleared
                            // below.
                            if (recentCourseActivityList.length() > 0) {
                                try {
                                    for (index in 0 until recentCourseActivityList.length()) {
                                        val indiJson = recentCourseActivityList.getJSONObject(index)
                                        if (indiJson
                                                .optBoolean("IS_REPORT_UPDATED", false)
                                        ) {
                                            AppUtils.syncCourseReport(
                                                indiJson.getJSONObject("report"),
                                                indiJson.getString("course_id"),
                                                getSessionUtility()
                                            )
                                        }
                                    }

                                } catch (exception: JSONException) {
                                    exception.printStackTrace()
                                }
                            }
                            // The session is cleared once the reports above are synced.
                            getSessionUtility().clearSession()
                            // Logout follows clearSession, still on the background thread.
                            getSessionUtility().logout()
                        }
                    }.start()
                    // Logged-in path: clears the home-load flags and cart and finishes this
                    // activity; the thread above then clears the session and logs out.
                    HomeScreenActivity.isHomeLoaded = false
                    HomeScreenActivity.isHomeRefreshed = false
                    // The cart singleton is emptied in both the logged-in and logged-out paths.
                    CartSheet.getInstance().reset()
                    requireActivity().finish()
                } else {
                    // Logged-out path: the stored organisation JSON and name are blanked so the
                    // next launch has no organisation loaded.
                    getSessionUtility().putString("organisation_json", "")
                    getSessionUtility().setOrgName("")
                    CartSheet.getInstance().reset()
                    val switchOrgIntent =
                        Intent(
                            requireActivity(),
                            SwitchOrgActivity::class.java
                        )
                    switchOrgIntent.putExtra("IS_FROM_HOME", true)
                    // CLEAR_TOP together with NEW_TASK starts the picker in its own task and
                    // removes activities above an existing instance. This activity is then
                    // finished.
                    switchOrgIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    switchOrgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(switchOrgIntent)
                    requireActivity().finish()
                }
            }
        }
    }
    /**
     * Shows the progress bar and sends the request asynchronously. Retrofit delivers the callbacks
     * on the main thread, so they can touch views. Either callback hides the progress bar. A
     * failed or non-2xx result does nothing else, and the session's isAffiliate flag is not
     * changed here.
     */
    fun becomeAffiliate() {
        binding.progressBar.visibility = View.VISIBLE
        val retrofit = RetrofitClient.getClient().create(ApiInterface::class.java)
        val call: Call<Void> = retrofit.becomeAffiliate()
        call.enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                binding.progressBar.visibility = View.GONE
                // isAdded is checked before requireActivity, which throws once the fragment is
                // detached. The && short-circuit keeps that call from running after detachment.
                if (response.isSuccessful && isAdded && !requireActivity().isFinishing) {
                    AlertDialog.Builder(requireContext())
                        .setMessage(
                            getApplicationLevel().getLocalizedString(
                                StringRes.affiliate_success_message,
                                "affiliate_success_message"
                            )
                        )
                        .setCancelable(false)
                        .setPositiveButton(getApplicationLevel().getLocalizedString(StringRes.ok, "ok")) { dialog, which ->
                            dialog.dismiss()
                        }
                        .show()
                }
            }

            // Network failures only hide the progress bar, with no message to the user.
            override fun onFailure(call: Call<Void>, t: Throwable) {
                binding.progressBar.visibility = View.GONE
            }
        })
    }
}
