/*
 * Decides where the app opens on launch: it loads or refreshes the organization config, runs a
 * chain of device checks, resolves any deep or dynamic link, and then logs the stored user in
 * again or opens home, login, a reader or a news page. onCreate picks one of two background paths:
 * OrgConfigTask on first launch or after an app update, SetupTask otherwise. Both lead to
 * checkSecurityAndProceed, which continues through optional root, Play Integrity or SafetyNet
 * checks to resolveDynamicLink, then handleRoute, then proceedToNextScreen. The fields startTab,
 * firstLaunch, versionCode and backPressed are shared along this chain. fcmToken and
 * fcmTokenCheckDone form a lock-guarded handoff between the token callback and SetupTask.
 */
package com.galridex.reader.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.hardware.display.DisplayManagerCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.segment.analytics.Analytics;
import com.segment.analytics.Traits;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.RSSItem;
import com.galridex.reader.models.IPInfo;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.CreateNewAccountActivity;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.galridex.reader.retrofit.ApiError;
import com.galridex.reader.retrofit.ApiInterface;
import com.galridex.reader.utility.AnalyticsEvent;
import com.galridex.reader.utility.AnalyticsTracker;
import com.galridex.reader.utility.AppLog;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.AttestationParser;
import com.galridex.reader.utility.AttestationStatement;
import com.galridex.reader.utility.ErrorKey;
import com.galridex.reader.utility.EventLogger;
import com.galridex.reader.utility.LocaleHelper;
import com.galridex.reader.utility.NetworkHelper;
import com.galridex.reader.utility.SessionUtility;

import app.api.ApiClient;
import app.api.HttpResponse;

import navigation.HomeTab;

import com.galridex.reader.R;

