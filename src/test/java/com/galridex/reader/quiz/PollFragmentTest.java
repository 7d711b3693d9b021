/*
 * Feeds a PollFragment a live poll through the activity-scoped LiveClassViewModel and checks its
 * views after each step: the poll's arrival, a click on an answer, the end stats, then the opened
 * results. After each view-model change, one main-looper idle lets posted updates reach the views
 * before they are read.
 */
package com.galridex.reader.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.fragments.PollFragment;
import com.galridex.reader.models.PollAnswerStats;
import com.galridex.reader.models.PollDetail;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.livesession.LiveClassViewModel;

@RunWith(RobolectricTestRunner.class)
public class PollFragmentTest {

    @Test
    public void answeringALivePollShowsTheVerdictAndTheAnswerShares() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PollFragment fragment = new PollFragment();
        // commitNow attaches the fragment synchronously, so requireView below finds a view already
        // created.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        LiveClassViewModel viewModel = new ViewModelProvider(host).get(LiveClassViewModel.class);

        // the class's poll arrives (POLL_CREATE): a single-correct poll with four options, open for a minute
        viewModel.setPollDetail(new Gson().fromJson("{\"id\":\"p1\",\"pollNumber\":2,\"type\":\"SINGLE_CORRECT\",\"pollOptions\":4,"
                + "\"active\":true,\"includeInLeaderBoard\":true,\"endEpoch\":" + (System.currentTimeMillis() + 60000) + "}", PollDetail.class));
        // With a condition that is already true, the wait loop runs zero rounds, which leaves a
        // single idle of the main looper.
        QuizTestSupport.waitFor(() -> true);
        View root = fragment.requireView();
        RecyclerView options = root.findViewById(R.id.rvOptions);
        // Without an explicit measure and layout, the RecyclerView binds no rows and getChildAt
        // would return null; 1080 by 2000 leaves room for all four.
        options.measure(0, 0);
        options.layout(0, 0, 1080, 2000);
        assertEquals(4, options.getAdapter().getItemCount());
        assertEquals("Poll 2", ((TextView) root.findViewById(R.id.tvPollTitle)).getText().toString());

        // Index 1 is the second of the four rows, which the selection check reads as answer "B".
        options.getChildAt(1).findViewById(R.id.tvOption).performClick();   // option B
        assertEquals(Arrays.asList("B"), viewModel.getSelectedAnswers());
        assertTrue(root.findViewById(R.id.btnSubmit).isEnabled());

        // the poll ends (POLL_END): B was right, 3 of 4 answered B
        PollAnswerStats stats = new PollAnswerStats();
        stats.setCorrectAnswers(Arrays.asList("B"));
        Map<String, Integer> attempts = new HashMap<>();
        attempts.put("A", 1);
        attempts.put("B", 3);
        stats.setAnswerAttempts(attempts);
        stats.setTotalAttempts(4);
        viewModel.setPollStats(stats);
        viewModel.updatePollResult();
        QuizTestSupport.waitFor(() -> true);

        // The chosen answer B equals the only correct answer, so the verdict is the well_done
        // text.
        assertEquals(host.getString(R.string.well_done), ((TextView) root.findViewById(R.id.tvPollResult)).getText().toString());
        // the shares are shown (the meeting screen marks the poll's results open)
        viewModel.markPollStarted();
        QuizTestSupport.waitFor(() -> true);
        RecyclerView shares = root.findViewById(R.id.rvStats);
        // There is one share row per option: A had 1 and B had 3 of the 4 attempts, and C and D
        // had none, yet all 4 options are listed.
        assertEquals(4, shares.getAdapter().getItemCount());
    }
}
