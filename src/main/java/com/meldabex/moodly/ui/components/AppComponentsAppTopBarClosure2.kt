/*
 * Renders the optional navigation icon when present; a null icon leaves the slot empty.
 */
package com.meldabex.moodly.ui.components

import androidx.compose.runtime.Composable

internal class AppComponentsAppTopBarClosure2(
    private val navigationIcon: @Composable (() -> Unit)?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        navigationIcon?.invoke()
    }
}
