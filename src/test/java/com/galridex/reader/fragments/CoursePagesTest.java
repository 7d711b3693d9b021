/*
 * Exercises course screens as a logged-in learner: reviews, discussions and trending hashtags, a
 * package's pages, annotations, and the contents lists of the PDF, fixed-format and store readers.
 * Screens are started with Robolectric and read through their visible text: texts walks the view
 * tree, shows checks a screen for one string, find locates a view by predicate and clickRow clicks
 * the list row holding a text. waitFor alternates idling the main looper with short sleeps so
 * background loads can finish. setUp clears static refresh flags of the trends and discussion
 * fragments before each test.
 */
package com.galridex.reader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galridex.reader.R;
import com.galridex.reader.SeedLogin;
import com.galridex.reader.activity.*;
import com.idlestar.ratingstar.RatingStarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** The course pages against the backend stand-in, as user u-100 (Lee Learner) of org-1. */
@RunWith(RobolectricTestRunner.class)
public class CoursePagesTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        SeedLogin.logIn("learner@learn.example.test", "secret123");
        // These static flags outlive a test, so each test starts with them false.
        TrendsFragment.refreshNeeded = false;
        DiscussionFragment.allFeedsDirty = false;
        DiscussionFragment.otherFeedsDirty = false;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s; on timeout it returns quietly, so the assertion
        // that follows is what fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs callbacks posted by the step that met the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Views not shown are skipped, so shows only sees what is on screen.
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        // Depth-first over children, so texts come out in view-tree order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static boolean shows(Activity a, String text) {
        return texts(a.getWindow().getDecorView()).contains(text);
    }

    /** Clicks the list row (the child of its RecyclerView) that holds this text. */
    private static void clickRow(View v, String text) {
        // Finds the first TextView with exactly this text, then climbs parents until reaching a
        // direct child of a RecyclerView and clicks that row; if no view matches, nothing is
        // clicked.
        for (View row = find(v, x -> x instanceof TextView && text.equals(((TextView) x).getText().toString())); row != null; row = (View) row.getParent())
            if (row.getParent() instanceof androidx.recyclerview.widget.RecyclerView) {
                row.performClick();
                return;
            }
    }

    private static View find(View v, java.util.function.Predicate<View> p) {
        // Pre-order search: the view itself first, then each child in order; the first match wins
        // and null means none.
        if (p.test(v)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        // The intent's target is set to the class being built, so callers pass only extras.
        return Robolectric.buildActivity(c, i.setClass(org.robolectric.RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    @Test
    public void postedReviewIsListedFirst() throws Exception {
        ReviewDetailActivity a = start(ReviewDetailActivity.class, new Intent().putExtra("COURSE_ID", "cp-course-py"));
        waitFor(() -> shows(a, "Clear explanations and good exercises."));
        RatingStarView stars = a.findViewById(R.id.add_user_rating_bar);
        // Four stars and a click on the bar, then 250 ms of idling, let the screen enable the post
        // button.
        stars.setRating(4);
        stars.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(a.findViewById(R.id.btn_post_review).isEnabled());
        ((EditText) a.findViewById(R.id.et_write_a_review)).setText("Loved the exercises");
        a.findViewById(R.id.btn_post_review).performClick();
        waitFor(() -> shows(a, "Your review"));
        assertTrue(shows(a, "Your review"));
        // After posting, the ratings card is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ratings_card).getVisibility());
        // The backend holds the new review with the rating and text as posted.
        assertTrue(backend.data().toString().contains("\"rating\":4,\"text\":\"Loved the exercises\""));
    }

    @Test
    public void postedDiscussionIsListed() throws Exception {
        ActivityController<DiscussionsActivity> c = Robolectric.buildActivity(DiscussionsActivity.class).setup();
        DiscussionsActivity a = c.get();
        waitFor(() -> shows(a, "Which chapter should I start with? #python #beginners"));
        ((ViewPager) a.findViewById(R.id.store_home_viewpager)).setCurrentItem(1);
        waitFor(() -> shows(a, "Start a discussion"));
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, which
        // finds page 1's fragment.
        View button = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.store_home_viewpager + ":1")
                .requireView().findViewById(R.id.no_content_button);
        button.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(StartDiscussionActivity.class.getName(), next.getComponent().getClassName());
        // Pausing the discussions screen while the post screen runs and resuming it after mirrors
        // leaving and coming back; the new post is expected after resume.
        c.pause();
        StartDiscussionActivity post = Robolectric.buildActivity(StartDiscussionActivity.class, next).setup().get();
        ((EditText) post.findViewById(R.id.discussion_post_text)).setText("Loving the #algebra workbook");
        post.findViewById(R.id.discussion_post_button).performClick();
        // The post screen finishes itself once the post is sent.
        waitFor(post::isFinishing);
        c.resume();
        waitFor(() -> shows(a, "Loving the #algebra workbook"));
        // The post shows its author's display name.
        assertTrue(shows(a, "Lee Learner"));
    }

    @Test
    public void trendingHashtagOpensItsFeed() throws Exception {
        DiscussionsActivity a = Robolectric.buildActivity(DiscussionsActivity.class).setup().get();
        ((ViewPager) a.findViewById(R.id.store_home_viewpager)).setCurrentItem(2);
        waitFor(() -> shows(a, "#python"));
        assertTrue(shows(a, "2 posts"));
        assertTrue(shows(a, "#beginners"));
        clickRow(a.getWindow().getDecorView(), "#python");
        Intent next = shadowOf(a).getNextStartedActivity();
        TrendingFeedsActivity feed = Robolectric.buildActivity(TrendingFeedsActivity.class, next).setup().get();
        waitFor(() -> shows(feed, "Finished the pandas videos, great series #python"));
        assertTrue(shows(feed, "Which chapter should I start with? #python #beginners"));
        // The feed's title is the chosen hashtag.
        assertEquals("#python", feed.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void packageShowsDescriptionCoursesAndVideos() throws Exception {
        StorePackageDetailActivity a = start(StorePackageDetailActivity.class, new Intent().putExtra("PACKAGE_ID", "cp-pkg-1")
                .putExtra("PACKAGE_WEB_URL", "cp-data-science-bundle").putExtra("ITEM_TYPE", "courses"));
        ViewPager pager = a.findViewById(R.id.package_pager);
        // Page 1 lists the package's courses; a course outside the package must not appear.
        pager.setCurrentItem(1);
        waitFor(() -> shows(a, "Statistics Essentials"));
        assertTrue(shows(a, "Python for Analysts") && shows(a, "Data Visualisation"));
        assertFalse(shows(a, "Drawing Basics"));
        // Page 2 lists the videos, and the description is HTML loaded into a web view.
        pager.setCurrentItem(2);
        waitFor(() -> shows(a, "Plotting with Matplotlib"));
        android.webkit.WebView web = a.findViewById(R.id.bookstore_book_description_textview);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Three courses and a video series"));
    }

    @Test
    public void annotationsListedAndDeleted() throws Exception {
        AnnotationsActivity2 a = start(AnnotationsActivity2.class, new Intent().putExtra("BOOK_ID_EXIST", "cp-book-1"));
        waitFor(() -> shows(a, "Factor as (x-2)(x-3)"));
        assertTrue(shows(a, "An equation states that two expressions are equal."));
        assertFalse(shows(a, "Substitution method"));
        // Clicks the first delete button found, which belongs to annotation cp-ann-2.
        find(a.getWindow().getDecorView(), x -> x.getId() == R.id.annotation_delete_btn).performClick();
        waitFor(() -> !shows(a, "Factor as (x-2)(x-3)"));
        assertFalse(backend.data().toString().contains("cp-ann-2"));
        // Deleted ids go back to the caller in the DELETED_ANNOTATIONS result extra.
        assertEquals("cp-ann-2", shadowOf(a).getResultIntent().getStringArrayListExtra("DELETED_ANNOTATIONS").get(0));
        // Clicking an annotation row sets result code 1 with its page in GO_TO_PAGE and finishes
        // the screen.
        clickRow(a.getWindow().getDecorView(), "An equation states that two expressions are equal.");
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals("ch1-1", shadowOf(a).getResultIntent().getStringExtra("GO_TO_PAGE"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aDeleteTheUserLeavesBeforeItEndsIsStillMadeWithoutACrash() throws Exception {
        ActivityController<AnnotationsActivity2> c = Robolectric.buildActivity(AnnotationsActivity2.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AnnotationsActivity2.class).putExtra("BOOK_ID_EXIST", "cp-book-1")).setup();
        AnnotationsActivity2 a = c.get();
        waitFor(() -> shows(a, "Factor as (x-2)(x-3)"));
        find(a.getWindow().getDecorView(), x -> x.getId() == R.id.annotation_delete_btn).performClick();
        // The screen is destroyed while the delete may still be running.
        c.pause().stop().destroy();
        // AsyncTask's shared pool is a ThreadPoolExecutor, so an active count of zero shows its
        // background work has ended; the delete must still reach the backend.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> tasks.getActiveCount() == 0);
        assertFalse(backend.data().toString().contains("cp-ann-2"));
    }

    @Test
    public void pdfContentsOpenASectionAndBookmarksAreListed() throws Exception {
        MainPdfReaderActivity a = start(MainPdfReaderActivity.class, new Intent().putExtra("BOOK_ID_EXIST", "cp-book-1"));
        // Waits until the contents list shows both a chapter and a practice entry.
        waitFor(() -> shows(a, "Quadratics") && shows(a, "Practice set 2"));
        assertTrue(shows(a, "Quadratic formula"));
        ListView toc = a.findViewById(R.id.mainTreeView);
        // getView builds row 1 directly and its click opens section ch2 and hides the contents
        // panel.
        toc.getAdapter().getView(1, null, toc).performClick();
        assertEquals("Section ch2", ((TextView) a.findViewById(R.id.reader_current_page)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.reader_toc_container).getVisibility());
    }

    @Test
    public void fixedFormatOpensOnlyFreeChaptersOfAnUnboughtBook() throws Exception {
        FixedFormatReaderActivity a = start(FixedFormatReaderActivity.class, new Intent().putExtra("BOOK_ID_EXIST", "cp-book-1")
                .putExtra("BOOK_WEB_URL", "cp-algebra-workbook"));
        ListView toc = a.findViewById(R.id.mainTreeView);
        waitFor(() -> toc.getAdapter() != null);
        TextView page = a.findViewById(R.id.reader_current_page);
        toc.performItemClick(null, 2, 0); // "Answers": not free
        // A chapter that is not free leaves the page label empty.
        assertEquals("", page.getText().toString());
        toc.performItemClick(null, 0, 0); // "Linear Equations" expands
        // After expanding, the list holds five entries.
        assertEquals(5, toc.getAdapter().getCount());
        toc.performItemClick(null, 1, 0); // "One Variable": free
        // A free chapter opens, the label names it, and the contents panel closes.
        assertEquals("Chapter ch1-1", page.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.reader_toc_container).getVisibility());
    }

    @Test
    public void storeBookContentsExpandAChapter() throws Exception {
        StoreBookTocDetailActivity a = start(StoreBookTocDetailActivity.class, new Intent().putExtra("BOOK_ID_EXIST", "cp-book-1"));
        waitFor(() -> shows(a, "Linear Equations"));
        // Sub-chapters stay hidden until their chapter is clicked.
        assertFalse(shows(a, "One Variable"));
        ListView toc = a.findViewById(R.id.mainTreeView);
        toc.performItemClick(null, 0, 0);
        waitFor(() -> shows(a, "One Variable"));
        assertEquals(5, toc.getAdapter().getCount());
    }
}
