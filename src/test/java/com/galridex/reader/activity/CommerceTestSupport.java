package com.galridex.reader.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.SessionUtility;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.api.ApiClient;
import backend.BackendServer;

/** What the commerce tests share: the stand-in with the organisation's shop settings, a logged-in learner. */
final class CommerceTestSupport {
    private CommerceTestSupport() {}

    /** Starts the stand-in, gives organisation org-1 the settings (JSON), stores its config and logs u-100 in. */
    static BackendServer startAndLogIn(String orgSettings) throws Exception {
        BackendServer backend = BackendServer.startFresh();
        JsonObject org = backend.data().getAsJsonArray("organizations").get(0).getAsJsonObject();
        JsonObject extra = JsonParser.parseString(orgSettings).getAsJsonObject();
        for (String k : extra.keySet()) org.add(k, extra.get(k));
        ApplicationLevel app = ApplicationLevel.getInstance();
        SessionUtility session = SessionUtility.getInstance(app);
        Map<String, String> params = new HashMap<>();
        params.put("domainName", "learn.example.test");
        session.saveOrgConfig(ApiClient.requestGet("/organizations/domainName", params).getBody(), 1);
        app.setOrgId("org-1");
        session.saveUserSession("learner@learn.example.test", "secret123", "", "", "", "");
        ApiClient.doLogin();
        assertTrue(session.isLoggedIn());
        return backend;
    }

    /** Runs the main looper (where answers arrive, its clock moving on) until the condition holds, at most 10 s. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
