/*
 * Lays out one horizontal strip: a circular 48 dp avatar at the start, then a column of two text
 * lines. Both lines take their colors from AppTheme and start from its body typography, each
 * overriding the size. The composable holds no state and redraws only from its two string
 * parameters.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.meldabex.moodly.ui.components.AppRoleAvatar
import com.meldabex.moodly.ui.theme.AppTheme

// Header row showing the role's avatar and name beside the official-account chat label.
// A blank avatar URL is passed to the avatar as null.
@Composable
internal fun WeChatRoleHeader(
    roleName: String,
    avatarUrl: String,
) {
    // Vertical centering keeps the avatar and the two-line column on one midline, whichever of
    // them is taller.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Size and circular shape are given both through the modifier and as arguments, so a
        // change to one should be matched in the other.
        AppRoleAvatar(
            avatarUrl = avatarUrl.takeIf { it.isNotBlank() },
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape),
            size = 48.dp,
            shape = CircleShape,
        )
        Spacer(modifier = Modifier.width(12.dp))
        // spacedBy(2.dp) keeps the name and label tightly stacked.
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // No maxLines is set, so a long role name wraps onto further lines.
            Text(
                text = roleName,
                color = AppTheme.colors.textPrimary,
                style = AppTheme.typography.body.copy(fontSize = 16.sp, fontWeight = FontWeight.SemiBold),
            )
            Text(
                text = "微信服务号聊天",
                color = AppTheme.colors.textSecondary,
                style = AppTheme.typography.body.copy(fontSize = 13.sp),
            )
        }
    }
}
