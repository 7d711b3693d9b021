/*
 * Opens the course description fragment for a downloaded item of course_c1 as a logged-in user and
 * checks that its web view is loaded with the description text from the server.
 */
package com.galridex.reader.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.galridex.reader.R;
import com.galridex.reader.activity.CourseTocActivity2Test;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CourseDescriptionFragmentTest {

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
    public void downloadedItemShowsItsDescriptionFromTheServer() throws Exception {
        CourseTocActivity2Test.login("learner@learn.example.test", "secret123");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("COURSE_ID", "course_c1");
        args.putString("ITEM_ID", "course_c1_v1");
        // The item is flagged as downloaded, and the description is still expected from the
        // server.
        args.putBoolean("IS_ITEM_DOWNLOADED", true);
        CourseDescriptionFragment fragment = new CourseDescriptionFragment();
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The shadow records the last loadDataWithBaseURL call, which is how the shown HTML is
        // read.
        ShadowWebView web = shadowOf((WebView) fragment.requireView().findViewById(R.id.webview));
        // The description arrives asynchronously; the wait ends once any HTML has been loaded.
        CourseTocActivity2Test.idleUntil(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("What the course covers and how to use it."));
    }
}
