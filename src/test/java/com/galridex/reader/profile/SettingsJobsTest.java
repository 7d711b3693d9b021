package com.galridex.reader.profile;

import static com.galridex.reader.profile.ProfileSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;


import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.fragments.AccountFragment;
import com.galridex.reader.activity.ChangePasswordActivity;
import com.galridex.reader.home.activities.SettingsActivity;
import com.galridex.reader.utility.LocaleHelper;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        JsonObject org = backend.data().getAsJsonArray("organizations").get(0).getAsJsonObject();
        org.addProperty("canChooseLang", true);
        org.getAsJsonObject("features").addProperty("deleteAccount", true);
        ProfileSupport.login("learner@learn.example.test", "secret123");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void accountTabOpensSettingsWhoseTermsRowOpensTheTermsPage() {
        androidx.appcompat.app.AppCompatActivity home = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AccountFragment()).commitNow();
        home.findViewById(R.id.settings_button).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        activity.findViewById(R.id.terms_of_use_item).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        String domain = ApplicationLevel.getInstance().getDomainName();
        assertEquals("https://" + domain + "/termsofuse?mobile", opened.getDataString());
    }

    @Test
    public void choosingALanguageSavesIt() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.language_spinner);
        spinner.setSelection(3); // français
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("fr", LocaleHelper.getSavedLanguage(activity));
    }

    @Test
    public void changePasswordNeedsTheCurrentOne() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.change_password_item).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
        ((EditText) activity.findViewById(R.id.current_password)).setText("wrong-one");
        ((EditText) activity.findViewById(R.id.new_password)).setText("fresh-pass1");
        ((EditText) activity.findViewById(R.id.confirm_password)).setText("fresh-pass1");
        activity.findViewById(R.id.save_password_button).performClick();
        idleUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertEquals("secret123", ProfileSupport.user(backend, "u-100").get("password").getAsString());

        ((EditText) activity.findViewById(R.id.current_password)).setText("secret123");
        activity.findViewById(R.id.save_password_button).performClick();
        idleUntil(activity::isFinishing);
        assertEquals("fresh-pass1", ProfileSupport.user(backend, "u-100").get("password").getAsString());
    }

    @Test
    public void deleteAccountSendsTheRequest() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.delete_account_item).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().findFragmentByTag("delete_tag").requireView()
                .findViewById(R.id.delete_button).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("account_delete") != null);
        assertTrue(ProfileSupport.user(backend, "u-100").get("deleteProfileRequested").getAsBoolean());
        assertEquals(1, backend.data().getAsJsonArray("deleteRequests").size());
    }
}
