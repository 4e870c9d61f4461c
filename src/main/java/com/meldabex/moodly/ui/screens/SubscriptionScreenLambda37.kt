/*
 * Holds the navigation callbacks, the title and subtitle, the modifier and the membership, auth
 * and youth-mode view models. Each invoke passes them to subscriptionAltContent with the current
 * composer and flags, so the same view model instances are reused every time it runs.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.meldabex.moodly.ui.auth.AuthViewModel
import com.meldabex.moodly.ui.membership.MembershipViewModel
import com.meldabex.moodly.ui.youth.YouthModeViewModel

class SubscriptionScreenLambda37(
    val onBack: Function0<Unit>,
    val onLogin: Function0<Unit>,
    val onYouthMode: Function0<Unit>,
    val title: String,
    val subtitle: String,
    val modifier: Modifier,
    val membershipViewModel: MembershipViewModel,
    val authViewModel: AuthViewModel,
    val youthModeViewModel: YouthModeViewModel,
    val changed: Int,
    val changed1: Int
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, flags: Int) {
        subscriptionAltContent(onBack, onLogin, onYouthMode, title, subtitle, modifier, membershipViewModel, authViewModel, youthModeViewModel, changed, changed1, composer, flags)
    }
}
