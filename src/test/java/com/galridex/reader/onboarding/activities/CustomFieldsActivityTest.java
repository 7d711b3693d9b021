/*
 * Checks CustomFieldsActivity, the profile form a course opens. setUp starts the backend, stores
 * the organisation, logs the seed learner in through the e-mail login screen and waits for it to
 * move on, so every test runs as user "u-100". One test fills a text field, a dropdown, a date
 * picker and a radio group, then checks the values saved on the backend user. The other leaves
 * City empty and checks that an error dialog appears and nothing is saved. storedUser reads that
 * user and returns a deep copy to assert on.
 */
package com.galridex.reader.onboarding.activities;

import static com.galridex.reader.onboarding.activities.EmailPhoneLoginActivityTest.idleUntil;
import static com.galridex.reader.onboarding.activities.EmailPhoneLoginActivityTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.SeedLogin;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CustomFieldsActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        ApplicationLevel app = SeedLogin.storeOrganisation();
        EmailPhoneLoginActivity login = logIn(app, "learner@learn.example.test", "secret123");
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Confirms the login finished as "u-100", the user that storedUser reads later.
        assertEquals("u-100", app.getUserId());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The profile form as a course opens it for a logged-in user whose profile is incomplete. */
    private CustomFieldsActivity openForm() {
        Intent intent = new Intent(ApplicationLevel.getInstance(), CustomFieldsActivity.class)
                .putExtra("IS_PART_OF_COURSES", true);
        return Robolectric.buildActivity(CustomFieldsActivity.class, intent).setup().get();
    }

    private JsonObject storedUser() {
        synchronized (backend) {
            // deepCopy gives the test its own copy, so later changes to the backend's user do not
            // show up in it.
            return BackendServer.find(backend.data().getAsJsonArray("users"), "userId", "u-100").deepCopy();
        }
    }

    @Test
    public void filledFieldsAreStoredOnTheUser() throws Exception {
        CustomFieldsActivity activity = openForm();
        ((TextView) activity.findViewById(R.id.edt)).setText("Lisbon");
        ((AutoCompleteTextView) activity.findViewById(R.id.dropdown_input)).setText("Bachelor's degree", false);
        activity.findViewById(R.id.date_input).performClick();
        // The date picker is shown as a DialogFragment tagged "tag". The test waits for it before
        // reading its dialog.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("tag") != null);
        Dialog picker = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag")).requireDialog();
        // The picker is confirmed without choosing a day, so its default selection is kept; the
        // date check below expects that to be today in UTC.
        picker.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        RadioGroup radios = activity.findViewById(R.id.radio_group);
        // Clicks only the radio button whose text is "In person"; the others are left alone.
        for (int i = 0; i < radios.getChildCount(); i++) {
            RadioButton b = (RadioButton) radios.getChildAt(i);
            if (b.getText().toString().equals("In person")) b.performClick();
        }

        activity.findViewById(R.id.submit_button).performClick();
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject user = storedUser();
        assertEquals("Lisbon", BackendServer.str(user, "city"));
        assertEquals("Bachelor's degree", BackendServer.str(user, "qualification"));
        // Today is formatted as dd/MM/yyyy in UTC to match todayInUtcMilliseconds. Formatting in
        // the local zone could give a different day.
        SimpleDateFormat utc = new SimpleDateFormat("dd/MM/yyyy");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String today = utc.format(MaterialDatePicker.todayInUtcMilliseconds());
        assertEquals(today, BackendServer.str(user, "dateOfBirth"));
        assertEquals("In person", BackendServer.str(user, "learningMode"));
        // Fields the form did not change stay as they were: the seed name remains and no profile
        // photo is added.
        assertEquals("Lee Learner", BackendServer.str(user, "name"));
        assertFalse(user.has("profilePhoto"));
    }

    @Test
    public void emptyRequiredFieldIsRefusedWithTheErrorShown() throws Exception {
        CustomFieldsActivity activity = openForm();
        ((AutoCompleteTextView) activity.findViewById(R.id.dropdown_input)).setText("Master's degree", false);

        activity.findViewById(R.id.submit_button).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The dialog's message is the failure text. It must start with "Please enter" and name the
        // City field.
        assertTrue(message, message.startsWith("Please enter") && message.contains("City"));
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.skip_button).getVisibility());
        // Neither the empty City nor the filled dropdown was saved, so nothing is sent while a
        // required field is empty.
        assertFalse(storedUser().has("city"));
        assertFalse(storedUser().has("qualification"));
    }
}
