/*
 * Pairs the user's current voice card balance with the list of purchasable packages, each
 * defaulting to zero or empty.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class VoiceCardPackagesResponse(
    @SerializedName("voice_card_balance") val voiceCardBalance: Int = 0,
    val packages: List<VoiceCardPackage> = emptyList(),
)
