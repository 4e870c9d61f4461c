/*
 * Holds role list screen state: both tabs start loading, alongside pending per-role actions,
 * redeem progress, and one-off error or toast messages.
 */
package com.meldabex.moodly.ui.screens

data class RoleListUiState(
    val hot: RoleTabState = RoleTabState(isLoading = true),
    val friends: RoleTabState = RoleTabState(isLoading = true),
    val currentUserId: String = "",
    val pendingActionRoleId: String? = null,
    val pendingDeleteRoleId: String? = null,
    val isRedeeming: Boolean = false,
    val actionErrorMessage: String? = null,
    val toastMessage: String? = null,
)
