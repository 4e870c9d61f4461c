package com.meldabex.moodly.ui.youth

import com.meldabex.moodly.data.model.GuardianBinding

/**
 * Youth-mode page state: the first four fields mirror the local store, the rest belong to the
 * page (a save in flight, a one-off toast, the guardian contact and a one-edit authorisation).
 */
data class YouthModeUiState(
    val isEnabled: Boolean = false,
    val hasPasscode: Boolean = false,
    val shouldShowDailyPopup: Boolean = false,
    val todayForegroundSeconds: Int = 0,
    val isSaving: Boolean = false,
    val toastMessage: String? = null,
    val guardian: GuardianBinding? = null,
    val guardianEditAuthorized: Boolean = false,
)
