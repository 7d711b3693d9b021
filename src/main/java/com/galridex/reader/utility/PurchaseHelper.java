/*
 * A single static entry point picks one of three paths from the login state and the book's price
 * fields. Only the free path does network work. That work runs on a one-off background thread, and
 * its result comes back to the main thread as a toast.
 */
package com.galridex.reader.utility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.entities.BookEntity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.ApiClient;
import app.api.HttpResponse;
import app.store.LoginRequiredDialog;

/**
 * Buying a store item: a guest is asked to log in first; a free item (price or MRP "0") is added
 * to the user's library by the server, which refuses an item that is not free; a paid item opens
 * its course page, where the checkout is.
 */
public final class PurchaseHelper {

    private PurchaseHelper() {
    }

    public static void buyBook(BookEntity book, Context context, boolean bookEntityFlag) {
        ApplicationLevel app = ApplicationLevel.getInstance();
        if (!SessionUtility.getInstance(context).isLoggedIn()) {
            LoginRequiredDialog dialog = new LoginRequiredDialog();
            Bundle args = new Bundle();
            args.putString("MESSAGE", app.getLocalizedString(R.string.login_to_add_to_library, "login_to_add_to_library"));
            args.putString("source", "course");
            args.putString("sourceId", book.getBookId());
            dialog.setArguments(args);
            // On this path the cast needs context to be a FragmentActivity, because the dialog is
            // shown through its fragment manager.
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "login_required");
            return;
        }
        // A book counts as paid only when both price and MRP differ from "0". A price of "0" with
        // an MRP of "499" takes the free path. A null price is not equal to "0" either.
        if (!"0".equals(book.getPrice()) && !"0".equals(book.getMrp())) {
            Intent intent = AppUtils.getCourseWebIntent(context);
            intent.putExtra("COURSE_WEB_URL", book.getWebUrlId());
            context.startActivity(intent);
            return;
        }
        // The handler carries the result back to the main thread, where the toast is shown.
        Handler main = new Handler(Looper.getMainLooper());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            String message;
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("courseId", book.getBookId());
                HttpResponse response = ApiClient.postForm("users/library/add", params);
                // A 200 shows the added-to-library text. Any other status shows the body's
                // "message" field, or "" when the body has none. A null response parses "{}" and
                // so also gives "".
                message = response != null && response.getStatusCode() == 200
                        ? app.getLocalizedString(R.string.added_to_library, "added_to_library")
                        : new JSONObject(response == null ? "{}" : response.getBody()).optString("message");
            } catch (Exception e) {
                // Any failure, including a body that is not JSON, ends in the generic error text.
                message = app.getLocalizedString(R.string.something_went_wrong_home, "something_went_wrong_home");
            }
            // The posted lambda needs an effectively final copy of message.
            String shown = message;
            main.post(() -> DisplayUtils.showToast(shown));
        });
        // Shutting down after submitting lets the queued task finish and then ends the thread.
        executor.shutdown();
    }
}
