/*
 * Fetches the blocked users off the main thread and hands them to a Callback. doInBackground
 * builds a BlockedUsersList from the response's "data" array, and onPostExecute passes that list,
 * or null on any failure, to onLoaded.
 */
package com.galridex.reader.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.galridex.reader.models.BlockedUsersList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import app.api.ApiClient;
import app.api.HttpResponse;

/** Loads the users the logged-in user has blocked (GET users/blocked); calls back with null when it cannot. */
public class BlockedUsersLoadTask extends AsyncTask<String, Void, BlockedUsersList> {

    public interface Callback {
        void onLoaded(BlockedUsersList list);
    }

    private final Context context;
    private final Callback callback;

    public BlockedUsersLoadTask(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected BlockedUsersList doInBackground(String... params) {
        // No request is made without a session, so a logged-out user gets null as well.
        if (!SessionUtility.getInstance(context).isLoggedIn()) return null;
        try {
            HttpResponse response = ApiClient.requestGet("users/blocked", new HashMap<>());
            if (response == null || response.getStatusCode() != 200) return null;
            JSONArray data = new JSONObject(response.getBody()).getJSONArray("data");
            BlockedUsersList list = new BlockedUsersList();
            // Each entry adds its "userId" and "name". optString gives "" for a missing key, so
            // such an entry is still added, and an empty array gives an empty list rather than
            // null.
            for (int i = 0; i < data.length(); i++)
                list.add(data.getJSONObject(i).optString("userId"), data.getJSONObject(i).optString("name"));
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(BlockedUsersList list) {
        // Runs on the main thread, and onLoaded must accept null.
        callback.onLoaded(list);
    }
}
