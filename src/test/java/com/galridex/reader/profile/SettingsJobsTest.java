/*
 * Tests jobs reached from the account tab and the settings screen: the terms page, choosing a
 * language, changing the password and asking to delete the account. setUp edits the first
 * organisation before logging in, allowing a language choice, enabling account deletion and
 * renaming the library tab. The language test imitates a process restart: it drops the delayed
 * restart task SettingsActivity posts and builds a new ApplicationLevel. Because a language choice
 * changes the default Locale, the locale held at construction is put back in tearDown, so a later
 * test is not run in French or Hindi.
 */
package com.galridex.reader.profile;

import static com.galridex.reader.profile.ProfileSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.fragments.AccountFragment;
import com.galridex.reader.activity.ChangePasswordActivity;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.PurchaseHistoryActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.home.activities.SettingsActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private BackendServer backend;
    /**
     * Recorded when the test instance is created, before any language is chosen.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        JsonObject org = backend.data().getAsJsonArray("organizations").get(0).getAsJsonObject();
        org.addProperty("canChooseLang", true);
        // Enables account deletion for deleteAccountSendsTheRequest and sets a "library" label,
        // which the language test expects to override the translated tab title.
        org.getAsJsonObject("features").addProperty("deleteAccount", true);
        JsonObject labels = new JsonObject();
        labels.addProperty("library", "Study shelf");
        org.add("labels", labels);
        ProfileSupport.login("learner@learn.example.test", "secret123");
    }

    @After
    public void tearDown() {
        backend.stop();
        Locale.setDefault(locale);
    }

    @Test
    public void accountTabOpensSettingsWhoseTermsRowOpensTheTermsPage() {
        // A plain AppCompatActivity hosts AccountFragment on its own, so its settings button can
        // be pressed without HomeActivity.
        androidx.appcompat.app.AppCompatActivity home = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AccountFragment()).commitNow();
        home.findViewById(R.id.settings_button).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        activity.findViewById(R.id.terms_of_use_item).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        String domain = ApplicationLevel.getInstance().getDomainName();
        // The terms link is the organisation's domain with the path /termsofuse and the query
        // "mobile".
        assertEquals("https://" + domain + "/termsofuse?mobile", opened.getDataString());
    }

    @Test
    public void frenchThenHindiChosenFromTheAccountTabShowAfterTheRestart() throws Exception {
        // Each row lists a spinner position followed by the expected Home tab title, Settings
        // title, back description and close description. Position 3 gives French and 5 gives
        // Hindi.
        String[][] picks = {{"3", "Accueil", "Paramètres", "Retour", "Fermer"}, {"5", "होम", "सेटिंग", "वापस", "बंद करें"}};
        for (String[] pick : picks) {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ((BottomNavigationView) home.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.account);
            // Waits until the account tab has shown its settings button.
            idleUntil(() -> home.findViewById(R.id.settings_button) != null);
            home.findViewById(R.id.settings_button).performClick();
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            ((Spinner) settings.findViewById(R.id.language_spinner)).setSelection(Integer.parseInt(pick[0]));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // a second later the app starts HomeActivity in a new process (its delayed task ends this one, so here it is dropped)
            List<android.os.Message> pending = new ArrayList<>();
            // Walks the main MessageQueue's private linked list, through mMessages and then each
            // message's next field. The messages are copied into a list first, because removing
            // callbacks while walking would change the links.
            for (android.os.Message m = ReflectionHelpers.getField(android.os.Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) pending.add(m);
            for (android.os.Message m : pending)
                if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(SettingsActivity.class.getName())) m.getTarget().removeCallbacks(m.getCallback());
            ApplicationLevel restarted = new ApplicationLevel();
            // A new ApplicationLevel attached to the old base context and then created stands in
            // for the application of a new process.
            shadowOf(restarted).callAttach(ApplicationLevel.getInstance().getBaseContext());
            restarted.onCreate();
            HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
            android.view.Menu tabs = ((BottomNavigationView) again.findViewById(R.id.bottom_nav)).getMenu();
            assertEquals(pick[1], tabs.findItem(R.id.home).getTitle().toString());
            // The tab keeps "Study shelf" in both languages.
            assertEquals("Study shelf", tabs.findItem(R.id.library).getTitle().toString()); // the organisation's label wins
            SettingsActivity shown = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            assertEquals(pick[2], ((TextView) shown.findViewById(R.id.toolbar_title)).getText().toString());
            assertEquals(pick[3], shown.findViewById(R.id.toolbar_back).getContentDescription().toString());
            // the new process keeps the learner's session: the library lists the courses, and the screens beyond show the language
            ((BottomNavigationView) again.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.library);
            // Waits for the library list to hold the learner's 4 courses, which shows the session
            // survived the restart.
            idleUntil(() -> again.findViewById(R.id.my_courses_list) != null && ((RecyclerView) again.findViewById(R.id.my_courses_list)).getAdapter().getItemCount() == 4);
            RecyclerView courses = again.findViewById(R.id.my_courses_list);
            courses.measure(0, 0);
            // Measuring and laying out the list makes the RecyclerView create its child views;
            // without this, getChildAt(0) would be null.
            courses.layout(0, 0, 1080, 4000);
            courses.getChildAt(0).performClick();
            CourseTocActivity2 toc = Robolectric.buildActivity(CourseTocActivity2.class, shadowOf(again).getNextStartedActivity()).setup().get();
            // The course table of contents must use the chosen language's back description too.
            assertEquals(pick[3], toc.findViewById(R.id.back_button).getContentDescription().toString());
            ((BottomNavigationView) again.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.account);
            idleUntil(() -> again.findViewById(R.id.purchase_history_button) != null);
            again.findViewById(R.id.purchase_history_button).performClick();
            PurchaseHistoryActivity history = Robolectric.buildActivity(PurchaseHistoryActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
            assertEquals(pick[4], history.findViewById(R.id.back).getContentDescription().toString());
        }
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
        // The refused change leaves the backend password as "secret123".
        assertEquals("secret123", ProfileSupport.user(backend, "u-100").get("password").getAsString());

        // A deep copy of the sessions is kept, so they can be restored after clearing.
        JsonObject sessions = backend.data().getAsJsonObject("sessions"), held = sessions.deepCopy();
        sessions.keySet().clear(); // the server dropped the session: a failure, the device keeps the old password
        // The toast is reset so the next wait reacts only to a new toast.
        org.robolectric.shadows.ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.current_password)).setText("secret123");
        activity.findViewById(R.id.save_password_button).performClick();
        idleUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.somethingwentwrong), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // After the failure, the device still stores the old password in its credentials.
        assertEquals("secret123", com.galridex.reader.utility.SessionUtility.getInstance(activity).getUserCredentials().get("password"));
        // Putting the sessions back lets the third attempt reach a valid session.
        held.entrySet().forEach(e -> sessions.add(e.getKey(), e.getValue()));

        // The fields still hold "secret123" and "fresh-pass1", so this press should succeed and
        // finish the screen.
        activity.findViewById(R.id.save_password_button).performClick();
        idleUntil(activity::isFinishing);
        assertEquals("fresh-pass1", ProfileSupport.user(backend, "u-100").get("password").getAsString());
    }

    @Test
    public void deleteAccountSendsTheRequest() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.delete_account_item).performClick();
        // Running the looper lets the "delete_tag" confirmation fragment attach before its delete
        // button is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().findFragmentByTag("delete_tag").requireView()
                .findViewById(R.id.delete_button).performClick();
        // The "account_delete" fragment appears once the request has been sent.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("account_delete") != null);
        assertTrue(ProfileSupport.user(backend, "u-100").get("deleteProfileRequested").getAsBoolean());
        // The backend records one delete request and sets deleteProfileRequested on the user.
        assertEquals(1, backend.data().getAsJsonArray("deleteRequests").size());
    }
}
