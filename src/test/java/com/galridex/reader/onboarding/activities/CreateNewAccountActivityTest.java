/*
 * Drives sign-up from end to end. The test fills in name, e-mail and password in
 * CreateNewAccountActivity, presses create, and waits until the activity starts another screen. It
 * checks that this screen is the e-mail login, with the new address passed as "EMAIL_ID". It
 * checks that the backend stored the user under organisation "org-1" with the typed first name.
 * Finally, it checks that saving the new credentials and calling ApiClient.doLogin logs that same
 * user in.
 */
package com.galridex.reader.onboarding.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.utility.SessionUtility;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.api.ApiClient;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CreateNewAccountActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        // The organisation id is set before the activity is built, and the backend lookup below
        // uses the same "org-1".
        ApplicationLevel.getInstance().setOrgId("org-1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void signUpCreatesAUserWhoCanThenLogIn() throws Exception {
        CreateNewAccountActivity activity = Robolectric.buildActivity(CreateNewAccountActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.name_field)).setText("Nia New");
        ((TextView) activity.findViewById(R.id.email_field)).setText("nia@learn.example.test");
        ((TextView) activity.findViewById(R.id.password_field)).setText("fresh789");
        activity.findViewById(R.id.create_button).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        EmailPhoneLoginActivityTest.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmailPhoneLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("nia@learn.example.test", next.getStringExtra("EMAIL_ID"));

        JsonObject stored = backend.userByEmail("org-1", "nia@learn.example.test");
        assertEquals("Nia New", stored.get("fname").getAsString());

        ApplicationLevel app = ApplicationLevel.getInstance();
        SessionUtility session = SessionUtility.getInstance(app);
        // Only the e-mail and password are given; the other four session values are empty strings.
        session.saveUserSession("nia@learn.example.test", "fresh789", "", "", "", "");
        ApiClient.doLogin();
        assertTrue(session.isLoggedIn());
        // The app's user id must equal the userId the backend gave the stored user, which shows
        // the login reached the new account.
        assertEquals(stored.get("userId").getAsString(), app.getUserId());
    }
}
