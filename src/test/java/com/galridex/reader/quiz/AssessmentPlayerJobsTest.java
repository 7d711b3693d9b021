/*
 * Robolectric tests for the assessment player activity, run against a fresh backend with a
 * logged-in user. open runs NextBookmarkTask from a bare host activity and builds the player from
 * the intent that task started. It keeps the controller so that tearDown can pause, stop and
 * destroy the player before the backend stops. Helpers find a question page's fragment by its
 * INDEX argument, click answer buttons by their letter tag, and lay out a RecyclerView to reach
 * one of its rows. The tests check results both on screen and in the first quizAttempts entry of
 * the backend's data.
 */
package com.galridex.reader.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.activity.AssessmentAnalyticsActivity;
import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.utility.NextBookmarkTask;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/** The assessment player's own jobs: question types, mark for review, bookmarks, sections, section timer, auto-save. */
@RunWith(RobolectricTestRunner.class)
public class AssessmentPlayerJobsTest {
    private BackendServer backend;
    /**
     * Set only by open, so it stays null in a test that never opens a player; tearDown checks for
     * that.
     */
    private ActivityController<AssessmentPlayerActivity2> controller;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        QuizTestSupport.logIn();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();   // stops its timers, resets its shared state
        backend.stop();
    }

    /** Opens the assessment as the app does (NextBookmarkTask fetches it and starts the player). */
    private AssessmentPlayerActivity2 open(String id) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The player is built from the intent taken off the host by nextStarted, so it receives
        // whatever extras the task put on that intent.
        new NextBookmarkTask(host, "", id, false, "").execute();
        controller = Robolectric.buildActivity(AssessmentPlayerActivity2.class, QuizTestSupport.nextStarted(host)).setup();
        return controller.get();
    }

    /**
     * A page counts only when its INDEX argument matches and its view exists, so a page whose view
     * has not been created fails with the same AssertionError as a missing page.
     */
    private static View page(AssessmentPlayerActivity2 player, int index) {
        for (Fragment f : player.getSupportFragmentManager().getFragments())
            if (f.getArguments() != null && f.getArguments().getInt("INDEX", -1) == index && f.getView() != null) return f.getView();
        throw new AssertionError("no page " + index);
    }

    private static ViewGroup answers(AssessmentPlayerActivity2 player, int index) {
        return page(player, index).findViewById(R.id.answer_container);
    }

    private static String number(AssessmentPlayerActivity2 player, int index) {
        return ((TextView) page(player, index).findViewById(R.id.question_number)).getText().toString();
    }

    /**
     * Recurses into nested groups and clicks every CompoundButton whose tag equals the letter; a
     * click toggles a CheckBox, so picking the same letter twice on a multi-answer question would
     * clear it.
     */
    private static void pick(ViewGroup group, String letter) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ViewGroup) pick((ViewGroup) v, letter);
            else if (v instanceof CompoundButton && letter.equals(v.getTag())) v.performClick();
        }
    }

    private static View row(AssessmentPlayerActivity2 player, int listId, int position) {
        RecyclerView list = player.findViewById(listId);
        // The width is exactly 1080 and the height at most 1920, and layout uses the measured
        // height; a row past that height has no view holder, so itemView on the returned null
        // would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each test starts its own backend and makes one attempt, and the tests read index 0 as that
     * attempt.
     */
    private JsonObject attempt() {
        return backend.data().getAsJsonArray("quizAttempts").get(0).getAsJsonObject();
    }

    @Test
    public void singleMultipleAndFillInQuestionsAreAnsweredAndTheirResponsesSaved() throws Exception {
        AssessmentPlayerActivity2 player = open("quiz-pa-types");
        View next = player.findViewById(R.id.next_button);
        // Question 1 is single-choice, so a RadioGroup is the first child of its answer container.
        assertTrue(answers(player, 0).getChildAt(0) instanceof RadioGroup);
        pick(answers(player, 0), "B");
        next.performClick();
        QuizTestSupport.waitFor(() -> true);
        // Question 2 takes several answers: A and C are each clicked once and are stored together
        // as ["A","C"].
        pick(answers(player, 1), "A");
        pick(answers(player, 1), "C");
        next.performClick();
        QuizTestSupport.waitFor(() -> true);
        ((EditText) answers(player, 2).getChildAt(0)).setText("ten");
        next.performClick();   // Submit on the last question

        assertEquals(AssessmentAnalyticsActivity.class.getName(), QuizTestSupport.nextStarted(player).getComponent().getClassName());
        JsonObject responses = attempt().getAsJsonObject("responses");
        assertEquals("[\"B\"]", responses.get("quiz-pa-t1").toString());
        assertEquals("[\"A\",\"C\"]", responses.get("quiz-pa-t2").toString());
        assertEquals("[\"ten\"]", responses.get("quiz-pa-t3").toString());
        assertEquals(6, attempt().get("marksObtained").getAsInt());
    }

    @Test
    public void markForReviewMarksTheQuestionInTheDrawerAndMovesOn() throws Exception {
        AssessmentPlayerActivity2 player = open("quiz-pa-types");
        // markedForReviewCount is static, so it is read before the click and the check is
        // relative; a count left by an earlier player in the same process does not break the
        // assertion.
        int marked = AssessmentPlayerActivity2.markedForReviewCount;
        player.findViewById(R.id.mark_review_button).performClick();
        QuizTestSupport.waitFor(() -> true);
        // Marking for review also moves the pager on, from question 0 to 1.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) player.findViewById(R.id.question_pager)).getCurrentItem());
        assertEquals(marked + 1, AssessmentPlayerActivity2.markedForReviewCount);
        // an answered question marked for review becomes answered-and-marked
        pick(answers(player, 1), "A");
        player.findViewById(R.id.mark_review_button).performClick();
        QuizTestSupport.waitFor(() -> true);
        player.findViewById(R.id.drawer_button).performClick();
        // Each drawer row is a single TextView that holds the question label, two spaces and the
        // state name.
        assertEquals("Q1  markReview", ((TextView) row(player, R.id.questions_recycler, 0)).getText().toString());
        assertEquals("Q2  answeredMarkReview", ((TextView) row(player, R.id.questions_recycler, 1)).getText().toString());
    }

    @Test
    public void aQuestionIsBookmarkedAndTheBookmarkDeletedAgain() throws Exception {
        AssessmentPlayerActivity2 player = open("quiz-pa-types");
        View bookmark = player.findViewById(R.id.bookmark_button);
        bookmark.performClick();
        // The toast marks the end of the server call, so the stored bookmark is read only after
        // the toast appears.
        QuizTestSupport.waitFor(() -> "Bookmark added".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject stored = backend.data().getAsJsonArray("quizBookmarks").get(0).getAsJsonObject();
        assertEquals("quiz-pa-t1", stored.get("questionId").getAsString());
        assertEquals("quiz-pa-types", stored.get("assessmentId").getAsString());

        // A second click on the same question removes the bookmark, which leaves quizBookmarks
        // empty.
        bookmark.performClick();
        QuizTestSupport.waitFor(() -> "Bookmark removed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Bookmark removed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.data().getAsJsonArray("quizBookmarks").size());
    }

    @Test
    public void choosingASectionShowsItsFirstQuestion() throws Exception {
        AssessmentPlayerActivity2 player = open("quiz-pa-sections");
        // Row 1 of section_list is the second section; its first question sits at pager index 2
        // and is labelled Q3.
        View verbal = row(player, R.id.section_list, 1);
        verbal.performClick();
        QuizTestSupport.waitFor(() -> true);
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) player.findViewById(R.id.question_pager)).getCurrentItem());
        assertEquals("Q3", number(player, 2));
    }

    @Test
    public void sectionTimeUpHandsOverToTheNextSectionAndTheLastOneSubmits() throws Exception {
        AssessmentPlayerActivity2 player = open("quiz-pa-cat");
        pick(answers(player, 0), "A");
        // idleFor moves the main looper's clock 61 s ahead, one second past the first section's
        // minute, and runs any timer callbacks that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));   // Quants: 1 minute
        View banner = player.findViewById(R.id.next_section_banner);
        QuizTestSupport.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Q3", number(player, 2));
        // The timer restarts at the next section's two minutes, shown in hours, minutes and
        // seconds.
        assertEquals("00:02:00", ((TextView) player.findViewById(R.id.timer_text)).getText().toString());
        // When a section's time runs out, that section is submitted and its answer saved on the
        // server before the player moves on.
        assertEquals("[\"Quants\"]", attempt().get("sectionsSubmitted").toString());
        assertEquals("[\"A\"]", attempt().getAsJsonObject("responses").get("quiz-pa-c1").toString());

        // 121 s passes the last section's two minutes, and the end of that section submits the
        // whole attempt and opens analytics.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));  // Verbal: 2 minutes, the last section
        assertEquals(AssessmentAnalyticsActivity.class.getName(), QuizTestSupport.nextStarted(player).getComponent().getClassName());
        assertEquals("submitted", attempt().get("status").getAsString());
    }

    @Test
    public void answersAreAutoSavedToTheServer() throws Exception {
        AssessmentPlayerActivity2 player = open("quiz-pa-types");
        pick(answers(player, 0), "B");
        // Up to five waits, in case one wait ends before the periodic save has run; the loop stops
        // as soon as the response is stored.
        for (int i = 0; i < 5 && attempt().getAsJsonObject("responses").get("quiz-pa-t1") == null; i++)
            QuizTestSupport.waitFor(() -> attempt().getAsJsonObject("responses").get("quiz-pa-t1") != null);   // every 30 s
        assertEquals("[\"B\"]", attempt().getAsJsonObject("responses").get("quiz-pa-t1").toString());
        // An auto-save leaves the attempt open, so its status stays started.
        assertEquals("started", attempt().get("status").getAsString());

        backend.data().getAsJsonObject("sessions").keySet().clear(); // the server drops the session
        // C is the answer the next save would send; the server refuses that save, so the stored
        // response stays B, as the last assertion checks.
        pick(answers(player, 0), "C");
        for (int i = 0; i < 5 && shadowOf(player).peekNextStartedActivity() == null; i++)
            QuizTestSupport.waitFor(() -> shadowOf(player).peekNextStartedActivity() != null);   // the next save logs the learner out
        assertEquals("", com.galridex.applicationlevel.ApplicationLevel.getInstance().getAuthToken()); // logged out
        // The intent the player started is passed through SplashScreenActivityTest.startSplash,
        // and the activity it leads to must be the login screen.
        assertEquals("com.galridex.reader.onboarding.activities.LoginActivity",
                com.galridex.reader.activity.SplashScreenActivityTest.startSplash(shadowOf(player).getNextStartedActivity()).getComponent().getClassName());
        assertEquals("[\"B\"]", attempt().getAsJsonObject("responses").get("quiz-pa-t1").toString());
    }
}
