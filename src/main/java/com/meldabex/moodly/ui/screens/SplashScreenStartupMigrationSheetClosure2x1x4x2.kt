/*
 * Supplies the confirm button label for the startup migration sheet as row-scoped composable
 * content.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.meldabex.moodly.data.model.StartupStrategyPresentation

/**
 * Shows presentation.effectiveConfirmText; the RowScope receiver matches a button content slot but
 * is not used.
 */
internal class SplashScreenStartupMigrationSheetClosure2x1x4x2(
    private val presentation: StartupStrategyPresentation,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(text = presentation.effectiveConfirmText)
    }
}
