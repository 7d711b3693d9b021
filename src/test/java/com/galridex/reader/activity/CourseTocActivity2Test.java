/*
 * Robolectric tests for a course's contents screen, each run against a local backend that is
 * started before the test and stopped after it. Tests add records to the backend's lists, such as
 * completed items, quiz attempts or device downloads, then read the rows the screen shows. The
 * helpers log a seed user in first, then open the screen with a course intent or through the home
 * screen's library tab. Robolectric only records the activities and services an app starts, so the
 * tests pull each one from the shadow and build or run it themselves. Waits go through idleUntil,
 * which runs the main looper and polls a condition.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.FindersKt;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.fragments.CourseItemFragment;
import com.galridex.reader.fragments.DownloadConfirmationDialog;
import com.galridex.reader.fragments.VideoPlayerFragment;
import com.galridex.reader.reciever.DownloadService;
import com.galridex.reader.SeedLogin;
import com.galridex.reader.customviews.GraphyStyledPlayerControlView;
import com.galridex.reader.customviews.GraphyStyledPlayerView;
import com.galridex.reader.utility.ItemCompletionTask;
import com.galridex.reader.utility.SessionUtility;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.store.StoreHomeTest;
import backend.BackendServer;
import listeners.ItemCompletionListener;

/** The seeded course "course_c1" (backend seed/course.json) opened from its table of contents. */
@RunWith(RobolectricTestRunner.class)
public class CourseTocActivity2Test {
    /**
     * An empty Compose rule launches no activity of its own. The live class test uses it only to
     * find and tap a node in Compose content that some other activity has already put on screen.
     */
    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(kotlin.coroutines.EmptyCoroutineContext.INSTANCE);

    /**
     * Not final: the failed-download test stops this server and assigns a restarted one, so
     * tearDown stops whichever server the field holds last.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, which then serves every request the app makes during that
        // test.
        backend = BackendServer.startFresh();
    }

    @After
    public void tearDown() {
        // Stops the server the field holds at the end of the test, which is the restarted one when
        // a test replaced it.
        backend.stop();
    }

    /**
     * An item the learner can open shows its type as its status, and an item behind an unfinished
     * one reads "Locked".
     */
    @Test
    public void contentsListTheItemsWithTheirLocks() throws Exception {
        CourseTocActivity2 activity = open("learner@learn.example.test", "secret123");
        assertEquals("video", status(activity, "Welcome to the course"));
        assertEquals("Locked", status(activity, "Course podcast"));
    }

    @Test
    public void completingAnItemUnlocksTheNextAndOpensIt() throws Exception {
        CourseTocActivity2 activity = open("learner@learn.example.test", "secret123");
        // A one-slot array lets the anonymous listener store its outcome from inside its
        // callbacks. A null slot means no callback has run yet, which is what the following wait
        // polls for.
        String[] result = new String[1];
        // Runs the completion request for the first video directly, so the request is made without
        // the player screen.
        new ItemCompletionTask(listener(result), activity, "course_c1", "course_c1_v1", 30).execute();
        idleUntil(() -> result[0] != null);
        // The listener writes "completed " plus the item id, so this confirms onItemCompleted ran
        // for the video and that onError was not called.
        assertEquals("completed course_c1_v1", result[0]);
        // the player then reports it, and the contents unlock and open the next item
        activity.sendBroadcast(new Intent("OPEN_COURSE_ITEM").setPackage(activity.getPackageName())
                .putExtra("CURRENT_ITEM_ID", "course_c1_v1").putExtra("ACTION", "next").putExtra("ENABLE_NEXT_ITEM", true));
        // peek leaves the started intent in place so the wait can repeat; getNextStartedActivity
        // on the next line then takes it.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // Completing the video makes the podcast, course_c1_a1, the next item. It opens in the
        // same player activity with IS_AUDIO set.
        assertEquals("course_c1_a1", player.getStringExtra("ITEM_ID"));
        assertTrue(player.getBooleanExtra("IS_AUDIO", false));
        // The video's own row now reads Completed on the screen that handled the broadcast.
        assertEquals("Completed", status(activity, "Welcome to the course"));
        // the next contents call answers the stored completion
        CourseTocActivity2 again = Robolectric.buildActivity(CourseTocActivity2.class, courseIntent()).setup().get();
        // A second screen built from the same intent fetches the contents again. It waits for more
        // than two rows, the same readiness check that open uses.
        idleUntil(() -> rows(again).getAdapter() != null && rows(again).getAdapter().getItemCount() > 2);
        // The podcast is no longer Locked: its row shows its type, because the fetched contents
        // carry the stored completion.
        assertEquals("audio", status(again, "Course podcast"));
    }

