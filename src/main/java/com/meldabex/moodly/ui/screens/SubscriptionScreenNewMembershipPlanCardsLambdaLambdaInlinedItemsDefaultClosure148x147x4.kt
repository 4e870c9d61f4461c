/*
 * Renders one membership plan card per lazy-list slot: given an item index, it looks up that plan
 * and draws a NewMembershipPlanCard with the selection, theme and select callback.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.meldabex.moodly.data.model.VipPlan

internal class SubscriptionScreenNewMembershipPlanCardsLambdaLambdaInlinedItemsDefaultClosure148x147x4(
    private val items: List<VipPlan>,
    private val selectedPlanId: String,
    private val theme: NewMembershipTheme,
    private val scale: Float,
    private val onSelect: (VipPlan) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must be below items.size, or the lookup throws.
        val plan = items[index]
        // The card width is scaled from 180dp, so a scale of 1.2 gives 216dp.
        NewMembershipPlanCard(
            plan,
            selectedPlanId,
            theme,
            scale,
            onSelect,
            Modifier.width((scale * 180f).dp)
        )
    }
}
