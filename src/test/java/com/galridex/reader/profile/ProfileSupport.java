package com.galridex.reader.profile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galridex.reader.SeedLogin;
import com.galridex.reader.utility.SessionUtility;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import app.api.ApiClient;
import backend.BackendServer;

/** Logs a stored user in against the backend stand-in, as the app does, and waits on the main looper. */
public final class ProfileSupport {
    private ProfileSupport() {}

    public static SessionUtility login(String email, String password) throws Exception {
        SessionUtility session = SeedLogin.logIn(email, password);
        session.setUserJson(ApiClient.requestGet("user/getById", new HashMap<String, String>()).getBody());
        return session;
    }

    public static JsonObject user(BackendServer s, String userId) {
        synchronized (s) {
            return BackendServer.find(s.list("users"), "userId", userId);
        }
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
