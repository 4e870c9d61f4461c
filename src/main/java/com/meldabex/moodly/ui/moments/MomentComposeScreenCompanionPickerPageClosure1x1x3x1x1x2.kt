/*
 * Renders one companion row for a lazy list. The row is shown as selected when the companion's
 * characterId is in selectedIds, and a click passes that id to onToggle, which decides whether to
 * add or remove it.
 */
package com.meldabex.moodly.ui.moments

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.meldabex.moodly.data.model.MomentCompanion

internal class MomentComposeScreenCompanionPickerPageClosure1x1x3x1x1x2(
    private val companion: MomentCompanion,
    private val selectedIds: List<String>,
    private val onToggle: (String) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        CompanionPickerRow(
            companion = companion,
            isSelected = selectedIds.contains(companion.characterId),
            onClick = { onToggle(companion.characterId) },
        )
    }
}
