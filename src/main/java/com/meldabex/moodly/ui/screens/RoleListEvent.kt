/*
 * Navigation events the role list emits: open a chat, a role's detail, or WeChat binding for a
 * role.
 */
package com.meldabex.moodly.ui.screens

sealed interface RoleListEvent {
    data class OpenChat(val chatId: String) : RoleListEvent
    data class OpenRoleDetail(val roleId: String) : RoleListEvent
    data class OpenWeChatBinding(
        val roleId: String,
        val roleName: String,
        val roleAvatarUrl: String,
    ) : RoleListEvent
}
