package com.galridex.reader.activity;

import static com.galridex.reader.activity.CommerceTestSupport.idleUntil;
import static com.galridex.reader.activity.CommerceTestSupport.text;
import static com.galridex.reader.activity.CommerceTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galridex.reader.R;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.ShoppingCartOrderEntity;
import com.galridex.reader.fragments.CartSheet;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.CheckoutLauncher;
import com.galridex.reader.home.activities.HomeActivity;
import com.idlestar.ratingstar.RatingStarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.store.StoreHomeTest;
import backend.BackendServer;

/** From the home store: a course card, its page, and what it leads to (checkout, plans, reviews, package, cart). */
@RunWith(RobolectricTestRunner.class)
public class CourseLandingPageTest {

    /**
     * Started anew before each test and stopped after it; tests edit and read its data directly.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Merged into org-1 before the login stores the organisation's config, so the app reads
        // these settings from its first request.
        backend = CommerceTestSupport.startAndLogIn("{\"paymentGateway\":\"razorpay\",\"currency\":\"USD\",\"checkoutV2\":true,"
                + "\"features\":{\"promoCodeSupport\":true,\"galridexAndroidAppSupport\":true}}");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The store card titled title, bound by its section's own adapter, or null while no shown section lists it. */
    static View storeCard(View view, String title) {
        // The home feed itself is skipped as a list because its items are sections; the loop below
        // searches them as child views.
        if (view instanceof RecyclerView && view.getId() != R.id.feed_recycler_view) {
            RecyclerView list = (RecyclerView) view;
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                // A new holder is created and bound for every position, so items the section has
                // not laid out (off screen) are found too; the view returned is this detached
                // copy, not the one on screen.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                View titleView = holder.itemView.findViewById(R.id.txt_title);
                if (titleView != null && text(holder.itemView, R.id.txt_title).equals(title)) return holder.itemView;
            }
        }
        // Otherwise descends through the child views and returns the first match, depth-first.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View card = storeCard(((android.view.ViewGroup) view).getChildAt(i), title);
            if (card != null) return card;
        }
        return null;
    }

    /** Home -> the store's card titled title (scrolling down its sections) -> its course page, loaded. */
    static CourseLandingPageActivity openFromStore(String title) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        // Counts the checks made; dividing by 15 keeps each section in view for 15 checks, each
        // running 50 ms of looper time: checks 0-14 show section 0, 15-29 section 1. min stops at
        // the last section.
        int[] tick = {0};
        idleUntil(() -> { // about a second on each section, down to the last
            RecyclerView feed = home.findViewById(R.id.feed_recycler_view);
            if (feed != null && feed.getAdapter() != null) feed.scrollToPosition(Math.min(tick[0]++ / 15, feed.getAdapter().getItemCount() - 1));
            return storeCard(root, title) != null;
        });
        // Tapping the card starts the course page, which is then built from that intent.
        storeCard(root, title).findViewById(R.id.layout_card).performClick();
        CourseLandingPageActivity page = Robolectric.buildActivity(CourseLandingPageActivity.class, next(home, CourseLandingPageActivity.class)).setup().get();
        // Waits until the page has loaded the course, so callers get a filled page.
        idleUntil(() -> text(page, R.id.txt_title).equals(title));
        return page;
    }

    /**
     * Waits until the activity starts something, takes that intent off the queue so the next call
     * sees the one after, and fails if it is not the expected screen.
     */
    static Intent next(Activity from, Class<?> expected) throws Exception {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void paidCourseCardOpensItsPageWhoseBuyButtonStoresAnUnpaidOrder() throws Exception {
        com.galridex.reader.utility.SessionUtility.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .putString("email", "org-1-learner@learn.example.test"); // the login as the e-mail login stores it (the server's userName)
        CourseLandingPageActivity page = openFromStore("Data Science Bootcamp");
        // The page's texts in order, checked as one list, so any added, missing or reordered text
        // fails the test.
        assertEquals(java.util.List.of("0", "Data Science Bootcamp", "$999", "$1499", "Reviews", "View all", "0.0 (0 ratings)", "Post review",
                "Contents", "Python warm-up", "Models and metrics", "Buy now"), StoreHomeTest.texts(page.getWindow().getDecorView()));

        page.findViewById(R.id.buy_button).performClick();
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class, next(page, OrderDetailsActivity.class)).setup().get();
        View root = order.findViewById(android.R.id.content);
        idleUntil(() -> text(root, R.id.txt_applied_coupon).equals("SAVE20") && text(root, R.id.txt_net_pay).contains("799.2"));
        // The login prompt and every extra-charge row stay hidden on this order screen.
        for (int row : new int[]{R.id.txt_login, R.id.rl_set_up_fee, R.id.rl_trial_days, R.id.rl_handling_fee, R.id.rl_gst}) // no nameless tax row
            assertEquals(View.GONE, root.findViewById(row).getVisibility());
        proceedWithBillingDetails(order);
        // The form's e-mail, which is not typed, is filled from the session without the org-1-
        // prefix stored above.
        assertEquals("learner@learn.example.test", text(root, R.id.edt_email));
        next(order, RazorPayActivity.class);
        com.google.gson.JsonObject stored = backend.data().getAsJsonArray("transactions").get(0).getAsJsonObject();
        // Stored at 799.2, the price after SAVE20, and unpaid.
        assertEquals("799.2", stored.get("TXNAMOUNT").getAsString());
        assertEquals("TXN_INITIATED", stored.get("STATUS").getAsString());
    }

    /** The order screen's Proceed, the billing details it shows filled in, Proceed again. */
    static void proceedWithBillingDetails(OrderDetailsActivity order) throws Exception {
        View root = order.findViewById(android.R.id.content);
        // The first Proceed shows the billing fragment; the second, after name and phone are
        // typed, submits it.
        root.findViewById(R.id.btn_proceed).performClick();
        idleUntil(() -> order.getSupportFragmentManager().findFragmentById(R.id.frame_billing_details) != null);
        type(root, R.id.edt_name, "Lee Learner");
        type(root, R.id.edt_phone_number, "5550100");
        root.findViewById(R.id.btn_proceed).performClick();
    }

    @Test
    public void coursePageOpensItsReviewsWhereTheLearnerPostsOne() throws Exception {
        CourseLandingPageActivity page = openFromStore("Data Science Bootcamp");
        page.findViewById(R.id.btn_post_review).performClick();
        Intent intent = next(page, ReviewDetailActivity.class);
        // The review screen is opened for this course's id.
        assertEquals("commerce-course-1", intent.getStringExtra("COURSE_ID"));
        ReviewDetailActivity reviews = Robolectric.buildActivity(ReviewDetailActivity.class, intent).setup().get();
        RatingStarView stars = reviews.findViewById(R.id.add_user_rating_bar);
        stars.setRating(5);
        stars.performClick();
        // The 250 ms of looper time lets any delayed work the rating tap posted run before the
        // text is typed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        type(reviews, R.id.et_write_a_review, "Worth every hour");
        reviews.findViewById(R.id.btn_post_review).performClick();
        idleUntil(() -> backend.data().toString().contains("Worth every hour"));
        assertTrue(backend.data().getAsJsonArray("courseReviews").toString().contains("\"courseId\":\"commerce-course-1\""));
    }

    /** The course page's Pick a plan -> the plan at this place in the list -> its order screen's intent. */
    private static Intent pickPlan(CourseLandingPageActivity page, int place) throws Exception {
        page.findViewById(R.id.btn_pick_a_plan).performClick();
        idleUntil(() -> page.getSupportFragmentManager().findFragmentByTag("pricing_plans") != null
                && page.getSupportFragmentManager().findFragmentByTag("pricing_plans").getView() != null);
        View sheet = page.getSupportFragmentManager().findFragmentByTag("pricing_plans").getView();
        RecyclerView plans = sheet.findViewById(R.id.plans_list);
        // Laid out so the rows exist; place counts from zero.
        plans.measure(1080 | View.MeasureSpec.EXACTLY, 1920 | View.MeasureSpec.AT_MOST);
        plans.layout(0, 0, 1080, 1920);
        plans.getChildAt(place).performClick();
        sheet.findViewById(R.id.enroll_button).performClick();
        return next(page, OrderDetailsActivity.class);
    }

    @Test
    public void pickedPlanGoesToCheckoutAtItsPriceMrpAndBestCode() throws Exception {
        CourseLandingPageActivity page = openFromStore("Public Speaking Masterclass");
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_pick_a_plan).getVisibility());
        Intent intent = pickPlan(page, 1);
        ShoppingCartOrderEntity item = (ShoppingCartOrderEntity) intent.getSerializableExtra("ITEM");
        // The plan at place 1 carries subtotal and MRP both 899 and its variant id v2 in the
        // item's JSON.
        assertEquals("899 899", item.getSubTotal() + " " + item.getMrp());
        assertTrue(item.getItemJsonObject().contains("\"pid\":\"v2\""));
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        // 899 less 20% is 719.2, shown with two decimals as $719.20.
        idleUntil(() -> text(order, R.id.txt_applied_coupon).equals("SAVE20") && text(order, R.id.txt_net_pay).contains("719.2"));
        assertEquals("$899 SAVE20 $719.20", text(order, R.id.txt_course_price) + " " + text(order, R.id.txt_applied_coupon) + " " + text(order, R.id.txt_net_pay));

        // the instalment plan: one instalment's price for 4 weeks, no code or coins; its order, paid, puts the learner on the plan, due a week on
        OrderDetailsActivity instalment = Robolectric.buildActivity(OrderDetailsActivity.class, pickPlan(page, 2)).setup().get();
        // The label starts with a space, so the assertion below appends it to the price as it
        // stands.
        idleUntil(() -> text(instalment, R.id.txt_instalment_count).equals(" x 4 weeks"));
        assertTrue(instalment.findViewById(R.id.txt_instalment_count).isShown()); // beside the price, with the billing form
        proceedWithBillingDetails(instalment);
        next(instalment, RazorPayActivity.class);
        // After Proceed the screen shows one instalment's $125 with the code and coin fields
        // empty.
        assertEquals("$125 x 4 weeks, code: , coins: ", text(instalment, R.id.txt_course_price) + text(instalment, R.id.txt_instalment_count)
                + ", code: " + text(instalment, R.id.txt_applied_coupon) + ", coins: " + text(instalment, R.id.txt_wallet_coins));
        com.google.gson.JsonObject stored = backend.list("transactions").get(0).getAsJsonObject();
        // Only the one instalment, 125.0, is charged now.
        assertEquals("125.0 TXN_INITIATED", stored.get("TXNAMOUNT").getAsString() + " " + stored.get("STATUS").getAsString());
        // Confirming the payment enrols the learner; the newest enrolment's date is then moved
        // back three days.
        CommerceTestSupport.confirmPaid(backend, stored.get("ORDERID").getAsString());
        com.google.gson.JsonObject mine = backend.list("enrollments").get(backend.list("enrollments").size() - 1).getAsJsonObject(); // bought 3 days ago
        mine.addProperty("createdDate", java.time.Instant.parse(mine.get("createdDate").getAsString()).minus(Duration.ofDays(3)).toString());
        View row = CourseTocActivity2Test.libraryRow(Robolectric.buildActivity(HomeActivity.class).setup().get(), "Public Speaking Masterclass");
        // Due a week after enrolling with three days gone: 7 - 3 = 4 days.
        assertEquals("Payment due in 4 days", text(row, R.id.txt_payment_duration));
    }

    @Test
    public void packagePageShowsItsBooksVideosAndAssessments() throws Exception {
        CourseLandingPageActivity page = openFromStore("Science Bundle");
        // The bundle's page lists its 2 courses.
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.rv_package_courses)).getAdapter().getItemCount());
        page.findViewById(R.id.package_chip).performClick();
        ActivityController<StorePackageDetailActivity> controller = Robolectric.buildActivity(StorePackageDetailActivity.class, next(page, StorePackageDetailActivity.class)).setup();
        StorePackageDetailActivity pkg = controller.get();
        ViewPager pager = pkg.findViewById(R.id.package_pager);
        String[] shown = {"Physics Problem Book", "Lab Demonstrations", "Science Mock Test"};
        // Tabs 1 to 3 hold the books, videos and assessments; each is checked by a title it must
        // show.
        for (int tab = 1; tab <= 3; tab++) {
            pager.setCurrentItem(tab);
            String title = shown[tab - 1];
            idleUntil(() -> StoreHomeTest.texts(pkg.getWindow().getDecorView()).contains(title));
            assertTrue(title, StoreHomeTest.texts(pkg.getWindow().getDecorView()).contains(title));
        }
        controller.pause().stop().destroy(); // the package's lists are shared until its page closes
    }

    @Test
    public void storeFeedCourseKeepsItsJsonSoItsCheckoutOffersTheBestCode() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        java.util.Map<?, ?> feed = new com.google.gson.Gson().fromJson(app.api.ApiClient.requestGet(
                "bs/organizations/org-1/subFilters/v3", new java.util.HashMap<>()).getBody(), java.util.Map.class);
        // The feed is parsed into BookEntity objects by AppUtils, and the purchase starts from
        // that object, so the checkout must still find the best code from the course JSON it kept.
        BookEntity bootcamp = AppUtils.parseSubHomeBooks(null, ((java.util.Map<?, ?>) feed.get("subHome")).get("data")).stream()
                .filter(b -> b.getTitle().equals("Data Science Bootcamp")).findFirst().get();
        CheckoutLauncher.startPurchase(bootcamp, home, true);
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class, next(home, OrderDetailsActivity.class)).setup().get();
        idleUntil(() -> text(order, R.id.txt_applied_coupon).equals("SAVE20"));
        assertEquals("SAVE20", text(order, R.id.txt_applied_coupon));
    }

    /** The courses put in the cart from their pages; the cart's checkout that the last opens. */
    private static Intent inTheCart(String... titles) throws Exception {
        Intent cart = null;
        // Each page's cart icon starts the cart checkout; only the last intent is kept and
        // returned.
        for (String title : titles) {
            CourseLandingPageActivity page = openFromStore(title);
            page.findViewById(R.id.iv_cart).performClick();
            cart = next(page, BillingDetailsActivity.class);
        }
        return cart;
    }

    private static Intent twoInTheCart() throws Exception {
        return inTheCart("Data Science Bootcamp", "Creative Writing Workshop"); // the second from the store's seed
    }

    /** The cart's checkout: billing details filled in, Pay now; the order the stand-in stores. */
    private com.google.gson.JsonObject checkOut(Intent cart) throws Exception {
        payNow(cart);
        idleUntil(() -> backend.data().getAsJsonArray("transactions").size() > 0);
        return backend.data().getAsJsonArray("transactions").get(0).getAsJsonObject();
    }

    /** The cart's checkout: billing details filled in, Submit, Pay now tapped. */
    private static BillingDetailsActivity payNow(Intent cart) throws Exception {
        BillingDetailsActivity billing = Robolectric.buildActivity(BillingDetailsActivity.class, cart).setup().get();
        View root = billing.getWindow().getDecorView();
        // The name field is ll_main's second child, a row with its own edt.
        type(((android.view.ViewGroup) root.findViewById(R.id.ll_main)).getChildAt(1), R.id.edt, "Lee Learner");
        type(root, R.id.phone_number_edit, "5550100");
        root.findViewById(R.id.submit_button).performClick();
        // Pay now is only tapped once it is shown after Submit.
        idleUntil(() -> root.findViewById(R.id.btn_pay_now) != null && root.findViewById(R.id.btn_pay_now).isShown());
        root.findViewById(R.id.btn_pay_now).performClick();
        return billing;
    }

    @Test
    public void twoCoursesAddedToTheCartAreCheckedOutTogether() throws Exception {
        Intent cart = twoInTheCart();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home banner counts the cart's items.
        assertEquals("2 items", text(home, R.id.banner_title));
        // A deep copy of the sessions is held so they can be put back after the refused checkout.
        com.google.gson.JsonObject sessions = backend.data().getAsJsonObject("sessions"), held = sessions.deepCopy();
        dropTheSession(null); // the checkout refused, the app running
        BillingDetailsActivity refused = payNow(cart);
        // With no session the checkout is refused: the screen finishes with the generic error
        // toast and no order is stored.
        idleUntil(refused::isFinishing);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.data().getAsJsonArray("transactions").size());
        // Putting the held entries back restores the learner's session, so the same cart then
        // checks out.
        held.entrySet().forEach(e -> sessions.add(e.getKey(), e.getValue()));

        com.google.gson.JsonObject stored = checkOut(cart);
        assertEquals(2, stored.getAsJsonArray("items").size());
        com.google.gson.JsonObject second = stored.getAsJsonArray("items").get(1).getAsJsonObject();
        // The second item is the seed's store_c3 at 299.0.
        assertEquals("store_c3 299.0", second.get("id").getAsString() + " " + second.get("price"));
        assertEquals("TXN_INITIATED", stored.get("STATUS").getAsString());
    }

    /** Home -> Account tab -> the button with this id, tapped; home, with only what the tap opened to come. */
    private static HomeActivity tapOnTheAccountTab(int button) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) home.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.account);
        // Waits for the button, then drains what Home started by itself, so the caller's next
        // started activity is the tap's.
        idleUntil(() -> home.findViewById(button) != null);
        while (shadowOf(home).getNextStartedActivity() != null) ; // what home opened on its own
        home.findViewById(button).performClick();
        return home;
    }

    @Test
    public void cartKeptThroughARestartIsCheckedOutWithTheNextCourse() throws Exception {
        inTheCart("Data Science Bootcamp", "Creative Writing Workshop", "Public Speaking Masterclass");
        // Clearing the in-memory cart and running the application's onCreate again stands for a
        // new process.
        CartSheet.getInstance().reset(); // a new process holds nothing in memory
        com.galridex.applicationlevel.ApplicationLevel.getInstance().onCreate(); // the app starts again
        Intent cart = inTheCart("Algebra for Beginners");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Four items: the three added before the restart, which can only come back from storage
        // since memory was cleared, and the one added after it.
        assertEquals("4 items", text(home, R.id.banner_title));
        assertEquals(4, checkOut(cart).getAsJsonArray("items").size());
    }

    /** The server drops the learner's session; with a new password, the password was changed there too. */
    private void dropTheSession(String newPassword) throws InterruptedException {
        // Waits first so that no answer to a request made with the old session arrives after the
        // drop.
        untilNoRequestIsOpen();
        // Emptying sessions signs every user out on the server.
        backend.data().getAsJsonObject("sessions").keySet().clear();
        if (newPassword != null) backend.list("users").forEach(u -> {
            if (u.getAsJsonObject().get("userId").getAsString().equals("u-100")) u.getAsJsonObject().addProperty("password", newPassword);
        });
    }

    /** Waits until the app has no request open, so that no screen's answer comes in after the server dropped the session. */
    private static void untilNoRequestIsOpen() throws InterruptedException {
        // Counts checks in a row that found no request open; three are needed, so a request
        // starting between two checks is not missed.
        int[] quiet = {0}; // looks in a row that found none
        idleUntil(() -> {
            // A request counts as open while any thread's stack is in an AsyncTask's
            // doInBackground, OkHttp's getResponseWithInterceptorChain or the JDK's
            // HttpURLConnection.
            boolean open = Thread.getAllStackTraces().values().stream().anyMatch(stack -> java.util.Arrays.stream(stack).anyMatch(f ->
                    f.getMethodName().equals("doInBackground") || f.getMethodName().equals("getResponseWithInterceptorChain")
                            || f.getClassName().startsWith("sun.net.www.protocol.http.HttpURLConnection")));
            quiet[0] = open ? 0 : quiet[0] + 1;
            return quiet[0] >= 3;
        });
    }

    /** Home -> Account -> Purchase history, the session dropped on the server: where the app's new start leads. */
    private static Intent purchaseHistoryAfterTheSessionEnded() throws Exception {
        HomeActivity home = tapOnTheAccountTab(R.id.purchase_history_button);
        PurchaseHistoryActivity history = Robolectric.buildActivity(PurchaseHistoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Ending the session restarts the app; the history screen starts the splash.
        idleUntil(() -> shadowOf(history).peekNextStartedActivity() != null); // the session ends: the app starts again
        // The splash run on that restart; its next screen is Home if it signs the learner in again
        // or the login screen if not.
        return SplashScreenActivityTest.startSplash(shadowOf(history).getNextStartedActivity());
    }

    /** Home -> Community -> Trending, the session dropped (dropTheSession) -> the first hashtag's feed: where the app's new start leads. */
    private Intent hashtagFeedAfterTheSessionEnded(String newPassword) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets Home finish starting before its own started activities are drained.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        while (shadowOf(home).getNextStartedActivity() != null) ; // what home opened on its own
        ((com.google.android.material.bottomnavigation.BottomNavigationView) home.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.community);
        CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class, next(home, CommunityActivity.class)).setup().get();
        ((ViewPager) community.findViewById(R.id.store_home_viewpager)).setCurrentItem(2);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the third tab's fragment.
        RecyclerView tags = community.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.store_home_viewpager + ":2")
                .requireView().findViewById(R.id.discussion_vertical_list);
        idleUntil(() -> tags.getChildCount() > 0);
        // Dropped only after the hashtags have loaded, so the refusal comes from the feed the tap
        // opens.
        dropTheSession(newPassword);
        tags.getChildAt(0).performClick();
        TrendingFeedsActivity feed = Robolectric.buildActivity(TrendingFeedsActivity.class, next(community, TrendingFeedsActivity.class)).setup().get();
        idleUntil(() -> shadowOf(feed).peekNextStartedActivity() != null); // the session ends: the app starts again
        return SplashScreenActivityTest.startSplash(shadowOf(feed).getNextStartedActivity());
    }

    /** The login screen the splash opened, with its message; e-mail login, a wrong password refused, then password: Home. */
    private static void loginScreenLogsInWith(Intent login, String password) throws Exception {
        assertEquals(com.galridex.reader.onboarding.activities.LoginActivity.class.getName(), login.getComponent().getClassName());
        Activity loginScreen = Robolectric.buildActivity(com.galridex.reader.onboarding.activities.LoginActivity.class, login).setup().get();
        // The login screen opens with the splash's failed sign-in shown as an error dialog.
        assertEquals("Invalid email or password", text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        assertTrue(loginScreen.findViewById(R.id.tv_skip).isShown()); // Skip for now, as on any start of this organisation
        loginScreen.findViewById(R.id.btn_email).performClick();
        Activity email = Robolectric.buildActivity(com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity.class,
                next(loginScreen, com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity.class)).setup().get();
        type(email, R.id.email_field, "learner@learn.example.test");
        type(email, R.id.password_field, "secret123");
        // The latest dialog is captured before Next, so the wait ends only on a new one: the old
        // password, secret123, is refused after the change.
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        email.findViewById(R.id.next_button).performClick();
        idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != shown);
        assertEquals("Invalid email or password", text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        type(email, R.id.password_field, password);
        email.findViewById(R.id.next_button).performClick();
        next(email, HomeActivity.class);
    }

    @Test
    public void sessionTheServerDroppedEndsOnALoginScreenThatLogsInWithAnEmptyCart() throws Exception {
        // Turns on a public community and skips the sign-up welcome screen, so Home shows the
        // Community tab and a restart goes straight to login.
        com.google.gson.JsonObject org = backend.data().getAsJsonArray("organizations").get(0).getAsJsonObject();
        org.getAsJsonObject("features").addProperty("community", true);
        org.add("communitySettings", com.google.gson.JsonParser.parseString("{public:true}"));
        org.addProperty("skipSignUpWelcomeScreen", true);
        // Runs the splash once so the organisation's first start is behind the rest of the test.
        SplashScreenActivityTest.startSplash(null); // the app's first start
        twoInTheCart();
        CourseLandingPageActivity page = openFromStore("Data Science Bootcamp");
        dropTheSession(null);
        page.findViewById(R.id.buy_button).performClick(); // Buy now -> Proceed: the billing details refused, no order
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class, next(page, OrderDetailsActivity.class)).setup().get();
        proceedWithBillingDetails(order);
        untilNoRequestIsOpen();
        // The refused billing step stored no order.
        assertEquals(0, backend.data().getAsJsonArray("transactions").size());
        // Password unchanged: the restart signs in again with the stored credentials and lands on
        // Home.
        assertEquals(HomeActivity.class.getName(), purchaseHistoryAfterTheSessionEnded().getComponent().getClassName()); // signed in again
        dropTheSession("changed-pass9");
        // With the password changed the restart ends on the login screen, and the cart is already
        // empty for whoever logs in next.
        Intent login = purchaseHistoryAfterTheSessionEnded();
        assertTrue(CartSheet.getInstance().getCartItems().isEmpty()); // the next learner's cart
        loginScreenLogsInWith(login, "changed-pass9");
        // the password unchanged: the new start signs the learner in again
        assertEquals(HomeActivity.class.getName(), hashtagFeedAfterTheSessionEnded(null).getComponent().getClassName());
        // The same with a dropped session found from the hashtag feed, this time after a password
        // change.
        loginScreenLogsInWith(hashtagFeedAfterTheSessionEnded("changed-pass10"), "changed-pass10");
    }

    @Test
    public void accountLogOutLeavesTheGuestAnEmptyCart() throws Exception {
        twoInTheCart();
        HomeActivity home = tapOnTheAccountTab(R.id.log_out_button);
        Activity login = Robolectric.buildActivity(com.galridex.reader.onboarding.activities.LoginActivity.class,
                SplashScreenActivityTest.startSplash(shadowOf(home).getNextStartedActivity())).setup().get(); // the app starts again
        login.findViewById(R.id.tv_skip).performClick(); // Skip for now
        HomeActivity guest = Robolectric.buildActivity(HomeActivity.class, next(login, HomeActivity.class)).setup().get();
        // The guest's home shows no cart banner, and the cart holds nothing.
        assertEquals(View.GONE, guest.findViewById(R.id.banner_view).getVisibility());
        assertTrue(CartSheet.getInstance().getCartItems().isEmpty());
    }

    @Test
    public void guestCartGoesThroughLoginToTheCartCheckout() throws Exception {
        // An empty cart and no logged-in learner, so the page's cart tap leads to login.
        CartSheet.getInstance().reset();
        com.galridex.reader.utility.SessionUtility.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).logout();
        CourseLandingPageActivity page = openFromStore("Data Science Bootcamp");
        page.findViewById(R.id.frame_cart).performClick();
        Intent login = next(page, com.galridex.reader.onboarding.activities.LoginActivity.class);
        // The login gets IS_CART_READY as the string "true"; after the e-mail login below, the
        // next screen is the cart checkout.
        assertEquals("true", login.getStringExtra("IS_CART_READY"));
        android.app.Activity loginScreen = Robolectric.buildActivity(com.galridex.reader.onboarding.activities.LoginActivity.class, login).setup().get();
        loginScreen.findViewById(R.id.btn_email).performClick();
        android.app.Activity email = Robolectric.buildActivity(com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity.class,
                next(loginScreen, com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity.class)).setup().get();
        type(email, R.id.email_field, "learner@learn.example.test");
        type(email, R.id.password_field, "secret123");
        email.findViewById(R.id.next_button).performClick();
        next(email, BillingDetailsActivity.class);
    }
}
