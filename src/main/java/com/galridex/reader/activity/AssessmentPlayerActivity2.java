/*
 * Runs a question-by-question assessment screen on top of the shared ExamSession singleton.
 * Questions sit in a ViewPager whose positions are relative to sectionStartIndex, and sections sit
 * in a list whose per-section answer counters live in static fields and are copied into and out of
 * the QuizViewModel's summary list as the section changes. A QuizCountDownTimer drives the visible
 * clock. java.util.Timer tasks auto-save answers every 30 seconds and, for course assessments,
 * report study time every 60 seconds; onResume and onPause start and stop both. Answers reach the
 * server through AsyncTasks: a non-final SubmitTask only saves them, while a final one also
 * submits the test and then opens results. In adaptive tests (session key "CAT_2023"), tapping a
 * section does nothing, and the next section opens only after a non-final submit succeeds.
 */
package com.galridex.reader.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.galridex.reader.home.activities.BaseActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.documentfile.provider.DocumentFile;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.customviews.UnScrollableViewPager;
import com.galridex.reader.entities.QuestionEntity;
import com.galridex.reader.entities.ReviseQuestionsEntity;
import com.galridex.reader.fragments.AssessmentLeftFragment2;
import com.galridex.reader.fragments.QuizSummaryFragment;
import com.galridex.reader.fragments.ReportErrorDialogFragment;
import com.galridex.reader.models.QuizSummaryDataModel;
import com.galridex.reader.utility.ApiConfig;
import com.galridex.reader.utility.AppConfig;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.CourseDecryptManager;
import com.galridex.reader.utility.DisplayUtils;
import com.galridex.reader.utility.ExamSession;
import com.galridex.reader.utility.NextBookmarkTask;
import com.galridex.reader.utility.QuizSection;
import com.galridex.reader.utility.SessionUtility;

import app.adapters.ItemCallback;
import app.adapters.QuizPagerAdapter;
import app.adapters.QuizSectionAdapter;
import app.adapters.QuizState;
import app.api.ApiClient;
import app.api.HttpResponse;
import app.databinding.ActivityAssessmentPlayer2Binding;
import app.livesession.QuizViewModel;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the summary fragment, the pager adapter and the report dialog. The
 * adapter calls back here for bookmarks, file uploads and deletes, content paths, decryption and
 * the current language.
 */
