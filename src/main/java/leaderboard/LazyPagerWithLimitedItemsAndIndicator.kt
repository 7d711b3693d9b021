/*
 * Shows leaderboard tiles as horizontally swipeable pages of six, each laid out as two columns of
 * up to three. When there is more than one page, a row of arrow buttons and numbered page boxes
 * appears beneath. The numbered boxes read the position from the passed PagerState, while the
 * arrows use the separate currentPage argument. Neither control moves the pager; each only reports
 * a target index through onNavigateToPage, so the caller must scroll the pager and keep
 * currentPage in step. The pager's page count must not exceed the number of six-item chunks,
 * because each page indexes that chunk list directly.
 */
package leaderboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridex.reader.fragments.LeaderBoardTileData
import kotlin.math.abs
import com.galridex.reader.R.font as ResFont

/**
 * Item order decides placement: item n goes to page n / 6, and to that page's left column when n %
 * 6 is below 3. For example, item 8 lands on page 1 in the left column.
 */
@Composable
fun LazyPagerWithLimitedItemsAndIndicator(
    modifier: Modifier = Modifier,
    items: List<LeaderBoardTileData>,
    currentPage: Int,
    pagerState: PagerState,
    onNavigateToPage: (Int) -> Unit,
) {


    // By weight, the pager takes 85% of the height and the navigation row 15%. When the navigation
    // row is not shown, the pager is the only weighted child and takes all the remaining height.
    Column(
        modifier = modifier.wrapContentWidth().fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Horizontal Pager to display LeaderboardTile components
        // **Horizontal Pager with Limited Items per Page**
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .wrapContentWidth()
                .fillMaxHeight()
                .weight(.85f),
            pageSize = androidx.compose.foundation.pager.PageSize.Fill,
            beyondViewportPageCount = 3,
            verticalAlignment = Alignment.Top
        ) { page ->
            val pageItems =
                items.chunked(6)[page] // Chunk items into groups of 6 for each page

            // Two columns per page
            Row(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .fillMaxHeight()
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Index of the next item to show; whatever the left column leaves goes to the right one
                var i = 0
                // Left column - 3 items
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Fills the left column with up to the first three items of the page. This
                    // leaves i at the first index not shown: 3 for a full page, or the page size
                    // when the page has three or fewer items.
                    while (i < 3 && i < pageItems.size) {
                        // Pages with three or fewer items, such as the last page of 14 items (2
                        // items), pass showDuration = true to every tile.
                        if (pageItems.size <= 3) {
                            classLeaderboardTile(
                                leaderBoardTileData = pageItems[i],
                                showDuration = true
                            )
                        } else {
                            // Fuller pages call the tile without the showDuration argument.
                            classLeaderboardTile(
                                leaderBoardTileData = pageItems[i]
                            )
                        }
                        i++
                    }
                }
                // Right column - 3 items
                if (i < pageItems.size) {
                    // Only composed when items remain after the left column. A page of three or
                    // fewer items therefore has a single column, which takes the full width as the
                    // Row's only weighted child.
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The loop variable shadows i and starts at its current value, so a page
                        // of 5 items puts indices 3 and 4 here.
                        for (i in i until pageItems.size) {
                            classLeaderboardTile(
                                leaderBoardTileData = pageItems[i],
                                modifier = Modifier.wrapContentHeight().fillMaxWidth()
                            )
                        }
                    }
                }


            }
        }

        // Navigation Row
        // Navigation Row (Below the HorizontalPager)

        if (items.size > 6) {
            // Only shown for more than six items, which means at least two pages.
            Spacer(modifier = Modifier.size(12.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(.15f),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // Left button for going to the previous page
                IconButton(
                    onClick = { onNavigateToPage(currentPage - 1) },
                    modifier = Modifier
                        .size(16.dp),
                    enabled = currentPage > 0,
                    content = { Icon(imageVector = Icons.Filled.KeyboardArrowLeft, contentDescription = null) }
                )

                // Picks a window of five page numbers centred on the pager's current page. When
                // the window would start before page 0, the end is pushed out by the overshoot.
                // For example, current page 0 gives startPage -2 and endPage 0 + 2 + 2 = 4, which
                // shows pages 0..4 (labels 1 to 5) after filtering. Only the start is corrected,
                // so on page 5 of 7 the range 3..7 shows just pages 3..6.
                val startPage = pagerState.currentPage - 2
                val endPage =
                    if (startPage < 0) pagerState.currentPage + 2 + abs(startPage) else pagerState.currentPage + 2

                Spacer(modifier = Modifier.size(8.dp))
                // Page Number Indicators
                for (i in startPage..endPage) {
                    // Drops window indices below 0 or past the pager's last page.
                    if (i in 0 until pagerState.pageCount) {
                        Box(
                            modifier = Modifier
                                .size(28.dp)
                                .background(
                                    color = if (i == pagerState.currentPage) Color.Black else Color.LightGray,
                                    shape = RoundedCornerShape(2.dp)
                                )
                                .clickable {
                                    // Reports the tapped zero-based index. The black highlight
                                    // only moves once the caller scrolls pagerState.
                                    onNavigateToPage(i)
                                },

                            contentAlignment = Alignment.Center
                        ) {
                            // The text colour is the inverse of the box background, so the current
                            // page shows light text on black.
                            Text(
                                text = (i + 1).toString(), // Page number starting from 1
                                style = TextStyle(
                                    color = if (i == pagerState.currentPage) Color.LightGray else Color.Black,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight(400),
                                    fontFamily = FontFamily(Font(ResFont.manrope_regular)),
                                    lineHeight = 16.sp,
                                )
                            )
                        }
                    }
                }
                // The next arrow stays enabled while currentPage is below the last chunk index.
                // For example, with 13 items (3 chunks) it is enabled only on pages 0 and 1.
                Spacer(modifier = Modifier.size(8.dp))
                // Right button for going to the next page
                IconButton(
                    onClick = { onNavigateToPage(currentPage + 1) },
                    modifier = Modifier
                        .size(16.dp),
                    enabled = currentPage < items.chunked(6).size - 1,
                    content = { Icon(imageVector = Icons.Filled.KeyboardArrowRight, contentDescription = null) }
                )
            }
        }
    }
}
