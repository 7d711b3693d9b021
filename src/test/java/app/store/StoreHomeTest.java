/*
 * Checks the store screens in Robolectric against a fresh local backend. It covers the old and new
 * store homes showing the seeded courses, search suggestions, category chips, and the
 * notifications list for each learner. It also covers the overflow menu's add-to-library for a
 * logged-in learner and for a guest. The static helpers logIn, idleUntil, oldStore, find and texts
 * are also used by HomeShellTest. Because only shown text views are read, tests that scroll gather
 * texts across steps rather than from one snapshot.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galridex.reader.R;
import com.galridex.reader.SeedLogin;
import com.galridex.reader.activity.NotificationActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.StoreCategoryEntity;
import com.galridex.reader.home.anyfeed.AnyFeedCourseViewAllActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.store2.StoreOverflowMenuListener;
import backend.BackendServer;

/**
 * A narrow, very tall screen lets long lists lay out more rows at once before any scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class StoreHomeTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Fetches the seed organisation and logs its learner in, as the login screens do. */
    public static void logIn() throws Exception {
        // Uses the same seeded learner credentials that ApiClientTest logs in with.
        SeedLogin.logIn("learner@learn.example.test", "secret123");
    }

    /**
     * Polls up to 500 times, draining the main looper and then sleeping 20 ms so background
     * threads can post their results, which is about ten seconds of wall time at most. It never
     * fails on its own; a timeout shows up in the caller's next assertion.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last drain runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The seed organisation without UIConfig.newStore, whose home shows the old store. */
    public static void oldStore(BackendServer backend) {
        // Edits the backend's live organisation record in place, so call it before logging in if
        // the app is to see the old store.
        BackendServer.find(backend.data().getAsJsonArray("organizations"), "_id", "org-1")
                .getAsJsonObject("UIConfig").addProperty("newStore", false);
    }

    /** The first view of view's tree, view included, that matches, or null. */
    public static View find(View view, Predicate<View> matches) {
        // Searches depth first, parent before children, so the outermost match wins; a leaf that
        // does not match returns null.
        if (matches.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), matches);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Collects the text of every shown TextView in view's tree in depth-first order; views not
     * shown add nothing, and duplicates are kept.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    @Test
    public void loggedInStoreShowsTheSeededCourses() throws Exception {
        oldStore(backend);
        logIn();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The first seeded course title appearing signals that the store has loaded.
        idleUntil(() -> texts(root).contains("Algebra for Beginners"));

        List<String> shown = texts(root);
        RecyclerView list = activity.findViewById(R.id.course_list); // other areas' courses push the bundle below the fold
        // Scrolls the course list to its last item and adds what is then shown to the texts
        // gathered before the scroll.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shown.addAll(texts(root));
        assertTrue(shown.toString(), shown.contains("Physics Fundamentals"));
        assertTrue(shown.toString(), shown.contains("Chemistry Basics"));
        assertTrue(shown.toString(), shown.contains("Science Bundle"));
    }

    @Test
    public void newStoreFeedShowsTheSeededSections() throws Exception {
        logIn();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        idleUntil(() -> texts(root).contains("Science Bundle"));

        List<String> shown = texts(root);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof StoreFragment2);
        assertTrue(shown.toString(), shown.contains("Chemistry Basics"));
        assertTrue(shown.contains("Science Bundle"));
    }

    @Test
    public void newStoreGreetsTheLearnerAndShowsPercentOffAndLiveSessions() throws Exception {
        // Logs in through ProfileSupport; the greeting asserted below includes the learner's name.
        com.galridex.reader.profile.ProfileSupport.login("learner@learn.example.test", "secret123");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        RecyclerView feed = activity.findViewById(R.id.feed_recycler_view);
        List<String> shown = new ArrayList<>();
        idleUntil(() -> {
            // Every round scrolls the feed to its end and keeps all texts seen so far, because
            // recycled rows drop what was shown earlier; with no adapter yet it scrolls to 0.
            feed.scrollToPosition(feed.getAdapter() == null ? 0 : feed.getAdapter().getItemCount() - 1);
            shown.addAll(texts(root));
            return shown.containsAll(List.of("(53% off)", "Live sessions", "Study skills for busy learners"));
        });
        assertTrue(shown.toString(), shown.containsAll(List.of("Welcome back,\nLee Learner", "(53% off)", "Live sessions")));
    }

    @Test
    public void searchSuggestsTheMatchingCourseOnly() throws Exception {
        oldStore(backend);
        logIn();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AutoCompleteTextView search = activity.findViewById(R.id.search_input);
        search.requestFocus();
        // Typing into the focused field starts filtering, and the wait ends once the adapter holds
        // any suggestion.
        search.setText("fundamentals");
        idleUntil(() -> search.getAdapter().getCount() > 0);

        ListAdapter suggestions = search.getAdapter();
        assertEquals(1, suggestions.getCount());
        assertEquals("Physics Fundamentals", suggestions.getItem(0));
    }

    @Test
    public void categoryChipsNarrowTheCategoryToASubCategory() throws Exception {
        logIn();
        // A level-1 category titled Science is passed in the intent; its page is expected to show
        // sub-category chips and the courses of all its sub-categories.
        StoreCategoryEntity science = new StoreCategoryEntity();
        science.setTitle("Science");
        science.setLevel(1);
        Intent intent = new Intent().putExtra("store_category_entity", science);
        AnyFeedCourseViewAllActivity activity = Robolectric.buildActivity(AnyFeedCourseViewAllActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        idleUntil(() -> texts(root).containsAll(List.of("Physics", "Chemistry Basics")));
        assertTrue(texts(root).containsAll(List.of("All", "Physics Fundamentals", "Chemistry")));

        RecyclerView chips = activity.findViewById(R.id.category_chips);
        // Clicks child 0 inside each chip row whose texts include Physics, after which courses
        // outside that sub-category must drop out of the list.
        for (int i = 0; i < chips.getChildCount(); i++)
            if (texts(chips.getChildAt(i)).contains("Physics")) ((ViewGroup) chips.getChildAt(i)).getChildAt(0).performClick();
        idleUntil(() -> !texts(root).contains("Chemistry Basics") && texts(root).contains("Physics Fundamentals"));
        assertTrue(texts(root).contains("Physics Fundamentals"));
        assertFalse(texts(root).contains("Chemistry Basics"));
    }

    @Test
    public void bellListsTheLearnersNotificationsNewestFirstAndNoneForAnother() throws Exception {
        // Runs once for each of two seeded learners, logging in and opening the bell on a fresh
        // home each time.
        for (String[] learner : new String[][] {{"learner@learn.example.test", "secret123"}, {"second@learn.example.test", "another456"}}) {
            SeedLogin.logIn(learner[0], learner[1]);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            home.findViewById(R.id.notification_button).performClick();
            NotificationActivity bell = Robolectric.buildActivity(NotificationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            // The list is read only after the progress bar is hidden, which marks the end of
            // loading.
            idleUntil(() -> !bell.findViewById(R.id.progress_bar).isShown());
            List<String> shown = texts(bell.findViewById(R.id.list_view).getRootView());
            // The first learner expects a title plus three notifications, each followed by its
            // date, newest first; the second expects the title and the empty message. The email is
            // the assertion message.
            assertEquals(learner[0], learner[0].startsWith("learner") ? List.of("Notifications",
                    "New course: Chemistry Basics is now in the store.", "10 Dec 2026", "Your live session starts tomorrow at 10:00.", "20 Nov 2026",
                    "Welcome to Example Academy! Start with a free course.", "02 Nov 2026") : List.of("Notifications", "You have no notifications yet."), shown);
        }
    }

    /** Opens the store overflow menu of the seed course and picks its one entry. */
    private static HomeActivity addToLibrary(String courseJson) {
        // Builds a home screen and drains the looper before adding a bare view to the content
        // frame to serve as the menu's anchor.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View item = new View(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(item);
        // The course goes on the anchor's tag, parsed from the caller's JSON into a BookEntity,
        // for the listener to act on.
        item.setTag(new Gson().fromJson(courseJson, BookEntity.class));
        new StoreOverflowMenuListener(activity).onClick(item);
        // The menu opens as a popup window, and its ListView is found in the latest popup's
        // content view.
        ListView menu = (ListView) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), v -> v instanceof ListView);
        assertEquals("Add To Library", ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
        // Picks item 0 through the ListView itself, after checking that it is the add-to-library
        // entry.
        menu.performItemClick(null, 0, 0);
        return activity;
    }


    @Test
    public void freeCourseIsAddedToTheLibrary() throws Exception {
        logIn();
        addToLibrary("{bookId:'store_c2', title:'Chemistry Basics', price:'0', mrp:'0'}");
        // Waits until the backend data shows the course in a library list, then checks that the
        // seeded learner's record is the one holding it.
        idleUntil(() -> backend.data().toString().contains("\"library\":[\"store_c2\"]"));

        String learner = BackendServer.find(backend.data().getAsJsonArray("users"), "userId", "u-100").toString();
        assertTrue(learner, learner.contains("\"library\":[\"store_c2\"]"));
    }

    @Test
    public void guestIsAskedToLogInFirst() throws Exception {
        // Only the organisation is stored and nobody is logged in, so the same menu action must
        // ask for a login instead.
        SeedLogin.storeOrganisation();
        HomeActivity activity = addToLibrary("{bookId:'store_c2', title:'Chemistry Basics', price:'0', mrp:'0'}");
        shadowOf(Looper.getMainLooper()).idle();

        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.login_button);
        assertTrue(texts(sheet.getRootView()).contains("Log in for full access"));
        sheet.performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen gets the course id as sourceId, and the backend must have no library
        // field anywhere.
        assertEquals("store_c2", login.getStringExtra("sourceId"));
        assertFalse(backend.data().toString().contains("\"library\""));
    }
}
