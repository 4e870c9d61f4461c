/*
 * Draws a rounded, shadowed card with a coloured dot and a short notice when the given status is
 * busy, away or sleeping. The status is matched as a plain lowercase string, so any other value,
 * available included, draws nothing at all.
 */
package com.meldabex.moodly.ui.chat.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldabex.moodly.ui.theme.AppTheme
import com.meldabex.moodly.ui.theme.MoodlyStatusAway
import com.meldabex.moodly.ui.theme.MoodlyStatusBusy
import com.meldabex.moodly.ui.theme.MoodlyStatusSleeping

// ---------- Reply delay banner ----------
@Composable
fun ReplyDelayBanner(availability: String, modifier: Modifier = Modifier) {
    // Lowercasing lets "BUSY" or "Busy" match. The else branch returns before any layout is
    // emitted, leaving the spot empty.
    val (text, color) = when (availability.lowercase()) {
        "busy" -> "正在忙碌中，稍后回复" to MoodlyStatusBusy
        "away" -> "暂时离开，稍后回复" to MoodlyStatusAway
        "sleeping" -> "正在休息中" to MoodlyStatusSleeping
        else -> return
    }

    // Padding is applied twice. The outer 16/6 dp acts as a margin outside the shadow and
    // background, while the inner 14/10 dp spaces the content inside the card.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .shadow(2.dp, RoundedCornerShape(12.dp))
            .background(AppTheme.colors.surface, RoundedCornerShape(12.dp))
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // An 8 dp circle filled with the status colour picked above serves as the indicator dot.
        Box(modifier = Modifier.size(8.dp).background(color, CircleShape))
        Text(
            text = text,
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.caption.copy(fontSize = 13.sp),
        )
    }
}
