/*
 * Keeps every argument of one membershipPlanSelector call and replays that call whenever it is
 * invoked. Each invoke passes the stored values through unchanged, and only the composer and flags
 * come from the caller.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.meldabex.moodly.data.model.VipPlan

class SubscriptionScreenLambda11(
    val items: List<VipPlan>,
    val selectedPlanId: String,
    val countdownSeconds: Int,
    val theme: FigmaMembershipTheme,
    val isCurrentPlanSelected: Boolean,
    val currentPlanId: String?,
    val onSelect: Function1<String, Unit>,
    val modifier: Modifier,
    val changed: Int,
    val changed1: Int
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, flags: Int) {
        membershipPlanSelector(items, selectedPlanId, countdownSeconds, theme, isCurrentPlanSelected, currentPlanId, onSelect, modifier, changed, changed1, composer, flags)
    }
}
