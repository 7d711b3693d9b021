package com.galridex.reader.quiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.SessionUtility;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.api.ApiClient;

/** Logs the seed learner in and waits for the background tasks of the quiz screens. */
final class QuizTestSupport {
    private QuizTestSupport() {}

    static void logIn() throws Exception {
        ApplicationLevel app = ApplicationLevel.getInstance();
        SessionUtility session = SessionUtility.getInstance(app);
        Map<String, String> params = new HashMap<>();
        params.put("domainName", "learn.example.test");
        session.saveOrgConfig(ApiClient.requestGet("/organizations/domainName", params).getBody(), 1);
        app.setOrgId("org-1");
        session.saveUserSession("learner@learn.example.test", "secret123", "", "", "", "");
        ApiClient.doLogin();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }
}
