/*
 * Drives the splash screen through its routes: each test gets a fresh backend, launches the splash
 * with some intent, and inspects the intent the splash starts next. startSplash polls for up to 20
 * seconds because the splash reaches its choice asynchronously; homePages then builds Home from
 * that intent to see which pages fill its tab container. The cases are a first start going to
 * login, a saved session logging in again without a token, links and notification extras setting
 * the tab extra, an install referrer recorded as a campaign click, and a notification opening a
 * PDF reader.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivityTest;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.galridex.reader.utility.SessionUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import app.store.StoreHomeTest;
import backend.BackendServer;
import navigation.HomeTab;
import store.LibraryFragment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * Started before and stopped after every test, so no test sees another's data.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Starts the splash screen and returns the screen that it starts (null if none within 20 s). */
    public static Intent startSplash(Intent intent) throws InterruptedException {
        // setup runs create through resume, which starts the splash's work; only the started
        // intent is kept afterwards.
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        Intent next = null;
        // 200 rounds of 100 ms give the 20 s limit; each round idles the main looper so posted
        // callbacks run, then takes any started intent. The loop ends as soon as one appears, so
        // null means nothing was started in time.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void newUserIsRoutedToLoginAfterTheOrgConfigIsFetched() throws Exception {
        // A null intent is a plain launch with no link or extras.
        Intent next = startSplash(null);

        // The org id in the session singleton shows the org config was fetched and saved, while
        // the user stays logged out.
        SessionUtility session = SessionUtility.getInstance(ApplicationLevel.getInstance());
        assertEquals("org-1", session.getOrgId());
        assertFalse(session.isLoggedIn());
        assertNotNull("Splash started no screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The pages that Home, started with next, holds in its tab container once it has settled. */
    private static List<Class<?>> homePages(Intent next) {
        // Home is built from the splash's own intent, so any tab extra on it takes effect.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Only fragments whose container is the tab frame are kept, so the list is the page stack
        // of that container.
        return home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.frame_container).<Class<?>>map(Object::getClass).collect(Collectors.toList());
    }

    @Test
    public void savedSessionIsLoggedInAgainSilentlyAndGoesHome() throws Exception {
        // Prepares the backend with the old-store data from StoreHomeTest before the splash runs.
        StoreHomeTest.oldStore(backend);
        // A first splash start, as on a fresh install, before the user logs in.
        startSplash(null);
        ApplicationLevel app = ApplicationLevel.getInstance();
        // Logs in through the email login screen, which saves the session that the next start
        // should reuse.
        EmailPhoneLoginActivity login = EmailPhoneLoginActivityTest.logIn(app, "learner@learn.example.test", "secret123");
        EmailPhoneLoginActivityTest.idleUntil(() -> shadowOf(login).getNextStartedActivity() != null);
        // Only the token is cleared while the saved session stays, which is what makes the next
        // start log in again.
        app.setAuthToken(""); // the next start holds no token

        Intent next = startSplash(null);
        assertNotNull("Splash started no screen", next);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // A non-empty token again shows the splash logged in without the user.
        assertFalse(app.getAuthToken().isEmpty());
        assertEquals(List.of(LibraryFragment.class), homePages(next)); // the library alone, no store page under it

        // Setting the active network info to null makes the device report no connection for the
        // third start.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(List.of(LibraryFragment.class), homePages(startSplash(null))); // offline: nor the no-connection page
    }

    @Test
    public void deepLinksAndNotificationExtrasChooseTheTab() throws Exception {
        // The result of this first start is not checked; the later starts follow a completed one.
        startSplash(null);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://learn.example.test/library/books"));
        // A library link and a notification's data_url extra both lead to the LIBRARY tab, and an
        // explicit GO_TO_TAB extra passes through unchanged.
        assertEquals(HomeTab.LIBRARY.name(), startSplash(link).getStringExtra("GO_TO_TAB"));
        Intent notification = new Intent().putExtra("data_url", "https://learn.example.test/library/videos");
        assertEquals(HomeTab.LIBRARY.name(), startSplash(notification).getStringExtra("GO_TO_TAB"));
        Intent tab = new Intent().putExtra("GO_TO_TAB", HomeTab.STORE.name());
        assertEquals(HomeTab.STORE.name(), startSplash(tab).getStringExtra("GO_TO_TAB"));
        // a news article's link opens the article; one without its parameters, the news tab
        Intent article = new Intent(Intent.ACTION_VIEW, Uri.parse("https://learn.example.test/static/news/description?page_url=p&title=Spring&clean_regex=r&pub_date=d"));
        // All four query parameters are present, so the splash opens the article screen itself.
        Intent opened = startSplash(article);
        assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
        Intent partial = new Intent(Intent.ACTION_VIEW, Uri.parse("https://learn.example.test/static/news/description?title=Spring"));
        // With only the title given, the splash falls back to the REFERRERS tab.
        assertEquals(HomeTab.REFERRERS.name(), startSplash(partial).getStringExtra("GO_TO_TAB"));
    }

    @Test
    public void aFirstLaunchFromACampaignStoresItsClick() throws Exception {
        // the Play Store's install referrer service, answering the campaign link the app was installed from
        android.content.pm.PackageInfo play = new android.content.pm.PackageInfo();
        // A package with one service, so a bind to that service can resolve against the shadow
        // package manager.
        play.packageName = "com.android.vending";
        play.versionCode = 80837300;
        android.content.pm.ServiceInfo service = new android.content.pm.ServiceInfo();
        service.packageName = play.packageName;
        service.name = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
        play.services = new android.content.pm.ServiceInfo[]{service};
        shadowOf(ApplicationLevel.getInstance().getPackageManager()).installPackage(play);
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setClassName(play.packageName, service.name);
        // Robolectric hands this binder to any bindService call for the intent; attachInterface
        // makes queryLocalInterface return the stub itself, so the caller talks to it in process.
        shadowOf(ApplicationLevel.getInstance()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                new com.google.android.finsky.externalreferrer.IGetInstallReferrerService.Stub() {
                    { attachInterface(this, com.google.android.finsky.externalreferrer.IGetInstallReferrerService.class.getName()); }
                    @Override
                    public android.os.Bundle c(android.os.Bundle request) {
                        android.os.Bundle details = new android.os.Bundle();
                        // The referrer the service returns, a query string of utm parameters.
                        details.putString("install_referrer", "utm_source=marketing-coms-mail&utm_medium=email&utm_content=spring&utm_campaign=spring-sale");
                        return details;
                    }
                });
        startSplash(null);
        // Waits until the backend has recorded a campaign click sent during the splash.
        EmailPhoneLoginActivityTest.idleUntil(() -> backend.list("campaignClicks").size() > 0);
        com.google.gson.JsonObject click = backend.list("campaignClicks").get(0).getAsJsonObject();
        // Source, medium and campaign match the referrer, but utm_content is expected as
        // appInstalled rather than the referrer's own value.
        assertEquals("marketing-coms-mail email appInstalled spring-sale", click.get("utm_source").getAsString() + " " + click.get("utm_medium").getAsString()
                + " " + click.get("utm_content").getAsString() + " " + click.get("utm_campaign").getAsString());
    }

    @Test
    public void aBookFromANotificationOpensInItsReader() throws Exception {
        // Extras naming a pdf book with id b-1, as a notification would carry them.
        Intent intent = new Intent().putExtra("BOOK_TYPE", "pdf").putExtra("BOOK_ID_EXIST", "b-1").putExtra("BOOK_TITLE", "Sample");
        Intent next = startSplash(intent);
        assertEquals(MainPdfReaderActivity.class.getName(), next.getComponent().getClassName());
        // The book id reaches the reader unchanged.
        assertEquals("b-1", next.getStringExtra("BOOK_ID_EXIST"));
    }
}
