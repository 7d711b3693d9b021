/*
 * Opens LibraryVideoCategoryActivity at a given level against a fresh, logged-in backend and
 * checks what it shows. The top level lists its categories in a ViewPager. A leaf category
 * finishes itself and hands over to the video grid activity, which is then built from the
 * forwarded intent.
 */
package com.galridex.reader.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.activity.LibraryEndLevelVideoListActivity;
import com.galridex.reader.activity.LibraryVideoCategoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LibraryVideosTest {

    private BackendServer backend;
    private ApplicationLevel app;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        app = VideoTestLogin.login();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private ActivityController<LibraryVideoCategoryActivity> openLevel(String title, int level) throws Exception {
        // Every extra is set, with an empty query and an empty breadcrumb list, so only the title
        // and level differ between the tests.
        Intent intent = new Intent(app, LibraryVideoCategoryActivity.class).putExtra("ITEM_TITLE", title)
                .putExtra("ITEM_LEVEL", level).putExtra("QUERY_DATA", "").putStringArrayListExtra("BREAD_CRUM", new ArrayList<>());
        ActivityController<LibraryVideoCategoryActivity> controller = Robolectric.buildActivity(LibraryVideoCategoryActivity.class, intent).setup();
        // 0 is View.VISIBLE, so the loop waits while the progress bar shows, for at most 100
        // rounds of 100 ms (10 s).
        for (int i = 0; i < 100 && controller.get().findViewById(R.id.store_progress_bar).getVisibility() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return controller;
    }

    @Test
    public void topLevelShowsTheSeededCategories() throws Exception {
        LibraryVideoCategoryActivity activity = openLevel("Videos", 0).get();
        ViewPager pager = activity.findViewById(R.id.store_category_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        // The first fragment's root view holds the category container as its first child, and that
        // container's first TextView is read.
        ViewGroup categories = (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(0);
        TextView first = (TextView) categories.getChildAt(0);
        // The label carries a count in parentheses after the category name.
        assertEquals("Science (3)", first.getText().toString());
    }

    @Test
    public void leafCategoryOpensTheVideoGrid() throws Exception {
        LibraryVideoCategoryActivity activity = openLevel("Maths", 1).get();
        // Opening "Maths" at level 1 is expected to finish the activity and start the grid instead
        // of listing categories.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibraryEndLevelVideoListActivity.class.getName(), next.getComponent().getClassName());

        LibraryEndLevelVideoListActivity grid = Robolectric.buildActivity(LibraryEndLevelVideoListActivity.class, next).setup().get();
        RecyclerView list = grid.findViewById(R.id.videos_gridview);
        // Measure and layout make the RecyclerView create its rows; otherwise getChildAt(0) would
        // be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Fractions made easy", ((TextView) list.getChildAt(0).findViewById(R.id.video_title)).getText().toString());
    }
}
