/*
 * Robolectric tests of the library search screen, run against a freshly started backend with a
 * logged-in session. Each test builds the activity and sends a query through the search helper,
 * then checks the course results list. The second test runs after recreating the activity, so it
 * checks that search still works on the rebuilt screen. setUp starts the backend and logs in
 * before every test, and tearDown stops it afterwards.
 */
package com.galridex.reader.fragments;

import static com.galridex.reader.fragments.LibraryTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.activity.LibrarySearchActivity;
import com.galridex.reader.utility.SessionUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LibrarySearchActivityTest {

    /**
     * A new backend for each test, started in setUp and stopped in tearDown, so one test's
     * searches leave nothing behind for the next.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        // Login runs only once the fresh backend exists.
        LibraryTestSupport.login();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void searchFindsTheMatchingCourseOnlyAndKeepsTheQuery() throws Exception {
        LibrarySearchActivity activity = Robolectric.buildActivity(LibrarySearchActivity.class).setup().get();
        RecyclerView results = search(activity, "chem");
        // Without a measure and layout pass the RecyclerView creates no child views, and
        // getChildCount would stay 0 even with results in the adapter; the fixed 1080x2000 frame
        // gives the rows room to be laid out.
        results.measure(0, 0);
        results.layout(0, 0, 1080, 2000);
        // One laid-out row means "chem" matched one course only.
        assertEquals(1, results.getChildCount());
        assertEquals("Organic Chemistry", ((TextView) results.getChildAt(0).findViewById(R.id.course_item_title)).getText().toString());
        // The sent query is saved in the session's course searches, and it is the only entry
        // there.
        assertEquals(List.of("chem"), SessionUtility.getInstance(activity).getCourseSearches());
    }

    @Test
    public void searchStillWorksOnceTheScreenIsRecreated() throws Exception {
        // a turn of the device: the pager's pages come back from the fragment manager, not from getItem
        LibrarySearchActivity activity = Robolectric.buildActivity(LibrarySearchActivity.class).setup().recreate().get();
        // This checks the adapter's item count rather than laid-out children, so no layout pass is
        // needed here.
        assertEquals(1, search(activity, "chem").getAdapter().getItemCount());
    }

    /** Types the query into the search box and sends it; the course results once they are listed. */
    private static RecyclerView search(LibrarySearchActivity activity, String query) throws Exception {
        // Runs the main looper's work posted over the next 200 ms, so setup work has finished
        // before the box is typed into.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        EditText search = activity.findViewById(R.id.edt_search);
        search.setText(query);
        // Acts as the keyboard's search key, which sends the query.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = activity.findViewById(R.id.courses_search_list);
        // Results come back later, so this waits until the adapter holds at least one item before
        // the list is handed back.
        waitFor(() -> results.getAdapter().getItemCount() > 0);
        return results;
    }
}
