/*
 * Pairs a copy config with optional message and chat ids and a type string.
 */
package com.meldabex.moodly.data.model

data class InnerOSCopyEvent(
    val config: InnerOSCopyConfig,
    val message_id: String?,
    val chat_id: String?,
    val type: String
)
