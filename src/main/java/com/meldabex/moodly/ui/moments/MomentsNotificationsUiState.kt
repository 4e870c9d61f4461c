/*
 * Notification list screen state; starts loading, with no items and no further pages.
 */
package com.meldabex.moodly.ui.moments

import com.meldabex.moodly.data.model.MomentNotification

data class MomentsNotificationsUiState(
    val notifications: List<MomentNotification> = emptyList(),
    val isLoading: Boolean = true,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = false
)
