/*
 * Holds the compose form's state, with derived flags and summary labels recomputed from the fields
 * on each read.
 */
package com.meldabex.moodly.ui.moments

import android.net.Uri
import com.meldabex.moodly.data.model.MomentCompanion

data class MomentComposeUiState(
    val content: String = "",
    val images: List<Uri> = emptyList(),
    val companions: List<MomentCompanion> = emptyList(),
    val companionsLoaded: Boolean = false,
    val mentionIds: List<String> = emptyList(),
    val visibilityType: String = "public",
    val visibilityCharacterIds: List<String> = emptyList(),
    val isPublishing: Boolean = false,
) {
    /**
     * Publishing needs non-blank text or at least one image, and is blocked while a publish is
     * running. For example, whitespace-only content with no images gives false.
     */
    val canPublish: Boolean get() = !isPublishing && (content.isNotBlank() || images.isNotEmpty())
    val mentionSummary: String
        get() = companions.filter { it.characterId in mentionIds }
            .map { it.name }
            .ifEmpty { return "无" }
            .joinToString("、")
    val visibilitySummary: String
        get() = when (visibilityType) {
            "private" -> "私密"
            "partial" -> "部分可见"
            "exclude" -> "不给谁看"
            else -> "公开"
        }
}
