/*
 * Tests phone login by one-time code against a freshly started BackendServer, driving
 * LoginActivity and then EmailPhoneLoginActivity under Robolectric. The login screen asks the
 * backend for a code and hands the full number to the OTP screen. The test reads the issued code
 * from the backend's data, enters a wrong code and then the right one. Every wait is an idleUntil
 * poll on a visible result, and tearDown stops the backend so the next test starts from fresh
 * data.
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
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.SessionUtility;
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
public class PhoneOtpLoginTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // The backend is started before SeedLogin.storeOrganisation is called, and this order is
        // kept in every test class here.
        backend = BackendServer.startFresh();
        ApplicationLevel app = SeedLogin.storeOrganisation();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void seededPhoneGetsAnOtpAWrongOneIsRefusedAndTheRightOneLogsIn() throws Exception {
        // The login screen asks the server to send an OTP to +1 5550100 and opens the OTP screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CountryCodePicker) login.findViewById(R.id.country_code_picker)).setCountryForPhoneCode(1);
        ((TextView) login.findViewById(R.id.edit_profile_phone)).setText("5550100");
        login.findViewById(R.id.btn_get_otp).performClick();
        // peekNextStartedActivity leaves the recorded start in place, so the next line can still
        // take it with getNextStartedActivity.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent otpScreen = shadowOf(login).getNextStartedActivity();
        assertEquals(EmailPhoneLoginActivity.class.getName(), otpScreen.getComponent().getClassName());
        // Country code 1 joined with the typed 5550100 gives "+15550100", with a leading plus and
        // no separators.
        assertEquals("+15550100", otpScreen.getStringExtra("MOBILE_NUMBER_FROM_LOGIN_OTP_FLOW"));

        // The SMS can't be read here: the test takes the issued OTP from the stand-in's data.
        JsonObject issued = backend.data().getAsJsonArray("otps").get(0).getAsJsonObject();
        // The test expects the first entry of "otps" to be the code issued for the request above.
        String otp = issued.get("otp").getAsString();
        EmailPhoneLoginActivity activity = Robolectric.buildActivity(EmailPhoneLoginActivity.class, otpScreen).setup().get();
        TextView otpView = activity.findViewById(R.id.otp_view);

        // Typing all four digits presses Next; a wrong code shows the server's error.
        otpView.setText(otp.equals("1234") ? "4321" : "1234");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Invalid OTP", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog is dismissed so that it does not cover the OTP screen when the right code is
        // typed.
        dialog.dismiss();

        otpView.setText(otp);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        ApplicationLevel app = ApplicationLevel.getInstance();
        // The number +15550100 belongs to the seeded user "u-100".
        assertEquals("u-100", app.getUserId());
        assertTrue(SessionUtility.getInstance(app).isLoggedIn());
        // After a successful login the "otps" array is empty, so the used code is not left behind
        // on the backend.
        assertEquals(0, backend.data().getAsJsonArray("otps").size());
    }
}
