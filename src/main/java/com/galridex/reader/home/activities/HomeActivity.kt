/*
 * Runs the app's main screen: a bottom navigation bar with home, library, community and account
 * tabs, a side drawer, a cart banner, and routing driven by launch intents. Picking a nav item
 * runs onNavItemSelected, which records the previous and current tab and calls one load method.
 * Each load method pushes the tab tag onto mTagStack, removes other content fragments, and then
 * shows a cached fragment or adds a new one. onBackPressed pops mTagStack and reselects the tab
 * below it, so the stack and the nav selection must stay in step. When the organization has a
 * scene key, the community tab asks homeViewModel for a URL instead, and an observer loads that
 * URL into a web view fragment.
 */
package com.galridex.reader.home.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.net.toUri
import androidx.core.view.GravityCompat
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.community.activities.AudioRoomsActivity
import com.community.activities.MessageActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.activity.CommunityActivity
import com.galridex.reader.activity.LoginLogoutWebViewActivity
import com.galridex.reader.activity.OrderDetailsActivity
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.fragments.ReferNEarnActivity
import com.galridex.reader.fragments.AccountFragment
import com.galridex.reader.fragments.NoConnectionFragment
import com.galridex.reader.fragments.TermsDialog
import com.galridex.reader.fragments.WebViewFragment
import com.galridex.reader.onboarding.activities.CustomFieldsActivity
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity
import com.galridex.reader.retrofit.ApiError
import com.galridex.reader.utility.SessionUtility
import com.galridex.reader.utility.AnalyticsTracker
import com.galridex.reader.utility.DisplayUtils
import com.galridex.reader.utility.AppUtils
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.ApiClient
import com.galridex.reader.utility.NotificationRouter
import com.galridex.reader.utility.PriceFormatter
import com.galridex.reader.utility.ProfileNavigator
import com.galridex.reader.utility.PurchaseLauncher
import audiorooms.AudioRoomsFeature
import communitykit.FreshMessageRepository
import communitykit.LoaderHelper
import communitykit.UnreadPostChecker
import communitysdk.CommunityClient
import databinding.ActivityHomeBinding
import listeners.FragmentInteractionListener
import navigation.HomeTab
import com.galridex.reader.R
import app.store.BaseFragment
import app.store.StoreFragment
import app.store.StoreFragment2
import app.store.DrawerFragment
import app.store.MarketingConsentDialog
import app.store.MembershipBottomSheet
import store.ButtonAnimationHelper
import store.LibraryFragment
import app.livesession.CommunitySceneViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Date
import kotlin.math.roundToInt

/**
 * Implements FragmentInteractionListener so a community fragment can report through
 * onCommunityLoaded that it loaded; that flag stops checkCommunityTabOnResume from switching back
 * to the previous tab.
 */
