/*
 * Helpers for the library fragment tests. login fixes the device's ANDROID_ID and signs the seed
 * learner in. completeDownload acts as the system DownloadManager for the session's pending
 * download: it fetches the file, marks the download done and sends the completion broadcast.
 * waitFor pumps the main looper until a condition holds. Tests call login before building screens
 * that need a session, and call waitFor after any action whose result arrives asynchronously.
 */
package com.galridex.reader.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.SeedLogin;
import com.galridex.reader.utility.SessionUtility;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Logs the seed learner in against the backend stand-in, and waits for the library's calls. */
final class LibraryTestSupport {
    private LibraryTestSupport() {}

    static void login() throws Exception {
        ApplicationLevel app = ApplicationLevel.getInstance();
        // The device id is set before logging in, so it is already there when SeedLogin.logIn
        // runs.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-1");
        SeedLogin.logIn("learner@learn.example.test", "secret123");
    }

    /** The system's DownloadManager: fetches the pending download's URL into its destination and reports it done. */
    static File completeDownload(Context context) throws Exception {
        // The session keeps the pending download as JSON. Its "download_id" string is parsed into
        // the DownloadManager id, so a missing or non-numeric value throws here.
        long id = Long.parseLong(new JSONObject(SessionUtility.getInstance(context).getPendingDownload()).getString("download_id"));
        DownloadManager.Request request = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        File file = new File(shadowOf(request).getDestination().getPath());
        // Creates the destination's folders first, so the write below works when they do not exist
        // yet.
        file.getParentFile().mkdirs();
        // The bytes come from the request's own URI, so the server that URI names must be running.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        // The status is set before the broadcast, so a receiver that queries the manager on
        // ACTION_DOWNLOAD_COMPLETE finds the download successful.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return file;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds of a 25 ms sleep and a looper idle, about 5 seconds in all, and
        // stops early once done is true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so the last idle counts; if it is
        // still false, this throws "timed out".
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }
}
