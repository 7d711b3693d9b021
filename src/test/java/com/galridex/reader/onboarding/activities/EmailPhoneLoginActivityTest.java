/*
 * Tests the e-mail and password login screen. It also holds two helpers that the other onboarding
 * tests import. logIn builds EmailPhoneLoginActivity in e-mail login mode, types the credentials
 * and presses Next without waiting. idleUntil pumps the main looper until a condition holds. Each
 * test starts a fresh backend and stores the organisation. The tests check three things: the right
 * password reaches HomeActivity as "u-100", a wrong one shows an error dialog and leaves the
 * screen open, and the login request carries the password in its form body, not its query.
 */
package com.galridex.reader.onboarding.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.SeedLogin;
import com.galridex.reader.retrofit.ApiInterface;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.SessionUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import network.RetrofitClient;
import okhttp3.Request;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class EmailPhoneLoginActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        ApplicationLevel app = SeedLogin.storeOrganisation();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Opens the e-mail login screen, types the e-mail and password and presses Next. */
    public static EmailPhoneLoginActivity logIn(Context context, String email, String password) {
        // IS_EMAIL_LOGIN set to true opens the screen in e-mail and password mode.
        Intent intent = new Intent(context, EmailPhoneLoginActivity.class).putExtra("IS_EMAIL_LOGIN", true);
        EmailPhoneLoginActivity activity = Robolectric.buildActivity(EmailPhoneLoginActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.email_field)).setText(email);
        ((TextView) activity.findViewById(R.id.password_field)).setText(password);
        activity.findViewById(R.id.next_button).performClick();
        // Returns as soon as Next is pressed, before any answer arrives; callers wait with
        // idleUntil.
        return activity;
    }

    /** Runs the main looper (where the server's answers arrive) until the condition holds, at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of a looper idle and a 20 ms sleep, and stops as soon as the
        // condition holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle runs any work posted after the last check. A condition still false is not
        // an error here, so callers assert on it afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void seededUserLogsInWithEmailAndPasswordAndReachesHome() throws Exception {
        ApplicationLevel app = ApplicationLevel.getInstance();
        EmailPhoneLoginActivity activity = logIn(app, "learner@learn.example.test", "secret123");
        // Peeks rather than takes, so the intent is still there for getNextStartedActivity below.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u-100", app.getUserId());
        assertTrue(SessionUtility.getInstance(app).isLoggedIn());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysOnTheScreen() throws Exception {
        EmailPhoneLoginActivity activity = logIn(ApplicationLevel.getInstance(), "learner@learn.example.test", "wrong-password");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Invalid email or password", message.getText().toString());
        assertFalse(activity.isFinishing());
        // A null next intent means the screen started nothing after the failed login.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void thePasswordTravelsInTheBodyAndNotInTheUrl() throws Exception {
        // Builds the Retrofit call without executing it; request() exposes the OkHttp request for
        // inspection.
        Request request = RetrofitClient.INSTANCE.getClient().create(ApiInterface.class)
                .login_("learner@learn.example.test", "secret123", null, null, null, null, "android", "d", "m", "15")
                .request();
        // The query has no password, and the whole form body is exactly "password=secret123", so
        // none of the other arguments are in the body.
        assertNull(request.url().queryParameter("password"));
        Buffer body = new Buffer();
        request.body().writeTo(body);
        assertEquals("password=secret123", body.readUtf8());
    }
}
