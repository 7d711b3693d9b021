/*
 * Lists one subject's assessments. The list starts empty, is fetched on a background thread and is
 * then filled in on the main thread. Each JSON entry becomes an AssessmentEntity whose start-time
 * field holds the "Take Test" label. Choosing an entry starts NextBookmarkTask with that
 * assessment's title and id.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.galridex.reader.home.activities.BaseActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.entities.AssessmentEntity;
import com.galridex.reader.utility.DisplayUtils;
import com.galridex.reader.utility.NextBookmarkTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import adapters.UpcomingAssessmentsAdapter;
import app.api.ApiClient;
import app.api.HttpResponse;

/** The assessments of one subject of the library (extra SUBJECT_NAME); "Take Test" opens one. */
public class AssessmentChaptersActivity extends BaseActivity implements UpcomingAssessmentsAdapter.AssessmentClickListener {
    private UpcomingAssessmentsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_chapters);
        String subject = getIntent().getStringExtra("SUBJECT_NAME");
        ((TextView) findViewById(R.id.chapters_title)).setText(subject);
        RecyclerView list = findViewById(R.id.chapters_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list so the screen shows at once; setAssessments fills it once the
        // fetch returns.
        adapter = new UpcomingAssessmentsAdapter(this, new ArrayList(), this);
        list.setAdapter(adapter);
        new AsyncTask<Void, Void, ArrayList>() {
            @Override
            protected ArrayList doInBackground(Void... voids) {
                ArrayList<AssessmentEntity> items = new ArrayList<>();
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("subject", subject);
                    // The subject from the extra is sent as the "subject" parameter, and the
                    // answer's "data" array holds the entries.
                    HttpResponse response = ApiClient.requestWithSessionCheck("users/assessments", params, true);
                    JSONArray data = new JSONObject(response.getBody()).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject o = data.getJSONObject(i);
                        AssessmentEntity e = new AssessmentEntity();
                        // A missing "_id" or "title" throws, so the whole list is dropped and
                        // becomes null rather than being shown in part.
                        e.setAssessmentId(o.getString("_id"));
                        e.setTitle(o.getString("title"));
                        e.setSubject(o.optString("subject"));
                        // optString gives "" for a missing value, so the time then reads "
                        // minutes"; "30" becomes "30 minutes".
                        e.setTotalTime(o.optString("totalTime") + " minutes");
                        e.setStartTime("Take Test");
                        items.add(e);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Returning null, instead of a possibly partial list, tells onPostExecute to
                    // show the error toast.
                    return null;
                }
                return items;
            }

            @Override
            protected void onPostExecute(ArrayList items) {
                // On failure the list stays empty and only the localized error toast appears.
                if (items == null) {
                    DisplayUtils.showToast(getApplicationLevel().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
                    return;
                }
                adapter.setAssessments(items);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void startAssessment(AssessmentEntity assessmentEntity) {
        // Runs on the thread pool like the list fetch, so it doesn't queue behind other
        // AsyncTasks.
        new NextBookmarkTask(this, assessmentEntity.getTitle(), assessmentEntity.getAssessmentId(), false, "")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
