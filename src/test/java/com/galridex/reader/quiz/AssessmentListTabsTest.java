/*
 * Robolectric tests that host the assessment list fragment in a bare activity, once per tab title,
 * and check the text it renders from a backend started fresh for each test. setUp starts the
 * backend and logs in, and tearDown stops it. tabTexts builds a host activity, passes the tab
 * through the TAB_TITLE argument, waits until the list has items, forces a layout and gathers
 * every TextView's text through collect. The test also calls the API directly, so that a submitted
 * sitting shows in the Recent tab and the attempt and purchase limits can be checked.
 */
package com.galridex.reader.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.fragments.AssessmentListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.ApiClient;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AssessmentListTabsTest {
    /**
     * Started in setUp and stopped in tearDown; the test reads and edits its data() JSON directly.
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
     * Each call builds a new host activity and fragment, so one tab's state never carries into the
     * next tab that is read.
     */
    private static List<String> tabTexts(String tab) throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AssessmentListFragment fragment = new AssessmentListFragment();
        Bundle args = new Bundle();
        args.putString("TAB_TITLE", tab);
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so getView() on the next line is
        // non-null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.org_assessments_category_gridview);
        // The list fills from the server after the view exists, so this waits for an adapter
        // holding at least one item; a tab with no items would never meet this condition.
        QuizTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // A RecyclerView creates item views only during layout, so it is measured and laid out in
        // a 1080 by 4000 box; rows that fall below that height get no views and their text is not
        // collected.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    /**
     * Pre-order walk: a view's own text is added before its children's text, so the list follows
     * the on-screen nesting order.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void allUpcomingAndRecentTabsListTheServersAssessments() throws Exception {
        List<String> all = tabTexts("All Assessments");
        // The message is the whole list, so a failure shows exactly what was rendered.
        assertTrue(all.toString(), all.contains("Mathematics") && all.contains("Physics") && all.contains("Chemistry"));

        List<String> upcoming = tabTexts("Upcoming");
        assertTrue(upcoming.toString(), upcoming.contains("Chemistry finals") && upcoming.contains("Take Test"));

        // one submitted sitting: Q1 right (+1)
        Map<String, String> p = new HashMap<>();
        // The questions are fetched, an answer is posted and the quiz is submitted, in the order a
        // learner would take them.
        ApiClient.requestGet("assessments/quiz-a3/questions", p);
        p.put("answers", "{\"quiz-a3-q1\":[\"B\"]}");
        ApiClient.postForm("assessments/quiz-a3/questions/attempted/update", p);
        // Submit goes to the v1 path with an empty form, and the 200 is checked before the Recent
        // tab is read.
        assertEquals(200, ApiClient.postForm("v1/assessments/quiz-a3/submit", new HashMap<>()).getStatusCode());
        List<String> recent = tabTexts("Recent");
        assertTrue(recent.toString(), recent.contains("Physics: one attempt only"));

        // the one attempt is used up
        assertEquals(403, ApiClient.requestGet("assessments/quiz-a3/questions", new HashMap<>()).getStatusCode());
        // a paid assessment opens only once bought
        assertEquals(403, ApiClient.requestGet("assessments/quiz-a2/questions", new HashMap<>()).getStatusCode());
        // Writing an enrollment for u-100 and quiz-a2 straight into the backend data is what turns
        // the 403 above into the 200 below.
        backend.data().getAsJsonArray("enrollments").add(com.google.gson.JsonParser.parseString("{\"userId\":\"u-100\",\"itemId\":\"quiz-a2\"}"));
        assertEquals(200, ApiClient.requestGet("assessments/quiz-a2/questions", new HashMap<>()).getStatusCode());
    }
}
