/*
 * Runs DownloadService against a fresh backend, started before each test and stopped after it,
 * then checks the result on disk, in the session and in the backend's offlineDownloads list. One
 * test downloads and unpacks an item. One has the backend refuse because the course is already
 * kept on two other devices. One drives the delete confirmation dialog.
 */
package com.galridex.reader.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.activity.LibraryEndLevelVideoListActivity;
import com.galridex.reader.fragments.DownloadConfirmationDialog;
import com.galridex.reader.reciever.DownloadService;
import com.galridex.reader.utility.CourseDecryptManager;
import com.galridex.reader.utility.DownloadUtils;
import com.galridex.reader.utility.SessionUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CourseDownloadTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Downloads video_i1 of video_c1 through the service and waits until it is no longer pending. */
    private String download(ApplicationLevel app, SessionUtility session) throws Exception {
        // The course folder is the download directory, then the user id, then the course id; the
        // item's zip goes into its own video_i1 folder beneath it.
        String coursePath = DownloadUtils.getDownloadDirectory(app) + "/" + app.getUserId() + "/video_c1";
        Intent intent = new Intent(app, DownloadService.class)
                .putExtra("COURSE_ID", "video_c1").putExtra("ITEM_ID", "video_i1").putExtra("ITEM_TYPE", "video")
                .putExtra("ITEM_TITLE", "Lesson 1").putExtra("COURSE_PATH", coursePath + "/video_i1/video_i1.zip")
                .putExtra("DOWNLOAD_URL", backend.baseUrl() + "courses/video_c1/items/video_i1/download?authToken=" + app.getAuthToken());
        // startCommand with flags 0 and start id 1 hands the intent to the service as a start
        // request would.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        // The first 5 rounds (0.5 s) run whatever the pending state is. After that, the loop stops
        // once nothing is pending, at most 150 rounds (15 s).
        for (int i = 0; i < 150 && (i < 5 || DownloadUtils.hasPendingDownloads(session)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return coursePath;
    }

    @Test
    public void downloadedItemIsUnpackedRegisteredAndPlayable() throws Exception {
        ApplicationLevel app = VideoTestLogin.login();
        SessionUtility session = SessionUtility.getInstance(app);
        String coursePath = download(app, session);
        assertTrue(session.getDownloadedItems().toString().contains("video_i1"));
        File media = new File(CourseDecryptManager.getInstance("video_c1", coursePath).getVideoUri("video_i1").getPath());
        assertEquals(new File(coursePath + "/video_i1/video_i1.wav"), media);
        // The expected size is 44 + 8000 * 60 = 480044 bytes.
        assertEquals(44 + 8000 * 60, media.length());
        assertTrue(backend.list("offlineDownloads").toString().contains("video_i1"));
        assertTrue(!DownloadUtils.hasPendingDownloads(session));
    }

    @Test
    public void courseKeptOnTooManyDevicesIsNotDownloaded() throws Exception {
        ApplicationLevel app = VideoTestLogin.login();
        for (String device : new String[]{"tablet", "laptop"}) {
            // Two records for the same user and course on other devices are seeded before the
            // download starts.
            backend.list("offlineDownloads").add(com.google.gson.JsonParser.parseString(
                    "{\"userId\":\"u-100\",\"courseId\":\"video_c1\",\"deviceId\":\"" + device + "\"}"));
        }
        SessionUtility session = SessionUtility.getInstance(app);
        String coursePath = download(app, session);
        boolean refused = false;
        for (int i = 0; i < 100 && !refused; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The whole broadcast list is rescanned each round, and |= keeps refused true once any
            // intent has carried STATUS ERROR412.
            for (Intent sent : shadowOf(app).getBroadcastIntents()) refused |= "ERROR412".equals(sent.getStringExtra("STATUS"));
            Thread.sleep(100);
        }
        assertTrue(refused);
        assertTrue(!session.getDownloadedItems().toString().contains("video_i1"));
        assertTrue(!new File(coursePath + "/video_i1").exists());
        // There are still exactly the two seeded records, so the refused download added none.
        assertEquals(2, backend.list("offlineDownloads").size());
    }

    @Test
    public void deleteConfirmationAsksAndDeletes() {
        LibraryEndLevelVideoListActivity host = Robolectric.buildActivity(LibraryEndLevelVideoListActivity.class).setup().get();
        boolean[] deleted = {false};
        DownloadConfirmationDialog dialog = new DownloadConfirmationDialog();
        // With these two flags, the dialog is expected to show its already-downloaded title and a
        // delete button.
        dialog.setOptions(true, false, new DownloadConfirmationDialog.ConfirmationCallback() {
            public void onCancelDownload() {}
            public void onDeleteFile() { deleted[0] = true; }
        });
        dialog.show(host.getSupportFragmentManager(), "confirm");
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = dialog.getDialog().findViewById(R.id.txt_title);
        assertEquals("This file is already downloaded on your device", title.getText().toString());
        dialog.getDialog().findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(deleted[0]);
        // After dismissal getDialog may return null, so both null and not showing count as closed.
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }
}
