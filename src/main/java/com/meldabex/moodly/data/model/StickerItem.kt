/*
 * Gson model of a sticker whose omitted constructor arguments default to empty strings or null.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class StickerItem(
    @SerializedName("sticker_id") val stickerId: String = "",
    val source: String = "",
    @SerializedName("pack_id") val packId: String = "",
    val key: String = "",
    val name: String = "",
    val emotion: String = "",
    @SerializedName("image_url") val imageUrl: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
) {
    /**
     * Uses emotion unless it is blank, otherwise name, then trims; if both are blank, the result
     * is an empty string.
     */
    val sendText: String get() = emotion.ifBlank { name }.trim()
}
