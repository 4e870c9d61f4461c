/*
 * Wraps an icon composable so that invoking the wrapper simply invokes that icon.
 */
package com.meldabex.moodly.ui.components

import androidx.compose.runtime.Composable

internal class AppComponentsAppIconButtonClosure2x1x1(
    private val icon: @Composable () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() = icon()
}