import callback.ResponseCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Runs on the main thread, except for the doInBackground bodies of its AsyncTasks and the FCM
 * registration posted to the thread pool. Those background bodies write to the session and
 * ApplicationLevel, and the main-thread steps read those values afterwards in onPostExecute.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Most recent login request. proceedToNextScreen and the discussion-link branch of handleRoute
     * cancel it before starting a new one, so a cancelled task never reaches onPostExecute and
     * cannot navigate.
     */
    private LoginTask loginTask;
    /**
     * Data string of the launching intent, captured in onCreate. handleRoute falls back to it when
     * called with two empty strings, meaning no dynamic link or data_url extra supplied a target.
     */
    private String intentDataUrl;

    /**
     * Home tab name passed as GO_TO_TAB. handleRoute sets it from extras or link paths, and
     * proceedToNextScreen fills it with an org-type default only while it is still null.
     */
    private String startTab;
    /**
     * Set in onBackPressed. The login result handler and the offline branch of proceedToNextScreen
     * check it so they do not open new screens after the user has left.
     */
    private boolean backPressed = false;

    /**
     * Read from a boolean resource in onCreate. When true, the clone check, the app-support check
     * and the SSO login path are skipped, while the organization welcome screen and the Firebase
     * setup from stored config can run.
     */
    private boolean isGalridexApp;

    private ApplicationLevel appLevel;

    /**
     * True only when the session says the app has never launched. It sends onCreate to
     * OrgConfigTask, sets tutorial flags and reads the install referrer. It also enables country
     * detection and restart inside OrgConfigTask, and welcome screens for course orgs in
     * proceedToNextScreen.
     */
    private boolean firstLaunch = false;

    /**
     * Installed version code, left at 0 if the package lookup fails. A value above the saved one
     * forces a full config reload, and the value is handed to saveOrgConfig together with the new
     * config.
     */
    int versionCode = 0;

    /**
     * User details map from the session. Its email, password, organisation_id and user_id entries
     * become the four LoginTask parameters, in that order.
     */
    private HashMap loginParams;

    private SessionUtility session;

    private InstallReferrerClient referrerClient;

    /**
     * Token delivered by the FirebaseMessaging callback. It is read and written only inside blocks
     * synchronized on this activity, together with fcmTokenCheckDone.
     */
    private String fcmToken = null;

    /**
     * Set by SetupTask once the org config is saved, and whichever side runs second registers the
     * token. Example: if the callback runs first, it stores the token and returns because the flag
     * is false; SetupTask then sets the flag, reads the token and registers it. In the opposite
     * order, SetupTask finds no token and the callback registers it on the thread pool.
     */
    private boolean fcmTokenCheckDone = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the locale LocaleHelper picks for the
        // device's current language. This has to happen before onCreate inflates any layout.
        super.attachBaseContext(LocaleHelper.wrapWithPreferredLocale(newBase, Locale.getDefault().getLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        ImageView imageView = (ImageView) findViewById(R.id.splash_screen_bg);

        // this will disable the screenshot feature
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        appLevel = ApplicationLevel.getInstance();
        session = SessionUtility.getInstance(getApplicationContext());

        // Starts an asynchronous IP lookup immediately. On failure countryCode stays null, and
        // applyCountryConfig, run later by either config task, then writes null to the session.
        fetchIpInfo(new NetworkHelper.IpInfoCallback() {
            @Override
            public void onFailure(ApiError apiError) {
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // getString throws when the country field is absent, which leaves countryCode
                    // unchanged.
                    countryCode = response.getString("country");
                    applyCountryConfig();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The device category is computed once and cached; later launches reuse the stored value.
        if (session.getString("device_category").isEmpty()) {
            session.putString("device_category", AppUtils.getDeviceCategory(SplashScreenActivity.this));
        }

        // Asks Google Play services to repair itself if it is missing or outdated; startup
        // continues without waiting for the result.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
                != com.google.android.gms.common.ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
        }
        isGalridexApp = getResources().getBoolean(R.bool.is_galridex_app);

        // An unfinished signup (stored data and token both present) takes priority over everything
        // else. The user is sent straight to complete it, and none of the config, security,
        // Firebase or link handling below runs.
        if ((session.getPendingSignupData() != null) && (session.getPendingSignupToken() != null)) {

            Intent intent;

            // With the websiteV2 UI option, the email OTP login screen opens in post-payment mode,
            // prefilled from the stored signup bundle with email, course and target tab. Otherwise
            // the account-creation screen is used.
            if (session.getOrgSecondLevelBoolean("UIConfig", "websiteV2", false)) {

                Bundle setPasswordData = session.getPendingSignupData();

                intent = new Intent(SplashScreenActivity.this, EmailPhoneLoginActivity.class);
                intent.putExtra("is_login_with_email_otp", true);
                intent.putExtra("is_from_login_page", false);
                intent.putExtra("IS_POST_PAYMENT", true);
                intent.putExtra("SHOW_NAME_FIELD", false);
                intent.putExtra("EMAIL_ID", setPasswordData.getString("EMAIL_ID"));

                intent.putExtra("COURSE_ID", setPasswordData.getString("COURSE_ID"));
                intent.putExtra("GO_TO_TAB", setPasswordData.getString("GO_TO_TAB"));
                intent.putExtra("IS_SIGN_UP", false);
            } else {
                intent = new Intent(SplashScreenActivity.this, CreateNewAccountActivity.class);
            }

            startActivity(intent);
            finish();
            return;
        }

        /* load welcome screens here and show */
        if (isGalridexApp && session.getSelectedOrganization().isEmpty()) {

            // The Galridex app with no chosen organization must pick one on the welcome screens
            // first, so startup stops here.
            startActivity(new Intent(SplashScreenActivity.this, CourseWelcomeScreenActivity.class));
            finish();
            return;
        }

        // initialize Firebase from the stored config
        if (isGalridexApp) {
            // Firebase is initialized only when no FirebaseApp exists yet, from the JSON config
            // saved in the session. A missing required key throws JSONException, which skips
            // initialization; databaseURL is optional and defaults to an empty string.
            try {
                if (FirebaseApp.getApps(this).isEmpty()) {
                    JSONObject firebaseConfig = new JSONObject(session.getFirebaseConfig());

                    FirebaseOptions options = new FirebaseOptions.Builder()
                            .setApiKey(firebaseConfig.getString("apiKey"))
                            .setApplicationId(firebaseConfig.getString("appId"))
                            .setProjectId(firebaseConfig.getString("projectId"))
                            .setDatabaseUrl(firebaseConfig.optString("databaseURL", ""))
                            .setGcmSenderId(firebaseConfig.getString("messagingSenderId"))
                            .setStorageBucket(firebaseConfig.getString("storageBucket"))
                            .build();

                    FirebaseApp.initializeApp(SplashScreenActivity.this, options);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // check how the splash screen was started and based on that perform further process
        intentDataUrl = getIntent().getDataString();
        // Relaunches that only bring an existing task forward carry no link to process. A
        // community notification still opens the chat tab, and in every case this splash closes
        // without repeating the startup checks.
        if ((intentDataUrl == null || intentDataUrl.isEmpty()) &&
                ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)) {
            // activity was brought to front without data
            if (hasCommunityExtra()) {
                openHome(HomeTab.COMMUNITY_CHAT.name());
            }
            finish();
            return;
        }

        // The GIF flag switches between Glide, which plays an animated drawable, and a plain
        // static image. The same flag later delays the config task by five seconds.
        if (getString(R.string.is_gif_splash_image).equalsIgnoreCase("true")) {
            Glide.with(this).load(R.drawable.splash_screen_bg).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.splash_screen_bg);
        }

        ImageView imageView1 = (ImageView) findViewById(R.id.SplashImageView);

        // Full-page splash images hide the separate centered logo view.
        if (getResources().getString(R.string.is_full_page_splash_image).equalsIgnoreCase("true")) {
            imageView1.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(R.drawable.bg_splash_screen).into(imageView1);
            imageView1.setVisibility(View.VISIBLE);
        }

        if (session.isFeatureEnabled("isGalridexBranding")) {
            findViewById(R.id.galridex_branding_layout).setVisibility(View.VISIBLE);
        }

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Device name and OS build are kept in ApplicationLevel for later requests; onResume
        // refills them if the model reads empty.
        appLevel.setDeviceName(AppUtils.getDeviceName());
        appLevel.setOsBuild(AppUtils.getOsBuild());

        // updateSecurityProvider runs synchronously on the main thread before any request below.
        // openBookFromIntent may start a reader and finish this activity, which the next check
        // detects.
        updateSecurityProvider();
        openBookFromIntent();
        if (isFinishing()) {
            // a book from a notification was opened: the start ends there
            return;
        }

        if (!session.isAppLaunchedBefore()) {
            firstLaunch = true;
        }

        // A first launch turns on all three tutorials and reads the Play install referrer once.
        if (firstLaunch) {
            session.setShowHomeTutorial(true);
            session.setShowLibraryTutorial(true);
            session.setShowCourseTutorial(true);

            registerInstallReferrer();
        }

        // A first launch, or an installed version newer than the saved one, drops the cached org
        // config and reloads it through OrgConfigTask. Without network, the no-connection screen
        // opens instead.
        if (firstLaunch || versionCode > session.getSavedVersionCode()) {
            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                session.resetOrgConfig();

                if (getResources().getString(R.string.is_gif_splash_image).equalsIgnoreCase("true")) {
                    // The Handler is created on the main thread, so runOrgConfigTask starts five
                    // seconds later on the main thread, where AsyncTask execution must begin.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOrgConfigTask();
                        }
                    }, 5000);
                } else {
                    new OrgConfigTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                openNoConnection();
            }

        } else {

            // Other launches refresh the config with SetupTask. When offline, they go straight to
            // the checks using the config already stored.
            if (AppUtils.isNetworkAvailable(getApplicationContext())) {

                if (!firstLaunch) {
                    // This local variable shadows the field, so the callback writes the field
                    // through SplashScreenActivity.this. A token is requested only when none has
                    // been saved. registerFcmToken saves it only after the server accepts it, so a
                    // failed registration is retried on the next online launch.
                    String fcmToken = session.getFcmToken();
                    if (fcmToken.isEmpty()) {
                        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                            if (!task.isSuccessful()) {
                                return;
                            }

                            String token = task.getResult();
                            synchronized (SplashScreenActivity.this) {
                                SplashScreenActivity.this.fcmToken = token;
                                if (!fcmTokenCheckDone) {
                                    return;
                                }
                            }
                            // The completion listener runs on the main thread, so the blocking
                            // registration is moved to the thread pool.
                            if (token != null && !token.isEmpty()) {
                                AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> registerFcmToken(token));
                            }
                        });
                    }
                }


                if (getResources().getString(R.string.is_gif_splash_image).equalsIgnoreCase("true")) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runSetupTask();
                        }
                    }, 5000);
                } else {
                    new SetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                checkSecurityAndProceed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent makes every later getIntent call, as in handleRoute and
        // openHome, read the newest intent's extras and data.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // check if google play services is available on device
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
                != com.google.android.gms.common.ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
        }

        // Refills device info when the model held in ApplicationLevel is empty.
        if (appLevel.getDeviceModel().length() <= 0) {
            appLevel.setDeviceName(AppUtils.getDeviceName());
            appLevel.setOsBuild(AppUtils.getOsBuild());
        }
    }

    /**
     * Gates run in order: screenshot settings, clone check, secure window flag, screen casting,
     * app support, Play services for one package, then root and attestation. The first failing
     * gate stops the chain, usually with a dialog whose OK button finishes the activity. Passing
     * every gate leads to resolveDynamicLink, either directly or after attestation succeeds.
     */
    public void checkSecurityAndProceed() {
        // Example: with neither key stored, app-wide blocking is false and content blocking is
        // true, because the content key defaults to true. Setting blockScreenshotsCompApp turns
        // both on.
        boolean blockAppScreenshots = session.getBoolean("blockScreenshotsCompApp", false);
        appLevel.setBlockAppScreenshots(blockAppScreenshots);
        appLevel.setBlockContentScreenshots(session.getBoolean("blockScreenshotsCompApp", false)
                || session.getBoolean("blockScreenshotsContentScreen", true));

        // Skipped for the Galridex app, and isAppCloned returns false there anyway.
        if (!isGalridexApp && isAppCloned()) {
            showAlertDialog(getString(R.string.app_cloned_alert));
            return;
        }

        // the secure flag set in onCreate must still be present
        if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) == 0) {
            // Reuses the cloned-app message; pressing OK closes the screen.
            showAlertDialog(getString(R.string.app_cloned_alert));
            return;
        }

        // Casting is checked only when app screenshots are blocked. isScreenCasting shows its own
        // dialog before returning true, so nothing more is done here.
        if (blockAppScreenshots && isScreenCasting()) {
            return;
        }

        // A non-Galridex build for a course org stops here unless the org enables
        // galridexAndroidAppSupport; the dialog shows the org's support email.
        boolean appSupported = session.isFeatureEnabled("galridexAndroidAppSupport");
        if (!isGalridexApp && session.isCourseOrg() && !appSupported) {
            showAlertDialog(getString(R.string.contact_app_admin_msg, session.getOrganizationInfoByString("supportEmailBCC")));
            return;
        }

        appLevel.setOrgId(session.getOrgId());
        boolean deviceVerified = session.isDeviceVerified();

        // Builds whose packageName resource contains stucor require Play services. The code logged
        // (101) differs from the code shown to the user (002).
        if (getString(R.string.packageName).contains("stucor")
                && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
                != com.google.android.gms.common.ConnectionResult.SUCCESS) {
            logRootedDeviceError("101", "Google Play Services unavailable for student or learner account.");
            showAlertDialog(getString(R.string.rooted_device_alert_msg, session.getOrganizationInfoByString("supportEmailBCC"), "002"));
            return;
        }

        // Device checks run only for store-home orgs, only until the device has been verified
        // once, only when the org does not allow rooted devices, and only with Play services
        // available. Otherwise the link is resolved immediately.
        if (session.isStoreHomeEnabled() && !deviceVerified && !session.getBoolean("allowRootedDevices", false)
                && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
                == com.google.android.gms.common.ConnectionResult.SUCCESS) {
            if (AppUtils.isDeviceRooted(this)) {
                logRootedDeviceError("102", "Device is rooted");
                showAlertDialog(getString(R.string.rooted_device_alert_msg, session.getOrganizationInfoByString("supportEmailBCC"), "001"));
                return;
            }

            if (session.getBoolean("playIntegrityAPIsEnabled", false)) {
                // Play Integrity takes a Base64 nonce string. Example: a 3-character org id plus a
                // 13-digit millisecond time gives a 16-byte seed; with the 24-byte random prefix
                // that is 40 bytes, which encode to 54 URL-safe characters without padding or line
                // breaks.
                byte[] nonce = Base64.encode(buildNonce(session.getOrgId() + System.currentTimeMillis()),
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                Task<IntegrityTokenResponse> integrityTask = IntegrityManagerFactory.create(getApplicationContext())
                        .requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(new String(nonce)).build());
                // Success hands the token to IntegrityVerifyTask for server verification. Failure
                // maps the status code to a toast, an update prompt or a blocking dialog.
                integrityTask.addOnSuccessListener(response -> onIntegrityToken(response));
                integrityTask.addOnFailureListener(e -> onIntegrityFailure(e));
            } else {
                startSafetyNetAttestation();
            }
        } else {
            resolveDynamicLink();
        }
    }

    /**
     * Background re-login with stored credentials. Params are email, password, organisation id and
     * user id, in that order. doInBackground returns login, true, false, 403 or null, and
     * onPostExecute maps each to a logout, home or the login screen.
     */
    public class LoginTask extends AsyncTask<String, Void, String> {

        String errorMessage;
        /**
         * Default response used when the request throws, so the status checks below still have a
         * value to read.
         */
        HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

        boolean ssoLogin = false;

        @Override
        protected String doInBackground(String... param) {
            Map<String, String> urlParams = new HashMap<String, String>();
            // Ids from the stored session go into ApplicationLevel before the request, and are
            // replaced with the server's values on success.
            appLevel.setOrgId(param[2]);
            appLevel.setUserId(param[3]);

            // Credentials are chosen in priority order. First is the SSO token for non-Galridex
            // builds with ssoEnabled. Next, when a login type is stored, a token login by phone
            // (otp) or by email. Otherwise email and password. The SSO and email paths return
            // login when their identifier is empty.
            if(!isGalridexApp && session.getBoolean("ssoEnabled", false)) {
                ssoLogin = true;

                String ssoToken = session.getSsoToken();
                if(ssoToken.isEmpty()) {
                    return "login";
                }

                // The SSO token travels in the email field with an empty password and group
                // SSOTOKEN.
                urlParams.put("email", session.getSsoToken());
                urlParams.put("password", "");
                urlParams.put("group", "SSOTOKEN");
            } else if (!TextUtils.isEmpty(session.getLoginType())) {
                if(session.getLoginType().equals("otp")) {
                    urlParams.put("group", "otp");
                    urlParams.put("phone", session.getPhoneNumber());
                    urlParams.put("loginToken", session.getString("loginToken"));
                } else {
                    if(session.getEmail().isEmpty()) {
                        return "login";
                    }
                    urlParams.put("email", session.getEmail());
                    urlParams.put("loginToken", session.getString("loginToken"));
                }

            } else {
                if(session.getEmail().isEmpty()) {
                    return "login";
                }
                urlParams.put("email", session.getEmail());
                urlParams.put("password", param[1]);
            }
            // Device fields are sent with every login; pubId is sent only when stored non-empty.
            urlParams.put("app", "android");
            urlParams.put("deviceId", AppUtils.getDeviceId(SplashScreenActivity.this));
            urlParams.put("model", appLevel.getDeviceModel());
            urlParams.put("osversion", appLevel.getOsVersion());
            if (session.getPubId().length() > 0) {
                urlParams.put("pubId", session.getPubId());
            }
            try {
                response = ApiClient.postForm("login", urlParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            try {
                // A 200 response is accepted only if its _id matches the organisation id from the
                // session. A mismatch returns false, which logs the user out.
                if (response.getStatusCode() == 200) {
                    JSONObject userJson = new JSONObject(response.getBody());

                    if (userJson.getString("_id").equals(param[2])) {
                        // getting values for global variable
                        appLevel.setOrgId(userJson.getString("_id"));
                        appLevel.setUserId(userJson.getString("userId"));
                        appLevel.setAuthToken(userJson.getString("authToken"));
                        appLevel.setMicroserviceAuthToken(userJson.optString("microserviceAuthToken"));
                        appLevel.setCommunityToken(userJson.optString("communityToken"));

                        // initialize segment
                        AnalyticsTracker.AccountStore.initialize();

                        // Last-read positions and downloaded items from the login response are
                        // saved to the session. downloadedCourses is read only when
                        // downloadedBooks is absent.
                        if (userJson.has("booksLastReadLocation")) {
                            JSONObject booksLastReadLocation = userJson.getJSONObject("booksLastReadLocation");
                            session.saveBooksLastReadLocation(booksLastReadLocation.toString());
                        }

                        if(userJson.has("downloadedBooks")) {
                            JSONArray downloadedBooks = userJson.getJSONArray("downloadedBooks");
                            session.saveDownloadedBooks(downloadedBooks.toString());
                            session.syncDownloadedBooks(SplashScreenActivity.this, userJson.getString("userId"));
                        }else if(userJson.has("downloadedCourses")){
                            JSONArray downloadedCourses = userJson.getJSONArray("downloadedCourses");
                            session.setDownloadedCourses(downloadedCourses.toString());
                        }

                        // param[0] is the stored email; setCrashlyticsUser does nothing when it is
                        // empty.
                        setCrashlyticsUser(param[0]);

                        try {
                            urlParams.clear();

                            // Builds with esaral in the packageName resource also post the
                            // Widevine id to the user's profile; that response is not checked.
                            if (getString(R.string.packageName).contains("esaral")) {
                                JSONObject userData = new JSONObject();
                                userData.put("cwidevineid", AppUtils.getWidevineId());
                                urlParams.put("userData", userData.toString());
                                ApiClient.postForm("/users/" + appLevel.getUserId() + "/profile", urlParams);
                            }

                            urlParams.clear();
                            // The full user object is fetched separately and stored. Only its 200
                            // status decides true, and an IOException here falls through to false
                            // below.
                            response = ApiClient.requestGet("/user/getById", urlParams);
                            if (response.getStatusCode() == 200) {
                                Log.e("User_object", response.getBody());
                                session.setUserJson(response.getBody());

                                // SSO sessions are saved from the login response's userEmail and
                                // phone, together with the new user id and auth token.
                                if (ssoLogin) {
                                    String email = "";
                                    if(userJson.has("userEmail")) {
                                        email = userJson.getString("userEmail");
                                    }

                                    session.saveUserSession(email, "", userJson.optString("phone", ""), "",
                                            appLevel.getUserId(), appLevel.getAuthToken());
                                }

                                return "true";
                            } else {
                                return "false";
                            }
                        } catch (IllegalStateException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return "false";
                } else if(response.getStatusCode() == 403) {
                    // A 403 keeps the server's message for the login screen.
                    JSONObject userJson = new JSONObject(response.getBody());
                    errorMessage = userJson.optString("message", "");
                    return "403";
                }
                // Any other status, or a JSONException such as a missing authToken, yields null,
                // which onPostExecute handles like a failed login.
                return null;

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if ("login".equalsIgnoreCase(result) && !backPressed) {

                    session.logout(getString(R.string.login_again_msg));
                    finish();

                } else if ("true".equalsIgnoreCase(result) && !backPressed) {
                    // CLEAR_TASK with NEW_TASK makes home the only activity in the task. Extras
                    // from the launch intent are copied after GO_TO_TAB, so a GO_TO_TAB extra
                    // there wins.
                    Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("GO_TO_TAB", startTab);
                    intent.putExtras(getIntent());
                    startActivity(intent);
                    finish();

                } else if ("false".equalsIgnoreCase(result)) {
                    session.logout("");
                    finish();
                } else if("403".equals(result) && !isFinishing()) {
                    if(ssoLogin) {
                        session.logout("bg_sso_login");
                    } else {
                        // Non-SSO users get the login screen with the server's 403 message, after
                        // the session is cleared.
                        Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("IS_CART_READY", "false");
                        intent.putExtra("GO_TO_TAB", startTab);
                        intent.putExtra("IS_SIGN_UP", AppUtils.isSignUpEnabled(SplashScreenActivity.this));
                        intent.putExtra("ERROR_MESSAGE", errorMessage);
                        session.clearSession();
                        startActivity(intent);
                        finish();
                    }
                } else if (!backPressed) {

                    // A null result lands here. SSO users are logged out quietly; others see a
                    // password-changed message when online, or a no-internet message when not.
                    if(ssoLogin) {
                        session.logout("");
                    } else {
                        if (AppUtils.isNetworkAvailable(SplashScreenActivity.this)) {
                            session.logout(getString(R.string.password_changed_alert));
                        } else {
                            session.logout(appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"));
                        }
                    }

                    finish();
                } else {
                    Toast.makeText(SplashScreenActivity.this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private boolean hasWelcomeScreens() {
        // Only the literal true in the string resource, ignoring case, enables welcome screens.
        return getResources().getString(R.string.has_welcome_screen_images).equalsIgnoreCase("true");
    }

    private void updateSecurityProvider() {
        // update security provider
        try {
            // installIfNeeded blocks until Play services has updated the platform security
            // provider. A repairable error only posts a notification, and startup carries on
            // either way.
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            GoogleApiAvailability.getInstance().showErrorNotification(this, e.getConnectionStatusCode());
        } catch (GooglePlayServicesNotAvailableException e) {
            // no worries google play services not available
        }
    }

    /**
     * The expected package comes from the id parameter of the org's Play Store URL, or from the
     * packageName resource when no such URL is stored. Example: a URL ending in
     * details?id=a.b.c&hl=en yields a.b.c. The app counts as cloned if that differs from the
     * running package, ignoring case, or if the files directory path contains 999.
     */
    private boolean isAppCloned() {

        // don't run cloning check for Galridex app
        if(getResources().getBoolean(R.bool.is_galridex_app)) {
            return false;
        }

        String path = getFilesDir().getPath();
        String androidAppUrl = session.getOrganizationInfoByString("androidAppUrl");
        String appPackageName;

        if(!androidAppUrl.isEmpty() && androidAppUrl.contains("play.google.com/store/apps/details")) {
            appPackageName = androidAppUrl.split("id=")[1];
            if(appPackageName.contains("&")) {
                appPackageName = appPackageName.split("&")[0];
            }
        } else {
            appPackageName = getString(R.string.packageName);
        }

        return !appPackageName.equalsIgnoreCase(getPackageName())
                || path.contains("999");
    }

    /**
     * True when the source extra is howler or COMMUNITY, compared case-sensitively.
     */
    private boolean hasCommunityExtra() {
        return (getIntent().hasExtra("source") &&
                !TextUtils.isEmpty(getIntent().getStringExtra("source")) &&
                (getIntent().getStringExtra("source").equals("howler") || getIntent().getStringExtra("source").equals("COMMUNITY")));
    }

    /**
     * Refresh used on launches that are neither the first nor after an update. It reloads the org
     * config, fetches country info only when the config changed, then completes the FCM handoff.
     * It returns true, restart, no_internet or false.
     */
    private class SetupTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> urlParams = new HashMap<String, String>();

            urlParams.clear();
            urlParams.put("domainName", appLevel.getDomainName());
            try {
                response = ApiClient.requestGet("/organizations/domainName", urlParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            if (response.getStatusCode() == 200) {

                try {
                    // saveOrgConfig reports whether the stored config changed. A JSONException
                    // here returns false before the FCM handoff, so no token is registered on that
                    // launch.
                    boolean hasOrgChanged = session.saveOrgConfig(response.getBody(), versionCode);

                    // initialize analytics if not initialized already
                    if (TextUtils.isEmpty(appLevel.trackingId)) {
                        AnalyticsTracker.AccountStore.initialize();
                    }

                    // fetch country info when the org config changed
                    if (hasOrgChanged) {
                        try {
                            // urlParams still holds domainName here, so the country request sends
                            // it along with token and orgId.
                            urlParams.put("token", "YOUR_COUNTRY_API_TOKEN");
                            urlParams.put("orgId", appLevel.getDomainName());
                            response = ApiClient.requestGet("/ip/country/get", urlParams);
                        } catch (IllegalStateException | IOException e) {
                            e.printStackTrace();
                        }
                        if (response.getStatusCode() == 200) {
                            session.saveCountryInfo(response.getBody());
                        }
                    }

                } catch (JSONException e) {
                    return "false";
                }

                String token;
                // Marks the check done and takes any token already delivered, under the same lock
                // the FCM callback uses.
                synchronized (SplashScreenActivity.this) {
                    fcmTokenCheckDone = true;
                    token = fcmToken;
                }
                if (token != null && !token.isEmpty()) {
                    registerFcmToken(token);
                }

                // needsRestart is checked on every successful refresh, unlike OrgConfigTask, which
                // checks it only on first launch.
                if (session.needsRestart(SplashScreenActivity.this)) {
                    return "restart";
                }

                return "true";
            } else if (!AppUtils.isNetworkAvailable(SplashScreenActivity.this)) {
                return "no_internet";
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // Applied for every result, so a country code from the IP lookup takes effect with the
            // freshly saved org config even when the lookup finished first.
            applyCountryConfig();

            switch (result) {
                case "true":
                    checkSecurityAndProceed();
                    break;
                case "no_internet":
                    // no_internet and restart leave the splash open. The toast is followed by no
                    // further navigation, and the restart screen is started without finishing this
                    // one.
                    Toast.makeText(SplashScreenActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                    break;
                case "restart":
                    Intent restartAppIntent = new Intent(SplashScreenActivity.this, NoConnectionActivity.class);
                    restartAppIntent.putExtra("restart", true);
                    restartAppIntent.putExtra("IS_FIRST", false);
                    startActivity(restartAppIntent);
                    break;
                default:
                    Toast.makeText(SplashScreenActivity.this, getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * A display counts as casting when it is on and its name does not match the built-in, pen or
     * screencap displays. Example: with Built-in Screen and Living Room TV both on, the list
     * becomes ,Living Room TV and substring(1) drops the leading comma for the dialog. Returns
     * true only after showing that dialog.
     */
    private boolean isScreenCasting() {
        boolean isScreenCasting = false;

        if(DisplayManagerCompat.getInstance(SplashScreenActivity.this).getDisplays().length > 1) {
            Display[] displays = DisplayManagerCompat.getInstance(SplashScreenActivity.this).getDisplays();
            String screeCastingDevices = "";
            for(Display display: displays) {
                // Check for Screen Casting with physical sink
                if(display.getState() == Display.STATE_ON && !display.getName().contains("Built-in")
                        && !display.getName().equalsIgnoreCase("Digital Pen off-screen display")
                        && !display.getName().equalsIgnoreCase("screencap")) {

                    isScreenCasting = true;
                    screeCastingDevices += "," + display.getName();
                }
            }

            if (isScreenCasting) {
                showAlertDialog(getString(R.string.screen_cast_alert, screeCastingDevices.substring(1)));
                return true;
            }
        }

        return false;
    }

    /**
     * Full reload after resetOrgConfig on first launch or after an update. Unlike SetupTask, a
     * JSONException while saving is only logged and the task still returns true. Country info is
     * fetched only on first launch with country detection enabled.
     */
    private class OrgConfigTask extends AsyncTask<Void, Void, String> {

        HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

        @Override
        protected String doInBackground(Void... params) {
            Map<String, String> urlParams = new HashMap<String, String>();

            urlParams.put("domainName", appLevel.getDomainName());
            try {
                response = ApiClient.requestGet("/organizations/domainName", urlParams);

            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (response.getStatusCode() == 200) {

                try {
                    session.saveOrgConfig(response.getBody(), versionCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (firstLaunch && session.isCountryDetectionEnabled()) {
                    try {
                        urlParams.clear();
                        urlParams.put("token", "YOUR_COUNTRY_API_TOKEN");
                        urlParams.put("orgId", appLevel.getDomainName());
                        response = ApiClient.requestGet("/ip/country/get", urlParams);
                    } catch (IllegalStateException | IOException e) {
                        e.printStackTrace();
                    }
                    if (response.getStatusCode() == 200) {
                        session.saveCountryInfo(response.getBody());
                    }

                    // Runs on the background thread and touches only the session; onPostExecute
                    // applies the value again on the main thread.
                    applyCountryConfig();
                }
                if (firstLaunch && session.needsRestart(SplashScreenActivity.this)) {
                    return "restart";
                } else {
                    return "true";
                }

            } else {
                // Any non-200 status, including a request that threw, leads to the no-connection
                // screen.
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("true")) {
                applyCountryConfig();
                checkSecurityAndProceed();
            } else if (result.equals("restart")) {
                // Restart goes through NoConnectionActivity with IS_FIRST true; this activity is
                // not finished here.
                Intent restartAppIntent = new Intent(SplashScreenActivity.this, NoConnectionActivity.class);
                restartAppIntent.putExtra("restart", true);
                restartAppIntent.putExtra("IS_FIRST", true);
                startActivity(restartAppIntent);
            } else {
                openNoConnection();
            }
        }
    }

    /**
     * countryCode comes only from the IP lookup and may still be null; it is written to the
     * session either way. Phone-login defaults are switched on only when the org's
     * primaryFieldPhone is the string true and the country is IN. Called from the IP callback and
     * after each config task, in whichever order they finish.
     */
    private void applyCountryConfig() {
        boolean primaryFieldPhone = session.getOrganizationInfoByString("primaryFieldPhone").equalsIgnoreCase("true");
        session.setCountryCode(countryCode);

        if (session != null && primaryFieldPhone && countryCode != null) {
            if (countryCode.equals("IN")) {
                session.enablePhoneLoginDefaults();
            }
        }
    }

    /**
     * Shown when Play Integrity fails with status -9. Update opens the Play Store's own listing in
     * the store app; if no app handles that link, it shows a toast and closes. Cancel closes.
     */
    private void showUpdateDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.update_required))
                .setMessage(getString(R.string.update_play_store))
                .setPositiveButton(getString(R.string.update),
                        (dialogInterface, i) -> {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.android.vending"));
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                Toast.makeText(this, getString(R.string.install_play_store), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        (dialogInterface, i) -> finish()).show();
    }

    /**
     * Does nothing once the activity is finishing. Otherwise it shows a dialog that back presses
     * and outside taps cannot dismiss, and whose OK button closes this activity.
     */
    private void showAlertDialog(final String message) {

        if (isFinishing()) {
            return;
        }

        new AlertDialog.Builder(this)
                .setMessage(message).setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        super.onBackPressed();
    }

    private void registerInstallReferrer() {
        // Runs only on first launch. The referrer string is URL-decoded, split on &, and each part
        // is split on =, or on - when it has no =. With marketing-coms in utm_source, the source,
        // medium, campaign and a fixed appInstalled content are stored as JSON and sent to the
        // server.
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();

                            if (referrerUrl != null) {
                                String[] referrerUrlParams = URLDecoder.decode(referrerUrl, "UTF-8").split("&");

                                JSONObject utmParams = new JSONObject();
                                boolean isGalridexUtm = false;
                                String key = "";
                                String val = "";
                                String source = "";
                                String media = "";
                                String content = "";
                                String campaign = "";

                                for (String param : referrerUrlParams) {
                                    if (!TextUtils.isEmpty(param)) {

                                        // Example: utm_source=marketing-coms-x splits on = into
                                        // utm_source and marketing-coms-x. A part like
                                        // utm_medium-email has no =, so it splits on - into
                                        // utm_medium and email.
                                        String[] keyArr = (param.contains("=") || !param.contains("-"))
                                                ? param.split("=") : param.split("-");
                                        if (keyArr.length > 1) {
                                            key = URLDecoder.decode(keyArr[0], "UTF-8");
                                            val = URLDecoder.decode(keyArr[1], "UTF-8");

                                            if (key.equals("utm_source")) {
                                                if (!val.contains("marketing-coms")) {
                                                    // A utm_source without marketing-coms is stored
                                                    // alone. The break exits the whole loop, so
                                                    // parameters after it are skipped.
                                                    session.putString("utm_source", val);
                                                    break;
                                                } else {
                                                    source = val;
                                                    isGalridexUtm = true;
                                                    utmParams.put("utm_source", val);
                                                }
                                            }
                                            if (key.equals("utm_medium")) {
                                                media = val;
                                                utmParams.put("utm_medium", val);
                                            }
                                            if (key.equals("utm_content")) {
                                                content = "appInstalled";
                                                utmParams.put("utm_content", "appInstalled");
                                            }
                                            if (key.equals("utm_campaign")) {
                                                campaign = val;
                                                utmParams.put("utm_campaign", val);
                                            }
                                        }
                                    }
                                }

                                if (isGalridexUtm) {
                                    session.putString("utm_params", utmParams.toString());

                                    NetworkHelper.INSTANCE.sendUtmParams(source, media, content, campaign, new NetworkHelper.UtmCallback() {
                                        @Override
                                        public void onSuccess(String successResponse) {
                                        }

                                        @Override
                                        public void onFailure(ApiError error) {
                                        }
                                    });
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The connection is closed after reading on success, and right away on any
                        // other response code.
                        referrerClient.endConnection();
                        break;
                    default:
                        referrerClient.endConnection();
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * Final routing step, reached from handleRoute. Course orgs on first launch go to welcome
     * screens or login. Otherwise startTab gets an org-type default if still null. A logged-in
     * user is logged in again when online or sent home when offline; a logged-out user goes to
     * login or home.
     */
    private void proceedToNextScreen() {
        if (!isGalridexApp && session.isCourseOrg() && firstLaunch) {
            /* load welcome screens here and show */

            if (hasWelcomeScreens()) {
                startActivity(new Intent(SplashScreenActivity.this, CourseWelcomeScreenActivity.class));
            } else {
                Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                intent.putExtra("IS_SIGN_UP", AppUtils.isSignUpEnabled(SplashScreenActivity.this));
                startActivity(intent);
            }
            finish();
            return;
        }

        // Example: a coaching org uses the custom landing tab, any other course org the default
        // landing tab, and every other org the store tab.
        if (startTab == null) {
            if (session.getOrgType().equals("coaching")) {
                startTab = AppUtils.getCustomLandingTab(this);
            } else if (session.isCourseOrg()) {
                startTab = AppUtils.getDefaultLandingTab(this);
            } else {
                startTab = HomeTab.STORE.name();
            }
        }

        if (session.isLoggedIn()) {
            AppLog.logWarning("SplashScreenActivity", "within proceedToLogin >> session.isLoggedIn() true");
            loginParams = session.getUserDetails();

            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                AppUtils.isOfflineMode = false;
                // The order email, password, organisation id, user id matches the param indices
                // LoginTask reads.
                String[] params = new String[]{(String) loginParams.get("email"),
                        (String) loginParams.get("password"),
                        (String) loginParams.get("organisation_id"),
                        (String) loginParams.get("user_id")};

                if (loginTask != null) {
                    loginTask.cancel(true);
                }
                loginTask = new LoginTask();
                loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                // Offline, the stored ids are used with empty tokens, and the tab is STORE or
                // LIBRARY depending on the store-home setting. This putExtra comes after the
                // copied extras, so it overrides both startTab and any GO_TO_TAB in the launch
                // intent.
                AppUtils.isOfflineMode = true;
                appLevel.setUserId((String) loginParams.get("user_id"));
                appLevel.setOrgId((String) loginParams.get("organisation_id"));
                appLevel.setAuthToken("");
                appLevel.setMicroserviceAuthToken("");
                appLevel.setCommunityToken("");
                Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(getIntent());
                if (session.isStoreHomeEnabled()) {
                    intent.putExtra("GO_TO_TAB", HomeTab.STORE.name());
                } else {
                    intent.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
                }
                startActivity(intent);
                finish();
            }

        } else {
            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                AppUtils.isOfflineMode = false;
                // For logged-out users, coaching orgs and course orgs landing on LIBRARY need
                // login; all others go straight home.
                if (session.getOrgType().equals("coaching")) {
                    openLogin();
                } else if (session.isCourseOrg()) {
                    if (startTab.equalsIgnoreCase(HomeTab.LIBRARY.name())) {
                        openLogin();
                    } else {
                        openHome(startTab);
                    }
                } else {
                    openHome(startTab);
                }
            } else {
                AppUtils.isOfflineMode = true;
                // Offline and logged out, only orgs with offline referrers open anything. The
                // finish below runs in every branch.
                if (session.isOfflineReferrersEnabled()) {
                    startTab = HomeTab.REFERRERS.name();
                    openHome(startTab);
                    finish();
                } else if (!backPressed) {
                    openNoConnection();
                }
            }
            finish();
        }
    }

    public void openNoConnection() {
        startActivity(new Intent(this, NoConnectionActivity.class));
        finish();
    }

    /**
     * For blog cover images, clean_regex carries a JSON object whose height and width size the
     * image; otherwise it is kept as the item's clean regex. The title doubles as the description.
     * handleRoute passes false for both flags.
     */
    private void openNewsDetail(final String id, final String link, String title, String clean_regex,
                                String pubDate, boolean isFromBlog, boolean cover) {
        Intent intent = new Intent(SplashScreenActivity.this, NewsDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RSSItem item = new RSSItem();
        item.setTitle(title);
        item.setLink(link);
        item.setPubdate(pubDate);
        if (cover && isFromBlog) {
            try {
                JSONObject jsonObject = new JSONObject(clean_regex);
                item.setImgHeight(jsonObject.getInt("height"));
                item.setImgWidth(jsonObject.getInt("width"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            item.setCleanRegex(clean_regex);
        }
        item.setDescription(title);
        item.setId(id);
        item.setCover(cover);
        intent.putExtra("ITEM", item);
        intent.putExtra("IS_OFFLINE", false);
        intent.putExtra("IS_FROM_BLOG", isFromBlog);
        startActivity(intent);
    }

    /**
     * A null tab means STORE. The referrer tab clears the whole task; other tabs only clear
     * activities above home. Launch extras are copied after GO_TO_TAB, so a GO_TO_TAB already in
     * the launch intent replaces the tab argument. Callers finish this activity themselves.
     */
    private void openHome(String tab) {

        if (tab == null) {
            tab = HomeTab.STORE.name();
        }

        Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);

        if (tab.equals(HomeTab.REFERRERS.name()) || tab.equals(HomeTab.REFERRERS.name())) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("GO_TO_TAB", tab);
        intent.putExtras(getIntent());
        startActivity(intent);
    }

    private void openLogin() {
        // Passes startTab as GO_TO_TAB and leaves finishing to the caller.
        Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
        intent.putExtra("IS_CART_READY", "false");
        intent.putExtra("IS_SIGN_UP", AppUtils.isSignUpEnabled(SplashScreenActivity.this));
        intent.putExtra("GO_TO_TAB", startTab);
        startActivity(intent);
    }

    /**
     * Blocks on the network, so both callers run it off the main thread. The token is saved in the
     * session only on a 200 response; any other outcome leaves the saved token as it was.
     */
    private void registerFcmToken(String newToken) {
        HttpResponse response = null;
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("token", newToken);
        urlParams.put("platform", "ANDROID");
        try {
            response = ApiClient.postForm("fcm/token", urlParams);
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }
        if (response != null && response.getStatusCode() == 200) {
            session.setFcmToken(newToken);
        }
    }

    /**
     * Started by the delayed runnables in onCreate so the task begins on the main thread.
     */
    private void runOrgConfigTask() {
        new OrgConfigTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void runSetupTask() {
        new SetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // region dynamic links
    private void resolveDynamicLink() {
        // check if the notification came with a data url
        if (getIntent().hasExtra("data_url")) {
            // A notification's data_url extra bypasses the dynamic-link lookup.
            handleRoute(Intent.ACTION_VIEW, getIntent().getStringExtra("data_url"));
        } else {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

            // With the screen off, the lookup is skipped and routing uses the launch intent alone.
            if (powerManager != null && !powerManager.isInteractive()) {
                // need to call this handleRoute method to further execute
                handleRoute("", "");
            } else { // screen is interactive
                // The listeners are bound to this activity, so they are dropped if it stops before
                // the lookup finishes. Success and failure both end in handleRoute.
                FirebaseDynamicLinks.getInstance()
                        .getDynamicLink(getIntent())
                        .addOnSuccessListener(this, data -> onDynamicLinkSuccess(data))
                        .addOnFailureListener(this, e -> onDynamicLinkFailure(e));
            }

        }
    }

    private void onDynamicLinkSuccess(PendingDynamicLinkData data) {

        Uri deepLink = null;
        if (data != null) {
            deepLink = data.getLink();
        }

        if (deepLink == null) {
            handleRoute("", "");
        } else {
            String deepUrl = deepLink.toString();

            // Example: host/?link=T&apn=P becomes T. The split uses the regex /?link=, an optional
            // slash before link=, and the app-package parameter is then cut off. Links without
            // ?link= are routed unchanged.
            if (deepUrl.contains("?link=")) {
                deepUrl = deepUrl.split("/?link=")[1];

                // strip the package parameter
                if (deepUrl.contains("&apn=")) {
                    deepUrl = deepUrl.split("&apn=")[0];
                }
            } else if (deepUrl.contains("?referCode=")) {
                // referral code app link
            }

            if (deepUrl != null) {
                handleRoute(Intent.ACTION_VIEW, deepUrl);
            } else {
                handleRoute("", "");
            }
        }

    }


    private void onDynamicLinkFailure(Exception e) {
        handleRoute("", "");
    }
    //endregion

    // region SafetyNet attestation
    private int safetyNetRetries = 0;

    /**
     * Prepends 24 random bytes to the seed's bytes, so the random prefix varies each nonce even
     * for equal seeds. Returns null only if the stream write throws.
     */
    private byte[] buildNonce(String seed) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] prefix = new byte[24];
        new SecureRandom().nextBytes(prefix);
        try {
            outputStream.write(prefix);
            outputStream.write(seed.getBytes());
        } catch (IOException e) {
            return null;
        }
        return outputStream.toByteArray();
    }

    private void startSafetyNetAttestation() {
        // Generate a unique nonce to prevent replay attacks
        String nonceData = session.getOrgId() + System.currentTimeMillis();
        // SafetyNet takes the raw nonce bytes and the API key from the safety_net_key resource;
        // the listeners are bound to this activity.
        byte[] nonce = buildNonce(nonceData);

        // Start the attestation process
        SafetyNet.getClient(SplashScreenActivity.this)
                .attest(nonce, getString(R.string.safety_net_key))
                .addOnSuccessListener(SplashScreenActivity.this, response -> onAttestation(response))
                .addOnFailureListener(SplashScreenActivity.this, e -> onAttestationFailure(e));
    }

    /**
     * safetyNetRetries is never reset, so attestation runs at most five times per activity. The
     * first failure makes it 1 and retries; the fifth makes it 5, which logs 105 and shows the
     * blocking dialog.
     */
    private void retrySafetyNet(String reason) {
        if (++safetyNetRetries < 5) {
            // Retry while fewer than 5 attempts have been made
            Log.d("SafetyNet", "Retrying SafetyNet attestation, attempt: " + safetyNetRetries);
            startSafetyNetAttestation();
        } else {
            // After the retries are used up, log error and notify the user
            logRootedDeviceError("105", "SafetyNet API response failure: " + reason);
            showAlertDialog(getString(R.string.rooted_device_alert_msg, session.getOrganizationInfoByString("supportEmailBCC"), "003"));
        }
    }

    /**
     * Only basic integrity and a matching package name decide the outcome; the CTS profile result
     * is logged but not required. Verification is saved, so later launches skip attestation.
     */
    private void onAttestation(SafetyNetApi.AttestationResponse response) {
        // Attestation succeeded, parse the response
        String jwsResult = response.getJwsResult();
        AttestationStatement attStmt = AttestationParser.parse(jwsResult);

        // log response data for debugging
        if (attStmt != null) {
            Log.d("SafetyNet", "Basic Integrity: " + attStmt.hasBasicIntegrity());
            Log.d("SafetyNet", "CTS Profile Match: " + attStmt.isCtsProfileMatch());
            Log.d("SafetyNet", "APK Package Name: " + attStmt.getApkPackageName());
            Log.d("SafetyNet", "Expected Package Name: " + getString(R.string.packageName));

            // Verify package name and check device integrity
            if (attStmt.hasBasicIntegrity() && attStmt.getApkPackageName() != null &&
                    attStmt.getApkPackageName().equals(getString(R.string.packageName))) {
                // If everything is successful, mark the device as verified and proceed to the next screen
                session.setDeviceVerified();
                resolveDynamicLink();
            } else {
                // Package name or integrity check failed, retry SafetyNet
                retrySafetyNet("APK package name mismatch or integrity check failed.");
            }
        } else {
            // If the attestation statement is null, retry SafetyNet
            retrySafetyNet("Attestation Statement is null.");
        }
    }

    private void onAttestationFailure(Exception e) {
        // Google API errors let startup continue without marking the device verified, so the check
        // runs again on the next launch. Any other exception counts toward the retry limit.
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            Log.e("SafetyNet", "Error: " + CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()));

            // Proceed to the next step (log in or open the dynamic link)
            resolveDynamicLink();
        } else {
            // Retry SafetyNet on other failures
            retrySafetyNet(e.getMessage());
        }
    }
    //endregion

    // region google integrity token
    private void onIntegrityToken(IntegrityTokenResponse response) {
        // verify integrity token from server
        new IntegrityVerifyTask().execute(response.token());
    }

    /**
     * Status -3 only shows a no-internet toast, and -9 offers a Play Store update; both leave the
     * splash open. Status 0, any other status and non-API exceptions log an error and show the
     * blocking dialog with code 004, 005 or 003.
     */
    private void onIntegrityFailure(Exception e) {
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            switch (apiException.getStatusCode()) {
                case -3:
                    Toast.makeText(
                            SplashScreenActivity.this,
                            ApplicationLevel.getInstance().getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"),
                            Toast.LENGTH_SHORT
                    ).show();
                    return;
                case -9:
                    showUpdateDialog();
                    return;
                case 0:
                    logRootedDeviceError("004", "Integrity API returned no error, but failed.");
                    showAlertDialog(getString(R.string.rooted_device_alert_msg, session.getOrganizationInfoByString("supportEmailBCC"), "004"));
                    break;
                default:
                    String errorMsg = "Unexpected API exception with status code: " + apiException.getStatusCode();
                    logRootedDeviceError("005", errorMsg);
                    showAlertDialog(getString(R.string.rooted_device_alert_msg, session.getOrganizationInfoByString("supportEmailBCC"), "005"));
            }
        } else {
            logRootedDeviceError("003", "Integrity Token Response failure");
            showAlertDialog(getString(R.string.rooted_device_alert_msg, session.getOrganizationInfoByString("supportEmailBCC"), "003"));
        }
    }
    //endregion

    private class IntegrityVerifyTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Posts the token for server-side verification. Only a 200 body whose
            // deviceIntegrityVerified is true passes; false, a missing field or bad JSON log 106.
            // A non-200 status logs 107 unless the device is offline.
            Map<String, String> urlParams = new HashMap<>();
            HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

            urlParams.put("integrityToken", params[0]);

            try {
                response = ApiClient.postForm("t/api/appbuilder/public/android/play-integrity/validate", urlParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (response.getStatusCode() == 200) {
                try {
                    JSONObject json = new JSONObject(response.getBody());
                    if (json.getBoolean("deviceIntegrityVerified")) {
                        return "true";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                logRootedDeviceError("106", "Device integrity verification failed");
                return "false";
            } else if (!AppUtils.isNetworkAvailable(SplashScreenActivity.this)) {
                return "no_internet";
            } else {
                logRootedDeviceError("107", "Get token Api failure");
                return "false";
            }

        }

        @Override
        protected void onPostExecute(String result) {
            // Success records the verification and continues to link routing; every failure shows
            // the dialog with code 002.
            switch (result) {
                case "true":
                    session.setDeviceVerified();
                    resolveDynamicLink();
                    break;
                case "no_internet":
                    Toast.makeText(SplashScreenActivity.this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
                    break;
                default:
                    showAlertDialog(getString(R.string.rooted_device_alert_msg, session.getOrganizationInfoByString("supportEmailBCC"), "002"));
                    break;
            }
        }
    }

    /**
     * Chooses startTab or a direct destination: first from a community source extra, then from a
     * GO_TO_TAB extra, then from the path of a VIEW url. It then calls proceedToNextScreen, unless
     * a branch has already opened something and returned. Called with two empty strings, it reads
     * the action from the launch intent and the data from intentDataUrl.
     */
    private void handleRoute(String actionStr, String dataUrl) {

        Intent intent = getIntent();
        String action;
        String data;

        if (actionStr.equals("") && dataUrl.equals("")) {
            action = intent.getAction();
            data = intentDataUrl;
        } else {
            action = actionStr;
            data = dataUrl;
        }

        if (hasCommunityExtra()) {
            Log.d("SplashScreenActivity", "checkForDeepLinks: Commuity");
            startTab = HomeTab.COMMUNITY_CHAT.name();

        } else if (intent.hasExtra("GO_TO_TAB")) {
            startTab = intent.getStringExtra("GO_TO_TAB");
        } else if (Intent.ACTION_VIEW.equals(action) && data != null && data.length() > 0) {

            // Paths are matched by substring in this order and the first match wins. The news
            // branch excludes description links so that the description branch below can see them.
            if (data.contains("/store/eBooks/read")) {
                // Example: a link ending in /store/eBooks/read/my-book gives the slug my-book. No
                // proceedToNextScreen follows, so if the book cannot be loaded the splash stays
                // open.
                String bookSlugId = data.substring(data.lastIndexOf("/") + 1);
                openSharedBook(bookSlugId);
                return;
            } else if (data.contains("/static/offers")) {
                startTab = HomeTab.REFERRERS.name();
            } else if (data.contains("/library/books")) {
                startTab = HomeTab.LIBRARY.name();
            } else if (data.contains("/library/assessments")) {
                startTab = HomeTab.LIBRARY.name();
            } else if (data.contains("/library/videos")) {
                startTab = HomeTab.LIBRARY.name();
            } else if (data.contains("/static/news") && !data.contains("/static/news/description")) {
                startTab = HomeTab.REFERRERS.name();
            } else if (data.contains("/discussion")) {
                // Discussion links start the login directly with the COMMUNITY tab when online and
                // logged in. Otherwise they fall through to proceedToNextScreen with startTab
                // unchanged.
                if (AppUtils.isNetworkAvailable(this) && session.isLoggedIn()) {
                    loginParams = session.getUserDetails();
                    startTab = HomeTab.COMMUNITY.name();
                    AppUtils.isOfflineMode = false;
                    String[] params = new String[]{(String) loginParams.get("email"),
                            (String) loginParams.get("password"),
                            (String) loginParams.get("organisation_id"),
                            (String) loginParams.get("user_id")};

                    if (loginTask != null) {
                        loginTask.cancel(true);
                    }
                    loginTask = new LoginTask();
                    loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                    return;
                }
            } else if (data.contains("/static/news/description")) {
                // page_url, title, clean_regex and pub_date are decoded into a news item that
                // opens directly, skipping the login step.
                HashMap<String, String> newsUrlQueryParams = AppUtils.getQueryParams(data);
                try {
                    String slugQueryParam = URLDecoder.decode(newsUrlQueryParams.get("page_url"), "UTF-8");
                    String titleQueryParam = URLDecoder.decode(newsUrlQueryParams.get("title"), "UTF-8");
                    String cleanRegex = URLDecoder.decode(newsUrlQueryParams.get("clean_regex"), "UTF-8");
                    String pubDate = URLDecoder.decode(newsUrlQueryParams.get("pub_date"), "UTF-8");
                    openNewsDetail("", slugQueryParam, titleQueryParam, cleanRegex, pubDate, false, false);
                    finish();
                    return;
                } catch (Exception e) {
                    // A link missing one of the four parameters opens the news tab instead.
                    e.printStackTrace();
                    startTab = HomeTab.REFERRERS.name();
                }
            } else if(data.contains("?referCode=")) {

                if(!session.isLoggedIn()) {
                    // Example: a link ending in ?referCode=ABC splits on the regex /?referCode=
                    // and yields ABC; anything after it in the link stays attached. Logged-in
                    // users ignore the code.
                    String[] referCodeArr = data.split("/?referCode=");
                    String referCode = referCodeArr[1];

                    session.setReferCode(referCode);
                }
            } else {
                // Any other VIEW url opens through AppUtils.openUrl, and this screen closes.
                AppUtils.openUrl(this, data, true, false);
                finish();
                return;
            }
        }

        proceedToNextScreen();
    }

    private void logRootedDeviceError(String code, String error) {
        // Sends the code, reason, app name and device id as one analytics event for each failing
        // device check. The logged code can differ from the one shown in the dialog.
        Bundle bundle = new Bundle();
        bundle.putString(ErrorKey.ERROR_CODE.name(), code);
        bundle.putString(ErrorKey.ERROR_REASON.name(), error);
        bundle.putString(ErrorKey.APP_NAME.name(), getString(R.string.app_name));
        bundle.putString(ErrorKey.DEVICE_ID.name(), AppUtils.getDeviceId(this));
        EventLogger.logEvent(this, bundle, AnalyticsEvent.ROOTED_DEVICE_ERROR.name());
    }

    /**
     * Set only by the IP lookup callback; null until that succeeds.
     */
    private String countryCode = null;

    /**
     * Static, so it holds no activity reference. It builds a Retrofit client for the IP service on
     * each call and turns the typed response back into a JSONObject through Gson, so callers read
     * fields by name. A null body, a conversion error or a network error all call onFailure with a
     * new empty ApiError.
     */
    public static void fetchIpInfo(NetworkHelper.IpInfoCallback callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://ipinfo.io")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiInterface apiService = retrofit.create(ApiInterface.class);
        Call<IPInfo> call = apiService.getIPInfo();

        call.enqueue(new ResponseCallback<IPInfo>() {
            @Override
            public void onResponse(Response<IPInfo> response) {
                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));

                        callback.onSuccess(jsonObject);
                    } else {
                        callback.onFailure(new ApiError());
                    }
                } catch (Exception e) {
                    callback.onFailure(new ApiError());
                }
            }

            @Override
            public void onError(ApiError error) {
                callback.onFailure(new ApiError());
            }
        });
    }

    private void setCrashlyticsUser(String email) {

        // Tags Crashlytics, and Segment when it is enabled, only when both the email and the user
        // id are non-empty.
        if (email != null && !email.isEmpty() && !appLevel.getUserId().isEmpty()) {
            AppLog.logWarning("SplashScreenActivity", "within logUserForCrashalytics >> doInBackground start");

            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("email", email);
            crashlytics.setUserId(appLevel.getUserId());

            // Set userId in segment
            if (appLevel.isSegmentEnabled()) {
                Analytics.with(SplashScreenActivity.this).identify(appLevel.getUserId(), new Traits().putEmail(email), null);
            }
        }
    }

    /**
     * Loads the shared book's description by its URL-encoded slug and opens a sample in the reader
     * that matches its type. A non-200 status, an empty data array or bad JSON all return null;
     * then nothing opens and the splash stays.
     */
    private void openSharedBook(String bookSlug) {
        new AsyncTask<Void, Void, BookEntity>() {

            @Override
            protected BookEntity doInBackground(Void... voids) {

                HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

                try {
                    Map<String, String> queryParams = new HashMap<>();
                    String URL = "books/description/" + URLEncoder.encode(bookSlug, "UTF-8");
                    try {
                        response = ApiClient.requestGet(URL, queryParams);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                int status;
                status = response.getStatusCode();
                if (status == 200) {
                    try {
                        JSONObject mainObj = new JSONObject(response.getBody());
                        JSONArray dataArray = mainObj.getJSONArray("data");
                        return AppUtils.parseBookEntity(dataArray.getJSONObject(0), "eBooks", null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(BookEntity bookEntity) {
                super.onPostExecute(bookEntity);
                if (bookEntity != null) {
                    // Any type other than fixed opens the reflow reader. Both readers get the
                    // sample flag with downloading off.
                    if (!bookEntity.getBookType().equals("fixed")) {
                        Intent intent = new Intent(SplashScreenActivity.this, ReflowReaderActivity.class);
                        intent.putExtra("BOOK_ID_EXIST", bookEntity.getBookIdExist());
                        intent.putExtra("BOOK_TITLE", bookEntity.getTitle());
                        intent.putExtra("BOOK_DOWNLOAD_FLAG", false);
                        intent.putExtra("IS_SAMPLE", true);
                        intent.putExtra("BOOK_WEB_URL", bookEntity.getWebUrlId());
                        startActivity(intent);
                    } else if (bookEntity.getBookType().equals("fixed")) {
                        Intent intent = new Intent(SplashScreenActivity.this, FixedFormatReaderActivity.class);
                        intent.putExtra("BOOK_ID_EXIST", bookEntity.getBookIdExist());
                        intent.putExtra("BOOK_TITLE", bookEntity.getTitle());
                        intent.putExtra("BOOK_DOWNLOAD_FLAG", false);
                        intent.putExtra("IS_SAMPLE", true);
                        intent.putExtra("BOOK_WEB_URL", bookEntity.getWebUrlId());
                        startActivity(intent);
                    }
                    finish();
                }
            }
        }.execute(new Void[]{null, null, null});
    }

    /**
     * Handles a launch intent carrying BOOK_TYPE. fixed and pdf pick their readers, ignoring case;
     * anything else opens the reflow reader. These are full, non-sample books, and the download
     * flag defaults to true. The finish lets onCreate stop right after this call.
     */
    private void openBookFromIntent() {
        if (getIntent().hasExtra("BOOK_TYPE")) {
            String BOOKTYPE = getIntent().getStringExtra("BOOK_TYPE");
            if (BOOKTYPE.equalsIgnoreCase("fixed")) {
                // FixedBook
                Intent i = new Intent(SplashScreenActivity.this, FixedFormatReaderActivity.class);
                i.putExtra("BOOK_ID_EXIST", getIntent().getStringExtra("BOOK_ID_EXIST"));
                i.putExtra("BOOK_TITLE", getIntent().getStringExtra("BOOK_TITLE"));
                i.putExtra("BOOK_DOWNLOAD_FLAG", getIntent().getBooleanExtra("BOOK_DOWNLOAD_FLAG", true));
                i.putExtra("IS_SAMPLE", false);
                if (getIntent().getStringExtra("BOOK_WEB_URL") != null) {
                    i.putExtra("BOOK_WEB_URL", getIntent().getStringExtra("BOOK_WEB_URL"));
                }
                startActivity(i);
            } else if(BOOKTYPE.equalsIgnoreCase("pdf")) {
                Intent intent = new Intent(SplashScreenActivity.this, MainPdfReaderActivity.class);
                intent.putExtra("BOOK_ID_EXIST", getIntent().getStringExtra("BOOK_ID_EXIST"));
                intent.putExtra("BOOK_TITLE", getIntent().getStringExtra("BOOK_TITLE"));
                intent.putExtra("BOOK_WEB_URL", getIntent().getStringExtra("BOOK_WEB_URL"));
                startActivity(intent);
            } else {
                // Reflow Book
                Intent i = new Intent(SplashScreenActivity.this, ReflowReaderActivity.class);
                i.putExtra("BOOK_ID_EXIST", getIntent().getStringExtra("BOOK_ID_EXIST"));
                i.putExtra("BOOK_TITLE", getIntent().getStringExtra("BOOK_TITLE"));
                i.putExtra("BOOK_DOWNLOAD_FLAG", getIntent().getBooleanExtra("BOOK_DOWNLOAD_FLAG", true));
                i.putExtra("IS_SAMPLE", false);
                if (getIntent().getStringExtra("BOOK_WEB_URL") != null) {
                    i.putExtra("BOOK_WEB_URL", getIntent().getStringExtra("BOOK_WEB_URL"));
                }
                startActivity(i);
            }
            finish();
        }
    }
}
