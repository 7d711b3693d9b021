/*
 * Draws a fixed-height, rounded, outlined tappable box with one centred icon; the caller's
 * modifier is applied first, so it sets width and placement while the height is always forced to
 * 48 dp.
 */
package components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * An outlined button showing only a sign-in provider's icon, e.g. in the row of social logins.
 */
@Composable
fun SocialLoginIconButton(modifier: Modifier, @DrawableRes icon: Int, onClick: () -> Unit) {
    // One shape is shared by clip and border, so the outline and the clipped touch feedback from
    // clickable follow the same 8 dp corners.
    val shape = RoundedCornerShape(8.dp)
    Box(
        modifier = modifier
            .height(48.dp)
            .clip(shape)
            .border(1.dp, Color(0xFFBDBDBD), shape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The icon is drawn at 24 dp whatever the drawable's own size.
        Image(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }
}
