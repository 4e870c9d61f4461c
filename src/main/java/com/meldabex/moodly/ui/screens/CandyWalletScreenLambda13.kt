/*
 * Stores all nine constructor values. On invoke, it passes them, together with the Composer and
 * int it receives, to candyWalletScreenLambda13, so that call can be replayed later through the
 * (Composer, Int) function type. The changed and default values stay fixed.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.meldabex.moodly.ui.candy.CandyViewModel
import com.meldabex.moodly.ui.youth.YouthModeViewModel

class CandyWalletScreenLambda13(
    private val onAction: () -> Unit,
    private val onSecondaryAction: () -> Unit,
    private val tab: CandyWalletTab,
    private val title: String,
    private val modifier: Modifier,
    private val candyViewModel: CandyViewModel,
    private val youthModeViewModel: YouthModeViewModel,
    private val changed: Int,
    private val default: Int
) : (Composer, Int) -> Any? {
    override fun invoke(composer: Composer, i: Int): Any? =
        candyWalletScreenLambda13(onAction, onSecondaryAction, tab, title, modifier, candyViewModel, youthModeViewModel, changed, default, composer, i)
}
