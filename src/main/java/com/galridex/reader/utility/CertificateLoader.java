/*
 * Runs the certificate request as an AsyncTask whose result is a two-slot array: slot 0 holds the
 * URL to open on success, otherwise slot 1 holds the text to show. onPreExecute shows the
 * animation and onPostExecute hides it before acting on the array, and both run on the main thread
 * around the background request.
 */
package com.galridex.reader.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;

import java.util.HashMap;

import app.api.ApiClient;
import app.api.HttpResponse;

import org.json.JSONObject;

/**
 * Fetches the learner's certificate of a course (GET courses/{c}/certificate: its "url", given
 * only once the course is complete) and opens it; the animation plays meanwhile. Otherwise the
 * server's message is shown.
 */
public class CertificateLoader extends AsyncTask<Void, Void, String[]> {

    private final Context context;
    private final String courseId;
    private final LottieAnimationView animationView;

    public CertificateLoader(Context context, String courseId, LottieAnimationView animationView) {
        this.context = context;
        this.courseId = courseId;
        this.animationView = animationView;
    }

    @Override
    protected void onPreExecute() {
        animationView.setVisibility(View.VISIBLE);
    }

    @Override
    protected String[] doInBackground(Void... voids) {
        try {
            // A null response or a body that isn't JSON throws here and is caught below, so such a
            // failure yields the generic message.
            HttpResponse response = ApiClient.requestWithSessionCheck("courses/" + courseId + "/certificate", new HashMap<>(), true);
            JSONObject json = new JSONObject(response.getBody());
            // A 200 without "url" throws from getString and also ends in the generic message. Any
            // other status shows the server's "message", which is "" when the body has none.
            return response.getStatusCode() == 200 ? new String[]{json.getString("url"), null} : new String[]{null, json.optString("message")};
        } catch (Exception e) {
            return new String[]{null, ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong")};
        }
    }

    @Override
    protected void onPostExecute(String[] result) {
        animationView.setVisibility(View.GONE);
        // Only slot 0 decides the branch: a URL is handed to whatever app handles ACTION_VIEW for
        // it.
        if (result[0] != null) context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result[0])));
        else Toast.makeText(context, result[1], Toast.LENGTH_LONG).show();
    }
}
