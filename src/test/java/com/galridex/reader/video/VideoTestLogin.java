package com.galridex.reader.video;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.SessionUtility;

import java.util.HashMap;
import java.util.Map;

import app.api.ApiClient;

/** Logs the seed learner in against the backend stand-in, as the app does after login. */
final class VideoTestLogin {
    private VideoTestLogin() {}

    static ApplicationLevel login() throws Exception {
        ApplicationLevel app = ApplicationLevel.getInstance();
        SessionUtility session = SessionUtility.getInstance(app);
        Map<String, String> params = new HashMap<>();
        params.put("domainName", "learn.example.test");
        session.saveOrgConfig(ApiClient.requestGet("/organizations/domainName", params).getBody(), 1);
        app.setOrgId("org-1");
        session.saveUserSession("learner@learn.example.test", "secret123", "", "", "", "");
        ApiClient.doLogin();
        return app;
    }
}
