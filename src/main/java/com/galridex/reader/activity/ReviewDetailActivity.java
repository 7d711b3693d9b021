/*
 * Shows a course's reviews in a vertical list, twelve at a time, and lets a logged-in user rate
 * the course and post a review. LoadReviewsTask fetches one page on a pool thread. Its
 * onPreExecute picks the skip value from isRefreshing and reviewOffset, and its onPostExecute
 * appends the page through parseReviews to the list shared with ReviewAdapter. A page that carries
 * userReview sets isMyReview, which hides the card for writing a review. A successful
 * PostReviewTask clears the list and reloads from the first page.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.idlestar.ratingstar.RatingStarView;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.BaseActivity;
import com.galridex.reader.utility.DisplayUtils;
import com.galridex.reader.utility.ShareHelper;
import com.galridex.reader.utility.AppUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.api.HttpResponse;

import com.galridex.reader.R;

import app.adapters.ReviewAdapter;

public class ReviewDetailActivity extends BaseActivity {
    private String courseId;
    private ProgressBar progressBar, footerProgressBar;
    /**
     * The same list is handed to the adapter. parseReviews appends to it on the main thread when
     * a load task finishes.
     */
    private final ArrayList reviews = new ArrayList<>();
    /**
     * True while the next load should restart from offset 0 with the full-screen progress bar.
     * onPostExecute clears it, so any load started without setting it fetches the next page
     * instead.
     */
    private boolean isRefreshing = false;
    /**
     * The skip value of the page most recently requested. onPreExecute moves it before the request
     * goes out, and a failed load moves it back by 12, never below 0.
     */
    private int reviewOffset = 0;
    private ApplicationLevel applicationLevel;
    private ReviewAdapter pagedReviewAdapter;

    /**
     * Starts from the IS_MY_REVIEW extra and becomes true once a loaded page contains userReview.
     * While it is true the ratings card stays hidden.
     */
    private Boolean isMyReview = false;

    private RatingStarView ratingBar;
    private MaterialButton postButton;
    private MaterialCardView ratingsCard;
    private AppCompatEditText reviewEditText;
    private LoadReviewsTask loadTask;
    private PostReviewTask postTask;
    private String deepLink = "";
    private String courseWebUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_details);
        applicationLevel = ApplicationLevel.getInstance();
        final Intent intent = getIntent();
        courseId = intent.getStringExtra("COURSE_ID");
        deepLink = intent.getStringExtra("DEEP_LINK");
        courseWebUrl = intent.getStringExtra("COURSE_WEB_URL");
        boolean isNewUI = intent.getBooleanExtra("IS_NEW_UI",false);
        isMyReview = intent.getBooleanExtra("IS_MY_REVIEW",false);
        progressBar = findViewById(R.id.progress_bar);
        footerProgressBar = findViewById(R.id.footer_progress_bar);
        AppCompatTextView txtRatingsLabel = findViewById(R.id.txt_ratings_label);
        AppCompatImageView backIcon = findViewById(R.id.back);
        AppCompatImageView shareIcon = findViewById(R.id.share_icon);
        backIcon.setOnClickListener(this::onBackClicked);
        shareIcon.setOnClickListener(this::onShareClicked);

        ratingBar = findViewById(R.id.add_user_rating_bar);
        ratingsCard = findViewById(R.id.ratings_card);
        reviewEditText = findViewById(R.id.et_write_a_review);
        postButton = findViewById(R.id.btn_post_review);

        if (isMyReview) {
            ratingsCard.setVisibility(View.GONE);
        }

        ratingBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the rating 200 ms after the click, on the handler of the thread that
                // created it. Post is enabled and coloured primary only for a rating above zero;
                // otherwise it is disabled and greyed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ratingBar.getRating() > 0) {
                            postButton.setEnabled(true);
                            postButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                        } else {
                            postButton.setEnabled(false);
                            postButton.setTextColor(getResources().getColor(R.color.colorNeutral80));
                        }
                    }
                }, 200);

            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out user gets only a toast. A logged-in user must have typed some text,
                // and the star rating is cut to an int, so 3.5 stars posts as 3.
                if (getSessionUtility().isLoggedIn()) {
                    String text = reviewEditText.getText().toString();
                    if (text.isEmpty()) {
                        Toast.makeText(ReviewDetailActivity.this, "Please add a review", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int rating = (int) ratingBar.getRating();
                    postReview(text, rating);
                } else {
                    Toast.makeText(ReviewDetailActivity.this, applicationLevel.getLocalizedString(R.string.post_comment_login_alert, "post_comment_login_alert"), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // List layout
        final RecyclerView rv = findViewById(R.id.rv_vertical_list);
        rv.setVisibility(View.VISIBLE);
        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        if (intent.hasExtra("RATING_LABEL")) {
            txtRatingsLabel.setText(intent.getStringExtra("RATING_LABEL"));
            txtRatingsLabel.setVisibility(View.VISIBLE);
        } else {
            txtRatingsLabel.setVisibility(View.GONE);
        }

        pagedReviewAdapter = new ReviewAdapter(this, reviews, courseId, isNewUI);

        rv.setAdapter(pagedReviewAdapter);

        // The list starts empty in every new activity, so this loads the first page with
        // isRefreshing set. That resets the offset to 0 and shows the full-screen bar.
        if (reviews.size() == 0) {
            // Initial load
            this.isRefreshing = true;
            loadReviews();
        }
    }

    private void onBackClicked(final View view) {
        onBackPressed();
    }

    /**
     * Shares the deep link if there is one. Failing that, it shares a store description address
     * built from the domain and COURSE_WEB_URL, and otherwise a course address built from the
     * domain and courseId.
     */
    private void onShareClicked(final View view) {
        if (deepLink != null && !deepLink.isEmpty()) {
            new ShareHelper().share(this, deepLink);
        } else if (courseWebUrl != null && !courseWebUrl.isEmpty()) {
            String shareURL = "https://" + getApplicationLevel().getDomainName() + "/s/store/courses/description/" + courseWebUrl;
            new ShareHelper().share(this, shareURL);
        } else {
            String shareURL = "https://" + getApplicationLevel().getDomainName() + "/courses/" + courseId;
            new ShareHelper().share(this, shareURL);
        }
    }

    private void parseReviews(JSONObject object) throws JSONException {
        // Each call builds one UTC formatter matching timestamps with milliseconds and a literal
        // trailing Z, and passes it to every parseReview call for this page.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (object.has("userReview")) {

            // When present, the user's own review is flagged true and added ahead of the page's
            // other reviews.
            reviews.add(AppUtils.parseReview(object.getJSONObject("userReview"), df, true));

        }
        // A page without a "data" array throws here, and the caller then removes anything already
        // appended.
        final JSONArray array = object.getJSONArray("data");
        for (byte i = 0; i < array.length(); i++) {
            reviews.add(AppUtils.parseReview(array.getJSONObject(i), df, false));
        }

        if (object.has("userReview")) {

            isMyReview = true;

        }
    }

    /**
     * Exposes the skip value used by the latest load request.
     */
    public int getReviewOffset() {
        return reviewOffset;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a pool thread.
     * The parsed JSON is handed across in page, which is set only when the body parses and
     * contains a "data" array.
     */
    private class LoadReviewsTask extends AsyncTask<Void, Void, String> {
        private JSONObject page;

        @Override
        protected String doInBackground(Void... params) {
            // An IOException leaves this default status, so the task reports "false". A 200 reply
            // whose body fails to parse reports "false".
            HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            String url;
            final Map<String, String> formData = new HashMap<>();
            // The page size of 12 matches the step used in onPreExecute and in the rollback after
            // a failure; changing one without the others would make pages overlap or leave gaps.
            formData.put("limit", "12");
            formData.put("skip", String.valueOf(reviewOffset));
            url = "/courses/" + courseId + "/description/reviews/get";
            try {
                response = ApiClient.requestGet(url, formData);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response.getStatusCode() == 200) {
                try {
                    JSONObject jobj = new JSONObject(response.getBody());
                    // Called only to fail early when "data" is missing, so such a page reports
                    // "false" instead of being kept.
                    jobj.getJSONArray("data");
                    page = jobj;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "false";
                }
                return "true";
            } else {
                return "false";
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Example: after a first load at offset 0, the next load without isRefreshing asks for
            // skip 12 and shows the footer bar. If it fails, onPostExecute sets the offset back to
            // 0.
            if (isRefreshing) {
                reviewOffset = 0;
                progressBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            } else {
                reviewOffset += 12;
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            footerProgressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            isRefreshing = false;

            // Clears the adapter's shared loading flag whatever the outcome, so another page can
            // be requested.
            ReviewAdapter.isLoadingMore = false;
            if (result.equalsIgnoreCase("true")) {
                // Records the list size so that a parse failure partway through can cut off the
                // partly appended page, leaving only complete pages.
                int before = reviews.size();
                try {
                    parseReviews(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                    reviews.subList(before, reviews.size()).clear();
                    result = "false";
                }
            }
            if (result.equalsIgnoreCase("true")) {

                pagedReviewAdapter.onDataLoaded();

            } else {
                // Undoes the step taken in onPreExecute so the same page is requested again next
                // time; Math.max keeps a failed first load at 0.
                reviewOffset = Math.max(0, reviewOffset - 12);
                //show toast here on the screen
                Toast.makeText(ReviewDetailActivity.this, ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }

            // Re-evaluated after every load: the card for writing a review is shown only while
            // isMyReview is false.
            if (isMyReview) {
                ratingsCard.setVisibility(View.GONE);
            } else {
                ratingsCard.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A cancelled AsyncTask does not get its onPostExecute called, so an older page is never
     * appended after a newer request starts. Tasks run on the thread pool executor, so a load can
     * run alongside a post.
     */
    public void loadReviews() {
        if (loadTask != null) {
            //cancel earlier requests
            loadTask.cancel(true);
        }
        loadTask = new LoadReviewsTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Makes the review card visible again and sets DisplayUtils.needsRefresh.
     */
    public void showRatingsCard() {
        DisplayUtils.needsRefresh = true;
        ratingsCard.setVisibility(View.VISIBLE);
    }

    /*****
     * Add Review
     *****/
    public void postReview(final String text, final int rating) {
        // Only the latest post counts: an unfinished earlier one is cancelled, and its
        // onPostExecute does not run.
        if (postTask != null) {
            postTask.cancel(true);
        }
        // The rating is passed through the constructor, and the text as the single execute
        // argument, read back as params[0].
        postTask = new PostReviewTask(rating);
        postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text);
    }

    public class PostReviewTask extends AsyncTask<String, Void, String> {
        int rating;

        private PostReviewTask(int rating) {
            super();
            this.rating = rating;
        }

        @Override
        protected String doInBackground(String... params) {
            // Any exception, or any status other than 200, ends as "false". The network check runs
            // first, so an offline device gets its own message.
            try {
                if (!AppUtils.isNetworkAvailable(ReviewDetailActivity.this)) {
                    return "no_internet";
                }
                final Map<String, String> formData = new HashMap<>();
                formData.put("rating", String.valueOf(rating));
                formData.put("text", params[0]);

                HttpResponse response = ApiClient.postForm("/courses/" + courseId + "/review/add", formData);
                if (response.getStatusCode() == 200) {
                    return "true";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Set for every outcome, including failures.
            DisplayUtils.needsRefresh = true;
            switch (result) {
                case "true" :
                    // The adapter is reset and the shared list emptied before the first page
                    // reloads, so the reloaded reviews are not mixed with old pages.
                    pagedReviewAdapter.resetList();
                    reviews.clear();
                    isRefreshing = true;
                    loadReviews();
                    break;
                case "Auth token do not match" :
                    cancel(true);
                    AppUtils.logout(ReviewDetailActivity.this);
                    finish();
                    break;
                case "no_internet" :
                    Toast.makeText(ReviewDetailActivity.this, applicationLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    break;
                default :
                    Toast.makeText(ReviewDetailActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }


}
