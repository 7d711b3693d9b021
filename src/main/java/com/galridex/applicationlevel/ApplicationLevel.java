package com.galridex.applicationlevel;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galridex.reader.utility.SessionUtility;

import org.json.JSONObject;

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

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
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
}
