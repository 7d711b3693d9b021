package com.galridex.reader.utility;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * What the app keeps about the organisation and the signed-in user, in SharedPreferences.
 */
public class SessionUtility {

    private static final String PREFS = "session";
    private static final String ORG_CONFIG = "orgConfig";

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

    public String getEmail() {
        return getString("email");
    }

    public String getPhoneNumber() {
        return getString("phone");
    }

    public String getLoginType() {
        return getString("loginType");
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

    public void saveUserSession(String email, String password, String phone, String countryCode, String userId, String authToken) {
        prefs.edit()
                .putString("email", email)
                .putString("password", password)
                .putString("phone", phone)
                .putString("countryCode", countryCode)
                .putString("userId", userId)
                .putString("authToken", authToken)
                .apply();
    }

    /** The organisation's config as the server sent it; empty before the first fetch. */
    public JSONObject getOrgResponseJson() {
        try {
            return new JSONObject(prefs.getString(ORG_CONFIG, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** A flag of the organisation's config, else the default. */
    public boolean getBoolean(String key, boolean defaultValue) {
        return getOrgResponseJson().optBoolean(key, defaultValue);
    }
}
