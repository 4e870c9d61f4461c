/*
 * Request body for a voice-clone preview, which can spend a voice card and supply sample text.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class GenerateVoiceClonePreviewRequest(
    @SerializedName("consume_voice_card")
    val consumeVoiceCard: Boolean = false,
    @SerializedName("sample_text")
    val sampleText: String? = null
)
