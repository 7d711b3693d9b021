/*
 * Plays course items in ExoPlayerActivity against a fresh backend with a logged-in user.
 * itemIntent builds the player intent for an item. The tests check the start position taken from
 * the backend's report, the watch time posted when the player stops, and the path from the
 * settings button through the options sheet to a speed choice. Each test drives the activity
 * lifecycle to destroy at its end.
 */
package com.galridex.reader.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.fragments.ExoPlayerOptionsSheet;
import com.galridex.reader.fragments.PlaybackSpeedSheet;
import com.galridex.reader.fragments.VideoPlayerFragment;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

import app.api.ApiClient;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private BackendServer backend;
    private ApplicationLevel app;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        app = VideoTestLogin.login();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The player intent a course's contents build for one of its items. */
    private Intent itemIntent(String itemId, long seekTo) {
        // The data URI points at the item's media on the backend and carries the auth token as a
        // query parameter.
        return new Intent(app, ExoPlayerActivity.class)
                .setAction("com.google.android.exoplayer.demo.action.VIEW")
                .setData(Uri.parse(backend.baseUrl() + "courses/video_c1/items/" + itemId + "/media?authToken=" + app.getAuthToken()))
                .putExtra("COURSE_ID", "video_c1").putExtra("COURSE_TYPE", "normal").putExtra("ITEM_ID", itemId)
                .putExtra("ITEM_TITLE", "Lesson").putExtra("INDEX", "first").putExtra("SEEK_TO", seekTo);
    }

    @Test
    public void courseVideoOpensAtItsSavedPosition() throws Exception {
        // The seeded report's first item supplies the videoSeekTime that is passed on as SEEK_TO.
        JSONObject report = new JSONObject(ApiClient.requestGet("courses/video_c1/report/get", new HashMap<>()).getBody());
        long seek = report.getJSONArray("items").getJSONObject(0).getLong("videoSeekTime");
        Intent intent = itemIntent("video_i1", seek);
        // The player is built and prepared when the screen starts.
        ActivityController<ExoPlayerActivity> controller = Robolectric.buildActivity(ExoPlayerActivity.class, intent).create().start();

        VideoPlayerFragment fragment = (VideoPlayerFragment) controller.get().getSupportFragmentManager().findFragmentByTag("player");
        SimpleExoPlayer player = fragment.getPlayer();
        assertNotNull(player);
        // The player's current media item must be the very URI the intent carried.
        assertEquals(intent.getData(), player.getCurrentMediaItem().playbackProperties.uri);
        long position = player.getCurrentPosition();
        // Any position from 30 000 up to but not including 60 000 ms is accepted, rather than one
        // exact position.
        assertTrue("position " + position, position >= 30_000 && position < 60_000);
        controller.resume().pause().stop().destroy();
    }

    @Test
    public void watchTimeIsStoredWhenThePlayerStops() throws Exception {
        ActivityController<ExoPlayerActivity> controller = Robolectric.buildActivity(ExoPlayerActivity.class, itemIntent("video_i2", 0)).setup();
        // Pausing and stopping is what is expected to send the watch time to the backend.
        controller.pause().stop();

        JsonObject stored = null;
        // Polls for up to 100 rounds of 100 ms. Each round scans all of watchTimes, so the last
        // record for video_i2 wins.
        for (int i = 0; i < 100 && stored == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            // The backend's data is read while holding the backend object's monitor.
            synchronized (backend) {
                for (JsonElement e : backend.data().getAsJsonArray("watchTimes")) {
                    if (e.getAsJsonObject().get("itemId").getAsString().equals("video_i2")) stored = e.getAsJsonObject();
                }
            }
        }
        assertNotNull(stored);
        assertEquals("u-100", stored.get("userId").getAsString());
        // The values are only required to be non-negative, since the player is paused right after
        // setup.
        assertTrue(stored.toString(), stored.get("timeSpent").getAsInt() >= 0 && stored.get("videoSeekTime").getAsInt() >= 0);
        controller.destroy();
    }

    @Test
    public void optionsSheetLeadsToTheSpeedChoice() throws Exception {
        ActivityController<ExoPlayerActivity> controller = Robolectric.buildActivity(ExoPlayerActivity.class, itemIntent("video_i2", 0)).setup();
        VideoPlayerFragment fragment = (VideoPlayerFragment) controller.get().getSupportFragmentManager().findFragmentByTag("player");
        // A click on the control bar's settings button opens the options sheet as a child fragment
        // of the player fragment.
        fragment.getPlayerView().getControlBar().getSettingsButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ExoPlayerOptionsSheet options = (ExoPlayerOptionsSheet) fragment.getChildFragmentManager().getFragments().get(0);
        // The captions option is hidden for this item.
        assertEquals(View.GONE, options.binding.captionsOption.getVisibility());
        options.binding.playbackSettingsOption.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Index 0 of the child fragments is read again, and is now expected to be the speed sheet.
        PlaybackSpeedSheet speeds = (PlaybackSpeedSheet) fragment.getChildFragmentManager().getFragments().get(0);
        ViewGroup rows = (ViewGroup) speeds.getView();
        // The sixth row is expected to set the speed to 1.5.
        rows.getChildAt(5).performClick();
        assertEquals(1.5f, fragment.getPlayer().getPlaybackParameters().speed, 0.001f);
        controller.pause().stop().destroy();
    }
}
