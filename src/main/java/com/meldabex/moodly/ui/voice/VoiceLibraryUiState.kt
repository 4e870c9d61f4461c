/*
 * Holds, as one immutable value, what the voice library screen shows: loading flags per operation,
 * the loaded summary, voices and detail, the clone flow's step, draft and jobs, and messages and
 * results of deleting.
 */
package com.meldabex.moodly.ui.voice

import com.meldabex.moodly.data.model.MyVoiceDetailResponse
import com.meldabex.moodly.data.model.MyVoiceInUseCharacter
import com.meldabex.moodly.data.model.MyVoiceItem
import com.meldabex.moodly.data.model.MyVoiceSummaryResponse
import com.meldabex.moodly.data.model.VoiceCloneJobResponse

/**
 * Every field has a default, so VoiceLibraryUiState() is the empty start: no flag set, nothing
 * loaded, and the clone flow at Source. Updates go through the data class copy, and the five
 * loading flags are separate Booleans, so several can be true at once.
 */
internal data class VoiceLibraryUiState(
    val isListLoading: Boolean = false,
    val isDetailLoading: Boolean = false,
    val isRenaming: Boolean = false,
    val isDeleting: Boolean = false,
    val isCreatingVoice: Boolean = false,
    val summary: MyVoiceSummaryResponse? = null,
    val voices: List<MyVoiceItem> = emptyList(),
    val detail: MyVoiceDetailResponse? = null,
    val cloneFlowStep: VoiceCloneFlowStep = VoiceCloneFlowStep.Source,
    val cloneDraft: VoiceCloneDraft? = null,
    val cloneJob: VoiceCloneJobResponse? = null,
    val pendingCloneJob: VoiceCloneJobResponse? = null,
    val savedVoice: MyVoiceItem? = null,
    val errorMessage: String? = null,
    val actionMessage: String? = null,
    val deletedVoiceId: String? = null,
    val deleteBlockedCharacters: List<MyVoiceInUseCharacter> = emptyList(),
    val deleteBlockedRevision: Int = 0,
)
