package com.meldabex.moodly.ui.youth

import com.meldabex.moodly.data.model.GuardianBinding

/**
 * The youth-mode page's view of the store (switch, passcode, today's usage) plus the guardian
 * contact, the one-edit authorization, the saving flag and a one-shot toast.
 */
data class YouthModeUiState(
    val enabled: Boolean = false,
    val hasPasscode: Boolean = false,
    val shouldShowDailyPopup: Boolean = false,
    val todayForegroundSeconds: Int = 0,
    val guardianBinding: GuardianBinding? = null,
    val guardianEditAuthorized: Boolean = false,
    val isSaving: Boolean = false,
    val toastMessage: String? = null,
)
