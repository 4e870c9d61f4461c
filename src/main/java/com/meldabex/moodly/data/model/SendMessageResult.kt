/*
 * Bundles a sent message's outcome: the user message, assistant replies, a required action string,
 * and optional extras.
 */
package com.meldabex.moodly.data.model

data class SendMessageResult(
    val userMessage: Message,
    val assistantMessages: List<Message>,
    val action: String,
    val state: ChatInteractionState? = null,
    val turnStatus: String? = null,
    val membershipGuide: MembershipGuideConfiguration? = null
)
