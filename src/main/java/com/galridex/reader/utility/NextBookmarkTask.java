/*
 * Runs one server request off the main thread, turns its JSON into an ExamSession, and then starts
 * the player. doInBackground picks the endpoint by mode and returns either a user-facing message
 * or null. On success, fillSession writes the questions, sections, timing, languages and saved
 * responses into the session. onPostExecute shows a non-null message as a toast, or opens
 * AssessmentPlayerActivity2 when it gets null, so the session is always filled before the player
 * starts. The constructors only set fields, so which one was used fixes the mode.
 */
package com.galridex.reader.utility;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galridex.reader.R;
import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.entities.QuestionEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.api.ApiClient;
import app.api.HttpResponse;

/**
 * Opens an assessment: fetches its questions (the server starts or resumes the learner's attempt, and refuses
 * when the attempts are used up or the assessment is paid for and not bought), fills the ExamSession and starts
 * the player. The ExamSession's getter names do not say what they hold; the player reads them as below
 * (AssessmentPlayerActivity2.initData): currentQuestionId = assessment type, userId = title, testId = id,
 * examName = course id, testTitle = course type, examCode = index label, hintShown = course assessment,
 * calculatorEnabled = course downloaded, hasResults = controlled flow, skipEnabled = instant report,
 * lastAnswer = post-submit message, showSolutions = bookmark support, answerMap = languages,
 * remainingTime = time already spent (ms), startTime = when this sitting started, paused = preview,
 * sessionToken = next-bookmark label, sessionKey = template type ("CAT_2023": adaptive, one timed section at a time),
 * sectionCounters = the sections with their durations in minutes.
 */
