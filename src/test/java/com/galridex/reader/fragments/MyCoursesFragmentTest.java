/*
 * Checks the my-courses list fragment against the backend in two ways: hiding a course through its
 * popup menu and then viewing the hidden courses, and narrowing the list with the filter bottom
 * sheet. setUp starts the backend, logs in, attaches the fragment to a bare AppCompatActivity and
 * waits until the adapter holds four courses, so both tests start from the same four titles.
 * titles lays the list out at a fixed size and reads the title of each row it created.
 * clickMenuItem and findList find and press a row in the most recently shown popup window.
 */
package com.galridex.reader.fragments;

import static com.galridex.reader.fragments.LibraryTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MyCoursesFragmentTest {

    private BackendServer backend;
    private RecyclerView list;
    private MyCoursesFragment fragment;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        LibraryTestSupport.login();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new MyCoursesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        list = fragment.requireView().findViewById(R.id.my_courses_list);
        // The courses load asynchronously, so setUp waits for exactly four items; any other count
        // times out.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private List<String> titles() {
        // A RecyclerView creates child rows only on layout, so the list is laid out at 1080 by
        // 4000 pixels, tall enough for four rows. getChildCount then counts only the rows that
        // fit.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.course_item_title)).getText().toString());
        return titles;
    }

    /** Clicks the row of the open popup menu that shows this title. */
    public static void clickMenuItem(String title) {
        // Reads the latest PopupWindow Robolectric recorded, so the menu must already be shown
        // before this is called.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(popup.getContentView());
        // Compares each entry's MenuItem title and clicks the first match. If no title matches,
        // the loop ends and an AssertionError is thrown.
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                // The item click needs no view: it passes null as the view and uses the position
                // as the id.
                items.performItemClick(null, i, i);
                return;
            }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findList(View view) {
        // Searches the view tree depth first and returns the first ListView it meets, or null if
        // the tree has none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void showsTheLearnersCoursesAndStoresAHiddenCourse() throws Exception {
        assertEquals(List.of("Physics Basics", "Algebra Basics", "Cell Biology", "Organic Chemistry"), titles());

        // Row 2 is "Cell Biology". Its archive icon opens the popup menu, and idling the looper
        // lets the popup show before clickMenuItem reads it.
        list.getChildAt(2).findViewById(R.id.archive_course_icon).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        clickMenuItem("Add to archive");
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        assertEquals(List.of("Physics Basics", "Algebra Basics", "Organic Chemistry"), titles());
        // The backend's libraryHidden array must contain both the course id "library_c2" and the
        // learner id "u-100". The array's text is the failure message.
        String hidden = backend.data().getAsJsonArray("libraryHidden").toString();
        assertTrue(hidden, hidden.contains("\"library_c2\"") && hidden.contains("\"u-100\""));

        // The hidden button switches the list to hidden courses, which should now be just the one
        // hidden above.
        fragment.requireView().findViewById(R.id.my_courses_hidden_button).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Cell Biology"), titles());
    }

    @Test
    public void filterSheetNarrowsTheListToTheTickedFilter() throws Exception {
        // The filters load through a call made after the courses' call, so the private "filters"
        // field is read by reflection. The test waits until it holds two entries before opening
        // the sheet.
        java.lang.reflect.Field loaded = MyCoursesFragment.class.getDeclaredField("filters"); // their call follows the courses'
        loaded.setAccessible(true);
        waitFor(() -> { try { return ((List<?>) loaded.get(fragment)).size() == 2; } catch (IllegalAccessException e) { throw new AssertionError(e); } });
        fragment.requireView().findViewById(R.id.my_courses_filter_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The sheet is found by its tag "library_filters" in the fragment's child manager, and its
        // views are reached through its binding field.
        LibraryFilterBottomSheetFragment sheet = (LibraryFilterBottomSheetFragment)
                fragment.getChildFragmentManager().findFragmentByTag("library_filters");
        RecyclerView filters = sheet.binding.filtersList;
        filters.measure(0, 0);
        filters.layout(0, 0, 1080, 2000);
        assertEquals(2, filters.getChildCount());
        // Row 1 of the filter list must be "Science". Ticking it and pressing apply should leave
        // the two science courses.
        CheckBox science = filters.getChildAt(1).findViewById(R.id.checkbox);
        assertEquals("Science", science.getText().toString());
        science.performClick();
        sheet.binding.applyFiltersButton.performClick();

        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Cell Biology", "Organic Chemistry"), titles());
    }
}
