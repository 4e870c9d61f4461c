/*
 * Holds one full set of arguments for newMembershipPlanCardContent and repeats that call on each
 * invoke. The stored values pass through unchanged.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.Composer
import com.meldabex.moodly.data.model.VipPlan
import com.meldabex.moodly.ui.membership.MembershipPayChannel

class SubscriptionScreenLambda6(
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
    val changed1: Int,
    val changed2: Int
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, flags: Int) {
        // Unlike the newMembershipPlanCard wrapper, three stored masks go in here (changed,
        // changed1 and changed2), ahead of the live composer and flags. Their count and order have
        // to match what newMembershipPlanCardContent expects.
        newMembershipPlanCardContent(plan, theme, tab, isSelected, isCurrent, isYearly, isLoading, isYouth, selectedPayChannel, onSelect, isPaying, onPayChannel, onSubscribe, onTabChange, onSecondaryAction, onTertiaryAction, changed, changed1, changed2, composer, flags)
    }
}
