/*
 * Holds the role detail screen's state; the defaults describe the first load, with loading on and
 * no role, error, user id, binding or relationship chat.
 */
package com.meldabex.moodly.ui.screens

import com.meldabex.moodly.data.model.ChatItem
import com.meldabex.moodly.data.model.WeChatMpBinding

data class RoleDetailUiState(
    val isLoading: Boolean = true,
    val role: RoleUiModel? = null,
    val errorMessage: String? = null,
    val pendingAction: Boolean = false,
    val currentUserId: String = "",
    val weChatBinding: WeChatMpBinding? = null,
    val relationshipChat: ChatItem? = null,
)
