/*
 * Shows one hashtag feed as a vertical list. The feed id comes from an intent extra or a link URI,
 * and the screen closes when the id is unusable. LoadFeedTask fetches pages off the main thread,
 * sending the current skip offset with a limit of 12 and appending parsed items to the shared
 * feeds list. Back on the main thread it hides the spinners, then either refreshes the adapter,
 * restarts the session on an auth mismatch, or shows a toast. The skip offset and the loaded items
 * are saved across recreation, so a restored list that is not empty is not fetched again.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galridex.reader.home.activities.BaseActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.AppUtils;

import app.api.ApiClient;
import app.api.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galridex.reader.R;

import app.adapters.FeedAdapter;

public class TrendingFeedsActivity extends BaseActivity {

    /**
     * Offset sent as the "skip" parameter. onPreExecute resets it to 0 for a fresh load and adds
     * 12 otherwise, matching the limit: 0, then 12, then 24.
     */
    private int skip = 0;
    /**
     * Shared with the adapter and appended to from the background thread. It is also written to
     * the saved state with putSerializable.
     */
    private ArrayList feeds = new ArrayList();
    private FeedAdapter feedAdapter;
    /**
     * Marks a fresh load. onCreate sets it before loadFeed so onPreExecute starts at skip 0 with
     * the full-screen spinner; handleResult clears it.
     */
    private boolean loading = false;
    private ProgressBar progressBar;
    private ProgressBar footerProgressBar;
    private String feedId = "";
    public LoadFeedTask feedTask;

    public int getSkip() {
        return skip;
    }

    /**
     * Cancels any running task first, so two tasks do not append to feeds at once.
     */
    public void loadFeed(String channelId) {
        if (feedTask != null)
            feedTask.cancel(true);
        feedTask = new LoadFeedTask();
        feedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView. FLAG_SECURE keeps the window out of screenshots and
        // non-secure displays.
        if (ApplicationLevel.getInstance().isSecureScreenEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_trending_feeds);
        // Restores the offset and items written by onSaveInstanceState.
        if (savedInstanceState != null) {
            skip = savedInstanceState.getInt("skip");
            feeds = (ArrayList) savedInstanceState.getSerializable("data");
        } else {
            skip = 0;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        progressBar = findViewById(R.id.discussion_progress_bar);
        footerProgressBar = findViewById(R.id.discussion_footer_progress_bar);
        RecyclerView recyclerView = findViewById(R.id.discussion_vertical_list);
        recyclerView.setVisibility(View.VISIBLE);
        RecyclerView.LayoutManager verticalLayoutManager = new LinearLayoutManager(TrendingFeedsActivity.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(verticalLayoutManager);
        Intent feedIntent = getIntent();
        if (feedIntent.hasExtra("FEED_ID")) {
            feedId = feedIntent.getStringExtra("FEED_ID");
        } else {
            // Opened from a link: the feed id is the fourth "/"-separated part of the URI
            feedId = feedIdFromLink(feedIntent.getData());
        }
        // The id becomes the first path segment of the request URL, so null, empty, "." and ".."
        // close the screen before the toolbar or adapter is set up.
        if (feedId == null || feedId.isEmpty() || feedId.equals(".") || feedId.equals("..")) {
            finish();
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("#" + feedId);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        feedAdapter = new FeedAdapter(TrendingFeedsActivity.this, feeds);
        recyclerView.setAdapter(feedAdapter);
        // Loads only when nothing was restored, so a rotation with items keeps them without a
        // request.
        if (feeds.size() == 0 && !loading) {
            loading = true;
            loadFeed("");
        }
    }

    private static String feedIdFromLink(android.net.Uri data) {
        if (data == null) {
            return null;
        }
        String[] parts = data.toString().split("/");
        return parts.length > 3 ? parts[3] : null;
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask does not run onPostExecute, so views of a destroyed activity are
        // not touched.
        if (feedTask != null)
            feedTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The offset and the accumulated items are saved together so paging resumes where it
        // stopped.
        outState.putInt("skip", skip);
        outState.putSerializable("data", feeds);
    }

    public class LoadFeedTask extends AsyncTask<String, Void, String> {
        /**
         * Holds "true", "false" or the auth message. It stays empty when a request returns a
         * non-200 code without throwing, and that case reaches the toast.
         */
        String status = "";

        protected String fetchPage(String... url) {
            // Placeholder response so the checks below still run when the request throws.
            HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map map = new HashMap();
            String fetchUrl = feedId + "/hashtagfeed";
            map.put("limit", "12");
            map.put("skip", "" + skip);
            try {
              response = ApiClient.requestWithSessionCheck(fetchUrl, map,true);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                this.status = "false";
            }
            // An auth mismatch is recognised by the exact body text and returns before any
            // parsing.
            if (response.getBody().equals("Auth token do not match")) {
                this.status = "Auth token do not match";
                return "Auth token do not match";
            }
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject obj = new JSONObject(response.getBody());
                    JSONArray jArray = obj.getJSONArray("data");

                    // If parsing fails partway, the items appended so far stay in feeds while
                    // status becomes "false".
                    for (int i = 0; i < jArray.length(); i++) {
                        feeds.add(AppUtils.parseDiscussion(jArray.getJSONObject(i)));
                    }
                    this.status = "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.status = "false";
                }
            }
            return this.status;
        }

        /**
         * Reads this.status, which always equals the argument because fetchPage returns it.
         */
        protected void handleResult(String status) {
            super.onPostExecute(status);
            progressBar.setVisibility(View.GONE);
            footerProgressBar.setVisibility(View.GONE);
            loading = false;
            // Restarts the session and closes this screen instead of showing the error toast.
            if (this.status.equals("Auth token do not match")) {
                cancel(true);
                AppUtils.restartSession(TrendingFeedsActivity.this);
                TrendingFeedsActivity.this.finish();
            } else if (this.status.equals("true")) {
                // Passes the same list the adapter was built with, now holding the new page.
                feedAdapter.updateFeeds(feeds);
            } else {
                Toast.makeText(TrendingFeedsActivity.this, ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... objects) {
            return fetchPage(objects);
        }

        @Override
        protected void onPostExecute(String string) {
            handleResult(string);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the fetch, so skip is already adjusted when fetchPage
            // reads it.
            if (loading) {
                skip = 0;
                progressBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            } else {
                skip += 12;
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