class HomeActivity : BaseActivity(),
    FragmentInteractionListener {

    /**
     * Set in onCreate before setContentView; any method that touches binding earlier would throw
     * because the property is still uninitialized.
     */
    lateinit var binding: ActivityHomeBinding

    /**
     * Scoped to this activity through ViewModelProvider. It supplies the scene URL and error
     * LiveData read in observeViewModel, and fetchSceneUrl is called from openCommunityTab.
     */
    private lateinit var homeViewModel: CommunitySceneViewModel

    private var drawerFragment: DrawerFragment? = null

    /**
     * Set to true by handleSignUpIntent when the launch intent carries IS_SIGN_UP; nothing in this
     * class sets it back to false.
     */
    var isSignUp = false
    /**
     * Cached tab fragments, reused only while isAdded is true. removeFragmentsExceptDrawer removes
     * every cached fragment except the one passed in, so a later visit to that tab finds it no
     * longer added and builds a new instance.
     */
    private var homeFragment: BaseFragment? = null
    private var libraryFragment: LibraryFragment? = null
    private var communityFragment: ButtonAnimationHelper? = null
    private var accountFragment: AccountFragment? = null

    private val TAG = "HomeActivity"
    /**
     * These tags serve as the entries of mTagStack, the fragment back-stack names, and the values
     * of previousTab and currentTab.
     */
    private val tagHome = "home"
    private val tagLibrary = "library"
    private val tagCommunity = "community"
    private val tagAccount = "account"

    /**
     * Tabs in visit order, most recent last, with no duplicates and at most four entries, as
     * enforced by pushTab. onBackPressed pops from the end of this list.
     */
    private var mTagStack = ArrayList<String>()

    /**
     * When false, routeFromIntent ignores the GO_TO_TAB destination and routes as STORE. A
     * COMMUNITY route sets it to false, and nothing here sets it back to true.
     */
    private var useIntentTab = true
    /**
     * Restored by the restore methods and by checkCommunityTabOnResume when a login prompt or a
     * separate community activity takes the user away from the tab.
     */
    private var previousTab = tagHome
    private var currentTab = tagHome
    /**
     * Values 1 to 4 follow nav order (home, library, community, account) and are only passed to
     * analytics.
     */
    private var currentTabIndex = 1


    /**
     * Kept from the last prompting update check so onActivityResult can report
     * availableVersionCode; stays null if no prompt has happened yet.
     */
    var appUpdateInfo: AppUpdateInfo? = null
    var updatePriority = 1
    /**
     * Both update checks start their flows with this code, and onActivityResult uses it to pick
     * out their results.
     */
    val updateRequestCode = 119

    /**
     * Read from the organization's scenesKey in onCreate. When non-empty, the community tab
     * becomes a web page whose URL comes from homeViewModel; when empty, the native community SDK
     * path is used.
     */
    private var sceneUrl: String? = null

    /**
     * Holds a notification's link extra until the next scene URL arrives; the observer appends it
     * once and then sets it to null. The initial "" counts as empty, so nothing is appended.
     */
    private var redirectUri: String? = ""
    /**
     * True only when the organization's primaryFieldPhone string equals "true" in any letter case;
     * checkProfileVerification reads it.
     */
    private var primaryPhoneField = false

    private var communityLoaded = false
    /**
     * True for 2 seconds after the first back press at the root; a second press inside that window
     * finishes the activity.
     */
    private var exitPending = false

    /**
     * Uses replace rather than add, so no instance is cached: each scene URL gets a fresh web view
     * fragment, passed the URL under the "URL" argument.
     */
    private fun loadUrlFragment(url: String) {

        pushTab(tagCommunity)

        removeFragmentsExceptDrawer()

        val highlightsFragment = WebViewFragment()
        val args = Bundle().apply {
            putString("URL", url)
        }
        highlightsFragment.arguments = args

        supportFragmentManager.beginTransaction()
            .addToBackStack(tagCommunity)
            .replace(R.id.frame_container, highlightsFragment)
            .commit()
    }

    private fun observeViewModel() {
        // Registered once from onCreate with this activity as lifecycle owner. Both observers hide
        // the loader that openCommunityTab showed, so the loader stays up until one of them fires.
        homeViewModel.getSceneUrl().observe(this) { url ->
            LoaderHelper.hideLoader()

            if (!url.isNullOrEmpty()) {
                // The redirect is joined with '&', so it extends the URL's existing query.
                // Uri.encode escapes reserved characters, so a redirectUri of "a/b" is appended as
                // "&redirect_uri=a%2Fb".
                var urlToLoad = url
                if (!redirectUri.isNullOrEmpty()) {
                    urlToLoad += "&redirect_uri=${Uri.encode(redirectUri)}"
                }
                loadUrlFragment(urlToLoad)
                // Clearing the value here makes the redirect apply to one scene load only.
                redirectUri = null
            }
        }

        homeViewModel.getErrorMessage().observe(this) { error ->
            LoaderHelper.hideLoader()

            // A null or empty error only hides the loader; no toast is shown.
            if (!error.isNullOrEmpty()) {
                PriceFormatter.showToast(error)
            }
        }
    }

    /**
     * Uses the web scene path when a scene key exists; otherwise uses the native community path,
     * which may start a separate activity.
     */
    private fun openCommunitySection() {
        if (!sceneUrl.isNullOrEmpty()) {
            openCommunityTab()
        } else {
            loadCommunityFragment()
        }
    }

    // Returns to the previous tab once the community screen was opened as a separate activity
    private fun checkCommunityTabOnResume() {
        // All three conditions together mean loadCommunityFragment started a separate activity
        // instead of a tab fragment. isCommunityAccessible also hides the community badge as a
        // side effect of this check.
        if (currentTab == tagCommunity && isCommunityAccessible() && !communityLoaded) {
            if (sceneUrl.isNullOrEmpty()) {
                currentTab = previousTab
                selectCurrentTab()
            }
        }
    }

    /**
     * Restarts an immediate update the app already started
     * (DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS), so a user who comes back mid-update is returned to
     * the update flow; its result reaches onActivityResult through updateRequestCode.
     */
    private fun checkAppUpdateOnResume() {
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    this,
                    AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE),
                    updateRequestCode
                )
            }
        }
    }

    /**
     * onCreate calls this before setupNavigation, so all four menu items still exist when findItem
     * runs. A call made after the community item has been removed would get a null from findItem
     * and fall into the catch.
     */
    private fun updateMenuTitles() {
        try {
            binding.bottomNav.menu.findItem(R.id.home).title =
                getApplicationLevel().getLocalizedString(R.string.home, "home")
            binding.bottomNav.menu.findItem(R.id.library).title =
                getApplicationLevel().getLocalizedString(R.string.library, "library")
            binding.bottomNav.menu.findItem(R.id.community).title =
                getApplicationLevel().getLocalizedString(R.string.community, "community")
            binding.bottomNav.menu.findItem(R.id.account).title =
                getApplicationLevel().getLocalizedString(R.string.account, "account")
        } catch (e: Exception) {
            // Titles keep their defaults when a lookup fails
        }
    }


    /**
     * Moves newTag to the top without duplicating it. For example, [home, library, account] plus
     * library gives [home, account, library]. Only four tags exist, so a size of 4 means every tab
     * is present: pushing library onto [home, library, community, account] drops home, then moves
     * library, giving [community, account, library].
     */
    private fun pushTab(newTag: String) {
        val currentStackSize = mTagStack.size
        if (currentStackSize > 0 && mTagStack[currentStackSize - 1].equals(newTag))
            return

        if (currentStackSize == 4) {
            mTagStack.removeFirst()
        }

        mTagStack.remove(newTag)

        mTagStack.add(newTag)
    }

    /**
     * Setting selectedItemId fires the nav listener, so this reruns onNavItemSelected and reloads
     * the fragment for currentTab rather than only moving the highlight.
     */
    private fun selectCurrentTab() {
        when (currentTab) {
            tagHome -> binding.bottomNav.selectedItemId = R.id.home
            tagLibrary -> binding.bottomNav.selectedItemId = R.id.library
            tagCommunity -> binding.bottomNav.selectedItemId = R.id.community
            tagAccount -> binding.bottomNav.selectedItemId = R.id.account
        }
    }

    private fun setupNavigation() {

        // Every tab switch, including the programmatic ones made through selectedItemId, passes
        // through onNavItemSelected.
        binding.bottomNav.setOnItemSelectedListener { onNavItemSelected(it) }

        // An empty listener still makes the banner clickable, so taps on it are consumed and do
        // not reach the views beneath it.
        binding.bannerView.setOnClickListener { }
        binding.profileView.setOnClickListener { onProfileClicked(it) }

        // The community item is removed only when discussion, community and club are all off; any
        // one of them keeps it.
        if (!getSessionUtility().isFeatureEnabled("discussion")
            && !getSessionUtility().isCommunityEnabled()
            && !getSessionUtility().isClubEnabled()
        ) {
            binding.bottomNav.menu.removeItem(R.id.community)
        }
    }

    /**
     * Returning true lets the bar highlight the item. Unknown ids return false and leave the
     * selection unchanged.
     */
    private fun onNavItemSelected(
        item: MenuItem
    ): Boolean {

        when (item.itemId) {

            R.id.home -> {
                AnalyticsTracker.trackBottomNavigation(tabName = tagHome, previousScreen = currentTab, currentIndex = 1, previousIndex = currentTabIndex)
                previousTab = currentTab
                currentTab = tagHome
                currentTabIndex = 1
                loadHomeFragment()
                return true
            }

            R.id.library -> {
                AnalyticsTracker.trackBottomNavigation(tabName = tagLibrary, previousScreen = currentTab, currentIndex = 2, previousIndex = currentTabIndex)
                previousTab = currentTab
                currentTab = tagLibrary
                currentTabIndex = 2
                loadLibraryFragment()
                return true
            }

            R.id.community -> {
                // The scene path switches at once and sends no analytics event. The native path
                // runs everything, including the tab-state update, 250 ms later, so code that runs
                // during that gap still sees the old currentTab.
                if (!sceneUrl.isNullOrEmpty()) {
                    previousTab = currentTab
                    currentTab = tagCommunity
                    currentTabIndex = 3
                    openCommunityTab()
                } else {
                    Handler(Looper.getMainLooper()).postDelayed({
                        AnalyticsTracker.trackBottomNavigation(tabName = tagCommunity, previousScreen = currentTab, currentIndex = 3, previousIndex = currentTabIndex, isLoggedIn = getSessionUtility().isCommunityEnabled())
                        previousTab = currentTab
                        currentTab = tagCommunity
                        currentTabIndex = 3
                        loadCommunityFragment()
                    }, 250)
                }

                return true
            }

            R.id.account -> {
                AnalyticsTracker.trackBottomNavigation(tabName = tagAccount, previousScreen = currentTab, currentIndex = 4, previousIndex = currentTabIndex)
                previousTab = currentTab
                currentTab = tagAccount
                currentTabIndex = 4
                loadAccountFragment()
                return true
            }
        }

        return false
    }

    /**
     * Course admins are checked against a separate terms-version key. The organization's latest
     * version is compared with the version the user accepted, both defaulting to 0.
     */
    private fun showTermsIfNeeded() {

        if (!getSessionUtility().isLoggedIn()) return

        val tosKey =
            if (getSessionUtility().getUserInfoByStringKey("role") ==
                "course-admin"
            )
                "graphyTermsOfUseVersion"
            else
                "termsOfUseVersion"

        val latestTos = getSessionUtility().getOrganizationInt(tosKey, 0)
        val acceptedTos = getSessionUtility().getUserInt(tosKey, 0)

        // Both at 0 means no terms versions are set, so no dialog is shown.
        if (latestTos == 0 && acceptedTos == 0) return

        // For example, organization version 3 and accepted version 2 shows the dialog; versions 2
        // and 3 do not.
        if (latestTos > acceptedTos) {
            val termsDialog = TermsDialog()
            termsDialog.show(
                supportFragmentManager,
                ""
            )
        }
    }



    private fun onProfileClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        ProfileNavigator.openProfile(this)
    }

    /**
     * getOrCreateBadge creates the badge on the first call even when hiding it. A shown badge gets
     * the red color resource as its background.
     */
    private fun setCommunityBadge(show: Boolean) {
        if (show) {
            binding.bottomNav
                .getOrCreateBadge(R.id.community)
                .apply { isVisible = true }
                .setBackgroundColor(resources.getColor(R.color.red))
        } else {
            binding.bottomNav
                .getOrCreateBadge(R.id.community)
                .setVisible(false)
        }
    }

    /**
     * The only caller runs 1.5 s after onCreate, so the check keeps a finishing activity from
     * starting the login web view.
     */
    private fun openLoginWebView(url: String) {
        if (!isFinishing) {
            val intent = Intent(this, LoginLogoutWebViewActivity::class.java)
            intent.putExtra("URL", url)
            intent.putExtra("is_login", true)
            startActivity(intent)
        }
    }

    private fun showLoginMessage() {

        // The web view opens whatever the organization stores under msgAfterLogin.
        val url = getSessionUtility().getOrganizationInfoByString("msgAfterLogin")

        openLoginWebView(url)
    }

    /**
     * Selecting the item runs the normal community route, so any login prompt comes from the load
     * methods rather than from here.
     */
    fun openCommunityOrLogin() {
        binding.bottomNav.selectedItemId = R.id.community
    }

    fun selectHomeTab() {
        binding.bottomNav.selectedItemId = R.id.home
    }

    /**
     * Builds the chat page URL from the given channel id and opens it with new-task and single-top
     * flags.
     */
    fun openKakaoChannel(kakaoChannelId: String) {
        val uri = "https://pf.kakao.com/$kakaoChannelId/chat".toUri()
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    /**
     * Phone number and message text come from organization info and are concatenated into the URL
     * as stored.
     */
    fun openWhatsApp() {
        val uri = ("https://api.whatsapp.com/send?phone="
                + getSessionUtility().getOrganizationInfoByString("whatsappMobileNumber")
                + "&text=" + getSessionUtility().getOrganizationInfoByString("whatsappDefaultMessage")).toUri()
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    /**
     * Prefers a custom tab when AppUtils provides one, otherwise falls back to a plain
     * ACTION_VIEW. Any exception, including having no app to open the link, is only printed, so a
     * failed link does nothing visible.
     */
    private fun openExternalLink(url: String) {
        try {
            val customTabsIntent = AppUtils.getCustomTabsIntent(this)
            if (customTabsIntent != null) {
                customTabsIntent.launchUrl(this, url.toUri())
            } else {
                val intent = Intent(Intent.ACTION_VIEW).apply { data = url.toUri() }
                startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Launched on Dispatchers.Main, which posts the block to the main looper, so the routing runs
     * after onCreate or onNewIntent has returned and the views are set up.
     */
    private fun routeFromIntent() = CoroutineScope(Dispatchers.Main).launch {

        delay(0L)

        // GO_TO_TAB names a HomeTab constant. An unknown name, like no extra, means the store tab,
        // since valueOf below would throw on it.
        var destination = intent.getStringExtra("GO_TO_TAB")?.takeIf { tab -> HomeTab.values().any { it.name == tab } } ?: "STORE"

        // Being offline overrides any intent destination, sending the user to the library.
        if (!AppUtils.isNetworkAvailable(this@HomeActivity)) {
            destination = "LIBRARY"
        }

        // A community-only app hides the home and library items and lands on community or account.
        // With a scene key, the notification link is kept in redirectUri for the scene load.
        if (getSessionUtility().getBoolean("communityOnlyApp", false)) {

            intent.extras?.let {
                if (!sceneUrl.isNullOrEmpty()) {
                    redirectUri = it.getString("link", null)
                }
            }

            binding.bottomNav.menu.findItem(R.id.home).isVisible = false
            binding.bottomNav.menu.findItem(R.id.library).isVisible = false

            if (HomeTab.valueOf(destination) == HomeTab.COMMUNITY || HomeTab.valueOf(destination) == HomeTab.COMMUNITY_CHAT) {
                if  (sceneUrl.isNullOrEmpty()) {
                    // Without a scene key the bar highlights account while openCommunitySection
                    // takes the native path.
                    binding.bottomNav.selectedItemId = R.id.account
                } else {
                    binding.bottomNav.selectedItemId = R.id.community
                }
                openCommunitySection()
            } else {
                binding.bottomNav.selectedItemId = R.id.account
                loadAccountFragment()
            }
            return@launch
        }

        // Home is selected first, which loads the store through the listener. Later assignments in
        // the when block fire the listener again, so a LIBRARY destination loads home and then
        // library.
        binding.bottomNav.selectedItemId = R.id.home

        when (HomeTab.valueOf(if (useIntentTab) destination else "STORE")) {
            // LIBRARY and LIVE_SESSIONS both land on the library tab.
            HomeTab.LIBRARY, HomeTab.LIVE_SESSIONS -> {
                binding.bottomNav.selectedItemId = R.id.library
            }

            HomeTab.COMMUNITY -> {
                useIntentTab = false
                if (!sceneUrl.isNullOrEmpty()) {
                    openCommunityTab()
                    binding.bottomNav.selectedItemId = R.id.community
                } else {
                    // With the community SDK enabled, the message screen opens on top of home;
                    // otherwise selecting the tab lets loadCommunityFragment decide.
                    if (getSessionUtility().isCommunityEnabled()) {
                        startActivity(Intent(this@HomeActivity, MessageActivity::class.java))
                    } else {
                        binding.bottomNav.selectedItemId = R.id.community
                    }
                }
            }

            // Does nothing when the intent has no extras. With a scene key, the link is stored so
            // the scene load appends it as redirect_uri; otherwise NotificationRouter either skips
            // the intent or builds the activity to open.
            HomeTab.COMMUNITY_CHAT -> {
                intent.extras?.let {
                    if (!sceneUrl.isNullOrEmpty()) {
                        redirectUri = it.getString("link", null)
                        binding.bottomNav.selectedItemId = R.id.community
                    } else {
                        // Ends the whole routing coroutine, not just this branch.
                        if (NotificationRouter.shouldSkip(it)) return@launch
                        startActivity(NotificationRouter.buildIntent(this@HomeActivity, it))
                    }
                }
            }

            HomeTab.BLOGS -> openBlog()
            HomeTab.HELP -> openContactUs()
            HomeTab.ABOUT -> openAboutUs()
            HomeTab.FACEBOOK -> openFacebook()
            HomeTab.INSTAGRAM -> openInstagram()
            HomeTab.TWITTER -> openTwitter()
            // ORDER_DETAILS can only come from the GO_TO_TAB extra, so extras are present here;
            // all of them are passed on to the order screen.
            HomeTab.ORDER_DETAILS -> startActivity(
                Intent(this@HomeActivity, OrderDetailsActivity::class.java)
                    .putExtra("is_login", true)
                    .putExtras(intent.extras!!)
            )
            HomeTab.AFFILIATE -> startActivity(Intent(this@HomeActivity, AffiliateActivity::class.java))
            HomeTab.REFERRERS -> startActivity(Intent(this@HomeActivity, ReferNEarnActivity::class.java))
            HomeTab.LOGOUT -> AppUtils.logout(this@HomeActivity)
            else -> {}
        }

    }

    /**
     * Closes the drawer, tries the market scheme first, and falls back to the store's web page
     * when no app handles that scheme.
     */
    fun openPlayStore() {
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        try {
            val openPlayStoreIntent: Intent = Intent(Intent.ACTION_VIEW, "market://details?id=$packageName".toUri())
            startActivity(openPlayStoreIntent)
        } catch (nfe: ActivityNotFoundException) {
            val openPlayStoreIntent: Intent = Intent(Intent.ACTION_VIEW,
                "https://play.google.com/store/apps/details?id=$packageName".toUri()
            )
            startActivity(openPlayStoreIntent)
        }
    }

    /**
     * Each social link method reads its URL from the organization's footerOptions object and opens
     * it through openExternalLink.
     */
    fun openInstagram() {
        val url = getSessionUtility().getOrgSecondLevelObjectValueByKey("footerOptions", "instaPage")
        openExternalLink(url)
    }

    fun openTwitter() {
        val url = getSessionUtility().getOrgSecondLevelObjectValueByKey("footerOptions", "twitterPage")
        openExternalLink(url)
    }

    fun openLinkedIn() {
        val url = getSessionUtility().getOrgSecondLevelObjectValueByKey("footerOptions", "linkedinPage")
        openExternalLink(url)
    }

    fun openYouTube() {
        val url = getSessionUtility().getOrgSecondLevelObjectValueByKey("footerOptions", "yPage")
        openExternalLink(url)
    }

    fun openFacebook() {
        val url = getSessionUtility().getOrgSecondLevelObjectValueByKey("footerOptions", "fbPage")
        openExternalLink(url)
    }



    /**
     * Social sign-ups are tracked only once, as guarded by isSignUpTracked. The group extra maps
     * google, fb and kakao to a login type; any other value, or a missing one, gives null.
     */
    private fun handleSignUpIntent() {

        if (intent.getBooleanExtra("IS_SIGN_UP", false)) {
            isSignUp = true
        }

        if (intent.getBooleanExtra("IS_SIGN_UP", false)
            && intent.getBooleanExtra("IS_SOCIAL_LOGIN", false)
            && !getSessionUtility().isSignUpTracked()
        ) {
            AppUtils.onSignUpComplete(this)

            val socialMedia = intent.getStringExtra("group")
            val loginType = when {
                socialMedia.equals("google") -> AnalyticsTracker.getGoogleLoginType()
                socialMedia.equals("fb") -> "facebook"
                socialMedia.equals("kakao") -> "kakao"
                else -> null
            }

            // When marketing consent is required, the dialog receives the login type and referral
            // code; otherwise the sign-up is tracked directly with false.
            if (getSessionUtility().isFeatureEnabled("marketingConsentRequired")) {
                val consentDialog = MarketingConsentDialog(loginType, intent.getStringExtra("REFERRAL_CODE"))
                consentDialog.show(supportFragmentManager, consentDialog.tag)
            } else {
                AnalyticsTracker.trackSignUp(loginType, intent.getStringExtra("REFERRAL_CODE"), false)
            }
        }
    }

    /**
     * Checks in a fixed order (custom fields, then email verification, then phone verification)
     * and starts at most one screen per call. Library loads call it each time, so the prompt
     * returns until that step is complete.
     */
    private fun checkProfileVerification() {

        val phoneNumber =
            getSessionUtility().getUserInfoByStringKey("phone")

        if (!AppUtils.areCustomFieldsFilled(this)) {

            startActivity(
                Intent(this, CustomFieldsActivity::class.java)
                    .putExtra("IS_PART_OF_COURSES", true)
            )

        }

        else if (getSessionUtility().isFeatureEnabled("userEmailVerify") && !getSessionUtility().getUserBooleanInfo("emailVerified")) {

            startActivity(
                Intent(this, EmailPhoneLoginActivity::class.java)
                    .putExtra("IS_VERIFY_EMAIL", true)
            )

        }

        else if (getSessionUtility().isFeatureEnabled("userMobileVerify") && !getSessionUtility().getUserBooleanInfo("phoneVerified")) {

            // When phone is the primary field, numbers that do not start with +91 skip phone
            // verification entirely.
            if (primaryPhoneField && !phoneNumber!!.startsWith("+91")) return

            val dialCode =
                AppUtils.getCountryDialCode(this, phoneNumber)

            // The dial code is removed from the stored number: if getCountryDialCode yields "+91",
            // "+91123" is sent as "123".
            startActivity(
                Intent(this, EmailPhoneLoginActivity::class.java)
                    .putExtra("IS_VERIFY_PHONE", true)
                    .putExtra("PHONE_NUMBER", phoneNumber!!.replace(dialCode!!, ""))
            )
        }

    }

    /**
     * Runs only when PriceFormatter holds a pending purchase. An active membership just clears it;
     * otherwise the membership is fetched and the purchase launched. Both callbacks clear the
     * pending value, so each pending purchase is attempted once.
     */
    private fun fetchMembership() {

        if (PriceFormatter.getPendingPurchase() == null) return

        if (getSessionUtility().hasActiveMembership()) {
            PriceFormatter.setPendingPurchase(null)
            return
        }

        ApiClient.fetchMembership(object : ApiClient.MembershipCallback {

            override fun onError(error: ApiError) {
                PriceFormatter.setPendingPurchase(null)
            }

            override fun onSuccess(membership: MembershipModel) {
                PurchaseLauncher.launchPurchase(
                    this@HomeActivity,
                    getSessionUtility(),
                    PriceFormatter.getPendingPurchase(),
                    membership,
                    null
                )
                PriceFormatter.setPendingPurchase(null)
            }
        })
    }

    /**
     * Prompts only when the update is mandatory for its Play priority or a prompt is due. The last
     * prompt time is saved only when a flow actually starts, and appUpdateInfo is kept for
     * onActivityResult.
     */
    fun checkForAppUpdate() {
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            updatePriority = appUpdateInfo.updatePriority()

            if (getSessionUtility().isUpdateMandatory(updatePriority) || getSessionUtility().isUpdatePromptDue()) {
                this.appUpdateInfo = appUpdateInfo

                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        this,
                        AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE),
                        updateRequestCode
                    )
                    val currentTime = Date().time
                    getSessionUtility().setLastUpdatePromptTime(currentTime)
                }
            }
        }
    }

    /**
     * The badge follows the unread-post result, shown when there are new posts and hidden
     * otherwise.
     */
    private fun registerCommunityListener() {

        UnreadPostChecker.checkUnreadPosts(object : CommunityClient.UnreadPostsListener {
            override fun onResult(hasNewPost: Boolean) {
                setCommunityBadge(hasNewPost)
            }
        })

    }

    /**
     * Always hides the community badge first. Club enabled gives true; community enabled gives
     * true only with a membership or a public community; everything else gives false.
     */
    private fun isCommunityAccessible(): Boolean {

        setCommunityBadge(false)

        return if (getSessionUtility().isClubEnabled()) true
        else if (getSessionUtility().isCommunityEnabled()) {
            if (getSessionUtility().hasCommunityMembership() || getSessionUtility().isCommunityPublic()) true
            else false
        }
        else false
    }

    private fun loadCommunityFragment() {

        // A true result sends the bar back to the previous tab after 100 ms, which reruns that
        // tab's load through the listener.
        if (!DisplayUtils.showLoginPromptIfRequired (
                activity = this,
                tracker = "COMMUNITY",
                title = getApplicationLevel().getLocalizedString(R.string.login_discussion_alert, "login_discussion_alert"),
                type = "community"
            )
        ) {
            // Users with access get a separate activity, checked in order: audio rooms, then the
            // club message screen, then the community screen. The in-tab fragment is used only for
            // users without access.
            if (isCommunityAccessible()) {
                if (AudioRoomsFeature.isEnabled()) startActivity(Intent(this, AudioRoomsActivity::class.java))
                else if (getSessionUtility().isClubEnabled()) {
                    startActivity(Intent(this, MessageActivity::class.java))
                    overridePendingTransition(R.anim.bottom_in_quick, R.anim.nothing)
                    FreshMessageRepository.trackEvent("bottom_bar", "Open club")
                }
                else startActivity(Intent(this, CommunityActivity::class.java))
            } else {
                pushTab(tagCommunity)
                removeFragmentsExceptDrawer(communityFragment)
                if (communityFragment != null && communityFragment!!.isAdded) {
                    supportFragmentManager.beginTransaction().show(communityFragment!!).commit()
                } else {
                    Log.d(TAG, "loadCommunityFragment: ")
                    communityFragment = ButtonAnimationHelper.newInstance()
                    supportFragmentManager.beginTransaction()
                        .addToBackStack(tagCommunity)
                        .add(R.id.frame_container, communityFragment!!)
                        .commit()
                }
            }
        }
        else Handler(Looper.getMainLooper()).postDelayed({ restorePreviousTabAfterLogin() }, 100)

    }

    /**
     * Reselects previousTab through the bar, which reloads it through onNavItemSelected.
     */
    private fun restorePreviousTabAfterLogin() {
        currentTab = previousTab
        selectCurrentTab()
    }

    /**
     * Fills frame_drawer; removeFragmentsExceptDrawer never removes DrawerFragment instances, so
     * the drawer survives tab switches.
     */
    private fun addDrawerFragment() {
        drawerFragment = DrawerFragment.newInstance()
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_drawer, DrawerFragment.newInstance())
            .commit()
    }

    /**
     * A cached old-style store refreshes its banners when shown again.
     */
    private fun loadHomeFragment() {

        removeFragmentsExceptDrawer(homeFragment)

        pushTab(tagHome)

        if (homeFragment != null && homeFragment!!.isAdded) {
            supportFragmentManager.beginTransaction().show(homeFragment!!).commit()
            if (homeFragment is StoreFragment)
                (homeFragment as StoreFragment).loadBanners()
        } else if (!AppUtils.isNetworkAvailable(this) && !getSessionUtility().isNewStoreEnabled()) {
            // Offline, the old store has nothing to show: the no-connection screen, whose retry
            // starts home again.
            val noConnection = NoConnectionFragment()
            // The no-connection fragment is neither cached nor put on the back stack, so the next
            // home visit runs these checks again.
            noConnection.arguments = Bundle().apply { putString("TAB_TITLE", getString(R.string.store_tab_courses)) }
            supportFragmentManager.beginTransaction().add(R.id.frame_container, noConnection).commit()
        } else {
            Log.d(TAG, "loadHomeFragment: ")
            // The store version is chosen by the session flag each time a new home fragment is
            // built.
            homeFragment = if (getSessionUtility().isNewStoreEnabled()) {
                StoreFragment2.newInstance()
            } else {
                StoreFragment.newInstance()
            }
            supportFragmentManager.beginTransaction()
                .addToBackStack(tagHome)
                .add(R.id.frame_container, homeFragment!!)
                .commit()
        }
    }

    private fun loadLibraryFragment() {

        // The same login gate as community, applied with the library prompt text; a true result
        // restores the previous tab after 100 ms.
        if (!DisplayUtils.showLoginPromptIfRequired (
                this,
                "LIBRARY",
                getApplicationLevel().getLocalizedString(R.string.login_my_library_alert, "login_my_library_alert"),
            )
        ) {
            pushTab(tagLibrary)
            removeFragmentsExceptDrawer(libraryFragment)
            if (libraryFragment != null && libraryFragment!!.isAdded) {
                supportFragmentManager.beginTransaction().show(libraryFragment!!).commit()
                checkProfileVerification()
            } else {
                Log.d(TAG, "loadLibraryFragment: ")
                libraryFragment = LibraryFragment.newInstance()
                supportFragmentManager.beginTransaction()
                    .addToBackStack(tagLibrary)
                    .add(R.id.frame_container, libraryFragment!!)
                    .commit()
                checkProfileVerification()
            }
        }

        else  Handler(Looper.getMainLooper()).postDelayed({ restorePreviousTabAfterLibrary() }, 100)

    }

    private fun restorePreviousTabAfterLibrary() {
        currentTab = previousTab
        selectCurrentTab()
    }


    /**
     * Needs no login prompt; otherwise it follows the same cache-or-add pattern as the other tabs.
     */
    private fun loadAccountFragment() {
        pushTab(tagAccount)
        removeFragmentsExceptDrawer(accountFragment)
        if (accountFragment != null && accountFragment!!.isAdded) {
            supportFragmentManager.beginTransaction().show(accountFragment!!).commit()
        } else {
            accountFragment = AccountFragment.newInstance()
            supportFragmentManager.beginTransaction()
                .addToBackStack(tagAccount).add(R.id.frame_container, accountFragment!!).commit()
        }
    }

    /**
     * Shows the loader and asks the view model for the scene URL; observeViewModel hides the
     * loader and loads the URL or shows the error.
     */
    private fun openCommunityTab() {

        if (!DisplayUtils.showLoginPromptIfRequired (
                activity = this,
                tracker = "COMMUNITY",
                title = getApplicationLevel().getLocalizedString(R.string.login_discussion_alert, "login_discussion_alert"),
                type = "community"
            )
        ) {
            LoaderHelper.showLoader(this)
            homeViewModel.fetchSceneUrl()
        }

        else  Handler(Looper.getMainLooper()).postDelayed({ restorePreviousTabAfterCommunity() }, 100)

    }

    private fun restorePreviousTabAfterCommunity() {
        currentTab = previousTab
        selectCurrentTab()
    }

    /**
     * Order matters: the binding is inflated before anything uses it, the scene key is read before
     * the handlers that branch on it, and titles are set before setupNavigation can remove the
     * community item.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = ActivityHomeBinding.inflate(layoutInflater)

        homeViewModel = ViewModelProvider(this)[CommunitySceneViewModel::class.java]

        sceneUrl = getSessionUtility().getOrganizationInfoByString("scenesKey")
        primaryPhoneField = getSessionUtility().getOrganizationInfoByString("primaryFieldPhone").equals("true", ignoreCase = true)

        setContentView(binding.root)

        Log.d(TAG, "onCreate")

        configureWindow()
        updateMenuTitles()
        addDrawerFragment()
        setupNavigation()
        checkPromoThenProceed()
        showTermsIfNeeded()
        checkForAppUpdate()
        handleSignUpIntent()

        // The community SDK is set up only on the native path, when there is no scene key.
        if (sceneUrl.isNullOrEmpty()) {
            ApplicationLevel.getInstance().initializeCommunity()
        }

        registerCommunityListener()
        fetchMembership()
        observeViewModel()
        routeFromIntent()

    }

    /**
     * After a login or registration, when the feature is on, the organization's post-login message
     * opens 1.5 s later.
     */
    fun checkPromoThenProceed() {

        if (
            getSessionUtility().isLoggedIn() &&
            intent.getBooleanExtra("IS_FROM_LOGIN_REGISTER", false) &&
            getSessionUtility().isFeatureEnabled("showMsgAfterLogin")
        ) {

            Handler(Looper.getMainLooper()).postDelayed({
                showLoginMessage()
            }, 1500)
        }
    }

    /**
     * Runs on every return to this screen, refreshing the cart banner, the community tab state and
     * the update check, and showing any notification prompt.
     */
    override fun onResume() {

        super.onResume()

        showNotificationDialog()
        updateCartBanner()
        checkCommunityTabOnResume()

        checkAppUpdateOnResume()

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Replacing the stored intent lets routeFromIntent and showNotificationDialog read the new
        // extras.
        setIntent(intent)

        setIntent(intent)
        routeFromIntent()
    }

    /* -------------------------------------------------
      Activity result
      ------------------------------------------------- */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // updateAttempts is the mandatory flag for the saved priority, passed to analytics
        // together with the offered version code.
        if (requestCode == updateRequestCode) {
            val updateAttempts = getSessionUtility().isUpdateMandatory(updatePriority)
            val appUpdateInfo = appUpdateInfo
            val appVersionCode = appUpdateInfo?.availableVersionCode()

            when (resultCode) {
                RESULT_OK -> {
                    AnalyticsTracker.trackUpdateAccepted(updateAttempts, appVersionCode)
                    Toast.makeText(this, getApplicationLevel().getLocalizedString(R.string.app_update_starts, "app_update_starts"), Toast.LENGTH_LONG).show()
                }
                RESULT_CANCELED -> {
                    AnalyticsTracker.trackUpdateCancelled(updateAttempts, appVersionCode)

                    // A cancelled mandatory update shows an alert and checks again, which starts a
                    // new update flow.
                    if (getSessionUtility().isUpdateMandatory(updatePriority)) {
                        Toast.makeText(this, getApplicationLevel().getLocalizedString(R.string.app_update_alert, "app_update_alert"), Toast.LENGTH_LONG).show()
                        checkForAppUpdate()
                    }
                }
                ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
                    Toast.makeText(this, getApplicationLevel().getLocalizedString(R.string.app_update_failed, "app_update_failed"), Toast.LENGTH_LONG).show()
                    if (getSessionUtility().isUpdateMandatory(updatePriority)) {
                        checkForAppUpdate()
                    }
                }
            }
        }

        // After update handling, every result is passed on to the fragment that findFragmentById
        // returns for frame_container; other added fragments do not receive it.
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = supportFragmentManager.findFragmentById(R.id.frame_container)
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    /* -------------------------------------------------
      Drawer & back handling
      ------------------------------------------------- */

    override fun onConfigurationChanged(newConfig: Configuration) {

        super.onConfigurationChanged(newConfig)

        // Only the old store reloads its banners, on landscape or portrait; other orientation
        // values are ignored.
        if (homeFragment is StoreFragment) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                (homeFragment as StoreFragment?)!!.loadBanners()
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                (homeFragment as StoreFragment?)!!.loadBanners()
            }
        }
    }

    /**
     * The drawer closes first. Otherwise the top tag is popped and the tab below is reselected;
     * the fragment back stack is not popped here.
     */
    override fun onBackPressed() {
        when {
            binding.drawerLayout.isDrawerOpen(GravityCompat.START) -> binding.drawerLayout.closeDrawer(
                GravityCompat.START)

            else -> {
                if (mTagStack.isNotEmpty())
                    mTagStack.removeLast()

                if (mTagStack.isNotEmpty()) {
                    // For example, [home, library] becomes [home]; selecting home then calls
                    // pushTab, which finds home already on top and leaves the stack as it is.
                    val tag = mTagStack[mTagStack.size - 1]

                    when (tag) {
                        tagHome -> binding.bottomNav.selectedItemId = R.id.home
                        tagLibrary -> binding.bottomNav.selectedItemId = R.id.library
                        tagCommunity -> binding.bottomNav.selectedItemId = R.id.community
                        tagAccount -> binding.bottomNav.selectedItemId = R.id.account
                    }
                } else if (currentTab != tagHome && !getSessionUtility().getBoolean("communityOnlyApp", false)) {
                    binding.bottomNav.selectedItemId = R.id.home
                } else if (exitPending) {
                    this@HomeActivity.finish()
                } else {
                    exitPending = true
                    Toast.makeText(this,
                        getApplicationLevel().getLocalizedString(R.string.press_back_to_exit_msg, "press_back_to_exit_msg"),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    Handler(Looper.getMainLooper()).postDelayed({ exitPending = false }, 2000)
                }
            }
        }
    }

    override fun onCommunityLoaded() {
        // Read by checkCommunityTabOnResume, which then stays on the community tab; nothing in
        // this class sets it back to false.
        communityLoaded = true
    }

    /* -------------------------------------------------
       Removing the tab content: not the drawer, a dialog or the tab being shown
       ------------------------------------------------- */

    fun removeFragmentsExceptDrawer(shown: androidx.fragment.app.Fragment? = null) {
        val fm = supportFragmentManager
        fm.executePendingTransactions() // a page committed just before (two tab loads in one pass) is removed too
        // Keeps drawers, dialogs such as the terms dialog, and the fragment passed as shown;
        // everything else in the manager is removed. With no argument, only drawers and dialogs
        // remain.
        val tx = fm.beginTransaction()
        fm.fragments.forEach {
            if (it !is DrawerFragment && it !is androidx.fragment.app.DialogFragment && it !== shown) tx.remove(it)
        }
        tx.commit()
    }

    /**
     * The contact, about and blog screens open as separate activities on top of this one.
     */
    fun openContactUs() {
        startActivity(Intent(this@HomeActivity, ContactUsActivity::class.java))
    }

    fun openAboutUs() {
        startActivity(Intent(this@HomeActivity, AboutUsActivity::class.java))
    }

    fun openBlog() {
        startActivity(Intent(this@HomeActivity, BlogActivity::class.java))
    }

    /**
     * Runs on every resume. With items in the cart, the banner appears and the container gets 70
     * dp of bottom padding so its content stays clear of the banner; an empty or null cart hides
     * it and removes the padding.
     */
    fun updateCartBanner() {
        val cartItems = SessionUtility.getInstance(
            this
        ).getCartItems()
        if (cartItems != null && !cartItems.isEmpty()) {
            binding.bannerView.visibility = View.VISIBLE
            binding.bannerImage2.visibility = View.GONE
            binding.bannerContainer.setPadding(
                0,
                0,
                0,
                AppUtils.dpToPx(resources, 70f).toInt()
            )

            // Bind first cart image and title
            Glide.with(this)
                .load(cartItems[0].imageSrc)
                .placeholder(R.drawable.bg_course_cover)
                .error(R.drawable.bg_course_cover)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(binding.bannerImage1)
            binding.bannerTitle.text = cartItems[0].itemName

            // With two or more items, the second image is shown and the title changes from the
            // first item's name to a localized item count.
            if (cartItems.size >= 2) {
                binding.bannerImage2.visibility = View.VISIBLE
                Glide.with(this)
                    .load(cartItems[1].imageSrc)
                    .placeholder(R.drawable.bg_course_cover)
                    .error(R.drawable.bg_course_cover)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(binding.bannerImage2)
                binding.bannerTitle.text = getApplicationLevel().getLocalizedFormattedString(R.string.items_count, "items_count", cartItems.size)
            }

            // Calculate total price
            var totalPrice = 0f
            // Subtotals are summed as floats and rounded for display: 199.5 + 100.25 = 299.75,
            // shown as the currency symbol followed by 300.
            for (item in cartItems) {
                totalPrice += item.subTotal.toFloat()
            }

            val session = SessionUtility.getInstance(this)
            var currencySymbol = session.getCurrencySymbol()
            // Falls back to the app's currency resource when the session has no symbol.
            if (currencySymbol.isEmpty()) {
                currencySymbol = resources.getString(R.string.currency_symbol)
            }

            binding.bannerPrice.text = currencySymbol + totalPrice.roundToInt()
        } else {
            binding.bannerContainer.setPadding(0, 0, 0, 0)
            binding.bannerView.visibility = View.GONE
        }
    }

    /**
     * Needs both the membership notification extra on the intent and the session's approval. The
     * extra is not cleared here, so whether later resumes show the sheet again depends on
     * shouldShowNotificationPrompt.
     */
    fun showNotificationDialog() {
        if (!intent.getBooleanExtra(BundleKeys.membershipNotificationKey, false)) return

        if (!getSessionUtility().shouldShowNotificationPrompt()) return

        MembershipBottomSheet.newInstance("notification").also {
            it.show(supportFragmentManager, it.tag)
        }
    }
}
