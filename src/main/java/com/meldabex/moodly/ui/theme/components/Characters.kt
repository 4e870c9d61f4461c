/*
 * Builds a character card: a themed 160dp card holding a centered column, with a rounded remote
 * avatar on top and the name and description stacked below. The avatar's fallback content comes
 * from the shared lambda in ComposableSingletonsCharacters, which draws an 80dp default avatar.
 */
package com.meldabex.moodly.ui.theme.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.meldabex.moodly.ui.theme.AppTheme

// 角色卡：头像在上，名称与描述居中排列在下方。
@Composable
fun CharacterCard(
    name: String,
    description: String,
    avatarUrl: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Fixed 160dp width keeps cards in a row the same size whatever the name or description
    // length; 22 is passed positionally as the card's second parameter, its corner radius.
    AppCard(
        modifier.width(160.dp),
        22f
    ) {
        // The outer column puts 12dp between the avatar and the text block and centers both across
        // the card.
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 加载失败或没有地址时显示默认头像
            RemoteAvatar(
                url = avatarUrl,
                size = 80.dp,
                cornerRadius = 16.dp
            ) {
                // Draws the shared 80dp default avatar, the same size as the remote avatar, so the
                // layout does not shift when the fallback shows.
                ComposableSingletonsCharacters.lambda1()
            }
            // The inner column adds no spacing, so the name and description sit directly on top of
            // each other, each centered on its own width.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The name takes the primary color with strong body text, while the description
                // below takes the secondary color with caption text.
                Text(
                    text = name,
                    color = AppTheme.colors.textPrimary,
                    style = AppTheme.typography.bodyStrong
                )
                Text(
                    text = description,
                    color = AppTheme.colors.textSecondary,
                    style = AppTheme.typography.caption
                )
            }
        }
    }
}
