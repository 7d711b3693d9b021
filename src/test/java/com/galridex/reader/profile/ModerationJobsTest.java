/*
 * Tests blocking, unblocking and reporting for a learner logged in against a fresh BackendServer,
 * watching the backend's "blocks" and "reports" arrays. Block and unblock go through
 * ReportBlockDialogFragment, whose reportBlockTitleTV view acts as the confirm action. Reporting
 * goes through ReportBlockActivity. The community test enables the feature and then works through
 * the post and comment menus. community, postBy and pick carry out the taps shared by those steps:
 * opening the discussions from home, finding a post row by its author's name, and choosing a popup
 * menu item by its position.
 */
package com.galridex.reader.profile;

import static com.galridex.reader.profile.ProfileSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.activity.CommunityActivity;
import com.galridex.reader.activity.ReportBlockActivity;
import com.galridex.reader.fragments.ReportBlockDialogFragment;
import com.galridex.reader.home.activities.BlockedUsersActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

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
        // BlockedUsersActivity serves here only as a host for the block dialog.
        ActivityController<BlockedUsersActivity> host = Robolectric.buildActivity(BlockedUsersActivity.class).setup();
        Bundle args = new Bundle();
        // IS_BLOCK_USER puts the dialog in block mode, and userID names the member to be blocked.
        args.putBoolean("IS_BLOCK_USER", true);
        args.putString("NAME", "Mia Member");
        args.putString("userID", "profile-u-200");
        // The callback does nothing, since the test checks the result on the backend instead.
        ReportBlockDialogFragment block = ReportBlockDialogFragment.Companion.newInstance((id, isBlock) -> { });
        block.setArguments(args);
        block.show(host.get().getSupportFragmentManager(), "block");
        // show() commits the dialog asynchronously, so the test waits until its view exists.
        idleUntil(() -> block.getView() != null);
        block.requireView().findViewById(R.id.reportBlockTitleTV).performClick();
        idleUntil(() -> backend.data().getAsJsonArray("blocks").size() == 1);
        assertEquals(1, backend.data().getAsJsonArray("blocks").size());

        // A new activity loads the blocked list from the backend and should show the one member
        // blocked above.
        BlockedUsersActivity list = Robolectric.buildActivity(BlockedUsersActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Waits until exactly one row is bound before reading its name.
        idleUntil(() -> rows.getAdapter() != null && rows.getChildCount() == 1);
        assertEquals("Mia Member", ((TextView) rows.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.unblock_button).performClick();
        // The unblock button opens a dialog tagged "unblock_user", which has to be confirmed like
        // the block dialog.
        idleUntil(() -> list.getSupportFragmentManager().findFragmentByTag("unblock_user") != null);
        ReportBlockDialogFragment unblock = (ReportBlockDialogFragment) list.getSupportFragmentManager().findFragmentByTag("unblock_user");
        unblock.requireView().findViewById(R.id.reportBlockTitleTV).performClick();
        idleUntil(() -> backend.data().getAsJsonArray("blocks").size() == 0);
        assertEquals(0, backend.data().getAsJsonArray("blocks").size());
        // The adapter is emptied without the screen being rebuilt.
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void reportAPost() throws Exception {
        // IS_REPORT_POST puts the screen in post-report mode, and FEED_ID names the post being
        // reported.
        Intent intent = new Intent().putExtra("IS_REPORT_POST", true).putExtra("FEED_ID", "feed-9").putExtra("COURSE_ID", "c-1");
        ReportBlockActivity activity = Robolectric.buildActivity(ReportBlockActivity.class,
                intent.setClassName("com.galridex.reader", ReportBlockActivity.class.getName())).setup().get();
        RecyclerView reasons = activity.findViewById(R.id.reasons_list);
        idleUntil(() -> reasons.getChildCount() > 0);
        // Chooses the second reason row. Its text, "Harassment or bullying", is what the report
        // must store.
        reasons.getChildAt(1).performClick();
        activity.findViewById(R.id.submit_button).performClick();
        // The "report_success" fragment appears once the backend has accepted the report.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("report_success") != null);
        JsonObject report = backend.data().getAsJsonArray("reports").get(0).getAsJsonObject();
        assertEquals("feed-9", report.get("feedId").getAsString());
        assertEquals("Harassment or bullying", report.get("reason").getAsString());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("report_success").isAdded());
    }

    /** Home's community tab, as a learner taps it, opens the discussions; the row of the first post by name. */
    private static CommunityActivity community() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.community);
        // Moves the main looper's clock ahead by 300 ms, so tasks posted with up to that delay
        // run. The start of the discussions screen must fall within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return Robolectric.buildActivity(CommunityActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static View postBy(CommunityActivity feed, String author) {
        // Only rows attached as children are scanned. The first row whose post_author text matches
        // is returned, or null if none matches.
        RecyclerView posts = feed.findViewById(R.id.discussion_vertical_list);
        for (int i = 0; i < posts.getChildCount(); i++)
            if (((TextView) posts.getChildAt(i).findViewById(R.id.post_author)).getText().toString().equals(author)) return posts.getChildAt(i);
        return null;
    }

    private static void pick(View menuButton, int item) {
        // After the click, the latest popup menu is taken. Its listener is called directly with
        // the item at the given position, and the looper is run so the chosen action takes effect.
        menuButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPostsOrCommentsMenuReportsItOrBlocksItsAuthorWhosePostsThenLeaveTheFeed() throws Exception {
        JsonObject org = backend.data().getAsJsonArray("organizations").get(0).getAsJsonObject();
        // Turns on the community feature and makes the community public. Gson parses the unquoted
        // key leniently.
        org.getAsJsonObject("features").addProperty("community", true);
        org.add("communitySettings", JsonParser.parseString("{public:true}"));
        // The learner logs in again after the organisation has been edited and before the feed is
        // opened.
        ProfileSupport.login("learner@learn.example.test", "secret123");
        CommunityActivity feed = community();
        idleUntil(() -> postBy(feed, "Sam Second") != null);
        // Item 0 of the post menu reports the post, here "cp-post-2".
        pick(postBy(feed, "Sam Second").findViewById(R.id.post_menu), 0);
        Intent report = shadowOf(feed).getNextStartedActivity();
        assertEquals(ReportBlockActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getBooleanExtra("IS_REPORT_POST", false) && report.getStringExtra("FEED_ID").equals("cp-post-2"));
        // Item 0 of the comment menu reports the comment, here "cp-comment-1".
        pick(postBy(feed, "Sam Second").findViewById(R.id.comment_menu), 0);
        report = shadowOf(feed).getNextStartedActivity();
        assertTrue(report.getBooleanExtra("IS_REPORT_COMMENT", false) && report.getStringExtra("COMMENT_ID").equals("cp-comment-1"));

        // Item 1 of the post menu opens the "block_user" dialog for the post's author.
        pick(postBy(feed, "Sam Second").findViewById(R.id.post_menu), 1);
        ReportBlockDialogFragment block = (ReportBlockDialogFragment) feed.getSupportFragmentManager().findFragmentByTag("block_user");
        block.requireView().findViewById(R.id.reportBlockTitleTV).performClick();
        idleUntil(() -> backend.data().getAsJsonArray("blocks").size() == 1);
        // "u-101" is the author Sam Second.
        assertEquals("u-101", backend.data().getAsJsonArray("blocks").get(0).getAsJsonObject().get("blockedUserId").getAsString());

        CommunityActivity again = community();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
        // position 0 is the first page of the feed.
        View all = again.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.store_home_viewpager + ":0").requireView();
        // The empty-feed message has to appear, and Sam Second's post must be gone from the new
        // screen.
        idleUntil(() -> all.findViewById(R.id.no_data_message).isShown());
        assertFalse(postBy(again, "Sam Second") != null);
    }
}
