package com.galridex.reader;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.SessionUtility;

import java.util.HashMap;
import java.util.Map;

import app.api.ApiClient;

/** The backend stand-in's seed organisation (org-1) and its users, stored as the splash and login screens store them. */
public final class SeedLogin {
    private SeedLogin() {}

    /** Fetches org-1's config by its domain, as the splash screen does, and makes it the app's organisation. */
    public static ApplicationLevel storeOrganisation() throws Exception {
        ApplicationLevel app = ApplicationLevel.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("domainName", "learn.example.test");
        SessionUtility.getInstance(app).saveOrgConfig(ApiClient.requestGet("/organizations/domainName", params).getBody(), 1);
        app.setOrgId("org-1");
        return app;
    }

    /** Stores the organisation and logs one of its users in, as the login screen does. */
    public static SessionUtility logIn(String email, String password) throws Exception {
        SessionUtility session = SessionUtility.getInstance(storeOrganisation());
        session.saveUserSession(email, password, "", "", "", "");
        ApiClient.doLogin();
        return session;
    }
}
