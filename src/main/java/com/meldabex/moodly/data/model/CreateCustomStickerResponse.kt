/*
 * Pairs a sticker item with the sticker library's limits; both default to empty instances.
 */
package com.meldabex.moodly.data.model

data class CreateCustomStickerResponse(
    val limits: StickerLibraryLimits = StickerLibraryLimits(),
    val sticker: StickerItem = StickerItem(),
)
