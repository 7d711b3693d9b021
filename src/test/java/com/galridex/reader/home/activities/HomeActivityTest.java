/*
 * Checks that a logged-in user who opens HomeActivity lands on the home tab. A fresh backend is
 * started before the test and stopped after it. The test logs the seed learner in, builds the
 * activity and idles the main looper. It then checks three things: the bottom navigation's
 * selected item, that the frame container shows a StoreFragment2, and that the fragment's feed
 * list has an adapter.
 */
package com.galridex.reader.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.galridex.reader.R;
import com.galridex.reader.SeedLogin;
import com.galridex.reader.utility.SessionUtility;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.store.StoreFragment2;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void loggedInUserLandsOnTheStoreTab() throws Exception {
        SessionUtility session = SeedLogin.logIn("learner@learn.example.test", "secret123");
        // The session must be logged in before the activity is built, so the activity starts as a
        // logged-in user.
        assertTrue(session.isLoggedIn());

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the work the activity posted during startup, so the fragment and its views exist
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        BottomNavigationView nav = activity.findViewById(R.id.bottom_nav);
        assertEquals(R.id.home, nav.getSelectedItemId());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shown instanceof StoreFragment2);
        // Only checks that an adapter is set, not how many feed items it holds.
        assertTrue(((androidx.recyclerview.widget.RecyclerView) shown.requireView().findViewById(R.id.feed_recycler_view)).getAdapter() != null);
    }
}
