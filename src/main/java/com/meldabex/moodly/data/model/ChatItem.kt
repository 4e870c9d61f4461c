/*
 * Gson model of one chat list entry: the character, the last message with its time, the unread
 * count and the pinned, blocked and online flags.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * The alternate names let Gson fill id from either chat_id or id, and created_at from either
 * created_at or createdAt.
 */
data class ChatItem(
    @SerializedName(value = "chat_id", alternate = ["id"]) val id: String,
    val character_uid: String,
    val character_name: String,
    @SerializedName("character_avatar") val character_avatar: String = "",
    val last_message: String,
    val last_message_time: String,
    val unread_count: Int,
    val is_pinned: Boolean,
    @SerializedName("is_blocked") val is_blocked: Boolean = false,
    val is_online: Boolean,
    val availability: String? = null,
    @SerializedName(value = "created_at", alternate = ["createdAt"]) val created_at: String = ""
)
