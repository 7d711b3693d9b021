package com.galridex.reader.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the app keeps about the organisation and the signed-in user, in SharedPreferences.
 * The organisation's config is the JSON that GET organizations/domainName returns (saveOrgConfig);
 * the user's data is the JSON of user/getById (setUserJson).
 */
public class SessionUtility {

    private static final String PREFS = "session";
    private static final String ORG_CONFIG = "organisation_json";
    private static final String USER_JSON = "userJson";
    private static final String LOGIN_STATE = "loginState";
    private static final String LOGGED_IN = "loggedIn";
    private static final long UPDATE_PROMPT_INTERVAL = 24L * 60 * 60 * 1000;
    private static final int MANDATORY_UPDATE_PRIORITY = 4;

    private static SessionUtility instance;

    private final Context appContext;
    private final SharedPreferences prefs;

    private SessionUtility(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized SessionUtility getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new SessionUtility(appContext);
        }
        return instance;
    }

    /** A stored value, "" when there is none. */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public String getEmail() {
        return getString("email");
    }

    public String getPhoneNumber() {
        return getString("phone");
    }

    public String getLoginType() {
        return getString("loginType");
    }

    public void setLoginType(String loginType) {
        put("loginType", loginType == null ? "" : loginType);
    }

    public String getSsoEmail() {
        return getString("ssoEmail");
    }

    public String getPubId() {
        return getString("pubId");
    }

    /** The saved e-mail and password, under the keys "email" and "password". */
    public HashMap<String, String> getUserCredentials() {
        HashMap<String, String> credentials = new HashMap<>();
        credentials.put("email", getEmail());
        credentials.put("password", getString("password"));
        return credentials;
    }

    /** Stores the login, which marks the user as logged in. */
    public void saveUserSession(String email, String password, String phone, String countryCode, String userId, String authToken) {
        prefs.edit()
                .putString("email", email)
                .putString("password", password)
                .putString("phone", phone)
                .putString("countryCode", countryCode)
                .putString("userId", userId)
                .putString("authToken", authToken)
                .putString(LOGIN_STATE, LOGGED_IN)
                .apply();
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public void setAuthToken(String authToken) {
        put("authToken", authToken == null ? "" : authToken);
    }

    public void setLoginToken(String loginToken) {
        put("loginToken", loginToken == null ? "" : loginToken);
    }

    public String getUserId() {
        return getString("userId");
    }

    public String getUserName() {
        String name = getString("userName");
        return name.isEmpty() ? getUserInfoByStringKey("fname") : name;
    }

    public void setUserName(String userName) {
        put("userName", userName == null ? "" : userName);
    }

    public boolean isLoggedIn() {
        return LOGGED_IN.equals(getString(LOGIN_STATE));
    }

    /** A guest browses without being logged in. */
    public boolean isGuest() {
        return !isLoggedIn();
    }

    public void setLoginState(String state) {
        put(LOGIN_STATE, state);
    }

    /** Forgets the user's login and data (their cart too, stored and in memory); the organisation's config stays. */
    public void logout() {
        prefs.edit()
                .remove("cart").remove("email").remove("password").remove("phone").remove("userId").remove("authToken")
                .remove("loginToken").remove("loginType").remove("userName").remove(USER_JSON)
                .remove(LOGIN_STATE)
                .apply();
        com.galridex.reader.fragments.CartSheet.getInstance().reset();
    }

    /** Forgets the user's login and data, the cart in memory too; keeps what the organisation's config stored, and the app's first start. */
    public void clearSession() {
        List<String> kept = java.util.Arrays.asList(ORG_CONFIG, "savedVersionCode", "downloadsPerBook", "downloadsPerCourse", "orgName", "selectedOrgId", "appLaunchedBefore");
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (!kept.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
        com.galridex.reader.fragments.CartSheet.getInstance().reset();
    }

    public void setFreshLogin(boolean freshLogin) {
        putBoolean("freshLogin", freshLogin);
    }

    // ---- the organisation's config

    /** The organisation's config as the server sent it; empty before the first fetch. */
    public JSONObject getOrgResponseJson() {
        try {
            return new JSONObject(prefs.getString(ORG_CONFIG, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Stores the organisation's config, as GET organizations/domainName returns it, with the app
     * version it was fetched by. Tells whether it is another organisation than the one stored.
     */
    public boolean saveOrgConfig(String response, int versionCode) throws JSONException {
        JSONObject org = new JSONObject(response);
        boolean changed = !org.optString("_id", "").equals(getOrgResponseJson().optString("_id", ""));
        // the download limits are read as session values (BookListAdapter3, MyCourseListAdapter)
        prefs.edit().putString(ORG_CONFIG, org.toString()).putInt("savedVersionCode", versionCode)
                .putString("downloadsPerBook", org.optString("downloadsPerBook")).putString("downloadsPerCourse", org.optString("downloadsPerCourse")).apply();
        return changed;
    }

    /** A flag of the organisation's config, else the default. */
    public boolean getBoolean(String key, boolean defaultValue) {
        return getOrgResponseJson().optBoolean(key, defaultValue);
    }

    /** A feature switch of the organisation: its flag, or the flag in its "features". */
    public boolean isFeatureEnabled(String key) {
        JSONObject org = getOrgResponseJson();
        if (org.has(key)) {
            return org.optBoolean(key, false);
        }
        JSONObject features = org.optJSONObject("features");
        return features != null && features.optBoolean(key, false);
    }

    /** Whether the organisation offers courses only (no groups to post discussions in). */
    public boolean isCourseOnly() {
        return getBoolean("courseOnly", false);
    }

    /** Whether the organisation runs as a full reader (its "fullReader" feature). */
    public boolean isFullReader() {
        return isFeatureEnabled("fullReader");
    }

    /** A text of the organisation's config, "" when it has none. */
    public String getOrganizationInfoByString(String key) {
        return getOrgResponseJson().optString(key, "");
    }

    public int getOrganizationInt(String key, int defaultValue) {
        return getOrgResponseJson().optInt(key, defaultValue);
    }

    /** A flag inside a section of the organisation's config, e.g. ("UIConfig", "websiteV2"). */
    public boolean getOrgSecondLevelBoolean(String section, String key, boolean defaultValue) {
        JSONObject object = getOrgResponseJson().optJSONObject(section);
        return object == null ? defaultValue : object.optBoolean(key, defaultValue);
    }

    /** A text inside a section of the organisation's config, "" when it has none. */
    public String getOrgSecondLevelObjectValueByKey(String section, String key) {
        JSONObject object = getOrgResponseJson().optJSONObject(section);
        return object == null ? "" : object.optString(key, "");
    }

    /** The organisation's id, also the "<orgId>-" prefix of its users' login e-mails. */
    public String getOrgId() {
        String id = getOrgResponseJson().optString("_id", "");
        return id.isEmpty() ? getString("orgId") : id;
    }

    public String getOrgType() {
        return getOrganizationInfoByString("orgType");
    }

    /** The organisation's app settings (the config that holds androidOptions). */
    public JSONObject getAppSettings() {
        return getOrgResponseJson();
    }

    /** Whether the organisation names a landing screen for the store (androidOptions.landingScreen). */
    public boolean isLandingScreenEnabled() {
        return !getOrgSecondLevelObjectValueByKey("androidOptions", "landingScreen").isEmpty();
    }

    public void setOrgName(String name) {
        put("orgName", name);
    }

    public void setSelectedOrgId(String orgId) {
        put("selectedOrgId", orgId);
    }

    public boolean isPhoneFirstLogin() {
        return "true".equalsIgnoreCase(getOrganizationInfoByString("primaryFieldPhone"));
    }

    public boolean hasCustomSignupFields() {
        JSONArray fields = getOrgResponseJson().optJSONArray("userProfileFields");
        if (fields == null) {
            return false;
        }
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            if (field != null && field.optBoolean("isPartOfSignup", false)) {
                return true;
            }
        }
        return false;
    }

    public boolean isReferralEnabled() {
        return isFeatureEnabled("referral");
    }

    /** The tab the organisation opens the app on, "" when it sets none. */
    public String getCustomLandingTab() {
        return getOrganizationInfoByString("landingTab");
    }

    public boolean hasCustomLandingTab() {
        return !getCustomLandingTab().isEmpty();
    }

    public boolean isStoreHomeEnabled() {
        return isFeatureEnabled("store");
    }

    public boolean isNewStoreEnabled() {
        return getOrgSecondLevelBoolean("UIConfig", "newStore", false);
    }

    public boolean shouldShowPoweredBy() {
        return getBoolean("showPoweredBy", false);
    }

    public boolean isMembershipEnabled() {
        return isFeatureEnabled("membership");
    }

    public boolean isAffiliateEnabled() {
        return getOrgSecondLevelBoolean("affiliateSettings", "allowLearnerAsAffiliate", false);
    }

    public void setAffiliateTermsAccepted() {
        updateUserBoolean("affiliateTermsAccepted", true);
    }

    public boolean isCommunityEnabled() {
        return isFeatureEnabled("community");
    }

    public boolean isClubEnabled() {
        return isFeatureEnabled("club");
    }

    public boolean isCommunityPublic() {
        return getOrgSecondLevelBoolean("communitySettings", "public", false);
    }

    public boolean hasCommunityMembership() {
        return getUserBooleanInfo("communityMember");
    }

    public String getMarketingConsentText() {
        return getOrganizationInfoByString("marketingConsentText");
    }

    public void setMarketingConsentShown(boolean shown) {
        putBoolean("marketingConsentShown", shown);
    }

    /** Whether an app update of this priority (0-5, Play's in-app update priority) must be taken. */
    public boolean isUpdateMandatory(int updatePriority) {
        return updatePriority >= getOrganizationInt("mandatoryUpdatePriority", MANDATORY_UPDATE_PRIORITY);
    }

    /** Whether a day has passed since the last update prompt. */
    public boolean isUpdatePromptDue() {
        return System.currentTimeMillis() - prefs.getLong("lastUpdatePromptTime", 0L) >= UPDATE_PROMPT_INTERVAL;
    }

    public void setLastUpdatePromptTime(long time) {
        prefs.edit().putLong("lastUpdatePromptTime", time).apply();
    }

    public boolean shouldShowNotificationPrompt() {
        return isLoggedIn() && isMembershipEnabled() && !hasActiveMembership();
    }

    public boolean isSignUpTracked() {
        return prefs.getBoolean("signUpTracked", false);
    }

    public void setSignUpTracked(boolean tracked) {
        putBoolean("signUpTracked", tracked);
    }

    // ---- payments

    public String getPaymentGateway() {
        return getOrganizationInfoByString("paymentGateway");
    }

    /** Whether the organisation lets a purchase pick its own gateway (membership plans do). */
    public boolean isGatewayOverrideEnabled() {
        return getBoolean("gatewayOverride", false);
    }

    public String getDefaultPaymentGateway() {
        return getOrganizationInfoByString("defaultPaymentGateway");
    }

    public String getBillingCycle() {
        return getOrganizationInfoByString("billingCycle");
    }

    public boolean isPromoCodeEnabled() {
        return isFeatureEnabled("promoCodeSupport");
    }

    /** The promo code kept for the next checkout, "" when there is none. */
    public String getPromoCode() {
        return getString("pendingCoupon");
    }

    public boolean isCashfreeMembershipAllowed() {
        return getBoolean("cashfreeMembership", false);
    }

    /** The user's currency (from the country the user is in), else the organisation's. */
    public String getCurrencyCode() {
        String code = getString("currencyCode");
        return code.isEmpty() ? getOrganizationInfoByString("currency") : code;
    }

    /** The symbol of getCurrencyCode(), "" when there is no currency. */
    public String getCurrencySymbol() {
        String code = getCurrencyCode();
        return code.isEmpty() ? "" : AppUtils.getCurrencySymbol(code);
    }

    public String getCountryCode() {
        return getString("countryCode");
    }

    public boolean hasCountryCode() {
        return !getCountryCode().isEmpty();
    }

    /** The two-letter code of the user's country, null when unknown. */
    public String getCountryNameCode() {
        String code = getString("countryNameCode");
        return code.isEmpty() ? null : code;
    }

    public boolean isPaymentAllowed() {
        return getBoolean("paymentAllowed", true);
    }

    public boolean isPriceLayoutVisible() {
        return getBoolean("showPrice", true);
    }

    public boolean isTaxLabelEnabled() {
        return getBoolean("showTaxLabel", false);
    }

    public String getTaxName() {
        return getOrganizationInfoByString("taxName");
    }

    public String getTaxPercentage() {
        return getOrganizationInfoByString("taxPercentage");
    }

    public boolean isWalletEnabled() {
        JSONObject wallet = getOrgResponseJson().optJSONObject("walletSettings");
        return wallet != null && wallet.optBoolean("enabled", false);
    }

    public String getOrgCreditsAlias() {
        JSONObject wallet = getOrgResponseJson().optJSONObject("walletSettings");
        return wallet == null ? "" : wallet.optString("creditsAlias", "");
    }

    public boolean isPackageCheckoutEnabled() {
        return getBoolean("packageCheckout", false);
    }

    public boolean isInAppBillingEnabled() {
        return getBoolean("inAppBilling", false);
    }

    public boolean isCourseBasedPackage() {
        return getBoolean("courseBasedPackage", false);
    }

    /** The affiliate referral kept for the next purchase (JSON), "" when there is none. */
    public String getAffiliateData() {
        return getString("affiliateData");
    }

    public void clearAffiliateData() {
        put("affiliateData", "");
    }

    /** The UTM parameters of the install (JSON), "" when there are none. */
    public String getUtmParams() {
        return getString("utmParams");
    }

    public String getUtmSource() {
        String utm = getUtmParams();
        if (utm.isEmpty()) {
            return "";
        }
        try {
            return new JSONObject(utm).optString("utm_source", "");
        } catch (JSONException e) {
            return "";
        }
    }

    public void setPendingCart(String cart) {
        put("pendingCart", cart == null ? "" : cart);
    }

    public void setPendingCoupon(String coupon) {
        put("pendingCoupon", coupon == null ? "" : coupon);
    }

    public void setPendingOrderId(String orderId) {
        put("pendingOrderId", orderId == null ? "" : orderId);
    }

    public void setPendingOrderData(String orderData) {
        put("pendingOrderData", orderData == null ? "" : orderData);
    }

    /** The sign-up payload kept for after a purchase made before signing up. */
    public void setSignUpUser(JSONObject user) {
        put("signUpUser", user == null ? "" : user.toString());
    }

    /** The extras of the screen that goes on after that sign-up, kept with it. */
    public void setSignUpExtras(Bundle extras) {
        JSONObject json = new JSONObject();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                try {
                    json.put(key, value == null ? JSONObject.NULL : JSONObject.wrap(value));
                } catch (JSONException ignored) {
                }
            }
        }
        put("signUpExtras", json.toString());
    }

    // ---- the cart

    /** One item of the cart. */
    public static class CartItem {
        private final String imageSrc;
        private final String itemName;
        private final String subTotal;

        public CartItem(String imageSrc, String itemName, String subTotal) {
            this.imageSrc = imageSrc;
            this.itemName = itemName;
            this.subTotal = subTotal;
        }

        public String getImageSrc() {
            return imageSrc;
        }

        public String getItemName() {
            return itemName;
        }

        public String getSubTotal() {
            return subTotal;
        }
    }

    /** The cart's items (stored as a JSON array under "cart"). */
    public List<CartItem> getCartItems() {
        List<CartItem> items = new ArrayList<>();
        try {
            JSONArray cart = new JSONArray(prefs.getString("cart", "[]"));
            for (int i = 0; i < cart.length(); i++) {
                JSONObject item = cart.getJSONObject(i);
                items.add(new CartItem(item.optString("imageSrc"), item.optString("itemName"), item.optString("subTotal", "0")));
            }
        } catch (JSONException e) {
            return items;
        }
        return items;
    }

    public int getCartItemCount() {
        return getCartItems().size();
    }

    public int getNotificationCount() {
        return prefs.getInt("notificationCount", 0);
    }

    // ---- the user's data

    /** The user's data as user/getById returns it (JSON), "{}" before it is known. */
    public String getUserDetailsJson() {
        return prefs.getString(USER_JSON, "{}");
    }

    public void setUserJson(String json) {
        put(USER_JSON, json);
        JSONObject membership = userJson().optJSONObject("membership");
        put("membershipJson", membership == null ? "{}" : "{\"membership\":" + membership + "}");
    }

    private JSONObject userJson() {
        try {
            return new JSONObject(getUserDetailsJson());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** A text of the user's data, "" when it has none. */
    public String getUserInfoByStringKey(String key) {
        return userJson().optString(key, "");
    }

    /** The learner's category, as the user's data names it. */
    public String getUserCategory() {
        return getUserInfoByStringKey("category");
    }

    public boolean getUserBooleanInfo(String key) {
        return userJson().optBoolean(key, false);
    }

    public int getUserInt(String key, int defaultValue) {
        return userJson().optInt(key, defaultValue);
    }

    public void updateUserBoolean(String key, boolean value) {
        JSONObject user = userJson();
        try {
            user.put(key, value);
        } catch (JSONException ignored) {
        }
        setUserJson(user.toString());
    }

    public void updateUserString(String key, String value) {
        JSONObject user = userJson();
        try {
            user.put(key, value);
        } catch (JSONException ignored) {
        }
        setUserJson(user.toString());
    }

    public void setPhoneVerified(boolean verified) {
        updateUserBoolean("phoneVerified", verified);
    }

    /** The user's e-mail without the "<orgId>-" prefix that scopes login names by organisation. */
    public String getUserEmail() {
        String email = getEmail();
        String prefix = getOrgId() + "-";
        return email.startsWith(prefix) ? email.substring(prefix.length()) : email;
    }

    public void setUserEmail(String email) {
        put("email", email);
    }

    public String getDeviceToken() {
        return getString("fcmToken");
    }

    // ---- memberships

    /** The user's membership as the server sent it (JSON with "membership"), "{}" without one. */
    public String getMembershipJson() {
        return prefs.getString("membershipJson", "{}");
    }

    private JSONObject membership() {
        try {
            return new JSONObject(getMembershipJson()).optJSONObject("membership");
        } catch (JSONException e) {
            return null;
        }
    }

    /** The status of a membership that has ended or been cancelled; null while it is active or paid for. */
    public static class MembershipInfo {
        private final String status;

        public MembershipInfo(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }

    public MembershipInfo getMembershipInfo() {
        JSONObject membership = membership();
        if (membership == null) return null;
        String status = membership.optString("status", "");
        return new MembershipInfo(paidFor(status) ? null : status);
    }

    /** An active membership, or one whose new subscription is paused but paid for. */
    private static boolean paidFor(String status) {
        return "active".equals(status) || "new_subscription_paused".equals(status);
    }

    private String membershipStatus() {
        JSONObject membership = membership();
        return membership == null ? "" : membership.optString("status", "");
    }

    public boolean hasMembership() {
        return membership() != null;
    }

    public String getSubscriptionId() {
        JSONObject membership = membership();
        String id = membership == null ? "" : membership.optString("subscriptionId", "");
        return id.isEmpty() ? null : id;
    }

    public boolean hasActiveMembership() {
        return "active".equals(membershipStatus());
    }

    /** An active membership, one whose new subscription is paused but paid for, or a cancelled one until its next billing date. */
    public boolean hasPaidAccess() {
        String status = membershipStatus();
        return paidFor(status) || "cancelled".equals(status)
                && AppUtils.minutesUntil(membership().optString("nextBillingDate"), new java.text.SimpleDateFormat("yyyy-MM-dd")) >= 0;
    }

    // ---- downloads

    public String getDownloadedBooksBasePath(String defaultValue) {
        String path = getString("downloadedBooksBasePath");
        return path.isEmpty() ? defaultValue : path;
    }

    /** The folder downloads go to, with an optional sub-folder. */
    public void setDownloadedBooksBasePath(String basePath, String subFolder) {
        put("downloadedBooksBasePath", subFolder == null || subFolder.isEmpty() ? basePath : basePath + "/" + subFolder);
    }

    /** Marks the download folder as moved to the current location. */
    public void setDownloadPathUpdated() {
        putBoolean("downloadPathUpdated", true);
    }

    /** The user's folder under the download folder. */
    public String userDataPath() {
        return getDownloadedBooksBasePath("") + "/" + getUserId();
    }

    /** The courses the user has downloaded (JSON array), "[]" when none. */
    public String getDownloadedCourses() {
        return prefs.getString("downloadedCourses", "[]");
    }

    public void setDownloadedCourses(String courses) {
        put("downloadedCourses", courses);
    }

    /** Where items of courses of this type are downloaded (a course type's own folder, else the general one, "" when none). */
    public String getDownloadPath(String courseType) {
        String path = getString("downloadPath" + courseType);
        return path.isEmpty() ? getString("downloadPath") : path;
    }

    public void setDownloadPath(String path, String courseType) {
        put("downloadPath" + courseType, path);
    }

    /** Whether downloads are kept in a folder per user under the download folder (the app's layout) rather than in it. */
    public boolean isNestedDownloadDir() {
        return prefs.getBoolean("nestedDownloadDir", true);
    }

    /** The quality the learner chose for all downloads, "" when none. */
    public String getDownloadQuality() {
        return getString("downloadQuality");
    }

    public void setDownloadQuality(String quality) {
        put("downloadQuality", quality);
    }

    /** The live-class recordings kept for offline viewing (JSON object keyed "<courseId>-<liveClassId>"), "" when none. */
    public String getCachedRecordings() {
        return getString("cachedRecordings");
    }

    /** The host (and port) of the app's backend. */
    public String getHost() {
        return android.net.Uri.parse(AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name())).getEncodedAuthority();
    }

    /** The course reports kept for syncing (JSON array). */
    public JSONArray getCourseReportJsonArray() {
        try {
            return new JSONArray(prefs.getString("courseReports", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** The address of the organisation's own website, when it has one. */
    public String getBaseUrl() {
        return getOrganizationInfoByString("baseUrl");
    }

    // ---- the media player's progress and course downloads

    /** A value of the organisation's config, "" when it has none. */
    public String getConfigValue(String key) {
        return getOrganizationInfoByString(key);
    }

    public int getIntConfig(String key, int defaultValue) {
        return getOrganizationInt(key, defaultValue);
    }

    /** The folder downloaded courses live in (the download folder unless one was chosen). */
    public String getStorageRoot(String defaultValue) {
        String fallback = defaultValue == null || defaultValue.isEmpty() ? DownloadUtils.getDownloadDirectory(appContext) : defaultValue;
        return getDownloadedBooksBasePath(fallback);
    }

    /** A field of the stored user ("phone", "email" ...), "" when it has none. */
    public String getUserDetail(String key) {
        return getUserInfoByStringKey(key);
    }

    /** The seconds of access left to a course as last known, null when none is stored. */
    public Integer getRemainingValidity(String courseId) {
        String value = getString("validity_" + courseId);
        return value.isEmpty() ? null : Integer.valueOf(value);
    }

    public void setRemainingValidity(String courseId, int seconds, boolean synced) {
        prefs.edit().putString("validity_" + courseId, String.valueOf(seconds)).putBoolean("validitySynced_" + courseId, synced).apply();
    }

    private JSONObject itemProgress(JSONObject all, String courseId, String itemId) throws JSONException {
        JSONObject course = all.optJSONObject(courseId);
        if (course == null) all.put(courseId, course = new JSONObject());
        JSONObject item = course.optJSONObject(itemId);
        if (item == null) course.put(itemId, item = new JSONObject());
        return item;
    }

    private JSONObject progressJson() {
        try {
            return new JSONObject(prefs.getString("itemProgress", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Keeps an item's last position (s) and adds the seconds watched, to sync later. */
    public synchronized void saveItemProgress(String courseId, String itemId, long seekSeconds, int watchedSeconds) {
        try {
            JSONObject all = progressJson();
            JSONObject item = itemProgress(all, courseId, itemId);
            item.put("seek", seekSeconds);
            item.put("watchTime", item.optInt("watchTime") + watchedSeconds);
            put("itemProgress", all.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getItemWatchTime(String courseId, String itemId) {
        JSONObject course = progressJson().optJSONObject(courseId);
        JSONObject item = course == null ? null : course.optJSONObject(itemId);
        return item == null ? 0 : item.optInt("watchTime");
    }

    /** Adds watched seconds to the course's total. */
    public void addCourseWatchTime(String courseId, int seconds) {
        prefs.edit().putInt("courseWatchTime_" + courseId, prefs.getInt("courseWatchTime_" + courseId, 0) + seconds).apply();
    }

    /** Records an item finished offline (with the seconds of its last stretch), to sync later. */
    public synchronized void updateItemStatus(String courseId, String itemId, int timeSpent, boolean completed) {
        try {
            JSONObject all = progressJson();
            JSONObject item = itemProgress(all, courseId, itemId);
            item.put("watchTime", item.optInt("watchTime") + timeSpent);
            item.put("completed", completed);
            item.put("synced", false);
            put("itemProgress", all.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Records an item the server marked completed. */
    public synchronized void markItemCompleted(String courseId, String itemId) {
        try {
            JSONObject all = progressJson();
            JSONObject item = itemProgress(all, courseId, itemId);
            item.put("completed", true);
            item.put("synced", true);
            put("itemProgress", all.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The ids of items downloaded and ready offline (JSON array). */
    public JSONArray getDownloadedItems() {
        try {
            return new JSONArray(prefs.getString("downloadedItems", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public synchronized void addDownloadedItem(String itemId) {
        JSONArray items = getDownloadedItems();
        for (int i = 0; i < items.length(); i++) {
            if (itemId.equals(items.optString(i))) return;
        }
        put("downloadedItems", items.put(itemId).toString());
    }

    public void markCourseDownloaded(String courseId) {
        putBoolean("courseDownloaded_" + courseId, true);
    }

    public void saveDownloadedCourses(String downloadedCourses) {
        setDownloadedCourses(downloadedCourses);
    }

    /** Keeps a course's report ({"course_id", "report"}), replacing the one kept before. */
    public synchronized void saveCourseReport(String courseId, JSONObject report) {
        JSONArray reports = getCourseReportJsonArray();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < reports.length(); i++) {
            JSONObject r = reports.optJSONObject(i);
            if (r != null && !courseId.equals(r.optString("course_id"))) kept.put(r);
        }
        put("courseReports", kept.put(report).toString());
    }

    /** Set when the app's task was swiped away while downloads ran. */
    public void setTaskRemoved(boolean removed) {
        putBoolean("taskRemoved", removed);
    }

    // ---- the start of the app (SplashScreenActivity)

    /** Logs the user out and opens the login screen, showing message when there is one. */
    public void logout(String message) {
        logout();
        android.content.Intent intent = new android.content.Intent(appContext,
                com.galridex.reader.onboarding.activities.LoginActivity.class);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("IS_CART_READY", "false");
        intent.putExtra("ERROR_MESSAGE", message == null ? "" : message);
        appContext.startActivity(intent);
    }

    /** The saved login: "email", "password", "organisation_id" and "user_id". */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> details = getUserCredentials();
        details.put("organisation_id", getOrgId());
        details.put("user_id", getUserId());
        return details;
    }

    /** The extras kept with a sign-up made before a purchase (setSignUpExtras), null when there is none. */
    public Bundle getPendingSignupData() {
        String extras = getString("signUpExtras");
        if (extras.isEmpty() || getString("signUpUser").isEmpty()) {
            return null;
        }
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(extras);
            java.util.Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                bundle.putString(key, json.isNull(key) ? null : json.optString(key));
            }
        } catch (JSONException e) {
            return null;
        }
        return bundle;
    }

    /** The sign-up payload kept for after that purchase (setSignUpUser), null when there is none. */
    public String getPendingSignupToken() {
        String user = getString("signUpUser");
        return user.isEmpty() ? null : user;
    }

    /** The organisation chosen in the multi-organisation app, "" before one is chosen. */
    public String getSelectedOrganization() {
        return getString("selectedOrgId");
    }

    /** The Firebase options of the organisation's app, as JSON. */
    public String getFirebaseConfig() {
        JSONObject config = getOrgResponseJson().optJSONObject("firebaseConfig");
        return config == null ? "{}" : config.toString();
    }

    /** Whether the app was started before; the first call also marks it as started. */
    public boolean isAppLaunchedBefore() {
        boolean launched = prefs.getBoolean("appLaunchedBefore", false);
        if (!launched) {
            putBoolean("appLaunchedBefore", true);
        }
        return launched;
    }

    public void setShowHomeTutorial(boolean show) {
        putBoolean("showHomeTutorial", show);
    }

    public void setShowLibraryTutorial(boolean show) {
        putBoolean("showLibraryTutorial", show);
    }

    public void setShowCourseTutorial(boolean show) {
        putBoolean("showCourseTutorial", show);
    }

    /** The app version that fetched the stored organisation config. */
    public int getSavedVersionCode() {
        return prefs.getInt("savedVersionCode", 0);
    }

    /** Forgets the organisation's config, so that it is fetched again. */
    public void resetOrgConfig() {
        prefs.edit().remove(ORG_CONFIG).remove("savedVersionCode").apply();
    }

    /** The push token registered with the server, "" when there is none. */
    public String getFcmToken() {
        return getString("fcmToken");
    }

    public void setFcmToken(String token) {
        put("fcmToken", token == null ? "" : token);
    }

    /** Whether the organisation sells courses (its orgType is "course"). */
    public boolean isCourseOrg() {
        return "course".equalsIgnoreCase(getOrgType());
    }

    /** Whether this device passed the organisation's integrity check. */
    public boolean isDeviceVerified() {
        return prefs.getBoolean("deviceVerified", false);
    }

    public void setDeviceVerified() {
        putBoolean("deviceVerified", true);
    }

    /** The single-sign-on token of the saved login, "" when there is none. */
    public String getSsoToken() {
        return getString("ssoToken");
    }

    public void saveBooksLastReadLocation(String locations) {
        put("booksLastReadLocation", locations);
    }

    public void saveDownloadedBooks(String books) {
        put("downloadedBooks", books);
    }

    /** Keeps only the downloaded books' list of userId's login. */
    public void syncDownloadedBooks(Context context, String userId) {
        put("downloadedBooksUser", userId == null ? "" : userId);
    }

    /** Stores the country lookup's answer, and its country code. */
    public void saveCountryInfo(String response) {
        put("countryInfo", response == null ? "" : response);
        try {
            JSONObject info = new JSONObject(response);
            String code = info.optString("countryCode", info.optString("country", ""));
            if (!code.isEmpty()) {
                put("countryNameCode", code);
            }
        } catch (JSONException | NullPointerException ignored) {
        }
    }

    /** Whether the app must start again: the organisation's language is not the one the app shows. */
    public boolean needsRestart(Context context) {
        String language = getOrganizationInfoByString("language");
        return !language.isEmpty() && !language.equals(LocaleHelper.getSavedLanguage(context));
    }

    /** Whether the organisation looks up the user's country on the first start. */
    public boolean isCountryDetectionEnabled() {
        return getBoolean("countryDetection", false);
    }

    public void setCountryCode(String countryCode) {
        if (countryCode != null) {
            put("countryNameCode", countryCode);
        }
    }

    /** Makes the phone number the first login field (phone-first organisations in India). */
    public void enablePhoneLoginDefaults() {
        putBoolean("phoneLoginDefault", true);
    }

    /** Whether the referrers' tab opens without a connection. */
    public boolean isOfflineReferrersEnabled() {
        return getBoolean("offlineReferrers", false);
    }

    /** The referral code of the link that opened the app. */
    public void setReferCode(String referCode) {
        put("referCode", referCode == null ? "" : referCode);
    }
    // ---- settings: language, domain, account deletion

    /** The language the organisation's labels are asked for ("" for the app's default). */
    public void setLanguage(String language) {
        put("language", language == null ? "" : language);
    }

    public void setDomain(String domain) {
        put("domain", domain);
    }

    public void setDomainPrefix(String domainPrefix) {
        put("domainPrefix", domainPrefix);
    }

    /** Whether the organisation lets learners ask for their account to be deleted. */
    public boolean isDeleteAccountEnabled() {
        return isFeatureEnabled("deleteAccount");
    }

    /** Merges the profile fields just saved (JSON) into the stored user data. */
    public void updateUserData(String userData) throws JSONException {
        JSONObject user = userJson();
        JSONObject update = new JSONObject(userData);
        for (java.util.Iterator<String> keys = update.keys(); keys.hasNext(); ) {
            String key = keys.next();
            user.put(key, update.get(key));
        }
        setUserJson(user.toString());
    }

    /** A new profile picture was uploaded: a new version, so its URL (…/thumb?v=) is fetched afresh. */
    public void onProfilePicUploaded() {
        updateUserString("profilePicVersion", String.valueOf(System.currentTimeMillis()));
    }

    /** Whether the user has already asked for the account to be deleted (the user's data says so). */
    public boolean isDeletionRequested() {
        return getUserBooleanInfo("deleteProfileRequested");
    }


    // ---- the library: downloads on this device, recent searches, offline reading sessions

    /** The book download under way: JSON {book_id_exist, download_id, book_json}, or "". */
    public String getPendingDownload() {
        return getString("pendingDownload");
    }

    public void setPendingDownload(String download) {
        put("pendingDownload", download);
    }

    private int countDownloads(String key, String idKey, String id, String deviceId) {
        int count = 0;
        try {
            JSONArray downloads = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < downloads.length(); i++) {
                JSONObject download = downloads.optJSONObject(i);
                if (download != null && id.equals(download.optString(idKey))
                        && (deviceId == null || deviceId.equals(download.optString("deviceId")))) {
                    count++;
                }
            }
        } catch (JSONException e) {
            return 0;
        }
        return count;
    }

    /** On how many devices the user has the book or course, as the server last told. */
    public int getDownloadCount(String id) {
        return countDownloads("downloadedBooks", "bookId", id, null) + countDownloads("downloadedCourses", "courseId", id, null);
    }

    public boolean isBookOnDevice(String bookId, String deviceId) {
        return countDownloads("downloadedBooks", "bookId", bookId, deviceId) > 0;
    }

    public boolean isDownloadedOnDevice(String courseId, String deviceId) {
        return countDownloads("downloadedCourses", "courseId", courseId, deviceId) > 0;
    }

    private void editIdList(String key, String id, boolean add) {
        ArrayList<String> ids = new ArrayList<>();
        for (String each : getString(key).split("\\s*,\\s*")) {
            if (!each.isEmpty() && !each.equals(id)) {
                ids.add(each);
            }
        }
        if (add) {
            ids.add(id);
        }
        put(key, String.join(",", ids));
    }

    /** The ids of the books on this device, comma-separated. */
    public String getDownloadedBookList() {
        return getString("downloadedBookIds");
    }

    public void addDownloadedBook(String bookId) {
        editIdList("downloadedBookIds", bookId, true);
    }

    public void removeDownloadedBook(String bookId) {
        editIdList("downloadedBookIds", bookId, false);
    }

    /** The ids of the courses on this device, comma-separated. */
    public String getDownloadedCourseIds() {
        return getString("downloadedCourseIds");
    }

    public void addImportedCourse(String courseId) {
        editIdList("downloadedCourseIds", courseId, true);
    }

    public void removeDownloadedCourse(String courseId) {
        editIdList("downloadedCourseIds", courseId, false);
    }

    /** Where courses are kept on storage, else the default. */
    public String getExternalStoragePath(String defaultValue) {
        String path = getString("storageLocation");
        return path.isEmpty() ? defaultValue : path;
    }

    public void saveStorageLocation(String location, String type) {
        prefs.edit().putString("storageLocation", location).putString("storageType", type).apply();
    }

    /** Reading sessions recorded offline (JSON), "" when none wait to be sent. */
    public String getOfflineSessionData() {
        return getString("offlineSessionData");
    }

    public void clearOfflineSessionData() {
        put("offlineSessionData", "");
    }

    private ArrayList<String> getSearches(String key) {
        ArrayList<String> searches = new ArrayList<>();
        for (String each : getString(key).split("\n")) {
            if (!each.isEmpty()) {
                searches.add(each);
            }
        }
        return searches;
    }

    /** Puts the query first in the list, once, keeping the 5 newest. */
    private void addSearch(String key, String query) {
        ArrayList<String> searches = getSearches(key);
        searches.remove(query);
        searches.add(0, query);
        put(key, String.join("\n", searches.subList(0, Math.min(5, searches.size()))));
    }

    public ArrayList<String> getCourseSearches() {
        return getSearches("courseSearches");
    }

    public void addCourseSearch(String query) {
        addSearch("courseSearches", query);
    }

    public ArrayList<String> getLiveSessionSearches() {
        return getSearches("liveSessionSearches");
    }

    public void addLiveSessionSearch(String query) {
        addSearch("liveSessionSearches", query);
    }


    // ---- assessments

    /** Whether error reports name a question by its id rather than its page number. */
    public boolean usesQuestionId() {
        return isFeatureEnabled("reportByQuestionId");
    }

    /** Whether the organisation's app offers only assessments (no store). */
    public boolean isAssessmentOnlyApp() {
        return isFeatureEnabled("assessmentOnlyApp");
    }

    /** Seconds spent in an assessment of a downloaded course while offline, added up until they are synced. */
    public void saveTimeSpent(String courseId, String assessmentId, int seconds) {
        String key = "timeSpent." + courseId + "." + assessmentId;
        String old = getString(key);
        putString(key, String.valueOf((old == null || old.isEmpty() ? 0 : Integer.parseInt(old)) + seconds));
    }

    /** The folder downloaded course files are kept in ("sdcard": external storage, else the download folder DownloadService fills). */
    public String getStoragePath(String location) {
        if (!"sdcard".equals(location) && DownloadUtils.getDownloadDirectory(appContext) != null) return DownloadUtils.getDownloadDirectory(appContext);
        java.io.File dir = "sdcard".equals(location) ? appContext.getExternalFilesDir(null) : appContext.getFilesDir();
        return (dir == null ? appContext.getFilesDir() : dir).getAbsolutePath();
    }
}
