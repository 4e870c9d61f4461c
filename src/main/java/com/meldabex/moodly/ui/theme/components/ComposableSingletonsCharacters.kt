package com.meldabex.moodly.ui.theme.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsCharacters {
    /**
     * Stored once as a singleton value; the default avatar is rendered at 80dp.
     */
    internal val lambda1: @Composable () -> Unit = {
        DefaultAvatar(
            size = 80.dp
        )
    }
}
