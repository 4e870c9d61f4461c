package com.meldabex.moodly.ui.components

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.mandatorySystemGestures
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

/**
 * Pads above the gesture nav; taller inset → smaller extra padding so the total stays
 * at least 48dp. On devices where [WindowInsets.getBottom] exceeds the minimum, only
 * inset-sized padding is applied (coerced at 0 for extra).
 */
@Composable
fun Modifier.moodlyBottomSheetSafeAreaPadding(): Modifier {
    return composed {
        // The larger of the nav bar and the mandatory gesture area at the bottom is the inset to
        // clear.
        val safeInsets =
            WindowInsets.navigationBars
                .union(WindowInsets.mandatorySystemGestures)
                .only(WindowInsetsSides.Bottom)
        val density = LocalDensity.current
        // The extra gap tops the inset up to 48dp. For example, a 20dp inset adds 28dp, while an
        // inset of 48dp or more adds nothing.
        val extraGapPx =
            with(density) {
                (48.dp.roundToPx() - safeInsets.getBottom(density))
                    .coerceAtLeast(0)
            }
        // The inset padding is applied first and the extra gap goes beneath it, so together they
        // total at least 48dp.
        windowInsetsPadding(safeInsets).padding(bottom = with(density) { extraGapPx.toDp() })
    }
}

/** Dialog properties for a full-width bottom sheet (no platform default width). */
fun moodlyBottomSheetDialogProperties(): DialogProperties =
    DialogProperties(
        usePlatformDefaultWidth = false,
        decorFitsSystemWindows = true,
    )
