/*
 * Renders a "Download Notes" section: a short divider, a bold heading and a tinted, clickable box
 * with a book icon, a "Class notes" label and a small status indicator picked from a
 * DownloadState. DownloadNotesComposeView lays out the section and passes the state and click
 * callback unchanged to DownloadNotesBox. Both functions hold no state of their own. The caller
 * owns the DownloadState and must recompose with a new value to change the indicator.
 */
package leaderboard

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.livesession.DownloadState
import com.galridex.reader.R.drawable as DrawableRes
import com.galridex.reader.R.font as ResFont

/**
 * The caller's modifier comes first in the chain, so its width rules apply before the fixed 120dp
 * height, background, border and click handling added here.
 */
@Composable
fun DownloadNotesBox(
    modifier: Modifier,
    downloadNotesUiState: DownloadState,
    onDownloadClick: () -> Unit
) {
    // Background and border use the same 4dp rounded shape so the tint and the outline meet at
    // matching corners. Because clickable is last, the whole box, border included, is the tap
    // target.
    Box(
        modifier = modifier
            .height(120.dp)
            .background(
                color = Color(0xFFEEEFFF),
                shape = RoundedCornerShape(4.dp),
            )
            .border(
                width = 1.dp,
                color = Color.LightGray,
                shape = RoundedCornerShape(4.dp),
            )
            .clickable {
                // The callback fires in every DownloadState, including while Downloading, so any
                // guard against repeat taps must live in the caller.
                onDownloadClick()
            },
        contentAlignment = Alignment.Center
    ) {
        // Filling the 120dp box lets the column centre its children vertically. At default font
        // scale the 40dp icon, 12dp spacer and roughly 16dp row take about 68dp, which leaves
        // about 26dp above and below.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(DrawableRes.open_book),
                contentDescription = "open book icon for notes",
                modifier = Modifier
                    .size(40.dp)
            )
            Spacer(modifier = Modifier.height(12.dp))
            // wrapContentWidth keeps the label and indicator together as one group, centred by the
            // parent column.
            Row(
                modifier = Modifier
                    .wrapContentWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Class notes",
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        color = Color.Black,
                        fontSize = 12.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily(
                            Font(ResFont.manrope_regular)
                        ),
                        lineHeight = 16.sp
                    )
                )
                Spacer(modifier = Modifier.size(8.dp))
                // Completed and Idle show the same download icon that Failed shows, so the icon
                // alone does not tell these states apart. The else branch draws nothing for any
                // other DownloadState, leaving only the label and the 8dp spacer.
                when (downloadNotesUiState) {
                    is DownloadState.Completed,
                    DownloadState.Idle -> {
                        Image(
                            painter = painterResource(DrawableRes.download_icon_underlined_blue),
                            contentDescription = "download icon",
                            modifier = Modifier
                                .size(12.dp),
                        )
                    }

                    is DownloadState.Downloading -> {
                        // Shows a fixed half-filled indicator while downloading
                        CircularProgressIndicator(
                            progress = 0.5f,
                            modifier = Modifier.size(12.dp),
                            color = Color.Blue,
                            strokeWidth = 4.dp
                        )
                    }

                    is DownloadState.Failed -> {
                        Image(
                            painter = painterResource(DrawableRes.download_icon_underlined_blue),
                            contentDescription = "download icon",
                            modifier = Modifier
                                .size(12.dp)
                        )
                    }

                    else -> {}
                }
            }

        }
    }
}

/**
 * Public entry point with a default modifier. It fills the available width and wraps its height,
 * so it can sit inside scrolling or stacked layouts.
 */
@Composable
fun DownloadNotesComposeView(
    modifier: Modifier = Modifier,
    downloadNotesUiState: DownloadState,
    onDownloadClick: () -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // The divider spans 75% of the column width and is centred by the column's horizontal
        // alignment.
        Divider(
            modifier = Modifier.fillMaxWidth(0.75f),
            color = Color.LightGray,
            thickness = 1.dp,
        )
        Spacer(modifier = Modifier.size(32.dp))
        Text(
            "Download Notes",
            style = TextStyle(
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight(700),
                fontFamily = FontFamily(
                    Font(ResFont.manrope_regular)
                ),
                lineHeight = 20.sp
            ),
        )
        Spacer(modifier = Modifier.size(32.dp))
        // The box takes half the column width. For example, a 360dp-wide parent gives a 180dp by
        // 120dp box.
        DownloadNotesBox(
            modifier = Modifier.fillMaxWidth(0.5f),
            downloadNotesUiState = downloadNotesUiState,
            onDownloadClick = onDownloadClick
        )
    }
}
