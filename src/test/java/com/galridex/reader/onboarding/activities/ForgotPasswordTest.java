/*
 * Checks the password reset request made from the e-mail login screen. After the backend starts
 * and the organisation is stored, the test types the seed e-mail, presses the forgot-password
 * button and confirms the dialog that opens. It then waits for a newer dialog and checks its
 * message. It also checks that the backend recorded exactly one reset, for user "u-100".
 */
package com.galridex.reader.onboarding.activities;

import static com.galridex.reader.onboarding.activities.EmailPhoneLoginActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.SeedLogin;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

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
    public void resetRequestForTheSeededEmailShowsTheServersMessage() throws Exception {
        Intent intent = new Intent(ApplicationLevel.getInstance(), EmailPhoneLoginActivity.class).putExtra("IS_EMAIL_LOGIN", true);
        EmailPhoneLoginActivity activity = Robolectric.buildActivity(EmailPhoneLoginActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.email_field)).setText("learner@learn.example.test");
        activity.findViewById(R.id.resend_button).performClick(); // "Forgot password?"

        // The confirmation shows as soon as the button is clicked, with no idling, so the latest
        // dialog is the confirmation. It is cast to AlertDialog to reach its positive button.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a different dialog has become the latest one; that dialog carries the reply.
        idleUntil(() -> ShadowDialog.getLatestDialog() != confirm);

        Dialog shown = ShadowDialog.getLatestDialog();
        TextView message = shown.findViewById(android.R.id.message);
        assertNotNull(message);
        assertEquals("A link to reset your password has been sent to learner@learn.example.test", message.getText().toString());
        JsonArray resets = backend.data().getAsJsonArray("passwordResets");
        // Exactly one reset is recorded, so confirming sends a single request.
        assertEquals(1, resets.size());
        assertEquals("u-100", resets.get(0).getAsJsonObject().get("userId").getAsString());
    }
}
