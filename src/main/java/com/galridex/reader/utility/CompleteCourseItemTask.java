package com.galridex.reader.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.api.ApiClient;
import app.api.HttpResponse;
import callbacks.TaskCallback;

/**
 * Marks a course item completed (POST courses/{courseId}/items/{itemId}/completed with the seconds
 * of the last stretch) and tells the callback on the main thread.
 */
public class CompleteCourseItemTask extends AsyncTask<Void, Void, String> {

    private final TaskCallback callback;
    private final Context context;
    private final String courseId;
    private final String itemId;
    private final long time;
    private String message;

    public CompleteCourseItemTask(TaskCallback callback, Context context, String courseId, String itemId, long time) {
        this.callback = callback;
        this.context = context;
        this.courseId = courseId;
        this.itemId = itemId;
        this.time = time;
    }

    @Override
    protected String doInBackground(Void... voids) {
        if (!AppUtils.isNetworkAvailable(context)) return "no_internet";
        try {
            Map<String, String> params = new HashMap<>();
            params.put("time", String.valueOf(time));
            HttpResponse response = ApiClient.postForm("courses/" + courseId + "/items/" + itemId + "/completed", params);
            if (response == null || response.getStatusCode() != 200) return "error";
            JSONObject json = new JSONObject(response.getBody());
            message = json.optString("message", null);
            return json.optBoolean("response") ? "done" : "refused";
        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        switch (result) {
            case "done":
                callback.onItemCompleted(message, itemId);
                break;
            case "no_internet":
                callback.showNoInternet();
                break;
            case "refused":
                if (message != null) {
                    callback.onError(message);
                    break;
                }
            default:
                callback.onError(ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
        }
    }
}
