/*
 * Records a chat deleted on this device, with its character and deletion time.
 */
package com.meldabex.moodly.ui.chat

data class LocallyDeletedChatEntry(
    val chatId: String,
    val characterUid: String,
    val deletedAtMillis: Long,
)
