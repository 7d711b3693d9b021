/*
 * Feeds seven entries into a live-class LeaderBoardViewModel and checks its page count and ranks.
 * It then renders the first three tiles with their duration shown.
 */
package com.galridex.reader.quiz

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import app.livesession.LeaderBoardViewModel
import com.galridex.reader.models.UserSession
import leaderboard.classLeaderboardTile
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LeaderboardTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun liveClassLeaderboardRanksTheLearnersAndShowsTheirScores() {
        val viewModel = LeaderBoardViewModel(ApplicationProvider.getApplicationContext())
        viewModel.setLeaderBoardType("LIVE_CLASS_LEADERBOARD")
        viewModel.setLeaderBoardItems((1..7).map { UserSession("Learner $it", null, 8 - it, 8, 12.349 + it, null) })

        // Seven entries at six a page need two pages.
        assertEquals(2, viewModel.getPageCount())
        val tiles = viewModel.getLeaderBoardItems().value
        compose.setContent { Column { tiles.take(3).forEach { classLeaderboardTile(leaderBoardTileData = it, showDuration = true) } } }
        compose.onNodeWithText("Learner 1").assertExists()
        // Learner 1 gets 8 - 1 = 7 of 8 and a time of 12.349 + 1 = 13.349 seconds. Since the tile
        // shows 13.34 and not 13.35, the time is cut to two places rather than rounded.
        compose.onNodeWithText("7/8 in 13.34s").assertExists()
        // Scores fall from 7 to 1 in list order, so the third tile has rank 3.
        assertEquals(3, tiles[2].rank)
    }
}
