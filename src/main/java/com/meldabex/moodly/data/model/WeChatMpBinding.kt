/*
 * Holds a WeChat MP binding that Gson maps from snake_case keys. openId, subscribedAt and
 * updatedAt have no defaults, while bindCharacterId and the nested character default to null.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class WeChatMpBinding(
    @SerializedName("open_id") val openId: String,
    @SerializedName("subscribed_at") val subscribedAt: String,
    @SerializedName("bind_character_id") val bindCharacterId: String? = null,
    val character: WeChatMpBindingCharacter? = null,
    @SerializedName("updated_at") val updatedAt: String
)
