/*
 * Drives the home screen in Robolectric against a fresh local backend with a logged-in learner. It
 * covers tab selection from the launch intent, the side drawer, the offline page and its retry,
 * and the terms dialog. It also covers the offers banner, the membership banner through to a
 * stored unpaid order, re-tapping tabs, the membership card text and the community screen. Most
 * tests first edit the backend's seeded JSON, such as organisation features or the learner's
 * membership, and log in again so the app fetches the changed data. They then build HomeActivity
 * and wait on the main looper until the view under test appears.
 */
package app.store;

import static app.store.StoreHomeTest.idleUntil;
import static app.store.StoreHomeTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.galridex.reader.R;
import com.galridex.reader.activity.CommunityActivity;
import com.galridex.reader.activity.OrderDetailsActivity;
import com.galridex.reader.activity.RazorPayActivity;
import com.galridex.reader.fragments.TermsDialog;
import com.galridex.reader.profile.ProfileSupport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galridex.reader.fragments.NoConnectionFragment;
import com.galridex.reader.home.activities.ContactUsActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.time.LocalDate;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        // Every test starts logged in; tests that change organisation or user data log in again
        // afterwards so the app reloads it.
        logIn();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds and sets up HomeActivity with the GO_TO_TAB extra, then drains the main looper so
     * posted work has run before the caller inspects views.
     */
    private static HomeActivity home(String goToTab) {
        Intent intent = new Intent().putExtra("GO_TO_TAB", goToTab);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int selectedTab(HomeActivity activity) {
        return ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).getSelectedItemId();
    }

    @Test
    public void goToTabOpensItsTabAndAnUnknownNameOpensTheStore() {
        // A known tab name selects that bottom-navigation item; an unknown one falls back to the
        // home item, with the new store fragment in the container.
        assertEquals(R.id.library, selectedTab(home("LIBRARY")));
        HomeActivity unknown = home("NO_SUCH_TAB");
        assertEquals(R.id.home, selectedTab(unknown));
        assertTrue(unknown.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof StoreFragment2);
    }

    @Test
    public void drawerOpensFromTheStoreAndAnEntryActs() {
        HomeActivity activity = home(null);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.menu_button).performClick();
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        // Takes up to 40 steps of 50 ms, two seconds of looper time, and stops as soon as the
        // drawer reports open; each step also draws the window so that work done while drawing
        // gets to run.
        for (int i = 0; i < 40 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        activity.findViewById(R.id.txt_contact_us).performClick();
        assertEquals(ContactUsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineStoreRetriesOnceTheConnectionIsBack() throws Exception {
        // The offline page is checked on the old store, so the organisation is switched to it and
        // the learner logged in again to pick that up.
        StoreHomeTest.oldStore(backend);
        logIn();
        ConnectivityManager cm = (ConnectivityManager) androidx.test.core.app.ApplicationProvider
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the connection can be restored later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The connectivity shadow now reports a disconnected Wi-Fi network, so the home tab is
        // expected to show the no-connection fragment with its retry button.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        HomeActivity activity = home(null);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.home);
        idleUntil(() -> activity.findViewById(R.id.retry_button) != null);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(String.valueOf(shown), shown instanceof NoConnectionFragment);

        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.retry_button).performClick();
        // While still offline, retry must start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.retry_button).performClick();
        // Once online, retry restarts HomeActivity and finishes the current one.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Tests edit this organisation object in place and rely on the backend serving the edited copy
     * on the next fetch.
     */
    private JsonObject org() {
        return BackendServer.find(backend.data().getAsJsonArray("organizations"), "_id", "org-1");
    }

    /**
     * Returns the first attached fragment of the given type, or null, so dialogs and sheets
     * outside the frame container can be found.
     */
    private static <T> T shown(HomeActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    @Test
    public void termsShownAfterLoginStayUntilAccepted() throws Exception {
        // The test expects that raising the organisation's terms version and logging in again
        // makes the terms dialog show on the next home launch.
        org().addProperty("termsOfUseVersion", 2);
        logIn();
        HomeActivity activity = home(null);
        TermsDialog terms = shown(activity, TermsDialog.class);
        assertTrue(terms != null && terms.getDialog().isShowing());
        ((android.app.AlertDialog) terms.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(terms.isAdded());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof StoreFragment2);
    }

    @Test
    public void offersBannerShowsItsDotsAndSlides() throws Exception {
        // Two offers in the seeded organisation give two banner pages, hence two dots.
        org().add("offers", JsonParser.parseString("[{imageUrl:'/offers/1.png',url:'https://example.test/1'},"
                + "{imageUrl:'/offers/2.png',url:'https://example.test/2'}]"));
        StoreHomeTest.oldStore(backend);
        logIn();
        HomeActivity activity = home(null);
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.dots_layout)).getChildCount());
        // Nine seconds of looper time must let the banner advance on its own from page 0 to page
        // 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void renewalBannerOpensThePlansWithTheirBenefitsAndAPlansOrderShowsItsPrice() throws Exception {
        org().getAsJsonObject("features").addProperty("membership", true);
        JsonObject learner = BackendServer.find(backend.data().getAsJsonArray("users"), "userId", "u-100");
        learner.addProperty("role", "student");
        // This is an active monthly membership whose next billing date is three days away; the
        // test expects it to bring up the renewal banner.
        learner.add("membership", JsonParser.parseString("{status:'active',subscriptionId:'sub-1',planType:'monthly',nextBillingDate:'"
                + LocalDate.now().plusDays(3) + "'}"));
        ProfileSupport.login("learner@learn.example.test", "secret123");
        HomeActivity activity = home(null);
        idleUntil(() -> activity.findViewById(R.id.membership_banner).isShown());
        activity.findViewById(R.id.btn_renew).performClick();
        // Waits until the plans sheet is attached and its content layout is shown before reading
        // its lists.
        idleUntil(() -> shown(activity, MembershipBottomSheet.class) != null
                && shown(activity, MembershipBottomSheet.class).requireView().findViewById(R.id.content_layout).isShown());
        View sheet = shown(activity, MembershipBottomSheet.class).requireView();
        // The seeded plans are expected to list three benefits, with the monthly and yearly cards
        // both visible.
        assertEquals(3, ((RecyclerView) sheet.findViewById(R.id.benefits_list)).getAdapter().getItemCount());
        assertTrue(sheet.findViewById(R.id.monthly_plan_card).isShown() && sheet.findViewById(R.id.yearly_plan_card).isShown());

        sheet.findViewById(R.id.quarterly_plan_card).performClick();
        // Choosing the quarterly plan starts the order screen, and the intent it started is used
        // to build that activity directly.
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idleUntil(() -> order.findViewById(R.id.txt_title).isShown());
        // The order screen must show the membership's title and its price written with two
        // decimals.
        assertTrue(StoreHomeTest.texts(order.getWindow().getDecorView()).containsAll(java.util.List.of("Example Academy Membership", "$48.60")));
        // Buy now after the billing form: the plan's order is stored unpaid at its price, and the gateway opens.
        idleUntil(() -> order.findViewById(R.id.edt_phone_number) != null);
        ((TextView) order.findViewById(R.id.edt_name)).setText("Lee Learner");
        ((TextView) order.findViewById(R.id.edt_phone_number)).setText("5550100");
        order.findViewById(R.id.btn_proceed).performClick();
        idleUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        assertEquals(RazorPayActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        JsonObject stored = backend.data().getAsJsonArray("transactions").get(0).getAsJsonObject();
        // The stored amount is compared as 48.6 rather than the screen's $48.60, and the status
        // and item type mark an initiated, unpaid membership purchase.
        assertEquals("48.6 TXN_INITIATED membership", stored.get("TXNAMOUNT").getAsString() + " " + stored.get("STATUS").getAsString()
                + " " + stored.getAsJsonArray("items").get(0).getAsJsonObject().get("type").getAsString()); // stored as a plan bought
    }

    @Test
    public void accountAndCommunityTabsTappedAgainKeepTheirPage() throws Exception {
        org().getAsJsonObject("features").addProperty("discussion", true);
        logIn();
        HomeActivity activity = home(null);
        BottomNavigationView nav = activity.findViewById(R.id.bottom_nav);
        // For each tab the test selects it, lets 300 ms of looper time pass, notes the page in the
        // container and selects it again; that same page must still be visible and must not be the
        // store.
        for (int tab : new int[] {R.id.account, R.id.community}) {
            nav.setSelectedItemId(tab);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            nav.setSelectedItemId(tab);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertTrue(String.valueOf(page), !(page instanceof StoreFragment2) && page.isVisible());
        }
    }

    @Test
    public void membershipCardSaysExpiredForACancelledMembershipOnly() throws Exception {
        org().getAsJsonObject("features").addProperty("membership", true);
        JsonObject learner = BackendServer.find(backend.data().getAsJsonArray("users"), "userId", "u-100");
        // Runs once with an active and once with a cancelled membership, each billed in 20 days,
        // logging in and building a new home each time.
        for (String status : new String[] {"active", "cancelled"}) {
            learner.add("membership", JsonParser.parseString("{status:'" + status + "',subscriptionId:'sub-1',planType:'monthly',nextBillingDate:'"
                    + LocalDate.now().plusDays(20) + "'}"));
            ProfileSupport.login("learner@learn.example.test", "secret123");
            HomeActivity activity = home(null);
            RecyclerView feed = activity.findViewById(R.id.feed_recycler_view);
            // Each round scrolls the feed to the membership item, if the adapter has one, so its
            // view gets bound, and stops once a subtitle with text exists.
            idleUntil(() -> {
                for (int i = 0; feed.getAdapter() != null && i < feed.getAdapter().getItemCount(); i++)
                    if (feed.getAdapter().getItemViewType(i) == app.feed.AnyFeedViewType.MEMBERSHIP.getViewType()) feed.scrollToPosition(i);
                return StoreHomeTest.find(feed, v -> v.getId() == R.id.subtitle_text && ((TextView) v).length() > 0) != null;
            });
            String subtitle = ((TextView) StoreHomeTest.find(feed, v -> v.getId() == R.id.subtitle_text)).getText().toString();
            // The status is the assertion message; only a cancelled membership gets the renewal
            // wording.
            assertEquals(status, status.equals("cancelled") ? "Renew to get back your access to the membership courses"
                    : "Get access to every course in the membership", subtitle);
        }
    }

    @Test
    public void communityTabOpensTheDiscussionsWhoseEmptyFeedSaysSo() throws Exception {
        // With the community feature on and public settings, the community tab is expected to
        // start a separate screen rather than swap the container fragment.
        org().getAsJsonObject("features").addProperty("community", true);
        org().add("communitySettings", JsonParser.parseString("{public:true}"));
        logIn();
        HomeActivity activity = home(null);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.community);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunityActivity.class.getName(), next.getComponent().getClassName());
        CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class, next).setup().get();
        ((ViewPager) community.findViewById(R.id.store_home_viewpager)).setCurrentItem(1);
        // Finds page 1 by the tag FragmentPagerAdapter gives its pages, built from the pager id
        // and the position.
        View mine = community.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.store_home_viewpager + ":1").requireView();
        // The second page's empty feed must show its button, icon and message.
        idleUntil(() -> mine.findViewById(R.id.no_content_button).isShown());
        assertTrue(mine.findViewById(R.id.empty_list_icon).isShown() && mine.findViewById(R.id.no_data_message).isShown());
    }
}
