/*
 * Tests the live-class meeting screen against a fresh backend, reached each time from the
 * library's class page by pressing Join. The first test uses the backend's live-class controls to
 * act as the host. It opens two polls and writes another learner's answer straight into the stored
 * poll. The learner then answers on the poll panel, and the test checks the counts, verdict and
 * leaderboard held by the activity's LiveClassViewModel. The second test recreates the activity as
 * a turn of the screen does and checks the watch time stored for the class.
 */
package com.galridex.reader.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.activity.CourseTocActivity2Test;
import com.galridex.reader.activity.DyteLiveClassActivity;
import com.galridex.reader.activity.DyteMeetingActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.livesession.LiveClassViewModel;
import backend.BackendServer;
import dyte.io.uikit.screens.groupcall.DyteGroupCallFragment;

@RunWith(RobolectricTestRunner.class)
public class DyteMeetingActivityTest {
    /**
     * The server's own threads also read and write this data, which is why the test changes or
     * reads the stored poll only inside synchronized blocks.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aLearnerAnswersTheClassPollOnTheMeetingScreenTheAnswerIsCountedAndTheLeaderboardFollows() throws Exception {
        // from the start: the learner's live-class course -> its Dyte class -> Join
        DyteLiveClassActivity page = CourseTocActivity2Test.dyteClassFromLibrary();
        page.findViewById(R.id.live_class_join_button).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        String classId = intent.getStringExtra("ITEM_ID");
        ActivityController<DyteMeetingActivity> controller = Robolectric.buildActivity(DyteMeetingActivity.class, intent).setup();
        DyteMeetingActivity activity = controller.get();
        // The call fragment is not added at once, so the test waits for the container to be filled
        // before it checks the fragment's type.
        QuizTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.clContainer) != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.clContainer) instanceof DyteGroupCallFragment);
        // ViewModelProvider returns the instance already held in the activity's store for this
        // class, if there is one, so the test reads the state the screen shows.
        LiveClassViewModel viewModel = new ViewModelProvider(activity).get(LiveClassViewModel.class);

        // the class's host opens a single-correct poll (B is right); another learner has already answered A
        JsonObject poll = JsonParser.parseString("{\"pollNumber\":1,\"type\":\"SINGLE_CORRECT\",\"pollOptions\":4,"
                + "\"includeInLeaderBoard\":true,\"correctAnswers\":[\"B\"],\"durationSec\":60}").getAsJsonObject();
        // startPoll is retried until it returns a positive value. The second startPoll call below
        // is not checked that way.
        QuizTestSupport.waitFor(() -> backend.liveClasses().startPoll(classId, poll) > 0);
        QuizTestSupport.waitFor(() -> viewModel.getPollDetail().getValue() != null);
        // before anyone answers, the host opens a second poll: it takes the first one's place
        poll.addProperty("pollNumber", 2);
        backend.liveClasses().startPoll(classId, poll);
        // Waiting for poll number 2 shows that the second poll replaced the first in the view
        // model.
        QuizTestSupport.waitFor(() -> viewModel.getPollDetail().getValue().getPollNumber() == 2);
        JsonObject opened = BackendServer.find(backend.data().getAsJsonArray("livePolls"), "id", viewModel.getPollDetail().getValue().getId());
        // Holding the backend's lock keeps server threads out while the other learner's A is
        // added. That answer is why the total below is two.
        synchronized (backend) {
            JsonArray other = new JsonArray();
            other.add("A");
            opened.getAsJsonObject("answers").add("u-other", other);
        }

        // the poll panel shows Poll 2, its four options and Submit; Submit with nothing chosen sends nothing; the learner picks B and submits it
        View panel = activity.findViewById(R.id.pollPanel);
        assertEquals("Poll 2", ((TextView) panel.findViewById(R.id.tvPollTitle)).getText().toString());
        RecyclerView options = panel.findViewById(R.id.rvOptions);
        // Measuring and laying out the list makes the RecyclerView create its item views. Without
        // this, getChildAt(1) would return no child to click.
        options.measure(0, 0);
        options.layout(0, 0, 1080, 2000);
        assertEquals(4, options.getAdapter().getItemCount());
        View submit = panel.findViewById(R.id.btnSubmit);
        assertTrue(submit.isShown());
        // This press comes before any option is chosen. The total of two attempts below shows it
        // counted nothing.
        submit.performClick();
        // Child 1 is the second option, B, the poll's correct answer.
        options.getChildAt(1).findViewById(R.id.tvOption).performClick();
        submit.performClick();

        // the class's server counts it and answers with the poll's counts: the verdict and the correct answer show
        QuizTestSupport.waitFor(() -> viewModel.getPollStats().getValue() != null);
        // The two attempts are the other learner's A and this learner's B, so B has exactly one.
        assertEquals(2, viewModel.getPollStats().getValue().getTotalAttempts());
        assertEquals(Integer.valueOf(1), viewModel.getPollStats().getValue().getAnswerAttempts().get("B"));
        assertEquals(activity.getString(R.string.well_done), ((TextView) panel.findViewById(R.id.tvPollResult)).getText().toString());
        assertTrue(panel.findViewById(R.id.tvPollResult).isShown());
        synchronized (backend) {
            // The stored answer is keyed by the logged-in learner's user id and holds a
            // one-element array.
            assertEquals("[\"B\"]", opened.getAsJsonObject("answers").get(ApplicationLevel.getInstance().getUserId()).toString());
        }

        // the host ends the poll: the class's leaderboard reaches the meeting screen
        backend.liveClasses().endPoll(viewModel.getPollDetail().getValue().getId());
        QuizTestSupport.waitFor(() -> viewModel.getLeaderBoard().getValue() != null);
        assertTrue(viewModel.getLeaderBoard().getValue() != null);
        // Runs the rest of the lifecycle so the meeting screen is closed before tearDown stops the
        // backend.
        controller.pause().stop().destroy();
    }

    @Test
    public void aMeetingScreenTurnedSidewaysCountsItsMinutesOnce() throws Exception {
        DyteLiveClassActivity page = CourseTocActivity2Test.dyteClassFromLibrary();
        page.findViewById(R.id.live_class_join_button).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        ActivityController<DyteMeetingActivity> controller = Robolectric.buildActivity(DyteMeetingActivity.class, intent).setup();
        QuizTestSupport.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.clContainer) != null);
        // Sleeping past one second ensures at least one whole second of meeting time has passed to
        // report.
        Thread.sleep(1100);
        // stopping for the turn reports the second spent; the destroy that follows reports nothing more
        controller.recreate();
        JsonArray times = backend.list("watchTimes");
        // The server adds to its list on its own thread, so the test waits for the class's entry
        // before reading it.
        QuizTestSupport.waitFor(() -> BackendServer.find(times, "itemId", intent.getStringExtra("ITEM_ID")) != null);
        // The extra wait and the idling of the main looper give any later report time to reach the
        // server before the stored time is checked to be exactly one second.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, BackendServer.find(times, "itemId", intent.getStringExtra("ITEM_ID")).get("timeSpent").getAsLong());
    }
}
