/*
 * Pumps the Robolectric main looper for the quiz tests: waitFor idles and sleeps 50 ms per round
 * until its condition holds or about 10 s pass, and nextStarted uses it to catch the next activity
 * an activity starts.
 */
package com.galridex.reader.quiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galridex.reader.SeedLogin;

import java.util.function.BooleanSupplier;

/** Logs the seed learner in and waits for the background tasks of the quiz screens. */
final class QuizTestSupport {
    private QuizTestSupport() {}

    static void logIn() throws Exception {
        SeedLogin.logIn("learner@learn.example.test", "secret123");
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
        // getNextStartedActivity removes what it returns, so the lambda keeps the intent in the
        // array slot.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }
}
