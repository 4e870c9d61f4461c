/*
 * Renders one row of a lazy list. It casts the item at the index to RoleUiModel and reads the
 * shared UI state to decide whether that role's action is pending. It then passes both, with two
 * remembered click callbacks, to CharacterCardView. The callbacks are cached in the composer and
 * rebuilt only when the view model or item instance changes, so recompositions reuse them. The
 * start and end replace-group calls must stay paired and in order, because remembered slots are
 * matched by position.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class RoleListScreenRoleListScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure70x63x62x61x4(
    private val items: List<Any?>,
    private val viewModel: RoleListViewModel,
    private val uiStateDelegate: State<*>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, i: Int, composer: Composer, i1: Int) {
        sourceInformation(
            composer,
            "C152@7074L22:LazyDsl.kt#428nma"
        )
        // Compose change flags for the item scope and index
        var i2 = i1
        // Zero in these bits means the caller did not report the scope's state, so the composer is
        // asked; the index is handled the same way below.
        if (i1 and 0x6 == 0) {
            i2 = i1 or if (composer.changed(scope)) 0x4 else 0x2
        }
        if (i1 and 0x30 == 0) {
            i2 = i2 or if (composer.changed(i)) 0x20 else 0x10
        }
        // Example: i1 = 0x80 with scope and index unchanged yields 0x92, so the row is skipped
        // when the composer allows skipping.
        if (i2 and 0x93 == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -632812321,
                i2,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
            )
        }
        // Throws ClassCastException if the list holds anything other than RoleUiModel.
        val item = items[i] as RoleUiModel
        composer.startReplaceGroup(214555348)
        val isCharacterActionPending = uiStateValue(uiStateDelegate).pendingActionRoleId == item.id
        composer.startReplaceGroup(-1239996606)
        val changedInstance = composer.changedInstance(viewModel) or composer.changedInstance(item)
        var rememberedValue = composer.rememberedValue()
        // Composer.Empty marks an unfilled slot, as on first composition.
        if (changedInstance || rememberedValue === Composer.Empty) {
            rememberedValue = RoleListScreenRoleListScreenClosure9x1x9x1x3x1x1(viewModel, item)
            composer.updateRememberedValue(rememberedValue)
        }
        val firstAction = rememberedValue as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1239993816)
        val changedInstance2 = composer.changedInstance(viewModel) or composer.changedInstance(item)
        var rememberedValue2 = composer.rememberedValue()
        if (changedInstance2 || rememberedValue2 === Composer.Empty) {
            rememberedValue2 = RoleListScreenRoleListScreenClosure9x1x9x1x3x2x1(viewModel, item)
            composer.updateRememberedValue(rememberedValue2)
        }
        val secondAction = rememberedValue2 as () -> Unit
        composer.endReplaceGroup()
        CharacterCardView(
            item,
            isCharacterActionPending,
            false,
            firstAction,
            secondAction,
            composer,
            0x180,
            0x0,
        )
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
