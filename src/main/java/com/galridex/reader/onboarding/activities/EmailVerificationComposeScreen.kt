/*
 * Draws a scrolling white column with a back arrow, a heading and one bordered row per e-mail; it
 * keeps no state, so the caller owns the list and handles both taps through the two callbacks. An
 * empty list shows only the arrow and the heading.
 */
package com.galridex.reader.onboarding.activities

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridex.reader.R

/**
 * The accounts that share a phone number, by e-mail: tapping one picks the account to log in to.
 */
@Composable
fun EmailVerificationComposeScreen(
    emails: List<String>,
    onBackClick: () -> Unit,
    onEmailSelect: (String) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .verticalScroll(rememberScrollState())
            .padding(24.dp)
    ) {
        // clickable comes before the inner padding, so the whole 40 dp box takes the tap while the
        // icon is drawn 8 dp inside it.
        Image(
            painter = painterResource(R.drawable.ic_arrow_back),
            contentDescription = stringResource(R.string.back),
            modifier = Modifier
                .size(40.dp)
                .clickable(onClick = onBackClick)
                .padding(8.dp)
        )
        Text(
            text = stringResource(R.string.choose_account_email),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF212121),
            modifier = Modifier.padding(top = 24.dp, bottom = 16.dp)
        )
        // Modifier order shapes each row: the bottom padding leaves a 12 dp untappable gap outside
        // the border, the border and clickable cover the same box, and the inner 16 dp padding
        // keeps the text off the border while staying tappable.
        emails.forEach { email ->
            Text(
                text = email,
                fontSize = 16.sp,
                color = Color(0xFF212121),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp)
                    .border(1.dp, Color(0xFFBDBDBD), RoundedCornerShape(8.dp))
                    .clickable { onEmailSelect(email) }
                    .padding(16.dp)
            )
        }
    }
}
