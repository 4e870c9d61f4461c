/*
 * Immutable snapshot of the feed screen. Every flag defaults to false and the list to empty, so a
 * new instance means nothing has loaded.
 */
package com.meldabex.moodly.ui.moments

import com.meldabex.moodly.data.model.Moment

data class MomentsFeedUiState(
    val moments: List<Moment> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val hasLoaded: Boolean = false,
    val featureUnavailable: Boolean = false,
    val unreadCount: Int = 0,
)
