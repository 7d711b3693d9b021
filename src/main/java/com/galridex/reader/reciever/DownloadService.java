/*
 * Downloads course items through the Fetch library and turns each finished file into offline
 * content. A start command either builds a new request from its intent extras, or, when it carries
 * RESUME_DOWNLOAD, asks Fetch for its stored downloads and acts on each one by status. The
 * FetchListener keeps the session's download entries and a progress broadcast in step with Fetch
 * events. A completed file goes to CourseDownloadTask, which unpacks it, records it and reports it
 * to the server, then posts a notification that opens the item. The shared Fetch instance is
 * replaced when closed, and after each download is removed from Fetch the service closes it and
 * stops itself if nothing is active or pending.
 */
package com.galridex.reader.reciever;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CoursePdfPlayerActivity;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.activity.LiveClassActivity;
import com.galridex.reader.utility.CourseDecryptManager;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.NotificationHelper;
import com.galridex.reader.utility.DownloadUtils;
import com.galridex.reader.utility.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Extras;

import app.api.ApiClient;
import app.api.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

import com.galridex.reader.R;

public class DownloadService extends Service {

    private ApplicationLevel app;
    /**
     * Shared by the start commands, the listener callbacks and the processing tasks.
     * stopServiceIfIdle closes it, and openFetch puts a fresh instance with the listener in its
     * place.
     */
    private Fetch fetch;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The listener is registered once here. openFetch registers it again on any replacement
        // instance, so events keep reaching this service after a close.
        app = ApplicationLevel.getInstance();
        fetch = Fetch.Impl.getDefaultInstance();
        fetch.addListener(downloadListener);
    }

    @Override
    public void onLowMemory() {
        Toast.makeText(this, app.getLocalizedString(R.string.low_memory_message, "low_memory_message"), Toast.LENGTH_LONG).show();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // Each start command gets its own HandlerThread. Every path that posts work to it also
        // quits its looper once the work is queued, so the thread ends by itself.
        HandlerThread thread = new HandlerThread("ServiceStartArguments");
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        Looper mServiceLooper = thread.getLooper();

        Handler mServiceHandler = new Handler(mServiceLooper);
        // A null intent takes the else branch, where enqueueDownload returns at once. With
        // RESUME_DOWNLOAD, no new request is made; every download Fetch already knows about is
        // handled again.
        if(intent != null && intent.hasExtra("RESUME_DOWNLOAD")) {
            synchronized (this) {
                // The looper is quit in resumeDownloads, after the callback has posted its work,
                // not here.
                openFetch().getDownloads(result -> resumeDownloads(mServiceHandler, result));
            }
        } else {
            mServiceHandler.post(()-> handleIntent(intent));
            // quitSafely still runs messages already due, so the handleIntent posted just above
            // runs before the thread stops.
            thread.quitSafely();
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    /**
     * Posts one status check per stored download onto the handler thread, then quits the looper
     * safely so the queue drains first. With an empty list, the thread simply ends.
     */
    private void resumeDownloads(Handler mServiceHandler, List<Download> result) {
        for(Download download : result) {
            mServiceHandler.post(()-> handleDownloadStatus(download));
        }
        mServiceHandler.getLooper().quitSafely();
    }

    private void handleIntent(Intent intent) {
        enqueueDownload(intent);
    }

    private void enqueueDownload(Intent intent) {
        if(intent == null) {
            return;
        }
        // Every value put into params goes into the request's Extras. Later callbacks, including
        // ones after a resume, read item type, title, recording id, quality and discussion flag
        // from there, not from the intent.
        Map<String, String> params = new HashMap<>();
        String courseId = intent.getStringExtra("COURSE_ID");
        String itemId = intent.getStringExtra("ITEM_ID");
        String downloadUrl = intent.getStringExtra("DOWNLOAD_URL");
        String filePath = intent.getStringExtra("COURSE_PATH");
        String title = intent.getStringExtra("ITEM_TITLE");
        String itemType = intent.getStringExtra("ITEM_TYPE");

        // Missing extras are stored as empty strings rather than left out, so later map lookups
        // for these keys find a value.
        if(intent.hasExtra("RECORDING_ID")) {
            params.put("RECORDING_ID", intent.getStringExtra("RECORDING_ID"));
        } else {
            params.put("RECORDING_ID", "");
        }

        if(intent.hasExtra("QUALITY")) {
            params.put("QUALITY", intent.getStringExtra("QUALITY"));
        } else {
            params.put("QUALITY", "");
        }

        // Stored as the text "true" or "false", because Extras holds a string map.
        // CourseDownloadTask turns it back into a boolean with equals("true"), which needs a
        // non-null value.
        if(intent.hasExtra("ALLOW_DISCUSSION") && intent.getBooleanExtra("ALLOW_DISCUSSION", false)) {
            params.put("ALLOW_DISCUSSION", "true");
        } else {
            params.put("ALLOW_DISCUSSION", "false");
        }
        // These two can be null if the extras are absent. broadcastProgress sends nothing when
        // ITEM_TYPE is null.
        params.put("ITEM_TYPE", itemType);
        params.put("TITLE", title);
        Request request = new Request(downloadUrl, filePath);
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);
        // Every handler gets the ids back with split("-"), taking parts 0 and 1. A tag of "c12-i7"
        // gives course "c12" and item "i7". So neither id may contain a hyphen.
        request.setTag(courseId + "-" + itemId);
        request.setExtras(new Extras(params));

        // Enqueues under the service's monitor, so openFetch cannot swap the instance while
        // stopServiceIfIdle is closing it. On success, handleQueued shows the starting
        // notification. On failure, the item's files and session entry are removed.
        synchronized (this) {
            openFetch().enqueue(request, result -> handleQueued(courseId, itemId, itemType, result),
                    error -> handleEnqueueError(courseId, itemId, itemType, error));
        }
    }

    /** The Fetch instance; once stopServiceIfIdle has closed it, a new one with the listener re-added. */
    private synchronized Fetch openFetch() {
        if(fetch.isClosed()) {
            fetch = Fetch.Impl.getDefaultInstance();
            fetch.addListener(downloadListener);
        }
        return fetch;
    }

    /**
     * Runs from the hasActiveDownloads callback. The service stops only when Fetch reports no
     * active downloads and the session lists no pending ones. It closes Fetch under the monitor,
     * releases the notification helper, then calls stopSelf. If any step throws, the exception is
     * printed and the service keeps running.
     */
    private void stopServiceIfIdle(SessionUtility session, Boolean hasActiveDownloads) {
        if(hasActiveDownloads) return;
        if(!DownloadUtils.hasPendingDownloads(session)) {
            try {
                synchronized (this) {
                    fetch.removeListener(downloadListener);
                    fetch.close();
                }
                NotificationHelper.getInstance(this).release();
                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The request's own extras map supplies the title and recording id for the notification's tap
     * intent. Progress starts at 0.
     */
    private void handleQueued(String courseId, String itemId, String itemType, Request request) {
        broadcastProgress(courseId, itemId, itemType, "QUEUED", 0, request.getId());
        showDownloadNotification(app.getLocalizedString(R.string.starting_download, "starting_download"), courseId, itemId, itemType, request.getId(), request.getExtras().getMap());
    }

    /**
     * The request never got a Fetch download, so the broadcast carries -1 as the download id.
     * Partial files and the session entry are removed first.
     */
    private void handleEnqueueError(String courseId, String itemId, String itemType, Error error) {
        cleanupDownload(courseId, itemId);
        broadcastProgress(courseId, itemId, itemType, "ERROR", 0, -1);
    }

    /**
     * Applies to each download Fetch reports on resume. COMPLETED starts processing again. Failed,
     * removed, deleted and cancelled downloads are finished as FAILED. Paused and queued ones are
     * resumed. Any other status leaves message null and only refreshes the notification.
     */
    private void handleDownloadStatus(Download download) {
        String courseId = download.getTag().split("-")[0];
        String itemId = download.getTag().split("-")[1];
        String itemType = download.getExtras().getMap().get("ITEM_TYPE");
        String title = download.getExtras().getMap().get("TITLE");
        String message = null;
        if (download.getStatus() == Status.COMPLETED) {
            message = app.getLocalizedString(R.string.processing_download, "processing_download");
            startProcessingTask(download);
        } else if (download.getStatus() == Status.FAILED || download.getStatus() == Status.REMOVED || download.getStatus() == Status.DELETED || download.getStatus() == Status.CANCELLED) {
            message = app.getLocalizedString(R.string.download_failed, "download_failed");
            finishDownload(title, courseId, itemId, itemType, download.getId(), "FAILED");
        } else if (download.getStatus() == Status.PAUSED || download.getStatus() == Status.QUEUED) {
            message = app.getLocalizedString(R.string.resuming_download, "resuming_download");
            fetch.resume(download.getId());
        }
        showDownloadNotification(message, courseId, itemId, itemType, download.getId(), download.getExtras().getMap());
    }

    /**
     * Shared by the listener's error, cancel and delete events. The status text given here is
     * passed on unchanged to the broadcast and decides the notification in finishDownload.
     */
    private void handleStatusChange(Download download, String status) {
        String courseId = download.getTag().split("-")[0];
        String itemId = download.getTag().split("-")[1];
        String itemType = download.getExtras().getMap().get("ITEM_TYPE");
        String title = download.getExtras().getMap().get("TITLE");
        SessionUtility session = SessionUtility.getInstance(this);
        DownloadUtils.removeDownloadEntry(session, courseId, itemId);
        finishDownload(title, courseId, itemId, itemType, download.getId(), status);
    }

    /**
     * The steps run in this order so the broadcast and notification happen first. removeFromQueue
     * comes last because its callback may close Fetch and stop the service.
     */
    private void finishDownload(String title, String courseId, String itemId, String itemType, int downloadId, String status) {

        cleanupDownload(courseId, itemId);

        broadcastProgress(courseId, itemId, itemType, status, -1, downloadId);

        // Of the statuses passed in, only "DELETED" matches. Every other ending, including
        // PROCESSING_ERROR and ERROR412, shows the failed notification with the item's title.
        if(status.endsWith("DELETED")){
            cancelNotification(downloadId);
        }else {
            updateNotificationTitle(title, downloadId);
        }
        // tell fetch to clean up its jobs
        removeFromQueue(downloadId);

    }

    /**
     * Deletes the item's files before dropping its session entry. It is used both for enqueue
     * failures and for every finished download that did not succeed.
     */
    private void cleanupDownload(String courseId, String itemId) {
        SessionUtility session = SessionUtility.getInstance(this);
        DownloadUtils.deleteDownloadFiles(courseId, itemId, this);
        DownloadUtils.removeDownloadEntry(session, courseId, itemId);
    }

    /**
     * The session status becomes PROCESSING before the task starts, and DOWNLOADED only after it
     * succeeds. Running on THREAD_POOL_EXECUTOR lets several completed downloads be processed at
     * once, instead of one after another on AsyncTask's default serial executor.
     */
    private void startProcessingTask(Download download) {
        String courseId = download.getTag().split("-")[0];
        String itemId = download.getTag().split("-")[1];
        Map<String, String> param = download.getExtras().getMap();
        String recordingId = param.get("RECORDING_ID");
        String itemType = param.get("ITEM_TYPE");
        String quality = param.get("QUALITY");
        String title = param.get("TITLE");
        SessionUtility session = SessionUtility.getInstance(this);

        DownloadUtils.updateDownloadStatus(session, courseId, itemId, "PROCESSING", download.getId());
        broadcastProgress(courseId, itemId, itemType, "PROCESSING", 0, download.getId());
        setNotificationTitle(title, download.getId());
        CourseDownloadTask courseDownloadTask = new CourseDownloadTask(session, courseId, itemId, title, itemType, recordingId, download.getId(), download.getFileUri().getPath(), param.get("ALLOW_DISCUSSION"), quality);
        courseDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Drops the download from Fetch, then asks whether anything is still active. The answer
     * arrives in the callback, which decides whether the service stops. Any exception from Fetch
     * is printed and the stop check is skipped.
     */
    private void removeFromQueue(int downloadId) {
        SessionUtility session = SessionUtility.getInstance(this);
        if(fetch != null) {
            try {
                fetch.remove(downloadId);
                fetch.hasActiveDownloads( false, (result) ->{
                    stopServiceIfIdle(session, result);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns Fetch events into session status changes and broadcasts. Queued, started, resumed and
     * paused set the matching status. Progress only broadcasts and updates the notification.
     * Completion starts processing. Error, cancel and delete end the download.
     */
    FetchListener downloadListener = new FetchListener() {
        @Override
        public void onQueued(Download download, boolean waitingNetwork) {
            String courseId = download.getTag().split("-")[0];
            String itemId = download.getTag().split("-")[1];
            String itemType = download.getExtras().getMap().get("ITEM_TYPE");
            SessionUtility session = SessionUtility.getInstance(DownloadService.this);
            DownloadUtils.updateDownloadStatus(session, courseId, itemId, "QUEUED", download.getId());
            broadcastProgress(courseId, itemId, itemType, "QUEUED", download.getProgress(), download.getId());
        }

        // No status change is made while a download waits for a network, so the session keeps its
        // last status.
        @Override
        public void onWaitingNetwork(Download download) {
        }

        @Override
        public void onAdded(Download download) {
        }

        @Override
        public void onStarted(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
            String courseId = download.getTag().split("-")[0];
            String itemId = download.getTag().split("-")[1];
            String itemType = download.getExtras().getMap().get("ITEM_TYPE");
            SessionUtility session = SessionUtility.getInstance(DownloadService.this);
            DownloadUtils.updateDownloadStatus(session, courseId, itemId, "DOWNLOADING", download.getId());
            broadcastProgress(courseId, itemId, itemType, "DOWNLOADING", download.getProgress(), download.getId());
        }

        @Override
        public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks) {
        }

        @Override
        public void onResumed(Download download) {
            String courseId = download.getTag().split("-")[0];
            String itemId = download.getTag().split("-")[1];
            String itemType = download.getExtras().getMap().get("ITEM_TYPE");
            SessionUtility session = SessionUtility.getInstance(DownloadService.this);
            DownloadUtils.updateDownloadStatus(session, courseId, itemId, "DOWNLOADING", download.getId());
            broadcastProgress(courseId, itemId, itemType, "DOWNLOADING", download.getProgress(), download.getId());
        }

        @Override
        public void onPaused(Download download) {
            String courseId = download.getTag().split("-")[0];
            String itemId = download.getTag().split("-")[1];
            String itemType = download.getExtras().getMap().get("ITEM_TYPE");
            SessionUtility session = SessionUtility.getInstance(DownloadService.this);
            DownloadUtils.updateDownloadStatus(session, courseId, itemId, "PAUSED", download.getId());
            broadcastProgress(courseId, itemId, itemType, "PAUSED", download.getProgress(), download.getId());
            // Replaces the progress notification with the paused one for the same id.
            removeNotification(download.getId());
        }

        @Override
        public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
            String title = download.getExtras().getMap().get("TITLE");
            String courseId = download.getTag().split("-")[0];
            String itemId = download.getTag().split("-")[1];
            String itemType = download.getExtras().getMap().get("ITEM_TYPE");
            broadcastProgress(courseId, itemId, itemType, "DOWNLOADING", download.getProgress(), download.getId());
            // The text shown is the downloaded size over the total size, each formatted by
            // DownloadUtils.formatSize.
            String downloadInfo = DownloadUtils.formatSize(download.getDownloaded()) + "/" + DownloadUtils.formatSize(download.getTotal());
            NotificationHelper.getInstance(DownloadService.this).updateProgress(title, downloadInfo, (int) download.getTotal(), (int) download.getDownloaded(), download.getId());
        }

        @Override
        public void onCompleted(Download download) {
            // Completion triggers only processing. The DOWNLOADED status and its broadcast come
            // later, from CourseDownloadTask.onPostExecute.
            startProcessingTask(download);
        }

        @Override
        public void onError(Download download, Error error, Throwable throwable) {
            handleStatusChange(download, "ERROR");
        }

        @Override
        public void onCancelled(Download download) {
            handleStatusChange(download, "CANCELLED");
        }

        // Left empty, so taking a finished download out of Fetch in removeFromQueue changes no
        // session entry and sends no broadcast from here.
        @Override
        public void onRemoved(Download download) {

        }

        @Override
        public void onDeleted(Download download) {
            handleStatusChange(download, "DELETED");
        }
    };

    /**
     * Live class items use a separate action, so their screens get their own progress stream.
     * setPackage limits delivery to receivers in this app. The progress value is -1 when a
     * download is finished unsuccessfully and 100 when it is downloaded.
     */
    private void broadcastProgress(String courseId, String itemId, String itemType, String status, int progress, int downloadId) {
        if(itemType == null) return;
        String subAction = itemType.equals("liveclass") ? "PUBLISH_LIVE_CLASS_DOWNLOAD_PROGRESS" : "PUBLISH_DOWNLOAD_PROGRESS";
        Intent intent = new Intent(subAction);
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("STATUS", status);
        intent.putExtra("PROGRESS", progress);
        intent.putExtra("DOWNLOAD_ID", downloadId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void cancelNotification(int notificationId) {
        NotificationHelper.getInstance(this).cancel(notificationId);
    }

    /**
     * Despite its name, this shows the failed notification. finishDownload uses it for every
     * status except DELETED.
     */
    private void updateNotificationTitle(String title, int notificationId) {
        NotificationHelper.getInstance(this).showFailed(title, notificationId);
    }

    private void setNotificationTitle(String title, int notificationId) {
        NotificationHelper.getInstance(this).showProcessing(title, notificationId);
    }

    private void removeNotification(int notificationId) {
        NotificationHelper.getInstance(this).showPaused(notificationId);
    }

    /**
     * Builds the intent used when the user taps the notification. Audio, video and any type
     * containing "pdf" go to the course contents screen. Every other type, live classes included,
     * goes to LiveClassActivity set up to show a recording. The extras map is raw, so each value
     * is cast to String.
     */
    private void showDownloadNotification(String message, String courseId, String itemId, String itemType, int downloadId, Map extras) {
        Intent intent;
        if (itemType.equals("audio") || itemType.equals("video") || itemType.contains("pdf")) {
            intent = new Intent(this, CourseTocActivity2.class);
            intent.putExtra("IS_DOWNLOADED", false);
            intent.putExtra("IS_ITEM_DOWNLOADABLE", true);
            intent.putExtra("TITLE", (String) extras.get("TITLE"));
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", "normal");
            intent.putExtra("IS_SAMPLE", false);
        } else {
            intent = new Intent(getApplicationContext(), LiveClassActivity.class);
            intent.putExtra("URL", "");
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", "normal");
            intent.putExtra("ITEM_TITLE", (String) extras.get("TITLE"));
            intent.putExtra("TITLE", (String) extras.get("TITLE"));
            intent.putExtra("TIME_TO_LIVE", 0);
            intent.putExtra("IS_LIVE", false);
            intent.putExtra("SHOW_RECORDING", true);
            intent.putExtra("SHOW_RECORDING2", true);
            intent.putExtra("RECORDING_ID", (String) extras.get("RECORDING_ID"));
            intent.putExtra("IS_STREAM_ENDED", true);
            intent.putExtra("PRE_LIVE_MESSAGE", "");
            intent.putExtra("POST_LIVE_MESSAGE", "");
            intent.putExtra("START_DATE", "");
            intent.putExtra("ITEM_ID", itemId);
        }
        NotificationHelper.getInstance(this).showProgress(intent, message, (String) extras.get("TITLE"), downloadId);
    }

    /**
     * Builds a notification that opens the processed item through CourseDecryptManager. The
     * manager's root is the download directory, then the user id, then the course id. PDFs open in
     * CoursePdfPlayerActivity, and audio or video in ExoPlayerActivity. Any other type leaves
     * intent null, which gives a plain completion notification.
     */
    private void openDownloadedItem(String courseId, String itemId, String itemType, String title, int downloadId, boolean allowDiscussion) {
        String path = "";
        Intent intent = null;
        CourseDecryptManager courseDecryptManager = CourseDecryptManager.getInstance(courseId, DownloadUtils.getDownloadDirectory(this) + File.separator + ApplicationLevel.getInstance().getUserId() + File.separator + courseId);
        if (itemType.contains("pdf")) {
            boolean isItemDownloadable = true;
            boolean allowDownload = false;
            boolean allowWatermark = false;
            String password = "";
            String alert = null;
            try {
                JSONObject jsonObject = new JSONObject(courseDecryptManager.getPdfInfo(itemId));
                // An alert is made when the current time is at or outside the window. With
                // startTime 1000, endTime 2000 and a current time of 2500, the second test holds
                // and the alert shows both times. The item still opens; the alert only goes in as
                // ERROR_MESSAGE.
                if(jsonObject.has("availability") && jsonObject.getString("availability").equalsIgnoreCase("timebased")) {
                    long currentTime = System.currentTimeMillis();
                    if(currentTime <= jsonObject.getLong("startTime") || currentTime >= jsonObject.getLong("endTime")) {
                        Object [] data = new Object[] { AppUtils.formatDate(jsonObject.getLong("startTime"), "dd/MM/yyyy hh:mm aaa"), AppUtils.formatDate(jsonObject.getLong("endTime"), "dd/MM/yyyy hh:mm aaa") };
                        alert = app.getLocalizedFormattedString(R.string.item_availability_alert, "item_availability_alert", data);
                    }
                }
                if (jsonObject.has("p")) {
                    password = jsonObject.getString("p");
                } else {
                    // If neither password key exists, getJSONObject throws into the catch below.
                    // The allowDownload and allowWatermark reads are then skipped, so both keep
                    // their default of false and the password stays empty.
                    password = jsonObject.getJSONObject("galridex:resource").getString("galridex:password");
                }
                if (jsonObject.has("allowDownload")) {
                    allowDownload = jsonObject.getBoolean("allowDownload");
                }
                if(jsonObject.has("allowWatermark")) {
                    allowWatermark = jsonObject.getBoolean("allowWatermark");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The path is taken outside the try, so a bad info JSON still produces an intent that
            // opens the PDF.
            path = courseDecryptManager.getPdfPath(itemId);
            intent = new Intent(this, CoursePdfPlayerActivity.class);
            intent.putExtra("TITLE", title);
            intent.putExtra("ITEM_ID", itemId);
            intent.putExtra("IS_DOWNLOADED", false);
            intent.putExtra("ALLOW_DOWNLOAD", allowDownload);
            intent.putExtra("ALLOW_WATER_MARK", allowWatermark);
            intent.putExtra("IS_ITEM_DOWNLOADABLE", isItemDownloadable);
            intent.putExtra("PASS", password);
            intent.putExtra("PATH", path);
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", "normal");
            intent.putExtra("INDEX", "");
            intent.putExtra("IS_SAMPLE", false);
            intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
            intent.putExtra("FROM_NOTIFICATION", true);
            if(alert != null) {
                intent.putExtra("ERROR_MESSAGE", alert);
            }
            intent.putExtra("IS_COMPLETED", false);

        } else if (itemType.equals("video") || itemType.equals("audio")) {
            boolean isAudio = false;
            Uri uri;
            if (itemType.equals("video")) {
                uri = courseDecryptManager.getVideoUri(itemId);
            } else {
                uri = courseDecryptManager.getAudioUri(itemId);
                isAudio = true;
            }
            String alert = null;
            try {
                JSONObject jsonObject = new JSONObject(courseDecryptManager.getMediaInfo(itemId));
                if(jsonObject.has("galridex:availability") && jsonObject.getString("galridex:availability").equalsIgnoreCase("timebased")) {
                    // A missing isAvailable flag counts as available, so an alert appears only
                    // when the flag is present and false.
                    boolean isAvailable = jsonObject.optBoolean("galridex:isAvailable", true);
                    if(!isAvailable) {
                        Object [] data = new Object [] { AppUtils.formatDate(jsonObject.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa"), AppUtils.formatDate(jsonObject.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa") };
                        alert = app.getLocalizedFormattedString(R.string.item_availability_alert, "item_availability_alert", data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent = new Intent(this, ExoPlayerActivity.class);
            intent.setData(uri);
            intent.putExtra("IS_ITEM_DOWNLOADED", true);
            intent.putExtra("IS_ITEM_DOWNLOADABLE", true);
            intent.putExtra("IS_DOWNLOADED", false);
            intent.putExtra("IS_COMPLETED", false);
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", "normal");
            intent.putExtra("SEEK_TO", 0);
            intent.putExtra("ITEM_TITLE", title);
            intent.putExtra("IS_SAMPLE", false);
            intent.putExtra("IS_AUDIO", isAudio);
            intent.putExtra("ALLOW_DISCUSSION", allowDiscussion);
            intent.putExtra("ITEM_DESCRIPTION", "");
            intent.putExtra("FROM_NOTIFICATION", true);
            intent.putExtra("ALLOW_WATER_MARK", true);
            intent.putExtra("INDEX", "");
            if(alert != null) {
                intent.putExtra("ERROR_MESSAGE", alert);
            }
            intent.putExtra("ITEM_ID", itemId).setAction("com.google.android.exoplayer.demo.action.VIEW");
        }
        if (intent != null) {
            NotificationHelper.getInstance(this).showCompleteWithIntent(title, downloadId, intent);
        } else {
            NotificationHelper.getInstance(this).showComplete(title, downloadId);
        }
    }

    /**
     * Runs after Fetch reports a completed file. doInBackground returns "true", "PROCESSING_ERROR"
     * or "ERROR412", and onPostExecute acts on that string on the main thread. Every field is set
     * once, in the constructor.
     */
    private class CourseDownloadTask extends AsyncTask<Void, Void, String> {
        String courseId;
        String itemId;
        String itemType;
        String title;
        String filePath;
        String recordingId;
        SessionUtility session;
        boolean allowDiscussion = false;
        int downloadId;
        String quality;

        private CourseDownloadTask(SessionUtility session, String courseId, String itemId, String title, String itemType, String recordingId, int downloadId, String filePath, String allowDiscussion, String quality) {

            this.session = session;
            this.courseId = courseId;
            this.itemId = itemId;
            this.itemType = itemType;
            this.recordingId = recordingId;
            this.downloadId = downloadId;
            this.filePath = filePath;
            this.title = title;
            this.quality = quality;
            // Requests built by enqueueDownload always carry "true" or "false" here. Any other
            // text counts as false.
            this.allowDiscussion = allowDiscussion.equals("true");

        }

        @Override
        protected String doInBackground(Void... voids) {
            boolean isPdf = false;
            File zip = null;
            String extractedPath = "";
            File directory = null;
            ZipFile zipFile = null;
            // PDFs are used as downloaded and not unpacked. Only a session key is written, for the
            // folder four levels above the file. "/a/b/c/d/e/f.pdf" gives "/a/b". The path needs
            // at least four '/', or substring throws.
            if (filePath.endsWith(".pdf")) {
                isPdf = true;
                // Walk up from the file to the course folder
                String subString = filePath.substring(0, filePath.lastIndexOf('/'));
                subString = subString.substring(0, subString.lastIndexOf('/'));
                subString = subString.substring(0, subString.lastIndexOf('/'));
                subString = subString.substring(0, subString.lastIndexOf('/'));
                session.putString(subString, "");
            } else {
                try {
                    zip = new File(filePath);
                    // A zip is unpacked into its own folder. For "/a/b/c/d/e/f.zip" it extracts
                    // into "/a/b/c/d/e" and writes the session key "/a/b/c". The key is one level
                    // lower than for a PDF.
                    zipFile = new ZipFile(zip);
                    extractedPath = filePath.substring(0, filePath.lastIndexOf('/'));
                    directory = new File(extractedPath);
                    String subString = extractedPath.substring(0, extractedPath.lastIndexOf('/'));
                    subString = subString.substring(0, subString.lastIndexOf('/'));
                    session.putString(subString, "");
                    Enumeration entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry1 = (ZipEntry) entries.nextElement();
                        try {
                            DownloadUtils.extractEntry(zipFile, entry1, directory, extractedPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If any entry fails, the task stops here and the zip is not deleted.
                            // onPostExecute then finishes the download, which removes the item's
                            // files.
                            return "PROCESSING_ERROR";
                        }
                    }
                    // Deleted only after every entry has been extracted. The finally block still
                    // closes the ZipFile on every path.
                    zip.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                    return "PROCESSING_ERROR";
                } finally {
                    if (zipFile != null) {
                        try {
                            zipFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            try {
                // For live classes, only the recording id is recorded locally, with no server
                // call. Control then reaches the final return "true".
                if (itemType.equals("liveclass")) {
                    session.addDownloadedItem(recordingId);
                } else {
                    // Wait up to ten seconds for a network connection
                    int trialCount = 0;
                    while (!AppUtils.isNetworkAvailable(DownloadService.this) && trialCount < 10) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {

                        }
                        trialCount++;
                    }
                    // If the request below throws, the response keeps this placeholder, and the
                    // branch below is decided by the placeholder's status code.
                    HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                    Map<String, String> params = new HashMap<>();
                    try {
                        response = ApiClient.requestGet("courses/" + courseId + "/report/get", params);
                    } catch (IllegalStateException | IOException e) {
                        e.printStackTrace();
                    }
                    // Nothing else is recorded unless the course report request returns 200. Any
                    // other code returns PROCESSING_ERROR.
                    if (response.getStatusCode() == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("course_id", courseId);
                            jsonObject.put("report", new JSONObject(response.getBody()));
                            session.saveCourseReport(courseId, jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return "PROCESSING_ERROR";
                        }

                        params.put("deviceId", AppUtils.getDeviceId(DownloadService.this));
                        params.put("model", ApplicationLevel.getInstance().getDeviceModel());
                        params.put("courseItemId", itemId);
                        params.put("apiVersion", "2");
                        if(quality != null && !quality.isEmpty()) {
                            params.put("quality", quality);
                        }
                        // An IOException from this call is caught by the outer catch and returns
                        // PROCESSING_ERROR.
                        response = ApiClient.postForm("/offline/courses/" + courseId + "/downloaded", params);
                        if (response.getStatusCode() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.getBody());
                                String downloadedCourses = jsonObject.getJSONArray("downloadedCourses").toString();
                                session.markCourseDownloaded(courseId);
                                session.saveDownloadedCourses(downloadedCourses);
                                // PDFs are not added to the downloaded items list here; only
                                // unpacked items and live class recordings are.
                                if (!isPdf) {
                                    session.addDownloadedItem(itemId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return "PROCESSING_ERROR";
                            }
                        } else if (response.getStatusCode() == 412) {
                            return "ERROR412";
                        }
                        return "true";
                    }
                    return "PROCESSING_ERROR";
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "PROCESSING_ERROR";
            }
            return "true";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            switch (s) {
                case "true":
                    // On success, the session status becomes DOWNLOADED. Live classes also save
                    // the recording for the item. The 100% broadcast and the open-item
                    // notification come before removeFromQueue, whose callback may stop the
                    // service.
                    DownloadUtils.updateDownloadStatus(session, courseId, itemId, "DOWNLOADED", downloadId);
                    if(itemType.equals("liveclass")) {
                        DownloadUtils.saveRecordingDownload(session, courseId, itemId, recordingId);
                    }
                    broadcastProgress(courseId, itemId, itemType, "DOWNLOADED", 100, downloadId);
                    openDownloadedItem(courseId, itemId, itemType, title, downloadId, allowDiscussion);
                    removeFromQueue(downloadId);
                    break;

                // Both error results go through finishDownload. That deletes the item's files and
                // session entry, broadcasts the error status and shows the failed notification.
                case "PROCESSING_ERROR":
                    finishDownload(title, courseId, itemId, itemType, downloadId, "PROCESSING_ERROR");
                    break;
                case "ERROR412":
                    finishDownload(title, courseId, itemId, itemType, downloadId, "ERROR412");
                    break;
            }
        }

    }

    /**
     * Runs when the app's task is removed from recents. It sets a session flag and clears all
     * notifications, but leaves the Fetch downloads and the service running.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SessionUtility session = SessionUtility.getInstance(this);
        session.setTaskRemoved(true);
        NotificationHelper.getInstance(this).cancelAll();
    }
}
