/*
 * Models one chat conversation read from JSON through Gson, where the state, lock and messages
 * decide whether its thread opens.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/** 对话：联系人信息、预览、锁定状态与消息列表。 */
data class PhoneConversation(
    @SerializedName("contact_id") val contactId: String = "",
    val name: String = "",
    @SerializedName("avatar_text") val avatarText: String = "",
    @SerializedName("avatar_color") val avatarColor: String? = null,
    val preview: String = "",
    @SerializedName("time_label") val timeLabel: String = "",
    val state: String = "locked",
    val lock: PhoneLock? = null,
    val messages: List<PhoneChatMessage>? = null,
) {
    /**
     * The match is exact and case-sensitive, so the default "locked" and any unknown state both
     * count as locked.
     */
    val isUnlocked: Boolean get() = state == "unlocked"
}
