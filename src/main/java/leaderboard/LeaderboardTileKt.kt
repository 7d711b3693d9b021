/*
 * Draws one leaderboard entry as a Compose row: a rank marker, then the user's avatar or initial,
 * then the user name with the test duration. Three parallel when-blocks on the rank pick the tint,
 * the border colour and the marker icon. Ranks 1, 2 and 3 each get their own values, and any other
 * rank falls to the defaults. showDuration changes only how the name and duration are laid out:
 * side by side with the duration pushed right, or stacked.
 */
package leaderboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galridex.reader.R
import coil.compose.AsyncImage
import com.galridex.reader.fragments.LeaderBoardTileData
import com.galridex.reader.R as CommonR

/**
 * The caller's modifier comes first in the outer row's chain, and the fixed sizing, clipping,
 * border and padding are appended after it. leaderBoardTileData supplies rank, userIcon, userName
 * and durationOfTest.
 */
@Composable
fun classLeaderboardTile(
    modifier: Modifier = Modifier,
    leaderBoardTileData: LeaderBoardTileData,
    showDuration: Boolean = false
) {
    // The tint is only ever drawn at 0.1 alpha. For example, rank 3 gets D3975F at 10% opacity,
    // and rank 7 gets white at 10% opacity.
    val backgroundColor = when (leaderBoardTileData.rank) {
        1 -> Color(0xFFFEAA3A)
        2 -> Color(0xFFF0F4F7)
        3 -> Color(0xFFD3975F)
        else -> Color(0xFFFFFFFF)
    }
    // Rank 2 and every rank outside 1 to 3 share F0F4F7 here. Ranks 1 and 3 reuse their background
    // colour.
    val borderColor = when (leaderBoardTileData.rank) {
        1 -> Color(0xFFFEAA3A)
        2 -> Color(0xFFF0F4F7)
        3 -> Color(0xFFD3975F)
        else -> Color(0xFFF0F4F7)
    }
    // The else value is never drawn for ranks above 3, because those show the rank number instead
    // of an icon.
    val rankIcon = when (leaderBoardTileData.rank) {
        1 -> R.drawable.leaderboard_1st_position_icon
        2 -> R.drawable.leaderboard_2nd_position_icon
        3 -> R.drawable.leaderboard_3rd_position_icon
        else -> R.drawable.leaderboard_2nd_position_icon
    }

    // The chain clips to a 5dp rounded shape before the border and background, so both follow the
    // corners. Padding comes last, so the tint fills the 8dp inset as well. The border colour is
    // faded to 0.1 alpha when the rank is not 2 and at most 3. Rank 2 and ranks above 3 therefore
    // get a solid F0F4F7 outline, while ranks 1 and 3 get a faint outline in their tint.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clip(RoundedCornerShape(5.dp))
            .border(
                BorderStroke(
                    1.dp,
                    if (leaderBoardTileData.rank != 2 && leaderBoardTileData.rank <= 3) borderColor.copy(alpha = 0.1f) else borderColor
                ),
                RoundedCornerShape(5.dp)
            )
            .background(backgroundColor.copy(alpha = 0.1f))
            .padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Ranks beyond the podium are shown as a number instead of an icon
        if (leaderBoardTileData.rank > 3) {
            // Ranks above 3 show only the number, for example "12", in grey text with no icon.
            Text(
                text = leaderBoardTileData.rank.toString(),
                style = TextStyle(
                    color = Color(0xFF9AAFBF),
                    fontSize = 12.sp,
                    fontFamily = FontFamily(Font(R.font.manrope_regular))
                )
            )
            // This gap is 20dp, while the gap after a podium icon is 16dp.
            Spacer(modifier = Modifier.size(20.dp))
        } else {
            // Podium ranks draw their drawable at a fixed 16 by 24 dp.
            Image(
                painter = painterResource(id = rankIcon),
                contentDescription = "Rank icon",
                modifier = Modifier.size(16.dp, 24.dp)
            )
            Spacer(modifier = Modifier.size(16.dp))
        }

        // A null or empty userIcon skips the network image and uses the initial badge instead.
        if (!leaderBoardTileData.userIcon.isNullOrEmpty()) {
            // The image is loaded asynchronously and drawn as a 24dp rounded square, cropped to
            // fill. The profile placeholder shows until the load finishes, and the empty onError
            // callback adds no handling of its own.
            AsyncImage(
                model = leaderBoardTileData.userIcon,
                contentDescription = "User image",
                modifier = Modifier
                    .size(24.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .border(BorderStroke(1.dp, Color.White), RoundedCornerShape(8.dp)),
                placeholder = painterResource(id = R.drawable.ic_profile_new),
                onError = { },
                contentScale = ContentScale.Crop
            )
        } else {
            // Without an image, show the first letter of the user name
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFF2060FD))
                    .border(BorderStroke(1.dp, Color(0xFF2060FD)), RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center
            ) {
                // The badge shows the first character of userName, uppercased, so "maya" becomes
                // "M". This reads index 0, so the name must be non-empty.
                Text(
                    text = leaderBoardTileData.userName[0].toString().uppercase(),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 12.sp,
                        fontFamily = FontFamily(Font(CommonR.font.inter_regular_400))
                    )
                )
            }
        }

        // This fixed gap separates the avatar from the text block in both layouts.
        Spacer(modifier = Modifier.size(16.dp))

        // When true, the name and duration share one line. When false, the duration sits below the
        // name.
        if (showDuration) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The name is cut to one line with an ellipsis.
                Text(
                    text = leaderBoardTileData.userName,
                    style = TextStyle(
                        color = Color(0xFF3C4852),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(600),
                        fontFamily = FontFamily(Font(R.font.manrope_semibold)),
                        lineHeight = 20.sp
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The weighted spacer takes whatever width the two texts leave, which pushes the
                // duration to the row's right edge.
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = leaderBoardTileData.durationOfTest,
                    style = TextStyle(
                        color = Color(0xFF878C90),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(600),
                        fontFamily = FontFamily(Font(R.font.manrope_regular)),
                        lineHeight = 20.sp
                    ),
                    maxLines = 1
                )
            }
        } else {
            // In the stacked layout the column only wraps its content, so name and duration stay
            // left-aligned next to the avatar.
            Column(
                modifier = Modifier.wrapContentHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = leaderBoardTileData.userName,
                    style = TextStyle(
                        color = Color(0xFF3C4852),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(600),
                        fontFamily = FontFamily(Font(R.font.manrope_semibold)),
                        lineHeight = 20.sp
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The 2dp spacer is the only gap between the name and the duration line.
                Spacer(modifier = Modifier.size(2.dp))
                Text(
                    text = leaderBoardTileData.durationOfTest,
                    style = TextStyle(
                        color = Color(0xFF878C90),
                        fontSize = 14.sp,
                        fontWeight = FontWeight(600),
                        fontFamily = FontFamily(Font(R.font.manrope_regular)),
                        lineHeight = 20.sp
                    ),
                    maxLines = 1
                )
            }
        }
    }
}