    /**
     * The qualifiers set a narrow upright phone screen, and native graphics mode gives views real
     * sizes and positions for the layout checks below.
     */
    @Test
    @Config(qualifiers = "w320dp-h640dp-port")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void videoItemOpensThePlayerOnItsStream() throws Exception {
        CourseTocActivity2 activity = fromLibrary("learner@learn.example.test", "secret123", "Physics Basics");
        row(activity, "Welcome to the course").performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player is handed the video's HLS playlist URL under the course's videos path.
        assertTrue(player.getDataString().contains("v1/courses/course_c1/videos/course_c1_v1/index.m3u8"));
        // under the player: the item's panel with its description (discussions are off for the seed organisation)
        ExoPlayerActivity screen = Robolectric.buildActivity(ExoPlayerActivity.class, player).setup().get();
        // a tap on the picture shows the player's controls and its bar with them; on a phone held upright each control of the
        // bar is on the screen, and the item's title has room
        GraphyStyledPlayerView view = ((VideoPlayerFragment) screen.getSupportFragmentManager().findFragmentByTag("player")).getPlayerView();
        // The control bar is read before the tap so it can be checked for both showing and hiding.
        GraphyStyledPlayerControlView bar = view.getControlBar();
        view.performClick();
        // Advancing the main looper's clock by 500 ms lets the delayed work that shows the
        // controls run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(bar.isShown());
        // Reused buffer for each child's on-screen x and y.
        int[] at = new int[2];
        for (int i = 0; i < bar.getChildCount(); i++) {
            bar.getChildAt(i).getLocationOnScreen(at);
            // A child passes if it is not visible, or if its right edge (x plus width) is at or
            // left of the display width, so no visible control is cut off on the right.
            assertTrue(bar.getChildAt(i).getVisibility() != View.VISIBLE || at[0] + bar.getChildAt(i).getWidth() <= screen.getResources().getDisplayMetrics().widthPixels);
        }
        // The picture-in-picture button and the title must both be laid out with a width above
        // zero, so neither was squeezed out by the other controls.
        assertTrue(bar.getPipButton().getVisibility() == View.VISIBLE && bar.getPipButton().getWidth() > 0 && bar.getTitleView().getWidth() > 0);
        // the bar hides with the controls when their time is up
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !bar.isShown();
        });
        // The item panel is the fragment the player screen adds under the tag "item".
        CourseItemFragment panel = (CourseItemFragment) screen.getSupportFragmentManager().findFragmentByTag("item");
        assertEquals("Welcome to the course", panel.binding.itemTitleText.getText().toString());
        // the panel's own light background, under the player's black one, lets its dark title be read
        int background = ((ColorDrawable) panel.binding.getRoot().getBackground()).getColor();
        // 4.5:1 is the WCAG minimum contrast for normal text, measured between the title's text
        // colour and the panel's solid background.
        assertTrue(ColorUtils.calculateContrast(panel.binding.itemTitleText.getCurrentTextColor(), background) >= 4.5);
        // The panel adds its description as one child fragment; the test waits for it before
        // reading its web view.
        idleUntil(() -> panel.getChildFragmentManager().getFragments().size() == 1);
        View web = panel.getChildFragmentManager().getFragments().get(0).requireView().findViewById(R.id.webview);
        // The description is loaded with loadDataWithBaseURL, and the shadow keeps the last data
        // it was given.
        assertTrue(shadowOf((WebView) web).getLastLoadDataWithBaseURL().data.contains("What the course covers"));
    }

    @Test
    public void courseStreamPlays() throws Exception {
        CourseTocActivity2 activity = open("learner@learn.example.test", "secret123");
        row(activity, "Welcome to the course").performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ExoPlayerActivity screen = Robolectric.buildActivity(ExoPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The player is taken from the fragment tagged "player" so its state can be polled
        // directly.
        SimpleExoPlayer player = ((VideoPlayerFragment) screen.getSupportFragmentManager().findFragmentByTag("player")).getPlayer();
        // the playlist's MPEG-TS segment is fetched and parsed (its audio track is found), and the position runs on
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return player.getCurrentPosition() > 1000;
        });
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        // Duration is in milliseconds: 120000 ms is the two-minute length of the served stream.
        assertEquals(120_000, player.getDuration());
        TrackGroupArray groups = player.getCurrentTrackGroups();
        boolean aac = false;
        // Looks at the first format of every track group. "audio/mp4a-latm" is the MIME type
        // ExoPlayer gives AAC audio, so any match sets the flag.
        for (int i = 0; i < groups.length; i++) aac |= "audio/mp4a-latm".equals(groups.get(i).getFormat(0).sampleMimeType);
        assertTrue(aac);
    }

    /** Downloads the video of this row, confirming the dialog and running the download service, until it reads downloaded. */
    static void downloadVideo(CourseTocActivity2 activity, String title) throws Exception {
        // Registers 1,000,000 total, free and available blocks for the app's files directory, so
        // any free-space check before a download passes.
        ShadowStatFs.registerStats(ApplicationLevel.getInstance().getFilesDir(), 1_000_000, 1_000_000, 1_000_000);
        View download = row(activity, title).findViewById(R.id.toc_item_download);
        // The download icon must be visible before the tap, or the click would test nothing.
        assertEquals(View.VISIBLE, download.getVisibility()); // the item's download icon is shown
        download.performClick();
        // The confirmation dialog appears only after the click is handled on the main looper, so
        // the test waits for it before pressing its positive button.
        idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Robolectric records started services without running them; the test waits for the start
        // intent before running the service.
        idleUntil(() -> shadowOf(activity).peekNextStartedService() != null);
        // Builds the recorded service, creates it and delivers the intent with flags 0 and start
        // id 1, so the download actually runs in the test.
        Robolectric.buildService(DownloadService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        // Polls until the row's status equals the app's "downloaded" string, which ends the
        // helper.
        idleUntil(() -> activity.getString(R.string.toc_downloaded).equals(status(activity, title)));
    }

    @Test
    public void libraryVideoDownloadedPlaysOffline() throws Exception {
        // A first splash run sets the app up as on its first start, before the user logs in.
        SplashScreenActivityTest.startSplash(null); // the app's first start
        CourseTocActivity2 activity = fromLibrary("learner@learn.example.test", "secret123", "Algebra Basics");
        downloadVideo(activity, "Welcome");
        // the app starts again with no connection: the library and the course's contents are the ones kept on the device
        backend.stop();
        // A null active network makes the app's connectivity checks report no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // startSplash returns the intent the splash screen started, and home is built from it, as
        // on a real restart.
        CourseTocActivity2 offline = fromLibrary(Robolectric.buildActivity(com.galridex.reader.home.activities.HomeActivity.class,
                SplashScreenActivityTest.startSplash(null)).setup().get(), "Algebra Basics");
        // Clearing toasts ensures the toast read next comes from this tap and not from earlier
        // steps.
        ShadowToast.reset();
        row(offline, "Worked examples").performClick(); // not downloaded
        idleUntil(() -> offline.getString(R.string.nointernet).equals(ShadowToast.getTextOfLatestToast()));
        // Two simulated seconds pass the contents screen's tap debounce, so the next tap is not
        // ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(offline, "Welcome").performClick();
        idleUntil(() -> shadowOf(offline).peekNextStartedActivity() != null);
        ExoPlayerActivity screen = Robolectric.buildActivity(ExoPlayerActivity.class, shadowOf(offline).getNextStartedActivity()).setup().get();
        SimpleExoPlayer player = ((VideoPlayerFragment) screen.getSupportFragmentManager().findFragmentByTag("player")).getPlayer();
        // The offline player gets a file: URI, so the downloaded copy plays and not the network
        // stream.
        assertEquals("file", player.getCurrentMediaItem().playbackProperties.uri.getScheme()); // the kept file
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return player.getCurrentPosition() > 1000;
        });
        // 60000 ms is one minute, the length of the downloaded item.
        assertEquals(60_000, player.getDuration()); // as long as the item
    }

    @Test
    public void pdfIsDownloadedOnceThenReadFromTheDevice() throws Exception {
        // Marks the video and podcast done, so the lecture notes PDF that follows them is
        // unlocked.
        complete("course_c1_v1", "course_c1_a1");
        CourseTocActivity2 activity = open("learner@learn.example.test", "secret123");
        row(activity, "Lecture notes").performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // The tap hands the PDF to the system download manager; the shadow counts each enqueued
        // request.
        idleUntil(() -> downloads.getRequestCount() == 1);
        // the system download manager fetches the URL as it is, with no session of the app
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // The shadow download manager fetches nothing, so the test downloads the URL itself with
        // no app session and writes the bytes where the request asked.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, new File(request.getDestination().getPath()).toPath());
        }
        // Marks the request successful, so a status query from the app after the broadcast reports
        // it as done.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Sends the completion broadcast the system would send, with id 0 for the first and only
        // request.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoursePdfPlayerActivity.class.getName(), reader.getComponent().getClassName());
        // PASS carries the PDF's password, notes-c1, to the reader.
        assertEquals("notes-c1", reader.getStringExtra("PASS"));
        // the second tap opens the kept file and downloads nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(activity, "Lecture notes").performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Both opens point at the same stored path, and the request count still at one shows no
        // second download.
        assertEquals(reader.getStringExtra("PATH"), shadowOf(activity).getNextStartedActivity().getStringExtra("PATH"));
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void libraryCoursePdfIsDownloadedOnceThenReadOfflineWithItsPages() throws Exception {
        complete("course_c1_v1", "course_c1_a1");
        CourseTocActivity2 activity = fromLibrary("learner@learn.example.test", "secret123", "Physics Basics");
        // runDownload returns the row's final status, which here must be the downloaded string and
        // not the failure one.
        assertEquals(activity.getString(R.string.toc_downloaded), runDownload(activity, "Lecture notes"));
        // offline, the second tap opens the kept file and downloads nothing
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(activity, "Lecture notes").performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // No service start was recorded, so the offline tap began no new download.
        assertEquals(null, shadowOf(activity).getNextStartedService());
        CoursePdfPlayerActivity reader = Robolectric.buildActivity(CoursePdfPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        androidx.appcompat.widget.Toolbar bar = reader.findViewById(R.id.toolbar);
        assertEquals("Lecture notes", bar.getTitle().toString());
        // the back arrow reads on the toolbar's blue as its white title does
        Bitmap arrow = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // A drawable draws inside its bounds, so without setting them the arrow would not be drawn
        // onto the bitmap.
        bar.getNavigationIcon().setBounds(0, 0, 48, 48);
        bar.getNavigationIcon().draw(new android.graphics.Canvas(arrow));
        // The centre pixel, (24, 24), is taken as the arrow's colour and must reach 4.5:1 contrast
        // against the toolbar's solid background.
        assertTrue(ColorUtils.calculateContrast(arrow.getPixel(24, 24), ((ColorDrawable) bar.getBackground()).getColor()) >= 4.5);
        // the password-protected file's two pages, one under another, each drawn with its text
        RecyclerView pages = reader.findViewById(R.id.pdf_pages);
        // Exact 1080 by 4000 pixel specs, followed by layout, make the RecyclerView create and
        // place its page views so their positions and bitmaps can be read.
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1080, 4000);
        assertEquals(2, pages.getAdapter().getItemCount());
        // The second page's top is at or below the first page's bottom, so the pages are stacked
        // and do not overlap.
        assertTrue(pages.getChildAt(1).getTop() >= pages.getChildAt(0).getBottom());
        Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        int ink = 0;
        // Every pixel of the first page with a red channel under 100 counts as dark ink. A white
        // page has red 255 and adds nothing.
        for (int x = 0; x < page.getWidth(); x++) for (int y = 0; y < page.getHeight(); y++) if (Color.red(page.getPixel(x, y)) < 100) ink++;
        // More than 50 dark pixels means the password-protected page was decrypted and its text
        // drawn, not left blank.
        assertTrue(ink > 50);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openingThePdfAndThenTheArticleCompletesEachAndUnlocksTheNext() throws Exception {
        complete("course_c1_v1", "course_c1_a1");
        CourseTocActivity2 activity = fromLibrary("learner@learn.example.test", "secret123", "Physics Basics");
        runDownload(activity, "Lecture notes");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(activity, "Lecture notes").performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Creating the reader activity is what makes the app report the PDF as completed; the
        // contents row then changes.
        Robolectric.buildActivity(CoursePdfPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        idleUntil(() -> "Completed".equals(status(activity, "Lecture notes")));
        // The Practice row is tapped before the quiz row under it is read.
        row(activity, "Practice").performClick();
        // With the PDF done, the quiz is unlocked and shows its type.
        assertEquals("assessment", status(activity, "Quiz 1: motion"));
        // with the quiz and the class done too, the course opens again on the stored completion, then the article
        complete("course_c1_q1", "course_c1_l1");
        CourseTocActivity2 again = fromLibrary("learner@learn.example.test", "secret123", "Physics Basics");
        assertEquals("Completed", status(again, "Lecture notes"));
        openArticle(again, "Practice", "Further reading");
        idleUntil(() -> "Completed".equals(status(again, "Further reading")));
        // Completing the article unlocks the final live test, which then shows its type.
        assertEquals("livetest", status(again, "Final live test"));
        // The backend's progress list now holds the article id, so the article's completion
        // reached the server.
        assertTrue(backend.list("courseProgress").toString().contains("course_c1_r1"));
    }

    @Test
    public void downloadedCourseOpensItsArticleFromTheDevice() throws Exception {
        // Marks all items before the article as done so it is unlocked.
        complete("course_c1_v1", "course_c1_a1", "course_c1_p1", "course_c1_q1", "course_c1_l1");
        // Sets the device id to device-1, matching the offline download record added next.
        android.provider.Settings.Secure.putString(ApplicationLevel.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-1");
        // Records that user u-100 downloaded course_c1 on device-1.
        backend.list("offlineDownloads").add(JsonParser.parseString("{\"userId\":\"u-100\",\"courseId\":\"course_c1\",\"deviceId\":\"device-1\"}"));
        // the course's download keeps each item's details in its folder
        File article = new File(com.galridex.reader.utility.DownloadUtils.getDownloadDirectory(ApplicationLevel.getInstance()), "u-100/course_c1/course_c1_r1/course_c1_r1.json");
        // Creates the folder tree under the download directory: the user, then the course, then
        // the item.
        article.getParentFile().mkdirs();
        Files.writeString(article.toPath(), "{\"id\":\"course_c1_r1\",\"type\":\"article\",\"body\":\"<p>Kept on the device</p>\"}");
        // The article body written above is what the opened page must show.
        CourseTocActivity2 activity = fromLibrary("learner@learn.example.test", "secret123", "Physics Basics");
        WebviewActivity page = openArticle(activity, "Practice", "Further reading");
        assertTrue(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("Kept on the device"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void courseImportedFromAFolderOpensItsArticleAndPdfFromThatFolder() throws Exception {
        complete("course_c1_v1", "course_c1_a1", "course_c1_p1", "course_c1_q1", "course_c1_l1");
        android.provider.Settings.Secure.putString(ApplicationLevel.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-1");
        // Logged in first, since the API request below checks the session.
        login("learner@learn.example.test", "secret123");
        // the picked folder holds the course's: the article's details, and the PDF with its details
        File course = new File(Files.createTempDirectory("picked").toFile(), "course_c1");
        course.mkdirs();
        Files.writeString(new File(course, "course_c1_r1.json").toPath(), "{\"body\":\"<p>Kept in the picked folder</p>\"}");
        // The PDF's details file holds the same password the reader receives elsewhere as PASS.
        Files.writeString(new File(course, "course_c1_p1.json").toPath(), "{\"p\":\"notes-c1\"}");
        // Asks the API, with the session, for the PDF's download URL and reads the "url" field of
        // the response body.
        String pdf = new org.json.JSONObject(app.api.ApiClient.requestWithSessionCheck("v1/courses/course_c1/pdfs/course_c1_p1/get", new java.util.HashMap<>(), true).getBody()).getString("url");
        try (InputStream in = new URL(pdf).openStream()) {
            Files.copy(in, new File(course, "course_c1_p1.pdf").toPath());
        }
        // Registers the test's folder provider under the authority "test.folders", which the tree
        // URIs below use.
        Robolectric.buildContentProvider(com.galridex.reader.fragments.LibraryTabTest.Folder.class).create("test.folders");
        // The picked tree is the parent of the course folder, matching the layout described above.
        importFrom(Robolectric.buildActivity(com.galridex.reader.home.activities.HomeActivity.class).setup().get(), "Physics Basics", course.getParentFile());
        // the course then opens from that folder: its article's text, and its PDF's two pages
        CourseTocActivity2 activity = fromLibrary("learner@learn.example.test", "secret123", "Physics Basics");
        // Tapping Practice and then the article opens the page from the picked folder's file.
        WebviewActivity article = openArticle(activity, "Practice", "Further reading");
        assertTrue(shadowOf((WebView) article.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("Kept in the picked folder"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(activity, "Lecture notes").performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        CoursePdfPlayerActivity reader = Robolectric.buildActivity(CoursePdfPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The PDF copied into the folder opens with both of its pages.
        assertEquals(2, ((RecyclerView) reader.findViewById(R.id.pdf_pages)).getAdapter().getItemCount());
    }

    @Test
    public void aCourseWhoseFolderIsNoLongerTheImportLocationSaysSoAndTheOtherOpensFromItsOwn() throws Exception {
        complete("course_c1_v1", "course_c1_a1", "course_c1_p1", "course_c1_q1", "course_c1_l1");
        login("learner@learn.example.test", "secret123");
        // The two courses are imported from two separate picked trees, one course folder in each.
        File physics = new File(Files.createTempDirectory("picked").toFile(), "course_c1");
        File biology = new File(Files.createTempDirectory("picked").toFile(), "library_c2");
        physics.mkdirs();
        biology.mkdirs();
        // Writes a small file under the video's item id, enough for the app to find a file for
        // that item.
        Files.writeString(new File(biology, "library_c2_v1.mp4").toPath(), "video");
        Files.writeString(new File(biology, "library_c2_r1.json").toPath(), "{\"body\":\"<p>Kept in its own folder</p>\"}");
        Robolectric.buildContentProvider(com.galridex.reader.fragments.LibraryTabTest.Folder.class).create("test.folders");
        com.galridex.reader.home.activities.HomeActivity home = Robolectric.buildActivity(com.galridex.reader.home.activities.HomeActivity.class).setup().get();
        // Physics is imported first and Cell Biology second, from their own trees.
        Uri first = importFrom(home, "Physics Basics", physics.getParentFile()), second = importFrom(home, "Cell Biology", biology.getParentFile());
        // Both trees keep a persisted read permission, listed in import order.
        assertEquals(List.of(first, second), ApplicationLevel.getInstance().getContentResolver().getPersistedUriPermissions().stream()
                .filter(UriPermission::isReadPermission).map(UriPermission::getUri).collect(java.util.stream.Collectors.toList()));
        // the first course's video is not in the folder picked last: it says so, and the app goes on
        CourseTocActivity2 activity = fromLibrary("learner@learn.example.test", "secret123", "Physics Basics");
        row(activity, "Welcome to the course").performClick();
        // The first course's video is in the first tree, so the tap shows the generic error toast.
        idleUntil(() -> activity.getString(R.string.somethingwentwrong).equals(ShadowToast.getTextOfLatestToast()));
        // so does its article, which closes and is not completed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowToast.reset();
        // The article page finishes at once and shows the same error toast.
        assertTrue(openArticle(activity, "Practice", "Further reading").isFinishing());
        assertEquals(activity.getString(R.string.somethingwentwrong), ShadowToast.getTextOfLatestToast());
        CourseTocActivity2 other = fromLibrary("learner@learn.example.test", "secret123", "Cell Biology");
        row(other, "Welcome").performClick();
        idleUntil(() -> shadowOf(other).peekNextStartedActivity() != null);
        // The test provider uses file paths as document ids, so the started player's data names
        // the Cell Biology folder's video file.
        assertEquals(new File(biology, "library_c2_v1.mp4").getPath(), DocumentsContract.getDocumentId(shadowOf(other).getNextStartedActivity().getData()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A single title here: Reading is tapped as the article itself.
        WebviewActivity reading = openArticle(other, "Reading");
        assertTrue(shadowOf((WebView) reading.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("Kept in its own folder"));
        // an item whose folder holds no file of its own says so too
        new File(biology, "library_c2_v1.mp4").delete();
        // A directory now has the video's name, so the item's folder holds a directory rather than
        // a file under that name.
        new File(biology, "library_c2_v1").mkdir();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowToast.reset();
        row(other, "Welcome").performClick();
        // Strings come from the same app resources, so reading them through the first screen gives
        // the same text.
        idleUntil(() -> activity.getString(R.string.somethingwentwrong).equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is started for the missing file.
        assertEquals(null, shadowOf(other).peekNextStartedActivity());
        // The article that failed to open was never recorded as completed.
        assertTrue(!backend.list("courseProgress").toString().contains("course_c1_r1"));
    }

    @Test
    public void afterOneItemIsDownloadedTheCoursesOtherItemsStillOpen() throws Exception {
        complete("course_c1_v1", "course_c1_a1");
        // Downloads the lecture notes on one contents screen; the next screen is then opened
        // fresh.
        assertEquals(ApplicationLevel.getInstance().getString(R.string.toc_downloaded), runDownload(fromLibrary("learner@learn.example.test", "secret123", "Physics Basics"), "Lecture notes"));
        CourseTocActivity2 again = fromLibrary("learner@learn.example.test", "secret123", "Physics Basics");
        row(again, "Welcome to the course").performClick();
        idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        // After that download, the video still opens on its network stream.
        assertTrue(shadowOf(again).getNextStartedActivity().getDataString().contains("courses/course_c1/videos/course_c1_v1/index.m3u8"));
    }

    @Test
    public void failedItemDownloadSaysSoAndCanBeTriedAgain() throws Exception {
        complete("course_c1_v1", "course_c1_a1");
        CourseTocActivity2 activity = fromLibrary("learner@learn.example.test", "secret123", "Physics Basics");
        // The port is kept so the restarted server listens at the same address.
        int port = backend.port();
        backend.stop();  // the connection drops
        // With the server down, the run ends with the download-failed status instead of hanging.
        assertEquals(activity.getString(R.string.download_failed), runDownload(activity, "Lecture notes"));
        // Restarts on the old data file and port, so the same data is served at the same address.
        backend = BackendServer.start(backend.dataFile(), port);
        // Waits out the tap debounce so the retry tap counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The retry on the same row then finishes as downloaded.
        assertEquals(activity.getString(R.string.toc_downloaded), runDownload(activity, "Lecture notes"));
    }

    @Test
    public void downloadPastTheDeviceLimitSaysSo() throws Exception {
        // Records the course as downloaded on two other devices for the same user.
        for (String device : new String[]{"tablet", "laptop"})
            backend.list("offlineDownloads").add(JsonParser.parseString("{\"userId\":\"u-100\",\"courseId\":\"course_c1\",\"deviceId\":\"" + device + "\"}"));
        login("learner@learn.example.test", "secret123");
        ShadowStatFs.registerStats(ApplicationLevel.getInstance().getFilesDir(), 1_000_000, 1_000_000, 1_000_000);
        // Opens the contents directly with IS_ITEM_DOWNLOADABLE set, rather than through the
        // library.
        CourseTocActivity2 activity = Robolectric.buildActivity(CourseTocActivity2.class, courseIntent().putExtra("IS_ITEM_DOWNLOADABLE", true)).setup().get();
        idleUntil(() -> rows(activity).getAdapter() != null && rows(activity).getAdapter().getItemCount() > 2);
        row(activity, "Welcome to the course").findViewById(R.id.toc_item_download).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedService() != null);
        Robolectric.buildService(DownloadService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        // The contents fragment in the container owns the limit sheet as a child fragment.
        Fragment toc = activity.getSupportFragmentManager().findFragmentById(R.id.toc_container);
        // The sheet is shown under the tag "DownloadLimit" once the service's request is refused.
        idleUntil(() -> toc.getChildFragmentManager().findFragmentByTag("DownloadLimit") != null);
        Dialog sheet = ((DownloadConfirmationDialog) toc.getChildFragmentManager().findFragmentByTag("DownloadLimit")).getDialog();
        assertEquals(activity.getString(R.string.download_error), ((TextView) sheet.findViewById(R.id.txt_title)).getText().toString());
        // Spaces around 2, the two devices recorded above, keep a number such as 12 from matching.
        assertTrue(((TextView) sheet.findViewById(R.id.txt_sub_title)).getText().toString().contains(" 2 "));
    }

    @Test
    public void liveClassOpensItsClassPage() throws Exception {
        complete("course_c1_v1", "course_c1_a1", "course_c1_p1", "course_c1_q1");
        CourseTocActivity2 activity = open("learner@learn.example.test", "secret123");
        row(activity, "Practice").performClick();
        // Live Q&A is the live class item inside the Practice section.
        row(activity, "Live Q&A").performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveClassActivity.class.getName(), live.getComponent().getClassName());
        assertTrue(live.getBooleanExtra("IS_LIVE", false));
        // The live page gets the article's get URL for the live class item.
        assertTrue(live.getStringExtra("URL").contains("courses/course_c1/articles/course_c1_l1/get"));
    }

    @Test
    public void dyteLiveClassShowsItsNotesAndDownloadsThem() throws Exception {
        DyteLiveClassActivity screen = dyteClassFromLibrary();
        // The join button can be pressed.
        assertTrue(screen.findViewById(R.id.live_class_join_button).isEnabled());
        // The false arguments are onNodeWithText's defaults written out for Java: exact text, case
        // kept, merged tree.
        ActionsKt.performClick(FindersKt.onNodeWithText(compose, "Class notes", false, false, false));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        idleUntil(() -> downloads.getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // The notes are saved under a file name built from the class.
        assertEquals("live-j-classnotes.zip", request.getDestination().getLastPathSegment());
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            // The first two bytes of the served file are "PK", the ZIP file signature, so the
            // notes are an archive.
            assertEquals("PK", new String(in.readNBytes(2)));
        }
    }

    @Test
    public void usedUpAttemptsOnlyOfferTheReport() throws Exception {
        // Everything up to the quiz is done, so the quiz is unlocked.
        complete("course_c1_v1", "course_c1_a1", "course_c1_p1");
        // Two submitted attempts for the learner on this quiz.
        for (int i = 0; i < 2; i++) {
            JsonObject attempt = new JsonObject();
            attempt.addProperty("userId", "u-100");
            attempt.addProperty("assessmentId", "course_c1_q1");
            attempt.addProperty("status", "submitted");
            backend.list("quizAttempts").add(attempt);
        }
        CourseTocActivity2 activity = open("learner@learn.example.test", "secret123");
        row(activity, "Practice").performClick();
        row(activity, "Quiz 1: motion").performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog says the attempt limit is reached.
        assertEquals(activity.getString(R.string.test_max_attempt_limit), shadowOf(dialog).getMessage());
        // No test screen starts.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void storeSampleOpensOnlyItsSampleItems() throws Exception {
        // Sample contents: one label section holding the video and the podcast, given to the
        // screen as an extra.
        String toc = "[{\"id\":\"s\",\"type\":\"label\",\"title\":\"Getting started\",\"children\":["
                + "{\"id\":\"course_c1_v1\",\"type\":\"video\",\"title\":\"Welcome to the course\",\"videoType\":\"upload\"},"
                + "{\"id\":\"course_c1_a1\",\"type\":\"audio\",\"title\":\"Course podcast\"}]}]";
        // IS_SAMPLE with SAMPLE_SECTIONS naming only the video, so just that item has a preview.
        CourseTocActivity2 activity = Robolectric.buildActivity(CourseTocActivity2.class, courseIntent().putExtra("IS_SAMPLE", true)
                .putExtra("SAMPLE_SECTIONS", "[\"course_c1_v1\"]").putExtra("COURSE_TOC_ITEMS", toc)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(activity, "Course podcast").performClick();
        // Tapping the podcast, which has no preview, shows the no-preview toast.
        assertEquals(activity.getString(R.string.no_preview_msg), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(activity, "Welcome to the course").performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The sample video plays from the preview path of the API.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("v1/preview/courses/course_c1/videos/course_c1_v1/index.m3u8"));
    }

    @Test
    public void aLearnerWithoutTheCourseCannotCompleteItsItems() throws Exception {
        // The second learner has not bought this course.
        CourseTocActivity2 activity = open("second@learn.example.test", "another456");
        assertEquals("Locked", status(activity, "Course podcast"));
        String[] result = new String[1];
        new ItemCompletionTask(listener(result), activity, "course_c1", "course_c1_v1", 30).execute();
        idleUntil(() -> result[0] != null);
        // The listener prefixes onError's message with "error ".
        assertEquals("error Buy this course to track your progress.", result[0]);
        // No progress record was stored.
        assertEquals(0, backend.list("courseProgress").size());
    }

    // ---------------------------------------------------------------- helpers

    private CourseTocActivity2 open(String email, String password) throws Exception {
        // Logging in must come before the screen is built, since it fetches the contents on start.
        login(email, password);
        CourseTocActivity2 activity = Robolectric.buildActivity(CourseTocActivity2.class, courseIntent()).setup().get();
        // More than two rows means the contents have loaded, not just a first entry.
        idleUntil(() -> rows(activity).getAdapter() != null && rows(activity).getAdapter().getItemCount() > 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the contents' tap debounce
        return activity;
    }

    /** From the start: the user logs in, and home -> library tab -> the course titled title opens its contents. */
    static CourseTocActivity2 fromLibrary(String email, String password, String title) throws Exception {
        // Logs in, then opens the home screen with a fresh build.
        login(email, password);
        return fromLibrary(Robolectric.buildActivity(com.galridex.reader.home.activities.HomeActivity.class).setup().get(), title);
    }

    /** Home -> library tab -> the course titled title opens its contents. */
    static CourseTocActivity2 fromLibrary(com.galridex.reader.home.activities.HomeActivity home, String title) throws Exception {
        View course = libraryRow(home, title);
        while (shadowOf(home).getNextStartedActivity() != null) ;  // what home opened on its own
        // Tapping the course row makes home start the contents screen, which is built from that
        // intent.
        course.performClick();
        CourseTocActivity2 activity = Robolectric.buildActivity(CourseTocActivity2.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Any row counts here, since a library course may have only a few rows.
        idleUntil(() -> rows(activity).getAdapter() != null && rows(activity).getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the contents' tap debounce
        return activity;
    }

    /** Home's library tab: the course's import icon -> "Import course" -> folder picked; the tree it imported from. */
    private static Uri importFrom(com.galridex.reader.home.activities.HomeActivity home, String title, File folder) throws Exception {
        // The profile check's screen, started for a result, is drained on the next line so the
        // folder picker's request is the one taken later.
        View row = libraryRow(home, title);
        while (shadowOf(home).getNextStartedActivityForResult() != null) ;  // the profile check's own screen
        // Taps the course's import icon, then the dialog's positive button starts the picker.
        row.findViewById(R.id.txt_generic).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the pending main-looper work so the picker's request is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // The tree URI uses the folder's path as its document id under the test provider's
        // authority.
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.folders", folder.getPath());
        // Returns the picked tree to home as the picker's OK result, on the recorded request.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent().setData(tree));
        // Waits for a dialog whose view tree contains "Import successful".
        idleUntil(() -> StoreHomeTest.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Import successful"));
        return tree;
    }

    /** Home's library tab, and the row of the course titled title. */
    static View libraryRow(com.galridex.reader.home.activities.HomeActivity home, String title) throws Exception {
        ((com.google.android.material.bottomnavigation.BottomNavigationView) home.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.library);
        // A one-slot holder the lambda can set.
        View[] course = new View[1];
        idleUntil(() -> {
            // Until the library tab's content is inflated, the id may find nothing, or a view that
            // is not a list.
            if (!(home.findViewById(R.id.my_courses_list) instanceof RecyclerView)) return false;
            RecyclerView courses = home.findViewById(R.id.my_courses_list);
            // Zero specs measure the list unconstrained, then layout gives it 1080 by 4000 pixels
            // so its rows exist as children.
            courses.measure(0, 0);
            courses.layout(0, 0, 1080, 4000);
            for (int i = 0; i < courses.getChildCount(); i++)
                if (StoreHomeTest.find(courses.getChildAt(i), v -> v instanceof TextView && title.equals(((TextView) v).getText().toString())) != null) course[0] = courses.getChildAt(i);
            return course[0] != null;
        });
        return course[0];
    }

    /** From the start: the second learner's live-class course (home -> library tab) -> its Dyte class's page. */
    public static DyteLiveClassActivity dyteClassFromLibrary() throws Exception {
        // The second learner's course holds the live class.
        CourseTocActivity2 activity = fromLibrary("second@learn.example.test", "another456", "Live class course");
        row(activity, "Weekly live class").performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent live = shadowOf(activity).getNextStartedActivity();
        // The class page is a separate activity, built next from the recorded intent.
        assertEquals(DyteLiveClassActivity.class.getName(), live.getComponent().getClassName());
        return Robolectric.buildActivity(DyteLiveClassActivity.class, live).setup().get();
    }

    /** Taps the row of title (with room on the device) and runs the download it starts until the row shows how it ended. */
    private static String runDownload(CourseTocActivity2 activity, String title) throws Exception {
        // Plenty of free space, as in downloadVideo.
        ShadowStatFs.registerStats(ApplicationLevel.getInstance().getFilesDir(), 1_000_000, 1_000_000, 1_000_000);
        // A single tap starts the download here; no confirmation dialog is pressed.
        row(activity, title).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedService() != null);
        Robolectric.buildService(DownloadService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        // Either string is a final status; the wait stops on whichever shows first.
        List<String> ends = List.of(activity.getString(R.string.toc_downloaded), activity.getString(R.string.download_failed));
        idleUntil(() -> ends.contains(status(activity, title)));
        // The status is read again after the wait, to return it.
        return status(activity, title);
    }

    /** Logs a seed user in to the seed organisation. */
    public static void login(String email, String password) throws Exception {
        SeedLogin.logIn(email, password);
    }

    private static Intent courseIntent() {
        // The intent for the seed course, course_c1, opened as a normal course.
        return new Intent(ApplicationLevel.getInstance(), CourseTocActivity2.class)
                .putExtra("COURSE_ID", "course_c1").putExtra("TITLE", "Physics Basics").putExtra("COURSE_TYPE", "normal");
    }

    /**
     * Stores completions for user u-100 directly on the backend.
     */
    private void complete(String... itemIds) {
        for (String id : itemIds) {
            JsonObject p = new JsonObject();
            p.addProperty("userId", "u-100");
            p.addProperty("courseId", "course_c1");
            p.addProperty("itemId", id);
            // The screen opened afterward reads these as done items.
            backend.list("courseProgress").add(p);
        }
    }

    /**
     * Each callback writes a distinct text into the slot, so a test can tell success, error and no
     * connection apart.
     */
    private static ItemCompletionListener listener(String[] result) {
        return new ItemCompletionListener() {
            public void onCompletionRequestStarted() {}
            public void onItemCompleted(String courseId, String itemId) { result[0] = "completed " + itemId; }
            public void onError(String message) { result[0] = "error " + message; }
            public void onNoInternet() { result[0] = "offline"; }
        };
    }

    /**
     * Before the list exists, an empty RecyclerView with no adapter is returned, so waits see a
     * null adapter instead of throwing.
     */
    private static RecyclerView rows(CourseTocActivity2 activity) {
        RecyclerView list = activity.findViewById(R.id.course_item_list);
        return list == null ? new RecyclerView(activity) : list;
    }

    /** Taps these rows of the contents, the last one an article, and opens the article page that it starts. */
    private static WebviewActivity openArticle(CourseTocActivity2 activity, String... titles) throws InterruptedException {
        // Taps each title in turn; the last one must start an article page.
        for (String title : titles) row(activity, title).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Builds the article page from the recorded intent.
        return Robolectric.buildActivity(WebviewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    static View row(CourseTocActivity2 activity, String title) {
        RecyclerView list = rows(activity);
        // Measures and lays out the list at 1080 by 4000 pixels, so only rows that fit in that
        // height exist to be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Every row must have a toc_item_title TextView; a row without one ends the search
            // with an error.
            if (title.equals(((TextView) row.findViewById(R.id.toc_item_title)).getText().toString())) return row;
        }
        // A missing title fails the test with the title named.
        throw new AssertionError("no row " + title);
    }

    private static String status(CourseTocActivity2 activity, String title) {
        // The status is the text of the row's toc_item_status view.
        return ((TextView) row(activity, title).findViewById(R.id.toc_item_status)).getText().toString();
    }

    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of running the main looper and sleeping 20 ms, about six seconds, give
        // background threads such as network calls time to finish.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final run of the looper, then the condition must hold or the test fails with "timed
        // out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
