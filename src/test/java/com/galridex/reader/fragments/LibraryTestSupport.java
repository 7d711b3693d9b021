package com.galridex.reader.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.SeedLogin;

import java.util.function.BooleanSupplier;

/** Logs the seed learner in against the backend stand-in, and waits for the library's calls. */
final class LibraryTestSupport {
    private LibraryTestSupport() {}

    static void login() throws Exception {
        ApplicationLevel app = ApplicationLevel.getInstance();
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-1");
        SeedLogin.logIn("learner@learn.example.test", "secret123");
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }
}
