/*
 * Shows up to 100 trending hashtags with their counts in a vertical RecyclerView, with a progress
 * bar while loading and an icon and message when the list is empty. loadTrends cancels any running
 * TrendsLoadTask and starts a new one. The task fetches and parses in the background, then appends
 * its items to the list the adapter also holds. The list is saved under "data" and restored in
 * onCreateView, so a rebuilt fragment that already has items skips the request. A reply saying the
 * auth token does not match logs the user out and finishes the activity.
 */
package com.galridex.reader.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.TrendsFeedItem;
import com.galridex.reader.utility.ApiConfig;
import com.galridex.reader.utility.AppConfig;
import com.galridex.reader.utility.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.api.HttpResponse;
import app.adapters.TrendsAdapter;
import com.galridex.reader.R;

public class TrendsFragment extends Fragment {

    private RecyclerView recyclerView;
    private TrendsAdapter adapter;

    private ProgressBar progressBar;
    private TextView noDataMessage;
    private ImageView emptyListIcon;
    private Activity activity;

    /**
     * Shared with the adapter and only ever appended to by a load, so any reload meant to replace
     * entries must clear it first, as onResume does.
     */
    private ArrayList items = new ArrayList();

    /**
     * Kept so a new load can cancel the previous one; a cancelled AsyncTask gets onCancelled
     * instead of onPostExecute, so its items are never appended.
     */
    public TrendsLoadTask loadTask;
    /**
     * Static, so one flag serves every instance; only onResume reads it, resetting it before it
     * clears the list and reloads.
     */
    public static boolean refreshNeeded = false;

    ApplicationLevel appLevel;

    /**
     * Expects a JSON array of objects that each have "count" and "_id". It appends to target and
     * never clears it. A missing key throws part-way, and the items added before it stay in the
     * list.
     */
    private void parseItems(String body, ArrayList target) throws JSONException {

        JSONArray jarray = new JSONArray(body);

        for (int i = 0; i < jarray.length(); i++) {
            TrendsFeedItem item = new TrendsFeedItem();
            JSONObject jo = jarray.getJSONObject(i);
            item.setTrendCount(jo.getString("count"));
            item.setTrendLabel(jo.getString("_id"));
            target.add(item);
        }
    }

    public void hideEmptyState() {
        emptyListIcon.setVisibility(View.GONE);
        noDataMessage.setVisibility(View.GONE);
    }

    /**
     * The thread-pool executor lets this task run alongside other AsyncTasks instead of queuing
     * behind them on the default serial executor.
     */
    public void loadTrends(String searchText) {

        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new TrendsLoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchText);
    }

    /**
     * Loads the trending hashtags in the background.
     */
    public class TrendsLoadTask extends AsyncTask<String, Void, String> {

        /**
         * Ends as "true" after a parse, "false" after an I/O or JSON failure, the auth-mismatch
         * text, or still "" when a non-200 reply arrives without an exception; handleResult reads
         * this field, which equals the value passed to it.
         */
        String result = "";

        /**
         * Parsing goes into this task's own list, so the shared list changes only in handleResult
         * on the main thread.
         */
        ArrayList parsedItems = new ArrayList();

        protected String fetchTrends(String... srchString) {
            HttpResponse httpResponse = new HttpResponse("" , AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> params = new HashMap<String, String>();
            String url = AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name())+"/trendinghashtags";

            // One page of 100 trends is requested, starting at offset 0.
            params.put("limit", "100");
            params.put("skip", "0");

            try {
                // If this throws, httpResponse keeps the default above, with an empty body and
                // AppUtils.DEFAULT_RESPONSE_CODE.
                httpResponse = ApiClient.requestWithSessionCheck(url, params, true);
            } catch (IllegalStateException | IOException e1) {
                e1.printStackTrace();
                result = "false";
            }

            // Checked before the status code, so this exact body text forces a logout whatever
            // status comes with it.
            if (httpResponse.getBody().equals("Auth token do not match")) {
                result = "Auth token do not match";
                return result;
            }

            if (httpResponse.getStatusCode() == 200) {
                try {
                    parseItems(httpResponse.getBody(), parsedItems);
                    result = "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = "false";
                }
            }
            return result;
        }

        protected void handleResult(String httpResponse) {
            super.onPostExecute(httpResponse);

            progressBar.setVisibility(View.GONE);

            if (result.equals("Auth token do not match")) {
                cancel(true);
                AppUtils.logout(activity);
                activity.finish();
            } else if (result.equals("true")) {
                // Appending means a second successful load without clearing would duplicate every
                // entry; the adapter is then handed the same list object.
                items.addAll(parsedItems);
                adapter.setItems(items);
                if (items.size() == 0) {
                    showEmptyState();
                } else {
                    hideEmptyState();
                }
            } else {
                // Failures, including the "" result from a non-200 reply, end here; the toast only
                // shows while the fragment is attached.
                if (getActivity() != null) {
                    Toast.makeText(activity, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                }
            }

        }

        @Override
        protected String doInBackground(String... srchString) {
            return fetchTrends(srchString);
        }

        @Override
        protected void onPostExecute(String s) {
            handleResult(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void showEmptyState() {
        emptyListIcon.setVisibility(View.VISIBLE);
        noDataMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView has already swapped in any restored list, so the adapter starts with those
        // items and no request is made for them.
        adapter = new TrendsAdapter(activity, items);
        recyclerView.setAdapter(adapter);

        if (items.size() == 0) {
            loadTrends("");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        appLevel = ApplicationLevel.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            items = (ArrayList<TrendsFeedItem>) savedInstanceState.getSerializable("data");
        }

        View rootView = inflater.inflate(R.layout.discussion_fragment, container, false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.discussion_progress_bar);
        noDataMessage = (TextView) rootView.findViewById(R.id.no_data_message);
        emptyListIcon = (ImageView) rootView.findViewById(R.id.empty_list_icon);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.discussion_vertical_list);
        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing before loadTrends keeps the append in handleResult from stacking new trends
        // onto old ones.
        if (refreshNeeded) {
            refreshNeeded = false;
            items.clear();
            loadTrends("");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the key that onCreateView reads back into items.
        outState.putSerializable("data", items);
    }
}
