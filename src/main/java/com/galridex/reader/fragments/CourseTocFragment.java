/*
 * Shows a course's table of contents as an expandable list and turns a tap on an entry into the
 * matching screen, after applying the sample, preview, lock and prerequisite rules.
 * onActivityCreated reads the fragment arguments, takes the parent entries from ListCache,
 * flattens them into flatItems for next and previous lookups, sets the first locks and builds the
 * adapter. It relies on onAttach and onCreateView having already set context, tocActivity, the
 * views and arguments. Video, audio, PDF, live-class and assessment items first fetch metadata on
 * an AsyncTask, and the launch happens in onPostExecute. Two broadcast receivers feed download
 * progress and finished PDF downloads back into the adapter and the PDF viewer.
 */
package com.galridex.reader.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CourseAssessmentAnalyticsActivity;
import com.galridex.reader.activity.CourseAssignmentActivity;
import com.galridex.reader.activity.CourseFileDownloaderActivity;
import com.galridex.reader.activity.CoursePdfPlayerActivity;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.DyteLiveClassActivity;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.activity.LiveClassActivity;
import com.galridex.reader.activity.QuizOverviewActivity;
import com.galridex.reader.activity.ScormActivity;
import com.galridex.reader.activity.WebviewActivity;
import com.galridex.reader.activity.YouTubePlayerActivity;
import com.galridex.reader.activity.YouTubePlayerActivity2;
import com.galridex.reader.activity.YtLiveActivity;
import com.galridex.reader.activity.ZoomLiveClassActivity;
import com.galridex.reader.entities.CourseTocItem;
import com.galridex.reader.entities.CourseTocParent;
import com.galridex.reader.utility.AppConfig;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.ApiConfig;
import com.galridex.reader.utility.AttemptState;
import com.galridex.reader.utility.CertificateLoader;
import com.galridex.reader.utility.CourseDecryptManager;
import com.galridex.reader.utility.CourseItemCache;
import com.galridex.reader.utility.DownloadUtils;
import com.galridex.reader.utility.ListCache;
import com.galridex.reader.utility.SessionUtility;

import app.adapters.CourseTocAdapter2;
import app.api.ApiClient;
import app.api.HttpResponse;
import app.livesession.LoadingViewModel;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves three callback roles at once: row taps and download events from CourseTocAdapter2,
 * completion and navigation events from CourseTocActivity2, and quality choices from
 * DownloadQualityDialog. All three share the fields below, so a value set by one path, such as
 * pdfPath or allowWatermark, is what the next launch from any path sees.
 */
public class CourseTocFragment extends Fragment implements CourseTocAdapter2.CourseTocAdapterListener, CourseTocActivity2.TocListener, DownloadQualityDialog.QualityPickListener {

    private RecyclerView itemList;
    private TextView progressLabel;
    /**
     * Passed to CertificateLoader when a certificate item is opened; this fragment does nothing
     * else with it.
     */
    private com.airbnb.lottie.LottieAnimationView animationView;

    /**
     * Spinner shown while video metadata and assessment requests run; the AsyncTasks show it in
     * onPreExecute and hide it once their result is handled.
     */
    private ProgressBar progressBar;
    /**
     * Card with a text label, used for PDF loading and for activity-driven progress through
     * showProgress and hideProgress; during a PDF download it stays up until the completion
     * receiver hides it.
     */
    private CardView progressCard;

    private Context context;
    private ApplicationLevel appLevel;

    private CourseTocAdapter2 tocAdapter;
    /**
     * Raw list of CourseTocParent taken from ListCache; it stays null until onActivityCreated
     * finds the cache, and the activity callbacks return early while it is null.
     */
    private List tocParents;

    /**
     * Set in onAttach only when the host is a CourseTocActivity2; it receives the TocListener
     * registration and the scroll-header and lock callbacks.
     */
    private CourseTocActivity2 tocActivity;

    /**
     * Empty by default and replaced by the COURSE_PATH argument. A value starting with "content"
     * is read as a document-tree URI by initDecryptManager; an empty value is replaced there by a
     * path built from the session download path.
     */
    private String coursePath;

    /**
     * Every parent item that is not happening soon, each followed directly by its children, in
     * list order. It is filled once in onActivityCreated and is the basis for findItemById, the
     * next and previous lookups, and the first and last checks.
     */
    private final List flatItems;
    /**
     * Item ids read from the SAMPLE_SECTIONS argument; filled only in sample mode, where openItem
     * refuses any item whose id is missing from it.
     */
    private final ArrayList sampleSections;

    /**
     * Public so the host can read them; both come from the arguments in onActivityCreated. In
     * preview mode the list stays invisible and each launcher finishes the host activity after
     * starting its screen.
     */
    public boolean sampleMode;
    public boolean previewMode;
    /**
     * True when the first parent is marked happening soon. That parent is left out of flatItems
     * and the lock logic, but it is expanded at start and drives the scroll header in
     * addScrollListener.
     */
    private boolean firstItemHappeningSoon;
    private LinearLayoutManager layoutManager;

    /**
     * Kept so that opening another assessment cancels the request still running for the previous
     * one.
     */
    private AssessmentMetaTask assessmentMetaTask;
    private AssessmentStatusTask assessmentStatusTask;

    private String courseId;
    private String courseType;
    private String courseTitle;
    private Bundle arguments;
    private SessionUtility session;
    /**
     * Forced false in sample mode. When true, items unlock strictly in order: a later item opens
     * only after the one before it is completed.
     */
    private boolean controlledFlow;
    /**
     * Created lazily through initDecryptManager; the background tasks create and use it, so the
     * first call may happen off the main thread.
     */
    private CourseDecryptManager decryptManager;
    private DownloadManager downloadManager;
    /**
     * -1 means this fragment has not enqueued a PDF download, and the completion receiver ignores
     * every broadcast until enqueueDownload sets a real id.
     */
    private long downloadId;
    private CertificateLoader certificateTask;

    /**
     * Defaults to true and is overwritten by every online video fetch, then passed to the video,
     * embedded-player and live-class screens.
     */
    private boolean allowWatermark;
    private boolean discussionEnabled;

    /**
     * pdfPassword and pdfPath are written by the loadPdf background work or by the download
     * receiver, and openPdfPlayer reads them, so they always hold the values of the most recently
     * loaded PDF.
     */
    private String pdfPassword;
    private String pdfPath;

    /**
     * Both flags change only when a PDF response carries the matching key; otherwise the value
     * from an earlier PDF remains and is passed on to the next viewer.
     */
    private boolean allowDownload;
    private boolean allowPdfWatermark;

    /**
     * courseDownloaded makes the video and PDF paths read local files through decryptManager;
     * itemDownloadable selects the download-capable adapter and the tap-to-download flow for PDFs.
     */
    private boolean courseDownloaded;
    private boolean itemDownloadable;
    private boolean bookmarkSupport;

    /**
     * Page to open the PDF viewer on, taken from GO_TO_PAGE; openPdfPlayer passes it only when it
     * is above zero.
     */
    private int goToPage;
    /**
     * Watch-time values from the last online video fetch; all three are reset to 0.0 when any of
     * the three response keys is missing.
     */
    private Double allowedWatchTime, totalWatchTime, criticalTimeSpent;

    private BroadcastReceiver downloadCompleteReceiver;

    /**
     * Course-level feature flag from the session; it is one of the conditions for
     * discussionEnabled.
     */
    private boolean courseDiscussions;
    /**
     * Remembered when a PDF download is requested, so the completion receiver knows which item and
     * location to open once the file arrives.
     */
    private CourseTocItem pendingPdfItem;
    private String pendingIndex;

    /**
     * Scoped to the host activity, so the host and this fragment share it; its loading value is
     * read here as the lock state that triggers scrolling to the top.
     */
    private LoadingViewModel viewModel;

    // debounce for double-tap
    private long lastClickTime = 0L;

    /**
     * Fragments need a public no-argument constructor because Android recreates them through it;
     * all initial values are set here and the real ones arrive in onActivityCreated.
     */
    public CourseTocFragment() {
        tocParents = null;
        coursePath = "";
        flatItems = new ArrayList<>();
        sampleSections = new ArrayList<>();
        sampleMode = false;
        previewMode = false;
        discussionEnabled = false;
        downloadId = -1;
        allowWatermark = true;
        pdfPassword = "";
        pdfPath = "";
        allowDownload = false;
        allowPdfWatermark = false;
        bookmarkSupport = false;
        goToPage = 0;
        allowedWatchTime = totalWatchTime = criticalTimeSpent = 0.0;
        courseDiscussions = false;
        firstItemHappeningSoon = false;
        lastClickTime = 0L;
    }

    /**
     * Runs on THREAD_POOL_EXECUTOR rather than the serial default used by execute, so the check
     * does not wait behind other AsyncTasks still running in the app.
     */
    private void checkAssessmentStatus(CourseTocItem item, String index) {
        if (assessmentStatusTask != null) assessmentStatusTask.cancel(true);
        assessmentStatusTask = new AssessmentStatusTask(item, index);
        assessmentStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Does nothing for a null or empty URL, leaving downloadId unchanged. The file goes to
     * ".Download/<userId>/" under the app's external files directory and is named id plus ext, for
     * example "p1" and "_open_book.pdf" give "p1_open_book.pdf". The DownloadManager reference is
     * stored so the completion receiver can query the same download.
     */
    private void enqueueDownload(String url, String title, String id, String ext) {
        if (url == null || url.isEmpty()) return;
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDescription("").setTitle(title);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setMimeType("application/pdf");
        request.setDestinationInExternalFilesDir(context, ".Download/" + appLevel.getUserId(), id + ext);
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);
    }

