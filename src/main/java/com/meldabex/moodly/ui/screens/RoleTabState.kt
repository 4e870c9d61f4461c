/*
 * Immutable UI state; its defaults describe an idle state with no roles and no error.
 */
package com.meldabex.moodly.ui.screens

data class RoleTabState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val roles: List<RoleUiModel> = emptyList(),
    val errorMessage: String? = null,
)
