/*
 * Walks one practice quiz from its overview screen to the analytics report against a fresh local
 * backend, with a learner logged in. The overview's start button gives the intent for the player.
 * Each player page is found through its fragment's INDEX argument. Choices are picked by the tag
 * on each choice button, and the last page takes typed text. That page's Submit opens the report,
 * and the test then checks the report's score and the attempt the backend stored.
 */
package com.galridex.reader.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galridex.reader.R;
import com.galridex.reader.activity.AssessmentAnalyticsActivity;
import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.activity.QuizOverviewActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AssessmentPlayerTest {
    /**
     * Started fresh before each test and stopped after it, so an attempt stored by one test never
     * reaches the next.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        QuizTestSupport.logIn();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Takes the first fragment whose INDEX argument equals index and whose view exists. The
     * default of -1 keeps fragments without that argument from matching. A page whose view is not
     * yet created counts as missing and fails the test.
     */
    private static ViewGroup answers(AssessmentPlayerActivity2 player, int index) {
        for (Fragment f : player.getSupportFragmentManager().getFragments())
            if (f.getArguments() != null && f.getArguments().getInt("INDEX", -1) == index && f.getView() != null)
                return f.getView().findViewById(R.id.answer_container);
        throw new AssertionError("no page " + index);
    }

    /**
     * Walks the view tree depth-first and clicks every CompoundButton tagged with the letter,
     * however deeply it is nested. A letter with no match clicks nothing.
     */
    private static void pick(ViewGroup group, String letter) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ViewGroup) pick((ViewGroup) v, letter);
            else if (v instanceof CompoundButton && letter.equals(v.getTag())) v.performClick();
        }
    }

    @Test
    public void overviewStartsTheTestAndSubmittedAnswersAreScoredAgainstTheKey() throws Exception {
        // Every count goes in as a string. TOTAL_MARKS of 14 is the denominator the report must
        // show.
        Intent start = new Intent().putExtra("TITLE", "Algebra basics").putExtra("ITEM_ID", "quiz-a1").putExtra("COURSE_ID", "")
                .putExtra("COURSE_TYPE", "").putExtra("QUIZ_STATE", "STARTED").putExtra("TOTAL_QUESTIONS", "4")
                .putExtra("TOTAL_TIME", "30").putExtra("TOTAL_MARKS", "14").putExtra("TOTAL_ATTEMPTS", "3").putExtra("QUIZ_TYPE", "practice");
        QuizOverviewActivity overview = Robolectric.buildActivity(QuizOverviewActivity.class, start.setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), QuizOverviewActivity.class)).setup().get();
        overview.findViewById(R.id.start_button).performClick();

        AssessmentPlayerActivity2 player = Robolectric.buildActivity(AssessmentPlayerActivity2.class,
                QuizTestSupport.nextStarted(overview)).setup().get();
        View next = player.findViewById(R.id.next_button);

        pick(answers(player, 0), "B");            // right: +4
        next.performClick();
        // The condition is already true, so the call matters only for what waitFor does around its
        // check, before the next page's fragment is looked up.
        QuizTestSupport.waitFor(() -> true);
        pick(answers(player, 1), "C");            // right: +4
        next.performClick();
        QuizTestSupport.waitFor(() -> true);
        pick(answers(player, 2), "A");            // only one of A and C: wrong, -2
        next.performClick();
        QuizTestSupport.waitFor(() -> true);
        ((EditText) answers(player, 3).getChildAt(0)).setText("9");   // right: +2
        // The button's label changes only on the last page, so this also proves the player reached
        // page index 3.
        assertEquals("Submit", ((TextView) next).getText().toString());
        next.performClick();

        Intent result = QuizTestSupport.nextStarted(player);
        assertEquals(AssessmentAnalyticsActivity.class.getName(), result.getComponent().getClassName());
        AssessmentAnalyticsActivity report = Robolectric.buildActivity(AssessmentAnalyticsActivity.class, result).setup().get();
        TextView score = report.findViewById(R.id.analytics_score);
        QuizTestSupport.waitFor(() -> score.getText().length() > 0);
        // The marks add up as 4 + 4 - 2 + 2 = 8 of 14, so this also checks that the partly chosen
        // answer costs its negative mark.
        assertEquals("Score: 8 / 14", score.getText().toString());
        JsonObject attempt = backend.data().getAsJsonArray("quizAttempts").get(0).getAsJsonObject();
        assertEquals("submitted", attempt.get("status").getAsString());
        // The typed answer for the fourth question must be stored under that question's id in the
        // attempt's responses.
        assertNotNull(attempt.getAsJsonObject("responses").get("quiz-a1-q4"));
    }
}
