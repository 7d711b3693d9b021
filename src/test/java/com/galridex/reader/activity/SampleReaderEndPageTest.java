/*
 * Checks the sample reader's closing page from two entry points: an adapter built directly from a
 * course in the backend's data, and a shared eBook link that the splash screen routes to the
 * fixed-format reader. Each test starts the backend with a checkout config and a logged-in user,
 * finds the end page, checks its buy button's label, clicks it, and expects the order details
 * screen to be started next. The backend field is set inside each test rather than in a setup
 * method, and tearDown calls stop on it after every test, so any new test has to assign it first.
 */
package com.galridex.reader.activity;

import static com.galridex.reader.activity.CommerceTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galridex.reader.R;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.fragments.WebReaderFragment;
import com.galridex.reader.utility.AppUtils;
import com.google.gson.JsonElement;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import app.adapters.SamplePagerAdapter;
import app.adapters.SamplePagerAdapter2;
import backend.BackendServer;

/** The sample reader's last page offers the full course; buying leads to checkout, unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SampleReaderEndPageTest {
    /**
     * Assigned on each test's first line and stopped by tearDown, so a test that never assigns it
     * leaves tearDown nothing to stop.
     */
    private BackendServer backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void endOfSamplePageLeadsToCheckout() throws Exception {
        // Starts a backend whose config turns on the second checkout flow in USD, and logs a user
        // in before any screen is built.
        backend = CommerceTestSupport.startAndLogIn("{\"paymentGateway\":\"razorpay\",\"currency\":\"USD\",\"checkoutV2\":true}");
        // Looks up the course with id commerce-course-1 in the backend's data and parses it with
        // the app's own parser as a course, so the price and id below are the ones the screen
        // shows.
        BookEntity book = AppUtils.parseBookEntity(new JSONObject(BackendServer.find(
                backend.data().getAsJsonArray("courses"), "_id", "commerce-course-1").toString()), "course", null);
        // A bare activity hosts the adapter's fragments; setup takes it through create, start and
        // resume so its fragment manager can commit at once.
        AppCompatActivity reader = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A one-item id list at position 0; with one sample section the adapter yields that
        // section and then the end page.
        SamplePagerAdapter adapter = new SamplePagerAdapter(reader.getSupportFragmentManager(),
                new ArrayList<>(Collections.singletonList(book.getBookId())), "course", 0, book);
        // Index 0 is the web reader for the sample and index 1 the end page.
        assertEquals(2, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof WebReaderFragment);

        Fragment endPage = adapter.getItem(1);
        // commitNow attaches the fragment synchronously, so its view already exists when
        // requireView runs; a plain commit would leave no view yet.
        reader.getSupportFragmentManager().beginTransaction().add(android.R.id.content, endPage).commitNow();
        View page = endPage.requireView();
        // The button text doubles as the failure message, and it must contain the course price as
        // the parser read it.
        assertTrue(text(page, R.id.sample_buy_button), text(page, R.id.sample_buy_button).contains(book.getPrice()));

        page.findViewById(R.id.sample_buy_button).performClick();
        // getNextStartedActivity takes the intent the click started off the shadow's queue.
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        // Each enrollment is compared by its itemId field; with no enrollments at all the loop
        // passes at once.
        for (JsonElement e : backend.list("enrollments")) // not enrolled: checkout is still to pay
            assertNotEquals(book.getBookId(), BackendServer.str(e.getAsJsonObject(), "itemId"));
    }

    @Test
    public void sharedBookLinkOpensItsSampleWithTheEndPage() throws Exception {
        backend = CommerceTestSupport.startAndLogIn("{\"paymentGateway\":\"razorpay\",\"currency\":\"USD\",\"checkoutV2\":true}");
        // The link's last path segment is the book's web slug, the same value the reader tests
        // pass as BOOK_WEB_URL.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://learn.example.test/store/eBooks/read/cp-algebra-workbook"));
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, link).setup().get();
        // The splash routes asynchronously, so the test idles until an intent is queued; peek
        // leaves it there for the next line to take.
        CommerceTestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent open = shadowOf(splash).getNextStartedActivity();
        assertEquals(FixedFormatReaderActivity.class.getName(), open.getComponent().getClassName());
        // Kept as a controller so the reader can be driven to destroy at the end.
        org.robolectric.android.controller.ActivityController<FixedFormatReaderActivity> controller = Robolectric.buildActivity(FixedFormatReaderActivity.class, open).setup();
        FixedFormatReaderActivity reader = controller.get();
        androidx.viewpager.widget.ViewPager pager = reader.findViewById(R.id.reader_sample_pager);
        // The pager's adapter appears after setup returns, so the test waits for it before
        // counting pages.
        CommerceTestSupport.idleUntil(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount()); // the one sample section, then the end page
        pager.setCurrentItem(1);
        // Polls until the item at position 1 is the preview fragment and has built its view, since
        // moving the pager creates that page asynchronously.
        CommerceTestSupport.idleUntil(() -> pager.getAdapter().instantiateItem(pager, 1) instanceof SamplePagerAdapter2.SamplePreviewFragment
                && ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView() != null);
        View end = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).requireView();
        // The exact label for this book's price.
        assertEquals("Buy $8", text(end, R.id.sample_buy_button));
        end.findViewById(R.id.sample_buy_button).performClick();
        assertEquals(OrderDetailsActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy(); // the contents' depth is kept until the reader goes
    }
}
