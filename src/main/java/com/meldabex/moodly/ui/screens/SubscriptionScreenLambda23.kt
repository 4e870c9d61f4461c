/*
 * Stores a membership centre configuration, the UI state, a title and the back, plan, channel,
 * action and restore callbacks. Each invoke hands them to membershipCenterContent together with
 * the composer and flags it receives, so the same content can be drawn again.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.meldabex.moodly.data.model.MembershipCenterConfiguration
import com.meldabex.moodly.ui.membership.MembershipUiState

class SubscriptionScreenLambda23(
    val configuration: MembershipCenterConfiguration,
    val state: MembershipUiState,
    val title: String,
    val onBack: Function0<Unit>,
    val onPlanSelect: Function1<String, Unit>,
    val onChannelSelect: Function1<String, Unit>,
    val onAction: Function1<String, Unit>,
    val onRestore: Function0<Unit>,
    val modifier: Modifier,
    val changed: Int,
    val changed1: Int
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, flags: Int) {
        membershipCenterContent(configuration, state, title, onBack, onPlanSelect, onChannelSelect, onAction, onRestore, modifier, changed, changed1, composer, flags)
    }
}
