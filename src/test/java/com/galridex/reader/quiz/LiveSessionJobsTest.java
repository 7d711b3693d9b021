/*
 * Tests the live-session screens and jobs against a fresh local backend, with the seeded learner
 * logged in. Covered are the class-detail fetch, the My webinars cards, and the view-all webinar
 * cards with their landing pages. Those pages cover free, paid, refused and lapsed registration
 * and a guest who logs in from the registration sheet. Search, the library pager's tabs, the
 * community web page and storing an opened assessment are also tested. The helpers build host
 * activities, bind list cards directly through their adapters and seed registrations into the
 * backend's lists. Tests read those lists and change them inside synchronized blocks while server
 * threads use them.
 */
package com.galridex.reader.quiz;

import static com.galridex.reader.quiz.QuizTestSupport.nextStarted;
import static com.galridex.reader.quiz.QuizTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.community.activities.MessageActivity;
import com.galridex.reader.R;
import com.galridex.reader.activity.DyteLiveClassActivity;
import com.galridex.reader.activity.DyteMeetingActivity;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.activity.LibrarySearchActivity;
import com.galridex.reader.activity.OrderDetailsActivity;
import com.galridex.reader.activity.RazorPayActivity;
import com.galridex.reader.fragments.MyCoursesFragment;
import com.galridex.reader.fragments.LiveSessionsSearchFragment;
import com.galridex.reader.fragments.WebViewFragment;
import com.galridex.reader.home.activities.BaseActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity;
import com.galridex.reader.home.livesessions.MyLiveSessionsFragment;
import com.galridex.reader.home.livesessions.ViewAllLiveSessionsActivity;
import com.galridex.reader.models.LiveSessionModel;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.galridex.reader.onboarding.activities.SocialLoginTest;
import com.galridex.reader.utility.BundleKeys;
import com.galridex.reader.utility.ExamSession;
import com.galridex.reader.utility.LocaleHelper;
import com.galridex.reader.utility.NextBookmarkTask;
import com.galridex.reader.utility.SessionUtility;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import app.feed.LiveSessionAdapter;
import app.livesession.LiveClassViewModel;
import app.store.RegistrationDialog;
import app.store.StoreHomeTest;
import app.tabs.LiveSessionsPagerAdapter;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LiveSessionJobsTest {
    /**
     * Started before each test and stopped after it, so registrations, joins and transactions
     * never carry over between tests.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        QuizTestSupport.logIn();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Each call builds and fully sets up a new BaseActivity, used as a context, a fragment host
     * and the source of started intents.
     */
    private static BaseActivity host() {
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private static DownloadManager.Request enqueued(BaseActivity host) throws InterruptedException {
        // Robolectric's shadow of this DownloadManager records each request that is enqueued.
        DownloadManager dm = host.getSystemService(DownloadManager.class);
        // Waits for exactly one request, so index 0 below is the only download queued.
        waitFor(() -> shadowOf(dm).getRequestCount() == 1);
        return shadowOf(dm).getRequest(0);
    }

    /** The card at position p, made and bound by the list's adapter. */
    private static View card(LiveSessionAdapter adapter, RecyclerView list, int p) {
        // Creates and binds a holder for position p straight through the adapter, so the card
        // exists whether or not the RecyclerView laid it out. Each call makes a fresh view that
        // reflects the item at bind time.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(p));
        adapter.bindViewHolder(holder, p);
        return holder.itemView;
    }

    /** The seed learner registered for the session, as the server stores it. */
    private void register(String sessionId) {
        JsonObject reg = new JsonObject();
        reg.addProperty("liveSessionId", sessionId);
        // This is the same user id the email-login test later expects for the logged-in learner.
        reg.addProperty("userId", "u-100");
        // Adding straight to the stored list skips the registration endpoint. Tests call this
        // before any screen fetches sessions.
        backend.list("liveSessionRegistrations").add(reg);
    }

    /** Presses a card's button, which must be showing and enabled. */
    private static void press(View card, int id) {
        View button = card.findViewById(id);
        // performClick calls the listener even on a hidden or disabled view, so this assertion is
        // what makes the button's state part of the test.
        assertTrue(button.getVisibility() == View.VISIBLE && button.isEnabled());
        button.performClick();
    }

    @Test
    public void liveClassDetailComesFromTheServer() throws Exception {
        BaseActivity host = host();
        LiveClassViewModel vm = new ViewModelProvider(host).get(LiveClassViewModel.class);
        // Both ids are known to the seeded backend, so the detail arrives and the error flag stays
        // false.
        vm.fetchLiveClassDetail("live-j-course", "live-j-class");
        waitFor(() -> vm.getClassDetail().getValue() != null);
        assertTrue(vm.getClassDetail().getValue() != null && !vm.getDetailError().getValue());
        // An unknown class id makes the view model raise its error flag. Only the flag is awaited,
        // and the earlier detail is not checked again.
        vm.fetchLiveClassDetail("live-j-course", "live-j-none");
        waitFor(() -> vm.getDetailError().getValue());
        assertTrue(vm.getDetailError().getValue());
    }

    @Test
    public void myWebinarCardsJoinPlayDownloadAndDiscuss() throws Exception {
        // Three sessions are registered, but the default view lists two, the live and the upcoming
        // one. The past one appears only under the past chip.
        for (String id : new String[]{"live-j-now", "live-j-past", "live-j-soon"}) register(id);
        BaseActivity host = host();
        MyLiveSessionsFragment mine = new MyLiveSessionsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        RecyclerView list = mine.requireView().findViewById(R.id.sessions_recycler);
        LiveSessionAdapter cards = mine.getSessionListAdapter();
        waitFor(() -> cards.getItemCount() == 2);

        // On a card that is live now, the view_recording_button serves as the join button.
        press(card(cards, list, 0), R.id.view_recording_button);     // live now: join
        DyteLiveClassActivity live = Robolectric.buildActivity(DyteLiveClassActivity.class, nextStarted(host)).setup().get();
        live.findViewById(R.id.live_class_join_button).performClick();
        Intent join = nextStarted(live);
        assertEquals(DyteMeetingActivity.class.getName(), join.getComponent().getClassName());
        // The token the server issued for the join must be the one handed to the meeting screen.
        String token = backend.list("liveSessionJoins").get(0).getAsJsonObject().get("token").getAsString();
        assertEquals(token, join.getStringExtra("DYTE_PARTICIPANT_AUTH_TOKEN"));
        press(card(cards, list, 1), R.id.join_discussion);           // next term: discussion
        assertEquals(MessageActivity.class.getName(), nextStarted(host).getComponent().getClassName());

        // The past chip swaps the list's items, so the adapter now holds only the past session.
        mine.requireView().findViewById(R.id.past_chip).performClick();
        waitFor(() -> cards.getItemCount() == 1 && "live-j-past".equals(cards.getItems().get(0).getId()));
        View past = card(cards, list, 0);
        press(past, R.id.view_recording_button);
        Intent play = nextStarted(host);
        assertEquals(ExoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The recording plays from an HLS playlist under the backend's base URL, with a query
        // string after it.
        assertTrue(play.getDataString().startsWith(backend.baseUrl() + "livesession/live-j-past/index.m3u8?"));
        press(past, R.id.view_downloaded_notes);
        // The notes file is named from the session id followed by notes.zip.
        assertEquals("live-j-pastnotes.zip", shadowOf(enqueued(host)).getDestination().getLastPathSegment());
    }

    /** The upcoming webinars' card for the session, opened: its landing page. */
    private static LiveSessionsLandingPageActivity openCard(ViewAllLiveSessionsActivity all, LiveSessionAdapter cards, String id, String date) throws Exception {
        RecyclerView list = all.findViewById(R.id.live_sessions_recycler_view);
        // Scans forward until the id matches. An id not in the adapter's items ends in an
        // IndexOutOfBoundsException from get.
        int p = 0;
        while (!id.equals(cards.getItems().get(p).getId())) p++;
        View card = card(cards, list, p);
        // Formats the instant with the default zone and locale. The card and the landing page must
        // both show exactly this text.
        String shown = new SimpleDateFormat("dd MMMM yyyy").format(Date.from(Instant.parse(date)));
        assertEquals(shown, ((TextView) card.findViewById(R.id.txt_date)).getText().toString());
        card.performClick();
        LiveSessionsLandingPageActivity landing = Robolectric.buildActivity(LiveSessionsLandingPageActivity.class, nextStarted(all)).setup().get();
        // The landing page fills its date only after loading, so the test waits for non-empty text
        // before comparing.
        waitFor(() -> ((TextView) landing.findViewById(R.id.session_date)).getText().length() > 0);
        assertEquals(shown, ((TextView) landing.findViewById(R.id.session_date)).getText().toString());
        return landing;
    }

    /** Home, the store's live sessions, then view all: the upcoming webinars, loaded. */
    private static ViewAllLiveSessionsActivity allWebinars() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        // Matches the home screen's section header whose texts include the "Live sessions" title.
        Predicate<View> liveSessions = v -> v.getId() == R.id.title_layout && StoreHomeTest.texts(v).contains("Live sessions");
        waitFor(() -> StoreHomeTest.find(root, liveSessions) != null); // the store's live sessions, then view all
        StoreHomeTest.find(root, liveSessions).findViewById(R.id.view_more).performClick();
        ViewAllLiveSessionsActivity all = Robolectric.buildActivity(ViewAllLiveSessionsActivity.class, nextStarted(home)).setup().get();
        // More than one item shows that the view-all list has loaded from the server.
        waitFor(() -> ((RecyclerView) all.findViewById(R.id.live_sessions_recycler_view)).getAdapter().getItemCount() > 1);
        return all;
    }

    @Test
    public void webinarCardsShowTheirDatesAndRegisterForAFreeAndAPaidWebinar() throws Exception {
        // Registering the live session first gives one stored registration, which is why the free
        // registration below makes the count two.
        register("live-j-now");
        ViewAllLiveSessionsActivity all = allWebinars();
        LiveSessionAdapter cards = (LiveSessionAdapter) ((RecyclerView) all.findViewById(R.id.live_sessions_recycler_view)).getAdapter();

        // a registered learner joins the session that has begun
        LiveSessionsLandingPageActivity joined = openCard(all, cards, "live-j-now", "2020-01-01T10:00:00Z");
        // A registered learner on a session that has begun sees Join now instead of a register
        // label.
        assertEquals("Join now", ((TextView) joined.findViewById(R.id.register_btn)).getText().toString());
        joined.findViewById(R.id.register_btn).performClick();
        assertEquals(DyteLiveClassActivity.class.getName(), nextStarted(joined).getComponent().getClassName());

        LiveSessionsLandingPageActivity free = openCard(all, cards, "profile-ls-1", "2030-03-10T15:00:00Z");
        free.findViewById(R.id.register_btn).performClick();
        waitFor(() -> backend.list("liveSessionRegistrations").size() == 2);
        // Index 1 is the new registration, since index 0 is the one seeded above.
        assertEquals("profile-ls-1", backend.list("liveSessionRegistrations").get(1).getAsJsonObject().get("liveSessionId").getAsString());

        LiveSessionsLandingPageActivity paid = openCard(all, cards, "profile-ls-2", "2030-04-02T15:00:00Z");
        assertEquals("Register for $19", ((TextView) paid.findViewById(R.id.register_btn)).getText().toString());
        paid.findViewById(R.id.register_btn).performClick();
        Intent order = nextStarted(paid);
        assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        // the order for the webinar goes through billing to the razorpay gateway (a not-paid stand-in) with the key
        OrderDetailsActivity checkout = Robolectric.buildActivity(OrderDetailsActivity.class, order).setup().get();
        // Proceed is disabled until the order details load.
        waitFor(() -> checkout.findViewById(R.id.btn_proceed).isEnabled());
        checkout.findViewById(R.id.btn_proceed).performClick();
        // The first proceed moves on to the contact step, which is why its fields are looked up
        // only after the wait.
        waitFor(() -> checkout.findViewById(R.id.edt_phone_number) != null);
        ((TextView) checkout.findViewById(R.id.edt_name)).setText("Lee Learner");
        ((TextView) checkout.findViewById(R.id.edt_phone_number)).setText("5550100");
        checkout.findViewById(R.id.btn_proceed).performClick();
        Intent gateway = nextStarted(checkout);
        assertEquals(RazorPayActivity.class.getName(), gateway.getComponent().getClassName());
        // The gateway key comes from the seeded organization.
        assertEquals("rzp_test_seedorg", gateway.getStringExtra("payment_gateway_key"));
        com.google.gson.JsonObject stored = backend.list("transactions").get(0).getAsJsonObject(); // the webinar's price, stored as a webinar
        // The stored amount is 19.0 and the item type is livesession, so the $19 on the button and
        // the order agree.
        assertEquals("19.0 livesession", stored.get("TXNAMOUNT").getAsString() + " " + stored.getAsJsonArray("items").get(0).getAsJsonObject().get("type").getAsString());
        String orderId = stored.get("ORDERID").getAsString(); // the payment service confirms the 19 paid
        // Marks the stored order as paid on the backend, so the registration exists when the page
        // is opened again.
        com.galridex.reader.activity.CommerceTestSupport.confirmPaid(backend, orderId);
        // the learner is registered: the webinar's page says so, and the library's My webinars lists it
        LiveSessionsLandingPageActivity bought = openCard(all, cards, "profile-ls-2", "2030-04-02T15:00:00Z");
        waitFor(() -> bought.findViewById(R.id.registered_label).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, bought.findViewById(R.id.registered_label).getVisibility());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.library);
        waitFor(() -> home.findViewById(R.id.library_pager) != null);
        ((ViewPager) home.findViewById(R.id.library_pager)).setCurrentItem(1);
        // Matches the sessions list only once it contains the bought webinar's title.
        Predicate<View> mine = v -> v.getId() == R.id.sessions_recycler && StoreHomeTest.texts(v).contains("Exam preparation masterclass");
        waitFor(() -> StoreHomeTest.find(home.getWindow().getDecorView(), mine) != null);
        assertTrue(StoreHomeTest.find(home.getWindow().getDecorView(), mine) != null);
    }

    @Test
    public void aRefusedFreeRegistrationCanBeTriedAgainAndALapsedWebinarShowsNoRegisterBar() throws Exception {
        ViewAllLiveSessionsActivity all = allWebinars();
        LiveSessionAdapter cards = (LiveSessionAdapter) ((RecyclerView) all.findViewById(R.id.live_sessions_recycler_view)).getAdapter();
        LiveSessionsLandingPageActivity free = openCard(all, cards, "profile-ls-1", "2030-03-10T15:00:00Z");
        // The description is a WebView. These settings must keep file access off and never allow
        // mixed content.
        WebSettings settings = ((WebView) free.findViewById(R.id.txt_description)).getSettings();
        assertFalse(settings.getAllowFileAccess());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        // the last seat goes before the learner presses Register: the server refuses, and the button can be pressed again
        JsonObject session = BackendServer.find(backend.list("liveSessions"), "id", "profile-ls-1");
        synchronized (backend) {
            // A batch size of 0 leaves no seats, so the server refuses the registration.
            session.addProperty("batchSize", 0);
        }
        View register = free.findViewById(R.id.register_btn);
        register.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // After the refusal, the button must be enabled again and not left pressed, so the learner
        // can retry.
        assertTrue(register.isEnabled());
        assertFalse(register.isPressed());
        // The count is taken before the retry, so the check below needs exactly one new
        // registration.
        int registrations = backend.list("liveSessionRegistrations").size();
        synchronized (backend) {
            session.addProperty("batchSize", 100);
        }
        register.performClick();
        waitFor(() -> backend.list("liveSessionRegistrations").size() == registrations + 1);
        assertEquals(registrations + 1, backend.list("liveSessionRegistrations").size());

        // once the full webinar has ended, its page says it lapsed and shows no register bar
        synchronized (backend) {
            // A batch size of 1, together with the registration just made, leaves the webinar
            // full. The end time is already past.
            session.addProperty("batchSize", 1);
            session.addProperty("endTime", "2020-03-10T16:00:00.000+0000");
            session.remove("description");
        }
        LiveSessionsLandingPageActivity lapsed = openCard(all, cards, "profile-ls-1", "2030-03-10T15:00:00Z");
        // Advances the main looper's clock by 1.1 s so that delayed posts run before the chip is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("Webinar lapsed", ((TextView) lapsed.findViewById(R.id.generic_chip)).getText().toString());
        assertEquals(View.GONE, lapsed.findViewById(R.id.bottom_bar).getVisibility());
    }

    /** A guest on the free webinar presses Register: the sheet asks to log in. Its button with this id, shown whole, pressed. */
    private static LiveSessionsLandingPageActivity guestPressesOnTheSheet(int button, String label) throws Exception {
        // Logging out and clearing the auth token leave no session, so Register opens the login
        // sheet.
        SessionUtility.getInstance(RuntimeEnvironment.getApplication()).logout();
        com.galridex.applicationlevel.ApplicationLevel.getInstance().setAuthToken(""); // a guest: no session
        ViewAllLiveSessionsActivity all = allWebinars();
        LiveSessionsLandingPageActivity free = openCard(all, (LiveSessionAdapter) ((RecyclerView) all.findViewById(R.id.live_sessions_recycler_view)).getAdapter(),
                "profile-ls-1", "2030-03-10T15:00:00Z");
        free.findViewById(R.id.register_btn).performClick();
        // The sheet is the first fragment the landing page holds. Any other fragment at index 0
        // would fail the cast below.
        waitFor(() -> !free.getSupportFragmentManager().getFragments().isEmpty());
        TextView pressed = ((RegistrationDialog) free.getSupportFragmentManager().getFragments().get(0)).requireView().findViewById(button);
        assertEquals(label, pressed.getText().toString());
        assertShownWhole(pressed);
        pressed.performClick();
        return free;
    }

    /** The label's last line is not cut short, and all its lines fit the view's height. */
    public static void assertShownWhole(TextView label) {
        // An ellipsis count of 0 on the last line means no text was cut off at its end.
        assertEquals(0, label.getLayout().getEllipsisCount(label.getLineCount() - 1));
        // The space for text is the view's height minus its top and bottom compound padding. A
        // taller layout means some lines are clipped.
        assertTrue(label.getLayout().getHeight() <= label.getHeight() - label.getCompoundPaddingTop() - label.getCompoundPaddingBottom());
    }

    @Test
    public void guestWhoLogsInWithGoogleFromTheRegistrationSheetComesBackRegistered() throws Exception {
        LiveSessionsLandingPageActivity free = guestPressesOnTheSheet(R.id.registration_login_button, "Log in with Google"); // it opens the Google page
        org.robolectric.android.controller.ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, nextStarted(free)).setup();
        // Delivers the Google sign-in's return to the running login activity as a new intent.
        login.newIntent(SocialLoginTest.googlePageReturn(login.get(), "learner@learn.example.test"));
        Robolectric.buildActivity(LiveSessionsLandingPageActivity.class, nextStarted(login.get())).setup(); // back on the webinar, which registers
        // Only the registration made after login exists, because this test seeds none.
        waitFor(() -> backend.list("liveSessionRegistrations").size() == 1);
        assertEquals("profile-ls-1 u-100", backend.list("liveSessionRegistrations").get(0).getAsJsonObject().get("liveSessionId").getAsString()
                + " " + backend.list("liveSessionRegistrations").get(0).getAsJsonObject().get("userId").getAsString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void germanGuestReadsTheSheetsWholeEmailOrPhoneButtonOnAnUprightPhone() throws Exception {
        // Switches the app's language to German before any screen is built.
        LocaleHelper.setLocale(com.galridex.applicationlevel.ApplicationLevel.getInstance(), "de"); // as the settings' language picker does
        LiveSessionsLandingPageActivity free = guestPressesOnTheSheet(R.id.registration_email_phone_button, "Mit E-Mail-Adresse oder Telefonnummer anmelden");
        assertEquals(EmailPhoneLoginActivity.class.getName(), nextStarted(free).getComponent().getClassName());
    }

    @Test
    public void guestWhoLogsInWithAnEmailCodeFromTheRegistrationSheetComesBackRegisteredAndStaysSo() throws Exception {
        LiveSessionsLandingPageActivity free = guestPressesOnTheSheet(R.id.registration_email_phone_button, "Log in with email or phone");
        EmailPhoneLoginActivity login = Robolectric.buildActivity(EmailPhoneLoginActivity.class, nextStarted(free)).setup().get();
        ((TextView) login.findViewById(R.id.name_field)).setText("Lee Learner");
        ((TextView) login.findViewById(R.id.email_field)).setText("learner@learn.example.test");
        login.findViewById(R.id.next_button).performClick();
        TextView code = login.findViewById(R.id.otp_view);
        waitFor(() -> code.getVisibility() == View.VISIBLE);
        // Reads the code the backend stored when it sent the code and types it in.
        code.setText(backend.list("otps").get(0).getAsJsonObject().get("otp").getAsString()); // the code sent
        Robolectric.buildActivity(LiveSessionsLandingPageActivity.class, nextStarted(login)).setup(); // back on the webinar, which registers
        waitFor(() -> backend.list("liveSessionRegistrations").size() == 1);
        assertEquals("u-100", backend.list("liveSessionRegistrations").get(0).getAsJsonObject().get("userId").getAsString());
        com.galridex.applicationlevel.ApplicationLevel app = com.galridex.applicationlevel.ApplicationLevel.getInstance();
        // Clearing the id and running onCreate again checks that the id is restored from the
        // stored session.
        app.setUserId("");
        app.onCreate(); // the app starts again: it takes the id back from the stored session
        assertEquals("u-100", app.getUserId());
    }

    @Test
    public void searchListsTheMatchingUpcomingSessions() throws Exception {
        // Tab position 1 opens the search on its live-sessions results.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LibrarySearchActivity.class).putExtra(BundleKeys.tabPositionKey, 1);
        LibrarySearchActivity search = Robolectric.buildActivity(LibrarySearchActivity.class, open).setup().get();
        // Lets the search screen's delayed setup run before text is entered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        EditText box = search.findViewById(R.id.edt_search);
        box.setText("revision clinic");
        // The search action on the keyboard is what starts the search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        LiveSessionsSearchFragment results = null;
        for (Fragment f : search.getSupportFragmentManager().getFragments())
            if (f instanceof LiveSessionsSearchFragment) results = (LiveSessionsSearchFragment) f;
        // The lambda needs an effectively final variable. If no results fragment exists, the wait
        // fails on a null.
        LiveSessionsSearchFragment shown = results;
        waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() > 0);
        List<String> titles = new ArrayList<>();
        for (LiveSessionModel m : shown.getAdapter().getItems()) titles.add(m.getTitle());
        // The expected order is the order the adapter holds the results in.
        assertEquals(List.of("Revision clinic: next term", "Revision clinic: live now"), titles);
    }

    @Test
    public void liveSessionsPagerShowsCourseSearchThenMyWebinars() throws Exception {
        BaseActivity host = host();
        ViewPager pager = new ViewPager(host);
        // FragmentPagerAdapter needs its container to have an id, so the pager gets a generated
        // one.
        pager.setId(View.generateViewId());
        host.setContentView(pager);
        LiveSessionsPagerAdapter tabs = new LiveSessionsPagerAdapter(host.getSupportFragmentManager(), new ArrayList<>(List.of("Courses", "My webinars")));
        pager.setAdapter(tabs);
        // The condition is already true, so the call only gives the pager's pending fragment work
        // a turn before the fragments are listed.
        waitFor(() -> true);
        assertEquals("My webinars", tabs.getPageTitle(1));
        List<Class<?>> pages = new ArrayList<>();
        for (Fragment f : host.getSupportFragmentManager().getFragments()) pages.add(f.getClass());
        // The fragments appear in tab order: courses first, then the learner's webinars.
        assertEquals(List.of(MyCoursesFragment.class, MyLiveSessionsFragment.class), pages);
    }

    @Test
    public void communityTabLoadsTheServersSceneUrl() throws Exception {
        JsonObject org = backend.list("organizations").get(0).getAsJsonObject();
        // Gives the organization a scenes key and turns on its community feature. The login that
        // follows then sees the changed record.
        org.addProperty("scenesKey", "live-j-scenes");
        org.getAsJsonObject("features").addProperty("community", true);
        QuizTestSupport.logIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> true);
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.community);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof WebViewFragment);
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        String token = backend.list("sceneLogins").get(0).getAsJsonObject().get("token").getAsString();
        // The web page's URL is built from the base URL, the scenes key and the token the server
        // issued for the scenes login.
        assertEquals(backend.baseUrl() + "scenes/live-j-scenes?token=" + token, page.getArguments().getString("URL"));
    }

    @Test
    public void openedAssessmentIsStoredWithItsSections() throws Exception {
        BaseActivity host = host();
        // Loads the assessment with this title and id, then starts the next screen.
        new NextBookmarkTask(host, "Two-part English test", "live-j-quiz", false, "").execute();
        // Takes the started intent, which leaves only the stored ExamSession to check.
        nextStarted(host);
        ExamSession exam = ExamSession.getInstance();
        // getUserId returns the title given to the task, and the test expects it as is.
        assertEquals(List.of("live-j-quiz", "Two-part English test", 5), List.of(exam.getTestId(), exam.getUserId(), exam.getQuestionCount()));
        // Writing covers indexes 2 to 4, so its count is 4 - 2 + 1 = 3. findQuestionIndex returns
        // 0 for "reading".
        assertEquals(List.of(2, 4, 3, 0), List.of(exam.findFirstQuestionIndex("Writing"), exam.findLastQuestionIndex("Writing"),
                exam.getSectionQuestionCount("Writing"), exam.findQuestionIndex("reading")));
        // Indexes start at 0, so index 2 is the third question, live-j-q3.
        assertEquals("live-j-q3", exam.getQuestion(2).getQuestionId());
    }
}