    /**
     * Cancels any certificate load still running before starting a new one on the thread pool.
     */
    private void loadCertificate() {
        if (certificateTask != null) certificateTask.cancel(true);
        certificateTask = new CertificateLoader(context, courseId, animationView);
        certificateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Linear scan of flatItems returning the first entry with the id, or null when the id belongs
     * to no entry, including items under a happening-soon parent.
     */
    private CourseTocItem findItemById(String itemId) {
        for (Object obj : flatItems) {
            CourseTocItem item = (CourseTocItem) obj;
            if (item.getId().equals(itemId)) return item;
        }
        return null;
    }

    /**
     * Returns the id of the first non-label entry after itemId, for example [A(label), B,
     * C(label), D] gives D for B. It returns "" when the list is empty, itemId is absent, or only
     * labels follow it.
     */
    private String findNextItemId(String itemId) {
        if (flatItems.size() < 1) {
            return "";
        }

        boolean found = false;
        for (Object obj : flatItems) {
            CourseTocItem item = (CourseTocItem) obj;
            if (found) {
                if (!item.getType().equals("label")) {
                    return item.getId();
                }
            } else if (item.getId().equals(itemId)) {
                found = true;
            }
        }

        return "";
    }

    private String findPreviousItemId(String itemId) {
        // An empty list or an itemId equal to the very first entry has no predecessor, so both
        // give "" at once.
        if (flatItems.size() < 1 || ((CourseTocItem) flatItems.get(0)).getId().equals(itemId)) {
            return "";
        }

        // This returns the nearest preceding non-label entry. i stops at 1 because index 0 has no
        // predecessor.
        for (int i = flatItems.size() - 1; i > 0; i--) {
            // Only the first match from the end counts; for [A, B(label), C] the search from C
            // skips B and returns A, and an itemId found nowhere also ends in "".
            if (((CourseTocItem) flatItems.get(i)).getId().equals(itemId)) {
                for (int j = i - 1; j >= 0; j--) {
                    if (!((CourseTocItem) flatItems.get(j)).getType().equals("label")) return ((CourseTocItem) flatItems.get(j)).getId();
                }
                return "";
            }
        }

        return "";
    }

    /**
     * Builds decryptManager from one of two storage forms. A coursePath starting with "content" is
     * a document tree: the folder named exactly courseId is used, else the first child whose name
     * contains courseId, and folderFile may still be null when neither exists. Any other path is a
     * plain directory, and an empty one is first replaced by downloadPath/userId/courseId and
     * stored back in coursePath.
     */
    private void initDecryptManager() {
        if (coursePath.startsWith("content")) {
            Uri documentTreeUri = Uri.parse(coursePath);
            DocumentFile docFile = DocumentFile.fromTreeUri(context, documentTreeUri);
            DocumentFile folderFile = docFile.findFile(courseId);
            if (folderFile == null) {
                DocumentFile[] childs = docFile.listFiles();
                if (childs != null) {
                    for (DocumentFile file : childs) {
                        if (file.getName().contains(courseId)) {
                            // Looks the matching child up again by its full name, so folderFile is
                            // the entry findFile returns for that name.
                            folderFile = docFile.findFile(file.getName());
                            break;
                        }
                    }
                }
            }
            decryptManager = CourseDecryptManager.forContent(context, courseId, folderFile);
        } else {
            if (coursePath.isEmpty()) {
                coursePath = session.getDownloadPath("") + File.separator + appLevel.getUserId() + File.separator + courseId;
            }
            decryptManager = CourseDecryptManager.forPath(courseId, coursePath);
        }
    }

    /**
     * Compares against the first entry of flatItems, which may be a label, and is false for an
     * empty list.
     */
    private boolean isFirstItem(String itemId) {
        return flatItems.size() > 0 && ((CourseTocItem) flatItems.get(0)).getId().equals(itemId);
    }

    /**
     * Compares against the last entry of flatItems; with an empty list i is -1 and the result is
     * false.
     */
    private boolean isLastItem(String itemId) {
        int i = flatItems.size() - 1;
        return i >= 0 && ((CourseTocItem) flatItems.get(i)).getId().equals(itemId);
    }

    /**
     * Driven by the shared view model: a null or false value does nothing, and true scrolls to the
     * top, first expanding the first parent when it is happening soon.
     */
    private void scrollToTopAndExpand(Boolean isLocked) {
        if (isLocked != null && isLocked) {
            if (firstItemHappeningSoon) tocAdapter.expandParent((CourseTocParent) tocParents.get(0));
            itemList.scrollToPosition(0);
        }
    }

    /**
     * Dismisses the rationale dialog before asking, and the result goes to the host activity's
     * permission callback under requestCode, which is 1 when called from showPermissionRationale.
     */
    private void requestPermissionsFromDialog(String[] permissions, int requestCode, DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
    }

    /**
     * Static because it only closes the dialog; it serves as the OK or cancel action of several
     * alerts here.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Used for the offline assessment path; like checkAssessmentStatus, it cancels any earlier
     * meta task before starting a new one on the thread pool.
     */
    private void startAssessmentMeta(CourseTocItem item, String index) {
        if (assessmentMetaTask != null) assessmentMetaTask.cancel(true);
        assessmentMetaTask = new AssessmentMetaTask(item, index);
        assessmentMetaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Uses the fragment as lifecycle owner and is called from onCreateView, so lock-state values
     * arrive only while the fragment is at least started.
     */
    private void observeLockState() {
        viewModel.getLoading()
                .observe(this, isLocked -> scrollToTopAndExpand((Boolean) isLocked));
    }


    /**
     * Does nothing once the host activity is finishing. The numeric values travel as strings, and
     * allowedAttempts is passed unchanged except that "-1" becomes "Unlimited". In preview mode
     * the host is finished after the quiz screen starts.
     */
    private void openQuizOverview(String title, String id, String index, boolean isCompleted, String instruction, String otherInstructions, boolean showInstructions, int totalQuestions, int totalTime, String allowedAttempts, int totalMarks, String templateType, String quizState, String quizType) {
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(context, QuizOverviewActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("ITEM_ID", id);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("COURSE_TYPE", courseType);
        intent.putExtra("IS_DOWNLOADED", courseDownloaded);
        intent.putExtra("SOLUTION_MODE", false);
        intent.putExtra("IS_CONTROLLED_FLOW", controlledFlow);
        intent.putExtra("IS_COMPLETED", isCompleted);
        intent.putExtra("INDEX", index);
        intent.putExtra("ASSESSMENT_INSTRUCTION", instruction);
        intent.putExtra("ASSESSMENT_OTHER_INSTRUCTION", otherInstructions);
        intent.putExtra("SHOW_DEFAULT_INSTRUCTIONS", showInstructions);
        intent.putExtra("BOOKMARK_SUPPORT", bookmarkSupport);
        intent.putExtra("IS_SAMPLE", sampleMode);
        intent.putExtra("TOTAL_QUESTIONS", String.valueOf(totalQuestions));
        intent.putExtra("TOTAL_MARKS", String.valueOf(totalMarks));
        if (allowedAttempts.equals("-1")) {
            intent.putExtra("TOTAL_ATTEMPTS", "Unlimited");
        } else {
            intent.putExtra("TOTAL_ATTEMPTS", allowedAttempts);
        }
        intent.putExtra("TOTAL_TIME", String.valueOf(totalTime));
        intent.putExtra("TEMPLATE_TYPE", templateType);
        intent.putExtra("QUIZ_STATE", quizState);
        intent.putExtra("QUIZ_TYPE", quizType);
        startActivity(intent);

        if (previewMode) {
            getActivity().finish();
        }
    }



    /**
     * Clears locks on startup in two passes. The first pass unlocks the first reachable non-label
     * item: either the first parent that is not a label, or the first non-label child of a label
     * parent before it. Only in controlled flow, the second pass also unlocks the first non-label
     * item that is not completed. For example [L1(label){c1 done, c2}, P2] gets c1 unlocked by the
     * first pass and c2 by the second.
     */
    private void unlockFirstAvailableItems() {
        boolean done = false;
        for (Object obj : tocParents) {
            // Happening-soon parents are skipped in both passes, matching their exclusion from
            // flatItems.
            if (((CourseTocParent) obj).getItem().isHappeningSoon()) continue;
            CourseTocItem parentItem = ((CourseTocParent) obj).getItem();
            if (parentItem.getType().equalsIgnoreCase("label")) {
                if (((CourseTocParent) obj).getChildList().size() > 0) {
                    for (CourseTocItem childItem : ((CourseTocParent) obj).getChildList()) {
                        if (!childItem.getType().equalsIgnoreCase("label")) {
                            childItem.setLocked2(false);
                            done = true;
                            break;
                        }
                    }
                    // A label parent whose children are all labels leaves done false, so the
                    // search moves on to the next parent.
                    if (done) break;
                }
            } else {
                parentItem.setLocked2(false);
                break;
            }
        }

        // Without controlled flow every other item keeps the lock state it came with from the
        // cache.
        if (!controlledFlow) return;

        boolean done2 = false;
        for (Object obj : tocParents) {
            if (((CourseTocParent) obj).getItem().isHappeningSoon()) continue;
            CourseTocItem parentItem = ((CourseTocParent) obj).getItem();
            // A non-label parent that is not completed is the next item to take, and returning
            // ends both passes.
            if (!parentItem.getType().equalsIgnoreCase("label") && !parentItem.isCompleted()) {
                parentItem.setLocked2(false);
                return;
            }

            // Children are checked when the parent is a label or is already completed.
            if (((CourseTocParent) obj).getChildList().size() > 0) {
                for (CourseTocItem childItem : ((CourseTocParent) obj).getChildList()) {
                    if (!childItem.getType().equalsIgnoreCase("label") && !childItem.isCompleted()) {
                        childItem.setLocked2(false);
                        done2 = true;
                        break;
                    }
                }
                if (done2) break;
            }
        }
    }

    /**
     * Only acts when the first entry is happening soon: the activity's scroll header is shown
     * while adapter position 0 is the first visible row and hidden once the list has scrolled past
     * it.
     */
    private void addScrollListener() {
        itemList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                if (firstItemHappeningSoon)
                    if (layoutManager.findFirstVisibleItemPosition() >= 1) {
                        tocActivity.showScrollHeader(false);
                    } else {
                        tocActivity.showScrollHeader(true);
                    }
            }
        });
    }

