/*
 * Renders one row of a lazy list. It casts the item to RoleUiModel, checks the shared UI state for
 * a pending delete of that role, and hands MyCreatedCharacterCardView three remembered callbacks.
 * The callbacks are built from the view model, from onOpenRoleShare and from the
 * rolePendingDeleteDelegate state. Each is cached in its own replace group and rebuilt only when
 * its inputs change. The groups must keep the same order on every composition, since remembered
 * values are matched by slot position.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class RoleListScreenRoleListScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure70x63x62x61x8(
    private val items: List<Any?>,
    private val viewModel: RoleListViewModel,
    private val onOpenRoleShare: (Any?) -> Any?,
    private val uiStateDelegate: State<*>,
    private val rolePendingDeleteDelegate: MutableState<*>,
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
        composer.startReplaceGroup(215160623)
        val isCharacterDeletePending = uiStateValue(uiStateDelegate).pendingDeleteRoleId == item.id
        composer.startReplaceGroup(-1239978942)
        val changedInstance = composer.changedInstance(viewModel) or composer.changedInstance(item)
        var rememberedValue = composer.rememberedValue()
        if (changedInstance || rememberedValue === Composer.Empty) {
            rememberedValue = RoleListScreenRoleListScreenClosure9x1x9x1x5x1x1(viewModel, item)
            composer.updateRememberedValue(rememberedValue)
        }
        val viewModelAction = rememberedValue as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1239976355)
        // onOpenRoleShare is compared with changed rather than changedInstance, and item is
        // compared by instance.
        val changed = composer.changed(onOpenRoleShare) or composer.changedInstance(item)
        var rememberedValue2 = composer.rememberedValue()
        if (changed || rememberedValue2 === Composer.Empty) {
            rememberedValue2 = RoleListScreenRoleListScreenClosure9x1x9x1x5x2x1(onOpenRoleShare, item)
            composer.updateRememberedValue(rememberedValue2)
        }
        val shareAction = rememberedValue2 as () -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1239973795)
        // Rebuilt only when the item instance changes; the captured rolePendingDeleteDelegate is
        // not part of this check.
        val changedInstance2 = composer.changedInstance(item)
        var rememberedValue3 = composer.rememberedValue()
        if (changedInstance2 || rememberedValue3 === Composer.Empty) {
            rememberedValue3 = RoleListScreenRoleListScreenClosure9x1x9x1x5x3x1(item, rolePendingDeleteDelegate)
            composer.updateRememberedValue(rememberedValue3)
        }
        val pendingDeleteAction = rememberedValue3 as () -> Unit
        composer.endReplaceGroup()
        // The pending flag and the three cached callbacks go to the card, with 0 as its changed
        // flags.
        MyCreatedCharacterCardView(
            item,
            isCharacterDeletePending,
            viewModelAction,
            shareAction,
            pendingDeleteAction,
            composer,
            0,
        )
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
