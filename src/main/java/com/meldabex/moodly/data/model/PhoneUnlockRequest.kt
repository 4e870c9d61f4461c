/*
 * Gson request body naming a character, an unlock target, the price the client expects and a
 * client-generated request ID, with each property sent under a snake_case JSON key.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class PhoneUnlockRequest(
    @SerializedName("character_id") val characterId: String,
    @SerializedName("target_type") val targetType: String,
    @SerializedName("target_id") val targetId: String,
    @SerializedName("expected_price") val expectedPrice: PhonePrice,
    @SerializedName("client_request_id") val clientRequestId: String,
) {
    /**
     * Values this code defines for targetType.
     */
    companion object {
        const val TARGET_DIARY_ENTRY = "diary_entry"
        const val TARGET_WECHAT_CONTACT = "wechat_contact"
    }
}
