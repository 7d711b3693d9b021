package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galridex.reader.SeedLogin;
import com.galridex.reader.utility.SessionUtility;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Stand-in with shop settings, a logged-in learner; view helpers. */
public final class CommerceTestSupport {
    private CommerceTestSupport() {}

    /** Starts the stand-in, adds the settings (JSON) to org-1, stores its config, logs u-100 in. */
    static BackendServer startAndLogIn(String orgSettings) throws Exception {
        BackendServer backend = BackendServer.startFresh();
        JsonObject org = backend.data().getAsJsonArray("organizations").get(0).getAsJsonObject();
        JsonObject extra = JsonParser.parseString(orgSettings).getAsJsonObject();
        for (String k : extra.keySet()) org.add(k, extra.get(k));
        SessionUtility session = SeedLogin.logIn("learner@learn.example.test", "secret123");
        assertTrue(session.isLoggedIn());
        return backend;
    }

    /** Runs the main looper, its clock moving, until the condition holds (at most 10 s). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The payment service confirms the order paid: a Play purchase of it, which the app's final checkout call reports. */
    public static void confirmPaid(BackendServer backend, String orderId) throws Exception {
        backend.list("playPurchases").add(JsonParser.parseString("{orderId:'" + orderId + "',purchaseToken:'" + orderId + "'}"));
        assertEquals(200, app.api.ApiClient.postForm("google-play/" + orderId + "/checkout/final",
                new java.util.HashMap<>(java.util.Map.of("payload", "{\"purchaseToken\":\"" + orderId + "\"}"))).getStatusCode());
    }

    static View find(Object root, int id) {
        return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
    }

    static String text(Object root, int id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    static void type(Object root, int id, String text) {
        ((EditText) find(root, id)).setText(text);
    }
}
