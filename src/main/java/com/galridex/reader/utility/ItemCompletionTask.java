/*
 * Reports one course item as completed to the server in the background and hands the outcome to an
 * ItemCompletionListener on the main thread. onPreExecute signals the start, and submitCompletion
 * posts the time to courses/{courseId}/items/{itemId}/completed and returns a status string.
 * handleResult maps that string to onItemCompleted, onError or onNoInternet. The fields success
 * and errorMessage carry the parsed reply from the background step to handleResult, so they are
 * set before the status string is returned.
 */
package com.galridex.reader.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galridex.applicationlevel.ApplicationLevel;

import app.api.ApiClient;
import app.api.HttpResponse;
import listeners.ItemCompletionListener;
import com.galridex.reader.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemCompletionTask extends AsyncTask<Void, Void, String> {

    private final ItemCompletionListener callback;
    private final Context context;
    private final String courseId;
    private final String itemId;
    private String errorMessage;
    private boolean success = false;

    /**
     * Sent as the time form field; completeOpenedItem passes 0.
     */
    long time;

    public ItemCompletionTask(ItemCompletionListener callback, Context context, String courseId, String itemId, long time) {
        this.callback = callback;
        this.context = context;
        this.courseId = courseId;
        this.itemId = itemId;
        this.time = time;
    }

    /**
     * A screen that completes its item by opening it (a PDF, an article): reports its intent's item
     * (COURSE_ID, ITEM_ID) unless IS_COMPLETED or IS_SAMPLE and, as the video player does, marks it
     * and tells the contents by the OPEN_COURSE_ITEM broadcast.
     */
    public static void completeOpenedItem(Activity activity) {
        Intent intent = activity.getIntent();
        // IS_COMPLETED defaults to true, so an intent without that extra reports nothing.
        if (intent.getBooleanExtra("IS_COMPLETED", true) || intent.getBooleanExtra("IS_SAMPLE", false)) return;
        // The listener marks, broadcasts and shows toasts through the application context rather
        // than the activity.
        Context app = activity.getApplicationContext();
        new ItemCompletionTask(new ItemCompletionListener() {
            public void onCompletionRequestStarted() {}
            public void onItemCompleted(String courseId, String itemId) {
                SessionUtility.getInstance(app).markItemCompleted(courseId, itemId);
                // setPackage limits the broadcast to receivers inside this app.
                app.sendBroadcast(new Intent("OPEN_COURSE_ITEM").setPackage(app.getPackageName())
                        .putExtra("CURRENT_ITEM_ID", itemId).putExtra("ENABLE_NEXT_ITEM", true));
            }
            public void onError(String message) { Toast.makeText(app, message, Toast.LENGTH_LONG).show(); }
            public void onNoInternet() {}
        }, app, intent.getStringExtra("COURSE_ID"), intent.getStringExtra("ITEM_ID"), 0).executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onCompletionRequestStarted();
    }

    @Override
    protected String doInBackground(Void... params) {
        return submitCompletion(params);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    protected String submitCompletion(Void... params) {
        if (!AppUtils.isNetworkAvailable(context)) {
            return "no_internet";
        }
        // Kept when postForm throws an IOException, so the status check below then runs on
        // AppUtils.DEFAULT_RESPONSE_CODE.
        HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
        try {
            Map<String, String> urlParams = new HashMap<>();
            urlParams.put("time", String.valueOf(time));
            response = ApiClient.postForm("courses/" + courseId + "/items/" + itemId + "/completed", urlParams);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response.getStatusCode() == 200) {
            try {
                JSONObject responseObj = new JSONObject(response.getBody());
                // "true" here means the server sent parseable JSON, not that the item completed;
                // success holds the server's own verdict, and message is read only when it is
                // false. A missing key throws JSONException and yields "false".
                success = responseObj.getBoolean("response");
                if (!success) {
                    errorMessage = responseObj.getString("message");
                }
                return "true";
            } catch (JSONException e) {
                e.printStackTrace();
                return "false";
            }
        } else {
            return "false";
        }
    }

    protected void handleResult(String result) {
        // Calls AsyncTask's own onPostExecute rather than this class's override, which would call
        // handleResult again.
        super.onPostExecute(result);
        if (result.equalsIgnoreCase("true")) {
            if (success) {
                callback.onItemCompleted(courseId, itemId);
            } else {
                callback.onError(errorMessage);
            }
        } else if (result.equalsIgnoreCase("no_internet")) {
            callback.onNoInternet();
        } else {
            // Any other string, from a non-200 status or an unparseable body, gives the generic
            // localized error.
            callback.onError(ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
        }
    }


}
