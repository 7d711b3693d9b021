/*
 * Tests Google sign-in on LoginActivity against a fresh BackendServer that has Google login
 * enabled for its first organisation. Pressing the Google button opens a browser page.
 * googlePageReturn answers that page over HTTPS the way the sign-in would and turns the 302
 * redirect into the ACTION_VIEW intent the app receives back. The test then feeds a redirect with
 * a forged code and one with the issued code to onNewIntent. Only the second one may log the user
 * in and open home.
 */
package com.galridex.reader.onboarding.activities;

import static com.galridex.reader.onboarding.activities.EmailPhoneLoginActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.SeedLogin;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.SessionUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        // Turns on loginWithGoogle in the first organisation's features. The edit happens before
        // SeedLogin.storeOrganisation is called.
        backend.data().getAsJsonArray("organizations").get(0).getAsJsonObject()
                .getAsJsonObject("features").addProperty("loginWithGoogle", true);
        ApplicationLevel app = SeedLogin.storeOrganisation();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Presses Google; answers the page it opens the way its sign-in would for this user; returns the redirect back. */
    private static Intent signInWithGoogle(LoginActivity login, String email) throws Exception {
        // The click records an ACTION_VIEW start, which googlePageReturn takes and checks.
        login.findViewById(R.id.btn_google).performClick();
        return googlePageReturn(login, email);
    }

    /** Answers the Google page the login screen opened the way its sign-in would for this user; returns the redirect back. */
    public static Intent googlePageReturn(LoginActivity login, String email) throws Exception {
        // getNextStartedActivity removes the recorded start, so each call matches exactly one
        // button press.
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        String page = opened.getDataString();
        assertEquals("https://localhost:" + Uri.parse(page).getPort()
                + "/t/public/google/authenticate?redirectUri=exampleapp://login.example", page);

        // Adding &email= tells the backend's Google page which user is signing in.
        HttpsURLConnection http = (HttpsURLConnection) new URL(page + "&email=" + email).openConnection();
        // Redirects are not followed, because the target uses the exampleapp scheme, which the
        // connection cannot open. Instead the 302 and its Location header are read directly.
        http.setInstanceFollowRedirects(false);
        assertEquals(302, http.getResponseCode());
        return new Intent(Intent.ACTION_VIEW, Uri.parse(http.getHeaderField("Location")));
    }

    @Test
    public void googleSignInLogsTheUserInAndAForgedCodeIsRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // A code the stand-in did not issue is refused and the screen stays.
        Uri real = signInWithGoogle(login, "learner@learn.example.test").getData();
        // Keeps the real id_token but replaces the code, so only the code can be the reason for
        // the refusal.
        login.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "exampleapp://login.example?id_token=" + real.getQueryParameter("id_token") + "&code=forged")));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid sign-in code", ShadowToast.getTextOfLatestToast());
        assertFalse(SessionUtility.getInstance(login).isLoggedIn());

        // The page's redirect with the issued code logs the user in and opens home.
        login.onNewIntent(signInWithGoogle(login, "learner@learn.example.test"));
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        ApplicationLevel app = ApplicationLevel.getInstance();
        assertEquals("u-100", app.getUserId());
        assertTrue(SessionUtility.getInstance(app).isLoggedIn());
    }
}
