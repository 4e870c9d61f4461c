/*
 * Records whether one message in an account's chat is deleted.
 */
package com.meldabex.moodly.data.local

data class MessageSyncMemberEntity(
    val accountId: String,
    val chatId: String,
    val messageId: String,
    val deleted: Boolean,
)
