/*
 * Holds the chat settings the server returns, mapping each snake_case JSON key to a Kotlin
 * property through Gson's SerializedName.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and keys missing from
 * the JSON keep these values; only voiceId may be null.
 */
data class ChatSettingsResponse(
    @SerializedName("voice_id") val voiceId: String? = null,
    @SerializedName("voice_frequency") val voiceFrequency: String = "sometimes",
    @SerializedName("image_view_mode") val imageViewMode: String = "ask_first_time",
    @SerializedName("reply_mode") val replyMode: String = "action",
    @SerializedName("sticker_frequency") val stickerFrequency: String = "moderate",
    @SerializedName("poke_receive_suffix") val pokeReceiveSuffix: String = "",
    @SerializedName("poke_send_suffix") val pokeSendSuffix: String = "",
    @SerializedName("chat_background") val chatBackground: String = "#FFFFFF"
)
