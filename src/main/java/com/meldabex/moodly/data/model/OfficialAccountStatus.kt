/*
 * Gson parses the official account's state into this class: whether it is enabled, its profile,
 * its chat and its unread counts.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class OfficialAccountStatus(
    val enabled: Boolean = false,
    val account: OfficialAccountProfile? = null,
    val chat: ChatItem? = null,
    @SerializedName("unread_count") val unreadCount: Int = 0,
    @SerializedName("has_unread") val hasUnread: Boolean = false,
)
