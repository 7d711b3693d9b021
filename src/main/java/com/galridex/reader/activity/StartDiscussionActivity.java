/*
 * Posts a discussion entry from a text box as a form to activities/add on a background AsyncTask,
 * adding the course and item ids when IS_FROM_COURSE is set. The post button stays disabled while
 * the request runs. onPostExecute then either sets the static reload flags of DiscussionFragment
 * and TrendsFragment and closes, or re-enables the button and shows the error text.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galridex.reader.home.activities.BaseActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.fragments.DiscussionFragment;
import com.galridex.reader.fragments.TrendsFragment;

import java.util.HashMap;
import java.util.Map;

import app.api.ApiClient;
import app.api.HttpResponse;

/**
 * Composer of a discussion post (in a course item's discussion when IS_FROM_COURSE): posts the
 * text, marks the feeds and trends for reloading, and closes.
 */
public class StartDiscussionActivity extends BaseActivity {
    private EditText postText;
    private Button postButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_discussion);
        postText = findViewById(R.id.discussion_post_text);
        postButton = findViewById(R.id.discussion_post_button);
        postButton.setOnClickListener(v -> {
            String text = postText.getText().toString().trim();
            // Text that trims to nothing is refused before any request, with a short notice.
            if (text.isEmpty()) {
                Toast.makeText(this, R.string.discussion_post_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // Disabling the button stops a second tap from sending the same post again while the
            // first is in flight.
            postButton.setEnabled(false);
            new PostTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text);
        });
    }

    private class PostTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            Map<String, String> form = new HashMap<>();
            form.put("text", params[0]);
            if (getIntent().getBooleanExtra("IS_FROM_COURSE", false)) {
                form.put("courseId", String.valueOf(getIntent().getStringExtra("COURSE_ID")));
                form.put("courseItemId", String.valueOf(getIntent().getStringExtra("ITEM_ID")));
            }
            try {
                HttpResponse response = ApiClient.postForm("activities/add", form);
                // Only status 200 counts as posted; any other status, a null response or an
                // exception gives false.
                return response != null && response.getStatusCode() == 200;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean posted) {
            if (posted) {
                DiscussionFragment.allFeedsDirty = true;
                DiscussionFragment.otherFeedsDirty = true;
                // All three flags are set only on success; a failed post leaves them as they were.
                TrendsFragment.refreshNeeded = true;
                finish();
            } else {
                // The button comes back so the learner can retry with the same text, which stays
                // in the box.
                postButton.setEnabled(true);
                Toast.makeText(StartDiscussionActivity.this, ApplicationLevel.getInstance()
                        .getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