public class NextBookmarkTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    /**
     * Empty-string defaults let fillSession store these values without null checks; the preview
     * constructor leaves every field but nextBookmarkLabel empty.
     */
    private String title = "", assessmentId = "", courseId = "", courseType = "", index = "", nextBookmarkLabel = "",
            postSubmitMessage = "";
    /**
     * All are false unless a constructor sets them; only the bookmark constructor sets preview,
     * which switches doInBackground to the bookmark endpoint.
     */
    private boolean instantReport, bookmarkSupport, isDownloaded, isControlledFlow, preview;

    /** The next bookmarked question, shown alone in preview. */
    public NextBookmarkTask(Context context, String nextBookmarkLabel) {
        this.context = context;
        this.nextBookmarkLabel = nextBookmarkLabel;
        this.preview = true;
    }

    /** A library assessment (not part of a course). */
    public NextBookmarkTask(Context context, String title, String assessmentId, boolean instantReport, String postSubmitMessage) {
        this.context = context;
        this.title = title;
        this.assessmentId = assessmentId;
        this.instantReport = instantReport;
        this.postSubmitMessage = postSubmitMessage;
    }

    /** An assessment of a course. */
    public NextBookmarkTask(Context context, String title, String itemId, String courseId, String courseType, boolean instantReport,
                            boolean bookmarkSupport, boolean isDownloaded, boolean isControlledFlow, String index, boolean isSample,
                            boolean isCompleted, String templateType) {
        // Chains to the library constructor with an empty post-submit message, then turns null
        // course values into empty strings so that fillSession's courseId.isEmpty() check never
        // sees null.
        this(context, title, itemId, instantReport, "");
        this.courseId = courseId == null ? "" : courseId;
        this.courseType = courseType == null ? "" : courseType;
        this.bookmarkSupport = bookmarkSupport;
        this.isDownloaded = isDownloaded;
        this.isControlledFlow = isControlledFlow;
        this.index = index == null ? "" : index;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // When offline, no request is made and the no-internet text becomes the toast.
        if (!AppUtils.isNetworkAvailable(context)) return context.getString(R.string.nointernet);
        try {
            Map<String, String> params = new HashMap<>();
            HttpResponse response;
            // Preview asks for the question after the given bookmark label; otherwise it requests
            // the assessment's questions along with the course id, which is empty for a library
            // assessment.
            if (preview) {
                params.put("after", nextBookmarkLabel);
                response = ApiClient.requestWithSessionCheck("bookmark/assessment/question/next", params, true);
            } else {
                params.put("courseId", courseId);
                response = ApiClient.requestWithSessionCheck("assessments/" + assessmentId + "/questions", params, true);
            }
            if (response == null) return context.getString(R.string.somethingwentwrong);
            // The body is parsed before the status is checked, so a non-JSON error body lands in
            // the catch and shows the generic message instead of the server's.
            JSONObject json = new JSONObject(response.getBody());
            if (response.getStatusCode() != 200) return json.optString("message", context.getString(R.string.somethingwentwrong));
            fillSession(json);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return context.getString(R.string.somethingwentwrong);
        }
    }

    private void fillSession(JSONObject json) throws Exception {
        ExamSession session = ExamSession.createInstance();
        ArrayList<QuestionEntity> questions = new ArrayList<>();
        ArrayList<String> sections = new ArrayList<>();
        // The questions array, each question's _id and its text object are required, and
        // getJSONArray, getString and getJSONObject throw without them; the other fields fall back
        // to an empty string, "0" or false.
        JSONArray array = json.getJSONArray("questions");
        for (int i = 0; i < array.length(); i++) {
            JSONObject q = array.getJSONObject(i);
            QuestionEntity entity = new QuestionEntity();
            entity.setQuestionId(q.getString("_id"));
            entity.setQuestionType(q.optString("type"));
            entity.setSection(q.optString("section"));
            entity.setObjective(q.optString("section"));
            entity.setMark(q.optString("mark", "0"));
            entity.setPenalty(q.optString("penalty", "0"));
            entity.setPartialMark(q.optString("partialMark", "0"));
            entity.setSolutionRemark(q.optString("solution"));
            // Any solution key, even an empty one, turns on the instant solution.
            entity.setShowInstantSolution(q.has("solution"));
            entity.setBookmark(q.optBoolean("bookmarked"));
            entity.setBookMarkId(q.optString("bookmarkId"));
            JSONObject text = q.getJSONObject("text");
            for (Iterator<String> keys = text.keys(); keys.hasNext(); ) {
                String key = keys.next();
                entity.getQuestionText().put(key, text.getString(key));
            }
            // More than one language key in text marks the question as multilingual.
            entity.setMultilingual(text.length() > 1);
            JSONArray options = q.optJSONArray("options");
            for (int j = 0; options != null && j < options.length(); j++) entity.getOptions().add(options.getString(j));
            // Sections keep the order in which they first appear and are listed once each, so
            // questions in sections A, A, B, A give [A, B].
            if (!sections.contains(entity.getSection())) sections.add(entity.getSection());
            questions.add(entity);
        }
        for (int i = 0; i < questions.size(); i++) {
            QuestionEntity q = questions.get(i);
            // The flags compare neighbours only: with sections A, A, B, A the first question
            // starts A, the second ends it, the third both starts and ends B, and the fourth
            // starts and ends A again.
            q.setFirstQuestionOfSection(i == 0 || !questions.get(i - 1).getSection().equals(q.getSection()));
            q.setLastQuestionOfSection(i == questions.size() - 1 || !questions.get(i + 1).getSection().equals(q.getSection()));
        }
        session.setQuestions(questions);
        session.setSectionList(sections);
        session.setObjectiveList(sections);
        // Server values take precedence and the constructor's values are the fallback; an
        // assessment without a type is treated as practice.
        session.setTestId(json.optString("_id", assessmentId));
        session.setUserId(json.optString("title", title));
        session.setCurrentQuestionId(json.optString("type", "practice"));
        session.setExamName(courseId);
        session.setTestTitle(courseType);
        session.setExamCode(index);
        session.setHintShown(!courseId.isEmpty());
        session.setCalculatorEnabled(isDownloaded);
        session.setHasResults(isControlledFlow);
        session.setSkipEnabled(instantReport);
        session.setLastAnswer(postSubmitMessage);
        session.setShowSolutions(bookmarkSupport);
        session.setPaused(preview);
        session.setSessionToken(json.optString("nextBookmarkLabel", ""));
        session.setSectionView(json.optBoolean("sectionView"));
        session.setSessionKey(json.optString("templateType"));
        // Each timed section keeps its name, which is required, and its duration in minutes, which
        // is 0 when absent.
        ArrayList<QuizSection> counters = new ArrayList<>();
        JSONArray timed = json.optJSONArray("sections");
        for (int i = 0; timed != null && i < timed.length(); i++) {
            QuizSection counter = new QuizSection();
            counter.setName(timed.getJSONObject(i).getString("name"));
            counter.setDurationMinutes(timed.getJSONObject(i).optInt("duration"));
            counters.add(counter);
        }
        session.setSectionCounters(counters);
        session.setTimed(json.optInt("totalTime") > 0);
        // totalTime is in minutes and timeSpent in milliseconds, so 30 minutes with 120000 ms
        // spent gives 1800000 − 120000 = 1680000 ms; the session counts as timed only when
        // totalTime is above 0.
        session.setDurationMillis(json.optLong("totalTime") * 60000L - json.optLong("timeSpent"));
        session.setRemainingTime(json.optLong("timeSpent"));
        session.setStartTime(System.currentTimeMillis());
        HashMap<String, String> languages = new HashMap<>();
        JSONObject langs = json.optJSONObject("languages");
        // When languages is absent, the loop walks an empty list and the map stays empty; saved
        // responses are handled the same way.
        for (Iterator<String> keys = langs == null ? new ArrayList<String>().iterator() : langs.keys(); keys.hasNext(); ) {
            String key = keys.next();
            languages.put(key, langs.getString(key));
        }
        session.setAnswerMap(languages);
        // The response record is initialised first, and then the server's saved responses are put
        // into it under their keys.
        session.initResponseJson();
        JSONObject saved = json.optJSONObject("responses");
        for (Iterator<String> keys = saved == null ? new ArrayList<String>().iterator() : saved.keys(); keys.hasNext(); ) {
            String key = keys.next();
            session.putResponseArray(key, saved.getJSONArray(key));
        }
    }

    @Override
    protected void onPostExecute(String error) {
        // A non-null result is a message for the user; null means fillSession finished without
        // throwing.
        if (error != null) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            return;
        }
        context.startActivity(new Intent(context, AssessmentPlayerActivity2.class));
    }
}
