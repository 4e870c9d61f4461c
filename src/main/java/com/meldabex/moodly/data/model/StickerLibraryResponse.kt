/*
 * Gson model of the sticker library, read from snake_case keys; absent keys leave default limits
 * and empty lists.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class StickerLibraryResponse(
    val limits: StickerLibraryLimits = StickerLibraryLimits(),
    @SerializedName("default_packs")
    val defaultPacks: List<StickerPack> = emptyList(),
    @SerializedName("custom_stickers")
    val customStickers: List<StickerItem> = emptyList()
)