public class AssessmentPlayerActivity2 extends BaseActivity
            implements QuizSummaryFragment.QuizSummaryListener, QuizPagerAdapter.Listener,
            ReportErrorDialogFragment.Listener {

    /**
     * Static, so each name holds one reference shared by every instance. onDestroy cancels and
     * clears sectionTimer, and feedbackTimer is cancelled before each new start.
     */
    public static CountDownTimer sectionTimer, feedbackTimer;
    private ActivityAssessmentPlayer2Binding binding;
    private ExamSession quizManager;
    private SessionUtility sessionUtility;
    private QuizViewModel viewModel;
    private ApplicationLevel appLevel;
    private ItemCallback sectionListener;
    /**
     * Mirrors the drawer's open state. The drawer listener and toggleDrawer both keep it in sync,
     * and toggleDrawer reads it to decide between opening and closing.
     */
    private boolean isDrawerOpen = false;
    private List sections;
    private ArrayList sectionNames;
    /**
     * isSubmitFragmentShown stops the summary fragment from being added twice. It is cleared by
     * hideSubmitFragment and by moving to the next page.
     */
    private boolean isReviewMode, isPreview, isCourseDownloaded = false, isControlledFlow = false, languageChanged = false,
            isSubmitFragmentShown = false;
    private String assessmentType = "", assessmentId = "", courseId = "", courseType,
            uploadFileName, sectionIndexLabel = "", nextBookmarkLabel = "", language = "def";
    private boolean isCourseAssessment = false, isInstantReport = false, showSolutionsImmediately, hasMultiLanguage = false;
    private QuizSectionAdapter sectionAdapter;
    public String checkAnswerLabel;
    private UnScrollableViewPager viewPager;
    /**
     * Counters for the current section's question states, loaded by loadSectionSummary and written
     * back by saveSectionSummary. sectionStartIndex is the absolute index of the section's first
     * question and is added to every pager position to reach ExamSession's index.
     */
    public static int sectionStartIndex, answeredCount, markedForReviewCount, answeredAndMarkedCount,
            unansweredCount, remainingCount, notVisitedCount;
    /**
     * pageNumber is the 1-based page last shown and previousPage the 0-based page left behind;
     * updateQuestionStatus uses both to find the question that was just left. submitFailCount only
     * grows, and SubmitTask shows a toast only when it equals 1.
     */
    private int pageNumber = 1, previousPage = 1, totalQuestions = 0, sectionIndex = 0, pageCount = 0,
            submitFailCount = 0;
    /**
     * Reused for every time update: the three keys are overwritten on each call, so no stale
     * values are sent.
     */
    Map requestParams = new HashMap<>();


    private QuizPagerAdapter pagerAdapter;

    QuizSummaryFragment submitFragment;
    private boolean isAdaptiveTest = false;


    /**
     * -1 means no question is waiting to be moved to answered-and-marked. onSaveNextClick consumes
     * any other value as an absolute question index and resets the field to -1.
     */
    public static int markedReviewIndex = -1;
    /**
     * isActive is true only between onResume and onPause, and the auto-save task checks it.
     * markedForReviewPending makes the next status update mark the question just left for review
     * instead of skipped.
     */
    private boolean markedForReviewPending = false, shouldRefreshPage = false, isActive = false;
    public String assessmentTitle;

    private ReportErrorDialogFragment reportDialog;
    public QuizSection currentSection;
    private ErrorReportTask errorReportTask;
    private UploadFileTask uploadTask;
    private ProgressDialog progressDialog;

    Timer timeUpdateTimer;
    TimerTask timeUpdateTask;
    Timer autoSaveTimer;
    TimerTask autoSaveTask;
    /**
     * The remaining time handed to the countdown, taken either from the section or from the whole
     * test.
     */
    long sectionDurationMs = 0;
    /**
     * SubmitTask combines these two values into the total time it reports.
     */
    long timeSpentMs = 0, resumeTimeMs = 0;
    public HashMap languageMap;

    /**
     * Runs only while answers can still change. The first tick comes after 60 s and then every 60
     * s, each one reporting 60 s. Resetting lastTimeUpdateMillis here lets sendTimeOnPause report
     * only the seconds since the last tick.
     */
    private void startTimeUpdateTimer() {
        if (isPreview || quizManager.isAnswersLocked()) return;
        timeUpdateTimer = new Timer();
        lastTimeUpdateMillis = System.currentTimeMillis();
        createTimeUpdateTask();
        timeUpdateTimer.schedule(timeUpdateTask, 60000, 60000);
    }

    /**
     * Uses the same guard as startAutoSaveTimer, so a timer that preview or locked mode never
     * started is not touched.
     */
    private void stopAutoSaveTimer() {
        if (isPreview || quizManager.isAnswersLocked()) return;
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
            autoSaveTimer = null;
        }
    }

    private void stopTimeUpdateTimer() {
        // Uses the same guard as startTimeUpdateTimer, so start and stop always apply to the same
        // set of sessions.
        if (isPreview || quizManager.isAnswersLocked()) return;
        if (timeUpdateTimer != null) {
            timeUpdateTimer.cancel();
            timeUpdateTimer = null;
        }
    }

    /**
     * Counts down the section or test time. Each tick redraws the clock, and onFinish ends the
     * section.
     */
    private class QuizCountDownTimer extends CountDownTimer {

        public QuizCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millis) {
            String second, minute;
            // Example: with 3,725,000 ms left, sec = 3,725 % 60 = 5, min = 62 % 60 = 2 and hour =
            // 1, so the clock shows "01:02:05".
            int sec = (int) (millis / 1000) % 60;
            second = sec + "";
            int min = (int) ((millis / (1000 * 60)) % 60);
            minute = min + "";
            int hour = (int) ((millis / (1000 * 60 * 60)) % 24);
            if (sec < 10) {
                second = "0" + sec;
            }
            if (min < 10) {
                minute = "0" + min;
            }
            // The red background appears once less than one minute is left, which is when both
            // hour and minute are zero.
            if (hour == 0 && min == 0) {
                binding.timerText.setBackground(ContextCompat.getDrawable(AssessmentPlayerActivity2.this, R.drawable.rounded_red_timer_bg));
            } else {
                binding.timerText.setBackground(ContextCompat.getDrawable(AssessmentPlayerActivity2.this, R.drawable.rounded_green_timer_bg));
            }
            // The "0" before the hour is fixed text, so the hour is always shown after a leading
            // zero.
            binding.timerText.setText("0" + hour + ":" + minute + ":" + second);
        }

        @Override
        public void onFinish() {
            binding.timerText.setText(getString(R.string._00_00_00));
            // The background timers are stopped before the section is submitted, so no auto-save
            // runs alongside the final section save.
            stopTimeUpdateTimer();
            stopAutoSaveTimer();
            onSectionTimeUp();
        }
    }

    /**
     * In section view, the current counts are saved first. An adaptive test with sections still
     * left runs a non-final submit with the loading and retry flags set, which makes onPostExecute
     * advance and show the banner. The last section, or a non-adaptive test, is submitted finally.
     * Without section view, the view model's navigate event decides what happens.
     */
    private void onSectionTimeUp() {
        if (quizManager.isSectionView()) {
            saveSectionSummary();
            if (isAdaptiveTest && currentSectionIndex + 1 < sections.size()) {
                viewModel.setLoading(true);
                viewModel.setRetryEnabled(true);
                new SubmitTask(false).execute();
            } else {
                new SubmitTask(true).execute();
            }
        } else {
            viewModel.triggerNavigate();
        }
    }

    /**
     * Posts the answers in the background and returns "true", "false", "no_internet" or the
     * auth-mismatch body, which onPostExecute reads on the main thread. With isFinal false it only
     * saves the answers; with isFinal true it also submits the test.
     */
    private class SubmitTask extends AsyncTask<Void, Void, String> {

        HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
        boolean isFinal;
        String responseBody;
        long totalTime;
        // The answers are taken when the task is created: quitting clears them right after.
        JSONObject answers = quizManager.getResponseJson();

        SubmitTask(boolean isFinal) {
            this.isFinal = isFinal;
            // Example: resuming 600,000 ms ago, with 120,000 ms already spent earlier, gives a
            // totalTime of 720,000 ms.
            totalTime = (new Date().getTime() - resumeTimeMs) + timeSpentMs;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A final submit stops auto-save and the clock and shows a spinner the user cannot
            // cancel. The spinner is created once and reused if the submit is tried again.
            if (isFinal) {
                stopAutoSaveTimer();
                if (sectionTimer != null) {
                    sectionTimer.cancel();
                }
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(AssessmentPlayerActivity2.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(appLevel.getLocalizedString(R.string.saving, "saving"));
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else if (viewModel.getIsLoading().getValue()) {
                stopAutoSaveTimer();
                if (sectionTimer != null) {
                    sectionTimer.cancel();
                }
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            // Every request carries the total time; course assessments add courseId.
            Map data = new HashMap<>();
            data.put("totalTime", "" + totalTime);

            if (isCourseAssessment) {
                data.put("courseId", courseId);
            }

            // Reads the view model's loading flag from the background thread. When it is set, the
            // server is told which section is being closed.
            if (viewModel.getIsLoading().getValue()) {
                data.put("sectionSubmitted", currentSection.getName());
            }
            // With no answers, nothing is sent at all: a save counts as done, but a final submit
            // fails.
            if (answers != null) {
                data.put("answers", answers.toString());
                try {
                    // Course assessments in review mode tell the server the test has subjective
                    // questions.
                    if (isCourseAssessment && quizManager.isReviewMode()) {
                        data.put("hasSubjectiveQuestions", "true");
                    }
                    response = ApiClient.postForm("assessments/" + assessmentId + "/questions/attempted/update", data);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
            } else if (!isFinal) {
                return "true";
            } else {
                return "false";
            }

            // The submit call runs only after the answer update returned 200, so the server holds
            // the latest answers before the test is submitted.
            if (response.getStatusCode() == 200) {
                if (isFinal) {
                    data.clear();
                    // The data map is cleared and refilled, so the submit call carries only
                    // courseId and apiVersion "2" for courses, and nothing for other assessments.
                    if (isCourseAssessment) {
                        data.put("courseId", courseId);
                        data.put("apiVersion", "2");
                    }
                    try {
                        response = ApiClient.postForm("v1/assessments/" + assessmentId.trim() + "/submit",
                                data);
                    } catch (IllegalStateException | IOException e) {
                        e.printStackTrace();
                    }
                    // Only course assessments keep the submit response body.
                    if (response.getStatusCode() == 200) {
                        if (isCourseAssessment) {
                            responseBody = response.getBody();
                        }
                        return "true";
                    } else {
                        return "false";
                    }
                } else {

                    return "true";
                }
            } else if (response.getBody().trim().equals("Auth token do not match")) {
                // This body is passed on trimmed as the result, and onPostExecute logs the user
                // out on it.
                return response.getBody().trim();
            } else if ((response.getStatusCode() != 200) && !AppUtils.isNetworkAvailable(AssessmentPlayerActivity2.this)) {
                submitFailCount += 1;
                return "no_internet";
            } else {
                if (response.getStatusCode() != 200) {
                    submitFailCount += 1;
                }
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // All UI work is skipped once the activity is finishing, so no dialog or navigation is
            // attempted on a closing screen.
            if (isFinishing()) return;
            // A final submit closes the spinner and then routes by test kind. Course live tests
            // show a dialog, course tests in review mode show the subjective-question note, other
            // course tests open course analytics, non-course live tests open analytics or a
            // dialog, and all other tests open analytics.
            if (isFinal) {
                dismissProgressDialog();
                if (result.equals("true")) {
                    if (isCourseAssessment) {
                        stopTimeUpdateTimer();
                        if (assessmentType.equalsIgnoreCase("live")) {
                            // The session's last answer text is used as the message when it is
                            // non-empty; otherwise the default "answers submitted" text is shown.
                            String failureMessage = (quizManager.getLastAnswer() != null && !quizManager.getLastAnswer().isEmpty())
                                    ? quizManager.getLastAnswer() : appLevel.getLocalizedString(R.string.answerssubmitted, "answerssubmitted");
                            new AlertDialog.Builder(AssessmentPlayerActivity2.this)
                                    .setTitle(appLevel.getLocalizedString(R.string.successfully_submitted,
                                            "successfully_submitted"))
                                    .setMessage(failureMessage)
                                    .setCancelable(false)
                                    .setPositiveButton(appLevel.getLocalizedString(R.string.ok, "ok"),
                                            (dialog, which) -> {
                                                // The OK button releases the session before closing,
                                                // so this screen cannot reuse it.
                                                quizManager.release();
                                                dialog.dismiss();
                                                finish();
                                            })
                                    .show();
                        } else if (quizManager.isReviewMode()) {
                            new AlertDialog.Builder(AssessmentPlayerActivity2.this)
                                    .setTitle(appLevel.getLocalizedString(R.string.successfully_submitted,
                                            "successfully_submitted"))
                                    .setMessage(appLevel.getLocalizedString(R.string.subjective_question_on_submit_msg,
                                            "subjective_question_on_submit_msg"))
                                    .setCancelable(false)
                                    .setPositiveButton(appLevel.getLocalizedString(R.string.ok, "ok"),
                                            (dialog, which) -> {
                                                quizManager.release();
                                                dialog.dismiss();
                                                finish();
                                            })
                                    .show();
                        } else {
                            Intent intent = new Intent(AssessmentPlayerActivity2.this, CourseAssessmentAnalyticsActivity.class);
                            intent.putExtra("ASSESSMENT_id", assessmentId);
                            intent.putExtra("ASSESSMENT_TITLE", assessmentTitle);
                            intent.putExtra("ASSESSMENT_TYPE", assessmentType);
                            intent.putExtra("IS_COURSE_DOWNLOADED", isCourseDownloaded);
                            intent.putExtra("IS_CONTROLLED_FLOW", isControlledFlow);
                            intent.putExtra("COURSE_ID", courseId);
                            intent.putExtra("COURSE_TYPE", courseType);
                            intent.putExtra("INDEX", sectionIndexLabel);
                            intent.putExtra("IS_COMPLETED", false);
                            intent.putExtra("BOOKMARK_SUPPORT", quizManager.isShowSolutions());
                            intent.putExtra("IS_LIVE_TEST", assessmentType.equals("livetest"));
                            // Saved responses are cleared before the analytics screen opens, so a
                            // later session does not send them again.
                            quizManager.clearResponseJson();
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // Records the assessment that was just submitted before this screen
                        // closes.
                        AssessmentDetailActivity.selectedAssessmentId = assessmentId;
                        if (assessmentType.equalsIgnoreCase("live")) {
                            String failureMessage = (quizManager.getLastAnswer() != null && !quizManager.getLastAnswer().isEmpty())
                                    ? quizManager.getLastAnswer() : appLevel.getLocalizedString(R.string.answerssubmitted, "answerssubmitted");
                            // Instant-report live tests go straight to analytics; other live tests
                            // show the confirmation dialog, which the user can cancel.
                            if (isInstantReport) {
                                openAnalytics();
                            } else {
                                new AlertDialog.Builder(AssessmentPlayerActivity2.this)
                                        .setTitle(appLevel.getLocalizedString(R.string.successfully_submitted,
                                                "successfully_submitted"))
                                        .setMessage(failureMessage)
                                        .setCancelable(true)
                                        .setPositiveButton(appLevel.getLocalizedString(R.string.ok, "ok"),
                                                (dialog, which) -> {
                                                    quizManager.release();
                                                    dialog.dismiss();
                                                    finish();
                                                })
                                        .show();
                            }
                        } else {
                            openAnalytics();
                        }
                    }
                } else {
                    // Every failed final submit shows this toast; the spinner has already been
                    // closed, so the user can try again.
                    Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                }
            } else {
                if (result.equals("true")) {
                    // Handles an adaptive section change. The next section is selected with
                    // sectionChanged set to true, which gets past the adaptive lock in
                    // onSectionSelected. Its counts are then loaded, loading is cleared and the
                    // clock restarts for that section.
                    if (viewModel.getIsLoading().getValue() && isAdaptiveTest) {
                        dismissProgressDialog();
                        if (currentSectionIndex + 1 < sections.size()) {
                            // Kept equal to the target index, so refreshCurrentQuestion later
                            // selects the section now in use.
                            sectionIndex = currentSectionIndex + 1;
                            sectionListener.onSectionSelected((QuizSection) sections.get(currentSectionIndex + 1), currentSectionIndex + 1, true);
                            loadSectionSummary();
                            viewModel.setLoading(false);
                            viewModel.setErrorState(true);
                            startSectionTimer();
                            // Only the time-up path sets the retry flag, so the five-second
                            // next-section banner appears only when the section's time ran out.
                            if (viewModel.getRetryEnabled().getValue()) {
                                binding.nextSectionBanner.setVisibility(View.VISIBLE);
                                if (feedbackTimer != null) feedbackTimer.cancel();
                                feedbackTimer = new FeedbackHideTimer(5000, 1000);
                                feedbackTimer.start();
                            }
                        }
                    } else if (viewModel.getRetryEnabled().getValue()) {
                        // A later successful save clears the retry flag, so the banner is not
                        // shown again.
                        viewModel.setRetryEnabled(false);
                    }
                } else {
                    // On the auth-mismatch result, saved responses are cleared before logout and
                    // the screen closes.
                    if (result.equals("Auth token do not match")) {
                        cancel(true);
                        quizManager.clearResponseJson();
                        AppUtils.logout(AssessmentPlayerActivity2.this);
                        finish();
                    } else if (submitFailCount == 1) {
                        if (result.equals("false")) {
                            Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                        } else if (result.equals("no_internet")) {
                            Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.no_internet_message_while_submitting_test,
                                    "no_internet_message_while_submitting_test"), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * Sends an error report for the current question. params[0] is the description and params[1]
     * the question id. The session setting chooses between sending that id and sending the 1-based
     * page number.
     */
    public class ErrorReportTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Any exception, including a missing network response, ends up as "false".
                if (!AppUtils.isNetworkAvailable(AssessmentPlayerActivity2.this)) return "no_internet";
                Map<String, String> data = new HashMap<>();
                data.put("title", assessmentTitle);
                if (sessionUtility.usesQuestionId()) {
                    data.put("qid", params[1]);
                } else {
                    data.put("qno", String.valueOf(pageNumber));
                }
                data.put("description", params[0]);
                HttpResponse response = ApiClient.postForm("/assessments/" + assessmentId + "/errorReport", data);
                if (response.getStatusCode() == 200) return "true";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (reportDialog != null) reportDialog.hideProgress();
            // On no network or on success the dialog is closed; on "false" it stays open so the
            // user can send the report again.
            switch (result) {
                case "no_internet":
                    if (reportDialog != null) reportDialog.dismiss();
                    Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    break;
                case "true":
                    if (reportDialog != null) reportDialog.dismiss();
                    Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.error_reported_msg, "error_reported_msg"), Toast.LENGTH_SHORT).show();
                    break;
                case "false":
                    Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Streams a picked file as multipart form data to the course upload endpoint. On success, the
     * file object returned by the server becomes the answer for the question named by
     * uploadFileName.
     */
    private class UploadFileTask extends AsyncTask<Void, Void, String> {
        private Uri fileUri;
        private long fileSize;
        private String fileName;
        private Dialog dialog;
        private JSONObject uploadedFile;

        private UploadFileTask(Uri fileUri, long fileSize, String fileName) {
            this.fileUri = fileUri;
            this.fileSize = fileSize;
            this.fileName = fileName;
            // The progress dialog is built in the constructor, which runs on the main thread when
            // uploadFile creates the task.
            dialog = new Dialog(AssessmentPlayerActivity2.this);
            dialog.setContentView(R.layout.upload_file_progress);
            final TextView label = (TextView) dialog.findViewById(R.id.label);
            label.setText(appLevel.getLocalizedString(R.string.uploading_file, "uploading_file"));
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String endPoint = "courses/" + courseId + "/assessments/" + assessmentId + "/questions/" + uploadFileName + "/mobile/upload";
            String result;
            HttpsURLConnection conn = null;
            InputStream inputStream = null;
            // The base URL comes from the resolver, and the org, user, auth token and app version
            // are appended as query parameters.
            String requestURL = AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name()) + endPoint + "?orgId=" + appLevel.getOrgId() + "&userId="
                    + appLevel.getUserId() + "&authToken=" + appLevel.getAuthToken() + "&mobile=mobile&version=" + appLevel.getAppVersion();
            int bytesRead, bytesAvailable;
            byte[] buffer;
            int maxBufferSize = 1024;
            // setFollowRedirects is static on HttpURLConnection, so it affects every connection
            // opened afterwards in the process, not only this one.
            HttpURLConnection.setFollowRedirects(false);

            String boundary = "---------------------------boundary";
            String tail = "\r\n--" + boundary + "--\r\n";
            try {
                conn = (HttpsURLConnection) new URL(requestURL).openConnection();
                conn.setRequestMethod("POST");
                // The body starts with an empty "metadata" part and then the file part's headers.
                String contentDis = "\r\nContent-Disposition: form-data; name=\"metadata\"\r\n\r\n\r\n";
                String meta = "--" + boundary + contentDis;
                contentDis = "-----------------------------boundary\r\nContent-Disposition: form-data; name=\"fileToUpload\"; filename=\"" +
                        fileName + "\"\r\nContent-Type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n";
                // Fixed-length streaming requires the declared length to match the bytes written
                // exactly. writeBytes sends one byte per char, so the header's char length equals
                // its byte count. Example: a 5,000-byte file is declared as 5,000 plus the tail
                // length plus the header length.
                String contentLen = "Content-length: " + (fileSize + tail.length()) + "\r\n\r\n";
                contentDis = meta + contentDis + contentLen;
                Long size = Long.valueOf(fileSize + tail.length() + contentDis.length());
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                conn.setRequestProperty("Content-length", "" + size);
                conn.setFixedLengthStreamingMode(size.intValue());
                conn.setDoOutput(true);
                // Hostnames are checked with the platform's default HostnameVerifier.
                conn.setHostnameVerifier((hostname, session) -> verifyHostname(hostname, session));
                conn.connect();
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(contentDis);
                wr.flush();
                // read file and write it into form...
                bytesAvailable = maxBufferSize;
                buffer = new byte[bytesAvailable];
                // The file is copied in 1,024-byte chunks, each flushed straight away; the stream
                // is closed even if a write fails.
                try (InputStream is = new BufferedInputStream(getContentResolver().openInputStream(fileUri))) {
                    bytesRead = is.read(buffer);
                    while (bytesRead != -1) {
                        wr.write(buffer, 0, bytesRead);
                        wr.flush();
                        bytesRead = is.read(buffer);
                    }
                }
                // send multipart form data necesssary after file
                // data...
                wr.writeBytes(tail);
                wr.flush();
                wr.close();
                // responses from the server (code and message)
                inputStream = conn.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                JSONObject uploadResponse = new JSONObject(sb.toString());
                // result becomes "true" even when the server's "response" flag is false. In that
                // case uploadedFile stays null, and onPostExecute treats the upload as failed.
                if (uploadResponse.optBoolean("response", false)) {
                    uploadedFile = uploadResponse.getJSONObject("file");
                }
                result = "true";
            } catch (Exception ex) {
                ex.printStackTrace();
                result = "false";
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;
        }

        private boolean verifyHostname(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // The answer is stored only when both the task succeeded and the server returned a
            // file object.
            if (result.equals("true") && uploadedFile != null) {
                try {
                    quizManager.putAnswer(uploadFileName, uploadedFile);
                    pagerAdapter.setUploadState(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called from the timer thread or an AsyncTask, never from the main thread, because postForm
     * blocks. Online, the seconds are posted against this assessment. Offline, only downloaded
     * courses store them through sessionUtility; in any other course offline time is dropped.
     */
    private void sendTimeUpdate(int time) {
        if (AppUtils.isNetworkAvailable(this)) {
            timeSpentSeconds += time;
            requestParams.put("itemId", assessmentId);
            requestParams.put("time", String.valueOf(time));
            requestParams.put("apiVersion", "2");
            try {
                ApiClient.postForm("/courses/" + courseId + "/time/update", requestParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        } else {
            if (isCourseDownloaded) {
                timeSpentSeconds += time;
                sessionUtility.saveTimeSpent(courseId, assessmentId, time);
            }
        }
    }

    /**
     * Asks the server to delete the uploaded file for the question named by uploadFileName. The
     * local answer is removed only after the server confirms.
     */
    private class DeleteFileTask extends AsyncTask<Void, Void, String> {
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new Dialog(AssessmentPlayerActivity2.this);
            dialog.setContentView(R.layout.upload_file_progress);
            TextView label = (TextView) dialog.findViewById(R.id.label);
            label.setText(appLevel.getLocalizedString(R.string.removing_file, "removing_file"));
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String endPoint = "courses/" + courseId + "/assessments/" + assessmentId + "/questions/" +
                    uploadFileName + "/file/delete";
            if (AppUtils.isNetworkAvailable(AssessmentPlayerActivity2.this)) {
                Map data = new HashMap<>();
                HttpResponse response;
                try {
                    response = ApiClient.postForm(endPoint, data);
                } catch (IOException e) {
                    e.printStackTrace();
                    return "false";
                }
                if (response.getStatusCode() == 200) {
                    return "true";
                } else {
                    return "false";
                }
            }
            // Without network, no request is made and a no-internet toast follows.
            return "no_internet";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (result.equals("true")) {
                // The local answer goes only after a 200 response, so a failed delete leaves the
                // file attached.
                quizManager.removeAnswer(uploadFileName);
                pagerAdapter.setUploadState(false);
            } else if (result.equals("no_internet")) {
                Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Adds a server bookmark for the question whose absolute index is passed as params[0]. The
     * server's message is shown whether the request succeeds or fails.
     */
    private class AddBookmarkTask extends AsyncTask<String, Void, String> {

        String message;

        @Override
        protected String doInBackground(String... params) {
            if (!AppUtils.isNetworkAvailable(AssessmentPlayerActivity2.this)) {
                return "no_internet";
            }
            QuestionEntity entry = quizManager.getQuestion(Integer.parseInt(params[0]));
            Map<String, String> data = new HashMap<>();
            data.put("courseId", courseId);
            data.put("assessmentId", assessmentId);
            // Group questions send the group id as questionId and their own id as subQuestionId.
            if (entry.isGroupQuestion()) {
                data.put("questionId", entry.getGroupId());
                data.put("subQuestionId", entry.getQuestionId());
            } else {
                data.put("questionId", entry.getQuestionId());
            }

            HttpResponse response;
            try {
                response = ApiClient.postForm("bookmark/assessment/question/add", data);
                if (response.getStatusCode() == 200) {
                    JSONObject object = new JSONObject(response.getBody());
                    message = object.getString("message");
                    if (object.getBoolean("response")) {
                        // The returned id is stored on the question, because RemoveBookmarkTask
                        // deletes the bookmark by that id.
                        entry.setBookMarkId(object.getString("id"));
                        entry.setBookmark(true);
                        return "true";
                    } else {
                        return "false";
                    }
                } else {
                    return "false";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "false";
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if (result.equals("true")) {
                Toast.makeText(AssessmentPlayerActivity2.this, message, Toast.LENGTH_SHORT).show();
            } else if (result.equals("no_internet")) {
                Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
            } else {
                // A message from the server is preferred; the generic text is used only when none
                // arrived.
                if (message != null) {
                    Toast.makeText(AssessmentPlayerActivity2.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Deletes the bookmark by the id that AddBookmarkTask stored, and clears the question's flag
     * only on a 200 response.
     */
    private class RemoveBookmarkTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            if (!AppUtils.isNetworkAvailable(AssessmentPlayerActivity2.this)) {
                return "no_internet";
            } else {
                QuestionEntity entry = quizManager.getQuestion(Integer.parseInt(params[0]));
                Map<String, String> data = new HashMap<>();
                data.put("id", entry.getBookMarkId());

                HttpResponse response;
                try {
                    response = ApiClient.postForm("bookmark/delete", data);
                    if (response.getStatusCode() == 200) {
                        entry.setBookmark(false);
                        return "true";
                    } else {
                        return "false";
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return "false";
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if (result.equals("true")) {
                Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.bookmark_removed_msg, "bookmark_removed_msg"), Toast.LENGTH_SHORT)
                        .show();
            } else if (result.equals("no_internet")) {
                Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AssessmentPlayerActivity2.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reports the part-minute since the last tick. Example: a tick 95,400 ms ago gives 95 s,
     * because integer division drops the fraction.
     */
    private void sendTimeOnPause() {
        if (quizManager.isAnswersLocked()) return;
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                long now = System.currentTimeMillis();
                int delta = (int)((now - lastTimeUpdateMillis) / 1000);
                sendTimeUpdate(delta);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    /**
     * Only one upload runs at a time: any earlier task is cancelled with interruption before a new
     * one starts.
     */
    private void uploadFile(Uri fileUri, long fileSize, String fileName) {
        if (uploadTask != null) uploadTask.cancel(true);
        uploadTask = new UploadFileTask(fileUri, fileSize, fileName);
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each section starts with all its questions not visited. The argument order matches
     * toggleDrawer's use of the constructor: name, total, answered, unanswered, marked,
     * answered-and-marked, not visited.
     */
    private void buildSectionSummaries() {
        List<QuizSummaryDataModel> summaryList = new ArrayList<>();
        for (int i = 0; i < sections.size(); i++) {
            String name = ((QuizSection) sections.get(i)).getName();
            int question = quizManager.getSectionQuestionCount(name);
            QuizSummaryDataModel summary = new QuizSummaryDataModel(name, question, 0, 0, 0,
                    0, question, false, false);
            summaryList.add(summary);
        }
        viewModel.setQuizSummaryData(summaryList);
    }

    /**
     * Hides the next-section banner when it finishes; onTick does nothing.
     */
    private class FeedbackHideTimer extends CountDownTimer {

        public FeedbackHideTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            binding.nextSectionBanner.setVisibility(View.GONE);
        }
    }

    /**
     * The Timer thread posts to the main thread, which creates a non-final SubmitTask. isActive is false
     * between onPause and onResume, so nothing is saved while the screen is in the background.
     */
    private void createAutoSaveTask() {
        autoSaveTask = new TimerTask() {
            private void autoSave() {
                if (!isActive) return;
                new SubmitTask(false).execute();
            }

            @Override
            public void run() {
                runOnUiThread(this::autoSave);
            }
        };
    }

    /**
     * The first save comes 30 s after the start and then every 30 s. Callers stop any earlier
     * timer first, because this method always creates a new one.
     */
    private void startAutoSaveTimer() {
        if (isPreview || quizManager.isAnswersLocked()) return;
        autoSaveTimer = new Timer();
        createAutoSaveTask();
        autoSaveTimer.schedule(autoSaveTask, 30000, 30000);
    }

    long lastTimeUpdateMillis = System.currentTimeMillis();

    /**
     * The post runs on the timer thread, while the timestamp update is posted to the main thread,
     * which then owns lastTimeUpdateMillis.
     */
    private void createTimeUpdateTask() {
        timeUpdateTask = new TimerTask() {
            private void updateTimestamp() {
                lastTimeUpdateMillis = System.currentTimeMillis();
            }

            @Override
            public void run() {
                runOnUiThread(this::updateTimestamp);
                sendTimeUpdate(60);
            }
        };
    }

    /**
     * Index in sections of the section being shown. It can differ from sectionIndex, which only
     * buildSections, initCurrentSection and the adaptive advance set.
     */
    private int currentSectionIndex = 0;

    private void onReportClick(View view) {
        showReportDialog();
    }

    private void onInstructionsClick(View view) {
        showInstructions();
    }

    /**
     * Switches between "def" and the second key in languageMap's iteration order, and changes the
     * icon to match. It needs at least two keys and multi-language enabled; otherwise a
     * single-language toast is shown. languageChanged makes the next drawer open refresh the
     * counts.
     */
    private void onLanguageToggleClick(View view) {
        List<String> languages = new ArrayList<>();
        for (Map.Entry entry : (Set<Map.Entry>) languageMap.entrySet()) {
            languages.add((String) entry.getKey());
        }
        if (languages.size() > 1 && hasMultiLanguage) {
            if (language.equalsIgnoreCase("def")) {
                language = languages.get(1);
                binding.languageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_translate_hi));
            } else {
                language = "def";
                binding.languageButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_translate));
            }
            languageChanged = true;
            pagerAdapter.setUploadState(true);
            viewModel.setLanguageKey(language);
        } else {
            Toast.makeText(this, appLevel.getLocalizedString(R.string.test_single_language_message,
                    "test_single_language_message"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works on the absolute question index. When the question has neither a saved nor a server
     * bookmark, one is added; otherwise it is removed. The icon and the saved flag change at once,
     * before the server replies.
     */
    private void onBookmarkClick(View view) {
        int position = viewPager.getCurrentItem() + sectionStartIndex;
        QuestionEntity currentQuestion = quizManager.getQuestion(position);
        if (!currentQuestion.isBookmarkSaved() && !currentQuestion.isBookmark()) {
            binding.bookmarkButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable
                    (this, R.drawable.ic_quiz_bookmarked), null, null, null);
            addBookmark(String.valueOf(position));
            quizManager.getQuestion(position).setBookmarkSaved(true);
        } else {
            binding.bookmarkButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable
                    (this, R.drawable.ic_quiz_bookmark), null, null, null);
            removeBookmark(String.valueOf(position));
            quizManager.getQuestion(position).setBookmarkSaved(false);
        }
    }

    private void onInfoClick(View view) {
        showQuestionView();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onReportButtonClick(View view) {
        showReportDialog();
    }

    /**
     * The button's localized label decides what happens. "Submit" opens the section summary once
     * in section view, or triggers navigation otherwise. In preview it moves to the next bookmark.
     * Any other label moves one page forward.
     */
    private void onSubmitClick(View view) {
        DisplayUtils.hideKeyboardFrom(this, binding.nextButton);
        if (binding.nextButton.getText().toString().equalsIgnoreCase(appLevel.getLocalizedString(R.string.submit, "submit"))) {
            if (quizManager.isSectionView()) {
                saveSectionSummary();
                binding.submitContainer.setVisibility(View.VISIBLE);
                submitFragment = QuizSummaryFragment.newInstance();
                submitFragment.setListener(this);
                if (!isSubmitFragmentShown) {
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, submitFragment).addToBackStack(null).commit();
                    isSubmitFragmentShown = true;
                }
            } else {
                viewModel.triggerNavigate();
            }
        } else if (isPreview) {
            new NextBookmarkTask(this, nextBookmarkLabel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            isSubmitFragmentShown = false;
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    /**
     * Turns the absolute markedReviewIndex into a section-relative list index and moves one
     * question from answered to answered-and-marked. The pending flag then marks the page being
     * left. On the last page the status is updated in place; otherwise the page change does it
     * through onPageSelected.
     */
    private void onSaveNextClick(View view) {
        if (markedReviewIndex != -1) {
            markedReviewIndex = markedReviewIndex - sectionStartIndex;
            ++answeredAndMarkedCount;
            --answeredCount;
            ((ReviseQuestionsEntity) AssessmentLeftFragment2.questionList.get(markedReviewIndex))
                    .setQuestionStatus("answeredMarkReview");
            markedReviewIndex = -1;
        }
        markedForReviewPending = true;
        if ((binding.nextButton.getText().toString()).equalsIgnoreCase(getResources().getString(R.string.submit))) {
            updateQuestionStatus(viewPager.getCurrentItem());
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    /**
     * In preview the answer is checked straight away. Once the instant solution shows, the check
     * button hides and the next-bookmark button appears only when a bookmark label exists.
     * Elsewhere the check runs only while the button still shows the check label.
     */
    private void onCheckAnswerClick(View view) {
        if (isPreview) {
            pagerAdapter.checkAnswer(viewPager.getCurrentItem());
            if (quizManager.getQuestion(viewPager.getCurrentItem()).isShowInstantSolution()) {
                binding.checkAnswerButton.setVisibility(View.GONE);
                if (nextBookmarkLabel.isEmpty()) {
                    binding.nextButton.setVisibility(View.GONE);
                } else {
                    binding.nextButton.setText(getResources().getString(R.string.next_bookmark));
                    binding.nextButton.setVisibility(View.VISIBLE);
                }
            }
        } else if (binding.checkAnswerButton.getText().toString().equalsIgnoreCase(checkAnswerLabel)) {
            pagerAdapter.checkAnswer(viewPager.getCurrentItem());
            updateNavigationButtons(viewPager.getCurrentItem());
        }
    }

    private void onPreviousClick(View view) {
        DisplayUtils.hideKeyboardFrom(this, binding.previousButton);
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    /**
     * Uses the absolute index of the current page. Counts change only when the stored answer array
     * is not empty. The answer is replaced with an empty array rather than removed, so the
     * question id stays in the response JSON.
     */
    private void onClearClick(View view) {
        int questionIndex = viewPager.getCurrentItem() + sectionStartIndex;
        JSONObject json = quizManager.getResponseJson();
        String questionId = quizManager.getQuestion(questionIndex).getQuestionId();
        if (json != null && json.has(questionId)) {
            try {
                JSONArray ansArray = quizManager.getResponseArray(questionId);
                if (ansArray.length() > 0) {
                    // The drawer list is indexed by question id here, not by page.
                    int index = AssessmentLeftFragment2.findQuestionIndex(questionId);
                    ((ReviseQuestionsEntity) AssessmentLeftFragment2.questionList.get(index)).setQuestionStatus("skipped");
                    answeredCount--;
                    unansweredCount++;
                    json.put(questionId, new JSONArray());
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        // Pages are looked up by question id. The JavaScript clears the inputs shown in the page's
        // WebView, but only if the page's view still exists.
        Fragment fragment = (Fragment) pagerAdapter.fragments.get(questionId);
        if (fragment.getView() != null) {
            WebView webView = fragment.getView().findViewById(R.id.webview);
            webView.loadUrl("javascript:clearCurrentQuestion()");
        }
    }

    private void onDrawerToggleClick(View view) {
        toggleDrawer();
    }

    /**
     * Navigate events submit: with more adaptive sections left the submit is non-final and shows
     * the loading state, otherwise it is final. Example with 3 sections: currentSectionIndex 1
     * gives 2 < 3, a non-final submit; index 2 gives 3 == 3, a final submit. The submit container
     * is hidden every time.
     */
    private void observeViewModel() {
        viewModel.getNavigateEvent().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean submitAll) {
                if (submitAll && isAdaptiveTest && currentSectionIndex + 1 < sections.size()) {
                    stopAutoSaveTimer();
                    if (sectionTimer != null)
                        sectionTimer.cancel();
                    viewModel.setLoading(true);
                    new SubmitTask(false).execute();
                } else if (submitAll && currentSectionIndex + 1 == sections.size() && isAdaptiveTest) {
                    new SubmitTask(true).execute();
                } else if (submitAll) {
                    new SubmitTask(true).execute();
                }
                binding.submitContainer.setVisibility(View.GONE);
            }
        });

        viewModel.getRefreshEvent().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isRefresh) {
                // A refresh saves answers, except for course assessments that have a course type.
                // Non-live tests then clear responses and close. The submit was already created,
                // with its answers copied, before they are cleared.
                if (isRefresh) {
                    if (!isCourseAssessment || TextUtils.isEmpty(courseType)) {
                        new SubmitTask(false).execute();
                    }
                    if (!assessmentType.equalsIgnoreCase("live")) {
                        quizManager.clearResponseJson();
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Opens the instructions dialog, passing the session's current section text.
     */
    private void showInstructions() {
        InstructionsDialogFragment dialog = new InstructionsDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("IS_VIEW_INSTRUCTIONS", true);
        args.putString("ASSESSMENT_INSTRUCTION", quizManager.getCurrentSection());
        args.putBoolean("SHOW_DEFAULT_INSTRUCTIONS", true);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "AssessmentInstructionDialogFragment");
    }

    private void showQuestionView() {
        QuestionReviewSheet questionViewDialogFragment = new QuestionReviewSheet();
        Bundle dataBundle = new Bundle();
        dataBundle.putString("name", currentSection.getName());
        questionViewDialogFragment.setArguments(dataBundle);
        questionViewDialogFragment.show(getSupportFragmentManager(), "QuestionViewDialogFragment");
    }

    private void showQuitDialog(String message) {
        MessageDialogSheet quitDialog = new MessageDialogSheet();
        Bundle args = new Bundle();
        args.putString("MESSAGE", message);
        quitDialog.setArguments(args);
        quitDialog.show(getSupportFragmentManager(), "QuitQuizDialogFragment");
    }

    /**
     * When the sheet is for the current section, the counts are saved first, so it shows live
     * numbers.
     */
    private void showSectionInfo(String sectionName) {
        if (sectionName.equalsIgnoreCase(currentSection.getName())) {
            saveSectionSummary();
        }
        QuizSummarySheet dialogFragment = new QuizSummarySheet();
        Bundle dataBundle = new Bundle();
        dataBundle.putString("name", sectionName);
        dialogFragment.setArguments(dataBundle);
        dialogFragment.show(getSupportFragmentManager(), "SectionInfoDialogFragment");
    }

    /**
     * Copies every flag and id from the session. It must run before anything that reads them,
     * which includes updateNavigationState, buildSections and the timers. All counts start with
     * every question not visited.
     */
    private void initData() {
        pageNumber = 1;
        previousPage = 1;
        answeredCount = 0;
        unansweredCount = 0;
        notVisitedCount = quizManager.getQuestionCount();
        remainingCount = quizManager.getQuestionCount();

        assessmentType = quizManager.getCurrentQuestionId();
        isInstantReport = quizManager.isSkipEnabled();
        isReviewMode = quizManager.isReviewing();
        isCourseAssessment = quizManager.isHintShown();
        isCourseDownloaded = quizManager.isCalculatorEnabled();
        isControlledFlow = quizManager.hasResults();
        courseId = quizManager.getExamName();
        sectionIndexLabel = quizManager.getExamCode();
        assessmentTitle = quizManager.getUserId();
        assessmentId = quizManager.getTestId();
        timeSpentMs = quizManager.getRemainingTime();
        resumeTimeMs = quizManager.getStartTime();
        courseType = quizManager.getTestTitle();
        languageMap = quizManager.getAnswerMap();
        showSolutionsImmediately = quizManager.isAutoAdvance();
        isPreview = quizManager.isPaused();
        nextBookmarkLabel = quizManager.getSessionToken();
        shouldRefreshPage = quizManager.hasSectionCounters();
    }

    /**
     * Sets the title and stores the localized check label, which onCheckAnswerClick compares
     * against later.
     */
    private void initViews() {
        binding.titleText.setText(quizManager.getUserId());
        checkAnswerLabel = appLevel.getLocalizedString(R.string.check_answer, "check_answer");
        binding.checkAnswerButton.setText(checkAnswerLabel);
    }

    /**
     * Builds one QuizSection per name and marks the first usable one active. sectionNames must not
     * be empty, or get(0) throws. In section view, sections without questions are skipped.
     */
    private void buildSections() {
        sections = new ArrayList<>();
        for (int i = 0; i < sectionNames.size(); i++) {
            QuizSection section = new QuizSection();
            section.setName((String) sectionNames.get(i));
            sections.add(section);
        }
        currentSection = (QuizSection) sections.get(0);
        sectionIndex = 0;
        if (quizManager.isSectionView())
            skipEmptySections();
        ((QuizSection) sections.get(sectionIndex)).setActive(true);
    }

    /**
     * Skipped when the screen is both in review and in preview. In adaptive tests totalQuestions
     * also follows the section. remainingCount restarts from the not-visited count.
     */
    private void loadSectionSummary() {
        if (!(isReviewMode && isPreview)) {
            QuizSummaryDataModel selectedQuiz = viewModel.findQuizBySection(currentSection.getName());
            answeredCount = selectedQuiz.getAnsweredQuestions();
            unansweredCount = selectedQuiz.getUnAnsweredQuestions();
            markedForReviewCount = selectedQuiz.getMarkedForReview();
            answeredAndMarkedCount = selectedQuiz.getAnsweredAndMarkedForReview();
            notVisitedCount = selectedQuiz.getNotVisited();
            if (isAdaptiveTest)
                totalQuestions = selectedQuiz.getNumberOfQuestions();
            remainingCount = notVisitedCount;
        }
    }

    /**
     * Restarts the countdown for the current section and restarts auto-save. Course assessments
     * restart time updates, stopping any running timer first.
     */
    private void startSectionTimer() {
        // The section's minutes come back in ms: 45 gives 2,700,000 ms.
        sectionDurationMs = quizManager.getSectionRemainingMillis(currentSection.getName());
        if (sectionTimer != null) sectionTimer.cancel();
        sectionTimer = new QuizCountDownTimer(sectionDurationMs, 1000);
        sectionTimer.start();
        startAutoSaveTimer();
        if (isCourseAssessment) {
            stopTimeUpdateTimer();
            startTimeUpdateTimer();
        }
    }

    /**
     * Adaptive tests resume at the section the session marks active, moved past empty sections.
     * Its remaining time and first question index are used. Other tests use the whole test's
     * duration, and sectionStartIndex stays at 0.
     */
    private void initCurrentSection() {
        if (isAdaptiveTest) {
            QuizSection current = quizManager.getActiveCounter();
            currentSection = current;
            sectionIndex = indexOfSection(current.getName());
            skipEmptySections();
            currentSectionIndex = sectionIndex;
            sectionDurationMs = quizManager.getSectionRemainingMillis(currentSection.getName());
            sectionStartIndex = quizManager.findFirstQuestionIndex(currentSection.getName());
        } else {
            sectionDurationMs = quizManager.getDurationMillis();
        }
    }

    /**
     * The argument is used as an absolute question index. The filled icon shows when either the
     * saved flag or the server bookmark flag is set.
     */
    private void updateBookmarkIcon(int questionId) {
        if (quizManager.getQuestion(questionId).isBookmarkSaved() || quizManager.getQuestion(questionId).isBookmark()) {
            binding.bookmarkButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable
                    (this, R.drawable.ic_quiz_bookmarked), null, null, null);
        } else {
            binding.bookmarkButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable
                    (this, R.drawable.ic_quiz_bookmark), null, null, null);
        }
    }

    /**
     * The current section must be in the summary list; otherwise index stays -1 and get throws.
     * The updated entry is moved to the front of the list and published again, so observers see
     * the change.
     */
    private void saveSectionSummary() {
        int index = -1;
        List<QuizSummaryDataModel> summaryList = (List<QuizSummaryDataModel>) viewModel.getQuizSummaryData().getValue();
        for (int i = 0; i < summaryList.size(); i++) {
            if (Objects.equals(currentSection.getName(), summaryList.get(i).getSectionName())) {
                index = i;
                break;
            }
        }
        QuizSummaryDataModel section = summaryList.get(index);
        section.setAnsweredQuestions(answeredCount);
        section.setUnAnsweredQuestions(unansweredCount);
        section.setMarkedForReview(markedForReviewCount);
        section.setAnsweredAndMarkedForReview(answeredAndMarkedCount);
        section.setNotVisited(notVisitedCount);
        section.setAttempted(true);
        summaryList.remove(index);
        summaryList.add(0, section);
        viewModel.setQuizSummaryData(summaryList);
    }

    /**
     * Advances until a section has a first question, or stops at the last section. Example:
     * sections A and B empty and C with questions, starting at 0, ends with sectionIndex 2 and
     * currentSection C.
     */
    private void skipEmptySections() {
        int qIndex = quizManager.findFirstQuestionIndex(currentSection.getName());
        if (qIndex != -1) {
            return;
        }
        if (sectionIndex + 1 < sections.size()) {
            currentSection = (QuizSection) sections.get(sectionIndex + 1);
            sectionIndex = sectionIndex + 1;
            skipEmptySections();
        }
    }

    /**
     * Empty state is on only for adaptive tests outside review mode.
     */
    private void updateNavigationState() {
        if ((!isReviewMode) && isAdaptiveTest) {
            viewModel.setEmptyState(true);
        } else {
            viewModel.setEmptyState(false);
        }
    }

    /**
     * Adaptive tests page only through the current section. Example: first question 10 and last
     * question 14 give 5 pages. When the first index is -1, pageCount is left unchanged. Other
     * tests page through every question.
     */
    private void computeSectionPageCount() {
        if (isAdaptiveTest) {
            int startIndex = quizManager.findFirstQuestionIndex(currentSection.getName());
            int endIndex = quizManager.findLastQuestionIndex(currentSection.getName());
            if (startIndex == endIndex && startIndex != -1) {
                pageCount = 1;
            } else if (startIndex != -1) {
                pageCount = endIndex - startIndex + 1;
            }
        } else {
            pageCount = quizManager.getQuestionCount();
        }
    }

    private void setButtonListeners() {
        binding.reportButton.setOnClickListener(v -> onReportClick(v));
        binding.instructionsButton.setOnClickListener(v -> onInstructionsClick(v));
        binding.questionViewButton.setOnClickListener(v -> onInfoClick(v));
        binding.backButton.setOnClickListener(v -> onBackClick(v));
        binding.reportIcon.setOnClickListener(v -> onReportButtonClick(v));
        binding.nextButton.setOnClickListener(v -> onSubmitClick(v));
        binding.markReviewButton.setOnClickListener(v -> onSaveNextClick(v));
        binding.checkAnswerButton.setOnClickListener(v -> onCheckAnswerClick(v));
        binding.previousButton.setOnClickListener(v -> onPreviousClick(v));
        binding.clearButton.setOnClickListener(v -> onClearClick(v));
        binding.languageButton.setOnClickListener(v -> onLanguageToggleClick(v));
        binding.bookmarkButton.setOnClickListener(v -> onBookmarkClick(v));
    }

    private void setupDrawer() {
        binding.drawerButton.setOnClickListener(v -> onDrawerToggleClick(v));
        binding.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View view) {
                isDrawerOpen = true;
            }

            @Override
            public void onDrawerClosed(View view) {
                isDrawerOpen = false;
            }

            @Override
            public void onDrawerStateChanged(int i) {
            }

            @Override
            public void onDrawerSlide(View view, float v) {
            }
        });
    }

    /**
     * The adapter is built with the page count computed before it, so computeSectionPageCount must
     * run first.
     */
    private void setupPager() {
        pagerAdapter = new QuizPagerAdapter(getSupportFragmentManager(), this, this, pageCount);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("onPageSelected", position + "called");
                // Pager positions are section-relative, and adding sectionStartIndex gives the
                // absolute question index. Landing on a question of another section switches the
                // section list to it, once the page left is counted in its own section.
                int questionIndex = sectionStartIndex + position;
                // The next button reads "submit" on the last question of an adaptive section, or
                // on the last page outside review; otherwise it reads "save and next".
                if (quizManager.getQuestion(questionIndex).isLastQuestionOfSection() && isAdaptiveTest) {
                    binding.nextButton.setText(appLevel.getLocalizedString(R.string.submit, "submit"));
                } else if (!isReviewMode && position == totalQuestions - 1) {
                    binding.nextButton.setText(appLevel.getLocalizedString(R.string.submit, "submit"));
                } else {
                    binding.nextButton.setText(appLevel.getLocalizedString(R.string.save_and_next, "save_next"));
                }
                if (!isReviewMode) {
                    updateNavigationButtons(position);
                    // The language toggle is enabled only for multilingual questions.
                    if (hasMultiLanguage) {
                        if (quizManager.getQuestion(questionIndex).isMultilingual()) {
                            binding.languageButton.setEnabled(true);
                            binding.languageButton.setAlpha(1.0F);
                        } else {
                            binding.languageButton.setEnabled(false);
                            binding.languageButton.setAlpha(0.5F);
                        }
                    }
                    // Set from the session in initData; when it is on, each page is reloaded as it
                    // is selected.
                    if (shouldRefreshPage) {
                        pagerAdapter.reloadPage(position);
                    }
                    // Counts the page that was just left as skipped or marked, if it was never
                    // visited.
                    updateQuestionStatus(position);
                } else {
                    // In review mode the counts stay fixed and only the 1-based page tracking
                    // moves, one step per page change.
                    updateBookmarkIcon(questionIndex);
                    markedForReviewPending = false;
                    updateButtonsForPage(position);
                    int pageNum = position + 1;
                    if (pageNumber == pageNum) {
                        previousPage--;
                    } else if (pageNumber < pageNum) {
                        previousPage = pageNumber;
                        previousPage--;
                        pageNumber++;
                    } else {
                        previousPage = pageNumber;
                        previousPage--;
                        pageNumber--;
                    }
                }
                // Runs in every mode, and does nothing when the question belongs to the current
                // section.
                jumpToSection((quizManager.getQuestionGroup(questionIndex)));
            }
        });
    }

    private int timeSpentSeconds = 0;

    private void setupSectionList() {
        sectionListener = new ItemCallback() {
            @Override
            public void onSectionInfo(QuizSection section, int index) {
                showSectionInfo(((QuizSection) sections.get(index)).getName());
            }

            @Override
            public void onSectionSelected(QuizSection section, int sectionIndex,
                                          boolean sectionChanged) {
                // In adaptive tests user taps are ignored; only calls with sectionChanged set can
                // switch sections. Selecting the current section also does nothing.
                if ((!isAdaptiveTest || sectionChanged) && sectionIndex != currentSectionIndex) {
                    QuizSection newSection = (QuizSection) sections.get(sectionIndex);
                    ((QuizSection) sections.get(currentSectionIndex)).setActive(false);
                    int pageNum = quizManager.findQuestionIndex(newSection.getName());
                    // A section whose first question cannot be found keeps the old section active
                    // and shows a toast.
                    if (pageNum == -1) {
                        Toast.makeText(AssessmentPlayerActivity2.this,
                                getResources().getString(R.string.no_question_error), Toast.LENGTH_SHORT).show();
                    } else {
                        if (!sectionChanged && isAdaptiveTest) {
                            saveSectionSummary();
                        }
                        currentSectionIndex = sectionIndex;
                        currentSection = newSection;
                        ((QuizSection) sections.get(sectionIndex)).setActive(true);
                        if (quizManager.isSectionView()) {
                            loadSectionSummary();
                        }
                        // Adaptive sections rebuild the pager to cover only their own pages and
                        // open page 0. Other tests jump to the absolute index, because their pager
                        // covers every question.
                        if (isAdaptiveTest) {
                            sectionStartIndex = quizManager.findFirstQuestionIndex(currentSection.getName());
                            computeSectionPageCount();
                            pagerAdapter.setTotalPages(pageCount);
                            pageNumber = 1;
                            previousPage = 1;
                            pagerAdapter.notifyDataSetChanged();
                            setCurrentPage(0, sectionChanged);
                        } else {
                            setCurrentPage(pageNum, sectionChanged);
                        }
                        sectionAdapter.submitList(sections);
                        sectionAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        sectionAdapter = new QuizSectionAdapter(sectionListener, viewModel);
        binding.sectionList.setAdapter(sectionAdapter);
        sectionAdapter.submitList(sections);
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * A new dialog is created on each call and kept in reportDialog, so ErrorReportTask can close
     * it.
     */
    private void showReportDialog() {
        reportDialog = new ReportErrorDialogFragment();
        reportDialog.setListener(AssessmentPlayerActivity2.this);
        reportDialog.show(getSupportFragmentManager(), reportDialog.getTag());
    }

    /**
     * Opens the analytics screen with the assessment's ids and its post-submit message, then
     * closes this screen.
     */
    private void openAnalytics() {
        Intent intent = new Intent(this, AssessmentAnalyticsActivity.class);
        intent.putExtra("ASSESSMENT_id", assessmentId);
        intent.putExtra("ASSESSMENT_TITLE", assessmentTitle);
        intent.putExtra("ASSESSMENT_TYPE", assessmentType);
        intent.putExtra("INSTANT_REPORT", isInstantReport);
        intent.putExtra("POST_SUBMIT_MESSAGE", quizManager.getLastAnswer());
        startActivity(intent);
        finish();
    }

    @Override
    public void addBookmark(String index) {
        // The index string is the absolute question index that AddBookmarkTask parses.
        new AddBookmarkTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                new String[] {index}
        );
    }

    @Override
    public void removeBookmark(String index) {
        new RemoveBookmarkTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                new String[] {index}
        );
    }

    /**
     * Shows the summary fragment in section view, replacing anything in the container, and only
     * once until it is hidden. Without section view, navigation is triggered.
     */
    public void showSubmitFragment() {
        if (quizManager.isSectionView()) {
            saveSectionSummary();
            binding.submitContainer.setVisibility(View.VISIBLE);
            if (!isSubmitFragmentShown) {
                submitFragment = QuizSummaryFragment.newInstance();
                submitFragment.setListener(this);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, submitFragment).addToBackStack(null).commit();
                isSubmitFragmentShown = true;
            }
        } else {
            viewModel.triggerNavigate();
        }
    }


    /**
     * Opening the drawer pushes the live counts into the view model and refreshes the list. In
     * review mode this happens only after a language change.
     */
    public void toggleDrawer() {
        if (!isDrawerOpen) {
            isDrawerOpen = true;
            binding.drawerLayout.openDrawer(GravityCompat.END);
            if (!isReviewMode || languageChanged) {
                languageChanged = false;
                QuizSummaryDataModel selectedQuiz = new QuizSummaryDataModel("", 0, answeredCount, unansweredCount,
                        markedForReviewCount, answeredAndMarkedCount, notVisitedCount, false, false);
                viewModel.setSelectedQuiz(selectedQuiz);
                AssessmentLeftFragment2.refreshList();
            }
        } else {
            isDrawerOpen = false;
            binding.drawerLayout.closeDrawer(GravityCompat.END);
        }
    }

    @Override
    public void reportError(String errorMessage) {
        // A report still in progress is cancelled, so only the latest one finishes.
        if (errorReportTask != null) errorReportTask.cancel(true);
        String[] params = new String[]{
                errorMessage,
                pagerAdapter.getQuestionIdAt(viewPager.getCurrentItem())
        };
        errorReportTask = new ErrorReportTask();
        errorReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Called from onPageSelected when the page belongs to another section. Outside review, the old
     * section's counts are saved and the new ones loaded. Nothing happens outside section view, or
     * when the section name is unknown.
     */
    public void jumpToSection(String name) {
        if (name.equalsIgnoreCase(currentSection.getName())) return;
        int index = indexOfSection(name);
        if (index >= 0 && quizManager.isSectionView()) {
            if (!isReviewMode) saveSectionSummary();
            ((QuizSection) sections.get(currentSectionIndex)).setActive(false);
            currentSectionIndex = index;
            currentSection = (QuizSection) sections.get(index);
            ((QuizSection) sections.get(index)).setActive(true);
            sections.get(index);
            sectionAdapter.submitList(sections);
            sectionAdapter.notifyDataSetChanged();
            if (!isReviewMode) loadSectionSummary();
        }
    }

    /**
     * Serves course files to the WebView, decrypted by CourseDecryptManager. The name after the
     * last "/" of the decoded URL is the file name. Any decryption failure returns null.
     */
    @Override
    public WebResourceResponse interceptRequest(String documentUrl) {
        String url = URLDecoder.decode(documentUrl);
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        if (CourseDecryptManager.instance != null) {
            try {
                return CourseDecryptManager.instance.decrypt(url, assessmentId, fileName);
            } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException |
                     InvalidAlgorithmParameterException | InvalidKeyException e) {
                e.printStackTrace();
            }
        } else {
            try {
                String contentPath = getContentPath();
                CourseDecryptManager manager;
                // Content-scheme paths are storage-tree URIs. A folder named exactly after the
                // course is used first; failing that, the first child whose name contains the
                // course id. Any other path is read from the file system.
                if (contentPath.startsWith("content")) {
                    DocumentFile tree = DocumentFile.fromTreeUri(this,
                            Uri.parse(contentPath));
                    DocumentFile course = tree.findFile(courseId);
                    if (course == null) {
                        DocumentFile[] files = tree.listFiles();
                        if (files != null) {
                            for (DocumentFile file : files) {
                                if (file.getName().contains(courseId)) {
                                    course = tree.findFile(file.getName());
                                    break;
                                }
                            }
                        }
                    }
                    manager = CourseDecryptManager.forContent(this, courseId, course);
                } else {
                    manager = CourseDecryptManager.forPath(courseId,
                            contentPath);
                }
                return manager.decrypt(url, assessmentId, fileName);
            } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException |
                     InvalidAlgorithmParameterException | InvalidKeyException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Popping the back stack removes the fragment that showSubmitFragment or onSubmitClick added.
     */
    public void hideSubmitFragment() {
        binding.submitContainer.setVisibility(View.GONE);
        getSupportFragmentManager().popBackStack();
        isSubmitFragmentShown = false;
    }

    /**
     * Does nothing unless sectionIndex differs from currentSectionIndex, because onSectionSelected
     * ignores the current section.
     */
    public void refreshCurrentQuestion() {
        sectionListener.onSectionSelected(currentSection, sectionIndex, true);
    }

    /**
     * Preview shows one question with only the check button. Subjective questions hide that button
     * and get a remark and a list colour instead. The drawer is locked closed.
     */
    public void setupReadOnlyView() {
        if (hasMultiLanguage) {
            binding.languageButton.setVisibility(View.VISIBLE);
            binding.drawerButton.setVisibility(View.GONE);
            binding.timerText.setVisibility(View.GONE);
            binding.titleText.setVisibility(View.GONE);
        } else {
            binding.languageButton.setVisibility(View.GONE);
        }
        binding.headerLayout.setVisibility(View.GONE);
        binding.timerText.setVisibility(View.GONE);
        binding.questionStatusLayout.setVisibility(View.GONE);
        binding.sectionList.setVisibility(View.GONE);
        binding.clearButton.setVisibility(View.GONE);
        binding.previousButton.setVisibility(View.GONE);
        binding.markReviewButton.setVisibility(View.GONE);
        binding.checkAnswerButton.setVisibility(View.VISIBLE);
        binding.nextButton.setVisibility(View.GONE);
        QuestionEntity question = quizManager.getQuestion(0);
        if (question.getQuestionType().equals("subjective")) {
            binding.checkAnswerButton.setVisibility(View.GONE);
            question.setSolutionRemark(appLevel.getLocalizedString(R.string.subjective_question_remark, "subjective_question_remark"));
            question.setReviseListColor(getResources().getColor(R.color.galridex_blue));
        }
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void setLanguageToggleEnabled(boolean isEnabled) {
        if (isEnabled) {
            binding.languageButton.setEnabled(true);
            binding.languageButton.setAlpha(1.0f);
        } else {
            binding.languageButton.setEnabled(false);
            binding.languageButton.setAlpha(0.5f);
        }
    }

    /**
     * Maps a section-relative page to the drawer list's index through the question id. Callers
     * skip the update when the result is -1.
     */
    private int questionListIndex(int pg) {
        int index = sectionStartIndex + pg;
        String key = quizManager.getQuestion(index).getQuestionId();
        return AssessmentLeftFragment2.findQuestionIndex(key);
    }

    /**
     * Finds the question just left and, if it was not visited, counts it as unanswered: unanswered
     * goes up by 1, not visited and remaining go down by 1. Its status becomes markReview or
     * skipped. Forward example: pageNumber 1 to page 1 checks page 0 and sets pageNumber to 2.
     * Backward example: pageNumber 3 to page 1 checks page 2 and sets pageNumber to 2.
     */
    private void updateQuestionStatus(int pg) {
        // The same page also arrives here after setCurrentPage has already set pageNumber;
        // previousPage is then stepped back, and when it reaches -1 the lookup uses pageNumber
        // instead.
        if (pageNumber == pg + 1) {
            --previousPage;
            int index;
            if (previousPage != -1) {
                index = questionListIndex(previousPage);
            } else {
                index = questionListIndex(pageNumber);
            }
            if (index != -1 &&
                    ((ReviseQuestionsEntity) AssessmentLeftFragment2.questionList.get(index)).getQuestionStatus()
                            .equals("not_visited")) {
                ++unansweredCount;
                --notVisitedCount;
                --remainingCount;
                if (markedForReviewPending) {
                    ++markedForReviewCount;
                    ((ReviseQuestionsEntity) AssessmentLeftFragment2.questionList.get(index)).setQuestionStatus("markReview");
                } else {
                    ((ReviseQuestionsEntity) AssessmentLeftFragment2.questionList.get(index)).setQuestionStatus("skipped");
                }
            }
            markedForReviewPending = false;
        } else if (pageNumber < pg + 1) {
            previousPage = pageNumber - 1;
            int index;
            if (previousPage != -1) {
                index = questionListIndex(previousPage);
            } else {
                index = questionListIndex(pageNumber);
            }
            if (index != -1 &&
                    ((ReviseQuestionsEntity) AssessmentLeftFragment2.questionList.get(index)).getQuestionStatus()
                            .equals("not_visited")) {
                ++unansweredCount;
                --notVisitedCount;
                --remainingCount;
                if (markedForReviewPending) {
                    ++markedForReviewCount;
                    ((ReviseQuestionsEntity) AssessmentLeftFragment2.questionList.get(index)).setQuestionStatus("markReview");
                } else {
                    ((ReviseQuestionsEntity) AssessmentLeftFragment2.questionList.get(index)).setQuestionStatus("skipped");
                }
            }
            ++pageNumber;
            markedForReviewPending = false;
        } else {
            previousPage = pageNumber - 1;
            int index;
            if (previousPage != -1) {
                index = questionListIndex(previousPage);
            } else {
                index = questionListIndex(pageNumber);
            }
            if (index != -1 &&
                    ((ReviseQuestionsEntity) AssessmentLeftFragment2.questionList.get(index)).getQuestionStatus()
                            .equals("not_visited")) {
                ++unansweredCount;
                --notVisitedCount;
                --remainingCount;
                if (markedForReviewPending) {
                    ++markedForReviewCount;
                    ((ReviseQuestionsEntity) AssessmentLeftFragment2.questionList.get(index)).setQuestionStatus("markReview");
                } else {
                    ((ReviseQuestionsEntity) AssessmentLeftFragment2.questionList.get(index)).setQuestionStatus("skipped");
                }
            }
            --pageNumber;
            markedForReviewPending = false;
        }
    }

    /**
     * Matches names ignoring case. An unknown name returns 0, the first section, so callers cannot
     * tell a miss from the first section.
     */
    private int indexOfSection(String sectionName) {
        for (int i = 0; i < sectionNames.size(); i++) {
            if (((String) sectionNames.get(i)).equalsIgnoreCase(sectionName)) return i;
        }
        return 0;
    }

    @Override
    public void deleteUploadedFile(String fileName) {
        // The question name is kept in a field, because DeleteFileTask reads it instead of taking
        // a parameter.
        uploadFileName = fileName;
        new DeleteFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void chooseFile(String fileName) {
        uploadFileName = fileName;
        Intent intent = AppUtils.createFilePickerIntent();
        startActivityForResult(Intent.createChooser(intent,
                appLevel.getLocalizedString(R.string.select_file, "select_file")), 1234);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, so the chosen language survives recreation.
        outState.putString("LANGUAGE_KEY", language);
    }

    /**
     * Every button first gets a default visibility, then adjusts by position. isAutoAdvance is the
     * question's instant-solution flag. With showSolutionsImmediately set and no instant solution,
     * check replaces next and mark. Adaptive tests use the question's own first and last flags;
     * others use position 0 and totalQuestions - 1.
     */
    public void updateNavigationButtons(int position) {
        boolean isAutoAdvance = quizManager.getQuestion(sectionStartIndex + position).isShowInstantSolution();
        boolean isFirstQuestion = (position == 0);
        boolean isLastQuestion;

        if (isAdaptiveTest) {
            isFirstQuestion = quizManager.getQuestion(sectionStartIndex + position).isFirstQuestionOfSection();
            isLastQuestion = quizManager.getQuestion(sectionStartIndex + position).isLastQuestionOfSection();
        } else {
            isLastQuestion = (position == totalQuestions - 1);
        }

        // Default visibility
        binding.checkAnswerButton.setVisibility(View.GONE);
        binding.clearButton.setVisibility(View.VISIBLE);
        binding.nextButton.setVisibility(View.VISIBLE);
        binding.markReviewButton.setVisibility(View.VISIBLE);
        binding.previousButton.setVisibility(View.VISIBLE);

        // A one-question section still offers submit, with previous disabled.
        if (isFirstQuestion && isLastQuestion) {
            binding.previousButton.setEnabled(false);
            binding.markReviewButton.setVisibility(View.VISIBLE);
            binding.nextButton.setVisibility(View.VISIBLE);
            binding.nextButton.setText(appLevel.getLocalizedString(R.string.submit, "submit"));
            if (showSolutionsImmediately && !isAutoAdvance) {
                binding.checkAnswerButton.setVisibility(View.VISIBLE);
            }
        } else if (isFirstQuestion) {
            binding.previousButton.setEnabled(false);
            if (isAutoAdvance) {
                binding.checkAnswerButton.setVisibility(View.GONE);
            } else if (showSolutionsImmediately) {
                binding.nextButton.setVisibility(View.GONE);
                binding.markReviewButton.setVisibility(View.GONE);
                binding.checkAnswerButton.setVisibility(View.VISIBLE);
            }
        } else if (isLastQuestion) {
            binding.previousButton.setEnabled(true);
            if (isAutoAdvance) {
                binding.nextButton.setText(appLevel.getLocalizedString(R.string.submit, "submit"));
                binding.checkAnswerButton.setVisibility(View.GONE);
            } else if (showSolutionsImmediately) {
                binding.checkAnswerButton.setVisibility(View.VISIBLE);
                binding.nextButton.setVisibility(View.GONE);
                binding.markReviewButton.setVisibility(View.GONE);
            }
        } else {
            binding.previousButton.setEnabled(true);
            if (isAutoAdvance) {
                binding.checkAnswerButton.setVisibility(View.GONE);
            } else if (showSolutionsImmediately) {
                binding.nextButton.setVisibility(View.GONE);
                binding.markReviewButton.setVisibility(View.GONE);
                binding.checkAnswerButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clear and mark are always hidden here.
     */
    public void updateButtonsForPage(int position) {//update bottom navigation buttons for review mode
        binding.clearButton.setVisibility(View.GONE);
        binding.markReviewButton.setVisibility(View.GONE);
        binding.previousButton.setVisibility(View.VISIBLE);
        binding.nextButton.setText(getResources().getString(R.string.next));
        binding.drawerButton.setVisibility(View.VISIBLE);
        if (isReviewMode || !showSolutionsImmediately) {
            binding.checkAnswerButton.setVisibility(View.GONE);
        }
        // On the last page the next button turns invisible instead of gone, so the layout keeps
        // its place; a single page hides both buttons.
        boolean isFirstQuestion = position == 0, isLastQuestion = position == totalQuestions - 1;
        if (isFirstQuestion && isLastQuestion) {
            binding.previousButton.setVisibility(View.GONE);
            binding.nextButton.setVisibility(View.GONE);
        } else if (isFirstQuestion) {
            binding.previousButton.setEnabled(false);
            binding.nextButton.setVisibility(View.VISIBLE);
        } else if (isLastQuestion) {
            binding.previousButton.setEnabled(true);
            binding.nextButton.setVisibility(View.INVISIBLE);
        } else {
            binding.previousButton.setEnabled(true);
            binding.nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * SD-card courses live under the SD storage path plus the course id. Others live under the
     * default storage path plus the user id and the course id.
     */
    @Override
    public String getContentPath() {
        if (courseType.equalsIgnoreCase("sdcard")) {
            return sessionUtility.getStoragePath("sdcard") + File.separator + courseId;
        } else {
            return (sessionUtility.getStoragePath("")) + File.separator + appLevel.getUserId() + File.separator + courseId;
        }
    }

    @Override
    public boolean canDownloadCourse() {
        return isCourseAssessment && isCourseDownloaded;
    }

    @Override
    public boolean isReviewModeEnabled() {
        return isReviewMode;
    }

    /**
     * pageNumber is set before the pager moves, so the onPageSelected that follows sees a matching
     * page and takes the same-page branch of updateQuestionStatus.
     */
    public void setCurrentPage(int pg, boolean isSectionChanged) {
        previousPage = pageNumber;
        pageNumber = pg + 1;
        viewPager.setCurrentItem(pg);
    }

    @Override
    public String getAssessmentId() {
        return assessmentId;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public String getCourseId() {
        return courseId;
    }

    @Override
    public void onDone() {
        hideSubmitFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. The picker's display name and size columns supply the upload's
        // file name and length. Any failure, such as a missing cursor or column, shows an
        // open-file error.
        if ((requestCode == 1234) && (resultCode == -1)) {
            try {
                Uri fileUri = data.getData();
                try (Cursor cursor = getContentResolver().query(fileUri, null, null, null, null)) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    cursor.moveToFirst();
                    String fileName = cursor.getString(nameIndex);
                    long fileSize = cursor.getLong(sizeIndex);
                    uploadFile(fileUri, fileSize, fileName);
                }
            } catch (Exception ex) {
                Toast.makeText(this, appLevel.getLocalizedString(R.string.open_file_error,
                        "open_file_error"), Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isSolutionVisible() {
        // Solutions are visible when shown immediately or in preview.
        return showSolutionsImmediately || isPreview;
    }

    @Override
    public void showDisabledQuestion(int questionNumber, String sectionName) {
        binding.disabledQuestionText.setText(getString(R.string.quiz_disabled_question_text, questionNumber, sectionName));
        binding.disabledQuestionLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDisabledQuestion() {
        binding.disabledQuestionLayout.setVisibility(View.GONE);
    }

    /**
     * Back closes the summary first, then the drawer. Review and preview close the screen. Live
     * tests instead show a quit warning whose text depends on whether the test is adaptive or a
     * course test.
     */
    @Override
    public void onBackPressed() {
        if (isSubmitFragmentShown) {
            hideSubmitFragment();
        } else if (binding.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            toggleDrawer();
        } else if (isReviewMode || isPreview) {
            super.onBackPressed();
        } else {
            showQuitDialog(isAdaptiveTest ? appLevel.getLocalizedString(R.string.quit_quiz_warning, "quit_quiz_warning") :
                    (isCourseAssessment ? appLevel.getLocalizedString(R.string.cancel_test_alert_course, "cancel_test_alert_course") : appLevel.getLocalizedString(R.string.cancel_test_alert, "cancel_test_alert")));
        }
    }

    /**
     * The order matters: initData before the flags are used, buildSections before
     * initCurrentSection, and computeSectionPageCount before setupPager. totalQuestions is then
     * taken from the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLevel = ApplicationLevel.getInstance();
        sessionUtility = SessionUtility.getInstance(this);
        quizManager = ExamSession.getInstance();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_assessment_player2);
        viewModel = new ViewModelProvider(this).get(QuizViewModel.class);
        binding.setViewModel(viewModel);
        // Only the session key "CAT_2023" turns on adaptive mode.
        isAdaptiveTest = Objects.equals(quizManager.getSessionKey(), "CAT_2023");
        viewPager = binding.questionPager;

        initViews();

        // Restores the language saved in onSaveInstanceState, or uses "def" on a fresh start.
        if (savedInstanceState != null)
            language = savedInstanceState.getString("LANGUAGE_KEY");
        else
            language = "def";

        initData();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (appLevel.isSecureScreenEnabled())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setStatusBarColor(getResources().getColor(R.color.dark_grey));

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        updateNavigationState();
        viewModel.setHeaderName(quizManager.getUserId());
        if (languageMap.size() > 1) {
            hasMultiLanguage = true;
        }
        // Section view builds sections from one session list, other modes from another.
        if (quizManager.isSectionView()) {
            sectionNames = quizManager.getObjectiveList();
        } else {
            sectionNames = quizManager.getSectionList();
        }
        buildSections();
        initCurrentSection();

        computeSectionPageCount();
        setupPager();
        totalQuestions = pagerAdapter.getCount();
        updateBookmarkIcon(sectionStartIndex + viewPager.getCurrentItem());

        // The section's first counts come from its question range: first 10 and last 14 give 5 not
        // visited. Adaptive tests then use that number as totalQuestions.
        if (quizManager.isSectionView()) {
            int startIndex = quizManager.findFirstQuestionIndex(currentSection.getName());
            int endIndex = quizManager.findLastQuestionIndex(currentSection.getName());
            if (startIndex == endIndex && startIndex != -1) {
                notVisitedCount = 1;
            } else if (startIndex != -1) {
                notVisitedCount = endIndex - startIndex + 1;
            }
            remainingCount = notVisitedCount;

            if (isAdaptiveTest) {
                totalQuestions = remainingCount;
            }
        }

        // Layout mode is chosen in a fixed order: preview first, then review, then instant
        // solutions with the drawer locked and swiping off, then normal play.
        if (isPreview) {
            setupReadOnlyView();
        } else if (isReviewMode) {
            binding.instructionsButton.setVisibility(View.GONE);
            binding.instructionsDivider.setVisibility(View.GONE);
            binding.headerDivider.setVisibility(View.GONE);
            viewPager.setPagingEnabled(true);
            binding.questionViewButton.setVisibility(View.GONE);
            updateButtonsForPage(0);
            binding.reviewLayout.setVisibility(View.VISIBLE);
            binding.questionStatusLayout.setVisibility(View.GONE);
        } else if (showSolutionsImmediately) {
            binding.drawerButton.setVisibility(View.INVISIBLE);
            binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            updateNavigationButtons(0);
            viewPager.setPagingEnabled(false);
        } else {
            binding.drawerButton.setVisibility(View.VISIBLE);
            updateNavigationButtons(0);
            viewPager.setPagingEnabled(true);
        }

        setupSectionList();

        if (quizManager.isSectionView()) {
            buildSectionSummaries();
        }

        observeViewModel();

        if (quizManager.isTimed() || quizManager.isSectionView()) {
            binding.sectionList.setVisibility(View.VISIBLE);
        }

        if (hasMultiLanguage) {
            binding.languageButton.setVisibility(View.VISIBLE);
            setLanguageToggleEnabled(quizManager.getQuestion(0).isMultilingual());
        } else {
            binding.languageButton.setVisibility(View.GONE);
        }

        setupDrawer();

        if (isReviewMode) {
            binding.timerText.setVisibility(View.INVISIBLE);
        } else if (!isPreview) {
            // The clock starts only with time left; zero or less hides it. A running countdown is
            // restarted when the session uses question ids.
            if (sectionDurationMs > 0) {
                binding.timerText.setVisibility(View.VISIBLE);
                sectionTimer = new QuizCountDownTimer(sectionDurationMs, 1000);
                sectionTimer.start();
                if (sessionUtility.usesQuestionId()) {
                    sectionTimer.cancel();
                    sectionTimer.start();
                }
            } else {
                binding.timerText.setVisibility(View.INVISIBLE);
            }
        }

        setButtonListeners();
    }

    @Override
    public void onResume() {
        // Review mode runs no timers. Otherwise auto-save starts and marks the screen active, and
        // course tests also start time reporting.
        if (!isReviewMode) {
            isActive = true;
            if (isCourseAssessment) {
                startTimeUpdateTimer();
            }
            startAutoSaveTimer();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (!isReviewMode) {
            isActive = false;
            if (isCourseAssessment) {
                // The partial minute is reported before the time timer stops, so no time is lost
                // between ticks.
                sendTimeOnPause();
                stopTimeUpdateTimer();
            }
            stopAutoSaveTimer();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Static fields outlive this instance, so sectionStartIndex and sectionTimer are reset
        // here, together with the QuizState flags. Timers and the spinner are also cleared before
        // the activity goes.
        assessmentId = "";
        QuizState.resetOnDestroy = true;
        QuizState.keepState = false;
        sectionStartIndex = 0;
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
            autoSaveTimer = null;
        }
        if (sectionTimer != null) {
            sectionTimer.cancel();
            sectionTimer = null;
        }
        if (isCourseAssessment) {
            stopTimeUpdateTimer();
        }
        dismissProgressDialog();
        super.onDestroy();
    }

}
