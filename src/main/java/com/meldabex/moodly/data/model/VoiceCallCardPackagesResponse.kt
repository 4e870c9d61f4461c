/*
 * Pairs the current voice call seconds balance with the list of card packages on offer.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class VoiceCallCardPackagesResponse(
    @SerializedName("voice_call_seconds_balance") val voiceCallSecondsBalance: Int = 0,
    val packages: List<VoiceCallCardPackage> = emptyList()
)
