/*
 * Supplies the confirm button label for the startup strategy dialog as row-scoped composable
 * content.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.meldabex.moodly.data.model.StartupStrategyPresentation

/**
 * Reads effectiveConfirmText, the same property the migration sheet's confirm label uses; the
 * RowScope argument is ignored.
 */
internal class SplashScreenStartupStrategyDialogClosure2x1x1x4(
    private val presentation: StartupStrategyPresentation,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(
            text = presentation.effectiveConfirmText,
        )
    }
}
