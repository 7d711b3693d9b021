package com.galridex.reader.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.lifecycle.ViewModelProvider;
import androidx.test.core.app.ApplicationProvider;

import com.galridex.reader.activity.DyteMeetingActivity;
import com.galridex.reader.models.PollDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.livesession.LiveClassViewModel;
import dyte.io.uikit.screens.groupcall.DyteGroupCallFragment;
import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;

@RunWith(RobolectricTestRunner.class)
public class DyteMeetingActivityTest {

    @Test
    public void joinedMeetingTakesTheClassPollAndSendsTheLearnersAnswer() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), DyteMeetingActivity.class)
                .putExtra("DYTE_PARTICIPANT_AUTH_TOKEN", "participant-token")
                .putExtra("ITEM_ID", "live-c1").putExtra("COURSE_ID", "course-c1");
        ActivityController<DyteMeetingActivity> controller = Robolectric.buildActivity(DyteMeetingActivity.class, intent).setup();
        DyteMeetingActivity activity = controller.get();
        QuizTestSupport.waitFor(() -> activity.getSupportFragmentManager().getFragments().size() > 0);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof DyteGroupCallFragment);

        // the class's host (another client of the message broker) opens a poll, and listens for answers
        StompClient host = Stomp.over(Stomp.ConnectionProvider.OKHTTP, "wss://host");
        host.connect(null);
        List<String> answers = new CopyOnWriteArrayList<>();
        host.topic("/app/poll.answer").subscribe(m -> answers.add(m.getPayload()));
        LiveClassViewModel viewModel = new ViewModelProvider(activity).get(LiveClassViewModel.class);
        String poll = "{\"event\":\"POLL_CREATE\",\"id\":\"poll-7\",\"pollNumber\":1,\"type\":\"SINGLE_CORRECT\",\"pollOptions\":4,"
                + "\"active\":true,\"includeInLeaderBoard\":true,\"endEpoch\":" + (System.currentTimeMillis() + 60000) + "}";
        QuizTestSupport.waitFor(() -> {
            if (viewModel.getPollDetail().getValue() == null) host.send("/topic/public.live-c1", poll).blockingAwait();
            return viewModel.getPollDetail().getValue() != null;
        });
        PollDetail detail = viewModel.getPollDetail().getValue();
        assertEquals("poll-7", detail.getId());
        assertEquals(Boolean.TRUE, viewModel.getPollStarted().getValue());

        // the learner picks B and submits: the meeting screen sends the answer to the class
        viewModel.addAnswer("B");
        viewModel.markPollOpen();
        QuizTestSupport.waitFor(() -> !answers.isEmpty());
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).contains("\"poll-7\"") && answers.get(0).contains("[\"B\"]"));
        controller.pause().stop().destroy();
    }
}
