package com.galridex.reader.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galridex.reader.home.activities.BaseActivity;
import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.entities.CourseTocItem;
import com.galridex.reader.entities.CourseTocParent;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.CourseDecryptManager;
import com.galridex.reader.utility.DownloadUtils;
import com.galridex.reader.utility.ListCache;
import com.galridex.reader.utility.SessionUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.api.ApiClient;
import app.api.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Host of a course's table of contents. It loads the course's contents (GET courses/{c}/contents;
 * a store sample gives them in COURSE_TOC_ITEMS instead), puts them in the ListCache for the
 * course and adds a CourseTocFragment. Extras: COURSE_ID, TITLE, COURSE_TYPE, VALIDITY_TYPE,
 * IS_DOWNLOADED, IS_ITEM_DOWNLOADABLE, IS_SAMPLE, SAMPLE_SECTIONS, COURSE_TOC_ITEMS, OPEN_ITEM.
 * A player reports the item it finished or a next/previous tap by the broadcast OPEN_COURSE_ITEM
 * (CURRENT_ITEM_ID, ACTION, ENABLE_NEXT_ITEM); the contents then mark it completed and open the
 * neighbour.
 */
public class CourseTocActivity2 extends BaseActivity {

    /** What the contents fragment does for its host. */
    public interface TocListener {
        void onItemCompleted(String itemId);
        void trackItemCompletion(String itemId);
        void onCourseCompleted();
        void openNeighborItem(String itemId, String dir, boolean isCompleted);
        boolean isPdfItem(String itemId);
        boolean isDiscussionEnabled();
        void showProgress(String message);
        void hideProgress();
    }

    private String courseId;
    private String courseTitle;
    private TocListener tocListener;
    private boolean enrolled = true;
    private final List<CourseTocParent> parents = new ArrayList<>();

    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (tocListener == null) return;
            String itemId = intent.getStringExtra("CURRENT_ITEM_ID");
            boolean completed = intent.getBooleanExtra("ENABLE_NEXT_ITEM", false);
            if (completed) {
                tocListener.onItemCompleted(itemId);
                tocListener.trackItemCompletion(itemId);
                if (allCompleted()) tocListener.onCourseCompleted();
            }
            String action = intent.getStringExtra("ACTION");
            if (action != null) tocListener.openNeighborItem(itemId, action, completed);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_toc);

        courseId = getIntent().getStringExtra("COURSE_ID");
        courseTitle = getIntent().getStringExtra("TITLE");
        ((TextView) findViewById(R.id.title_text)).setText(courseTitle);
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
        AppUtils.registerReceiverCompat(this, playerReceiver, new IntentFilter("OPEN_COURSE_ITEM"), false);

        if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(R.id.toc_container) != null) return;
        if (getIntent().getBooleanExtra("IS_SAMPLE", false)) {
            try {
                showContents(new JSONArray(getIntent().getStringExtra("COURSE_TOC_ITEMS")), false);
            } catch (Exception e) {
                showContents(new JSONArray(), false);
            }
        } else {
            new ContentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(playerReceiver);
        super.onDestroy();
    }

    private class ContentsTask extends AsyncTask<Void, Void, JSONObject> {
        private String refusal; // the server's message when it refuses the contents ("Locked due to delayed payment")

        @Override
        protected JSONObject doInBackground(Void... voids) {
            SessionUtility session = SessionUtility.getInstance(CourseTocActivity2.this);
            String kept = "courseContents_" + ApplicationLevel.getInstance().getUserId() + "_" + courseId;
            try {
                HttpResponse response;
                try {
                    response = ApiClient.requestWithSessionCheck("courses/" + courseId + "/contents", new HashMap<>(), true);
                    if (response != null && response.getStatusCode() == 200) session.putString(kept, response.getBody());
                } catch (IOException e) {
                    response = new HttpResponse(session.getString(kept), 200); // the server can't be reached: the contents it last answered
                }
                if (response != null && response.getStatusCode() != 200) refusal = new JSONObject(response.getBody()).optString("message", null);
                return response != null && response.getStatusCode() == 200 ? new JSONObject(response.getBody()) : null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject course) {
            if (isFinishing() || isDestroyed()) return;
            if (course == null && refusal != null) {
                new AlertDialog.Builder(CourseTocActivity2.this).setMessage(refusal).setPositiveButton(R.string.ok, (dialog, which) -> finish()).show();
                return;
            }
            if (course == null) {
                Toast.makeText(CourseTocActivity2.this, ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                return;
            }
            enrolled = course.optBoolean("enrolled");
            if (courseTitle == null || courseTitle.isEmpty()) {
                courseTitle = course.optString("title");
                ((TextView) findViewById(R.id.title_text)).setText(courseTitle);
            }
            showContents(course.optJSONArray("data"), course.optBoolean("isControlledFlow"));
        }
    }

    private void showContents(JSONArray data, boolean controlledFlow) {
        for (int i = 0; data != null && i < data.length(); i++) parents.add(new CourseTocParent(data.optJSONObject(i)));
        // Items whose download is on the device (in the course folder, as the download service unpacks it) are downloaded.
        CourseDecryptManager downloads = CourseDecryptManager.forPath(courseId, coursePath());
        for (CourseTocParent parent : parents)
            for (CourseTocItem item : parent.getChildList())
                if (!downloads.getPdfPath(item.getId()).isEmpty() || downloads.getVideoUri(item.getId()) != null) item.setDownloadStatus("DOWNLOADED");
        ListCache.getInstance(courseId).setItems(parents);
        if (parents.isEmpty()) {
            Toast.makeText(this, ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong2, "somethingwentwrong2"), Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle args = new Bundle();
        if (getIntent().getExtras() != null) args.putAll(getIntent().getExtras());
        args.putString("TITLE", courseTitle);
        args.putBoolean("IS_CONTROLLED_FLOW", controlledFlow);
        if (args.getString("COURSE_PATH") == null) args.putString("COURSE_PATH", coursePath());
        // Made by name: CourseTocFragment joins the build together with the quiz area's QuizOverviewActivity.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), "com.galridex.reader.fragments.CourseTocFragment");
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.toc_container, fragment).commit();
    }

    /** The folder the course's items are downloaded to: <downloads>/<userId>/<courseId>. */
    private String coursePath() {
        return DownloadUtils.getDownloadDirectory(this) + File.separator + ApplicationLevel.getInstance().getUserId() + File.separator + courseId;
    }

    private boolean allCompleted() {
        if (parents.isEmpty()) return false;
        for (CourseTocParent parent : parents) {
            if (!parent.getItem().getType().equals("label") && !parent.getItem().isCompleted()) return false;
            for (CourseTocItem child : parent.getChildList())
                if (!child.getType().equals("label") && !child.isCompleted()) return false;
        }
        return true;
    }

    public void setTocListener(TocListener listener) {
        tocListener = listener;
    }

    /** The title bar shows while the list is at its top. */
    public void showScrollHeader(boolean show) {
        findViewById(R.id.title_text).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Items are locked for purchase while the learner does not own the course. */
    public boolean isItemLockEnabled() {
        return !enrolled;
    }

    /** A paid item of a course the learner does not own: say that the course must be bought first. */
    public void onLockedItemSelected(CourseTocItem item) {
        new AlertDialog.Builder(this)
                .setTitle(item.getTitle())
                .setMessage(R.string.toc_buy_course_msg)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
