package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Partial settings update: Gson leaves out null fields, so only the fields a caller sets are sent.
 */
data class UpdateChatSettingsRequest(
    @SerializedName("image_view_mode") val imageViewMode: String? = null,
    @SerializedName("reply_mode") val replyMode: String? = null,
    @SerializedName("sticker_frequency") val stickerFrequency: String? = null,
    @SerializedName("poke_receive_suffix") val pokeReceiveSuffix: String? = null,
    @SerializedName("poke_send_suffix") val pokeSendSuffix: String? = null,
    @SerializedName("chat_background") val chatBackground: String? = null
)
