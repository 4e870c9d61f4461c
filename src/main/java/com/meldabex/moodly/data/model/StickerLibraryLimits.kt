/*
 * Gson model of custom sticker quotas; the Kotlin defaults fill any constructor argument that is
 * left out.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class StickerLibraryLimits(
    @SerializedName("custom_sticker_limit") val customStickerLimit: Int = 20,
    @SerializedName("custom_sticker_count") val customStickerCount: Int = 0,
    @SerializedName("image_max_bytes") val imageMaxBytes: Long = 10 * 1024 * 1024,
    @SerializedName("name_max_chars") val nameMaxChars: Int = 15,
    @SerializedName("membership_tier") val membershipTier: String = "free"
)
