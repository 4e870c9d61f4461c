/*
 * Maps the server's reply to a sent message through Gson's serialized names; decision, state, turn
 * status and guide are nullable.
 */
package com.meldabex.moodly.data.model

import com.google.gson.annotations.SerializedName

data class SendMessageResponse(
    @SerializedName(value = "user_message", alternate = ["message"]) val userMessage: Message,
    @SerializedName("assistant_messages") val assistantMessages: List<Message> = emptyList(),
    val decision: SendMessageDecision? = null,
    @SerializedName("state") val state: ChatInteractionState? = null,
    @SerializedName("turn_status") val turnStatus: String? = null,
    @SerializedName("membership_guide") val membershipGuide: MembershipGuideConfiguration? = null
)
