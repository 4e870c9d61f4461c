/*
 * Supplies the composable content for each item of a lazy list of youth-safe roles. For a given
 * index it reads the role, remembers a click callback bound to that role, and draws it with
 * YouthSafeRoleRow. The changed bit flags record whether the item scope and index changed, so an
 * unchanged item can be skipped.
 */
package com.meldabex.moodly.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.meldabex.moodly.data.model.YouthSafeRole

// Renders one row of the youth-safe role list.
class HomeScreenYouthSafeRoleListLambdaLambdaInlinedItemsDefaultClosure53x52x4(
    private val items: List<YouthSafeRole>,
    private val onRoleSelected: (YouthSafeRole) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var marker = changed
        // Bits 6 hold the scope's change state. If the caller left them unset, the composer is
        // asked: 4 means changed, 2 means unchanged.
        if ((marker and 6) == 0) {
            marker = marker or if (composer.changed(itemScope)) 4 else 2
        }
        // Bits 48 do the same for index: 32 means changed, 16 means unchanged.
        if ((marker and 48) == 0) {
            marker = marker or if (composer.changed(index)) 32 else 16
        }
        // For example, an unchanged scope (2) and index (16) plus bit 128 give 146 under mask 147.
        // If the composer is also skipping, the whole body is skipped.
        if ((marker and 147) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    marker,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
                )
            }
            val role = items[index]
            composer.startReplaceGroup(2135549143)
            composer.startReplaceGroup(-2009320061)
            // The lambda is rebuilt only when the callback or role changes, so the row keeps
            // receiving the same callback instance across recompositions.
            val invalid = composer.changed(onRoleSelected) or composer.changed(role)
            var remembered = composer.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                remembered = { onRoleSelected(role) }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val value = remembered as () -> Unit
            composer.endReplaceGroup()
            YouthSafeRoleRow(role, value, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
