/*
 * Holds a fixed set of values for one newMembershipPlanCard call: the plan, theme, tab, selection,
 * loading and youth flags, pay channel and callbacks. Each invoke repeats that call with the
 * caller's composer and flags.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.Composer
import com.meldabex.moodly.data.model.VipPlan
import com.meldabex.moodly.ui.membership.MembershipPayChannel

class SubscriptionScreenLambda12(
    val plan: VipPlan,
    val theme: FigmaMembershipTheme,
    val tab: MembershipTierTab,
    val isSelected: Boolean,
    val isCurrent: Boolean,
    val isYearly: Boolean,
    val isLoading: Boolean,
    val isYouth: Boolean,
    val selectedPayChannel: MembershipPayChannel,
    val onSelect: Function1<String, Unit>,
    val isPaying: Boolean,
    val onPayChannel: Function1<MembershipPayChannel, Unit>,
    val onSubscribe: Function0<Unit>,
    val onTabChange: Function0<Unit>,
    val onSecondaryAction: Function0<Unit>,
    val onTertiaryAction: Function0<Unit>,
    val changed: Int,
    val changed1: Int
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, flags: Int) {
        // The two stored masks, changed and changed1, go in just before the live composer and
        // flags, so the argument order has to match the parameter list of newMembershipPlanCard.
        newMembershipPlanCard(plan, theme, tab, isSelected, isCurrent, isYearly, isLoading, isYouth, selectedPayChannel, onSelect, isPaying, onPayChannel, onSubscribe, onTabChange, onSecondaryAction, onTertiaryAction, changed, changed1, composer, flags)
    }
}
