/*
 * Tests profile editing and webinar registration for a learner logged in through ProfileSupport
 * against a fresh BackendServer. Each screen is either hosted directly in a bare BaseActivity or
 * reached from HomeActivity's bottom navigation. Results are checked both in the backend's user
 * record and on screens that are built again afterwards. The session field holds the logged-in
 * SessionUtility, which the save test watches to know when the edit has come back from the server.
 */
package com.galridex.reader.profile;

import static com.galridex.reader.profile.ProfileSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.activity.EditProfileActivity;
import com.galridex.reader.fragments.EditProfileFragment;
import com.galridex.reader.home.activities.BaseActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity;
import com.galridex.reader.home.livesessions.MyLiveSessionsFragment;
import com.galridex.reader.utility.SessionUtility;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EditProfileAndWebinarTest {
    private BackendServer backend;
    /**
     * This is the session returned by ProfileSupport.login. Its stored user info changes once a
     * profile save has finished.
     */
    private SessionUtility session;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        session = ProfileSupport.login("learner@learn.example.test", "secret123");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Hosts a new EditProfileFragment in a plain BaseActivity. commitNow adds it synchronously, so
     * its view exists when the method returns.
     */
    private EditProfileFragment showEditProfile() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        EditProfileFragment fragment = new EditProfileFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void editedNameIsKept() throws Exception {
        EditProfileFragment form = showEditProfile();
        ((EditText) form.requireView().findViewById(R.id.first_name)).setText("Lee Renamed");
        LinearLayout fields = form.requireView().findViewById(R.id.inner_container);
        ((EditText) fields.findViewWithTag("city")).setText("Lisbon");
        form.requireView().findViewById(R.id.save_button).performClick();
        // The name is first expected in the local session. After that the backend record is
        // checked for both the name and the city.
        idleUntil(() -> session.getUserInfoByStringKey("fname").equals("Lee Renamed"));
        assertEquals("Lee Renamed", ProfileSupport.user(backend, "u-100").get("fname").getAsString());
        assertEquals("Lisbon", ProfileSupport.user(backend, "u-100").get("city").getAsString());

        // A second, freshly built form must load the saved name rather than the old one.
        EditProfileFragment again = showEditProfile();
        assertEquals("Lee Renamed", ((EditText) again.requireView().findViewById(R.id.first_name)).getText().toString());
    }

    @Test
    public void accountTabOpensEditProfileWhichRefusesAnEmptyRequiredField() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.account);
        // Running the main looper lets the account tab's fragment attach before its edit button is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.edit_profile_button).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, next).setup().get();
        ((EditText) edit.findViewById(R.id.first_name)).setText("Lee Renamed");
        edit.findViewById(R.id.save_button).performClick(); // the required City is left empty
        shadowOf(Looper.getMainLooper()).idle();
        // A showing dialog is the sign that validation refused the save.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The whole user record, as a JSON string, must not contain the new name, so nothing from
        // the refused edit reached the backend.
        assertFalse(ProfileSupport.user(backend, "u-100").toString().contains("Lee Renamed"));
    }

    @Test
    public void registeredWebinarShowsUnderMyWebinars() throws Exception {
        Intent intent = new Intent().setClassName("com.galridex.reader", LiveSessionsLandingPageActivity.class.getName())
                .putExtra("ITEM_ID", "profile-ls-1");
        LiveSessionsLandingPageActivity landing = Robolectric.buildActivity(LiveSessionsLandingPageActivity.class, intent).setup().get();
        // Waits until the register button is both enabled and labelled, which happens once the
        // session details have loaded.
        idleUntil(() -> landing.findViewById(R.id.register_btn).isEnabled()
                && ((android.widget.Button) landing.findViewById(R.id.register_btn)).getText().length() > 0);
        landing.findViewById(R.id.register_btn).performClick();
        // Exactly one registration must exist before its liveSessionId is compared.
        idleUntil(() -> backend.data().getAsJsonArray("liveSessionRegistrations").size() == 1);
        assertEquals("profile-ls-1", backend.data().getAsJsonArray("liveSessionRegistrations").get(0)
                .getAsJsonObject().get("liveSessionId").getAsString());

        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MyLiveSessionsFragment mine = new MyLiveSessionsFragment();
        // MyLiveSessionsFragment is hosted on its own in a plain BaseActivity, so it loads its
        // list from the backend.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        RecyclerView list = mine.requireView().findViewById(R.id.sessions_recycler);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        // The first item's title is compared by prefix, "Study skills".
        assertTrue(mine.getSessionListAdapter().getItems().get(0).getTitle().startsWith("Study skills"));
    }
}
