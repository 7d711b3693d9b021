package com.galridex.applicationlevel;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galridex.reader.utility.LocaleHelper;
import com.galridex.reader.utility.SessionUtility;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The application: app-wide state of the signed-in session (organisation, user, tokens, device) and
 * the localized-string lookup, whose texts the organisation may override by key.
 */
public class ApplicationLevel extends Application {

    private static ApplicationLevel instance;

    private String orgId = "";
    private String userId = "";
    private String authToken = "";
    private String microserviceAuthToken = "";
    private String communityToken = "";
    private String userRecordId = "";
    private String sessionId = "";
    private String userName = "";
    private String userType = "";
    private String role = "";
    private String profileImage = "";
    private Object roles;
    private Object permissions;
    private Object accountInfo;
    private String cloudFrontDomain = "";
    private boolean communityInitialized;
    private String deviceName = "";
    private String osBuild = "";
    private boolean blockAppScreenshots;
    private boolean blockContentScreenshots;

    /** The analytics tracking id, "" until analytics is set up. */
    public String trackingId = "";

    /** The app's own strings come in the language saved in the settings. */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapWithPreferredLocale(base, Locale.getDefault().getLanguage()));
    }

    /** A new process (the restart after a language change) takes the organisation and the login the splash and login screens stored, and the cart. */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SessionUtility session = getSessionUtility();
        setOrgId(session.getOrgId());
        setUserId(session.getUserId());
        setAuthToken(session.getString("authToken"));
        com.galridex.reader.fragments.CartSheet.getInstance().restore(session.getString("cart"));
    }

    public static ApplicationLevel getInstance() {
        return instance;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId == null ? "" : orgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken == null ? "" : authToken;
    }

    public String getMicroserviceAuthToken() {
        return microserviceAuthToken;
    }

    public void setMicroserviceAuthToken(String microserviceAuthToken) {
        this.microserviceAuthToken = microserviceAuthToken == null ? "" : microserviceAuthToken;
    }

    public String getCommunityToken() {
        return communityToken;
    }

    public void setCommunityToken(String communityToken) {
        this.communityToken = communityToken == null ? "" : communityToken;
    }

    public String getUserRecordId() {
        return userRecordId;
    }

    public void setUserRecordId(String userRecordId) {
        this.userRecordId = userRecordId == null ? "" : userRecordId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId == null ? "" : sessionId;
    }

    public void setUserName(String userName) {
        this.userName = userName == null ? "" : userName;
    }

    public void setUserType(String userType) {
        this.userType = userType == null ? "" : userType;
    }

    public void setRole(String role) {
        this.role = role == null ? "" : role;
    }

    public void setRoles(Object roles) {
        this.roles = roles;
    }

    public void setPermissions(Object permissions) {
        this.permissions = permissions;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage == null ? "" : profileImage;
    }

    public void setAccountInfo(Object accountInfo) {
        this.accountInfo = accountInfo;
    }

    /** The host that serves the store's course covers, as the home feed names it. */
    public String getCloudFrontDomain() {
        return cloudFrontDomain;
    }

    public void setCloudFrontDomain(String cloudFrontDomain) {
        this.cloudFrontDomain = cloudFrontDomain == null ? "" : cloudFrontDomain;
    }

    public SessionUtility getSessionUtility() {
        return SessionUtility.getInstance(this);
    }

    /**
     * The organisation's domain name (its website's host), from its config; the setting "reader.ORG_DOMAIN",
     * when set, is the address that domain is served at.
     */
    public String getDomainName() {
        String domainName = getSessionUtility().getOrganizationInfoByString("domainName");
        // before the organisation's config is fetched: the domain this build is made for
        return domainName.isEmpty() ? getString(com.galridex.reader.R.string.domain_name) : System.getProperty("reader.ORG_DOMAIN", domainName);
    }

    /** Whether the organisation sends analytics to Segment (it has a write key). */
    public boolean isSegmentEnabled() {
        return !getSessionUtility().getOrganizationInfoByString("segmentWriteKey").isEmpty();
    }

    /** Whether the organisation blocks screenshots of the app. */
    public boolean isSecureScreenEnabled() {
        return getSessionUtility().getBoolean("blockScreenshots", false);
    }

    /** Starts the community for the signed-in user; it needs the user's community token. */
    public void initializeCommunity() {
        communityInitialized = !communityToken.isEmpty();
    }

    public String getAppVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The organisation's own text for key (its config's "labels"), else the app's string resId.
     */
    public String getLocalizedString(int resId, String key) {
        JSONObject labels = SessionUtility.getInstance(this).getOrgResponseJson().optJSONObject("labels");
        if (labels != null && key != null && labels.has(key)) {
            return labels.optString(key);
        }
        return getString(resId);
    }

    /**
     * getLocalizedString(resId, key) as a format, filled with args.
     */
    public String getLocalizedFormattedString(int resId, String key, Object... args) {
        return String.format(getLocalizedString(resId, key), args);
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName == null ? "" : deviceName;
    }

    public void setOsBuild(String osBuild) {
        this.osBuild = osBuild == null ? "" : osBuild;
    }

    public void setBlockAppScreenshots(boolean blockAppScreenshots) {
        this.blockAppScreenshots = blockAppScreenshots;
    }

    public void setBlockContentScreenshots(boolean blockContentScreenshots) {
        this.blockContentScreenshots = blockContentScreenshots;
    }
}
