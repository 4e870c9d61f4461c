/*
 * Draws one lazy-list item. For the given index it takes the plan from items, works out whether
 * that plan is selected and whether it is the current plan, and shows a MembershipPlanCard that is
 * 116 dp wide. The click handler is remembered and rebuilt only when onSelect or the plan instance
 * changes.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.meldabex.moodly.data.model.VipPlan
import kotlin.jvm.internal.Lambda

class SubscriptionScreenMembershipPlanSelectorLambdaLambdaInlinedItemsDefaultClosure233x232x4(
    internal val items: List<VipPlan>,
    internal val selectedPlanId: String,
    internal val currentPlanId: String?,
    internal val isCurrentPlanSelected: Boolean,
    internal val countdownSeconds: Int,
    internal val theme: FigmaMembershipTheme,
    internal val onSelect: Function1<String, Unit>
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // When the bits under mask 6 are zero, the composer is asked about scope: it yields 4 if
        // scope changed, 2 if not.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip when neither the scope nor the index changed
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            val plan = items[index]
            composer.startReplaceGroup(2106368424)
            val isSelected = plan.planId == selectedPlanId
            val currentId = currentPlanId
            // When currentPlanId is non-null, it alone decides the current flag. When it is null,
            // a plan is current only if it is also the selected one and isCurrentPlanSelected is
            // true.
            val isCurrent = if (currentId != null) {
                plan.planId == currentId
            } else {
                isCurrentPlanSelected && plan.planId == selectedPlanId
            }
            val seconds = countdownSeconds
            val cardTheme = theme
            composer.startReplaceGroup(-1456062438)
            // The non-short-circuit or makes both changed checks run on every pass.
            val invalid = composer.changed(onSelect) or composer.changedInstance(plan)
            var remembered = composer.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                remembered = { onSelect(plan.planId) }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as Function0<Unit>
            composer.endReplaceGroup()
            MembershipPlanCard(plan, isSelected, isCurrent, seconds, cardTheme, onClick, Modifier.width(116.dp), composer, 1572864, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
