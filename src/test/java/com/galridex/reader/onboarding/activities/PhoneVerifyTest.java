/*
 * Tests that a logged-in learner can add and verify a new phone number through
 * EmailPhoneLoginActivity in verify mode. The test first logs in as the second seeded user and
 * then opens the screen with IS_VERIFY_PHONE. It enters the number, reads the issued code from the
 * backend's data, and checks that a wrong code is refused with a dialog and that the right one
 * saves the number on that user's record. A fresh backend per test keeps the "otps" and "users"
 * data separate.
 */
package com.galridex.reader.onboarding.activities;

import static com.galridex.reader.onboarding.activities.EmailPhoneLoginActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.SeedLogin;
import com.google.gson.JsonObject;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneVerifyTest {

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

    @Test
    public void aNewPhoneIsVerifiedWithTheOtpSentForItAndAWrongOtpIsRefused() throws Exception {
        ApplicationLevel app = ApplicationLevel.getInstance();
        // Logs in as the second seeded user (u-101), and the wait that follows lasts until that
        // screen starts its next activity, which marks the end of the login.
        EmailPhoneLoginActivity login = EmailPhoneLoginActivityTest.logIn(app, "second@learn.example.test", "another456");
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        // With IS_VERIFY_PHONE set, EmailPhoneLoginActivity verifies a phone for the current user
        // instead of logging someone in.
        Intent intent = new Intent(app, EmailPhoneLoginActivity.class).putExtra("IS_VERIFY_PHONE", true);
        EmailPhoneLoginActivity activity = Robolectric.buildActivity(EmailPhoneLoginActivity.class, intent).setup().get();
        ((CountryCodePicker) activity.findViewById(R.id.country_picker)).setCountryForPhoneCode(1);
        ((TextView) activity.findViewById(R.id.edt_phone_number)).setText("5550199");
        activity.findViewById(R.id.next_button).performClick();
        // This runs as two waits: the first until the backend has issued a code, the second until
        // the OTP field is on screen and can take input.
        idleUntil(() -> backend.data().has("otps"));
        idleUntil(() -> activity.findViewById(R.id.otp_view).isShown());

        // The SMS can't be read here: the test takes the issued OTP from the stand-in's data.
        String otp = backend.data().getAsJsonArray("otps").get(0).getAsJsonObject().get("otp").getAsString();
        TextView otpView = activity.findViewById(R.id.otp_view);
        // Types a code that cannot be the issued one ("4321" if the issued code is "1234",
        // otherwise "1234").
        otpView.setText(otp.equals("1234") ? "4321" : "1234");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Invalid OTP", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();

        otpView.setText(otp);
        // Success is seen as the activity finishing, not as a new screen being started.
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        JsonObject user = BackendServer.find(backend.data().getAsJsonArray("users"), "userId", "u-101");
        // The stored phone is country code 1 joined with 5550199, which gives "+15550199".
        assertEquals("+15550199", user.get("phone").getAsString());
        assertTrue(user.get("phoneVerified").getAsBoolean());
    }
}