    /**
     * Shown by openItem for an item that controlled flow keeps locked; showPrerequisiteMessage
     * covers the same flag when controlled flow is off.
     */
    private void showLockedItemMessage() {
        Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.locked_item_msg, "locked_item_msg"), Toast.LENGTH_LONG).show();
    }

    /**
     * Shown in sample mode for items outside sampleSections and for the item types that are never
     * previewed.
     */
    private void showNoPreviewMessage() {
        Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.no_preview_msg, "no_preview_msg"), Toast.LENGTH_LONG).show();
    }

    private void showPrerequisiteMessage() {
        Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.prerequisite_item_msg, "prerequisite_item_msg"), Toast.LENGTH_LONG).show();
    }

    /**
     * Needs the network; with none, it shows the no-internet toast and starts nothing. It also
     * returns early when the fragment is no longer attached, and it marks the screen as a live
     * test when the type is "livetest".
     */
    private void openAssessmentAnalytics(String id, String title, String index, boolean isCompleted, String type) {
        if (AppUtils.isNetworkAvailable(context)) {
            if (!isAdded() || getActivity() == null) return;
            Intent intent = new Intent(context, CourseAssessmentAnalyticsActivity.class);
            intent.putExtra("ASSESSMENT_id", id);
            intent.putExtra("ASSESSMENT_TITLE", title);
            intent.putExtra("IS_COURSE_DOWNLOADED", courseDownloaded);
            intent.putExtra("IS_CONTROLLED_FLOW", controlledFlow);
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("COURSE_TYPE", courseType);
            intent.putExtra("INDEX", index);
            intent.putExtra("IS_COMPLETED", isCompleted);
            intent.putExtra("ASSESSMENT_TYPE", type);
            intent.putExtra("BOOKMARK_SUPPORT", bookmarkSupport);
            intent.putExtra("IS_LIVE_TEST", type.equals("livetest"));
            startActivity(intent);
        } else {
            Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches playback details on an AsyncTask and opens the matching player. In preview mode the
     * item's download state is ignored by forcing status to "NONE", so only courseDownloaded can
     * select the local path. doInBackground returns a status string, or a YouTube link, which
     * onPostExecute uses to pick the screen.
     */
    private void openVideoItem(CourseTocItem item, String index) {
        String videoId = item.getId();
        String downloadStatus = item.getDownloadStatus();
        String status = previewMode ? "NONE" : downloadStatus;
        String videoStorageType = item.getVideoType();
        String itemType = item.getType();


        // These fields are written in the background method and read in onPostExecute; AsyncTask
        // makes background writes visible to onPostExecute on the main thread.
        AsyncTask asyncTask = new AsyncTask() {

            String link = "";
            String hParam = "";
            String description = "";
            String sproutFiles = "";
            boolean isHls = false, isLink = false;
            JSONArray captions = null;
            String startTime, endTime;

            @Override
            protected String doInBackground(Object[] objects) {
                return fetchVideoInfo((Void[]) objects);
            }

            protected String fetchVideoInfo(Void... voids) {
                String resultStatus = "";
                // The local path is taken only for items of video type "upload" and for audio
                // items; every other stored type falls through to the online fetch below.
                if (courseDownloaded || status.equalsIgnoreCase("DOWNLOADED")) {
                    if ((videoStorageType != null && videoStorageType.equals("upload")) || itemType.equals("audio")) {
                        // When online, the metadata is refreshed and saved as <videoId>.json under
                        // downloadDir/userId/courseId; any failure is swallowed and the local file
                        // is still played.
                        if (AppUtils.isNetworkAvailable(context)) {
                            try {
                                Map<String, String> params = new HashMap<>();
                                params.put("apiVersion", "2");
                                HttpResponse response = ApiClient.requestWithSessionCheck("courses/" + courseId + "/videos/" + videoId + "/get", params, true);
                                if (response.getStatusCode() == 200) {
                                    JSONObject jsonObject = new JSONObject(response.getBody());
                                    JSONObject galridexResource = jsonObject.getJSONObject("galridex:resource");
                                    FileUtils.writeStringToFile(new File(DownloadUtils.getDownloadDirectory(context) + "/" + appLevel.getUserId() + "/" + courseId, videoId + ".json"), galridexResource.toString());
                                    // Only an explicit isAvailable of false blocks a "timebased"
                                    // item; the formatted start and end times fill the
                                    // availability alert.
                                    if (galridexResource.has("galridex:availability") && galridexResource.getString("galridex:availability").equalsIgnoreCase("timebased")) {
                                        if (!galridexResource.optBoolean("galridex:isAvailable", true)) {
                                            startTime = AppUtils.formatDate(galridexResource.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");
                                            endTime = AppUtils.formatDate(galridexResource.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");
                                            return "not_availabe";
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        } else {
                            // Offline, the availability rule is checked against the metadata
                            // stored with the course instead.
                            if (decryptManager == null) initDecryptManager();
                            try {
                                JSONObject galridexResource = new JSONObject(decryptManager.getItemMeta(videoId));
                                if (galridexResource.has("galridex:availability") && galridexResource.getString("galridex:availability").equalsIgnoreCase("timebased")) {
                                    if (!galridexResource.optBoolean("galridex:isAvailable", true)) {
                                        startTime = AppUtils.formatDate(galridexResource.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");
                                        endTime = AppUtils.formatDate(galridexResource.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");
                                        return "not_availabe";
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }

                        // Either value makes onPostExecute play the stored file through
                        // decryptManager.
                        return itemType.equalsIgnoreCase("audio") ? itemType : "upload";
                    }
                }
                if (AppUtils.isNetworkAvailable(context)) {
                    // Starts from an empty body and the default status code so that a request
                    // failure still falls through to the "false" result below.
                    HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                    Map<String, String> params = new HashMap<>();
                    try {
                        // Sample mode uses the public preview endpoint with requestGet and no
                        // apiVersion; every other case goes through the session-checked course
                        // endpoint.
                        if (sampleMode) {
                            response = ApiClient.requestGet("preview/courses/" + courseId + "/videos/" + videoId + "/get", params);
                        } else {
                            params.put("apiVersion", "2");
                            response = ApiClient.requestWithSessionCheck("courses/" + courseId + "/videos/" + videoId + "/get", params, true);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        resultStatus = "false";
                    } catch (IOException e) {
                        e.printStackTrace();
                        resultStatus = "false";
                    }
                    // This exact body is the session-mismatch sentinel; onPostExecute answers it
                    // by logging out and finishing the host.
                    if (response.getBody().equals("Auth token do not match")) {
                        return "Auth token do not match";
                    }
                    if (response.getStatusCode() == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.getBody());
                            JSONObject galridexResource = jsonObject.getJSONObject("galridex:resource");
                            if (galridexResource.has("galridex:availability") && galridexResource.getString("galridex:availability").equalsIgnoreCase("timebased")) {
                                if (!galridexResource.optBoolean("galridex:isAvailable", true)) {
                                    startTime = AppUtils.formatDate(galridexResource.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");
                                    endTime = AppUtils.formatDate(galridexResource.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");
                                    return "not_availabe";
                                }
                            }
                            // Watch-time limits are applied only when all three values are
                            // present; otherwise the limits are reset to 0.0 for this launch.
                            if (galridexResource.has("learnerTimeConsumption") && jsonObject.has("timeSpent") && jsonObject.has("criticalTimeSpent")) {
                                allowedWatchTime = galridexResource.getDouble("learnerTimeConsumption");
                                totalWatchTime = jsonObject.getDouble("timeSpent");
                                criticalTimeSpent = jsonObject.getDouble("criticalTimeSpent");
                            } else {
                                allowedWatchTime = totalWatchTime = criticalTimeSpent = 0.0;
                            }
                            allowWatermark = galridexResource.optBoolean("galridex:allowWatermark", true);
                            // The under-process check comes before the completion check;
                            // "completed" defaults to true, so a response without the key passes.
                            if (galridexResource.optBoolean("galridex:underProcess", false)) {
                                resultStatus = "underProcess";
                                return resultStatus;
                            }
                            if (!galridexResource.optBoolean("galridex:completed", true)) {
                                resultStatus = "not_completed";
                                return resultStatus;
                            }
                            description = galridexResource.optString("galridex:description", "");
                            // The type field becomes the result, and the branches below refine it
                            // or fill link for the chosen player.
                            resultStatus = galridexResource.getString("galridex:type");
                            // Captions are kept only for uploaded videos and are passed to the
                            // player as a JSON string in playUri.
                            if (resultStatus.equalsIgnoreCase("upload") && galridexResource.has("captions")) {
                                captions = galridexResource.getJSONArray("captions");
                                boolean hasDefault = false;
                                for (int i = 0; i < captions.length(); i++) {
                                    if (captions.getJSONObject(i).optBoolean("default", false)) {
                                        hasDefault = true;
                                        break;
                                    }
                                }
                                // mark the first caption as default when none is
                                if (!hasDefault && captions.length() > 0) {
                                    captions.getJSONObject(0).put("default", true);
                                }
                            }
                            // An uploaded video with an online link stores it; onPostExecute opens
                            // it only when the link points to YouTube, and with no link it streams
                            // the course HLS playlist instead.
                            if (resultStatus.equalsIgnoreCase("upload") && galridexResource.has("galridex:uploadVideoOnlineLink")) {
                                link = galridexResource.getString("galridex:uploadVideoOnlineLink");
                            } else if (resultStatus.equalsIgnoreCase("embedCode")) {
                                link = galridexResource.getString("galridex:link");
                            } else if (resultStatus.equalsIgnoreCase("sproutvideo")) {
                                // Sprout items carry either an encrypted map of quality to file
                                // URL, played in the app's own player, or a plain link opened in
                                // YouTubePlayerActivity.
                                if (galridexResource.has("galridex:videoFiles")) {
                                    CourseDecryptManager mgr = new CourseDecryptManager();
                                    sproutFiles = mgr.decrypt(galridexResource.getString("galridex:videoFiles"));
                                } else {
                                    link = galridexResource.getString("galridex:sproutvideoLink");
                                }
                            } else if (resultStatus.equals("audio")) {
                                resultStatus = "audio";
                            } else if (resultStatus.equals("vimeo")) {
                                // An encrypted HLS URL is played directly in ExoPlayerActivity;
                                // otherwise the Vimeo id and, when present, the hash parameter go
                                // to YouTubePlayerActivity.
                                if (galridexResource.has("galridex:hlsUrl")) {
                                    CourseDecryptManager mgr = new CourseDecryptManager();
                                    link = mgr.decrypt(galridexResource.getString("galridex:hlsUrl"));
                                    isHls = true;
                                } else if (galridexResource.has("galridex:vimeoLink")) {
                                    isHls = false;
                                    if (galridexResource.has("galridex:hparam")) {
                                        link = galridexResource.getString("galridex:vimeoId");
                                        hParam = galridexResource.getString("galridex:hparam");
                                    } else {
                                        link = galridexResource.getString("galridex:vimeoLink");
                                        // One trailing slash is dropped before taking the last
                                        // path segment, so a link ending in ".../123/" yields
                                        // "123".
                                        if (link.charAt(link.length() - 1) == '/') {
                                            link = link.substring(0, link.length() - 1);
                                        }
                                        link = link.substring(link.lastIndexOf('/') + 1);
                                    }
                                }
                            } else if (resultStatus.equals("youtube")) {
                                // The result becomes the YouTube link itself rather than a status
                                // word, and onPostExecute recognises it by the "youtube" or
                                // "youtu" substring.
                                resultStatus = new JSONObject(response.getBody()).getJSONObject("galridex:resource").getString("galridex:youtubeLink");
                            } else if (resultStatus.equals("link")) {
                                resultStatus = "link";
                                link = new JSONObject(response.getBody()).getJSONObject("galridex:resource").getString("galridex:link");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        resultStatus = "false";
                    }
                } else {
                    // With no connection, non-local items end here without any request.
                    return "no_internet";
                }
                return resultStatus;
            }

            // Overrides AsyncTask.onPostExecute(Object) of the raw type even without the
            // annotation. A detached fragment returns before the spinner is hidden.
            protected void onPostExecute(Object result) {
                String outcome = (String) result;
                if (!isAdded() || getActivity() == null) return;
                // Cancelling first keeps this task from being reused, and logout plus finish leave
                // the course screen entirely.
                if (outcome.equals("Auth token do not match")) {
                    this.cancel(true);
                    AppUtils.logout(getActivity());
                    getActivity().finish();
                } else if (outcome.equals("false")) {
                    Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                } else if (outcome.equals("no_internet")) {
                    Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                } else if (outcome.equals("underProcess")) {
                    Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.video_in_process_error, "video_in_process_error"), Toast.LENGTH_LONG).show();
                } else if (outcome.equals("not_completed")) {
                    Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.video_processing_failed_error, "video_processing_failed_error"), Toast.LENGTH_LONG).show();
                } else if (outcome.equals("not_availabe")) {
                    // The availability alert uses the start and end times formatted in the
                    // background method.
                    progressCard.setVisibility(View.GONE);
                    String msg = appLevel.getLocalizedFormattedString(com.galridex.reader.R.string.item_availability_alert, "item_availability_alert", startTime, endTime);
                    new android.app.AlertDialog.Builder(context).setMessage(msg).setCancelable(true).setPositiveButton(appLevel.getLocalizedString(com.galridex.reader.R.string.ok, "ok"), (dialog, which) ->
                            dismissDialog(dialog, which)).show();
                } else if (outcome.equals("audio")) {
                    // Nothing assigns link on the audio paths, so an audio item not stored locally
                    // always streams the course HLS playlist. The sample URL carries no auth
                    // token, while the normal one adds the auth token, user and org ids.
                    if (courseDownloaded || status.equalsIgnoreCase("DOWNLOADED")) {
                        if (decryptManager == null) initDecryptManager();
                        playUri(decryptManager.getVideoUri(videoId), status.equalsIgnoreCase("DOWNLOADED"), true);
                    } else if (link.isEmpty()) {
                        Uri uri;
                        if (sampleMode) {
                            uri = Uri.parse(AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name()) + "v1/preview/courses/" + courseId + "/videos/" + videoId + "/index.m3u8?orgId=" + appLevel.getOrgId() + "&mobile=mobile&os=android");
                        } else {
                            uri = Uri.parse(AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name()) + "v1/courses/" + courseId + "/videos/" + videoId + "/index.m3u8?authToken=" + appLevel.getAuthToken() + "&userId=" + appLevel.getUserId() + "&orgId=" + appLevel.getOrgId() + "&mobile=mobile&os=android");
                        }
                        playUri(uri, false, true);
                    }
                } else if (outcome.equals("sproutvideo")) {
                    // Prefers the "360p" entry and otherwise takes the first key of the decrypted
                    // map; the whole map is still sent so the player receives every entry.
                    if (!sproutFiles.isEmpty()) {
                        try {
                            JSONObject fileJson = new JSONObject(sproutFiles);
                            if (fileJson.has("360p")) {
                                playVideoFiles("360p", Uri.parse(fileJson.getString("360p")), false, sproutFiles);
                            } else {
                                Iterator<String> keys = fileJson.keys();
                                String firstKey = keys.next();
                                playVideoFiles(firstKey, Uri.parse(fileJson.getString(firstKey)), false, sproutFiles);
                            }
                        } catch (JSONException ignored) {
                        }
                    } else if (!link.isEmpty()) {
                        openYoutubePlayer(link, outcome);
                    }
                } else if (outcome.equals("embedCode")) {
                    openYoutubePlayer(link, outcome);
                } else if (outcome.equals("vimeo")) {
                    // isHls was set only when the decrypted HLS URL was found, so the id-based
                    // player handles every other Vimeo case.
                    if (isHls) {
                        playUri(Uri.parse(link), false, false);
                    } else {
                        openYoutubePlayer(link, outcome);
                    }
                } else if (outcome.equals("link")) {
                    // Marks the launch as a plain link for playUri's IS_LINK extra, which reads
                    // this field when the intent is built.
                    isLink = true;
                    playUri(Uri.parse(link), false, false);
                } else if (outcome.equals("upload")) {
                    // A stored upload plays from decryptManager; an upload without an online link
                    // streams the course HLS playlist; a YouTube online link goes to the second
                    // YouTube player with the extracted id.
                    if (courseDownloaded || status.equalsIgnoreCase("DOWNLOADED")) {
                        if (decryptManager == null) initDecryptManager();
                        playUri(decryptManager.getUploadVideoUri(videoId), status.equalsIgnoreCase("DOWNLOADED"), false);
                    } else if (link.isEmpty()) {
                        Uri uri = sampleMode
                                ? Uri.parse(AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name()) + "v1/preview/courses/" + courseId + "/videos/" + videoId + "/index.m3u8?orgId=" + appLevel.getOrgId() + "&mobile=mobile&os=android")
                                : Uri.parse(AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name()) + "v1/courses/" + courseId + "/videos/" + videoId + "/index.m3u8?authToken=" + appLevel.getAuthToken() + "&userId=" + appLevel.getUserId() + "&orgId=" + appLevel.getOrgId() + "&mobile=mobile&os=android");
                        playUri(uri, false, false);
                    } else if (link.contains("youtube") || link.contains("youtu")) {
                        openYoutubePlayer2(AppUtils.extractYoutubeId(link), "youtube");
                    }
                } else if (outcome.contains("youtube") || outcome.contains("youtu")) {
                    openYoutubePlayer2(AppUtils.extractYoutubeId(outcome), "youtube");
                }
                // Reached after every branch above, including the logout branch, so the spinner
                // never stays up once the fragment is attached.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            // A null URI, for example when decryptManager finds no stored file, shows the generic
            // error instead of starting the player. Captions are added only when the fetch found
            // them, which happens only for uploads.
            void playUri(Uri uri, boolean downloaded, boolean isAudio) {
                if (uri == null) {
                    Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = buildPlayerIntent(uri, downloaded);
                intent.putExtra("IS_AUDIO", isAudio);
                intent.putExtra("IS_LINK", isLink);
                if (captions != null) intent.putExtra("CAPTIONS", captions.toString());
                intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                startActivity(intent);
                if (previewMode) getActivity().finish();
            }

            // Sends the whole decrypted file map together with the key whose URL is played, so the
            // player receives every entry along with the chosen one.
            void playVideoFiles(String key, Uri uri, boolean downloaded, String files) {
                Intent intent = buildPlayerIntent(uri, downloaded);
                intent.putExtra("VIDEO_FILES", files);
                intent.putExtra("KEY", key);
                intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                startActivity(intent);
                if (previewMode) getActivity().finish();
            }

            // Shared by both ExoPlayer launches. The description does not travel on the intent; it
            // is put into CourseItemCache under videoId and courseId for the player to read.
            Intent buildPlayerIntent(Uri uri, boolean downloaded) {
                Intent intent = new Intent(context, ExoPlayerActivity.class);
                intent.setData(uri);
                intent.putExtra("FORCE_VIDEO_COMPLETION", item.isForceVideoCompletion());
                intent.putExtra("IS_DOWNLOADED", courseDownloaded);
                intent.putExtra("INDEX", index);
                intent.putExtra("IS_COMPLETED", item.isCompleted());
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("SEEK_TO", item.getVideoSeekPosition());
                intent.putExtra("ITEM_TITLE", item.getTitle());
                intent.putExtra("IS_SAMPLE", sampleMode);
                intent.putExtra("ALLOW_DISCUSSION", discussionEnabled);
                intent.putExtra("ALLOW_WATER_MARK", allowWatermark);
                intent.putExtra("ITEM_ID", videoId);
                intent.putExtra("VIDEO_DURATION", item.getVideoDuration());
                intent.putExtra("IS_ITEM_DOWNLOADED", downloaded);
                intent.putExtra("IS_ITEM_DOWNLOADABLE", itemDownloadable);
                intent.putExtra("TOTAL_WATCH_TIME", totalWatchTime);
                intent.putExtra("ALLOWED_WATCH_TIME", allowedWatchTime);
                intent.putExtra("CRITICAL_TIME_SPENT", criticalTimeSpent);
                CourseItemCache.getInstance().put(videoId, courseId, description);
                return intent;
            }

            // Used for "embedCode", Sprout links and Vimeo ids; ITEM_TYPE carries the outcome
            // string so the player knows which of these it received.
            void openYoutubePlayer(String link, String type) {
                Intent intent = new Intent(context, YouTubePlayerActivity.class);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("ITEM_ID", videoId);
                intent.putExtra("VIMEO_H_PARAM", hParam);
                intent.putExtra("VIDEO_ID", link);
                intent.putExtra("ITEM_TYPE", type);
                intent.putExtra("ITEM_TITLE", item.getTitle());
                intent.putExtra("IS_DOWNLOADED", courseDownloaded);
                intent.putExtra("IS_COMPLETED", item.isCompleted());
                intent.putExtra("IS_SAMPLE", sampleMode);
                intent.putExtra("ALLOW_WATER_MARK", allowWatermark);
                intent.putExtra("ALLOW_DISCUSSION", discussionEnabled);
                CourseItemCache.getInstance().put(videoId, courseId, description);
                startActivity(intent);
                if (previewMode) getActivity().finish();
            }

            // Used only for YouTube items, with the bare video id extracted from a link.
            void openYoutubePlayer2(String link, String type) {
                Intent intent = new Intent(context, YouTubePlayerActivity2.class);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("ITEM_ID", videoId);
                intent.putExtra("VIDEO_ID", link);
                intent.putExtra("ITEM_TYPE", type);
                intent.putExtra("ITEM_TITLE", item.getTitle());
                intent.putExtra("IS_DOWNLOADED", courseDownloaded);
                intent.putExtra("IS_COMPLETED", item.isCompleted());
                intent.putExtra("IS_SAMPLE", sampleMode);
                intent.putExtra("ALLOW_WATER_MARK", allowWatermark);
                intent.putExtra("ALLOW_DISCUSSION", discussionEnabled);
                CourseItemCache.getInstance().put(videoId, courseId, description);
                startActivity(intent);
                if (previewMode) getActivity().finish();
            }
        };

        // execute uses AsyncTask's serial executor, so this fetch waits for other tasks started
        // the same way; the three nulls are ignored by the background method.
        asyncTask.execute(new Void[]{null, null, null});
    }

    /**
     * Fetches a live class or a recording and opens the screen that fits its type. Recordings use
     * the recordings endpoint; live classes use the v1 live-class endpoint. Both send
     * chatToken=true and read chatToken from the reply.
     */
    private void openLiveClass(String id, String title, boolean isRecording, boolean isCompleted) {


        AsyncTask asyncTask = new AsyncTask() {

            // The type flags are set by fetchLiveClass, and onPostExecute checks them in a fixed
            // order to choose the launcher.
            boolean isStreamEnded = false, isLive = false, isZoom = false, isGraphyV2 = false, isGraphy = false, isZoomNative = false, isYoutubeLive = false, isYoutubePlayer = false, showRecording = false, showRecording2 = false, isRecordingInProgress = true, isCustomLiveNow = false;
            String url, liveTitle, chatToken, preMessage, postMessage, whiteboardPdfLink, startDate,
                    graphyStreamUrl, graphyPublisherUrl, graphySessionUid, graphyToken, zoomMeetingId, zoomPassword, dyteToken,
                    zoomJwtToken, zoomSdkKey, zoomSdkSecret, liveClassId, recordingId;
            long timeToLive = 0L;

            @Override
            protected String doInBackground(Object[] objects) {
                return fetchLiveClass((Void[]) objects);
            }

            protected String fetchLiveClass(Void... voids) {
                String resultStatus = "";
                if (AppUtils.isNetworkAvailable(context)) {
                    HttpResponse response;
                    Map<String, String> params = new HashMap<>();
                    params.put("chatToken", "true");
                    try {
                        if (isRecording) {
                            response = ApiClient.requestWithSessionCheck("courses/" + courseId + "/liveclassrecordings/" + id + "/get", params, true);
                        } else {
                            response = ApiClient.requestWithSessionCheck("v1/courses/" + courseId + "/liveclasses/" + id + "/get", params, true);
                        }
                        if (response.getBody().equals("Auth token do not match")) {
                            return "Auth token do not match";
                        }
                        if (response.getStatusCode() == 200) {
                            resultStatus = "true";
                            JSONObject jsonObject = new JSONObject(response.getBody());
                            JSONObject galridexResource = jsonObject.getJSONObject("galridex:resource");
                            liveTitle = galridexResource.optString("galridex:title", "");
                            chatToken = jsonObject.optString("chatToken", "");
                            whiteboardPdfLink = galridexResource.optString("galridex:whiteboardPDFLink", "");
                            // A recording always counts as ended and shown; its page URL is built
                            // on the session host under /readerapi/ with the auth token, user and
                            // org ids.
                            if (isRecording) {
                                recordingId = id;
                                liveClassId = galridexResource.optString("galridex:liveclassId", "");
                                showRecording = true;
                                isStreamEnded = true;
                                preMessage = postMessage = "";
                                String baseUrl = "https://" + session.getHost() + "/readerapi/";
                                url = baseUrl + "courses/" + courseId + "/liveclasses/" + liveClassId + "/recordings/" + recordingId + "/index.html?authToken=" + appLevel.getAuthToken() + "&userId=" + appLevel.getUserId() + "&orgId=" + appLevel.getOrgId() + "&mobile=mobile";
                            } else {
                                // Missing pre- and post-class messages fall back to localized
                                // defaults, and timeToLive here is the server's secondsTillLive.
                                isStreamEnded = galridexResource.optBoolean("galridex:streamEnded", false);
                                recordingId = galridexResource.optString("galridex:recordingId", "");
                                timeToLive = jsonObject.optLong("secondsTillLive", 0L);
                                preMessage = galridexResource.optString("galridex:preClassMessage", appLevel.getLocalizedString(com.galridex.reader.R.string.pre_live_class_message, "pre_live_class_message"));
                                postMessage = galridexResource.optString("galridex:postClassMessage", appLevel.getLocalizedString(com.galridex.reader.R.string.post_live_class_message, "post_live_class_message"));
                                startDate = AppUtils.formatDate(galridexResource.optLong("galridex:startTime", 0L), "dd MMMM yyyy HH:mm");
                                isLive = galridexResource.optBoolean("galridex:isLive", false);

                                // Version-1 recordings of an ended class are shown through the
                                // recording screen; liveClassId is replaced by the recording id
                                // and later sent as RECORDING_ID.
                                if (isStreamEnded &&
                                        galridexResource.optBoolean("galridex:showRecording", true) &&
                                        !recordingId.isEmpty() &&
                                        galridexResource.has("galridex:recordingVersion") &&
                                        galridexResource.getInt("galridex:recordingVersion") == 1) {

                                    showRecording2 = true;
                                    isRecordingInProgress = galridexResource.optBoolean("galridex:recordingUnderProgress", true);
                                    liveClassId = galridexResource.optString("galridex:recordingId", "");
                                }
                                // Each recognised provider type stores its own fields and returns
                                // at once, skipping the recording URL built further down.
                                if (galridexResource.optString("galridex:type", "").equalsIgnoreCase("youtubelive")) {
                                    isYoutubeLive = true;
                                    if (galridexResource.optString("galridex:player", "").equalsIgnoreCase("youtube")) {
                                        isYoutubePlayer = true;
                                    } else {
                                        isYoutubePlayer = false;
                                    }
                                    url = galridexResource.optString("galridex:link", "");
                                    return resultStatus;
                                } else if (galridexResource.optString("galridex:type", "").equalsIgnoreCase("graphylive")) {
                                    isGraphy = true;
                                    graphyStreamUrl = galridexResource.optString("galridex:clxExternalStreamURL", "");
                                    graphyPublisherUrl = galridexResource.optString("galridex:clxExternalPublisherURL", "");
                                    graphySessionUid = galridexResource.optString("galridex:clxSessionUID", "");
                                    graphyToken = jsonObject.optString("clxToken", "");
                                    return resultStatus;
                                } else if (galridexResource.optString("galridex:type", "").equalsIgnoreCase("graphyliveV2")) {
                                    isGraphyV2 = true;
                                    dyteToken = jsonObject.optString("mobileParticipantAuthToken", "");
                                    return resultStatus;
                                } else if (galridexResource.optString("galridex:type", "").equalsIgnoreCase("zoom")) {
                                    isZoom = true;
                                    url = galridexResource.optString("galridex:zoomJoinUrl", "");
                                    zoomMeetingId = galridexResource.optString("galridex:zoomMeetingId", "");
                                    zoomPassword = galridexResource.optString("galridex:zoomPassword", "");
                                    return resultStatus;
                                } else if (galridexResource.optString("galridex:type", "").equalsIgnoreCase("spayeezoom")) {
                                    isZoomNative = true;
                                    zoomJwtToken = jsonObject.optString("jwtToken");
                                    zoomSdkKey = jsonObject.optString("sdkkey");
                                    zoomSdkSecret = jsonObject.optString("sdksecret");
                                    zoomMeetingId = galridexResource.optString("galridex:zoomMeetingId");
                                    zoomPassword = galridexResource.optString("galridex:zoomPassword");
                                    return resultStatus;
                                } else if (galridexResource.optString("galridex:type", "").equalsIgnoreCase("customliveclass")) {
                                    // A "customliveclass" inside its inclusive [startTime,
                                    // endTime] window opens the learner link, or the plain link
                                    // when that is empty. Before the window, timeToLive becomes
                                    // the milliseconds until start; after it, the stream is
                                    // treated as ended.
                                    Long startTime = galridexResource.optLong("galridex:startTime", 0L);
                                    Long endTime = galridexResource.optLong("galridex:endTime", 0L);
                                    String learnerLink = galridexResource.optString("galridex:learnerLink", "");
                                    String link = galridexResource.optString("galridex:link", "");

                                    long now = System.currentTimeMillis();
                                    if (now >= startTime && now <= endTime) {
                                        isCustomLiveNow = true;
                                        url = learnerLink.isEmpty() ? link : learnerLink;
                                        return resultStatus;
                                    } else {
                                        if (now < startTime) {
                                            timeToLive = startTime - now;
                                        } else {
                                            isStreamEnded = true;
                                        }
                                        url = jsonObject.optString("url", "");
                                    }

                                } else {
                                    url = jsonObject.optString("url", "");
                                }

                                // Custom classes outside their window and unrecognised types can
                                // still show the recording when the stream ended, showRecording is
                                // not false and a recording id exists.
                                if (isStreamEnded && galridexResource.optBoolean("galridex:showRecording", true) && !recordingId.isEmpty()) {
                                    showRecording = true;
                                    String baseUrl = "https://" + session.getHost() + "/readerapi/";
                                    url = baseUrl + "courses/" + courseId + "/liveclasses/" + id + "/recordings/" + recordingId + "/index.html?authToken=" + appLevel.getAuthToken() + "&userId=" + appLevel.getUserId() + "&orgId=" + appLevel.getOrgId() + "&mobile=mobile&os=android";
                                }
                            }
                        } else {
                            resultStatus = "false";
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                        resultStatus = "false";
                    }
                } else {
                    // Offline, only recordings cached under the key "<courseId>-<id>", for example
                    // "c1-l9", can open; they need a recording_id and are shown with an empty URL.
                    String recordingCache = session.getCachedRecordings();
                    if (recordingCache.isEmpty()) {
                        resultStatus = "no_internet";
                        return resultStatus;
                    }
                    try {
                        JSONObject cacheJson = new JSONObject(recordingCache);
                        String key = courseId + "-" + id;
                        if (cacheJson.has(key)) {
                            JSONObject liveJson = cacheJson.getJSONObject(key);
                            if (liveJson.has("recording_id")) {
                                showRecording2 = true;
                                isRecordingInProgress = false;
                                isStreamEnded = true;
                                url = "";
                                liveClassId = liveJson.getString("recording_id");
                                resultStatus = "true";
                            } else {
                                resultStatus = "no_internet";
                            }
                        } else {
                            resultStatus = "no_internet";
                        }
                    } catch (JSONException ignored) {
                        ignored.printStackTrace();
                        resultStatus = "no_internet";
                    }
                }
                return resultStatus;
            }

            // Launch order: YouTube live, with analytics when enabled, then a custom class that is
            // live now, then version-1 recordings, then the "graphylive" page, then the V2 screen,
            // then either Zoom type, and finally LiveClassActivity for everything else, recordings
            // included.
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                String outcome = (String) result;
                if (!isAdded() || getActivity() == null) return;
                if (outcome.equals("Auth token do not match")) {
                    this.cancel(true);
                    AppUtils.logout(getActivity());
                    getActivity().finish();
                } else if (outcome.equals("false")) {
                    Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                } else if (outcome.equals("no_internet")) {
                    Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                } else if (outcome.equals("true")) {
                    if (isYoutubeLive) {
                        if (appLevel.isSegmentEnabled()) {
                            Analytics.with(context).track(
                                    "live_class_attended",
                                    new Properties()
                                            .putValue("courseId", courseId)
                                            .putValue("courseName", courseTitle)
                                            .putValue("liveClassId", id)
                                            .putValue("liveClassName", liveTitle)
                            );
                        }
                        openYoutubeLive(url, id, chatToken, liveTitle, isStreamEnded, timeToLive, preMessage, postMessage, startDate, isYoutubePlayer);
                    } else if (isCustomLiveNow) {
                        // No component is set, so the system picks an app that can view the URL,
                        // usually a browser.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } else if (showRecording2) {
                        openLiveClassActivity(isCompleted);
                    } else if (isGraphy) {
                        openGraphyLive(id, isCompleted);
                    } else {
                        if (isGraphyV2) {
                            openDyteLive();
                        } else if (isZoom || isZoomNative) {
                            openZoomLive(isCompleted);
                        } else {
                            openLiveClassActivity(isCompleted);
                        }
                    }
                }
            }

            // Receives every recording and live-class detail gathered above; the isCompleted
            // parameter hides the enclosing method's value of the same name.
            void openLiveClassActivity(boolean isCompleted) {
                Intent intent = new Intent(context, LiveClassActivity.class);
                intent.putExtra("URL", url);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("ITEM_TITLE", title);
                intent.putExtra("TITLE", courseTitle);
                intent.putExtra("TIME_TO_LIVE", timeToLive);
                intent.putExtra("IS_LIVE", isLive);
                intent.putExtra("IS_ITEM_DOWNLOADABLE", itemDownloadable);
                intent.putExtra("SHOW_RECORDING", showRecording);
                intent.putExtra("SHOW_RECORDING2", showRecording2);
                intent.putExtra("SHOW_DOWNLOAD_NOTES", whiteboardPdfLink);
                intent.putExtra("IS_RECORDING_IN_PROGRESS", isRecordingInProgress);
                intent.putExtra("RECORDING_ID", liveClassId);
                intent.putExtra("IS_STREAM_ENDED", isStreamEnded);
                intent.putExtra("PRE_LIVE_MESSAGE", preMessage);
                intent.putExtra("POST_LIVE_MESSAGE", postMessage);
                intent.putExtra("START_DATE", startDate);
                intent.putExtra("IS_COMPLETED", isCompleted);
                intent.putExtra("ITEM_ID", id);
                startActivity(intent);
            }

            // Both Zoom types share this screen; IS_ZOOM_NATIVE tells them apart, and the SDK
            // fields are filled only for "spayeezoom" and stay null otherwise.
            void openZoomLive(boolean isCompleted) {
                Intent intent = new Intent(context, ZoomLiveClassActivity.class);
                intent.putExtra("URL", url);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("ITEM_TITLE", title);
                intent.putExtra("TITLE", courseTitle);
                intent.putExtra("TIME_TO_LIVE", timeToLive);
                intent.putExtra("IS_STREAM_ENDED", isStreamEnded);
                intent.putExtra("PRE_LIVE_MESSAGE", preMessage);
                intent.putExtra("POST_LIVE_MESSAGE", postMessage);
                intent.putExtra("START_DATE", startDate);
                intent.putExtra("ZOOM_MEETING_ID", zoomMeetingId);
                intent.putExtra("ZOOM_PASSWORD", zoomPassword);
                intent.putExtra("IS_ZOOM_NATIVE", isZoomNative);
                intent.putExtra("IS_LIVE", isLive);
                intent.putExtra("KEY", zoomSdkKey);
                intent.putExtra("ZOOM_JWT_TOKEN", zoomJwtToken);
                intent.putExtra("SECRET", zoomSdkSecret);
                intent.putExtra("ITEM_ID", id);
                startActivity(intent);
            }

            // Opens the "graphyliveV2" screen with the participant token read from the reply, plus
            // the same timing and message fields as the other live screens.
            void openDyteLive() {
                Intent intent = new Intent(context, DyteLiveClassActivity.class);
                intent.putExtra("URL", url);
                intent.putExtra("COURSE_ID", courseId);
                intent.putExtra("COURSE_TYPE", courseType);
                intent.putExtra("ITEM_TITLE", title);
                intent.putExtra("SHOW_DOWNLOAD_NOTES", whiteboardPdfLink);
                intent.putExtra("TITLE", courseTitle);
                intent.putExtra("TIME_TO_LIVE", timeToLive);
                intent.putExtra("IS_STREAM_ENDED", isStreamEnded);
                intent.putExtra("PRE_LIVE_MESSAGE", preMessage);
                intent.putExtra("POST_LIVE_MESSAGE", postMessage);
                intent.putExtra("START_DATE", startDate);
                intent.putExtra("DYTE_PARTICIPANT_AUTH_TOKEN", dyteToken);
                intent.putExtra("IS_LIVE", isLive);
                intent.putExtra("ITEM_ID", id);
                startActivity(intent);
            }
        };

        asyncTask.execute(new Void[]{null, null, null});
    }

    /**
     * Called by the activity when an item is finished: it marks the item completed and recomputes
     * locks. In controlled flow each item is locked unless completed, the next item is unlocked,
     * and the walk stops there, so later items keep their old state. Otherwise items stay open up
     * to and including the first incomplete prerequisite, and incomplete items after it are
     * locked. For example [A done, B prerequisite, C] leaves A and B open and locks C.
     */
    @Override
    public void onItemCompleted(String itemId) {

        if (tocParents == null) return;

        // The next id comes from flatItems, so labels are skipped and the next item may sit under
        // a different parent.
        String nextId = findNextItemId(itemId);
        boolean done = false, done2 = false;

        for (Object tocParent : tocParents) {
            if (((CourseTocParent) tocParent).getItem().isHappeningSoon()) continue;
            CourseTocItem item = ((CourseTocParent) tocParent).getItem();
            if (item.getId().equals(itemId)) item.setCompleted(true);
            if (controlledFlow) {
                item.setLocked2(!item.isCompleted());
            } else if (done) {
                item.setLocked2(!item.isCompleted());
            } else if (item.isPrerequisite() && !item.isCompleted()) {
                done = true;
                item.setLocked2(false);
            } else {
                item.setLocked2(false);
            }

            // The next item is always unlocked, even past an incomplete prerequisite.
            if (item.getId().equals(nextId)) {
                item.setLocked2(false);
                if (controlledFlow) break;
            }

            if (((CourseTocParent) tocParent).getChildList().size() > 0) {
                for (CourseTocItem child : ((CourseTocParent) tocParent).getChildList()) {
                    if (child.getId().equals(itemId)) child.setCompleted(true);
                    if (controlledFlow) {
                        child.setLocked2(!child.isCompleted());
                    } else if (done) {
                        child.setLocked2(!child.isCompleted());
                    } else if (child.isPrerequisite() && !child.isCompleted()) {
                        done = true;
                        child.setLocked2(false);
                    } else {
                        child.setLocked2(false);
                    }
                    if (child.getId().equals(nextId)) {
                        child.setLocked2(false);
                        if (controlledFlow) {
                            done2 = true;
                            break;
                        }
                    }
                }
            }
            // done2 carries the break out of the child loop, so controlled flow stops at the
            // parent that holds the next item.
            if (done2) break;
        }

        // Locks were changed in place on the shared items, so the whole list is redrawn.
        tocAdapter.notifyDataSetChanged();
    }

    /**
     * Sends a completion event only when analytics is enabled and the id is found in flatItems.
     */
    @Override
    public void trackItemCompletion(String itemId) {

        if (tocParents == null || !appLevel.isSegmentEnabled()) return;
        CourseTocItem item = findItemById(itemId);
        if (item != null)
            Analytics.with(context).track(
                    "course_item_completion",
                    new Properties()
                            .putValue("courseId", courseId)
                            .putValue("courseName", courseTitle)
                            .putValue("itemId", item.getId())
                            .putValue("itemName", item.getTitle())
                            .putValue("contentType", item.getType())
            );
    }

    @Override
    public void hideProgress() {
        progressCard.setVisibility(View.GONE);
    }

    @Override
    public void showProgress(String message) {
        progressLabel.setText(message);
        progressCard.setVisibility(View.VISIBLE);
    }

    /**
     * Central dispatcher for every tap and programmatic open. Taps less than 1000 ms apart on
     * SystemClock.elapsedRealtime, which wall-clock changes do not affect, are dropped; for
     * example taps at 5000, 5600 and 6100 ms open the first and third, since an ignored tap does
     * not move lastClickTime.
     */
    @Override
    public void openItem(CourseTocItem item, String location) {

        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 1000) return;
        // A detached or finishing fragment returns before lastClickTime is updated, so that call
        // does not start a new debounce window.
        if (!isAdded() || requireActivity().isFinishing()) return;
        lastClickTime = now;


        String type = item.getType();

        if (type.equalsIgnoreCase("label")) return;

        if (!previewMode) {
            // Unless in preview mode, a "finish_activity" broadcast limited to this app's package
            // goes out before any item is handled, labels excepted.
            Intent closeIntent = new Intent("finish_activity");
            closeIntent.setPackage(requireActivity().getPackageName());
            tocActivity.sendBroadcast(closeIntent);
        }

        // In sample mode an item opens only when its id is in sampleSections, and live classes,
        // recordings, live tests and discussion items never open.
        if (sampleMode && (!sampleSections.contains(item.getId()) || type.equals("liveclass") || type.equals("liveclassrecording") || type.equals("livetest") || type.equals("startdiscussion") || type.equals("replydiscussion"))) {
            showNoPreviewMessage();
        } else {
            // Order matters: locked2 is the sequence lock and shows either the controlled-flow
            // message or the prerequisite message; isLocked is a separate lock that the activity
            // handles only when its item lock is enabled and not in preview mode.
            if (controlledFlow && item.isLocked2()) {
                showLockedItemMessage();
            }
            else if (item.isLocked2()) {
                showPrerequisiteMessage();
            }
            else if (!previewMode && tocActivity.isItemLockEnabled() && item.isLocked()) {
                tocActivity.onLockedItemSelected(item);
            } else {
                if (type.equals("pdf")) {
                    // Where items can be downloaded, a PDF still downloading is ignored, a stored
                    // one opens, and any other one starts the adapter's download flow instead of
                    // opening.
                    if (!sampleMode && itemDownloadable) {
                        if (item.getDownloadStatus().equalsIgnoreCase("DOWNLOADING")) return;
                        if (courseDownloaded || item.getDownloadStatus().equalsIgnoreCase("DOWNLOADED"))
                            loadPdf(item, location);
                        else {
                            tocAdapter.prepareDownload();
                            tocAdapter.downloadItem(item);
                        }
                    } else {
                        loadPdf(item, location);
                    }
                } else if (type.equals("certificate")) {
                    loadCertificate();
                } else if (type.equals("liveclass")) {
                    openLiveClass(item.getId(), item.getTitle(), false, item.isCompleted());
                } else if (type.equals("liveclassrecording")) {
                    openLiveClass(item.getId(), item.getTitle(), true, item.isCompleted());
                } else if (type.equals("video") || type.equals("audio")) {
                    openVideoItem(item, location);
                } else if (type.equals("assessment") || type.equals("livetest")) {
                    if (sampleMode) {
                        if (AppUtils.isNetworkAvailable(context)) {
                            AssessmentPreviewTask task = new AssessmentPreviewTask(item, location);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        } else
                            Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                    } else {
                        if (AppUtils.isNetworkAvailable(context))
                            checkAssessmentStatus(item, location);
                        else if (courseDownloaded || courseType.equalsIgnoreCase("sdcard"))
                            startAssessmentMeta(item, location);
                        else
                            Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                    }
                } else if (type.equals("scorm")) {
                    // Needs the network. Sample mode loads the public preview render page with the
                    // org id; normal mode loads the course render page with apiVersion=2.
                    if (AppUtils.isNetworkAvailable(context)) {
                        Intent intent = new Intent(context, ScormActivity.class);
                        intent.putExtra("TITLE", item.getTitle());
                        intent.putExtra("IS_DOWNLOADED", courseDownloaded);
                        if (sampleMode)
                            intent.putExtra("URL", AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name()) + "preview/courses/" + courseId + "/scorms/" + item.getId() + "/render/index.html?orgId=" + appLevel.getOrgId() + "&mobile=mobile&os=android");
                        else
                            intent.putExtra("URL", AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name()) + "courses/" + courseId + "/scorms/" + item.getId() + "/render/index.html?apiVersion=2");

                        intent.putExtra("ITEM_ID", item.getId());
                        intent.putExtra("COURSE_ID", courseId);
                        intent.putExtra("COURSE_TYPE", courseType);
                        intent.putExtra("INDEX", location);
                        intent.putExtra("IS_SAMPLE", sampleMode);
                        intent.putExtra("ALLOW_DISCUSSION", discussionEnabled);
                        intent.putExtra("IS_COMPLETED", item.isCompleted());
                        startActivity(intent);
                    } else
                        Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                } else if (type.equalsIgnoreCase("code") || type.equalsIgnoreCase("article") || type.equalsIgnoreCase("link") || type.equalsIgnoreCase("activity") || type.equalsIgnoreCase("form")) {
                    Intent intent = new Intent(context, WebviewActivity.class);
                    intent.putExtra("TITLE", item.getTitle());
                    intent.putExtra("IS_DOWNLOADED", courseDownloaded);
                    if (courseDownloaded) {
                        intent.putExtra("URL", "");
                    } else {
                        intent.putExtra("URL", AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name()) + "/courses/" + courseId + "/articles/" + item.getId() + "/get?authToken=" + appLevel.getAuthToken() + "&userId=" + appLevel.getUserId() + "&orgId=" + appLevel.getOrgId());
                    }
                    intent.putExtra("ITEM_ID", item.getId());
                    intent.putExtra("ITEM_TYPE", item.getType());
                    if (type.equalsIgnoreCase("activity")) {
                        intent.putExtra("ACTIVITY_DATA", item.getActivityDataJson());
                    }
                    intent.putExtra("COURSE_ID", courseId);
                    intent.putExtra("COURSE_TYPE", courseType);
                    intent.putExtra("INDEX", location);
                    intent.putExtra("IS_SAMPLE", sampleMode);
                    intent.putExtra("ALLOW_DISCUSSION", discussionEnabled);
                    intent.putExtra("IS_COMPLETED", item.isCompleted());
                    if (type.equalsIgnoreCase("link")) onItemCompleted(item.getId());
                    startActivity(intent);
                } else if (type.equals("assignment")) {
                    if (AppUtils.isNetworkAvailable(context)) {
                        Intent intent = new Intent(context, CourseAssignmentActivity.class);
                        intent.putExtra("TITLE", item.getTitle());
                        intent.putExtra("IS_DOWNLOADED", courseDownloaded);
                        intent.putExtra("ITEM_ID", item.getId());
                        intent.putExtra("ITEM_TYPE", item.getType());
                        intent.putExtra("COURSE_ID", courseId);
                        intent.putExtra("COURSE_TYPE", courseType);
                        intent.putExtra("INDEX", location);
                        intent.putExtra("IS_CONTROLLED_FLOW", controlledFlow);
                        intent.putExtra("IS_SAMPLE", sampleMode);
                        intent.putExtra("IS_COMPLETED", item.isCompleted());
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                    }
                } else if (type.equals("file")) {
                    if (AppUtils.isNetworkAvailable(context)) {

                        Intent intent = new Intent(context, CourseFileDownloaderActivity.class);
                        intent.putExtra("ALLOW_DISCUSSION", discussionEnabled);
                        intent.putExtra("ITEM_TITLE", item.getTitle());
                        intent.putExtra("ITEM_ID", item.getId());
                        intent.putExtra("COURSE_ID", courseId);
                        intent.putExtra("IS_SAMPLE", sampleMode);
                        intent.putExtra("IS_COMPLETED", item.isCompleted());
                        intent.putExtra("INDEX", location);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                    }
                } else if (type.equals("aiheading")) {
                    Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.item_coming_soon, "item_coming_soon"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.item_not_supported_msg, "item_not_supported_msg"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Opens the entry after or before itemId for the activity's next and previous controls; dir
     * "next" goes forward and any other value goes back. locTag becomes "last" or "first" when the
     * target is at that end of flatItems and reaches openItem as the location. Calls within 1000
     * ms of the last open are dropped by openItem's debounce.
     */
    @Override
    public void openNeighborItem(String itemId, String dir, boolean isCompleted) {

        if (tocParents == null) return;

        boolean forward = dir.equals("next");
        CourseTocItem target = null;
        String locTag = "";

        if (forward) {
            String nextId = findNextItemId(itemId);
            // When itemId has no following item, nextId is "" and normally matches nothing, so
            // nothing opens.
            if (isLastItem(nextId)) locTag = "last";
            for (Object tocParent : tocParents) {
                if (((CourseTocParent) tocParent).getItem().isHappeningSoon()) continue;

                CourseTocItem item = ((CourseTocParent) tocParent).getItem();
                if (item.getId().equals(nextId)) {
                    target = item;
                    break;
                }

                if (((CourseTocParent) tocParent).getChildList().size() > 0) {
                    for (CourseTocItem child : ((CourseTocParent) tocParent).getChildList()) {
                        if (child.getId().equals(nextId)) {
                            target = child;
                            break;
                        }
                    }
                }
            }
        } else {
            // Going back from the very first entry does nothing.
            if (isFirstItem(itemId)) return;
            String prevId = findPreviousItemId(itemId);
            if (isFirstItem(prevId)) locTag = "first";
            for (Object tocParent : tocParents) {
                if (((CourseTocParent) tocParent).getItem().isHappeningSoon()) continue;

                CourseTocItem item = ((CourseTocParent) tocParent).getItem();
                if (item.getId().equals(prevId)) {
                    target = item;
                    break;
                }

                if (((CourseTocParent) tocParent).getChildList().size() > 0) {
                    for (CourseTocItem child : ((CourseTocParent) tocParent).getChildList()) {
                        if (child.getId().equals(prevId)) {
                            target = child;
                            break;
                        }
                    }
                }
            }
        }

        if (target != null) openItem(target, locTag);
    }

    /**
     * Returns once state is saved, because showing a DialogFragment then throws
     * IllegalStateException. A saved download quality is passed so the dialog can preselect it.
     */
    @Override
    public void showQualityDialog(String id, String title, String type, String params) {

        if (!isAdded() || isStateSaved()) return;

        DownloadQualityDialog dialog = new DownloadQualityDialog();
        Bundle bundle = new Bundle();
        bundle.putString("ITEM_ID", id);
        bundle.putString("ITEM_TITLE", title);
        bundle.putString("ITEM_TYPE", type);
        bundle.putString("QUERY_DATA", params);
        if (!session.getDownloadQuality().isEmpty()) bundle.putString("QUALITY", session.getDownloadQuality());
        dialog.setArguments(bundle);
        dialog.setQualityPickListener(this);
        if (getFragmentManager() != null) {
            dialog.show(getFragmentManager(), "DownloadQualityBottomSheet");
        }
    }

    @Override
    public boolean isDiscussionEnabled() {
        return discussionEnabled;
    }

    @Override
    public void onCourseCompleted() {
        if (appLevel.isSegmentEnabled())
            Analytics
                    .with(context).track("course_completion", new Properties().putValue("courseId", courseId).putValue("courseName", courseTitle));
    }

    /**
     * Matches ids case-insensitively and stops at the first parent that matches or whose children
     * contain the id; an unknown id gives false.
     */
    @Override
    public boolean isPdfItem(String itemId) {
        boolean isPdf = false;
        boolean done = false;

        for (Object tocParent : tocParents) {
            if (((CourseTocParent) tocParent).getItem().isHappeningSoon()) continue;
            if (((CourseTocParent) tocParent).getItem().getId().equalsIgnoreCase(itemId)) {
                if (((CourseTocParent) tocParent).getItem().getType().equalsIgnoreCase("pdf"))
                    isPdf = true;
                done = true;
            }
            if (((CourseTocParent) tocParent).getChildList().size() > 0) {
                for (CourseTocItem child : ((CourseTocParent) tocParent).getChildList()) {
                    if (child.getId().equalsIgnoreCase(itemId)) {
                        if (child.getType().equalsIgnoreCase("pdf")) isPdf = true;
                        done = true;
                        break;
                    }
                }
            }
            if (done) break;
        }

        return isPdf;
    }

    /**
     * The dialog can't be dismissed by tapping outside; granting requests the permissions with
     * request code 1 through the host activity.
     */
    @Override
    public void showPermissionRationale(String[] permissions) {

        new android.app.AlertDialog.Builder(context).setMessage(appLevel.getLocalizedString(com.galridex.reader.R.string.permission_alert, "permission_alert")).setCancelable(false).setPositiveButton(appLevel.getLocalizedString(com.galridex.reader.R.string.grant_permission, "grant_permission"), (dialog, which) -> requestPermissionsFromDialog(permissions, 1, dialog, which)).setNegativeButton(appLevel.getLocalizedString(com.galridex.reader.R.string.cancel, "cancel"), (dialog, which) ->
                dismissDialog(dialog, which)).show();


    }

    /**
     * Reads pdfPassword, pdfPath and the download and watermark flags from the fields that loadPdf
     * or the download receiver just set. GO_TO_PAGE is added only when positive.
     */
    void openPdfPlayer(CourseTocItem item, String location) {
        Intent intent = new Intent(context, CoursePdfPlayerActivity.class);
        intent.putExtra("TITLE", item.getTitle());
        intent.putExtra("ITEM_ID", item.getId());
        intent.putExtra("IS_DOWNLOADED", courseDownloaded);
        intent.putExtra("ALLOW_DOWNLOAD", allowDownload);
        intent.putExtra("ALLOW_WATER_MARK", allowPdfWatermark);
        intent.putExtra("IS_ITEM_DOWNLOADABLE", itemDownloadable);
        intent.putExtra("PASS", pdfPassword);
        intent.putExtra("PATH", pdfPath);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("COURSE_TYPE", courseType);
        intent.putExtra("INDEX", location);
        intent.putExtra("IS_SAMPLE", sampleMode);
        intent.putExtra("ALLOW_DISCUSSION", discussionEnabled);
        intent.putExtra("IS_COMPLETED", item.isCompleted());
        intent.putExtra("BOOKMARK_SUPPORT", bookmarkSupport);
        if (goToPage > 0) intent.putExtra("GO_TO_PAGE", goToPage);
        startActivity(intent);
        if (previewMode && getActivity() != null) getActivity().finish();
    }

    /**
     * Opens the "graphylive" page in the web view with the auth token, user and org ids in the
     * URL; INDEX is empty because live classes have no location tag.
     */
    void openGraphyLive(String id, boolean isCompleted) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("TITLE", "test");
        intent.putExtra("IS_DOWNLOADED", false);
        intent.putExtra("URL", AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name()) + "/courses/mobile/" + id + "/graphylive?authToken=" + appLevel.getAuthToken() + "&userId=" + appLevel.getUserId() + "&orgId=" + appLevel.getOrgId() + "&os=android");
        intent.putExtra("ITEM_ID", id);
        intent.putExtra("ITEM_TYPE", "graphylive");
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("COURSE_TYPE", courseType);
        intent.putExtra("INDEX", "");
        intent.putExtra("IS_SAMPLE", sampleMode);
        intent.putExtra("ALLOW_DISCUSSION", discussionEnabled);
        intent.putExtra("IS_COMPLETED", isCompleted);
        startActivity(intent);
    }

    /**
     * Live streams always go with IS_COMPLETED false and live chat on; the stream timing and
     * messages come from fetchLiveClass.
     */
    void openYoutubeLive(String url, String id, String chatToken, String title, boolean isStreamEnded, long time, String preMessage, String postMessage, String startTime, boolean isPlayer) {
        Intent intent = new Intent(context, YtLiveActivity.class);
        intent.putExtra("COURSE_ID", courseId);
        intent.putExtra("COURSE_TYPE", courseType);
        intent.putExtra("ITEM_ID", id);
        intent.putExtra("ITEM_TITLE", title);
        intent.putExtra("URL", url);
        intent.putExtra("IS_VIMEO", false);
        intent.putExtra("IS_DOWNLOADED", courseDownloaded);
        intent.putExtra("IS_COMPLETED", false);
        intent.putExtra("IS_SAMPLE", sampleMode);
        intent.putExtra("ITEM_DESCRIPTION", "");
        intent.putExtra("ALLOW_WATER_MARK", allowWatermark);
        intent.putExtra("ALLOW_DISCUSSION", discussionEnabled);
        intent.putExtra("CHAT_TOKEN", chatToken);
        intent.putExtra("IS_LIVE_CHAT", true);
        intent.putExtra("IS_STREAM_ENDED", isStreamEnded);
        intent.putExtra("TIME_TO_LIVE", time);
        intent.putExtra("PRE_LIVE_MESSAGE", preMessage);
        intent.putExtra("POST_LIVE_MESSAGE", postMessage);
        intent.putExtra("START_DATE", startTime);
        intent.putExtra("IS_YOUTUBE_PLAYER", isPlayer);
        startActivity(intent);
    }

    /**
     * Resets the item's row to not downloaded with zero progress before showing the low-memory
     * alert.
     */
    @Override
    public void onLowMemory(String itemId) {
        tocAdapter.updateDownloadStatus(itemId, "NONE", 0);
        AppUtils.showAlertDialog(context, appLevel.getLocalizedString(com.galridex.reader.R.string.low_memory_title, "low_memory_title"), appLevel.getLocalizedString(com.galridex.reader.R.string.low_memory_alert, "low_memory_alert"));
    }

    /**
     * Handles only the completion of the download this fragment enqueued. An empty query result
     * removes that download. Success stores the download folder when none is saved for this
     * courseType and the default path is empty too, then opens the pending PDF. Failure hides the
     * card and shows an error; other states do nothing.
     */
    public void registerDownloadCompleteReceiver() {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId == -1) return;
                if (downloadId == id) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(id);
                    Cursor cursor = downloadManager.query(query);
                    cursor.moveToFirst();
                    if (cursor.getCount() == 0) {
                        cursor.close();
                        downloadManager.remove(downloadId);
                        return;
                    }
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    String uriStr = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // pdfPath is replaced by the local file path even before the status is known;
                    // a missing local URI stops here with the card still shown.
                    pdfPath = uriStr != null ? Uri.parse(uriStr).getPath() : null;
                    if (pdfPath == null) {
                        cursor.close();
                        return;
                    }
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            if (session.getDownloadPath(courseType).isEmpty()) {
                                // The folder is the file's parent, for example
                                // "/x/.Download/u1/p1.pdf" gives "/x/.Download/u1", and with
                                // nested folders one level more is removed, giving "/x/.Download".
                                String downloadPath = pdfPath.substring(0, pdfPath.lastIndexOf('/'));
                                if (session.isNestedDownloadDir()) {
                                    downloadPath = downloadPath.substring(0, downloadPath.lastIndexOf('/'));
                                }
                                if (session.getDownloadPath("").isEmpty()) {
                                    session.setDownloadPath(downloadPath, courseType);
                                }
                            }
                            progressCard.setVisibility(View.GONE);
                            openPdfPlayer(pendingPdfItem, pendingIndex);
                            break;
                        case DownloadManager.STATUS_FAILED:
                            progressCard.setVisibility(View.GONE);
                            Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                    cursor.close();
                }
            }
        };
        AppUtils.registerReceiverCompat(context, downloadCompleteReceiver, filter, true);
    }


    /**
     * Prepares and opens one PDF on an AsyncTask. Online items not stored locally, and all items
     * in preview mode, get their URL, flags and password from the server, then either open a file
     * already downloaded or return "download" so onPostExecute enqueues it. Stored items are
     * checked for availability and read through decryptManager, and a file that has gone missing
     * returns "re-download".
     */
    void loadPdf(CourseTocItem item, String location) {
        AsyncTask asyncTask = new AsyncTask() {

            // extension may change to "_open_book.pdf" in the background method, and onPostExecute
            // uses the changed value as the download file name.
            String pdfUrl = null, extension = ".pdf";
            String startTime, endTime;

            @Override
            protected String doInBackground(Object[] objects) {
                return loadPdfInfo((Void[]) objects);
            }


            // Asks the download endpoint for a direct URL through requestGet, without the session
            // check; any failure returns "".
            private String fetchPdfUrl() {
                HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                HashMap<String, String> params = new HashMap<>();
                try {
                    response = ApiClient.requestGet("courses/" + courseId + "/pdfs/" + item.getId() + "/download", params);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (response.getStatusCode() == 200) {
                    try {
                        JSONObject json = new JSONObject(response.getBody());
                        return json.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return "";
            }

            protected String loadPdfInfo(Void... voids) {

                // Preview mode always takes the online path, even for a course or item already
                // downloaded.
                if (previewMode || (!courseDownloaded && !item.getDownloadStatus().equalsIgnoreCase("DOWNLOADED"))) {

                    if (AppUtils.isNetworkAvailable(context)) {
                        HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                        Map<String, String> params = new HashMap<>();
                        try {
                            if (sampleMode)
                                response = ApiClient.requestWithSessionCheck("v1/preview/courses/" + courseId + "/pdfs/" + item.getId() + "/get", params, false);
                            else {
                                params.put("apiVersion", "2");
                                response = ApiClient.requestWithSessionCheck("v1/courses/" + courseId + "/pdfs/" + item.getId() + "/get", params, true);
                            }
                        } catch (IllegalStateException | IOException e) {
                            e.printStackTrace();
                        }

                        if (response.getBody().equals("Auth token do not match")) {
                            return "Auth token do not match";
                        }

                        if (response.getStatusCode() == 200) {
                            try {
                                JSONObject json = new JSONObject(response.getBody());
                                if (json.has("availability") && json.getString("availability").equalsIgnoreCase("timebased")) {
                                    if (!json.optBoolean("isAvailable", true)) {
                                        startTime = AppUtils.formatDate(json.getLong("startTime"), "dd/MM/yyyy hh:mm aaa");
                                        endTime = AppUtils.formatDate(json.getLong("endTime"), "dd/MM/yyyy hh:mm aaa");
                                        return "not_availabe";
                                    }
                                }
                                pdfUrl = json.getString("url");
                                if (!sampleMode && json.has("allowDownload")) {
                                    allowDownload = json.getBoolean("allowDownload");
                                }
                                if (json.has("allowWatermark")) {
                                    allowPdfWatermark = json.getBoolean("allowWatermark");
                                }
                                // The password arrives encrypted and is decrypted with the
                                // course's decryptManager, which is created here if needed.
                                if (json.has("p")) {
                                    if (decryptManager == null) initDecryptManager();
                                    pdfPassword = decryptManager.decrypt(json.getString("p"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // A saved download path is searched for <itemId>.pdf first, for
                            // example ".../u1/p7.pdf", and when downloads are allowed also for
                            // "p7_open_book.pdf".
                            if (session.getDownloadPath(courseType).length() > 0) {
                                File downloadedFile = new File(session.getDownloadPath(courseType) + "/" + appLevel.getUserId() + "/" + item.getId() + extension);
                                if (downloadedFile.exists()) {
                                    pdfPath = downloadedFile.getAbsolutePath();
                                    return "true";
                                } else {
                                    if (allowDownload) {
                                        extension = "_open_book.pdf";
                                        File paidDownloadedFile = new File(session.getDownloadPath(courseType) + "/" + appLevel.getUserId() + "/" + item.getId() + extension);
                                        if (paidDownloadedFile.exists()) {
                                            pdfPath = paidDownloadedFile.getAbsolutePath();
                                            return "true";
                                        } else {
                                            // This replaces the viewing URL from the get call with
                                            // the download URL. On failure it is "", which is
                                            // reported as "false".
                                            pdfUrl = fetchPdfUrl();
                                            if (pdfUrl.isEmpty()) {
                                                return "false";
                                            }
                                        }
                                    }
                                }
                            } else if (allowDownload) {
                                pdfUrl = fetchPdfUrl();
                                // An empty download URL is reported as "false" here as well.
                                if (pdfUrl.isEmpty()) {
                                    return "false";
                                }
                            }

                            // Also reached when downloads are not allowed and no stored file
                            // exists; pdfUrl is then the viewing URL from the get call.
                            return "download";
                        } else {
                            return "false";
                        }
                    } else {
                        return "no_internet";
                    }
                }

                // when the online check succeeds, the offline time window is not enforced
                boolean checkedOnline = false;
                // Even for stored items, an online check can block a timed PDF; any failure here
                // is ignored and the offline rules apply.
                if (AppUtils.isNetworkAvailable(context)) {
                    HttpResponse response = null;
                    try {
                        Map<String, String> params = new HashMap<>();
                        params.put("apiVersion", "2");
                        response = ApiClient.requestWithSessionCheck("v1/courses/" + courseId + "/pdfs/" + item.getId() + "/get", params, true);
                    } catch (Exception ignored) {
                    }
                    if (response != null && response.getStatusCode() == 200) {
                        try {
                            JSONObject json = new JSONObject(response.getBody());
                            if (json.has("availability") && json.getString("availability").equalsIgnoreCase("timebased") && !json.optBoolean("isAvailable", true)) {
                                startTime = AppUtils.formatDate(json.getLong("startTime"), "dd/MM/yyyy hh:mm aaa");
                                endTime = AppUtils.formatDate(json.getLong("endTime"), "dd/MM/yyyy hh:mm aaa");
                                return "not_availabe";
                            }
                        } catch (Exception ignored) {
                        }
                        checkedOnline = true;
                    }
                }

                if (decryptManager == null) initDecryptManager();

                try {
                    JSONObject pdfData = new JSONObject(decryptManager.getPdfMeta(item.getId()));
                    // The offline window is exclusive at both ends: a time equal to startTime or
                    // endTime counts as not available.
                    if (!checkedOnline && pdfData.has("availability") && pdfData.getString("availability").equalsIgnoreCase("timebased")) {
                        long currentStamp = System.currentTimeMillis();
                        if (currentStamp <= pdfData.getLong("startTime") || currentStamp >= pdfData.getLong("endTime")) {
                            startTime = AppUtils.formatDate(pdfData.getLong("startTime"), "dd/MM/yyyy hh:mm aaa");
                            endTime = AppUtils.formatDate(pdfData.getLong("endTime"), "dd/MM/yyyy hh:mm aaa");
                            return "not_availabe";
                        }
                    }
                    // A stored "p" value is used as-is, unlike the online path, which decrypts it;
                    // without it the password comes from the nested resource object.
                    if (pdfData.has("p")) {
                        pdfPassword = pdfData.getString("p");
                    } else {
                        pdfPassword = pdfData.getJSONObject("galridex:resource").getString("galridex:password");
                    }
                    if (pdfData.has("allowDownload")) {
                        allowDownload = pdfData.getBoolean("allowDownload");
                    }
                    if (pdfData.has("allowWatermark")) {
                        allowPdfWatermark = pdfData.getBoolean("allowWatermark");
                    }
                    pdfPath = decryptManager.getPdfPath(item.getId());
                    File pdfFile = new File(pdfPath);
                    // Content URIs are not checked, since File.exists can't resolve them; a plain
                    // path whose file is gone gives "re-download".
                    if (pdfPath.startsWith("content") || pdfFile.exists()) {
                        return "true";
                    } else {
                        return "re-download";
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    return "false";
                }
            }

            // "download" remembers the item for the completion receiver and needs write-storage
            // permission before enqueueing; the progress card stays up until that receiver
            // reports. Setting an external-files destination throws IllegalStateException when
            // external storage is unavailable, which gives the storage error toast.
            protected void onPostExecute(Object result) {
                String outcome = (String) result;
                if (!isAdded() || getActivity() == null) return;
                if (outcome.equals("download")) {
                    pendingPdfItem = item;
                    pendingIndex = location;
                    String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                    if (AppUtils.hasPermissions(context, perms)) {
                        try {
                            enqueueDownload(pdfUrl, item.getTitle(), item.getId(), extension);
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                            Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.storage_error, "storage_error"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        showPermissionRationale(perms);
                    }
                } else if (outcome.equals("not_availabe")) {
                    progressCard.setVisibility(View.GONE);
                    String msg = appLevel.getLocalizedFormattedString(com.galridex.reader.R.string.item_availability_alert, "item_availability_alert", startTime, endTime);
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                    builder.setMessage(msg).setCancelable(true).setPositiveButton(appLevel.getLocalizedString(com.galridex.reader.R.string.ok, "ok"), (dialog, which) -> dismissDialog(dialog, which)).show();
                } else if (outcome.equals("true")) {
                    progressCard.setVisibility(View.GONE);
                    openPdfPlayer(item, location);
                } else if (outcome.equals("offline")) {
                    progressCard.setVisibility(View.GONE);
                } else if (outcome.equals("re-download")) {
                    // Resets the row to not downloaded and hands the item back to the adapter to
                    // fetch again.
                    progressCard.setVisibility(View.GONE);
                    Toast.makeText(context, "Downloaded file is missing. We are downloading it again.", Toast.LENGTH_SHORT).show();
                    item.setDownloadStatus("NONE");
                    tocAdapter.downloadItem(item);
                } else if (outcome.equals("no_internet")) {
                    progressCard.setVisibility(View.GONE);
                    Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
                } else {
                    progressCard.setVisibility(View.GONE);
                    Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressCard.setVisibility(View.VISIBLE);
            }
        };

        asyncTask.execute(new Void[]{null, null, null});
    }

    /**
     * Nulls the field after unregistering, so a second call does nothing; errors from the system
     * are logged rather than thrown.
     */
    public void unregisterDownloadCompleteReceiver() {
        try {
            if (downloadCompleteReceiver != null) {
                context.unregisterReceiver(downloadCompleteReceiver);
                downloadCompleteReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs after onAttach and onCreateView, which supply context, tocActivity, arguments and the
     * views used here. It reads the arguments, sets up decryption, flattens the list, builds the
     * adapter, chooses what to expand and scroll to, registers both receivers and finally opens
     * OPEN_ITEM if one was requested.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appLevel = ApplicationLevel.getInstance();
        session = SessionUtility.getInstance(context);

        courseId = arguments.getString("COURSE_ID");
        courseTitle = arguments.getString("TITLE");
        courseType = arguments.getString("COURSE_TYPE");
        itemDownloadable = arguments.getBoolean("IS_ITEM_DOWNLOADABLE");
        sampleMode = arguments.getBoolean("IS_SAMPLE", false);
        previewMode = arguments.getBoolean("IS_ITEM_PREVIEW", false);
        courseDiscussions = session.isFeatureEnabled("courseDiscussions");
        // Discussions are enabled only when community is on and the course flag, the course
        // argument (default true) and the global item-discussion flag all agree; otherwise
        // discussionEnabled stays false.
        boolean allowDiscussionInCourse = arguments.getBoolean("ALLOW_DISCUSSION_IN_COURSE", true);
        if (session.isCommunityEnabled()) {
            boolean discussionsGlobal = session.isFeatureEnabled("communityCourseItemDiscussions");
            discussionEnabled = courseDiscussions && allowDiscussionInCourse && discussionsGlobal;
        }

        bookmarkSupport = arguments.getBoolean("BOOKMARK_SUPPORT", false);
        String openId = arguments.getString("OPEN_ITEM");

        if (arguments.containsKey("GO_TO_PAGE")) goToPage = arguments.getInt("GO_TO_PAGE");

        // Sample mode forces controlled flow and download state off. A malformed SAMPLE_SECTIONS
        // leaves sampleSections empty, so every item shows the no-preview message.
        if (sampleMode) {
            controlledFlow = false;
            courseDownloaded = false;
            try {
                JSONArray sampleArray = new JSONArray(arguments.getString("SAMPLE_SECTIONS"));
                if (sampleArray.length() > 0) {
                    for (int i = 0; i < sampleArray.length(); i++) {
                        sampleSections.add(sampleArray.getString(i));
                    }
                }
            } catch (JSONException ignored) {
                ignored.printStackTrace();
            }
        } else {
            controlledFlow = arguments.getBoolean("IS_CONTROLLED_FLOW", false);
            courseDownloaded = arguments.getBoolean("IS_DOWNLOADED", false);
        }

        coursePath = arguments.getString("COURSE_PATH");
        // Only downloaded courses create decryptManager up front; the other paths create it when
        // first needed.
        if (courseDownloaded) {
            initDecryptManager();
        }

        tocParents = ListCache.getInstance(courseId).getItems();
        // Without cached items the fragment stops here, before the adapter and receivers are set
        // up; the activity callbacks check tocParents for null.
        if (tocParents == null) {
            Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.somethingwentwrong2, "somethingwentwrong2"), Toast.LENGTH_SHORT).show();
            return;
        }

        firstItemHappeningSoon = ((CourseTocParent) tocParents.get(0)).getItem().isHappeningSoon();

        // Preview mode keeps the list hidden and neither registers with the activity nor creates
        // layoutManager; it exists only to open one item.
        if (previewMode) {
            itemList.setVisibility(View.INVISIBLE);
        } else {
            tocActivity.setTocListener(this);
            progressBar.setVisibility(View.GONE);

            itemList.setVisibility(View.VISIBLE);

            layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            itemList.setLayoutManager(layoutManager);
        }

        // Finds the newest-item position to scroll to. A new parent sets topLevelIndex without
        // stopping, and the loop stops at the first parent with children once any index is set.
        // For example [P0 new, P1{c0, c1 new}] ends with topLevelIndex 1 and nestedIndex 1;
        // without c1, it stops at P1 with topLevelIndex 0.
        int topLevelIndex = -1;
        int nestedIndex = -1;
        boolean isNested = false;

        for (int i = 0; i < tocParents.size(); i++) {
            CourseTocParent parent = (CourseTocParent) tocParents.get(i);
            if (parent.getItem().isHappeningSoon()) continue;
            if (parent.getItem().isNewItem()) {
                topLevelIndex = i;
            }
            if (parent.getChildList().size() > 0) {
                List<CourseTocItem> children = parent.getChildList();
                for (int j = 0; j < children.size(); j++) {
                    if (children.get(j).isNewItem()) {
                        topLevelIndex = i;
                        nestedIndex = j;
                        isNested = true;
                        break;
                    }
                }
                if (topLevelIndex >= 0 || isNested) break;
            }
        }

        // Fills flatItems and remembers the first parent with children, which is expanded when the
        // first entry is not happening soon.
        CourseTocParent parentToExpand = null;
        for (Object obj : tocParents) {
            if (((CourseTocParent) obj).getItem().isHappeningSoon()) continue;
            flatItems.add(((CourseTocParent) obj).getItem());
            if (((CourseTocParent) obj).getChildList().size() > 0) {
                if (parentToExpand == null) {
                    parentToExpand = (CourseTocParent) obj;
                }
                flatItems.addAll(((CourseTocParent) obj).getChildList());
            }
        }

        // Sample mode builds the adapter with the sample ids and keeps the cached locks; otherwise
        // the first items are unlocked first, and the download-capable adapter is chosen only when
        // items can be downloaded and the course type supports it.
        if (sampleMode) {
            tocAdapter = new CourseTocAdapter2(context, courseId, tocParents, this, sampleSections);
        } else {
            unlockFirstAvailableItems();
            if (itemDownloadable && AppUtils.isDownloadSupported(courseType)) {
                tocAdapter = new CourseTocAdapter2(context, courseId, tocParents, this, true, firstItemHappeningSoon);
            } else {
                tocAdapter = new CourseTocAdapter2(context, courseId, tocParents, this, false, firstItemHappeningSoon);
            }
        }

        itemList.setAdapter(tocAdapter);

        if (firstItemHappeningSoon) {
            tocAdapter.expandParent((CourseTocParent) tocParents.get(0));
        } else {
            if (parentToExpand != null) {
                tocAdapter.expandParent(parentToExpand);
            }
            if (topLevelIndex != -1 && nestedIndex != -1) {
                tocAdapter.expandParentAt(topLevelIndex);
                itemList.scrollToPosition(topLevelIndex);
            } else if (topLevelIndex != -1) {
                itemList.scrollToPosition(topLevelIndex);
            }
        }
        // Restored after the adapter is attached, so the saved expansion state replaces the
        // defaults chosen above.
        if (savedInstanceState != null) {
            tocAdapter.restoreState(savedInstanceState);
        }

        // Download progress is registered on the activity and completion on the stored context.
        // Both receivers are removed in onDestroy.
        IntentFilter filter = new IntentFilter("PUBLISH_DOWNLOAD_PROGRESS");
        AppUtils.registerReceiverCompat(requireActivity(), progressReceiver, filter, true);

        registerDownloadCompleteReceiver();

        // OPEN_ITEM opens at once with its first or last tag; lastClickTime is still 0 here, so
        // the debounce does not block it.
        if (openId != null && openId.length() > 0) {
            CourseTocItem target = findItemById(openId);
            if (target != null) {
                String tag = isLastItem(openId) ? "last" : (isFirstItem(openId) ? "first" : "");
                openItem(target, tag);
            }
        }
    }

    /**
     * context is the host activity and is used for every intent, toast and dialog in this
     * fragment.
     */
    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        context = ctx;
        if (ctx instanceof CourseTocActivity2) {
            tocActivity = (CourseTocActivity2) ctx;
        }
    }

    /**
     * Binds the views and keeps the arguments for onActivityCreated. The view model comes from the
     * activity, so lock state set by the host reaches observeLockState.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.galridex.reader.R.layout.course_toc_fragment2, container, false);
        itemList = view.findViewById(com.galridex.reader.R.id.course_item_list);
        progressCard = view.findViewById(com.galridex.reader.R.id.progress_bar_container);
        animationView = view.findViewById(com.galridex.reader.R.id.animationView);
        progressBar = view.findViewById(com.galridex.reader.R.id.progress_bar2);
        progressLabel = view.findViewById(com.galridex.reader.R.id.progress_label);
        arguments = getArguments();

        viewModel = new ViewModelProvider(requireActivity()).get(LoadingViewModel.class);
        observeLockState();
        addScrollListener();

        return view;
    }

    /**
     * progressReceiver is not registered when onActivityCreated stopped early, and unregistering
     * it then throws IllegalArgumentException, which is caught here.
     */
    @Override
    public void onDestroy() {
        try {
            unregisterDownloadCompleteReceiver();
            context.unregisterReceiver(progressReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Reconnects this fragment as listener to a quality dialog still present under its tag, for
     * example one the fragment manager restored.
     */
    @Override
    public void onResume() {
        super.onResume();
        DownloadQualityDialog dialog = (DownloadQualityDialog) this.getFragmentManager().findFragmentByTag("DownloadQualityBottomSheet");
        if (dialog != null) dialog.setQualityPickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tocAdapter != null) tocAdapter.saveState(outState);
    }

    /**
     * Sample-mode assessment preview: it reads the first entry of assessmentMeta.data from the
     * preview endpoint and offers a start dialog showing the question count. Start opens the quiz
     * overview as not started; cancel finishes the host in preview mode. Any failure in the
     * request or parsing shows the generic error.
     */
    private class AssessmentPreviewTask extends AsyncTask {

        String title, instruction = "", otherInstructions = "", type = "", quizTemplateType;
        int totalQuestions, totalTime = 0, maxMarks = 0;
        String allowedAttempts = "Unlimited";
        boolean showInstructions = false;

        CourseTocItem item;
        String index;


        private AssessmentPreviewTask(CourseTocItem item, String location) {
            this.item = item;
            this.index = location;
        }

        @Override
        protected String doInBackground(Object[] objects) {
            return fetchAssessmentPreview((Void[]) objects);
        }

        private void onCancelClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (previewMode) {
                getActivity().finish();
            }
        }

        private void onStartClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            openQuizOverview(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, allowedAttempts, maxMarks, quizTemplateType, AttemptState.NOT_STARTED.getValue(), type);
        }

        protected String fetchAssessmentPreview(Void... voids) {
            String status;
            Map<String, String> params = new HashMap<>();
            try {
                HttpResponse response = ApiClient.requestWithSessionCheck("preview/courses/" + courseId + "/assessmentspreview/" + item.getId(), params, false);
                JSONObject jsonObject = new JSONObject(response.getBody()).getJSONObject("assessmentMeta").getJSONArray("data").getJSONObject(0).getJSONObject("galridex:resource");
                title = jsonObject.getString("galridex:title");
                instruction = jsonObject.optString("galridex:instruction", "");
                otherInstructions = jsonObject.optString("galridex:otherInstructions", "");
                showInstructions = jsonObject.optBoolean("galridex:showInstructions", true);
                totalQuestions = jsonObject.optInt("galridex:totalQuestions", 0);
                type = jsonObject.optString("galridex:type", "");
                quizTemplateType = jsonObject.optString("galridex:quizTemplateType", "");
                totalTime = jsonObject.optInt("galridex:totaltime", 0);
                if (jsonObject.has("galridex:maxMarks")) {
                    maxMarks = jsonObject.optInt("galridex:maxMarks", 0);
                }
                allowedAttempts = jsonObject.optString("galridex:allowedAttempts", "Unlimited");
                status = "true";
            } catch (Exception e) {
                e.printStackTrace();
                status = "false";
            }
            return status;
        }

        @Override
        protected void onPostExecute(Object result) {
            showStartDialog((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Returns without hiding the spinner when the host is gone or finishing; otherwise the
         * dialog or error shows and the spinner is hidden.
         */
        protected void showStartDialog(String status) {
            super.onPostExecute(status);

            if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (status.equalsIgnoreCase("true")) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                builder.setTitle(item.getTitle()).setMessage(appLevel.getLocalizedFormattedString(com.galridex.reader.R.string.total_questions, "questions", totalQuestions)).setCancelable(true).setNegativeButton(appLevel.getLocalizedString(com.galridex.reader.R.string.cancel, "cancel"), (dialog, which) -> onCancelClick(dialog, which)).setPositiveButton(appLevel.getLocalizedString(com.galridex.reader.R.string.starttest, "starttest"), (dialog, which) -> onStartClick(dialog, which)).show();
            } else {
                Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Decides how a non-sample assessment opens from how many attempts the learner has used. Its
     * fields keep their defaults unless the meta request runs: title null, totalQuestions 0 and
     * allowedAttempts -1, which the quiz overview shows as unlimited.
     */
    private class AssessmentStatusTask extends AsyncTask {

        String title, type, instruction, otherInstructions, quizTemplateType;
        int totalQuestions = 0, attempts = 0, totalTime = 0;
        int allowedAttempts = -1, maxMarks = 0;
        boolean showInstructions = false;

        CourseTocItem item;
        String index;

        private AssessmentStatusTask(CourseTocItem item, String location) {
            this.item = item;
            this.index = location;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchAttemptStatus((Void[]) objects);
        }

        private void onAttemptAgain(DialogInterface dialog, int which) {
            dialog.dismiss();
            openQuizOverview(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, String.valueOf(allowedAttempts), maxMarks, quizTemplateType, AttemptState.ATTEMPT_AGAIN.getValue(), type);
        }

        private void onViewReport(DialogInterface dialog, int which) {
            dialog.dismiss();
            openAssessmentAnalytics(item.getId(), item.getTitle(), index, item.isCompleted(), item.getType());
        }


        private void onCloseClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        private void onStartNew(DialogInterface dialog, int which) {
            dialog.dismiss();
            openQuizOverview(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, String.valueOf(allowedAttempts), maxMarks, quizTemplateType, AttemptState.NOT_STARTED.getValue(), type);
        }

        private void onRetryAttempt(DialogInterface dialog, int which) {
            dialog.dismiss();
            openQuizOverview(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, String.valueOf(allowedAttempts), maxMarks, quizTemplateType, AttemptState.ATTEMPT_AGAIN.getValue(), type);
        }

        private void onReportOnly(DialogInterface dialog, int which) {
            dialog.dismiss();
            openAssessmentAnalytics(item.getId(), item.getTitle(), index, item.isCompleted(), item.getType());
        }


        private void onCloseClick2(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        private void onReportNoRetry(DialogInterface dialog, int which) {
            dialog.dismiss();
            openAssessmentAnalytics(item.getId(), item.getTitle(), index, item.isCompleted(), item.getType());
        }

        private void onTryAgain(DialogInterface dialog, int which) {
            dialog.dismiss();
            openQuizOverview(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, String.valueOf(allowedAttempts), maxMarks, quizTemplateType, AttemptState.ATTEMPT_AGAIN.getValue(), type);
        }

        private void onReport(DialogInterface dialog, int which) {
            dialog.dismiss();
            openAssessmentAnalytics(item.getId(), item.getTitle(), index, item.isCompleted(), item.getType());
        }

        protected Boolean fetchAttemptStatus(Void... voids) {

            HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> params = new HashMap<>();

            // Meta is fetched only for offline-type courses or controlled flow; its errors are
            // logged and the attempt check still runs.
            if (AppUtils.isOfflineType(courseType) || controlledFlow) {
                try {
                    response = ApiClient.requestWithSessionCheck("assessments/" + item.getId() + "/meta", params, true);
                    JSONObject jsonObject = new JSONObject(response.getBody()).getJSONArray("data").getJSONObject(0).getJSONObject("galridex:resource");
                    title = jsonObject.getString("galridex:title");
                    instruction = jsonObject.optString("galridex:instruction", "");
                    otherInstructions = jsonObject.optString("galridex:otherInstructions", "");
                    showInstructions = jsonObject.optBoolean("galridex:showInstructions", true);
                    String allowedAttemptsStr = jsonObject.optString("galridex:allowedAttempts", "");
                    if (!allowedAttemptsStr.isEmpty()) allowedAttempts = Integer.parseInt(allowedAttemptsStr);
                    quizTemplateType = jsonObject.optString("galridex:quizTemplateType", "");
                    totalQuestions = jsonObject.optInt("galridex:totalQuestions", 0);
                    type = jsonObject.optString("galridex:type", "");
                    totalTime = jsonObject.optInt("galridex:totaltime", 0);
                    if (jsonObject.has("galridex:maxMarks")) {
                        maxMarks = jsonObject.optInt("galridex:maxMarks", 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String path = "courses/" + courseId + "/assessments/" + item.getId() + "/isAttempted";

            try {
                response = ApiClient.requestWithSessionCheck(path, params, true);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // A 200 reads attempts when present; a 500 is treated as no attempts; any other code,
            // including the default when the request threw, reports failure.
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject statusJson = new JSONObject(response.getBody());
                    if (statusJson.has("attempts")) {
                        attempts = statusJson.getInt("attempts");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (response.getStatusCode() == 500) {
                attempts = 0;
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Object result) {
            showAttemptDialog((Boolean) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Live tests already attempted open the analytics screen and others open the quiz. For
         * unlimited attempts, a first attempt opens the quiz and later ones offer start or report.
         * For limited attempts, remaining = allowed - attempts: allowed 3 with 1 used offers retry
         * or report, and 3 with 3 used shows the limit with only the report. Any other allowed
         * value with attempts offers start or report.
         */
        protected void showAttemptDialog(Boolean success) {
            super.onPostExecute(success);

            if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            progressBar.setVisibility(View.GONE);
            // Without the attempt count the limit can't be checked, so nothing is opened.
            if (!success) {
                Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                return;
            }

            if (item.getType().equals("livetest")) {
                if (attempts > 0) {
                    openAssessmentAnalytics(item.getId(), item.getTitle(), index, item.isCompleted(), item.getType());
                } else {
                    openQuizOverview(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, String.valueOf(allowedAttempts), maxMarks, quizTemplateType, AttemptState.NOT_STARTED.getValue(), type);
                }
                return;
            }

            if (allowedAttempts == -1) {
                if (attempts == 0) {
                    openQuizOverview(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, String.valueOf(allowedAttempts), maxMarks, quizTemplateType, AttemptState.NOT_STARTED.getValue(), type);
                } else {
                    showChoiceDialog("", appLevel.getLocalizedString(com.galridex.reader.R.string.starttest, "starttest"), appLevel.getLocalizedString(com.galridex.reader.R.string.view_report, "view_report"), (dialog, which) -> onAttemptAgain(dialog, which), (dialog, which) -> onViewReport(dialog, which));
                }
            } else if (attempts == 0) {
                openQuizOverview(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, String.valueOf(allowedAttempts), maxMarks, quizTemplateType, AttemptState.NOT_STARTED.getValue(), type);
            } else if (allowedAttempts > 0) {
                String cancelLabel = appLevel.getLocalizedString(com.galridex.reader.R.string.cancel, "cancel");
                String startLabel = appLevel.getLocalizedString(com.galridex.reader.R.string.starttest, "starttest");
                String reportLabel = appLevel.getLocalizedString(com.galridex.reader.R.string.view_report, "view_report");
                int remaining = allowedAttempts - attempts;
                if (allowedAttempts == remaining) {
                    showChoiceDialog(appLevel.getLocalizedFormattedString(com.galridex.reader.R.string.remaining_attempts_alert, "remaining_attempts_alert", remaining), cancelLabel, startLabel, (dialog, which) -> onCloseClick(dialog, which), (dialog, which) -> onStartNew(dialog, which));
                } else if (remaining > 0) {
                    showChoiceDialog(appLevel.getLocalizedFormattedString(com.galridex.reader.R.string.remaining_attempts_alert, "remaining_attempts_alert", remaining), startLabel, reportLabel, (dialog, which) -> onRetryAttempt(dialog, which), (dialog, which) -> onReportOnly(dialog, which));
                } else {
                    showChoiceDialog(appLevel.getLocalizedString(com.galridex.reader.R.string.test_max_attempt_limit, "test_max_attempt_limit"), cancelLabel, reportLabel, (dialog, which) -> onCloseClick2(dialog, which), (dialog, which) -> onReportNoRetry(dialog, which));
                }
            } else if (attempts > 0) {
                showChoiceDialog("", appLevel.getLocalizedString(com.galridex.reader.R.string.starttest, "starttest"), appLevel.getLocalizedString(com.galridex.reader.R.string.view_report, "view_report"), (dialog, which) -> onTryAgain(dialog, which), (dialog, which) -> onReport(dialog, which));
            } else {
                openQuizOverview(item.getTitle(), item.getId(), index, item.isCompleted(), instruction, otherInstructions, showInstructions, totalQuestions, totalTime, String.valueOf(allowedAttempts), maxMarks, quizTemplateType, AttemptState.NOT_STARTED.getValue(), type);
            }
        }

        /**
         * The first label and listener go on the negative button and the second on the positive
         * button; title is the assessment title from the meta request.
         */
        void showChoiceDialog(String message, String cancelLabel, String positiveLabel, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener positiveListener) {
            if (getActivity() == null || getActivity().isFinishing()) return;
            new android.app.AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setNegativeButton(cancelLabel, cancelListener)
                    .setPositiveButton(positiveLabel, positiveListener)
                    .show();
        }
    }

    /**
     * Offline path for downloaded or "sdcard" courses: it reads the assessment meta and opens the
     * quiz overview as not started. allowedAttempts defaults to "unlimited" and reaches the
     * overview unchanged, since only "-1" is rewritten there.
     */
    private class AssessmentMetaTask extends AsyncTask {

        String title, description = "", otherDescription = "", type, quizTemplateType;
        int totalQuestions = 0, totalTime = 0, maxMarks = 0;
        boolean showInstructions = false;
        String allowedAttempts;
        CourseTocItem item;
        String index;

        private AssessmentMetaTask(CourseTocItem item, String location) {
            this.item = item;
            this.index = location;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchAssessmentMeta((Void[]) objects);
        }

        protected String fetchAssessmentMeta(Void... voids) {
            String status;
            Map<String, String> params = new HashMap<>();
            try {
                HttpResponse response = ApiClient.requestWithSessionCheck("assessments/" + item.getId() + "/meta", params, true);
                JSONObject jsonObject = new JSONObject(response.getBody()).getJSONArray("data").getJSONObject(0).getJSONObject("galridex:resource");
                title = jsonObject.getString("galridex:title");
                description = jsonObject.optString("galridex:instruction", "");
                otherDescription = jsonObject.optString("galridex:otherInstructions", "");
                showInstructions = jsonObject.optBoolean("galridex:showInstructions", true);
                quizTemplateType = jsonObject.optString("galridex:quizTemplateType", "");
                totalQuestions = jsonObject.optInt("galridex:totalQuestions", 0);
                type = jsonObject.optString("galridex:type", "");
                totalTime = jsonObject.optInt("galridex:totaltime", 0);
                if (jsonObject.has("galridex:maxMarks")) {
                    maxMarks = jsonObject.optInt("galridex:maxMarks", 0);
                }
                allowedAttempts = jsonObject.optString("galridex:allowedAttempts", "unlimited");
                status = "true";
            } catch (Exception e) {
                e.printStackTrace();
                status = "false";
            }
            return status;
        }

        @Override
        protected void onPostExecute(Object result) {
            onMetaLoaded((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        protected void onMetaLoaded(String status) {
            super.onPostExecute(status);
            if (!isAdded() || getActivity() == null) return;
            progressBar.setVisibility(View.GONE);
            if (status.equals("true")) {
                openQuizOverview(item.getTitle(), item.getId(), index, item.isCompleted(), description, otherDescription, showInstructions, totalQuestions, totalTime, allowedAttempts, maxMarks, quizTemplateType, AttemptState.NOT_STARTED.getValue(), type);
            } else {
                Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receives "PUBLISH_DOWNLOAD_PROGRESS" broadcasts and ignores those for other courses. The
     * local courseId hides the field, hence the explicit CourseTocFragment.this.courseId. Each
     * update passes the item's status and progress to the adapter.
     */
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (tocAdapter == null) return;
            String courseId = intent.getStringExtra("COURSE_ID");
            String itemId = intent.getStringExtra("ITEM_ID");
            if (!CourseTocFragment.this.courseId.equals(courseId)) return;
            int progress = intent.getIntExtra("PROGRESS", 0);
            String status = intent.getStringExtra("STATUS");
            tocAdapter.updateDownloadStatus(itemId, status, progress);
            // Past the organisation's device limit the server refuses the download (412)
            if ("ERROR412".equals(status) && isAdded() && !isStateSaved()) {
                // Shown through the child fragment manager and only while state can still change,
                // since showing a dialog after a save throws.
                DownloadConfirmationDialog dialog = new DownloadConfirmationDialog();
                dialog.setOptions(false, true, null);
                dialog.show(getChildFragmentManager(), "DownloadLimit");
            }
        }
    };

    /**
     * forAll stores the chosen quality, so later quality dialogs preselect it. The adapter throws
     * IllegalStateException when storage can't be used, which gives the storage error toast.
     */
    @Override
    public void onDownloadStarted(String itemId, String title, String type, String quality, boolean forAll) {
        if (forAll)
            session.setDownloadQuality(quality);

        try {
            tocAdapter.startDownload(itemId, title, type, "", quality);
        } catch (IllegalStateException e) {
            Toast.makeText(context, appLevel.getLocalizedString(com.galridex.reader.R.string.storage_error, "storage_error"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A cancelled download returns the row to not downloaded with zero progress.
     */
    @Override
    public void onDownloadCancelled(String itemId) {
        tocAdapter.updateDownloadStatus(itemId, "NONE", 0);
    }
}
