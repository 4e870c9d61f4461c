/*
 * Gson model of one sticker pack; missing JSON keys fall back to empty strings and lists.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class StickerPack(
    @SerializedName("pack_id")
    val packId: String = "",
    val name: String = "",
    val icon: String = "",
    val stickers: List<StickerItem> = emptyList()
)
