/*
 * Renders the leaderboard pager composable with eight poll-leaderboard entries from
 * LeaderBoardViewModel. The view model supplies the page count, and onNavigateToPage is wired to
 * scrollToPage. The test checks that the first page holds learners 1 to 6, and that pressing page
 * number 2 shows learner 7 and hides learner 6.
 */
package com.galridex.reader.quiz

import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.livesession.LeaderBoardViewModel
import com.galridex.reader.models.UserSession
import kotlinx.coroutines.launch
import leaderboard.LazyPagerWithLimitedItemsAndIndicator
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LeaderboardPagerTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun pagerShowsSixLearnersAPageAndTurnsToTheNextByItsNumber() {
        val viewModel = LeaderBoardViewModel(ApplicationProvider.getApplicationContext())
        viewModel.setLeaderBoardType("POLL_LEADERBOARD")
        viewModel.setLeaderBoardItems((1..8).map { UserSession("Learner $it", null, 1, 1, 3.0 + it, 3.0 + it) })
        compose.setContent {
            val items by viewModel.getLeaderBoardItems().collectAsState()
            // The pager reads this lambda for its count. Eight entries at six a page give two
            // pages.
            val pager = rememberPagerState { viewModel.getPageCount() }
            val scope = rememberCoroutineScope()
            LazyPagerWithLimitedItemsAndIndicator(items = items, currentPage = pager.currentPage, pagerState = pager,
                onNavigateToPage = { scope.launch { pager.scrollToPage(it) } })
        }
        compose.onNodeWithText("Learner 6").assertIsDisplayed()
        compose.onNodeWithText("Learner 7").assertIsNotDisplayed()
        // onNodeWithText matches the whole text by default, so "2" finds the page number and not
        // "Learner 2".
        compose.onNodeWithText("2").performClick()
        // The scroll runs in a coroutine launched from the click, so the test waits for idle
        // before checking the second page.
        compose.waitForIdle()
        compose.onNodeWithText("Learner 7").assertIsDisplayed()
        compose.onNodeWithText("Learner 6").assertIsNotDisplayed()
    }
}
