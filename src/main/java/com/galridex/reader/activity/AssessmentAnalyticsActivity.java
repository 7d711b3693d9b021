/*
 * Shows an assessment's title and post-submit message from the extras, then fetches its report on
 * a background thread and fills in the score and the counts. reportParams supplies the query
 * parameters, and subclasses can change it; this class sends none.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.galridex.reader.home.activities.BaseActivity;

import com.galridex.reader.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.api.ApiClient;
import app.api.HttpResponse;

/**
 * The result of the learner's last submitted attempt of an assessment (extras ASSESSMENT_id, ASSESSMENT_TITLE,
 * POST_SUBMIT_MESSAGE): the score the server worked out from the submitted answers, and how many were right,
 * wrong and unanswered.
 */
public class AssessmentAnalyticsActivity extends BaseActivity {
    protected String assessmentId;
    private TextView scoreText, countsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_analytics);
        assessmentId = getIntent().getStringExtra("ASSESSMENT_id");
        ((TextView) findViewById(R.id.analytics_title)).setText(getIntent().getStringExtra("ASSESSMENT_TITLE"));
        ((TextView) findViewById(R.id.analytics_message)).setText(getIntent().getStringExtra("POST_SUBMIT_MESSAGE"));
        scoreText = findViewById(R.id.analytics_score);
        countsText = findViewById(R.id.analytics_counts);
        // The thread pool executor runs the fetch without waiting behind other AsyncTasks on the
        // default serial executor.
        new ReportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected Map<String, String> reportParams() {
        return new HashMap<>();
    }

    private class ReportTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                HttpResponse response = ApiClient.requestWithSessionCheck("assessments/" + assessmentId + "/report", reportParams(), true);
                // Only a status of 200 is parsed; any other status, a null response or any
                // exception gives null.
                return response != null && response.getStatusCode() == 200 ? new JSONObject(response.getBody()) : null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject report) {
            // On failure only the score line shows the error; the counts line is left empty.
            if (report == null) {
                scoreText.setText(R.string.somethingwentwrong);
                return;
            }
            // optDouble gives NaN for a missing mark, which format prints as "NaN".
            scoreText.setText(getString(R.string.assessment_score, format(report.optDouble("marksObtained")),
                    format(report.optDouble("assessmentTotalMarks"))));
            countsText.setText(getString(R.string.assessment_result_counts, report.optInt("correct"), report.optInt("wrong"),
                    report.optInt("unanswered")));
        }
    }

    private static String format(double value) {
        // Whole values lose their ".0": 8.0 prints as "8", while 7.5 stays "7.5".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
