package com.galridex.reader.profile;

import static com.galridex.reader.profile.ProfileSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.activity.ReportBlockActivity;
import com.galridex.reader.fragments.ReportBlockDialogFragment;
import com.galridex.reader.home.activities.BlockedUsersActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ModerationJobsTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.startFresh();
        ProfileSupport.login("learner@learn.example.test", "secret123");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void blockThenUnblockAMember() throws Exception {
        ActivityController<BlockedUsersActivity> host = Robolectric.buildActivity(BlockedUsersActivity.class).setup();
        Bundle args = new Bundle();
        args.putBoolean("IS_BLOCK_USER", true);
        args.putString("NAME", "Mia Member");
        args.putString("userID", "profile-u-200");
        ReportBlockDialogFragment block = ReportBlockDialogFragment.Companion.newInstance((id, isBlock) -> { });
        block.setArguments(args);
        block.show(host.get().getSupportFragmentManager(), "block");
        idleUntil(() -> block.getView() != null);
        block.requireView().findViewById(R.id.reportBlockTitleTV).performClick();
        idleUntil(() -> backend.data().getAsJsonArray("blocks").size() == 1);
        assertEquals(1, backend.data().getAsJsonArray("blocks").size());

        BlockedUsersActivity list = Robolectric.buildActivity(BlockedUsersActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        idleUntil(() -> rows.getAdapter() != null && rows.getChildCount() == 1);
        assertEquals("Mia Member", ((TextView) rows.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.unblock_button).performClick();
        idleUntil(() -> list.getSupportFragmentManager().findFragmentByTag("unblock_user") != null);
        ReportBlockDialogFragment unblock = (ReportBlockDialogFragment) list.getSupportFragmentManager().findFragmentByTag("unblock_user");
        unblock.requireView().findViewById(R.id.reportBlockTitleTV).performClick();
        idleUntil(() -> backend.data().getAsJsonArray("blocks").size() == 0);
        assertEquals(0, backend.data().getAsJsonArray("blocks").size());
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void reportAPost() throws Exception {
        Intent intent = new Intent().putExtra("IS_REPORT_POST", true).putExtra("FEED_ID", "feed-9").putExtra("COURSE_ID", "c-1");
        ReportBlockActivity activity = Robolectric.buildActivity(ReportBlockActivity.class,
                intent.setClassName("com.galridex.reader", ReportBlockActivity.class.getName())).setup().get();
        RecyclerView reasons = activity.findViewById(R.id.reasons_list);
        idleUntil(() -> reasons.getChildCount() > 0);
        reasons.getChildAt(1).performClick();
        activity.findViewById(R.id.submit_button).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("report_success") != null);
        JsonObject report = backend.data().getAsJsonArray("reports").get(0).getAsJsonObject();
        assertEquals("feed-9", report.get("feedId").getAsString());
        assertEquals("Harassment or bullying", report.get("reason").getAsString());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("report_success").isAdded());
    }
}
