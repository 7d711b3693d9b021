/*
 * Covers e-mail one-time passwords. The organisation's UIConfig.websiteV2 and
 * features.userEmailVerify flags are switched on before it is stored in the app. The first test
 * signs a new user up, starting from the splash screen and going through the login options to the
 * OTP screen. After the code is entered, it checks that the user is created and logged in, and
 * that a later start logs in again. The second test logs the seed learner in and opens the
 * verify-email screen. It checks that a short code is refused on screen, a wrong code shows
 * "Invalid OTP", and the right code marks the e-mail verified. issuedOtp reads the newest OTP the
 * backend recorded.
 */
package com.galridex.reader.onboarding.activities;

import static com.galridex.reader.onboarding.activities.EmailPhoneLoginActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.SeedLogin;
import com.galridex.reader.activity.SplashScreenActivityTest;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.SessionUtility;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EmailOtpTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        // The organisation signs up with an e-mail OTP (UIConfig.websiteV2) and asks users to verify their e-mail.
        JsonObject org = backend.data().getAsJsonArray("organizations").get(0).getAsJsonObject();
        // The flags are changed in the backend data before storeOrganisation, so they are in place
        // when it runs.
        org.getAsJsonObject("UIConfig").addProperty("websiteV2", true);
        org.getAsJsonObject("features").addProperty("userEmailVerify", true);
        ApplicationLevel app = SeedLogin.storeOrganisation();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The OTP the stand-in issued (no mail is sent here). */
    private String issuedOtp() {
        JsonArray otps = backend.data().getAsJsonArray("otps");
        // Takes the last entry of "otps", the most recently issued one. An empty array makes
        // get(-1) throw.
        return otps.get(otps.size() - 1).getAsJsonObject().get("otp").getAsString();
    }

    @Test
    public void newEmailGetsAnOtpAndEnteringItCreatesTheUserAndLogsIn() throws Exception {
        // Sign up, as the first start offers it: the e-mail button opens the e-mail OTP screen.
        Intent signUp = SplashScreenActivityTest.startSplash(null);
        // The splash's next intent must carry IS_SIGN_UP set to true; that intent is then used to
        // build LoginActivity.
        assertTrue(signUp.getBooleanExtra("IS_SIGN_UP", false));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signUp).setup().get();
        login.findViewById(R.id.btn_email).performClick();
        Intent otpScreen = shadowOf(login).getNextStartedActivity();
        assertEquals(EmailPhoneLoginActivity.class.getName(), otpScreen.getComponent().getClassName());
        // The e-mail button must start the OTP screen with is_login_with_email_otp set to true.
        assertTrue(otpScreen.getBooleanExtra("is_login_with_email_otp", false));

        EmailPhoneLoginActivity activity = Robolectric.buildActivity(EmailPhoneLoginActivity.class, otpScreen).setup().get();
        ((TextView) activity.findViewById(R.id.name_field)).setText("Nia New");
        ((TextView) activity.findViewById(R.id.email_field)).setText("nia@learn.example.test");
        activity.findViewById(R.id.next_button).performClick();
        TextView otpView = activity.findViewById(R.id.otp_view);
        // The OTP box appears only after the Next press has been answered, so the test waits for
        // it to become visible.
        idleUntil(() -> otpView.getVisibility() == View.VISIBLE);

        // Typing all five digits presses Next: the user is made and logged in.
        otpView.setText(issuedOtp());
        // Nothing is clicked here; the test only waits for the activity started once the code is
        // accepted.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        JsonObject user = backend.userByEmail("org-1", "nia@learn.example.test");
        assertNotNull(user);
        assertEquals("Nia New", user.get("name").getAsString());
        ApplicationLevel app = ApplicationLevel.getInstance();
        assertEquals(user.get("userId").getAsString(), app.getUserId());
        assertTrue(SessionUtility.getInstance(app).isLoggedIn());
        // The "otps" array is empty afterwards, so the used code no longer remains on the backend.
        assertEquals(0, backend.data().getAsJsonArray("otps").size());
        // the next start logs in again with the e-mail and login token kept, and stays logged in
        app.setAuthToken("");
        // The token is cleared just before this second start, so reaching HomeActivity with the
        // same user id shows the kept e-mail and login token were enough to log in again.
        Intent again = SplashScreenActivityTest.startSplash(null);
        assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(user.get("userId").getAsString(), app.getUserId());
    }

    @Test
    public void loggedInUserVerifiesTheEmailAndAWrongOtpIsRefused() throws Exception {
        ApplicationLevel app = ApplicationLevel.getInstance();
        // Logs the seed learner in with e-mail and password, then waits until that screen moves
        // on.
        EmailPhoneLoginActivity login = EmailPhoneLoginActivityTest.logIn(app, "learner@learn.example.test", "secret123");
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        // HomeActivity opens this screen when the organisation asks for verified e-mails.
        Intent verify = new Intent(app, EmailPhoneLoginActivity.class).putExtra("IS_VERIFY_EMAIL", true);
        EmailPhoneLoginActivity activity = Robolectric.buildActivity(EmailPhoneLoginActivity.class, verify).setup().get();
        ((TextView) activity.findViewById(R.id.email_field)).setText("learner@learn.example.test");
        activity.findViewById(R.id.next_button).performClick();
        TextView otpView = activity.findViewById(R.id.otp_view);
        idleUntil(() -> otpView.getVisibility() == View.VISIBLE);
        String otp = issuedOtp();

        // a code shorter than the five boxes is refused on the screen, and nothing is sent
        otpView.setText("123");
        // "123" is shorter than the five boxes, so the refusal must be the invalid_otp toast on
        // the screen itself.
        activity.findViewById(R.id.next_button).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.invalid_otp), ShadowToast.getTextOfLatestToast());

        // Picks a wrong five-digit code that can never equal the issued one. For example, an
        // issued "12345" gives "54321", and any other issued code gives "12345".
        otpView.setText(otp.equals("12345") ? "54321" : "12345");
        // No Next press is made; a full-length code is submitted on its own, and its refusal
        // arrives as a dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Invalid OTP", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog is dismissed before the right code is typed.
        dialog.dismiss();

        otpView.setText(otp);
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // Verification must show up in two places: the backend user's emailVerified flag and the
        // session's stored copy.
        assertTrue(backend.userByEmail("org-1", "learner@learn.example.test").get("emailVerified").getAsBoolean());
        assertTrue(SessionUtility.getInstance(app).getUserBooleanInfo("emailVerified"));
        assertEquals(0, backend.data().getAsJsonArray("otps").size());
    }
}
